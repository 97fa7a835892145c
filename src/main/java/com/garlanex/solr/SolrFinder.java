package com.garlanex.solr;

import com.garlanex.solr.sim.HttpSolrServerCarver;
import com.garlanex.solr.sim.QueryResponseCarver;
import com.garlanex.solr.sim.SolrDocumentCarver;
import com.garlanex.solr.sim.SolrDocumentListCarver;
import com.garlanex.solr.sim.SolrExceptionCarver;
import com.garlanex.solr.sim.SolrPingResponseCarver;
import com.garlanex.solr.sim.SolrQueryCarver;
import com.garlanex.solr.sim.SolrServerCarver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Stateful wrapper that builds a Solr query from its settings, runs it, and keeps the counts,
 * facets and documents of the last run.
 */
public class SolrFinder {
	
	public static final String SUFIX_SENSE_HL = "__SENSE_HL";
	//Separador de Fields
	protected static final String FIELD_SEPARATOR = ",";
	//Logger
	private static Logger log = Logger.getLogger(SolrFinder.class);
	
	//Constants per defecte
	public static String SERVER_URL = "http://localhost:8983/MotorOptimotSOLR/";
	public static int SERVER_TIMEOUT = 120000;
	public static int SERVER_RETRIES = 0;
	
	private SolrServerCarver server = null;
	private SolrQueryCarver query = null;
	private List sort = null; 
	private int start = 0;
	private int pageNum = 1;
	private int rows = 10;
	private Query q = null;
	private Query fq = null;
	private List fl = null;
	private boolean highlight = false;
	private String hlPre = "<span style=\"background-color:yellow\">";
	private String hlPost = "</span>";
	private int hlFragSize = 300;
	/**
	 * Faceting is on by default.
	 */
	private boolean facet = true;
	private List facetFields = null;
	private String facetSort = null;
	private int facetMinCount = 0;
	private List facetQuery = null;
	private String uniqueKey = "id";
	private String bf = null;
	//Resultats
	private int resNum = 0;
	private long resNumFound = 0;
	private List resFacetFields = null;
	private List resDocsFound = null;	
	//Suggeriments de Paraules Solr
	private boolean spellcheck = false;
	
	/**
	 * Must run after the statics are set, because getSolrServer reads them when building the
	 * server.
	 */
	private void init(){
		this.server = getSolrServer();
		this.query = new SolrQueryCarver();
		this.fl = new ArrayList();
		this.q = new Query();
		this.fq = new Query();
		this.facetFields = new ArrayList();
		this.facetQuery = new ArrayList();
	}
	
	/**
	 * Mètode per saber si s'ha pogut establir connectivitat amb el
	 * servidor SOLR.
	 * Fa un ping. 
	 * @return True si existeix connectivitat, False si no
	 */
	public boolean checkConnectivity() {
		// Any exception from ping is logged and reported as no connectivity.
		boolean wConnectivity = false;
		
		try {
			SolrPingResponseCarver wPingResp = server.ping();
			if (wPingResp!=null) {		
				int wStatus = wPingResp.getStatus();
				//El codi UNKNOWN de SolrError determina si hi ha connectivitat.
				wConnectivity = (wStatus==SolrExceptionCarver.ErrorCode.UNKNOWN.code);
			}
		} catch (Exception e) {
			log.error("checkConnectivity - Exception ",e);			
		}
		
		return wConnectivity;
	}
	
	/**
	 * Constructor de la classe.
	 * @param pUrl Url on es troba el servidor Solr.
	 */
	public SolrFinder(String pUrl){
		// Locked so that another finder can't change the URL before init reads it.
		synchronized (SolrFinder.class) {
			SolrFinder.SERVER_URL = pUrl;
			init();
		}
	}

	/**
	 * Construcor de la classe.
	 * @param pUrl Url on es troba el servidor Solr.
	 * @param pTimeOut Timeout.
	 * @param pRetries Numero de retries.
	 */
	public SolrFinder(String pUrl, int pTimeOut, int pRetries){
		synchronized (SolrFinder.class) {
			SolrFinder.SERVER_URL = pUrl;
			SolrFinder.SERVER_TIMEOUT = pTimeOut;
			SolrFinder.SERVER_RETRIES = pRetries;
			init();
		}
	}	
	
