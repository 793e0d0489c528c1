/*
 * Builds a settings screen of clickable rows and sends each tap to a login, logout, share or
 * navigation action. Two of the rows show whether a Twitter access token and a Facebook session
 * exist. onCreate fills each row from a shared row layout and keeps the two status TextViews in
 * fields. onResume, onWindowFocusChanged, onUserInteraction and onSharedPreferenceChanged all
 * recompute those two labels from TwitterInstance and GigyaManager. onClick asks for confirmation
 * before logging out of a connected account and otherwise starts a login. Facebook login results
 * come back through resListener, and Twitter login failures come back through
 * mTwLoginDialogListener.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.selrano.noticias.R;
import com.selrano.noticias.gigya.GigyaManager;
import com.selrano.noticias.gigya.GigyaResponseItem;
import com.selrano.noticias.gigya.TwitterInstance;

public class SettingsActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

	/**
	 * Status label of the Twitter row. It is assigned in onCreate and rewritten by every refresh
	 * callback, so those callbacks depend on onCreate having run first.
	 */
	private TextView mTextViewTwitter;
	/**
	 * Set only when a Twitter login is started from onClick; the other paths fetch the instance
	 * into a local variable.
	 */
	private TwitterInstance mTwitter;
	/**
	 * Status label of the Facebook row, written both by the refresh callbacks and by resListener.
	 */
	private TextView mTextViewFacebook;
	
	/*
	 * Login in to Twitter. 
	 */
	private final TwitterInstance.TwDialogListener mTwLoginDialogListener = new TwitterInstance.TwDialogListener() {
		// Does nothing on success; the Twitter label is updated only by the refresh callbacks, not
		// here.
		@Override
		public void onComplete(String value, int resourceViewId) {
	
		}
		@Override
		public void onError(String value) {
			// Shows a fixed failure message; the value passed in is not displayed.
			Toast.makeText(SettingsActivity.this,
                    SettingsActivity.this.getString(R.string.twitter_connection_failed),Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Receives the result of GigyaManager.loginToFacebook. context is the GigyaResponseItem built
	 * in onClick, so any other object type fails the cast, and the catch below only prints that
	 * exception.
	 */
	GSResponseListener resListener = new GSResponseListener() {
		@Override
		public void onGSResponse(String method, GSResponse response, Object context) {

			try {
				int provider = ((GigyaResponseItem)context).getProviderType();
				// Error codes 0 and 500000 both count as success; any other code marks Facebook as
				// not connected.
				if (response.getErrorCode() == 0 || response.getErrorCode() == 500000)
				{
					System.out.println("Success in setStatus operation.");
					int itemType = ((GigyaResponseItem)context).getItemType();
					switch(itemType)
					{
					// Only the Facebook row's item type changes a label on success; any other type
					// leaves the UI unchanged.
					case R.id.layout_facebook:
						mTextViewFacebook.setText(R.string.connected);
						break;
					default:
						break;
					}
				}
				else
				{					
					mTextViewFacebook.setText(R.string.not_connected);
					System.out.println("Got error on setStatus: " + response.getErrorCode());					
				}
				// Runs after both the success and the failure branch, passing the provider type
				// and the raw error code so GigyaManager can track the session outcome.
				GigyaManager.updateProviderSessionStatus(provider,response.getErrorCode());
			} catch (Exception ex) {
				System.out.println("Got exception - " + ex);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call. Every row reuses the same
		// txtSettingHeading and txtSettingStatus child ids, so each lookup is scoped to its row's
		// RelativeLayout.
		setContentView(R.layout.settings_main);
		
		//Twitter
		RelativeLayout layout_Twitter = (RelativeLayout)findViewById(R.id.layout_twitter);
		((TextView)layout_Twitter.findViewById(R.id.txtSettingHeading)).setText(R.string.sharethis_dialog_tweeter_button);
		mTextViewTwitter = ((TextView)layout_Twitter.findViewById(R.id.txtSettingStatus));
		// Only the Twitter and Facebook rows make their status view visible.
		mTextViewTwitter.setVisibility(View.VISIBLE);
		layout_Twitter.setOnClickListener(this);
		layout_Twitter.setClickable(true);
		
		// Sets the initial label from whether an access token is present; the refresh callbacks
		// repeat this check later.
		TwitterInstance objTwitterInstance = TwitterInstance.getInstance();

		if(objTwitterInstance.hasAccessToken())
		{
			mTextViewTwitter.setText(R.string.connected);
		}
		else
		{
			mTextViewTwitter.setText(R.string.not_connected);
		}

		//Facebook
		RelativeLayout layout_Facebook = (RelativeLayout)findViewById(R.id.layout_facebook);
	    ((TextView)layout_Facebook.findViewById(R.id.txtSettingHeading)).setText(R.string.sharethis_dialog_facebook_button);
	    mTextViewFacebook = ((TextView)layout_Facebook.findViewById(R.id.txtSettingStatus));
		mTextViewFacebook.setVisibility(View.VISIBLE);
		layout_Facebook.setOnClickListener(this);		
		// The Facebook label follows GigyaManager's session flag.
		if(GigyaManager.isGigyaFacebookSessionValid())
		{
	      mTextViewFacebook.setText(R.string.connected);				
		}
		else
		{
	      mTextViewFacebook.setText(R.string.not_connected);
		}
		
		//Share/Recommend this app
		RelativeLayout layout_Share = (RelativeLayout)findViewById(R.id.layout_share);
		((TextView)layout_Share.findViewById(R.id.txtSettingHeading)).setText(R.string.share_app);
		// The remaining rows only get a heading and a click handler, with no status text.
		layout_Share.setOnClickListener(this);
		
		//About Us
		RelativeLayout layout_About = (RelativeLayout)findViewById(R.id.layout_about);
		((TextView)layout_About.findViewById(R.id.txtSettingHeading)).setText(R.string.about_app);
		layout_About.setOnClickListener(this);
		
		//Term of Servies
		RelativeLayout layout_Term = (RelativeLayout)findViewById(R.id.layout_term);
		((TextView)layout_Term.findViewById(R.id.txtSettingHeading)).setText(R.string.term_of_service);
		layout_Term.setOnClickListener(this);
		
		//Use & Privacy Policy
		RelativeLayout layout_Policy = (RelativeLayout)findViewById(R.id.layout_policy);
		((TextView)layout_Policy.findViewById(R.id.txtSettingHeading)).setText(R.string.privary_policy);
		layout_Policy.setOnClickListener(this);

		//Support Email
		RelativeLayout layout_Email = (RelativeLayout)findViewById(R.id.layout_email);
		((TextView)layout_Email.findViewById(R.id.txtSettingHeading)).setText(R.string.support_email);
		layout_Email.setOnClickListener(this);
		
		//APP de Selrano
		RelativeLayout layout_apps = (RelativeLayout)findViewById(R.id.layout_apps);
		((TextView)layout_apps.findViewById(R.id.txtSettingHeading)).setText(R.string.app_de_selrano);
		layout_apps.setOnClickListener(this);
		
		//Comment on appp 
		RelativeLayout layout_Comments= (RelativeLayout)findViewById(R.id.layout_comment);
		((TextView)layout_Comments.findViewById(R.id.txtSettingHeading)).setText(R.string.escribe_un_cometario);
		layout_Comments.setOnClickListener(this);
	}

	/**
	 * Called for key, touch and trackball events sent to the activity. It re-reads both login
	 * states so the labels pick up changes made outside this screen.
	 */
	@Override
	public void onUserInteraction() {

		TwitterInstance objTwitterInstance = TwitterInstance.getInstance();
		if(objTwitterInstance.hasAccessToken())
		{
			mTextViewTwitter.setText(R.string.connected);
		}
		else
		{
			mTextViewTwitter.setText(R.string.not_connected);
		}
		if(GigyaManager.isGigyaFacebookSessionValid())
		{
			mTextViewFacebook.setText(R.string.connected);				
		}
		else
		{
			mTextViewFacebook.setText(R.string.not_connected);
		}
		super.onUserInteraction();

	}

	/**
	 * Refreshes both labels and then calls onUserInteraction, which refreshes them again, so each
	 * focus change reads both states twice.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		TwitterInstance objTwitterInstance = TwitterInstance.getInstance();
		if(objTwitterInstance.hasAccessToken())
		{
			mTextViewTwitter.setText(R.string.connected);
		}
		else
		{
			mTextViewTwitter.setText(R.string.not_connected);
		}
		if(GigyaManager.isGigyaFacebookSessionValid())
		{
			mTextViewFacebook.setText(R.string.connected);				
		}
		else
		{
			mTextViewFacebook.setText(R.string.not_connected);
		}
		onUserInteraction();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Recomputes both labels each time the activity comes to the foreground, including on return
	 * from a login or another screen.
	 */
	@Override
	protected void onResume() {
		TwitterInstance objTwitterInstance = TwitterInstance.getInstance();

		if(objTwitterInstance.hasAccessToken())
		{
			mTextViewTwitter.setText(R.string.connected);
		}
		else
		{
			mTextViewTwitter.setText(R.string.not_connected);
		}
		if(GigyaManager.isGigyaFacebookSessionValid())
		{
			mTextViewFacebook.setText(R.string.connected);				
		}
		else
		{
			mTextViewFacebook.setText(R.string.not_connected);
		}

		super.onResume();
	}	

	/**
	 * Refreshes both labels whenever a shared preference changes, whatever the key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		TwitterInstance objTwitterInstance = TwitterInstance.getInstance();

		if(objTwitterInstance.hasAccessToken())
		{
			mTextViewTwitter.setText(R.string.connected);
		}
		else
		{
			mTextViewTwitter.setText(R.string.not_connected);
		}
		if(GigyaManager.isGigyaFacebookSessionValid())
		{
			mTextViewFacebook.setText(R.string.connected);				
		}
		else
		{
			mTextViewFacebook.setText(R.string.not_connected);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Dispatches on the id of the tapped row; unknown ids fall to the default case and do
		// nothing.
		switch(v.getId())
		{

		case R.id.layout_twitter:
			TwitterInstance objTwitterInstance = TwitterInstance.getInstance();
			// With a token present, the tap offers a logout confirmation; without one, it starts
			// Twitter authorization.
			if(objTwitterInstance.hasAccessToken())
			{
				//Popup to alert user 
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle(getString(R.string.logout_dialog_title));
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setMessage(getString(R.string.twitter_logout_message));

				alert.setPositiveButton(getString(R.string.logout_dialog_first_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Logs out and sets the label directly rather than waiting for a refresh
						// callback.
						objTwitterInstance.logoutfromTwitter();
						mTextViewTwitter.setText(R.string.not_connected);
						dialog.dismiss();
					}
				});

				alert.setNegativeButton(getString(R.string.logout_dialog_second_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.dismiss();
					}
				});

				alert.show();
			}
			else
			{
				mTwitter = TwitterInstance.getInstance();
				mTwitter.setListener(mTwLoginDialogListener);
				// The listener is set just before authorize so that a failure reaches this
				// activity's onError toast.
				mTwitter.authorize(this, R.id.layout_twitter);

			}
			break;

		case R.id.layout_facebook:

			//If Facebook session is valid
			if(GigyaManager.isGigyaFacebookSessionValid())
			{
				//Popup to alert user 
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle(getString(R.string.logout_dialog_title));
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setMessage(getString(R.string.facebook_logout_message));

				alert.setPositiveButton(getString(R.string.logout_dialog_first_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Logout and clearing the session flag happen only when a Facebook API
						// object exists, but the label is set to not connected either way.
						if (GigyaManager.getGsFacebookAPI() != null) {
							GigyaManager.getGsFacebookAPI().logout();
							GigyaManager.setFacebookSession(false);
						}
						mTextViewFacebook.setText(R.string.not_connected);
						dialog.dismiss();
					}
				});

				alert.setNegativeButton(getString(R.string.logout_dialog_second_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.dismiss();
					}
				});

				alert.show();
			}
			else 
			{
				if (GigyaManager.getGsFacebookAPI() != null && GigyaManager.isGigyaFacebookSessionValid()) {

					//Facebook session is valid
				}
				else {
					// The item type is the Facebook row id, which resListener switches on to
					// update the label. Provider type 1 is passed through to
					// updateProviderSessionStatus.
					GigyaResponseItem objResponseItem = new GigyaResponseItem();
					objResponseItem.setContext(SettingsActivity.this);
					objResponseItem.setItemType(R.id.layout_facebook);
					objResponseItem.setProviderType(1);
					GigyaManager.loginToFacebook(resListener,objResponseItem);
				}
			}
			break;
			
		case R.id.layout_share:
			
				// The keys come from Sharethisdialog. The email body appends " :" and the link to
				// the body text. The SMS path there reads ARTICLE_NAME and the key "link", which
				// equals ARTICLE_LINK.
				Bundle bundle = new Bundle();
				bundle.putString(Sharethisdialog.ARTICLE_SUBJECT,getString(R.string.sharing_subject));
				bundle.putString(Sharethisdialog.ARTICLE_BODY,getString(R.string.sharing_body));
				bundle.putString(Sharethisdialog.ARTICLE_LINK,"http://bit.ly/rGVZnu" );
				bundle.putString(Sharethisdialog.EMAIL_SUBJECT,getString(R.string.sharing_subject));
				bundle.putString(Sharethisdialog.EMAIL_BODY,getString(R.string.sharing_body) + " :" + "http://bit.ly/rGVZnu");
				bundle.putString(Sharethisdialog.ARTICLE_NAME,getString(R.string.sharing_body));
				
				Sharethisdialog shareDialog = new Sharethisdialog(this, bundle);
				shareDialog.showDialog();
							
			break; 
		
		case R.id.layout_about:
			
			startActivity(new Intent(this,AboutActivity.class));
			break;
			
		case R.id.layout_term:
			
			Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
			// The byte extra picks the page under one key: 0 for this row and 1 for the policy
			// row.
			intent.putExtra("TERM_SERVIES", (byte) 0);
			startActivity(intent);
			break;
		case R.id.layout_policy:
			Intent intent1 = new Intent(SettingsActivity.this, WebViewActivity.class);
			intent1.putExtra("TERM_SERVIES", (byte) 1);
            startActivity(intent1);
			break;	
		case R.id.layout_email:
			startActivity(new Intent(this, SupportEmailActivity.class));
			break;
		case R.id.layout_apps:
			startActivity(new Intent(this, MoreSelranoAppActivity.class));
			break;			
		case R.id.layout_comment:
			
			// ACTION_VIEW lets the system choose the app that opens the link; startActivity throws
			// ActivityNotFoundException if no app can handle it.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
		    .setData(Uri.parse("http://bit.ly/rGVZnu"));
		    startActivity(goToMarket);
		    break;
		default:
		    break;
			
		}
	}	
}
