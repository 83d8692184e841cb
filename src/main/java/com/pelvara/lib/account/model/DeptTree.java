/*
 * Departments as a flat array. Each has an id, a full name and the ids of all its ancestors, from
 * which the tree can be rebuilt. Only getters exist, so the values come from outside these
 * classes.
 */
package com.pelvara.lib.account.model;

/**
 * security/dept/manager 的返回：按树的先序排列的部门，每项带其全部上级部门的 id
 */
public class DeptTree {
    private Item[] items;

    public Item[] getItems() {
        return items;
    }

    public static class Item {
        private String id;
        private String fullname;
        private String[] parentIds;

        public String getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }

        public String[] getParentIds() {
            return parentIds;
        }
    }
}
