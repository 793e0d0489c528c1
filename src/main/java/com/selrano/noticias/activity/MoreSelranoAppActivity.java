/*
 * Shows five rows, each a related app with a title and icon taken from the more_app layout
 * resources. onCreate fills every row and registers the activity as each row's click listener.
 * onClick maps the tapped row's id to a fixed link and starts an ACTION_VIEW intent, leaving the
 * choice of app to handle the link to the system. The shared-preference callback has an empty
 * body.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrano.noticias.R;

/**  Shows a list of related apps; tapping one opens its link.

*/
public class MoreSelranoAppActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app);
		// Every row reuses the child ids txtSettingHeading and Imgapp, so each lookup is scoped to
		// its row layout rather than to the activity.
		RelativeLayout layoutSelrano = (RelativeLayout) findViewById(R.id.layout_selrano);
		((TextView)layoutSelrano.findViewById(R.id.txtSettingHeading)).setText(R.string.app_selrano);
		((ImageView)layoutSelrano.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_selrano));
		layoutSelrano.setOnClickListener(this);
		
		RelativeLayout layoutRadio = (RelativeLayout) findViewById(R.id.layout_radio);
		((TextView)layoutRadio.findViewById(R.id.txtSettingHeading)).setText(R.string.app_radio);
		((ImageView)layoutRadio.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_radio));
		layoutRadio.setOnClickListener(this);

		RelativeLayout layoutDeportes = (RelativeLayout) findViewById(R.id.layout_deportes);
		((TextView)layoutDeportes.findViewById(R.id.txtSettingHeading)).setText(R.string.app_deportes);
		((ImageView)layoutDeportes.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_deportes));
		layoutDeportes.setOnClickListener(this);

		RelativeLayout layoutMarcador = (RelativeLayout) findViewById(R.id.layout_marcador);
		((TextView) layoutMarcador.findViewById(R.id.txtSettingHeading)).setText(R.string.app_marcador);
		((ImageView)layoutMarcador.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_marcador));
		layoutMarcador.setOnClickListener(this);

		RelativeLayout layoutVideos = (RelativeLayout) findViewById(R.id.layout_videos);
		((TextView) layoutVideos.findViewById(R.id.txtSettingHeading)).setText(R.string.app_video);
		((ImageView)layoutVideos.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_videos));
		layoutVideos.setOnClickListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}

	public void onClick(View v)
	{
		// The intent is created before the switch, which only sets its data.
		Intent appIntent = new Intent(Intent.ACTION_VIEW);
		// Each of the five rows registered in onCreate matches one case.
		switch(v.getId())
		{
		case R.id.layout_selrano:
			appIntent.setData(Uri.parse("http://links.example/app1"));
			break;
		case R.id.layout_radio:
			appIntent.setData(Uri.parse("http://links.example/app2"));
			break;
		case R.id.layout_deportes:
			appIntent.setData(Uri.parse("http://links.example/app3"));
			break;			
		case R.id.layout_marcador:
			appIntent.setData(Uri.parse("http://links.example/app4"));
			break;			
		case R.id.layout_videos:
			appIntent.setData(Uri.parse("http://links.example/app5"));
			break;
		}
		startActivity(appIntent);
	}
}
