package com.telrezo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import base.hubble.PublicDefineGlob;

import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.actors.Actor;
import com.jalbebex.controllers.CameraController;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.localytics.AppErrorEvent;
import com.jalbebex.localytics.EScreenName;
import com.jalbebex.registration.AnalyticsController;
import com.jalbebex.registration.ui.SingleCamConfigureActivity;
import com.jalbebex.registration.ui.SingleSensorConfigureActivity;
import com.jalbebex.util.BLEUtil;
import com.inanny.camera.R;
import com.nxcomm.syvalia.ui.MainActivity;

/**
 * Screen for choosing what to add. Child activities report back through onActivityResult: request
 * 965 is camera or sensor configuration, request 111 is the tag flow, which answers with the
 * custom result codes 112 or 115.
 */
public class AddDeviceFragment extends Fragment {

	/**
	 * Both activity and mPkgManager are set in onAttach, which runs before onCreateView reads
	 * mPkgManager.
	 */
	private Activity activity;
	private View view;
	private SecureConfig settings = HubbleApplication.AppConfig;
	private LinearLayout mCamera, mSensor, mMotoTag;
	private PackageManager mPkgManager;
	private boolean isCamera;

	/**
	 * Message asking the actor to open the camera view.
	 */
	private class GoToCameraDirectly {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_add_device, container, false);
		setHasOptionsMenu(true);
		mCamera = (LinearLayout) findViewById(R.id.camera_layout);
		mMotoTag = (LinearLayout) findViewById(R.id.mototag_layout);
		mSensor = (LinearLayout) findViewById(R.id.sensor_layout);

		mCamera.setOnClickListener(mCameraOnClickListener);
		mMotoTag.setOnClickListener(mMotoTagOnClickListener);
		mSensor.setOnClickListener(mSensorOnClickListener);

