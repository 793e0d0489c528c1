/*
 * Carries the message of a failed sign-in, fixed when the event is made.
 */
package com.selrano.unadobepass.events;

public class AuthenticationErrorEvent {

    private final String errorMessage;

    public AuthenticationErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
