/*
 * Receives Retrofit's log output, cuts each message into pieces of at most 4000 characters and
 * passes each piece to logChunk, which replaces api_key, password and authentication_token values
 * with HIDDEN before writing it to the Android debug log under the given tag.
 */
package base.hubble;

import android.util.Log;

import retrofit.RestAdapter;

public class HubbleLog implements RestAdapter.Log {
    private static final int LOG_CHUNK_SIZE = 4000;

    private final String tag;

    public HubbleLog(String tag) {
        this.tag = tag;
    }

    @Override
    public final void log(String message) {
        int len = message.length();
        // Example: a 9000-character message goes out as characters 0 to 4000, 4000 to 8000 and
        // 8000 to 9000.
        for (int i = 0; i < len; i += LOG_CHUNK_SIZE) {
            int end = Math.min(len, i + LOG_CHUNK_SIZE);
            logChunk(message.substring(i, end));
        }
    }

    public void logChunk(String chunk) {
        chunk = chunk.replaceAll("api_key=[\\w[+-_]]+", "api_key=HIDDEN");
        // Everything from password= to the end of the chunk is replaced.
        chunk = chunk.replaceAll("password=(.*)$", "password=HIDDEN");
        chunk = chunk.replaceAll("authentication_token=([^,]+)", "authentication_token=HIDDEN");

        chunk = chunk.replaceAll("\"api_key\":\"[\\w[+-_]]+\"", "api_key:HIDDEN");
        chunk = chunk.replaceAll("\"password(_confirmation)?\":\"([^\"\\\\]|\\\\.)*\"", "password$1:HIDDEN");
        chunk = chunk.replaceAll("\"authentication_token\":\"([^,]+)\"", "authentication_token:HIDDEN");

        Log.d(getTag(), chunk);
    }

    public String getTag() {
        return tag;
    }
}
