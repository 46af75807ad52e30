/*
 * Reads and updates stock rooms and the tables around them: the business units a room services,
 * with priorities, its suppliers, location types, labels and out-of-stock actions. Stock figures
 * come from grade rows joined to their stock definition through the STOCK clause, with QTY,
 * RESERVED or ORDERED summed over them. The private stock helper binds a room, a product and a
 * size, where 0 for product or size means all. Room lists use the SERVICED and BY_USERGROUP
 * filters and are sorted by CODE. Several lookups return objects built from an id alone.
 */
package obvatia.dal.garment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.product.SqlRows;
import obvatia.dto.msl.MSLStockRoomDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Stock rooms (STOCKROOM), the business units they service (STOCKROOMSSERVICINGBU), their suppliers,
 * location types, labels and out-of-stock actions; stock per product and size is kept per grade in
 * STOCKRESERVATIONPERGRADE under STOCKDEFINITIONPERITEM.
 */
@Repository
public class PDStockRoom extends MappedPD<StockRoom> implements IPDStockRoom {

	/** Stock rows of a stock room, product (0: all) and size (0: all). */
	private static final String STOCK = " from STOCKRESERVATIONPERGRADE R join STOCKDEFINITIONPERITEM D on D.STOCKDEFINITIONPERITEM_ID = R.STOCKDEFINITIONPERITEM_ID"
			+ " where D.STOCKROOM_ID = ? and (? = 0 or D.PRODUCT_ID = ?) and (? = 0 or D.SIZEDEFINITION_ID = ?)";
	/**
	 * On-hand quantity of one grade row; NVL keeps an empty side from making the sum null.
	 * Example: 3 unique and 7 non-unique give 10.
	 */
	private static final String QTY = "NVL(R.SUMQTYUNIQUE, 0) + NVL(R.QTYNONUNIQUE, 0)";
	/**
	 * Reserved unique plus non-unique of one grade row.
	 */
	private static final String RESERVED = "NVL(R.QTYUNIQUERESERVED, 0) + NVL(R.QTYNONUNIQUERESERVED, 0)";
	/**
	 * Ordered unique plus non-unique of one grade row; getTransitInOut reports this figure.
	 */
	private static final String ORDERED = "NVL(R.QTYUNIQUEORDERED, 0) + NVL(R.QTYNONUNIQUEORDERED, 0)";
	/**
	 * Stock rooms linked to the business unit bound to its one parameter.
	 */
	private static final String SERVICED = " where STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOMSSERVICINGBU where BUSINESSUNIT_ID = ?)";
	/**
	 * Stock rooms servicing any business unit of the user group bound to its one parameter;
	 * callers append further tests with and or or.
	 */
	private static final String BY_USERGROUP = " where STOCKROOM_ID in (select S.STOCKROOM_ID from STOCKROOMSSERVICINGBU S join BUSINESSUNITSPERUSERGROUP U"
			+ " on U.BUSINESSUNIT_ID = S.BUSINESSUNIT_ID where U.USERGROUP_ID = ?)";

	public PDStockRoom() {
		super(StockRoom.class);
	}

	/**
	 * Sums expr over the STOCK rows, binding product and size twice each for their "? = 0 or"
	 * tests. NVL returns 0 when nothing matches.
	 */
	private static long stock(String expr, long idStockRoom, long idProduct, long idSize) throws ServerArchipelException {
		return queryLong("select NVL(sum(" + expr + "), 0)" + STOCK, idStockRoom, idProduct, idProduct, idSize, idSize);
	}

	private static long id(PersistentObject po) {
		// A null object becomes 0, which is then bound like any other id.
		return po == null ? 0 : po.getID();
	}

	@Override
	public ArrayList getAllProductsPerStockRoom(long idStockRoom, boolean isUnique, long idProductCategory, SelectionCriteria sc, boolean inactive)
			throws ServerArchipelException {
		// One row per product that has a stock definition in the room, lowest product id first.
		return new ArrayList<>(SqlRows.rows("select distinct D.PRODUCT_ID from STOCKDEFINITIONPERITEM D where D.STOCKROOM_ID = ? order by 1", idStockRoom));
	}

	@Override
	public PersistentObject getProductPerStockRoom(long idStockRoom, boolean isUnique, long customerRelatedID, long idProduct) throws ServerArchipelException {
		// Takes the lowest definition id of room and product; a customer id of 0 or less drops the
		// customer test. A zero result means no definition and gives null; otherwise the object
		// carries only the id.
		long id = queryLong("select min(STOCKDEFINITIONPERITEM_ID) from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and PRODUCT_ID = ? and (? <= 0 or CUSTOMER_ID = ?)",
				idStockRoom, idProduct, customerRelatedID, customerRelatedID);
		return id == 0 ? null : new ProductPerStock(id);
	}

	@Override
	public ArrayList getAllSizesPerStockRoom(ArrayList productsIt, boolean isUnique) throws ServerArchipelException {
		// getEquivalentINStatement builds the product test from the list. The rows are distinct
		// product and size pairs, sorted by both.
		return new ArrayList<>(SqlRows.rows("select distinct PRODUCT_ID, SIZEDEFINITION_ID from STOCKDEFINITIONPERITEM where "
				+ getEquivalentINStatement("PRODUCT_ID", productsIt, false) + " order by 1, 2"));
	}

	@Override
	public long getActualStock(long idStockRoom, long idProduct, long idSize, long idColor, boolean isAFSILinkid, boolean forceReturnQuality)
			throws ServerArchipelException {
		// Stock on hand summed over all grades, locations and owners of the room, product and
		// size.
		return stock(QTY, idStockRoom, idProduct, idSize);
	}

