/*
 * A persistable price for a wearer function, with its start date. As an IPOPrice it fits wherever
 * that interface is the type, such as EmblemTemplate's prepChargePrice.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * DefaultWearerPrice business object.
 */
public class DefaultWearerPrice extends PersistentObject implements IPOPrice {

	private static final long serialVersionUID = 1L;

	private WearerFunction wearerFunction;

	public DefaultWearerPrice() {
	}

	public DefaultWearerPrice(long id) {
		super(id);
	}

	/**
	 * Boxed, so a missing price stays null instead of 0.0.
	 */
	private Double price;
	private Date startDate;

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

}
