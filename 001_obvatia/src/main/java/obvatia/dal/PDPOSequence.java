package obvatia.dal;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Comparator;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the persistence delegates of child objects kept in an order (their SEQUENCENUMBER).
 */
public abstract class PDPOSequence<T extends PersistentObject> extends PDPOChild<T> {

	/**
	 * The three statements of the children; REMOVE takes the child's id.
	 */
	protected PDPOSequence(String create, String store, String remove) {
		super(create, store, remove);
	}

	/** The highest sequence number among the children of the object's parent (0 when none). */
	public abstract int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException;

	/** Orders objects by their sequence number (<code>getSequenceNumber()</code>). */
	public static class SequenceComparator implements Comparator<Object>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(Object a, Object b) {
			// Compared as long, so int and long sequence numbers can be mixed.
			return Long.compare(sequenceOf(a), sequenceOf(b));
		}

		private static long sequenceOf(Object o) {
			try {
				// Looked up on the runtime class, so any object with a public getSequenceNumber
				// returning a Number sorts; others throw IllegalArgumentException.
				Method m = o.getClass().getMethod("getSequenceNumber");
				return ((Number) m.invoke(o)).longValue();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(o.getClass().getName() + " has no sequence number", e);
			}
		}
	}
}
