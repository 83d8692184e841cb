/*
 * Serializable reimbursement entry with id, name, version, type, value, amount, date, a free-form
 * properties map and a list of Items. The map and the list start empty rather than null.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ReimburseChildren implements Serializable {
    public String id;
    public String name;
    public String version;
    public HashMap<String, Object> properties = new HashMap<>();

    public String type;

    public String value;
    public String amount;
    public String date;

    public ArrayList<Items> items = new ArrayList<>();

    public static class Items implements Serializable {
        public String name;
        public String id;
        public String type;
        public String value;
        public String version;

        public HashMap<String, Object> properties = new HashMap<>();

        public Items(String id) {
            this.id = id;
        }

        public Items() {

        }

        /**
         * Two Items are equal when their ids are equal or both null, whatever their other fields
         * hold. hashCode uses the same id, so contains or remove finds an item by id alone, as
         * with new Items("7").
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Items) {
                Items ni = (Items) o;
                return this.id == null ? ni.id == null : this.id.equals(ni.id);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }
}
