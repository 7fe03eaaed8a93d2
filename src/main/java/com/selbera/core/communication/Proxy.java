/*
 * Talks to one web service over Volley and turns each JSON reply into app events, so callers never
 * see HTTP or JSON. Opening a session is a two-step chain. getEvent sends the device uuid and a
 * signed secret to get a request token and timestamp, then hands them to getToken. getToken signs
 * them with the event code, stores the returned session token and event model in Session, and
 * fires a success event. The methods that take a token send it in an X-Auth-Token header, and
 * every request builder turns off caching, sets a 30-second timeout with zero retries, and queues
 * on the shared VolleySingleton queue. Each reply is judged by its "success" flag, and a false
 * flag, a JSON parse failure or a transport error ends in an ON_NETWORK_ERROR event that carries a
 * list of ErrorMessage.
 */
package com.selbera.core.communication;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.hash.Hashing;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.communication.ExtendedJsonObject;
import com.quaberex.libraries.communication.ExtendedJsonUTF8Request;
import com.quaberex.libraries.communication.MultipartRequest;
import com.quaberex.libraries.communication.VolleySingleton;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.quaberex.libraries.utils.DeviceUuidFactory;
import com.selbera.core.App;
import com.selbera.core.R;
import com.selbera.core.events.Error;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy manages all communication with the web services
 * 
 */
public class Proxy {
	
	/*
	 * ATTRIBUTS
	 */
	//TAG
	protected String TAG = Proxy.class.getSimpleName();
	
	//TIMEOUT
	protected int TIMEOUT = 30 * 1000; //30 secondes
	
	//FIELDS JSON
	protected static String REQUEST_TOKEN = "requesttoken";
	/**
	 * JSON keys read from replies; SUCCESS gates every reply handler in this class, while DETAIL,
	 * ERROR and MESSAGE name the server's error array and the title and text fields of each entry
	 * in it.
	 */
	protected static String TIME_STAMP = "timestamp";
	protected static String RESPONSE_TOKEN = "token";
	/**
	 * Header name under which the token-taking requests send the session token that getToken
	 * stored, through their getHeaders overrides.
	 */
	protected static String HEADER_PARAM_TOKEN = "X-Auth-Token";
	protected static String EVENT = "event";
	/**
	 * Keys inside the event object whose values getToken prefixes with HOST_NAME, so a value such
	 * as /logo.png is stored as HOST_NAME followed by /logo.png.
	 */
	protected static String EVENT_LOGO = "ev_template_logo";
	protected static String EVENT_BG_IMG = "ev_template_bgimg";
	/**
	 * Key of the array of avatar URLs in the default-avatars reply; each element becomes one model
	 * stored under the URL key.
	 */
	protected static String AVATAR_ITEMS = "avatars";
	protected static String URL = "url";
	/**
	 * RESULT is not read anywhere in this class; the reply handlers branch on SUCCESS alone.
	 */
	protected static String RESULT = "Result";
	protected static String SUCCESS = "success";
    protected static String DETAIL = "Detail";
    protected static String ERROR = "error";
    protected static String MESSAGE = "Message";

	//DEVICE UUID
    private UUID uuid;

    
    /*
	 * INSTANCE
	 */
	private static Proxy instance;

