package androidx.localbroadcastmanager.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for androidx.localbroadcastmanager's LocalBroadcastManager (an AAR). Only what
 * LoginFragment calls; nothing in this tree registers a local receiver, so a broadcast reaches
 * no one.
 */
public class LocalBroadcastManager {

    private static final LocalBroadcastManager INSTANCE = new LocalBroadcastManager();

    public static LocalBroadcastManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean sendBroadcast(Intent intent) {
        return false;
    }
}
