/*
 * Tree node with an id, name, level, sort order and extra values, built recursively from nested
 * maps by fromMap. Known keys fill the fields, a children list becomes child nodes, and every
 * other key is kept in extras.
 */
package com.pelvara.app.oa.approval.nc.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeModel {
    private List<TreeModel> children = new ArrayList<>();
    private String id;
    private String name;
    private int level;
    private int sort;
    private Map<String, Object> extras = new HashMap<>();

    /**
     * For example, {id:"7", level:"2", children:[{id:"8"}], color:"red"} gives id 7, level 2, one
     * child with id 8 and extras {color:red}. A null map gives a node with default fields.
     */
    public static TreeModel fromMap(Map<String, Object> map) {
        TreeModel treeModel = new TreeModel();

        if (map != null) {
            Map<String, Object> extras = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                switch (entry.getKey()) {
                    case "id":
                        // id and name must be strings, or the cast throws ClassCastException.
                        treeModel.setId((String) entry.getValue());
                        break;
                    case "name":
                        treeModel.setName((String) entry.getValue());
                        break;
                    case "level":
                        // level must arrive as text. Non-numeric text throws
                        // NumberFormatException, and an Integer value fails the cast.
                        treeModel.setLevel(Integer.parseInt((String) entry.getValue()));
                        break;
                    case "children":
                        List<Map> children;
                        try {
                            // A value that is not a List counts as no children. The catch covers
                            // only this cast, so a list element that is not a map still throws in
                            // the loop below.
                            children = (List<Map>)entry.getValue();
                        } catch (ClassCastException e) {
                            children = new ArrayList<>();
                        }

                        // Null or empty children keep the initial empty list.
                        if (children != null && children.size() > 0) {
                            List<TreeModel> treeChildren = new ArrayList<>();
                            for (Map object: children) {
                                treeChildren.add(fromMap((Map<String, Object>)object));
                            }
                            treeModel.setChildren(treeChildren);
                        }
                        break;
                    default:
                        extras.put(entry.getKey(), entry.getValue());
                }
            }
            // extras is replaced even when no unknown keys were seen. A "sort" key has no case, so
            // it lands in extras and the sort field keeps 0.
            treeModel.setExtras(extras);
        }
        return treeModel;
    }

    public List<TreeModel> getChildren() {
        return children;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public int getSort() {
        return sort;
    }

    public boolean hasChildren() {
        // The null check is needed because setChildren accepts null.
        return children != null && !children.isEmpty();
    }

    public void setChildren(List<TreeModel> children) {
        this.children = children;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
