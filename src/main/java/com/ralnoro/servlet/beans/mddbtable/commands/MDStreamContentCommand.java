package com.ralnoro.servlet.beans.mddbtable.commands;

import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.util.GetStreamInterface;
import com.ralnoro.servlet.util.StreamContentCommand;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The stream command of a chart's popup page (the column selector): the page is given the
 * request and response that it answers before it is streamed.
 */
public class MDStreamContentCommand extends StreamContentCommand {
    public MDStreamContentCommand(GetStreamInterface source, String contentType) {
        super(source, contentType);
    }

    public boolean execute(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (getSource() instanceof TransformationInterface) {
            ((TransformationInterface) getSource()).setRequest(request);
            ((TransformationInterface) getSource()).setResponse(response);
        }
        return super.execute(request, response);
    }
}
