package obvatia.dal.garment;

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

	private IPDWearer pdWearer;
	private IPDWearerInventory pdWearerInventory;

	public PDWearerEmployment() {
		super(WearerEmployment.class);
	}

	@Override
	public List<WearerEmployment> getEmploymentsOfWearer(long wearerID) throws ServerArchipelException {
		return query(getSelect() + " where WEARER_ID = ? order by SEQUENCENUMBER", wearerID);
	}

	/** The active employments of the locker's wearers that wear products of the sort group. */
	@Override
	public Object getWearerEmploymentsForLockerAndProductSortGroup(long customerID, String lockerCode, String productSortGroupCode, Date date)
			throws ServerArchipelException {
		return query(getSelect() + " B where B.LOCKER_ID in (select LOCKER_ID from LOCKER where CODE = ?)"
				+ " and exists (select 1 from WEARERINVENTORY A join PRODUCT P on P.PRODUCT_ID = A.PRODUCT_ID"
				+ " join PRODUCTSORTGROUP S on S.PRODUCTSORTGROUP_ID = P.PRODUCTSORTGROUP_ID where A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID and S.CODE = ?)"
				+ " and exists (select 1 from WEARER W where W.WEARER_ID = B.WEARER_ID and W.CUSTOMER_ID = ? and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?))",
				lockerCode, productSortGroupCode, customerID, date);
	}

	/** Loads the employment with its wearer and inventory lines. */
	@Override
	public void loadRelatedInfo(WearerEmployment we) throws ServerArchipelException {
		load(we);
		if (we.getWearer() != null) {
			Wearer w = new Wearer(we.getWearer().getID());
			pdWearer.load(w);
			we.setWearer(w);
		}
		we.setWearerInventories(new java.util.ArrayList<>(pdWearerInventory.getCollection(byEmployment(we.getID()))));
	}

	@Override
	public void loadJustInfo(WearerEmployment we) throws ServerArchipelException {
		loadInfo(we);
	}

	private static obvatia.util.SelectionCriteria byEmployment(long id) {
		obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
		sc.addEqualCondition("wearerEmployment", id);
		return sc;
	}
}
