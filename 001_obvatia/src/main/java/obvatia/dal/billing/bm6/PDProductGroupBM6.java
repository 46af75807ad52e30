/*
 * Reads and writes the per-product-group BM6 billing settings in PRODUCTGROUPBM6. It also resolves
 * the effective BM6 factors for a product or group by walking a chain of settings tables. Loading
 * rows in getCollection and loadInfo also pulls each group's per-delivery-day rows through
 * pdProductGroupBM6DelDays. createOrStoreProductGroupBM6 first raises the group's changed flags
 * against the stored row, then upserts the row with one merge, then writes the flagged
 * delivery-day rows. getFactorsBM6Levels starts from defaults, fills in missing group and plant
 * ids, and fills group-level factors and seven per-delivery-day entries table by table.
 * processScheduledRecalculation runs a stored procedure and sets the plant process status to 3
 * when it fails or when matching log rows appear afterwards.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.bm6.BasicPersistentObjectBM6DelDays;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.billing.bm6.FactorsBM6.BM6DelDaysLevels;
import obvatia.bl.billing.bm6.FactorsBM6.BM6Levels;
import obvatia.bl.billing.bm6.ProductGroupBM6;
import obvatia.bl.billing.bm6.ProductGroupBM6DelDays;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductGroupBM6 extends PersistenceDelegate<ProductGroupBM6> implements IPDProductGroupBM6 {

	/**
	 * Delegate for a group's per-delivery-day rows: getDelDays loads them through it and
	 * actionsAfterCreateOrStore writes them, so it has to be set before either runs.
	 */
	private IPDProductGroupBM6DelDays pdProductGroupBM6DelDays;

	/**
	 * Used only by getFactorsBM6Levels to load a product and read its group id when no group id is
	 * given.
	 */
	private IPDProduct pdProduct;

	// The sql select statement(s)
	public PDProductGroupBM6() {

		// These statements are handed to the PersistenceDelegate base; their placeholder order
		// must match the binds in createOrStore and loadInfo: the insert puts the id first, the
		// update puts it last.
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = " delete from PRODUCTGROUPBM6 where PRODUCTGROUP_ID = ? ";

		this.LOAD = getSQLSelectOneRecord();

		// Reads the audit columns of one row and locks it with for update until the transaction
		// ends.
		this.LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from PRODUCTGROUPBM6 where PRODUCTGROUP_ID = ? for update ";

	}

	private static String getSQLSelectAll() {

		// The always-true "where 0 = 0" lets getCollection append " AND " plus a filter without
		// checking whether a where clause already exists.
		return (" select PRODUCTGROUP_ID, ONEOFFPRICEMULTIPLIER, CHANGEDONEOFFPRICEMULTIPLIER, INVENTORYMAINTPERC, CHANGEDINVENTORYMAINTPERC, SYSTEMUSER_ID, TIMESTAMP "
				+ " from PRODUCTGROUPBM6 "
				+ " where 0 = 0 ");

	}

	/**
	 * The id is column 1 here, so loadInfo reads data from column 2 on.
	 */
	private static String getSQLSelectOneRecord() {

		return (" select PRODUCTGROUP_ID, ONEOFFPRICEMULTIPLIER, CHANGEDONEOFFPRICEMULTIPLIER, INVENTORYMAINTPERC, CHANGEDINVENTORYMAINTPERC, SYSTEMUSER_ID, TIMESTAMP "
				+ " from PRODUCTGROUPBM6 "
				+ " where PRODUCTGROUP_ID = ? ");

	}

	/**
	 * Seven columns, matched by getParams(7) placeholders, bound in this order by createOrStore
	 * when createOperation is true.
	 */
	private static String getSQLInsert() {

		return (" insert into PRODUCTGROUPBM6 "
				+ " (PRODUCTGROUP_ID, ONEOFFPRICEMULTIPLIER, CHANGEDONEOFFPRICEMULTIPLIER, INVENTORYMAINTPERC, CHANGEDINVENTORYMAINTPERC, SYSTEMUSER_ID, TIMESTAMP ) "
				+
				" values ( " + getParams(7) + " )"
		);

	}

	/**
	 * Six set values come first and the key last, which is why createOrStore binds the id only
	 * after the timestamp when createOperation is false.
	 */
	private static String getSQLUpdate() {

		return (" update PRODUCTGROUPBM6 "
				+
				" set "
				+ " ONEOFFPRICEMULTIPLIER = ?, CHANGEDONEOFFPRICEMULTIPLIER = ?, INVENTORYMAINTPERC = ?, CHANGEDINVENTORYMAINTPERC = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where PRODUCTGROUP_ID = ? ");

	}

	/**
	 * Gets a collection of ProductGroupBM6 data given a selection criteria
	 *
	 * @param sc <code>SelectionCriteria</code> the filter
	 * @return a <code>Collection</code> of ProductGroupBM6 objects
	 */
	@Override
	public ArrayList<ProductGroupBM6> getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductGroupBM6> al = null;
		ProductGroupBM6 productgroupbm6;

		try {
			// Get SQL statement
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);

			// With a null filter string the unfiltered select runs, and binding is skipped below
			// as well so no variables are bound.
			if (sqlWhere != null) {

				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			// Prepare the statement
			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			// Execute
			rs = stmt.executeQuery();

			// Gather results
			al = new ArrayList<>(rs.getFetchSize());

			while (rs.next()) {

				// Columns are read by position, so this counter must follow the column order of
				// getSQLSelectAll: id, multiplier, its flag, percentage, its flag, user,
				// timestamp.
				int index = 1;

				// Set the ID
				productgroupbm6 = new ProductGroupBM6(rs.getLong(index++));
				// getDouble returns 0 for SQL NULL, so wasNull is checked to keep a missing
				// multiplier as null rather than 0.
				double doubleValue = rs.getDouble(index++);
				if (!rs.wasNull()) {
					productgroupbm6.setOneOffPriceMultiplier(doubleValue);
				} else {
					productgroupbm6.setOneOffPriceMultiplier(null);
				}
				// Flags are stored as "Y"/"N"; anything other than "Y", including NULL, reads as
				// false.
				productgroupbm6.setChangedOneOffPriceMultiplier("Y".equals(rs.getString(index++)));
				doubleValue = rs.getDouble(index++);
				if (!rs.wasNull()) {
					productgroupbm6.setInventoryMaintPerc(doubleValue);
				} else {
					productgroupbm6.setInventoryMaintPerc(null);
				}
				productgroupbm6.setChangedInventoryMaintPerc("Y".equals(rs.getString(index++)));

				productgroupbm6.setSystemUserID(rs.getLong(index++));

				productgroupbm6.setTimestamp(rs.getTimestamp(index++));

				// Runs a separate query for each row through the delivery-days delegate, so a
				// result of n groups costs n extra loads.
				productgroupbm6.setDelDaysPerWeek(getDelDays(productgroupbm6.getID()));

				// Add fetched object to collection
				al.add(productgroupbm6);
			}

		} catch (Exception e) {
			// If the handler returns instead of throwing, the caller gets whatever was gathered:
			// null when the failure came before the list was built, otherwise the rows added so
			// far.
			ExceptionHandlerServer.handle(e);
			return al;

		} finally {
			DbUtils.close(rs, stmt);

		}

		// Return ProductGroupBM6 collection
		return (al);
	}

	/**
	 * Loads an object that contains basic information
	 *
	 * @param stmt <code>Statement</code> The query satement prepared
	 * @param productgroupbm6 <code>ProductGroupBM6</code> The calling object to
	 * load
	 * @throws <code>SQLException</code> error when executing the query
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ProductGroupBM6 productgroupbm6) throws SQLException, ServerArchipelException {

		// One counter serves both the bind and the reads: after binding the id it is 2, which
		// skips the id column and starts reading at ONEOFFPRICEMULTIPLIER.
		int index = 1;
		ResultSet rs = null;

		try {

			// Bind the id
			stmt.setLong(index++, productgroupbm6.getID());

			// Execute
			rs = stmt.executeQuery();

			// With no matching row the object is left as the caller passed it and no delivery-day
			// rows are loaded.
			if (!rs.next()) {
				return;
			}

			// gather results
			double doubleValue = rs.getDouble(index++);
			// Same NULL handling as in getCollection: a NULL column gives null, not 0.
			if (!rs.wasNull()) {
				productgroupbm6.setOneOffPriceMultiplier(doubleValue);
			} else {
				productgroupbm6.setOneOffPriceMultiplier(null);
			}
			productgroupbm6.setChangedOneOffPriceMultiplier("Y".equals(rs.getString(index++)));
			doubleValue = rs.getDouble(index++);
			if (!rs.wasNull()) {
				productgroupbm6.setInventoryMaintPerc(doubleValue);
			} else {
				productgroupbm6.setInventoryMaintPerc(null);
			}
			productgroupbm6.setChangedInventoryMaintPerc("Y".equals(rs.getString(index++)));

			productgroupbm6.setSystemUserID(rs.getLong(index++));

			productgroupbm6.setTimestamp(rs.getTimestamp(index++));

			productgroupbm6.setDelDaysPerWeek(getDelDays(productgroupbm6.getID()));

		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads in the detail of the object
	 *
	 * @param productgroupbm6 <code>ProductGroupBM6</code> The calling object to
	 * load
	 */
	@Override
	public void loadDetails(ProductGroupBM6 productgroupbm6) throws ServerArchipelException {

	}

	/**
	 * This method implements the creation or the storing of a ProductGroupBM6
	 * object because both methods have in common most of the fields
	 *
	 * @param stmt <code>PreparedStatement</code> the statement to use
	 * @param productgroupbm6 <code>ProductGroupBM6</code> information class
	 * object
	 * @param sysUserID <code>long</code> the system user id
	 * @param createOperation <code>boolean</code> identifies the db operation
	 * @return the id of the affected object
	 * @throws SQLException a db error happens
	 */
	public long createOrStore(PreparedStatement stmt, ProductGroupBM6 productgroupbm6, long sysUserID, boolean createOperation) throws SQLException {

		// get the id
		long id = productgroupbm6.getID();

		// Parameter positions differ by operation: an insert binds the id at 1 and the six values
		// at 2 to 7; an update binds the six values at 1 to 6 and the id at 7. Example: an update
		// with multiplier 1.5 binds 1.5 at position 1.
		int index = 1;

		if (createOperation) {
			stmt.setLong(index++, id);
		}
		// A null multiplier is written as SQL NULL typed NUMERIC, which loading turns back into
		// null.
		if (productgroupbm6.getOneOffPriceMultiplier() != null) {
			stmt.setDouble(index++, productgroupbm6.getOneOffPriceMultiplier());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		stmt.setString(index++, productgroupbm6.isChangedOneOffPriceMultiplier() ? "Y" : "N");
		if (productgroupbm6.getInventoryMaintPerc() != null) {
			stmt.setDouble(index++, productgroupbm6.getInventoryMaintPerc());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		stmt.setString(index++, productgroupbm6.isChangedInventoryMaintPerc() ? "Y" : "N");

		// The stored user and timestamp come from the caller's sysUserID and the current server
		// clock, not from the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			// Identify the record to update
			stmt.setLong(index, id);
		}

		int rows = stmt.executeUpdate();

		// if it is not an insert and no rows have been affected then no data
		// found problem
		if (!createOperation && rows == 0) {
			// An update that touches no row means the id does not exist; this is reported as an
			// SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND as its vendor code
			// instead of returning quietly.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return (id);
	}

	// Create ProductGroupBM6 in the database
	@Override
	public long create(PreparedStatement stmt, ProductGroupBM6 productgroupbm6, long sysUserID) throws SQLException {
		return createOrStore(stmt, productgroupbm6, sysUserID, true);
	}

	// Store ProductGroupBM6
	@Override
	public void store(PreparedStatement stmt, ProductGroupBM6 productgroupbm6, long sysUserID) throws SQLException {
		createOrStore(stmt, productgroupbm6, sysUserID, false);
	}

	/**
	 * Loads all delivery-day rows of the group with this id through the delegate.
	 */
	private List<ProductGroupBM6DelDays> getDelDays(long id) throws ServerArchipelException {
		return pdProductGroupBM6DelDays.loadAll(id);
	}

	/**
	 * Only entries whose db flag is 'I' or 'U' are written, and each first gets its product group
	 * set to this group's id. A null or empty list writes nothing.
	 */
	private void actionsAfterCreateOrStore(ProductGroupBM6 obj) throws ServerArchipelException {
		if (obj.getDelDaysPerWeek() != null && !obj.getDelDaysPerWeek().isEmpty()) {
			for (ProductGroupBM6DelDays pgBM6DelDays : obj.getDelDaysPerWeek()) {
				if (pgBM6DelDays.getDbFlag() == 'I' || pgBM6DelDays.getDbFlag() == 'U') {
					pgBM6DelDays.setProductGroup(new ProductGroup(obj.getID()));
					pdProductGroupBM6DelDays.createOrStorePGBM6DelDays(pgBM6DelDays);
				}
			}
		}
	}

	/**
	 * Sets the changed flags on the incoming object by comparing it with the stored row; flags are
	 * only raised here, never cleared, so a flag already true stays true.
	 */
	private void actionsBeforeCreateOrStore(ProductGroupBM6 newProductGroupBM6) throws ServerArchipelException {
		ProductGroupBM6 oldProductGroupBM6 = new ProductGroupBM6(newProductGroupBM6.getID());
		// Any load failure is treated as no stored row, so every non-null new value counts as
		// changed.
		try {
			loadInfo(oldProductGroupBM6);
		} catch (Exception ex) {
			oldProductGroupBM6 = null;
		}
		// Example: stored 2.0 and new 2.5 gives changed; stored 2.0 and new null gives changed;
		// stored null and new null leaves the flag as it was. The new Double is unboxed for the
		// comparison, so equal values compare equal.
		Double oldInventoryMaintPerc = (oldProductGroupBM6 != null && oldProductGroupBM6.getInventoryMaintPerc() != null) ? oldProductGroupBM6.getInventoryMaintPerc() : null;
		if ((newProductGroupBM6.getInventoryMaintPerc() != null
				&& (oldInventoryMaintPerc == null || (newProductGroupBM6.getInventoryMaintPerc() != oldInventoryMaintPerc.doubleValue())))
				|| (newProductGroupBM6.getInventoryMaintPerc() == null && oldInventoryMaintPerc != null)) {
			newProductGroupBM6.setChangedInventoryMaintPerc(true);
		}

		Double oldOneOffPriceMultiplier = (oldProductGroupBM6 != null && oldProductGroupBM6.getOneOffPriceMultiplier() != null) ? oldProductGroupBM6.getOneOffPriceMultiplier() : null;
		if ((newProductGroupBM6.getOneOffPriceMultiplier() != null
				&& (oldOneOffPriceMultiplier == null || newProductGroupBM6.getOneOffPriceMultiplier() != oldOneOffPriceMultiplier.doubleValue()))
				|| (newProductGroupBM6.getOneOffPriceMultiplier() == null && oldOneOffPriceMultiplier != null)) {
			newProductGroupBM6.setChangedOneOffPriceMultiplier(true);
		}
	}

	/**
	 * Upserts the group row, then writes its flagged delivery-day rows; the changed flags must be
	 * computed before binding, which is why actionsBeforeCreateOrStore runs first.
	 */
	@Override
	public void createOrStoreProductGroupBM6(ProductGroupBM6 pgBM6) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		actionsBeforeCreateOrStore(pgBM6);

		try {
			// Get SQL statement
			sqlStatement = "merge into PRODUCTGROUPBM6 PGBM6 \n" + " using (select ? as PRODUCTGROUP_ID from DUAL) PG\n"
					+ " on (PGBM6.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID)\n" + " when matched then\n" + "  update\n"
					+ "     set "
					+ "         PGBM6.ONEOFFPRICEMULTIPLIER = ?, "
					+ "         PGBM6.CHANGEDONEOFFPRICEMULTIPLIER = ?, "
					+ "         PGBM6.INVENTORYMAINTPERC = ?, "
					+ "         PGBM6.CHANGEDINVENTORYMAINTPERC = ?, "
					+ "        PGBM6.SYSTEMUSER_ID = ?, " + "        PGBM6.TIMESTAMP = ? "
					+ " when not matched then\n" + "  insert\n"
					+ "    (PGBM6.PRODUCTGROUP_ID, \n"
					+ "      PGBM6.ONEOFFPRICEMULTIPLIER, \n"
					+ "     PGBM6.CHANGEDONEOFFPRICEMULTIPLIER, \n"
					+ "     PGBM6.INVENTORYMAINTPERC, \n"
					+ "     PGBM6.CHANGEDINVENTORYMAINTPERC, \n"
					+ "     PGBM6.SYSTEMUSER_ID, \n"
					+ "     PGBM6.TIMESTAMP) \n"
					+ "  values\n" + "    (?, ?, ?, ?, ?, ?, ?) \n";

			DbUtils.close(stmt);

			stmt = con.prepareStatement(sqlStatement);

			// Fourteen placeholders: 1 is the source id, 2 to 7 are the matched update values and
			// 8 to 14 the insert values, so the same values are bound twice in the same order.
			int index = 1;

			// source id and values for the matched update
			stmt.setLong(index++, pgBM6.getID());
			if (pgBM6.getOneOffPriceMultiplier() != null) {
				stmt.setDouble(index++, pgBM6.getOneOffPriceMultiplier());
			} else {
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			}
			stmt.setString(index++, (pgBM6.isChangedOneOffPriceMultiplier() ? "Y" : "N"));
			if (pgBM6.getInventoryMaintPerc() != null) {
				stmt.setDouble(index++, pgBM6.getInventoryMaintPerc());
			} else {
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			}
			stmt.setString(index++, (pgBM6.isChangedInventoryMaintPerc() ? "Y" : "N"));
			// The user comes from getSysUserID, unlike create and store, which take it as an
			// argument.
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

			// values for the insert
			stmt.setLong(index++, pgBM6.getID());
			if (pgBM6.getOneOffPriceMultiplier() != null) {
				stmt.setDouble(index++, pgBM6.getOneOffPriceMultiplier());
			} else {
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			}
			stmt.setString(index++, (pgBM6.isChangedOneOffPriceMultiplier() ? "Y" : "N"));
			if (pgBM6.getInventoryMaintPerc() != null) {
				stmt.setDouble(index++, pgBM6.getInventoryMaintPerc());
			} else {
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			}
			stmt.setString(index++, (pgBM6.isChangedInventoryMaintPerc() ? "Y" : "N"));
			stmt.setLong(index++, getSysUserID());
			// This is the last placeholder, 14, so index is not incremented.
			stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));

			stmt.execute();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(stmt);
		}

		// Runs after the statement is closed; delivery-day rows are written through their own
		// delegate calls.
		actionsAfterCreateOrStore(pgBM6);
	}

	@Override
	public FactorsBM6 getFactorsBM6Levels(BM6Levels levelBM6, Long productGroupId, Long productId, Long plantId) throws ServerArchipelException {
		return getFactorsBM6Levels(levelBM6, productGroupId, productId, plantId, false);
	}

	/**
	 * Resolves effective BM6 factors for a group or product. calledFromContract false lets the
	 * search skip product tables when it starts from plant product group settings; the
	 * four-argument overload passes false.
	 */
	@Override
	public FactorsBM6 getFactorsBM6Levels(BM6Levels levelBM6, Long productGroupId, Long productId, Long plantId, boolean calledFromContract)
			throws ServerArchipelException {
		FactorsBM6 factorsBM6 = new FactorsBM6();
		// Defaults are filled first, so if no id is given or nothing is found the caller still
		// gets the default factors.
		factorsBM6.getLevelBM6().fillDefaultValues();

		// A null or -1 id means absent; with both absent the defaults are returned and no query
		// runs.
		if ((productGroupId == null || productGroupId == -1L) && (productId == null || productId == -1L)) {
			return factorsBM6;
		}
		// Only the product is known, so its group is loaded and group-level tables can be searched
		// too; productId is non-null here because of the check above.
		if (productGroupId == null || productGroupId == -1L) {
			Product product = new Product(productId.longValue());
			pdProduct.loadInfo(product);
			productGroupId = product.getProductGroup().getID();
		}

		// An absent plant falls back to the current session's plant.
		if (plantId == null || plantId == -1L) {
			plantId = AppServer.getCurrentSession().getCurrentPlantID();
		}

		getIndicatorsBM6(levelBM6, productGroupId, productId, plantId, factorsBM6, calledFromContract);
		getIndicatorsBM6DelDay(levelBM6, productGroupId, productId, plantId, factorsBM6, calledFromContract);
		// The entry for one delivery per week supplies the dummy billing values: its inventory
		// multiplier becomes the dummy multiplier and its changed load percentage flag the dummy
		// changed flag. Without such an entry the dummy values stay at their defaults.
		BasicPersistentObjectBM6DelDays delDays1Day = factorsBM6.getListBM6DelDays().stream()
				.filter(e -> e.getDeliveriesPerWeek() == 1).findFirst().orElse(null);
		if (delDays1Day != null) {
			factorsBM6.getLevelBM6().setDummyBillingMultiplier(delDays1Day.getCircInventoryMultiplier());
			factorsBM6.getLevelBM6().setDummyChangedBillingMultiplier(delDays1Day.isChangedLoadPercPerDay());
		}
		return factorsBM6;
	}

	/**
	 * Walks the level's table list toward the end, starting after the given level, and loads
	 * group-level factors from each table until both the multiplier and the percentage are set.
	 */
	private void getIndicatorsBM6(BM6Levels levelBM6, Long productGroupId, Long productId, Long plantId, FactorsBM6 factorsBM6, boolean calledFromContract)
			throws ServerArchipelException {
		String[] lstTables = levelBM6.getTablesBM6();
		// Example with four tables: level 1 starts the search at index 2, while level 3, the last,
		// searches only its own table.
		int idxSearchLevel = (levelBM6.getLevel() == lstTables.length - 1) ? levelBM6.getLevel() : levelBM6.getLevel() + 1;
		String searchTableName = lstTables[idxSearchLevel];
		for (int i = idxSearchLevel; i < lstTables.length; i++) {
			// Outside contracts, a search that starts from plant product group settings skips the
			// product table and moves to the next one without querying it.
			if (!calledFromContract && levelBM6.getTableName().equalsIgnoreCase(BM6Levels.PLANTPGSETTINGSBM6.getTableName())
					&& searchTableName.equalsIgnoreCase(BM6Levels.PRODUCTBM6.getTableName())) {
				searchTableName = lstTables[i == lstTables.length - 1 ? i : i + 1];

			} else {
				loadIndicatorsBM6(searchTableName, productGroupId, productId, plantId, factorsBM6);
				if (factorsBM6.getLevelBM6().getOneOffPriceMultiplier() != null && factorsBM6.getLevelBM6().getInventoryMaintPerc() != null) {
					return;
				}
				// On the last index the name stays the same; the loop ends anyway, so no table is
				// read twice.
				searchTableName = lstTables[i == lstTables.length - 1 ? i : i + 1];
			}
		}
	}

	/**
	 * Reads one row of factors from the named table and picks the key columns by table: group id,
	 * product id, or either one together with the plant id.
	 */
	private void loadIndicatorsBM6(String searchTableName, Long productGroupId, Long productId, Long plantId, FactorsBM6 factorsBM6) throws ServerArchipelException {

		StringBuilder strQuery = new StringBuilder("select ONEOFFPRICEMULTIPLIER," + "CHANGEDONEOFFPRICEMULTIPLIER, "
				+ "INVENTORYMAINTPERC, " + "CHANGEDINVENTORYMAINTPERC " + "from ");

		strQuery.append(searchTableName);

		if (searchTableName.equalsIgnoreCase(BM6Levels.PRODUCTGROUPBM6.getTableName())) {
			strQuery.append(" where Productgroup_Id = ? ");

		} else if (searchTableName.equalsIgnoreCase(BM6Levels.PRODUCTBM6.getTableName())) {
			strQuery.append(" where Product_Id = ? ");

		} else if (searchTableName.equalsIgnoreCase(BM6Levels.PLANTPGSETTINGSBM6.getTableName())) {
			strQuery.append(" where Productgroup_Id = ?").append(" and Plant_Id = ? ");

		} else if (searchTableName.equalsIgnoreCase(BM6Levels.PLANTPRODSETTINGSBM6.getTableName())) {
			strQuery.append(" where Product_Id = ?").append(" and Plant_Id = ? ");

		}

		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			stmt = conn.prepareStatement(strQuery.toString());
			if (searchTableName.equalsIgnoreCase(BM6Levels.PRODUCTGROUPBM6.getTableName())) {
				stmt.setLong(1, productGroupId);

			} else if (searchTableName.equalsIgnoreCase(BM6Levels.PRODUCTBM6.getTableName())) {
				stmt.setLong(1, productId);

			} else if (searchTableName.equalsIgnoreCase(BM6Levels.PLANTPGSETTINGSBM6.getTableName())) {
				stmt.setLong(1, productGroupId);
				stmt.setLong(2, plantId);

			} else if (searchTableName.equalsIgnoreCase(BM6Levels.PLANTPRODSETTINGSBM6.getTableName())) {
				stmt.setLong(1, productId);
				stmt.setLong(2, plantId);
			}

			rs = stmt.executeQuery();

			// Only the first row is used; with no row the factors are left unchanged.
			if (rs.next()) {
				BM6Utils.populateBM6Factors(factorsBM6, rs, 1);
			}

		} catch (Exception ex) {
			// After handling, the method returns normally, so the caller's search goes on with the
			// next table.
			ExceptionHandlerServer.handle(ex, "");
			return;

		} finally {
			DbUtils.close(rs, stmt);

		}

	}

	/**
	 * Same walk as getIndicatorsBM6, over the delivery-day tables, filling one entry per
	 * deliveries-per-week value until all seven are resolved.
	 */
	private void getIndicatorsBM6DelDay(BM6Levels levelBM6, Long productGroupId, Long productId, Long plantId, FactorsBM6 factorsBM6, boolean calledFromContract)
			throws ServerArchipelException {
		// The table list comes from the plant product group constant while the start index comes
		// from levelBM6, so both lists are indexed by the same level numbers.
		String[] lstTablesDelDays = BM6DelDaysLevels.PLANTPGSETTINGSBM6DELDAYS.getTablesBM6DelDays();
		int idxSearchLevel = levelBM6.getLevel() == lstTablesDelDays.length - 1 ? levelBM6.getLevel() : levelBM6.getLevel() + 1;

		String searchTableNameDelDays = lstTablesDelDays[idxSearchLevel];
		// One flag per deliveries-per-week value 1 to 7, set once both factors of that day are
		// loaded; it is shared across tables, so a later table only fills days that are still
		// missing.
		boolean loadEachDay[] = { false, false, false, false, false, false, false };

		// Seven default entries are appended, one per deliveries-per-week value;
		// loadIndicatorsBM6DelDays reaches them by index deliveries per week minus one.
		for (int i = 0; i < 7; i++) {
			factorsBM6.getListBM6DelDays().add(new BasicPersistentObjectBM6DelDays());
			factorsBM6.getListBM6DelDays().get(i).fillDefaultValues();
		}

		for (int i = idxSearchLevel; i < lstTablesDelDays.length; i++) {
			if (!calledFromContract && levelBM6.getTableName().equalsIgnoreCase(BM6Levels.PLANTPGSETTINGSBM6.getTableName())
					&& searchTableNameDelDays.equalsIgnoreCase(BM6DelDaysLevels.PRODUCTBM6DELDAYS.getTableDelDayName())) {
				searchTableNameDelDays = lstTablesDelDays[i == lstTablesDelDays.length - 1 ? i : i + 1];
			} else {
				loadIndicatorsBM6DelDays(searchTableNameDelDays, productGroupId, productId, plantId, factorsBM6, loadEachDay);

				// After the seven appends the size test always holds, so the search ends once
				// every day is resolved.
				if (factorsBM6.getListBM6DelDays().size() >= 6 && !containsFalse(loadEachDay)) {
					return;
				}

				searchTableNameDelDays = lstTablesDelDays[i == lstTablesDelDays.length - 1 ? i : i + 1];
			}
		}
	}

	/**
	 * True when at least one day is still unresolved; an empty array gives false.
	 */
	private boolean containsFalse(boolean[] loadEachDay) {
		for (int i = 0; i < loadEachDay.length; i++) {
			if (!loadEachDay[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Loads delivery-day factors from one table; plant-level tables are joined to their settings
	 * table so rows can be filtered by product group or product and by plant.
	 */
	private void loadIndicatorsBM6DelDays(String tableBM6DelDays, Long productGroupId, Long productId, Long plantId, FactorsBM6 factorsBM6, boolean[] loadEachDay)
			throws ServerArchipelException {

		StringBuilder strQuery = new StringBuilder("select  CIRCINVENTORYMULTIPLIER, " + "CHANGEDCIRCINVMULTIPLIER,  "
				+ "LOADPERCENTPERDAY,  " + "CHANGEDLOADPERCPERDAY, " + "DELIVERIESPERWEEK " + " from ");

		if (tableBM6DelDays.equalsIgnoreCase(BM6DelDaysLevels.PRODUCTGROUPBM6DELDAYS.getTableDelDayName())) {
			strQuery.append(tableBM6DelDays).append(" where PRODUCTGROUP_ID = ? ");

		} else if (tableBM6DelDays.equalsIgnoreCase(BM6DelDaysLevels.PRODUCTBM6DELDAYS.getTableDelDayName())) {
			strQuery.append(tableBM6DelDays).append(" where PRODUCT_ID = ? ");

		} else if (tableBM6DelDays.equalsIgnoreCase(BM6DelDaysLevels.PLANTPGSETTINGSBM6DELDAYS.getTableDelDayName())) {
			strQuery.append(tableBM6DelDays).append(" PDELDAYS ");
			strQuery.append(" inner join PLANTPGSETTINGSBM6 P on PDELDAYS.PLANTPGSETTINGSBM6_ID=P.PLANTPGSETTINGSBM6_ID ");
			strQuery.append(" where PRODUCTGROUP_ID = ?").append(" and PLANT_ID = ? ");

		} else if (tableBM6DelDays.equalsIgnoreCase(BM6DelDaysLevels.PLANTPRODSETTINSBM6DELDAYS.getTableDelDayName())) {
			strQuery.append(tableBM6DelDays).append(" PDELDAYS ");
			strQuery.append(" inner join PLANTPRODSETTINGSBM6 P\r\n")
					.append(" on PDELDAYS.PLANTPRODSETTINGSBM6_ID=P.PLANTPRODSETTINGSBM6_ID ");
			strQuery.append(" where PRODUCT_ID = ?").append(" and PLANT_ID = ? ");
		}

		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			stmt = conn.prepareStatement(strQuery.toString());
			if (tableBM6DelDays.equalsIgnoreCase(BM6DelDaysLevels.PRODUCTGROUPBM6DELDAYS.getTableDelDayName())) {
				stmt.setLong(1, productGroupId);

			} else if (tableBM6DelDays.equalsIgnoreCase(BM6DelDaysLevels.PRODUCTBM6DELDAYS.getTableDelDayName())) {
				stmt.setLong(1, productId);

			} else if (tableBM6DelDays.equalsIgnoreCase(BM6DelDaysLevels.PLANTPGSETTINGSBM6DELDAYS.getTableDelDayName())) {
				stmt.setLong(1, productGroupId);
				stmt.setLong(2, plantId);

			} else if (tableBM6DelDays.equalsIgnoreCase(BM6DelDaysLevels.PLANTPRODSETTINSBM6DELDAYS.getTableDelDayName())) {
				stmt.setLong(1, productId);
				stmt.setLong(2, plantId);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {

				// Column 5 is deliveries per week and is expected between 1 and 7; any other value
				// makes the array access throw, which the catch below handles.
				int delDay = rs.getInt(5);
				if (!loadEachDay[delDay - 1]) {

					// A row is used only for an unresolved day and only if at least one of the two
					// factors is non-null. Example: day 3 with multiplier 1.2 and load NULL is
					// filled but stays unresolved, so a later table may fill it again.
					if (rs.getString(1) != null || rs.getString(3) != null) {
						BM6Utils.populateBM6FactorsDelDays(factorsBM6, rs, 1, delDay);
						if (factorsBM6.getListBM6DelDays().get(delDay - 1).getCircInventoryMultiplier() != null
								&& factorsBM6.getListBM6DelDays().get(delDay - 1).getLoadPercentPerDay() != null) {
							loadEachDay[delDay - 1] = true;
						}
					}
				}

			}

		} catch (Exception ex) {
			// Returns normally after handling, so the caller continues with the next table.
			ExceptionHandlerServer.handle(ex, "");
			return;

		} finally {
			DbUtils.close(rs, stmt);

		}

	}

	/**
	 * True only when exactly seven delivery-day rows of the group have both load percentage and
	 * inventory multiplier above zero and the group has matching PRODUCTGROUP and PRODUCTGROUPBM6
	 * rows; six or eight such rows give false.
	 */
	@Override
	public boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Get SQL statement
			String sqlStatement = "select count(BM6DELDAYS.DELIVERIESPERWEEK) "
					+ "from PRODUCTGROUP PG,\r\n" + "       PRODUCTGROUPBM6        PGBM6,\r\n"
					+ "       PRODUCTGROUPBM6DELDAYS BM6DELDAYS\r\n"
					+ " where PG.PRODUCTGROUP_ID = ? \r\n"
					+ "   and PG.PRODUCTGROUP_ID = PGBM6.PRODUCTGROUP_ID\r\n"
					+ "   and BM6DELDAYS.PRODUCTGROUP_ID = PGBM6.PRODUCTGROUP_ID\r\n"
					+ "   and BM6DELDAYS.LOADPERCENTPERDAY > 0\r\n"
					+ "   and BM6DELDAYS.CIRCINVENTORYMULTIPLIER > 0";

			// Prepare the statement
			stmt = con.prepareStatement(sqlStatement);

			// Bind the product group id
			stmt.setLong(1, productGroupId);

			// Execute
			rs = stmt.executeQuery();

			if (rs.next()) {
				int dayNo = rs.getInt(1);
				if (dayNo == 7) {
					return true;
				}
				return false;
			} else {
				return false;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns, any failure is reported as not set.
			return false;

		} finally {
			DbUtils.close(rs, stmt);

		}
	}

	/**
	 * Runs the BM6 scheduled procedure for this application server, then checks the log for errors
	 * it wrote since the start. The status is only ever set to 3 here, so a successful run leaves
	 * it as the caller set it.
	 */
	@Override
	public void processScheduledRecalculation(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		processingLog.addMessageLinePlusNewLine("Start schedulling process");
		// The start time is taken before the call so that only log rows written during this run
		// are counted.
		java.sql.Date startDate = new Date(System.currentTimeMillis());
		Connection conn = null;
		CallableStatement stmt = null;

		conn = Transaction.getConnection();

		try {
			// The server name is passed so the procedure runs for this server; the same name is
			// used below to find its log rows.
			stmt = conn.prepareCall("{call PACK_BM6.SCHEDULEDPROCESS(?)}");

			stmt.setString(1, AppServer.getInstance().getApplicationServerName());
			stmt.execute();

		} catch (SQLException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			// status 3 marks the process as failed
			plantProcess.setStatus(3);

		} finally {
			DbUtils.close(stmt);

		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			String strQuery = "select count(*) from abslog where logsource like ? and timestamp > ?";
			pstmt = conn.prepareStatement(strQuery);
			// LIKE pattern: log sources that start with PACK_BM6 and end with this server's name.
			pstmt.setString(1, "PACK_BM6%" + AppServer.getInstance().getApplicationServerName());
			pstmt.setTimestamp(2, new Timestamp(startDate.getTime()));
			rs = pstmt.executeQuery();
			// Any such row since the start marks the process failed, even if the call itself
			// returned without an exception.
			if (rs.next() && rs.getInt(1) > 0) {
				plantProcess.setStatus(3);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			plantProcess.setStatus(3);

		} finally {
			DbUtils.close(rs, pstmt);
		}

		processingLog.addMessageLinePlusNewLine("End schedulling process");

	}

}
