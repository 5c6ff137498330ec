/*
 * Serializable id-and-name pair for a department, attached to a StoreConcept or directly to a
 * Store depending on where its element sits in the XML.
 */
package com.hm.features.storelocator;

import java.io.Serializable;

public class StoreDepartment implements Serializable
{
  private static final long serialVersionUID = -1659994496641153028L;

  private String            mId;
  private String            mName;

  public String getId()
  {
    return mId;
  }

  protected void setId(String id)
  {
    this.mId = id;
  }

  public String getName()
  {
    return mName;
  }

  protected void setName(String name)
  {
    this.mName = name;
  }
}
