package base.hubble.meapi;

import java.util.List;
import java.util.Map;

/**
 * Raw result of JsonRequest.getHttpResponse: the status code and only the first line of the body.
 * The code is -1 when no status was obtained; the body is null when none was read.
 */
public class HttpResponse {
    private int responseCode;
    private String response;
    private Map<String,List<String>> responseHeaders;

    public HttpResponse(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public Map<String,List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String,List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
