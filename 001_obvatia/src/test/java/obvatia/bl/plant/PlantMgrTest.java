/*
 * Tests the plant manager and the plant data-access beans against one database per test class.
 * start brings the test server up before it opens a nested dummy session on plant 1, and stop
 * closes them in reverse order. All tests share that database and seed rows over raw JDBC with
 * fixed ids, so a new test must pick ids no other test uses. The sequence-lock test works through
 * PlantService's static lock calls and releases the lock before it ends.
 */
package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.customer.Country;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.Activity;
import obvatia.dal.plant.IPDBUServiceChargeEvent;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.plant.DTOServiceChargeEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Plants are created, changed and read through the plant manager; a business unit's
 * sequence cannot be changed while a generation holds it.
 */
class PlantMgrTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PlantMgrTest.class);
		// The session is created through AppServer, so it can only open once the server is up.
		// Later tests use plant 1 and the current system user that this session supplies.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void createsAndUpdatesPlantWithItsImage() throws Exception {
		PlantMgr mgr = Main.getBean(PlantMgr.class);
		Plant plant = new Plant();
		plant.setCode("HQ");
		plant.setName("Head office");
		// createPlant returns the new plant's id. The image goes in as a separate argument, not
		// through the Plant object.
		long id = mgr.createPlant(plant, new byte[] {1, 2});

		Plant changed = new Plant(id);
		changed.setCode("HQ");
		changed.setName("Main plant");
		// The update carries the same id and code with a new name, and {3} replaces the stored {1,
		// 2} image, as the last assertion checks.
		mgr.updatePlant(changed, new byte[] {3});

		assertEquals("HQ", mgr.getPlantCodeByID(id));
		// An empty SelectionCriteria reads every plant, and the stream then picks out the created
		// one by id.
		ArrayList<Plant> plants = Main.getBean(IPDPlant.class).getCollection(new SelectionCriteria());
		assertTrue(plants.stream().anyMatch(p -> p.getID() == id && "Main plant".equals(p.getName())));
		assertArrayEquals(new byte[] {3}, plants.stream().filter(p -> p.getID() == id).findFirst().get().getImage());
	}

	@Test
	void sequenceOfBusinessUnitCannotChangeDuringGeneration() throws Exception {
		BusinessUnit bu = new BusinessUnit(5, "BU5");
		// This first lock succeeds. While it is held, a second lock of the same unit and sequence
		// name throws, and so does creating that sequence.
		PlantService.lockBUSequence(bu, "SEQ_CONSIGNMENT");
		try {
			assertThrows(ServerArchipelException.class, () -> PlantService.lockBUSequence(bu, "SEQ_CONSIGNMENT"));
			assertThrows(ServerArchipelException.class,
					() -> Main.getBean(PlantMgr.class).createSequenceAndUpdateBU("SEQ_CONSIGNMENT", 1, 999, bu));
		} finally {
			// The lock is released in finally so that a failed assertion does not leave it held
			// for later tests.
			PlantService.unlockBUSequence(bu, "SEQ_CONSIGNMENT");
		}
		assertFalse(PlantService.isBUSequenceLocked(bu, "SEQ_CONSIGNMENT"));
	}

	/** The unit's sequence is created in the database over its range. */
	@Test
	void sequenceOfBusinessUnitIsCreatedOverItsRange() throws Exception {
		BusinessUnit bu = new BusinessUnit(unit("BU7"), "BU7");
		bu.setPlant(new Plant(1));
		// The database sequence is named from the given prefix, an underscore and the unit's code,
		// which gives SEQ_INVOICE_BU7 here. It runs from 7001 to 7002.
		Main.getBean(PlantMgr.class).createSequenceAndUpdateBU("SEQ_INVOICE", 7001, 7002, bu);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Two nextval calls return 7001 and then 7002, the full range.
			for (long expected = 7001; expected <= 7002; expected++) {
				try (ResultSet rs = s.executeQuery("select SEQ_INVOICE_BU7.nextval from dual")) {
					rs.next();
					assertEquals(expected, rs.getLong(1));
				}
			}
			// A third nextval goes past the maximum of 7002, so the sequence does not cycle.
			assertThrows(SQLException.class, () -> s.executeQuery("select SEQ_INVOICE_BU7.nextval from dual"));
		}
	}

	/**
	 * Stores a unit with the given code on plant 1 and returns its generated id, for tests that
	 * need real unit rows.
	 */
	private static long unit(String code) throws Exception {
		BusinessUnit unit = new BusinessUnit();
		unit.setCode(code);
		unit.setPlant(new Plant(1));
		return Main.getBean(IPDBusinessUnit.class).create(unit);
	}

	@Test
	void unitsOfCustomerActivitiesFollowTheOtherUnitsGiven() throws Exception {
		long p1 = unit("P1"), p2 = unit("P2"), i1 = unit("I1"), i2 = unit("I2"), v1 = unit("V1"), v2 = unit("V2");
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Customer 7 gets two activity rows that each tie a processing, an internal and an
			// invoice unit together: (p1, i1, v1) and (p2, i2, v2).
			s.execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID,"
					+ " INVOICEBUSINESSUNIT_ID) values (901, 7, " + p1 + ", " + i1 + ", " + v1 + "), (902, 7, " + p2 + ", " + i2 + ", " + v2 + ")");
			// The rent line for product 70 names v1 as its rent business unit.
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, RENTBUSINESSUNIT_ID) values (903, 7, 70, " + v1 + ")");
		}
		PlantMgr mgr = Main.getBean(PlantMgr.class);
		// Processing unit p2 with internal unit i2 matches row 902, whose invoice unit is v2.
		assertEquals(v2, mgr.getInvoiceBusinessUnitByProcessingAndInternalBUs(7, p2, i2).getID());
		assertEquals(i2, ((BusinessUnit) mgr.getInternalBUsFromCustomerActivities(7, p2, false).get(0)).getID());
		// Only row 901 has internal unit i1, so exactly one processing unit, p1, comes back.
		ArrayList processing = mgr.getProcessingBUsFromCustomerActivities(7, i1, false);
		assertEquals(1, processing.size());
		assertEquals(p1, ((BusinessUnit) processing.get(0)).getID());
		assertEquals(Arrays.asList(v1), mgr.getBUsForResidentialRent(7, 70).stream().map(bu -> ((BusinessUnit) bu).getID()).toList());
	}

	@Test
	void usersUnitsAreLimitedToThePlantsPassed() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Putting the session's user into group 77 makes the unit links for that group below
			// apply to it.
			s.execute("update SYSTEMUSER set USERGROUP_ID = 77 where SYSTEMUSER_ID = " + AppServer.getCurrentSysUserID());
			s.execute("insert into PLANT (PLANT_ID, CODE) values (9002, 'Z2')");
			// Unit 803 manages stock on plant 9002 but is not linked to group 77.
			s.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID, MANAGESTOCK) values (803, 'L3', 9002, 'Y')");
			s.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (801, 'L1', 1), (802, 'L2', 9002)");
			s.execute("insert into BUSINESSUNITSPERUSERGROUP (BUSINESSUNIT_ID, USERGROUP_ID) values (801, 77), (802, 77)");
		}
		IPDBusinessUnit pd = Main.getBean(IPDBusinessUnit.class);
		// When the query is limited to plant 9002, only 802 is both linked to the group and on
		// that plant. Unit 803 is on the plant but not linked.
		assertEquals(Arrays.asList(802L), pd.getCollectionPerSystemUser(false, Arrays.asList(9002L)).stream().map(BusinessUnit::getID).toList());
		assertEquals(Arrays.asList(801L), pd.getCollectionPerSystemUserForSelectionField(Arrays.asList(1L)).stream().map(BusinessUnit::getID).toList());
		// The stock query returns 803 even though the group does not include it.
		assertEquals(Arrays.asList(803L), Main.getBean(PlantMgr.class).getAllBUsManagingStockForPlant(9002).stream().map(BusinessUnit::getID).toList());
		// The result is 802. Its plant's code Z2 sorts between "Z" and "Z9", while its own code L2
		// does not.
		ArrayList<?> ranged = Main.getBean(PlantMgr.class).getAllBUPerSystemUser("Z", "Z9", "", "");
		assertEquals(Arrays.asList(802L), ranged.stream().map(bu -> ((BusinessUnit) bu).getID()).toList());
	}

	private static BusinessUnitActivities activity(long activityID) {
		BusinessUnitActivities a = new BusinessUnitActivities();
		a.setActivity(new Activity(activityID));
		return a;
	}

	@Test
	void activitiesAndServiceChargesOfBusinessUnitAreThoseGiven() throws Exception {
		PlantMgr mgr = Main.getBean(PlantMgr.class);
		BusinessUnit unit = new BusinessUnit();
		unit.setCode("BU9");
		unit.setPlant(new Plant(1));
		long buID = Main.getBean(IPDBusinessUnit.class).create(unit);
		mgr.updateBusinessUnitActivities(buID, new ArrayList<>(Arrays.asList(activity(11), activity(12))));
		// Index 1 is the second stored row. Passing back only that row, with its stored id, keeps
		// it and drops the other.
		BusinessUnitActivities kept = (BusinessUnitActivities) mgr.getAllBusinessUnitActivities(buID).get(1);
		mgr.updateBusinessUnitActivities(buID, new ArrayList<>(Arrays.asList(kept)));
		assertEquals(buID, mgr.getBusinessUnitPerCode("BU9").getID());
		assertEquals(1, ((BusinessUnit) mgr.getBusinessUnitInfoAndActivities(buID)).getAllActivities().size());

		BUServiceChargeEvent link = new BUServiceChargeEvent();
		link.setBusinessUnitID(buID);
		link.setServiceChargeEventID(3);
		DTOServiceChargeEvent event = new DTOServiceChargeEvent();
		event.setBuServiceChargeEvent(link);
		// An event that carries a unit link stores that link for the unit and event 3.
		mgr.processServiceCharges(new ArrayList<>(Arrays.asList(event)), buID);
		IPDBUServiceChargeEvent pd = Main.getBean(IPDBUServiceChargeEvent.class);
		assertNotNull(pd.getBUServiceCharge(buID, 3));

		// The same event without a link and with id 3 makes processing remove the unit's link to
		// event 3.
		event.setBuServiceChargeEvent(null);
		event.setID(3);
		mgr.processServiceCharges(new ArrayList<>(Arrays.asList(event)), buID);
		assertNull(pd.getBUServiceCharge(buID, 3));
	}

	/** A depot created for a plant is one of that plant's depots. */
	@Test
	void depotCreatedForPlantIsAmongItsDepots() throws Exception {
		Depot depot = new Depot();
		depot.setCode("D1");
		depot.setPlant(new Plant(1));
		long id = Main.getBean(IPDDepot.class).create(depot);
		PlantMgr mgr = Main.getBean(PlantMgr.class);
		// The depot stored just before makes plant 1 have depots, and it is the only one in the
		// minimum-info list.
		assertTrue(mgr.existDepotsForPlant(1));
		assertEquals(Arrays.asList(id), mgr.getAllDepotsMinimumInfoForSelectedPlant(1).stream().map(Depot::getID).toList());
	}

	/** The units of a user group are loaded into the group's links; a unit that is gone leaves the map. */
	@Test
	void unitsOfUserGroupLinksAreLoaded() throws Exception {
		long id = unit("BUUG");
		java.util.Map<Long, BusinessUnitPerUserGroup> links = new java.util.HashMap<>();
		links.put(id, new BusinessUnitPerUserGroup());
		// No unit exists with id -5, so loadInfoMultiple drops that key and fills only the real
		// unit's entry.
		links.put(-5L, new BusinessUnitPerUserGroup());
		Main.getBean(IPDBusinessUnit.class).loadInfoMultiple(links);
		assertEquals(java.util.Set.of(id), links.keySet());
		assertEquals("BUUG", links.get(id).getBusinessUnit().getCode());
	}

	/** Of plant 1's departments WASH and IRON, IRON is excluded from general user instruction 5: only WASH is offered to exclude. */
	@Test
	void departmentsAvailableToExcludeFromUserInstructionAreThoseNotExcluded() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantMgrTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE) values (851, 1, 'WASH'), (852, 1, 'IRON')");
			// Instruction 5 already excludes IRON (852).
			s.executeUpdate("insert into GENERALUSERINSTREXCLPLANTDEP (GENERALUSERINSTRUCTION_ID, PLANTDEPARTMENT_ID) values (5, 852)");
		}
		GeneralUserInstructionExclPlantDep criteria = new GeneralUserInstructionExclPlantDep();
		criteria.setGeneralUserInstructionID(5);
		// The result lists plant 1's departments that instruction 5 does not yet exclude. Each
		// entry carries the instruction's id, so WASH comes back as "5 WASH".
		ArrayList<GeneralUserInstructionExclPlantDep> available = Main.getBean(PlantMgr.class).getAvailablePlantDepartmentsForUserInstructionsExclude(criteria);
		assertEquals(Arrays.asList("5 WASH"), available.stream()
				.map(a -> a.getGeneralUserInstructionID() + " " + (a.getPlantDepartment() == null ? null : a.getPlantDepartment().getCode())).toList());
	}

	/** The country given to a plant is stored with it: it is the country of the plant's business units. */
	@Test
	void countryOfPlantIsThatOfItsBusinessUnits() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PlantMgrTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into COUNTRY (COUNTRY_ID, CODE, DESCRIPTION) values (44, 'GB', 'United Kingdom')");
		}
		Plant plant = new Plant();
		plant.setCode("GB1");
		plant.setName("London");
		plant.setCountry(new Country(44));
		// A null image is passed, and the plant is stored with country 44.
		long id = Main.getBean(PlantMgr.class).createPlant(plant, null);
		BusinessUnit unit = new BusinessUnit();
		unit.setCode("BUGB");
		unit.setPlant(new Plant(id));
		IPDBusinessUnit pd = Main.getBean(IPDBusinessUnit.class);
		// The unit is created on the new plant, and its country id comes from that plant.
		assertEquals(44, pd.getCountryIDFromBU(pd.create(unit)));
	}
}
