package com.hm.cms.util;

import com.google.a.a.c;
import com.hm.R;

/**
 * The annotation values are the serialized names mapped to each constant by the JSON library.
 */
public enum TextPadding{
	@c(a="small" ) SMALL(R.dimen.text_padding_small),
	@c(a="medium") MEDIUM(R.dimen.text_padding_medium),
	@c(a="large") LARGE(R.dimen.text_padding_large),
	@c(a="extraLarge") EXTRA_LARGE(R.dimen.text_padding_extra_large);
	
	/**
	 * A dimension resource id, not a pixel size.
	 */
	private int mPadding;
	
	private TextPadding(int padding){
		mPadding = padding;
	}
	
	public int getPadding(){
		return mPadding;
	}
	
}
