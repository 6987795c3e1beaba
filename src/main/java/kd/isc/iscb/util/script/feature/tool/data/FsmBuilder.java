/*
 * Creates state-machine functions for scripts. Called with a map of pattern to function, fsm
 * registers each pattern with an action that calls that function. Called with plain values, it
 * adds each value's text as a pattern with no action. The returned FSMWrapper runs its FSM on the
 * text of its first argument and carries the script context and an optional second argument in a
 * Pair, so each triggered action can call its script function with them.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.misc.Pair;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.data.fsm.Action;
import kd.isc.iscb.util.script.data.fsm.FSM;

public final class FsmBuilder implements NativeFunction {

    @Override
    public String name() {
        return "fsm";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        FSMWrapper wrapper = new FSMWrapper();
        // In map mode only the first argument is read; any further arguments are ignored.
        if (args[0] instanceof Map) {
            createFSM4Action(args, wrapper);
        } else {
            createFSM4Search(args, wrapper);
        }
        return wrapper;
    }

    private void createFSM4Search(Object[] args, FSMWrapper wrapper) {
        for (Object s : args) {
            wrapper.fsm.add(s.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private void createFSM4Action(Object[] args, FSMWrapper wrapper) {
        // Patterns that share one function also share a single ActionAdapter, found through the
        // function's equals and hashCode.
        HashMap<NativeFunction, Action> actions = new HashMap<NativeFunction, Action>();
        for (Map.Entry<String, NativeFunction> entry : ((Map<String, NativeFunction>) args[0]).entrySet()) {
            String pattern = entry.getKey();
            NativeFunction fn = entry.getValue();
            Action action = getAction(actions, entry, fn);
            wrapper.fsm.add(pattern, action);
        }
    }

    private Action getAction(HashMap<NativeFunction, Action> actions, Map.Entry<String, NativeFunction> entry, NativeFunction fn) {
        Action action = actions.get(fn);
        if (action == null) {
            action = new ActionAdapter(entry.getValue());
            actions.put(fn, action);
        }
        return action;
    }

    private static final class FSMWrapper implements NativeFunction {

        private FSM fsm = new FSM();

        @Override
        public String name() {
            return "fsm";
        }

        @Override
        public Object call(ScriptContext ctx, Object[] args) {
            // With one argument the action receives null as its parameter; with more, only the
            // second argument is passed on.
            String input = args[0].toString();
            if (args.length == 1) {
                return fsm.exec(input, new Pair<ScriptContext, Object>(ctx, null));
            } else {
                return fsm.exec(input, new Pair<ScriptContext, Object>(ctx, args[1]));
            }
        }

    }

    private static final class ActionAdapter implements Action {

        private NativeFunction fn;

        ActionAdapter(NativeFunction fn) {
            this.fn = fn;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void doAction(String input, Object param, String pattern) {
            // Expects the Pair built in FSMWrapper.call. The script function receives the input,
            // that call's second argument and the matched pattern, in that order, and its return
            // value is dropped.
            Pair<ScriptContext, Object> pair = (Pair<ScriptContext, Object>) param;
            Object[] args = {input, pair.getB(), pattern};
            fn.call(pair.getA(), args);
        }

    }

}
