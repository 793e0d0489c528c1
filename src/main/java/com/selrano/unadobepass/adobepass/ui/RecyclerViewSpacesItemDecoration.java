package com.selrano.unadobepass.adobepass.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid with the given number of columns.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    public RecyclerViewSpacesItemDecoration(int spacing, int columns) {
    }
}
