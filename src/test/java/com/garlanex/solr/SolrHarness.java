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

/**
 * Starts Apache Solr on a free port from a temporary copy of solr/, loads solr/docs.xml, and
 * stops it afterwards.
 */
public class SolrHarness {
	private static JettySolrRunner jetty;
	private static Path home;

	/**
	 * @return Url del core scl, acabada en "/".
	 */
	public static String start() throws Exception {
		Path wSource = Paths.get("solr");
		home = Files.createTempDirectory("solr-home");
		for (String wName : new String[] { "solr.xml", "scl/core.properties", "scl/conf/solrconfig.xml", "scl/conf/schema.xml" }) {
			Files.createDirectories(home.resolve(wName).getParent());
			Files.copy(wSource.resolve(wName), home.resolve(wName));
		}
		jetty = new JettySolrRunner(home.toString(), JettyConfig.builder().setPort(0).setContext("/solr").build());
		jetty.start();
		String wUrl = jetty.getBaseUrl() + "/scl/";
		HttpURLConnection wConnection = (HttpURLConnection) new URL(wUrl + "update?commit=true").openConnection();
		wConnection.setDoOutput(true);
		wConnection.setRequestProperty("Content-Type", "text/xml");
		OutputStream wOut = wConnection.getOutputStream();
		Files.copy(wSource.resolve("docs.xml"), wOut);
		wOut.close();
		if (wConnection.getResponseCode() != 200)
			throw new IllegalStateException("Loading docs.xml: HTTP " + wConnection.getResponseCode());
		return wUrl;
	}

	public static void stop() throws Exception {
		jetty.stop();
		FileUtils.deleteDirectory(home.toFile());
	}
}
