/*
 * Drives the example's pie and bar chart pages over HTTP as a user would, each test with its own
 * ExampleClient, server and session. Pages are scanned with regexes through find, which fails the
 * test when nothing matches. The links, areas and selector forms found are then followed in order,
 * so each step works on the page the previous step returned. Chart images are fetched from the
 * page's StreamContentServlet source and checked by size and pixel colour. The last test writes
 * charts without any request and checks that their menu links stay relative.
 */
package com.ralnoro.example;

import static com.ralnoro.example.ExampleClient.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/** The chart pages of the example, used as a user does. */
public class ChartPagesTest {
    /** The link of the menu item, or map area, whose text follows it. */
    private static String link(String page, String text) {
        // The text is put into the pattern unescaped, so it is read as a regex; the plain words
        // passed here match themselves. The anchor's closing '>' may be followed by an image tag
        // and one space before the text, and only the first match counts.
        return find(page, "href=\"([^\"]*)\"[^>]*>(?:<img[^>]*> )?" + text + "<");
    }

    /**
     * The image is fetched with the same client, so the request carries the page's session cookie.
     */
    private static BufferedImage image(ExampleClient c, String page) throws Exception {
        return c.image(find(page, "src=\"(/StreamContentServlet[^\"]*)\""));
    }

    @Test
    public void j13PiePage() throws Exception {
        // Try-with-resources stops the server even when an assertion fails part way.
        try (ExampleClient c = new ExampleClient()) {
            String page = c.get("/pie");
            // The menu id is taken from the call that places dropper 1 on the pie. It is then used
            // to build the names every other menu element must carry.
            String id = find(page, "MENUBAR(\\d+)_setMenuLocation\\('MENUBAR\\d+_dropper_1','idpie','divpie'");
            assertTrue(page.contains("MENUBAR" + id + "_showPop('MENUBAR" + id + "_dropper_2','td2_" + id
                + "','DIVPOS2_" + id + "', event); MENUBAR" + id + "_hideSubmenu('', event)"));
            // Called only for its check: find throws an AssertionError when no East polygon with a
            // drill command exists.
            find(page, "<area shape=\"Polygon\" href=\"(/pie[^\"]*\\?CMDNAME=CMD\\d+)\" alt=\"East : 5,050\"");
            // This matches a polygon area whose href is followed directly by its coordinates, with
            // no alt between them.
            find(page, "<area shape=\"Polygon\" href=\"(/pie[^\"]*\\?CMDNAME=CMD\\d+)\" Coords");
            assertTrue(page.contains("usemap=\"#pie\" width=\"400\" height=\"300\""));
            for (String e : new String[] {"<div id=\"MENUBAR" + id + "_dropper_2\"", "<td id=\"td1_" + id,
                "<div id=\"DIVPOS1_" + id, "function MENUBAR" + id + "_setMenuLocation(",
                "function openSelectorObject" + id + "(", "> More...</a>", "> Top</span>"}) {
                // Passing e as the message names the first missing fragment.
                assertTrue(e, page.contains(e));
            }
            BufferedImage image = image(c, page);
            assertEquals(400, image.getWidth());
            // Masking with 0xffffff drops the alpha byte so the result compares with a plain RGB
            // constant.
            assertEquals(0x4060c0, image.getRGB(140, 100) & 0xffffff);
            // the selection mark right of the sector title, where its menu opens
            String[] xy = find(page, "'divpie',(\\d+,\\d+)\\);MENUBAR\\d+_showPop\\('MENUBAR\\d+_dropper_1'").split(",");
            // The mark is expected at an offset of (+7, +8) from that menu location.
            assertEquals(0x0000ff, image.getRGB(Integer.parseInt(xy[0]) + 7, Integer.parseInt(xy[1]) + 8) & 0xffffff);
        }
    }

