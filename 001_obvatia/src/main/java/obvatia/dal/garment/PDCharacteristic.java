/*
 * Reads and writes characteristic rows in the CHARACTERISTIC table over JDBC, using the connection
 * from Transaction. It also handles their language descriptions, through a description helper and
 * batch queries on CHARACTERISTIC_DESC, and their predefined values in CHARACTERISTICPREDEFVALUE.
 * Single-record create, store and load bind parameters by position into SQL strings assigned in
 * the constructor. After a create or store, the predefined values are written in a separate step.
 * Query methods join templates and template lines to list characteristics by template type,
 * dialog, or treatment type of the current business unit, and often complete each found row with
 * further loadInfo calls. Batch loaders fill maps keyed by characteristic ID in one query each;
 * exceptions go to ExceptionHandlerServer and statements are closed in finally blocks.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for Characteristic objects. create, store and loadInfo receive a prepared
 * statement and must bind or read columns in exactly the order of the insert, update and
 * single-record select strings set in the constructor.
 */
@Repository
public final class PDCharacteristic extends PersistenceDelegate<Characteristic> implements IPDCharacteristic
{

  /**
   * Injected helper for the CHARACTERISTIC_DESC table; loadInfo reads descriptions through it and
   * createOrStore writes them through it.
   */
  private final DescriptionObjectPDHelper pdDescriptionObject;
  /**
   * Deletes every predefined value of one characteristic in a single statement; the store path
   * uses it before inserting the current list again.
   */
  private static final String REMOVE_ALL_CHARACTERISTICPREDEFVALUE =
    "delete from CHARACTERISTICPREDEFVALUE where CHARACTERISTIC_ID = ?";
  
  /**
   * Eight placeholders, which addAllCharacteristicPredefValues binds as positions 1 to 8 in this
   * column order.
   */
  private static final String ADD_CHARACTERISTICPREDEFVALUE =
   "insert into CHARACTERISTICPREDEFVALUE ( CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, " +
   "SEQUENCENUMBER,  NUMBERVALUE, STRINGVALUE, SYSTEMUSER_ID, TIMESTAMP, DEFAULTVALUE) values ("+ getParams(8) + ")";

  /**
   * Ordered by sequence number, so the loaded list keeps the stored sequence of values.
   */
  private static final String LOAD_ALL_CHARACTERISTICPREDEFVALUE =
    " SELECT CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER,  NUMBERVALUE, STRINGVALUE, " +
    "SYSTEMUSER_ID, TIMESTAMP, DEFAULTVALUE  from CHARACTERISTICPREDEFVALUE where CHARACTERISTIC_ID = ? " +
		" order by sequencenumber";
  
  /**
   * Assigns the inherited CREATE, STORE, REMOVE and LOAD strings once. If a column is added to the
   * insert or update, createOrStore must bind it at the matching position.
   */
  @Autowired
  public PDCharacteristic(DescriptionObjectPDHelper pdDescriptionObject)
  {
    this.pdDescriptionObject = pdDescriptionObject;
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
  }

  @PostConstruct
  public void initialize()
  {
    // Runs after injection and gives the helper the description table name before any load or
    // store uses it.
    pdDescriptionObject.initialize("CHARACTERISTIC_DESC");
  }
  
  /**
   * Not static, because the description subselect depends on the session's current language. The
   * trailing "0 = 0" lets getCollection append " AND ..." clauses without checking whether a where
   * condition exists yet. DESCRIPTION comes out as column 14, between DEFDATEVALUE and
   * SYSTEMUSER_ID, and getCollection reads it in that order.
   */
  private String getSQLSelectAll()
  {
    return "SELECT " +
              " CHARACTERISTIC_ID, CODE, ACTIVE, " +
              " DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE, " +
              " MINVALUE, MAXVALUE, DEFNUMBERVALUE, DEFSTRINGVALUE, DEFDATEVALUE, " +              
              getCFsDescriptionSubSelect("CHARACTERISTIC.CHARACTERISTIC_ID", "CHARACTERISTIC" ,String.valueOf( getSession().getCurrentLanguage().getID())) +
              " as DESCRIPTION " +       
              " ,SYSTEMUSER_ID, TIMESTAMP, DIALOG_ID, TOOLTIP " +
              " FROM CHARACTERISTIC " +              
              " where " +
              " 0 = 0 ";
  }

  /**
   * Used for LOAD. It has 17 columns and no DESCRIPTION column, because loadInfo fetches
   * descriptions through the helper instead.
   */
  private static String getSQLSelectOneRecord()
  {
    return "SELECT " +
              " CHARACTERISTIC_ID, CODE, ACTIVE, " +
              " DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE, " +
              " MINVALUE, MAXVALUE, DEFNUMBERVALUE, DEFSTRINGVALUE, DEFDATEVALUE, " +
              " SYSTEMUSER_ID, TIMESTAMP, DIALOG_ID, TOOLTIP" +
              " FROM CHARACTERISTIC " +
             " where " +
              " CHARACTERISTIC_ID = ? ";
  }
  
  /**
   * 17 placeholders with CHARACTERISTIC_ID first, matching the create branch of createOrStore,
   * which binds the new ID at position 1.
   */
  private static String getSQLInsert()
  {
    return "insert into CHARACTERISTIC " +
           " ( CHARACTERISTIC_ID, CODE, ACTIVE, " +
           " DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE, " +           
           " MINVALUE, MAXVALUE, DEFNUMBERVALUE, DEFSTRINGVALUE, DEFDATEVALUE, " +
           "  SYSTEMUSER_ID, TIMESTAMP, DIALOG_ID, TOOLTIP ) " +
           " values " +
           " ( " + getParams(17)+" )";
  }
  
  /**
   * 16 SET placeholders followed by the ID as parameter 17. On store, createOrStore therefore
   * skips the ID at the start and binds it last.
   */
  private static String getSQLUpdate()
  {
    return "update CHARACTERISTIC SET " +
           " CODE = ?, " +
           " ACTIVE = ?, " +  
           "  DATATYPE = ?, " +
           "  LENGTH = ?, " +
           "  DECIMALS = ?, " +
           "  MANDATORY = ?, " +
           "  KEEPVALUE = ?, " +
           "  MINVALUE = ?, " +
           "  MAXVALUE = ?, " +
           "  DEFNUMBERVALUE = ?, " +
           "  DEFSTRINGVALUE = ?," +
           " DEFDATEVALUE = ?, " +
           "  SYSTEMUSER_ID = ?," +
           " TIMESTAMP = ?,"+
           " DIALOG_ID = ?,"+
           " TOOLTIP = ?" +
           "  where CHARACTERISTIC_ID = ? ";

  }

  private static String getSQLDelete()
  {
    // Only the CHARACTERISTIC row is deleted here; predefined values and descriptions are not
    // touched by this statement.
    return "delete from CHARACTERISTIC where CHARACTERISTIC_ID = ? ";
  }
  
