/*
 * Marker type letting SizeAdapter keep guides and product sizes in one list.
 */
package com.hm.features.favorites;

public interface SizeType {
}
