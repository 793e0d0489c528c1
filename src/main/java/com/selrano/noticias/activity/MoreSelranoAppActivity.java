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
		RelativeLayout lootSelrano = (RelativeLayout) findViewById(R.id.layout_selrano);
		((TextView)lootSelrano.findViewById(R.id.txtSettingHeading)).setText(R.string.app_selrano);
		((ImageView)lootSelrano.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_selrano));
		lootSelrano.setOnClickListener(this);
		
		RelativeLayout lootRadio = (RelativeLayout) findViewById(R.id.layout_radio);
		((TextView)lootRadio.findViewById(R.id.txtSettingHeading)).setText(R.string.app_radio);
		((ImageView)lootRadio.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_radio));
		lootRadio.setOnClickListener(this);

		RelativeLayout lootDeportes = (RelativeLayout) findViewById(R.id.layout_deportes);
		((TextView)lootDeportes.findViewById(R.id.txtSettingHeading)).setText(R.string.app_deportes);
		((ImageView)lootDeportes.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_deportes));
		lootDeportes.setOnClickListener(this);

		RelativeLayout lootMarcador = (RelativeLayout) findViewById(R.id.layout_marcador);
		((TextView) lootMarcador.findViewById(R.id.txtSettingHeading)).setText(R.string.app_marcador);
		((ImageView)lootMarcador.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_marcador));
		lootMarcador.setOnClickListener(this);

		RelativeLayout lootVideos = (RelativeLayout) findViewById(R.id.layout_videos);
		((TextView) lootVideos.findViewById(R.id.txtSettingHeading)).setText(R.string.app_video);
		((ImageView)lootVideos.findViewById(R.id.Imgapp)).setBackgroundDrawable(getResources().getDrawable(R.drawable.app_videos));
		lootVideos.setOnClickListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}

	public void onClick(View v)
	{
		Intent appIntent = new Intent(Intent.ACTION_VIEW);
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
