/*
 * Reads and writes the per-contract garment charge settings kept in table
 * CONTRACTCOMPONENTGRMCHARGES, one row per contract keyed by CONTRACT_ID, with Y/N text columns
 * mapped to booleans and integer columns to codes. The constructor hands the insert, update,
 * delete, keyed select and lock statements to the PersistenceDelegate base, which then calls
 * create, store and loadInfo with statements prepared from them. createOrStore binds parameters in
 * the same column order that readDataIntoObject reads them back, so the SQL builders and both
 * methods must change together. After a store, actionsAfterStorePO cascades the attached budget
 * protection component by its DB flag, clears some contract prices and may reset return-to-stock
 * values. The remaining methods read single columns by contract id or upsert the residual-value
 * and loss-charge flags.
 */
package obvatia.dal.contract;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for ContractComponentGrmCharges rows.
 */
@Repository
public final class PDContractComponentGrmCharges extends PersistenceDelegate<ContractComponentGrmCharges> implements IPDContractComponentGrmCharges {

   /**
    * Removes contract prices of types 6 and 10 in actionsAfterStorePO when the matching charge
    * flag is off.
    */
   private IPDContractPrice pdContractPrice;

   /**
    * Stores or removes the product-level budget protection rows whenever the budget protection
    * component is updated or deleted.
    */
   private IPDContractProductBgProtection pdContractProductBgProtection;

   public PDContractComponentGrmCharges() {

      // The statement fields are inherited from PersistenceDelegate; each SQL string's column
      // order must match the binding in createOrStore and the reading in readDataIntoObject.
      CREATE = getSQLInsert();
      STORE = getSQLUpdate();
      REMOVE = getSQLDelete();
      LOAD = getSQLSelectOneRecord();
      LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

   }//default constructor

   @Override
   public ArrayList<ContractComponentGrmCharges> getCollection( SelectionCriteria criteria) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<ContractComponentGrmCharges> list = null;
      try {
         String sqlStatement = getSQLSelectAll();
         String sqlWhere = getSQLWhere(criteria);
         // The base select ends in "where 0=0", so any criteria text can be joined with AND,
         // giving for example " where 0=0 AND <criteria>".
         if (sqlWhere!=null) {
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
         }
         stmt = con.prepareStatement(sqlStatement);
         // Bind variables exist only when a where clause was produced, so binding is skipped
         // otherwise.
         if (sqlWhere!=null) {
            doBindVariables(stmt, criteria);
         }
         rs = stmt.executeQuery();
         // The fetch size only sets the list's starting capacity; the list still grows for any
         // number of rows.
         list = new ArrayList<>(rs.getFetchSize());
         while(rs.next()) {
            ContractComponentGrmCharges contractComponentGrmCharges = new ContractComponentGrmCharges();
            readDataIntoObject(rs, contractComponentGrmCharges, 1);
            list.add(contractComponentGrmCharges);
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      return list;
   }

   @Override
   public void loadInfo(PreparedStatement stmt
                      , ContractComponentGrmCharges contractComponentGrmCharges) throws Exception {
      ResultSet rs = null;
      try {
         stmt.setLong(1, contractComponentGrmCharges.getID());
         rs = stmt.executeQuery();
         // A missing row is reported as an SQLException whose vendor code is
         // ExceptionHandlerServer.NO_DATA_FOUND, the same way createOrStore reports an update that
         // hit no row.
         if (! rs.next()) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
         }
         readDataIntoObject(rs, contractComponentGrmCharges, 1);
      } finally {
         DbUtils.close(rs);
      }

   }


