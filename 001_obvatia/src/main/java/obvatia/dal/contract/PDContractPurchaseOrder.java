/*
 * Persists and queries contract purchase orders (rows of CONTRACTPURCHASEORDER) over JDBC, taking
 * the connection of the current Transaction for every statement. The base class drives create,
 * store and remove through the SQL strings passed to its constructor, while this class binds their
 * parameters in createOrStore. After those statements run, the actionsAfterCreate and
 * actionsAfterStore hooks write the invoice-line-type link rows and, after a create, the PO lines.
 * Each read method builds its SQL, binds parameters in the exact order the placeholders appear,
 * maps rows by a running column index into domain objects or DTOs, and passes any caught exception
 * to ExceptionHandlerServer.handle. Shared SQL fragments for percentage remaining, estimated weeks
 * remaining and weeks to expiry are reused in selects, filters and sortable columns.
 */
package obvatia.dal.contract;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.customer.PDCurrency;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.DTOCode;
import obvatia.dto.contract.DTOContractPOMonitor;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomer;
import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Data access object for ContractPurchaseOrder, plugged into the PDPOChild create/store/load
 * cycle, with extra finder and update methods for combos, invoicing and the purchase order monitor
 * grid.
 */
@Repository
public final class PDContractPurchaseOrder extends PDPOChild<ContractPurchaseOrder> implements  IPDContractPurchaseOrder {

    /**
     * Loads and rewrites the rows of the CONTRACTPOINVOICELINETYPE link table through the three
     * statements declared below.
     */
    private IPDInvoiceLineType pdInvoiceLineType;
    /**
     * Supplies the special size definition ID (getSizeStarID), which the product-line filters
     * accept as a wildcard next to the requested size.
     */
    private IPDSizeDefinition pdSizeDefinition;
	/**
	 * Reads customer DTOs per purchase order in getCollection and carries out the PO replacement
	 * after a create in actionsAfterCreate.
	 */
	private IPDContractPOCustomer pdContractPOCustomer;

    /**
     * Link-table statements for invoice line types; the placeholders are the purchase order ID,
     * then the invoice line type ID, and for the insert also the user ID and timestamp, in that
     * order.
     */
    public static final String LOAD_CONTRACTPOINVOICELINETYPE = "select CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? ";
    public static final String ADD_CONTRACTPOINVOICELINETYPE = "insert into CONTRACTPOINVOICELINETYPE(CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
    public static final String REMOVE_CONTRACTPOINVOICELINETYPE = "delete from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ? ";
    /**
     * Percentage of the PO value not yet invoiced; with VALUE 1000 and INVOICEDAMOUNT 250 it
     * yields (1 - 0.25) * 100 = 75, and a VALUE of zero or less yields 0 so there is no division
     * by zero.
     */
    private static final String sqlForPercentageRemaining = "       case          when CPO.VALUE > 0 then           (1 - (CPO.INVOICEDAMOUNT / CPO.VALUE)) * 100          else           0        end";
    /**
     * Estimated weeks left, from the invoicing rate so far. Over-invoiced gives 0; with VALUE
     * 1000, INVOICEDAMOUNT 400 and 10 whole weeks since STARTDATE the rate is 40 a week, giving
     * 600 / 40 = 15. Under one whole week, remaining is divided by the invoiced sum itself (1000
     * and 250 give 3). Nothing invoiced falls back to whole weeks until EXPIRATIONDATE, else 0.
     * Oracle date subtraction gives days, hence the division by 7. The fragment refers to alias
     * CPO, so every query using it must alias the table so.
     */
    private static final String sqlForEstimatedWeeksRemaining = "       case          when CPO.INVOICEDAMOUNT > 0 and CPO.INVOICEDAMOUNT > CPO.VALUE then           0          when cast((sysdate - CPO.STARTDATE) / 7 as integer) > 0 and               CPO.INVOICEDAMOUNT > 0 then           cast((CPO.VALUE - CPO.INVOICEDAMOUNT) /                (CPO.INVOICEDAMOUNT /                cast((sysdate - CPO.STARTDATE) / 7 as integer)) as                integer)          when CPO.INVOICEDAMOUNT > 0 then           cast((CPO.VALUE - CPO.INVOICEDAMOUNT) /                (CPO.INVOICEDAMOUNT) as integer)          when CPO.EXPIRATIONDATE > sysdate then           cast((CPO.EXPIRATIONDATE - sysdate) / 7 as integer)          else           0        end";
    /**
     * Whole weeks until expiry using Oracle day arithmetic; an expiry 21 days ahead gives 3, an
     * expiry already passed gives 0.
     */
    private static final String sqlForExpiresWeeks = "       case          when CPO.EXPIRATIONDATE > sysdate then           cast((CPO.EXPIRATIONDATE - sysdate) / 7 as integer)          else           0        end";

    /**
     * The same insert, update and delete strings go both to the base constructor and to the
     * inherited CREATE, STORE and REMOVE fields; LOAD is the single-row select used by loadInfo.
     */
    public PDContractPurchaseOrder() {

        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        // Sets the inherited additional-columns holder to a single-cell array.
        additionalColumnsByRowNum = new Object[1][1];
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // Convenience form that returns every matching purchase order, expired or not.
        return getCollection(sc, false);
    }

