/*
 * Holds one search hit as plain mutable state, which parseResponse in SclSolrFinder fills from a
 * Solr document before executaCerca sets its list position. Only referenceSenseId is derived:
 * setReference recomputes it on each call, and it has no setter of its own.
 */
package com.garlanex.solr.scl;

import java.util.Map;

public class SclDocumentResultat {
	
	/**
	 * The number read from the reference between '?' and the first '&', so "doc?42&t=x" gives 42.
	 */
	private int idHit = 0;
	/**
	 * The 1-based position across pages: with 10 rows, the third hit of page 2 gets (2 - 1) * 10 +
	 * 3 = 13.
	 */
	private int numResultat = 0;
	private String titol = "";
		
	private String reference = "";
	/**
	 * Comes from the SIZE field, and stays 0 when the document has none.
	 */
	private double weight = 0;
		
	private String database = "";
	private String summary = "";
		
	/**
	 * Field name to value, keeping only the first element of a multi-valued field.
	 */
	private Map documentTags = null;
	private String idFont;
	private String referenceSenseId = "";
	
	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDatabase() {
		return database;
	}
	
	public int getNumResultat() {
		return numResultat;
	}
	
	public void setNumResultat(int numResultat) {
		this.numResultat = numResultat;
	}
	
	public String getReference() {
		return reference;
	}
	
	public void setReference(String reference) {
		this.reference = reference;
		// The part before '?': "doc?42&t=x" keeps "doc". A reference without '?' is all id, as
		// parseResponse reads it, so "42" keeps "", and so does a null reference.
		this.referenceSenseId = reference == null ? "" : reference.substring(0, Math.max(reference.indexOf('?'), 0) );
	}
	
	public String getTitol() {
		return titol;
	}
	public void setTitol(String titol) {
		this.titol = titol;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}

	public Map getDocumentTags() {
		return documentTags;
	}

	public void setDocumentTags(Map documentTags) {
		this.documentTags = documentTags;
	}	
	
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getIdFont() {
		return idFont;
	}

	public void setIdFont(String idFont) {
		this.idFont = idFont;
	}
	
	public int getIdHit() {
		return idHit;
	}

	public void setIdHit(int hitId) {
		this.idHit = hitId;
	}
	
	public String getReferenceSenseId() {
		return referenceSenseId;
	}

	public String toString(){
		return		"SclDocumentResultat [idHit=" + idHit
				+ ", numResultat=" + numResultat
				+ ", titol=" + titol
				+ ", reference=" + reference
				+ ", weight="
				+ weight + ", database=" + database
				+ ", summary=" + summary
				+ ", documentTags=" + documentTags
				+ ", idFont=" + idFont
				+ ", referenceSenseId=" + referenceSenseId + "]";
	}	
}
