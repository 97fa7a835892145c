package com.garlanex.solr;

import java.util.ArrayList;
import java.util.List;

/**
 * Boolean group rendered as Solr syntax. Its items, nested groups and raw strings are joined by
 * one operator and wrapped in parentheses.
 */
public class Query {
	public static final String OPERATOR_AND = "AND";
	public static final String OPERATOR_OR = "OR";
	public static final String OPERATOR_NOT = "-";
	/**
	 * Has the same value as OPERATOR_NOT, so either name produces "-".
	 */
	public static final String OPERATOR_PROHIBIT = "-";
	public static final String OPERATOR_REQUIRED = "+";
	/**
	 * This operator goes between every pair of parts of this group only. Nested groups are joined
	 * by their own operator.
	 */
	private String operator = "AND";
	private String globalOperator;
	/**
	 * The getters return these lists themselves, so callers build the group by adding to them
	 * directly.
	 */
	private List listQuery = new ArrayList();
	private List listQueryItem = new ArrayList();
	private List listQueryString = new ArrayList();
	
	/**
	 * Obté l'operador.
	 * @return String amb l'operador.
	 */
	public String getOperator() {
		return operator;
	}
	
	/**
	 * Obté l'array de Query.
	 * @return List amb el conjunt de Query.
	 */
	public List getListQuery() {
		return listQuery;
	}

	/**
	 * Estableix l'operador per tots els QueryItem's.
	 * @param pOperator Operador
	 */
	public void setOperator(String pOperator) {
		this.operator = pOperator;
	}

	/**
	 * Obtè l'array de QueryItem.
	 * @return List amb el conjunt de QueryItem
	 */
	public List getListQueryItem() {
		return listQueryItem;
	}
	
	/**
	 * Genera un string amb la query SOLR.
	 * @return String amb la query SOLR, buit si no hi ha cap element.
	 */
	public String getSolrString(){
		return getSolrString(this);
	}
	
	/**
	 * Parts are rendered as items first, then groups, then strings, and the operator separates
	 * every part. A part that renders empty, such as a nested group with no parts of its own, is
	 * left out with its operator. Example: items a:1, b:2, one group holding c:3, operator OR and
	 * global operator "+" give "+(a:1 OR b:2 OR (c:3))".
	 */
	private String getSolrString(Query pQuery){
		StringBuffer wSB = new StringBuffer();
		int wInici = 0;
		boolean wHihaItems = !pQuery.getListQueryItem().isEmpty();
		boolean wHihaGrups = !pQuery.getListQuery().isEmpty();
		boolean wHihaCadenes = !pQuery.getListQueryString().isEmpty();
		// With all three lists empty nothing is emitted, not even the global operator.
		if (wHihaItems || wHihaGrups || wHihaCadenes){
			if (pQuery.getGlobalOperator()!=null)
				wSB.append(pQuery.getGlobalOperator());
			wSB.append("(");
			wInici = wSB.length();
			//Iteram els QueryItems
			for (int i=0;i<pQuery.getListQueryItem().size();i++){
				QueryItem wItem = (QueryItem)pQuery.getListQueryItem().get(i);
				String wPart = wItem.getSolrString();
				if (wPart.length()>0 && wSB.length()>wInici)
					wSB.append(" ").append(pQuery.getOperator()).append(" ");
				wSB.append(wPart);
			}
			if (wHihaGrups){
				for (int i=0;i<pQuery.getListQuery().size();i++){
					Query wQuery = (Query)pQuery.getListQuery().get(i);
					String wPart = getSolrString(wQuery);
					if (wPart.length()>0 && wSB.length()>wInici)
						wSB.append(" ").append(pQuery.getOperator()).append(" ");
					wSB.append(wPart);
				}
			}
			if (wHihaCadenes){
				for (int i=0;i<pQuery.getListQueryString().size();i++){
					String wPart = (String)pQuery.getListQueryString().get(i);
					if (wPart.length()>0 && wSB.length()>wInici)
						wSB.append(" ").append(pQuery.getOperator()).append(" ");
					wSB.append(wPart);
				}
			}			
			wSB.append(")");
		}
		// Parentheses with nothing between them collapse to the empty string, global operator
		// prefix included.
		if (wSB.length()==wInici+1)
			return "";
		else
			return wSB.toString();
	}

	/**
	 * Obtè el Global Operador.
	 * @return String amb el Global Operador
	 */
	public String getGlobalOperator() {
		return globalOperator;
	}

	/**
	 * Estableix el Global Operador.
	 * @param pGlobalOperator Operador global
	 */
	public void setGlobalOperator(String pGlobalOperator) {
		this.globalOperator = pGlobalOperator;
	}

	public List getListQueryString() {
		return listQueryString;
	}

	@Override
	public String toString() {
		return "Query [operator=" + operator + ", globalOperator="
				+ globalOperator + ", listQuery=" + listQuery
				+ ", listQueryItem=" + listQueryItem + ", listQueryString="
				+ listQueryString + "]";
	}	
}
