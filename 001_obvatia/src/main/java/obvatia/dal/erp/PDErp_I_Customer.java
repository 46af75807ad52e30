/*
 * Converts rows of the ERP_I_CUSTOMER transfer table to Erp_I_Customer objects and back, and turns
 * one such row into a CustomerAndCoverPage for the customer side of the application. The
 * constructor fills the inherited SQL strings. readDataIntoObject and createOrStore walk those
 * columns by position, so all three must change together. getCollection and loadInfo both read
 * through readDataIntoObject, and create and store both bind through createOrStore.
 * getAbsObjectForErpObject runs its own query, which resolves codes and numbers in the row to IDs
 * of existing records, loads matched addresses and employees, and applies defaults and plant
 * settings. getCollection and getAbsObjectForErpObject prepare statements on the connection from
 * Transaction; the other methods bind statements their caller prepared.
 */
package obvatia.dal.erp;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.States;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.erp.CustomerAndCoverPage;
import obvatia.bl.erp.Erp_I_Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Declared as a Spring repository. Apart from pdCurrency, its only state is the inherited
 * TABLE_FIELDS, CREATE, STORE, REMOVE and LOAD strings that the constructor fills.
 */
@Repository
public final class PDErp_I_Customer extends
		PersistenceDelegate<Erp_I_Customer> implements
		IPDErp_I_Customer
{
	/**
	 * Used only in getAbsObjectForErpObject, to turn INVOICECURRENCYCODE into a Currency object.
	 */
	private IPDCurrency pdCurrency;
	
	public PDErp_I_Customer()
	{
		// Lists 75 columns with TRANSFER_ID first. readDataIntoObject reads the other 74 in this
		// exact order, and createOrStore binds them in the same order. A new column must go into
		// this list, STORE, the getParams count and both methods at the same position.
		TABLE_FIELDS = 
			"TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, CUSTOMERNUMBER_OLD, LEGACYCUSTOMERNUMBER, "
			+ "CUSTOMERNAME, LEGALNAME, BILLTOCUSTOMERNUMBER, BUSINESSUNIT, SEARCHNAME, "
			+ "DATEACTIVE, DATEINACTIVE, ACTIVE, MAILADDRESS, MAILADDRESS2, MAILZIPCODE, MAILCITY, "
			+ "COUNTRY, EMAIL, PHONENO, FAXNO, LANGUAGECODE, MARKETSEGMENTCODE, SALESAREACODE, "
			+ "CHAINCODE, MASTERACCOUNTNUMBER, REMARK, CURRENCYCODE, COCNUMBER, PNNUMBER, "
			+ "CUSTOMERRANKING, VISITADDRESS, VISITADDRESS2, VISITZIPCODE, VISITCITY, "
			+ "TAXABLE, VATNUMBER, SENDINVOICETO, EXTRANAME1, EXTRANAME2, INVOICEADDRESS, "
			+ "INVOICEADDRESS2, INVOICEZIPCODE, INVOICECITY, PAYMENTTERMSCODE, PAYMENTTYPE, "
			+ "ILNNUMBER, SALESEMPLOYEE1, SALESEMPLOYEE2, COVERPAGE_NAME, COVERPAGE_EXTRANAME1, "
			+ "COVERPAGE_EXTRANAME2, COVERPAGE_CONTACTPERSON, COVERPAGE_COUNTRY, COVERPAGE_ADDRESS, "
			+ "COVERPAGE_ADDRESS2, COVERPAGE_ZIPCODE, COVERPAGE_CITY, SICCODE, DEFAULTINVBU, "
			+ "MAILSTATE, NATIONALACCOUNTCODE, VISITSTATE, STATETAXCODE, COUNTYTAXAUTHORITYCODE, "
			+ "CITYTAXAUTHORITYCODE " 
			+ ", TAXEXEMPTCODE, INVOICELAYOUTCODE, INVOICESTATE, INVOICECURRENCYCODE " 
			+ ", FINANCECHARGEPUTON, FINANCECHARGEDAYS, FULLPAYMENTONDELIVERY, STATEMENTLAYOUTCODE, STATEMENTHANDLINGSTARTDATE ";

		// getParams gets 75, the number of columns in TABLE_FIELDS, so the value list lines up
		// with the column list. createOrStore binds TRANSFER_ID as parameter 1 of this statement.
		CREATE = " insert into ERP_I_CUSTOMER ( " + TABLE_FIELDS
				+ " ) values ( " + getParams(75) + " )";

		// Sets the 74 non-key columns in TABLE_FIELDS order, and the key becomes parameter 75 in
		// the WHERE clause. createOrStore depends on this layout, binding fields from 1 to 74 and
		// the ID last.
		STORE = " update ERP_I_CUSTOMER " 
				+ " set "
				+ "   TRANSFER_STATUS = ?, CUSTOMERNUMBER = ?, CUSTOMERNUMBER_OLD = ?, LEGACYCUSTOMERNUMBER = ?, "
				+ "   CUSTOMERNAME = ?, LEGALNAME = ?, BILLTOCUSTOMERNUMBER = ? "
				+ "   , BUSINESSUNIT = ?, SEARCHNAME = ?, DATEACTIVE = ?, DATEINACTIVE = ?, ACTIVE = ?, MAILADDRESS = ?, "
				+ "   MAILADDRESS2 = ?, MAILZIPCODE = ?, MAILCITY = ? "
				+ "   , COUNTRY = ?, EMAIL = ?, PHONENO = ?, FAXNO = ?, LANGUAGECODE = ?, MARKETSEGMENTCODE = ?, "
				+ "   SALESAREACODE = ?, CHAINCODE = ?, MASTERACCOUNTNUMBER = ? "
				+ "   , REMARK = ?, CURRENCYCODE = ?, COCNUMBER = ?, PNNUMBER = ?, CUSTOMERRANKING = ?, "
				+ "   VISITADDRESS = ?, VISITADDRESS2 = ?, VISITZIPCODE = ?, VISITCITY = ? "
				+ "   , TAXABLE = ?, VATNUMBER = ?, SENDINVOICETO = ?, EXTRANAME1 = ?, EXTRANAME2 = ?, "
				+ "   INVOICEADDRESS = ?, INVOICEADDRESS2 = ?, INVOICEZIPCODE = ?, INVOICECITY = ? "
				+ "   , PAYMENTTERMSCODE = ?, PAYMENTTYPE = ?, ILNNUMBER = ?, SALESEMPLOYEE1 = ?, SALESEMPLOYEE2 = ?, "
				+ "   COVERPAGE_NAME = ?, COVERPAGE_EXTRANAME1 = ? "
				+ "   , COVERPAGE_EXTRANAME2 = ?, COVERPAGE_CONTACTPERSON = ?, COVERPAGE_COUNTRY = ?, "
				+ "   COVERPAGE_ADDRESS = ?, COVERPAGE_ADDRESS2 = ?, COVERPAGE_ZIPCODE = ? "
				+ "   , COVERPAGE_CITY = ?, SICCODE = ?, DEFAULTINVBU = ? "
				+ "    , MAILSTATE = ?, NATIONALACCOUNTCODE = ?, VISITSTATE = ?, STATETAXCODE = ?, "
				+ "   COUNTYTAXAUTHORITYCODE = ?, CITYTAXAUTHORITYCODE = ? " 
				+ "   , TAXEXEMPTCODE = ?, INVOICELAYOUTCODE = ?, INVOICESTATE = ?, INVOICECURRENCYCODE = ? " 
				+ "   , FINANCECHARGEPUTON = ?, FINANCECHARGEDAYS = ?, FULLPAYMENTONDELIVERY = ?, STATEMENTLAYOUTCODE = ?, STATEMENTHANDLINGSTARTDATE = ? " 
				+ " where  TRANSFER_ID = ? ";
		
		// Takes the transfer ID as its only parameter.
		REMOVE = " delete from ERP_I_CUSTOMER where TRANSFER_ID = ? ";

		// Returns TRANSFER_ID as column 1, which is why loadInfo starts reading at column 2.
		LOAD = " select " + TABLE_FIELDS + "  from ERP_I_CUSTOMER " 
				+ " where TRANSFER_ID = ? ";
	}
	
	/**
	 * Maps a selection property to its column under the ICU alias that getCollection gives
	 * ERP_I_CUSTOMER. Only these eight properties are accepted. Any other name throws
	 * IllegalArgumentException, and a null property throws NullPointerException from the first
	 * equals call.
	 */
	public String getDBColumnByProperty( String property )
	{
		if ( property.equals("TRANSFER_ID") )
			return "ICU.TRANSFER_ID";
		else if ( property.equals("TRANSFER_STATUS") )
			return "ICU.TRANSFER_STATUS";
		else if ( property.equals("CUSTOMERNUMBER") )
			return "ICU.CUSTOMERNUMBER";
		else if ( property.equals("CUSTOMERNUMBER_OLD") )	
			return "ICU.CUSTOMERNUMBER_OLD";
		else if ( property.equals("CUSTOMERNAME") )	
			return "ICU.CUSTOMERNAME";
		else if ( property.equals("BUSINESSUNIT") )	
			return "ICU.BUSINESSUNIT";
		else if ( property.equals("DEFAULTINVBU") )	
			return "ICU.DEFAULTINVBU";
		else if (property.equals("MARKETSEGMENTCODE"))	
			return "ICU.MARKETSEGMENTCODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	public ArrayList getCollection(SelectionCriteria sc)
		throws ServerArchipelException
	{
		// The connection belongs to Transaction and is never closed here; the finally block closes
		// only the result set and the statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try {
			String sqlStatement;
			SelectionCriteria.ConditionObject co;
			// KEYDOESNOTEXISTSINABSSOLUTE is a marker condition, not a real column. Its presence
			// alone switches on the NOT EXISTS filter below.
			co = (sc == null) ? null : sc.getConditionForField("KEYDOESNOTEXISTSINABSSOLUTE");
			boolean notExistsClause = false;
			if (co != null) {
				notExistsClause = true;
				// The marker is removed before getSQLWhere and doBindVariables run, so they never
				// render or bind it. This changes the caller's SelectionCriteria object.
				sc.removeCondition(co);
			}
			// Adds two computed columns after the 75 table columns. Each is 0 when the customer is
			// its own bill-to (or its own master account, or has none), the CUSTOMER id when a
			// matching customer number exists, and -1 when none does.
			sqlStatement = " select " + getTableFields("ICU") +
					"  , (CASE WHEN icu.customernumber <> icu.billtocustomernumber THEN \n" +
					"     COALESCE((SELECT cu2.customer_id FROM customer cu2 WHERE cu2.customernumber = icu.billtocustomernumber), -1) \n" +
					"    ELSE 0 END) \n" +
					" , (CASE WHEN icu.masteraccountnumber IS NOT NULL AND icu.customernumber <> icu.masteraccountnumber THEN \n" +
					"     COALESCE((SELECT cu2.customer_id FROM customer cu2 WHERE cu2.customernumber = icu.masteraccountnumber), -1) \n" +
					"    ELSE 0 END) \n" +
					" from ERP_I_CUSTOMER ICU " +
					" where 0 = 0 ";
			
			// Keeps only transfer rows whose customer number has no CUSTOMER row yet.
			if (notExistsClause) {
				sqlStatement += " AND NOT EXISTS (SELECT 1 FROM customer c WHERE c.customernumber = ICU.Customernumber) ";
			}

			// A null result means there are no remaining conditions. In that case nothing is
			// appended and no variables are bound; the "where 0 = 0" above lets every filter start
			// with AND.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// The de-duplication loop below relies on this order. Because rows of one customer
			// number come together, lowest TRANSFER_ID first, the first row kept for each number
			// is its oldest transfer.
			sqlStatement += " ORDER BY ICU.CUSTOMERNUMBER ASC, ICU.TRANSFER_ID ASC ";

			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			Erp_I_Customer erp_i_customer = null;
			// Starts at -1 so the first row is never treated as a repeat, unless its customer
			// number is itself -1.
			long prevCustomerNumber = -1;

			rs = stmt.executeQuery();

			// The fetch size is only a hint used as the initial capacity; the list grows as rows
			// are added, and a fetch size of 0 still works.
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				int index = 1;
				// Column 1 (TRANSFER_ID) goes to the constructor. readDataIntoObject reads columns
				// 2 to 75 and returns 76, which is the first computed column.
				erp_i_customer = new Erp_I_Customer(rs.getLong(index++));
				index = readDataIntoObject(rs, erp_i_customer, index);
				// only the first transfer row per customer number is kept
				if (erp_i_customer.getCustomerNumber() == prevCustomerNumber) continue;
				prevCustomerNumber = erp_i_customer.getCustomerNumber();
				// Reads column 76. A value of 0 (the customer bills itself) or a found id gives
				// true, and only -1 (no CUSTOMER with that bill-to number) gives false. For
				// example, customer 100 with bill-to 200 and no customer 200 is flagged false.
				erp_i_customer.setDebtorExists(rs.getLong(index++) >= 0);
				// Reads column 77. A null master account number yields 0 in the CASE, so such rows
				// also count as having their master account.
				erp_i_customer.setMasterAccountExists(rs.getLong(index++) >= 0);
				al.add(erp_i_customer);
			}

		} catch (Exception e) {
			// If the handler returns, the method returns al as it stands: null when the failure
			// came before the list was created, otherwise the rows collected so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Expects a statement prepared from LOAD. It binds the object's ID, fails with an SQLException
	 * carrying NO_DATA_FOUND when no row matches, and fills the given object in place. The result
	 * set is closed here, but the statement belongs to the caller.
	 */
	public void loadInfo(PreparedStatement stmt, Erp_I_Customer po) throws Exception
	{
		int index = 1;
		Erp_I_Customer erp_i_customer = po;
		ResultSet rs = null;
		
		try
		{
			stmt.setLong(1, erp_i_customer.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 is TRANSFER_ID, which the object already holds, so reading starts at column
			// 2.
			index = 2;
			index = readDataIntoObject(rs, erp_i_customer, index);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Reads 74 consecutive columns in TABLE_FIELDS order, after TRANSFER_ID, starting at index.
	 * Called with 2, it reads columns 2 through 75 and returns 76, so callers can read any extra
	 * columns that follow.
	 */
	public int readDataIntoObject(ResultSet rs, Erp_I_Customer po, int index)
			throws SQLException
	{
		int intValue;
		long longValue;
		Erp_I_Customer erp_i_customer = po;
		
		// JDBC getInt and getLong return 0 for SQL NULL. Fields read straight into primitives,
		// such as transfer status, customer number, bill-to number and send-invoice-to, therefore
		// become 0 on NULL. Only the fields checked with wasNull keep null.
		erp_i_customer.setTransfer_status( rs.getInt(index++) );
		erp_i_customer.setCustomerNumber( rs.getLong(index++) );
		
		// wasNull must be called right after the getter for this column, before any other column
		// is read, or it would report on the wrong value.
		longValue = rs.getLong(index++);
		if (rs.wasNull())
			erp_i_customer.setCustomerNumber_old(null);
		else
			erp_i_customer.setCustomerNumber_old(longValue);
		
		erp_i_customer.setLegacyCustomerNumber( rs.getString(index++) );
		erp_i_customer.setCustomerName( rs.getString(index++) );
		erp_i_customer.setLegalName( rs.getString(index++) );
		erp_i_customer.setBillToCustomerNumber( rs.getLong(index++) );
		erp_i_customer.setBusinessUnit( rs.getString(index++) );
		erp_i_customer.setSearchName( rs.getString(index++) );
		erp_i_customer.setDateActive( rs.getDate(index++) );
		erp_i_customer.setDateInactive( rs.getDate(index++) );
		// Only an exact "Y" gives true, so "y", "N" and NULL all read as false. createOrStore
		// writes "Y"/"N", so values it stored read back unchanged.
		erp_i_customer.setActive("Y".equals(rs.getString(index++)) ? true : false);
		erp_i_customer.setMailAddress( rs.getString(index++) );
		erp_i_customer.setMailAddress2( rs.getString(index++) );
		erp_i_customer.setMailZipCode( rs.getString(index++) );
		erp_i_customer.setMailCity( rs.getString(index++) );
		erp_i_customer.setCountry( rs.getString(index++) );
		erp_i_customer.setEmail( rs.getString(index++) );
		erp_i_customer.setPhoneNo( rs.getString(index++) );
		erp_i_customer.setFaxNo( rs.getString(index++) );
		erp_i_customer.setLanguageCode( rs.getString(index++) );
		erp_i_customer.setMarketSegmentCode( rs.getString(index++) );
		erp_i_customer.setSalesAreaCode( rs.getString(index++) );
		erp_i_customer.setChainCode( rs.getString(index++) );
		
		longValue = rs.getLong(index++);
		if (rs.wasNull())
			erp_i_customer.setMasterAccountNumber(null);
		else
			erp_i_customer.setMasterAccountNumber(longValue);

		erp_i_customer.setRemark( rs.getString(index++) );
		erp_i_customer.setCurrencyCode( rs.getString(index++) );
		erp_i_customer.setCocNumber( rs.getString(index++) );
		erp_i_customer.setPnNumber( rs.getString(index++) );
		erp_i_customer.setCustomerRanking( rs.getString(index++) );
		erp_i_customer.setVisitAddress( rs.getString(index++) );
		erp_i_customer.setVisitAddress2( rs.getString(index++) );
		erp_i_customer.setVisitZipCode( rs.getString(index++) );
		erp_i_customer.setVisitCity( rs.getString(index++) );
		erp_i_customer.setTaxable("Y".equals(rs.getString(index++)) ? true : false);
		erp_i_customer.setVatNumber( rs.getString(index++) );
		erp_i_customer.setSendInvoiceTo( rs.getLong(index++) );
		erp_i_customer.setExtraName1( rs.getString(index++) );
		erp_i_customer.setExtraName2( rs.getString(index++) );
		erp_i_customer.setInvoiceAddress( rs.getString(index++) );
		erp_i_customer.setInvoiceAddress2( rs.getString(index++) );
		erp_i_customer.setInvoiceZipCode( rs.getString(index++) );
		erp_i_customer.setInvoiceCity( rs.getString(index++) );
		erp_i_customer.setPaymentTermsCode( rs.getString(index++) );

		// A nullable integer column uses the same wasNull pattern as the nullable long columns.
		intValue = rs.getInt(index++);
		if (rs.wasNull())
			erp_i_customer.setPaymentType(null);
		else
			erp_i_customer.setPaymentType(intValue);

		longValue = rs.getLong(index++);
		if (rs.wasNull())
			erp_i_customer.setIlnNumber(null);
		else
			erp_i_customer.setIlnNumber(longValue);
		
		longValue = rs.getLong(index++);
		if (rs.wasNull())
			erp_i_customer.setSalesEmployee1(null);
		else
			erp_i_customer.setSalesEmployee1(longValue);

		longValue = rs.getLong(index++);
		if (rs.wasNull())
			erp_i_customer.setSalesEmployee2(null);
		else
			erp_i_customer.setSalesEmployee2(longValue);

		erp_i_customer.setCoverPage_name( rs.getString(index++) );
		erp_i_customer.setCoverPage_extraName1( rs.getString(index++) );
		erp_i_customer.setCoverPage_extraName2( rs.getString(index++) );
		erp_i_customer.setCoverPage_contactPerson( rs.getString(index++) );
		erp_i_customer.setCoverPage_country( rs.getString(index++) );
		erp_i_customer.setCoverPage_address( rs.getString(index++) );
		erp_i_customer.setCoverPage_address2( rs.getString(index++) );
		erp_i_customer.setCoverPage_zipCode( rs.getString(index++) );
		erp_i_customer.setCoverPage_city( rs.getString(index++) );
		erp_i_customer.setSicCode( rs.getString(index++) );
		erp_i_customer.setDefaultInvBu( rs.getString(index++) );
		erp_i_customer.setMailState( rs.getString(index++) );
		erp_i_customer.setNationalAccountCode( rs.getString(index++) );
		erp_i_customer.setVisitState( rs.getString(index++) );
		erp_i_customer.setStateTaxCode( rs.getString(index++) );
		erp_i_customer.setCountyTaxAuthorityCode( rs.getString(index++) );
		erp_i_customer.setCityTaxAuthorityCode( rs.getString(index++) );
		erp_i_customer.setTaxExemptCode( rs.getString(index++) );
		erp_i_customer.setInvoiceLayoutCode( rs.getString(index++) );
		erp_i_customer.setInvoiceState( rs.getString(index++) );
		erp_i_customer.setInvoiceCurrencyCode( rs.getString(index++) );
		
		// Finance charge fields keep null when the column is NULL. createOrStore binds null back
		// as NULL, so the value survives a round trip.
		intValue = rs.getInt(index++);
		if (rs.wasNull())
			erp_i_customer.setFinanceChargePutOn(null);
		else
			erp_i_customer.setFinanceChargePutOn(intValue);

		intValue = rs.getInt(index++);
		if (rs.wasNull())
			erp_i_customer.setFinanceChargeDays(null);
		else
			erp_i_customer.setFinanceChargeDays(intValue);
		
		// Same exact-"Y" rule as ACTIVE and TAXABLE.
		erp_i_customer.setFullPaymentOnDelivery("Y".equals(rs.getString(index++)) ? true : false);
		erp_i_customer.setStatementLayoutcode( rs.getString(index++) );
		erp_i_customer.setStatementHandlingStartDate( rs.getDate(index++) );

		return index; // The index now points to the next available table column, for the calling method to use.
	}

	public void loadDetails(Erp_I_Customer po) throws ServerArchipelException {
	}

	/**
	 * Binds every field for either CREATE or STORE and runs the statement. For create, a new ID is
	 * fetched, bound as parameter 1 and returned. For store, the fields start at parameter 1 and
	 * the object's ID is bound last for the WHERE clause.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
			boolean createOperation) throws Exception
	{
		long id = 0;
		int index = 1;
		Erp_I_Customer erp_i_customer = (Erp_I_Customer) po;

		if (createOperation) {
			try {
				// Fetches the next key for ERP_I_CUSTOMER on the transaction's connection.
				id = getTableNextID(Transaction.getConnection(),
						"ERP_I_CUSTOMER");
			} catch (Exception ex) {
				// Any failure while fetching the ID is rethrown as an SQLException with the
				// localized msgFail_to_get_nextID text; the original exception is not passed on.
				throw new SQLException(getResourceBundle().getString(
						"msgFail_to_get_nextID"));
			}

			// The new ID is written into po before the insert runs, so it stays set on the object
			// even if executeUpdate then throws.
			erp_i_customer.setID(id);
			stmt.setLong(1, erp_i_customer.getID());
			// Moves past the TRANSFER_ID slot, so in create mode the fields start at parameter 2.
			index++;
		}

		// Transfer status lands on parameter 2 for create and parameter 1 for store. Every later
		// field is likewise one position further for create.
		stmt.setInt(index++, erp_i_customer.getTransfer_status());
		stmt.setLong(index++, erp_i_customer.getCustomerNumber());
		
		// For nullable values, either setNull or setLong fills the same slot, and index is
		// advanced once afterwards rather than inside each branch.
		if (erp_i_customer.getCustomerNumber_old() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, erp_i_customer.getCustomerNumber_old());
		
		index++;
		stmt.setString(index++, erp_i_customer.getLegacyCustomerNumber());
		stmt.setString(index++, erp_i_customer.getCustomerName());
		stmt.setString(index++, erp_i_customer.getLegalName());
		// Bill-to number is bound as a primitive, so it is never NULL in the table from this path.
		stmt.setLong(index++, erp_i_customer.getBillToCustomerNumber());
		stmt.setString(index++, erp_i_customer.getBusinessUnit());
		stmt.setString(index++, erp_i_customer.getSearchName());
		stmt.setDate(index++, erp_i_customer.getDateActive());
		stmt.setDate(index++, erp_i_customer.getDateInactive());
		// Booleans are stored as "Y"/"N", matching what readDataIntoObject expects.
		stmt.setString(index++, erp_i_customer.isActive() ? "Y" : "N");
		stmt.setString(index++, erp_i_customer.getMailAddress());
		stmt.setString(index++, erp_i_customer.getMailAddress2());
		stmt.setString(index++, erp_i_customer.getMailZipCode());
		stmt.setString(index++, erp_i_customer.getMailCity());
		stmt.setString(index++, erp_i_customer.getCountry());
		stmt.setString(index++, erp_i_customer.getEmail());
		stmt.setString(index++, erp_i_customer.getPhoneNo());
		stmt.setString(index++, erp_i_customer.getFaxNo());
		stmt.setString(index++, erp_i_customer.getLanguageCode());
		stmt.setString(index++, erp_i_customer.getMarketSegmentCode());
		stmt.setString(index++, erp_i_customer.getSalesAreaCode());
		stmt.setString(index++, erp_i_customer.getChainCode());
		
		if (erp_i_customer.getMasterAccountNumber() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, erp_i_customer.getMasterAccountNumber());
		
		index++;
		stmt.setString(index++, erp_i_customer.getRemark());
		stmt.setString(index++, erp_i_customer.getCurrencyCode());
		stmt.setString(index++, erp_i_customer.getCocNumber());
		stmt.setString(index++, erp_i_customer.getPnNumber());
		stmt.setString(index++, erp_i_customer.getCustomerRanking());
		stmt.setString(index++, erp_i_customer.getVisitAddress());
		stmt.setString(index++, erp_i_customer.getVisitAddress2());
		stmt.setString(index++, erp_i_customer.getVisitZipCode());
		stmt.setString(index++, erp_i_customer.getVisitCity());
		stmt.setString(index++, erp_i_customer.isTaxable() ? "Y" : "N");
		stmt.setString(index++, erp_i_customer.getVatNumber());
		stmt.setLong(index++, erp_i_customer.getSendInvoiceTo());
		stmt.setString(index++, erp_i_customer.getExtraName1());
		stmt.setString(index++, erp_i_customer.getExtraName2());
		stmt.setString(index++, erp_i_customer.getInvoiceAddress());
		stmt.setString(index++, erp_i_customer.getInvoiceAddress2());
		stmt.setString(index++, erp_i_customer.getInvoiceZipCode());
		stmt.setString(index++, erp_i_customer.getInvoiceCity());
		stmt.setString(index++, erp_i_customer.getPaymentTermsCode());
		
		// Payment type is read with getInt, but its value is bound here with setLong.
		if (erp_i_customer.getPaymentType() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, erp_i_customer.getPaymentType().intValue());
		
		index++;
		if (erp_i_customer.getIlnNumber() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, erp_i_customer.getIlnNumber());

		index++;
		
		if (erp_i_customer.getSalesEmployee1() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, erp_i_customer.getSalesEmployee1());
			
		index++;
		
		if (erp_i_customer.getSalesEmployee2() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, erp_i_customer.getSalesEmployee2());

		index++;
		stmt.setString(index++, erp_i_customer.getCoverPage_name());
		stmt.setString(index++, erp_i_customer.getCoverPage_extraName1());
		stmt.setString(index++, erp_i_customer.getCoverPage_extraName2());
		stmt.setString(index++, erp_i_customer.getCoverPage_contactPerson());
		stmt.setString(index++, erp_i_customer.getCoverPage_country());
		stmt.setString(index++, erp_i_customer.getCoverPage_address());
		stmt.setString(index++, erp_i_customer.getCoverPage_address2());
		stmt.setString(index++, erp_i_customer.getCoverPage_zipCode());
		stmt.setString(index++, erp_i_customer.getCoverPage_city());
		stmt.setString(index++, erp_i_customer.getSicCode());
		stmt.setString(index++, erp_i_customer.getDefaultInvBu());
		stmt.setString(index++, erp_i_customer.getMailState());
		stmt.setString(index++, erp_i_customer.getNationalAccountCode());
		stmt.setString(index++, erp_i_customer.getVisitState());
		stmt.setString(index++, erp_i_customer.getStateTaxCode());
		stmt.setString(index++, erp_i_customer.getCountyTaxAuthorityCode());
		stmt.setString(index++, erp_i_customer.getCityTaxAuthorityCode());
		stmt.setString(index++, erp_i_customer.getTaxExemptCode());
		stmt.setString(index++, erp_i_customer.getInvoiceLayoutCode());
		stmt.setString(index++, erp_i_customer.getInvoiceState());
		stmt.setString(index++, erp_i_customer.getInvoiceCurrencyCode());
		
		// getFinanceChargePutOn and getFinanceChargeDays return values that readDataIntoObject may
		// set to null, so a null is bound as NULL.
		if (erp_i_customer.getFinanceChargePutOn() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setInt(index++, erp_i_customer.getFinanceChargePutOn());
		// Unlike the blocks above, these two advance index inside each branch. Either branch moves
		// it by exactly one.
		if (erp_i_customer.getFinanceChargeDays() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setInt(index++, erp_i_customer.getFinanceChargeDays());
		stmt.setString(index++, erp_i_customer.isFullPaymentOnDelivery() ? "Y" : "N");
		stmt.setString(index++, erp_i_customer.getStatementLayoutcode());
		stmt.setDate(index++, erp_i_customer.getStatementHandlingStartDate());

		// For store, the last field was bound at 74, so the ID goes to parameter 75, the WHERE
		// placeholder of STORE.
		if (!createOperation)
			stmt.setLong(index++, po.getID());

		int rows = stmt.executeUpdate();
		// An update that matches no row is reported with NO_DATA_FOUND, the same code loadInfo
		// uses. An insert is not checked this way.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		
		// Holds the new ID for create and stays 0 for store.
		return id;
	}

	/**
	 * Inserts through createOrStore and returns the ID it allocated.
	 */
	public long create(PreparedStatement stmt, Erp_I_Customer po, long sysUserID)
			throws Exception
	{
		return createOrStore(stmt, po, true);
	}

	/**
	 * Updates through createOrStore. It fails with NO_DATA_FOUND when the transfer row is gone.
	 */
	public void store(PreparedStatement stmt, Erp_I_Customer po, long sysUserID)
			throws Exception
	{
		createOrStore(stmt, po, false);
	}

	/**
	 * Builds an unsaved CustomerAndCoverPage from one transfer row, resolving codes and numbers to
	 * IDs of existing records. It returns null when no row has the given TRANSFER_ID. Customer
	 * billing details are filled only when the customer is its own bill-to.
	 */
	public PersistentObject getAbsObjectForErpObject(long erpObjectId) 
		throws ServerArchipelException 
	{
		CustomerAndCoverPage customerAndCoverPageInfo = null;

		// The query returns 79 columns, and the code below walks them by position with idx. Every
		// branch that does not use a column must still step idx past it, or all later reads shift.
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try { 
			/*************************************************************************************************/
			// First, get all information about the Customer and cover page information.
			/*************************************************************************************************/
			
			sqlStatement = 
			"select C.CUSTOMERNUMBER,\r\n" + 
			"       C.LEGACYCUSTOMERNUMBER,\r\n" + 
			"       C.CUSTOMERNAME,\r\n" + 
			"       C.LEGALNAME,\r\n" + 
			"       C.BILLTOCUSTOMERNUMBER,\r\n" +
			"       D.CUSTOMER_ID,\r\n" + 
			"       D.NAME,\r\n" +
			"       BU.BUSINESSUNIT_ID,\r\n" +
			"       C.SEARCHNAME,\r\n" +
			"       C.DATEACTIVE,\r\n" +
			"       C.DATEINACTIVE,\r\n" +
			"       C.ACTIVE,\r\n" +
			"       (select min(A.ADDRESS_ID)\r\n" + 
			"          from ADDRESS A\r\n" + 
			"         where A.STREET = C.MAILADDRESS\r\n" + 
			"           and A.STREET2 = C.MAILADDRESS2\r\n" + 
			"           and A.ZIPCODE = C.MAILZIPCODE\r\n" + 
			"           and A.CITY = C.MAILCITY\r\n" + 
			"           and A.STATE = C.MAILSTATE),\r\n" + 
			"       C.MAILADDRESS,\r\n" + 
			"       C.MAILADDRESS2,\r\n" + 
			"       C.MAILZIPCODE,\r\n" + 
			"       C.MAILCITY,\r\n" + 
			"       C.MAILSTATE,\r\n" + 
			"       (select CY.COUNTRY_ID from COUNTRY CY where CY.CODE = C.COUNTRY),\r\n" + 
			"       C.EMAIL,\r\n" + 
			"       C.PHONENO,\r\n" + 
			"       C.FAXNO,\r\n" + 
			"       (select L.LANGUAGE_ID from LANGUAGES L where L.CODE = C.LANGUAGECODE),\r\n" + 
			"       (select M.MARKETSEGMENT_ID\r\n" + 
			"          from MARKETSEGMENT M\r\n" + 
			"         where M.CODE = C.MARKETSEGMENTCODE),\r\n" + 
			"       (select M.SALESAREA_ID\r\n" + 
			"          from SALESAREA M\r\n" + 
			"         where M.CODE = C.SALESAREACODE),\r\n" + 
			"       (select M.CHAIN_ID from CHAIN M where M.CODE = C.CHAINCODE),\r\n" + 
			"       C.MASTERACCOUNTNUMBER,\r\n" + 
			"       (select MA.CUSTOMER_ID\r\n" + 
			"          from CUSTOMER MA\r\n" + 
			"         where MA.CUSTOMERNUMBER = C.MASTERACCOUNTNUMBER),\r\n" +
			"       C.REMARK,\r\n" +
			"       (select M.CURRENCY_ID from CURRENCY M where M.CODE = C.CURRENCYCODE),\r\n" + 
			"       C.COCNUMBER,\r\n" +
			"       C.PNNUMBER,\r\n" +
			"       (select M.CUSTOMERRANKING_ID\r\n" + 
			"          from CUSTOMERRANKING M\r\n" + 
			"         where M.RANKING = C.CUSTOMERRANKING),\r\n" + 
			"       (select min(A.ADDRESS_ID)\r\n" + 
			"          from ADDRESS A\r\n" + 
			"         where A.STREET = C.VISITADDRESS\r\n" + 
			"           and A.STREET2 = C.VISITADDRESS2\r\n" + 
			"           and A.ZIPCODE = C.VISITZIPCODE\r\n" + 
			"           and A.CITY = C.VISITCITY\r\n" + 
			"           and A.STATE = C.VISITSTATE),\r\n" + 
			"       C.VISITADDRESS,\r\n" + 
			"       C.VISITADDRESS2,\r\n" + 
			"       C.VISITZIPCODE,\r\n" + 
			"       C.VISITCITY,\r\n" + 
			"       C.VISITSTATE,\r\n" + 
			"       C.VATNUMBER,\r\n" +
			"       C.SENDINVOICETO,\r\n" +
			"       C.EXTRANAME1,\r\n" + 
			"       C.EXTRANAME2,\r\n" + 
			"       (select min(A.ADDRESS_ID)\r\n" + 
			"          from ADDRESS A\r\n" + 
			"         where A.STREET = C.INVOICEADDRESS\r\n" + 
			"           and A.STREET2 = C.INVOICEADDRESS2\r\n" + 
			"           and A.ZIPCODE = C.INVOICEZIPCODE\r\n" + 
			"           and A.CITY = C.INVOICECITY\r\n" + 
			"           and A.STATE = C.INVOICESTATE),\r\n" + 
			"       C.INVOICEADDRESS,\r\n" + 
			"       C.INVOICEADDRESS2,\r\n" + 
			"       C.INVOICEZIPCODE,\r\n" + 
			"       C.INVOICECITY,\r\n" + 
			"       C.INVOICESTATE,\r\n" +  
			"       (select M.PAYMENTTERMS_ID\r\n" + 
			"          from PAYMENTTERMS M\r\n" + 
			"         where M.CODE = C.PAYMENTTERMSCODE),\r\n" + 
			"       C.PAYMENTTYPE,\r\n" + 
			"       C.ILNNUMBER,\r\n" + 
			"       COALESCE((select E.EMPLOYEE_ID\r\n" + 
			"                  from EMPLOYEE E\r\n" + 
			"                 where E.EMPLOYEENUMBER = C.SALESEMPLOYEE1\r\n" + 
			"                   and E.PLANT_ID =\r\n" + 
			"                       (select BU.PLANT_ID\r\n" + 
			"                          from BUSINESSUNIT BU\r\n" + 
			"                         where BU.CODE = C.DEFAULTINVBU)),\r\n" + 
			"                (select min(E.EMPLOYEE_ID)\r\n" + 
			"                   from EMPLOYEE E\r\n" + 
			"                  where E.EMPLOYEENUMBER = C.SALESEMPLOYEE1\r\n" + 
			"                    and E.WORKSPOT = ?)),\r\n" + 
			"       COALESCE((select E.EMPLOYEE_ID\r\n" + 
			"                  from EMPLOYEE E\r\n" + 
			"                 where E.EMPLOYEENUMBER = C.SALESEMPLOYEE2\r\n" + 
			"                   and E.PLANT_ID =\r\n" + 
			"                       (select BU.PLANT_ID\r\n" + 
			"                          from BUSINESSUNIT BU\r\n" + 
			"                         where BU.CODE = C.DEFAULTINVBU)),\r\n" + 
			"                (select min(E.EMPLOYEE_ID)\r\n" + 
			"                   from EMPLOYEE E\r\n" + 
			"                  where E.EMPLOYEENUMBER = C.SALESEMPLOYEE2\r\n" + 
			"                    and E.WORKSPOT = ?)),\r\n" + 
			"       C.COVERPAGE_NAME,\r\n" + 
			"       C.COVERPAGE_EXTRANAME1,\r\n" + 
			"       C.COVERPAGE_EXTRANAME2,\r\n" + 
			"       (select CY.COUNTRY_ID\r\n" + 
			"          from COUNTRY CY\r\n" + 
			"         where CY.CODE = C.COVERPAGE_COUNTRY),\r\n" + 
			"       C.COVERPAGE_CONTACTPERSON,\r\n" + 
			"       (select min(A.ADDRESS_ID)\r\n" + 
			"          from ADDRESS A\r\n" + 
			"         where A.STREET = C.COVERPAGE_ADDRESS\r\n" + 
			"           and A.STREET2 = C.COVERPAGE_ADDRESS2\r\n" + 
			"           and A.ZIPCODE = C.COVERPAGE_ZIPCODE\r\n" + 
			"           and A.CITY = C.COVERPAGE_CITY),\r\n" + 
			"       C.COVERPAGE_ADDRESS,\r\n" + 
			"       C.COVERPAGE_ADDRESS2,\r\n" + 
			"       C.COVERPAGE_ZIPCODE,\r\n" + 
			"       C.COVERPAGE_CITY,\r\n" + 
			"       C.SICCODE,\r\n" + 
			"       (select BU.BUSINESSUNIT_ID\r\n" + 
			"          from BUSINESSUNIT BU\r\n" + 
			"         where BU.CODE = C.DEFAULTINVBU),\r\n" + 
			"       (select NA.NATIONALACCOUNT_ID\r\n" + 
			"          from NATIONALACCOUNT NA\r\n" + 
			"         where NA.CODE = C.NATIONALACCOUNTCODE),\r\n" + 
			"       (select S.STATES_ID from STATES S where S.CODE = C.STATETAXCODE),\r\n" + 
			"       (select FL.FORMLAYOUT_ID\r\n" + 
			"          from FORMLAYOUT FL\r\n" + 
			"         where FL.FORMTYPE = ?\r\n" + 
			"           and FL.CODE = C.INVOICELAYOUTCODE),\r\n" + 
			"       (select min(CC.CITYCOUNTY_ID)\r\n" + 
			"          from CITYCOUNTY CC, STATES S\r\n" + 
			"         where CC.TAXAUTHORITYCODE = C.COUNTYTAXAUTHORITYCODE\r\n" + 
			"           and CC.STATES_ID = S.STATES_ID\r\n" + 
			"           and S.CODE = C.STATETAXCODE\r\n" + 
			"           and CC.TYPE = ?),\r\n" + 
			"       (select min(CC.CITYCOUNTY_ID)\r\n" + 
			"          from CITYCOUNTY CC, STATES S\r\n" + 
			"         where CC.TAXAUTHORITYCODE = C.CITYTAXAUTHORITYCODE\r\n" + 
			"           and CC.STATES_ID = S.STATES_ID\r\n" + 
			"           and S.CODE = C.STATETAXCODE\r\n" + 
			"           and CC.TYPE = ?),\r\n" + 
			"       C.TAXEXEMPTCODE,\r\n" + 
			"       C.INVOICELAYOUTCODE,\r\n" + 
			"       C.INVOICECURRENCYCODE,\r\n" +
			"       C.FINANCECHARGEPUTON,\r\n" + 
			"       C.FINANCECHARGEDAYS,\r\n" + 
			"       C.FULLPAYMENTONDELIVERY,\r\n" + 
			"       C.STATEMENTLAYOUTCODE,\r\n" + 
			"       C.STATEMENTHANDLINGSTARTDATE\r\n" + 
			"  from ERP_I_CUSTOMER C\r\n" + 
			"  left outer join CUSTOMER D\r\n" + 
			"  on C.BILLTOCUSTOMERNUMBER = D.CUSTOMERNUMBER\r\n" + 
			"  left outer join BUSINESSUNIT BU\r\n" + 
			"    on BU.CODE = C.BUSINESSUNIT\r\n" + 
			" where C.TRANSFER_ID = ?";
			
			// The placeholders in text order are: the WORKSPOT of sales employee 1, the WORKSPOT
			// of sales employee 2, the invoice FORMTYPE, the county CITYCOUNTY TYPE, the city
			// CITYCOUNTY TYPE, and the TRANSFER_ID.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Both WORKSPOT placeholders get 1, FORMTYPE gets "IN", the county lookup uses TYPE 2
			// and the city lookup uses TYPE 1.
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			stmt.setString(idx++, "IN");
			stmt.setInt(idx++, 2);
			stmt.setInt(idx++, 1);
			stmt.setLong(idx++, erpObjectId);
			rs = stmt.executeQuery();

			long debtorNumber = 0, id = -1;
			Address mailAddress = null, visitAddress = null, invoiceAddress = null;
			long masterAccountNumber = 0, sendInvoiceToCustomerNumber = 0;
			// Only the first returned row is used.
			if (rs.next()) {
				idx = 1;
				// fillDefaultValues runs before any column is copied, so the values from the row
				// override the defaults.
				customerAndCoverPageInfo = new CustomerAndCoverPage(-1);
				customerAndCoverPageInfo.fillDefaultValues();
				customerAndCoverPageInfo.setNumber(rs.getLong(idx++));
				customerAndCoverPageInfo.setLegacyCustomerNumber(rs.getString(idx++));
				customerAndCoverPageInfo.setName(rs.getString(idx++));
				customerAndCoverPageInfo.setLegalName(rs.getString(idx++));
				// Column 5 is BILLTOCUSTOMERNUMBER. It decides the debtor, billing info,
				// send-invoice-to flag and invoice fields below.
				debtorNumber = rs.getLong(idx++);
				Debtor debtor = null;
				// A customer that is its own bill-to has no separate Debtor, so the joined
				// D.CUSTOMER_ID and D.NAME columns (6 and 7) are skipped.
				if (debtorNumber == customerAndCoverPageInfo.getNumber()) {
					idx += 2;
				} else {
					// The CUSTOMER join is an outer join, so when no customer has the bill-to
					// number this reads NULL and getLong yields 0, giving a Debtor with ID 0.
					long debtorID = rs.getLong(idx++);
					debtor = new Debtor();
					debtor.setID(debtorID);
					debtor.setNumber(debtorNumber);
					debtor.setName(rs.getString(idx++));
				}
				customerAndCoverPageInfo.setDebtor(debtor);
				// Billing info exists only for self-billing customers. Later steps check whether
				// it is present, both to fill it and to decide which columns to skip.
				if (debtorNumber == customerAndCoverPageInfo.getNumber()) 
					customerAndCoverPageInfo.setCustomerBillingInfo(new CustomerBillingInfo());
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setDefaultBU(null);
				else customerAndCoverPageInfo.setDefaultBU(new BusinessUnit(id));
				String text = rs.getString(idx++);
				// A NULL search name is replaced by an empty string; the phone number gets the
				// same treatment below.
				customerAndCoverPageInfo.setSearchName((text == null) ? "" : text);
				customerAndCoverPageInfo.setDateActive(rs.getDate(idx++));
				customerAndCoverPageInfo.setDateInactive(rs.getDate(idx++));
				// equalsIgnoreCase accepts "y" here, unlike readDataIntoObject.
				customerAndCoverPageInfo.setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
				// The subquery returns the lowest ADDRESS_ID whose street, street2, zip, city and
				// state all equal the mail fields. SQL equality never matches NULL, so an address
				// with any of these fields NULL is never found. With no match, a new Address is
				// built from the five raw columns; with a match, the existing address is loaded
				// and those columns are skipped.
				id = rs.getLong(idx++);
				if (rs.wasNull()) {
					mailAddress = new Address();
					mailAddress.setStreet(rs.getString(idx++));
					mailAddress.setStreet2(rs.getString(idx++));
					mailAddress.setZipCodeNotNull(rs.getString(idx++));
					mailAddress.setCity(rs.getString(idx++));
					mailAddress.setState(rs.getString(idx++));
				} else {
					mailAddress = new Address(id);
					genericLoadInfo(mailAddress);
					idx += 5;
				}
				customerAndCoverPageInfo.setMailAddress(mailAddress);
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setCountry(null);
				else customerAndCoverPageInfo.setCountry(new Country(id));
				customerAndCoverPageInfo.setEMail(rs.getString(idx++));
				text = rs.getString(idx++);
				customerAndCoverPageInfo.setPhoneNo((text == null) ? "" : text);
				customerAndCoverPageInfo.setFaxNo(rs.getString(idx++));
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setLanguage(null);
				else customerAndCoverPageInfo.setLanguage(new Language(id));
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setMarketSegment(null);
				else customerAndCoverPageInfo.setMarketSegment(new MarketSegment(id));
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setSalesArea(null);
				else customerAndCoverPageInfo.setSalesArea(new SalesArea(id));
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setChain(null);
				else customerAndCoverPageInfo.setChain(new Chain(id));
				// Gives one of three outcomes. A NULL number sets use-master-account 1 and no
				// MasterAccount. A number equal to the customer's own sets 2 and a MasterAccount
				// for the customer itself. Any other number sets 3 and a MasterAccount with the
				// matched CUSTOMER id, or -1 when no customer has that number.
				MasterAccount ma = null;
				masterAccountNumber = rs.getLong(idx++);
				if (!rs.wasNull()) {
					if (masterAccountNumber == customerAndCoverPageInfo.getNumber()) {
						// Uses the customer's own ID, number and name, so the customer acts as its
						// own master account.
						ma = new MasterAccount(customerAndCoverPageInfo.getID());
						ma.setNumber(customerAndCoverPageInfo.getNumber());
						ma.setName(customerAndCoverPageInfo.getName());
						customerAndCoverPageInfo.setUseMasterAccount(2);
						// Skips the MA.CUSTOMER_ID column, which is not needed when the customer
						// is its own master account.
						idx++;
					} else {
						id = rs.getLong(idx++);
						if (!rs.wasNull()) {
							ma = new MasterAccount(id);
							ma.setNumber(masterAccountNumber);
						} else {
							ma = new MasterAccount(-1);
							ma.setNumber(masterAccountNumber);
						}	
						customerAndCoverPageInfo.setUseMasterAccount(3);
					}
				} else {
					// Skips MA.CUSTOMER_ID, since no master account number was given.
					idx++;
					customerAndCoverPageInfo.setUseMasterAccount(1);
				}
				customerAndCoverPageInfo.setMasterAccount(ma);
				customerAndCoverPageInfo.setRemark(rs.getString(idx++));
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setCurrency(null);
				else customerAndCoverPageInfo.setCurrency(new Currency(id));
				customerAndCoverPageInfo.setCocNumber(rs.getString(idx++));
				customerAndCoverPageInfo.setPnNumber(rs.getString(idx++));
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setCustomerRanking(null);
				else customerAndCoverPageInfo.setCustomerRanking(new CustomerRanking(id));
				// Resolves the visit address the same way as the mail address: an exact five-field
				// match loads the existing address, otherwise a new one is built from the raw
				// columns.
				id = rs.getLong(idx++);
				if (rs.wasNull()) {
					visitAddress = new Address();
					visitAddress.setStreet(rs.getString(idx++));
					visitAddress.setStreet2(rs.getString(idx++));
					visitAddress.setZipCodeNotNull(rs.getString(idx++));
					visitAddress.setCity(rs.getString(idx++));
					visitAddress.setState(rs.getString(idx++));
				} else {
					visitAddress = new Address(id);
					genericLoadInfo(visitAddress);
					idx += 5;
				}
				customerAndCoverPageInfo.setVisitAddress(visitAddress);
				customerAndCoverPageInfo.setVatNumber(rs.getString(idx++));
				// Column 41 is SENDINVOICETO, which is read as 0 when it is NULL.
				sendInvoiceToCustomerNumber = rs.getLong(idx++);
				// The condition reduces to "customer is its own bill-to, or invoices go to the
				// bill-to". For example, customer 100 with bill-to 200: SENDINVOICETO 200 gives 1,
				// and SENDINVOICETO 100 gives 0. Customer 100 with bill-to 100 always gives 1.
				if (((customerAndCoverPageInfo.getNumber() == debtorNumber) 
						|| (customerAndCoverPageInfo.getNumber() != debtorNumber) && (sendInvoiceToCustomerNumber == debtorNumber)))
					customerAndCoverPageInfo.setSendInvoiceTo(1);
				else customerAndCoverPageInfo.setSendInvoiceTo(0);
				// Extra names are kept when invoices do not go to a separate debtor, and are also
				// copied into billing info for self-billing customers. Otherwise they are cleared
				// and their two columns skipped.
				if ((sendInvoiceToCustomerNumber != debtorNumber) || (customerAndCoverPageInfo.getNumber() == debtorNumber)) {
					customerAndCoverPageInfo.setExtraname1(rs.getString(idx++));
					customerAndCoverPageInfo.setExtraname2(rs.getString(idx++));
					if (customerAndCoverPageInfo.getCustomerBillingInfo() != null) {
						customerAndCoverPageInfo.getCustomerBillingInfo().setExtraname1(customerAndCoverPageInfo.getExtraname1());
						customerAndCoverPageInfo.getCustomerBillingInfo().setExtraname2(customerAndCoverPageInfo.getExtraname2());
					}
				} else {
					customerAndCoverPageInfo.setExtraname1(null);
					customerAndCoverPageInfo.setExtraname2(null);
					idx += 2;
				}
				// The invoice address is resolved before deciding whether to keep it, so its five
				// raw columns are always used up.
				id = rs.getLong(idx++);
				if (rs.wasNull()) {
					invoiceAddress = new Address();
					invoiceAddress.setStreet(rs.getString(idx++));
					invoiceAddress.setStreet2(rs.getString(idx++));
					invoiceAddress.setZipCodeNotNull(rs.getString(idx++));
					invoiceAddress.setCity(rs.getString(idx++));
					invoiceAddress.setState(rs.getString(idx++));
				} else {
					invoiceAddress = new Address(id);
					genericLoadInfo(invoiceAddress);
					idx += 5;
				}
				// Same rule as the extra names. With bill-to 200 and SENDINVOICETO 200, the
				// customer keeps no invoice address of its own.
				if ((sendInvoiceToCustomerNumber != debtorNumber) || (customerAndCoverPageInfo.getNumber() == debtorNumber)) {
					customerAndCoverPageInfo.setInvoiceAddress(invoiceAddress);
					if (customerAndCoverPageInfo.getCustomerBillingInfo() != null) 
						customerAndCoverPageInfo.getCustomerBillingInfo().setInvoiceAddress(invoiceAddress);
				} else customerAndCoverPageInfo.setInvoiceAddress(null);
				// Payment terms are set only on billing info; without it, the PAYMENTTERMS_ID
				// column is skipped.
				if (customerAndCoverPageInfo.getCustomerBillingInfo() != null) {
					id = rs.getLong(idx++);
					if (rs.wasNull()) customerAndCoverPageInfo.getCustomerBillingInfo().setPaymentTerms(null);
					else customerAndCoverPageInfo.getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(id));
				} else idx++;
				
				// getInt and getLong return 0 for NULL, so a missing payment type or ILN number
				// becomes 0 here.
				customerAndCoverPageInfo.setPaymentType(rs.getInt(idx++));

				customerAndCoverPageInfo.setIlnNumber(rs.getLong(idx++));
				
				// The query first looks for the employee number in the plant of the default
				// invoice business unit, then falls back to the lowest such employee at the bound
				// workspot. A found employee is fully loaded.
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setSalesEmployee1(null);
				else {
					customerAndCoverPageInfo.setSalesEmployee1(new Employee(id));
					genericLoadInfo(customerAndCoverPageInfo.getSalesEmployee1());
				}

				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setSalesEmployee2(null);
				else {
					customerAndCoverPageInfo.setSalesEmployee2(new Employee(id));
					genericLoadInfo(customerAndCoverPageInfo.getSalesEmployee2());
				}

				// The cover page columns are NAME, EXTRANAME1, EXTRANAME2, country id and
				// CONTACTPERSON, in that order, followed by the address.
				CustomerCoverPageInfo cpp = new CustomerCoverPageInfo();
				cpp.setName(rs.getString(idx++));
				cpp.setExtraname1(rs.getString(idx++));
				cpp.setExtraname2(rs.getString(idx++));
				id = rs.getLong(idx++);
				if (rs.wasNull()) cpp.setCountry(null);
				else cpp.setCountry(new Country(id));
				cpp.setContactPerson(rs.getString(idx++));
				// Unlike the other addresses, this lookup ignores state and has only four raw
				// columns. An unmatched address is built with ID -1.
				id = rs.getLong(idx++);
				Address coverPageAddress;
				if (rs.wasNull()) {
					coverPageAddress = new Address(-1);
					coverPageAddress.setStreet(rs.getString(idx++));
					coverPageAddress.setStreet2(rs.getString(idx++));
					coverPageAddress.setZipCode(rs.getString(idx++));
					coverPageAddress.setCity(rs.getString(idx++));
				} else {
					coverPageAddress = new Address(id);
					genericLoadInfo(coverPageAddress);
					idx += 4;
				}
				cpp.setAddress(coverPageAddress);
				// The cover page is used when a matching address was found or any name, contact or
				// address text is non-null. A country alone does not count, so a row with only
				// COVERPAGE_COUNTRY set gets no cover page.
				if ((coverPageAddress.getID() > 0) || (cpp.getName() != null) || (cpp.getExtraname1() != null) || (cpp.getExtraname2() != null)
						|| (cpp.getContactPerson() != null) || (coverPageAddress.getStreet() != null)
						|| (coverPageAddress.getStreet2() != null) || (coverPageAddress.getZipCode() != null)
						|| (coverPageAddress.getCity() != null)) {
					customerAndCoverPageInfo.setUseCoverPage(true);
					customerAndCoverPageInfo.setCustomerCoverPageInfo(cpp);
				} else {
					customerAndCoverPageInfo.setUseCoverPage(false);
					customerAndCoverPageInfo.setCustomerCoverPageInfo(null);
				}

				customerAndCoverPageInfo.setSicCode(rs.getString(idx++));

				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setDefaultInvoiceBU(null);
				else customerAndCoverPageInfo.setDefaultInvoiceBU(new BusinessUnit(id));

				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setNationalAccount(null);
				else customerAndCoverPageInfo.setNationalAccount(new NationalAccount(id));
				
				// Looked up from STATETAXCODE, not from the mail, visit or invoice state.
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setStates(null);
				else customerAndCoverPageInfo.setStates(new States(id));
				
				// Found only among layouts whose FORMTYPE equals the bound "IN".
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setInvoiceLayout(null);
				else customerAndCoverPageInfo.setInvoiceLayout(new FormLayout(id));
				
				// Both tax authorities are matched within the state given by STATETAXCODE. The
				// lowest CITYCOUNTY_ID wins when several match.
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setCountyTaxAuthority(null);
				else customerAndCoverPageInfo.setCountyTaxAuthority(new CityCounty(id));
				
				id = rs.getLong(idx++);
				if (rs.wasNull()) customerAndCoverPageInfo.setCityTaxAuthority(null);
				else customerAndCoverPageInfo.setCityTaxAuthority(new CityCounty(id));

				customerAndCoverPageInfo.setTaxExemptCode(rs.getString(idx++));
				
				// The layout code column is copied only when a layout was found; otherwise it is
				// skipped.
				if (customerAndCoverPageInfo.getInvoiceLayout() != null) {
					customerAndCoverPageInfo.getInvoiceLayout().setCode(rs.getString(idx++));
					customerAndCoverPageInfo.getInvoiceLayout().setType("IN");
				} else idx++;
				
				// A non-null code switches on a specific invoice currency, which is loaded through
				// pdCurrency. NULL switches it off.
				String invoicecurrencycode = rs.getString(idx++);
				if (invoicecurrencycode != null) {
					customerAndCoverPageInfo.setUseSpecificInvoiceCurrency(1);
					Currency c = pdCurrency.getCurrencyByCode(invoicecurrencycode);
					customerAndCoverPageInfo.setInvoiceCurrency(c);
				} else {
					customerAndCoverPageInfo.setUseSpecificInvoiceCurrency(0);
					customerAndCoverPageInfo.setInvoiceCurrency(null);
				}
				
				// These last five columns are read only for self-billing customers. Nothing
				// follows them, so leaving them unread needs no change to idx.
				if (customerAndCoverPageInfo.getCustomerBillingInfo() != null) {
					customerAndCoverPageInfo.getCustomerBillingInfo().setFinanceChargePutOn(rs.getInt(idx++));
					customerAndCoverPageInfo.getCustomerBillingInfo().setFinanceChargeDays(rs.getInt(idx++));
					customerAndCoverPageInfo.getCustomerBillingInfo().setFullPaymentOnDelivery("Y".equalsIgnoreCase(rs.getString(idx++)));

					String statementLayoutCode = rs.getString(idx++);
					// A non-empty statement layout code is turned into an ID through
					// HelperService.getIDByCode. Unlike the invoice layout, this lookup does not
					// filter by form type.
					if (statementLayoutCode != null && !statementLayoutCode.isEmpty()) {
						long formLayoutID = HelperService.getIDByCode("FORMLAYOUT", "CODE", "FORMLAYOUT_ID", statementLayoutCode);
						FormLayout formLayout = new FormLayout(formLayoutID);
						customerAndCoverPageInfo.getCustomerBillingInfo().setStatementLayout(formLayout);
					}
					
					customerAndCoverPageInfo.getCustomerBillingInfo().setStatementHandlingStartDate(rs.getDate(idx++));
				}

				// Taxable is always set true, whatever the transfer row says; the query does not
				// select TAXABLE.
				customerAndCoverPageInfo.setTaxable(true);

				// special default values
				customerAndCoverPageInfo.setRentPeriod(0);

				// Plant-level settings come from the current session's business unit. Any failure
				// here is only logged, so the customer object is still returned without those
				// values.
				try {
					Plant plant = getSession().getCurrentBusinessUnit().getPlant();
					customerAndCoverPageInfo.setEmblemSpecification(AppServer.getInstance().getIntSettingValue(plant,
							"PREPEMBLEMSPECIFICATION"));
					customerAndCoverPageInfo.setGarmentRentSpecification(AppServer.getInstance().getIntSettingValue(plant,
							"GARMENTRENTSPECIFICATION"));
					if (customerAndCoverPageInfo.getCustomerBillingInfo() != null)
						customerAndCoverPageInfo.getCustomerBillingInfo()
							.setSendStatement(AppServer.getInstance().getIntSettingValue(plant,	"SENDSTATEMENT"));
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}			
			}
		} catch (SQLException e) {
			// Only SQLException is handled here. Other exceptions, such as those from
			// genericLoadInfo or the currency lookup, propagate to the caller.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		// Null when no row matched. If the handler returns after a failure, this is whatever had
		// been built so far.
		return customerAndCoverPageInfo;
	}
}
