/*
 * Pairs a display name with an int resource id; the constructor takes the id before the name.
 */
package com.pelvara.oa.model;

public class Emotions {
  
  public String showName;
  public  int   resourceId;
  
  public Emotions( int imageid, String showname) {
	  this.showName = showname;
	  this.resourceId = imageid;
  }

}
