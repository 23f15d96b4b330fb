/*
 * Renders its components to strings and fills its template with them in one pass. The constructor
 * installs a menu bar under OLAPGRAPH_MENUBAR. The request and response are handed to each
 * component when it is set, and again whenever they change. writeTemplate works on the composite
 * passed to it but reads the template location from this object's request. Subclasses call
 * cleanUpResources after a write, after which the dictionary must be set again.
 */
package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseActionTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.dataselectors.SelectorServlet;
import com.ralnoro.servlet.tbeans.dataselectors.html.ActionProviderMenuBar;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.SimpleTemplate2;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A composite of components over an OLAP model, written through a template. The components are
 * kept by key and get the composite's request and response. A template place ${KEY} takes the
 * dictionary's value for KEY, else the HTML of the component KEY, else the style class of KEY.
 */
public abstract class OLAPGraphComposite extends BaseActionTransformation {
    /**
     * Keeps the order of insertion, so components are written in the order they were set; setting
     * a key again replaces the old component.
     */
    private Map components = new LinkedHashMap();

    /**
     * Serves as the fallback for template keys that no component or dictionary entry supplies.
     */
    private MapWithDefaults styleMap = new MapWithDefaults();

    private String templateFileName;

    private Map templateDictionary;

    private OLAPDataSetInterface model;

    /**
     * The components map already exists here, so the overridden setRequest and setResponse can
     * loop over it; they run before the menu bar is added, which then picks both up in
     * setComponent.
     */
    public OLAPGraphComposite(HttpServletRequest request, HttpServletResponse response) {
        setRequest(request);
        setResponse(response);
        setActionProvider(new HttpActionProvider());
        setComponent("OLAPGRAPH_MENUBAR", new ActionProviderMenuBar());
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }

    public OLAPDataSetInterface getModel() {
        return this.model;
    }

    /**
     * The component gets the request and response current now; later changes reach it through the
     * overrides below.
     */
    public void setComponent(String key, TransformationInterface component) {
        this.components.put(key, component);
        component.setRequest(getRequest());
        component.setResponse(getResponse());
    }

    public TransformationInterface getComponent(String key) {
        return (TransformationInterface) this.components.get(key);
    }

    public void setRequest(HttpServletRequest request) {
        super.setRequest(request);
        for (Iterator it = this.components.values().iterator(); it.hasNext();) {
            ((TransformationInterface) it.next()).setRequest(request);
        }
    }

    public void setResponse(HttpServletResponse response) {
        super.setResponse(response);
        for (Iterator it = this.components.values().iterator(); it.hasNext();) {
            ((TransformationInterface) it.next()).setResponse(response);
        }
    }

    public Map getStyleMap() {
        return this.styleMap;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public void setTemplateDictionary(Map templateDictionary) {
        this.templateDictionary = templateDictionary;
    }

    /**
     * Writes the template, or the composite's template file when template is null, filled from
     * the composite's dictionary, components and styles.
     */
    protected void writeTemplate(OLAPGraphComposite composite, String template, PrintWriter out)
        throws IOException {
        // Without a template string, the file is read from the template location, and an
        // IOException results when it is found nowhere.
        if (template == null) {
            template = SelectorServlet.getTemplateFromFile(getRequest(), composite.templateFileName,
                ComponentPropertyManager.getInstance(getRequest()).getTemplateLocation());
        }
        MapWithDefaults data = new MapWithDefaults();
        data.setDefaultMap(composite.styleMap);
        for (Iterator it = composite.components.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            StringWriter html = new StringWriter();
            ((TransformationInterface) entry.getValue()).write(new PrintWriter(html));
            data.put(entry.getKey(), html.toString());
        }
        if (composite.templateDictionary != null) {
            // Put after the components, so a dictionary entry wins. Example: "MAP" in both gives
            // the dictionary's value, and a key in neither falls back to the style map.
            data.putAll(composite.templateDictionary);
        }
        out.print(new SimpleTemplate2(template, data).format());
    }

    /** Lets go of what the last write held: the dictionary. */
    protected void cleanUpResources() {
        this.templateDictionary = null;
    }
}
