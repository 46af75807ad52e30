/*
 * Maps contract product billing settings between ContractProductBilling objects and the
 * CONTRACTPRODUCTBILLING table, one row per contract product keyed by CONTRACTPRODUCT_ID. The
 * constructor hands the inherited persistence machinery its insert, update, delete, load and lock
 * SQL, while create and store both go through createOrStore, whose binding order must match those
 * statements column for column. Flags are stored as "Y"/"N", a NULL compliancy rule travels in
 * memory as 999 and a NULL inventory billing type as -1, so reads and writes have to agree on
 * these sentinels. After a create or store, hook methods save the linked pricing percentages and
 * billing-method-6 data when the relevant modules are enabled. Every query runs on the connection
 * from Transaction.getConnection(), and failures are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.contract;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductBilling;
import obvatia.bl.contract.ContractProductPricing;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.bm6.IPDContractProductBM6;
import obvatia.dal.billing.bm6.PDContractProductBM6;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; the BM6 delegate, by contrast, is obtained through Main.getBean, so both
 * kinds of lookup are in use.
 */
@Repository
public final class PDContractProductBilling extends PersistenceDelegate<ContractProductBilling> implements IPDContractProductBilling {

	/**
	 * Fills the inherited statement fields with this table's SQL. The update text puts
	 * CONTRACTPRODUCT_ID last and the insert text puts it first, which is the split createOrStore
	 * relies on when it decides where to bind the ID.
	 */
	public PDContractProductBilling() {
		
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

	}
	
	/**
	 * Runs the full-column select, optionally narrowed by the selection criteria, and builds one
	 * ContractProductBilling per row by reading the columns in the same order as getSQLSelectAll
	 * lists them. If ExceptionHandlerServer.handle returns instead of throwing, the result is null
	 * when the failure came before the list was allocated, and otherwise the rows read up to that
	 * point.
	 */
	@Override
	public ArrayList<ContractProductBilling> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductBilling> al = null;

		try{
			String sqlStatement = getSQLSelectAll();
	
	        // A null result means no criteria, so the base "where 0=0" select runs unfiltered and
	        // no variables are bound.
	        String sqlWhere = getSQLWhere(sc);
	        if (sqlWhere != null) {
	        	// The base select already ends in "where 0=0", which is why the criteria can
	        	// always be appended with a leading AND.
	        	sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
	        }
	        
			stmt = con.prepareStatement(sqlStatement);
			
			if (sqlWhere != null) {
				// Binding only when a where clause exists keeps the placeholder count equal to
				// what doBindVariables fills.
				doBindVariables(stmt, sc);
			}
			
			rs = stmt.executeQuery();
			
			int index;
            long id;
            int rule;
			
			// The fetch size is used only as the initial capacity; the list still grows to however
			// many rows come back.
			al = new ArrayList<ContractProductBilling>(rs.getFetchSize());
			
			while (rs.next()) {
				
				index = 1;
				
				// Column 1 is CONTRACTPRODUCT_ID, and it becomes the object's ID; every later
				// column is read by advancing index, so reordering the select list requires
				// reordering these reads.
				id = rs.getLong(index++);
				ContractProductBilling contractproductbilling = new ContractProductBilling(id);
				
				contractproductbilling.setBillingMethod(rs.getInt(index++));
				// Only an exact "Y" gives true; "N", NULL or any other text gives false.
				contractproductbilling.setChangesPerWeek(("Y".equals(rs.getString(index++))));
				contractproductbilling.setChargeOverUse(("Y".equals(rs.getString(index++))));
				contractproductbilling.setRentPricePerFrequency(("Y".equals(rs.getString(index++))));
				contractproductbilling.setChargeWashesOnlyForCOG(rs.getInt(index++));
				contractproductbilling.setInventoryBillingType(rs.getInt(index++));				
				contractproductbilling.setMinimumTurnAround(rs.getDouble(index++));
				contractproductbilling.setMinimumQuantity(rs.getInt(index++));
				contractproductbilling.setMinimumFrequency(rs.getInt(index++));
				contractproductbilling.setChargeLossForPool(("Y".equals(rs.getString(index++))));
				contractproductbilling.setChargeLossUniquePoolDays(rs.getInt(index++));
				contractproductbilling.setPriceUsage(rs.getInt(index++));
				contractproductbilling.setChargeRentNoReturnPoolAfterWks(rs.getInt(index++));
				contractproductbilling.setChargeRentNotReturned(rs.getInt(index++));
				contractproductbilling.setPercentageAfterDepreciation(rs.getFloat(index++));
				contractproductbilling.setInvoiceFreqRelatedRentPrice(("Y".equals(rs.getString(index++))));
				contractproductbilling.setInvWashBasedOnSoilCount(("Y".equals(rs.getString(index++))));
				contractproductbilling.setChargeWashesPack(rs.getInt(index++));
				contractproductbilling.setReturnStockAllowed(("Y".equals(rs.getString(index++))));
				contractproductbilling.setSystemUserID(rs.getLong(index++));
				contractproductbilling.setTimestamp(rs.getTimestamp(index++));
                
				// wasNull has to be checked immediately after the getInt for that same column. A
				// NULL rule becomes 999, the value createOrStore turns back into NULL, so a NULL
				// read here and later stored stays NULL.
				rule = rs.getInt(index++);
                contractproductbilling.setCompliancyRule(rs.wasNull() ? 999 : rule);

                rule = rs.getInt(index++);
                contractproductbilling.setCompliancyRulePricing(rs.wasNull() ? 999 : rule);
                
				al.add(contractproductbilling);
			}
			
		}catch (Exception e) {
			// Covers both SQL failures and any exception raised by the setters; the statement and
			// result set are still closed in the finally block.
			ExceptionHandlerServer.handle(e);
			
		}finally{
			try {
				if (rs != null) {rs.close();}
				if (stmt != null) {stmt.close();}
			} catch (Exception e) {ExceptionHandlerServer.handle(e);}
		}
		
