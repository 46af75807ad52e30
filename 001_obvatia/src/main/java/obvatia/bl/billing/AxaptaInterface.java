package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The interface with the Axapta ERP: payment conditions, work orders and products in, invoices out.
 */
@Service
public class AxaptaInterface {
	/** Payment terms from Axapta (description, net payment days, code per line), updated or added by code. */
	public int importPaymentConditionsFromFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		// The update and the insert bind the same three fields in the same order: description, net
		// payment days, code. A column change must be made in both statements alike.
		return InterfaceFiles.upsertAll(InterfaceFiles.importLines(plantProcess.getPlant(), "AXAPTAIMPORTFOLDER", "PAYMENTCONDITIONS"),
				"update PAYMENTTERMS set DESCRIPTION = ?, NETPAYMENTDAYS = ?, TIMESTAMP = systimestamp where CODE = ?",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, DESCRIPTION, NETPAYMENTDAYS, CODE, TIMESTAMP) values (PAYMENTTERMS_SEQ.nextval, ?, ?, ?, systimestamp)");
	}

	/** Work orders from Axapta (customer number, needed date, work order number per line), updated or added by number. */
	public int importWorkOrdersFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		// A customer number with no match leaves CUSTOMER_ID null. Only the insert writes
		// ENTRYDATE, so updating an existing work order keeps its first entry date.
		return InterfaceFiles.upsertAll(InterfaceFiles.importLines(plantProcess.getPlant(), "AXAPTAIMPORTFOLDER", "WORKORDERS"),
				"update WORKORDER set CUSTOMER_ID = (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?), NEEDEDDATE = ?, TIMESTAMP = systimestamp"
						+ " where WORKORDERNUMBER = ?",
				"insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, NEEDEDDATE, WORKORDERNUMBER, ENTRYDATE, TIMESTAMP) values (WORKORDER_SEQ.nextval,"
						+ " (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?), ?, ?, sysdate, systimestamp)");
	}

	/** Exports the plant's new invoices to the folder AXAPTAEXPORTFOLDER. */
	public int exportInvoicesToAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		return InterfaceFiles.exportInvoices(plantProcess.getPlant(), "AXAPTAEXPORTFOLDER", "AXINVOICES");
	}

	/** Products from Axapta (Axapta item number, product code per line), updated or added by code. */
	public int importProductsFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		// The update changes only the legacy code and the timestamp. PRODUCT_ID and every other
		// column of an existing product stay as they are.
		return InterfaceFiles.upsertAll(InterfaceFiles.importLines(plantProcess.getPlant(), "AXAPTAIMPORTFOLDER", "PRODUCTS"),
				"update PRODUCT set LEGACYPRODUCTCODE = ?, TIMESTAMP = systimestamp where CODE = ?",
				"insert into PRODUCT (PRODUCT_ID, LEGACYPRODUCTCODE, CODE, TIMESTAMP) values (PRODUCT_SEQ.nextval, ?, ?, systimestamp)");
	}
}
