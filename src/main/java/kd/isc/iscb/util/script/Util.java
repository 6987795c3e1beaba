/*
 * Static helpers the script engine uses both while analysing statements and while running them. At
 * run time, eval and its variants evaluate any Evaluator against a ScriptContext and pass other
 * values through, and objectToBoolean decides truthiness for conditions. During analysis, find
 * locates elements of a given type, unwrap strips a parenthesis wrapper, and getTail turns the
 * part of an operator chain after a given position into an analysed Invocation. Attribute access,
 * backup and restore all use engine scope, so they read and write the same bindings. The signal
 * helpers cast the context and therefore need a LifeScriptContext.
 */
package kd.isc.iscb.util.script;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.script.analyzer.expr.ListConstructor;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Reference;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.data.Nullable;
import kd.isc.iscb.util.script.parser.Undefined;
import kd.isc.iscb.util.script.statement.Arguments;
import kd.isc.iscb.util.script.statement.Invocation;

/**
 * 脚本引擎内部使用的工具类，为脚本引擎的运行提供一些方法。
 *
 */
public final class Util {

    /**
     * 关闭正则表达式编译字符串时对?符号的错误检测
     */
    public final static String DISABLE_REG_EXPR_CHECK = "#DISABLE_REG_EXPR_CHECK";

    /**
     * Every attribute read and write in this class goes through this one scope, so values saved by
     * backup are exactly the ones restore and get see.
     */
    private static final int SCOPE = ScriptContext.ENGINE_SCOPE;

    /**
     * 在脚本上下文中判断指定条件是否成立
     *
     * @param condition 条件
     * @param ctx The ScriptContext
     * @return 条件判断结果
     */
    public static boolean test(Object condition, ScriptContext ctx) {
        // The condition may be a plain value or an Evaluator; for example, an evaluator that
        // yields Integer 0 makes the test false through objectToBoolean.
        Object f = eval(ctx, condition);
        return objectToBoolean(f);
    }

