/*
 * Checks that a SearchRequest survives toURLParams followed by the string constructor, even with
 * characters that URL syntax reserves, and that equals can be told to ignore paging.
 */
package org.dorrorix.search.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.dorrorix.model.EIURI;
import org.junit.Test;

public class SearchRequestTest {

	@Test
	public void urlParamsRoundTrip() {
		// The term, the property URI and the value hold &, =, %, ? and #, so any of them left
		// unescaped in the parameter string would split or corrupt the round trip.
		SearchRequest request = new SearchRequest(new SearchRequest.Term("R&D a=b 100%", EIURI.create("http://x/T")));
		request.setInstitution(EIURI.create("http://x/inst"));
		request.setBinding(new SearchRequest.TypeBinding(EIURI.create("http://x/ro.owl#located_in")));
		request.getBinding().addDataTypeProperty(EIURI.create("http://x/p?q=1"), "Smith & Jones");
		request.setDataset(SearchRequest.DataSet.GENES);
		request.setStartIndex(20);
		SearchRequest back = new SearchRequest(request.toURLParams());
		assertEquals(request, back);
		assertEquals("Smith & Jones", back.getBinding().getDataTypeProperties().get(EIURI.create("http://x/p?q=1")));
		// An empty parameter string leaves the dataset at its default.
		assertEquals(SearchRequest.DEFAULT_DATASET, new SearchRequest("").getDataset());
	}

	@Test
	public void equalsCanIgnorePaging() {
		SearchRequest request = new SearchRequest(new SearchRequest.Term("mouse"));
		SearchRequest nextPage = new SearchRequest(request.toURLParams());
		nextPage.setStartIndex(10);
		assertFalse(request.equals(nextPage));
		// equals with true ignores the start index but still compares the term, as the next two
		// lines show.
		assertTrue(request.equals(nextPage, true));
		nextPage.setTerm(new SearchRequest.Term("rat"));
		assertFalse(request.equals(nextPage, true));
	}
}
