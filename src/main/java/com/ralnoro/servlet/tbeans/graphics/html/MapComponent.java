/*
 * Draws an OLAP data set as a thematic map through an ESRIMap server connection, and turns clicks
 * on the map into navigation and filter steps on the data set's business query. performAction
 * opens a fresh ESRIMap for each request and restores the map state saved in the session under
 * keys ending in idString. It then applies the action named by the "mode" parameter and calls
 * setupMap, which reads spatial ids and cell values from dsi. After classifying the top layer it
 * keeps the image and legend bytes in fields and saves the new map state back to the session.
 * write runs performAction if it has not run yet, emits the HTML form, and leaves the image bytes
 * in the session for a streaming servlet. getCrossing must run before getBlock or createElements,
 * because its validateandSet call fills crossing, tupleArray and memberTupleArray, which those
 * methods read.
 */
package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.collection.ContentsChangedEvent;
import com.ralnoro.collection.ContentsChangedListener;
import com.ralnoro.graphics.components.ColorScheme;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.servlet.tbeans.BaseActionTransformation;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.dataselectors.crossing.html.MapCrossingSelector;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;
import com.ralnoro.text.Message;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Registers itself as a ContentsChangedListener on whatever action provider it is given, but
 * contentsChanged does nothing. Most mutable state lives in fields, so a single instance serves
 * one map across requests, and its saved map state is read back from the session.
 */
public class MapComponent extends BaseActionTransformation implements ContentsChangedListener, MapInterface {
	
	/**
	 * Template that servletInvocationMethod loads from the ComponentPropertyManager template
	 * location when it renders the crossing selector popup.
	 */
	public static String DEFAULT_TEMPLATE_FILE_NAME = "DefaultSelectorTemplate.html";
	
	/**
	 * Prefix passed with every message key to RB.getStringResource in this class, for example
	 * "ConnectionError.fmt.txt" or "Missing.txt".
	 */
	public final static String	  INTERNAL_RB_KEY = "MapComponent.";
	
    /**
     * Passed to toArray in resolveMemberNames so that the list converts to a String[] rather than
     * an Object[].
     */
    private static String[] EMPTY_STRING_ARRAY = new String[0];
	
	/**
	 * Classification codes handed unchanged to ESRIMap.doClassification and
	 * doUniqueClassification. setRenderAlgorithm maps names onto them, and the constructor changes
	 * the field default from NATURALBREAKS to EQUALINTERVAL.
	 */
	private final int EQUALINTERVAL = 0;
	private final int QUANTILE = 1;
	private final int NATURALBREAKS = 2;
	private final int STANDARDDEVIATION = 3;
	
	/**
	 * Do Drill Down Action. 
	 */
	public static final int    DRILLDOWN        = 0;
	/**
	 * Do Drill Up Action.
	 */
	public static final int    DRILLUP          = 1;
	/**
	 * Do Zoom In Action. 
	 */
	public static final int    ZOOMIN           = 2;
	/**
	 * Do Zoom Out Action.
	 */
	public static final int    ZOOMOUT          = 3;
	/**
	 * Do Pan Action.
	 */
	public static final int    PAN              = 4;
	/**
	 * Do Zoom to Full Extent Action.
	 */
	public static final int    FULLEXTENT       = 5;
	/**
	 * Do Identify Action.
	 */
	public static final int    IDENTIFY         = 6;
	/**
	 * Do Expand Action. 
	 */
	public static final int EXPAND = 7;
	/**
	 * Do Collapse Action.   
	 */
	public static int COLLAPSE = 8;
	/**
	 * Do Select Action.    
	 */
	public static int SELECT = 9;
	/**
	 * Do Clear Selection Action.  
	 */
	public static int CLEARSELECTION = 10;
	/**
	 * Do Filter Action. 
	 */
	public static int FILTER = 11;
	
	//Mode contains what the user wants the map object to do
	private int toDo = -1;


	private Hashtable hTable;
	/**
	 * Connection settings used to build each ESRIMap in performAction and identify, set together
	 * by setConnectionProperties.
	 */
	private String gisServer;
	private String userName;
	private String userPwd;
	private String domain;
	/**
	 * Map service name passed to ESRIMap and shown in the connection error message; set by
	 * setMapService.
	 */
	private String mapServerName;

	/**
	 * Cube name of the current data model; setDataModel compares a new model against it and forces
	 * a fresh map when the cube differs.
	 */
	private String datasetName = null;

	/**
	 * One of the four classification codes; renderBreaks is the requested class count, which
	 * performAction caps at the number of non-missing values.
	 */
	private int renderAlgorithm = NATURALBREAKS;
	private int renderBreaks;

	/**
	 * Filled lazily by getDefaultCrossing and replaced by setDefaultCrossing.
	 */
	private String[] defaultCrossing;

	/**
	 * OLAP result every metadata helper dereferences, so setDataModel must be called before
	 * performAction, getCrossing or identify.
	 */
	private OLAPDataSetInterface dsi = null;
	/**
	 * Keys are lower-cased unique level names and values are layer names; setLevelToLayerMap
	 * lower-cases the keys because every lookup lower-cases the level name first.
	 */
	private Map levelToLayerMap;
	/**
	 * Layer name to the attribute field that holds each feature's spatial id; subset, join, select
	 * and identify all look fields up here.
	 */
	private Map layerToFieldMap;
	/**
	 * Must hold StyleInfo entries under the three MAPCOMPOSITE_*LAYERSTYLE keys that write reads.
	 */
	private HashMap styleMap;
	private String formAction;
	/**
	 * Layer name to a map from spatial id to the member's tuple element, rebuilt by
	 * createElements; getTupleElement uses it to turn a clicked feature back into an OLAP member.
	 */
	private Map elementList;
	/**
	 * Must be set before performAction, which sets its property menu's click handler before
	 * anything else and toggles its filter menus.
	 */
	private MapMenu mapMenu;
	private boolean mapEnabled = true;
	/**
	 * Crossing tuples on axes other than the geographic one, set by validateandSet; getBlock pins
	 * each of those axes to the tuple index.
	 */
	private TupleInterface[] tupleArray;
	/**
	 * Crossing tuples on the geographic axis; createElements reads one cell per entry in order,
	 * and getBlock spans up to the last entry's index.
	 */
	private TupleInterface[] memberTupleArray;
	/**
	 * Member unique names from the request or setCrossing; getCrossing replaces it with the
	 * resolved list.
	 */
	private String[] crossing; 

	/** Message to display as label when there is a failure */
	private String textMessage = null;

	/**
	 * Count of top-layer values that were "." and became NaN in setupMap; subtracted when capping
	 * the class count.
	 */
	private int nMiss = 0; // Number of missing values
	/**
	 * The nine colour fields are overwritten by setColorScheme or loopColorScheme and are copied
	 * into every new ESRIMap in performAction.
	 */
	private Color startColor = Color.WHITE;
	private Color midColor = Color.BLUE; // use for three color ramp
	private Color endColor = Color.RED;
	private Color outlineColor = Color.BLACK;
	private Color defaultMapColor = Color.CYAN;
	private Color selectionColor = Color.YELLOW;
	private Color defaultOutlineColor = new Color(150, 150, 150);
	private Color missingColor = new Color(0, 0, 0);
	/**
	 * Position in loopColorScheme's cycle, always left in the range 0 to 14.
	 */
	private int colorCount = 0;

	/**
	 * True while the map holds a selection; it enables the filter and clear-selection menus, and
	 * only clearSelections sets it back to false.
	 */
	private boolean showFilter = false;
	/**
	 * Dimension name parsed from a level key by setGeoString and handed to the crossing selector.
	 */
	private String geoString = null;


	/**
	 * Set when the cube changes; performAction then ignores the saved map state once and fetches a
	 * new map.
	 */
	private boolean getNewMap = false;

	/**
	 * Pixel size given to each new ESRIMap; set by setImageSize.
	 */
	private int width = 600;
	private int height = 300;

	/**
	 * Image bytes from the last successful performAction; write puts the map bytes into the
	 * session for streaming.
	 */
	private byte[] mapImageMimeData;
	private byte[] legendImageMimeData;

	/**
	 * Tells write whether performAction already ran, so a page that called performAction(true)
	 * does not redraw the map.
	 */
	private boolean actionPerformed = false;
	private String[] identifyPairs = null;
	/**
	 * Only dumpDataModel reads it, and nothing shown sets it.
	 */
	private Locale locale = null;

	/**
	 * Label of the measure in the crossing, set by validateandSet; used as the legend title and as
	 * the first field name in identify results.
	 */
	private String legendTitle = null;

	/**
	 * Number format for the measure, found through the business query when dsi provides one.
	 */
	private String legendFormat = null;

	/**
	 * True uses createAndJoin plus doClassification; false uses doUniqueClassification with the
	 * ids and values passed directly.
	 */
	private boolean useJoin = true;
	// suffix for the session keys of this component's map state
	private String idString = null;
	/**
	 * False for the hand-coded palettes in setColorScheme, which also set midColor for a
	 * three-colour ramp.
	 */
	private boolean useTwoColorRamp = true;


	/**
	 * When true, performAction prints connection and layer details after a successful render as
	 * well as after a failure.
	 */
	private boolean debug = false;

	static {
		// Registers the script for this class; write emits it through writeIncludes before the
		// form, and the form's script calls mapInit.
		JavaScriptIncludeHandler.addMapping(MapComponent.class, "sas_map.js");
	}

	/**
	 * Creates instance of the MapComponent class.
	 */
	public MapComponent()  {
	    
	    // Try to set some defaults
	    try {
	        // The defaults sit inside one try whose catch is empty, so a failing setter leaves the
	        // later defaults unset and construction still continues.
	        setConnectionProperties("gisserver.example","gisdomain","mapuser","password-placeholder");
	        setMapService("ContinentalUS_Projected");
	        setRenderAlgorithm("EQUALINTERVAL");
	        setNumberBreaks(5);
	        setColorScheme("Magellan");
	    } catch( Exception e ) {}
		setActionSupportType("OLAP_GRAPH_SUPPORT");
		// Both maps are created here; levelToLayerMap stays empty until setLevelToLayerMap, so the
		// setGeoString call below leaves geoString null.
		levelToLayerMap = new HashMap();
		layerToFieldMap = new HashMap();

		// default settings for layers
		layerToFieldMap.put("usregions", "SUB_REGION");
		layerToFieldMap.put("states", "STATE_FIPS");
		layerToFieldMap.put("counties", "FIPS");
		setGeoString();

		// A random number from 0 to 100000, as text, becomes the suffix of this instance's session
		// keys, so that two components in one session keep separate map state.
		idString = String.valueOf(Math.round(Math.random() * 100000));
	}

