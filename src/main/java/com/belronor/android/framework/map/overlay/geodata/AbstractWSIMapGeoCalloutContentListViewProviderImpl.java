/*
 * Supplies geo callout content shown as a list. prepareContentView asks the subclass for an
 * adapter built from the overlay items and the content view's context, then wraps the content view
 * in a list-backed callout view. That view binds the adapter to a ListView looked up by id. Later
 * refreshes only redraw the visible rows.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

abstract class AbstractWSIMapGeoCalloutContentListViewProviderImpl extends
		AbstractWSIMapGeoCalloutContentViewProviderImpl {

	/**
	 * Called once per prepareContentView; the adapter it returns is set on the callout's ListView.
	 */
	protected abstract ListAdapter createListAdapter(Context context, WSIMapSettingsHolder settingsHolder, List<GeoOverlayItem> geoOverlayItemsList);
	
	@Override
	protected WSIMapGeoCalloutContentView prepareContentView(
			View contentView, WSIMapSettingsHolder settingsHolder, List<GeoOverlayItem> geoOverlayItemsList, Object externalKey, Bundle extraInfo, WSIMapController wsiMapController) {
		return new WSIMapGeoCalloutContentViewWithListView(contentView, settingsHolder, createListAdapter(contentView.getContext(), settingsHolder, geoOverlayItemsList), extraInfo);
	}
	
	private final static class WSIMapGeoCalloutContentViewWithListView extends WSIMapGeoCalloutContentView {
		private final ListView mListView;

		private WSIMapGeoCalloutContentViewWithListView(View contentView, WSIMapSettingsHolder settingsHolder, ListAdapter listAdapter, final Bundle extras) {
			super(contentView, settingsHolder, extras);
			// The layout must provide this ListView; without it the constructor throws before any
			// adapter is set.
			mListView = (ListView) contentView.findViewById(R.id.geo_callout_content);
			if(mListView == null) {
				throw new IllegalArgumentException("Layout must contain ListView with following id: " + "geo_callout_content");
			}
			mListView.setAdapter(listAdapter);
		}
		
		@Override
		protected void updateView() {
			// Redraws the visible rows from the adapter's current data without replacing the
			// adapter.
			mListView.invalidateViews();
		}
	}
}
