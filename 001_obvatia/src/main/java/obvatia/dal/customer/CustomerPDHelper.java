/*
 * Builds the customer search SQL from a SelectionCriteria, binds its parameters, and turns the
 * resulting rows into Customer objects or customer DTOs. createAndPrepareStatement takes each
 * special condition out of the criteria and turns it into a SQL fragment plus bind values.
 * pdCustomer renders the conditions that remain, and the values are then bound with a running
 * index that must follow the order of the '?' marks in the assembled text. That call also stores
 * the connection, the where part, the future date and, when a column specification is given, the
 * SHOWCOLUMN flags and result positions in fields of this instance. getArrayCollection and
 * fillCustomer_ForVisibleColumns read those fields, so rows must be read through the same instance
 * that prepared the statement. With no column specification, fillCustomer_ForAllColumns reads
 * positions in exactly the order getAllSqlColumnsSearchField writes them, given the same flags.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.session.Session;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.customer.DTOCustomerAssembler;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This object is passed as the IDynamicSqlHelper to PersistenceDelegateHelper.prepareDynamicSql,
 * and it also carries per-statement state in its fields. Each createAndPrepareStatement call
 * overwrites con, sqlWhere, futureDate and the column positions. Running two searches through one
 * instance therefore mixes their state, and rows from the first search would be read with the
 * second search's positions.
 */
public class CustomerPDHelper implements IDynamicSqlHelper {

	/**
	 * Visibility flags parsed from the comma-separated column specification; each decides whether
	 * its column, and any ID column it depends on, is selected and read back. There is no flag for
	 * number 13, so "13" in a specification turns on nothing of its own.
	 */
	private boolean SHOWCOLUMN1 = false; // NAME
	private boolean SHOWCOLUMN2 = false; // SEARCHNAME
	private boolean SHOWCOLUMN3 = false; // DEFAULTADRESS
	private boolean SHOWCOLUMN4 = false; // ZIPCODE
	private boolean SHOWCOLUMN5 = false; // CITY
	private boolean SHOWCOLUMN6 = false; // PHONE NUMBER
	private boolean SHOWCOLUMN7 = false; // DEBTOR
	private boolean SHOWCOLUMN8 = false; // LEGALNAME
	private boolean SHOWCOLUMN9 = false; // DEBTORNAME
	private boolean SHOWCOLUMN10 = false; //MASTERACCOUNT
	private boolean SHOWCOLUMN11 = false; //ACTIVE CUSTOMER
	private boolean SHOWCOLUMN12 = false; //COCNUMBER
	private boolean SHOWCOLUMN14 = false; //BUSSINESS UNIT DEFAULT DESCRIPTION
	private boolean SHOWCOLUMN15 = false; //COMMON CUSTOMER
	private boolean SHOWCOLUMN16 = false; //DATE ACTIVE
	private boolean SHOWCOLUMN17 = false; //DATE INACTIVE
	

	/**
	 * 1-based ResultSet positions of the selected columns, with -1 meaning not selected.
	 * setUpNeededColumns assigns them and fillCustomer_ForVisibleColumns and getNeededColumnNames
	 * test them. Fields it does not assign keep the value they already hold, which is -1 only on a
	 * new instance.
	 */
	private int NUMBER = -1;
	private int CUST_ACTIVE = -1;
	private int CUST_DATEINACTIVE = -1;
	private int NAME = -1;
	private int VISITADDRESS_ID = -1;
	private int SEARCHNAME = -1;
	private int DELIVERYADRESS = -1;
	private int ZIPCODE = -1;
	private int CITY = -1;
	private int PHONENO = -1;
	private int DEBTOR_ID = -1;
	private int DEBTOR = -1;
	private int DATEACTIVE = -1;
	private int DATEINACTIVE = -1;
	private int MASTERACCOUNT = -1;
	private int MASTERACCOUNT_ID = -1;
	private int ACTIVE = -1;
	private int COCNUMBER = -1;
	private int DEFAULTBUCODE = -1;
	private int DEFAULTBUDESCRIPTION = -1;
	private int DEFAULTBU_ID = -1;
	private int COMMONCUSTOMER = -1;
	private int COMMONCUSTOMER_ID = -1;
	private int LEGALNAME = -1;
	private int DEBTORNAME = -1;
	
