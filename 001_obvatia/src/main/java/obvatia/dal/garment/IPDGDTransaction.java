/*
 * Extends the generic GDTransaction delegate with calls that create, reset, delete, export and
 * update garment dispenser transactions. Most calls are keyed by customer ID; the others take
 * transaction IDs, product data or a dispenser ID.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.product.Product;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.GDTransaction;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for GDTransaction rows.
 */
public interface IPDGDTransaction extends IPersistenceDelegate<GDTransaction> {

	/**
	 * Takes a packing note, a garment dispenser, an int interface type and a general-pool flag.
	 */
	void createGDTransactionSendToGD(PackingNote pn, GarmentDispenser gd, int interfaceType, boolean isGeneralPool) throws ServerArchipelException;
	void deleteAllGDTransactions(long customerID) throws ServerArchipelException;

	/**
	 * Both calls take a list of transaction IDs; the export call also takes a customer ID and an
	 * int interface.
	 */
	void resetGDTransactions(List<Long> gdTransactionIDs) throws ServerArchipelException;
	void setNAGDTransactionsExported(long customerID, List<Long> gdTransactionIDs, int gdInterface) throws ServerArchipelException;
	List<GDTransaction> getCollectionToExport(long customerID) throws ServerArchipelException;
	/**
	 * Overload that narrows the export read by an interface type, in addition to the customer ID.
	 */
	List<GDTransaction> getCollectionToExport(long customerID, int interfaceType) throws ServerArchipelException;
	/**
	 * Keyed only by a product code String, with no customer.
	 */
	boolean isFoundTransaction(String prodCode) throws ServerArchipelException;
	/**
	 * Keyed by a garment dispenser ID rather than a customer.
	 */
	List<GDTransaction> getWnCSpecificGDCollectionToExport(long garmentDispenserID) throws ServerArchipelException;
	/**
	 * Takes a customer ID and a list of plant code Strings.
	 */
	void updateExportCreatedToSent(long customerID, List<String> plantCodesWithKUAModule) throws ServerArchipelException;
	void createGDTransactionsForProductSizes(Product product) throws ServerArchipelException;
	boolean existOutstandingTransactions(long customerID, long buID) throws ServerArchipelException;
	/**
	 * Looks up by customer, product, size and quality grade IDs and returns one GDTransaction.
	 */
	GDTransaction loadCodesForGDTransaction(long customerID, long productID, long sizeID, long qualityGradeID) throws ServerArchipelException;
	void updateGDTransactionForABSExport(long transactionID, int gdtpriority, long gdtmessageID, long fieldIndex, String gdtremark) throws ServerArchipelException;
	/**
	 * Keyed by customer number, not by customer ID like the other per-customer calls.
	 */
	void updateGDTTransactionNotInImportTransactionsFile(long customerNumber) throws ServerArchipelException;

}
