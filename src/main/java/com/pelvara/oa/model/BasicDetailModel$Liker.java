/*
 * A serializable like entry holding its id, creation time and creator id as strings.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class BasicDetailModel$Liker implements Serializable {
    public String id;
    public String createdAt;
    public String createdById;
}
