package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.Activity;
import obvatia.dal.plant.IPDBUServiceChargeEvent;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.plant.DTOServiceChargeEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Job 64: plants are created, changed and read through the plant manager; a business unit's
 * sequence cannot be changed while a generation holds it.
 */
class PlantMgrTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PlantMgrTest.class);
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
		long id = mgr.createPlant(plant, new byte[] {1, 2});

		Plant changed = new Plant(id);
		changed.setCode("HQ");
		changed.setName("Main plant");
		mgr.updatePlant(changed, new byte[] {3});

		assertEquals("HQ", mgr.getPlantCodeByID(id));
		ArrayList<Plant> plants = Main.getBean(IPDPlant.class).getCollection(new SelectionCriteria());
		assertTrue(plants.stream().anyMatch(p -> p.getID() == id && "Main plant".equals(p.getName())));
		assertArrayEquals(new byte[] {3}, plants.stream().filter(p -> p.getID() == id).findFirst().get().getImage());
	}

	@Test
	void sequenceOfBusinessUnitCannotChangeDuringGeneration() throws Exception {
		BusinessUnit bu = new BusinessUnit(5, "BU5");
		PlantService.lockBUSequence(bu, "SEQ_CONSIGNMENT");
		try {
			assertThrows(ServerArchipelException.class, () -> PlantService.lockBUSequence(bu, "SEQ_CONSIGNMENT"));
			assertThrows(ServerArchipelException.class,
					() -> Main.getBean(PlantMgr.class).createSequenceAndUpdateBU("SEQ_CONSIGNMENT", 1, 999, bu));
		} finally {
			PlantService.unlockBUSequence(bu, "SEQ_CONSIGNMENT");
		}
		assertFalse(PlantService.isBUSequenceLocked(bu, "SEQ_CONSIGNMENT"));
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
		BusinessUnitActivities kept = (BusinessUnitActivities) mgr.getAllBusinessUnitActivities(buID).get(1);
		mgr.updateBusinessUnitActivities(buID, new ArrayList<>(Arrays.asList(kept)));
		assertEquals(buID, mgr.getBusinessUnitPerCode("BU9").getID());
		assertEquals(1, ((BusinessUnit) mgr.getBusinessUnitInfoAndActivities(buID)).getAllActivities().size());

		BUServiceChargeEvent link = new BUServiceChargeEvent();
		link.setBusinessUnitID(buID);
		link.setServiceChargeEventID(3);
		DTOServiceChargeEvent event = new DTOServiceChargeEvent();
		event.setBuServiceChargeEvent(link);
		mgr.processServiceCharges(new ArrayList<>(Arrays.asList(event)), buID);
		IPDBUServiceChargeEvent pd = Main.getBean(IPDBUServiceChargeEvent.class);
		assertNotNull(pd.getBUServiceCharge(buID, 3));

		event.setBuServiceChargeEvent(null);
		event.setID(3);
		mgr.processServiceCharges(new ArrayList<>(Arrays.asList(event)), buID);
		assertNull(pd.getBUServiceCharge(buID, 3));
	}
}
