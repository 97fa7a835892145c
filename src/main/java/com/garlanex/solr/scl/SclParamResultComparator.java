/*
 * Orders SclParamResultItem objects by the String order of their names; when either name is null,
 * the two compare as equal.
 */
package com.garlanex.solr.scl;

import java.util.Comparator;

public class SclParamResultComparator implements Comparator{

	public int compare(Object pO1, Object pO2){

		SclParamResultItem wO1 = (SclParamResultItem) pO1;
		SclParamResultItem wO2 = (SclParamResultItem) pO2;
		
		int wRes = 0;
		
		if (wO1.getName() != null && wO2.getName() != null){
			wRes = wO1.getName().compareTo(wO2.getName());
		}
		
		return wRes;
	}
}
