package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Fills the business intelligence tables, such as the revenue growth per customer.
 */
@Service
public class BusinessIntelligenceProcessing extends obvatia.bl.GenericService {

	/**
	 * The revenue growth per customer (of the plant's business units, of all without a plant): the
	 * invoiced amount of the last 12 months against that of the 12 months before, replacing the
	 * last figures.
	 */
	public void runRevenueGrowthProcess(PlantProcess plantProcess) throws ServerArchipelException {
		// A process without a plant passes null, and the "? is null or" filter then takes the
		// customers of every plant.
		Long plantID = plantProcess.getPlant() == null ? null : plantProcess.getPlant().getID();
		// The inner join leaves out customers whose default business unit has no row, even when no
		// plant is given.
		String ofPlant = " from CUSTOMER C join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where (? is null or BU.PLANT_ID = ?)";
		// Deletes first so that a rerun replaces the figures of these customers rather than adding
		// a second set. plantID is bound twice, once for each placeholder.
		InterfaceFiles.update("delete from REVENUEGROWTH where CUSTOMER_ID in (select C.CUSTOMER_ID" + ofPlant + ")", plantID, plantID);
		// NVL counts a customer without invoices as 0. Growth is null when the year before is 0,
		// which avoids dividing by zero. Example: R0 = 200, R1 = 250 gives round(50 * 100 / 200,
		// 2) = 25.
		InterfaceFiles.update("insert into REVENUEGROWTH (CUSTOMER_ID, REVENUELASTYEAR, REVENUEYEARBEFORE, GROWTHPERCENTAGE, PLANTPROCESS_ID, TIMESTAMP)"
				+ " select CUSTOMER_ID, R1, R0, case when R0 = 0 then null else round((R1 - R0) * 100 / R0, 2) end, ?, systimestamp from (select C.CUSTOMER_ID,"
				+ " (select NVL(sum(IH.TOTALAMOUNTEXCLVAT), 0) from INVOICEHEADER IH where IH.CUSTOMER_ID = C.CUSTOMER_ID and IH.INVOICEDATE >= add_months(trunc(sysdate), -12)) as R1,"
				+ " (select NVL(sum(IH.TOTALAMOUNTEXCLVAT), 0) from INVOICEHEADER IH where IH.CUSTOMER_ID = C.CUSTOMER_ID and IH.INVOICEDATE >= add_months(trunc(sysdate), -24)"
				+ " and IH.INVOICEDATE < add_months(trunc(sysdate), -12)) as R0" + ofPlant + ")", plantProcess.getID(), plantID, plantID);
	}
}
