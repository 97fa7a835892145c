package com.garlanex.solr.scl;

import com.garlanex.solr.Query;
import com.garlanex.solr.QueryItem;
import com.garlanex.solr.SolrFinder;
import com.garlanex.solr.sim.CountCarver;
import com.garlanex.solr.sim.FacetFieldCarver;
import com.garlanex.solr.sim.QueryResponseCarver;
import com.garlanex.solr.sim.SolrDocumentCarver;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *  La classe SclSolrFinder é un wrapper de la classe de SOLR SolrFinder, que afegeix camps que depenen del índex SOLR del SCL.
 * 
 */
public class SclSolrFinder extends SolrFinder {
	
	/**
	 * Suffix of the exact-match twin of a field. formatFilterField adds it and parseParamResult
	 * strips it again.
	 */
	private final static String EXACT_SUFIX = "_EXACT";

	private static Logger log = Logger.getLogger(SclSolrFinder.class);

	// Camps "String" que hem de tractar com a "exactes".
	// ho farem concatenar directament amb la paraula _exact.
	protected final static String FIELD_DATABASE = "DREDBNAME";

	/**
	 * Names must be upper case, because callers' field names are uppercased before the lookup. A
	 * listed field is queried, faceted and sorted as NAME_EXACT, and its values are put in double
	 * quotes.
	 */
	protected static List FIELDS_EXACT = new ArrayList();
	private static final String[] CHARACTERS_TO_ESCAPE_REGEX;
	static {
		FIELDS_EXACT.add("AMBIT");
		FIELDS_EXACT.add("ANY_PUBLICACIO");
		FIELDS_EXACT.add("CATEGORIA");
		FIELDS_EXACT.add("COMARCA");		
		FIELDS_EXACT.add(SclCamps.DRETITLE);
		FIELDS_EXACT.add("IDENTITAT_SERVEI");
		FIELDS_EXACT.add("MUNICIPI");
		FIELDS_EXACT.add("NIVELL_APRENENTATGE");
		FIELDS_EXACT.add("NUMERO");
		FIELDS_EXACT.add("ORGANISME");
		FIELDS_EXACT.add("PAIS");
		FIELDS_EXACT.add("PROPOSTA_FORMATIVA");
		FIELDS_EXACT.add("PROVINCIA");
		FIELDS_EXACT.add("QUALITAT");
		FIELDS_EXACT.add("SECCIO");
		FIELDS_EXACT.add("SERVEI_ESPECIFIC");
		FIELDS_EXACT.add("SERVEI_GENERAL");
		FIELDS_EXACT.add("SUBCATEGORIA");
		FIELDS_EXACT.add("SUBTIPUS_LLENGUATGE");
		FIELDS_EXACT.add("SUBTIPUS_TEXT");
		FIELDS_EXACT.add("SUPORT");
		FIELDS_EXACT.add("TEMATICA");
		FIELDS_EXACT.add("TIPUS_LLENGUATGE");
		FIELDS_EXACT.add("TIPUS_MATERIAL");
		FIELDS_EXACT.add("TIPUS_TEXT");
		FIELDS_EXACT.add("TIPUSFONT");
		// Each entry is a regular expression. escapeSolrSpecialChars puts one backslash before
		// every match, so the pattern \+ turns a+b into a\+b and : turns a:b into a\:b.
		CHARACTERS_TO_ESCAPE_REGEX = new String[] { 
			"\\+", "\\-", "&&", "\\|\\|",
		    "!", "\\(", "\\)", "\\{", "\\}", "\\[", "\\]", "\\^",
		    "\"", "~", "\\?", ":" };
	};

	private static final String STRING_SEPARATOR = " ";
	private final static String OPERAND_TOT = "TOT";
	
	private String databases = null;
	private List databaseHits = null;
	private List results = null;
	private String spellCheckSuggestion = null;
	private boolean ordenacioDefinida = false; // indica si els paràmetres es creen amb ordenació definida.
	private boolean escaparValor = false;

	public SclSolrFinder(String pUrl) {
		super(pUrl);
	}

