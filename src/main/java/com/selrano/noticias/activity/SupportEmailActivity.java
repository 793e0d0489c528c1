/*
 * Support screen with three rows (bug report, suggestion, general help) that share one row layout.
 * Tapping any row builds a send intent with the recipient and subject from resources, picks the
 * body text by the tapped row's id, and opens an app chooser.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrano.noticias.R;

public class SupportEmailActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_email);

		RelativeLayout layout_Bug = (RelativeLayout) findViewById(R.id.layout_bug);
		// Searched within the row, not the activity, because each row holds its own view with the
		// same txtSettingHeading id.
		TextView txtReporteFalla = (TextView) layout_Bug
				.findViewById(R.id.txtSettingHeading);
		txtReporteFalla.setText(R.string.reportar_una_falla);
		layout_Bug.setOnClickListener(this);

		RelativeLayout layout_Suggestion = (RelativeLayout) findViewById(R.id.layout_suggestion);
		TextView txtSuggestions = (TextView) layout_Suggestion
				.findViewById(R.id.txtSettingHeading);
		txtSuggestions.setText(R.string.envianos_tus_sugerencias);
		layout_Suggestion.setOnClickListener(this);

		RelativeLayout layout_Help = (RelativeLayout) findViewById(R.id.layout_help);
		TextView txtHelp = (TextView) layout_Help
				.findViewById(R.id.txtSettingHeading);
		txtHelp.setText(R.string.ayuda_general);
		layout_Help.setOnClickListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	public void onClick(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.setType("application/octet-stream");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.email_id) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.email_support_sub));

		switch (v.getId()) {
		case R.id.layout_bug:
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.email_support_body_bug));
			break;
		case R.id.layout_suggestion:
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.email_support_body_sug));
			break;
		case R.id.layout_help:
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.email_support_body_help));
			break;

		// Any other id sends the mail without body text.
		default:
			break;
		}

		// The chooser lets the user pick the mail app, titled with send_mail.
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.send_mail)));
	}

}
