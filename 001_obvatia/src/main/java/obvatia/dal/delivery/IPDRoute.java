/*
 * Declares route persistence on top of IPersistenceDelegate typed to Route.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.delivery.Route;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of route.
 */
public interface IPDRoute extends IPersistenceDelegate<Route> {

	/**
	 * Returns a raw ArrayList. Two of its eight parameters are booleans without descriptive names,
	 * value3 and value5.
	 */
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date date, int typeOfMerchandise, long deliveryPointID, boolean value3, long plantID, boolean value5, long deliverySchemeID) throws ServerArchipelException;

	/**
	 * Returns void, so loaded data must be placed on the passed Route.
	 */
	public void loadInfo(Route route) throws ServerArchipelException;

	/**
	 * Keyed by a String route number and a long sort sequence. It returns DTONumber entries.
	 */
	public List<DTONumber> getRouteInfoForRouteNumberAndSortSequence(String routeNumber, long sortSequence) throws ServerArchipelException;

}
