package com.selrano.unadobepass.adobepass;

import com.selrano.unadobepass.freesync.model.Mvpd;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in settings: the providers this app offers (its whitelist) and the app version that the
 * "provider not found" email reports. This tree carries no provider list, so the whitelist is
 * empty.
 */
public class MvpdConfig {

    private List<Mvpd> mvpdWhitelist = new ArrayList<Mvpd>();
    private String versionName = "";
    private String versionNumber = "";

    public List<Mvpd> getMvpdWhitelist() {
        return mvpdWhitelist;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionNumber() {
        return versionNumber;
    }
}
