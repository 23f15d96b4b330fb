package com.ralnoro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map that answers a key it does not hold from its default map.
 */
public class MapWithDefaults extends HashMap {
    private Map defaultMap;

    public void setDefaultMap(Map defaultMap) {
        this.defaultMap = defaultMap;
    }

    public Object get(Object key) {
        if (!containsKey(key) && this.defaultMap != null) {
            return this.defaultMap.get(key);
        }
        return super.get(key);
    }
}
