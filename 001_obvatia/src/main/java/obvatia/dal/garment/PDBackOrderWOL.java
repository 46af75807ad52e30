/*
 * Records fills on work order line back orders in one update.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.BackOrderWOL;
import obvatia.exceptions.ServerArchipelException;

/**
 * Back orders of work order lines (BACKORDERWOL).
 */
@Repository
public class PDBackOrderWOL extends MappedPD<BackOrderWOL> implements IPDBackOrderWOL {

	public PDBackOrderWOL() {
		super(BackOrderWOL.class);
	}

	@Override
	public int updateBOWOLQuantityFilled(long id, int quantity) throws ServerArchipelException {
		// The open QUANTITY never drops below 0: with 3 open and 5 filled, QUANTITY becomes 0
		// while QUANTITYFILLED grows by 5.
		return execute("update BACKORDERWOL set QUANTITYFILLED = NVL(QUANTITYFILLED, 0) + ?, QUANTITY = greatest(NVL(QUANTITY, 0) - ?, 0)"
				+ " where BACKORDERWOL_ID = ?", quantity, quantity, id);
	}
}