	/**
	 * Get singleton instance
	 * 
	 * @return singleton instance
	 */
	public static Proxy getInstance() {
		// The first call builds the instance and reads the device uuid from the app context, and
		// later calls return that same object, so every URL and signature built afterwards uses
		// the same uuid.
		if(instance == null) {
			instance = new Proxy();
			
			// get DEVICE UUID
			instance.uuid = new DeviceUuidFactory(App.getAppContext()).getDeviceUuid();
		}
		
		return instance;
	}
    
    
    /*
	 * METHODS
	 */
    /**
	 * This method get token
     * @param eventCode text code of event
	 */
	public void getEvent(final String eventCode) {
		// Each call gets its own list, and only this request's listener adds to it, so errors from
		// separate calls never end up in one event.
		final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();

		// --- ws call for get token --// 
		// The user id is the device uuid, and the secret is the MD5 of the uuid followed by the
		// secret key. The HashCode is turned into 32 hex characters by string concatenation,
		// because MD5 gives 16 bytes. The query always contains "?", which the log line below
		// relies on.
		String url 	= com.selbera.core.constants.Proxy.HOST_NAME + com.selbera.core.constants.Proxy.WS_ROOT_URL + com.selbera.core.constants.Proxy.WS_GET_TOKEN + "?" + 
				com.selbera.core.constants.Proxy.GET_PARAM_USER_ID + "=" + uuid.toString() + "&" + 
					com.selbera.core.constants.Proxy.GET_PARAM_SECRET + "=" + Hashing.md5().hashBytes((uuid.toString() + com.selbera.core.constants.Proxy.PARAM_SECRET_KEY).getBytes());
		// log the url without its query, which holds the secret
		Log.debug(this, "getEvent = " + url.substring(0, url.indexOf("?")));
		
		// GET with basic-auth credentials and a null body; Volley calls onResponse with the parsed
		// reply or onErrorResponse on a transport or HTTP failure, never both.
		ExtendedJsonUTF8Request request = new ExtendedJsonUTF8Request(Request.Method.GET, url, com.selbera.core.constants.Proxy.BASIC_AUTH_USER, com.selbera.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>() {
			@Override
			public void onResponse(ExtendedJsonObject response) {
				// Inside the listener, this is the anonymous listener object, so Log.debug is
				// given that object rather than the Proxy.
				Log.debug(this, "onResponse = " + response.toString());
				
				try {
					JSONObject obJSONObject = response.getAsJSONObject();
					// getBoolean throws JSONException when "success" is missing or cannot be read
					// as a boolean, so that case lands in the catch and ends in the same generic
					// network error as a false flag.
					if(obJSONObject.getBoolean(SUCCESS)) {
						android.util.Log.d(getClass().getSimpleName(), "getEvent : SUCCESS = true");
						// A missing requesttoken or timestamp turns into an empty string rather
						// than stopping the chain, so getToken still runs and signs with the empty
						// value.
						getToken(obJSONObject.optString(REQUEST_TOKEN, ""), obJSONObject.optString(TIME_STAMP, ""), eventCode);
					} else { // error
						Log.debug(this, "getEvent : SUCCESS = false");
						
						// A false flag in this reply carries no details to read, so the localized
						// generic network title and message are used.
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
								App.getAppContext().getResources().getString(R.string.error_network_message)));
					
						// fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				
				} catch (JSONException e) {
					Log.debug(this, "getEvent : JSONException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
				
					// fire the event
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.debug(this, "getEvent onErrorResponse = " + error.getLocalizedMessage());
				
				// Transport failures such as a timeout or an HTTP error status carry no JSON
				// details here, so they are reduced to the single generic network error.
				parseResponseErrorListener(error);
			}
		});
		// Caching is off so each call reaches the server, and zero retries means one 30-second
		// timeout ends the attempt and reports an error instead of sending it again.
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(request); 
	}
    
    /**
	 * This method get token
	 */
	private void getToken(final String requestToken, final String timeStamp, final String eventCode) {
		// Private and called only from getEvent's success path, so the request token and timestamp
		// it receives always come from the reply just parsed.
		final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();

		// --- ws call for get token --//
		String url 	= com.selbera.core.constants.Proxy.HOST_NAME + com.selbera.core.constants.Proxy.WS_ROOT_URL + com.selbera.core.constants.Proxy.WS_CONNECT;
		android.util.Log.d(getClass().getSimpleName(), "getToken = " + url);
		
		// post params
		GenericModel paramsModel = new GenericModel(new ContentValues());
		// The secret is the MD5 of request token + secret key + timestamp, written out by
		// HashCode.toString as lowercase hex, so it changes with every request token and timestamp
		// pair the server hands out.
		paramsModel.addContentValue(com.selbera.core.constants.Proxy.POST_CONNECT_SECRET, Hashing.md5().hashBytes((requestToken + com.selbera.core.constants.Proxy.PARAM_SECRET_KEY + timeStamp).getBytes()).toString());
		paramsModel.addContentValue(com.selbera.core.constants.Proxy.POST_CONNECT_TIMESTAMP, timeStamp);
		paramsModel.addContentValue(com.selbera.core.constants.Proxy.POST_CONNECT_USER_ID, uuid.toString());
		// The event code entered by the user travels in the pass field, next to the device uuid as
		// the user id.
		paramsModel.addContentValue(com.selbera.core.constants.Proxy.POST_CONNECT_PASS, eventCode);

		// Multipart POST of the four form fields above, with no file map and no token header,
		// since the session token does not exist yet.
		MultipartRequest request = new MultipartRequest(url, com.selbera.core.constants.Proxy.BASIC_AUTH_USER, com.selbera.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>() { 
			@Override
			public void onResponse(ExtendedJsonObject response) {
				// the response body holds the session token, so it is not logged
				android.util.Log.d(getClass().getSimpleName(), "getToken onResponse");
				
				try {
					JSONObject obJSONObject = response.getAsJSONObject();
					if(obJSONObject.getBoolean(SUCCESS)) {
						android.util.Log.d(getClass().getSimpleName(), "getToken : SUCCESS = true");
						
						// set token in a Session
						Session.getInstance().addContentValue(Session.TOKEN, obJSONObject.optString(RESPONSE_TOKEN, ""));
						
						// optJSONObject returns null when the key is missing or its value is not
						// an object, which sends control to the generic error branch below.
						JSONObject obJSONEvent = obJSONObject.optJSONObject(EVENT);
						if(obJSONEvent != null) {
							ContentValues obEventContentValues = new ContentValues();
							// Every key of the event object is copied as a string; optString turns
							// numbers and booleans into text and nested objects into their JSON
							// text, so the model holds only strings.
							for (Iterator<String> iterator = obJSONEvent.keys(); iterator.hasNext();) {
								String key = iterator.next();
								String value = obJSONEvent.optString(key, "");
								
								// The prefix is added to whatever value arrives, so an empty logo
								// value becomes HOST_NAME alone and an absolute URL gets HOST_NAME
								// in front of it.
								if(key.equals(EVENT_LOGO) || key.equals(EVENT_BG_IMG)) {
									value = com.selbera.core.constants.Proxy.HOST_NAME + value; 
								}
								
								obEventContentValues.put(key, value);
							}
							
							// build generic model
							GenericModel modelEvent = new GenericModel(obEventContentValues);
							
							// set event in a Session
							Session.getInstance().setEvent(modelEvent);
							
							// on succes fire the result
							com.selbera.core.events.Proxy.getInstance().FireGetEventSuccess(modelEvent);
						} else { // error
							// Reached when success is true but the event object is missing; the
							// session token has already been stored above, yet listeners only
							// receive the generic network error.
							Log.debug(this, "getToken : SUCCESS = false");
							
							errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
									App.getAppContext().getResources().getString(R.string.error_network_message)));
						
							// fire the event
							Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
						}
					} else { // error
						// Each entry of the Detail array becomes one ErrorMessage, and a missing
						// error or Message field falls back to the generic title or text; for
						// example Detail [{"error":"E1"}] gives title E1 with the generic message.
						Log.debug(this, "getToken : SUCCESS = false");
						
				        //parse errors
				        JSONArray obJSONArray = obJSONObject.getJSONArray(DETAIL);
				        
				        // If Detail is missing or an entry is not an object, a JSONException jumps
				        // to the catch, so entries already added stay in the list and one generic
				        // error is appended after them.
				        for(int i=0; i < obJSONArray.length(); i++) {
				            JSONObject detailObJSONObject 	= obJSONArray.getJSONObject(i);
							errors.add(new ErrorMessage(detailObJSONObject.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)), detailObJSONObject.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
				        }
				        
				     // fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
					
				} catch (JSONException e) {
					// Catches any malformed reply, including a missing success flag or Detail
					// array, and reports the generic network error.
					Log.debug(this, "getToken : JSONException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
				
					// fire the event
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.debug(this, "getToken onErrorResponse = " + error.getLocalizedMessage());
				
				// Shared by every request in this class, so a transport failure looks the same to
				// listeners whichever call failed.
				parseResponseErrorListener(error);
			}
		}, paramsModel, null);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(request); 
	}

    /**
     * Does nothing; use the overload taking a session token
     */
    public void getDefaultAvatarsList() {
    }

	/**
	 * This method get default avatars list
	 */
	public void getDefaultAvatarsList(final String token) {
		// Filled only on a successful reply and handed to the event as the result; an empty list
		// is a valid outcome.
		final ArrayList<GenericModel> models = new ArrayList<GenericModel>();
		final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();

		// --- ws call for get default avatar list --//
		String url 	= com.selbera.core.constants.Proxy.HOST_NAME + com.selbera.core.constants.Proxy.WS_ROOT_URL + com.selbera.core.constants.Proxy.WS_DEFAULT_AVATAR_LIST;
		Log.debug(this, "getDefaultAvatarsList = " + url);
		
		ExtendedJsonUTF8Request request = new ExtendedJsonUTF8Request(Request.Method.GET, url, com.selbera.core.constants.Proxy.BASIC_AUTH_USER, com.selbera.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>() {
			@Override
			public void onResponse(ExtendedJsonObject response) {
				Log.debug(this, "onResponse = " + response.toString());
				
				try {
					JSONObject obJSONObject = response.getAsJSONObject();
					if(obJSONObject.getBoolean(SUCCESS)) {
						android.util.Log.d(getClass().getSimpleName(), "getDefaultAvatarsList : SUCCESS = true");

						// When avatars is missing or not an array, optJSONArray gives null and an
						// empty list is still fired as success, not as an error.
						JSONArray avatars = obJSONObject.optJSONArray(AVATAR_ITEMS);
						if(avatars != null) {
							for(int i=0; i<avatars.length(); i++) {
								ContentValues obContentValues = new ContentValues();
								// The URL is stored exactly as received, with no HOST_NAME prefix,
								// unlike the event images and the animation and timeline URLs;
								// getString throws on a null element, which ends in the catch.
								obContentValues.put(URL, avatars.getString(i));
								
								// build generic model
								GenericModel model = new GenericModel(obContentValues);
								
								// fill array list
								models.add(model);
							}
						}
						
						// on succes fire the result
						com.selbera.core.events.Proxy.getInstance().FireOnAvatarsListAvailableEvent(models);
					} else { // error
						Log.debug(this, "getDefaultAvatarsList : SUCCESS = false");
						
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
								App.getAppContext().getResources().getString(R.string.error_network_message)));
					
						// fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				
				} catch (JSONException e) {
					Log.debug(this, "getDefaultAvatarsList : JSONException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
				
					// fire the event
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.debug(this, "getDefaultAvatarsList onErrorResponse = " + error.getLocalizedMessage());
				
				parseResponseErrorListener(error);
			}
		})  {
			// Volley calls getHeaders when it sends the request; this override returns a new map
			// holding only X-Auth-Token, set from the token argument captured at call time.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put(HEADER_PARAM_TOKEN, token);
				return params;
			}
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(request); 
	}

    /**
     * Does nothing; use the overload taking a session token
     */
    public void postMessage(GenericModel paramsModel, Bitmap bitmap) {
    }

	/**
	 * This method post message
	 */
	public void postMessage(GenericModel paramsModel, Bitmap bitmap, final String token) {
		// Filled either by a failed file write before the request is built or by the reply
		// handler, and each path fires the event once.
		final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();
		
		// --- ws call for post message --//
		String url 	= com.selbera.core.constants.Proxy.HOST_NAME + com.selbera.core.constants.Proxy.WS_ROOT_URL + com.selbera.core.constants.Proxy.WS_POST_MESSAGE;
		android.util.Log.d(getClass().getSimpleName(), "postMessage = " + url);

		// convert bitmap to file
		LinkedHashMap<String,File> fileParams = new LinkedHashMap<String,File>(1);
		if(bitmap != null) {
			File f = null;
			
			try {
				// create file from bitmap
				f = new File(App.getAppContext().getCacheDir(), com.selbera.core.constants.Proxy.POST_MESSAGE_FILE_NAME + com.selbera.core.constants.Proxy.POST_MESSAGE_FILE_EXTENSION);
				if (f.exists()) {
					f.delete();
				}
				
				f.createNewFile();
				
				//Convert bitmap to byte array
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// JPEG at quality 60 out of 100, written fully in memory first and then copied to
				// the file in one write.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
				byte[] bitmapdata = bos.toByteArray();

				//write the bytes in file
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(bitmapdata);
				fos.close();
			} catch (FileNotFoundException e) {
				Log.debug(this, "postMessage : FileNotFoundException = " + e.toString());
				
				errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
						App.getAppContext().getResources().getString(R.string.error_network_message)));
				
			} catch (IOException e) {
				Log.debug(this, "postMessage : IOException = " + e.toString());
				
				errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
						App.getAppContext().getResources().getString(R.string.error_network_message)));
			} finally {
				// Either catch has added exactly one error by now, so the event fires once and the
				// method returns before any request is built; with no error, control goes on to
				// add the file.
				if (errors.size() > 0) {
					// fire the event
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					
					// avoid executing the web service
					return ;
				}
			}

			// put
			fileParams.put(com.selbera.core.constants.Proxy.POST_MESSAGE_FILE_NAME, f);
		}

