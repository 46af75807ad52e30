/*
 * Persists PRINTQUEUE rows, which are label print jobs that point to many other records by id, and
 * supplies the invoicing of those labels. read and bind translate between the 29 selected columns
 * and the object: each nullable foreign key becomes an id-only object or NULL, and each flag
 * becomes 1 or 0. getLinesToInvoice picks uninvoiced rows for a customer and business unit up to a
 * date. setLinesToInvoiced then writes the invoice header, status, price and amount back onto
 * those rows. All list queries go through select, which binds criteria before positional
 * parameters.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.delivery.UniqueCurtain;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>PrintQueue</code> (table PRINTQUEUE): the labels waiting to be printed.
 */
@Repository
public class PDPrintQueue extends PersistenceDelegate<PrintQueue> implements IPDPrintQueue {

	/**
	 * There are 26 names here, matched by getParams(26) in CREATE and by the 26 data values bind
	 * writes. In read they occupy positions 2 to 27, after the id.
	 */
	private static final String COLUMNS = "LABELPRINTER_ID, LABELLAYOUT_ID, LABELTYPE, PRINTQUEUETYPE, QUANTITY, STATIONNUMBER, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, CUSTOMER_ID, WEAREREMPLOYMENT_ID, UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, REASONCODE_ID, FINISHINGMETHOD_ID, STERILIZATIONRUN_ID, UNIQUECURTAIN_ID, CUSTOMEROWNED, PROCESSED, STATUS, INVOICENUMBER, GARMENTSEQUENCENUMBER, AMOUNT, PRICE, CREATIONDATE, ISSUEDATE";

	private static final String SELECT = "select PRINTQUEUE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from PRINTQUEUE";

