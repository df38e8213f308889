package org.dorrorix.model.webapp.client.searchbar;

import org.dorrorix.model.EIURI;

/**
 * The glossary's request for one class, written to and read back from a history token of the
 * form "type=URI". A request with no binding stands for the root classes.
 */
public class TermSearchRequest {

	private static final String TYPE_PARAM = "type=";

	public static class TypeBinding {
		private final EIURI type;

		public TypeBinding(EIURI type) {
			this.type = type;
		}

		public EIURI getType() {
			return type;
		}
	}

	private TypeBinding binding;

	public TermSearchRequest() {
	}

	public TermSearchRequest(String urlParams) {
		if (urlParams != null && urlParams.startsWith(TYPE_PARAM)) {
			binding = new TypeBinding(EIURI.create(urlParams.substring(TYPE_PARAM.length())));
		}
	}

	public TypeBinding getBinding() {
		return binding;
	}

	public void setBinding(TypeBinding binding) {
		this.binding = binding;
	}

	public String toURLParams() {
		return binding == null ? "" : TYPE_PARAM + binding.getType();
	}
}
