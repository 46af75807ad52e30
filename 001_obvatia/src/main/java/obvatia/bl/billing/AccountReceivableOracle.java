package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The accounts-receivable interface with an Oracle financial system: customer and invoice exports, late-charge import.
 */
@Service
public class AccountReceivableOracle {
	/**
	 * Null until initialize is called. Every method here reads the plant from it.
	 */
	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	/**
	 * Imports the late charges the financial system computed (files LATECHARGE*.csv of the folder
	 * ORACLEARIMPORTFOLDER: amount, date, customer number) as open AR transactions of the customers.
	 */
	public int importOracleAccountReceivableLateCharge() throws ServerArchipelException {
		// Parameters are bound in order: amount, date, customer number, matching the file columns.
		// A number with no CUSTOMER row inserts nothing. A number found in several rows inserts
		// one open transaction for each row.
		return InterfaceFiles.updateAll(InterfaceFiles.importLines(plantProcess.getPlant(), "ORACLEARIMPORTFOLDER", "LATECHARGE"),
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, CUSTOMERNUMBER, AMOUNT, ARTRANSACTIONDATE, ISOPEN_YN, REMARK, TIMESTAMP)"
						+ " select SEQ_ARTRANSACTION.nextval, C.CUSTOMER_ID, C.CUSTOMERNUMBER, ?, ?, 'Y', 'Late charge', systimestamp"
						+ " from CUSTOMER C where C.CUSTOMERNUMBER = ?");
	}

	/** Exports the plant's customers to the folder ORACLEAREXPORTFOLDER. */
	public int exportOracleAccountReceivableCustomerInfo() throws ServerArchipelException {
		// Uses the same folder key as the invoice export. Only the file prefix differs.
		return InterfaceFiles.exportCustomers(plantProcess.getPlant(), "ORACLEAREXPORTFOLDER", "ARCUSTOMERS");
	}

	/** Exports the plant's new invoices to the folder ORACLEAREXPORTFOLDER. */
	public int exportOracleAccountReceivableInvoiceInfo() throws ServerArchipelException {
		return InterfaceFiles.exportInvoices(plantProcess.getPlant(), "ORACLEAREXPORTFOLDER", "ARINVOICES");
	}
}
