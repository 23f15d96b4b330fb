/*
 * Renders a multidimensional table as a segmented bar chart for a servlet response: an HTML IMG
 * tag, a client-side image map of drill links and pop-up variable menus, and the menu bar script
 * that goes with them. write() fetches a two-dimensional view of the model, re-checks the height
 * variable, styles the axis labels, writes the map unless the chart is three dimensional, paints
 * the image, and then writes the IMG tag and the menu bar. The image bytes and content type are
 * stored in the HTTP session under keys derived from the chart name, and the IMG src points at a
 * content servlet with that name. Every link carries CMDNAME and CMDTARGET parameters appended to
 * the form action. The md2d, response, xy, w3c and menuBar fields are set during write() and read
 * by the map and menu helpers, so those helpers only work once write() has assigned them.
 */
package com.ralnoro.servlet.beans.mddbtable.html;

import com.ralnoro.ModelInterface;
import com.ralnoro.collection.AssociationList;
import com.ralnoro.graphics.chart.DataTipStyles;
import com.ralnoro.graphics.chart.DepthTypes;
import com.ralnoro.graphics.chart.SegmentedBar;
import com.ralnoro.graphics.chart.TextStyle;
import com.ralnoro.graphics.util.visualize.Blob;
import com.ralnoro.mdtable.AxisInterface;
import com.ralnoro.mdtable.LevelInterface;
import com.ralnoro.mdtable.MdTo2dTable;
import com.ralnoro.mdtable.StaticMultidimensionalTableInterface;
import com.ralnoro.servlet.beans.html.Menu;
import com.ralnoro.servlet.beans.html.MenuItem;
import com.ralnoro.servlet.beans.mddbtable.BaseSegmentedBar;
import com.ralnoro.servlet.beans.mddbtable.commands.MDChartCommand;
import com.ralnoro.servlet.beans.mddbtable.commands.MDChartCommandInterface;
import com.ralnoro.servlet.beans.mddbtable.commands.MDStreamContentCommand;
import com.ralnoro.servlet.util.ClientInfo;
import com.ralnoro.servlet.util.StreamContentCommand;
import com.ralnoro.table.TableException;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MDSegmentedBar extends BaseSegmentedBar implements MDChartCommandInterface
    {
    
    
    /**
     * Explicit action URL for links and forms. While it is null, getFormAction derives the action
     * from the current request.
     */
    private String formAction;
    /**
     * Shared by every instance and changed only inside the synchronized getNextName, together with
     * nameCnt.
     */
    private static String namePrefix = "MdSegmentedBar";
    private static long nameCnt = 0;
    /**
     * Assigned at the start of each write() from graphObj. The menu writer reads its variable
     * hotspots.
     */
    private SegmentedBar segmentedBar;
    /**
     * Reassigned on every write(). Column labels, column counts and drill labels are all read from
     * it, so the map, menu and height-check helpers depend on write() having set it first.
     */
    private MdTo2dTable md2d;
    /**
     * Built anew each time the client map writes its menu areas, then written after the IMG tag.
     * When the chart is three dimensional the map is skipped, so this keeps whatever an earlier
     * write() assigned.
     */
    protected MenuChart menuBar;              
    
    /**
     * Icon file names are appended to getImageLocation(). Disabled menu items use the same names
     * with "Gray" put in front, for example "GrayChartUp.gif".
     */
    private static final String upArrowImage = "ChartUp.gif";    
    private static final String downArrowImage = "ChartDown.gif";              
    private static final String checkMarkImage = "ChartSelect.gif";            
    private static final String emptyImage = "ChartBlank.gif";            
    private static final String topImage = "ChartTop.gif";            
    /**
     * Passed to the menu bar as the prefix for its style class names.
     */
    private static String menuPrefix = "chart";    
           
    /**
     * Prefix for the resource keys of the menu strings "drillTop.txt", "drillUp.txt",
     * "drillDown.txt" and "more.txt".
     */
    private static final String RB_KEY = "MDChart.";             
    private static final String COMMON_RB_KEY = "Common.";             
    
    /**
     * Upper limit on dependent columns listed directly in a column menu. When more columns exist,
     * a "more..." item opens a selector listing all of them.
     */
    private static int MAXLABELS = 5;    
    
    /**
     * Text attribute maps applied to axis value styles. The "on" map turns underlining on, and the
     * "off" map sets UNDERLINE to the value -1.
     */
    private Hashtable textUnderlineOn = new Hashtable();                    
    private Hashtable textUnderlineOff = new Hashtable();                          
    
    private HttpServletResponse response;          
    /**
     * Ten x,y pairs of menu positions, recreated with zeros on each write(). The menu writer fills
     * them in order for polygon hotspots, and they are then handed to setSelectionImage.
     */
    private int xy[][];               
    /**
     * One-based level of the column axis whose label heads column menus. buildMenu reads
     * myLabels[columnLevel - 1], and setVariable's role 15 case replaces it.
     */
    private int columnLevel = 1;
    /**
     * Set to true in write() for some browsers and set nowhere to false, so once true it stays
     * true for this instance. When true, the chart is wrapped in a positioned div and the menu
     * script receives element ids and events.
     */
    private boolean w3c = false;      
    /**
     * Label of the column last chosen as height. checkResponseRoles uses it to find that column
     * again if its index has moved. It is null until the first map write records one.
     */
    String  currentHeightLabel=null;   
    
    /**
    * An empty constructor for a MD segmented bar chart.
    */
    public MDSegmentedBar()
        {
        // Each instance first gets a generated unique name. The constructors that take a name
        // overwrite it afterwards.
        super();
        setName(getNextName());   
        // The chart listens to its own property changes.
        this.addPropertyChangeListener(this);         
        textUnderlineOn.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        // -1 is the value that textUnderlineOff assigns to the underline attribute.
        textUnderlineOff.put(TextAttribute.UNDERLINE, new Integer(-1));                                         
        } 
      
    /**
    * A constructor for a MD segmented bar chart.
    */ 
    public MDSegmentedBar(String name, ModelInterface mi)
        {
        // Runs the no-argument constructor first, so the listener and the style maps are set up
        // before the given name and model are applied.
        this();
        setName(name);
        setModelInterface(mi);		
		}   
     
    /**
    * A constructor for a MD segmented bar chart.
    */ 
    public MDSegmentedBar(String name, ModelInterface mi, HttpServletRequest req,HttpServletResponse resp)
        {
        this(name, mi);
        setResponse(resp);
        setRequest(req);
        } 
    
    /**
     * The counter is static and shared by all instances, so increment, wrap and read happen under
     * one class-level lock. The first names are "MdSegmentedBar1", "MdSegmentedBar2" and so on. On
     * reaching Long.MAX_VALUE the counter restarts at 0 and an underscore is added to the prefix,
     * so later names such as "MdSegmentedBar_1" don't repeat earlier ones.
     */
    private static synchronized String getNextName()
        {
        nameCnt++;
        if ( nameCnt == Long.MAX_VALUE )
            {
            nameCnt = 0;
            namePrefix = namePrefix + "_";
            }
        return namePrefix + nameCnt;
        }   
    
    /** 
    * Write a chart
    * 
    * @param out a printWriter to write to.
    */
    public void write(PrintWriter out) throws IOException
        {    
        // graphObj must hold the servlet beans SegmentedBar, or this cast throws
        // ClassCastException before any output is written.
        segmentedBar = (com.ralnoro.servlet.beans.graphics.SegmentedBar)graphObj;
      
        if (mi == null)
            throw new IOException("Model not set");
        
        md2d = getTwoDimensionalDataModel();
        if (md2d == null)
            throw new IOException("2D Model is null");
                    
        //clear the stored commands        
        if (commandProcessor != null)
            commandProcessor.removeAllStoredCommands(this); 
        
	    response = getResponse(); // get the response object   
        // A fresh zeroed table each time, so menu positions from the last write don't carry over
        // to this one.
        xy = new int [10][2];        
        //check the user agent for supporting w3c Dom
        if (getRequest() != null)
            {
            // A browser type of "MSIE" turns w3c on. Any other browser needs a version that
            // contains a dot after its first character and parses above 4.9: "5.0" qualifies,
            // while "4.7" and "5" don't. A version with a dot that isn't a plain number, such as
            // "5.0b", makes Double.valueOf throw NumberFormatException.
            ClientInfo ci = new ClientInfo(getRequest());   
            if (ci.getBrowserType().equalsIgnoreCase("MSIE"))
                {
                w3c = true;
                }   
            else
                {
                String type = ci.getBrowserVersion();
                if (type.indexOf(".") > 0 && Double.valueOf(type).doubleValue() > 4.9)
                    {
                    w3c = true;
                    }             
                }        	
            }
		
		// Must follow the assignment of md2d, because the height check reads column labels from
		// it.
		checkResponseRoles();         
                       
        // Painting is held off while the model and the five label styles change, and turned back
        // on once they are all set.
        enableDirectPaint(false);  
        disableFullPaint();
                        
		segmentedBar.setModelInterface(md2d);
        // Turns on variable hotspots, which the menu writer later reads to place menu areas over
        // the axis labels.
        segmentedBar.setVariableHotspotsEnabled( true );
        
        // Each axis title label and the segment legend label are drawn bold and blue.
        TextStyle labelStyle = getColumnAxisStyle().getLabelStyle();
        labelStyle.setColor(Color.blue);
        labelStyle.setBold(true);        
        
        labelStyle = getGroupAxisStyle().getLabelStyle();
        labelStyle.setColor(Color.blue);
        labelStyle.setBold(true);
        
        labelStyle = getRowAxisStyle().getLabelStyle();
        labelStyle.setColor(Color.blue);
        labelStyle.setBold(true);
        
        labelStyle = getSegmentLegendStyle().getLabelStyle();
        labelStyle.setColor(Color.blue);
        labelStyle.setBold(true);        
       
        
        labelStyle = getHeightAxisStyle().getLabelStyle();
        labelStyle.setColor(Color.blue);
        labelStyle.setBold(true);                  
                     
        enableFullPaint();
                

        //the image map is named after the chart
        setUseMap(getName());  
     
        // no client map for three dimensional charts               
        if (getDepth() != DepthTypes.THREE_DIMENSION)            
            {
            // Writing the map also sets link colors and underlining on the value styles and fills
            // xy. Because it runs before directPaint, those styles are already in place when the
            // image is painted.
            writeClientMap(out);      		
            }
        out.flush();	    
	    directPaint();
        // Passes on the menu positions gathered while the map was written.
        setSelectionImage(xy); 
        writeHtml(out);         
        if (menuBar != null)
        	{
        	// An IOException from the menu bar is swallowed, so the chart HTML already written
        	// stays complete.
        	try
        		{
        		menuBar.write(out);
        		}  
        	catch (IOException e)
        		{}      		        	
        	} 
        }   
        
        
    //Called by write() to output the IMG tag.
    private void writeHtml(PrintWriter out) throws IOException  
        {        
        // Builds the IMG tag, optionally wrapped in a link and, for w3c browsers, in a one-cell
        // table. Attributes whose getters return null, an empty string or -1 are left out.
        String uri = null;  
        boolean localHotspots = false;
        
        //Prolog
        String prolog = getTagProlog();
        if (prolog != null)        
            out.write(prolog); 
        
    	if (w3c)
    	    {       
    	    // The div id "div" plus the chart name and the IMG id "id" plus the chart name are the
    	    // element names that the w3c menu script calls refer to.
    	    out.println("<table border=\"0\" cellPadding=\"0\" cellSpacing=\"0\">");	    
    	    out.println("<tr>");
    	    out.println("<div id=\"div" + getName() + "\" " + "style=\"position:absolute\">");    
    	    out.println("<td>");	        
    	    }
	       
        //Anchor Tag	
        String href = getURL();  
        // When a URL is set, the whole image becomes one link, and the tag is later closed with
        // "></a>".
        if (href != null && href.length() > 0)
            {
            localHotspots = true;
            out.println("<a href=\"" + href + "\">");
            }         
        out.print("<img id=\"" + "id" + getName()  +"\" name=\"" + getName() +  "\"");    
        
        //Image Tag	 		                    
		String imageSrc = getImage();
        if (imageSrc != null && imageSrc.length() > 0)     
            {
            out.print(" src=\"" + imageSrc + "\"");                 
            }
        else
            {
            // When no explicit image source is set, the src points at the content servlet, which
            // is given the chart name as SRC. A random SRCID from 0 to 100000 makes the URL differ
            // between writes. The bytes and content type are put in the session under the chart
            // name plus "contentBytes" and "type". With no request there is no session, and the
            // tag gets no src.
            HttpServletRequest req =  getRequest();    
            HttpSession session = null;
            if (req != null)
                {
                session = req.getSession();           
                }                                                               
            if (session != null)
                {
                uri = req.getContextPath() +  getContentServletURL() + "?SRC=" + getName() + "&" + "SRCID=" +  Math.round((Math.random() * 100000)) ;
                if ( response != null )
				    {
				    // Lets the container add the session id to the URL when cookies are
				    // unavailable.
				    uri = response.encodeURL( uri );
				    }
				out.print(" src=\"" + uri + "\"");                                                                                                                         
                session.setAttribute(getName() + "contentBytes",getByteStream());
                session.setAttribute(getName() + "type",getContentType());
                }               
            }
                         	 	        	 		
  	    //AltText Tag
	    String altText = getAlternateText();
        if (altText != null && altText.length() > 0)
            {
            out.print(" alt=\"" + altText + "\"");
            }	


        //Alignment Tag
        String align = getAlignment();
        if (align != null && align.length() > 0)
            {
            out.print(" align=\"" + align + "\"");
            }	
		
        //UseMap
        String imgMap = getUseMap();
        if (imgMap != null && imgMap.length() > 0)
            {          		 
            out.print(" usemap=\"#" + imgMap + "\"");
            }
            
		//Width
        int width;
        // -1 means unset for width, height, spacing and border, and then the attribute is omitted.
        if ((width = getWidth()) != -1)
            {
            out.print(" width=\"" + Integer.toString(width) + "\"");
            }	
            
		//Height
        int height;
        if ((height = getHeight()) != -1)
            {
            out.print(" height=\"" + Integer.toString(height) + "\"");
            }
            
		//VerticalSpace
        int vspace;
        if ((vspace = getVerticalSpace()) != -1)
            {
            out.print(" vspace=\"" + Integer.toString(vspace) + "\"");
            }	
            
		//HorizontalSpace
        int hspace;
        if ((hspace = getHorizontalSpace()) != -1)
            {
            out.print(" hspace=\"" + Integer.toString(hspace) + "\"");
            }
		
		//Border                  
        int border;
        if ((border = getBorderWidth()) != -1)
            {
            out.print(" border=\"" + Integer.toString(border) + "\"");
            }
            
            
        // The superclass writes its remaining attributes into the still-open tag. Only after that
        // is the tag closed.
        super.write(out); 
        
		//the above handles the rest, lets close this tag.
		if (localHotspots)
                {
                out.println("></a>");		
                }
		else
		        {		
                out.println(">");
		        }
        
        
        if (w3c)
		    {
		    out.println("</td>");
		    out.println("</div>");
		    out.println("</tr>");
		    out.println("</table>");		
	        }
        
        //Epilog
        String epilog = getTagEpilog();
        if (epilog != null)    
            out.write(epilog);				
        }            
            
            
    /**
    * Get the action URL for form processing.
    * @return String the action URL.
    */    
    public String getFormAction()
        {	
        // An explicit form action takes priority. Otherwise the request URI without its query is
        // used, and an empty action, the same page, when there is no request.
        HttpServletRequest req = getRequest();
        if (formAction != null)
            {
            return formAction;
            }   
                          
        if (req != null)
            {
            String a = req.getRequestURI();
            // Drops any query part: "/app/chart?x=1" becomes "/app/chart".
            int index = a.indexOf("?");
            if (index > -1)
                {
                return a.substring(0, index);
                }
            return a;
            }
        return "";
        }
    
    /**
    * Set the action URL for form processing.
    * @param formAction the action URL.
    */            
    public void setFormAction(String formAction)
        {
        this.formAction = formAction; 
        }        
    
    //change the colors of the links
    public void enableLinkColor(int panePart)
        {
        // Pane part codes are 1 column, 2 row, 3 group and 4 segment. Any other value changes
        // nothing. The matching value style is made fixed size, underlined and blue so its labels
        // look like links.
        TextStyle ts = null;
        if (panePart == 1)          // column
            {
            ts = getColumnAxisStyle().getValueStyle();
            }
        else if (panePart == 3)     // group
            {
            ts = getGroupAxisStyle().getValueStyle();
            }
        else if (panePart == 2)     // row
            {
            ts = getRowAxisStyle().getValueStyle();
            }    
        else if (panePart == 4)     // segment
            {
            ts = getSegmentLegendStyle().getValueStyle();
            }        
        if (ts != null)
            {
            ts.setFixedSize(true);
            ts.setAttributes(textUnderlineOn);
            ts.setColor(Color.blue);
            }            
        }
        
    //change the colors of the other links
    public void disableLinkColor(int panePart)
        {
        // Uses the same pane codes as enableLinkColor, but sets the value style back to black with
        // the underline attribute set to -1.
        TextStyle ts = null;
        if (panePart == 1)          // column
            {
            ts = getColumnAxisStyle().getValueStyle();
            }
        else if (panePart == 3)     // group
            {
            ts = getGroupAxisStyle().getValueStyle();
            }
        else if (panePart == 2)     // row
            {
            ts = getRowAxisStyle().getValueStyle();
            }        
        else if (panePart == 4)     // segment
            {
            ts = getSegmentLegendStyle().getValueStyle();
            }        
        if (ts != null)
            {
            ts.setFixedSize(true);
            ts.setAttributes(textUnderlineOff); 
            ts.setColor(Color.black);
            }        
        }         
    
    
    /**
     * Each call asks a new MDChartCommand for the next command name, so every generated link gets
     * its own CMDNAME. The separator is "&" when the form action already holds a "?". For example,
     * "/app/chart" with "&INDEX=1" appended gives "/app/chart?CMDNAME=<next>&CMDTARGET=<chart
     * name>&INDEX=1".
     */
    private String getTag(String toAppend)
        {
        MDChartCommand mdcmd = new MDChartCommand();
        String addParms = "?";
        if (getFormAction().indexOf("?") >= 0)
            {
            addParms = "&";
            }
        String retVal = getFormAction() + addParms + "CMDNAME=" + mdcmd.getNextCommandName() 
            + "&CMDTARGET=" + getName() + toAppend;
	    // Need the response object so that if the user do not have
	    // cookies enabled in their browser , then url is rewritten to ensure a
	    // session is maintained 
	    if ( response != null )
			    {
			    return response.encodeURL(retVal);
			    }
	    return retVal;
        }
        
        
    /**
     * Only the first entry of the list is read. Its key is the variable role and its value is a
     * column index into md2d, for example key 4 with value 6 makes segments automatic and names
     * them after column 6's label. Roles 1, 2, 3 and 4 use the same codes as the menu links. 11
     * selects the height column and 15 sets columnLevel. Any other role only turns full painting
     * off, which stays off until write() turns it back on.
     */
    public void setVariable(AssociationList list)
        {
        Integer key = (Integer)list.getKey(0);
        int index = ((Integer)list.get(key)).intValue();
        int varNum = key.intValue();	
        	
        String columnLabel = null;
        try
            {
            // If the label lookup fails, columnLabel stays null and that null is given as the
            // variable name.
            columnLabel = md2d.getColumnLabel(index).toString();
            }
        catch (TableException te)
            { }
        // Turn off full painting
        disableFullPaint();
           	
        // For the axis roles, the variable is switched to automatic and renamed to the column
        // label rather than given an index directly.
        if (varNum == 1)            // column
            {
            getColumnVariable().setAutomatic(true);
            getColumnVariable().setName(columnLabel);
            }
        else if (varNum == 4)       // segment
            {
            getSegmentVariable().setAutomatic(true);
            getSegmentVariable().setName(columnLabel);
            }
        else if (varNum == 3)       // group
            {
            getGroupVariable().setAutomatic(true);
            getGroupVariable().setName(columnLabel);
            }
        else if (varNum == 2)       // row
            {
            getRowVariable().setAutomatic(true);
            getRowVariable().setName(columnLabel);
            }
        else if (varNum == 11)      // height
            {
            getHeightVariable().setIndex(index);
            // Clears the remembered height label. The next map write records the label of the new
            // index, and checkResponseRoles doesn't pull the index back to the old column in the
            // meantime.
            setCurrentHeightLabel(null);
            }   
        else if (varNum == 15)      // column axis level
            { // if user changes the mappings 
            // The index here is a level number, not a column index. buildMenu uses it minus one as
            // an array position into the column levels.
            this.columnLevel = index;           
            }
        }     
            

  /**
    * Print all of the hotspot info to the PrintWriter as HTML
    * <area> tags 
    * 
    * @param out a printWriter to write to.
    */
    private void writeClientMap(PrintWriter out)  throws IOException 
        {
        // ids collects one entry per position, with the role code as key and the column label as
        // value, for each role that has a valid index. The menu writer builds one pop-up per
        // entry.
        final AssociationList ids = new AssociationList();
        int count=0;
        
        out.println("<map name=\"" + getName()+ "\">");   
        String columnLabel = null;
        int levels = 0;        	
        try
            {
            // levels is the length of getLevels(1), the same array buildMenu uses for rows, and it
            // stays 0 if that lookup throws. Every axis index is compared against it.
            levels = getLevels(1).length;
            }
        catch (TableException te)
            {	
            }  
            
        //column
        int axisRole = 1;
        int variableIndex = getColumnVariable().getIndex(); 
        // An index past levels is reset (the column to 1 and the other axes to 0) and made
        // automatic, and that role gets no areas and no menu on this write. An index of 0 or below
        // skips the role as well.
        if (variableIndex > levels)
            { // index out of range, reset
            getColumnVariable().setIndex(1);
            getColumnVariable().setAutomatic(true);
            }    
        else if (variableIndex > 0)
            {
            try
                {
                // If this lookup throws, columnLabel keeps the label from the previous role, or
                // null for the first role.
                columnLabel = md2d.getColumnLabel(variableIndex).toString();	
                }
            catch (TableException te)
                { }
                
            int dataPart = -1;
            // Drilling is offered only when the label is drillable and the level isn't already
            // expanded. dataPart is then the blob value ID that carries the drill value: 1 for
            // column values, 3 for segments, 2 for groups and 4 for rows. With -1 no value ID
            // matches, so areas get no href, and the value style is drawn as plain text.
            if (isGraphDrillable(columnLabel) && isExpandedIndex(1, variableIndex) == false)
                {
                dataPart = 1;
                enableLinkColor(1);
                }
            else
                {
                dataPart = -1;
                disableLinkColor(1);
                }  
            writeClientMapDrillTags(out, getColumnValueHotspots(), columnLabel, dataPart);    	
            // Column drilling is attached both to the column axis labels and to the chart elements
            // themselves.
            writeClientMapDrillTags(out, getElementHotspots(), columnLabel, dataPart);            
            ids.add(count, new Integer(axisRole), columnLabel);
            count++;            
            }

        //legend
	    axisRole = 4;
        variableIndex = getSegmentVariable().getIndex();           
        if (variableIndex > levels)
            { // index out of range, reset
            getSegmentVariable().setIndex(0);
            getSegmentVariable().setAutomatic(true);
            }               
        else if (variableIndex > 0)
            {
            try
                {
                columnLabel = md2d.getColumnLabel(variableIndex).toString();	
                }
            catch (TableException te)
                { }                
            int dataPart = -1;
            if (isGraphDrillable(columnLabel) && isExpandedIndex(1, variableIndex) == false)
                {
                dataPart = 3;
                enableLinkColor(4);
                }   
            else
                {
                dataPart = -1;
                disableLinkColor(4);
                }	
                
            writeClientMapDrillTags(out, getSegmentValueHotspots(), columnLabel, dataPart);
            ids.add(count, new Integer(axisRole), columnLabel);
            count++;
            }
            
        //group
        axisRole = 3;
        variableIndex = getGroupVariable().getIndex(); 
        if (variableIndex > levels)
            { // index out of range, reset
            getGroupVariable().setIndex(0);
            getGroupVariable().setAutomatic(true);
            }          
        else if (variableIndex > 0)
            {
            try
                {
                columnLabel = md2d.getColumnLabel(variableIndex).toString();	
                }
            catch (TableException te)
                { }                
            int dataPart = -1;
            if (isGraphDrillable(columnLabel) && isExpandedIndex(1, variableIndex) == false)
                {
                dataPart = 2;
                enableLinkColor(3);
                }  
            else
                {
                dataPart = -1;
                disableLinkColor(3);
                } 
            writeClientMapDrillTags(out, getGroupValueHotspots(), columnLabel, dataPart);              
            ids.add(count, new Integer(axisRole), columnLabel);
            count++;      
            }
            
        //row
	    axisRole = 2;
	    variableIndex = getRowVariable().getIndex(); 
        if (variableIndex > levels)
            { // index out of range, reset
            getRowVariable().setIndex(0);
            getRowVariable().setAutomatic(true);
            }            	          	
	    else if (variableIndex > 0)
	        {  	
            try
                {
                columnLabel = md2d.getColumnLabel(variableIndex).toString();	
                }
            catch (TableException te)
                { }                
            int dataPart = -1;
            if (isGraphDrillable(columnLabel) && isExpandedIndex(1, variableIndex) == false)
                {
                dataPart = 4;
                enableLinkColor(2);
                }      
            else
                {
                dataPart = -1;
                disableLinkColor(2);
                }  
            writeClientMapDrillTags(out, getRowValueHotspots(), columnLabel, dataPart);              	 		
            ids.add(count, new Integer(axisRole), columnLabel);
            count++;  
            }
            
        //height
		axisRole = 11;	            
        variableIndex = getHeightVariable().getIndex(); 
    	// The height role is recorded only if its label can be read. That label is also remembered
    	// for checkResponseRoles.
    	if (variableIndex > 0)
            {
    	    try
                {
    	        columnLabel = md2d.getColumnLabel(variableIndex).toString();	
    	        setCurrentHeightLabel(columnLabel);
                ids.add(count, new Integer(axisRole), columnLabel);
                count++;                
                }
    	    catch (TableException te)
                { }                
            }
            
        // Menu areas and a new menu bar are produced only when at least one role was recorded.
        // Otherwise menuBar keeps its earlier value.
        if (count > 0)
          {        
          writeClientMapMenuTags(out,segmentedBar.getVariableHotspots(),ids);   
          }                   
        out.println("</map>");         
        }      
        
        
    /**
     * Writes one area per blob that has values. The blob value IDs used are 5 for the percentage,
     * 1 for the label, 2 for the sub-label and 3 for the tooltip, and the ID equal to dataPart
     * supplies the drill value. A null array writes nothing.
     */
    private void writeClientMapDrillTags(PrintWriter out, Blob[] blobs, String parentLabel, int dataPart)
        {
        if (blobs == null)
            {
            return;
            }            
        for (int i = 0; i < blobs.length; i++)
            {
            Blob b = blobs[i];
            
            if (b != null && b.getValueCount() > 0)
                {
                out.print("<area shape=\"Polygon\" ");  
                String label = null;
                String subLabel = null;   
                String toolTip = null;
                String pct = null;
                for (int j = 0; j < b.getValueCount(); j++)
                    {
                    if (b.getValueIDAt(j) == 5)
                        {
                        pct = b.getFormattedValueAt(j);
                        }
                        
                    if (b.getValueIDAt(j) == 1)
                        {
                        label = b.getFormattedValueAt(j);
                        }                        
                        
                    if (b.getValueIDAt(j) == 2)
                        {
                        subLabel = b.getFormattedValueAt(j);
                        }
                                         
                    if (b.getValueIDAt(j) == 3)
                        {
                        toolTip = b.getFormattedValueAt(j);
                        }
                    
 					// The drill command comes from an association of the parent label with this
 					// blob's raw value. A null command leaves the area without an href.
 					if (b.getValueIDAt(j) == dataPart)
                        {            
                        AssociationList values = new AssociationList();
						values.add(0,parentLabel,b.getValueAt(j));				
                        String value = getGraphDrillCommand(values);
                        if (value != null)
                            {
                            String addParms = "?";
                            if (getFormAction().indexOf("?") >= 0)
                                {
                                addParms = "&";
                                }
                            String retVal = getFormAction() + addParms + "CMDNAME=" + value;
                            if (response != null)
                                {
                                    retVal =  response.encodeURL(retVal);
                                }	                            
                            out.print("href=\"" + retVal + "\"");                             
                            }                                
                        }                                 
                    }
                // Alt text is written only when both a label and a percentage were found and data
                // tips are enabled. For example, a sub-label "East", label "Q1", tooltip "Units"
                // and percentage "25%" give "East.Q1, Units : 25%".
                if (label != null && pct != null)
        	        {
            		if (getDataTipStyle() != DataTipStyles.NONE)
            		  	{
            			out.print(" alt=\"");
            	        if ( subLabel != null)
    	                    out.print(subLabel + ".");
            	        out.print(label);
            	        if ( toolTip != null)
    	                    out.print(", " + toolTip);                    	                    
            	        out.print(" : " + pct + "\"");
            		    }
        	        }
	            int  j = 0;
                int areaCount = b.getAreaCount();
                // Coordinates are written only for polygons with more than two points. Every point
                // is printed as integer x,y pairs separated by commas, with no comma after the
                // last, for example "0,0,10,0,10,5".
                if (areaCount > 2)
	                {				    				    				    				 
    	            if (b.getAreaType() == Blob.POLYGON)    // polygon
    	                {
	                    out.print(" Coords=\"");
	                    for (j = 0; j < (b.getAreaCount() - 1); j++)
	                        {
	                        out.print((int)b.getXAt(j) + "," + (int)b.getYAt(j) + ",");
	                        }
                        out.print((int)b.getXAt(j) + "," + (int)b.getYAt(j));
                        }
                    }
                    
                out.println("\">");  
                } 
            }              
        }
        
        
    
    //write out the client map info for the variable menus
    //variables without a hotspot share one area covering the whole image
    private void writeClientMapMenuTags(PrintWriter out, Blob[] blobs, AssociationList hotspotInfo)
        {           
        menuBar = new MenuChart();
        // The menu bar's unique id makes the script function names and element ids distinct for
        // each chart, for example "MENUBAR7_showPop".
        long batchId = menuBar.getUniqueMenuBarId();   
        String menuBarName = "MENUBAR" + batchId;    
        int dropper = 1;
        boolean selDefined = false;      
        int xyCount = 0;
        int  x = 0;              
        Menu myMenu = null;
        int myRole = 0;
        Menu subMenu = new Menu("", null);
        
        //set a custom prefix for the style classes
        menuBar.setStyleClassPrefix(menuPrefix);
        
        //set target frame
        menuBar.setRequest(getRequest());  
        menuBar.setResponse(getResponse());  
        menuBar.setTarget(getSelectorTarget());
        
        for (int passes = 0; passes < 2; passes++)
            {                
            for (int i = 0; i < hotspotInfo.count(); i++) 
                {
                StringBuffer sb = new StringBuffer();           
                Integer key = (Integer)hotspotInfo.getKey(i);
                String label = (String)hotspotInfo.get(key);
                int role = key.intValue();	 
                Blob myBlob = getHotspot(blobs,role);         	 	          
                
                // first pass handles variables with a hotspot, second pass the others
                if ((myBlob == null && passes == 0) || (myBlob != null && passes == 1)) 
                    {
                    continue;
                    }             
            	    
                // A null menu, for example when a row label matches no level, means this role gets
                // no area and uses no dropper number.
                Menu someMenu = buildMenu(label, role);  
                if (someMenu != null)
                    {
            
                    // **************** begin variable selection menu ****************	    	      
                    int xPos = 0, yPos = 0;
                    //without a hotspot, cover the whole image                   
            
                    if (myBlob == null)
                        {                            
                        // A role without its own hotspot gets a rectangle over the whole image,
                        // using getWidth() and getHeight() as the far corner.
                        out.print("<area shape=\"rect\" ");
                        out.print(" Coords=\"" + "0, " + "0," +
                                                getWidth() + "," + 
                                                getHeight() + "\" ");
                        }
                    else if (myBlob != null)
                        {  
                        out.print("<area shape=\"Polygon\" ");  
                        
                        int nPoints = myBlob.getAreaCount();		    	  
                        if (nPoints > 2)
                            {
                            if (myBlob.getAreaType() == Blob.POLYGON)    // polygon
                                {
                                out.print(" Coords=\"");
                                for (x = 0; x < (nPoints - 1); x++)
                                    {
                                    // Points 2 and 3 are shifted 15 pixels to the right, which
                                    // widens the area, so an x of 100 is written as 115.
                                    out.print((int)myBlob.getXAt(x) + ((x == 2 || x == 3) ? 15 : 0) + "," + (int)myBlob.getYAt(x) + ","); 		                    
                                    }
                                out.print((int)myBlob.getXAt(x) + "," + (int)myBlob.getYAt(x));
                                out.println("\" ");
                                
                                // The menu is anchored at the polygon's last point for w3c
                                // browsers and at its second point otherwise.
                                if (w3c)
                                   {
                                   xPos = (int) myBlob.getXAt(x);
                                   yPos = (int) myBlob.getYAt(x);
                                   }                                     
                                else
                                   {
                                   xPos = (int) myBlob.getXAt(1);
                                   yPos = (int) myBlob.getYAt(1);
                                   }
                                // The stored position is the x of point 2 and the y halfway
                                // between points 2 and 3. For example, y values of 40 and 60 give
                                // 50. A row is filled only for polygons with more than three
                                // points, but xyCount advances for any polygon, so a skipped row
                                // stays zero.
                                if (nPoints > 3)
                                    {
                                    // The stored position is the x of point 2 and the y halfway
                                    // between points 2 and 3. For example, y values of 40 and 60
                                    // give 50. A row is filled only for polygons with more than
                                    // three points, but xyCount advances for any polygon, so a
                                    // row that is skipped keeps whatever it held before.
                                    xy[xyCount][0] = (int) myBlob.getXAt(2);
                                    xy[xyCount][1] = (int) myBlob.getYAt(2) +
                                        ((int)myBlob.getYAt(3) - (int)myBlob.getYAt(2))/2;
                                    }
                                xyCount++;
                                }
                            }
                        }			
        			    
                    if (someMenu != null)
                        {		                        
                        // The w3c script takes the dropper, the IMG and div ids and the event as
                        // quoted strings. The other form refers to the dropper object and
                        // document.<chart name> directly.
                        if (w3c)
                           {
                           sb.append("href=\"javascript: void 0;\" ");
                           sb.append(" onClick=\"");
                           sb.append(menuBarName + "_setMenuLocation('" + menuBarName + "_dropper_" + dropper + "','" + "id" + getName()+ "'" + 
                               "," + "'" + "div" + getName() + "'" + "," + xPos + "," + yPos + ");");		                
                           sb.append(menuBarName + "_showPop('" + menuBarName + "_dropper_" + dropper + "'" 
                                           + ","
                                   + "'td" + dropper + "_" + batchId + "',");	
                           }		
                        else
                           {
                           sb.append("href=\"#\"");
                           // A position of 0,0, which the whole-image rectangle always has, opens
                           // the menu on click. Otherwise hovering opens it.
                           if (xPos == 0 && yPos == 0)            		            		
                               {           			
                               sb.append(" onclick=");
                               } 
                           else
                               {
                               sb.append(" onmouseover=");
                               } 
                           sb.append("\"");
                           sb.append(menuBarName + "_setMenuLocation(" 
                              + menuBarName + "_dropper" + dropper + "," + "document." + getName() +"," + xPos + "," + yPos + ");");		                
                           sb.append(menuBarName + "_showPop(" 
                                           + menuBarName + "_dropper" + dropper );	
                           }  

                        if (w3c)
                           {
                           sb.append("'DIVPOS" + dropper +"_" + batchId + "', event");
                           sb.append("); " + menuBarName + "_hideSubmenu('', event)\"  ");
                           }
                        else
                           {    				                		    
                           sb.append("); " + menuBarName + "_hideSubmenu()\"  ");
                           }   
                        
                        out.print(sb.toString());	
            
                        // ***************** end variable selection menu ****************
            	        
                        dropper++;
            
                        // The first role without a hotspot is held back in myMenu. When a second
                        // one arrives, both are relabelled with their variable names and put into
                        // subMenu, and selDefined keeps the first from being added twice.
                        if (myBlob == null)
                            {
                            if (myMenu != null)
                                {
                                if (selDefined == false)
                                    {
                                    myMenu.setLabel(getVariableLabel(myRole));
                                    subMenu.add(myMenu);
                                    }
                                selDefined = true;
                                someMenu.setLabel(getVariableLabel(role));
                                subMenu.add(someMenu);
                                }
                            else
                                {
                                myMenu = someMenu;
                                myRole = role;
                                }
                            }
                        else
                            {
                            try
                                {
                                menuBar.add(someMenu);
                                }  
                            catch (IOException e)
                                {}   		
                            }
            		        
                        out.print(" >");  	 	                
                        }                
                    }
                }
            }
       
        try
            {      
            // Several menus without a hotspot go in as one submenu, and a single one goes in
            // directly.
            if (selDefined == true)
                menuBar.add(subMenu);
            else if (myMenu != null)
                menuBar.add(myMenu);           
            }
        catch (IOException e)
            {}		
    }        
 
  	/**
  	 * Builds the drill and variable menu for one role, or returns null when the label can't be
  	 * placed or no item was counted. Row roles work on the row axis (index 1) with the given
  	 * label. Column roles use the column axis (index 0) and the label of level columnLevel, and
  	 * keep the given column label for the dependent column list. The menu is laid out as drill to
  	 * top and drill up, the other entries of the hierarchy, the dependent columns (columns only),
  	 * drill down, and finally one item per other level.
  	 */
  	private Menu buildMenu(String selectedLabel, int role)
        {
        LevelInterface[] uHierarchy = null; 
        LevelInterface[] myLabels, myHierarchy = null;
        boolean row = false;            	
        int foundLevel = -1; 
        int levelCount = 0; 
        String encodedLabel = null;
        String path = getImageLocation();   
        int localLevels=0;     
        Menu currentMenu = new Menu("",null);
        int totalItems = 0;   
        String myLabel = null;
          
        // A variable type of 2 is what sends a role down the row branch.
        if (getVariableType(role) == 2)
            {
            row = true;
            }                  
            
        try
            {
            int mappings = 0;
            myLabels = getLevels(row ? 1 : 0);
            mappings = myLabels.length;
            if (row)
                {
                // The one-argument URLEncoder.encode uses the platform's default encoding.
                encodedLabel = URLEncoder.encode(selectedLabel);
                }
            else
                {
                myLabel = selectedLabel;
                // The level label replaces selectedLabel, so for columns the hierarchy below is
                // searched by the level label rather than by the chosen column name.
                encodedLabel = myLabels[columnLevel - 1].getLabel();
                encodedLabel = URLEncoder.encode(encodedLabel);
                selectedLabel = myLabels[columnLevel - 1].getLabel();
                foundLevel = 0;              
                }
            // Levels named _ANLSYS_ or _STATS_ end the scan. levelCount counts only the levels
            // before them, and foundLevel keeps the last level whose label matches.
            for (int i = 0; i < mappings; i++)
                {
                // Levels named _ANLSYS_ or _STATS_ end the scan. levelCount counts only the levels
                // before them, and foundLevel keeps the last level whose label matches.
                if (myLabels[i].getName().equals("_ANLSYS_")
                    || myLabels[i].getName().equals("_STATS_"))
                    {
                    break;
                    }    
                if (myLabels[i].getLabel().equals(selectedLabel))
                    {
                    foundLevel = i;
                    }        
                levelCount++;
                }
            // For columns foundLevel starts at 0, so only a row label that matches no level
            // returns null here.
            if (foundLevel == -1)
                {
                return null;
                }
            else
                {
                int currentIndex = 0;
                boolean expand = false;
                String rollupLabel = null;
                int rolledLabels = 0;
                int foundRoll = 0;
                int othPos = 0;                    
                
                AxisInterface myAxis = ((StaticMultidimensionalTableInterface)mi).getAxis(row ? 1 : 0);
                
                // For an expanded row the menu is based on the level at position levelCount -
                // level. For example, with levelCount 3 and level 2 it uses index 1 and treats one
                // further label as rolled up. foundRoll records that the selection lies below that
                // base.
                if (row)
                   {
                   // For an expanded row the menu is based on the level levelCount - level. For
                   // example, with levelCount 3 and level 2 it uses index 1 and treats one further
                   // label as rolled up. foundRoll records that the selection lies below that
                   // base.
                   int level = isExpanded(myLabels[foundLevel]);      
                   if (level > 0)
                       {
                       expand = true;
                       rolledLabels = level - 1;
                       rollupLabel = myLabels[levelCount - level].getLabel();
                       if (foundLevel > (levelCount - level))
                           {
                           foundRoll = foundLevel;
                           }
                       foundLevel = levelCount - level;
                       }                                                      
                   }
                       
                // Entries of the hierarchy at the chosen level. currentIndex is the position of
                // the selected label, 0 if none matches, and localLevels counts the entries that
                // aren't system entries.
                myHierarchy = getHierarchy(myAxis,foundLevel);
                if (myHierarchy == null)
                    return null;

                for (int i = 0; i < myHierarchy.length; i++)
                    {
                    if (!myHierarchy[i].getName().equals("_ANLSYS_")
                        && !myHierarchy[i].getName().equals("_STATS_"))
                        {
                        if (myHierarchy[i].getLabel().equals(selectedLabel))
                            {
                            currentIndex = i;
                            }           
                        if (rollupLabel != null && myHierarchy[i].getLabel().equals(rollupLabel))
                            {
                            othPos = i;
                            }           
                        localLevels++;        
                        }
                    }    
    					    
                // Drill-to-top is enabled only when the selection is not the first hierarchy entry
                // and nothing is rolled up. INDEX is the negative offset back to the top, e.g.
                // currentIndex 2 sends INDEX=-2.
                if (currentIndex != 0 && foundRoll <= 0)
                    {
    				
                    currentMenu.add(new MenuItem(RB.getStringResource(RB_KEY,"drillTop.txt", getLocale()), 
                        path + topImage,getTag("&LEVEL=" + encodedLabel  + "&" + "INDEX=" + 
                            (0-currentIndex))));
                    totalItems++;                                  
                    }        
    				
                else
                    {
                    MenuItem mi = new MenuItem(RB.getStringResource(RB_KEY,"drillTop.txt", getLocale()), 
                        path + "Gray" + topImage,null);
                    mi.setEnabled(false);
                    currentMenu.add(mi);
                    }
                if (currentIndex != 0 && foundRoll <= 0)
                    {
    				
                    currentMenu.add(new MenuItem(RB.getStringResource(RB_KEY,"drillUp.txt", getLocale()), 
                        path + upArrowImage,getTag("&LEVEL=" + encodedLabel + "&" + "INDEX=" + "-1")));
                    totalItems++;                                  
                    }        
                else
                    {
                    MenuItem mi = new MenuItem(RB.getStringResource(RB_KEY,"drillUp.txt", getLocale()), 
                        path + "Gray" + upArrowImage,null);
                    mi.setEnabled(false);
                    currentMenu.add(mi);
                    }
                boolean added = false;
                int skip = 0;
                // The current entry is skipped. Entries inside the rolled-up range from othPos to
                // othPos + rolledLabels become VARIABLE links whose INDEX counts up from
                // foundLevel + 1 as skip grows. All other entries are LEVEL links.
                for (int i = 0; i < localLevels; i++)
                    {
                    if (i == currentIndex)
                        {
                        skip++;
                        continue;
                        }    
                    if (added == false)
                        {
                        currentMenu.addSeparator();
                        added = true;
                        }       
                    boolean doit = false;           
                    if ( expand && i >= (othPos) && i <= (othPos + rolledLabels))
                        {
                        doit = true;
                        }     
                    if (doit)
                        {  	  
                        totalItems++;        	  
                        MenuItem mi = new MenuItem(myHierarchy[i].getLabel(),
                           path + emptyImage, getTag("&VARIABLE=" + role + "&" + 
                               "INDEX=" + (foundLevel + skip + 1)));
                        currentMenu.add(mi);                
                        skip++;
                        }
                    else
                        {	    
                        // INDEX is the offset from the current entry. For example, with
                        // currentIndex 1, entry 3 sends INDEX=2. These items are disabled while a
                        // selection is rolled up, but they are still counted.
                        totalItems++;
                        // INDEX is the offset from the current entry. For example, with
                        // currentIndex 1, entry 3 sends INDEX=2. These items are disabled while a
                        // selection is rolled up.
                        MenuItem mi = new MenuItem(myHierarchy[i].getLabel(),
                           path + emptyImage, getTag("&LEVEL=" + encodedLabel + 
                               "&" + "INDEX=" + (i - currentIndex)));
                        if (foundRoll > 0)
                            {
                            mi.setEnabled(false);                        
                            }
                        currentMenu.add(mi);                
                        }                      
                    }

                currentMenu.addSeparator();
                added = false;
                if( !row )
                    {
                    // However many dependent columns are listed inline, they add at most one to
                    // totalItems.
                    int index = buildDependentMenu(myLabel,role,currentMenu);
                    if (index > 0)
                        {
                        totalItems++;
                        }  
                                   
                    currentMenu.addSeparator(); 
                    }
                // Drill down is enabled unless the selection is the last hierarchy entry or
                // something is rolled up. With localLevels 4, currentIndex 3 disables it.
                if( localLevels != 0 && currentIndex != (localLevels - 1) && foundRoll <= 0)
                    {
                    totalItems++;
                    currentMenu.add(new MenuItem(RB.getStringResource(RB_KEY,"drillDown.txt", getLocale()), 
                        path + downArrowImage,getTag("&LEVEL=" + encodedLabel + "&" + "INDEX=1" )));                        
                    }
                else
                    {
                    MenuItem mi = new MenuItem(RB.getStringResource(RB_KEY,"drillDown.txt", getLocale()),
                         path + "Gray" + downArrowImage,null);
                    mi.setEnabled(false);
                    currentMenu.add(mi);
                    }
                added = false;
                int htRole = 0;
                    // We need a different role for the column mapping
                if (myLabel != null)
                    htRole = 15;
                else
                    htRole = role;          
                // Each other level whose hierarchy is non-empty gets one item, labelled with that
                // hierarchy's first entry and sending INDEX as the level position plus one.
                for (int i = 0; i < levelCount; i++)
    	            {
                    if (foundLevel == i)
                        continue;
                    uHierarchy = getHierarchy(myAxis,i);
                    if (uHierarchy != null && uHierarchy.length > 0)
                        {
                        if (added == false)
                            {
                            currentMenu.addSeparator();
                            added = true;
                            }                                          
                        totalItems++;                                      
                        MenuItem hie = new MenuItem(uHierarchy[0].getLabel(),
                            path + emptyImage,getTag("&VARIABLE=" + htRole + "&INDEX=" + (i+1)));
                        currentMenu.add(hie);
                        }               
                    }
                }        
            }
        catch ( TableException e)
            {
            // Any table lookup failure drops the whole menu.
            return null;
            }	
    	// totalItems counts drill top, up and down only when enabled, but it counts every
    	// hierarchy entry and level item. A menu with none of these counted is dropped.
    	if (totalItems == 0 || currentMenu.getMenuItems() == null)
    	    return null;
    	else         		
            return currentMenu;  	    	    
        }            
        
  /**
   * Lists the data columns that follow the level columns and returns how many were added inline.
   * Column indices are one-based and start at the level count plus one. For example, with 2 levels
   * and 10 columns, columns 3 to 10 are candidates. Those are more than MAXLABELS, so only columns
   * 3 to 7 are listed inline, minus the selected one, and a "more..." item opens a selector
   * holding all eight. On a table error the count reached so far is returned.
   */
  private int buildDependentMenu(String selectedLabel, int role, Menu currentMenu)
      {
      int count = 0;
      LevelInterface[] myLabels = null;
      String path = getImageLocation();        
      int myStart = 0;
      int myNext = 0;
      try
          {
          myLabels = getLevels(1); 
          myStart = myLabels.length + 1;
          
          if ((md2d.getColumnCount() + 1) - (myStart) > MAXLABELS)
             {
             myNext = myStart + MAXLABELS;
             }
          else
             {
             myNext = md2d.getColumnCount() + 1;
             }
          
          for (int i = myStart; i < myNext; i++)
              {
              String myName = md2d.getColumnLabel(i).toString();
              // The currently chosen column is left out of the inline list, so it can show fewer
              // than MAXLABELS items.
              if (selectedLabel.equals(myName) == false)
                  {
                  count++;
                  currentMenu.add(new MenuItem(myName, path + emptyImage, 
                      getTag("&VARIABLE=" + role + "&" + "INDEX=" + i)));               
                  }    
              }
             
          int myEnd = md2d.getColumnCount() + 1;
          boolean fitsInline = true;
          // fitsInline is false when the columns do not all fit inline, and only then is the
          // selector built.
          if ( myEnd - myStart > MAXLABELS )
              {
              fitsInline = false;
              }
          
          if (fitsInline == false) // if there are more than MAXLABELS columns signify submenu
              {                
              String  moreString = RB.getStringResource(RB_KEY, "more.txt", getLocale()); 
              MDChartColumnSelector chartMenu = new MDChartColumnSelector();
              // The selector's HTML is streamed through a stored command registered for this
              // chart. The "more..." item's script passes that command's name to a function named
              // after the menu bar id.
              StreamContentCommand cmd = new MDStreamContentCommand( chartMenu, "text/html" );
	      	  if (commandProcessor != null)
					commandProcessor.addStoredCommand( this, cmd );
	    	   
              if (getFormAction().indexOf("?") >= 0)
                  {
                  // A form action that already has a query is handed to the menu bar as extra form
                  // parameters.
                  menuBar.setAdditionalFormParameters( getFormAction() );
                  }             
	    	  String functStr = "openSelectorObject" + menuBar.getUniqueMenuBarId() + "('" +
                                cmd.getName() + "')";
						   
	    	  currentMenu.add(new MenuItem(moreString + "...", 
                  path + emptyImage, "javascript:" + functStr));          
                  
     	      chartMenu.setRequest(getRequest());
              chartMenu.setResponse(getResponse()); 
              chartMenu.setTarget(getSelectorTarget()); 
              
              if (response != null && getFormAction() != null)
				 {
			     chartMenu.setFormAction( response.encodeURL(getFormAction()));
                 }
              else
			     {
				 chartMenu.setFormAction( getFormAction() );
				 }  
	    	                 
              // The selector posts back this chart as CMDTARGET and the role as VARIABLE, as
              // hidden fields. Its items are keyed by column index as a string, and the current
              // column, when found, is preselected.
              chartMenu.setSelectorType(4);    // item list
              AssociationList list = new AssociationList();
	          list.add(0,"CMDTARGET",getName());
              list.add(1,"VARIABLE",role + ""); 
	          chartMenu.setAdditionalFormParameters(list);  //list as hidden fields
              AssociationList labels = new AssociationList();    
              int off = -1;
              for (int i = myStart; i < myEnd; i++)
                  {            
                  String myName = md2d.getColumnLabel(i).toString();
                  if (selectedLabel.equals(myName))
                      {
                      off = i;                                
                      }                           
                  labels.add(0,i + "", myName);           
                  }           
              chartMenu.setItems(labels);             
              if (off != -1)
                 {
                 chartMenu.setSelectedItem(off + "");       
                 }                      
              }
          }
      catch (TableException e)
          {
          }      
      return count;
      }      

      
    
    /** 
    * Check that the height variable index still matches the
    * remembered height label and correct the index if not.
    */    
     private void checkResponseRoles()
      {
      // Keeps the height index pointing at the same column after the columns change, for example a
      // height column labelled "Sales" that moves from index 5 to 7. Only an index above 0 is
      // checked.
      int heightIndex = getHeightVariable().getIndex();                              
      if (heightIndex > 0)
         {
         String label = getCurrentHeightLabel();
		 int checked = checkLabelIndex(heightIndex, label);
         if (checked != heightIndex)
            {
            getHeightVariable().setIndex(checked);                                            
            }
         }    	
      }
      
   /**
    * Returns the index unchanged when no label is remembered or when the label at the index still
    * matches. Otherwise it scans the data columns after the level columns for the label, and if
    * the label is gone it falls back to the first data column. A failed label read at the index
    * counts as a mismatch. If the levels or the scan fail, the original index is kept.
    */
   private int checkLabelIndex(int index, String label)
       {    	
       int otherIndex = index; 
       String oldLabel = null;              	        	   	   	
       
       if (label == null)
          {
       	  return otherIndex; // state has not been initialized yet                	
          }
       
       try  
           {
           oldLabel = md2d.getColumnLabel(index).toString();                
           }
       catch (TableException te)
           { }  
           
       if (label.equals(oldLabel))
           {
           return index;
           }
       else
           {    		
           LevelInterface[] myLabels;
           int myStart, myEnd;       
           int columnIndex = 0;       
	            
           try 
               {
               myLabels = getLevels(1); 
               myStart = myLabels.length + 1;
               myEnd = md2d.getColumnCount() + 1;
               columnIndex = myStart;
               while (columnIndex < myEnd && label.equals(md2d.getColumnLabel(columnIndex).toString()) == false)
                   {
                   columnIndex++; // look for the column with this label
                   }
               if (columnIndex < myEnd) 
                   {
                   otherIndex = columnIndex;
                   }
               else
                   {
                   otherIndex = myStart;
                   }   	 
               }
           catch (TableException te)
               {
               }     
           }
       return otherIndex;    	
       } 

	 private String getCurrentHeightLabel() 
	 	{
	 	return currentHeightLabel;
	 	}
	 	
	 private void setCurrentHeightLabel(String string) 
	 	{
	 	currentHeightLabel = string;
	 	}                                 
 }
