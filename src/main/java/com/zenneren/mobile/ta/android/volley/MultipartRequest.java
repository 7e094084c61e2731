/*
 * Builds a multipart/form-data upload by hand for Volley. The boundary chosen when the request is
 * created is shared by two methods: getBodyContentType announces it in the header, and getBody
 * writes every delimiter with it. Both must therefore come from the same instance. getBody
 * assembles the whole body in memory, file contents included. parseNetworkResponse decodes the
 * reply and deliverResponse hands it to the listener.
 */
package com.zenneren.mobile.ta.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A multipart/form-data POST that uploads one file together with plain form fields (the voice
 * report: the recording plus its position and time). Each entry of params becomes a text part;
 * the file follows as a part named fileFieldName carrying the file's name and contents. The
 * server's answer is delivered as a string.
 */
public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Fixed once per request from the creation time in milliseconds, so the header and every
     * delimiter in the body name the same boundary.
     */
    private final String mBoundary = "TAMultipartBoundary" + System.currentTimeMillis();
    private final Response.Listener<String> mListener;
    private final File mFile;
    private final Map<String, String> mParams;
    private final String mFileFieldName;

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            File file, Map<String, String> params, String fileFieldName) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFile = file;
        mParams = params;
        mFileFieldName = fileFieldName;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * The whole multipart body. A file that cannot be read fails the request, which reaches the
     * error listener.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // A null params map writes no text parts, and a null value is sent as an empty field
            // rather than skipped.
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    write(body, TWO_HYPHENS + mBoundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
                    write(body, LINE_END);
                    write(body, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }

            // With no file, the body holds only the text parts and the closing delimiter; with
            // neither, just the closing delimiter.
            if (mFile != null) {
                write(body, TWO_HYPHENS + mBoundary + LINE_END);
                write(body, "Content-Disposition: form-data; name=\"" + mFileFieldName
                        + "\"; filename=\"" + mFile.getName() + "\"" + LINE_END);
                write(body, "Content-Type: " + getFileContentType(mFile) + LINE_END);
                write(body, LINE_END);
                // The contents are copied in 8 KB chunks, and the stream is closed in finally even
                // when a read throws.
                InputStream in = new FileInputStream(mFile);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                // This line end closes the file part so the final delimiter starts on a line of
                // its own.
                write(body, LINE_END);
            }

            // The closing delimiter carries two hyphens on both sides of the boundary, which tells
            // the server that no parts follow.
            write(body, TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a read failure leaves as an unchecked
            // exception.
            throw new RuntimeException("Cannot build the multipart body: " + e, e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset is taken from the reply's Content-Type header, with UTF-8 when the
            // header names none; a name the platform does not know also falls back to UTF-8.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data, UTF_8);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    /**
     * Each header line and field value is encoded as UTF-8, matching the charset declared for the
     * text parts.
     */
    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * The type is guessed from the file name, and application/octet-stream is used when the name
     * yields no type.
     */
    private static String getFileContentType(File file) {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        return contentType != null ? contentType : "application/octet-stream";
    }
}
