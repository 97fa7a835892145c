package com.garlanex.solr.sim;

/**
 * Servidor Solr accessible per HTTP: keeps the base URL, the socket timeout and the retry count
 * that SolrServerCarver reads for each request.
 */
public class HttpSolrServerCarver extends SolrServerCarver {
	private String url;
	private int soTimeout = 0;
	private int maxRetries = 0;

	/**
	 * Constructor de la classe.
	 * @param pUrl Url base del servidor Solr.
	 */
	public HttpSolrServerCarver(String pUrl) {
		this.url = pUrl;
	}

	public String getUrl() {
		return url;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int pSoTimeout) {
		this.soTimeout = pSoTimeout;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int pMaxRetries) {
		this.maxRetries = pMaxRetries;
	}
}
