/*
 * Checks two things without a running Solr: that Query builds Solr query syntax from its items,
 * nested groups and raw strings, and that SolrQueryCarver turns sort fields, field lists and
 * filter queries into request parameter values.
 */
package com.garlanex.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garlanex.solr.sim.SolrQueryCarver;

import org.junit.Test;

public class QueryTest {

	@Test
	public void composesSolrSyntax() {
		Query wQuery = new Query();
		wQuery.setOperator(Query.OPERATOR_OR);
		wQuery.setGlobalOperator(Query.OPERATOR_REQUIRED);
		wQuery.getListQueryItem().add(new QueryItem("a", "1"));
		wQuery.getListQueryItem().add(new QueryItem("b"));
		Query wGroup = new Query();
		wGroup.getListQueryItem().add(new QueryItem("c", "3"));
		wGroup.getListQueryItem().add(new QueryItem("d", "4"));
		wQuery.getListQuery().add(wGroup);
		wQuery.getListQueryString().add("e:[1 TO 5]");
		// Items come first, then nested groups, then raw strings, all joined by OR. The nested
		// group, with no operator set, joins its parts with AND. The global operator adds the
		// leading "+" around the whole group, and an item with no field gives a bare term.
		assertEquals("+(a:1 OR b OR (c:3 AND d:4) OR e:[1 TO 5])", wQuery.getSolrString());
		// A Query with no parts gives an empty string, not "()".
		assertEquals("", new Query().getSolrString());

		// A nested group with no parts is left out with its operator.
		Query wBuit = new Query();
		wBuit.setGlobalOperator(Query.OPERATOR_NOT);
		wBuit.getListQuery().add(new Query());
		assertEquals("", wBuit.getSolrString());
		wGroup.getListQuery().add(wBuit);
		wGroup.getListQueryString().add("f:6");
		// wBuit builds to an empty string, so the group adds no NOT part for it; only f:6 is
		// added.
		assertEquals("(c:3 AND d:4 AND f:6)", wGroup.getSolrString());
	}

	@Test
	public void buildsRequestParameters() {
		SolrQueryCarver wQuery = new SolrQueryCarver();
		// Each parameter stays null until something is added to it.
		assertNull(wQuery.getFq());
		assertNull(wQuery.getSort());
		assertNull(wQuery.getFields());
		wQuery.addSortField("SIZE", SortItem.ORDER_DESC);
		wQuery.addSortField("id", null);
		wQuery.setFields(new String[] { "id", "DRETITLE" });
		wQuery.addFilterQuery(new String[] { "DREDBNAME:NORMATIVA" });
		// A null order leaves the field without a direction. Sort fields and field names are each
		// joined by commas.
		assertEquals("SIZE desc,id", wQuery.getSort().getValue());
		assertEquals("id,DRETITLE", wQuery.getFields().getValue());
		assertEquals("DREDBNAME:NORMATIVA", wQuery.getFq().getValue());
	}
}
