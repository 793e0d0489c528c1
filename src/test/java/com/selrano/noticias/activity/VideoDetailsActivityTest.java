package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrano.noticias.R;

import start.AndroidHost;

/** VideoDetails after a video of Secciones › Entretenimiento › Cine (videos 1313, 1314, 1315) has played. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsActivityTest {

	private final AndroidHost host = new AndroidHost();
	private HomepageActivity home;

	/** Opens video 1313 from its row in Cine; returns the player. */
	private VideoPlayerActivity player() {
		home = FromHome.open(host);
		FromHome.tab(home, android.R.id.tabhost, 2, "Secciones");
		FromHome.tap(FromHome.rows(host, home, R.id.seccioneslistview, 3), R.id.txtSectionName, "Entretenimiento");
		SubSectionListActivity containers = FromHome.next(host, SubSectionListActivity.class);
		FromHome.tap(FromHome.rows(host, containers, R.id.subsectionlistview, 2), R.id.txtSectionName, "Cine");
		SectionActivity cine = FromHome.next(host, SectionActivity.class);
		Screens.tapRow(host, FromHome.rows(host, cine, R.id.section_listview, 5), 2);
		return Screens.player(host, cine, "1313");
	}

	/** Plays video 1313 to the end; returns the details screen that the player opens. */
	private VideoDetailsActivity details() {
		VideoPlayerActivity player = player();
		// Robolectric's VideoView plays nothing: the end of the video comes through the player's own listener.
		shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		return FromHome.next(host, VideoDetailsActivity.class);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void aPlayedVideoShowsItsDetailsAndTheContainersOtherVideos() {
		ListView list = details().findViewById(R.id.listVideoSuggestions);
		assertEquals(3, list.getAdapter().getCount()); // the header and the two other videos
		assertEquals("Tráiler: la comedia del verano", text(Screens.row(host, list, 0), R.id.txtVideoTitle));
		assertEquals("(02:08)", text(list.getChildAt(0), R.id.txtVideoDuration));
		assertEquals("Entrevista con la directora premiada", text(Screens.row(host, list, 1), R.id.txtVideoTitle));
		assertEquals("Así se rodó la película animada", text(Screens.row(host, list, 2), R.id.txtVideoTitle));
	}

	/** With the keyboard: Enter leaves the cursor where the last row drawn put it, and the header row comes first. */
	@Test
	public void clickingAnotherVideoPlaysThatVideo() {
		VideoDetailsActivity details = details();
		Screens.enterOnRow(host, (ListView) details.findViewById(R.id.listVideoSuggestions), 1);
		Screens.player(host, details, "1314");
	}

	@Test
	public void tappingTheCoverPlaysTheVideoAgain() {
		VideoDetailsActivity details = details();
		details.findViewById(R.id.imgVideoImage).performClick();
		Screens.player(host, details, "1313");
	}

	@Test
	public void theSaveToggleSavesTheVideoToMisNoticias() {
		VideoDetailsActivity details = details();
		details.findViewById(R.id.btnBookmark).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView badge = home.findViewById(R.id.txt_misnoticias_notify);
		assertTrue(host.runUntil(() -> badge.getText().toString().equals("1"), 5000));
	}

	/** A video that fails to load is left to VideoView, which tells the user and ends the playback. */
	@Test
	public void aVideoThatFailsToLoadIsNotTakenAsHandled() {
		VideoView video = player().findViewById(R.id.videoView);
		assertFalse(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
	}

	/** A video no longer in its container shows no details, and the menu still works. */
	@Test
	public void theMenuOfAVideoNoLongerListedOpensSettings() {
		AndroidHost.newProcess();
		VideoDetailsActivity details = (VideoDetailsActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
				.putExtra(VideoDetailsActivity.SELECTED_VIDEO_ID, 9999).putExtra(VideoDetailsActivity.SOURCE_CONTAINER_ID, 9999));
		shadowOf(details).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}
}
