package com.ralnoro.collection;

import java.util.EventObject;

/**
 * The contents of its source have changed.
 */
public class ContentsChangedEvent extends EventObject {
    public ContentsChangedEvent(Object source) {
        super(source);
    }
}
