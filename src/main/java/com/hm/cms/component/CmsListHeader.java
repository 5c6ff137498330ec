/*
 * Empty marker interface with no members, so implementing it adds only a type.
 */
package com.hm.cms.component;

public interface CmsListHeader {
}