	/**
	 * Obtained from Transaction.getConnection in createAndPrepareStatement and reused by
	 * getArrayCollection for its per-customer quality grade and rag reason queries. Those queries
	 * therefore need a prior createAndPrepareStatement call on this instance. The connection is
	 * not closed here.
	 */
	Connection con = null;
	/**
	 * Holds the where part of the last built statement for getSqlWhere. It does not contain the
	 * contact person text or the sqlFilter fragments that are appended only when the full
	 * statement is assembled.
	 */
	String sqlWhere;
	/**
	 * Set from the CUSTOMERFUTUREACTIVE condition and bound three times. It is reset to null on
	 * every build, so getFutureDate reflects only the latest call.
	 */
	Date futureDate;
	/**
	 * Builds the dynamic SQL when the criteria carry visible or ordered columns, and supplies the
	 * row-number override arrays this class returns through the IDynamicSqlHelper methods.
	 */
	private PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(getClass());
	
	
	/**
	 * Appends a comma so every number in the specification is followed by one, then sets each flag
	 * by a substring search. For example, "1,7" becomes "1,7," and turns on SHOWCOLUMN1 and
	 * SHOWCOLUMN7. An empty specification would become "," and turn every flag on, but
	 * createAndPrepareStatement only calls this method with a non-empty specification.
	 */
	private void extractVisibilityOfColumns(String visibleColumnsSpecification) {

		visibleColumnsSpecification += ","; // to catch last column by just looking for column number + ","

		// The match is by substring, not by whole number. A specification of "11" becomes "11,",
		// which also contains "1,", so SHOWCOLUMN1 is switched on together with SHOWCOLUMN11. The
		// same applies to "12," with column 2, "14," with 4, and "15," to "17," with 5 to 7.
		SHOWCOLUMN1 = (",".equals(visibleColumnsSpecification) /*for returning all columns to be displayed*/|| (visibleColumnsSpecification
				.indexOf("1,") >= 0));
		SHOWCOLUMN2 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("2,") >= 0));
		SHOWCOLUMN3 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("3,") >= 0));
		SHOWCOLUMN4 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("4,") >= 0));
		SHOWCOLUMN5 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("5,") >= 0));
		SHOWCOLUMN6 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("6,") >= 0));
		SHOWCOLUMN7 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("7,") >= 0));
		SHOWCOLUMN8 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("8,") >= 0));
		SHOWCOLUMN9 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("9,") >= 0));
		SHOWCOLUMN10 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("10,") >= 0));
		SHOWCOLUMN11 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("11,") >= 0));
		SHOWCOLUMN12 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("12,") >= 0));

		// These numbers are not the order indexes of getDBColumnNameByIndex. Here 1 is the name
		// and 14 the business unit description, while there 1 is the customer number and 15 the
		// description.
		SHOWCOLUMN14 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("14,") >= 0));
		SHOWCOLUMN15 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("15,") >= 0));
		SHOWCOLUMN16 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("16,") >= 0));
		SHOWCOLUMN17 = (",".equals(visibleColumnsSpecification) || (visibleColumnsSpecification
				.indexOf("17,") >= 0));
		
	}
	/**
	 * Gives each needed column the next free position, in exactly the order getNeededColumnNames
	 * writes them, so a read and its select entry always meet. Example for specification "1,7":
	 * NUMBER 2, CUST_ACTIVE 3, CUST_DATEINACTIVE 4, NAME 5, DEBTOR_ID 6, DEBTOR 7, DEFAULTBU_ID 8,
	 * DEFAULTBUCODE 9. Reordering a line here without reordering getNeededColumnNames shifts every
	 * later read onto the wrong column.
	 */
	private void setUpNeededColumns() {
		
		// Position 1 is always CUSTOMER.CUSTOMER_ID, so numbering of the other columns starts at
		// 2.
		int resultSetOffsetIndex = 2;
		
		// Number, active flag and inactive date are selected whatever the specification says, so
		// these three always occupy positions 2 to 4.
		NUMBER = resultSetOffsetIndex++;
		CUST_ACTIVE = resultSetOffsetIndex++;
		CUST_DATEINACTIVE = resultSetOffsetIndex++;
		
		if (SHOWCOLUMN1) NAME  = resultSetOffsetIndex++;
		if (SHOWCOLUMN2) SEARCHNAME = resultSetOffsetIndex++;
		// The address ID is selected whenever street, zip code or city is shown, because
		// fillCustomer_ForVisibleColumns first builds the Address from that ID and only then
		// writes those fields onto it.
		if (SHOWCOLUMN3 || SHOWCOLUMN4 || SHOWCOLUMN5) VISITADDRESS_ID = resultSetOffsetIndex++;
		if (SHOWCOLUMN3) DELIVERYADRESS = resultSetOffsetIndex++;
		if (SHOWCOLUMN4) ZIPCODE = resultSetOffsetIndex++;
		if (SHOWCOLUMN5) CITY = resultSetOffsetIndex++;
		if (SHOWCOLUMN6) PHONENO = resultSetOffsetIndex++;
		// Debtor ID and debtor number always come as a pair, so DEBTOR and DEBTOR_ID are either
		// both set or both left as they were; the same holds for the master account and common
		// customer pairs.
		if (SHOWCOLUMN7)  {
			DEBTOR_ID = resultSetOffsetIndex++;
			DEBTOR = resultSetOffsetIndex++;
		}
		if (SHOWCOLUMN8) LEGALNAME = resultSetOffsetIndex++;
		if (SHOWCOLUMN9) DEBTORNAME = resultSetOffsetIndex++;
		if (SHOWCOLUMN10) {
			MASTERACCOUNT_ID= resultSetOffsetIndex++;
			MASTERACCOUNT = resultSetOffsetIndex++;
		}
		if (SHOWCOLUMN11) ACTIVE = resultSetOffsetIndex++;
		if (SHOWCOLUMN12) COCNUMBER = resultSetOffsetIndex++;
		
		// The default business unit ID and code are always selected. After a setup DEFAULTBU_ID is
		// never -1, and every customer read in this mode gets a BusinessUnit with at least its
		// code.
		DEFAULTBU_ID = resultSetOffsetIndex++;
		DEFAULTBUCODE = resultSetOffsetIndex++;
		if (SHOWCOLUMN14) DEFAULTBUDESCRIPTION = resultSetOffsetIndex++;
		
		if (SHOWCOLUMN15) {
			COMMONCUSTOMER_ID = resultSetOffsetIndex++;
			COMMONCUSTOMER = resultSetOffsetIndex++;
		}
		
		if (SHOWCOLUMN16) DATEACTIVE = resultSetOffsetIndex++;
		if (SHOWCOLUMN17) DATEINACTIVE = resultSetOffsetIndex++;
		
	}
	

	/**
	 * LOAD ONLY THE COLUMS WHICH ARE NEEDED
	 */
	public Customer fillCustomer_ForVisibleColumns(ResultSet rs) throws ServerArchipelException {

		// Reads only the columns whose position field is set and leaves the other Customer
		// properties untouched. Every exception, including a column that is missing from the row,
		// goes to ExceptionHandlerServer.handle; if the handler returns, the method returns null.
		try {

			// For rows from the CUSTOMER_LINK union part this column holds the constant 0, not a
			// real customer ID.
			long id = rs.getLong(1); // CUSTOMER_ID in all cases
			Customer customer = new Customer(id);

			// column indexes follow the order of the columns in getNeededColumnNames
			if (NUMBER != -1) customer.setNumber(rs.getLong(NUMBER)); // always returned
			// Only "Y" gives true; "N", any other text and SQL NULL all give false.
			if (CUST_ACTIVE != -1) customer.setActive("Y".equals(rs.getString(CUST_ACTIVE))); // always returned
			if (CUST_DATEINACTIVE != -1) customer.setDateInactive(rs.getDate(CUST_DATEINACTIVE)); // always returned
			
			if (NAME != -1) customer.setName(rs.getString(NAME));
			if (SEARCHNAME != -1) customer.setSearchName(rs.getString(SEARCHNAME));
			// The Address is created from its ID alone; street, zip code and city are then written
			// onto this same object. The null checks below keep those fields from being written
			// when no address object was made.
			if (VISITADDRESS_ID != -1) {
				Address address = new Address(rs.getLong(VISITADDRESS_ID)); 
				customer.setVisitAddress(address);
			}
			if (DELIVERYADRESS != -1 && customer.getVisitAddress() != null) {
				customer.getVisitAddress().setStreet(rs.getString(DELIVERYADRESS));
			}
			if (ZIPCODE != -1 && customer.getVisitAddress() != null) {
				customer.getVisitAddress().setZipCodeNotNull(rs.getString(ZIPCODE));
			}
			if (CITY != -1 && customer.getVisitAddress() != null) {
				customer.getVisitAddress().setCity(rs.getString(CITY));
			}

			if (PHONENO != -1) customer.setPhoneNo(rs.getString(PHONENO));
			
			// DEBTOR is only set together with DEBTOR_ID, so the Debtor is built with its real ID
			// before its number is set.
			if (DEBTOR != -1 ) {
				Debtor debtor = new Debtor(rs.getLong(DEBTOR_ID)); 
				debtor.setNumber(rs.getLong(DEBTOR));
			
				customer.setDebtor(debtor);
			}
			
			
			if (LEGALNAME != -1) customer.setLegalName(rs.getString(LEGALNAME));
			// When both column 7 and column 9 are shown, the name goes onto the Debtor created
			// above. With only column 9 shown, a Debtor without an ID carries just the name. For
			// example, specification "9" gives a customer whose debtor has a name but no ID or
			// number.
			if (DEBTORNAME != -1) { 
				if (DEBTOR != -1 ) {
					customer.getDebtor().setName(rs.getString(DEBTORNAME));
				} else { // debtor without ID, only the name is known
					Debtor  debtor = new Debtor();
					debtor.setName(rs.getString(DEBTORNAME));
					customer.setDebtor(debtor);
				}
			}
			
			if (MASTERACCOUNT != -1) {
				customer.setMasterAccount(new MasterAccount(rs.getLong(MASTERACCOUNT_ID)));
				customer.getMasterAccount().setNumber(rs.getLong(MASTERACCOUNT));
			}
			
			// This reads CUSTOMER.ACTIVE a second time under its own alias and overwrites the
			// value set from custActive with the same flag.
			if (ACTIVE != -1) customer.setActive("Y".equals(rs.getString(ACTIVE)));
			if (COCNUMBER != -1) customer.setCocNumber(rs.getString(COCNUMBER));
			
			// The business unit ID is always selected in this mode, so this branch always runs
			// after a setup; the code and description are then set on the same BusinessUnit
			// object.
			if (DEFAULTBU_ID != -1) {
				BusinessUnit bu = new BusinessUnit(rs.getLong(DEFAULTBU_ID)); // DEFAULTBU_ID is expected
				customer.setDefaultBU(bu);
			}
			
			if (DEFAULTBUCODE != -1 && customer.getDefaultBU() != null) {
				customer.getDefaultBU().setCode(rs.getString(DEFAULTBUCODE));
			}
			if (DEFAULTBUDESCRIPTION != -1 && customer.getDefaultBU() != null) {
				customer.getDefaultBU().setDescription(rs.getString(DEFAULTBUDESCRIPTION));
			}
			
			if (COMMONCUSTOMER != -1) { 
				customer.setCommonCustomer(new Customer(rs.getLong(COMMONCUSTOMER_ID)));
				customer.getCommonCustomer().setNumber(rs.getLong(COMMONCUSTOMER));
			}
			
			if (DATEACTIVE != -1) customer.setDateActive(rs.getDate(DATEACTIVE));
			// This reads the same CUSTOMER.DATEINACTIVE column as custDateInactive, so it
			// overwrites that value with the same date.
			if (DATEINACTIVE != -1) customer.setDateInactive(rs.getDate(DATEINACTIVE));
			
			return (customer);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}


	
	/**
	 * LOAD ALL DATA from customertable Gets the customerwith all his settings
	 */

	public Customer fillCustomer_ForAllColumns(ResultSet rs,
			IPDBusinessUnit pdBusinessUnit, IPDCurrency pdCurrency, IPDDeliveryTerm pdDeliveryTerm, boolean bPayByCust,
			boolean hasBDE,boolean hasMasterAccountManagement, boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate,
			boolean hasTrade, boolean loadMainLockerCustomer, boolean hasCUSTOMERBONUS, boolean hasWebPlannedData) throws ServerArchipelException {

		// Reads every column in sequence through the running idx, in exactly the order
		// getAllSqlColumnsSearchField writes them for the same flags. Each optional flag adds its
		// columns in the middle and shifts all later positions. With no flags the first 43
		// positions are fixed, and the country ID lands at position 54; with bPayByCust alone the
		// pay-by link ID is at position 44.
		Customer cust = new Customer();
		try {

			// idx always points at the next unread column. Every branch below, including the ones
			// that skip a value, must advance it by exactly the number of columns the select list
			// holds for that branch.
			int idx = 1;
			/* first fill resultset for customer */
			long id = rs.getLong(idx++);
			cust.setID(id);
			cust.setNumber(rs.getLong(idx++));
			cust.setName(rs.getString(idx++));
			cust.setSearchName(rs.getString(idx++));
			Address visitAddress = new Address(rs.getLong(idx++));

			/* set street, zipcode and city */
			visitAddress.setStreet(rs.getString(idx++));
			visitAddress.setZipCodeNotNull(rs.getString(idx++));
			visitAddress.setCity(rs.getString(idx++));

			cust.setVisitAddress(visitAddress);
			cust.setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
			// Only the ID is known at this point. pdBusinessUnit.loadInfo fills in the rest, one
			// call per row read.
			pdBusinessUnit.loadInfo(cust.getDefaultBU()); // only the ID is known so far

			cust.setLockerManagement("Y".equals(rs.getString(idx++)));
			
			// getLong returns 0 for SQL NULL, so wasNull is what tells "no label layout" apart
			// from an ID of 0. The same pattern decides the name label layout below.
			long id11 = rs.getLong(idx++);
			if(rs.wasNull()) {
				cust.setCodeLabelLayout(null);
			} else {
				cust.setCodeLabelLayout(new LabelLayout(id11));
			}
			
			long id12 = rs.getLong(idx++);
			if(rs.wasNull()) {
				cust.setNameLabelLayout(null);
			} else {
				cust.setNameLabelLayout(new LabelLayout(id12));
			}
			
			cust.setSplitInvoices(rs.getInt(idx++));
			cust.setPaymentType(rs.getInt(idx++));
			Currency currency = new Currency(rs.getLong(idx++));
			// The currency is loaded through pdCurrency on every row before it is attached to the
			// customer.
			pdCurrency.loadInfo(currency);
			cust.setCurrency(currency);
			cust.setLegalName(rs.getString(idx++));
			cust.setConsignmentNoteLevel(rs.getInt(idx++));
			cust.setEdiMethod(rs.getInt(idx++));
			cust.setOwnedContainer(rs.getInt(idx++));
			cust.setCustomerRelated(rs.getInt(idx++));
			// The subquery returns the customer's own ID when a residential settings row exists.
			// NULL, and also 0 or a negative value, leave the customer without residential
			// settings.
			long crSettingsID = rs.getLong(idx++);
			if(!rs.wasNull() && crSettingsID > 0l) {
				cust.setCustomerResidentialSettings(new CustomerResidentialSettings(crSettingsID));
			} else {
				cust.setCustomerResidentialSettings(null);
			}
			cust.setChargeLossCharge("Y".equals(rs.getString(idx++)));
			cust.setDateInactive(rs.getDate(idx++));
			cust.setDateActive(rs.getDate(idx++));
			cust.setPhoneNo(rs.getString(idx++));
			cust.setActive("Y".equals(rs.getString(idx++)));

			cust.setDebtor(new Debtor(rs.getLong(idx++)));
			cust.getDebtor().setNumber(rs.getLong(idx++)); // NUMBER OF DEBTOR
			cust.getDebtor().setName(rs.getString(idx++)); // NAME OF DEBTOR

			cust.setMasterAccount(new MasterAccount(rs.getLong(idx++)));
			cust.getMasterAccount().setNumber(rs.getLong(idx++));
			cust.setCocNumber(rs.getString(idx++));

			// This value comes from CUSTOMER.MASTERACCOUNT, the column selected right after the
			// COC number.
			cust.setUseMasterAccount(rs.getInt(idx++));
			cust.setContractUsage(rs.getInt(idx++));

			cust.setSuppressPrintDelNote("Y".equals(rs.getString(idx++)));
			// A ranking object with ID -1 carries only the ranking text. A null or empty ranking
			// leaves the customer's ranking unset.
			String ranking = rs.getString(idx++);
			if(ranking != null && !ranking.isEmpty()) {
				CustomerRanking cr = new CustomerRanking(-1l);
				cr.setRanking(ranking);
				cust.setCustomerRanking(cr);
			}
			
			cust.setExtraname1(rs.getString(idx++));
			cust.setAllocationMethod(rs.getInt(idx++));
			
			cust.setAutoLoadPacking("Y".equals(rs.getString(idx++)));
			
			cust.setPrintLoadOptimizerDocument(rs.getByte(idx++));
			
			cust.setCustomerType(rs.getInt(idx++));
			
			// The ordering stockroom ID is read with getInt and widened to long. wasNull turns a
			// SQL NULL into no stockroom instead of a stockroom with ID 0.
			long idOrderingStockRoom = rs.getInt(idx++);
			cust.setOrderingStockRoom(rs.wasNull() ? null : new StockRoom(idOrderingStockRoom));
			
			cust.setContractCoefficient(rs.getDouble(idx++));
			
			// These three columns exist only when the pay-by join is in the query. Without a
			// pay-by link the number and name columns are still there and are stepped over, so idx
			// stays aligned. The billing info gets the customer's own ID, and its pay-by customer
			// gets the linked ID.
			if (bPayByCust) {
				long paybycustiID = rs.getLong(idx++);  //PAYBYCUSTOMER_LINK_ID
				if (!rs.wasNull()) {
					cust.setCustomerBillingInfo(new CustomerBillingInfo(id));
					cust.getCustomerBillingInfo().setPayByCustomer(new Customer(paybycustiID));
					cust.getCustomerBillingInfo().getPayByCustomer().setNumber(rs.getLong(idx++));
					cust.getCustomerBillingInfo().getPayByCustomer().setName(rs.getString(idx++));
				} else {
					idx++;	//skip C1.CUSTOMERNUMBER
					idx++;	//skip C1.NAME
				}
			}
			
			// The common customer comes from a left outer join. A missing common customer
			// therefore shows as a NULL number, and that wasNull check decides whether anything is
			// set; the ID column is read first only to keep idx aligned.
			if (hasBDE) {
				long commoncustID = rs.getLong(idx++);  //COMMONCUSTOMER_ID
				long commoncustNumber = rs.getLong(idx++);  //CustomerNumber
				if (!rs.wasNull()) {
					cust.setCommonCustomer(new Customer(commoncustID));
					cust.getCommonCustomer().setNumber(commoncustNumber);
				}
			}
			
			// The two master account columns come from the master account's own row (alias B) and
			// are applied to the MasterAccount object created from MASTERACCOUNT_ID.
			if(hasMasterAccountManagement) {
				cust.getMasterAccount().setUseMasterAccount(rs.getInt(idx++));
				cust.getMasterAccount().setMasterAccountRelation(rs.getInt(idx++));
			}
			
			// ALLOCATIONMETHOD appears twice in the select list, so it is read here again to keep
			// idx aligned and overwrites the earlier value with the same column. CUSTOMERRELATED
			// and CUSTOMERTYPE below are read twice for the same reason.
			cust.setAllocationMethod(rs.getInt(idx++));
			cust.setPhasedDeliveryWO(rs.getInt(idx++));
			long defaultInvoiBUId = rs.getLong(idx++);
			// When the default invoice business unit is the default business unit, the same object
			// is shared and no second loadInfo call is made. For example, IDs 12 and 12 give one
			// object, while 12 and 15 load unit 15 separately.
			if (defaultInvoiBUId == cust.getDefaultBU().getID()) { // reuse the already loaded default BU
				cust.setDefaultInvoiceBU(cust.getDefaultBU());
			} else {
				cust.setDefaultInvoiceBU(new BusinessUnit (defaultInvoiBUId));
				pdBusinessUnit.loadInfo(cust.getDefaultInvoiceBU());
			}
			cust.setAllowPartialInvoicing("Y".equals(rs.getString(idx++)));
			
			cust.setPhasedDeliverySalesNotes(rs.getInt(idx++));
			cust.setCustomerRelated(rs.getInt(idx++));

			// A delivery term is only attached when the ID is not NULL. It is fully loaded through
			// pdDeliveryTerm only when hasTrade is set; otherwise it carries just its ID.
			long idDeliveryTerms = rs.getLong(idx++);
			if (!rs.wasNull()) {
				cust.setDeliveryTerm(new DeliveryTerm(idDeliveryTerms));
				if (hasTrade) {
					pdDeliveryTerm.load(cust.getDeliveryTerm());
				}
			}
			
			cust.setCustomerType(rs.getInt(idx++));
			
			if (hasDirectInvoiceAllServices) {
				cust.setDirectInvAllServices("Y".equals(rs.getString(idx++)));
			}
			
			if (loadInformPriceUpdate) {
				cust.setInformPriceUpdate("Y".equals(rs.getString(idx++)));
			}
			
			// The third column holds the number and name joined by '*'. For "1042*Main depot" the
			// number is 1042 and the name is "Main depot", split at the first '*'. A prefix that
			// is not a number raises NumberFormatException, which the catch below handles. Without
			// a sort customer the text column is stepped over.
			if(loadMainLockerCustomer) {
				cust.setMainCustomerType(rs.getInt(idx++)); 
				long sortID = rs.getLong(idx++);  //SORTCUSTOMER_ID
				if(!rs.wasNull()) {
					cust.setSortCustomer(new Customer(sortID));
					// value is "<number>*<name>"
					String s = rs.getString(idx++);
					cust.getSortCustomer().setNumber(Long.parseLong(s.substring(0, s.indexOf('*'))));
					cust.getSortCustomer().setName(s.substring(s.indexOf('*') + 1, s.length()));
				}else {
					idx++;
				}
			}
			
			if(hasCUSTOMERBONUS) {
				cust.setBonusPayable("Y".equals(rs.getString(idx++)));
				cust.setBonus(rs.getDouble(idx++));
				cust.setBonusInterval(rs.getInt(idx++));
			}
			
			// This column is always present. The CUSTOMER_LINK union part supplies the constant
			// 'N' for it, which reads as false.
			cust.setChargeResidualValue("Y".equals(rs.getString(idx++)));
			
			if(hasWebPlannedData) {
				cust.setAllowRecalcPlannedData(rs.getInt(idx++));
			}
			
			cust.setSalesOrderDisc(rs.getDouble(idx++));
			// The country ID is the last column, so idx is not advanced after it.
			cust.setCountry(new Country(rs.getLong(idx)));
			return (cust);
		} catch (SQLException | NumberFormatException e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * Walks rs and collects one entry per row. With visibleColumnsSpecification set, the list
	 * holds DTOs from DTOCustomerAssembler; otherwise it holds Customer objects, so callers must
	 * know which mode they asked for. Rows with ID 0 are taken from CUSTOMER_LINK when
	 * alsoNotExisting is set. justFirstRecord stops after the first regular row. On a handled
	 * error the list built so far is returned, provided the handler returns.
	 */
	public ArrayList getArrayCollection(ResultSet rs, boolean alsoNotExisting,
			boolean justFirstRecord, PreparedStatement stmt1,
			boolean visibleColumnsSpecification,
			IPDBusinessUnit pdBusinessUnit, IPDCurrency pdCurrency, IPDDeliveryTerm pdDeliveryTerm, boolean bPayByCust, boolean hasBDE, boolean hasMasterAccountManagement, 
			boolean hasTrade, boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate, boolean searchForQualityGrade, boolean loadMainLockerCustomer,
			boolean hasCUSTOMERBONUS, boolean hasWebPlannedData, boolean customerRagReason)
	throws ServerArchipelException {
		ArrayList al = null;
		
		ResultSet rs1 = null;
		try {

			al = new ArrayList();
			while (rs.next()) {
				if (visibleColumnsSpecification) {
					// The visible-columns select always puts CUSTOMER.CUSTOMER_ID first, and the
					// customer number at NUMBER.
					long id = rs.getLong(1); // expect that ID is returned !!!
					Customer customer = new Customer(id);

					if (NUMBER != -1) customer.setNumber(rs.getLong(NUMBER)); // always returned

					// Rows from the CUSTOMER_LINK union part carry 0 as their ID. Their real link
					// ID is read from the CUSTOMER_LINK_ID column, found by name because its
					// position depends on the columns selected.
					if (alsoNotExisting && id == 0) {
						customer.setID(rs.getLong(rs.findColumn("CUSTOMER_LINK_ID")));
						customer.setName(rs.getString(3));
						al.add(customer);
						continue;
					}

					// fillCustomer_ForVisibleColumns builds a new Customer from the row, so the
					// object created above is used only for rows coming from CUSTOMER_LINK.
					customer = fillCustomer_ForVisibleColumns(rs);
					al.add(DTOCustomerAssembler.createDTOCustomer(customer));
				}
				else {//load all customer info
					// Only the first three columns are read here, to recognise CUSTOMER_LINK rows
					// early; fillCustomer_ForAllColumns then reads the whole row again into a new
					// object.
					Customer cust = new Customer();

					/* first fill resultset for customer */
					long id = rs.getLong(1);
					cust.setID(id);
					cust.setNumber(rs.getLong(2));
					cust.setName(rs.getString(3));
					if(alsoNotExisting && id == 0) {
						cust.setID(rs.getLong(rs.findColumn("CUSTOMER_LINK_ID")));
						al.add(cust);
						continue;
					}
					// The flags must match the ones used to build the select list, or every later
					// column is read at the wrong position. fillCustomer_ForAllColumns takes
					// hasDirectInvoiceAllServices, loadInformPriceUpdate and hasTrade in that
					// order.
					cust = fillCustomer_ForAllColumns(rs, pdBusinessUnit, pdCurrency, pdDeliveryTerm,
							bPayByCust, hasBDE, hasMasterAccountManagement, hasDirectInvoiceAllServices, loadInformPriceUpdate, hasTrade, loadMainLockerCustomer,
							hasCUSTOMERBONUS, hasWebPlannedData);

					// Runs one extra query per customer on the shared connection. A NULL quality
					// grade ID leaves the customer without a grade, and the priority is set only
					// on a grade that exists. Statement and result set are closed in the finally
					// block, even when the query fails.
					if (searchForQualityGrade) {
						String newSql = "select  c.qualitygrade_id, q.priority "
								+ " FROM CUSTOMER C LEFT OUTER JOIN  "
								+ " QUALITYGRADE Q ON C.QUALITYGRADE_ID = Q.QUALITYGRADE_ID "
								+ "WHERE C.CUSTOMER_ID = ? ";
						PreparedStatement stmt2 = null;
						ResultSet rs2 = null;
						try {
							stmt2 = con.prepareStatement(newSql);
							stmt2.setLong(1, cust.getID());
							rs2 = stmt2.executeQuery();
							if (rs2.next()) {
								long idQG = rs2.getLong(1);
								if (rs2.wasNull()) {
									cust.setQualityGrade(null);
								} else {
									cust.setQualityGrade(new QualityGrade(idQG));
								}
								if (cust.getQualityGrade() != null) {
									cust.getQualityGrade().setPriority(rs2.getInt(2));
								}
							}
						} finally {
							if (rs2 != null) {
								rs2.close();
							}
							if (stmt2 != null) {
								stmt2.close();
							}
						}
					}
					
					// The query selects the constant 1, so any returned row reports rag reasons as
					// present. When no row comes back, hasRagReasons is not set at all and keeps
					// whatever value the Customer already has.
					if(customerRagReason) {

						String newSql = "select 1 from customerragreason cr\n"
								+ "where cr.customer_id = ? ";
						PreparedStatement stmt2 = null;
						ResultSet rs2 = null;
						try {
							stmt2 = con.prepareStatement(newSql);
							stmt2.setLong(1, cust.getID());
							rs2 = stmt2.executeQuery();
							if (rs2.next()) {
								rs2.getLong(1); // read the column so that wasNull() can be checked
								if (rs2.wasNull()) {
									cust.setHasRagReasons(false);
								} else {
									cust.setHasRagReasons(true);
								}
							}
						} finally {
							if (rs2 != null) {
								rs2.close();
							}
							if (stmt2 != null) {
								stmt2.close();
							}
						}
						
					}
					
					al.add(cust);
				}
				// Rows that took one of the continue branches above skip this check, so a
				// CUSTOMER_LINK row never ends the loop.
				if (justFirstRecord)
					break;
			}
		} catch (ProcessCancelledException | ServerArchipelException 
				| SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// stmt1 comes from the caller and is closed here, which under JDBC also closes its
			// open ResultSet, so the caller must not reuse either of them afterwards. Errors while
			// closing go to the same handler.
			try {
				if (stmt1 != null) {
					stmt1.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
		return al;
	}

	/**
	 * returns prepared sql statement for getting all Customers according to any
	 * expression in where clause
	 * @throws ServerArchipelException 
	 * @throws SQLException 
	 * 
	 */
	public PreparedStatement createAndPrepareStatement(
			PDCustomer pdCustomer, SelectionCriteria sc, Session session, String visibleColumnsSpecification, boolean onlyDebtors, boolean haveSoilWCateg,
			boolean haveCleanWCateg, boolean alsoNotExisting, boolean hasBDE, boolean hasMasterAccountManagement, boolean hasInternalCalc, boolean hasDirectInvoiceAllServices,
			boolean loadInformPriceUpdate, boolean loadLockerMainCustomer,
			boolean hasCUSTOMERBONUS, boolean hasGarmentsWearersPortal, boolean hasWebPlannedData, ArrayList allowedGarmentInsurances, 
			String selectStockroomCode) throws ServerArchipelException, SQLException {
		// Delegates with returnOnlyNumberOfRecords set to false, so a normal row query with an
		// ORDER BY is built.
		return createAndPrepareStatement(pdCustomer, sc, session, visibleColumnsSpecification, onlyDebtors, haveSoilWCateg,
				haveCleanWCateg, alsoNotExisting, hasBDE, hasMasterAccountManagement, hasInternalCalc, hasDirectInvoiceAllServices,
				loadInformPriceUpdate, loadLockerMainCustomer, hasCUSTOMERBONUS, hasGarmentsWearersPortal, hasWebPlannedData, allowedGarmentInsurances, false, selectStockroomCode);
	}
	
	/**
	 * Turns the criteria into one prepared, scrollable, read-only statement. Each special
	 * condition is looked up and removed from sc, so that pdCustomer.getSQLWhere renders only the
	 * generic ones. The fragments are concatenated in a fixed order, and values are then bound in
	 * that same order. With returnOnlyNumberOfRecords set, a COUNT query without ORDER BY is
	 * produced instead. On any exception the handler is called and null is returned, if the
	 * handler returns.
	 */
	public PreparedStatement createAndPrepareStatement(
			PDCustomer pdCustomer, SelectionCriteria sc, Session session, String visibleColumnsSpecification, boolean onlyDebtors, boolean haveSoilWCateg,
			boolean haveCleanWCateg, boolean alsoNotExisting, boolean hasBDE, boolean hasMasterAccountManagement, boolean hasInternalCalc, boolean hasDirectInvoiceAllServices,
			boolean loadInformPriceUpdate, boolean loadLockerMainCustomer,
			boolean hasCUSTOMERBONUS, boolean hasGarmentsWearersPortal, boolean hasWebPlannedData, ArrayList allowedGarmentInsurances, boolean returnOnlyNumberOfRecords, 
			String selectStockroomCode) throws ServerArchipelException, SQLException {
		
		// Every sqlFilter string starts empty and is appended unconditionally during assembly, so
		// a filter only takes effect when its condition filled it. The numeric filter values start
		// at 0 or -1 and trigger binding only when they are above 0, so an ID of 0 or less adds
		// text but binds nothing.
		String sqlFiltersBU = "";
		String sqlFiltersConsInv = "";
		long filterForBUID = 0;
		int numberOfBUBindings = 0;
		int numberOfPlantBindings = 0;
		long filterForPlantID = 0;
		String selectedStockroomCode = null;
		String remitIdentification = null; // string selected
		String referenceNo  = null;
		
		boolean searchJustForInactive = false;
		
		String filterForConsolidatedInvoice = null; 
		UserGroup filterForBUPerUserGroup = null;
		String sqlFiltersBUPerUserGroup = "";
		String sqlFiltersOnCustDelDays = "";
		String sqlFiltersFutureActive = "";
		String sqlFilterForNotDebtors = "";
		String sqlFiltersPlant = "";
		String sqlFilterForCluster = "";
		String sqlFilterForRegularOrInternalCustomersOnly = "";
		String sqlFilterCAInternalProcessBU = "";
		String sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit = "";
		String sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit = "";
		
		String sqlFilterCAInternalProcessBU_StandAlone = "";
		
		String sqlFilterCAInternalOrProcessBU = "";
		String sqlCommonForFiltersBUandFilterCAInternalProcessBU="";
		
		String sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = "";
		String sqlFilterExistsContractCustomer = "";
		String sqlFilterProcessingBU = "";
		String sqlFilterServiceToBU = "";
		long filterForCluster = -1;
		boolean selectBUSSINESSUNIT_ID_DorPorI = false;
		boolean selectBUSSINESSUNIT_ID_DorI = false;
		boolean selectBUSSINESSUNIT_ID_DorP = false;
		boolean selectBUSSINESSUNIT_ID_DorPorInternal = false;
		boolean selectBUSSINESSUNIT_ID_DorPandPD = false;
		boolean selectBUSSINESSUNIT_ID_DorP_SR = false;
		boolean selectBUSSINESSUNIT_ID_PorI = false;
		boolean selectBUSSINESSUNIT_ID_PorIorDandnotCA = false;
		boolean selectBUSSINESSUNIT_ID_CAPBUinORDBUforBU = false;
		boolean selectExistsInSortBatchContents = false;
		boolean selectIsLinkedToWebUser = false;
		boolean selectPLANT_ID_DorP = false;
		boolean selectPLANT_ID_Default = false;
		boolean selectBUSSINESSUNIT_ID_AndNotCA = false;
		boolean selectFutureDate = false;
		
		boolean filterHasSurveyType = false;
		Boolean filterForPWB = null;
		Integer filterForPWBScannedOut = null;
		
		String orderByColumn = null;
		String orderType = null;
		
		String sqlFilterForEDIFAKTOIO = "";
		String sqlFilterForRemitIdentification = "";
		String sqlFilterForReferenceNoPayByOrBillToCust = "";
		String sqlFilterInvoicesPerActivity ="";
		String sqlFilterForDeliveryDayID = "";
		String sqlFilterForPackingDayID = "";
		String sqlFilterForORDeliveryBU = "";
		String sqlFilterForORProcessingBU = "";
		
		String sqlFilterForMasterAgreement = "";
		String sqlFilterForInternalCalcAndBatchJob = "";
		
		long invFreqNrForInvoiceFrequencyPerAcitvity = -1;
		
		long filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU = -1;
		long filterCUST_ACTIVITIES_INTERNAL_PROCESS = -1;
		long filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE = -1;
		long filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS = -1;
		long filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = -1;
		long filterContract_ID = -1;
		long filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = -1;
		boolean filterForRegularOrInternalCustomersOnly = false;
		long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId = -1;
		long filterForDefaultOrProcessingOrInvoicingBusinessUnitId = -1;
		
		long filterForDeliveryDayID = -1;
		long filterForPackingDayID = -1;
		long filterForORDeliveryBU = -1;
		long filterForORProcessingBU = -1;
	
		String filterForNationalAccount = null;
		String filterForChain = null;
		long filterForBelongsToMA = -1;
		long filterForBelongsToDebtor = -1;
		long filterForExistInvoiceHeaderForBusinessUnitID = -1;
		
		
		String sqlFilterForNationalAccount = "";
		String sqlFilterForChain = "";
		String sqlFilterForBelongsToMA = "";
		String sqlFilterForBelongsToDebtor = "";
		
		String sqlFilterForGuaranteedMinimumDelivery = "";
		
		long filterForRelatedPLPCProductID = -1;
		long filterForRelatedPLPCSizeID = -1;
		boolean filterForPLPCCustomerRelated = false;
		String sqlFilterForPLPC = "";
	
		boolean filterForReferenceWeighingSoilOrClean = false;
	
		String sqlFilterForExistInvoiceHeaderForBusinessUnitID = "";
		
		boolean filterForActiveStockLocation = false;
		
		String sqlFilterForCurtains = "";
		long filterForCurtains = -1;
		
		boolean filterForInternalCalcAndBatchJob = false;
		
		long filterCustActivitiesProcessingPlantIDInternalCalc = -1;
		long filterCustActivitiesProcessingBUIDInternalCalc = -1;
		
		String sqlFilterForCommonCustomer = "";
		
		String sqlFilterByInvoiceBUs = "";
		
		// for creating the select statement:
		String sqlColumns, sqlTables;

		PreparedStatement stmt = null; // for returning the statement

		try {
			// create connection
			con = Transaction.getConnection();

			// For an empty specification the flags and positions are not recomputed, and the full
			// select list is used instead.
			if (!"".equals(visibleColumnsSpecification)) {
				extractVisibilityOfColumns(visibleColumnsSpecification);
				setUpNeededColumns();
			}

			
			SelectionCriteria.ConditionObject co = null;
			
			// Maps requested sort names onto the column aliases of the select list. For example,
			// "deliveryaddress.city" becomes "a_city" and "customernumber" becomes "custNumber".
			// The sort direction is read only together with a sort column. It must be ASC or DESC,
			// in any case; any other value is dropped, so no other text reaches the ORDER BY.
			co = sc.getConditionForField("orderByColumnName");
			if (co != null) {
				orderByColumn = (String)co.value;
				if (orderByColumn.startsWith("deliveryaddress.")) {
					orderByColumn = orderByColumn.replaceFirst("deliveryaddress.", "a_");
				} 
				else if (orderByColumn.equals("customernumber")) {
					orderByColumn = "custNumber";
				}
				sc.removeCondition(co);
				
				co = sc.getConditionForField("orderType");
				if (co != null) {
					String requestedOrderType = String.valueOf(co.value).trim();
					if ("ASC".equalsIgnoreCase(requestedOrderType) || "DESC".equalsIgnoreCase(requestedOrderType)) {
						orderType = " " + requestedOrderType;
					}
					sc.removeCondition(co);
				}
			}
			
			// Keeps customers whose own billing info has send method 3, or whose pay-by customer's
			// billing info has it.
			co = sc.getConditionForField("filterForEDIFAKTOIO");
			if (co != null) {
				sc.removeCondition(co);
				sqlFilterForEDIFAKTOIO = " AND ((select c.sendinvoiceby from customerbillinginfo c where c.customer_id = CUSTOMER.Customer_Id) = 3 OR" +
						" CUSTOMER.CUSTOMER_ID In " +
						"(SELECT CUSTOMERBILLINGINFO.CUSTOMER_ID   FROM CUSTOMERBILLINGINFO, CUSTOMER payByCust, CUSTOMERBILLINGINFO cbi  WHERE CUSTOMERBILLINGINFO.PAYBYCUSTOMER_LINK_ID = payByCust.CUSTOMER_id AND cbi.CUSTOMER_id = payByCust.CUSTOMER_id AND" +
						"        cbi.sendinvoiceby  = 3 ))";
			}
			
			// A null value counts as -1, and only a value above 0 adds the filter. The number is
			// written into the SQL, not bound. Customers splitting invoices per activity must have
			// an activity with that frequency; the others must carry it themselves. For example,
			// value 4 yields "CA.INVOICEFREQUENCY_ID = 4" and "CUSTOMER.INVOICEFREQUENCY_ID = 4".
			co = sc.getConditionForField("INVOICEFREQUENCYPERACTIVITY");
			if (co != null) {
				invFreqNrForInvoiceFrequencyPerAcitvity = co.value != null ?  
						((Long)co.value).longValue() : -1l;
				if (invFreqNrForInvoiceFrequencyPerAcitvity > 0){
					sqlFilterInvoicesPerActivity=
						" AND ( (CUSTOMER.SPLITINVOICESPERACTIVITY = 'Y' AND \n" +
						"          EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA \n" + 
						"                  WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n" +
						"                     AND CA.INVOICEFREQUENCY_ID = " +  invFreqNrForInvoiceFrequencyPerAcitvity + ") \n" + 
						"        ) \n" +
						"      OR \n" + 
						"        (CUSTOMER.SPLITINVOICESPERACTIVITY = 'N' AND " +
						"         CUSTOMER.INVOICEFREQUENCY_ID = " + invFreqNrForInvoiceFrequencyPerAcitvity + ") \n" +
							"      ) ";
				}
				sc.removeCondition(co);
			}

			// Keeps bill-to customers of AR transactions in the session's current business unit
			// that carry this remit identification. The text is written into the SQL with single
			// quotes doubled, so AB'12 is written as 'AB''12'.
			co = sc.getConditionForField("filterForRemitIdentification");
			if (co != null) {
	
				long bu_ID = session.getCurrentBusinessUnit().getID();
				remitIdentification = (String)co.value;
				sqlFilterForRemitIdentification = " AND CUSTOMER.CUSTOMER_ID IN " + 
				"( select distinct(a.billtocustomer_link_id)  from artransaction a where a.businessunit_id = " + 
				bu_ID + " and a.remitidentification = '" +
				(remitIdentification != null ? remitIdentification.replace("'", "''") : null) + "' )";
				sc.removeCondition(co);
			}	
			
			// Keeps customers that are their own debtor and whose MASTERACCOUNT value is not 3.
			co = sc.getConditionForField("filterForMasterAgreement");
			if (co != null) {
				sqlFilterForMasterAgreement = " AND CUSTOMER.CUSTOMER_ID = CUSTOMER.DEBTOR_ID ";
				sqlFilterForMasterAgreement = sqlFilterForMasterAgreement+" AND CUSTOMER.MASTERACCOUNT <>  3";
				sc.removeCondition(co);
			}
			
			
			// Keeps customers that some other customer names as its common customer.
			co = sc.getConditionForField("filterForCommonCustomer");
			if (co != null) {
				sqlFilterForCommonCustomer = " and exists (select 1 from CUSTOMER CU where CU.COMMONCUSTOMER_ID = CUSTOMER.CUSTOMER_ID) \n";			
				sc.removeCondition(co);
			}
			
			// Finds AR transactions with this reference as remit identification. It then keeps
			// their pay-by customer when one exists through the invoice extra info, and the
			// bill-to customer otherwise; nvl makes that choice. The bill-to or pay-by customer's
			// default business unit must belong to the current user's user group. The system user
			// ID and the quote-doubled reference are written into the SQL.
			co = sc.getConditionForField("filterForReferenceNoPayByOrBillToCust");
			if (co != null) {
	
				long systemUser_ID = session.getSysUserProfile().getID();
				referenceNo = (String)co.value;
				sqlFilterForReferenceNoPayByOrBillToCust = " AND CUSTOMER.CUSTOMER_ID IN ( select distinct (nvl(VPAYBY.CUSTOMER_ID, a.billtocustomer_link_id))\n" +
				"  from artransaction a\n" +
				"  LEFT OUTER JOIN((INVOICEHEADER H\n" +
				"  LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID,\n" +
				"                          PB.CUSTOMER_ID,\n" +
				"                          PB.DEFAULTBUSINESSUNIT_ID\n" +
				"                     FROM INVOICEHEADEREXTRAINFO IEX, CUSTOMER PB\n" +
				"                    WHERE IEX.PAYBYCUSTOMER_LINK_ID = PB.CUSTOMER_ID\n" +
				"                      AND PB.Defaultbusinessunit_Id IN (SELECT BUPUG.BUSINESSUNIT_ID\n" +
				"                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" +
				"                                         USERGROUP                 UG,\n" +
				"                                         SYSTEMUSER                SU\n" +
				"                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" +
				"                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" +
				"                                     AND SU.SYSTEMUSER_ID = " + systemUser_ID +
				")) VPAYBY ON VPAYBY.INVOICEHEADER_ID =\n" +
				"                                                                     H.INVOICEHEADER_ID)) ON A.INVOICEHEADER_ID = H.INVOICEHEADER_ID\n" +
				" where (  (select billTo.Defaultbusinessunit_Id\n" +
				"            from customer billTo\n" +
				"            where billTo.Customer_Id = a.billtocustomer_link_id) IN (SELECT BUPUG.BUSINESSUNIT_ID\n" +
				"                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" +
				"                                         USERGROUP                 UG,\n" +
				"                                         SYSTEMUSER                SU\n" +
				"                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" +
				"                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" +
				"                                     AND SU.SYSTEMUSER_ID = " + systemUser_ID + " ) \n" +
				"        OR VPAYBY.Defaultbusinessunit_Id IN (SELECT BUPUG.BUSINESSUNIT_ID\n" +
				"                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" +
				"                                         USERGROUP                 UG,\n" +
				"                                         SYSTEMUSER                SU\n" +
				"                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" +
				"                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" +
				"                                     AND SU.SYSTEMUSER_ID = " + systemUser_ID + " ) )\n" +
				"   and a.remitidentification = '" +
				(referenceNo != null ? referenceNo.replace("'", "''") : null) + "' )\n";

				sc.removeCondition(co);
			}
	
			// Keeps customers with a route stop on a route for the given driving day; the ID is
			// written into the SQL, not bound.
			co = sc.getConditionForField("filterForDeliveryDayID");
			
			if (co != null) {
				filterForDeliveryDayID = ((Long)co.value).longValue();
				sqlFilterForDeliveryDayID = " AND CUSTOMER.CUSTOMER_ID IN\n" +
						"       (SELECT RS.CUSTOMER_ID\n" +
						"          FROM ROUTESTOP RS, ROUTE R\n" +
						"         WHERE RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n" +
						"           AND RS.ROUTE_ID = R.ROUTE_ID\n" +
						"           AND R.DRIVINGDAY_ID = " + filterForDeliveryDayID +" )\n";

				sc.removeCondition(co);
			}
			
			// Same as the delivery day filter, but matches the route's packing day.
			co = sc.getConditionForField("filterForPackingDayID");
			
			if (co != null) {
				filterForPackingDayID = ((Long)co.value).longValue();
				sqlFilterForPackingDayID = " AND CUSTOMER.CUSTOMER_ID IN\n" +
						"       (SELECT RS.CUSTOMER_ID\n" +
						"          FROM ROUTESTOP RS, ROUTE R\n" +
						"         WHERE RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n" +
						"           AND RS.ROUTE_ID = R.ROUTE_ID\n" +
						"           AND R.PACKINGDAY_ID = " + filterForPackingDayID +" )\n";

				sc.removeCondition(co);
			}
	
			// Keeps customers with an activity whose processing business unit is a deliver-to unit
			// of an OR business unit. With internal calculation, the OR unit must be the
			// activity's internal processing unit, and that unit is further pinned to the given
			// ID. Without it, the OR unit itself must equal the given ID. The closing parenthesis
			// is added last, so both variants end inside the same subquery.
			co = sc.getConditionForField("filterForORDeliveryBU");
			if (co != null) {
				filterForORDeliveryBU = ((Long)co.value).longValue();
				sqlFilterForORDeliveryBU = " AND CUSTOMER.CUSTOMER_ID IN\n" +
						" (SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, ORDELIVERBUSINESSUNIT OD\n" +
						" WHERE CA.PROCESSBUSINESSUNIT_ID = OD.DELIVERTOBUSINESSUNIT_ID\n";
				if (hasInternalCalc) {
					sqlFilterForORDeliveryBU += "   AND CA.INTERNALPROCESSINGBU_ID = OD.ORBUSINESSUNIT_ID\n";
				} else {
					sqlFilterForORDeliveryBU += " AND OD.ORBUSINESSUNIT_ID = " + filterForORDeliveryBU;
				}
				
				if (filterForORDeliveryBU > -1 && hasInternalCalc) {
					sqlFilterForORDeliveryBU += "  AND CA.Internalprocessingbu_Id = " + filterForORDeliveryBU; 
				}	
				sqlFilterForORDeliveryBU += " ) "; 
				sc.removeCondition(co);
			}
		
			// Mirrors the OR delivery filter, but with internal calculation it pins the activity's
			// processing business unit instead of its internal processing unit to the given ID.
			co = sc.getConditionForField("filterForORProcessingBU");
			if (co != null) {
				filterForORProcessingBU = ((Long)co.value).longValue();
				sqlFilterForORProcessingBU = " AND CUSTOMER.CUSTOMER_ID IN\n" +
						" (SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, ORDELIVERBUSINESSUNIT OD\n" +
						" WHERE CA.PROCESSBUSINESSUNIT_ID = OD.DELIVERTOBUSINESSUNIT_ID\n";
				if (hasInternalCalc) {
					sqlFilterForORProcessingBU += "   AND CA.INTERNALPROCESSINGBU_ID = OD.ORBUSINESSUNIT_ID\n";
				} else {
					sqlFilterForORProcessingBU += " AND OD.ORBUSINESSUNIT_ID = " + filterForORProcessingBU;
				}
				
				if (filterForORProcessingBU > -1 && hasInternalCalc) {
					sqlFilterForORProcessingBU += "  AND CA.PROCESSBUSINESSUNIT_ID = " + filterForORProcessingBU; 
				}	
				sqlFilterForORProcessingBU += " ) "; 
				sc.removeCondition(co);
			}

			// customers whose default BU is serviced by the given stockroom
			if (selectStockroomCode != null) {
				sqlFilterServiceToBU = " or exists\r\n" + 
						"         (select 1\r\n" + 
						"            from CUSTOMER C, STOCKROOMSSERVICINGBU SRSB, STOCKROOM SR\r\n" + 
						"           where C.DEFAULTBUSINESSUNIT_ID = SRSB.BUSINESSUNIT_ID\r\n" + 
						"             and SR.STOCKROOM_ID = SRSB.STOCKROOM_ID\r\n" + 
						"             and C.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\r\n" + 
						"             and SR.CODE = ?)";
			}

			// Four placeholders, all bound with the same business unit ID. The optional stockroom
			// alternative is added before the closing parenthesis, so it stays inside the OR
			// group.
			co = sc.getConditionForField("businessunit_id");
			if (co != null) {
				sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?) ";

				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				
				if (sqlFilterServiceToBU != null && !sqlFilterServiceToBU.isEmpty()) {
					sqlFiltersBU += sqlFilterServiceToBU;
					selectedStockroomCode = selectStockroomCode;
				}
				
				numberOfBUBindings = 4;
				sqlFiltersBU += ")"; 
				selectBUSSINESSUNIT_ID_DorPorI = true;
			}
		
			// Like each later business unit condition except the DP loop, this branch replaces
			// sqlFiltersBU, filterForBUID and numberOfBUBindings. When several are given, the one
			// handled last decides both the text and the number of bindings.
			co = sc.getConditionForField("PIbusinessunit_id");
			if (co != null) {
				sqlFiltersBU = " AND   CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?) ";

				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 2;
				selectBUSSINESSUNIT_ID_PorI = true;
			}
		
			co = sc.getConditionForField("DIbusinessunit_id");
			if (co != null) {
				sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ?)) ";

				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 3;
				selectBUSSINESSUNIT_ID_DorI = true;
			}
		
			// Each DPbusinessunit_id condition is appended with two placeholders, and its ID is
			// kept in filterForBUIDs. The loop relies on removeCondition to expose the next
			// condition of the same field. Those IDs are bound only when filterForBUID is not
			// above 0. Two conditions with 10 and 20 are bound as 10, 10, 20, 20.
			List<Long> filterForBUIDs = new ArrayList<>();
			do {
				// several DP conditions can be given, each one adds its own filter
				co = sc.getConditionForField("DPbusinessunit_id");
					if (co != null) {
						sqlFiltersBU = sqlFiltersBU + " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA "
								+
								"WHERE CA.PROCESSBUSINESSUNIT_ID = ?)) ";
			
						filterForBUIDs.add(((Long)co.value).longValue());
						sc.removeCondition(co);
						numberOfBUBindings += 2;
						selectBUSSINESSUNIT_ID_DorP = true;
					}
			} while (co != null);

			// Default business unit, or an activity whose processing or internal processing unit
			// is the ID; three placeholders.
			co = sc.getConditionForField("BUSSINESSUNIT_ID_DorPorInternal");
			if (co != null) {

				sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or " +
						"      CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " +
						"                               WHERE CA.PROCESSBUSINESSUNIT_ID = ? or CA.INTERNALPROCESSINGBU_ID = ?)) ";

				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 3;
				selectBUSSINESSUNIT_ID_DorPorInternal = true;
			}

			
			// Adds the default or processing business unit test, with two placeholders, combined
			// with the session's plant department. That department is written into the SQL twice:
			// once for the customer itself and once for any of its departments.
			co = sc.getConditionForField("DPbusinessunit_idAndPlantDepartment");
			if (co != null) {
				sqlFiltersBU = " AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA "
						+"WHERE CA.PROCESSBUSINESSUNIT_ID = ?)) AND (CUSTOMER.PLANTDEPARTMENT_ID = "
						+session.getCurrentPlantDepartmentID()+")"
			            		+ " \nOR (EXISTS\n"
			            		+ "  (SELECT \n"
			            		+ "    DEPARTMENT.PLANTDEPARTMENT_ID\n"
			            		+ "  FROM DEPARTMENT\n"
			            		+ "  LEFT OUTER JOIN CONTACTPERSON\n"
			            		+ "  ON DEPARTMENT.CONTACTPERSON_ID = CONTACTPERSON.CONTACTPERSON_ID\n"
			            		+ "  LEFT OUTER JOIN PLANTDEPARTMENT PD\n"
			            		+ "  ON DEPARTMENT.PLANTDEPARTMENT_ID  = PD.PLANTDEPARTMENT_ID\n"
			            		+ "  WHERE DEPARTMENT.CUSTOMER_ID      = CUSTOMER.CUSTOMER_ID \n"
			            		+ "  AND DEPARTMENT.PLANTDEPARTMENT_ID = "+session.getCurrentPlantDepartmentID()+"\n"
			            		+ "  ))\n"
			            		+ ") ";
				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 2;
				selectBUSSINESSUNIT_ID_DorPandPD = true;
			}
			
			
			// The stockroom variant also accepts business units managed by the given unit through
			// V_STOCKROOMBUSINESSUNITS. That needs four placeholders, plus a fifth for the
			// internal processing unit when internal calculation is on.
			co = sc.getConditionForField("DPbusinessunit_id_sr");
			if (co != null) {

				sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or " +
								"CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT V_STOCKROOMBUSINESSUNITS.BU_ID FROM " +
								"       V_STOCKROOMBUSINESSUNITS WHERE V_STOCKROOMBUSINESSUNITS.MANAGINGBU_ID = ?) OR " +
								"CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " +
								"WHERE   CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND ( CA.PROCESSBUSINESSUNIT_ID = ? or " +
								"CA.PROCESSBUSINESSUNIT_ID IN (SELECT V_STOCKROOMBUSINESSUNITS.BU_ID " +
								"FROM V_STOCKROOMBUSINESSUNITS WHERE V_STOCKROOMBUSINESSUNITS.MANAGINGBU_ID = ? ) ) )" +
			            		(hasInternalCalc ?
			            		" OR" + 
			            		"        CUSTOMER.CUSTOMER_ID IN" + 
			            		"        (SELECT CUSTOMER_ID" + 
			            		"            FROM CUSTOMERACTIVITIES CA" + 
			            		"           WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CA.INTERNALPROCESSINGBU_ID = ?)" + 
			            		"        " : "") +
			            		") ";

				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = hasInternalCalc ? 5 : 4;
				selectBUSSINESSUNIT_ID_DorP_SR = true;
			}
			
			// Keeps customers with an activity invoiced or processed by the unit, or, when no such
			// activity exists, customers whose default or default invoice unit is that unit. That
			// takes six placeholders, all bound with the same ID.
			co = sc.getConditionForField("CPInotCAbusinessunit_id");
			if (co != null) {

				sqlFiltersBU = " AND ( exists (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " + 
										"              WHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID and " +  
										"                    (CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?)) " +   
										"     \tor ( (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? OR CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ?) " +     
										"     \t  \t and not exists (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " +     
										"     \t            \t \t\t\t\tWHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID and " +              
										"                             (CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?)) " +
										"\t\t\t\t\t ) " + 		
										"\t\t) ";
            		
				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 6;
				selectBUSSINESSUNIT_ID_PorIorDandnotCA = true;
			}
		
			// Keeps customers with an activity processed by a deliver-to unit of the given OR
			// business unit; one placeholder.
			co = sc.getConditionForField("CAPBUinORDBUforBUbusinessunit_id");
			if (co != null) {
				sqlFiltersBU = " AND exists (SELECT CA.CUSTOMER_ID\n" +
							"          FROM CUSTOMERACTIVITIES CA\n" +
							"         WHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID\n" +
							"           and CA.PROCESSBUSINESSUNIT_ID IN\n" +
							"               (SELECT ORBU.DELIVERTOBUSINESSUNIT_ID\n" +
							"                  FROM ORDELIVERBUSINESSUNIT ORBU\n" +
							"                 WHERE ORBU.ORBUSINESSUNIT_ID = ?))";

				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 1;
				selectBUSSINESSUNIT_ID_CAPBUinORDBUforBU = true;
			}
		
			// This filter has no placeholders, and it sets neither filterForBUID nor
			// numberOfBUBindings.
			co = sc.getConditionForField("ExistsInSortBatchContents");
			if (co != null) {
				sqlFiltersBU = " AND CUSTOMER.CUSTOMER_ID IN\n(SELECT DISTINCT S.CUSTOMER_ID\n" +
								" FROM SORTBATCHCONTENTS S)";
				sc.removeCondition(co);
				selectExistsInSortBatchContents = true;
			}
		
			// The two placeholders are bound from filterForBUID, which this branch does not set
			// itself, so they take the ID stored by an earlier business unit condition.
			co = sc.getConditionForField("IsLinkedToWebUser");
			if (co != null) {
				sqlFiltersBU = " AND (CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?))\n " +
							" AND CUSTOMER.CUSTOMER_ID IN \n(SELECT DISTINCT WUC.CUSTOMER_ID \n FROM WEBUSERCUSTOMER WUC)";
				sc.removeCondition(co);
				numberOfBUBindings = 2;
				selectIsLinkedToWebUser = true;
			}
		
			// The BUSINESSUNIT table used here is added to the FROM list further down whenever a
			// plant filter is present; two placeholders for the plant ID.
			co = sc.getConditionForField("DPplant_id");
			if (co != null) {
	
				sqlFiltersPlant = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID AND BUSINESSUNIT.PLANT_ID = ? or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, BUSINESSUNIT BUP WHERE CA.PROCESSBUSINESSUNIT_ID = BUP.BUSINESSUNIT_ID AND BUP.PLANT_ID = ? )) ";
	
				filterForPlantID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfPlantBindings = 2;
				selectPLANT_ID_DorP = true;
			}
		
			// Keeps customers whose default business unit lies in the plant. This branch replaces
			// the DP plant filter and needs one placeholder.
			co = sc.getConditionForField("DefaultPlant_id");
			if (co != null) {
	
				sqlFiltersPlant = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID AND BUSINESSUNIT.PLANT_ID = ?) ";
	
				filterForPlantID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfPlantBindings = 1;
				selectPLANT_ID_Default = true;
			}
		
			// Switches on the inactive test in the where part, whose two date placeholders are
			// bound first with today's date.
			co = sc.getConditionForField("inactive");
			if (co != null) {
				searchJustForInactive = true;
				sc.removeCondition(co);
			}
		
			// Matches the debtor's billing info consolidated-invoice value, which is written into
			// the SQL as a literal with single quotes doubled.
			co = sc.getConditionForField("consolidatedinvoice");
			if (co != null) {
				filterForConsolidatedInvoice = (String)co.value;
				sqlFiltersConsInv = " AND CUSTOMER.DEBTOR_ID IN (SELECT CBI.CUSTOMER_ID FROM CUSTOMERBILLINGINFO CBI " +
						"WHERE CBI.CUSTOMER_ID = CUSTOMER.DEBTOR_ID AND CBI.CONSOLIDATEDINVOICE = '" +
						(filterForConsolidatedInvoice != null ? filterForConsolidatedInvoice.replace("'", "''") : null) + "') ";

				sc.removeCondition(co);
			}
		
			// A value of -1 means no contract filter, but the condition is still removed so that
			// getSQLWhere never sees it. The other conditions below that accept -1 follow the same
			// rule.
			co = sc.getConditionForField("ExistsContractCustomer");
			if (co != null && ((Long)co.value).longValue() != -1) {
				sqlFilterExistsContractCustomer = "AND (EXISTS (SELECT 1 FROM CONTRACTCUSTOMER CC JOIN CONTRACT CO ON CO.CONTRACT_ID = CC.CONTRACT_ID WHERE CC.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID AND CO.CONTRACT_ID = ?))";
				filterContract_ID = ((Long)co.value).longValue();
				sc.removeCondition(co);
			} else if (co != null && ((Long)co.value).longValue() == -1) {
				sc.removeCondition(co);
			}
		
			// Restricts the default business unit to the units of the current user's user group,
			// with the group ID written into the SQL. The three variants below append to this same
			// string, so several of them combine with AND.
			co = sc.getConditionForField("userGroupForFilterBU");
			if (co != null) {
	
				filterForBUPerUserGroup = session.getSysUserProfile().getUserGroup();
	
				sqlFiltersBUPerUserGroup = " AND CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
					+ String.valueOf(filterForBUPerUserGroup.getID()) + " ) ";
				sc.removeCondition(co);
			}

			// Accepts a default business unit in the user group, or an activity whose invoice or
			// processing unit is in the group.
			co = sc.getConditionForField("userGroupForFilterBU_orPBU_orI");
			if (co != null) {
	
				long filterForBUPerUserGroupID = session.getSysUserProfile().getUserGroup().getID();
				sqlFiltersBUPerUserGroup = sqlFiltersBUPerUserGroup +
					" AND ( ( CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT BUUG.BUSINESSUNIT_ID " +
						  "FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
					+ String.valueOf(filterForBUPerUserGroupID) + " ))  " +
	   								"OR ( CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID " +
	   										"FROM CUSTOMERACTIVITIES CA WHERE  CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND  " +
						   								"(CA.INVOICEBUSINESSUNIT_ID IN    " +
						   									"(SELECT BUUG.BUSINESSUNIT_ID " +
						   									"FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
					+ String.valueOf(filterForBUPerUserGroupID) + " )) " +
									"OR (CA.PROCESSBUSINESSUNIT_ID IN  " +
										"(SELECT BUUG.BUSINESSUNIT_ID " +
										"FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
					+ String.valueOf(filterForBUPerUserGroupID) + " ))" +
												" ) ) ) ";
				sc.removeCondition(co);
	
			}
			// Accepts a default business unit in the user group, or an activity whose invoice unit
			// is in the group.
			co = sc.getConditionForField("userGroupForFilterBU_orIBU");
			if (co != null) {
	
				long filterForBUPerUserGroupID = session.getSysUserProfile().getUserGroup().getID();
	
				sqlFiltersBUPerUserGroup = sqlFiltersBUPerUserGroup +
				"    AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID IN         " + 
				"(SELECT BUUG.BUSINESSUNIT_ID " + 
				"             FROM BUSINESSUNITSPERUSERGROUP BUUG " + 
				"            WHERE BUUG.USERGROUP_ID = " + String.valueOf(filterForBUPerUserGroupID) + ")) OR " + 
				"        (CUSTOMER.CUSTOMER_ID IN " + 
				"        (SELECT CUSTOMER_ID " + 
				"             FROM CUSTOMERACTIVITIES CA " + 
				"            WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " + 
				"              AND (CA.INVOICEBUSINESSUNIT_ID IN " + 
				"                  (SELECT BUUG.BUSINESSUNIT_ID " + 
				"                      FROM BUSINESSUNITSPERUSERGROUP BUUG " + 
				"                     WHERE BUUG.USERGROUP_ID = " + String.valueOf(filterForBUPerUserGroupID) +
				   						"))))) ";
	
				sc.removeCondition(co);
			}

			// Accepts a default business unit in the user group, or an activity whose processing
			// unit is in the group.
			co = sc.getConditionForField("userGroupForFilterBU_orPBU");
			if (co != null) {
	
				long filterForBU_orPBUPerUserGroupID = session.getSysUserProfile().getUserGroup().getID();
				sqlFiltersBUPerUserGroup = sqlFiltersBUPerUserGroup +
					" AND ( ( CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT BUUG.BUSINESSUNIT_ID " +
						  "FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
					+ String.valueOf(filterForBU_orPBUPerUserGroupID) + " ))  " +
	   								"OR ( CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID " +
	   										"FROM CUSTOMERACTIVITIES CA WHERE  CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND  " +
						   								"(CA.PROCESSBUSINESSUNIT_ID IN  " +
										"(SELECT BUUG.BUSINESSUNIT_ID " +
										"FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = "
					+ String.valueOf(filterForBU_orPBUPerUserGroupID) + " ))" +
												" ) ) ) ";
				sc.removeCondition(co);
			}
	
		
			// Keeps customers with a delivery-day row of merchandise type 2.
			co = sc.getConditionForField("selectgarmentcustomers");
			if (co != null) {
				sqlFiltersOnCustDelDays = " AND (CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERDELIVERYDAY CD WHERE CD.TYPEOFMERCHADISE = 2))";
				sc.removeCondition(co);
			}
			
			// Three placeholders, all bound with the same date. A customer qualifies when it is
			// active over that date, or active with a start on or after it.
			co = sc.getConditionForField("CUSTOMERFUTUREACTIVE");
			futureDate = null;
			if (co != null) {
				// customers active at the given date or becoming active later
				sqlFiltersFutureActive = " AND ((CUSTOMER.ACTIVE = 'Y' AND CUSTOMER.DATEACTIVE <= ? AND CUSTOMER.DATEINACTIVE >= ?)    OR    (CUSTOMER.ACTIVE = 'Y' AND CUSTOMER.DATEACTIVE >= ? )) ";
				futureDate = (Date)co.value;
				sc.removeCondition(co);
				selectFutureDate = true;
			}
			
			// Unboxed from the condition value; when true, the where part requires at least one
			// survey type row for the customer.
			co = sc.getConditionForField("hassurveytype");
			if (co != null) {
				filterHasSurveyType = (Boolean)co.value;
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("");
			if (co != null) {
				filterHasSurveyType = (Boolean)co.value;
				sc.removeCondition(co);
			}

			// Three states: null adds no filter, true requires a residential settings row, and
			// false requires that none exists.
			co = sc.getConditionForField("filterForPWB");
			if (co != null) {
				filterForPWB = (Boolean)co.value;
				sc.removeCondition(co);
			}
	
			// The integer is written into the SQL and compared with the customer's residential
			// out-registration value.
			co = sc.getConditionForField("filterForPWBScannedOut");
			if (co != null) {
				filterForPWBScannedOut = (Integer)co.value;
				sc.removeCondition(co);
			}
			
			// Excludes customers that are their own debtor.
			co = sc.getConditionForField("filterForNotDebtors");
			if (co != null) {
				sqlFilterForNotDebtors = " AND CUSTOMER.CUSTOMER_ID <> CUSTOMER.DEBTOR_ID";
				sc.removeCondition(co);
			}
		
	
			// The contact person conditions are rendered by pdCustomer.getOneWhereClause from the
			// condition's operator and the value's text. A name and a phone condition both end up
			// in stmpWhereCP and combine with AND.
			co = sc.getConditionForField("contactpersonname");
			String stmpWhereCP = "";
			if (co != null) {
				stmpWhereCP = " AND ( CUSTOMER.customer_id in (select cp.customer_id from contactperson cp where cp.customer_id = customer.customer_id and " + pdCustomer.getOneWhereClause("contactpersonname", "cp.name", co.relOperator, co.value.toString(), true) + " ) ) ";
				sc.removeCondition(co);
			}
	
			co = sc.getConditionForField("contactpersonphone");
			if (co != null) {
				stmpWhereCP += " AND ( CUSTOMER.customer_id in (select cp.customer_id from contactperson cp where cp.customer_id = customer.customer_id and " + pdCustomer.getOneWhereClause("contactpersonphone", "cp.phone", co.relOperator, co.value.toString(), true) + " ) )";
				sc.removeCondition(co);
			}
		
			// Either the default business unit matches and the customer has no activities at all,
			// or an activity is invoiced by the unit; two placeholders.
			co = sc.getConditionForField("BUSSINESSUNIT_ID_AndNotCA");
			if (co != null) {
				sqlFiltersBU = " AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? and not exists " +
						"                     (SELECT CA.activity_id FROM CUSTOMERACTIVITIES CA WHERE " + 
						"\n                     CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID) ) or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ?)) ";
	
				filterForBUID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 2;
				selectBUSSINESSUNIT_ID_AndNotCA = true;
			}
		
			// Only the cluster branch binds a value, and only when the cluster ID is above 0.
			co = sc.getConditionForField("cluster_id");
			if (co != null) {
				if (co.relOperator == 13) { // customers without any cluster
					sqlFilterForCluster = " AND NOT EXISTS (SELECT 1          FROM CUSTOMERSPERCLUSTER CPC          WHERE CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)";
				} else {
					sqlFilterForCluster = " AND EXISTS (SELECT 1          FROM CUSTOMERSPERCLUSTER CPC          WHERE CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID           AND CPC.CLUSTER_ID = ?) ";
					filterForCluster = ((Long)co.value).longValue();
				}
				sc.removeCondition(co);
			}
			
			// The two customertype placeholders receive 1 and 0, and this binding happens only
			// when the condition's Boolean value is true.
			co = sc.getConditionForField("filterForRegularOrInternalCustomersOnly");
			if (co != null) {
	
				sqlFilterForRegularOrInternalCustomersOnly = "  AND (CUSTOMER.customertype = ? or CUSTOMER.customertype = ? ) ";
	
				filterForRegularOrInternalCustomersOnly = ((Boolean)co.value).booleanValue();
				sc.removeCondition(co);
			}
			
			// The value is stored as the current business unit and is only bound when
			// processedbu_id rewrites this filter further down. The EXISTS text itself comes from
			// PDCustomerActivities.getInternalCalcFilterForAllowedSql.
			co = sc.getConditionForField("CAinternalprocesssingbu_id"); 
			if (co != null) {
				filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU = ((Long)co.value).longValue();
				sc.removeCondition(co);

				sqlFilterCAInternalProcessBU = " and exists (select 1\r\n" +
						"          from CUSTOMERACTIVITIES CA\r\n" +
						"         where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\r\n" + 
						"\t\t\t\t\t\tand " + PDCustomerActivities.getInternalCalcFilterForAllowedSql() + " ) ";
			}
			 
			 
			 // Replaces any fragment set by the previous condition with one placeholder for the
			 // internal processing unit.
			 co = sc.getConditionForField("CAinternalProcesssBU_id");
			 if (co != null && ((Long)co.value).longValue() != -1) {
				sqlFilterCAInternalProcessBU = " AND EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " + 
						"          AND CA.INTERNALPROCESSINGBU_ID = ?) ";
				filterCUST_ACTIVITIES_INTERNAL_PROCESS = ((Long)co.value).longValue();
				sc.removeCondition(co);
			 }
			 else if (co != null && ((Long)co.value).longValue() == -1) {
				sc.removeCondition(co);
			 }
			 
			 // Default business unit, or an activity processed, invoiced or internally processed
			 // by the unit. Four placeholders, all bound with the same ID.
			 co = sc.getConditionForField("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv_or_Intern");
			 if (co != null) {
				sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? \n" + 
						"     OR \n" + 
						"     EXISTS ("+
						"SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n" + 
						"             AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ? OR CA.INTERNALPROCESSINGBU_ID = ?)" +
							")"+
						") \n";
				filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId =  ((Long)co.value).longValue();
				sc.removeCondition(co);
			 }
			 
			 
			 // Same as the previous filter without the internal processing unit; three
			 // placeholders.
			 co = sc.getConditionForField("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv");
			 if (co != null) {
				sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? \n" + 
						"     OR \n" + 
						"     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n" + 
						"             AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?))" + 
						") \n";
				filterForDefaultOrProcessingOrInvoicingBusinessUnitId =  ((Long)co.value).longValue();
				sc.removeCondition(co);
			 }

			 // Kept in its own string and appended after the combined business unit part, so it
			 // applies even when the two filters below are merged.
			 co = sc.getConditionForField("CAinternalProcesssBU_id_StandAlone");
			 if (co != null && ((Long)co.value).longValue() != -1) {
				sqlFilterCAInternalProcessBU_StandAlone = " AND EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " + 
						"          AND CA.INTERNALPROCESSINGBU_ID = ?) ";
				filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE = ((Long)co.value).longValue();
				sc.removeCondition(co);
			 }
			 else if (co != null && ((Long)co.value).longValue() == -1) {
				sc.removeCondition(co);
			 }
			 
			// Four placeholders, all bound with the same ID: activity processing or invoicing
			// unit, default unit and default invoice unit.
			co = sc.getConditionForField("EXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU");
			 if (co != null && ((Long)co.value).longValue() != -1) {
				sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = " AND (EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " + 
						"          AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?)) OR CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? OR CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ?)";
				filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU =  ((Long)co.value).longValue();
				sc.removeCondition(co);
			 }
			 else if (co != null && ((Long)co.value).longValue() == -1) {
				sc.removeCondition(co);
			 }
			 
			 // With a current internal business unit, this turns the filter into two EXISTS
			 // alternatives, bound as the processing ID then the internal ID. With an internal
			 // processing filter, it requires both units on the same activity row. Both cases
			 // store the processing ID for the binding step.
			 co = sc.getConditionForField("processedbu_id");
			 if (co != null) {
				if(filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU > 0) {
					 sqlFilterCAInternalProcessBU = " AND (\t\t\t\t\t" + 
							 							"EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID           AND CA.PROCESSBUSINESSUNIT_ID = ?) " + 
					 									"\t\t\t\t\tOR\t\t\t\t\t" + 
					 									"EXISTS (SELECT 1 \t          FROM CUSTOMERACTIVITIES CA \t\t        WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \t\t          AND CA.INTERNALPROCESSINGBU_ID = ?)        )";
					 filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = ((Long)co.value).longValue();
					 sc.removeCondition(co);
				}
				if(filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0) {
					sqlFilterCAInternalProcessBU = " AND EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " + 
							"          AND ( CA.PROCESSBUSINESSUNIT_ID = ? and CA.INTERNALPROCESSINGBU_ID = ? ) ) ";
					filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = ((Long)co.value).longValue(); 
				}
				
			 }
			 
			 // When an internal processing filter meets one of the listed default or processing
			 // business unit filters, the two become alternatives. substring(4) cuts the leading "
			 // AND", so " AND (X)" becomes " (X)" inside " AND ( ... OR ... )". Binding order
			 // stays business unit IDs first, then processing IDs, which matches the text order.
			 if((filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU > 0 || filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0) && 
					 (selectBUSSINESSUNIT_ID_DorPorI || selectBUSSINESSUNIT_ID_DorP || selectBUSSINESSUNIT_ID_DorPandPD || selectBUSSINESSUNIT_ID_DorPorInternal)) {
				 // combine both filters with OR, dropping their leading " AND"
				 sqlCommonForFiltersBUandFilterCAInternalProcessBU = " AND ( " + sqlFiltersBU.substring(4) + " OR " +  sqlFilterCAInternalProcessBU.substring(4) + ")";
			 }
			 
			// Internal processing or processing unit on one activity; two placeholders, both bound
			// with the same ID.
			co = sc.getConditionForField("CAinternalOrProcesssBU_id");
			 if (co != null && ((Long)co.value).longValue() != -1) {
				sqlFilterCAInternalOrProcessBU = " AND EXISTS (SELECT 1          FROM CUSTOMERACTIVITIES CA          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " + 
						"          AND ( CA.INTERNALPROCESSINGBU_ID = ? or CA.PROCESSBUSINESSUNIT_ID = ? ) ) ";
				filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS = ((Long)co.value).longValue();
				sc.removeCondition(co);
			 }
			 else if (co != null && ((Long)co.value).longValue() == -1) {
				sc.removeCondition(co);
			 }
		
			// The national account code and the chain code below are bound as strings, and each
			// filter matches through a subquery on the code.
			co = sc.getConditionForField("filterForNationalAccount");
			if (co != null) {
				sqlFilterForNationalAccount = " AND CUSTOMER.NATIONALACCOUNT_ID =\n" +
				"       (SELECT NA.NATIONALACCOUNT_ID FROM NATIONALACCOUNT NA WHERE NA.CODE = ?)";
				filterForNationalAccount = (String)co.value;
				sc.removeCondition(co);
			}

			 co = sc.getConditionForField("filterForChain");
			 if (co != null) {
				sqlFilterForChain = " AND CUSTOMER.CHAIN_ID = (SELECT CHAIN.CHAIN_ID FROM CHAIN CHAIN WHERE CHAIN.CODE = ?) ";
				filterForChain = (String)co.value;
				sc.removeCondition(co);
			}

			 // The value is a customer number, not an ID: the subquery turns it into the master
			 // account's CUSTOMER_ID. The debtor filter below does the same for the debtor.
			 co = sc.getConditionForField("filterForBelongsToMA");
			 if (co != null) {
				sqlFilterForBelongsToMA = " AND CUSTOMER.MASTERACCOUNT_ID =\n" +
				"       (SELECT CUST.CUSTOMER_ID\n" +
				"          FROM CUSTOMER CUST\n" +
				"         WHERE CUST.CUSTOMERNUMBER = ?)";
				filterForBelongsToMA = ((Long)co.value).longValue();
				sc.removeCondition(co);
			}			

			 co = sc.getConditionForField("filterForBelongsToDebtor");
			 if (co != null) {
				sqlFilterForBelongsToDebtor = "AND CUSTOMER.DEBTOR_ID =\n" +
				"       (SELECT CUST.CUSTOMER_ID\n" +
				"          FROM CUSTOMER CUST\n" +
				"         WHERE CUST.CUSTOMERNUMBER = ?)";
			 
				filterForBelongsToDebtor = ((Long)co.value).longValue();
				sc.removeCondition(co);
			}			

			 co = sc.getConditionForField("filterForPLPCCustomerRelated");
			 if (co != null) {
				filterForPLPCCustomerRelated = ((Boolean)co.value).booleanValue();
				sc.removeCondition(co);
			}			

			 co = sc.getConditionForField("filterForRelatedPLPCProductID");
			 if (co != null) {
				filterForRelatedPLPCProductID = ((Long)co.value).longValue();
				sc.removeCondition(co);
			}			
			 co = sc.getConditionForField("filterForRelatedPLPCSizeID");
			 if (co != null) {
				filterForRelatedPLPCSizeID = ((Long)co.value).longValue();
				sc.removeCondition(co);
			}			
			 
			// Needs both product and size above 0. The size may be the given one or the size
			// definition with code '*'. The product list entry must be active now.
			// Customer-related entries are required only when that flag was given.
			if (filterForRelatedPLPCProductID > 0 && filterForRelatedPLPCSizeID >0) {
				sqlFilterForPLPC = " AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC " +
					"     WHERE PLPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
					"     AND PLPC.PRODUCT_ID = ? " +
					"     AND (PLPC.SIZEDEFINITION_ID = ? OR PLPC.SIZEDEFINITION_ID = (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*')) " +
					"     AND PLPC.DATEACTIVE <= SYSDATE " +
					"     AND PLPC.DATEINACTIVE > SYSDATE" +
					(filterForPLPCCustomerRelated ? " AND PLPC.CUSTOMERRELATED = 'Y'" : "") +
					")";
			}
	
			co = sc.getConditionForField("filterForReferenceWeighingSoilAndClean");
			if (co != null) {
				filterForReferenceWeighingSoilOrClean = ((Boolean)co.value).booleanValue();
				sc.removeCondition(co);
			}

			// Like businessunit_id, but also accepts customers with an invoice header from the
			// unit; the five placeholders are bound with the same ID by their own loop further
			// down.
			co = sc.getConditionForField("filterForExistInvoiceHeaderForBusinessUnitID");
			if (co != null) {
				sqlFiltersBU = " and (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or \n" +  
				 		       " CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or \n" + 
				 		       " CUSTOMER.CUSTOMER_ID in \n" +
                  				" (select CUSTOMER_ID \n" +
                  				"    from CUSTOMERACTIVITIES CA \n" +
                  				" where CA.INVOICEBUSINESSUNIT_ID = ? \n" +
                  				" or CA.PROCESSBUSINESSUNIT_ID = ?) or exists \n" +
                  				" (select 1 \n" +
                  				" from INVOICEHEADER IH \n" +
                  				" where IH.BILLTOCUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID \n" +
                  				" and IH.INVOICEBUSINESSUNIT_ID = ?))";
	
				filterForExistInvoiceHeaderForBusinessUnitID = ((Long)co.value).longValue();
				sc.removeCondition(co);
				numberOfBUBindings = 5;
			}
		
			// Keeps customers whose extra info marks a guaranteed minimum delivery.
			co = sc.getConditionForField("GUARANTEEDMINIMUMDELIVERY");
			if (co != null) {
				sqlFilterForGuaranteedMinimumDelivery = " and exists (select 1 " +
														"          from CUSTOMEREXTRAINFO CEI " + 
														"         where CEI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " + 
														"           and CEI.GUARANTEEDMINIMUMDELIVERY = 'Y')"; 
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("filterForActiveStockLocationCustomerSearch");
			if (co != null) {
				filterForActiveStockLocation = ((Boolean)co.value).booleanValue();
				sc.removeCondition(co);
			}
	
			co = sc.getConditionForField("filterForCurtains");
			if (co != null) {
				filterForCurtains = ((Long)co.value).longValue();
				sc.removeCondition(co);
			}
			
			// Only a true value adds the batch job filter, which is built once the session values
			// are read further down.
			if (sc.getConditionForField("internalCalcBatchJobCombination") != null) {
	
				filterForInternalCalcAndBatchJob = (Boolean)sc.getConditionForField("internalCalcBatchJobCombination").value; 
				sc.removeCondition(sc.getConditionForField("internalCalcBatchJobCombination"));
			}

			// A processing business unit takes precedence over a processing plant when both are
			// given, in the SQL text and in the binding.
			co = sc.getConditionForField("CAProcessingBusinessUnitForInternalCalc");
			if (co != null) {
				filterCustActivitiesProcessingBUIDInternalCalc = ((Long)co.value).longValue();
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("CAPRocessingPlantForInternalCalc");
			if (co != null) {
				filterCustActivitiesProcessingPlantIDInternalCalc = ((Long)co.value).longValue();
				sc.removeCondition(co);
			}
			
			// The list is cast without a check, so its elements must be Long. The IN condition
			// comes from PersistenceDelegate.prepareConditionsForSqlInSplitted; this method binds
			// nothing for it.
			co = sc.getConditionForField("invoicedbu_ids");
			if (co != null) {
				List<Long> buIDs = (List<Long>)co.value;
				sqlFilterByInvoiceBUs = " AND " +  
					PersistenceDelegate.prepareConditionsForSqlInSplitted("CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID", buIDs, buIDs.size()); 
				sc.removeCondition(co);
			}
			
			// Every special condition has been removed by now, so getSQLWhere renders only the
			// remaining ones. The paybycustomer and isPayByCustomer conditions are checked but not
			// removed, so they also take part in it.
			String whereClause = pdCustomer.getSQLWhere(sc);
			boolean bPayByCust = sc.getConditionForField("paybycustomer") != null;
			boolean isPayByCust = sc.getConditionForField("isPayByCustomer") != null;

			// Three column shapes: a count for returnOnlyNumberOfRecords, the chosen columns for a
			// specification, or the full list read by fillCustomer_ForAllColumns.
			sqlColumns = "";
			if (returnOnlyNumberOfRecords) {
				sqlColumns = "SELECT DISTINCT COUNT(1) ";
			}
			else if (!"".equals(visibleColumnsSpecification)) {
				if (DELIVERYADRESS == -1 && ZIPCODE == -1 && CITY == -1) { // address index hint only when address columns are selected
					sqlColumns = "SELECT DISTINCT " + getNeededColumnNames();
				} else {
					sqlColumns = "SELECT /*+index(address XPKADDRESS)*/ DISTINCT " + getNeededColumnNames(); 
				}
			} else {
				sqlColumns = getAllSqlColumnsSearchField(bPayByCust, hasBDE, hasMasterAccountManagement, hasDirectInvoiceAllServices, loadInformPriceUpdate, loadLockerMainCustomer,
						false, hasCUSTOMERBONUS, hasWebPlannedData);
			}
		

			// The left outer joins must follow CUSTOMER directly, because they reference CUSTOMER
			// columns before the comma-separated tables start.
			sqlTables = " from CUSTOMER  "; // not used all tables at one time - create tables conditionally according to
											// values of where-clause

			sqlTables += getTablesSearchField(isPayByCust, bPayByCust);
			
			// Joins C2 when the select list uses the COMMONCUSTOMER alias or the criteria filter
			// on the common customer number, since both refer to C2.
			if (sqlColumns.indexOf("COMMONCUSTOMER") > 0 ||  // all columns
					sc.getConditionForField("commoncustomernr") != null) {  // only one column selected
				sqlTables += " left outer join CUSTOMER C2 on CUSTOMER.COMMONCUSTOMER_ID = C2.CUSTOMER_ID ";
			}
			
			// ADDRESS, debtor A, master account B and default unit BU are always joined through
			// the where conditions below. A customer without a matching row in any of them is not
			// returned.
			sqlTables += " , ADDRESS , CUSTOMER A, CUSTOMER B, BUSINESSUNIT BU " + (hasGarmentsWearersPortal ? ", CUSTOMERINTERNETOPTIONS CIO   " : " " );   	
			
			sqlWhere = " where ADDRESS.ADDRESS_ID = CUSTOMER.VISITADDRESS_ID AND CUSTOMER.DEBTOR_ID = A.CUSTOMER_ID " + 
					   "AND CUSTOMER.MASTERACCOUNT_ID = B.CUSTOMER_ID AND BU.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID ";

				// The session's current business unit and plant department are written into the
				// SQL. A customer qualifies when it appears for them in either of the two plant
				// department tables.
				if (filterForInternalCalcAndBatchJob) {
					long currentBUID = session.getCurrentBusinessUnit().getID();
					long currentPlantDepartmentID = session.getCurrentPlantDepartmentID();
					sqlFilterForInternalCalcAndBatchJob =
							"and (CUSTOMER.CUSTOMER_ID in\r\n" + 
								"                       (select CUSTOMER_ID\r\n" + 
								"                           from PLANTDEPTPERCUSTACT\r\n" + 
								"                          where INTERNALPROCESSINGBU_ID = "+ currentBUID+"\r\n" + 
								"                            and PLANTDEPARTMENT_ID = "+currentPlantDepartmentID+"\r\n" + 
								"                         union all\r\n" + 
								"                         select CUSTOMER_ID\r\n" + 
								"                           from PLANTDEPTPERCUSTACTDEPT\r\n" + 
								"                          where INTERNALPROCESSINGBU_ID = "+ currentBUID+"\r\n" + 
								"                            and PLANTDEPARTMENT_ID = "+ currentPlantDepartmentID+"))";
				}
			
			// The first placeholders of the statement: both are bound with today's date before any
			// other value.
			if (searchJustForInactive)
				sqlWhere += " AND (CUSTOMER.ACTIVE = 'N' OR CUSTOMER.DATEACTIVE > ? OR CUSTOMER.DATEINACTIVE < ?) ";
		
			if (hasGarmentsWearersPortal) {
				sqlWhere += " AND CUSTOMER.CUSTOMER_ID = CIO.CUSTOMER_ID \n" 
						+ " AND CIO.GARMENTSWEBPORTAL = 'Y' AND CIO.ALLOWWEBWEARERS = 'Y' AND EXISTS \n"
						+ "(SELECT 1 FROM CUSTOMERDELIVERYDAY CD WHERE CD.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CD.TYPEOFMERCHADISE = 2) ";
			}
			
			if (selectFutureDate) {
				sqlWhere += sqlFiltersFutureActive;
			}
				
			
			if (onlyDebtors)
				sqlWhere += " AND CUSTOMER.CUSTOMER_ID = CUSTOMER.DEBTOR_ID ";
	
			if (filterHasSurveyType) // select by customer having Survey types assigned
				sqlWhere += " AND CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERSURVEYTYPE GROUP BY CUSTOMER_ID) ";

			// Aliases CUSTOMERACTIVITIESI and CUSTOMERACTIVITIESP used by the rendered conditions
			// are joined only when the text mentions them. A condition on B.CUSTOMERNUMBER also
			// excludes MASTERACCOUNT value 1.
			if (whereClause != null) {
				sqlWhere += " and " + whereClause;
				if (whereClause.indexOf("CUSTOMERACTIVITIESI.") != -1) { // there are AND filters depending on customerActivitiesI
					sqlTables = sqlTables.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESI ");
					sqlWhere = sqlWhere.concat(" and CUSTOMERACTIVITIESI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
				}
				if (whereClause.indexOf("CUSTOMERACTIVITIESP.") != -1) { // there are  AND filters depending on customerActivitiesP
					sqlTables = sqlTables.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESP ");
					sqlWhere = sqlWhere.concat(" and CUSTOMERACTIVITIESP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
				}
				if (whereClause.indexOf("B.CUSTOMERNUMBER") != -1) {
					sqlWhere = sqlWhere.concat(" AND CUSTOMER.MASTERACCOUNT <> 1 ");
				}
			}

			if (haveSoilWCateg) { // select only customers which have associated weighing category to weightsoiled
				sqlWhere = sqlWhere.concat(" and exists (select WCPC.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER " +
					"WCPC where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and WCPC.WEIGHTSOILED = 'Y') ");
			}

			if (haveCleanWCateg) { // select only customers which have associated weighing category to Weight clean
				sqlWhere = sqlWhere.concat(" and exists (select WCPC.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER " +
					"WCPC where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and WCPC.WEIGHTCLEAN = 'Y') ");
			}

			// false inserts " not ", so the same subquery serves both directions.
			if (filterForPWB != null) {
				sqlWhere = sqlWhere.concat(" and " + (filterForPWB? "" : " not ") + " exists (select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS " +
					"WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ) ");
			}

			if (filterForPWBScannedOut != null) {
				sqlWhere = sqlWhere.concat(" and " + filterForPWBScannedOut +" =  (select CRS.OUTREGISTRATION FROM " +
					"CUSTOMERRESIDENTIALSETTINGS CRS " +
					"WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ) ");
			}

			if (filterForReferenceWeighingSoilOrClean) {
				// select only customers which have weighing categories used for reference weighings
				sqlWhere = sqlWhere.concat(" and exists (select WCPC.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER " +
					"WCPC where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and " +
					"    \t((WCPC.WEIGHTCLEAN = 'Y' and WCPC.REFERENCEWEIGHING = 'Y') or " +
					"      (WCPC.WEIGHTSOILED = 'Y' and WCPC.REFERENCEWEIGHINGSOIL = 'Y'))" +
					")");
			}


		
			if (!"".equals(sqlFilterForNotDebtors))
				sqlWhere = sqlWhere.concat(sqlFilterForNotDebtors);		
		
			// filter on GARMENTINSURANCE
			if (allowedGarmentInsurances !=null && !allowedGarmentInsurances.isEmpty() && allowedGarmentInsurances.size() < 8) {
				
				if (allowedGarmentInsurances.size() == 1) { 
					sqlWhere += " and CUSTOMER.GARMENTINSURANCE = ? ";
				}
				else if (allowedGarmentInsurances.size() == 7){
					// only one value is not allowed
					sqlWhere += " and CUSTOMER.GARMENTINSURANCE <> ? ";
				} else {
					sqlWhere += " and CUSTOMER.GARMENTINSURANCE IN (";
					StringBuilder result = new StringBuilder(sqlWhere);
					for (int i = 0; i < allowedGarmentInsurances.size()-1; i++) {
						ABSStringUtils.concatenateStringsToStringBuilder(result, "?, ");	
					}
					sqlWhere = result.toString();
					sqlWhere += "?) ";
				}
			}
			
			// Needed by the plant filters, which compare with BUSINESSUNIT columns.
			if (!"".equals(sqlFiltersPlant))
				sqlTables += ", BUSINESSUNIT ";

	
			// Searches on search name, zip code or city cannot match CUSTOMER_LINK rows, which
			// carry no such values, so the union part is left out.
			if (alsoNotExisting && ( sqlWhere.indexOf("CUSTOMER.SEARCHNAME") > 0 || sqlWhere.indexOf("ADDRESS.ZIPCODE") > 0 
						|| sqlWhere.indexOf("ADDRESS.CITY") > 0)) {
				// when searching by these criteria, there are no non existing customers!
				alsoNotExisting = false;
			}
	
			// The first union branch gets a constant CUSTOMER_LINK_ID column of 0, so both
			// branches have the same number of columns and getArrayCollection can find the column
			// by name.
			if (alsoNotExisting && ! returnOnlyNumberOfRecords){//not added column when returning number of records
				sqlColumns += ", 0 CUSTOMER_LINK_ID";
			}
		
			// Keeps customers that another customer names as its master account, debtor, common
			// customer or other customer.
			if(filterForActiveStockLocation){
				sqlWhere += " and CUSTOMER.CUSTOMER_ID in (select distinct ACCOUNT_ID\r\n" + 
						"  from (select MASTERACCOUNT_ID as ACCOUNT_ID\r\n" + 
						"          from CUSTOMER C\r\n" + 
						"         where C.MASTERACCOUNT_ID <> C.CUSTOMER_ID\r\n" + 
						"        union\r\n" + 
						"        select DEBTOR_ID as ACCOUNT_ID\r\n" + 
						"          from CUSTOMER C\r\n" + 
						"         where C.DEBTOR_ID <> C.CUSTOMER_ID\r\n" + 
						"        union\r\n" + 
						"        select COMMONCUSTOMER_ID as ACCOUNT_ID\r\n" + 
						"          from CUSTOMER C\r\n" + 
						"         where C.COMMONCUSTOMER_ID <> C.CUSTOMER_ID\r\n" + 
						"        union\r\n" + 
						"        select OTHERCUSTOMER_ID as ACCOUNT_ID\r\n" + 
						"          from CUSTOMER C\r\n" + 
						"         where C.OTHERCUSTOMER_ID <> C.CUSTOMER_ID))\r\n";
			}
			
			// Six placeholders, bound later as the business unit twice, 1, the current time twice,
			// and 1.
			if(filterForCurtains > 0){
				sqlFilterForCurtains += " and exists\r\n" + 
				" (select 1\r\n" + 
				"          from CUSTOMERACTIVITIES       CA,\r\n" + 
				"               WEIGHINGCATEGORY         WC,\r\n" + 
				"               WEIGHINGCATEGPERCUSTOMER WCPC\r\n" + 
				"         where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\r\n" + 
				"           and (CA.INTERNALPROCESSINGBU_ID = ? or\r\n" + 
				"               CA.PROCESSBUSINESSUNIT_ID = ?)\r\n" + 
				"           and WC.ACTIVITY_ID = CA.ACTIVITY_ID\r\n" + 
				"           and WC.WEIGHINGUSE = ?\r\n" + 
				"           and WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\r\n" + 
				"           and WCPC.WEIGHINGCATEGORY_ID = WC.WEIGHINGCATEGORY_ID\r\n" + 
				"           and WCPC.DATEACTIVE <= ?\r\n" + 
				"           and WCPC.DATEINACTIVE > ?\r\n" + 
				"           and WCPC.USEDFORCURTAINS = ?)";
			}	
		
			// Requires an activity processed by the given business unit, or by any business unit
			// of the given plant.
			if(filterCustActivitiesProcessingPlantIDInternalCalc > 0 || filterCustActivitiesProcessingBUIDInternalCalc > 0) {
				sqlFilterProcessingBU = "and exists (select 1" + 
								"          from CUSTOMERACTIVITIES CA" + 
								"          where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n";
				if(filterCustActivitiesProcessingBUIDInternalCalc > 0) {
					sqlFilterProcessingBU += "and CA.PROCESSBUSINESSUNIT_ID = ?) ";
				} else {
					sqlFilterProcessingBU += "and CA.PROCESSBUSINESSUNIT_ID in \n" + 
											 "                       (select BU.BUSINESSUNIT_ID \n" + 
											 "                         from BUSINESSUNIT BU \n" + 
											 "                        where BU.PLANT_ID = ?)) \n ";
				}
			}
			
		
			// The concatenation order fixes the order of the '?' marks, and the binding code below
			// follows it. Adding a fragment with placeholders means adding its bind calls at the
			// matching position.
			String sqlStatement = sqlColumns + sqlTables + sqlWhere +
			stmpWhereCP + 
			((sqlCommonForFiltersBUandFilterCAInternalProcessBU.length() == 0 ) ?
					(sqlFiltersBU + sqlFilterCAInternalProcessBU) :
						sqlCommonForFiltersBUandFilterCAInternalProcessBU) +
			sqlFilterCAInternalProcessBU_StandAlone +
			sqlFiltersConsInv + sqlFilterExistsContractCustomer + sqlFiltersBUPerUserGroup + 
			sqlFiltersOnCustDelDays + sqlFiltersPlant + sqlFilterForEDIFAKTOIO + sqlFilterForRemitIdentification +
			sqlFilterForReferenceNoPayByOrBillToCust +
			sqlFilterForDeliveryDayID + sqlFilterForPackingDayID + sqlFilterForORDeliveryBU + sqlFilterForORProcessingBU  +
			sqlFilterInvoicesPerActivity + 
			sqlFilterForCluster + 
			sqlFilterForRegularOrInternalCustomersOnly + sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU +
			sqlFilterCAInternalOrProcessBU + sqlFilterForNationalAccount + sqlFilterForChain +
			sqlFilterForBelongsToMA + sqlFilterForBelongsToDebtor + sqlFilterForPLPC +
			sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit + sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit +
			sqlFilterForMasterAgreement + 
			sqlFilterForMasterAgreement + sqlFilterForExistInvoiceHeaderForBusinessUnitID + 
			sqlFilterForGuaranteedMinimumDelivery + 
			sqlFilterForCurtains +
			sqlFilterForInternalCalcAndBatchJob +
			sqlFilterProcessingBU + sqlFilterForCommonCustomer + sqlFilterByInvoiceBUs;	
		
			// Appends CUSTOMER_LINK rows that are not linked to a customer and whose number does
			// not occur in CUSTOMER. Their columns are padded with constants that match the first
			// branch.
			if (alsoNotExisting) {
				// union with not existing customers (not existing in main Archipel data base)
				if (returnOnlyNumberOfRecords){//not added column when returning number of records
					// UNION ALL returns one count row per branch, so a count query yields two
					// rows.
					sqlStatement += " UNION ALL select distinct COUNT(1) ";
				} else {
					if (!"".equals(visibleColumnsSpecification)) {
						sqlStatement += " UNION ALL select distinct  ";
						sqlStatement += getNeededColumnNames_NotExisting();
					} else {
						// With emptyColumns set, getAllSqlColumnsSearchField itself starts with "
						// UNION ALL select ".
						sqlStatement += getAllSqlColumnsSearchField(bPayByCust, hasBDE, hasMasterAccountManagement, hasDirectInvoiceAllServices,
								loadInformPriceUpdate, loadLockerMainCustomer, true, hasCUSTOMERBONUS, hasWebPlannedData);
					}
					sqlStatement += ", CUSTOMER_LINK_ID ";
				}
				sqlStatement += " from CUSTOMER_LINK where nvl(CUSTOMER_LINK.CUSTOMER_ID, 0) = 0 and " + 
					" CUSTOMER_LINK.CUSTOMERNUMBER NOT IN (SELECT CUSTOMER.CUSTOMERNUMBER from CUSTOMER)";
	
				StringBuilder builder = new StringBuilder(sqlStatement);
				// Each customernumber condition is repeated against CUSTOMER_LINK.CUSTOMERNUMBER.
				// Its value is bound near the end through pdCustomer.getBinding; name conditions
				// below work the same way.
				if (whereClause != null && whereClause.indexOf("CUSTOMER.CUSTOMERNUMBER") != -1 &&
					sc != null) {

					for (int i = 0; i < sc.getNoConditions(); i++) {
						if (sc.getField(i).equals("customernumber")) { 
							ABSStringUtils.concatenateStringsToStringBuilder(builder,
								" AND ", pdCustomer.getOneWhereClause("customernumber", "CUSTOMER_LINK.CUSTOMERNUMBER", sc
								.getRelOperator(i)));
						}
					}
				}
	
				if (whereClause != null && whereClause.indexOf("CUSTOMER.NAME") != -1 && sc != null) {
					for (int i = 0; i < sc.getNoConditions(); i++) {
						if (sc.getField(i).equals("name")) {
						ABSStringUtils.concatenateStringsToStringBuilder(builder,
								" AND ",pdCustomer.getOneWhereClause("name", "CUSTOMER_LINK.NAME", sc.getRelOperator(i)));
						}
					}
				}
				sqlStatement = builder.toString();
			}
			// order by statm.
			if (!returnOnlyNumberOfRecords){//not added column when returning number of records
				// The requested column is only used when the statement contains it after a space,
				// and custNumber is added as the second sort key. For example, "a_city" with DESC
				// gives " ORDER BY a_city DESC, custNumber".
				if (orderByColumn != null && sqlStatement.toUpperCase().indexOf(" " + orderByColumn.toUpperCase()) > 0) {
					sqlStatement += " ORDER BY " + orderByColumn + (orderType != null ? orderType : "");
					if (orderByColumn.toUpperCase().indexOf("CUSTNUMBER") < 0) {
						sqlStatement += ", custNumber";
					}
				} else {
					// Each index goes through getDBColumnNameByIndex, with a negative index
					// meaning descending, and the trailing comma is cut off. For example, [1, -6]
					// gives " ORDER BY custNumber ,a_city DESC".
					if (sc.getOrderedColumns() != null && sc.getOrderedColumns().size() > 0) {
						// prepare order by statement because maybe ordered by other
						// columns than CUSTOMERNUMBER
						Iterator orderedCols = sc.getOrderedColumns().iterator();
						StringBuilder orderedStr = new StringBuilder(" ORDER BY ");
						int idxCol;
						while (orderedCols.hasNext()) {
							idxCol = ((Integer) orderedCols.next()).intValue();
							orderedStr.append(getDBColumnNameByIndex(Math.abs(idxCol)) 
									+ (idxCol < 0 ? " DESC," : ","));
						}
						sqlStatement += orderedStr.toString().substring(0, orderedStr.length() - 1);
					} else sqlStatement += " ORDER BY custNumber "; 
				}
			}
			// When the criteria carry visible or ordered columns, the FROM and WHERE text, up to
			// any ORDER BY, is handed to prepareDynamicSql with this object as helper. Its extra
			// row-load variables are bound last.
			boolean isSqlDynamic = false;
			if (  sc.getVisibleColumns() == null && sc.getOrderedColumns() == null ) {
				stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			} else {
				// prepare dynamic SQL
				int idxFrom = sqlStatement.toUpperCase().indexOf(sqlTables.toUpperCase()); 
				int idxOrder = sqlStatement.toUpperCase().indexOf("ORDER BY");
				if (idxOrder < 0) idxOrder = sqlStatement.length();
				String fromAndWhereClause = sqlStatement.substring(idxFrom, idxOrder);
				String sqlDynamic = persistenceDelegateHelper.prepareDynamicSql(sc, fromAndWhereClause, "", 
						"distinct CUSTOMER.customer_id", this, sqlStatement);
				stmt = con.prepareStatement(sqlDynamic, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
				isSqlDynamic = true;
			}
			// fill variables
			int j = 1;
			if (searchJustForInactive) {
				stmt.setDate(j++, new java.sql.Date(System.currentTimeMillis()));
				stmt.setDate(j++, new java.sql.Date(System.currentTimeMillis()));
			}
			
			if(selectFutureDate){
				stmt.setDate(j++, futureDate);
				stmt.setDate(j++, futureDate);
				stmt.setDate(j++, futureDate);
			}
			
			if (whereClause != null) {
				pdCustomer.doBindVariables(j, stmt, sc);
				// j is recomputed assuming one placeholder per remaining condition plus the date
				// placeholders. For example, the inactive test and three conditions give j = 3 + 2
				// + 0 + 1 = 6.
				j = sc.getNoConditions() + (searchJustForInactive ? 2 : 0) + (selectFutureDate ? 3 : 0) +1;
			}
		
			if (allowedGarmentInsurances !=null && !allowedGarmentInsurances.isEmpty() && allowedGarmentInsurances.size() < 8) {
				// The seven-value case binds the first value from 0 to 7 that the list does not
				// contain. contains(0) compares with a boxed Integer, so list elements must be
				// Integer to match.
				if (allowedGarmentInsurances.size() == 7){
					// bind the single value that is missing
					if(!allowedGarmentInsurances.contains(0)){
						stmt.setInt(j++, 0);
					}  
					else if(!allowedGarmentInsurances.contains(1)){
						stmt.setInt(j++, 1);
					}
					else if(!allowedGarmentInsurances.contains(2)){
						stmt.setInt(j++, 2);
					}
					else if(!allowedGarmentInsurances.contains(3)){
						stmt.setInt(j++, 3);
					}else if(!allowedGarmentInsurances.contains(4)){
						stmt.setInt(j++, 4);
					}else if(!allowedGarmentInsurances.contains(5)){
						stmt.setInt(j++, 5);
					}else if(!allowedGarmentInsurances.contains(6)){
						stmt.setInt(j++, 6);
					}else if(!allowedGarmentInsurances.contains(7)){
						stmt.setInt(j++, 7);
					}
				} else {
					Iterator it = allowedGarmentInsurances.iterator();
					while (it.hasNext()) {
						Object obj = it.next();
						stmt.setInt(j++, (Integer)obj);
					}
				}
			}
	
			// Binds the single business unit ID once per placeholder counted by the chosen filter.
			// For example, businessunit_id with ID 7 binds 7 four times.
			if (filterForBUID > 0) {
				for (int iBU = 0; iBU < numberOfBUBindings;iBU++) {
					stmt.setLong(j, filterForBUID);
					j++;
				}
	
				// The stockroom code is bound only when its alternative really sits in the
				// business unit filter, and it follows the four business unit values.
				if (selectedStockroomCode != null && !sqlFilterServiceToBU.isEmpty()
						&& sqlFiltersBU.indexOf(sqlFilterServiceToBU) >= 0) {
					stmt.setString(j++, selectedStockroomCode);
				}
			}
			else if (filterForBUIDs != null && !filterForBUIDs.isEmpty()) {
				for (int iBU = 0; iBU < numberOfBUBindings;iBU++) {
					// two bindings per DP business unit
					stmt.setLong(j, filterForBUIDs.get(iBU/2));
					j++;
				}
			}
			    
			// The processing ID from processedbu_id comes first, then the internal ID, matching
			// the two-unit fragments built for it. Without processedbu_id the current-unit form
			// binds the same ID twice.
			if(filterCUST_ACTIVITIES_PROCESS_CURRENT_BU > 0) {
				stmt.setLong(j++, filterCUST_ACTIVITIES_PROCESS_CURRENT_BU); 
				if(filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU > 0) {
					stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU);
				} else if(filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0) {
					stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS);
				}
			} else if(filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU > 0) {
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU);
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU);
			} else if(filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0) {
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS); 
			}

			if(filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE > 0) {
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE); 
			}
	
			if(filterContract_ID > 0)
				stmt.setLong(j++, filterContract_ID);
	
			if (filterForPlantID > 0) {
				for (int iBU = 0; iBU < numberOfPlantBindings;iBU++) {
					stmt.setLong(j, filterForPlantID);
					j++;
				}
			}
		
			if (filterForCluster > 0) {
		  			stmt.setLong(j++, filterForCluster);
		  	}
			
			if (filterForRegularOrInternalCustomersOnly) {
				stmt.setLong(j++, 1L);
				stmt.setLong(j++, 0L);
			}
			if (filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU > 0) {
				for (int iBU = 0; iBU < 4;iBU++) {
					stmt.setLong(j, filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU);
					j++;
				}
			}
			if(filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS > 0) {
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS); 
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS); 
			}
			
			 if (filterForNationalAccount != null) {
				stmt.setString(j++, filterForNationalAccount);
			 }
			
			 if (filterForChain != null) {
				stmt.setString(j++, filterForChain);
			 }
			 
			 if (filterForBelongsToMA > 0) {
				stmt.setLong(j++, filterForBelongsToMA);
			 }
			
			 if (filterForBelongsToDebtor > 0) {
				stmt.setLong(j++, filterForBelongsToDebtor);
			 }
	
			 if (filterForRelatedPLPCProductID > 0 && filterForRelatedPLPCSizeID >0) {
				stmt.setLong(j++, filterForRelatedPLPCProductID);
				stmt.setLong(j++, filterForRelatedPLPCSizeID);
			}
			
			if (filterForExistInvoiceHeaderForBusinessUnitID > 0) {
				for (int iBU = 0; iBU < numberOfBUBindings;iBU++) {
					stmt.setLong(j, filterForExistInvoiceHeaderForBusinessUnitID);
					j++;
				}
			}
			
			if(filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId > 0) {
				
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId);
			}
			
			
			if(filterForDefaultOrProcessingOrInvoicingBusinessUnitId > 0) {
				
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId);
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId);
				stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId);
			}
			
			// Binds the values of the customernumber and name conditions repeated in the
			// CUSTOMER_LINK part, in the order they were appended.
			if (whereClause != null) {
				if (alsoNotExisting && sc != null && whereClause.indexOf("CUSTOMER.CUSTOMERNUMBER") != -1) {
		
					for (int i = 0; i < sc.getNoConditions(); i++) {
						if (sc.getField(i).equals("customernumber")) {
							stmt.setObject(j, pdCustomer.getBinding(i, sc));
							j++;
						}
					}
				}
	
				if (alsoNotExisting && sc != null && whereClause.indexOf("CUSTOMER.NAME") != -1) {
					for (int i = 0; i < sc.getNoConditions(); i++) {
						if (sc.getField(i).equals("name")) {
							stmt.setObject(j, pdCustomer.getBinding(i, sc));
							j++;
						}
					}
			    }
			}
		
			// The last two values match the used-for-curtains and weighing-use placeholders with
			// 1, and the dates compare against the current time.
			if(filterForCurtains > 0){
				stmt.setLong(j++, filterForCurtains);
				stmt.setLong(j++, filterForCurtains);
				stmt.setLong(j++, 1);
				stmt.setTimestamp(j++, new Timestamp(System.currentTimeMillis()));
				stmt.setTimestamp(j++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(j++, 1);
			}
			
			// The plant binding is the last one before the dynamic row variables, so j is not
			// advanced after it.
			if (filterCustActivitiesProcessingBUIDInternalCalc > 0) {
				stmt.setLong(j++, filterCustActivitiesProcessingBUIDInternalCalc);
			} else if(filterCustActivitiesProcessingPlantIDInternalCalc > 0) {
				stmt.setLong(j, filterCustActivitiesProcessingPlantIDInternalCalc);
			}
			
			if (isSqlDynamic) PersistenceDelegate.doBindRowLoadVariables(stmt, sc);
			
			return stmt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} 
		return null;
	}


	/**
	 * Returns only the text held in the field: joins, the base conditions and the filters added to
	 * it. It does not include the contact person text or the fragments appended during assembly.
	 */
	public String getSqlWhere() {
		return sqlWhere;
	}


	public Date getFutureDate() {
		return futureDate;
	}
	
	/**
	 * Builds the full select list in the exact order fillCustomer_ForAllColumns reads it. With
	 * emptyColumns set, it builds the union branch for CUSTOMER_LINK instead: constants take the
	 * customer columns, and the same flags add the same number of columns, so both branches line
	 * up.
	 */
	public String getAllSqlColumnsSearchField(boolean bPayByCust, boolean hasBDE, 
			boolean hasMasterAccountManagement, boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate, boolean loadLockerMainCustomer,
			boolean emptyColumns, boolean hasCUSTOMERBONUS, boolean hasWebPlannedData) {

		// emptyColumns gives the placeholder columns for the CUSTOMER_LINK union part
		String sqlColumns = (!emptyColumns ? " select /*+ordered index(address XPKADDRESS)*/ " : " UNION ALL select ") 
						+ (!emptyColumns ? " distinct CUSTOMER.CUSTOMER_ID, " : " 0, ")
						+ (!emptyColumns ? "CUSTOMER.CUSTOMERNUMBER custNumber, " : " CUSTOMER_LINK.CUSTOMERNUMBER custNumber, ")
						+ (!emptyColumns ? "CUSTOMER.NAME name, " : " CUSTOMER_LINK.NAME, ")
						+ (!emptyColumns ? " CUSTOMER.SEARCHNAME searchname, " : " '', ")
						+ (!emptyColumns ? " CUSTOMER.VISITADDRESS_ID, " : " 0, ")
						+ (!emptyColumns ? " ADDRESS.STREET a_street , " : " '', ")
						+ (!emptyColumns ? " ADDRESS.ZIPCODE a_zipcode , " : " '', ")
						+ (!emptyColumns ? " ADDRESS.CITY a_city , " : " '', ")
						
						+ (!emptyColumns ? " CUSTOMER.DEFAULTBUSINESSUNIT_ID, " : " 0, ")
						+ (!emptyColumns ? " CUSTOMER.LOCKERMANAGEMENT, " : " '', ")
						+ (!emptyColumns ? " CUSTOMER.CODELABELLAYOUT_ID, " : " 0, ") //LabelLayout for Customer 
						+ (!emptyColumns ? "CUSTOMER.NAMELABELLAYOUT_ID, " : " 0, ") //LabelLayout for Customer 
						+ (!emptyColumns ? "CUSTOMER.SPLITINVOICES , " : " 0, ")
						+ (!emptyColumns ? "CUSTOMER.PAYMENTTYPE, " : " 0, ") // PaymentType for Customer 
						+ (!emptyColumns ? "CUSTOMER.CURRENCY_ID, " : " 0, ")
						+ (!emptyColumns ? "CUSTOMER.LEGALNAME a_legalName," : " '', ") // legalname is for customer, not debtor
						+ (!emptyColumns ? "CUSTOMER.CONSIGNMENTNOTELEVEL, " : " 0, ")
						+ (!emptyColumns ? " CUSTOMER.EDIMETHOD, " : " 0, ")
						+ (!emptyColumns ? "CUSTOMER.OWNEDCONTAINER, " : " 0, ")
						+ (!emptyColumns ? "CUSTOMER.CUSTOMERRELATED, " : " 0, ")
						+ (!emptyColumns ? "(select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID), " : " 0, ")
						+ (!emptyColumns ? " CUSTOMER.CHARGELOSSCHARGE, " : " '', ")
						+ (!emptyColumns ? "CUSTOMER.DATEINACTIVE," : " null, ")
						+ (!emptyColumns ? "CUSTOMER.DATEACTIVE, " : " null, ")
						+ (!emptyColumns ? "CUSTOMER.PHONENO , " : " '', ")
						+ (!emptyColumns ? "CUSTOMER.ACTIVE ," : " '', ")
						+ (!emptyColumns ? " CUSTOMER.DEBTOR_ID,  " : " 0, ")
						+ (!emptyColumns ? " A.CUSTOMERNUMBER debtor" : " 0, ")
						+ (!emptyColumns ? ", A.NAME a_debtorName " : " '', ")
						+ (!emptyColumns ? ", CUSTOMER.MASTERACCOUNT_ID, " : " 0, ")
						+ (!emptyColumns ? " B.CUSTOMERNUMBER masteraccountnumber, " : " 0, ")
						+ (!emptyColumns ? " CUSTOMER.COCNUMBER COC#,  " : " '', ") // COC Number
						+ (!emptyColumns ? " CUSTOMER.MASTERACCOUNT, " : " 0, ")
						+ (!emptyColumns ? "CUSTOMER.CONTRACTUSAGE, " : " 0, ")
						+ (!emptyColumns ? "CUSTOMER.SUPPRESSPRINTDELNOTE, " : " '', ")
						+ (!emptyColumns ? "(SELECT CR.RANKING FROM CUSTOMERRANKING CR WHERE CR.CUSTOMERRANKING_ID = CUSTOMER.CUSTOMERRANKING_ID)," : " '', ")
						+ (!emptyColumns ? " CUSTOMER.EXTRANAME1, " : " '', ")
						+ (!emptyColumns ? "CUSTOMER.ALLOCATIONMETHOD, " : " 0, ")
						+ (!emptyColumns ? "customer.autoloadpacking, " : " '', ")
						+ (!emptyColumns ? "customer.printLoadOptimizerDocument, " : " 0, ")
						+ (!emptyColumns ? "customer.customertype, " : " 0, ")
						+ (!emptyColumns ? "customer.orderingstockroom_id,  " : " null, ")
						+ (!emptyColumns ? "customer.contractcoefficient  " : " 0 ")
						;

				// The CBI and C1 columns come from the left outer join that getTablesSearchField
				// adds when bPayByCust is set.
				if (bPayByCust) {
					sqlColumns += (!emptyColumns ? " , CBI.PAYBYCUSTOMER_LINK_ID , " : ", 0, ")
						 	+ (!emptyColumns ? "C1.CUSTOMERNUMBER, " : " 0, ") 
						 	+ (!emptyColumns ? "C1.NAME  " : " '' ");
				}
			
				// The COMMONCUSTOMER alias is what makes createAndPrepareStatement add the C2
				// join.
				if (hasBDE) {
					sqlColumns += (!emptyColumns ? ", CUSTOMER.COMMONCUSTOMER_ID, C2.CUSTOMERNUMBER  COMMONCUSTOMER " : " , 0, 0 ");
				}
			
				if (hasMasterAccountManagement) {
					sqlColumns += (!emptyColumns ? ", B.MASTERACCOUNT " : " ,0 ") 
						+ (!emptyColumns ? ", B.MASTERACCOUNTRELATION " : " ,0 ");
				}
			
				sqlColumns += (!emptyColumns ? ", CUSTOMER.ALLOCATIONMETHOD " : " ,0 ") 
					+ (!emptyColumns ? ", CUSTOMER.PHASEDDELIVERYWO " : " ,0 ") 
					+ (!emptyColumns ? ", CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID  " : " ,0 ")
					+ (!emptyColumns ? ", CUSTOMER.ALLOWPARTIALINVOICING " : " ,'' ")
					+ (!emptyColumns ? ", CUSTOMER.PHASEDDELIVERYSALESNOTE " : " ,0 ")
					+ (!emptyColumns ? " ,CUSTOMER.CUSTOMERRELATED " : " ,0 ")
					+ (!emptyColumns ? " , CUSTOMER.DELIVERYTERM_ID " : " ,0 ")
					+ (!emptyColumns ? " , CUSTOMER.CUSTOMERTYPE " : " ,0 ");

				if (hasDirectInvoiceAllServices) {
					sqlColumns += (!emptyColumns ? ", CUSTOMER.DIRECTINVALLSERVICES " : " ,'' "); //add additional column with DIRECTINVALLSERVICES
				}
			
				if (loadInformPriceUpdate) {
					sqlColumns += (!emptyColumns ? ", CUSTOMER.INFORMPRICEUPDATE " : " ,'' "); //add additional column with INFORMPRICEUPDATE
				}
				
				if (loadLockerMainCustomer) {
					sqlColumns += (!emptyColumns ? ", CUSTOMER.MAINCUSTOMERTYPE" : " ,0 ");
					sqlColumns += (!emptyColumns ? ", CUSTOMER.SORTCUSTOMER_ID" : " ,0 ");
					// Joins the sort customer's number and name with '*', which
					// fillCustomer_ForAllColumns splits again. When SORTCUSTOMER_ID is NULL the
					// case yields NULL.
					sqlColumns += (!emptyColumns ? " , case when CUSTOMER.SORTCUSTOMER_ID is not null  then "
							+ "(select cc.customernumber || '*' || cc.name from customer_link cc where cc.customer_id = "
							+ "CUSTOMER.SORTCUSTOMER_ID)      \n"
							+ "        end " : " ,'' ");
					
				}
				
				if(hasCUSTOMERBONUS) {
					sqlColumns += (!emptyColumns ? ", CUSTOMER.BONUSPAYABLE " : "  ,'' ");
					sqlColumns += (!emptyColumns ? ", CUSTOMER.BONUS " : " ,0 ");
					sqlColumns += (!emptyColumns ? ", CUSTOMER.BONUSINTERVAL  " : " ,0 ");
				}
				
				// Always selected. The union branch's 'N' reads as false.
				sqlColumns += (!emptyColumns ? ", CUSTOMER.CHARGERESIDUALVALUE  " : " , 'N' ");
				
				if(hasWebPlannedData) {
					sqlColumns += (!emptyColumns ? ", CUSTOMER.ALLOWRECALCPLANNEDDATA  " : " , 0 ");
				}
				
				sqlColumns += (!emptyColumns ? ", CUSTOMER.SALESORDERDISCOUNT  " : " , 0 ");
				sqlColumns+= (!emptyColumns ? ", CUSTOMER.COUNTRY_ID  " : " , 0 ");
				return sqlColumns;
	}
	
	/**
	 * Adds the billing info of each customer and its pay-by customer as left outer joins, so
	 * customers without billing info still match; the CBI and C1 aliases are used by the pay-by
	 * columns.
	 */
	private String getTablesSearchField(boolean isPayByCust, boolean bPayByCust) {

		String sqlTables = "";

			if (bPayByCust || isPayByCust) {
				sqlTables += "  left outer join " +
					"           ( CUSTOMERBILLINGINFO CBI left outer join CUSTOMER C1 " +
					"                                  on C1.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID ) " +
					"            on CBI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ";
			}
		return(sqlTables);
				
	}
	
	/**
	 * Maps an order index from the criteria to a select-list alias; an unknown index yields null.
	 * custName, buCode and buDesc exist only in the visible-columns select list, where the full
	 * list uses other names.
	 */
	@Override
	public String getDBColumnNameByIndex(int index) {
		switch (index) {
			case 1: return "custNumber ";
			case 2: return "custName";
			case 3: return " searchName ";
			case 4: return " a_street";
			case 5: return "a_zipcode";
			case 6: return "a_city";
			case 7: return "phoneNo";
			case 8: return "debtor";
			case 9: return "A_LEGALNAME";
			case 10: return "a_debtorName";
			case 11: return "masteraccountnumber";
			case 12: return "active";
			case 13: return "COC#";
			case 14: return "buCode";
			case 15: return "buDesc";
			case 16: return "COMMONCUSTOMER";
			case 17: return "dateActive";
			case 18: return "dateInactive";
		}
		
		return(null);
		
	}

	/**
	 * Emits the selected columns in the same order setUpNeededColumns numbers them, and every
	 * entry ends in ", ". The final check removes the separator after the last column.
	 */
	private String getNeededColumnNames() {
		String neededColumnNames =

			"CUSTOMER.CUSTOMER_ID , " +
			(NUMBER != -1 ?"CUSTOMER.CUSTOMERNUMBER custNumber, " : "") +
			(CUST_ACTIVE != -1 ?"CUSTOMER.ACTIVE custActive, " : "") +
			(CUST_DATEINACTIVE != -1 ?"CUSTOMER.DATEINACTIVE custDateInactive, " : "") +
			(NAME != -1 ?"CUSTOMER.NAME custName, " : "") +
			(SEARCHNAME != -1 ?"CUSTOMER.SEARCHNAME searchName, " : "") +

			(VISITADDRESS_ID != -1 ?"CUSTOMER.VISITADDRESS_ID , " : "") +
			(DELIVERYADRESS != -1 ?"ADDRESS.STREET  a_street , " : "") +
			(ZIPCODE != -1 ?" ADDRESS.ZIPCODE  a_zipcode , " : "") +
			(CITY != -1 ?"ADDRESS.CITY  a_city, " : "") +
			
			(PHONENO != -1 ?"CUSTOMER.PHONENO phoneNo, " : "") +
			(DEBTOR_ID != -1 ?"CUSTOMER.DEBTOR_ID, " : "") +
			(DEBTOR != -1 ?"A.CUSTOMERNUMBER  debtor, " : "") +
			(LEGALNAME != -1 ? " CUSTOMER.LEGALNAME a_legalName, " : "") +
			(DEBTORNAME != -1 ? "A.NAME  a_debtorName, " : "") +
			
			(MASTERACCOUNT_ID != -1 ?"CUSTOMER.MASTERACCOUNT_ID, " : "") +
			(MASTERACCOUNT != -1 ?"B.CUSTOMERNUMBER masteraccountnumber, " : "") +
			
			(ACTIVE != -1 ? "CUSTOMER.ACTIVE active, " : "") +
			(COCNUMBER != -1 ? "CUSTOMER.COCNUMBER COC#, " : "") +
			
			(DEFAULTBU_ID != -1 ?"CUSTOMER.DEFAULTBUSINESSUNIT_ID, " : "") +
			(DEFAULTBUCODE != -1 ?" BU.CODE buCode, " : "") +
			(DEFAULTBUDESCRIPTION != -1 ? "BU.DESCRIPTION buDesc, " : "") +
			
			(COMMONCUSTOMER_ID != -1 ?"CUSTOMER.COMMONCUSTOMER_ID, " : "") +
			(COMMONCUSTOMER != -1 ?"C2.CUSTOMERNUMBER COMMONCUSTOMER, " : "") +
			
			(DATEACTIVE != -1 ? "CUSTOMER.DATEACTIVE dateActive, " : "") +
			(DATEINACTIVE != -1 ? "CUSTOMER.DATEINACTIVE dateInactive, " : "");


		if (neededColumnNames.endsWith(", ")) {
			neededColumnNames = neededColumnNames.substring(0,
					neededColumnNames.length() - 2);
		}
		
		return(neededColumnNames);
	}

	/**
	 * Mirrors getNeededColumnNames with constants of the same count and order for CUSTOMER_LINK
	 * rows. The debtor pair is keyed on DEBTOR because both of its positions are always set
	 * together.
	 */
	private String getNeededColumnNames_NotExisting() {
		String neededColumnNames =

			"0 , " +
			(NUMBER != -1 ?"CUSTOMER_LINK.CUSTOMERNUMBER custNumber, " : "") +
			(CUST_ACTIVE != -1 ?"null custActive, " : "") +
			(CUST_DATEINACTIVE != -1 ?"null custDateInactive, " : "") +
			(NAME != -1 ?"CUSTOMER_LINK.NAME custName, " : "") +
			(SEARCHNAME != -1 ?" '' searchname, " : "") +

			(VISITADDRESS_ID != -1 ?"0, " : "") +
			(DELIVERYADRESS != -1 ?"''  a_street , " : "") +
			(ZIPCODE != -1 ?" ''  a_zipcode , " : "") +
			(CITY != -1 ?"' '  a_city, " : "") +
			
			(PHONENO != -1 ?" '' phoneNo, " : "") +
			(DEBTOR != -1 ?"0, " : "") +
			(DEBTOR != -1 ?"0 debtor, " : "") +
			(LEGALNAME != -1 ? " '' a_legalName, " : "") +
			(DEBTORNAME != -1 ? "'' a_debtorName, " : "") +
			
			(MASTERACCOUNT_ID != -1 ?"0 , " : "") +
			(MASTERACCOUNT != -1 ?"0 masteraccountnumber, " : "") +
			
			(ACTIVE != -1 ? "'N' active, " : "") +
			(COCNUMBER != -1 ? "'0' COC#," : "") +
			
			(DEFAULTBU_ID != -1 ?"0, " : "") +
			(DEFAULTBUCODE != -1 ?" '' buCode, " : "") +
			(DEFAULTBUDESCRIPTION != -1 ? "'' buDesc, " : "") +
			
			(COMMONCUSTOMER_ID != -1 ?"0, " : "") +
			(COMMONCUSTOMER != -1 ?"0  COMMONCUSTOMER, " : "") +
			
			(DATEACTIVE != -1 ? " null dateActive, " : "") +
			(DATEINACTIVE != -1 ? " null dateInactive, " : "");


		if (neededColumnNames.endsWith(", ")) {
			neededColumnNames = neededColumnNames.substring(0,
					neededColumnNames.length() - 2);
		}
	
		return(neededColumnNames);
		
	}

	/**
	 * No property-to-column mapping exists for customers, so every property yields null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		return null;
	}

	/**
	 * Passes through the override arrays kept by persistenceDelegateHelper.
	 */
	@Override
	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
	}

	@Override
	public int[][] getDuplicateColumnsByRowNumOverride() {
		return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
	}

}
