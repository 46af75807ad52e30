/*
 * Reads and maintains the wearers of customers. Several lookups start from a customer number
 * rather than an id, through the shared OF_CUSTOMER_NUMBER subquery. A wearer counts as active
 * when DATEINACTIVE is empty or later than now; the overview, the line card export and the highest
 * active number use that test. exportForLineCards writes those wearers to a dated
 * semicolon-separated file whose folder comes from a plant setting.
 */
package obvatia.dal.garment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.Wearer;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Wearers of the customers (WEARER).
 */
@Repository
public class PDWearer extends MappedPD<Wearer> implements IPDWearer {

	/**
	 * Resolves a customer number to its customer ids; its one placeholder must be bound before any
	 * condition appended after it.
	 */
	private static final String OF_CUSTOMER_NUMBER = " where CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?)";

	public PDWearer() {
		super(Wearer.class);
	}

	/** A wearer is loaded with its employments. */
	@Override
	public void loadDetails(Wearer po) throws ServerArchipelException {
		// Employments are read by the wearer's id and attached in place to the given object.
		po.setWearerEmployments(genericLoadAll(po.getID(), obvatia.bl.garment.WearerEmployment.class));
	}

	@Override
	public void changeWearerEmail(long wearerID, String newEmail) throws ServerArchipelException {
		execute("update WEARER set EMAIL = ? where WEARER_ID = ?", newEmail, wearerID);
	}

	@Override
	public void changeWearerPassword(long wearerID, String newPassword) throws ServerArchipelException {
		execute("update WEARER set PASSWORD = ? where WEARER_ID = ?", newPassword, wearerID);
	}

	@Override
	public boolean existsWearerOverview(long customerNumber, int custType) throws ServerArchipelException {
		// Runs the full overview query and only tests whether it returned anything.
		return !getWearerOverview(customerNumber, custType).isEmpty();
	}

	/** The wearers of the customer with the number; custType 2 gives only the active ones. */
	@Override
	public ArrayList getWearerOverview(long customerNumber, int custType) throws ServerArchipelException {
		// With custType 2, a wearer whose DATEINACTIVE is tomorrow is still listed, while one
		// inactive since yesterday is not.
		return query(getSelect() + OF_CUSTOMER_NUMBER + (custType == 2 ? " and (DATEINACTIVE is null or DATEINACTIVE > CURRENT_TIMESTAMP)" : "")
				+ " order by WEARERNUMBER", customerNumber);
	}

