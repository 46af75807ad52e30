/*
 * Reads and writes rows of ABSLOGPROCESSJOBPART over JDBC, using the connection that Transaction
 * hands out. Insert and update share createOrStore, which binds the columns in the same order the
 * insert and update statements list them. getCollection joins each part with its parent job, that
 * job's plant, workstation, dialog, process and mobile device, and per-part line counts. It passes
 * each row to retrieveAbsLogProcessJobFromResultSet, which reads by column position, so the select
 * list, the group by clause and that reader must change together. Other lookups return distinct
 * process names for one filter, or all parts of a job with their lines.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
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
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate to manage the PO AbsLogProcessJobPart
 */
@Repository
@SuppressWarnings("java:S115")
public final class PDAbsLogProcessJobPart extends PersistenceDelegate<AbsLogProcessJobPart>
    implements IPDAbsLogProcessJobPart {
  /* standard queries */
  private final static String SQL_STORE = "update ABSLOGPROCESSJOBPART set "
      + "ABSLOGPROCESSJOB_ID = ?, " + "PROCESSNAME = ?, " + "SYSTEMUSER_ID = ?, "
      + "TIMESTAMP = ?  where ABSLOGPROCESSJOBPART_ID = ? ";

  private final static String SQL_DELETE =
      "delete from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ? ";

  /** Constructor */
  public PDAbsLogProcessJobPart() {
    // Fills the inherited statement fields with this table's SQL. The insert lists its five
    // columns in the order that createOrStore binds them on create, and the single-record select
    // returns columns in the order loadInfo reads them.
    CREATE = getSQLInsert();
    STORE = SQL_STORE;
    REMOVE = SQL_DELETE;
    LOAD = getSQLSelectOneRecord();
  }

  /**
   * {@inheritDoc} Retrieve all the objects according with the selection criteria; the optional
   * field of the object are retrieved too
   */
  @Override
  public ArrayList<AbsLogProcessJobPart> getCollection(SelectionCriteria sc)
      throws ServerArchipelException {
    // The connection belongs to the current Transaction, so only the statement and result set are
    // closed in the finally block.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<AbsLogProcessJobPart> al = null;
    AbsLogProcessJobPart absLogProcessJobPart = null;
    AbsLogProcessJob absLogProcessJob = null;

    try {
      String sqlStatement = getSQLSelectAll();

      // Search on different tables !!!
      SelectionCriteria.ConditionObject co = sc.getAndRemoveCondition("MESSAGE");
      String message = null;
      // MESSAGE is removed from the criteria before getSQLWhere runs, so it is never turned into a
      // plain column condition. It becomes a case-insensitive substring match on the part's line
      // messages: the value is upper-cased here and compared with UPPER(AL.MESSAGE). For example,
      // "err" matches a line whose message is "Parse Error".
      if (co != null && !ABSStringUtils.isEmpty((String) co.value)) {
        message = ((String) co.value).toUpperCase();
        sqlStatement = sqlStatement
            + " where exists (select 1      "
            + "\t\t\t\t    from ABSLOGPROCESSJOBLINE AL "
            + "    \t\t\t\t     where AL.ABSLOGPROCESSJOBPART_ID = AP.ABSLOGPROCESSJOBPART_ID "
            + "   \t\t\t\t\t     and UPPER(AL.MESSAGE) like '%' || ? || '%')";
      }

      // add the clause for the wildcards
      String sqlWhere = getSQLWhere(sc);

      // The message filter opens the where clause when present. With both filters the text reads
      // "where exists(...) and <criteria>"; with only criteria it reads "where <criteria>".
      if (sqlWhere != null) {
        if (message != null) {
          sqlStatement += " and ";
        } else {
          sqlStatement += " where ";
        }
        sqlStatement = sqlStatement.concat(sqlWhere);
      }
      // A group by is required because the last selected column is a LISTAGG aggregate. It must
      // name every other selected column, so adding a column to getSQLSelectAll means adding it
      // here too.
      sqlStatement = sqlStatement.concat(getSQLSelectAllGroupByClause());
      sqlStatement = sqlStatement.concat(" order by AP.ABSLOGPROCESSJOBPART_ID ASC ");

      stmt = con.prepareStatement(sqlStatement);
      // Bind order follows placeholder order in the text. The message parameter comes first at
      // position 1, so the criteria values start at position 2 when a message is given and at
      // position 1 otherwise.
      int index = 1;
      if (message != null) {
        stmt.setString(index++, message);
      }
      if (sqlWhere != null) {
        doBindVariables(index, stmt, sc);
      }

      rs = stmt.executeQuery();
      al = new ArrayList<>();

      while (rs.next()) {
        // Columns 1 to 5 belong to the part and its job ID. The helper continues from column 6,
        // which is why it starts its own counter there.
        index = 1;

        long id = rs.getLong(index++);
        absLogProcessJobPart = new AbsLogProcessJobPart(id);
        absLogProcessJobPart.setProcessName(rs.getString(index++));

        absLogProcessJobPart.setTimestamp(rs.getTimestamp(index++));
        absLogProcessJobPart.setSystemUserID(rs.getLong(index++));

        // the log job identification
        long absLogProcessJobID = rs.getLong(index++);
        absLogProcessJob = new AbsLogProcessJob(absLogProcessJobID);

        retrieveAbsLogProcessJobFromResultSet(rs, absLogProcessJob);
        absLogProcessJobPart.setAbsLogProcessJob(absLogProcessJob);

        al.add(absLogProcessJobPart);
      }

    } catch (Exception e) {
      // Any failure, including SQL errors, goes to the server exception handler. The finally block
      // still closes the result set and statement.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  /**
   * Fills the job from columns 6 to 25 of a getSQLSelectAll row. For every nullable joined entity
   * it reads the ID, and when that is SQL NULL it skips that entity's remaining columns so the
   * later positions stay aligned. For example, with no workstation, column 10 is NULL and the
   * index jumps from 11 to 13, where the dialog ID sits.
   */
  private void retrieveAbsLogProcessJobFromResultSet(ResultSet rs,
      AbsLogProcessJob absLogProcessJob) throws SQLException {
    int index = 6;

    long plantID = rs.getLong(index++);
    // wasNull must be checked right after getLong, because getLong returns 0 for SQL NULL and that
    // 0 could not be told apart from a real ID.
    if (rs.wasNull()) {
      absLogProcessJob.setPlant(null);
      // Skips the plant code column (7) so the start timestamp is read from column 8.
      index++;
    } else {
      absLogProcessJob.setPlant(new Plant(plantID));
      absLogProcessJob.getPlant().setCode(rs.getString(index++));
    }

    Timestamp startTimestamp = rs.getTimestamp(index++);
    absLogProcessJob.setStartTimestamp(startTimestamp);

    Timestamp endTimestamp = rs.getTimestamp(index++);
    // If you have a null or zero ends with the method wasNull ()
    if (rs.wasNull()) {
      absLogProcessJob.setEndTimestamp(null);
    } else {
      absLogProcessJob.setEndTimestamp(endTimestamp);
    }

    long workstationID = rs.getLong(index++);
    if (rs.wasNull()) {
      absLogProcessJob.setWorkstation(null);
      // Skips the workstation code and description (columns 11 and 12).
      index += 2;
    } else {
      absLogProcessJob.setWorkstation(new Workstation(workstationID));
      absLogProcessJob.getWorkstation().setCode(rs.getString(index++));
      absLogProcessJob.getWorkstation().setDescription(rs.getString(index++));
    }

    // the dialog identification
    long dialogID = rs.getLong(index++);
    if (rs.wasNull()) {
      absLogProcessJob.setDialog(null);
      // Skips the dialog code (column 14). When a dialog is present, that code is read from column
      // 14 instead.
      index++;
    } else {
      absLogProcessJob.setDialog(new Dialogs(dialogID));
      // the dialog code
      absLogProcessJob.getDialog().setCode(rs.getString(index++));
    }

    long plantProcessID = rs.getLong(index++);
    if (rs.wasNull()) {
      absLogProcessJob.setPlantProcess(null);
      // Skips the process description (column 16). When present, only the description is filled
      // into a new Process object; the process ID itself is not selected.
      index++;
    } else {
      absLogProcessJob.setPlantProcess(new PlantProcess(plantProcessID));
      absLogProcessJob.getPlantProcess().setProcess(new obvatia.bl.applicationaccess.Process());
      absLogProcessJob.getPlantProcess().getProcess().setDescription(rs.getString(index++));
    }

    // user identification
    absLogProcessJob.setSystemUserID(rs.getLong(index++));
    // user timestamp
    absLogProcessJob.setTimestamp(rs.getTimestamp(index++));

    // number of message lines divided in severity
    absLogProcessJob.setNoOfWarnings(rs.getLong(index++));
    // The counts come from the left-joined aline subquery. A part with no lines gets SQL NULL
    // there, which getLong returns as 0.
    absLogProcessJob.setNoOfErrors(rs.getLong(index++));
    absLogProcessJob.setNoOfLines(rs.getLong(index++));

    long mobileDeviceID = rs.getLong(index++);
    if (!rs.wasNull()) {
      absLogProcessJob.setMobileDevice(new MobileDevice(mobileDeviceID));
      absLogProcessJob.getMobileDevice().setCode(rs.getString(index++));
      absLogProcessJob.getMobileDevice().setDescription(rs.getString(index++));
    } else {
      // Skips the mobile device code and description (columns 23 and 24), so the dialog
      // descriptions are always at column 25.
      index += 2;
    }
    // Column 25 holds the LISTAGG output, which is one "languageCode/description" pair per
    // language, separated by ';' and ordered by language code. It is parsed only when a dialog was
    // found.
    if (absLogProcessJob.getDialog() != null) {
      // loads all the multilingual descriptions
      String dialogDescriptions = rs.getString(index);

      String[] dialogDescriptionsForLanguage = dialogDescriptions.split(";");

      for (String dialogDescriptionForLanguage : dialogDescriptionsForLanguage) {
        // Splits each pair at its first '/'. For example, "EN/Order entry" sets the EN description
        // to "Order entry", and any later '/' characters stay inside the description.
        int indexOfSeparator = dialogDescriptionForLanguage.indexOf('/');
        absLogProcessJob.getDialog().setDescription(
            dialogDescriptionForLanguage.substring(0, indexOfSeparator),
            dialogDescriptionForLanguage.substring(indexOfSeparator + 1));
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void loadInfo(PreparedStatement stmt, AbsLogProcessJobPart po) throws Exception {

    // Uses the select from getSQLSelectOneRecord. Column 1 is the part ID that is already known,
    // so reading starts at column 2: job ID, process name, the warning, error and line counts,
    // user ID, then timestamp.
    int index = 1;
    AbsLogProcessJobPart jobPart = po;
    // The only placeholder is the part ID in the where clause.
    stmt.setLong(1, jobPart.getID());

    ResultSet rs = null;
    try {
      rs = stmt.executeQuery();
      if (rs.next()) {
        index = 2;
        // Only the parent job's ID is loaded here; the job's other fields stay at the values the
        // AbsLogProcessJob constructor gives them. The three counts are stored on that job, not on
        // the part.
        jobPart.setAbsLogProcessJob(new AbsLogProcessJob(rs.getLong(index++)));
        jobPart.setProcessName(rs.getString(index++));
        // set the counters
        jobPart.getAbsLogProcessJob().setNoOfWarnings(rs.getLong(index++));
        jobPart.getAbsLogProcessJob().setNoOfErrors(rs.getLong(index++));
        jobPart.getAbsLogProcessJob().setNoOfLines(rs.getLong(index++));

        jobPart.setSystemUserID(rs.getLong(index++));

        jobPart.setTimestamp(rs.getTimestamp(index++));
      } else {
        // A missing row is reported as an SQLException carrying the handler's NO_DATA_FOUND code,
        // rather than by leaving the object unfilled.
        throw (new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
      }
    } finally {
      DbUtils.close(rs);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void loadDetails(AbsLogProcessJobPart po) throws ServerArchipelException {
    // Attaches every line of this part, found through genericLoadAll by the part's ID.
    AbsLogProcessJobPart jobPart = po;
    jobPart.setAllAbsLogProcessJobLines(
        genericLoadAll(jobPart.getID(), AbsLogProcessJobLine.class));
  }

  /** Perform the SQL operation for an input object */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
      boolean createOperation) throws Exception {
    // On create the ID comes from getTableNextID and is returned. On store the method returns 0.
    long id = 0;
    int index = 1;
    AbsLogProcessJobPart jobPart = (AbsLogProcessJobPart) po;
    /* CREATE */
    if (createOperation) {
      /* get the next available ID */
      try {
        id = getTableNextID(Transaction.getConnection(), "ABSLOGPROCESSJOBPART");
      } catch (Exception ex) {
        // Any failure to get the next ID is rethrown as an SQLException with a localized message,
        // and the original exception is not chained.
        throw (new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")));
      }

      // The new ID is set on the object before binding, so the caller's object carries it once the
      // insert succeeds.
      jobPart.setID(id);
      stmt.setLong(1, jobPart.getID());
      // On create, parameter 1 is the ID and the shared columns start at 2. On update the
      // statement begins directly with ABSLOGPROCESSJOB_ID at 1, and the ID goes last for the
      // where clause.
      index++;
    }

    stmt.setLong(index++, jobPart.getAbsLogProcessJob().getID());
    // truncate the process name to the column size
    String procName = jobPart.getProcessName();
    // Names longer than 90 characters are cut to their first 90. For example, a 120-character name
    // is stored as characters 0 to 89, and null is bound as is.
    if (procName != null && procName.length() > 90) {
      procName = procName.substring(0, 90);
    }

    stmt.setString(index++, procName);

    // A user ID of -1 or lower on the part means none is set, so the caller's sysUserID is written
    // instead. For example, part user -1 with caller 42 stores 42.
    if (jobPart.getSystemUserID() > -1) {
      stmt.setLong(index++, jobPart.getSystemUserID());
    } else {
      stmt.setLong(index++, sysUserID);
    }

    // The timestamp is always the current server time, whatever value the object holds.
    stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

    if (!createOperation) {
      // Binds the where-clause ID of SQL_STORE, which is the fifth parameter.
      stmt.setLong(index++, po.getID());
    }

    int rows = stmt.executeUpdate();

    // An update that matched no row raises NO_DATA_FOUND. An insert never reaches this check.
    if (!createOperation && rows == 0) {
      throw (new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
    }

    return id;
  }

  /** {@inheritDoc} */
  @Override
  public long create(PreparedStatement stmt, AbsLogProcessJobPart po, long sysUserID)
      throws Exception {

    return createOrStore(stmt, po, sysUserID, true);
  }

  /** {@inheritDoc} */
  @Override
  public void store(PreparedStatement stmt, AbsLogProcessJobPart po, long sysUserID)
      throws Exception {

    createOrStore(stmt, po, sysUserID, false);
  }

  /** @return SQL Select statement to load ALL objects of the collection */
  private static String getSQLSelectAll() {
    // Column positions here are fixed by the readers: getCollection reads 1 to 5, and
    // retrieveAbsLogProcessJobFromResultSet reads 6 to 25 with LISTAGG last. The DIALOGS_DESC and
    // LICENSE_LANGUAGES joins produce one row per language, and the group by folds them back into
    // one row per part.
    return "select AP.ABSLOGPROCESSJOBPART_ID,\n"
        + "       AP.PROCESSNAME,\n"
        + "       AP.TIMESTAMP,\n"
        + "       AP.SYSTEMUSER_ID,\n"

        + "       A.ABSLOGPROCESSJOB_ID,\n"

        + "       P.PLANT_ID,\n"
        + "       P.CODE,\n"

        + "       A.STARTTIMESTAMP,\n"
        + "       A.ENDTIMESTAMP,\n"

        + "       W.WORKSTATION_ID,\n"
        + "       W.CODE,\n"
        + "       W.DESCRIPTION,\n"

        + "       D.DIALOG_ID,\n"
        + "       D.CODE,\n"

        + "       PP.PLANTPROCESS_ID,\n"
        + "       PR.DESCRIPTION,\n"

        + "       A.SYSTEMUSER_ID,\n"
        + "       A.TIMESTAMP,\n"

        + "       ALINE.PRIO2 NOOFWARNINGLINES, "
        + "       ALINE.PRIO3 NOOFERRORLINES, "
        + "       ALINE.PRIO_ALL NOOFLINES, "

        + "       A.MOBILEDEVICE_ID,\n"
        + "       MD.CODE,\n"
        + "       MD.DESCRIPTION,\n"
        + "       LISTAGG(LL.CODE || '/' || DD.DESCRIPTION, ';') WITHIN group(order by LL.CODE)\n"
        + "  from ABSLOGPROCESSJOBPART AP join ABSLOGPROCESSJOB A on A.ABSLOGPROCESSJOB_ID = AP.ABSLOGPROCESSJOB_ID \n"
        + "  left outer join SYSTEMUSER SU\n"
        + "    on SU.SYSTEMUSER_ID = A.SYSTEMUSER_ID\n"
        + "  left outer join WORKSTATION W\n"
        + "    on A.WORKSTATION_ID = W.WORKSTATION_ID\n"
        + "  left outer join DIALOGS D\n"
        + "    on A.DIALOG_ID = D.DIALOG_ID\n"
        + "  left outer join DIALOGS_DESC DD\n"
        + "    on D.DIALOG_ID = DD.DIALOG_ID\n"
        + "  left outer join LICENSE_LANGUAGES LL\n"
        + "    on DD.LICENSE_LANGUAGE_ID = LL.LICENSE_LANGUAGE_ID\n"
        + "  left outer join PLANTPROCESS PP\n"
        + "    on A.PLANTPROCESS_ID = PP.PLANTPROCESS_ID\n"
        + "  left outer join PROCESS PR\n"
        + "    on PR.PROCESS_ID = PP.PROCESS_ID\n"

        + "  left outer join MOBILEDEVICE MD\n"
        + "    on A.MOBILEDEVICE_ID = MD.MOBILEDEVICE_ID \n" + "  left outer join PLANT P on P.PLANT_ID = A.PLANT_ID \n"

        + "  left outer join \n"
        + "    (select ax.abslogprocessjobpart_id, \n"
        + "        sum(case when ax.priority = 2 then 1 else 0 end) prio2, \n"
        + "        sum(case when ax.priority = 3 then 1 else 0 end) prio3, \n"
        + "        sum(1) prio_all \n"
        + "        from abslogprocessjobline ax \n" + "   group  by ax.abslogprocessjobpart_id) aline "
        + "on aline.abslogprocessjobpart_id = ap.abslogprocessjobpart_id " + "\n"

    ;
  }

  /** @return SQL group by clause matching the columns of the select ALL statement */
  private static String getSQLSelectAllGroupByClause() {
    // Lists every non-aggregated column of getSQLSelectAll, so each part yields exactly one row
    // whatever its number of dialog languages.
    return " group by AP.ABSLOGPROCESSJOBPART_ID,\n"
        + "          AP.PROCESSNAME,\n"
        + "          AP.TIMESTAMP,\n"
        + "          AP.SYSTEMUSER_ID,\n"
        + "          A.ABSLOGPROCESSJOB_ID,\n"
        + "          P.PLANT_ID,\n"
        + "          P.CODE,\n"
        + "          A.STARTTIMESTAMP,\n"
        + "          A.ENDTIMESTAMP,\n"
        + "          W.WORKSTATION_ID,\n"
        + "          W.CODE,\n"
        + "          W.DESCRIPTION,\n"
        + "          D.DIALOG_ID,\n"
        + "          D.CODE,\n"
        + "          PP.PLANTPROCESS_ID,\n"
        + "          PR.DESCRIPTION,\n"
        + "          A.SYSTEMUSER_ID,\n"
        + "          A.TIMESTAMP,\n"
        + "          ALINE.PRIO2 , \n"+ "          ALINE.PRIO3 , \n"
        + "          ALINE.PRIO_ALL , \n"
        + "          A.MOBILEDEVICE_ID, \n" + "          MD.CODE, \n"
        + "          MD.DESCRIPTION";

  }

  /** {@inheritDoc} */
  @Override
  public String getDBColumnByProperty(String property) {
    // Maps the property names used in SelectionCriteria to columns qualified with the aliases of
    // getSQLSelectAll. Matching is exact and case-sensitive, and a name not listed here raises
    // IllegalArgumentException.
    if (property.equals("PLANT")) {
      return "A.PLANT_ID";
    } else if (property.equals("END_TIMESTAMP")) {
      return "A.ENDTIMESTAMP";
    } else if (property.equals("START_TIMESTAMP")) {
      return "A.STARTTIMESTAMP";
    } else if (property.equals("DIALOG_CODE")) {
      // Dialog code and workstation code, description and ID map to the joined tables; PLANT,
      // DIALOG, START_TIMESTAMP and END_TIMESTAMP map to the parent job's own columns.
      return "d.code";
    } else if (property.equals("DIALOG")) {
      return "A.Dialog_Id";
    } else if (property.equals("PROCESS_ID")) {
      return "pp.process_id";
    } else if (property.equals("PROCESSNAME")) {
      return "AP.PROCESSNAME";
    } else if (property.equals("WORSTATION_ID")) {
      return "A.Workstation_Id";
    } else if (property.equals("WORKSTATION")) {
      return "w.code";
    } else if (property.equals("WORKSTATION_DESC")) {
      return "w.description";
    } else if (property.equals("MOBILEDEVICE_ID")) {
      return "A.MOBILEDEVICE_ID";
    } else if (property.equals("MOBILEDEVICE")) {
      return "MD.CODE";
    } else if (property.equals("MOBILEDEVICE_DESC")) {
      return "MD.DESCRIPTION";
    } else if (property.equals("SYSTEMUSER")) {
      // SYSTEMUSER filters on the job's user name through the SYSTEMUSER join. That join exists
      // only for filtering; no column from it is selected.
      return "SU.USERNAME";
    } else {
      throw new IllegalArgumentException("Wrong property : " + property);
    }
  }

  /**
   * @return the SQL statement to select one record
   */
  private static String getSQLSelectOneRecord() {

    // The three correlated subqueries count the part's lines in total and at priority 2 and 3.
    // They appear in the same order loadInfo reads them, between the process name and the user ID.
    return "select AP.ABSLOGPROCESSJOBPART_ID, AP.ABSLOGPROCESSJOB_ID, AP.PROCESSNAME,"

        + "        (select count(aline.abslogprocessjobline_id)\n" + "          from abslogprocessjobline aline\n"
        + "         where aline.abslogprocessjobpart_id = ap.abslogprocessjobpart_id\n"
        + "           and aline.priority = 2) noOfWarningLines,\n"
        + "       (select count(aline.abslogprocessjobline_id)\n" + "          from abslogprocessjobline aline\n"
        + "         where aline.abslogprocessjobpart_id = ap.abslogprocessjobpart_id\n"
        + "           and aline.priority = 3) noOfErrorLines,\n"
        + "       (select count(aline.abslogprocessjobline_id)\n" + "          from abslogprocessjobline aline\n"
        + "         where aline.abslogprocessjobpart_id = ap.abslogprocessjobpart_id\n" + "        ) noOfLines,"

        + " AP.SYSTEMUSER_ID, AP.TIMESTAMP "

        + "     from ABSLOGPROCESSJOBPART AP where AP.ABSLOGPROCESSJOBPART_ID = ? ";

  }

  /** @return the SQL statement to insert a record */
  private static String getSQLInsert() {
    // The five columns here are bound by createOrStore in the listed order, with the generated ID
    // first.
    return "insert into ABSLOGPROCESSJOBPART "
        + "(ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME, SYSTEMUSER_ID, TIMESTAMP ) values ( "
        + getParams(5) + " )";
  }

  /** {@inheritDoc} */
  @Override
  public ArrayList<AbsLogProcessJobPart> getSubProcessNameForLog(long dialogID, long processID, long mobileDeviceID,
      java.sql.Timestamp fromDate) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<AbsLogProcessJobPart> al = new ArrayList<>();
    AbsLogProcessJobPart absLogPart = null;
    try {
      // Only one filter is applied, checked in the order dialog, process, mobile device; a value
      // of -1 or lower means that filter is not given. Every branch also keeps only jobs whose
      // start time is at or after fromDate.
      if (dialogID > -1) {

        String sqlStatement = "select distinct processLogPart.Processname\n"
            + "  from abslogprocessjobpart processLogPart, abslogprocessjob processLog \n"
            + " where processLogPart.Abslogprocessjob_Id = "
            + "processLog.abslogprocessjob_id\n" + "   and processLog.Starttimestamp"
            + " >= ? \n" + "   and processLog.Dialog_Id = ? ";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setTimestamp(1, fromDate);
        stmt.setLong(2, dialogID);
      } else if (processID > -1) {

        // Process matches through the job's plant process: PLANTPROCESS links the job to the
        // process ID passed in.
        String sqlStatement = "select distinct processLogPart.Processname\n"
            + "  from abslogprocessjobpart processLogPart, abslogprocessjob processLog,\n" + "       plantprocess pp\n"
            + " where processLogPart.Abslogprocessjob_Id = "
            + "processLog.abslogprocessjob_id\n" + "   and processLog.Starttimestamp"
            + " >= ? \n" + "   and processLog.Plantprocess_Id = pp.plantprocess_id \n"
            + "   and pp.process_id = ?";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setTimestamp(1, fromDate);
        stmt.setLong(2, processID);

      } else if (mobileDeviceID > -1) {

        String sqlStatement = " select distinct plp.Processname   from "
            + "abslogprocessjobpart plp, abslogprocessjob pl   where plp."
            + "Abslogprocessjob_Id = pl.abslogprocessjob_id    and pl."
            + "Starttimestamp >= ? " + "    and pl.mobiledevice_id"
            + " = ?";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setTimestamp(1, fromDate);
        stmt.setLong(2, mobileDeviceID);

      } else {

        // With no filter given, only jobs that have no dialog, no mobile device and no process are
        // kept. The left join lets jobs without a plant process pass the pp.process_id is NULL
        // test.
        String sqlStatement = " select distinct plp.Processname   from "
            + "abslogprocessjobpart plp, abslogprocessjob pl " + "    left outer join plantprocess pp "
            + " on pl.Plantprocess_Id = pp.plantprocess_id where plp."
            + "Abslogprocessjob_Id = pl.abslogprocessjob_id    and pl."
            + "Starttimestamp >= ? " + "    and pl.Dialog_Id"
            + " is NULL " + "   and pl.mobiledevice_id is NULL   and pp.process_id is NULL";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setTimestamp(1, fromDate);
      }

      rs = stmt.executeQuery();
      int x = 0; // sequential placeholder id for each returned process name
      while (rs.next()) {
        // The list holds process names only, and distinct removes duplicates across jobs.
        absLogPart = new AbsLogProcessJobPart(x++);
        absLogPart.setProcessName(rs.getString(1));
        al.add(absLogPart);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  @Override
  public ArrayList<AbsLogProcessJobPart> loadAbsLogProcessJobParts(long absLogProcessJobID)
      throws ServerArchipelException {
    // Returns the parts of one job without the job relation filled in. It runs one extra
    // genericLoadAll query per part to attach its lines, and an empty list means the job has no
    // parts.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<AbsLogProcessJobPart> al = new ArrayList<>();
    AbsLogProcessJobPart absLogPart = null;
    try {
      String sqlStatement = "select absPart.Abslogprocessjobpart_Id,\n" + "       absPart."
          + "Processname,\n" + "       absPart.Systemuser_Id"
          + ",\n" + "       absPart.Timestamp\n" + "  from abslogprocessjobpart absPart\n"
          + " where absPart.abslogprocessjob_id = ? \n" + " ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, absLogProcessJobID);
      rs = stmt.executeQuery();
      while (rs.next()) {
        absLogPart = new AbsLogProcessJobPart(rs.getLong(1));
        absLogPart.setProcessName(rs.getString(2));
        absLogPart.setSystemUserID(rs.getLong(3));
        absLogPart.setTimestamp(rs.getTimestamp(4));
        // The lines are loaded while the outer result set is still open, inside the same
        // transaction connection.
        absLogPart.setAllAbsLogProcessJobLines(genericLoadAll(absLogPart.getID(), AbsLogProcessJobLine.class));
        al.add(absLogPart);
      }
    } catch (Exception e) {
      // As in the other queries, errors go to the server handler, and the parts read before the
      // failure stay in the list.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;

  }

}
