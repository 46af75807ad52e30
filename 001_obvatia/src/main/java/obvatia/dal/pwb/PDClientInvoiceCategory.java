/*
 * Maps client invoice categories through MappedPD, with no statements of its own.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Invoice categories of resident clients (CLIENTINVOICECATEGORY).
 */
@Repository
public class PDClientInvoiceCategory extends MappedPD<ClientInvoiceCategory> implements IPDClientInvoiceCategory {

	/**
	 * Unlike PDClient, this keeps the columns and statements MappedPD derives from the class
	 * unchanged.
	 */
	public PDClientInvoiceCategory() {
		super(ClientInvoiceCategory.class);
	}
}