  private static String getSQLDeleteCharacteristicTemplateLine()
  {
    // Two parameters: the template ID first, then the characteristic ID.
    return "DELETE FROM CHARACTERISTICSTEMPLINE\r\n" +
           " WHERE CHARACTERISTICSTEMPLATE_ID = ?\r\n" +
           "   AND CHARACTERISTIC_ID = ? "; 
  }


  /**
   * Lists characteristics matching sc. Each row is built in full from one query, including the
   * description for the current language, but without predefined values. A null sc gives every
   * characteristic.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      try
      {
        String sqlStatement = getSQLSelectAll();
        // The excludeFlexFields condition is a marker, not a column filter. It drops every
        // characteristic used on a line of a type 2 template that has a dialog.
        if (sc != null && sc.getConditionForField("excludeFlexFields") != null)
        {
          sqlStatement += " AND NOT EXISTS\r\n" +
                          " (SELECT 1\r\n" +
                          "          FROM CHARACTERISTICSTEMPLATE CT, CHARACTERISTICSTEMPLINE CTL\r\n" +
                          "         WHERE CT.CHARACTERISTICSTEMPLATE_ID =\r\n" +
                          "               CTL.CHARACTERISTICSTEMPLATE_ID\r\n" +
                          "           AND CTL.CHARACTERISTIC_ID = CHARACTERISTIC.CHARACTERISTIC_ID\r\n" +
                          "           AND CT.DIALOG_ID IS NOT NULL\r\n" +
                          "           AND CT.TYPE = 2)";
          // The marker is taken out of sc before getSQLWhere runs, so it acts only through the NOT
          // EXISTS clause above.
          sc.removeCondition("excludeFlexFields", 1, Boolean.valueOf(true), 9);
        }
        String sqlWhere = getSQLWhere(sc);
        if (sqlWhere != null)
        {
          // The where clause is wrapped in an EXISTS over a second CHARACTERISTIC aliased CT. This
          // is why getDBColumnByProperty maps CODE and DIALOG_ID to CT columns.
          sqlStatement = sqlStatement.concat(" AND EXISTS (SELECT 1 FROM CHARACTERISTIC CT WHERE CT.CHARACTERISTIC_ID = CHARACTERISTIC.CHARACTERISTIC_ID AND " + sqlWhere + ")");
        }
        stmt = con.prepareStatement(sqlStatement);
        // Parameters are bound only when a where clause was produced; without one the statement
        // has no placeholders.
        if (sqlWhere != null)
        {
          doBindVariables(stmt, sc);
        }
        rs = stmt.executeQuery();
        // The fetch size serves only as the starting capacity; the list still grows with every row
        // read.
        al = new ArrayList(rs.getFetchSize());
        while (rs.next())
        {
          // Column positions follow getSQLSelectAll: ID at 1, and the Y/N flags ACTIVE, MANDATORY
          // and KEEPVALUE at 3, 7 and 8.
          int index = 1;
          Characteristic characteristic;
          characteristic = new Characteristic(rs.getLong(index++));
          characteristic.setCode(rs.getString(index++));
          characteristic.setActive ("Y".equals(rs.getString(index++)));
      		  characteristic.setDatatype(rs.getInt(index++));
      		  characteristic.setLength(rs.getInt(index++));
      		  characteristic.setDecimals(rs.getInt(index++));
   		      characteristic.setMandatory("Y".equals(rs.getString(index++)));
      		  characteristic.setKeepValue("Y".equals(rs.getString(index++)));
                 
          // getDouble returns 0 for SQL NULL, so wasNull is what tells a stored 0.0 from a missing
          // bound. For example, a NULL MINVALUE gives null, while a stored 0 gives 0.0.
          double d = rs.getDouble(index++);
          if (rs.wasNull()) characteristic.setMinValue(null);
          else  characteristic.setMinValue(d);

		      d = rs.getDouble(index++);
          if (rs.wasNull()) characteristic.setMaxValue(null);
          else characteristic.setMaxValue(d);
          
          d = rs.getDouble(index++);
          if (rs.wasNull()) characteristic.setDefNumberValue(null);
          else characteristic.setDefNumberValue(d);
          
          characteristic.setDefStringValue(rs.getString(index++));                                 
          // DEFDATEVALUE is stored as a Y/N flag, so any value other than "Y", including null,
          // reads as false.
          characteristic.setDefDateValue("Y".equals(rs.getString(index++)));                                      
          ArrayList allDescriptions = new ArrayList();
          // Only the current-language text from the subselect is attached, as a one-entry list.
          // The list is created even when that text is null.
          allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));                              
          characteristic.setAllDescriptions(allDescriptions);

          characteristic.setSystemUserID(rs.getLong(index++));
          characteristic.setTimestamp(rs.getTimestamp(index++));
          
          characteristic.setDialog(new Dialogs(rs.getLong(index++)));
          characteristic.setTooltip(rs.getString(index++));

          al.add(characteristic);

        }  // while
        return al;
    }
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
      finally
		{
			DbUtils.close( rs, stmt );
		}
      return al;
  }


  /**
   * Fills an existing object whose ID is already set from the LOAD statement. The values are read
   * in the same column order as getSQLSelectOneRecord.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, Characteristic po) throws Exception
  {
      int index = 1;
      Characteristic characteristic = po;
      // The ID is the statement's only parameter. A missing row raises SQLException with
      // NO_DATA_FOUND, so the object is never left half filled by an empty result.
      stmt.setLong(1,characteristic.getID());
      ResultSet rs = null;
      try
      {
          rs = stmt.executeQuery();
          if (!rs.next())
          {
          throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
          }  // if
          // Column 1 is the ID, which the object already holds, so reading starts at column 2.
          index = 2;          
          characteristic.setCode(rs.getString(index++));
          characteristic.setActive ("Y".equals(rs.getString(index++)));
      		characteristic.setDatatype(rs.getInt(index++));
      		characteristic.setLength(rs.getInt(index++));
      		characteristic.setDecimals(rs.getInt(index++));
   		    characteristic.setMandatory("Y".equals(rs.getString(index++)));
      		characteristic.setKeepValue("Y".equals(rs.getString(index++)));
      		double d = rs.getDouble(index++);
          if (rs.wasNull()) characteristic.setMinValue(null);
          else  characteristic.setMinValue(d);
		   		d = rs.getDouble(index++);
          if (rs.wasNull()) characteristic.setMaxValue(null);
          else characteristic.setMaxValue(d);
          d = rs.getDouble(index++);
          if (rs.wasNull()) characteristic.setDefNumberValue(null);
          else characteristic.setDefNumberValue(d);

          characteristic.setDefStringValue(rs.getString(index++));
          characteristic.setDefDateValue("Y".equals(rs.getString(index++)));

          characteristic.setSystemUserID(rs.getLong(index++));
          characteristic.setTimestamp(rs.getTimestamp(index++));
          
          // Unlike getCollection, a NULL DIALOG_ID leaves the dialog null here instead of wrapping
          // ID 0.
          long id = rs.getLong(index++);
          if (rs.wasNull()) characteristic.setDialog(null);
          else characteristic.setDialog(new Dialogs(id));
          characteristic.setTooltip(rs.getString(index++));
          // and read the descriptionObjects
		   		characteristic.setAllDescriptions(pdDescriptionObject.loadDescriptions(characteristic.getID()));

     }
     finally
     {
      DbUtils.close(rs);
     }
  }

  @Override
  public void loadDetails(Characteristic po) throws ServerArchipelException
  {
  	// Passes false, so loadDetails never caps the number of predefined values.
  	loadCharacteristicDetails(po, false);
  }

  @Override
  public void loadCharacteristicDetails(PersistentObject po, boolean includeDummyPredefinedValues) throws ServerArchipelException  {
  	// Replaces the object's predefined-value list with a fresh load keyed by its ID. With
  	// includeDummyPredefinedValues true, at most 99 values are kept.
  	Characteristic ch = (Characteristic) po;
  	ch.setCharacteristicsPredefValues(loadAllCharacteristicsPredefValues(ch.getID(), includeDummyPredefinedValues));    
  }
  
  @Override
  public long create(PreparedStatement stmt, Characteristic po, long sysUserID) throws Exception
  {
      // Returns the ID drawn from the CHARACTERISTIC sequence, which createOrStore has also set on
      // po.
      return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void actionsAfterCreatePO(Characteristic obj) throws ServerArchipelException  {
    final Characteristic ch = obj;
    
    // Runs after the insert, so the characteristic ID set by createOrStore exists as the parent
    // key. A null or empty list inserts nothing.
    addAllCharacteristicPredefValues(ch.getID(), ch.getCharacteristicsPredefValues());
    
  }
  
  @Override
  public void store(PreparedStatement stmt, Characteristic po, long sysUserID) throws Exception
  {
      // The returned 0 is discarded; a store that matches no row raises NO_DATA_FOUND inside
      // createOrStore.
      createOrStore(stmt, po, sysUserID, false);
  }
  
  @Override
  public void actionsAfterStorePO(Characteristic obj) throws ServerArchipelException  {
    final Characteristic ch = obj;
    // Because && binds tighter than ||, the flex path is taken either for a template line whose
    // template comes from flex fields, or for any characteristic flagged as coming from flex
    // fields.
    if(obj instanceof CharacteristicsTemplateLine && ((CharacteristicsTemplateLine)obj).getCharacteristicsTemplate().isComingFromFlexFields() || ch.isComingFromFlexFields()){
      for(CharacteristicPredefValue cpv: ch.getCharacteristicsPredefValues()){
        // Each value is pointed back at this characteristic so that its generic create or store
        // writes the right parent.
        cpv.setCharacteristic(ch);
        // Only 'I' inserts and 'U' updates; values with any other flag are left untouched in this
        // branch, so nothing is deleted here.
        switch(cpv.getDbFlag()){
          case 'I':{
            genericCreate(cpv);
            break;
          }
          case 'U':{
            genericStore(cpv);
            break;
          }
        }
      }
    }else{
      // Remove returns early on a null list, and add on a null or empty list. So saving an empty
      // list clears the values already stored.
      removeAllCharacteristicPredefValues(ch.getID(), ch.getCharacteristicsPredefValues());
      addAllCharacteristicPredefValues(ch.getID(), ch.getCharacteristicsPredefValues());
    }
  }

  /**
   *
   * @param stmt PreparedStatement
   * @param po PersistentObject
   * @param sysUserID long
   * @param createOperation boolean if true, creates a new characteristic; else, stores the existing one
   * @throws Exception
   * @return the new ID on create, 0 on store
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
  {
	// id stays 0 on store, which is the value store callers receive.
	long id = 0L;
    int index= 1;
    Characteristic characteristic = (Characteristic)po;

    if ( createOperation)
		{
			  try
        {
        	// The next ID comes from the table sequence before the insert. Any failure there is
        	// replaced by an SQLException carrying the localized message, so the original cause is
        	// not kept.
        	id = getTableNextID( Transaction.getConnection(),"CHARACTERISTIC");
			  }
        catch (Exception ex)
        {
          throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }
        characteristic.setID( id );
        // On create the ID takes position 1, so the remaining fields run from 2 to 17. On store
        // they run from 1 to 16.
        stmt.setLong(index++, characteristic.getID());
    }
    stmt.setString(index++, characteristic.getCode());
    stmt.setString(index++, characteristic.isActive ()?"Y":"N");
    stmt.setInt(index++, characteristic.getDatatype());
		stmt.setInt(index++, characteristic.getLength());
		stmt.setInt(index++, characteristic.getDecimals());
	  stmt.setString(index++, characteristic.isMandatory()?"Y":"N");
	  stmt.setString(index++, characteristic.isKeepValue()?"Y":"N");
		// Null bounds and default numbers are bound as SQL NULL of type NUMERIC, matching the
		// wasNull checks on load.
		if (characteristic.getMinValue()==null) stmt.setNull(index++,Types.NUMERIC);
		else stmt.setDouble(index++,characteristic.getMinValue().doubleValue());
		if (characteristic.getMaxValue()==null) stmt.setNull(index++,Types.NUMERIC);
		else stmt.setDouble(index++,characteristic.getMaxValue().doubleValue());
		if (characteristic.getDefNumberValue()==null) stmt.setNull(index++,Types.NUMERIC);
		else stmt.setDouble(index++,characteristic.getDefNumberValue().doubleValue());
    stmt.setString(index++,characteristic.getDefStringValue());
	  stmt.setString(index++,characteristic.isDefDateValue()?"Y":"N");
    stmt.setLong(index++,sysUserID);
    // The timestamp is the server clock at the time of binding, not a value taken from the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // A missing dialog is stored as NULL, which loadInfo turns back into a null dialog.
    if (characteristic.getDialog()!=null)stmt.setLong(index++,characteristic.getDialog().getID());
    else stmt.setNull(index++,Types.NUMERIC);
    stmt.setString(index++, characteristic.getTooltip());
    if (!createOperation) // on store
    {
        // The WHERE ID is the 17th parameter of the update. It is taken from po, which is the same
        // object as characteristic.
        stmt.setLong(index++, po.getID());
    }
		int rows = stmt.executeUpdate();
		// Descriptions are written right after the update and before the row-count check, using
		// the ID set above on create.
		pdDescriptionObject.storeDescriptions(characteristic.getID(), sysUserID, characteristic.getAllDescriptions());
    // Only a store that updated no rows is an error; a create with 0 rows passes this check.
    if ((!createOperation) && (rows == 0))
    {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
		return id;

  }

  @Override
  public String getDBColumnByProperty(final String property)
  {
    // DESCRIPTION maps to the same language subselect used in getSelectAll, so filters compare
    // against the current-language text.
    if ( property.equals("DESCRIPTION") )
    {
      return PersistenceDelegate.getCFsDescriptionSubSelect("CHARACTERISTIC.CHARACTERISTIC_ID", "CHARACTERISTIC" ,String.valueOf( getSession().getCurrentLanguage().getID()));
    }
    else if ( property.equals("CODE") )
    {
      // CT is the CHARACTERISTIC alias inside the EXISTS clause that getCollection wraps around
      // the where text.
      return "CT.CODE";
    }
    else if (property.equals("DIALOG_ID"))
    {
      return "CT.DIALOG_ID";
    }
    else
    {
      // Any other property falls through to the static mapping, which throws
      // IllegalArgumentException for names it does not know, such as TOOLTIP.
      return getDBColumnByPropertyName(property);
    }
  }


  /**
   * Used to return those characteristics that have as template type 'Treatment scan template'.
   * @throws ServerArchipelException
   * @return ArrayList
   */
  @Override
  public ArrayList getAllCharacteristicsForMaintainTreatmentScans() throws ServerArchipelException{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList data = new ArrayList();
    try{
      String sqlStatement = "select distinct c.characteristic_id, c.code \n" +
        "from characteristic c, characteristicstemplate ct, characteristicstempline ctl \n" +
        "where c.characteristic_id = ctl.characteristic_id \n" +
        "      and ct.characteristicstemplate_id = ctl.characteristicstemplate_id \n" +
        "      and ct.type = ? \n" +
        "order by c.code ";
      stmt = con.prepareStatement(sqlStatement);
      // The single parameter is the template type 1. The query returns each characteristic once,
      // ordered by code.
      stmt.setInt(1, 1);
      Characteristic c = null;
      rs = stmt.executeQuery();
      while (rs.next()){
        c = new Characteristic(rs.getLong(1));
        // Each row costs a further loadInfo call, which reads the record and its descriptions. The
        // returned objects carry no predefined values.
        loadInfo(c);
        data.add(c);
      }
    }catch (Exception ex){
      ExceptionHandlerServer.handle(ex);
    }finally{
      DbUtils.close(rs, stmt);
    }
    return data;
  }


