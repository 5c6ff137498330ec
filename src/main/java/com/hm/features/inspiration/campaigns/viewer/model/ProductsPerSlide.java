/*
 * PER_SLIDE gives each page drawer items from its own articles; ALL_PRODUCTS shares one list
 * across pages.
 */
package com.hm.features.inspiration.campaigns.viewer.model;

public enum ProductsPerSlide {
    ALL_PRODUCTS,PER_SLIDE
}
