package kd.isc.iscb.util.script;

import java.io.IOException;
import java.io.Reader;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.parser.Program;
import kd.isc.iscb.util.script.parser.ScriptReader;

/**
 * A compiled script run against a Context or a script context. Grammar errors are thrown as
 * SCRIPT_GRAMMAR_ERROR, runtime errors as SCRIPT_RUNTIME_ERROR.
 */
public final class Script {

    private static final LifeScriptEngine ENGINE = new LifeScriptEngine();

    /**
     * Reads data only: no functions, operators or assignment besides the sign.
     */
    private static final LifeScriptEngine LITERALS = new LifeScriptEngine(true);

    private final Program program;

    private Script(Program program) {
        this.program = program;
    }

    /**
     * @param ctx the parse-time names, may be null
     */
    public static Script compile(String text, Map<String, Object> ctx) {
        return new Script(compile(ENGINE, text, ctx));
    }

    /**
     * The same as compile.
     */
    public static Script compileSimpleScript(String text, Map<String, Object> ctx) {
        return compile(text, ctx);
    }

    private static Program compile(LifeScriptEngine engine, String text, Map<String, Object> ctx) {
        try {
            return engine.compile(text, ctx == null ? new HashMap<String, Object>() : ctx);
        } catch (ScriptException e) {
            throw CommonError.SCRIPT_GRAMMAR_ERROR.create(e, e.getMessage(), text);
        }
    }

    /**
     * Variables are read from and written to the Context. A name the Context does not take is
     * kept for this run only.
     */
    public Object eval(Context ctx) {
        return program.eval(new LifeScriptContext<Context>(new ContextBindings(ctx)));
    }

    public Object eval(ScriptContext ctx) {
        return program.eval(ctx);
    }

    /**
     * JSON text, read with the literal syntax of scripts: maps, lists, text, numbers, true, false
     * and null. Nothing in it is called.
     */
    public static Object parseJson(String text) {
        Program p = compile(LITERALS, text, new HashMap<String, Object>());
        return p.eval(new LifeScriptContext<Object>(new HashMap<String, Object>()));
    }

    public static Object parseJson(Reader reader) {
        try {
            return parseJson(ScriptReader.readAll(reader));
        } catch (IOException e) {
            throw new IscBizException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return program.toString();
    }

    private static final class ContextBindings extends AbstractMap<String, Object> implements Bindings {

        private final Context ctx;
        private final Map<String, Object> local = new HashMap<String, Object>();

        ContextBindings(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public Object put(String name, Object value) {
            if (!local.containsKey(name) && ctx.set(name, value)) {
                return null;
            }
            return local.put(name, value);
        }

        @Override
        public Object get(Object key) {
            String name = (String) key;
            return local.containsKey(name) ? local.get(name) : ctx.get(name);
        }

        @Override
        public boolean containsKey(Object key) {
            String name = (String) key;
            return local.containsKey(name) || ctx.contains(name);
        }

        @Override
        public Object remove(Object key) {
            return local.remove(key);
        }

        /**
         * Only the names kept for this run can be listed.
         */
        @Override
        public Set<Entry<String, Object>> entrySet() {
            return local.entrySet();
        }
    }
}
