package com.garlanex.solr;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that need Solr: starts Apache Solr on a free port from a temporary copy of
 * solr/, loads solr/docs.xml, and stops it after the test class.
 */
public abstract class SolrHarness {
	private static JettySolrRunner jetty;
	private static Path home;
	/**
	 * Url del core scl, acabada en "/".
	 */
	protected static String url;

	@BeforeClass
	public static void startSolr() throws Exception {
		Path wSource = Paths.get("solr");
		home = Files.createTempDirectory("solr-home");
		for (String wName : new String[] { "solr.xml", "scl/core.properties", "scl/conf/solrconfig.xml", "scl/conf/schema.xml" }) {
			Files.createDirectories(home.resolve(wName).getParent());
			Files.copy(wSource.resolve(wName), home.resolve(wName));
		}
		jetty = new JettySolrRunner(home.toString(), JettyConfig.builder().setPort(0).setContext("/solr").build());
		jetty.start();
		url = jetty.getBaseUrl() + "/scl/";
		HttpURLConnection wConnection = (HttpURLConnection) new URL(url + "update?commit=true").openConnection();
		wConnection.setDoOutput(true);
		wConnection.setRequestProperty("Content-Type", "text/xml");
		OutputStream wOut = wConnection.getOutputStream();
		Files.copy(wSource.resolve("docs.xml"), wOut);
		wOut.close();
		if (wConnection.getResponseCode() != 200)
			throw new IllegalStateException("Loading docs.xml: HTTP " + wConnection.getResponseCode());
	}

	@AfterClass
	public static void stopSolr() throws Exception {
		jetty.stop();
		FileUtils.deleteDirectory(home.toFile());
	}
}
