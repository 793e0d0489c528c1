/*
 * Shows a share chooser with Twitter, Facebook, email and SMS rows, filled from the caller's
 * Bundle of texts. showDialog builds an AlertDialog on top of shareDialogArrayAdapter. Choosing
 * Twitter or Facebook opens a SocialDialog post dialog at once when already logged in. Otherwise
 * it starts a login, and mTwLoginDialogListener or resListener opens that dialog once the login
 * succeeds. Email and SMS pass the bundle's texts to other apps through intents. Every path shares
 * the one Bundle, and the Twitter and Facebook choices first write SHARE_TO into it.
 */
package com.selrano.noticias.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.selrano.noticias.R;
import com.selrano.noticias.gigya.GigyaManager;
import com.selrano.noticias.gigya.GigyaResponseItem;
import com.selrano.noticias.gigya.TwitterInstance;

public class Sharethisdialog{

	/**
	 * TWITTER is the value passed to authorize, and FACEBOOK is the item type that resListener
	 * switches on.
	 */
	public static final int TWITTER = 0;
	public static final int FACEBOOK = 1;
	Context m_context;

	/**
	 * The caller's bundle is held by reference, so the SHARE_TO value written in showDialog
	 * changes the caller's object too.
	 */
	Bundle m_bundle;
	Button smsButton,twitterButton,mailButton,facebookButton;
	public static final String SHARE_TO="shareTo";
	public static final String VIDEO_URL_LINK="videoURL";
	public static final String ARTICLE_IMAGE_URL="imageURL";
	public static final String VIDEO_PRIVIEW_IMAGE_URL="videoPreviewImageURL";
	
	/**
	 * These are bundle keys, not values. Unlike the constants above, they are not final.
	 */
	public static  String ARTICLE_NAME="name";
	public static  String ARTICLE_DESCRIPTION="description";
	public static  String ARTICLE_CAPTION="caption";
	public static  String ARTICLE_SHORT_BODY="shortBody";
	public static  String ARTICLE_SUBJECT="subject";
	public static  String EMAIL_BODY="emailbody";
	public static  String EMAIL_SUBJECT = "emailsubject";
	public static  String ARTICLE_BODY="body";
	public static  String ARTICLE_LINK="link";

	private TwitterInstance mTwitter;
	
	/*
	 * Login in to Twitter. 
	 */
    private final TwitterInstance.TwDialogListener mTwLoginDialogListener = new TwitterInstance.TwDialogListener() {
		// Opens the Twitter post dialog once authorization started from showDialog completes.
		@Override
		public void onComplete(String value, int resourceViewId) {

			displayTwitterDialog();
		}

		@Override
		public void onError(String value) {
			Toast.makeText(m_context,
					m_context.getString(R.string.twitter_connection_failed),Toast.LENGTH_LONG).show();
		}
	};
	
	GSResponseListener resListener = new GSResponseListener() {		
		@Override
		public void onGSResponse(String method, GSResponse response, Object context) {

			
			try {
				int provider = ((GigyaResponseItem)context).getProviderType();
				// As in the settings screen, codes 0 and 500000 are both handled as success.
				if (response.getErrorCode() == 0 || response.getErrorCode() == 500000)
				{
					System.out.println("Success in setStatus operation.");
					int itemType = ((GigyaResponseItem)context).getItemType();
					switch(itemType)
					{
					// FACEBOOK matches the item type set in showDialog's Facebook branch, so a
					// successful login goes straight to the post dialog.
					case FACEBOOK:
						displayFacebookDialog();
						break;
					default:
						break;
					}
				}
				else
				{					
					System.out.println("Got error on setStatus: " + response.getErrorCode());					
				}
				// Reports the outcome to GigyaManager whether the login succeeded or failed.
				GigyaManager.updateProviderSessionStatus(provider,response.getErrorCode());
			} catch (Exception ex) {
				System.out.println("Got exception - " + ex);
			}
		}
	};
	
	
	public Sharethisdialog(Context context, Bundle bundle) {

		m_context = context;
		m_bundle = bundle;
	}

	/**
	 * Pairs a row label with a drawable id. toString returns the label, so ArrayAdapter's default
	 * text binding shows it. The Integer icon is unboxed, so passing null throws.
	 */
	public static class Item
	{
		public final String text;
		public final int icon;
		public Item(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}
		@Override
		public String toString() {
			return text;
		}
	}

