/*
 * Persists invoice and statement headers, which share the INVOICEHEADER table, together with the
 * update and lookup queries built on them. A subclass passes in the document type and the sequence
 * prefix. The constructor sets the CREATE, STORE, LOAD, REMOVE and lock SQL. The inherited
 * persistence flow prepares these and calls loadInfo, create and store, which read and bind
 * columns by a running index, so each string must keep the order of its helper. Most other
 * operations run single statements through SqlRows on the current transaction. Queries that select
 * header IDs are turned into fully loaded headers by loadHeaders, and queries filtered by
 * SelectionCriteria take their text from and and their parameters from params.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Debtor;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeaderUS;
import obvatia.bl.billing.InvoiceHeaderUtil;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.States;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.TaxAuthoritiesDTO;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.product.SqlRows;
import obvatia.dto.billing.DTOInvoiceHeaderForExportStralfors;
import obvatia.util.ABSResourceBundle;
import obvatia.util.InternalImage;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence of the INVOICEHEADER rows shared by invoices and statements: the row itself and
 * the SQL pieces the invoice queries are built from. The document type (1 invoice, 2 statement)
 * and the prefix of the per-business-unit number sequences are given by the subclass.
 */
public abstract class PDGenericInvoiceHeader extends PersistenceDelegate<InvoiceHeader> implements IPDGenericInvoiceHeader {

	/**
	 * The prefix is joined with a business unit's code to name that unit's number sequence; with
	 * prefix P and unit code 10, the number comes from sequence P10.
	 */
	protected final String invoiceNumberSequencePrefix;
	/**
	 * create writes this value as the second column, and getCollection binds it as its first
	 * parameter; loadInfo reads DOCUMENTTYPE back from the row, so a loaded header carries the
	 * stored value.
	 */
	protected final int documentType;

