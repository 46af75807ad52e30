/*
 * Declares the persistence contract for PackingNoteLine objects. It extends IPDPOChild, typed to
 * PackingNoteLine, and adds queries and updates that take primitive ids, java.sql.Date values and
 * domain objects, and return domain objects, ids, counts or lists. Many lists are raw ArrayList,
 * so the signature does not fix the element type and callers must cast what they read. Every
 * method reports failure through the checked ServerArchipelException, except
 * sendIncidentalInventory, which throws SQLException. The interface itself holds no state and sets
 * no order in which its methods must be called.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.dto.pa.PAPackingNoteLineDTO;
import obvatia.exceptions.ServerArchipelException;

import java.io.BufferedWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binding the parent's type parameter to PackingNoteLine makes every inherited IPDPOChild method
 * work on PackingNoteLine instances.
 */
public interface IPDPackingNoteLine extends IPDPOChild<PackingNoteLine> {

	/**
	 * The ids are primitive longs, so null can never be passed for them. The Date parameters here
	 * and throughout are java.sql.Date, so a caller holding a java.util.Date must convert it
	 * first. This method returns a typed List<PackingNoteLine>, unlike the raw ArrayList results
	 * of most methods.
	 */
	List<PackingNoteLine> addDeliveryNoteLinesForCounting(long orderId, 
			long customerId, long printedLineId, int quantity, long plantId, boolean oneTimeProduct,
			Date deliveryDate, int updateRevision, long bulkSetId, long expeditionId, 
			boolean bulk, boolean ignorePrintedLine, long kindPackingNoteId, boolean check) throws ServerArchipelException;

	/**
	 * The two getLinesToInvoice overloads are told apart by their parameter lists. This one takes
	 * a raw ArrayList of customer ids and one date; the next takes no customer list but two dates.
	 */
	ArrayList getLinesToInvoice(long warehouseId, ArrayList customerIds, long plantId, long installationId, Date orderDate) throws ServerArchipelException;

	ArrayList getLinesToInvoice(long warehouseId, long plantId, long installationId, Date orderDate, Date printInvoice) throws ServerArchipelException;

	/**
	 * Returns nothing, so any result shows up only in the passed list's elements or in storage.
	 * The overload at the later declaration also takes a second list.
	 */
	void fillLinesToInvoice(ArrayList arrLines) throws ServerArchipelException;

