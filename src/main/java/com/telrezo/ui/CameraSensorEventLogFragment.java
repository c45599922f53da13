package com.telrezo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inanny.camera.R;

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

	/** The camera's tags (the MTag item, shown for F86 cameras on BLE phones): no tag list screen exists yet. */
	public void actionMenuItemMtag() {
	}
}
