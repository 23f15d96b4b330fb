package com.ralnoro.servlet.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command that a request runs, known by a name unique in the application.
 */
public abstract class Command {
    private static long count = 0;

    private final String name = getNextCommandName();

    private static synchronized long next() {
        return ++count;
    }

    /** A new unique command name, e.g. "CMD12". */
    public String getNextCommandName() {
        return "CMD" + next();
    }

    public String getName() {
        return name;
    }

    /** Runs the command for the request; true when it has written the response itself. */
    public abstract boolean execute(HttpServletRequest request, HttpServletResponse response)
        throws IOException;
}
