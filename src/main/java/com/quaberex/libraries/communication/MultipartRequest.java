/*
 * Builds the whole multipart body in memory on each getBody call: one text part per model value,
 * then one part per file with its bytes, then the closing delimiter. The boundary is chosen once
 * per request, so getBodyContentType and getBody agree on it. Headers and reply handling come from
 * ExtendedJsonUTF8Request.
 */
package com.quaberex.libraries.communication;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.common.io.Files;
import com.quaberex.libraries.models.GenericModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST with HTTP basic auth: a text part per field of the model, a file part
 * per file. The reply is read as UTF-8 JSON.
 */
public class MultipartRequest extends ExtendedJsonUTF8Request {
    private static final String CRLF = "\r\n";

    private GenericModel fields;
    private LinkedHashMap<String, File> files;
    /**
     * A random UUID after four dashes, so the boundary is unlikely to appear inside a field value
     * or file.
     */
    private String boundary = "----" + UUID.randomUUID().toString();

    /**
     * @param jsonRequest not sent: the body is the multipart form
     * @param files files by part name, or null for none
     */
    public MultipartRequest(String url, String user, String password, JSONObject jsonRequest,
                            Response.Listener<ExtendedJsonObject> listener, Response.ErrorListener errorListener,
                            GenericModel fields, LinkedHashMap<String, File> files) {
        super(Method.POST, url, user, password, jsonRequest, listener, errorListener);
        this.fields = fields;
        this.files = files;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // fields must not be null. Each value is written through string concatenation, so a
            // null value is sent as the text "null".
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
                    // Only names ending in .jpg or .jpeg, in any case, are sent as image/jpeg:
                    // "PHOTO.JPG" gives image/jpeg, while "a.png" gives application/octet-stream.
                    String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                    write(bos, "--" + boundary + CRLF
                            + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + name + "\"" + CRLF
                            + "Content-Type: " + type + CRLF + CRLF);
                    // Reads the whole file into memory; a read failure is rethrown below as a
                    // RuntimeException.
                    byte[] data = Files.toByteArray(file.getValue());
                    bos.write(data, 0, data.length);
                    write(bos, CRLF);
                }
            }
            // The closing delimiter adds "--" after the boundary, which tells the server that the
            // last part has ended.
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
}
