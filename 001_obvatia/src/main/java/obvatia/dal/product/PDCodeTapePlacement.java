/*
 * Maps code tape placement objects to and from the CODETAPEPLACEMENT table, and keeps their
 * descriptions in step through a shared description helper bound to CODETAPEPLACEMENT_DESC. The
 * constructor fills the inherited SQL strings, and create, store and loadInfo bind the statements
 * they receive in the same placeholder order. Every write stamps the current user and the
 * application time, then saves the descriptions under the object's ID. Every read fills the
 * columns first and the descriptions second. getCollection runs its own query on the transaction's
 * connection and builds a new object for each row.
 */
package obvatia.dal.product;

import obvatia.bl.product.CodeTapePlacement;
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
 * Persistece delegate for CodeTapePlacement object
 * 
 *
 */
@Repository
public final class PDCodeTapePlacement extends PersistenceDelegate<CodeTapePlacement> implements IPDCodeTapePlacement
{
	/**
	 * Helper that reads and writes the per-object descriptions, keyed by the tape placement ID. It
	 * has to be bound to its table before any load or store.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	
    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------
	@Autowired
	public PDCodeTapePlacement(final DescriptionObjectPDHelper pdDescriptionObjectPDHelper)
    {
        this.pdDescriptionObject = pdDescriptionObjectPDHelper;
        // Placeholder positions in these strings must match the index order used by create, store
        // and loadInfo below, or values land in the wrong columns.
        CREATE = "insert into CODETAPEPLACEMENT (CODETAPEPLACEMENT_ID, CODE, SYSTEMUSER_ID, " +
        		"timestamp) values (?, ?, ?, ?)";
        REMOVE = "delete from CODETAPEPLACEMENT where CODETAPEPLACEMENT_ID = ?";
        STORE = "update CODETAPEPLACEMENT set code = ?, systemuser_id = ?, timestamp = ? " +
        		"  where CODETAPEPLACEMENT_ID = ?";
		LOAD = "select CODETAPEPLACEMENT_ID, code, systemuser_id, timestamp " +
              		"from CODETAPEPLACEMENT where CODETAPEPLACEMENT_ID = ? ";
    }

    @PostConstruct
    public void initialize() {
        // This runs after constructor injection, so the helper is bound to the description table
        // before the first request reaches the delegate.
        pdDescriptionObject.initialize("CODETAPEPLACEMENT_DESC");
    }

    //---------------------------------------------------------------------
    // Implementation of abstract methods, defined in PersistenceDelegate
    //---------------------------------------------------------------------
	
	/**
	 * Read all info about CodeTapePlacement objects in collection
	 * 
	 * @param sc Selection criteria object
	 * @return ArrayList of CodeTapePlacement
	 */
	@Override
	public ArrayList<CodeTapePlacement> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		// The connection belongs to the current transaction, so the finally block closes only rs
		// and stmt and leaves con open.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CodeTapePlacement> al = null;
        CodeTapePlacement codeTapePlacement = new CodeTapePlacement();
		
        try
        {
            String sqlStatement = "SELECT CODETAPEPLACEMENT_ID, CODE, SYSTEMUSER_ID, TIMESTAMP " +
            		"FROM CODETAPEPLACEMENT ";
            
            // The query has no WHERE clause, so every row is read, sorted by code.
            sqlStatement = sqlStatement.concat(" ORDER BY CODETAPEPLACEMENT.CODE");

            stmt = con.prepareStatement(sqlStatement);
            
            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity. It is a driver hint, not a
            // row count, and may be zero; the list grows as rows are added.
            al = new ArrayList<CodeTapePlacement>(rs.getFetchSize());

            while (rs.next())
            {
                long id = rs.getLong(1);
                codeTapePlacement = new CodeTapePlacement(id);
                codeTapePlacement.setCode(rs.getString(2));
                codeTapePlacement.setSystemUserID(rs.getLong(3));
                codeTapePlacement.setTimestamp(rs.getTimestamp(4));
                // Descriptions are fetched once per row, so reading N rows costs N further
                // lookups.
                codeTapePlacement.setAllDescriptions(pdDescriptionObject.loadDescriptions(id));
                al.add(codeTapePlacement);
            }
        }
        catch (Exception e)
        {
            // If handle returns instead of throwing, al is returned as it stands, which is null
            // when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
	
    /**
     * Persist data and update object with id
     *
     * @param stmt Statement to be used
     * @param codeTapePlacement Object
     * @param sysUserID Current user ID
     * @return ID of inserted block
     */
    @Override
    public long create(PreparedStatement stmt, CodeTapePlacement codeTapePlacement, long sysUserID)
            throws Exception
    {
        long id = 0;
        
        // The ID comes from the table's next-ID source before the insert. If it yields 42,
        // parameter 1 and the object's ID both become 42.
        id = getTableNextID(Transaction.getConnection(), "CODETAPEPLACEMENT"); 

        stmt.setLong(1, id);
        // The ID is set before execute so the descriptions are stored under the same key. If
        // execute throws, the object already carries the new ID.
        codeTapePlacement.setID(id);
        stmt.setString(2, codeTapePlacement.getCode());
        stmt.setLong(3, sysUserID);
        // The timestamp comes from the application clock at call time, not from the database.
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

        stmt.execute();
        pdDescriptionObject.storeDescriptions((codeTapePlacement).getID(), sysUserID, codeTapePlacement.getAllDescriptions());
        
        return codeTapePlacement.getID();
    }

    /**
     * Load object from database
     *
     * @param stmt Statement to be used
     * @param codeTapePlacement Object
     */
    @Override
    public void loadInfo(PreparedStatement stmt, CodeTapePlacement codeTapePlacement) throws Exception
    {
        int index = 1;
        ResultSet rs = null;

        try
        {
            stmt.setLong(1, codeTapePlacement.getID());
            rs = stmt.executeQuery();

            // Column 1 is the ID, which is already known, so reading starts at column 2: code is
            // 2, user is 3 and timestamp is 4.
            index = 2;

            // When no row matches, the object is left unchanged and no error is raised.
            if (rs.next())
            {
            	codeTapePlacement.setCode(rs.getString(index++));
            	codeTapePlacement.setSystemUserID(rs.getLong(index++));
            	codeTapePlacement.setTimestamp(rs.getTimestamp(index++));
            	codeTapePlacement.setAllDescriptions(pdDescriptionObject.loadDescriptions(codeTapePlacement.getID()));
            }
        } 
        finally
        {
            DbUtils.close(rs);
        }
    }

    /**
     * Update info
     *
     * @param stmt Statement to be used
     * @param codeTapePlacement Object
     * @param sysUserID Current user ID
     */
    @Override
    public void store(PreparedStatement stmt, CodeTapePlacement codeTapePlacement, long sysUserID)
    	throws Exception
    {
        int index = 1;

        stmt.setString(index++, codeTapePlacement.getCode());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // The ID binds to the fourth placeholder, the one in the WHERE clause.
        stmt.setLong(index, codeTapePlacement.getID());
        
        int rows = stmt.executeUpdate();

        // Zero updated rows means no row has this ID. The SQLException carries vendor code
        // NO_DATA_FOUND, and the descriptions are left untouched.
        if (rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        pdDescriptionObject.storeDescriptions((codeTapePlacement).getID(), sysUserID, codeTapePlacement.getAllDescriptions());
    }
}
