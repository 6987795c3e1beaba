package kd.isc.iscb.util.flow.core.i.c.common;

import java.util.ArrayList;
import java.util.List;

import kd.isc.iscb.util.flow.core.Event;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.i.runtime.ExecutionImpl;
import kd.isc.iscb.util.flow.core.plugin.Listener;

/**
 * Runs the listeners a node has for one event, in the order they were added.
 */
public final class RunListeners extends Command {

    private List<Listener> listeners = new ArrayList<Listener>(2);

    public RunListeners(Event event) {
        super(labelOf(event));
    }

    /**
     * START sits after the Ready adapter and before the business, END after the Complete adapter and
     * before the transit.
     */
    public static int labelOf(Event event) {
        return event == Event.START ? 4500000 : 19500000;
    }

    public void add(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        for (Listener l : listeners) {
            l.execute(e);
        }
        return 1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + listeners;
    }
}
