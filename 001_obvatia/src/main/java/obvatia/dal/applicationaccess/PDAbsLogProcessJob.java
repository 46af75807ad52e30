/*
 * Writes ABSLOGPROCESSJOB rows and reads them back as AbsLogProcessJob objects over the connection
 * held by Transaction. The constructor stores the insert, update, delete and single-row select
 * texts in inherited fields. create and store both go through createOrStore, whose bind order must
 * match those texts. getCollection runs a joined, grouped query narrowed by SelectionCriteria and
 * turns each row into an object with a positional reader that follows getSQLSelectAll column by
 * column. The remaining methods close a job, purge old rows in batches and look up a plant by job
 * part.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * sql operations provider for ABSLOGPROCESSJOB
 */
@Repository
public final class PDAbsLogProcessJob extends PersistenceDelegate<AbsLogProcessJob>
                                      implements IPDAbsLogProcessJob {
    private static final String SQL_DELETE =
    "delete from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ? ";


    /**
     * Fills the inherited CREATE, STORE, REMOVE and LOAD texts once per instance; their
     * placeholder and column order is what createOrStore and loadInfo rely on, so a column change
     * must be made in both places.
     */
    public PDAbsLogProcessJob() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    /**
     * Delegate in charge of providing the sql neccessary for the retrieval of a collection of server
     * side objects.
     *
     * @param sc
     * @return an instance of ArrayList containing all of the retrieved objects.
     */
    public ArrayList<AbsLogProcessJob> getCollection( SelectionCriteria sc ) throws ServerArchipelException {
        // Only the result set and statement are closed in the finally block; the connection is
        // left to Transaction.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays null if anything fails before the list is created, so when
        // ExceptionHandlerServer.handle returns instead of throwing, the caller gets null, while a
        // query with no rows yields an empty list.
        ArrayList<AbsLogProcessJob> al = null;
        try {
            // Build the SQL statement
            String sqlStatement = getSQLSelectAll();
            // Do BIND variables
            String sqlWhere = getSQLWhere(sc);
            // The base select already ends with its join conditions in a where clause, so criteria
            // are appended with AND, e.g. "... and AP.ABSLOGPROCESSJOB_ID = A.ABSLOGPROCESSJOB_ID
            // AND A.PLANT_ID = ?".
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // The group by must follow every where condition because the select list contains the
            // LISTAGG aggregate; the order by sits at its end.
            sqlStatement = sqlStatement.concat(getSQLSelectAllGroupingAndSortingClauses());
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders only come from the criteria text, so binding is skipped when there is
            // none.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            // Execute query
            rs = stmt.executeQuery();
            al = new ArrayList<AbsLogProcessJob>();
            while (rs.next()) {
                al.add(retrieveAbsLogProcessJobAttributesFromResultSet(rs));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Reads columns by position in getSQLSelectAll order: 1 job, 2 part, 3-4 plant id and code,
     * 5-6 timestamps, 7-8 workstation, 9-10 dialog, 11-12 plant process and process description,
     * 13 user, 14 timestamp, 15-17 mobile device, 18 dialog descriptions. When a reference id is
     * null its companion columns are skipped so later reads stay aligned.
     */
    private AbsLogProcessJob retrieveAbsLogProcessJobAttributesFromResultSet(ResultSet rs) throws SQLException {
        int index = 1;
        AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob(rs.getLong(index++));
        // AbsLogProcessJobPart ID, not used for the moment
        index++;
        // Column 2, the job part ID, was skipped by the previous increment; the plant ID comes
        // from column 3.
        long plantID = rs.getLong(index++);
        if (rs.wasNull()) {
            absLogProcessJob.setPlant(null); // Should never happen
            // Skips P.CODE so the start timestamp is still read from column 5.
            index++;
        } else {
            absLogProcessJob.setPlant(new Plant(plantID));
            absLogProcessJob.getPlant().setCode(rs.getString(index++));
        }
        absLogProcessJob.setStartTimestamp(rs.getTimestamp(index++));
        // getTimestamp already yields null for SQL NULL; the wasNull branch sets the same value
        // explicitly.
        Timestamp endTimestamp = rs.getTimestamp(index++);
        if (rs.wasNull()) {
            absLogProcessJob.setEndTimestamp(null);
        } else {
            absLogProcessJob.setEndTimestamp(endTimestamp);
        }

        // Example: with a null workstation, column 7 is read, index becomes 8, the extra increment
        // moves it to 9, and the dialog ID is read from column 9 as intended.
        long workstation_id = rs.getLong(index++);
        if (rs.wasNull()) {
            absLogProcessJob.setWorkstation(null);
            index++;
        } else {
            absLogProcessJob.setWorkstation(new Workstation(workstation_id));
            absLogProcessJob.getWorkstation().setCode(rs.getString(index++));
        }

        long dialog_id = rs.getLong(index++);
        if (rs.wasNull()) {
            absLogProcessJob.setDialog(null);
            index++;
        } else {
            absLogProcessJob.setDialog(new Dialogs(dialog_id));
            absLogProcessJob.getDialog().setCode(rs.getString(index++));
        }

        // PROCESS is outer-joined through PLANTPROCESS, so the description read below can be null
        // even when a plant process ID is present.
        long plantProcessID = rs.getLong(index++);
        if (rs.wasNull()) {
            absLogProcessJob.setPlantProcess(null);
            index++;
        } else {
            absLogProcessJob.setPlantProcess(new PlantProcess(plantProcessID));
            // The plant process gets a new Process carrying only the description from the joined
            // query; no process ID is set here.
            absLogProcessJob.getPlantProcess().setProcess(new obvatia.bl.applicationaccess.Process());
            absLogProcessJob.getPlantProcess().getProcess().setDescription(rs.getString(index++));
        }

        // getLong returns 0 when SYSTEMUSER_ID is NULL.
        absLogProcessJob.setSystemUserID(rs.getLong(index++));

        absLogProcessJob.setTimestamp(rs.getTimestamp(index++));

        long mobileDeviceID = rs.getLong(index++);
        if (rs.wasNull()) {
            absLogProcessJob.setMobileDevice(null);
            // A missing mobile device skips both MD.CODE and MD.DESCRIPTION, leaving index at 18
            // for the description list.
            index += 2;
        } else {
            absLogProcessJob.setMobileDevice(new MobileDevice(mobileDeviceID));
            absLogProcessJob.getMobileDevice().setCode(rs.getString(index++));
            absLogProcessJob.getMobileDevice().setDescription(rs.getString(index++));
        }

        // Column 18 is only read when a dialog ID was found, since the aggregated descriptions
        // belong to that dialog.
        if (absLogProcessJob.getDialog() != null) {
            String dialogDescriptions = rs.getString(index);
            // The LISTAGG value joins "languageCode/description" entries with ';', ordered by
            // language code; e.g. "EN/Start;NL/Begin" gives setDescription("EN", "Start") then
            // setDescription("NL", "Begin"). Splitting at the first '/' keeps any later slashes
            // inside the description.
            String[] dialogDescriptionsForLanguage = dialogDescriptions.split(";");
            for (String dialogDescriptionForLanguage : dialogDescriptionsForLanguage) {
                int indexOfSeparator = dialogDescriptionForLanguage.indexOf('/');
                absLogProcessJob.getDialog().setDescription(dialogDescriptionForLanguage.substring(0,
                                                                                                   indexOfSeparator),
                                                            dialogDescriptionForLanguage.substring(indexOfSeparator + 1));
            }
        }

        return absLogProcessJob;
    }

    // **** PDI - Pull down infra *** List only the lookup attributes *************

    /**
     * Delegate in charge of providing the sql neccessary for the retrieval of server side object lookup
     * info.
     *
     * @param stmt PreparedStatement retrieved from a factory
     * @param po PersistentObject to be filled with the lookup values
     */
    public void loadInfo(PreparedStatement stmt, AbsLogProcessJob po) throws Exception {
        // Expects stmt prepared from the LOAD text, whose columns are ID, PLANT, START, END,
        // WORKSTATION, DIALOG, PLANTPROCESS, MOBILEDEVICE, SYSTEMUSER and TIMESTAMP. Only bare ID
        // references are built here; loadDetails fills in their other fields.
        int index = 1;
        AbsLogProcessJob abslogprocessjob = po;
        // The object's own ID fills the single placeholder of the select.
        stmt.setLong(1, abslogprocessjob.getID());
        ResultSet rs = null;
        try {
            // Execute query
            rs = stmt.executeQuery();
            // Check if object was found
            if (rs.next()) {
              // Retrieve info for object
              index = 2;
              // Reading starts at column 2 because column 1 is the ID that was just bound.
              long plantID = rs.getLong(index++);
              if ( rs.wasNull() )
                abslogprocessjob.setPlant(null);
              else
                abslogprocessjob.setPlant(new Plant(plantID));
              Timestamp startTimestamp = rs.getTimestamp(index++);
              if ( rs.wasNull() )
                abslogprocessjob.setStartTimestamp(null);
              else
                abslogprocessjob.setStartTimestamp(startTimestamp);
              Timestamp endTimestamp = rs.getTimestamp(index++);
              if ( rs.wasNull() )
                abslogprocessjob.setEndTimestamp(null);
              else
                abslogprocessjob.setEndTimestamp(endTimestamp);
              long workstation_id = rs.getLong(index++);
              if ( rs.wasNull() )
                abslogprocessjob.setWorkstation( null );
              else
                abslogprocessjob.setWorkstation(new Workstation(workstation_id));
              long dialog_id = rs.getLong(index++);
              if ( rs.wasNull() )
                abslogprocessjob.setDialog( null );
              else
                abslogprocessjob.setDialog(new Dialogs(dialog_id));
              long plantprocess_id = rs.getLong(index++);
              if ( rs.wasNull() )
                abslogprocessjob.setPlantProcess( null );
              else
                  abslogprocessjob.setPlantProcess(new PlantProcess(plantprocess_id));
              // Here the mobile device column comes before SYSTEMUSER_ID, unlike the collection
              // query where it follows TIMESTAMP.
              long mobileDevice_id = rs.getLong(index++);
              if ( rs.wasNull() )
                  abslogprocessjob.setMobileDevice(null);
              else
                  abslogprocessjob.setMobileDevice(new MobileDevice(mobileDevice_id));
              abslogprocessjob.setSystemUserID(rs.getLong(index++));
              abslogprocessjob.setTimestamp(rs.getTimestamp(index++));
            } else {
                // A missing row is reported as an SQLException whose vendor code is
                // ExceptionHandlerServer.NO_DATA_FOUND, the same signal store uses for an update
                // that touches no rows.
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed; the statement belongs to the caller that passed it
            // in.
            DbUtils.close(rs);
        }
    }

    /**
     * Delegate in charge of providing the sql neccessary for the retrieval of server side object lookup
     * info.
     *
     * @param po PersistentObject to be filled
     */
    public void loadDetails( AbsLogProcessJob po ) throws ServerArchipelException {
        // Each reference set by loadInfo or getCollection is loaded through genericLoadInfo when
        // it is non-null. The Process check runs after the plant process load, so it sees whatever
        // that load placed in getProcess().
        AbsLogProcessJob abslogprocessjob = po;
        if ( abslogprocessjob.getPlant() != null )
          genericLoadInfo( abslogprocessjob.getPlant() );
        if ( abslogprocessjob.getDialog() != null )
          genericLoadInfo( abslogprocessjob.getDialog() );
        if ( abslogprocessjob.getWorkstation() != null )
          genericLoadInfo( abslogprocessjob.getWorkstation() );
        if ( abslogprocessjob.getPlantProcess() != null ) {
          genericLoadInfo( abslogprocessjob.getPlantProcess() );
          // Load the Process
          if ( abslogprocessjob.getPlantProcess().getProcess() != null )
            genericLoadInfo( abslogprocessjob.getPlantProcess().getProcess() );
        }
        if (abslogprocessjob.getMobileDevice() != null) {
            genericLoadInfo(abslogprocessjob.getMobileDevice());
        }

    }

  // **** ODI - Operational Data infra************

    /**
     * Delegate in charge of providing the sql neccessary for the insert of a server side object.
     *
     * @param stmt PreparedStatement retrieved from a factory
     * @param po PersistentObject to be inserted
     * @param sysUserID System user ID - Used to populate audit information
     * @param createOperation True if it is a Create operation, False if it is a Store
     */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        // Create binds ID at 1, the seven references and timestamps at 2-8, user at 9, audit time
        // at 10. Store binds those at 1-7, user at 8, audit time at 9 and the ID for the where
        // clause at 10. Returns the new ID on create and 0 on store.
        long id = 0;
        int index = 1;
        AbsLogProcessJob abslogprocessjob = (AbsLogProcessJob)po;
        if ( createOperation ) {
          // Obtain the ID for new insert
          try {
              // SQLExceptions are turned into a failure with the next-ID message; any other
              // exception is rethrown as is.
              id = getTableNextID( Transaction.getConnection(), "ABSLOGPROCESSJOB" );
           } catch ( Exception ex ) {
            if ( ex instanceof java.sql.SQLException )
              throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
            throw ex;
           }
          // The new ID is put on the object before the insert runs, so the caller's object carries
          // it even if executeUpdate then fails.
          abslogprocessjob.setID(id);
          stmt.setLong(1,abslogprocessjob.getID());
          index++;
         }
        // Each optional reference is written as NUMERIC NULL when absent; the timestamps below use
        // Types.DATE for NULL.
        if ( abslogprocessjob.getPlant() == null )
          stmt.setNull( index, Types.NUMERIC );
        else
          stmt.setLong( index, abslogprocessjob.getPlant().getID());
        index++;
        if ( abslogprocessjob.getStartTimestamp() == null )
          stmt.setNull( index, Types.DATE );
        else
          stmt.setTimestamp( index, abslogprocessjob.getStartTimestamp());
        index++;
        if ( abslogprocessjob.getEndTimestamp() == null )
          stmt.setNull( index, Types.DATE );
        else
          stmt.setTimestamp( index, abslogprocessjob.getEndTimestamp());
        index++;
        if ( abslogprocessjob.getWorkstation() == null )
          stmt.setNull( index, Types.NUMERIC );
        else
          stmt.setLong( index, abslogprocessjob.getWorkstation().getID());
        index++;
        if ( abslogprocessjob.getDialog() == null )
          stmt.setNull( index, Types.NUMERIC );
        else
          stmt.setLong( index, abslogprocessjob.getDialog().getID());
        index++;
        if ( abslogprocessjob.getPlantProcess() == null )
          stmt.setNull( index, Types.NUMERIC );
        else
          stmt.setLong( index, abslogprocessjob.getPlantProcess().getID());
        index++;
        if (abslogprocessjob.getMobileDevice() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, abslogprocessjob.getMobileDevice().getID());
        }
        index++;
        // An object user ID of 0 or more wins; only a negative one falls back to the parameter,
        // e.g. -1 on the object and sysUserID 42 stores 42.
        if ( abslogprocessjob.getSystemUserID() > -1 )
          stmt.setLong( index++, abslogprocessjob.getSystemUserID() );
        else
          stmt.setLong( index++, sysUserID );
        // The audit TIMESTAMP column gets the current time on every write, whatever the object's
        // own timestamp holds; the object is not updated with it.
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );
        if ( !createOperation ) {
            stmt.setLong( index++, po.getID() );
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is turned into NO_DATA_FOUND; inserts are not checked this
        // way.
        if ( !createOperation && rows == 0 ) {
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * Delegate in charge of providing the sql neccessary for the insert of a server side object.
     *
     * @param stmt PreparedStatement retrieved from a factory
     * @param po PersistentObject to be inserted
     * @param sysUserID System user ID - Used to populate audit information
     */
    public long create(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID) throws Exception {
        // Create path of createOrStore; stmt must be the ten-placeholder insert.
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Delegate in charge of providing the sql neccessary for the update of a server side object.
     *
     * @param stmt PreparedStatement retrieved from a factory
     * @param po PersistentObject to be Updated
     * @param sysUserID System user ID - Used to populate audit information
     */
    public void store(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID) throws Exception {
        // Store path of createOrStore; stmt must be the update whose last placeholder is the ID.
        createOrStore(stmt, po, sysUserID, false);
    }


    // Static methods that retrieve the sql statement for the object
    private static String getSQLSelectAll() {
      // The inner join to ABSLOGPROCESSJOBPART returns one row per job part, so a job with several
      // parts appears several times, ordered by job ID and then part ID descending. The inner
      // join to PLANT drops jobs without a plant; PROCESS is outer-joined through PP, so jobs
      // whose plant process is null are kept.
      return "select A.ABSLOGPROCESSJOB_ID,\n" +
             "       AP.ABSLOGPROCESSJOBPART_ID,\n" +
             "       P.PLANT_ID,\n" +
             "       P.CODE,\n" +
             "       A.STARTTIMESTAMP,\n" +
             "       A.ENDTIMESTAMP,\n" +
             "       W.WORKSTATION_ID,\n" +
             "       W.CODE,\n" +
             "       D.DIALOG_ID,\n" +
             "       D.CODE,\n" +
             "       PP.PLANTPROCESS_ID,\n" +
             "       PR.DESCRIPTION,\n" +
             "       A.SYSTEMUSER_ID,\n" +
             "       A.TIMESTAMP,\n" +
             "       A.MOBILEDEVICE_ID,\n" +
             "       MD.CODE,\n" +
             "       MD.DESCRIPTION,\n" +
             "       LISTAGG(LL.CODE || '/' || DD.DESCRIPTION, ';') WITHIN group(order by LL.CODE)\n" +
             "  from ABSLOGPROCESSJOB A\n" +
             "  left outer join WORKSTATION W\n" +
             "    on A.WORKSTATION_ID = W.WORKSTATION_ID\n" +
             "  left outer join DIALOGS D\n" +
             "    on A.DIALOG_ID = D.DIALOG_ID\n" +
             "  left outer join DIALOGS_DESC DD\n" +
             "    on D.DIALOG_ID = DD.DIALOG_ID\n" +
             " left outer join LICENSE_LANGUAGES LL\n" +
             "    on DD.LICENSE_LANGUAGE_ID = LL.LICENSE_LANGUAGE_ID\n" +
             "  left outer join PLANTPROCESS PP\n" +
             "    on A.PLANTPROCESS_ID = PP.PLANTPROCESS_ID\n" +
             "  left outer join PROCESS PR\n" +
             "    on PR.PROCESS_ID = PP.PROCESS_ID\n" +
             "  left outer join MOBILEDEVICE MD\n" +
             "    on A.MOBILEDEVICE_ID = MD.MOBILEDEVICE_ID, PLANT P,\n" +
             " ABSLOGPROCESSJOBPART AP\n" +
             " where A.PLANT_ID = P.PLANT_ID\n" +
             "   and AP.ABSLOGPROCESSJOB_ID = A.ABSLOGPROCESSJOB_ID\n";
    }

    /**
     * The group by lists every non-aggregated select column and must be kept in step with
     * getSQLSelectAll. Rows come out by job ID ascending, then part ID descending.
     */
    private static String getSQLSelectAllGroupingAndSortingClauses() {
        return " group by A.ABSLOGPROCESSJOB_ID,\n" + "          AP.ABSLOGPROCESSJOBPART_ID,\n" +
               "          P.PLANT_ID,\n" + "          P.CODE,\n" + "          A.STARTTIMESTAMP,\n" +
               "          A.ENDTIMESTAMP,\n" + "          W.WORKSTATION_ID,\n" + "          W.CODE,\n" +
               "          D.DIALOG_ID,\n" + "          D.CODE,\n" + "          PP.PLANTPROCESS_ID,\n" +
               "          PR.DESCRIPTION,\n" + "          A.SYSTEMUSER_ID,\n" + "          A.TIMESTAMP,\n" +
               "          A.MOBILEDEVICE_ID,\n" + "          MD.CODE,\n" + "          MD.DESCRIPTION\n" +
               " order by A.ABSLOGPROCESSJOB_ID, AP.ABSLOGPROCESSJOBPART_ID desc";
    }

    /**
     * Column order here is the order loadInfo reads from index 2 onward.
     */
    private static String getSQLSelectOneRecord() {
      return "select ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP, ENDTIMESTAMP, WORKSTATION_ID, "+
             "DIALOG_ID, PLANTPROCESS_ID, MOBILEDEVICE_ID ,  SYSTEMUSER_ID, TIMESTAMP  from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ? ";
    }

    /**
     * Ten placeholders in the order createOrStore binds them for a create.
     */
    private static String getSQLInsert() {
      return "insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, STARTTIMESTAMP, ENDTIMESTAMP, WORKSTATION_ID, "+
             "DIALOG_ID, PLANTPROCESS_ID, MOBILEDEVICE_ID,  SYSTEMUSER_ID, TIMESTAMP ) values ( "+ getParams(10) + " )";
    }

    /**
     * Nine set values followed by the ID, matching the store binding order.
     */
    private static String getSQLUpdate() {
      return "update ABSLOGPROCESSJOB set PLANT_ID = ?, STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, "+
             "WORKSTATION_ID = ?, DIALOG_ID = ?, PLANTPROCESS_ID = ?, MOBILEDEVICE_ID = ? , SYSTEMUSER_ID = ?,  TIMESTAMP = ?  "+
             "where ABSLOGPROCESSJOB_ID = ? ";
    }

    private static String getSQLDelete() {
      return "delete from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ? ";
    }

    /**
     * Marks a job finished by setting ENDTIMESTAMP and the audit TIMESTAMP to now; the two calls
     * to currentTimeMillis can differ slightly. The row count is not checked, so an unknown ID
     * updates nothing without an error.
     */
    public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException {
        // Get Connection from the ConnectionManager
        java.sql.Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement =
                "update ABSLOGPROCESSJOB " + "  set ENDTIMESTAMP = ?, " + "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                "where ABSLOGPROCESSJOB_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            // Uses the session user, or 0 when it cannot be obtained.
            stmt.setLong(idx++, getSystemUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, absLogProcessJobID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    // Helper methods that are used in getting the SQL call
    public String getDBColumnByProperty(String property) {
        // Maps criteria property names to column expressions that use the A and PP aliases of
        // getSQLSelectAll; matching is case-sensitive, an unknown name throws
        // IllegalArgumentException and a null name throws NullPointerException.
        if (property.equals("PLANT")) {
            return "A.PLANT_ID";
        } else if (property.equals("END_TIMESTAMP")) {
            return "A.ENDTIMESTAMP";
        } else if (property.equals("START_TIMESTAMP")) {
            return "A.STARTTIMESTAMP";
        } else if (property.equals("DIALOG")) {
            return "A.Dialog_Id";
        } else if (property.equals("PROCESS_ID")) {
            return "pp.process_id";
        } else if (property.equals("MOBILEDEVICE_ID")) {
            return "a.mobiledevice_id";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * Deletes at most 1500 rows per call for the plant of plantProcess whose audit TIMESTAMP is
     * before the given date, so removing all old rows takes repeated calls until 0 is returned.
     * Returns 0 when an error is handled without being thrown.
     */
    public int deleteAbsProcessLog(Date cleanUpDateForAbsProcessLog, PlantProcess plantProcess) throws ServerArchipelException {
        // Get Connection from the ConnectionManager
        java.sql.Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int nrOfLinesDeleted = 0;
        try {
            String sqlStatement =
                " delete abslogprocessjob ajob\n" + " where ajob.plant_id = ?\n" + "   and ajob.timestamp < ?  " +
                "  and rownum <= 1500 ";
            stmt = con.prepareStatement(sqlStatement);
            // Only the plant of the plant process is used as a filter; rows of every process in
            // that plant are eligible.
            stmt.setLong(1, plantProcess.getPlant().getID());
            stmt.setDate(2, cleanUpDateForAbsProcessLog);
            nrOfLinesDeleted = stmt.executeUpdate();
            DbUtils.close(stmt);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        return nrOfLinesDeleted;
    }

    /**
     * Turns any failure to get the session user into user ID 0 so the update can still run.
     */
    private long getSystemUserID() {
        try {
            return getSysUserID();
        } catch (Exception ex) {
            return 0;
        }

    }

    /**
     * Returns the plant of the job that owns the given job part, or -1 when no part matches or
     * when an error is handled without being thrown; the finally block closes the resources even
     * on the early return.
     */
    @Override
    public long getPlantIdFromProcessJob(long processJobPartID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement =
            "select ABSL.PLANT_ID " + " from ABSLOGPROCESSJOB ABSL, ABSLOGPROCESSJOBPART ABSLP " +
            "where ABSL.ABSLOGPROCESSJOB_ID = ABSLP.ABSLOGPROCESSJOB_ID " +
            "  and ABSLP.ABSLOGPROCESSJOBPART_ID = ?";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, processJobPartID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }
}
