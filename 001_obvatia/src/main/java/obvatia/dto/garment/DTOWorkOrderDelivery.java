package obvatia.dto.garment;

import java.sql.Timestamp;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOWorkOrderDelivery implements Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp defaultDeliveryDate;

	public Timestamp getDefaultDeliveryDate() {
		return defaultDeliveryDate;
	}

	public void setDefaultDeliveryDate(Timestamp defaultDeliveryDate) {
		this.defaultDeliveryDate = defaultDeliveryDate;
	}

}
