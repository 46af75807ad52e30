/*
 * Checks that licence handling refuses content it can't read and that setInactiveDialogs switches
 * off the dialogs a licence leaves out. start seeds four active dialogs and one flag option tied
 * to dialog 2. The refusal test sends plain-text licences through the service and then confirms
 * that LICENSEINFO is empty and the server is still unlicensed. The dialog test builds a LicInfo
 * for plant 1 by hand, runs the call in a server session and transaction, and reads the tables
 * back over JDBC.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.license.LicInfo;
import obvatia.exceptions.ServerArchipelException;

/**
 * Licence management stays in force: an uploaded or activated licence that can't be read
 * is refused before anything is stored, and the server stays unlicensed; the dialogs a licence in
 * force does not name are made inactive (tested directly, as no licence can be had).
 */
class LicenseUploadTest {

	/**
	 * Filename for which the service tries to read the content and throws. With "licence.txt",
	 * validateLicense just returns false.
	 */
	private static final String NAME = "License_PROD_MAIN_202601010000.ACME";

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(LicenseUploadTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(LicenseUploadTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.executeUpdate("insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (1, 'CustomerDlg', 'Y')");
			s.executeUpdate("insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (2, 'InvoiceDlg', 'Y')");
			s.executeUpdate("insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (3, 'DeliveryNote', 'Y')");
			s.executeUpdate("insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (4, 'DNReprint', 'Y')");
			// Flag option tied to dialog 2, which the hand-built licence does not name; the test
			// expects it to be deleted.
			s.executeUpdate("insert into FLAGOPTIONS (FLAGOPTIONS_ID, FLAG_ID, DIALOG_ID) values (1, 7, 2)");
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	/**
	 * Builds a licence with the given filename whose bytes are plain text, so it cannot be read as
	 * a licence.
	 */
	private static LicenseInfo licence(String name) {
		LicenseInfo li = new LicenseInfo();
		li.setLicenseFilename(name);
		li.setLicense("not a licence".getBytes());
		return li;
	}

	@Test
	void unreadableLicenceIsRefusedAndNothingStored() throws Exception {
		ApplicationAccessService svc = Main.getBean(ApplicationAccessService.class);
		assertThrows(ServerArchipelException.class, () -> svc.uploadNewLicense(licence("licence.txt")));
		assertThrows(ServerArchipelException.class, () -> svc.uploadNewLicense(licence(NAME)));
		assertThrows(ServerArchipelException.class, () -> svc.activateLicense(licence(NAME)));
		// The content is the same in both calls; only the filename decides between the false
		// result here and the exception on the next line.
		assertFalse(svc.validateLicense("x".getBytes(), "licence.txt"));
		assertThrows(ServerArchipelException.class, () -> svc.validateLicense("x".getBytes(), NAME));

		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(LicenseUploadTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select count(*) from LICENSEINFO")) {
			rs.next();
			// None of the refused calls left a LICENSEINFO row.
			assertEquals(0, rs.getInt(1));
		}
		assertEquals(ServerMgr.STATE_NOT_LICENSED, ServerMgr.getInstance().getServerState());
	}

	private static Dialogs dialog(String code) {
		Dialogs d = new Dialogs();
		d.setCode(code);
		return d;
	}

	@Test
	void dialogsTheLicenceDoesNotNameBecomeInactive() throws Exception {
		Module m = new Module("BASIC", "1");
		// The licence names only CustomerDlg and DeliveryNote in module BASIC of plant 1.
		m.setDialogList(new ArrayList<>(Arrays.asList(dialog("CustomerDlg"), dialog("DeliveryNote"))));
		PlantInfo plant = new PlantInfo(1, "P1");
		plant.getModuleList().add(m);
		LicInfo li = new LicInfo();
		li.getPlants().add(plant);
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		Transaction t = Transaction.begin();
		try {
			Main.getBean(ApplicationAccessService.class).setInactiveDialogs(li);
			// The transaction is ended only after a normal return, and before the JDBC check reads
			// the tables over its own connection.
			t.end(true);
		} finally {
			AppServer.endNestedSession();
		}
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(LicenseUploadTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select listagg(CODE || '=' || ACTIVE, ',') within group (order by DIALOG_ID) from DIALOGS")) {
			rs.next();
			// Only InvoiceDlg is expected to turn inactive; DNReprint is not named either but is
			// expected to stay Y.
			assertEquals("CustomerDlg=Y,InvoiceDlg=N,DeliveryNote=Y,DNReprint=Y", rs.getString(1));
			try (ResultSet f = s.executeQuery("select count(*) from FLAGOPTIONS")) {
				f.next();
				// The flag option of the deactivated dialog 2 is gone.
				assertEquals(0, f.getInt(1));
			}
		}
	}
}
