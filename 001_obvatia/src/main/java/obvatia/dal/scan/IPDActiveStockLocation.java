package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of active stock location.
 */
public interface IPDActiveStockLocation extends IPersistenceDelegate<ActiveStockLocation> {

	public ActiveStockLocation checkForIdenticalCoordinates(int value, int value2) throws ServerArchipelException;

	public boolean existsStockLocationsDist(long value) throws ServerArchipelException;

	public void fillActiveStockLocationDistance() throws ServerArchipelException;

}
