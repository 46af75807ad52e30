/*
 * Checks the static ExceptionHandlerServer methods without any database: handle always ends by
 * throwing, and handleWithLogOnly returns normally.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

/**
 * What the scheduled jobs rely on from the exception handler: handle throws on as a
 * ServerArchipelException (a ServerArchipelException as it is), handleWithLogOnly only logs.
 */
class ExceptionHandlerServerTest {

	@Test
	void handleThrowsServerException() {
		// The SQLException's vendor code 942 must come through as the thrown exception's error
		// code.
		ServerArchipelException e = assertThrows(ServerArchipelException.class,
				() -> ExceptionHandlerServer.handle(new SQLException("broken", "42000", 942)));
		assertEquals(942, e.getErrorCode());
	}

	@Test
	void noDataFoundBecomesItsOwnException() {
		// A vendor code equal to NO_DATA_FOUND selects the subclass, even with an empty message
		// and SQL state.
		assertThrows(NoDataFoundException.class,
				() -> ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND)));
	}

	@Test
	void handleKeepsServerException() {
		ServerArchipelException original = new ServerArchipelException("mine");
		ServerArchipelException e = assertThrows(ServerArchipelException.class, () -> ExceptionHandlerServer.handle(original));
		// The very same instance is rethrown, not a wrapper around it.
		assertSame(original, e);
	}

	@Test
	void handleWithLogOnlyDoesNotThrow() {
		// Passes only if no exception escapes.
		ExceptionHandlerServer.handleWithLogOnly(new IllegalStateException("logged"), "only logged");
	}
}
