package com.calrovel.wbg.cascadeview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree CascadeDialog picks from. A picked path is given as a chain of copies, the
 * node chosen at depth 0 holding the one chosen at depth 1 as its only child, and so on.
 */
public class CascadeData implements Serializable {

    public String id;
    public String name;
    public List<CascadeData> children = new ArrayList<>();

    public CascadeData() {
    }

    public CascadeData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The index picked at each depth for the chain, matched by id (by name when the id is null);
     * it stops at the first node that is not found.
     */
    public List<Integer> calDepth(CascadeData selected) {
        List<Integer> indexes = new ArrayList<>();
        List<CascadeData> level = children;
        CascadeData node = selected;
        while (node != null && level != null) {
            int found = -1;
            for (int i = 0; i < level.size(); i++) {
                CascadeData item = level.get(i);
                if (node.id != null ? node.id.equals(item.id) : node.name != null && node.name.equals(item.name)) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                break;
            }
            indexes.add(found);
            level = level.get(found).children;
            node = node.children == null || node.children.isEmpty() ? null : node.children.get(0);
        }
        return indexes;
    }

    /**
     * The chain of the nodes at the indexes, e.g. [1, 0] gives a copy of children[1] whose only
     * child is a copy of children[1].children[0].
     */
    public CascadeData calResult(List<Integer> indexes) {
        CascadeData head = null;
        CascadeData tail = null;
        List<CascadeData> level = children;
        for (int index : indexes) {
            CascadeData item = level.get(index);
            CascadeData copy = new CascadeData(item.id, item.name);
            if (tail == null) {
                head = copy;
            } else {
                tail.children.add(copy);
            }
            tail = copy;
            level = item.children;
        }
        return head;
    }

    /**
     * The page at the depth along the indexes, with the item at selectedIndex chosen.
     */
    public CascadeDialog.Level getCascadeData(int depth, List<Integer> indexes, int selectedIndex) {
        List<CascadeData> level = children;
        for (int i = 0; i < depth; i++) {
            level = level.get(indexes.get(i)).children;
        }
        return new CascadeDialog.Level(level, selectedIndex, depth, level.get(selectedIndex).name);
    }
}
