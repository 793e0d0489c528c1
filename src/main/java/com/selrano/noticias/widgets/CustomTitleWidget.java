/*
 * A RelativeLayout that inflates the title_bar layout as its only child when built, whether
 * created from XML or from code.
 */
package com.selrano.noticias.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrano.noticias.R;

public class CustomTitleWidget
		extends RelativeLayout {

	public CustomTitleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CustomTitleWidget(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		// Inflating with a null root drops the layout's own root size attributes, so the next line
		// supplies full width and content height.
		View view = inflate(getContext(), R.layout.title_bar, null);
		LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, params);
	}
}