	public PDPrintQueue() {
		CREATE = "insert into PRINTQUEUE (PRINTQUEUE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(26) + ", ?, systimestamp)";
		// The replace yields 26 "column = ?" clauses, so the user is parameter 27 and the id is
		// parameter 28.
		STORE = "update PRINTQUEUE set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where PRINTQUEUE_ID = ?";
		REMOVE = "delete from PRINTQUEUE where PRINTQUEUE_ID = ?";
		LOAD = SELECT + " where PRINTQUEUE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRINTQUEUE where PRINTQUEUE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PrintQueue po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static PrintQueue read(ResultSet rs, PrintQueue po) throws SQLException {
		po.setID(rs.getLong(1));
		// The printer is replaced when the column is NULL, when the record has none, or when the
		// ids differ. For example, a record carrying printer 7 that reads 7 keeps its object,
		// while reading 9 puts in a new id-only printer 9.
		long labelPrinterId = rs.getLong(2);
		// a printer the record already carries (as loaded) stays
		if (rs.wasNull() || po.getLabelPrinter() == null || po.getLabelPrinter().getID() != labelPrinterId) {
			// This wasNull still describes column 2, because nothing else has been read from rs
			// since getLong(2). Reading another column before this line would break the NULL test.
			po.setLabelPrinter(rs.wasNull() ? null : new LabelPrinter(labelPrinterId));
		}
		long labelLayoutId = rs.getLong(3);
		po.setLabelLayout(rs.wasNull() ? null : new LabelLayout(labelLayoutId));
		po.setLabelType(rs.getInt(4));
		po.setPrintQueueType(rs.getInt(5));
		po.setQuantity(rs.getInt(6));
		po.setStationNumber(rs.getString(7));
		long businessUnitId = rs.getLong(8);
		// Every foreign key below uses the same getLong-then-wasNull pattern, mapping NULL to no
		// object instead of an object with id 0.
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitId));
		long invoicedBusinessUnitId = rs.getLong(9);
		po.setInvoicedBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoicedBusinessUnitId));
		long customerId = rs.getLong(10);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerId));
		long wearerEmploymentId = rs.getLong(11);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentId));
		long uniqueItemId = rs.getLong(12);
		po.setUniqueItem(rs.wasNull() ? null : new UniqueItem(uniqueItemId));
		long productId = rs.getLong(13);
		po.setProduct(rs.wasNull() ? null : new Product(productId));
		long sizeDefinitionId = rs.getLong(14);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionId));
		long reasonCodeId = rs.getLong(15);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeId));
		long finishingMethodId = rs.getLong(16);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodId));
		long sterilizationRunId = rs.getLong(17);
		po.setSterilizationRun(rs.wasNull() ? null : new SterilizationRun(sterilizationRunId));
		long uniqueCurtainId = rs.getLong(18);
		po.setUniqueCurtain(rs.wasNull() ? null : new UniqueCurtain(uniqueCurtainId));
		// Flags are numbers in the table, and only 1 reads as true. 0, NULL (which getInt returns
		// as 0) and any other value all read as false.
		po.setCustomerOwned(rs.getInt(19) == 1);
		po.setProcessed(rs.getInt(20) == 1);
		po.setStatus(rs.getInt(21));
		po.setInvoiceNumber(rs.getInt(22));
		po.setGarmentSequenceNumber(rs.getInt(23));
		// AMOUNT and PRICE come back as doubles, so a NULL becomes 0.0.
		po.setAmount(rs.getDouble(24));
		po.setPrice(rs.getDouble(25));
		po.setCreationDate(rs.getTimestamp(26));
		po.setIssueDate(rs.getTimestamp(27));
		po.setSystemUserID(rs.getLong(28));
		po.setTimestamp(rs.getTimestamp(29));
		return po;
	}

	/**
	 * Binds the 26 data columns and the user from i, then returns the next index. From 2 in create
	 * it fills 2 to 28. From 1 in store it fills 1 to 27 and leaves 28 for the id.
	 */
	private static int bind(PreparedStatement stmt, int i, PrintQueue po, long sysUserID) throws SQLException {
		if (po.getLabelPrinter() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getLabelPrinter().getID());
		}
		if (po.getLabelLayout() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getLabelLayout().getID());
		}
		stmt.setInt(i++, po.getLabelType());
		stmt.setInt(i++, po.getPrintQueueType());
		stmt.setInt(i++, po.getQuantity());
		stmt.setString(i++, po.getStationNumber());
		if (po.getBusinessUnit() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getBusinessUnit().getID());
		}
		if (po.getInvoicedBusinessUnit() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getInvoicedBusinessUnit().getID());
		}
		if (po.getCustomer() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCustomer().getID());
		}
		if (po.getWearerEmployment() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getWearerEmployment().getID());
		}
		if (po.getUniqueItem() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getUniqueItem().getID());
		}
		if (po.getProduct() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getProduct().getID());
		}
		if (po.getSizeDefinition() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getSizeDefinition().getID());
		}
		if (po.getReasonCode() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getReasonCode().getID());
		}
		if (po.getFinishingMethod() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getFinishingMethod().getID());
		}
		if (po.getSterilizationRun() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getSterilizationRun().getID());
		}
		if (po.getUniqueCurtain() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getUniqueCurtain().getID());
		}
		stmt.setInt(i++, po.isCustomerOwned() ? 1 : 0);
		stmt.setInt(i++, po.isProcessed() ? 1 : 0);
		stmt.setInt(i++, po.getStatus());
		stmt.setInt(i++, po.getInvoiceNumber());
		stmt.setInt(i++, po.getGarmentSequenceNumber());
		stmt.setDouble(i++, po.getAmount());
		stmt.setDouble(i++, po.getPrice());
		stmt.setTimestamp(i++, po.getCreationDate());
		// The issue date is rebuilt as a Timestamp from its milliseconds, while the creation date
		// is passed unchanged.
		stmt.setTimestamp(i++, po.getIssueDate() == null ? null : new Timestamp(po.getIssueDate().getTime()));
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, PrintQueue po, long sysUserID) throws Exception {
		// The new key comes from getTableNextID before the insert and is returned to the caller.
		long id = getTableNextID("PRINTQUEUE");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PrintQueue po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		String column = property.toUpperCase();
		// Same whole-name check as in the sibling delegates: "status" maps to STATUS, while "stat"
		// is passed to the superclass.
		if (("," + COLUMNS.replace(" ", "") + ",PRINTQUEUE_ID,").contains("," + column + ",")) {
			return column;
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<PrintQueue> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(getSQLWhere(sc), sc);
	}

	@Override
	public ArrayList<PrintQueue> getLinesToInvoice(long customerID, long invoiceBusinessUnitID, java.util.Date endDate) throws ServerArchipelException {
		// NVL uses the invoiced business unit when it is set and falls back to the plain business
		// unit only when it is NULL. The end bound adds one day (86,400,000 ms) under a strict
		// comparison. An endDate at midnight gives a bound at the next midnight, so every line
		// created during the end date is included and none after it. With no criteria, the
		// customer, the business unit and the bound fill parameters 1 to 3. INVOICEHEADER_ID is
		// only filtered on here and is not among the selected columns.
		return select("CUSTOMER_ID = ? and INVOICEHEADER_ID is null and NVL(INVOICEDBUSINESSUNIT_ID, BUSINESSUNIT_ID) = ? and CREATIONDATE < ?", null,
				customerID, invoiceBusinessUnitID, new Timestamp(endDate.getTime() + 24L * 3600 * 1000));
	}

	@Override
	public void setLinesToInvoiced(java.util.List<PrintQueue> labels, obvatia.bl.billing.InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One statement is prepared and reused for every label, each executed on its own, so
			// an empty list runs no update. Only the invoice header, status, price and amount
			// change; SYSTEMUSER_ID and TIMESTAMP stay as they were.
			stmt = Transaction.getConnection().prepareStatement("update PRINTQUEUE set INVOICEHEADER_ID = ?, STATUS = ?, PRICE = ?, AMOUNT = ? where PRINTQUEUE_ID = ?");
			for (PrintQueue pq : labels) {
				// Every row gets the same invoice header id, while status, price and amount come
				// from each label's own values.
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setInt(2, pq.getStatus());
				// no price found (-999) is kept as none
				if (pq.getPrice() == -999.0) {
					stmt.setNull(3, Types.NUMERIC);
				} else {
					stmt.setDouble(3, pq.getPrice());
				}
				stmt.setDouble(4, pq.getAmount());
				stmt.setLong(5, pq.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	protected ArrayList<PrintQueue> select(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		ArrayList<PrintQueue> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by PRINTQUEUE_ID");
			int i = 1;
			if (sc != null) {
				i = doBindVariables(1, stmt, sc);
			}
			for (Object p : params) {
				bindValue(stmt, i++, p);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new PrintQueue()));
			}
		} catch (Exception e) {
			// Any failure, including one during binding, goes to ExceptionHandlerServer.handle.
			// The result set and statement are closed in finally either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
