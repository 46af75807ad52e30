/*
 * Declares wearer operations beyond IPersistenceDelegate: email and password changes, overviews
 * and counts per customer, lookups by number, info load, create and store, and an export and a
 * number search driven by customer or PlantProcess. Every method throws ServerArchipelException.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.Wearer;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for Wearer rows.
 */
public interface IPDWearer extends IPersistenceDelegate<Wearer> {

	void changeWearerEmail(long wearerID, String newEmail) throws ServerArchipelException;
	void changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException;
	/**
	 * existsWearerOverview and getWearerOverview take the same customerNumber and custType pair;
	 * the second returns a raw ArrayList.
	 */
	boolean existsWearerOverview(long customerNumber, int custType) throws ServerArchipelException;
	void exportForLineCards(PlantProcess plantProcess) throws ServerArchipelException;
	Wearer getWearerByNumberGD(long customerNumber, String customerEmployeeNumber, int type) throws ServerArchipelException;
	ArrayList getWearerOverview(long customerNumber, int custType) throws ServerArchipelException;
	Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException;

	/**
	 * invoiceDate is java.sql.Date, and costCenterID is passed next to the customer.
	 */
	long getCountActiveWearersPerCustomer(long customerID, Date invoiceDate, long costCenterID) throws ServerArchipelException;

	long getDeliveryPointOfEmployment(long wearerID, int sequenceNumber) throws ServerArchipelException;

	void loadInfo(Wearer wearer) throws ServerArchipelException;

	/**
	 * createInfo returning long and storeInfo returning void match the signatures MappedPD
	 * declares, so a class extending MappedPD<Wearer> gets both from it.
	 */
	long createInfo(Wearer w) throws ServerArchipelException;
	long getMaxWearerActive(long customerID) throws ServerArchipelException;
	boolean hasWearerInvetoriesInCirc(long wearerID, long exceptEmploymentID) throws ServerArchipelException;
	void storeInfo(Wearer w) throws ServerArchipelException;

	/**
	 * The fourth parameter is typed Object, so any value compiles there; wantedNumber is a long
	 * while defaultNumber is an int.
	 */
	long getFirstFreeWearerPerCustomerNumber(long customerID, long wantedNumber, int defaultNumber, Object unused) throws ServerArchipelException;

}
