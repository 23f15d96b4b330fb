package com.ralnoro.servlet.tbeans;

import com.ralnoro.actionprovider.HttpActionProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of the components that act on a request: it holds the request, the response, the
 * action provider and an id that is unique to each instance.
 */
public abstract class BaseActionTransformation implements TransformationInterface {
    private static long idCount = 0;

    private final String id = nextId();

    private HttpServletRequest request;

    private HttpServletResponse response;

    private HttpActionProvider actionProvider;

    private String actionSupportType;

    private static synchronized String nextId() {
        return "TB" + (++idCount);
    }

    public String getId() {
        return this.id;
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return this.response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public HttpActionProvider getActionProvider() {
        return this.actionProvider;
    }

    public void setActionProvider(HttpActionProvider actionProvider) {
        this.actionProvider = actionProvider;
    }

    /** Sets the kind of actions this component supports, e.g. "OLAP_GRAPH_SUPPORT". */
    public void setActionSupportType(String actionSupportType) {
        this.actionSupportType = actionSupportType;
    }
}
