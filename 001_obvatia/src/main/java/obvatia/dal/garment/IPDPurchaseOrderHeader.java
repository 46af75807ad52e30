/*
 * Extends the generic PurchaseOrderHeader delegate with lookups by number and business unit, a
 * stock-room listing, two batch entry points, and getUnique/loadInfo helpers that work on a passed
 * header object.
 */
package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceLine;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PurchaseOrderHeader rows.
 */
public interface IPDPurchaseOrderHeader extends IPersistenceDelegate<PurchaseOrderHeader> {

	/**
	 * Both keys are needed, and the header comes back as a long ID rather than as an object.
	 */
	long findUniqueByNumberAndBusinessUnit(long number, long businessUnitID) throws ServerArchipelException;
	ArrayList getStockRoomCollection(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress) throws ServerArchipelException;
	/**
	 * Unlike the other methods, this one declares java.sql.SQLException instead of
	 * ServerArchipelException, so callers must handle the JDBC exception directly.
	 */
	void processImportContractPurchaseOrder() throws java.sql.SQLException;
	void processStockDelivery(PlantProcess plantProcess) throws ServerArchipelException;

	int getPurchaseOrder(InvoiceLine il) throws ServerArchipelException;

	long getUnique(PurchaseOrderHeader purchaseOrderHeader) throws ServerArchipelException;
	/**
	 * Returns void, so whatever it loads lands in the passed header.
	 */
	void loadInfo(PurchaseOrderHeader purchaseOrderHeader) throws ServerArchipelException;

}
