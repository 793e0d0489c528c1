/*
 * Each constant carries the text that getValue returns, so tracking maps hold that text rather
 * than the constant's name.
 */
package com.selrano.unadobepass.analytics;

/**
 * Keys and values of the tracking maps the sign-in screens build.
 */
public enum AnalyticsData {
    EVENT_NAME("event_name"),
    SCREEN_NAME("screen_name"),
    VIEW_SCREEN("view_screen"),
    MVPD_AUTHENTICATION("mvpd_authentication"),
    MVPD_AUTHENTICATION_NO_TAB("mvpd_authentication_no_tab"),
    MVPD_STEP("mvpd_step"),
    MVPD_STEP_START("start"),
    MVPD_STEP_COMPLETE("complete"),
    MVPD_PROVIDER("mvpd_provider");

    private final String value;

    AnalyticsData(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
