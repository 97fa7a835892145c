package com.garlanex.solr.sim;

/**
 * Codis d'error de Solr. UNKNOWN (0) is the status of an answer without error.
 */
public class SolrExceptionCarver {
	public enum ErrorCode {
		UNKNOWN(0);

		public final int code;

		ErrorCode(int pCode) {
			this.code = pCode;
		}
	}
}
