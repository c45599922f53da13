package com.syvalia;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets the user dismiss a row of a ListView by swiping it sideways. Set on the list with
 * setOnTouchListener. The row follows the finger; let go past half the list's width and it is
 * dismissed: it slides back into place and onDismiss gets its list position (the callbacks remove
 * it from the adapter). Let go earlier and it slides back only.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /** Whether the row at this list position may be swiped away. */
        boolean canDismiss(int position);

        /** The rows dismissed, list positions, highest first. */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;

    private float downX;
    private float downY;
    private View downView;
    private int downPosition = ListView.INVALID_POSITION;
    private boolean swiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    // The gesture is ours from now on: the list stops scrolling or pressing the row
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasSwiping = swiping;
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > listView.getWidth() / 2;
                if (downView != null) {
                    downView.setTranslationX(0);
                }
                int position = downPosition;
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                if (dismiss) {
                    callbacks.onDismiss(listView, new int[] { position });
                }
                return wasSwiping;

            default:
                return false;
        }
    }
}
