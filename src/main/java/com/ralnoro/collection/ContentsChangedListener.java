package com.ralnoro.collection;

import java.util.EventListener;

/**
 * Told when the contents of a collection or provider change.
 */
public interface ContentsChangedListener extends EventListener {
    public void contentsChanged(ContentsChangedEvent event);
}
