/*
 * Command-line example of SclSolrFinder that takes the core URL and the words as arguments. It
 * searches page 1 for documents holding all the words and prints each result's number, title,
 * database and reference. Then it prints the hit count per database and the COMARCA values, sorted
 * with SclParamResultComparator.
 */
package com.garlanex.solr.example;

import com.garlanex.solr.scl.SclDocumentResultat;
import com.garlanex.solr.scl.SclElementBD;
import com.garlanex.solr.scl.SclParamResult;
import com.garlanex.solr.scl.SclParamResultComparator;
import com.garlanex.solr.scl.SclParamResultItem;
import com.garlanex.solr.scl.SclSolrFinder;

import java.util.Collections;
import java.util.List;

/**
 * Exemple: searches the SCL index for all the words given, then lists the values of COMARCA.
 * Arguments: the core's URL (ending in "/") and the words.
 */
public class SclSearchExample {
	public static void main(String[] args) {
		SclSolrFinder wFinder = new SclSolrFinder(args[0]);
		wFinder.setCurrentPage(1);
		wFinder.addTotesParaules(args[1]);
		List wDocs = wFinder.executaCerca();
		for (int i = 0; i < wDocs.size(); i++) {
			SclDocumentResultat wDoc = (SclDocumentResultat) wDocs.get(i);
			System.out.println(wDoc.getNumResultat() + ". " + wDoc.getTitol() + " [" + wDoc.getDatabase() + "] " + wDoc.getReference());
		}
		for (int i = 0; i < wFinder.getDatabaseHits().size(); i++) {
			SclElementBD wHit = (SclElementBD) wFinder.getDatabaseHits().get(i);
			System.out.println(wHit.getDb() + ": " + wHit.getNumRes());
		}
		// The field is given without _EXACT, as SclParamResult's constructor documents.
		SclParamResult wComarques = wFinder.executaParametrics("COMARCA");
		// SclParamResult is an ArrayList, so Collections.sort reorders it in place.
		Collections.sort(wComarques, new SclParamResultComparator());
		for (int i = 0; i < wComarques.size(); i++) {
			SclParamResultItem wItem = (SclParamResultItem) wComarques.get(i);
			System.out.println(wComarques.getName() + " " + wItem.getName() + ": " + wItem.getCount());
		}
	}
}