  /**
   * Instead of preparing in java code the data structure containing all the information needed we
   * use this method in order to reduce the number of queries
   * (all the information needed is retrieved by one single query )
   */
  @Override
  public ArrayList getAllTreatmentsAndCharacteristicsForTreatmentScan(String treatmentTypeIDs, Boolean onlyActive) throws ServerArchipelException{
    // Builds one TreatmentTypePerBU per treatment of the session's business unit. Each carries its
    // treatment type, template and one template line per characteristic, and all of it is read in
    // one ordered result set, one row per characteristic line.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList data = new ArrayList();

    try{
      // Descriptions fall back from the user's language to the plant language through the COALESCE
      // pairs in the query.
      Language userLanguage = getSession().getCurrentLanguage();
      Language plantLanguage = getSession().getCurrentBusinessUnit().getPlant().getLanguage();
      // A null string means no treatment-type filter. Otherwise, for example, "3, 7" yields two IN
      // placeholders.
      List<Long> treatmentTypeIDList = treatmentTypeIDs != null ? parseIDList(treatmentTypeIDs) : null;
      // Column layout: 1 is the treatmenttypeperbu ID, 2 to 13 hold the treatment, its description
      // and the template code and type, 14 to 16 hold the line's characteristic ID, sequence and
      // description, and 17 holds the color. Any non-null onlyActive, TRUE or FALSE, adds the
      // active-characteristic filter.
      String sqlStatement = "SELECT \n" +
      "    ttbu.treatmenttypeperbu_id, ttbu.businessunit_id, ttbu.sequencenumber, ttbu.registerbydefault, \n" +
      "    tt.treatmenttype_id, tt.code, tt.registerbydefault, tt.active, tt.legacycode, tt.characteristicstemplate_id, \n" +
      "    COALESCE ( \n" +
      "      (select ttd.description from treatmenttype_desc ttd where ttd.treatmenttype_id = tt.treatmenttype_id and ttd.language_id = ?), \n" +
      "      (select ttd.description from treatmenttype_desc ttd where ttd.treatmenttype_id = tt.treatmenttype_id and ttd.language_id = ?)  \n" +
      "    ) ttdesc, \n" +
      "    ch.code, ch.type, \n" +
      "    chl.characteristic_id, chl.sequencenumber,     COALESCE ( \n" +
      "      (select chd.description from characteristic_desc chd where chd.characteristic_id = chl.characteristic_id and chd.language_id = ?), \n" +
      "      (select chd.description from characteristic_desc chd where chd.characteristic_id = chl.characteristic_id and chd.language_id = ?)  \n" +
      "    ) chddesc ,"+
      " tt.color\n"+
      "FROM treatmenttype tt, treatmenttypeperbu ttbu \n" +
      "     , characteristicstemplate ch, characteristicstempline chl \n" +
      "WHERE tt.treatmenttype_id = ttbu.treatmenttype_id \n" +
      "      AND ttbu.businessunit_id = ? \n" +
      "      and tt.characteristicstemplate_id = ch.characteristicstemplate_id \n" +
      "      and ch.characteristicstemplate_id = chl.characteristicstemplate_id \n" +
      "      and ch.active = 'Y' \n" +
                 (treatmentTypeIDList != null ? "      and tt.treatmenttype_id in (" + getParams(treatmentTypeIDList.size()) + ")" : "" ) +
                 (onlyActive != null ? " and (select c.active from characteristic c where c.characteristic_id=chl.characteristic_id) ='Y'  "  : "")+
      " ORDER BY ttbu.sequencenumber, tt.code, chl.sequencenumber ";
      stmt = con.prepareStatement(sqlStatement);
      //Bindvariables
      int idx = 1;
      // The bind order must follow the placeholders in the text: user language, plant language
      // twice over, then the business unit, then each treatment type ID in list order.
      stmt.setLong(idx++, userLanguage.getID() );
      stmt.setLong(idx++, plantLanguage.getID() );
      stmt.setLong(idx++, userLanguage.getID() );
      stmt.setLong(idx++, plantLanguage.getID() );
      stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
      if (treatmentTypeIDList != null)
      {
        for (Long treatmentTypeID : treatmentTypeIDList)
        {
          stmt.setLong(idx++, treatmentTypeID);
        }
      }
      // Grouping depends on the ORDER BY keeping all rows of one treatment together. The -1 start
      // makes the first row open a new treatment.
      long previousTreatmentTypePerBuID = -1;
      long id = -1;
      TreatmentTypePerBU ttbu = null;
      CharacteristicsTemplateLine ctl = null;
      String strDesc = null;
      rs = stmt.executeQuery();
      while (rs.next()){
        idx = 1;
        id = rs.getLong(idx++);
        if (id != previousTreatmentTypePerBuID){
          previousTreatmentTypePerBuID = id;  //new treatment
          ttbu = new TreatmentTypePerBU(id);
          ttbu.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
          ttbu.setSequenceNumber(rs.getShort(idx++));
          ttbu.setRegisterByDefault("Y".equals(rs.getString(idx++)));
          ttbu.setTreatmentType(new TreatmentType(rs.getLong(idx++)));
          ttbu.getTreatmentType().setCode(rs.getString(idx++));
          ttbu.getTreatmentType().setRegisterByDefault("Y".equals(rs.getString(idx++)));
          ttbu.getTreatmentType().setActive("Y".equals(rs.getString(idx++)));
          ttbu.getTreatmentType().setLegacyCode(rs.getString(idx++));
          ttbu.getTreatmentType().setCharacteristicsTemplate(new CharacteristicsTemplate(rs.getLong(idx++)));
            // Whichever language supplied the text, it is tagged with the user's language. When
            // neither language has a description, nothing is added.
            strDesc = rs.getString(idx++);  // get the description
            if (strDesc !=null){
              // get the description --> is a description object in the "addDescription" because it can come from different languages
              ttbu.getTreatmentType().addDescription(new DescriptionObject('X', userLanguage, strDesc));
            }
          ttbu.getTreatmentType().getCharacteristicsTemplate().setCode(rs.getString(idx++));  //get the code
          ttbu.getTreatmentType().getCharacteristicsTemplate().setType(rs.getInt(idx++));
          data.add(ttbu);
        }
        else{
          // skip the treatment columns already read for this treatment
          idx+=12;
        }
        // For a repeated treatment, idx went from 2 to 14 after skipping the 12 treatment columns.
        // In both branches, column 14 is therefore the line's characteristic ID, which becomes the
        // template line's ID.
        long ctlId = rs.getLong(idx++);
        ctl = new CharacteristicsTemplateLine(ctlId);
        ctl.setSequenceNumber(rs.getShort(idx++));
        // Skips column 16, the line's description; descriptions come from loadInfo below instead.
        idx++;
        // The color is set again on every row of the treatment, with NULL stored as "" so callers
        // never get null.
        String color = rs.getString(idx++);
        if(rs.wasNull()){
          ttbu.getTreatmentType().setColor("");
        }else{
          ttbu.getTreatmentType().setColor(color);
        }
        // Each line then costs a record load and a predefined-value load. The template line is
        // filled as a characteristic with the line's ID.
        loadInfo(ctl);
        loadCharacteristicDetails(ctl, false);
        // The line list is created lazily on the first line of each template.
        if (ttbu.getTreatmentType().getCharacteristicsTemplate().getCharacteristicsTemplateLines() == null){
          ttbu.getTreatmentType().getCharacteristicsTemplate().setCharacteristicsTemplateLines(new ArrayList());
        }
        ttbu.getTreatmentType().getCharacteristicsTemplate().getCharacteristicsTemplateLines().add(ctl);
      }
    }catch (Exception ex){
      ExceptionHandlerServer.handle(ex);
    }finally{
      DbUtils.close(rs, stmt);
    }
    return data;


  }




