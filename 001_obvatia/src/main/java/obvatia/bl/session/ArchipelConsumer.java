package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * A consumer whose body may throw the server's checked exception.
 */
@FunctionalInterface
public interface ArchipelConsumer<T> {

	/**
	 * java.util.function.Consumer cannot throw ServerArchipelException; this interface lets its
	 * lambdas throw it.
	 */
	void accept(T t) throws ServerArchipelException;
}
