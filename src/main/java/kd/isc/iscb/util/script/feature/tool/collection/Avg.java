package kd.isc.iscb.util.script.feature.tool.collection;

import javax.script.ScriptContext;

public class Avg extends Base {

	public static final Avg INS = new Avg();

	Avg() {
		// 不需破坏缺省构造函数，避免子类化。
	}

	@Override
	public String name() {
		return "avg";
	}

	/**
	 * The arithmetic mean of the non-null values, each a Number. Empty or all-null input returns
	 * null.
	 */
	@Override
	public Double calc(ScriptContext ctx, Object[] args) {
		double sum = 0;
		int n = 0;
		for (Object value : args) {
			if (value == null)
				continue;
			sum += ((Number) value).doubleValue();
			n++;
		}
		return n == 0 ? null : sum / n;
	}

}
