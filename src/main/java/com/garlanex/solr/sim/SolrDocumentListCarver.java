package com.garlanex.solr.sim;

import java.util.Iterator;
import java.util.List;

/**
 * Els documents d'una resposta i el nombre total de documents trobats (numFound).
 */
public class SolrDocumentListCarver {
	private List docs;
	private long numFound;

	public SolrDocumentListCarver(List pDocs, long pNumFound) {
		this.docs = pDocs;
		this.numFound = pNumFound;
	}

	public long getNumFound() {
		return numFound;
	}

	public int size() {
		return docs.size();
	}

	/**
	 * @return Iterador dels documents, o null si no n'hi ha cap.
	 */
	public Iterator iterator() {
		return docs.isEmpty() ? null : docs.iterator();
	}
}
