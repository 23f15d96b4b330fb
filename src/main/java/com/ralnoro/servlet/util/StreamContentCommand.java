package com.ralnoro.servlet.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command that answers the request with the stream of its source, of the given content type.
 */
public class StreamContentCommand extends Command {
    private GetStreamInterface source;

    private String contentType;

    public StreamContentCommand(GetStreamInterface source, String contentType) {
        this.source = source;
        this.contentType = contentType;
    }

    protected GetStreamInterface getSource() {
        return source;
    }

    public boolean execute(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType(contentType);
        source.getStream().transferTo(response.getOutputStream());
        return true;
    }
}
