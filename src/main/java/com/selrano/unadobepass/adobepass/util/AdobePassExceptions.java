package com.selrano.unadobepass.adobepass.util;

/**
 * The exceptions MvpdAuthenticatorImpl throws when it is used in the wrong state.
 */
public class AdobePassExceptions {

    /**
     * Thrown when initialize or login is called while the authenticator cannot take it.
     */
    public static class InvalidLibraryStateException extends Exception {
        public InvalidLibraryStateException(String message) {
            super(message);
        }
    }

    /**
     * Thrown when the selected provider is asked for before initialize.
     */
    public static class UninitializedException extends Exception {
        public UninitializedException(String message) {
            super(message);
        }
    }
}
