/*
 * Maps a residual value scheme to one row of RESIDUALVALUESCHEME and its age-range definitions to
 * rows of RESVALSCHEMEDEFINITION, with the constructor filling in the SQL strings of the
 * PersistenceDelegate base class. loadInfo, create and store bind the placeholders of LOAD, CREATE
 * and STORE in their column order, sharing bind for the scheme columns. After the scheme row is
 * written, create and store rewrite the definitions through storeDefinitions on the same
 * transaction connection. loadDetails reads the definitions back, actionsBeforeRemovePO deletes
 * them by scheme id, and getCollection selects matching ids and loads each one.
 */
package obvatia.dal.customer;

import obvatia.util.SelectionCriteria;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the residual value schemes (table RESIDUALVALUESCHEME) with their definitions per
 * age range (table RESVALSCHEMEDEFINITION); a full load reads the definitions too.
 */
@Repository
public class PDResidualValueScheme extends PersistenceDelegate<ResidualValueScheme> implements IPDResidualValueScheme {

	/**
	 * Ordering by RANGESTART gives the definitions list ascending ranges; the seven columns are
	 * read by position in loadDetails, so their order here must match.
	 */
	private static final String LOAD_DEFINITIONS = "select RESVALSCHEMEDEFINITION_ID, DEFINITIONTYPE, RANGESTART, RANGEEND, STARTPERCENTAGE, ENDPERCENTAGE, "
			+ "FIXEDPERCENTAGE from RESVALSCHEMEDEFINITION where RESIDUALVALUESCHEME_ID = ? order by RANGESTART";
	/**
	 * Shared by storeDefinitions and actionsBeforeRemovePO; it removes every definition of one
	 * scheme.
	 */
	private static final String DELETE_DEFINITIONS = "delete from RESVALSCHEMEDEFINITION where RESIDUALVALUESCHEME_ID = ?";
	/**
	 * The definition id comes from RESVALSCHEMEDEFINITION_SEQ, so any id held by a definition
	 * object is not written and a reload yields new ids; the nine placeholders are bound in this
	 * column order by storeDefinitions.
	 */
	private static final String INSERT_DEFINITION = "insert into RESVALSCHEMEDEFINITION (RESVALSCHEMEDEFINITION_ID, RESIDUALVALUESCHEME_ID, DEFINITIONTYPE, "
			+ "RANGESTART, RANGEEND, STARTPERCENTAGE, ENDPERCENTAGE, FIXEDPERCENTAGE, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (RESVALSCHEMEDEFINITION_SEQ.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * CREATE has seven placeholders, the id then the six columns bind fills; STORE puts the same
	 * six first and the id last, which is why store binds the id at the index bind returns.
	 */
	public PDResidualValueScheme() {
		CREATE = "insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONBASIS, CALCULATIONWEEKS, REPLACEMENTPRICETYPE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(7) + ")";
		STORE = "update RESIDUALVALUESCHEME set CODE = ?, CALCULATIONBASIS = ?, CALCULATIONWEEKS = ?, REPLACEMENTPRICETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where RESIDUALVALUESCHEME_ID = ?";
		LOAD = "select CODE, CALCULATIONBASIS, CALCULATIONWEEKS, REPLACEMENTPRICETYPE, SYSTEMUSER_ID, TIMESTAMP from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ?";
		REMOVE = "delete from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ?";
		// The for update clause locks the scheme row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResidualValueScheme po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// An unknown id becomes an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
				throw new SQLException("No RESIDUALVALUESCHEME " + po.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setCode(rs.getString(1));
			po.setCalculationBasis(rs.getInt(2));
			po.setCalculationWeeks(rs.getInt(3));
			po.setReplacementPriceType(rs.getInt(4));
			po.setSystemUserID(rs.getLong(5));
			po.setTimestamp(rs.getTimestamp(6));
		}
	}

	/** Reads the definitions of the scheme, in order of their ranges. */
	@Override
	public void loadDetails(ResidualValueScheme po) throws ServerArchipelException {
		// The list is only handed to the scheme after the statement and result set are closed.
		List<ResValSchemeDefinition> definitions = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD_DEFINITIONS);
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResValSchemeDefinition def = new ResValSchemeDefinition();
				def.setID(rs.getLong(1));
				def.setDefinitionType(rs.getInt(2));
				def.setRangeStart(rs.getInt(3));
				def.setRangeEnd(rs.getInt(4));
				def.setStartPercentage(rs.getDouble(5));
				def.setEndPercentage(rs.getDouble(6));
				def.setFixedPercentage(rs.getDouble(7));
				definitions.add(def);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		po.setAllDefinitions(definitions);
	}

	@Override
	public long create(PreparedStatement stmt, ResidualValueScheme po, long sysUserID) throws Exception {
		// The new id is taken before the insert, bound as parameter 1, and bind fills parameters 2
		// to 7.
		long id = getTableNextID("RESIDUALVALUESCHEME");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		// Definitions are written after the scheme row is inserted, under the same id.
		storeDefinitions(id, po, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ResidualValueScheme po, long sysUserID) throws Exception {
		// Starting at 1, bind sets six parameters and returns 7, the index of the id in the where
		// clause.
		stmt.setLong(bind(stmt, 1, po, sysUserID), po.getID());
		stmt.executeUpdate();
		storeDefinitions(po.getID(), po, sysUserID);
	}

	private static int bind(PreparedStatement stmt, int i, ResidualValueScheme po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.getCalculationBasis());
		stmt.setInt(i++, po.getCalculationWeeks());
		stmt.setInt(i++, po.getReplacementPriceType());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is always the current time, not the timestamp held by the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** Replaces the definitions of the scheme with those of the object. */
	private void storeDefinitions(long schemeID, ResidualValueScheme po, long sysUserID) throws SQLException {
		// Delete then insert replaces the whole set, so an empty definition list leaves the scheme
		// with no definitions; both statements are closed by the try block.
		try (PreparedStatement delete = Transaction.getConnection().prepareStatement(DELETE_DEFINITIONS);
				PreparedStatement insert = Transaction.getConnection().prepareStatement(INSERT_DEFINITION)) {
			delete.setLong(1, schemeID);
			delete.executeUpdate();
			// One timestamp is shared by all inserted definitions of this call.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (ResValSchemeDefinition def : po.getAllDefinitions()) {
				int i = 1;
				insert.setLong(i++, schemeID);
				insert.setInt(i++, def.getDefinitionType());
				insert.setInt(i++, def.getRangeStart());
				insert.setInt(i++, def.getRangeEnd());
				insert.setDouble(i++, def.getStartPercentage());
				insert.setDouble(i++, def.getEndPercentage());
				insert.setDouble(i++, def.getFixedPercentage());
				insert.setLong(i++, sysUserID);
				insert.setTimestamp(i++, now);
				insert.executeUpdate();
			}
		}
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(DELETE_DEFINITIONS);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The rows matching the criteria (all without criteria), in order of id, each fully loaded. */
	@Override
	public ArrayList<ResidualValueScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ResidualValueScheme> result = new ArrayList<>();
		// Null criteria give no where clause and so every scheme.
		String where = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is appended to the SQL, and its variables are bound only when there
			// is one.
			stmt = Transaction.getConnection().prepareStatement("select RESIDUALVALUESCHEME_ID from RESIDUALVALUESCHEME" + (where == null ? "" : " where " + where) + " order by RESIDUALVALUESCHEME_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidualValueScheme po = new ResidualValueScheme(rs.getLong(1));
				// Each id is loaded while the id result set is still open, so each scheme costs
				// its own load.
				load(po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
