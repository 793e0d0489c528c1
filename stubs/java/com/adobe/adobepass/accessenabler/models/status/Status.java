package com.adobe.adobepass.accessenabler.models.status;

/**
 * Stand-in for the Adobe Pass Access Enabler SDK's Status (the SDK is not served here).
 * Decision names it only as the type of its error field.
 */
public class Status {
}
