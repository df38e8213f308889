/*
 * Loads every record of a classpath data file into memory at init, then answers queries and counts
 * by scanning all records. matches decides which records fit a request: dataset, institution, term
 * words or term type, and binding with property values. query cuts one page from the matches and
 * turns each into a SearchResult with the type and institution looked up and a highlighted
 * description. count runs the same filter once per count type. The ontology model is consulted for
 * subclass checks and type names.
 */
package org.dorrorix.search.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.SearchCountRequest;
import org.dorrorix.search.provider.SearchCounts;
import org.dorrorix.search.provider.SearchProvider;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.search.provider.SearchResultSet;
import org.dorrorix.services.InstitutionRegistry;

/**
 * Searches the records of a tab-separated data file on the classpath. Each line holds a dataset,
 * a URI, a label, a type URI, an institution URI (or "-"), then any number of key=value
 * datatype-property values, whose key is a property URI or a short name such as "journal". The
 * "description" value gives the highlight.
 */
public class DataFileSearchProvider implements SearchProvider {

	/**
	 * Matches the key of a data-file field written as "description=...".
	 */
	private static final EIURI DESCRIPTION = EIURI.create("description");

	/**
	 * keys and values are parallel lists where the same index holds one key=value field, and a key
	 * may repeat. text is the lowercased label followed by all values, which word search scans.
	 */
	private static class Record {
		SearchRequest.DataSet dataset;
		EIEntity entity;
		EIURI type;
		EIURI institution;
		final List<EIURI> keys = new ArrayList<EIURI>();
		final List<String> values = new ArrayList<String>();
		String text;
	}

	private final EIOntModel dorrorixOntModel;
	private final InstitutionRegistry institutionRegistry;
	private final String dataFile;
	private final List<Record> records = new ArrayList<Record>();

	public DataFileSearchProvider(EIOntModel dorrorixOntModel, InstitutionRegistry institutionRegistry, String dataFile) {
		this.dorrorixOntModel = dorrorixOntModel;
		this.institutionRegistry = institutionRegistry;
		this.dataFile = dataFile;
	}

