/*
 * Fills a grid with one cell per whitelisted provider, followed by one footer cell. A provider
 * cell shows the display name of the second list's entry that has the same id, or the bare id if
 * no entry matches. A tap on a provider cell reaches onItemClick, and a tap on the footer reaches
 * onFooterClick.
 */
package com.selrano.unadobepass.adobepass.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.selrano.unadobepass.R;
import com.selrano.unadobepass.adobepass.util.RecyclerViewWithFooterClickListener;

import java.util.List;

/**
 * The provider grid: one cell per whitelisted provider, named as Adobe's list names it, then the
 * "provider not found" footer. Taps go to the listener.
 */
public class MvpdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PROVIDER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final List<com.selrano.unadobepass.freesync.model.Mvpd> providerWhiteList;
    private final List<Mvpd> mvpdList;
    private final RecyclerViewWithFooterClickListener listener;

    public MvpdAdapter(List<com.selrano.unadobepass.freesync.model.Mvpd> providerWhiteList, List<Mvpd> mvpdList,
                       RecyclerViewWithFooterClickListener listener) {
        this.providerWhiteList = providerWhiteList;
        this.mvpdList = mvpdList;
        this.listener = listener;
    }

    /**
     * Positions below the whitelist's size are providers, and the next position is the footer;
     * with three providers, positions 0 to 2 are providers and 3 is the footer.
     */
    public int getItemViewType(int position) {
        return position < providerWhiteList.size() ? VIEW_TYPE_PROVIDER : VIEW_TYPE_FOOTER;
    }

    public com.selrano.unadobepass.freesync.model.Mvpd getItem(int position) {
        return providerWhiteList.get(position);
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty whitelist still shows one cell.
        return providerWhiteList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView cell = (TextView) holder.itemView;
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            cell.setText(R.string.Auth_Mvpd_Provider_Not_Found_Text);
            cell.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    listener.onFooterClick();
                }
            });
            return;
        }
        String id = getItem(position).getId();
        cell.setText(id);
        // The first matching entry wins; with no match, the id set just above stays as the label.
        for (Mvpd mvpd : mvpdList) {
            if (mvpd.getId().equals(id)) {
                cell.setText(mvpd.getDisplayName());
                break;
            }
        }
        cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is read when the tap happens, not kept from the time the cell was
                // bound.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }
}