  private static List<Long> parseIDList(String ids)
  {
    // Splits on commas and trims each part, so "3, 7,12" gives [3, 7, 12]. An empty or non-numeric
    // part throws NumberFormatException, which the caller's catch hands to the exception handler.
    List<Long> result = new ArrayList<Long>();
    for (String part : ids.split(","))
    {
      result.add(Long.valueOf(part.trim()));
    }
    return result;
  }

  /**
   * Used by getDBColumnByProperty as part of the getCollection/loadPO/createPO
   * The implementation returns the right name for the columns.
   *
   * @param property String
   * @return String
   */
  public static String getDBColumnByPropertyName(final String property){
    // Most properties map to a column of the same name; only SYSTEM_USER is renamed, to
    // SYSTEMUSER_ID. DIALOG_ID, DESCRIPTION and TOOLTIP are not listed here.
    if ( property.equals("CODE") )
    {
      return "CODE";
    }
    else if ( property.equals("ACTIVE") )
    {
      return "ACTIVE";
    }
    else if ( property.equals("DATATYPE") )
    {
      return "DATATYPE";
    }
    else if ( property.equals("LENGTH") )
    {
      return "LENGTH";
    }
    else if ( property.equals("DECIMALS") )
    {
      return "DECIMALS";
    }
    else if ( property.equals("MANDATORY") )
    {
      return "MANDATORY";
    }
    else if ( property.equals("KEEPVALUE") )
    {
      return "KEEPVALUE";
    }
    else if ( property.equals("MINVALUE") )
    {
      return "MINVALUE";
    }
    else if ( property.equals("MAXVALUE") )
    {
      return "MAXVALUE";
    }
    else if ( property.equals("DEFNUMBERVALUE") )
    {
      return "DEFNUMBERVALUE";
    }
    else if ( property.equals("DEFSTRINGVALUE") )
    {
      return "DEFSTRINGVALUE";
    }
    else if ( property.equals("DEFDATEVALUE") )
    {
      return "DEFDATEVALUE";
    }
    else if ( property.equals("SYSTEM_USER") )
    {
      return "SYSTEMUSER_ID";
    }
    else if ( property.equals("TIMESTAMP") )
    {
      return "TIMESTAMP";
    }

    else
    {
      // Unknown properties fail loudly instead of producing a column name the database would
      // reject later.
      throw new IllegalArgumentException("Wrong property : " + property);
    }
  }


