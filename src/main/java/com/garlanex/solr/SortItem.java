package com.garlanex.solr;

/**
 * Pairs a field with a direction for ordering results. The direction is normally ORDER_ASC or
 * ORDER_DESC.
 */
public class SortItem {

	public static final String ORDER_ASC = "asc";
	public static final String ORDER_DESC = "desc";
	private String field;
	private String order;
	
	/**
	 * Constructor de la classe.
	 * @param pField Camp pel qual sordenar.
	 * @param pOrder Ordre a establir (asc/desc).
	 */
	public SortItem(String pField, String pOrder){
		this.field = pField;
		this.order = pOrder;
	}

	/**
	 * Obté el nom del camp pel qual s'ordena.
	 * @return String
	 */
	public String getField() {
		return field;
	}

	/**
	 * Obté l'ordena que sestableix.
	 * @return String.
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * Estableix el camp pel qual sordena.
	 * @param pField Nom del camp.
	 */
	public void setField(String pField) {
		this.field = pField;
	}

	/**
	 * Estableix el tipus d'ordre a aplicar.
	 * @param pOrder Ordre a establir.
	 */	
	public void setOrder(String pOrder) {
		this.order = pOrder;
	}	
}
