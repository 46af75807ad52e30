/*
 * Reads and writes MAATEMPLATEDETAIL rows. Each row links a template header to a template
 * attribute and carries disable and hide flags and a decrease adjustment percent. The constructor
 * builds the SQL strings held in inherited fields, and loadInfo and createOrStore bind and read
 * columns in the exact order those strings list them, so a column list and its binding code must
 * change together. The query methods take the connection from Transaction, map each row into
 * business objects or DTOs, pass failures to ExceptionHandlerServer and close the result set and
 * statement in finally. Boolean columns hold "Y" or "N".
 */
package obvatia.dal.mobile;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.mobile.MAATemplateAttribute;
import obvatia.bl.mobile.MAATemplateDetail;
import obvatia.bl.mobile.MAATemplateHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.MAATDetailDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Repository;

/**
 * This class implements operations on MAATemplateDetail BL object
 *
 */
@Repository
public final class PDMAATemplateDetail extends PersistenceDelegate<MAATemplateDetail> implements IPDMAATemplateDetail {
  /**
   * Loads invoice line type descriptions. It is bound to INVOICELINETYPE_DESC in initialize and
   * used by getCurrentTemplateDescriptionDetailsList for each row that has a line type.
   */
  private final DescriptionObjectPDHelper pdDescriptionObject;

  public PDMAATemplateDetail(DescriptionObjectPDHelper pdDescriptionObject) {
    this.pdDescriptionObject = pdDescriptionObject;

    // The statements go into inherited fields, and the parameter positions in createOrStore and
    // loadInfo follow these texts. The "for update" in LOCK_AND_GET_UPD_INFO locks the selected
    // row until its transaction ends.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = " delete from MAATEMPLATEDETAIL where MAATEMPLATEDETAIL_ID = ? ";
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO =
        " select SYSTEMUSER_ID, TIMESTAMP from MAATEMPLATEDETAIL where MAATEMPLATEDETAIL_ID = ? for update ";
  }
  
  /**
   * Runs once after injection, so the helper is tied to its table before any description lookup.
   */
  @PostConstruct
  public void initialize(){
    pdDescriptionObject.initialize("INVOICELINETYPE_DESC");
  }

  /**
   * Builds the select from the criteria, runs it and maps every row to a detail that holds only ID
   * references to its header and attribute.
   */
  @Override
  public ArrayList<MAATemplateDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // take connection
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<MAATemplateDetail> al = null;

    try {
      // prepare statement
      String sqlStatement = getSQLSelectAll();

      // getSQLWhere may return null when there is nothing to filter. The base select ends in
      // "where 0 = 0", so a fragment such as "X = ?" can always be added as "... where 0 = 0 AND X
      // = ?".
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);

