package kd.isc.iscb.util.script;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.SimpleBindings;
import javax.script.SimpleScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.debugger.DebuggableResource;
import kd.isc.iscb.util.debugger.DebuggableRuntime;
import kd.isc.iscb.util.except.UneatableException;
import kd.isc.iscb.util.misc.mem.RuntimeContext;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.parser.Program;

/**
 * The context scripts run in. Variables are its engine-scope bindings, which scope 0 also names.
 * It carries the break/continue/return signal, the running program, a timeout and the memory
 * control switch.
 *
 * @param <T> the kind of host running the script; the context does not use it
 */
public class LifeScriptContext<T> extends SimpleScriptContext implements DebuggableRuntime, RuntimeContext {

    /**
     * The context of the run on this thread; the contexts that functions, eval and filters create
     * during it take its timeout, so the run stays limited there.
     */
    private static final ThreadLocal<LifeScriptContext<?>> RUN = new ThreadLocal<LifeScriptContext<?>>();

    private int signal;
    private Program program;
    private long timeout;
    private long deadline;
    private final boolean memoryControlEnabled;

    /**
     * @param vars the variables; a Bindings is used as is, any other map is written through
     */
    public LifeScriptContext(Map<String, Object> vars) {
        this(vars, false);
    }

    public LifeScriptContext(boolean isMemoryControlEnabled) {
        this(new SimpleBindings(), isMemoryControlEnabled);
    }

    public LifeScriptContext(Map<String, Object> vars, boolean isMemoryControlEnabled) {
        setBindings(vars instanceof Bindings ? (Bindings) vars : new SimpleBindings(vars), ENGINE_SCOPE);
        this.memoryControlEnabled = isMemoryControlEnabled;
        LifeScriptContext<?> run = RUN.get();
        if (run != null) {
            this.timeout = run.timeout;
            this.deadline = run.deadline;
        }
    }

    /**
     * Scope 0 is the engine scope, where the variables are.
     */
    @Override
    public Bindings getBindings(int scope) {
        return super.getBindings(scope == 0 ? ENGINE_SCOPE : scope);
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    /**
     * Returns the signal and clears it.
     */
    public int takeSignal() {
        int s = signal;
        signal = 0;
        return s;
    }

    public void clearSignal() {
        signal = 0;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    /**
     * Limits the run to the given milliseconds from now; 0 or less removes the limit.
     */
    public void setTimeout(long millis) {
        this.timeout = millis;
        this.deadline = millis > 0 ? System.currentTimeMillis() + millis : 0;
    }

    /**
     * Makes this context the run on this thread, and returns the one it replaces, to be handed to
     * endRun.
     */
    public LifeScriptContext<?> startRun() {
        LifeScriptContext<?> outer = RUN.get();
        RUN.set(this);
        return outer;
    }

    public static void endRun(LifeScriptContext<?> outer) {
        if (outer == null) {
            RUN.remove();
        } else {
            RUN.set(outer);
        }
    }

    public void checkTimeout() {
        if (deadline > 0 && System.currentTimeMillis() > deadline) {
            throw new UneatableException(String.format(
                    ResManager.loadKDString("脚本执行超时（%s毫秒）。", "LifeScriptContext_1", "isc-iscb-util"), timeout));
        }
    }

    @Override
    public boolean isMemoryControlEnabled() {
        return memoryControlEnabled;
    }

    @Override
    public DebuggableResource getResource() {
        return program;
    }

    /**
     * The variables as a Context.
     */
    @Override
    public Context getContext() {
        final Bindings vars = getBindings(ScriptContext.ENGINE_SCOPE);
        return new Context() {
            @Override
            public Object get(String property) {
                return vars.get(property);
            }

            @Override
            public boolean set(String property, Object value) {
                vars.put(property, value);
                return true;
            }

            @Override
            public boolean contains(String property) {
                return vars.containsKey(property);
            }
        };
    }
}
