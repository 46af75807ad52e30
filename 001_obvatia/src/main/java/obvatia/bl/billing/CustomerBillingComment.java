/*
 * Stores a description with a start and an end timestamp. No check ties the two, so an end before
 * the start, or null dates, are accepted as given.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Timestamp;

/**
 * Business object CustomerBillingComment.
 */
public class CustomerBillingComment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Timestamp endDate;
	private Timestamp startDate;
	private String description;

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
