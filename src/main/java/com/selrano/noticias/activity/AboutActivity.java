/*
 * Builds the about screen in code instead of from a layout: a padded TextView holding the about
 * string, wrapped in a ScrollView so long text can scroll.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrano.noticias.R;

/** "Acerca de" screen, opened from the settings: shows the about text. */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ten density-independent pixels turned into screen pixels; on a density 2.0 screen this
		// gives 20 px.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		TextView txtAbout = new TextView(this);
		txtAbout.setPadding(padding, padding, padding, padding);
		txtAbout.setText(R.string.about_text);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(txtAbout);
		setContentView(scrollView);
	}
}
