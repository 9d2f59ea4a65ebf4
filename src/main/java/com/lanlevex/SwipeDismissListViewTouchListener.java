/*
 * Tracks one touch at a time in fields that ACTION_DOWN fills and reset() clears: the raw start
 * point, the row under the finger and whether a sideways swipe has begun. The listener from
 * makeScrollListener sets mPaused, and only once the caller installs it on the same list does a
 * touch that starts while the list scrolls get ignored. A swipe claims the gesture from the list,
 * moves the row with the finger and, on release, either reports the row to onDismiss or just snaps
 * it back.
 */
package com.lanlevex;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for the rows of a ListView. A row dragged sideways follows the finger; let go
 * past a quarter of the list width, onDismiss gets its adapter position and the row is put back
 * (the callers confirm and reload the list themselves). Taps and long presses pass through.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView mListView;
	private DismissCallbacks mCallbacks;
	private int mSlop;
	private boolean mPaused;	// 스크롤 중에는 스와이프를 보지 않는다

	private float mDownX;
	private float mDownY;
	private int mDownPosition = ListView.INVALID_POSITION;
	private View mDownView;
	private boolean mSwiping;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		mListView = listView;
		mCallbacks = callbacks;
		// Slop is scaled to the screen density, so a swipe needs the same physical distance on
		// every device.
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mPaused = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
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
				reset();
				// The reset above already cleared mDownView, so every MOVE of this gesture returns
				// early too.
				if (mPaused) {
					return false;
				}
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
				// A row that canDismiss refuses keeps mDownView null, so it can never be swiped.
				if (position != ListView.INVALID_POSITION && mCallbacks.canDismiss(position)) {
					mDownPosition = position;
					// getChildAt takes an index among the visible children, not an adapter
					// position: position 12 with first visible 10 is child 2.
					mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
				}
				return false;

			case MotionEvent.ACTION_MOVE:
				if (mDownView == null || mPaused) {
					return false;
				}
				float deltaX = event.getRawX() - mDownX;
				float deltaY = event.getRawY() - mDownY;
				// The swipe starts only once horizontal travel passes the slop and beats vertical
				// travel. With a slop of 16, dx 20 and dy 10 starts it, but dx 20 and dy 25 leaves
				// the gesture to the list.
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX)) {
					mSwiping = true;
					// Stops the list from taking the gesture back as a vertical scroll partway
					// through.
					mListView.requestDisallowInterceptTouchEvent(true);
					// 리스트의 눌림/롱클릭을 취소한다
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mDownView.setTranslationX(deltaX);
					return true;
				}
				return false;

			case MotionEvent.ACTION_UP:
				if (mSwiping) {
					// View and position are copied first because reset() clears the fields before
					// onDismiss runs.
					View downView = mDownView;
					int downPosition = mDownPosition;
					// The threshold uses integer division. A 1080 px list gives 270, so releasing
					// 300 px from the start dismisses and 200 px does not.
					boolean dismiss = Math.abs(event.getRawX() - mDownX) > mListView.getWidth() / 4;
					reset();
					if (dismiss) {
						mCallbacks.onDismiss(mListView, new int[] { downPosition });
					}
					// The row is put back even after a dismiss, since removing it is left to the
					// callback.
					downView.setTranslationX(0);
					return true;
				}
				reset();
				return false;

			case MotionEvent.ACTION_CANCEL:
				if (mDownView != null) {
					mDownView.setTranslationX(0);
				}
				reset();
				return false;
		}
		return false;
	}

	private void reset() {
		mDownView = null;
		mDownPosition = ListView.INVALID_POSITION;
		mSwiping = false;
	}
}
