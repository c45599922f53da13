/*
 * Holds process-wide settings: HTTP method names, server base URLs, timeouts, preference keys, and
 * a helper that takes a model ID out of a registration ID. The mutable statics are shared by every
 * caller. JsonRequest reads the HTTP read timeout and resets it to 30000 ms on each request.
 */
package base.hubble.meapi;

public class PublicDefines {
    
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_PUT = "PUT";
    public static final String HTTP_METHOD_DELETE = "DELETE";
    
    public static String SERVER_URL = "https://api.vendor.example";
    public static String UPLOAD_SERVER_URL = "http://upload1.vendor.example/v1";    
    public static String RELAY_TALKBACK_SERVER_URL = "http://203.0.113.88";
    public static String STATUS_SERVER_URL = "http://status-service.example";
    
    public static final int BM_SERVER_CONNECTION_TIMEOUT = 10000;  // 10 secs
    public static final int BM_SERVER_READ_TIMEOUT = 10000;  // 10 secs	
    
    /**
     * A value set through setHttpTimeout lasts for one JsonRequest, which puts 30000 back after
     * reading it.
     */
    private static int HTTP_TIME_OUT = 30000;  // 30 secs	
    
    private static final int VERSION = 64;
    
    public static final String PREFS_NAME = "MBP_SETTINGS";
    public static final String PREFS_CAMERA_NEED_UPGRADE_FIRMWARE_BEFORE_SETUP = "camera_need_upgrade_firmware_before_setup"; 
    
    public static int getVersion() {       
        return VERSION;
    }
    
    /**
     * Replaces the base URL for every later reader of SERVER_URL.
     */
    public static void setServerURL(String url) {
        SERVER_URL = url;
    }

    public static int getHttpTimeout() {
      return HTTP_TIME_OUT;
    }

    public static void setHttpTimeout(int value) {
      HTTP_TIME_OUT = value;
    }
    
    /**
     * True only when the model ID matches one of the two codes, ignoring case; a regID too short
     * to hold a model ID gives false.
     */
    public static boolean isVTechDeviceFromRegId(String regID) {
        boolean isVTech = false;
        String modelID = getModelIDFromRegID(regID);
        if (modelID == null) {
            return false;
        }
        if (modelID.equalsIgnoreCase("0931")) {
            isVTech = true;
        } else if (modelID.equalsIgnoreCase("0921")) {
            isVTech = true;
        }
        
        return isVTech;
    }
    
    /**
     * Takes the four characters at index 2 to 5; e.g. "XY1234ABC" gives "1234". A null or shorter
     * regID throws inside substring and yields null.
     */
    public static String getModelIDFromRegID(String regID) {
        String res = null;
        
        int startIdx = 2;
        int endIdx = startIdx + 4;
        
        try {
            res = regID.substring(startIdx, endIdx);
        } catch (Exception e) {
            res = null;
        }
        
        return res;

    }

}
