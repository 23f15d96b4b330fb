package com.ralnoro.servlet.beans.mddbtable;

import com.ralnoro.ModelInterface;
import com.ralnoro.collection.AssociationList;
import com.ralnoro.graphics.chart.Chart;
import com.ralnoro.graphics.map.RB;
import com.ralnoro.graphics.util.visualize.Blob;
import com.ralnoro.mdtable.AxisInterface;
import com.ralnoro.mdtable.LevelInterface;
import com.ralnoro.mdtable.MdTo2dTable;
import com.ralnoro.mdtable.StaticMultidimensionalTableInterface;
import com.ralnoro.servlet.beans.mddbtable.commands.MDChartCommand;
import com.ralnoro.servlet.beans.mddbtable.commands.MDChartCommandInterface;
import com.ralnoro.servlet.beans.mddbtable.commands.MDChartCommandProcessor;
import com.ralnoro.servlet.tbeans.BaseActionTransformation;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.table.TableException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * What the chart beans over a multidimensional table share: the name, the model and its
 * MdTo2dTable view, the graph object and its image, the img tag's properties, the levels and
 * drilling of the table, the variable roles and the command processor. Roles below 10 are the
 * class variables (type 2), read from the down axis; the others are analysis variables (type 1).
 */
public abstract class BaseMDChart extends BaseActionTransformation
    implements PropertyChangeListener, MDChartCommandInterface {
    private static final int WIDTH = 400;

    private static final int HEIGHT = 300;

    private String name;

    private String kind;

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    protected ModelInterface mi;

    private MdTo2dTable md2d;

    protected Chart graphObj;

    protected MDChartCommandProcessor commandProcessor;

    private boolean directPaint = true;

    private BufferedImage image;

    private byte[] bytes;

    private int[][] selectionPoints;

    private String useMap;

    /** kind names the chart's keys in the bundle, e.g. "pie" for "MDChart.pie.1.txt". */
    protected BaseMDChart(Chart chart, String kind) {
        graphObj = chart;
        this.kind = kind;
        chart.setSize(WIDTH, HEIGHT);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public ModelInterface getModelInterface() {
        return mi;
    }

    public void setModelInterface(ModelInterface mi) {
        ModelInterface old = this.mi;
        this.mi = mi;
        changes.firePropertyChange("modelInterface", old, mi);
    }

    /** A new model gets its two-dimensional view (none unless it is a multidimensional table). */
    public void propertyChange(PropertyChangeEvent e) {
        if ("modelInterface".equals(e.getPropertyName())) {
            md2d = mi instanceof StaticMultidimensionalTableInterface
                ? new MdTo2dTable((StaticMultidimensionalTableInterface) mi) : null;
        }
    }

    public MdTo2dTable getTwoDimensionalDataModel() {
        return md2d;
    }

    public void setCommandProcessor(MDChartCommandProcessor commandProcessor) {
        this.commandProcessor = commandProcessor;
    }

    public Locale getLocale() {
        return getRequest() != null ? getRequest().getLocale() : Locale.getDefault();
    }

    /** Whether enableFullPaint paints the image at once too. */
    public void enableDirectPaint(boolean directPaint) {
        this.directPaint = directPaint;
    }

    public void disableFullPaint() {
        graphObj.disableFullPaint();
    }

    /** The chart draws at once (and its hotspots are made), and then on each change of its model. */
    public void enableFullPaint() {
        graphObj.enableFullPaint();
        if (directPaint) {
            directPaint();
        }
    }

    /** Paints the image of the chart as it is now. */
    public void directPaint() {
        image = graphObj.draw();
        bytes = null;
    }

    /**
     * Marks the points in the image where a variable's menu opens (a point 0,0 is none): a small
     * arrow pointing down, to the right of the variable's title.
     */
    public void setSelectionImage(int[][] points) {
        selectionPoints = points;
        bytes = null;
    }

    /** The painted image, with its selection marks, as GIF bytes. */
    public byte[] getByteStream() throws IOException {
        if (bytes == null) {
            Graphics2D g = image.createGraphics();
            g.setColor(Color.blue);
            for (int i = 0; selectionPoints != null && i < selectionPoints.length; i++) {
                int x = selectionPoints[i][0] + 3;
                int y = selectionPoints[i][1] - 2;
                if (selectionPoints[i][0] != 0 || selectionPoints[i][1] != 0) {
                    g.fillPolygon(new int[] {x, x + 9, x + 4}, new int[] {y, y, y + 5}, 3);
                }
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "gif", out);
            bytes = out.toByteArray();
        }
        return bytes;
    }

    public String getContentType() {
        return "image/gif";
    }

    public String getContentServletURL() {
        return "/StreamContentServlet";
    }

    public String getImageLocation() {
        return ComponentPropertyManager.getInstance(getRequest()).getImageLocation();
    }

    /** The window of the column selector and the menu links: null, the page's own. */
    public String getSelectorTarget() {
        return null;
    }

    public String getUseMap() {
        return useMap;
    }

    public void setUseMap(String useMap) {
        this.useMap = useMap;
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    // The img tag's other properties are not set on these charts (null, or -1 for a number).

    public String getTagProlog() {
        return null;
    }

    public String getTagEpilog() {
        return null;
    }

    public String getURL() {
        return null;
    }

    public String getImage() {
        return null;
    }

    public String getAlternateText() {
        return null;
    }

    public String getAlignment() {
        return null;
    }

    public int getVerticalSpace() {
        return -1;
    }

    public int getHorizontalSpace() {
        return -1;
    }

    public int getBorderWidth() {
        return -1;
    }

    /** Writes the img tag's language attribute, when there is a request to take it from. */
    public void write(PrintWriter out) throws IOException {
        if (getRequest() != null) {
            out.print(" lang=\"" + getLocale().toLanguageTag() + "\"");
        }
    }

    public int getDataTipStyle() {
        return graphObj.getDataTipStyle();
    }

    public Blob[] getElementHotspots() {
        return graphObj.getElementHotspots();
    }

    /** The variable hotspot of a role: the blob whose first value id is the role, or null. */
    public Blob getHotspot(Blob[] blobs, int role) {
        for (int i = 0; blobs != null && i < blobs.length; i++) {
            if (blobs[i].getValueCount() > 0 && blobs[i].getValueIDAt(0) == role) {
                return blobs[i];
            }
        }
        return null;
    }

    public int getVariableType(int role) {
        return role < 10 ? 2 : 1;
    }

    /** The plain name of a role, e.g. "Sector". */
    public String getVariableLabel(int role) {
        return RB.getStringResource("MDChart.", kind + "." + role + ".txt", getLocale());
    }

    private StaticMultidimensionalTableInterface getTable() {
        return (StaticMultidimensionalTableInterface) mi;
    }

    /** The levels shown on an axis: 0 across, 1 down. */
    public LevelInterface[] getLevels(int axis) throws TableException {
        return getTable().getAxis(axis).getLevels();
    }

    /** All levels of the hierarchy of the axis's i-th shown level. */
    public LevelInterface[] getHierarchy(AxisInterface axis, int i) throws TableException {
        return axis.getHierarchy(i);
    }

    /** The number of levels expanded at a level: none, the tables here do not expand. */
    public int isExpanded(LevelInterface level) {
        return 0;
    }

    /** Whether a column of the view is an expanded level: never, as above. */
    public boolean isExpandedIndex(int axis, int index) {
        return false;
    }

    /** Whether a label is a level shown down that has a level below it. */
    public boolean isGraphDrillable(String label) {
        try {
            LevelInterface[] levels = getLevels(1);
            for (int i = 0; i < levels.length; i++) {
                if (levels[i].getLabel().equals(label)) {
                    LevelInterface[] hierarchy = getHierarchy(getTable().getAxis(1), i);
                    return !hierarchy[hierarchy.length - 1].getLabel().equals(label);
                }
            }
        } catch (TableException e) {
            // not readable: not drillable
        }
        return false;
    }

    /**
     * Stores a command that drills into a value (the key at position 0 is the level's label,
     * its value the member) and gives its name; null when that cannot be drilled.
     */
    public String getGraphDrillCommand(AssociationList indices) {
        String level = (String) indices.getKey(0);
        if (commandProcessor == null || !isGraphDrillable(level)) {
            return null;
        }
        MDChartCommand command = new MDChartCommand(this, level, indices.get(level));
        commandProcessor.addStoredCommand(this, command);
        return command.getName();
    }
}
