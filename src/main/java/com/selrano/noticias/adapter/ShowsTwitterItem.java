/*
 * Holds one show's latest tweet for the Twitter list: show name, tweet text, profile image URL and
 * creation time. The first two are public fields that also have accessors, and
 * ShowsTwitterListAdapter reads all four through their getters.
 */
package com.selrano.noticias.adapter;

import java.util.Date;

public class ShowsTwitterItem {
	public String showName;
	public String latestTweetOfShow;
	private String profileImageURL;
	private Date createdAt;
	
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public String getLatestTweetOfShow() {
		return latestTweetOfShow;
	}
	public void setLatestTweetOfShow(String latestTweetOfShow) {
		this.latestTweetOfShow = latestTweetOfShow;
	}
	public String getProfileImageURL() {
		return profileImageURL;
	}
	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	
}
