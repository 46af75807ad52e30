package obvatia.dal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import obvatia.exceptions.ServerArchipelException;

/**
 * Marks a transaction boundary on a bean class or method; {@link TransactionAspect} opens, commits
 * or rolls back the {@link Transaction} around the call. A method annotation overrides the class one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Inherited
public @interface AbsTransactional {

	/** Commit the transaction when it ends without an exception; otherwise it is rolled back. */
	boolean doCommit() default false;

	// REQUIRED by default. The method never runs outside a transaction unless SUPPORTS is chosen
	// and the caller has none.
	AbsPropagation propagation() default AbsPropagation.REQUIRED;

	/**
	 * Exceptions of this type reach the caller unchanged; any other exception is passed through
	 * <code>ExceptionHandlerServer.handle</code>, which turns it into a ServerArchipelException.
	 */
	Class<? extends Throwable> throwToCaller() default ServerArchipelException.class;
}
