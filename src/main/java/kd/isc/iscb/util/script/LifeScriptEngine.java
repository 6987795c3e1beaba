/*
 * Builds a per-engine table from names to language elements, which the parser binds script names
 * against, plus a priority-ordered list of block analyzers, then compiles text into Program
 * objects and runs them. The public constructor first runs the package constructor (a fresh
 * default context and the keywords), then adds accessors, analyzers, operators, functions and tool
 * kits in that order. Elements live in a map keyed by name, so a later registration of a name
 * replaces an earlier one. Compiling reads the text, parses it against this engine and a
 * parse-time name map, analyzes the root block and wraps the result in a Program; eval compiles
 * and then runs it. Property accessors for host classes sit in one static map shared by every
 * engine in the JVM.
 */
package kd.isc.iscb.util.script;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import kd.isc.iscb.util.connector.s.ExecuteCall;
import kd.isc.iscb.util.connector.s.ExecuteUpdate;
import kd.isc.iscb.util.connector.s.QueryColumn;
import kd.isc.iscb.util.connector.s.QueryList;
import kd.isc.iscb.util.connector.s.QueryList2;
import kd.isc.iscb.util.connector.s.QueryRow;
import kd.isc.iscb.util.connector.s.QueryRow2;
import kd.isc.iscb.util.connector.s.QueryValue;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.accessor.FilterAccessor;
import kd.isc.iscb.util.script.accessor.IndexAccessor;
import kd.isc.iscb.util.script.accessor.NameAccessor;
import kd.isc.iscb.util.script.core.AbstractToolKit;
import kd.isc.iscb.util.script.core.Analyzer;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.PropertyAccessor;
import kd.isc.iscb.util.script.feature.control.advanced.DebugBuilder;
import kd.isc.iscb.util.script.feature.control.advanced.DebugBuilderFactory;
import kd.isc.iscb.util.script.feature.control.advanced.Eval;
import kd.isc.iscb.util.script.feature.control.advanced.Eval2;
import kd.isc.iscb.util.script.feature.control.advanced.FunctionBuilder;
import kd.isc.iscb.util.script.feature.control.advanced.Synchronized;
import kd.isc.iscb.util.script.feature.control.decision.Case2;
import kd.isc.iscb.util.script.feature.control.decision.Else;
import kd.isc.iscb.util.script.feature.control.decision.If;
import kd.isc.iscb.util.script.feature.control.decision.IfElseAnalyzer;
import kd.isc.iscb.util.script.feature.control.decision.Switch2;
import kd.isc.iscb.util.script.feature.control.err.Catch;
import kd.isc.iscb.util.script.feature.control.err.Finally;
import kd.isc.iscb.util.script.feature.control.err.Try;
import kd.isc.iscb.util.script.feature.control.err.TryCatchFinallyAnalyzer;
import kd.isc.iscb.util.script.feature.control.loop.For;
import kd.isc.iscb.util.script.feature.control.loop.Jump;
import kd.isc.iscb.util.script.feature.control.loop.OnChanged;
import kd.isc.iscb.util.script.feature.control.loop.RangeConstructor;
import kd.isc.iscb.util.script.feature.control.loop.Return;
import kd.isc.iscb.util.script.feature.control.loop.Throw;
import kd.isc.iscb.util.script.feature.misc.data.Char;
import kd.isc.iscb.util.script.feature.misc.data.NewArray;
import kd.isc.iscb.util.script.feature.misc.output.Print;
import kd.isc.iscb.util.script.feature.misc.output.Println;
import kd.isc.iscb.util.script.feature.misc.test.Require;
import kd.isc.iscb.util.script.feature.op.arith.Add;
import kd.isc.iscb.util.script.feature.op.arith.AddAll;
import kd.isc.iscb.util.script.feature.op.arith.Decrement;
import kd.isc.iscb.util.script.feature.op.arith.Increment;
import kd.isc.iscb.util.script.feature.op.arith.RemoveAll;
import kd.isc.iscb.util.script.feature.op.arith.Subtract;
import kd.isc.iscb.util.script.feature.op.bit.ShiftLeft;
import kd.isc.iscb.util.script.feature.op.bit.ShiftRight;
import kd.isc.iscb.util.script.feature.op.compare.Contains;
import kd.isc.iscb.util.script.feature.op.compare.EndsWith;
import kd.isc.iscb.util.script.feature.op.compare.Equals;
import kd.isc.iscb.util.script.feature.op.compare.Great;
import kd.isc.iscb.util.script.feature.op.compare.GreatOrEquals;
import kd.isc.iscb.util.script.feature.op.compare.Is;
import kd.isc.iscb.util.script.feature.op.compare.Less;
import kd.isc.iscb.util.script.feature.op.compare.LessOrEquals;
import kd.isc.iscb.util.script.feature.op.compare.Matches;
import kd.isc.iscb.util.script.feature.op.compare.Not;
import kd.isc.iscb.util.script.feature.op.compare.StartsWith;
import kd.isc.iscb.util.script.feature.op.compare.StrictEquals;
import kd.isc.iscb.util.script.feature.op.store.AddBy;
import kd.isc.iscb.util.script.feature.op.store.Assign;
import kd.isc.iscb.util.script.feature.op.store.SubtractBy;
import kd.isc.iscb.util.script.feature.op.store.Swap;
import kd.isc.iscb.util.script.feature.sql.Select;
import kd.isc.iscb.util.script.feature.tool.collection.CollectionToolKit;
import kd.isc.iscb.util.script.feature.tool.data.DataToolKit;
import kd.isc.iscb.util.script.feature.tool.date.DateToolKit;
import kd.isc.iscb.util.script.feature.tool.dynamic.GetAll;
import kd.isc.iscb.util.script.feature.tool.dynamic.PutAll;
import kd.isc.iscb.util.script.feature.tool.hash.HashToolKit;
import kd.isc.iscb.util.script.feature.tool.number.NumberToolKit;
import kd.isc.iscb.util.script.misc.AES_ECB_PKCS5;
import kd.isc.iscb.util.script.misc.AES_ECB_PKCS5_Decrypt;
import kd.isc.iscb.util.script.misc.Base64Encode;
import kd.isc.iscb.util.script.misc.CallWebService;
import kd.isc.iscb.util.script.misc.ClassInfo;
import kd.isc.iscb.util.script.misc.ClassPath;
import kd.isc.iscb.util.script.misc.HttpAccess2;
import kd.isc.iscb.util.script.misc.HttpDownloadFile;
import kd.isc.iscb.util.script.parser.DefaultLiteralBuilder;
import kd.isc.iscb.util.script.parser.Empty;
import kd.isc.iscb.util.script.parser.Null;
import kd.isc.iscb.util.script.parser.Parser;
import kd.isc.iscb.util.script.parser.Program;
import kd.isc.iscb.util.script.parser.ScriptReader;
import kd.isc.iscb.util.script.statement.Block;

