/*
 * Computes the population covariance of two equally long number sequences, each given as an
 * Object[] or a Collection.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import java.util.Collection;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;

public class Covar implements NativeFunction {

	Covar() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "cov";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object[] xs = toArray(args[0]);
		Object[] ys = toArray(args[1]);
		if (xs.length != ys.length)
			throw new IllegalArgumentException();
		double result = 0;
		double ax = Avg.INS.calc(ctx, xs);
		double ay = Avg.INS.calc(ctx, ys);
		for (int i = 0; i < xs.length; i++) {
			double vx = ((Number) xs[i]).doubleValue();
			double vy = ((Number) ys[i]).doubleValue();
			// e.g. xs = [1,2,3], ys = [2,4,6]: averages 2 and 4, products 2 + 0 + 2 = 4, result
			// 4/3.
			result += (vx - ax) * (vy - ay);
		}
		// sum((X-aX)(Y-aY))/n
		return result / xs.length;
	}

	private Object[] toArray(Object v) {
		if (v instanceof Object[])
			return (Object[]) v;
		if (v instanceof Collection)
			return ((Collection<?>) v).toArray();
		throw new UnsupportedOperationException();
	}

}