	public void showDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);

		builder.setIcon(R.drawable.ic_dialog_menu_generic);

		builder.setTitle(m_context.getString(R.string.menu_share));

		builder.setInverseBackgroundForced(true);

		// The array order fixes the positions 0 to 3 that the click switch below tests.
		Item[] items = {
				new Item(m_context.getString(R.string.sharethis_dialog_tweeter_button), R.drawable.twitter_icon),
				new Item(m_context.getString(R.string.sharethis_dialog_facebook_button), R.drawable.facebook_logo),
				new Item(m_context.getString(R.string.sharethis_dialog_email_button), R.drawable.mail_icon),
				new Item(m_context.getString(R.string.sharethis_dialog_sms_button), R.drawable.message_icon)

		};
		shareDialogArrayAdapter adapter = new shareDialogArrayAdapter(m_context,
				android.R.layout.select_dialog_item,android.R.id.text1,items);
	
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {

				// Twitter
				case 0:
					m_bundle.putInt(SHARE_TO, 2);
					//Login and then sharing the link on twitter

					try {
						mTwitter = TwitterInstance.getInstance();
						mTwitter.setListener(mTwLoginDialogListener);						
						// With a token, the dialog opens now; otherwise authorize runs first and
						// mTwLoginDialogListener.onComplete opens the dialog afterwards.
						if (mTwitter.hasAccessToken()) {
							displayTwitterDialog();
						} else {	
							mTwitter.authorize(m_context, TWITTER);
						}
					} catch (Exception e) {
						Log.e("Twitter exception - ", e.toString());
					}
					break;

					// Facebook
				case 1:
					m_bundle.putInt(SHARE_TO, FACEBOOK);
					//Login and then post on Facebook
					try {
						// The dialog opens directly only when the API object exists and the
						// session is valid; otherwise the Facebook login runs first.
						if (GigyaManager.getGsFacebookAPI() != null && GigyaManager.isGigyaFacebookSessionValid()) {

							displayFacebookDialog();
						}
						else {
							GigyaResponseItem objResponseItem = new GigyaResponseItem();
							objResponseItem.setContext(m_context);
							objResponseItem.setItemType(FACEBOOK);
							objResponseItem.setProviderType(1);
							GigyaManager.loginToFacebook(resListener,objResponseItem);
						}
					} catch (Exception e) {
						Log.e("FB exception - ", e.toString());
					}
					break;

					// Email
				case 2:
					// The subject and body come from the email keys, which the settings screen
					// fills with the link already appended.
					Intent sharethis_email_intent = new Intent(
							android.content.Intent.ACTION_SEND);
					sharethis_email_intent.setType("text/plain");
					sharethis_email_intent.setType("application/octet-stream");
					sharethis_email_intent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							m_bundle.getString(EMAIL_SUBJECT));
					sharethis_email_intent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							m_bundle.getString(EMAIL_BODY));
					// The chooser lets the user pick which app sends the message.
					m_context.startActivity(Intent.createChooser(
							sharethis_email_intent,m_context.getString(R.string.send_mail)));
					break;

					// Message
				case 3:
					Intent sharethis_sms_intent = new Intent(
							Intent.ACTION_VIEW);
					// "sms:" with no number leaves the recipient empty. The body joins the name
					// and link with a colon, so name "News" and link "L" give "News:L".
					sharethis_sms_intent.setData(Uri.parse("sms:"));
					sharethis_sms_intent.putExtra(
							"sms_body",
							m_bundle.getString(ARTICLE_NAME) + ":"
									+ m_bundle.getString("link"));
					m_context.startActivity(sharethis_sms_intent);
					break;

				default:
					break;
				}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keeps the items array so getView can find the icon for each position.
	 */
	class shareDialogArrayAdapter extends ArrayAdapter<Item>{ 
		shareDialogArrayAdapter(Context context, int layout,
				int resourceId,Item[] items) {
			super(context, layout,resourceId, items);
			this.items = items;
		} 

		private Item[] items;


		public View getView(int position, View  convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView)v.findViewById(android.R.id.text1);
			//Put the image on the TextView
			tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

			//Add margin between image and text (support various screen densities)
			int drawablePadding = (int) (20 * m_context.getResources().getDisplayMetrics().density + 0.5f);
			// Converts 20 dp to pixels with rounding: at density 1.5, 20*1.5+0.5 = 30.5, which
			// truncates to 30 px.
			tv.setCompoundDrawablePadding(drawablePadding);

			return v;

		}

	} 

	/**
	 * Each call builds a new SocialDialog from the same context and bundle, so it sees the
	 * SHARE_TO value set in showDialog.
	 */
	private void displayFacebookDialog() {		
		SocialDialog objSocialDialog = new SocialDialog(m_context,m_bundle);
		objSocialDialog.getFacebookDialog().show();
	}

	private void displayTwitterDialog() {
		SocialDialog objSocialDialog = new SocialDialog(m_context,m_bundle);
		objSocialDialog.getTwitterDialog().show();
	}
}
