/*
 * Maps colors to the COLOR table and their texts per language to COLOR_DESC through
 * DescriptionObjectPDHelper. The constructor fills the inherited SQL strings; create and store
 * bind one shared parameter layout and then write the descriptions, while loadInfo and
 * getCollection both use read, which also loads the descriptions of each color. getAllColorsForWeb
 * filters on the residential flag and keeps one description per color in the requested language.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Language;
import obvatia.bl.product.Color;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for colors (COLOR, descriptions in COLOR_DESC).
 */
@Repository
public class PDColor extends PersistenceDelegate<Color> implements IPDColor
{
	/**
	 * read depends on this column order: id first, then code, residential flag, user and
	 * timestamp.
	 */
	private static final String COLUMNS = "COLOR.COLOR_ID, COLOR.CODE, COLOR.USEFORRESIDENTIAL, COLOR.SYSTEMUSER_ID, COLOR.TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDColor(final DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescr = pdDescriptionObject;
		// The helper is pointed at COLOR_DESC before any description is read or written.
		pdDescr.initialize("COLOR_DESC");
		// CREATE and STORE take the same four values followed by the id, which lets bind fill
		// both.
		CREATE = "insert into COLOR (code, useforresidential, systemuser_id, timestamp, color_id) values (?, ?, ?, ?, ?)";
		STORE = "update COLOR set code = ?, useforresidential = ?, systemuser_id = ?, timestamp = ? where color_id = ?";
		LOAD = "select " + COLUMNS + " from COLOR where COLOR_ID = ?";
		REMOVE = "delete from COLOR where color_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from COLOR where color_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Color color) throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, color.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("Color " + color.getID() + " not found", "02000", 100);
			read(rs, color);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	private Color read(ResultSet rs, Color color) throws Exception
	{
		color.setCode(rs.getString(2));
		// Only "Y" gives true; null or any other value reads as false.
		color.setUseForResidential("Y".equals(rs.getString(3)));
		color.setSystemUserID(rs.getLong(4));
		color.setTimestamp(rs.getTimestamp(5));
		// Descriptions are loaded separately for each color, including every row of getCollection.
		color.setAllDescriptions(pdDescr.loadDescriptions(color.getID()));
		return color;
	}

	private static int bind(PreparedStatement stmt, Color color, long sysUserID) throws SQLException
	{
		int i = 1;
		stmt.setString(i++, color.getCode());
		stmt.setString(i++, color.isUseForResidential() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is the moment of writing, not a value held on the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		// Returns 5 after the four binds, the index of the id placeholder in both CREATE and
		// STORE.
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Color color, long sysUserID) throws Exception
	{
		// The new id is fetched before the insert so it can be bound and then key the descriptions
		// written next.
		long id = getTableNextID(Transaction.getConnection(), "COLOR");
		stmt.setLong(bind(stmt, color, sysUserID), id);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, color.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Color color, long sysUserID) throws Exception
	{
		stmt.setLong(bind(stmt, color, sysUserID), color.getID());
		stmt.executeUpdate();
		pdDescr.storeDescriptions(color.getID(), sysUserID, color.getAllDescriptions());
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		switch (property)
		{
			case "code": return "COLOR.CODE";
			case "useForResidential": return "COLOR.USEFORRESIDENTIAL";
			default: return super.getDBColumnByProperty(property);
		}
	}

	@Override
	public ArrayList<Color> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		ArrayList<Color> al = new ArrayList<Color>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from COLOR"
					+ (where != null ? " where " + where : "") + " order by COLOR.CODE");
			// Without criteria the statement has no where clause and nothing is bound.
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(read(rs, new Color(rs.getLong(1))));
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

	@Override
	public ArrayList<Color> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException
	{
		return getCollection(sc);
	}

	/** The colors for the web (those for residential items or the others), described in the language. */
	@Override
	public ArrayList<Color> getAllColorsForWeb(long languageID, boolean useForResidential) throws ServerArchipelException
	{
		SelectionCriteria sc = new SelectionCriteria();
		// Filters through the useForResidential mapping in getDBColumnByProperty, using the stored
		// Y or N value.
		sc.addEqualCondition("useForResidential", useForResidential ? "Y" : "N");
		ArrayList<Color> colors = getCollection(sc);
		for (Color c : colors)
		{
			String text = pdDescr.getDescription(c.getID(), languageID);
			// Replaces each color's loaded descriptions with the one language; a color without
			// text in it shows its code, e.g. a color with code RED and no description shows RED.
			c.setAllDescriptions(new Language(languageID), text != null ? text : c.getCode());
		}
		return colors;
	}
}