	/**
	 * Estableix el número de pàgina que es vol mostrar.
	 * El número de registres per pàgina està definit a {@link #rows}.
	 * @param pNumPagina Número de pàgina (el primer 1)
	 */
	public void setCurrentPage(int pNumPagina){
		// start is computed from rows at the time of this call, so calling setRows afterwards does
		// not move it. Example: page 3 with 10 rows gives start 20. Page 0 gives -10.
		this.pageNum = pNumPagina;
		this.start = (this.pageNum - 1) * this.rows;		
	}
	
	/**
	 * Número de pàgina actual. Basat en {@link #rows}.
	 * @return int amb el número de pàgina actual.
	 */
	public int getCurrentPage(){
		return this.pageNum;
	}
	/**
	 * Obté el servidor Solr. 
	 * Si encara no s'ha obtingut, el construeix.
	 * @return SolrServerCarver
	 */
	private SolrServerCarver getSolrServer() {
		// init runs while server is still null, so each instance builds its server once.
		if (server==null){
			log.debug("     SERVER_URL:" + SERVER_URL);
			log.debug("     SERVER_TIMEOUT:" + SERVER_TIMEOUT);
			log.debug("     SERVER_RETRIES:" + SERVER_RETRIES);
			HttpSolrServerCarver wServer = new HttpSolrServerCarver(SERVER_URL);
			wServer.setMaxRetries(SERVER_RETRIES);
			wServer.setSoTimeout(SERVER_TIMEOUT);
			server = wServer;
		}
		return server;
	}
	
	/**
	 * Executa la query SOLR.
	 * @return QueryResponseCarver
	 * @throws Exception
	 */
	public QueryResponseCarver executeQuery() throws Exception{
		QueryResponseCarver wQueryResponse = null;
		//Construim la query a partir dels paràmetres establerts
		initQuery();
		log.info("executeQuery - Executant la query: " + query + " {Begin}");
		//Executam la crida al motor de cerca SOLR
		wQueryResponse = server.query(query);
		log.info("executeQuery - Executant la query: " + query + " {End}");
		
		//Si hi ha error
		int wStatus = wQueryResponse.getStatus();
		// Any other status returns null and leaves the previous result fields unchanged.
		boolean wConnectivity = (wStatus==SolrExceptionCarver.ErrorCode.UNKNOWN.code);
		if (!wConnectivity){
			log.error("executeQuery - Error fent la query: codi=" + wStatus);
			wQueryResponse = null;
		}			
		
		else {
			//Obtenim el resultats i el camins facets
			SolrDocumentListCarver wResults = wQueryResponse.getResults();
			// The counts, documents and facets are replaced on every run, with an empty result too.
			if (wResults!=null){
				resNum = wResults.size();
				resNumFound = wResults.getNumFound(); 
				//Obtenim resultats i resaltats
				this.obtainResults(wQueryResponse); 							
			}
			//Obtenim la taula facet de la resposta SOLR
			resFacetFields = wQueryResponse.getFacetFields();
		}
		return wQueryResponse;
		
	}
	
