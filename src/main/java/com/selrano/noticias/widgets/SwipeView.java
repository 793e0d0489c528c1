package com.selrano.noticias.widgets;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager: the pages sit side by side in an inner horizontal LinearLayout, each one screen wide.
 * A swipe snaps to the next/previous page; the listeners hear of every snap.
 */
public class SwipeView extends HorizontalScrollView {

	public interface OnPageChangedListener {
		void onPageChange(SwipeView swipeView);
		void onPageCountChanged(int previousPageNumber, int nextPageNumber);
	}

	private LinearLayout m_childContainer;
	private ArrayList<OnPageChangedListener> m_listeners = new ArrayList<OnPageChangedListener>();
	private int m_pageWidth;
	private int m_currentPage = 0;
	// direction of the fling of the current touch (>0 next page, <0 previous page, 0 none)
	private int m_flingVelocity = 0;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// until the view is measured a page is as wide as the display
		m_pageWidth = getResources().getDisplayMetrics().widthPixels;
		m_childContainer = new LinearLayout(context);
		m_childContainer.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(m_childContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Adds a page (one screen wide) after the last one. */
	@Override
	public void addView(View page) {
		m_childContainer.addView(page, new LinearLayout.LayoutParams(m_pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The layout that holds the pages; child i is page i. */
	public LinearLayout getChildContainer() {
		return m_childContainer;
	}

	/** Shows the given page at once (also before the first layout). */
	public void scrollToPage(int page) {
		m_currentPage = page;
		scrollTo(m_currentPage * m_pageWidth, 0);
	}

	public void addOnPageChangeListener(OnPageChangedListener listener) {
		m_listeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0 && width != m_pageWidth) {
			m_pageWidth = width;
			for (int i = 0; i < m_childContainer.getChildCount(); i++) {
				m_childContainer.getChildAt(i).getLayoutParams().width = m_pageWidth;
			}
			m_childContainer.forceLayout();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// a scroll asked for before the first layout is clamped to 0, so it is done again here
		if (changed) {
			scrollTo(m_currentPage * m_pageWidth, 0);
		}
	}

	/** Called by the touch handling on a fast swipe; only its direction is kept, the snap does the scrolling. */
	@Override
	public void fling(int velocityX) {
		m_flingVelocity = velocityX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			m_flingVelocity = 0;
		}
		boolean handled = super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			snapToPage();
			return true;
		}
		return handled;
	}

	private void snapToPage() {
		int previousPage = m_currentPage;
		int nextPage;
		if (m_flingVelocity > 0) {
			nextPage = previousPage + 1;
		} else if (m_flingVelocity < 0) {
			nextPage = previousPage - 1;
		} else {
			nextPage = (getScrollX() + m_pageWidth / 2) / m_pageWidth;
		}
		m_flingVelocity = 0;
		nextPage = Math.max(0, Math.min(nextPage, m_childContainer.getChildCount() - 1));
		m_currentPage = nextPage;
		smoothScrollTo(nextPage * m_pageWidth, 0);
		for (OnPageChangedListener listener : m_listeners) {
			listener.onPageChange(this);
			if (nextPage != previousPage) {
				listener.onPageCountChanged(previousPage, nextPage);
			}
		}
	}
}
