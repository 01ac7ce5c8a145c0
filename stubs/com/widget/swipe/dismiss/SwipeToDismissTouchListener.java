// Stand-in for the swipe-to-dismiss list helper the history screens use: a row dragged sideways
// further than half the list's width is dismissed through the callback; while the list scrolls,
// no swipe starts.
package com.widget.swipe.dismiss;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeToDismissTouchListener implements View.OnTouchListener {
    public interface DismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);

        boolean canDismiss(int position);
    }

    private final ListView listView;
    private final DismissCallback callback;
    private final int slop;
    private boolean paused;
    private boolean swiping;
    private float downX;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;

    public SwipeToDismissTouchListener(ListView listView, DismissCallback callback) {
        this.listView = listView;
        this.callback = callback;
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = paused ? ListView.INVALID_POSITION
                        : listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition != ListView.INVALID_POSITION && callback.canDismiss(downPosition)) {
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                } else {
                    downView = null;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null || paused) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > listView.getWidth() / 2f;
                if (downView != null) {
                    downView.setTranslationX(0);
                }
                boolean consumed = swiping;
                swiping = false;
                downView = null;
                if (dismiss) {
                    callback.onDismiss(listView, new int[] {downPosition});
                }
                return consumed;
            default:
                return false;
        }
    }
}
