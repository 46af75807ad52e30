/*
 * Persistent record of a conversion that holds its destination product, its start date and an int
 * status. All three are exposed through getters only, and neither constructor sets them.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

/**
 * Product conversion.
 */
public class ProductConversion extends PersistentObject {

	public ProductConversion() {
	}

	public ProductConversion(long id) {
		super(id);
	}

	private Product destinationProduct;
	private java.sql.Date startDate;
	private int status;

	public Product getDestinationProduct() {
		return destinationProduct;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public int getStatus() {
		return status;
	}
}
