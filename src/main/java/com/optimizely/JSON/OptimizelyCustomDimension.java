/*
 * Holds a custom dimension's key, id and segment id, each mapped by Gson annotations to a JSON
 * field of the same name, and adds access by field name next to the plain getters and setters. get
 * and set go through declaredPropertyOrNotFound and declaredProperty, which match only the exact
 * names "key", "id" and "segmentId". Unknown names make get or set throw IllegalArgumentException,
 * and set also throws when the value is not a String.
 */
package com.optimizely.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class OptimizelyCustomDimension {
  @SerializedName(value = "key") @Expose
  private String key;
  @SerializedName(value = "id")  @Expose
  private String id;
  @SerializedName(value = "segmentId")  @Expose
  private String segmentId;


  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }


  public String getSegmentId() {
    return segmentId;
  }

  public void setSegmentId(String segmentId) {
    this.segmentId = segmentId;
  }



  /**
   * Returns false for an unknown name so that set can report it. A known name with a value of the
   * wrong type throws here instead.
   */
  protected boolean declaredProperty(String property, Object value) {
    if ("key".equals(property)) {
      if (value instanceof String) {
        this.setKey((String) value);
        return true;
      } else {
        throw new IllegalArgumentException("property \"key\" is of type \"String\", but got " + value.getClass().toString());
      }
    } else if ("id".equals(property)) {
      if (value instanceof String) {
        this.setId((String) value);
        return true;
      } else {
        throw new IllegalArgumentException("property \"id\" is of type \"String\", but got " + value.getClass().toString());
      }
    } else if ("segmentId".equals(property)) {
      if (value instanceof String) {
        this.setSegmentId((String) value);
        return true;
      } else {
        throw new IllegalArgumentException("property \"segmentId\" is of type \"String\", but got " + value.getClass().toString());
      }
    }
    return false;
  }

  /**
   * The caller supplies notFound, so a known field whose value is null can be told apart from a
   * name that matches no field.
   */
  protected Object declaredPropertyOrNotFound(String property, Object notFound) {
    if ("key".equals(property)) {
      return this.getKey();
    } else if ("id".equals(property)) {
      return this.getId();
    } else if ("segmentId".equals(property)) {
      return this.getSegmentId();
    } else {
      return notFound;
    }
  }

  /**
   * Sentinel compared by identity in get. No field value, null included, can equal this private
   * instance, so it marks only unknown names.
   */
  protected static final Object NOT_FOUND_VALUE = new Object();

  @SuppressWarnings("unchecked")
  public <T> T get(String fieldName) {
    Object result = declaredPropertyOrNotFound(fieldName, NOT_FOUND_VALUE);
    if (NOT_FOUND_VALUE == result) {
      throw new IllegalArgumentException("property \"" + fieldName + "\" is not defined");
    }
    // The cast is unchecked, so a T that does not match the field's type fails with
    // ClassCastException where the caller uses the result.
    return (T) result;
  }

  public void set(String fieldName, Object value) {
    if (!(declaredProperty(fieldName, value))) {
      throw new IllegalArgumentException("property \"" + fieldName + "\" is not defined");
    }
  }
}
