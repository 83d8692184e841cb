/*
 * Typed report item with numeric id, creator and counts, createdAt as a long, plus title, content,
 * type and a delayed flag. toString lists every field and wraps title and content in single
 * quotes.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class ReportMangerModel$ReportListEntity$ItemsEntity
  implements Serializable
{
  public int commentCount;
  public String content;
  public long createdAt;
  public int createdById;
  public boolean delayed;
  public int id;
  public int likeCount;
  public String title;
  public int type;
  
  public ReportMangerModel$ReportListEntity$ItemsEntity() {}
  
  @Override
  public String toString()
  {
    return "ItemsEntity{id=" + this.id + ", createdById=" + this.createdById + ", createdAt=" + this.createdAt + ", commentCount=" + this.commentCount + ", likeCount=" + this.likeCount + ", title='" + this.title + '\'' + ", type=" + this.type + ", content='" + this.content + '\'' + ", delayed=" + this.delayed + '}';
  }
}
