package com.selrano.unadobepass.adobepass.util;

import android.view.View;

/**
 * Clicks from a provider grid whose last cell is a footer.
 */
public interface RecyclerViewWithFooterClickListener {

    void onItemClick(View view, int position);

    void onFooterClick();
}