   @Override
   public void loadDetails(ContractComponentGrmCharges contractComponentGrmCharges)
         throws ServerArchipelException {
      try {
         if (AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION)) {
            genericLoadInfo(contractComponentGrmCharges.getBudgetProtectionComponent(), false);
         }
      } catch (NoDataFoundException e) {
         // With no stored component the reference is cleared, so actionsAfterCreatePO and
         // actionsAfterStorePO skip the budget protection cascade for this object.
         contractComponentGrmCharges.setBudgetProtectionComponent(null);
      }
   }


   /**
    * Shared by create and store. On create the ID is bound first, ahead of the 16 non-key values;
    * on update it is bound last, for the where clause. For example, NOPREPCHARGE1STINVOICE lands
    * at index 17 on create and at 16 on update, where index 17 holds the ID. Booleans are written
    * as "Y" or "N".
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject obj,long sysUserID, boolean createOperation) throws Exception {
      int index = 1;
      ContractComponentGrmCharges contractComponentGrmCharges = (ContractComponentGrmCharges) obj;

      // CREATE: make sure that primary key has been assigned to object
      if (createOperation) {
         stmt.setLong(index++, contractComponentGrmCharges.getID());
      }
      // ALWAYS: set all non-key fields
      stmt.setString(index++, contractComponentGrmCharges.isChargePrepCharge()? "Y":"N");
      stmt.setString(index++, contractComponentGrmCharges.isCustomGarmentCharge()? "Y":"N");
      stmt.setString(index++, contractComponentGrmCharges.isUseProdSizeSurchargePricing()? "Y":"N");
      // The writing user and the current time are stored on every insert and update.
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setInt(index++, contractComponentGrmCharges.getGarmentRentSpecification());
      stmt.setString(index++, contractComponentGrmCharges.isSpecialSizeCharge()? "Y" : "N");
      stmt.setString(index++, contractComponentGrmCharges.isMerchandiseBuyoutCharge() ? "Y" : "N");
      stmt.setInt(index++, contractComponentGrmCharges.getChargeRepairs());
      stmt.setInt(index++, contractComponentGrmCharges.getChargeRepairsCOG());
      stmt.setInt(index++, contractComponentGrmCharges.getVariableServices());
      stmt.setString(index++, contractComponentGrmCharges.isChargeResidualValue() ? "Y" : "N");
      stmt.setString(index++, contractComponentGrmCharges.isChargeLossCharge() ? "Y" : "N");
      stmt.setString(index++, contractComponentGrmCharges.isChargeExchangeCharge() ? "Y" : "N");
      stmt.setString(index++, contractComponentGrmCharges.isNoEmblemCharge1stInvoice() ? "Y" : "N");
      stmt.setString(index++, contractComponentGrmCharges.isNoPrepCharge1stInvoice()? "Y" : "N");

      // UPDATE: make sure that the where condition parameters are set
      if (! createOperation) {
         stmt.setLong(index++, contractComponentGrmCharges.getID());
      }
      int rows = stmt.executeUpdate();
      // An update that touches zero rows means no record exists for this contract, which is
      // reported as no data found; an insert gets no such check.
      if ((! createOperation) && (rows == 0)) {
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      // No key is generated here; the object must already carry its contract ID before create.
      return contractComponentGrmCharges.getID();
   }

   @Override
   public int readDataIntoObject(ResultSet rs, ContractComponentGrmCharges contractComponentGrmCharges, int index) throws SQLException {
      contractComponentGrmCharges.setID(rs.getLong(index++));
      // Only the exact text "Y" gives true; "N", null or any other value gives false.
      contractComponentGrmCharges.setChargePrepCharge("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setCustomGarmentCharge("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setUseProdSizeSurchargePricing("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setSystemUserID(rs.getLong(index++));
      contractComponentGrmCharges.setTimestamp(rs.getTimestamp(index++));
      // Each read attaches a new, not yet loaded budget protection component keyed by the same
      // contract ID; this takes no result-set column, so index is unchanged.
      contractComponentGrmCharges.setBudgetProtectionComponent(
            new ContractComponentBgProtection(contractComponentGrmCharges.getID()));
      contractComponentGrmCharges.setGarmentRentSpecification(rs.getInt(index++));
      contractComponentGrmCharges.setSpecialSizeCharge("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setMerchandiseBuyoutCharge("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setChargeRepairs(rs.getInt(index++));
      contractComponentGrmCharges.setChargeRepairsCOG(rs.getInt(index++));
      contractComponentGrmCharges.setVariableServices(rs.getInt(index++));
      contractComponentGrmCharges.setChargeResidualValue("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setChargeLossCharge("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setChargeExchangeCharge("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setNoEmblemCharge1stInvoice("Y".equals(rs.getString(index++)));
      contractComponentGrmCharges.setNoPrepCharge1stInvoice("Y".equals(rs.getString(index++)));
      return index;
   }

   @Override
   public long create(PreparedStatement stmt
         , ContractComponentGrmCharges contractComponentGrmCharges, long sysUserID) throws Exception {
      return createOrStore(stmt, contractComponentGrmCharges, sysUserID, true);
   }

   @Override
   public void store(PreparedStatement stmt
         , ContractComponentGrmCharges contractComponentGrmCharges, long sysUserID) throws Exception {
      createOrStore(stmt, contractComponentGrmCharges, sysUserID, false);
   }

   @Override
   protected void actionsAfterCreatePO(ContractComponentGrmCharges obj) throws ServerArchipelException {
      if (obj.getBudgetProtectionComponent() != null) {
         obj.getBudgetProtectionComponent().setID(obj.getID());
         genericCreate(obj.getBudgetProtectionComponent());
      }
   }

   @Override
   protected void actionsAfterStorePO(ContractComponentGrmCharges obj) throws ServerArchipelException {

      // The component's DB flag chooses the action: 'I' inserts it, 'U' updates it and then its
      // product-level rows, 'D' removes the product-level rows before the component itself.
      if (obj.getBudgetProtectionComponent() != null) {
         obj.getBudgetProtectionComponent().setID(obj.getID());
         if (obj.getBudgetProtectionComponent().getDbFlag() == 'I') {
            genericCreate(obj.getBudgetProtectionComponent());
         }
         if (obj.getBudgetProtectionComponent().getDbFlag() == 'U') {
            genericStore(obj.getBudgetProtectionComponent());
            pdContractProductBgProtection.storeAllProductBudgetProtectionForContractProduct(obj.getBudgetProtectionComponent());
         }
         if (obj.getBudgetProtectionComponent().getDbFlag() == 'D') {
            pdContractProductBgProtection.removeAllProductBudgetProtectionForContractProduct(obj.getBudgetProtectionComponent());
            genericRemove(obj.getBudgetProtectionComponent().getID(), ContractComponentBgProtection.class);
         }
      }

      // price type 6: prep charge prices
      if (! obj.isChargePrepCharge()) {
         this.pdContractPrice.removeAllPrices(obj.getID(), 6);
      }

      // price type 10: exchange charge prices
      if (!obj.isChargeExchangeCharge()) {
         this.pdContractPrice.removeAllPrices(obj.getID(), 10);
      }

      // Only when the merchandise buyout module is active and the buyout charge is off are the
      // contract's return-to-stock values reset.
      if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)) {
         if (! obj.isMerchandiseBuyoutCharge()) {
            updateAllowReturnToStockForAllContractProduct(obj.getID());
         }
      }


   }

   @Override
   public boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         String sql = "select C.USEPRODSIZESURCHARGEPRICING from CONTRACTCOMPONENTGRMCHARGES C where C.CONTRACT_ID = ?";
         stmt = con.prepareStatement(sql);
         stmt.setLong(1, contractID);
         rs = stmt.executeQuery();

         // A contract without a row is treated the same as "N".
         if (!rs.next()) return false;

         return "Y".equals(rs.getString(1));

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      // Reached only when an exception was passed to the handler and the handler returned
      // normally.
      return false;
   }

   @Override
   public int getContractGarmentRentSpecification(long contractID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         String sql =
               "select CONTRACTCOMPONENTGRMCHARGES.GARMENTRENTSPECIFICATION\n"
               +" from CONTRACTCOMPONENTGRMCHARGES\n"
               +" where CONTRACTCOMPONENTGRMCHARGES.CONTRACT_ID = ?";
         stmt = con.prepareStatement(sql);
         stmt.setLong(1, contractID);
         rs = stmt.executeQuery();

         if (! rs.next()) return 0;

         return rs.getInt(1);

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      // Reached only when the handler returned normally after an exception.
      return 0;
   }

   /**
    * Base query for getCollection; the trailing "where 0=0" lets criteria be appended with AND.
    */
   private static String getSQLSelectAll() {
      return " select CONTRACT_ID, CHARGEPREPCHARGE, "
            + "CUSTOMGARMENTCHARGE, USEPRODSIZESURCHARGEPRICING, "
            + "SYSTEMUSER_ID, TIMESTAMP, GARMENTRENTSPECIFICATION, "
            + "SPECIALSIZECHARGE, MERCHANDISEBUYOUTCHARGE, "
            + "CHARGEREPAIRS,  CHARGEREPAIRCOG, VARIABLESERVICES, "
            + "CHARGERESIDUALVALUE, CHARGELOSSCHARGE, "
            + "CHARGEEXCHANGECHARGE, NOEMBLEMCHARGE1STINVOICE, "
            + "NOPREPCHARGE1STINVOICE " +
            " from CONTRACTCOMPONENTGRMCHARGES " +
            " where 0=0";
   }

   /**
    * Same 17 columns as getSQLSelectAll, restricted to one contract through a single placeholder
    * that loadInfo binds.
    */
   private static String getSQLSelectOneRecord() {
      return " select CONTRACT_ID, CHARGEPREPCHARGE, "
            + "CUSTOMGARMENTCHARGE, USEPRODSIZESURCHARGEPRICING, "
            + "SYSTEMUSER_ID, TIMESTAMP, GARMENTRENTSPECIFICATION, "
            + "SPECIALSIZECHARGE, MERCHANDISEBUYOUTCHARGE, "
            + "CHARGEREPAIRS,  CHARGEREPAIRCOG, VARIABLESERVICES, "
            + "CHARGERESIDUALVALUE, CHARGELOSSCHARGE, "
            + "CHARGEEXCHANGECHARGE, NOEMBLEMCHARGE1STINVOICE, "
            + "NOPREPCHARGE1STINVOICE " +
            " from CONTRACTCOMPONENTGRMCHARGES " +
            " where CONTRACT_ID = ? ";
   }

   /**
    * Column order here is the create binding order in createOrStore; the 17 passed to getParams
    * matches the 17 listed columns.
    */
   private static String getSQLInsert() {
      return " insert into CONTRACTCOMPONENTGRMCHARGES " +
            " (CONTRACT_ID, CHARGEPREPCHARGE, "
            + "CUSTOMGARMENTCHARGE, USEPRODSIZESURCHARGEPRICING, "
            + "SYSTEMUSER_ID, TIMESTAMP, GARMENTRENTSPECIFICATION, "
            + "SPECIALSIZECHARGE, MERCHANDISEBUYOUTCHARGE, "
            + " CHARGEREPAIRS, "
            +" CHARGEREPAIRCOG, VARIABLESERVICES, CHARGERESIDUALVALUE, "
            +"CHARGELOSSCHARGE, CHARGEEXCHANGECHARGE, "
            +"NOEMBLEMCHARGE1STINVOICE, NOPREPCHARGE1STINVOICE) " +
            " values ( " + getParams(17) + " )";
   }

   /**
    * The 16 set columns come first and CONTRACT_ID last, matching the update binding order in
    * createOrStore.
    */
   private static String getSQLUpdate() {
      return " update CONTRACTCOMPONENTGRMCHARGES " +
            " set " +
            " CHARGEPREPCHARGE = ?, CUSTOMGARMENTCHARGE = ?, " +
            "USEPRODSIZESURCHARGEPRICING = ?, SYSTEMUSER_ID = ?, "
            + "TIMESTAMP = ?, GARMENTRENTSPECIFICATION = ?, "
            + "SPECIALSIZECHARGE = ?, MERCHANDISEBUYOUTCHARGE = ?, "
            + "    CHARGEREPAIRS = ?,  " +
            "CHARGEREPAIRCOG = ?, VARIABLESERVICES = ?, "
            +"CHARGERESIDUALVALUE = ?, CHARGELOSSCHARGE = ?, CHARGEEXCHANGECHARGE = ?, "
            +"NOEMBLEMCHARGE1STINVOICE = ?, NOPREPCHARGE1STINVOICE = ? " +
            "where CONTRACT_ID = ? ";
   }

   private static String getSQLDelete() {
      return " delete from CONTRACTCOMPONENTGRMCHARGES where CONTRACT_ID = ? ";
   }

   /**
    * FOR UPDATE keeps this contract's row locked for the rest of the transaction and returns the
    * user and time that createOrStore writes on each change.
    */
   private static String getLockAndGetUpdateInfo() {
      return " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCOMPONENTGRMCHARGES where CONTRACT_ID = ? for update ";
   }

   @Override
   public void updateChargeLossChargeAndResidualValueForBillAssure(boolean isEnableBillAssure, long contractID)
         throws ServerArchipelException {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      String sqlStatement = null;
      try {
         // MERGE using DUAL is Oracle syntax; the single-row DUAL source carries the contract id
         // to match against.
         sqlStatement =
               "merge into CONTRACTCOMPONENTGRMCHARGES CCGC\n"
               +" using (select ? as CONTRACT_ID from DUAL) C\n"
               +" on (CCGC.CONTRACT_ID = C.CONTRACT_ID)\n"
               +" when matched then\n"
               +"  update\n"
               +"     set CCGC.CHARGERESIDUALVALUE = ?,\n"
               +"         CCGC.CHARGELOSSCHARGE    = ?,\n"
               +"         CCGC.SYSTEMUSER_ID       = ?,\n"
               +"         CCGC.TIMESTAMP           = ?\n"
               +" when not matched then\n"
               +"  insert\n"
               +"    (CCGC.CONTRACT_ID,\n"
               +"     CCGC.CHARGERESIDUALVALUE,\n"
               +"     CCGC.CHARGELOSSCHARGE,\n"
               +"     CCGC.SYSTEMUSER_ID,\n"
               +"     CCGC.TIMESTAMP)\n"
               +"  values\n"
               +"    (?, ?, ?, ?, ?)";
         DbUtils.close(stmt);
         stmt = con.prepareStatement(sqlStatement);

         int idx = 1;
         // The contract id is bound twice, once for the USING source and once as the inserted key,
         // giving ten placeholders in all.
         stmt.setLong(idx++, contractID);

         // Both flags are the inverse of isEnableBillAssure: enabling gives "N" and "N", disabling
         // gives "Y" and "Y".
         stmt.setString(idx++, isEnableBillAssure ? "N" : "Y");
         stmt.setString(idx++, isEnableBillAssure ? "N" : "Y");
         stmt.setLong(idx++, getSysUserID());
         stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));

         // The insert branch repeats the same contract id, flag, user and time values as the
         // update branch.
         stmt.setLong(idx++, contractID);

         stmt.setString(idx++, isEnableBillAssure ? "N" : "Y");
         stmt.setString(idx++, isEnableBillAssure ? "N" : "Y");
         stmt.setLong(idx++, getSysUserID());
         // This is the tenth and last placeholder, so the index is not advanced.
         stmt.setTimestamp(idx, Timestamp.valueOf(LocalDateTime.now()));

         stmt.execute();
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         return;
      } finally {
         DbUtils.close(stmt);
      }

   }

   @Override
   public void updateAllowReturnToStockForAllContractProduct(long contractID) throws ServerArchipelException {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      String sqlStatement = null;
      // The star size id is fetched from the size definition bean and compared with
      // CONTRACTPRODUCT.SIZEDEFINITION_ID in both exists tests.
      IPDSizeDefinition pdSizeDefinition = Main.getBean(IPDSizeDefinition.class);
      long sizeStar = pdSizeDefinition.getSizeStarID();

      try {
         // The three "exists" subqueries use their own CPROD alias, so they do not correlate to
         // the row being updated: each is true for every row once the contract has any product
         // matching the size condition. The update touches only this contract's
         // CONTRACTPRODUCTORDERDELIVERY rows whose ALLOWRETURNTOSTOCK equals the filter value.
         sqlStatement =
               "update CONTRACTPRODUCTORDERDELIVERY CPROD\r\n"
               +"   set CPROD.ALLOWRETURNTOSTOCK = case\r\n"
               +"                                    when exists\r\n"
               +"                                     (select CPROD.ALLOWRETURNTOSTOCK\r\n"
               +"                                            from CONTRACTPRODUCTORDERDELIVERY CPROD\r\n"
               +"                                            join CONTRACTPRODUCT CP\r\n"
               +"                                              on CPROD.CONTRACTPRODUCT_ID =\r\n"
               +"                                                 CP.CONTRACTPRODUCT_ID\r\n"
               +"                                            join CONTRACT C\r\n"
               +"                                              on CP.CONTRACT_ID =\r\n"
               +"                                                 C.CONTRACT_ID\r\n"
               +"                                            join PRODUCT P\r\n"
               +"                                              on CP.PRODUCT_ID = P.PRODUCT_ID\r\n"
               +"                                           where CP.SIZEDEFINITION_ID = ?\r\n"
               +"                                             and C.CONTRACT_ID = ?) then\r\n"
               +"                                     ?\r\n"
               +"                                     when exists\r\n"
               +"                                     (select CPROD.ALLOWRETURNTOSTOCK\r\n"
               +"                                            from CONTRACTPRODUCTORDERDELIVERY CPROD\r\n"
               +"                                            join CONTRACTPRODUCT CP\r\n"
               +"                                              on CPROD.CONTRACTPRODUCT_ID =\r\n"
               +"                                                 CP.CONTRACTPRODUCT_ID\r\n"
               +"                                            join CONTRACT C\r\n"
               +"                                              on CP.CONTRACT_ID =\r\n"
               +"                                                 C.CONTRACT_ID\r\n"
               +"                                            join PRODUCT P\r\n"
               +"                                              on CP.PRODUCT_ID = P.PRODUCT_ID\r\n"
               +"                                           where CP.SIZEDEFINITION_ID <> ?\r\n"
               +"                                             and C.CONTRACT_ID = ?) then\r\n"
               +"                                     ?\r\n"
               +"                                  end\r\n"
               +" where CPROD.ALLOWRETURNTOSTOCK = ?\r\n"
               +"   and CPROD.CONTRACTPRODUCT_ID in (select CP.CONTRACTPRODUCT_ID from CONTRACTPRODUCT CP where CP.CONTRACT_ID = ?)";

         int index = 1;

         stmt = con.prepareStatement(sqlStatement);
         // Bind order follows the placeholders top to bottom: star size and contract for the first
         // exists, its result value, then star size and contract for the second exists, its result
         // value, then the value the where clause filters on, and finally the contract.
         stmt.setLong(index++, sizeStar);
         stmt.setLong(index++, contractID);
         // Example: if the contract has any product with the star size, every row holding 4
         // becomes 0. If it has none but has products with another size, those rows become 3.
         stmt.setInt(index++, 0);
         stmt.setLong(index++, sizeStar);
         stmt.setLong(index++, contractID);
         stmt.setInt(index++, 3);
         // This 4 is the current value that rows must hold to be updated.
         stmt.setInt(index++, 4);
         stmt.setLong(index++, contractID);
         stmt.executeUpdate();
      } catch (SQLException e) {
         ExceptionHandlerServer.handle(e);
         return;
      } finally {
         DbUtils.close(stmt);
      }

   }

}//class
