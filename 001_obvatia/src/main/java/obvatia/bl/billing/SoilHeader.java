/*
 * Common base of SoilTicket and SoilCount. It holds the list of soil lines, the count date, the
 * last delivery date and the business unit that processes the soil.
 */
package obvatia.bl.billing;

import java.util.List;
import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object SoilHeader.
 */
public class SoilHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw List, so the element type is not checked. SoilTicket keeps its typed lines in a separate
	 * field.
	 */
	private List allSoilLines;
	/**
	 * java.sql.Date values, which stay null until set.
	 */
	private Date countDate;
	private Date lastDeliveryDate;
	private BusinessUnit processBusinessUnit;

	public List getAllSoilLines() {
		return allSoilLines;
	}

	public void setAllSoilLines(List allSoilLines) {
		this.allSoilLines = allSoilLines;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public Date getLastDeliveryDate() {
		return lastDeliveryDate;
	}

	public void setLastDeliveryDate(Date lastDeliveryDate) {
		this.lastDeliveryDate = lastDeliveryDate;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}
}