	/**
	 * There are four getLinesFromDeliveryScans overloads, each adding parameters to the last. Here
	 * the ninth parameter is named packingNoteId, in the next overload packingNoteLineId; the name
	 * plays no part in which overload Java picks, only the types and count do.
	 */
	ArrayList getLinesFromDeliveryScans(long plantId, long customerId, long warehouseId, long installationId, long productId,
										long sizeId, long packingNoteId, int quantity, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Identical to the previous overload except for the trailing boolean oneTimeProduct.
	 */
	ArrayList getLinesFromDeliveryScans(long plantId, long customerId, long warehouseId, long installationId, long productId,
										long sizeId, long packingNoteLineId, int quantity, Date deliveryDate, boolean oneTimeProduct) throws ServerArchipelException;

	/**
	 * Returns an int rather than a boolean, so callers compare the count or code themselves.
	 */
	int hasPackingNoteLineUniqueItems(long bulkPackingNoteId) throws ServerArchipelException;

	int hasPackingNoteLineUniqueItemsForDeliveryNote(long printedId) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, while createRelatedLoan returns ArrayList<Long>. Callers of this
	 * one get no compile-time element type.
	 */
	ArrayList createUnrelatedLoan(long warehouseId, long customerId, Product oneTimeProduct, SizeDefinition size) throws ServerArchipelException;

	ArrayList<Long> createRelatedLoan(Date deliveryDate, long locationId, long customerId, long packingNoteLineId, long locationToMoveId, long oneTimeProductId) throws ServerArchipelException;

	int getQuantityPackingNoteLines(long productId, long sizeId, long customerId, long installationId, Date deliveryDate, Date deliveryDateTo) throws ServerArchipelException;

	String getDelSchemeCodeForPackingNoteLine(long expeditionId, long customerId, long productId, long printedId, Date start) throws ServerArchipelException;

	/**
	 * oneTimeProduct, executionDate and deliveryDate are ints here, whereas other methods take
	 * oneTimeProduct as a boolean and dates as java.sql.Date. Callers must pass ints.
	 */
	void updateBulkPackingNoteLine(long locationId, long customerId, long productId, long printedId, int oneTimeProduct, int executionDate, int deliveryDate) throws ServerArchipelException;

	/**
	 * Every quantity and flag in this signature is an int, including oneTimeProduct and dispatch.
	 */
	void updateBulkPackingNoteLineWithDelivered(long customerId, long locationId, long productId, long printedLineId, int orderedAmount, int oneTimeProduct, int dispatch, int quantity) throws ServerArchipelException;

	void removeLinesWithDeliveredAmountZero(long packingNoteId) throws ServerArchipelException;

	void synchronizeBulkPackingNoteLineAdd(long bulkPrintedLineId, PackingNoteLine line) throws ServerArchipelException;

	void synchronizeBulkPackingNoteLineRemove(long bulkPrintedLineId, PackingNoteLine line) throws ServerArchipelException;

	ArrayList getLinesForActiveStockDelivery(long locationId) throws ServerArchipelException;

	ArrayList getLinesForOutscanPerRoute(long routeControlId) throws ServerArchipelException;

	/**
	 * Overloaded with the three-long getPackingNoteLine further down. Java picks between them by
	 * argument count alone, since every parameter is a long. For example, a call with four longs
	 * resolves here.
	 */
	long getPackingNoteLine(long plantId, long customerId, long productId, long bulkPackingNoteId) throws ServerArchipelException;

	ArrayList getDeliveryNoteLinesForAsciiPrinting(long routeControlId, long locationId) throws ServerArchipelException;

	PackingNoteLine getProductPlantSettings(PackingNoteLine line, long plantId) throws ServerArchipelException;

	void loadInfoRelatedToMaxCartQty(PackingNoteLine line, PackingNote packingNote, int quantity) throws ServerArchipelException;

	ArrayList getAllLinesForAverageCalcDelStd(long locationId, Date fromDate, Date toDate, int dayOfWeek, int numberOfWeeks) throws ServerArchipelException;

	ArrayList getAllLinesForStralforsDelNoteAppendix(long plantId, long packingNoteId, Language language) throws ServerArchipelException;

	ArrayList getLinesForExportMatSortInfo(long routeControlId) throws ServerArchipelException;

	ArrayList getLinesForUNIAutoReplacement(long customerId, long locationId, long productId, Date deliveryDate, long sizeId) throws ServerArchipelException;

	int updateLinesForUNIAutoReplacement(long packingNoteId, long customerId, long plantId, long productId, long sizeId, double amountToBeReplaced, double amountRetour, long plId) throws ServerArchipelException;

	/**
	 * Overloaded with the five-parameter loadAll below. Both take the invoice-lines filter as a
	 * String and return a raw ArrayList.
	 */
	ArrayList loadAll(long bulkPackingNoteId, String invoiceLinesFilter) throws ServerArchipelException;

	ArrayList loadAll(long bulkPL, String invoiceLinesFilter, boolean onlyCustomerInfo, long plantId, Date deliveryDate) throws ServerArchipelException;

	void fillLinesToInvoice(ArrayList arrLines, ArrayList invoiceLines) throws ServerArchipelException;

	/**
	 * Takes an already open BufferedWriter and a raw Iterator. The caller owns both, and the
	 * element type is not fixed by the signature.
	 */
	void processStopDeliveryNotesForExportPDS(BufferedWriter out, Iterator deliveryDetails, long projectId) throws ServerArchipelException;

	ArrayList getPackingNoteLinesForMountingOrder(long packingNoteId) throws ServerArchipelException;

	String getConsignmentNoteConnectedNotes(long packingNoteId, long productId, long routeControlId, Language language) throws ServerArchipelException;

	long getPackingNoteLine(long packingNoteId, long productId, long sizeId) throws ServerArchipelException;

	ArrayList getAllORPackingNoteLineContents(long packingNoteLineId) throws ServerArchipelException;

	double getConsignmentNoteTotalAmount(long packingNoteId, long productId, long sizeId) throws ServerArchipelException;

	PackingNoteLine loadAdditionalInfoPackingNoteLine(long packingNoteLineId) throws ServerArchipelException;

	/**
	 * Returns an int array whose length this signature does not fix. Callers must know from the
	 * implementation how many entries to read.
	 */
	int[] computePrevStdAndNormAmounts(long customerId, long productId, long sizeId, long locationId, Date start) throws ServerArchipelException;

	boolean isPackingNoteEmpty(long packingNoteId) throws ServerArchipelException;

	/**
	 * The boolean add selects between the two directions of change to the delivered quantity.
	 * checkInstallationId is passed as a separate flag.
	 */
	void updateDeliveredQty(boolean add, int quantity, long packingNoteLineId, boolean checkInstallationId) throws ServerArchipelException;

	/**
	 * One of the few generic signatures: it takes an ArrayList<Long> of ids and returns an
	 * ArrayList<String>.
	 */
	ArrayList<String> existsWeighingCategoryForPackingNoteLines(
			ArrayList<Long> finishedLineIds) throws ServerArchipelException;

	ArrayList loadLinesForContainerShipping(long container) throws ServerArchipelException;

	/**
	 * This overload adds internalOrderId, costCenterId and autoReplacement to the ten-parameter
	 * form.
	 */
	ArrayList getLinesFromDeliveryScans(long plantId, long customerId, long warehouseId, long installationId, long productId, long sizeId,
			long packingNoteId, int quantity, Date deliveryDate, boolean oneTimeProduct, long internalOrderId, long costCenterId, boolean autoReplacement) throws ServerArchipelException;

	/**
	 * The widest getLinesFromDeliveryScans overload, identical to the previous one plus a trailing
	 * boolean approved.
	 */
	ArrayList getLinesFromDeliveryScans(long plantId, long customerId, long warehouseId, long installationId, long productId, long sizeId,
			long packingNoteId, int quantity, Date deliveryDate, boolean oneTimeProduct, long internalOrderId, long costCenterId, boolean autoReplacement,
			boolean approved) throws ServerArchipelException;

	ArrayList getLinesForExportMatSortInfoPositek(ArrayList printedNotes) throws ServerArchipelException;

	int getDeliveredAmountForExportMatSortInfoPositek(long packingNoteLineId) throws ServerArchipelException;

	/**
	 * Mixes a raw ArrayList for the sales lines with typed lists for the filter and the result.
	 */
	List<PackingNoteLine> getPackingNoteLinesForSalesOrderDiscount(ArrayList salesLines, Date fromDate, Date toDate, List<Long> printedSetFilter) throws ServerArchipelException;

	void setLinesToInvoicedForSalesOrder(List<DTOGarmentSalesHistory> salesLines, InvoiceHeader invoice) throws ServerArchipelException;

	int getExtraBagsQty(long packingNoteId) throws ServerArchipelException;

	boolean existsOtherProcessedPNWithAutoReplacement(PackingNoteLine line) throws ServerArchipelException;

	long existsPackingNoteLineForPNAndUI(long packingNoteId, long uniqueItemId, long productId, long sizeId) throws ServerArchipelException;

	ArrayList getPNLforPackingTS(long packingNoteId, long plantId) throws ServerArchipelException;

	/**
	 * Accepts the general PersistentObject type rather than PackingNoteLine, so any
	 * PersistentObject subtype compiles as an argument.
	 */
	void loadInfoFromDeliveryNoteDialog(PersistentObject po) throws ServerArchipelException;

	PackingNoteLine getSubstituteItemForPNLProduct(long substituteProductId, long oldProductId) throws ServerArchipelException;

	void createPackingNoteLineContents(PackingNoteLine packingNoteLine, long productId, long sizeDefinitionId, long accountId, int quantity) throws ServerArchipelException;

	void updatePackingNoteLineContentsQuantity(PackingNoteLine packingNoteLine, long productId, long sizeDefinitionId, long accountId, int quantity) throws ServerArchipelException;

	boolean existsPackingNoteLineContentForPNL(long packingNoteLineId, long productId, long sizeDefinitionId, long accountId) throws ServerArchipelException;

	int getAssembledQtyForPNL(long packingNoteLineId) throws ServerArchipelException;

	void updateCustomerPNline(PackingNoteLine cpnl) throws ServerArchipelException;

	void updateDeliveredQtyOnLinkedPNline(long bulkPackingNoteLineId) throws ServerArchipelException;

	boolean sameBundleQtyOnAllLinkedNotes(PackingNoteLine packingNoteLineNewOrdered) throws ServerArchipelException;

	List<PackingNoteLine> getLinesForLinenReduction(long productId, long sizeId, List<Long> packingNoteIds) throws ServerArchipelException;

	void updatePNLForLinenSmoothener(PackingNoteLine line) throws ServerArchipelException;

	void updateBulkPNLForLinenSmoothener(long bulkPackingNoteId) throws ServerArchipelException;

	/**
	 * The only method declaring SQLException instead of ServerArchipelException, so callers need a
	 * separate catch or throws clause for it.
	 */
	void sendIncidentalInventory(long plantId, long customerId, long productId, int quantity, long sizeDefinitionId, boolean deducted) throws SQLException;

	void deleteLinesOnBulkPackingNote(PackingNote customerPN) throws ServerArchipelException;

	void updateDeliveredWithOrderedAllPackingNoteLines(PackingNote customerPackingNote) throws ServerArchipelException;

	void updateOrderedQuantitiesOnPNL(int ordered, long packingNoteLineId) throws ServerArchipelException;

	PackingNoteLine getNoChargeGDDeliveryForPool(long packingNoteLineId) throws ServerArchipelException;

	ArrayList<PackingNoteLine> getLinesForExchangeCartPacking(long packingNoteId) throws ServerArchipelException;

	/**
	 * Returns a long, unlike the void update methods around it.
	 */
	long updatePackingNoteLineForExchangeCartCycle(ExchangeCartCycle exchangeCartCycle, long packingNoteId) throws ServerArchipelException;

	long getLinkedCustomerPackingNoteLineForPoolItem(long plantId, long accountId, long uniqueItemId, long packingNoteId) throws ServerArchipelException;

	void updatePackingNoteLineForScannedUniqueBundle(long packingNoteLineId, int containerId, int bundleQty) throws ServerArchipelException;

	void updateQtyOnCustomerPackingNoteLine(long printedId, long uniCycleId, long plId, long packingNoteLineId, int ordered, int delivered) throws ServerArchipelException;

	int getTotalDelivered(long locationId, long productId, long sizeId, long finishingMethodId, Date fromDate, Date toDate, long statusId) throws ServerArchipelException;

	List<PAPackingNoteLineDTO> getPackingNoteLinesForPASA(long customerId, long printedId, String invoiceId) throws ServerArchipelException;

	boolean isPNLForCog(long packingNoteLineId) throws ServerArchipelException;

	boolean existOutstandingLines(long packingNoteId) throws ServerArchipelException;

	/**
	 * Shares its full parameter list and List<Integer> result with
	 * changePNLFinishingMethodNotProcessed. The two differ only by name.
	 */
	List<Integer> changePNLFinishingMethod(long customerId, long plantId, long productId, long finishingMethodId, long printedId) throws ServerArchipelException;

	void removeInvoiceHeaderForDeliveredWashLines(long packingNoteId) throws ServerArchipelException;

	void updateInvoiceHeaderForDeliveredWashLines(long packingNoteId) throws ServerArchipelException;

	PackingNoteLine getDetailsForInventoryAdjustment(long packingNoteLineId) throws ServerArchipelException;

	PackingNoteLine getPackingNoteLineForCustomerLogoMatScan(long lineId) throws ServerArchipelException;

	PackingNoteLine getPackingNoteLineForCustomerOneTimeProduct(long installationId) throws ServerArchipelException;

	List<Long> getPackingNoteFromSalesOrder(List<DTOGarmentSalesHistory> salesLines, InvoiceHeader invoice) throws ServerArchipelException;

	double getPackingNoteTotalWeight(long packingNoteId) throws ServerArchipelException;

	List<Integer> changePNLFinishingMethodNotProcessed(long customerId, long plantId, long productId, long finishingMethodId, long printedId) throws ServerArchipelException;

	List<PackingNoteLine> loadALLForMultireadShipment(long printedId) throws ServerArchipelException;

	long getPackingNoteLineForNumber(long customerId, long productId, long printedId, long connectedSubstituteProductId) throws ServerArchipelException;

	/**
	 * Compare getDeliveredQuantityForPDSExport below, which takes an additional sizeId.
	 */
	int getDeliveredAmountForPDSExport(long customerId, long plantId, long productId, long printedId, Date maxDate) throws ServerArchipelException;

	int getDeliveredQuantityForPDSExport(long customerId, long plantId, long productId, long printedId, long sizeId, Date date) throws ServerArchipelException;

	void updatePackingNoteLineQuantitiesForBPA(long lineId, int quantity, int ordered) throws ServerArchipelException;

	PackingNoteLine getPackingNoteLineForBPA(long customerId, long plantId, long productId, long sizeDefinitionId) throws ServerArchipelException;

	int getSumOfToBeDeliveredAmountForPackingNoteID(long packingNoteId) throws ServerArchipelException;

	/**
	 * Takes a date along with the line id.
	 */
	PackingNoteLine loadMinimalInfoForPNLDelivInv(long lineId, Date startDate) throws ServerArchipelException;

	/**
	 * Delivered amount for a product list entry between the dates from and to.
	 */
	int getPlpcDeliveredAmountBetween2Dates(ProductListPerCustomer plpc, Date from,
											Date to) throws ServerArchipelException;




}
