/*
 * Bundles the inputs for generating delivery notes: a map of customer delivery points to process,
 * plus lists of departments and distribution points. All three start as empty raw collections, so
 * callers can add to them through the getters without null checks. Because the getters return the
 * live collections, those changes land in this bean; the setters replace a collection outright.
 */
package obvatia.dto.delivery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data transfer bean DTOGenerateDeliveryNote.
 */
public class DTOGenerateDeliveryNote implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw HashMap, so its key and value types are not fixed here; callers must agree on them and
	 * cast when reading.
	 */
	private HashMap customerDeliverypointsToBeProcessed = new HashMap();
	private ArrayList departments = new ArrayList();
	private ArrayList distributionPoints = new ArrayList();

	public HashMap getCustomerDeliverypointsToBeProcessed() {
		return customerDeliverypointsToBeProcessed;
	}

	public void setCustomerDeliverypointsToBeProcessed(HashMap customerDeliverypointsToBeProcessed) {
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