    @Override
	public ArrayList getCollection(SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList al = null;
        ContractPurchaseOrder contractpurchaseorder;
        try {
            // The select list order is the read order in the loop below; adding or moving a column
            // means shifting every later index. The trailing "where 0=0" lets optional conditions
            // be appended with a plain AND.
            String sqlStatement = "  select cpo.CONTRACTPURCHASEORDER_ID, cpo.CONTRACT_ID, cpo.PURCHASEORDERNUMBER, cpo.STARTDATE, cpo.EXPIRATIONDATE, cpo.VALUE, \n" +
					"        cpo.INVOICEDAMOUNT, cpo.WARNPERCENTAGE, cpo.WARNDAYS, cpo.CLOSEACTION, cpo.MAXPERCENTAGE, cpo.INVOICELINETYPESPERPO, cpo.BUSINESSUNIT_ID, \n" +
					"        cpo.SYSTEMUSER_ID, cpo.TIMESTAMP, bu.code, bu.description, cpo.SINGLECUSTOMERPO, \n" + sqlForEstimatedWeeksRemaining +
					" from CONTRACTPURCHASEORDER cpo\n" +
					" left outer join businessunit bu on cpo.businessunit_id=bu.businessunit_id \n" +
					" where 0=0";
            // Active means not yet expired, or still having unspent value while CLOSEACTION is 0;
            // a PO past expiry with another close action is dropped.
            if (showOnlyActive) {
				sqlStatement += " and (cpo.expirationdate >= sysdate or" +
								"      (cpo.value > cpo.invoicedamount and cpo.closeaction = 0))";
			}
			
            // getSQLWhere yields null when sc has no generic conditions; binding is then skipped
            // so the placeholder count stays zero.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND ".concat(sqlWhere));

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size is only used as the starting capacity of the list.
            al = new ArrayList(rs.getFetchSize());
            contractpurchaseorder = null;

            while (rs.next()) {

                int index = 1;

                contractpurchaseorder = new ContractPurchaseOrder(rs.getLong(index++));

                contractpurchaseorder.setContract(new Contract(rs.getLong(index++)));
                contractpurchaseorder.setPurchaseOrderNumber(rs.getString(index++));
                contractpurchaseorder.setStartDate(rs.getDate(index++));
                contractpurchaseorder.setExpirationDate(rs.getDate(index++));
                contractpurchaseorder.setValue(rs.getDouble(index++));
                contractpurchaseorder.setInvoicedAmount(rs.getDouble(index++));
                contractpurchaseorder.setWarnPercentage(rs.getDouble(index++));
                contractpurchaseorder.setWarnDays(rs.getInt(index++));
                contractpurchaseorder.setCloseAction(rs.getInt(index++));
                contractpurchaseorder.setMaxPercentage(rs.getDouble(index++));
                contractpurchaseorder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(index++)));
                // getLong returns 0 for SQL NULL, so wasNull is checked to keep a missing business
                // unit as null rather than a BusinessUnit with ID 0.
                long businessUnitId = rs.getLong(index++);
                if (rs.wasNull())
                	contractpurchaseorder.setBusinessUnit(null);
                else
                	contractpurchaseorder.setBusinessUnit(new BusinessUnit(businessUnitId));
                contractpurchaseorder.setSystemUserID(rs.getLong(index++));
                contractpurchaseorder.setTimestamp(rs.getTimestamp(index++));
				// The business unit code and description come from the outer join and are copied
				// only when a unit exists; otherwise both columns are skipped so the index still
				// lands on SINGLECUSTOMERPO and the weeks-remaining column.
				if (contractpurchaseorder.getBusinessUnit() != null) {
					contractpurchaseorder.getBusinessUnit().setCode(rs.getString(index++));
					contractpurchaseorder.getBusinessUnit().setDescription(rs.getString(index++));
				} else {
					index++;
					index++;
				}   
				contractpurchaseorder.setSingleCustomerPO("Y".equals(rs.getString(index++)));
				contractpurchaseorder.setEstimatedWeeksRemaining(rs.getInt(index++));
                
                // Runs one extra customer lookup per returned row, so large results cost one query
                // per purchase order.
                contractpurchaseorder.setContractPOCustomers(pdContractPOCustomer.getContractPOCustomerDTOsForContractPurchaseOrderID(contractpurchaseorder.getID()));
            
                al.add(contractpurchaseorder);
            }

        } catch (Exception exc) {

            // If the handler returns instead of throwing, the method returns what al holds at that
            // point, which is null when the failure came before the list was created.
            ExceptionHandlerServer.handle(exc);

        } finally {
            try{
                DbUtils.close(rs, stmt);
            }catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }

	@Override
    public void loadInfo(ContractPurchaseOrder po) throws ServerArchipelException {

        ContractPurchaseOrder contractpurchaseorder = po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		
		try {
            stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, contractpurchaseorder.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Column 1 is the ID already on the object, so reading starts at column 2. Unlike
				// getCollection, this select has no business unit code and description columns, so
				// SINGLECUSTOMERPO follows TIMESTAMP directly.
				index = 2;
				contractpurchaseorder.setContract(new Contract(rs.getLong(index++)));
				contractpurchaseorder.setPurchaseOrderNumber(rs.getString(index++));
				contractpurchaseorder.setStartDate(rs.getDate(index++));
				contractpurchaseorder.setExpirationDate(rs.getDate(index++));
				contractpurchaseorder.setValue(rs.getDouble(index++));
				contractpurchaseorder.setInvoicedAmount(rs.getDouble(index++));
				contractpurchaseorder.setWarnPercentage(rs.getDouble(index++));
				contractpurchaseorder.setWarnDays(rs.getInt(index++));
				contractpurchaseorder.setCloseAction(rs.getInt(index++));
				contractpurchaseorder.setMaxPercentage(rs.getDouble(index++));
				contractpurchaseorder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(index++)));
				long businessUnitId = rs.getLong(index++);
				if (rs.wasNull())
					contractpurchaseorder.setBusinessUnit(null);
				else
					contractpurchaseorder.setBusinessUnit(new BusinessUnit(businessUnitId));
				contractpurchaseorder.setSystemUserID(rs.getLong(index++));
				contractpurchaseorder.setTimestamp(rs.getTimestamp(index++));
				contractpurchaseorder.setSingleCustomerPO("Y".equals(rs.getString(index++)));
				contractpurchaseorder.setEstimatedWeeksRemaining(rs.getInt(index++));
			} else
				throw new SQLException("",
						"", 
						ExceptionHandlerServer.NO_DATA_FOUND);
        } catch (Exception exc) {
            ExceptionHandlerServer.handle(exc);
		}
		finally{
            DbUtils.close(rs, stmt);
		}
    }

    @Override
    public void loadDetails(ContractPurchaseOrder po) throws ServerArchipelException {

        ContractPurchaseOrder contractpurchaseorder = po;
        
		// A null business unit means the PO has none, so there is nothing to load.
		if (contractpurchaseorder.getBusinessUnit() != null) { 
			genericLoad(contractpurchaseorder.getBusinessUnit());
		}
		
		// Invoice line types are read through the link table, with the query bound to this PO's ID
		// and the result mapped to the named class.
		contractpurchaseorder.setContractPOInvoiceLineTypes(
				pdInvoiceLineType.loadRelatedChildren(LOAD_CONTRACTPOINVOICELINETYPE,
				contractpurchaseorder.getID(), "obvatia.bl.billing.InvoiceLineType"));
		
		// Customers are loaded through getCollectionForCustomersTab, which also returns
		// product-specific customer entries, unlike the per-row lookup getCollection uses.
		contractpurchaseorder.setContractPOCustomers(getCollectionForCustomersTab(contractpurchaseorder.getID()));
		contractpurchaseorder.setContractPurchaseOrderLines(genericLoadAll(contractpurchaseorder.getID(), ContractPurchaseOrderLine.class));
    }

    @Override
    protected long create(PreparedStatement stmt, long parentID, ContractPurchaseOrder po, long sysUserID) throws Exception {

        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Binds one statement for both insert and update, since the two column lists share the same
     * order apart from the ID. On create the ID comes first; on store it is the last placeholder,
     * matching the where clause of getSQLUpdate. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)throws Exception {
        long id = 0;
        int index = 1;

        ContractPurchaseOrder contractpurchaseorder = (ContractPurchaseOrder) po;

        if(createOperation){
            try{
                // The new key is taken from the table's ID source before binding and written back
                // onto the object, so later steps such as actionsAfterCreate see the real ID.
                id = getTableNextID(Transaction.getConnection(), "CONTRACTPURCHASEORDER");
            }catch(Exception ex){
                // Any failure to get the next ID is rethrown as an SQLException with the localized
                // message, so the insert is never attempted without a key.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            contractpurchaseorder.setID(id);
            stmt.setLong(index++, contractpurchaseorder.getID());
        }
        stmt.setLong(index++, contractpurchaseorder.getContract().getID());
        stmt.setString(index++, contractpurchaseorder.getPurchaseOrderNumber());
        stmt.setDate(index++, contractpurchaseorder.getStartDate());
        stmt.setDate(index++, contractpurchaseorder.getExpirationDate());
        stmt.setDouble(index++, contractpurchaseorder.getValue());
        stmt.setDouble(index++, contractpurchaseorder.getInvoicedAmount());
        stmt.setDouble(index++, contractpurchaseorder.getWarnPercentage());
        stmt.setInt(index++, contractpurchaseorder.getWarnDays());
        stmt.setInt(index++, contractpurchaseorder.getCloseAction());
        stmt.setDouble(index++, contractpurchaseorder.getMaxPercentage());
        // Boolean flags are stored as 'Y' or 'N'; readers treat anything but "Y" as false.
        stmt.setString(index++,contractpurchaseorder.isInvoiceLineTypesPerPo()?"Y":"N");
        // A missing business unit is written as SQL NULL, which the readers turn back into a null
        // BusinessUnit via wasNull.
        if (contractpurchaseorder.getBusinessUnit() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, contractpurchaseorder.getBusinessUnit().getID());
        stmt.setLong(index++, sysUserID);
        // The audit timestamp is always the current server time, not the one held on the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++,contractpurchaseorder.isSingleCustomerPO()?"Y":"N");
		if(!createOperation)
			stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        // An update that touches no row means the ID does not exist, and it is reported as
        // NO_DATA_FOUND; an insert is not checked this way.
        if(!createOperation && rows  == 0)
            throw new SQLException("",
                    "",
                    ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }

    /**
     * Insert a new record into CONTRACTPURCHASEORDER table based upon values
     * passed through the ContractPurchaseOrder object.
     */
    @Override
    public long create(PreparedStatement stmt, ContractPurchaseOrder po, long sysUserID) throws Exception {

        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, ContractPurchaseOrder po, long sysUserID) throws Exception {

        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
	protected void store(PreparedStatement stmt, long parentID, ContractPurchaseOrder po, long sysUserID) throws Exception {

        createOrStore(stmt, po, sysUserID, false);
    }

	/**
	 * The estimated-weeks fragment is appended as a 17th column, and the table is aliased CPO
	 * because that fragment refers to CPO columns.
	 */
	private static String getSQLSelectOneRecord() {
		return " select CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO, " + sqlForEstimatedWeeksRemaining + " " +
				" from CONTRACTPURCHASEORDER CPO" +
				"  where CONTRACTPURCHASEORDER_ID = ? ";
    }
    
	/**
	 * Sixteen placeholders come from getParams(16), one per listed column, in the order
	 * createOrStore binds them.
	 */
	private static String getSQLInsert() {
		return " insert into CONTRACTPURCHASEORDER " +
				" (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO )" +
				"  values ( " + getParams(16) + " )";
    }

	/**
	 * Fifteen set placeholders plus the ID in the where clause, sixteen in total, matching
	 * createOrStore with createOperation false.
	 */
	private static String getSQLUpdate() {
		return " update CONTRACTPURCHASEORDER " +
				" set " +
				" CONTRACT_ID = ?, PURCHASEORDERNUMBER = ?, STARTDATE = ?, EXPIRATIONDATE = ?, VALUE = ?, INVOICEDAMOUNT = ?, WARNPERCENTAGE = ?, " +
				"WARNDAYS = ?, CLOSEACTION = ?, MAXPERCENTAGE = ?, INVOICELINETYPESPERPO = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SINGLECUSTOMERPO = ?" +
				"  where CONTRACTPURCHASEORDER_ID = ? ";
    }

	private static String getSQLDelete() {
		return " delete from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ? ";
    }

	/**
	 * The same columns as the single-row select but without the estimated-weeks column; the "where
	 * 0=0" tail lets loadAll append its contract filter with AND.
	 */
	private static String getSQLSelectAll() {
		return "select CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO from CONTRACTPURCHASEORDER" +
				" where 0=0";
    }
	
    @Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId,
																				 SelectionCriteria sc) throws ServerArchipelException{

    	ArrayList<ContractPurchaseOrder> data = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// Retrieve from the sc parameters regarding advanced filter
			SelectionCriteria.ConditionObject co = null; 

			Date startDate = null;
			Date endDate = null;
			
			// Without a start-date condition the whole date block is left out of the SQL; the end
			// date on its own changes nothing.
			co = sc!= null ? sc.getConditionForField("FILTER_ON_CONTRACT_STARTDATE"):null;
			if(co != null){
				startDate = (Date)co.value;
				sc.removeCondition(co);
			}
			
			co = sc!= null ? sc.getConditionForField("FILTER_ON_CONTRACT_ENDDATE"):null;
			if(co != null){
				endDate = (Date)co.value;
				sc.removeCondition(co);
				
			}else{
				// Missing end dates default to the application's maximum date, so the date block
				// then has no upper bound in practice.
				endDate = ABSDateUtils.getABSMaxDate(); 
			}
			long productId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_CUST_ACTIVITIES"):null;
			if(co != null){
				// A null value or an absent condition leaves -1, which the "> 0" checks below
				// treat as not filtering.
				productId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);

			}
			
			long sizeDefId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_SIZEDEF"):null;
			if(co != null){
				sizeDefId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);
			}
			
			long fmId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_FINISHINGMETHOD"):null;
			if(co != null){
				fmId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);
			}
			
			boolean filterOnOpenOrders = false;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_OPEN_CONTRACT_PO"):null;
			if(co != null){
				filterOnOpenOrders =  co.value != null ? (Boolean) co.value : false;
				sc.removeCondition(co);
			}

			long invoiceLineTypeId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_FILTER_ON_INVOICELINETYPE"):null;
			if(co != null){
				invoiceLineTypeId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);
			}
			
			// Joins the PO to the customer through CONTRACTPOCUSTOMER and CONTRACTCUSTOMER on the
			// same contract; the only placeholder here is the customer ID, always bound first.
			String sqlStatement = "SELECT cpo.contractpurchaseorder_id, cpo.purchaseordernumber, cpo.startdate, cpo.expirationdate \n" +
					"FROM contractpurchaseorder cpo, contractcustomer cc, contractpocustomer cpoc \n" +
					"WHERE cc.contractcustomer_id = cpoc.contractcustomer_id \n" +
					"      AND cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id \n" +
					"      AND cpo.contract_id = cc.contract_id \n" +
					"      AND cc.customer_link_id = ? \n";
			
			// Each optional block below appends its placeholders in the order the binding section
			// later fills them, so the two sequences must change together.
			if(startDate != null){
				// The last pair compares the two bound dates with each other, so a start date not
				// before the end date makes the whole query return nothing.
				sqlStatement += "      AND (cc.startdate <= ? OR (cc.enddate >= ? AND cc.enddate > ?)) \n" +
						"      AND (cpo.startdate < cpo.expirationdate and cpo.expirationdate >= ?)\n" +
						"      and (? < cpo.expirationdate and ? < ?) \n";
			}
			
			if(filterOnOpenOrders){
				// CLOSEACTION is compared with the bound value 1, so an open PO either has that
				// close action or still has value left to invoice.
				sqlStatement +=	"      AND (cpo.closeaction = ? OR cpo.value > cpo.invoicedamount) \n";
			}

			// A PO qualifies if it does not restrict invoice line types ('N') or lists the
			// requested one, and it must still have value left or have close action 1.
			if (invoiceLineTypeId > 0){
				sqlStatement += " AND ((cpo.invoicelinetypesperpo = 'N') " +
						"        OR EXISTS (SELECT 1 FROM contractpoinvoicelinetype cpoilt " +
						" WHERE cpoilt.contractpurchaseorder_id = cpo.contractpurchaseorder_id" +
						"   AND cpoilt.invoicelinetype_id = ?)) AND ((cpo.value > cpo.invoicedamount) OR (cpo.closeaction = 1)) ";
			}
			// POs without a business unit always pass; otherwise the customer needs an activity
			// for the product's group processed by the PO's business unit.
			if(productId > 0){
				sqlStatement += "      AND (cpo.businessunit_id IS NULL \n" +
						"           OR EXISTS (SELECT 1 FROM customeractivities ca, product p, productgroup pg \n" +
						"                      WHERE ca.customer_id = cc.customer_link_id \n" +
						"                            AND ca.activity_id = pg.activity_id \n" +
						"                            AND pg.productgroup_id = p.productgroup_id \n" +
						"                            AND p.product_id = ? \n" +
						"                            AND ca.processbusinessunit_id = cpo.businessunit_id)) \n";
						
			}
			
			// Applies only when product, size and finishing method are all given: the PO either
			// has no lines at all or has a line for that product, the size or the special size,
			// that finishing method, and no wearer.
			if (productId > 0 && sizeDefId > 0 && fmId > 0) {
				// The special size ID is concatenated into the SQL as a literal, so it adds no
				// placeholder to bind.
				long specialSizeID = pdSizeDefinition.getSizeStarID();
				sqlStatement += "              AND (not exists\n" +
						"                (select 1\n" +
						"                   from contractpurchaseorderline cpol\n" +
						"                  where cpol.contractpurchaseorder_id = cpo.contractpurchaseorder_id) \n" +
						"                  OR exists\n" +
						"                (select 1\n" +
						"                   from contractpurchaseorderline cpol\n" +
						"                  where cpol.contractpurchaseorder_id = cpo.contractpurchaseorder_id\n" +
						"                    and cpol.product_link_id = ?\n" +
						"                    and (cpol.sizedefinition_link_id = ? or cpol.sizedefinition_link_id = " + specialSizeID + ")" +
						"                    and cpol.finishingmethod_id = ?\n" +
						"                    and cpol.wearer_id is null)) \n";
			}

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerId);
			// The seven date bindings follow the order of the placeholders in the date block: end
			// date twice, today twice, start date twice, then the end date for the final "? < ?".
			if(startDate != null){
				Date sysdate = new Date(System.currentTimeMillis());
				stmt.setDate(idx++, endDate); // cc.startdate <= ?
				stmt.setDate(idx++, endDate); // OR cc.enddate >= ?
				stmt.setDate(idx++, sysdate); // AND cc.enddate > ?
				stmt.setDate(idx++, sysdate); // AND cpo.expirationdate >= ?
				stmt.setDate(idx++, startDate); // (? < cpo.expirationdate
				stmt.setDate(idx++, startDate); // and ? < ?
				stmt.setDate(idx++, endDate);
			}
			if(filterOnOpenOrders)	
				stmt.setInt(idx++, 1);
			if (invoiceLineTypeId > 0)
				stmt.setLong(idx++, invoiceLineTypeId);
			if(productId > 0)
				stmt.setLong(idx++, productId);
			if( (productId > 0 &&  sizeDefId > 0 &&  fmId > 0)){
				stmt.setLong(idx++, productId);
				stmt.setLong(idx++, sizeDefId);
				stmt.setLong(idx++, fmId);
			}

			// Only ID, number, start and expiration date are read; the other fields of each PO
			// stay unset.
			rs = stmt.executeQuery();
			data = new ArrayList<ContractPurchaseOrder>();
			ContractPurchaseOrder cpo = null;

			while(rs.next()) {
				idx = 1;
				cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));
				data.add(cpo);

			}

		} catch (SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return null;
	}

	@Override
	protected long getParentID(PersistentObject po) {

		ContractPurchaseOrder cpo = (ContractPurchaseOrder) po;
		return cpo.getContract().getID();
	}

	@Override
	public ArrayList<ContractPurchaseOrder> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> objectList = new ArrayList<ContractPurchaseOrder>();
		
		try
		{
			String strSelect = getSQLSelectAll();
			strSelect += " AND CONTRACT_ID = ?";
			
			stmtLoadAll = con.prepareStatement(strSelect);
			stmtLoadAll.setLong(1, parentID);

			rs = stmtLoadAll.executeQuery();
			
			while (rs.next())
			{
				// Column positions are held in byte variables, which is enough for the 16 columns
				// read here.
				byte index = 1;
				
				byte colId = index++;
				long id = rs.getLong(colId);
				
				ContractPurchaseOrder contractpurchaseorder = new ContractPurchaseOrder(id);
				
		    	byte colContractId = index++;
				long contractId = rs.getLong(colContractId);
				
				// A NULL contract ID leaves the contract null rather than a Contract with ID 0.
				if (rs.wasNull()) {
					contractpurchaseorder.setContract(null);
				} else {
					contractpurchaseorder.setContract(new Contract(contractId));
				}
				
				byte colPoNumber = index++;
				contractpurchaseorder.setPurchaseOrderNumber(rs.getString(colPoNumber));
				
				byte colStartDate = index++;
				contractpurchaseorder.setStartDate(rs.getDate(colStartDate));
				
				byte colExpirationDate = index++;
				contractpurchaseorder.setExpirationDate(rs.getDate(colExpirationDate));
				
				byte colValue = index++;
				contractpurchaseorder.setValue(rs.getDouble(colValue));
				
				byte colInvoicedAmount = index++;
				contractpurchaseorder.setInvoicedAmount(rs.getDouble(colInvoicedAmount));
				
				byte colWarnPercentage = index++;
				contractpurchaseorder.setWarnPercentage(rs.getDouble(colWarnPercentage));
				
				byte colWarnDays = index++;
				contractpurchaseorder.setWarnDays(rs.getInt(colWarnDays));
				
				byte colCloseAction = index++;
				contractpurchaseorder.setCloseAction(rs.getInt(colCloseAction));
				
				byte colMaxPercentage = index++;
				contractpurchaseorder.setMaxPercentage(rs.getDouble(colMaxPercentage));
				
				byte colInvoiceLineTypesPerPo = index++;
				contractpurchaseorder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(colInvoiceLineTypesPerPo)));
				
		    	byte colBusinessUnitId = index++;
				long businessUnitId = rs.getLong(colBusinessUnitId);
				if (rs.wasNull()) {
					contractpurchaseorder.setBusinessUnit(null);
				} else {
					contractpurchaseorder.setBusinessUnit(new BusinessUnit(businessUnitId));
				}
				
				byte colSystemUserId = index++;
				contractpurchaseorder.setSystemUserID(rs.getLong(colSystemUserId));
				
				byte colTimestamp =index++;
				contractpurchaseorder.setTimestamp(rs.getTimestamp(colTimestamp));
				
				byte colSingleCustomerPo = index++;
				contractpurchaseorder.setSingleCustomerPO("Y".equals(rs.getString(colSingleCustomerPo)));
				
				objectList.add(contractpurchaseorder);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// The result set and statement are closed separately, and a failure while closing is
			// also routed to the handler.
			try{
			DbUtils.close(rs);
			if(stmtLoadAll!=null)stmtLoadAll.close();
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		
		return objectList;
	}
	
	
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("CONTRACT_ID"))
			return "CPO.CONTRACT_ID";
		
		if (property.equals("code"))
			return "C.CODE";
		
		if (property.equals("description"))
			return "C.DESCRIPTION";
		
		// Returns a whole exists clause with one placeholder, which the caller must bind to the
		// customer ID.
		if (property.equals("customer_link_id"))
			return "exists (select 1\n" + 
					"          from CUSTOMER CUST\n" + 
					"          join CONTRACTCUSTOMER CC\n" + 
					"            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" + 
					"          join CONTRACTPOCUSTOMER CPOC\n" + 
					"            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" + 
					"           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" + 
					"         where CUST.CUSTOMER_ID = ?)" ;

		if (property.equals("PURCHASE_ORDER_NUMBER"))
			return "CPO.PURCHASEORDERNUMBER";
		
		if (property.equals("VALUE"))
			return "CPO.VALUE";
		
		// The three computed properties return the shared CASE fragments, so filters compare
		// against the same figures the grid shows.
		if (property.equals("FILTER_ON_EST_WEEKS_REMAINING"))
			return sqlForEstimatedWeeksRemaining;
		
		if (property.equals("FILTER_ON_PERCENTAGE_REMAINING"))
			return sqlForPercentageRemaining;
		
		if (property.equals("FILTER_ON_EXPIRES_IN"))
			return sqlForExpiresWeeks;
		
		if (property.equals("contractType"))
			return "(select CT.CODE\n" +
					"          from CONTRACTTYPE CT\n" +
					"         where CT.CONTRACTTYPE_ID = C.CONTRACTTYPE_ID)";
		
		if (property.equals("owner"))
			return "C.OWNER";		
		
		return null;
	}    
	
	@Override
	protected void actionsAfterCreate(ContractPurchaseOrder obj)
			throws ServerArchipelException {

		ContractPurchaseOrder cpo = obj;
		// updateRelatedChildren receives both the add and remove statements, so the link rows end
		// up matching the list on the object.
		pdInvoiceLineType.updateRelatedChildren(ADD_CONTRACTPOINVOICELINETYPE,
				REMOVE_CONTRACTPOINVOICELINETYPE,
				cpo.getID(),
				cpo.getContractPOInvoiceLineTypes());
		// store the contract purchase order lines
    	if(obj.getContractPurchaseOrderLines() != null && obj.getContractPurchaseOrderLines().size() > 0)
    	{
    		for (Iterator it=obj.getContractPurchaseOrderLines().iterator(); it.hasNext(); )
    		{
    			ContractPurchaseOrderLine cpol = (ContractPurchaseOrderLine) it.next();
    			// Each line is pointed at the PO after the PO has its new ID, so the line's
    			// foreign key is correct when genericCreate inserts it.
    			cpol.setContractPurchaseOrder(obj);
    			this.genericCreate(cpol);
    		}
    	}
		
		// The transaction is committed before the replacement runs, so the new PO and its lines
		// stay committed even if the replacement step then fails.
		if (cpo.isReplacePONumber()) {
			Transaction.commit();
			pdContractPOCustomer.replacePurchaseOrder(cpo.getOldContractPurchaseOrderID(), cpo);
		}
		
	}

	@Override
	protected void actionsAfterStore(ContractPurchaseOrder obj) throws ServerArchipelException {

		ContractPurchaseOrder cpo = obj;
		pdInvoiceLineType.updateRelatedChildren(ADD_CONTRACTPOINVOICELINETYPE,
				REMOVE_CONTRACTPOINVOICELINETYPE,
				cpo.getID(),
				cpo.getContractPOInvoiceLineTypes());
	}

	@Override
	public void replacePONumber(long oldID, long newID, long systemUserID) throws ServerArchipelException {

		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		
		try
		{
			stmt = conn.prepareCall("{call PACK_CONTRACT.REPLACEPURCHASEORDER(?, ?, ?)}");
			int idx = 1;
			stmt.setLong(idx++, oldID);
			stmt.setLong(idx++, newID);
			stmt.setLong(idx++, systemUserID);
			
			stmt.execute();
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	 
	/**
	 * Lists the customers of one PO together with the amount invoiced to each. Contract-level
	 * links come from CONTRACTPOCUSTOMER with null product columns, and product-specific entries
	 * come from PRODUCTLISTPERCUSTOMER; the two are merged with UNION, which also drops identical
	 * rows.
	 */
	public ArrayList<DTOContractPurchaseOrderCustomer> getCollectionForCustomersTab(long contractPurchaseOrderID) throws ServerArchipelException {

		ArrayList<DTOContractPurchaseOrderCustomer> data = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Only invoices with the status looked up for "IN"/"2" count towards the invoiced amount
		// of each row.
		long settledStatusID = AppServer.getInstance().getStatusID("IN", "2",getSession().getLocale());
		long specialSizeID = -1;
		try {
			
			// If the special size cannot be read the failure is only logged and -1 stays bound, so
			// the product branch then matches only the exact size.
			specialSizeID = pdSizeDefinition.getSizeStarID();
		} catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Special_size"));
		}	
		
		try {		
			
			// Both branches must keep the same column count and types for the UNION; the read loop
			// takes the first column as the DTO ID in either branch.
			String sqlStatement = " select cc.contractcustomer_id, " +
					"\t\t\t\tcpoc.startdate,\n" +
					"       c.customernumber,\n" +
					"       c.name,\n" +
					"       c.defaultinvoicebusinessunit_id,\n" +
					"       cpoc.enddate,\n" +
					"       null,\n" + // null as a product code for not product specific PO
					"       null,\n" + // null as a product description for not product specific PO
					"       (select sum(il.amount)\n" +
					"          from invoiceheader ih, invoiceline il\n" +
					"         where ih.invoiceheader_id = il.invoiceheader_id\n" +
					"           and ih.deltocustomer_link_id = c.customer_id\n" +
					"           and il.contractpurchaseorder_id = ?\n" +
					"           and ih.status_id = ?" +
					"           and il.extend='Y'),\n" +
					"       cpoc.systemuser_id,\n" +
					"       cpoc.timestamp\n" +
					"  from customer c, contractpocustomer cpoc, contractcustomer cc\n" +
					" where cpoc.contractcustomer_id = cc.contractcustomer_id\n" +
					"   and cc.customer_link_id = c.customer_id\n" +
					"   and cpoc.contractpurchaseorder_id = ?\n" +
					"union\n" +
					// select for the product specific purchase orders
					"select c.customer_id, " +
					"\t\t\t\tplpc.dateactive,\n" +
					"       c.customernumber,\n" +
					"       c.name,\n" +
					"       c.defaultinvoicebusinessunit_id,\n" +
					"       plpc.dateinactive,\n" +
					"       pro.code,\n" +
					"       (select pd.description\n" +
					"          from product_desc pd\n" +
					"         where pd.product_id = pro.product_id\n" +
					"           and pd.language_id = ?),\n" +
					"       (select sum(il.amount) from invoiceheader ih, invoiceline il, invoicelineproduct ilp\n" +
					"         where ih.invoiceheader_id = il.invoiceheader_id\n" +
					"           and ilp.invoiceline_id = il.invoiceline_id\n" +
					"           and ih.deltocustomer_link_id = c.customer_id\n" +
					"           and il.contractpurchaseorder_id = ?\n" +
					"           and ih.status_id = ?\n" +
					"           and ilp.product_link_id = plpc.product_id\n" +
					"           and (ilp.sizedefinition_link_id = plpc.sizedefinition_id or\n" +
					"               ilp.sizedefinition_link_id = ?)\n" +
					"           and ilp.finishingmethod_id = plpc.finishingmethod_id" +
					"           and il.extend='Y'),\n" +
					"       plpc.systemuser_id,\n" +
					"       plpc.timestamp\n" +
					"  from customer c, productlistpercustomer plpc, product pro\n" +
					" where c.customer_id = plpc.customer_id\n" +
					"   and pro.product_id = plpc.product_id\n" +
					"   and plpc.contractpurchaseorder_id = ?\n";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			// Eight placeholders in query order: PO and status for the first sum, PO for the first
			// branch filter, language for the product description, PO, status and special size for
			// the second sum, then PO for the second branch filter.
			stmt.setLong(idx++, contractPurchaseOrderID);
			stmt.setLong(idx++, settledStatusID);
			stmt.setLong(idx++, contractPurchaseOrderID);
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, contractPurchaseOrderID);
			stmt.setLong(idx++, settledStatusID);
			stmt.setLong(idx++, specialSizeID);
			stmt.setLong(idx, contractPurchaseOrderID);
			
			rs = stmt.executeQuery();
			data = new ArrayList<DTOContractPurchaseOrderCustomer>();
			DTOContractPurchaseOrderCustomer dto = null;

			while(rs.next()) {

				idx = 1;
				dto = new DTOContractPurchaseOrderCustomer(rs.getLong(idx++));
				dto.setStartDate(rs.getDate(idx++));
				dto.setCustomerNumber(rs.getLong(idx++));
				dto.setCustomerName(rs.getString(idx++));
				dto.setCustomerDefaultInvoiceBusinessunitID(rs.getLong(idx++));
				dto.setEndDate(rs.getDate(idx++));
				dto.setProductCode(rs.getString(idx++));
				dto.setProductDesc(rs.getString(idx++));
				// A customer with no matching invoice lines gets a NULL sum, which getDouble reads
				// as 0.
				dto.setInvoicedAmount(rs.getDouble(idx++));
				dto.setSystemUserID(rs.getLong(idx++));
				dto.setTimestamp(rs.getTimestamp(idx));
				
				data.add(dto);
			}
		} catch (SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	@Override
	public boolean existDifferentDefBUForCustLinkedToPO(long contractPurchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			
			String sqlStatement = "  select c.defaultbusinessunit_id\n" + 
					"  from contractpocustomer cpoc, contractcustomer cc, customer c\n" + 
					" where cpoc.contractcustomer_id = cc.contractcustomer_id\n" + 
					"   and c.customer_id = cc.customer_link_id\n" + 
					"   and cpoc.contractpurchaseorder_id = ? " ;
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPurchaseOrderID);
			
			rs = stmt.executeQuery();
			long prevDefaultBU = -1;
			while (rs.next()) {
				// A NULL default business unit is read as 0 and compared like any other value.
				long defaultBU = rs.getLong(1);
				if (prevDefaultBU != -1 && prevDefaultBU != defaultBU)
					return true;
				
				prevDefaultBU = defaultBU;					
			}
			
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	@Override
	public void updateInvoicedAmount(long contractPurchaseOrderID, double invoicedAmount) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
		
		try {
	
			String sqlStatement = 
					"UPDATE CONTRACTPURCHASEORDER CPO" +
				    "  SET CPO.INVOICEDAMOUNT = CPO.INVOICEDAMOUNT + ?," +
				    "      CPO.SYSTEMUSER_ID = ?,"+
				    "      CPO.TIMESTAMP = ? " +
				    "  WHERE CPO.CONTRACTPURCHASEORDER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDouble(1, invoicedAmount);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contractPurchaseOrderID);
			stmt.executeUpdate();
				
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc) throws ServerArchipelException {
    	ArrayList<ContractPurchaseOrder> data = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			SelectionCriteria.ConditionObject co = null; 
			
			long productId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_CUST_ACTIVITIES"):null;
			if(co != null){
				productId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);
			}
			
			boolean filterOnOpenOrders = false;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_OPEN_CONTRACT_PO"):null;
			if(co != null){
				filterOnOpenOrders =  co.value != null ? (Boolean) co.value : false;
				sc.removeCondition(co);
			}

			long invoiceLineTypeId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_FILTER_ON_INVOICELINETYPE"):null;
			if(co != null){
				invoiceLineTypeId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);
			}
			
			Date startDate = null;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_CONTRACT_STARTDATE"):null;
			if(co != null){
				startDate = (Date)co.value;
				sc.removeCondition(co);
				
			}
			
			String sqlStatement = "SELECT cpo.contractpurchaseorder_id, cpo.purchaseordernumber, cpo.startdate, cpo.expirationdate \n" +
					"FROM contractpurchaseorder cpo, contractcustomer cc, contractpocustomer cpoc \n" +
					"WHERE cc.contractcustomer_id = cpoc.contractcustomer_id \n" +
					"      AND cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id \n" +
					"      AND cpo.contract_id = cc.contract_id \n" +
					"      AND cc.customer_link_id = ? \n";
			
			// The SQL blocks here are appended in the order open orders, line type, date, product,
			// and the bindings below follow that same order.
			if(filterOnOpenOrders){
				sqlStatement +=	"      AND (cpo.closeaction = ? OR cpo.value > cpo.invoicedamount) \n";
			}

			if (invoiceLineTypeId > 0){
				sqlStatement += " AND ((cpo.invoicelinetypesperpo = 'N') " +
						"        OR EXISTS (SELECT 1 FROM contractpoinvoicelinetype cpoilt " +
						" WHERE cpoilt.contractpurchaseorder_id = cpo.contractpurchaseorder_id" +
						"   AND cpoilt.invoicelinetype_id = ?)) AND ((cpo.value > cpo.invoicedamount) OR (cpo.closeaction = 1)) ";
			}
			if(startDate != null){
				// Contract customer active around the date, PO with a positive span not yet
				// expired at the date, and the date before the PO's expiration; the same date
				// fills all four placeholders.
				sqlStatement += "      AND (cc.startdate <= ? OR cc.enddate >= ? ) \n" +
						"      AND (cpo.startdate < cpo.expirationdate and cpo.expirationdate >= ?)\n" +
						"      and (? < cpo.expirationdate ) \n";
			}

			if(productId > 0){
				sqlStatement += "      AND (cpo.businessunit_id IS NULL \n" +
						"           OR EXISTS (SELECT 1 FROM customeractivities ca, product p, productgroup pg \n" +
						"                      WHERE ca.customer_id = cc.customer_link_id \n" +
						"                            AND ca.activity_id = pg.activity_id \n" +
						"                            AND pg.productgroup_id = p.productgroup_id \n" +
						"                            AND p.product_id = ? \n" +
						"                            AND ca.processbusinessunit_id = cpo.businessunit_id)) \n";
						
			}

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerId);
			if(filterOnOpenOrders)
				stmt.setInt(idx++, 1);
			if (invoiceLineTypeId > 0)
				stmt.setLong(idx++, invoiceLineTypeId);
			if(startDate != null){
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, startDate);
			}
			if(productId > 0)
				stmt.setLong(idx++, productId);

			rs = stmt.executeQuery();
			data = new ArrayList<ContractPurchaseOrder>();
			ContractPurchaseOrder cpo = null;

			while(rs.next()) {
				idx = 1;
				cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));
				data.add(cpo);

			}

		} catch (SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderForContractIDAndTerminationDate(long contractID,
			long contractTerminationDateLong) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
		Date contractTerminationDate = ABSDateUtils.fromLongToDate(contractTerminationDateLong);
		
		try {
			
			String sqlStatement = "  \tselect cpo.contractpurchaseorder_id, cpo.startdate " +
									" \t  from contractpurchaseorder cpo " +
									" \t where cpo.contract_id = ? " +
									" \t\t and cpo.expirationdate >= ? " ;
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			stmt.setDate(2, contractTerminationDate);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				int index = 1;
				
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(index++));
				cpo.setStartDate(rs.getDate(index++));
				contractPurchaseOrders.add(cpo);
			}
		
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return contractPurchaseOrders;
	}
	
	@Override
	public void updateContractPurchaseOrderForTerminatedContract(ContractPurchaseOrder contractPurchaseOrder,
			long contractTerminationDateLong) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			Date terminationDate = ABSDateUtils.fromLongToDate(contractTerminationDateLong);
			String sqlStatement =  "update contractpurchaseorder cpo " +
									"   set cpo.expirationdate = ? " +
									" where cpo.contractpurchaseorder_id = ? " +
									"  and cpo.expirationdate > ?" ;
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, 
					ABSDateUtils.compareSQLDates(terminationDate, contractPurchaseOrder.getStartDate()) >= 0 ?
							terminationDate : contractPurchaseOrder.getStartDate());
			stmt.setLong(index++, contractPurchaseOrder.getID());
			stmt.setDate(index++, terminationDate);
			
			stmt.executeUpdate();
		
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	
		
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID,
			Date contractStartDate, Date contractEndDate, List<Long> customerBUIDList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
		// A null list is treated as empty, so the IN list then holds only the 0 placeholder.
		if(customerBUIDList == null)
		{
			customerBUIDList = Collections.emptyList();
		}
		try {
			
			String sqlStatement = "select CPO.CONTRACTPURCHASEORDER_ID,\n" +
									"       CPO.PURCHASEORDERNUMBER,\n" +
									"       CPO.STARTDATE,\n" +
									"       CPO.EXPIRATIONDATE,\n" +
									"\t\t\t\tCPO.BUSINESSUNIT_ID,\n" +
									"       (select BU.CODE\n" +
									"          from BUSINESSUNIT BU\n" +
									"         where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)\n" +
									"  from CONTRACTPURCHASEORDER CPO\n" +
									" where CPO.CONTRACT_ID = ?\n" +
									"   and CPO.STARTDATE < ?\n" +		// contract end date
									"   and CPO.EXPIRATIONDATE > ?\n" +	// contract start date
									"   and ((CPO.INVOICEDAMOUNT < CPO.VALUE) OR (CPO.INVOICEDAMOUNT = 0 AND CPO.VALUE = 0))\n" +
									"   and CPO.SINGLECUSTOMERPO = ?\n" +
									"   and NVL(CPO.BUSINESSUNIT_ID, 0) in (" + PDPOChild.getParams(customerBUIDList.size() + 1) +")";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setDate(index++, contractEndDate);
			stmt.setDate(index++, contractStartDate);
			stmt.setString(index++, "N");

			for(Long buID : customerBUIDList)
			{
				stmt.setLong(index++, buID);
			}
			stmt.setLong(index++, 0);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				int idx = 1;
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));
				long buID = rs.getLong(idx++);
				if(!rs.wasNull())
				{
					cpo.setBusinessUnit(new BusinessUnit(buID));
					// The code comes from the scalar subquery, the last column, read only when a
					// business unit ID exists.
					cpo.getBusinessUnit().setCode(rs.getString(idx));
				}
				contractPurchaseOrders.add(cpo);
			}
			
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return contractPurchaseOrders;
	}
	
	@Override
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(
			ContractCustomer contractCustomer) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
		
		try {
			
			String sqlStatement =   " select cpo.contractpurchaseorder_id, cpo.purchaseordernumber, cpo.startdate, cpo.expirationdate" +
									"   from contractpurchaseorder cpo" +
									"  where cpo.contract_id = ?" +
									"    and cpo.expirationdate > ?" +		// sysdate
									"    and ((cpo.value > cpo.invoicedamount) or (cpo.invoicedamount = 0 and cpo.value = 0) or cpo.closeaction = ?)\n" +
									"   and cpo.startdate < ?" +			// contract end date
									"    and cpo.expirationdate > ?" +		// contract start date
									"    and ((cpo.singlecustomerpo = 'N') or" +
									"        (cpo.singlecustomerpo = 'Y' and not exists" +
									"         (select 1" +
									"             from contractpocustomer cpoc" +
									"            where cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id)) or" +
									"        (cpo.singlecustomerpo = 'Y' and exists" +
									"         (select 1" +
									"             from contractpocustomer cpoc" +
									"            where cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id" +
									"              and cpoc.contractcustomer_id = ?)))" +
									"     and ((cpo.businessunit_id is null) or (cpo.businessunit_id = ?) or" +
									"         exists (select 1" +
									"                  from customeractivities ca" +
									"                 where ca.customer_id = ?" +
									"                   and ca.processbusinessunit_id = cpo.businessunit_id))" +
									"   and cpo.contractpurchaseorder_id not in \n" +
									"       (select cpo.contractpurchaseorder_id \n" +
									"          from contractpocustomer    cpoc, \n" +
									"               contractpurchaseorder cpo \n" +
									"         where cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id \n" +
									"           and cpoc.contractcustomer_id = ?) \n";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Nine placeholders in query order: contract, today, close action 1, customer end
			// date, customer start date, contract customer, default business unit, customer,
			// contract customer again.
			stmt.setLong(index++, contractCustomer.getContractID());
			// Today's date without time, so a PO expiring today is already excluded by the
			// "expirationdate > ?" test.
			stmt.setDate(index++, Date.valueOf(LocalDate.now()));
			stmt.setInt(index++, 1);
			stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
			stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
			stmt.setLong(index++, contractCustomer.getID());
			// The customer and its default business unit must be loaded on the contract customer
			// before the call.
			stmt.setLong(index++, contractCustomer.getCustomer().getDefaultBU().getID());
			stmt.setLong(index++, contractCustomer.getCustomerID());
			stmt.setLong(index++, contractCustomer.getID());
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				
				int idx = 1;
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));
				contractPurchaseOrders.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return contractPurchaseOrders;
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long contractID, long endDateLong) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
		
		try {
			
			String sqlStatement =   " select cpo.contractpurchaseorder_id" +
									"   from contractpurchaseorder cpo" +
									"  where cpo.contract_id = ?" +
									"    and cpo.expirationdate >= ?";		// expiration date

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setDate(index++, ABSDateUtils.fromLongToDate(endDateLong));
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				contractPurchaseOrders.add(cpo);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return contractPurchaseOrders;
	}

	@Override
	public ArrayList<DTOContractPONumber> getAllCPOsLinkedToInvoice(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();
		
		try {
			
			String sqlStatement =   "select distinct(CPO.CONTRACTPURCHASEORDER_ID), " +
									"\t\t\t\tCPO.PURCHASEORDERNUMBER, " +
									"\t\t\t\tIH.INVOICEHEADER_ID, " +
									"\t\t\t\tIH.INVOICENUMBER, " +
									"\t\t\t\tIH.INVOICEDATE, " +
									"\t\t\t\tIH.STATUS_ID, " +
									"\t\t\t\tsum(IL.AMOUNT + IL.ADJUSTEDAMOUNT) " +
									"\t from CONTRACTPURCHASEORDER CPO " +
									"\t join INVOICELINE IL on CPO.CONTRACTPURCHASEORDER_ID = IL.CONTRACTPURCHASEORDER_ID " +
									"\t join INVOICEHEADER IH on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " +
									"\twhere IH.INVOICEHEADER_ID = ? " +
									"\tgroup by CPO.CONTRACTPURCHASEORDER_ID, CPO.PURCHASEORDERNUMBER, IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICEDATE, IH.STATUS_ID " +
									"\torder by CPO.PURCHASEORDERNUMBER" +
									" ";
			
					
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
				cpo.setPoNumber(rs.getString(idx++));
				cpo.setInvoiceHeaderID(rs.getLong(idx++));
				cpo.setInvoiceNumber(rs.getString(idx++));
				cpo.setInvoiceDate(rs.getDate(idx++));
				cpo.setInvoiceStatusID(rs.getLong(idx++));
				cpo.setInvoicedValue(rs.getDouble(idx++));
				contractPOs.add(cpo);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return contractPOs;
	}
	
	@Override
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChanging(long customerID, Date invoiceDate, long existingCpoId, double cpoInvoicedValue) 
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();
		
		try {
			
			String sqlStatement =   "select CPO.CONTRACTPURCHASEORDER_ID, " +
									"\t\t\t\tCPO.PURCHASEORDERNUMBER " +
									" \t from CUSTOMER C " +
									" \t join CONTRACTCUSTOMER CC on CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
									"\t join CONTRACTPOCUSTOMER CPOC on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID " +
									"\t join CONTRACTPURCHASEORDER CPO on CPO.CONTRACTPURCHASEORDER_ID = CPOC.CONTRACTPURCHASEORDER_ID " +
									"\twhere C.CUSTOMER_ID = ? " +
									"\t\tand ? >= CPOC.STARTDATE " +			// invoice date
									"\t\tand ? <= CPOC.ENDDATE " +			// invoice date
									"\t\tand CPO.CONTRACTPURCHASEORDER_ID <> ? " +		// exclude the existing one
									"\t\tand ((CPO.CLOSEACTION = 0 and (CPO.VALUE - CPO.INVOICEDAMOUNT >= ?)) or " + // remaining amount
									"\t\t\t\t (CPO.CLOSEACTION = 1) or " +
									"     \t (CPO.CLOSEACTION = 2 and ((CPO.VALUE * CPO.MAXPERCENTAGE / 100) - CPO.INVOICEDAMOUNT) >= ?))" + // remaining amount
									"  order by CPO.PURCHASEORDERNUMBER ";
					
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, invoiceDate);
			stmt.setDate(index++, invoiceDate);
			stmt.setLong(index++, existingCpoId);
			stmt.setDouble(index++, cpoInvoicedValue);
			stmt.setDouble(index++, cpoInvoicedValue);
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
				cpo.setPoNumber(rs.getString(idx++));
				contractPOs.add(cpo);
			}
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return contractPOs;
	}
	
	@Override
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChangingOnMultipleInvoices(List<Long> customerIDs, long existingCpoId, double totalInvoicedValue) 
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();
		
		// No customers means no PO can qualify, so the query is skipped and an empty list
		// returned.
		if(ABSSystemUtils.isEmpty(customerIDs)) {
			return contractPOs;
		}
		
		try {
			
			String sqlStatement =   "select CPO.CONTRACTPURCHASEORDER_ID, " +
									"          CPO.PURCHASEORDERNUMBER " +
									"      from CONTRACTPURCHASEORDER CPO " +
									" where CPO.CONTRACTPURCHASEORDER_ID <> ?  " +			// exclude the existing one
									" \t\tand ((CPO.CLOSEACTION = 0 and (CPO.VALUE - CPO.INVOICEDAMOUNT >= ?)) or " + // remaining amount
									"\t\t\t\t (CPO.CLOSEACTION = 1) or " +
									"     \t (CPO.CLOSEACTION = 2 and ((CPO.VALUE * CPO.MAXPERCENTAGE / 100) - CPO.INVOICEDAMOUNT) >= ?))" + // remaining amount
									"    and ? <= (select count(CPOC.CONTRACTPURCHASEORDER_ID)" +
									"               from CONTRACTCUSTOMER CC " +
									"               join CONTRACTPOCUSTOMER CPOC on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID " +
									"                where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID " +
									"               and CC.CUSTOMER_LINK_ID in "+ addMarksInSQLStatement(customerIDs.size())+") " ; // number of customers
			sqlStatement += " order by CPO.PURCHASEORDERNUMBER";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, existingCpoId);
			
			stmt.setDouble(index++, totalInvoicedValue);
			stmt.setDouble(index++, totalInvoicedValue);
			
			stmt.setInt(index++, customerIDs.size());
			for(Long id: customerIDs) {
				stmt.setLong(index++, id);
			}
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
				cpo.setPoNumber(rs.getString(idx++));
				contractPOs.add(cpo);
			}
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		
		return contractPOs;
	}
	
	@Override
	public ArrayList<InvoiceLineType> getAllCPOInvoiceLineTypes(long contractPONumberID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceLineType> invoiceLineTypes = new ArrayList<InvoiceLineType>();
		
		try {
			
			String sqlStatement =   "select CILT.INVOICELINETYPE_ID\n" +
									"  from CONTRACTPOINVOICELINETYPE CILT\n" +
									" where CONTRACTPURCHASEORDER_ID = ?" ;
			
					
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractPONumberID);
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				InvoiceLineType ilt = new InvoiceLineType(rs.getLong(idx++));
				invoiceLineTypes.add(ilt);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return invoiceLineTypes;
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID,
			SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> data = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// Retrieve from the sc parameters regarding advanced filter
			SelectionCriteria.ConditionObject co = null; 

			Date startDate = null;
			Date endDate = null;
			
			co = sc!= null ? sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT_DATEACTIVE"):null;
			if(co != null){
				startDate = (Date)co.value;
				sc.removeCondition(co);
			}
			
			co = sc!= null ? sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT_DATEINACTIVE"):null;
			if(co != null){
				endDate = (Date)co.value;
				sc.removeCondition(co);
				
			}else{
				endDate = ABSDateUtils.getABSMaxDate(); 
			}
			long productId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT"):null;
			if(co != null){
				productId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);

			}
			
			long sizeDefId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_SIZEDEF"):null;
			if(co != null){
				sizeDefId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);
			}
			
			long fmId = -1;
			co = sc!= null ? sc.getConditionForField("FILTER_ON_FINISHINGMETHOD"):null;
			if(co != null){
				fmId = co.value != null ? (Long) co.value : -1 ;
				sc.removeCondition(co);
			}
			
			String sqlStatement = "select CPO.CONTRACTPURCHASEORDER_ID," +
					"        CPO.PURCHASEORDERNUMBER," +
					"        CPO.STARTDATE," +
					"        CPO.EXPIRATIONDATE" +
					"   from CONTRACTPURCHASEORDER CPO" +
					"  where CPO.CONTRACT_ID = ? ";
			
			if(startDate != null){
				// The third placeholder is today's date: a PO qualifies if it starts by the end
				// date, or if it expires after both the start date and today. It must also still
				// have value left or have close action 1.
				sqlStatement += "   \t\tand (CPO.STARTDATE <= ? or (CPO.EXPIRATIONDATE > ? and CPO.EXPIRATIONDATE > ?)) " +
						"   \t\tand (CPO.VALUE > CPO.INVOICEDAMOUNT or CPO.CLOSEACTION = 1) ";
			}

			// Unlike the customer combo, this filter needs only a product; size and finishing
			// method are bound as given, -1 when not supplied.
			if(productId > 0){
				long specialSizeID = pdSizeDefinition.getSizeStarID();
				sqlStatement += "   and (not exists " +
						" (select 1" +
						"           from CONTRACTPURCHASEORDERLINE CPOL" +
						"          where CPOL.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID) " +
						"    or exists " +
						" (select 1" +
						"           from CONTRACTPURCHASEORDERLINE CPOL" +
						"          where CPOL.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID" +
						"            and CPOL.PRODUCT_LINK_ID = ?" +
						"            and (CPOL.SIZEDEFINITION_LINK_ID = ? or" +
						"                CPOL.SIZEDEFINITION_LINK_ID = " + specialSizeID + ")" +
						"            and CPOL.FINISHINGMETHOD_ID = ?" +
						"            and CPOL.WEARER_ID is null))";
			}

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, contractID);
			if(startDate != null){
				Date sysdate = new Date(System.currentTimeMillis());
				// The bindings follow the placeholder order: end date, start date, today, then
				// product, size and finishing method.
				stmt.setDate(idx++, endDate); // CPO.STARTDATE <= ?
				stmt.setDate(idx++, startDate); // CPO.EXPIRATIONDATE > ?
				stmt.setDate(idx++, sysdate);
			}
			
			if(productId > 0){
				stmt.setLong(idx++, productId);
				stmt.setLong(idx++, sizeDefId);
				stmt.setLong(idx++, fmId);
			}

			rs = stmt.executeQuery();
			data = new ArrayList<ContractPurchaseOrder>();
			ContractPurchaseOrder cpo = null;

			while (rs.next()) {
				idx = 1;
				cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				// The contract is set from the argument because the query does not select it.
				cpo.setContract(new Contract(contractID));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));
				
				data.add(cpo);
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}	
		
		return data;
	}

	@Override
	public String getDBColumnNameByIndex(int index) {

		switch(index){
		case 0: {
			return "CPO.STARTDATE";
		} 
		case 1: {
			return "CPO.PURCHASEORDERNUMBER";
		} 
		case 2: {
			return "CPO.EXPIRATIONDATE";
		} 
		case 3: {
			return "CPO.VALUE";
		} 
		case 4: {
			return "CPO.INVOICEDAMOUNT";
		} 
		case 5: {
			return "CPO.WARNPERCENTAGE";
		} 
		case 6: {
			return "CPO.WARNDAYS";
		} 
		case 7: {
			return "(select BU.CODE from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)";
		} 
		case 8: {
			return "(select BU.DESCRIPTION from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)";
		} 
		case 9: {
			return "CPO.SYSTEMUSER_ID";
		} 
		case 10: {
			return "CPO.TIMESTAMP";
		} 
		case 11: {
			// Percentage already invoiced, the complement of index 17; VALUE 1000 with 250
			// invoiced gives 25, and 0 when either figure is not positive.
			return "case " +
					"        when CPO.VALUE > 0 and CPO.INVOICEDAMOUNT > 0 then " +
					"         (CPO.INVOICEDAMOUNT / CPO.VALUE) * 100 " +
					"         else " +
					"         0 " +
					"      end";
		} 
		case 12: {
			return "CPO.CLOSEACTION";
		} 
		case 13: {
			return "CPO.MAXPERCENTAGE";
		} 
		case 14: {
			return "CPO.SINGLECUSTOMERPO";
		} 
		case 15: {
			return "C.CODE";
		}
		case 16: {
			return "C.DESCRIPTION";
		}
		case 17: {
			return sqlForPercentageRemaining;
		}
		case 18: {
			return sqlForEstimatedWeeksRemaining;
		}
		case 19: {
			// 'Y' when the PO has at least one line, meaning it is product specific, else 'N'.
			return "case " +
					"        when (select count(1) " +
					"                from CONTRACTPURCHASEORDERLINE CPOL " +
					"               where CPOL.CONTRACTPURCHASEORDER_ID = " +
					"                     CPO.CONTRACTPURCHASEORDER_ID) > 0 then " +
					"         'Y' " +
					"        else " +
					"         'N' " +
					"      end";
		}
		case 20: {
			// Shows the localized "multiple" label when more than one customer is linked,
			// otherwise the single customer's number as text. The label is embedded as a quoted
			// literal in the SQL.
			return " case when 1 < (select count(1)\n" + 
					"    from CONTRACTPOCUSTOMER CPOC\n" + 
					"    join CONTRACTCUSTOMER CC\n" + 
					"      on CC.CONTRACTCUSTOMER_ID = CPOC.CONTRACTCUSTOMER_ID\n" + 
					"    join CUSTOMER C\n" + 
					"      on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" + 
					"   where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID)  then '"
					+ getResourceBundle("ContractPurchaseOrderMonitor_Res").getString("lblMultiple") + "' else" +

					" (select TO_CHAR(C.CUSTOMERNUMBER)\r\n" + 
					"    from CONTRACTPOCUSTOMER CPOC\r\n" +
					"    join CONTRACTCUSTOMER CC\r\n" +
					"      on CC.CONTRACTCUSTOMER_ID = CPOC.CONTRACTCUSTOMER_ID\r\n" +
					"    join CUSTOMER C\r\n" +
					"      on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\r\n" +
					"   where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID) end ";
		}

		default: {
			return "";
		}
		}
	}

	@Override
	public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		if (sc == null)
			return null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		ArrayList al = null;
		
		try {
			
			// Only the FROM and WHERE part is built here; prepareDynamicSql later adds the select
			// list, and the CONTRACT join provides the C alias used by several column expressions.
			sqlStatement = " from CONTRACTPURCHASEORDER CPO " +
					"  join CONTRACT C " +
					"    on C.CONTRACT_ID = CPO.CONTRACT_ID " +
					" where 0 = 0";
			
			SelectionCriteria.ConditionObject co = null;

			String customerName = null;
			if ((co = sc.getAndRemoveCondition("name")) != null) {
				customerName = (String) co.value;
				sqlStatement += " and exists (select 1\n" +
						"          from CUSTOMER CUST\n" +
						"          join CONTRACTCUSTOMER CC\n" +
						"            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" +
						"          join CONTRACTPOCUSTOMER CPOC\n" +
						"            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
						"           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
						"         where "+getOneWhereClause("name", "CUST.NAME", co.relOperator, customerName, true)+ ") ";
			}
			
			// Each filter adding a placeholder records its value in a local that stays at -1 when
			// absent; the binding section tests those locals in the same order the SQL pieces are
			// appended.
			long contractID = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACT_CODE")) != null) {
				contractID = (Long) co.value;
				sqlStatement += " and C.CONTRACT_ID = ? " ;
			}

			String contractDescription = null;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACT_DESCRIPTION")) != null) {
				contractDescription = (String) co.value;
				sqlStatement += " and "+getOneWhereClause("C.DESCRIPTION", "C.DESCRIPTION", co.relOperator, contractDescription, true);
			}
			
			long custID = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CUSTOMER")) != null) {
				custID = (Long) co.value;
				sqlStatement += " and exists (select 1\n" +
						"          from CUSTOMER CUST\n" +
						"          join CONTRACTCUSTOMER CC\n" +
						"            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" +
						"          join CONTRACTPOCUSTOMER CPOC\n" +
						"            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
						"           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
						"         where CUST.customer_id = ? )" ;
			}

			String poNumber = null;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_PURCHASE_ORDER_NUMBER")) != null) {
				poNumber = (String) co.value;
				sqlStatement += " and " + getOneWhereClause("CPO.PURCHASEORDERNUMBER ", "CPO.PURCHASEORDERNUMBER ", co.relOperator,poNumber, true);
			}
			
			String other = null;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CHAIN")) != null) {
				other = (String) co.value;
				sqlStatement += " and exists (select 1\n" +
						"          from CHAIN \n" +
						"          join CUSTOMER CUST\n" +
						"            on CUST.CHAIN_ID = CHAIN.CHAIN_ID\n" +
						"          join CONTRACTCUSTOMER CC\n" +
						"            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" +
						"          join CONTRACTPOCUSTOMER CPOC\n" +
						"            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
						"           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
						"         where " 
				+ getOneWhereClause("CHAIN.CODE ", "CHAIN.CODE ", co.relOperator,other, true) + ") ";
			}

			if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACTTYPE")) != null) {
				other = (String) co.value;
				sqlStatement += " and  exists (select 1 \n"
						+ " from contracttype ct \n" + " where ct.contracttype_id = c.contracttype_id \n" +
						" and  "
						+ getOneWhereClause("ct.code ", "ct.code ", co.relOperator, other, true) + ") ";
			}

			if ((co = sc.getAndRemoveCondition("FILTER_ON_EXTERNAL_OWNER")) != null) {
				other = (String) co.value;
				sqlStatement += " and "
						+ getOneWhereClause("c.owner ", "c.owner ", co.relOperator, other, true) ;
			}
			
			int estimatedWeeks = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_ESTIMATED_WEEKS")) != null) {
				estimatedWeeks = (Integer) co.value;
				// The three computed filters keep rows whose figure is below the given number, so
				// a value of 4 keeps POs with fewer than 4 estimated weeks.
				sqlStatement += " and ( " +  sqlForEstimatedWeeksRemaining + " ) < ? ";
			}
			int perc = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_PERCENTAGE")) != null) {
				perc = (Integer) co.value;
				sqlStatement += " and ( " + getDBColumnNameByIndex(17) + " ) < ? ";
			}
			
			int expires = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_EXPIRE_WEEKS")) != null) {
				expires = (Integer) co.value;
				sqlStatement += " and ( " + sqlForExpiresWeeks + " ) < ? ";
			}
			
			double poValueFrom = 0;
			double poValueTo = 0;
			// Two VALUE conditions form a range and a single one adds nothing. The bindings below
			// put the larger bound on "< ?" and the smaller on "> ?", so 500 and 2000 in either
			// order give VALUE < 2000 and VALUE > 500, both exclusive.
			if ((co = sc.getAndRemoveCondition("VALUE")) != null) {

				poValueFrom = (Double) co.value;

				if ((co = sc.getAndRemoveCondition("VALUE")) != null) {
					poValueTo = (Double) co.value;
					sqlStatement += " and  " + getDBColumnNameByIndex(3) + "  < ? ";
					sqlStatement += " and  " + getDBColumnNameByIndex(3) + "  > ? ";
				}
			}
			
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND ".concat(sqlWhere));
		
			int nrCols = 21;
			// The 21 columns match indexes 0 to 20 of getDBColumnNameByIndex.
			boolean [] columns = getVisibleColumns(sc, nrCols);
			getOrdereredColumns(sc, nrCols);
			getVisibleAdditionalColumns(sc);

			// These three fixed columns come first in every row, before the visible columns, which
			// fixes the start of the read order below.
			String fixedColumns = "CPO.CONTRACTPURCHASEORDER_ID, C.CURRENCY_ID, CPO.CLOSEACTION ";	
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "CPO.CONTRACTPURCHASEORDER_ID", this);

			stmt = con.prepareStatement(sqlToExecute);
			int index = 1;
			
			if(contractID > -1){
				stmt.setLong(index++, contractID);
			}
			if (custID > -1)
				stmt.setLong(index++, custID);
			if (estimatedWeeks > -1)
				stmt.setLong(index++, estimatedWeeks);
			if (perc > -1)
				stmt.setLong(index++, perc);
			if (expires > -1)
				stmt.setLong(index++, expires);
			if (poValueFrom > 0 && poValueTo > 0){
				if (poValueFrom > poValueTo){
					stmt.setDouble(index++, poValueFrom);
					stmt.setDouble(index++, poValueTo);
				} else{
					stmt.setDouble(index++, poValueTo);
					stmt.setDouble(index++, poValueFrom);
				}
			}
			
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			index += sc.getNoConditions();

			doBindRowLoadVariables(stmt, sc);
			
			rs = stmt.executeQuery();
			al = new ArrayList();
			// For a count select the single counted value is returned at once and no DTOs are
			// built.
			if (isCountSelect(sc) && rs.next()){
				al.add(rs.getLong(1));
				return al;
			}
			
			while (rs.next()) {

				index = 1;
				long id = rs.getLong(index++);
				DTOContractPOMonitor dto = new DTOContractPOMonitor(id);
				long currencyID = rs.getLong(index++);
				// A NULL currency leaves the DTO's decimals unset; otherwise the currency is
				// loaded for each row to get its invoice amount decimals.
				if (!rs.wasNull()) {
					Currency currency = new Currency(currencyID);
					PDCurrency pdCurrency = Main.getBean(PDCurrency.class);
					pdCurrency.loadInfo(currency);
					dto.setInvoiceAmountDecimals(currency.getInvoiceAmountDecimals());
				}
				
				dto.setCloseAction(rs.getInt(index++));
				
				// Each visible column advances the index by one, so a hidden column must not be
				// read or every later value shifts.
				if (columns[0]) {
					dto.setStartDate(rs.getDate(index++));
				}
				if (columns[1]) {
					dto.setPurchaseOrderNumber(rs.getString(index++));
				}
				if (columns[2]) {
					dto.setExpirationDate(rs.getDate(index++));
				}
				if (columns[3]) {
					dto.setValue(rs.getDouble(index++));
				}
				
				if (columns[4]) {
					dto.setInvoicedAmount(rs.getDouble(index++));
				}
				
				if (columns[5]) {
					dto.setWarnPercentage(rs.getDouble(index++));
				}
				
				if (columns[6]) {
					dto.setWarnDays(rs.getInt(index++));
				}
				
				if (columns[7]) {
					// Business unit code and description are carried on a placeholder BusinessUnit
					// with ID -1, shared between the two columns.
					BusinessUnit bu = new BusinessUnit(-1);
					bu.setCode(rs.getString(index++));
					dto.setBusinessUnit(bu);
				}
				
				if (columns[8]) {
					BusinessUnit bu = dto.getBusinessUnit();
					if (bu == null)
						bu = new BusinessUnit(-1);
					bu.setDescription(rs.getString(index++));
					dto.setBusinessUnit(bu);
				}
				
				if (columns[9]) {
					dto.setSystemUserID(rs.getLong(index++));
				}

				if (columns[10]) {
					dto.setTimestamp(rs.getTimestamp(index++));
				}

				if (columns[11]) {
					dto.setPercInvoicedAmount(rs.getDouble(index++));
				}

				if (columns[12]) {
					// The close action was already read from the fixed columns; when also visible
					// it is read again from its own column.
					dto.setCloseAction(rs.getInt(index++));
				}

				if (columns[13]) {
					dto.setMaxPercentage(rs.getDouble(index++));
				}

				if (columns[14]) {
					dto.setSingleCustomerPO("Y".equals(rs.getString(index++)));
				}

				if (columns[15]) {
					dto.setContractCode(rs.getString(index++));
				}

				if (columns[16]) {
					dto.setContractDescription(rs.getString(index++));
				}

				if (columns[17]) {
					dto.setPercentageRemaining(rs.getDouble(index++));
				}

				if (columns[18]) {
					dto.setEstimatedWeeksRemaining(rs.getInt(index++));
				}
				
				if (columns[19]) {
					dto.setProductPO("Y".equals(rs.getString(index++)));
				}
				
				if (columns[20]) {
					dto.setCustomerNumber(rs.getString(index++));
				}
				
				al.add(dto);
			}
		}catch (SQLException exc) {
			ExceptionHandlerServer.handle(exc);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public ArrayList<DTOContractPurchaseOrderUsage> getCollectionForContractPurchaseOrderUsage(
			long contractPurchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPurchaseOrderUsage> result = new ArrayList<>();
		
		try {
			String sqlStatement = "select IH.INVOICEHEADER_ID, " +
					"\t\t\t\tIH.INVOICENUMBER, " + 
					"       IH.INVOICEDATE, " +
					"       IH.DELTOCUSTOMER_LINK_ID, " +
					"       IH.DELTOCUSTOMERNUMBER, " +
					"       IH.DELTOCUSTOMERNAME, " +
					"       sum(IL.AMOUNT), " +
					"\t\t\t\tIH.STATUS_ID, " +
					"       IH.SYSTEMUSER_ID, " +
					"       IH.TIMESTAMP" +
					"   from INVOICELINE IL" + 
					"   join INVOICEHEADER IH" + 
					"     on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID" +
					"  where IL.CONTRACTPURCHASEORDER_ID = ? " +
					"\t\tand IL.EXTEND = ? " +
					"\t\tand IH.STATUS_ID <> ? " +
					" group by IH.INVOICEHEADER_ID, " + 
					"          IH.INVOICENUMBER, " + 
					"          IH.INVOICEDATE, " + 
					"       \t IH.DELTOCUSTOMER_LINK_ID, " + 
					"          IH.DELTOCUSTOMERNUMBER, " + 
					"          IH.DELTOCUSTOMERNAME, " + 
					"          IH.STATUS_ID, " + 
					"          IH.SYSTEMUSER_ID, " + 
					"          IH.TIMESTAMP" + 
					"  order by IH.INVOICEDATE, IH.INVOICENUMBER";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, contractPurchaseOrderID);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, AppServer.getInstance().getStatusID("IN", "3",getSession().getLocale()));
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DTOContractPurchaseOrderUsage dto = new DTOContractPurchaseOrderUsage(rs.getLong(index++));
				// The invoice number is read as a number, so the column is expected to hold
				// numeric values.
				dto.setInvoiceNumber(rs.getLong(index++));
				dto.setInvoiceDate(rs.getDate(index++));
				dto.setCustomerId(rs.getLong(index++));
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				dto.setValue(rs.getDouble(index++));
				dto.setInvoiceStatusId(rs.getLong(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public int getEstimatedWeeksRemaining(long contractPurchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		int estimatedWeeksRemaining = 0;
		try {
			String sqlStatement = "select "+ sqlForEstimatedWeeksRemaining +
									"  from CONTRACTPURCHASEORDER CPO" +
									"  where CPO.CONTRACTPURCHASEORDER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPurchaseOrderID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				estimatedWeeksRemaining = rs.getInt(1); 
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return estimatedWeeksRemaining;
		
	}

	@Override
	public String getPurchaseOrderForInvoice(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		String result = null;
		try {
			String sqlStatement1 = "select distinct(CPO.CONTRACTPURCHASEORDER_ID), CPO.PURCHASEORDERNUMBER " +
					" from CONTRACTPURCHASEORDER CPO " +
					" join INVOICELINE IL ON CPO.CONTRACTPURCHASEORDER_ID = IL.CONTRACTPURCHASEORDER_ID " +
					" where IL.INVOICEHEADER_ID = ? ";
			stmt1 = con.prepareStatement(sqlStatement1);
			stmt1.setLong(1, invoiceHeaderID);
			
			rs1 = stmt1.executeQuery();
			if (rs1.next())
				result = rs1.getString(2);
			
			// A second distinct row means several POs were used, so the single number is replaced
			// by the "Multiple" label.
			if (rs1.next())
				result = getResourceBundle().getString("Multiple");
			
			// The header field is consulted only when no PO was found or the single PO number is
			// null.
			if (result == null) {
				String sqlStatement2 = "select IH.PURCHASEORDER " +
						"  from INVOICEHEADER IH " +
						" where IH.INVOICEHEADER_ID = ? ";
				stmt2 = con.prepareStatement(sqlStatement2);
				stmt2.setLong(1, invoiceHeaderID);
				
				rs2 = stmt2.executeQuery();
				if (rs2.next())
					result = rs2.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs1, stmt1);
			DbUtils.close(rs2, stmt2);
		}
		return result;
	}

	@Override
	public void updateChangePOSettledInvoice(long contractPurchaseOrderID, double invoicedAmount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;		
		
		try {
			String sqlStatement = " update CONTRACTPURCHASEORDER " +
					" \t\tset INVOICEDAMOUNT = INVOICEDAMOUNT + ?," +  //p.1 
					" \t\t \t\tSYSTEMUSER_ID = ?," +					//p.2
					" \t\t \t\tTIMESTAMP = ? " +						//p.3
					"  where CONTRACTPURCHASEORDER_ID = ? ";				//p.4
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDouble(index++, invoicedAmount);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractPurchaseOrderID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
	}

	
	@Override
	public void updatePurchaseOrdersOnReactivatedContract(Contract contract, long newEndDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
		try
		{
			String sqlStatement = "update CONTRACTPURCHASEORDER CPO\r\n" + 
    				"   set CPO.EXPIRATIONDATE = ?, "
    				+ "\t\tCPO.SYSTEMUSER_ID = ?, "
    				+ "\t\tCPO.TIMESTAMP = ?\r\n" + 
    				" where CPO.CONTRACT_ID = ?\r\n" + 
    				"   and CPO.EXPIRATIONDATE = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.fromLongToDate(newEndDate));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contract.getID());
			stmt.setDate(index++, contract.getEndDate());
			stmt.executeUpdate();
		}
		catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateContractPurchaseOrdersStartDateEndDate(ContractDTO contract, long firstInvoiceDateLong) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
		try
		{
			String sqlStatement = "update CONTRACTPURCHASEORDER CPO\r\n" + 
					"\t set CPO.EXPIRATIONDATE= ADD_MONTHS( ? , " + 
					" round(MONTHS_BETWEEN(CPO.EXPIRATIONDATE, CPO.STARTDATE)) ), " + 
					"     CPO.STARTDATE = ?, " +
    				"\t\tCPO.SYSTEMUSER_ID = ?, "+
    				"\t\tCPO.TIMESTAMP = ?\r\n" + 
    				" where CPO.CONTRACT_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			
			stmt.setDate(index++, ABSDateUtils.fromLongToDate(firstInvoiceDateLong));
			stmt.setDate(index++, ABSDateUtils.fromLongToDate(firstInvoiceDateLong));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			
			stmt.setLong(index++, contract.getID());
			stmt.executeUpdate();
		}
		catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public DTOCode getDelCustomerBasicInfoBasedOnIH(long invoiceHeaderID, long contractPurchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		DTOCode dcc;
		
		try {
			 sqlStatement = "select C.CUSTOMERNUMBER, CONTRACT.CODE, C.NAME\r\n" + 
			 		"  from INVOICEHEADER      IH,\r\n" + 
			 		"       CONTRACT           CONTRACT,\r\n" + 
			 		"       CUSTOMER           C,\r\n" + 
			 		"       CONTRACTCUSTOMER   CC,\r\n" + 
			 		"       CONTRACTPOCUSTOMER CPO\r\n" + 
			 		" where IH.DELTOCUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n" + 
			 		"   and C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\r\n" + 
			 		"   and CC.CONTRACT_ID = CONTRACT.CONTRACT_ID\r\n" + 
			 		"   and CC.CONTRACTCUSTOMER_ID = CPO.CONTRACTCUSTOMER_ID\r\n" + 
			 		"   and IH.INVOICEHEADER_ID = ?\r\n" + 
			 		"   and CPO.CONTRACTPURCHASEORDER_ID = ?";
			 
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, contractPurchaseOrderID);
			 
			rs = stmt.executeQuery();
	
			if(rs.next())
				dcc = new DTOCode(rs.getLong(1), rs.getString(2), rs.getString(3));
			else
				return null;
			return dcc;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableToBeAssignedToInvoice(long customerID,
			Date invoiceDate, long invoiceHeaderID, double invoiceNetAmount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();
		
		try {
			
			String sqlStatement = "select CPO.CONTRACTPURCHASEORDER_ID, CPO.PURCHASEORDERNUMBER " +
								"     from CUSTOMER C " +
								"      join CONTRACTCUSTOMER CC on CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
								"     join CONTRACTPOCUSTOMER CPOC on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID " +
								"     join CONTRACTPURCHASEORDER CPO on CPO.CONTRACTPURCHASEORDER_ID = CPOC.CONTRACTPURCHASEORDER_ID " +
								"    where C.CUSTOMER_ID = ?" +
								"         and ? >= CPOC.STARTDATE" +
								"         and ? <= CPOC.ENDDATE" +
								"  and ((CPO.CLOSEACTION = 0 and (CPO.VALUE - CPO.INVOICEDAMOUNT >= ?)) or " +
								"\t   (CPO.CLOSEACTION = 1) or " +
								"\t  (CPO.CLOSEACTION = 2 and " +
								"\t ((CPO.VALUE * CPO.MAXPERCENTAGE / 100) - CPO.INVOICEDAMOUNT) >= ?))" +
								"  order by CPO.PURCHASEORDERNUMBER ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, invoiceDate);
			stmt.setDate(index++, invoiceDate);
			
			stmt.setDouble(index++, invoiceNetAmount);
			stmt.setDouble(index++, invoiceNetAmount);
			
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
				cpo.setPoNumber(rs.getString(idx++));
				contractPOs.add(cpo);
			}
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return contractPOs;
	}

	@Override
	public List<DTOContractPONumber> getListDtoContractPOWithRemainedValues(long customerID, Date invoiceDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();
		
		try
		{			
			String sqlStatement = "select CPO.CONTRACTPURCHASEORDER_ID, " +
					"       CPO.PURCHASEORDERNUMBER, " +
					"       CPO.VALUE - " + 
					"       nvl((select sum(IL.AMOUNT) " + 
					"          from INVOICELINE IL " +
					"          join INVOICEHEADER IH " +
					"            on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID " + 
					"         where IL.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID " + 
					"           and IL.EXTEND = 'Y' " +
					"           and IH.STATUS_ID <> ? ), 0) " +
					"  from CONTRACTPURCHASEORDER CPO, " + 
					"       CONTRACTCUSTOMER      CC, " + 
					"       CONTRACTPOCUSTOMER    CPOC " + 
					" where CC.CONTRACTCUSTOMER_ID = CPOC.CONTRACTCUSTOMER_ID " + 
					"   and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID " + 
					"   and CPO.CONTRACT_ID = CC.CONTRACT_ID " + 
					"   and CC.STARTDATE <= ? " +
					"   and CC.ENDDATE >= ? " +
					"   and CC.CUSTOMER_LINK_ID = ? " +
					"   and CPO.CLOSEACTION = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			int id = 1;
			// The ID of status "IN"/"3" is bound and compared with STATUS_ID.
			stmt.setLong(id++, AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale()));
			stmt.setDate(id++, invoiceDate);
			stmt.setDate(id++, invoiceDate);
			stmt.setLong(id++, customerID);
			// Binds close action 0, the last placeholder, so only POs with that close action are
			// returned.
			stmt.setLong(id, 0L);
			
			rs = stmt.executeQuery();
			while (rs.next())
			{
				int idx = 1;

				long contractPOId = rs.getLong(idx++);
				String contractPONumber = rs.getString(idx++);
				DTOContractPONumber cpo = new DTOContractPONumber(contractPOId, contractPONumber);
				
				cpo.setRemainedValue(rs.getDouble(idx));
				contractPOs.add(cpo);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return contractPOs;
	}

	@Override
	public ContractPurchaseOrder loadMinimalInfo(ContractPurchaseOrder cpo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = "select CPO.PURCHASEORDERNUMBER,\r\n" +
					"       CPO.INVOICEDAMOUNT,\r\n" +
					"       CPO.VALUE,\r\n" +
					"       CPO.CLOSEACTION,\r\n" +
					"       C.CONTRACT_ID,\r\n" +
					"       C.PURCHASEORDERTYPE\r\n" +
					"  from CONTRACTPURCHASEORDER CPO, CONTRACT C\r\n" +
					" where CPO.CONTRACTPURCHASEORDER_ID = ? \r\n" +
					"   and CPO.CONTRACT_ID = C.CONTRACT_ID \r\n";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, cpo.getID());
			rs = stmt.executeQuery();
			while(rs.next()) {
				int index = 1;

				cpo.setPurchaseOrderNumber(rs.getString(index++));
				cpo.setInvoicedAmount(rs.getDouble(index++));
				cpo.setValue(rs.getDouble(index++));
				cpo.setCloseAction(rs.getInt(index++));
				cpo.setContract(new Contract(rs.getLong(index++)));
				cpo.getContract().setPurchaseOrderType(rs.getInt(index));
			}
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return cpo;
	}
}
