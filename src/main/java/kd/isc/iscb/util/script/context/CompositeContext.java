/*
 * Chains contexts in order. get answers from the first context holding the property, even when its
 * value is null, so earlier contexts shadow later ones. set stops at the first context that
 * accepts the write, and contains reports whether any context holds the property.
 */
package kd.isc.iscb.util.script.context;

public class CompositeContext implements Context {

	private Context[] contexts;

	public CompositeContext(Context... contexts) {
		this.contexts = contexts;
	}

	@Override
	public Object get(String property) {
		for (Context ctx : contexts) {
			Object value = ctx.get(property);
			if (value != null || ctx.contains(property)) {
				return value;
			}
		}
		return null;
	}

	@Override
	public boolean set(String property, Object value) {
		for (Context ctx : contexts) {
			if (ctx.set(property, value)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean contains(String property) {
		for (Context ctx : contexts) {
			if (ctx.contains(property)) {
				return true;
			}
		}
		return false;
	}

}
