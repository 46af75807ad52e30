/*
 * Checks PlantProcess.computeScheduledDateTime against a fixed clock and
 * ApplicationAccessMgr.validatePassword on five passwords, without a database.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * The scheduling rules of plant processes and the password rules of user groups.
 */
class PlantProcessTest {

	@Test
	void nextRunIsTheScheduleAdvancedByWholeFrequencies() {
		PlantProcess pp = new PlantProcess(1);
		pp.setFrequency(60);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(Timestamp.valueOf("2024-03-01 10:30:00").getTime());
		pp.setScheduledDateTime(Timestamp.valueOf("2024-03-01 08:00:00"));
		// Starting from 08:00 in steps of 60, the first time after 10:30 is 11:00, three steps on.
		assertEquals(Timestamp.valueOf("2024-03-01 11:00:00"), pp.computeScheduledDateTime(now));
	}

	@Test
	void aFutureScheduleIsKept() {
		PlantProcess pp = new PlantProcess(1);
		pp.setFrequency(15);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(Timestamp.valueOf("2024-03-01 10:30:00").getTime());
		pp.setScheduledDateTime(Timestamp.valueOf("2024-03-02 06:00:00"));
		// A schedule already later than now comes back unchanged.
		assertEquals(Timestamp.valueOf("2024-03-02 06:00:00"), pp.computeScheduledDateTime(now));
	}

	@Test
	void passwordMustMeetTheGroupsComplexity() {
		ApplicationAccessMgr mgr = new ApplicationAccessMgr();
		// A non-null result marks a refused password. With 6 as the last argument, abc is refused
		// at 0; at 1, abcdefg is refused and abc1234 passes; at 2, abc1234 is refused and Abc-1234
		// passes.
		assertNotNull(mgr.validatePassword("abc", "anna", 0, 6));
		assertNotNull(mgr.validatePassword("abcdefg", "anna", 1, 6));
		assertNull(mgr.validatePassword("abc1234", "anna", 1, 6));
		assertNotNull(mgr.validatePassword("abc1234", "anna", 2, 6));
		assertNull(mgr.validatePassword("Abc-1234", "anna", 2, 6));
	}
}
