package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;

/**
 * The objectId object the asset server sends with its records. The app reads nothing from it.
 */
public class TimeEntity implements Serializable{
}
