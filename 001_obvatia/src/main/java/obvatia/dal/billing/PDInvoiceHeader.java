package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.DTOExportClieop03;
import obvatia.bl.billing.ExportAutomaticCollectionFileClieop03;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.CharacteristicCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dto.DTONumber;
import obvatia.dto.ra.InvoiceForRouteStopDTO;
import obvatia.dto.ws.taxhu.DTOCreditedInvoiceInfo;
import obvatia.dto.ws.taxhu.DTOCustomerInfo;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Final Spring repository implementing IPDInvoiceHeader and IOpenAmountARTransaction on top of
 * PDGenericInvoiceHeader. It relies on that class's helpers (prepareConditionsForSqlInSplitted,
 * getParams, getRowCount, getEquivalentORStatement, the open-amount SQL builders and getSession)
 * to build IN lists, count rows and reach the current session.
 */
@Repository
public final class PDInvoiceHeader extends PDGenericInvoiceHeader implements IPDInvoiceHeader, IOpenAmountARTransaction {

	/**
	 * Invoice-type selectors for the HU tax export. getSQLStringInvoicesForHUTaxExport maps each
	 * selector to one of the three condition strings below, and mapResultSetInvoicesForExportHU
	 * loads credited-invoice details only for EXPORT_CREDIT_INVOICES_TO_HUTAX.
	 */
	public static final int EXPORT_REGULAR_INVOICES_TO_HUTAX = 1;
	public static final int EXPORT_CONSOLIDATE_INVOICES_TO_HUTAX = 2;
	public static final int EXPORT_CREDIT_INVOICES_TO_HUTAX = 3;
	
	/**
	 * Selects consolidated invoices, meaning rows that are their own parent:
	 * PARENTINVOICEHEADER_ID equals INVOICEHEADER_ID.
	 */
	private static final String CONDITION_FOR_CONSOLIDATED_INVOICES_TO_EXPORT_TO_HUTAX 
			= "   and IH.PARENTINVOICEHEADER_ID = IH.INVOICEHEADER_ID \n";
	
	/**
	 * Selects regular invoices, which have neither a parent nor a credited invoice. nvl turns NULL
	 * into 0, so a missing link and a zero link are treated alike.
	 */
	private static final String CONDITION_FOR_REGULAR_INVOICES_TO_EXPORT_TO_HUTAX 
			= "   and nvl(IH.PARENTINVOICEHEADER_ID, 0) = 0\n"
			+ "   and nvl(CREDITEDINVOICEHEADER_ID, 0) = 0\n";
	
	/**
	 * Selects credit invoices, which have no parent but point to a credited invoice with an ID
	 * above zero. mapResultSetInvoicesForExportHU then reads that ID from the last selected
	 * column.
	 */
	private static final String CONDITION_FOR_CREDITED_INVOICES_TO_EXPORT_TO_HUTAX 
			= "   and nvl(IH.PARENTINVOICEHEADER_ID, 0) = 0\n"
			+ "   and nvl(IH.CREDITEDINVOICEHEADER_ID, 0) > 0\n";

	
	/**
	 * Shared select for both HU tax export queries. It has two placeholders, status then document
	 * type, and ends inside the WHERE clause so that a type condition and further filters can be
	 * appended, each starting with "and". Its 22 columns are read by position in
	 * mapResultSetInvoicesForExportHU. Any reordering, addition or removal here must be mirrored
	 * there, and CREDITEDINVOICEHEADER_ID must stay last.
	 */
	private static final String SELECT_FIELDS_FOR_EXPORT_INVOICES_HU 
		= "select IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.ZIPCODE, IH.COUNTY, IH.CITY, IH.STREET,IH.HOUSENUMBER, "
			+ "IH.INVOICEDATE, IH.STARTDATE, IH.ENDDATE, IH.FINALIZATIONTIMESTAMP, IH.PAYTHISAMOUNT, IH.TOTALAMOUNTEXCLVAT, IH.ROUNDINGAMOUNT, \n"
			+ "\t\t\t\t\t\t\t\t(select V.TAXFULLFIMENTDATE from V_INVOICEHEADER_SMG V where V.INVOICEHEADER_ID = IH.INVOICEHEADER_ID),"
			+ " CU.VATNUMBER, CU.LEGALNAME, "
			+ "(select C.CODE from COUNTRY C where C.COUNTRY_ID = CU.COUNTRY_ID) CONTRYCODE,\n"
			+ "\t\t\t\t\t\t\t\tCR.CODE CURRENCYCODE, CR.DECIMALS, CR.INVOICEAMOUNTDECIMALS,"
			+ " IH.CREDITEDINVOICEHEADER_ID\n"
			+ "  from INVOICEHEADER IH, BUSINESSUNIT BU, CUSTOMER CU, CURRENCY CR\n"
			+ " where BU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID\n"
			+ "   and IH.CURRENCY_ID = CR.CURRENCY_ID\n"
			+ "   and IH.STATUS_ID = ?\n"
			+ "   and IH.DOCUMENTTYPE = ? \n"
			+ "   and IH.BILLTOCUSTOMER_LINK_ID = CU.CUSTOMER_ID\n";
	
	
	/**
	 * Used only by collectDataAndCallExportClieop03 to load a status row by type and code. It is
	 * dereferenced without a null check, so it must be set before that method runs.
	 */
	private IPDStatus pdStatus;

	/**	
	 * Default constructor
	 */
	public PDInvoiceHeader() {
		super("SEQ_INVOICE_", 1);
	}

