/*
 * Sends one HTTP or HTTPS request with a JSON body and turns the reply into an HttpResponse or a
 * parsed JsonResponse. A caller sets url, method and, if needed, jsonData through the setters,
 * then calls getResponse, which runs getHttpResponse and parses the body with the shared Gson. The
 * User-Agent header is a static shared by every instance and set through init. The read timeout is
 * taken from PublicDefines and reset there on each call. Only the first line of the reply body is
 * read, so replies are expected to be single-line JSON.
 */
package base.hubble.meapi;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class JsonRequest {
    private static final String TAG = "JsonRequest";

    /**
     * Shared by every instance; getResponse parses with it and setJsonData(Map) serializes with
     * it.
     */
    public static final Gson gson = new Gson();
    /**
     * Static, so init changes the header for every instance; requests sent before init carry this
     * default.
     */
    private static String userAgentHeader = "JsonRequest/0(0)";
    /**
     * Serves both as the address to open and, through its "https" prefix, to choose the
     * HttpsURLConnection branch in getHttpResponse.
     */
    private String url;
    /**
     * Passed to setRequestMethod and compared, ignoring case, with GET and DELETE to decide
     * whether a body is written.
     */
    private String method;
    private String jsonData;
    
    public static void init(String _UserAgentHeader) {
        userAgentHeader = _UserAgentHeader;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getMethod() {
        return method;
    }
    
    public void setMethod(String method) {
        this.method = method;
    }
    
    public String getJsonData() {
        return jsonData;
    }
    
    /**
     * The map is serialized at once, so later changes to the map are not sent.
     */
    public void setJsonData(Map json) {
        jsonData = gson.toJson(json);
    }
    
    /**
     * Stored as given; null or an empty string means getHttpResponse writes no body.
     */
    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
    
    private String hideApiKey(String text) {
        String returnVal = text;
        
        try {
            if (text.indexOf("api_key") > 0) {
                int start = text.indexOf("api_key");                
                int end = start + "api_key".length() + 21;
                if (start >= 0) {
                    returnVal = text.substring(start, end);
                    returnVal = text.replace(returnVal, "");
                }
            } else {
                returnVal = text;
            }
        } catch(Exception e) {
            // do nothing
        }        

        if (returnVal != null) {
            returnVal = returnVal.replace("password", "");
            returnVal = returnVal.replace("authentication_token", "");
        }
        
        return returnVal;
    }

    /**
     * Used for log lines only: masks the values after api_key, password and authentication_token,
     * both in key=value form and in quoted JSON form. A null or empty text gives an empty string.
     * The password and token patterns run to the next comma or the end, so "?password=secret&x=1"
     * becomes "?password=HIDDEN".
     */
    private String removeSecret(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }

        return text.replaceAll("api_key=[\\w[+-_]]+", "api_key=HIDDEN")
            .replaceAll("password=([^,]+)", "password=HIDDEN")
            .replaceAll("authentication_token=([^,]+)", "authentication_token=HIDDEN")
            .replaceAll("\"api_key\":\"[\\w[+-_]]+\"", "api_key:HIDDEN")
            .replaceAll("\"password\":\"([^,]+)\"", "password:HIDDEN")
            .replaceAll("\"authentication_token\":\"([^,]+)\"", "authentication_token:HIDDEN");
    }

    /**
     * Opens the connection, writes the body if there is one, reads the status and the first body
     * line, and packs them into an HttpResponse. The HTTPS branch alone logs, captures response
     * headers and catches other exceptions, while the plain HTTP branch leaves the headers null.
     */
    public HttpResponse getHttpResponse() 
        throws MalformedURLException, SocketTimeoutException, IllegalArgumentException, IOException {
        String response = null;
        Map<String,List<String>> responseHeaders = null;
        // These defaults reach the result when nothing is read: status -1, null body, null
        // headers; getResponse treats a status of zero or less as an unknown server error.
        int responseCode = -1;
        // Take the read timeout for this request and reset the shared value to the default at
        // once, so the reset happens even when an exception leaves this method.
        int readTimeout = PublicDefines.getHttpTimeout();
        PublicDefines.setHttpTimeout(30000);
        URL url = new URL(this.url);
        
        if (this.url.startsWith("https")) {
            Log.d(TAG, "Perform server request: " + removeSecret(this.url));
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();            
            conn.setRequestMethod(this.method);
            conn.addRequestProperty("Content-Type", "application/json");   
            conn.setRequestProperty("User-Agent", userAgentHeader);
            // The connect timeout is fixed at 15 seconds, whatever PublicDefines holds.
            conn.setConnectTimeout(15000);
            // PublicDefines was reset to 30000 ms above, so a value set through setHttpTimeout
            // covers just the next request.
            conn.setReadTimeout(readTimeout);
            
            // A body is written only for methods other than GET and DELETE, and only when jsonData
            // is non-empty; e.g. POST with "{}" sends two bytes, while DELETE with data sends
            // nothing.
            if ( !(this.method.equalsIgnoreCase("GET") || this.method.equalsIgnoreCase("DELETE")) && this.jsonData != null && !this.jsonData.equals("")) {
                conn.setDoOutput(true);
                // The body must be written before getResponseCode, because reading the response
                // sends the request.
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                Log.d(TAG, "Sending data: " + removeSecret(jsonData));
                // The body goes out as UTF-8, so names with accents arrive intact.
                out.write(this.jsonData.getBytes("UTF-8"));
                out.flush();
                out.close();
            }
            
            try {
                responseCode = conn.getResponseCode();
                BufferedReader reader;
                // Statuses 1 to 399 are read from the input stream; others go to the error stream,
                // since getInputStream throws for 400 and above.
                if (responseCode > 0 && responseCode < 400) {
                    reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream(), 20480)));
                    // The 20480 argument is only the buffer size; readLine keeps just the first
                    // line of the reply.
                    response = reader.readLine();
                } else if (conn.getErrorStream() != null) {
                    // An error without a body has no error stream and leaves the response null.
                    reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getErrorStream())));
                    response = reader.readLine();
                }                
                Log.d(TAG, "Server response code: " + responseCode + " data: " + removeSecret(response));
                // Only this path records response headers; the error and plain HTTP paths leave
                // them null.
                responseHeaders = conn.getHeaderFields();
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                
                // After an IOException, the status is taken from the "status" field of the JSON
                // error body rather than from the HTTP status line; an empty body, or one that is
                // not a JSON object, leaves it as is.
                BufferedReader reader = 
                    new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getErrorStream())));
                response = reader.readLine();
                Log.d(TAG, "Exception: Server response code: " + responseCode + " data: " + removeSecret(response));
                
                Gson gson = new Gson();
                try {
                    // fromJson returns null for a null response, which leaves the status
                    // unchanged.
                    JsonResponse jsonRes = gson.fromJson(response, JsonResponse.class);
                    if (jsonRes != null) {
                        responseCode = jsonRes.getStatus();
                    }
                } catch (JsonSyntaxException jse) {
                    // not a JSON object: the status stays as it is
                }
            } catch (Exception e) {
                // Any other failure is only logged; the method still returns what was gathered so
                // far, often status -1 and a null body.
                Log.d(TAG, "Exception when perform json request");
                e.printStackTrace();
            }
        } else {
            // Mirrors the HTTPS branch but logs no URL, body or reply. It leaves the headers null
            // and lets exceptions other than IOException propagate.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(this.method);
            conn.addRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent", userAgentHeader);            
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(readTimeout); // set timeout
            
            if ( !(this.method.equalsIgnoreCase("GET") || this.method.equalsIgnoreCase("DELETE")) && this.jsonData != null && !this.jsonData.equals("")) {
                conn.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(this.jsonData.getBytes("UTF-8"));
                out.flush();
                out.close();
            }
            
            try {
                responseCode = conn.getResponseCode();
                BufferedReader reader;
                if (responseCode > 0 && responseCode < 400) {
                    reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream(), 20480)));
                    response = reader.readLine();
                } else if (conn.getErrorStream() != null) {
                    reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getErrorStream())));
                    response = reader.readLine();
                }
            } catch(IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                
                BufferedReader reader = 
                    new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getErrorStream())));
                response = reader.readLine();
                
                Gson gson = new Gson();
                try {
                    JsonResponse jsonRes = gson.fromJson(response, JsonResponse.class);
                    if (jsonRes != null) {
                        responseCode = jsonRes.getStatus();
                    }
                } catch (JsonSyntaxException jse) {
                    // not a JSON object: the status stays as it is
                }
            }
        }

        // The headers are attached separately and may be null.
        HttpResponse httpResponse = new HttpResponse(responseCode, response);
        httpResponse.setResponseHeaders(responseHeaders);

        return httpResponse;  
    }
    
    /**
     * Returns null when the body is empty or not valid JSON for type, or when getHttpResponse
     * throws IllegalArgumentException, so callers must check for null. A status of zero or less
     * yields an empty instance of type carrying that status, with the raw body as its message.
     */
    public JsonResponse getResponse(Type type) 
        throws SocketTimeoutException, MalformedURLException, IOException {
        JsonResponse res = null;        
        
        try {
            HttpResponse httpRes = getHttpResponse();
            // Any positive status, including 4xx and 5xx, is parsed as type, so a server error
            // body becomes a typed response that carries its own status.
            if (httpRes.getResponseCode() > 0) {
                // gson parse errors and an empty body are ignored and leave the result null
                try {
                    res = gson.fromJson(httpRes.getResponse(), type);
                    Map<String,List<String>> responseHeaders = httpRes.getResponseHeaders();
                    if (res != null) {
                        // Headers are attached only when parsing gave an object; an empty body
                        // leaves res null.
                        res.setResponseHeaders(responseHeaders);
                    }
                } catch (JsonSyntaxException e) {
                    // do nothing
               }
            } else {
                // unknown server error
                res = gson.fromJson("{}", type);
                res.setStatus(httpRes.getResponseCode());
                res.setMessage(httpRes.getResponse());
                Map<String,List<String>> responseHeaders = httpRes.getResponseHeaders();
                res.setResponseHeaders(responseHeaders);
            }
        } catch (IllegalArgumentException e) {
            // Raised for example when PublicDefines holds a negative timeout, since setReadTimeout
            // rejects it; the result is then null.
            e.printStackTrace();
        }

        return res;
    }

    
    @Deprecated
    private static class InsecureDebugSSL {
        // Bypass SSLCert validation

        public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };


        private static void trustAllHosts() {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }
                
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
                
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
            }};
            
            // Install the all-trusting trust manager
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } // end InsecureDebugSSL

}
