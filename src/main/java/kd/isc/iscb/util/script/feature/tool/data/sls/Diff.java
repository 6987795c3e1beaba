package kd.isc.iscb.util.script.feature.tool.data.sls;

/**
 * How a feature's actual count among the chosen items is scored against its expected count.
 */
public enum Diff {

	/**
	 * Any deviation counts.
	 */
	DUAL {
		@Override
		public double calc(int actual, double expected) {
			return Math.abs(actual - expected);
		}
	},

	/**
	 * No deviation counts.
	 */
	IGNORE {
		@Override
		public double calc(int actual, double expected) {
			return 0;
		}
	},

	/**
	 * Only a shortfall counts.
	 */
	LACK {
		@Override
		public double calc(int actual, double expected) {
			return actual < expected ? expected - actual : 0;
		}
	},

	/**
	 * Only an excess counts.
	 */
	OVERFLOW {
		@Override
		public double calc(int actual, double expected) {
			return actual > expected ? actual - expected : 0;
		}
	};

	public abstract double calc(int actual, double expected);
}
