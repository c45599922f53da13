/*
 * Builds the camera spinner from the cached device list, filling cameras and names in the same
 * order so that a spinner index picks a camera. Done reads every choice on the main thread and
 * registers the tag in the background. It then returns to the main thread to finish with the
 * result or show a failure message.
 */
package com.telrezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import base.hubble.PublicDefineGlob;
import base.hubble.meapi.device.AddNewDeviceResponse;

import com.inanny.camera.R;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.helpers.AsyncPackage;
import com.nxcomm.syvalia.ui.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Adds a tag: the user picks the camera it pairs with (one that supports tags, registration id
 * prefix 010086) and the sensor type, and types the tag's id; the tag is registered under that
 * camera. Result 112 with "device_registration_id" (the camera) and "sensor_type"; 115 when the
 * user chooses to add a camera instead.
 */
public class AddSensorActivity extends Activity {

	/**
	 * Runs parallel to the spinner's names: index i here is entry i in the spinner.
	 */
	private List<Device> cameras = new ArrayList<Device>();
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sensor);
		message = (TextView) findViewById(R.id.add_sensor_message);
		List<String> names = new ArrayList<String>();
		for (Device device : DeviceSingleton.INSTANCE.getDevices()) {
			// Devices without this prefix are left out of both lists, so the spinner may hold no
			// entries.
			if (device.getProfile().getRegistrationId().startsWith("010086")) {
				cameras.add(device);
				names.add(device.getProfile().getName());
			}
		}
		((Spinner) findViewById(R.id.add_sensor_camera)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		findViewById(R.id.add_sensor_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTag();
			}
		});
		findViewById(R.id.add_sensor_add_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the result code is returned, with no Intent data.
				setResult(PublicDefineGlob.CAMERA_NOT_FOUND_INSTALL_CAM_RESULT);
				finish();
			}
		});
	}

	private void addTag() {
		// The spinner position indexes cameras directly, because both lists were filled together
		// in onCreate.
		final Device camera = cameras.get(((Spinner) findViewById(R.id.add_sensor_camera)).getSelectedItemPosition());
		final String sensorType = ((Spinner) findViewById(R.id.add_sensor_type)).getSelectedItem().toString();
		// The tag id is only trimmed before it is sent.
		final String tagId = ((EditText) findViewById(R.id.add_sensor_tag_id)).getText().toString().trim();
		// The key and all view values are read here on the main thread; the background runnable
		// uses only these finals.
		final String apiKey = Global.getApiKey(this);
		message.setText(R.string.adding_tag);
		AsyncPackage.doInBackground(new Runnable() {
			@Override
			public void run() {
				// The zone offset in hours as a decimal string, daylight saving included. For
				// example, +5:30 is 19800000 ms / 3600000.0 = 5.5, and UTC-8 gives -8.0.
				String timeZone = String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
				int status;
				try {
					AddNewDeviceResponse res = base.hubble.meapi.Device.registerSensorDevice(apiKey, sensorType, tagId,
							null, null, timeZone, camera.getProfile().getRegistrationId());
					status = res.getStatus();
				} catch (IOException e) {
					// -1 marks a failed connection. Like any status other than 200, it leads to
					// the failure message.
					status = -1;
				}
				final boolean added = status == 200;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (added) {
							Intent data = new Intent();
							data.putExtra("device_registration_id", camera.getProfile().getRegistrationId());
							data.putExtra("sensor_type", sensorType);
							setResult(PublicDefineGlob.SETUP_SENSOR_ACTIVITY_RESULT, data);
							finish();
						} else {
							message.setText(R.string.add_tag_failed);
						}
					}
				});
			}
		});
	}
}
