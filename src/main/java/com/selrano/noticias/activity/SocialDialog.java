/*
 * Builds share dialogs for an article whose fields come from the Bundle given to the constructor,
 * keyed by Sharethisdialog constants. getFacebookDialog shows the article name and description
 * with a text box, and its publish button sends socialize.publishUserAction through GigyaManager
 * with a user action from getUserAction, then toasts the outcome. getTwitterDialog prefills the
 * text box with the article name and link, and its update button posts the text as a status on a
 * background thread. That thread passes its result text to mHandler, which shows it as a toast.
 * Both methods return builders, so the caller creates and shows the dialog.
 */
package com.selrano.noticias.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.selrano.noticias.R;
import com.selrano.noticias.gigya.GigyaManager;
import com.selrano.noticias.gigya.TwitterInstance;

import twitter4j.TwitterException;

public class SocialDialog {

	/**
	 * Article data from the caller; getFacebookDialog reads it without a null check, while
	 * getTwitterDialog and getUserAction accept null.
	 */
	private Bundle objBundle;
	/**
	 * Set only by getTwitterDialog, so updateTwitterStatus depends on that dialog having been
	 * built first.
	 */
	private TwitterInstance mTwitter;
	protected Context context;

	public SocialDialog(Context context, Bundle objBundle) {
		this.context = context;
		this.objBundle = objBundle;
	}

