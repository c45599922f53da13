/*
 * Fills the motion layout from intent extras. The camera name goes into the text view, and
 * Universal Image Loader loads the snapshot only when an image URL came with the intent.
 */
package com.jalbebex.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.inanny.camera.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the snapshot of a motion event from a push, with the camera's name.
 */
public class MotionEventInteractionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_event);
        ((TextView) findViewById(R.id.motion_camera_name)).setText(getIntent().getStringExtra("string_CameraName"));
        String imageUrl = getIntent().getStringExtra("string_imageUrl");
        // With no "string_imageUrl" extra, no image load is started.
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, (ImageView) findViewById(R.id.motion_snapshot));
        }
    }
}
