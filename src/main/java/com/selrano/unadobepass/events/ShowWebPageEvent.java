/*
 * Carries the login page address to open, fixed at construction.
 */
package com.selrano.unadobepass.events;

public class ShowWebPageEvent {

    private final String loginPageUrl;

    public ShowWebPageEvent(String loginPageUrl) {
        this.loginPageUrl = loginPageUrl;
    }

    public String getLoginPageUrl() {
        return loginPageUrl;
    }
}
