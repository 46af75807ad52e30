package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Licensed and peak numbers of connected users (table PEAKUSERS).
 */
public interface IPDPeakUsers {

	/**
	 * 0 when one more user of the kind may log in; -1 full-task seats used up, -2 all seats
	 * used up, -3 no licensed seats stored.
	 */
	int checkLogin(boolean singleTaskUser) throws ServerArchipelException;

	/**
	 * The two counts are the licensed seats per kind of user, single-task first and full-task
	 * second.
	 */
	void updateTotalPeakUsers() throws ServerArchipelException;

	/**
	 * Takes the single-task count first and the full-task count second, so swapped arguments would
	 * store each as the other.
	 */
	void storeLicenses(long singleTaskLicenses, long fullTaskLicenses) throws ServerArchipelException;

	void addTotalsRow() throws ServerArchipelException;
}
