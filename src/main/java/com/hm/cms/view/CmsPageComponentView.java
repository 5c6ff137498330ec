/*
 * Contract for row views: load a CMS component model and return it.
 */
package com.hm.cms.view;

import com.hm.cms.component.CmsPageComponent;

// CHECKSTYLE:OFF
public interface CmsPageComponentView<T extends CmsPageComponent> {
    // CHECKSTYLE:ON

    void loadModel(T data);

    T getModel();
}
