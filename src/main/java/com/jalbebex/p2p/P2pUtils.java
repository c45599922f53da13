/*
 * Static helpers that create P2pClient objects, open and close peer-to-peer camera sessions, and
 * query or report the phone's NAT type. To open a session, the code builds a get_session_key
 * command from the client's STUN ports and a stream name made of the Wi-Fi MAC plus a port. In
 * local mode it sends this straight to the camera over HTTP; in other modes it goes through the
 * device command API. The "error=NNN,k=v&k=v" reply is then parsed into the client's destination,
 * relay server and key fields. Closing rebuilds the same stream name, so the port used at open and
 * at close must agree. The P2pService is started or stopped only after checking whether it already
 * runs.
 */
package com.jalbebex.p2p;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import base.hubble.PublicDefineGlob;
import base.hubble.meapi.Device;
import base.hubble.meapi.P2p;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.device.SendCommandResponse;
import base.hubble.meapi.p2p.GetNatTypeResponse;
import base.hubble.meapi.p2p.GetNatTypeResponseData;
import base.hubble.meapi.p2p.UpdateNatTypeResponse;

import com.alveza.stun.StunClient;
import com.jalbebex.HubbleApplication;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;
import com.jalbebex.util.CommandUtils;
import com.nxcomm.jstun_android.P2pClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;

public class P2pUtils {

	
	private static final String TAG = "mbp";
	
	/**
	 * Format arguments are an app IP string followed by an integer port.
	 */
	public static final String CLOSE_P2P_RELAY_CMD = "https://relay.example/stream/end.json?app_ip=%s&app_port=%d";
	/**
	 * The %d port, %s ip and %s stream name are filled by openP2pSession with the STUN client's
	 * public port, its public IP and the MAC-plus-public-port stream name.
	 */
	public static final String OPEN_P2P_REMOTE = "get_session_key&mode=remote&port1=%d&ip=%s&streamname=%s";
	/**
	 * Used for both the local and the remote close; the stream name must be rebuilt from the same
	 * port the open command used.
	 */
	public static final String CLOSE_P2P_CMD = "close_p2p_rtsp_stun&streamname=%s"; 
	/**
	 * Local variant of the open command: it carries the STUN local port, the phone's current Wi-Fi
	 * IP and the MAC-plus-local-port stream name.
	 */
	public static final String OPEN_P2P_LOCAL = "get_session_key&mode=local&port1=%d&ip=%s&streamname=%s";
	/**
	 * The %d value is the mode passed to buildP2pChannelModeSetCmd, and the stream name follows
	 * the same MAC-plus-port rule as the open commands.
	 */
	public static final String SET_P2P_CHANNEL_MODE_CMD = "p2p_ses_mode_set&value=%d&streamname=%s";
	public static final String GET_P2P_CHANNEL_MODE_CMD = "p2p_ses_mode_get&streamname=%s";
	public static final String SET_P2P_CHANNEL_MODE_PREFIX = "p2p_ses_mode_set";
	/**
	 * Takes the same three arguments as the remote open, and is sent by openP2pCombineSession for
	 * every non-local client.
	 */
	public static final String OPEN_P2P_COMBINE = "get_session_key&mode=combine&port1=%d&ip=%s&streamname=%s";
	/**
	 * Takes no arguments; a successful reply is read for key, sip, sp and rn instead of a camera
	 * address.
	 */
	public static final String OPEN_P2P_RELAY = "get_session_key&mode=relay";
    /**
     * When a failed open reports more total connections than this, the client is flagged to stop.
     */
    public static final int MAX_TOTAL_P2P_CONNECTION = 2;
	    
    
	
