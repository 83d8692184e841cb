package com.pelvara.app.oa.collection.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Favourite body of a chat message: text, picture, voice, file, location or card.
 */
@JsonSerializable
public class CollectionMsgObject implements Serializable {
    public String title;
    public String text;
    public String duration;
    public String url;
    public String length;
    public String name;
    public String id;
    public String audioType;
    public String datetime;
    public String width;
    public String height;
    public String content;
    public String image;
    public String lati;
    public String longi;
}
