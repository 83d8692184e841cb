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

    public abstract int getItemCount();

    public abstract Data getItem(int index);

    /**
     * Takes the item out of the list and keeps it for restoreItem.
     */
    public abstract void detachItem(int position);

    /**
     * Puts the last detached item back and returns its position, or -1 when none is kept.
     */
    public abstract int restoreItem();
}
