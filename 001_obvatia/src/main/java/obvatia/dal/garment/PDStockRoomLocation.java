package obvatia.dal.garment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.product.SqlRows;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The locations of the stock rooms (STOCKROOMLOCATION): area, row (parent) and location (child)
 * code, a unique id (scanned label), a volume (items it can hold, 0 unlimited), a location type,
 * and a category for the stock room's standard locations (CHECKIN, EMBLEM, STANDARD); a location
 * on a truck names it. Products get standard locations in STANDARDLOCATIONPERPRODUCT/-SIZE.
 */
@Repository
public class PDStockRoomLocation extends MappedPD<StockRoomLocation> implements IPDStockRoomLocation {

	/** Items stocked at location L (the stock quantities). */
	private static final String USED = "NVL((select sum(Q.QTYNONUNIQUE) from STOCKQUANTITY Q where Q.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID), 0)";

	/**
	 * A location is free when its volume is 0 or null, which means unlimited, or when the items
	 * stocked there are fewer than its volume. With VOLUME 10, a location holding 9 items is free
	 * and one holding 10 is not.
	 */
	private static final String FREE = " and (NVL(L.VOLUME, 0) = 0 or " + USED + " < L.VOLUME)";

	public PDStockRoomLocation() {
		super(StockRoomLocation.class);
	}

	private String where(SelectionCriteria sc) {
		String w = getSQLWhere(sc);
		// The " where 1 = 1" fallback means an appended fragment can always start with " and",
		// even when the criteria give no condition.
		return w == null ? " where 1 = 1" : " where " + w;
	}

