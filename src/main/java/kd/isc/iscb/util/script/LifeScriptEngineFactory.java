/*
 * Describes LifeScript to JSR-223 discovery with fixed names, versions and the ls extension, and
 * builds engines on request. Each getScriptEngine call returns a new fully registered
 * LifeScriptEngine with its own element table. getParameter answers the five standard keys it
 * checks and returns null for any other key.
 */
package kd.isc.iscb.util.script;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

/**
 * JSR-223 factory of LifeScriptEngine, found by ScriptEngineManager under the name "LifeScript".
 */
public class LifeScriptEngineFactory implements ScriptEngineFactory {

    /**
     * The instance that every LifeScriptEngine returns from getFactory.
     */
    static final LifeScriptEngineFactory INS = new LifeScriptEngineFactory();

    @Override
    public String getEngineName() {
        return "LifeScript";
    }

    @Override
    public String getEngineVersion() {
        return "1.0";
    }

    @Override
    public List<String> getExtensions() {
        return Collections.singletonList("ls");
    }

    @Override
    public List<String> getMimeTypes() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getNames() {
        return Arrays.asList("LifeScript", "lifescript");
    }

    @Override
    public String getLanguageName() {
        return "LifeScript";
    }

    @Override
    public String getLanguageVersion() {
        return "1.0";
    }

    @Override
    public Object getParameter(String key) {
        if (ScriptEngine.NAME.equals(key)) {
            // NAME and ENGINE both answer the engine name.
            return getEngineName();
        } else if (ScriptEngine.ENGINE.equals(key)) {
            return getEngineName();
        } else if (ScriptEngine.ENGINE_VERSION.equals(key)) {
            return getEngineVersion();
        } else if (ScriptEngine.LANGUAGE.equals(key)) {
            return getLanguageName();
        } else if (ScriptEngine.LANGUAGE_VERSION.equals(key)) {
            return getLanguageVersion();
        }
        return null;
    }

    @Override
    public String getMethodCallSyntax(String obj, String m, String... args) {
        // For obj "a", m "f" and args "x", "y" this gives a.f(x, y); with no args, a.f().
        return obj + "." + m + "(" + String.join(", ", args) + ")";
    }

    @Override
    public String getOutputStatement(String toDisplay) {
        // For hello this gives print("hello").
        return "print(\"" + toDisplay + "\")";
    }

    @Override
    public String getProgram(String... statements) {
        // For a=1 and b=2 this gives the two statements joined by a semicolon and newline, with
        // nothing after the last.
        return String.join(";\n", statements);
    }

    @Override
    public ScriptEngine getScriptEngine() {
        // A new engine each call, running the full registration every time.
        return new LifeScriptEngine();
    }
}
