package com.ralnoro.example;

import com.ralnoro.servlet.util.MethodInvocationServlet;
import com.ralnoro.servlet.util.StreamContentServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

/**
 * The example: a Jetty server on localhost with the map page /map and the chart pages /pie and
 * /bar, the servlets that the components' URLs name, and the components' scripts.
 */
public class ExampleServer {
    /** Starts the server on the port (0 for any free one) and returns it started. */
    public static Server start(int port) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addServlet(StreamContentServlet.class, "/StreamContentServlet");
        context.addServlet(MethodInvocationServlet.class, "/MethodInvocationServlet");
        context.addServlet(new ServletHolder(new ChartPage(false)), "/pie");
        context.addServlet(new ServletHolder(new ChartPage(true)), "/bar");
        ServletHolder scripts = new ServletHolder("scripts", DefaultServlet.class);
        scripts.setInitParameter("resourceBase",
            Resource.newClassPathResource("/com/ralnoro/servlet/scripts").toString());
        scripts.setInitParameter("pathInfoOnly", "true");
        context.addServlet(scripts, "/scripts/*");
        context.addServlet(MapPage.class, "/map");
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Example at http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/map");
        server.join();
    }
}
