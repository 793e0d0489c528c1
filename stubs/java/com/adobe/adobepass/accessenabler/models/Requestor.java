package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

/**
 * Stand-in for the Adobe Pass Access Enabler SDK's Requestor (the SDK is not served here).
 * PassConfiguration names it only as the type of its requestor field.
 */
public class Requestor implements Serializable {
}
