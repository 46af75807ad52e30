package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * A function whose body may throw the server's checked exception.
 */
@FunctionalInterface
public interface ArchipelFunction<T, R> {

	/**
	 * The method is named accept, not apply. Any checked exception other than
	 * ServerArchipelException must be caught in the body.
	 */
	R accept(T t) throws ServerArchipelException;
}
