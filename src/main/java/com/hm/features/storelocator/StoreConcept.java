/*
 * Serializable holder for one store concept, with an id, a name and the departments found nested
 * inside that concept's element; it travels inside a Store when the store is put into a Bundle.
 */
package com.hm.features.storelocator;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreConcept implements Serializable
{
  private static final long       serialVersionUID = -6598060446137081127L;

  private String                  mId;
  private String                  mName;
  /**
   * Starts empty so addDepartment can append without a null check.
   */
  private ArrayList<StoreDepartment> mDepartments     = new ArrayList<StoreDepartment>();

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

  protected void addDepartment(StoreDepartment department)
  {
    mDepartments.add(department);
  }

  public ArrayList<StoreDepartment> getDepartments()
  {
    return mDepartments;
  }

  protected void setDepartments(ArrayList<StoreDepartment> departments)
  {
    this.mDepartments = departments;
  }
}
