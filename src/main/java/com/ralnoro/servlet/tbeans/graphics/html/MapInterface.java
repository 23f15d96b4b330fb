package com.ralnoro.servlet.tbeans.graphics.html;

import java.util.Map;

/**
 * The MapInterface TBeans viewer interface supplies a collection of methods
 * to specify the attributes of the currently displayed map.
 *
 */
public interface MapInterface {
    /**
     * Access to map tag and functional support.
     *
     * @return true if map support is enabled, false otherwise
     */
    public boolean isMapEnabled();

    /**
     * Sets the connection properties.
     *
     * @param user The user name
     * @param password The password
     * @param location The repository name
     * @param cube  The cube name
     */
    public void setConnectionProperties(String user, String password,
        String location, String cube);


    /**
     * Sets the map service.
     *
     * @param mapService The map service.
     */
    public void setMapService(String mapService);

    /**
     * Sets the levelToLayerMap attribute.
     *
     * @param levelToLayerMap The levelToLayerMap
     */
    public void setLevelToLayerMap(Map levelToLayerMap);

    /**
     * Sets the layerToFieldMap attribute.
     *
     * @param layerToFieldMap The layerToFieldMap
     */
    public void setLayerToFieldMap(Map layerToFieldMap);

    /**
     * Sets the algorithm for distributing points by color.
     *
     * @param algorithm the render algorithm
     */
    public void setRenderAlgorithm(String algorithm);

    /**
     * Sets the number of divisions in the color range.
     *
     * @param numberBreaks the number of divisions
     */
    public void setNumberBreaks(int numberBreaks);

    /**
     * Sets the color scheme for distributing records to color ranges.
     *
     * @param colorScheme the color scheme
     */
    public void setColorScheme(String colorScheme);

    /**
     * Sets debugging support.
     *
     * @param debug boolean flag
     */
    public void setDebug(boolean debug);

    /**
     * Sets the layer attribute <code>join</code> value.
     *
     * @param useJoin whether layers are joined
     */
    public void setUseJoin(boolean useJoin);
}
