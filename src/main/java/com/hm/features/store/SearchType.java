/*
 * Kinds of search entry; suggestion rows and search titles branch on SUGGESTION and DID_YOU_MEAN.
 */
package com.hm.features.store;

public class SearchType {

  public enum SearchTypeEnum{
      SUGGESTION(),
      DEPARTMENT(),
      DID_YOU_MEAN(),
      NO_HITS()
  };

}