	/** Writes the active wearers of the plant's customers to LINECARDS_&lt;date&gt;.csv in the LINECARDSFOLDER setting's folder. */
	@Override
	public void exportForLineCards(PlantProcess plantProcess) throws ServerArchipelException {
		String folder = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "LINECARDSFOLDER");
		// No folder configured means no export and no error.
		if (folder == null || folder.isEmpty()) {
			return;
		}
		// The name carries today's date as yyyyMMdd. A second export on the same day writes to the
		// same name, and FileWriter without append truncates the earlier file.
		File file = new File(folder, "LINECARDS_" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".csv");
		// Creates the configured folder if it does not exist yet.
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			// Selects the active wearers of customers whose default business unit belongs to the
			// plant, grouped by customer and then by wearer number.
			for (Wearer w : query(getSelect() + " where (DATEINACTIVE is null or DATEINACTIVE > CURRENT_TIMESTAMP) and CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C"
					+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where BU.PLANT_ID = ?) order by CUSTOMER_ID, WEARERNUMBER",
					plantProcess.getPlant().getID())) {
				// Each line reads customer id;wearer number;full name. A wearer without a name
				// gives, for example, "12;345;".
				out.println(w.getCustomer().getID() + ";" + w.getWearerNumber() + ";" + (w.getFullName() == null ? "" : w.getFullName()));
			}
		} catch (IOException e) {
			// I/O failures are passed to the exception handler instead of being thrown to the
			// caller.
			ExceptionHandlerServer.handle(e);
		}
	}

	/** By the customer's number and the wearer's number at the customer (type 1) or the wearer number. */
	@Override
	public Wearer getWearerByNumberGD(long customerNumber, String number, int type) throws ServerArchipelException {
		// Type 1 matches the customer's own employee number as text. Any other type parses the
		// number with Long.valueOf, so a non-numeric value throws NumberFormatException before the
		// query runs.
		return queryOne(getSelect() + OF_CUSTOMER_NUMBER + (type == 1 ? " and CUSTOMEREMPLOYEENUMBER = ?" : " and WEARERNUMBER = ?"),
				customerNumber, type == 1 ? number : (Object) Long.valueOf(number));
	}

	@Override
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException {
		// Returns the first wearer, by wearer number, whose admin number is missing or is shared
		// with another wearer of the same customer.
		return queryOne(getSelect() + " W where W.CUSTOMER_ID = ? and (W.CUSTOMEREMPLOYEENUMBER is null or exists (select 1 from WEARER X"
				+ " where X.CUSTOMER_ID = W.CUSTOMER_ID and X.CUSTOMEREMPLOYEENUMBER = W.CUSTOMEREMPLOYEENUMBER and X.WEARER_ID <> W.WEARER_ID))"
				+ " order by W.WEARERNUMBER", customerID);
	}

	/** Wearers of the customer active on the date (of the cost center's distribution points when one is given). */
	@Override
	public long getCountActiveWearersPerCustomer(long customerID, Date date, long costCenterID) throws ServerArchipelException {
		// Pool dummies (DUMMYFORPOOL 'Y') are not counted. The date is bound twice, for the start
		// test and the end test. A cost center of 0 or less turns the distribution-point test off.
		return queryLong("select count(*) from WEARER W where W.CUSTOMER_ID = ? and NVL(W.DUMMYFORPOOL, 'N') = 'N'"
				+ " and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)"
				+ " and (? <= 0 or exists (select 1 from WEAREREMPLOYMENT B join DISTRIBUTIONPOINT C on C.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID"
				+ " where B.WEARER_ID = W.WEARER_ID and C.COSTCENTER_ID = ?))", customerID, date, date, costCenterID, costCenterID);
	}

	@Override
	public long getDeliveryPointOfEmployment(long wearerID, int sequenceNumber) throws ServerArchipelException {
		long id = queryLong("select DELIVERYPOINT_ID from WEAREREMPLOYMENT where WEARER_ID = ? and SEQUENCENUMBER = ?", wearerID, sequenceNumber);
		// A result of 0 is reported as -1.
		return id == 0 ? -1 : id;
	}

	@Override
	public long getMaxWearerActive(long customerID) throws ServerArchipelException {
		// Only active wearers are considered; NVL gives 0 when there are none.
		return queryLong("select NVL(max(WEARERNUMBER), 0) from WEARER where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > CURRENT_TIMESTAMP)",
				customerID);
	}

	@Override
	public boolean hasWearerInvetoriesInCirc(long wearerID, long exceptEmploymentID) throws ServerArchipelException {
		// The given employment is excluded, so this asks whether the wearer's other employments
		// still have garments in circulation.
		return queryLong("select count(*) from WEARERINVENTORY A join WEAREREMPLOYMENT B on A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID"
				+ " where B.WEARER_ID = ? and B.WEAREREMPLOYMENT_ID <> ? and A.CIRCINVENTORY > 0", wearerID, exceptEmploymentID) > 0;
	}

	/** The first wearer number from the one given (or the default) not yet used at the customer. */
	@Override
	public long getFirstFreeWearerPerCustomerNumber(long customerID, long wantedNumber, int defaultNumber, Object unused) throws ServerArchipelException {
		long nr = wantedNumber > 0 ? wantedNumber : defaultNumber;
		// Probes one number per query until a free one is found. With wanted 0 and default 100,
		// where 100 and 101 are taken, the result is 102.
		while (queryLong("select count(*) from WEARER where CUSTOMER_ID = ? and WEARERNUMBER = ?", customerID, nr) > 0) {
			nr++;
		}
		return nr;
	}
}