	/**
	 * Builds one client per camera and maps the P2P mode to an RMC channel type: local gives 0,
	 * remote 1, relay 2, and any other mode 1. Returns null when cameraCount is zero or negative.
	 * If creating a client throws, the loop ends, later slots stay null, and the partly filled
	 * array is still returned.
	 */
	public static P2pClient[] initP2pClients(int cameraCount, int p2pMode){
		
		P2pClient[] clients = null;
		
		if(cameraCount > 0){
			clients = new P2pClient[cameraCount];
			try{
				for(int i = 0; i < clients.length; i++){					
					clients[i] = P2pUtils.initP2pClient(p2pMode);
					
					switch(p2pMode){
						case StunClient.P2P_MODE_LOCAL:
							clients[i].setRmcChannelType(0);
							break;
						case StunClient.P2P_MODE_REMOTE:
							clients[i].setRmcChannelType(1);
							break;
						case StunClient.P2P_MODE_RELAY:
							clients[i].setRmcChannelType(2);
							break;
						default:
							clients[i].setRmcChannelType(1);
							break;
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return clients;
	}
	
	/**
	 * Sets the mode and then initialises the STUN client; the RMC channel type is not set here, so
	 * callers such as initP2pClients and initCombineP2pClients set it afterwards.
	 */
	public static P2pClient initP2pClient(int p2pMode){
		P2pClient client = new P2pClient(null);			
		client.setP2pMode(p2pMode);

		client.initStunClient();
		
		return client;
	}
	
	/**
	 * Destroys the STUN client only while it reports running, so a null client or a second call
	 * does nothing.
	 */
	public static void cleanupP2pClients(P2pClient client){
		if(client != null && client.getStunClient() != null && client.getStunClient().isRunning())
		{
			client.getStunClient().destroy();
		}
	}
	
	/**
	 * Sends the close command that matches the RMC channel type, on the calling thread. Nothing is
	 * sent unless the STUN client is running and at least one endpoint is known: a non-empty
	 * destination or server IP, or a port other than -1. Type 2 sends nothing.
	 */
	public static void closeP2pSession(P2pClient client) {
		Log.d(TAG, "Destroying p2p session...");

		String mac = P2pUtils.getWifiMacAddressFromHardware();
		String userToken = HubbleApplication.AppConfig.getString("string_PortalToken", null);

		if(client != null){
			Log.d(TAG, String.format("Destroy p2p session, isRunning? %d", client == null ? 0 : client.getStunClient().isRunning() ? 1 : 0));					 			
			if (client != null && client.getStunClient().isRunning()
					&& (!TextUtils.isEmpty(client.getDestIp()) || client.getDestPort() != -1 || !TextUtils.isEmpty(client.getServerIp()) || client.getServerPort() != -1)) {
				if(client.getRmcChannel().getRmcChannelType() == 0){
					// Type 0 closes directly at the camera's IP, using the MAC-plus-local-port
					// stream name that a local open used.
					P2pUtils.sendCloseLocalSessionCmd(client.getDestIp(), mac + "_" + client.getStunClient().getLocal_port());
				}else if(client.getRmcChannel().getRmcChannelType() == 1){
					// Type 1 closes through the device command API, keyed by the portal token and
					// registration ID, with the MAC-plus-public-port stream name from a remote
					// open.
					P2pUtils.sendCloseRemoteSessionCmd(userToken, client.getRegistrationId(), mac +"_" + client.getStunClient().getPublic_port());
				}else if(client.getRmcChannel().getRmcChannelType() == 2){
					//TODO: close relay session
				}
			}
		}
		
		Log.d(TAG, "Destroying p2p session...DONE");
	}
	
	/**
	 * Applies the same checks and channel-type choice as closeP2pSession, but the send itself runs
	 * on a new thread, so this returns before any reply. The MAC lookup and token read still
	 * happen on the caller's thread.
	 */
	public static void closeP2pSessionAsync(final P2pClient client) {
		Log.d(TAG, "Destroying p2p session async...");

		String mac = P2pUtils.getWifiMacAddressFromHardware();
		String userToken = HubbleApplication.AppConfig.getString("string_PortalToken", null);

		if(client != null){
			Log.d(TAG, String.format("Destroy p2p session async, isRunning? %d", client == null ? 0 : client.getStunClient().isRunning() ? 1 : 0));					 			
			if (client != null && client.getStunClient().isRunning()
					&& (!TextUtils.isEmpty(client.getDestIp()) || client.getDestPort() != -1 || !TextUtils.isEmpty(client.getServerIp()) || client.getServerPort() != -1)) {
				if(client.getRmcChannel().getRmcChannelType() == 0){
					P2pUtils.sendCloseLocalSessionCmdAsync(client.getDestIp(), mac + "_" + client.getStunClient().getLocal_port());
				}else if(client.getRmcChannel().getRmcChannelType() == 1){
					P2pUtils.sendCloseRemoteSessionCmdAsync(userToken, client.getRegistrationId(), mac +"_" + client.getStunClient().getPublic_port());
				}else if(client.getRmcChannel().getRmcChannelType() == 2){
					//TODO: close relay session
				}
			}
		}
		
		Log.d(TAG, "Destroying p2p session async...DONE");
	}
	
	/**
	 * Builds at most one client whatever the count, and returns null when cameraCount is not
	 * positive. If initP2pClient throws, the returned object is the plain P2pClient constructed
	 * first, with no mode or STUN client set.
	 */
	public static P2pClient initP2pCLients(int cameraCount, int p2pMode){
		
		P2pClient client = null;
		
		if(cameraCount > 0){
			client = new P2pClient(null);
			try{
				client = initP2pClient(p2pMode);
					
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return client;
	}
	
	public static P2pClient initCombineP2pClients(){
		// Combine clients start in remote mode with channel type 1, so closing them takes the
		// remote close path keyed on the public port.
		P2pClient newP2pClient = P2pUtils.initP2pClient(StunClient.P2P_MODE_REMOTE);	
		
		if(newP2pClient != null){
			newP2pClient.setRmcChannelType(1);	// combine mode
		}
		
		return newP2pClient;
	}
	
	/**
	 * A model that already starts with the maker is used alone: maker "Maker" with model "Maker
	 * M1" gives "Maker M1", while "maker" with "M1" gives "Maker_M1".
	 */
	public static String getDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + "_" + model;
		}
	}

	/**
	 * Null or empty input yields an empty string; only the first character is upper-cased and the
	 * rest is kept as given.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 
	
	/**
	 * Returns "v" plus the manifest version name, or "invalid" when the context is null or the
	 * package lookup fails.
	 */
	public static String getAppVersion(Context context){
		
		String version = "invalid";
		
		if(context != null){
			try {
			    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);			    
			    version = "v" + pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			    e.printStackTrace();
			}
		}
		
		return version;
	}
	
	/**
	 * Queries the server for this network's NAT info, passing the mobile operator code (MCC plus
	 * MNC), or null when no telephony service exists. It sets a 10-second HTTP timeout before the
	 * call. Returns null for a null context or any I/O failure, which callers treat as an unknown
	 * result.
	 */
	public static GetNatTypeResponse requestNatType(Context context) {
		GetNatTypeResponse natTypeRes = null;
		
		if (context != null) {
			String networkOperator = null;
			TelephonyManager telephoneManager =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	         if (telephoneManager != null) {
	                String networkOperatorCode = telephoneManager.getNetworkOperator();
	                // Spaces in the operator name become underscores; the name and SIM values are
	                // only logged, and only the operator code is sent.
	                String networkOperatorName = telephoneManager.getNetworkOperatorName().replace(" ", "_");
	                String SIMOperatorCode =  telephoneManager.getSimOperator();
	                String SIMOperatorName = telephoneManager.getSimOperatorName();
	                networkOperator = networkOperatorCode;
	                Log.d(TAG, String.format("networkOperator %s, networkOperatorName %s, simOperator %s, simOperatorName %s", networkOperatorCode, networkOperatorName, SIMOperatorCode, SIMOperatorName));
	          }
			
			try {
				PublicDefines.setHttpTimeout(10*1000);
				natTypeRes = P2p.getNatType(networkOperator);							
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return natTypeRes;
	}

	/**
	 * Maps the server's answer to -1 when no usable type came back, to 0 for a symmetric type, and
	 * to 1 for anything else.
	 */
	public static int getNatType(Context context) {
		int natType = -1;
		String type = null;
		GetNatTypeResponse natTypeRes = requestNatType(context);

		if (natTypeRes != null) {

			if (natTypeRes.getStatus() == HttpURLConnection.HTTP_OK) {
				GetNatTypeResponseData natTypeData = natTypeRes.getData();

				if (natTypeData != null) {
					type = natTypeData.getNat_type();
					Log.d(TAG, "Query NAT type result: " + type);
				} else {
					Log.d(TAG, "Query NAT type data NULL");
				}
			} else {
				Log.d(TAG, "Query NAT type res: " + natTypeRes.getStatus() + ", msg: " + natTypeRes.getMessage());
			}
		} else {
			Log.d(TAG, "Query NAT type response is NULL");
		}

		if (type != null) {
			// The type is lower-cased and checked both as text and as a code. Any value containing
			// "symmetric" gives 0, the exact codes "4" through "8" give 0, and values such as "2"
			// or "full cone" give 1.
			type = type.toLowerCase();
			if (type.contains("symmetric") || type.equalsIgnoreCase("4") || type.equalsIgnoreCase("5") || type.equalsIgnoreCase("6") || type.equalsIgnoreCase("7") || type.equalsIgnoreCase("8")) {
				natType = 0;
			} else {
				natType = 1;
			}
		}

		return natType;
	}
	
	/**
	 * Sends its own NAT request rather than reusing one, so calling it alongside getNatType sends
	 * two requests. False covers every failure as well as a server answer of no.
	 */
	public static boolean shouldUpdateNatType(Context context){
		boolean shouldUpdate = false;
		
		GetNatTypeResponse natTypeRes = requestNatType(context);
		
		if(natTypeRes != null) {
			if(natTypeRes.getStatus() == HttpURLConnection.HTTP_OK){
				GetNatTypeResponseData natTypeData = natTypeRes.getData();
				
				if(natTypeData != null){
					shouldUpdate = natTypeData.isNeed_send_nat_info();								
					Log.d(TAG, "Query send NAT succeeded, should send nat info? " + shouldUpdate);								
				}else{
					Log.d(TAG, "Query send NAT data NULL");
				}				
			}else{
				Log.d(TAG, "Query send NAT failed, res: " + natTypeRes.getStatus() + ", msg: " + natTypeRes.getMessage());
			}
		}else{
			Log.d(TAG, "Query send NAT response NULL");
		}		
		
		return shouldUpdate;
	}
	
	/**
	 * Reports the NAT details to the server; the outcome is only logged and every exception is
	 * swallowed, so callers get no success signal.
	 */
	public static void uploadNatType(String networkOperatorCode,
			String networkOperatorName, String type, String userType,
			String userModel, String userVersion) {

		try {
			UpdateNatTypeResponse updateNatTypeRes = P2p.updateNatType(networkOperatorCode, networkOperatorName, type, userType, userModel, userVersion);
			if (updateNatTypeRes != null) {
				if (updateNatTypeRes.getStatus() == HttpURLConnection.HTTP_OK) {
					Log.d(TAG, "Update NAT type succeeded");
				} else {
					Log.d(TAG, "Update NAT type failed, status: " + updateNatTypeRes.getStatus());
				}
			} else {
				Log.d(TAG, "Update NAT type return null");
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans the running services for P2pService by class name and also requires the package to
	 * match this app, so a same-named service in another package does not count.
	 */
	public static boolean isP2pServiceRunning(Context c) {
	    ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.jalbebex.p2p.P2pService".equals(service.service.getClassName())) {
	        	 if(c.getPackageName().equals(service.service.getPackageName()))
	        	 {
	        		 return true;
	        	 }
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * Returns the Wi-Fi IPv4 address as dotted text. The int from WifiInfo keeps the first octet
	 * in its lowest byte, so it is read low byte first: 0x0A01A8C0 gives 192.168.1.10.
	 */
	public static String getLocalIpAddress(Context context) {
		
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInf = wifiMan.getConnectionInfo();
	    int ip = wifiInf.getIpAddress();

	    return String.format("%d.%d.%d.%d",(ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));
	    
	}
	
	/**
	 * Takes the MAC from WifiInfo, passes it through PublicDefineGlob.strip_colon_from_mac and
	 * upper-cases it. Returns null when the Wi-Fi service, connection info or address is missing.
	 */
	public static String getWifiMacAddress(Context context) {
		
		String macAdd = null;
		
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		if(wm != null){
		
	        WifiInfo wi = wm.getConnectionInfo();
	        
	        if(wi != null){
	        	
	        	macAdd = wi.getMacAddress();
	        	
	        	if(macAdd != null)
	        	{
	        		macAdd = PublicDefineGlob.strip_colon_from_mac(macAdd);
		        	macAdd = macAdd.toUpperCase();  
	        	}
	        	
	        }
	        
		}
		
		return macAdd;
	}
	
	/**
	 * Reads the wlan0 hardware address and writes each byte as two upper-case hex digits with no
	 * separators, so bytes 0x1A 0x2B give "1A2B". The default string is returned when wlan0 is
	 * absent, has no address, or the lookup throws. This result prefixes every stream name, so
	 * open and close rely on it staying the same.
	 */
	public static String getWifiMacAddressFromHardware() {
		String mac = "000000000000";
		String interfaceName = "wlan0";
		byte[] mac_bytes;
		
		try {
			
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			
			if(interfaces != null && interfaces.size() > 0){		
							
				for (NetworkInterface intf : interfaces) {
				    if (interfaceName != null) {
				        if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				    }
				    
				    mac_bytes = intf.getHardwareAddress();
				    if (mac_bytes == null) {
				        // A wlan0 without a readable address ends the search with the default;
				        // other interfaces are never tried because interfaceName is fixed.
				        return mac;
				    }
					
					StringBuilder buf = new StringBuilder();
				    for (byte aMac : mac_bytes) {
				        buf.append(String.format("%02X", aMac));
				    }
				    return buf.toString();
				}
							
			}
			
		} catch (Exception e) {
			
		}
		
		return mac;
	}
	
	/**
	 * Turns each pair of hex digits into one char, so "4142" gives "AB". A trailing odd digit is
	 * ignored. A pair that fails to parse repeats the previous char, or '0' for the first pair, so
	 * "zz41" gives "0A".
	 */
	public static String hexToString(String str) {
		String tmp = "";
		if (str != null) {
			char res = '0';
			for (int i = 0; i < str.length() / 2; i++) {
				String sub = str.substring(i * 2, i * 2 + 2);
				try {
					int temp = Integer.parseInt(sub, 16);
					res = (char) temp;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				tmp = tmp + res;
			}
		}
		return tmp;
	}
	
	///////////////////////////// command ////////////////////////////////////////////////
	
	public static void sendCloseLocalSessionCmd(final String mCameraIp, final String streamName){

		// Sends the close straight to the camera's web server as an HTTP request to the camera IP,
		// with the camera user and password; the reply is only logged. It waits for the reply on
		// the calling thread, so callers on the Android main thread should use the Async variant.
		String cmd = String.format(CLOSE_P2P_CMD, streamName);
		String http_cmd = String.format("http://%s%s%s", mCameraIp, "/?action=command&command=", cmd);
		Log.d(TAG, "Close p2p local cmd: " + http_cmd);
		String res = HTTPRequestSendRecvTask.sendRequest_block_for_response_with_timeout(http_cmd, CommandUtils.cameraUser(), CommandUtils.cameraPassword());
		Log.d(TAG, "Close p2p res: " + res);
	}
	
	public static void sendCloseLocalSessionCmdAsync(final String mCameraIp, final String streamName){

		// Runs the blocking local close on a fresh, unmanaged thread; the caller is never told
		// when it finished or whether it worked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendCloseLocalSessionCmd(mCameraIp, streamName);
			}
		}).start();
	}
	
	public static void sendCloseRemoteSessionCmd(String apiKey, String deviceId, String streamName){
		
		try {
			
			// The close goes through the device command API using the portal token and the device
			// registration ID; results are only logged and I/O exceptions swallowed.
			String cmd = String.format(CLOSE_P2P_CMD, streamName);
			
			Log.d(TAG, "Close p2p cmd: " + cmd);
			
			SendCommandResponse sendCmdRes = Device.sendCommand(apiKey, deviceId, cmd);
			
			if(sendCmdRes != null)
			{
				if(sendCmdRes.getStatus() == HttpURLConnection.HTTP_OK)
				{
					Log.d(TAG, "Close p2p session " + streamName + " succeeded");
				}
				else
				{
					Log.d(TAG, "Close p2p session " + streamName + " failed, ret " + sendCmdRes.getStatus());
				}
			}
			else
			{
				Log.d(TAG, "Close p2p session return null.");
			}
			
		} catch (SocketTimeoutException e) {
			
			e.printStackTrace();
			
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
					
	}
	
	public static void sendCloseRemoteSessionCmdAsync(final String apiKey, final String deviceId, final String streamName){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendCloseRemoteSessionCmd(apiKey, deviceId, streamName);
			}
		}).start();
					
	}
	
	public static String sendCommand(P2pClient client, String cmd){
		
		String res = "";
		
		if(client != null)
		{
			// Local-mode clients are addressed at the camera's LAN IP on port 80; every other
			// mode, relay included, uses the remote command path by registration ID. A null client
			// yields an empty string.
			if(client.getP2pMode() == StunClient.P2P_MODE_LOCAL){
				res = CommandUtils.sendLocalCommand(client.getCameraLocalIp(), "80", cmd);
			}else{
				res = CommandUtils.sendRemoteCommand(client.getRegistrationId(), cmd);
			}
		}
		
		return res;
	}
	
	
	/**
	 * Returns the text between fromString and the next toString after it: for "a=1&b=2&" with "b="
	 * and "&" it gives "2". Returns null when fromString is missing or sits at index 0; if no
	 * toString follows it, substring throws.
	 */
	public static String getValueFromCmdString(String cmdString, String fromString, String toString) { 	      
        
        String result = null;        
        
        if(cmdString.indexOf(fromString) > 0){
            int start = cmdString.indexOf(fromString) + fromString.length();
            int end = cmdString.indexOf(toString, start);
            result = cmdString.substring(start, end);
            return result;
        }         
        
        return result;
    }
	
    public static String[] parseP2pResponse(String res){
    	
    	String[] responseArray = null;
    	
    	if(!TextUtils.isEmpty(res)){
    		
    		if(res.contains("&")){
    			responseArray = res.split("&");
    		}else{
    			responseArray = new String[]{res};
    		}
    	}
    	
    	return responseArray;
    }
    
    /**
     * Finds the first item whose trimmed text starts with key and returns what follows, so the key
     * must include its '=': "port1=" on " port1=6000" gives "6000". With no match it returns an
     * empty string, which makes the callers' Integer.parseInt throw a NumberFormatException that
     * they catch.
     */
    public static String getP2pResponseValue(String[] res, String key){
    	String value = ""; 
    	
    	if(!TextUtils.isEmpty(key) && res != null && res.length > 0)
    	{
    		for(String s : res){
    			if(!TextUtils.isEmpty(s) && s.trim().startsWith(key))
    			{
    				value = s.trim().substring(key.length());
    				break;
    			}
    		}
    	}
    	
    	// the session key is not written to the log
    	Log.i(TAG, String.format("Get p2p res value: key %s, value %s", key, "key=".equals(key) ? "***" : value));
    	
    	return value;
    }
    
    /**
     * Picks the stream name by P2P mode: the local port for local mode and the public port
     * otherwise, matching how openP2pSession named the stream.
     */
    public static String buildP2pChannelModeSetCmd(int mode, P2pClient client){
    	
    	String streamName;
    	String mac = getWifiMacAddressFromHardware();
    	
	    if(client.getP2pMode() == StunClient.P2P_MODE_LOCAL){
			streamName =  mac + "_" + client.getStunClient().getLocal_port();
		}else{
			streamName =   mac + "_" + client.getStunClient().getPublic_port();
		}
	    
    	return String.format(SET_P2P_CHANNEL_MODE_CMD, mode, streamName);
    }
    
    /**
     * Uses the same stream-name rule as buildP2pChannelModeSetCmd, so the get command addresses
     * the session that was opened.
     */
    public static String buildP2pChannelModeGetCmd(P2pClient client){
    	
    	String streamName;
    	String mac = getWifiMacAddressFromHardware();
    	
	    if(client.getP2pMode() == StunClient.P2P_MODE_LOCAL){
			streamName =  mac + "_" + client.getStunClient().getLocal_port();
		}else{
			streamName =   mac + "_" + client.getStunClient().getPublic_port();
		}
	    
    	return String.format(GET_P2P_CHANNEL_MODE_CMD, streamName);
    }
    
	/**
	 * Takes the number before the underscore in a two-part protocol string, so "2_1" gives 2.
	 * Inputs such as "3", "2_1_0", "x_1" or an empty string leave the default 1.
	 */
	public static int getP2pVersion(String p2pProtocol){
		
		int version = 1;
		
		if(!TextUtils.isEmpty(p2pProtocol)){
			
			String[] p2p_protocols = p2pProtocol.split("_");
			
			if(p2p_protocols != null && p2p_protocols.length == 2){
				
				try{
					version = Integer.parseInt(p2p_protocols[0]);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
		
		return version;
	}
	
	public static String sendOpenP2pLocalSession(String camera_ip, String cmd){
		
		// Sends the open command to the camera's web server with an empty user and password, and
		// returns the raw reply text for openP2pSession to parse.
		String http_cmd = String.format("http://%s%s%s",camera_ip,"/?action=command&command=", cmd);
		
		Log.i(TAG, "sendOpenP2pLocalSession http_cmd: " + http_cmd);		
		return HTTPRequestSendRecvTask.sendRequest_block_for_response(http_cmd, "", "");
	}
	
	/**
	 * Returns the device's response body only when the API answers HTTP 200 with response data
	 * present. Any other status, missing data or I/O error gives null. The 10-second HTTP timeout
	 * is set first.
	 */
	public static String sendOpenP2pRemoteSession(String apiKey, String deviceId, String cmd){
		
		String res = null;
		
		try {			
			PublicDefines.setHttpTimeout(10*1000);			
			SendCommandResponse cmdResponse = Device.sendCommand(apiKey, deviceId, cmd);					
					
			if(cmdResponse != null && cmdResponse.getStatus() == HttpURLConnection.HTTP_OK
					&& cmdResponse.getSendCommandResponseData() != null
					&& cmdResponse.getSendCommandResponseData().getDevice_response() != null){
				res = cmdResponse.getSendCommandResponseData().getDevice_response().getBody();
			}	
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
			
		return res;
	}


	/**
	 * Opens one session for the client's mode, fills the client from the reply, and returns true
	 * only when a camera or relay server IP was obtained. Local mode needs the camera's IP already
	 * set as the client's destination; relay and remote modes need the registration ID. A null
	 * client returns false.
	 */
	public static boolean openP2pSession(P2pClient currP2pClients) {
		boolean result = false;

		String mac = P2pUtils.getWifiMacAddressFromHardware();
		String userToken = HubbleApplication.AppConfig.getString("string_PortalToken", null);

		String sendCmdRes = null;

		if (currP2pClients != null) {

			if (currP2pClients.getP2pMode() == StunClient.P2P_MODE_LOCAL) {

				// local mode
				String local_ip = P2pUtils.getLocalIpAddress(HubbleApplication.AppContext);
				// The phone's current Wi-Fi IP is stored on the STUN client before formatting, so
				// the command and the client agree on the address.
				currP2pClients.getStunClient().setLocal_ip(local_ip);

				String cmd = String.format(OPEN_P2P_LOCAL, currP2pClients.getStunClient().getLocal_port(), currP2pClients
						.getStunClient().getLocal_ip(), mac + "_" + currP2pClients.getStunClient().getLocal_port());

				Log.d(TAG, "Opening p2p local cmd: " + cmd + ", for camera: " + currP2pClients.getRegistrationId());

				sendCmdRes = P2pUtils.sendOpenP2pLocalSession(currP2pClients.getDestIp(), cmd);

			} else if (currP2pClients.getP2pMode() == StunClient.P2P_MODE_RELAY) {

				// relay mode

				String cmd = OPEN_P2P_RELAY;
				Log.d(TAG, "Opening p2p relay cmd: " + cmd + ", for camera: " + currP2pClients.getRegistrationId());

				sendCmdRes = P2pUtils.sendOpenP2pRemoteSession(userToken, currP2pClients.getRegistrationId(), cmd);

			} else {

				// remote mode

				String cmd = String.format(OPEN_P2P_REMOTE, currP2pClients.getStunClient().getPublic_port(),
						currP2pClients.getStunClient().getPublic_ip(),
						mac + "_" + currP2pClients.getStunClient().getPublic_port());

				Log.d(TAG, "Opening p2p remote cmd: " + cmd);

				sendCmdRes = P2pUtils.sendOpenP2pRemoteSession(userToken, currP2pClients.getRegistrationId(), cmd);

			}

			Log.d(TAG, "Opening p2p res: " + sendCmdRes);

			if (sendCmdRes != null) {
				// An "NA" body is treated as a failure with nothing parsed; this variant does not
				// wait or try again.
				if (sendCmdRes.equalsIgnoreCase("NA")) {
					Log.d(TAG, "body of p2p_rtsp_stun command result is \"NA\"");
				}else{
					int startIdx = sendCmdRes.indexOf("error=") + 6;
					int endIdx = sendCmdRes.indexOf(",");
					
					String errorNum = null;
					
					try{
						errorNum = sendCmdRes.substring(startIdx, endIdx);											
					}catch(Exception e){
						e.printStackTrace();
					}
					
					Log.i(TAG, "error: " + errorNum);					
					
					int bodyIdx = endIdx + 1;
					String body = null;
					
					try{
						body = sendCmdRes.substring(bodyIdx);						
					}catch(Exception e){
						e.printStackTrace();
					}
					
					Log.d(TAG, "OPEN_P2P_SESSION response body: " + body);
					
					if (errorNum != null && !TextUtils.isEmpty(body)) {						
						
						String[] p2pResponseArray = P2pUtils.parseP2pResponse(body);
						
						// Only code 200 counts as success. Local and remote replies are read for
						// ip, port1, key and upnp; relay replies for key, sip, sp and rn.
						if (errorNum.equalsIgnoreCase("200")) {
							
							Log.d(TAG, "curr_p2p_client p2p mode: " + currP2pClients.getStunClient().getP2pMode());
							
							//p2p session is created
							
							try {
								
								if(currP2pClients.getP2pMode() == StunClient.P2P_MODE_LOCAL || currP2pClients.getP2pMode() == StunClient.P2P_MODE_REMOTE){									
									currP2pClients.setDestIp(P2pUtils.getP2pResponseValue(p2pResponseArray, "ip="));
									
									try{
										currP2pClients.setDestPort(Integer.parseInt(P2pUtils.getP2pResponseValue(p2pResponseArray, "port1=")));
									}catch(NumberFormatException e){
										e.printStackTrace();
									}
									
									// The key arrives as hex and is stored as the characters
									// hexToString decodes; a missing key becomes an empty string.
									currP2pClients.setEncKey(P2pUtils.hexToString(P2pUtils.getP2pResponseValue(p2pResponseArray, "key=")));
									
									try{
										currP2pClients.setUpnp(Integer.parseInt(P2pUtils.getP2pResponseValue(p2pResponseArray, "upnp=")));
									}catch(NumberFormatException e){
										e.printStackTrace();
									}
									
									Log.d(TAG, "camera ip: " + currP2pClients.getDestIp() + ", port: " + currP2pClients.getDestPort());
									
								}else if(currP2pClients.getP2pMode() == StunClient.P2P_MODE_RELAY){
									currP2pClients.setEncKey(P2pUtils.hexToString(P2pUtils.getP2pResponseValue(p2pResponseArray, "key=")));
									currP2pClients.setServerIp(P2pUtils.getP2pResponseValue(p2pResponseArray, "sip="));
									
									try{
										currP2pClients.setServerPort(Integer.parseInt(P2pUtils.getP2pResponseValue(p2pResponseArray, "sp=")));
									}catch(NumberFormatException e){
										e.printStackTrace();
									}
									
									currP2pClients.setRandomNumber(P2pUtils.hexToString(P2pUtils.getP2pResponseValue(p2pResponseArray, "rn=")));
																		

									Log.d(TAG, "server ip: " + currP2pClients.getServerIp()	+ ", server port: " + currP2pClients.getServerPort()); 
								}
							} catch (Exception e) {
								Log.d(TAG, "Parse result error when create p2p connection.");
							}

							// Success needs only a destination IP or a server IP; the ports and
							// key are not checked.
							if (TextUtils.isEmpty(currP2pClients.getDestIp()) && TextUtils.isEmpty(currP2pClients.getServerIp())) {
								Log.d(TAG, "Failed to get camera info");
							} else {
								Log.d(TAG, "Get camera info >>>>");
								result = true;
							}
						} else {

							//p2p session not created
							
							int totalConnection = 0;
							
							try{								
								totalConnection = Integer.parseInt(P2pUtils.getP2pResponseValue(p2pResponseArray, "total connection="));
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
							
							Log.d(TAG, "Open p2p session failed, error: " + errorNum + ", totalConnection? " + totalConnection);
							
							// A failure body may carry "total connection=N". When N exceeds
							// MAX_TOTAL_P2P_CONNECTION, for example N=3 against the limit of 2,
							// the client gets setShouldStop(true). A missing count parses as 0 and
							// never sets it.
							if(totalConnection > MAX_TOTAL_P2P_CONNECTION){
								currP2pClients.setShouldStop(true);
							}
						}
					} else {
						Log.d(TAG, "Open p2p session failed, error is null");								
					}
				}

			} else {
				Log.d(TAG, "P2p session create failed");
			}
		} else {
			Log.d(TAG, "Open p2p session failed, p2p client is null");
		}

		return result;
	}

	/**
	 * Opens a combined session, whose reply can hold both a direct camera address and a relay
	 * server, and stores every field it finds. The client must be non-null. Any non-local mode,
	 * relay included, sends the combine command.
	 */
	public static boolean openP2pCombineSession(P2pClient currP2pClients) {
		boolean result = false;

		String mac = P2pUtils.getWifiMacAddressFromHardware();
		String userToken = HubbleApplication.AppConfig.getString("string_PortalToken", null);

		int retryTimes = 0;

		// retryTimes starts at 0, so the post-decrement test fails after the first pass and the
		// body runs once. A start value of 2 would send the whole request up to two extra times;
		// each break leaves the loop early.
		do {

			String sendCmdRes = null;

			if (currP2pClients.getP2pMode() == StunClient.P2P_MODE_LOCAL) {

				// local mode
				String local_ip = P2pUtils.getLocalIpAddress(HubbleApplication.AppContext);
				currP2pClients.getStunClient().setLocal_ip(local_ip);

				String cmd = String.format(OPEN_P2P_LOCAL, currP2pClients.getStunClient().getLocal_port(), currP2pClients
						.getStunClient().getLocal_ip(), mac + "_" + currP2pClients.getStunClient().getLocal_port());

				Log.d(TAG, "Open p2p combine cmd: " + cmd + ", for camera: " + currP2pClients.getRegistrationId());

				sendCmdRes = P2pUtils.sendOpenP2pLocalSession(currP2pClients.getDestIp(), cmd);

			} else {

				// remote mode

				String cmd = String.format(OPEN_P2P_COMBINE, currP2pClients.getStunClient().getPublic_port(),
						currP2pClients.getStunClient().getPublic_ip(), (mac + "_" + currP2pClients.getStunClient()
								.getPublic_port()));

				Log.d(TAG, "Open p2p combine cmd: " + cmd + ", for camera: " + currP2pClients.getRegistrationId());

				sendCmdRes = P2pUtils.sendOpenP2pRemoteSession(userToken, currP2pClients.getRegistrationId(), cmd);

			}

			Log.d(TAG, "Open p2p combine cmd res: " + sendCmdRes);

			if (sendCmdRes != null) {
				if (sendCmdRes.equalsIgnoreCase("NA")) {
					// After an "NA" body it sleeps one second before the loop test, which with
					// retryTimes at 0 then ends the method with false.
					Log.d(TAG, "body of p2p_rtsp_stun command result is \"NA\" retry after 1s. ");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}else{

					int startIdx = sendCmdRes.indexOf("error=") + 6;
					int endIdx = sendCmdRes.indexOf(",");
					
					String errorNum = null;
					
					try{
						errorNum = sendCmdRes.substring(startIdx, endIdx);											
					}catch(Exception e){
						e.printStackTrace();
					}
					
					Log.i(TAG, "error: " + errorNum);					
					
					int bodyIdx = endIdx + 1;
					String body = null;
					
					try{
						body = sendCmdRes.substring(bodyIdx);						
					}catch(Exception e){
						e.printStackTrace();
					}
					
					Log.d(TAG, "OPEN_P2P_SESSION response body: " + body);
					
					if (errorNum != null && !TextUtils.isEmpty(body)) {						
						
						String[] p2pResponseArray = P2pUtils.parseP2pResponse(body);						
						
						if (errorNum.equalsIgnoreCase("200")) {
							//p2p session is created
							
							currP2pClients.setEncKey(P2pUtils.hexToString(P2pUtils.getP2pResponseValue(p2pResponseArray, "key=")));
							
							try {
								
								// Every field is read whether present or not. A missing ip or sip
								// becomes an empty string, and a missing port leaves the previous
								// value, because the setter is skipped when the
								// NumberFormatException is caught.
								currP2pClients.setDestIp(P2pUtils.getP2pResponseValue(p2pResponseArray, "ip="));
								
								try{
									currP2pClients.setDestPort(Integer.parseInt(P2pUtils.getP2pResponseValue(p2pResponseArray, "port1=")));
								}catch(NumberFormatException e){
									e.printStackTrace();
								}
								
								currP2pClients.setServerIp(P2pUtils.getP2pResponseValue(p2pResponseArray, "sip="));
								
								try{
									currP2pClients.setServerPort(Integer.parseInt(P2pUtils.getP2pResponseValue(p2pResponseArray, "sp=")));
								}catch(NumberFormatException e){
									e.printStackTrace();
								}
								
								currP2pClients.setRandomNumber(P2pUtils.hexToString(P2pUtils.getP2pResponseValue(p2pResponseArray, "rn=")));
								
								Log.d(TAG, "camera ip: " + currP2pClients.getDestIp()	+ ", port: " + currP2pClients.getDestPort());
								Log.d(TAG, "relay server ip: " + currP2pClients.getServerIp() + ", server port: " + currP2pClients.getServerPort() + ", rn: " + currP2pClients.getRandomNumber());
								
								// Success needs a camera IP or a relay server IP; the break then
								// leaves the loop with true.
								if(TextUtils.isEmpty(currP2pClients.getDestIp()) && TextUtils.isEmpty(currP2pClients.getServerIp())){
									Log.d(TAG, "Failed to get camera info");
								} else {
									Log.d(TAG, "Got camera info >>>>");
									result = true;
									break;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								Log.d(TAG, "Parse result error when create p2p connection.");
							}

							
						} else {

							//p2p session not created
							
							int totalConnection = 0;
							
							try{								
								totalConnection = Integer.parseInt(P2pUtils.getP2pResponseValue(p2pResponseArray, "total connection="));
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
							
							Log.d(TAG, "Open p2p session failed, error: " + errorNum + ", totalConnection? " + totalConnection);
							
							// Exceeding the connection limit flags the client to stop and ends the
							// loop at once.
							if(totalConnection > MAX_TOTAL_P2P_CONNECTION){
								currP2pClients.setShouldStop(true);
								break;
							}
						}
					} else {
						Log.d(TAG, "Open combine session failed, error is null");										
					}
				}

			} else {
				Log.d(TAG, "P2P combine session create failed");
			}
		} while (retryTimes-- > 0);

		return result;
	}

	
	//////////////////////////////////////////// start and stop p2p service ///////////////////////////////
	
	public static void startP2pService(Activity activity){
		
		// Checks the running-service list first, so no second start request is sent while
		// P2pService already runs.
		Intent startServiceIntent = new Intent(activity.getApplicationContext(), P2pService.class);
		if (!P2pUtils.isP2pServiceRunning(activity)) {
			Log.i(TAG, "Start new p2p service");
			activity.startService(startServiceIntent);

		} else {
			Log.i(TAG, "P2p service is running, don't need to start a new one");
		}
	}
	
	public static void stopP2pService(Activity activity){
		
		// The stop request is sent only when P2pService is found running under this package.
		Intent startServiceIntent = new Intent(activity.getApplicationContext(), P2pService.class);
		if (P2pUtils.isP2pServiceRunning(activity)) {
			Log.i(TAG, "Stop p2p service");
			activity.stopService(startServiceIntent);

		} else {
			Log.i(TAG, "P2p service is not running, don't need to stop it");
		}
	}
}
