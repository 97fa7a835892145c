/*
 * Collects search settings through setters and add methods, then turns each one into an HTTP
 * client NameValuePair named after a Solr request parameter (rows, start, sort, fl, fq,
 * facet.field, hl and others) for a caller to post. Fields start as null, false or zero. The list
 * fields are created on the first add, so a null list means nothing was added. The builders for
 * optional values (sort, fl, fq, facet.sort) return null when the value is unset. getRows and
 * getStart dereference their Integer, so the matching setter must be called first. getFacetField
 * returns an empty list rather than null.
 */
package com.garlanex.solr.sim;

import com.garlanex.solr.SortItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class SolrQueryCarver {
    private Integer start=null;
    private Integer rows=null;
    private boolean highlight=false;
    private String highlightSimplePre=null;
    private String highlightSimplePost=null;
    private String query=null;
    private int highlightFragsize =0;
    /**
     * Defaults to true, so getFacet sends facet=true unless setFacet(false) is called.
     */
    private boolean facet=true;
    private int facetMinCount=0;
    private String facetSort=null;
    
    private String[] fields =null;
    /**
     * Each element is a whole String[] group from one addFacetField call, not a single field name.
     */
    private List facetFields =null;
    private String[] filterQuery=null;
    private List facetQueries=null;
    /**
     * Each element is a two-element Object array {name, String[] values}, which getAdds turns into
     * pairs.
     */
    private List adds=null;
    /**
     * Holds SortItem entries; getSort casts every element to SortItem, so lists given to
     * setOrderFields must hold only that type.
     */
    private List order =null;
    private boolean spellCheck=false;

    public boolean isHighlight() {
		return highlight;
	}

	public String getQuery() {
		return query;
	}

	public int getHighlightFragsize() {
		return highlightFragsize;
	}

	public List getFacetFields() {
		return facetFields;
	}

	public String[] getFilterQuery() {
		return filterQuery;
	}

	public List getFacetQueries() {
		return facetQueries;
	}



	public List getOrder() {
		return order;
	}
	


	public  SolrQueryCarver() {
        super();      
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setHighlightSimplePre(String highlightSimplePre) {
        this.highlightSimplePre = highlightSimplePre;
    }

    public void setHighlightSimplePost(String highlightSimplePost) {
        this.highlightSimplePost = highlightSimplePost;
    }

    public void setHighlightFragsize(int highlightFragsize) {
        this.highlightFragsize = highlightFragsize;
    }

    public void setFacet(boolean facet) {
        this.facet = facet;
    }

    public void addFacetField(String[] facetField) {
    	if (this.facetFields==null) {
    		this.facetFields = new ArrayList();
    	}
        // The array is stored as one element; its members are not spread into the list.
        this.facetFields.add(facetField);
    }


    public void setFacetMinCount(int facetMinCount) {
        this.facetMinCount = facetMinCount;
    }
    public void setFacetSort(String facetSort) {
        this.facetSort = facetSort;
    }
    public String getFacetSortValue() {
        return this.facetSort;
    }

    public void addFacetQuery(String facetQuery) {
    	if (this.facetQueries==null) {
    		this.facetQueries = new ArrayList();
    	}
    	this.facetQueries.add(facetQuery);
    }
    public void add(String name, String[] value) {
    	if (this.adds==null) {
    		this.adds = new ArrayList();
    	}
    	this.adds.add(new Object[] {name,value});
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public void addFilterQuery(String[] filterQuery) {
        // Replaces any earlier array instead of appending to it; getFq joins the stored terms.
        this.filterQuery = filterQuery;
    }

    public void setQuery(String query) {
        this.query = query;
    }
    public void addSortField(String field, String order) {
        if (this.order == null) {
            this.order = new ArrayList();
        }
        this.order.add(new SortItem(field,order));
    }


    public NameValuePair getRows() {
        // rows.toString() throws NullPointerException if setRows was never called.
        return new NameValuePair("rows", rows.toString());
    }
    public NameValuePair getHighlightSimplePost() {
        return new NameValuePair("hl.simple.post", highlightSimplePost);
    }

    public NameValuePair getStart() {
        return new NameValuePair("start", start.toString());
    }

    public NameValuePair getSort() {
        // Example: items (price, "desc") and (name, null) give sort=price desc,name. An empty list
        // that is not null gives a sort pair with an empty value, and a null list gives null.
        StringBuffer tmp=new StringBuffer();
        SortItem item;

        if (order!=null) {
            for (int i=0;i<order.size();i++) {
                item=(SortItem)order.get(i);
                tmp.append(item.getField());
                if (item.getOrder()!=null) {
                    tmp.append(" ").append(item.getOrder());
                }
                tmp.append(",");
            }
            // Drops the comma left after the last item; the size check avoids deleting from an
            // empty buffer.
            if (order.size()>0){
                tmp=tmp.deleteCharAt(tmp.length()-1);
            }
        }

        return order==null?null:new NameValuePair("sort", tmp.toString());
    }

    public NameValuePair getFacet() {
        return new NameValuePair("facet", String.valueOf(facet));
    }
    public NameValuePair getFacetMinCount() {
        return new NameValuePair("facet.mincount", String.valueOf(facetMinCount));
    }
    public NameValuePair getHl() {
        return new NameValuePair("hl", String.valueOf(highlight));
    }

    public NameValuePair getQ() {
        return new NameValuePair("q", query);
    }

    public NameValuePair getFields() {
        StringBuffer tmp=new StringBuffer();
        // Example: {"id","title"} gives fl=id,title; an empty array gives fl with an empty value.
        if (fields!=null) {
            for (int i=0; i<fields.length;i++) {
                    tmp.append(fields[i]).append(",");
            }
            if (fields.length>0){
                tmp=tmp.deleteCharAt(tmp.length()-1);
            }
        }
        return fields==null ? null :new NameValuePair("fl", tmp.toString());
    }

    public NameValuePair getHighlightSimplePre() {
        return new NameValuePair("hl.simple.pre", highlightSimplePre);
    }

    public NameValuePair getHlFragSize() {
        return new NameValuePair("hl.fragsize", String.valueOf(highlightFragsize));
    }

    // Only the first registered facet field group is sent.
    public ArrayList getFacetField() {
    	ArrayList array=new ArrayList();
    	
        if (facetFields != null) {
        	// get(0) reads the first group, and each of its names becomes a separate facet.field
        	// pair.
        	String[] data=(String[])facetFields.get(0);
        	for (int i=0;i<data.length;i++) {
        		array.add(new NameValuePair("facet.field", data[i]));
        	}
        	return array;
        }
        return array;
    }

    public NameValuePair getFacetSort() {
        return facetSort==null ? null:new NameValuePair("facet.sort",facetSort);
    }

    public List getAdds() {
    	List list=null;
    	
    	if (adds !=null) {
    		list=new ArrayList();
    		for (int i=0;i<adds.size();i++) {
    			Object[] entry=(Object[])adds.get(i);
    			// Only vals[0] is sent, so each added array must hold at least one element.
    			String[] vals=(String[]) entry[1];
    			list.add(new NameValuePair((String)entry[0],vals[0]));
    		}
    		return list;
    	} 
    	return list;
    }

    /**
     * Terms are joined with ':' into one fq value; for example, {"type","book"} gives
     * fq=type:book. Returns null when no filter was added, so no fq parameter is sent.
     */
    public NameValuePair getFq() {
        if (filterQuery==null) {
            return null;
        }
        StringBuffer tmp=new StringBuffer();
        for (int i=0; i<filterQuery.length;i++) {
                tmp.append(filterQuery[i]).append(":");
        }
        // Removes the colon left after the last term; an empty array gives fq with an empty value.
        if (filterQuery.length>0){
            tmp=tmp.deleteCharAt(tmp.length()-1);
        }
        return new NameValuePair("fq", tmp.toString());
    }

    public void setOrderFields(List orderFields) {
        // Stores the given list itself, so later addSortField calls append to that same list.
        this.order = orderFields;
    }

    public List getOrderFields() {
        return this.order;
    }
	public boolean isSpellCheck() {
		return spellCheck;
	}

	public void setSpellCheck(boolean spellCheck) {
		this.spellCheck = spellCheck;
	}
}
