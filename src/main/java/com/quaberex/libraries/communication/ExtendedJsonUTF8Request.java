/*
 * Sends a Volley request carrying a Basic Authorization header built from user and password. The
 * reply bytes are decoded as UTF-8 and parsed into an ExtendedJsonObject, which goes to the
 * listener on delivery. Decoding and parse failures become Volley ParseErrors, so they reach the
 * error listener rather than the listener.
 */
package com.quaberex.libraries.communication;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request with HTTP basic auth whose reply is read as UTF-8 JSON.
 */
public class ExtendedJsonUTF8Request extends Request<ExtendedJsonObject> {
    static final String CHARSET = "UTF-8";

    private Response.Listener<ExtendedJsonObject> listener;
    private String user;
    private String password;

    /**
     * @param jsonRequest not sent: every caller passes null
     */
    public ExtendedJsonUTF8Request(int method, String url, String user, String password, JSONObject jsonRequest,
                                   Response.Listener<ExtendedJsonObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.user = user;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The credentials are joined as user:password and base64 encoded, with NO_WRAP keeping
        // line breaks out of the header. Example: user "a" and password "b" give "Basic YTpi".
        // getBytes uses the platform default charset.
        headers.put("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));
        return headers;
    }

    @Override
    protected Response<ExtendedJsonObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Reads the body as UTF-8 whatever charset the reply headers name, while the cache
            // entry is still built from those headers.
            String json = new String(response.data, CHARSET);
            return Response.success(new ExtendedJsonObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ExtendedJsonObject response) {
        listener.onResponse(response);
    }
}
