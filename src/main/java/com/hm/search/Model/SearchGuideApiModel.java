/*
 * Holds one parsed search-guide response as mutable fields with plain getters and setters.
 * SearchGuideParser creates a fresh instance for each response and fills it. It groups the
 * recommended-products block (type, title, id, products and tracking values), the help icons, the
 * trending searches with their heading, and the search-history labels. Every field starts null
 * until its setter runs.
 */
package com.hm.search.Model;

import com.hm.features.store.products.Product;

import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SearchGuideApiModel {

	/**
	 * Heading of the search-history block. clearLabel comes from the same block, and both stay
	 * null when that block is absent.
	 */
	private String searchTitle;

	private String clearLabel;

	/**
	 * Tracking value read from recommendedProducts.trackingInfo. panelPath is filled by the same
	 * parse step.
	 */
	private String crossSale;

	private String panelPath;

	private String trendingSearchTitle;

	private String type;

	/**
	 * The list setters store the reference they are given, so later changes to the caller's list
	 * show through the getter.
	 */
	private List<HelpIconElement> helpIcons;

	private String title;

	private List<Product> displayArticles;

	private String id;

	private List<TrendingSearchElement> trendingSearches;

	public String getSearchTitle() {
		return searchTitle;
	}

	public void setSearchTitle(String searchTitle) {
		this.searchTitle = searchTitle;
	}

	public String getClearLabel() {
		return clearLabel;
	}

	public void setClearLabel(String clearLabel) {
		this.clearLabel = clearLabel;
	}

	public String getCrossSale() {
		return crossSale;
	}

	public void setCrossSale(String crossSale) {
		this.crossSale = crossSale;
	}

	public String getPanelPath() {
		return panelPath;
	}

	public void setPanelPath(String panelPath) {
		this.panelPath = panelPath;
	}

	public String getTrendingSearchTitle() {
		return trendingSearchTitle;
	}

	public void setTrendingSearchTitle(String trendingSearchTitle) {
		this.trendingSearchTitle = trendingSearchTitle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<HelpIconElement> getHelpIcons() {
		return helpIcons;
	}

	public void setHelpIcons(List<HelpIconElement> helpIcons) {
		this.helpIcons = helpIcons;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Product> getDisplayArticles() {
		return displayArticles;
	}

	public void setDisplayArticles(List<Product> displayArticles) {
		this.displayArticles = displayArticles;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<TrendingSearchElement> getTrendingSearches() {
		return trendingSearches;
	}

	public void setTrendingSearches(List<TrendingSearchElement> trendingSearches) {
		this.trendingSearches = trendingSearches;
	}

	/**
	 * Delegates to ToStringBuilder.reflectionToString, which builds the text from this object's fields.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Hashes only type, title, displayArticles and id, in that order, so the other seven fields
	 * never change the result. HashCodeBuilder accepts null values. The product list contributes
	 * its own hashCode, so editing that list after storing this object in a hash-based set changes
	 * its hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(type).append(title).append(
				displayArticles).append(id).toHashCode();
	}
}
