/*
 * Persists size types, their descriptions and the ordered list of size definitions that belong to
 * each type. The base class prepares the CREATE, STORE, LOAD, REMOVE and lock statements and
 * passes them to create, store and loadInfo; loadInfo and getCollection both fill objects through
 * read, which also pulls the descriptions and the size list with further queries. Writing a type
 * always replaces its SIZESPERSIZETYPE rows through storeSizes, and removing a type clears those
 * rows first. loadAllSizeDefinitions is a separate read of the same link table with optional
 * emblem and product group filters.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.SizeTypeSizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for size types (SIZETYPE, descriptions in SIZETYPE_DESC) and the sizes of
 * each type in their sequence (SIZESPERSIZETYPE). On create and store the sizes of the type are
 * rewritten from the list: those flagged 'D' are left out, the others numbered in list order.
 */
@Repository
public class PDSizeType extends PersistenceDelegate<SizeType> implements IPDSizeType
{
	/**
	 * Handles SIZETYPE_DESC rows; it is bound to that table in the constructor, before any other
	 * method can use it.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDSizeType(final DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescr = pdDescriptionObject;
		pdDescr.initialize("SIZETYPE_DESC");
		CREATE = "insert into SIZETYPE (code, systemuser_id, timestamp, sizetype_id) values (?, ?, ?, ?)";
		STORE = "update SIZETYPE set code = ?, systemuser_id = ?, timestamp = ? where sizetype_id = ?";
		LOAD = "select SIZETYPE_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from SIZETYPE where SIZETYPE_ID = ?";
		REMOVE = "delete from SIZETYPE where sizetype_id = ?";
		// Reads the last user and timestamp of one size type while locking its row until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SIZETYPE where sizetype_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeType st) throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, st.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("Size type " + st.getID() + " not found", "02000", 100);
			read(rs, st);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Expects a result row with the id in column 1 and code, user and timestamp in columns 2 to 4,
	 * as both LOAD and the getCollection query select them; the id itself is set by the caller.
	 */
	private SizeType read(ResultSet rs, SizeType st) throws Exception
	{
		st.setCode(rs.getString(2));
		st.setSystemUserID(rs.getLong(3));
		st.setTimestamp(rs.getTimestamp(4));
		// Each call costs two more queries, one for the descriptions and one for the sizes, so
		// getCollection issues them for every type it reads.
		st.setAllDescriptions(pdDescr.loadDescriptions(st.getID()));
		st.setSizeDefinitions(loadSizes(st.getID()));
		return st;
	}

	/**
	 * Returns the linked sizes with only id, code and sequence filled, ordered by sequence; a type
	 * without links gives an empty list.
	 */
	private List<SizeTypeSizeDefinition> loadSizes(long sizeTypeID) throws Exception
	{
		List<SizeTypeSizeDefinition> sizes = new ArrayList<SizeTypeSizeDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement("select SD.SIZEDEFINITION_ID, SD.CODE, S.SEQUENCENUMBER"
					+ " from SIZESPERSIZETYPE S, SIZEDEFINITION SD where S.SIZETYPE_ID = ? and SD.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID"
					+ " order by S.SEQUENCENUMBER");
			stmt.setLong(1, sizeTypeID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				SizeTypeSizeDefinition sd = new SizeTypeSizeDefinition(rs.getLong(1));
				sd.setCode(rs.getString(2));
				sd.setSequenceNumber(rs.getInt(3));
				sizes.add(sd);
			}
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return sizes;
	}

