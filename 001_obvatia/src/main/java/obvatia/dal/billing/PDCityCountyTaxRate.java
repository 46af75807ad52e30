/*
 * Reads and writes the tax rates of one city or county as children of that city or county, through
 * the PDPOChild base class. Each rate is a tax type, a start date and a rate. create(long, po)
 * keeps the parent id in a field before passing on to the base class, and getParentID returns that
 * field whatever object it is asked about. loadAll reads all rates of a parent in one query.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCountyTaxRate;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The tax rates of a city or county (CITYCOUNTYTAXRATE): per tax type, the rate from a start date on.
 */
@Repository
public class PDCityCountyTaxRate extends PDPOChild<CityCountyTaxRate> {

	/**
	 * Sorted by tax type and then start date, so the rates of one type come together, earliest
	 * first.
	 */
	private static final String LOAD_ALL = "select CITYCOUNTYTAXRATE_ID, TAXTYPE, STARTDATE, TAXRATE, SYSTEMUSER_ID, TIMESTAMP"
			+ " from CITYCOUNTYTAXRATE where CITYCOUNTY_ID = ? order by TAXTYPE, STARTDATE";

	/** The parent of the rates being stored (set per create or store call). */
	private long parentID;

	public PDCityCountyTaxRate() {
		super("insert into CITYCOUNTYTAXRATE (CITYCOUNTYTAXRATE_ID, CITYCOUNTY_ID, TAXTYPE, STARTDATE, TAXRATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?)",
				"update CITYCOUNTYTAXRATE set CITYCOUNTY_ID = ?, TAXTYPE = ?, STARTDATE = ?, TAXRATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where CITYCOUNTYTAXRATE_ID = ?",
				"delete from CITYCOUNTYTAXRATE where CITYCOUNTYTAXRATE_ID = ?");
		// Deletes every rate of one city or county, keyed by the parent rather than the rate id.
		REMOVE_ALL = "delete from CITYCOUNTYTAXRATE where CITYCOUNTY_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CityCountyTaxRate po, long sysUserID) throws Exception {
		// The id comes from SEQ_CITYCOUNTYTAXRATE, is bound first and is returned.
		long id = getSequenceNextVal("SEQ_CITYCOUNTYTAXRATE");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		stmt.setInt(3, po.getTaxType());
		stmt.setDate(4, po.getStartDate());
		stmt.setDouble(5, po.getTaxRate());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CityCountyTaxRate po, long sysUserID) throws Exception {
		// The parent is bound first and the rate id last, seventh, matching the update text.
		stmt.setLong(1, parentID);
		stmt.setInt(2, po.getTaxType());
		stmt.setDate(3, po.getStartDate());
		stmt.setDouble(4, po.getTaxRate());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(7, po.getID());
		stmt.executeUpdate();
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent of the last create(long, po) call on this instance; the object passed in is
		// not looked at.
		return parentID;
	}

	@Override
	public long create(long parentID, CityCountyTaxRate po) throws ServerArchipelException {
		this.parentID = parentID;
		return super.create(parentID, po);
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Names the rate by its tax type, for example Tax rate 2.
		return "Tax rate " + ((CityCountyTaxRate) po).getTaxType();
	}

	@Override
	public List<CityCountyTaxRate> loadAll(long cityCountyID) throws ServerArchipelException {
		List<CityCountyTaxRate> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD_ALL);
			stmt.setLong(1, cityCountyID);
			rs = stmt.executeQuery();
			// No rate gives an empty list; CITYCOUNTY_ID is not read back into the rates.
			while (rs.next()) {
				CityCountyTaxRate r = new CityCountyTaxRate();
				r.setID(rs.getLong(1));
				r.setTaxType(rs.getInt(2));
				r.setStartDate(rs.getDate(3));
				r.setTaxRate(rs.getDouble(4));
				r.setSystemUserID(rs.getLong(5));
				r.setTimestamp(rs.getTimestamp(6));
				result.add(r);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
