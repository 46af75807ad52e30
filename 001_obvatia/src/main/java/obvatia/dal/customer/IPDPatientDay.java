/*
 * Declares patient-day persistence beyond the generic delegate. It covers yearly reads per
 * customer in monthly, weekly and web forms, counts over year, month and department ranges, totals
 * per cost centre, and updates of patient-day lines. Every method can fail with
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import obvatia.bl.customer.PatientDay;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the patient day objects.
 */
public interface IPDPatientDay extends IPersistenceDelegate<PatientDay> {

	/**
	 * Monthly counterpart of getAllWeeklyPatientDaysPerYearCustomer, which adds a fromWeek/toWeek
	 * range.
	 */
	ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID, boolean hasBudgetControlNoReallocate, boolean adjust) throws ServerArchipelException;

	/**
	 * The only read here typed to PatientDay, and the only method that takes a Locale.
	 */
	ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek, int toWeek, long webUserID, boolean checkBudgetRelevant, boolean adjust, int month, boolean period, boolean days, Locale webLocale) throws ServerArchipelException;

	ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID, boolean hasBudgetControlNoReallocate, boolean adjust) throws ServerArchipelException;

	/**
	 * Returns a single int count; departmentsList is passed beside the fromDepNo/toDepNo range.
	 */
	int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo, long toDepNo, boolean adjusted, long[] departmentsList) throws ServerArchipelException;

	/**
	 * Each all* flag sits next to a min/max code pair, and startDate/endDate follow the month
	 * range.
	 */
	ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year, int fromMonth, int toMonth, long fromDepNo, long toDepNo, boolean adjusted, boolean allProducts, String minPrCode, String maxPrCode, boolean allSizes, String minSzCode, String maxSzCode, boolean allFinMeths, String minFmCode, String maxFmCode, boolean allProductGroups, String minPrGrCode, String maxPrGrCode, boolean allActivities, String minAcCode, String maxAcCode, Date startDate, Date endDate) throws ServerArchipelException;

	ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long[] departmentsList) throws ServerArchipelException;

	void updateBudgetNotRelevantPatientInfoForCustomer(long customerID, int year) throws ServerArchipelException;

	/**
	 * The web counterpart is updatePatientDaysWeb; both take raw lists.
	 */
	void updatePatientDays(ArrayList lines) throws ServerArchipelException;

	void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException;
}
