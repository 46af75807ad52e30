/*
 * Reads and writes cities and counties in the CITYCOUNTY table as children of a state, together
 * with their tax rates. The constructor passes insert, update and delete SQL to the base class and
 * sets LOAD, and create and store bind values in the column order of those statements. The
 * after-create and after-store overrides then write the tax-rate children through genericStoreAll.
 * Reads go through getCollection (filtered by SelectionCriteria, plus the turnover group
 * description in the session language), load (one row by ID) and getCityCountyByTaxAuthority. Each
 * read takes the transaction connection, closes its result set and statement through DbUtils, and
 * passes exceptions to ExceptionHandlerServer.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.CityCountyTaxRate;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
public final class PDCityCounty extends PDPOChild<CityCounty> implements IPDCityCounty {

	
	/**
	 * The placeholder order here fixes the bind order elsewhere: the insert takes the ID first and
	 * the timestamp last, as create binds them, and the update puts the ID last for its where
	 * clause, as store does; LOAD selects columns in the order load reads them.
	 */
	public PDCityCounty() {
		super("insert into CITYCOUNTY (citycounty_id, taxauthoritycode, name, type, states_id, turnovergroup_id, active, systemuser_id \t, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"update CITYCOUNTY set taxauthoritycode = ?, name = ?, type = ?, states_id = ?,  turnovergroup_id = ?, active = ?, systemuser_id = ?, timestamp = ?  where citycounty_id = ?",
				"delete from CITYCOUNTY where citycounty_id = ?");
		LOAD = "select citycounty_id, taxauthoritycode, name, type, states_id, turnovergroup_id, active, systemuser_id "
		+ "\t, timestamp from CITYCOUNTY where citycounty_id = ? ";
	}

	@Override
	protected void actionsAfterCreate(CityCounty po)
	throws ServerArchipelException {
		CityCounty citycounty = po;
			// Writes the tax-rate children under po's ID, which create assigns to po before it
			// executes the insert.
			genericStoreAll(citycounty.getID(), citycounty.getAllTaxRates());
	}
		
	@Override
	protected void actionsAfterStore(CityCounty po)
	throws ServerArchipelException {
		// A store rewrites the tax rates the same way a create does.
		actionsAfterCreate(po);
	}


	/* Not supported on this detail level */
	@Override
	public ArrayList loadAll(long parentID)
	throws ServerArchipelException {
		// Returns null instead of a list; state-scoped lookups go through loadAllCities or
		// loadAllCounties, which also filter on type.
		return null;
	}

	/**
	 * Load all records for the given parents
	 * @throws ServerArchipelException 
	 */
	@Override
	public ArrayList loadAllCities(long parentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The "states" property maps to STATES_ID in getDBColumnByProperty.
		sc.addCondition("states", SelectionCriteria.EQUAL, Long.valueOf(parentID), 9);	
		// Type 1 marks a city here, against type 2 for counties in loadAllCounties.
		sc.addCondition("type", SelectionCriteria.EQUAL, Integer.valueOf(1), 9);	
		return getCollection(sc);
	}

	@Override
	public ArrayList loadAllCounties(long parentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("states", SelectionCriteria.EQUAL, Long.valueOf(parentID), 9);	
		// Type 2 marks a county; otherwise this is the same query as loadAllCities.
		sc.addCondition("type", SelectionCriteria.EQUAL, Integer.valueOf(2), 9);	
		return getCollection(sc);
	}

	/**
	 * Gets all Cities/Counties by selection criteria.
	 * 
	 * If doNotLoadRelatedTaxRateInfo condition is specified in the selection criteria, 
	 * related tax rate information is NOT loaded.
	 * @param sc : a SelectionCriteria object, can be null. 
	 * @throws ServerArchipelException if failed
	 */
	@Override
	public ArrayList getCollection ( SelectionCriteria sc )
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			
			// doNotLoadRelatedTaxRateInfo is a flag, not a column, so it is taken out of the
			// criteria before the WHERE clause is built; getDBColumnByProperty has no mapping for
			// it and would throw.
			boolean loadRelatedTaxRateInfo = true;
			if ( sc != null ) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField( "doNotLoadRelatedTaxRateInfo" );
				if ( co != null && co.value instanceof Boolean && ((Boolean)co.value).booleanValue() ) {			
					loadRelatedTaxRateInfo = false;
				}				
				sc.removeCondition( co );
			}
			
			// The scalar subquery returns column 10, the turnover group description in the session
			// language, and holds the statement's first placeholder.
			String sqlStatement =	"select CC.CITYCOUNTY_ID,\r\n" + 
									"       CC.TAXAUTHORITYCODE,\r\n" + 
									"       CC.NAME,\r\n" + 
									"       CC.TYPE,\r\n" + 
									"       CC.STATES_ID,\r\n" + 
									"       CC.TURNOVERGROUP_ID,\r\n" + 
									"       CC.ACTIVE,\r\n" + 
									"       CC.SYSTEMUSER_ID,\r\n" + 
									"       CC.TIMESTAMP,\r\n" + 
									"       (select DESCRIPTION\r\n" + 
									"          from TURNOVERGROUP_DESC\r\n" + 
									"          join TURNOVERGROUP TG\r\n" + 
									"            on CC.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID\r\n" + 
									"         where TURNOVERGROUP_DESC.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID\r\n" + 
									"           and LANGUAGE_ID = ?)\r\n" + 
									"  from CITYCOUNTY CC\r\n";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			if (sqlWhere != null) {
				// Criteria values bind from index 2 because index 1 holds the language ID.
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				CityCounty citycounty;
				long id = rs.getLong(1);
				citycounty = new CityCounty(id);
				citycounty.setTaxAuthorityCode(rs.getString(2));
				citycounty.setName(rs.getString(3));
				citycounty.setType(rs.getInt(4));
				long statesID = rs.getLong(5);
				// wasNull is needed because getLong returns 0 for a NULL column, which would
				// otherwise become a States with ID 0.
				if(rs.wasNull()){
					citycounty.setStates( null );
				} else {
					citycounty.setStates( new States( statesID ) );
				}
				
				long turnoverGroupID = rs.getLong(6);
				if(rs.wasNull()){
					citycounty.setTurnoverGroup( null );
				} else {
					citycounty.setTurnoverGroup( new TurnoverGroup( turnoverGroupID ) ); 
					// A description is attached only when the row has a turnover group, and it
					// holds only the current language's text from column 10.
					ArrayList allDescriptions = new ArrayList();
					allDescriptions.add(new DescriptionObject('U', getSession()
							.getCurrentLanguage(), rs.getString(10)));
					citycounty.getTurnoverGroup().setAllDescriptions(allDescriptions);
				}
				citycounty.setActive("Y".equals(rs.getString(7)));
				citycounty.setSystemUserID(rs.getLong(8));
				citycounty.setTimestamp(rs.getTimestamp(9));
				// Unless the flag was set, each row's tax rates are loaded through genericLoadAll
				// as the row is built.
				if ( loadRelatedTaxRateInfo ) {
					citycounty.setAllTaxRates(genericLoadAll(citycounty.getID(), CityCountyTaxRate.class));
				}
				al.add(citycounty);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	/**
	 * Specialization of 'load'. <br>
	 * All information for associations and compositions will be loaded, too !<br>
	 */
	@Override
	public void load ( CityCounty po )
	throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		long sysUserID=0;
		ResultSet rs = null;
		// index serves both binding and reading: it binds the ID at 1 and becomes 2, so reads
		// start at column 2 (column 1 is the ID already known) and end at column 9, the timestamp,
		// read without an increment.
		int index = 1;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			CityCounty citycounty = po;
			stmt.setLong(index++, citycounty.getID());
			rs = stmt.executeQuery();
			if(!rs.next()) {
				// A missing row becomes an SQLException carrying NO_DATA_FOUND, which the catch
				// block passes to ExceptionHandlerServer.
				throw new SQLException ( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			citycounty.setTaxAuthorityCode(rs.getString(index++));
			citycounty.setName(rs.getString(index++));
			citycounty.setType(rs.getInt(index++));
			
			long statesID = rs.getLong( index++ );
			if( rs.wasNull() ) {
				citycounty.setStates( null );
			} else {
				citycounty.setStates( new States( statesID ) );
			}

			long turnoverGroupID = rs.getLong( index++ );
			if( rs.wasNull() ) {
				citycounty.setTurnoverGroup( null );
			} else {
				// Unlike getCollection, load attaches no turnover group description.
				citycounty.setTurnoverGroup( new TurnoverGroup( turnoverGroupID ) );
			}
			citycounty.setActive("Y".equals( rs.getString( index++ ) ) );
			citycounty.setSystemUserID(rs.getLong(index++));
			citycounty.setTimestamp(rs.getTimestamp(index));
			
			// load always fetches the tax rates; it has no flag like doNotLoadRelatedTaxRateInfo.
			citycounty.setAllTaxRates(genericLoadAll(citycounty.getID(), CityCountyTaxRate.class));
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs,stmt);
			} catch ( Exception ex )  {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Method actions after load.
	 * @param po
	 * @throws ServerArchipelException
	 */
	@Override
	public void loadDetails ( CityCounty po )
	throws ServerArchipelException {
		CityCounty citycounty = po;
	}


	/**
	 * Specialization of 'generic', because of country - state - embedded object
	 * @throws SQLException 
	 */
	@Override
	public long create ( PreparedStatement stmt, long parentID, CityCounty po, long sysUserID )
	throws SQLException {
		long id=0;
		CityCounty citycounty = po;
		// statement index
		int index = 1;
		try {
			// Any failure to get the next ID becomes an SQLException with the localized
			// msgFail_to_get_nextID text, and nothing is bound or executed.
			id = getTableNextID(Transaction.getConnection(), "CITYCOUNTY");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}
		stmt.setLong(index++, id);
		po.setID(id);
		stmt.setString(index++, citycounty.getTaxAuthorityCode());
		stmt.setString(index++, citycounty.getName());
		stmt.setInt(index++, citycounty.getType());
		// The state object is used only for the null check; the column receives parentID, not
		// getStates().getID().
		if (citycounty.getStates() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, parentID);
		}
		if (citycounty.getTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, citycounty.getTurnoverGroup().getID());
		}
		stmt.setString(index++, citycounty.isActive() ? "Y" : "N"); 
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server clock at insert time, not a value taken from po.
		stmt.setTimestamp(index, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	/**
	 * Specialization of /generic/, because of embedded object
	 * @throws SQLException 
	 */
	@Override
	public void store ( PreparedStatement stmt, long parentID, CityCounty po, long sysUserID )
	throws SQLException {
		CityCounty citycounty = po;
		int index = 1;
		stmt.setString(index++, citycounty.getTaxAuthorityCode());
		stmt.setString(index++, citycounty.getName());
		stmt.setInt(index++, citycounty.getType());
		// Unlike create, store binds parentID without checking for a null state.
		stmt.setLong(index++, parentID);
		if (citycounty.getTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, citycounty.getTurnoverGroup().getID());
		}
		stmt.setString(index++, citycounty.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		// The ID is bound last to fill the update's where clause.
		stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// Zero updated rows means no row has this ID, which is reported as NO_DATA_FOUND.
		if (rows == 0) throw new SQLException ("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * Only these four properties can appear in selection criteria; any other property, such as
	 * taxAuthorityCode, throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("type")) {
			return "TYPE";
		}  else if (property.equals("states")) {
			return "STATES_ID";
		} else if (property.equals("name")) {
			return "NAME";
		} else if (property.equals("active")) {
			return "ACTIVE";
		} else {
			throw new IllegalArgumentException ("Wrong property : " + property);
		}
	}


	@Override
	public long getParentID(PersistentObject po) {
		CityCounty c = (CityCounty)po;
		// Assumes the state is set; the state's ID serves as the parent ID.
		return c.getStates().getID();
	}
	
	@Override
	public String getErrorMessage ( PersistentObject po ) {
		CityCounty c = (CityCounty)po;
		// Joins the localized CityCounty_name_ label and the name with a space, for example
		// "<label> Springfield".
		return getResourceBundle().getString("CityCounty_name_") + " " + c.getName(); 
	}

	@Override
	public CityCounty getCityCountyByTaxAuthority (  String taxAuthorityCode ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// When no row matches, the empty CityCounty created here is returned instead of null; when
		// several rows match, only the first is read.
		CityCounty county = new CityCounty();
		try {
			String sqlStatement  ="select CC.CITYCOUNTY_ID, " +
					       "       CC.TAXAUTHORITYCODE, " +
					       "       CC.NAME, " +
					       "       CC.TYPE, " +
					       "       CC.STATES_ID, " +
					       "       CC.TURNOVERGROUP_ID, "+
					       "\t\t\t\tCC.ACTIVE, "+
					       "       CC.SYSTEMUSER_ID, " +
					       "       CC.TIMESTAMP " +
					       "  from CITYCOUNTY CC "+
					       " where CC.TAXAUTHORITYCODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, taxAuthorityCode);
			rs = stmt.executeQuery();
			
			if ( !rs.next() ) return county;
			
			int index = 1;
			county.setID(rs.getLong(index++));
			county.setTaxAuthorityCode(rs.getString(index++));
			county.setName(rs.getString(index++));
			county.setType(rs.getInt(index++));
			// A NULL state or turnover group column is set as null.
			long statesID = rs.getLong(index++);
			county.setStates(rs.wasNull() ? null : new States(statesID));
			long turnoverGroupID = rs.getLong(index++);
			county.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
			county.setActive("Y".equals( rs.getString( index++ ) ) );
			county.setSystemUserID(rs.getLong(index++));
			county.setTimestamp(rs.getTimestamp(index));
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return county;
	}
}
