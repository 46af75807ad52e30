package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.Route;

/**
 * IPDRoute.
 */
public interface IPDRoute extends IPersistenceDelegate<Route> {

	// generated-members
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long value, Date date, String text, long value2, boolean value3, long value4, boolean value5, long value6) throws ServerArchipelException;

	public void loadInfo(Route route) throws ServerArchipelException;

	public int getRouteInfoForRouteNumberAndSortSequence(String text, long value) throws ServerArchipelException;

}
