/*
 * Tests menu building, dialog access rights, dialog usage logging and dialog descriptions. start
 * builds a mobile user session for user 1 of user group 1. It seeds one menu group with three
 * items: CustomerDlg is active and writable, InvoiceDlg is inactive, and PriceDlg is read-only. It
 * also adds a DE_DE description for dialog 1. Client calls go through inSession, which runs them
 * in that session inside a transaction, and the results are checked over direct JDBC. The
 * description sync and the employee-function lookup are called outside inSession.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.MobileUserSession;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.util.SelectionCriteria;

/**
 * Menus, dialog rights and the dialog usage log: the menu shows only the licensed dialogs
 * the user group may see, a read-only right makes a dialog inaccessible, and a dialog's use is
 * logged from opening to closing.
 */
class MenuRightsTest {

	/**
	 * The group whose rights and menu visibility are seeded; it is also passed explicitly to the
	 * menu call.
	 */
	private static final long userGroup = 1;
	/**
	 * One client session shared by every inSession call, created once in start.
	 */
	private static obvatia.bl.session.Session session;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(MenuRightsTest.class);
		// a client's session: a user of group 1
		SysUserProfile user = new SysUserProfile(1);
		user.setUserGroup(new UserGroup(userGroup));
		// The session ID comes from the running server, so start must call TestServer.start first.
		session = new MobileUserSession(AppServer.getInstance().generateSessionID(), user);
		sql("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (1, 'CustomerDlg', 'Y')",
				"insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (2, 'InvoiceDlg', 'N')",
				"insert into DIALOGS (DIALOG_ID, CODE, ACTIVE) values (3, 'PriceDlg', 'Y')",
				"insert into MENU (MENU_ID, CODE, SEQUENCE) values (1, 'MAIN', 1)",
				"insert into MENUGROUP (MENUGROUP_ID, CODE, MENU_ID, SEQUENCE) values (1, 'CUST', 1, 1)",
				"insert into MENUITEM (MENUITEM_ID, CODE, DIALOG_ID, MENUGROUP_ID, SEQUENCE) values (11, 'CUSTOMER', 1, 1, 1)",
				"insert into MENUITEM (MENUITEM_ID, CODE, DIALOG_ID, MENUGROUP_ID, SEQUENCE) values (12, 'INVOICE', 2, 1, 2)",
				"insert into MENUITEM (MENUITEM_ID, CODE, DIALOG_ID, MENUGROUP_ID, SEQUENCE) values (13, 'PRICE', 3, 1, 3)",
				"insert into MENUGROUPSPERUSERGROUP (MENUGROUP_ID, USERGROUP_ID, VISIBLE) values (1, " + userGroup + ", 'Y')",
				"insert into ACCESSRIGHTSPERUSERGROUP (MENUITEM_ID, USERGROUP_ID, READONLY, VISIBLE) values (11, " + userGroup + ", 'N', 'Y')",
				"insert into ACCESSRIGHTSPERUSERGROUP (MENUITEM_ID, USERGROUP_ID, READONLY, VISIBLE) values (12, " + userGroup + ", 'N', 'Y')",
				"insert into ACCESSRIGHTSPERUSERGROUP (MENUITEM_ID, USERGROUP_ID, READONLY, VISIBLE) values (13, " + userGroup + ", 'Y', 'Y')",
				"insert into LICENSE_LANGUAGES (LICENSE_LANGUAGE_ID, CODE) values (4, 'DE_DE')",
				"insert into DIALOGS_DESC (DIALOG_ID, LICENSE_LANGUAGE_ID, DESCRIPTION) values (1, 4, 'Kunden')");
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(MenuRightsTest.class), "sa", "");
				Statement s = c.createStatement()) {
			for (String st : statements) {
				s.executeUpdate(st);
			}
		}
	}

	/** Runs the call as a client's request: in the user's session, in a transaction. */
	private static <T> T inSession(java.util.concurrent.Callable<T> call) throws Exception {
		AppServer.startNestedSession(session);
		// A transaction opened after the session is entered, so it belongs to that nested session.
		Transaction t = Transaction.begin();
		try {
			T result = call.call();
			// Ends the transaction only when the call returns normally; on an exception only the
			// finally runs.
			t.end(true);
			return result;
		} finally {
			AppServer.endNestedSession();
		}
	}

	@Test
	void menuHoldsOnlyLicensedDialogsAndReadOnlyDeniesAccess() throws Exception {
		ApplicationAccessService svc = Main.getBean(ApplicationAccessService.class);
		List<MenuItem> items = inSession(() -> svc.getAllLicensedMenuItemsForDialogCodes(userGroup, 1, Arrays.asList("CustomerDlg", "InvoiceDlg", "PriceDlg")));
		// Item 12 is dropped because its dialog InvoiceDlg is inactive ('N'). Item 13 stays even
		// though it is read-only.
		assertEquals(Arrays.asList(11L, 13L), items.stream().map(MenuItem::getID).collect(Collectors.toList()));
		assertTrue(inSession(() -> svc.isDialogAccessibleForUserGroup("CustomerDlg", -1)));
		// PriceDlg's read-only right makes it inaccessible although it is listed in the menu;
		// UnknownDlg has no DIALOGS row at all.
		assertFalse(inSession(() -> svc.isDialogAccessibleForUserGroup("PriceDlg", -1)));
		assertFalse(inSession(() -> svc.isDialogAccessibleForUserGroup("UnknownDlg", -1)));
	}

	@Test
	void dialogUseIsLoggedFromOpenToClose() throws Exception {
		ApplicationAccessService svc = Main.getBean(ApplicationAccessService.class);
		// Opening and then closing the same dialog for the same user and plant should fill one log
		// row.
		assertTrue(inSession(() -> svc.logDialogUse(1, true, "CustomerDlg", 1, 1)));
		assertTrue(inSession(() -> svc.logDialogUse(1, false, "CustomerDlg", 1, 1)));
		// An unknown dialog code logs nothing and returns false.
		assertFalse(inSession(() -> svc.logDialogUse(1, true, "UnknownDlg", 1, 1)));
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(MenuRightsTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select OPENTIMESTAMP, CLOSETIMESTAMP, SYSTEMUSER_ID from DIALOGUSELOG where DIALOG_ID = 1")) {
			assertTrue(rs.next());
			assertNotNull(rs.getTimestamp(1));
			assertNotNull(rs.getTimestamp(2));
			assertEquals(1, rs.getLong(3));
			// Exactly one row: the close updated the row the open created rather than adding a
			// second one.
			assertFalse(rs.next());
		}
	}

	@Test
	void dialogsAreListedWithTheirDescriptionsPerLicenceLanguage() throws Exception {
		List<Dialogs> dialogs = inSession(() -> Main.getBean(IPDDialogs.class).getCollection(new SelectionCriteria(), false, 1));
		Dialogs customers = dialogs.stream().filter(d -> d.getID() == 1).findFirst().orElseThrow();
		// Descriptions are keyed by the language code from LICENSE_LANGUAGES, here DE_DE for
		// language 4.
		assertEquals("Kunden", customers.getDescription("DE_DE"));
	}

	@Test
	void synchronizedDescriptionIsStored() throws Exception {
		// Dialog 3 has no seeded description, so the sync should add "Preise".
		Dialogs prices = new Dialogs(3);
		prices.setDialogsDescriptions(java.util.Collections.singletonMap("DE_DE", "Preise"));
		obvatia.bl.customer.Language german = new obvatia.bl.customer.Language(4);
		german.setCode("DE_DE");
		// the user's description of dialog 1 stays as it is
		Dialogs customers = new Dialogs(1);
		customers.setDialogsDescriptions(java.util.Collections.singletonMap("DE_DE", "Kundenstamm"));
		// Runs the sync twice to check it is repeatable; a second insert for dialog 3 would show
		// up as a repeated "Preise" in the aggregate below.
		for (int i = 0; i < 2; i++) {
			AppServer.getInstance().synchronizeDialogsDescriptions(new java.util.HashSet<>(Arrays.asList(prices, customers)), Arrays.asList(german));
		}
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(MenuRightsTest.class), "sa", "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select listagg(DESCRIPTION, ',') within group (order by DIALOG_ID desc) from DIALOGS_DESC"
						+ " where DIALOG_ID in (1, 3) and LICENSE_LANGUAGE_ID = 4")) {
			assertTrue(rs.next());
			// Ordered by dialog ID descending: dialog 3 gets "Preise", and dialog 1 keeps "Kunden"
			// rather than taking "Kundenstamm".
			assertEquals("Preise,Kunden", rs.getString(1));
		}
	}

	@Test
	void employeeFunctionDialogIsFoundByDialogAndFunction() throws Exception {
		obvatia.bl.plant.PlantMgr plantMgr = Main.getBean(obvatia.bl.plant.PlantMgr.class);
		// Fills the table for function 7 only, so the lookup for 3 and 7 finds a stored line while
		// 3 and 8 throws NoDataFoundException.
		plantMgr.fillDialogsPerEmployeeFunctionTable(7);
		obvatia.bl.plant.EmployeeFunctionDialogs line = (obvatia.bl.plant.EmployeeFunctionDialogs) plantMgr.getEmployeeFunctionDialogs(3, 7);
		assertTrue(line.getID() > 0);
		assertEquals(3, line.getDialogs().getID());
		assertThrows(obvatia.exceptions.NoDataFoundException.class, () -> plantMgr.getEmployeeFunctionDialogs(3, 8));
	}
}
