package com.telrezo.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inanny.camera.R;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;

import java.util.ArrayList;
import java.util.List;

import ui.EventLogFragment;

/**
 * The event log of the selected camera (DeviceSingleton's selected device), held as a child
 * fragment. Its MTag menu item calls actionMenuItemMtag.
 */
public class CameraSensorEventLogFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setId(R.id.camera_sensor_event_log_container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState == null) {
			EventLogFragment eventLog = new EventLogFragment();
			eventLog.setUseSelectedDevice(true);
			getChildFragmentManager().beginTransaction().add(R.id.camera_sensor_event_log_container, eventLog).commit();
		}
	}

	/** The camera's tags (the MTag item, shown for F86 cameras on BLE phones): the devices whose parent it is, by name. */
	public void actionMenuItemMtag() {
		String cameraId = DeviceSingleton.INSTANCE.getSelectedDevice().getProfile().getRegistrationId();
		List<String> names = new ArrayList<String>();
		for (Device device : DeviceSingleton.INSTANCE.getDevices()) {
			if (cameraId.equals(device.getProfile().getParentId())) {
				names.add(device.getProfile().getName());
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.sensor_list);
		if (names.isEmpty()) {
			builder.setMessage(R.string.no_tags);
		} else {
			builder.setItems(names.toArray(new String[names.size()]), null);
		}
		builder.show();
	}
}
