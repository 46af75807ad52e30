package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Customers (distribution points) of a cleanroom batch (CLEANROOMBATCHCUSTOMER).
 */
@Repository
public class PDCleanroomBatchCust extends MappedPD<CleanroomBatchCustomer> implements IPDCleanroomBatchCust {

	public PDCleanroomBatchCust() {
		super(CleanroomBatchCustomer.class);
	}

	/**
	 * The batch's record of the distribution point that already holds an item of the product,
	 * finishing method and size in the container; null for none.
	 */
	@Override
	public CleanroomBatchCustomer getCleanroombatchCustomerForPoolItem(long cleanroomBatchID, long distributionPointID, long productID, long finishingMethodID,
			long sizeDefinitionID, String container) throws ServerArchipelException {
		// NVL to a space on both sides lets a null container match a null container, which = alone
		// never does; a container of one space also matches null. The lowest record id wins when
		// several match.
		ArrayList<CleanroomBatchCustomer> al = query(getSelect("C") + " where C.CLEANROOMBATCH_ID = ? and C.DISTRIBUTIONPOINT_ID = ? and exists (select 1"
				+ " from CLEANROOMBATCHCONTENT B join UNIQUEITEM U on U.UNIQUEITEM_ID = B.UNIQUEITEM_ID where B.CLEANROOMBATCHCUSTOMER_ID = C.CLEANROOMBATCHCUSTOMER_ID"
				+ " and U.PRODUCT_ID = ? and U.FINISHINGMETHOD_ID = ? and U.SIZEDEFINITION_ID = ? and NVL(B.CUSTOMERCONTAINER, ' ') = NVL(?, ' '))"
				+ " order by C.CLEANROOMBATCHCUSTOMER_ID", cleanroomBatchID, distributionPointID, productID, finishingMethodID, sizeDefinitionID, container);
		return al.isEmpty() ? null : al.get(0);
	}
}
