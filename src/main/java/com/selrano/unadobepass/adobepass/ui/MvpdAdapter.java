package com.selrano.unadobepass.adobepass.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.selrano.unadobepass.adobepass.util.RecyclerViewWithFooterClickListener;

import java.util.List;

/**
 * The provider grid: one cell per whitelisted provider, then the "provider not found" footer.
 */
public class MvpdAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_PROVIDER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final List<com.selrano.unadobepass.freesync.model.Mvpd> providerWhiteList;

    public MvpdAdapter(List<com.selrano.unadobepass.freesync.model.Mvpd> providerWhiteList, List<Mvpd> mvpdList,
                       RecyclerViewWithFooterClickListener listener) {
        this.providerWhiteList = providerWhiteList;
    }

    public int getItemViewType(int position) {
        return position < providerWhiteList.size() ? VIEW_TYPE_PROVIDER : VIEW_TYPE_FOOTER;
    }

    public com.selrano.unadobepass.freesync.model.Mvpd getItem(int position) {
        return providerWhiteList.get(position);
    }
}