  private void removeAllCharacteristicPredefValues(long characteristicID, List characteristicPredefValues) throws ServerArchipelException
  {
    // A null list deletes nothing, even if rows are stored.
    if (characteristicPredefValues == null) return;

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
      // Deletes every stored value for the ID, whatever the list contains; the list is only
      // checked for null.
      stmt = con.prepareStatement(REMOVE_ALL_CHARACTERISTICPREDEFVALUE);
      stmt.setLong(1, characteristicID);
      stmt.executeUpdate();
    }
    catch ( Exception ex )
      {  ExceptionHandlerServer.handle( ex ); }
      finally
      {
          DbUtils.close(stmt);
      } // finally
  }

  /**
   * Inserts the list in its iteration order with fresh IDs. The value IDs held by the objects are
   * not reused.
   */
  private void addAllCharacteristicPredefValues(long characteristicID, List characteristicPredefValues) throws ServerArchipelException
  {
    // Null and empty lists both insert nothing, so the characteristic is left with whatever the
    // delete step left.
    if (characteristicPredefValues == null) return;
    if (characteristicPredefValues.isEmpty()) return;

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    
    // One timestamp is shared by every value inserted in this call.
    Timestamp sysDate = new Timestamp( System.currentTimeMillis() );

    try
    {
      // The statement is prepared once and re-bound and executed for each kept value.
      stmt = con.prepareStatement(ADD_CHARACTERISTICPREDEFVALUE);
      
      for (Iterator it = characteristicPredefValues.iterator(); it.hasNext(); )   //iterator list
      {
        CharacteristicPredefValue cpv = (CharacteristicPredefValue)it.next();
        
        // values with neither a number nor a string are skipped
        if (cpv.getNumberValue() != null || ! (cpv.getStringValue() == null || "".equals(cpv.getStringValue())))
        {
          long id = 0L; //reset
        	try
            {
            	// Each kept value draws its own ID. Skipped values consume none.
            	id = getTableNextID( Transaction.getConnection(),"CHARACTERISTICPREDEFVALUE");
            }
            catch (Exception ex)
          {
            DbUtils.close(stmt);
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
          }
          
          stmt.setLong(1, id);
          stmt.setLong(2, characteristicID);
          stmt.setInt(3, cpv.getSequenceNumber());
          
          // A number takes precedence over a string. A value holding both 5 and "A" is stored as
          // NUMBERVALUE 5 with a NULL STRINGVALUE.
          if (cpv.getNumberValue() == null)
          {
            stmt.setNull(4, Types.NUMERIC);
            stmt.setString(5, cpv.getStringValue());
          }
          else
          {
            stmt.setDouble(4, cpv.getNumberValue());
            stmt.setNull(5, Types.CHAR);
          }
          // The system user comes from the session via getSysUserID, not from the value object.
          stmt.setLong(6, getSysUserID()); //systemuser
          stmt.setTimestamp(7, sysDate); //timestamp
          stmt.setString   (8, cpv.isDefaultValue() ? "Y" : "N");
          stmt.executeUpdate();
        }
      }
    }
    catch ( Exception ex )
      {
        ExceptionHandlerServer.handle( ex );        
      }
      finally
      {
          try
          {
              if (stmt != null) stmt.close();
          }
          catch (Exception ex ) { ExceptionHandlerServer.handle( ex ); }
      } // finally
  }

  /**
   * Replaces each map value with a freshly loaded Characteristic under the same key, then attaches
   * all descriptions. IDs with no row keep their original map value, without descriptions.
   */
  @Override
  public void loadAllForMultipleParents(final Map<Long, Characteristic> hmCharacteristics) throws ServerArchipelException
  {
    // An empty map returns at once, since the IN condition needs at least one ID.
    if ( hmCharacteristics.isEmpty() )
    {
      return;
    }
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // The positional reads below depend on this column list, in which TOOLTIP precedes
      // SYSTEMUSER_ID; there is no DIALOG_ID column.
      String sqlStatement = "select CHARACTERISTIC_ID, CODE, ACTIVE, DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE," +
                            " MINVALUE, MAXVALUE, DEFNUMBERVALUE, DEFSTRINGVALUE, DEFDATEVALUE, TOOLTIP, SYSTEMUSER_ID, TIMESTAMP" +
                            " from CHARACTERISTIC where " +
                            prepareConditionsForSqlInSplitted("CHARACTERISTIC_ID", hmCharacteristics.size());
        stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      // IDs are bound in the map's entry iteration order, one per placeholder produced for the map
      // size.
      for (Map.Entry<Long, Characteristic> dlg : hmCharacteristics.entrySet())
      {
        stmt.setLong(index++, dlg.getKey());
      }
      rs = stmt.executeQuery();
      while (rs.next())
      {
        index = 1;
        Characteristic characteristic = new Characteristic(rs.getLong(index++));
        characteristic.setCode(rs.getString(index++));
        characteristic.setActive("Y".equals( rs.getString(index++)));
        characteristic.setDatatype(rs.getInt(index++));
        characteristic.setLength(rs.getInt(index++));
        characteristic.setDecimals(rs.getInt(index++));
        characteristic.setMandatory("Y".equals( rs.getString(index++)));
        characteristic.setKeepValue("Y".equals( rs.getString(index++)));
        // As in getCollection and loadInfo, wasNull is checked here, so a null MIN, MAX or
        // DEFNUMBERVALUE stays null. Column order differs: TOOLTIP comes before
        // SYSTEMUSER_ID.
        double d = rs.getDouble(index++);
        if (rs.wasNull()) characteristic.setMinValue(null);
        else characteristic.setMinValue(d);
        d = rs.getDouble(index++);
        if (rs.wasNull()) characteristic.setMaxValue(null);
        else characteristic.setMaxValue(d);
        d = rs.getDouble(index++);
        if (rs.wasNull()) characteristic.setDefNumberValue(null);
        else characteristic.setDefNumberValue(d);
        characteristic.setDefStringValue(rs.getString(index++));
        characteristic.setDefDateValue("Y".equals( rs.getString(index++)));
        characteristic.setTooltip(rs.getString(index++));
        characteristic.setSystemUserID(rs.getLong(index++));
        characteristic.setTimestamp(rs.getTimestamp(index));
        // Putting to an existing key replaces the value. The map is not being iterated here, so
        // this is allowed.
        hmCharacteristics.put(characteristic.getID(), characteristic);
      }
      // Descriptions are loaded only after every row is in the map, so each description row finds
      // its freshly created object.
      loadAllDescriptionsForMultipleCharacteristics(hmCharacteristics);
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }


  /**
   * Expects a non-empty map; its only caller returns before this on empty. For n IDs it builds IN
   * with n placeholders. For 3 IDs the loop appends "?," twice and then "?)", giving IN (?,?,?).
   */
  private void loadAllDescriptionsForMultipleCharacteristics(final Map<Long, Characteristic> hmCharacteristics) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      String sqlStatement = "select CHARACTERISTIC_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTIC_DESC where CHARACTERISTIC_ID IN (";
      StringBuilder sb = new StringBuilder(sqlStatement);
      int configSize = hmCharacteristics.size();
      for (int i = 0; i < configSize - 1; i++)
      {
        sb.append("?,");
      }
      sb.append("?)");
      sqlStatement = sb.toString();
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      for (Map.Entry<Long, Characteristic> dlg : hmCharacteristics.entrySet())
      {
        stmt.setLong(index++, dlg.getKey());
      }
      rs = stmt.executeQuery();
      while (rs.next())
      {
        index = 1;
        long characteristicId = rs.getLong(index++);
        // Every returned ID is a key, because the query filters on exactly the map's keys.
        Characteristic characteristic = hmCharacteristics.get(characteristicId);
        DescriptionObject descriptionObject = new DescriptionObject();
        descriptionObject.setLanguage(new Language(rs.getLong(index++)));
        descriptionObject.setDescription(rs.getString(index++));
        descriptionObject.setSystemUserID(rs.getLong(index++));
        descriptionObject.setTimestamp(rs.getTimestamp(index));
        List<DescriptionObject> descriptions = characteristic.getAllDescriptions();
        // Descriptions are appended, so the object must not already hold a list for these
        // languages, or entries would be listed twice.
        if (descriptions == null)
        {
          descriptions = new ArrayList<DescriptionObject>();
          characteristic.setAllDescriptions(descriptions);
        }
        descriptions.add(descriptionObject);
      }
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }


  /**
   * Returns the values of one characteristic in sequence order. Each value references a new
   * Characteristic holding only the parent ID.
   */
  public ArrayList loadAllCharacteristicsPredefValues(long parentID, boolean includeDummyPredefinedValues)
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    try
    {
      stmtLoadAll = con.prepareStatement(LOAD_ALL_CHARACTERISTICPREDEFVALUE);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
  
      //define arrayList to return
      ArrayList al = new ArrayList();
      double d;
      //iterate resultSet
      while (rs.next())
      {
        CharacteristicPredefValue cpv = new CharacteristicPredefValue();
        cpv.setID( rs.getLong(1) );
        cpv.setCharacteristic( new Characteristic(rs.getLong(2)) );
        cpv.setSequenceNumber(rs.getInt(3));
        // As elsewhere, wasNull keeps a NULL NUMBERVALUE as null instead of 0.0.
        d = rs.getDouble(4);
        if (rs.wasNull())
        {
          cpv.setNumberValue(null);
        }
        else
        {
          cpv.setNumberValue(d);
        }
        cpv.setStringValue(rs.getString(5));
        cpv.setSystemUserID(rs.getLong(6));
        cpv.setTimestamp(rs.getTimestamp(7));
        cpv.setDefaultValue("Y".equals(rs.getString(8)));
        // With the flag set, the loop stops when the 100th row is reached, so at most 99 values
        // are returned. Without the flag every row is returned.
        if (includeDummyPredefinedValues && al.size() == 99)
        {
          break;
        }
        al.add(cpv);
      }
      return al;
    }  catch ( Exception ex )
    {
      ExceptionHandlerServer.handle( ex );
      // If the exception handler returns instead of throwing, callers receive null rather than a
      // list.
      return null;
    }
    finally
    {
      try
      {
        if (stmtLoadAll != null) 
        {
          stmtLoadAll.close();
        }
        DbUtils.close(rs);
      }
      catch ( Exception ex) { 
        ExceptionHandlerServer.handle(ex);      
      }
    }

  }

  /**
   * get Collection for Flex Fields --> characteristics from characteristic templates [type:2]
   * @param sc SelectionCriteria
   * @return ArrayList of CharacteristicsTemplateLine
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList<CharacteristicsTemplateLine> getAllFlexFields(SelectionCriteria sc) throws ServerArchipelException
  {
      // No template type is fixed in the SQL; any restriction, such as type 2, has to come from
      // sc.
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      try
      {
        String sqlStatement = "SELECT CTL.CHARACTERISTIC_ID , CTL.SEQUENCENUMBER\r\n" +
                              "  FROM CHARACTERISTIC          C,\r\n" +
                              "       CHARACTERISTICSTEMPLATE CT,\r\n" +
                              "       CHARACTERISTICSTEMPLINE CTL\r\n" +
                              " where CT.CHARACTERISTICSTEMPLATE_ID = CTL.CHARACTERISTICSTEMPLATE_ID\r\n" +
                              "   AND C.CHARACTERISTIC_ID = CTL.CHARACTERISTIC_ID\r\n";
          
        // Unlike getCollection, the where text is appended directly, so its column names resolve
        // against the C, CT and CTL aliases of this join.
        String sqlWhere = getSQLWhere(sc);
        if (sqlWhere != null)
        {
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        }
        
        sqlStatement += " ORDER BY CTL.SEQUENCENUMBER ";
        
        stmt = con.prepareStatement(sqlStatement);
        if (sqlWhere != null)
        {
          doBindVariables(stmt, sc);
        }
        rs = stmt.executeQuery();
        al = new ArrayList(rs.getFetchSize());
        while (rs.next())
        {
          // Column 1 is the characteristic ID used as the line ID; index is advanced to 2 so that
          // the sequence number is read next.
          long id = rs.getLong(1);
          int index = 1;
          index++;
          CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine(id);
          ctl.setSequenceNumber(rs.getShort(index++));
          // Each line then costs a record load and a predefined-value load, and keeps the line's
          // own sequence number.
          loadInfo(ctl);
          loadCharacteristicDetails(ctl, false);
          al.add(ctl);
        }  // while
        return al;
    }
    catch ( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }
    return al;
  }

  
  @Override
  public ArrayList<Characteristic> getAllFlexFieldsForDialog(long dialogID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList data = new ArrayList();
    try{
      String sqlStatement = "select distinct c.characteristic_id, c.code \n" +
      "from characteristic c, characteristicstemplate ct, characteristicstempline ctl \n" +
      "where c.characteristic_id = ctl.characteristic_id \n" +
      "      and ct.characteristicstemplate_id = ctl.characteristicstemplate_id \n" +
      "      and ct.type = ? \n" +
      "      and ct.dialog_id = ? \n" +
      "order by c.code ";
      stmt = con.prepareStatement(sqlStatement);
      // Binds type 2 and the dialog. The query returns each characteristic once per dialog,
      // ordered by code, and each is completed by its own loadInfo call.
      stmt.setInt(1, 2);
      stmt.setLong(2, dialogID);
      Characteristic c = null;
      rs = stmt.executeQuery();
      while (rs.next()){
        c = new Characteristic(rs.getLong(1));
        loadInfo(c);
        data.add(c);
      }
    }catch (Exception ex){
      ExceptionHandlerServer.handle(ex);
    }finally{
      DbUtils.close(rs, stmt);
    }
    return data;
  }
  


  
@Override
public ArrayList<Characteristic> selectAllCharacteristicsFromCharacteristicTemplate(long characteristicTemplate_id) throws ServerArchipelException {
    
    // Returns the characteristics on the lines of one template as objects carrying only their ID,
    // with no defined order.
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<Characteristic> allCharacteristics = new ArrayList<Characteristic>();
    
    try{
        final String sqlStatement = "	select " +
                "	 c2.characteristic_id \n"
                + "	    from " +
                "	characteristic c2 " +
                "	where c2.characteristic_id in ";
        
        
        final StringBuilder subselect = new StringBuilder(" ( ");
        subselect.append("select c.characteristic_id");
        subselect.append(" from characteristicstemplate ct, ");
        subselect.append(" characteristicstempline ctl, ");
        subselect.append(" characteristic c ");
        subselect.append(" where ");
        subselect.append(" ct.characteristicstemplate_id = ?");
        subselect.append(" and ctl.characteristicstemplate_id = ct.characteristicstemplate_id ");
        // Joining CHARACTERISTIC in the subselect keeps only lines whose characteristic row
        // exists.
        subselect.append(" and c.characteristic_id = ctl.characteristic_id");
        subselect.append(")");
                
        
        final String sqlStatementFinal = sqlStatement + subselect.toString();
        
        
        stmt = con.prepareStatement(sqlStatementFinal);
        stmt.setLong(1, characteristicTemplate_id);
        Characteristic characteristic = null;
        rs = stmt.executeQuery();
        while (rs.next()){
            characteristic = new Characteristic(rs.getLong(1));
            // Only the ID is set; callers needing more fields must load each object.
            allCharacteristics.add(characteristic);
        }
    }catch (Exception ex){
        ExceptionHandlerServer.handle(ex);
    }finally{
        
        try {
            if (stmt != null) {
                stmt.close();
            }
             if (rs != null) {
                rs.close();
            }
        }catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } 
    }
    
    return allCharacteristics;
}
  
/**
  * All descriptions for the given characteristic IDs are loaded in one query.
  * @param hashCharacteristicsTemplateLines Map of CharacteristicsTemplateLine objects with their characteristic IDs as key.
  * @throws ServerArchipelException
  */
  @Override
