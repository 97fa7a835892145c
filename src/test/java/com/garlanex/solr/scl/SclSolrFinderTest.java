/*
 * Checks SclSolrFinder against the Solr started by SolrHarness with solr/docs.xml loaded. It
 * covers full-text search with sorting and per-database hit counts, spelling suggestions,
 * parametric counts, the all, any, none and exact-phrase word modes, database and field filters,
 * paging with sorting, and escaping of Solr special characters. Most tests compare the ids of the
 * found documents, as ids() gives them.
 */
package com.garlanex.solr.scl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlanex.solr.SolrHarness;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class SclSolrFinderTest extends SolrHarness {

	/**
	 * Ids of the documents found, sorted.
	 */
	private static String ids(SclSolrFinder pFinder) {
		// A TreeSet makes the comparison independent of result order; its toString gives the "[1,
		// 3]" form the tests expect.
		TreeSet wIds = new TreeSet();
		List wDocs = pFinder.executaCerca();
		for (int i = 0; i < wDocs.size(); i++)
			wIds.add(((SclDocumentResultat) wDocs.get(i)).getDocumentTags().get("id"));
		return wIds.toString();
	}

	@Test
	public void searchesFullText() {
		SclSolrFinder wFinder = new SclSolrFinder(url);
		wFinder.addTotesParaules("biblioteca escolar");
		wFinder.addSortItem("SIZE", "desc");
		List wDocs = wFinder.executaCerca();

		// Only documents 1 and 3 hold both words, as wordModesNarrowTheResults also shows.
		assertEquals(2, wDocs.size());
		SclDocumentResultat wDoc = (SclDocumentResultat) wDocs.get(0);
		assertEquals("Guia de la biblioteca escolar", wDoc.getTitol());
		assertEquals("publicacio.jsp?101", wDoc.getReference());
		assertEquals(101, wDoc.getIdHit());
		assertEquals(2048, wDoc.getWeight(), 0);
		assertEquals("PUBLICACIONS", wDoc.getDatabase());
		assertTrue(wDoc.getSummary(), wDoc.getSummary().contains("<span style=\"background-color:yellow\">escolar</span>"));
		assertEquals("Barcelonès", wDoc.getDocumentTags().get("COMARCA_EXACT"));
		// Result numbers start at 1 on the first page.
		assertEquals(1, wDoc.getNumResultat());
		// FITXES_PUB takes its reference from ID_FONT, a bare id.
		assertEquals(203, ((SclDocumentResultat) wDocs.get(1)).getIdHit());
		assertEquals("203", ((SclDocumentResultat) wDocs.get(1)).getReference());

		StringBuffer wHits = new StringBuffer();
		for (int i = 0; i < wFinder.getDatabaseHits().size(); i++) {
			SclElementBD wHit = (SclElementBD) wFinder.getDatabaseHits().get(i);
			wHits.append(wHit.getDb()).append("=").append(wHit.getNumRes()).append(" ");
		}
		// Every database is listed, including those with no hits, in the order shown.
		assertEquals("FITXES_PUB=1 PUBLICACIONS=1 ACTIVITATS=0 NORMATIVA=0 ", wHits.toString());
	}

	@Test
	public void suggestsSpellingForOneWordOnly() {
		SclSolrFinder wFinder = new SclSolrFinder(url);
		wFinder.setSpellcheck(true);
		wFinder.addTotesParaules("bibloteca");
		// A single misspelled word finds nothing but gets its collation as the suggestion.
		assertTrue(wFinder.executaCerca().isEmpty());
		assertEquals("biblioteca", wFinder.getSpellCheckSuggestion());

		wFinder = new SclSolrFinder(url);
		wFinder.setSpellcheck(true);
		wFinder.addTotesParaules("bibloteca escolr");
		assertTrue(wFinder.executaCerca().isEmpty());
		// With two words the suggestion is an empty string, not null.
		assertEquals("", wFinder.getSpellCheckSuggestion());
	}

	@Test
	public void searchesParametrics() {
		SclSolrFinder wFinder = new SclSolrFinder(url);
		wFinder.setValor("*");
		// The field is given in lower case, yet the result's name comes back as COMARCA.
		SclParamResult wResult = wFinder.executaParametrics("comarca");
		Collections.sort(wResult, new SclParamResultComparator());

		assertEquals("COMARCA", wResult.getName());
		StringBuffer wValues = new StringBuffer();
		for (int i = 0; i < wResult.size(); i++) {
			SclParamResultItem wItem = (SclParamResultItem) wResult.get(i);
			wValues.append(wItem.getName()).append("=").append(wItem.getCount()).append(" ");
		}
		// After sorting, the values are in name order; the counts 1, 3, 2 show they are not in
		// count order.
		assertEquals("Alt Empordà=1 Barcelonès=3 Gironès=2 ", wValues.toString());
	}

	@Test
	public void wordModesNarrowTheResults() {
		SclSolrFinder wFinder = new SclSolrFinder(url);
		// Two spaces between the words still give the same documents as one would.
		wFinder.addTotesParaules("biblioteca  escolar");
		assertEquals("[1, 3]", ids(wFinder));

		wFinder = new SclSolrFinder(url);
		wFinder.addAlgunesParaules("biblioteca escolar");
		assertEquals("[1, 2, 3, 4, 5]", ids(wFinder));

		wFinder = new SclSolrFinder(url);
		wFinder.addTotesParaules("biblioteca");
		wFinder.addSenseParaules("escolar");
		assertEquals("[2, 4]", ids(wFinder));

		wFinder = new SclSolrFinder(url);
		wFinder.addFraseExacta("biblioteca escolar");
		assertEquals("[1]", ids(wFinder));
	}

	@Test
	public void filtersByDatabaseAndField() {
		SclSolrFinder wFinder = new SclSolrFinder(url);
		wFinder.addAlgunesParaules("biblioteca escolar");
		wFinder.setDatabases("PUBLICACIONS,NORMATIVA", "Infantil", false);
		// With the third argument false and the value Infantil, the expected ids are 1, 2 and 5.
		assertEquals("[1, 2, 5]", ids(wFinder));

		wFinder = new SclSolrFinder(url);
		wFinder.addAlgunesParaules("biblioteca escolar");
		wFinder.setDatabases("FITXES_PUB,NORMATIVA", "Infantil", true);
		assertEquals("[3, 5]", ids(wFinder));

		wFinder = new SclSolrFinder(url);
		wFinder.addAlgunesParaules("biblioteca escolar");
		wFinder.setDatabases("FITXES_PUB", "", true);
		// An empty value with true finds nothing, while null with the same databases finds
		// document 5 below.
		assertEquals("[]", ids(wFinder));

		wFinder = new SclSolrFinder(url);
		wFinder.addAlgunesParaules("biblioteca escolar");
		wFinder.setDatabases("FITXES_PUB,NORMATIVA", null, true);
		assertEquals("[5]", ids(wFinder));

		wFinder = new SclSolrFinder(url);
		wFinder.setValor("*");
		// Document 5 holds the word "tot" and stays out.
		wFinder.addFilter("TOT", "comarca", "Gironès");
		assertEquals("[3, 6]", ids(wFinder));

		wFinder = new SclSolrFinder(url);
		wFinder.setValor("*");
		wFinder.addFilterString("DREDBNAME:FITXES_PUB");
		// The field name is given in mixed case; together with the FITXES_PUB string filter it
		// leaves only document 4.
		wFinder.addFilterQueryItem(wFinder.createQueryItem("Comarca", "Alt Empordà"));
		assertEquals("[4]", ids(wFinder));
	}

	@Test
	public void pagesAndSortsOnTheExactTwin() {
		SclSolrFinder wFinder = new SclSolrFinder(url);
		wFinder.setValor("*");
		wFinder.setRows(2);
		// Page 2 with 2 rows gives the third and fourth titles in ascending order, numbered 3 and
		// 4. The lower-case sort field still sorts by title.
		wFinder.setCurrentPage(2);
		wFinder.addSortItem("dretitle", "asc");
		List wDocs = wFinder.executaCerca();

		SclDocumentResultat wThird = (SclDocumentResultat) wDocs.get(0);
		SclDocumentResultat wFourth = (SclDocumentResultat) wDocs.get(1);
		assertEquals(2, wDocs.size());
		assertEquals("Guia de la biblioteca escolar", wThird.getTitol());
		assertEquals(3, wThird.getNumResultat());
		assertEquals("Lectura pública a Catalunya", wFourth.getTitol());
		assertEquals(4, wFourth.getNumResultat());
		assertEquals(2, wFourth.getIdHit());
	}

	@Test
	public void escapesSpecialCharacters() {
		SclSolrFinder wFinder = new SclSolrFinder(url);
		// Colon, exclamation mark, plus and double quotes each get a backslash, and spaces are
		// kept.
		assertEquals("a\\:b a\\!b a\\+b \\\"c\\\"", wFinder.escapeSolrSpecialChars("a:b a!b a+b \"c\""));
		wFinder.setEscaparValor(true);
		// With escaping on, the colon is searched as text rather than read as a field separator,
		// so only document 6 matches.
		wFinder.setValor("taller:comic");
		assertEquals("[6]", ids(wFinder));
	}
}
