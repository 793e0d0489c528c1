/*
 * Connects social accounts from the settings screen and checks what each connection changes. The
 * Facebook test taps the row, waits for its status to read "Conectado", then shares the app
 * through the share chooser's second entry and a publish dialog, and waits for the confirming
 * toast. The Twitter test signs in through TwitterFlow.allow. It then taps the row again and
 * confirms the dialog to log out, and after that both the token and the client's authorization
 * must be gone. Sign-in and posting finish asynchronously, so each outcome is awaited with
 * host.runUntil and a timeout.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.gigya.GigyaManager;
import com.selrano.noticias.gigya.TwitterInstance;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivitySocialTest {

	private final AndroidHost host = new AndroidHost();

	/** From the launcher to the homepage, then its menu's settings item. */
	private Activity openSettings() {
		// Robolectric's clickMenuItem delivers the homepage's settings item as if the user had
		// picked it from the menu.
		shadowOf(FromHome.open(host)).clickMenuItem(R.id.settings);
		return FromHome.next(host, SettingsActivity.class);
	}

	/**
	 * Reads the row's status line, which these tests expect to be "No conectado" before sign-in
	 * and "Conectado" after it.
	 */
	private static String status(View row) {
		return ((TextView) row.findViewById(R.id.txtSettingStatus)).getText().toString();
	}

	@Test
	public void facebookRowSignsInAndSharingTheAppPublishesOnFacebook() {
		Activity settings = openSettings();
		View facebook = settings.findViewById(R.id.layout_facebook);
		assertEquals("No conectado", status(facebook));
		facebook.performClick();
		// Waits up to 5 seconds, because the status only changes once sign-in completes.
		assertTrue(host.runUntil(() -> "Conectado".equals(status(facebook)), 5000));
		assertTrue(GigyaManager.isGigyaFacebookSessionValid());

		settings.findViewById(R.id.layout_share).performClick();
		// Item 1 is the chooser's second entry. It opens a publish dialog that holds the
		// twitter_text_input box even though the text goes to Facebook.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog publish = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) publish.findViewById(R.id.twitter_text_input)).setText("Muy buena app");
		publish.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> "Compartido en Facebook".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void twitterLogoutFromSettingsForgetsTheToken() throws Exception {
		View twitter = openSettings().findViewById(R.id.layout_twitter);
		// With no token, this first tap starts the sign-in dialog that TwitterFlow.allow answers.
		twitter.performClick();
		TwitterFlow.allow(host);
		assertTrue(host.runUntil(() -> TwitterInstance.getInstance().hasAccessToken(), 10000));

		// With a token held, the same row asks for confirmation instead, and the positive button
		// logs out.
		twitter.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> !TwitterInstance.getInstance().hasAccessToken(), 5000));
		// Dropping the token is not enough: the client's authorization must be disabled too.
		assertFalse(TwitterInstance.getInstance().getTwitter().getAuthorization().isEnabled());
	}
}
