package com.hm.merch.stylewith;

import com.hm.merch.MerchArticle;

/**
 * Represents a product which has been fetched for the 'Style With' component of the Product viewer.
 * 
 */
public class StyleWithArticle extends MerchArticle {
	
	/**
	 * Fixed so serialized articles stay readable across builds.
	 */
	private static final long serialVersionUID = -1959014405365875213L;
}