	/**
	 * Condensa la llista de resultats (processant els Highlights).
	 * Crea la llista d'objectes SolrDocumentCarver amb els resultats de la cerca. 
	 * @param pResponse Document obtingut en el resultat d'una cerca SOLR.
	 */
	private void obtainResults(QueryResponseCarver pResponse){
			resDocsFound = new ArrayList<SolrDocumentCarver>();
			//Itera per tots els objectes SolrDocuments obtinguts
        	Iterator iter = pResponse.getResults().iterator();
        	while (iter != null && iter.hasNext()) {
        		SolrDocumentCarver resultDoc = (SolrDocumentCarver) iter.next();
        		//Obté el valor de la clau que identifica un document  
        		String id = (String) resultDoc.getFieldValue(this.getUniqueKey());
        		//només els que tenen highlighter canvien els seus camps
        		if (pResponse.getHighlighting()!=null && !pResponse.getHighlighting().isEmpty()){
        			//itera per tots els elements highlighter del document
        			Map wDocHighlightMap = (Map)pResponse.getHighlighting().get(id);
        			boolean wHihaHighlight = (wDocHighlightMap!=null && !wDocHighlightMap.isEmpty());
        			if (wHihaHighlight){
                        //Itera per tots els camps del document
        				Iterator wFieldIter = resultDoc.iterator();
        				//Guardam els camps que es canviaran
        				Map wCampsSenseHL = new HashMap();
        				//Iteram per cada camp del Document
        				while (wFieldIter.hasNext()) {
        				    Map.Entry wEntry = (Map.Entry) wFieldIter.next();
        				    String wFieldName = (String)wEntry.getKey();
        				    Object wFieldValue = wEntry.getValue();
        				   
        				    String wHighlighting = null;
        				    //agafam el valor del camp en el highlighting (unim els fragments amb salts de linia)
        				    List highlightSnippets = (List)wDocHighlightMap.get(wFieldName);
        				    if (highlightSnippets != null) {
        				        // Several snippets become one string separated by line breaks.
        				        wHighlighting = StringUtils.join(highlightSnippets.toArray(), "\n");
        				        if (wHighlighting != null){
        				        	// The unhighlighted value is kept under the field name plus
        				        	// the suffix. Example: "title" keeps the highlighted text and
        				        	// "title__SENSE_HL" keeps the original.
        				        	wCampsSenseHL.put(wFieldName + SUFIX_SENSE_HL, wFieldValue);
        				        	log.debug("obtainResults - Subtituim el valor \"" + wFieldValue + "\" pel resaltat \""+ wHighlighting + "\"");
        				        	wFieldValue = wHighlighting;
        				        }
        				    }  
        				    //Establim el seu valor
        					resultDoc.setField(wFieldName, wFieldValue);
        				}
        				//Ara incorporam els camps eliminats amb sufix "HL
        				if (!wCampsSenseHL.isEmpty()){
        					Iterator wFieldsSenseHLIt = wCampsSenseHL.entrySet().iterator();
        					while (wFieldsSenseHLIt.hasNext()) {
        						Map.Entry wEntry = (Map.Entry) wFieldsSenseHLIt.next();
        						resultDoc.addField((String)wEntry.getKey(),wEntry.getValue());
        					}        					
        				}				
        				
        			}
        		}        		
        		resDocsFound.add(resultDoc);
        	}        	
	}
	
	/**
	 * Inicialitza la query, separant el query de tots els possibles filtre de facet. 
	 */
	private void initQuery(){		
		// A new query object each run keeps parameters from an earlier execution from carrying
		// over.
		this.query = new SolrQueryCarver();
		//Paràmetres addicionals		
		query.setStart(new Integer(start));
		query.setRows(new Integer(rows));
		//Highlight de termes
		query.setHighlight(isHighlight());
		query.setHighlightSimplePre(getHlPre());
		query.setHighlightSimplePost(getHlPost());
		query.setHighlightFragsize(getHlFragSize());
		
		query.setFacet(isFacet());	
		
		//Cals Facets
		if (facetFields!=null && !facetFields.isEmpty()){
			query.addFacetField((String[])facetFields.toArray(new String[facetFields.size()]));
		}
		query.setFacetMinCount(getFacetMinCount());
		if (getFacetSort()!=null) 
			query.setFacetSort(getFacetSort());
		// Facet queries that render to an empty string are skipped.
		if (facetQuery!=null && !facetQuery.isEmpty()){
			for (int i=0;i<facetQuery.size();i++){
				Query wQQuery = (Query)facetQuery.get(i); 
				String wQuery = wQQuery.getSolrString();
				if (wQuery!=null && wQuery.length()>0)
					query.addFacetQuery(wQuery);
			}
		}		
		
		//granting/rank
		if (getBf()!=null){
			// Sent as a raw "bf" parameter only when one has been set.
			query.add("bf", new String[]{ getBf() });
		}
		
		//Afegim els fields que volem que siguin retornats
		if (fl!=null && !fl.isEmpty())
			query.setFields((String[])fl.toArray(new String[fl.size()]));
		//Ordre dels resultats
		if (sort!=null && !sort.isEmpty())
			query.setOrderFields(sort);
		//Ara fixam els filtres de query 
		if (fq!=null) {
			// The whole filter tree becomes a single filter query. An empty tree adds none.
			String wQuery = fq.getSolrString();
			if (wQuery!=null && wQuery.length()>0)
				query.addFilterQuery(new String[]{wQuery});
		}
		//Ara establim la query
		if (q!=null){
			String wQuery = q.getSolrString();
			
			//Reemplazamos el simbolo del Euro por su entidad HTML
			wQuery = wQuery.replaceAll("€", "&#8364;");
			
			// An empty query tree leaves the query text unset.
			if (wQuery!=null && wQuery.length()>0)
				query.setQuery(wQuery);
		}
		//Spellcheck
		query.setSpellCheck(spellcheck);
	}
	
