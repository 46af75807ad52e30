package obvatia.dal.garment;

import java.sql.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Purchase requisitions: made for every stock definition whose stock is below its minimum (new
 * garments), or entered by hand, and aggregated later into purchase orders.
 */
@Service
@Scope("prototype")
public class PurchaseRequisitionProcessing {

	private IPDPurchaseRequisition pdPurchaseRequisition;

	/** A requisition for each stock definition (of the criteria's stock room, -1 all) below its minimum, for the missing quantity. */
	public void generatePurchaseRequisitions(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		// Without criteria or a stockRoom condition, -1 selects every stock room.
		SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField("stockRoom");
		long stockRoomID = co == null ? -1 : ((Number) co.value).longValue();
		// The stock room is bound twice; any value up to 0 turns the filter off. Only definitions
		// with a positive minimum are checked.
		for (long sdi : MappedPD.queryIDs("select STOCKDEFINITIONPERITEM_ID from STOCKDEFINITIONPERITEM where (? <= 0 or STOCKROOM_ID = ?)"
				+ " and NVL(MINQTYNEW, 0) > 0 order by STOCKDEFINITIONPERITEM_ID", stockRoomID, stockRoomID)) {
			// Missing is the minimum minus the free non-unique stock (quantity less reserved)
			// minus requisitions not yet on an order. Minimum 50, 30 in stock with 5 reserved, 10
			// requested gives 15.
			long missing = MappedPD.queryLong("select C.MINQTYNEW - NVL((select sum(NVL(B.QTYNONUNIQUE, 0) - NVL(B.QTYNONUNIQUERESERVED, 0))"
					+ " from STOCKRESERVATIONPERGRADE B where B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID), 0)"
					+ " - NVL((select sum(R.QUANTITY) from PURCHASEREQUISITION R where R.STOCKROOM_ID = C.STOCKROOM_ID and R.PRODUCT_ID = C.PRODUCT_ID"
					+ " and R.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID and R.PURCHASEORDERLINE_ID is null), 0)"
					+ " from STOCKDEFINITIONPERITEM C where C.STOCKDEFINITIONPERITEM_ID = ?", sdi);
			// Because open requisitions are subtracted, a second run does not request the same
			// quantity again.
			if (missing <= 0) {
				continue;
			}
			PurchaseRequisition pr = new PurchaseRequisition();
			pr.setStockRoom(new StockRoom(MappedPD.queryLong("select STOCKROOM_ID from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?", sdi)));
			pr.setProduct(new Product(MappedPD.queryLong("select PRODUCT_ID from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?", sdi)));
			pr.setSizeDefinition(new SizeDefinition(MappedPD.queryLong("select SIZEDEFINITION_ID from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?",
					sdi)));
			long supplierID = MappedPD.queryLong("select NVL(DEFAULTSUPPLIER_ID, 0) from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?", sdi);
			// A definition without a default supplier leaves the requisition without a supplier.
			pr.setSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
			pr.setQuantity((int) missing);
			pr.setRequestedDate(new Date(System.currentTimeMillis()));
			pdPurchaseRequisition.create(pr);
		}
	}

	/** The requisitions the criteria select that are not on a purchase order yet. */
	public List<PurchaseRequisition> getAllPurchaseRequisitionsForAggregate(SelectionCriteria sc) throws ServerArchipelException {
		List<PurchaseRequisition> list = pdPurchaseRequisition.getCollection(sc);
		// Filtered in memory after loading all that the criteria select.
		list.removeIf(pr -> pr.getPurchaseOrderLineID() > 0);
		return list;
	}

	public void saveManualPurchaseRequisition(PurchaseRequisition pr, boolean isUpdate) throws ServerArchipelException {
		if (isUpdate) {
			pdPurchaseRequisition.store(pr);
		} else {
			pdPurchaseRequisition.create(pr);
		}
	}

	/** Each aggregated requisition takes over its changed ordering term and delivery days; false when one of them is gone. */
	public boolean updateAggregatedPurchaseRequsionDeliveryTerms(List<DTOSupplierOrderingTerm> changed) throws ServerArchipelException {
		boolean all = true;
		for (DTOSupplierOrderingTerm t : changed) {
			// Each update must hit exactly one row. The &= does not short-circuit, so the rest are
			// still updated after a miss.
			all &= MappedPD.execute("update PURCHASEREQUISITION set SUPPLIERORDERINGTERM_ID = ?, DELIVERYDAYS = ? where PURCHASEREQUISITION_ID = ?"
					+ " and AGGREGATED = 'Y'", t.getSupplierOrderingTermID(), t.getDeliveryDays(), t.getPurchaseRequisitionID()) == 1;
		}
		return all;
	}
}
