package obvatia.dal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import obvatia.exceptions.ServerArchipelException;

/**
 * Transaction boundary for the server's own database work (database tool, schema updates); same
 * rules as {@link AbsTransactional}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Inherited
public @interface AbsServerTransactional {

	// Defaults to false, as in AbsTransactional: work is rolled back unless commit is asked for.
	boolean doCommit() default false;

	AbsPropagation propagation() default AbsPropagation.REQUIRED;

	Class<? extends Throwable> throwToCaller() default ServerArchipelException.class;
}
