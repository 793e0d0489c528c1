package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.recyclerview's RecyclerView and its nested Adapter, ItemDecoration and
 * LayoutManager (the recyclerview AAR needs androidx.core and more AARs). Only what LoginFragment
 * and its adapter and decoration use; it shows no items.
 */
public class RecyclerView extends FrameLayout {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
    }

    public void addItemDecoration(ItemDecoration decor) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
    }

    public abstract static class Adapter {
    }

    public abstract static class ItemDecoration {
    }

    public abstract static class LayoutManager {
    }
}
