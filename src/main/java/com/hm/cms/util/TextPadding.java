/*
 * Maps the JSON padding names through Gson to constants, each carrying a dimension resource id;
 * getPadding returns that resource id, not a pixel size.
 */
package com.hm.cms.util;

import com.google.gson.annotations.SerializedName;
import com.hm.R;

public enum TextPadding{
	@SerializedName(value ="small" ) SMALL(R.dimen.text_padding_small),
	@SerializedName(value ="medium") MEDIUM(R.dimen.text_padding_medium),
	@SerializedName(value ="large") LARGE(R.dimen.text_padding_large),
	@SerializedName(value ="extraLarge") EXTRA_LARGE(R.dimen.text_padding_extra_large);
	
	private int mPadding;
	
	private TextPadding(int padding){
		mPadding = padding;
	}
	
	public int getPadding(){
		return mPadding;
	}
	
}
