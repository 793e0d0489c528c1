package com.selrano.unadobepass.adobepass.model;

import android.content.Context;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.selrano.unadobepass.adobepass.util.AdobePassExceptions;
import com.selrano.unadobepass.interfaces.AuthenticationInitializationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a TV-provider sign-in for LoginFragment: initialize, then login asks the screen to show
 * the providers, the screen reports the chosen one and what its login web view did, and the
 * authenticator answers through AuthenticationLoginUiCallback. The providers and tokens come from
 * the Adobe Pass SDK, which this tree does not have, so the provider list it hands on is empty.
 */
public class MvpdAuthenticatorImpl {

    public interface AuthenticationLoginUiCallback {
        void showMvpdList(List<Mvpd> providerList, List<com.selrano.unadobepass.freesync.model.Mvpd> freeSyncProviderList);

        void showWebPage(String url);

        void finishedAuthenticating();

        void tokenWasExpiredAndUserBackedOut();

        void onLoginError();
    }

    private boolean initialized = false;
    private List<com.selrano.unadobepass.freesync.model.Mvpd> mvpdWhitelist;
    private AuthenticationLoginUiCallback loginUiCallback;
    private Mvpd selectedProvider;

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(Context context, List<com.selrano.unadobepass.freesync.model.Mvpd> mvpdWhitelist,
                           AuthenticationInitializationCallback callback)
            throws AdobePassExceptions.InvalidLibraryStateException {
        if (initialized) {
            throw new AdobePassExceptions.InvalidLibraryStateException("already initialized");
        }
        this.mvpdWhitelist = mvpdWhitelist;
        initialized = true;
        callback.onInitialized();
    }

    public void login(AuthenticationLoginUiCallback callback) throws AdobePassExceptions.InvalidLibraryStateException {
        if (!initialized) {
            throw new AdobePassExceptions.InvalidLibraryStateException("login before initialize");
        }
        loginUiCallback = callback;
        selectedProvider = null;
        callback.showMvpdList(new ArrayList<Mvpd>(), mvpdWhitelist);
    }

    public Mvpd getSelectedProvider() throws AdobePassExceptions.UninitializedException {
        if (!initialized) {
            throw new AdobePassExceptions.UninitializedException("not initialized");
        }
        return selectedProvider;
    }

    public void setSelectedProvider(Mvpd mvpd) {
        selectedProvider = mvpd;
    }

    /**
     * Called when the login web view closes: on success the sign-in is finished, otherwise the
     * chosen provider is dropped so another can be picked.
     */
    public void webViewDismissed(boolean success) {
        if (success) {
            if (loginUiCallback != null) {
                loginUiCallback.finishedAuthenticating();
            }
        } else {
            selectedProvider = null;
        }
    }

    public void loginCancelled(boolean freeTimeOver, boolean tempPassWasActive) {
        selectedProvider = null;
        loginUiCallback = null;
    }

    public void handleError() {
        if (loginUiCallback != null) {
            loginUiCallback.onLoginError();
        }
    }
}
