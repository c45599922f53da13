package com.nxcomm.syvalia.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import base.hubble.Api;
import base.hubble.subscriptions.ServerEvent;

import com.inanny.camera.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devicecommunication.Device;
import com.jalbebex.devicecommunication.DeviceSingleton;
import com.jalbebex.helpers.AsyncPackage;
import com.jalbebex.localytics.FreeTrialOfferedEvent;
import com.jalbebex.p2p.IP2pHandler;
import com.jalbebex.p2p.NetworkChangeReceiver;
import com.jalbebex.p2p.P2pManager;
import com.jalbebex.p2p.P2pUtils;
import com.jalbebex.subscription.ApplyPlanActivity;
import com.jalbebex.subscription.AskUserApplyFreeTrialDialog;
import com.jalbebex.subscription.DialogSubscriptionRequestor;
import com.jalbebex.subscription.SubscriptionCheckEvent;
import com.jalbebex.subscription.SubscriptionCheckTask;
import com.jalbebex.ui.VideoViewFragment;
import com.obbefen.registration.LoginOrRegistrationActivity;
import com.telrezo.ui.AddDeviceFragment;
import com.telrezo.ui.CameraSensorEventLogFragment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import ui.EventLogFragment;

/**
 * The main screen: the account's cameras, and the live view of the one tapped.
 */
public class MainActivity extends ActionBarActivity implements IP2pHandler {
    private static final String CAMERA_FRAGMENT = "camera";

    private ListView cameraListView;
    private View emptyView;
    private NetworkChangeReceiver networkChangeReceiver;

    /** A camera was removed from the account (push message): the list is loaded again. */
    private final BroadcastReceiver cameraListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCameraList(true);
        }
    };
    private boolean streamingViaLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cameraListView = (ListView) findViewById(R.id.camera_list);
        emptyView = findViewById(R.id.camera_list_empty);
        cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchToCameraFragment((Device) parent.getItemAtPosition(position));
            }
        });
        EventBus.getDefault().registerSticky(this);
        P2pUtils.startP2pService(this);
        registerNetworkChangeReceiver();
        registerReceiver(cameraListReceiver, new IntentFilter("broadcast_camera_list"));
        // Offline, or right after the sign-in screen synced it, the list is shown as it is held.
        Intent intent = getIntent();
        loadCameraList(!intent.getBooleanExtra("offline_mode", false) && !intent.getBooleanExtra("skip_server_syn", false));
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
        if (item.getItemId() == R.id.menu_event_log) {
            // While a camera is viewed, its own events; otherwise all cameras' events.
            if (getFragmentManager().findFragmentByTag(CAMERA_FRAGMENT) != null) {
                showCameraEventLog();
            } else {
                showInMainContainer(new EventLogFragment());
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_add_device) {
            showInsteadOfList(new AddDeviceFragment(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterNetworkChangeReceiver();
        unregisterReceiver(cameraListReceiver);
        super.onDestroy();
    }

    /** Fills the camera list from the device service, after a sync with the server if asked. */
    private void loadCameraList(final boolean fromServer) {
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                if (fromServer) {
                    DeviceSingleton.INSTANCE.updateBlocked(false);
                }
                final List<Device> devices = new ArrayList<Device>(DeviceSingleton.INSTANCE.getDevices());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraListArrayAdapter adapter = new CameraListArrayAdapter(MainActivity.this, devices);
                        cameraListView.setAdapter(adapter);
                        P2pManager.getInstance().setAdapter(adapter);
                        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
                        sendBroadcast(new Intent(P2pManager.ACTION_CAMERA_LIST_CHANGED));
                        showEventLogAsked();
                    }
                });
            }
        });
    }

    /** Opened from an event notification: that camera's event log. */
    private void showEventLogAsked() {
        String registrationId = getIntent().getStringExtra("com.jalbebex.deviceRegistrationId");
        Device device = DeviceSingleton.INSTANCE.getDeviceByRegId(registrationId);
        if (device != null) {
            getIntent().removeExtra("com.jalbebex.deviceRegistrationId");
            DeviceSingleton.INSTANCE.setSelectedDevice(device);
            showCameraEventLog();
        }
    }

    /** Back from a camera's view (or the add-device screen) to the camera list, freshly loaded. */
    public void switchToDeviceList() {
        Fragment shown = getFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (shown != null) {
            getFragmentManager().beginTransaction().remove(shown).commit();
        }
        findViewById(R.id.sensor_overlay).setVisibility(View.GONE);
        cameraListView.setVisibility(View.VISIBLE);
        loadCameraList(true);
    }

    /** Back on a screen in the list's place returns to the list; on the list it leaves as before. */
    @Override
    public void onBackPressed() {
        if (cameraListView.getVisibility() == View.GONE && getFragmentManager().getBackStackEntryCount() == 0) {
            switchToDeviceList();
        } else {
            super.onBackPressed();
        }
    }

    /** Shows the camera's live view; a null camera leaves the screen as it is. */
    public void switchToCameraFragment(Device device) {
        if (device == null) {
            return;
        }
        DeviceSingleton.INSTANCE.setSelectedDevice(device);
        showInsteadOfList(new VideoViewFragment(), CAMERA_FRAGMENT);
    }

    /** The list gives its place to the screen; switchToDeviceList brings it back. */
    private void showInsteadOfList(Fragment fragment, String tag) {
        cameraListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        getFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment, tag).commit();
    }

    /** Shows, over the camera view, that the view is for the given sensor type's events. */
    public void displayOverlaySensorEvents(String sensorType) {
        TextView overlay = (TextView) findViewById(R.id.sensor_overlay);
        overlay.setText(getString(R.string.sensor_events_overlay, sensorType));
        overlay.setVisibility(View.VISIBLE);
    }

    /** Whether the camera being viewed answered on the local network. */
    public boolean isStreamingViaLocal() {
        return streamingViaLocal;
    }

    public void setStreamingViaLocal(boolean streamingViaLocal) {
        this.streamingViaLocal = streamingViaLocal;
    }

    public void registerNetworkChangeReceiver() {
        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver(this);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(P2pManager.ACTION_CAMERA_LIST_CHANGED);
            registerReceiver(networkChangeReceiver, filter);
        }
    }

    public void unregisterNetworkChangeReceiver() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
    }

    @Override
    public void onCameraStatusChanged() {
        if (cameraListView.getAdapter() != null) {
            ((CameraListArrayAdapter) cameraListView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkChangeCompleted() {
        loadCameraList(true);
    }

    @Override
    public void onNetworkDisconnected() {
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

    /** The event log of the selected camera (DeviceSingleton's selected device). */
    public void showCameraEventLog() {
        showInMainContainer(new CameraSensorEventLogFragment());
    }

    private void showInMainContainer(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).addToBackStack(null).commit();
    }

    /** The server refused the stored token: sign in again. */
    public void onEventMainThread(ServerEvent event) {
        if (event.getEventCode() == ServerEvent.UNAUTHORIZED_REQUEST) {
            EventBus.getDefault().removeStickyEvent(event);
            HubbleApplication.AppConfig.remove("string_PortalToken");
            HubbleApplication.AppConfig.remove("string_PortalUsr");
            // The next account starts with none of this one's cameras, held or stored.
            DeviceSingleton.INSTANCE.clearDevices();
            Api.getInstance().deleteDatabase();
            // The account's P2P channels end with its session.
            P2pUtils.stopP2pService(this);
            Intent intent = new Intent(this, LoginOrRegistrationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
