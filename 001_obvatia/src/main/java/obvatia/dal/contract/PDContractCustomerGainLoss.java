package obvatia.dal.contract;

import obvatia.bl.DescriptionObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractCustomerGainLoss;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class
    PDContractCustomerGainLoss
  extends
    PersistenceDelegate<ContractCustomerGainLoss>
  implements 
    IPDContractCustomerGainLoss
{
  public PDContractCustomerGainLoss()
  {
    // All statements key on CONTRACTCUSTOMER_ID, so there is at most one gain-loss row per
    // contract customer.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    LOAD = getSQLSelectOneRecord();
    REMOVE = " delete from CONTRACTCUSTOMERGAINLOSS where CONTRACTCUSTOMER_ID = ? ";
    // Row lock used for update checks. It reads the last writer and timestamp that createOrStore
    // writes on every save.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCUSTOMERGAINLOSS where CONTRACTCUSTOMER_ID = ? for update ";
  }

  /**
   * Retrieves a LIST of ContractCustomerGainLoss objects for the given selection criteria.
   *  
   * @param sc	the selection criteria; if it yields a where clause, it is appended with "AND"
   * @return {@link ArrayList}<{@link ContractCustomerGainLoss}>: The List of objects
   */
  @Override
  public ArrayList<ContractCustomerGainLoss> getCollection(SelectionCriteria sc) 
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ContractCustomerGainLoss> al = null;
    try
    {
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
      // getSQLSelectAll ends in "where 0 = 0", so criteria can always be appended with AND. A null
      // where clause loads every row.
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      stmt = con.prepareStatement(sqlStatement);
      // The select list has two placeholders ahead of any where-clause parameters, one per
      // description sub-select. Both take the current language ID, so doBindVariables must start
      // binding at position 3.
      stmt.setLong(1, getSession().getCurrentLanguage().getID());
      stmt.setLong(2, getSession().getCurrentLanguage().getID());
      
      if (sqlWhere != null)
        doBindVariables(stmt, sc);
      
      rs = stmt.executeQuery();
      // The fetch size only sizes the list's initial capacity. A value of 0 is valid and the list
      // simply grows.
      al = new ArrayList<ContractCustomerGainLoss>(rs.getFetchSize());
      while (rs.next())
      {
        int index = 1;
        ContractCustomerGainLoss contractcustomergainloss = 
          new ContractCustomerGainLoss(rs.getLong(index++));
        readDataIntoObject(rs, index, contractcustomergainloss);
        al.add(contractcustomergainloss);
      }
    } 
    catch (Exception e)
    {
      // Any failure is passed to the handler. If the handler returns instead of throwing, the
      // caller gets null, or a partly filled list.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Reads a record's data into the given object.
   * 
   * @param rs				MANDATORY, a valid recordset with data.
   * @param index			MANDATORY, the index of the information.
   * @param contractcustomergainloss	MANDATORY, the object to load info into.
   */
  private void readDataIntoObject(ResultSet rs, int index, ContractCustomerGainLoss contractcustomergainloss)
    throws SQLException
  {
    // Column layout, which must match the select lists: 1 ID, 2-4 sales employee, 5-7 second sales
    // employee, 8-10 gain competitor, 11-13 gain reason, 14-16 lost competitor, 17-19 lost reason,
    // 20 SYSTEMUSER_ID, 21 TIMESTAMP. The caller passes the index of the first sales employee
    // column.
    long id = rs.getLong(index++);
    if (rs.wasNull())
    {
      contractcustomergainloss.setSalesEmployee(null);
      // With the outer join absent, the ID is null. The two dependent columns are skipped unread
      // so that the next group still starts at the right index. Every block below follows the same
      // three-column rule.
      index++;
      index++;
    }
    else
    {
      contractcustomergainloss.setSalesEmployee(new Employee(id));
      contractcustomergainloss.getSalesEmployee().setEmployeeNumber(rs.getLong(index++));
      contractcustomergainloss.getSalesEmployee().setName(rs.getString(index++));
    }
    id = rs.getLong(index++);
    if (rs.wasNull())
    {
      contractcustomergainloss.setSalesEmployee2(null);
      index++;
      index++;
    }
    else
    {
      contractcustomergainloss.setSalesEmployee2(new Employee(id));
      contractcustomergainloss.getSalesEmployee2().setEmployeeNumber(rs.getLong(index++));
      contractcustomergainloss.getSalesEmployee2().setName(rs.getString(index++));
    }
    id = rs.getLong(index++);
    if (rs.wasNull())
    {
      contractcustomergainloss.setGainCompetitor(null);
      index++;
      index++;
    }
    else
    {
      contractcustomergainloss.setGainCompetitor(new Competitor(id));
      contractcustomergainloss.getGainCompetitor().setCode(rs.getString(index++));
      contractcustomergainloss.getGainCompetitor().setDescription(rs.getString(index++));
    }
    id = rs.getLong(index++);
    if (rs.wasNull())
    {
      contractcustomergainloss.setGainReason(null);
      index++;
      index++;
    }
    else
    {
      // The description comes from the sub-select column and is stored under the session's current
      // language. That is the same language bound to the select's parameters.
      contractcustomergainloss.setGainReason(new GainLostReason(id));
      contractcustomergainloss.getGainReason().setCode(rs.getString(index++));
      contractcustomergainloss.getGainReason().addDescription(
        new DescriptionObject('X', 
                              getSession().getCurrentLanguage(), 
                              rs.getString(index++)));
    }    
    id = rs.getLong(index++);
    if (rs.wasNull())
    {
      contractcustomergainloss.setLostCompetitor(null);
      index++;
      index++;
    }
    else
    {
      contractcustomergainloss.setLostCompetitor(new Competitor(id));
      contractcustomergainloss.getLostCompetitor().setCode(rs.getString(index++));
      contractcustomergainloss.getLostCompetitor().setDescription(rs.getString(index++));
    }
    id = rs.getLong(index++);
    if (rs.wasNull())
    {
      contractcustomergainloss.setLostReason(null);
      index++;
      index++;
    }
    else
    {
      contractcustomergainloss.setLostReason(new GainLostReason(id));
      contractcustomergainloss.getLostReason().setCode(rs.getString(index++));
      contractcustomergainloss.getLostReason().addDescription(
        new DescriptionObject('X', 
                              getSession().getCurrentLanguage(), 
                              rs.getString(index++)));
    }    
    contractcustomergainloss.setSystemUserID(rs.getLong(index++));
    // No increment here because this is the last column read. Adding a column after TIMESTAMP
    // needs an index++ here first.
    contractcustomergainloss.setTimestamp(rs.getTimestamp(index));
  }
  
  /**
   * Retrieves the data from database for the given object
   *  
   * @param stmt                        MANDATORY, the PreparedStatement for the retrieve operation.
   * @param contractcustomergainloss    MANDATORY, the object to retrieve from DB.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, ContractCustomerGainLoss contractcustomergainloss)
    throws SQLException
  {
    int index = 1;
    ResultSet rs = null;
    try
    {
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, contractcustomergainloss.getID());
      rs = stmt.executeQuery();
      if (! rs.next())
        return;
      // Start at column 2 because column 1 is CONTRACTCUSTOMER_ID, and the object passed in
      // already carries that ID. Passing 1 would shift every later read by one column.
      readDataIntoObject(rs, 2, contractcustomergainloss);
    }
    finally
    {
      DbUtils.close(rs);
    }
  }

  /**
   * Loads the details of the given object; this type has no details to load.
   *  
   * @param     contractcustomergainloss    MANDATORY, the object to retrieve from DB.
   * @throws    ServerArchipelException     Any exception occurred during database access or object interpretation.
   */
  @Override
  public void loadDetails(ContractCustomerGainLoss contractcustomergainloss)
    throws ServerArchipelException
  {
  }
  
  /**
   * Creates or Stores a ContractCustomerGainLoss object in the implemented storage location
   * 
   * @param stmt                        MANDATORY, PreparedStatement used for operation
   * @param contractcustomergainloss    MANDATORY, the ContractCustomerGainLoss object to be created or stored
   * @param sysUserID                   MANDATORY, the ID of the user who created or stored the data
   * @param createOperation             MANDATORY, a boolean indicating if it should 
   *                                       perform a create operation (true) 
   *                                       or a store operation (false) .
   * @return the new object's ID (if it was a create operation)
   * @throws SQLException any exception occurred during operation
   */
  public long createOrStore(PreparedStatement stmt, 
                            ContractCustomerGainLoss contractcustomergainloss, 
                            long sysUserID, 
                            boolean createOperation)
    throws SQLException
  {
    long id = 0;
    int index = 1;
    if (createOperation)
    {
      try
      {
        // On create, the key is the contract customer's ID already held by the object. Any failure
        // here is rethrown as an SQLException carrying only the resource-bundle message.
        id = contractcustomergainloss.getID();
      }
      catch (Exception ex)
      {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      // The ID is put on the object before the insert runs. If executeUpdate then fails, the
      // object still holds that ID.
      contractcustomergainloss.setID(id);
      // Insert binds the ID as parameter 1, ahead of the six foreign keys. Update binds it last,
      // for the where clause. Both statements have nine parameters.
      stmt.setLong(index++, contractcustomergainloss.getID());
    }    
    // A missing reference is stored as NUMERIC null. The six keys are bound in the same order as
    // the column lists of the insert and update statements.
    if (contractcustomergainloss.getSalesEmployee() == null)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, contractcustomergainloss.getSalesEmployee().getID());
    if (contractcustomergainloss.getSalesEmployee2() == null)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, contractcustomergainloss.getSalesEmployee2().getID());
    if (contractcustomergainloss.getGainCompetitor() == null)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, contractcustomergainloss.getGainCompetitor().getID());
    if (contractcustomergainloss.getGainReason() == null)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, contractcustomergainloss.getGainReason().getID());
    if (contractcustomergainloss.getLostCompetitor() == null)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, contractcustomergainloss.getLostCompetitor().getID());
    if (contractcustomergainloss.getLostReason() == null)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, contractcustomergainloss.getLostReason().getID());
    
    stmt.setLong(index++, sysUserID);
    // The timestamp is the application server's clock at the moment of binding, not the
    // database's.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (! createOperation)
      stmt.setLong(index, contractcustomergainloss.getID());
    int rows = stmt.executeUpdate();
    // An update that touches no row is reported as NO_DATA_FOUND. An insert is not checked this
    // way, and a store always returns 0.
    if ((! createOperation) && (rows == 0))
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    return id;
  }

  /**
   * Creates a ContractCustomerGainLoss object in the implemented storage location
   * 
   * @param stmt                        MANDATORY, PreparedStatement used for operation
   * @param contractcustomergainloss    MANDATORY, the ContractCustomerGainLoss object to be created
   * @param sysUserID                   MANDATORY, the ID of the user who created the data
   * @return the new object's ID
   * @throws SQLException any exception occurred during operation
   */
  @Override
  public long create(PreparedStatement stmt, ContractCustomerGainLoss contractcustomergainloss, long sysUserID)
    throws SQLException
  {
    return createOrStore(stmt, contractcustomergainloss, sysUserID, true);
  }

  /**
   * stores a ContractCustomerGainLoss object in the implemented storage location
   * 
   * @param stmt                        MANDATORY, PreparedStatement used for operation
   * @param contractcustomergainloss    MANDATORY, the ContractCustomerGainLoss object to be stored
   * @param sysUserID                   MANDATORY, the ID of the user who stored the data
   * @throws SQLException any exception occurred during operation
   */
  @Override
  public void store(PreparedStatement stmt, ContractCustomerGainLoss contractcustomergainloss, long sysUserID)
    throws SQLException
  {
    createOrStore(stmt, contractcustomergainloss, sysUserID, false);
  }

  /**
   * Returns the SQL statement needed to load all instances of ContractCustomerGainLoss
   * 
   * @return	the SQL statement needed to load all instances of ContractCustomerGainLoss
   */
  private static String getSQLSelectAll()
  {
    // The column order here is the contract with readDataIntoObject: ID, then three columns per
    // joined entity, then user and timestamp. The entities come in the order employee, second
    // employee, gain competitor, gain reason, lost competitor, lost reason, whatever order the
    // joins are written in.
    return
      " select CCGL.CONTRACTCUSTOMER_ID,\r\n" +
      "       E.EMPLOYEE_ID, E.EMPLOYEENUMBER, E.NAME,     \r\n" +
      "       E2.EMPLOYEE_ID, E2.EMPLOYEENUMBER, E2.NAME,  \r\n" +
      "       GC.COMPETITOR_ID, GC.CODE, GC.NAME,\r\n" +
      "       GR.GAINLOSTREASON_ID, GR.CODE,\r\n" +
      getCFsDescriptionSubSelect("GR.GAINLOSTREASON_ID", "GAINLOSTREASON") +
      ",        LC.COMPETITOR_ID, LC.CODE, LC.NAME,\r\n" +
      "       LR.GAINLOSTREASON_ID, LR.CODE,\r\n" +
      getCFsDescriptionSubSelect("LR.GAINLOSTREASON_ID", "GAINLOSTREASON") +
      ",        CCGL.SYSTEMUSER_ID, CCGL.timestamp\r\n" +
      "  from CONTRACTCUSTOMERGAINLOSS CCGL\r\n" +
      "  left outer join EMPLOYEE E\r\n" +
      "    on E.EMPLOYEE_ID = CCGL.SALESEMPLOYEE_ID\r\n" +
      "  left outer join EMPLOYEE E2\r\n" +
      "    on E2.EMPLOYEE_ID = CCGL.SALESEMPLOYEE2_ID\r\n" +
      "  left outer join GAINLOSTREASON GR\r\n" +
      "    on GR.GAINLOSTREASON_ID = CCGL.GAINREASON_ID\r\n" +
      "  left outer join GAINLOSTREASON LR\r\n" +
      "    on LR.GAINLOSTREASON_ID = CCGL.LOSTREASON_ID\r\n" +
      "  left outer join COMPETITOR GC\r\n" +
      "    on GC.COMPETITOR_ID = CCGL.GAINCOMPETITOR_ID\r\n" +
      "  left outer join COMPETITOR LC\r\n" +
      "    on LC.COMPETITOR_ID = CCGL.LOSTCOMPETITOR_ID\r\n" +
      " where 0 = 0 \r\n";
  }

  /**
   * Returns the SQL statement needed to load an instance of ContractCustomerGainLoss
   * 
   * @return the SQL statement needed to load an instance of ContractCustomerGainLoss
   */
  private static String getSQLSelectOneRecord()
  {
    // Same select list as getSQLSelectAll, so readDataIntoObject can read both. The single ID
    // placeholder follows the two language placeholders and is bound third.
    return
      " select CCGL.CONTRACTCUSTOMER_ID,\r\n" +
      "       E.EMPLOYEE_ID, E.EMPLOYEENUMBER, E.NAME,     \r\n" +
      "       E2.EMPLOYEE_ID, E2.EMPLOYEENUMBER, E2.NAME,  \r\n" +
      "       GC.COMPETITOR_ID, GC.CODE, GC.NAME,\r\n" +
      "       GR.GAINLOSTREASON_ID, GR.CODE,\r\n" +
      getCFsDescriptionSubSelect("GR.GAINLOSTREASON_ID", "GAINLOSTREASON") +
      ",        LC.COMPETITOR_ID, LC.CODE, LC.NAME,\r\n" +
      "       LR.GAINLOSTREASON_ID, LR.CODE,\r\n" +
      getCFsDescriptionSubSelect("LR.GAINLOSTREASON_ID", "GAINLOSTREASON") +
      ",        CCGL.SYSTEMUSER_ID, CCGL.TIMESTAMP \r\n" +
      "  from CONTRACTCUSTOMERGAINLOSS CCGL\r\n" +
      "  left outer join EMPLOYEE E                    \r\n" +
      "    on E.EMPLOYEE_ID = CCGL.SALESEMPLOYEE_ID    \r\n" +
      "  left outer join EMPLOYEE E2                   \r\n" +
      "    on E2.EMPLOYEE_ID = CCGL.SALESEMPLOYEE2_ID  \r\n" +
      "  left outer join GAINLOSTREASON GR             \r\n" +
      "    on GR.GAINLOSTREASON_ID = CCGL.GAINREASON_ID\r\n" +
      "  left outer join GAINLOSTREASON LR\r\n" +
      "    on LR.GAINLOSTREASON_ID = CCGL.LOSTREASON_ID\r\n" +
      "  left outer join COMPETITOR GC\r\n" +
      "    on GC.COMPETITOR_ID = CCGL.GAINCOMPETITOR_ID\r\n" +
      "  left outer join COMPETITOR LC\r\n" +
      "    on LC.COMPETITOR_ID = CCGL.LOSTCOMPETITOR_ID\r\n" +
      " where CCGL.CONTRACTCUSTOMER_ID = ? "; 
  }

  /**
   * Returns a String containing the SQL for creating an instance of ContractCustomerGainLoss. 
   * 
   * @return a String containing the SQL for creating an instance of ContractCustomerGainLoss.
   */
  private static String getSQLInsert()
  {
    // Nine placeholders, matching the nine columns in this order. The ID comes first, as bound by
    // createOrStore on create.
    return " insert into CONTRACTCUSTOMERGAINLOSS " + 
                 " (" + 
                 "CONTRACTCUSTOMER_ID, " + 
                 "SALESEMPLOYEE_ID, " + 
                 "SALESEMPLOYEE2_ID, " + 
                 "GAINCOMPETITOR_ID, " + 
                 "GAINREASON_ID, " + 
                 "LOSTCOMPETITOR_ID, " + 
                 "LOSTREASON_ID, " + 
                 "SYSTEMUSER_ID, " + 
                 "TIMESTAMP" + 
                 " ) " + 
                 " values ( " + getParams(9) + " )";
  }

  /**
   * Returns a String containing the SQL for updating an instance of ContractCustomerGainLoss. 
   * 
   * @return a String containing the SQL for updating an instance of ContractCustomerGainLoss.
   */
  private static String getSQLUpdate()
  {
    // The ID is the ninth and last placeholder, in the where clause, after SYSTEMUSER_ID and
    // TIMESTAMP.
    return
      " update CONTRACTCUSTOMERGAINLOSS " +
      " set " + 
        " SALESEMPLOYEE_ID = ?, " + 
        "SALESEMPLOYEE2_ID = ?, " + 
        "GAINCOMPETITOR_ID = ?, " + 
        "GAINREASON_ID = ?, " + 
        "LOSTCOMPETITOR_ID = ?, " + 
        "LOSTREASON_ID = ?, " + 
        "SYSTEMUSER_ID = ?, " + 
        "TIMESTAMP = ? " + 
        " where CONTRACTCUSTOMER_ID = ? ";
  }

  /**
   * Creates or stores the given contract customer gain-loss information.
   * 
   * @param    contractcustomergainloss    MANDATORY, the gain-loss information to create or store
   * @throws   ServerArchipelException     any exception occurred during operation
   */
  @Override
  public void createOrStoreContractCustomerGainLoss(ContractCustomerGainLoss contractcustomergainloss)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = null;
    try
    {
      // Single merge statement that updates the row for this ID if one exists, and inserts it
      // otherwise. The object's ID must already be set, because no new ID is generated here.
      sqlStatement = getSQLforCreateOrStoreContractCustomerGainLoss();
      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      // Nine parameters in the order of the merge's select-from-dual list: ID, six foreign keys,
      // user, timestamp.
      stmt.setLong(index++, contractcustomergainloss.getID());
      if (contractcustomergainloss.getSalesEmployee() == null)
        stmt.setNull(index++, Types.NUMERIC);
      else
        stmt.setLong(index++, contractcustomergainloss.getSalesEmployee().getID());
      if (contractcustomergainloss.getSalesEmployee2() == null)
        stmt.setNull(index++, Types.NUMERIC);
      else
        stmt.setLong(index++, contractcustomergainloss.getSalesEmployee2().getID());
      if (contractcustomergainloss.getGainCompetitor() == null)
        stmt.setNull(index++, Types.NUMERIC);
      else
        stmt.setLong(index++, contractcustomergainloss.getGainCompetitor().getID());
      if (contractcustomergainloss.getGainReason() == null)
        stmt.setNull(index++, Types.NUMERIC);
      else
        stmt.setLong(index++, contractcustomergainloss.getGainReason().getID());
      if (contractcustomergainloss.getLostCompetitor() == null)
        stmt.setNull(index++, Types.NUMERIC);
      else
        stmt.setLong(index++, contractcustomergainloss.getLostCompetitor().getID());
      if (contractcustomergainloss.getLostReason() == null)
        stmt.setNull(index++, Types.NUMERIC);
      else
        stmt.setLong(index++, contractcustomergainloss.getLostReason().getID());
      // The writer is taken from the session's user profile, unlike store, where the caller passes
      // the user ID.
      stmt.setLong(index++, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
      // The affected row count is not checked. Insert and update both count as success.
      stmt.execute();
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(stmt);
    }    
  }

  /**
   * Returns a String containing the SQL for creating or updating an instance of ContractCustomerGainLoss. 
   * 
   * @return a String containing the merge SQL for creating or updating an instance of ContractCustomerGainLoss.
   */
  private String getSQLforCreateOrStoreContractCustomerGainLoss()
  {
    // The bound values are wrapped as a one-row select from dual, so the same nine parameters feed
    // both the update branch and the insert branch.
    return
      "merge into CONTRACTCUSTOMERGAINLOSS CCGAINLOSS                                             \r\n" +
      "           using (select ? CONTRACTCUSTOMER_ID, ? SALESEMPLOYEE_ID, ? SALESEMPLOYEE2_ID,              \r\n" +
      "                         ? GAINCOMPETITOR_ID, ? GAINREASON_ID, ? LOSTCOMPETITOR_ID, ? LOSTREASON_ID,  \r\n" +
      "                         ? SYSTEMUSER_ID, ? TIMESTAMP from dual ) X     \r\n" +
      "           on (CCGAINLOSS.CONTRACTCUSTOMER_ID = X.CONTRACTCUSTOMER_ID)  \r\n" +
      "           when matched then                                            \r\n" +
      "            update                                                      \r\n" +
      "               set                                                      \r\n" +
      "                CCGAINLOSS.SALESEMPLOYEE_ID = X.SALESEMPLOYEE_ID,       \r\n" +
      "                CCGAINLOSS.SALESEMPLOYEE2_ID = X.SALESEMPLOYEE2_ID,     \r\n" +
      "                CCGAINLOSS.GAINCOMPETITOR_ID = X.GAINCOMPETITOR_ID,     \r\n" +
      "                CCGAINLOSS.GAINREASON_ID = X.GAINREASON_ID,             \r\n" +
      "                CCGAINLOSS.LOSTCOMPETITOR_ID = X.LOSTCOMPETITOR_ID,     \r\n" +
      "                CCGAINLOSS.LOSTREASON_ID = X.LOSTREASON_ID,             \r\n" +
      "                CCGAINLOSS.SYSTEMUSER_ID = X.SYSTEMUSER_ID,             \r\n" +
      "                CCGAINLOSS.TIMESTAMP =  X.TIMESTAMP                     \r\n" +
      "           when not matched then                                        \r\n" +
      "            insert                                                      \r\n" +
      "              (CCGAINLOSS.CONTRACTCUSTOMER_ID,                          \r\n" +
      "               CCGAINLOSS.SALESEMPLOYEE_ID,                             \r\n" +
      "               CCGAINLOSS.SALESEMPLOYEE2_ID,                            \r\n" +
      "               CCGAINLOSS.GAINCOMPETITOR_ID,                            \r\n" +
      "               CCGAINLOSS.GAINREASON_ID,                                \r\n" +
      "               CCGAINLOSS.LOSTCOMPETITOR_ID,                            \r\n" +
      "               CCGAINLOSS.LOSTREASON_ID,                                \r\n" +
      "               CCGAINLOSS.SYSTEMUSER_ID,                                \r\n" +
      "               CCGAINLOSS.TIMESTAMP)                                    \r\n" +
      "            values                                                      \r\n" +
      "             ( X.CONTRACTCUSTOMER_ID,                                   \r\n" +
      "               X.SALESEMPLOYEE_ID,                                      \r\n" +
      "               X.SALESEMPLOYEE2_ID,                                     \r\n" +
      "               X.GAINCOMPETITOR_ID,                                     \r\n" +
      "               X.GAINREASON_ID,                                         \r\n" +
      "               X.LOSTCOMPETITOR_ID,                                     \r\n" +
      "               X.LOSTREASON_ID,                                         \r\n" +
      "               X.SYSTEMUSER_ID,                                         \r\n" +
      "               X.TIMESTAMP)";
  }

}