	private ArrayList<StockRoomLocation> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		// The fragment goes straight after the where clause. It must be empty or start with " and"
		// or " order by".
		return query(getSelect("L") + where(sc) + sql, sc);
	}

	@Override
	public DTONumber getUsedVolume(long locationId) throws ServerArchipelException {
		return new DTONumber(locationId, getUsedVolume(locationId, false));
	}

	@Override
	public long getUsedVolume(long locationId, boolean isStandard) throws ServerArchipelException {
		return queryLong("select " + USED + " from STOCKROOMLOCATION L where L.STOCKROOMLOCATION_ID = ?", locationId);
	}

	@Override
	public long getUsedVolumNonUniqueSQ(long locationId) throws ServerArchipelException {
		return queryLong("select NVL(sum(QTYNONUNIQUE), 0) from STOCKQUANTITY where STOCKROOMLOCATION_ID = ?", locationId);
	}

	/** The row codes of the locations the criteria select. */
	@Override
	public ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException {
		// The TreeSet drops duplicate row codes and sorts them, and null codes are skipped.
		TreeSet<String> rows = new TreeSet<>();
		for (StockRoomLocation l : select("", sc)) {
			if (l.getRowCode() != null) {
				rows.add(l.getRowCode());
			}
		}
		return new ArrayList<>(rows);
	}

	@Override
	public ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException {
		// The TreeSet drops duplicate area codes and sorts them, and null codes are skipped.
		TreeSet<String> areas = new TreeSet<>();
		for (StockRoomLocation l : select("", sc)) {
			if (l.getAreaCode() != null) {
				areas.add(l.getAreaCode());
			}
		}
		return new ArrayList<>(areas);
	}

	@Override
	public ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException {
		return select(" order by L.AREACODE, L.ROWCODE, L.LOCATIONCODE", sc);
	}

	/** The locations the criteria select that are a product's standard location. */
	@Override
	public ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException {
		return select(" and exists (select 1 from STANDARDLOCATIONPERPRODUCT P where P.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID)"
				+ " order by L.LOCATIONCODE", sc);
	}

	/** Whether all the locations (ids) are still among those the criteria select. */
	@Override
	public boolean areLocationsStillValid(SelectionCriteria sc, ArrayList<Long> ids) throws ServerArchipelException {
		// An empty id list counts as valid without a query. The row count must equal the list
		// size, so a duplicate id makes the result false, because each location comes back only
		// once.
		return ids.isEmpty() || query(getSelect("L") + where(sc) + " and " + getEquivalentINStatement("L.STOCKROOMLOCATION_ID", ids, false), sc).size() == ids.size();
	}

	/** The locations the criteria select that can take more items. */
	@Override
	public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean isUniqueLocation) throws ServerArchipelException {
		return select(FREE + " order by L.LOCATIONCODE", sc);
	}

	@Override
	public ArrayList getAvailableLocations(SelectionCriteria sc, boolean isUniqueLocation, ArrayList<Long> ids) throws ServerArchipelException {
		return select(FREE + " and " + getEquivalentINStatement("L.STOCKROOMLOCATION_ID", ids, true) + " order by L.LOCATIONCODE", sc);
	}

	/** The standard locations of the product in the stock room that can take more items. */
	@Override
	public ArrayList getAvailableStandardLocations(long idESR, boolean isUnique, long idProduct, boolean pIsUnique) throws ServerArchipelException {
		return query(getSelect("L") + " join STANDARDLOCATIONPERPRODUCT P on P.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID where L.STOCKROOM_ID = ?"
				+ " and P.PRODUCT_ID = ?" + FREE + " order by L.LOCATIONCODE", idESR, idProduct);
	}

	@Override
	public long getStockRoomLocationID(long idES, String parentLoc, String childLoc) throws ServerArchipelException {
		StockRoomLocation l = getStockRoomLocation(idES, parentLoc, childLoc);
		// -1 when no location matches.
		return l == null ? -1 : l.getID();
	}

	@Override
	public StockRoomLocation getStockRoomLocation(long idStockRoom, String parentLoc, String childLoc) throws ServerArchipelException {
		return getStockRoomLocation(idStockRoom, parentLoc, childLoc, null);
	}

	@Override
	public StockRoomLocation getStockRoomLocation(long idStockRoom, String parentLoc, String childLoc, String areaCode) throws ServerArchipelException {
		// A null area code matches any area. Each nullable value is bound twice because it appears
		// twice in the statement.
		return queryOne(getSelect("L") + " where L.STOCKROOM_ID = ? and L.ROWCODE = ? and L.LOCATIONCODE = ? and (? is null or L.AREACODE = ?)",
				idStockRoom, parentLoc, childLoc, areaCode, areaCode);
	}

	@Override
	public StockRoomLocation getStockRoomLocationFromUniqueID(long idStockRoom, String uniqueID) throws ServerArchipelException {
		return queryOne(getSelect("L") + " where L.STOCKROOM_ID = ? and L.UNIQUEID = ?", idStockRoom, uniqueID);
	}

	@Override
	public List<StockRoomLocation> checkStockRoomLocationUniqueID(String parentLoc, String childLoc) throws ServerArchipelException {
		// The unique id is the row code followed by the location code, e.g. "A1" + "05" gives
		// "A105". The check spans all stock rooms.
		return query(getSelect("L") + " where L.UNIQUEID = ?", parentLoc + childLoc);
	}

	/** The stock definition of the product size stocked at the location (the first), null when there is none. */
	@Override
	public StockDefinitionPerItem getSDIFromStockRoomLocation(long idLocRow) throws ServerArchipelException {
		long id = queryLong("select min(G.STOCKDEFINITIONPERITEM_ID) from STOCKQUANTITY Q join STOCKRESERVATIONPERGRADE G"
				+ " on G.STOCKRESERVATIONPERGRADE_ID = Q.STOCKRESERVATIONPERGRADE_ID where Q.STOCKROOMLOCATION_ID = ?", idLocRow);
		// An id of 0 is taken as no stock quantity at the location.
		return id == 0 ? null : genericLoadInfo(new StockDefinitionPerItem(id));
	}

	/** The other locations of the stock room that hold or are standard for the product (size), to move stock to. */
	@Override
	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long idSDInstance, long idProduct, String strParametersNeededToFind,
			boolean isUnique, long idSize, ArrayList alIdsProductStrategyLocation, boolean plis, boolean plis2, long idStockRoom, long idLocation)
			throws ServerArchipelException {
		// The source location is excluded, and only locations with room are returned. An idSize of
		// -1 matches any size, which is why it is bound twice.
		return query(getSelect("L") + " where L.STOCKROOM_ID = ? and L.STOCKROOMLOCATION_ID <> ? and (exists (select 1 from STANDARDLOCATIONPERPRODUCT P"
				+ " where P.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID and P.PRODUCT_ID = ?) or exists (select 1 from STOCKQUANTITY Q"
				+ " join STOCKRESERVATIONPERGRADE G on G.STOCKRESERVATIONPERGRADE_ID = Q.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM D"
				+ " on D.STOCKDEFINITIONPERITEM_ID = G.STOCKDEFINITIONPERITEM_ID where Q.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID"
				+ " and D.PRODUCT_ID = ? and (? = -1 or D.SIZEDEFINITION_ID = ?)))" + FREE + " order by L.LOCATIONCODE",
				idStockRoom, idLocation, idProduct, idProduct, idSize, idSize);
	}

	/** 0 when the location can be deleted, 1 when items are stocked there, 2 when it is a product's standard location. */
	@Override
	public int canDeleteStockRoomLocation(long idSRL) throws ServerArchipelException {
		// Stocked items are checked first, so a location that is both stocked and a standard
		// location yields 1.
		if (getUsedVolume(idSRL, false) > 0) {
			return 1;
		}
		return queryLong("select count(*) from STANDARDLOCATIONPERPRODUCT where STOCKROOMLOCATION_ID = ?", idSRL) > 0 ? 2 : 0;
	}

	@Override
	public ArrayList getStockRoomLocationTruck(long idStockRoom, long idTruck) throws ServerArchipelException {
		return query(getSelect("L") + " where L.TRUCK_ID = ? and L.STOCKROOM_ID = ? order by L.LOCATIONCODE", idTruck, idStockRoom);
	}

	/** Per location of the stock room holding the product: location id, location code, quantity. */
	/** The locations of the stock room holding the stock reservation per grade, each with the quantity it holds (items stocked), by location code. */
	@Override
	public ArrayList getStockRoomLocationsWithQty(long idStockRoom, long srgID) throws ServerArchipelException {
		ArrayList<StockRoomLocation> result = new ArrayList<>();
		// The having clause drops locations whose quantities add up to 0. LOCATIONCODE is in the
		// group by so the rows can be ordered by it.
		for (Object[] row : SqlRows.rows("select L.STOCKROOMLOCATION_ID, sum(Q.QTYNONUNIQUE) from STOCKROOMLOCATION L join STOCKQUANTITY Q on Q.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID"
				+ " where L.STOCKROOM_ID = ? and Q.STOCKRESERVATIONPERGRADE_ID = ? group by L.STOCKROOMLOCATION_ID, L.LOCATIONCODE having sum(Q.QTYNONUNIQUE) > 0 order by L.LOCATIONCODE",
				idStockRoom, srgID)) {
			// Each row loads its location with a separate query.
			StockRoomLocation l = getStockRoomLocationForUI(((Number) row[0]).longValue());
			l.setNoOfItemsStocked(((Number) row[1]).longValue());
			result.add(l);
		}
		return result;
	}

	@Override
	public StockRoomLocation getStockRoomLocationForRouteControl(long routeControlID) throws ServerArchipelException {
		return queryOne(getSelect("L") + " where L.STOCKROOMLOCATION_ID = (select T.STOCKROOMLOCATION_ID from TRUCK T join ROUTECONTROL R on R.TRUCK_ID = T.TRUCK_ID"
				+ " where R.ROUTECONTROL_ID = ?)", routeControlID);
	}

	@Override
	public StockRoomLocation getStockRoomLocationForUI(long idStockRoomLocation) throws ServerArchipelException {
		return queryOne(getSelect("L") + " where L.STOCKROOMLOCATION_ID = ?", idStockRoomLocation);
	}

	/** The location (id) or else the standard location of the product size in the row of the stock room. */
	@Override
	public StockRoomLocation getStockRoomLocationsUI(long idStockRoom, long idLocation, long idSize, long idColor, boolean isUnique, String locationRowCode)
			throws ServerArchipelException {
		// Only an id above 0 is looked up directly. Otherwise the size's standard location is
		// used, and a null row code matches any row.
		return idLocation > 0 ? getStockRoomLocationForUI(idLocation)
				: queryOne(getSelect("L") + " join STANDARDLOCATIONPERSIZE S on S.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID where L.STOCKROOM_ID = ?"
						+ " and S.SIZEDEFINITION_ID = ? and (? is null or L.ROWCODE = ?)", idStockRoom, idSize, locationRowCode, locationRowCode);
	}

	@Override
	public long getLocationTypeFromStockRoomLocation(long locationId) throws ServerArchipelException {
		// A location without a type reads as 0.
		return queryLong("select NVL(LOCATIONTYPE, 0) from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?", locationId);
	}

	/** Whether the location's type is the given one (its code). */
	@Override
	public boolean checkLocationTypeForStockRoomLocation(long idLocation, String primarySCC) throws ServerArchipelException {
		// The type is compared as a plain decimal string, so type 3 matches "3" but not "03". A
		// null code never matches.
		return String.valueOf(getLocationTypeFromStockRoomLocation(idLocation)).equals(primarySCC);
	}

	/** The location is no standard location of any product any more. */
	@Override
	public void disconnectProductsFromLocation(long idLocation) throws ServerArchipelException {
		// The size rows are removed first because they link to product rows through
		// STANDARDLOCATIONPERPRODUCT_ID. This keeps any size row from being left pointing at a
		// removed product row.
		execute("delete from STANDARDLOCATIONPERSIZE where STOCKROOMLOCATION_ID = ?", idLocation);
		execute("delete from STANDARDLOCATIONPERPRODUCT where STOCKROOMLOCATION_ID = ?", idLocation);
	}

	/** The business unit the location's stock room serves first (by priority), 0 when none. */
	@Override
	public long getBUFromStockRoomLocation(long idLocation) throws ServerArchipelException {
		// The lowest PRIORITY value comes first.
		return queryLong("select S.BUSINESSUNIT_ID from STOCKROOMSSERVICINGBU S join STOCKROOMLOCATION L on L.STOCKROOM_ID = S.STOCKROOM_ID"
				+ " where L.STOCKROOMLOCATION_ID = ? order by S.PRIORITY", idLocation);
	}

	/** Reads the location the criteria select (the first) into the object. */
	@Override
	public void loadStockRoomLocation(StockRoomLocation stockRoomLocation, SelectionCriteria sc) throws ServerArchipelException {
		// Ordering by id makes the first location the one with the lowest id. When nothing is
		// selected, the object stays as it is.
		ArrayList<StockRoomLocation> l = select(" order by L.STOCKROOMLOCATION_ID", sc);
		if (!l.isEmpty()) {
			stockRoomLocation.setID(l.get(0).getID());
			loadInfo(stockRoomLocation);
		}
	}

	@Override
	public StockRoomLocation getStandardStockRoomLocation(long idStockRoom, String category) throws ServerArchipelException {
		// When several locations have the category, the one with the lowest id is used.
		return queryOne(getSelect("L") + " where L.STOCKROOM_ID = ? and L.CATEGORY = ? order by L.STOCKROOMLOCATION_ID", idStockRoom, category);
	}

	@Override
	public ArrayList<StockRoomLocation> getStandardStockLocationsForCheckInPanel(long idStockRoom) throws ServerArchipelException {
		// Only locations with a category are listed, grouped by category.
		return query(getSelect("L") + " where L.STOCKROOM_ID = ? and L.CATEGORY is not null order by L.CATEGORY, L.LOCATIONCODE", idStockRoom);
	}

	/** The check-in location of the plant's stock rooms (the first), -1 when there is none. */
	@Override
	public long getCheckInStockRoomLocation(long idStockRoom) throws ServerArchipelException {
		// An id of 0 is taken as no check-in location.
		long id = queryLong("select min(L.STOCKROOMLOCATION_ID) from STOCKROOMLOCATION L where L.STOCKROOM_ID = ? and L.CATEGORY = 'CHECKIN'", idStockRoom);
		return id == 0 ? -1 : id;
	}

	/** The standard location of the product size in the stock room, else (for a search) the product's. */
	@Override
	public StockRoomLocation getStandardStockRoomLocationForProduct(long idStockRoom, long idProduct, long idSize, long idColor, boolean isLocationSearch)
			throws ServerArchipelException {
		StockRoomLocation l = queryOne(getSelect("L") + " join STANDARDLOCATIONPERSIZE S on S.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID"
				+ " join STANDARDLOCATIONPERPRODUCT P on P.STANDARDLOCATIONPERPRODUCT_ID = S.STANDARDLOCATIONPERPRODUCT_ID where L.STOCKROOM_ID = ?"
				+ " and P.PRODUCT_ID = ? and S.SIZEDEFINITION_ID = ?", idStockRoom, idProduct, idSize);
		// The product-level standard location is used only for a location search and only when no
		// size-level one exists.
		return l != null || !isLocationSearch ? l
				: queryOne(getSelect("L") + " join STANDARDLOCATIONPERPRODUCT P on P.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID where L.STOCKROOM_ID = ?"
						+ " and P.PRODUCT_ID = ?", idStockRoom, idProduct);
	}

	/** Per product without a standard location among the locations the criteria select: product id, code. */
	@Override
	public ArrayList getProductsForAddingStandardStockroomLocation(SelectionCriteria sc) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		for (StockRoomLocation l : select("", sc)) {
			ids.add(l.getID());
		}
		// Products are sorted by code, which is column 2.
		return new ArrayList<>(SqlRows.rows("select PR.PRODUCT_ID, PR.CODE from PRODUCT PR where not exists (select 1 from STANDARDLOCATIONPERPRODUCT P"
				+ " where P.PRODUCT_ID = PR.PRODUCT_ID and " + getEquivalentINStatement("P.STOCKROOMLOCATION_ID", ids, false) + ") order by 2"));
	}

	@Override
	public boolean existsStandardEmblemLocation(long idES) throws ServerArchipelException {
		return getStandardEmblemLocation(idES) != null;
	}

	@Override
	public StockRoomLocation getStandardEmblemLocation(long idStockRoom) throws ServerArchipelException {
		return getStandardStockRoomLocation(idStockRoom, "EMBLEM");
	}
}