		// Multipart POST of paramsModel fields plus the image file under the
		// POST_MESSAGE_FILE_NAME part name, with the session token header set below.
		MultipartRequest request = new MultipartRequest(url, com.selbera.core.constants.Proxy.BASIC_AUTH_USER, com.selbera.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>() { 
			@Override
			public void onResponse(ExtendedJsonObject response) {
				android.util.Log.d(getClass().getSimpleName(), "postMessage onResponse = " + response.toString());
				
				try {
					JSONObject obJSONObject = response.getAsJSONObject();
					// On success only the flag is read; FireSelfieEvent carries no data from the
					// reply.
					if(obJSONObject.getBoolean(SUCCESS)) {
						android.util.Log.d(getClass().getSimpleName(), "postMessage : SUCCESS = true");

						// fire event
						com.selbera.core.events.Proxy.getInstance().FireSelfieEvent();
					} else { // error
						Log.debug(this, "postMessage : SUCCESS = false");
						
				        //parse errors
				        JSONArray obJSONArray = obJSONObject.getJSONArray(DETAIL);
				        
				        for(int i=0; i < obJSONArray.length(); i++) {
				            JSONObject detailObJSONObject 	= obJSONArray.getJSONObject(i);
							errors.add(new ErrorMessage(detailObJSONObject.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)), detailObJSONObject.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
				        }
				        
				     // fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
					
				} catch (JSONException e) {
					Log.debug(this, "postMessage : JSONException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
				
					// fire the event
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.debug(this, "postMessage onErrorResponse = " + error.getLocalizedMessage());
				
				parseResponseErrorListener(error);
			}
		}, paramsModel, fileParams) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put(HEADER_PARAM_TOKEN, token);
				return params;
			}
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(request); 
	}
    
    /**
     * Does nothing; use the overload taking a session token
     */
    public void postAvatar(GenericModel paramsModel, Bitmap bitmap) {
    }

	/**
	 * This method post avatar
	 */
	public void postAvatar(GenericModel paramsModel, Bitmap bitmap, final String token) {
		final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();
		
		// A null bitmap is refused before any file or network work, with the avatar-specific title
		// and message, though the event type is still ON_NETWORK_ERROR.
		if(bitmap == null) {
			errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_avatar_title), 
					App.getAppContext().getResources().getString(R.string.error_avatar_message)));
		