	public void init() throws Exception {
		InputStream in = getClass().getClassLoader().getResourceAsStream(dataFile);
		if (in == null) {
			throw new IllegalStateException("No search data file on the classpath at " + dataFile);
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Blank lines and lines starting with '#' are skipped.
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\t");
				Record r = new Record();
				// A line with fewer than five fields, an unknown dataset name, or an extra field
				// without '=' makes init throw; a "-" institution is stored as null.
				r.dataset = SearchRequest.DataSet.valueOf(fields[0]);
				r.entity = EIEntity.create(EIURI.create(fields[1]), fields[2]);
				r.type = EIURI.create(fields[3]);
				r.institution = fields[4].equals("-") ? null : EIURI.create(fields[4]);
				// Example: a label "Liver atlas" with a field "description=Mouse liver" gives the
				// text "liver atlas mouse liver".
				StringBuilder text = new StringBuilder(fields[2]);
				for (int i = 5; i < fields.length; i++) {
					int eq = fields[i].indexOf('=');
					r.keys.add(EIURI.create(fields[i].substring(0, eq)));
					r.values.add(fields[i].substring(eq + 1));
					text.append(' ').append(fields[i].substring(eq + 1));
				}
				r.text = text.toString().toLowerCase(Locale.ROOT);
				records.add(r);
			}
		}
	}

	public SearchResultSet query(SearchRequest request) {
		List<String> words = words(request);
		List<Record> matches = matches(request, request.getBinding(), words);
		List<SearchResult> page = new ArrayList<SearchResult>();
		// Example: with 23 matches, start 20 and max 10, end is 23, so the page holds 3 results
		// and the total is 23. A start at or past the match count gives an empty page.
		int end = Math.min(matches.size(), request.getStartIndex() + request.getMaxResults());
		for (int i = request.getStartIndex(); i < end; i++) {
			page.add(toResult(matches.get(i), words));
		}
		return new SearchResultSet(request, page, matches.size());
	}

	public SearchCounts count(SearchCountRequest request) {
		SearchCounts counts = new SearchCounts();
		List<String> words = words(request.getRequest());
		for (EIURI type : request.getCountTypes()) {
			// Each type is counted with a bare binding of that type, or with no binding for null.
			// The request's own binding and property values are ignored, while its term,
			// institution and dataset still apply.
			SearchRequest.TypeBinding binding = type == null ? null : new SearchRequest.TypeBinding(type);
			counts.setCount(type, matches(request.getRequest(), binding, words).size());
		}
		return counts;
	}

	private List<Record> matches(SearchRequest request, SearchRequest.TypeBinding binding, List<String> words) {
		// A null dataset is treated as the default dataset.
		SearchRequest.DataSet dataset = request.getDataset() != null ? request.getDataset() : SearchRequest.DEFAULT_DATASET;
		EIURI termURI = request.getTerm() != null ? request.getTerm().getURI() : null;
		List<Record> matches = new ArrayList<Record>();
		for (Record r : records) {
			// When the term has a URI, the record's type must be that class or a subclass and the
			// words are not used; otherwise every word must occur in the text. No words means
			// every record passes. A set institution excludes records whose institution is null.
			if (r.dataset == dataset
					&& (request.getInstitution() == null || request.getInstitution().equals(r.institution))
					&& (termURI != null ? isA(r.type, termURI) : containsAll(r.text, words))
					&& (binding == null || (isA(r.type, binding.getType()) && hasValues(r, binding.getDataTypeProperties())))) {
				matches.add(r);
			}
		}
		return matches;
	}

	private List<String> words(SearchRequest request) {
		List<String> words = new ArrayList<String>();
		// Words come only from a query on a term without a URI. The query is lowercased and split
		// on whitespace, and empty pieces are dropped; for example "  Mouse  Liver" gives
		// ["mouse", "liver"].
		if (request.getTerm() != null && request.getTerm().getURI() == null && request.getTerm().getQuery() != null) {
			for (String w : request.getTerm().getQuery().toLowerCase(Locale.ROOT).split("\\s+")) {
				if (w.length() > 0) {
					words.add(w);
				}
			}
		}
		return words;
	}

	private static boolean containsAll(String text, List<String> words) {
		for (String w : words) {
			// This is a plain substring test, so "cell" also matches "cells".
			if (!text.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the type is the class or one of its subclasses.
	 */
	private boolean isA(EIURI type, EIURI classURI) {
		if (type.equals(classURI)) {
			return true;
		}
		// Relies on the model's superclass list for the type holding its ancestors.
		for (EIClass c : dorrorixOntModel.getSuperClasses(type)) {
			if (c.getEntity().getURI().equals(classURI)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasValues(Record r, Map<EIURI, String> wanted) {
		for (Map.Entry<EIURI, String> e : wanted.entrySet()) {
			boolean found = false;
			// A wanted value is satisfied by any value stored under the same key that contains it,
			// ignoring case. An empty map of wanted values always passes.
			for (int i = 0; i < r.keys.size() && !found; i++) {
				found = r.keys.get(i).equals(e.getKey())
						&& r.values.get(i).toLowerCase(Locale.ROOT).contains(e.getValue().toLowerCase(Locale.ROOT));
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private SearchResult toResult(Record r, List<String> words) {
		EIClass type = dorrorixOntModel.getClass(r.type);
		// If the model has no class for the type, the type's URI string stands in as its label.
		EIEntity typeEntity = type != null ? type.getEntity() : EIEntity.create(r.type, r.type.toString());
		EIEntity institution = r.institution == null ? null : institutionRegistry.getInstitution(r.institution);
		String highlight = null;
		int d = r.keys.indexOf(DESCRIPTION);
		if (d >= 0) {
			highlight = r.values.get(d);
			for (String w : words) {
				// Each word is wrapped in <b> tags wherever it occurs, ignoring case, and $0 keeps
				// the original casing. For example, "Mouse liver" with the word "liver" becomes
				// "Mouse <b>liver</b>". A record without a description gets no highlight.
				highlight = Pattern.compile(Pattern.quote(w), Pattern.CASE_INSENSITIVE).matcher(highlight)
						.replaceAll(Matcher.quoteReplacement("<b>") + "$0" + Matcher.quoteReplacement("</b>"));
			}
		}
		SearchResult result = new SearchResult(r.entity, typeEntity, institution, highlight);
		for (int i = 0; i < r.keys.size(); i++) {
			result.addDataTypeProperty(r.keys.get(i), r.values.get(i));
		}
		return result;
	}
}
