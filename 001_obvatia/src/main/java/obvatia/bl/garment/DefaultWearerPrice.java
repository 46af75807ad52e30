package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * DefaultWearerPrice business object.
 */
public class DefaultWearerPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public DefaultWearerPrice() {
	}

	public DefaultWearerPrice(long id) {
		super(id);
	}

	private double price;
	private Date startDate;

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

}
