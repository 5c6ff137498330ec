/*
 * Callback interface with a single no-argument method, onViewAll, for implementers.
 */
package com.hm.features.store.productlisting.cms.departments;

public interface ViewAllListener {
    void onViewAll();
}
