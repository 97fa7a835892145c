package com.garlanex.solr.scl;

import java.util.ArrayList;

/**
 * Resultat d'una cerca paramètrica: the name of the field and its SclParamResultItem values, in
 * the order they are added.
 */
public class SclParamResult extends ArrayList {
	private String name;
	private int count;

	/**
	 * Constructor de la classe.
	 * @param pName Nom del camp (sense _EXACT).
	 * @param pCount Nombre de valors del facet.
	 */
	public SclParamResult(String pName, int pCount) {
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
