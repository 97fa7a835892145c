package com.garlanex.solr.scl;

/**
 * Un valor d'un camp paramètric i el nombre de documents que el tenen.
 */
public class SclParamResultItem {
	private String name;
	private int count;
	private boolean ordenacioDefinida;

	public SclParamResultItem(String pName, int pCount, boolean pOrdenacioDefinida) {
		this.name = pName;
		this.count = pCount;
		this.ordenacioDefinida = pOrdenacioDefinida;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int pCount) {
		this.count = pCount;
	}
}
