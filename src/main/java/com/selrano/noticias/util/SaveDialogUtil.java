package com.selrano.noticias.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;

/**
 * Dialogs shown when an item is saved to Mis Noticias.
 * The preference "DO_NOT_SHOW_DIALOG" in "Appication_Preferences" says whether the confirmation is shown
 * (true: show it). HomepageActivity sets it to true on every start; the dialog's "don't show again" box sets it
 * to false, so the confirmation stays off until the next homepage start.
 */
public class SaveDialogUtil {

	private static final String PREFERENCES_NAME = "Appication_Preferences";
	private static final String KEY_SHOW_DIALOG = "DO_NOT_SHOW_DIALOG";

	private Context m_context;
	private boolean m_okClick = false;

	public SaveDialogUtil(Context ctx) {
		m_context = ctx;
	}

	/** True when the save confirmation is to be shown. */
	public static boolean isSavedDialogShow() {
		SharedPreferences sharedPref = NoticiasAppContext.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPref.getBoolean(KEY_SHOW_DIALOG, true);
	}

	/** Shows the "this will be saved to Mis Noticias" confirmation; after it is dismissed isOkClick() tells the answer. */
	public Dialog ShowSavedDialog() {
		m_okClick = false;
		final CheckBox chkDontShow = new CheckBox(m_context);
		chkDontShow.setText(R.string.save_dialog_dont_show);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(R.string.save_dialog_title);
		builder.setMessage(R.string.save_dialog_message);
		builder.setView(chkDontShow);
		builder.setPositiveButton(R.string.save_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_okClick = true;
				if (chkDontShow.isChecked()) {
					SharedPreferences.Editor editor = NoticiasAppContext.getAppContext()
							.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
					editor.putBoolean(KEY_SHOW_DIALOG, false);
					editor.commit();
				}
			}
		});
		builder.setNegativeButton(R.string.save_dialog_cancel, null);
		return builder.show();
	}

	public boolean isOkClick() {
		return m_okClick;
	}

	/** Tells the user that Mis Noticias is full (20 items at most). */
	public void ShowSavedLimitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(R.string.save_dialog_title);
		builder.setMessage(R.string.save_limit_message);
		builder.setPositiveButton(R.string.save_dialog_ok, null);
		builder.show();
	}
}
