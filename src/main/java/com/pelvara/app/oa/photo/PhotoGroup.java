package com.pelvara.app.oa.photo;

import java.util.ArrayList;

/**
 * One photo folder of the album: its name, cover image, image count and image paths.
 */
public class PhotoGroup {
    public String name;
    public String coverPath;
    public String count;
    public long bucketId;
    public ArrayList<String> paths;
}