	/**
	 * Afegim un camp a la query.
	 * @param pField Camp a preguntar.
	 */
	public void addField(String pField){
		this.fl.add(pField);
	}
	
	/**
	 * Afegeix els camps a ser retornats.
	 * @param pFields String de camps a ser retornats, separats per comes.
	 */
	public void setFields(String pFields){
		// Appends to the fields already listed and does not trim. Example: "a, b" adds "a" and "
		// b", and "a,,b" adds an empty name between them.
		if(pFields == null || pFields.length() <= 0)
			return;
		String[] wAFields = pFields.split(FIELD_SEPARATOR);
		for (int i=0;i<wAFields.length;i++)
			this.fl.add(wAFields[i]);
	}
	
	/**
	 * Afeix un camp a filtrar per la busqueda Facet.
	 * @param pField Nom del camp.
	 * @return Nom del camp.
	 */
	public String addFacetField(String pField) {
		this.facetFields.add(pField);
		return pField;
	}
	
	/**
	 * Afegeix el Global Operador pel QueryGroup.
	 * @param pOperator Operador a utilitzar.
	 */
	public void setQueryGlobalOperator(String pOperator){
		// Sets the joining operator of the main query, not its global operator prefix.
		this.q.setOperator(pOperator);
	}
	
	/**
	 * Afegeix un grup de Query. Aquest grup conté el QueryItems i els QueryGroups. 
	 * @param pQueryGroup Grup de QueryItems a afegir (i el seu identificador).
	 */
	public void addQueryGroup(Query pQueryGroup){
		this.q.getListQuery().add(pQueryGroup);
	}

	/**
	 * Afegir un Item a la Query.
	 * @param pQueryItem Item de query a afegir.
	 */
	public void addQueryItem(QueryItem pQueryItem){
		this.q.getListQueryItem().add(pQueryItem);
	}
	
	/**
	 * Afegeix un grup de Query. Aquest grup conté el QueryItems i els QueryGroups per generar nombres de referencies pels facets
	 */
	public void addFacetQuery(Query pQueryGroup){
		this.facetQuery.add(pQueryGroup);
	}

	
	/**
	 * Afegeix el Global Operador pel FilterQueryGroup.
	 * @param pOperator String amb l'operador a utilitzar.
	 */
	public void setFilterQueryGlobalOperator(String pOperator){
		// Sets the joining operator of the filter query, not its global operator prefix.
		this.fq.setOperator(pOperator);
	}
	
	/**
	 * Afegeix un grup de Query. Aquest grup serà per generar un o més Filter query amb el conjunt de QueryItem's.
	 * @param pQueryGroup Conjunt de QueryItem (i el seu identificador) a partir del que s'obtindran els FilterQuery.
	 */
	public void addFilterQueryGroup(Query pQueryGroup){
		this.fq.getListQuery().add(pQueryGroup);
	}
	
	/**
	 * Afegir un Item de FilterQuery.
	 * @param pQueryItem Item de query a afegir.
	 */
	public void addFilterQueryItem(QueryItem pQueryItem){
		this.fq.getListQueryItem().add(pQueryItem);
	}	
	
	/**
	 * Afegeix un item d'ordre.
	 * @param pField Camp pel qual es vol ordenar.
	 * @param pOrder Ordre a establir.
	 * @return String
	 */
	public String addSortItem(String pField, String pOrder){
		// The sort list is created on first use. clearSort empties it but leaves it in place.
		if (this.sort==null)
			this.sort = new ArrayList();
		sort.add(new SortItem(pField, pOrder));
		return pField;
	}
	
