// Stand-in for a home camera (the device the app talks to over HTTP). It answers the camera's
// command interface, GET /?action=command&command=C[&value=V][&setup=S][&...], with the plain
// text replies "C: value" that the app's parsers read, keeps the little state those replies need
// (melody, preset points, recording parameter, motion detection, Wi-Fi setup, P2P sessions with
// their modes, and what each other set_... command was given, for its get_...) and serves a small
// snapshot JPEG. One instance is one camera; start several for several cameras.
package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CameraStandIn {

	public static final String DEFAULT_MAC = "00112233AABB";
	// "01" + model id (4) + MAC (12) + 8 more characters, the layout PublicDefines reads.
	public static final String DEFAULT_REGISTRATION_ID = "010854" + DEFAULT_MAC + "STANDIN1";
	public static final String FIRMWARE_VERSION = "01.19.30";
	public static final String SNAPSHOT_PATH = "/snapshot.jpg";

	// Reply value the app's parser (DeviceDirectApi.parseResponseBody) maps to ("error", -1).
	static final String ERROR = "error_in_control_command";
	// Relay random number, hex-encoded as the app expects (P2pUtils.hexToString).
	static final String RANDOM_NUMBER = "12345678";

	// Command names the app sends (DeviceCommandFactory's wire names, plus the ones other callers
	// build themselves). Those without a case of their own below answer "C: 0"; a set_... command's
	// value is kept and answers its get_... afterwards.
	private static final Set<String> KNOWN = new HashSet<>(Arrays.asList(
			"get_firmware_version", "get_cam_park", "set_cam_park", "get_park_timer", "set_park_timer",
			"get_time_zone", "set_time_zone", "get_adaptive_bitrate", "set_adaptive_bitrate",
			"get_video_bitrate", "set_video_bitrate", "set_server_auth", "set_motion_sensitivity",
			"get_motion_sensitivity", "get_resolution", "set_resolution", "setup_wireless_save",
			"value_temperature", "get_udid", "start_sd_recording", "stop_sd_recording", "get_mac_address",
			"get_soc_version", "get_temp_hi_enable", "get_temp_lo_enable", "set_temp_hi_enable",
			"set_temp_lo_enable", "get_temp_hi_threshold", "set_temp_hi_threshold", "get_temp_lo_threshold",
			"set_temp_lo_threshold", "get_version", "get_model", "set_master_key", "restart_system",
			"reset_factory", "get_brightness", "set_brightness", "set_contrast", "get_contrast",
			"device_setting", "camera_parameter_setting", "get_wifi_strength", "set_motion_area",
			"get_motion_area", "move_left", "move_right", "move_backward", "move_forward", "set_v_cruise",
			"set_h_cruise", "get_v_cruise", "get_h_cruise", "vox_get_threshold", "vox_set_threshold",
			"vox_enable", "vox_disable", "vox_get_status", "value_flipup", "set_flipup",
			"recording_active_duration", "recording_cooloff_duration", "get_spk_volume", "set_spk_volume",
			"enable_telnet", "get_recording_parameter", "set_recording_parameter", "set_static_ip",
			"mini_device_status", "get_flicker", "set_flicker", "get_image_snapshot", "set_led_func",
			"get_led_func", "set_ir_pwm", "get_ir_pwm", "set_recording_plan", "get_recording_plan",
			"set_night_vision", "get_night_vision", "lr_stop", "fb_stop", "set_ir_mode", "get_ir_mode",
			"get_motor_status", "set_preset_point", "get_preset_point", "move_preset_point",
			"get_preset_support", "camera_setting2", "overlay_date_set", "overlay_date_get", "start_ait_md",
			"start_vda", "get_humidity", "get_battery_percent", "get_md_type",
			"set_playpause_motion_detection",
			"get_running_os", "value_melody", "melody1", "melody2", "melody3", "melody4", "melody5",
			"melody6", "melodystop", "get_session_key", "p2p_ses_mode_set", "p2p_ses_mode_get",
			"close_p2p_rtsp_stun", "sd_localfileplay", "start_talk_back", "stop_talk_back"));

	private final String registrationId;
	private final String mac;
	private final byte[] snapshot;
	private HttpServer server;
	private ExecutorService executor;
	private volatile boolean answering = true;

	private int melody;
	private final String[] presetPoints = new String[6];
	private String recordingParameter;
	private boolean motionDetection = true;
	private String wifiSetup;
	private String sessionMode;
	// P2P sessions by stream name: {session key, mode}.
	private final Map<String, String[]> sessions = new HashMap<>();
	private int sessionCount;
	private final Map<String, String> settings = new HashMap<>();
	private final List<String> commands = new ArrayList<>();

	public CameraStandIn(String registrationId, String mac) {
		this.registrationId = registrationId;
		this.mac = mac;
		this.snapshot = makeSnapshot();
	}

	public static CameraStandIn start(int port) {
		return start(port, DEFAULT_REGISTRATION_ID, DEFAULT_MAC);
	}

	public static CameraStandIn start(int port, String registrationId, String mac) {
		CameraStandIn camera = new CameraStandIn(registrationId, mac);
		try {
			camera.listen(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return camera;
	}

	private void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "camera-standin");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** false: every request is dropped (connection closed, no reply), like a camera that went away. */
	public void setAnswering(boolean answering) {
		this.answering = answering;
	}

	public String macAddress() {
		return mac;
	}

	public String registrationId() {
		return registrationId;
	}

	public synchronized int getMelody() {
		return melody;
	}

	public synchronized String getPresetPoint(int n) {
		return n >= 1 && n <= 5 ? presetPoints[n] : null;
	}

	public synchronized String getRecordingParameter() {
		return recordingParameter;
	}

	public synchronized String getWifiSetup() {
		return wifiSetup;
	}

	public synchronized String getSessionMode() {
		return sessionMode;
	}

	public synchronized List<String> commandsReceived() {
		return new ArrayList<>(commands);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!answering) {
				return; // closing without headers drops the connection
			}
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/snapshot")) {
				reply(exchange, 200, "image/jpeg", snapshot);
				return;
			}
			Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
			if (!"command".equals(params.get("action"))) {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = answer(params);
			reply(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.putIfAbsent(decode(key), decode(value));
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private synchronized String answer(Map<String, String> params) {
		String c = params.get("command");
		if (c == null || c.isEmpty()) {
			return ERROR;
		}
		commands.add(c);
		String value = params.get("value");
		int n = toInt(value);
		switch (c) {
			case "get_mac_address":
				return c + ": " + mac;
			case "get_udid":
				return c + ": " + registrationId;
			case "get_firmware_version":
			case "get_version":
				return c + ": " + FIRMWARE_VERSION;
			case "get_model":
				return c + ": " + (registrationId.length() >= 6 ? registrationId.substring(2, 6) : "-1");
			case "get_wifi_strength":
				return c + ": 80";
			case "get_running_os":
				return c + ": LINUX";
			case "value_melody":
				return c + ": " + melody;
			case "melody1": case "melody2": case "melody3": case "melody4": case "melody5": case "melody6":
				melody = c.charAt(6) - '0';
				return c + ": 0";
			case "melodystop":
				melody = 0;
				return c + ": 0";
			case "set_preset_point":
				if (n < 1 || n > 5) {
					return c + ": -1";
				}
				presetPoints[n] = value;
				return c + ": 0";
			case "get_preset_point":
				return c + ": " + (n >= 1 && n <= 5 && presetPoints[n] != null ? "0" : "-3");
			case "move_preset_point":
				return c + ": " + (n >= 1 && n <= 5 && presetPoints[n] != null ? "0" : "-3");
			case "get_preset_support": {
				StringBuilder sb = new StringBuilder("5");
				for (int i = 1; i <= 5; i++) {
					if (presetPoints[i] != null) {
						sb.append('_').append(i);
					}
				}
				return c + ": " + sb;
			}
			case "get_motor_status":
				return c + ": idle";
			case "set_recording_parameter":
				if (value == null) {
					return c + ": -1";
				}
				recordingParameter = value;
				return c + ": 0";
			case "get_recording_parameter":
				return c + ": " + (recordingParameter == null ? "01" : recordingParameter);
			case "set_motion_area":
				motionDetection = !"".equals(params.get("zone"));
				return c + ": 0";
			case "camera_parameter_setting":
				return c + ": ms=" + (motionDetection ? 1 : 0) + ",mvr="
						+ (recordingParameter == null || recordingParameter.startsWith("1") ? 1 : 0);
			case "set_master_key": {
				String setup = params.get("setup");
				if (setup == null || setup.isEmpty()) {
					return c + ": -1";
				}
				wifiSetup = setup;
				return c + ": 0";
			}
			case "get_session_key":
				return c + ": " + sessionKeyReply(params);
			case "p2p_ses_mode_set": {
				String[] session = sessions.get(params.get("streamname"));
				if (session == null || value == null) {
					return c + ": -1";
				}
				session[1] = sessionMode = value;
				return c + ": 0";
			}
			case "p2p_ses_mode_get": {
				String[] session = sessions.get(params.get("streamname"));
				return c + ": " + (session == null ? "-1" : session[1]);
			}
			case "close_p2p_rtsp_stun":
				return c + ": " + (sessions.remove(params.get("streamname")) != null ? "0" : "-1");
			case "get_image_snapshot":
				return c + ": http://127.0.0.1:" + getPort() + SNAPSHOT_PATH;
			default:
				if (!KNOWN.contains(c)) {
					return c + ": " + ERROR;
				}
				if (c.startsWith("set_") && value != null) {
					settings.put(c.substring(4), value);
				} else if (c.startsWith("get_") && settings.containsKey(c.substring(4))) {
					return c + ": " + settings.get(c.substring(4));
				}
				return c + ": 0";
		}
	}

	// "error=<code>,<k=v&k=v...>", as P2pUtils.openP2pSession / openP2pCombineSession split it.
	// ip= is this camera's whole address ("127.0.0.1:<port>"): the app sends a local session's
	// HTTP commands to ip alone (port 80 on a real camera), and this camera is not on port 80.
	// Each session gets its own key, made from the request and a session count, kept under its
	// stream name with mode "0" until p2p_ses_mode_set changes it.
	private String sessionKeyReply(Map<String, String> params) {
		String mode = params.get("mode");
		String self = "ip=127.0.0.1:" + getPort() + "&port1=" + getPort();
		String relay = "sip=127.0.0.1&sp=" + getPort() + "&rn=" + hex(RANDOM_NUMBER);
		String sessionKey = UUID.nameUUIDFromBytes((++sessionCount + " " + params).getBytes(StandardCharsets.UTF_8))
				.toString().replace("-", "").substring(0, 16);
		String key = "key=" + hex(sessionKey);
		if (Arrays.asList("local", "remote", "relay", "combine").contains(mode)) {
			sessions.put(params.get("streamname"), new String[] {sessionKey, "0"});
		}
		if ("local".equals(mode) || "remote".equals(mode)) {
			return "error=200," + self + "&" + key + "&upnp=0";
		} else if ("relay".equals(mode)) {
			return "error=200," + key + "&" + relay;
		} else if ("combine".equals(mode)) {
			return "error=200," + key + "&" + self + "&" + relay;
		}
		return "error=400,total connection=0";
	}

	private static String hex(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.US_ASCII)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static int toInt(String s) {
		try {
			return s == null ? -1 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static byte[] makeSnapshot() {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x33, 0x66, 0x99));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