/**
 * The LifeScript engine (JSR-223, compilable). It holds the named language elements that names in
 * a script are bound to while it is read, and the analyzers of blocks. Every element is registered
 * in the constructor, one group per register method.
 */
public class LifeScriptEngine extends AbstractScriptEngine implements Compilable {

    /**
     * Static and concurrent because every engine and thread shares it; entries are keyed by the
     * exact class passed to registerPropertyAccessor.
     */
    private static final Map<Class<?>, PropertyAccessor> PROPERTY_ACCESSORS = new ConcurrentHashMap<Class<?>, PropertyAccessor>();

    /**
     * One entry per name; whichever registration of a name happens last wins, which is how a
     * deployer replaces a built-in element after construction.
     */
    private final Map<String, Object> elements = new HashMap<String, Object>();
    /**
     * Filled only by registerAnalyzers, so it stays empty in an engine built with literalsOnly set
     * to true.
     */
    private final List<Analyzer> analyzers = new ArrayList<Analyzer>();

    public LifeScriptEngine() {
        // Must run first: it sets the default context and the keywords, and any group below that
        // registers one of those names replaces the keyword.
        this(false);
        // The groups run in this order, so a global that a tool kit adds in registerToolKits
        // replaces an operator or function registered earlier under the same name.
        registerAccessors();
        registerAnalyzers();
        registerOperators();
        registerFunctions();
        registerToolKits();
    }

    /**
     * @param literalsOnly with only the keywords and the sign operator, for reading data
     */
    LifeScriptEngine(boolean literalsOnly) {
        // Each engine gets its own default context with empty bindings; the single-argument eval
        // and put inherited from AbstractScriptEngine work against it.
        setContext(new LifeScriptContext<Object>(new SimpleBindings()));
        registerKeywords();
        if (literalsOnly) {
            // The sign operator lets data such as -5 be read; it is the only operator a
            // literal-only engine gets besides Not from the keywords.
            register(Subtract.INS);
        }
    }

    private void registerAccessors() {
        // Each accessor is stored under its name(), so it must be one of the four kinds nameOf
        // knows, or register throws IllegalArgumentException.
        register(new NameAccessor());
        register(new IndexAccessor());
        register(new FilterAccessor());
    }

