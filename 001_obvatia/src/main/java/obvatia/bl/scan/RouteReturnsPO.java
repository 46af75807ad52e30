package obvatia.bl.scan;

import java.util.List;
import obvatia.dto.DTOCodeDouble;

import obvatia.bl.PersistentObject;

public class RouteReturnsPO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private String customerIdForSmartBarcode;
	private UniqueItemNonPool uniqueItemNonPool;
	private Object currentSelectionStep;
	private List<DTOCodeDouble> selectionList;

	public RouteReturnsPO() {
	}

	public RouteReturnsPO(long id) {
		super(id);
	}

	public String getCustomerIdForSmartBarcode() {
		return customerIdForSmartBarcode;
	}

	public void setCustomerIdForSmartBarcode(String customerIdForSmartBarcode) {
		this.customerIdForSmartBarcode = customerIdForSmartBarcode;
	}

	public UniqueItemNonPool getUniqueItemNonPool() {
		return uniqueItemNonPool;
	}

	public void setUniqueItemNonPool(UniqueItemNonPool uniqueItemNonPool) {
		this.uniqueItemNonPool = uniqueItemNonPool;
	}

	public Object getCurrentSelectionStep() {
		return currentSelectionStep;
	}

	public void setCurrentSelectionStep(Object currentSelectionStep) {
		this.currentSelectionStep = currentSelectionStep;
	}

	public List<DTOCodeDouble> getSelectionList() {
		return selectionList;
	}

	public void setSelectionList(List<DTOCodeDouble> selectionList) {
		this.selectionList = selectionList;
	}

}
