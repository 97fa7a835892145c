package com.garlanex.solr.scl;

/**
 * Una base de dades i el nombre de resultats trobats en ella.
 */
public class SclElementBD {
	private String db;
	private int numRes;

	public SclElementBD(String pDb, int pNumRes) {
		this.db = pDb;
		this.numRes = pNumRes;
	}

	public String getDb() {
		return db;
	}

	public int getNumRes() {
		return numRes;
	}
}
