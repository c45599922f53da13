/*
 * Backs the camera list with one switch per device that puts the device on or off the user's plan,
 * within the plan's slot limit. setUserPlan and setDevices fill it, and setDevices also copies
 * each device's plan into backup, keyed by registration id. Toggling a switch edits that device
 * object's plan id in place. getUnsubscribedDevices and getSubscribedDevices compare the list
 * against backup and return only changed devices. syncSubscriptions writes saved values into
 * backup, so those devices stop counting as changed.
 */
package com.jalbebex.subscription;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import base.hubble.subscriptions.DeviceSubscription;

import com.google.common.collect.Iterables;
import com.jalbebex.registration.Util;
import com.inanny.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyPlanAdapter extends BaseAdapter {

    private List<DeviceSubscription> devices;
    private String userPlan;
    /**
     * Baseline plan for each registration id, taken by setDevices and updated by
     * syncSubscriptions; if two devices share an id, the last one's plan is kept.
     */
    private HashMap<String, String> backup = new HashMap<>();
    private Context context;
    private Listener listener;

    public ApplyPlanAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public DeviceSubscription getItem(int position) {
        return devices != null ? devices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.adapter_apply_plan, parent, false);

            holder = new ViewHolder();
            holder.txtCamName = (TextView) convertView.findViewById(R.id.txt_cam_name);
            holder.swtState = (Switch) convertView.findViewById(R.id.switch_state);
            holder.swtState.setOnCheckedChangeListener(checkedChange);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The switch's tag holds its row, so the shared listener knows which device to change; it
        // is reset on every bind because rows are recycled.
        holder.swtState.setTag(position);

        holder.txtCamName.setText(getItem(position).getName());

        String cameraPlan = getItem(position).getPlanId();

        // The match is loose: the ids are equal or either contains the other, so with userPlan "A"
        // a camera on "AB" shows as on.
        if (TextUtils.isEmpty(userPlan) || TextUtils.isEmpty(cameraPlan)) {
            safeSetCheckedChange(holder.swtState, false);
        } else if (cameraPlan.equals(userPlan) || cameraPlan.contains(userPlan) ||
                userPlan.contains(cameraPlan)) {
            safeSetCheckedChange(holder.swtState, true);
        } else {
            safeSetCheckedChange(holder.swtState, false);
        }

        return convertView;
    }

    /**
     * Detaching the listener first stops this setChecked from firing checkedChange, which would
     * otherwise edit the plan and the slot count while a row is only being bound.
     */
    private void safeSetCheckedChange(Switch swt, boolean value) {
        swt.setOnCheckedChangeListener(null);
        swt.setChecked(value);
        swt.setOnCheckedChangeListener(checkedChange);
    }

    public void setUserPlan(String userPlan) {
        if (this.userPlan == null || !this.userPlan.equals(userPlan)) {
            this.userPlan = userPlan;
            notifyDataSetChanged();
        }
    }

    public String getUserPlan() {
        return this.userPlan;
    }

    public void setDevices(List<DeviceSubscription> devices) {
        // elementsEqual compares the lists in order using each element's equals; the backup below
        // is taken again even when the list is unchanged.
        if (this.devices == null || !Iterables.elementsEqual(this.devices, devices)) {
            this.devices = devices;
            notifyDataSetChanged();
        }

        createBackup();
    }

    private void createBackup() {
        backup.clear();

        if (devices != null) {
            for (DeviceSubscription ds : devices) {
                backup.put(ds.getRegistrationId(), ds.getPlanId());
            }
        }
    }

    public List<String> getUnsubscribedDevices() {
        List<String> unsubscribedDevices;

        if (devices == null || devices.size() == 0) {
            unsubscribedDevices = null;
        } else {
            unsubscribedDevices = new ArrayList<>();

            for(DeviceSubscription item : devices) {
                // Only devices that now have no plan and differ from the baseline qualify, e.g.
                // backup "A" and now null. With no devices this returns null rather than an empty
                // list.
                if (TextUtils.isEmpty(item.getPlanId()) && planIsEdited(item)) {
                    unsubscribedDevices.add(item.getRegistrationId());
                }
            }
        }

        return unsubscribedDevices;
    }

    public List<String> getSubscribedDevices() {
        List<String> subscribedDevices;

        if (devices == null || devices.size() == 0) {
            subscribedDevices = null;
        } else {
            subscribedDevices = new ArrayList<>();

            for(DeviceSubscription item : devices) {
                if (!TextUtils.isEmpty(item.getPlanId()) && planIsEdited(item)) {
                    subscribedDevices.add(item.getRegistrationId());
                }
            }
        }

        return subscribedDevices;
    }

    private boolean planIsEdited(DeviceSubscription ds) {
        // A device missing from backup, or any device when backup is empty, counts as edited.
        boolean result = true;

        if (backup != null && backup.size() != 0 && backup.containsKey(ds.getRegistrationId())) {
            String backupPlan = backup.get(ds.getRegistrationId());

            // A device counts as edited when exactly one of the two plans is empty, or when both
            // are set and differ; two empty plans count as equal, so null and "" match.
            if ((TextUtils.isEmpty(backupPlan) && !TextUtils.isEmpty(ds.getPlanId())) ||
                (TextUtils.isEmpty(ds.getPlanId()) && !TextUtils.isEmpty(backupPlan)) ||
                (!TextUtils.isEmpty(ds.getPlanId()) && !TextUtils.isEmpty(backupPlan) &&
                        !backupPlan.equals(ds.getPlanId())))
            {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Called after a successful save, so the devices just sent match the baseline and are not sent
     * again.
     */
    public void syncSubscriptions(List<String> devices, String value) {
        if (devices != null && devices.size() > 0) {
            for (int index = 0; index < devices.size(); index++) {
                backup.put(devices.get(index), value);
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedChange =
            new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int position = (Integer) compoundButton.getTag();
            int numberOfSubscriptions = 0;

            // Counts the devices on the plan before this toggle takes effect, because the device's
            // plan id changes only below; it uses the same loose match as getView.
            for(DeviceSubscription ds : devices) {
                if (!TextUtils.isEmpty(ds.getPlanId()) && (ds.getPlanId().contains(userPlan) ||
                        userPlan.contains(ds.getPlanId()))) {
                    numberOfSubscriptions++;
                }
            }

            if (isChecked) {
                // With a limit of 3 and 2 devices on, turning on a third gives 2 < 3, so it is set
                // and 0 slots are reported left; turning on a fourth gives 3 >= 3, so the switch
                // is reverted.
                if (numberOfSubscriptions >=
                        Util.hubbleTierMap.get(userPlan).intValue()) {
                    // No slot left: revert the switch without re-triggering this listener
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(!compoundButton.isChecked());
                    compoundButton.setOnCheckedChangeListener(this);

                    if (context != null) {
                        new AlertDialog.Builder(context).
                                setTitle(R.string.unable_to_update).
                                setMessage(R.string.subscription_remain_no_slot).
                                setPositiveButton(R.string.dialog_ok, null).show();
                    }
                } else {
                    devices.get(position).setPlanId(userPlan);

                    numberOfSubscriptions++;
                }
            } else {
                // Only a device counted above can be unchecked, so the decrement gives the count
                // after this change.
                devices.get(position).setPlanId(null);

                numberOfSubscriptions--;
            }

            // Also reported after a rejected check, with the count unchanged.
            if (listener != null) {
                listener.onSlotRemainChanged(Util.hubbleTierMap.get(userPlan).intValue() -
                        numberOfSubscriptions);
            }
        }
    };

    private class ViewHolder {
        TextView txtCamName;
        Switch swtState;
    }

    public interface Listener {
        void onSlotRemainChanged(int slotRemain);
    }
}
