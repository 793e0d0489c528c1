package com.selrano.noticias.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves one photo per fling and counts the user's swipes; every
 * "trigger" swipes it tells the SwipeCountListener (the photo screen then shows an interstitial ad).
 */
public class PhotoGallery extends Gallery {

	public interface SwipeCountListener {
		void swipesCompleted(Integer count);
	}

	private SwipeCountListener m_swipeCountListener;
	private int m_swipeCountTrigger = 0;
	private int m_swipeCount = 0;
	// selected photo when the current touch began, and whether the touch flung to another photo
	private int m_downPosition;
	private boolean m_flung = false;

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeCountTrigger(int trigger) {
		m_swipeCountTrigger = trigger;
	}

	public void setSwipeCountListener(SwipeCountListener listener) {
		m_swipeCountListener = listener;
	}

	/** A fling moves one photo to the left or right, however fast it is. */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		if (onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
			m_flung = true;
		}
		return true;
	}

	/** Counts one swipe per touch that flung or dragged to another photo. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			m_downPosition = getSelectedItemPosition();
			m_flung = false;
		}
		boolean handled = super.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP
				&& (m_flung || getSelectedItemPosition() != m_downPosition)) {
			m_swipeCount++;
			if (m_swipeCountTrigger > 0 && m_swipeCount >= m_swipeCountTrigger) {
				int count = m_swipeCount;
				m_swipeCount = 0;
				if (m_swipeCountListener != null) {
					m_swipeCountListener.swipesCompleted(count);
				}
			}
		}
		return handled;
	}
}
