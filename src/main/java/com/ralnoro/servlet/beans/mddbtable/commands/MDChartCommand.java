package com.ralnoro.servlet.beans.mddbtable.commands;

import com.ralnoro.collection.AssociationList;
import com.ralnoro.mdtable.StaticMultidimensionalTableInterface;
import com.ralnoro.servlet.util.Command;
import com.ralnoro.table.TableException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command on a chart. A drill command (made with a level and a value) drills the chart's table
 * into that value. Otherwise the request says what to do: LEVEL and INDEX move that level's
 * hierarchy by INDEX levels; VARIABLE and INDEX bind the variable role to column INDEX.
 */
public class MDChartCommand extends Command {
    private MDChartCommandInterface target;

    private String level;

    private Object value;

    public MDChartCommand() {
    }

    public MDChartCommand(MDChartCommandInterface target, String level, Object value) {
        this.target = target;
        this.level = level;
        this.value = value;
    }

    public boolean execute(HttpServletRequest request, HttpServletResponse response) throws IOException {
        StaticMultidimensionalTableInterface table =
            (StaticMultidimensionalTableInterface) target.getModelInterface();
        String index = request.getParameter("INDEX");
        try {
            if (level != null) {
                table.drill(level, value);
            } else if (index != null && request.getParameter("LEVEL") != null) {
                table.moveLevel(request.getParameter("LEVEL"), Integer.parseInt(index));
            } else if (index != null && request.getParameter("VARIABLE") != null) {
                AssociationList indices = new AssociationList();
                indices.add(0, Integer.valueOf(request.getParameter("VARIABLE")), Integer.valueOf(index));
                target.setVariable(indices);
            }
        } catch (TableException e) {
            throw new IOException(e.getMessage(), e);
        }
        return false;
    }
}
