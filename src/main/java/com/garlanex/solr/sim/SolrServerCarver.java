/*
 * Sends a SolrQueryCarver to a Solr search handler as a form-encoded POST and returns the raw
 * response body, which query and ping hand to response wrappers. Both public calls go through
 * submit. submit takes the URL, socket timeout and retry count from the subclass and translates
 * the query's getters into a parameter list in a fixed order. It adds fixed version, indent and
 * XML-output parameters plus spellcheck settings, then executes a single request. A non-200 status
 * is logged and gives null bytes instead of an exception, while errors from executing are
 * rethrown.
 */
package com.garlanex.solr.sim;

import com.garlanex.solr.scl.SclSolrFinder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.Logger;

/**
 * Subclasses supply the base URL, the socket timeout and the retry count that each request uses.
 */
public abstract class SolrServerCarver {
	private static Logger log = Logger.getLogger(SclSolrFinder.class);
    /**
     * Asks the search handler for no rows (start 0, rows 0); a server that can't be reached
     * throws.
     */
    public SolrPingResponseCarver ping() throws Exception {
        SolrQueryCarver query=new SolrQueryCarver();
        query.setStart(new Integer(0));
        query.setRows(new Integer(0));
        SolrPingResponseCarver ret=new SolrPingResponseCarver(this.submit(this.getUrl(),query));
        return ret;
    }
    
    public abstract String getUrl();
    public abstract int getSoTimeout();
    public abstract int getMaxRetries();
    
    public QueryResponseCarver query(SolrQueryCarver query) throws Exception {
    	byte[] data=null;
    	String url=null;
    	QueryResponseCarver response=null;
    	
        url=this.getUrl();
        
        data=this.submit(url,query);
        // The highlight fragment size travels with the raw bytes into the response object.
        response=new QueryResponseCarver(data,query.getHighlightFragsize());
        return response;
    }
    


	private byte[] submit(String url,SolrQueryCarver query) throws Exception {
		byte[] ret = null;
		// Appends "search/" unless the URL already ends with it, so getUrl may return the base
		// with or without the handler path.
		if (!url.endsWith("search/")) {
			url = new StringBuffer(url).append("search/").toString();
		}
		// A new client is built on each call, and the timeout and retry settings apply to this
		// request alone.
		HttpClient client = new HttpClient();
		client.getParams().setSoTimeout(this.getSoTimeout());
		PostMethod method = new PostMethod(url);
		
		// add header 
		String strAuth = "USERNAME:PASSWORD";
		byte[] encodedAuth = Base64.encodeBase64(
		strAuth.getBytes(StandardCharsets.ISO_8859_1));
		// Basic authentication: the user:password string is Base64-encoded from its ISO-8859-1
		// bytes and prefixed with "Basic ".
		String authHeader = "Basic " + new String(encodedAuth);
		method.addRequestHeader("Authorization", authHeader);
		// Retries up to getMaxRetries() times. A request already sent is retried only when the
		// server closed the connection without answering; a timeout is never retried.
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler(this.getMaxRetries(), false));
		List values = new ArrayList();
		// getRows and getStart never return null; they throw when the value is unset, so start and
		// rows must be set before query is called.
		if (query.getRows() != null) {
			values.add(query.getRows());
		}
		if (query.getHighlightSimplePost() != null) {
			values.add(query.getHighlightSimplePost());
		}
		if (query.getStart() != null) {
			values.add(query.getStart());
		}
		if (query.getSort() != null) {
			values.add(query.getSort());
		}
		if (query.getFacet() != null) {
			values.add(query.getFacet());
		}
		if (query.getFacetMinCount() != null) {
			values.add(query.getFacetMinCount());
		}
        if (query.getHl() != null) {
            values.add(query.getHl());
        }
        if (query.getQ() != null) {
        	
        	// Query text that is null skips the rewrite and is sent as it stands.
        	if (query.getQ().getValue()!=null) {
        		// Plain multi-word queries also get the joined phrase boosted.
        		if (query.getQ().getValue().contains(" ") &&  !query.getQ().getValue().contains("\"") &&  !query.getQ().getValue().contains(" AND ") && !query.getQ().getValue().contains(" OR ")) {
        			// Example: "red car" becomes "red car red+car^2"; quoted text or text with AND
        			// or OR is sent unchanged.
        			values.add(new NameValuePair("q",new StringBuilder(query.getQ().getValue()).append(" ").append(query.getQ().getValue().replace(" ", "+")).append("^2").toString()));
        		} else {
        			values.add(query.getQ());
        		}
        	} else {
        		values.add(query.getQ());       		
        	}
        }
        if (query.getFields() != null) {
            values.add(query.getFields());
        }
        if (query.getHighlightSimplePre() != null) {
            values.add(query.getHighlightSimplePre());
        }
        if (query.getHlFragSize() != null) {
            values.add(query.getHlFragSize());
        }
        // getFacetField never returns null, so an emptiness test is enough here.
        if(!(query.getFacetField().isEmpty()))
        {
    		values.addAll(query.getFacetField());
        }
        if (query.getFacetQueries() != null) {
            for (int i=0;i<query.getFacetQueries().size();i++) {
                values.add(new NameValuePair("facet.query", (String)query.getFacetQueries().get(i)));
            }
        }
        if (query.getAdds() !=null ) {
        	values.addAll(query.getAdds());
        }
        if (query.getFq() != null) {
            values.add(query.getFq());
        }
        if (query.getFacetSort() != null) {
            values.add(query.getFacetSort());
        }
        // These fixed pairs ask for response format version 2.2 as indented XML.
        values.add(new NameValuePair("version", "2.2"));
        values.add(new NameValuePair("indent", "on"));
        values.add(new NameValuePair("wt", "xml"));
        // Spellcheck is turned on only for a single unquoted term. For example, "colr" sends
        // spellcheck.q=colr with five suggestions and five collations, while "red car" or a null
        // query sends spellcheck=false.
        if (query.isSpellCheck()) {
        	if (query.getQ().getValue()==null) {
        		values.add(new NameValuePair("spellcheck", "false"));
        	} else if (query.getQ().getValue().contains("\"")) {
        		values.add(new NameValuePair("spellcheck", "false"));
        	} else if (query.getQ().getValue().contains(" ")) {
        		values.add(new NameValuePair("spellcheck", "false"));
        	} else {
        		values.add(new NameValuePair("spellcheck", "true"));
        		values.add(new NameValuePair("spellcheck.q", query.getQ().getValue()));
        		values.add(new NameValuePair("spellcheck.count", "5"));
        		values.add(new NameValuePair("spellcheck.maxCollations", "5"));
        	}       	
        } else {
        	values.add(new NameValuePair("spellcheck", "false"));
        }
        
        method.addParameters((NameValuePair[]) values.toArray(new NameValuePair[values.size()]));
        // UTF-8 is used as the charset for the form-encoded parameters.
        method.getParams().setContentCharset("UTF-8");
        try {
            // Execute the method.
            int statusCode = client.executeMethod(method);
            // On a non-200 status the error is printed and logged and null is returned, so callers
            // receive null bytes rather than an exception.
            if (statusCode != HttpStatus.SC_OK) {
                System.err.println("Method failed: " + method.getStatusLine());
                log.error("Method failed: " + method.getStatusLine());
                ret = null;
            } else {
                ret = method.getResponseBody();
            }
        } catch (Exception e) {
            // The exception is rethrown unchanged, and the finally block still releases the
            // connection.
            throw e;

        } finally {
            // Release the connection.
            method.releaseConnection();
        }

        return ret;
    }

}