	/**
	 * Connects, restores or creates the map, applies the requested action, re-renders, and returns
	 * the mode the page should continue in. Connection failures and render failures both set
	 * textMessage and actionPerformed and return early, so write shows the message instead of an
	 * image.
	 */
	public int performAction()  {
		boolean create_new_map = true;
		ESRIMap emap = null;
		int iAction = DRILLDOWN;

		HttpSession session = getRequest().getSession();
		HttpServletRequest request = getRequest();
		
		// Points the property menu at the popup that servletInvocationMethod serves for
		// ServletName=CrossingSelector.
		mapMenu.getPropertyMenu().setOnClick("javascript:window.open('"
				+ getRequest().getContextPath()
				+ "/MethodInvocationServlet?CLASS_PARAMETER="
				+ "com.ralnoro.servlet.tbeans.graphics.html.MapComponent"
				+ "&ServletName="
				+ "CrossingSelector"
				+ "','DynamicPage','width=300, height=400 scrollbars=no');");
		// Cleared first so that a message from an earlier failure is not shown after this run
		// succeeds.
		this.textMessage = null;

		// With no "mode" parameter the action defaults to DRILLDOWN; a non-numeric value throws
		// before any try block.
		if(request.getParameter("mode") != null)
			iAction = Integer.parseInt(request.getParameter("mode"));

		try {
			// Descriptions saved by the previous run under this instance's keys; both must exist
			// for the map to be restored.
			String mapdesc = (String) session.getAttribute("mapdescMap"+idString);
			String imagedesc = (String)session.getAttribute("imagedescMap"+idString);

			emap = new ESRIMap(this.gisServer, this.mapServerName, this.domain,this.userName,this.userPwd);
			emap.setLocale(request.getLocale());
			emap.setImageSize( this.width, this.height );
			emap.connect();

			// Reuses the saved zoom and layers unless setDataModel flagged a new cube; fetching a
			// new map clears that flag.
			if (mapdesc != null && imagedesc != null && !getNewMap) {
				emap.getMap(mapdesc, imagedesc);
			} else {
				emap.getMap();
				getNewMap = false;
			}

		} catch(Exception e) {
			// Failure path for connecting or fetching: the message names the service and server,
			// the legend is cleared, and actionPerformed is set so write does not try again.
			String msg = Message.format(RB.getStringResource(
					INTERNAL_RB_KEY, "ConnectionError.fmt.txt", request
					.getLocale()),
					this.mapServerName, this.gisServer);

			// Dump to standard out to aid debugging
			System.out.println(msg);

			this.textMessage = msg;
			this.actionPerformed = true;
			this.printDebugInfo(emap);
			emap.disconnect();

			this.resetMapLegend();
			return iAction;
		} // try creating/reusing the map

		// Everything from here through disconnect runs against the connected map; any exception
		// ends in the generic map creation message.
		try {
			if (request.getParameterValues("crossing") != null)
				setCrossing(request.getParameterValues("crossing"));
			// using local color variables
			emap.setStartColor(startColor.getRed(), startColor.getGreen(), startColor.getBlue());
			// Colours are sent on every request because each ESRIMap starts without them.
			emap.setMidColor(midColor.getRed(), midColor.getGreen(), midColor.getBlue());
			emap.setEndColor(endColor.getRed(), endColor.getGreen(), endColor.getBlue());
			emap.setOutlineColor(outlineColor.getRed(),
					outlineColor.getGreen(), outlineColor.getBlue());
			emap.setDefaultOutlineColor(defaultOutlineColor.getRed(),
					defaultOutlineColor.getGreen(), defaultOutlineColor.getBlue());
			emap.setDefaultMapColor(defaultMapColor.getRed(),
					defaultMapColor.getGreen(), defaultMapColor.getBlue());
			emap.setSelectionColor(selectionColor.getRed(),
					selectionColor.getGreen(), selectionColor.getBlue());
			emap.setMissingColor(missingColor.getRed(), missingColor.getGreen(),
					missingColor.getBlue());
			
			// Must be set before classification so the server picks the two-colour or three-colour
			// ramp.
			emap.setUseTwoColorRamp(this.useTwoColorRamp);

			// A zoom-in drag is normalised to its corners; for example a start of (200,150) and an
			// end of (50,40) zoom to (50,40)-(200,150). A drag with equal x or equal y values does
			// not zoom, and the layer subset is kept either way.
			if(request.getParameter("startx") != null && iAction == ZOOMIN) {

				int startx, endx, starty, endy;
				startx = Integer.parseInt(request.getParameter("startx"));
				starty = Integer.parseInt(request.getParameter("starty"));
				endx = Integer.parseInt(request.getParameter("endx"));
				endy = Integer.parseInt(request.getParameter("endy"));
				if(startx != endx && starty != endy) {
					emap.zoomTo(Math.min(startx, endx), Math.min(starty, endy), Math.max(startx, endx), Math.max(starty, endy));
				} 
				create_new_map = false;
			} else if (iAction == FULLEXTENT) {
				
				// After zooming to full extent the page reports DRILLDOWN so that the next click
				// drills.
				emap.zoomFullExtent();
				iAction = DRILLDOWN;
				create_new_map = false;
			} else if (iAction == FILTER) {
				// The select list alternates layer and id, so {"states","a","counties","b"}
				// becomes layer {"states","counties"} and fieldid {"a","b"}.
				String[] selectlist = emap.getSelectList(getLayerFieldMap());
				String[] layer = new String[selectlist.length/2];
				String[] fieldid = new String[selectlist.length/2];
				for(int i=0;i<selectlist.length;i=i+2) {
					layer[i/2] = selectlist[i];
					fieldid[i/2] = selectlist[i+1];
				}
				
				// Filtering changes the query, so the old selection is cleared and the layers are
				// subset again from the new data.
				filter(layer, fieldid);
				this.clearSelections(emap);
				iAction = DRILLDOWN;
				create_new_map = true;
			} else if(request.getParameter("map.x") != null && iAction == ZOOMOUT) {

				//Zoom out
				emap.zoomOut(Integer.parseInt(request.getParameter("map.x")),
						Integer.parseInt(request.getParameter("map.y")), 2);
				// Zooming out (by a factor of 2, around the clicked point) changes only the
				// extent, so the current subset is kept.
				create_new_map = false;

			}

			else if(request.getParameter("startx") != null && iAction == PAN){
				//do pan
				emap.pan(Integer.parseInt(request.getParameter("startx")), Integer.parseInt(request.getParameter("starty")),
						Integer.parseInt(request.getParameter("endx")), Integer.parseInt(request.getParameter("endy")));
				//map should now be updated
				create_new_map = false;
			}
			else if(request.getParameter("map.x") != null && iAction == DRILLDOWN ) { 
				// Drill down on the clicked region
				drillDown(
						Integer.parseInt(request.getParameter("map.x")), 
						Integer.parseInt(request.getParameter("map.y")),
						emap);
				// Drilling changes the query's members, so the selection is dropped and the layers
				// are subset from scratch.
				this.clearSelections(emap);
				create_new_map = true;
			}

			else if(iAction == DRILLUP){
				// drillUp ignores emap and removes the last drill step from the query; the page
				// then returns to drill-down mode.
				drillUp(emap);
				iAction = DRILLDOWN;
				this.clearSelections(emap);
				create_new_map = true;
			}

			else if(request.getParameter("map.x") != null && iAction  == EXPAND) { // Doing Expand
				// Expand and collapse change the query but pass create_new_map as false, so subset
				// is asked to keep the current map rather than start a new one.
				expand(
						Integer.parseInt(request.getParameter("map.x")), 
						Integer.parseInt(request.getParameter("map.y")),
						emap );
				this.clearSelections(emap);
				create_new_map = false;
			}

			else if(request.getParameter("map.x") != null && iAction  == COLLAPSE) { // Doing Collapse
				collapse(
						Integer.parseInt(request.getParameter("map.x")), 
						Integer.parseInt(request.getParameter("map.y")),
						emap );
				this.clearSelections(emap);
				create_new_map = false;
			}
			else if(request.getParameter("map.x") != null && iAction  == IDENTIFY) { // Doing Identify
				// nothing to change on the map for identify
			}
			
			else if(request.getParameter("map.x") != null && iAction  == SELECT) { // Doing Select
				// Selection happens in the layer setupMap would treat as topmost, so a click picks
				// the features that are actually drawn.
				create_new_map = false;
				String topmostLayer = this.getTopmostLayer(emap, 
						new ArrayList(6), new ArrayList(6));
				int count = emap.select(
						Integer.parseInt(request.getParameter("map.x")), 
						Integer.parseInt(request.getParameter("map.y")),
						this.getLayerFieldMap(),
						topmostLayer );
				
				// Once any feature is selected the filter menus stay enabled, even if a later
				// click selects nothing.
				if (!this.showFilter) {
					this.showFilter = count >= 1;
				}
				this.mapMenu.getFilterMenu().setEnabled(this.showFilter);
				this.mapMenu.getClearSelectionMenu().setEnabled(this.showFilter);
			}
			
			else if(iAction == CLEARSELECTION) { // Doing Clear Selection
				// Clearing returns the page to select mode instead of drill mode.
				create_new_map = false;
				this.clearSelections(emap);
				iAction = SELECT;
				
			}
			
			// A new selector over the current data model goes into the session, where
			// servletInvocationMethod picks it up for the crossing popup.
			MapCrossingSelector smcs = new MapCrossingSelector(dsi);
			smcs.setActionProvider(getActionProvider());
			session.setAttribute("MapCrossingSelector", smcs);

			// setupMap fills these with the top layer's spatial ids and values only, in the same
			// order.
			List values = new ArrayList(6);
			List ids = new ArrayList(6);
			String toplayer = this.setupMap(emap, create_new_map, values, ids );
			if (this.legendFormat != null)
				emap.setLegendFormat(legendFormat);
			


			// Classification runs only when the top layer has data. The class count is capped by
			// the non-missing values: 5 breaks with 10 values of which 7 are missing gives
			// min(5,3) = 3 classes.
			if (values.size() > 0) {
				// Join mode adds the values to the layer under a "Value" field, which
				// doClassification then bins.
				if (this.isUseJoin())	{
					emap.createAndJoin(
							(String[]) ids.toArray(new String[0]), 
							(Double[]) values.toArray(new Double[0]), 
							toplayer, 
							(String) layerToFieldMap.get(toplayer) );
					
					// display data using join and binning
					emap.doClassification(
							this.renderAlgorithm, 
							Math.min(this.renderBreaks, values.size()-nMiss), 
							toplayer, "Value");
	
				} else	{
					// Without a join the ids and values go straight to the server with the layer's
					// id field.
					emap.doUniqueClassification(
							renderAlgorithm, 
							Math.min(this.renderBreaks, values.size()-nMiss), 
							toplayer, 
							(String) layerToFieldMap.get(toplayer),
							(String[]) ids.toArray(new String[0]),
							(Double[]) values.toArray(new Double[0]));
				}
				// either way draw map
			} 
			// The image is read after classification, and the legend after its title is set, so
			// that both show this render.
			mapImageMimeData = emap.getImageMimeData();

			if (this.legendTitle != null)
				emap.setLegendTitle(this.legendTitle);

			legendImageMimeData = emap.getLegendMimeData(toplayer);

			//Only used in keeping track of the map's current state when refreshing the map after zooming/panning/filter..etc.
			session.setAttribute("mapdescMap"+idString, emap.getMapDescription());
			// Saved so that the next request's getMap(mapdesc, imagedesc) restores the extent and
			// layer state.
			session.setAttribute("imagedescMap"+idString, emap.getImageDescription());

			// Removes the classification and join under the same condition that added them, before
			// disconnecting.
			if (values.size() > 0) {
				emap.undoClassification(toplayer);
				if (isUseJoin())
					emap.unJoin(toplayer);
			}
			emap.disconnect();
		} catch(Exception e) {
			// Any failure during the action or render leaves no legend and shows a generic message
			// in place of the image.
			String text = RB.getStringResource(INTERNAL_RB_KEY,
					"MapCreationError.txt", request.getLocale());
			this.resetMapLegend();
			this.textMessage = text;
			this.printDebugInfo(emap);
			emap.disconnect();
			//Set the actionPerformed flag to true
			this.actionPerformed = true;
			
			return iAction;
		}
		//set action status to true
		this.actionPerformed = true;
		// On success the debug dump is printed only when debug is on; on failure it is always
		// printed.
		if (debug) {
			printDebugInfo(emap);
		}
		return iAction;
	}

	/**
	 * Server errors while clearing are ignored; the flag and both menus are reset regardless.
	 */
	private void clearSelections(ESRIMap emap) {
		try {
			emap.clearSelections();
		} catch (Exception e) {
		}
		this.showFilter = false;
		this.mapMenu.getFilterMenu().setEnabled(false);
		this.mapMenu.getClearSelectionMenu().setEnabled(false);
	}

	/**
	 * Hides every mapped layer, then shows and subsets each layer that has members in the
	 * crossing, and returns the name of the last such layer. Only that last layer's ids and values
	 * are added to the lists the caller passes in.
	 */
	private String setupMap(ESRIMap emap, boolean create_new_map, List values, List ids) throws Exception {
		Map levelToLayer = this.getLevelToLayerMap();
		// getCrossing runs before getElements and refreshes the tuple arrays that getElements
		// reads.
		List elements = this.getElements(levelToLayer, this.getCrossing());
		String toplayer = null;
		String[] layernames = this.getLayerNames(levelToLayer);
		int i;

		// Hiding all mapped layers first means only layers with data in the crossing become
		// visible.
		Object[] dcl = levelToLayerMap.values().toArray();
		for(i=0; i < dcl.length; i++)
			emap.setLayerVisibility((String) dcl[i], false);

		//add missing values

		//set the loop equal to the toplayer, to use
		//Clean the ID and Value arrays for each cycle, so that a list can be
		//generated when the data is at the toplayer
		emap.setShowMissing(false);
		// Reset for each render because the missing count belongs to the top layer of this data
		// only.
		nMiss = 0;
		// Layer names follow axis and level order, so the last index is the most detailed mapped
		// level, treated as the top layer.
		for(i=0 ; i < layernames.length; i++){
			List tempids = new ArrayList(6);
			for (int j = 0; j < elements.size(); j++) {
				ESRIElement element = (ESRIElement)elements.get(j);
				if(element.layer.equals(layernames[i])) {
					String key = element.uniqueID;
					// Elements without a spatial id are skipped entirely; they are neither shown
					// nor classified.
					if (key != null && key.length() > 0) {
						tempids.add(key);

						// Handle the toplayer list of unique IDs
						if (i == layernames.length - 1) {
							// Top-layer cells are kept if Double; a "." string becomes NaN and
							// counts as missing; any other value type is left out of the
							// classification.
							if (element.value instanceof Double) {
								ids.add(key);
								values.add((Double)element.value);
							} else if (element.value instanceof String) {
                                if ( ((String) element.value).equals(".")) {
    								emap.setShowMissing( true );

    								ids.add(key);
    								values.add(new Double(Double.NaN));
    								nMiss++;
    							}
                            }
						}
					} // if we have a key
				}
			}
			// A layer with no ids stays hidden; a layer with ids is shown, and subset only when it
			// has an id field.
			if (!tempids.isEmpty()) {
				emap.setLayerVisibility(layernames[i],true);
				//Need fieldIDs for ESRIMap.selectLayerAndField(...)
				//Create temp vectors for each layer/field.
				if(layerToFieldMap.containsKey(layernames[i])) {
					emap.subset(
							layernames[i],
							(String) layerToFieldMap.get(layernames[i]),
							(String[]) tempids.toArray(new String[0]),
							create_new_map);
				}
			}
		}
		// The loop leaves i equal to the number of layers, so decrementing gives the last index;
		// with no layers i becomes -1 and null is returned.
		i--;
		if(i!=-1 && layernames != null && layernames.length>i)
			toplayer = layernames[i];
		return toplayer;
	}