	private void storeSizes(long sizeTypeID, List<SizeTypeSizeDefinition> sizes) throws Exception
	{
		PreparedStatement stmt = null;
		try
		{
			// All existing links of the type are deleted first, so the list passed in becomes the
			// complete new set.
			stmt = Transaction.getConnection().prepareStatement("delete from SIZESPERSIZETYPE where SIZETYPE_ID = ?");
			stmt.setLong(1, sizeTypeID);
			stmt.executeUpdate();
			// The delete statement is closed here because the same variable is reused for the
			// insert, and the finally block closes only the last one.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement(
					"insert into SIZESPERSIZETYPE (SIZETYPE_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (?, ?, ?)");
			int seq = 1;
			// A null list inserts nothing, which leaves the type with no sizes;
			// actionsBeforeRemovePO relies on this.
			for (SizeTypeSizeDefinition sd : sizes == null ? new ArrayList<SizeTypeSizeDefinition>() : sizes)
			{
				// Entries flagged 'D' are skipped and take no number, e.g. [A, B('D'), C] stores A
				// as 1 and C as 2.
				if (sd.getDbFlag() == 'D')
					continue;
				stmt.setLong(1, sizeTypeID);
				stmt.setLong(2, sd.getID());
				stmt.setInt(3, seq);
				// The new number is also written back to the object, so the caller's list matches
				// the stored order.
				sd.setSequenceNumber(seq++);
				stmt.executeUpdate();
			}
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, SizeType st, long sysUserID) throws Exception
	{
		// The new id is fetched before binding since it is the last placeholder in CREATE and the
		// key for the descriptions and sizes written after it.
		long id = getTableNextID(Transaction.getConnection(), "SIZETYPE");
		stmt.setString(1, st.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, id);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, st.getAllDescriptions());
		// Descriptions and sizes are written only after the type row exists, under the id just
		// inserted.
		storeSizes(id, st.getSizeDefinitions(false));
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SizeType st, long sysUserID) throws Exception
	{
		stmt.setString(1, st.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, st.getID());
		// Descriptions and the size list are rewritten even when the code is unchanged.
		stmt.executeUpdate();
		pdDescr.storeDescriptions(st.getID(), sysUserID, st.getAllDescriptions());
		storeSizes(st.getID(), st.getSizeDefinitions(false));
	}

	/** The sizes of the type go before the type itself. */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException
	{
		try
		{
			// Clears the type's SIZESPERSIZETYPE rows so the later delete of the SIZETYPE row does
			// not leave them behind; any failure is passed to the exception handler.
			storeSizes(id, null);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Only "code" is mapped here, to the qualified column used in the generated where clause;
		// other properties go to the base mapping.
		return "code".equals(property) ? "SIZETYPE.CODE" : super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<SizeType> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		ArrayList<SizeType> al = new ArrayList<SizeType>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// A null where clause means no criteria: the statement gets no where part and nothing
			// is bound.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select SIZETYPE_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from SIZETYPE"
					+ (where != null ? " where " + where : "") + " order by SIZETYPE.CODE");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(read(rs, new SizeType(rs.getLong(1))));
		}
		catch (Exception e)
		{
			// Failures go to the shared handler; if it returns, the types read so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The size definitions of the size type in their sequence; with onlyForEmblems only sizes used
	 * for emblems; with a product group only sizes some product of the group has.
	 */
	@Override
	public ArrayList<SizeDefinition> loadAllSizeDefinitions(long sizeTypeID, boolean onlyForEmblems, long productGroupID)
			throws ServerArchipelException
	{
		ArrayList<SizeDefinition> al = new ArrayList<SizeDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// The optional filters are joined onto the same statement: emblem sizes are those
			// marked USEDFOREMBLEM = 'Y', and the product group test keeps sizes that at least one
			// product of the group has.
			stmt = Transaction.getConnection().prepareStatement("select SD.SIZEDEFINITION_ID, SD.CODE, S.SEQUENCENUMBER"
					+ " from SIZESPERSIZETYPE S, SIZEDEFINITION SD where S.SIZETYPE_ID = ? and SD.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID"
					+ (onlyForEmblems ? " and SD.USEDFOREMBLEM = 'Y'" : "")
					+ (productGroupID > 0 ? " and exists (select 1 from PRODUCTSIZE PS, PRODUCT P where PS.SIZEDEFINITION_ID ="
							+ " SD.SIZEDEFINITION_ID and P.PRODUCT_ID = PS.PRODUCT_ID and P.PRODUCTGROUP_ID = ?)" : "")
					+ " order by S.SEQUENCENUMBER");
			stmt.setLong(1, sizeTypeID);
			// The group is bound as the second value only when its clause was added, e.g. type 3
			// with group 0 binds just 3, with group 9 binds 3 and 9.
			if (productGroupID > 0)
				stmt.setLong(2, productGroupID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				SizeDefinition sd = new SizeDefinition(rs.getLong(1));
				sd.setCode(rs.getString(2));
				// The sequence number is read as a short here, while loadSizes reads it as an int.
				sd.setSequenceNumber(rs.getShort(3));
				al.add(sd);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