	/**
	 * Ordena els resultats segons un sort Object.
	 * @param pSortItem sort Object que conté el camp pel qual ordenar i el tipus, asc o desc. 
	 */
	public void addSortItem(SortItem pSortItem){
		if (this.sort==null)
			this.sort = new ArrayList();
		sort.add(pSortItem);
	}
	
	/**
	 * @return the highlight
	 */
	public boolean isHighlight() {
		return highlight;
	}

	/**
	 * @return the facet
	 */
	public boolean isFacet() {
		return facet;
	}

	/**
	 * @param pHighlight the highlight to set
	 */
	public void setHighlight(boolean pHighlight) {
		this.highlight = pHighlight;
	}

	/**
	 * @param pFacet the facet to set
	 */
	public void setFacet(boolean pFacet) {
		this.facet = pFacet;
	}
	
	/**
	 * @return the hlPre
	 */
	public String getHlPre() {
		return hlPre;
	}

	/**
	 * @return the hlPost
	 */
	public String getHlPost() {
		return hlPost;
	}

	/**
	 * @param pHlPre the hlPre to set
	 */
	public void setHlPre(String pHlPre) {
		this.hlPre = pHlPre;
	}

	/**
	 * @param pHlPost the hlPost to set
	 */
	public void setHlPost(String pHlPost) {
		this.hlPost = pHlPost;
	}
	
	/**
	 * @return the uniqueKey
	 */
	public String getUniqueKey() {
		return uniqueKey;
	}

	/**
	 * @param pUniqueKey the uniqueKey to set
	 */
	public void setUniqueKey(String pUniqueKey) {
		this.uniqueKey = pUniqueKey;
	}	
	
	/**
	 * Obté el número de resultats trobats.
	 * @return int
	 */
	public int getResNum(){
		return resNum;
	}
	
	/**
	 * Número total de resultats trobats.
	 * @return long
	 */
	public long getResNumFound(){
		return resNumFound;
	}
	
	/**
	 * Llista de camps facets i valors obtinguts.
	 * @return List
	 */
	public List getResFacetFields(){
		return this.resFacetFields;
	}
	
	/**
	 * Llista d'objectes SolrDocumentCarver. 
	 * @return List - SolrDocumentCarver.
	 */
	public List getResDocsFound(){
		return resDocsFound;
	}

	/**
	 * @return the rows
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * @param pRows the rows to set
	 */
	public void setRows(int pRows) {
		this.rows = pRows;
	}

	protected Query getQuery() {
		return q;
	}
	
	/**
	 * Elimina l'estructura del FilterQuery.
	 */
	public void clearFilterQuery(){
		// Replacing the filter tree also resets its operator to AND and drops its global operator.
		this.fq = new Query();
	}
	
	/**
	 * Elimina l'estructura de la Query.
	 */
	public void clearQuery(){
		// Replacing the query tree also resets its operator to AND and drops its global operator.
		this.q = new Query();
	}	
	
	/**
	 * Elimina tot l'ordre establert (SortItem) per la query.
	 */
	public void clearSort(){
		if (this.sort!=null)
			this.sort.clear();
	}
	
	/**
	 * @return the hlFragSize
	 */
	public int getHlFragSize() {
		return hlFragSize;
	}

	/**
	 * @param pHlFragSize the hlFragSize to set
	 */
	public void setHlFragSize(int pHlFragSize) {
		this.hlFragSize = pHlFragSize;
	}

	/**
	 * @return the facetSort
	 */
	public String getFacetSort() {
		return facetSort;
	}

	/**
	 * @return the facetMinCount
	 */
	public int getFacetMinCount() {
		return facetMinCount;
	}

	/**
	 * @param facetSort the facetSort to set
	 */
	public void setFacetSort(String facetSort) {
		this.facetSort = facetSort;
	}

	/**
	 * @param facetMinCount the facetMinCount to set
	 */
	public void setFacetMinCount(int facetMinCount) {
		this.facetMinCount = facetMinCount;
	}
	
	public String getBf() {
		return bf;
	}

	public void setBf(String pBf) {
		bf = pBf;
	}
	
	public boolean isSpellcheck() {
		return spellcheck;
	}

	public void setSpellcheck(boolean spellcheck) {
		this.spellcheck = spellcheck;
	}
}
