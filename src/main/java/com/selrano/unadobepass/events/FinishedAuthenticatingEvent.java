/*
 * Marks a finished sign-in; only its type matters, since it holds no data.
 */
package com.selrano.unadobepass.events;

public class FinishedAuthenticatingEvent {
}
