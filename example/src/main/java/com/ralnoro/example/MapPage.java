/*
 * Serves an HTML map page from a MapComposite built over a business query of the regions and two
 * formatted measures. The composite is cached in the session under "MapPage" and rebuilt only when
 * it is absent or the request carries a setting parameter. newComposite reads the parameters and
 * otherwise falls back to defaults. Every model shares the one OLAP connection that init opens, so
 * init must run before any request is served. Each request binds the composite to itself, has the
 * map component perform its action, and writes the page.
 */
package com.ralnoro.example;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.servlet.tbeans.graphics.html.MapComponent;
import com.ralnoro.servlet.tbeans.graphics.html.MapComposite;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import olapserver.OLAPConnection;

/**
 * The map page: a MapComposite over a business query of the Census cube (the regions, and the two
 * measures with their formats), kept in the session. A request that names a
 * setting (service, algorithm, breaks, scheme, debug, join) starts a new map with it; scheme=loop
 * takes the next numbered colour scheme. The OLAP server is the one that the system property
 * ralnoro.olap.location names (default "Census").
 */
public class MapPage extends HttpServlet {
    /**
     * The mere presence of any of these parameters, whatever its value, forces a rebuild, so a
     * plain reload keeps the session's map.
     */
    private static final String[] SETTINGS = {"service", "algorithm", "breaks", "scheme", "debug", "join"};

    /**
     * Opened once per servlet and shared by the models of all sessions.
     */
    private OLAPConnection connection;

    public void init() throws ServletException {
        try {
            this.connection = new OLAPConnection(System.getProperty("ralnoro.olap.location", "Census"));
        } catch (IOException e) {
            throw new ServletException(e);
        }
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        HttpSession session = request.getSession();
        MapComposite composite = (MapComposite) session.getAttribute("MapPage");
        boolean settings = false;
        // Ors the checks together, so ?breaks=7 alone sets settings to true.
        for (int i = 0; i < SETTINGS.length; i++) {
            settings |= request.getParameter(SETTINGS[i]) != null;
        }
        if (composite == null || settings) {
            try {
                composite = newComposite(request);
            } catch (OLAPException e) {
                throw new ServletException(e);
            }
            session.setAttribute("MapPage", composite);
        }
        // The composite outlives the request, so it is pointed at the current request and response
        // before the action runs and the page is written.
        composite.setRequest(request);
        composite.setResponse(response);
        ((MapComponent) composite.getComponent("OLAPGRAPH_CHART")).performAction();

        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><head><title>Map</title></head><body>");
        composite.write(out);
        out.println("</body></html>");
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        doGet(request, response);
    }

    private MapComposite newComposite(HttpServletRequest request) throws OLAPException {
        BusinessQuery query = new BusinessQuery("[Census]");
        query.addDataItem(new DataItem("[Geo].[usregion]", null));
        query.addDataItem(new DataItem("[Measures].[Sum of pop2000]", "#,##0"));
        query.addDataItem(new DataItem("[Measures].[Sum of households]", "#,##0"));
        BusinessQueryToOLAPDataSetAdapter model = new BusinessQueryToOLAPDataSetAdapter(query, this.connection);
        MapComposite composite = new MapComposite(model);
        MapComponent map = (MapComponent) composite.getComponent("OLAPGRAPH_CHART");
        map.setConnectionProperties("gisserver.example", "gisdomain", "mapuser", "");
        map.setMapService(setting(request, "service", "ContinentalUS_Projected"));
        // Each level of the query names a map layer, and each layer names the feature field whose
        // value ESRIMap.key uses as the feature's id.
        Map levelToLayer = new HashMap();
        levelToLayer.put("[Geo].[usregion]", "usregions");
        levelToLayer.put("[Geo].[statecode]", "states");
        levelToLayer.put("[Geo].[county_name]", "counties");
        map.setLevelToLayerMap(levelToLayer);
        Map layerToField = new HashMap();
        layerToField.put("usregions", "SUB_REGION");
        layerToField.put("states", "STATE_FIPS");
        layerToField.put("counties", "FIPS");
        map.setLayerToFieldMap(layerToField);
        map.setImageSize(600, 300);
        map.setRenderAlgorithm(setting(request, "algorithm", "EQUALINTERVAL"));
        // A non-numeric value such as breaks=five makes parseInt throw a NumberFormatException,
        // which leaves doGet unwrapped.
        map.setNumberBreaks(Integer.parseInt(setting(request, "breaks", "5")));
        String scheme = setting(request, "scheme", "Magellan");
        // Only the exact value "loop" advances to the next scheme; any other value is passed on as
        // a scheme name.
        if (scheme.equals("loop")) {
            map.loopColorScheme();
        } else {
            map.setColorScheme(scheme);
        }
        // Join stays on unless the parameter is exactly "false", while debug is on only for
        // exactly "true".
        map.setUseJoin(!"false".equals(request.getParameter("join")));
        map.setDebug("true".equals(request.getParameter("debug")));
        if (map.isDebug()) {
            try {
                // Any failure while printing is wrapped in an OLAPException, which doGet then
                // rethrows as a ServletException.
                map.printResultSet(model);
            } catch (Exception e) {
                throw new OLAPException(e.getMessage(), e);
            }
        }
        return composite;
    }

    /**
     * An empty parameter such as ?service= is present, so it yields "" rather than the default.
     */
    private static String setting(HttpServletRequest request, String name, String otherwise) {
        String value = request.getParameter(name);
        return value == null ? otherwise : value;
    }
}
