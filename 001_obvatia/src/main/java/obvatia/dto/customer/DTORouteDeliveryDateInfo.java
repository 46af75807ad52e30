/*
 * Holds a delivery date, which can be read and set, and an invoice line product, which can only be
 * read.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Data transfer object: route delivery date info.
 */
public class DTORouteDeliveryDateInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private java.sql.Date deliveryDate;
	private InvoiceLineProduct iD;

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	/**
	 * The invoice line product returned here has no setter and no constructor argument in this
	 * class.
	 */
	public InvoiceLineProduct getID() {
		return iD;
	}
}
