/*
 * Holds the configuration read from JSON through Gson's SerializedName and Expose mappings, plus a
 * service-provider URL set at run time. The getters for the two pending flags turn an absent value
 * into false. Validity depends only on the requestor being present, and the service URL is chosen
 * from two fixed endpoints based on the stored URL.
 */
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.models.configuration.Cell;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PassConfiguration implements Serializable {

    private static final String LOG_TAG = "NAE:" + PassConfiguration.class.getSimpleName();
    /*
     -----------------------------------------------------------------------------
     Private Static Variables
     -----------------------------------------------------------------------------
    */

    private static final String PASS_URL = "https://sp.auth.adobe.com";
    private static final String STAGING_URL = "https://sp.auth-staging.adobe.com";
    /*
     -----------------------------------------------------------------------------
     Private Variables
     -----------------------------------------------------------------------------
    */

    @SerializedName("device")
    @Expose
    private Cell<String> device;

    @SerializedName("clientType")
    @Expose
    private Cell<String> clientType;

    @SerializedName("os")
    @Expose
    private Cell<String> os;

    /**
     * Boxed so a configuration without this key leaves it null; getPendingAuthentication maps that
     * null to false.
     */
    @SerializedName("pendingAuthentication")
    @Expose
    private Boolean pendingAuthentication;

    @SerializedName("pendingLogout")
    @Expose
    private Boolean pendingLogout;

    @SerializedName("requestor")
    @Expose
    private Requestor requestor;

    /**
     * Stays null when the configuration has no time key; getServerTime returns it unchanged, so
     * callers must handle null.
     */
    @SerializedName("time")
    @Expose
    private Long time;

    /**
     * ServiceProvider URL to be used for the service calls. By default current Adobe service provider is used.
     */
    private String spUrl;

    /*
     -----------------------------------------------------------------------------
     Constructor
     -----------------------------------------------------------------------------
    */

    public PassConfiguration() {
    }

    /*
     -----------------------------------------------------------------------------
     Getters/Setters
     -----------------------------------------------------------------------------
    */

    public Cell<String> getDevice() {
        return device;
    }

    public void setDevice(Cell<String> device) {
        this.device = device;
    }

    public Cell<String> getClientType() {
        return clientType;
    }

    public void setClientType(Cell<String> clientType) {
        this.clientType = clientType;
    }

    public Cell<String> getOs() {
        return os;
    }

    public void setOs(Cell<String> os) {
        this.os = os;
    }

    /**
     * Returns false, not null, when the key was absent, so callers can unbox the result without a
     * null check.
     */
    public Boolean getPendingAuthentication() {
        return pendingAuthentication != null ? pendingAuthentication : false;
    }

    public void setPendingAuthentication(Boolean pendingAuthentication) {
        this.pendingAuthentication = pendingAuthentication;
    }

    public Boolean getPendingLogout() {
        return pendingLogout != null ? pendingLogout : false;
    }

    public void setPendingLogout(Boolean pendingLogout) {
        this.pendingLogout = pendingLogout;
    }

    public Requestor getRequestor() {
        return requestor;
    }

    public void setRequestor(Requestor requestor) {
        this.requestor = requestor;
    }

    private void setServerTime(Long serverSecondsEpochTime) {
        this.time = serverSecondsEpochTime;
    }

    public Long getServerTime() {
        return this.time;
    }

    /**
     * Returns true if the PassConfiguration data is Valid config, false if invalid
     */
    public boolean getIsValid() {
        // Only the requestor decides validity; a configuration with device, os and time but no
        // requestor is still invalid.
        return (this.requestor != null);
    }

    /**
     * Never returns spUrl itself. Any value containing staging, such as an address with
     * auth-staging in it, maps to STAGING_URL, while null or any other value, including an
     * unrelated custom host, maps to PASS_URL.
     */
    public String getServiceProviderUrl() {
        if (spUrl != null && spUrl.contains("staging")) {
            return STAGING_URL;
        }
        return PASS_URL;
    }

    /**
     * The value only selects between the two endpoints in getServiceProviderUrl; it has no Expose
     * annotation, so a Gson instance that excludes unexposed fields does not read or write it.
     */
    public void setServiceProviderUrl(String url) {
        this.spUrl = url;
    }
}
