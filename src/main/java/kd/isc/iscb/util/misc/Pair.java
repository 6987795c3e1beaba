package kd.isc.iscb.util.misc;

/**
 * Two values; readable both as key/value and as a/b. Either may be null.
 */
public class Pair<A, B> {
	private final A a;
	private final B b;

	public Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public A getKey() {
		return a;
	}

	public B getValue() {
		return b;
	}

	public A getA() {
		return a;
	}

	public B getB() {
		return b;
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ")";
	}
}
