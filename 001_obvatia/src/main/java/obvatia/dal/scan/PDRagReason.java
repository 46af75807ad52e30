/*
 * Reads and writes RAGREASON rows for RagReason objects. The constructor fills the inherited
 * CREATE, LOAD, STORE and REMOVE statements, and loadInfo, create and store bind their
 * placeholders in matching order. The query methods prepare their own statements on the connection
 * from Transaction. Every row goes through read, and the two boolean flags are kept as "Y"/"N"
 * strings both ways.
 */
package obvatia.dal.scan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.scan.RagReason;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of rag reasons: why items are taken out of circulation, whether the
 * customer's insurance is bypassed and the residual value charged, and which reason the lost-items
 * and shuttle-import processes use.
 */
@Repository
public class PDRagReason extends PersistenceDelegate<RagReason> implements IPDRagReason {

	/**
	 * read takes these columns by index (1 id, 2 code, 3 bypass flag, 4 residual flag), so a
	 * column added or moved here must be matched there.
	 */
	private static final String COLUMNS = "RR.RAGREASON_ID, RR.CODE, RR.BYPASSCUSTOMERINSURANCE, RR.CHARGERESIDUALVALUE";

	private static final String SELECT = "select " + COLUMNS + " from RAGREASON RR";

	private static final String SELECT_FOR_CODE = SELECT + " where RR.CODE = ?";

	/**
	 * Ordered by id because selectOne keeps only the first row: with several reasons flagged for
	 * the shuttle import, the one with the lowest id is returned.
	 */
	private static final String SELECT_FOR_SHUTTLE = SELECT + " where RR.IMPORTSHUTTLE = 'Y' order by RR.RAGREASON_ID";

	public PDRagReason() {
		CREATE = "insert into RAGREASON (RAGREASON_ID, CODE, BYPASSCUSTOMERINSURANCE, CHARGERESIDUALVALUE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?, ?)";
		LOAD = SELECT + " where RR.RAGREASON_ID = ?";
		// The id comes last here, so store binds it as parameter 6, after code, both flags, user
		// id and timestamp.
		STORE = "update RAGREASON set CODE = ?, BYPASSCUSTOMERINSURANCE = ?, CHARGERESIDUALVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where RAGREASON_ID = ?";
		REMOVE = "delete from RAGREASON where RAGREASON_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RagReason po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row becomes an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code, rather than leaving po
				// unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	@Override
	public long create(PreparedStatement stmt, RagReason po, long sysUserID) throws Exception {
		// The id is fetched before binding and written into po, so the caller's object holds the
		// new id and the return value equals it.
		po.setID(getTableNextID(Transaction.getConnection(), "RAGREASON"));
		stmt.setLong(1, po.getID());
		stmt.setString(2, po.getCode());
		stmt.setString(3, po.isBypassCustomerInsurance() ? "Y" : "N");
		stmt.setString(4, po.isChargeResidualValue() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, RagReason po, long sysUserID) throws Exception {
		stmt.setString(1, po.getCode());
		stmt.setString(2, po.isBypassCustomerInsurance() ? "Y" : "N");
		stmt.setString(3, po.isChargeResidualValue() ? "Y" : "N");
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, po.getID());
		// Zero rows updated means no row has this id; it is reported with the same no-data code as
		// loadInfo instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names are matched ignoring case. PROCESSLOSTITEMS can be filtered on though read does
		// not select it, and any other name throws.
		if (property.equalsIgnoreCase("code")) return "RR.CODE";
		if (property.equalsIgnoreCase("PROCESSLOSTITEMS")) return "RR.PROCESSLOSTITEMS";
		if (property.equalsIgnoreCase("chargeResidualValue")) return "RR.CHARGERESIDUALVALUE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<RagReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<RagReason> list = new ArrayList<>();
		// A null where clause means no condition, so the statement then has neither a where part
		// nor bound variables; results are always sorted by code.
		String where = getSQLWhere(sc);
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by RR.CODE")) {
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					RagReason rr = new RagReason();
					read(rs, rr);
					list.add(rr);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	@Override
	public RagReason getRagReasonForImportShuttleProcess() throws ServerArchipelException {
		return selectOne(SELECT_FOR_SHUTTLE, null);
	}

	@Override
	public RagReason getRagReasonForCode(String code) throws ServerArchipelException {
		return selectOne(SELECT_FOR_CODE, code);
	}

	private RagReason selectOne(String sql, String code) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(sql)) {
			// A null code means the statement has no placeholder, as for the shuttle query, so
			// nothing is bound; only the first row is read, and no row gives null.
			if (code != null) {
				stmt.setString(1, code);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					RagReason rr = new RagReason();
					read(rs, rr);
					return rr;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	@Override
	public java.util.HashMap<Long, Long> getRagReasonIlSubtype(java.util.List<Long> ochIDs, java.util.List<Long> ragReasonIDs) throws ServerArchipelException {
		java.util.HashMap<Long, Long> result = new java.util.HashMap<>();
		// One placeholder per rag reason id: for ids [4, 9, 12] the list becomes "?, ?, ?", bound
		// in the loop below as parameters 1 to 3.
		String sql = "select RIST.RAGREASON_ID, ILS.SUBTYPE from RAGREASONILSUBTYPE RIST, INVOICELINESUBTYPE ILS"
				+ " where ILS.INVOICELINESUBTYPE_ID = RIST.INVOICELINESUBTYPE_ID and RIST.RAGREASON_ID in ("
				+ String.join(", ", java.util.Collections.nCopies(ragReasonIDs.size(), "?")) + ")";
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < ragReasonIDs.size(); i++) {
				stmt.setLong(i + 1, ragReasonIDs.get(i));
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Keyed by rag reason id; when a reason has several subtype rows, the one read
					// last replaces the earlier ones.
					result.put(rs.getLong(1), rs.getLong(2));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}

	private static void read(ResultSet rs, RagReason rr) throws SQLException {
		rr.setID(rs.getLong(1));
		rr.setCode(rs.getString(2));
		// Only "Y" gives true; "N", null or any other value gives false.
		rr.setBypassCustomerInsurance("Y".equals(rs.getString(3)));
		rr.setChargeResidualValue("Y".equals(rs.getString(4)));
	}
}
