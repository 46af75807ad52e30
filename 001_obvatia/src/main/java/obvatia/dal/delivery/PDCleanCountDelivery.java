/*
 * Reads and writes CLEANCOUNTDELIVERY rows with JDBC on the connection from Transaction, mapping
 * them to CleanCountDelivery objects whose related entities carry only IDs and, where joined,
 * codes. The constructor fills the inherited single-row statements, and create and store both run
 * createOrStore, whose binding order follows getSQLInsert and getSQLUpdate.
 * getAllRecordsForCleanCountTable first calls getAllDeliveryVariationsAndCleanCounts to build one
 * entry per product, size and finishing method, keyed "product_size_finishingMethod". It then
 * merges not-soil and standard counts from a second query and subtracts delivered quantities.
 * Other methods lock, sum, look up, assign or release open clean counts, meaning those without a
 * packing note.
 */
package obvatia.dal.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.ors.DTOCleanCountsForPackingNote;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for CleanCountDelivery. The static SQL builders below feed the inherited
 * statement fields, while queries that need the session language are built on each call.
 */
@Repository
public final class PDCleanCountDelivery extends PersistenceDelegate<CleanCountDelivery>
			implements IPDCleanCountDelivery {

	/**
	 * Supplies the amount delivered from unrelated loans, which
	 * getCleanCountDeliveriesPerProdSizeFm subtracts from positive soil counts.
	 */
	private IPDDeliveryVariations pdDeliveryVariations;
	/**
	 * Supplies the rent amount per distribution point, product, size, finishing method and date;
	 * every built entry stores it as circulating inventory.
	 */
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	/**
	 * Maps business-unit IDs to plant IDs, which are bound where the SQL compares a plant
	 * department's PLANT_ID.
	 */
	private IPDBusinessUnit pdBusinessUnit;
	/**
	 * Resolves the department of a distribution point, giving the customer and department IDs
	 * bound in the clean count table queries.
	 */
	private IPDDepartment pdDepartment;

    /**
     * Assigns the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements once.
     * These builders are static and need no session, unlike getSQLSelectAll.
     */
    public PDCleanCountDelivery() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE =  getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
	
	/**
	 * Runs getSQLSelectAll and appends the criteria with " AND ", because that query already ends
	 * inside a WHERE clause; criteria values are bound only when a where part exists. Each row is
	 * read by position: ID, the foreign keys and values up to TIMESTAMP at column 14, then product
	 * code, product description, size code and finishing-method code at columns 15 to 18. The list
	 * starts null and is created only after the query has run.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere!=null)
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere!=null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The driver's fetch size is only a capacity hint, not the number of rows.
			al = new ArrayList(rs.getFetchSize()); 
			long id;
			int index = 1;
			while (rs.next()){
				// Column 1 is the ID, so reading restarts at column 2 for every row.
				id = rs.getLong(1); index = 2;
				CleanCountDelivery cleancountdelivery = new CleanCountDelivery(id);
				
                // Each nullable foreign key is read as a long and then tested with wasNull,
                // because getLong returns 0 for SQL NULL. A NULL therefore becomes a null
                // reference instead of an entity with ID 0.
                long id1 = rs.getLong(index++);
                if (rs.wasNull()) 
                    cleancountdelivery.setDistributionPoint (null);
                else 
                    cleancountdelivery.setDistributionPoint (new DistributionPoint(id1));
                long id2 = rs.getLong(index++);
                if (rs.wasNull()) 
                    cleancountdelivery.setProduct (null);
                else 
                    cleancountdelivery.setProduct(new Product(id2));
                long id3 = rs.getLong(index++);
                if (rs.wasNull()) 
                    cleancountdelivery.setSizeDefinition (null);
                else 
                    cleancountdelivery.setSizeDefinition (new SizeDefinition(id3));
                long id4 = rs.getLong(index++);
                if (rs.wasNull()) 
                    cleancountdelivery.setFinishingMethod (null);
                else 
                    cleancountdelivery.setFinishingMethod (new FinishingMethod(id4));
                long id5 = rs.getLong(index++);
                if (rs.wasNull()) 
                    cleancountdelivery.setPackingNote (null);
                else 
                    cleancountdelivery.setPackingNote (new PackingNote(id5));
                cleancountdelivery.setQuantity (rs.getInt(index++));
                cleancountdelivery.setQuantityCOG (rs.getInt(index++));
                java.sql.Date temp6 = rs.getDate(index++); 
                cleancountdelivery.setDeliveryDate (temp6);
                long id7 = rs.getLong(index++);
                if (rs.wasNull()) 
                    cleancountdelivery.setWorkstation (null);
                else 
                    cleancountdelivery.setWorkstation (new Workstation(id7));
                long id8 = rs.getLong(index++);
                if (rs.wasNull()) 
                    cleancountdelivery.setCleanroomBatch (null);
                else 
                    cleancountdelivery.setCleanroomBatch (new CleanroomBatch(id8));
                long id9 = rs.getLong(index++);
                if (rs.wasNull()) 
                    cleancountdelivery.setSterilizationRun (null);
                else 
                    cleancountdelivery.setSterilizationRun (new SterilizationRun(id9));
                cleancountdelivery.setSystemUserID (rs.getLong(index++));
                cleancountdelivery.setTimestamp (rs.getTimestamp(index++));

                //prefetch code and description
				cleancountdelivery.getProduct().setCode(rs.getString(index++));
				// The inner joins with PRODUCT, SIZEDEFINITION and FINISHINGMETHOD drop rows where
				// those keys are NULL, so the product, size and finishing method set above exist
				// when their codes are read here. The description is stored as type 'X' in the
				// session's current language, the same language whose ID the description subselect
				// uses.
				cleancountdelivery.getProduct().addDescription(new DescriptionObject('X',
						this.getSession().getCurrentLanguage(), rs.getString(index++)));
                cleancountdelivery.getSizeDefinition().setCode(rs.getString(index++));
                cleancountdelivery.getFinishingMethod().setCode(rs.getString(index++));
                // add to collection
				al.add(cleancountdelivery);
			}
		} 
		catch(SQLException e){
			// SQL failures during the query or the row mapping go to the central handler instead
			// of propagating as SQLException.
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	@SuppressWarnings({ "unchecked", "resource" })
	@Override
	public void loadInfo(final PreparedStatement stmt, final CleanCountDelivery po) throws Exception {
		ResultSet rs = null;
		int i = 1;
		try{
			CleanCountDelivery cleancountdelivery = po;
			// load one entry from DB
			stmt.setLong(i, cleancountdelivery.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			i = 2;
            
            // Uses the same wasNull pattern as getCollection: getLong gives 0 for NULL, so the
            // flag decides between null and an entity with that ID.
            long id6 = rs.getLong(i++);
            if (rs.wasNull()) 
                cleancountdelivery.setDistributionPoint (null);
            else 
                cleancountdelivery.setDistributionPoint (new DistributionPoint(id6));
            long id7 = rs.getLong(i++);
            if (rs.wasNull()) 
                cleancountdelivery.setProduct (null);
            else 
                cleancountdelivery.setProduct (new Product(id7));
            long id8 = rs.getLong(i++);
            if (rs.wasNull()) 
                cleancountdelivery.setSizeDefinition (null);
            else 
                cleancountdelivery.setSizeDefinition (new SizeDefinition(id8));
            long id9 = rs.getLong(i++);
            if (rs.wasNull()) 
                cleancountdelivery.setFinishingMethod (null);
            else 
                cleancountdelivery.setFinishingMethod (new FinishingMethod(id9));
            long id10 = rs.getLong(i++);
            if (rs.wasNull()) 
                cleancountdelivery.setPackingNote (null);
            else 
                cleancountdelivery.setPackingNote (new PackingNote(id10));
            cleancountdelivery.setQuantity (rs.getInt(i++));
            cleancountdelivery.setQuantityCOG (rs.getInt(i++));
            cleancountdelivery.setDeliveryDate (rs.getDate(i++));
            long id11 = rs.getLong(i++);
            if (rs.wasNull()) 
                cleancountdelivery.setWorkstation (null);
            else 
                cleancountdelivery.setWorkstation (new Workstation(id11));
            long id12 = rs.getLong(i++);
            if (rs.wasNull()) 
                cleancountdelivery.setCleanroomBatch (null);
            else 
                cleancountdelivery.setCleanroomBatch (new CleanroomBatch(id12));
            long id13 = rs.getLong(i++);
            if (rs.wasNull()) 
                cleancountdelivery.setSterilizationRun (null);
            else 
                cleancountdelivery.setSterilizationRun (new SterilizationRun(id13));
            cleancountdelivery.setSystemUserID (rs.getLong(i++));
            cleancountdelivery.setTimestamp (rs.getTimestamp(i++));
		}
		finally{
			if(rs != null) rs.close();
		}
	}

	/**
	 * No dependent data is loaded for a clean count delivery, so po is left unchanged.
	 */
	@Override
	public void loadDetails(CleanCountDelivery po) throws ServerArchipelException {
	}
	
	/**
	 * Shared by create and store. On create, a new ID comes from getTableNextID for
	 * CLEANCOUNTDELIVERY, is set on po and is bound first. The thirteen columns from
	 * DISTRIBUTIONPOINT_ID to TIMESTAMP follow, and on store the ID comes last for the WHERE
	 * clause. Create therefore fills parameters 1 to 14 of the insert; store fills the columns as
	 * 1 to 13 and the ID as 14. The method returns the new ID on create and 0 on store.
	 */
	@SuppressWarnings({ "resource" })
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		
		long id = 0;
		int index = 1;
		CleanCountDelivery cleancountdelivery = (CleanCountDelivery)po;

		if (createOperation){
	    	try{
	    		// Any failure to get the next ID is rethrown as a SQLException carrying the
	    		// localized msgFail_to_get_nextID text, so the original exception is not kept.
	    		id =  getTableNextID(Transaction.getConnection(), "CLEANCOUNTDELIVERY");
	    	}
			catch (Exception ex){
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
	    	
			cleancountdelivery.setID (id);
			stmt.setLong (index, cleancountdelivery.getID());
			index++;
		}

        // A missing related entity is written as NUMERIC NULL instead of an ID. The index still
        // advances by one, which keeps every later parameter in step with the column list.
        if (cleancountdelivery.getDistributionPoint() == null) 
            stmt.setNull(index, java.sql.Types.NUMERIC);
        else 
            stmt.setLong(index, cleancountdelivery.getDistributionPoint().getID());
        index++;
            
        if (cleancountdelivery.getProduct() == null) 
            stmt.setNull(index, java.sql.Types.NUMERIC);
        else 
            stmt.setLong(index, cleancountdelivery.getProduct().getID());
        index++;
            
        if (cleancountdelivery.getSizeDefinition() == null) 
            stmt.setNull(index, java.sql.Types.NUMERIC);
        else 
            stmt.setLong(index, cleancountdelivery.getSizeDefinition().getID());
        index++;
            
        if (cleancountdelivery.getFinishingMethod() == null) 
            stmt.setNull(index, java.sql.Types.NUMERIC);
        else 
            stmt.setLong(index, cleancountdelivery.getFinishingMethod().getID());
        index++;
            
        if (cleancountdelivery.getPackingNote() == null) 
            stmt.setNull(index, java.sql.Types.NUMERIC);
        else 
            stmt.setLong(index, cleancountdelivery.getPackingNote().getID());
        index++;
            
        // Quantities and delivery date are bound in the same column positions in both modes, so
        // the update's WHERE parameter lands at index 14.
        stmt.setInt (index++, cleancountdelivery.getQuantity()); 
        stmt.setInt (index++, cleancountdelivery.getQuantityCOG()); 
        stmt.setDate (index++, cleancountdelivery.getDeliveryDate()); 
            
        if (cleancountdelivery.getWorkstation() == null) 
            stmt.setNull(index, java.sql.Types.NUMERIC);
        else 
            stmt.setLong(index, cleancountdelivery.getWorkstation().getID());
        index++;
            
        if (cleancountdelivery.getCleanroomBatch() == null) 
            stmt.setNull(index, java.sql.Types.NUMERIC);
        else 
            stmt.setLong(index, cleancountdelivery.getCleanroomBatch().getID());
        index++;
            
        if (cleancountdelivery.getSterilizationRun() == null) 
            stmt.setNull(index, java.sql.Types.NUMERIC);
        else 
            stmt.setLong(index, cleancountdelivery.getSterilizationRun().getID());
        index++;
            
        // The user ID comes from the caller and the timestamp is the current server time; neither
        // value is written back to po.
        stmt.setLong (index++, sysUserID); 
        stmt.setTimestamp (index++, new Timestamp(System.currentTimeMillis())); 

		if (!createOperation){
			stmt.setLong (index++, po.getID());
		}
		
		int rows = stmt.executeUpdate();
		
		// On store, zero updated rows means the ID no longer exists, and NO_DATA_FOUND is raised.
		// On create the row count is not checked.
		if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
		return id;
	}

	/**
	 * Returns the ID that createOrStore assigned and set on po.
	 */
	@Override
	public long create(PreparedStatement stmt, CleanCountDelivery po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Writes all columns of po over the row with its ID; the 0 returned by createOrStore is
	 * discarded.
	 */
	@Override
	public void store(PreparedStatement stmt, CleanCountDelivery po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Builds the list query with a product description subselect for the session language's ID, so
	 * the query is rebuilt on every call. The inner joins keep only rows whose product, size and
	 * finishing method are set. The string ends inside the WHERE clause so that getCollection can
	 * append " AND " conditions.
	 */
	private String getSQLSelectAll() {
		return "select A.CLEANCOUNTDELIVERY_ID, A.DISTRIBUTIONPOINT_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID," +
			" A.FINISHINGMETHOD_ID, A.PACKINGNOTE_ID, A.QUANTITY, A.QUANTITYCOG" +
			", A.DELIVERYDATE, A.WORKSTATION_ID, A.CLEANROOMBATCH_ID, A.STERILIZATIONRUN_ID, A.SYSTEMUSER_ID, A.TIMESTAMP" +
			", P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(
					this.getSession().getCurrentLanguage().getID())) + ",S.CODE,F.CODE" +
            " from CLEANCOUNTDELIVERY A, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F" +
            " where A.PRODUCT_ID = P.PRODUCT_ID AND A.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID" +
            " AND A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID "; 
	}	
	
	/**
	 * The column order here is the order in which loadInfo reads, starting at column 2.
	 */
	private static String getSQLSelectOneRecord() {
		return "select CLEANCOUNTDELIVERY_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PACKINGNOTE_ID, QUANTITY, QUANTITYCOG," +
				" DELIVERYDATE, WORKSTATION_ID, CLEANROOMBATCH_ID, STERILIZATIONRUN_ID, SYSTEMUSER_ID, TIMESTAMP" +
				" from CLEANCOUNTDELIVERY where CLEANCOUNTDELIVERY_ID = ?"; 
	}

	/**
	 * Has 14 placeholders in the column order that createOrStore binds on create.
	 */
	private static String getSQLInsert() {
		return "insert into CLEANCOUNTDELIVERY (CLEANCOUNTDELIVERY_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID," +
				" SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PACKINGNOTE_ID, QUANTITY, QUANTITYCOG, DELIVERYDATE," +
				" WORKSTATION_ID, CLEANROOMBATCH_ID, STERILIZATIONRUN_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(14) + " )"; 
	}

	/**
	 * Has 13 SET placeholders followed by the ID, matching createOrStore on store.
	 */
	private static String getSQLUpdate() {
			return "update CLEANCOUNTDELIVERY set DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, PACKINGNOTE_ID = ?," +
					" QUANTITY = ?, QUANTITYCOG = ?, DELIVERYDATE = ?, WORKSTATION_ID = ?," +
					"  CLEANROOMBATCH_ID = ?, STERILIZATIONRUN_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					
			 + " where CLEANCOUNTDELIVERY_ID = ? "; 
	}
	
	private static String getSQLDelete() {
		return "delete from CLEANCOUNTDELIVERY where CLEANCOUNTDELIVERY_ID = ? "; 
	}		
	
	/**
	 * Locks the row with FOR UPDATE until the transaction ends and returns the stored user ID and
	 * timestamp of the last write.
	 */
	private static String getLockAndGetUpdateInfo(){
		return "select SYSTEMUSER_ID, TIMESTAMP from CLEANCOUNTDELIVERY where CLEANCOUNTDELIVERY_ID = ? for update "; 
	}	

	/**
	 * Maps selection property names to columns of alias A in getSQLSelectAll.
	 * "STERILIZATIONRUN_ID" is matched only in exactly that spelling. Any other name throws
	 * IllegalArgumentException, and a null name throws NullPointerException from equals.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("distributionPoint")){
			return "A.DISTRIBUTIONPOINT_ID"; 
		}else if (property.equals("deliveryDate")){
			return "A.DELIVERYDATE"; 
		}else if (property.equals("packingNote")){
			return "A.PACKINGNOTE_ID"; 
		}else if (property.equals("STERILIZATIONRUN_ID")){
			return "A.STERILIZATIONRUN_ID"; 
		}
		
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Builds the first set of clean count table entries for one distribution point and delivery
	 * date. These are open and in-progress clean counts with their pending delivery-variation soil
	 * counts, delivery variations with no such clean count, and clean-count products from the
	 * customer's standard deliveries. Parameters are bound strictly in the placeholder order of
	 * getSqlForDeliveryVariationsAndCleanCounts(false, ...), whose optional placeholders depend on
	 * the same flags, setting and ID checks tested here. Rows are merged into one entry per
	 * product, size and finishing method and returned in HashMap order.
	 */
	@SuppressWarnings("resource")
	@Override
	public ArrayList getAllDeliveryVariationsAndCleanCounts(boolean fromCompletenessCheck, long distributionPointID, java.sql.Date deliveryDate, long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// Bound wherever the SQL matches in-progress packing notes; it is -1 if the status lookup
		// failed.
		long statusPackingNoteInProgress = getStatusForPackingNoteInProgress();
		// The SQL builder reads the module flags and the setting again on its own. The bind blocks
		// below must branch on the same values, or the number of bound parameters no longer
		// matches the placeholders.
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean hasBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);
		//reading system setting NODELIVERYOFREJECTS
		int ssNODELIVERYOFREJECTS = this.getIntValueForSystemSetting("NODELIVERYOFREJECTS");
		
		try{
			// The customer and department IDs feed the CUSTOMERACTIVITIES filter, the product-list
			// branch and the plant-department validation.
			Department department = pdDepartment.getDepartmentForDistributionPointId(distributionPointID);
			long customerID = department.getCustomer().getID();
			long departmentID = department.getID();
			long processingPlantID = pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitId);
			// Without internal calculation the internal plant is not used, and -1 stands in its
			// place.
			long internalPlantID = hasInternalCalc ? pdBusinessUnit.getPlantIdForBusinessUnitId(internalBusinessUnitId) : -1L;
			
			long currentPlantDepartmentID = this.getSession().getCurrentPlantDepartmentID();
			long currentBusinessUnitID = this.getSession().getCurrentBusinessUnit().getID();
            //query DB
            String sqlStatement = getSqlForDeliveryVariationsAndCleanCounts(false, processingBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Starts the first branch's soil-count subselect over DELIVERYVARIATIONS: the
            // distribution point, the current business unit for whichever business-unit column the
            // SQL uses, and the date as the upper limit.
            stmt.setLong(idx++, distributionPointID);
            stmt.setLong(idx++, currentBusinessUnitID);
            stmt.setDate(idx++, deliveryDate);
            // The reject filter placeholder exists only when NODELIVERYOFREJECTS is 1; the bound 3
            // is the SOILCOUNTSUBTYPE value that is left out.
            if(ssNODELIVERYOFREJECTS == 1)
                stmt.setInt(idx++, 3); //SOILCOUNTSUBTYPE
            // The status and date select in-progress packing notes of origin 2 for the same point
            // and delivery date; variations on those notes still count as open.
            stmt.setLong(idx++, statusPackingNoteInProgress);
            stmt.setDate(idx++, deliveryDate);
            // Fills the plant-department placeholder of the soil-count subselect, which exists
            // only when processingBusinessUnitId > 0. Without internal calculation it takes the
            // processing plant department, or the processing plant when that department is 0 or
            // less. With internal calculation it takes the internal plant department or plant in
            // the same way. Example: processing plant department 0 and processing plant 4 binds 4,
            // which the subquery compares with the PLANT_ID of the variation's plant department.
            if(processingBusinessUnitId > 0) {
                if(!hasInternalCalc) {
                    if(processingPlantDepartmentId > 0)
                        stmt.setLong(idx++, processingPlantDepartmentId);
                    else 
                        stmt.setLong(idx++, processingPlantID);
                } else {
                    if(internalPlantDepartmentId > 0)
                        stmt.setLong(idx++, internalPlantDepartmentId);
                    else
                        stmt.setLong(idx++, internalPlantID);
                }
            }
            // Binds the main clean count part of the first branch: the distribution point, the
            // date limit, and the in-progress packing note status and date that are accepted
            // besides having no packing note.
            stmt.setLong(idx++, distributionPointID);
            stmt.setDate(idx++, deliveryDate);
            stmt.setLong(idx++, statusPackingNoteInProgress);
            stmt.setDate(idx++, deliveryDate);
            // Binds the customer and business-unit values for the first branch's
            // CUSTOMERACTIVITIES filter. Which business units are bound depends on
            // fromCompletenessCheck and hasInternalCalc, and the same block recurs for the later
            // branches.
            if(processingBusinessUnitId > 0) {
                stmt.setLong(idx++, customerID);
                if (fromCompletenessCheck){
                    stmt.setLong(idx++, processingBusinessUnitId);
                    if (hasInternalCalc)
                        stmt.setLong(idx++, internalBusinessUnitId);
                } else {
                    if(hasInternalCalc)
                        stmt.setLong(idx++, currentBusinessUnitID);
                    else 
                        stmt.setLong(idx++, processingBusinessUnitId);
                }
            } else
                if (hasInternalCalc && hasBatchJob){
                    // With no processing business unit but both modules present, the eleven
                    // placeholders of getSqlForPlantDepartmentValidation are bound in its order:
                    // customer, business unit, department, plant department, the same four again,
                    // then plant department, customer and business unit.
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);

                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                }
            // Starts the second branch: delivery variations for keys with no open or in-progress
            // clean count. The business unit is the current one with internal calculation;
            // otherwise it is the processing unit when set, or the current unit.
            stmt.setLong(idx++, distributionPointID);
            if (hasInternalCalc)
                stmt.setLong(idx++, currentBusinessUnitID);
            else
                stmt.setLong(idx++, processingBusinessUnitId > 0? processingBusinessUnitId: currentBusinessUnitID);
            stmt.setDate(idx++, deliveryDate);
            if(ssNODELIVERYOFREJECTS == 1)
                stmt.setInt(idx++, 3); //SOILCOUNTSUBTYPE
            stmt.setLong(idx++, statusPackingNoteInProgress);
            stmt.setDate(idx++, deliveryDate);

            // Binds the date, status and date for the NOT EXISTS check against CLEANCOUNTDELIVERY.
            stmt.setDate(idx++, deliveryDate);
            stmt.setLong(idx++, statusPackingNoteInProgress);
            stmt.setDate(idx++, deliveryDate);
            // In this branch the CUSTOMERACTIVITIES values come before the plant-department value,
            // following the order of the SQL text.
            if(processingBusinessUnitId > 0) {
                stmt.setLong(idx++, customerID);
                if (fromCompletenessCheck){
                    stmt.setLong(idx++, processingBusinessUnitId);
                    if (hasInternalCalc)
                        stmt.setLong(idx++, internalBusinessUnitId);
                } else {
                    if(hasInternalCalc)
                        stmt.setLong(idx++, currentBusinessUnitID);
                    else 
                        stmt.setLong(idx++, processingBusinessUnitId);
                }
                if(!hasInternalCalc) {
                    if(processingPlantDepartmentId > 0) 
                        stmt.setLong(idx++, processingPlantDepartmentId);
                    else 
                        stmt.setLong(idx++, processingPlantID);
                } else {
                    if(internalPlantDepartmentId > 0)
                        stmt.setLong(idx++, internalPlantDepartmentId);
                    else
                        stmt.setLong(idx++, internalPlantID);
                }
            } else
                if (hasInternalCalc && hasBatchJob){
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);

                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                }
            // Starts the third branch: the customer's clean-count product list active on the
            // delivery date and present on a standard delivery of this distribution point.
            stmt.setLong(idx++, customerID);
            stmt.setDate(idx++, deliveryDate);
            stmt.setDate(idx++, deliveryDate);
            stmt.setLong(idx++, distributionPointID);
            if(processingBusinessUnitId > 0) {
                stmt.setLong(idx++, customerID);
                if (fromCompletenessCheck){
                    stmt.setLong(idx++, processingBusinessUnitId);
                    if (hasInternalCalc)
                        stmt.setLong(idx++, internalBusinessUnitId);
                } else {
                    if(hasInternalCalc)
                        stmt.setLong(idx++, currentBusinessUnitID);
                    else 
                        stmt.setLong(idx++, processingBusinessUnitId);
                }
            } else
                if (hasInternalCalc && hasBatchJob){
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);

                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                }
            
			// Each row holds, in order: ID or 0, product, size, finishing method, soil count,
			// quantity, quantity COG, product code, description, size code, finishing-method code,
			// and packing note ID or 0.
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize()); 
			long prevProductID = 0L, prevSizeID = 0L, prevFinishingID = 0L, id = 0L, packingNoteId = 0L;
			HashMap ccdHashSet = new HashMap();
			String ccdHashKey = null;
			CleanCountDelivery ccd = null, oldCcd = null;
			// The ORDER BY groups the rows of each key together, sorted by column 1 descending and
			// then by soil count descending. The first row of a key becomes the stored entry, and
			// later rows are merged into it.
			while (rs.next()){
                idx = 1;
				id = rs.getLong(idx++); 
				ccd = new CleanCountDelivery(id);
				// The distribution point comes from the argument, because the query does not
				// return it.
				ccd.setDistributionPoint(new DistributionPoint(distributionPointID));
				
                ccd.setProduct(new Product (rs.getLong(idx++)));
                ccd.setSizeDefinition(new SizeDefinition (rs.getLong(idx++)));
                ccd.setFinishingMethod(new FinishingMethod (rs.getLong(idx++)));
                ccd.setSoilCount(rs.getInt(idx++));
                ccd.setQuantity (rs.getInt(idx++)); 
                ccd.setQuantityCOG (rs.getInt(idx++)); 
                
                ccd.getProduct().setCode(rs.getString(idx++));
				ccd.getProduct().addDescription(new DescriptionObject('X',
						this.getSession().getCurrentLanguage(), rs.getString(idx++)));
                ccd.getSizeDefinition().setCode(rs.getString(idx++));
                ccd.getFinishingMethod().setCode(rs.getString(idx++));
				
				//calculate circulating inventory
                int circInventory = pdRentalQuantityAdjustment.getRentAmountForProduct(distributionPointID,
														ccd.getProduct().getID(),
														ccd.getSizeDefinition().getID(),
														ccd.getFinishingMethod().getID(),
														deliveryDate);
				// Runs one rent-amount lookup per row, including rows that are later merged into
				// an existing entry and whose value is then discarded.
				ccd.setCirculatingInventory(circInventory);
                
				// A NULL packing note ID is treated as 0, meaning an open row.
				packingNoteId = rs.getLong(idx++);
				if(rs.wasNull())
					packingNoteId = 0;
				// A row belonging to an in-progress packing note is marked with ID 0 and system
				// user -1; open rows get system user 1. These markers drive the merge below and
				// remain on the returned objects.
				if (packingNoteId > 0){
					ccd.setID(0L);
					ccd.setSystemUserID(-1);
				}
				else 
					ccd.setSystemUserID(1);
				
				// The key has the form "productID_sizeID_finishingMethodID", for example "10_2_1",
				// the same format the other map methods use.
				ccdHashKey = ccd.getProduct().getID()+"_"+ccd.getSizeDefinition().getID()+"_"+ccd.getFinishingMethod().getID();
				
				Object o = ccdHashSet.get(ccdHashKey);
				if (o == null){
					ccdHashSet.put(ccdHashKey, ccd);
				} else{
					// In a merge, quantities are added, but the quantity COG of later rows is not.
					// A later row's soil count is added only when it is neither a clean count row
					// (ID > 0) nor a packing note row (ID 0, system user < 0), because every
					// first-branch row of a key carries the same soil subselect. Example: raw rows
					// (ID 55, soil 8, quantity 5, no note) and (ID 40, note 700, soil 8, quantity
					// 3) give one entry with ID 55, soil 8 and quantity 8.
					CleanCountDelivery existingProduct = ((CleanCountDelivery)o);
					int newSoilCount = existingProduct.getSoilCount() + ccd.getSoilCount();
					if (ccd.getID() > 0 || (ccd.getID() == 0 && ccd.getSystemUserID() < 0))
						newSoilCount = existingProduct.getSoilCount();
					existingProduct.setSoilCount(newSoilCount);
					existingProduct.setQuantity(existingProduct.getQuantity()+ccd.getQuantity());
					if (packingNoteId < 0 && existingProduct.getSystemUserID() < 0)
						existingProduct.setID(ccd.getID());
				}
			}
			// Replaces the first list with the map values, so the result order follows the HashMap
			// rather than the SQL ordering.
			al = new ArrayList();
			al.addAll(ccdHashSet.values());
		} 
		catch(SQLException e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Looks up status code "20" of type "PN" for the session locale. Errors are only logged, and
	 * -1 is returned and bound as it is.
	 */
	private long getStatusForPackingNoteInProgress() {
		long statusPackingNoteInProgress = -1;
		try {
			statusPackingNoteInProgress = AppServer.getInstance().getStatusID("PN", "20", this.getSession().getLocale());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading status in progress!");
		}
		return statusPackingNoteInProgress;
	}
	
	/**
	 * Builds the full clean count table for one distribution point and date, in this order. It
	 * gets entries from getAllDeliveryVariationsAndCleanCounts, reduces their soil counts by
	 * unrelated loans, and runs a second query (showAllInOutscanSort true). That query's
	 * delivery-variation (origin 1) and standard-delivery (origin 2) amounts are merged per key.
	 * Finally calculateAmountsForDisplayInTable subtracts the delivered quantities.
	 */
	@SuppressWarnings("resource")
	@Override
	public ArrayList getAllRecordsForCleanCountTable(boolean fromCompletenessCheck, long distributionPointID, java.sql.Date deliveryDate, long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) throws ServerArchipelException{
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean hasBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);
		
        // The first list must be complete before the map is seeded from it, because the second
        // query only adds entries to that map or updates them.
        ArrayList firstList = getAllDeliveryVariationsAndCleanCounts (fromCompletenessCheck, distributionPointID,deliveryDate, processingBusinessUnitId, internalBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);
        Department department = pdDepartment.getDepartmentForDistributionPointId(distributionPointID);
        long customerID = department.getCustomer().getID();
        long departmentID = department.getID();
        long currentPlantDepartmentID = this.getSession().getCurrentPlantDepartmentID();
        long currentBusinessUnitID = this.getSession().getCurrentBusinessUnit().getID();
		HashMap<String, CleanCountDelivery> cleanCountDeliveriesPerProdSizeFm = this.getCleanCountDeliveriesPerProdSizeFm(distributionPointID, deliveryDate, firstList, customerID);
		long statusPackingNoteInProgress = getStatusForPackingNoteInProgress();
		// Gives the day number of the delivery date, which is matched against
		// STANDARDDELIVERYAMOUNT.DAY_ID.
		int day_id = ABSDateUtils.getABSDayOfWeek(deliveryDate);
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try {
			//query DB
			String sqlStatement = this.getSqlForDeliveryVariationsAndCleanCounts(true, processingBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Binds the delivery-variation part: distribution point, current business unit, date
			// limit, and the in-progress status and date. Unlike the first query, this SQL has no
			// reject placeholder.
			stmt.setLong(idx++, distributionPointID);
			stmt.setLong(idx++, currentBusinessUnitID);
            stmt.setDate(idx++, deliveryDate);
            stmt.setLong(idx++, statusPackingNoteInProgress);
            stmt.setDate(idx++, deliveryDate);
			if(processingBusinessUnitId > 0) {
			    stmt.setLong(idx++, customerID);
                if (fromCompletenessCheck){
                    stmt.setLong(idx++, processingBusinessUnitId);
                    if (hasInternalCalc)
                        stmt.setLong(idx++, internalBusinessUnitId);
                }
                else {
                    if(hasInternalCalc)
                        stmt.setLong(idx++, currentBusinessUnitID);
                    else 
                        stmt.setLong(idx++, processingBusinessUnitId);
                }
            } else
                if (hasInternalCalc && hasBatchJob){
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);

                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                }
			// Binds the standard-delivery part: distribution point, day, and the date for the NOT
			// EXISTS on packing notes that already carry a standard or variation amount for the
			// product.
			stmt.setLong(idx++, distributionPointID);
			stmt.setInt(idx++, day_id);
            stmt.setDate(idx++, deliveryDate);
            // Binds the week checks for temporary delivery stops. The first value tests an
            // ordinary week range with BETWEEN; the next two test a range that wraps over the year
            // end. Example: start week 50 and end week 2 exclude week 51 (51 > 50) and week 1 (1 <
            // 2).
            stmt.setInt(idx++, ABSDateUtils.getWeekNumber(deliveryDate));
			stmt.setInt(idx++, ABSDateUtils.getWeekNumber(deliveryDate));
			stmt.setInt(idx++, ABSDateUtils.getWeekNumber(deliveryDate));
			// Binds the year-and-week stops: year, week and year for the start bound, then year,
			// week and year for the end bound, in the order the SQL compares them.
			stmt.setInt(idx++, ABSDateUtils.getYearNumberOfWeek(deliveryDate));
			stmt.setInt(idx++, ABSDateUtils.getWeekNumber(deliveryDate));
			stmt.setInt(idx++, ABSDateUtils.getYearNumberOfWeek(deliveryDate));
			stmt.setInt(idx++, ABSDateUtils.getYearNumberOfWeek(deliveryDate));
			stmt.setInt(idx++, ABSDateUtils.getWeekNumber(deliveryDate));
			stmt.setInt(idx++, ABSDateUtils.getYearNumberOfWeek(deliveryDate));
			// Binds the dated stops (STARTDATE, ENDDATE) and the standard delivery line's active
			// period, each compared with the delivery date.
			stmt.setDate(idx++, deliveryDate); 
			stmt.setDate(idx++, deliveryDate); 
			stmt.setDate(idx++, deliveryDate);
			stmt.setDate(idx++, deliveryDate); 
            // Binds the same customer-activity or plant-department block as in
            // getAllDeliveryVariationsAndCleanCounts, placed after the standard-delivery
            // conditions.
            if(processingBusinessUnitId > 0) {
                stmt.setLong(idx++, customerID);
                if (fromCompletenessCheck){
                    stmt.setLong(idx++, processingBusinessUnitId);
                    if (hasInternalCalc)
                        stmt.setLong(idx++, internalBusinessUnitId);
                }
                else {
                    if(hasInternalCalc)
                        stmt.setLong(idx++, currentBusinessUnitID);
                    else 
                        stmt.setLong(idx++, processingBusinessUnitId);
                }
            } else
                if (hasInternalCalc && hasBatchJob){
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);

                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                    stmt.setLong(idx++, departmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, currentPlantDepartmentID);
                    stmt.setLong(idx++, customerID);
                    stmt.setLong(idx++, currentBusinessUnitID);
                }
            
			rs = stmt.executeQuery();
			//set up CleanCountDelivery object
			this.setUpCleanCountDeliveryObj(distributionPointID, deliveryDate, cleanCountDeliveriesPerProdSizeFm, rs);
			// The map now holds the first-list entries plus any keys found only in the second
			// query; the list takes them in HashMap order.
			al.addAll(cleanCountDeliveriesPerProdSizeFm.values());
			
			//calculate soil count, standard count and not soil count for display in table
			this.calculateAmountsForDisplayInTable(al);
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Merges the rows of the second query into the map. A row holds the origin, product, size,
	 * finishing method, three zeros, codes and description, then the not-soil count (origin 1 sum)
	 * and the standard count (origin 2 sum). A key not yet present gets a new entry with ID -1 and
	 * both counts from the row. For an existing key, only the count of the row's origin is
	 * overwritten, not added. Example: an entry plus an origin-1 row with 4 and an origin-2 row
	 * with 6 ends with not-soil 4 and standard 6.
	 */
	private void setUpCleanCountDeliveryObj(long distributionPointID, java.sql.Date deliveryDate, HashMap<String, CleanCountDelivery> cleanCountDeliveriesPerProdSizeFm, ResultSet rs) throws SQLException, ServerArchipelException {
		int origin = 0;
        int indx; 
        CleanCountDelivery ccd = null;
		while (rs.next()){
			/*
			 *	Origin values:
			 *	1 - 'not soil count' (delivery variations)
			 *	2 - standard count (standard deliveries)
			 */
			indx = 1;
			origin = rs.getInt(indx++);
			
			ccd = new CleanCountDelivery(-1);
			ccd.setDistributionPoint(new DistributionPoint(distributionPointID));
			ccd.setProduct(new Product (rs.getLong(indx++)));
            ccd.setSizeDefinition(new SizeDefinition (rs.getLong(indx++)));
            ccd.setFinishingMethod(new FinishingMethod (rs.getLong(indx++)));
            ccd.setSoilCount(rs.getInt(indx++));
            ccd.setQuantity (rs.getInt(indx++)); 
            ccd.setQuantityCOG (rs.getInt(indx++)); 
            
            ccd.getProduct().setCode(rs.getString(indx++));
			ccd.getProduct().addDescription(new DescriptionObject('X',
					this.getSession().getCurrentLanguage(), rs.getString(indx++)));
            ccd.getSizeDefinition().setCode(rs.getString(indx++));
            ccd.getFinishingMethod().setCode(rs.getString(indx++));

			ccd.setNotSoilCount(rs.getInt(indx++));
			// The last column is read at indx itself, without advancing the index.
			ccd.setStandardCount(rs.getInt(indx));
			
			//calculate circulating inventory
            int circInventory = pdRentalQuantityAdjustment.getRentAmountForProduct(distributionPointID,
													ccd.getProduct().getID(),
													ccd.getSizeDefinition().getID(),
													ccd.getFinishingMethod().getID(),
													deliveryDate);
			// For keys that already exist, this looked-up inventory is discarded along with the
			// new object.
			ccd.setCirculatingInventory(circInventory);
			
			String hashKey = ccd.getProduct().getID()+"_"+ccd.getSizeDefinition().getID()+"_"+ccd.getFinishingMethod().getID();
			
			Object o = cleanCountDeliveriesPerProdSizeFm.get(hashKey);
			if (o == null){
				cleanCountDeliveriesPerProdSizeFm.put(hashKey, ccd);
			} else{
				CleanCountDelivery existingProduct = ((CleanCountDelivery)o);
				if (origin == 1)
					existingProduct.setNotSoilCount(ccd.getNotSoilCount());
				else if (origin == 2)
					existingProduct.setStandardCount(ccd.getStandardCount());
			}
		}
	}

	/**
	 * Seeds the map from the first list. Positive soil counts are reduced by deliveries from
	 * unrelated loans, and the circulating inventory of those entries is recomputed; entries with
	 * a soil count of 0 or less are copied unchanged. No lower bound is applied, so soil 3 with a
	 * loan of 5 becomes -2. Keys use the same format as the merge methods, so later rows find
	 * these entries.
	 */
	private HashMap<String, CleanCountDelivery> getCleanCountDeliveriesPerProdSizeFm(long distributionPointID, java.sql.Date deliveryDate, ArrayList firstList, long customerID) throws ServerArchipelException {
		HashMap<String, CleanCountDelivery> cleanCountDeliveriesPerProdSizeFm = new HashMap<String, CleanCountDelivery>(firstList.size());
		for (int i = 0; i < firstList.size(); i++) {
			CleanCountDelivery ccd = (CleanCountDelivery)firstList.get(i);
			long prod_id = ccd.getProduct().getID();
			long size_id = ccd.getSizeDefinition().getID();
			long fm_id = ccd.getFinishingMethod().getID();
			
			if (ccd.getSoilCount() > 0){
				int unrelatedLoan = pdDeliveryVariations.getDeliveryAmountFromUnrelatedLoan(deliveryDate, prod_id, size_id, customerID, distributionPointID);
				ccd.setSoilCount(ccd.getSoilCount()-unrelatedLoan);
                int circInventory = pdRentalQuantityAdjustment.getRentAmountForProduct(distributionPointID, 
														prod_id, 
														size_id, 
														fm_id,
														deliveryDate);
				ccd.setCirculatingInventory(circInventory);
			}
			
			cleanCountDeliveriesPerProdSizeFm.put(prod_id+"_"+size_id+"_"+ccd.getFinishingMethod().getID(), ccd);
		}
		return cleanCountDeliveriesPerProdSizeFm;
	}
	
	/**
	 * Subtracts each entry's quantity and then its quantity COG from the remaining counts, so the
	 * second call works on what the first left. Example: standard 5, soil 4, not-soil 3, with
	 * quantity 7 and COG 3. After the quantity, standard is 0 and soil is 2; after COG 3, standard
	 * and soil are 0 and not-soil is 2.
	 */
	public void calculateAmountsForDisplayInTable(ArrayList list){
		for (int i = 0; i < list.size(); i++) {
			CleanCountDelivery ccd = (CleanCountDelivery)list.get(i);
			calculateAmounts(ccd, ccd.getQuantity());

			calculateAmounts(ccd, ccd.getQuantityCOG());
		}
	}
	
	/**
	 * Takes the quantity from the standard count first. If that is too small, it takes from
	 * standard plus soil, and the rest stays in soil; otherwise it takes from all three, and the
	 * rest goes to not-soil. A quantity at least as large as all three sets them to 0. Example:
	 * standard 2, soil 1, not-soil 6, quantity 5. Both 2 and 3 are below 5, the total is 9, so
	 * not-soil becomes 4 and the other two become 0.
	 */
	private void calculateAmounts(CleanCountDelivery ccd, int quantity){
		if (ccd.getStandardCount() >= quantity){
			ccd.setStandardCount(ccd.getStandardCount()-quantity);
		} else if ((ccd.getStandardCount() + ccd.getSoilCount()) >= quantity){
			ccd.setSoilCount(ccd.getStandardCount() + ccd.getSoilCount() - quantity);
			ccd.setStandardCount(0);
		} else {
			int toBeDel = (ccd.getStandardCount() + ccd.getSoilCount() + ccd.getNotSoilCount());
			if (quantity >= toBeDel) {
				ccd.setStandardCount(0);
				ccd.setSoilCount(0);
				ccd.setNotSoilCount(0);
			}
			else {
				ccd.setStandardCount(0);
				ccd.setSoilCount(0);
				ccd.setNotSoilCount(toBeDel- quantity);
			}
		}
	}

	/**
	 * Builds one of two statements for the clean count table. With showAllInOutscanSort false, it
	 * is the three-branch union read by getAllDeliveryVariationsAndCleanCounts. With true, it
	 * unions delivery variations tagged 1 and standard deliveries tagged 2 for
	 * getAllRecordsForCleanCountTable. Optional placeholders depend on the module flags, the
	 * NODELIVERYOFREJECTS setting, and whether processingBusinessUnitId,
	 * processingPlantDepartmentId and internalPlantDepartmentId are above 0; callers must bind
	 * using the same tests.
	 */
	private String getSqlForDeliveryVariationsAndCleanCounts(boolean showAllInOutscanSort, long processingBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) {
		String sqlStatement = null;
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean hasBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);	
		//reading system setting NODELIVERYOFREJECTS
		int ssNODELIVERYOFREJECTS = getIntValueForSystemSetting("NODELIVERYOFREJECTS");
		
		// Branch 1 groups clean counts per key and packing note, with the largest ID, summed
		// quantities and a correlated sum of open delivery variations as the soil count. Branch 2
		// sums delivery variations for keys with no open or in-progress clean count. Branch 3 adds
		// zero rows for the customer's clean-count products that appear on a standard delivery of
		// this point. A row counts as open when it has no packing note (variations also need
		// PROCESSED = 'N') or its packing note is in progress with origin 2 for the same point and
		// date.
		if (!showAllInOutscanSort){
			//open clean counts, delivery variations and clean count products of the customer
			sqlStatement=
			"select max(A.CLEANCOUNTDELIVERY_ID), " +
					"A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID, \n" +
              "       ( select sum(B.AMOUNT) from DELIVERYVARIATIONS B \n" +
                "         where B.DISTRIBUTIONPOINT_ID = ? \n" +
                    (hasInternalCalc ? "               and B.INTERNALPROCESSINGBU_ID = ? \n" : 
                                       " and B.PROCESSBUSINESSUNIT_ID = ? \n") +
                    "               and B.DELIVERYDATE <= ? \n" +
                    (ssNODELIVERYOFREJECTS == 1 ?
                //Reading amount for all origins, except by rejects
                "               and ((B.ORIGIN = 1 and B.SOILCOUNTSUBTYPE <> ?) or (B.ORIGIN = 5 and B.AMOUNT > 0)) \n" :
                "               and (B.ORIGIN = 1 or (B.ORIGIN = 5 and B.AMOUNT > 0)) \n" ) +
					"               and ((case " +
                        "when B.PACKINGNOTE_ID is null and B.PROCESSED = 'N' then 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t" +
                        "when B.PACKINGNOTE_ID in \n\t\t\t\t\t                    (select PN2.PACKINGNOTE_ID from PACKINGNOTE PN2 \n" +
                        "\t\t\t\t\t                     \t\twhere PN2.STATUS_ID = ?\n" +
                        "\t\t\t\t\t                         and PN2.ORIGIN = 2 \n" +
                        "\t\t\t\t\t                    \t\t and PN2.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID \n" +
                        "\t\t\t\t\t                         and PN2.DELIVERYDATE = ?) then 1\t\t\t\t\t\t\t\t\t\t\t\t\telse 0 end) > 0)" +
					
					"               and B.PRODUCT_ID = A.PRODUCT_ID \n" +
					"               and B.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID \n" +
					"               and B.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID \n"
					+ (processingBusinessUnitId > 0 ? (
                        !hasInternalCalc ? 
                            (processingPlantDepartmentId > 0 ? 
                                "               and (NVL(B.PLANTDEPARTMENT_ID, 0) = 0 or (B.PLANTDEPARTMENT_ID = ?) ) \n" :
                                " and ( \n " +
                                " NVL(B.PLANTDEPARTMENT_ID, 0) = 0 \n" +
                                "    or \n " +
                                " (? = (select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = B.PLANTDEPARTMENT_ID)) \n     )\n ") :
                            (internalPlantDepartmentId > 0 ? 
                                "       and B.PLANTDEPARTMENT_ID = ? \n" :
                                " and (? = (select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = B.PLANTDEPARTMENT_ID)) \n")) : "")
							+
					"       ), \n" +
					"       sum(A.QUANTITY), sum(A.QUANTITYCOG), \n" +
					"       P.CODE, " + getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT", String.valueOf(this.getSession().
                                getCurrentLanguage().getID())) + "       ,S.CODE, F.CODE, A.PACKINGNOTE_ID \n" +
					"from CLEANCOUNTDELIVERY A, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F\n" +
					"where A.DISTRIBUTIONPOINT_ID = ? \n" +
					"      and A.DELIVERYDATE <= ? \n" +
                    //take remaining unchecked counts in the correct delivery note
                    "  \t\t and (nvl(A.PACKINGNOTE_ID, 0) in \n" + 
					"      (select 0 from dual \n" +
					"        union all \n" +
					"        select PN2.PACKINGNOTE_ID from PACKINGNOTE PN2 where PN2.STATUS_ID = ?\n" +
                    "          and PN2.ORIGIN = 2 \n" +
                    "           and PN2.DISTRIBUTIONPOINT_ID = A.DISTRIBUTIONPOINT_ID \n" +
                    "           and PN2.DELIVERYDATE = ?))\n" +
					
					"     and A.PRODUCT_ID = P.PRODUCT_ID \n" +
					"     and A.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n" +
					"     and A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n" + (processingBusinessUnitId > 0 ? (
							"     and exists (" +
                                "select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG " +
                                "where CA.CUSTOMER_ID = ? \n" +
								"                 and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID " +
								"and CA.ACTIVITY_ID = PG.ACTIVITY_ID \n" +
								"                 and CA.PROCESSBUSINESSUNIT_ID = ? \n" +
							(hasInternalCalc ? "   and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ")+
							"                ) \n") : 
						(hasInternalCalc && hasBatchJob ? getSqlForPlantDepartmentValidation("A") : "")) +
					"group by A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID " +
							", P.CODE, S.CODE, F.CODE, A.PACKINGNOTE_ID \n" +
					"union all \n" +
					"select 0, C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID, sum(C.AMOUNT), \n" +
					"       0, 0, \n" +
					"       P.CODE, " + getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT", String.valueOf(
							this.getSession().getCurrentLanguage().getID())) + 
                        "       ,S.CODE, F.CODE, 0 \n" +
					"from DELIVERYVARIATIONS C, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F \n" +
					"where C.DISTRIBUTIONPOINT_ID = ? \n" +
					(hasInternalCalc ? "      and C.INTERNALPROCESSINGBU_ID = ? \n" : "  and C.PROCESSBUSINESSUNIT_ID = ? \n") +
					"      and C.DELIVERYDATE <= ? \n" +
                    (ssNODELIVERYOFREJECTS == 1 ?
                    //Reading amount for all origins, except by rejects
                    "      and ((C.ORIGIN = 1 and C.SOILCOUNTSUBTYPE <> ?) or (C.ORIGIN = 5 and C.AMOUNT > 0)) \n" :
                    "      and (C.ORIGIN = 1 or (C.ORIGIN = 5 and C.AMOUNT > 0)) \n" ) +

					"      and ((case " + 
						"when C.PACKINGNOTE_ID is null and C.PROCESSED = 'N' then 1\n" +
						"\t\t\t\t\t\t\t\t" +
						"when C.PACKINGNOTE_ID in \n" +
						"            \t\t(select PN2.PACKINGNOTE_ID from PACKINGNOTE PN2 where PN2.STATUS_ID = ? \n" +
						"                 and PN2.ORIGIN = 2 \n" +
						"                 and PN2.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID \n" +
						"                 and PN2.DELIVERYDATE = ?) then 1\t\t\t\t\t\t\t" +
						"else 0 end) > 0 \n" +
					"          ) \n" +
					
					"      and not exists ( select 1 FROM CLEANCOUNTDELIVERY D \n" +
					"                       where D.DELIVERYDATE <= ? \n" +
					"                             and D.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID \n" +
					"                             and D.PRODUCT_ID = C.PRODUCT_ID \n" +
					"                             and D.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID \n" +
					"                             and D.FINISHINGMETHOD_ID = C.FINISHINGMETHOD_ID \n" +
					"                             and ( nvl(D.PACKINGNOTE_ID, 0) in \n" +
					"                                   (select 0 from dual \n" +
					"                                     union all \n" +
					"                                    select PN2.PACKINGNOTE_ID FROM PACKINGNOTE PN2 where PN2.STATUS_ID = ? \n" +
					"                                         and PN2.ORIGIN = 2 \n" +
					"                                         and PN2.DISTRIBUTIONPOINT_ID = D.DISTRIBUTIONPOINT_ID \n" +
					"                                         and PN2.DELIVERYDATE = ?) \n" +
					"                                  ) \n" +
					"                      ) \n" +
					
					"      and C.PRODUCT_ID = P.PRODUCT_ID \n" +
					"      and C.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n" +
					"      and C.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n" + (processingBusinessUnitId > 0 ? (
							"      and exists (" +
                                "select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG " +
                                "where CA.CUSTOMER_ID = ? \n" +
								"                  and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID " +
								"and CA.ACTIVITY_ID = PG.ACTIVITY_ID \n" +
								"                  and CA.PROCESSBUSINESSUNIT_ID = ? \n" +
							(hasInternalCalc ? "      and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ")+
							"                  )\n" +
							(!hasInternalCalc ?
								(processingPlantDepartmentId > 0 ?
									"       and (NVL(C.PLANTDEPARTMENT_ID, 0) = 0 or (C.PLANTDEPARTMENT_ID = ?) ) " :
									" and ( \n  NVL (C.PLANTDEPARTMENT_ID, 0) = 0 \n    OR \n  (? = (select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = C.PLANTDEPARTMENT_ID)) \n     )") :
								(internalPlantDepartmentId > 0 ?
									"       and C.PLANTDEPARTMENT_ID = ? " :
									" and (? = (select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = C.PLANTDEPARTMENT_ID)) \n"))) : 
						(hasInternalCalc && hasBatchJob ? getSqlForPlantDepartmentValidation("C") : "")) +
					"group by C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID " +
					", P.CODE, S.CODE, F.CODE \n" +
					"union \n" +
					"select 0, C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID, 0, \n" +
					"       0, 0, \n" +
					"       P.CODE, " + getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT", String.valueOf(
							this.getSession().getCurrentLanguage().getID())) + 
                        "       ,S.CODE, F.CODE, 0 \n" +
					"from PRODUCTLISTPERCUSTOMER C, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F \n" +
					"where C.CUSTOMER_ID = ? \n" +
					"      and C.DATEACTIVE <= ? \n" +
					"      and C.DATEINACTIVE >= ? \n" +
					"      and C.CLEANCOUNT = 'Y' \n" +
					"      and C.CODEUNIQUELY = 'N' \n" +
					"      and C.PRODUCT_ID = P.PRODUCT_ID \n" +
					"      and C.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n" +
					"      and C.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n" +
					"   and exists \n" +
					" (select 1 \n" +
					"          from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD \n" +
					"         where SDL.PRODUCTLISTPERCUSTOMER_ID = C.PRODUCTLISTPERCUSTOMER_ID \n" +
					"           and SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID \n" +
					"           and SD.DISTRIBUTIONPOINT_ID = ?) " + (processingBusinessUnitId > 0 ? (
							"      and exists (" +
                                "select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG " +
                                "where CA.CUSTOMER_ID = ? \n" +
								"                  and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID " +
								"and CA.ACTIVITY_ID = PG.ACTIVITY_ID \n" +
								"                  and CA.PROCESSBUSINESSUNIT_ID = ? \n" +
							(hasInternalCalc ? "      and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ")+
							"                  ) \n") : 
						(hasInternalCalc && hasBatchJob ? getSqlForPlantDepartmentValidation("C") : "")) +
					"group by C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID" +
					", P.CODE, S.CODE, F.CODE ";

			// Orders the rows per key by column 1 descending and then by soil count descending,
			// which decides which row the merge keeps as the entry.
			String orderBy =
					" order by 2, 3, 4, 1 desc, 5 desc";
			sqlStatement += orderBy;
		}
		else{
			//delivery variations (origin 1) and standard deliveries (origin 2)
			String deliveryVariations = 
					"select 1, C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID, 0, \n" +
					"       0, 0, \n" +
					"       P.CODE, " + getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT", String.valueOf(
							this.getSession().getCurrentLanguage().getID())) + "       , S.CODE, F.CODE, sum(C.AMOUNT), 0 \n" +
					"from DELIVERYVARIATIONS C, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F \n" +
					"where C.DISTRIBUTIONPOINT_ID = ? \n" +
					(hasInternalCalc ? "      and C.INTERNALPROCESSINGBU_ID = ? \n" : " and C.PROCESSBUSINESSUNIT_ID = ? \n") +
                    "      and C.DELIVERYDATE <= ? \n" +

                    "      and ((case " + 
                        "when C.PACKINGNOTE_ID is null and C.PROCESSED = 'N' then 1\n" +
                        "\t\t\t\t\t\t" +
                        "when C.PACKINGNOTE_ID in \n" +
                        "\t\t\t\t\t\t\t\t(SELECT PN2.PACKINGNOTE_ID FROM PACKINGNOTE PN2 WHERE PN2.STATUS_ID = ? \n" +
                        "                 AND PN2.ORIGIN = 2 \n" +
                        "                 AND PN2.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID \n" +
                        "                 AND PN2.DELIVERYDATE = ?) then 1\t\t\t\t\t\t\t" +
                        "else 0 end) > 0 \n" +
					"          ) \n" +

					"      and ( \n" +
                    "            ( (C.ORIGIN in (2,3,4,6,8)) and not (C.AMOUNT < 0 and C.UPDATERENTQTY='Y') ) \n" +
					"            or \n" +
					"            (C.ORIGIN = 5) \n" +
					"          ) \n" +
					"      and C.PRODUCT_ID = P.PRODUCT_ID \n" +
					"      and C.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n" +
					"      and C.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n" + (processingBusinessUnitId > 0 ? (
							"      and exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG " +
								"where CA.CUSTOMER_ID = ? \n" +
								"                  and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID AND CA.ACTIVITY_ID = PG.ACTIVITY_ID " +
								"\n" +
								"                  and CA.PROCESSBUSINESSUNIT_ID = ? \n" +
							(hasInternalCalc ? "                  and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ")+
							"                 ) \n") : 
						(hasInternalCalc && hasBatchJob ? getSqlForPlantDepartmentValidation("C") : "")) +
					" group by C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID " +
							", P.CODE, S.CODE, F.CODE ";

			// Standard deliveries: sums the day's standard amounts per product-list line of the
			// point. It skips products that already appear with a positive amount on a packing
			// note for that date, lines stopped by week, year-week or date ranges, and lines not
			// active on the date.
			String standardDeliveries =
					"select 2, PD.PRODUCT_ID, PD.SIZEDEFINITION_ID, PD.FINISHINGMETHOD_ID, 0, \n" +
					"       0, 0, \n" +
					"       P.CODE, " + getCFsDescriptionSubSelect("PD.PRODUCT_ID", "PRODUCT", String.valueOf(
							this.getSession().getCurrentLanguage().getID())) + 
                        "       , S.CODE, F.CODE, 0, sum(SVA.AMOUNT) \n" +
					"from PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F, \n" +
					"     STANDARDDELIVERYAMOUNT SVA, STANDARDDELIVERYLINE SVL, STANDARDDELIVERY SV, PRODUCTLISTPERDISTRIBPOINT PD \n" +
					"where SV.DISTRIBUTIONPOINT_ID = ? \n" +
					"      AND SVA.DAY_ID = ? \n" +
					"      AND SVL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID \n" +
					"      AND PD.DISTRIBUTIONPOINT_ID = SV.distributionpoint_id \n" +
					"      AND SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID " +
						"      AND SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID \n" +
					"      AND not exists (select /*+index(PN XIE13PACKINGNOTE)*/ PN.Packingnote_Id from packingnote PN \n" +
					"                      where exists \n" +
					"                            (select /*+index(PNL XAK2PACKINGNOTELINE)*/ PNL.PACKINGNOTELINE_ID from PACKINGNOTELINE PNL \n" +
					"                             where PNL.PRODUCT_ID = PD.PRODUCT_ID \n" +
					"                                   AND (PNL.STANDARDAMOUNT > 0 OR PNL.VARIATIONAMOUNT > 0) \n" +
					"                                   AND PNL.SIZEDEFINITION_ID = PD.SIZEDEFINITION_ID \n" +
					"                                   AND PNL.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID \n" +
					"                                   AND PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID \n" +
					"                             ) \n" +
					"                            AND PN.DELIVERYDATE = ? \n" +
					"                            AND PN.DISTRIBUTIONPOINT_ID = SV.DISTRIBUTIONPOINT_ID \n" +
					"                     ) \n" +
					"      and not exists (select 1 from TEMPORARYDELIVERYSTOP WS \n" +
					"                      where WS.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID \n" +
					"                            and ((WS.TEMPORARYSTOPSTARTWEEK <= WS.TEMPORARYSTOPENDWEEK " +
														"and ? between WS.TEMPORARYSTOPSTARTWEEK and WS.TEMPORARYSTOPENDWEEK) \n" +
					"                                  or \n" +
					"                                 (WS.TEMPORARYSTOPSTARTWEEK > WS.TEMPORARYSTOPENDWEEK and (? > WS.TEMPORARYSTOPSTARTWEEK or ? < WS.TEMPORARYSTOPENDWEEK)) \n" +
					"                                ) \n" +
					"                     ) \n" +
					"      and not exists (select 1 from TEMPORARYDELIVERYSTOP YWS \n" +
					"                      where YWS.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID \n" +
					"                            and ( (? = YWS.TEMPORARYSTOPSTARTYEAR and ? >= YWS.TEMPSTOPSTARTWEEKFORYEAR) " +
														"or ? > YWS.TEMPORARYSTOPSTARTYEAR) \n" +
					"                            and ( (? = YWS.TEMPORARYSTOPENDYEAR and ? <= YWS.TEMPSTOPENDWEEKFORYEAR) " +
														"or ? < YWS.TEMPORARYSTOPENDYEAR) \n" +
					"                      ) \n" +
					"      and not exists (select 1 from TEMPORARYDELIVERYSTOP WS \n" +
					"                      where WS.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID \n" +
					"                            and WS.STARTDATE <= ? \n" +
					"                            and WS.ENDDATE >= ?) \n" +
					"      and PD.PRODUCT_ID = P.PRODUCT_ID \n" +
					"      and PD.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n" +
					"      and PD.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n" +
					"      and SVL.DATEACTIVE <=  ? \n" +
					"      and SVL.Dateinactive >  ? \n" +
					(processingBusinessUnitId > 0 ? (
					"      and exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG " +
								"where CA.CUSTOMER_ID = ? \n" +
								"                  and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID " + 
								"and CA.ACTIVITY_ID = PG.ACTIVITY_ID \n" +
								"                  and CA.PROCESSBUSINESSUNIT_ID = ? \n" +
					(hasInternalCalc ? "                  and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ")+
					"                  ) \n") : 
						(hasInternalCalc && hasBatchJob ? getSqlForPlantDepartmentValidation("PD") : "")) +
					" group by PD.PRODUCT_ID, PD.SIZEDEFINITION_ID, PD.FINISHINGMETHOD_ID" +
							", P.CODE, S.CODE, F.CODE ";
			// UNION ALL keeps the rows of both origins. Ordering by key and then by origin puts a
			// key's origin-1 row before its origin-2 row.
			sqlStatement = deliveryVariations + " \n union all \n" + standardDeliveries;
			String orderBy = "\n order by 2, 3, 4, 1";
			sqlStatement += orderBy;
		}
		return sqlStatement;
	}
	
	/**
	 * Returns a condition that is true when the bound plant department may handle the product for
	 * this customer. A matching department-specific mapping in PLANTDEPTPERCUSTACTDEPT decides on
	 * its own: equal gives 1, different gives 0. Without such a mapping, membership in
	 * PLANTDEPTPERCUSTACT decides. The alias names the table holding PRODUCT_ID, and the outer
	 * query must define P as PRODUCT. The condition adds eleven placeholders: customer, business
	 * unit, department, plant department, the same four again, then plant department, customer and
	 * business unit.
	 */
	private String getSqlForPlantDepartmentValidation(String alias){
		return " and (select (case\r\n" + 
			"                 when ((select PLANTDEPARTMENT_ID\r\n" + 
			"                          from PLANTDEPTPERCUSTACTDEPT\r\n" + 
			"                         where CUSTOMER_ID = ?\r\n" + 
			"                           and ACTIVITY_ID = (select PG.ACTIVITY_ID\r\n" + 
			"                                      from PRODUCTGROUP PG\r\n" + 
			"                                     where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\r\n" + 
			"                                       and P.PRODUCT_ID = " + alias + ".PRODUCT_ID)\r\n" + 
			"                           and INTERNALPROCESSINGBU_ID = ?\r\n" + 
			"                           and DEPARTMENT_ID = ?) = ?) then\r\n" + 
			"                  1\r\n" + 
			"                 when ((select PLANTDEPARTMENT_ID\r\n" + 
			"                          from PLANTDEPTPERCUSTACTDEPT\r\n" + 
			"                         where CUSTOMER_ID = ?\r\n" + 
			"                           and ACTIVITY_ID = (select PG.ACTIVITY_ID\r\n" + 
			"                                      from PRODUCTGROUP PG\r\n" + 
			"                                     where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\r\n" + 
			"                                       and P.PRODUCT_ID = " + alias + ".PRODUCT_ID)\r\n" + 
			"                           and INTERNALPROCESSINGBU_ID = ?\r\n" + 
			"                           and DEPARTMENT_ID = ?) <> ?) then\r\n" + 
			"                  0\r\n" + 
			"                 when (? in (select PLANTDEPARTMENT_ID\r\n" + 
			"                          from PLANTDEPTPERCUSTACT\r\n" + 
			"                         where CUSTOMER_ID = ?\r\n" + 
			"                           and ACTIVITY_ID = (select PG.ACTIVITY_ID\r\n" + 
			"                                      from PRODUCTGROUP PG\r\n" + 
			"                                     where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\r\n" + 
			"                                       and P.PRODUCT_ID = "+alias+".PRODUCT_ID)\r\n" + 
			"                           and INTERNALPROCESSINGBU_ID = ?)) then\r\n" + 
			"                  1\r\n" + 
			"                 else\r\n" + 
			"                  0\r\n" + 
			"               end)\r\n" + 
			"          from DUAL) = 1";
	}

	/**
	 * Returns the open clean counts (no packing note) up to the date for one key, locking them
	 * with FOR UPDATE until the transaction ends. A cleanroombatchId of 0 or less drops the batch
	 * filter. calledFromScansAndCountsDialog adds a customer-activity check on the processing
	 * business unit and, with internal calculation, the internal one. Each object carries the
	 * passed date rather than the row's own delivery date.
	 */
	@Override
	public List<CleanCountDelivery> getAmountForCleanCount(long distributionPointID, Date date, boolean calledFromScansAndCountsDialog, boolean hasInternalCalc, long processingBusinessUnitID, long internalBusinessUnitId, long productID, long sizeID, long finishingMethodID, long cleanroombatchId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try	{
			String sqlStatement = "select a.cleancountdelivery_id, a.quantity, a.quantityCOG \n" +
						"from cleancountdelivery a where a.distributionpoint_id = ? \n" +
						"      and nvl(a.packingnote_id, 0) = 0 \n" +
						"      and a.deliverydate <= ? \n" +
						"      and a.product_id = ? \n" +
						"      and a.sizedefinition_id = ? \n" +
						"      and a.finishingmethod_id = ? \n" +
						(cleanroombatchId > 0 ? "                         AND a.cleanroombatch_id = ? \n" : "");
			if(calledFromScansAndCountsDialog)
				sqlStatement += "      AND EXISTS (SELECT ca.processbusinessunit_id \n"+
								"                  FROM customeractivities ca, product p, productgroup pg, distributionpoint dp, department d \n"+
								"                  WHERE ca.activity_id = pg.activity_id \n"+
								"                        AND pg.productgroup_id = p.productgroup_id \n"+
								"                        AND p.product_id = a.product_id \n"+
								"                        AND a.distributionpoint_id = dp.distributionpoint_id \n"+
								"                        AND dp.department_id = d.department_id \n"+
								"                        AND ca.customer_id = d.customer_id \n"+
								"                        AND ca.processbusinessunit_id = ? \n"+
								(hasInternalCalc ? "                         AND ca.internalprocessingbu_id = ? \n" : "")+
								"                 ) \n";
			sqlStatement += " for update";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, distributionPointID);
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finishingMethodID);
			// Binds the values in the same order in which the optional conditions were appended to
			// the SQL.
			if(cleanroombatchId > 0)
				stmt.setLong(idx++, cleanroombatchId);
			if(calledFromScansAndCountsDialog){
				stmt.setLong(idx++, processingBusinessUnitID);
				if(hasInternalCalc)
					stmt.setLong(idx++, internalBusinessUnitId);
			}
			rs = stmt.executeQuery();
			CleanCountDelivery ccv = null;
			while (rs.next()){
				idx = 1;
				ccv = new CleanCountDelivery(rs.getLong(idx++));
				ccv.setQuantity(rs.getInt(idx++));
				ccv.setQuantityCOG(rs.getInt(idx++));
				ccv.setDistributionPoint(new DistributionPoint(distributionPointID));
				ccv.setDeliveryDate(date);
				ccv.setProduct(new Product(productID));
				ccv.setSizeDefinition(new SizeDefinition(sizeID));
				ccv.setFinishingMethod(new FinishingMethod(finishingMethodID));
				all.add (ccv);
			}
		} catch (Exception ex)	{
			ExceptionHandlerServer.handle(ex);
		} finally	{
			DbUtils.close (rs, stmt);
		}
		return all;
	}

	/**
	 * Assigns each clean count with a positive packing note ID to that note. If the update
	 * violates a unique index (DUP_VAL_ON_INDEX), the quantity is added instead to the row already
	 * on that note with the same point, product, size, finishing method and delivery date. This
	 * row is then deleted if that update changed a row. Example: moving row 12 with 4 pieces onto
	 * note 700, where row 9 already has 6, leaves row 9 with 10 and removes row 12. Quantity COG
	 * is not carried over.
	 */
	@Override
	public void updateCleanCounts(List<CleanCountDelivery> cleanCounts) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null, stmt2 = null;
		ResultSet rs = null;
		try{
			String sqlStatement = "update cleancountdelivery set packingnote_id = ?, systemuser_id = ?, TIMESTAMP = ? where cleancountdelivery_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			sqlStatement = "update cleancountdelivery c SET c.quantity = c.quantity + ?, c.systemuser_id = ?, c.timestamp = ? \n" +
					"where c.DISTRIBUTIONPOINT_ID = ? \n" +
					"      AND c.PRODUCT_ID = ? \n" +
					"      AND c.SIZEDEFINITION_ID = ? \n" +
					"      AND c.FINISHINGMETHOD_ID = ? \n" +
					"      AND c.PACKINGNOTE_ID = ? \n" +
					"      AND c.DELIVERYDATE = ? \n";
			stmt2 = con.prepareStatement(sqlStatement);
			CleanCountDelivery dv = null;
			int idx = 1;
			// All rows updated in this call share one timestamp.
			Timestamp sysDate = new Timestamp(System.currentTimeMillis());
			for (Iterator it = cleanCounts.iterator(); it.hasNext();) {
				dv = (CleanCountDelivery) it.next();
				// Entries without a positive packing note ID are skipped; getPackingNote() must
				// not return null here.
				if (dv.getPackingNote().getID() <= 0)
					continue;
				try {
					idx = 1;
					stmt.setLong(idx++, dv.getPackingNote().getID());
					stmt.setLong(idx++, this.getSysUserID());
					stmt.setTimestamp(idx++, sysDate);
					stmt.setLong(idx++, dv.getID());
					stmt.executeUpdate();
				} catch (SQLException se) {
					// Only a unique-index violation leads to the merge. Any other SQLException is
					// rethrown to the outer handler, which stops processing the remaining entries.
					if (se.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
						idx = 1;
						stmt2.setInt(idx++, dv.getQuantity());
						stmt2.setLong(idx++, this.getSysUserID());
						stmt2.setTimestamp(idx++, sysDate);
						stmt2.setLong(idx++, dv.getDistributionPoint().getID());
						stmt2.setLong(idx++, dv.getProduct().getID());
						stmt2.setLong(idx++, dv.getSizeDefinition().getID());
						stmt2.setLong(idx++, dv.getFinishingMethod().getID());
						stmt2.setLong(idx++, dv.getPackingNote().getID());
						stmt2.setDate(idx++, dv.getDeliveryDate());
						
						int rows = stmt2.executeUpdate();
						// The original row is removed only when the merge found a target row, so
						// its quantity stays in place if no row matched.
						if (rows > 0)
							this.remove(dv.getID());
					} else {
						throw se;
					}
				}
			}
		} catch (SQLException ex){
			ExceptionHandlerServer.handle(ex);
		} finally{
			try {
				DbUtils.close(rs, stmt);
				if (stmt2 != null)
					stmt2.close();
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}

	/**
	 * Sums quantity plus quantity COG of the open clean counts up to the date for all distribution
	 * points of one department. With no matching rows both sums are NULL, which getInt reads as 0.
	 * Because two sums are added, a NULL in either one makes the total NULL and therefore 0.
	 */
	@SuppressWarnings("resource")
	@Override
	public int getAllCleanCountSumForMakeDeliveryNote(java.sql.Date date, long department_id) throws ServerArchipelException {
		String sql =
				"select sum(CCD.Quantity) + sum(CCD.Quantitycog) from cleancountdelivery CCD " +
						",DISTRIBUTIONPOINT, DEPARTMENT " +
						" where CCD.Distributionpoint_ID = DISTRIBUTIONPOINT.distributionpoint_id" +
						" and DISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " +
						" AND DEPARTMENT.department_id = ? " +
						"and nvl(CCD.PackingNote_ID, 0) = 0 " +
						"and CCD.Deliverydate <= ?"; 

	     Connection con = Transaction.getConnection();
	     PreparedStatement stmt = null;
	     ResultSet rs = null;
		int amount = 0;
	     try 
	     {
	       stmt = con.prepareStatement (sql);
	       stmt.setLong(1, department_id);
	       stmt.setDate(2, date);
	       rs = stmt.executeQuery();
	       if (rs.next()){
				amount = rs.getInt(1);
				if (amount == 0)
					return amount;
			}
	      }
	      catch (Exception ex) 
	      {
	      		ExceptionHandlerServer.handle (ex);
	      }
	      finally 
	      {
	     	 try {
			DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
	      }
	      
		return amount;
	}

	/**
	 * Returns true if the point has any clean count on exactly this date, whatever its packing
	 * note. Otherwise it returns true if the point has a packing note on that date with status
	 * code "20" or "30" of type "PN". The first statement and result set are closed before their
	 * variables are reused, so finally closes only the second pair.
	 */
	@SuppressWarnings("resource")
	@Override
	public boolean existsCleanCountAndDeliveryNoteForDeliveryVar(java.sql.Date date, long distribution_id) throws ServerArchipelException {
		// used to check if there is a clean count or a delivery note on specified date 
		// for specified distribution point 
		String sqlCCD =
				" select CCD.CLEANCOUNTDELIVERY_ID from cleancountdelivery CCD " +
						"where CCD.Distributionpoint_Id = ? " +
						"AND   CCD.Deliverydate         = ? "; 
		String sqlDV = "select PN.PACKINGNOTE_ID from packingnote PN " +
					"where PN.Distributionpoint_ID = ? " +
					"and   PN.DeliveryDate         = ? " +
					"and   PN.STATUS_ID in (?, ?)";
		
	     Connection con = Transaction.getConnection();
	     PreparedStatement stmt = null;
	     ResultSet rs = null;
	     try {
	       stmt = con.prepareStatement (sqlCCD);
	       stmt.setLong(1, distribution_id);
	       stmt.setDate(2, date);
	       rs = stmt.executeQuery();
	       if (rs.next())
	    	   return true;
			rs.close();
			stmt.close();
			stmt = con.prepareStatement (sqlDV);
			stmt.setLong(1, distribution_id);
			stmt.setDate(2, date);
			stmt.setLong(3,  AppServer.getInstance().getStatusID("PN", "20", this.getSession().getLocale()));
			stmt.setLong(4,  AppServer.getInstance().getStatusID("PN", "30", this.getSession().getLocale()));
			rs = stmt.executeQuery();
			if (rs.next())
				return true;
	      }
	      catch (Exception ex) 
	      {
	      		ExceptionHandlerServer.handle (ex);
	      }
	      finally 
	      {
	     	 try {
			DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
	      }
	      
		return false;
	}

	/**
	 * Releases every clean count of the packing note by setting its note to NULL and stamping the
	 * user and time, which makes the rows open again for the other queries here. Zero matching
	 * rows is not an error; the count is only logged.
	 */
	@Override
	public void restoreCleanCounts(long packingNoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "update cleancountdelivery set packingnote_id = null, systemuser_id = ?, TIMESTAMP = ? where packingnote_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			Timestamp sysDate = new Timestamp(System.currentTimeMillis());
			
			idx = 1;
			stmt.setLong(idx++, this.getSysUserID());
			stmt.setTimestamp(idx++, sysDate);
			stmt.setLong(idx++, packingNoteID);
			long rows = stmt.executeUpdate();
			
			logger.debug("restoreCleanCounts, restored " + rows + " lines.");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}

	/**
	 * Sums quantity (not COG) for one key on exactly this date. With checkOnPN false, all rows
	 * count. With checkOnPN true, processed true counts only rows on a packing note and processed
	 * false only open rows. No rows yields NULL, which is read as 0.
	 */
	@SuppressWarnings("resource")
	@Override
	public int getSumForDP(long distributionPointId, long productId, long sizeDefinitionId, long finishingMethodId, java.sql.Date deliveryDate, boolean checkOnPN, boolean processed) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select sum(ccd.quantity)\n"
						+ "  from cleancountdelivery ccd\n"
						+ " where ccd.distributionpoint_id = ?\n"
						+ "   and ccd.product_id = ?\n"
						+ "   and ccd.sizedefinition_id = ?\n"
						+ "   and ccd.finishingmethod_id = ?\n"
						+ "   and ccd.deliverydate = ?\n";
		if(checkOnPN) {
			if(processed)
				sqlStatement += " and nvl(ccd.packingnote_id, 0) <> 0 ";
			else
				sqlStatement += " and nvl(ccd.packingnote_id, 0) = 0 ";
		}
		int amount = 0;
		int i=1;
		try {
			stmt = con.prepareStatement (sqlStatement);
			stmt.setLong(i++, distributionPointId);
			stmt.setLong(i++, productId);
			stmt.setLong(i++, sizeDefinitionId);
			stmt.setLong(i++, finishingMethodId);
			stmt.setDate(i++, deliveryDate);
			rs = stmt.executeQuery();
			if (rs.next()){
				amount = rs.getInt(1);
				if (amount == 0)
					return amount;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try{
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle (ex);
			}
		}
		return amount;
	}
    
	/**
	 * Finds the ID of a row with the same point, product, size, finishing method and date, and the
	 * same packing note, workstation and sterilization run. A null packing note or workstation
	 * matches NULL or 0, while a null sterilization run matches only NULL. Returns the first
	 * matching ID, or -1 for a null po or no match. With several matches, whichever row the
	 * database returns first wins.
	 */
	@Override
	public long getUnique(CleanCountDelivery po) throws ServerArchipelException {
		if (po == null)
			return -1;
	    CleanCountDelivery cleanCountDelivery = po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sqlStatement = "select ccd.cleancountdelivery_id\n"+
						"  from cleancountdelivery ccd\n"+
						"where ccd.distributionpoint_id = ?\n"+
						"   and ccd.product_id = ?\n"+
						"   and ccd.sizedefinition_id = ?\n"+
						"   and ccd.finishingmethod_id = ?\n"+
						"   and ccd.deliverydate = ?\n";
			if (cleanCountDelivery.getPackingNote() == null)
				sqlStatement += " and nvl(ccd.packingnote_id, 0) = 0 ";
			else
				sqlStatement += " and ccd.packingnote_id = ? ";
			
			if (cleanCountDelivery.getWorkstation() == null)
				sqlStatement += " and nvl(ccd.workstation_id, 0) = 0 ";
			else
				sqlStatement += " and ccd.workstation_id = ? ";
			
			if (cleanCountDelivery.getSterilizationRun() == null)
				sqlStatement += " and ccd.sterilizationrun_id is null ";
			else
				sqlStatement += " and ccd.sterilizationrun_id = ? ";
			
			int i = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, cleanCountDelivery.getDistributionPoint().getID());
			stmt.setLong(i++, cleanCountDelivery.getProduct().getID());
			stmt.setLong(i++, cleanCountDelivery.getSizeDefinition().getID());
			stmt.setLong(i++, cleanCountDelivery.getFinishingMethod().getID());
			stmt.setDate(i++, cleanCountDelivery.getDeliveryDate());
			// The optional IDs are bound in the same order in which their conditions were
			// appended.
			if (cleanCountDelivery.getPackingNote() != null)
				stmt.setLong(i++, cleanCountDelivery.getPackingNote().getID());
			if (cleanCountDelivery.getWorkstation() != null)
				stmt.setLong(i++, cleanCountDelivery.getWorkstation().getID());
			if (cleanCountDelivery.getSterilizationRun() != null)
				stmt.setLong(i++, cleanCountDelivery.getSterilizationRun().getID());
			rs = stmt.executeQuery();
			if(rs.next())
				return rs.getLong(1);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle (e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Lists the open clean counts of a workstation on the date, for one point when
	 * distributionPointID > 0 and for all points otherwise. Each ID is loaded with its own load
	 * call. The cleanroom batch is cleared only on the returned objects, not in the table.
	 */
	@Override
	public List<CleanCountDelivery> getCleanCountDeliveriesForWorkstation(long distributionPointID, long workstationID, Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanCountDelivery> all = new ArrayList<CleanCountDelivery>();
		try {
			String sqlStatement = "select ccd.cleancountdelivery_id\n"
				+ "  from cleancountdelivery ccd\n"
				+ " where ccd.workstation_id = ?\n"
				+ "   and ccd.deliverydate = ?\n"
				+ "   and nvl(ccd.packingnote_id, 0) = 0\n";
			if (distributionPointID > 0L)
				sqlStatement += "   and ccd.distributionpoint_id = ?";

			stmt = con.prepareStatement (sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, workstationID);
			stmt.setDate(idx++, deliveryDate);
			if (distributionPointID > 0L)
				stmt.setLong(idx++, distributionPointID);
			rs = stmt.executeQuery();
			while (rs.next()){
				CleanCountDelivery ccd = new CleanCountDelivery(rs.getLong(1));
				this.load(ccd);
				ccd.setCleanroomBatch(null);
				all.add(ccd);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Puts the packing note on the open rows of the cleanroom batch with the same point, product,
	 * size, finishing method and date; rows already on a packing note are left alone. Unlike
	 * updateCleanCounts, no quantities are merged and no user or timestamp is written.
	 */
	@Override
	public void updateCleanCountWithPNForCleanroomBatch(long packingNoteID, long cleanroomBatchID, CleanCountDelivery cleanCountDelivery) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			String sqlStatement = "update cleancountdelivery ccd \n" +
					"   set ccd.packingnote_id = ? \n" +
					" where ccd.cleanroombatch_id = ? " +
					" and ccd.distributionpoint_id = ? " +
					" and ccd.product_id = ? " +
					" and ccd.sizedefinition_id = ? " +
					" and ccd.finishingmethod_id = ? " +
					" and ccd.deliverydate = ? " +
					" and nvl(ccd.packingnote_id, 0) = 0";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, cleanroomBatchID);
			stmt.setLong(idx++, cleanCountDelivery.getDistributionPoint().getID());
			stmt.setLong(idx++, cleanCountDelivery.getProduct().getID());
			stmt.setLong(idx++, cleanCountDelivery.getSizeDefinition().getID());
			stmt.setLong(idx++, cleanCountDelivery.getFinishingMethod().getID());
			stmt.setDate(idx++, cleanCountDelivery.getDeliveryDate());
			stmt.executeUpdate();
			
		}catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Puts the packing note on all open rows whose CLEANROOMBATCH_ID equals the value passed as
	 * ccdID; no other column narrows the update.
	 */
	@Override
	public void updateCleanCountWithPN(long packingNoteID, long ccdID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			String sqlStatement = "update cleancountdelivery ccd \n" +
					"   set ccd.packingnote_id = ? \n" +
					" where ccd.cleanroombatch_id = ? " +
					" and nvl(ccd.packingnote_id, 0) = 0";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, ccdID);
			stmt.executeUpdate();
		}catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Sums the open quantity per product, size and finishing method for a cleanroom batch and
	 * date. With distributionPointID 0 or less, rows of all points are summed together, and each
	 * object still gets DistributionPoint(distributionPointID). Objects are built with the
	 * no-argument constructor, and no row ID is read.
	 */
	@Override
	public List<CleanCountDelivery> getCleanCountDeliveriesForCleanroomBatch(long distributionPointID, long cleanroomBatchID, Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanCountDelivery> all = new ArrayList<CleanCountDelivery>();
		try {
			String sqlStatement = " select CCD.PRODUCT_ID,        CCD.SIZEDEFINITION_ID,        CCD.FINISHINGMETHOD_ID,        sum(CCD.QUANTITY)   " +
					"from CLEANCOUNTDELIVERY CCD  where CCD.CLEANROOMBATCH_ID = ?    and CCD.DELIVERYDATE = ?    and nvl(CCD.PACKINGNOTE_ID, 0) = 0\n" +
					(distributionPointID > 0L ? "   and CCD.DISTRIBUTIONPOINT_ID = ?" : "") +
					"     group by CCD.PRODUCT_ID,          CCD.SIZEDEFINITION_ID,          CCD.FINISHINGMETHOD_ID ";

		stmt = con.prepareStatement (sqlStatement);
		int idx = 1;
		stmt.setLong(idx++, cleanroomBatchID);
		stmt.setDate(idx++, deliveryDate);
		if (distributionPointID > 0L)
			stmt.setLong(idx++, distributionPointID);
		rs = stmt.executeQuery();
		while (rs.next()){
			CleanCountDelivery ccd = new CleanCountDelivery();
			ccd.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
			ccd.setDistributionPoint(new DistributionPoint(distributionPointID));
			ccd.setDeliveryDate(deliveryDate);
			ccd.setProduct(new Product(rs.getLong(1)));
			ccd.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
			ccd.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
			ccd.setQuantity(rs.getInt(4));
			all.add(ccd);
		}
	} catch (Exception ex) {
		ExceptionHandlerServer.handle(ex);
	} finally {
		DbUtils.close(rs, stmt);
	}
	return all;
	}

	/**
	 * Returns the distribution point, delivery point, customer and department data for open clean
	 * counts of one batch, point and date. GROUP BY collapses the clean count rows into one row
	 * per distinct combination of those values. Only IDs, numbers, descriptions and remarks are
	 * filled.
	 */
	@Override
	public List<DTOCleanCountsForPackingNote> getCleanCountsForPackingNotes(long distributionPointId, long cleanroomBatchID, Date deliveryDate)	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCleanCountsForPackingNote> all = new ArrayList<DTOCleanCountsForPackingNote>();
		try {
			String sqlStatement = "select " +
					"CCD.DISTRIBUTIONPOINT_ID, " +
					"DP.DELIVERYPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DP.REMARKONPACKINGNOTE, DP.REMARKONDELIVERYNOTE, " +
					"C.CUSTOMER_ID, C.CUSTOMERNUMBER," +
					" D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION from CLEANCOUNTDELIVERY CCD, " +
					"DISTRIBUTIONPOINT  DP, " +
					"CUSTOMER           C, " +
					"DEPARTMENT         D " +
					"where NVL(CCD.PACKINGNOTE_ID, 0) = 0 " +
					"and CCD.CLEANROOMBATCH_ID = ? " +
					"and CCD.DISTRIBUTIONPOINT_ID = ? " +
					"and CCD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID " +
					"and DP.DEPARTMENT_ID = D.DEPARTMENT_ID  " +
					"and D.CUSTOMER_ID = C.CUSTOMER_ID " +
					"and CCD.DELIVERYDATE = ? " +
					"group by CCD.DISTRIBUTIONPOINT_ID, DP.DELIVERYPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, " +
					"DP.DESCRIPTION, DP.REMARKONPACKINGNOTE, DP.REMARKONDELIVERYNOTE, " +
					"C.CUSTOMER_ID, C.CUSTOMERNUMBER, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION";

		stmt = con.prepareStatement (sqlStatement);
		int idx = 1;
		stmt.setLong(idx++, cleanroomBatchID);
		stmt.setLong(idx++, distributionPointId);
		stmt.setDate(idx++, deliveryDate);
		rs = stmt.executeQuery();
		while (rs.next()){
			idx = 1;
			DTOCleanCountsForPackingNote dto = new DTOCleanCountsForPackingNote();
			// The columns are read in SELECT order: distribution point and its four fields, then
			// customer ID and number, then department ID, number and description.
			dto.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
			dto.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
			dto.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
			dto.getDistributionPoint().setDescription(rs.getString(idx++));
			dto.getDistributionPoint().setRemarkOnPackingNote(rs.getString(idx++));
			dto.getDistributionPoint().setRemarkOnDeliveryNote(rs.getString(idx++));
			dto.setCustomer(new Customer(rs.getLong(idx++)));
			dto.getCustomer().setNumber(rs.getLong(idx++));
			dto.setDepartment(new Department(rs.getLong(idx++)));
			dto.getDepartment().setNumber(rs.getLong(idx++));
			dto.getDepartment().setDescription(rs.getString(idx++));
			all.add(dto);
		}
		
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Lists the charge numbers of sterilization runs linked to clean counts of one point, date,
	 * key and cleanroom batch. The inner join drops rows without a run, and a run shared by
	 * several rows appears once per row.
	 */
	@Override
	public List<String> getCharges(DTOCleanroomBatchDetails dto, long cleanroomBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<String> result = new ArrayList<String>();
		try {
			String sqlStatement = "select SR.CHARGENUMBER \n"+
				"  from CLEANCOUNTDELIVERY CCD \n"+
				"  join STERILIZATIONRUN SR \n"+
				"    on SR.STERILIZATIONRUN_ID = CCD.STERILIZATIONRUN_ID \n"+
				" where CCD.DISTRIBUTIONPOINT_ID = ? \n"+
				"   and CCD.DELIVERYDATE = ? \n"+
				"   and CCD.PRODUCT_ID = ? \n"+
				"   and CCD.SIZEDEFINITION_ID = ? \n"+
				"   and CCD.FINISHINGMETHOD_ID = ? \n"+
				"   and CCD.CLEANROOMBATCH_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, dto.getConsPointID());
			stmt.setDate(idx++, dto.getDeliveryDate());
			stmt.setLong(idx++, dto.getProductID());
			stmt.setLong(idx++, dto.getSizeID());
			stmt.setLong(idx++, dto.getFinishingMethodID());
			stmt.setLong(idx, cleanroomBatchID);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle (e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	/**
	 * Returns the integer system setting, or 0 after logging when reading fails. For
	 * NODELIVERYOFREJECTS, 0 leaves the reject filter and its placeholder out.
	 */
	private int getIntValueForSystemSetting(String settingName) {
		// reading system setting
		try {
			return AppServer.getIntSettingValue(settingName);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"Error reading system setting "+settingName);
		}
		return 0;
	}

}
