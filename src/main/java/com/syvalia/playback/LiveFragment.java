/*
 * Shows a live camera stream in an FFMpeg movie view, with an overlay holding a grid of action
 * buttons, the camera name, a debug and wifi readout, a zoom bar and five preset-point buttons.
 * The host first supplies the device, the parent fragment, the callbacks and the p2p clients, and
 * then calls setStreamUrl, which runs setupFFMpegPlayer. That method works out which buttons to
 * offer, builds the menu grid, schedules a wifi-strength query and starts or resumes the player.
 * Tapping the overlay shows it and restarts a ScreenTimeOutRunnable thread that later fades it out
 * again through goToFullScreen. Camera queries run on worker threads, write shared fields and post
 * UI changes back with runOnUiThread, and stopStreaming or stopStreamingBlocked tears the stream
 * down.
 */
package com.syvalia.playback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.PanTiltActor;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.localytics.LiveStreamEvent;
import com.jalbebex.p2p.P2pManager;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.registration.Util;
import com.jalbebex.registration.tasks.comm.HTTPRequestSendRecvTask;
import com.jalbebex.registration.tasks.comm.UDTRequestSendRecvTask;
import com.jalbebex.registration.ui.FadeOutAnimationAndGoneListener;
import com.jalbebex.ui.VerticalSeekBar;
import com.jalbebex.ui.VideoViewFragment;
import com.jalbebex.ui.patrol.PatrolVideoFragment;
import com.jalbebex.util.CommandUtils;
import com.inanny.camera.R;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.obbefen.ScreenTimeOutRunnable;
import com.nxcomm.syvalia.ui.ILiveFragmentCallback;
import com.nxcomm.syvalia.ui.LiveCameraActionButtonListener;
import com.nxcomm.syvalia.ui.MainActivity;
import com.nxcomm.syvalia.ui.RepeatedRequestManager;
import com.nxcomm.jstun_android.P2pClient;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import ui.LiveMenuItem;
import ui.PlaybackMenuAdapter;

/**
 * This is main screen to display live streaming video.
 *
 */
