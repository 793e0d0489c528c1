package com.selrano.noticias.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.selrano.noticias.R;
import com.selrano.noticias.activity.SettingsActivity;
import com.selrano.noticias.activity.Sharethisdialog;

/**
 * The options menu (R.menu.menu) shared by the screens: share and settings are handled here,
 * refresh is handled by each screen itself.
 */
public class MenuUtil {

	public static boolean onPrepareOptionsMenu(Menu menu, Context ctx) {
		return true;
	}

	/** Returns true when the item was handled here. */
	public static boolean processMenuSelection(MenuItem item, Activity activity, Bundle sharingBundle) {
		switch (item.getItemId()) {
		case R.id.share:
			new Sharethisdialog(activity, sharingBundle).showDialog();
			return true;
		case R.id.settings:
			activity.startActivity(new Intent(activity, SettingsActivity.class));
			return true;
		default:
			return false;
		}
	}
}
