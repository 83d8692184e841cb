/*
 * A serializable user summary of id, full name, avatar and type strings.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class BasicDetailModel$User implements Serializable{
    public String id;
    public String fullname;
    public String avatar;
    public String type;
}
