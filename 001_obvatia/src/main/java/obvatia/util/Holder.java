package obvatia.util;

/**
 * Holds one value, possibly none; used for thread-bound stacks of sessions and transactions.
 */
public class Holder<T> {

	/** The value, read directly by the thread-bound stacks. */
	public T value;

	/**
	 * An empty holder holds null.
	 */
	public Holder() {
	}

	public Holder(T value) {
		this.value = value;
	}

	/**
	 * get and set use the same public field the stacks read directly.
	 */
	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