	@Override
	public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit bu) throws ServerArchipelException {
		return query(getSelect() + SERVICED + " order by CODE", id(bu));
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long idUserGroup, long idLW) throws ServerArchipelException {
		// The trailing or adds the given stock room even when the user group does not service it.
		return query(getSelect() + BY_USERGROUP + " or STOCKROOM_ID = ? order by CODE", idUserGroup, idLW);
	}

	@Override
	public ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean isUnique, boolean getCustomerOrderStockRooms)
			throws ServerArchipelException {
		return query(getSelect() + " where STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOMSSERVICINGBU where BUSINESSUNIT_ID = ?) order by CODE", id(bu));
	}

	@Override
	public long getActualStockPerStandardLocation(long stockRoomLocationID, long idProduct, boolean customerOwned, long customerID) throws ServerArchipelException {
		// Here the product is always tested (no 0 for all). customerOwned becomes Y or N against
		// the definition's flag, with an empty flag read as N. A customer id of 0 or less takes
		// every customer.
		return queryLong("select NVL(sum(" + QTY + "), 0) from STOCKRESERVATIONPERGRADE R join STOCKDEFINITIONPERITEM D on D.STOCKDEFINITIONPERITEM_ID = R.STOCKDEFINITIONPERITEM_ID"
				+ " where R.LOCATION_ID = ? and D.PRODUCT_ID = ? and NVL(D.CUSTOMEROWNED, 'N') = ? and (? <= 0 or D.CUSTOMER_ID = ?)", stockRoomLocationID, idProduct,
				customerOwned ? "Y" : "N", customerID, customerID);
	}

	@Override
	public String getStockType(long id) throws ServerArchipelException {
		// An empty NONUNIQUE, or any value other than Y, yields U.
		return queryString("select case when NONUNIQUE = 'Y' then 'N' else 'U' end from STOCKROOM where STOCKROOM_ID = ?", id);
	}

	@Override
	public void removeSupplier(long idStockRoom, long idSupplier) throws ServerArchipelException {
		execute("delete from STOCKROOMSUPPLIER where STOCKROOM_ID = ? and SUPPLIER_ID = ?", idStockRoom, idSupplier);
	}

	/** The number of stock definitions of the stock room that have the supplier as default (0: it can go). */
	@Override
	public int canDeleteStockRoomSupplier(long idStockRoom, long supplierID) throws ServerArchipelException {
		return (int) queryLong("select count(*) from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and DEFAULTSUPPLIER_ID = ?", idStockRoom, supplierID);
	}

	@Override
	public ArrayList getStockRoomSuppliersPerProduct(long idStockRoom, long idProduct) throws ServerArchipelException {
		// Distinct non-empty default suppliers, returned as ids.
		return new ArrayList<>(SqlRows.ids("select distinct DEFAULTSUPPLIER_ID from STOCKDEFINITIONPERITEM where PRODUCT_ID = ? and STOCKROOM_ID = ?"
				+ " and DEFAULTSUPPLIER_ID is not null", idProduct, idStockRoom));
	}

	@Override
	public long getAvailableStock(long idStockRoom, boolean isUnique, long idProduct, long idSize, int idQuality, boolean includeReserved,
			boolean includeTransit, boolean includeAllocated, long locationId) throws ServerArchipelException {
		// Delegates with no lower quality limit (0) and no assorted lot.
		return getAvailableStock(idStockRoom, isUnique, idProduct, idSize, idQuality, includeReserved, includeTransit, includeAllocated, locationId, 0, false);
	}

	/** Stock on hand of the grade (0: all), less the reserved quantity unless that is to be included. */
	@Override
	public long getAvailableStock(long idStockRoom, boolean isUnique, long idProduct, long idSize, int idQuality, boolean includeReserved,
			boolean includeTransit, boolean includeAllocated, long locationId, int qualityLowerLimitID, boolean isAssortedLot)
			throws ServerArchipelException {
		// Bind order follows the SQL: room, product twice, size twice, grade twice, location
		// twice; 0 for grade or location takes all. Without includeReserved each row's reservation
		// comes off before summing: 3 unique, 7 non-unique and 2 plus 1 reserved give 7, or 10
		// when reserved stock is included.
		return queryLong("select NVL(sum(" + QTY + (includeReserved ? "" : " - (" + RESERVED + ")") + "), 0)" + STOCK
				+ " and (? = 0 or R.QUALITYGRADE_ID = ?) and (? = 0 or R.LOCATION_ID = ?)", idStockRoom, idProduct, idProduct, idSize, idSize,
				idQuality, idQuality, locationId, locationId);
	}

	/** Per grade: grade id, physical stock, reserved. */
	@Override
	public ArrayList getPhysicalAndReservedStock(long idStockRoom, boolean isUnique, long idProduct, long idSize, int idQuality, boolean includeInTransit,
			long idLegalEntity, long idBusinessUnit) throws ServerArchipelException {
		// Each row holds grade id, on-hand sum and reserved sum, sorted by grade; grade 0 gives
		// one row per grade.
		return new ArrayList<>(SqlRows.rows("select R.QUALITYGRADE_ID, sum(" + QTY + "), sum(" + RESERVED + ")" + STOCK
				+ " and (? = 0 or R.QUALITYGRADE_ID = ?) group by R.QUALITYGRADE_ID order by 1", idStockRoom, idProduct, idProduct, idSize, idSize, idQuality, idQuality));
	}

	@Override
	public StockRoom getDefaultStockroomForReturnEmblem(long idCustomer, long idSize, long idLocation) throws ServerArchipelException {
		// Picks the lowest stock room id among servicing links flagged EMBLEMSTOCKROOM, across all
		// business units.
		return queryOne(getSelect() + " where STOCKROOM_ID = (select min(S.STOCKROOM_ID) from STOCKROOMSSERVICINGBU S where S.EMBLEMSTOCKROOM = 'Y')");
	}

	@Override
	public Long getTotalAvailableStock(long idStockRoom, long productId) throws ServerArchipelException {
		// Size 0 takes all sizes. The result is on hand less reserved, so it goes below zero when
		// more is reserved than held.
		return stock(QTY + " - (" + RESERVED + ")", idStockRoom, productId, 0);
	}

	/** The stock room of highest priority (lowest number) servicing the business unit (first argument). */
	@Override
	public StockRoom getStockRoomWithHigherPriorityForWOL(long idStockRoom, long idCustomerSite) throws ServerArchipelException {
		return getStockRoomWithHighestPriorityForBusinessUnit(idStockRoom);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long idUserGroup) throws ServerArchipelException {
		return query(getSelect() + BY_USERGROUP + " order by CODE", idUserGroup);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long idUserGroup, BusinessUnit bu) throws ServerArchipelException {
		// Both tests must hold: the room services the user group and it services the business
		// unit.
		return query(getSelect() + BY_USERGROUP + " and STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOMSSERVICINGBU where BUSINESSUNIT_ID = ?) order by CODE",
				idUserGroup, id(bu));
	}

	@Override
	public boolean getReservationForStock(long idStockRoom, String codeBoarding, String codeDestination, String codeOriginator, String codeStyle,
			int quality, boolean isUnique, boolean isStandard, long idOrderType) throws ServerArchipelException {
		// True when any grade row of the room has a positive reservation; product and size bind 0,
		// so all are taken.
		return queryLong("select count(*)" + STOCK + " and (" + RESERVED + ") > 0", idStockRoom, 0L, 0L, 0L, 0L) > 0;
	}

	@Override
	public StockQuantity decreaseUniqueStock(long paramStockRoomId) throws ServerArchipelException {
		// Delegates with reserved unique items left out.
		return decreaseUniqueStock(paramStockRoomId, false);
	}

	/**
	 * Takes one unique item off the first stock quantity of the stock room whose grade stock has a unique item (not reserved
	 * unless reserved ones are included): the grade's unique stock and the location's quantity go down by one; null when there is none.
	 */
	@Override
	public StockQuantity decreaseUniqueStock(long paramStockRoomId, boolean includeReserved) throws ServerArchipelException {
		// Takes the lowest stock quantity id in the room whose row still holds quantity and whose
		// grade has more unique items than are reserved, or more than zero when reserved ones
		// count. Example: 4 unique with 4 reserved is skipped unless includeReserved is set. A
		// zero id means none was found.
		long id = queryLong("select min(Q.STOCKQUANTITY_ID) from STOCKQUANTITY Q join STOCKROOMLOCATION L on L.STOCKROOMLOCATION_ID = Q.STOCKROOMLOCATION_ID"
				+ " join STOCKRESERVATIONPERGRADE R on R.STOCKRESERVATIONPERGRADE_ID = Q.STOCKRESERVATIONPERGRADE_ID where L.STOCKROOM_ID = ? and Q.QTYNONUNIQUE > 0"
				+ " and NVL(R.SUMQTYUNIQUE, 0) > case when ? = 'Y' then 0 else NVL(R.QTYUNIQUERESERVED, 0) end", paramStockRoomId, includeReserved);
		if (id == 0) {
			return null;
		}
		// The grade is found through the stock quantity row before that row is lowered, so both
		// drop by one. The returned object carries only the id.
		execute("update STOCKRESERVATIONPERGRADE set SUMQTYUNIQUE = SUMQTYUNIQUE - 1 where STOCKRESERVATIONPERGRADE_ID ="
				+ " (select STOCKRESERVATIONPERGRADE_ID from STOCKQUANTITY where STOCKQUANTITY_ID = ?)", id);
		execute("update STOCKQUANTITY set QTYNONUNIQUE = QTYNONUNIQUE - 1 where STOCKQUANTITY_ID = ?", id);
		return new StockQuantity(id);
	}

	@Override
	public ArrayList getProductsForProcessNonUniqueStock(long idStockRoom, long idProduct, long idSize, long idColor, String codeRequest,
			String codeDestination, String codeOriginator, String codeQuality, int quailityId, boolean isMultiDestination, boolean isMultiBoarding,
			long idOrder, boolean isMultiOriginator, boolean isMultiSize, boolean isUnique, long idMainStockRoom, boolean secondRun)
			throws ServerArchipelException {
		// One row per product and size: both ids and the on-hand sum.
		return new ArrayList<>(SqlRows.rows("select D.PRODUCT_ID, D.SIZEDEFINITION_ID, sum(" + QTY + ")" + STOCK + " group by D.PRODUCT_ID, D.SIZEDEFINITION_ID",
				idStockRoom, idProduct, idProduct, idSize, idSize));
	}

	@Override
	public boolean isValidLocation(long paramLocationId, long paramProductId, long paramStockRoomId, boolean paramCalledFromMakeSO, long paramIsAllocated)
			throws ServerArchipelException {
		// True only when the location exists and belongs to the stock room.
		return queryLong("select count(*) from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ? and STOCKROOM_ID = ?", paramLocationId, paramStockRoomId) > 0;
	}

	@Override
	public boolean isStoredInMultipleLocation(long paramProductId, long paramLocationId) throws ServerArchipelException {
		// Counts distinct locations over every grade row of the product in any stock room; two or
		// more give true.
		return queryLong("select count(distinct R.LOCATION_ID) from STOCKRESERVATIONPERGRADE R join STOCKDEFINITIONPERITEM D"
				+ " on D.STOCKDEFINITIONPERITEM_ID = R.STOCKDEFINITIONPERITEM_ID where D.PRODUCT_ID = ?", paramProductId) > 1;
	}

	@Override
	public ArrayList getStockResForProcessNonUniqueStock(long idStockRoom, long idProduct, long idSize, long idColor, String codeRequest,
			String codeDestination, String codeOriginator, String codeQuality, int quailityId, boolean isMultiDestination, boolean isMultiBoarding,
			long idOrder, boolean isMultiOriginator, boolean isMultiSize, boolean isUnique, long idMainStockRoom, boolean secondRun)
			throws ServerArchipelException {
		// Grade row ids of the room, product and size, sorted.
		return new ArrayList<>(SqlRows.ids("select R.STOCKRESERVATIONPERGRADE_ID" + STOCK + " order by 1", idStockRoom, idProduct, idProduct, idSize, idSize));
	}

	@Override
	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long idBusinessUnit, BusinessUnit bu) throws ServerArchipelException {
		// One id binds both the servicing test and the managing test.
		return query(getSelect() + SERVICED + " or MANAGEDBYBU_ID = ? order by CODE", idBusinessUnit, idBusinessUnit);
	}

	@Override
	public void removeLocationTypeStockroom(long idStockRoom, long idLocationType) throws ServerArchipelException {
		execute("delete from LOCATIONTYPEPERSTOCKROOM where STOCKROOM_ID = ? and LOCATIONTYPE_ID = ?", idStockRoom, idLocationType);
	}

	@Override
	public LocationTypePerStockroom getLocationTypeStockroom(long idStockRoom, long idLocationType) throws ServerArchipelException {
		// A zero id means no link and gives null.
		long id = queryLong("select min(LOCATIONTYPEPERSTOCKROOM_ID) from LOCATIONTYPEPERSTOCKROOM where STOCKROOM_ID = ? and LOCATIONTYPE_ID = ?",
				idStockRoom, idLocationType);
		return id == 0 ? null : new LocationTypePerStockroom(id);
	}

	/** Location types (ids) the stock room has not yet. */
	@Override
	public ArrayList getAvailableLocationTypesStockroom(long idStockRoom) throws ServerArchipelException {
		return new ArrayList<>(SqlRows.ids("select distinct LOCATIONTYPE from STOCKROOMLOCATION where LOCATIONTYPE is not null and LOCATIONTYPE not in"
				+ " (select LOCATIONTYPE_ID from LOCATIONTYPEPERSTOCKROOM where STOCKROOM_ID = ?) order by 1", idStockRoom));
	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long idStockRoom) throws ServerArchipelException {
		// Delegates without the active filter.
		return getAllLocationTypesPerStockroom(idStockRoom, false);
	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long idStockRoom, boolean checkActive) throws ServerArchipelException {
		ArrayList<LocationTypePerStockroom> result = new ArrayList<>();
		// checkActive keeps links with ACTIVE = 'Y'. Each link comes back as an object with only
		// its id.
		for (Long id : SqlRows.ids("select LOCATIONTYPEPERSTOCKROOM_ID from LOCATIONTYPEPERSTOCKROOM where STOCKROOM_ID = ?"
				+ (checkActive ? " and ACTIVE = 'Y'" : "") + " order by 1", idStockRoom)) {
			result.add(new LocationTypePerStockroom(id));
		}
		return result;
	}

	@Override
	public boolean isBUServicingStockroom(long idStockRoom, long idBs) throws ServerArchipelException {
		return queryLong("select count(*) from STOCKROOMSSERVICINGBU where STOCKROOM_ID = ? and BUSINESSUNIT_ID = ?", idStockRoom, idBs) > 0;
	}

	/** Adds (or, when not inserting, activates again) the location type (id of the object) for the stock room; returns the link's id. */
	@Override
	public long insertUpdateLocationType(PersistentObject ob, long idStockRoom, boolean insertionProcess, boolean assortedLot) throws ServerArchipelException {
		// An existing link is reused and set active again, so this method never adds a second link
		// for the same room and type. Only a missing link takes a new sequence value and is
		// inserted active.
		LocationTypePerStockroom old = getLocationTypeStockroom(idStockRoom, ob.getID());
		if (old != null) {
			execute("update LOCATIONTYPEPERSTOCKROOM set ACTIVE = 'Y' where LOCATIONTYPEPERSTOCKROOM_ID = ?", old.getID());
			return old.getID();
		}
		long id = queryLong("select LOCATIONTYPEPERSTOCKROOM_SEQ.nextval from DUAL");
		execute("insert into LOCATIONTYPEPERSTOCKROOM (LOCATIONTYPEPERSTOCKROOM_ID, STOCKROOM_ID, LOCATIONTYPE_ID, ACTIVE) values (?, ?, ?, 'Y')",
				id, idStockRoom, ob.getID());
		return id;
	}

	@Override
	public ArrayList getAllLocationTypesStockroom(long idStockRoom) throws ServerArchipelException {
		// Type ids of all links, active or not.
		return new ArrayList<>(SqlRows.ids("select LOCATIONTYPE_ID from LOCATIONTYPEPERSTOCKROOM where STOCKROOM_ID = ? order by 1", idStockRoom));
	}

	@Override
	public boolean existDefectItemsInStock(long idStockRoom) throws ServerArchipelException {
		// Only DEFECT locations of the room with quantity above zero count.
		return queryLong("select count(*) from STOCKQUANTITY Q join STOCKROOMLOCATION L on L.STOCKROOMLOCATION_ID = Q.STOCKROOMLOCATION_ID"
				+ " where L.STOCKROOM_ID = ? and L.CATEGORY = 'DEFECT' and Q.QTYNONUNIQUE > 0", idStockRoom) > 0;
	}

	@Override
	public boolean canDeleteStockRoomLocationType(long idStockRoom, long idLocationType) throws ServerArchipelException {
		// True when no location of the room uses the type.
		return queryLong("select count(*) from STOCKROOMLOCATION where STOCKROOM_ID = ? and LOCATIONTYPE = ?", idStockRoom, idLocationType) == 0;
	}

	@Override
	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit bu, boolean isReturnStoreXVisible) throws ServerArchipelException {
		// Rows of stock room id, code and priority for the business unit, lowest priority number
		// first.
		return new ArrayList<>(SqlRows.rows("select S.STOCKROOM_ID, R.CODE, S.PRIORITY from STOCKROOMSSERVICINGBU S join STOCKROOM R on R.STOCKROOM_ID = S.STOCKROOM_ID"
				+ " where S.BUSINESSUNIT_ID = ? order by S.PRIORITY", id(bu)));
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String plantCode, String firstName, long idUserGroup) throws ServerArchipelException {
		// The plant is matched by its code.
		return query(getSelect() + BY_USERGROUP + " and PLANT_ID in (select PLANT_ID from PLANT where CODE = ?) order by CODE", idUserGroup, plantCode);
	}

	@Override
	public StockValueDTO getProductValue(ArrayList StockRoomsIDs, long productID) throws ServerArchipelException {
		// Delegates with the non-unique flag false.
		return getProductValue(StockRoomsIDs, productID, false);
	}

	/** The average purchase price of the product's sizes in the stock rooms. */
	@Override
	public StockValueDTO getProductValue(ArrayList StockRoomsIDs, long productID, boolean isNonUniqueStockroom) throws ServerArchipelException {
		StockValueDTO value = new StockValueDTO();
		// Each value row counts once in the average, whatever the stock behind it; no rows give 0.
		value.setCalculationPrice(queryDouble("select NVL(avg(V.PIECEVALUE), 0) from STOCKVALUEAVGPP V join STOCKRESERVATIONPERGRADE R on R.STOCKRESERVATIONPERGRADE_ID = V.STOCKRESERVATIONPERGRADE_ID"
				+ " join STOCKDEFINITIONPERITEM D on D.STOCKDEFINITIONPERITEM_ID = R.STOCKDEFINITIONPERITEM_ID where D.PRODUCT_ID = ? and " + getEquivalentINStatement("D.STOCKROOM_ID", StockRoomsIDs, false), productID));
		return value;
	}

	@Override
	public long getTransitInOut(long idStockRoom, long customerRelatedID, long idProduct, long idSize, long qualityGradeID, boolean newItem, boolean in,
			int unique, boolean defectItem) throws ServerArchipelException {
		return stock(ORDERED, idStockRoom, idProduct, idSize);
	}

	@Override
	public long getPicked(long idStockRoom, long customerRelatedID, long idProduct, long idSize, long qualityGradeID, boolean newItem, int unique,
			boolean defectItem) throws ServerArchipelException {
		// Sums picked quantities of pick list line locations in the room, tied to product and size
		// through the pick line's work order line; 0 for product or size takes all.
		return queryLong("select NVL(sum(P.QTYPICKED), 0) from PICKLISTLINELOCATION P join STOCKROOMLOCATION L on L.STOCKROOMLOCATION_ID = P.STOCKROOMLOCATION_ID"
				+ " join PICKLISTLINE PL on PL.PICKLISTLINE_ID = P.PICKLISTLINE_ID join WORKORDERLINE W on W.WORKORDERLINE_ID = PL.WORKORDERLINE_ID"
				+ " where L.STOCKROOM_ID = ? and (? = 0 or W.PRODUCT_LINK_ID = ?) and (? = 0 or W.SIZEDEFINITION_LINK_ID = ?)", idStockRoom, idProduct, idProduct, idSize, idSize);
	}

	@Override
	public long getAllocations(long paramStockRoomId, long customerRelatedID, long paramProductId, long paramSizeId, long qualityGradeID, boolean newItem,
			boolean unique, boolean defectItem) throws ServerArchipelException {
		// Reserved unique plus non-unique for the room, product and size.
		return stock(RESERVED, paramStockRoomId, paramProductId, paramSizeId);
	}

	@Override
	public List<StockRoomSupplier> getAllSuppliers(long stockroomId) throws ServerArchipelException {
		List<StockRoomSupplier> result = new ArrayList<>();
		// Each supplier object carries only its id.
		for (Object[] row : SqlRows.rows("select STOCKROOMSUPPLIER_ID, SUPPLIER_ID from STOCKROOMSUPPLIER where STOCKROOM_ID = ? order by 1", stockroomId)) {
			StockRoomSupplier srs = new StockRoomSupplier(SqlRows.toLong(row[0]));
			srs.setSupplier(new obvatia.bl.product.Supplier(SqlRows.toLong(row[1])));
			result.add(srs);
		}
		return result;
	}

	@Override
	public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnit) throws ServerArchipelException {
		// Sorted by ascending PRIORITY, so the lowest number wins; when two links share it, the
		// SQL does not fix which comes first.
		return queryOne(getSelect() + " where STOCKROOM_ID = (select STOCKROOM_ID from STOCKROOMSSERVICINGBU"
				+ " where BUSINESSUNIT_ID = ? order by PRIORITY fetch first 1 rows only)", businessUnit);
	}

	@Override
	public boolean isBUManagedByStockroom(long idSR, long idBU) throws ServerArchipelException {
		return queryLong("select count(*) from STOCKROOM where STOCKROOM_ID = ? and MANAGEDBYBU_ID = ?", idSR, idBU) > 0;
	}

	@Override
	public String getStockroomPassword(long stockroomId) throws ServerArchipelException {
		return queryString("select PASSWORD from STOCKROOM where STOCKROOM_ID = ?", stockroomId);
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlant(Plant paramPlant, int nonUniqueStockRoom) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ? order by CODE", id(paramPlant));
	}

	@Override
	public ArrayList getAllStockRoomsTOM(int isNonUnique, long plantID) throws ServerArchipelException {
		// 1 means Y and any other number means N; an empty NONUNIQUE counts as N.
		return query(getSelect() + " where PLANT_ID = ? and NVL(NONUNIQUE, 'N') = ? order by CODE", plantID, isNonUnique == 1 ? "Y" : "N");
	}

	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkExistingPLPC)
			throws ServerArchipelException {
		// Delegates with business unit -1.
		return getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, checkExistingPLPC, -1);
	}

	/** The default stock room of the product size, else the customer's ordering stock room. */
	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkExistingPLPC,
			long businessUnitID) throws ServerArchipelException {
		// NVL falls back to the customer's ordering stock room when the product size has no
		// default; with several defaults the lowest id is used.
		return queryOne(getSelect() + " where STOCKROOM_ID = NVL((select min(DEFAULTSTOCKROOM_ID) from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?),"
				+ " (select ORDERINGSTOCKROOM_ID from CUSTOMER where CUSTOMER_ID = ?))", productID, sizeID, customerID);
	}

	/** The stock rooms servicing the process business units of the customer's activities. */
	@Override
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customerID, long productID) throws ServerArchipelException {
		return query(getSelect() + " where STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOMSSERVICINGBU where BUSINESSUNIT_ID in (select PROCESSBUSINESSUNIT_ID"
				+ " from CUSTOMERACTIVITIES where CUSTOMER_ID = ?)) order by CODE", customerID);
	}

	@Override
	public StockRoom getCodeAndName(long idStockroom) throws ServerArchipelException {
		return queryOne(getSelect() + " where STOCKROOM_ID = ?", idStockroom);
	}

	@Override
	public ArrayList getAllStockLabels(boolean isCompletePrintInfo, long stockroomId) throws ServerArchipelException {
		ArrayList<StockLabels> result = new ArrayList<>();
		for (Long id : SqlRows.ids("select STOCKLABELS_ID from STOCKLABELS where STOCKROOM_ID = ? order by 1", stockroomId)) {
			result.add(new StockLabels(id));
		}
		return result;
	}

	@Override
	public ArrayList<Long> getStockRoomPrintingStickers(boolean isUnique) throws ServerArchipelException {
		// Distinct rooms with auto print on for unique or for non-unique labels; an empty
		// UNIQUEITEM counts as N.
		return queryIDs("select distinct STOCKROOM_ID from STOCKLABELS where AUTOPRINT = 'Y' and NVL(UNIQUEITEM, 'N') = ? order by 1", isUnique ? "Y" : "N");
	}

	/** Gives each stock room of the legal entity its label rows (one per sticker type) where they are missing. */
	@Override
	public void fillTable(long legalEntity, long tabeGuid) throws ServerArchipelException {
		// Sticker types come from the codes already in STOCKLABELS, so an empty table inserts
		// nothing. New rows start with auto print off, and the not-exists test makes a rerun add
		// only what is still missing.
		execute("insert into STOCKLABELS (STOCKLABELS_ID, STOCKROOM_ID, STICKERTYPECODE, AUTOPRINT) select STOCKLABELS_SEQ.nextval, S.STOCKROOM_ID, T.STICKERTYPECODE, 'N'"
				+ " from STOCKROOM S cross join (select distinct STICKERTYPECODE from STOCKLABELS where STICKERTYPECODE is not null) T where S.LEGALENTITY_ID = ?"
				+ " and not exists (select 1 from STOCKLABELS L where L.STOCKROOM_ID = S.STOCKROOM_ID and L.STICKERTYPECODE = T.STICKERTYPECODE)", legalEntity);
	}

	@Override
	public void updateStockLabels(ArrayList stickers) throws ServerArchipelException {
		for (Object o : stickers) {
			StockLabels label = (StockLabels) o;
			// Only the timestamp is touched; an element that is not a StockLabels makes the cast
			// throw.
			execute("update STOCKLABELS set TIMESTAMP = CURRENT_TIMESTAMP where STOCKLABELS_ID = ?", label.getID());
		}
	}

	@Override
	public ArrayList getEmptyStockLabels(boolean isUnique, long legalEntity) throws ServerArchipelException {
		// Rooms of the legal entity that have no label row at all.
		return new ArrayList<>(SqlRows.ids("select STOCKROOM_ID from STOCKROOM S where LEGALENTITY_ID = ? and not exists"
				+ " (select 1 from STOCKLABELS L where L.STOCKROOM_ID = S.STOCKROOM_ID) order by 1", legalEntity));
	}

	@Override
	public boolean isAutoPrintStockReceptionSticker(long idStockRoom, String codeStickerType, int idQualityCode, boolean isUnique) throws ServerArchipelException {
		// Any auto-print label of the sticker type in the room gives true.
		return queryLong("select count(*) from STOCKLABELS L where L.STOCKROOM_ID = ? and L.STICKERTYPECODE = ? and L.AUTOPRINT = 'Y'", idStockRoom, codeStickerType) > 0;
	}

	@Override
	public long getPlantForStockroom(long idStockroom) throws ServerArchipelException {
		return queryLong("select PLANT_ID from STOCKROOM where STOCKROOM_ID = ?", idStockroom);
	}

	@Override
	public long getMinCustomerLinkID() throws ServerArchipelException {
		// Lowest customer id on any stock definition.
		return queryLong("select min(CUSTOMER_ID) from STOCKDEFINITIONPERITEM");
	}

	@Override
	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException {
		return query(getSelect() + " where MANAGEDBYBU_ID = ? order by CODE", id(bu));
	}

	@Override
	public boolean supplierProductDefined(long supplierID, long idProduct) throws ServerArchipelException {
		return queryLong("select count(*) from STOCKDEFINITIONPERITEM where DEFAULTSUPPLIER_ID = ? and PRODUCT_ID = ?", supplierID, idProduct) > 0;
	}

	@Override
	public ArrayList<StockLabels> getAutoPrintPerStockroom(long idStockRoom, String strStickerTypeCode) throws ServerArchipelException {
		ArrayList<StockLabels> result = new ArrayList<>();
		for (Long id : SqlRows.ids("select STOCKLABELS_ID from STOCKLABELS where STOCKROOM_ID = ? and STICKERTYPECODE = ? and AUTOPRINT = 'Y'",
				idStockRoom, strStickerTypeCode)) {
			result.add(new StockLabels(id));
		}
		return result;
	}

	@Override
	public ArrayList getStockRoomAreaCodes(long paramStockRoomId) throws ServerArchipelException {
		return new ArrayList<>(SqlRows.rows("select distinct AREACODE from STOCKROOMLOCATION where STOCKROOM_ID = ? and AREACODE is not null order by 1",
				paramStockRoomId));
	}

	@Override
	public long getDefaultStockRoomIDForPickListForPlant(long paramPlantID, long paramStockRoomIDSelected) throws ServerArchipelException {
		// A selected room other than 0 is returned unchanged; otherwise the lowest room id of the
		// plant that uses work order picking.
		return paramStockRoomIDSelected != 0 ? paramStockRoomIDSelected
				: queryLong("select min(STOCKROOM_ID) from STOCKROOM where PLANT_ID = ? and USEWORKORDERPICKING = 'Y'", paramPlantID);
	}

	@Override
	public ArrayList getStockRoomsForPickListForPlant(long paramPlantID) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ? and USEWORKORDERPICKING = 'Y' order by CODE", paramPlantID);
	}

	@Override
	public Workstation getPRGenLockingWorkstation(long stockroomID, long paramConnectionID) throws ServerArchipelException {
		// 0 means no locking workstation and gives null.
		long id = queryLong("select PRGENWORKSTATION_ID from STOCKROOM where STOCKROOM_ID = ?", stockroomID);
		return id == 0 ? null : new Workstation(id);
	}

	@Override
	public void releaseStockRoomForPRGeneration(long paramLegalEntityID) throws ServerArchipelException {
		// Clears the lock on every room of the legal entity at once.
		execute("update STOCKROOM set PRGENWORKSTATION_ID = null where LEGALENTITY_ID = ?", paramLegalEntityID);
	}

	@Override
	public boolean isStockRegisterPicking(long srgID) throws ServerArchipelException {
		// Walks from grade row to definition to room. Only Y counts, so an empty flag or no row
		// gives false.
		return "Y".equals(queryString("select S.REGISTERPICKING from STOCKROOM S join STOCKDEFINITIONPERITEM D on D.STOCKROOM_ID = S.STOCKROOM_ID join STOCKRESERVATIONPERGRADE R"
				+ " on R.STOCKDEFINITIONPERITEM_ID = D.STOCKDEFINITIONPERITEM_ID where R.STOCKRESERVATIONPERGRADE_ID = ?", srgID));
	}

	@Override
	public ArrayList getProdPerStockRoomDefineSupp(long idSupplier, boolean isUnique, long idProdCategory, SelectionCriteria sc, long idStockroom,
			boolean defineSupp) throws ServerArchipelException {
		// With defineSupp, products that have the supplier as default are kept. Otherwise the rest
		// are kept, including those with no default supplier, which the is-null test adds because
		// null fails <>.
		return new ArrayList<>(SqlRows.rows("select distinct PRODUCT_ID from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and "
				+ (defineSupp ? "DEFAULTSUPPLIER_ID = ?" : "(DEFAULTSUPPLIER_ID is null or DEFAULTSUPPLIER_ID <> ?)") + " order by 1", idStockroom, idSupplier));
	}

	@Override
	public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList productIds) throws ServerArchipelException {
		// Rows of product, size, new and used minimum and maximum, and default supplier, sorted by
		// product and size.
		return new ArrayList<>(SqlRows.rows("select PRODUCT_ID, SIZEDEFINITION_ID, MINQTYNEW, MAXQTYNEW, MINQTYUSED, MAXQTYUSED, DEFAULTSUPPLIER_ID"
				+ " from STOCKDEFINITIONPERITEM where " + getEquivalentINStatement("PRODUCT_ID", productIds, false) + " order by 1, 2"));
	}

	@Override
	public boolean existsLowerGradeRequest(long idStockRoom, boolean isUnique, long idProduct, long idSize, int idQuality, boolean includeInTransit,
			long idColor, long idLocation, ArrayList _alGettedQualityID) throws ServerArchipelException {
		// True when a grade with a higher id than idQuality holds stock on hand for room, product
		// and size.
		return queryLong("select count(*)" + STOCK + " and R.QUALITYGRADE_ID > ? and (" + QTY + ") > 0", idStockRoom, idProduct, idProduct, idSize, idSize,
				idQuality) > 0;
	}

	/**
	 * Runs an id query bound to the stock room and builds one object per id through make, keeping
	 * the query's order.
	 */
	private static <O> ArrayList<O> oosActions(String sql, long stockroomId, java.util.function.LongFunction<O> make) throws ServerArchipelException {
		ArrayList<O> result = new ArrayList<>();
		for (Long id : SqlRows.ids(sql, stockroomId)) {
			result.add(make.apply(id));
		}
		return result;
	}

	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockroomId) throws ServerArchipelException {
		// Sorted by action id.
		return oosActions("select STOCKROOMOOSACTIONS_ID from STOCKROOMOOSACTIONS where STOCKROOM_ID = ? order by OOSACTION_ID", stockroomId, StockroomOOSActions::new);
	}

	/** Out-of-stock actions (ids) not yet set up for the stock room. */
	@Override
	public ArrayList getEmptyStockroomOOSActions(long stockroomId) throws ServerArchipelException {
		return new ArrayList<>(SqlRows.ids("select OOSACTION_ID from OOSACTION where OOSACTION_ID not in"
				+ " (select OOSACTION_ID from STOCKROOMOOSACTIONS where STOCKROOM_ID = ?) order by 1", stockroomId));
	}

	@Override
	public ArrayList<OOSRestriction> getAllRestrictions(long stockroomId) throws ServerArchipelException {
		// Distinct non-empty restriction ids, each made into an OOSRestriction.
		return oosActions("select distinct OOSRESTRICTION_ID from STOCKROOMOOSACTIONS where STOCKROOM_ID = ? and OOSRESTRICTION_ID is not null",
				stockroomId, OOSRestriction::new);
	}

	@Override
	public void updateStockroomOOSActions(List oosActions, boolean shouldUpdateOOSRestriction) throws ServerArchipelException {
		for (Object o : oosActions) {
			// Only the timestamp is touched; each element must be a StockroomOOSActions.
			execute("update STOCKROOMOOSACTIONS set TIMESTAMP = CURRENT_TIMESTAMP where STOCKROOMOOSACTIONS_ID = ?", ((StockroomOOSActions) o).getID());
		}
	}

	@Override
	public void resetPOBoxQuantityCorrections(long idStockRoom) throws SQLException {
		try {
			// The method declares SQLException, so the data layer's exception is wrapped, with the
			// original as cause.
			execute("update STOCKROOM set POBOXQTYCORRECTED = 'N' where STOCKROOM_ID = ?", idStockRoom);
		} catch (ServerArchipelException e) {
			throw new SQLException(e);
		}
	}

	/** Drops the allocations of purchase requests to stock reservations that no longer exist. */
	@Override
	public void recalculatePrWoLinks() throws SQLException {
		try {
			// Wraps failures the same way as resetPOBoxQuantityCorrections.
			execute("delete from PURCHASEREQUESTALLOCATION where STOCKRESERVATIONPERGRADE_ID not in (select STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE)");
		} catch (ServerArchipelException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public double determineCurrentAveragePurchasePrice(long idSize) throws SQLException {
		try {
			// Averages all value rows of the size across every stock room; none give 0.
			return queryDouble("select NVL(avg(V.PIECEVALUE), 0) from STOCKVALUEAVGPP V join STOCKRESERVATIONPERGRADE R on R.STOCKRESERVATIONPERGRADE_ID"
					+ " = V.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM D on D.STOCKDEFINITIONPERITEM_ID = R.STOCKDEFINITIONPERITEM_ID where D.SIZEDEFINITION_ID = ?", idSize);
		} catch (ServerArchipelException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public long getStockroomOOSRestrictionForOOSAction(long stockroomId, long oosActionId) throws ServerArchipelException {
		return queryLong("select OOSRESTRICTION_ID from STOCKROOMOOSACTIONS where STOCKROOM_ID = ? and OOSACTION_ID = ?", stockroomId, oosActionId);
	}

	@Override
	public long getStockroomLegalEntity(long stockRoomId) throws ServerArchipelException {
		return queryLong("select LEGALENTITY_ID from STOCKROOM where STOCKROOM_ID = ?", stockRoomId);
	}

	@Override
	public DTOStockRoom getStockroomInfoForWOReplenishment(long idStockRoom) throws ServerArchipelException {
		DTOStockRoom dto = new DTOStockRoom();
		// Only the back-order setting is filled, with an empty value read as 0.
		dto.setBackOrdersInAvailableCalc((int) queryLong("select NVL(BACKORDERSINAVAILABLECALC, 0) from STOCKROOM where STOCKROOM_ID = ?", idStockRoom));
		return dto;
	}

	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long stockroomID) throws ServerArchipelException {
		return oosActions("select STOCKROOMOOSACTIONS_ID from STOCKROOMOOSACTIONS where STOCKROOM_ID = ? and OOSRESTRICTION_ID is null order by OOSACTION_ID",
				stockroomID, StockroomOOSActions::new);
	}

	@Override
	public boolean hasCheckInLocation(long idStockRoom, int idQualityCode) throws ServerArchipelException {
		// Any CHECKIN location of the room gives true.
		return queryLong("select count(*) from STOCKROOMLOCATION where STOCKROOM_ID = ? and CATEGORY = 'CHECKIN'", idStockRoom) > 0;
	}

	@Override
	public ArrayList loadStockRoomForScreen(StockRoom dtoStockroom) throws ServerArchipelException {
		// Returns the room with the given id as a list.
		return query(getSelect() + " where STOCKROOM_ID = ?", dtoStockroom.getID());
	}

	@Override
	public int getSupplyChainPerGradeCategory(long paramGradeCategoryID) throws ServerArchipelException {
		// Counts the grades in the category.
		return (int) queryLong("select count(*) from QUALITYGRADE where GRADECATEGORY_ID = ?", paramGradeCategoryID);
	}

	@Override
	public StockRoom getOrderingStockRoomForCustomer(long idCustomer) throws ServerArchipelException {
		// Lowest stock room id among the customer's stock definitions.
		return queryOne(getSelect() + " where STOCKROOM_ID = (select min(STOCKROOM_ID) from STOCKDEFINITIONPERITEM where CUSTOMER_ID = ?)", idCustomer);
	}

	@Override
	public DTOBusinessUnit getManagedByBUForStockRoom(long idStockRoom) throws ServerArchipelException {
		// The inner join drops a room without a managing unit, so null comes back then; only the
		// first row is read.
		List<Object[]> rows = SqlRows.rows("select B.BUSINESSUNIT_ID, B.CODE from STOCKROOM S join BUSINESSUNIT B on B.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID"
				+ " where S.STOCKROOM_ID = ?", idStockRoom);
		if (rows.isEmpty()) {
			return null;
		}
		DTOBusinessUnit dto = new DTOBusinessUnit();
		dto.setID(SqlRows.toLong(rows.get(0)[0]));
		dto.setCode(SqlRows.str(rows.get(0)[1]));
		return dto;
	}

	@Override
	public List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productId, long stockroomId) throws ServerArchipelException {
		List<ProductPerStock> result = new ArrayList<>();
		// Builds one unsaved ProductPerStock for each size of the product that has no definition
		// in the room, with product, size and room as id-only objects. A null size in the inner
		// query would make NOT IN match nothing.
		for (Long id : SqlRows.ids("select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID not in"
				+ " (select SIZEDEFINITION_ID from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and PRODUCT_ID = ?)", productId, stockroomId, productId)) {
			ProductPerStock pps = new ProductPerStock();
			pps.setProduct(new Product(productId));
			pps.setSizeDefinition(new SizeDefinition(id));
			pps.setStockRoom(new StockRoom(stockroomId));
			result.add(pps);
		}
		return result;
	}

	@Override
	public long getStockRoomByCode(String code) throws ServerArchipelException {
		return queryLong("select STOCKROOM_ID from STOCKROOM where CODE = ?", code);
	}

	@Override
	public List<Long> getAllStockRoomsManagedByBUPerPlant(long idStockRoom) throws ServerArchipelException {
		// All rooms in the plant of the given room, that room included.
		return queryIDs("select STOCKROOM_ID from STOCKROOM where PLANT_ID = (select PLANT_ID from STOCKROOM where STOCKROOM_ID = ?) order by 1", idStockRoom);
	}

	@Override
	public List<MSLStockRoomDTO> getAllStockroomsForMSL() throws ServerArchipelException {
		List<MSLStockRoomDTO> result = new ArrayList<>();
		// NAME goes into the description.
		for (Object[] row : SqlRows.rows("select STOCKROOM_ID, CODE, NAME from STOCKROOM order by CODE")) {
			MSLStockRoomDTO dto = new MSLStockRoomDTO();
			dto.setID(SqlRows.toLong(row[0]));
			dto.setCode(SqlRows.str(row[1]));
			dto.setDescription(SqlRows.str(row[2]));
			result.add(dto);
		}
		return result;
	}

	/** Keeps the locations of the stock room that hold the product (code) in the size. */
	@Override
	public List<StockRoomLocation> getActualStockPerStandardLocation(List<StockRoomLocation> locations, long stockroomId, String productCode,
			long productSizeId, long productColorId) throws ServerArchipelException {
		// No code gives product 0, which takes all products. An unknown code gives -1, which keeps
		// the product test on.
		long productId = productCode == null ? 0 : queryLong("select NVL(min(PRODUCT_ID), -1) from PRODUCT where CODE = ?", productCode);
		// Location ids of grade rows with stock on hand.
		List<Long> held = SqlRows.ids("select R.LOCATION_ID" + STOCK + " and (" + QTY + ") > 0", stockroomId, productId, productId, productSizeId, productSizeId);
		List<StockRoomLocation> result = new ArrayList<>();
		// Keeps the input order and drops every location not found in held.
		for (StockRoomLocation l : locations) {
			if (held.contains(l.getID())) {
				result.add(l);
			}
		}
		return result;
	}
}
