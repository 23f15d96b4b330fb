package com.ralnoro.servlet.tbeans;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A component that transforms its state into HTML for the current request.
 */
public interface TransformationInterface {
    public void setRequest(HttpServletRequest request);

    public void setResponse(HttpServletResponse response);

    public void write(PrintWriter out) throws IOException;
}