    @Test
    public void j14PieCommands() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            String page = c.get("/pie");
            // This is the drill link of the East sector.
            String drill = find(page, "href=\"([^\"]*)\" alt=\"East :");
            page = c.get(drill);
            assertTrue(page.contains("alt=\"New York : 2,800\""));
            // At the drilled level no polygon area carries a link any more.
            assertFalse(page.contains("<area shape=\"Polygon\" href"));
            page = c.get(link(page, "Top"));
            assertTrue(page.contains("alt=\"West : 5,300\""));
            // the first page's drill command is gone once the chart is written again
            assertTrue(c.get(drill).contains("alt=\"West : 5,300\""));
            page = c.get(link(page, "Down"));
            // Splitting on alt=" followed by a word character yields one piece more than the
            // number of matches. So this expects exactly four labelled areas. Trailing empty
            // pieces cannot arise, because the page does not end with an alt.
            assertEquals(4, page.split("alt=\"\\w").length - 1);
            page = c.get(link(page, "Up"));
            page = c.get(link(page, "State"));
            assertTrue(page.contains("alt=\"New York : 2,800\""));
            page = c.get(link(page, "ProductLine"));
            assertTrue(page.contains("alt=\"Hardware : 7,250\""));
            page = c.get(link(page, "Cost"));
            assertTrue(page.contains("alt=\"Hardware : 4,350\""));
            // The selector is opened through the command named in its openSelectorObject call.
            page = c.get("/pie?CMDNAME=" + find(page, "openSelectorObject\\d+\\('(CMD\\d+)'\\)"));
            assertTrue(page.contains("<option value=\"4\" selected>Cost</option>"));
            // The hidden CMDTARGET and VARIABLE fields are copied from the selector page, and
            // INDEX=8 picks a different option from the selected value 4.
            String form = "CMDTARGET=" + find(page, "name=\"CMDTARGET\" value=\"(\\w+)\"")
                + "&VARIABLE=" + find(page, "name=\"VARIABLE\" value=\"(\\d+)\"") + "&INDEX=8";
            page = c.post(find(page, "action=\"([^\"]*)\""), form);
            assertTrue(page.contains("alt=\"Hardware : 2,538\""));
            // VARIABLE=13 in the Sales link is rewritten to 14 before the link is followed. If the
            // link holds no VARIABLE=13, it is followed unchanged.
            page = c.get(link(page, "Sales").replace("VARIABLE=13", "VARIABLE=14"));
            // The page must still have a dropper 3 for the first menu id found on it.
            assertTrue(page.contains("MENUBAR" + find(page, "MENUBAR(\\d+)_") + "_dropper_3"));
        }
    }

    @Test
    public void j15BarPage() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            String page = c.get("/bar");
            find(page, "<area shape=\"Polygon\" href=\"(/bar[^\"]*)\" alt=\"East, Hardware : 71.3%\"");
            // The captured group is just "3", so this only checks that the bar's menu is placed
            // through dropper 3.
            find(page, "MENUBAR\\d+_setMenuLocation\\('MENUBAR\\d+_dropper_(3)','idbar','divbar'");
            assertTrue(page.contains("> Product</a>"));
            assertTrue(page.contains("usemap=\"#bar\""));
            assertEquals(300, image(c, page).getHeight());
            // With depth=3 the page has neither an image map nor a menu bar, yet the image is
            // still 400 pixels wide.
            page = c.get("/bar?depth=3");
            assertFalse(page.contains("<map") || page.contains("MENUBAR"));
            assertEquals(400, image(c, page).getWidth());
        }
    }

    @Test
    public void j16BarCommands() throws Exception {
        try (ExampleClient c = new ExampleClient()) {
            String page = c.get("/bar");
            // This drills into the West, Hardware bar.
            page = c.get(find(page, "href=\"([^\"]*)\" alt=\"West, Hardware"));
            assertTrue(page.contains("alt=\"Oregon, Hardware : 64.4%\""));
            page = c.get(link(page, "Top"));
            page = c.get(link(page, "Product"));
            assertTrue(page.contains("alt=\"East, Drills : "));
            page = c.get(link(page, "Cost"));
            // The Cost view links a command with VARIABLE=11 and INDEX=3.
            assertTrue(page.contains("VARIABLE=11&INDEX=3\">"));
            page = c.get("/bar?CMDNAME=" + find(page, "openSelectorObject\\d+\\('(CMD\\d+)'\\)"));
            assertTrue(page.contains("<option value=\"4\" selected>Cost</option>"));
            // Unlike j14, the form fields here are fixed in the test rather than copied from the
            // selector page.
            page = c.post("/bar", "CMDTARGET=bar&VARIABLE=11&INDEX=8");
            assertTrue(page.contains("VARIABLE=11&INDEX=4\">"));
        }
    }

    @Test
    public void chartsWrittenWithoutARequestLinkTheirMenusToTheSamePage() throws Exception {
        // Both values of the constructor flag are tried. The null passed to newChart stands for no
        // request, and the links must then be bare query strings.
        for (boolean bar : new boolean[] {false, true}) {
            StringWriter out = new StringWriter();
            new ChartPage(bar).newChart(null).write(new PrintWriter(out));
            assertTrue(out.toString().contains("href=\"?CMDNAME=CMD"));
        }
    }
}
