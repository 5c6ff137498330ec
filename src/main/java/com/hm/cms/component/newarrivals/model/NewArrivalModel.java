/*
 * Holds the image type, category, article code and call-to-action of one new-arrival entry,
 * exposed only through getters with no setters here.
 */
package com.hm.cms.component.newarrivals.model;

import com.hm.cms.component.cta.CtaModel;

/**
 * Model representing the new arrival view.
 */
public class NewArrivalModel {

	private String imageType;
	private String category;
	private String articleCode;
	private CtaModel cta;

	public String getArticleCode() {
		return articleCode;
	}

	public String getCategory() {
		return category;
	}

	public CtaModel getCtaModel() {
		return cta;
	}

	public String getImageType() {
		return imageType;
	}
	
}
