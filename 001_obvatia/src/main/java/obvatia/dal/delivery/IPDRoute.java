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

	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long value, Date date, int text, long value2, boolean value3, long value4, boolean value5, long value6) throws ServerArchipelException;

	public void loadInfo(Route route) throws ServerArchipelException;

	public List<DTONumber> getRouteInfoForRouteNumberAndSortSequence(String text, long value) throws ServerArchipelException;

}
