/*
 * Reads wearer employments and builds related objects around them. loadRelatedInfo and
 * loadWearerAndEmployments replace the wearer reference with a freshly loaded Wearer.
 * createGDTransactionForReturnToStockOrRag turns a garment's return or ragging into a dispenser
 * transaction. Several lookups report "none" as -1 rather than 0.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.plant.BusinessUnit;
import java.sql.Timestamp;
import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.exceptions.ServerArchipelException;

/**
 * Employments of wearers (WEAREREMPLOYMENT): where a wearer works (distribution point, locker,
 * dispenser) and what he wears there.
 */
@Repository
public class PDWearerEmployment extends MappedPD<WearerEmployment> implements IPDWearerEmployment {

	/**
	 * These collaborators are used by loadRelatedInfo, loadWearerAndEmployments and the dispenser
	 * transaction; none is assigned in this class.
	 */
	private IPDGDTransaction pdGDTransaction;
	private IPDWearer pdWearer;
	private IPDWearerInventory pdWearerInventory;

	public PDWearerEmployment() {
		super(WearerEmployment.class);
	}

	@Override
	public List<WearerEmployment> getEmploymentsOfWearer(long wearerID) throws ServerArchipelException {
		// The sequence order is what getFirstSequenceNumberWearerEmploymentForWearer and
		// loadWearerAndEmployments hand on.
		return query(getSelect() + " where WEARER_ID = ? order by SEQUENCENUMBER", wearerID);
	}

	@Override
	public long getFirstSequenceNumberWearerEmploymentForWearer(long wearerID) throws ServerArchipelException {
		// Returns an employment id, not a sequence number: the one with the lowest sequence
		// number, with equal numbers decided by the lower id.
		List<Long> ids = queryIDs("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER, WEAREREMPLOYMENT_ID", wearerID);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	/** The active employments of the locker's wearers that wear products of the sort group. */
	@Override
	public List<obvatia.dto.DTOCodeDouble> getWearerEmploymentsForLockerAndProductSortGroup(long customerID, String lockerCode, String productSortGroupCode, Date date)
			throws ServerArchipelException {
		List<obvatia.dto.DTOCodeDouble> result = new java.util.ArrayList<>();
		// Matches the locker by code only, so lockers sharing a code all count. The wearer must
		// belong to the customer and must not be inactive on the date.
		for (WearerEmployment we : query(getSelect() + " B where B.LOCKER_ID in (select LOCKER_ID from LOCKER where CODE = ?)"
				+ " and exists (select 1 from WEARERINVENTORY A join PRODUCT P on P.PRODUCT_ID = A.PRODUCT_ID"
				+ " join PRODUCTSORTGROUP S on S.PRODUCTSORTGROUP_ID = P.PRODUCTSORTGROUP_ID where A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID and S.CODE = ?)"
				+ " and exists (select 1 from WEARER W where W.WEARER_ID = B.WEARER_ID and W.CUSTOMER_ID = ? and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?))",
				lockerCode, productSortGroupCode, customerID, date)) {
			// Each DTO carries the employment id, its card number and its sequence number.
			result.add(new obvatia.dto.DTOCodeDouble(we.getID(), we.getCardNumber(), we.getSequenceNumber()));
		}
		return result;
	}

	@Override
	public List<WearerEmployment> loadAll(long wearerID) throws ServerArchipelException {
		return getEmploymentsOfWearer(wearerID);
	}

	/** Loads the employment with its wearer and inventory lines. */
	@Override
	public void loadRelatedInfo(WearerEmployment we) throws ServerArchipelException {
		// The employment's own fields are loaded first, so the wearer reference read next is the
		// stored one.
		load(we);
		if (we.getWearer() != null) {
			// A new Wearer is loaded and replaces the reference, so the caller gets a fully loaded
			// wearer instead of an id-only one.
			Wearer w = new Wearer(we.getWearer().getID());
			pdWearer.load(w);
			we.setWearer(w);
		}
		// The inventory lines are selected by an equality criterion on this employment.
		we.setWearerInventories(new java.util.ArrayList<>(pdWearerInventory.getCollection(byEmployment(we.getID()))));
	}

	@Override
	public void loadJustInfo(WearerEmployment we) throws ServerArchipelException {
		loadInfo(we);
	}

	private static obvatia.util.SelectionCriteria byEmployment(long id) {
		obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
		// The criterion names the wearerEmployment property of the inventory lines.
		sc.addEqualCondition("wearerEmployment", id);
		return sc;
	}

	@Override
	public int getNumberOfEmployments(long wearerID) throws ServerArchipelException {
		return (int) queryLong("select count(*) from WEAREREMPLOYMENT where WEARER_ID = ?", wearerID);
	}

	@Override
	public Timestamp getWearerDateInactive(long wearerEmploymentID) throws ServerArchipelException {
		// Reads the DATEINACTIVE of the wearer that owns the employment, through a join on the
		// wearer id.
		Object d = selectOneColumnGeneric("select W.DATEINACTIVE from WEARER W join WEAREREMPLOYMENT B on B.WEARER_ID = W.WEARER_ID"
				+ " where B.WEAREREMPLOYMENT_ID = " + wearerEmploymentID, null, Timestamp.class);
		return (Timestamp) d;
	}

	/** The wearer's employment served by a garment dispenser; -1 when none. */
	@Override
	public long getWearerEmploymentIDWithGD(long wearerID) throws ServerArchipelException {
		// With several dispenser employments, the lowest sequence number is the one taken.
		long id = queryLong("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? and GARMENTDISPENSER_ID is not null"
				+ " order by SEQUENCENUMBER", wearerID);
		return id == 0 ? -1 : id;
	}

	/** The wearer of the wearer employment, with all its employments. */
	@Override
	public Wearer loadWearerAndEmployments(long wearerEmploymentID) throws ServerArchipelException {
		// Only the employment's wearer id is read here; the wearer itself is loaded by pdWearer.
		long wearerID = queryLong("select WEARER_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?", wearerEmploymentID);
		Wearer w = new Wearer(wearerID);
		pdWearer.load(w);
		w.setWearerEmployments(getEmploymentsOfWearer(wearerID));
		return w;
	}

	/** A garment of the employment's dispenser came back to stock or was ragged: the dispenser is told to remove it. */
	@Override
	public void createGDTransactionForReturnToStockOrRag(BusinessUnit bu, WearerEmployment we, UniqueItem uniqueItem, SizeDefinition size,
			QualityGrade qualityGrade, boolean rag) throws ServerArchipelException {
		GDTransaction gdt = new GDTransaction();
		// An employment without a dispenser gives a transaction with no dispenser code.
		gdt.setGarmentDispenserCode(we.getGarmentDispenser() == null ? null : we.getGarmentDispenser().getCode());
		gdt.setBusinessUnit(bu);
		gdt.setPrimaryID(uniqueItem.getPrimaryID());
		gdt.setGradeCode(qualityGrade == null ? null : qualityGrade.getCode());
		// Type 4 marks a ragged garment and type 3 a return to stock.
		gdt.setGdTransactionType(rag ? 4 : 3);
		pdGDTransaction.create(gdt);
	}
}
