/*
 * Produces stack dumps of JVM threads. It can dump all threads passed by a script filter as text,
 * one given thread tagged with the server id, or all threads as an HTML table written to a Writer.
 * Threads come from Thread.getAllStackTraces, sorted by name, and are numbered from 1 in output
 * order. The script filter sees each thread through a read-only Context exposing name, is_alive,
 * state, priority and is_daemon.
 */
package kd.isc.iscb.util.connector.server;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.NetUtil;
import kd.isc.iscb.util.script.Script;
import kd.isc.iscb.util.script.context.Context;

public class ThreadDump {

	@SuppressWarnings("unchecked")
	public static String dump(Script filter) {
		int index = 0;
		// 32000 is only the initial capacity; the builder grows if the dump is longer.
		StringBuilder out = new StringBuilder(32000);
		for (Object o : getStackTraces()) {
			Map.Entry<Thread, StackTraceElement[]> e = (Map.Entry<Thread, StackTraceElement[]>) o;
			Thread thread = e.getKey();
			Object value = filter.eval(getThreadContext(e));
			if (D.x(value)) {
				StackTraceElement[] entries = e.getValue();
				out.append(String.valueOf(++index)).append(". ");
				outputStackTrace(out, thread, entries);
				out.append("\r\n\r\n\r\n");
			}
		}
		return out.toString();
	}

	/**
	 * Takes this thread's stack at call time and puts the server id on the first line.
	 */
	public static String dump(Thread t) {
		StringBuilder out = new StringBuilder();
		out.append("Run at ").append(NetUtil.getServerId()).append("\r\n");
		outputStackTrace(out, t, t.getStackTrace());
		return out.toString();
	}

	/**
	 * Prints a header with name, state, is_alive, is_daemon and priority, then one "    at
	 * Class.method(File:line)" line per frame. A missing file name prints as "null".
	 */
	private static void outputStackTrace(StringBuilder out, Thread thread, StackTraceElement[] entries) {
		out.append(thread.getName());
		out.append("\r\nstate = ").append(thread.getState());
		out.append("; is_alive = ").append(Boolean.toString(thread.isAlive()));
		out.append("; is_daemon = ").append(Boolean.toString(thread.isDaemon()));
		out.append("; priority = ").append(Integer.toString(thread.getPriority()));
		out.append("\r\n\r\n");
		for (StackTraceElement s : entries) {
			out.append("    at  ");
			out.append(s.getClassName());
			out.append('.');
			out.append(s.getMethodName());
			out.append('(');
			out.append(s.getFileName());
			out.append(':');
			out.append(String.valueOf(s.getLineNumber()));
			out.append(")\r\n");
		}
	}

	@SuppressWarnings("unchecked")
	public static void dump(Writer out) throws IOException {
		int index = 0;
		out.append("<html><head></head><body><table width='100%' border='1' style='border-collapse:collapse'>");
		for (Object o : getStackTraces()) {
			Map.Entry<Thread, StackTraceElement[]> e = (Map.Entry<Thread, StackTraceElement[]>) o;
			Thread thread = e.getKey();
			out.append("<tr>");
			out.append("\t<td width='350'>");
			out.append(String.valueOf(++index)).append(". ");
			out.append(thread.getName());
			out.append("<br><br>&nbsp;state = ").append(thread.getState().toString());
			out.append("<br>&nbsp;is_alive = ").append(Boolean.toString(thread.isAlive()));
			out.append("<br>&nbsp;is_daemon = ").append(Boolean.toString(thread.isDaemon()));
			out.append("<br>&nbsp;priority = ").append(Integer.toString(thread.getPriority()));
			out.append("</td>");
			out.append("\t<td><pre>");
			for (StackTraceElement s : e.getValue()) {
				out.append(s.getClassName());
				out.append(".");
				out.append(s.getMethodName());
				out.append("(");
				out.append(s.getFileName());
				out.append(":");
				out.append(String.valueOf(s.getLineNumber()));
				out.append(")\r\n");
			}
			out.append("</pre></td>");
			out.append("</tr>");
		}
		out.append("</table></body></html>");
	}

	@SuppressWarnings("unchecked")
	private static Object[] getStackTraces() {
		// The entry set becomes an Object[], which is why the casts are needed. The comparator
		// orders entries by thread name, and Arrays.sort on objects keeps threads with equal names
		// in their snapshot order.
		Object[] list = Thread.getAllStackTraces().entrySet().toArray();
		Arrays.sort(list, 0, list.length, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				Map.Entry<Thread, StackTraceElement[]> t1 = (Map.Entry<Thread, StackTraceElement[]>) o1;
				Map.Entry<Thread, StackTraceElement[]> t2 = (Map.Entry<Thread, StackTraceElement[]>) o2;
				return t1.getKey().getName().compareTo(t2.getKey().getName());
			}
		});
		return list;
	}

	/**
	 * Property names match ignoring case, so "NAME" and "name" both work. Unknown names give null
	 * from get and false from contains, and set always refuses.
	 */
	private static Context getThreadContext(final Map.Entry<Thread, StackTraceElement[]> e) {
		return new Context() {

			@Override
			public Object get(String property) {
				if ("name".equalsIgnoreCase(property)) {
					return e.getKey().getName();
				}
				if ("is_alive".equalsIgnoreCase(property)) {
					return e.getKey().isAlive();
				}
				if ("state".equalsIgnoreCase(property)) {
					return e.getKey().getState().toString();
				}
				if ("priority".equalsIgnoreCase(property)) {
					return e.getKey().getPriority();
				}
				if ("is_daemon".equalsIgnoreCase(property)) {
					return e.getKey().isDaemon();
				}
				return null;
			}

			@Override
			public boolean set(String property, Object value) {
				return false;
			}

			@Override
			public boolean contains(String property) {
				if ("name".equalsIgnoreCase(property)) {
					return true;
				}
				if ("is_alive".equalsIgnoreCase(property)) {
					return true;
				}
				if ("state".equalsIgnoreCase(property)) {
					return true;
				}
				if ("priority".equalsIgnoreCase(property)) {
					return true;
				}
				if ("is_daemon".equalsIgnoreCase(property)) {
					return true;
				}
				return false;
			}
		};
	}
}
