/*
 * Runs SolrFinder against the Solr that SolrHarness starts and against bare sockets. It covers
 * connectivity on a good core, a wrong path and a closed port, the timeout and retry count given
 * to the constructor, and a full query with highlighting, sorting, facet fields and a facet query.
 * The expected counts depend on the data loaded from solr/docs.xml.
 */
package com.garlanex.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlanex.solr.sim.FacetFieldCarver;
import com.garlanex.solr.sim.QueryResponseCarver;
import com.garlanex.solr.sim.SolrDocumentCarver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SolrFinderTest extends SolrHarness {

	@Test
	public void checksConnectivity() throws Exception {
		assertTrue(new SolrFinder(url).checkConnectivity());
		assertFalse(new SolrFinder(url + "missing/").checkConnectivity());
		// Binding port 0 and closing the socket gives a port that was just free, so the connection
		// is refused.
		ServerSocket wFree = new ServerSocket(0);
		wFree.close();
		assertFalse(new SolrFinder("http://127.0.0.1:" + wFree.getLocalPort() + "/solr/scl/").checkConnectivity());
	}

	@Test(timeout = 30000)
	public void usesTheTimeoutAndRetriesGiven() throws Exception {
		// Accepts the connection and never answers.
		ServerSocket wSilent = new ServerSocket(0);
		long wStart = System.currentTimeMillis();
		// With a 500 ms timeout and no retries, the check must give up well within the 5 s bound
		// asserted below, even though the socket never answers.
		assertFalse(new SolrFinder("http://127.0.0.1:" + wSilent.getLocalPort() + "/", 500, 0).checkConnectivity());
		assertTrue(System.currentTimeMillis() - wStart < 5000);
		wSilent.close();

		// Reads each request and closes the connection without answering.
		final ServerSocket wServer = new ServerSocket(0);
		// A one-element array lets the anonymous thread count requests; the count is read only
		// after join.
		final int[] wRequests = { 0 };
		Thread wThread = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket wSocket = wServer.accept();
						BufferedReader wIn = new BufferedReader(new InputStreamReader(wSocket.getInputStream(), "ISO-8859-1"));
						int wLength = 0;
						// Reads header lines up to the blank line, noting Content-Length, then
						// drains that many body characters so the whole request is read before the
						// close.
						for (String wLine = wIn.readLine(); wLine.length() > 0; wLine = wIn.readLine())
							if (wLine.toLowerCase().startsWith("content-length:"))
								wLength = Integer.parseInt(wLine.substring(15).trim());
						for (int i = 0; i < wLength; i++)
							wIn.read();
						wRequests[0]++;
						wSocket.close();
					}
				} catch (IOException e) {
					// wServer closed
				}
			}
		};
		wThread.start();
		// Two retries mean three requests in all, as asserted below. The 5000 ms timeout is never
		// reached, because each connection is closed at once.
		assertFalse(new SolrFinder("http://127.0.0.1:" + wServer.getLocalPort() + "/", 5000, 2).checkConnectivity());
		wServer.close();
		// Closing wServer makes accept throw IOException, which ends the thread's loop, so after
		// join the count is final.
		wThread.join();
		assertEquals(3, wRequests[0]);
	}

	@Test
	public void executesQuery() throws Exception {
		SolrFinder wFinder = new SolrFinder(url);
		wFinder.addQueryItem(new QueryItem("biblioteca"));
		wFinder.setHighlight(true);
		wFinder.setRows(2);
		wFinder.addSortItem("id", SortItem.ORDER_ASC);
		wFinder.addFacetField("COMARCA_EXACT");
		Query wFacetQuery = new Query();
		wFacetQuery.getListQueryItem().add(new QueryItem("DREDBNAME", "FITXES_PUB"));
		wFinder.addFacetQuery(wFacetQuery);
		QueryResponseCarver wResponse = wFinder.executeQuery();

		// Rows limits the documents returned to 2, while numFound counts all 4 matches.
		assertEquals(2, wFinder.getResNum());
		assertEquals(4, wFinder.getResNumFound());
		FacetFieldCarver wComarca = (FacetFieldCarver) wFinder.getResFacetFields().get(0);
		assertEquals("COMARCA_EXACT", wComarca.getName());
		// The facet query's key in the answer is the built query string, wrapped in parentheses.
		assertEquals(Integer.valueOf(2), wResponse.getFacetQuery().get("(DREDBNAME:FITXES_PUB)"));
		SolrDocumentCarver wDoc = (SolrDocumentCarver) wFinder.getResDocsFound().get(0);
		// With highlighting, DRETITLE holds the marked-up snippet and DRETITLE__SENSE_HL keeps the
		// plain title.
		assertEquals("Guia de la <span style=\"background-color:yellow\">biblioteca</span> escolar", wDoc.getFieldValue("DRETITLE"));
		assertEquals("Guia de la biblioteca escolar", wDoc.getFieldValue("DRETITLE__SENSE_HL"));

		// Without highlighting the documents are kept too, and a run with no hits resets the counts.
		wFinder.setHighlight(false);
		wFinder.executeQuery();
		assertEquals(2, wFinder.getResDocsFound().size());
		wFinder.clearQuery();
		wFinder.addQueryItem(new QueryItem("inexistent"));
		wFinder.executeQuery();
		assertEquals(0, wFinder.getResNum());
		assertEquals(0, wFinder.getResNumFound());
		assertTrue(wFinder.getResDocsFound().isEmpty());

		// The unbalanced parenthesis makes the query fail, and executeQuery then returns null.
		wFinder.addFilterQueryItem(new QueryItem("(biblioteca"));
		assertNull(wFinder.executeQuery());
	}
}
