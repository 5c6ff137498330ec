/*
 * Gives size options their own type, with all state and behaviour inherited from Filter.
 */
package com.hm.features.store.productlisting.filter;

public class SizeFilter extends Filter {
    private static final long serialVersionUID = 2757841721118584707L;
}
