/*
 * Builder gathers the activity, the view, the starting margins and the edge-snap flag. build()
 * adds the view to the activity's content frame at those margins and registers the new object as
 * the view's touch listener. Each move changes the view's layout margins, clamped to the parent. A
 * gesture that never leaves the touch slop is delivered as a click. With needNearEdge set,
 * releasing a drag snaps the view to the nearer side.
 */
package com.ixvavia.cf.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

//把一个 View 悬浮在 Activity 内容上并可拖动;没有拖动的点击照常交给它的点击监听
public class SonnyJackDragView implements View.OnTouchListener {
    private final View view;
    private final boolean needNearEdge;
    /**
     * Distance in pixels a finger may travel before a press becomes a drag, scaled to the screen
     * density.
     */
    private final int touchSlop;
    /**
     * The same params object is edited and set again on each move, so its margins hold the view's
     * position.
     */
    private final FrameLayout.LayoutParams params;
    /**
     * Raw, screen-relative coordinates of the last applied event, so the view's own movement does
     * not skew the next delta.
     */
    private float lastX, lastY;
    /**
     * Set once the slop is exceeded in the current gesture, and cleared on every DOWN.
     */
    private boolean dragged;

    private SonnyJackDragView(Builder builder) {
        view = builder.view;
        needNearEdge = builder.needNearEdge;
        touchSlop = ViewConfiguration.get(builder.activity).getScaledTouchSlop();
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = builder.defaultLeft;
        params.topMargin = builder.defaultTop;
        // The content view is a FrameLayout, so the margins position the view, and adding it last
        // draws it above the rest.
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        content.addView(view, params);
        view.setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Actions other than these three, such as CANCEL, change nothing but are still consumed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                // The slop is tested only before a drag begins. In BridgeTest a DOWN at (10,10)
                // and a MOVE to (60,90) give hypot(50,80), about 94 px, so the view moves by 50
                // and 80.
                if (!dragged && Math.hypot(dx, dy) < touchSlop) {
                    break;
                }
                dragged = true;
                // The casts drop fractions, and lastX and lastY then jump to the finger, so those
                // fractions are not carried over. When the view is clamped at an edge, lastX still
                // follows the finger.
                moveTo(params.leftMargin + (int) dx, params.topMargin + (int) dy);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // onTouch always returns true, which stops the view's own click handling, so
                    // an undragged press reaches its OnClickListener only through this call.
                    v.performClick();
                } else if (needNearEdge) {
                    int parentWidth = ((View) v.getParent()).getWidth();
                    // Compares the view's centre with the parent's. For a parent of 1080 and a
                    // view of 200, a margin of 300 gives 400 < 540 and snaps left, while a margin
                    // of 500 gives 600 and goes right.
                    boolean left = params.leftMargin + v.getWidth() / 2 < parentWidth / 2;
                    // Passing parentWidth relies on the clamp in moveTo: 1080 becomes 880, flush
                    // with the right edge.
                    moveTo(left ? 0 : parentWidth, params.topMargin);
                }
                break;
        }
        return true;
    }

    //留在父布局之内
    private void moveTo(int left, int top) {
        View parent = (View) view.getParent();
        // Clamps to [0, parent size − view size], so 0..880 in the example above. When the view is
        // larger than the parent the upper bound is negative and max yields 0.
        params.leftMargin = Math.max(0, Math.min(left, parent.getWidth() - view.getWidth()));
        params.topMargin = Math.max(0, Math.min(top, parent.getHeight() - view.getHeight()));
        // Setting the params again requests a layout with the new margins.
        view.setLayoutParams(params);
    }

    /**
     * Unset fields keep Java defaults: margins 0 and no edge snapping.
     */
    public static class Builder {
        private Activity activity;
        private View view;
        private int defaultLeft;
        private int defaultTop;
        private boolean needNearEdge;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setDefaultLeft(int defaultLeft) {
            this.defaultLeft = defaultLeft;
            return this;
        }

        public Builder setDefaultTop(int defaultTop) {
            this.defaultTop = defaultTop;
            return this;
        }

        public Builder setNeedNearEdge(boolean needNearEdge) {
            this.needNearEdge = needNearEdge;
            return this;
        }

        /**
         * Building attaches the view at once; a second build with the same view fails in addView,
         * because a view can have only one parent.
         */
        public SonnyJackDragView build() {
            return new SonnyJackDragView(this);
        }
    }
}
