/*
 * Interface of two no-argument void methods, one for updating and one for inserting database data.
 */
package com.selrano.noticias.database;

public interface DatabaseUpdater {
	public void updateDatabase();

	public void insertToDatabase();
}
