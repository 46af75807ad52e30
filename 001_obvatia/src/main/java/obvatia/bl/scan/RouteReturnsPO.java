/*
 * Holds a persistent object's working state for a smart barcode selection: a customer id, a
 * non-pool unique item, the current selection step and the list of choices offered. Every field is
 * plain get and set with no checks, so a caller must set a value before reading it. Until then the
 * references are null and the customer id is 0.
 */
package obvatia.bl.scan;

import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDouble;
import obvatia.util.SmartBarcodeUtils;

/**
 * Business object: route returns po.
 */
public class RouteReturnsPO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long customerIdForSmartBarcode;
	private UniqueItemNonPool uniqueItemNonPool;
	private SmartBarcodeUtils.SelectionSteps currentSelectionStep;
	/**
	 * The getter hands out this same list, not a copy, so a caller's changes to it show up here.
	 */
	private List<DTOCodeDouble> selectionList;

	public RouteReturnsPO() {
	}

	public RouteReturnsPO(long id) {
		super(id);
	}

	public long getCustomerIdForSmartBarcode() {
		return customerIdForSmartBarcode;
	}

	public void setCustomerIdForSmartBarcode(long customerIdForSmartBarcode) {
		this.customerIdForSmartBarcode = customerIdForSmartBarcode;
	}

	public UniqueItemNonPool getUniqueItemNonPool() {
		return uniqueItemNonPool;
	}

	public void setUniqueItemNonPool(UniqueItemNonPool uniqueItemNonPool) {
		this.uniqueItemNonPool = uniqueItemNonPool;
	}

	public SmartBarcodeUtils.SelectionSteps getCurrentSelectionStep() {
		return currentSelectionStep;
	}

	public void setCurrentSelectionStep(SmartBarcodeUtils.SelectionSteps currentSelectionStep) {
		this.currentSelectionStep = currentSelectionStep;
	}

	public List<DTOCodeDouble> getSelectionList() {
		return selectionList;
	}

	public void setSelectionList(List<DTOCodeDouble> selectionList) {
		this.selectionList = selectionList;
	}

}
