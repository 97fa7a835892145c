package com.garlanex.solr.sim;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Resposta d'una cerca: reads the XML answer (wt=xml) of Solr's search handler. A null body, as
 * SolrServerCarver gives for an HTTP status other than 200, leaves the status at -1 and every
 * part empty.
 */
public class QueryResponseCarver {
	private int status = -1;
	private SolrDocumentListCarver results = null;
	private List facetFields = new ArrayList();
	private Map facetQuery = new LinkedHashMap();
	private Map highlighting = new LinkedHashMap();
	private String spellCheckSuggestion = null;

	/**
	 * Constructor de la classe.
	 * @param pData Cos de la resposta XML, o null.
	 * @param pHlFragsize hl.fragsize enviat; Solr already cuts the snippets to it.
	 */
	public QueryResponseCarver(byte[] pData, int pHlFragsize) throws Exception {
		if (pData == null)
			return;
		Element wRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(pData)).getDocumentElement();
		Iterator wIt = elements(wRoot).iterator();
		while (wIt.hasNext()) {
			Element wElem = (Element) wIt.next();
			String wName = wElem.getAttribute("name");
			if ("result".equals(wElem.getTagName())) {
				List wDocs = new ArrayList();
				Iterator wDocIt = elements(wElem).iterator();
				while (wDocIt.hasNext()) {
					SolrDocumentCarver wDoc = new SolrDocumentCarver();
					wDoc.putAll((Map) value((Element) wDocIt.next()));
					wDocs.add(wDoc);
				}
				results = new SolrDocumentListCarver(wDocs, Long.parseLong(wElem.getAttribute("numFound")));
			} else if ("responseHeader".equals(wName)) {
				status = ((Integer) ((Map) value(wElem)).get("status")).intValue();
			} else if ("facet_counts".equals(wName)) {
				Map wFacets = (Map) value(wElem);
				facetQuery = (Map) wFacets.get("facet_queries");
				Iterator wFieldIt = ((Map) wFacets.get("facet_fields")).entrySet().iterator();
				while (wFieldIt.hasNext()) {
					Map.Entry wField = (Map.Entry) wFieldIt.next();
					List wCounts = new ArrayList();
					Iterator wCountIt = ((Map) wField.getValue()).entrySet().iterator();
					while (wCountIt.hasNext()) {
						Map.Entry wCount = (Map.Entry) wCountIt.next();
						wCounts.add(new CountCarver((String) wCount.getKey(), ((Integer) wCount.getValue()).intValue()));
					}
					facetFields.add(new FacetFieldCarver((String) wField.getKey(), wCounts));
				}
			} else if ("highlighting".equals(wName)) {
				highlighting = (Map) value(wElem);
			} else if ("spellcheck".equals(wName)) {
				Map wCollations = (Map) ((Map) value(wElem)).get("collations");
				if (wCollations != null)
					spellCheckSuggestion = (String) wCollations.get("collation");
			}
		}
	}

	/**
	 * Gives the value of an element of the answer: lst and doc give a Map (the first of
	 * repeated names is kept), arr a List, and the others the Java type of their tag.
	 */
	private static Object value(Element pElem) {
		String wTag = pElem.getTagName();
		String wText = pElem.getTextContent();
		if ("lst".equals(wTag) || "doc".equals(wTag)) {
			Map wMap = new LinkedHashMap();
			Iterator wIt = elements(pElem).iterator();
			while (wIt.hasNext()) {
				Element wChild = (Element) wIt.next();
				if (!wMap.containsKey(wChild.getAttribute("name")))
					wMap.put(wChild.getAttribute("name"), value(wChild));
			}
			return wMap;
		} else if ("arr".equals(wTag)) {
			List wList = new ArrayList();
			Iterator wIt = elements(pElem).iterator();
			while (wIt.hasNext())
				wList.add(value((Element) wIt.next()));
			return wList;
		} else if ("long".equals(wTag)) {
			return Long.valueOf(wText);
		} else if ("int".equals(wTag)) {
			return Integer.valueOf(wText);
		} else if ("float".equals(wTag)) {
			return Float.valueOf(wText);
		} else if ("double".equals(wTag)) {
			return Double.valueOf(wText);
		} else if ("bool".equals(wTag)) {
			return Boolean.valueOf(wText);
		} else if ("null".equals(wTag)) {
			return null;
		}
		return wText;
	}

	private static List elements(Element pParent) {
		List wList = new ArrayList();
		for (Node wNode = pParent.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element)
				wList.add(wNode);
		}
		return wList;
	}

	/**
	 * @return L'estat de la capçalera (0 si no hi ha error), o -1 sense resposta.
	 */
	public int getStatus() {
		return status;
	}

	public SolrDocumentListCarver getResults() {
		return results;
	}

	/**
	 * @return Llista de FacetFieldCarver, en l'ordre de la resposta.
	 */
	public List getFacetFields() {
		return facetFields;
	}

	public FacetFieldCarver getFacetField(String pName) {
		for (int i = 0; i < facetFields.size(); i++) {
			FacetFieldCarver wFacet = (FacetFieldCarver) facetFields.get(i);
			if (wFacet.getName().equals(pName))
				return wFacet;
		}
		return null;
	}

	/**
	 * @return Map de facet query a nombre de documents.
	 */
	public Map getFacetQuery() {
		return facetQuery;
	}

	/**
	 * @return Map d'id de document a Map de camp a List de fragments.
	 */
	public Map getHighlighting() {
		return highlighting;
	}

	/**
	 * @return La primera collation del spellcheck, o null.
	 */
	public String getSpellCheckSuggestion() {
		return spellCheckSuggestion;
	}
}
