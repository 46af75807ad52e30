/*
 * Holds a general repair price for one repair type, together with a price per minute, on top of
 * what GenericRepairPrice provides.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.scan.RepairType;

/**
 * General repair price.
 */
public class GeneralRepairPrice extends GenericRepairPrice {

	private double pricePerMinute;
	private RepairType repairType;

	public GeneralRepairPrice() {
	}

	public GeneralRepairPrice(long id) {
		super(id);
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
