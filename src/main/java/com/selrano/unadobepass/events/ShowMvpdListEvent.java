/*
 * Holds both lists as given, without copying, so later changes to either list show through the
 * getters. The two element types are different classes that share the name Mvpd and differ only by
 * package.
 */
package com.selrano.unadobepass.events;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.List;

/**
 * The providers Adobe Pass offers, with this app's whitelist entries for them.
 */
public class ShowMvpdListEvent {

    private final List<Mvpd> providerList;
    private final List<com.selrano.unadobepass.freesync.model.Mvpd> providerWhiteList;

    public ShowMvpdListEvent(List<Mvpd> providerList, List<com.selrano.unadobepass.freesync.model.Mvpd> providerWhiteList) {
        this.providerList = providerList;
        this.providerWhiteList = providerWhiteList;
    }

    public List<Mvpd> getProviderList() {
        return providerList;
    }

    public List<com.selrano.unadobepass.freesync.model.Mvpd> getProviderWhiteList() {
        return providerWhiteList;
    }
}
