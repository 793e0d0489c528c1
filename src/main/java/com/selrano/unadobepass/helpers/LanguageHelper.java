package com.selrano.unadobepass.helpers;

/**
 * Held by DIHelper for the screens; LoginFragment keeps a reference and calls nothing on it.
 */
public class LanguageHelper {
}
