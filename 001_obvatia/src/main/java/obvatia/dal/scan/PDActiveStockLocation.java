package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Locations of the active stock (ACTIVESTOCKLOCATION) at X/Y coordinates, with the walking
 * distance between each two of them (ACTIVESTOCKLOCATIONDIST).
 */
@Repository
public class PDActiveStockLocation extends MappedPD<ActiveStockLocation> implements IPDActiveStockLocation {

	public PDActiveStockLocation() {
		super(ActiveStockLocation.class);
	}

	/** The location at the coordinates, null for none. */
	@Override
	public ActiveStockLocation checkForIdenticalCoordinates(int x, int y) throws ServerArchipelException {
		// When several locations share the coordinates, min picks the lowest id. A result of 0 or
		// less counts as no location.
		long id = queryLong("select min(ACTIVESTOCKLOCATION_ID) from ACTIVESTOCKLOCATION where XCOORDINATE = ? and YCOORDINATE = ?", x, y);
		return id > 0 ? new ActiveStockLocation(id) : null;
	}

	/** Whether distances from or to the location are kept. */
	@Override
	public boolean existsStockLocationsDist(long locationID) throws ServerArchipelException {
		// Both directions are counted, because the fill stores each pair twice: A to B and B to A.
		return queryLong("select count(*) from ACTIVESTOCKLOCATIONDIST where FROMLOCATION_ID = ? or TOLOCATION_ID = ?", locationID, locationID) > 0;
	}

	/**
	 * Computes the distance (along X then Y) between every two locations again and logs how many
	 * were written under the log source fill_activestocklocationdist.
	 */
	@Override
	public void fillActiveStockLocationDistance() throws ServerArchipelException {
		// The delete must come first. The insert writes every pair again, so without it rows would
		// be duplicated and distances of moved or removed locations would stay.
		execute("delete from ACTIVESTOCKLOCATIONDIST");
		// The distance is the X difference plus the Y difference: (2,5) to (7,1) gives 5 + 4 = 9.
		// Every ordered pair except a location with itself is written, so 4 locations give 12
		// rows.
		int n = execute("insert into ACTIVESTOCKLOCATIONDIST (FROMLOCATION_ID, TOLOCATION_ID, DISTANCE) select A.ACTIVESTOCKLOCATION_ID, B.ACTIVESTOCKLOCATION_ID,"
				+ " abs(A.XCOORDINATE - B.XCOORDINATE) + abs(A.YCOORDINATE - B.YCOORDINATE) from ACTIVESTOCKLOCATION A, ACTIVESTOCKLOCATION B"
				+ " where A.ACTIVESTOCKLOCATION_ID <> B.ACTIVESTOCKLOCATION_ID");
		// n is the number of rows the insert wrote, e.g. "12 distances written".
		execute("insert into ABSLOG (ABSLOG_ID, LOGSOURCE, LOGTYPE, MESSAGE, SYSTEMUSER_ID, TIMESTAMP) values (ABSLOG_SEQ.nextval, 'fill_activestocklocationdist', 1, ?, ?,"
				+ " CURRENT_TIMESTAMP)", n + " distances written", getSysUserID());
	}
}
