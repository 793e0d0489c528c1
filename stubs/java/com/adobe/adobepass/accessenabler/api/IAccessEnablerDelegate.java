package com.adobe.adobepass.accessenabler.api;

/**
 * Stand-in for the Adobe Pass Access Enabler SDK's IAccessEnablerDelegate (the SDK is not served
 * here). PreauthorizeRequest names it only as the type of its callback.
 */
public interface IAccessEnablerDelegate {
}
