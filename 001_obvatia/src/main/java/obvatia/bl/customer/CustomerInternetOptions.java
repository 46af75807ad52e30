/*
 * Holds a customer's web options: whether garments use functions, an auto-approve setting for web
 * work orders kept as an int, and whether supervisor approval is required. Only
 * garmentsUseFunctions can be set through this class.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer internet options.
 */
public class CustomerInternetOptions extends PersistentObject {

	private boolean garmentsUseFunctions;
	private int autoApproveWebWorkOrder;
	private boolean workOrderSupApprovalReq;

	public CustomerInternetOptions(long id) {
		super(id);
	}

	public CustomerInternetOptions() {
	}

	public int getAutoApproveWebWorkOrder() {
		return autoApproveWebWorkOrder;
	}

	public boolean isGarmentsUseFunctions() {
		return garmentsUseFunctions;
	}

	public void setGarmentsUseFunctions(boolean garmentsUseFunctions) {
		this.garmentsUseFunctions = garmentsUseFunctions;
	}

	public boolean isWorkOrderSupApprovalReq() {
		return workOrderSupApprovalReq;
	}
}