	/**
	 * Uses the same layout as the Twitter dialog: the header shows the article name, and the sub
	 * header shows the description or is hidden when the description is null or empty.
	 */
	public AlertDialog.Builder getFacebookDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context
				.getString(R.string.facebook_post_dialog_title));
		alert.setIcon(R.drawable.facebook_logo);
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(
				R.layout.user_input_dialog_twitter, null);
		alert.setView(textEntryView);

		TextView objHeaderTextView = (TextView) textEntryView
				.findViewById(R.id.twitter_dialog_message);
		objHeaderTextView.setText(objBundle
				.getString(Sharethisdialog.ARTICLE_NAME));
		TextView objsubHeaderTextView = (TextView) textEntryView
				.findViewById(R.id.twitter_dialog_sub_header_message);
		if (objBundle.getString(Sharethisdialog.ARTICLE_DESCRIPTION) != null
				&& objBundle
						.getString(Sharethisdialog.ARTICLE_DESCRIPTION)
						.length() > 0) {
			objsubHeaderTextView.setText(objBundle
					.getString(Sharethisdialog.ARTICLE_DESCRIPTION));
		} else {
			objsubHeaderTextView.setVisibility(View.GONE);
		}
		final EditText objFacebookInput = (EditText) textEntryView
				.findViewById(R.id.twitter_text_input);

		// The request is sent and the dialog dismissed at once; the result arrives later in
		// onGSResponse.
		alert.setPositiveButton(context.getString(
				R.string.facebook_post_dialog_publish_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String facebookInput = objFacebookInput.getText()
								.toString();
						// Unlike the Twitter button, this one sends even when the text is empty,
						// and for shareTo 1 getUserAction then leaves out userMessage.
						GSObject userAction = getUserAction(facebookInput);
						// prepare parameters
						GSObject params = new GSObject();
						params.put("provider", "facebook");
						params.put("userAction", userAction);
						// send request
						GigyaManager.getGsFacebookAPI().sendRequest(
								"socialize.publishUserAction", params,
								new GSResponseListener() {

									@Override
									public void onGSResponse(String method,
											GSResponse response, Object context) {
										// Error codes 0 and 500000 both get the success toast.
										// Other codes show either the session expired notice or
										// the error message returned by the response.
										if (response.getErrorCode() == 0
												|| response.getErrorCode() == 500000) {
											Toast.makeText(
													SocialDialog.this.context,
													SocialDialog.this.context
															.getString(R.string.facebook_message_shared_successfully),
													Toast.LENGTH_LONG).show();

										} else {
											if (GigyaManager
													.isSessionExpired(response
															.getErrorCode())) {
												Toast.makeText(
														SocialDialog.this.context,
														SocialDialog.this.context
																.getString(R.string.facebook_session_expire_notification),
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(
														SocialDialog.this.context,
														SocialDialog.this.context
																.getString(R.string.facebook_message_error_in_sharing)
																+ " Reason - "
																+ response
																		.getErrorMessage(),
														Toast.LENGTH_LONG)
														.show();
											}
										}
										// Runs for every response, success or failure, passing 1
										// and the raw error code.
										GigyaManager
												.updateProviderSessionStatus(
														1,
														response.getErrorCode());
									}
								}, null);
						dialog.dismiss();
					}
				});

		alert.setNegativeButton(context.getString(R.string.cancel_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		return alert;
	}

	/**
	 * Uses the same layout as the Facebook dialog but with a fixed header and no sub header, and
	 * fetches the TwitterInstance that updateTwitterStatus later uses.
	 */
	public AlertDialog.Builder getTwitterDialog() {
		mTwitter = TwitterInstance.getInstance();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.twitter_post_dialog_title));
		alert.setIcon(R.drawable.twitter_icon);
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(
				R.layout.user_input_dialog_twitter, null);

		alert.setView(textEntryView);
		TextView objHeaderTextView = (TextView) textEntryView
				.findViewById(R.id.twitter_dialog_message);
		objHeaderTextView
				.setText(context.getString(R.string.twitter_post_dialog_header_text));
		TextView objsubHeaderTextView = (TextView) textEntryView
				.findViewById(R.id.twitter_dialog_sub_header_message);
		objsubHeaderTextView.setVisibility(View.GONE);

		final EditText objTwitterInput = (EditText) textEntryView
				.findViewById(R.id.twitter_text_input);
		// Prefills only when a name exists: name "X" with link "L" gives "X : L", and with no link
		// just "X". The cursor then moves to the end so typing continues after the prefilled text.
		if (objBundle != null
				&& objBundle.getString(Sharethisdialog.ARTICLE_NAME) != null) {
			String twitterInputText = objBundle
					.getString(Sharethisdialog.ARTICLE_NAME);
			if (objBundle.getString(Sharethisdialog.ARTICLE_LINK) != null) {
				twitterInputText += " : "
						+ objBundle.getString(Sharethisdialog.ARTICLE_LINK);
			}
			objTwitterInput.setText(twitterInputText);
			objTwitterInput.setSelection(objTwitterInput.getText().length());
		}
		alert.setPositiveButton(
				context.getString(R.string.twitter_post_dialog_update_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String twitterInput = objTwitterInput.getText()
								.toString();
						// Empty text is not posted, but the dialog closes either way.
						if (twitterInput.length() > 0) {
							updateTwitterStatus(twitterInput);
						}
						dialog.dismiss();
					}
				});

		alert.setNegativeButton(context.getString(R.string.cancel_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		return alert;
	}

	/**
	 * Posts on a new thread so the network call stays off the UI thread, and sends the toast text
	 * through mHandler. what is 0 on success and 1 on TwitterException, but handleMessage reads
	 * only obj. Only TwitterException is caught, so any other exception ends the thread without
	 * sending a message.
	 */
	protected void updateTwitterStatus(final String twitterInput) {
		Thread thread = new Thread() {

			public void run() {
				int what = 0;
				String obj = "";
				try {
					mTwitter.getTwitter().updateStatus(twitterInput);
					obj = SocialDialog.this.context
							.getString(R.string.twitter_message_shared_successfully);
				} catch (TwitterException e) {
					what = 1;
					obj = SocialDialog.this.context
							.getString(R.string.twitter_message_error_in_sharing)
							+ "\nReason - " + e.getErrorMessage();
				}
				mHandler.sendMessage(mHandler.obtainMessage(what, obj));

			}
		};
		thread.start();

	}

	/**
	 * Created when the SocialDialog is constructed, so it is bound to the constructing thread's
	 * looper, and messages from updateTwitterStatus are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			Toast.makeText(SocialDialog.this.context, text, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * With a null bundle, only userMessage is set. With shareTo 1 the action carries the title,
	 * subtitle, description, link back, optional message and a mediaItems array. With shareTo 2 it
	 * carries only userMessage. With no shareTo key or any other value, the action is returned
	 * empty.
	 */
	private GSObject getUserAction(String userMessage) {
		GSObject userAction = new GSObject();
		if (objBundle != null) {
			if (objBundle.containsKey("shareTo")) {
				if (objBundle.getInt("shareTo") == 1) {
					userAction.put("title",
							objBundle.getString(Sharethisdialog.ARTICLE_NAME));
					userAction
							.put("subTitle",
									objBundle
											.getString(Sharethisdialog.ARTICLE_CAPTION));
					if (userMessage.length() > 0) {
						userAction.put("userMessage", userMessage);
					}
					userAction
							.put("description",
									objBundle
											.getString(Sharethisdialog.ARTICLE_DESCRIPTION));
					userAction
							.put("linkBack",
									objBundle
											.getString(Sharethisdialog.ARTICLE_LINK));
					// An image item is added only when both imageURL and the article link exist. A
					// flash item is added whenever videoURL exists, using videoPreviewImageURL as
					// its preview. With neither, an empty array is still attached.
					GSArray mediaItems = new GSArray();
					try {
						if (objBundle
								.getString("imageURL") != null
								&& objBundle
										.getString(Sharethisdialog.ARTICLE_LINK) != null)
							mediaItems
									.add(new GSObject(
											"{\"src\":\""
													+ objBundle
															.getString("imageURL")
													+ "\", \"href\":\""
													+ objBundle
															.getString(Sharethisdialog.ARTICLE_LINK)
													+ "\",\"type\":\"image\"}"));
						if(objBundle
								.getString("videoURL") != null){
						mediaItems
								.add(new GSObject(
										"{\"previewImageURL\":\""
												+ objBundle
														.getString("videoPreviewImageURL")
												+ "\", \"src\":\""
												+ objBundle
														.getString("videoURL")
												+ "\",\"type\":\"flash\"}"));
						}
					} catch (Exception e) {
						// A failure while building an item is only logged; the array keeps the
						// items added so far and is still put on the action.
						Log.e("SocialDialog adding parameters in socialDialog"," Exception while adding mediaItems.... "+e);
					}
					
					userAction.put("mediaItems", mediaItems);
				} else if (objBundle.getInt("shareTo") == 2) {
					userAction.put("userMessage", userMessage);
				}
			}
		} else {
			userAction.put("userMessage", userMessage);
		}
		return userAction;
	}

}
