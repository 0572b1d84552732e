/*
 * Tests SwipeDismissListViewTouchListener on a three-row ListView. setUp wires the listener as
 * both touch and scroll listener, with callbacks that record the positions asked about and
 * dismissed. drag() then sends a synthetic down, move, move, up gesture across the second row. The
 * tests check whether onDismiss ran and that the row's translation, alpha and height end where
 * they began, so the recycled view is reusable.
 */
package com.talrenex.ui.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissListViewTouchListenerTest {

	private ListView list;
	private SwipeDismissListViewTouchListener listener;
	/**
	 * Every position passed to canDismiss, in call order, with duplicates kept.
	 */
	private final List<Integer> asked = new ArrayList<Integer>();
	/**
	 * One entry per onDismiss call, holding the positions that call reported.
	 */
	private final List<int[]> dismissed = new ArrayList<int[]>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		// Idling the main looper lets the list lay out its rows, so getChildAt(1) is not null in
		// the tests.
		shadowOf(Looper.getMainLooper()).idle();
		// wired as MessagesFragment and CallHistoryActivity do
		listener = new SwipeDismissListViewTouchListener(list,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					public boolean canDismiss(int position) {
						asked.add(position);
						return true;
					}

					public void onDismiss(ListView lv, int[] positions) {
						assertSame(list, lv);
						dismissed.add(positions);
					}
				});
		list.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return listener.onTouch(v, e);
			}
		});
		// Lets the listener see scroll state changes, which it uses to stop swipes while the list
		// scrolls.
		list.setOnScrollListener(listener.makeScrollListener());
	}

	/** Drags row 1 sideways by dx; returns what the listener answered to the up event. */
	private boolean drag(float dx) {
		View row = list.getChildAt(1);
		int[] loc = new int[2];
		list.getLocationOnScreen(loc);
		// The gesture starts a quarter of the width in, so even a 0.7-width drag stays inside the
		// list. With a width of 480 it runs from 120 to 456.
		float x = loc[0] + list.getWidth() / 4f;
		// Vertical centre of row 1 in screen coordinates, since the list's location is added to
		// the row's top.
		float y = loc[1] + row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
		// Moves go halfway at 100 ms and all the way at 200 ms, all sharing one down time so they
		// form one gesture.
		list.dispatchTouchEvent(event(t, t + 100, MotionEvent.ACTION_MOVE, x + dx / 2, y));
		list.dispatchTouchEvent(event(t, t + 200, MotionEvent.ACTION_MOVE, x + dx, y));
		// The up event goes straight to listener.onTouch so that drag can return the listener's
		// own answer.
		boolean consumed = listener.onTouch(list, event(t, t + 300, MotionEvent.ACTION_UP, x + dx, y));
		// Advancing the looper two seconds lets the slide, fade and collapse animations and their
		// end callbacks finish before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return consumed;
	}

	private static MotionEvent event(long down, long time, int action, float x, float y) {
		return MotionEvent.obtain(down, time, action, x, y, 0);
	}

	@Test
	public void longSwipe_callsOnDismissThenRestoresRow() {
		View row = list.getChildAt(1);
		// The height is saved before the swipe so the test can check that the row is restored
		// after dismissal.
		int height = row.getLayoutParams().height;
		assertTrue(drag(list.getWidth() * 0.7f));
		assertEquals(1, dismissed.size());
		assertArrayEquals(new int[] { 1 }, dismissed.get(0));
		assertTrue(asked.contains(1));
		// After onDismiss the row must be reset to no offset and full opacity, or a recycled view
		// would show up shifted or faded.
		assertEquals(0f, row.getTranslationX(), 0f);
		assertEquals(1f, row.getAlpha(), 0f);
		assertEquals(height, row.getLayoutParams().height);
	}

	@Test
	public void shortSwipe_slidesBackWithoutDismiss_andPausedWhileScrolling() {
		View row = list.getChildAt(1);
		// A 0.2-width drag is expected to stay under the dismiss distance, so the row slides back.
		assertTrue(drag(list.getWidth() * 0.2f));
		assertTrue(dismissed.isEmpty());
		assertEquals(0f, row.getTranslationX(), 0f);
		assertEquals(1f, row.getAlpha(), 0f);

		// a plain tap is left to the list
		assertFalse(drag(0));
		assertTrue(dismissed.isEmpty());

		// no swipe starts while the list scrolls
		listener.makeScrollListener().onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// The scroll state is never set back to idle, so swipes stay paused for the rest of this
		// test.
		assertFalse(drag(list.getWidth() * 0.7f));
		assertTrue(dismissed.isEmpty());
	}
}
