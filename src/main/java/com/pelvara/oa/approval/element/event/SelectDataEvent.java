package com.pelvara.oa.approval.element.event;

import java.util.List;

/**
 * The option indexes the option picker returns for the radio or checkbox element with the key.
 */
public class SelectDataEvent extends KeyedEvent {

    private final List<Integer> selection;

    public SelectDataEvent(String key, List<Integer> selection) {
        super(key);
        this.selection = selection;
    }

    public List<Integer> getSelection() {
        return selection;
    }
}
