/*
 * Checks Mis Noticias on the homepage. It covers saving Lo Ultimo rows through each row's save
 * toggle and its dialog, and the badge count after each save or delete. It also covers edit mode
 * with row check boxes and the Eliminar button, unsaving from Lo Ultimo, and the 20-item limit.
 * Saved items live in the content provider, and their effect shows up asynchronously. So after
 * each action the tests wait on the badge text or the saved list's child count instead of
 * asserting at once.
 */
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

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selrano.noticias.R;
import com.selrano.noticias.database.ContentListMetaData.ContentList;

import start.AndroidHost;

/** Mis Noticias on the homepage: saving from a Lo Ultimo row's save toggle, the saved list, edit mode, the limit. */
@RunWith(RobolectricTestRunner.class)
public class MisNoticiasTest {

	private final AndroidHost host = new AndroidHost();

	/**
	 * Returns the text of the TextView with the given id under parent.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the save toggle of a Lo Ultimo row; returns the dialog that it opens. */
	private AlertDialog tapSave(HomepageActivity home, int position) {
		// Returns the newest AlertDialog, which need not be one this tap opened. The unsave step
		// in the second test taps the checked toggle and ignores the result.
		Screens.row(host, (ListView) home.findViewById(R.id.listview), position).findViewById(R.id.btnSaveContent).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void savedRowsAreListedAndEditModeDeletesTheCheckedOnes() {
		HomepageActivity home = Screens.home(host);
		TextView badge = home.findViewById(R.id.txt_misnoticias_notify);
		FromHome.tab(home, android.R.id.tabhost, 3, "Mis Noticias");
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutGuardadasEmpty).getVisibility());

		FromHome.tab(home, android.R.id.tabhost, 0, "Lo Ultimo");
		// Rows 0 and 1 are saved in turn. After each save the badge must read the running count,
		// "1" and then "2".
		for (int row = 0; row < 2; row++) {
			tapSave(home, row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String saved = String.valueOf(row + 1);
			assertTrue(host.runUntil(() -> badge.getText().toString().equals(saved), 5000));
		}
		FromHome.tab(home, android.R.id.tabhost, 3, "Mis Noticias");
		ListView saved = home.findViewById(R.id.guardadas_listview);
		assertTrue(host.runUntil(() -> saved.getChildCount() == 2, 5000));
		// The first saved row shows the title of Lo Ultimo row 0.
		assertEquals("Aprueban el plan de transporte del sur de la Florida", text(saved.getChildAt(0), R.id.txtGuardItemTitle));
		assertEquals(View.GONE, home.findViewById(R.id.layoutGuardadasEmpty).getVisibility());

		// Switches the saved list to edit mode. The test waits for the first row's check box to
		// show before tapping that row.
		home.findViewById(R.id.btnGuardadasMode).performClick();
		assertTrue(host.runUntil(() -> saved.getChildCount() == 2
				&& saved.getChildAt(0).findViewById(R.id.chkBxGuardItem).getVisibility() == View.VISIBLE, 5000));
		// Clicking a row in edit mode checks it, and the delete button's label counts the checked
		// rows, so one click reads "Eliminar (1)".
		saved.getChildAt(0).performClick();
		TextView delete = home.findViewById(R.id.btnDeleteGuardadasItem);
		assertEquals("Eliminar (1)", delete.getText().toString());
		delete.performClick();
		assertTrue(host.runUntil(() -> badge.getText().toString().equals("1") && saved.getChildCount() == 1, 5000));
		// Deleting the checked first row leaves only the title saved from Lo Ultimo row 1.
		assertEquals("La selección prepara su debut en la copa", text(saved.getChildAt(0), R.id.txtGuardItemTitle));
	}

	@Test
	public void aSavedRowUnsavedInLoUltimoLeavesMisNoticiasEmpty() {
		HomepageActivity home = Screens.home(host);
		TextView badge = home.findViewById(R.id.txt_misnoticias_notify);
		tapSave(home, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> badge.getText().toString().equals("1"), 5000));
		FromHome.tab(home, android.R.id.tabhost, 3, "Mis Noticias");
		ListView saved = home.findViewById(R.id.guardadas_listview);
		assertTrue(host.runUntil(() -> saved.getChildCount() == 1, 5000));

		FromHome.tab(home, android.R.id.tabhost, 0, "Lo Ultimo");
		tapSave(home, 0); // the checked toggle: deletes the saved item
		assertTrue(host.runUntil(() -> badge.getText().toString().equals("0"), 5000));
		FromHome.tab(home, android.R.id.tabhost, 3, "Mis Noticias");
		// An empty list gives no event to wait on, so the looper runs for 500 ms before the empty
		// view and the zero child count are checked.
		host.runUntil(() -> false, 500);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutGuardadasEmpty).getVisibility());
		assertEquals(0, saved.getChildCount());
	}

	@Test
	public void with20SavedItemsASaveShowsTheLimitDialogAndSavesNothing() {
		// Twenty items under publisher container 11 are inserted before the app is launched. The
		// badge then reads "20" at start, so the app counts these rows as saved.
		for (int i = 1; i <= 20; i++) { // what 20 earlier saves left in the database
			ContentValues v = new ContentValues();
			v.put("item_id", 5000 + i);
			v.put("item_type_id", 1008);
			v.put("item_title", "Guardada " + i);
			v.put("item_order", i);
			v.put("publisher_container_id", 11);
			RuntimeEnvironment.getApplication().getContentResolver().insert(ContentList.CONTENT_URI, v);
		}
		HomepageActivity home = Screens.home(host);
		assertEquals("20", ((TextView) home.findViewById(R.id.txt_misnoticias_notify)).getText().toString());

		AlertDialog dialog = tapSave(home, 0);
		// The dialog's message must be save_limit_message. After its positive button and one
		// second of looper time, row 0's toggle must still be unchecked and the badge must still
		// read "20".
		assertEquals(home.getString(R.string.save_limit_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> false, 1000);
		ToggleButton toggle = Screens.row(host, (ListView) home.findViewById(R.id.listview), 0).findViewById(R.id.btnSaveContent);
		assertFalse(toggle.isChecked());
		assertEquals("20", ((TextView) home.findViewById(R.id.txt_misnoticias_notify)).getText().toString());
	}
}
