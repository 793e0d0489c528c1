package com.selrano.unadobepass.interfaces;

/**
 * Told by MvpdAuthenticatorImpl.initialize whether the authenticator is ready for login.
 */
public interface AuthenticationInitializationCallback {

    void onInitialized();

    void onInitializeError();
}
