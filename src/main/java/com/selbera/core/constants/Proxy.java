/*
 * Holds the web service paths, parameter names and basic auth pair used to build requests.
 * HOST_NAME is read from resources when the class first loads, so App must have been created
 * before any of these constants are touched.
 */
package com.selbera.core.constants;

import com.selbera.core.App;
import com.selbera.core.R;

/**
 * Web service constants. HOST_NAME follows the host_name string resource and comes before
 * WS_ROOT_URL, MAP and the relative paths that the server answers.
 */
public class Proxy {

	/**
	 * Full urls are HOST_NAME followed by WS_ROOT_URL and a service path, for example HOST_NAME +
	 * "ws/" + "gettoken".
	 */
	public static final String HOST_NAME = App.getAppContext().getString(R.string.host_name);
	public static final String MAP = "files/map.png";

	// web services
	public static final String WS_ROOT_URL = "ws/";
	public static final String WS_GET_TOKEN = "gettoken";
	public static final String WS_CONNECT = "connect";
	public static final String WS_DEFAULT_AVATAR_LIST = "avatars";
	public static final String WS_POST_MESSAGE = "message";
	public static final String WS_POST_AVATAR = "avatar";
	public static final String WS_GET_URL_ANIM = "anim";
	public static final String WS_GET_URL_TIMELINE = "timeline";
	public static final String WS_POST_USER_IS_ADMIN = "admin";

	// get token
	public static final String GET_PARAM_USER_ID = "userid";
	public static final String GET_PARAM_SECRET = "secret";
	public static final String PARAM_SECRET_KEY = "local-event-secret";

	// basic auth
	public static final String BASIC_AUTH_USER = "events";
	/**
	 * The pair that ExtendedJsonUTF8Request.getHeaders encodes as user:password.
	 */
	public static final String BASIC_AUTH_PASSWORD = "events";

	// connect
	public static final String POST_CONNECT_SECRET = "secret";
	public static final String POST_CONNECT_TIMESTAMP = "timestamp";
	public static final String POST_CONNECT_USER_ID = "userid";
	public static final String POST_CONNECT_PASS = "password";

	// message, avatar and admin
	public static final String POST_MESSAGE_FILE_NAME = "photo";
	/**
	 * A file name ending in this extension is sent by MultipartRequest as image/jpeg.
	 */
	public static final String POST_MESSAGE_FILE_EXTENSION = ".jpg";
	public static final String POST_AVATAR_FILE_NAME = "avatar";
	public static final String POST_AVATAR_FILE_EXTENSION = ".jpg";
	public static final String POST_MESSAGE_ADMIN_CODE = "admincode";
	public static final String POST_MESSAGE_PSEUDO = "pseudo";
	public static final String POST_MESSAGE_MESSAGE = "message";
	public static final String POST_MESSAGE_AVATAR = "avatar";
}
