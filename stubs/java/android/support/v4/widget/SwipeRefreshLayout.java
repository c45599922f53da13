// Stand-in for android.support.v4.widget.SwipeRefreshLayout (support library, not served here): a
// small FrameLayout that holds one scrolling child. Dragging down while the child is at its top
// (by more than the trigger distance) starts a refresh: isRefreshing() turns true and the
// listener's onRefresh() is called. While refreshing, a thin bar in the colour scheme is drawn at
// the top; setRefreshing(false) ends it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float TRIGGER_DP = 64f;
    private static final float BAR_DP = 4f;

    private OnRefreshListener listener;
    private boolean refreshing;
    private int[] colors = new int[] { Color.GRAY };
    private final Paint barPaint = new Paint();
    private final int touchSlop;
    private final float triggerDistance;
    private final float barHeight;

    private float downX;
    private float downY;
    private boolean pulling;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DP * density;
        barHeight = BAR_DP * density;
        setWillNotDraw(false);
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] resolved = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            resolved[i] = getContext().getColor(colorResIds[i]);
        }
        colors = resolved.length > 0 ? resolved : new int[] { Color.GRAY };
        invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the indicator; it does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean canChildScrollUp() {
        if (getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(0);
        return child.canScrollVertically(-1);
    }

    private boolean canStartPull() {
        return isEnabled() && !refreshing && !canChildScrollUp();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A list at its top asks not to be intercepted as soon as it sees a drag; the downward
        // pull is this layout's then, so the request is ignored while a pull could start.
        if (disallowIntercept && canStartPull()) {
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            pulling = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = isDownwardDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the child did not take the touch (e.g. an empty list).
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canStartPull()) {
                    pulling = isDownwardDrag(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean trigger = pulling && canStartPull() && ev.getY() - downY > triggerDistance;
                pulling = false;
                if (trigger) {
                    startRefresh();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return true;
            default:
                return pulling;
        }
    }

    private boolean isDownwardDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        float dx = Math.abs(ev.getX() - downX);
        return dy > touchSlop && dy > dx;
    }

    private void startRefresh() {
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing) {
            return;
        }
        float segment = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            barPaint.setColor(colors[i]);
            canvas.drawRect(i * segment, 0, (i + 1) * segment, barHeight, barPaint);
        }
    }
}
