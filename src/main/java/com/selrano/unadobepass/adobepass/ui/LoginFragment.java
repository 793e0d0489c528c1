/*
 * Runs a two-step MVPD sign-in screen: step one shows a grid of providers, and step two shows the
 * provider's login page in an embedded MvpdAuthView. When the view is created, the shared
 * authenticator is initialized, or reused if it is already initialized, and then asked to log in.
 * Its UI callbacks post events on the shared EventBus, and the onEvent handlers below switch to
 * the UI thread to load the list, open the web page or close. currentStep records which step is
 * showing and decides what back navigation does. Results reach the hosting activity only if it
 * implements LoginFragmentListener. The fragment registers on the bus in onCreate and unregisters
 * in onDestroy.
 */
package com.selrano.unadobepass.adobepass.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.selrano.unadobepass.R;
import com.selrano.unadobepass.adobepass.MvpdConfig;
import com.selrano.unadobepass.adobepass.model.MvpdAuthenticatorImpl;
import com.selrano.unadobepass.adobepass.util.AdobePassExceptions;
import com.selrano.unadobepass.adobepass.util.RecyclerViewWithFooterClickListener;
import com.selrano.unadobepass.analytics.AnalyticsData;
import com.selrano.unadobepass.events.AuthenticationErrorEvent;
import com.selrano.unadobepass.events.FinishedAuthenticatingEvent;
import com.selrano.unadobepass.events.ShowMvpdListEvent;
import com.selrano.unadobepass.events.ShowWebPageEvent;
import com.selrano.unadobepass.helpers.DIHelper;
import com.selrano.unadobepass.helpers.DeviceHelper;
import com.selrano.unadobepass.helpers.LanguageHelper;
import com.selrano.unadobepass.helpers.ToastHelper;
import com.selrano.unadobepass.interfaces.AuthenticationInitializationCallback;
import com.selrano.unadobepass.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays two listener roles: MvpdAuthView reports web-login outcomes through onSuccess and onError,
 * and the provider grid reports provider taps through onItemClick and the footer tap through
 * onFooterClick.
 */
