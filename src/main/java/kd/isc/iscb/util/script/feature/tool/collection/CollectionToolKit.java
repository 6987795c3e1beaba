/*
 * Registers the collection and statistics functions, with Sort and Avg as shared singletons and
 * the others built fresh for each kit. isFor answers false for every object.
 */
package kd.isc.iscb.util.script.feature.tool.collection;

import kd.isc.iscb.util.script.core.AbstractToolKit;

/**
 * The collection and statistics functions, reached as Collection.max(...) and so on.
 */
public class CollectionToolKit extends AbstractToolKit {

	public CollectionToolKit() {
		register(new AddAll());
		register(new Contains());
		register(new Count());
		register(new Covar());
		register(new Max());
		register(new Min());
		register(new RemoveAll());
		register(new SizeOf());
		register(Sort.INS);
		register(new StDev());
		register(new Sum());
		register(Avg.INS);
	}

	@Override
	public boolean isFor(Object object) {
		return false;
	}

}
