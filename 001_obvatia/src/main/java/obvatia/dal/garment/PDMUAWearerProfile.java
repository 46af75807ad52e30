/*
 * Maps MUAWearerProfile objects to rows of the MUAWEARERPROFILE table, keyed by WEARER_ID, and
 * reads a few single values back. The constructor builds the insert, update, delete, single-row
 * load and row-lock statements and puts them in the inherited CREATE, STORE, REMOVE, LOAD and
 * LOCK_AND_GET_UPD_INFO fields. Both create and store go through createOrStore, which binds
 * columns in the order the SQL lists them. Reads copy columns into the object by position, so the
 * column lists, the reading code and the binding code must keep the same order. Five flag columns
 * are stored as "Y"/"N" text, and queries that open their own statement close it and its result
 * set in finally blocks.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MUAWearerProfile;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Repository;

@Repository
public final class PDMUAWearerProfile extends PersistenceDelegate<MUAWearerProfile> implements IPDMUAWearerProfile{

  /**
   * Lists the same 14 columns in the same order as the single-row load, because getCollection
   * reads them by position 1 to 14. The always-true 0 = 0 condition lets the caller append " AND "
   * plus criteria without checking whether a where clause already exists.
   */
  private static String getSQLSelectAll() {
    StringBuilder sb = new StringBuilder() ;
    sb.append( " select WEARER_ID, INACTIVEDATE, PIN, STARTLOCKTIME, FAILEDLOGINCOUNT," );
    sb.append( " WELCOMESTATUS, PHONENUMBER, SYSTEMUSER_ID, TIMESTAMP, REPAIRCOMPLETED,"  );;
    sb.append( " NEWGARMENTSDELIVERED, NEWGARMENTSDELAYED, GARMENTSREPLACEMENT, SENDNOTIFICATIONTOEMAIL " );
    sb.append( " from MUAWEARERPROFILE " );
    sb.append( " where 0 = 0 " );
    return sb.toString() ;
  }


  /**
   * Column 1 is WEARER_ID, which loadInfo skips because the object already carries its ID; the
   * only bound parameter is that ID.
   */
  private static String getSQLSelectOneRecord() {
    StringBuilder sb = new StringBuilder() ;
    sb.append( " select WEARER_ID, INACTIVEDATE, PIN, STARTLOCKTIME, FAILEDLOGINCOUNT," );
    sb.append( " WELCOMESTATUS,"  );
    sb.append( " PHONENUMBER, SYSTEMUSER_ID, TIMESTAMP, REPAIRCOMPLETED, NEWGARMENTSDELIVERED," );
    sb.append( " NEWGARMENTSDELAYED, GARMENTSREPLACEMENT, SENDNOTIFICATIONTOEMAIL " );
    sb.append( " from MUAWEARERPROFILE " );
    sb.append( " where WEARER_ID = ? " );
    return sb.toString() ;
  }

  /**
   * Fourteen columns with getParams(14) placeholders; createOrStore binds WEARER_ID first and
   * SENDNOTIFICATIONTOEMAIL fourteenth, so adding a column means changing the count, this list and
   * the binding code together.
   */
  private static String getSQLInsert() {
    StringBuilder sb = new StringBuilder() ;
    sb.append( " insert into MUAWEARERPROFILE " ).append( " (" ) ;
    sb.append( "WEARER_ID, INACTIVEDATE, PIN, STARTLOCKTIME," );
    sb.append( " FAILEDLOGINCOUNT, WELCOMESTATUS, PHONENUMBER, SYSTEMUSER_ID, TIMESTAMP,");
    sb.append( " REPAIRCOMPLETED, NEWGARMENTSDELIVERED, NEWGARMENTSDELAYED, GARMENTSREPLACEMENT, SENDNOTIFICATIONTOEMAIL )" ) ;
    sb.append( "  values ").append( "( " ).append( getParams( 14 )).append(" )");
    return sb.toString() ;
  }

  /**
   * Sets 13 columns in insert order without WEARER_ID, which moves to the where clause as
   * parameter 14, so createOrStore can bind both statements with one sequence and only move the
   * key.
   */
  private static String getSQLUpdate() {
    StringBuilder sb = new StringBuilder() ;
    sb.append( " update MUAWEARERPROFILE "  ) ;
    sb.append( " set "  ) ;
    sb.append( " INACTIVEDATE = ?," ) ;
    sb.append( " PIN = ?," ) ;
    sb.append( " STARTLOCKTIME = ?," );
    sb.append( " FAILEDLOGINCOUNT = ?," );
    sb.append( " WELCOMESTATUS = ?," );
    sb.append( " PHONENUMBER = ?," );
    sb.append( " SYSTEMUSER_ID = ?," );
    sb.append( " TIMESTAMP = ?," ) ;
    sb.append( " REPAIRCOMPLETED = ?," );
    sb.append( " NEWGARMENTSDELIVERED = ?," );;
    sb.append( " NEWGARMENTSDELAYED = ?," );
    sb.append( " GARMENTSREPLACEMENT = ?," );
    sb.append( " SENDNOTIFICATIONTOEMAIL = ? " );
    sb.append( " where WEARER_ID = ? " ) ;
    return sb.toString() ;
  }

  private static String getSQLDelete() {
    return " delete from " + "MUAWEARERPROFILE" + " where WEARER_ID = ? " ;
  }

  /**
   * Reads the audit columns of one wearer's row and locks that row with for update until the
   * surrounding transaction ends.
   */
  private static String getLockAndGetUpdateInfo() {
    return " select SYSTEMUSER_ID, TIMESTAMP from MUAWEARERPROFILE where WEARER_ID = ? for update " ;
  }

  public PDMUAWearerProfile() {
    CREATE = getSQLInsert() ;
    STORE = getSQLUpdate() ;
    REMOVE = getSQLDelete() ;
    LOAD = getSQLSelectOneRecord() ;
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo() ;
  }

  
  /**
   * Criteria add a where clause and bind values only when getSQLWhere returns non-null; otherwise
   * every profile row is returned. Each row becomes a new MUAWearerProfile built from WEARER_ID,
   * and the other 13 columns are read through a running index, so the order here must match
   * getSQLSelectAll.
   */
  @Override
  public ArrayList<MUAWearerProfile> getCollection( final SelectionCriteria sc ) throws ServerArchipelException {
    Connection con = Transaction.getConnection();

    PreparedStatement    stmt = null ;
    ResultSet            rs = null ;
    String               sqlStatement = null ;
    ArrayList<MUAWearerProfile>       al = null ;

    try{
      String sqlWhere = null ;
      int index        ;

      sqlStatement = getSQLSelectAll() ;

      sqlWhere = getSQLWhere( sc ) ;
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement( sqlStatement ) ;

      if( sqlWhere != null){
        doBindVariables( stmt, sc );
      }

      rs = stmt.executeQuery() ;

      // The fetch size is only a starting capacity; the list grows as rows are added.
      al = new ArrayList<MUAWearerProfile>(rs.getFetchSize()) ;
      MUAWearerProfile muawearerprofile ;
     /*
      * WEARER_ID, INACTIVEDATE, PIN, STARTLOCKTIME, FAILEDLOGINCOUNT,
      * WELCOMESTATUS, PHONENUMBER, SYSTEMUSER_ID, TIMESTAMP, REPAIRCOMPLETED,
      * NEWGARMENTSDELIVERED, NEWGARMENTSDELAYED, GARMENTSREPLACEMENT,
      * SENDNOTIFICATIONTOEMAIL
      */
  
      while ( rs.next() ){
        index = 1 ;
        muawearerprofile = new MUAWearerProfile(rs.getLong(index++)) ;
        muawearerprofile.setInactiveDate(rs.getDate(index++));
        muawearerprofile.setPin(rs.getString(index++));
        muawearerprofile.setStartLockTime(rs.getTimestamp(index++));
        muawearerprofile.setFailedLoginCount(rs.getInt(index++));
        muawearerprofile.setWelcomeStatus(rs.getInt(index++));
        muawearerprofile.setPhoneNumber(rs.getString(index++));
        muawearerprofile.setSystemUserID(rs.getLong(index++));
        muawearerprofile.setTimestamp(rs.getTimestamp(index++));
        // Flags hold "Y" or "N"; any other value, including SQL null, reads as false.
        muawearerprofile.setRepairCompleted("Y".equals(rs.getString(index++)));
        muawearerprofile.setNewGarmentsDelivered("Y".equals(rs.getString(index++)));
        muawearerprofile.setNewGarmentsDelayed("Y".equals(rs.getString(index++)));
        muawearerprofile.setGarmentsReplacement("Y".equals(rs.getString(index++)));
        muawearerprofile.setSendNotificationToEmail("Y".equals(rs.getString(index++)));

        al.add( muawearerprofile ) ;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  /**
   * Returns null instead of throwing when no row exists for the ID: a NoDataFoundException from
   * the load is swallowed, while any other exception is rethrown unchanged.
   */
  @Override
  public MUAWearerProfile loadWearerProfile(long wearerId) throws ServerArchipelException  {
    MUAWearerProfile wearerProfile = new MUAWearerProfile(wearerId);
    try {
      loadInfo(wearerProfile, false);
    } catch (Exception ex) {
      if (ex instanceof NoDataFoundException) {
        wearerProfile = null;
      } else {
        throw ex;
      }
    }
    return wearerProfile;
  }

  /**
   * Fills an existing profile from the caller's prepared LOAD statement; the caller owns the
   * statement, so only the result set is closed here. An empty result raises an SQLException
   * carrying the NO_DATA_FOUND code.
   */
  @Override
  public void loadInfo( PreparedStatement stmt , MUAWearerProfile muawearerprofile ) throws SQLException {
    int          index = 1 ;
    ResultSet    rs = null ;
    try{

      stmt.setLong( 1, muawearerprofile.getID() );

     /*
      * WEARER_ID, INACTIVEDATE, PIN, STARTLOCKTIME, FAILEDLOGINCOUNT,
      * WELCOMESTATUS, PHONENUMBER, SYSTEMUSER_ID, TIMESTAMP, REPAIRCOMPLETED,
      * NEWGARMENTSDELIVERED, NEWGARMENTSDELAYED, GARMENTSREPLACEMENT,
      * SENDNOTIFICATIONTOEMAIL
      */
      rs = stmt.executeQuery() ;
      if ( !rs.next() ){
        throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND ) ;
      }
      // Starts at 2 because column 1 is WEARER_ID, which the object already holds.
      index = 2 ;
      muawearerprofile.setInactiveDate(rs.getDate(index++));
      muawearerprofile.setPin(rs.getString(index++));
      muawearerprofile.setStartLockTime(rs.getTimestamp(index++));
      muawearerprofile.setFailedLoginCount(rs.getInt(index++));
      muawearerprofile.setWelcomeStatus(rs.getInt(index++));
      muawearerprofile.setPhoneNumber(rs.getString(index++));
      muawearerprofile.setSystemUserID(rs.getLong(index++));
      muawearerprofile.setTimestamp(rs.getTimestamp(index++));
      muawearerprofile.setRepairCompleted("Y".equals(rs.getString(index++)));
      muawearerprofile.setNewGarmentsDelivered("Y".equals(rs.getString(index++)));
      muawearerprofile.setNewGarmentsDelayed("Y".equals(rs.getString(index++)));
      muawearerprofile.setGarmentsReplacement("Y".equals(rs.getString(index++)));
      muawearerprofile.setSendNotificationToEmail("Y".equals(rs.getString(index++)));
    } finally {
      DbUtils.close(rs) ;
    }
  }

  @Override
  public void loadDetails( MUAWearerProfile muawearerprofile ) throws ServerArchipelException {
    //there are no details for  MUAWearerProfile!
  }

  /**
   * Binds the parameters for either the insert or the update and runs it. For an insert the ID is
   * parameter 1 and the 13 data columns are 2 to 14; for an update the data columns are 1 to 13
   * and the ID is 14. No ID is generated here: the profile must already carry the wearer's ID, and
   * that ID is returned unchanged.
   */
  public long createOrStore( PreparedStatement stmt, MUAWearerProfile muawearerprofile, boolean createOperation ) throws ServerArchipelException, SQLException {

    long   id = muawearerprofile.getID() ;
    int index = 1 ;

    if ( createOperation ){
      stmt.setLong( index++, muawearerprofile.getID() );
    }

    if(muawearerprofile.getInactiveDate()!=null){
      stmt.setDate(index++ ,muawearerprofile.getInactiveDate()); //INACTIVEDATE
    }else{
      stmt.setNull( index++ ,java.sql.Types.DATE); //INACTIVEDATE
    }

    if(muawearerprofile.getPin()!=null){
      stmt.setString(index++ ,muawearerprofile.getPin());  //PIN
    }else{
      stmt.setNull(index++ ,java.sql.Types.VARCHAR);  //PIN
    }

    if(muawearerprofile.getStartLockTime()!=null){
      stmt.setTimestamp(index++ ,muawearerprofile.getStartLockTime()); //STARTLOCKTIME
    }else{
      stmt.setNull(index++ ,java.sql.Types.DATE); //STARTLOCKTIME
    }

    stmt.setInt(index++ ,muawearerprofile.getFailedLoginCount()); //FAILEDLOGINCOUNT

    stmt.setInt(index++ ,muawearerprofile.getWelcomeStatus()); //WELCOMESTATUS

    if(muawearerprofile.getPhoneNumber()!=null){
      stmt.setString(index++ ,muawearerprofile.getPhoneNumber()); //PHONENUMBER
    }else{
      stmt.setNull(index++ ,java.sql.Types.VARCHAR); //PHONENUMBER
    }

    // Audit columns are not taken from the profile: the user comes from getSysUserID() and the
    // timestamp is the current time at each write.
    stmt.setLong( index++ , getSysUserID() ) ; //SYSTEMUSER_ID
    stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) ) ; //TIMESTAMP

    stmt.setString(index++ ,muawearerprofile.isRepairCompleted()? "Y":"N");  //REPAIRCOMPLETED
    stmt.setString(index++ ,muawearerprofile.isNewGarmentsDelivered()? "Y":"N");  //NEWGARMENTSDELIVERED
    stmt.setString(index++ ,muawearerprofile.isNewGarmentsDelayed()? "Y":"N");  //NEWGARMENTSDELAYED
    stmt.setString(index++ ,muawearerprofile.isGarmentsReplacement()? "Y":"N");  //GARMENTSREPLACEMENT
    stmt.setString(index++ ,muawearerprofile.isSendNotificationToEmail()? "Y":"N"); // SENDNOTIFICATIONTOEMAIL

    if ( ! createOperation ){
      stmt.setLong( index++, muawearerprofile.getID() ) ;
    }

    int rows=0;
    try{
      rows = stmt.executeUpdate();
    }catch (Exception ex) {
      // A duplicate-value or primary-key error becomes a UniqueConstrainedException carrying the
      // error code as text, unless isLogUniqueConstrainedException() is true; in that case, as
      // with every other failure, it goes to ExceptionHandlerServer.handle.
      if(!isLogUniqueConstrainedException() && ex instanceof SQLException && (((SQLException) ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException) ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
    	throw new UniqueConstrainedException("" +((SQLException) ex).getErrorCode(), ex.getMessage());
      } else {
    	  ExceptionHandlerServer.handle(ex);
      }
    }

    // An update that matched no row means the profile no longer exists, and this is reported with
    // the NO_DATA_FOUND code; inserts skip this check.
    if  ( !createOperation && rows == 0){
      throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND ) ;
    }
    return id ;
  }

  @Override
  public long create( PreparedStatement stmt, MUAWearerProfile muawearerprofile, long sysUserID ) throws ServerArchipelException, SQLException {
    return createOrStore( stmt, muawearerprofile, true ) ;
  }

  @Override
  public void store( PreparedStatement stmt, MUAWearerProfile muawearerprofile, long sysUserID ) throws ServerArchipelException, SQLException {
    createOrStore( stmt, muawearerprofile, false ) ;
  }


  /**
   * True only if a row has both this wearer ID and exactly this PIN; the comparison happens in the
   * query, so the PIN is never loaded. Zero rows give false, as does a failure for which
   * ExceptionHandlerServer.handle returns instead of throwing.
   */
  @Override
  public boolean isPinValid(long wearerID, String pin) throws ServerArchipelException {
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {
      sqlStatement = " select 1 \r\n" +
                     "  from MUAWEARERPROFILE \r\n" +
                     " where PIN = ? \r\n" +
                     "   and WEARER_ID = ? \r\n" ;
      stmt = con.prepareStatement(sqlStatement);
      stmt.setString( 1, pin);
      stmt.setLong( 2, wearerID);
      rs = stmt.executeQuery() ;

      if (!rs.next()) {
        return false;
      }

      return true;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return false;
  }

  /**
   * Always returns a new, empty set without running a query.
   */
  @Override
  public Set<String> getAllResetTokens() throws ServerArchipelException{
    return new HashSet<String>();
  }

  /**
   * Returns 0 both when the wearer has no row and when the stored value is 0 or null, since getInt
   * maps SQL null to 0.
   */
  @Override
  public int getMUAProfileWelcomeStatus(long wearerID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int welcomeStatus=0;
    try {
      String sqlStatement = "select WELCOMESTATUS from MUAWEARERPROFILE where WEARER_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, wearerID);
      rs = stmt.executeQuery();

      if(rs.next()) {
        welcomeStatus = rs.getInt(1);
      }
    }  catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return welcomeStatus;
  }

}