		return al;
	}
	
	/**
	 * Fills an existing object from the LOAD statement the caller has prepared; only the first
	 * parameter, the ID, is bound here. A missing row raises an SQLException carrying the
	 * NO_DATA_FOUND code, so callers can tell absence apart from other SQL errors.
	 */
	@Override
	public void loadInfo(PreparedStatement pStatement, ContractProductBilling contractproductbilling) throws Exception {
		int index = 1;
		
		ResultSet rs = null;
        
        try {
        	
        	pStatement.setLong(1, contractproductbilling.getID());
        	rs = pStatement.executeQuery();
            	
          if (rs.next()) {
            // Reading starts at column 2 because column 1 is the ID, which the object already
            // holds.
            index = 2;
            
            contractproductbilling.setBillingMethod(rs.getInt(index++));
            contractproductbilling.setChangesPerWeek(("Y".equals(rs.getString(index++))));
            contractproductbilling.setChargeOverUse(("Y".equals(rs.getString(index++))));
            contractproductbilling.setRentPricePerFrequency(("Y".equals(rs.getString(index++))));
            contractproductbilling.setChargeWashesOnlyForCOG(rs.getInt(index++));
            contractproductbilling.setInventoryBillingType(rs.getInt(index++));
            
            // A NULL inventory billing type is read as 0 by getInt, so it is replaced by -1.
            // createOrStore writes any negative value back as NULL, which means NULL read in as -1
            // goes back out as NULL.
            if (rs.wasNull()){
                contractproductbilling.setInventoryBillingType( -1 );
            }
            
            contractproductbilling.setMinimumTurnAround(rs.getDouble(index++));
            contractproductbilling.setMinimumQuantity(rs.getInt(index++));
            contractproductbilling.setMinimumFrequency(rs.getInt(index++));
            contractproductbilling.setChargeLossForPool(("Y".equals(rs.getString(index++))));
            contractproductbilling.setChargeLossUniquePoolDays(rs.getInt(index++));
            contractproductbilling.setPriceUsage(rs.getInt(index++));
            contractproductbilling.setChargeRentNoReturnPoolAfterWks(rs.getInt(index++));
            contractproductbilling.setChargeRentNotReturned(rs.getInt(index++));
            contractproductbilling.setPercentageAfterDepreciation(rs.getFloat(index++));
            contractproductbilling.setInvoiceFreqRelatedRentPrice(("Y".equals(rs.getString(index++))));
            contractproductbilling.setInvWashBasedOnSoilCount(("Y".equals(rs.getString(index++))));
            contractproductbilling.setChargeWashesPack(rs.getInt(index++));
            contractproductbilling.setReturnStockAllowed(("Y".equals(rs.getString(index++))));
            contractproductbilling.setSystemUserID(rs.getLong(index++));
            contractproductbilling.setTimestamp(rs.getTimestamp(index++));
            
            int rule = rs.getInt(index++);
            contractproductbilling.setCompliancyRule(rs.wasNull() ? 999 : rule);

            rule = rs.getInt(index++);
            contractproductbilling.setCompliancyRulePricing(rs.wasNull() ? 999 : rule);
            
          } else {
            // The empty reason and SQL state leave the vendor code as the only marker for "row not
            // found".
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
          }
        } finally {
          // Only the result set is closed; the prepared statement belongs to the caller.
          if (rs != null) {rs.close();}
        }
	}
	
    /*
     * Loads details of ContractProductBilling instance
     */
    @Override
    public void loadDetails(ContractProductBilling contractProductBilling) throws ServerArchipelException {
    
        // Pricing is loaded only when at least one of the two percentage modules is licensed;
        // otherwise the billing object's pricing is left untouched.
        boolean hasLossChargePercentage = AppServer.getInstance().hasModule(ABSModules.LOSSCHARGEPERCENTAGE);
        
        boolean hasSrChargePercentage = AppServer.getInstance().hasModule(ABSModules.SRCHARGEPERCENTAGE);
        
        ContractProductPricing cpp = null;
        
        if (hasLossChargePercentage || hasSrChargePercentage) {
        	
            // The pricing record shares the billing record's ID, which is the contract product ID.
            cpp = new ContractProductPricing(contractProductBilling.getID());
            
            try {
                genericLoadInfo(cpp);
                contractProductBilling.setContractProductPricing(cpp);
            } catch (Exception e) {
                // Any load failure, a missing pricing row included, leaves the billing object with
                // no pricing instead of propagating the error.
                contractProductBilling.setContractProductPricing(null);
            }
        }
    }
	
    /**
     * Binds all fields and executes either the insert or the update. For a create, the ID goes to
     * parameter 1 and fields 2 through 24 follow, matching the 24-column insert. For a store, the
     * fields take parameters 1 through 23 and the ID goes to 24 for the WHERE clause. The user ID
     * comes from the sysUserID argument and the timestamp is the current time; the object's own
     * values for these two are never written. The method returns the object's ID as it is, since
     * no generated key is read.
     */
    public long createOrStore(PreparedStatement pStatement, ContractProductBilling contractproductbilling, long sysUserID, boolean createOperation) throws Exception {
    	
        int index = 1;
        
        if (createOperation) {
        	pStatement.setLong(1, contractproductbilling.getID());
        	index ++;
        }
        
        pStatement.setInt(index++, contractproductbilling.getBillingMethod());
        pStatement.setString(index++, (contractproductbilling.isChangesPerWeek() ? "Y" : "N"));
        pStatement.setString(index++, (contractproductbilling.isChargeOverUse() ? "Y" : "N"));
        pStatement.setString(index++, (contractproductbilling.isRentPricePerFrequency() ? "Y" : "N"));
        pStatement.setInt(index++, contractproductbilling.getChargeWashesOnlyForCOG());
        
        // Any negative inventory billing type, such as the -1 from loadInfo, is stored as NULL; 0
        // and above are stored as they are.
        if (contractproductbilling.getInventoryBillingType() >= 0) {
        	pStatement.setInt(index++, contractproductbilling.getInventoryBillingType());
        }
        else {
        	pStatement.setNull(index++, Types.NUMERIC);
        }
        
        pStatement.setDouble(index++, contractproductbilling.getMinimumTurnAround());
        pStatement.setInt(index++, contractproductbilling.getMinimumQuantity());
        pStatement.setInt(index++, contractproductbilling.getMinimumFrequency());
        pStatement.setString(index++, (contractproductbilling.isChargeLossForPool() ? "Y" : "N"));
        pStatement.setInt(index++, contractproductbilling.getChargeLossUniquePoolDays());
        pStatement.setInt(index++, contractproductbilling.getPriceUsage());
        pStatement.setInt(index++, contractproductbilling.getChargeRentNoReturnPoolAfterWks());
        pStatement.setInt(index++, contractproductbilling.getChargeRentNotReturned());
        pStatement.setFloat(index++, contractproductbilling.getPercentageAfterDepreciation());
        pStatement.setString(index++, (contractproductbilling.isInvoiceFreqRelatedRentPrice() ? "Y" : "N"));
        pStatement.setString(index++, (contractproductbilling.isInvWashBasedOnSoilCount() ? "Y" : "N"));
        pStatement.setInt(index++, contractproductbilling.getChargeWashesPack());
        pStatement.setString(index++, (contractproductbilling.isReturnStockAllowed() ? "Y" : "N"));
        pStatement.setLong(index++, sysUserID);
        // Each write stamps the current server time, so TIMESTAMP records the moment of the last
        // create or store.
        pStatement.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        
        if (contractproductbilling.getCompliancyRule() == 999) {
            pStatement.setNull(index++, Types.NUMERIC);
        } else {
            pStatement.setInt(index++, contractproductbilling.getCompliancyRule());
        }

        if (contractproductbilling.getCompliancyRulePricing() == 999) {
            pStatement.setNull(index++, Types.NUMERIC);
        } else {
            pStatement.setInt(index++, contractproductbilling.getCompliancyRulePricing());
        }
        
        // For an update, the ID is the final parameter and fills the WHERE CONTRACTPRODUCT_ID = ?
        // placeholder.
        if (!createOperation) {
        	pStatement.setLong(index++, contractproductbilling.getID());
        }
        
		  int rows = pStatement.executeUpdate();
		  // An update that touches no rows means the record is gone and is reported as
		  // NO_DATA_FOUND. Inserts skip this check, because a failed insert raises its own SQL
		  // error.
		  if (!createOperation && (rows == 0)) {
		    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		 }
		  return contractproductbilling.getID();
    }

    @Override
	public long create(PreparedStatement pStatement, ContractProductBilling contractproductbilling, long sysUserID) throws Exception
	{
		// Routes creation through the shared binder with the ID-first layout.
		return this.createOrStore(pStatement, contractproductbilling, sysUserID, true);
	}
    
    @Override
	public void store(PreparedStatement pStatement, ContractProductBilling contractproductbilling, long sysUserID) throws Exception
	{
    	// Routes updates through the shared binder with the ID-last layout; the returned ID is not
    	// needed here.
    	this.createOrStore(pStatement, contractproductbilling, sysUserID, false);
	}
    
	//-- Statements
	private static String getSQLSelectAll()
	{
		// The column order here is the contract for the positional reads in getCollection; "where
		// 0=0" is there so filters can always be added with AND.
		String select = " select CONTRACTPRODUCT_ID, BILLINGMETHOD, CHANGESPERWEEK, CHARGEOVERUSE, RENTPRICEPERFREQUENCY, CHARGEWASHESONLYFORCOG, INVENTORYBILLINGTYPE, "
				+ " MINIMUMTURNAROUND, MINIMUMQUANTITY, MINIMUMFREQUENCY, CHARGELOSSFORPOOL_YN, CHARGELOSSUNIQUEPOOLDAYS, PRICEUSAGE, CHARGERENTNORETURNPOOLAFTERWKS, "
				+ " CHARGERENTNOTRETURNED, PERCENTAGEAFTERDEPRECIATION, INVOICEFREQRELATEDRENTPRICE, INVWASHBASEDONSOILCOUNT, CHARGEWASHESPACK, RETURNSTOCKALLOWED, "
				+ " SYSTEMUSER_ID, TIMESTAMP, COMPLIANCYRULE, COMPLIANCYRULEPRICING "
				+ " from CONTRACTPRODUCTBILLING "
				+ " where 0=0";
		
		return select;
	}

    private static String getSQLSelectOneRecord()
	{
		// Same 24 columns as the select-all, restricted to one contract product; loadInfo binds
		// the ID as parameter 1 and skips column 1 when reading.
		String select = " select CONTRACTPRODUCT_ID, BILLINGMETHOD, CHANGESPERWEEK, CHARGEOVERUSE, RENTPRICEPERFREQUENCY, CHARGEWASHESONLYFORCOG, INVENTORYBILLINGTYPE, "
				+ " MINIMUMTURNAROUND, MINIMUMQUANTITY, MINIMUMFREQUENCY, CHARGELOSSFORPOOL_YN, CHARGELOSSUNIQUEPOOLDAYS, PRICEUSAGE, CHARGERENTNORETURNPOOLAFTERWKS, "
				+ " CHARGERENTNOTRETURNED, PERCENTAGEAFTERDEPRECIATION, INVOICEFREQRELATEDRENTPRICE, INVWASHBASEDONSOILCOUNT, CHARGEWASHESPACK, RETURNSTOCKALLOWED, "
				+ " SYSTEMUSER_ID, TIMESTAMP, COMPLIANCYRULE, COMPLIANCYRULEPRICING "
				+ " from CONTRACTPRODUCTBILLING "
				+ " where CONTRACTPRODUCT_ID = ? ";
		
		return select;
	}
	
    private static String getSQLInsert()
	{
		// The column list order must match the binding sequence in createOrStore when
		// createOperation is true, and getParams(24) supplies the value list for these 24 columns.
		String insert = " insert into CONTRACTPRODUCTBILLING "
			+ " (CONTRACTPRODUCT_ID, BILLINGMETHOD, CHANGESPERWEEK, CHARGEOVERUSE, RENTPRICEPERFREQUENCY, CHARGEWASHESONLYFORCOG, INVENTORYBILLINGTYPE, "
			+ " MINIMUMTURNAROUND, MINIMUMQUANTITY, MINIMUMFREQUENCY, CHARGELOSSFORPOOL_YN, CHARGELOSSUNIQUEPOOLDAYS, PRICEUSAGE, CHARGERENTNORETURNPOOLAFTERWKS, "
			+ " CHARGERENTNOTRETURNED, PERCENTAGEAFTERDEPRECIATION, INVOICEFREQRELATEDRENTPRICE, INVWASHBASEDONSOILCOUNT, CHARGEWASHESPACK, RETURNSTOCKALLOWED, "
			+ " SYSTEMUSER_ID, TIMESTAMP, COMPLIANCYRULE, COMPLIANCYRULEPRICING) "
			+ " values ( "+getParams(24)+" )";
		
		return insert;
	}

    private static String getSQLUpdate()
	{
		// The 23 SET columns follow the same order as createOrStore's field bindings, and the ID
		// comes last.
		String update = " update CONTRACTPRODUCTBILLING  set "
				+ " BILLINGMETHOD = ?, CHANGESPERWEEK = ?, CHARGEOVERUSE = ?, RENTPRICEPERFREQUENCY = ?, CHARGEWASHESONLYFORCOG = ?, INVENTORYBILLINGTYPE = ?, MINIMUMTURNAROUND = ?, "
				+ " MINIMUMQUANTITY = ?, MINIMUMFREQUENCY = ?, CHARGELOSSFORPOOL_YN = ?, CHARGELOSSUNIQUEPOOLDAYS = ?, PRICEUSAGE = ?, CHARGERENTNORETURNPOOLAFTERWKS = ?, "
				+ " CHARGERENTNOTRETURNED = ?, PERCENTAGEAFTERDEPRECIATION = ?, INVOICEFREQRELATEDRENTPRICE = ?, INVWASHBASEDONSOILCOUNT = ?, CHARGEWASHESPACK = ?, RETURNSTOCKALLOWED = ?, "
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ?, COMPLIANCYRULE = ?, COMPLIANCYRULEPRICING = ? "
				+ " where CONTRACTPRODUCT_ID = ? ";
		
		return update;
	}

    private static String getSQLDelete()
	{
		String delete = " delete from CONTRACTPRODUCTBILLING where CONTRACTPRODUCT_ID = ? ";
		
		return delete;
	}
    
	private static String getLockAndGetUpdateInfo()
	{
		// FOR UPDATE keeps the row locked until the surrounding transaction ends and returns the
		// last writer and write time.
		String lockAndGetUpdateInfo = " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCTBILLING where CONTRACTPRODUCT_ID = ? for update ";
		
		return lockAndGetUpdateInfo;
	}
		
	/*
	 * Checks if a billing record exists for the contract product
	 */
    @Override
	public boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException {

		// Returns true as soon as one row matches the contract product ID. It returns false when
		// no row exists, and also after an error if the handler returns instead of throwing.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{

			String sqlStatement = "	select 1" 
								+ " from CONTRACTPRODUCTBILLING CPB"
								+ " where CPB.CONTRACTPRODUCT_ID = ?";
	
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, contractProductID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return true;
			}
			
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		
		finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}
	
	/*
	 * Gets the minimal information necessary for some business functionalities
	 */
    @Override
	public ContractProductBilling getMinimalInfo(long contractProductID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{

			// Only three columns are fetched, so the returned object has just billing method,
			// minimum turnaround and wash charge set; everything else keeps the constructor
			// defaults.
			String sqlStatement = "	select BILLINGMETHOD, " 
								+ "				 MINIMUMTURNAROUND, " 
								+ "				 CHARGEWASHESONLYFORCOG "
								+ "		from CONTRACTPRODUCTBILLING CPB "
								+ "	 where CPB.CONTRACTPRODUCT_ID = ? ";
	
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, contractProductID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				int index = 1;
				ContractProductBilling contractProductBilling = new ContractProductBilling(contractProductID);
				int aux = rs.getInt(index++);
				// A NULL column becomes -1 here, which lets callers tell "not set" apart from a
				// stored 0, since getInt and getDouble return 0 for NULL.
				if(rs.wasNull()){
					contractProductBilling.setBillingMethod(-1);
				}else{
					contractProductBilling.setBillingMethod(aux);
				}
				double minTurnAround = rs.getDouble(index++);
				if(rs.wasNull()){
					contractProductBilling.setMinimumTurnAround(-1);
				}else{
					contractProductBilling.setMinimumTurnAround(minTurnAround);
				}
				aux = rs.getInt(index++);
				if(rs.wasNull()){
					contractProductBilling.setChargeWashesOnlyForCOG(-1);
				}else{
					contractProductBilling.setChargeWashesOnlyForCOG(aux);
				}
				return contractProductBilling;
			}
			
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		
		finally {
			DbUtils.close(rs, stmt);
		}

		// Reached when no billing row exists, or after a handled error.
		return null;
	}
	
    /*
     * Updates COMPLIANCYRULEPRICING for all products of a contract that end after today
     */
    @Override
    public void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            // Changes only the pricing rule, and only for products of the contract whose end date
            // is strictly later than the bound date; products already ended keep their rule.
            // SYSTEMUSER_ID and TIMESTAMP are not updated.
            sqlStatement = " update CONTRACTPRODUCTBILLING T \n" + 
                          "    set T.COMPLIANCYRULEPRICING = ? \n" + 
                          "  where T.CONTRACTPRODUCT_ID in \n" + 
                          "       (select CP.CONTRACTPRODUCT_ID \n" + 
                          "          from CONTRACTPRODUCT CP \n" + 
                          "         where CP.ENDDATE > ? \n" + 
                          "           and CP.CONTRACT_ID = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // 999 clears the rule by writing NULL; any other value is written as it is.
            if (compliancyRule == 999) {
                stmt.setNull(index++, Types.NUMERIC);
            } else {
                stmt.setInt(index++, compliancyRule);
            }
            // The bound value is today's date from the current clock, which sets the cutoff for
            // "still running" products.
            stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setLong(index++, contractID);

            stmt.executeUpdate();

        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public int getBillingCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Result values: -1 when the contract product has no billing row, 999 when the row exists
        // but the rule is NULL, and otherwise the stored rule.
        int compliancyRule = -1;

        try {

            String sqlStatement = "	select CPB.COMPLIANCYRULE from CONTRACTPRODUCTBILLING CPB where CPB.CONTRACTPRODUCT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractProductID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                // assures that if compliancyrule is null, will return the number 999
                compliancyRule = rs.getInt(1);
                if (rs.wasNull()) {
                    compliancyRule = 999;
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return compliancyRule;
    }

    @Override
    public void updateCompliancyRuleFromAddBilling(long contractProductID, int compliancyRule) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            // The NVL condition skips the write when the stored rule already equals the new one,
            // which avoids touching SYSTEMUSER_ID and TIMESTAMP for a no-op change. A stored NULL
            // compares as 0.
            sqlStatement = " update CONTRACTPRODUCTBILLING T \n" + 
                           "    set T.COMPLIANCYRULE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  \n" + 
                           "  where T.CONTRACTPRODUCT_ID = ? \n" +
                           "   and NVL(T.COMPLIANCYRULE, 0) <> ? ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // 999 means "clear the rule", so NULL is written.
            if (compliancyRule == 999) {
                stmt.setNull(index++, Types.NUMERIC);
            } else {
                stmt.setInt(index++, compliancyRule);
            }
            // The updating user comes from the current session profile, not from an argument,
            // unlike createOrStore.
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index++, contractProductID);
            // When clearing, the comparison value is 0, so rows already NULL (NVL gives 0) are
            // skipped. For example, stored 5 with new 999 gives 5 <> 0, and the rule becomes NULL.
            // Stored NULL with new 3 gives 0 <> 3, and the rule becomes 3. Stored 3 with new 3 is
            // left alone, and so is a stored 0 with new 999.
            if (compliancyRule == 999) { 
                stmt.setInt(index++, 0);
            } else {
                stmt.setInt(index++, compliancyRule);
            }

            stmt.executeUpdate();

        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public int getPricingCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Same result values as the billing rule lookup, applied to COMPLIANCYRULEPRICING: -1 for
        // no row, 999 for NULL.
        int compliancyRule = -1;

        try {

            String sqlStatement = "	select CPB.COMPLIANCYRULEPRICING from CONTRACTPRODUCTBILLING CPB where CPB.CONTRACTPRODUCT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractProductID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                // assures that if compliancyrule is null, will return the number 999
                compliancyRule = rs.getInt(1);
                if (rs.wasNull()) {
                    compliancyRule = 999;
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return compliancyRule;
    }
    
	   /*
     * Creates or stores the associated pricing and billing method 6 data
     */
    @Override
	protected void actionsAfterCreatePO(ContractProductBilling obj) throws ServerArchipelException {

        // Pricing is inserted only when one of its percentages is actually set; the BM6 step then
        // runs whether or not pricing was written.
        ContractProductPricing contractProductPricing = createContractProductPricing(obj);
        if (contractProductPricing != null) {
        	genericCreate(contractProductPricing);
        }
        
        this.createOrStoreContractProductBM6(obj);
    }

    @Override
    protected void actionsAfterStorePO(ContractProductBilling obj) throws ServerArchipelException {

        ContractProductPricing contractProductPricing = createContractProductPricing(obj);
        if (contractProductPricing != null) {
        	
            try {
            	// Pricing is tried as an update first. Any ServerArchipelException, such as when
            	// no pricing row exists yet, makes it fall back to an insert, so together the two
            	// calls behave as an upsert.
            	genericStore(contractProductPricing);
            } catch (ServerArchipelException une) {
            	genericCreate(contractProductPricing);
            }
        }
        
        this.createOrStoreContractProductBM6(obj);
    }
    
    /**
     * Keeps the BM6 record consistent with the billing method, and does nothing unless the
     * BILLINGMETHOD6 module is present. With method 6 and BM6 data attached, the data is saved
     * under the billing ID. With any other method, an existing BM6 record for this ID is removed.
     */
    private void createOrStoreContractProductBM6(ContractProductBilling contractProductBilling) throws ServerArchipelException
    {
    	if (AppServer.getInstance().hasModule(ABSModules.BILLINGMETHOD6))
    	{
    		IPDContractProductBM6 pdContractProductBM6 = Main.getBean(PDContractProductBM6.class);
    		
    		long id = contractProductBilling.getID();
    		
    		if ( (contractProductBilling.getContractProductBM6() != null) && (contractProductBilling.getBillingMethod() == 6) )
    		{
    			// The child data takes the billing record's ID before saving, so both records
    			// share the contract product ID.
    			contractProductBilling.getContractProductBM6().setID(contractProductBilling.getID());
    			pdContractProductBM6.createOrStoreContractProductBM6(contractProductBilling.getContractProductBM6());
    		}
    		
    		// The id > 0 check skips the existence lookup for objects without a real ID. For
    		// example, switching a product from method 6 to method 2 deletes its BM6 row.
    		if ( (id > 0) && pdContractProductBM6.existsCPBM6(id) && (contractProductBilling.getBillingMethod() != 6) )
                pdContractProductBM6.remove(contractProductBilling.getID());
    	}
    }

    /**
     * Builds a fresh pricing object keyed by the billing ID and copies only the two percentages
     * into it. It returns null when no pricing is attached or both percentages equal -999, the
     * value meaning "not set", and in that case no pricing write happens.
     */
    private ContractProductPricing createContractProductPricing(ContractProductBilling obj) {
        ContractProductPricing contractProductPricing = null;

        if ( 	(obj.getContractProductPricing() != null)
        			&&  ( (obj.getContractProductPricing().getLossChargePercentage() != -999) ||
        									(obj.getContractProductPricing().getSrChargePercentage() != -999) ) ) {

        	contractProductPricing = new ContractProductPricing(obj.getID());
            contractProductPricing.setLossChargePercentage(obj.getContractProductPricing().getLossChargePercentage());
            contractProductPricing.setSrChargePercentage(obj.getContractProductPricing().getSrChargePercentage());
        }
        return contractProductPricing;
    }
    
    @Override
    public ContractProductBilling getInfoForRetrievingRentPriceList(long contractProductID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The object is created before the query runs, so the method never returns null; when no
        // row is found it comes back with only its ID and constructor defaults.
        ContractProductBilling contractProductBilling = new ContractProductBilling(contractProductID);
        
        try {
            String sqlStatement = "select CPB.BILLINGMETHOD, " 
                    + "				 CPB.RENTPRICEPERFREQUENCY " 
                    + "		from CONTRACTPRODUCTBILLING CPB "
                    + "	 where CPB.CONTRACTPRODUCT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, contractProductID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                int index = 1;
                
                // A NULL billing method is read by getInt as 0 and stored as 0, with no -1
                // substitution here.
                int aux = rs.getInt(index++);
                contractProductBilling.setBillingMethod(aux);
                
                // index has already advanced to 2, the RENTPRICEPERFREQUENCY column; NULL or
                // anything other than "Y" gives false.
                String rentPricePerFrequency = rs.getString(index);
                contractProductBilling.setRentPricePerFrequency("Y".equals(rentPricePerFrequency));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return contractProductBilling;
    }

    /**
     * Reports whether another contract product on the same contract, with the same product, size
     * definition and finishing method, uses the given billing method over a period overlapping
     * this one. The contract product passed in is excluded by its own ID.
     */
    @Override
	public boolean existsAnotherProductContractBilling(ContractProduct cp, int billingMethod) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			String sqlStatement = "select 1\n"
			        + "from CONTRACTPRODUCT CP join CONTRACTPRODUCTBILLING CPB on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID\n"
		            +"where CP.PRODUCT_ID = ?\n"
		            +"and CP.SIZEDEFINITION_ID = ?\n"
		            +"and CP.FINISHINGMETHOD_ID = ?\n"
		            +"and CP.STARTDATE <= ?\n"
		            +"and CP.ENDDATE >= ?\n"
		            +"and CP.CONTRACTPRODUCT_ID <> ?\n"
		            + " and CPB.BILLINGMETHOD = ?\n"
		            +"and CP.CONTRACT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, cp.getProduct().getID());
			stmt.setLong(idx++, cp.getSizeDefinition().getID());
			stmt.setLong(idx++, cp.getFinishingMethod().getID());
			// The bindings are crossed on purpose for the overlap test: this product's end date is
			// bound against the other's STARTDATE and its start date against the other's ENDDATE.
			// For example, this product running over days 10 to 20 and another over days 15 to 30
			// gives 15 <= 20 and 30 >= 10, so they overlap.
			stmt.setDate(idx++, cp.getEndDate());
			stmt.setDate(idx++, cp.getStartDate());
			stmt.setLong(idx++, cp.getID());
			stmt.setInt(idx++, billingMethod);
			// idx is not advanced after the last bind because no parameters follow.
			stmt.setLong(idx, cp.getContract().getID());
			rs = stmt.executeQuery();
			
			// Any single matching row is enough to return true.
			return rs.next();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;

	}
   
}
