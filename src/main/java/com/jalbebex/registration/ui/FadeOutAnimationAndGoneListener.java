/*
 * An animation listener holding one view; only the end callback acts, setting the view to GONE so
 * it also stops taking layout space.
 */
package com.jalbebex.registration.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view once its fade-out has run.
 */
public class FadeOutAnimationAndGoneListener implements Animation.AnimationListener {
    private final View view;

    public FadeOutAnimationAndGoneListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
