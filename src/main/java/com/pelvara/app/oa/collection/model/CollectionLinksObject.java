/*
 * Holds a favourited link's title and URL for JSON and Java serialization.
 */
package com.pelvara.app.oa.collection.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Favourite body of a link.
 */
@JsonSerializable
public class CollectionLinksObject implements Serializable {
    public String title;
    public String url;
}
