package obvatia.dal.scan;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.ActiveStockLocation;

/**
 * IPDActiveStockLocation.
 */
public interface IPDActiveStockLocation extends IPersistenceDelegate<ActiveStockLocation> {

	// generated-members
	public ArrayList checkForIdenticalCoordinates(int value, int value2) throws ServerArchipelException;

	public Object existsStockLocationsDist(long value) throws ServerArchipelException;

	public void fillActiveStockLocationDistance() throws ServerArchipelException;

}
