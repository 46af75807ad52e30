package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Business object PLPCInsurancePrice.
 */
public class PLPCInsurancePrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;
	private Timestamp creationTimestamp;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
}
