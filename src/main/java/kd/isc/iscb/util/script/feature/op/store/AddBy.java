/*
 * Implements the "+=" operator by giving CalcAndStoreBase a Calc. Its numeric overloads add, and
 * its object overload extends the left value with the right one. Collections, StringBuilders,
 * maps, contexts and ObjectWriters are changed in place. Strings, repositories and dates produce a
 * replacement value. The object overload returns that possibly replaced left value as its result.
 */
package kd.isc.iscb.util.script.feature.op.store;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.io.ObjectWriter;
import kd.isc.iscb.util.misc.mem.MemoryUtil;
import kd.isc.iscb.util.misc.mem.RuntimeContext;
import kd.isc.iscb.util.script.context.Context;
import kd.isc.iscb.util.script.core.Repository;
import kd.isc.iscb.util.script.data.Tuple;
import kd.isc.iscb.util.script.feature.tool.date.DateAdd;
import kd.isc.iscb.util.script.feature.tool.date.TimeSpan;
import kd.isc.iscb.util.script.feature.tool.string.ToString;

public final class AddBy extends CalcAndStoreBase {

	public String name() {
		return "+=";
	}

	@Override
	protected Calc getCalculater() {
		return new Calc() {

			@Override
			protected Object calc(int a, int b) {
				return a + b;
			}

			@Override
			protected Object calc(long a, long b) {
				return a + b;
			}

			@Override
			protected Object calc(double a, double b) {
				return a + b;
			}

			@Override
			protected Object calc(BigDecimal a, BigDecimal b) {
				return a.add(b);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected Object calc(Object a, Object b, ScriptContext ctx) {
				// A null left side yields the right value as is; for example, null += 5 gives 5.
				if (a == null) {
					return b;
				}
				if (a instanceof Collection<?>) {
					Collection<Object> c = (Collection<Object>) a;
					c.add(b);
					// After the add, the collection's size is checked against the memory limit of
					// ctx, which must be a RuntimeContext for the cast to succeed.
					MemoryUtil.checkCollectionMemorySize(c, (RuntimeContext) ctx);
				} else if (a instanceof Repository<?>) {
					// append's return value replaces a, so the operator's result is whatever the
					// repository returns.
					a = ((Repository<Object>) a).append(b);
				} else if (a instanceof StringBuilder) {
					((StringBuilder) a).append(ToString.toString(b));
				} else if (a instanceof String) {
					// The String is copied into a new StringBuilder, so the result is a
					// StringBuilder and not a String.
					StringBuilder s = new StringBuilder((String) a);
					a = s.append(ToString.toString(b));
				} else if (a instanceof Map<?, ?>) {
					addToMap((Map<?, ?>) a, b);
				} else if (a instanceof Context) {
					addToContext((Context) a, b);
				} else if (a instanceof ObjectWriter) {
					((ObjectWriter) a).write(b);
				} else if (a instanceof Date) {
					// A date is shifted by a TimeSpan, a Time or a Long amount. A null amount
					// leaves the date unchanged, and any other type throws.
					a = addToDate(a, b);
				} else {
					throw new UnsupportedOperationException(a.getClass().getName());
				}
				return a;
			}

			private Object addToDate(Object a, Object b) {
				if (b instanceof TimeSpan) {
					a = DateAdd.calc((Date) a, (TimeSpan) b);
				} else if (b instanceof Time) {
					a = DateAdd.calc((Date) a, (Time) b);
				} else if (b instanceof Long) {
					a = DateAdd.calc((Date) a, ((Long) b).longValue());
				} else if (b != null) {
					throw new UnsupportedOperationException(a.getClass().getName() + " +=" + b.getClass().getName());
				}
				return a;
			}

			private void addToContext(Context ctx, Object b) {
				// Only a Map can be merged into a context. Each entry is set under its key's
				// string form, and entries with a null key are skipped.
				if (b instanceof Map) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>) b).entrySet()) {
						Object key = e.getKey();
						if (key != null) {
							ctx.set(key.toString(), e.getValue());
						}
					}
				} else {
					// The message names both types, and it reads "null" when b is null.
					String message = ctx.getClass().getName() + " += " + (b == null ? null : b.getClass().getName());
					throw new UnsupportedOperationException(message);
				}
			}

			private void addToMap(Map<?, ?> map, Object b) {
				// Adding null to a map changes nothing.
				if (b == null) {
					return;
				}
				if (b instanceof Map.Entry<?, ?>) {
					Map.Entry<?, ?> e = (Map.Entry<?, ?>) b;
					((Map) map).put(e.getKey(), e.getValue());
				} else if (b instanceof Tuple) {
					// A Tuple supplies the key at index 0 and the value at index 1.
					Tuple t = (Tuple) b;
					((Map) map).put(t.get(0), t.get(1));
				} else if (b instanceof List) {
					// list is read as alternating key, value pairs
					List<?> list = (List<?>) b;
					// The list needs an even length. For example, [k1, v1, k2, v2] puts k1→v1 and
					// k2→v2, and each key at index i reads its value at i + 1.
					for (int i = 0, len = list.size(); i < len; i += 2) {
						Object key = list.get(i);
						Object value = list.get(i + 1);
						((Map) map).put(key, value);
					}
				} else if (b instanceof Map) {
					((Map) map).putAll((Map<?, ?>) b);
				} else {
					throw new UnsupportedOperationException(b.getClass().getName());
				}
			}

		};
	}

}
