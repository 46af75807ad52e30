/*
 * Reads and writes the rows in CUSTOMERSPECIALCHARGE that attach special charges to a customer,
 * keyed by customer ID plus special charge ID. The constructor passes the insert, update and
 * delete SQL to the PDPOChild base and sets the single-row LOAD query. The loadAll overloads all
 * end in the six-flag version, which builds one query and binds its parameters in the order the
 * placeholders appear. It then reads each row through a running column index and, on request,
 * overlays the customer's active price-list values. Create and store share one binder, and both
 * then write the turnover groups. Removal also deletes the turnover definitions, prices and
 * template links of the pair, and errors are passed to ExceptionHandlerServer.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerSpecialChargeTogDef;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dto.DTOActiveDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for CustomerSpecialCharge children of a customer. Each row is identified by
 * the pair (customer ID, special charge ID), and the CustomerSpecialCharge's own ID is the special
 * charge ID.
 */
@Repository
public final class PDCustomerSpecialCharge 
extends PDPOChild<CustomerSpecialCharge> implements IPDCustomerSpecialCharge {

    /**
     * Used only by loadCustomerSpecialCharge with loadTaxes set, to fetch the special charge tax
     * group for a customer and charge pair.
     */
    private IPDSpecialCharge pdSpecialCharge;

    /**
     * Loads and stores the turnover group definitions kept per customer and special charge pair,
     * in loadAll, loadCustomerSpecialCharge and actionsAfterStore.
     */
    private IPDCustomerSpecialChargeTogDef pdCustomerSpecialChargeTogDef;

    /**
     * Package-private, unlike the other collaborators. loadAll uses it to run one extra query per
     * result row that fetches the invoice line types linked to that charge.
     */
    IPDInvoiceLineType pdInvoiceLineType;
    
    /**
     * Used by getCustomerSpecialCharges to fully load the customer of each returned charge.
     */
    private IPDCustomer pdCustomer;
    
    @SuppressWarnings("unchecked")
    public PDCustomerSpecialCharge() {
        // The placeholder order here is the contract with createOrStore. The insert takes six
        // values. The update takes the same six SET values plus the two key values in its WHERE
        // clause, eight in all. The delete takes customer ID then special charge ID, as both
        // remove methods bind them.
        super(
                "insert into CUSTOMERSPECIALCHARGE "
                +"(customer_id, specialcharge_id, systemuser_id, timestamp, taxgroup_id, businessunit_id ) "
                +"values (?, ?, ?, ?, ?, ?)",
                "update CUSTOMERSPECIALCHARGE "
                +"set customer_id = ?, specialcharge_id = ?, systemuser_id = ?, timestamp = ?, taxgroup_id = ?, businessunit_id = ? "
                +"where customer_id = ? and specialcharge_id = ?",
                "delete from CUSTOMERSPECIALCHARGE where customer_id = ? and specialcharge_id = ?");

        // Selects eight columns for loadCustomerSpecialCharge, which reads them by position 3 to
        // 8. Columns 7 and 8 are scalar subselects for the business unit code and description, and
        // they are null when BUSINESSUNIT_ID is null. Parameter 1 is the customer ID and parameter
        // 2 the special charge ID.
        LOAD = "select "
            + "CSC.customer_id, "
            + "CSC.specialcharge_id, "
            + "CSC.systemuser_id, "
            + "CSC.timestamp, "
            + "CSC.taxgroup_id, "
            + "CSC.businessunit_id, "
            + " (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = CSC.BUSINESSUNIT_ID), "
            + "(SELECT BU.DESCRIPTION FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = CSC.BUSINESSUNIT_ID) "
            + "from CUSTOMERSPECIALCHARGE CSC "
            + "where CSC.customer_id = ? "
            + " and \tCSC.specialcharge_id = ? ";
    }
    
    /*
     * Alias: On SPECIALCHARGE, PLANTSPECIALCHARGE, CUSTOMERSPECIALCHARGEPRICE
     * R: On SPECIALCHARGE_DESC
     * F: On CUSTOMERSPECIALCHARGE and CUSTOMERSPECIALCHARGETOGDEF
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException  {
        // Same as the two-flag form with loadTaxes false.
        return loadAll(parentID, false);
    }
    
    /*
     * Alias: On SPECIALCHARGE, PLANTSPECIALCHARGE, CUSTOMERSPECIALCHARGEPRICE
     * R: On SPECIALCHARGE_DESC
     * F: On CUSTOMERSPECIALCHARGE and CUSTOMERSPECIALCHARGETOGDEF
     */
    @Override
    public ArrayList loadAll(long parentID, boolean loadTaxes)
            throws ServerArchipelException  {
        // Passes onlyPerWeight false, which leaves the FREQUENCY filter and its parameter out of
        // the query.
        return loadAll(parentID, loadTaxes, false);
    }
    
    /*
     * Alias: On SPECIALCHARGE, PLANTSPECIALCHARGE, CUSTOMERSPECIALCHARGEPRICE
     * R: On SPECIALCHARGE_DESC
     * F: On CUSTOMERSPECIALCHARGE and CUSTOMERSPECIALCHARGETOGDEF
     */
    @Override
    public ArrayList loadAll(long parentID, boolean loadTaxes,
            boolean onlyPerWeight) throws ServerArchipelException  {
        // Passes loadDescriptionForInvoice false, so each row gets one description in the session
        // language.
        return loadAll(parentID, loadTaxes, onlyPerWeight, false);
    }
    
    @Override
    public ArrayList loadAll(long parentID, boolean loadTaxes,
            boolean onlyPerWeight, boolean loadDescriptionForInvoice)
            throws ServerArchipelException  {
        // Passes loadPrices and loadContract false: no price-list overlay and no contract columns
        // or joins.
        return loadAll(parentID, loadTaxes,
                onlyPerWeight, loadDescriptionForInvoice, false, false);
    }
    
    /*
     * Alias: On SPECIALCHARGE, PLANTSPECIALCHARGE, CUSTOMERSPECIALCHARGEPRICE
     * R: On SPECIALCHARGE_DESC, CONTRACT
     * F: On CUSTOMERSPECIALCHARGE and CUSTOMERSPECIALCHARGETOGDEF
     */
    @Override
    public ArrayList loadAll(long parentID, boolean loadTaxes,
            boolean onlyPerWeight, boolean loadDescriptionForInvoice, 
            boolean loadPrices, boolean loadContract)
            throws ServerArchipelException  {
        // The connection comes from Transaction and is not closed here. Only the result set and
        // statement are released in the finally block.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays null if an exception is raised before the query has run and the handler returns
        // normally. In that case the method returns null rather than an empty list.
        ArrayList al = null;
        // Filled once, on the first row, and only when loadPrices is set. It is then reused for
        // every later row of the same call.
        ArrayList priceLists = null;
        // Looked up from Main on every call, even when loadPrices is false.
        PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        try {

            // The first eight selected columns are fixed: charge ID, customer ID, user, timestamp,
            // tax group, business unit, BU code and BU description. The generic SpecialCharge
            // fields follow them. The trailing comma lets one of the description branches below
            // add the next column.
            String sqlStatement = 
            "select CSC.SPECIALCHARGE_ID, "
            + "       CSC.CUSTOMER_ID, "
            + "       CSC.SYSTEMUSER_ID, "
            + "       CSC.TIMESTAMP, "
            + "       CSC.TAXGROUP_ID, "
            + "       CSC.BUSINESSUNIT_ID, "
            + "       (select BU.CODE "
            + "          from BUSINESSUNIT BU "
            + "         where BU.BUSINESSUNIT_ID = CSC.BUSINESSUNIT_ID), "
            + "       (select BU.DESCRIPTION "
            + "          from BUSINESSUNIT BU "
            + "         where BU.BUSINESSUNIT_ID = CSC.BUSINESSUNIT_ID), " +
            getGenericTableFields(SpecialCharge.class) +
            ", ";

            // Adds four columns and four placeholders, in this order: description in the
            // customer's language, the customer's language ID, description in the plant's
            // language, and the plant's language ID. The bind step supplies customer, customer,
            // plant, plant to match.
            if (loadDescriptionForInvoice) {
                sqlStatement = sqlStatement +
                "(select DESCRIPTION "
                + "          from SPECIALCHARGE_DESC "
                + "         where SPECIALCHARGE_DESC.SPECIALCHARGE_ID = "
                + "               SPECIALCHARGE.SPECIALCHARGE_ID "
                + "           and SPECIALCHARGE_DESC.LANGUAGE_ID = "
                + "               (select LANGUAGE_ID from CUSTOMER where CUSTOMER_ID = ?)), "
                + "       (select LANGUAGE_ID from CUSTOMER where CUSTOMER_ID = ?), "
                + "       (select DESCRIPTION "
                + "          from SPECIALCHARGE_DESC "
                + "         where SPECIALCHARGE_DESC.SPECIALCHARGE_ID = "
                + "               SPECIALCHARGE.SPECIALCHARGE_ID "
                + "           and SPECIALCHARGE_DESC.LANGUAGE_ID = "
                + "               (select LANGUAGE_ID from PLANT where PLANT_ID = ?)), "
                + "       (select LANGUAGE_ID from PLANT where PLANT_ID = ?) ";
            } else {
                // Adds a single description column whose only placeholder is bound to the
                // session's current language ID further down.
                sqlStatement = sqlStatement
                    + getCFsDescriptionSubSelect("SPECIALCHARGE.SPECIALCHARGE_ID"
                        , "SPECIALCHARGE", "?");
            }

            // Two more columns, read after the description columns only when loadContract is set.
            if (loadContract) {
                sqlStatement = sqlStatement
                    + ", C.CODE, C.DESCRIPTION ";
            }

            // The inner join drops any assignment whose SPECIALCHARGE row is missing. The left
            // join keeps charges that have no PLANTSPECIALCHARGE row for the plant bound to this
            // placeholder.
            sqlStatement = sqlStatement
            + "  from CUSTOMERSPECIALCHARGE CSC "
            + "  join SPECIALCHARGE "
            + "    on CSC.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID "
            + "  left outer join PLANTSPECIALCHARGE "
            + "    on SPECIALCHARGE.SPECIALCHARGE_ID = "
            + "PLANTSPECIALCHARGE.SPECIALCHARGE_ID "
            + "   and PLANTSPECIALCHARGE.PLANT_ID = ? ";

            // Both joins are outer, so a charge with no contract still appears and gets null
            // contract columns. Each matching CONTRACTSPECIALCHARGECUST row produces its own
            // output row.
            if (loadContract) {
                sqlStatement = sqlStatement
                + "   left outer join CONTRACTSPECIALCHARGECUST CSCC "
                + "    on CSCC.CUSTOMER_ID = CSC.CUSTOMER_ID "
                + "   and CSCC.SPECIALCHARGE_ID = CSC.SPECIALCHARGE_ID "
                + "  left outer join CONTRACT C "
                + "    on C.CONTRACT_ID = CSCC.CONTRACT_ID ";
            }
            // The FREQUENCY placeholder is present only for onlyPerWeight. Ordering by
            // SPECIALCHARGE.CODE fixes the order of the returned list.
            sqlStatement = sqlStatement
            + " where CSC.CUSTOMER_ID = ? "
            + (onlyPerWeight ? "and SPECIALCHARGE.FREQUENCY = ? " : "")
            + " order by SPECIALCHARGE.CODE ";

            stmt = con.prepareStatement(sqlStatement);

            // Parameters are bound strictly in the order their placeholders appear in the text:
            // select-list description parameters, then the plant join, then the customer filter,
            // then the frequency. Example with invoice descriptions and onlyPerWeight: 1-2
            // customer, 3-4 plant, 5 plant, 6 customer, 7 frequency. With neither flag: 1
            // language, 2 plant, 3 customer.
            int idx = 1;
            long plantID = -1;
            // Takes the plant of the session's current business unit when there is one. Otherwise
            // it falls back to the plant of the customer's default business unit. That lookup
            // passes -1 as its default, and -1 is then bound like any other plant ID.
            if (getSession().getCurrentBusinessUnit() != null &&
                getSession().getCurrentBusinessUnit().getPlant() != null) {
            	plantID =
                    getSession().getCurrentBusinessUnit().getPlant().getID();
            } else {
            	plantID = getPlantForCustomer(parentID);
            }

            // The customer ID feeds both customer-language subselects, and the plant ID both
            // plant-language subselects.
            if (loadDescriptionForInvoice) {
                // For Customer Language
                stmt.setLong(idx++, parentID);
                stmt.setLong(idx++, parentID);
                // For Plant LanguageID
                stmt.setLong(idx++, plantID);
                stmt.setLong(idx++, plantID);
            } else {
                // Matches the single placeholder from getCFsDescriptionSubSelect.
                stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            }

            // This one is the PLANTSPECIALCHARGE join condition, and the next is the
            // CSC.CUSTOMER_ID filter.
            stmt.setLong(idx++, plantID);
            stmt.setLong(idx++, parentID);

            if (onlyPerWeight) {
                // Only special charges whose FREQUENCY is per weight.
                stmt.setInt(idx++, 10);
            }

            rs = stmt.executeQuery();

            // Created only after the query has run, so a failure during building or binding leaves
            // it null.
            al = new ArrayList();
            // Guards the one-time price-list load. All rows share one customer because the query
            // filters on parentID.
            boolean firstRec = true;
            // One date is taken for the whole call, so every row is priced against the same day.
            Date currentDate = new Date(ABSCalendar.getInstance().getTime()
                    .getTime());
            while (rs.next()) {
                // The column index restarts at 1 for each row and must advance exactly once per
                // selected column, including the columns that are skipped.
                idx = 1;
                // Column 1, the special charge ID, becomes the ID of the CustomerSpecialCharge.
                CustomerSpecialCharge customerspecialcharge =
                    new CustomerSpecialCharge(rs.getLong(idx++));

                // Column 2. Only the customer ID is set; no other customer data is loaded here.
                customerspecialcharge.setCustomer(new Customer(rs.getLong(idx++)));

                //Load the invoice line type accounts of the special charge
                customerspecialcharge.setInvoiceLineTypes(pdInvoiceLineType.loadRelatedChildren(""
                        + " select SPECIALCHARGE_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP "
                        + "from INVOICELINETYPECHARGE where SPECIALCHARGE_ID = ?\n"
                        , customerspecialcharge.getID(), "obvatia.bl.billing.InvoiceLineType"));

                // Columns 3 and 4.
                customerspecialcharge.setSystemUserID(rs.getLong(idx++));
                customerspecialcharge.setTimestamp(rs.getTimestamp(idx++));


                // Column 5. getLong returns 0 for SQL NULL, so wasNull is what tells a missing tax
                // group apart from ID 0.
                long id = rs.getLong(idx++);

                if (rs.wasNull()) {
                    customerspecialcharge.setTaxGroup(null);
                } else {
                    customerspecialcharge.setTaxGroup(new TaxGroup(id));
                }

                // Column 6. When it is null, the BU code and description columns 7 and 8 are
                // skipped with idx + 2, so both branches leave idx at 9.
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    customerspecialcharge.setBusinessUnit(null);
                    idx = idx + 2;
                } else {
                    customerspecialcharge.setBusinessUnit(new BusinessUnit(id));
                    customerspecialcharge.getBusinessUnit().setCode(rs.getString(idx++));
                    customerspecialcharge.getBusinessUnit().setDescription(rs.getString(idx++));
                }

                // Ignoring the CFsID: Not relevant for SpecialCharges.
                idx++;

                // Reads the generic SpecialCharge columns from the current index and returns the
                // index after them, which the description and contract reads depend on.
                idx = genericReadDataIntoObject(rs, customerspecialcharge, idx,
                        SpecialCharge.class);

                // Prefers the customer-language description and otherwise falls back to the
                // plant-language one. A non-null description means its language subselect matched,
                // so the language ID read with it is real. If both descriptions are null, no
                // description is added, but all four columns have still been consumed.
                if (loadDescriptionForInvoice) {
                    String description = rs.getString(idx++);
                    long   languageID  = rs.getLong(idx++);

                    if (description != null) {
                        customerspecialcharge.addDescription(new DescriptionObject(
                            'U', new Language(languageID), description));

                        // Just ignore the Plant One!
                        idx++;
                        // Second of the two plant columns (description and language ID) that go
                        // unread when the customer text exists.
                        idx++;
                    } else {
                        // Reached only when the customer-language description is null.
                        description = rs.getString(idx++);
                        languageID  = rs.getLong(idx++);
                        if (description != null) {
                            customerspecialcharge.addDescription(new DescriptionObject(
                                'U', new Language(languageID), description));
                        }
                    }
                } else {
                    // Exactly one column is read here, tagged with the session language that was
                    // bound as the subselect parameter.
                    customerspecialcharge.addDescription(new DescriptionObject(
                        'U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                }

                if (loadContract) {
                    // Contract code and description come from the outer joins. A null code means
                    // no contract row matched.
                    String contractCode = rs.getString(idx++);
                    // The description column is still skipped so the index stays aligned with the
                    // select list.
                    if (rs.wasNull()) {
                    	// Skip the contract description column.
                    	idx++;
                    } else {
                        // A ContractDTO is created only when a contract code exists.
                        customerspecialcharge.setContractDTO(new ContractDTO());
                        customerspecialcharge.
                            		getContractDTO().setCode(contractCode);
                        customerspecialcharge.
	                            getContractDTO().setDescription(rs.getString(idx++));
                    }
                }

                // Each tax-enabled row costs extra queries: one for the tax group details when a
                // tax group is set, and one for the customer's turnover group definitions of this
                // charge.
                if (loadTaxes) {
                    if (customerspecialcharge.getTaxGroup() != null) {
                        genericLoadInfo(customerspecialcharge.getTaxGroup());
                    }

                    customerspecialcharge.setAllTurnoverGroups(
                            pdCustomerSpecialChargeTogDef.loadAll(parentID,
                                    customerspecialcharge.getID()));

                }

                // The prices MUST be the last info to load!
                // Else, they will be overwritten by the ones loaded by genericReadDataIntoObject
                if (loadPrices) {
                    // The active price lists are fetched once, for the first row's customer. Later
                    // rows reuse them because every row has the same customer.
                    if (firstRec) {
                        // Price lists are loaded only once per call
                        priceLists = pdPrices.getAllActivePriceLists(
                                customerspecialcharge.getCustomer(),
                                10, currentDate, true);
                        firstRec = false;
                    }

                    // Picks the price that applies to this charge for the customer on currentDate.
                    // A null result leaves the values read by genericReadDataIntoObject in place.
                    GenericSpecialChargePrice gp =
                        pdPrices.findSpecialChargePrice(
                                priceLists, customerspecialcharge,
                                customerspecialcharge.getCustomer(),
                                currentDate);

                    if (gp == null) {
                        gp = pdPrices.findSpecialChargePrice(priceLists,
                                customerspecialcharge,
                                customerspecialcharge.getCustomer(),
                                currentDate);
                    }

                    if (gp != null) {
                        // The ones that count in the case of a
                        // CustomerSpecialCharge!
                        if (customerspecialcharge.isFixedAmount()) {
                            customerspecialcharge.setNewAmount(gp.getPrice());
                        } else {
                            customerspecialcharge.setNewPercentage(
                                    gp.getPercentage());

                            customerspecialcharge.setMinimumAmount(
                                    gp.getMinimumAmount());
                            customerspecialcharge.setMaximumAmount(
                                    gp.getMaximumAmount());

                            customerspecialcharge.setHasMinim(
                                    gp.getMinimumAmount() != -999d);
                            customerspecialcharge.setHasMaxim(
                                    gp.getMaximumAmount() != -999d);
                        }
                    }
                }
                al.add(customerspecialcharge);
            }
        } catch (Exception e) {
            // Every exception type, SQL or not, goes to the central handler.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // The list holds CustomerSpecialCharge objects sorted by special charge code.
        return al;
    }
    
    /**
	 * Alias: On SPECIALCHARGE
	 * F: On CUSTOMERSPECIALCHARGE
	 */
    @Override
    public void load(CustomerSpecialCharge po) throws ServerArchipelException  {
        // Loads without tax details.
        loadCustomerSpecialCharge(po, false);
    }
    
    /**
   	 * Alias: On SPECIALCHARGE
   	 * F: On CUSTOMERSPECIALCHARGE
   	 */
    @Override
    public void loadCustomerSpecialCharge(CustomerSpecialCharge po, boolean loadTaxes)
            throws ServerArchipelException  {
        // Fills po in place. po must already carry its customer, whose ID is used, and its special
        // charge ID.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        try {
            conn = Transaction.getConnection();
            // Bound with customer ID first and special charge ID second, matching the LOAD text.
            stmt = conn.prepareStatement(LOAD);

            CustomerSpecialCharge customerspecialcharge = po;

            stmt.setLong(1, customerspecialcharge.getCustomer().getID());
            stmt.setLong(2, customerspecialcharge.getID());

            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND,
            // which the catch below passes to the handler.
            if (rs.next() == false) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            //Load the thing from SPECIALCHARGE
            SpecialCharge sc = new SpecialCharge(customerspecialcharge.getID());
            // Loads the master charge with the same ID. Its defaults are copied first so that the
            // price overlay below can overwrite them.
            genericLoadInfo(sc);
            customerspecialcharge.setCode(sc.getCode());
            customerspecialcharge.setFixedAmount(sc.isFixedAmount());
            customerspecialcharge.setFrequency(sc.getFrequency());
            customerspecialcharge.setAllDescriptions(sc.getAllDescriptions());
            customerspecialcharge.setStartDate(sc.getStartDate());
            customerspecialcharge.setNewPercentage(sc.getNewPercentage());
            customerspecialcharge.setNewAmount(sc.getNewAmount());
            customerspecialcharge.setOldAmount(sc.getOldAmount());
            customerspecialcharge.setHasMinim(sc.isHasMinim());
            customerspecialcharge.setMinimumAmount(sc.getMinimumAmount());
            customerspecialcharge.setHasMaxim(sc.isHasMaxim());
            customerspecialcharge.setMaximumAmount(sc.getMaximumAmount());
            customerspecialcharge.setEnableBillAssure(sc.isEnableBillAssure());

            //Apply the customer's active price, if any.
            Date currentDate = new Date(ABSCalendar.getInstance().getTime()
                    .getTime());
            // Unlike loadAll, the active price lists are fetched on every call of this method.
            ArrayList priceLists = pdPrices.getAllActivePriceLists(
                    customerspecialcharge.getCustomer(),
                    10, currentDate, true);

            GenericSpecialChargePrice gp = pdPrices.findSpecialChargePrice(
                        priceLists, customerspecialcharge,
                        customerspecialcharge.getCustomer(), currentDate);

            // The ones that count in the case of a CustomerSpecialCharge!
            if (gp != null) {
                // The same overlay as in loadAll, except that the min and max flags are only ever
                // switched on here. A -999 bound leaves the flag that was copied from the charge
                // unchanged, while the amount is still replaced.
                if (customerspecialcharge.isFixedAmount()) {
                    customerspecialcharge.setNewAmount(gp.getPrice());
                } else {
                    customerspecialcharge.setNewPercentage(
                            gp.getPercentage());
                    customerspecialcharge.setMinimumAmount(
                            gp.getMinimumAmount());
                    if (gp.getMinimumAmount() != -999d) {
                        customerspecialcharge.setHasMinim(true);
                    }
                    customerspecialcharge.setMaximumAmount(
                            gp.getMaximumAmount());
                    if (gp.getMaximumAmount() != -999d) {
                        customerspecialcharge.setHasMaxim(true);
                    }
                }
            }

            // Columns 1 and 2 are the keys already held by po, so reading starts at column 3.
            customerspecialcharge.setSystemUserID(rs.getLong(3));
            customerspecialcharge.setTimestamp(rs.getTimestamp(4));

            // getLong gives 0 for NULL, so wasNull decides whether a tax group is set.
            long id = rs.getLong(5);
            if (rs.wasNull()) {
                customerspecialcharge.setTaxGroup(null);
            } else {
                customerspecialcharge.setTaxGroup(new TaxGroup(id));
            }

            // Columns 7 and 8 are read only when a business unit exists.
            id = rs.getLong(6);
            if (rs.wasNull()) {
                customerspecialcharge.setBusinessUnit(null);
            } else {
                customerspecialcharge.setBusinessUnit(new BusinessUnit(id));
                customerspecialcharge.getBusinessUnit().setCode(rs.getString(7));
                customerspecialcharge.getBusinessUnit().setDescription(rs.getString(8));
            }

            // Beyond what loadAll loads, this also fetches the special charge tax group for the
            // customer and charge pair.
            if (loadTaxes) {
                if (customerspecialcharge.getTaxGroup() != null) {
                    genericLoadInfo(customerspecialcharge.getTaxGroup());
                }

                customerspecialcharge.setAllTurnoverGroups(
                    pdCustomerSpecialChargeTogDef.loadAll(
                        customerspecialcharge.getCustomer().getID(), customerspecialcharge.getID()));

                customerspecialcharge.setSpecialChargeTaxGroup(pdSpecialCharge
                        .getSpecialChargeTaxGroup(customerspecialcharge
                                .getCustomer().getID(),
                                customerspecialcharge.getID()));
            }
        } catch (SQLException ex) {
            // Only SQLException is caught here, so any other exception propagates to the caller.
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Failures while closing are passed to the handler too.
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Binds one CREATE or STORE statement prepared by the caller. Positions 1-6 follow the column
     * order of both the insert and the SET list, and an update adds the two keys at 7 and 8. The
     * customer ID always comes from parentID, not from po. The returned ID is the special charge
     * ID, because the key is composite and nothing is generated.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po,
            long sysUserID, boolean createOperation) throws SQLException {

        CustomerSpecialCharge customerspecialcharge = (CustomerSpecialCharge) po;

        stmt.setLong(1, parentID);                               // customer_id
        stmt.setLong(2, customerspecialcharge.getID());          // specialcharge_id

        int index = 3;

        stmt.setLong(index++, sysUserID);                        // systemuser_id
        // The stored timestamp is the time of this write, not the object's own timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); // timestamp

        if (customerspecialcharge.getTaxGroup() == null) {
            // A missing tax group is written as SQL NULL of type NUMERIC, which the loaders turn
            // back into null through wasNull.
            stmt.setNull(index++, java.sql.Types.NUMERIC);       // taxgroup_id
        } else {
            stmt.setLong(index++, customerspecialcharge.getTaxGroup().getID());
        }

        if (customerspecialcharge.getBusinessUnit() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);       // businessunit_id;
        } else {
            stmt.setLong(index++, customerspecialcharge.getBusinessUnit().getID());
        }

        // The WHERE keys repeat the SET values, so an update rewrites the row in place and cannot
        // move it to another key.
        if (!createOperation) {
            stmt.setLong(index++, parentID);                     // customer_id
            stmt.setLong(index++, customerspecialcharge.getID());// specialcharge_id
        }

        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND. An insert's row count is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return customerspecialcharge.getID();
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, CustomerSpecialCharge po,
                       long sysUserID) throws SQLException {
        // Insert form of the shared binder.
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, CustomerSpecialCharge po,
                      long sysUserID) throws SQLException {
        // Update form. It fails with NO_DATA_FOUND when the pair does not exist.
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    public void remove(long customer_id, long specialcharge_id) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, customer_id);
            stmt.setLong(2, specialcharge_id);
            int rows = stmt.executeUpdate();

            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     *
     * @param customer_id   Customer ID
     * @param specialcharge_id SpecialCharge ID
     * @throws ServerArchipelException Exception
     */
    @Override
    public void removeRecordsAndConnectedCharges(long customer_id, long specialcharge_id)
            throws ServerArchipelException {
        // Remove the record from CUSTOMERSPECIALCHARGE.
        remove(customer_id, specialcharge_id);

        // Remove the turnover group definitions and the prices of the
        // combination, then the charge from the customer's templates.
        ArrayList columns = new ArrayList();
        // The column names and values pair up by position and are reused for both tables below.
        columns.add("CUSTOMER_ID");
        columns.add("SPECIALCHARGE_ID");
        ArrayList values = new ArrayList();
        values.add(customer_id);
        values.add(specialcharge_id);
        // Turnover group definitions, then prices, of this customer and charge pair.
        removeRecords("CUSTOMERSPECIALCHARGETOGDEF", columns, values);
        removeRecords("CUSTOMERSPECIALCHARGEPRICE", columns, values);

        // Finally unlinks the charge from the customer's weighing-category templates.
        removeConnectedCharges(customer_id, specialcharge_id);
    }

    /**
     * Base-class delete form. Unlike the public remove, it runs without checking how many rows
     * were affected.
     */
    @Override
    protected void remove(PreparedStatement stmt, long parentID, CustomerSpecialCharge po)
            throws SQLException {
        CustomerSpecialCharge csc = po;
        stmt.setLong(1, parentID);
        stmt.setLong(2, csc.getID());
        stmt.execute();
    }
    

    /**
     * Stores the turnovergroups side of the CustomerSpecialChargeTogDef.
     */
    @Override
    protected void actionsAfterStore(CustomerSpecialCharge po)
        throws ServerArchipelException  {
        // The turnover groups are written under the customer ID from getParentID and the special
        // charge ID.
        CustomerSpecialCharge customerspecialcharge = po;
        // The turnover groups are stored under the customer and special charge IDs. This relies on
        // actionsAfterStore running after the charge row itself is written.
        pdCustomerSpecialChargeTogDef.storeAll(getParentID(customerspecialcharge), customerspecialcharge.getID(),
            customerspecialcharge.getAllTurnoverGroups());
    }

    /** A new charge's turnover groups are stored as a stored one's. */
    @Override
    protected void actionsAfterCreate(CustomerSpecialCharge po) throws ServerArchipelException {
        // A new charge's turnover groups are written exactly as on store.
        actionsAfterStore(po);
    }
    
    @Override
    public long getParentID(PersistentObject po) {
        CustomerSpecialCharge customerspecialcharge = (CustomerSpecialCharge)po;
        return customerspecialcharge.getCustomer().getID();
    }
    
    /**
     * Returns the error message for a FK error.
     * The convention is as follows:
     * <className><ID> with the class name being translated and
     * being followed by its ID.
     */
    @Override
    public String getErrorMessage(PersistentObject po) {
        // Example: for ID 42 it returns the translated Customerspecialcharge text followed by "
        // 42".
        CustomerSpecialCharge customerspecialcharge = (CustomerSpecialCharge)po;
        return getResourceBundle().getString("Customerspecialcharge")
            + " " + customerspecialcharge.getID();
    }
    
    /**
     * Returns the <i>CustomerSpecialCharge</i> identified by the given code.
     *
     * @param customerID  : CUSTOMER_ID.
     * @param code        : SC.CODE (SpecialCharge Code).
     *
     * @throws ServerArchipelException Exception
     *
     * @return The found customer special charge (if exists)
     */
    @Override
    public CustomerSpecialCharge getCustomerSpecialCharge(long customerID,
                    String code) throws ServerArchipelException {
        // Finds the customer's assignment by special charge code and fills only ID, bounds, fixed
        // flag, amounts and start date from SPECIALCHARGE. No customer, description or price-list
        // values are set. It returns null when nothing matches or when the handler returns after
        // an exception. If several rows match, only the first is used.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            //find the customer special charge
            String sqlStatement =
                    "select A.SPECIALCHARGE_ID, B.MINIMUMAMOUNT, B.MAXIMUMAMOUNT, B.FIXEDAMOUNT, B.NEWAMOUNT, B.OLDAMOUNT, B.STARTDATE FROM CUSTOMERSPECIALCHARGE A,SPECIALCHARGE B " +
                    "WHERE A.CUSTOMER_ID = ? "+
                    "AND A.SPECIALCHARGE_ID = B.SPECIALCHARGE_ID " +
                    "AND B.CODE = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setString(2, code);
            rs = stmt.executeQuery();
            if (!rs.next()) return null;

            CustomerSpecialCharge customerspecialcharge = new CustomerSpecialCharge(rs.getLong(1));
            // getDouble yields 0 for NULL. When wasNull is true, the bound is marked absent and
            // its amount is set to 0.
            double min=rs.getDouble(2);
            if (rs.wasNull()) {
                customerspecialcharge.setHasMinim(false);
                customerspecialcharge.setMinimumAmount(0d);
            } else {
                customerspecialcharge.setHasMinim(true);
                customerspecialcharge.setMinimumAmount(min);
            }

            double max=rs.getDouble(3);
            if (rs.wasNull()) {
                customerspecialcharge.setHasMaxim(false);
                customerspecialcharge.setMaximumAmount(0d);
            } else {
                customerspecialcharge.setHasMaxim(true);
                customerspecialcharge.setMaximumAmount(max);
            }
            // Only the exact string Y counts as fixed amount; null or any other value gives false.
            customerspecialcharge.setFixedAmount("Y".equals(rs.getString(4)));
            // the amounts before and from the start date
            customerspecialcharge.setNewAmount(rs.getDouble(5));
            // Columns 5 to 7: the amounts before and from the start date, and the start date
            // itself.
            customerspecialcharge.setOldAmount(rs.getDouble(6));
            customerspecialcharge.setStartDate(rs.getTimestamp(7));
            return customerspecialcharge;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Checks if the given <i>Special Charge Code</i> is assigned to the given 
     * <i>Customer</i>.
     *
     * @param customerID  : CUSTOMER_ID.
     * @param code        : SC.CODE (SpecialCharge Code).
     *
     * @throws ServerArchipelException Exception
     *
     * @return TRUE - if the CUSTOMER has the Special Charge Cod. FALSE otherwise.
     */
    @Override
    public boolean isCustomerSpecialCharge(long customerID, String code) throws ServerArchipelException {
        // True as soon as one row exists for the customer and code. False when there is none, and
        // also when the handler returns after an exception.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            //find the customer special charge
            String sqlStatement =
                "select A.SPECIALCHARGE_ID FROM CUSTOMERSPECIALCHARGE A,SPECIALCHARGE B " +
                "WHERE A.CUSTOMER_ID = ? "+
                "AND A.SPECIALCHARGE_ID = B.SPECIALCHARGE_ID " +
                "AND B.CODE = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setString(2, code);
            rs = stmt.executeQuery();
            if (!rs.next()) return false;
            
            return true;
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Deletes the charge from every WCPCSPECIALCHARGE row under any weighing-category entry of
     * this customer. Deleting nothing is not an error.
     */
    public void removeConnectedCharges(long customerID, long specialChargeID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Delete the combinations with the given ID in WCPCSPECIALCHARGE
            // belonging to the Customer's Templates.
            String sqlStatement =
                "  delete "
                + "    from wcpcspecialcharge wcsp " 
                + "   where wcsp.specialcharge_id = ? " 
                + "     and wcsp.weighingcategpercustomer_id in " 
                + "         (select wcpc.weighingcategpercustomer_id " 
                + "            from weighingcategpercustomer wcpc "
                + "           where wcpc.customer_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            // Bound in the order of the SQL, charge first and customer second, which is the
            // reverse of the method's arguments.
            stmt.setLong(1, specialChargeID);
            stmt.setLong(2, customerID);

            stmt.execute();
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    
    /**
	 * Creates and stores Customer SpecialCharges
	 * @param customerID
	 * @param specialCharges List of SpecialCharges
	 *	           
	 * @throws ServerArchipelException
	 *
	 * @return List of CustSpecialCharges
	 */    
	@Override
	public List storeCustomerSpecialCharge(long customerID, List specialCharges) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// Returned as an empty list if an SQLException is handled before the reload.
		List <SpecialCharge> custSpecialCharges = new ArrayList();
		try {
			// Avoid NPE if a null list is passed
		    if (specialCharges == null) return Collections.emptyList();
		        
			// One CREATE statement is reused for every insert. All six parameters are rebound on
			// each pass, so no value carries over from the previous element.
			stmt = con.prepareStatement(CREATE);
			Iterator it = specialCharges.iterator();
			
			while (it.hasNext()) {
				SpecialCharge specialcharge = (SpecialCharge)(it.next());
				
				if (specialcharge.getDbFlag() == 'D') {
					// Uses its own statements, so the shared insert statement is not affected.
					removeRecordsAndConnectedCharges(customerID, specialcharge.getID());
				} else if (specialcharge.getDbFlag() == 'I')  {	
					stmt.setLong(1, customerID); 				// customer_id
					stmt.setLong(2, specialcharge.getID()); 	// specialcharge_id
					
					int index = 3; 
					// The acting user comes from the base class, not from the list element.
					stmt.setLong(index++, getSysUserID()); 		// systemuser_id
					stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis())); // timestamp
					
					if (specialcharge.getTaxGroup() == null) {
						stmt.setNull(index++, java.sql.Types.NUMERIC); // taxgroup_id
					} else {
						stmt.setLong(index++, specialcharge.getTaxGroup().getID());
					}
					
					// Only CustomerSpecialCharge elements can supply a business unit; a plain
					// SpecialCharge is always written with a NULL business unit.
					if ((specialcharge instanceof CustomerSpecialCharge) 
						 && (((CustomerSpecialCharge)specialcharge).getBusinessUnit() != null)) {
						stmt.setLong(index++, ((CustomerSpecialCharge)specialcharge).getBusinessUnit().getID());
					} else {
						stmt.setNull(index++, java.sql.Types.NUMERIC);
					}
					stmt.execute();
				}
			}
			// Reloads with loadPrices true and the other flags false, so the result reflects the
			// inserts and removals just made.
			custSpecialCharges = loadAll(customerID, false, false, false, true, false);
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);	
		} finally {
			DbUtils.close(stmt);
		}
		return custSpecialCharges;
	 }
	
	/**
	 * Returns the customer's charge for the code with only the customer, the fixed flag and the
	 * min and max bounds filled. The bounds come from the master charge first, then from the
	 * active price for percentage charges.
	 */
	@Override
	public CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerID, String code) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        try {
       
            String sqlStatement =
                    "select A.SPECIALCHARGE_ID FROM CUSTOMERSPECIALCHARGE A, SPECIALCHARGE B " +
                    "WHERE A.CUSTOMER_ID = ? "+
                    "AND A.SPECIALCHARGE_ID = B.SPECIALCHARGE_ID " +
                    "AND B.CODE = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setString(2, code);
            rs = stmt.executeQuery();
            // No assignment for this code gives null.
            if (!rs.next()) return null;

            CustomerSpecialCharge customerspecialcharge = new CustomerSpecialCharge(rs.getLong(1));
            customerspecialcharge.setCustomer(new Customer(customerID));
            
            //Load the thing from SPECIALCHARGE
            SpecialCharge sc = new SpecialCharge(customerspecialcharge.getID());
            // These are the master defaults. A fixed-amount charge keeps them, because the price
            // overlay below applies only to non-fixed charges.
            genericLoadInfo(sc);
            customerspecialcharge.setFixedAmount(sc.isFixedAmount());
            customerspecialcharge.setHasMinim(sc.isHasMinim());
            customerspecialcharge.setMinimumAmount(sc.getMinimumAmount());
            customerspecialcharge.setHasMaxim(sc.isHasMaxim());
            customerspecialcharge.setMaximumAmount(sc.getMaximumAmount());
            
            //Apply the customer's active price, if any.
            Date currentDate = new Date(ABSCalendar.getInstance().getTime()
                      .getTime());
            ArrayList priceLists = pdPrices.getAllActivePriceLists(
                    		customerspecialcharge.getCustomer(),
                            10, currentDate, true);

            GenericSpecialChargePrice gp = pdPrices.findSpecialChargePrice(
                            priceLists, customerspecialcharge, 
                            customerspecialcharge.getCustomer(), 
                            currentDate);
                
             // The ones that count in the case of a CustomerSpecialCharge!
            if (gp != null) {
                // Example: a price with min -999 and max 80 gives hasMinim false and hasMaxim
                // true, with the amounts set to -999 and 80.
                if (!customerspecialcharge.isFixedAmount()) {
                    customerspecialcharge.setHasMinim(gp.getMinimumAmount() != -999d);
                    customerspecialcharge.setHasMaxim(gp.getMaximumAmount() != -999d);
                    customerspecialcharge.setMinimumAmount(gp.getMinimumAmount());
                    customerspecialcharge.setMaximumAmount(gp.getMaximumAmount());
                }
            }

            return customerspecialcharge;
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }	
		
	}
	
	/**
	 * Checks if the given special charge (optionally for the given customer)
	 * has a related special invoice line type.
	 * @param customerID the Customer to check, or -1 for none
	 * @param SpecialChargeID the SpecialCharge to check
	 * @throws ServerArchipelException
	 * @return true if such an invoice line type exists
	 */
	@Override
	public boolean hasSpecialInvoiceLineType(long customerID, long SpecialChargeID) throws ServerArchipelException {
		// Counts invoice line type links of the given type value for the charge. A customer ID
		// above -1, zero included, also requires the customer to hold the charge; any negative ID
		// checks the charge alone. The result is false if the handler returns after an exception.
		boolean hasSpecialInvoiceLineType = false;
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	String sqlStatement;
        	if (customerID > -1 ){
        		sqlStatement = "select count(1) " 
							+  "  from customerspecialcharge cs, " 
							+  "            invoicelinetypecharge ic, " 
							+  "            invoicelinetype       ilt " 
							+  "      where cs.customer_id = ? " 
							+  "        and ic.specialcharge_id = ? " 
							+  "        and ic.specialcharge_id = cs.specialcharge_id " 
							+  "        and ilt.invoicelinetype_id = ic.invoicelinetype_id " 
							+  "        and ilt.type = ?  " ; 
        	} else {
        		sqlStatement = "select count(1) " 
							+  "  from invoicelinetypecharge ic, " 
							+  "      invoicelinetype       ilt " 
							+  " where ic.specialcharge_id = ? " 
							+  "      and ilt.invoicelinetype_id = ic.invoicelinetype_id " 
							+  "      and ilt.type = ?  " ; 
        	}
        	
        	// With a customer, the placeholders are 1 customer, 2 charge, 3 type. Without one they
        	// are 1 charge, 2 type.
        	int index = 1;
        	
        	stmt = con.prepareStatement(sqlStatement);
        	
        	if (customerID > -1)
        		stmt.setLong(index++, customerID);
			
			stmt.setLong(index++, SpecialChargeID);
			stmt.setInt(index++, 16);
            
			rs = stmt.executeQuery();
			
			if (rs.next() == false) {
            	throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
			
			// Any count above zero means at least one linked invoice line type of that type
			// exists.
			long rows = rs.getLong(1);
			
			if (rows > 0)
				hasSpecialInvoiceLineType = true;
			
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }	
        
		return hasSpecialInvoiceLineType;
	}
	
	/**
	 * Removes from the customer the special charges which have a price
	 * in the given general price list.
	 * @param customerID
	 * @param generalPriceListID
	 * @throws ServerArchipelException
	 */
	@Override
	public void removeCustomerSpecialChargeForProcessing(long customerID
			, long generalPriceListID) throws ServerArchipelException {
		
		// Deletes the customer's assignments for every charge that has a price in the given
		// general price list. Unlike removeRecordsAndConnectedCharges, it leaves the turnover
		// definitions, prices and template links in place, and it does not check the row count.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = "delete from customerspecialcharge csc "
				+ " where csc.customer_id = ? " 
				+ "   and csc.specialcharge_id in " 
				+ "       (select gscp.specialcharge_id " 
				+ "          from generalspecialchargeprice gscp " 
				+ "        where gscp.generalpricelist_id = ?)";
			
			stmt = con.prepareStatement(sqlStatement);
		
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, generalPriceListID);
		
			stmt.executeUpdate();
		} catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		
	}
	
	
	/**
	 * Get Plant from customer's default business unit
	 * @param customerID
	 * @return, plantID
	 * @throws ServerArchipelException
	 */
	public long getPlantForCustomer(long customerID) throws ServerArchipelException {
		
		//Get the Plant for this Customer (from the Default BU)
		SelectionCriteria sc = new SelectionCriteria();
	    // The 1 = 1 gives a WHERE clause that the conditions held in the SelectionCriteria can
	    // follow.
	    String sql =
		    "select bu.plant_id  " 
		    + "from customer c "
		    + "  join businessunit bu on c.defaultbusinessunit_id=bu.businessunit_id "
		    + "  where 1 = 1 ";

        sc.addCondition("C.CUSTOMER_ID", SelectionCriteria.EQUAL,
        		Long.valueOf(customerID),
                9);
	    
	    // The single selected value is converted with -1 passed as the default, and the result is
	    // widened to long.
	    long plantID = ABSNumberUtils.toInt(selectOneColumnGeneric(Transaction
	            .getConnection(), sql, sc), -1);
		
	    return plantID;
	}
	
	/**
	 * Get all special charges of a customer
	 * 
     * @param customerID
     * @return, ArrayList with all the customer special charges 
     * @throws ServerArchipelException
	 */
	
	@Override
	public ArrayList getCustomerSpecialCharges(long customerID) throws ServerArchipelException {
		// A null code means no code filter, so every charge of the customer is returned.
		return getCustomerSpecialCharges(customerID, null);
	}
	
	@Override
	public ArrayList getCustomerSpecialCharges(long customerID, String specialChargeCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            // The code condition and its placeholder are added only when a code is given, and the
            // bind step below checks the same null test.
            String sqlStatement =
            	  "select SC.SPECIALCHARGE_ID, SC.TURNOVERGROUP_ID \r\n"
        		+ "  from SPECIALCHARGE SC, CUSTOMERSPECIALCHARGE CSC\r\n"
        		+ " where CSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID\r\n"
        		+ "  and CSC.CUSTOMER_ID = ? "
        		+ (specialChargeCode != null ? "and SC.CODE = ? " : "");
            
            stmt = con.prepareStatement(sqlStatement);
        	int index = 1;
        	stmt.setLong(index++, customerID);
        	
        	if(specialChargeCode != null) {
        		stmt.setString(index++, specialChargeCode);
        	}
            
            rs = stmt.executeQuery();
            
            // Each row costs several further queries: load fills the charge from LOAD plus the
            // price overlay without tax details, the customer is fully loaded, and so is the
            // turnover group.
            while(rs.next()) {
            	CustomerSpecialCharge customerspecialcharge = new CustomerSpecialCharge(rs.getLong(1));
            	customerspecialcharge.setCustomer(new Customer(customerID));
            	load(customerspecialcharge);
    			
            	pdCustomer.load(customerspecialcharge.getCustomer());
            	
            	// SPECIALCHARGE.TURNOVERGROUP_ID. NULL leaves the turnover group unset; otherwise
            	// its details are loaded.
            	long idTurnoverGroup = rs.getLong(2);
    			if (rs.wasNull()) {
    				customerspecialcharge.setTurnoverGroup(null);
    			} else {
    				customerspecialcharge.setTurnoverGroup(new TurnoverGroup(idTurnoverGroup));
    				genericLoadInfo(customerspecialcharge.getTurnoverGroup());
    			}
    			
    			al.add(customerspecialcharge);
            }
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
		return al;
		
	}
	
	/**
	 * Check if customer has one or more special charges on pricelist with priority more higher
	 * compared with other priceslists for specific contract ID
	 * 
     * @param customerID
     * @param contractID
     * @return, DTOActiveDesc
     * @throws ServerArchipelException
	 */
	
	@Override
	public DTOActiveDesc hasCustomerSpecialChargePrice(long customerID, long contractID) throws ServerArchipelException {
		// Lists the codes of the customer's charges that have a customer-specific price on the
		// customer's own price lists active today. Rows are excluded when an active general price
		// list named after the contract's code has a smaller PRIORITY value. If any rows match,
		// the result is marked active and its description holds the codes; otherwise the DTO is
		// returned as constructed.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DTOActiveDesc specialChargesCodes = new DTOActiveDesc();
        try {
            String sqlStatement =
        		"select SC.CODE\r\n"
    			+ "  from CUSTOMERSPECIALCHARGE CSC\r\n"
    			+ "  join PRICELISTPERCUSTOMER PLPC\r\n"
    			+ "    on PLPC.CUSTOMER_ID = CSC.CUSTOMER_ID\r\n"
    			+ "  join CUSTOMERSPECIALCHARGEPRICE CSCP\r\n"
    			+ "    on CSCP.CUSTOMER_ID = CSC.CUSTOMER_ID\r\n"
    			+ "   and CSCP.SPECIALCHARGE_ID = CSC.SPECIALCHARGE_ID\r\n"
    			+ "  join SPECIALCHARGE SC\r\n"
    			+ "    on SC.SPECIALCHARGE_ID = CSC.SPECIALCHARGE_ID\r\n"
    			+ " where CSC.CUSTOMER_ID = ?\r\n"
    			+ "   and PLPC.PRICETYPE = ?\r\n"
    			+ "   and PLPC.DATEACTIVE <= ?\r\n"
    			+ "   and PLPC.DATEINACTIVE >= ?\r\n"
    			+ "   and CSCP.STARTDATE <= ?"
    			+ "   and PLPC.GENERALPRICELIST_ID is null"
    			+ "   and not exists (select 1"
    			+ "                   from PRICELISTPERCUSTOMER P, GENERALPRICELIST GPL"
    			+ "                  where P.CUSTOMER_ID = CSC.CUSTOMER_ID"
    			+ "                    and GPL.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID"
    			+ "                    and GPL.CODE = (select C.CODE from CONTRACT C where C.CONTRACT_ID = ?)"
    			+ "                    and P.GENERALPRICELIST_ID is not null"
    			+ "                    and P.PRICETYPE = ?"
    			+ "                    and P.DATEACTIVE <= ?"
    			+ "                    and P.DATEINACTIVE >= ?"
    			+ "                    and P.PRIORITY < PLPC.PRIORITY)" 
    			+ "\torder by PLPC.PRIORITY asc";
            
            stmt = con.prepareStatement(sqlStatement);
            Timestamp currentDate = new Timestamp(System.currentTimeMillis());
        	// Nine placeholders: customer, price type, three dates for the outer list and the
        	// price start, contract, price type again, and two dates for the general list inside
        	// the NOT EXISTS.
        	int index = 1;
        	stmt.setLong(index++, customerID);
        	stmt.setInt(index++, 10);
        	stmt.setTimestamp(index++, currentDate);
            stmt.setTimestamp(index++, currentDate);
            stmt.setTimestamp(index++, currentDate);
            stmt.setLong(index++, contractID);
            stmt.setInt(index++, 10);
            stmt.setTimestamp(index++, currentDate);
            stmt.setTimestamp(index, currentDate);
            
            rs = stmt.executeQuery();
            
            StringBuilder nonCompliantSpecialChargesCodes;
            
            if (rs.next()) {
            	nonCompliantSpecialChargesCodes = new StringBuilder();
            	
            	// Each code is followed by a space, so codes A1 and B2 give "A1 B2 " with a
            	// trailing space. The order follows PLPC.PRIORITY ascending.
            	do {
            		nonCompliantSpecialChargesCodes.append(rs.getString(1) + " ");
                } while(rs.next());
            	
            	specialChargesCodes.setActive(true);
            	specialChargesCodes.setDescription(nonCompliantSpecialChargesCodes.toString());
            }
            
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
		return specialChargesCodes;
	}
	/***
	 * @param customerID the customer id
	 * @return refreshed list of all the special charges/
	 * @throws ServerArchipelException 
	 */
	@Override
	public List<SpecialCharge> refreshAllSpecialCharges(long customerID)
			throws ServerArchipelException {
		// Reloads with prices and contract data but without taxes, per-weight filtering or invoice
		// descriptions.
		return this.loadAll(customerID,
				false, 				//loadtaxes, 
				false, 				//onlyPerWeight, 
				false, 				//loadDescriptionForInvoice, 
				true, 				//loadPrices,
				true);				//loadContract		
	} 

	/**
	 * Checks if a given special charge is used in some customer.
	 * 
	 * @param specialChargeID
	 * @return true if at least one customer uses the special charge
	 * @throws ServerArchipelException
	 */
	@Override
    public boolean existsCustomerUsingSpecialCharge(long specialChargeID)
    		throws ServerArchipelException {
		// The ROWNUM = 1 condition stops the scan at the first assignment found. The result stays
		// false when nothing matches or when the handler returns after an exception.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        
        try {
            String sqlStatement =
        		"select 1\n"
        	  + "  from CUSTOMERSPECIALCHARGE CSC\n"
        	  + " where CSC.SPECIALCHARGE_ID = ?\n"
        	  + "   and ROWNUM = 1\n";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, specialChargeID);
            rs = stmt.executeQuery();
            
            result = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return result;
    }
	/**
	 * @param customerID the customer id
	 * @return true if at least one customer's special charge has 
	 * more than one delivery day
	 * @throws ServerArchipelException 
	 */
	@Override
	public boolean existsCustomerSpecialChargeForBM6(long customerID) throws ServerArchipelException {
		// True when the customer holds any charge whose DELIVERYDAYS is greater than 1. False when
		// there is none, or when the handler returns after an exception.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
      
        try {
            String sqlStatement =
        		"select 1\n"      
        		+ "  from CUSTOMERSPECIALCHARGE CSC\n"
    			+ "  join SPECIALCHARGE SC\n"
    			+ "    on SC.SPECIALCHARGE_ID = CSC.SPECIALCHARGE_ID\n"
    			+ " where CSC.CUSTOMER_ID = ?\n"
    			+ "   and SC.DELIVERYDAYS > 1";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            
            return rs.next(); 
		} 
		catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}
}
