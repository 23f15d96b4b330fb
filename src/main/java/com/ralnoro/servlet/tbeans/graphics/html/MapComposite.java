package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.dataselectors.html.ActionProviderMenuBar;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPGraphComposite;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.util.MapWithDefaults;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The MapComposite class provides a composite map component. This class collects all
 * of the tools necessary to set and render an interactive map.
 *
 */
public class MapComposite extends OLAPGraphComposite {
    /** backgroundLayerStyle, the BACKGROUND DEFAULT STYLE */
    private final static StyleInfo backgroundLayerStyle = new StyleInfo("ESRIBackgroundLayer");

    /** Properties resource key */
    public static final String RB_KEY = "OLAPMapComposite.";

    /** menuStyle, the MENU DEFAULT STYLE */
    private final static StyleInfo menuStyle = new StyleInfo("ESRIMapMenu");

    /** The MAPCOMPOSITE_BACKGROUNDLAYERSTYLE constant */
    public static final String MAPCOMPOSITE_BACKGROUNDLAYERSTYLE = "MAPCOMPOSITE_BACKGROUNDLAYERSTYLE";

    /** The MAPCOMPOSITE_CONTAINER_STYLE constant */
    public static final String MAPCOMPOSITE_CONTAINER_STYLE = "MAPCOMPOSITE_CONTAINER_STYLE";

    /** The MAPCOMPOSITE_MENUSTYLE constant */
    public static final String MAPCOMPOSITE_MENUSTYLE = "MAPCOMPOSITE_MENUSTYLE";

    /** The MAPCOMPOSITE_MAPLAYERSTYLE constant */
    public static final String MAPCOMPOSITE_MAPLAYERSTYLE = "MAPCOMPOSITE_MAPLAYERSTYLE";

    /** The MAPCOMPOSITE_ZOOMLAYERSTYLE constant */
    public static final String MAPCOMPOSITE_ZOOMLAYERSTYLE = "MAPCOMPOSITE_ZOOMLAYERSTYLE";

    /** The mapComponent variable */
    private MapComponent mapComponent;

    /** The mapMenu variable */
    private MapMenu mapMenu;

    /** mapContainerStyle, the CONTAINER DEFAULT STYLE */
    private final static StyleInfo mapContainerStyle = new StyleInfo("ESRIMapContainer");

    /** defaultStyleMap, the default StyleInfo values */
    private final static HashMap defaultStyleMap = new HashMap();

    /** mapLayerStyle, the MAPLAYER DEFAULT STYLE */
    private final static StyleInfo mapLayerStyle = new StyleInfo("ESRIMapLayer");

    /** zoomLayerStyle, the ZOOMLAYER DEFAULT STYLE */
    private final static StyleInfo zoomLayerStyle = new StyleInfo("ESRIZoomLayer");

    /** OLAP IDM model */
    private OLAPDataSetInterface dataModel = null;

    /**
     * Constructs a MapComposite. No parameters set.
     */
    public MapComposite() {
        this(null);
    }

    /**
     * Constructs a MapComposite with a given model.
     *
     * @param model the initial data model
     */
    public MapComposite(OLAPDataSetInterface model) {
        this(model, null, null);
    }

    /**
     * Constructs a MapComposite with a given model, request and response.
     *
     * @param model the initial data model
     * @param request the current request
     * @param response the current response
     */
    public MapComposite(OLAPDataSetInterface model, HttpServletRequest request,
            HttpServletResponse response) {
        super(request, response);

        this.mapComponent = new MapComponent();

        // mapComponent must already exist here, because the overridden setModel passes the model
        // on to it. With a null model nothing is passed on, since dataModel also starts out null.
        setModel(model);

        setComponent("OLAPGRAPH_CHART", this.mapComponent);

        // The menu bar registered under OLAPGRAPH_MENUBAR at this point gets the map component as
        // its viewer. mapMenu is then put under the same key below.
        TransformationInterface ti = getComponent("OLAPGRAPH_MENUBAR");

        if ((ti != null) && (ti instanceof ActionProviderMenuBar)) {
            ((ActionProviderMenuBar) ti).setViewer(this.mapComponent);
        }

        // The static default map is filled only on the first construction. It is the defaults of
        // every composite's own style map, which the map component reads.
        setupDefaultStyleMap();
        ((MapWithDefaults) getStyleMap()).setDefaultMap(defaultStyleMap);

        this.mapComponent.setStyleMap((MapWithDefaults) getStyleMap());
        this.mapComponent.setActionProvider(getActionProvider());

        this.mapMenu = new MapMenu();
        setComponent("OLAPGRAPH_MENUBAR", this.mapMenu);

        this.mapComponent.setMapMenu(this.mapMenu);

        setTemplateFileName("MapComposite.html");
    }

