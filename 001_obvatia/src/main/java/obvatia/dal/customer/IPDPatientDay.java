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

	ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID, boolean hasBudgetControlNoReallocate, boolean adjust) throws ServerArchipelException;

	ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek, int toWeek, long webUserID, boolean checkBudgetRelevant, boolean adjust, int month, boolean period, boolean days, Locale webLocale) throws ServerArchipelException;

	ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID, boolean hasBudgetControlNoReallocate, boolean adjust) throws ServerArchipelException;

	int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo, long toDepNo, boolean adjusted, long[] departmentsList) throws ServerArchipelException;

	ArrayList getNoOfPatientDaysPerCostCentre(long p0, long p1, int p2, int p3, int p4, long p5, long p6, boolean p7, boolean p8, String p9, String p10, boolean p11, String p12, String p13, boolean p14, String p15, String p16, boolean p17, String p18, String p19, boolean p20, String p21, String p22, Date p23, Date p24) throws ServerArchipelException;

	ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long[] departmentsList) throws ServerArchipelException;

	void updateBudgetNotRelevantPatientInfoForCustomer(long customerID, int year) throws ServerArchipelException;

	void updatePatientDays(ArrayList lines) throws ServerArchipelException;

	void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException;
}
