/*
 * Shows a message as a long toast, made with the given context and shown at once.
 */
package com.selrano.unadobepass.helpers;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void makeLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
