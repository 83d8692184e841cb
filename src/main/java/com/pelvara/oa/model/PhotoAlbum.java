/*
 * Holder for an album's name, count, first URL, directory id and photo URLs.
 */
package com.pelvara.oa.model;

import java.util.ArrayList;

public class PhotoAlbum {
    public String name;
    public String count;
    public String firstUrl;
    public long dirId;
    public ArrayList<String > photoUrlList;
}
