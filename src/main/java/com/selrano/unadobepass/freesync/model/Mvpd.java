package com.selrano.unadobepass.freesync.model;

/**
 * A TV provider as this app's provider list (the whitelist) describes it: its Adobe id and
 * whether it is suspended, with the page to show instead of its login then.
 */
public class Mvpd {

    private String id;
    private boolean suspended;
    private String suspensionRedirectUrl;

    public String getId() {
        return id;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public String getSuspensionRedirectUrl() {
        return suspensionRedirectUrl;
    }
}
