package com.garlanex.solr.sim;

/**
 * Un valor d'un camp facet i el nombre de documents que el tenen.
 */
public class CountCarver {
	private String name;
	private int count;

	public CountCarver(String pName, int pCount) {
		this.name = pName;
		this.count = pCount;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
