package com.garlanex.solr.scl;

/**
 * Classe que conté les constants dels camps definits dins l´índex del SOLR del SCL 
 * 
 */

public class SclCamps {
	
	public static final String DRETITLE = "DRETITLE";
	public static final String DREREFERENCE = "DREREFERENCE";
	public static final String ID_FONT = "ID_FONT";	
	/**
	 * The constant name DREDATABASE maps to the index field DREDBNAME, also used as
	 * FIELD_DATABASE.
	 */
	public static final String DREDATABASE = "DREDBNAME";
	public static final String DRECONTENT = "DRECONTENT";
	public static final String SIZE = "SIZE";
}
