/*
 * Opens the settings screen from the homepage's options menu and walks its rows. It checks the
 * headings in screen order and that About shows the about text. It also checks that the terms and
 * privacy rows load fixed addresses in WebViewActivity. Each support email row must start a mail
 * chooser, and each apps row must start a link. Rows that leave the app are checked through the
 * next started intent read from the application shadow, without the host running it. The share
 * row's chooser dialog is checked for its title and entries.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrano.noticias.R;

import start.AndroidHost;

/** The settings, opened from the homepage's menu item "settings", and what each of its rows opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final AndroidHost host = new AndroidHost();

	/**
	 * Builds a RoboMenu and runs onCreateOptionsMenu and then onPrepareOptionsMenu, as the
	 * framework would. This way the isVisible check sees any change the prepare step makes before
	 * the item is selected by hand.
	 */
	private SettingsActivity settings() {
		HomepageActivity home = FromHome.open(host);
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.settings);
		assertTrue(item.isVisible());
		home.onOptionsItemSelected(item);
		return FromHome.next(host, SettingsActivity.class);
	}

	private static String heading(Activity a, int row) {
		// The heading is read from the row's own txtSettingHeading, so rows that share that child
		// id stay apart.
		return ((TextView) a.findViewById(row).findViewById(R.id.txtSettingHeading)).getText().toString();
	}

	/** Taps the row and returns the intent that it started, before the host would take it. */
	private static Intent tap(Activity a, int row) {
		a.findViewById(row).performClick();
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
		// tap yields only its own intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsItsRowsAndAboutOpensAbout() {
		SettingsActivity settings = settings();
		// Nine rows in screen order, matched index by index with the nine headings below.
		int[] rows = { R.id.layout_twitter, R.id.layout_facebook, R.id.layout_share, R.id.layout_about, R.id.layout_term,
				R.id.layout_policy, R.id.layout_email, R.id.layout_apps, R.id.layout_comment };
		String[] headings = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			headings[i] = heading(settings, rows[i]);
		}
		assertArrayEquals(new String[] { "Twitter", "Facebook", "Recomienda esta aplicación", "Acerca de Noticias",
				"Términos de uso", "Política de privacidad", "Soporte por correo electrónico", "Apps de Selrano",
				"Escribe un comentario" }, headings);

		settings.findViewById(R.id.layout_about).performClick();
		AboutActivity about = FromHome.next(host, AboutActivity.class);
		// The about text is the first child of the first child of the content view, so this
		// depends on the layout's nesting.
		ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(about.getString(R.string.about_text), text.getText().toString());
	}

	@Test
	public void termsAndPrivacyOpenTheirPages() {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.layout_term).performClick();
		WebViewActivity terms = FromHome.next(host, WebViewActivity.class);
		assertEquals("http://www.news-portal.example/Terminos-de-Uso.html?pid=2967",
				shadowOf((WebView) terms.findViewById(R.id.Webview)).getLastLoadedUrl());

		settings.findViewById(R.id.layout_policy).performClick();
		// The second tap goes to the settings activity while the terms page is current. The test
		// waits for another activity to become current and then reads its WebView.
		assertTrue(host.runUntil(() -> host.current() != terms, 5000));
		assertEquals("http://www.news-portal.example/Politica-Privacidad.html?pid=3227",
				shadowOf((WebView) host.current().findViewById(R.id.Webview)).getLastLoadedUrl());
	}

	@Test
	public void supportEmailRowsSendAMailToSupport() {
		settings().findViewById(R.id.layout_email).performClick();
		SupportEmailActivity support = FromHome.next(host, SupportEmailActivity.class);
		int[] rows = { R.id.layout_bug, R.id.layout_suggestion, R.id.layout_help };
		String[] headings = { "Reportar una falla", "Envíanos tus sugerencias", "Ayuda general" };
		// The three arrays run in step. The bodies are string resource ids, resolved through
		// support.getString for comparison.
		int[] bodies = { R.string.email_support_body_bug, R.string.email_support_body_sug, R.string.email_support_body_help };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(headings[i], heading(support, rows[i]));
			// Each support tap yields a chooser whose EXTRA_INTENT holds the ACTION_SEND mail.
			Intent chooser = tap(support, rows[i]);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] { "soporte@noticias.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals("Noticias Android - Soporte", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(support.getString(bodies[i]), mail.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void appsRowsOpenTheAppsLinks() {
		settings().findViewById(R.id.layout_apps).performClick();
		MoreSelranoAppActivity apps = FromHome.next(host, MoreSelranoAppActivity.class);
		int[] rows = { R.id.layout_selrano, R.id.layout_radio, R.id.layout_deportes, R.id.layout_marcador, R.id.layout_videos };
		String[] names = { "Selrano", "Selrano Radio", "Selrano Deportes", "Selrano Marcador", "Selrano Videos" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(names[i], heading(apps, rows[i]));
			Intent link = tap(apps, rows[i]);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://links.example/app" + (i + 1), link.getDataString());
		}
	}

	@Test
	public void reviewOpensTheAppsLinkAndRecommendOpensTheShareChooser() {
		SettingsActivity settings = settings();
		// The review row starts a VIEW intent directly, without a chooser.
		Intent review = tap(settings, R.id.layout_comment);
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("http://bit.ly/rGVZnu", review.getDataString());

		settings.findViewById(R.id.layout_share).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		assertEquals("Compartir", shadowOf(share).getTitle().toString());
		// The share chooser offers four entries, and the third (index 2) is email.
		assertEquals(4, share.getListView().getAdapter().getCount());
		assertEquals("Correo electrónico", share.getListView().getAdapter().getItem(2).toString());
	}
}
