package com.adobe.adobepass.accessenabler.models.configuration;

import java.io.Serializable;

/**
 * Stand-in for the Adobe Pass Access Enabler SDK's Cell (the SDK is not served here).
 * PassConfiguration names it only as the type of its device, clientType and os fields.
 */
public class Cell<T> implements Serializable {
}
