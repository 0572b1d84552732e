/*
 * Tracks one gesture at a time. ACTION_DOWN picks the touched row when the callbacks allow it and
 * starts a VelocityTracker. ACTION_MOVE decides once whether the gesture is a sideways swipe and
 * from then on drags the row, and ACTION_UP slides it out or back. The tracker and down-row fields
 * are shared across these cases and cleared by reset after every UP or CANCEL. mPaused comes only
 * from makeScrollListener's listener, so the list needs both listeners installed.
 */
package com.talrenex.ui.messages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways out of a ListView (API 11+). A row dragged past half the
 * list's width, or flung fast enough, slides out and collapses; then
 * DismissCallbacks.onDismiss is called and the row gets its place, position and opacity back,
 * since the callers keep the row and swap its content for a delete/undo layout. A row dragged
 * less slides back. Touches that are not a sideways drag are left to the list, and swiping is
 * paused while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final DismissCallbacks mCallbacks;
	/**
	 * Distance in pixels a finger must move before a drag can count as a swipe.
	 */
	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final long mAnimationTime;

	/**
	 * Written by the scroll listener, read on every DOWN and MOVE.
	 */
	private boolean mPaused;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private View mDownView;
	private int mDownPosition;
	private VelocityTracker mVelocityTracker;
	/**
	 * Set from slide-out until the collapse ends, so a new DOWN is ignored and only one row is
	 * dismissed at a time.
	 */
	private boolean mAnimating;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// Sixteen times the system minimum, so only a hard fling dismisses a short drag: with a
		// system minimum of 50 px/s, the threshold is 800 px/s.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
		mListView = listView;
		mCallbacks = callbacks;
	}

	/**
	 * For the list's OnScrollListener: swiping stops while the list is being scrolled by touch.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only SCROLL_STATE_TOUCH_SCROLL pauses swiping; both fling and idle clear the
				// flag.
				mPaused = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false still lets the list handle the DOWN for its own clicks and
			// scrolling.
			if (mPaused || mAnimating) {
				return false;
			}
			mDownView = findChildAt((int) event.getRawX(), (int) event.getRawY());
			if (mDownView != null) {
				mDownPosition = mListView.getPositionForView(mDownView);
				// A row the callbacks refuse leaves mVelocityTracker null, so the MOVE and UP of
				// that gesture return false at once.
				if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				} else {
					mDownView = null;
				}
			}
			// DOWN is never consumed, so the list keeps getting the gesture until a swipe is
			// recognised.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker == null || mPaused) {
				return false;
			}
			mVelocityTracker.addMovement(event);
			float deltaX = event.getRawX() - mDownX;
			float deltaY = event.getRawY() - mDownY;
			// The drag must pass the slop and be at least twice as wide as it is tall; with slop 8
			// and deltaX 20, deltaY 9 starts a swipe and deltaY 11 does not.
			if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
				mSwiping = true;
				// Stops parent views from taking over the gesture once it is a swipe.
				mListView.requestDisallowInterceptTouchEvent(true);
				// the list must not treat this gesture as a click or a scroll
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
				// Opacity falls linearly with distance: with a list 400 px wide and deltaX 100,
				// alpha is 0.75, and it reaches 0 at the full width.
				mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mListView.getWidth()));
				return true;
			}
			return false;

		case MotionEvent.ACTION_UP:
			if (mVelocityTracker == null) {
				return false;
			}
			// Read before reset clears mSwiping, so the return value below reflects this gesture.
			boolean swiped = mSwiping;
			if (mSwiping) {
				mVelocityTracker.addMovement(event);
				// Units of 1000 give pixels per second, capped at the system maximum fling speed.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				float dx = event.getRawX() - mDownX;
				float velocityX = mVelocityTracker.getXVelocity();
				float velocityY = mVelocityTracker.getYVelocity();
				int width = mListView.getWidth();
				boolean dismiss = false;
				boolean right = dx > 0;
				// Distance alone decides first; in a list 400 px wide, a 201 px drag dismisses
				// however slowly it ended.
				if (Math.abs(dx) > width / 2) {
					dismiss = true;
				} else if (Math.abs(velocityX) >= mMinFlingVelocity
						&& Math.abs(velocityY) < Math.abs(velocityX) && (velocityX > 0) == right) {
					dismiss = true;
				}
				if (dismiss) {
					// The row leaves by a full list width on the side it was dragged toward.
					slideOut(mDownView, mDownPosition, right ? width : -width);
				} else {
					slideBack(mDownView);
				}
			}
			reset();
			// True only for a swipe, so a plain tap falls through to the list as a click.
			return swiped;

		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker == null) {
				return false;
			}
			// A cancelled swipe always slides back, never dismisses.
			if (mSwiping) {
				slideBack(mDownView);
			}
			reset();
			return false;
		}
		return false;
	}

	/**
	 * Converts screen coordinates to list coordinates and tests each visible child's hit rect;
	 * returns null over a divider, padding or empty space.
	 */
	private View findChildAt(int rawX, int rawY) {
		int[] listPos = new int[2];
		mListView.getLocationOnScreen(listPos);
		int x = rawX - listPos[0];
		int y = rawY - listPos[1];
		Rect rect = new Rect();
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View child = mListView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Leaves mDownPosition and mDownX/mDownY as they were; the next DOWN overwrites them before
	 * they are read again.
	 */
	private void reset() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
		mDownView = null;
		mSwiping = false;
	}

	private void slideBack(View row) {
		// Clearing the listener keeps a slide-out listener left on this row's animator from firing
		// collapse.
		row.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
	}

	private void slideOut(final View row, final int position, int toX) {
		// Set before the animation starts so a DOWN arriving during it is ignored.
		mAnimating = true;
		row.animate().translationX(toX).alpha(0).setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The row's ViewPropertyAnimator keeps its listener for later animations,
						// so it is cleared before the row can be slid back some other time.
						row.animate().setListener(null);
						collapse(row, position);
					}
				});
	}

	private void collapse(final View row, final int position) {
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		// Saved from the layout params, which may be a fixed size or a constant such as
		// WRAP_CONTENT, so the same value can be restored after the collapse.
		final int originalHeight = lp.height;
		// The height animates from the row's measured height down to 1 pixel, updating the layout
		// params on each frame.
		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(mAnimationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// position is the one captured at DOWN, sent as a one-element array.
				mCallbacks.onDismiss(mListView, new int[] { position });
				// the row stays in the list: give it back its look and height
				row.setTranslationX(0);
				row.setAlpha(1f);
				lp.height = originalHeight;
				row.setLayoutParams(lp);
				// Only now can a new swipe begin, after onDismiss has returned and the row is
				// restored.
				mAnimating = false;
			}
		});
		animator.start();
	}
}
