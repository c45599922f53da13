/*
 * Opens an HttpURLConnection to the URL, adds a Basic Authorization header when a user name is
 * given, and reads the whole body line by line. The two public entry points differ only in the
 * connect and read timeout, 20 s or 5 s; both go through the private sendRequest.
 */
package com.jalbebex.registration.tasks.comm;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GETs to a camera, with basic authentication.
 */
public class HTTPRequestSendRecvTask {
    private static final String TAG = "HTTPRequestSendRecvTask";

    private static final int TIMEOUT = 20000;
    private static final int SHORT_TIMEOUT = 5000;

    /** Returns the reply body, or null when the camera does not answer. */
    public static String sendRequest_block_for_response(String url, String user, String pass) {
        return sendRequest(url, user, pass, TIMEOUT);
    }

    public static String sendRequest_block_for_response_with_timeout(String url, String user, String pass) {
        return sendRequest(url, user, pass, SHORT_TIMEOUT);
    }

    private static String sendRequest(String url, String user, String pass, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // With a null or empty user, no header is sent. Otherwise user "admin" with pass "x"
            // becomes the Base64 of "admin:x" on one line, since NO_WRAP keeps a newline out of
            // the header value.
            if (!TextUtils.isEmpty(user)) {
                String credentials = user + ":" + pass;
                conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a multi-line reply comes back joined without
                // separators.
                body.append(line);
            }
            reader.close();
            return body.toString();
        } catch (IOException e) {
            Log.d(TAG, "Request failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
