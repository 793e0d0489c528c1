package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for androidx.recyclerview's GridLayoutManager and its SpanSizeLookup (see
 * RecyclerView). Only what LoginFragment calls.
 */
public class GridLayoutManager extends RecyclerView.LayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
    }

    public abstract static class SpanSizeLookup {

        public abstract int getSpanSize(int position);
    }
}
