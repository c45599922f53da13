package com.nxcomm.syvalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import base.hubble.subscriptions.ServerEvent;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.localytics.FreeTrialOfferedEvent;
import com.jalbebex.subscription.ApplyPlanActivity;
import com.jalbebex.subscription.AskUserApplyFreeTrialDialog;
import com.jalbebex.subscription.DialogSubscriptionRequestor;
import com.jalbebex.subscription.SubscriptionCheckEvent;
import com.jalbebex.subscription.SubscriptionCheckTask;
import com.obbefen.registration.LoginOrRegistrationActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The main screen: the account's cameras.
 */
public class MainActivity extends ActionBarActivity {

    private ListView cameraListView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cameraListView = (ListView) findViewById(R.id.camera_list);
        emptyView = findViewById(R.id.camera_list_empty);
        EventBus.getDefault().registerSticky(this);
        loadCameraList();
        new SubscriptionCheckTask(Global.getApiKey(this)).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_plans) {
            startActivity(new Intent(this, ApplyPlanActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Fills the camera list from the device service, which loads it on first use. */
    private void loadCameraList() {
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Device> devices = new ArrayList<Device>(DeviceSingleton.INSTANCE.getDevices());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraListView.setAdapter(new CameraListArrayAdapter(MainActivity.this, devices));
                        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The legacy free-trial offer: the candidate cameras are shown; accepting verifies each of
     * them with the user's yes to the trial, declining is recorded.
     */
    public void onEventMainThread(SubscriptionCheckEvent event) {
        if (event.getAction() == SubscriptionCheckEvent.CANDIDATE_CAMERA_ARRIVAL) {
            if (!event.getDeviceList().isEmpty()) {
                AskUserApplyFreeTrialDialog dialog = new AskUserApplyFreeTrialDialog();
                dialog.setDeviceList(event.getDeviceList());
                dialog.show(getFragmentManager(), "free_trial_offer");
            }
        } else if (event.getAction() == SubscriptionCheckEvent.USER_ACCEPT_FREE_TRIAL_OFFER) {
            for (Device device : event.getDeviceList()) {
                new DialogSubscriptionRequestor(this, Global.getApiKey(this), device, true).verify();
            }
        } else if (event.getAction() == SubscriptionCheckEvent.USER_DENIED_FREE_TRIAL_OFFER) {
            FreeTrialOfferedEvent.getInstance().setYesNoDeclined(FreeTrialOfferedEvent.YesNoDeclined.Decline);
            FreeTrialOfferedEvent.getInstance().trackEvent();
        }
    }

    /** The server refused the stored token: sign in again. */
    public void onEventMainThread(ServerEvent event) {
        if (event.getEventCode() == ServerEvent.UNAUTHORIZED_REQUEST) {
            EventBus.getDefault().removeStickyEvent(event);
            HubbleApplication.AppConfig.remove("string_PortalToken");
            HubbleApplication.AppConfig.remove("string_PortalUsr");
            Intent intent = new Intent(this, LoginOrRegistrationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