	protected PDGenericInvoiceHeader(String invoiceNumberSequencePrefix, int documentType) {
		this.invoiceNumberSequencePrefix = invoiceNumberSequencePrefix;
		this.documentType = documentType;
		// There are 33 placeholders: the key and document type, the 29 values bind writes in
		// STORE's order, then the prebilled amount and payment method, which only create sets.
		CREATE = "insert into INVOICEHEADER (INVOICEHEADER_ID, DOCUMENTTYPE, INVOICENUMBER, CUSTOMER_ID, BILLTOCUSTOMER_LINK_ID,"
				+ " DELTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID, INVOICEDATE, STARTDATE, ENDDATE, PAYMENTTERMSDUEDATE, INVOICETYPE,"
				+ " PAYTHISAMOUNT, TOTALAMOUNTEXCLVAT, ROUNDINGAMOUNT, CASHCOLLECTED, CREDITEDINVOICEHEADER_ID, ROUTECONTROL_ID,"
				+ " DEBTOR_ID, PARENTINVOICEHEADER_ID, CREDITED, STATUS_ID, ADDRESS_ID, DELIVERYADDRESS_ID, INVOICECOMMENTS, INTERNALREMARK,"
				+ " INVOICEFREQUENCY_ID, STOP_ID, SYSTEMUSER_ID, TIMESTAMP, PREBILLEDAMOUNT, PAYMENTMETHOD) values (" + getParams(33) + ")";
		// These are 29 assignments in bind's order plus the key as parameter 30. DOCUMENTTYPE,
		// PREBILLEDAMOUNT and PAYMENTMETHOD are left as the insert wrote them.
		STORE = "update INVOICEHEADER set INVOICENUMBER = ?, CUSTOMER_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, DELTOCUSTOMER_LINK_ID = ?,"
				+ " INVOICEBUSINESSUNIT_ID = ?, CURRENCY_ID = ?, INVOICEDATE = ?, STARTDATE = ?, ENDDATE = ?, PAYMENTTERMSDUEDATE = ?, INVOICETYPE = ?,"
				+ " PAYTHISAMOUNT = ?, TOTALAMOUNTEXCLVAT = ?, ROUNDINGAMOUNT = ?, CASHCOLLECTED = ?, CREDITEDINVOICEHEADER_ID = ?,"
				+ " ROUTECONTROL_ID = ?, DEBTOR_ID = ?, PARENTINVOICEHEADER_ID = ?, CREDITED = ?, STATUS_ID = ?, ADDRESS_ID = ?,"
				+ " DELIVERYADDRESS_ID = ?, INVOICECOMMENTS = ?, INTERNALREMARK = ?, INVOICEFREQUENCY_ID = ?, STOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where INVOICEHEADER_ID = ?";
		// The order differs from bind's (DOCUMENTTYPE, SYSTEMUSER_ID and TIMESTAMP follow
		// CASHCOLLECTED, and CREDITEDINVOICEHEADER_ID comes late), and loadInfo reads by position,
		// so both must change together. The last column is the business unit's code, or NULL when
		// no unit matches.
		LOAD = "select INVOICENUMBER, CUSTOMER_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID,"
				+ " INVOICEDATE, STARTDATE, ENDDATE, PAYMENTTERMSDUEDATE, INVOICETYPE, PAYTHISAMOUNT, TOTALAMOUNTEXCLVAT, ROUNDINGAMOUNT, CASHCOLLECTED,"
				+ " DOCUMENTTYPE, SYSTEMUSER_ID, TIMESTAMP, DEBTOR_ID, PARENTINVOICEHEADER_ID, CREDITED, STATUS_ID, ADDRESS_ID,"
				+ " DELIVERYADDRESS_ID, INVOICECOMMENTS, INTERNALREMARK, INVOICEFREQUENCY_ID, CREDITEDINVOICEHEADER_ID, ROUTECONTROL_ID, STOP_ID,"
				+ " (select BU.CODE from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = INVOICEHEADER.INVOICEBUSINESSUNIT_ID)"
				+ " from INVOICEHEADER where INVOICEHEADER_ID = ?";
		REMOVE = "delete from INVOICEHEADER where INVOICEHEADER_ID = ?";
		// Takes a row lock and reads the user and timestamp that bind writes on every create and
		// store.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeader ih) throws Exception {
		// loadInfo fails with NO_DATA_FOUND when the ID has no row; loadHeaders relies on this for
		// every ID it selects.
		stmt.setLong(1, ih.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// A single running index walks the LOAD columns, so inserting a column in LOAD means
			// inserting a read at the same point here.
			int i = 1;
			ih.setInvoiceNumber(rs.getLong(i++));
			// The customer, both links and the business unit are always built; a NULL column gives
			// an object with ID 0, because getLong returns 0 for NULL.
			ih.setCustomer(new Customer(rs.getLong(i++)));
			ih.setBillToCustomerLink(new CustomerLink(rs.getLong(i++)));
			ih.setDelToCustomerLink(new CustomerLink(rs.getLong(i++)));
			ih.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(i++)));
			// The value goes to a local first so that wasNull can be checked right after getLong;
			// NULL becomes a null currency rather than ID 0.
			long currencyID = rs.getLong(i++);
			ih.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
			ih.setInvoiceDate(rs.getDate(i++));
			ih.setStartDate(rs.getDate(i++));
			ih.setEndDate(rs.getDate(i++));
			ih.setPaymentTermsDueDate(rs.getDate(i++));
			ih.setInvoiceType(rs.getInt(i++));
			ih.setPayThisAmount(rs.getDouble(i++));
			ih.setTotalAmountExclVAT(rs.getDouble(i++));
			ih.setRoundingAmount(rs.getDouble(i++));
			ih.setCashCollected(rs.getDouble(i++));
			// The document type is taken from the row, not from this delegate's field.
			ih.setDocumentType(rs.getInt(i++));
			ih.setSystemUserID(rs.getLong(i++));
			ih.setTimestamp(rs.getTimestamp(i++));
			long id = rs.getLong(i++);
			ih.setDebtor(rs.wasNull() ? null : new Debtor(id));
			id = rs.getLong(i++);
			// -999 marks an invoice without a parent invoice
			ih.setParentInvoiceHeaderID(rs.wasNull() ? -999 : id);
			// A NULL CREDITED reads as 0.
			ih.setCredited(rs.getInt(i++));
			id = rs.getLong(i++);
			ih.setStatus(rs.wasNull() ? null : new Status(id));
			id = rs.getLong(i++);
			ih.setAddress(rs.wasNull() ? null : new Address(id));
			id = rs.getLong(i++);
			ih.setDeliveryAddress(rs.wasNull() ? null : new Address(id));
			ih.setInvoiceComments(rs.getString(i++));
			ih.setInternalRemark(rs.getString(i++));
			id = rs.getLong(i++);
			ih.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
			id = rs.getLong(i++);
			ih.setCreditedInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
			id = rs.getLong(i++);
			ih.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
			id = rs.getLong(i++);
			ih.setStop(rs.wasNull() ? null : new Stop(id));
			// the business unit's code names its number sequences
			ih.getInvoiceBusinessUnit().setCode(rs.getString(i++));
		}
	}

	/** The invoice's lines. */
	@Override
	public void loadDetails(InvoiceHeader ih) throws ServerArchipelException {
		// The line list is replaced by the INVOICELINE rows whose INVOICEHEADER_ID is this
		// header's ID; an invoice without lines gets what loadWhere returns for no match.
		ih.setInvoiceLines(BillingMappedPD.of(InvoiceLine.class).loadWhere("INVOICEHEADER_ID", ih.getID()));
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceHeader ih, long sysUserID) throws Exception {
		// The key is drawn from SEQ_INVOICEHEADER before the insert and returned; this method does
		// not write it into ih itself.
		long id = getSequenceNextVal("SEQ_INVOICEHEADER");
		int i = 1;
		stmt.setLong(i++, id);
		stmt.setInt(i++, documentType);
		// bind fills parameters 3 to 31 and returns 32, where the two create-only columns follow.
		i = bind(stmt, i, ih, sysUserID);
		// the amount billed before the route's settlement, COD (1) or charged (2) as the customer pays, which the route control totals sum
		stmt.setDouble(i++, ih.getPreBilledAmount());
		// The payment method is read from the Customer object in memory, not from the database,
		// and is null when there is no customer.
		stmt.setObject(i++, ih.getCustomer() == null ? null : ih.getCustomer().getPaymentMethod());
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeader ih, long sysUserID) throws Exception {
		int i = bind(stmt, 1, ih, sysUserID);
		stmt.setLong(i, ih.getID());
		// An update that touches no row, for a deleted or unknown ID, fails with NO_DATA_FOUND
		// instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes 29 values from index i and returns the next index: 30 when store starts at 1, and 32
	 * when create starts at 3. Both statements depend on this order.
	 */
	private int bind(PreparedStatement stmt, int i, InvoiceHeader ih, long sysUserID) throws SQLException {
		stmt.setLong(i++, ih.getInvoiceNumber());
		setID(stmt, i++, ih.getCustomer());
		// Without a bill-to or delivery link, the customer stands in. For customer 42 without
		// links, both link columns store 42.
		setID(stmt, i++, ih.getBillToCustomerLink() != null ? ih.getBillToCustomerLink() : ih.getCustomer());
		setID(stmt, i++, ih.getDelToCustomerLink() != null ? ih.getDelToCustomerLink() : ih.getCustomer());
		setID(stmt, i++, ih.getInvoiceBusinessUnit());
		setID(stmt, i++, ih.getCurrency());
		// toSQL turns any java.util.Date into a java.sql.Date and keeps null as null, so setDate
		// writes SQL NULL for a missing date.
		stmt.setDate(i++, toSQL(ih.getInvoiceDate()));
		stmt.setDate(i++, toSQL(ih.getStartDate()));
		stmt.setDate(i++, toSQL(ih.getEndDate()));
		stmt.setDate(i++, toSQL(ih.getPaymentTermsDueDate()));
		stmt.setInt(i++, ih.getInvoiceType());
		stmt.setDouble(i++, ih.getPayThisAmount());
		stmt.setDouble(i++, ih.getTotalAmountExclVAT());
		stmt.setDouble(i++, ih.getRoundingAmount());
		stmt.setDouble(i++, ih.getCashCollected());
		setID(stmt, i++, ih.getCreditedInvoiceHeader());
		setID(stmt, i++, ih.getRouteControl());
		setID(stmt, i++, ih.getDebtor());
		// Both 0 and -999 mean no parent and store NULL; loadInfo reads NULL back as -999, so a
		// header saved with 0 comes back with -999.
		if (ih.getParentInvoiceHeaderID() == 0 || ih.getParentInvoiceHeaderID() == -999) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, ih.getParentInvoiceHeaderID());
		}
		stmt.setInt(i++, ih.getCredited());
		setID(stmt, i++, ih.getStatus());
		setID(stmt, i++, ih.getAddress());
		setID(stmt, i++, ih.getDeliveryAddress());
		stmt.setString(i++, ih.getInvoiceComments());
		stmt.setString(i++, ih.getInternalRemark());
		setID(stmt, i++, ih.getInvoiceFrequency());
		setID(stmt, i++, ih.getStop());
		// Every create and store records the given user and the application server's current time,
		// which the lock query later reads.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Both a missing object and one not yet saved (ID 0 or less) are written as SQL NULL rather
	 * than as a key.
	 */
	private static void setID(PreparedStatement stmt, int i, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, po.getID());
		}
	}

	private static java.sql.Date toSQL(java.util.Date d) {
		// An existing java.sql.Date is kept as it is; any other date is copied by its
		// milliseconds.
		return d == null ? null : d instanceof java.sql.Date ? (java.sql.Date) d : new java.sql.Date(d.getTime());
	}

	@Override
	public long create(boolean assignInvoiceNumber, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A number is drawn only when one is asked for, none is set yet (0 or less), and a
		// business unit is present. The unit's code must be filled in, as loadInfo does, because
		// it names the sequence.
		if (assignInvoiceNumber && invoiceHeader.getInvoiceNumber() <= 0 && invoiceHeader.getInvoiceBusinessUnit() != null) {
			invoiceHeader.setInvoiceNumber(getSequenceNextVal(invoiceNumberSequencePrefix + invoiceHeader.getInvoiceBusinessUnit().getCode()));
		}
		return create(invoiceHeader);
	}

	@Override
	public void store(InvoiceHeader invoiceHeader, boolean withExtraInfo) throws ServerArchipelException {
		// Order: the header row, then its US tax row through storeUS, then, when asked, the client
		// row.
		store(invoiceHeader);
		storeUS(invoiceHeader);
		InvoiceHeaderClient ihc = invoiceHeader.getInvoiceHeaderClient();
		if (withExtraInfo && ihc != null) {
			// The seven values follow the update's placeholders, with the header ID last; the
			// insert lists the same seven columns and then INVOICEHEADERCLIENT_ID, so appending
			// the new ID fits.
			Object[] values = {ihc.getClientInvoiceType(), ihc.getClientType(), ihc.getClient() == null ? null : ihc.getClient().getID(),
					ihc.getClient() == null ? null : ihc.getClient().getName(), ihc.getRoomNumber(), ihc.getSendInvoiceTo(), invoiceHeader.getID()};
			// This is an update-or-insert: 0 updated rows means the header has no client row yet,
			// and a new ID is drawn and inserted.
			if (SqlRows.update("update INVOICEHEADERCLIENT set CLIENTINVOICETYPE = ?, CLIENTTYPE = ?, CLIENT_ID = ?, NAME = ?, ROOMNUMBER = ?,"
					+ " SENDINVOICETO = ? where INVOICEHEADER_ID = ?", values) == 0) {
				ihc.setID(getSequenceNextVal("SEQ_INVOICEHEADERCLIENT"));
				SqlRows.update("insert into INVOICEHEADERCLIENT (CLIENTINVOICETYPE, CLIENTTYPE, CLIENT_ID, NAME, ROOMNUMBER, SENDINVOICETO,"
						+ " INVOICEHEADER_ID, INVOICEHEADERCLIENT_ID) values (?, ?, ?, ?, ?, ?, ?, ?)", append(values, ihc.getID()));
			}
		}
	}

	private static Object[] append(Object[] values, Object last) {
		// Returns a copy one slot longer with the value last; seven values become eight. The input
		// array is not changed.
		Object[] all = java.util.Arrays.copyOf(values, values.length + 1);
		all[values.length] = last;
		return all;
	}

	/** The number of rows of a scrollable result set; the cursor is put back before the first row. */
	protected static int getRowCount(ResultSet rs) throws SQLException {
		// last and beforeFirst need a scrollable result set; on a forward-only one the JDBC driver
		// throws.
		rs.last();
		int rows = rs.getRow();
		rs.beforeFirst();
		return rows;
	}

	/** Subquery of the open amount (open debits minus open credits) of the invoice in the column. */
	protected static String getSQLForOpenAmountForInvoice(String invoiceHeaderIdColumn) {
		// A debit (D) adds and any other kind subtracts its amount minus what has been applied.
		// For a debit of 100 with 40 applied and a credit of 25, the result is 60 - 25 = 35. With
		// no open transaction, the result is 0. The argument is pasted in as SQL, so it must be a
		// column of the outer query such as IH.INVOICEHEADER_ID.
		return "select nvl(sum(case when AR.DEBITCREDIT = 'D' then 1 else -1 end * (AR.AMOUNT - nvl(AR.TOTALAPPLIEDAMOUNT, 0))), 0)"
				+ " from ARTRANSACTION AR where AR.ISOPEN_YN = 'Y' and AR.INVOICEHEADER_ID = " + invoiceHeaderIdColumn;
	}

	/** Subquery of the open amount of the AR transactions on the statement in the column. */
	protected static String getSQLForOpenAmountForStatement(String statementHeaderIdColumn) {
		// The same signed sum, but over the AR transactions linked to the statement through
		// STATEMENTLINE.
		return "select nvl(sum(case when AR.DEBITCREDIT = 'D' then 1 else -1 end * (AR.AMOUNT - nvl(AR.TOTALAPPLIEDAMOUNT, 0))), 0)"
				+ " from ARTRANSACTION AR, STATEMENTLINE SL where SL.ARTRANSACTION_ID = AR.ARTRANSACTION_ID and AR.ISOPEN_YN = 'Y'"
				+ " and SL.STATEMENTHEADER_ID = " + statementHeaderIdColumn;
	}

	// ---- route controls ----

	private static final String SUM_FOR_ROUTECONTROL = "select nvl(sum(decode(IH.PAYMENTMETHOD, 1, IH.TOTALPLUSADJUSTMENT, 0)), 0),"
			+ " nvl(sum(decode(IH.PAYMENTMETHOD, 1, IH.TOTALMINUSADJUSTMENT, 0)), 0), nvl(sum(decode(IH.PAYMENTMETHOD, 2, IH.TOTALPLUSADJUSTMENT, 0)), 0),"
			+ " nvl(sum(decode(IH.PAYMENTMETHOD, 2, IH.TOTALMINUSADJUSTMENT, 0)), 0), nvl(sum(decode(IH.PAYMENTMETHOD, 1, IH.PAYTHISAMOUNT, 0)), 0),"
			+ " nvl(sum(decode(IH.PAYMENTMETHOD, 2, IH.PAYTHISAMOUNT, 0)), 0), nvl(sum(decode(IH.PAYMENTMETHOD, 2, IH.CASHCOLLECTED, 0)), 0),"
			+ " nvl(sum(decode(IH.PAYMENTMETHOD, 1, IH.PREBILLEDAMOUNT - IH.PAYTHISAMOUNT, 0)), 0), nvl(sum(decode(IH.PAYMENTMETHOD, 2, IH.PREBILLEDAMOUNT - IH.PAYTHISAMOUNT, 0)), 0),"
			+ " nvl(sum(decode(IH.PAYMENTMETHOD, 1, IH.PAYTHISAMOUNT - IH.CASHCOLLECTED, 0)), 0)"
			+ " from INVOICEHEADER IH where IH.ROUTECONTROL_ID = ? and IH.DOCUMENTTYPE = 1";

	/**
	 * Ten totals come from invoices only (document type 1), split by payment method 1 (COD) and 2
	 * (charge). Undelivered is prebilled minus pay-this, and COD delayed is pay-this minus cash
	 * collected. A COD invoice prebilled at 50 with pay-this 40 and cash 30 adds 10 to each.
	 */
	@Override
	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rc) throws ServerArchipelException {
		// An aggregate without group by always returns one row, so get(0) holds even for a route
		// control without invoices, and nvl makes every sum 0.
		Object[] r = SqlRows.rows(SUM_FOR_ROUTECONTROL, rc.getID()).get(0);
		rc.setSumInvoicesTotalCODPlusAdj(((Number) r[0]).doubleValue());
		rc.setSumInvoicesTotalCODMinusAdj(((Number) r[1]).doubleValue());
		rc.setSumInvoicesTotalChargePlusAdj(((Number) r[2]).doubleValue());
		rc.setSumInvoicesTotalChargeMinusAdj(((Number) r[3]).doubleValue());
		rc.setSumInvoicesCODPayThisAmnt(((Number) r[4]).doubleValue());
		rc.setSumInvoicesChargePayThisAmnt(((Number) r[5]).doubleValue());
		rc.setSumInvoicesTotalChargeCollections(((Number) r[6]).doubleValue());
		rc.setSumInvoicesTotalCODUndelivered(((Number) r[7]).doubleValue());
		rc.setSumInvoicesTotalChargeUndelivered(((Number) r[8]).doubleValue());
		rc.setSumInvoicesTotalCODDelayed(((Number) r[9]).doubleValue());
		return rc;
	}

	/** The connection of the current transaction is the one given. */
	@Override
	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(Connection conn, RouteControl rc) throws ServerArchipelException {
		// The connection argument is not read; the work runs on the current transaction's
		// connection.
		return fillRouteControlTotalAmountsFromInvoiceHeader(rc);
	}

	@Override
	public void updateRCPrebillAndPayThisAmount(RouteControl rc) throws ServerArchipelException {
		// Recomputes the totals of the object's route control by its ID.
		updateRCPrebillAndPayThisAmount(rc.getID());
	}

	@Override
	public void updateRCPrebillAndPayThisAmount(ArrayList routeControlColl) throws ServerArchipelException {
		// the collection holds route controls, their IDs, or invoices (then their route control counts)
		for (Object rc : routeControlColl) {
			// An invoice is mapped to its route control through INVOICEHEADER, with nvl(max)
			// giving 0 when it has none. Any other Number is taken as an ID, and any other element
			// type fails the cast.
			long id = rc instanceof RouteControl ? ((RouteControl) rc).getID() : rc instanceof InvoiceHeader
					? (long) SqlRows.number("select nvl(max(ROUTECONTROL_ID), 0) from INVOICEHEADER where INVOICEHEADER_ID = ?", rc)
					: ((Number) rc).longValue();
			// A value of 0 or less, such as an invoice without a route control, is skipped.
			if (id > 0) {
				updateRCPrebillAndPayThisAmount(id);
			}
		}
	}

	/** The route control's prebilled and pay-this totals, COD (payment method 1) and charge (2), from its invoices. */
	@Override
	public void updateRCPrebillAndPayThisAmount(long routeControlId) throws ServerArchipelException {
		// A correlated update sets the four totals from the invoices of the same route control.
		// Without invoices each total becomes 0 through nvl, and statements (document type 2) are
		// not counted.
		SqlRows.update("update ROUTECONTROL RC set (TOTALCODPREBILLED, TOTALCODPAYTHISAMNT, TOTALCHARGEPREBILLED, TOTALCHARGEPAYTHISAMNT) ="
				+ " (select nvl(sum(decode(PAYMENTMETHOD, 1, PREBILLEDAMOUNT, 0)), 0), nvl(sum(decode(PAYMENTMETHOD, 1, PAYTHISAMOUNT, 0)), 0),"
				+ " nvl(sum(decode(PAYMENTMETHOD, 2, PREBILLEDAMOUNT, 0)), 0), nvl(sum(decode(PAYMENTMETHOD, 2, PAYTHISAMOUNT, 0)), 0)"
				+ " from INVOICEHEADER IH where IH.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and IH.DOCUMENTTYPE = 1) where RC.ROUTECONTROL_ID = ?", routeControlId);
	}

	/** The invoice (row and object) gets the route control and stop. */
	@Override
	public void updateInvoiceHeaderRouteControl(InvoiceHeader ih, RouteControl newRouteControl, Stop newStop) throws ServerArchipelException {
		// A null route control or stop clears its column; the object is changed only after the row
		// has been written.
		SqlRows.update("update INVOICEHEADER set ROUTECONTROL_ID = ?, STOP_ID = ? where INVOICEHEADER_ID = ?",
				newRouteControl == null ? null : newRouteControl.getID(), newStop == null ? null : newStop.getID(), ih.getID());
		ih.setRouteControl(newRouteControl);
		ih.setStop(newStop);
	}

	/** The invoice numbers on the route controls. */
	@Override
	public ArrayList getInvoiceNumbersForRouteControls(List<RouteControl> rcCollection) throws ServerArchipelException {
		ArrayList<Long> rcIds = new ArrayList<>();
		// The IDs are collected first because the inherited helper builds the ROUTECONTROL_ID
		// condition from a list of IDs; the numbers come back in ascending order.
		rcCollection.forEach(rc -> rcIds.add(rc.getID()));
		return new ArrayList<>(SqlRows.ids("select INVOICENUMBER from INVOICEHEADER where DOCUMENTTYPE = 1 and "
				+ prepareConditionsForSqlInSplitted("ROUTECONTROL_ID", rcIds, rcIds.size()) + " order by INVOICENUMBER"));
	}

	/** The invoices of the route control for which no soil ticket was made yet. */
	@Override
	public ArrayList getInvoicesWithoutSWTicket(long routeControlId) throws ServerArchipelException {
		// An invoice without a stop never matches a soil ticket, because a NULL STOP_ID equals
		// nothing, so it is always returned.
		return loadHeaders("select IH.INVOICEHEADER_ID from INVOICEHEADER IH where IH.ROUTECONTROL_ID = ? and IH.DOCUMENTTYPE = 1"
				+ " and not exists (select 1 from SOILTICKET ST where ST.STOP_ID = IH.STOP_ID) order by IH.INVOICENUMBER", routeControlId);
	}

	/** Resets the invoice generation status of the route controls of the invoices. */
	@Override
	public void resetRCInvoiceStatus(ArrayList parentInvoiceIds) throws ServerArchipelException {
		for (Object id : parentInvoiceIds) {
			// Each ID gets its own update; an unknown invoice, or one without a route control,
			// makes the subquery NULL and updates no row.
			SqlRows.update("update ROUTECONTROL set INVOICESGENSTATUS = 0 where ROUTECONTROL_ID ="
					+ " (select ROUTECONTROL_ID from INVOICEHEADER where INVOICEHEADER_ID = ?)", id);
		}
	}

	/** Locks the invoices of the route control and their lines before its settlement. */
	@Override
	public void lockInvoiceHeadersAndLines(long routeControlId) throws ServerArchipelException {
		// The rows are fetched only to take row locks, which last until the transaction ends;
		// headers are locked before lines.
		SqlRows.rows("select INVOICEHEADER_ID from INVOICEHEADER where ROUTECONTROL_ID = ? for update", routeControlId);
		SqlRows.rows("select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID in"
				+ " (select INVOICEHEADER_ID from INVOICEHEADER where ROUTECONTROL_ID = ?) for update", routeControlId);
	}

	/** The invoices of the route control (-1: of all, those not sent by e-mail yet) or of the debtor to export as PDF: those to send by e-mail, or to show on the web. */
	@Override
	public ArrayList<InvoiceHeader> getInvoicesToExportToPDF(long routeControlId, boolean pdfForWeb) throws ServerArchipelException {
		// The and binds tighter than the or. With a real ID, every invoice of that route control
		// matches, whatever its e-mail status; only -1 adds the condition that it has not been
		// e-mailed yet. For example, -1 with pdfForWeb gives every invoice shown on the web that
		// has not been e-mailed.
		return loadHeaders("select INVOICEHEADER_ID from INVOICEHEADER where (ROUTECONTROL_ID = ? or ? = -1 and nvl(EMAILSTATUS, 0) = 0) and DOCUMENTTYPE = 1"
				+ (pdfForWeb ? " and SHOWONWEB = 1" : " and SENDINVOICEBY = 2") + " order by INVOICENUMBER", routeControlId, routeControlId);
	}

	@Override
	public List<InvoiceHeader> getInvoicesToExportToPDF(long customerId, boolean pdfForWeb, long companyId) throws ServerArchipelException {
		// Selects the customer's invoices that have not been e-mailed, with the same web or e-mail
		// filter, in number order.
		return loadHeaders("select INVOICEHEADER_ID from INVOICEHEADER where CUSTOMER_ID = ? and DOCUMENTTYPE = 1 and nvl(EMAILSTATUS, 0) = 0"
				+ (pdfForWeb ? " and SHOWONWEB = 1" : " and SENDINVOICEBY = 2") + " order by INVOICENUMBER", customerId);
	}

	// ---- amounts, numbers and states ----

	@Override
	public void updateInvoiceHeaderAmounts(InvoiceHeader ih, boolean updateTotal, boolean updateTax, boolean updateDiscount, boolean updateNet)
			throws ServerArchipelException {
		// the totals come from the stored lines: the amount without tax, and with the tax lines (line type 18) to pay
		Object[] sums = SqlRows.rows("select NVL(sum(case when NVL(ILT.TYPE, 0) <> 18 then IL.AMOUNT end), 0), NVL(sum(IL.AMOUNT), 0) from INVOICELINE IL"
				+ " left outer join INVOICELINETYPE ILT on ILT.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID where IL.INVOICEHEADER_ID = ?", ih.getID()).get(0);
		// Lines without a line type count through NVL(ILT.TYPE, 0), and only type 18 is left out
		// of the first sum. For lines of 100 and 20 (type 18), total is 100 and withTax is 120.
		double total = ((Number) sums[0]).doubleValue();
		double withTax = ((Number) sums[1]).doubleValue();
		if (updateTotal) {
			ih.setTotalAmountExclVAT(total);
		}
		if (updateNet || updateTax) {
			// Pay-this is the sum of all lines plus the stored rounding, so a rounding of 0.3
			// makes it 120.3. Rounding is not recomputed here.
			ih.setPayThisAmount(withTax + ih.getRoundingAmount());
		}
		// Each flag is bound and compared with 'Y' in decode; a column keeps its stored value
		// unless its flag matches. Rounding is written only with updateNet, and discount only with
		// updateDiscount, from the object's current values.
		SqlRows.update("update INVOICEHEADER set TOTALAMOUNTEXCLVAT = decode(?, 'Y', ?, TOTALAMOUNTEXCLVAT), PAYMENTDISCOUNT = decode(?, 'Y', ?, PAYMENTDISCOUNT),"
				+ " PAYTHISAMOUNT = decode(?, 'Y', ?, PAYTHISAMOUNT), ROUNDINGAMOUNT = decode(?, 'Y', ?, ROUNDINGAMOUNT) where INVOICEHEADER_ID = ?",
				updateTotal, ih.getTotalAmountExclVAT(), updateDiscount, ih.getPaymentDiscount(), updateNet || updateTax, ih.getPayThisAmount(),
				updateNet, ih.getRoundingAmount(), ih.getID());
	}

	/**
	 * Stores the invoice's number; given a sequence prefix (callers pass "SEQ_CONSIGNMENT_"), the
	 * invoice first gets the next number of that sequence of its business unit.
	 */
	@Override
	public void updateInvoiceNumber(InvoiceHeader ih, String oldInvoiceNumber) throws ServerArchipelException {
		// Only a value starting with SEQ_ is taken as a sequence prefix. With SEQ_CONSIGNMENT_ and
		// unit code 7, the number comes from SEQ_CONSIGNMENT_7. Any other value leaves the number
		// on the object as it is.
		if (oldInvoiceNumber != null && oldInvoiceNumber.startsWith("SEQ_")) {
			ih.setInvoiceNumber(getSequenceNextVal(oldInvoiceNumber + ih.getInvoiceBusinessUnit().getCode()));
		}
		// The number is written to both the header and its AR transactions, so they stay the same.
		SqlRows.update("update INVOICEHEADER set INVOICENUMBER = ? where INVOICEHEADER_ID = ?", ih.getInvoiceNumber(), ih.getID());
		SqlRows.update("update ARTRANSACTION set INVOICENUMBER = ? where INVOICEHEADER_ID = ?", ih.getInvoiceNumber(), ih.getID());
	}

	/** Gives the invoice the next number of its business unit and stores it. */
	@Override
	public void updateInvoiceNumber(InvoiceHeader ih) throws ServerArchipelException {
		// The number is drawn first and null is passed on, so updateInvoiceNumber stores it
		// without drawing a second one.
		getInvoiceNumber(ih, ih.getInvoiceBusinessUnit());
		updateInvoiceNumber(ih, null);
	}

	/** Sets the next invoice number of the business unit on the invoice. */
	@Override
	public void getInvoiceNumber(InvoiceHeader ih, BusinessUnit bu) throws ServerArchipelException {
		// The business unit's code must be loaded, because it completes the sequence name.
		ih.setInvoiceNumber(getSequenceNextVal(invoiceNumberSequencePrefix + bu.getCode()));
	}

	/** Sample invoices are numbered from a sequence of their own. */
	@Override
	public void updateSampleInvoiceNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The number comes from the sample sequence, not the business unit's, and is then stored
		// on the header and its AR transactions.
		invoiceHeader.setInvoiceNumber(getSequenceNextVal("SEQ_SAMPLEINVOICENUMBER"));
		updateInvoiceNumber(invoiceHeader, null);
	}

	@Override
	public long getInvoiceNumberForInvoiceHeaderID(long invHeaderId) throws ServerArchipelException {
		return (long) SqlRows.number("select INVOICENUMBER from INVOICEHEADER where INVOICEHEADER_ID = ?", invHeaderId);
	}

	@Override
	public void updateEmailStatus(long invoiceHeaderId, int statusId) throws ServerArchipelException {
		SqlRows.update("update INVOICEHEADER set EMAILSTATUS = ? where INVOICEHEADER_ID = ?", statusId, invoiceHeaderId);
	}

	@Override
	public void updateStatus(long invoiceHeaderId, long statusId) throws ServerArchipelException {
		SqlRows.update("update INVOICEHEADER set STATUS_ID = ? where INVOICEHEADER_ID = ?", statusId, invoiceHeaderId);
	}

	@Override
	public void updateCredited(long invoiceHeaderId, int credited) throws ServerArchipelException {
		SqlRows.update("update INVOICEHEADER set CREDITED = ? where INVOICEHEADER_ID = ?", credited, invoiceHeaderId);
	}

	@Override
	public void updateInvoiceCheckNumber(long invoiceHeaderId, String accGIroOcr) throws ServerArchipelException {
		// The giro OCR value given is stored in CHECKNUMBER.
		SqlRows.update("update INVOICEHEADER set CHECKNUMBER = ? where INVOICEHEADER_ID = ?", accGIroOcr, invoiceHeaderId);
	}

	@Override
	public void updateInvoicesForSettlementRejectReason(ArrayList ihIds, int reason) throws ServerArchipelException {
		// One update per ID; IDs without a row are passed over.
		for (Object id : ihIds) {
			SqlRows.update("update INVOICEHEADER set SETTLEMENTREJECTREASON = ? where INVOICEHEADER_ID = ?", reason, id);
		}
	}

	/** Stores the paid amount of each invoice given. */
	@Override
	public void updateInvoicesForPaidAmount(ArrayList invoiceToUpdate) throws ServerArchipelException {
		for (Object o : invoiceToUpdate) {
			// Each element must be an InvoiceHeader, or the cast fails partway, after earlier
			// elements have been updated.
			InvoiceHeader ih = (InvoiceHeader) o;
			SqlRows.update("update INVOICEHEADER set PAIDAMOUNT = ? where INVOICEHEADER_ID = ?", ih.getPaidAmount(), ih.getID());
		}
	}

	/** The customer's invoices are paid by the given customer (-1: by none); the caller passes the customer first. */
	@Override
	public void updateInvoicesForPayByCustomer(long invoiceNumber, long parentWearerId) throws ServerArchipelException {
		// A value of 0 or less clears PAYBYCUSTOMER_ID; the row filter is CUSTOMER_ID, so every
		// invoice of that customer changes.
		SqlRows.update("update INVOICEHEADER set PAYBYCUSTOMER_ID = ? where CUSTOMER_ID = ?", parentWearerId > 0 ? parentWearerId : null, invoiceNumber);
	}

	/** The settled invoice: its status, collected cash, pay-this amount and settlement reject reason. */
	@Override
	public void updateInvoiceForCompleteSettlement(InvoiceHeader ih) throws ServerArchipelException {
		// A null status stores NULL; the amounts and reject reason are written as the object holds
		// them.
		SqlRows.update("update INVOICEHEADER set STATUS_ID = ?, CASHCOLLECTED = ?, PAYTHISAMOUNT = ?, SETTLEMENTREJECTREASON = ? where INVOICEHEADER_ID = ?",
				ih.getStatus() == null ? null : ih.getStatus().getID(), ih.getCashCollected(), ih.getPayThisAmount(), ih.getSettlementRejectReason(), ih.getID());
	}

	/** The finalized invoice: its number, status, date, due date and amounts. */
	@Override
	public void updateInvoiceForFinalizeInvoices(InvoiceHeader ih) throws ServerArchipelException {
		// These values mirror the finalize step; the other columns are left unchanged.
		SqlRows.update("update INVOICEHEADER set INVOICENUMBER = ?, STATUS_ID = ?, INVOICEDATE = ?, PAYMENTTERMSDUEDATE = ?, TOTALAMOUNTEXCLVAT = ?,"
				+ " PAYTHISAMOUNT = ?, ROUNDINGAMOUNT = ? where INVOICEHEADER_ID = ?", ih.getInvoiceNumber(), ih.getStatus() == null ? null : ih.getStatus().getID(),
				ih.getInvoiceDate(), ih.getPaymentTermsDueDate(), ih.getTotalAmountExclVAT(), ih.getPayThisAmount(), ih.getRoundingAmount(), ih.getID());
	}

	@Override
	public void updateFinalizationSystemUserAndTimestamp(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The finalization time comes from the database clock, while bind's TIMESTAMP comes from
		// the application server; the user is the inherited getSysUserID.
		SqlRows.update("update INVOICEHEADER set FINALIZATIONTIMESTAMP = current_timestamp, SYSTEMUSER_ID = ? where INVOICEHEADER_ID = ?",
				getSysUserID(), invoiceHeader.getID());
	}

	/** A cancelled invoice no longer carries the finance charges of its lines. */
	@Override
	public void updateFinanceChargeForCancel(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The customer's charges that are on a statement (STATUS 1) with a cutoff on or before the
		// invoice date return to outstanding (0). These are the same rows that
		// existsInvoiceLinesFinanceCharge counts.
		SqlRows.update("update FINANCECHARGE set STATUS = 0 where FINANCECHARGE_ID in (select FC.FINANCECHARGE_ID from FINANCECHARGE FC, INVOICEHEADER IH"
				+ " where IH.INVOICEHEADER_ID = ? and FC.CUSTOMER_ID = IH.CUSTOMER_ID and FC.CUTOFFDATE <= IH.INVOICEDATE and FC.STATUS = 1)", invoiceHeader.getID());
	}

	/** Cancels the invoices: status cancelled (5), amounts to pay 0. */
	@Override
	public void cancelInvoiceHeader(ArrayList invoiceHeaderIds) throws ServerArchipelException {
		// invoice status code 3: cancelled
		long cancelled = obvatia.bl.session.AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
		// The cancelled status ID is looked up once, in the session's locale, before the loop.
		// Each invoice gets it and a pay-this of 0, and its other amounts are kept.
		for (Object id : invoiceHeaderIds) {
			SqlRows.update("update INVOICEHEADER set STATUS_ID = ?, PAYTHISAMOUNT = 0 where INVOICEHEADER_ID = ?", cancelled, id);
		}
	}

	/** An invoice locked by the route assistant is settled automatically; the lock is set here. */
	@Override
	public void setInvoiceHeaderLockAndAutoSettleOnRA(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A header without an INVOICEHEADERCLIENT row is left as it is; no client row is created
		// here.
		SqlRows.update("update INVOICEHEADERCLIENT set LOCKANDAUTOSETTLEONRA = 'Y' where INVOICEHEADER_ID = ?", invoiceHeader.getID());
	}

	@Override
	public void storeUS(PersistentObject ih) throws ServerArchipelException {
		// A header without a US part writes nothing.
		InvoiceHeaderUS us = ((InvoiceHeader) ih).getInvoiceHeaderUS();
		if (us == null) {
			return;
		}
		Long city = us.getTaxCity() == null ? null : us.getTaxCity().getID();
		Long county = us.getTaxCounty() == null ? null : us.getTaxCounty().getID();
		Long states = us.getTaxStates() == null ? null : us.getTaxStates().getID();
		// This is an update-or-insert: no matching row, for example a US part that was never
		// saved, draws a new ID and inserts it. A missing city, county or state stores NULL.
		if (SqlRows.update("update INVOICEHEADERUS set TAXCITY_ID = ?, TAXCOUNTY_ID = ?, TAXSTATES_ID = ? where INVOICEHEADERUS_ID = ?",
				city, county, states, us.getID()) == 0) {
			us.setID(getSequenceNextVal("SEQ_INVOICEHEADERUS"));
			SqlRows.update("insert into INVOICEHEADERUS (INVOICEHEADERUS_ID, TAXCITY_ID, TAXCOUNTY_ID, TAXSTATES_ID) values (?, ?, ?, ?)",
					us.getID(), city, county, states);
			// The header is linked to the new US row only after an insert; after an update, the
			// link is expected to exist already.
			SqlRows.update("update INVOICEHEADER set INVOICEHEADERUS_ID = ? where INVOICEHEADER_ID = ?", us.getID(), ih.getID());
		}
	}

	@Override
	public void createInvoiceSignature(long invoiceHeaderId, String userName, InternalImage signatureImage) throws ServerArchipelException {
		// The key comes from SEQ_INVOICESIGNATURE and the time from the database; a null image
		// stores a NULL signature.
		SqlRows.update("insert into INVOICESIGNATURE (INVOICESIGNATURE_ID, INVOICEHEADER_ID, USERNAME, SIGNATURE, TIMESTAMP) values (?, ?, ?, ?, current_timestamp)",
				getSequenceNextVal("SEQ_INVOICESIGNATURE"), invoiceHeaderId, userName, signatureImage == null ? null : signatureImage.getInternalImageData());
	}

	/** The delivered amount on the invoice's lines of the product, size and finishing method (its caller passes these as contract, line and starch). */
	@Override
	public void updateDeliveredAmountForInvoice(long invoiceHeaderId, long rentalContractId, long rentalLineId, long starchId, double deliveredAmount)
			throws ServerArchipelException {
		// Only lines of this invoice whose product row matches all three IDs get the delivered
		// amount as ADJUSTMENTBILLEDQTY.
		SqlRows.update("update INVOICELINE set ADJUSTMENTBILLEDQTY = ? where INVOICEHEADER_ID = ? and INVOICELINE_ID in (select INVOICELINE_ID"
				+ " from INVOICELINEPRODUCT where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?)", deliveredAmount, invoiceHeaderId,
				rentalContractId, rentalLineId, starchId);
	}

	/** The put-up types of the invoice's lines go back to those of the customer's product list. */
	@Override
	public void restorePutUpForInvoice(long invoiceHeaderId) throws ServerArchipelException {
		// Each product line of the invoice takes the highest put-up type among the matching rows
		// of its customer's product list; a product missing from the list gets NULL.
		SqlRows.update("update INVOICELINEPRODUCT ILP set PUTUPTYPE = (select max(PLPC.PUTUPTYPE) from PRODUCTLISTPERCUSTOMER PLPC, INVOICEHEADER IH, INVOICELINE IL"
				+ " where IL.INVOICELINE_ID = ILP.INVOICELINE_ID and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and PLPC.CUSTOMER_ID = IH.CUSTOMER_ID"
				+ " and PLPC.PRODUCT_ID = ILP.PRODUCT_LINK_ID) where INVOICELINE_ID in (select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID = ?)", invoiceHeaderId);
	}

	// ---- additional info ----

	@Override
	public void cleanAdditionalInfo(long invoiceHeaderId) throws ServerArchipelException {
		// Deletes every extra-info row of the invoice and leaves the payment discounts untouched.
		SqlRows.update("delete from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", invoiceHeaderId);
	}

	/** Deletes the extra information of the invoices, keeping the bank account number and the payment discount when asked. */
	@Override
	public void cleanAdditionalInfo(ArrayList invoiceHeaderIds, boolean persistAccountNumber) throws ServerArchipelException {
		// The discounts are cleared, because persistDiscount is passed as false.
		cleanAdditionalInfo(invoiceHeaderIds, persistAccountNumber, false);
	}

	@Override
	public void cleanAdditionalInfo(ArrayList invoiceHeaderIds, boolean persistAccountNumber, boolean persistDiscount) throws ServerArchipelException {
		cleanAdditionalInfo(null, invoiceHeaderIds, persistAccountNumber, persistDiscount);
	}

	@Override
	public void cleanAdditionalInfo(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds, boolean persistAccountNumber,
			boolean persistDiscount) throws ServerArchipelException {
		// Keeping the account number keeps the extra-info row and clears only ERROR; otherwise the
		// row is deleted. Unless persistDiscount is set, both payment discounts become 0. Each ID
		// is handled in its own statements.
		for (Object id : invoiceHeaderIds) {
			if (persistAccountNumber) {
				SqlRows.update("update INVOICEHEADEREXTRAINFO set ERROR = null where INVOICEHEADER_ID = ?", id);
			} else {
				SqlRows.update("delete from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", id);
			}
			if (!persistDiscount) {
				SqlRows.update("update INVOICEHEADER set PAYMENTDISCOUNT = 0, PAYMENTDISCOUNT2 = 0 where INVOICEHEADER_ID = ?", id);
			}
		}
	}

	/** After finalization only the payment terms description of the extra information is kept. */
	@Override
	public void cleanAdditionalInfoFinal(long invoiceHeaderId, boolean persistDiscount) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<>();
		// The single ID is wrapped so that the list version does the work.
		ids.add(invoiceHeaderId);
		cleanAdditionalInfoFinal(ids, persistDiscount);
	}

	@Override
	public void cleanAdditionalInfoFinal(ArrayList invoiceHeaderIds, boolean persistDiscount) throws ServerArchipelException {
		cleanAdditionalInfoFinal(null, invoiceHeaderIds, persistDiscount, null);
	}

	@Override
	public void cleanAdditionalInfoFinal(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds, boolean persistDiscount,
			FileWriter failedInfoFileWriter) throws ServerArchipelException {
		// Final cleaning keeps the extra-info rows (only ERROR is cleared) and clears the
		// discounts unless asked to keep them.
		cleanAdditionalInfo(progressListener, invoiceHeaderIds, true, persistDiscount);
	}

	@Override
	public void cleanAdditionalInfoOldFinal(long invoiceHeaderId) throws ServerArchipelException {
		// Deletes the invoice's extra-info rows without touching the discounts.
		cleanAdditionalInfo(invoiceHeaderId);
	}

	@Override
	public void cleanAdditionalInfoOldFinal(ArrayList invoiceHeaderIds) throws ServerArchipelException {
		cleanAdditionalInfoOldFinal(null, invoiceHeaderIds);
	}

	@Override
	public void cleanAdditionalInfoOldFinal(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds) throws ServerArchipelException {
		// Deletes the extra-info rows and keeps the discounts.
		cleanAdditionalInfo(progressListener, invoiceHeaderIds, false, true);
	}

	/** Loads the invoice's extra information (payment type and terms) into it. */
	@Override
	public void getInvoiceExtraInfo(PersistentObject po) throws ServerArchipelException {
		InvoiceHeader ih = (InvoiceHeader) po;
		// With several rows, the last one read wins; with none, the header keeps its values. A
		// NULL payment type reads as 0.
		for (Object[] r : SqlRows.rows("select PAYMENTTYPE, PAYMENTTERMSDESCRIPTION from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", ih.getID())) {
			ih.setPaymentType(r[0] == null ? 0 : ((Number) r[0]).intValue());
			ih.setPaymentTermsDescription((String) r[1]);
		}
	}

	// ---- lookups ----

	@Override
	public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException {
		// Looks the number up among invoices, document type 1.
		return getDocumentHeaderByNumber(invoiceNumber, 1);
	}

	@Override
	public InvoiceHeader getDocumentHeaderByNumber(long documentNumber, int documentType) throws ServerArchipelException {
		// Returns null when nothing matches. The query has no order by, so when several headers
		// match, which one is first is not fixed.
		ArrayList<InvoiceHeader> al = loadHeaders("select INVOICEHEADER_ID from INVOICEHEADER where INVOICENUMBER = ? and DOCUMENTTYPE = ?", documentNumber, documentType);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public InvoiceHeader getInvoiceHeaderForARTransaction(long invoiceHeaderId) throws ServerArchipelException {
		// Checks and loads by ID; null when the row does not exist.
		ArrayList<InvoiceHeader> al = loadHeaders("select INVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER_ID = ?", invoiceHeaderId);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public InvoiceHeader getInvoiceHeaderInfoForStralfors(long invoiceHeaderId, Language debtorLanguageId) throws ServerArchipelException {
		return getInvoiceHeaderForARTransaction(invoiceHeaderId);
	}

	@Override
	public Date getInvoiceDateFromInvoiceLine(long ilId) throws ServerArchipelException {
		// Finds the header through the invoice line and returns its invoice date.
		return (Date) SqlRows.value("select IH.INVOICEDATE from INVOICEHEADER IH, INVOICELINE IL where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
				+ " and IL.INVOICELINE_ID = ?", ilId);
	}

	@Override
	public String getEmailAddressForInvoiceHeader(long invoiceHeaderId) throws ServerArchipelException {
		return (String) SqlRows.value("select EMAILADDRESS from INVOICEHEADER where INVOICEHEADER_ID = ?", invoiceHeaderId);
	}

	@Override
	public Date getPaymentTermsDueDate(long invoiceHeaderId) throws ServerArchipelException {
		// The stored value is converted through SqlRows.timestamp and then to a java.sql.Date; no
		// row or NULL gives null.
		Timestamp dueDate = SqlRows.timestamp(SqlRows.value("select PAYMENTTERMSDUEDATE from INVOICEHEADER where INVOICEHEADER_ID = ?", invoiceHeaderId));
		return dueDate == null ? null : new Date(dueDate.getTime());
	}

	/** The due date: the invoice date plus the days, at the end of the month for payment terms type 2. */
	@Override
	public Date getPaymentTermsDueDate(InvoiceHeader invoiceHeader, int paymentType, int numberOfDays) {
		return InvoiceHeaderUtil.getPaymentTermsDueDate(invoiceHeader.getPaymentTermsType(), numberOfDays, 0, invoiceHeader.getInvoiceDate());
	}

	/** The invoice (or statement) loaded in full for its export. */
	@Override
	public PersistentObject getInvoiceInfoForExport(PersistentObject paramPO) throws ServerArchipelException {
		return getInvoiceInfoForExport(paramPO, false);
	}

	@Override
	public PersistentObject getInvoiceInfoForExport(PersistentObject paramPO, boolean isPDFExport) throws ServerArchipelException {
		// Order: the row, then the payment extra info, then the debtor with its billing info. A
		// debtor without a billing info row keeps the defaults of a new CustomerBillingInfo.
		InvoiceHeader ih = (InvoiceHeader) paramPO;
		load(ih);
		getInvoiceExtraInfo(ih);
		if (ih.getDebtor() != null) {
			// the debtor with its billing info: a statement's export reads how the debtor takes its statements
			genericLoadInfo(ih.getDebtor(), Customer.class);
			CustomerBillingInfo info = new CustomerBillingInfo(ih.getDebtor().getID());
			// The billing info delegate is obtained as a bean, not created, so it works on the
			// same transaction.
			obvatia.bl.Main.getBean(obvatia.dal.customer.IPDCustomerBillingInfo.class).loadMinimalInfo(info);
			ih.getDebtor().setCustomerBillingInfo(info);
		}
		return ih;
	}

	@Override
	public PersistentObject getStatementInfoForExport(long paramStatementId) throws ServerArchipelException {
		// The value given is matched against INVOICENUMBER among statements, document type 2.
		return getInvoiceInfoForExport(getDocumentHeaderByNumber(paramStatementId, 2));
	}

	/** The invoice's customer, loaded. */
	@Override
	public PersistentObject getCustomerInfoForPrint(PersistentObject invoice) throws ServerArchipelException {
		InvoiceHeader ih = (InvoiceHeader) invoice;
		// A header not loaded yet is read first, so that its customer ID is known.
		if (ih.getCustomer() == null) {
			loadInfo(ih);
		}
		// A new Customer is loaded by ID, and the header's own customer object is not changed.
		return genericLoadInfo(new Customer(ih.getCustomer().getID()));
	}

	/** The state, city and county that tax the invoice, by the names on its address. */
	@Override
	public TaxAuthoritiesDTO getTaxAuthorities(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		TaxAuthoritiesDTO dto = new TaxAuthoritiesDTO();
		// The city (TYPE 1) and county (TYPE 2) are matched by name against the invoice's address
		// without regard to case. min picks the lowest ID when names repeat, and 0 or less means
		// nothing matched.
		long city = (long) SqlRows.number("select min(CC.CITYCOUNTY_ID) from CITYCOUNTY CC, INVOICEHEADER IH where IH.INVOICEHEADER_ID = ?"
				+ " and upper(CC.NAME) = upper(IH.CITY) and CC.TYPE = 1", invoiceHeader.getID());
		long county = (long) SqlRows.number("select min(CC.CITYCOUNTY_ID) from CITYCOUNTY CC, INVOICEHEADER IH where IH.INVOICEHEADER_ID = ?"
				+ " and upper(CC.NAME) = upper(IH.COUNTY) and CC.TYPE = 2", invoiceHeader.getID());
		// The state comes from the city when one matched, else from the county. For city 0 and
		// county 30, the state is that of CITYCOUNTY 30.
		long state = (long) SqlRows.number("select STATES_ID from CITYCOUNTY where CITYCOUNTY_ID = ?", city > 0 ? city : county);
		dto.setCity(city > 0 ? genericLoadInfo(new CityCounty(city)) : null);
		dto.setCounty(county > 0 ? genericLoadInfo(new CityCounty(county)) : null);
		dto.setState(state > 0 ? genericLoadInfo(new States(state)) : null);
		return dto;
	}

	/** Whether finance charges of the invoice's customer are open up to the invoice date. */
	@Override
	public boolean existsInvoiceLinesFinanceCharge(long invoiceHeaderId) throws ServerArchipelException {
		// Counts the customer's charges already on a statement (STATUS 1) with a cutoff on or
		// before the invoice date.
		return SqlRows.number("select count(*) from FINANCECHARGE FC, INVOICEHEADER IH where IH.INVOICEHEADER_ID = ? and FC.CUSTOMER_ID = IH.CUSTOMER_ID"
				+ " and FC.CUTOFFDATE <= IH.INVOICEDATE and FC.STATUS = 1", invoiceHeaderId) > 0;
	}

	// ---- generated invoices of a period ----

	@Override
	public long existsGeneratedInvoice(long customerId, long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate) throws ServerArchipelException {
		// No invoices are excluded.
		return existsGeneratedInvoice(customerId, businessUnitId, lastDayPrevUnpaidPeriod, currentPeriodToDate, new ArrayList<>());
	}

	/** Whether the customer has an invoice (not a sample, invoice type 9) of the business unit for the route control (its callers pass one). */
	@Override
	public boolean existsGeneratedInvoice(long customerId, long businessUnitId, long invoiceTypeId) throws ServerArchipelException {
		return SqlRows.number("select count(*) from INVOICEHEADER where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ? and ROUTECONTROL_ID = ? and DOCUMENTTYPE = 1"
				+ " and NVL(INVOICETYPE, 0) <> 9", customerId, businessUnitId, invoiceTypeId) > 0;
	}

	/** The ID of an invoice of the customer covering the period after the last unpaid one up to the date; 0 when none. */
	@Override
	public long existsGeneratedInvoice(long customerId, long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate,
			ArrayList excludeInvoiceHeaderIds) throws ServerArchipelException {
		// An invoice overlaps when it ends after the last unpaid day and starts on or before the
		// period's end, and it must not have STATUS_ID 5. For a last unpaid day 10 and a period
		// end 20, an invoice for days 5 to 15 counts, while one ending on day 10 does not.
		for (long id : SqlRows.ids("select INVOICEHEADER_ID from INVOICEHEADER where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ? and DOCUMENTTYPE = 1"
				+ " and ENDDATE > ? and STARTDATE <= ? and nvl(STATUS_ID, 0) <> 5", customerId, businessUnitId, lastDayPrevUnpaidPeriod, currentPeriodToDate)) {
			// contains compares with equals against a Long, so the exclusion list must hold Long
			// values; an Integer 7 does not match the ID 7.
			if (!excludeInvoiceHeaderIds.contains(id)) {
				return id;
			}
		}
		return 0;
	}

	@Override
	public boolean existsGeneratedSampleInvoice(long customerId, long businessUnitId, Date lastDayPrevUnpaidPeriod) throws ServerArchipelException {
		// samples are of invoice type 9 (InvoiceHeaderCreator.setSempleAttributes); one of the date or later counts
		return SqlRows.number("select count(*) from INVOICEHEADER where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ? and DOCUMENTTYPE = 1 and INVOICETYPE = 9"
				+ " and ENDDATE >= ?", customerId, businessUnitId, lastDayPrevUnpaidPeriod) > 0;
	}

	@Override
	public ArrayList getGeneratedInvoicesInAdvance(long customerId, long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate,
			ArrayList excludeInvoiceHeaderIds) throws ServerArchipelException {
		// Only invoices that are not cancelled are returned.
		return getGeneratedInvoicesInAdvance(customerId, businessUnitId, lastDayPrevUnpaidPeriod, currentPeriodToDate, excludeInvoiceHeaderIds, false);
	}

	/** The customer's invoices (of any business unit for -1) that charged in advance for days after the last unpaid period (only cancelled ones when asked). */
	@Override
	public ArrayList getGeneratedInvoicesInAdvance(long customerId, long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate,
			ArrayList excludeInvoiceHeaderIds, boolean cancelledInvoicesOnly) throws ServerArchipelException {
		// A business unit of 0 or less makes the first disjunct true, so every unit matches; the
		// business unit ID is bound twice for that reason.
		ArrayList<InvoiceHeader> al = loadHeaders("select INVOICEHEADER_ID from INVOICEHEADER where CUSTOMER_ID = ? and (? <= 0 or INVOICEBUSINESSUNIT_ID = ?)"
				+ " and DOCUMENTTYPE = 1 and SHOULDGETINADVANCELINES = 'Y' and NEXTPERIODENDDATE > ? and NEXTPERIODSTARTDATE <= ?"
				+ (cancelledInvoicesOnly ? " and STATUS_ID = 5" : " and nvl(STATUS_ID, 0) <> 5"), customerId, businessUnitId, businessUnitId,
				lastDayPrevUnpaidPeriod, currentPeriodToDate);
		// Excluded IDs are dropped after loading, and a null list excludes nothing; as above, the
		// list must hold Long values to match.
		al.removeIf(ih -> excludeInvoiceHeaderIds != null && excludeInvoiceHeaderIds.contains(ih.getID()));
		return al;
	}

	/** The invoices of the customer (its caller passes the customer's ID) charged in advance and not credited yet. */
	@Override
	public ArrayList getPrevInvoicesInAdvToBeCredited(long invoiceHeaderId) throws ServerArchipelException {
		// Oldest invoice date first; an invoice counts as not credited when CREDITED is NULL or 0.
		return loadHeaders("select INVOICEHEADER_ID from INVOICEHEADER where CUSTOMER_ID = ? and DOCUMENTTYPE = 1 and SHOULDGETINADVANCELINES = 'Y'"
				+ " and nvl(CREDITED, 0) = 0 and nvl(STATUS_ID, 0) <> 5 order by INVOICEDATE", invoiceHeaderId);
	}

	/**
	 * The other split-up invoices of an invoice: its callers pass the invoice's ID, customer, date,
	 * invoice frequency and business unit (not the wearer, debtor, type and language the names say).
	 */
	@Override
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long wearerId, long debtorId, Date invoiceDate, long invoiceTypeId, long languageId)
			throws ServerArchipelException {
		// Uses no appendix type and no split-up code.
		return getAddSplitUpInvoices(wearerId, debtorId, invoiceDate, invoiceTypeId, languageId, 0, null);
	}

	@Override
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long wearerId, long debtorId, Date invoiceDate, long invoicetypeId, long languageId,
			int appendixTypeId, String addSplitUpCode) throws ServerArchipelException {
		// The first argument is the invoice to leave out, and only headers with SPLITLEVEL above 0
		// are returned.
		return loadHeaders("select INVOICEHEADER_ID from INVOICEHEADER where INVOICEHEADER_ID <> ? and CUSTOMER_ID = ? and INVOICEDATE = ? and INVOICEFREQUENCY_ID = ?"
				+ " and INVOICEBUSINESSUNIT_ID = ? and DOCUMENTTYPE = 1 and SPLITLEVEL > 0", wearerId, debtorId, invoiceDate, invoicetypeId, languageId);
	}

	@Override
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long wearerId, long debtorId, Date invoiceDate, long invoicetypeId, long languageId,
			int appendixTypeId, String addSplitUpCode, boolean addOrDelete, boolean autoEfective) throws ServerArchipelException {
		// Passes the arguments on without the two extra flags.
		return getAddSplitUpInvoices(wearerId, debtorId, invoiceDate, invoicetypeId, languageId, appendixTypeId, addSplitUpCode);
	}

	/** The quantity of washes billed to the customer for the product in the period. */
	@Override
	public int getWashBilledQuantity(long customerId, long rentalLineId, long starchId, long spinId, boolean deductCredits, Date fromDate, Date toDate)
			throws ServerArchipelException {
		// Uses no pay split code and includes credited invoices.
		return getWashBilledQuantity(customerId, rentalLineId, starchId, spinId, deductCredits, fromDate, toDate, -1, true);
	}

	@Override
	public int getWashBilledQuantity(long customerId, long rentalLineId, long starchId, long spinId, boolean deductCredits, Date fromDate, Date toDate,
			long paySplitCodeLinkId, boolean includeCreditedInvoices) throws ServerArchipelException {
		// The last parameter binds deductCredits against 'Y'. When it matches, negative (credit)
		// quantities are summed too; otherwise only positive BILLEDQTY counts. Leaving out
		// credited invoices keeps only headers whose CREDITED is NULL or 0.
		return (int) SqlRows.number(WASH_BILLED + (includeCreditedInvoices ? "" : " and nvl(IH.CREDITED, 0) = 0"), customerId, rentalLineId,
				starchId, spinId, fromDate, toDate, deductCredits);
	}

	@Override
	public Hashtable getWashBilledQuantityPerYearWeek(long customerId, long rentalLineId, long starchId, long spinId, boolean deductCredits, Date fromDate,
			Date toDate) throws ServerArchipelException {
		// Results go into a new table.
		return getWashBilledQuantityPerYearWeek(customerId, rentalLineId, starchId, spinId, deductCredits, fromDate, toDate, -1, new Hashtable());
	}

	/** The billed wash quantities (Long) by year * 100 + week (Long) of the invoice's end date, added into the given table. */
	@Override
	public Hashtable getWashBilledQuantityPerYearWeek(long customerId, long rentalLineId, long starchId, long spinId, boolean deductCredits, Date fromDate,
			Date toDate, long paySplitCodeLinkId, Hashtable result) throws ServerArchipelException {
		// The text replace depends on WASH_BILLED starting with exactly "select nvl(sum(". It adds
		// the key year * 100 + week as the first column, so week 5 of a year gives the year times
		// 100 plus 5, one row per key.
		for (Object[] r : SqlRows.rows(WASH_BILLED.replace("select nvl(sum(", "select IH.ENDYEAR * 100 + IH.ENDWEEK, nvl(sum(")
				+ " group by IH.ENDYEAR, IH.ENDWEEK", customerId, rentalLineId, starchId, spinId, fromDate, toDate, deductCredits)) {
			Long yearWeek = ((Number) r[0]).longValue();
			// Values already in the table must be Long, or the cast fails. The new quantity is
			// added to an existing entry, so several calls can add up into one table.
			Long before = (Long) result.get(yearWeek);
			result.put(yearWeek, (before == null ? 0 : before) + ((Number) r[1]).longValue());
		}
		return result;
	}

	/** Its callers pass the product, size and finishing method as rental line, starch and spin. */
	private static final String WASH_BILLED = "select nvl(sum(IL.BILLEDQTY), 0) from INVOICEHEADER IH, INVOICELINE IL, INVOICELINEPRODUCT ILP"
			+ " where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and ILP.INVOICELINE_ID = IL.INVOICELINE_ID and IH.CUSTOMER_ID = ? and ILP.PRODUCT_ID = ?"
			+ " and ILP.SIZEDEFINITION_ID = ? and ILP.FINISHINGMETHOD_ID = ?"
			+ " and IH.INVOICEDATE between ? and ? and (? = 'Y' or IL.BILLEDQTY > 0)";

	/** The additional data of the invoice's appendix: the wearer lines of its product lines. */
	@Override
	public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceNumber) throws ServerArchipelException {
		// Matches by invoice number across every document type. Each element is an Object[] of
		// line number, code, description, billed quantity and amount.
		return new ArrayList<>(SqlRows.rows("select IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.BILLEDQTY, IL.AMOUNT from INVOICELINE IL, INVOICEHEADER IH"
				+ " where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and IH.INVOICENUMBER = ? order by IL.LINENUMBER", invoiceNumber));
	}

	/** The appendixes of the invoice's customer that the criteria (on the appendix) select; callers pass the invoice's ID. */
	@Override
	public ArrayList<InvoiceAppendix> getAppendixesToPrintForInvoiceWithSC(long appendixNumber, SelectionCriteria scAppendix, boolean printOutOnlyAppWithContent,
			boolean appendixWithPrice, boolean selectPayingIH) throws ServerArchipelException {
		ArrayList<InvoiceAppendix> al = new ArrayList<>();
		// params puts the invoice ID first and then the criteria values, in the same order as the
		// placeholders that and adds. Each appendix found is loaded in full.
		for (long id : SqlRows.ids("select IA.INVOICEAPPENDIX_ID from INVOICEAPPENDIX IA, CUSTOMERINVOICEAPPENDIX CIA, INVOICEHEADER IH"
				+ " where CIA.INVOICEAPPENDIX_ID = IA.INVOICEAPPENDIX_ID and CIA.CUSTOMER_ID = IH.CUSTOMER_ID and IH.INVOICEHEADER_ID = ?" + and(scAppendix)
				+ " order by IA.INVOICEAPPENDIX_ID", params(scAppendix, appendixNumber))) {
			InvoiceAppendix appendix = new InvoiceAppendix();
			appendix.setID(id);
			al.add(genericLoadInfo(appendix));
		}
		return al;
	}

	// ---- collections ----

	@Override
	public ArrayList getCollection(SelectionCriteria selCrit, String extraParameters) throws ServerArchipelException {
		return getCollection(selCrit, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selCrit, Boolean includeDetails) throws ServerArchipelException {
		// A null includeDetails counts as false.
		return getCollection(selCrit, includeDetails != null && includeDetails.booleanValue());
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selCrit, String string, boolean asc, boolean includeDetails) throws ServerArchipelException {
		return getCollection(selCrit, includeDetails);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selCrit, String parameter, boolean ascending, String secondParameter, boolean secondAscending,
			int fetchSize, boolean oracle, String criteria, boolean firstParameter) throws ServerArchipelException {
		return getCollection(selCrit, false);
	}

	/** The documents of this kind matching the criteria, in number order, their lines loaded too when asked. */
	@Override
	public ArrayList getCollection(SelectionCriteria selCrit, boolean includeDetails) throws ServerArchipelException {
		// No condition is added beyond the criteria.
		return getCollection(selCrit, "", includeDetails);
	}

	private ArrayList<InvoiceHeader> getCollection(SelectionCriteria selCrit, String condition, boolean includeDetails) throws ServerArchipelException {
		// DOCUMENTTYPE takes the first placeholder, so params starts with documentType. The
		// condition text must carry no placeholders, because params adds none for it.
		ArrayList<InvoiceHeader> al = loadHeaders("select INVOICEHEADER_ID from INVOICEHEADER where DOCUMENTTYPE = ?" + condition + and(selCrit)
				+ " order by INVOICENUMBER", params(selCrit, documentType));
		if (includeDetails) {
			// Lines are loaded with one query per header.
			for (InvoiceHeader ih : al) {
				loadDetails(ih);
			}
		}
		return al;
	}

	@Override
	public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria selCrit, String sortProperty, boolean sortOrder) throws ServerArchipelException {
		return getCollectionByRouteControlNotNull(selCrit, sortProperty, sortOrder, null, true, false);
	}

	@Override
	public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria selCrit, String sortProperty, boolean sortOrder, String secondSortProperty,
			boolean secondSortOrder, boolean includeDetails) throws ServerArchipelException {
		// Only headers with a route control are returned.
		return getCollection(selCrit, " and ROUTECONTROL_ID is not null", includeDetails);
	}

	/** The column of a property of the criteria: an object's ID column, else the property's name. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Locale.ROOT keeps the upper-casing the same in every locale. An object property gets
		// _ID, so routeControl becomes ROUTECONTROL_ID, while invoiceDate becomes INVOICEDATE. The
		// lookup is case-sensitive, so RouteControl maps to ROUTECONTROL.
		String column = property.toUpperCase(java.util.Locale.ROOT);
		return OBJECT_PROPERTIES.contains(property) ? column + "_ID" : column;
	}

	private static final List<String> OBJECT_PROPERTIES = java.util.Arrays.asList("customer", "debtor", "routeControl", "stop", "invoiceBusinessUnit",
			"status", "currency", "costCenter", "invoiceFrequency", "routeStop", "payByCustomer");

	/** " and (conditions)" of the criteria, or nothing. */
	protected String and(SelectionCriteria sc) {
		// getSQLWhere returns null for criteria without conditions, and then nothing is added.
		String where = getSQLWhere(sc);
		return where == null ? "" : " and (" + where + ")";
	}

	/** The first parameters followed by the values of the criteria's conditions. */
	protected static Object[] params(SelectionCriteria sc, Object... first) {
		// The first values come first, then for each condition: each element of an IN collection,
		// nothing for IS NULL and IS NOT NULL, otherwise its value. For first 1, status = 5 and
		// customer IN [3, 4], the result is [1, 5, 3, 4]. Null criteria give only the first
		// values.
		ArrayList<Object> al = new ArrayList<>(java.util.Arrays.asList(first));
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			if (co.relOperator == SelectionCriteria.IN && co.value instanceof java.util.Collection) {
				al.addAll((java.util.Collection<?>) co.value);
			} else if (co.relOperator != SelectionCriteria.IS_NULL && co.relOperator != SelectionCriteria.IS_NOT_NULL) {
				al.add(co.value);
			}
		}
		return al.toArray();
	}

	/** The headers with the IDs the query selects, each loaded. */
	protected ArrayList<InvoiceHeader> loadHeaders(String sql, Object... params) throws ServerArchipelException {
		ArrayList<InvoiceHeader> al = new ArrayList<>();
		// Each selected ID is loaded with its own LOAD query, in the order the query returns them.
		for (long id : SqlRows.ids(sql, params)) {
			InvoiceHeader ih = new InvoiceHeader(id);
			loadInfo(ih);
			al.add(ih);
		}
		return al;
	}

	/** The processing business unit of the invoice's AR transaction: that of its lines, else the given default. */
	@Override
	public BusinessUnit getProcessBUForARTransaction(long invoiceHeaderId, boolean isDirectInvoice, long defaultBusinessUnitId) throws ServerArchipelException {
		// nvl(max(...), ?) falls back to the default when the invoice has no lines or none has a
		// processing unit; max picks the highest ID when the lines differ. The default is bound
		// first because its placeholder comes first.
		long id = (long) SqlRows.number("select nvl(max(PROCESSINGBUSINESSUNIT_ID), ?) from INVOICELINE where INVOICEHEADER_ID = ?", defaultBusinessUnitId,
				invoiceHeaderId);
		// A result of 0 or less, including such a default, gives null instead of a BusinessUnit.
		return id > 0 ? new BusinessUnit(id) : null;
	}

	// ---- members of the interface that no part of this server calls ----

	private static UnsupportedOperationException unused() {
		return new UnsupportedOperationException("Not used by this server");
	}

	@Override
	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeaderForRouteCheckIn(RouteControl rc) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getCollectionByMissingPrice(SelectionCriteria selCrit,String sortProperty,boolean ascending) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getCollectionMemoryImprovByMissingPrice(SelectionCriteria selCrit, String sortProperty, boolean ascending) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getCollectionMemoryImprov(SelectionCriteria selCrit, String secondSortProperty, boolean ascending) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria selCrit, String parameter, boolean ascending, String secondParameter, boolean secondAscending, int fetchSize, boolean oracle, String criteria, boolean firstParameter) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceHeaderStatus(long invoiceHeaderId,long statusId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesToPrintForRouteControls(List<RouteControl> rcCollection, boolean isFinal) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList dnCollection) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateSubsetExtraInfo(PersistentObject ppo, Date periodToDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existsCreditedRestoreInvWithUnsettledCredit(long customerId, long pBusinessUnitId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existsInvoice(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceAppendixesToPrint(long customerId,long businessUnitId, long plantId, long routeId, long debtorId, long languageId, Date lastDayPrevUnpaidPeriod, Date currentPeriodFromDate, ArrayList manualInvoices, boolean isInvoicesMerge, boolean isRentalsFirst) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceAppendixesToPrint(ArrayList invoiceHeaders, ArrayList appendixes) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerId,long businessUnitId, String invoiceNumber,boolean settled, long debtorId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerId,long businessUnitId, String invoiceNumber,boolean settled, long debtorId, ArrayList excludeInvoiceHeaderIds) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long wearerId, long businessUnitId, String invoiceNumber,boolean settled, long debtorId, ArrayList excludeInvoiceHeaderIds, boolean excludeCreditedAndFinalisedInv) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesToPrint(long customerId,long languageId,long businessUnitId, long plantId, long routeId, long debtorId, Date lastDayPrevUnpaidPeriod, Date currentPeriodFromDate, long splitUpCode, boolean isInvoicesMerge, boolean isRentalsFirst, boolean isAddWashesToRental, boolean isAptlyResortPC, boolean isAddItemsPrice, boolean isSortSplitUp, boolean isAlphabRental, int sortingMode, boolean isOneInvoiceLinePerItem, boolean isAptlyResortFin, boolean isAddSplitUpScan, long appUserId, long formVersionId, boolean forceSortingByOffice, boolean ignoreIgnoreSplitUpCodeLinks, int bithArtSerNrEntry, long recIdLastProcess, boolean replaceProductDescr, boolean invIndex) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getConsolidatedInvoicesToPrint(Date periodToDate, long customerId,long businessUnitId, long plantId, long routeId, long debtorId, long populationId, Date periodFrom,Date periodTo, long wearerId, boolean rentalsFirst) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getConsolidatedInvoicesToPrint(Date periodToDate, long customerId,long businessUnitId, long plantId, long routeId, long debtorId, long populationId, Date periodFrom,Date periodTo, long wearerId, boolean rentalsFirst, boolean forEU, boolean includeCreditInvoices, boolean finalize) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList<InvoiceHeader> getConsolidatedInvoicesToPrint(Date periodToDate, long customerId,long businessUnitId, long plantId, long routeId, long debtorId, long populationId, Date periodFrom,Date periodTo, long wearerId, boolean rentalsFirst, boolean forEU, boolean includeCreditInvoices, boolean finalize, boolean reprint, long transportRouteNumber) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesToDelete(int type,long customerId,long languageId,long businessUnitId, long plantId, long routeId, long debtorId, Date lastDayPrevUnpaidPeriod, Date currentPeriodFromDate, boolean isInvoicesMerge, boolean isRentalsFirst,int sortingMode, boolean sortSplitUp, boolean sortAlphabRental, boolean isOneInvoiceLinePerItem, long appUserId, long formVersionId, boolean forceSortingByOffice) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void loadWithLock(PersistentObject po) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public long getParentInvoiceID(long childInvoiceID) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getChildsOfConsolidatedInvoice(long parentInvoiceID) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public int checkARTransactionForInvoice(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void setInvoiceToNullInHistoryTables(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public Date getMinInvoiceDate() throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getTaxPercentages(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceNumbersForStop(Stop stop) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForStop(Stop stop, long debtorId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void removeInvoiceHeaders(ArrayList invoiceHeaderIds) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getSpecChargeCodes(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public double getPreviousBalanceForStatement(Date fromDate, Customer business, Customer intStatementRecipient) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public double getOldTransactionsAmountByDays(long customerId, int oldDaysIntervalFrom, int oldDaysIntervalTo) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getGeneratedInvoiceHeaders(long customerId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getManualInvoiceHeaders(long customerId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForEdiFAKT(long customerId, long businessUnitId, long plantId, long routeId, long debtorId, long invoiceTypeId, Date lastDayPrevUnpaidPeriod, Date currentPeriodFromDate, boolean isInvoicesMerge, boolean isRentalsFirst) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existsInvoiceWithEndDateBiggerThanCutOffDate(Date currentCutOffDate, long customerId, long businessUnitId, long invoiceType) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getPreviousFinalInvoice(long wearerId, Date invoiceStartDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getPreviousFinalInvoice(long wearerId, Date invoiceStartDate, long businessUnitId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void loadUSInfo(PersistentObject ih) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateChildInvoices(ArrayList childInvoices, Status status, InvoiceHeader consInvoiceHeader, boolean doNotExportPayCust, boolean onlyZeroPayCust, boolean updateOnlyNullPayCust) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList<InvoiceHeader> getInvoicesReadyToSend(long invoiceHeaderId, int invoiceType, boolean rentalsFirst, boolean prodOrContact) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForEDIFaktSeeburger(long businessUnitId, Date fromDate, Date toDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForEDIFaktRipplinger(long invoiceNumber, Date fromDate, Date toDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForEDIFaktVolvo(long debtorId, Date fromDate, Date toDate, String reference) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForAvenanceExport(long debtorId, Date fromDate, Date toDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean isInvoiceAppendixDefinedForCustomer(long debtorId, int appendixType) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getAppendixesToPrintForInvoice(long invoiceHeaderId, int appendixType, boolean printOnlyAppendixWithNotes, boolean appendixWithPrice) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getAppendixesToPrintForInvoice(long invoiceHeaderId, int appendixType, boolean onlyNotesWithContent, boolean appendixWithPrice, boolean selectPayingIH) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getInvoiceInfoForPrinting(long invoiceHeaderId, int appendixType) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceInfoFromPayByListForPrinting(long payByList, long businessUnitId, Date periodFromDate, Date periodToDate, String searchFilter, String searchType) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public int getPaymenttypeForPayByCustomer(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void fillInvoiceExtraInfoForAcceptGiro(InvoiceHeader invoiceHeader, boolean generateHash) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void restoreCutOffDate(long customerId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void restoreCutOffDate() throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean isLastGeneratedInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getNotFinalizedInvoices(long customerId, long businessUnitId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getNotFinalizedInvoices(long customerId, long businessUnitId, long invoiceType) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existsNotInvoicedInfo(String installLink, long wearerId, long stopId, boolean isShift, boolean isPutUp, boolean isWash) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public int getFirstRouteNumberForDateAndCustomer(long wearerId, Date splitUpDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void loadOnlyDebtorAndSplitUpCode(InvoiceHeader ih) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public String getGeneralInvoiceRemark(long invoiceTypeId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public long getCustomerInvoiceByNumberAndType(int creditCustomer, long invoiceNumber) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void exportOracleAccountReceivableInvoiceInfo(ABSResourceBundle res, final PlantProcess plantProcess, final String periodFinalizeDate, final NumberFormat numberFormat) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public String getConsolidatedInvoiceLayout(long invoiceTypeId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceCollectionForRotaformExport(Date finalDate, Date nextFinalDate , ArrayList invoiceTypeIds) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getChildInvoicesRotaformExport(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoicesForRotaFormAndDocuware(long invoiceTypeId, long invoiceNumber, Date invoiceDate, boolean isParentGla870) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoicesForRotaFormAndDocuware(long invoiceTypeId, long invoiceNumber, Date invoiceDate, boolean isParentDocuware, boolean isParentGla870) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getInvoiceInfoForDocuware(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getAllInvoicesForDocuwareExport() throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateConsInvoiceLayout(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void actionsBeforeCleanUp(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void actionsAfterCleanUp(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaderIds, boolean persistAccountNumber) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getChildrenOfConsolidatedInvoice(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public int countStepsCleanAdditionalInfo() {
		throw unused();
	}

	@Override
	public int countStepsCleanAdditionalInfoOldFinal() {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForStralforsExport() throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForStralforsExport(long customerId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getInvoiceInfoForStralforsExport(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForStralforsExport(long wearerId, long businessUnitId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceForStralfors(long customerId, long businessUnitId, Date fromDate, Date toDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public BusinessUnit getStralforsProcessingBU(long customerId, Language debtorLanguage) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getChildFrontPageInfoForStralforsExport(long invoiceHeaderId, Language debtorLanguageId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getAllChildsForPayByDeatilStralforsExport(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void loadDebtorInfoForPrint(PersistentObject po) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList<InvoiceHeader> getEUInvoicesForWeb(Date invoiceDate, long invoiceHeaderId, boolean tot) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public List<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public List<InvoiceHeader> getExportResendPostingToAxapta(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public List<InvoiceHeader> getExportResendPostingToAxapta(long invoiceNumber, long invoiceTypeId, Date periodFromDate, Date periodToDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void export_AxaptaDK(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public int hasChildInvoiceInAdvance(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoicesForUndExport(long invoiceHeaderId, Date pDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForUndExport(ArrayList pInvoiceIdsColl, Date pDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void createOrUpdateEDIInfo(InvoiceHeader invoiceHeader, boolean pCopyFromDBToPO) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void disconnectIHFromRC(InvoiceHeader invoiceHeader, boolean updateExportInvoiceStatusStop) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getPreviousDirectOrPeriodicalInvoice(long customerId, Date currentPeriodFromDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesToCorrectForInAdvanceLines(long wearerId, Date lastDayPrevUnpaidPeriod, long businessUnitId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getGeneratedInvoiceInAdvance(long wearerId, long businessUnitId, Date lastDayPrevUnpaidPeriod, Date currentPeriodToDate, ArrayList excludeInvoiceHeaderIds) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList invoiceRouteControls) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceHeadersForSchedule(long businessUnitId, long invoiceTypeId, boolean forExport) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updatePrintDate(ArrayList cols, boolean canBeNull) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceJob(ArrayList cols, long jobId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public String getIncompleteEDIInformation(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceExtraPayCustForFinalizeInvoices(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public long getNoOfCreditedChildrenForConsolidatedInvoices(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void connectIHToRC(InvoiceHeader invoiceHeader, RouteControl rc, Stop stop) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public String getExportInvoiceForPDA(long invoiceHeaderId, ArrayList periodPutops, int tripStopNumber, double costCenters) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForPDAStop(Stop pdaStop, long wearerId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public String getInvoiceLayout(long invoiceTypeId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceDateForInvoiceHeaders(ArrayList ihColl, Date periodToDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean getNotFinalizedInvoicesPerActivity(long customerId, long activityId, long businessUnitId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(Date currentCutOffDate, long customerId, long activityId, long businessUnitId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean checkInvoicesForPayByCustomer(long payByCustomerId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public Customer getCustomerFromInvoiceNumber(long invoiceNumber) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getSimpleCollection(SelectionCriteria selCrit, long sortProperty, boolean useDialect) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public Customer getCustInfoForFinancialDetails(long customerId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long srOrderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public BigDecimal getInvoiceHeaderReference(long invoiceHeaderId) {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesToPrintForBatches(ArrayList batchNumbers) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void loadMinInfo(InvoiceHeader ih) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateCostCenterHistInvDataStatus(long costCenterId, long statusId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceHeadersForCleanUpHistInvData(ScheduledProcessLogFile logFile) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesForStralforsExportDTO(long customerId, long businessUnitId, long connectedBU) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader fromDTOToInvoiceHeader(DTOInvoiceHeaderForExportStralfors dto) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean hasCreditedInvoiceLines(long invoiceHeaderId, boolean isActivity) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existNotExportedInvStralfors(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existNotExportedInvItella(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public long getCustomerWithNotSettledInvoice(ArrayList invoiceIds, Date periodToDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceHeaderForCancelStop(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceHeaderForCancelStop(ArrayList invoiceHeaderIds) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void getDiscountInfoFromIHEI(PersistentObject po) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateChanges_Customer_Wearer(long newWearerId, long oldWearerId, Date periodToDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public int getInvoiceCredited(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceRouteNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateDueDateForInvoicesAfterGenerateStatement(Date dueDate, Customer customer, long statementNumber) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateBankAccount(long instJobId, String accUpdateType, long bankAccount) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateInvoiceLineExcessAmountForCredit(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public long getPayByCustomerFromInvoiceNumberAndType(int creditCustomer, long invoiceNumber) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean updateTotalPlusTotalMinusAdj(InvoiceHeader ih) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(long parentInvoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoiceDTOsForPDAStop(Stop stop, long debtorId, boolean expressStopOnly, double totalAmount) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existsInvoiceFinalized(ArrayList routeControls) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getGeneratedInvoiceHeaders(long customerId, Date fromDate, boolean eligibleForFinalization) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getRedelivInvoiceHeaders(long wearerId, Date lastDayPrevUnpaidPeriod) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getManualInvoiceHeaders(long wearerId, Date fromDate, boolean instantCustomerStopsForInvoice) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public Date getLastDayInvoicePeriod(ArrayList invoiceIds) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateParentForConsolidatedInvoice(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void lockInvoiceHeaders(ArrayList<Long> data) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public Map<Integer, Object> callAccPacExport(long ihInvoiceNumber) throws SQLException {
		throw unused();
	}

	@Override
	public void removeInvoicesWithOustandingSERfromCollection(ArrayList ihIds) {
		throw unused();
	}

	@Override
	public double callBudgetPrice(long customerId, CustomerBudgetDefinition budgetDef, InvoiceHeader ih) throws SQLException {
		throw unused();
	}

	@Override
	public void importReconciliationFile(String file, long uploadMode) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void importNotReconciliatedPayments(String file, long uploadMode) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public long exportCustomerData(long wearerId, boolean writeIntoFile, String fileName, String lastSystemDate, long accountId, long financialYearId, Date periodFromDate, Date periodToDate) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void processPaymentTransaction(PaymentTransaction paymentTransaction, long payCustId, String fileName, long bankSettingId) throws SQLException {
		throw unused();
	}

	@Override
	public void processOpenCredit(PaymentTransaction paymentTransaction, long payCustId, String fileName, long bankSettingId) throws SQLException {
		throw unused();
	}

	@Override
	public ArrayList<InvoiceHeader> getClientInvoicesToExportToPDF() throws ServerArchipelException {
		throw unused();
	}

	@Override
	public PersistentObject getClientInvoiceInfoForExport(PersistentObject po) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existsInvoice(long invoiceHeaderId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList<InvoiceHeader> getBrothersPartofConsolidatedInvoice(long parentInvoiceId, String invoiceNumberFrom) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean hasTestInvoices(long wearerId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routeControls) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void removeAllSampleInvoices() throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean existsEDIInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void deleteTempTableInvoiceHeadersForCleanUpHistInvData() throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList<Long> getStatementsForExportToPDF(long customerId, int pDebtorCreType, boolean pPreviewInvInPDF, boolean pResendEmail, int statementCopies) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public InvoiceHeader getPreviousDirectGeneratedInvoice(long customerId, long businessUnitId) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void loadInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public List<InvoiceHeader> getInvoiceHeadersForVertexBatchControl(long previousUploadedInvoiceNumber, boolean finalized) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean isOpenCashApplication(long invoiceNumber, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList<InvoiceHeader> loadPrintDate(ArrayList<InvoiceHeader> invoiceHeaders) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void removeInvoiceRouteInfo(ArrayList invoiceHeaderIds) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public ArrayList getInvoicesToPrintWithoutAppendix(long customerId, long languageId, long businessUnitId, long plantId, long routeId, long debtorId, Date lastDayPrevUnpaidPeriod, Date currentPeriodFromDate, boolean isInvoicesMerge) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateCreditInvoiceSeries(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public void updateCreditInvoiceSeriesForChildInvoices(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw unused();
	}

	@Override
	public boolean isInvoiceHeaderLockAndAutoSettleOnRA(long customerNumber) throws ServerArchipelException {
		throw unused();
	}
}
