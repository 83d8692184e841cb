/*
 * Serializable record of a customer id, an owner id and a list of principal ids, plus two int
 * flags named for owner and joint changes.
 */
package com.pelvara.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 负责人
 */
public class CustomerPrincipal implements Serializable{
    public int customerId;
    public int owner;
    public ArrayList<Integer> principals;
    public int isModifyOwner;
    public int isModifyJoint;
}
