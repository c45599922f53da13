/*
 * Shows a dialog that lists the profile names of a given set of devices. In the default ask type
 * it also shows a clickable HTML notice with Cancel and apply buttons. Button clicks are turned
 * into SubscriptionCheckEvent posts on the default EventBus, and each post carries the same device
 * list the dialog displays. Callers set the device list, and optionally the type and the
 * ignore-cancel flag, before the dialog is created.
 */
package com.jalbebex.subscription;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.devicecommunication.Device;
import com.inanny.camera.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AskUserApplyFreeTrialDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final int CANCEL_PROGRESS_DIALOG = 2;
    private List<Device> deviceList;
    /**
     * When true, the Cancel button only closes the dialog and posts no denial event.
     */
    private boolean ignoreCancel;

    /**
     * Defaults to the ask type, so a caller that never calls setType gets the notice text and both
     * buttons.
     */
    private int type = ASK_FOR_APPLY_DIALOG;

    public static final int ASK_FOR_APPLY_DIALOG = 1;
    public static final int APPLY_PROGRESS_DIALOG = 3;

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    public void setIgnoreCancel(boolean ignoreCancel) {
        this.ignoreCancel = ignoreCancel;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customerView = inflater.inflate(R.layout.apply_trial_dialog_layout, null);
        TextView message = (TextView) customerView.findViewById(R.id.noticeTextView);
        ListView cameraListView = (ListView) customerView.findViewById(R.id.camerasListView);
        // deviceList must be set beforehand, because getArrayAdapter iterates it directly and a
        // null list throws in the for-each loop.
        cameraListView.setAdapter(getArrayAdapter(deviceList));

        builder.setView(customerView);
        if (type == ASK_FOR_APPLY_DIALOG) {
            message.setText(Html.fromHtml(getString(R.string.encourage_apply_free_trial_message)));
            // Without LinkMovementMethod, links in the HTML message would render but not respond
            // to taps.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            // Both buttons use this fragment as their listener, so their outcomes are decided in
            // onClick.
            builder.setNegativeButton(R.string.Cancel, this);
            builder.setPositiveButton(R.string.apply_plan, this);
        } else if (type == CANCEL_PROGRESS_DIALOG) {

        } else if (type == APPLY_PROGRESS_DIALOG) {

        }
        return builder.create();
    }

    /**
     * Builds one row per device from its profile name, in list order; for example, three devices
     * give three plain text rows.
     */
    private ArrayAdapter<String> getArrayAdapter(List<Device> deviceList) {
        ArrayList<String> items = new ArrayList<>();

        for (Device device : deviceList) {
            items.add(device.getProfile().getName());
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, items);
        return arrayAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The positive button always posts an accept event, while the negative button posts a
        // denial event only when ignoreCancel is false; any other button value posts nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SubscriptionCheckEvent subscriptionCheckEvent = new SubscriptionCheckEvent(SubscriptionCheckEvent.USER_ACCEPT_FREE_TRIAL_OFFER, deviceList);
            EventBus.getDefault().post(subscriptionCheckEvent);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (!ignoreCancel) {
                SubscriptionCheckEvent subscriptionCheckEvent = new SubscriptionCheckEvent(SubscriptionCheckEvent.USER_DENIED_FREE_TRIAL_OFFER, deviceList);
                EventBus.getDefault().post(subscriptionCheckEvent);
            }
        }
    }
}