    /**
     * This method set up the defaults for all styles.
     */
    private static synchronized void setupDefaultStyleMap() {
        if (defaultStyleMap.size() == 0) {
            defaultStyleMap.put(MAPCOMPOSITE_MAPLAYERSTYLE, mapLayerStyle);
            defaultStyleMap.put(MAPCOMPOSITE_BACKGROUNDLAYERSTYLE,
                backgroundLayerStyle);
            defaultStyleMap.put(MAPCOMPOSITE_ZOOMLAYERSTYLE, zoomLayerStyle);
            defaultStyleMap.put(MAPCOMPOSITE_MENUSTYLE, menuStyle);
            defaultStyleMap.put(MAPCOMPOSITE_CONTAINER_STYLE, mapContainerStyle);
        }
    }

    /**
     * Sets the IDM model for this composite.
     *
     * @param model The new IDM model
     */
    @Override
    public void setModel(OLAPDataSetInterface model) {
        super.setModel(model);

        // Only a different model object is forwarded to the map component. Setting the same one
        // again reaches only the superclass.
        if (this.dataModel != model) {
            this.dataModel = model;
            this.mapComponent.setDataModel(model);
        }
    }

    /**
     * Gets the IDM model for this composite.
     *
     * @return The IDM model.
     */
    public OLAPDataSetInterface getModel() {
        return this.dataModel;
    }

    /**
     * This method is a call back that will be made to render the composite. It is
     * not intended to be called directly by an application.
     *
     * @param out
     *            The character stream to write the HTML text for this object.
     */
    @Override
    public void write(PrintWriter out) throws IOException {
        // The locale must be set before setText, which reads it for every label.
        this.mapMenu.setLocale(getRequest().getLocale());
        mapMenu.setText();

        getRequest().getSession().setAttribute("ESRIMap",
            getComponent("OLAPGRAPH_CHART"));

        this.mapMenu.getPropertyMenu().setOnClick("javascript:window.open('" +
            getRequest().getContextPath() +
            "/MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.MapComponent&ServletName=CrossingSelector','DynamicPage','width=500, height=400 scrollbars=yes');");

        HashMap hm = new HashMap();
        hm.put("MAP_ID", getId());

        byte[] imageData = this.mapComponent.getLegendImageMimeData();

        // With no legend yet, the map is processed once and the legend is fetched again. It can
        // still be null after that.
        if (imageData == null) {
            this.mapComponent.performAction(false);
            imageData = this.mapComponent.getLegendImageMimeData();
        }

        HttpServletRequest httpRequest = getRequest();
        HttpSession session = httpRequest.getSession();

        if (session != null) {
            // CONTENT_KEY carries getId(), the same suffix used by the session attributes below,
            // so the URL points at this composite's content. SRCID is a rounded random number from
            // 0 to 100000, so the query string usually differs between renders.
            String u = httpRequest.getScheme() + "://" +
                httpRequest.getServerName() + ":" +
                httpRequest.getServerPort() + httpRequest.getContextPath() +
                "/StreamContentServlet" + "?" + "CONTENT_KEY" + "=" + getId() +
                "&" + "SRCID" + "=" + Math.round(Math.random() * 100000) +
                BaseUtil.getRemoteSessionParameters(httpRequest, false);


            HttpServletResponse httpResponse = getResponse();

            // Without a response the URL is used unencoded.
            if (httpResponse != null) {
                u = httpResponse.encodeURL(u);
            }

            hm.put("LEGEND_MIME_DATA", u);

            // The keys end in getId() so that several composites in one session keep their legend
            // data apart.
            session.setAttribute("sas_StreamContentServlet_ContentBytes" +
                getId(), imageData);
            session.setAttribute("sas_StreamContentServlet_ContentType" +
                getId(), "image/gif");
            session.setAttribute("sas_StreamContentServlet_ContentDisposition" +
                getId(), "inline;filename=" + getId());
            session.setAttribute("sas_StreamContentServlet_DisposeContents" +
                getId(), "false");
        }

        // The dictionary always holds MAP_ID, and holds LEGEND_MIME_DATA only when a session
        // exists.
        setTemplateDictionary(hm);
        writeTemplate(this, null, out);
        cleanUpResources();
    }
}
