/*
 * A Filter subtype that adds no fields; ConceptFilterView displays it.
 */
package com.hm.features.store.productlisting.filter;

public class ConceptFilter extends Filter {
	private static final long serialVersionUID = -7884900342288949229L;
}
