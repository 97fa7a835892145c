package com.garlanex.solr.sim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Un document de la resposta: its fields in the order of the answer. A multi-valued field holds
 * a List of its values.
 */
public class SolrDocumentCarver extends LinkedHashMap {

	public Object getFieldValue(String pName) {
		return get(pName);
	}

	/**
	 * @return El primer valor si el camp té una llista, si no el valor.
	 */
	public Object getFirstValue(String pName) {
		Object wValue = get(pName);
		if (wValue instanceof List)
			return ((List) wValue).isEmpty() ? null : ((List) wValue).get(0);
		return wValue;
	}

	/**
	 * Replaces the value of the field.
	 */
	public void setField(String pName, Object pValue) {
		put(pName, pValue);
	}

	/**
	 * Sets the field, or keeps both values in a List when the field already has one.
	 */
	public void addField(String pName, Object pValue) {
		Object wOld = get(pName);
		if (wOld == null) {
			put(pName, pValue);
		} else {
			List wValues = new ArrayList();
			if (wOld instanceof List)
				wValues.addAll((List) wOld);
			else
				wValues.add(wOld);
			wValues.add(pValue);
			put(pName, wValues);
		}
	}

	/**
	 * Itera els camps com a Map.Entry.
	 */
	public Iterator iterator() {
		return entrySet().iterator();
	}
}
