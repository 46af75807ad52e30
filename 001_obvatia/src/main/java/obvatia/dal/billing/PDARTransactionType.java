/*
 * Maps accounting-receivable transaction types to the ARTRANSACTIONTYPE table and their
 * per-language descriptions to the table given to the description helper. The inherited
 * persistence flow runs the SQL strings set in the constructor, then hands the prepared statement
 * to loadInfo, create or store, which bind values in the order of those strings' placeholders.
 * Each insert or update also rewrites the description rows through the shared helper after the
 * main row is written. The finder methods each open their own statement on the current
 * transaction's connection and pass any failure to the server exception handler.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.Language;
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
 * This class manages database interaction for the ARTransactionType class.
 *
 */
@Repository
public final class PDARTransactionType extends PersistenceDelegate<ARTransactionType>
        implements IPDARTransactionType {

    /**
     * Helper for the description rows; it is bound to its table in initialize, so it must not be
     * used before that runs.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDARTransactionType(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        
        // Placeholder order here fixes the binding order in createOrStore: the ID comes first in
        // the insert but last in the update, after the nine data columns, so both statements take
        // ten values.
        CREATE = "insert into ARTRANSACTIONTYPE (artransactiontype_id, typenumber, debitcredit, code, legacycode, predefined ,"
                + " factorydescription, USAGE, systemuser_id, timestamp) "
                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        STORE = "update ARTRANSACTIONTYPE set typenumber = ?, debitcredit = ?, code = ?, legacycode = ?, "
                + " predefined = ?, factorydescription = ?, USAGE = ?, systemuser_id = ?, timestamp = ? " 
                + "  where artransactiontype_id = ?";
        // The ID is the only placeholder, and loadInfo binds it before reading columns from the
        // second one on.
        LOAD = "select artransactiontype_id, typenumber, debitcredit, code, legacycode, predefined ,"
                + " factorydescription, USAGE, systemuser_id, timestamp "
                + "from ARTRANSACTIONTYPE "
                + "where artransactiontype_id = ? ";
        REMOVE = "delete from ARTRANSACTIONTYPE where artransactiontype_id = ?";
    }

    /**
     * Runs after constructor injection, so the helper knows its description table before any load
     * or store call.
     */
    @PostConstruct
    public void initialize() {
        pdDescriptionObject.initialize("ARTRANSACTIONTYPE_DESC");
    }

    /**
     * select all records matching criteria
     *
     * @param sc carries the criteria set to the bean
     * @return the arraylist collection of objects
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // The connection belongs to the current transaction and is not closed here; only the
        // result set and statement are closed in the finally block.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // The constant "0=0" condition lets the criteria clause always be joined with " AND ",
            // whether or not it is the first condition.
            String sqlStatement = "SELECT ARTRANSACTIONTYPE_ID, TYPENUMBER, DEBITCREDIT, CODE, LEGACYCODE, PREDEFINED,"
                    + " FACTORYDESCRIPTION, USAGE, SYSTEMUSER_ID,TIMESTAMP FROM ARTRANSACTIONTYPE WHERE 0=0 ";
            String sqlWhere = this.getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement + " ORDER BY DEBITCREDIT,TYPENUMBER ";
            stmt = con.prepareStatement(sqlStatement);
            // Bind variables are set only when criteria produced a clause, so the placeholders and
            // the values bound by doBindVariables stay in step.
            if (sqlWhere != null) {
                this.doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();

            // The fetch size is only a capacity hint; the list still grows as each row is added.
            al = new ArrayList(rs.getFetchSize());
            int idx = 1;
            while (rs.next()) {
                // Resetting the column index per row keeps every row reading columns 1 to 10 in
                // select order.
                idx = 1;
                ARTransactionType artransactiontype = new ARTransactionType(rs.getLong(idx++));
                artransactiontype.setTypeNumber(rs.getInt(idx++));
                artransactiontype.setDebitCredit(rs.getString(idx++));
                artransactiontype.setCode(rs.getString(idx++));
                artransactiontype.setLegacyCode(rs.getString(idx++));
                // PREDEFINED holds "Y" for true; any other value, including null, reads as false.
                artransactiontype.setPredefined("Y".equals(rs.getString(idx++)));
                artransactiontype.setFactoryDescription(rs.getString(idx++));
                artransactiontype.setUsage(rs.getInt(idx++));
                artransactiontype.setSystemUserID(rs.getLong(idx++));
                artransactiontype.setTimestamp(rs.getTimestamp(idx++));

                // One extra description query is run per row, so large result sets cost one round
                // trip per type.
                artransactiontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(artransactiontype.getID()));

                al.add(artransactiontype);
            }
        } catch (Exception e) {
            // If the handler returns rather than throwing, the method returns whatever list was
            // built so far, or null if the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * populates the current attributes with the database data
     *
     * @param stmt sql statement to execute to load object attributes
     * @param po the PersistentObject
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ARTransactionType po) throws Exception {
        ResultSet rs = null;
        try {
            ARTransactionType artransactiontype = po;
            // After binding the ID with idx++, idx is 2, so reading starts at TYPENUMBER and skips
            // the ID column, whose value the object already holds.
            int idx = 1;
            stmt.setLong(idx++, artransactiontype.getID());
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException carrying the handler's no-data code
            // instead of leaving the object half filled.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            artransactiontype.setTypeNumber(rs.getInt(idx++));
            artransactiontype.setDebitCredit(rs.getString(idx++));
            artransactiontype.setCode(rs.getString(idx++));
            artransactiontype.setLegacyCode(rs.getString(idx++));
            artransactiontype.setPredefined("Y".equals(rs.getString(idx++)));
            artransactiontype.setFactoryDescription(rs.getString(idx++));
            artransactiontype.setUsage(rs.getInt(idx++));
            artransactiontype.setSystemUserID(rs.getLong(idx++));
            artransactiontype.setTimestamp(rs.getTimestamp(idx++));

            artransactiontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(artransactiontype.getID()));
        } finally {
            // Only the result set is closed; the statement belongs to the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * populates the current details with the database data
     *
     * @param po the persistent object
     */
    @Override
    public void loadDetails(ARTransactionType po) throws ServerArchipelException {
        ARTransactionType artransactiontype = po;
    }

    /**
     * inserts or updates the object data in the database
     *
     * @param stmt sql statement to execute to insert or update
     * @param po the PersistentObject
     * @param sysUserID system user performing the operation
     * @param createOperation true to insert, false to update
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
            boolean createOperation) throws Exception {
        // Stays 0 for updates, so store callers get no useful ID from this method.
        long id = 0;
        ARTransactionType artransactiontype = (ARTransactionType) po;
        int idx = 1;

        if (createOperation) {
            // A new ID is taken from the table's ID source and written back to the object before
            // the insert runs, so the object carries its ID even if a later step fails.
            id = getTableNextID(Transaction.getConnection(), "ARTRANSACTIONTYPE");
            stmt.setLong(idx++, id);
            po.setID(id);
        }

        stmt.setInt(idx++, artransactiontype.getTypeNumber());
        stmt.setString(idx++, artransactiontype.getDebitCredit());
        stmt.setString(idx++, artransactiontype.getCode());
        stmt.setString(idx++, artransactiontype.getLegacyCode());
        // Booleans are stored as "Y" or "N", matching the "Y" test used when loading.
        stmt.setString(idx++, artransactiontype.isPredefined() ? "Y" : "N");
        stmt.setString(idx++, artransactiontype.getFactoryDescription());
        stmt.setInt(idx++, artransactiontype.getUsage());
        stmt.setLong(idx++, sysUserID);
        // The stored timestamp is the server's current time, not the object's own timestamp value.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

        // For updates the ID fills the last placeholder, the WHERE clause of STORE.
        if (!createOperation) {
            stmt.setLong(idx++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update touching no rows means the ID no longer exists and is reported with the
        // no-data code; an insert is not checked this way.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Descriptions are written only after the main row succeeds, using the new ID for inserts
        // and the object's existing ID for updates.
        if (createOperation) {
            pdDescriptionObject.storeDescriptions(id, sysUserID, artransactiontype.getAllDescriptions());
        } else {
            pdDescriptionObject.storeDescriptions(artransactiontype.getID(), sysUserID, artransactiontype.getAllDescriptions());
        }
        return id;
    }

    /**
     * inserts the object data into the database
     *
     * @param stmt sql statement to execute to insert
     * @param po the PersistentObject
     * @param sysUserID system user performing the operation
     */
    @Override
    public long create(PreparedStatement stmt, ARTransactionType po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * updates the objects data into the database
     *
     * @param stmt sql statement to execute to update
     * @param po the PersistentObject
     * @param sysUserID system user performing the operation
     */
    @Override
    public void store(PreparedStatement stmt, ARTransactionType po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Returns the highest existing type number plus one, or 99 if the query fails.
     */
    @Override
    public int getDefaultTypeNumber() throws ServerArchipelException {
        // MAX returns NULL on an empty table, and getInt maps that to 0, so an empty table yields
        // 0 rather than the fallback.
        String sql = "select max(TYPENUMBER)+1 from ARTRANSACTIONTYPE";
        int defaultNumber = 6;
        Connection conn = Transaction.getConnection();
        try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return 99;
        }
        // Reached only if the aggregate query returns no row at all.
        return defaultNumber;
    }
    
    @Override
    public ARTransactionType getARTransactionType(String debitCredit, int typeNumber,
    		String predefined) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ARTransactionType arTransactionType = null;
        try {
            // USAGE is not selected here, so the returned object's usage is never set, and its
            // descriptions are not loaded.
            String sqlStatement
                    = "select A.ARTRANSACTIONTYPE_ID,\n"
                    + "       A.TYPENUMBER,\n"
                    + "       A.DEBITCREDIT,\n"
                    + "       A.CODE,\n"
                    + "       A.LEGACYCODE,\n"
                    + "       A.PREDEFINED,\n"
                    + "       A.FACTORYDESCRIPTION,\n"
                    + "       A.SYSTEMUSER_ID,\n"
                    + "       A.TIMESTAMP\n"
                    + "  from ARTRANSACTIONTYPE A\n"
                    + " where A.DEBITCREDIT = ?\n"
                    + "   and A.TYPENUMBER = ?\n";
            
            // A null predefined value drops that filter; otherwise the third placeholder is added
            // and bound below.
            if (predefined != null) {
            	sqlStatement += "  and A.PREDEFINED = ?";
            }
            
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setString(idx++, debitCredit);
            stmt.setInt(idx++, typeNumber);
            
            if (predefined != null) {
            	stmt.setString(idx, predefined);
            }
            
            rs = stmt.executeQuery();
            long id = -1;
            // Only the first matching row is used; null is returned when none matches.
            if (rs.next()) {
                arTransactionType = new ARTransactionType(rs.getLong(1));
                arTransactionType.setTypeNumber(rs.getInt(2));
                arTransactionType.setDebitCredit(rs.getString(3));
                arTransactionType.setCode(rs.getString(4));
                arTransactionType.setLegacyCode(rs.getString(5));
                arTransactionType.setPredefined("Y".equals(rs.getString(6)));
                arTransactionType.setFactoryDescription(rs.getString(7));
                arTransactionType.setSystemUserID(rs.getLong(8));
                arTransactionType.setTimestamp(rs.getTimestamp(9));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return arTransactionType;
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Only three property names are mapped, with "USAGE" matched in upper case unlike the
        // other two; any other name throws, and a null name fails on the equals call.
        if (property.equals("Predefined")) {
            return "PREDEFINED";
        } else if (property.equals("DebitCredit")) {
            return "DEBITCREDIT";
        } else if (property.equals("USAGE")) {
            return "USAGE";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    @Override
    public ARTransactionType getARTransactionTypeForUsage(int usage, String debitCredit, long excludingArTransactionTypeId)
            throws  ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ARTransactionType nsfFee = null;
        try {
            // The description subquery sits in the select list, ahead of the WHERE clause, so its
            // language placeholder is bound first and usage second.
            String sqlStatement
                    = "select a.artransactiontype_id, a.typenumber, a.debitcredit, a.code \n"
                    + "       , (select atd.description from artransactiontype_desc atd where atd.artransactiontype_id = a.artransactiontype_id and atd.language_id = ?) \n"
                    + "from artransactiontype a \n"
                    + "where a.USAGE = ? \n "; 
            
            // Both extra filters are optional: a null debitCredit skips the side filter, and an
            // exclusion ID of 0 or less skips the exclusion.
            if (debitCredit != null) {
                sqlStatement += "      AND a.debitcredit = ? ";
            }
            if (excludingArTransactionTypeId > 0) {
                sqlStatement += " AND a.artransactiontype_id <> ? ";
            }
            stmt = con.prepareStatement(sqlStatement);

            // The description language comes from the current session, so results depend on the
            // caller's session language.
            Language language = getSession().getCurrentLanguage();

            // Binding follows placeholder order; for example, with debitCredit "C" and exclusion
            // ID 5 the values are language, usage, "C", 5 at positions 1 to 4.
            int idx = 1;
            stmt.setLong(idx++, language.getID());
            stmt.setInt(idx++, usage);
            if (debitCredit != null) {
                stmt.setString(idx++, debitCredit);
            }
            if (excludingArTransactionTypeId > 0) {
                stmt.setLong(idx++, excludingArTransactionTypeId);
            }
            
            rs = stmt.executeQuery();
            // Only the first matching row is returned; if several types share the usage, which one
            // comes first is left to the database.
            if (rs.next()) {
                idx = 1;
                nsfFee = new ARTransactionType(rs.getLong(idx++));
                nsfFee.setTypeNumber(rs.getInt(idx++));
                nsfFee.setDebitCredit(rs.getString(idx++));
                nsfFee.setCode(rs.getString(idx++));
                // Only the session language's description is attached; it may be null when no
                // description exists for that language.
                nsfFee.addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return nsfFee;
    }

    @Override
    public ArrayList getARTransactionTypesForWriteOff(boolean credit) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            String sqlStatement
                    = "select art.artransactiontype_id, art.typenumber, art.factorydescription\n"
                    + "from artransactiontype art\n"
                    + "where (art.debitcredit= ? and art.predefined = 'N')";

            // Only types that are not predefined are returned, filtered by side: "C" when credit
            // is true, otherwise "D".
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setString(idx, credit ? "C" : "D");

            rs = stmt.executeQuery();

            // The list is created before the loop, so no matches yields an empty list rather than
            // null.
            al = new ArrayList();
            while (rs.next()) {
                ARTransactionType artransactiontype = new ARTransactionType(rs.getLong(1));
                artransactiontype.setTypeNumber(rs.getInt(2));
                artransactiontype.setPredefined("Y".equals(rs.getString(3)));
                // Each row triggers a separate description load, as in getCollection.
                artransactiontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(artransactiontype.getID()));
                al.add(artransactiontype);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ARTransactionType getARTransactionTypeForUsage(int usage, boolean credit) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ARTransactionType arTransType = null;
        try {
            String sqlStatement
                    = "select a.artransactiontype_id, a.typenumber, a.debitcredit, a.code \n"
                    + "from artransactiontype a \n"
                    + "where a.USAGE = ?   AND a.debitcredit = ?  AND a.predefined = 'N' ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setInt(idx++, usage);
            stmt.setString(idx++, credit ? "C" : "D");
            
            rs = stmt.executeQuery();
            if (rs.next()) {
                idx = 1;
                arTransType = new ARTransactionType(rs.getLong(idx++));
                arTransType.setTypeNumber(rs.getInt(idx++));
                arTransType.setDebitCredit(rs.getString(idx++));
                arTransType.setCode(rs.getString(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return arTransType;
    }

    @Override
    public long getARTransactionTypeID(String debitCredit, int typeNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // -1 is returned when no type matches the side and number.
        long arTransactionTypeID = -1;
        try {
            String sqlStatement = "select ARTRANSACTIONTYPE_ID\r\n"
                    + "  from ARTRANSACTIONTYPE\r\n"
                    + " where DEBITCREDIT = ?\r\n"
                    + "   and TYPENUMBER = ?\r\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, debitCredit);
            stmt.setInt(2, typeNumber);
            rs = stmt.executeQuery();

            if (rs.next()) {
                arTransactionTypeID = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return arTransactionTypeID;
    }

	@Override
	public PersistentObject getARTransactionType(
			String debitCredit,
			int typeNumber) throws ServerArchipelException {
		// Passing null for predefined drops that filter, so predefined and user types both match.
		return getARTransactionType(debitCredit, typeNumber, null);
	}
}
