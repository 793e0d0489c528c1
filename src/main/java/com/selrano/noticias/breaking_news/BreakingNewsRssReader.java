/*
 * Fetches the breaking-news feed with one GET request, parses the response with
 * BreakingNewsRSSHandler and returns the articles as a flat list, three strings per article. Any
 * exception in the request returns null, which callers must tell apart from an empty feed.
 */
package com.selrano.noticias.breaking_news;

import com.selrano.noticias.httprestclient.HttpRestClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BreakingNewsRssReader {
	public static List<String> getLatestRssFeed() {
		HttpRestClient client = new HttpRestClient("http://feeds.newsapp.example/feeds/movil/push-notifications?partner=urbanairship");
			
		List<String> items = null;
		
		try {
			client.execute(HttpRestClient.RequestMethod.GET);

		} catch (IOException ioex) {
			return items;
		} catch (Exception ex) {
			return items;
		}
		
		InputStream inStream = client.getInputStream();
		
		BreakingNewsRSSHandler handler = new BreakingNewsRSSHandler();
		List<BreakingNews> articles = handler.getLatestArticles(inStream);
		
		items = flattenArticles(articles);
		return items;
	} 
	
	
	 // flattens each article into title, guid and publish date entries
	 private static List<String> flattenArticles(List<BreakingNews> articles) {
	     List<String> items = new ArrayList<String>();
	    
	     // Order is title, guid, publish date, so two articles give six entries with titles at
	     // indices 0 and 3.
	     for (BreakingNews article : articles) {
	    	 String currentTitle = new String();
	    	 String currentGuid = new String();
	 		 String currentTime = new String();
	 		 
	    	 // A throwing getter leaves the unread fields as empty strings, but all three are
	    	 // still added, keeping the groups aligned.
	    	 try {
	    		 currentTitle = article.getTitle();
	    		 currentGuid = article.getGuid();
	    		 currentTime = article.getPubDate();
	    	 } catch (Exception ex) {
	    		 
	    	 }
	    	 	    	 
	    	 items.add(currentTitle);
	    	 items.add(currentGuid);
	    	 items.add(currentTime);
	     }
	        
	     return items;
	 }
}
