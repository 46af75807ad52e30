package obvatia.dal.delivery;

import java.util.ArrayList;

import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Mat carry unit contents (MATCARRYUNITCONTENTS): the mats (unique items, with their id code) on a mat carry unit.
 */
@Repository
public class PDMatCarryUnitContents extends MappedPD<MatCarryUnitContents> implements IPDMatCarryUnitContents {

	private IPDUniqueItem pdUniqueItem;

	public PDMatCarryUnitContents() {
		// The uniqueItemLink property is mapped to the UNIQUEITEM_ID column.
		super(MatCarryUnitContents.class, "MATCARRYUNITCONTENTS", "uniqueItemLink=UNIQUEITEM_ID");
	}

	@Override
	public boolean existsContentsForMatCarryUnit(Long matCarryUnitID) throws ServerArchipelException {
		// Counts rows only, so it is true as soon as one mat is on the unit.
		return queryLong("select count(*) from MATCARRYUNITCONTENTS where MATCARRYUNIT_ID = ?", matCarryUnitID) > 0;
	}

	/** The unique items on the unit (the container's id). */
	@Override
	public ArrayList<UniqueItem> getAllUniqueItemsLinked(long matCarryUnitID) throws ServerArchipelException {
		// The lookup is done by the unique item table, with the unit's id (its container's id) as
		// key.
		return pdUniqueItem.getAllUniqueItemsFromMatCarryUnit(matCarryUnitID);
	}

	/** The contents row holding the item, null when it is on no unit. */
	@Override
	public MatCarryUnitContents getMatCarryUnitContentsForUniqueItemID(Long uniqueItemID) throws ServerArchipelException {
		// If the item sits on more than one unit, id order returns the oldest row.
		return queryOne(getSelect() + " where UNIQUEITEM_ID = ? order by MATCARRYUNITCONTENTS_ID", uniqueItemID);
	}

	/** Takes the item off whatever unit holds it. */
	@Override
	public void removeMatFromExistingMatCarryUnit(long uniqueItemID) throws ServerArchipelException {
		// Deletes by item across all units, unlike removeMatFromMatCarryUnit, which is bound to
		// one unit.
		execute("delete from MATCARRYUNITCONTENTS where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	@Override
	public void removeMatFromMatCarryUnit(long matCarryUnitID, Long uniqueItemID) throws ServerArchipelException {
		execute("delete from MATCARRYUNITCONTENTS where MATCARRYUNIT_ID = ? and UNIQUEITEM_ID = ?", matCarryUnitID, uniqueItemID);
	}

	@Override
	public void removeMatFromMatCarryUnitByIDCode(Long matCarryUnitID, String idCode) throws ServerArchipelException {
		// Matches the id code stored on the contents row (MATIDCODE), so no unique item lookup is
		// needed.
		execute("delete from MATCARRYUNITCONTENTS where MATCARRYUNIT_ID = ? and MATIDCODE = ?", matCarryUnitID, idCode);
	}
}
