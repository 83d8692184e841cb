package com.pelvara.design.widget.calendar;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layers of one kind of page (month, week or day list) of a CalendarView: the one shown, and
 * every one created so far, cached under the key of its info. Listeners are told about each layer
 * created after they register.
 */
public class LayerManager<T extends CalendarLayer> {

    interface LayerFactory<T> {
        T createLayer(CalendarInfo info);
    }

    private final LayerFactory<T> factory;
    private final Map<String, T> layers = new HashMap<>();
    private final List<OnLayerCreateListener> layerCreateListeners = new ArrayList<>();
    private T layer;

    LayerManager(LayerFactory<T> factory) {
        this.factory = factory;
    }

    /**
     * The layer shown.
     */
    public T getLayer() {
        return layer;
    }

    /**
     * The cached layer of the page showing this date, or null.
     */
    public T getLayerInCache(CalendarInfo info) {
        return layers.get(info.getString());
    }

    public void registerOnLayerCreateListener(OnLayerCreateListener listener) {
        if (!layerCreateListeners.contains(listener)) {
            layerCreateListeners.add(listener);
        }
    }

    /**
     * Shows the page of the date, creating and caching its layer first when there is none.
     */
    T show(CalendarInfo info) {
        T cached = layers.get(info.getString());
        if (cached == null) {
            cached = factory.createLayer(info);
            layers.put(info.getString(), cached);
            layer = cached;
            for (OnLayerCreateListener listener : new ArrayList<>(layerCreateListeners)) {
                listener.onAfterLayerCreate(info);
            }
        }
        layer = cached;
        return cached;
    }

    void clear() {
        layers.clear();
        layer = null;
    }
}