    /**
     * 在调用参数中查找指定类型的参数位置
     *
     * @param args 调用参数
     * @param type 指定的参数类型
     * @return 指定的参数位置
     */
    public static int find(Object[] args, Class<?> type) {
        // Returns the first match, so with duplicates the earliest index wins; -1 means no match
        // or an empty array, and null elements never match because isInstance(null) is false.
        for (int i = 0; i < args.length; i++) {
            if (type.isInstance(args[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int find(List<?> args, Class<?> type) {
        for (int i = 0; i < args.size(); i++) {
            if (type.isInstance(args.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 在语句中查找指定类型的元素
     *
     * @param smt 语句
     * @param type 元素类型
     * @return 指定的元素位置
     */
    public static int find(Statement smt, Class<?> type) {
        // Checks the raw statement elements, so an element still wrapped in Arguments is not
        // unwrapped before the type test.
        for (int i = 0; i < smt.length(); i++) {
            if (type.isInstance(smt.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 复制并带有排除性
     *
     * @param src 源数组
     * @param dest 目标数组
     * @param excludeIndex 需要排除的元素索引
     */
    public static void copy(Object[] src, Object[] dest, int excludeIndex) {
        // dest must be exactly one shorter than src. Example: src [a,b,c,d], excludeIndex 2, dest
        // length 3: the first copy gives a,b, the second copies 3 - 2 = 1 element from index 3,
        // giving [a,b,d]. When excludeIndex equals dest.length the last source element is the one
        // dropped.
        if (excludeIndex == 0) {
            System.arraycopy(src, 1, dest, 0, dest.length);
        } else if (excludeIndex == dest.length) {
            System.arraycopy(src, 0, dest, 0, dest.length);
        } else {
            System.arraycopy(src, 0, dest, 0, excludeIndex);
            System.arraycopy(src, excludeIndex + 1, dest, excludeIndex, dest.length - excludeIndex);
        }
    }

    /**
     * 复制并带有排除性
     *
     * @param src 源集合
     * @param dest 目标定值数组
     * @param excludeIndex 需要排除的元素索引
     */
    public static void copy(Collection<?> src, Object[] dest, int excludeIndex) {
        // i tracks the source position and j the next free slot in dest, so dest needs src.size()
        // - 1 slots when excludeIndex is in range, and src.size() slots when it is not.
        int i = 0, j = 0;
        for (Object o : src) {
            if (i != excludeIndex) {
                dest[j++] = o;
            }
            i++;
        }
    }

    public static void set(ScriptContext ctx, String name, Object value) {
        ctx.setAttribute(name, value, SCOPE);
    }

    public static Object get(ScriptContext ctx, String name) {
        return ctx.getAttribute(name, SCOPE);
    }

    /**
     * Lookup order is the map, then the engine, then a new Reference stored in the map, so later
     * lookups of the same name get that same Reference; a name mapped to null falls through to the
     * next step.
     */
    public static Object get(String name, Map<String, Object> context, LifeScriptEngine engine) {
        Object value = context.get(name);
        if (value != null) {
            return value;
        }
        value = engine.get(name);
        if (value != null) {
            return value;
        }
        return Util.createReference(name, context);
    }

    /**
     * 创建一个引用对象
     *
     * @param name 标识符
     * @param context 映射对象
     * @return 引用对象
     */
    public static Object createReference(String name, Map<String, Object> context) {
        // Overwrites any existing entry for name in the map.
        Reference r = Reference.create(name);
        context.put(name, r);
        return r;
    }

    /**
     * 取值
     *
     * @param ctx  the context
     * @param el   the element
     * @return result
     */
    public static Object eval(ScriptContext ctx, Object el) {
        // Any exception from the evaluator is wrapped as a script runtime error; non-evaluators,
        // including null, are returned unchanged.
        if (el instanceof Evaluator) {
            try {
                return ((Evaluator) el).eval(ctx);
            } catch (Exception e) {
                throw CommonError.SCRIPT_RUNTIME_ERROR.wrap(e);
            }
        } else {
            return el;
        }
    }

    /**
     * 取值
     *
     * @param ctx the context
     * @param array the elements
     * @return array
     */
    public static Object[] evalArray(ScriptContext ctx, Object[] array) {
        // Builds a new array, so the input array of unevaluated elements stays unchanged.
        int length = array.length;
        Object[] values = new Object[length];
        for (int i = 0; i < length; i++) {
            values[i] = Util.eval(ctx, array[i]);
        }
        return values;
    }

    /**
     * 表达式取值，完全化
     *
     * @param ctx the context
     * @param el the element
     * @return result
     */
    public static Object evalList(ScriptContext ctx, Object el) {
        // An Invocation with two or more elements has its head evaluated first. A NativeFunction
        // head is called with the whole invocation. Any other head becomes the first item of a
        // list followed by the evaluated arguments, so (x 1 2) with x bound to a non-function
        // yields [xValue, 1, 2]. Shorter invocations are evaluated normally.
        if (el instanceof Invocation) {
            Invocation iv = (Invocation) el;
            if (iv.length() < 2) {
                return iv.eval(ctx);
            }

            Object fn = eval(ctx, iv.get(0));
            if (fn instanceof NativeFunction) {
                return Invocation.call(ctx, (NativeFunction)fn, iv);
            }

            ArrayList<Object> list = new ArrayList<Object>();
            list.add(fn);
            for (int i = 1; i < iv.length(); i++) {
                list.add(Util.eval(ctx, iv.get(i)));
            }
            return list;
        } else if (el instanceof Evaluator) {
            // Unlike eval, exceptions from this evaluator are not wrapped.
            return ((Evaluator)el).eval(ctx);
        }
        return el;
    }

    /**
     * 从语句中提取元素表达式
     *
     * @param e 语句
     * @return 元素
     */
    public static Object unwrap(Object e) {
        if (e instanceof Arguments) {
            Arguments s = (Arguments) e;
            // A single-element Arguments that has a terminator is a parenthesised expression. Its
            // content is returned unless it is a ListConstructor, in which case the Arguments
            // itself is kept.
            if (s.length() == 1 && s.terminator() != null) {
                Object first = s.get(0);
                // 非列表对象的小括号
                if (!(first instanceof ListConstructor)) {
                    return first;
                }
            }
        }
        return e;
    }

    public static Object getElement(Statement statement, Constructor.Position pos, int index) {
        Object el = pos.getOperand(statement, index);
        return unwrap(el);
    }
    public static Object getElement(Statement statement, int index) {
        Object el = statement.get(index);
        return unwrap(el);
    }

    /**
     * 为语句定义中的指定部分创建一个调用或操作符
     *
     * @param statement 语句定义
     * @param pos 操作符的位置
     * @param start 调用或操作符的链头
     * @return 构建的调用或操作符
     */
    public static Object getTail(Statement statement, Constructor.Position pos, int start)
            throws ScriptException {
        // len is the statement's last index, and the tail never includes that last element.
        // Example with length 5 (len 4): start 4 gives null, start 3 gives parseLast on element 3,
        // and start 1 gives parseTail over elements 1 to 3.
        final int len = statement.length() - 1;
        if (start + 1 > len) {
            return null;
        }
        if (start + 1 == len) {
            return parseLast(statement, pos, start);
        }

        return parseTail(statement, pos, start);
    }

    // 构建最后一项
    // 1. object
    // 2. constructor
    public static Object parseLast(Statement statement, Constructor.Position pos, int start)
            throws ScriptException {
        // A nested Statement is analysed. A bare Constructor is wrapped in a one-element
        // Invocation at the statement's line, so it is analysed as an invocation rather than kept
        // as a constructor.
        Object last = getElement(statement, pos, start);
        if (last instanceof Statement) {
            last = ((Statement) last).analyze();
        } else if (last instanceof Constructor) {
            last = new Invocation(statement.getEngine(), statement.getContext(), new Object[] { last }, statement.line())
                    .analyze();
        }
        return unwrap(last);
    }

    // 构建调用
    public static Object parseTail(Statement statement, Constructor.Position pos, int start)
            throws ScriptException {
        // Collects the unwrapped operands from start up to, but not including, the last element,
        // mapped through pos. It then analyses them as one Invocation positioned at the
        // statement's line and column.
        ArrayList<Object> buffer = new ArrayList<Object>(statement.length() - 1);
        for (int i = start; i < statement.length() - 1; i++) {
            buffer.add(getElement(statement, pos, i));
        }
        Object analyzed = new Invocation(statement.getEngine(), statement.getContext(), statement.line(), statement.column(), null, buffer, false).analyze();
        return unwrap(analyzed);
    }

    /**
     * Reads the current engine-scope value of each name in order, giving null where a name is
     * unset.
     */
    public static Object[] backup(ScriptContext ctx, String[] params) {
        Object[] bak = new Object[params.length];
        for (int i = 0; i < bak.length; i++) {
            bak[i] = Util.get(ctx, params[i]);
        }
        return bak;
    }

    public static void restore(ScriptContext ctx, String[] params, Object[] args) {
        // Writes values back by position; only the first min(lengths) pairs are written, so extra
        // names or values are ignored.
        int len = Math.min(params.length, args.length);
        for (int i = 0; i < len; i++) {
            set(ctx, params[i], args[i]);
        }
    }

    public static void clearSignal(ScriptContext ctx) {
        ((LifeScriptContext)ctx).clearSignal();
    }

    public static boolean takeBreak(ScriptContext ctx) {
        // Any nonzero signal counts as a break.
        return ((LifeScriptContext) ctx).takeSignal() != 0;
    }

    public static boolean isBreak(ScriptContext ctx) {
        return ((LifeScriptContext) ctx).getSignal() != 0;
    }

    public static void setSignal(ScriptContext ctx, int signal) {
        ((LifeScriptContext) ctx).setSignal(signal);
    }

    @SuppressWarnings("unchecked")
    public static boolean objectToBoolean(Object value) {
        // Truthiness rules. Null and Undefined.VALUE are false. A Boolean is itself. Strings,
        // arrays, collections and maps are true when non-empty, so "false" is true. Integer and
        // Long are true when non-zero. Other numbers are compared as double, so 0.0 and -0.0 are
        // false while NaN is true. A Nullable is true unless isNull(). Any other object is true.
        if (value == null) {
            return false;
        }

        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof CharSequence) {
            if (((CharSequence) value).length() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Integer) {
            if ((Integer) value != 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Long) {
            if ((Long) value != 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d != 0d) {
                return true;
            } else {
                return false;
            }
        } else if (value.getClass().isArray()) {
            if (Array.getLength(value) > 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Collection) {
            if (((Collection<Object>) value).size() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Map) {
            if (((Map<Object, Object>) value).size() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Nullable) {
            return !((Nullable) value).isNull();
        } else {
            if (value == Undefined.VALUE) {
                return false;
            }
            return true;
        }
    }

    /**
     * Pattern check for regex compilation. It is skipped when the map holds the disable key,
     * whatever that key's value. A null pattern is rejected. A pattern longer than two characters
     * is rejected when it has '?' after position 0: "ab?c" throws, while "a?" and "?ab" pass.
     */
    public static void checkPatternStr(Map<String, Object> ctx, String patternStr) {
        if (ctx.containsKey(Util.DISABLE_REG_EXPR_CHECK)) {
            return;
        }
        if (patternStr != null) {
            if (patternStr.length() > 2) {
                if (patternStr.indexOf('?') > 0) {
                    throw new IllegalArgumentException(ResManager.loadKDString("正则模式串不允许包含“?“，复杂匹配逻辑请改用String.indexOf脚本函数或其他方式实现。", "Util_5", "isc-iscb-util"));
                }
            }
        } else {
            throw new IllegalArgumentException(ResManager.loadKDString("正则模式串不允许为空", "Util_6", "isc-iscb-util"));
        }
    }
}
