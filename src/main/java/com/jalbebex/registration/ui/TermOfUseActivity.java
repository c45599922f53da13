/*
 * Loads the policy page in a WebView when a path is given, then waits for the accept button.
 * Accepting fetches the latest policy version from the server on a background thread. Back on the
 * main thread, it either shows a connection toast and stays, or finishes with the version as a
 * float.
 */
package com.jalbebex.registration.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import base.hubble.Api;
import base.hubble.Models;

import com.inanny.camera.R;
import com.jalbebex.helpers.AsyncPackage;

/**
 * Shows the terms of use at "policy_path". Accepting returns RESULT_OK with the accepted
 * policy version as the float extra "choice_option"; going back refuses.
 */
public class TermOfUseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_use);
        String policyPath = getIntent().getStringExtra("policy_path");
        if (policyPath != null) {
            ((WebView) findViewById(R.id.term_of_use_view)).loadUrl(policyPath);
        }
        findViewById(R.id.term_of_use_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });
    }

    private void accept() {
        AsyncPackage.doInBackground(new Runnable() {
            @Override
            public void run() {
                // A null version stands for every failure: no response, no data and a runtime
                // exception from the call all lead to the toast.
                String version = null;
                try {
                    Models.ApiResponse<Models.Policies> res = Api.getInstance().getService().getLatestPolicies();
                    if (res != null && res.getData() != null) {
                        version = res.getData().getVersion();
                    }
                } catch (RuntimeException e) {
                    version = null;
                }
                final String acceptedVersion = version;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen stays open, so the user can press accept again to retry.
                        if (acceptedVersion == null) {
                            Toast.makeText(TermOfUseActivity.this, R.string.unable_to_connect_to_server, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent data = new Intent();
                        // Commas become dots so that, for example, "1,2" parses as 1.2f.
                        data.putExtra("choice_option", Float.parseFloat(acceptedVersion.replace(",", ".")));
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }
}