public class LiveFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Side menu which have action buttons.
	 */
	private RelativeLayout leftSideMenu = null;
	
	/**
	 * Wraps leftSideMenu; goToFullScreen fades it out along with the menu and
	 * showSideMenusAndStatus makes it visible again.
	 */
	private RelativeLayout leftSideMenuContainer = null;
	/**
	 * Debug frame holding the wifi readout and stream statistics; canShowDebugInfo decides whether
	 * it is shown.
	 */
	private RelativeLayout layoutFrame = null;
	/**
	 * Player view that is set in onCreateView; muteAudio and setupFFMpegPlayer use it without a
	 * null check, so they need the view to exist first.
	 */
	private FFMpegMovieViewAndroid mMovieView;
	
	private VerticalSeekBar zoomBar = null;
	private FrameLayout zoomBarContainer = null;
	/**
	 * Panel holding the five preset buttons, toggled by showLayoutPreset and hideLayoutPreset.
	 */
	private RelativeLayout layoutPreset = null;
	private RelativeLayout layoutPoints;

	private TextView tvLoading;
	private TextView tvPreset1;
	private TextView tvPreset2;
	private TextView tvPreset3;
	private TextView tvPreset4;
	private TextView tvPreset5;
	
	private TextView txtWifiStrength;
	private ImageView mImgConnectionType;

	private RelativeLayout moveCenter;

	/**
	 * Current full-screen timer; it is non-null only while a timer started by tryToGoToFullScreen
	 * has not been cancelled.
	 */
	private ScreenTimeOutRunnable timeOut;

	/**
	 * Thread that runs timeOut; it is always replaced together with timeOut.
	 */
	private Thread timeOutThread;

	private TextView txtCamName;
	private GridView gridview;
	private PlaybackMenuAdapter menuAdpt;

	/**
	 * The hosting activity, set in onCreateView; setupBottomMenu treats null as "view not created
	 * yet" and builds nothing.
	 */
	private Context context;
	/**
	 * Screen metrics read in setupActionButtons just before setupGridView sizes the menu from
	 * them.
	 */
	private DisplayMetrics metrics;
	/**
	 * Root of the inflated layout; several methods use a non-null value as the sign that
	 * onCreateView has already run.
	 */
	private View rLayout;
	/**
	 * Owner of the player and of the dropdown button; it also receives zoom bar changes, so
	 * setParentInstance must run before onCreateView.
	 */
	private VideoViewFragment parentFragment;

	private SecureConfig settings = HubbleApplication.AppConfig;
	private Activity mActivity;

	/**
	 * On touch down it shows the overlay again and restarts the full-screen timer. On touch up it
	 * sends a synthetic ACTION_UP to every visible cell so that none stays in the pressed state.
	 * It returns false so the grid still handles the event and item clicks keep working.
	 */
	private final View.OnTouchListener gridViewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				showSideMenusAndStatus();
				break;
			case MotionEvent.ACTION_UP:
				int childcount = ((GridView) v).getChildCount();
				for (int i = 0; i < childcount; i++) {
					View img = ((GridView) v).getChildAt(i);
					// The synthetic event uses downTime 0, the current time, position (0, 0) and
					// meta state 0.
					img.dispatchTouchEvent(MotionEvent.obtain(0,System.currentTimeMillis(),MotionEvent.ACTION_UP, 0, 0, 0));
				}
			}
			return false;
		}
	};

	/**
	 * Redraws every cell after a tap so that any state change the adapter made on click becomes
	 * visible.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Log.d("LiveFragment", "gridview onItemClick");
			if (gridview != null)
				gridview.invalidateViews();
		}
	};

	/**
	 * Stream address given to setVideoPath; it is set by setStreamUrl just before setup runs.
	 */
	private String filePath = null;

	/**
	 * Camera being viewed. setupFFMpegPlayer, setupActionButtons and the preset methods read its
	 * profile without checking for null, so setDevice must come before setStreamUrl.
	 */
	private Device selected_channel = null;
	/**
	 * Starts as true in portrait and false in landscape, and can be changed later by
	 * showSettingsMenu(boolean); it decides whether SETTINGS and CLB join the menu.
	 */
	private boolean showSettingsMenu;
	private ILiveFragmentCallback liveFragmentListener = null;
	private LiveCameraActionButtonListener liveCameraActionButtonListener = null;
	
	private boolean isFullScreen;
	private Handler.Callback videoViewCallback;
	/**
	 * These three flags are set during setup, in some cases from the running-OS worker thread, and
	 * are read when setupActionButtons decides on MIC, PAN and MELODY.
	 */
	private boolean shouldEnableMic = false;
	private boolean shouldTurnOnPanTilt = false;
	private boolean shouldTurnOnMelody = false;
	/**
	 * -1 means no viewing session is active; both stop methods reset it to -1.
	 */
	private long view_session_start_time = -1; //store system time, at this moment, user start watching video
	/**
	 * Once set by forceShowWifiStrength, canShowDebugInfo returns true whatever the debug setting
	 * says; nothing in the shown code sets it back to false.
	 */
	private boolean forceShowWifiStrength;
	/**
	 * Set by a long press on a preset button so that the click Android delivers after that long
	 * press does not also move the camera.
	 */
	private boolean longClick = false;
	private P2pClient[] p2pClient = null;
	/**
	 * Null until setActor is called; movePreset calls it without a null check.
	 */
	private PanTiltActor actor;
	/**
	 * True while a preset move is waiting for the actor's success or failure callback; preset
	 * clicks made in that time are dropped.
	 */
	private boolean block;

	private RepeatedRequestManager.Listener<String> wifiListener = new RepeatedRequestManager.Listener<String>() {
	};

	/**
	 * Stores the session start and starts the LiveStreamEvent timer, which both stop methods end.
	 */
	public void setViewSessionStartTime(long start_time) {
		view_session_start_time = start_time;
		LiveStreamEvent.getInstance().startTimer();
	}

    /**
     * Runs the teardown on a background task and returns at once; the event timer is ended on the
     * calling thread, so it may stop before the player has been released.
     */
    public void stopStreaming(){
		Log.d("LiveFragment", "LiveFragment, stop streaming...");

		AsyncPackage.doInBackground(new Runnable() {
			@Override
			public void run() {
				if (view_session_start_time != -1 && selected_channel != null) {
					view_session_start_time = -1;
				}

				// The p2p session is destroyed unless the camera profile supports both p2p and p2p
				// relay; if the device or profile is null, it is always destroyed.
				if (P2pManager.hasP2pFeature() && P2pManager.getInstance().isP2pStreamingEnabled() && p2pClient != null) {
					if (selected_channel == null
							|| selected_channel.getProfile() == null
							|| !selected_channel.getProfile().canUseP2p()
							|| !selected_channel.getProfile().canUseP2pRelay()) {
						P2pManager.getInstance().destroyP2pSession();
					}
				}

				// Skips the release if the player is already releasing, so two stop calls in a row
				// do not release it twice.
				if (mMovieView != null && mMovieView.isReleasingPlayer() == false) {
					mMovieView.release();
				}
			}
		});

		LiveStreamEvent.getInstance().endTimer();

	}
	
	/**
	 * Runs the same steps as stopStreaming on the caller's thread, so when it returns, the release
	 * call has already returned.
	 */
	public void stopStreamingBlocked(){
		Log.d("LiveFragment", "LiveFragment, stop streaming blocked...");
		
		if (view_session_start_time != -1 && selected_channel != null) {
			view_session_start_time = -1;
		}
		
		if(P2pManager.hasP2pFeature() && P2pManager.getInstance().isP2pStreamingEnabled() && p2pClient != null){
			if (selected_channel == null
					|| selected_channel.getProfile() == null
					|| selected_channel.getProfile().canUseP2p() == false
					|| selected_channel.getProfile().canUseP2pRelay() == false) {
				P2pManager.getInstance().destroyP2pSession();
			}
		}
		
		if (mMovieView != null && !mMovieView.isReleasingPlayer()) {
			mMovieView.release();
		}
		Log.d("LiveFragment", "LiveFragment, stop streaming blocked...DONE");
		LiveStreamEvent.getInstance().endTimer();
	}

	/**
	 * Passes the flag straight to enableAudio; it needs onCreateView to have run, because
	 * mMovieView is otherwise null.
	 */
	public void muteAudio(Boolean isEnabled){
		mMovieView.enableAudio(isEnabled);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("LiveFragment", "reached onCreate()");
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After rotation, the overlay is shown in full and the full-screen timer is started again.
		showSideMenusAndStatus();//always show full menu
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("LiveFragment", "reached onCreateView()");
		View view = inflater.inflate(R.layout.live_fragment, container, false);
		this.context = this.getActivity();
		mActivity = this.getActivity();
		// The settings entry is offered only when the fragment is created in portrait.
		showSettingsMenu = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;//show settings menu in portrait mode
		mMovieView = (FFMpegMovieViewAndroid) view.findViewById(R.id.imageVideo);

		leftSideMenuContainer = (RelativeLayout) view.findViewById(R.id.left_side_menu_container);
		leftSideMenu = (RelativeLayout) view.findViewById(R.id.left_side_menu);
		// The menu grid is looked up inside the side menu, so it exists only if that layout
		// contains it.
		gridview = (GridView) leftSideMenu.findViewById(R.id.slide_content);

		txtCamName = (TextView) view.findViewById(R.id.txtCamName);

		layoutFrame = (RelativeLayout) view.findViewById(R.id.layout_frame_video);
		mImgConnectionType = (ImageView) view.findViewById(R.id.iv_connection_type);
		// The connection icon stays hidden until the wifi query returns a positive strength.
		mImgConnectionType.setVisibility(View.GONE);
		txtWifiStrength = (TextView) layoutFrame.findViewById(R.id.textWifiSignal);

		layoutPreset = (RelativeLayout) view.findViewById(R.id.layout_preset);

		layoutPoints = (RelativeLayout) view.findViewById(R.id.points);
		tvLoading = (TextView) view.findViewById(R.id.tv_preset_loading);
		tvPreset1 = (TextView) view.findViewById(R.id.preset_1);
		tvPreset2 = (TextView) view.findViewById(R.id.preset_2);
		tvPreset3 = (TextView) view.findViewById(R.id.preset_3);
		tvPreset4 = (TextView) view.findViewById(R.id.preset_4);
		tvPreset5 = (TextView) view.findViewById(R.id.preset_5);

		moveCenter = (RelativeLayout) view.findViewById(R.id.move_center);

		// The fragment itself handles clicks and long presses on every preset button; onClick and
		// onLongClick tell them apart by view id.
		tvPreset1.setOnLongClickListener(this);
		tvPreset2.setOnLongClickListener(this);
		tvPreset3.setOnLongClickListener(this);
		tvPreset4.setOnLongClickListener(this);
		tvPreset5.setOnLongClickListener(this);

		tvPreset1.setOnClickListener(this);
		tvPreset2.setOnClickListener(this);
		tvPreset3.setOnClickListener(this);
		tvPreset4.setOnClickListener(this);
		tvPreset5.setOnClickListener(this);

		moveCenter.setOnClickListener(this);


		if(canShowDebugInfo())
			layoutFrame.setVisibility(View.VISIBLE);
		else
			layoutFrame.setVisibility(View.GONE);

		zoomBar = (VerticalSeekBar) view.findViewById(R.id.zoomBar);
		// If parentFragment has not been set yet, the zoom bar gets a null listener and its
		// changes are lost.
		zoomBar.setOnSeekBarChangeListener(parentFragment);

		zoomBarContainer = (FrameLayout) view.findViewById(R.id.zoomBarContainer);
		// The zoom bar stays hidden until showZoomToastAndZoomBar is called.
		showOrHideView(zoomBarContainer, View.INVISIBLE);//hide for first time

		rLayout = view;

		return view;
	}
	
	public FFMpegMovieViewAndroid getFFMpegMovieViewAndroid(){
		return mMovieView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the zoom bar container, then fades the bar out over 3000 ms; the container itself
	 * stays visible.
	 */
	public void showZoomToastAndZoomBar() {
		Toast.makeText(getActivity(), getActivity().getString(R.string.use_pinch_to_zoom_or_zoom_bar), Toast.LENGTH_SHORT).show();

		showOrHideView(zoomBarContainer, View.VISIBLE);
		fadeOutView(zoomBar, 3000);
	}
	
	/**
	 * Stops any running animation before setting visibility, so that a fade already in progress
	 * does not override the new state.
	 */
	private void showOrHideView(View view, int showOrHide){
		if(view != null){
			view.clearAnimation();
			view.setVisibility(showOrHide);
		}
	}
	
	public SeekBar getSeekBar(){
		return zoomBar;
	}

	public void setParentInstance(Fragment fragment) {
		// The cast throws ClassCastException if the fragment is not a VideoViewFragment.
		this.parentFragment = (VideoViewFragment) fragment;
	}

	/**
	 * Setup only starts the player if onCreateView has already run; otherwise setupFFMpegPlayer
	 * just logs.
	 */
	public void setStreamUrl(String url) {
		this.filePath = url;


		setupFFMpegPlayer(false);
	}

	public void setDevice(Device s_channel) {
		this.selected_channel = s_channel;
	}
	
	/**
	 * Asks the camera which OS it runs, to decide whether pan-tilt and melody are offered. A
	 * camera on the local network is asked over HTTP at its local IP and port, and any other
	 * camera through the STUN path using the saved portal token. If there is no token or the reply
	 * is unusable, both flags are left as they were, but the menu is still rebuilt.
	 */
	private void queryRunningOS() {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				if (selected_channel != null) {
					String http_user = "camera";
					String http_pass = String.format("%s:%s", "camera", "000000");
					String res = null;
					String cmd = "get_running_os";

					if (selected_channel.isAvailableLocally()) {

						String device_address_port = selected_channel.getProfile().getDeviceLocation().getLocalIp() + ":" + selected_channel.getProfile().getDeviceLocation().getLocalPort1();

						String http_addr = String.format("%1$s%2$s%3$s%4$s", "http://", device_address_port, "/?action=command&command=", cmd);
						res = HTTPRequestSendRecvTask.sendRequest_block_for_response(http_addr, http_user, http_pass);

					} else {

						cmd = "action=command&command=" + cmd;
						String saved_token = HubbleApplication.AppConfig.getString("string_PortalToken", null);

						if (saved_token != null) {
							res = UDTRequestSendRecvTask.sendRequest_via_stun2(saved_token, selected_channel.getProfile().getRegistrationId(), cmd);
						}

					}

					if (res != null && res.startsWith("get_running_os")) {
						// Removes the command name plus a two-character separator; for example,
						// "get_running_os: MACOS" leaves "MACOS".
						res = res.substring("get_running_os".length() + 2 );
						if (!res.equalsIgnoreCase("-1")) {
							if (res.equalsIgnoreCase("MACOS")) {
								shouldTurnOnPanTilt = false;
								shouldTurnOnMelody = false;
							} else {
								// Model id "0033" never gets pan-tilt, even when its OS is not
								// MACOS.
								if (selected_channel.getProfile().getModelId().equalsIgnoreCase("0033"))
									shouldTurnOnPanTilt = false;
								else
									shouldTurnOnPanTilt = true;

								shouldTurnOnMelody = true;
							}
						}
					}
					// The menu must be built on the UI thread, and only while the fragment is
					// still attached to its activity.
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								setupBottomMenu();
							}
						});
					}

				}
			}
		});
		worker.start();
	}
	
	/**
	 * Sets up and starts playback for the device and stream URL set earlier; show_dialog is not
	 * read.
	 */
	private void setupFFMpegPlayer(boolean show_dialog) {
		if(rLayout != null)
		{
			if (txtCamName != null) {
				// This dereferences selected_channel before the shared-camera check below.
				txtCamName.setText(selected_channel.getProfile().getName());
			}

			if (liveFragmentListener != null) {
				// Listen for scale detection and for on touch event
				liveFragmentListener.setupScaleDetector();
				liveFragmentListener.setupOnTouchEvent();
			}

			shouldEnableMic = PublicDefine.shouldEnableMic(selected_channel.getProfile().getModelId());
			// For shared cameras the menu is built later, by the running-OS worker; for all other
			// cameras it is built at once from the model id.
			if (selected_channel != null && selected_channel != null
					&& PublicDefine.isSharedCam(selected_channel.getProfile().getModelId())) {
				queryRunningOS();
			} else {
				shouldTurnOnPanTilt = PublicDefine.shouldEnablePanTilt(selected_channel.getProfile().getModelId());
				shouldTurnOnMelody = true;
				setupBottomMenu();
			}

			boolean isInLocal = false;
			if(getActivity()!=null) {
				isInLocal = ((MainActivity)getActivity()).isStreamingViaLocal();
			}
			// When streaming over the local network, the wifi readout is forced visible even if
			// debug is off.
			if(isInLocal) {
				forceShowWifiStrength();
			}

			final Handler handler = new Handler();
			// The handler binds to the calling thread's looper, so this method must run on a
			// thread that has one. The wifi query fires 20000 ms later, and only if the fragment's
			// view still exists then.
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					
					//skip if the fragment view is already gone
					if(getView() != null)
					{
						doGetWifiStrengthTask();
					}
					else
					{
						Log.i("LiveFragment", "getView null, don't need to get wifi strength");
					}
				}
			}, 20000);

			if (!"inanny".equalsIgnoreCase("vtech")) {
			}
			// The player object comes from the parent fragment; without a parent, the view keeps
			// whatever player it already had.
			if (parentFragment != null) {
				mMovieView.setVideoViewFragment(parentFragment);
				mMovieView.setFFMpegPlayer(parentFragment.getFFMpegPlayer());
			}
			// A view that is not playing gets a full setup: p2p info, init with the callback
			// handler, then the path. A view that is already playing is only resumed, and only
			// when the parent is in background monitoring.
			if (!mMovieView.isPlaying()) {
				try {
					new FFMpeg();
					if (p2pClient != null) {
						for (int i = 0; i < p2pClient.length; i++)
							Log.d("LiveFragment", "LiveFragment: " + p2pClient[i]);
						// Passing null for the p2p info means the player gets no p2p clients.
						mMovieView.setP2PInfo(p2pClient);
					} else {
						mMovieView.setP2PInfo(null);
					}
					mMovieView.initVideoView(new Handler(videoViewCallback), false, PublicDefine.isSharedCam(selected_channel.getProfile().getModelId()));
					mMovieView.setVideoPath(filePath);
					if (parentFragment != null) {
						parentFragment.setIsInBGMonitoring(false);
					}
				} catch (FFMpegException e) {
					// A failed setup is only logged, and the view is left without a stream.
					Log.e("LiveFragment", "Player setup failed", e);
				}
			} else {
				if (parentFragment != null && parentFragment.isInBGMonitoring()) {
					// resume display
					mMovieView.resumeDisplay();
					parentFragment.setIsInBGMonitoring(false);
				}
			}
		}
		else 
		{
			Log.d("LiveFragment", "mMovieView.isPlaying()");
		}
	}


	/**
	 * Asks the camera for its wifi strength on a new thread and shows the result in the debug
	 * frame. A reply like "get_wifi_strength: 75" gives 75 once the name and its two-character
	 * separator are removed. A failed send or a parse error leaves the value at -1.
	 */
	private void doGetWifiStrengthTask() {
		Runnable runn = new Runnable() {
			@Override
			public void run() {
				Log.i("LiveFragment", "Getting wifi signal strength ...");
				int wifiStrength = -1;

				boolean isInLocal = false;
				if(getActivity()!=null) {
					isInLocal = ((MainActivity)getActivity()).isStreamingViaLocal();
				}
				String res = CommandUtils.sendCommand(selected_channel, "get_wifi_strength", isInLocal);
				if(res != null && res.startsWith("get_wifi_strength"))
				{
					String s = res.substring("get_wifi_strength".length() + 2);
					try {
						wifiStrength = Integer.parseInt(s);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				} 
				else
				{
					Log.i("LiveFragment", "Get wifi signal strength failed, res: " + res);
				}
				
				Log.i("LiveFragment", "Get wifi signal strength DONE, result: " + wifiStrength);

				final int wifiStrengthFinal = wifiStrength;
				
				if(getActivity()!=null)
				{
					getActivity().runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							if(selected_channel != null && selected_channel.getProfile().doesHaveLANSetup())
							{
								// For profiles with LAN setup, a value of 101 or 0 shows the LAN
								// connection text and hides the icon, while a positive value shows
								// a percentage; for example, 75 shows "75%".
								if(wifiStrengthFinal == 101 || wifiStrengthFinal == 0)
								{
									txtWifiStrength.setText(getActivity().getString(R.string.lan_connection));
									mImgConnectionType.setVisibility(View.GONE);
								}
								else if(wifiStrengthFinal > 0)
								{
									txtWifiStrength.setText(String.valueOf(wifiStrengthFinal)+"%");
									mImgConnectionType.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								// Without LAN setup, only positive values change the readout; 0
								// and -1 leave the previous text as it was.
								if(wifiStrengthFinal > 0)
								{
									txtWifiStrength.setText(String.valueOf(wifiStrengthFinal)+"%");
									mImgConnectionType.setVisibility(View.VISIBLE);
								}

							}
						}
					});

				}
			}
		};

		Thread worker = new Thread(runn);
		worker.start();
	}


	@Override
	public void onPause() {
		// Clears the menu adapter when the fragment pauses; the grid is filled again the next time
		// setupActionButtons runs.
		if (menuAdpt != null) {
			this.menuAdpt.clearAll();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("LiveFragment", "LiveFragment, onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// An offline camera sends the user back to the device list with a toast. This casts the
		// host to MainActivity and needs selected_channel to have a profile.
		if (selected_channel != null && !selected_channel.getProfile().isAvailable()) {
			Crittercism.leaveBreadcrumb("LiveFragment onResume");
			MainActivity activity = ((MainActivity) getActivity());
			Toast.makeText(activity, activity.getString(R.string.cannot_go_to_camera),Toast.LENGTH_SHORT).show();
			activity.switchToDeviceList();//cam offline, switch back to dashboard..

		}
	}


	/**
	 * Makes the full overlay visible, leaves full-screen mode and then restarts the timer that
	 * will hide the overlay again.
	 */
	public void showSideMenusAndStatus() {
		isFullScreen = false;

		if (leftSideMenuContainer != null) {
			leftSideMenuContainer.setVisibility(View.VISIBLE);
		}
		if (leftSideMenu != null) {
			leftSideMenu.clearAnimation();
			leftSideMenu.setVisibility(View.VISIBLE);
			gridview.invalidate();
		}
		if (parentFragment != null) {
			parentFragment.showDropdownButton();
		}
		if (rLayout != null) {
			if(canShowDebugInfo())
			{
				layoutFrame.setVisibility(View.VISIBLE);
			}

			if (txtCamName != null && selected_channel != null) {
				txtCamName.setText(selected_channel.getProfile().getName());

				txtCamName.setVisibility(View.VISIBLE);

				// In landscape, the camera name is pushed down by the theme's action bar height;
				// if the attribute does not resolve, the margin stays 0.
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					TypedValue tv = new TypedValue();
					int actionBarHeightInPixel = 0;
					if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
						actionBarHeightInPixel = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
					}

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtCamName.getLayoutParams();
					params.setMargins(0, actionBarHeightInPixel, 0, 0);
					txtCamName.setLayoutParams(params);
				} else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtCamName.getLayoutParams();
					// In portrait, the top margin is a fixed 10 raw pixels rather than dp.
					params.setMargins(0, 10, 0, 0); // substitute parameters for left, top, right, bottom
					txtCamName.setLayoutParams(params);
				}
			}
		}
		tryToGoToFullScreen();
	}

	/**
	 * The old timer is cancelled first, so only one timeout thread is alive at a time; when the
	 * new one expires, its runnable calls goToFullScreen.
	 */
	public void tryToGoToFullScreen() {
		cancelFullscreenTimer();

		timeOut = new ScreenTimeOutRunnable(getActivity(), new Runnable() {
			@Override
			public void run() {
				goToFullScreen();
			}
		});
		timeOutThread = new Thread(timeOut, "Screen Timeout");
		timeOutThread.start();
	}

	/**
	 * Uses a 1000 ms fade; goToFullScreenImmediately uses 0.
	 */
	public void goToFullScreen() {
		goToFullScreen(1000);
	}

	public void goToFullScreenImmediately() {
		goToFullScreen(0);
	}

	/**
	 * Hides the overlay. The delay is the fade duration, not a wait before the fade starts.
	 */
	private void goToFullScreen(int delay) {
		isFullScreen = true;

		if (rLayout != null) {

			if (leftSideMenuContainer != null) {
				fadeOutView(leftSideMenuContainer, delay);
			}
			if(leftSideMenu != null && leftSideMenu.isShown()) {
				fadeOutView(leftSideMenu, delay);
			}
			if (parentFragment != null) {
				parentFragment.hideDropdownButton();
			}
			if (txtCamName != null && txtCamName.isShown()) {
				fadeOutView(txtCamName, delay);
			}

			// When debug info is allowed, the frame is first made visible so that isShown can
			// pass, and then it fades out with the rest.
			if(canShowDebugInfo())
			{
				layoutFrame.setVisibility(View.VISIBLE);
				if(layoutFrame != null && layoutFrame.isShown())
				{
					fadeOutView(layoutFrame, delay);
				}
			}
			else
			{
				// When debug info is not allowed, the frame is hidden at once and any fade still
				// running on it is cancelled.
				layoutFrame.setVisibility(View.GONE);
				if(layoutFrame.getAnimation() != null)
				{
					layoutFrame.getAnimation().cancel();
				}
			}
		}
	}


	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Loads the fadeout animation, replaces its duration with duration_ms and gives a
	 * FadeOutAnimationAndGoneListener the view. A duration of 0 makes the fade finish at once.
	 */
	public void fadeOutView(View v, int duration_ms) {
		Animation myFadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
		myFadeAnimation.setDuration(duration_ms);
		myFadeAnimation.setAnimationListener(new FadeOutAnimationAndGoneListener(v));
		v.startAnimation(myFadeAnimation);
	}

	/**
	 * Stop the timer which sets full screen mode.
	 */
	public void cancelFullscreenTimer() {
		// setCancel marks the runnable as cancelled, and interrupt wakes it if it is waiting. join
		// waits at most 1000 ms. timeOutThread is set together with timeOut, so it is non-null here.
		if (timeOut != null) {
			timeOut.setCancel(true);
			timeOutThread.interrupt();
			try {
				timeOutThread.join(1000);
			} catch (InterruptedException ex) {
			}
			// Clearing the field lets tryToGoToFullScreen and repeated cancel calls skip the join.
			timeOut = null;
		}
	}

	public void setLiveCameraActionButtonListener(LiveCameraActionButtonListener mListener) {
		this.liveCameraActionButtonListener = mListener;
	}

	public void setVideoViewCallback(Handler.Callback callback) {
		this.videoViewCallback = callback;
	}

	public void setLiveFragmentListener(ILiveFragmentCallback callback) {
        this.liveFragmentListener = callback;
    }

	/**
	 * Setup the bottom menus items
	 */

	private void setupBottomMenu() {
		// Before onCreateView, context is null and nothing is built; in patrol mode, which is
		// detected from the type of the action listener, no buttons are built at all.
		if (context != null)  {
			if (!isPatrollingMode()) {
				setupActionButtons();
			}
		}
	}
	
	private boolean isPatrollingMode() {
		return liveCameraActionButtonListener instanceof PatrolVideoFragment;
	}
	
	/**
	 * Builds the menu list in display order; each item added becomes the next column. RECORD and
	 * ZOOM are always present, and the other items depend on profile features and on the flags set
	 * during setup.
	 */
	private void setupActionButtons() {
		metrics = context.getResources().getDisplayMetrics();
		List<LiveMenuItem> menuItems = new ArrayList<LiveMenuItem>();

		menuItems.add(LiveMenuItem.RECORD);
		
		if (!selected_channel.getProfile().isVTechCamera() && 
				!selected_channel.getProfile().hasNoSpeaker() && 
				shouldTurnOnMelody) {
		    menuItems.add(LiveMenuItem.MELODY);
		}
		
		if (selected_channel.getProfile().doesHaveTemperature()) {
			menuItems.add(LiveMenuItem.TEMP);
		}
		
		if (selected_channel.getProfile().doesHavePanTilt() && shouldTurnOnPanTilt) {
			menuItems.add(LiveMenuItem.PAN);
		}

		if (selected_channel.getProfile().doesHaveTalkback() && shouldEnableMic) {
			menuItems.add(LiveMenuItem.MIC);
		}

		if(("inanny").equals("hubble") || ("inanny").equals("hubblenew"))
		{
			if(selected_channel.getProfile().getModelId().equals("0877")) {
				menuItems.add(LiveMenuItem.HUMIDITY);
			}
		}

		boolean isInLocal = false;
		if(getActivity()!=null) {
			isInLocal = ((MainActivity) getActivity()).isStreamingViaLocal();
		}

		Log.d("LiveFragment", "setup menu buttons, is in local? " + isInLocal);

		// The storage item appears only while streaming over the local network.
		if (selected_channel.getProfile().doesHaveSDStorage() && isInLocal) {
			menuItems.add(LiveMenuItem.STOARGE);
		}
		
		if (selected_channel.getProfile().doesHaveMicrophone()){
			menuItems.add(LiveMenuItem.MUTE);
		}

		// Presets also need firmware newer than "01.19.15", as judged by
		// Util.isThisVersionGreaterThan.
		if (selected_channel.getProfile().isSupportPreset() && Util.isThisVersionGreaterThan(selected_channel.getProfile().firmwareVersion, "01.19.15")) {
			menuItems.add(LiveMenuItem.PRESET);
		}


		if (selected_channel.getProfile().doesSupportFullHD()) {
			menuItems.add(LiveMenuItem.HD);
		}

		menuItems.add(LiveMenuItem.ZOOM);

		// The settings item, and calibration when the profile supports it, appear only when
		// showSettingsMenu is true.
		if (showSettingsMenu) {
			menuItems.add(LiveMenuItem.SETTINGS);

			if(selected_channel.getProfile().isSupportMotionCalibration()){
                menuItems.add(LiveMenuItem.CLB);
            }

		}
		
		setupGridView(menuItems);
	}
	
	/**
	 * Sizes the menu to 75% of the shorter screen side; for example, on a 1080x1920 screen that
	 * gives 810 px. Each item gets an equal column, so 6 items are 135 px each. RECORD and ZOOM
	 * are always in the list, so numCols is at least 2 and the division never divides by zero.
	 */
	private void setupGridView(List<LiveMenuItem> menuItems) {
		if (getView() != null){

			Resources r = getResources();
			int menu_width;
			if (metrics.widthPixels < metrics.heightPixels) {
				menu_width = (int)(metrics.widthPixels * 0.75);
			} else {
				menu_width = (int)(metrics.heightPixels * 0.75);
			}
			// A height of -2 is WRAP_CONTENT.
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(menu_width, -2);
			layout.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// 24 dp gives a top margin of a quarter and a bottom margin of a half; at density 2
			// that is 48 px, so the margins are 12 px and 24 px.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, r.getDisplayMetrics());
			layout.setMargins(0, (int)(px/4), 0, (int)(px/2));
			leftSideMenu.setLayoutParams(layout);

			// Every rebuild creates a new adapter, which replaces the old one along with its
			// state.
			menuAdpt = new PlaybackMenuAdapter(context, menuItems, liveCameraActionButtonListener, gridview);
			int numCols = menuItems.size();

			gridview.setNumColumns(numCols);
			gridview.setColumnWidth(menu_width / numCols);
			gridview.setAdapter(menuAdpt);
			gridview.invalidateViews();
			gridview.setOnTouchListener(gridViewTouchListener);
			gridview.setOnItemClickListener(onItemClickListener);
		}
	}
	
	public PlaybackMenuAdapter getMenuAdapter() {
		return menuAdpt;
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}

	@Override
	public void onDetach() {
        super.onDetach();
        // Drops the host callbacks, so that menu actions no longer reach the activity once the
        // fragment has been detached.
        liveCameraActionButtonListener = null;
        liveFragmentListener = null;
	}
	
	public void checkAndFlushAllBuffers() {
		if (mMovieView != null){
			mMovieView.checkAndFlushAllBuffers();
		}
	}

	/**
	 * Used only when setupFFMpegPlayer starts a new player, so it must be called before
	 * setStreamUrl.
	 */
	public void setP2PInfo(P2pClient[] p2pClients){
		p2pClient = p2pClients;
	}
	
	/**
	 * Shows the wifi row of the debug frame; frame rate, resolution and bitrates appear only when
	 * the debug setting is on. The frame is shown only outside full-screen mode, so the overlay
	 * does not reappear while it should be hidden.
	 */
	private void forceShowWifiStrength(){
		forceShowWifiStrength = true;
		if (layoutFrame != null) {
			TextView txtFrameRate = (TextView) layoutFrame
					.findViewById(R.id.textFrameRate);
			TextView txtResolution = (TextView) layoutFrame
					.findViewById(R.id.textResolution);
			TextView txtBitrate = (TextView) layoutFrame
					.findViewById(R.id.textBitrate);
			TextView txtGlobalBitrate = (TextView) layoutFrame
					.findViewById(R.id.textGlobalBitrate);
			LinearLayout layoutConnectionType = (LinearLayout) layoutFrame
					.findViewById(R.id.layoutWifiSignal);
			boolean isDebugEnabled = settings.getBoolean("debug_enabled", false);
			if (isDebugEnabled) {
				txtFrameRate.setVisibility(View.VISIBLE);
				txtResolution.setVisibility(View.VISIBLE);
				txtBitrate.setVisibility(View.VISIBLE);
				txtGlobalBitrate.setVisibility(View.VISIBLE);
			} else {
				txtFrameRate.setVisibility(View.GONE);
				txtResolution.setVisibility(View.GONE);
				txtBitrate.setVisibility(View.GONE);
				txtGlobalBitrate.setVisibility(View.GONE);
			}
			layoutConnectionType.setVisibility(View.VISIBLE);
			if(!isFullScreen && layoutFrame.getVisibility() != View.VISIBLE){
				layoutFrame.setVisibility(View.VISIBLE);//make sure the layout frame is shown, so the wifi signal is showed too 
			}
		}
	}
	
	private boolean canShowDebugInfo(){
		if(forceShowWifiStrength) {
			return true;
		} else
		return settings.getBoolean("debug_enabled", false);
	}

	/**
	 * If the menu has not been built yet, only the flag is stored and the first build will use it;
	 * otherwise the buttons are rebuilt at once.
	 */
	public void showSettingsMenu(boolean showSettings) {
		showSettingsMenu = showSettings;
		if (menuAdpt != null) {
			setupActionButtons();
		}

	}

	public void showLayoutPreset(){
		if (layoutPreset != null){
			layoutPreset.setVisibility(View.VISIBLE);
		}
	}

	public void hideLayoutPreset(){
		if (layoutPreset != null && layoutPreset.getVisibility() == View.VISIBLE ){
			layoutPreset.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.preset_1:
				movePreset("1");
				break;
			case R.id.preset_2:
				movePreset("2");
				break;
			case R.id.preset_3:
				movePreset("3");
				break;
			case R.id.preset_4:
				movePreset("4");
				break;
			case R.id.preset_5:
				movePreset("5");
				break;
			// Moving to the center is not offered; the user only sees a toast.
			case R.id.move_center:
				try {
					Toast.makeText(mActivity,getString(R.string.not_support_function),Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()){
			case R.id.preset_1:
				setPresetPoint("1", tvPreset1);
				break;
			case R.id.preset_2:
				setPresetPoint("2", tvPreset2);
				break;
			case R.id.preset_3:
				setPresetPoint("3", tvPreset3);
				break;
			case R.id.preset_4:
				setPresetPoint("4", tvPreset4);
				break;
			case R.id.preset_5:
				setPresetPoint("5", tvPreset5);
				break;
		}
		return false;
	}

	/**
	 * Stores the camera's current position as the given preset on a worker thread. Only a reply
	 * whose second value is the Integer 0 counts as success and turns the button blue; a null
	 * reply, any other value or an exception shows the failure toast.
	 */
	private void setPresetPoint(final String point, final TextView tv) {
		longClick = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Pair<String, Object> response = selected_channel.sendCommandGetValue("set_preset", point, null);
					if (response != null) {
						try {
							Log.e("LiveFragment", "set preset - response : " + response + " - second : " + response.getSecond());
							if (response.getSecond() instanceof Integer && (int) response.getSecond() == 0)
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tv.setBackgroundResource(R.drawable.state_button_pressed_preset_blue);
										Toast.makeText(mActivity, mActivity.getResources().getString(R.string.set_preset_success), Toast.LENGTH_LONG).show();
									}
								});
							else
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mActivity, mActivity.getResources().getString(R.string.set_preset_fail), Toast.LENGTH_LONG).show();
									}
								});

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.set_preset_fail), Toast.LENGTH_LONG).show();
							}
						});

				} catch (Exception ex) {
					ex.printStackTrace();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.set_preset_fail), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Needs setActor to have been called. A click is sent only when it does not follow a long
	 * press and no earlier move is pending. The longClick flag is always cleared, so only the one
	 * click right after a long press is skipped.
	 */
	private void movePreset(String point) {
		if ( !longClick && !block){
			block =true;
			actor.sendPanPreset(point);
		}
		longClick = false;
	}

	public void setActor(Device mDevice){
		// Only the first call with a non-null device creates the actor; later calls are ignored,
		// even with a different device.
		if (mDevice != null && actor == null) {
			long queueTime = 2000;
			long stopTime = 600;
			Log.e("actor", "set");
			// Both callbacks below clear block, so the next preset click can be sent.
			actor = new PanTiltActor(mDevice, queueTime, stopTime) {
				@Override
				public void onPresetFail(final int code) {
					block = false;
					try {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e("PanTiltActor", "Preset error code : " + code);
								// Error codes -2, -99 and -3 each get their own message; any other
								// code shows the general failure message.
								if (code == -2) {
									Toast.makeText(mActivity, mActivity.getResources().getString(R.string.preset_camera_busy), Toast.LENGTH_LONG).show();
								} else if (code == -99) {
									Toast.makeText(mActivity, mActivity.getResources().getString(R.string.not_support_SOC), Toast.LENGTH_LONG).show();
								} else if (code == -3) {
									Toast.makeText(mActivity, mActivity.getResources().getString(R.string.point_not_set), Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(mActivity, mActivity.getResources().getString(R.string.preset_fail), Toast.LENGTH_LONG).show();
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onFinishCenter() {
				}

				@Override
				public void onPresetSuccess() {
					block = false;

					try {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.preset_success), Toast.LENGTH_LONG).show();
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onPanSuccess(PanTiltActor.Direction direction) {
				}

				@Override
				public void onPanFailure(PanTiltActor.Direction direction) {
				}

				@Override
				public void onFailCenter() {

				}

				@Override
				public void onStop() {

				}
			};
		}
	}

	public PanTiltActor getActor() {
		return actor;
	}

	/**
	 * Shows the loading text, then asks the camera which presets are stored and marks those
	 * buttons. If the reply is null, only a toast is shown, and the loading text stays up with the
	 * points hidden.
	 */
	public void getListPreset() {
		tvLoading.setVisibility(View.VISIBLE);
		layoutPoints.setVisibility(View.INVISIBLE);
		AsyncPackage.doInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					final Pair<String, Object> response = selected_channel.sendCommandGetValue("get_preset_support", null, null);
					if (response != null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								layoutPoints.setVisibility(View.VISIBLE);
								tvLoading.setVisibility(View.GONE);
								Log.e("LiveFragment", "list preset : " + String.valueOf(response));
								String second = response.getSecond().toString();
								// A reply of "-1" means the list could not be read, and "-99"
								// shows the not-supported message.
								if (second.equals("-1")) {
									try {
										Toast.makeText(mActivity, getResources().getString(R.string.get_list_preset_error), Toast.LENGTH_LONG).show();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (second.equals("-99")) {
									try {
										Toast.makeText(mActivity, getResources().getString(R.string.not_support_SOC), Toast.LENGTH_LONG).show();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if (!second.replace("5", "").equals("") && second.startsWith("5_")) {
									String[] list = second.substring(2, second.length()).split("_");
									if (list.length == 0)
										return;
									initData(list);
								}
							}
						});
					} else {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Toast.makeText(mActivity, getResources().getString(R.string.get_list_preset_error), Toast.LENGTH_LONG).show();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Turns the listed preset buttons blue; ids outside 1 to 5 are ignored, and buttons not in the
	 * list keep their current background.
	 */
	private void initData(String[] pid) {
		for (String id : pid){
			switch (id){
				case "1":
					tvPreset1.setBackgroundResource(R.drawable.state_button_pressed_preset_blue);
					break;
				case "2":
					tvPreset2.setBackgroundResource(R.drawable.state_button_pressed_preset_blue);
					break;
				case "3":
					tvPreset3.setBackgroundResource(R.drawable.state_button_pressed_preset_blue);
					break;
				case "4":
					tvPreset4.setBackgroundResource(R.drawable.state_button_pressed_preset_blue);
					break;
				case "5":
					tvPreset5.setBackgroundResource(R.drawable.state_button_pressed_preset_blue);
					break;
			}
		}
	}
}
