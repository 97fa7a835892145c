package com.garlanex.solr;

/**
 * One search term, optionally restricted to a single field.
 */
public class QueryItem {

	private String field;
	private String value;
	/**
	 * Constructor de la classe. En principi es tracta d'un únic terme txt.
	 * @param pValue Terme que es vol buscar en tots els camps.
	 */
	public QueryItem(String pValue){
		this.value = pValue;
	}
	/**
	 * Constructor de la classe.
	 * @param pField Camp en el que es fa la query.
	 * @param pValue Valor que es vol buscar en el camp.
	 */
	public QueryItem(String pField, String pValue){
		this.field = pField;		
		this.value = pValue;	
	}
	/**
	 * Obtè el camp valor.
	 * @return String amb el camp valor.
	 */
	public String getField() {
		return field;
	}
	/**
	 * Obtè el valor.
	 * @return String amb el valor.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * Estableix el camp valor. La query serà efectuada només en aquest camp.
	 * @param pField Camp
	 */
	public void setField(String pField) {
		this.field = pField;
	}
	/**
	 * Estableix el valor, el string a cercar (si no hi ha camp només es cerca en tots els camps).
	 * @param pValue String a cercar.
	 */
	public void setValue(String pValue) {
		this.value = pValue;
	}
	
	@Override
	public String toString() {
		return "QueryItem [field=" + field + ", value=" + value + "]";
	}
	
	/**
	 * The result is "field:value", or just the value when there is no field. The value is appended
	 * as given, with no quoting or escaping. Example: ("title","foo") gives "title:foo", a null
	 * value gives "title:", and both null give "".
	 */
	public String getSolrString() {
		StringBuffer wSB = new StringBuffer();
		if (field!=null)
			wSB.append(field).append(":");
		if (value!=null)
			wSB.append(value);
		return wSB.toString();
	}
}
