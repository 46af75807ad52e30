/*
 * Adds coordinate and distance operations for active stock locations to the generic persistence
 * delegate.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of active stock location.
 */
public interface IPDActiveStockLocation extends IPersistenceDelegate<ActiveStockLocation> {

	/**
	 * Looks up by integer x and y and returns a single ActiveStockLocation.
	 */
	public ActiveStockLocation checkForIdenticalCoordinates(int x, int y) throws ServerArchipelException;

	public boolean existsStockLocationsDist(long locationID) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns nothing, so it works only on stored data.
	 */
	public void fillActiveStockLocationDistance() throws ServerArchipelException;

}
