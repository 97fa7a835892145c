package com.garlanex.solr.sim;

import java.util.List;

/**
 * Un camp facet: its values (CountCarver) in the order of the answer.
 */
public class FacetFieldCarver {
	private String name;
	private List values;

	public FacetFieldCarver(String pName, List pValues) {
		this.name = pName;
		this.values = pValues;
	}

	public String getName() {
		return name;
	}

	public List getValues() {
		return values;
	}

	public int getValueCount() {
		return values.size();
	}
}
