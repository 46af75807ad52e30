package obvatia.dal.ors;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The unique operating-room packs (UNIQUEORPACK, keyed by the pack's unique item id): the packing
 * note a pack was packed on and the customer, department and distribution point it went to.
 */
@Repository
public class PDUniqueORPack implements IPDUniqueORPack {

	/** The packs of the cancelled packing note (number, process business unit) are on no note any more. */
	@Override
	public void updateUniqueORPackForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
		// Notes are matched by number together with process business unit, and the packs of every
		// note matching both are cleared.
		MappedPD.execute("update UNIQUEORPACK set PACKINGNOTE_ID = null, CUSTOMER_ID = null, DEPARTMENT_ID = null, DISTRIBUTIONPOINT_ID = null"
				+ " where PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE where NOTENUMBER = ? and PROCESSBUSINESSUNIT_ID = ?)",
				pnNoteNumber, businessUnitID);
	}

	@Override
	public void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		// Same clearing as above, but for the single note given by id.
		MappedPD.execute("update UNIQUEORPACK set PACKINGNOTE_ID = null, CUSTOMER_ID = null, DEPARTMENT_ID = null, DISTRIBUTIONPOINT_ID = null"
				+ " where PACKINGNOTE_ID = ?", packingNoteID);
	}

	/** The packs of the packing note go to its customer, department and distribution point. */
	@Override
	public void updateForPackingNote(long packingNoteID) throws ServerArchipelException {
		// The destination is copied from each pack's own note, and only packs already on the note
		// change, so the note must be set on the packs before this runs.
		MappedPD.execute("update UNIQUEORPACK U set (CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID) = (select P.CUSTOMER_ID, P.DEPARTMENT_ID,"
				+ " P.DISTRIBUTIONPOINT_ID from PACKINGNOTE P where P.PACKINGNOTE_ID = U.PACKINGNOTE_ID) where U.PACKINGNOTE_ID = ?", packingNoteID);
	}

	/** The customer, department and distribution point the pack went to (those known). */
	@Override
	public ArrayList<PersistentObject> getCustDepDistribPointForUniqueORPack(long uniqueItemID) throws ServerArchipelException {
		ArrayList<PersistentObject> al = new ArrayList<>();
		// The pack row shares the unique item's id.
		List<Object[]> rows = SqlRows.rows("select CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID from UNIQUEORPACK where UNIQUEORPACK_ID = ?", uniqueItemID);
		// No pack row gives an empty list.
		if (!rows.isEmpty()) {
			Object[] r = rows.get(0);
			// Null columns are left out, so the list keeps the order customer, department,
			// distribution point but with gaps removed; e.g. a pack with only a distribution point
			// gives one DistributionPoint.
			if (r[0] != null) {
				al.add(new Customer(SqlRows.toLong(r[0])));
			}
			if (r[1] != null) {
				al.add(new Department(SqlRows.toLong(r[1])));
			}
			if (r[2] != null) {
				al.add(new DistributionPoint(SqlRows.toLong(r[2])));
			}
		}
		return al;
	}
}
