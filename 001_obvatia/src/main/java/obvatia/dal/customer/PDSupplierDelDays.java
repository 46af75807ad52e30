package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.dal.garment.MappedPD;

/**
 * A supplier's delivery time in days (table SUPPLIERDELDAY), which supplier products refer to.
 */
@Repository
public class PDSupplierDelDays extends MappedPD<SupplierDelDays> implements IPDSupplierDelDays {

	public PDSupplierDelDays() {
		// Maps the field days to the column DELIVERYDAYS; other fields keep the default mapping.
		super(SupplierDelDays.class, "SUPPLIERDELDAY", "days=DELIVERYDAYS");
	}
}
