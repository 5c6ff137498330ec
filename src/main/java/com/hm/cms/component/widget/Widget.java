/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.hm.cms.component.widget;

public interface Widget {

}