	/**
	 * Returns the last mapped layer name, as setupMap does, without changing the map; values and
	 * ids are not filled.
	 */
	private String getTopmostLayer(
			ESRIMap emap, List values, List ids) 
			throws Exception {
		String toplayer = null;
		Map levelToLayer = this.getLevelToLayerMap();
		List elements = this.getElements(levelToLayer, this.getCrossing());
		String[] layernames = this.getLayerNames(levelToLayer);
		int i;

		//set the loop equal to the toplayer, to use
		for( i=0 ; i < layernames.length; i++ ){
			List tempids = new ArrayList(6);
			for (int j = 0; j < elements.size(); j++) {
				ESRIElement element = (ESRIElement)elements.get(j);
				if(element.layer.equals(layernames[i])) {

					String key = element.uniqueID;
					if (key != null && key.length() > 0) {
						tempids.add(key);
					} // if we have a key
				}
			}
		}
		// As in setupMap, i is the last layer index after the decrement, or -1 when no mapped
		// level is on any axis.
		i--;
		if(i>=0 && layernames != null && layernames.length>=i-1)
			toplayer = layernames[i];
		return toplayer;
	}

	/**
	 * Prints the connection settings, the crossing, the layer mappings
	 * and the layers of the map to standard out to aid debugging.
	 * 
	 * @param emap the map whose layers are printed
	 */
	private void printDebugInfo(ESRIMap emap) {
		System.out.println("Connection Information");
		System.out.println("   Server:" + this.gisServer);
		System.out.println("   Service:" + this.mapServerName);
		System.out.println("   Domain:" + this.domain);
		System.out.println("   UserName:" + this.userName);
		System.out.println();

		if (crossing != null) {
			System.out.println("Map Crossing");
			for (int i = 0; i < crossing.length; i++)	{
				System.out.println("   " + crossing[i]);
			}
		} else {
			System.out.println("Map Crossing is null");
		}
		System.out.println();

		if (levelToLayerMap == null) {
			System.out.println("LevelToLayerMap is null");
		} else {
			System.out.println("LevelToLayerMap");
			Set set = levelToLayerMap.entrySet();
			Map.Entry[] entry_array = (Map.Entry[]) set.toArray(new Map.Entry[0]);
			if (set == null || set.size() == 0) {
				System.out.println("   no values");
			} else {
				for (int i = 0; i < entry_array.length; i++) {
					System.out.println("   " + entry_array[i].getKey() + ":"
							+ entry_array[i].getValue());
				}
			}
		}
		System.out.println();

		if (layerToFieldMap == null) {
			System.out.println("LayerToFieldMap is null");
		} else {
			System.out.println("LayerToFieldMap");
			Set set = layerToFieldMap.entrySet();
			Map.Entry[] entry_array = (Map.Entry[]) set.toArray(new Map.Entry[0]);
			if (set == null || set.size() == 0) {
				System.out.println("   no values");
			} else {
				for (int i = 0; i < entry_array.length; i++)	{
					System.out.println("   " + entry_array[i].getKey() + ":"
							+ entry_array[i].getValue());
				}
			}
		}

		// Lists every layer the service offers, not only the mapped ones.
		String[] layers = emap.getLayerNames();
		if (layers != null) {
			System.out.println();
			System.out.println("Map Layers");

			for (int i = 0; i < layers.length; i++)	{
				System.out.println("   " + layers[i]);
			}
		}
	}

	/**
	 * This method is used to get the image data for the map legend 
	 * of the current map.
	 * 
	 * @return byte array of the map legend image data
	 */

	public byte[] getLegendImageMimeData() {
		return legendImageMimeData;
	}

	/**
	 * This method is used to reset the image data for the last map legend  
	 * produced by this component.  This should be used when performAction is
	 * not called.
	 */
	public void resetMapLegend() {
		legendImageMimeData = null;
	}

	/**
	 * This method must be called when the changes made to the component should be
	 * reflected on the image.
	 * 
	 * @param changesOnly value the actionPerformed flag is set to afterwards
	 * @return the resulting mode
	 */
	public int performAction(boolean changesOnly)  {
		//Call to performAction to generate image
		int toDo = performAction();

		//Reset the actionPerformed flag to the changesOnly flag
		this.actionPerformed = changesOnly;
		// Returns the mode performAction chose; only actionPerformed is overridden by changesOnly.
		return toDo;
	}

	/**
	 * This method is used to return the image data for the current map.
	 * 
	 * @return byte array of the map image data
	 */
	public byte[] getMapImageMimeData() {
		return this.mapImageMimeData;
	}

	/**
	 * Writes the map page: script includes, a POST form with three styled layers, the map image or
	 * a message, hidden fields that carry drag coordinates and mode, then a call to mapInit.
	 */
	public void write(PrintWriter out) throws IOException {	
		HttpServletRequest request = getRequest();
		HttpSession session = request.getSession();

		int mode = DRILLDOWN;
		// If the map was already rendered, the mode is taken from the request and normalised as
		// performAction does: FULLEXTENT, FILTER and DRILLUP become DRILLDOWN, and CLEARSELECTION
		// becomes SELECT.
		if (!this.actionPerformed) {
			mode = this.performAction(false);			
		} else if (request.getParameter("mode") != null) {
			mode = Integer.parseInt(request.getParameter("mode"));
			if (mode == FULLEXTENT || mode == FILTER || mode == DRILLUP) {
				mode = DRILLDOWN;
			} else if ( mode == CLEARSELECTION) {
				mode = SELECT;
			}
		}

		JavaScriptIncludeHandler.writeIncludes(out, MapComponent.class, request);
		
		// Escaped because the action URL may come from the request URI and is placed inside a
		// quoted attribute.
		out.println("<form name=\"Simple\" action=\"" + encodeAttribute(getFormAction()) + "\" method=\"POST\" >");

		// Each of the three style keys must exist in the style map, since getClassid is called on
		// whatever comes back.
		StyleInfo si = (StyleInfo) getStyleMap().get("MAPCOMPOSITE_BACKGROUNDLAYERSTYLE");
		out.println("<div id=\"backgroundLayer\" class=\"" + si.getClassid() + "\">");
		out.println("</div>");

		si = (StyleInfo) getStyleMap().get("MAPCOMPOSITE_ZOOMLAYERSTYLE");
		out.println("<div id=\"zoomLayer\" class=\"" + si.getClassid() + "\">");
		out.println("</div>");

		si = (StyleInfo) getStyleMap().get("MAPCOMPOSITE_MAPLAYERSTYLE");
		out.print("<div id=\"mapLayer\" class=\"" + si.getClassid() + "\">");
		// A failure message replaces the image; no content is put into the session for that
		// request.
		if(this.textMessage != null){
			new Label(this.textMessage).write(out);
		} else {
			if (session != null ) {
				// The image URL points to StreamContentServlet with this component's id as
				// CONTENT_KEY; the random SRCID gives each rendering a different URL, so a cached
				// image is not reused.
				String url =
                          request.getScheme() 
						+ "://" 
						+ request.getServerName()
						+ ":"
						+ request.getServerPort()
						+ request.getContextPath()						
						+ "/StreamContentServlet"
						+ "?" 
						+ "CONTENT_KEY" 
						+ "="
						+ this.getId() 
						+ "&SRCID=" 
						+ Math.round(Math.random() * 100000)
						+ com.ralnoro.servlet.util.BaseUtil.getRemoteSessionParameters(request, false);

				HttpServletResponse response = this.getResponse();
				if (response != null) {
					// encodeURL adds the session id when the container tracks sessions through URL
					// rewriting.
					url = response.encodeURL(url);
				}
				
				out.println(" " 
                        + "<input type=\"IMAGE\" id=\"imageId\" "
						+ " src=\"" 
						+ url
						+ "\" name=\"map\" >");
	
				// Content, type, disposition and a "false" dispose setting are stored under keys
				// ending in getId(), matching the CONTENT_KEY sent in the URL.
				session.setAttribute("sas_StreamContentServlet_ContentBytes" + this.getId(), this.getMapImageMimeData());
				session.setAttribute("sas_StreamContentServlet_ContentType" + this.getId(), "image/gif");
				session.setAttribute("sas_StreamContentServlet_ContentDisposition" + this.getId(), "inline;filename=" + this.getId());
				session.setAttribute("sas_StreamContentServlet_DisposeContents" + this.getId(), "false");
			}
		}
		out.println("</div>");

		// Drag coordinates start at zero; performAction reads startx through endy and mode when
		// the form is posted back.
		out.println("<input type=\"HIDDEN\" name=\"startx\" value=\"0\">");
		out.println("<input type=\"HIDDEN\" name=\"endx\" value=\"0\">");
		out.println("<input type=\"HIDDEN\" name=\"starty\" value=\"0\">");
		out.println("<input type=\"HIDDEN\" name=\"endy\" value=\"0\">");
		out.println("<input type=\"HIDDEN\" name=\"mode\" value=\"" + mode + "\">");

		out.println("</form>");
		out.println("<script>");
		// Gives the page script the context path before mapInit runs.
		out.println("contextPath=\"" + this.getRequest().getContextPath() + "\"");
		out.println("mapInit();");
		out.println("</script>");
	}

	/**
	 *  Identifies the map features at the clicked point.
	 *
	 *@param  request    javax.servlet.http.HttpServletRequest
	 *@param  x          x coordinate of the click
	 *@param  y          y coordinate of the click
	 *@return            field and value pairs, or null on failure
	 */
	public String[] identify(
			HttpServletRequest request,
			int x,
			int y) 	{
		// Rebuilds the map from this instance's saved state and reruns setupMap without a new
		// subset to get the top layer's ids and values. It then returns the server's field/value
		// pairs for the point, with the measure value put first, or null if anything fails.
		HttpSession session = request.getSession();
			String mapdesc = (String) session.getAttribute("mapdescMap"+idString);
			String imagedesc = (String)session.getAttribute("imagedescMap"+idString);
// Get the current state of the map (in the mapserver).  
ESRIMap emap = new ESRIMap(this.gisServer, this.mapServerName, this.domain,this.userName,this.userPwd);
		emap.setLocale(request.getLocale());
		emap.setImageSize(this.width, this.height);
		try {
			emap.connect();
			if (mapdesc != null && imagedesc != null) {
				emap.getMap(mapdesc, imagedesc);
			} else	{
				emap.getMap();
			}

			List values = new ArrayList(6);
			List ids = new ArrayList(6);
			// done to get the ids and values of the top layer
			String toplayer = this.setupMap(emap, false, values, ids );

			// Do identification for the XY of the click
			String[] fieldsAndValues = emap.identify(x, y);

			// Field in the top layer that holds the spatial id; only the first pair with that
			// field name is used to find the data value.
			String uniqueID = (String) layerToFieldMap.get(toplayer);
			Double user_value = null;


			// Loop through the values and find the value and name
for (int i = 0; i < fieldsAndValues.length; i=i+2)
			{
				if(!fieldsAndValues[i].equals(uniqueID) )
					continue;

				// The id is looked up in the ids list built by setupMap; an id with no data leaves
				// user_value null.
				int index = ids.indexOf(fieldsAndValues[i+1]);
				if (index != -1)
				{
					user_value = (Double) values.get(index);
				}
				break;
			}
			ArrayList list = new ArrayList();


			// Save response:
			for (int i=0; i<fieldsAndValues.length; i=i+2)
			{
				list.add(fieldsAndValues[i]);
				list.add(fieldsAndValues[i+1]);
			}
			// When a value was found, the title and value go in front; for example
			// ["STATE_FIPS","x"] with a value of 12.5 becomes [title,"12.5","STATE_FIPS","x"], and
			// a NaN value shows the Missing text.
			if (user_value != null) {
				list.add(0, legendTitle);
				if ( user_value.isNaN() ) {
					list.add(1, RB.getStringResource(INTERNAL_RB_KEY, "Missing.txt", request.getLocale()));
				} else {
					list.add(1, user_value.toString());
				}
			}
			emap.disconnect();
			return (String[]) list.toArray(new String[0]);
		}
		catch(Exception e) {
			// Any failure disconnects and returns null, which servletInvocationMethod treats as
			// "no identify table".
			emap.disconnect();
			return null;
		}
	}


