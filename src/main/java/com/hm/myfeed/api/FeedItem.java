/*
 * Holds one feed entry: its type, a main article, a list of reference articles, a department and a
 * favorite flag. The reference id is derived from the article codes on each call. toString prints
 * the type, the articles and the department, but not the favorite flag or the stored reference id.
 */
package com.hm.myfeed.api;

import com.hm.product.displayarticle.DisplayArticle;

import java.util.List;

public class FeedItem {
  
  public enum FeeditemtypeEnum {
    ARTICLE
,    LOOK
,    USERGENERATEDCONTENT
  };
  
  private FeeditemtypeEnum feeditemtype = null;
  private DisplayArticle mainarticle = null;
  private boolean isfavorite = false;

  private String referenceid = null;

  /**
   * For ARTICLE items the id is the main article's code as is. For other types the main article
   * code, if any, and every reference article code are joined, and the join's String.hashCode is
   * returned in decimal. For example, codes "A" and "B" give "AB", whose hash 2081 is returned as
   * "2081". The type must be set first. ARTICLE items need a main article, and other types need a
   * reference list, which may be empty.
   */
  public String getReferenceid() {
    if (feeditemtype.equals(FeeditemtypeEnum.ARTICLE)) {
      return mainarticle.getArticleCode();
    } else {
      StringBuilder sb = new StringBuilder();
      // Only here is the main article optional; the ARTICLE branch above dereferences it directly.
      if (mainarticle != null) {
        sb = sb.append(mainarticle.getArticleCode());
      }
      for (DisplayArticle article : referencearticles) {
        sb = sb.append(article.getArticleCode());
      }
      // The hash is a signed int, so the id may begin with a minus sign.
      return String.valueOf(sb.toString().hashCode());
    }
  }

  public void setReferenceid(String referenceid) {
    this.referenceid = referenceid;
  }
  
  public boolean isfavorite() {
    return isfavorite;
  }

  public void setIsfavorite(boolean isfavorite) {
    this.isfavorite = isfavorite;
  }
  private List<DisplayArticle> referencearticles = null;
  private DepartmentEnum department = null;

  public enum DepartmentEnum {
    LADIES
,    MEN
,    HOME
,    KIDS
,    SALE
  };
  
  public FeeditemtypeEnum getFeeditemtype() {
    return feeditemtype;
  }

  public void setFeeditemtype(FeeditemtypeEnum feeditemtype) {
    this.feeditemtype = feeditemtype;
  }

  public DisplayArticle getMainarticle() {
    return mainarticle;
  }

  public void setMainarticle(DisplayArticle mainarticle) {
    this.mainarticle = mainarticle;
  }

  public List<DisplayArticle> getReferencearticles() {
    return referencearticles;
  }

  public void setReferencearticles(List<DisplayArticle> referencearticles) {
    this.referencearticles = referencearticles;
  }

  public DepartmentEnum getDepartment() {
    return department;
  }

  public void setDepartment(DepartmentEnum department) {
    this.department = department;
  }

  @Override
  public String toString()  {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class FeedItem1 {\n");
    
    sb.append("  feeditemtype: ").append(feeditemtype).append("\n");
    sb.append("  mainarticle: ").append(mainarticle).append("\n");
    sb.append("  referencearticles: ").append(referencearticles).append("\n");
    sb.append("  department: ").append(department).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