		// hide FocusTag for V-Tech
		if(("inanny".equalsIgnoreCase("vtech")) // if vtech
				|| (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) // API level is lower than 18
				|| (!mPkgManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {// if BLE is not supported

			mMotoTag.setVisibility(View.GONE);
			// The divider is hidden along with the tag row so no stray separator remains.
			ImageView mMotoDivider = (ImageView) findViewById(R.id.mototag_divider_id);
			mMotoDivider.setVisibility(View.GONE);
		}
		// The sensor entry is hidden in every case, unlike the tag entry, which depends on the
		// checks above.
		mSensor.setVisibility(View.GONE);
		return view;
	}

	private View.OnClickListener mCameraOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isCamera = true;
			launchAddCameraActivity(isCamera);
		}
	};
	private View.OnClickListener mSensorOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isCamera = false;
			launchAddCameraActivity(isCamera);
		}
	};
	private View.OnClickListener mMotoTagOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Check BLE device support and at least 1 F86 should be present to set FocusTag
			if (!BLEUtil.isSupportedBLE(getActivity().getApplicationContext())) {
				showDonotSupportBLEDialog();
			} else if (!DeviceSingleton.INSTANCE.isF86inList()) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.add_focus_tag_without_f86)
						.setPositiveButton(R.string.dialog_ok, null).show();
			} else {
				// BLE support was confirmed above, so an adapter is expected here.
				// getDefaultAdapter returns null on hardware without Bluetooth.
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (!mBluetoothAdapter.isEnabled()) { // if bluetooth is not enabled ask for permission to enable				
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(getResources().getString(R.string.turn_on_bluetooth)).setCancelable(true)
							.setNegativeButton(getResources().getString(R.string.Cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									})
							.setTitle(getResources().getString(R.string.turn_on_bluetooth_title))
							.setPositiveButton(getResources().getString(R.string.turn_on_bluetooth_title),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											// Enabling only starts the radio turning on, and the
											// result is not checked, so AddSensorActivity may open
											// before Bluetooth is ready.
											setBluetooth(true);
											Intent intent = new Intent(activity.getApplicationContext(),
													AddSensorActivity.class);
											startActivityForResult(intent, PublicDefineGlob.SETUP_SENSOR_ACTIVITY_REQUEST);
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else { //if bluetooth is enable then directly go to add sensor screen
					Intent intent = new Intent(activity.getApplicationContext(), AddSensorActivity.class);
					startActivityForResult(intent, PublicDefineGlob.SETUP_SENSOR_ACTIVITY_REQUEST);
				}
			}
		}
	};

	private void showDonotSupportBLEDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.your_device_does_not_have_ble_support);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Every path unregisters MainActivity's network change receiver before configuration. It is
	 * registered again only on RESULT_OK for request 965, so a cancelled configuration leaves it
	 * off. The host must be a MainActivity.
	 */
	private void launchAddCameraActivity(boolean isCamera) {
		if (isCamera) {
			WifiManager w = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			// A radio that is still switching on counts as on, so no prompt appears in that state.
			if (w.getWifiState() != WifiManager.WIFI_STATE_ENABLED
					&& w.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				Spanned msg = Html.fromHtml("<big>"
						+ getResources().getString(R.string.wifi_is_disabled_please_turn_on_wifi_to_add_camera)
						+ "</big>");
				builder.setMessage(msg).setCancelable(true)
						.setNegativeButton(getResources().getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getResources().getString(R.string.turn_on_wifi),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										turnOnWifi();
										/* Start camera configuration */
										String saved_token = settings.getString("string_PortalToken", null);
										((MainActivity) activity).unregisterNetworkChangeReceiver();
										Intent cam_conf = new Intent(activity, SingleCamConfigureActivity.class);
										cam_conf.putExtra("token", saved_token);
										cam_conf.putExtra("is_camera", isCamera);
										startActivityForResult(cam_conf, PublicDefineGlob.SETUP_CAMERA_ACTIVITY_RESULT);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				/* Start camera configuration */
				String saved_token = settings.getString("string_PortalToken", null);
				((MainActivity) activity).unregisterNetworkChangeReceiver();
				Intent cam_conf = new Intent(activity, SingleCamConfigureActivity.class);
				cam_conf.putExtra("token", saved_token);
				cam_conf.putExtra("is_camera", isCamera);
				startActivityForResult(cam_conf, PublicDefineGlob.SETUP_CAMERA_ACTIVITY_RESULT);
			}
		} else {
			String saved_token = settings.getString("string_PortalToken", null);
			((MainActivity) activity).unregisterNetworkChangeReceiver();
			Intent cam_conf = new Intent(activity, SingleSensorConfigureActivity.class);
			cam_conf.putExtra("token", saved_token);
			cam_conf.putExtra("is_camera", isCamera);
			startActivityForResult(cam_conf, PublicDefineGlob.SETUP_CAMERA_ACTIVITY_RESULT);
		}
	}

	/**
	 * This will turn on device wifi.
	 */
	private void turnOnWifi() {
		WifiManager w = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		w.setWifiEnabled(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, and requestCode is checked inside each case. Codes 112 and
		// 115 are results from AddSensorActivity, not request codes.
		switch (resultCode) {

		case Activity.RESULT_OK: {
			if (requestCode == PublicDefineGlob.SETUP_CAMERA_ACTIVITY_RESULT) {
				// Device added successfully, switch to DeviceListFragment in
				// MainActivity unless the camera view should be opened directly
				((MainActivity) activity).registerNetworkChangeReceiver();
				if (!settings.getBoolean("com.jalbebex.shouldGoDirectlyToCamera", false))
					((MainActivity) activity).switchToDeviceList();	 
				else
					actor.send(new GoToCameraDirectly());
			}
			break;
		}
		case PublicDefineGlob.SETUP_SENSOR_ACTIVITY_RESULT: {
			if (requestCode == PublicDefineGlob.SETUP_SENSOR_ACTIVITY_REQUEST) {				
				// Result 112 must carry data with the registration id and sensor type. A null
				// intent here would throw.
				String deviceRegId = data.getStringExtra("device_registration_id");
				String sensorType = data.getStringExtra("sensor_type");
				Device device = DeviceSingleton.INSTANCE.getDeviceByRegId(deviceRegId);
				((MainActivity) activity).displayOverlaySensorEvents(sensorType);
				((MainActivity) activity).switchToCameraFragment(device); // go to camera view of the returned device
			}
			break;
		}
		case PublicDefineGlob.CAMERA_NOT_FOUND_INSTALL_CAM_RESULT: {
			if (requestCode == PublicDefineGlob.SETUP_SENSOR_ACTIVITY_REQUEST) {
				// Result 115 continues from the tag flow straight into adding a camera.
				launchAddCameraActivity(true); // start adding a camera
			}
			break;
		}
		}

	}

	/**
	 * set BLE state
	 *
	 * @param isEnable whether bluetooth should be enabled
	 * @return boolean result of the state change, true if no change was needed
	 */
	@SuppressWarnings("deprecation")
	public static boolean setBluetooth(boolean isEnable) {
		// Requires a Bluetooth adapter, because getDefaultAdapter returns null without one. A true
		// result from enable or disable means the change started, not that it finished.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabled = bluetoothAdapter.isEnabled();
		// if bluetooth is not enabled and enable bluetooth was called
		if (isEnable && !isEnabled) {
			return bluetoothAdapter.enable();
		}
		// if bluetooth is enabled and disable bluetooth was called
		else if (!isEnable && isEnabled) {
			return bluetoothAdapter.disable();
		}
		// no need to change bluetooth state
		else {
			// bluetooth is already in the state in which user
			// wants to put it in
			return true;
		}
	}

	/**
	 * look for the view in given fragmentview.
	 *
	 * @param id
	 * @return {@link View}
	 */
	private View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * Handles messages asking to go straight to the camera view.
	 */
	private Actor actor = new Actor() {
		@Override
		public Object receive(Object m) {
			if (m instanceof GoToCameraDirectly) {
				goToCameraDirectly();
			}

			return null;
		}

		private void goToCameraDirectly() {
			// The view switch and the Toast are posted to the main thread instead of running on
			// the caller's thread.
			runOnMainThread(new Runnable() {

				@Override
				public void run() {
					checkAndGoToCameraView();
				}
			});
		}
	};

	/**
	 * checks for parent activity and selected device to go to camera view
	 */
	private void checkAndGoToCameraView() {
		Device device = DeviceSingleton.INSTANCE.getSelectedDevice();
		// A missing selected device shows a Toast. A missing activity does nothing, since there is
		// no context for the Toast.
		if (activity == null || device == null) {
			if (activity != null) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.cannot_go_to_camera),
						Toast.LENGTH_LONG).show();
			}
		} else {
			CameraController.switchToCameraFragment((MainActivity) activity, device);
		}
	}

	/**
	 * Keeps a reference to the parent activity and its PackageManager.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The PackageManager is kept here because onCreateView needs it for the BLE feature check.
		mPkgManager = activity.getPackageManager();	//Take reference to activity's package manager.
		this.activity = activity;	//Take reference for the activity.
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//Track the current screen for error reports and analytics
		AppErrorEvent.getInstance().setScreen(AppErrorEvent.Screen.ADD_DEVICE);
		AnalyticsController.getInstance().trackScreen(EScreenName.AddCamera);		
	}
}