	/**
	 * Serves the two popups. ServletName=CrossingSelector renders the selector stored in the
	 * session inside a template; any other value identifies the feature at endx/endy and prints
	 * tables for the crossing and the identify results.
	 */
	public static void servletInvocationMethod(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		HttpSession session = req.getSession();
		String ServletName = req.getParameter("ServletName");
		PrintWriter out = res.getWriter();


		if(ServletName != null && ServletName.equalsIgnoreCase("CrossingSelector")) {
			// Both objects come from the session: the component under "ESRIMap", and the selector
			// that performAction stored.
			MapComponent map = (MapComponent)session.getAttribute("ESRIMap");
			MapCrossingSelector smcs = (MapCrossingSelector) session.getAttribute("MapCrossingSelector");

			if (map != null && smcs != null) {
				smcs.setSelectorModel(map.getDataModel());
				// send crossing data to crossing selector (if it exists)
				try {
					// If the crossing cannot be resolved the selector keeps its previous crossing.
					smcs.setCrossing(map.getCrossing());
				} catch(Exception e) {}
				smcs.setGeoString(map.getGeoString());
			}

			com.ralnoro.servlet.util.ComponentPropertyManager cpm
				= com.ralnoro.servlet.util.ComponentPropertyManager.getInstance(req);

			// The template is filled with the selector's HTML and the resource locations, then
			// printed as the whole response.
			String selecttemplate
			= com.ralnoro.servlet.tbeans.dataselectors.SelectorServlet.getTemplateFromFile(
					req,
					MapComponent.DEFAULT_TEMPLATE_FILE_NAME,
					cpm.getTemplateLocation());


			if (smcs != null) {
				smcs.setRequest(req);
			}

			HashMap map_data = new HashMap();
			map_data.put("SELECTOR", smcs != null ? smcs.toString() : "");
			map_data.put("TITLE", "Crossing Selector");
			map_data.put("IMAGE_LOCATION", cpm.getImageLocation());
			map_data.put("STYLE_LOCATION", cpm.getStyleLocation());
			map_data.put("SCRIPT_LOCATION",
					cpm.getJavaScriptLocation());
			out.println(
					new com.ralnoro.util.SimpleTemplate2(
							selecttemplate,
							map_data).format());

		} else {
			// In identify mode the click position arrives in endx/endy; a missing value makes
			// parseInt throw.
			int clickx = Integer.parseInt(req.getParameter("endx"));
			int clicky = Integer.parseInt(req.getParameter("endy"));
			MapComponent map = (MapComponent) session.getAttribute("ESRIMap");

			// look up id
			String[] results = map.identify(req, clickx, clicky);
			// display id
			// build data model
			String[] crossing = null;

	
			Label info = new Label(RB.getStringResource(INTERNAL_RB_KEY,
					"CrossingInformation.txt", req.getLocale() ));
			
			Label id = new Label(RB.getStringResource(INTERNAL_RB_KEY,
					"MapInformation.txt", req.getLocale() ));

	

			TableView crossi = null;
			TableView tvi = null;

			String[][]  crossdata = null;
			Object[][]  idata = null;
			String  measure = null;
			
			try {
				crossing = map.getCrossing();
			} catch(OLAPException e) {}
			

			if (crossing != null) {
				Object[] header = new Object[2];
				header[0] = RB.getStringResource(INTERNAL_RB_KEY,
					"Dimension.txt", req.getLocale() ) ;
				header[1] = RB.getStringResource(INTERNAL_RB_KEY,
					"Value.txt", req.getLocale() ) ;

				// The crossing holds one measure entry plus "dimension.member" entries, and the
				// table has a row for each of the latter. For example,
				// {"[Measures].[Sum]","[Geo].[West]"} gives one row "[Geo]" and "[West]".
				Object[][] coordata= new Object[crossing.length][2];
				// k counts the non-measure entries, so the rows written are packed at the start of
				// coordata.
				int k = 0;
				for (int m = 0; m < crossing.length; m++)	{
					
					// Any entry whose text contains "Measure" is treated as the measure, and the
					// last such entry wins.
					if (crossing[m].indexOf("Measure") >= 0 )	{
						measure = crossing[m];
					} else	{
						// Splits at the first dot, so "[Geo].[West].[CA]" gives "[Geo]" and
						// "[West].[CA]".
						coordata[k][0] = crossing[m].substring(0, crossing[m].indexOf("."));
						coordata[k++][1] = crossing[m].substring(crossing[m].indexOf(".") + 1);
					}
				}
				// Trims the unused rows left by the measure entries.
				coordata = Arrays.copyOf(coordata, k);

				crossi = new TableView(coordata, header);
				crossi.setRowHeaderVisible(false);
			}

			// The label keeps only the text inside the last brackets, so "[Measures].[Sum of
			// pop2000]" shows as "Sum of pop2000".
			Label  meas= measure == null ? null : new Label(RB.getStringResource(INTERNAL_RB_KEY,
				"measure.txt", req.getLocale()) + " " + 
					measure.substring(measure.lastIndexOf("[")+1, measure.lastIndexOf("]")));


			if (results != null) {
				int length = results.length;
				Object[] header = new Object[2];
				header[0] = RB.getStringResource(INTERNAL_RB_KEY,
					"Field.txt", req.getLocale() ) ;
				header[1] = RB.getStringResource(INTERNAL_RB_KEY,
					"Value.txt", req.getLocale() ) ;

				
				// Results are flat pairs, so 4 strings give 2 rows; m is advanced twice per pass.
				idata = new Object[length/2][2];
				for (int k = 0, m = 0; m < results.length; m++, k++)	{
					idata[k][0] = results[m];
					idata[k][1] = results[++m];
				}

				tvi = new TableView( idata, header);
				tvi.setRowHeaderVisible(false);
			}

			// display to user
			out.println("<html>");
			out.println("<head>");
			out.println("<link href=\"styles/sasComponents.css\" rel=\"STYLESHEET\" type=\"text/css\">");
			out.println("</head>");
			out.println("<body>");
			if ( meas != null ) {
				out.println("<br>");

				meas.write(out);
				out.println("<br>");
				out.println("<br>");
			}

			// The crossing table is printed only when the crossing has more than one entry.
			if (crossi != null && crossing.length > 1)	{
				info.write(out);
				out.println("<br>");
				crossi.write(out);
				out.println("<br>");
			}
			if (tvi != null && results != null && results.length > 0)	{
				id.write(out);
				out.println("<br>");
				tvi.write(out);
			}
			out.println("</body>");
			out.println("</html>");
		}
	}

