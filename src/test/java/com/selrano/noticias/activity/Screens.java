package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.robolectric.shadows.ShadowSystemClock;

import android.app.Activity;
import android.content.ContentValues;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.selrano.noticias.R;
import com.selrano.noticias.database.ContentListMetaData.ContentList;

import start.AndroidHost;

/** What the screen tests do as the user (with FromHome): open the app to Lo Ultimo, tap or key-click rows, swipe. */
final class Screens {

	private Screens() {
	}

	/** Opens the app from the launcher, as a new process, and waits until Lo Ultimo shows the homepage's rows. */
	static HomepageActivity home(AndroidHost host) {
		HomepageActivity home = FromHome.open(host);
		ListView list = home.findViewById(R.id.listview);
		assertTrue(host.runUntil(() -> list.getChildCount() > 0, 20000));
		return home;
	}

	/** Waits for the video player that the app starts from the screen and checks that it plays the video given. */
	static VideoPlayerActivity player(AndroidHost host, Activity from, String videoId) {
		assertTrue(host.runUntil(() -> host.current() != from && host.current() instanceof VideoPlayerActivity, 5000));
		VideoPlayerActivity player = (VideoPlayerActivity) host.current();
		String urls = player.getIntent().getStringExtra("videourl"); // "mobile URL|Wi-Fi URL"
		assertTrue(urls, urls.startsWith("http://media.newsapp.example/video/" + videoId + "_240.mp4|"));
		String playing = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString();
		assertTrue(playing, Arrays.asList(urls.split("\\|")).contains(playing));
		return player;
	}

	/** Scrolls the list until the row is on screen and returns the row's view. */
	static View row(AndroidHost host, ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		assertTrue(host.runUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()
				&& list.getChildAt(position - list.getFirstVisiblePosition()) != null, 5000));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a list row. */
	static void tapRow(AndroidHost host, ListView list, int position) {
		View v = row(host, list, position);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		host.runUntil(() -> true, 0);
	}

	/**
	 * Clicks a list row with the keyboard (arrow keys to the row, then Enter). A tap asks the adapter for the row's id
	 * just before the click, which moves a CursorAdapter's cursor to the row; Enter passes the id the list kept, so
	 * the click listener finds the cursor where the last row drawn left it.
	 */
	static void enterOnRow(AndroidHost host, ListView list, int position) {
		list.requestFocus();
		for (int i = 0; i < 20 && list.getSelectedItemPosition() != position; i++) {
			key(list, list.getSelectedItemPosition() < position ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
			host.runUntil(() -> true, 0);
		}
		assertEquals(position, list.getSelectedItemPosition());
		key(list, KeyEvent.KEYCODE_ENTER);
		host.runUntil(() -> true, 0);
	}

	private static void key(View v, int code) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A quick horizontal swipe across the lower part of the view: toNext moves the finger from right to left. */
	static void swipe(AndroidHost host, View v, boolean toNext) {
		float y = v.getHeight() * 0.75f;
		float from = v.getWidth() * (toNext ? 0.8f : 0.2f);
		float to = v.getWidth() * (toNext ? 0.2f : 0.8f);
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, to, y, 0));
		// Let the slide animation's time pass: Gallery's fling re-posts itself at once until its Scroller's time is
		// up, and Robolectric's clock only moves between the looper's tasks.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		host.runUntil(() -> false, 500);
	}

	/** Taps the video row while the video table has no row for the video, then again with it back: the second tap plays it. */
	static void tapVideoWithoutItsRowThenWithIt(AndroidHost host, Activity a, ListView list, int position, int videoId) {
		ContentValues id = new ContentValues();
		id.put("video_id", 90000 + videoId);
		a.getContentResolver().update(ContentList.VIDEO_URI, id, "video_id=" + videoId, null);
		tapRow(host, list, position);
		id.put("video_id", videoId);
		a.getContentResolver().update(ContentList.VIDEO_URI, id, "video_id=" + (90000 + videoId), null);
		tapRow(host, list, position);
		player(host, a, String.valueOf(videoId));
	}
}