public class LoginFragment extends Fragment implements MvpdAuthView.AuthWebViewListener,
        RecyclerViewWithFooterClickListener {

    /**
     * Values for currentStep. Only STEP_LOGIN is tested (by onBackPressed and onResume), so any
     * other value behaves as provider selection.
     */
    private static final int STEP_MVPD_SELECTION = 1;
    private static final int STEP_LOGIN = 2;

    private static final String EMAIL_KEY = "missingProviderEmailAddress";

    /**
     * These collaborators are read from DIHelper.getInstance() when the fragment object is
     * constructed, before any lifecycle method runs. eventBus is read again in onCreate if it was
     * null here.
     */
    MvpdAuthenticatorImpl mvpdAuthenticatorImpl = DIHelper.getInstance().mvpdAuthenticatorImpl;
    MvpdConfig config = DIHelper.getInstance().config;
    EventBus eventBus = DIHelper.getInstance().eventBus;
    LanguageHelper languageHelper = DIHelper.getInstance().languageHelper;

    /**
     * Filled by setSupportEmailFields and used as extras of the missing-provider email. They stay
     * null if config is null or a resource lookup throws.
     */
    private String mvpdMissingEmailSubject;
    private String mvpdMissingEmailBody;
    private String mvpdMissingEmailAddress;

    RecyclerView recyclerViewProviders;
    View mvpdSelectionView;
    MvpdAuthView mvpdLoginView;
    TextView txtSelectProviderNumber;
    TextView txtSelectProviderText;
    TextView txtLoginNumber;
    TextView txtLoginText;
    LinearLayout loadingView;
    TextView txtFreeTimeOver;
    TextView txtLoadingText;
    TextView txtHeaderTitle;
    TextView txtHeaderDescription;

    /**
     * Fixed text that showLoadingMessage puts in the loading overlay; it is not read from
     * resources.
     */
    private static final String loading = "Cargando";
    
    /**
     * Set to true by onEvent(FinishedAuthenticatingEvent).
     */
    private boolean wasSuccessful=false;
    private int currentStep = STEP_MVPD_SELECTION;

    /**
     * Providers from the latest ShowMvpdListEvent. getAdobeMvpd searches this list by id to map a
     * tapped grid entry to the authenticator's model. It is cleared in onDestroyView.
     */
    private List<Mvpd> mvpdList;
    private MvpdAdapter mvpdAdapter;
    /**
     * Read from the "FREE_TIME_OVER" and "TEMP_PASS_WAS_ACTIVE" arguments in onCreateView and
     * passed to loginCancelled when the user backs out of provider selection.
     */
    private boolean isFreeTimeOver = false;
    private boolean tempPassWasActive = false;

    /**
     * Sets an empty Bundle so getArguments() in onCreateView is non-null. Absent keys then read as
     * false.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Passed to mvpdAuthenticatorImpl.login(). It does not touch views itself. Each UI step is
     * posted as an event and applied by the matching onEvent method on the UI thread, while errors
     * and an expired token go straight to the activity.
     */
    private MvpdAuthenticatorImpl.AuthenticationLoginUiCallback authenticationLoginUiCallback =
            new MvpdAuthenticatorImpl.AuthenticationLoginUiCallback() {

                @Override
                public void showMvpdList(List<Mvpd> providerList,List<com.selrano.unadobepass.freesync.model.Mvpd> freeSyncProviderList) {
                    LogUtils.debug("androidlib-mvpd",
                            "MvpdAuthenticatorImpl.AuthenticationLoginUiCallback : showMvpdList");

                    // tracking
                    Map map = new HashMap<String, String>();
                    map.put(AnalyticsData.EVENT_NAME.getValue(), AnalyticsData.VIEW_SCREEN.getValue());
                    map.put(AnalyticsData.SCREEN_NAME.getValue(), AnalyticsData.MVPD_AUTHENTICATION_NO_TAB.getValue());
                    // Carries both lists. loadMvpdList gives the second list, of the freesync
                    // model type, to the adapter, and its entries supply the suspension data
                    // checked in onItemClick.
                    eventBus.post(new ShowMvpdListEvent(providerList,freeSyncProviderList));

                }

                @Override
                public void showWebPage(String url) {
                    LogUtils.debug("androidlib-mvpd",
                            "MvpdAuthenticatorImpl.AuthenticationLoginUiCallback : show MVPD providers login webpage in a webview");

                    Mvpd mvpd = getMvpdSelectedProvider();
                    // tracking
                    Map map = new HashMap<String, String>();
                    map.put(AnalyticsData.EVENT_NAME.getValue(), AnalyticsData.MVPD_AUTHENTICATION.getValue());
                    map.put(AnalyticsData.MVPD_STEP.getValue(), AnalyticsData.MVPD_STEP_START.getValue());
                    // Uses the provider's display name, or the literal text "null" when no
                    // provider is selected or the authenticator reports it is uninitialized.
                    map.put(AnalyticsData.MVPD_PROVIDER.getValue(), (mvpd != null) ? mvpd.getDisplayName() : "null");
                    Map screenMap = new HashMap<String, String>();
                    screenMap.put(AnalyticsData.EVENT_NAME.getValue(), AnalyticsData.VIEW_SCREEN.getValue());
                    screenMap.put(AnalyticsData.SCREEN_NAME.getValue(), AnalyticsData.MVPD_AUTHENTICATION.getValue());

                    // onEvent(ShowWebPageEvent) switches to the login step and loads this URL into
                    // the embedded view.
                    eventBus.post(new ShowWebPageEvent(url));
                }

                @Override
                public void finishedAuthenticating() {
                    LogUtils.debug("androidlib-mvpd",
                            "MvpdAuthenticatorImpl.AuthenticationLoginUiCallback : finishedAuthenticating");
                    // tracking
                    Map map = new HashMap<String, String>();
                    map.put(AnalyticsData.EVENT_NAME.getValue(), AnalyticsData.MVPD_AUTHENTICATION.getValue());
                    map.put(AnalyticsData.MVPD_STEP.getValue(), AnalyticsData.MVPD_STEP_COMPLETE.getValue());
                    Mvpd mvpd = getMvpdSelectedProvider();
                    map.put(AnalyticsData.MVPD_PROVIDER.getValue(), (mvpd != null) ? mvpd.getDisplayName() : "null");

                    // The event leads to the success dismissal in onEvent. The local broadcast
                    // separately tells in-process receivers, via the "eventName" extra, that a
                    // manual MVPD login happened.
                    eventBus.post(new FinishedAuthenticatingEvent());

                    Intent intent = new Intent("com.selrano.video.mvpdEvent");
                    intent.putExtra("eventName", "on_mvpd_logged_in_manually");
                    // LocalBroadcastManager needs a Context, so the broadcast is skipped when the
                    // fragment is detached.
                    if (getActivity() != null) {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }

                @Override
                public void tokenWasExpiredAndUserBackedOut() {
                    // Token was expired
                    if (getActivity() != null && getActivity() instanceof LoginFragmentListener) {
                        LoginFragmentListener loginFragmentListener = (LoginFragmentListener)getActivity();
                        loginFragmentListener.tokenWasExpiredAndUserBackedOut();
                    }
                }

                @Override
                public void onLoginError() {
                    errorOccured();
                }
            };

    /**
     * Handles the result of initialize(). Success starts login with the UI callback above, and
     * every failure path ends in errorOccured, which dismisses with false.
     */
    private AuthenticationInitializationCallback authenticationInitializationCallback =
            new AuthenticationInitializationCallback() {
                @Override
                public void onInitialized() {
                    try{
                        // login can throw InvalidLibraryStateException, which is handled the same
                        // way as a failed initialization.
                        mvpdAuthenticatorImpl.login(authenticationLoginUiCallback);
                    } catch (AdobePassExceptions.InvalidLibraryStateException e) {
                        errorOccured();
                    }
                }

                @Override
                public void onInitializeError() {
                    errorOccured();
                }
            };

    /**
     * Posts the runnable to the UI thread, or only logs and drops it when the fragment has no
     * activity.
     */
    public void runOnMainThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        } else {
            LogUtils.debug("androidlib-mvpd", "activity was null");
        }
    }


    /**
     * EventBus finds these handlers by the onEvent name and the parameter's event type. This one
     * shows the error text as a long toast.
     */
    public void onEvent(final AuthenticationErrorEvent event) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.makeLongToast(getActivity(), event.getErrorMessage());
            }
        });
    }

    public void onEvent(final ShowMvpdListEvent event) {
        LogUtils.debug("androidlib-mvpd", "onEvent:" + event);

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds a new adapter from the event on every call, replacing any earlier
                    // list.
                    loadMvpdList(event);
                }
            });
        } else {
            LogUtils.debug("androidlib-mvpd", "activity was null");
        }

    }

    public void onEvent(final ShowWebPageEvent event) {
        LogUtils.debug("androidlib-mvpd", "onEvent:" + event);

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginViewAndLoad(event.getLoginPageUrl());
                }
            });
        } else {
            LogUtils.debug("androidlib-mvpd", "activity was null");
        }

    }

    public void onEvent(FinishedAuthenticatingEvent event) {
        // Set on the posting thread before the dismissal is queued on the UI thread. There is no
        // dismissal if the activity does not implement the listener.
        wasSuccessful=true;

        if (getActivity() != null && getActivity() instanceof LoginFragmentListener) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginFragmentListener loginFragmentListener = (LoginFragmentListener) getActivity();
                    loginFragmentListener.onDismiss(true);
                }
            });
        }
    }

    /**
     * Returns null when the authenticator throws UninitializedException, after logging it. Callers
     * turn null into the text "null".
     */
    private Mvpd getMvpdSelectedProvider() {
        Mvpd mvpd = null;
        try {
            mvpd = mvpdAuthenticatorImpl.getSelectedProvider();
        } catch (AdobePassExceptions.UninitializedException e) {
            LogUtils.error("androidlib-mvpd","Error getting MvpdSelectedProvider [AdobePassExceptions.UninitializedException]: "+e.getMessage());
        }
        return mvpd;
    }

    /***************************************************************************
     * Lifecycle methods
     ***************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onOptionsItemSelected receives the home/up item.
        setHasOptionsMenu(true);

        try {
            // Covers the case where DIHelper had no bus when the field was set at construction.
            // Any exception during registration is only printed, which leaves the fragment without
            // events.
            if (eventBus == null) {
                eventBus = DIHelper.getInstance().eventBus;
            }
            eventBus.register(this);
        }  catch(Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // getBoolean returns false for missing keys, so a plain newInstance() means neither
            // flag is set.
            isFreeTimeOver = getArguments().getBoolean("FREE_TIME_OVER");
            tempPassWasActive = getArguments().getBoolean("TEMP_PASS_WAS_ACTIVE",false);

            // If inflation or argument reading throws, the fragment gets a null view.
            return inflater.inflate(R.layout.activation_fragment, container, false);
        }  catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        // Order matters. Views are bound before listeners and visibility use them, the email
        // fields are ready before the footer can be tapped, and step one is shown before
        // initAuthenticator, which may start login at once through onInitialized.
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        initListenersAndViews();
        setSupportEmailFields();

        showProviderSelectionView();

        // init MVPD authenticator
        initAuthenticator(view.getContext());
    }

    private void setUpViews(View view) {
        try {
            txtSelectProviderNumber = (TextView)view.findViewById(R.id.txtSelectProviderNumber);
            txtSelectProviderText = (TextView)view.findViewById(R.id.txtSelectProviderText);
            txtLoginNumber = (TextView)view.findViewById(R.id.txtLoginNumber);
            recyclerViewProviders = (RecyclerView)view.findViewById(R.id.recyclerViewProviders);
            mvpdSelectionView = view.findViewById(R.id.mvpdSelectionView);
            mvpdLoginView = (MvpdAuthView)view.findViewById(R.id.mvpdLoginView);
            txtFreeTimeOver = (TextView) view.findViewById(R.id.free_time_over);
            txtHeaderTitle = (TextView) view.findViewById(R.id.header_title);
            txtHeaderDescription = (TextView) view.findViewById(R.id.header_description);
            txtLoginText = (TextView) view.findViewById(R.id.login_text);
            loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
            txtLoadingText = (TextView) view.findViewById(R.id.loading_msg);
            addBackClickEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addBackClickEvent(){
        try {

            if (isFreeTimeOver) {
                txtFreeTimeOver.setText(R.string.free_time_over);
            }

            if(txtLoginText != null && txtFreeTimeOver != null) {
                txtLoginText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

                txtFreeTimeOver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }

        }catch (Exception e){
            Log.e("LoginFragnent","addBackClickEvent"+e.getMessage());
        }
    }

    private void initListenersAndViews() {

        // A two-column grid. The span lookup reads mvpdAdapter, which exists only after
        // loadMvpdList attaches it, so it runs only once an adapter is set.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = mvpdAdapter.getItemViewType(position);
                // the footer (view type 1) spans both columns
                return viewType != 1 ? 1 : 2;
            }
        });
        recyclerViewProviders.setLayoutManager(layoutManager);

        // The spacing decoration is given the same column count (2) as the grid so it can place
        // gaps per column.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.MvpdItemSpacing);
        int columns = 2;
        recyclerViewProviders.addItemDecoration(new RecyclerViewSpacesItemDecoration(spacingInPixels, columns));

        // Tells RecyclerView that adapter changes do not change its own size, so it skips
        // re-measuring itself.
        recyclerViewProviders.setHasFixedSize(true);

    }

    private void loadMvpdList(final ShowMvpdListEvent event){
        mvpdList = event.getProviderList();
        // The freesync list goes to the adapter as the whitelist, and this fragment receives its
        // item and footer clicks.
        mvpdAdapter = new MvpdAdapter(event.getProviderWhiteList(), mvpdList, this);
        recyclerViewProviders.setAdapter(mvpdAdapter);
    }

    private void sendMissingProviderEmail() {
        try {
        // An ACTION_SENDTO "mailto:" selector narrows the chooser to email apps, while the
        // ACTION_SEND intent carries the recipient, subject and body. A failure to start the
        // chooser is caught and printed.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mvpdMissingEmailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, mvpdMissingEmailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, mvpdMissingEmailBody);
        intent.setSelector(selectorIntent);
        startActivity(Intent.createChooser(intent, getString(R.string.Auth_Mvpd_Provider_Not_Found_Text)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAuthenticator(Context context) {
        try {
            // Initialization happens only once. When the authenticator is already initialized,
            // onInitialized is called directly, so login starts right away, for example on a
            // second showing of this screen.
            if (mvpdAuthenticatorImpl != null && !mvpdAuthenticatorImpl.isInitialized()) {
                try {
                    mvpdAuthenticatorImpl.initialize(context, config.getMvpdWhitelist(), authenticationInitializationCallback);
                } catch (AdobePassExceptions.InvalidLibraryStateException e) {
                    LogUtils.error("androidlib-mvpd","!!!! Error calling mvpdAuthenticatorImpl.initialize : " + e);
                    errorOccured();
                }

            } else {
                authenticationInitializationCallback.onInitialized();
            }
        }  catch(Exception e) {
            Log.e("LoginFragment","initAuthenticator "+e.getMessage());
            e.printStackTrace();
        }
    }

    /***************************************************************************
     * Implementation of RecyclerViewWithFooterClickListener
     ***************************************************************************/

    @Override
    public void onItemClick(View view, final int position) {

        // Maps the tapped adapter item to the authenticator's Mvpd by id. A suspended provider
        // opens its suspension redirect URL in the web view and returns without selecting a
        // provider. Otherwise the login step is shown first and then the provider is set as
        // selected.
        com.selrano.unadobepass.freesync.model.Mvpd freeSyncMvpd = mvpdAdapter.getItem(position);
        Mvpd adobeMvpd = getAdobeMvpd(freeSyncMvpd.getId());
        // When either lookup is null, the suspension check is skipped and the code falls through
        // to the default path with that adobeMvpd value.
        if (freeSyncMvpd != null && adobeMvpd != null) {
            if (freeSyncMvpd.isSuspended()) {
                showLoginViewAndLoad(freeSyncMvpd.getSuspensionRedirectUrl());
                return;
            }
        } else {
            LogUtils.error("androidlib-mvpd","!Error: could not check mvpdWhiteList for suspensions because mvpdWhiteList is null");
        }

        // default behavior (show the actual login view)
        showLoginView();

        // Set the adobePass selected provider
        mvpdAuthenticatorImpl.setSelectedProvider(adobeMvpd);
    }

    @Override
    public void onFooterClick() {
        sendMissingProviderEmail();
    }


    /***************************************************************************
     * 2. UI behavior
     ***************************************************************************/

    private Mvpd getAdobeMvpd(String id) {
        // Linear search of mvpdList, which must have been set by loadMvpdList. The first id match
        // wins, and no match returns null.
        for (Mvpd mvpd : mvpdList) {
            if (mvpd.getId().equals(id)) {
                return mvpd;
            }
        }

        return null;
    }

    /**
     * Step-one layout: selection grid and header shown, web view, loading overlay and login text
     * hidden, and the step-one indicators activated. The back listeners are re-attached on each
     * call.
     */
    private void showProviderSelectionView() {
        try {
            currentStep = STEP_MVPD_SELECTION;
            mvpdSelectionView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            mvpdLoginView.setVisibility(View.GONE);

            txtHeaderTitle.setVisibility(View.VISIBLE);
            txtHeaderDescription.setVisibility(View.VISIBLE);
            txtLoginText.setVisibility(View.GONE);

            txtSelectProviderNumber.setActivated(true);
            txtSelectProviderText.setActivated(true);
            txtLoginNumber.setActivated(false);
            txtLoginText.setActivated(false);

            txtFreeTimeOver.setVisibility(View.VISIBLE);
            addBackClickEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoginViewAndLoad(String loginPageUrl) {
        showLoginView();

        // Show the URL in the WebView
        loadLoginUrl(loginPageUrl);
    }

    /**
     * Step-two layout, the mirror of showProviderSelectionView. The loading overlay is made
     * visible here, and in this class only onResume hides it while on the login step.
     */
    private void showLoginView() {
        try {
            currentStep = STEP_LOGIN;

            mvpdSelectionView.setVisibility(View.GONE);
            mvpdLoginView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);

            txtHeaderTitle.setVisibility(View.GONE);
            txtHeaderDescription.setVisibility(View.GONE);
            txtLoginText.setVisibility(View.VISIBLE);

            txtSelectProviderNumber.setActivated(false);
            txtSelectProviderText.setActivated(false);
            txtLoginNumber.setActivated(true);
            txtLoginText.setActivated(true);

            txtFreeTimeOver.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLoginUrl(String loginPageUrl) {
        mvpdLoginView.load(loginPageUrl, this);
    }

    private void setSupportEmailFields() {
        try {
            if (config != null) {

                // The body is the not-found text, a blank line, the version-name label plus
                // config.getVersionName(), a newline and space, the version-number label plus
                // config.getVersionNumber(), another newline and space, then the device
                // information.
                String deviceInfo = DeviceHelper.getGeneralDeviceInformation(getActivity());

                String appVersionName = getString(R.string.app_version_name);
                String appVersionNumber = getString(R.string.app_version_number);

                mvpdMissingEmailSubject = getString(R.string.Auth_Mvpd_Provider_Not_Found_Subject_Line);
                mvpdMissingEmailBody = getString(R.string.Auth_Mvpd_Provider_Not_Found_Body_Text).concat("\n\n")
                        .concat(appVersionName + config.getVersionName() + "\n ")
                        .concat(appVersionNumber + config.getVersionNumber() + "\n ").concat(deviceInfo);
                mvpdMissingEmailAddress = getString(R.string.email_recipient);
            }
        } catch (Exception e) {
            Log.e("LoginFragment","setSupportEmailFields "+e.getMessage());
        }
    }



    /***************************************************************************
     * 4. User stepping, back navigation, etc
     ***************************************************************************/

    private void errorOccured() {
        // Every error path funnels here and dismisses with false. Nothing happens if the activity
        // is detached or does not implement LoginFragmentListener.
        LogUtils.error("androidlib-mvpd","!!!! calling errorOccured()");

        // Check if attached, then close
        if (getActivity() != null && getActivity() instanceof LoginFragmentListener) {
            LoginFragmentListener loginFragmentListener = (LoginFragmentListener) getActivity();
            loginFragmentListener.onDismiss(false);
        }
    }


    /**
     * Shows the overlay with the fixed loading text and clears the login label. It does nothing
     * when the views were never bound.
     */
    private void showLoadingMessage() {
        try {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                txtLoadingText.setText(loading);
                txtLoginText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************************************************************
     * 5.  Lifecycle push downs
     ***************************************************************************/
    public void onBackPressed() {
        // From the login step: the authenticator is told the web view closed without success, the
        // web view is reset, and step one is shown again. From step one: login is cancelled with
        // both flags and the activity is finished, which requires the fragment to be attached.
        if (currentStep == STEP_LOGIN) {
            // Reset authenticator
            mvpdAuthenticatorImpl.webViewDismissed(false);

            // Tell the login view to cleanup
            mvpdLoginView.reset();

            // Show the provider selection again
            showProviderSelectionView();
        } else {
            cleanup();
            getActivity().finish();
        }
    }

    private void cleanup() {
        if(mvpdAuthenticatorImpl != null) {
            mvpdAuthenticatorImpl.loginCancelled(isFreeTimeOver, tempPassWasActive);
        }
    }

    /**
     * Interface methods for our embedded MVPD auth view
     */
    @Override
    public void onSuccess() {
        // Bridges the embedded view's outcomes to the authenticator: success closes the web-view
        // flow with true, and an error goes to handleError.
        mvpdAuthenticatorImpl.webViewDismissed(true);
    }

    @Override
    public void onError() {
        mvpdAuthenticatorImpl.handleError();
    }


    @Override
    public void onDestroyView() {
        try {
            // The list goes away with the view and is rebuilt by the next ShowMvpdListEvent.
            this.mvpdList = null;
            this.mvpdLoginView.reset();
            super.onDestroyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {

            if (eventBus != null) {
                // Paired with the registration in onCreate, so events keep arriving between
                // onDestroyView and this point.
                eventBus.unregister(this);
            }

            super.onDestroy();
        } catch(Exception e)  {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up button acts exactly like back, including finishing the activity from
            // step one.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        // Returning to the login step, for example after leaving the app, hides the loading
        // overlay that showLoginView made visible.
        if (loadingView != null && currentStep == STEP_LOGIN) {
            loadingView.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /***************************************************************************
     * LoginFragmentListener interface for hosting activity
     ***************************************************************************/

    public interface LoginFragmentListener {
        /**
         * Called with true after FinishedAuthenticatingEvent and with false from errorOccured.
         */
        void onDismiss(boolean success);
        void tokenWasExpiredAndUserBackedOut();
    }
}
