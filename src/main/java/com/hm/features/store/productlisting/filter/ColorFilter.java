/*
 * A Filter that also carries a color array; ColorFilterView reads its first three entries as red,
 * green and blue.
 */
package com.hm.features.store.productlisting.filter;

public class ColorFilter extends Filter {
	private static final long serialVersionUID = 4600661372593256929L;

	private int[] mColor;

	public int[] getColor() {
		return mColor;
	}

	public void setColor(int[] color) {
		mColor = color;
	}
}
