/*
 * Carries a single default delivery date for a work order delivery, as a java.sql.Date that stays
 * null until set.
 */
package obvatia.dto.garment;

import java.sql.Timestamp;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOWorkOrderDelivery implements Serializable {

	private static final long serialVersionUID = 1L;

	private java.sql.Date defaultDeliveryDate;

	public java.sql.Date getDefaultDeliveryDate() {
		return defaultDeliveryDate;
	}

	public void setDefaultDeliveryDate(java.sql.Date defaultDeliveryDate) {
		this.defaultDeliveryDate = defaultDeliveryDate;
	}

}
