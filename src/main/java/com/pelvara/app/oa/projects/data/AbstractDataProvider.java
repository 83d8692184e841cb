package com.pelvara.app.oa.projects.data;

/**
 * A abstraction to represent data provider of the list.
 * Provide data to adapter.
 */
public abstract class AbstractDataProvider<T> {
    /**
     * Represents the data of one item.
     */
    public static abstract class Data {
        /**
         * Identifies the item; uniqueness is left to implementations.
         */
        public abstract long getId();

        public abstract Object getPayload();

        public abstract int getCount();
    }
}
