/*
 * Pairs two Ids holders, one for department ids and one for employee ids, each with its own item
 * list and total count.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;
import java.util.List;

public class RangeEntity implements Serializable {

    private Ids departmentIdFeed;
    private Ids employeeIdFeed;

    public RangeEntity() {
    }

    public Ids getDepartmentIdFeed() {
        return departmentIdFeed;
    }

    public Ids getEmployeeIdFeed() {
        return employeeIdFeed;
    }

    public static class Ids implements Serializable {
        private List<String> items;
        /**
         * Stored separately from items; nothing here keeps it equal to items.size().
         */
        private int total;

        public Ids() {
        }

        public List<String> getItems() {
            return items;
        }

        public int getTotal() {
            return total;
        }
    }
}
