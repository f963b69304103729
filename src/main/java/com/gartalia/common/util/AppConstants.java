package com.gartalia.common.util;

/**
 * Both values are sent as request headers by FileUploader.
 */
public class AppConstants {
	
	public static int clientId = 31;
	
	public static int superProjectId = 31;
	
}
