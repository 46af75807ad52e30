package obvatia.bl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.database.DatabaseScript;
import obvatia.dal.Transaction;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.exceptions.ExhaustedResultSetException;

/**
 * The generic column update clients call through the remote bridge (HelperMgr.updateColumn)
 * commits, and the generic id lookup finds the changed row.
 */
class HelperMgrTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(HelperMgrTest.class);
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void updateColumnCommitsAndLookupFindsIt() throws Exception {
		DatabaseScript ds = new DatabaseScript();
		ds.setCode("OLD");
		// The row is committed in its own transaction, so it exists before updateColumn runs.
		Transaction t = Transaction.begin();
		long id = Main.getBean(IPDDatabaseScript.class).create(ds);
		t.end(true);

		// Called outside any transaction. The lookup below finds NEW only if updateColumn
		// committed its change.
		Main.getBean(IHelperMgr.class).updateColumn("DATABASESCRIPT", "CODE", id, "NEW");

		assertEquals(id, Main.getBean(IHelperMgr.class).getIDByCode("DATABASESCRIPT", "CODE", "DATABASESCRIPT_ID", "NEW"));
		// a code no row holds any more is no data, as the lookup's callers catch it
		assertThrows(ExhaustedResultSetException.class, () -> HelperService.getIDByCode("DATABASESCRIPT", "CODE", "DATABASESCRIPT_ID", "OLD"));
	}
}
