/*
 * Stores Placement records in the PLACEMENT table and keeps each placement's descriptions in step
 * through DescriptionObjectPDHelper, which is set up with PLACEMENT_DESC after construction. An
 * insert takes its ID from getTableNextID, sets it on the object, writes the row and then the
 * descriptions; an update writes the row and then the descriptions under the existing ID. Each
 * read path builds every Placement from the four PLACEMENT columns and then loads its descriptions
 * with one further call per row. getAvailableEmblemPlacement lists the placements that other lines
 * of one emblem template do not already use, against either of two template table pairs.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Placement;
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
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDPlacement extends PersistenceDelegate<Placement> implements IPDPlacement{

  /**
   * Helper that reads and writes the description rows; initialize() configures it with
   * PLACEMENT_DESC once the bean is built.
   */
  private final DescriptionObjectPDHelper pdDescriptionObject;

  @Autowired
  public PDPlacement(final DescriptionObjectPDHelper pdDescriptionObject) {
    this.pdDescriptionObject = pdDescriptionObject;
    // These strings fix the parameter order: the insert binds ID, code, user and time, while the
    // update binds code, user and time and then the ID, and createOrStore follows both orders.
    CREATE = "insert into PLACEMENT (placement_id, code, systemuser_id, timestamp) values (" + getParams(4) + ")";
    STORE = "update PLACEMENT set code = ?, systemuser_id = ?, timestamp = ? where placement_id = ? ";
    LOAD = "select placement_id, code, systemuser_id, timestamp from PLACEMENT where placement_id = ? " ;
    REMOVE = "delete from PLACEMENT where placement_id = ?" ;
  }

  @PostConstruct
  public void initialize() {
    pdDescriptionObject.initialize("PLACEMENT_DESC");
  }

  /**
   * Returns every placement when getSQLWhere gives null, otherwise only those matching the
   * criteria appended after the always-true WHERE 0=0. Descriptions are loaded per row, so N
   * placements cost N extra helper calls.
   */
  @Override
  public ArrayList getCollection( final SelectionCriteria sc ) throws ServerArchipelException {
    Connection con = Transaction.getConnection();

    PreparedStatement    stmt = null ;
    ResultSet            rs = null ;
    String               sqlStatement = null ;
    ArrayList             al = null ;

    try{
      String sqlWhere;
      long    		 id      ;

      sqlStatement = "SELECT PLACEMENT_ID,CODE,SYSTEMUSER_ID,TIMESTAMP " ;
      sqlStatement = sqlStatement + "FROM PLACEMENT " ;
      sqlStatement += "WHERE 0=0 ";

      sqlWhere = getSQLWhere( sc ) ;
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement( sqlStatement ) ;

      if( sqlWhere != null){
        doBindVariables( stmt, sc );
      }

      rs = stmt.executeQuery() ;

      al = new ArrayList(rs.getFetchSize()) ;

      Placement placement;

      while ( rs.next() ){

        id       = rs.getLong( 1 ) ;
        placement = new Placement( id ) ;

        placement.setCode(rs.getString( 2 )) ;
        placement.setSystemUserID(rs.getLong( 3 )) ;
        placement.setTimestamp(rs.getTimestamp( 4 )) ;
        placement.setAllDescriptions(pdDescriptionObject.loadDescriptions( placement.getID()  )) ;

        al.add( placement ) ;
      }
    } catch ( Exception e ){
      ExceptionHandlerServer.handle( e ) ;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al ;
  }

  /**
   * Only the result set is closed here; the statement belongs to the caller. A missing row raises
   * an SQLException with the NO_DATA_FOUND code, and column 1 is skipped because the object
   * already has its ID.
   */
  @Override
  public void loadInfo( PreparedStatement stmt , Placement placement ) throws Exception {
    ResultSet            rs = null ;
    stmt.setLong( 1, placement.getID() ) ;
    try{
      rs = stmt.executeQuery() ;
      if ( !rs.next() ){
        throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND ) ;
      }
      /*
       * PLACEMENT_ID,CODE,SYSTEMUSER_ID,TIMESTAMP
       */
      placement.setCode(rs.getString( 2 )) ;
      placement.setSystemUserID(rs.getLong( 3 )) ;
      placement.setTimestamp(rs.getTimestamp( 4 )) ;

      placement.setAllDescriptions(pdDescriptionObject.loadDescriptions(placement.getID()));
    } finally {
      DbUtils.close(rs);
    }
  }

  /**
   * Returns the new ID on insert and 0 on update, because id is only assigned in the create
   * branch; store ignores the result. Descriptions are written only after the row statement
   * succeeds, so a failed insert, or an update that matches no row, leaves them untouched.
   */
  public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation ) throws Exception {

    long   id = 0 ;
    int index = 1 ;
    Placement placement = ( Placement ) po ;
    /*
     * PLACEMENT_ID, CODE, SYSTEMUSER_ID, TIMESTAMP
     */
    if ( createOperation ){

      // The new ID is set on the object before the insert so that the caller sees it, and the
      // description storage below uses the same value.
      id = getTableNextID( Transaction.getConnection(), "PLACEMENT" ) ;

      stmt.setLong( index++, id );

      po.setID(id) ;
    }

    stmt.setString( index++ , placement.getCode() ) ;
    stmt.setLong( index++ , sysUserID ) ;
    stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) ) ;

    if ( ! createOperation ){
      stmt.setLong( index++, po.getID() ) ;
    }

    int rows = stmt.executeUpdate() ;

    if   ( !createOperation && rows == 0){
      throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND ) ;
    }

    if( createOperation ){
      pdDescriptionObject.storeDescriptions( id, sysUserID, placement.getAllDescriptions()) ;
    }else{
      pdDescriptionObject.storeDescriptions( placement.getID(), sysUserID, placement.getAllDescriptions()) ;
    }
    return id ;

  }

  @Override
  public long create( PreparedStatement stmt, Placement po, long sysUserID ) throws Exception {
    return createOrStore( stmt, po, sysUserID, true ) ;
  }

  @Override
  public void store( PreparedStatement stmt, Placement po, long sysUserID ) throws Exception {
    createOrStore( stmt, po, sysUserID, false ) ;
  }

  @Override
  public ArrayList getAvailableEmblemPlacement(final long emblemTemplateID, final long emblemTemplateLineID, final boolean isETInstanceOfContractEmbTemp) throws ServerArchipelException {
    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    ArrayList al = null;

    try {
      long id;

      sqlStatement = "SELECT PL.PLACEMENT_ID, PL.CODE, PL.SYSTEMUSER_ID, PL.TIMESTAMP\n" +
     		             "  FROM PLACEMENT PL WHERE NOT EXISTS \n" + getSqlStmtForEmblemTemplate(isETInstanceOfContractEmbTemp);
      stmt = con.prepareStatement(sqlStatement);
      int i = 1;
      stmt.setLong(i++, emblemTemplateID);
      stmt.setLong(i, emblemTemplateLineID);
      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      Placement placement;

      while (rs.next()) {
        id = rs.getLong(1);
        placement = new Placement(id);

        placement.setCode(rs.getString(2));
        placement.setSystemUserID(rs.getLong(3));
        placement.setTimestamp(rs.getTimestamp(4));
        placement.setAllDescriptions(pdDescriptionObject.loadDescriptions(placement.getID()));

        al.add(placement);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Uses the contract template tables when the flag is true and the emblem template tables
   * otherwise; both variants keep the same two placeholders in the same order, so the caller binds
   * them the same way.
   */
  private String getSqlStmtForEmblemTemplate(final boolean isETInstanceOfContractEmbTemp) {
    if(isETInstanceOfContractEmbTemp){
      return " (select 1\n" +
             "          from CONTRACTEMBTEMP C, CONTRACTEMBTEMPLINE CL\n" +
     		         "         where C.CONTRACTEMBTEMP_ID = CL.CONTRACTEMBTEMP_ID\n" +
     		         "           and CL.PLACEMENT_ID = PL.PLACEMENT_ID\n" +
     		         "           and C.CONTRACTEMBTEMP_ID = ?\n" +
     		         "           and CL.CONTRACTEMBTEMPLINE_ID <> ?)";
    }else{
      return " (select 1\n" +
     		         "         from EMBLEMTEMPLATE EMT, EMBLEMTEMPLATELINE EMTL\n" +
     		         "        where EMT.EMBLEMTEMPLATE_ID = EMTL.EMBLEMTEMPLATE_ID\n" +
     		         "          and EMTL.PLACEMENT_ID = PL.PLACEMENT_ID\n" +
     		         "          and EMT.EMBLEMTEMPLATE_ID = ?\n" +
     		         "          and EMTL.EMBLEMTEMPLATELINE_ID <> ?)";
    }
  }

}
