package obvatia.dto.delivery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data transfer bean DTOGenerateDeliveryNote.
 */
public class DTOGenerateDeliveryNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList customerDeliverypointsToBeProcessed;
	private ArrayList departments;
	private ArrayList distributionPoints;

	public ArrayList getCustomerDeliverypointsToBeProcessed() {
		return customerDeliverypointsToBeProcessed;
	}

	public void setCustomerDeliverypointsToBeProcessed(ArrayList customerDeliverypointsToBeProcessed) {
		this.customerDeliverypointsToBeProcessed = customerDeliverypointsToBeProcessed;
	}

	public ArrayList getDepartments() {
		return departments;
	}

	public void setDepartments(ArrayList departments) {
		this.departments = departments;
	}

	public ArrayList getDistributionPoints() {
		return distributionPoints;
	}

	public void setDistributionPoints(ArrayList distributionPoints) {
		this.distributionPoints = distributionPoints;
	}

}
