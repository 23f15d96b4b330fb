package com.ralnoro.servlet.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something that gives its content as a stream, such as a page that a command serves.
 */
public interface GetStreamInterface {
    public InputStream getStream() throws IOException;
}
