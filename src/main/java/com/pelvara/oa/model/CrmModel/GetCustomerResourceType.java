/*
 * Carries the parameters of one request for a customer pool's list. They are fixed at construction
 * and can be changed through setters. Unlike the other models here, it has no @SerializedName
 * annotations and no no-arg constructor.
 */
package com.pelvara.oa.model.CrmModel;

/**
 * The query of one customer pool's list: the pool id, the order and the page.
 */
public class GetCustomerResourceType extends CrmModel {

    private int id;
    private int orderType;
    private int orderDirection;
    private int offset;
    private int limit;

    /**
     * Argument order is id, orderType, orderDirection, offset, limit; all are plain ints with no
     * check, so swapping two still compiles.
     */
    public GetCustomerResourceType(int id, int orderType, int orderDirection, int offset, int limit) {
        this.id = id;
        this.orderType = orderType;
        this.orderDirection = orderDirection;
        this.offset = offset;
        this.limit = limit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderDirection() {
        return orderDirection;
    }

    public void setOrderDirection(int orderDirection) {
        this.orderDirection = orderDirection;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
