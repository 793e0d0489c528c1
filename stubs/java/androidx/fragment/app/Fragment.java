package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's Fragment (its AAR brings a dozen more androidx AARs). The
 * platform Fragment has every member LoginFragment calls and overrides, so this adds nothing.
 */
public class Fragment extends android.app.Fragment {
}
