/*
 * Reads and writes RouteControlExtraInfo objects as rows of ROUTECONTROLEXTRAINFO, one row per
 * ROUTECONTROL_ID. The constructor puts the SQL for create, store, remove, load and locking into
 * the inherited PersistenceDelegate fields. loadInfo, createOrStore and getCollection bind or read
 * the 18 columns in exactly the order those SQL strings list them, so a column added to one must
 * be added to all. The other methods each run one targeted statement on the connection from
 * Transaction.getConnection(), mostly stamping the session user and current time and moving
 * bulk-packing, truck-loading or tax status between fixed numeric values. Most of them pass
 * failures to ExceptionHandlerServer.handle, while loadInfo and createOrStore let SQLException
 * reach their caller.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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

@Repository
public final class PDRouteControlExtraInfo extends PersistenceDelegate<RouteControlExtraInfo> implements
        IPDRouteControlExtraInfo {

    /**
     * Each SQL text is built once per instance and stored in the inherited fields. CREATE and
     * STORE follow the column order createOrStore binds, and LOAD follows the order loadInfo
     * reads.
     */
    public PDRouteControlExtraInfo() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }


    /**
     * Builds a list from the full select plus an optional criteria clause. Each row becomes one
     * RouteControlExtraInfo, read by position from columns 1 to 18 in the order getSQLSelectAll
     * lists them.
     */
    @Override
    public ArrayList<RouteControlExtraInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<RouteControlExtraInfo> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // The base select ends in "where 0 = 0", so any clause can be joined with " AND "
            // without checking whether a WHERE is already present. A null clause leaves every row
            // selected.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a clause was added, because the bare select has no
            // placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt,sc);
            }
            rs = stmt.executeQuery();
            // getFetchSize only sets the starting capacity; the list grows past it as rows are
            // added, and a reported size of 0 just gives an empty starting list.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                int index = 1;
                // Column 1, ROUTECONTROL_ID, goes to the constructor, so the setters start at
                // column 2. getLong and getInt return 0 for a NULL column.
                RouteControlExtraInfo routeControlExtraInfo = new RouteControlExtraInfo(rs.getLong(index++));
                routeControlExtraInfo.setBulkPackingStatus(rs.getInt(index++));
                Timestamp bulkPackingStart = rs.getTimestamp(index++);
                // A NULL timestamp becomes a null LocalDateTime instead of calling toLocalDateTime
                // on null. The other three start and end columns follow the same pattern.
                routeControlExtraInfo.setBulkPackingStart(bulkPackingStart != null ? bulkPackingStart.toLocalDateTime() : null);
                Timestamp bulkPackingEnd = rs.getTimestamp(index++);
                routeControlExtraInfo.setBulkPackingEnd(bulkPackingEnd != null ? bulkPackingEnd.toLocalDateTime() : null);
                routeControlExtraInfo.setBulkPackedSystemUserID(rs.getLong(index++));
                routeControlExtraInfo.setSystemUserID(rs.getLong(index++));
                // The TIMESTAMP column is kept as a java.sql.Timestamp, unlike the four start and
                // end columns, which are converted.
                routeControlExtraInfo.setTimestamp(rs.getTimestamp(index++));
                routeControlExtraInfo.setTruckLoadStatus(rs.getInt(index++));
                Timestamp truckLoadStart = rs.getTimestamp(index++);
                routeControlExtraInfo.setTruckLoadStartTimestamp(truckLoadStart != null ? truckLoadStart.toLocalDateTime() : null);
                Timestamp truckLoadEnd = rs.getTimestamp(index++);
                routeControlExtraInfo.setTruckLoadEndTimestamp(truckLoadEnd != null ? truckLoadEnd.toLocalDateTime() : null);
                routeControlExtraInfo.setTruckLoadedSystemUserID(rs.getLong(index++));
                // Only the exact string "Y" gives true; "N", NULL or any other value gives false.
                // This matches createOrStore, which writes only "Y" or "N".
                routeControlExtraInfo.setSoilCountReview("Y".equals(rs.getString(index++)));
                routeControlExtraInfo.setAccountsReceivableReview("Y".equals(rs.getString(index++)));
                routeControlExtraInfo.setInvoiceAdjustmentReview("Y".equals(rs.getString(index++)));
                routeControlExtraInfo.setNextRoutePreview("Y".equals(rs.getString(index++)));
                routeControlExtraInfo.setTaxStatus(rs.getInt(index++));
                routeControlExtraInfo.setVertexQuoteBatchId(rs.getLong(index++));
                // The last column is read without incrementing index.
                routeControlExtraInfo.setVertexPostingBatchId(rs.getLong(index));
                al.add(routeControlExtraInfo);
            }
        }  catch (Exception e) {
            // What the caller receives after a failure, null or a partly filled list, depends on
            // whether ExceptionHandlerServer.handle throws.
            ExceptionHandlerServer.handle( e);
        } finally {
            // Only the result set and statement are closed; the connection comes from Transaction
            // and is left open.
            DbUtils.close(rs, stmt);
        }
        return  al;
    }

    /**
     * Binds the object's ID to the single key placeholder and copies the matching row onto the
     * same object. Because index is 2 after the bind, reading starts at column 2 and skips
     * ROUTECONTROL_ID. BULKPACKINGSTATUS is read at 2, the truck-load start at 9 and
     * VERTEXPOSTINGBATCHID at 18, the same positions getCollection uses.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, RouteControlExtraInfo routeControlExtraInfo) throws SQLException {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(index++, routeControlExtraInfo.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                routeControlExtraInfo.setBulkPackingStatus(rs.getInt(index++));
                Timestamp bulkPackingStartTimestamp = rs.getTimestamp(index++);
                // Nulls are written back explicitly, so a value left on the object from an earlier
                // load does not survive when the column is now NULL.
                if (bulkPackingStartTimestamp != null) {
                    routeControlExtraInfo.setBulkPackingStart(bulkPackingStartTimestamp.toLocalDateTime());
                } else {
                    routeControlExtraInfo.setBulkPackingStart(null);
                }
                Timestamp bulkPackingEndTimestamp = rs.getTimestamp(index++);
                if (bulkPackingEndTimestamp != null) {
                    routeControlExtraInfo.setBulkPackingEnd(bulkPackingEndTimestamp.toLocalDateTime());
                }else {
                    routeControlExtraInfo.setBulkPackingEnd(null);
                }
                routeControlExtraInfo.setBulkPackedSystemUserID(rs.getLong(index++));
                routeControlExtraInfo.setSystemUserID(rs.getLong(index++));
                routeControlExtraInfo.setTimestamp(rs.getTimestamp(index++));
                routeControlExtraInfo.setTruckLoadStatus(rs.getInt(index++));
                Timestamp truckLoadStartTimestamp = rs.getTimestamp(index++);
                if (truckLoadStartTimestamp != null) {
                    routeControlExtraInfo.setTruckLoadStartTimestamp(truckLoadStartTimestamp.toLocalDateTime());
                }else {
                    routeControlExtraInfo.setTruckLoadStartTimestamp(null);
                }
                Timestamp truckLoadEndTimestamp = rs.getTimestamp(index++);
                if (truckLoadEndTimestamp != null) {
                    routeControlExtraInfo.setTruckLoadEndTimestamp(truckLoadEndTimestamp.toLocalDateTime());
                }else {
                    routeControlExtraInfo.setTruckLoadEndTimestamp(null);
                }
                routeControlExtraInfo.setTruckLoadedSystemUserID(rs.getLong(index++));
                routeControlExtraInfo.setSoilCountReview("Y".equals(rs.getString(index++)));
                routeControlExtraInfo.setAccountsReceivableReview("Y".equals(rs.getString(index++)));
                routeControlExtraInfo.setInvoiceAdjustmentReview("Y".equals(rs.getString(index++)));
                routeControlExtraInfo.setNextRoutePreview("Y".equals(rs.getString(index++)));
                routeControlExtraInfo.setTaxStatus(rs.getInt(index++));
                routeControlExtraInfo.setVertexQuoteBatchId(rs.getLong(index++));
                routeControlExtraInfo.setVertexPostingBatchId(rs.getLong(index));
                // wasNull refers to the last column read, VERTEXPOSTINGBATCHID. Only when it holds
                // a value is VERTEXBATCHCONTROL queried; otherwise the distribution status field
                // is left as it was.
                if (!rs.wasNull()) {
                    routeControlExtraInfo.setBatchControlForDistributionStatus(getBatchControlForDistributionStatus(routeControlExtraInfo.getVertexPostingBatchId()));
                }
            } else {
                // A missing row is reported as an SQLException with an empty reason and SQL state
                // and the NO_DATA_FOUND vendor code.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed; the prepared statement was passed in by the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * Nothing is loaded beyond the columns loadInfo reads, and the object is left unchanged.
     */
    @Override
    public void loadDetails(RouteControlExtraInfo routeControlExtraInfo) throws ServerArchipelException {

    }

    /**
     * Uses one binding sequence for both insert and update. For an insert the key goes first, so
     * the 17 data values occupy placeholders 2 to 18. For an update the data values occupy 1 to 17
     * and the key goes last at 18. Example: BULKPACKINGSTATUS is bound at 2 when createOperation
     * is true and at 1 when it is false.
     */
    @SuppressWarnings("TooBroadScope")
    public long createOrStore(PreparedStatement stmt, RouteControlExtraInfo routeControlExtraInfo, long sysUserID, boolean createOperation) throws SQLException {
        // id keeps this starting value, so create returns 0; the key that is written is the ID
        // already on the object.
        long id = 0;
        int index = 1;
        if (createOperation) {
            stmt.setLong(index++, routeControlExtraInfo.getID());
        }
        stmt.setInt(index++, routeControlExtraInfo.getBulkPackingStatus());
        // A null start or end time is bound with setNull and Types.TIMESTAMP, since
        // Timestamp.valueOf cannot take a null LocalDateTime.
        if (routeControlExtraInfo.getBulkPackingStart() != null) {
            stmt.setTimestamp(index++, Timestamp.valueOf(routeControlExtraInfo.getBulkPackingStart()));
        } else {
            stmt.setNull(index++, Types.TIMESTAMP);
        }
        if (routeControlExtraInfo.getBulkPackingEnd() != null) {
            stmt.setTimestamp(index++, Timestamp.valueOf(routeControlExtraInfo.getBulkPackingEnd()));
        } else {
            stmt.setNull(index++, Types.TIMESTAMP);
        }
        stmt.setLong(index++, routeControlExtraInfo.getBulkPackedSystemUserID());
        // SYSTEMUSER_ID takes the sysUserID argument rather than a value from the object, and
        // TIMESTAMP is always the current JVM time. Every create or store therefore records who
        // wrote the row and when.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, routeControlExtraInfo.getTruckLoadStatus());
        if (routeControlExtraInfo.getTruckLoadStartTimestamp() != null) {
            stmt.setTimestamp(index++, Timestamp.valueOf(routeControlExtraInfo.getTruckLoadStartTimestamp()));
        } else {
            stmt.setNull(index++, Types.TIMESTAMP);
        }
        if (routeControlExtraInfo.getTruckLoadEndTimestamp() != null) {
            stmt.setTimestamp(index++, Timestamp.valueOf(routeControlExtraInfo.getTruckLoadEndTimestamp()));
        } else {
            stmt.setNull(index++, Types.TIMESTAMP);
        }
        stmt.setLong(index++, routeControlExtraInfo.getTruckLoadedSystemUserID());
        // Booleans are written as "Y" or "N"; the readers above treat only "Y" as true.
        stmt.setString(index++, routeControlExtraInfo.isSoilCountReview()?"Y":"N");
        stmt.setString(index++, routeControlExtraInfo.isAccountsReceivableReview()?"Y":"N");
        stmt.setString(index++, routeControlExtraInfo.isInvoiceAdjustmentReview()?"Y":"N");
        stmt.setString(index++, routeControlExtraInfo.isNextRoutePreview()?"Y":"N");
        stmt.setInt(index++, routeControlExtraInfo.getTaxStatus());
        stmt.setLong(index++, routeControlExtraInfo.getVertexQuoteBatchId());
        stmt.setLong(index++, routeControlExtraInfo.getVertexPostingBatchId());

        if (!createOperation) {
            stmt.setLong(index++, routeControlExtraInfo.getID());
        }
        int rows = stmt.executeUpdate();

        // An update that matches no row fails with NO_DATA_FOUND, the same signal loadInfo gives
        // for a missing row. An insert's row count is not checked, so an insert fails only through
        // a driver exception.
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        return id;
    }

    /**
     * Insert path: the key is bound first, and the return value is whatever createOrStore returns.
     */
    @Override
    public long create(PreparedStatement stmt, RouteControlExtraInfo routecontrolextrainfo, long sysUserID) throws SQLException {
        return createOrStore(stmt, routecontrolextrainfo, sysUserID, true);
    }

    /**
     * Update path: createOrStore checks the affected row count, and its return value is dropped.
     */
    @Override
    public void store(PreparedStatement stmt, RouteControlExtraInfo routecontrolextrainfo, long sysUserID) throws SQLException {
        createOrStore(stmt, routecontrolextrainfo, sysUserID, false);
    }

    /**
     * The always-true "where 0 = 0" lets getCollection append criteria with " AND ". The column
     * order here is the order getCollection reads by position.
     */
    private static String getSQLSelectAll() {
          return " select ROUTECONTROL_ID, BULKPACKINGSTATUS, BULKPACKINGSTART, BULKPACKINGEND, BULKPACKEDSYSTEMUSER_ID, SYSTEMUSER_ID, TIMESTAMP, TRUCKLOADSTATUS, TRUCKLOADSTARTTIMESTAMP, TRUCKLOADENDTIMESTAMP, TRUCKLOADEDSYSTEMUSER_ID, SOILCOUNTREVIEW, ARDEBTREVIEW, INVOICEADJUSTMENTREVIEW, NEXTROUTEREVIEW, TAXSTATUS, VERTEXQUOTEBATCHID, VERTEXPOSTINGBATCHID  " +
                "  from ROUTECONTROLEXTRAINFO  " +
                " where 0 = 0 ";
    }

    /**
     * Uses the same column list and order as getSQLSelectAll, narrowed to one key through a single
     * placeholder, which loadInfo binds at position 1.
     */
    private static String getSQLSelectOneRecord() {
          return " select ROUTECONTROL_ID, BULKPACKINGSTATUS, BULKPACKINGSTART, BULKPACKINGEND, BULKPACKEDSYSTEMUSER_ID, SYSTEMUSER_ID, TIMESTAMP, TRUCKLOADSTATUS,  TRUCKLOADSTARTTIMESTAMP, TRUCKLOADENDTIMESTAMP, TRUCKLOADEDSYSTEMUSER_ID, SOILCOUNTREVIEW, ARDEBTREVIEW, INVOICEADJUSTMENTREVIEW, NEXTROUTEREVIEW , TAXSTATUS, VERTEXQUOTEBATCHID, VERTEXPOSTINGBATCHID  " +
                 "\t from ROUTECONTROLEXTRAINFO  " +
                 " where ROUTECONTROL_ID = ? ";
    }

    /**
     * The placeholder list from getParams(18) has to line up with these 18 columns, which
     * createOrStore binds in this order with ROUTECONTROL_ID first.
     */
    private static String getSQLInsert() {
          return  " insert into ROUTECONTROLEXTRAINFO " +
                  " (ROUTECONTROL_ID, BULKPACKINGSTATUS, BULKPACKINGSTART, BULKPACKINGEND, BULKPACKEDSYSTEMUSER_ID, SYSTEMUSER_ID, TIMESTAMP, TRUCKLOADSTATUS, TRUCKLOADSTARTTIMESTAMP,  TRUCKLOADENDTIMESTAMP, TRUCKLOADEDSYSTEMUSER_ID, SOILCOUNTREVIEW, ARDEBTREVIEW, INVOICEADJUSTMENTREVIEW, NEXTROUTEREVIEW, TAXSTATUS, VERTEXQUOTEBATCHID, VERTEXPOSTINGBATCHID ) values (" +
                  getParams(18) +
                  ")";
    }

    private static String getSQLUpdate() {
          // The key is the last placeholder (the 18th), after the 17 SET values, so a store call
          // binds it last, where an insert binds it first.
          return " update ROUTECONTROLEXTRAINFO " +
                 " \t set BULKPACKINGSTATUS = ?, BULKPACKINGSTART = ?, BULKPACKINGEND = ?, BULKPACKEDSYSTEMUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, TRUCKLOADSTATUS = ?,  TRUCKLOADSTARTTIMESTAMP = ?, TRUCKLOADENDTIMESTAMP = ?, TRUCKLOADEDSYSTEMUSER_ID = ?, SOILCOUNTREVIEW = ?, ARDEBTREVIEW = ?, INVOICEADJUSTMENTREVIEW = ?,  NEXTROUTEREVIEW = ? , TAXSTATUS = ?, VERTEXQUOTEBATCHID = ?, VERTEXPOSTINGBATCHID = ?  " +
                 " where ROUTECONTROL_ID = ? ";
    }

    /**
     * Deletes by key only, through one placeholder for the route control ID.
     */
    private static String getSQLDelete() {
          return " delete from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ? ";
    }

    /**
     * "for update" locks the matched row until the surrounding transaction ends, so the returned
     * SYSTEMUSER_ID and TIMESTAMP cannot change under the holder of the lock.
     */
    private static String getLockAndGetUpdateInfo() {
          return " select SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ? for update ";
    }


    /**
     * Sets bulk packing to status 2 for the route found through the ROUTECONTROLBULKPACKING row,
     * but only when the current status is 4 or 1. Any other status, or a missing row, leaves the
     * table untouched and raises no error.
     */
    @Override
    public void updatePackingStatusInProgress(long routeControlBulkPackingID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // NVL keeps an existing BULKPACKINGSTART, so a restart from status 4 keeps the first
            // start time while BULKPACKINGEND is cleared. Times in this statement come from the
            // database clock (sysdate), not the JVM.
            String sqlStatement = "update ROUTECONTROLEXTRAINFO RCE\r\n" +
                                  "   set RCE.BULKPACKINGSTATUS = ?,\r\n" +
                                  "       RCE.BULKPACKINGSTART  = NVL(RCE.BULKPACKINGSTART, sysdate),\r\n" +
                                  "       RCE.BULKPACKINGEND    = null,\r\n" +
                                  "       RCE.SYSTEMUSER_ID     = ?,\r\n" +
                                  "       RCE.BULKPACKEDSYSTEMUSER_ID = ?,\r\n" +
                                  "       RCE.TIMESTAMP         = sysdate\r\n" +
                                  " where (RCE.BULKPACKINGSTATUS = ? or RCE.BULKPACKINGSTATUS = ?)\r\n" +
                                  "  and  RCE.ROUTECONTROL_ID =\r\n" +
                                  "       (select RCBP.ROUTECONTROL_ID\r\n" +
                                  "          from ROUTECONTROLBULKPACKING RCBP\r\n" +
                                  "         where RCBP.ROUTECONTROLBULKPACKING_ID = ?)\r\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Bindings follow the placeholders in order: the new status 2, the session user for
            // SYSTEMUSER_ID and again for BULKPACKEDSYSTEMUSER_ID, the accepted current statuses 4
            // and 1, then the bulk packing ID for the subquery.
            stmt.setInt(index++, 2);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setInt(index++, 4);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, routeControlBulkPackingID);
            stmt.executeUpdate();
        }  catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Moves bulk packing out of status 2 only, to 4 when isCompletedShort is true and to 3
     * otherwise. It sets BULKPACKINGEND to the database time and records the session user.
     * Example: a short completion leaves status 4, which updatePackingStatusInProgress accepts
     * again, whereas status 3 is not accepted there. SYSTEMUSER_ID and TIMESTAMP are not changed.
     */
    @Override
    public void completePacking(long routeControlID, boolean isCompletedShort) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
              String sqlStatement = "update ROUTECONTROLEXTRAINFO RCE\r\n" +
                                    "   set RCE.BULKPACKINGSTATUS = ?,\r\n" +
                                    "       RCE.BULKPACKINGEND    = sysdate,\r\n" +
                                    "       RCE.BULKPACKEDSYSTEMUSER_ID = ?\r\n" +
                                    " where RCE.BULKPACKINGSTATUS = ?\r\n" +
                                    "  and  RCE.ROUTECONTROL_ID = ?\r\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, isCompletedShort ? 4:3);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setInt(index++, 2);
            stmt.setLong(index++, routeControlID);
            stmt.executeUpdate();
        }  catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    /**
     * Returns BULKPACKINGSTATUS for the route, or 0 when there is no row; a NULL status also comes
     * back as 0 through getInt. The early return still runs the finally block, which closes the
     * result set and statement.
     */
    @Override
    public int getRouteBulkPackingStatus(long routeControlID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
              String sqlStatement = "select RCE.BULKPACKINGSTATUS\r\n" +
                                    "  from ROUTECONTROLEXTRAINFO RCE\r\n" +
                                    " where RCE.ROUTECONTROL_ID = ?\r\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        }  catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * Sets truck loading to status 2, with the JVM's current time as TRUCKLOADSTARTTIMESTAMP, only
     * when the current status is 1. Otherwise nothing changes and no error is raised.
     * SYSTEMUSER_ID and TIMESTAMP are not touched.
     */
    @Override
    public void updateTruckLoadingStatusInProgress(long routeControlID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update ROUTECONTROLEXTRAINFO RCE\r\n" +
                                  "   set RCE.TRUCKLOADSTATUS         = ?,\r\n" +
                                  "       RCE.TRUCKLOADSTARTTIMESTAMP = ?,\r\n" +
                                  "       RCE.TRUCKLOADEDSYSTEMUSER_ID = ?\r\n" +
                                  " where RCE.ROUTECONTROL_ID = ?\r\n" +
                                  "   and RCE.TRUCKLOADSTATUS = ?\r\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, 2);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++,getSession().getSysUserProfile().getID());
            stmt.setLong(index++, routeControlID);
            stmt.setInt(index++, 1);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns true when at least one row exists for the route. If the handler returns without
     * throwing, a failure ends in false.
     */
    @Override
    public boolean existsRouteControlExtraInfo(long routeControlID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select 1 from ROUTECONTROLEXTRAINFO RCE where RCE.ROUTECONTROL_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            return rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Inserts a new row with BULKPACKINGSTATUS fixed at 1 in the SQL text and truck loading
     * already at status 2, the state updateTruckLoadingStatusInProgress gives an existing row.
     * Unlisted columns, such as the Y/N flag columns and the batch IDs, take whatever the table
     * supplies.
     */
    @Override
    public void createWithTruckLoadingStatusInProgress(long routeControlID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        try {
            String sqlStatement = "insert into ROUTECONTROLEXTRAINFO RCE\r\n" +
                                  "  (ROUTECONTROL_ID, SYSTEMUSER_ID, timestamp, BULKPACKINGSTATUS, " +
                                  "   TRUCKLOADSTATUS, TRUCKLOADSTARTTIMESTAMP, TRUCKLOADEDSYSTEMUSER_ID)\r\n" +
                                  "values\r\n" +
                                  "  (?, ?, ?, 1, ?, ?, ?)\r\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, routeControlID);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            // The row time and the truck-load start are read from the clock separately, so they
            // can differ by a few milliseconds.
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setInt(index++, 2);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++,getSession().getSysUserProfile().getID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Sets truck loading to status 3, with the current JVM time, from any status except 3, so a
     * repeated call does not move TRUCKLOADENDTIMESTAMP. A row whose status is NULL is not matched
     * either, because "<>" against NULL is never true in SQL.
     */
    @Override
    public void finishTruckLoading(long routeControlID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update ROUTECONTROLEXTRAINFO RCE\r\n" +
                                  "   set RCE.TRUCKLOADSTATUS         = ?,\r\n" +
                                  "       RCE.TRUCKLOADENDTIMESTAMP = ?,\r\n" +
                                  "       RCE.TRUCKLOADEDSYSTEMUSER_ID = ?\r\n" +
                                  " where RCE.ROUTECONTROL_ID = ?\r\n" +
                                  "   and RCE.TRUCKLOADSTATUS <> ?";
                stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, 3);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++,getSession().getSysUserProfile().getID());
            stmt.setLong(index++, routeControlID);
            stmt.setInt(index++, 3);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Sets one Y/N column chosen by name, along with SYSTEMUSER_ID and TIMESTAMP. The name goes
     * into the SQL text because a column cannot be a bind parameter, so it is first checked
     * against a pattern: a letter followed only by letters, digits, "_", "$" or "#". Example:
     * "NEXTROUTEREVIEW" passes, while a name containing a space, quote or "=" raises SQLException
     * before any SQL is built, and the catch hands that to the handler. A well-formed but unknown
     * name fails in the database.
     */
    @Override
    public void markRouteControlExtraInfoFieldReviewed(String field, long routeControlID, boolean isReviewed) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            if (field == null || !field.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
                throw new SQLException("Invalid column name: " + field);
            }
            String sqlStatement = "update ROUTECONTROLEXTRAINFO RCE\r\n"+
                    "   set RCE." + field + " = ?, RCE.SYSTEMUSER_ID = ?, RCE.TIMESTAMP = ?\r\n"+
                    " where RCE.ROUTECONTROL_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setString(index++, isReviewed?"Y":"N");
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, routeControlID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Runs the same update as markRouteControlExtraInfoFieldReviewed with the column fixed to
     * ARDEBTREVIEW, which getCollection and loadInfo map to accountsReceivableReview.
     */
    @Override
    public void markAccountsReceivableReviewed(long routeControlID, boolean isReviewed) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // The comma after each "\n" still separates the SET items, because line breaks are
            // only whitespace to SQL.
            String sqlStatement = "update ROUTECONTROLEXTRAINFO RCEI\n"+
                                  "   set RCEI.ARDEBTREVIEW = ?,\n"+
                                  "       RCEI.SYSTEMUSER_ID = ?\n,"+ //record the user who performs the review
                                  "       RCEI.TIMESTAMP = ?\n"+      //record the time the user performs it
                                  " where RCEI.ROUTECONTROL_ID = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setString(index++, isReviewed?"Y":"N");
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, routeControlID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Works like markAccountsReceivableReviewed but for INVOICEADJUSTMENTREVIEW; the flag, user
     * and time are written together in one statement.
     */
    @Override
    public void markInvoiceAdjustmentReviewed(long routeControlID, boolean isReviewed) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update ROUTECONTROLEXTRAINFO RCEI\n"+
                                  "   set RCEI.INVOICEADJUSTMENTREVIEW = ?,\n"+
                                  "       RCEI.SYSTEMUSER_ID = ?\n,"+ //record the user who performs the review
                                  "       RCEI.TIMESTAMP = ?\n"+      //record the time the user performs it
                                  " where RCEI.ROUTECONTROL_ID = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setString(index++, isReviewed?"Y":"N");
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, routeControlID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Sets TAXSTATUS to status on the rows tied to batchID, and status also decides how rows are
     * matched. 3 matches VERTEXQUOTEBATCHID directly and 6 matches VERTEXPOSTINGBATCHID directly.
     * 2 matches the quote batch and any other value matches the posting batch, and these two also
     * require a VERTEXTRANSACTIONLOG row with that BATCHID. Example: status 5 with batchID 42
     * updates rows whose VERTEXPOSTINGBATCHID is 42, but only if the log holds batch 42.
     */
    @Override
    public void updateRouteControlExtraInfoTaxStatus(long batchID, int status) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update ROUTECONTROLEXTRAINFO RCE\n" +
                                  "   set RCE.TAXSTATUS = ?\n";
            if (status == 3) {
                sqlStatement += "where RCE.VERTEXQUOTEBATCHID = ?";
            } else if (status == 6) {
                sqlStatement += "where RCE.VERTEXPOSTINGBATCHID = ?";
            } else {
                sqlStatement += " where exists (select 1\n" +
                                "          from VERTEXTRANSACTIONLOG VTL\n" +
                                           (status == 2 ?
                                                   "  where RCE.VERTEXQUOTEBATCHID = VTL.BATCHID \n" :
                                                   "  where RCE.VERTEXPOSTINGBATCHID = VTL.BATCHID \n") +
                                "           and VTL.BATCHID = ?)";
            }
            // Every branch leaves exactly two placeholders, status then batch ID, so the same two
            // bindings serve all four statement shapes.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1,status);
            stmt.setLong(2,batchID);
            stmt.executeUpdate();
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Finds the route for a batch: status 0 searches VERTEXQUOTEBATCHID and any other value
     * searches VERTEXPOSTINGBATCHID. Returns -1 when no row matches. When several rows match it
     * returns the first one, and with no ORDER BY nothing fixes which one that is.
     */
    @Override
    public long getRouteControlID(long batchID, int status) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long result = -1;
        try {
            String sqlStatement = "select RCE.ROUTECONTROL_ID \n" +
                                  " from  ROUTECONTROLEXTRAINFO RCE where\n" +
                                           (status == 0 ?
                                                   " RCE.VERTEXQUOTEBATCHID = ? " :
                                                   " RCE.VERTEXPOSTINGBATCHID = ? ");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong(1);
            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns the BATCHID itself, read as an int, when VERTEXBATCHCONTROL holds that batch with a
     * BATCHSTATUS other than 7, and 0 otherwise. Example: for a posting batch whose control row
     * has status 7, loadInfo gets 0; with any other status it gets the batch ID back.
     */
    public int getBatchControlForDistributionStatus(long batchControlID) {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select  VBC.BATCHID\n" +
                                  "from  VERTEXBATCHCONTROL VBC \n" +
                                  "where  VBC.BATCHID= ? \n" +
                                  "and  VBC.BATCHSTATUS !=  ? ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,batchControlID);
            // idx is 2 here, and 7 is bound with setLong for the BATCHSTATUS comparison.
            stmt.setLong(idx,7);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return  rs.getInt(1);
            }
        } catch (SQLException ex) {
            //errors are ignored; the status falls back to 0
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    /**
     * Upserts by route ID: MERGE uses a one-row source from dual carrying the bound ID. An
     * existing row gets only its TOKEN replaced, and SYSTEMUSER_ID and TIMESTAMP keep their
     * values. A missing row is created with starting values plus the token.
     */
    @Override
    public void updateRouteControlWithToken( long routeControlID, String token)throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sqlStatement = "merge into ROUTECONTROLEXTRAINFO RCEI\r\n" +
                    " using (select ? as ROUTECONTROL_ID from dual) RC\r\n" +
                    " on (RCEI.ROUTECONTROL_ID = RC.ROUTECONTROL_ID)\r\n" +
                    " when matched then\r\n" +
                    "  update set RCEI.TOKEN = ?\r\n" +
                    " when not matched then\r\n" +
                    "  insert\r\n" +
                    "    (ROUTECONTROL_ID,\r\n" +
                    "     BULKPACKINGSTATUS,\r\n" +
                    "     SYSTEMUSER_ID,\r\n" +
                    "     timestamp,\r\n" +
                    "     ERP_EXPORTED,\r\n" +
                    "     TRUCKLOADSTATUS,\r\n" +
                    "     SOILCOUNTREVIEW,\r\n" +
                    "     ARDEBTREVIEW,\r\n" +
                    "     INVOICEADJUSTMENTREVIEW,\r\n" +
                    "     NEXTROUTEREVIEW,\r\n" +
                    "     TAXSTATUS,\r\n" +
                    "     TOKEN)\r\n" +
                    "  values\r\n" +
                    "    (RC.ROUTECONTROL_ID, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Thirteen placeholders are bound in text order: the route ID at 1, the token for the
            // update branch at 2, then 11 insert values at 3 to 13. The token is bound twice, at 2
            // and at 13, because each branch has its own placeholder.
            stmt.setLong(index++,routeControlID);
            stmt.setString(index++,token);
            // Starting values for a new row: BULKPACKINGSTATUS 1, the session user, the current
            // time, ERP_EXPORTED "N", TRUCKLOADSTATUS 1, "N" for the four flag columns, and
            // TAXSTATUS 0.
            stmt.setInt(index++,1);
            stmt.setLong(index++,getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++,Timestamp.valueOf(LocalDateTime.now()));
            stmt.setString(index++,"N");
            stmt.setInt(index++,1);
            stmt.setString(index++,"N");
            stmt.setString(index++,"N");
            stmt.setString(index++,"N");
            stmt.setString(index++,"N");
            stmt.setInt(index++,0);
            stmt.setString(index,token);
            // Uses execute rather than executeQuery because MERGE returns no result set, so rs
            // stays null.
            stmt.execute();

        }catch(SQLException e){
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

}
