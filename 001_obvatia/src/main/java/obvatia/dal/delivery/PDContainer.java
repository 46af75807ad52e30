package obvatia.dal.delivery;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

import obvatia.bl.delivery.Container;
import obvatia.bl.garment.Stay;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Containers (CONTAINER): carts, pallets, exchange carts and mat carry units, found by their primary id. Their
 * stays are of stay type 2; a stay change keeps the former stay as the previous one.
 */
@Repository
public class PDContainer extends MappedPD<Container> implements IPDContainer {

	/** The container's stay becomes the container stay (type 2) with the number; the former stay is kept as previous. */
	private static final String SET_STAY = "update CONTAINER set PREVSTAY_ID = STAY_ID,"
			+ " STAY_ID = (select max(STAY_ID) from STAY where STAYTYPE = 2 and STAYNR = ?), STAYCHANGEDATE = ?";

	public PDContainer() {
		super(Container.class);
	}

	/** Reads the row with the number and type of its stay and previous stay (the processing branches on them). */
	@Override
	protected void read(ResultSet rs, Container container) throws Exception {
		super.read(rs, container);
		// The stay and the previous stay get the same treatment; a null one is skipped.
		for (Stay stay : new Stay[] { container.getStay(), container.getPrevStay() }) {
			// A stay id with no STAY row leaves the number and type as they were read.
			List<Object[]> rows = stay == null ? List.of() : SqlRows.rows("select STAYNR, STAYTYPE from STAY where STAY_ID = ?", stay.getID());
			if (!rows.isEmpty()) {
				stay.setStayNr((int) SqlRows.toLong(rows.get(0)[0]));
				stay.setStayType((int) SqlRows.toLong(rows.get(0)[1]));
			}
		}
	}

	@Override
	public void updatePackingStatus(long containerID, int packingStatus) throws ServerArchipelException {
		// TIMESTAMP comes from the database clock.
		execute("update CONTAINER set PACKINGSTATUS = ?, TIMESTAMP = CURRENT_TIMESTAMP where CONTAINER_ID = ?", packingStatus, containerID);
	}

	/** The container with the primary id (as on its label), null when none. */
	@Override
	public Container getContainerForPAL(String primaryID) throws ServerArchipelException {
		return queryOne(getSelect() + " where PRIMARYID = ?", primaryID);
	}

	@Override
	public void updateContainerStay(Long containerID, int stayNr, Timestamp stayChangeDate) throws ServerArchipelException {
		// PREVSTAY_ID takes the old STAY_ID because SET reads the row's values from before the
		// update. If no type 2 stay has the number, max gives null and the container's stay
		// becomes null.
		execute(SET_STAY + " where CONTAINER_ID = ?", stayNr, stayChangeDate, containerID);
	}

	@Override
	public void updateContainerstayAndBusinessUnit(long containerID, int stayNr, long businessUnitID) throws ServerArchipelException {
		// Here the change date comes from the application server's clock, not the database's.
		execute(SET_STAY + ", BUSINESSUNIT_ID = ? where CONTAINER_ID = ?", stayNr, new Timestamp(System.currentTimeMillis()), businessUnitID, containerID);
	}
}