      // Variables are bound only when a fragment was added, since without one the statement has no
      // placeholders.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      // fetch rows
      rs = stmt.executeQuery();
      // The fetch size only sets the starting capacity; it may be 0 and the list still grows.
      al = new ArrayList<MAATemplateDetail>(rs.getFetchSize());
      while (rs.next()) {
        // Positions follow getSQLSelectAll: 1 id, 2 header, 3 attribute, 4 disable, 5 hide, 6
        // percent, 7 user, 8 timestamp.
        int index = 1;
        MAATemplateDetail maatemplatedetail = new MAATemplateDetail(rs.getLong(index++));

        // getLong yields 0 for SQL NULL, and there is no wasNull check here, so a null link
        // becomes a reference with ID 0.
        maatemplatedetail.setMaaTemplateHeader(new MAATemplateHeader(rs.getLong(index++)));
        maatemplatedetail.setMaaTemplateAttribute(new MAATemplateAttribute(rs.getLong(index++)));
        // Only an exact "Y" gives true; "N", null or any other value give false.
        maatemplatedetail.setDisable("Y".equals(rs.getString(index++)));
        maatemplatedetail.setHide("Y".equals(rs.getString(index++)));
        maatemplatedetail.setDecreaseAdjustmentPercent(rs.getDouble(index++));
        maatemplatedetail.setSystemUserID(rs.getLong(index++));
        maatemplatedetail.setTimestamp(rs.getTimestamp(index++));
        al.add(maatemplatedetail);
      }
    } catch (Exception e) {
      // Every exception, runtime ones included, goes to the handler. If it returns rather than
      // throws, al is returned as it stands: null if the failure came before the query ran,
      // otherwise the rows read so far.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  /**
   * Expects the LOAD statement with its single placeholder, binds the object's ID and fills the
   * same object from the row.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, MAATemplateDetail maatemplatedetail) throws SQLException {

    // index is shared between binding and reading. After binding parameter 1 it is 2, which is the
    // header column, so column 1 (the ID already known) is skipped.
    int index = 1;
    ResultSet rs = null;

    try {
      stmt.setLong(index++, maatemplatedetail.getID());

      rs = stmt.executeQuery();
      if (rs.next()) {
        long maatHeaderId = rs.getLong(index++);
        // wasNull separates SQL NULL from a real 0, so a missing link becomes null instead of an
        // ID 0 reference.
        if (rs.wasNull()) {
          maatemplatedetail.setMaaTemplateHeader(null);
        } else {
          maatemplatedetail.setMaaTemplateHeader(new MAATemplateHeader(maatHeaderId));
        }
        long maatAttributeId = rs.getLong(index++);
        if (rs.wasNull()) {
          maatemplatedetail.setMaaTemplateAttribute(null);
        } else {
          maatemplatedetail.setMaaTemplateAttribute(new MAATemplateAttribute(maatAttributeId));
        }

        maatemplatedetail.setDisable("Y".equals(rs.getString(index++)));
        maatemplatedetail.setHide("Y".equals(rs.getString(index++)));
        maatemplatedetail.setDecreaseAdjustmentPercent(rs.getDouble(index++));
        maatemplatedetail.setSystemUserID(rs.getLong(index++));
        maatemplatedetail.setTimestamp(rs.getTimestamp(index++));
      } else {
        // No matching row raises NO_DATA_FOUND as the vendor code, the third argument of the
        // SQLException constructor.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } finally {
      DbUtils.close(rs);
    }
  }

  /**
   * Returns one DTO per distinct header, attribute and flag combination reached through the listed
   * customers' extra info. Only attributes with a non-null ROUTEASSISTANTVERSION are included.
   */
  @Override
  public List<MAATDetailDTO> getAllMAATemplateDetailsForRA(List<Long> customerIDList)
      throws ServerArchipelException {
    // A null or empty list returns an empty list without using the database, so no empty customer
    // condition is ever built.
    if (customerIDList == null || customerIDList.isEmpty()) {
      return new ArrayList<MAATDetailDTO>();
    }
    Connection conn = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    int index = 1;
    List<MAATDetailDTO> maaTDetailDTOList = new ArrayList<MAATDetailDTO>();
    MAATDetailDTO maatdDTO = null;
    try {
      // No parameters are bound afterwards, so the customer condition text must carry the IDs
      // itself. "distinct" merges rows when several customers share one header.
      sqlStatement = "select distinct MAATD.MAATEMPLATEHEADER_ID, "
          + "      MAATA.INTERNALNAME, "
          + "      MAATA.INVOICELINETYE_ID, "
          + "      MAATD.DISABLE, "
          + "      MAATD.HIDE, "
          + "      MAATD.DECREASEADJUSTPERCENT "
          + " from MAATEMPLATEDETAIL    MAATD, "
          + "      MAATEMPLATEATTRIBUTE MAATA, "
          + "      CUSTOMEREXTRAINFO    CEI, "
          + "      MAATEMPLATEHEADER    MAATH "
          + "where CEI.RAATEMPLATEHEADER_ID = MAATD.MAATEMPLATEHEADER_ID "
          + "and MAATD.MAATEMPLATEATTRIBUTE_ID = MAATA.MAATEMPLATEATTRIBUTE_ID "
          + "and MAATH.MAATEMPLATEHEADER_ID = MAATD.MAATEMPLATEHEADER_ID "
          + "  and MAATA.ROUTEASSISTANTVERSION is not null "
          + " and "
          + prepareConditionsForSqlInSplitted("CEI.CUSTOMER_ID", customerIDList, customerIDList.size());
      stmt = conn.prepareStatement(sqlStatement);
      rs = stmt.executeQuery();
      while (rs.next()) {
        index = 1;
        maatdDTO = new MAATDetailDTO();
        maatdDTO.setMaaTemplateHeaderID(rs.getLong(index++));
        maatdDTO.setInternalName(rs.getString(index++));
        // getInt gives 0 when the attribute has no invoice line type.
        maatdDTO.setInvoiceLineType(rs.getInt(index++));
        maatdDTO.setDisable("Y".equals(rs.getString(index++)));
        maatdDTO.setHide("Y".equals(rs.getString(index++)));
        maatdDTO.setDecreaseAdjustPercent(rs.getDouble(index++));
        maaTDetailDTOList.add(maatdDTO);
      }
    } catch (SQLException e) {
      // Only SQLException is passed to the handler; runtime exceptions propagate after the finally
      // block closes the resources.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return maaTDetailDTOList;
  }

  /**
   * Shared by create and store. stmt must be the CREATE or STORE statement prepared from this
   * class's strings, and the header and attribute must be non-null, because their IDs are read
   * unguarded.
   */
  public long createOrStore(PreparedStatement stmt, MAATemplateDetail maatemplatedetail, long sysUserID, boolean createOperation) throws SQLException {

    long id = 0;
    int index = 1;

    // On create, the new ID comes from getTableNextID and is written back into the object before
    // it is bound as parameter 1. A failed lookup becomes an SQLException with a localized
    // message.
    if (createOperation) {
      try {
        id = getTableNextID("MAATEMPLATEDETAIL");
      } catch (Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }

      maatemplatedetail.setID(id);
      stmt.setLong(index++, maatemplatedetail.getID());
    }

    stmt.setLong(index++, maatemplatedetail.getMaaTemplateHeader().getID());
    stmt.setLong(index++, maatemplatedetail.getMaaTemplateAttribute().getID());
    stmt.setString(index++, maatemplatedetail.isDisable() ? "Y" : "N");
    stmt.setString(index++, maatemplatedetail.isHide() ? "Y" : "N");
    stmt.setDouble(index++, maatemplatedetail.getDecreaseAdjustmentPercent());
    stmt.setLong(index++, sysUserID);
    // The timestamp is the server clock at bind time, not a value taken from the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // Update: index starts at 1 and seven setters move it to 8, the where-clause ID. Insert: the
    // ID took position 1, so the same setters fill positions 2 to 8.
    if (!createOperation) {
      stmt.setLong(index, maatemplatedetail.getID());
    }

    int rows = stmt.executeUpdate();
    // An update that matches no row reports NO_DATA_FOUND. An insert returns the new ID, and an
    // update returns 0.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, MAATemplateDetail maatemplatedetail, long sysUserID) throws SQLException {
    return createOrStore(stmt, maatemplatedetail, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, MAATemplateDetail maatemplatedetail, long sysUserID) throws SQLException {
    createOrStore(stmt, maatemplatedetail, sysUserID, false);
  }

  /**
   * Get a string representing a SQL select statement for selecting all columns of the MAATEMPLATEDETAIL busisness entity
   */
  private static String getSQLSelectAll() {
    return " select MAATEMPLATEDETAIL_ID, MAATEMPLATEHEADER_ID, MAATEMPLATEATTRIBUTE_ID, DISABLE, "
        + "HIDE, DECREASEADJUSTPERCENT, SYSTEMUSER_ID, TIMESTAMP "
        + " from MAATEMPLATEDETAIL " + " where 0 = 0 ";
  }

  /**
   * Get a String representing a SQL select statement for selecting all columns of the MAATEMPLATEDETAIL business entity
   * having a where clause the will identify a record based on the values of the primary key attributes.
   */
  private static String getSQLSelectOneRecord() {
    return " select MAATEMPLATEDETAIL_ID, MAATEMPLATEHEADER_ID, MAATEMPLATEATTRIBUTE_ID, DISABLE, "
        + "HIDE, DECREASEADJUSTPERCENT, SYSTEMUSER_ID, TIMESTAMP "
        + " from MAATEMPLATEDETAIL " + " where MAATEMPLATEDETAIL_ID = ? ";
  }

  /**
   * Get a string representing a SQL insert statement for inserting a record into the MAATEMPLATEDETAIL table.
   */
  private static String getSQLInsert() {
    return " insert into MAATEMPLATEDETAIL "
        + " (MAATEMPLATEDETAIL_ID, MAATEMPLATEHEADER_ID, MAATEMPLATEATTRIBUTE_ID, DISABLE, "
        + "HIDE, DECREASEADJUSTPERCENT, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(8) + " )";
  }

  /**
   * Get a String representing a SQL update statement for updating a record in the MAATEMPLATEDETAIL table.
   */
  private static String getSQLUpdate() {
    // The ID is not in the set list and sits in the where clause, so it is bound last.
    return " update MAATEMPLATEDETAIL "
        + " set  MAATEMPLATEHEADER_ID = ?, MAATEMPLATEATTRIBUTE_ID = ?, DISABLE = ?, HIDE = ?, "
        + "DECREASEADJUSTPERCENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where MAATEMPLATEDETAIL_ID = ? ";
  }

  /**
   * Returns all details of one header, each with its attribute's description, flags and invoice
   * line type filled from a join.
   */
  @Override
  public List<MAATemplateDetail> getCurrentTemplateDescriptionDetailsList(long templateHeaderID)
      throws ServerArchipelException {
    Connection conn = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    int index = 1;
    List<MAATemplateDetail> maatDetailsList = new ArrayList<MAATemplateDetail>();
    MAATemplateDetail maatd = null;
    try {
      // The description sub-select sits in the column list, ahead of the where clause. Its
      // placeholder therefore comes first in the text, so the language ID is bound at 1 and the
      // header ID at 2.
      sqlStatement = "select MAATD.MAATEMPLATEDETAIL_ID, "
          + "      MAATD.MAATEMPLATEHEADER_ID, "
          + "      MAATD.MAATEMPLATEATTRIBUTE_ID, "
          + "      MAATA.DESCRIPTION, "
          + "      MAATA.DISABLE, "
          + "      MAATA.HIDE, "
          + "      MAATA.DECREASEADJUSTMENTLIMIT, "
          + "      MAATA.INVOICELINETYE_ID, "
          + "      MAATD.DISABLE, "
          + "      MAATD.HIDE, "
          + "      MAATD.DECREASEADJUSTPERCENT,"
          +  getCFsDescriptionSubSelect("MAATA.INVOICELINETYE_ID", "INVOICELINETYPE") + "InvoiceLineDesc "
          + " from MAATEMPLATEATTRIBUTE MAATA "
          + " join MAATEMPLATEDETAIL MAATD "
          + "   on MAATD.MAATEMPLATEATTRIBUTE_ID = MAATA.MAATEMPLATEATTRIBUTE_ID "
          + "where MAATD.MAATEMPLATEHEADER_ID = ?";
      stmt = conn.prepareStatement(sqlStatement);
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index, templateHeaderID);
      rs = stmt.executeQuery();
      while (rs.next()) {
        index = 1;

        maatd = new MAATemplateDetail(rs.getLong(index++));
        maatd.setMaaTemplateHeader(new MAATemplateHeader(rs.getLong(index++)));
        maatd.setMaaTemplateAttribute(new MAATemplateAttribute(rs.getLong(index++)));
        // Set MAATemplateAttribute attributes
        maatd.getMaaTemplateAttribute().setDescription(rs.getString(index++));
        maatd.getMaaTemplateAttribute().setDisable("Y".equals(rs.getString(index++)));
        maatd.getMaaTemplateAttribute().setHide("Y".equals(rs.getString(index++)));
        // DECREASEADJUSTMENTLIMIT is read as a "Y" flag, like the other flag columns.
        maatd.getMaaTemplateAttribute().setDecreaseAdjustmentLimit("Y".equals(rs.getString(index++)));
        int invoiceLineTypeID = rs.getInt(index++);
        // 0 means no line type (getInt maps NULL to 0). Only then is a line type built and its
        // descriptions loaded, which is one helper call per such row.
        if (invoiceLineTypeID != 0) {
          maatd.getMaaTemplateAttribute().setInvoiceLineType(new InvoiceLineType(invoiceLineTypeID));
          maatd.getMaaTemplateAttribute().getInvoiceLineType().setAllDescriptions(pdDescriptionObject.loadDescriptions(invoiceLineTypeID));
        }
        // Set MaaTemplateDatail attributes
        maatd.setDisable("Y".equals(rs.getString(index++)));
        maatd.setHide("Y".equals(rs.getString(index++)));
        maatd.setDecreaseAdjustmentPercent(rs.getDouble(index++));
        // Set language depended description at the end
        String ivlDescription = rs.getString(index++);
        if (ivlDescription != null && maatd.getMaaTemplateAttribute().getInvoiceLineType() != null){
          maatd.getMaaTemplateAttribute().getInvoiceLineType().setDescription(ivlDescription);
        }
        maatDetailsList.add(maatd);
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return maatDetailsList;
  }

  /**
   * Deletes every detail of the header in one statement; matching no rows is not an error.
   */
  @Override
  public void removeAllMAATDetails(long templateHeaderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtDeleteAll = null;
    try {
      stmtDeleteAll = con.prepareStatement(" DELETE FROM MAATEMPLATEDETAIL MAATD "
          + " WHERE MAATD.MAATEMPLATEHEADER_ID = ? ");
      stmtDeleteAll.setLong(1, templateHeaderID);
      stmtDeleteAll.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      // Failures while closing also go to the handler, so they are not lost if the delete itself
      // succeeded.
      try {
        if (stmtDeleteAll != null) {
          stmtDeleteAll.close();
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

  }
}
