package base.hubble.meapi;

import java.util.List;
import java.util.Map;

/**
 * Base of every JSON reply. Gson fills status and message from the top-level "status" (int) and
 * "message" keys; subclasses add their payload, usually under "data". A key missing from the reply
 * leaves status at 0 and message null.
 */
public class JsonResponse {
    private int status;
    private String message;
    /**
     * Set by JsonRequest after parsing, never from the JSON body, so Gson skips it.
     */
    private transient Map<String,List<String>> responseHeaders;

    public JsonResponse() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Null on the plain-http path and whenever JsonRequest could not read the headers.
     */
    public Map<String,List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String,List<String>> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
