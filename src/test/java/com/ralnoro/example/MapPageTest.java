/*
 * Holds the shared constants and helpers the map tests use and tests the /map page itself. The
 * helpers locate the map image and legend in the returned HTML by regex and fetch them within the
 * same session. The tests check the menu, the image size, the class colours under every
 * classification setting and colour scheme, the debug output, and the error shown for an unknown
 * service.
 */
package com.ralnoro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The map page of the example, as a user drives it: 600x300 pixels show the full extent
 * (0,0)-(80,60) at 5 pixels a unit from x 100, so Pacific lies at x 100-300, Mountain at 300-500.
 */
public class MapPageTest {
    /**
     * START colours the lowest class and END the highest. WHITE is where no feature lies, for
     * instance pixel 50, which is x -10.
     */
    static final int WHITE = 0xFFFFFF, START = 0xF2E6C9, END = 0x8C510A; // Magellan's ramp

    /**
     * The alpha byte is dropped so pixels compare with 24-bit constants.
     */
    static int rgb(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * The regex needs src to come directly before name="map" in the tag.
     */
    static BufferedImage map(ExampleClient c, String page) throws Exception {
        return c.image(ExampleClient.find(page, "src=\"([^\"]+)\" name=\"map\""));
    }

    /**
     * The legend is returned as raw bytes, so callers can compare two legends or read its header.
     */
    static byte[] legend(ExampleClient c, String page) throws Exception {
        return c.bytes(ExampleClient.find(page, "id=\"legend[^\"]*\" src=\"([^\"]+)\""));
    }

    @Test
    public void pageWritesMenuMapAndLegendFromTheSession() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            String page = c.get("/map");
            // Each entry completes a setMode( pattern: the mode number, the escaped closing
            // parenthesis, the icon and its alt text.
            String[] modes = {"2\\);\"><img src=\"images/ZoomIn.gif\" alt=\"Zoom in", "9\\);\"><img src=\"images/Pointer.gif\" alt=\"Select region",
                "6\\);\"><img src=\"images/Info.gif\" alt=\"Identify region", "0\\);\"><img src=\"images/drill-down-default.gif\" alt=\"Drill down"};
            for (String mode : modes) {
                ExampleClient.find(page, "(javascript:setMode\\(" + mode + ")");
            }
            assertTrue(page.contains("<form name=\"Simple\" action=\"/map\""));
            assertTrue(page.contains(">Set properties</a>"));
            BufferedImage map = map(c, page);
            assertEquals(600, map.getWidth());
            assertEquals(300, map.getHeight());
            // ISO-8859-1 maps each byte to one char, so the GIF89a signature can be checked as
            // text.
            assertTrue(new String(legend(c, page), "ISO-8859-1").startsWith("GIF89a"));
            // filter and clear selection start disabled: no link
            assertFalse(page.contains("setMode(11)"));
            assertFalse(page.contains("setMode(10)"));
        }
    }

    @Test
    public void regionsAreColouredByTheirMeasureWithEveryAlgorithmAndScheme() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            String[] settings = {"algorithm=EQUALINTERVAL", "algorithm=QUANTILE", "algorithm=STANDARDDEVIATION",
                "algorithm=NATURALBREAKS", "join=false"};
            // Each setting is sent as a single parameter of a fresh GET in the same session.
            for (String setting : settings) {
                BufferedImage map = map(c, c.get("/map?" + setting));
                assertEquals(setting, END, rgb(map, 200, 150)); // Pacific, 20654478
                assertEquals(setting, START, rgb(map, 400, 150)); // Mountain, 7128889
                // Pixel 50 lies left of the extent in every setting.
                assertEquals(setting, WHITE, rgb(map, 50, 150));
            }
            BufferedImage gray = map(c, c.get("/map?scheme=grayscale"));
            assertEquals(0x404040, rgb(gray, 200, 150));
            assertEquals(0xF0F0F0, rgb(gray, 400, 150));
            BufferedImage pine = map(c, c.get("/map?scheme=pine")); // a three-colour ramp
            assertEquals(0xD48E4E, rgb(pine, 200, 150));
            assertEquals(0x82A691, rgb(pine, 400, 150));
        }
    }

    @Test
    public void debugPrintsTheSettingsAndTheResultSet() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (ExampleClient c = new ExampleClient()) {
            // Output is captured only after the server has started, with autoflush on so nothing
            // is left buffered.
            System.setOut(new PrintStream(printed, true));
            c.get("/map?debug=true");
        } finally {
            // Restoring in finally keeps System.out intact for later tests, even if the request
            // fails.
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains(" TupleElements: 0  [Geo].[Pacific]"));
        assertTrue(text, text.contains("   Service:ContinentalUS_Projected"));
        assertTrue(text, text.contains("Map Crossing\n   [Measures].[Sum of pop2000]"));
        assertTrue(text, text.contains("   [geo].[statecode]:states"));
        assertTrue(text, text.contains("Map Layers\n   usregions\n   states\n   counties"));
    }

    @Test
    public void unknownServiceShowsTheConnectionErrorInPlaceOfTheMap() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            // For an unknown service the page still renders its menu, but shows the connection
            // error where the map image would be.
            String page = c.get("/map?service=Nowhere");
            assertTrue(page, page.contains("Could not connect to map service Nowhere on server gisserver.example."));
            assertFalse(page.contains("name=\"map\""));
            assertTrue(page.contains("alt=\"Zoom in\""));
        }
    }
}
