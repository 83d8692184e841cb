/*
 * Plain holder of a path, a name and a count.
 */
package com.pelvara.oa.mail.mail;

public class ImageAlbum {
    public String path;
    public int count;
    public String name;
}
