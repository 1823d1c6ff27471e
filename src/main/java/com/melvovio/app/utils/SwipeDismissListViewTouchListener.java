/*
 * Tracks one touch gesture at a time over a ListView through fields shared between calls:
 * ACTION_DOWN records the start point and picks a row, ACTION_MOVE turns the gesture into a swipe
 * once it is clearly sideways, and ACTION_UP or ACTION_CANCEL puts the row back and may report it.
 * The paused flag is written only by the listener from makeScrollListener, so that listener must
 * be installed on the same list for the scroll check to work. All per-gesture state is reset at
 * the end of each gesture, before onDismiss runs.
 */
package com.melvovio.app.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways to dismiss it: the row follows the finger and, let go past
 * half the list's width, is handed to the callbacks; a shorter swipe puts it back. Swipes are
 * ignored while the list scrolls (makeScrollListener).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	/**
	 * canDismiss is asked once, at touch-down, for the row under the finger. onDismiss gets an
	 * array holding only that one position.
	 */
	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final DismissCallbacks callbacks;
	/**
	 * Minimum sideways travel, in pixels, before a move counts as a swipe.
	 */
	private final int slop;
	/**
	 * Null when this gesture cannot swipe: the list was scrolling, no row was hit, or canDismiss
	 * refused.
	 */
	private View row;
	/**
	 * Set by rowAt as a side effect and read when the dismiss is reported.
	 */
	private int position;
	private float downX, downY;
	private boolean swiping, paused;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		this.listView = listView;
		this.callbacks = callbacks;
		slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll pauses swiping; a fling or an idle state clears the
				// flag.
				paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Measured from the last ACTION_DOWN; on ACTION_DOWN itself the value is stale and unused.
		float dx = event.getX() - downX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			row = paused ? null : rowAt((int) downX, (int) downY);
			// Returns false so the list still receives the down and can start a tap or a scroll.
			return false;
		case MotionEvent.ACTION_MOVE:
			// Checked again on every move until it passes. With a slop of 16, a move to dx 20, dy
			// 5 starts a swipe; dx 20, dy 30 does not yet.
			if (row != null && !swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				swiping = true;
				// Keeps the list's parents from taking over the gesture once it is a swipe.
				listView.requestDisallowInterceptTouchEvent(true);
				// The list stops treating the touch as a tap or a scroll.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping)
				row.setTranslationX(dx);
			// Moves are consumed only while swiping, so a vertical drag still reaches the list.
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean swiped = swiping;
			// Integer half width: on a 1080 px list the threshold is 540, so dx -600 dismisses and
			// dx 500 snaps back. A cancelled gesture never dismisses.
			boolean dismiss = swiped && event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > listView.getWidth() / 2;
			if (row != null)
				row.setTranslationX(0);
			row = null;
			// State is cleared before the callback, so a callback that changes the list starts
			// from a clean gesture.
			swiping = false;
			if (dismiss)
				callbacks.onDismiss(listView, new int[] { position });
			// A plain tap returns false and passes through as a click.
			return swiped;
		}
		return false;
	}

	/**
	 * Hit-tests the visible children, whose hit rects are in the list's own coordinates.
	 */
	private View rowAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				position = listView.getPositionForView(child);
				return callbacks.canDismiss(position) ? child : null;
			}
		}
		return null;
	}
}
