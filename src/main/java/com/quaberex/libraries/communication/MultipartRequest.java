package com.quaberex.libraries.communication;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.io.Files;
import com.quaberex.libraries.models.GenericModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST with HTTP basic auth: a text part per field of the model, a file part
 * per file. The reply is read as UTF-8 JSON.
 */
public class MultipartRequest extends Request<ExtendedJsonObject> {
    private static final String CHARSET = "UTF-8";
    private static final String CRLF = "\r\n";

    private Response.Listener<ExtendedJsonObject> listener;
    private String user;
    private String password;
    private GenericModel fields;
    private LinkedHashMap<String, File> files;
    private String boundary = "----" + UUID.randomUUID().toString();

    /**
     * @param jsonRequest not sent: the body is the multipart form
     * @param files files by part name, or null for none
     */
    public MultipartRequest(String url, String user, String password, JSONObject jsonRequest,
                            Response.Listener<ExtendedJsonObject> listener, Response.ErrorListener errorListener,
                            GenericModel fields, LinkedHashMap<String, File> files) {
        super(Method.POST, url, errorListener);
        this.user = user;
        this.password = password;
        this.listener = listener;
        this.fields = fields;
        this.files = files;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, Object> field : fields.getContentValues().valueSet()) {
                write(bos, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + CRLF
                        + "Content-Type: text/plain; charset=" + CHARSET + CRLF + CRLF
                        + field.getValue() + CRLF);
            }
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    String name = file.getValue().getName();
                    String lower = name.toLowerCase();
                    String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                    write(bos, "--" + boundary + CRLF
                            + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + name + "\"" + CRLF
                            + "Content-Type: " + type + CRLF + CRLF);
                    byte[] data = Files.toByteArray(file.getValue());
                    bos.write(data, 0, data.length);
                    write(bos, CRLF);
                }
            }
            write(bos, "--" + boundary + "--" + CRLF);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    private void write(ByteArrayOutputStream bos, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(CHARSET);
        bos.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<ExtendedJsonObject> parseNetworkResponse(NetworkResponse response) {
        try {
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
