/*
 * Holds one search: a term, an institution, a type binding with property values, a dataset and a
 * page window. The request round-trips through URL params. toURLParams writes only the fields that
 * are not null, escaping '%', '&' and '='. The String constructor splits on '&' and the first '='
 * and unescapes. Absent keys keep their defaults. equals and hashCode compare everything but can
 * ignore paging.
 */
package org.dorrorix.search.provider;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dorrorix.model.EIURI;

/**
 * A search: words or a term's URI, an institution, a type binding with datatype-property values,
 * a dataset and a page. It is written to URL params of the form "term=...&amp;type=..." and read
 * back from them; a value has its '%', '&amp;' and '=' escaped.
 */
public class SearchRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_PAGE_SIZE = 10;

	public enum DataSet {
		RESOURCES, PUBS, GENES
	}

	public static final DataSet DEFAULT_DATASET = DataSet.RESOURCES;

	public static class Term implements Serializable {
		private static final long serialVersionUID = 1L;

		private String query;
		private EIURI uri;

		@SuppressWarnings("unused")
		private Term() {
		}

		public Term(String query) {
			this(query, null);
		}

		public Term(String query, EIURI uri) {
			this.query = query;
			this.uri = uri;
		}

		public String getQuery() {
			return query;
		}

		public EIURI getURI() {
			return uri;
		}

		@Override
		public boolean equals(Object o) {
			// Compares the query and the URI, either of which may be null. hashCode uses only the
			// query, so equal terms still hash alike.
			return o instanceof Term && same(query, ((Term) o).query) && same(uri, ((Term) o).uri);
		}

		@Override
		public int hashCode() {
			return query == null ? 0 : query.hashCode();
		}
	}

	public static class TypeBinding implements Serializable {
		private static final long serialVersionUID = 1L;

		private EIURI type;
		/**
		 * A LinkedHashMap keeps the order properties were added in, and toURLParams writes them in
		 * that order. equals compares the maps regardless of order.
		 */
		private LinkedHashMap<EIURI, String> dataTypeProperties = new LinkedHashMap<EIURI, String>();

		@SuppressWarnings("unused")
		private TypeBinding() {
		}

		public TypeBinding(EIURI type) {
			this.type = type;
		}

		public EIURI getType() {
			return type;
		}

		public void addDataTypeProperty(EIURI property, String value) {
			dataTypeProperties.put(property, value);
		}

		public Map<EIURI, String> getDataTypeProperties() {
			return dataTypeProperties;
		}

		@Override
		public boolean equals(Object o) {
			// Requires both bindings to have the same type and the same property values.
			return o instanceof TypeBinding && type.equals(((TypeBinding) o).type)
					&& dataTypeProperties.equals(((TypeBinding) o).dataTypeProperties);
		}

		@Override
		public int hashCode() {
			return type.hashCode();
		}
	}

	private Term term;
	private EIURI institution;
	private TypeBinding binding;
	private DataSet dataset = DEFAULT_DATASET;
	private int startIndex = 0;
	private int maxResults = DEFAULT_PAGE_SIZE;

	public SearchRequest() {
	}

	public SearchRequest(Term term) {
		this.term = term;
	}

	/**
	 * Reads a request back from the params that toURLParams wrote; what is absent keeps its
	 * default.
	 */
	public SearchRequest(String urlParams) {
		String query = null;
		EIURI termURI = null;
		if (urlParams == null) {
			urlParams = "";
		}
		// A param without '=' is skipped and an unknown key is ignored. The key and value are
		// unescaped only after splitting, so escaped '&' or '=' inside values survive.
		for (String param : urlParams.split("&")) {
			int eq = param.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = unescape(param.substring(0, eq));
			String value = unescape(param.substring(eq + 1));
			if (key.equals("term")) {
				query = value;
			} else if (key.equals("uri")) {
				termURI = EIURI.create(value);
			} else if (key.equals("inst")) {
				institution = EIURI.create(value);
			} else if (key.equals("type")) {
				// A later "type" replaces the whole binding, dropping any properties read before
				// it.
				binding = new TypeBinding(EIURI.create(value));
			} else if (key.startsWith("prop:") && binding != null) {
				binding.addDataTypeProperty(EIURI.create(key.substring(5)), value);
			} else if (key.equals("dataset")) {
				// An unknown dataset name throws IllegalArgumentException, and a non-numeric start
				// or max throws NumberFormatException.
				dataset = DataSet.valueOf(value);
			} else if (key.equals("start")) {
				startIndex = Integer.parseInt(value);
			} else if (key.equals("max")) {
				maxResults = Integer.parseInt(value);
			}
		}
		// A term is built only if a query or a URI was present, so params without either leave the
		// term null.
		if (query != null || termURI != null) {
			term = new Term(query, termURI);
		}
	}

	/**
	 * Example: new SearchRequest(new Term("heart cells")) gives "term=heart
	 * cells&dataset=RESOURCES&start=0&max=10". The term's null URI and the null institution and
	 * binding are left out, and spaces are not escaped.
	 */
	public String toURLParams() {
		StringBuilder buf = new StringBuilder();
		if (term != null) {
			append(buf, "term", term.getQuery());
			append(buf, "uri", term.getURI());
		}
		append(buf, "inst", institution);
		if (binding != null) {
			append(buf, "type", binding.getType());
			for (Map.Entry<EIURI, String> e : binding.getDataTypeProperties().entrySet()) {
				append(buf, "prop:" + e.getKey(), e.getValue());
			}
		}
		append(buf, "dataset", dataset);
		append(buf, "start", Integer.valueOf(startIndex));
		append(buf, "max", Integer.valueOf(maxResults));
		return buf.toString();
	}

	private static void append(StringBuilder buf, String key, Object value) {
		// Leaving null values out is what lets the parser keep defaults and null fields for absent
		// keys.
		if (value == null) {
			return;
		}
		if (buf.length() > 0) {
			buf.append('&');
		}
		buf.append(escape(key)).append('=').append(escape(value.toString()));
	}

	private static String escape(String s) {
		// '%' must be escaped first; otherwise the '%' introduced by the other two replacements
		// would be escaped again. For example, "a=b" becomes "a%3Db" rather than "a%253Db".
		return s.replace("%", "%25").replace("&", "%26").replace("=", "%3D");
	}

	private static String unescape(String s) {
		// '%25' is undone last, so an escaped literal survives. For example, text "%3D" is escaped
		// to "%253D", which contains no "%3D" or "%26", and only the final step turns it back into
		// "%3D".
		return s.replace("%3D", "=").replace("%26", "&").replace("%25", "%");
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public Term getTerm() {
		return term;
	}

	public void setTerm(Term term) {
		this.term = term;
	}

	public EIURI getInstitution() {
		return institution;
	}

	public void setInstitution(EIURI institution) {
		this.institution = institution;
	}

	public TypeBinding getBinding() {
		return binding;
	}

	public void setBinding(TypeBinding binding) {
		this.binding = binding;
	}

	public DataSet getDataset() {
		return dataset;
	}

	public void setDataset(DataSet dataset) {
		this.dataset = dataset;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	/**
	 * Whether the two ask for the same results, on the same page unless ignorePaging.
	 */
	public boolean equals(SearchRequest other, boolean ignorePaging) {
		// Datasets are compared with ==, which is exact for enum constants. ignorePaging lets two
		// pages of the same search count as equal.
		return other != null && same(term, other.term) && same(institution, other.institution)
				&& same(binding, other.binding) && dataset == other.dataset
				&& (ignorePaging || (startIndex == other.startIndex && maxResults == other.maxResults));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SearchRequest && equals((SearchRequest) o, false);
	}

	@Override
	public int hashCode() {
		// Uses only the term, which equal requests always share, so it stays consistent with
		// equals.
		return term == null ? 0 : term.hashCode();
	}

	@Override
	public String toString() {
		return toURLParams();
	}
}
