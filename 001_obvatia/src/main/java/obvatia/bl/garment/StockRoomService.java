/*
 * A Spring service that books stock through its single data-access field and holds no other state.
 * A receipt first finds or creates the stock definition for room, product, size, customer and
 * ownership, then the grade row under it. Then, for each location in turn, it changes the stored
 * quantity, books a stock transaction and, when the FIFO module is licensed, adds a FIFO value
 * row. Purchase-order receipts then link each booked transaction to the order line. Corrections
 * book only the difference from the stored quantity. Most reads are id lookups that come back as
 * thin objects holding only a key, or as null when the key is not positive.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.garment.IPDStockData;
import obvatia.dto.DTOCodeDouble;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Stock bookings: stock definitions per stock room, product, size and customer (SDI), their
 * quantities per grade (SRPG) and location (STOCKQUANTITY), the stock transactions and the FIFO
 * stock values.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class StockRoomService extends GenericService {

	/** Transaction types of receipts: new garments, returned (used) garments, undone picks. */
	public static final long TRANS_RECEIVE_NEW = 1, TRANS_RECEIVE_USED = 2, TRANS_UNDO_PICK = 3;

	/**
	 * Every stock read and write of this service goes through this data-access object.
	 */
	private IPDStockData pdStockData;

	public boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		// Needs a session with a current business unit, since the setting is read for that unit's
		// plant.
		return AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "STORENONUNIQUEPERLOCATION");
	}

	public boolean hasModuleFifoValuation() {
		return AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION);
	}

	public long findTransactionType(boolean undoPickAndReturnToStock, QualityGrade quality) throws ServerArchipelException {
		// An undone pick wins over the grade, and a null grade counts as used. For example, (true,
		// any grade) gives 3, (false, new grade) gives 1 and (false, null) gives 2.
		return undoPickAndReturnToStock ? TRANS_UNDO_PICK : quality != null && quality.isNewGarment() ? TRANS_RECEIVE_NEW : TRANS_RECEIVE_USED;
	}

	public long createOrGetStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned,
			boolean create) throws ServerArchipelException {
		long id = pdStockData.findStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned);
		// A positive id found is returned as is. If none is found and create is false, the
		// non-positive lookup result comes back, so callers must test for a value above 0.
		// Otherwise a definition is created with supplier -1.
		return id > 0 || !create ? id : pdStockData.createStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned, -1);
	}

	public long createOrGetStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned,
			boolean create, long supplierID) throws ServerArchipelException {
		long id = pdStockData.findStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned);
		// An existing definition is returned unchanged, so the supplier given is applied only when
		// a new definition is created.
		return id > 0 || !create ? id : pdStockData.createStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned, supplierID);
	}

	public long createOrGetStockReservationPerGrade(long sdiID, long qualityGradeID, boolean create) throws ServerArchipelException {
		long id = pdStockData.findStockReservationPerGrade(sdiID, qualityGradeID);
		// Follows the same find-then-create rule, keyed on definition and grade. A non-positive
		// result means none was found and creation was not asked for.
		return id > 0 || !create ? id : pdStockData.createStockReservationPerGrade(sdiID, qualityGradeID);
	}

	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, long customerID,
			boolean customerOwned, long qualityGradeID) throws ServerArchipelException {
		long sdi = pdStockData.findStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned);
		// If no definition exists, the grade lookup is skipped and -1 stands for no row.
		long srg = sdi > 0 ? pdStockData.findStockReservationPerGrade(sdi, qualityGradeID) : -1;
		// Unlike findStockReservationPerGrade, this loads the full row, so the quantities are
		// filled in.
		return srg > 0 ? genericLoadInfo(srg, StockReservationPerGrade.class) : null;
	}

	/** The laundry-owned stock of the product and size in the stock room, of the best grade with stock (or any grade). */
	public StockReservationPerGrade findStockReservationPerGrade(long stockRoomID, long productID, long sizeID, long customerID,
			boolean onlyWithStock) throws ServerArchipelException {
		long id = pdStockData.findStockReservationPerGradeForProduct(stockRoomID, productID, sizeID, customerID, onlyWithStock);
		// The returned object carries only its id. Callers needing quantities must load it.
		return id > 0 ? new StockReservationPerGrade(id) : null;
	}

	/** Adds the quantity to the non-unique stock of the grade at the location; returns the new quantity. */
	public int createOrStoreStockQuantity(long srgID, long stockRoomLocationID, int quantity, boolean addToExisting) throws ServerArchipelException {
		return pdStockData.addStockQuantity(srgID, stockRoomLocationID, quantity, addToExisting);
	}

	public int createOrStoreStockQuantityNonUnique(long srgID, long stockRoomLocationID, int quantity, boolean addToExisting)
			throws ServerArchipelException {
		// The location quantity is changed first and then the grade's non-unique total by the same
		// amount. For example, a location holding 4 plus 3 returns 7, and the grade total rises by
		// 3.
		int qty = createOrStoreStockQuantity(srgID, stockRoomLocationID, quantity, addToExisting);
		pdStockData.addToNonUniqueQuantity(srgID, quantity);
		return qty;
	}

	public long createOrStoreStockTransaction(long srgID, long reasonCodeID, int quantity, boolean unique, long transactionTypeID,
			boolean fromPurchaseOrder, Date date, Timestamp timestamp, long stockRoomLocationID, long uniqueItemID, long purchaseOrderNumber,
			String remark) throws ServerArchipelException {
		// Delegates with age 0, no washes, price 0, no work-order or transfer line (-1) and no lot
		// number.
		return createOrStoreStockTransaction(srgID, reasonCodeID, quantity, unique, transactionTypeID, fromPurchaseOrder, date, timestamp,
				stockRoomLocationID, uniqueItemID, 0, purchaseOrderNumber, remark, 0, 0, -1, -1, null);
	}

	/** Books a stock transaction; returns its id. */
	public long createOrStoreStockTransaction(long srgID, long reasonCodeID, long quantity, boolean unique, long transactionTypeID,
			boolean fromPurchaseOrder, Date date, Timestamp timestamp, long stockRoomLocationID, long uniqueItemID, int ageInWeeks,
			long purchaseOrderNumber, String remark, int noOfWashes, double price, long workOrderLineID, long stockTransferLineID, String lotNumber)
			throws ServerArchipelException {
		StockTransaction st = new StockTransaction();
		st.setStockReservationPerGrade(new StockReservationPerGrade(srgID));
		// A reason code id of 0 or below stores no reason code.
		st.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		// The long quantity is narrowed to int, so values outside the int range wrap.
		st.setQuantity((int) quantity);
		st.setUniqueItemTransaction(unique);
		st.setTransactionTypeID(transactionTypeID);
		// A null date or timestamp becomes the current time. The two are taken separately, so they
		// can differ by a few milliseconds.
		st.setTransactionDate(date == null ? new Date(System.currentTimeMillis()) : date);
		st.setTransactionTimestamp(timestamp == null ? new Timestamp(System.currentTimeMillis()) : timestamp);
		st.setStockRoomLocationID(stockRoomLocationID);
		st.setUniqueItemID(uniqueItemID);
		st.setPrice(price);
		st.setPurchaseOrderNumber(purchaseOrderNumber);
		// A lot number, when given, replaces the remark entirely. For example, remark "x" with lot
		// "L1" stores "L1".
		st.setRemark(lotNumber == null ? remark : lotNumber);
		st.setWorkOrderLineID(workOrderLineID);
		return pdStockData.createStockTransaction(st);
	}

	public void createOrStoreWorkOrderStockTransaction(long stockTransactionID, long workOrderLineID, long quantity) throws ServerArchipelException {
		// Links the transaction to the work-order line by naming the link column.
		pdStockData.linkStockTransaction(stockTransactionID, "WORKORDERLINE_ID", workOrderLineID);
	}

	public void createPackingNoteStockTrans(long stockTransactionID, PackingNoteLine line, int quantity) throws ServerArchipelException {
		// The line must not be null, since its id is read to make the link.
		pdStockData.linkStockTransaction(stockTransactionID, "PACKINGNOTELINE_ID", line.getID());
	}

	public void createOrStorePurchaseOrderStockTransaction(long stockTransactionID, long purchaseOrderLineID, int quantity,
			String supplierDelNoteNumber) throws ServerArchipelException {
		pdStockData.linkStockTransaction(stockTransactionID, "PURCHASEORDERLINE_ID", purchaseOrderLineID);
		// The quantity is added to the order line's received quantity after the link, once per
		// call.
		pdStockData.addReceivedQuantity(purchaseOrderLineID, quantity);
	}

	/**
	 * Receives garments into stock: per location the quantity given is added to the stock of the
	 * product, size, grade and owner, with a stock transaction each. Nothing is printed here.
	 */
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID,
			long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID,
			boolean customerOwned, long customerRelatedID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID,
			Modification modification1, Modification modification2, Modification modification3, LabelLayout labelLayout,
			long stockTransferHeaderID, boolean isUpdatingTransferStock, Object productCosts, boolean printLabel, int freeValue, int freeDays,
			double costPrice, long transactionType, int numOfPolybags, boolean isBulkItem, String lotNumber, long stockTransferLineID,
			Object scanner, Object operator, boolean commit, long[] fabricCharges) throws ServerArchipelException {
		// Delegates with no purchase order and no supplier (-1 each), using the cost price as the
		// transaction price.
		receive(forUnique, primaryID, uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, reasonCodeID, customerOwned,
				customerRelatedID, stockRoomLocations, quantities, transactionType, ageInWeeks, noOfWashes, costPrice, -1, lotNumber, -1);
		// Fabric charges are linked only when the caller passed a positive item id.
		if (fabricCharges != null && uniqueItemID > 0) {
			createUniqueItemFabricCharges(fabricCharges, uniqueItemID);
		}
		return new ArrayList<>();
	}

	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID,
			long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID,
			ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID,
			boolean recordPassiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber,
			String supplierDelNoteNumber) throws ServerArchipelException {
		// Delegates to the int-id overload with validate false. The item id is narrowed to int on
		// the way.
		receiveItemIntoStockPO(forUnique, isGenerate, primaryID, (int) uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID,
				reasonCodeID, customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID, labelLayout, supplierID, recordPassiveStock,
				purchaseOrderID, lineID, isUpdatingTransferStock, lotNumber, supplierDelNoteNumber, false);
		return new ArrayList<>();
	}

	/** Receives the garments of a purchase order line into stock and adds them to the line's received quantity. */
	public void receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, int uniqueItemID, long stockRoomID,
			long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID,
			ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID,
			boolean recordPassiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber,
			Object supplierDelNoteNumber, boolean validate) throws ServerArchipelException {
		// Every booking is a new-garment receipt at age 0, with no washes and price 0. The
		// purchase order id serves as the order number, so transactions count as from a purchase
		// order when it is above 0.
		List<Long> transactions = receive(forUnique, primaryID, uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, reasonCodeID,
				customerOwned, customerID, stockRoomLocations, quantities, TRANS_RECEIVE_NEW, 0, 0, 0, purchaseOrderID, lotNumber, supplierID);
		// When lineID is 0 or below the loop does not run, so nothing is linked. Transaction i
		// pairs with quantity i because receive books one transaction per location, in list order.
		for (int i = 0; i < transactions.size() && lineID > 0; i++) {
			createOrStorePurchaseOrderStockTransaction(transactions.get(i), lineID, quantity(quantities, i, forUnique),
					supplierDelNoteNumber == null ? null : supplierDelNoteNumber.toString());
		}
	}

	private static int quantity(ArrayList quantities, int i, boolean forUnique) {
		// Unique receipts always count 1, as do a null list and an index past its end. For
		// example, quantities [5] at index 1 gives 1. Elements must be Numbers.
		return forUnique || quantities == null || quantities.size() <= i ? 1 : ((Number) quantities.get(i)).intValue();
	}

	private List<Long> receive(boolean forUnique, String primaryID, long uniqueItemID, long stockRoomID, long productID, long sizeID, long gradeID,
			long reasonCodeID, boolean customerOwned, long customerID, ArrayList locations, ArrayList quantities, long transactionType,
			int ageInWeeks, int noOfWashes, double price, long purchaseOrderNumber, String lotNumber, long supplierID) throws ServerArchipelException {
		// Both rows are created when missing, so a receipt always has a definition and a grade row
		// to book against.
		long sdi = createOrGetStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned, true);
		long srg = createOrGetStockReservationPerGrade(sdi, gradeID, true);
		List<Long> transactions = new ArrayList<>();
		// One timestamp serves all locations of the call, so their transactions share date and
		// time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A null or empty location list books nothing and returns an empty list.
		for (int i = 0; locations != null && i < locations.size(); i++) {
			long location = ((Number) locations.get(i)).longValue();
			int qty = quantity(quantities, i, forUnique);
			// Non-unique stock changes both the location quantity and the grade's non-unique
			// total.
			if (!forUnique) {
				createOrStoreStockQuantityNonUnique(srg, location, qty, true);
			} else if (primaryID != null || uniqueItemID > 0) {
				// The returned id is kept for the following locations. If uniqueItemID was 0 or
				// below, the first location creates the item, and later locations store that same
				// item again instead of creating others.
				uniqueItemID = putUniqueItemInStock(primaryID, uniqueItemID, productID, sizeID, gradeID, reasonCodeID, customerOwned, customerID, location, supplierID);
				// Unique stock changes only the location quantity, not the grade's non-unique
				// total.
				createOrStoreStockQuantity(srg, location, qty, true);
			}
			transactions.add(createOrStoreStockTransaction(srg, reasonCodeID, qty, forUnique, transactionType, purchaseOrderNumber > 0,
					new Date(now.getTime()), now, location, uniqueItemID, ageInWeeks, purchaseOrderNumber, null, noOfWashes, price, -1, -1, lotNumber));
			// The module is checked on every location. Each one adds a FIFO value row with the
			// receipt price and order number.
			if (hasModuleFifoValuation()) {
				pdStockData.addStockValueFifo(srg, qty, price, purchaseOrderNumber, "");
			}
		}
		return transactions;
	}

	/**
	 * Puts the garment (made with the ID code when it has no id) into stock at the location as a return to stock
	 * stores it: status 10, stay in stock, POOLITEM 0, grade, reason code, location and the supplier it came from (if given) in its fixed info; gives its id.
	 */
	private long putUniqueItemInStock(String primaryID, long uniqueItemID, long productID, long sizeID, long gradeID, long reasonCodeID,
			boolean customerOwned, long customerID, long locationID, long supplierID) throws ServerArchipelException {
		// An id above 0 loads the existing item. Otherwise a new one is built and gets its key
		// from genericCreate below.
		UniqueItem ui = uniqueItemID > 0 ? genericLoad(uniqueItemID, UniqueItem.class) : new UniqueItem();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A null code keeps the item's current code.
		ui.setPrimaryID(primaryID == null ? ui.getPrimaryID() : primaryID);
		ui.setProduct(new Product(productID));
		ui.setSizeDefinition(new SizeDefinition(sizeID));
		ui.setBusinessUnit(getSession().getCurrentBusinessUnit());
		ui.setCustomerOwned(customerOwned);
		ui.setRelatedCustomer(customerID > 0 ? new Customer(customerID) : null);
		ui.setPoolItem(0);
		// The prior status and stay are saved before being replaced, so the item keeps where it
		// came from.
		ui.setPrevStatus(ui.getStatus());
		// The status id is looked up by type and code in the session's locale.
		ui.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale())));
		ui.setStatusChangeDate(now);
		ui.setPrevStay(ui.getStay());
		ui.setStay(new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
		ui.setStayChangeDate(now);
		// Fixed info is created only when absent, so its other existing fields survive.
		ui.setUniqueItemFixedInfo(ui.getUniqueItemFixedInfo() == null ? new UniqueItemFixedInfo() : ui.getUniqueItemFixedInfo());
		ui.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(gradeID));
		ui.getUniqueItemFixedInfo().setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		ui.getUniqueItemFixedInfo().setStockRoomLocation(new StockRoomLocation(locationID));
		ui.getUniqueItemFixedInfo().setLastOnStockDate(new Date(now.getTime()));
		// A supplier id of 0 or below leaves any supplier already recorded untouched.
		if (supplierID > 0) {
			ui.getUniqueItemFixedInfo().setSupplier(new Supplier(supplierID));
		}
		// Existing items are stored and keep their id. New ones are created, and the id from the
		// create call is returned.
		if (ui.getID() > 0) {
			genericStore(ui);
			return ui.getID();
		}
		return genericCreate(ui);
	}

	/** Puts the pushed quantity of the product and size (new grade) into the stock room's first location. */
	public void updateNonUniqueStockForNEW(long stockRoomID, long productID, long sizeID, int quantity, int noteNumber, PackingNoteLine line)
			throws ServerArchipelException {
		// The lookup uses no customer (-1) and accepts grades without stock.
		StockReservationPerGrade srg = findStockReservationPerGrade(stockRoomID, productID, sizeID, -1, false);
		if (srg == null) {
			// Without a grade row nothing is booked, and no row is created.
			return;
		}
		pdStockData.addToNonUniqueQuantity(srg.getID(), quantity);
		// Only a negative quantity also reduces FIFO values, by its absolute amount. For example,
		// -4 takes 4 out. A positive quantity adds no FIFO row.
		if (quantity < 0) {
			decreaseStockValueFifo(srg, -quantity, 6, null, null, noteNumber);
		}
	}

	/** Takes the quantity out of the FIFO stock values of the grade, oldest receipt first. */
	public void decreaseStockValueFifo(StockReservationPerGrade srg, int quantity, int transactionType, Object unused1, Object unused2,
			Integer noteNumber) throws ServerArchipelException {
		// Only the grade's id and the quantity reach the data layer.
		pdStockData.decreaseStockValueFifo(srg.getID(), quantity);
	}

	public void createOrStoreStockValueFifo(StockValueFifo svf) throws ServerArchipelException {
		pdStockData.storeStockValueFifo(svf);
	}

	/** Corrects the reservation's non-unique stock (at the location) to the quantity, or by it. */
	public void correctStockReservation(StockReservationPerGrade srpg, int qty, ReasonCode reasonCode, long stockRoomLocationID,
			boolean addToExistingQuantity, long correctionDate) throws ServerArchipelException {
		int before = pdStockData.getStockQuantity(srpg.getID(), stockRoomLocationID);
		// For example, with 10 stored, qty 7 in absolute mode gives a difference of -3, while add
		// mode gives 7.
		int diff = addToExistingQuantity ? qty : qty - before;
		if (diff == 0) {
			// A zero difference books neither a quantity change nor a transaction.
			return;
		}
		createOrStoreStockQuantityNonUnique(srpg.getID(), stockRoomLocationID, diff, true);
		// correctionDate is in milliseconds. A value of 0 or below means now.
		Date date = new Date(correctionDate > 0 ? correctionDate : System.currentTimeMillis());
		// The transaction is booked as type 0, non-unique, with no item (-1), no order number (-1)
		// and an empty remark.
		createOrStoreStockTransaction(srpg.getID(), reasonCode == null ? -1 : reasonCode.getID(), diff, false, 0, false, date,
				new Timestamp(date.getTime()), stockRoomLocationID, -1, -1, "");
	}

	public void correctStockReservation(StockReservationPerGrade srpg, int qty, ReasonCode reasonCode, long stockRoomLocationID,
			boolean addToExistingQuantity) throws ServerArchipelException {
		// Delegates with correction date 0, which dates the booking now.
		correctStockReservation(srpg, qty, reasonCode, stockRoomLocationID, addToExistingQuantity, 0);
	}

	public long getAgeInWeeksForRecentRSH(long uniqueItemID) throws ServerArchipelException {
		return pdStockData.getAgeInWeeksOfLastReceipt(uniqueItemID);
	}

	/** Stock of the product and size that can be given (physical minus reserved) in the stock rooms of the current business unit. */
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeID, int priority, boolean onlyNonUnique,
			boolean addModifications, boolean searchReservedForOthers, boolean billToCustomer, long preferredStockRoomID, int unused,
			boolean forWearers) throws ServerArchipelException {
		// The preferred stock room is the one queried. The customer counts only for customer-owned
		// stock; otherwise -1 is passed.
		return pdStockData.getAvailableStock(preferredStockRoomID, productID, sizeID, customerOwned ? customerID : -1, priority);
	}

	public long getQuantityPickableForWOL(long workOrderLineID, long customerID, boolean customerOwned, long productID, long sizeID,
			int priority, boolean onlyNonUnique, boolean addModifications, long debtorID, boolean billToCustomer, long stockRoomID, int unused,
			boolean forWearers) throws ServerArchipelException {
		// The result is the smaller of the line's open quantity and the available stock. For
		// example, open 5 with 3 available gives 3.
		return Math.min(pdStockData.getOpenQuantityOfWorkOrderLine(workOrderLineID),
				pdStockData.getAvailableStock(stockRoomID, productID, sizeID, customerOwned ? customerID : -1, priority));
	}

	public long getSumQtyNonUnique(long srgID) throws ServerArchipelException {
		return pdStockData.getSumQtyNonUnique(srgID);
	}

	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade srg) throws ServerArchipelException {
		// The codes are joined with ", ", so an empty list gives an empty string.
		return String.join(", ", pdStockData.getSupplyingStockRoomCodes(srg.getID()));
	}

	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
		long id = pdStockData.getDefaultSupplierOfBusinessUnit(businessUnitID);
		// An id of 0 or below becomes null.
		return id > 0 ? new Supplier(id) : null;
	}

	public Supplier getProductDefaultSupplierForStockroomForAdvancePurchasing(StockRoom stockRoom) throws ServerArchipelException {
		long id = pdStockData.getDefaultSupplierOfStockRoom(stockRoom.getID());
		// This follows the same rule as the business-unit variant, keyed on the stock room's id.
		return id > 0 ? new Supplier(id) : null;
	}

	/** The last purchase price of the product and size (the id is the currency asked for). */
	public DTOCodeDouble getPurchasePrice(long productID, long sizeID, long finishingMethodID, long stockRoomID, long customerID,
			long currencyID) throws ServerArchipelException {
		// The currency id goes into the code slot of the result and its text is null.
		return new DTOCodeDouble(currencyID, null, pdStockData.getLastPurchasePrice(productID, sizeID));
	}

	/** The stock type of the standard location; null when it has none or it cannot be read (logged). */
	public String getStandardLocationPerProductStockType(StandardLocationPerProduct standardLocation) {
		try {
			// A standard location without a stock room location returns null without a query.
			return standardLocation.getStockRoomLocation() == null ? null : getStockType(standardLocation.getStockRoomLocation().getID());
		} catch (ServerArchipelException e) {
			// Read failures are logged and turned into null, so callers cannot tell a failure from
			// a missing type.
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return null;
		}
	}

	public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
		return pdStockData.getStockType(stockRoomLocationID);
	}

	public StockRoom getStockRoomHighestPriorityForBU(long businessUnitID) throws ServerArchipelException {
		long id = pdStockData.getStockRoomHighestPriority(businessUnitID);
		// An id of 0 or below means no stock room, and null is returned.
		return id > 0 ? new StockRoom(id) : null;
	}

	public StockRoom getStockRoomHighestPriority() throws ServerArchipelException {
		// Needs a session with a current business unit.
		return getStockRoomHighestPriorityForBU(getSession().getCurrentBusinessUnit().getID());
	}

	public boolean isStockRoomServicingBu(long stockRoomID, long customerID, long productID) throws ServerArchipelException {
		return pdStockData.isStockRoomServicingCustomer(stockRoomID, customerID, productID);
	}

	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> definitions) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		for (StockDefinitionPerItem sdi : definitions) {
			// Stock room, product and size must be set; a null customer or supplier becomes -1.
			// The ids come back in input order, and existing definitions return their existing id,
			// so duplicates can appear.
			ids.add(createOrGetStockDefinitionPerItem(sdi.getStockRoom().getID(), sdi.getProduct().getID(), sdi.getSizeDefinition().getID(),
					sdi.getCustomer() == null ? -1 : sdi.getCustomer().getID(), sdi.isCustomerOwned(), true,
					sdi.getDefaultSupplier() == null ? -1 : sdi.getDefaultSupplier().getID()));
		}
		return ids;
	}

	public void updateStockDefinitionItems(long supplierID, List definitions) throws ServerArchipelException {
		for (Object o : definitions) {
			// Every element must be a StockDefinitionPerItem. Each one is updated by id alone.
			pdStockData.setDefaultSupplier(((StockDefinitionPerItem) o).getID(), supplierID);
		}
	}

	/** A pick list of which nothing was picked is done: its lines are closed. */
	public void processCompletePickingEmpty(long pickListID) throws ServerArchipelException {
		pdStockData.closePickList(pickListID);
	}

	/** Links the fabric charges to the item; none given (null) links none. */
	public void createUniqueItemFabricCharges(long[] fabricCharges, long uniqueItemID) throws ServerArchipelException {
		for (long fabricChargeID : fabricCharges == null ? new long[0] : fabricCharges) {
			// One call is made per id, in array order, duplicates included.
			pdStockData.addUniqueItemFabricCharge(uniqueItemID, fabricChargeID);
		}
	}

}
