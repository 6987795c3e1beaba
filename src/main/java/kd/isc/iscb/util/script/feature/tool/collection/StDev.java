/*
 * Computes the sample standard deviation of the values gathered by Base.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import javax.script.ScriptContext;

public class StDev extends Base {

	StDev() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "stdev";
	}

	@Override
	public Object calc(ScriptContext ctx, Object[] args) {
		return stdev(args);
	}

	/**
	 * 计算一组数字 的标准差。公式：
	 * 
	 * <pre>
	 *  根号(Var)=
	 *  sqrt((n∑x^2-(∑x)^2)/(n(n-1)))
	 *  
	 *  其中 x 为一系列值。
	 * </pre>
	 * 
	 * @param args
	 * @return
	 */
	public static Object stdev(Object[] args) {
		// Fewer than two arguments, or fewer than two non-null values below, give null, since n -
		// 1 would be zero.
		if (args.length < 2)
			return null;
		double sum2 = 0;
		double sum1 = 0;
		int n = 0;
		for (Object value : args) {
			if (value == null)
				continue;
			n++;
			// Non-null values must be Numbers.
			double d = ((Number) value).doubleValue();
			sum2 += d * d;
			sum1 += d;
		}
		if (n < 2)
			return null;
		double denom = (double) n * (n - 1);
		// e.g. 2 and 4: n = 2, sum2 = 20, sum1 = 6, so (40 - 36) / 2 = 2 and the result is about
		// 1.414.
		return Math.sqrt((n * sum2 - sum1 * sum1) / denom);
	}

}
