package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence of the INVOICEHEADER rows shared by invoices and statements: the row itself and
 * the SQL pieces the invoice queries are built from. The document type (1 invoice, 2 statement)
 * and the prefix of the per-business-unit number sequences are given by the subclass.
 */
public abstract class PDGenericInvoiceHeader extends PersistenceDelegate<InvoiceHeader> implements IPDGenericInvoiceHeader {

	protected final String invoiceNumberSequencePrefix;
	protected final int documentType;

	protected PDGenericInvoiceHeader(String invoiceNumberSequencePrefix, int documentType) {
		this.invoiceNumberSequencePrefix = invoiceNumberSequencePrefix;
		this.documentType = documentType;
		CREATE = "insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, INVOICENUMBER, CUSTOMER_ID, BILLTOCUSTOMER_LINK_ID,"
				+ " DELTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID, INVOICEDATE, STARTDATE, ENDDATE, INVOICETYPE,"
				+ " PAYTHISAMOUNT, TOTALAMOUNTEXCLVAT, ROUNDINGAMOUNT, CASHCOLLECTED, CREDITEDINVOICEHEADER_ID, ROUTECONTROL_ID,"
				+ " SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(20) + ")";
		STORE = "update INVOICEHEADER set INVOICENUMBER = ?, CUSTOMER_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, DELTOCUSTOMER_LINK_ID = ?,"
				+ " INVOICEBUSINESSUNIT_ID = ?, CURRENCY_ID = ?, INVOICEDATE = ?, STARTDATE = ?, ENDDATE = ?, INVOICETYPE = ?,"
				+ " PAYTHISAMOUNT = ?, TOTALAMOUNTEXCLVAT = ?, ROUNDINGAMOUNT = ?, CASHCOLLECTED = ?, CREDITEDINVOICEHEADER_ID = ?,"
				+ " ROUTECONTROL_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?";
		LOAD = "select INVOICENUMBER, CUSTOMER_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID,"
				+ " INVOICEDATE, STARTDATE, ENDDATE, INVOICETYPE, PAYTHISAMOUNT, TOTALAMOUNTEXCLVAT, ROUNDINGAMOUNT, CASHCOLLECTED,"
				+ " DOCUMENTTYPE, SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = ?";
		REMOVE = "delete from INVOICEHEADER where INVOICEHEADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeader ih) throws Exception {
		stmt.setLong(1, ih.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
			}
			int i = 1;
			ih.setInvoiceNumber(rs.getLong(i++));
			ih.setCustomer(new Customer(rs.getLong(i++)));
			ih.setBillToCustomerLink(new CustomerLink(rs.getLong(i++)));
			ih.setDelToCustomerLink(new CustomerLink(rs.getLong(i++)));
			ih.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(i++)));
			long currencyID = rs.getLong(i++);
			ih.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
			ih.setInvoiceDate(rs.getDate(i++));
			ih.setStartDate(rs.getDate(i++));
			ih.setEndDate(rs.getDate(i++));
			ih.setInvoiceType(rs.getInt(i++));
			ih.setPayThisAmount(rs.getDouble(i++));
			ih.setTotalAmountExclVAT(rs.getDouble(i++));
			ih.setRoundingAmount(rs.getDouble(i++));
			ih.setCashCollected(rs.getDouble(i++));
			ih.setDocumentType(rs.getInt(i++));
			ih.setSystemUserID(rs.getLong(i++));
			ih.setTimestamp(rs.getTimestamp(i));
		}
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceHeader ih, long sysUserID) throws Exception {
		long id = getSequenceNextVal("SEQ_INVOICEHEADER");
		int i = 1;
		stmt.setLong(i++, id);
		stmt.setInt(i++, documentType);
		i = bind(stmt, i, ih, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeader ih, long sysUserID) throws Exception {
		int i = bind(stmt, 1, ih, sysUserID);
		stmt.setLong(i, ih.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private int bind(PreparedStatement stmt, int i, InvoiceHeader ih, long sysUserID) throws SQLException {
		stmt.setLong(i++, ih.getInvoiceNumber());
		setID(stmt, i++, ih.getCustomer());
		setID(stmt, i++, ih.getBillToCustomerLink() != null ? ih.getBillToCustomerLink() : ih.getCustomer());
		setID(stmt, i++, ih.getDelToCustomerLink() != null ? ih.getDelToCustomerLink() : ih.getCustomer());
		setID(stmt, i++, ih.getInvoiceBusinessUnit());
		setID(stmt, i++, ih.getCurrency());
		stmt.setDate(i++, toSQL(ih.getInvoiceDate()));
		stmt.setDate(i++, toSQL(ih.getStartDate()));
		stmt.setDate(i++, toSQL(ih.getEndDate()));
		stmt.setInt(i++, ih.getInvoiceType());
		stmt.setDouble(i++, ih.getPayThisAmount());
		stmt.setDouble(i++, ih.getTotalAmountExclVAT());
		stmt.setDouble(i++, ih.getRoundingAmount());
		stmt.setDouble(i++, ih.getCashCollected());
		setID(stmt, i++, ih.getCreditedInvoiceHeader());
		setID(stmt, i++, ih.getRouteControl());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	private static void setID(PreparedStatement stmt, int i, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, po.getID());
		}
	}

	private static java.sql.Date toSQL(java.util.Date d) {
		return d == null ? null : d instanceof java.sql.Date ? (java.sql.Date) d : new java.sql.Date(d.getTime());
	}

	@Override
	public long create(boolean assignInvoiceNumber, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (assignInvoiceNumber && invoiceHeader.getInvoiceNumber() <= 0 && invoiceHeader.getInvoiceBusinessUnit() != null) {
			invoiceHeader.setInvoiceNumber(getSequenceNextVal(invoiceNumberSequencePrefix + invoiceHeader.getInvoiceBusinessUnit().getCode()));
		}
		return create(invoiceHeader);
	}

	/** The number of rows of a scrollable result set; the cursor is put back before the first row. */
	protected static int getRowCount(ResultSet rs) throws SQLException {
		rs.last();
		int rows = rs.getRow();
		rs.beforeFirst();
		return rows;
	}

	/** Subquery of the open amount (open debits minus open credits) of the invoice in the column. */
	protected static String getSQLForOpenAmountForInvoice(String invoiceHeaderIdColumn) {
		return "select nvl(sum(case when AR.DEBITCREDIT = 'D' then 1 else -1 end * (AR.AMOUNT - nvl(AR.APPLIEDAMOUNT, 0))), 0)"
				+ " from ARTRANSACTION AR where AR.ISOPEN_YN = 'Y' and AR.INVOICEHEADER_ID = " + invoiceHeaderIdColumn;
	}

	/** Subquery of the open amount of the AR transactions on the statement in the column. */
	protected static String getSQLForOpenAmountForStatement(String statementHeaderIdColumn) {
		return "select nvl(sum(case when AR.DEBITCREDIT = 'D' then 1 else -1 end * (AR.AMOUNT - nvl(AR.APPLIEDAMOUNT, 0))), 0)"
				+ " from ARTRANSACTION AR, STATEMENTLINE SL where SL.ARTRANSACTION_ID = AR.ARTRANSACTION_ID and AR.ISOPEN_YN = 'Y'"
				+ " and SL.STATEMENTHEADER_ID = " + statementHeaderIdColumn;
	}
}