			// fire the event
			Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
		} else {
			// --- ws call for post avatar --//
			String url 	= com.selbera.core.constants.Proxy.HOST_NAME + com.selbera.core.constants.Proxy.WS_ROOT_URL + com.selbera.core.constants.Proxy.WS_POST_AVATAR;
			android.util.Log.d(getClass().getSimpleName(), "postAvatar = " + url);
			
			// convert bitmap to file
			LinkedHashMap<String,File> fileParams = new LinkedHashMap<String,File>(1);
			if(bitmap != null) {
				File f = null;
				
				try {
					// Same scheme as postMessage but under the avatar file name, so an avatar
					// upload and a message upload write separate cache files.
					f = new File(App.getAppContext().getCacheDir(), com.selbera.core.constants.Proxy.POST_AVATAR_FILE_NAME + com.selbera.core.constants.Proxy.POST_AVATAR_FILE_EXTENSION);

					//create file from bitmap
					if (f.exists()) {
						f.delete();
					}
					
					f.createNewFile();
					
					//Convert bitmap to byte array
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
					byte[] bitmapdata = bos.toByteArray();

					//write the bytes in file
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(bitmapdata);
					fos.close();
				} catch (FileNotFoundException e) {
					Log.debug(this, "postAvatar : FileNotFoundException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
					
				} catch (IOException e) {
					Log.debug(this, "postAvatar : IOException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
				} finally {
					// One caught error means the event fires here and the return skips building
					// the request, so a failed file write never sends a partial upload.
					if (errors.size() > 0) {
						// fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
						
						// avoid executing the web service
						return ;
					}
				}

				// put
				fileParams.put(com.selbera.core.constants.Proxy.POST_AVATAR_FILE_NAME, f);
			}

			// build model to use
			GenericModel model = null;
			// A null paramsModel is replaced by an empty model, so the request is built with no
			// form fields and only the avatar file.
			if(paramsModel == null) {
				model = new GenericModel(new ContentValues());
			} else {
				model = paramsModel;
			}
			
			MultipartRequest request = new MultipartRequest(url, com.selbera.core.constants.Proxy.BASIC_AUTH_USER, com.selbera.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>() { 
				@Override
				public void onResponse(ExtendedJsonObject response) {
					android.util.Log.d(getClass().getSimpleName(), "postAvatar onResponse = " + response.toString());
					
					try {
						JSONObject obJSONObject = response.getAsJSONObject();
						if(obJSONObject.getBoolean(SUCCESS)) {
							android.util.Log.d(getClass().getSimpleName(), "postAvatar : SUCCESS = true");
							
							// build generic model
							ContentValues obContentValues = new ContentValues();
							// Every top-level key of the reply, including success itself, is
							// copied as a string; for example {"success":true,"url":"/a.png"}
							// gives success="true" and url="/a.png" in the fired model.
							for (@SuppressWarnings("unchecked")
							Iterator<String> iterator = obJSONObject.keys(); iterator.hasNext();) {
								String key = iterator.next();
								String value = obJSONObject.optString(key, "");
								
								obContentValues.put(key, value);
							}
							
							// build generic model
							GenericModel model = new GenericModel(obContentValues);
							
							// fire event
							com.selbera.core.events.Proxy.getInstance().FireAvatarEvent(model);
						} else { // error
							Log.debug(this, "postAvatar : SUCCESS = false");
							
					        //parse errors
					        JSONArray obJSONArray = obJSONObject.getJSONArray(DETAIL);
					        
					        // Same Detail parsing as getToken: one ErrorMessage per entry, with
					        // the generic title or text for any missing field.
					        for(int i=0; i < obJSONArray.length(); i++) {
					            JSONObject detailObJSONObject 	= obJSONArray.getJSONObject(i);
								errors.add(new ErrorMessage(detailObJSONObject.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)), detailObJSONObject.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
					        }
					        
					     // fire the event
							Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
						}
						
					} catch (JSONException e) {
						Log.debug(this, "postAvatar : JSONException = " + e.toString());
						
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
								App.getAppContext().getResources().getString(R.string.error_network_message)));
					
						// fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.debug(this, "postAvatar onErrorResponse = " + error.getLocalizedMessage());
					
					parseResponseErrorListener(error);
				}
			}, model, fileParams) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put(HEADER_PARAM_TOKEN, token);
					return params;
				}
			};
			request.setShouldCache(false);
			request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			VolleySingleton.getInstance().getRequestQueue().add(request); 
		}
	}

	/**
	 * This method get url animated selfie
	 */
	public void getUrlAnim(final String token) {
		// Needs a session token from getToken, sent in the header; the reply's url value is
		// prefixed with HOST_NAME before it is fired.
		final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();

		// --- ws call for get url anim --// 
		String url 	= com.selbera.core.constants.Proxy.HOST_NAME + com.selbera.core.constants.Proxy.WS_ROOT_URL + com.selbera.core.constants.Proxy.WS_GET_URL_ANIM;
		Log.debug(this, "getUrlAnim = " + url);
		
		ExtendedJsonUTF8Request request = new ExtendedJsonUTF8Request(Request.Method.GET, url, com.selbera.core.constants.Proxy.BASIC_AUTH_USER, com.selbera.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>() {
			@Override
			public void onResponse(ExtendedJsonObject response) {
				Log.debug(this, "onResponse = " + response.toString());
				
				try {
					JSONObject obJSONObject = response.getAsJSONObject();
					// getString throws when url is missing, so a success reply without it ends in
					// the catch and the generic error rather than firing an empty URL.
					if(obJSONObject.getBoolean(SUCCESS)) {
						android.util.Log.d(getClass().getSimpleName(), "getUrlAnim : SUCCESS = true");

						// on succes fire the result
						com.selbera.core.events.Proxy.getInstance().FireOnGetUrlAnimAvailableEvent(com.selbera.core.constants.Proxy.HOST_NAME + obJSONObject.getString(URL));
					} else { // error
						Log.debug(this, "getUrlAnim : SUCCESS = false");
						
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
								App.getAppContext().getResources().getString(R.string.error_network_message)));
					
						// fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
					
				} catch (JSONException e) {
					Log.debug(this, "getUrlAnim : JSONException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
				
					// fire the event
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.debug(this, "getUrlAnim onErrorResponse = " + error.getLocalizedMessage());
				
				parseResponseErrorListener(error);
			}
		})  {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put(HEADER_PARAM_TOKEN, token);
				return params;
			}
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(request); 
	}
	
	/**
	 * This method get url time lapse video
	 */
	public void getUrlTimeline(final String token) {
		// Same flow as getUrlAnim against the timeline endpoint: token header, success flag, then
		// url prefixed with HOST_NAME.
		final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();

		// --- ws call for get url timeline --// 
		String url 	= com.selbera.core.constants.Proxy.HOST_NAME + com.selbera.core.constants.Proxy.WS_ROOT_URL + com.selbera.core.constants.Proxy.WS_GET_URL_TIMELINE;
		Log.debug(this, "getUrlTimeline = " + url);
		
		ExtendedJsonUTF8Request request = new ExtendedJsonUTF8Request(Request.Method.GET, url, com.selbera.core.constants.Proxy.BASIC_AUTH_USER, com.selbera.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>() {
			@Override
			public void onResponse(ExtendedJsonObject response) {
				Log.debug(this, "onResponse = " + response.toString());
				
				try {
					JSONObject obJSONObject = response.getAsJSONObject();
					if(obJSONObject.getBoolean(SUCCESS)) {
						android.util.Log.d(getClass().getSimpleName(), "getUrlTimeline : SUCCESS = true");

						// on succes fire the result
						com.selbera.core.events.Proxy.getInstance().FireOnGetUrlTimelineAvailableEvent(com.selbera.core.constants.Proxy.HOST_NAME + obJSONObject.getString(URL));
					} else { // error
						Log.debug(this, "getUrlTimeline : SUCCESS = false");
						
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
								App.getAppContext().getResources().getString(R.string.error_network_message)));
					
						// fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
					
				} catch (JSONException e) {
					Log.debug(this, "getUrlTimeline : JSONException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
				
					// fire the event
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.debug(this, "getUrlTimeline onErrorResponse = " + error.getLocalizedMessage());
				
				parseResponseErrorListener(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put(HEADER_PARAM_TOKEN, token);
				return params;
			}
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(request); 
	}
	
	/**
	 * This method marks the user as admin on the server
	 */
	public void setAdmin(GenericModel paramsModel, final String token) {
		// Multipart POST of paramsModel fields with the token header; the empty file map means no
		// file part is added.
		final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();
		
		// --- ws call for set admin --//
		String url 	= com.selbera.core.constants.Proxy.HOST_NAME + com.selbera.core.constants.Proxy.WS_ROOT_URL + com.selbera.core.constants.Proxy.WS_POST_USER_IS_ADMIN;
		android.util.Log.d(getClass().getSimpleName(), "setAdmin = " + url);

		// no file to send
		LinkedHashMap<String,File> fileParams = new LinkedHashMap<String,File>(1);

		MultipartRequest request = new MultipartRequest(url, com.selbera.core.constants.Proxy.BASIC_AUTH_USER, com.selbera.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>() { 
			@Override
			public void onResponse(ExtendedJsonObject response) {
				android.util.Log.d(getClass().getSimpleName(), "setAdmin onResponse = " + response.toString());
				
				try {
					JSONObject obJSONObject = response.getAsJSONObject();
					// On success only the flag is read; FireIsAdminEvent carries no data from the
					// reply.
					if(obJSONObject.getBoolean(SUCCESS)) {
						android.util.Log.d(getClass().getSimpleName(), "setAdmin : SUCCESS = true");

						// fire event
						com.selbera.core.events.Proxy.getInstance().FireIsAdminEvent();
					} else { // error
						Log.debug(this, "setAdmin : SUCCESS = false");
						
				        //parse errors
				        JSONArray obJSONArray = obJSONObject.getJSONArray(DETAIL);
				        
				        for(int i=0; i < obJSONArray.length(); i++) {
				            JSONObject detailObJSONObject 	= obJSONArray.getJSONObject(i);
							errors.add(new ErrorMessage(detailObJSONObject.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)), detailObJSONObject.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
				        }
				        
				     // fire the event
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
					
				} catch (JSONException e) {
					Log.debug(this, "setAdmin : JSONException = " + e.toString());
					
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
							App.getAppContext().getResources().getString(R.string.error_network_message)));
				
					// fire the event
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.debug(this, "setAdmin onErrorResponse = " + error.getLocalizedMessage());
				
				parseResponseErrorListener(error);
			}
		}, paramsModel, fileParams) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put(HEADER_PARAM_TOKEN, token);
				return params;
			}
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(request); 
	}
	
	/**
     * Handles a volley error by firing a generic network error event
     * 
     * @param error Volley error object
     */
    protected void parseResponseErrorListener(VolleyError error) {
    	// The VolleyError is not read here, so details such as an HTTP status reach only the
    	// callers' debug logs through getLocalizedMessage.
    	final ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();
    	
		errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title), 
				App.getAppContext().getResources().getString(R.string.error_network_message)));
    
		// fire the event
		Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
    }

    /**
     * This method checks network availability
     * 
     * @return true if network is available, otherwise return false
     */
    protected Boolean isNetworkAvailable() {
		// Reads the connectivity service from App.getInstance, not from the app context used
		// elsewhere in this class.
		ConnectivityManager conMgr = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		
		// No active network gives null and so false; an active network counts only while
		// isConnected reports true.
		return (activeNetwork != null) && activeNetwork.isConnected();
    }
}
