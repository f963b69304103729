package com.gartalia.vrlauncher.action.login;

/**
 * RegisterActivity's second registration page (its tab title is "Email"). The pager shows one
 * page, so it is never built; it is a plain page that takes the country code like the first.
 */
public class EmailRegisterFragment extends BaseRegisterFragment {
}
