/*
 * Maps MOBILEDEVICE rows to MobileDevice objects and back over JDBC, as a Spring repository built
 * on PersistenceDelegate. The constructor fills the inherited CREATE, STORE, REMOVE, LOAD and
 * LOCK_AND_GET_UPD_INFO statements. create and store both go through createOrStore, which binds
 * values in the column order of the insert and update strings, while loadInfo reads columns in the
 * order of the single-record select. getCollection runs a wider joined query filtered by
 * SelectionCriteria. The remaining methods run small standalone queries, one stored procedure call
 * and a NOWAIT row lock, all on the connection from Transaction.getConnection, which is never
 * closed here.
 */
package obvatia.dal.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The SQL strings are fixed per instance in the constructor, so any column added to a statement
 * must also be added, at the same position, to the matching index sequence in getCollection,
 * loadInfo or createOrStore.
 */
@Repository
public final class PDMobileDevice extends PersistenceDelegate<MobileDevice> implements IPDMobileDevice {


    /**
     * Each builder is static and returns a constant string. lockMobileDeviceRecord depends on
     * LOCK_AND_GET_UPD_INFO being assigned here.
     */
    public PDMobileDevice() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

    }

    /**
     * getMobileDeviceDescriptions uses this check to decide whether stock-count schedule lines are
     * added. The AppServer singleton is asked again on every call, so it is asked once per result
     * row.
     */
    private boolean hasLinenAssistantModule() {
        return AppServer.getInstance().hasModule(ABSModules.LVM);
    }

    private boolean hasRouteAssistantModuleEU() {
        return AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTEU);
    }

    /**
     * Together with hasRouteAssistantModuleEU, this gates the employee lines in
     * getMobileDeviceDescriptions.
     */
    private boolean hasRouteAssistantModule() {
        return AppServer.getInstance().hasOneOfModules(ABSModules.ROUTEASSISTANT, ABSModules.ROUTEASSISTANT);
    }

    /**
     * Returns every device matching the criteria, with workstation and business unit code and
     * description already filled from the joins. The list starts as null, so null comes back if
     * the query fails before the list exists and ExceptionHandlerServer.handle returns normally.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = "select MB.MOBILEDEVICE_ID,\n" +
                    "       MB.PLANT_ID,\n" +
                    "       MB.CODE,\n" +
                    "       MB.DESCRIPTION,\n" +
                    "       MB.ROUTEASSISTANT,\n" +
                    "       MB.ROUTEASSISTANTVERSION,\n" +
                    "       MB.LINNENASSISTANT,\n" +
                    "       MB.LINNENASSISTANTVERSION,\n" +
                    "       MB.ACTIVE,\n" +
                    "       MB.SYSTEMUSER_ID,\n" +
                    "       MB.TIMESTAMP,\n" +
                    "       MB.LASTLOADTIMESTAMP,\n" +
                    "       MB.INITIALLOADREQUIRED,\n" +
                    "       MB.PACKINGASSISTANT,\n" +
                    "       MB.PACKINGASSISTANTVERSION,\n" +
                    "       MB.PACKINGASSISTANTWORKSTATION_ID,\n" +
                    "       WK.CODE,\n" +
                    "       WK.DESCRIPTION,\n" +
                    "       MB.PICKINGASSISTANT,\n" +
                    "       MB.PICKINGASSISTANTVERSION,\n" +
                    "       BU.BUSINESSUNIT_ID, \n" +
                    "       BU.CODE, \n" +
                    "       BU.DESCRIPTION, \n" +
                    "       MB.IPADDRESS\n, \n" +
                    "       MB.LOADOFFCYCLECUSTOMERS, \n" +
                    "\t\t\t\tMB.PREVIEWROUTE \n" +
                    "  from MOBILEDEVICE MB\n" +
                    "  LEFT OUTER JOIN WORKSTATION WK\n" +
                    "    ON MB.PACKINGASSISTANTWORKSTATION_ID = WK.WORKSTATION_ID\n" +
                    "  LEFT OUTER JOIN BUSINESSUNIT BU\n" +
                    "    ON MB.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" +
                    " where 0 = 0";
            // A null where-part means no filter. The same null test also guards binding, so the
            // query text and the bound parameters stay in step.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
                this.doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 is the ID that was already read, so index moves to 2 before the field
                // reads begin. The joined query has 26 columns: WK.CODE and WK.DESCRIPTION are 17
                // and 18, the BU columns are 21 to 23, and PREVIEWROUTE is 26.
                int index = 1;
                index++;
                // Every flag column is read as true only for exactly "Y". Null, "N" or any other
                // value gives false.
                MobileDevice mobiledevice = new MobileDevice(id);
                (mobiledevice).setPlant(new Plant(rs.getLong(index++)));
                (mobiledevice).setCode(rs.getString(index++));
                (mobiledevice).setDescription(rs.getString(index++));
                (mobiledevice).setRouteAssistant("Y".equals(rs.getString(index++)));
                (mobiledevice).setRouteAssistantVersion(rs.getString(index++));
                (mobiledevice).setLinenAssistant("Y".equals(rs.getString(index++)));
                (mobiledevice).setLinenAssistantVersion(rs.getString(index++));
                (mobiledevice).setActive("Y".equals(rs.getString(index++)));
                (mobiledevice).setSystemUserID(rs.getLong(index++));
                (mobiledevice).setTimestamp(rs.getTimestamp(index++));
//LASTLOADTIMESTAMP
                (mobiledevice).setLastLoadStartTimestamp(rs.getTimestamp(index++));
// INITIALLOADREQUIRED
                (mobiledevice).setInitialLoadRequired("Y".equals(rs.getString(index++)));
// PACKINGASSISTANT
                mobiledevice.setPackingAssistant("Y".equals(rs.getString(index++)));
// PACKINGASSISTANTVERSION
                mobiledevice.setPackingAssistantVersion(rs.getString(index++));
// PACKINGASSISTANTWORKSTATION_ID
                long paWorkstationID = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells "no workstation" apart
                // from ID 0. Skipping two keeps the index aligned. Example: a null at column 16
                // leaves index at 17, and adding 2 makes it 19, which is PICKINGASSISTANT.
                if (rs.wasNull()) {
                    mobiledevice.setPackingAssistantWorkstation(null);
                    // skip workstation code and description
                    index += 2;
                } else {
                    mobiledevice.setPackingAssistantWorkstation(new Workstation(paWorkstationID));
                    mobiledevice.getPackingAssistantWorkstation().setCode(rs.getString(index++));
                    mobiledevice.getPackingAssistantWorkstation().setDescription(rs.getString(index++));
                }
                mobiledevice.setPickingAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setPickingAssistantVersion(rs.getString(index++));
                // A BusinessUnit is always built. If BUSINESSUNIT_ID is null, getLong gives 0, so
                // the unit has ID 0 and, through the outer join, null code and description.
                mobiledevice.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                mobiledevice.getBusinessUnit().setCode(rs.getString(index++));
                mobiledevice.getBusinessUnit().setDescription(rs.getString(index++));
                mobiledevice.setIPAddress(rs.getString(index++));
                mobiledevice.setLoadOffCycleCustomers("Y".equals(rs.getString(index++)));
                // This is the last column (26), so index is not advanced.
                mobiledevice.setPreviewRoute("Y".equals(rs.getString(index)));

                al.add(mobiledevice);
            }
        } catch (Exception e) {
            // If handle returns instead of throwing, the rows collected so far are returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed. The connection stays open for the rest
            // of the transaction.
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Load information about specified record
     *
     * @param stmt This [PreparedStatement] will be used for loading the record.
     * @param po   This [MobileDevice] receives the loaded data.
     * @throws Exception any kind of exception depends on implementation
     */
    @Override
    public void loadInfo(PreparedStatement stmt, MobileDevice po) throws Exception {
        // The statement is expected to be LOAD, whose only placeholder is MOBILEDEVICE_ID.
        int index = 1;
        MobileDevice mobiledevice = po;
        stmt.setLong(index++, mobiledevice.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 is the ID, which the object already holds. The single-record select has
                // 22 columns and none from WORKSTATION or BUSINESSUNIT, so here those objects get
                // only their IDs and loadDetails fills in the rest.
                index = 2;
                mobiledevice.setPlant(new Plant(rs.getLong(index++)));
                mobiledevice.setCode(rs.getString(index++));
                mobiledevice.setDescription(rs.getString(index++));
                mobiledevice.setRouteAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setRouteAssistantVersion(rs.getString(index++));
                mobiledevice.setLinenAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setLinenAssistantVersion(rs.getString(index++));
                mobiledevice.setActive("Y".equals(rs.getString(index++)));
                mobiledevice.setSystemUserID(rs.getLong(index++));
                mobiledevice.setTimestamp(rs.getTimestamp(index++));
//LASTLOADTIMESTAMP
                mobiledevice.setLastLoadStartTimestamp(rs.getTimestamp(index++));
// INITIALLOADREQUIRED
                mobiledevice.setInitialLoadRequired("Y".equals(rs.getString(index++)));
// PACKINGASSISTANT
                mobiledevice.setPackingAssistant("Y".equals(rs.getString(index++)));
// PACKINGASSISTANTVERSION
                mobiledevice.setPackingAssistantVersion(rs.getString(index++));
// PACKINGASSISTANTWORKSTATION_ID
                long paWorkstationID = rs.getLong(index++);
                // No index skip is needed here, unlike getCollection, because this select has no
                // workstation code or description columns. PICKINGASSISTANT follows directly at
                // column 17.
                if (rs.wasNull()) {
                    mobiledevice.setPackingAssistantWorkstation(null);
                } else {
                    mobiledevice.setPackingAssistantWorkstation(new Workstation(paWorkstationID));
                }
                mobiledevice.setPickingAssistant("Y".equals(rs.getString(index++)));
                mobiledevice.setPickingAssistantVersion(rs.getString(index++));
                mobiledevice.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                mobiledevice.setIPAddress(rs.getString(index++));
                mobiledevice.setLoadOffCycleCustomers("Y".equals(rs.getString(index++)));
                mobiledevice.setPreviewRoute("Y".equals(rs.getString(index)));
            } else {
                // A missing row is reported as an SQLException with empty reason and SQLState and
                // NO_DATA_FOUND as the vendor code. That lets callers tell it apart from real
                // database errors.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * This must run after loadInfo, which sets the workstation (possibly null) and always sets the
     * business unit. Only the workstation is checked for null; getBusinessUnit is passed on
     * directly.
     */
    @Override
    public void loadDetails(MobileDevice po) throws ServerArchipelException {
        MobileDevice mobiledevice = po;
        mobiledevice.setDescriptionList(getMobileDeviceDescriptions(po.getID()));
        if (mobiledevice.getPackingAssistantWorkstation() != null) {
            this.genericLoadInfo(mobiledevice.getPackingAssistantWorkstation());
        }
        this.genericLoadInfo(mobiledevice.getBusinessUnit());
    }

    /**
     * Shared binder for both statements; both have 22 placeholders. For an insert, the new ID
     * comes first, followed by 21 values. For an update, the same 21 values come first and the ID
     * is bound last for the WHERE clause. It returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
                              boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        MobileDevice mobiledevice = (MobileDevice) po;
        if (createOperation) {
            try {
                // Any failure while fetching the next ID is rethrown as an SQLException carrying
                // the msgFail_to_get_nextID bundle text. The ID is set on the object before the
                // insert runs, so the object keeps it even if executeUpdate fails.
                id = getTableNextID(Transaction.getConnection(), "MOBILEDEVICE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            mobiledevice.setID(id);
            stmt.setLong(index++, mobiledevice.getID());
        }
        if (mobiledevice.getPlant() == null) {
            // A null plant is written as SQL NULL.
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setLong(index++, mobiledevice.getPlant().getID());
        }
        stmt.setString(index++, mobiledevice.getCode());
        stmt.setString(index++, mobiledevice.getDescription());
        stmt.setString(index++, ((mobiledevice).isRouteAssistant() ? "Y" : "N"));
        stmt.setString(index++, (mobiledevice).getRouteAssistantVersion());
        stmt.setString(index++, ((mobiledevice).isLinenAssistant() ? "Y" : "N"));
        stmt.setString(index++, (mobiledevice).getLinenAssistantVersion());
        stmt.setString(index++, ((mobiledevice).isActive() ? "Y" : "N"));
        // SYSTEMUSER_ID comes from the caller and TIMESTAMP from the current server clock, not
        // from the object. These two columns are what LOCK_AND_GET_UPD_INFO selects.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setTimestamp(index++, (mobiledevice).getLastLoadStartTimestamp());
        stmt.setString(index++, ((mobiledevice).isInitialLoadRequired() ? "Y" : "N"));

        stmt.setString(index++, (mobiledevice).isPackingAssistant() ? "Y" : "N");
        stmt.setString(index++, (mobiledevice).getPackingAssistantVersion());
        // Writing NULL here is what makes the loaders' wasNull branch give back a null
        // workstation.
        if (mobiledevice.getPackingAssistantWorkstation() == null) {
            stmt.setNull(index++, Types.INTEGER);
        } else {
            stmt.setLong(index++, mobiledevice.getPackingAssistantWorkstation().getID());
        }

        stmt.setString(index++, (mobiledevice).isPickingAssistant() ? "Y" : "N");
        stmt.setString(index++, (mobiledevice).getPickingAssistantVersion());

        // Unlike plant and workstation, the business unit is not null-checked, so it must be set
        // before create or store.
        stmt.setLong(index++, mobiledevice.getBusinessUnit().getID());
        stmt.setString(index++, (mobiledevice).getIPAddress());
        stmt.setString(index++, (mobiledevice).isLoadOffCycleCustomers() ? "Y" : "N");
        stmt.setString(index++, (mobiledevice).isPreviewRoute() ? "Y" : "N");
        // This binds the 22nd placeholder, the WHERE MOBILEDEVICE_ID of the update.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND. The row count of an insert
        // is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, MobileDevice po, long sysUserID) throws Exception {
        // Returns the ID generated inside createOrStore.
        return createOrStore(stmt, po, sysUserID, true);

    }

    @Override
    public void store(PreparedStatement stmt, MobileDevice po, long sysUserID) throws Exception {
        // The 0 returned for an update is ignored; the object keeps its existing ID.
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public ArrayList getMobileDeviceDescriptions(long mobileDeviceID) throws ServerArchipelException {
        ArrayList al = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String description = "";
        long empNumber = 0;
        try {
            String sqlStatement = "select " +
                    "c.customernumber, c.name, scs.code, " +
                    "e.employeenumber, e.name " +
                    "   from  mobiledevice md " +
                    "   left outer join employee e on md.mobiledevice_id=e.mobiledevice_id " +
                    "   left outer join stockcountdevice scd on md.mobiledevice_id = scd.mobiledevice_id " +
                    "   left outer join stockcountschedule scs on scd.stockcountschedule_id = scs.stockcountschedule_id " +
                    "   left outer join customer c on scs.customer_id = c.customer_id " +
                    " where  md.mobiledevice_id=? " +
                    " order by scs.code , e.employeenumber, e.name ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, mobileDeviceID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                description = "";
                if (hasLinenAssistantModule()) {
                    // This read only sets wasNull. A null customer number means the row has no
                    // stock-count link, so no schedule line is added.
                    rs.getLong(1);
                    if (!rs.wasNull()) {
                        description = rs.getLong(1) + " " + ((rs.getString(2) != null) ? rs.getString(2) : "")
                                + " schedule " + ((rs.getString(3) != null) ? rs.getString(3) : "");
                        al.add(description);
                    }
                }
                if (hasRouteAssistantModuleEU() || hasRouteAssistantModule()) {
                    empNumber = rs.getLong(4);
                    if (!rs.wasNull()) {
                        description = empNumber + " " + ((rs.getString(5) != null) ? rs.getString(5) : "");
                        al.add(description);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Loads the mobile device with the given code for the given plant.
     */
    @Override
    public MobileDevice getMobileDevice(String code, Long plantId) throws ServerArchipelException {
        long idMobileDevice = 0;
        try {
            idMobileDevice = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "upper(CODE)", code, "PLANT_ID", plantId);
            MobileDevice md = new MobileDevice(idMobileDevice);
            this.load(md);
            return md;
        } catch (NullPointerException nex) {
            return null;
        } catch (ServerArchipelException sae) {
            throw sae;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, getResourceBundle().getString("Fail_to_retrieve_the"));
        }
        return null;
    }

    @Override
    public ArrayList getAllMobileDevicesForEmployee(long empID, boolean isEmployeeWorkspotOnAllPlants, long plantID) throws ServerArchipelException {
        ArrayList al = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select MD.MOBILEDEVICE_ID , MD.CODE, MD.DESCRIPTION " +
                    " from MOBILEDEVICE MD" +
                    " where MD.ROUTEASSISTANT = 'Y'" +
                    " and "+
                    " not exists " +
                    "(select E.MOBILEDEVICE_ID from EMPLOYEE E where E.EMPLOYEE_ID <> ? and E.MOBILEDEVICE_ID = MD.MOBILEDEVICE_ID) ";

            if (!isEmployeeWorkspotOnAllPlants){
                // The subquery text ends with a space, so this clause can start directly with
                // "and".
                sqlStatement +=  "and MD.PLANT_ID = ?";
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, empID);
            if (!isEmployeeWorkspotOnAllPlants){
                stmt.setLong(2, plantID);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                MobileDevice md = new MobileDevice(rs.getLong(1));
                (md).setCode(rs.getString(2));
                (md).setDescription(rs.getString(3));
                al.add(md);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public boolean isUsedByWS(long mobileDeviceID) throws ServerArchipelException {
        ArrayList al = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select md.mobiledevice_id , md.code, md.description  " +
                    "from mobiledevice md " +
                    "where md.routeassistant = 'Y' " +
                    "and   " +
                    "exists (select e.mobiledevice_id from employee e where  " +
                    " e.mobiledevice_id = md.mobiledevice_id) and mobiledevice_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, mobileDeviceID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("plant")) {
            return "MB.PLANT_ID";
        }
        if (property.equals("code")) {
            return "MB.CODE";
        }
        if (property.equals("description")) {
            return "MB.DESCRIPTION";
        }
        if (property.equals("active")) {
            return "MB.active";
        }
        if (property.equals("routeAssistant")) {
            return "MB.routeAssistant";
        }
        if (property.equals("routeAssistantVersion")) {
            return "MB.routeAssistantVersion";
        }
        if (property.equals("linenAssistant")) {
            return "MB.LINNENASSISTANT";
        }
        if (property.equals("linenAssistantVersion")) {
            return "MB.LINNENASSISTANTVERSION";
        }
        if (property.equals("lastloadtimestamp")) {
            return "MB.LASTLOADTIMESTAMP";
        }
        if (property.equals("initialloadrequired")) {
            return "MB.INITIALLOADREQUIRED";
        }
        if (property.equals("packingAssistant")) {
            return "MB.PACKINGASSISTANT";
        }
        if (property.equals("packingAssistantVersion")) {
            return "MB.PACKINGASSISTANTVERSION";
        }
        if (property.equals("packingAssistWorkstationCode")) {
            return "WK.CODE";
        }
        if (property.equals("packingAssistWorkstationDesc")) {
            return "WK.DESCRIPTION";
        }
        if (property.equals("pickingAssistant")) {
            return "MB.PICKINGASSISTANT";
        }
        if (property.equals("pickingAssistantVersion")) {
            return "MB.PICKINGASSISTANTVERSION";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Column order here fixes loadInfo's reads: 22 columns, ending with LOADOFFCYCLECUSTOMERS at
     * 21 and PREVIEWROUTE at 22.
     */
    private static String getSQLSelectOneRecord() {
        return "select MOBILEDEVICE_ID, " +
                "PLANT_ID, " +
                "CODE" +
                ", DESCRIPTION" +
                ", ROUTEASSISTANT" +
                ", ROUTEASSISTANTVERSION" +
                ", LINNENASSISTANT" +
                ", LINNENASSISTANTVERSION" +
                ", ACTIVE" +
                ", SYSTEMUSER_ID" +
                ", TIMESTAMP" +
                ",LASTLOADTIMESTAMP" +
                ", INITIALLOADREQUIRED" +
                ", PACKINGASSISTANT" +
                ", PACKINGASSISTANTVERSION" +
                ", PACKINGASSISTANTWORKSTATION_ID" +
                ",  PICKINGASSISTANT" +
                ", PICKINGASSISTANTVERSION" +
                ", BUSINESSUNIT_ID" +
                ", IPADDRESS"  +
                ", LOADOFFCYCLECUSTOMERS" +
                ", PREVIEWROUTE" +

                " from MOBILEDEVICE where MOBILEDEVICE_ID = ?"
                ;
    }

    /**
     * Names 22 columns, and getParams(22) supplies the value list. The count must equal both this
     * column list and the number of setXxx calls in createOrStore's create path.
     */
    private static String getSQLInsert() {
        return "insert into MOBILEDEVICE (MOBILEDEVICE_ID, " +
                "PLANT_ID, " +
                "CODE" +
                ", DESCRIPTION" +
                ", ROUTEASSISTANT" +
                ", ROUTEASSISTANTVERSION" +
                ", LINNENASSISTANT" +
                ", LINNENASSISTANTVERSION" +
                ", ACTIVE" +
                ", SYSTEMUSER_ID" +
                ", TIMESTAMP" +
                ", LASTLOADTIMESTAMP" +
                ", INITIALLOADREQUIRED" +
                ", PACKINGASSISTANT" +
                ", PACKINGASSISTANTVERSION" +
                ", PACKINGASSISTANTWORKSTATION_ID" +

                ",  PICKINGASSISTANT" +
                ", PICKINGASSISTANTVERSION" +
                ", BUSINESSUNIT_ID" +
                ", IPADDRESS"+
                ", LOADOFFCYCLECUSTOMERS" +
                ", PREVIEWROUTE" +
                ") values ( " + getParams(22) + " )";
    }


    /**
     * 21 SET assignments plus the WHERE ID make 22 placeholders, bound in this order by
     * createOrStore's store path.
     */
    private static String getSQLUpdate() {
        return "update MOBILEDEVICE set PLANT_ID = ?" +
                ", CODE = ?" +
                ", DESCRIPTION = ?" +
                ", ROUTEASSISTANT = ?" +
                ", ROUTEASSISTANTVERSION = ?" +
                ", LINNENASSISTANT = ?" +
                ", LINNENASSISTANTVERSION = ?" +
                ", ACTIVE = ?" +
                ", SYSTEMUSER_ID = ?" +
                ", TIMESTAMP = ? " +
                ",LASTLOADTIMESTAMP = ?" +
                ", INITIALLOADREQUIRED = ?" +
                ", PACKINGASSISTANT = ?" +
                ", PACKINGASSISTANTVERSION = ?" +
                ", PACKINGASSISTANTWORKSTATION_ID = ?" +

                ", PICKINGASSISTANT = ?" +
                ", PICKINGASSISTANTVERSION = ?" +
                ", BUSINESSUNIT_ID = ?" +
                ", IPADDRESS = ?" +
                ", LOADOFFCYCLECUSTOMERS = ?" +
                ", PREVIEWROUTE = ?" +

                " where MOBILEDEVICE_ID = ? ";
    }

    /**
     * The only placeholder is the ID.
     */
    private static String getSQLDelete() {
        return "delete from MOBILEDEVICE where MOBILEDEVICE_ID = ? ";
    }

    /**
     * lockMobileDeviceRecord appends NOWAIT to this text, so it must keep ending in the FOR UPDATE
     * clause.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from MOBILEDEVICE where MOBILEDEVICE_ID = ? for update ";
    }

    @Override
    public String getWorkstationCodeForMobileDevice(long stopID, String MobileDeviceCode) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmtWS = null;
        ResultSet rsWS = null;
        String wsCode = "";

        try {
            conn = Transaction.getConnection();

            // Get workstation code for the mobile device
            String selectWS = "SELECT WS.CODE " +
                    "FROM MOBILEDEVICE MD, WORKSTATION WS, STOP S,  ROUTECONTROL RC " +
                    "WHERE MD.PACKINGASSISTANTWORKSTATION_ID = WS.WORKSTATION_ID " +
                    "AND MD.PLANT_ID = RC.PLANT_ID " +
                    "AND S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID " +
                    "AND S.STOP_ID = ? " +
                    "AND MD.CODE = ?";
            stmtWS = conn.prepareStatement(selectWS);
            stmtWS.setLong(1, stopID);
            stmtWS.setString(2, MobileDeviceCode);

            rsWS = stmtWS.executeQuery();
            if (rsWS.next()) wsCode = rsWS.getString(1);


        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, false);
        } finally {
            try {
                // Closing is done by hand here. A failure while closing is passed to the handler
                // instead of masking the returned code.
                if (rsWS != null) rsWS.close();
                if (stmtWS != null) stmtWS.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return wsCode;
    }

    @Override
    public void callExportBGGStockCount(Plant plant, String mobileDeviceCode, String BUCode, long lCountDate) throws ServerArchipelException {
        CallableStatement stmt = null;
        Connection conn = null;

        try {
            conn = Transaction.getConnection();

            stmt = conn.prepareCall("{call PACK_BGGSTOCKCOUNT.EXPORT_BGG_STOCKCOUNT(?, ?, ?)}");
            stmt.setLong(1, plant.getID());
            stmt.setString(2, mobileDeviceCode);
            stmt.setDate(3, ABSDateUtils.fromLongToDate(lCountDate));
            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {

            DbUtils.close(stmt);
        }
    }

    @Override
    public MobileDevice getMobileDeviceConfigurationForRA(long mobileDeviceID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        MobileDevice mobileDevice = new MobileDevice(mobileDeviceID);
        try {
            String sqlStatement = "select MD.LOADOFFCYCLECUSTOMERS, MD.PREVIEWROUTE\r\n" +
                    "  from MOBILEDEVICE MD\r\n" +
                    " where MD.MOBILEDEVICE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            // index first binds placeholder 1, then reads column 1 (LOADOFFCYCLECUSTOMERS), then
            // column 2 (PREVIEWROUTE).
            int index = 1;
            stmt.setLong(index, mobileDeviceID);

            rs = stmt.executeQuery();


            while (rs.next()) {
                mobileDevice.setLoadOffCycleCustomers("Y".equals(rs.getString(index++)));
                mobileDevice.setPreviewRoute("Y".equals(rs.getString(index)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return mobileDevice;
    }

    @Override
    public void lockMobileDeviceRecord(MobileDevice mobileDevice) throws ServerArchipelException {

        // The constructor always sets this field, so the check fails only if the field is changed
        // to null after construction.
        if (LOCK_AND_GET_UPD_INFO == null) {
            throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in "
                    + getClass().getName(), null);
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            // Get current record data
            stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO + " NOWAIT");
            stmt.setLong(1, mobileDevice.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // This SQLException is caught by the catch just below and, not being the busy
                // code, goes to ExceptionHandlerServer.handle.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (SQLException e) {
            // Only the NOWAIT busy error code becomes a ResourceBusyException, so callers can tell
            // "row locked by someone else" apart from other database failures.
            if (e.getErrorCode() == ExceptionHandlerServer .RESOURCE_BUSY_NOWAIT) {
                throw new ResourceBusyException(e.getMessage(),"");
            } else {
                ExceptionHandlerServer.handle(e);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

}
