/*
 * Dispatches a GET by reflection: it loads the class named by the CLASS_PARAMETER parameter, looks
 * up its servletInvocationMethod(request, response) and invokes it with a null target, so that
 * method must be static.
 */
package com.ralnoro.servlet.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request with the static servletInvocationMethod(request, response) of the class
 * named by the CLASS_PARAMETER parameter.
 */
public class MethodInvocationServlet extends HttpServlet {
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        try {
            Class.forName(request.getParameter("CLASS_PARAMETER"))
                .getMethod("servletInvocationMethod", HttpServletRequest.class, HttpServletResponse.class)
                .invoke(null, request, response);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the invoked method is unwrapped and rethrown as a servlet
            // error.
            throw new ServletException(e.getCause());
        } catch (ReflectiveOperationException e) {
            // A class or method that cannot be found or accessed is answered with 400 and the
            // exception text.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, String.valueOf(e));
        }
    }

}
