package obvatia.bl.ors;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * CleanroomBatchCountContent business object.
 */
public class CleanroomBatchCountContent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CleanroomBatchCountContent() {
	}

	public CleanroomBatchCountContent(long id) {
		super(id);
	}

	private CleanroomBatchCustomer cleanroomBatchCustomer;
	private String customerContainer;
	private ArrayList deliveryVariations;
	private int quantity;
	private Date requiredSterilizationDate;

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

	public String getCustomerContainer() {
		return customerContainer;
	}

	public void setCustomerContainer(String customerContainer) {
		this.customerContainer = customerContainer;
	}

	public ArrayList getDeliveryVariations() {
		return deliveryVariations;
	}

	public void setDeliveryVariations(ArrayList deliveryVariations) {
		this.deliveryVariations = deliveryVariations;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Date getRequiredSterilizationDate() {
		return requiredSterilizationDate;
	}

	public void setRequiredSterilizationDate(Date requiredSterilizationDate) {
		this.requiredSterilizationDate = requiredSterilizationDate;
	}

}
