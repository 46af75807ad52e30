package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.SalesArea;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Sales areas of customers (table SALESAREA).
 */
@Repository
public class PDSalesArea extends MappedPD<SalesArea> implements IPDSalesArea {

	public PDSalesArea() {
		super(SalesArea.class);
	}

	/** All sales areas; the criteria only carry loading options. */
	@Override
	public ArrayList<SalesArea> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// sc is not read, so null is accepted. Ordering by id keeps the list stable between calls.
		return query(getSelect() + " order by SALESAREA_ID");
	}
}
