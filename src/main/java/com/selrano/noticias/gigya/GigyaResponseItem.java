/*
 * Plain holder of a provider type, an Android Context and an item type;
 * GigyaManager.loginToFacebook reads its Context to build the Gigya API and passes the whole item
 * into the login call.
 */
package com.selrano.noticias.gigya;

import android.content.Context;

public class GigyaResponseItem {

	int providerType;
	Context context;
	int itemType;
	
	public int getProviderType() {
		return providerType;
	}
	public void setProviderType(int providerType) {
		this.providerType = providerType;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	
}
