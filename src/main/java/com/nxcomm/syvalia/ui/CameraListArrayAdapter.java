/*
 * Makes one row per Device in the list given to the constructor. Each row is filled from the
 * device's profile on every call, so notifyDataSetChanged is enough to show a camera's new online
 * state.
 */
package com.nxcomm.syvalia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.inanny.camera.R;
import com.jalbebex.devicecommunication.Device;

import java.util.List;

/**
 * Rows of the camera list: each camera's name and whether it is online.
 */
public class CameraListArrayAdapter extends ArrayAdapter<Device> {

    public CameraListArrayAdapter(Context context, List<Device> devices) {
        super(context, R.layout.camera_list_item, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; both texts are overwritten below, so no stale camera shows.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.camera_list_item, parent, false);
        Device device = getItem(position);
        ((TextView) row.findViewById(R.id.camera_name)).setText(device.getProfile().getName());
        ((TextView) row.findViewById(R.id.camera_status)).setText(
                device.getProfile().isAvailable() ? R.string.online : R.string.offline);
        return row;
    }
}
