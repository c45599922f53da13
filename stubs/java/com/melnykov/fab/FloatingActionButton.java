// Stand-in for com.melnykov.fab.FloatingActionButton (its served AAR needs an unserved support
// library): an ImageButton whose show()/hide() set its visibility, without animation.
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** Hides the button; the animate flag is accepted and ignored. */
    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
