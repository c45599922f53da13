/*
 * Shows the user's active subscription plan and lets them choose which cameras use it, then sends
 * the changes to the server. onCreate loads the plan and the per-device subscriptions on a
 * background thread and hands both to updateUI, which picks the data or no-data layout and fills
 * ApplyPlanAdapter. Saving runs on another thread. Devices switched off are first sent with a null
 * plan, and only if that succeeds are devices switched on sent with the user's plan. The
 * isRequesting flag is set while either thread runs, and back, home and save do nothing until it
 * is cleared.
 */
package com.jalbebex.subscription;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.hubble.Api;
import base.hubble.Models;
import base.hubble.SubscriptionWrapper;
import base.hubble.subscriptions.UserSubscription;

import com.jalbebex.registration.AnalyticsController;
import com.inanny.camera.R;
import com.nxcomm.syvalia.ui.Global;

import java.util.List;

import retrofit.client.Response;

public class ApplyPlanActivity extends ActionBarActivity {
    private final static String TAG = "ApplyPlanActivity";

    private ApplyPlanAdapter adapter;
    private TextView txtPlanId, txtSlotRemain;
    private ProgressBar progressBar;
    private MenuItem menuSave;
    /**
     * True while a load or save thread is running; it is written from both the worker and UI
     * threads and read by the back, home and save handlers.
     */
    private boolean isRequesting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_plan);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        txtPlanId = (TextView) findViewById(R.id.txt_plan_id);
        txtSlotRemain = (TextView) findViewById(R.id.txt_plan_remain);

        final ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter calls this on each switch toggle with the tier limit minus the devices it
        // now counts on the plan, so the remaining-slot text stays current without a reload.
        adapter = new ApplyPlanAdapter(this, new ApplyPlanAdapter.Listener() {
            @Override
            public void onSlotRemainChanged(int slotRemain) {
                txtSlotRemain.setText(String.valueOf(slotRemain));
            }
        });
        listView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);
        // Set before the load starts, so back, home and save are ignored from the first moment.
        isRequesting = true;

        // The network calls block, so they run off the UI thread; any failure leaves userPlan or
        // devices null, and updateUI then shows the no-data layout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String apiKey = Global.getApiKey(ApplyPlanActivity.this);
                String userPlan = null;
                Models.DeviceSubscriptionData devices = null;

                Models.ApiResponse<SubscriptionWrapper> uResponse = null;
                try {
                    uResponse = Api.getInstance().
                            getService().getUserSubscriptions(apiKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Load User Subscriptions failed");
                }

                if (uResponse == null || !"200".equals(uResponse.getStatus()) ||
                        uResponse.getData() == null) {
                    Log.d(TAG, "Get User Subscriptions failed");
                } else {
                    List<UserSubscription> userSubscriptions = uResponse.getData().getPlans();
                    if (userSubscriptions != null && userSubscriptions.size() > 0) {
                        for (UserSubscription item : userSubscriptions) {
                            // The first plan whose state is exactly "active" wins and later active
                            // plans are ignored; if none is active, userPlan stays null.
                            if ("active".equals(item.getState())) {
                                userPlan = item.getPlanId();
                                break;
                            }
                        }
                    }

                    // Device subscriptions are not fetched for an empty or freemium plan, which
                    // leaves devices null so updateUI shows the no-data layout.
                    if (TextUtils.isEmpty(userPlan) || userPlan.equals("freemium")) {
                        Log.d(TAG, "User plan id is empty or freemium");
                    } else {
                        Models.ApiResponse<Models.DeviceSubscriptionData> dResponse = null;
                        try {
                            dResponse = Api.getInstance().
                                    getService().getDeviceSubscriptions(apiKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "Load Device Subscriptions failed");
                        }

                        // Unlike the user call, a 200 reply with null data is accepted here, and
                        // updateUI then treats the null devices as no data.
                        if (dResponse == null || !"200".equals(dResponse.getStatus())) {
                            Log.d(TAG, "Get Device Subscriptions failed");
                        } else {
                            devices = dResponse.getData();

                            Log.d(TAG, "Load all subscriptions successful");
                        }
                    }
                }

                // Cleared before updateUI posts to the UI thread, so the controls unlock as the
                // result is shown.
                isRequesting = false;
                updateUI(userPlan, devices);
            }
        }).start();
    }

    /**
     * Posts to the UI thread because it is called from the load worker. A plan and device data are
     * both needed to show the list. menuSave may still be null if the menu is not built yet;
     * onCreateOptionsMenu covers that case by reading the no-data layout's visibility.
     */
    private void updateUI(final String userPlan, final Models.DeviceSubscriptionData devices) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);

                if (TextUtils.isEmpty(userPlan) || devices == null) {
                    if (menuSave != null) {
                        menuSave.setVisible(false);
                    }
                    txtPlanId.setText(getString(R.string.have_no_plan));
                    txtSlotRemain.setText("");

                    findViewById(R.id.layout_has_data).setVisibility(View.GONE);
                    findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                } else {
                    if (menuSave != null) {
                        menuSave.setVisible(true);
                    }
                    txtPlanId.setText(userPlan);
                    // The slots left come from the server's data for this plan; the adapter's
                    // listener overwrites this text after each toggle.
                    txtSlotRemain.setText(String.valueOf(devices.getSlotRemain(userPlan)));

                    findViewById(R.id.layout_has_data).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_no_data).setVisibility(View.GONE);

                    adapter.setUserPlan(userPlan);
                    // setDevices also records each device's current plan as the baseline, and a
                    // later save sends only the devices whose plan differs from it.
                    adapter.setDevices(devices.getDevices());

                    AnalyticsController.getInstance().setSubscriptionType(userPlan);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_apply_plan, menu);
        menuSave = menu.findItem(R.id.menu_save);
        // The plans may arrive before the menu is made; Save then shows only when they were found.
        menuSave.setVisible(findViewById(R.id.layout_no_data).getVisibility() != View.VISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and save return true even when they are ignored during a request, so the event
        // counts as handled and goes no further.
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (!isRequesting) {
                    finish();
                }
                break;
            case R.id.menu_save:
                if (!isRequesting) {
                    saveSubscriptions();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void saveSubscriptions() {
        final String apiKey = Global.getApiKey(this);
        // Set on the UI thread before the worker starts, so a second tap on save is ignored at
        // once.
        isRequesting = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // These are devices switched from a plan to none. The list is null when the
                // adapter has no devices; the first pass is then skipped and success stays true.
                List<String> devices = adapter.getUnsubscribedDevices();

                boolean success = true;
                int tryCount = 0;

                if (devices != null && devices.size() > 0) {
                    log(devices, "Unsubscribed: ");

                    showProgressBar();

                    // Up to 5 attempts. A non-200 reply waits 500 ms before the next try, but a
                    // thrown exception retries at once.
                    do {
                        tryCount++;

                        try {
                            Response response = Api.getInstance().getService().
                                    applySubscription(apiKey, null, devices);

                            if (response != null && 200 == response.getStatus()) {
                                success = true;
                            } else {
                                success = false;
                            }

                            if (success) {
                                Log.d(TAG, "Apply subscriptions null successful. Next step.");
                            } else {
                                Log.d(TAG, "Apply subscriptions null failed. Try again.");

                                Thread.sleep(500);
                            }
                        } catch (Exception e) {
                            success = false;
                        }
                    } while (!success && tryCount < 5);
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Nothing
                }

                if (success) {
                    // Records the cleared devices as having no plan in the baseline. If the second
                    // pass then fails and the user saves again, these devices are not sent a
                    // second time.
                    adapter.syncSubscriptions(devices, null);
                    // These are devices switched on since the baseline; for example, a device
                    // backed up with no plan and now on the user's plan is included.
                    devices = adapter.getSubscribedDevices();

                    if (devices != null && devices.size() > 0) {
                        log(devices, "Subscribed: ");

                        showProgressBar();

                        tryCount = 0;

                        String planId = adapter.getUserPlan();

                        do {
                            tryCount++;

                            try {
                                Response response = Api.getInstance().getService().
                                        applySubscription(apiKey, planId, devices);

                                if (response != null && 200 == response.getStatus()) {
                                    success = true;
                                } else {
                                    success = false;
                                }

                                if (success) {
                                    Log.d(TAG, "Apply subscriptions " +
                                            planId + " successful. Complete task.");
                                } else {
                                    Log.d(TAG, "Apply subscriptions " +
                                            planId + " failed. Try again.");

                                    Thread.sleep(500);
                                }
                            } catch (Exception e) {
                                success = false;
                            }
                        } while (!success && tryCount < 5);

                        // The devices from this pass are not written to the baseline, so a later
                        // save sends them again.
                        if (!success) {
                            Log.d(TAG, "Apply subscriptions " +
                                    planId + " failed 5 times. Stop task.");
                        }
                    }
                } else {
                    Log.d(TAG, "Apply subscriptions null failed 5 times. Stop task.");
                }

                // success is reassigned above, so the UI runnable needs a final copy.
                final boolean finalResult = success;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endSubscriptions(finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the UI thread. On success the screen closes; on failure it stays open with the
     * user's edits, so save can be tried again.
     */
    private void endSubscriptions(boolean isSuccessful) {
        isRequesting = false;
        progressBar.setVisibility(View.GONE);

        if (isSuccessful) {
            finish();
        }
    }

    /**
     * Builds a string such as "Subscribed: a, b, " with a trailing separator; it is used only for
     * the debug log.
     */
    private void log(List<String> devices, String prefix) {
        String logContent = prefix;

        for (String device : devices) {
            logContent = logContent + device + ", ";
        }

        Log.d(TAG, logContent);
    }

    private void showProgressBar() {
        // Called from the save worker. The visibility check skips posting when the bar is already
        // shown, and the change itself is posted to the UI thread.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a load or save runs, so the screen cannot close in the middle of a
        // request.
        if (!isRequesting) {
            super.onBackPressed();
        }
    }
}
