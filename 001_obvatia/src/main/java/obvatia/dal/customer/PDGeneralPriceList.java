package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * The general price lists (table GENERALPRICELIST) that customers and contracts use per price type, and
 * the exchange of prices with an external system through the table EXTERNALPRICE.
 */
@Repository
public class PDGeneralPriceList extends MappedPD<GeneralPriceList> implements IPDGeneralPriceList {

	/** The price tables of the general price lists: wash, rent, replacement, sales, weight, repair. */
	private static final List<String> GENERAL_TABLES = Arrays.asList("GENERALWASHPRICE", "GENERALRENTPRICE", "GENERALREPLACEMENTPRICE",
			"GENERALSALESPRICE", "GENERALWEIGHTPRICE", "GENERALREPAIRPRICE");
	/** The customers' own price tables. */
	private static final List<String> CUSTOMER_TABLES = Arrays.asList("CUSTOMERWASHPRICE", "CUSTOMERRENTPRICE", "CUSTOMERREPLACEMENTPRICE",
			"CUSTOMERSALESPRICE", "CUSTOMERREPAIRPRICE");

	public PDGeneralPriceList() {
		super(GeneralPriceList.class);
	}

	/** Exports all prices of the customer's own price tables to EXTERNALPRICE under the job part. */
	@Override
	public void externalUpdatePrices(long customerID, long absLogProcessJobPartID) throws ServerArchipelException {
		for (String table : CUSTOMER_TABLES) {
			// Repair prices carry CUSTOMER_ID directly; the other tables belong to the customer's
			// product lists. Customers have no weight price table.
			export(table, table.equals("CUSTOMERREPAIRPRICE") ? "CUSTOMER_ID = ?"
					: "PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?)", customerID, absLogProcessJobPartID);
		}
		// the customer manager leaves its work uncommitted: the exchange with the external system commits its own
		Transaction.commit();
	}

	/** Exports all prices of the given general price lists (0 or less: none of that kind) to EXTERNALPRICE under the job part. */
	@Override
	public void externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID,
			long generalWeightsPriceListID, long generalRepairPriceListID, long absLogProcessJobPartID) throws ServerArchipelException {
		// Index i must name the same price type as GENERAL_TABLES.get(i); reordering either list
		// exports the wrong table.
		long[] ids = {generalWashPriceListID, generalRentPriceListID, generalReplacementPriceListID, generalSalesPriceListID, generalWeightsPriceListID,
				generalRepairPriceListID};
		for (int i = 0; i < ids.length; i++) {
			// Ids of 0 or less skip that table.
			if (ids[i] > 0) {
				export(GENERAL_TABLES.get(i), "GENERALPRICELIST_ID = ?", ids[i], absLogProcessJobPartID);
			}
		}
		Transaction.commit();
	}

	private void export(String table, String where, long id, long absLogProcessJobPartID) throws ServerArchipelException {
		// The table name is built into the SQL; its callers only pass names from GENERAL_TABLES or
		// CUSTOMER_TABLES. Binds: job part, system user, timestamp in the select list, then the
		// where id. SOURCE_ID is the row's own TABLE_ID column.
		execute("insert into EXTERNALPRICE (EXTERNALPRICE_ID, ABSLOGPROCESSJOBPART_ID, DIRECTION, SOURCETABLE, SOURCE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "select EXTERNALPRICE_SEQ.nextval, ?, 'E', '" + table + "', " + table + "_ID, PRICE, STARTDATE, ?, ? from " + table + " where " + where,
				absLogProcessJobPartID, getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), id);
	}

	/**
	 * Imports the new prices the external system delivered in EXTERNALPRICE (direction 'I', not yet
	 * processed): each becomes a new row of its price table, a copy of the row it names with the new
	 * price and start date. The import row is marked processed ('Y', or 'E' when the row it names or
	 * its table is unknown) under the job part.
	 */
	@Override
	public void importExternalPrices(long absLogProcessJobPartID) throws ServerArchipelException {
		// Only unprocessed rows are read, so a rerun skips rows already marked; id order applies
		// imports in arrival order.
		for (Object[] row : SqlRows.rows("select EXTERNALPRICE_ID, SOURCETABLE, SOURCE_ID, PRICE, STARTDATE from EXTERNALPRICE "
				+ "where DIRECTION = 'I' and PROCESSED is null order by EXTERNALPRICE_ID")) {
			String table = SqlRows.str(row[1]);
			// An unknown table name never reaches copyPrice.
			boolean known = GENERAL_TABLES.contains(table) || CUSTOMER_TABLES.contains(table);
			// A null price or start date also yields 0, so such a row is marked 'E', as is any
			// copy that returns no positive id.
			long newID = known && row[3] != null && row[4] != null ? PDGenericPrice.copyPrice(table, SqlRows.toLong(row[2]), ((Number) row[3]).doubleValue(),
					new java.sql.Date(((java.util.Date) row[4]).getTime()), getSysUserID()) : 0;
			execute("update EXTERNALPRICE set PROCESSED = ?, ABSLOGPROCESSJOBPART_ID = ? where EXTERNALPRICE_ID = ?", newID > 0 ? "Y" : "E",
					absLogProcessJobPartID, row[0]);
		}
		// Every import row of the run is committed together.
		Transaction.commit();
	}

	/** Fills the price list read with its code and description only with the rest of its row. */
	@Override
	public void fillGenericPriceForMasterAccManagement(GeneralPriceList generalPriceList, long customerID) throws ServerArchipelException {
		// A null list or an id of 0 or less is left untouched.
		if (generalPriceList != null && generalPriceList.getID() > 0) {
			loadInfo(generalPriceList, false);
		}
	}

	/** Sets the new price index code and price lock date of the list; a null value keeps the old one. */
	@Override
	public void updatePerChain(long generalPriceListID, String priceIndexCode, Date lockDate) throws ServerArchipelException {
		// The system user and timestamp are always set, even when both values are null.
		execute("update GENERALPRICELIST set PRICEINDEXCODE = nvl(?, PRICEINDEXCODE), PRICEUPDATELOCKDATE = nvl(?, PRICEUPDATELOCKDATE), "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALPRICELIST_ID = ?", priceIndexCode, lockDate, getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), generalPriceListID);
	}

	/** The general price lists of the price type, those of the contract only when one is given. */
	@Override
	public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType) throws ServerArchipelException {
		// A contract id of 0 or less lists every list of the price type, sorted by code.
		return query(getSelect() + " where PRICETYPE = ? and (? <= 0 or GENERALPRICELIST_ID in "
				+ "(select GENERALPRICELIST_ID from CONTRACTPRICELIST where CONTRACT_ID = ?)) order by CODE", priceType, contractID, contractID);
	}
}
