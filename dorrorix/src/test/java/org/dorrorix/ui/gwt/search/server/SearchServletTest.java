/*
 * Runs SearchServlet against the war's Spring context and its configured data. One servlet and one
 * session id are created for the whole class; the session comes from logging in through the
 * securityProvider bean, and each test passes that id to search or count. The tests cover word
 * search per dataset with highlighting, subclass bindings and their root categories, paging,
 * refusal of an unknown session, the counts for each category, and the configured order of
 * institutions and categories.
 */
package org.dorrorix.ui.gwt.search.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.SearchCountRequest;
import org.dorrorix.search.provider.SearchCounts;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.security.SecurityProvider;
import org.dorrorix.ui.gwt.rpc.InvalidSessionIdException;
import org.dorrorix.ui.gwt.search.rpc.ClientSearchResultSet;
import org.dorrorix.web.WebContextSupport;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchServletTest {

	private static final String OBO = "http://purl.obolibrary.org/obo/";
	/**
	 * The root category that Microscope falls under in the loaded ontology, as the binding test
	 * checks.
	 */
	private static final EIURI INSTRUMENT = EIURI.create(OBO + "ERO_0000006");
	private static final EIURI MICROSCOPE = EIURI.create("http://dorrorix.org/ont/Microscope");

	/**
	 * Set once in initServlet and shared by every test of the class.
	 */
	private static SearchServlet servlet;
	private static String sessionId;

	@BeforeClass
	public static void initServlet() throws Exception {
		servlet = WebContextSupport.init(new SearchServlet());
		// Logging in through the same bean the servlet consults gives an id the servlet accepts;
		// an unknown id is refused, as anUnknownSessionIsRefused shows.
		sessionId = WebContextSupport.context.getBean("securityProvider", SecurityProvider.class).login("alice", "secret").getSessionId();
	}

	/**
	 * Labels of the returned page's results, in the servlet's order.
	 */
	private static List<String> names(ClientSearchResultSet results) {
		List<String> names = new ArrayList<String>();
		for (SearchResult r : results.getResultSet().getResults()) {
			names.add(r.getEntity().getLabel());
		}
		return names;
	}

	@Test
	public void searchesByWordsWithinTheDataset() throws Exception {
		// The words are given in mixed case; the expected list fixes both which results match and
		// their order.
		ClientSearchResultSet results = servlet.search(sessionId, new SearchRequest(new SearchRequest.Term("Zeiss MICROSCOPE")));
		assertEquals(List.of("Zeiss LSM 710 confocal microscope", "Zeiss Axio Observer microscope"), names(results));
		SearchResult first = results.getResultSet().getResults().get(0);
		// The highlight is the description with the matched word wrapped in b tags, keeping the
		// text's own case.
		assertEquals("Laser scanning confocal <b>microscope</b> with four lasers for live cell imaging.", first.getHighlight());
		assertEquals("Northfield University", first.getInstitution().getLabel());

		SearchRequest pubs = new SearchRequest(new SearchRequest.Term("alzheimer"));
		pubs.setDataset(SearchRequest.DataSet.PUBS);
		SearchResult pub = servlet.search(sessionId, pubs).getResultSet().getResults().get(0);
		// Data type properties come back as collections; a property the publication lacks gives an
		// empty collection, not null.
		assertEquals(List.of("Neuroscience Letters"), new ArrayList<String>(pub.getDataTypeProperty(EIURI.create("journal"))));
		assertEquals(0, pub.getDataTypeProperty(EIURI.create("organism")).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSubclassBindingNamesItsCategoryAndResultTypesMapToTheirRoots() throws Exception {
		// No term is set, so the binding alone selects the results.
		SearchRequest request = new SearchRequest();
		request.setBinding(new SearchRequest.TypeBinding(MICROSCOPE));
		ClientSearchResultSet results = servlet.search(sessionId, request);
		// A binding to a subclass reports the top-level category it falls under as well as the
		// bound class's own entity.
		assertEquals(INSTRUMENT, results.getBindingCategoryURI());
		assertEquals("Microscope", results.getBindingEntity().getLabel());
		assertEquals(6, results.getResultSet().getTotalCount());
		// The root map is a private field with no getter used here, so it is read by reflection;
		// renaming the field breaks this test.
		Field field = ClientSearchResultSet.class.getDeclaredField("mapURIToRootEntity");
		field.setAccessible(true);
		Map<EIURI, EIEntity> roots = (Map<EIURI, EIEntity>) field.get(results);
		assertEquals("Instrument", roots.get(EIURI.create("http://dorrorix.org/ont/ConfocalMicroscope")).getLabel());

		// Adding a data type property value to the same binding narrows the results from six to
		// two.
		request.getBinding().addDataTypeProperty(EIURI.create(OBO + "ERO_0000034"), "zeiss");
		assertEquals(2, servlet.search(sessionId, request).getResultSet().getTotalCount());
	}

	@Test
	public void pagesThroughTheResults() throws Exception {
		SearchRequest request = new SearchRequest();
		request.setInstitution(EIURI.create("http://dorrorix.org/inst/lakeside"));
		// Start index 6 with at most 5 per page, over 8 results, leaves the last two: indices 6
		// and 7 counting from zero.
		request.setStartIndex(6);
		request.setMaxResults(5);
		ClientSearchResultSet results = servlet.search(sessionId, request);
		assertEquals(8, results.getResultSet().getTotalCount());
		assertEquals(List.of("Imaris", "Nikon Ti2 widefield microscope"), names(results));
	}

	@Test(expected = InvalidSessionIdException.class)
	public void anUnknownSessionIsRefused() throws Exception {
		servlet.search("no-such-session", new SearchRequest());
	}

	@Test
	public void countAddsTheOtherCategoriesAndTheUnboundCount() throws Exception {
		SearchRequest request = new SearchRequest(new SearchRequest.Term("microscope"));
		request.setBinding(new SearchRequest.TypeBinding(INSTRUMENT));
		// The counts leave out the bound category itself, give each other top-level category its
		// own count, and give the unbound total under the null key.
		SearchCounts counts = servlet.count(sessionId, new SearchCountRequest(request));
		assertNull(counts.getCount(INSTRUMENT));
		assertEquals(Integer.valueOf(2), counts.getCount(EIURI.create(OBO + "ERO_0000005")));
		assertEquals(Integer.valueOf(0), counts.getCount(EIURI.create(OBO + "ERO_0000004")));
		assertEquals(Integer.valueOf(10), counts.getCount(null));
	}

	/**
	 * Both lists follow the configured order rather than alphabetical order; for example, Reagent
	 * comes before Organism.
	 */
	@Test
	public void institutionsAndCategoriesComeInConfiguredOrder() throws Exception {
		List<String> institutions = new ArrayList<String>();
		for (EIEntity e : servlet.getInstitutions()) {
			institutions.add(e.getLabel());
		}
		assertEquals(List.of("Northfield University", "Lakeside Medical Center", "Riverbend Institute"), institutions);
		List<String> categories = new ArrayList<String>();
		for (EIClass c : servlet.getTopLevelSearchCategories()) {
			categories.add(c.getEntity().getLabel());
		}
		assertEquals(List.of("Instrument", "Reagent", "Organism", "Service", "Protocol", "Human Study", "Software"), categories);
	}
}