	/**
	 * Escapes the five characters that could end or break a quoted HTML attribute; for example
	 * a"b&c becomes a&quot;b&amp;c, and null stays null.
	 */
	private static String encodeAttribute(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 *  Sets the formAction attribute of the MapComponent object
	 *
	 *@param  formAction  The new formAction value
	 */
	public void setFormAction(String formAction)	{
		this.formAction = formAction;
	}

	/**
	 *  Gets the formAction attribute of the MapComponent object
	 *
	 *@return    The formAction value
	 */
	public String getFormAction()  {
		// Checks three sources in order: an explicit form action, then the provider's controller
		// URL, then the current request URI.
		if (this.formAction != null) {
			return this.formAction;
		}
		HttpActionProvider hap = (HttpActionProvider) this.getActionProvider();
		if (hap != null && hap.getControllerURL() != null)	{
			return hap.getControllerURL();
		}
		if ( getRequest() != null ) {
			return getRequest().getRequestURI();
		}
		return null;
	}

	public void setActionProvider(HttpActionProvider actionProvider)	{
		
		// Moves the listener registration from the old provider to the new one so that only one
		// provider notifies this component.
		if (getActionProvider() != null) {
			getActionProvider().removeContentsChangedListener(this);
		}
		super.setActionProvider(actionProvider);
		if (actionProvider != null) {
			actionProvider.addContentsChangedListener(this);
		}
	}

	/**
	 * Change notifications are accepted but cause no work.
	 */
	public void contentsChanged(ContentsChangedEvent ccEvent)	{
	}

	/** accept data model */
	public void setDataModel(OLAPDataSetInterface dsi) {
		// The first model always flags a new map, because the cube name is compared with a null
		// datasetName. If getCubeName throws, the model is still stored, without the flag.
		try {
			if (!dsi.getCubeName().equals(
					this.datasetName)) {
				this.getNewMap = true;
				this.datasetName = 
					dsi.getCubeName();
			}
		}
		catch (Exception e) {}
		this.dsi = dsi;
	}

	/** get data model */
	public OLAPDataSetInterface getDataModel() {
		return this.dsi;
	}

	/** Get a list of geo levels/layers that are in the crossing */
	private String[] kaajal_getActiveGeoLayers() {
		// Matches level names by substring; a level name containing several of the three
		// substrings adds several layers, and the same layer can be listed more than once.
		Vector layers = new Vector(1);
		try {
			AxisInterface[] axes = this.dsi.getResultSetMetadata().getAxes(0, -1);
			for (int i = 0; i < axes.length; i++) {
				String[] uniqueLevelNames = axes[i].getUniqueLevelNames();
				for (int j = 0; j < uniqueLevelNames.length; j++) {
					if (uniqueLevelNames[j].indexOf("usregion") != -1) {
						layers.add("usregions");
					}
					if (uniqueLevelNames[j].indexOf("statecode") != -1) {
						layers.add("states");
					}
					if (uniqueLevelNames[j].indexOf("county_name") != -1) {
						layers.add("counties");
					}
				}
			}
		}
		catch (Exception e) {}

		layers.trimToSize();
		String[] levels = new String[layers.size()];
		for (int i=0; i<layers.size(); i++) {
			levels[i] = (String) layers.get(i);
		}
		return levels;
	}

	/**
	 * Prints the cube, query, cell count and each axis's levels; any error is printed instead of
	 * being thrown.
	 */
	private void dumpDataModel() {
		if (this.dsi == null) {
			System.out.println(

					RB.getStringResource(INTERNAL_RB_KEY,
							"NullDataModel.txt", this.locale) );							
			return;
		}
		try {
			System.out.println("Cube: "+ this.dsi.getCubeName());
			System.out.println("Query: "+ this.dsi.getQueryStatement());
			System.out.println("# Cells: "+ this.dsi.getCellCount());

			AxisInterface[] axes = this.dsi.getResultSetMetadata().getAxes(0, -1);
			System.out.println("Number of axes: "+ axes.length);
			for (int i = 0; i < axes.length; i++) {
				System.out.println(
						"Axis #" 
						+ i 
						+ " is "
						+ axes[i]);
				String[] uniqueLevelNames = axes[i].getUniqueLevelNames();
				for (int j = 0; j < uniqueLevelNames.length; j++) {							
					System.out.println(uniqueLevelNames[j]);										
				}				
			}
		}
		catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Returns the layer for each level on any axis that appears in the map, in axis then level
	 * order, which lines up index for index with getLevelNames.
	 */
	private String[] getLayerNames(Map lLayersMap) throws OLAPException {
	    List layers = new ArrayList(6);

	    AxisInterface[] axes = this.dsi.getResultSetMetadata().getAxes(0,-1);

	    // traverse through uniquelevelnames and match with front end hierarchy
	    for ( int i = 0 ; i < axes.length; i++)
	    {
			String[] uniqueLevelNames = axes[i].getUniqueLevelNames();
			for ( int j =0; j < uniqueLevelNames.length; j++)
			{
			    String key = uniqueLevelNames[j].toLowerCase();
			    if( lLayersMap.containsKey(key) ) {
					layers.add(lLayersMap.get(key));
			    }
			}
	    }
	    return (String[]) layers.toArray(new String[0]);
	}

	/**
	 * Builds an ESRIElement for each spatial member of the current crossing; when no axis holds a
	 * mapped level the list is empty. The crossings argument is not read here.
	 */
	public List getElements(Map lLayersMap, String[] crossings) 
		throws OLAPException {
		AxisInterface memberAxis 
			= getMemberAxis(getLevelNames(lLayersMap));
		
		if( memberAxis == null) {
			return new ArrayList(0);
		}

		TupleElementInterface[] lMemberElements
			= getMemberElements(this.dsi, lLayersMap);
		
		return createElements(
					lLayersMap, 
					memberAxis.getAxisNumber(), 
					lMemberElements);
	}

	/**
	 * Collects the non-contextual elements of the mapped levels from the member axis, sorted by
	 * tuple index. A level name with no match on the axis falls back to level index 0.
	 */
	private TupleElementInterface[] getMemberElements(OLAPDataSetInterface _dsi, Map lLayersMap) throws OLAPException {
		// get the member axis
		String[] lLevelNames = getLevelNames(lLayersMap);
		AxisInterface memberAxis = getMemberAxis(lLevelNames);
		if( memberAxis == null) {
			return new TupleElementInterface[0];
		}

		// get the member axis unique level names
		String[] memberAxisUniqueLevelNames = memberAxis.getUniqueLevelNames();

		// get the member tuples
		if(this.memberTupleArray == null) {
			// Set here only if validateandSet has not already filled it.
			this.memberTupleArray = memberAxis.getTuples(0, -1);
		}

		// get the member tuple elements
		List memberElements = new ArrayList(20);

		for( int i = 0 ; i < lLevelNames.length; i++) {
			String matchedName = lLevelNames[i];

			// find the axis level that corresponds to this
			// front end level
			int index = 0;
			for( int j = 0 ; j < memberAxisUniqueLevelNames.length; j++) {
				if( matchedName.equalsIgnoreCase(memberAxisUniqueLevelNames[j])){
					index = j;
					break;
				}
			}

			// found the level index

			// get tuple elements at this level
			TupleElementInterface[] lLayerTuples 
				= OLAPUtil.getTupleElementsForLevel(
						index, 
						this.memberTupleArray, 
						false, 
						-1);

			// add these to member elements
			for( int j = 0 ; j < lLayerTuples.length; j++) {
				if( !lLayerTuples[j].isContextual() ) {
					insertElement(memberElements, lLayerTuples[j]);
				}
			}			
		} // i, each level

		// convert to array
		return (TupleElementInterface[]) memberElements.toArray(new TupleElementInterface[0]);
	}

	/**
	 * Ordered insert by tuple index; ties go after the existing elements, so indexes [0,2,5] plus
	 * 3 give [0,2,3,5].
	 */
	private void insertElement(List elements, TupleElementInterface element) throws OLAPException {
		boolean found = false;
		int index = 0;
		int position = element.getTuple().getTupleIndex();

		// traverse through the memberElements and find where the 
		// incoming element needs to be inserted
		for (Iterator it = elements.iterator();it.hasNext();) {
			TupleElementInterface ele = (TupleElementInterface) it.next();
			if (ele.getTuple().getTupleIndex() > position) {
				elements.add(index,element);
				found = true;
				break;
			}
			index++;
		}
		if (!found) {
			elements.add(element);
		}		
	}

	/**
	 * Queries the spatial id property of the given members, for example SELECT {m1,m2} PROPERTIES
	 * [Geo].[SAS_SPATIAL_ID] ON COLUMNS FROM cube, and returns the column tuples. With null input,
	 * or with nothing left after the filters, it returns an empty array without querying.
	 */
	private TupleInterface[] executeQuery(
							TupleElementInterface[] memberElems, 
							String dimension) 
	throws OLAPException {
		TupleInterface[] result = new TupleInterface[0];
		String spid_member = "[" + dimension + "].[SAS_SPATIAL_ID]";

		if (memberElems == null)
			return result;

		StringBuffer query = new StringBuffer();
		query.append("SELECT {");
		int length = 0 ;
		for (int i = 0; i < memberElems.length; i++)	{
			TupleElementType type = memberElems[i].getType();
			// Contextual elements and totals have no feature of their own, so they are left out of
			// the query.
			if(memberElems[i].isContextual() || type == TupleElementType.TOTAL || type == TupleElementType.SUBTOTAL) {
				continue;
			}
			// A comma is added only between members, never before the first.
			if (length > 0 && query.charAt(query.length() - 1) != ',') {
				query.append(",");
			}
			query.append(memberElems[i].getName());
			length++;
		}
		if (length == 0)	{
			return result;
		}
		query.append("} PROPERTIES ");
		query.append(spid_member);
		query.append(" ON COLUMNS FROM ");
		query
		.append(this.dsi.getCubeName());
		// The data set is closed in finally, even when reading the axes throws.
		OLAPDataSet set = new OLAPDataSet(this.dsi.getConnection(), query.toString());
		try {
			result = set.getResultSetMetadata().getAxes(0, 1)[0].getTuples(0, -1);
		} finally {
			set.close();
		}
		return result;
	}

	/**
	 * Pairs each non-contextual member from the spatial id query with a cell from dsi, in order:
	 * the n-th such element gets the cell of memberTupleArray[n]. The query result must therefore
	 * list members in the same order and number as memberTupleArray. The method also rebuilds
	 * elementList for later click lookups.
	 */
	private List createElements(
						Map lLayersMap, 
						int memberAxisNumber,
                      	TupleElementInterface[] memberElements
                      	) throws OLAPException {
		String spatialIDPropertyName ="SAS_SPATIAL_ID";

		String dimension = getDimensionName(getLevelNames(lLayersMap));

		// get property value using dimension
		// construct the propertyname 
		// [dimension].[spid]      
		String propertyName = "[" 
	                + dimension 
	                + "].[" 
	                + spatialIDPropertyName
	                + "]";

		elementList = new HashMap(20);
		List lElements = new ArrayList(20);
		TupleInterface[] t = executeQuery(memberElements, dimension);

// get block coordinates and the tuples for member axis
		int[] block = getBlock(memberAxisNumber);
		// One block of cells, running along the member axis with the other axes fixed by getBlock;
		// cells are indexed by member tuple index.
		Object[] cells = this.dsi.getCells(block[0], block[1]);

		if (cells == null || cells.length == 0)
			return lElements;

		// index counts the elements paired so far and so walks memberTupleArray in step with the
		// query result.
		int index = 0;
		Map layerDet;
		for (int j = 0; j < t.length; j++) {
			TupleElementInterface[] ts = t[j].getElements(0, -1);
			for (int i = 0; i < ts.length; i++) {
				if(!ts[i].isContextual()) {
					ESRIElement element = new ESRIElement();
					element.uniqueID =
						(String)ts[i].getProperties().get(propertyName);
					element.layer =
						(String)lLayersMap.get(
								ts[i].getUniqueLevelName().toLowerCase());
					
					element.value 
						= cells[memberTupleArray[index++].getTupleIndex()];

					lElements.add(element);
					// Per-layer maps are reused so each layer collects all of its ids before being
					// stored back.
					if (elementList.containsKey(element.layer) ) {
						layerDet = (HashMap) elementList.get(element.layer);
					} else	{
						layerDet = new HashMap(10);
					}
					// Maps the element back to the member array passed in, so a click on the
					// feature can find its original tuple element.
					int ele = elemBelongsTo(memberElements, ts[i].getName() );
					layerDet.put(element.uniqueID, memberElements[ele]);
					elementList.put(element.layer, layerDet);					
				}
			}
		} // end for

		return lElements;
	}

	/**
	 * Linear search by member name; -1 when the name is absent or the array is null.
	 */
	private static int elemBelongsTo(TupleElementInterface[] dataTupleArray, String tupleMember)	
	throws OLAPException	{
		if (dataTupleArray != null)	{
			for (int i = 0; i < dataTupleArray.length; i++)	{
				if (tupleMember.equals(dataTupleArray[i].getName())){
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	/**
	 * Returns the first axis carrying any of the given levels, comparing without case; null if
	 * none.
	 */
	private AxisInterface getMemberAxis(String[] qcol) throws OLAPException {
		AxisInterface[] ax = this.dsi.getResultSetMetadata().getAxes(0,-1);
		for(int i = 0 ; i < ax.length; i++){
			String[] unique = ax[i].getUniqueLevelNames();
			for(int j = 0 ; j < unique.length; j++ ) {
				for(int k = 0; k < qcol.length; k++){
					if (qcol[k].equalsIgnoreCase(unique[j])) {
						return ax[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Expects the axis's dimension names to run parallel to its unique level names, so index j in
	 * one gives the dimension in the other.
	 */
	private String getDimensionName(String[] qcol) throws OLAPException {
		AxisInterface[] ax = this.dsi.getResultSetMetadata().getAxes(0,-1);
		for(int i = 0 ; i < ax.length; i++){
			String[] unique = ax[i].getUniqueLevelNames();
			String[] dim = ax[i].getDimensionNames();
			for(int j = 0 ; j < unique.length; j++ ) {
				for(int k = 0; k < qcol.length; k++){
					if( qcol[k].equalsIgnoreCase(unique[j]) ) {
						return dim[j];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Lower-cased level names present in the map, in axis then level order.
	 */
	private String[] getLevelNames(Map lLayersMap) throws OLAPException  {
		List levelNames = new ArrayList(6);
		AxisInterface[] axes = this.dsi.getResultSetMetadata().getAxes(0,-1);
		for(int i = 0 ; i < axes.length; i++){
			String[] unique_names = axes[i].getUniqueLevelNames();
			for(int j = 0 ; j < unique_names.length; j++){
				String key = unique_names[j].toLowerCase();
				if(lLayersMap.containsKey(key)){
					levelNames.add(key);
				}
			}
		}
		return (String[])levelNames.toArray(new String[0]);
	}

	/**
	 * Returns the first and last cell ordinals of the member axis run. Each other axis is fixed at
	 * its crossing tuple's index, and an axis number of -1 goes in the last slot. For example,
	 * with two axes, the member axis 0 ending at tuple 9, and a crossing tuple at index 3 on axis
	 * 1, the corners are (0,3) and (9,3).
	 */
	private int[] getBlock(int memberAxisNumber) throws OLAPException {
		int axes = this.dsi.getResultSetMetadata().getAxes(0,-1)
		.length;

		int[] coordStart = new int[axes];
		int[] coordEnd = new int[axes];
		
		if (memberAxisNumber == -1)	{
			memberAxisNumber = axes - 1;
		}

		// If tupleArray holds several tuples on one axis, the last one sets that axis's
		// coordinate.
		for (int i = 0; i < tupleArray.length; i++)	{
			int axisNumber = tupleArray[i].getAxis().getAxisNumber();
			if (axisNumber == -1)	{
				axisNumber = axes - 1;
			}
			coordStart[axisNumber] = tupleArray[i].getTupleIndex();
			coordEnd[axisNumber] = tupleArray[i].getTupleIndex();
		}
		
		// The member axis spans from 0 to the last crossing member's tuple index.
		coordStart[memberAxisNumber] = 0;
		coordEnd[memberAxisNumber] = this.memberTupleArray[this.memberTupleArray.length - 1].getTupleIndex();

		return new int[] {
					OLAPUtil.calculateCellOrdinal(
						this.dsi.getResultSetMetadata(), 
						coordStart), 
					OLAPUtil.calculateCellOrdinal(
						this.dsi.getResultSetMetadata(), 
						coordEnd) 
                    };
	}
	
	/**
	 * Stores the names as given; getCrossing resolves and replaces them.
	 */
	public void setCrossing(String[] units) 
		throws OLAPException { 
		this.crossing = units;
	}



	/**
	 * Every call re-resolves the crossing against the current data and refreshes tupleArray and
	 * memberTupleArray.
	 */
	public String[] getCrossing() 
		throws OLAPException	{
		this.validateandSet(this.crossing);
		return this.crossing;
	}
	
	/**
	 * Starting at start, returns the first measure whose cell, with the other axes at 0, holds a
	 * number, or a "." followed only by numbers or dots along the rest of the block. A "."
	 * followed by another string moves on to the next measure. If none qualifies it returns
	 * elements[0], not elements[start].
	 */
	private TupleElementInterface getNumericMeasure(TupleElementInterface[] elements, int start) 
		throws OLAPException {
		
		int i = (start >= 0) ? start : 0;
		boolean found = false;
		TupleElementInterface selectedMeasure = elements[i];
		int measureAxisNumber = selectedMeasure.getTuple().getAxis().getAxisNumber();
		AxisInterface[] axes = this.dsi.getResultSetMetadata().getAxes(0,-1);
		// One coordinate per axis but the last; only the measure's axis takes the measure's tuple
		// index.
		int[] coordinates = new int[axes.length - 1];

		while(!found) { 
			for (int k = 0; k < coordinates.length; k++) {
				if (k == measureAxisNumber) {
					coordinates[measureAxisNumber] = selectedMeasure.getTuple().getTupleIndex();
				} else {
					coordinates[k] = 0;
				}
			}
			int ordinal = OLAPUtil.calculateCellOrdinal(this.dsi.getResultSetMetadata(), coordinates);

			Object[] cellValues = this.dsi.getCells(ordinal, ordinal);
			
			if (cellValues == null || cellValues.length == 0) {
				break;
			}
			if (cellValues[0] instanceof Double || cellValues[0] instanceof Long || cellValues[0] instanceof Short) {
				found = true;
				break;
			} else if (cellValues[0].equals(".")) {
				// The first cell was missing, so the scan goes from that cell to the corner where
				// every other axis is at its last tuple.
				for (int k = 0; k < coordinates.length; k++) {
					if (k == measureAxisNumber) {
						coordinates[measureAxisNumber] = selectedMeasure.getTuple().getTupleIndex();
					} else {
						coordinates[k] = axes[k].getTupleCount() - 1;
					}
				}
				int ordinal2 = OLAPUtil.calculateCellOrdinal(this.dsi.getResultSetMetadata(), coordinates);
				Object[] cellValues2 = this.dsi.getCells(ordinal, ordinal2);
				
				int j = 1;
				while (j < cellValues2.length) {
					if (cellValues2[j] instanceof Double || cellValues2[j] instanceof Long || cellValues2[j] instanceof Short) {
						found = true;
						break;
					} else if (!cellValues2[j].equals(".")) {
						break;
					}
					j++;
				}
				// Reaching the end having seen only dots also accepts the measure.
				if (found || j == cellValues2.length) {
					found = true;
					break;
				}
			}
			i++;
			if (i < elements.length) {
				selectedMeasure = elements[i];
			} else {
				break;
			}
			
		}

		if (found) {
			return selectedMeasure;
		}
		return elements[0];
	}

	/**
	 * Tests only the cell where every other axis is at position 0; Double, Long and Short count as
	 * numeric.
	 */
	private boolean isMeasureNumeric(TupleElementInterface measure) 
		throws OLAPException {
		
		int measureAxisNumber = measure.getTuple().getAxis().getAxisNumber();
		int[] coordinates = new int[
		                            this.dsi.getResultSetMetadata().getAxes(0,-1).length - 1
		]; 
		
		for (int k = 0; k < coordinates.length; k++) {
			if (k == measureAxisNumber) {
				coordinates[measureAxisNumber] = measure.getTuple().getTupleIndex();
			} else {
				coordinates[k] = 0;
			}
		}
		
		int ordinal = OLAPUtil.calculateCellOrdinal(this.dsi.getResultSetMetadata(), coordinates);

		Object[] cellValues = this.dsi.getCells(ordinal, ordinal);
		if (!(cellValues[0] instanceof Double) 
			&& !(cellValues[0] instanceof Long) 
			&& !(cellValues[0] instanceof Short)) {
			return false;
		}
		return true;		
	}

	/**
	 * Rebuilds the crossing from the data's tuples. A tuple is kept only if every non-contextual
	 * element is among the resolved names; kept tuples are sorted into memberTupleArray or
	 * tupleArray by axis. The names of their elements, minus the mapped geographic levels, become
	 * the new crossing. It returns false without changing anything when no axis holds a mapped
	 * level.
	 */
	private boolean validateandSet(String[] units) 
	throws OLAPException	{
		List otherTuples = new ArrayList();
		List memberTuples = new ArrayList();
		List unitsArrList = new ArrayList();
		AxisInterface[] curaxes = this.dsi.getResultSetMetadata().getAxes(0,-1);

		String[] memberLevels = getLevelNames(this.levelToLayerMap);
		List memberLevelsList = Arrays.asList(memberLevels);
		
		AxisInterface memberaxis = this.getMemberAxis(memberLevels);

		if( memberaxis == null) {
			return false;
		}

		// resolve from hierarchy names to member units - this takes the units along one hierarchy
		List resolvedUnitsArrList = Arrays.asList(this.resolveMemberNames(this.levelToLayerMap, units));

		for (int i = 0; i < curaxes.length; i++)	{
			TupleInterface[] tempTuples = curaxes[i].getTuples(0, -1);

			boolean isAxisMemAxis = (memberaxis.getAxisNumber() == curaxes[i].getAxisNumber());
			for (int j = 0; j < tempTuples.length; j++)	{
				TupleElementInterface[] elems = tempTuples[j].getElements(0, -1);
				for (int k = 0; k < elems.length; k++) {
					// A non-contextual element missing from the resolved list rejects the rest of
					// this tuple.
					if(!elems[k].isContextual() && !resolvedUnitsArrList.contains(elems[k].getName())) {
						// stop at elements that are not in the resolved crossing
						break;
					}
					
					// check for measures - this can be in either axis
					if (elems[k].getType() == TupleElementType.MEASURE) {
						// Any measure met in an accepted element sets the legend title and format;
						// the last one met wins.
						this.legendTitle = elems[k].getLabel();
						if (this.dsi != null && this.dsi instanceof BusinessQueryProviderInterface) {
							this.legendFormat = BusinessQueryToOLAPDataSetAdapter.getFormat(((BusinessQueryProviderInterface)this.dsi).getBusinessQuery(), elems[k]);
						}
					}

					// Only a tuple whose elements all pass reaches the last index and is kept.
					if (k == elems.length - 1) {
						// add all straight through members
						if (isAxisMemAxis) {
							memberTuples.add(tempTuples[j]);
						} else {
							otherTuples.add(tempTuples[j]);
						}
					}
				}
			}
		}

		this.tupleArray = (TupleInterface[]) otherTuples.toArray(new TupleInterface[0]);
		
		// otherTuples have no membersTuples
		int rows = otherTuples.size();
		// Names from non-member tuples come first, each once.
		for (int i = 0; i < rows; i++) {
			// create the string
			TupleElementInterface[] elems = ((TupleInterface)otherTuples.get(i)).getElements(0, -1);
			for (int j = 0; j < elems.length; j++) {
				if (!elems[j].isContextual() && !unitsArrList.contains(elems[j].getName())) {
					unitsArrList.add(elems[j].getName());
				}
			}
		}
		
		int columns = memberTuples.size();
		for (int i = 0; i < columns; i++) {
			// create the string
			TupleElementInterface[] elems = ((TupleInterface)memberTuples.get(i)).getElements(0, -1);
			for (int j = 0; j < elems.length; j++) {
				// Member tuple names are added only for levels that are not mapped, so the
				// geographic members themselves stay out of the crossing.
				if (!elems[j].isContextual() && !memberLevelsList.contains(elems[j].getUniqueLevelName().toLowerCase()) && !unitsArrList.contains(elems[j].getName())) {
					unitsArrList.add(elems[j].getName());
				}
			}
		}

		this.memberTupleArray = (TupleInterface[]) memberTuples.toArray(new TupleInterface[0]);
		// Replaces whatever setCrossing stored with the resolved names.
		this.crossing = 
			(String[]) unitsArrList.toArray(new String[0]);		
		return true;
	}

	/**
	 * 
	 * @param levelNameMap
	 * @param latestUnits such as [All Year].[All]... could correspond to all levels
	 * @return the member names of the map levels followed by the resolved members
	 * @throws OLAPException
	 */
	private String[] resolveMemberNames(
								Map levelNameMap, 
								String[]   latestUnits)  
	throws OLAPException {
		
		// traverse through all axes in the query to resolve hierarchies
		// to individual layers
		String[] mapLevels = this.getLevelNames(levelNameMap);
		// Every member of a mapped level is taken. For other levels the entry from latestUnits is
		// matched, or the first usable member is taken when nothing matches. Any still-unmatched
		// units are then resolved through their ancestors in the metadata. Finally the members are
		// listed with one chosen member per hierarchy, in hierarchy order.
		AxisInterface[] axes = this.dsi.getResultSetMetadata().getAxes(0,-1);
		List latestUnitsList = new ArrayList();
		
		// use a linked hash map to store the resolved members with ordering
		Map resolvedUnits = new LinkedHashMap(); 

		for( int i = 0 ; i < axes.length ; i++) {
			TupleInterface[] tuples = axes[i].getTuples(0, -1);
			int maxDepth = axes[i].getMaximumTupleDepth();
			String[] hierarchyUniqueNames = axes[i].getHierarchyNames();
			
			for( int j = 0 ; j < hierarchyUniqueNames.length; j++) {
				// A null placeholder per hierarchy fixes the output order in the LinkedHashMap
				// before any member is chosen.
				if( !resolvedUnits.containsKey(hierarchyUniqueNames[j])) {
					resolvedUnits.put(hierarchyUniqueNames[j], null);
				}
			}
			
			// Tuples and TupleElements are indexed starting from 0 - do not forget!
			for( int j = 0 ; j < maxDepth; j++) {
				TupleElementInterface[] levelTupleElements 
					= OLAPUtil.getTupleElementsForLevel(j, tuples, false, -1);
				
				// check for or search for mapping front end levels
				boolean found 
					= this.belongsTo(mapLevels, levelTupleElements[0].getUniqueLevelName().toLowerCase()) >= 0;

				// if all levels for this hierarchy in axis must be included
				// then skip logic for resolution
				if (found) {
					// add all members to latestUnits
					for (int k = 0; k < levelTupleElements.length; k++) {
						// memberMatches nulls the matched entry in the caller's array, so that
						// entry is skipped by the metadata pass below.
						latestUnitsList.add(levelTupleElements[k].getName());
					}
				} else {
					// search member selection for member name in this array
					int index = this.memberMatches(latestUnits, levelTupleElements);

					// member found in src crossing 
					if(index >= 0) {
						// set it in resolved member unless it is
						// contextual in which case must ignore

						if(levelTupleElements[index].isContextual() ) {
							// get next member which is not contextual
							TupleInterface tuple = levelTupleElements[index].getTuple();
							
							// find the next member which isnt contextual
							TupleElementInterface te 
								= tuple.getElements(
									levelTupleElements[index].getTupleElementIndex() + 1,
									1)[0];
							
							// A contextual match is replaced by the next non-contextual element of
							// the same tuple; setting j to k-1 makes the depth loop carry on after
							// the elements it skipped.
							int k = te.getTupleElementIndex()+1;
							while(te.isContextual() && k < tuple.getTupleDepth()) {
								te = tuple.getElements(k, 1)[0];
								k++;
							}
							// found a member which isn't contextual or
							// we've reached the end of tuple
							// need minus 1 because we increment k after
							// any iteration thru loop
							resolvedUnits.put(hierarchyUniqueNames[j], te.getName());
							j = k - 1;
						} else if(levelTupleElements[index].getType() != TupleElementType.MEASURE) {
							// Depth j also indexes hierarchyUniqueNames, so this code takes one
							// hierarchy per tuple depth.
							resolvedUnits.put(hierarchyUniqueNames[j], levelTupleElements[index].getName());
						} else {
							// A matched measure is swapped for the first numeric measure from that
							// position onward.
							TupleElementInterface measure 
								= this.getNumericMeasure(levelTupleElements, index);
							
							if( measure != null) {
								resolvedUnits.put(hierarchyUniqueNames[j], measure.getName());
							}
						}
					} else {
						// neither found in front end levels nor in src 
						// crossing and they're first units on the axis
						// set it to first unit found that isnt contextual

						// At least one of them has to be the first unit since
						// we don't affect the map selection
						if( !levelTupleElements[0].isContextual()) {
							// The first member is used only if nothing has been chosen for the
							// hierarchy yet; contextual first members are ignored.
							if (resolvedUnits.get(hierarchyUniqueNames[j]) == null) {
								if(levelTupleElements[0].getType() != TupleElementType.MEASURE) {
									resolvedUnits.put(hierarchyUniqueNames[j], levelTupleElements[0].getName());
								} else {
									TupleElementInterface measure = this.getNumericMeasure(levelTupleElements, 0);
									if(measure != null) {
										resolvedUnits.put(hierarchyUniqueNames[j], measure.getName());
									}
								}
							}
						} else if(levelTupleElements[0].isContextual()) {
							// ignore this
						}
					}
				}
			}
		}

		// at this point the resolved has the member names 
		// as key or null and the latest unit list has some unit names
		// except for the ones that are missing.. for them 
		// need to go and ask the metadata for the member name as well

		for(int i = 0 ; 
			latestUnits!= null && i < latestUnits.length; i++) {
			// Units still left in the array were not seen on any axis level, so their ancestors
			// and themselves are fetched from the metadata; lookup errors leave them unresolved.
			MemberInterface[] ancestorsAndSelf = null;
			if( latestUnits[i] != null) {
				try {
					Filter memberFilter = new Filter();
					memberFilter.setCubeName(this.dsi.getCubeName());
					memberFilter.setUniqueMemberName(latestUnits[i]);
					memberFilter.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR
							| Filter.SELF_TREE_OPERATOR);
					
					ancestorsAndSelf 
						= this.dsi.getDatabaseMetadata().getMembers(memberFilter, 0, -1);
				} catch(Exception e) {}
			}

			for( int j = 0 ; ancestorsAndSelf!= null && j < ancestorsAndSelf.length;j++){
				String unmatchedLevelName = ancestorsAndSelf[j].getLevel().getUniqueName();

				// check if this unmatched level name is on the axis in which case
				// we need this to be mapped by the corresponding hierarchy
				for (int k = 0; k < axes.length; k++) {
					// An ancestor whose level is on an axis sets its hierarchy's member,
					// overwriting earlier choices; later units win.
					int idx = this.belongsTo(axes[k].getUniqueLevelNames(), unmatchedLevelName);

					if (idx >= 0) {
						resolvedUnits.put(
								ancestorsAndSelf[j].getLevel().getHierarchy().getUniqueName(), 
								ancestorsAndSelf[j].getUniqueName());
					} // if found in hierarchy levels
				} // for all axes
			} // for all ancestors and self
		} // for all latest units
		
		// append the values corresponding to the keys stored 
		Iterator valueIt = resolvedUnits.values().iterator();
		// Hierarchies that never got a member stay null and are left out.
		while( valueIt.hasNext() ) {
			Object obj = valueIt.next();
			
			if( obj != null) {
				latestUnitsList.add(obj);
			}
		}
		
		return (String[]) latestUnitsList.toArray(EMPTY_STRING_ARRAY);
	}
	
	/**
	 * Returns the position in tupleElements of the first element named in src, clearing that src
	 * entry so the same unit cannot match twice; -1 when none match.
	 */
	private int memberMatches(String[] src, TupleElementInterface[] tupleElements) 
	throws OLAPException {
		// get the member names of tuple elements
		for( int i = 0 ; i < tupleElements.length; i++) {
			String memberName = tupleElements[i].getName();

			// do match here
			
			int index = this.belongsTo(src, memberName);
			
			if(index >= 0) {
				// reset it to null
				src[index] = null;
				
				// return the index
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Returns index of the string in the string array
	 * 
	 * @param stringarray
	 * @param elem
	 * @return index or -1
	 */
	private static int belongsTo(String[] stringarray, String elem) {
		// elem must be non-null; null entries in the array are passed over because equals(null) is
		// false.
		if (stringarray != null) {
			for (int i = 0; i < stringarray.length; i++)	{
				if(elem.equals(stringarray[i])) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}
	
	/**
	 * This is the map of front end layer fields to database
	 * 
	 * @return the layer to field map
	 */
	private Map getLayerFieldMap() {
		// Created on demand so that callers never get null, even after setLayerToFieldMap(null).
		if (this.layerToFieldMap == null) {
			this.layerToFieldMap = new HashMap();
		}
		return this.layerToFieldMap;
	}

	public void setLayerToFieldMap(Map layertofieldmap) {
		this.layerToFieldMap = layertofieldmap;
	}

	/**
	 * This is the mapping of table units to map layers
	 * 
	 * @return the level to layer map
	 */
	private Map getLevelToLayerMap() {
		if (this.levelToLayerMap == null) {
			this.levelToLayerMap = new HashMap();
		}
		return this.levelToLayerMap;
	}

	/**
	 * @return Returns the default crossing
	 */
	private String[] getDefaultCrossing() {
		// Only getDefaultCrossing reads this field, and it fills in the single-measure default on
		// first use.
		if (this.defaultCrossing == null) {
			this.defaultCrossing = new String[]
				{"[Measures].[Sum of pop2000]"};
		}
		return this.defaultCrossing;
	}
	
	public HashMap getStyleMap() {
		return styleMap;
	}
	public void setStyleMap(HashMap styleMap) {
		this.styleMap = styleMap;
	}
	/**
	 * The argument order is server, domain, user, password, which differs from the ESRIMap
	 * constructor order.
	 */
	public void setConnectionProperties( String server, String domain, String username, String password ) {
	    this.gisServer = server;
        this.userName = username;
        this.userPwd = password;
        this.domain = domain;
	}
	public void setMapService( String mapService ) {
	    this.mapServerName = mapService;
	}
	public void setRenderAlgorithm(String algorithm) {
	    // Names are matched without case; an unknown name leaves the algorithm unchanged.
	    if( algorithm.equalsIgnoreCase("NATURALBREAKS") ) {
	        renderAlgorithm = NATURALBREAKS;
	    } else if( algorithm.equalsIgnoreCase("STANDARDDEVIATION") ) {
	        renderAlgorithm = STANDARDDEVIATION;
	    } else if( algorithm.equalsIgnoreCase("EQUALINTERVAL") ) {
	        renderAlgorithm = EQUALINTERVAL;
	    } else if( algorithm.equalsIgnoreCase("QUANTILE") ) {
	        renderAlgorithm = QUANTILE;
	    } 
	}
	public void setNumberBreaks( int numberBreaks ) {
	    renderBreaks = numberBreaks;
	}
	/**
	 * Any name without its own branch, including the hand-coded palettes, first loads the default
	 * ColorScheme id. The hand-coded palettes then overwrite the start, mid, end and outline
	 * colours and turn off the two-colour ramp. midColor is changed only for those palettes.
	 */
	public void setColorScheme( String schemeName ) {
        
        useTwoColorRamp = true;
	    
	    int selection;
	    ColorScheme color;
	    
	    if (schemeName.equalsIgnoreCase("carnival"))	{
	        selection = 101002;

	    }
	    else if (schemeName.equalsIgnoreCase("grayscale"))	{
	        selection = 101004;

	    }
	    else if (schemeName.equalsIgnoreCase("magellan"))	{
	        selection = 101006;

	    }
	    else if (schemeName.equalsIgnoreCase("ocean"))	{
	        selection = 101008;

	    }
	    else if (schemeName.equalsIgnoreCase("picnic"))	{
	        selection = 101010;

	    }
	    // Default scheme
	    else {
	        selection = 101006;
	    }

        color = new ColorScheme(selection);
	    startColor = color.
                    	getDataElementColors().
                    	getContinuousFillTwoColorStartColor();
	    endColor = color.getDataElementColors().
                        getContinuousFillTwoColorEndColor();
        outlineColor = color.getDataElementColors().
                        getOutlineColor();

	    // pine has its own if, outside the else-if chain that follows; no other branch matches
	    // "pine", so the result is the same.
	    if (schemeName.equalsIgnoreCase("pine")) {
			endColor = new Color(212, 142, 78);
			midColor = new Color(230, 230, 230);
			startColor = new Color(130, 166, 145);
			outlineColor = new Color(107, 136, 119);
            useTwoColorRamp=false;
		}
	    if (schemeName.equalsIgnoreCase("pastel")) {
			startColor = new Color(193, 173, 145);
			midColor = new Color(255, 239, 203);
			endColor = new Color(201, 181, 239);
			outlineColor = new Color(124, 100, 91);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("neon")) {
			startColor = new Color(253, 180, 98);
			midColor = new Color(210, 97, 150);
			endColor = new Color(97, 166, 231);
			outlineColor = new Color(34, 49, 197);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("industry")) {
			startColor = new Color(227, 188, 97);
			midColor = new Color(217, 95, 2);
			endColor = new Color(117, 112, 179);
			outlineColor = new Color(0, 0, 0);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("festival")) {
			startColor = new Color(236, 236, 242);
			midColor = new Color(155, 184, 216);
			endColor = new Color(127, 111, 185);
			outlineColor = new Color(45, 87, 171);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("autumn")) {
			endColor = new Color(114, 100, 84);
			midColor = new Color(193, 131, 57);
			startColor = new Color(204, 191, 130);
			outlineColor = new Color(42, 58, 98);
            useTwoColorRamp=false;
		}  else if (schemeName.equalsIgnoreCase("bright")) {
			endColor = new Color(191, 24, 16);
			midColor = new Color(248, 177, 75);
			startColor = new Color(255, 255, 177);
			outlineColor = new Color(95, 31, 13);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("terra")) {
			startColor = new Color(245, 243, 219);
			midColor = new Color(155, 214, 181);
			endColor = new Color(67, 162, 202);
			outlineColor = new Color(42, 77, 138);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("commerce")) {
			startColor = new Color(227, 188, 97);
			midColor = new Color(217, 95, 2);
			endColor = new Color(117, 112, 179);
			outlineColor = new Color(0, 0, 0);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("seaside")) {
			endColor = new Color(70, 155, 199);
			midColor = new Color(126, 217, 167);
			startColor = new Color(245, 245, 207);
			outlineColor = new Color(0, 51, 153);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("wheat")) {
			endColor = new Color(129, 101, 38);
			midColor = new Color(191, 177, 108);
			startColor = new Color(247, 247, 212);
			outlineColor = new Color(95, 31, 13);
            useTwoColorRamp=false;
		} else if (schemeName.equalsIgnoreCase("woodland")) {
			startColor = new Color(79, 150, 107);
			midColor = new Color(245, 245, 245);
			endColor = new Color(216, 179, 101);
			outlineColor = new Color(105, 112, 77);
            useTwoColorRamp=false;
		}

        // The default fill and outline are reset to gray for every scheme, overriding anything
        // loopColorScheme set.
        defaultMapColor = new Color(207,207,207); //gray
        defaultOutlineColor = new Color(150, 150, 150); // gray
	}

    /*
     * Loop through next color scheme.
     */
    public void loopColorScheme() {

		// Counts 1 to 14 and then wraps to 0, so ColorScheme.FIRST through FIRST+14 are used in
		// turn; the first call gives FIRST+1.
		colorCount++;
		if (colorCount > 14) {
			colorCount = 0;
		}
		
        int selection = 
                ColorScheme.FIRST 
                + colorCount;
        ColorScheme color = new ColorScheme(selection);
        startColor = color.
                        getDataElementColors().
                        getContinuousFillTwoColorStartColor();
        endColor = color.getDataElementColors().
                        getContinuousFillTwoColorEndColor();
        outlineColor = color.getDataElementColors().
                        getOutlineColor();
        // Unlike setColorScheme, the default fill comes from the scheme's wall colour; midColor
        // and the ramp flag are left as they were.
        defaultMapColor = color.getWallColor();
	}

	public void setDefaultCrossing(String[] crossing) {
		this.defaultCrossing = crossing;
	}

    /**
     * Keys are table units and values are map layers
     * keys -> [Geo].[All Geography].[All]
     * values -> usregions
     * 
     * @param levelToLayerMap
     */
    public void setLevelToLayerMap(Map levelToLayerMap) {
    	// Existing entries are dropped and the keys are lower-cased to match the lookups in
    	// getLevelNames and getLayerNames.
    	this.levelToLayerMap.clear();
    	Iterator keyIterator = levelToLayerMap.entrySet().iterator();
    	while (keyIterator.hasNext()) {
    		Map.Entry entry = (Map.Entry) keyIterator.next();
    		this.levelToLayerMap.put(
    				((String)entry.getKey()).toLowerCase(), 
    				entry.getValue());
    	}
    	this.setGeoString();
    }

    private void setGeoString() {
    	// HashMap key order is unspecified, so "first" is whichever key the map returns first.
    	Object[] objs = levelToLayerMap.keySet().toArray();
    	//using first key in levelToLayer Map to determine the geo dimension
    	//in query table
    	if (objs.length >= 1) {
			String st = (String)objs[0];
			if (st.indexOf("[") >= 0) {
			 	// Takes the text between the first "[" and the first "]", so "[geo].[all
			 	// geography].[all]" gives "geo".
			 	this.geoString = st.substring(st.indexOf("[")+1, st.indexOf("]"));
			}
		}
    }

	/**
	 * Same effect as setLayerToFieldMap.
	 */
	public void set(Map param) {
		this.layerToFieldMap = param;
	}

	public void drillDown( int x, int y, ESRIMap emap) 
	throws Exception {
		// Turns the click into the feature's layer and id; null means no mapped feature was hit,
		// and nothing changes.
		String[] layerandField = emap.selectLayerAndField(x, y, this.getLayerFieldMap());
		if (layerandField != null) {
			this.drillDown(layerandField[0], layerandField[1]);
		}
	}

	public void drillUp(ESRIMap emap) throws Exception {
		// The map is not used; the step is removed from the query alone.
		this.drillUp();
	}

	public void expand(int x, int y, ESRIMap emap) throws Exception {
		String[] layerandField = emap.selectLayerAndField(x, y, this.getLayerFieldMap());
		if (layerandField != null) {	
			this.expand(layerandField[0], layerandField[1]);
		}
	}
	
	public void collapse(int x, int y, ESRIMap emap) throws Exception {
		String[] layerandField = emap.selectLayerAndField(x, y, this.getLayerFieldMap());
		if (layerandField != null) {
			collapse(layerandField[0], layerandField[1]);
		}
	}	
	
	/**
	 * Adds a navigation step for the clicked member to the data item of its level and refreshes
	 * the query. It returns false for a member without children, a data set with no business
	 * query, or any failure.
	 */
	private boolean drillDown( String layer, String field ) {
		try {
			if (this.dsi != null && this.dsi instanceof BusinessQueryProviderInterface) {
				BusinessQuery busQuery = ((BusinessQueryProviderInterface)this.dsi).
													getBusinessQuery();
				
				TupleElementInterface tupleElem = this.getTupleElement(layer, field);
				if (tupleElem.getChildCount() <= 0) {
					return false;
				}
				// find data item for the level
				String levelName = tupleElem.getUniqueLevelName(); 
				DataItem navItem 
					= BusinessQueryToOLAPDataSetAdapter.findDataItem(busQuery, this.dsi, levelName, 3);
					
				DataItemNavigationFilter navFilter 
					= new DataItemNavigationFilter(
							4,
							tupleElem.getName());

				// drillUp removes only navigation steps with this same action type.
				navFilter.setActionType(0);
				navItem.addStep(navFilter);
				((BusinessQueryProviderInterface) this.dsi).refreshBusinessQuery(busQuery);
				return true;
			}
		} catch( Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * 
	 * @param layer
	 * @param field
	 * @return TupleElementInterface
	 */
	private TupleElementInterface getTupleElement(String layer, String field){
		// Returns null when no elements have been built; the layer must be present once they have.
		TupleElementInterface element = null;
		if(this.elementList != null) {
			Map elements = (HashMap) this.elementList.get(layer);
			element 
				= (TupleElementInterface)elements.get(field);
		} 
		return element;
	}

	private boolean drillUp() {
		try {
			// Uses the first mapped level on the axes to find the data item to drill up on.
			String[] levels = this.getLevelNames(this.getLevelToLayerMap());
			String levelName = levels[0];
			
			if (this.dsi != null && this.dsi instanceof BusinessQueryProviderInterface) {
				BusinessQuery busQuery = ((BusinessQueryProviderInterface)this.dsi).
													getBusinessQuery();
				DataItem navItem 
					= BusinessQueryToOLAPDataSetAdapter.findDataItem(busQuery, this.dsi, levelName, 3);
				if(navItem != null) {
					List stepsList = navItem.getSteps();
					if(stepsList.size() > 0) {
						int index = stepsList.size() - 1;
						StepInterface step = (StepInterface) stepsList.get(index);
						// Only a last step that is a navigation filter of drillDown's action type
						// is removed; the query is refreshed, and true returned, whenever the data
						// item is found.
						if (step instanceof DataItemNavigationFilter) {
							StepFilterInterface nFilter = (StepFilterInterface) step;
							int actionType = nFilter.getActionType();
							if (actionType == 0) {
								navItem.removeStep(index);
							}
						}
					}
	
					((BusinessQueryProviderInterface) this.dsi).
							refreshBusinessQuery(busQuery);
					return true;
				}
			}		
		} catch( Exception e) {
			return false;
		}
		return false;
	}

	
	/**
	 * Like drillDown, but with expand's action type and the level name recorded, and contextual
	 * members refused.
	 */
	private boolean expand(String layer, String field) {
		try {
			if (this.dsi != null && this.dsi instanceof BusinessQueryProviderInterface) {
				BusinessQuery busQuery = ((BusinessQueryProviderInterface)this.dsi).
													getBusinessQuery();
				TupleElementInterface tupleElem = this.getTupleElement(layer, field);
				if (tupleElem.getChildCount() <= 0 || tupleElem.isContextual()) {
					return false;
				}
				// find data item for the level
				String levelName = tupleElem.getUniqueLevelName(); 
				DataItem navItem 
					= BusinessQueryToOLAPDataSetAdapter.findDataItem(busQuery, this.dsi, levelName, 3);
					
				DataItemNavigationFilter navFilter 
					= new DataItemNavigationFilter(
							4,
							tupleElem.getName());

				navFilter.setActionType(6);
				navFilter.setLevelName(tupleElem.getUniqueLevelName());
				navItem.addStep(navFilter);
				((BusinessQueryProviderInterface) this.dsi).refreshBusinessQuery(busQuery);
				return true;
			}
		} catch( Exception e) {
			return false;
		}
		return false;
	}
	
	private boolean collapse(String layer, String field) {
		try {
			if (this.dsi != null && this.dsi instanceof BusinessQueryProviderInterface) {
				BusinessQuery busQuery = ((BusinessQueryProviderInterface)this.dsi).
													getBusinessQuery();
				TupleElementInterface tupleElem = this.getTupleElement(layer, field);
				int currIndex = tupleElem.getTupleElementIndex();
				// The element just before the clicked one in the same tuple is the expanded parent
				// whose step is looked for.
				TupleElementInterface te = tupleElem.getTuple().getElements(currIndex - 1, 1)[0];
				DataItem navItem 
				= BusinessQueryToOLAPDataSetAdapter.findDataItem(busQuery, null, te, 1);
				
				if(navItem != null) {
					List stepsList = navItem.getSteps();
					if(stepsList.size() > 0) {
						// isExpandPresent finds the newest expand step for that parent; only that
						// step is removed.
						int index = this.isExpandPresent(stepsList, te.getName());
						if (index >= 0) {
							navItem.removeStep(index);
							((BusinessQueryProviderInterface) this.dsi).
									refreshBusinessQuery(busQuery);
							return true;
						}
					}
				}
			}	
		} catch( Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Groups ids by layer; layers {"states","states","counties"} with ids {a,b,c} become
	 * {states:[a,b], counties:[c]}.
	 */
	private void filter(String[] layer, String[] fieldid ) {
		//key: Layer_Name, value: List of field ids 
		HashMap objList = new HashMap(layer.length);
		List field = null;
		for(int i=0; i<layer.length; i++) {
			if (objList.containsKey(layer[i])) {
				field = (List) objList.get(layer[i]);
			} else {
				field = new ArrayList();
			}
			field.add(fieldid[i]);
			objList.put(layer[i], field);
		}
		
		this.filter(objList);
		
	}
	
	/**
	 * This filter creates members filter based on what is selected in the map.
	 * Member names are retrieved from the elements of the current map layers. 
	 * @param objList map that contains a list of selection 
	 * 				  where Key: layername, Values: FieldIDs of the Layer.
	 * 		  Note: Layer Member Name should not be null.
	 * @return true if the filter was applied
	 */
	private boolean filter(Map objList) {
		// Adds one member filter per layer, at the level of that layer's first selected element,
		// and refreshes the query once at the end. Any failure returns false, and steps already
		// added stay on the business query object.
		try {
			if (this.dsi == null 
				|| !(this.dsi instanceof BusinessQueryProviderInterface)){
				return false;
			}
			BusinessQuery busQuery 
		 		= ((BusinessQueryProviderInterface)this.dsi).
				getBusinessQuery();
			Set key  = objList.keySet(); 
			Iterator iter  = key.iterator();
			while (iter.hasNext()) {
				 String lay = (String)iter.next();  
				 List mems = (List) objList.get(lay);
				 // A layer with no ids adds no filter.
				 if (mems.isEmpty()) { 
					continue;
				 }
				 String[] memsarr = this.getMemberNames(lay, mems);
				 // find data item for the filter
				 String levelName = 
					this.getTupleElement(lay, (String)mems.get(0)).getUniqueLevelName();
				 DataItem levelItem 
				 	= BusinessQueryToOLAPDataSetAdapter.findDataItem(busQuery, this.dsi, levelName, 3);
				 // ...and add the filter to levelItem 
				 DataItemMemberFilter memFilter 
				 	= new DataItemMemberFilter( memsarr, 0 );
				 memFilter.setActionType(0);
				 levelItem.addStep(memFilter);
				
			} //end of while
			((BusinessQueryProviderInterface) this.dsi).
					refreshBusinessQuery(busQuery);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Turns each selected id into its member name via elementList; null when no elements have been
	 * built.
	 */
	private String[] getMemberNames(String layer, List mems) throws OLAPException {
		String[] memArr = null;
		if (this.elementList != null) {
			Map eles = (HashMap) this.elementList.get(layer);
			int size = mems.size();
			memArr = new String[size];
			for(int i=0; i<size; i++) {
				memArr[i]
	          		= ((TupleElementInterface)eles.get(mems.get(i))).getName();
			}
		}
		return memArr;
	}

	/**
	 * Walks the steps from newest to oldest. It returns the index of a navigation step with the
	 * type, action and member name that expand uses, and stops with -1 at the first navigation
	 * step carrying drillDown's action type.
	 */
	private int isExpandPresent(List stepsList, String tupleName) {

		if (stepsList != null && stepsList.size() > 0) {
			int index = stepsList.size()-1;
			for(int i=index; i>=0; i--) {
				index = i;
				StepInterface step = (StepInterface)stepsList.get(i);
				if (step instanceof DataItemNavigationFilter) {
					StepFilterInterface nFilter = (StepFilterInterface) step;
					int actionType = nFilter.getActionType();
					int navType = ((DataItemNavigationFilter)step).getNavigationFilterType();
					if (navType == 4 
							&& actionType == 6 
							&& tupleName.equals(((DataItemNavigationFilter)step).getNavigationName())) {
						return index;
					} else if (actionType == 0) {
						// !expanded, don't process any further
						return -1;
					}
				}
			} // end of for loop
		}
		return -1;
	}
	
	/**
	 * Prints each tuple's element names, axis by axis, for debugging.
	 */
	public void printResultSet(OLAPDataSetInterface olapDataSet) 
	throws Exception {

		AxisInterface[] axes = olapDataSet.getResultSetMetadata().getAxes(0,-1);
		for(int i = 0 ; i < axes.length ; i++) {
		    TupleInterface[] tuples = axes[i].getTuples(0, -1);
		    for(int j = 0 ; j < tuples.length ; j++) {
		    	TupleElementInterface[] tupleElements = tuples[j].getElements(0, -1);
		    	System.out.print(" TupleElements: "+j);
		    	for( int k = 0 ; k < tupleElements.length ; k++) {
		    		System.out.print("  " + tupleElements[k].getName());
				}
		    	System.out.println();
		    }
		}
	}
	
	public MapMenu getMapMenu() {
		return this.mapMenu;
	}
	
	public void setMapMenu(MapMenu mapMenu) {
		this.mapMenu = mapMenu;
	}

	/**
	 * Takes effect on the next ESRIMap, which performAction and identify create per call.
	 */
	public void setImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	
	public boolean isMapEnabled() {return mapEnabled; }
	public String getGeoString() {
		return this.geoString;
	}
	public void setGeoString(String geoString) {
		this.geoString = geoString;
	}
	public String getTextMessage() {
		return textMessage;
	}
	/**
	 * write shows the message in place of the image, until performAction clears it on its next
	 * run.
	 */
	public void setTextMesage(String textMessage) {
		this.textMessage = textMessage;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isUseJoin()	{
		return useJoin;
	}

	public void setUseJoin(boolean useJoin)	{
		this.useJoin = useJoin;
	}

	/**
	 * One drawable member: its spatial id, the layer it maps to, and its cell value, which is a
	 * Double or the string "." for missing.
	 */
	private class ESRIElement {
		String uniqueID;
		String layer;	   
		Object value;

		public String toString() {
			return  "uniqueID: " + uniqueID + "\n" +
					"layer: " + layer + "\n" +
					"value: " + value;

		}
	}

}
