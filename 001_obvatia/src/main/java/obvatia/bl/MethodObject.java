package obvatia.bl;

import obvatia.dal.TransactionAspect;

/**
 * An object whose own calls can go through its transaction rules
 * ({@link obvatia.dal.AbsTransactional}): <code>self(this).method()</code> instead of
 * <code>this.method()</code>, e.g. to run a step in a REQUIRES_NEW transaction of its own.
 */
public interface MethodObject {

	/** A proxy of the object that applies the transaction rules of its class to each call. */
	default <T> T self(T obj) {
		// A plain this.method() does not pass the transaction rules; calls on the returned object
		// do.
		return TransactionAspect.proxyOf(obj);
	}

	/** Gives a scheduled process the plant process that starts it; objects that need none keep this. */
	default void initialize(obvatia.bl.applicationaccess.PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
	}
}
