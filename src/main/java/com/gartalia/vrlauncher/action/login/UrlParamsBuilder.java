package com.gartalia.vrlauncher.action.login;

/**
 * RegisterActivity's second registration page. The pager shows one page, so it is never built;
 * it is a plain page that takes the country code like the first.
 */
public class UrlParamsBuilder extends BaseRegisterFragment {
}
