/*
 * Maps fabric objects to the FABRIC table, and keeps their descriptions in FABRIC_DESC through a
 * shared helper. The emblem flag is stored as Y or N, and the object's name and company go into
 * the nameCode and companyCode columns. create and store stamp the current user and the
 * application time, then write the descriptions under the fabric ID. loadInfo and getCollection
 * fill the fields from the same columns and then load the descriptions. getCollection adds a WHERE
 * clause when the selection criteria produce one. getDBColumnByProperty maps the two property
 * names, code and usedForEmblem, to their columns.
 */
package obvatia.dal.product;

import obvatia.bl.product.Fabric;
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

/**
 * Persistence delegate for Fabric object
 *
 */
@Repository
public class PDFabric extends PersistenceDelegate<Fabric> implements IPDFabric
{
	/**
	 * Helper for the fabric descriptions, keyed by fabric ID. It is bound to its table in
	 * initialize.
	 */
	private final DescriptionObjectPDHelper pdDescr;
	
	@Autowired
	public PDFabric(final DescriptionObjectPDHelper pdDescriptionObject)
    {
		this.pdDescr = pdDescriptionObject;
		
		// The seven placeholders follow the order create binds them, from fabric_id at 1 to
		// companyCode at 7.
		CREATE = "insert into FABRIC (fabric_id, code, systemuser_id, timestamp," +
				" usedforemblem, nameCode, companyCode) " +
				"values (?, ?, ?, ?, ?, ?, ?)";

		LOAD = "select fabric_id, code, systemuser_id, timestamp," +
			  		" usedforemblem, nameCode, companyCode " +
				"from FABRIC where fabric_id = ? ";
		
    	// The ID comes last, as the seventh placeholder, after the six updated columns.
    	STORE = 
    	    "update FABRIC set code = ?, systemuser_id = ?, timestamp = ?, " +
    			"usedforemblem = ?, nameCode = ?, companyCode = ? where fabric_id = ?";
    	
    	REMOVE = "delete from FABRIC where fabric_id = ?";
    }

	@PostConstruct
	public void initialize() {
		// This runs after injection, so the helper knows its table before any load or store.
		pdDescr.initialize("FABRIC_DESC");
	}
	
    @Override
    public void store(PreparedStatement stmt, Fabric obj, long sysUserID) throws Exception
    {
        Fabric fabric = obj;
        
        int index = 1;
        stmt.setString(index++, fabric.getCode());
        stmt.setLong(index++, sysUserID);        
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // The boolean is stored as "Y" or "N". Reading treats only an exact "Y" as true.
        stmt.setString(index++, fabric.isUsedForEmblem() ? "Y" : "N");
        stmt.setString(index++, fabric.getName());
        stmt.setString(index++, fabric.getCompany());
        
        stmt.setLong(index++, obj.getID());

        int rows = stmt.executeUpdate();
        // No row with this ID raises NO_DATA_FOUND before the descriptions are written.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        
        pdDescr.storeDescriptions(fabric.getID(), sysUserID, fabric.getAllDescriptions());
    }
    
	@Override
	public ArrayList<Fabric> getCollection(SelectionCriteria sc) throws ServerArchipelException 
	{
		Connection con 	= Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlWhere = null;

        ResultSet rs = null;
        ArrayList<Fabric> al = null;
		
        try
        {
            String sqlStatement = "SELECT FABRIC_ID, CODE, SYSTEMUSER_ID, TIMESTAMP, " +
          		 "USEDFOREMBLEM, NAMECODE, COMPANYCODE FROM FABRIC ";

            // A null result means no filter. The WHERE keyword is added here, so the returned
            // fragment must not contain it.
            sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);

            sqlStatement = sqlStatement.concat(" ORDER BY FABRIC.CODE");

            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a WHERE clause was added, because the plain query has
            // no placeholders.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint and may be zero; the list grows as rows
            // arrive.
            al = new ArrayList<Fabric>(rs.getFetchSize());

            while (rs.next())
            {
                long id = rs.getLong(1);
                Fabric fabric = new Fabric(id);
                fabric.setCode(rs.getString(2));
                fabric.setSystemUserID(rs.getLong(3));
                fabric.setTimestamp(rs.getTimestamp(4));
                // A null, "N" or any other value in the column reads as false.
                fabric.setUsedForEmblem(("Y".equals(rs.getString(5))));
                fabric.setName(rs.getString(6));
                fabric.setCompany(rs.getString(7));
                
                fabric.setAllDescriptions(pdDescr.loadDescriptions(id));
                
                al.add(fabric);
            }
        }
        catch (Exception e)
        {
            // If handle returns instead of throwing, al may still be null.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
	}

	@Override
    public void loadInfo(PreparedStatement stmt, Fabric obj) throws Exception {
        Fabric fabric = obj;

        ResultSet rs = null;
        
        try {
        	stmt.setLong(1, fabric.getID());
            rs = stmt.executeQuery();
            // Column 1 is the ID, which is already known, so reading starts at column 2.
            if (rs.next()) {
                fabric.setCode(rs.getString(2));
                fabric.setSystemUserID(rs.getLong(3));
                fabric.setTimestamp(rs.getTimestamp(4));
                fabric.setUsedForEmblem(("Y".equals(rs.getString(5))));
                fabric.setName(rs.getString(6));
                fabric.setCompany(rs.getString(7));
                
                fabric.setAllDescriptions(pdDescr.loadDescriptions(fabric.getID()));
            } else {
            	// A missing row is reported as an SQLException with vendor code NO_DATA_FOUND, and
            	// the object keeps its earlier field values.
            	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

	@Override
	public long create(PreparedStatement stmt, Fabric obj, long sysUserID) throws Exception 
	{
        Fabric fabric = obj;

        long id = 0;

        // The ID is drawn before the insert and set on the object, so the descriptions below use
        // the same key.
        id = getTableNextID(Transaction.getConnection(), "FABRIC");

        stmt.setLong(1, id);
        fabric.setID(id);
        stmt.setString(2, fabric.getCode());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
        stmt.setString(5, fabric.isUsedForEmblem() ? "Y" : "N");
        stmt.setString(6, fabric.getName());
        stmt.setString(7, fabric.getCompany());
        
        stmt.execute();
        pdDescr.storeDescriptions(id, sysUserID, fabric.getAllDescriptions());

        return id;
	}
	
	//---------------------------------------------------------------------
	// Helper methods
	//---------------------------------------------------------------------

    /*
     * @see obvatia.dal.PersistenceDelegate#getDBColumnByProperty(
     * java.lang.String)
     */
    @Override
    public String getDBColumnByProperty(String property) {
        // A null property throws NullPointerException here, and any name other than the two listed
        // throws IllegalArgumentException. For example, "usedForEmblem" yields
        // "FABRIC.USEDFOREMBLEM".
        if (property.equals("code")) {
            return "FABRIC.CODE";
        } else if (property.equals("usedForEmblem")) {
            return "FABRIC.USEDFOREMBLEM";
        } else throw new IllegalArgumentException("Wrong column property " + property);
    }
}
