/*
 * Holds one shared in-memory map from string keys to pages, reached through the static accessor,
 * so every caller reads and writes the same cache.
 */
package com.garrobex.on.appgen.androidtv.template1.data;

import com.garrobex.on.appgen.androidtv.template1.model.AolOnPage;

import java.util.HashMap;

//default db 
public class AolOnDataStorage{

	private static AolOnDataStorage singleton = new AolOnDataStorage();
	private HashMap<String,AolOnPage> sPageDatabase = new HashMap<String, AolOnPage>();

	//mark private so it cant be created elsewhere
	private AolOnDataStorage() {
	}

	public static AolOnDataStorage getAolOnDataStorage() {
		if (singleton == null) {
			singleton = new AolOnDataStorage();
		}
		return singleton;
	}

	public void addPage(String urlKey, AolOnPage page) {
		// An existing page under the same key is replaced.
		sPageDatabase.put(urlKey, page);
	}

	public AolOnPage getPage(String urlKey) {
		// Returns null when nothing is stored under the key, which callers treat as a cache miss.
		return sPageDatabase.get(urlKey);
	}

}
