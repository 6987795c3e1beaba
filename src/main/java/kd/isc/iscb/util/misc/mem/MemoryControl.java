package kd.isc.iscb.util.misc.mem;

import kd.isc.iscb.util.script.misc.Const;

/**
 * The global memory control setting; a host may replace REF's default once.
 */
public interface MemoryControl {

	/**
	 * The default is enabled and allows collections of up to 1,000,000 elements.
	 */
	Const<MemoryControl> REF = new Const<MemoryControl>(new MemoryControl() {

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public int getMaxCollectionSize() {
			return 1000000;
		}
	});

	boolean isEnabled();

	int getMaxCollectionSize();
}