	/** Constructor de la classe.
	 *  @param pUrl La URL del servidor SOLR com una porta de connexió definida en el fitxer de configuracio, ex: ${URL-SOLR}
	 * 	@param pTimeout Temps que s´ha d´esperar el servidor SOLR.
	 * 	@param pRetries El nombre d´intents de connexió amb el servidor SOLR.
	 */
	public SclSolrFinder(String pUrl, int pTimeout, int pRetries) {
		super(pUrl, pTimeout, pRetries);		
	}

	/** Executa la cerca FULLTEXT sobre tota la col.lecció. S´emplena la llista de resultats i els totals per base de dades.
	 * 
	 * @return  La Llista de documents que contenen el resultat del cerca.
	 */
	public List executaCerca() {

		List wListSclDocumentResultat = null;

		try {
			wListSclDocumentResultat = new ArrayList();
			// Highlighting and a boost function on NUM_QUALITAT are switched on for every
			// full-text run.
			super.setHighlight(true);
			super.setBf("NUM_QUALITAT");
			
			QueryResponseCarver wQueryResponse = executeQuery();

			if (wQueryResponse == null) {
				log.error("executaParametrics - wQueryResponse és nul");
			} else {

				// The per-database totals come from this query's DREDBNAME facet and replace any
				// earlier ones.
				this.databaseHits = getDatabaseList(wQueryResponse);
				Iterator iter  = wQueryResponse.getResults().iterator();
				int i =1;
				if (iter != null) {
					while (iter.hasNext()){
						SolrDocumentCarver resultDoc = (SolrDocumentCarver) iter.next();
						// Este trozo de codigo es para resolver un problema que sale en el destacado.
						String arreglo = (String)resultDoc.getFieldValue(SclCamps.DRETITLE);
						// Moves an '&' that sits just before the highlight span's opening tag to
						// just inside it. DRETITLE must be present as a String; otherwise the
						// whole run fails and returns null.
						arreglo = arreglo.replaceAll("&<span style=\"background-color:#c1e4ba\">", "<span style=\"background-color:#c1e4ba\">&");
						resultDoc.setField(SclCamps.DRETITLE, arreglo);
						SclDocumentResultat wDocumentResultat = parseResponse(resultDoc);
						// Gives the absolute position across pages. On page 3 with 10 rows, the
						// first hit is number 21.
						wDocumentResultat.setNumResultat( ( (getCurrentPage() - 1) * getRows() ) + i++);
						wListSclDocumentResultat.add(wDocumentResultat);
					}
				} else if (isSpellcheck() ) {
					spellCheckSuggestion = wQueryResponse.getSpellCheckSuggestion();
				}
			}
		} catch (Exception e) {
			// Any failure discards the whole page, including one that parseResponse throws for a
			// single document. The stored results then hold null too.
			wListSclDocumentResultat = null;
			e.printStackTrace();
			log.error("error en libraria simulada de SOLR.", e);
		}

		this.results = wListSclDocumentResultat;
		return wListSclDocumentResultat;
	}