    /**
     * The keywords are the objects the features compare with by identity.
     */
    private void registerKeywords() {
        // Boolean values are none of the four named kinds, so nameOf would return null for them;
        // these are registered under explicit names instead.
        register("null", Null.KEYWORD);
        register("true", Boolean.TRUE);
        register("false", Boolean.FALSE);
        register("empty", Empty.KEYWORD);
        register("default", Analyzer.DEFAULT);
        register(DebugBuilder.WHEN);
        // Registered with the keywords rather than the operators, so a literal-only engine has it
        // too.
        register(new Not());
    }

    /**
     * Block analyzers run in the order of their priority, the lowest first.
     */
    private void registerAnalyzers() {
        analyzers.add(new TryCatchFinallyAnalyzer());
        analyzers.add(IfElseAnalyzer.INS);
        // Collections.sort is stable, so analyzers of equal priority keep the order in which they
        // were added above.
        Collections.sort(analyzers, new Comparator<Analyzer>() {
            @Override
            public int compare(Analyzer a, Analyzer b) {
                // Integer.compare rather than subtraction, so priorities of opposite sign near the
                // int limits cannot overflow into a wrong order.
                return Integer.compare(a.priority(), b.priority());
            }
        });
    }

    private void registerOperators() {
        // Some operators are shared INS singletons and others fresh instances; either way each is
        // stored under its name(), and two operators with the same name() would leave only the
        // later one.
        register(new Assign());
        register(Add.INS);
        register(Subtract.INS);
        register(Equals.INS);
        register(StrictEquals.INS);
        register(Less.INS);
        register(new LessOrEquals());
        register(Great.INS);
        register(new GreatOrEquals());
        register(new Increment());
        register(new Decrement());
        register(new AddBy());
        register(new SubtractBy());
        register(new AddAll());
        register(new RemoveAll());
        register(new ShiftLeft());
        register(new ShiftRight());
        register(new Contains());
        register(new StartsWith());
        register(new EndsWith());
        register(new Matches());
        register(new Is());
        register(new RangeConstructor());
    }

    private void registerFunctions() {
        // statements
        register(new If());
        // Keyword objects such as Else.KEYWORD and Try.KEYWORD go through nameOf, while catch,
        // finally and #debug below are given their names explicitly.
        register(Else.KEYWORD);
        register(new Switch2());
        register(new Case2());
        register(new For());
        register(Jump.BREAK);
        register(Jump.CONTINUE);
        register(new Return());
        register(new FunctionBuilder());
        register(new Synchronized());
        register(Try.KEYWORD);
        register("catch", Catch.KEYWORD);
        register("finally", Finally.KEYWORD);
        register(new Throw());
        register(new OnChanged());
        register(new Require());
        register(new Swap());
        register("#debug", new DebugBuilderFactory());
        register(new Eval());
        register(new Eval2());
        register(new Print());
        register(new Println());
        register(new Char());
        register(new NewArray());
        register(new GetAll());
        register(new PutAll());
        register(new AES_ECB_PKCS5());
        register(new AES_ECB_PKCS5_Decrypt());
        register(new Base64Encode());
        register(new ClassInfo());
        register(new ClassPath());
        register(new HttpAccess2());
        register(new HttpDownloadFile());
        register(new CallWebService());
        register(new Select());
        register(new QueryList());
        register(new QueryList2());
        register(new QueryRow());
        register(new QueryRow2());
        register(new QueryValue());
        register(new QueryColumn());
        // enabled; a deployer that allows only INSERT and UPDATE registers new ExecuteUpdate(true) over it
        register(new ExecuteUpdate(false));
        register(new ExecuteCall());
    }

    private void registerToolKits() {
        // Each kit is reachable in scripts under the name given here, such as Date; kits register
        // in this order, so a global added by a later kit replaces one of the same name from an
        // earlier kit.
        registerToolKit("Data", new DataToolKit());
        registerToolKit("Hash", new HashToolKit());
        registerToolKit("Date", new DateToolKit());
        registerToolKit("Collection", new CollectionToolKit());
        registerToolKit("Number", new NumberToolKit());
    }

    /**
     * Registers an element under its name(): functions, constructors, operators and identifiers.
     */
    public void register(Object element) {
        String name = nameOf(element);
        if (name == null) {
            // The element's toString becomes the message, so the rejected object can be
            // identified.
            throw new IllegalArgumentException(String.valueOf(element));
        }
        register(name, element);
    }

    public void register(String name, Object element) {
        // Replaces whatever is already under that name without warning; HashMap also accepts a
        // null name or element.
        elements.put(name, element);
    }

