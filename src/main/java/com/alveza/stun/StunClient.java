/*
 * Carries the endpoint details of one audio/video peer session: public and local address and port,
 * socket descriptor, NAT type and connection mode, each read and written through plain accessors.
 * The connection work is done by the native methods init, connect, detect_nat_type,
 * initLocalSession and destroy, whose code lives in the libraries loaded when the class is first
 * initialized. The accessors do no checking, so each field holds whatever value was last stored,
 * and the class is Serializable so these values can travel with the object.
 */
package com.alveza.stun;

import android.util.Log;

import java.io.Serializable;

public class StunClient implements Serializable {
	public static final int P2P_MODE_LOCAL = 0; //AV communication through local wifi(LAN).
	public static final int P2P_MODE_REMOTE = 1; //AV communication through UDP P2P using stun protocol.
	public static final int P2P_MODE_RELAY = 2; //AV communication through tcp relay server(TURN).
	private static final long serialVersionUID = -1971087707859731188L;


	static {
		// One catch wraps all three loads, so a failure stops the loads after it; the error is
		// printed and logged, class loading continues, and a native method whose library did not
		// load fails with UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("p2p");
			System.loadLibrary("rmc");
			System.loadLibrary("stun_client");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			Log.d("FFMpeg", "Couldn't load libs");
		}
	}
	
	private static final String TAG                 = "stun-client-java";
	private String public_ip     		            = "";
	private String local_ip       		            = "";
	/**
	 * -1 marks a port or socket descriptor that has not been set yet; the getters return it
	 * unchanged.
	 */
	private int public_port                         = -1;
	private int local_port                          = -1;
	private int sock_fd                             = -1;
	private int mode							    = P2P_MODE_REMOTE;
	/**
	 * Reported as "UNKNOWN" until set_nat_type stores a value.
	 */
	private String nat_type                         = "UNKNOWN";
	private boolean isRunning                       = false;
	private long stunInfoPtr 						= 0;
	/**
	 * No default is assigned, so this reads 0 until setSession_type is called.
	 */
	private int session_type;


	public boolean isRunning() {
		return isRunning;
	}

	public void setSession_type(int session_type)
	{
		this.session_type = session_type;
	}

	public int getSession_type()
	{
		return session_type;
	}

	public native void init();

	public native void connect(String destHost, int destPort);

	public native void destroy();
		
	public native void detect_nat_type();

	public native void initLocalSession();

	/**
	 * Stores any int without checking it against the three mode constants.
	 */
	public void setP2pMode(int mode) {
		this.mode = mode;
	}

	public int getP2pMode() {
		return mode;
	}
	
	public void setPublic_ip(String value) {
		this.public_ip = value;
	}
	
	public void setPublic_port(int value) {
		this.public_port = value;
	}
	

	public String getPublic_ip() {
		return public_ip;
	}

	public int getPublic_port() {
		return public_port;
	}
	
	public int getLocal_port() {
		return local_port;
	}

	public void setLocal_port(int port) {
		this.local_port = port;
	}
	
	public int get_sock() {
		return sock_fd;
	}
	
	public void set_sock(int sock) {
		this.sock_fd = sock;
	}

	public String getLocal_ip() {
		return local_ip;
	}

	public void setLocal_ip(String local_ip) {
		this.local_ip = local_ip;
	}

	public String get_nat_type() {
		return nat_type;
	}
	
	public void set_nat_type(String value) {
		this.nat_type = value;
	}


}
