package com.ralnoro.example;

import com.ralnoro.graphics.chart.Variable;
import com.ralnoro.mddb.MDDBTable;
import com.ralnoro.servlet.beans.mddbtable.BaseMDChart;
import com.ralnoro.servlet.beans.mddbtable.commands.MDChartCommandProcessor;
import com.ralnoro.servlet.beans.mddbtable.html.MDPie;
import com.ralnoro.servlet.beans.mddbtable.html.MDSegmentedBar;
import com.ralnoro.table.TableException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The chart pages over the Sales table: /pie (sector Region, weight Sales) and /bar (column
 * Region, segment ProductLine, height Sales; depth=3 draws it three-dimensional). Each session
 * keeps its chart and command processor; a request runs its command, then the page shows the
 * chart, unless the command wrote the response.
 */
public class ChartPage extends HttpServlet {
    private final boolean bar;

    public ChartPage(boolean bar) {
        this.bar = bar;
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        String key = "example." + (bar ? "bar" : "pie");
        BaseMDChart chart = (BaseMDChart) session.getAttribute(key);
        MDChartCommandProcessor commands = (MDChartCommandProcessor) session.getAttribute(key + ".commands");
        if (chart == null || request.getParameter("depth") != null) {
            chart = newChart(request.getParameter("depth"));
            commands = new MDChartCommandProcessor();
            chart.setCommandProcessor(commands);
            session.setAttribute(key, chart);
            session.setAttribute(key + ".commands", commands);
        }
        chart.setRequest(request);
        chart.setResponse(response);
        if (commands.processRequest(request, response)) {
            return;
        }
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><head><title>" + (bar ? "Segmented bar" : "Pie") + "</title></head><body>");
        chart.write(out);
        out.println("</body></html>");
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGet(request, response);
    }

    BaseMDChart newChart(String depth) throws IOException {
        try {
            if (!bar) {
                MDPie pie = new MDPie("pie", new MDDBTable("Sales"));
                bind(pie.getSectorVariable(), "Region");
                bind(pie.getWeightVariable(), "Sales");
                return pie;
            }
            MDSegmentedBar chart = new MDSegmentedBar("bar", new MDDBTable("Sales"));
            bind(chart.getColumnVariable(), "Region");
            bind(chart.getSegmentVariable(), "ProductLine");
            bind(chart.getHeightVariable(), "Sales");
            if (depth != null) {
                chart.setDepth(Integer.parseInt(depth));
            }
            return chart;
        } catch (TableException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Binds a variable to the column of a label when the chart next reads its model. */
    private static void bind(Variable variable, String label) {
        variable.setAutomatic(true);
        variable.setName(label);
    }
}