	/**
	 * Copies INVOICEHEADER.REFERENCE into the given header. Because of the wasNull check, a NULL
	 * column leaves the header's current reference untouched instead of overwriting it. A missing
	 * row changes nothing.
	 */
	@Override
	public void loadInfoForExportFIBU(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlString = "SELECT reference FROM InvoiceHeader WHERE invoiceHeader_id = ?";
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, invoiceHeader.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				BigDecimal ref = rs.getBigDecimal(1);
				if (!rs.wasNull())
					invoiceHeader.setReference(ref);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	
	/**
	 * Sets the header's invoice date from the row with its ID. Unlike loadInfoForExportFIBU there
	 * is no wasNull check, so a NULL date is written into the header as null. A missing row leaves
	 * the header unchanged.
	 */
	@Override
	public void loadInvoiceDateForExportFIBU(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlString = "SELECT j.invoicedate FROM invoiceheader j WHERE j.invoiceheader_id = ?";
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, invoiceHeader.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				invoiceHeader.setInvoiceDate(rs.getDate(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	
	/**
	 * Returns the invoice date of an invoice on the given route control that is delivered to the
	 * given customer, or null when none matches. Only the first row is read and the query has no
	 * ORDER BY, so when several invoices match, the database decides which date comes back.
	 */
	@Override
	public Date getInvoiceDateForRouteControlAndCustomer(long routeControlID, long customerID) 	throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date invoiceDate = null;
		String sqlString = "SELECT ih.invoicedate FROM invoiceheader ih "
					+ "WHERE ih.routecontrol_id = ? and ih.deltocustomer_link_id = ?";
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			
			stmt.setLong(1, routeControlID);
			stmt.setLong(2, customerID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				invoiceDate = rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return invoiceDate;
	}
	
	
	/**
	 * Selects the invoices due for a Clieop03 collection file and feeds them to the exporter one
	 * by one. The steps run in this order: build the query from the optional filters, bind the
	 * placeholders in the same order, count the rows for the progress bar, load batch header data
	 * from the first row and let the exporter write the header, export every row, then write the
	 * closing lines. If createAndWriteHeaderFile or exportInvoice returns false, the method
	 * returns early and writeClosingLines is skipped.
	 */
	@SuppressWarnings("all")
	@Override
	public void collectDataAndCallExportClieop03(ExportAutomaticCollectionFileClieop03 exporter, ArrayList selectedBUs,
			java.util.Date fromInvoiceDate, java.util.Date toInvoiceDate,
			long fromInvoiceNumber, long toInvoiceNumber, boolean reSend)
			throws ServerArchipelException {
		DTOExportClieop03 dto = new DTOExportClieop03();
		Connection con = null;
		PreparedStatement stmtHeader = null;
		PreparedStatement stmtInvoices = null;
		ResultSet rsHeader = null;
		ResultSet rsInvoices = null;
		String sqlStringHeader = null;
		String sqlStringInvoices = null;
		int index = 1;
		try {
			con = Transaction.getConnection();
			
			// Rows are read by position below, so column order matters. Columns 1 to 17 are:
			// laundry bank institution, header ID, pay amount, document type, bill-to name,
			// contact person, client name, customer number, invoice number, extra-info bank
			// account, eleven-proof flag, city, business unit code, customer billing account and
			// institution, then client billing account and institution. The outer joins keep
			// invoices that have no InvoiceHeaderClient or ClientBillingInfo row; their client
			// columns are then NULL.
			sqlStringInvoices = "select ihe.laundrybankinstitution_id, ih.invoiceheader_id, ih.paythisamount,"
					+ "ih.documenttype, ih.billtocustomername, ih.contactpersonname, "
					+ "ihc.name, ih.billtocustomernumber, ih.invoicenumber,\n"
					+ "       ihe.bankaccount,\n"
					+ "       (select elevenproof\n"
					+ "          from bankinstitution\n"
					+ "         where bankinstitution_id = ihe.bankinstitution_id),\n"
					+ "       ih.city,\n"
					+ "       ibu.code, cb.bankaccount, cb.bankinstitution_id, cc.bankaccountnumber , cc.bankinstitution_id "
					+ "  from invoiceheader          ih "
					+ "left outer join invoiceheaderclient ihc on ihc.invoiceheader_id = ih.invoiceheader_id "
					+ "left outer join clientbillinginfo cc on cc.client_id = ihc.client_link_id  ,"
					+ "       customer               cu,\n"
					+ "       customerbillinginfo    cb,\n"
					+ "       bankinstitution        cbi,\n"
					+ "       businessunit           ibu,\n"
					+ "\t\t\t\tinvoiceheaderextrainfo ihe\n"
					+ " where cu.customer_id = ih.billtocustomer_link_id\n"
					+ "   and cb.customer_id = ih.billtocustomer_link_id\n"
					+ "   and cbi.bankinstitution_id = cb.bankinstitution_id\n"
					+ "   and ibu.businessunit_id = ih.invoicebusinessunit_id\n"
					+ "\t\tand ih.invoiceheader_id = ihe.invoiceheader_id\n";
			
			// Each optional filter is appended only when it is given. The binding code after
			// prepareStatement checks the same conditions in the same order, so both blocks must
			// change together or the placeholders shift. Only the number of business units goes
			// into the condition; their IDs are bound afterwards.
			if (selectedBUs != null &&
				!selectedBUs.isEmpty()) {
				sqlStringInvoices += " and " + prepareConditionsForSqlInSplitted(
						"ih.invoicebusinessunit_id", selectedBUs.size());
			}
			
			// Both date bounds are inclusive, and each is bound as a java.sql.Date built from the
			// given date's milliseconds.
			if (fromInvoiceDate != null) {
				sqlStringInvoices += "   and ih.invoicedate >= ?\n";
			}
			
			if (toInvoiceDate != null) {
				sqlStringInvoices += "   and ih.invoicedate <= ?\n";
			}
			
			// An invoice number bound of 0 or less means no bound. For example, from 100 and to 0
			// gives only invoicenumber >= 100.
			if (fromInvoiceNumber > 0) {
				sqlStringInvoices += "   and ih.invoicenumber >= ?\n";
			}
			
			if (toInvoiceNumber > 0) {
				sqlStringInvoices += "   and ih.invoicenumber <= ?\n";
			}
			// Fixed filters: one of two document types, not a credit invoice, a positive amount
			// excluding VAT, either no parent or its own parent, a given status, a given payment
			// type, and an existing AR transaction with a given export status. reSend is spliced
			// into the SQL text rather than bound. With false the query selects rows where
			// exportclieop03 is null; with true it selects rows already stamped by
			// updateExportClieop03, so a file can be produced again.
			sqlStringInvoices += "   and ih.documenttype in (?, ?)\n"
				+ "   and ih.creditedinvoiceheader_id is null\n"
				+ "   and ih.totalamountexclvat > ?\n"
				+ "   and (ih.parentinvoiceheader_id = ih.invoiceheader_id or\n"
				+ "       ih.parentinvoiceheader_id is null)\n"
				+ "   and ih.status_id = ?\n"
				+ "   and ih.exportclieop03 is " + (reSend ? "not" : "") + " null\n"
				+ "   and ihe.paymenttype = ?\n"
				+ "   and exists (select 1 from artransaction art where art.invoiceheader_id = ih.invoiceheader_id and art.exportstatus = ?)\n"
				+ "   order by ih.invoicenumber";
			// The result set is scrollable and read-only. getRowCount runs on it before the first
			// next() call, and reading then starts at the first row.
			stmtInvoices = con.prepareStatement(sqlStringInvoices, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// Binding restarts at 1 and follows exactly the order in which the conditions were
			// appended above.
			index = 1;
			if (selectedBUs != null &&
				!selectedBUs.isEmpty()) {
				Iterator<BusinessUnit> iterator = selectedBUs.iterator();
				while (iterator.hasNext()) {
					BusinessUnit bu = iterator.next();
					stmtInvoices.setLong(index++, bu.getID());
				}
			}
			
			if (fromInvoiceDate != null) {
				stmtInvoices.setDate(index++, new Date(fromInvoiceDate.getTime()));
			}
			
			if (toInvoiceDate != null) {
				stmtInvoices.setDate(index++, new Date(toInvoiceDate.getTime()));
			}
			
			if (fromInvoiceNumber > 0) {
				stmtInvoices.setLong(index++, fromInvoiceNumber);
			}
			
			if (toInvoiceNumber > 0) {
				stmtInvoices.setLong(index++, toInvoiceNumber);
			}
			
			// Values for the fixed filters, in placeholder order: the two document types (3 is the
			// one treated below as a client invoice), then 0 as the lower bound for the amount
			// excluding VAT.
			stmtInvoices.setInt(index++, 1);
			stmtInvoices.setInt(index++, 3);
			stmtInvoices.setInt(index++, 0);

			// The status is resolved through pdStatus by type IN and code 2 rather than through
			// AppServer.getStatusID, and its ID is then bound. After it, 6 is bound to the payment
			// type and 2 to the AR export status.
			Status settled = new Status();
			settled.setStatusType("IN");
			settled.setCode("2");
			pdStatus.loadByUniqueIndex(settled);
			
			stmtInvoices.setLong(index++, settled.getID());
			stmtInvoices.setInt(index++, 6);
			stmtInvoices.setInt(index++, 2);
			rsInvoices = stmtInvoices.executeQuery();
			
			// update the progress bar
			int rows = 0;
			// If the row count fails, the error is handled, rows stays 0 and the export continues.
			// The progress bar gets at most 99999 units; for example, 150000 rows are shown as
			// 99999.
			try {
				rows = getRowCount(rsInvoices);
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
			
			exporter.getProxyPL().setNoOfUnitsBar(Math.min(rows, 99999));
			
			// The first row is handled separately because the batch header needs data from it. Its
			// column 1, the laundry bank institution, chooses the laundry bank account for the
			// whole file, even if later rows name another institution.
			if (rsInvoices.next()) {
				// The day sequence number is one above the highest sequence of Clieop03 batches
				// created today, or 1 when there are none; for example, batches 1 and 2 today give
				// 3. trunc drops the time, so every batch from today counts.
				sqlStringHeader = "select nvl(max(cb.sequencenumber), 0) + 1\n"
						+ "  from clieop03batch cb\n"
						+ " where trunc(cb.creationdate) = trunc(?)";
				stmtHeader = con.prepareStatement(sqlStringHeader);
				// Today is bound as a java.sql.Date built from the current time; trunc on both
				// sides makes the comparison by calendar day only.
				stmtHeader.setDate(1, new Date(new java.util.Date().getTime()));
				rsHeader = stmtHeader.executeQuery();
				if (rsHeader.next()) {
					dto.setDaySequenceNo(rsHeader.getInt(1));
				}
				// Under JDBC, closing each header statement before the variable is reused also
				// closes its result set.
				stmtHeader.close();
				
				sqlStringHeader = "select bi.laundrybankaccount, elevenproof\n"
						+ "  from bankinstitution bi\n"
						+ " where bi.bankinstitution_id = ?";
				stmtHeader = con.prepareStatement(sqlStringHeader);
				stmtHeader.setLong(1, rsInvoices.getLong(1));
				rsHeader = stmtHeader.executeQuery();
				// The eleven-proof flag is true only for Y or y. If the bank institution row is
				// missing, the laundry account and the flag stay unset in the DTO.
				boolean hasNext = rsHeader.next();
				if (hasNext) {
					dto.setLaundryBankAccount(rsHeader.getString(1));
					dto.setElevenProofBankInstitution("Y".equalsIgnoreCase(rsHeader.getString(2)));
				}
				stmtHeader.close();
				
				// Currency code and invoice amount decimals come from the session's current
				// business unit, not from the invoices: its plant, that plant's country, and that
				// country's default currency. The decimals are later passed to writeClosingLines.
				sqlStringHeader = "select cu.code, cu.invoiceamountdecimals\n"
						+ "  from businessunit bu, plant pl, country co, currency cu\n"
						+ " where pl.plant_id = bu.plant_id\n"
						+ "   and co.country_id = pl.country_id\n"
						+ "   and cu.currency_id = co.defaultcurrency_id\n"
						+ "   and bu.businessunit_id = ?";
				stmtHeader = con.prepareStatement(sqlStringHeader);
				stmtHeader.setLong(1, getSession().getCurrentBusinessUnit().getID());
				rsHeader = stmtHeader.executeQuery();
				if (rsHeader.next()) {
					dto.setCurrencyCode(rsHeader.getString(1));
					dto.setInvoiceAmountDecimals(rsHeader.getInt(2));
				}
				stmtHeader.close();
				
				// The originator text is the current business unit description, right-padded with
				// spaces to 35 characters. rpad also cuts longer descriptions down to 35.
				sqlStringHeader = "select rpad(bu.description, 35, ' ')\n" +
						"from businessunit bu \n" +
						"where bu.businessunit_id = ?";
				stmtHeader = con.prepareStatement(sqlStringHeader);
				stmtHeader.setLong(1, getSession().getCurrentBusinessUnit().getID());
				rsHeader = stmtHeader.executeQuery();
				if (rsHeader.next()) {
					dto.setOriginator(rsHeader.getString(1));
				}
				
				// If the exporter cannot write the header, nothing is exported and no closing
				// lines are written. The finally block still closes every statement.
				if (exporter.createAndWriteHeaderFile(dto) == false) {
					return;
				}
				
				// Reading starts at column 2 because column 1 was needed only for the header. The
				// same DTO is reused for every invoice: each row overwrites the per-invoice
				// fields, while header fields such as the sequence number and currency stay as
				// loaded.
				index = 2;
				dto.setInvoiceHeaderID(rsInvoices.getLong(index++));
				dto.setPayThisAmount(rsInvoices.getDouble(index++));
				// Document type 3 marks a client invoice, which changes both which name and which
				// bank account are used.
				dto.setClientInvoice(3 == rsInvoices.getInt(index++));
				
				// Name for a client invoice: skip the bill-to name in column 5 and take the
				// contact person from column 6; if that is NULL, take the client name from column
				// 7. Either way index ends at 8.
				if (dto.isClientInvoice()) {
					// InvoiceHeader.BILLTOCUSTOMERNAME
					index++;
					
					dto.setBillToCustomerName(rsInvoices.getString(index++));
					
					if (rsInvoices.wasNull()) {
						dto.setBillToCustomerName(rsInvoices.getString(index++));
					} else {
						// InvoiceHeaderClient.NAME
						index++;
					}
				} else {
					// Other invoices take the bill-to name from column 5 and skip columns 6 and 7.
					// index also ends at 8, so the rest of the row lines up for both branches.
					dto.setBillToCustomerName(rsInvoices.getString(index++));
					// InvoiceHeader.CONTACTPERSONNAME
					index++;
					// InvoiceHeaderClient.NAME
					index++;
				}
				dto.setBillToCustomerNumber(rsInvoices.getLong(index++));
				dto.setInvoiceNumber(rsInvoices.getLong(index++));
				
				dto.setBankAccount(rsInvoices.getString(index++));
				dto.setElevenProofCustomerBillInfo("Y".equalsIgnoreCase(rsInvoices.getString(index++)));
				dto.setCustomerCity(rsInvoices.getString(index++));
				dto.setInvoiceBUCode(rsInvoices.getString(index++));
				
				// Client invoices skip the customer billing account and institution in columns 14
				// and 15 and read the client billing account and institution from 16 and 17; other
				// invoices read 14 and 15. The DTO fields keep their CustomerBillingInfo names in
				// both cases. A client invoice without a ClientBillingInfo row gets NULL from the
				// outer join, read as a null account and institution 0.
				if (dto.isClientInvoice()) {
					// CustomerBillingInfo.BANKACCOUNT
					index++;
					// CustomerBillingInfo.BANKINSTITUTION_ID
					index++;
				}
				
				dto.setCustomerBillingInfoBankAccount(rsInvoices.getString(index++));
				dto.setCustomerBillingInfoBankInstitutionID(rsInvoices.getLong(index++));
				index++;
				
				exporter.exportInvoice(dto);
			}
			
			// Remaining rows use the same column walk as the first row and must stay in step with
			// it: any change to the column list has to be made in both places. A false result from
			// exportInvoice stops the export without writing closing lines.
			while (rsInvoices.next()) {
				index = 2;
				dto.setInvoiceHeaderID(rsInvoices.getLong(index++));
				dto.setPayThisAmount(rsInvoices.getDouble(index++));
				dto.setClientInvoice(3 == rsInvoices.getInt(index++));
				
				if (dto.isClientInvoice()) {
					// InvoiceHeader.BILLTOCUSTOMERNAME
					index++;
					
					dto.setBillToCustomerName(rsInvoices.getString(index++));
					
					if (rsInvoices.wasNull()) {
						dto.setBillToCustomerName(rsInvoices.getString(index++));
					} else {
						// InvoiceHeaderClient.NAME
						index++;
					}
				} else {
					dto.setBillToCustomerName(rsInvoices.getString(index++));
					// InvoiceHeader.CONTACTPERSONNAME
					index++;
					// InvoiceHeaderClient.NAME
					index++;
				}
				dto.setBillToCustomerNumber(rsInvoices.getLong(index++));
				dto.setInvoiceNumber(rsInvoices.getLong(index++));
				
				dto.setBankAccount(rsInvoices.getString(index++));
				dto.setElevenProofCustomerBillInfo("Y".equalsIgnoreCase(rsInvoices.getString(index++)));
				dto.setCustomerCity(rsInvoices.getString(index++));
				dto.setInvoiceBUCode(rsInvoices.getString(index++));
				
				if (dto.isClientInvoice()) {
					// CustomerBillingInfo.BANKACCOUNT
					index++;
					// CustomerBillingInfo.BANKINSTITUTION_ID
					index++;
				}
				
				dto.setCustomerBillingInfoBankAccount(rsInvoices.getString(index++));
				dto.setCustomerBillingInfoBankInstitutionID(rsInvoices.getLong(index++));
				index++;
				
				if (exporter.exportInvoice(dto) == false) {
					return;
				}
			}
			
			// Closing lines use the decimals loaded for the header. This line is reached after the
			// last row, and also when the query returned no rows, in which case no header was
			// written.
			exporter.writeClosingLines(dto.getInvoiceAmountDecimals());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Statements and result sets are closed by hand here. A failure while closing is
			// handled and does not stop the method from returning.
			try {
				if (rsHeader != null) {
					rsHeader.close();
				}
				if (stmtHeader != null) {
					stmtHeader.close();
				}
				if (rsInvoices != null) {
					rsInvoices.close();
				}
				if (stmtInvoices != null) {
					stmtInvoices.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Marks one invoice as exported to Clieop03 by storing today's date in exportclieop03.
	 * collectDataAndCallExportClieop03 then skips that invoice unless reSend is true.
	 */
	@Override
	public void updateExportClieop03(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		String sqlString = "update invoiceheader set exportclieop03 = ? where invoiceheader_id = ?";
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			
			stmt.setDate(1, new Date(new java.util.Date().getTime()));
			stmt.setLong(2, invoiceHeaderID);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Classifies an invoice number for a customer. It returns 1 when no invoice of document type 1
	 * or 3 has that number, and 2 when one exists but neither its bill-to nor its deliver-to
	 * customer is the given customer. It returns 0 when the invoice belongs to the customer and
	 * has the status looked up as IN/2, and 3 otherwise. Only the first matching row is checked.
	 */
	@Override
	public int checkInvoiceNumber(long invoiceNumber, long customerID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlString = "select invh.invoiceheader_id,\n"
				+ "       invh.invoicedate ,\n"
				+ "       invh.billtocustomer_link_id,\n"
				+ "       invh.deltocustomer_link_id,\n"
				+ "       invh.status_id\n"
				+ "from invoiceheader invh \n"
				+ "where (invh.documenttype = 1 or invh.documenttype = 3)\n"
				+ "and invh.invoicenumber = ?";
		
		// This lookup is resolved before the try, so a failure here is not routed through the
		// handler below.
		long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
				
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, invoiceNumber);
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return 1;
			}
			
			long billtoCustomer = rs.getLong(3); 
			long deltoCustomer = rs.getLong(4); 
			long statusID = rs.getLong(5);
			
			if (billtoCustomer != customerID &&
				deltoCustomer != customerID) {
				return 2;
			}
			
			if (statusID == statusSettledInvoiceID) {
				return 0;
			}
			
			return 3;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		// Reached only when the handler returns after a failure, so an error maps to 0, the same
		// code as a settled invoice.
		return 0;
	}

	/**
	 * Returns the accept-giro code line from the invoice's extra info. It returns an empty string
	 * instead of null when there is no row, the column is NULL, or the read fails.
	 */
	@Override
	public String loadInvoiceInfoForExportAspect4(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmtIHE = null;
		ResultSet rsIHE = null;
		String sqlStringIHE = null;
		
		String ret = "";
		
		try {
			con = Transaction.getConnection();
			sqlStringIHE = "SELECT IHE.ACCEPTGIROCODELINE FROM INVOICEHEADEREXTRAINFO IHE WHERE IHE.INVOICEHEADER_ID = ? ";
			stmtIHE = con.prepareStatement(sqlStringIHE);
			
			stmtIHE.setLong(1, invoiceHeaderID);
			rsIHE = stmtIHE.executeQuery();
			
			if (rsIHE.next()) {
				ret = rsIHE.getString(1);
				
				if (ret == null) {
					ret = "";
				}
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rsIHE != null) {
					rsIHE.close();
				}
				if (stmtIHE != null) {
					stmtIHE.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		
		return ret;
	}

	
	/**
	 * Fills invoice-number placeholders in the stored payment terms text and writes the result
	 * back. [0], [-999] and [INV-NO] each become the invoice number, and every literal null
	 * becomes a dash; for example, "Ref [INV-NO], due null" with number 4711 becomes "Ref 4711,
	 * due -". The query's result set and statement are closed before the update reuses the stmt
	 * variable.
	 */
	@Override
	public void updateInvHeaderPaymentTermsDescWithInvoiceNo(long invoiceHeaderID, long invoiceNumber)
		throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlString = "select ihei.paymenttermsdescription\n"
			+ "  from invoiceheaderextrainfo ihei\n"
			+ " where ihei.invoiceheader_id = ?";

		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			
			String paymentTermsDesc = "";
			
			if (rs.next()) {
				paymentTermsDesc = rs.getString(1);
			}
			
			if (paymentTermsDesc != null) {
				
				paymentTermsDesc = paymentTermsDesc.replace("[0]", 
						String.valueOf(invoiceNumber));  
				
				paymentTermsDesc = paymentTermsDesc.replace("[-999]", 
						String.valueOf(invoiceNumber));  
			
				paymentTermsDesc = paymentTermsDesc.replace("[INV-NO]",
						String.valueOf(invoiceNumber));  
				
				paymentTermsDesc = paymentTermsDesc.replace("null",
										String.valueOf("-"));
			}
			
			DbUtils.close(rs, stmt);
			
			// An empty string skips the update; this is also the value when no extra-info row
			// exists. A NULL column stays null and is written back as NULL.
			if (!"".equals(paymentTermsDesc)) {
				sqlString = "update invoiceheaderextrainfo ihei\n"
					+ "    set ihei.paymenttermsdescription = ?\n"
					+ "  where ihei.invoiceheader_id = ?";

				stmt = con.prepareStatement(sqlString);
				stmt.setString(1, paymentTermsDesc);
				stmt.setLong(2, invoiceHeaderID);
				stmt.executeUpdate();
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Writes web visibility, e-mail status, user and timestamp for each header, reusing one
	 * prepared statement for every row. If a header's ID matches no row, an SQLException is
	 * thrown, which ends the loop: later headers in the list are not updated, and earlier updates
	 * are not undone here.
	 */
	@Override
	public void updateInvoiceHeadersForShowOnWeb(ArrayList<InvoiceHeader> invoiceHeaders) throws ServerArchipelException {
		String sqlUpdate = "UPDATE invoiceheader "
				+ "SET showonweb = ?, emailstatus = ? ,  showonwebsystemuser_id = ?, showonwebtimestamp = ? "
				+ "WHERE invoiceheader_id = ? ";
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlUpdate);
			for (InvoiceHeader ih : invoiceHeaders ) {
				int idx = 1;
				stmt.setInt(idx++, ih.getShowOnWeb()); 
				stmt.setInt(idx++, ih.getEmailStatus()); 
				
				// A user ID of 0 or less is stored as NULL rather than as a number.
				if (ih.getShowOnWebSystemUserId() > 0) {
					stmt.setLong(idx++, ih.getShowOnWebSystemUserId());
				} else {
					stmt.setNull(idx++, Types.NUMERIC);
				}
				
				stmt.setTimestamp(idx++, ih.getShowOnWebTimestamp()); 
				stmt.setLong(idx, ih.getID());
				
				int r = stmt.executeUpdate();
				if (r == 0) {
					throw new SQLException();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Single-header variant of the method above. It applies the same user-ID rule and the same
	 * zero-row check, but it does not touch emailstatus.
	 */
	@Override
	public void updateInvoiceHeadersForShowOnWeb(InvoiceHeader ih) throws ServerArchipelException {
		String sqlUpdate = "UPDATE invoiceheader "
				+ "SET showonweb = ?, showonwebsystemuser_id = ?, showonwebtimestamp = ? "
				+ "WHERE invoiceheader_id = ? ";
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlUpdate);
			
			int idx = 1;
			stmt.setInt(idx++, ih.getShowOnWeb()); 
		
			if (ih.getShowOnWebSystemUserId() > 0) {
				stmt.setLong(idx++, ih.getShowOnWebSystemUserId());
			} else {
				stmt.setNull(idx++, Types.NUMERIC);
			}
			
			stmt.setTimestamp(idx++, ih.getShowOnWebTimestamp());
			
			stmt.setLong(idx, ih.getID());
			
			int r = stmt.executeUpdate();
			if (r == 0) {
				throw new SQLException();
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	
	/**
	 * Returns the latest invoice date among invoices delivered to the customer with document type
	 * 1, invoice type 1 and frequency 0 that have at least one extended line of type 7 and are in
	 * status IN/1 or IN/2. The two status IDs are long values written into the SQL text, not
	 * bound. MAX always returns a row, so when nothing matches the result is null.
	 */
	@Override
	public Date getLastCustomerInvoicedBillingDateforReplacement(long customerID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date lastCustomerBillingDate = null;
		long statusUnSettled = AppServer.getInstance().getStatusID("IN", "1", getSession().getLocale());
		long statusSettled = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
		
		String sqlString = "SELECT MAX(IH.INVOICEDATE)"
			+ "\n  FROM INVOICEHEADER IH, INVOICELINE IL"
			+ "\n WHERE IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID"
			+ "\n   AND IH.STATUS_ID in ( " + statusUnSettled + ", " + statusSettled + ") " 
			+ "\n   AND IH.DOCUMENTTYPE = 1"
			+ "\n   AND IH.INVOICETYPE = 1"
			+ "\n   AND IH.INVOICEFREQUENCY_ID = 0"
			+ "\n   AND IL.INVOICELINETYPE_ID = 7"
			+ "\n   AND IL.EXTEND = 'Y' " 
			+ "\n   AND IH.DELTOCUSTOMER_LINK_ID = ?"
			+ "\n";
			
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			
			int i = 1;
			stmt.setLong(i++, customerID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				lastCustomerBillingDate = rs.getDate(1);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lastCustomerBillingDate;
	}

	
	/**
	 * Counts the invoices on the given route controls. The IDs are written into the SQL text as a
	 * comma list, with a space instead of a comma after the last one; for example, IDs 5, 8 and 9
	 * give "in (5,8,9 )". An empty list produces "in ()", and like any other failure it yields 0.
	 */
	@Override
	public int getNumberOfInvoicesForRoutes(ArrayList routeControls)
			throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlString = "select count(*) from invoiceheader ih\n"
				+ "where ih.routecontrol_id in ";

		try {
			StringBuilder routeControlsWhereSql = new StringBuilder("(");
			// build "where" string for invoices
			Iterator<RouteControl> it = routeControls.iterator();
			int i = 1;
			while (it.hasNext()) {
				RouteControl currentRC = it.next();
				ABSStringUtils.concatenateStringsToStringBuilder(routeControlsWhereSql, new String[] { currentRC.getID() + (i == routeControls.size() ? " " : ",") });
				i++;
			}
			
			sqlString += routeControlsWhereSql.toString() + ")";
			
			con = Transaction.getConnection();

			stmt = con.prepareStatement(sqlString);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getInt(1);
			}else{
				return 0;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Returns true when the customer has at least one invoice with frequency ID 0, dated exactly
	 * on invoiceDate, whose status is not the one looked up as IN/3. Only SQLException is caught
	 * here; other exceptions reach the caller.
	 */
	@Override
	public boolean hasDirectInvoicesForNonBusinessDay(long customerID, Date invoiceDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		boolean result = false;
		try {
			long statusCancelledInvoiceID = AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
			sqlStatement = "SELECT count(1) "
				+ "FROM INVOICEHEADER IH, CUSTOMER C "
				+ "WHERE IH.DELTOCUSTOMER_LINK_ID = C.CUSTOMER_ID "
				+ "AND IH.INVOICEFREQUENCY_ID = ? "
				+ "AND IH.STATUS_ID <> ? "
				+ "AND C.CUSTOMER_ID = ? AND IH.INVOICEDATE = ? ";
				
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			// Binds frequency 0, the excluded status, the customer and the date, in placeholder
			// order.
			stmt.setInt(i++, 0);
			stmt.setLong(i++, statusCancelledInvoiceID);
			stmt.setLong(i++, customerID);
			stmt.setDate(i++, invoiceDate);
			
			rs = stmt.executeQuery();
			// count always returns one row, so the result of next() is not checked.
			rs.next();
			result = rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	
	
	/**
	 * Runs the stored function pack_lossforpool.lossforpoolprocess for a plant process and returns
	 * its numeric result. SQLException is not caught and reaches the caller; a failure while
	 * closing is only logged.
	 */
	@Override
	public int processLossForPoolItems(long plantProcessId) throws SQLException {
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		int processingResult = 0;

		try {
			String processLossForPoolCall = "{? = call pack_lossforpool.lossforpoolprocess(?)}";

			stmt = conn.prepareCall(processLossForPoolCall);
			stmt.registerOutParameter(1, Types.NUMERIC);
			stmt.setLong(2, plantProcessId);
			stmt.execute();

			processingResult = stmt.getInt(1);
			
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return processingResult;
	}

	/**
	 * Calls pack_webinterface_wmu.import when isImportProcess is true and
	 * pack_webinterface_wmu.export otherwise, passing the plant process ID and returning the
	 * function's numeric result. Errors propagate as in processLossForPoolItems.
	 */
	@Override
	public int processWmuWebSales(boolean isImportProcess, long plantProcessId) throws SQLException {
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		int processingResult = 0;
		try {
			String procedure = "export";
			if (isImportProcess) {
				procedure = "import";
			}
			String processLossForPoolCall = "{? = call pack_webinterface_wmu." + procedure + "(?)}";
			stmt = conn.prepareCall(processLossForPoolCall);
			stmt.registerOutParameter(1, Types.NUMERIC);
			stmt.setLong(2, plantProcessId);
			stmt.execute();
			processingResult = stmt.getInt(1);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return processingResult;
	}
	
	/**
	 * Runs PACK_PURGE.GENERICPURGE for a plant. A plant process ID of 0 or less is passed as NULL.
	 * Unlike the two calls above, failures go to the handler and the method then returns 0.
	 */
	@Override
	public int genericPurge(long plantId, long plantProcessId) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		int processingResult = 0;

		try {
			String processLossForPoolCall = "{? = call PACK_PURGE.GENERICPURGE(?, ?)}";

			stmt = conn.prepareCall(processLossForPoolCall);

			int idx = 1;
			stmt.registerOutParameter(idx++, Types.NUMERIC);
			stmt.setLong(idx++, plantId);
			
			if (plantProcessId > 0 ) {
				stmt.setLong(idx++, plantProcessId);
			} else {
				stmt.setNull(idx++, Types.NUMERIC);
			}
			
			stmt.execute();

			processingResult = stmt.getInt(1);
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return processingResult;
	}

	
	/**
	 * Returns the next line number for an invoice: one more than the highest existing line number,
	 * ignoring lines of types 16, 17 and 18. With no such lines, MAX is NULL, getInt reads it as
	 * 0, and the result is 1; a highest line of 7 gives 8. A failure also yields 1.
	 */
	@Override
	public int getNextInvoiceLineNumber(long invoiceHeaderID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int nextInvoiceLineNumber = 0;
		
		try {
			sqlStatement = "SELECT MAX(IL.LINENUMBER)"
				+ "   FROM INVOICEHEADER IH, INVOICELINE IL"
				+ "  WHERE IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID" 
				+ "    AND IH.INVOICEHEADER_ID = ?"
				+ "    AND IL.INVOICELINETYPE_ID NOT IN (?, ?, ?)";
			stmt = conn.prepareStatement(sqlStatement);

			int i = 1;
			stmt.setLong(i++, invoiceHeaderID);
			stmt.setInt(i++, 16);
			stmt.setInt(i++, 18);
			stmt.setInt(i++, 17);
			
			rs = stmt.executeQuery();

			if (rs.next()) {
				nextInvoiceLineNumber = rs.getInt(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return nextInvoiceLineNumber + 1;
	}


	/**
	 * Returns the latest date of a type 2 document billed to the customer, excluding status IN/3,
	 * counting only dates after the customer's statement handling start date. If that start date
	 * is NULL or the customer has no billing info, the comparison matches nothing and null is
	 * returned.
	 */
	@Override
	public Date getLastCustomerStatementDate(long customerID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date lastCustomerStatementDate = null;
		
		String sqlString = "select max(IH.INVOICEDATE)\n"
			+ "  from INVOICEHEADER IH\n"
			+ "  where IH.STATUS_ID <> ?\n"
			+ "   and IH.DOCUMENTTYPE = ?\n"
			+ "   and IH.BILLTOCUSTOMER_LINK_ID = ?\n"
			+ "   and IH.INVOICEDATE > (\n"
			+ "     select CBI.STATEMENTHANDLINGSTARTDATE \n"
			+ "     from CUSTOMERBILLINGINFO CBI \n"
			+ "     where CBI.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID)";
				
		try {
			long statusInvCancelled = AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
			
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			
			int idx = 1;
			stmt.setLong(idx++, statusInvCancelled);
			stmt.setInt(idx++, 2);
			stmt.setLong(idx++, customerID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				lastCustomerStatementDate = rs.getDate(1);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return lastCustomerStatementDate;
	}
	
	
	/**
	 * Returns true when at least one invoice matches all of these: not in status IN/3, document
	 * type 1 and invoice type 1, not credited and not itself a credit, billed to the customer,
	 * dated within the inclusive range, with a line of type 33, and with no AR transaction already
	 * on a statement line. A deliver-to customer ID above 0 adds a filter and an extra
	 * placeholder; the binding code checks the same value, so the positions stay aligned.
	 */
	@Override
	public boolean existsGeneratedInvoiceInPeriod(long billToCustomerID, Date dateFrom, Date dateTo, long delToCustomerID)
			throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean existsInvoice = false;
		
		String sqlString = "select 1\n"
				+ "  from INVOICEHEADER IH, INVOICELINE IL\n"
				+ " where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n"
				+ "   and IH.STATUS_ID <> ?\n"
				+ "   and IH.DOCUMENTTYPE = ?\n"
				+ "   and IH.INVOICEDATE between ? and ?\n"
				+ "   and IH.BILLTOCUSTOMER_LINK_ID = ?\n"
				+ (delToCustomerID > 0 ? " and IH.DELTOCUSTOMER_LINK_ID = ?\n" : "")
				+ "   and IH.INVOICETYPE = ?\n"
				+ "   and IH.CREDITED = ?\n"
				+ "   and NVL(IH.CREDITEDINVOICEHEADER_ID, 0) = 0\n"
				+ "   and IL.INVOICELINETYPE_ID = ?\n"
				+ "   and not exists(select 1 from ARTRANSACTION ART,\n"
				+ "                  STATEMENTLINE SL where\n"
				+ "                  ART.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n" 
				+ "              and SL.ARTRANSACTION_ID = ART.ARTRANSACTION_ID)";
				
		try {
			long statusInvCancelled = AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
			
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			
			int idx = 1;
			stmt.setLong(idx++, statusInvCancelled);
			stmt.setInt(idx++, 1);
			stmt.setDate(idx++, dateFrom);
			stmt.setDate(idx++, dateTo);
			stmt.setLong(idx++, billToCustomerID);
			
			if (delToCustomerID > 0) {
				stmt.setLong(idx++, delToCustomerID);
			}
			
			// Invoice type 1, credited flag 0 and invoice line type 33 complete the bind list, in
			// that order.
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 0);
			stmt.setInt(idx++, 33);
			
			rs = stmt.executeQuery();
			existsInvoice = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return existsInvoice;
	}


	/**
	 * For each invoice on the route control whose bill-to customer has an invoice appendix of type
	 * 46 or 47, calls the procedure dpcostspecification with the invoice ID, the process log ID
	 * and the session user. It returns the out value of the last call, or 1 when no invoice
	 * qualifies. The session user is read before the try, outside the handler.
	 */
	@Override
	public int generateDpCostSpecification(long routeControlID, long processLogId) throws ServerArchipelException {
		Connection conn = null;
		CallableStatement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long abslogprocessjobId = 0;
		int returnValue = 1;
		
		long systemUser_ID = getSession().getSysUserProfile().getID();
		
		String sqlString = "select ih.invoiceheader_id"
				+ "   from invoiceheader ih"
				+ "  where ih.routecontrol_id = ?"
				+ "     and exists "
				+ " (select 1"
				+ "           from invoiceappendixpercustomer iac, invoiceappendix ia"
				+ "          where iac.customer_id = ih.billtocustomer_link_id"
				+ "            and ia.invoiceappendix_id = iac.invoiceappendix_id"
				+ "            and ia.invoiceappendixtype in (?, ?))";
		
		try {
			conn = Transaction.getConnection();
			
			pstmt = conn.prepareStatement(sqlString);
			
			int idx = 1;
			
			pstmt.setLong(idx++, routeControlID);
			pstmt.setInt(idx++, 46);
			pstmt.setInt(idx++, 47);
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String sqlString1 = "{call dpcostspecification(?, ?, ?, ?)}";
				// The callable statement from the previous row is closed before a new one is
				// prepared; the finally block closes the last one.
				DbUtils.close(stmt);
				stmt = conn.prepareCall(sqlString1);
				stmt.registerOutParameter(4, Types.NUMERIC);
				stmt.setLong(1, rs.getLong(1));
				stmt.setLong(2, processLogId);
				stmt.setLong(3, systemUser_ID);
				
				stmt.execute();
				returnValue = stmt.getInt(4);
			}
			
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
			DbUtils.close(pstmt);
		}
		return returnValue;
	}
	
	
	/**
	 * Appends the condition for the chosen HU export type to the shared select. Any other value
	 * adds no condition, so regular, consolidated and credit invoices would all be selected.
	 */
	private String getSQLStringInvoicesForHUTaxExport(int invoiceType) {
		String conditionForSelect = "";
		switch (invoiceType) {
			case EXPORT_REGULAR_INVOICES_TO_HUTAX: {
				conditionForSelect = CONDITION_FOR_REGULAR_INVOICES_TO_EXPORT_TO_HUTAX;
				break;
			}
			case EXPORT_CONSOLIDATE_INVOICES_TO_HUTAX: {
				conditionForSelect = CONDITION_FOR_CONSOLIDATED_INVOICES_TO_EXPORT_TO_HUTAX;
				break;
			}
			case EXPORT_CREDIT_INVOICES_TO_HUTAX: {
				conditionForSelect = CONDITION_FOR_CREDITED_INVOICES_TO_EXPORT_TO_HUTAX;
				break;
			}
		}
		
		String sqlString  = SELECT_FIELDS_FOR_EXPORT_INVOICES_HU + conditionForSelect;
		
		return sqlString;
	}
	
	/**
	 * Returns the invoices for the scheduled HU tax export of one plant. It uses the shared select
	 * for the type, restricted to the plant's business units and to bill-to customers in the
	 * plant's country, and excludes invoices already in INVOICEHEADERTAXEXPORT and invoice number
	 * 0. Binding order is status, document type 1, plant ID, country ID.
	 */
	@Override
	public List<DTOManageInvoiceRequest> getInvoicesForSchedulerHUTaxExport(PlantProcess plantprocess, int invoiceType)
			throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOManageInvoiceRequest> invoicesToBeExported = new ArrayList<DTOManageInvoiceRequest>();
		try {
			
			String sqlString = getSQLStringInvoicesForHUTaxExport(invoiceType);
			
			sqlString += " and BU.PLANT_ID = ? and CU.COUNTRY_ID = ?\n"
							+ "\tand not exists\n"
							+ " (select 1 \n"
							+ "          from INVOICEHEADERTAXEXPORT IHTE\n"
							+ "         where IHTE.INVOICEHEADER_ID = IH.INVOICEHEADER_ID)\n" 
							+ "  and IH.INVOICENUMBER <> 0 ";

			stmt = conn.prepareStatement(sqlString);
			
			int index = 1;
			// The status is looked up with the JVM default locale, not the session locale used
			// elsewhere in this class.
			stmt.setLong(index++, AppServer.getInstance().getStatusID("IN", "2", Locale.getDefault()));
			stmt.setInt(index++, 1);
			stmt.setLong(index++, plantprocess.getPlant().getID());
			stmt.setLong(index++, plantprocess.getPlant().getCountry().getID());
			
			rs = stmt.executeQuery();

			invoicesToBeExported = mapResultSetInvoicesForExportHU(invoiceType, rs);

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return invoicesToBeExported;
	}


	/**
	 * Returns the invoices to send again to the HU tax export. With a non-empty ID list, only
	 * those invoices are considered; a null or empty list drops the ID filter, so every invoice of
	 * the type with the status and document type qualifies. Unlike the scheduler query, there is
	 * no plant, country or already-exported filter.
	 */
	@Override
	public List<DTOManageInvoiceRequest> getInvoicesForResendHUTaxExport(int invoiceType, List<Long> invoiceIDsList)
			throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOManageInvoiceRequest> invoicesToBeExported = new ArrayList<DTOManageInvoiceRequest>();
		String conditionForIds = ""; 
		if (invoiceIDsList != null && !invoiceIDsList.isEmpty()) {
			// getParams supplies one placeholder per ID. The IDs are bound after the status and
			// document type placeholders of the shared select.
			conditionForIds = " and IH.INVOICEHEADER_ID in (" + getParams(invoiceIDsList.size()) + ") ";
		}
		
		try {
			
			String sqlString = getSQLStringInvoicesForHUTaxExport(invoiceType) + conditionForIds;
			
			stmt = conn.prepareStatement(sqlString);
			
			int index = 1;
			stmt.setLong(index++, AppServer.getInstance().getStatusID("IN", "2", Locale.getDefault()));
			
			stmt.setInt(index++, 1);
			
			if (!conditionForIds.isEmpty()) {
				for (long id : invoiceIDsList){
					stmt.setLong(index++, id);
				}
			}
			
			rs = stmt.executeQuery();

			invoicesToBeExported = mapResultSetInvoicesForExportHU(invoiceType, rs);

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return invoicesToBeExported;
	}


	/**
	 * Maps each row of the shared HU select to a DTOManageInvoiceRequest, reading columns 1 to 21
	 * in select order. Decimals go to the price currency decimals and invoice amount decimals to
	 * the invoice currency decimals. For credit exports, column 22, the credited invoice ID, is
	 * resolved with one extra query per row; this gives null credited info when that invoice is
	 * not found.
	 */
	protected List<DTOManageInvoiceRequest> mapResultSetInvoicesForExportHU(int invoiceType, ResultSet rs)
			throws SQLException, ServerArchipelException {
		List<DTOManageInvoiceRequest> invoicesToBeExported = new ArrayList<DTOManageInvoiceRequest>();

		while (rs.next()) {
			int index = 1;
			DTOManageInvoiceRequest ih = new DTOManageInvoiceRequest();
			ih.setInvoiceHeaderID(rs.getLong(index++));
			ih.setInvoiceNumber(rs.getLong(index++));
			ih.setZipCode(rs.getString(index++));
			ih.setCountry(rs.getString(index++));
			ih.setCity(rs.getString(index++));
			ih.setStreet(rs.getString(index++));
			ih.setHouseNumber(rs.getString(index++));
			ih.setInvoiceDate(rs.getDate(index++));
			ih.setStartDate(rs.getDate(index++));
			ih.setEndDate(rs.getDate(index++));
			ih.setFinalizationDate(rs.getTimestamp(index++));
			ih.setPayThisAmount(rs.getDouble(index++));
			ih.setTotalAmountExclVAT(rs.getDouble(index++));
			ih.setRoundingAmount(rs.getDouble(index++));
			ih.setTaxFulfilmentDate(rs.getDate(index++));
			
			DTOCustomerInfo customerInfo = new DTOCustomerInfo();
			customerInfo.setVatNumber(rs.getString(index++));
			customerInfo.setName(rs.getString(index++));
			customerInfo.setCountryCode(rs.getString(index++));
			
			ih.setCustomerInfo(customerInfo);

			ih.setCurrencyCode(rs.getString(index++));
			ih.setPriceCurrencyDecimals(rs.getInt(index++));
			ih.setInvoiceCurrencyDecimals(rs.getInt(index++));
			if (invoiceType == EXPORT_CREDIT_INVOICES_TO_HUTAX) {
				ih.setCreditedInvoiceInfo( getCreditedInvoiceForHUTaxExport(rs.getLong(index)) );
			}
			
			invoicesToBeExported.add(ih);
		}
		return invoicesToBeExported;
	}

	/**
	 * Loads the ID, number, date, finalization timestamp and credited flag of one invoice by ID.
	 * Returns null when no row exists or the query fails.
	 */
	public DTOCreditedInvoiceInfo getCreditedInvoiceForHUTaxExport(long creditedInvoiceHeaderID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOCreditedInvoiceInfo ih = null;
		try {
			
			String sqlString = "select IH_CREDITED.INVOICEHEADER_ID, IH_CREDITED.INVOICENUMBER,\n"
								+ "       IH_CREDITED.INVOICEDATE, IH_CREDITED.FINALIZATIONTIMESTAMP, IH_CREDITED.CREDITED\n"
								+ "  from INVOICEHEADER IH_CREDITED\n"
								+ " where IH_CREDITED.INVOICEHEADER_ID = ?";

			stmt = conn.prepareStatement(sqlString);
			
			stmt.setLong(1, creditedInvoiceHeaderID);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				int index = 1;
				ih = new DTOCreditedInvoiceInfo();
				ih.setInvoiceHeaderID(rs.getLong(index++));
				ih.setInvoiceNumber(rs.getLong(index++));
				ih.setInvoiceDate(rs.getDate(index++));
				ih.setFinalizationDate(rs.getTimestamp(index++));
				ih.setCredited(rs.getInt(index));
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ih;
	}

	/**
	 * Maps contract customer ID to contract ID for contracts that cover products invoiced to the
	 * bill-to customer, where the contract customer is that same customer and has no install date.
	 * If one contract customer came back with two contracts, the last row read would win the map
	 * entry.
	 */
	@Override
	public Map<Long, Long> getContractCustomersForCustomerID(long customerID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Long, Long> contractCustomers = new HashMap<Long, Long>();
		try {
			
			String sqlString = "select distinct CC.CONTRACTCUSTOMER_ID, CO.CONTRACT_ID\n"
					+ "  from INVOICEHEADER IH\n"
					+ "  join INVOICELINE IL\n"
					+ "    on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n"
					+ "  join INVOICELINEPRODUCT ILP\n"
					+ "    on ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n"
					+ "  join PRODUCTLISTPERCUSTOMER PLPC\n"
					+ "    on ILP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n"
					+ "  join CONTRACTPRODUCTPLPC CPPLPC\n"
					+ "    on CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n"
					+ "  join CONTRACTPRODUCT CP\n"
					+ "    on CP.CONTRACTPRODUCT_ID = CPPLPC.CONTRACTPRODUCT_ID\n"
					+ "  join CONTRACT CO\n"
					+ "    on CP.CONTRACT_ID = CO.CONTRACT_ID\n"
					+ "  join CONTRACTCUSTOMER CC\n"
					+ "    on CO.CONTRACT_ID = CC.CONTRACT_ID\n"
					+ " where CC.CUSTOMER_LINK_ID = IH.BILLTOCUSTOMER_LINK_ID\n"
					+ "   and CC.INSTALLDATE is null\n"
					+ "   and IH.BILLTOCUSTOMER_LINK_ID = ?\n";
			
			stmt = conn.prepareStatement(sqlString);
			
			stmt.setLong(1, customerID);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				contractCustomers.put(rs.getLong(1), rs.getLong(2));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractCustomers;
	}

	/**
	 * Loads e-mail, purchase order, amounts and currency code for the given invoice numbers, keyed
	 * by invoice number. The numbers are written into the SQL as a list: each gets a trailing
	 * comma, and the last comma is replaced by a closing parenthesis, so 10 and 11 give "in
	 * (10,11)". An empty list has no comma, so replace is called with -1 and throws
	 * StringIndexOutOfBoundsException, which the SQLException catch does not handle.
	 */
	@Override
	public Map<Long, InvoiceHeader> loadInvoicesForEBiz(List<Long> invoiceNumberList) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Long, InvoiceHeader> invoiceList = new HashMap<Long, InvoiceHeader>();
		try {
			String sqlString = "select\n"
					+ "       IH.INVOICENUMBER,\n"
					+ "       IH.EMAILADDRESS,\n"
					+ "       IH.PURCHASEORDER,\n"
					+ "       IH.PAYTHISAMOUNT,\n"
					+ "       IH.PAIDAMOUNT,\n"
					+ "       IH.TOTALAMOUNTEXCLVAT,\n"
					+ "   \t\t(select C.CODE from CURRENCY C where C.CURRENCY_ID = IH.CURRENCY_ID)\n"
					+ "  from INVOICEHEADER IH\n"
					+ " where IH.INVOICENUMBER in ";
			
			StringBuilder invoiceNumbers = new StringBuilder("(");
			for (long invNumber : invoiceNumberList) {
				ABSStringUtils.concatenateStringsToStringBuilder(invoiceNumbers, new String[] {invNumber + ","});
			}
			
			invoiceNumbers = invoiceNumbers.replace(invoiceNumbers.lastIndexOf(","), invoiceNumbers.lastIndexOf(",") + 1, ")");
			sqlString += invoiceNumbers.toString();
			
			stmt = conn.prepareStatement(sqlString);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				int idx = 1;
				InvoiceHeader ih = new InvoiceHeader();
				ih.setInvoiceNumber(rs.getLong(idx++));
				ih.setEmailAddress(rs.getString(idx++));
				ih.setPurchaseOrder(rs.getString(idx++));
				ih.setPayThisAmount(rs.getDouble(idx++));
				ih.setPaidAmount(rs.getDouble(idx++));
				ih.setTotalAmountExclVAT(rs.getDouble(idx++));
				
				ih.setCurrency(new Currency());
				ih.getCurrency().setCode(rs.getString(idx));
				
				// Several headers with the same invoice number collapse into one map entry, the
				// last row read.
				invoiceList.put(ih.getInvoiceNumber(), ih);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return invoiceList;
	}


	/**
	 * Like getLastCustomerInvoicedBillingDateforReplacement, but for lines of type 1 of one
	 * product, size and finishing method, with a non-zero invoice total, over the last 56 days
	 * only. trunc(sysdate-56) is midnight 56 days back, so a run on day 100 of a year starts the
	 * window at midnight of day 44. The two status IDs are again written into the SQL text, not
	 * bound.
	 */
	@Override
	public Date getLastCustomerInvoicedBillingDateForPLPC(long customerID, long productID, long sizeID, long fmID)
			throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date lastCustomerBillingDate = null;
		long statusUnSettled = AppServer.getInstance().getStatusID("IN", "1", getSession().getLocale());
		long statusSettled = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
		
		String sqlString = "SELECT MAX(IH.INVOICEDATE)"
			+ "\n  FROM INVOICEHEADER IH, INVOICELINE IL, INVOICELINEPRODUCT ILP  "
			+ "\n WHERE IH.STATUS_ID in ( " + statusUnSettled + ", " + statusSettled + ")" 
			+ "\n   AND IH.DOCUMENTTYPE = 1"
			+ "\n   AND IH.INVOICETYPE = 1"
			+ "\n   AND IH.INVOICEFREQUENCY_ID = 0"
			+ "\n   AND IL.INVOICELINETYPE_ID = 1"
			+ "\n   AND IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID " 
			+ "\n   AND ILP.INVOICELINE_ID = IL.INVOICELINE_ID  " 
			+ "\n   AND IL.EXTEND = 'Y' " 
			+ "\n   AND IH.DELTOCUSTOMER_LINK_ID = ?"
			+ "\n   AND IH.TOTALAMOUNTEXCLVAT <> 0 " 
			+ "   AND ILP.PRODUCT_LINK_ID = ?  " 
			+ "AND ILP.SIZEDEFINITION_LINK_ID = ?  " 
			+ "AND ILP.FINISHINGMETHOD_ID = ?"
	            + " AND IH.INVOICEDATE >= trunc(sysdate-56)";
			
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlString);
			
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, fmID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				lastCustomerBillingDate = rs.getDate(1);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return lastCustomerBillingDate;
	}

	
	/**
	 * Returns settled (IN/2) documents of type 1 billed to the customer and dated today or
	 * earlier. In each returned InvoiceHeader, the pay-this amount holds the open amount computed
	 * by the getSQLForOpenAmountForInvoice subquery, not the stored amount. When the setting
	 * ELECTRONICPAYINVSTATUS is 1, only invoices with an AR transaction on a statement line are
	 * returned.
	 */
	@Override
	public List<InvoiceHeader> getInvoicesForCustomer(long customerId) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<InvoiceHeader> invoiceList = new ArrayList<InvoiceHeader>();
		
		int electronicPayInvStatus = AppServer.getIntSettingValue("ELECTRONICPAYINVSTATUS");
		
		try {
			String sqlString = "select IH.INVOICEHEADER_ID,"
				+ "        IH.INVOICENUMBER, \t\t\t ("
				+ getSQLForOpenAmountForInvoice("IH.INVOICEHEADER_ID") + ") "
				+ "  from INVOICEHEADER IH "
				+ " where IH.BILLTOCUSTOMER_LINK_ID = ? " 
				+ "   and IH.STATUS_ID = ? "
				+ "   and IH.INVOICEDATE <= ? "
				+ "\t\tand IH.DOCUMENTTYPE = ? ";
			
			if (electronicPayInvStatus == 1) {
				sqlString += " and exists(select 1 from ARTRANSACTION ART3, STATEMENTLINE SL "
					+ " where  "
					+ " ART3.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
					+ " and SL.ARTRANSACTION_ID = ART3.ARTRANSACTION_ID)";
			}
			
			stmt = conn.prepareStatement(sqlString);
			
			long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
			
			int idx = 1;
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, statusSettledInvoiceID);
			// Today, as a java.sql.Date built from the current time, is the inclusive upper bound
			// on the invoice date.
			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
			stmt.setInt(idx, 1);
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				idx = 1;
				InvoiceHeader ih = new InvoiceHeader(rs.getLong(idx++));
				ih.setInvoiceNumber(rs.getLong(idx++));
				ih.setPayThisAmount(rs.getDouble(idx));
				
				invoiceList.add(ih);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return invoiceList;
	}

	
	/**
	 * Same shape as getInvoicesForCustomer, but for type 2 documents in status ST/2. The open
	 * amount comes from getSQLForOpenAmountForStatement, and there is no setting-dependent filter.
	 */
	@Override
	public List<InvoiceHeader> getStatementListWithFinanceChargesForCustomer(long customerId) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<InvoiceHeader> invoiceList = new ArrayList<InvoiceHeader>();
		try {
			String sqlString = "select IH.INVOICEHEADER_ID, \n"
				+ "\t\t\t\tIH.INVOICENUMBER,\n "
				+ "\t\t\t\t(" + getSQLForOpenAmountForStatement("IH.INVOICEHEADER_ID") + ") "
				+ "\t\tfrom INVOICEHEADER IH \n"
				+ " where IH.BILLTOCUSTOMER_LINK_ID = ? \n "
				+ "\t\tand IH.STATUS_ID = ? \n"
				+ "\t\tand IH.INVOICEDATE <= ? \n"
				+ "\t\tand IH.DOCUMENTTYPE = ? \n ";
				
			stmt = conn.prepareStatement(sqlString);
			long statusProcessedStatementID = AppServer.getInstance().getStatusID("ST", "2", getSession().getLocale());
			int idx = 1;
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, statusProcessedStatementID);
			stmt.setDate(idx++, new Date(System.currentTimeMillis()));
			stmt.setInt(idx, 2);
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				idx = 1;
				InvoiceHeader ih = new InvoiceHeader(rs.getLong(idx++));
				ih.setInvoiceNumber(rs.getLong(idx++));
				ih.setPayThisAmount(rs.getDouble(idx));
				invoiceList.add(ih);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return invoiceList;
	}
	
	/**
	 * Builds one InvoiceHeader per row of a single joined query for the listed invoice IDs. Each
	 * header is filled with business unit, plant address, bill-to customer, language, currency and
	 * deliver-to customer data.
	 */
	@Override
	public List<InvoiceHeader> loadInvoiceInfoForTeapps(List<Long> invoiceHeaderIDList) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<InvoiceHeader> invoiceList = new ArrayList<InvoiceHeader>();
		try {
			String sqlString = getSqlStatementForInvoiceInfoForTeapps(invoiceHeaderIDList);
			stmt = conn.prepareStatement(sqlString);
			
			int index = 1;
			// The only bound values feed the invoice comment subquery: dialog code BusinessUnit
			// and the TEAPPS characteristic code. When the invoice's business unit has a string
			// value for that characteristic, NVL uses it in place of the invoice's own comments.
			stmt.setString(index++, "BusinessUnit");
			stmt.setString(index, CharacteristicCode.TEAPPS.getName());
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				InvoiceHeader invoiceHeader = new InvoiceHeader();
				invoiceHeader.setID(rs.getLong(index++));
				invoiceHeader.setInvoiceNumber(rs.getLong(index++));
				// The parent ID is set only when it is not NULL; otherwise the header keeps its
				// default.
				long parentInvoiceHeaderID = rs.getLong(index++); 
				if (!rs.wasNull()) {
					invoiceHeader.setParentInvoiceHeaderID(parentInvoiceHeaderID);
				}
				invoiceHeader.setTotalAmountExclVAT(rs.getDouble(index++));
				// Every column is read strictly by position from
				// getSqlStatementForInvoiceInfoForTeapps, 45 in all, so inserting a column there
				// shifts every value after it. The plant description is filled from P.NAME, and
				// the invoice's customer is the deliver-to customer from column 41.
				invoiceHeader.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(index++)));
				invoiceHeader.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(index++));
				invoiceHeader.setInvoiceDate(rs.getDate(index++));
				invoiceHeader.setPaymentTermsDescription(rs.getString(index++));
				invoiceHeader.setCurrency(new Currency(rs.getLong(index++)));
				invoiceHeader.getCurrency().setCode(rs.getString(index++));
				invoiceHeader.setPurchaseOrder(rs.getString(index++));
				invoiceHeader.setInvoiceComments(rs.getString(index++));
				
				invoiceHeader.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				invoiceHeader.getInvoiceBusinessUnit().setVatNumber(rs.getString(index++));
				invoiceHeader.getInvoiceBusinessUnit().setILNNumber(rs.getLong(index++));
				invoiceHeader.getInvoiceBusinessUnit().setPlant(new Plant(rs.getLong(index++))); 
				invoiceHeader.getInvoiceBusinessUnit().setDescription(rs.getString(index++));
				invoiceHeader.getInvoiceBusinessUnit().getPlant().setDescription(rs.getString(index++));
				invoiceHeader.getInvoiceBusinessUnit().getPlant().setAddress(new Address(rs.getLong(index++)));
				invoiceHeader.getInvoiceBusinessUnit().getPlant().getAddress().setStreet(rs.getString(index++));
				invoiceHeader.getInvoiceBusinessUnit().getPlant().getAddress().setStreet2(rs.getString(index++));
				invoiceHeader.getInvoiceBusinessUnit().getPlant().getAddress().setZipCode(rs.getString(index++));
				invoiceHeader.getInvoiceBusinessUnit().getPlant().getAddress().setCity(rs.getString(index++));
				invoiceHeader.getInvoiceBusinessUnit().getPlant().setCountry(new Country(rs.getLong(index++)));
				invoiceHeader.getInvoiceBusinessUnit().getPlant().getCountry().setCode(rs.getString(index++)); 
				
				invoiceHeader.setBillToCustomer(new Customer(rs.getLong(index++)));
				invoiceHeader.getBillToCustomer().setName(rs.getString(index++));
				invoiceHeader.getBillToCustomer().setNumber(rs.getLong(index++));
				invoiceHeader.setStreet1(rs.getString(index++));
				invoiceHeader.setStreet2(rs.getString(index++));
				invoiceHeader.setZipCode(rs.getString(index++));
				invoiceHeader.setCity(rs.getString(index++));
				invoiceHeader.getBillToCustomer().setCountry(new Country(rs.getLong(index++)));
				invoiceHeader.getBillToCustomer().getCountry().setCode(rs.getString(index++)); 
				invoiceHeader.setDeltoCustVATNumber(rs.getString(index++)); 
				
				invoiceHeader.setRequisitionNumber(rs.getString(index++));
				invoiceHeader.getBillToCustomer().setLanguage(new Language(rs.getLong(index++)));
				invoiceHeader.getBillToCustomer().getLanguage().setCode(rs.getString(index++));
				invoiceHeader.getBillToCustomer().setIlnNumber(rs.getLong(index++));
				invoiceHeader.setPayThisAmount(rs.getDouble(index++));
				// The deliver-to customer and its billing info come from outer joins, so missing
				// rows read as ID 0, and EDI method and send-invoice-by read as 0.
				invoiceHeader.setCustomer(new Customer(rs.getLong(index++)));
				invoiceHeader.getCustomer().setEdiMethod(rs.getInt(index++));
				invoiceHeader.getCustomer().setCustomerBillingInfo(new CustomerBillingInfo());
				invoiceHeader.getCustomer().getCustomerBillingInfo().setSendInvoiceBy(rs.getInt(index++));
				invoiceHeader.getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));
				invoiceHeader.getCurrency().setDecimals(rs.getInt(index));
				
				invoiceList.add(invoiceHeader);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return invoiceList;
	}

	/**
	 * SQL for loadInvoiceInfoForTeapps. An invoice is dropped by the inner joins if it lacks a
	 * frequency, extra info, currency, business unit, plant, plant address, bill-to customer,
	 * either country, or language row; EDI info, the deliver-to customer and its billing info are
	 * outer joined. The ID condition is built from the list values themselves, unlike the
	 * count-only overload used for business units in collectDataAndCallExportClieop03.
	 */
	private String getSqlStatementForInvoiceInfoForTeapps(List<Long> invoiceHeaderIDList) {
		String sqlString = "select IH.INVOICEHEADER_ID,\n"
				+ "       IH.INVOICENUMBER,\n"
				+ "       IH.PARENTINVOICEHEADER_ID,\n"
				+ "       IH.TOTALAMOUNTEXCLVAT,\n"
				+ "       IH.INVOICEFREQUENCY_ID,\n"
				+ "       IFR.INVOICEFREQUENCYNUMBER,\n"
				+ "       IH.INVOICEDATE,\n"
				+ "       IE.PAYMENTTERMSDESCRIPTION,\n"
				+ "\t\t\t IH.CURRENCY_ID,\n"
				+ "       CY.CODE,\n"
				+ "       IH.PURCHASEORDER,\n"
				+ "       NVL((select DF.STRINGVALUE\r\n"
				+ "             from DIALOGFLEXFIELDS DF\r\n"
				+ "             left outer join CHARACTERISTIC C\r\n"
				+ "               on C.CHARACTERISTIC_ID = DF.CHARACTERISTIC_ID\r\n"
				+ "             left outer join CHARACTERISTIC_DESC CD\r\n"
				+ "               on CD.CHARACTERISTIC_ID = C.CHARACTERISTIC_ID\r\n"
				+ "              and CD.LANGUAGE_ID = LB.LANGUAGE_ID, DIALOGS D,\r\n"
				+ "            BUSINESSUNIT BU\r\n"
				+ "            where DF.DIALOG_ID = D.DIALOG_ID\r\n"
				+ "              and D.CODE = ?\r\n"
				+ "              and DF.ENTITY_ID = BU.BUSINESSUNIT_ID\r\n"
				+ "              and BU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID\r\n"
				+ "              and C.CODE = ?), IH.INVOICECOMMENTS) INV_COMMENT,\r\n"
				+ "       IH.INVOICEBUSINESSUNIT_ID,\n"
				+ "       IBU.VATNUMBER,\n"
				+ "       IBU.ILNNUMBER,\n"
				+ "       IBU.PLANT_ID,\n"
				+ "       IBU.DESCRIPTION,\n"
				+ "\t\t\t P.NAME,\n"
				+ "       P.ADDRESS_ID,\n"
				+ "       PA.STREET,\n"
				+ "       PA.STREET2,\n"
				+ "       PA.ZIPCODE,\n"
				+ "       PA.CITY,\n"
				+ "       P.COUNTRY_ID,\n"
				+ "       CP.CODE,\n"
				+ "       IH.BILLTOCUSTOMER_LINK_ID,\n"
				+ "       BTC.NAME,\n"
				+ "       BTC.CUSTOMERNUMBER,\n"
				+ "       IH.STREET,\n"
				+ "       IH.STREET2,\n"
				+ "       IH.ZIPCODE,\n"
				+ "       IH.CITY,\n"
				+ "\t \t\t CB.COUNTRY_ID,\n"
				+ "       CB.CODE,\n"
				+ "       IE.DELTOCUSTVATNUMBER,\n"
				+ "       CEI.REQUISITIONNUMBER,\n"
				+ "\t\t\t LB.LANGUAGE_ID,\n"
				+ "       LB.CODE,\n"
				+ "       BTC.ILNNUMBER,\n"
				+ "       IH.PAYTHISAMOUNT,\n"
				+ "\t\t\t IH.DELTOCUSTOMER_LINK_ID,\n"
				+ "       DELC.EDIMETHOD,\n"
				+ "       CBI.SENDINVOICEBY,\n"
				+ "\t\t\t CY.INVOICEAMOUNTDECIMALS,\n"
				+ "\t\t\t CY.DECIMALS\n"
				+ "  from INVOICEHEADER IH\n"
				+ "  join INVOICEFREQUENCY IFR\n"
				+ "    on IH.INVOICEFREQUENCY_ID = IFR.INVOICEFREQUENCY_ID\n"
				+ "  join INVOICEHEADEREXTRAINFO IE\n"
				+ "    on IH.INVOICEHEADER_ID = IE.INVOICEHEADER_ID\n"
				+ "  join CURRENCY CY\n"
				+ "    on IH.CURRENCY_ID = CY.CURRENCY_ID\n"
				+ "  join BUSINESSUNIT IBU\n"
				+ "    on IBU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID\n"
				+ "  join PLANT P\n"
				+ "    on IBU.PLANT_ID = P.PLANT_ID\n"
				+ "  join ADDRESS PA\n"
				+ "    on P.ADDRESS_ID = PA.ADDRESS_ID\n"
				+ "  join CUSTOMER BTC\n"
				+ "    on IH.BILLTOCUSTOMER_LINK_ID = BTC.CUSTOMER_ID\n"
				+ "\tjoin COUNTRY CP\n"
				+ "    on P.COUNTRY_ID = CP.COUNTRY_ID\n"
				+ "  join COUNTRY CB\n"
				+ "    on BTC.COUNTRY_ID = CB.COUNTRY_ID\n"
				+ "  left outer join CUSTOMEREDIINFO CEI\n"
				+ "    on CEI.CUSTOMER_ID = BTC.CUSTOMER_ID\n"
				+ "  join LANGUAGES LB\n"
				+ "    on BTC.LANGUAGE_ID = LB.LANGUAGE_ID\n"
				+ "\tleft outer join CUSTOMERBILLINGINFO CBI\n"
				+ "    on IH.DELTOCUSTOMER_LINK_ID = CBI.CUSTOMER_ID\n"
				+ "  left outer join CUSTOMER DELC\n"
				+ "    on IH.DELTOCUSTOMER_LINK_ID = DELC.CUSTOMER_ID\n"
				+ "\twhere " + prepareConditionsForSqlInSplitted("IH.INVOICEHEADER_ID", invoiceHeaderIDList, invoiceHeaderIDList.size());
		return sqlString;
	}
	
	/**
	 * Returns the deliver-to customer of the invoice behind an AR transaction. It first looks up
	 * the transaction's invoice header ID; if that finds nothing, it matches the transaction's
	 * invoice number to a document of type 1. Selecting from DUAL always yields one row, so when
	 * neither subquery finds a customer, COALESCE gives NULL, read as 0; -1 is returned only when
	 * the query fails.
	 */
	@Override
	public long getDelToCustomerID(long arTransactionID) throws ServerArchipelException {
		long delToCustomerID = -1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select COALESCE((select IH.DELTOCUSTOMER_LINK_ID\n"
					+ "                  from INVOICEHEADER IH, ARTRANSACTION AR\n"
					+ "                 where IH.INVOICEHEADER_ID = AR.INVOICEHEADER_ID\n"
					+ "                   and AR.ARTRANSACTION_ID = ?),\n"
					+ "                (select IH.DELTOCUSTOMER_LINK_ID\n"
					+ "                   from INVOICEHEADER IH, ARTRANSACTION AR\n"
					+ "                  where IH.INVOICENUMBER = AR.INVOICENUMBER\n"
					+ "                    and AR.ARTRANSACTION_ID = ?\n"
					+ "                    and IH.DOCUMENTTYPE = ?))\n"
					+ "  from DUAL\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, arTransactionID);
			stmt.setLong(2, arTransactionID);
			stmt.setInt(3, 1);

			rs = stmt.executeQuery();
			if (rs.next()) {
				delToCustomerID = rs.getLong(1);
			}
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return delToCustomerID;
	}
	

	/**
	 * Stores a tax status and an error text on the invoice's extra info, with no check on the
	 * current status.
	 */
	@Override
	public void updateTaxStatusAndError(long invoiceHeaderID, int taxStatus, String error) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement =  "update INVOICEHEADEREXTRAINFO IHEI "
					+ "\t\tset IHEI.TAXSTATUS = ?, "
					+ " \t\t\tIHEI.ERROR = ? "
					+ " where IHEI.INVOICEHEADER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setInt(index++, taxStatus);
			stmt.setString(index++, error);
			stmt.setLong(index++, invoiceHeaderID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Sets batch status 6 on every VERTEXBATCHCONTROL row in status 1 that has a transaction log
	 * entry with status 0 for the invoice. RTRIM with LD strips any trailing L and D characters
	 * from the document number before comparing, so 4711, 4711D and 4711LD all match invoice 4711.
	 */
	@Override
	public void updateVertexBatchStatus(long invoiceNumber) throws ServerArchipelException {
		Connection con =  Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "merge into VERTEXBATCHCONTROL VBC\n"
				+ "using (select distinct VTL.BATCHID\n"
				+ "         from VERTEXTRANSACTIONLOG VTL, VERTEXBATCHCONTROL VBC\n"
				+ "        where VTL.BATCHID = VBC.BATCHID\n"
				+ "          and RTRIM(VTL.DOCUMENTNUMBER, ?) = ?\n"
				+ "          and VTL.STATUS = ?\n"
				+ "          and VBC.BATCHSTATUS = ?) MERGE_SUBQUERY\n"
				+ "on (VBC.BATCHID = MERGE_SUBQUERY.BATCHID)\n"
				+ "when matched then\n"
				+ "  update set VBC.BATCHSTATUS = ?\n";
				
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setString(index++, "LD");
			stmt.setLong(index++, invoiceNumber);
			stmt.setInt(index++, 0);
			stmt.setInt(index++, 1);
			stmt.setInt(index, 6);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Uses the same filter as the subquery in updateVertexBatchStatus. Returns true when at least
	 * one such log entry exists.
	 */
	@Override
	public boolean existsVertexTransactionLogForInvoice(long invoiceNumber) throws ServerArchipelException {
		Connection con =  Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select count(1)\n"
					+ "  from VERTEXTRANSACTIONLOG VTL, VERTEXBATCHCONTROL VBC\n"
					+ " where VTL.BATCHID = VBC.BATCHID\n"
					+ "   and RTRIM(VTL.DOCUMENTNUMBER, ?) = ?\n"
					+ "   and VTL.STATUS = ?\n"
					+ "   and VBC.BATCHSTATUS = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, "LD");
			stmt.setLong(2, invoiceNumber);
			stmt.setInt(3, 0);
			stmt.setInt(4, 1);
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return false;
			}
			
			return rs.getInt(1) > 0;
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	/**
	 * Returns true only when the header's customer has no invoice of invoice type 1 outside status
	 * ID 3 and the chosen no-charge flag in its garment charges is set. The right join on 1 = 1
	 * keeps the charges row even when no invoice exists; the invoice column is then NULL, read as
	 * 0. A customer without a charges row gives no row, hence false. emblemOrGeneral picks the
	 * emblem flag when true and the preparation flag when false.
	 */
	@Override
	public boolean isThisFirstDirectInvoice(InvoiceHeader invoiceHeader, boolean emblemOrGeneral) throws ServerArchipelException {
		Connection con =  Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int i = 1;
		
		try {
			String sqlStatement = "select INVOICE_ID, NOCHARGES"
					+ "   from (select IH.INVOICEHEADER_ID as INVOICE_ID"
					+ "           from INVOICEHEADER IH"
					+ "          where IH.INVOICETYPE = ?"
					+ "            and IH.STATUS_ID != ?"
					+ "            and IH.DELTOCUSTOMER_LINK_ID = ?"
					+ "            fetch first row only) TABLE1 "
					+ " right join (select " + (emblemOrGeneral ? " CGC.NOEMBLEMCHARGE1STINVOICE " : " CGC.NOPREPCHARGE1STINVOICE ") + " as NOCHARGES"
					+ "                from CUSTOMERGARMENTCHARGES CGC"
					+ "               where CGC.CUSTOMER_ID = ?) TABLE2"
					+ "     on 1 = 1 ";
			stmt = con.prepareStatement(sqlStatement);
			
			i = 1;
			stmt.setInt(i++, 1);
			// Bound as the number 3 against STATUS_ID directly, not resolved through a status
			// code.
			stmt.setInt(i++, Integer.parseInt("3"));
			stmt.setLong(i++, invoiceHeader.getCustomer().getID());
			stmt.setLong(i++, invoiceHeader.getCustomer().getID());

			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return false;
			}
					
			i = 1;
			long invoiceID = rs.getLong(i++);
			// The flag is read with getBoolean, so 0 or NULL is false.
			boolean firstFreePrep = rs.getBoolean(i++);
			
			return invoiceID == 0 && firstFreePrep;
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	/**
	 * Counts the invoices on the route whose extra-info tax status is 3, 1 or 0, plus 2 when the
	 * check is for route list printing. Returns true only when there are none. The fourth
	 * placeholder exists only in the printing case, which the binding code mirrors.
	 */
	@Override
	public boolean isCurrentInvoiceTaxedOrNot(long selectedRouteID, boolean usedForRouteListPrinting) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select count(1)\n"
					+ "  from INVOICEHEADER IH, INVOICEHEADEREXTRAINFO IHE\n"
					+ " where IH.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID\n"
					+ "   and IH.ROUTECONTROL_ID = ?\n"
					+ "   and IHE.TAXSTATUS in (?, ?, ?" + (usedForRouteListPrinting ? ", ?" : "") + ")";
					
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, selectedRouteID);
			stmt.setInt(idx++, 3);
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 0);
			
			if (usedForRouteListPrinting) {
				stmt.setInt(idx, 2);
			}
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return false;
			}
			return rs.getInt(1) == 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	/**
	 * Returns true when at least one invoice on the route has tax status 4, 5 or 6.
	 */
	@Override
	public boolean isCurrentInvoiceSettledOrSupposeToBeSettled(long selectedRouteID) throws ServerArchipelException  {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select count(1)\n"
					+ "  from INVOICEHEADER IH, INVOICEHEADEREXTRAINFO IHE\n"
					+ " where IH.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID\n"
					+ "   and IH.ROUTECONTROL_ID = ?\n"
					+ "   and IHE.TAXSTATUS in (?, ?, ?)";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, selectedRouteID);
			stmt.setInt(idx++, 4);
			stmt.setInt(idx++, 5);
			stmt.setInt(idx, 6);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return false;
			}
			return rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	
	/**
	 * Returns true when any invoice on the given route controls, other than those in status IN/3,
	 * has a tax status other than 2 and 5. Invoices without an extra-info row are not counted
	 * because of the inner join. A NULL tax status is not counted either, because NOT IN is never
	 * true for NULL.
	 */
	@Override
	public boolean existsInvoiceNotSuccessfullyTaxed(List<RouteControl> routeList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		
		try {
			String sqlStatement = 
					"select count(*) "
					+ "  from INVOICEHEADER ih "
					+ "  join INVOICEHEADEREXTRAINFO ihe on ihe.INVOICEHEADER_ID = ih.INVOICEHEADER_ID "
					+ " where ih.ROUTECONTROL_ID in (" + getParams(routeList.size()) + ") "
					+ "   and ih.STATUS_ID != ? "
					+ "   and ihe.TAXSTATUS not in (?, ?) ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			// One placeholder per route from getParams, bound in list order before the status and
			// the two tax statuses.
			for (RouteControl rc : routeList) {
				stmt.setLong(idx++, rc.getID());
			}
			
			long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
			stmt.setLong(idx++, statusInvoiceCancelled);
			stmt.setInt(idx++, 2);
			stmt.setInt(idx++, 5);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				result = rs.getInt(1) > 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return result;
	}
	
	
	/**
	 * Sets the given tax status on the route's invoices whose tax status is currently 0 or 2.
	 * Invoices in any other status are left alone.
	 */
	@Override
	public void updateTaxStatusForRouteControlID(long routeControlID, int taxStatus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "update INVOICEHEADEREXTRAINFO IHE "
				+ "   set IHE.TAXSTATUS = ? "
				+ " where IHE.INVOICEHEADER_ID in "
				+ "        (select IH.INVOICEHEADER_ID"
				+ "           from INVOICEHEADER IH"
				+ "          where IH.ROUTECONTROL_ID = ?) "
				+ "\t\tand IHE.TAXSTATUS in (?,?)";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, taxStatus);
			stmt.setLong(2, routeControlID);
			stmt.setInt(3, 0);
			stmt.setInt(4, 2);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * For the route's invoices currently in tax status 0 or 2, sets status 4 when the invoice has
	 * at least one line with EXTEND = Y, otherwise 5. For example, an invoice whose lines all have
	 * EXTEND = N moves to 5.
	 */
	@Override
	public void updateTaxStatusForRouteControlIDBasedOnInvoiceLineExtend(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "update INVOICEHEADEREXTRAINFO IHE "
				+ "   set IHE.TAXSTATUS = case"
				+ "                          when not exists"
				+ "                                  (select 1"
				+ "                                     from INVOICELINE IL"
				+ "                                    where IL.INVOICEHEADER_ID ="
				+ "                                          IHE.INVOICEHEADER_ID"
				+ "                                      and IL.EXTEND = ?) then"
				+ "                           ?"
				+ "                          else"
				+ "                           ?"
				+ "                        end "
				+ "  where IHE.INVOICEHEADER_ID in"
				+ "        (select IH.INVOICEHEADER_ID"
				+ "           from INVOICEHEADER IH"
				+ "          where IH.ROUTECONTROL_ID = ?)"
				+ "    and IHE.TAXSTATUS in (?, ?)";
			
			int idx = 1;
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(idx++, "Y");
			stmt.setInt(idx++, 5);
			stmt.setInt(idx++, 4);
			stmt.setLong(idx++, routeControlID);
			stmt.setInt(idx++, 0);
			stmt.setInt(idx++, 2);
			
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
		
	}

	/**
	 * Replaces the comments and internal remark of an invoice and stamps it with the current time
	 * and the session user's ID.
	 */
	@Override
	public void updateInvoiceCommentsForCredit(String invoiceComment, String internalRemark, long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement =  "update INVOICEHEADER IH " 
					+ "   set IH.INVOICECOMMENTS = ?, IH.INTERNALREMARK = ?, IH.TIMESTAMP = ?, IH.Systemuser_Id = ? "
					+ " where IH.INVOICEHEADER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setString(index++, invoiceComment);
			stmt.setString(index++, internalRemark);
			stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, invoiceHeaderID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
	

	/**
	 * Given a credit invoice, returns the date of the invoice it credits, found through the
	 * self-join on CREDITEDINVOICEHEADER_ID. Returns null when the invoice credits nothing or does
	 * not exist.
	 */
	@Override
	public Date getCreditInvoiceDate(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		Date ciDate = null;
		
		try {
			String sqlStatement = "select IH.INVOICEDATE "
				+ "   from INVOICEHEADER IH "
				+ "   join INVOICEHEADER A "
				+ "     on IH.INVOICEHEADER_ID = A.CREDITEDINVOICEHEADER_ID "
				+ "    and A.INVOICEHEADER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, invoiceHeaderID);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				ciDate = rs.getDate(1);
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return ciDate;
	}

	
	/**
	 * Stores how much open payment value was applied to the invoice. If no extra-info row exists,
	 * nothing changes and nothing is reported.
	 */
	@Override
	public void updateOpenPaymentValueUsed(long invoiceHeaderID, double openPaymentValueUsed) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement =  "update INVOICEHEADEREXTRAINFO IHEI set IHEI.OPENPAYMENTVALUEUSED = ? where IHEI.INVOICEHEADER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDouble(1, openPaymentValueUsed);
			stmt.setLong(2, invoiceHeaderID);

			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	
	/**
	 * Returns true as soon as one line of the invoice has extra info without a tax area; ROWNUM <
	 * 2 stops after the first hit. Lines without an extra-info row are not considered.
	 */
	@Override
	public boolean doesInvoiceHeaderHaveNullTaxAreaLines(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select 1\r\n" + 
					"  from INVOICELINEEXTRAINFO ILEI, INVOICELINE IL\r\n" + 
					" where ILEI.INVOICELINE_ID = IL.INVOICELINE_ID\r\n" + 
					"   and IL.INVOICEHEADER_ID = ?\r\n" + 
					"   and ILEI.TAXAREAID is null\r\n" + 
					"   and ROWNUM < 2\r\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return false;
			}
			
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}
	
	/**
	 * Sets tax status 2 on the extra info of every listed invoice. The status placeholder is bound
	 * first and the IDs after it, matching their order in the SQL.
	 */
	@Override
	public void updateIHExtraInfoForInvoicesWithNoExtendedLines(List<Long> noExtendedInvoiceLineHeaders) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement =  " update INVOICEHEADEREXTRAINFO IHEI\r\n" + 
					"    set IHEI.TAXSTATUS = ?\r\n" + 
					"  where " + prepareConditionsForSqlInSplitted("IHEI.INVOICEHEADER_ID", noExtendedInvoiceLineHeaders.size());

			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			stmt.setInt(idx++, 2);
			
			for (long ihID : noExtendedInvoiceLineHeaders) {
				stmt.setLong(idx++, ihID);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
	}
	
	/**
	 * Returns the earliest invoice date after the given invoice's date among invoices of the same
	 * deliver-to customer that have status code 2 and document type 1, are not credited, are not
	 * credits themselves, and have a positive AR amount; the given invoice is excluded. Ordering
	 * happens inside the subquery and ROWNUM < 2 outside it, because Oracle assigns ROWNUM before
	 * ORDER BY at the same level. Returns null when there is no such invoice.
	 */
	@Override
	public Date getOldestSettledInvoiceForCustomerByInvoiceID(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Date foundInvoiceDate = null;
		
		try {
			String sqlStatement = "select *" + 
					"   from (select IH.INVOICEDATE" + 
					"           from INVOICEHEADER IH" + 
					"           join STATUS S on S.STATUS_ID = IH.STATUS_ID and S.CODE = ? " +
					"\t\t\t\t\t join ARTRANSACTION AR on AR.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " + 
					"\t\t\t\t\twhere IH.INVOICEDATE >" + 
					"                (select IH2.INVOICEDATE" + 
					"                   from INVOICEHEADER IH2" + 
					"                  where IH2.INVOICEHEADER_ID = ?)" + 
					"            and IH.DELTOCUSTOMER_LINK_ID = " + 
					"\t\t\t\t\t\t\t\t(select IH2.DELTOCUSTOMER_LINK_ID" + 
					"                   from INVOICEHEADER IH2" + 
					"                  where IH2.INVOICEHEADER_ID = ?)" + 
					"            and IH.DOCUMENTTYPE = ?" +
					"            and IH.INVOICEHEADER_ID != ?   " +  
					"\t\t\t\t\tand IH.CREDITED = 0   " +						  
					"\t\t\t\t\tand AR.AMOUNT > 0 " + 
					"\t\t\t\t\t\tand IH.CREDITEDINVOICEHEADER_ID is null" + 
					"          order by IH.INVOICEDATE asc)" + 
					" where ROWNUM < 2 ";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// The status is matched by code 2 through the join on STATUS, not by a looked-up ID.
			// The invoice ID is then bound three times: for its date, for its deliver-to customer,
			// and to exclude it.
			stmt.setString(index++, "2");
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setInt(index++, 1);
			stmt.setLong(index, invoiceHeaderID);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				foundInvoiceDate = rs.getDate(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return foundInvoiceDate;
	}
	
	
	/**
	 * Returns the earliest later invoice date across all customers linked to the given invoice's
	 * deliver-to customer through a contract of category 3 whose end date is after invoiceDate. FD
	 * lists those contract customers, including the customer itself. Candidates need status code
	 * 2, document type 1, a positive AR amount, no credited link and a date after invoiceDate. If
	 * any other qualifying invoice of those customers is dated exactly invoiceDate, nothing is
	 * returned; the result is then null, as it is when no candidate exists.
	 */
	@Override
	public Date getOldestInvoiceDateForAllContractCustomers(long invoiceHeaderID, Date invoiceDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		Date foundInvoiceDate = null;
		
		try {
			sqlStatement = "select * from"
				+ " (select IH.INVOICEDATE"
				+ "           from (select CC2.CUSTOMER_LINK_ID as FOUND_ID"
				+ "                   from INVOICEHEADER IH"
				+ "                  join CUSTOMER CUST        on CUST.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID"
				+ "                  join CONTRACTCUSTOMER CC  on CC.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID"
				+ "                  join CONTRACT C           on C.CONTRACT_ID = CC.CONTRACT_ID"
				+ "                  join CONTRACTCUSTOMER CC2 on CC2.CONTRACT_ID = C.CONTRACT_ID"
				+ "                  where IH.INVOICEHEADER_ID = ?"
				+ "                    and C.ENDDATE > ? and C.CATEGORY = ?) FD,"
				+ "                INVOICEHEADER IH,"
				+ "                CUSTOMER CUST,"
				+ "                ARTRANSACTION ART,"
				+ "                STATUS S"
				+ "          where CUST.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID"
				+ "            and ART.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
				+ "            and S.STATUS_ID = IH.STATUS_ID"
				+ "            and S.CODE = ?"
				+ "            and IH.DELTOCUSTOMER_LINK_ID in FOUND_ID"
				+ "            and IH.INVOICEDATE > ?"
				+ "            and IH.DOCUMENTTYPE = ?"
				+ "            and ART.AMOUNT > 0"
				+ "            and IH.INVOICEHEADER_ID != ? " 
				+ "\t\t\t\t\t\tand IH.CREDITEDINVOICEHEADER_ID is null " 
				+ "\t\t\t\t\t\tand not exists"
				+ "            (select *"
				+ "                   from INVOICEHEADER IH2"
				+ "                  inner join CUSTOMER CUST2"
				+ "                     on CUST2.CUSTOMER_ID = IH2.DELTOCUSTOMER_LINK_ID"
				+ "                  inner join ARTRANSACTION ART2"
				+ "                     on ART2.INVOICEHEADER_ID = IH2.INVOICEHEADER_ID"
				+ "                  inner join STATUS S"
				+ "                     on S.STATUS_ID = IH2.STATUS_ID and S.CODE = ?"
				+ "                  where IH2.INVOICEDATE = ?"
				+ "                    and IH2.INVOICEHEADER_ID != ?"
				+ "                    and IH2.DOCUMENTTYPE = ?"
				+ "                    and IH2.DELTOCUSTOMER_LINK_ID in FOUND_ID"
				+ "                    and ART2.AMOUNT > 0"
				+ "\t\t\t\t\t\t\t\t\t\tand IH2.CREDITEDINVOICEHEADER_ID is null )" 
				+ "          order by IH.INVOICEDATE asc)"
				+ "  where ROWNUM < 2 ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Eleven placeholders in text order: invoice ID, contract end date bound, category,
			// status code, lower date, document type and excluded ID; then, for the NOT EXISTS
			// part, status code, exact date, excluded ID and document type.
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setDate(index++, invoiceDate);
			stmt.setInt(index++, 3);
			stmt.setString(index++, "2");
			stmt.setDate(index++, invoiceDate);
			stmt.setInt(index++, 1);
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setString(index++, "2");
			stmt.setDate(index++, invoiceDate);
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setInt(index++, 1);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				foundInvoiceDate = rs.getDate(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return foundInvoiceDate;
	}


	/**
	 * Returns the customer number and invoice number for each listed invoice whose deliver-to
	 * customer requires a purchase order but whose invoice has none. The ID condition comes from
	 * getEquivalentORStatement, and no value is bound afterwards.
	 */
	@Override
	public List<DTONumber> getCustomerAndInvoiceNumberForMissingPO(List<InvoiceHeader> invoices)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		List<DTONumber> result = new ArrayList<DTONumber>();
		
		try {
			sqlStatement = "select C.CUSTOMERNUMBER, IH.INVOICENUMBER " 
					+ "  from INVOICEHEADER IH "
					+ " inner join CUSTOMER C "
					+ "    on C.CUSTOMER_ID = IH.DELTOCUSTOMER_LINK_ID "
					+ " where " + getEquivalentORStatement("IH.INVOICEHEADER_ID", invoices, false) 
					+ "   and C.POREQUIRED = 1"
					+ "   and IH.PURCHASEORDER is null";
			
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			while (rs.next()) {
				result.add(new DTONumber(rs.getLong(1), rs.getLong(2)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return result;
	}

	/**
	 * Links route stops to invoices and invoice lines in three views combined by UNION, which also
	 * drops duplicate rows. The first view matches type 1 lines to the listed wearer inventory
	 * items by wearer employment, product, size and finishing method. The second takes type 1
	 * lines of wearer employments that own a listed inventory item not matched by the first view,
	 * leaving the inventory ID NULL. The third covers listed stops and routes with no row in
	 * either view, giving each invoice with its lowest line ID and line number 1.
	 */
	@Override
	public List<InvoiceForRouteStopDTO> getInvoicesForRouteStop(List<String> stopIds, List<String> routeControlIds, List<String> wearerInvIds)
			throws ServerArchipelException {
		List<InvoiceForRouteStopDTO> routeStopAndInvoiceLine = new ArrayList<InvoiceForRouteStopDTO> ();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		
		try {
			sqlStatement =  "with viewInvHWearerInvLineRent as\r\n" + 
					" (select IH.ROUTECONTROL_ID,IH.STOP_ID,  IH.INVOICEHEADER_ID, WE.WEARER_ID, WE.WEAREREMPLOYMENT_ID, WI.WEARERINVENTORY_ID, IL.INVOICELINE_ID, IL.LINENUMBER\r\n" + 
					"    from INVOICEHEADER  IH, INVOICELINE  IL,  INVOICELINEPRODUCT ILPROD, WEAREREMPLOYMENT WE, WEARERINVENTORY  WI\r\n" + 
					"   where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\r\n" + 
					"     and IL.INVOICELINE_ID = ILPROD.INVOICELINE_ID\r\n" + 
					"     and ILPROD.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID\r\n" + 
					"     and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID\r\n" + 
					"     and IL.INVOICELINETYPE_ID = 1    \r\n" + 
					"     and WI.PRODUCT_ID = ILPROD.PRODUCT_LINK_ID\r\n" + 
					"     and WI.SIZEDEFINITION_ID = ILPROD.SIZEDEFINITION_LINK_ID\r\n" + 
					"     and WI.FINISHINGMETHOD_ID = ILPROD.FINISHINGMETHOD_ID\r\n" + 
					"     and "
					+ prepareConditionsForSqlInSplitted("IH.STOP_ID", stopIds, stopIds.size())
					+ "     and "
					+ prepareConditionsForSqlInSplitted("IH.ROUTECONTROL_ID", routeControlIds, routeControlIds.size())
					+ "     and "
					+ prepareConditionsForSqlInSplitted("WI.WEARERINVENTORY_ID", wearerInvIds, wearerInvIds.size())
					+ "), \r\n" + 
					" viewInvHWearerEmpLineRent as\r\n" + 
					" (select IH.ROUTECONTROL_ID,  IH.STOP_ID, IH.INVOICEHEADER_ID, WE.WEARER_ID, WE.WEAREREMPLOYMENT_ID,   null as WEARERINVENTORY_ID, IL.INVOICELINE_ID,  IL.LINENUMBER\r\n" + 
					"    from INVOICEHEADER IH,INVOICELINE  IL, INVOICELINEPRODUCT ILPROD, WEAREREMPLOYMENT   WE\r\n" + 
					"   where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\r\n" + 
					"     and IL.INVOICELINE_ID = ILPROD.INVOICELINE_ID\r\n" + 
					"     and ILPROD.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID\r\n" + 
					"     and IL.INVOICELINETYPE_ID = 1     \r\n" + 
					"     and exists (select 1  "
					+ " from WEARERINVENTORY WI "
					+ "  where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and "
					+ prepareConditionsForSqlInSplitted("WI.WEARERINVENTORY_ID", wearerInvIds, wearerInvIds.size())
					+ "     and not exists (select 1 from viewInvHWearerInvLineRent VIEW1" 
					+ "  where "
					+ " VIEW1.WEARERINVENTORY_ID=WI.WEARERINVENTORY_ID )\r\n" + 
					")     and "
					+ prepareConditionsForSqlInSplitted("IH.STOP_ID", stopIds, stopIds.size())
					+ "     and "
					+ prepareConditionsForSqlInSplitted("IH.ROUTECONTROL_ID", routeControlIds, routeControlIds.size())
					+ "), \r\n" 
					+ " viewInvoiceHeader as\r\n" 
					+ " (select IH.ROUTECONTROL_ID,IH.STOP_ID,  IH.INVOICEHEADER_ID, null WEARER_ID, null WEAREREMPLOYMENT_ID,  null as WEARERINVENTORY_ID,\r\n" + 
					"         (select min(IL.INVOICELINE_ID) from INVOICELINE IL where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID) INVOICELINE_ID,\r\n" + 
					"         1 as LINENUMBER\r\n" + 
					"    from INVOICEHEADER IH\r\n" + 
					"   where not exists (select 1 from viewInvHWearerInvLineRent VIEW1 where IH.ROUTECONTROL_ID = VIEW1.ROUTECONTROL_ID and IH.STOP_ID = VIEW1.STOP_ID)\r\n" + 
					"     and not exists (select 1 from viewInvHWearerEmpLineRent VIEW1   where IH.ROUTECONTROL_ID = VIEW1.ROUTECONTROL_ID and IH.STOP_ID = VIEW1.STOP_ID)\r\n" + 
					"     and "
					+ prepareConditionsForSqlInSplitted("IH.STOP_ID", stopIds, stopIds.size())
					+ "     and "
					+ prepareConditionsForSqlInSplitted("IH.ROUTECONTROL_ID", routeControlIds, routeControlIds.size())
					+ ") \r\n" + 
					" select * from viewInvHWearerInvLineRent\r\n" + 
					" union\r\n" + 
					" select * from viewInvHWearerEmpLineRent\r\n" + 
					" union\r\n" + 
					" select * from viewInvoiceHeader";
			

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			// The fetch size is set after the query has run, so it applies to the fetches that
			// follow.
			rs.setFetchSize(100);

			// NULL wearer, employment, inventory or line columns from the second and third views
			// are read by getLong as 0.
			while (rs.next()) {
				int idx = 1;
				InvoiceForRouteStopDTO invoiceForRouteStopDTO = new InvoiceForRouteStopDTO();
				invoiceForRouteStopDTO.setRouteControlId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setStopId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setInvoiceHeaderId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setWearerId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setWearerEmploymentId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setWearerInventoryId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setInvoiceLineId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setLinenumber(rs.getLong(idx++));
				
				routeStopAndInvoiceLine.add(invoiceForRouteStopDTO);
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return routeStopAndInvoiceLine;
	}

	
	/**
	 * Handles stops listed in ROUTETRANSACTION on the given route controls that have no invoice.
	 * For each, it returns the latest invoice billed to the stop's customer, latest meaning
	 * highest INVOICEHEADER_ID, with its lowest line ID and line number 1. Rows have the same
	 * eight columns as getInvoicesForRouteStop, so both fill InvoiceForRouteStopDTO the same way;
	 * the wearer columns are NULL and read as 0. A stop whose customer has never been billed
	 * yields no row.
	 */
	@Override
	public List<InvoiceForRouteStopDTO> getInvoicesWhenRouteStopHasNoInvoice(List<String> stopIds, List<String> routeControlIds)
			throws ServerArchipelException {
		List<InvoiceForRouteStopDTO> routeStopAndInvoiceLine = new ArrayList<InvoiceForRouteStopDTO> ();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
				
		try {
			sqlStatement =  "with viewRouteStopNoInvoices as\r\n" + 
					" (select RT.ROUTECONTROL_ID, RT.STOP_ID,count(*)\r\n" + 
					"    from ROUTETRANSACTION RT\r\n" + 
					"   where  "
					+ prepareConditionsForSqlInSplitted("RT.STOP_ID", stopIds, stopIds.size())
					+ "     and "
					+ prepareConditionsForSqlInSplitted("RT.ROUTECONTROL_ID", routeControlIds, routeControlIds.size())
					+ "     and not exists (select 1\r\n" + 
					"            from INVOICEHEADER IH\r\n" + 
					"           where IH.ROUTECONTROL_ID = RT.ROUTECONTROL_ID\r\n" + 
					"             and IH.STOP_ID = RT.STOP_ID)\r\n" + 
					" group by RT.ROUTECONTROL_ID, RT.STOP_ID),\r\n" + 
					" viewNoInvoicesCust as\r\n" + 
					" (select C.CUSTOMER_ID, vw1.ROUTECONTROL_ID, vw1.STOP_ID\r\n" + 
					"    from viewRouteStopNoInvoices vw1, STOP S, CUSTOMER C\r\n" + 
					"   where vw1.STOP_ID = S.STOP_ID\r\n" + 
					"     and S.CUSTOMER_LINK_ID = C.CUSTOMER_ID),\r\n" + 
					" viewMaxInvoiceHeader as\r\n" + 
					" (select IH.BILLTOCUSTOMER_LINK_ID,\r\n" + 
					"         max(IH.INVOICEHEADER_ID) MAXINVOICEHEADERID\r\n" + 
					"    from INVOICEHEADER IH\r\n" + 
					"   where IH.BILLTOCUSTOMER_LINK_ID in\r\n" + 
					"         (select CUSTOMER_ID from viewNoInvoicesCust)\r\n" + 
					"   group by IH.BILLTOCUSTOMER_LINK_ID)\r\n" + 
					" select vNoInvoicesCust.ROUTECONTROL_ID,\r\n" + 
					"       vNoInvoicesCust.STOP_ID,\r\n" + 
					"       IH.INVOICEHEADER_ID,\r\n" + 
					"       null as WEARER_ID,\r\n" + 
					"       null WEAREREMPLOYMENT_ID,\r\n" + 
					"       null as WEARERINVENTORY_ID,\r\n" + 
					"       (select min(IL.INVOICELINE_ID)\r\n" + 
					"          from INVOICELINE IL\r\n" + 
					"         where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID) INVOICELINE_ID,\r\n" + 
					"       1 as LINENUMBER\r\n" + 
					"  from INVOICEHEADER        IH,\r\n" + 
					"       viewMaxInvoiceHeader VMAXINVOICE,\r\n" + 
					"       viewNoInvoicesCust   vNoInvoicesCust\r\n" + 
					" where IH.INVOICEHEADER_ID = VMAXINVOICE.MAXINVOICEHEADERID\r\n" + 
					"   and VMAXINVOICE.BILLTOCUSTOMER_LINK_ID = vNoInvoicesCust.CUSTOMER_ID";

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
				
			while (rs.next()) {
				int idx = 1;
				InvoiceForRouteStopDTO invoiceForRouteStopDTO = new InvoiceForRouteStopDTO();
				invoiceForRouteStopDTO.setRouteControlId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setStopId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setInvoiceHeaderId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setWearerId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setWearerEmploymentId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setWearerInventoryId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setInvoiceLineId(rs.getLong(idx++));
				invoiceForRouteStopDTO.setLinenumber(rs.getLong(idx++));
				
				routeStopAndInvoiceLine.add(invoiceForRouteStopDTO);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return routeStopAndInvoiceLine;
	}

	
	
}
