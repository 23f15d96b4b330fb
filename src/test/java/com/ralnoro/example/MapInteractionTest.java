/*
 * Posts map actions to /map the way the page's script does and fetches the identify and
 * crossing-selector popups, all through one ExampleClient session per test. Results are checked by
 * pixel colour against MapPageTest's constants and geometry: full extent at 5 pixels a unit from x
 * 100, Pacific at pixels 100-300, Mountain at 300-500. In most tests a GET of /map comes first so
 * that the session has a map for the actions and popups to use. Steps within a test build on each
 * other, because zoom, pan and selection change the session's map.
 */
package com.ralnoro.example;

import static com.ralnoro.example.MapPageTest.END;
import static com.ralnoro.example.MapPageTest.START;
import static com.ralnoro.example.MapPageTest.WHITE;
import static com.ralnoro.example.MapPageTest.legend;
import static com.ralnoro.example.MapPageTest.map;
import static com.ralnoro.example.MapPageTest.rgb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/**
 * The map's actions as the page's script posts them, and its popups.
 */
public class MapInteractionTest {
    /**
     * Callers append their parameters with '&', because the URL already has a query.
     */
    static final String IDENTIFY = "/MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.MapComponent";

    /** Posts the map form as the page's script does: the hidden fields, then what the action adds. */
    static String act(ExampleClient c, String fields) throws Exception {
        // The start and end fields come first as zeros. The zoom-rectangle and pan steps post
        // their own values through c.post instead.
        return c.post("/map", "startx=0&endx=0&starty=0&endy=0&" + fields);
    }

    @Test
    public void zoomInZoomOutPanAndFullExtentMoveTheFeaturesUnderThePixels() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            assertEquals(START, rgb(map(c, c.get("/map")), 450, 150)); // Mountain
            // the rectangle (150,100)-(250,200) is (10,20)-(30,40): 15 pixels a unit, Pacific everywhere
            BufferedImage zoomed = map(c, c.post("/map", "mode=2&startx=250&starty=200&endx=150&endy=100"));
            assertEquals(END, rgb(zoomed, 450, 150));
            assertEquals(END, rgb(zoomed, 10, 150));
            // twice as much around (20,30): (-20,10)-(60,50) at 7.5 pixels a unit
            BufferedImage out = map(c, act(c, "mode=3&map.x=300&map.y=150"));
            assertEquals(START, rgb(out, 500, 150));
            assertEquals(WHITE, rgb(out, 100, 150));
            // a drag 300 pixels to the left shows (20,10)-(100,50)
            BufferedImage panned = map(c, c.post("/map", "mode=4&startx=500&starty=150&endx=200&endy=150"));
            assertEquals(END, rgb(panned, 100, 150));
            assertEquals(WHITE, rgb(panned, 500, 150));
            // Back at 5 pixels a unit, pixel 200 is x 20, in Pacific, and pixel 450 is x 70, in
            // Mountain.
            BufferedImage full = map(c, act(c, "mode=5"));
            assertEquals(END, rgb(full, 200, 150));
            assertEquals(START, rgb(full, 450, 150));
        }
    }

    @Test
    public void selectingARegionEnablesFilterAndClearUntilCleared() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            c.get("/map");
            // Pixel 50 is x -10, so the click selects nothing and the filter link stays off.
            String page = act(c, "mode=9&map.x=50&map.y=150"); // no feature there
            assertFalse(page.contains("setMode(11)"));
            page = act(c, "mode=9&map.x=200&map.y=150");
            // The selected Pacific region is drawn in 0xFFFF00, while Mountain keeps its class
            // colour.
            assertEquals(0xFFFF00, rgb(map(c, page), 200, 150));
            assertEquals(START, rgb(map(c, page), 450, 150));
            assertTrue(page.contains("href=\"javascript:setMode(11);\"><img src=\"images/Filter.gif\""));
            assertTrue(page.contains("href=\"javascript:setMode(10);\"><img src=\"images/clearselection.gif\""));
            // The hidden mode field keeps the last action, 9.
            assertTrue(page.contains("name=\"mode\" value=\"9\""));
            // After mode 10, Pacific shows its class colour again and both links are gone.
            page = act(c, "mode=10");
            assertEquals(END, rgb(map(c, page), 200, 150));
            assertFalse(page.contains("setMode(11)"));
            assertFalse(page.contains("setMode(10)"));
        }
    }

    @Test
    public void identifyShowsTheMeasureAndTheFieldsOfTheClickedFeature() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            c.get("/map");
            // endx and endy are pixels; (200,150) lies in Pacific.
            String popup = c.get(IDENTIFY + "&endx=200&endy=150");
            assertTrue(popup, popup.contains("Measure: Sum of pop2000"));
            assertTrue(popup, popup.contains("<td>Sum of pop2000</td><td>2.0654478E7</td>"));
            assertTrue(popup, popup.contains("<td>SUB_REGION</td><td>Pacific</td>"));
            assertFalse(popup, popup.contains("Crossing"));
            // A click outside every feature still shows the measure line but no feature part.
            popup = c.get(IDENTIFY + "&endx=50&endy=150");
            assertTrue(popup, popup.contains("Measure: Sum of pop2000"));
            assertFalse(popup, popup.contains("Map feature"));
        }
    }

    @Test
    public void crossingSelectorListsTheMeasuresAndItsChoiceReRendersTheMap() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            // The answer is ignored. send throws on any status other than 200, so this only checks
            // that the popup works before the session has a map.
            c.get(IDENTIFY + "&ServletName=CrossingSelector"); // before the session has a map
            byte[] before = legend(c, c.get("/map"));
            String popup = c.get(IDENTIFY + "&ServletName=CrossingSelector");
            assertTrue(popup, popup.contains("<select name=\"crossing\">"
                + "<option value=\"[Measures].[Sum of pop2000]\" selected>Sum of pop2000</option>"
                + "<option value=\"[Measures].[Sum of households]\">Sum of households</option></select>"));
            assertFalse(popup, popup.contains("[Geo]"));
            // The crossing is the URL-encoded [Measures].[Sum of households]. Mode 0 posts it with
            // no click.
            String page = act(c, "mode=0&crossing=%5BMeasures%5D.%5BSum+of+households%5D");
            // The legend's bytes must change with the measure, while Pacific remains in the top
            // class.
            assertFalse(Arrays.equals(before, legend(c, page)));
            assertEquals(END, rgb(map(c, page), 200, 150));
            String identify = c.get(IDENTIFY + "&endx=200&endy=150");
            assertTrue(identify, identify.contains("<td>Sum of households</td><td>7195313.0</td>"));
            assertTrue(c.get(IDENTIFY + "&ServletName=CrossingSelector")
                .contains("<option value=\"[Measures].[Sum of households]\" selected>"));
        }
    }
}
