package com.garlanex.solr.sim;

/**
 * Resposta d'un ping: the answer of a query for no rows, read like any other answer.
 */
public class SolrPingResponseCarver extends QueryResponseCarver {
	public SolrPingResponseCarver(byte[] pData) throws Exception {
		super(pData, 0);
	}
}
