package com.lanritor.fileexplorer;

/**
 * 选择状态：以 T 标识一项，map/demap 在 T 与保存的对象之间转换
 */
interface ISelectionInfo<T> {
    void add(T o);

    boolean contains(T o);

    T demap(Object value);

    Object map(T value);

    void remove(T o);
}
