/*
 * Drives the example map page through ExampleClient and checks the drawn map and legend images
 * pixel by pixel against the colours shared from MapPageTest. Each test opens its own client and
 * steps through modes with act. Order within a test matters, since each mode acts on the state the
 * previous one left. The last test sets a system property before its client starts and restores it
 * afterwards.
 */
package com.ralnoro.example;

import static com.ralnoro.example.MapInteractionTest.IDENTIFY;
import static com.ralnoro.example.MapInteractionTest.act;
import static com.ralnoro.example.MapPageTest.END;
import static com.ralnoro.example.MapPageTest.START;
import static com.ralnoro.example.MapPageTest.WHITE;
import static com.ralnoro.example.MapPageTest.legend;
import static com.ralnoro.example.MapPageTest.map;
import static com.ralnoro.example.MapPageTest.rgb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.graphics.map.ESRIMap;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The map over the example's business query: drilling, expanding, filtering, and the data items'
 * formats and missing values.
 */
public class BusinessQueryMapTest {
    static final int GRAY = 0xCFCFCF; // features without a value

    /**
     * The colour halfway between START and END, averaged per 8-bit channel and rounded; channel
     * values 10 and 21 give 15.5, which rounds to 16.
     */
    static int mid() {
        int rgb = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            rgb |= Math.round(((START >> shift & 255) + (END >> shift & 255)) / 2f) << shift;
        }
        return rgb;
    }

    @Test
    public void drillDownShowsTheChildrenAndDrillUpGoesBackAStep() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            byte[] regions = legend(c, c.get("/map"));
            // Pacific's states fill (0,0)-(40,60): California 13776912, Washington 5894121, Oregon 983445
            String page = act(c, "mode=0&map.x=200&map.y=150");
            BufferedImage states = map(c, page);
            // The largest state takes END, the smallest takes START, and Washington, between them,
            // takes the midpoint; x 450 lies past the Pacific states, so nothing is drawn there.
            assertEquals(END, rgb(states, 300, 250));
            assertEquals(mid(), rgb(states, 300, 50));
            assertEquals(START, rgb(states, 300, 150));
            assertEquals(WHITE, rgb(states, 450, 150));
            // Drilling changes the legend as well as the map.
            assertFalse(java.util.Arrays.equals(regions, legend(c, page)));
            // California's counties fill (0,0)-(40,25) at 12 pixels a unit from x 60
            BufferedImage counties = map(c, act(c, "mode=0&map.x=300&map.y=250"));
            assertEquals(START, rgb(counties, 100, 150)); // Alameda 1443741
            assertEquals(END, rgb(counties, 300, 150)); // Los Angeles 9519338
            // Each mode=1 undoes one drill: the first goes back to the Pacific states, the second
            // to the regions.
            assertEquals(START, rgb(map(c, act(c, "mode=1")), 300, 150)); // Oregon again
            assertEquals(START, rgb(map(c, act(c, "mode=1")), 450, 150)); // Mountain again
            // Mountain's states fill (40,0)-(80,60); Nevada has no counties
            BufferedImage mountain = map(c, act(c, "mode=0&map.x=450&map.y=150"));
            BufferedImage nevada = map(c, act(c, "mode=0&map.x=300&map.y=75"));
            assertEquals(START, rgb(nevada, 300, 75));
            assertEquals(END, rgb(nevada, 300, 225));
            // Drilling on Nevada leaves Mountain's states in place, so the pixel keeps its colour.
            assertEquals(rgb(mountain, 300, 75), rgb(nevada, 300, 75));
        }
    }

    @Test
    public void expandShowsTheStatesOverTheRegionsAndCollapseTakesThemBack() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            c.get("/map");
            // mode=7 adds Pacific's states after the region instead of replacing the set, so the
            // other regions stay on the map beside them.
            BufferedImage expanded = map(c, act(c, "mode=7&map.x=200&map.y=150"));
            assertEquals(START, rgb(expanded, 200, 150)); // Oregon
            assertEquals(END, rgb(expanded, 200, 250)); // California
            assertEquals(GRAY, rgb(expanded, 450, 150)); // Mountain, a region without a value
            // mode=8 returns to the two regions, with Pacific again the larger and so END.
            BufferedImage collapsed = map(c, act(c, "mode=8&map.x=200&map.y=150"));
            assertEquals(END, rgb(collapsed, 200, 150));
            assertEquals(START, rgb(collapsed, 450, 150));
        }
    }

    @Test
    public void filterKeepsTheSelectedRegionsOnly() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            c.get("/map");
            act(c, "mode=0&map.x=200&map.y=150");
            act(c, "mode=9&map.x=300&map.y=150"); // Oregon
            // After mode=10 the page does not offer mode 11; it does so only after the two
            // selections that follow.
            assertFalse(act(c, "mode=10").contains("setMode(11)"));
            act(c, "mode=9&map.x=300&map.y=150");
            String page = act(c, "mode=9&map.x=300&map.y=50"); // Washington
            assertTrue(page.contains("setMode(11)"));
            // (0,25)-(40,60) at 300/35 pixels a unit from x -15 units
            BufferedImage filtered = map(c, act(c, "mode=11"));
            // With 35 units over 300 pixels, y 257 lies 30 units below the top at 60, that is y
            // 30; y 86 lies about 10 below it, that is y 50.
            assertEquals(START, rgb(filtered, 300, 257)); // Oregon
            assertEquals(END, rgb(filtered, 300, 86)); // Washington
            // A further drill removes the filter offer.
            assertFalse(act(c, "mode=0").contains("setMode(11)"));
        }
    }

    @Test
    public void legendUsesTheDataItemFormat() throws Exception {
        ESRIMap m = new ESRIMap("gisserver.example", "ContinentalUS_Projected", "", "", "");
        m.connect();
        m.getMap();
        m.setStartColor(0xF2, 0xE6, 0xC9);
        m.setEndColor(0x8C, 0x51, 0x0A);
        m.setOutlineColor(0x54, 0x30, 0x05);
        // Pacific's 20654478 is the sum of California, Washington and Oregon above. The expected
        // legend is built directly with the same colours, classification and format, so its bytes
        // can be compared.
        m.createAndJoin(new String[] {"Pacific", "Mountain"}, new Double[] {20654478.0, 7128889.0}, "usregions", "SUB_REGION");
        m.doClassification(0, 2, "usregions", "Value");
        m.setLegendTitle("Sum of pop2000");
        m.setLegendFormat("#,##0");
        try (ExampleClient c = new ExampleClient()) {
            assertArrayEquals(m.getLegendMimeData("usregions"), legend(c, c.get("/map")));
        }
    }

    @Test
    public void missingValuesGetTheMissingColourLegendEntryAndText() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            c.get("/map");
            // The crossing parameter, a URL-encoded [Measures].[Sum of households], switches the
            // measure before the drill.
            act(c, "mode=0&crossing=%5BMeasures%5D.%5BSum+of+households%5D&map.x=200&map.y=150");
            // Oregon's counties fill (0,25)-(40,40) at 15 pixels a unit; Lane's households are missing
            String page = act(c, "mode=0&map.x=300&map.y=150");
            BufferedImage counties = map(c, page);
            assertEquals(START, rgb(counties, 150, 150)); // Multnomah 272098
            // Lane's missing value is drawn black, matching the second legend swatch and the
            // Missing text in the identify popup.
            assertEquals(0x000000, rgb(counties, 450, 150)); // Lane
            BufferedImage legend = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(legend(c, page)));
            assertEquals(0x000000, rgb(legend, 10, 50)); // the swatch of the second row
            String popup = c.get(IDENTIFY + "&endx=450&endy=150");
            assertTrue(popup, popup.contains("<td>Sum of households</td><td>Missing</td>"));
            assertTrue(popup, popup.contains("<td>NAME</td><td>Lane</td>"));
        }
    }

    @Test
    public void aMeasureMissingInTheFirstRegionIsStillTheOneShown() throws Exception {
        // Set before the client starts so it takes effect, and cleared in finally so later tests
        // in the same run do not see it.
        System.setProperty("ralnoro.olap.location", "Gap");
        try (ExampleClient c = new ExampleClient()) {
            c.get("/map");
            String popup = c.get(IDENTIFY + "&endx=450&endy=150");
            assertTrue(popup, popup.contains("<td>Sum of pop2000</td><td>1998257.0</td>"));
        } finally {
            System.clearProperty("ralnoro.olap.location");
        }
    }
}
