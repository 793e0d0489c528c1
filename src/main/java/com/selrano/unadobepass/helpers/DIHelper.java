/*
 * A lazily made singleton: the first getInstance call builds it, and synchronization keeps two
 * threads from building two. Its fields are public and mutable, so any caller can replace a shared
 * object.
 */
package com.selrano.unadobepass.helpers;

import com.selrano.unadobepass.adobepass.MvpdConfig;
import com.selrano.unadobepass.adobepass.model.MvpdAuthenticatorImpl;

import de.greenrobot.event.EventBus;

/**
 * The one place the sign-in screens take their shared objects from.
 */
public class DIHelper {

    private static DIHelper instance;

    public MvpdAuthenticatorImpl mvpdAuthenticatorImpl = new MvpdAuthenticatorImpl();
    public MvpdConfig config = new MvpdConfig();
    public EventBus eventBus = EventBus.getDefault();
    public LanguageHelper languageHelper = new LanguageHelper();

    public static synchronized DIHelper getInstance() {
        if (instance == null) {
            instance = new DIHelper();
        }
        return instance;
    }
}
