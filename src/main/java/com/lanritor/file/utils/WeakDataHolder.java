package com.lanritor.file.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Values are held weakly. get returns null for an unknown key or once the value has been
 * collected. put replaces any earlier entry.
 */
public class WeakDataHolder {
    private static volatile WeakDataHolder instance;
    private Map<String, WeakReference<Object>> cache = new HashMap<>();

    public static WeakDataHolder getInstance(){
        if(instance == null){
            synchronized (WeakDataHolder.class){
                if(instance == null){
                    instance = new WeakDataHolder();
                }
            }
        }
        return instance;
    }

    public Object get(String key){
        WeakReference<Object> reference = cache.get(key);
        return reference == null ? null : reference.get();
    }

    public void put(String key, Object object){
        cache.put(key, new WeakReference<>(object));
    }
}
