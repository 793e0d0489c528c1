package com.selrano.noticias.gigya;

import android.content.Context;

public class GigyaResponseItem {

	int providerType;
	Context objContext;
	int itemType;
	
	public int getProviderType() {
		return providerType;
	}
	public void setProviderType(int providerType) {
		this.providerType = providerType;
	}
	public Context getObjContext() {
		return objContext;
	}
	public void setObjContext(Context objContext) {
		this.objContext = objContext;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	
}
