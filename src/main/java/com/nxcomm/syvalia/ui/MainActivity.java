package com.nxcomm.syvalia.ui;

import android.app.Fragment;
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
import com.obbefen.registration.LoginOrRegistrationActivity;
import com.telrezo.ui.CameraSensorEventLogFragment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import ui.EventLogFragment;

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_event_log) {
            showInMainContainer(new EventLogFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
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
            Intent intent = new Intent(this, LoginOrRegistrationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
