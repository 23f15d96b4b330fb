/*
 * Tests ESRIMap against the ContinentalUS_Projected map service. map() builds a connected map with
 * distinct colours, so any pixel's colour tells its class, missing value, plain fill or selection.
 * Pixels are read from the rendered GIF at fixed feature centres, and identify names the feature
 * under a pixel. Each test's steps run in order on one map, because zooming, visibility, subsets,
 * selections and classifications carry into later calls.
 */
package com.ralnoro.graphics.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ESRIMapTest {
    /**
     * This maps each layer to the key field that select, selectLayerAndField and getSelectList use
     * for it.
     */
    private static final Map<String, String> FIELDS = new HashMap<String, String>();
    static {
        FIELDS.put("usregions", "SUB_REGION");
        FIELDS.put("states", "STATE_FIPS");
        FIELDS.put("counties", "FIPS");
    }
    /**
     * Each constant packs a setter's RGB from map(); S is (200,0,0), which is 0xC80000.
     */
    private static final int S = 0xC80000, M = 0x00C800, E = 0x0000C8, MISS = 0x780078, DEF = 0x00FFFF, SEL = 0xFFFF00;
    /**
     * Washington, the sixth pixel, has no value here, so it stays in the default colour.
     */
    private static final String[] COUNTIES = {"06001", "06037", "06073", "41051", "41039"};
    // centre pixels of Alameda, Los Angeles, San Diego, Multnomah, Lane and Washington in an 80x60 image
    private static final int[] PIXELS = {6, 47, 20, 47, 33, 47, 10, 27, 30, 27, 10, 10};

    /**
     * Size, connect and getMap come before the colours are set.
     */
    private static ESRIMap map(int w, int h) throws Exception {
        ESRIMap m = new ESRIMap("gisserver.example", "ContinentalUS_Projected", "domain", "user", "pw");
        m.setImageSize(w, h);
        m.connect();
        m.getMap();
        m.setStartColor(200, 0, 0);
        m.setMidColor(0, 200, 0);
        m.setEndColor(0, 0, 200);
        m.setMissingColor(120, 0, 120);
        m.setDefaultMapColor(0, 255, 255);
        m.setSelectionColor(255, 255, 0);
        return m;
    }

    private static BufferedImage image(byte[] gif) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(gif));
    }

    private static int[] colors(ESRIMap m) throws Exception {
        BufferedImage img = image(m.getImageMimeData());
        // PIXELS holds x,y pairs, so there is one colour per pair.
        int[] c = new int[PIXELS.length / 2];
        for (int i = 0; i < c.length; i++)
            c[i] = img.getRGB(PIXELS[2 * i], PIXELS[2 * i + 1]) & 0xFFFFFF;
        return c;
    }

    private static String name(ESRIMap m, int x, int y) throws Exception {
        String[] f = m.identify(x, y);
        // identify returns field and value pairs flattened. f[3] is the second value, for example
        // the NAME in {"STATE_FIPS","06","NAME","California"}.
        return f.length == 0 ? null : f[3];
    }

    @Test
    public void refusesUnknownServiceAndUnclassifiableInput() throws Exception {
        // For an unknown service there are no layer names before or after the failed connect.
        ESRIMap m = new ESRIMap("gisserver.example", "Atlantis", null, null, null);
        assertNull(m.getLayerNames());
        try {
            m.connect();
            fail();
        } catch (Exception e) {
        }
        assertNull(m.getLayerNames());
        m = map(80, 60);
        assertArrayEquals(new String[] {"usregions", "states", "counties"}, m.getLayerNames());
        try {
            // Classifying before any data has been joined must throw.
            m.doClassification(0, 2, "counties", "Value");
            fail("nothing joined");
        } catch (Exception e) {
        }
        try {
            // Algorithm 4 is rejected; 0 to 3 are accepted in the other tests.
            m.doUniqueClassification(4, 2, "counties", "FIPS", COUNTIES, new Double[] {1.0, 2.0, 3.0, 4.0, 5.0});
            fail("unknown algorithm");
        } catch (Exception e) {
        }
    }

    @Test
    public void pixelsFollowTheFittedCentredExtentThroughNavigation() throws Exception {
        ESRIMap m = map(160, 60); // extent 80x60 in 160x60: x from -40 to 120
        assertEquals("Washington", name(m, 45, 10));
        assertEquals("Multnomah", name(m, 45, 30));
        assertEquals("Nevada", name(m, 115, 10));
        // Pixel 30 is x -10, outside every feature.
        assertNull(name(m, 30, 10));
        assertNull(m.selectLayerAndField(125, 10, FIELDS));
        // Pixel 45 is x 2.5, Alameda; pixel 125 is x 42.5, Arizona.
        m.zoomTo(40, 30, 80, 60); // (0,0)-(40,30): x from -20 to 60, two pixels a unit
        assertEquals("Alameda", name(m, 45, 10));
        assertEquals("Arizona", name(m, 125, 10));
        assertNull(name(m, 30, 10));
        // Pixel 80 is x 20. At 1 pixel a unit, pixel 100 is x 40, Nevada, and pixel 70 is x 10,
        // Multnomah.
        m.zoomOut(80, 30, 2); // centred on (20,15): x from -60 to 100
        assertEquals("Nevada", name(m, 100, 10));
        assertEquals("Multnomah", name(m, 70, 10));
        // The drag moves the features 40 pixels right and 20 down, so Multnomah moves from (70,10)
        // to (110,30).
        m.pan(0, 0, 40, 20);
        assertEquals("Multnomah", name(m, 110, 30));
        m.zoomFullExtent();
        assertEquals("Washington", name(m, 45, 10));
    }

    @Test
    public void topmostShownFeatureAndDescriptionsRoundTrip() throws Exception {
        ESRIMap m = map(160, 60);
        m.zoomTo(40, 30, 80, 60);
        m.setLayerVisibility("counties", false);
        // With counties hidden, the state is the topmost shown feature.
        assertArrayEquals(new String[] {"STATE_FIPS", "06", "NAME", "California"}, m.identify(45, 10));
        m.subset("states", "STATE_FIPS", new String[] {"06", "04"}, false);
        assertEquals(1, m.select(45, 10, FIELDS, "states"));
        ESRIMap r = map(10, 10);
        // The map description carries the extent, subset and selection, and the image description
        // carries the size. So r renders 160 wide even though it was made 10x10.
        r.getMap(m.getMapDescription(), m.getImageDescription());
        assertEquals(160, image(r.getImageMimeData()).getWidth());
        assertEquals("California", name(r, 45, 10));
        // Oregon is not in the subset: the region below it is found
        assertArrayEquals(new String[] {"usregions", "Pacific"}, r.selectLayerAndField(45, 2, FIELDS));
        assertArrayEquals(new String[] {"states", "06"}, r.getSelectList(FIELDS));
        r.subset("states", "STATE_FIPS", new String[] {"41", "06"}, true); // (0,0)-(40,40)
        assertEquals("Oregon", name(r, 80, 5));
        assertEquals("Mountain", name(r, 130, 30));
        r.subset("usregions", "SUB_REGION", new String[] {"Mountain"}, true); // with the states: full extent
        assertEquals("Mountain", name(r, 115, 10));
    }

    @Test
    public void selectionAddsShownFeaturesOfTheTopLayer() throws Exception {
        ESRIMap m = map(80, 60);
        m.setLayerVisibility("counties", false);
        assertEquals(1, m.select(10, 10, FIELDS, "states"));
        // The counties layer is hidden, so nothing is selected there.
        assertEquals(0, m.select(10, 47, FIELDS, "counties"));
        assertEquals(1, m.select(50, 40, FIELDS, "states"));
        // Selecting Washington again still counts 1, but the list does not repeat it.
        assertEquals(1, m.select(10, 10, FIELDS, "states"));
        assertArrayEquals(new String[] {"states", "53", "states", "04"}, m.getSelectList(FIELDS));
        // Washington, index 5, is drawn selected, while Multnomah, index 3, is not.
        assertEquals(SEL, colors(m)[5]);
        assertEquals(DEF, colors(m)[3]);
        m.clearSelections();
        assertEquals(0, m.getSelectList(FIELDS).length);
        assertEquals(DEF, colors(m)[5]);
    }

    @Test
    public void classColoursPerAlgorithm() throws Exception {
        ESRIMap m = map(80, 60);
        m.setUseTwoColorRamp(false);
        m.createAndJoin(COUNTIES, new Double[] {1.0, 5.0, 50.0, 51.0, Double.NaN}, "counties", "FIPS");
        // With the three-colour ramp, algorithms 0, 1 and 2 place the values 1, 5, 50 and 51 in
        // the classes shown. The NaN county gets the missing colour and Washington the default.
        m.doClassification(0, 3, "counties", "Value");
        assertArrayEquals(new int[] {S, S, E, E, MISS, DEF}, colors(m));
        m.doClassification(1, 3, "counties", "Value");
        assertArrayEquals(new int[] {S, S, M, E, MISS, DEF}, colors(m));
        m.doClassification(2, 3, "counties", "Value");
        assertArrayEquals(new int[] {S, M, E, E, MISS, DEF}, colors(m));
        m.undoClassification("counties");
        assertEquals(DEF, colors(m)[0]);
        m.setUseTwoColorRamp(true);
        m.doUniqueClassification(3, 1, "counties", "FIPS", COUNTIES, new Double[] {1.0, 5.0, 50.0, 51.0, Double.NaN});
        // With the two-colour ramp each of the four values gets its own colour. The colours are
        // spaced evenly from S to E; one third of the way is (133,0,67), which is 0x850043.
        assertArrayEquals(new int[] {S, 0x850043, 0x430085, E, MISS, DEF}, colors(m));
    }

    @Test
    public void missingValuesAndTheLegend() throws Exception {
        ESRIMap m = map(80, 60);
        for (int alg = 0; alg < 4; alg++) {
            // For every algorithm, the one real value takes the start colour, the NaN takes the
            // missing colour and unlisted counties keep the default.
            m.doUniqueClassification(alg, 1, "counties", "FIPS", new String[] {"06001", "41039"}, new Double[] {7.0, Double.NaN});
            int[] c = colors(m);
            assertEquals(S, c[0]);
            assertEquals(MISS, c[4]);
            assertEquals(DEF, c[1]);
        }
        m.doUniqueClassification(0, 2, "counties", "FIPS", COUNTIES, new Double[] {1.0, 5.0, 50.0, 51.0, Double.NaN});
        m.setLegendTitle("Sum of pop2000");
        m.setLegendFormat("#,##0");
        Set<Integer> legend = legendColors(m);
        assertTrue(legend.contains(S) && legend.contains(E));
        assertFalse(legend.contains(MISS));
        // The missing colour appears in the legend only after setShowMissing(true).
        m.setShowMissing(true);
        assertTrue(legendColors(m).contains(MISS));
    }

    private static Set<Integer> legendColors(ESRIMap m) throws Exception {
        // Every pixel of the counties legend is collected, so the check covers every colour drawn
        // in it.
        BufferedImage img = image(m.getLegendMimeData("counties"));
        Set<Integer> s = new HashSet<Integer>();
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                s.add(img.getRGB(x, y) & 0xFFFFFF);
        return s;
    }
}
