/*
 * Draws one dot per page, with the dot at m_currentPage in COLOR_CURRENT_PAGE and the rest light
 * grey. setPageCount changes the measured width, so it requests a layout as well as a redraw;
 * setCurrentPage only redraws. setPager hooks a SwipeView listener so each page change moves the
 * highlight.
 */
package com.selrano.noticias.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page, the current page's dot in another colour.
 * Follows a SwipeView given with setPager.
 */
public class PageCounterView extends View {

	private static final int COLOR_PAGE = Color.LTGRAY;
	private static final int COLOR_CURRENT_PAGE = 0xFF1E6BD8;

	private int m_pageCount = 0;
	private int m_currentPage = 0;
	private float m_radius;
	private Paint m_paint;

	public PageCounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp, so 6 px at density 2.0.
		m_radius = 3 * getResources().getDisplayMetrics().density;
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setStyle(Paint.Style.FILL);
	}

	public void setPageCount(int pageCount) {
		m_pageCount = pageCount;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int page) {
		// There is no range check: a page outside 0 to count-1 leaves every dot grey.
		m_currentPage = page;
		invalidate();
	}

	/** Moves the current dot whenever the pager snaps to another page. */
	public void setPager(SwipeView pager) {
		pager.addOnPageChangeListener(new SwipeView.OnPageChangedListener() {
			public void onPageChange(SwipeView swipeView) {
			}

			public void onPageCountChanged(int previousPageNumber, int nextPageNumber) {
				setCurrentPage(nextPageNumber);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes three radii, two for the dot and one for the gap; 5 pages at a 6 px
		// radius need 90 px plus padding.
		int width = (int) (m_pageCount * 3 * m_radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * m_radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_pageCount <= 0) {
			return;
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// a dot every 3 radii, closer (and smaller) when that does not fit
		float step = Math.min(3 * m_radius, width / m_pageCount);
		// With 100 pages in 200 px, step is 2 px and the radius shrinks to about 0.67 px.
		float radius = Math.min(m_radius, step / 3);
		// Centres the row. With a width of 200, 5 pages and a step of 18, the first centre is at
		// padding + (200 - 90) / 2 + 9 = padding + 64.
		float x = getPaddingLeft() + (width - step * m_pageCount) / 2 + step / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < m_pageCount; i++) {
			m_paint.setColor(i == m_currentPage ? COLOR_CURRENT_PAGE : COLOR_PAGE);
			canvas.drawCircle(x + i * step, y, radius, m_paint);
		}
	}
}