public void loadDescriptionObjectsForMultipleCharacteristics(final Map<Long, CharacteristicsTemplateLine> hashCharacteristicsTemplateLines)  throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The map keys are characteristic IDs, and the values are the template lines that receive the
    // descriptions.
    List<Long> characteristicIDs = new ArrayList<Long>(hashCharacteristicsTemplateLines.keySet());
    // An empty map returns before building the IN condition.
    if (characteristicIDs.isEmpty())
    {
      return;
    }
    try
    {
      // This overload is given the IDs themselves and nothing is bound after prepare, so the
      // returned condition must be complete SQL text.
      String sqlStatement = "select CHARACTERISTIC_ID,\r\n" +
                            "       LANGUAGE_ID,\r\n" +
                            "       DESCRIPTION,\r\n" +
                            "       SYSTEMUSER_ID,\r\n" +
                            "       TIMESTAMP\r\n" +
                            "  from CHARACTERISTIC_DESC \r\n" +
                            "  where \r\n" +
                            prepareConditionsForSqlInSplitted("CHARACTERISTIC_ID", characteristicIDs, characteristicIDs.size());
      stmt = con.prepareStatement(sqlStatement);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        int index = 1;
        long ctlID = rs.getLong(index++);
        // The first column is a characteristic ID that is looked up as a map key, so the map must
        // be keyed by characteristic ID for the lookup to succeed.
        CharacteristicsTemplateLine characteristicsTemplateLine = hashCharacteristicsTemplateLines.get(ctlID);
        DescriptionObject descriptionObject = new DescriptionObject();
        descriptionObject.setLanguage(new Language(rs.getLong(index++)));
        descriptionObject.setDescription(rs.getString(index++));
        descriptionObject.setSystemUserID(rs.getLong(index++));
        descriptionObject.setTimestamp(rs.getTimestamp(index));
        // As in the characteristic batch loader, descriptions are appended to any list the line
        // already has.
        List<DescriptionObject> descriptions = characteristicsTemplateLine.getAllDescriptions();
        if (descriptions == null)
        {
          descriptions = new ArrayList<DescriptionObject>();
          characteristicsTemplateLine.setAllDescriptions(descriptions);
        }
        descriptions.add(descriptionObject);
      }
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * All predefined values for the given characteristic IDs are loaded in one query.
   * @param characteristicsTemplateLinesMap Map of CharacteristicsTemplateLine objects with their characteristic IDs as key.
   * @throws ServerArchipelException
   */
  @Override
  public void loadCharacteristicsPredefValuesForMultipleCharacteristics(final Map<Long, CharacteristicsTemplateLine> characteristicsTemplateLinesMap)
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The keys give the characteristic IDs; an empty map returns before any query is run.
    List<Long> characteristicIDs = new ArrayList<Long>(characteristicsTemplateLinesMap.keySet());
    if (characteristicIDs.isEmpty())
    {
      return;
    }
    try
    {
        // A single query for all lines, ordered by SEQUENCENUMBER, so each line's list is filled
        // in sequence order.
        String sqlStatement = "select CHARACTERISTIC_ID,\r\n" +
                          "       CHARACTERISTICPREDEFVALUE_ID,\r\n" +
                          "       SEQUENCENUMBER,\r\n" +
                          "       NUMBERVALUE,\r\n" +
                          "       STRINGVALUE,\r\n" +
                          "       SYSTEMUSER_ID,\r\n" +
                          "       timestamp,\r\n" +
                          "       DEFAULTVALUE\r\n" +
                          "  from CHARACTERISTICPREDEFVALUE where \r\n" +
                          prepareConditionsForSqlInSplitted("CHARACTERISTIC_ID", characteristicIDs, characteristicIDs.size()) +
                          " order by SEQUENCENUMBER";
      stmt = con.prepareStatement(sqlStatement);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        int index = 1;
        long ctlID = rs.getLong(index++);
        CharacteristicsTemplateLine characteristicsTemplateLine = characteristicsTemplateLinesMap.get(ctlID);
        CharacteristicPredefValue cpv = new CharacteristicPredefValue(rs.getLong(index++));
        // The parent reference is the template line itself, which is a Characteristic, rather than
        // a new object holding only the ID.
        cpv.setCharacteristic(characteristicsTemplateLine);
        cpv.setSequenceNumber(rs.getInt(index++));
        double numberValue = rs.getDouble(index++);
        if (rs.wasNull())
        {
          cpv.setNumberValue(null);
        }
        else
        {
          cpv.setNumberValue(numberValue);
        }
        cpv.setStringValue(rs.getString(index++));
        cpv.setSystemUserID(rs.getLong(index++));
        cpv.setTimestamp(rs.getTimestamp(index++));
        cpv.setDefaultValue("Y".equals( rs.getString(index)));
        // Values are appended to an existing list, or to a new one when the line has none. Lines
        // with no stored values keep their previous list, which may be null.
        List<CharacteristicPredefValue> characteristicPredefValues = characteristicsTemplateLine.getCharacteristicsPredefValues();
        if (characteristicPredefValues == null)
        {
          characteristicPredefValues = new ArrayList <CharacteristicPredefValue> ();
          characteristicsTemplateLine.setCharacteristicsPredefValues(characteristicPredefValues);
        }
        characteristicPredefValues.add(cpv);
      }
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

}