	/**
	 * Executa una cerca PARAMÈTRICA.
	 * 
	 * Si l'execucio es fa sense fer una cerca PER PARAMÈTRES previa prèviament s´ha de definir el valor del camp
	 * setValor("*");
	 * 
	 * Donat el camp field retorna el <SclParamResult> que é una llista de parelles;
	 * nom del valor, nombre d´ocurrències d´aquest valor. Només s´afegiran els valors que tinguin nombre d´ocurrències > 0.
	 * 
	 * @param pParamField El nom del camp de l´índex SOLR sobre el que es vol generar els parametres.
	 * @return SclParamResult La llista dels parametres generats.
	 */
	public SclParamResult executaParametrics(String pParamField) {

		// Null is returned on failure, on a null response, and when the response has no facet for
		// the field.
		SclParamResult wSclParamResult = null;

		try {

			// Only values with at least one hit are returned, ordered by the value itself.
			this.setFacet(true);
			this.setFacetMinCount(1);
			this.setFacetSort("index");
			// The returned name may carry _EXACT, and the facet is read back under that name.
			String wParamField = addFacetField(pParamField);
			QueryResponseCarver wQueryResponse = executeQuery();

			if (wQueryResponse == null) {
				log.error("executaParametrics - wQueryResponse és nul");
			} else {

				// Només omplim el facet de nombre de resultats per database si no s´havia omplert anteriorment.
				if (this.databaseHits == null) {
					this.databaseHits = getDatabaseList(wQueryResponse);
				}				
						
				if (wParamField != null) {
					wSclParamResult = getParamsList(wQueryResponse, wParamField); 
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			wSclParamResult = null;
			log.error("error en libreria SOLR simulada", e);
		}
		
		return wSclParamResult;
	}


	/**
	 * @return Una llista separada per comes del noms de bases de dades on es mirara.
	 */
	public String getDatabases() {
		return databases;
	}


	/**
	 * Defineix les bases de dades sobre les que s´ha de fer el filtratge.
	 * 
	 * el camp pDatabases contè els nom de les BDs on sha de fer la recerca separades per comes.
	 * 
	 * @param pDatabases 
	 */
	public void setDatabases(String pDatabases, String categories, boolean cercaAvançada) {
		
		// Values are split on commas without trimming, so "A, B" looks up " B". A null list stores
		// null and adds no filter. All databases are ORed in one filter group. In advanced search,
		// a database that needs categories becomes DREDBNAME AND (CATEGORIA_EXACT:c1 OR ...).
		this.databases = pDatabases;
		if (pDatabases != null){
			String[] wADbs = pDatabases.split(",");

			if ( wADbs != null && wADbs.length > 0 ) {
				
				Query wQueryGroup = new Query();
				wQueryGroup.setOperator("OR");
				for (int i = 0; i < wADbs.length; i++) {
					if (wADbs[i] != null) {
						if(cercaAvançada){
							// les categories venen separades per ","; sense categories, una de buida.
							String[] cats = {""}; 
							if(categories != null){
								cats = categories.split(","); 
							}
							if(necessitaCategories(wADbs[i])){ // fonts on s'especifica BD i Categoria
								Query secondari1;
								boolean informed = false;
								if(validaCats(cats) && cats.length > 0){ // hi ha categories informades
									secondari1 = new Query();
									secondari1.setOperator("AND");
									secondari1.getListQueryItem().add(new QueryItem(SclCamps.DREDATABASE,wADbs[i])); // s'informa la database
									Query secondari2 = new Query();
									secondari2.setOperator("OR");
									for(int ii=0; ii<cats.length;ii++){										
										secondari2.getListQueryItem().add(new QueryItem("CATEGORIA_EXACT",cats[ii]));
									}
									secondari1.getListQuery().add(secondari2);
									wQueryGroup.getListQuery().add(secondari1);
									informed = true;
								}
								if(!informed) { // no s'ha informat cap categoria: s'usa una categoria inexistent
									secondari1 = new Query();
									secondari1.setOperator("AND");
									secondari1.getListQueryItem().add(new QueryItem(SclCamps.DREDATABASE,wADbs[i])); // s'informa la database
									Query secondari2 = new Query();
									secondari2.setOperator("OR");
									for(int ii=0; ii<cats.length;ii++){										
										secondari2.getListQueryItem().add(new QueryItem("CATEGORIA_EXACT","123456789123456789"));
									}									
									secondari1.getListQuery().add(secondari2);
									wQueryGroup.getListQuery().add(secondari1);
								}
							}else{ // s'especifiquen únicament les BDS
								QueryItem wQI = new QueryItem( SclCamps.DREDATABASE, wADbs[i]);
								wQueryGroup.getListQueryItem().add( wQI );
							}						
						}else{
							// Outside advanced search the categories argument is not used.
							QueryItem wQI = new QueryItem( SclCamps.DREDATABASE, wADbs[i]);
							wQueryGroup.getListQueryItem().add( wQI );
						}
					}
				}
				addFilterQueryGroup(wQueryGroup);
			}
		}
	}
	
	
	/**
	 * Returns true only for a non-null, non-empty array whose first entry is not empty. Later
	 * entries are not checked.
	 */
	private static boolean validaCats(String[] cats){
		boolean ret = false;
		if(cats != null && cats.length > 0 ){
			if(!"".equalsIgnoreCase(cats[0])){
				ret=true;
			}
		}
		return ret;
	}
	
	private static List fontsQueRequereixenCategories =  null;
	/**
	 * Comprova que el paràmetre passat es trobi en la llista de BDs que necessiten categories al back. 
	 */
	public static synchronized boolean necessitaCategories(String id){
		boolean ret = false;
		// The list is built on the first call and holds only FITXES_PUB. The lookup is exact and
		// case-sensitive.
		if(fontsQueRequereixenCategories == null  ){			
			fontsQueRequereixenCategories = new ArrayList();
			fontsQueRequereixenCategories.add("FITXES_PUB");			
		}
		ret = fontsQueRequereixenCategories.contains(id);
		return ret;
	}

	
	public void addTotesParaules(String pValor){
		addValorComplex(pValor, "AND");		
	}
	
	public void addSenseParaules(String pValor){
		addValorComplex(pValor, "-");		
	}
	
	public void addAlgunesParaules(String pValor){
		addValorComplex(pValor, "OR");		
	}
	
	public void addFraseExacta(String pValor){
		addValorComplex(pValor, OPERAND_TOT);		
	}
	
	/**
	 * Null or empty text adds nothing. With "-", the whole text is passed as a query string under
	 * a global "-" operator. With TOT, it is wrapped in double quotes as one phrase. Any other
	 * operand joins the space-separated words.
	 */
	protected void addValorComplex(String pValor, String pOperand){
		
		log.debug("addValorComplex - pValor:" + pValor + ", pOperand:" + pOperand);
		
		if (pValor != null && pValor.length() != 0) {
			
			Query wQuery = new Query();
			if ("-".equals(pOperand)) {
				// Cas especial. S´interpreta com un queryString.
				wQuery.setGlobalOperator(pOperand);
				wQuery.getListQueryString().add(pValor);
			} else if (!OPERAND_TOT.equals(pOperand)) {
				// Repeated spaces yield empty terms: "a  b" splits into three terms, and the
				// middle one is empty, which Query leaves out with its operator.
				String[] termes = pValor.split(STRING_SEPARATOR);
				wQuery.setOperator(pOperand);
				for (int i = 0; i < termes.length; i++) {
					wQuery.getListQueryItem().add(new QueryItem(termes[i]));
				}
			} else {
				// Cas especial. S´interpreta com un QueryString.
				wQuery.getListQueryString().add("\"" + pValor + "\"");
			}
			addQueryGroup(wQuery); 
		}
	}	
	
	/**
	 * The text is passed as a raw query string, with no field mapping or quoting.
	 */
	public void addFilterString(String pFiltreComplet) {
		if (pFiltreComplet != null && pFiltreComplet.length() > 0) {
			Query wQuery = new Query();
			wQuery.getListQueryString().add(pFiltreComplet);
			addFilterQueryGroup(wQuery);
			log.debug("addFilterString - Query:" + wQuery.getSolrString());
		}
	}
	/**
	 * Afegeix un camp i valor com un filtre de la cerca que s´enviara a SOLR.
	 * Si el camp es considera un EXACT el camp es modificara automàticament,
	 * s´afegira el sufix '_EXACT' , i a més s´afegiran cometes al valor.
	 * Si el operand és '-' s'aplica com a operador global de la query.
	 * 
	 * ex: addFilter("TOT", "NUMERO", "123456"); equival a: NUMERO_EXACT:"123456" en la query.
	 * Ja que 'NUMERO' esta marcat com a 'FIELDS_EXACT'
	 * 
	 * @param pOperand String El operand de la query.
	 * @param pField String El nom del camp, p. ex: 	"NOM_INSTITUCIO"
	 * @param pValue String El valor a aplicar en la comprobació.
	 */
	public void addFilter(String pOperand, String pField, String pValue) {
		
		log.debug("addFilter - pOperand:" + pOperand + ", pField:" + pField + ", pValue:" + pValue);
		
		Query wQuery = new Query();		
		// Only "-" has an effect here, as the global operator. TOT and any other operand add the
		// filter as it is.
		if ("-".equals(pOperand) ) {
			wQuery.setGlobalOperator(pOperand);
		}
				
		String wField = formatFilterField(pField);
		// The value is quoted according to the original field name, which must be non-null.
		String wValue = formatFilterValue(pField, pValue);
		
		wQuery.getListQueryItem().add( new QueryItem(wField, wValue) );
		addFilterQueryGroup(wQuery);
		log.debug("addFilter - Query:" + wQuery.getSolrString());
	}



	/**
	 * 
	 * Converteix pField i pValue en un QueryItem.
	 * 
	 * @param pField String El camp sobre el que es fa la query, ex 'NUMERO'
	 * @param pValue La *paraula* que sha de buscar.
	 * @return La QueryItem correcta en contex.
	 */
	public QueryItem createQueryItem(String pField, String pValue) {
		log.debug("createQueryItem - pField:" + pField + ", pValue:" + pValue);
		
		QueryItem wQueryItem = null;
		
		String wField = formatFilterField(pField);
		String wValue = formatFilterValue(pField, pValue);

		wQueryItem = new QueryItem(wField, wValue);
		
		log.debug("createQueryItem - QueryItem:" + wQueryItem.getSolrString());
		
		return wQueryItem;
	}


	/**
	 * Example: ("numero", "12") gives "12" wrapped in double quotes, because NUMERO is an exact
	 * field.
	 */
	private String formatFilterValue(String pField, String pValue) {
		String wValue = pValue;
		
		pField = pField.toUpperCase();
		// Els valors dels camps EXACT van entre cometes.
		if (FIELDS_EXACT.contains(pField)) {
			wValue = "\"" + wValue + "\"";
		}
		return wValue;
	}

	/**
	 * Example: "comarca" becomes "COMARCA_EXACT", while an unlisted "nom" just becomes "NOM".
	 */
	protected String formatFilterField(String pField) {
		// Posem el camp en majúscules i, si és un camp EXACT, li afegim el sufix.
		pField = pField.toUpperCase();
		if (FIELDS_EXACT.contains(pField)) {
			pField = pField + EXACT_SUFIX;
		}
		return pField;
	}

	/**
	 * Parsecta l´objecte SolrDocument i retorna un objecte SclDocumentResultat res format.
	 * @param pDocument
	 * @return
	 */
	protected SclDocumentResultat parseResponse(SolrDocumentCarver pDocument) {

		try {
			SclDocumentResultat r = new SclDocumentResultat();

			// Omplir els valors dels TAGS, el valor podrà ser una llista o un sol valor pel mateix TAG.			
			Map wMapDocTags = new HashMap();			
			
			Iterator wIt = pDocument.entrySet().iterator();			
			Map.Entry wEntry = null;
			while (wIt.hasNext()) {
				
				wEntry = (Map.Entry)wIt.next();
				
				Object wValue = null;
				
				Object wValueAux = wEntry.getValue();
				// Multi-valued fields keep only their first value, and an empty list is stored as
				// null.
				if  (wValueAux != null && wValueAux instanceof List)  {
					if (!((List)wValueAux).isEmpty()) {
						wValue = ((List)wValueAux).get(0);
					}			
				} else if (wValueAux != null && wValueAux instanceof Object[])  {
					wValue = ((Object[])wValueAux)[0];
				} else {
					wValue = wValueAux;
				}
				
				wMapDocTags.put(wEntry.getKey(), wValue); 				
			}				
			r.setDocumentTags(wMapDocTags);			
			
			//TITULO
			String wTitol = (String) pDocument.getFieldValue(SclCamps.DRETITLE + SUFIX_SENSE_HL);
			if ( wTitol == null ) {
				wTitol = (String) pDocument.getFieldValue(SclCamps.DRETITLE);
			}
			r.setTitol(wTitol);			
						
			// REFERENCE
			String reference = null;
			// PUBLICACIONS documents take the reference from the DREREFERENCE tag and others from
			// ID_FONT. The tag value must be a String.
			if(esPublicacio(pDocument.getFieldValue(FIELD_DATABASE))) {
				reference =  (String) r.getDocumentTags().get(SclCamps.DREREFERENCE);				
			}else{
				reference = (String) r.getDocumentTags().get(SclCamps.ID_FONT);
			}
			// Si no s'ha trobat als tags, s'agafa el camp DREREFERENCE del document.
			if(reference ==null || reference.equals("")) {
				reference = (String) pDocument.getFieldValue(SclCamps.DREREFERENCE);
			}
			// Without '?' the whole reference is read as the id.
			r.setReference(reference);
			
			// ID_FONT
			String wIdFont = reference.substring( reference.indexOf('?') + 1 );
			int wPosAmpersand = wIdFont.indexOf('&');
			if (wPosAmpersand > 0) {
				wIdFont =  wIdFont.substring(0, wPosAmpersand);
			}
			r.setIdHit( Integer.parseInt(wIdFont) );			
			
			// SIZE/WEIGHT
			Long wSize = (Long) pDocument.getFieldValue(SclCamps.SIZE);
			if(wSize != null) {
				r.setWeight(wSize.longValue());
			}
			
			// DATABASE
			r.setDatabase( (String) pDocument.getFieldValue(SclCamps.DREDATABASE) );
			
			// Contingut complet
			String wSummary = (String)pDocument.getFirstValue(SclCamps.DRECONTENT);
			
			if ( wSummary != null && getHlFragSize() > 0 ) {
				// substringNicely returns its input unchanged, so the summary is not shortened.
				wSummary = substringNicely(wSummary, getHlFragSize());				
			}
			
			r.setSummary(wSummary);
			r.setIdFont(wIdFont);
			
			return r;
			
		} catch (Throwable e) {
			// Any failure is logged with the document and rethrown unchecked, which makes
			// executaCerca return null.
			stackTraceToString(e);
			log.error(pDocument.toString(), e);
			throw new RuntimeException(e);
		}
	}
	
	private String substringNicely(String pString, int pHlFragSize){
		
		return pString;
	}


	private boolean esPublicacio(Object pFieldValue) {
		return "PUBLICACIONS".equals( pFieldValue );
	}


	public String stackTraceToString(Throwable e) {

		String retValue = null;
		StringWriter sw = null;
		PrintWriter pw = null;

		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			retValue = sw.toString();
		} finally {
			try {
				if (pw != null)
					pw.close();
				if (sw != null)
					sw.close();
			} catch (IOException ignore) {
			}
		}
		return retValue;
	}

	/**
	 * Retorna una llista d´items en la que per cada BASE DE DADES existeix un totalitzador de matches.
	 * 
	 * @param pQueryResponse
	 * @return la llista d´items.
	 */
	public List getDatabaseList(QueryResponseCarver pQueryResponse) {
		
		// Never returns null: without a DREDBNAME facet the list is empty. Items follow the
		// facet's order.
		List list = new ArrayList();
		FacetFieldCarver wFacetField = pQueryResponse.getFacetField( FIELD_DATABASE );
		if (wFacetField != null) {
			List wCounts = wFacetField.getValues();
			Iterator wItCounts = wCounts.iterator();
			CountCarver wDbCount = null;
			String db = "";
			int numRes = 0;
			SclElementBD dbi = null;
			while (wItCounts.hasNext()) {
				wDbCount = (CountCarver)wItCounts.next();
				numRes = wDbCount.getCount();
				db = wDbCount.getName();
				dbi = new SclElementBD(db, numRes);
				list.add(dbi);
			}
			return list;
		} else {
			return list;
		}
	}


	public List getDatabaseHits() {
		return databaseHits;
	}	


	public String getSpellCheckSuggestion() {
		// Returns an empty string rather than null, with parentheses removed, so "(casa)" gives
		// "casa".
		if (spellCheckSuggestion != null){
			return spellCheckSuggestion.replace("(", "").replace(")", "");
		}
		return "";
	}

	public void setSpellCheckSuggestion(String spellCheckSuggestion) {
		this.spellCheckSuggestion = spellCheckSuggestion;
	}

	/**
	 * Returns null when the response has no facet under that name. The name must be the formatted
	 * one returned by addFacetField.
	 */
	public SclParamResult getParamsList(QueryResponseCarver pQueryResponse, String pParamField) {
		FacetFieldCarver wFacetField = pQueryResponse.getFacetField( pParamField );
		// Crear l´objecte Result.
		SclParamResult res = null;
		if (wFacetField != null) {
			res = parseParamResult(wFacetField);
		}
		return res;
	}
	
	/**
	 * Passa l´objecte FacetField a l´objecte SclParamResult.
	 * Els parametres (Search Params Values) que no s´hagin trobat no apareixeran a la llista.
	 * 
	 * @param pFacetField objecte que conté els parametres de l´última cerca feta a SOLR. 
	 * @return <SclParamResult> Cada item està format per un nom i un total.
	 */
	protected SclParamResult parseParamResult(FacetFieldCarver pFacetField) {
		String name = pFacetField.getName();
		// Treurem el EXACT_SUFIX
		if (name.endsWith(EXACT_SUFIX)) {
			// COMARCA_EXACT is reported as COMARCA.
			name = name.substring(0, name.length()-EXACT_SUFIX.length());
		}
		// Counts the raw facet values, before zero counts are dropped and trimmed duplicates
		// merged. It can therefore exceed the number of items.
		int cont = pFacetField.getValueCount();
		SclParamResult res = new SclParamResult(name, cont);
		if (pFacetField.getValues() != null) {
			List wCounts = pFacetField.getValues();
			Iterator wItCounts = wCounts.iterator();
			CountCarver wValueCount = null;
			String nom = "";
			int numRes = 0;
			// Mapa que conté el valor del camp [nom] que sha trobat i el total de vegades.
			// En les iteracions se sumaràn a l´existent.
			Map wMapNomParam = new HashMap();
			SclParamResultItem pri = null;		
			while (wItCounts.hasNext()) {
				pri = null;
				wValueCount = (CountCarver)wItCounts.next();
				numRes = wValueCount.getCount();
				// Trimming merges values that differ only by surrounding spaces. " X" with 3 and
				// "X" with 2 give one item of 5.
				nom = wValueCount.getName().trim();
				log.info("parseParamResult - nom=" + nom + ", numRes=" + numRes);

				// Afegir el nombre de registres al resultat si es superior a 0.
				if (numRes > 0) {
					
					// Si ja existeix el l´afegeixo al total.
					if (wMapNomParam.containsKey(nom)) {
						pri = (SclParamResultItem)wMapNomParam.get(nom);
						pri.setCount(pri.getCount() + numRes);
					} else {
						// Items keep the order in which each name first appears.
						pri = new SclParamResultItem(nom, numRes, ordenacioDefinida);
						res.add(pri);
						wMapNomParam.put(nom, pri);
					}
				}
			}
		} else {
			log.warn( "El facet field " + name + "no té valors" );
		}
		return res;
	}
	

	public String getValor() {		
		// Renders the whole accumulated query, not only the last value set.
		return getQuery().getSolrString();
	}
	
	public void setValor(String valor) {
		// Null or empty values are ignored. Escaping applies only when escaparValor is set.
		if (valor != null && valor.length() > 0) {
			if (isEscaparValor()) {
				valor = escapeSolrSpecialChars(valor);
			}
			addQueryItem( new QueryItem(valor) );
		}
	}
	

	public List getResults() {
		return this.results;
	}

	/* (non-Javadoc)
	 * @see com.garlanex.solr.SolrFinder#addFacetField(java.lang.String)
	 */
	@Override
	public String addFacetField(String pField) {
		String wField = pField;
		if (wField != null) {
			// Exact fields are faceted as NAME_EXACT, and the returned name is the one the
			// response uses. A null field adds nothing.
			wField = formatFilterField(wField);
			super.addFacetField(wField);
		}
		return wField;
	}
	
	@Override
	public String addSortItem(String pField, String pOrder) {
		String wField = pField;
		if (wField != null) {
			// Sorting on an exact field uses its _EXACT twin.
			wField = formatFilterField(wField);
			super.addSortItem(wField, pOrder);
		}
		return wField;
	}

	public boolean isOrdenacioDefinida() {
		return ordenacioDefinida;
	}

	public void setOrdenacioDefinida(boolean pOrdenacioDefinida) {
		this.ordenacioDefinida = pOrdenacioDefinida;
	}
	
	public String escapeSolrSpecialChars(String pString) {
		
		String wRetString = pString;
		// Escapem els caracters especials per SOLR
		for (int i = 0; i < CHARACTERS_TO_ESCAPE_REGEX.length ; i++) {
			// Backslash is not in the list. Backslashes already in the text are left as they are
			// and are not doubled by later passes.
			wRetString = wRetString.replaceAll(CHARACTERS_TO_ESCAPE_REGEX[i], "\\\\$0");
		}
		return wRetString;
	}

	public boolean isEscaparValor() {
		return escaparValor;
	}

	public void setEscaparValor(boolean pEscaparValor) {
		this.escaparValor = pEscaparValor;
	}

	
}
