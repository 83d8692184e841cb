/*
 * Serializable place: address title and detail plus latitude and longitude.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class PoiData implements Serializable {

    public String addressTitle;
    public String addressDetail;
    public double latitude;
    public double longitude;
}
