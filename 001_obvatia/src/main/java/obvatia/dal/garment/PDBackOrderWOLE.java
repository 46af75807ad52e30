/*
 * Maps BACKORDERWOLE rows to BackOrderWOLE objects and looks up the back order of a work order
 * line emblem by that emblem's id.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

import obvatia.bl.garment.BackOrderWOLE;

/**
 * BackOrderWOLE rows (table BACKORDERWOLE).
 */
@Repository
public class PDBackOrderWOLE extends MappedPD<BackOrderWOLE> implements IPDBackOrderWOLE {

	public PDBackOrderWOLE() {
		super(BackOrderWOLE.class);
	}

	@Override
	public BackOrderWOLE getBackOrderWOLE(long workOrderLineEmblemID) throws ServerArchipelException {
		return queryOne(getSelect() + " where WORKORDERLINEEMBLEM_ID = ?", workOrderLineEmblemID);
	}
}