    /**
     * The kit is reached by name, and adds its global elements through registerOtherElements.
     */
    private void registerToolKit(String name, AbstractToolKit kit) {
        register(name, kit);
        // The kit is stored before registerOtherElements runs, so a global the kit adds under its
        // own name would replace the kit itself.
        kit.registerOtherElements(this);
    }

    /**
     * The name() of a function, constructor, operator or identifier; null for anything else.
     */
    public static String nameOf(Object element) {
        // Checked in this order, so an object that is both a NativeFunction and an Operator is
        // named by its NativeFunction name().
        if (element instanceof NativeFunction) {
            return ((NativeFunction) element).name();
        } else if (element instanceof Constructor) {
            return ((Constructor) element).name();
        } else if (element instanceof Operator) {
            return ((Operator) element).name();
        } else if (element instanceof Identifier) {
            return ((Identifier) element).name();
        }
        return null;
    }

    /**
     * The registered element of that name, or null. Unlike JSR-223 this does not read the engine's
     * bindings, since names found here are bound when a script is read.
     */
    @Override
    public Object get(String name) {
        // A value stored through the inherited put goes to the context's engine bindings, not
        // here, so get does not read it back.
        return elements.get(name);
    }

    public List<Analyzer> getAnalyzers() {
        // The live list rather than a copy: an analyzer added through it affects every later
        // compile on this engine and is not sorted by priority.
        return analyzers;
    }

    public LiteralBuilder getLiteralBuilder() {
        // Every engine shares the same builder instance.
        return DefaultLiteralBuilder.INS;
    }

    public static void registerPropertyAccessor(Class<?> type, PropertyAccessor accessor) {
        // Replaces any accessor for exactly this class, for all engines in the JVM at once.
        PROPERTY_ACCESSORS.put(type, accessor);
    }

    /**
     * The accessor registered for the class or its nearest superclass, or null.
     */
    public static PropertyAccessor getPropertyAccessor(Class<?> type) {
        // Follows superclasses only, so for ArrayList it tries ArrayList, AbstractList,
        // AbstractCollection, then Object; for an interface type only the interface itself is
        // tried, since its superclass is null.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            PropertyAccessor accessor = PROPERTY_ACCESSORS.get(c);
            if (accessor != null) {
                return accessor;
            }
        }
        return null;
    }

    /**
     * @param context the parse-time names; names first read while compiling are added to it
     */
    public Program compile(String script, Map<String, Object> context) throws ScriptException {
        ScriptReader reader = new ScriptReader(script);
        Block root = Parser.parse(this, context, reader);
        // Runs only after the whole block tree has been parsed, so the analyzers see the full
        // tree.
        root.analyze();
        // The Program keeps the engine, the parse-time map and the source text.
        return new Program(this, context, root, script);
    }

    public Program compile(Reader script, Map<String, Object> context) throws ScriptException {
        return compile(read(script), context);
    }

    @Override
    public Program compile(String script) throws ScriptException {
        // A fresh parse-time map per call, so names read in one compile do not carry into the
        // next.
        return compile(script, new HashMap<String, Object>());
    }

    @Override
    public Program compile(Reader script) throws ScriptException {
        return compile(read(script), new HashMap<String, Object>());
    }

    private static String read(Reader script) throws ScriptException {
        try {
            return ScriptReader.readAll(script);
        } catch (IOException e) {
            // Turned into ScriptException, the checked exception JSR-223 compile and eval declare.
            throw new ScriptException(e);
        }
    }

    /**
     * A grammar error is thrown as SCRIPT_GRAMMAR_ERROR and a runtime error as
     * SCRIPT_RUNTIME_ERROR.
     */
    @Override
    public Object eval(String script, ScriptContext context) {
        Program program;
        try {
            program = compile(script);
        } catch (ScriptException e) {
            // The ScriptException is kept as cause, and the full script text goes with its
            // message.
            throw CommonError.SCRIPT_GRAMMAR_ERROR.create(e, e.getMessage(), script);
        }
        // Runs against the context the caller passed, not the engine's default one.
        return program.eval(context);
    }

    @Override
    public Object eval(Reader reader, ScriptContext context) throws ScriptException {
        // Only reading can throw ScriptException here; grammar errors still come out of the String
        // overload as CommonError.
        return eval(read(reader), context);
    }

    @Override
    public Bindings createBindings() {
        // Plain SimpleBindings, the same kind the engine's default context starts with.
        return new SimpleBindings();
    }

    @Override
    public ScriptEngineFactory getFactory() {
        // The shared factory instance, whichever engine asks.
        return LifeScriptEngineFactory.INS;
    }
}
