/*
 * A serializable id-and-name pair, held in BasicDetailModel's associateCustomer field.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class BasicDetailModel$Associateustomer implements Serializable {
    public String id;
    public String name;
}
