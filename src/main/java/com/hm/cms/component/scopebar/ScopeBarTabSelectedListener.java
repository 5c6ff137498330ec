/*
 * Callback fired after the tab row view model records a newly selected tab.
 */
package com.hm.cms.component.scopebar;

import com.hm.cms.component.scopebar.model.ScopeBarTabRowViewModel;

public interface ScopeBarTabSelectedListener {
    void newScopeBarTabSelected(ScopeBarTabRowViewModel categorySelection);
}
