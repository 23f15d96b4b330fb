package com.ralnoro.servlet.beans.mddbtable.commands;

import com.ralnoro.servlet.util.Command;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The commands of a session's charts, stored by their owner. A request runs the stored command
 * that its CMDNAME names, or else an MDChartCommand on the chart that its CMDTARGET names.
 */
public class MDChartCommandProcessor {
    private Hashtable<MDChartCommandInterface, Vector<Command>> stored =
        new Hashtable<MDChartCommandInterface, Vector<Command>>();

    public synchronized void addStoredCommand(MDChartCommandInterface owner, Command command) {
        if (!stored.containsKey(owner)) {
            removeAllStoredCommands(owner);
        }
        stored.get(owner).add(command);
    }

    /** Forgets the owner's commands; the owner stays known as a target. */
    public synchronized void removeAllStoredCommands(MDChartCommandInterface owner) {
        stored.put(owner, new Vector<Command>());
    }

    /** Runs the request's command, if any; true when the command has written the response. */
    public boolean processRequest(HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        String name = request.getParameter("CMDNAME");
        String target = request.getParameter("CMDTARGET");
        Command command = null;
        synchronized (this) {
            for (MDChartCommandInterface owner : stored.keySet()) {
                for (Command c : stored.get(owner)) {
                    if (c.getName().equals(name)) {
                        command = c;
                    }
                }
            }
            for (MDChartCommandInterface owner : stored.keySet()) {
                if (command == null && owner.getName().equals(target)) {
                    command = new MDChartCommand(owner, null, null);
                }
            }
        }
        return command != null && command.execute(request, response);
    }
}
