/*
 * Stores and queries EMAILDOCUMENT rows, the outgoing e-mails of a plant with addresses, subject,
 * body, attachment path, source and status. The constructor builds the inherited statements from
 * COLUMNS, and read and bind keep the column order they all share. create takes a fresh key from
 * getTableNextID, while store binds the key last. getQueuedEmailDocuments lists a plant's rows
 * with STATUS 1, optionally of one source, and updateStatus changes only the status of one row.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>EmailDocument</code> (table EMAILDOCUMENT).
 */
@Repository
public class PDEmailDocument extends PersistenceDelegate<EmailDocument> implements IPDEmailDocument {

	private static final String COLUMNS = "PLANT_ID, CUSTOMER_LINK_ID, FROMADDRESS, TOADDRESS, CCADDRESS, BCCADDRESS, SUBJECT, BODY, "
			+ "ATTACHMENTPATH, SOURCE, STATUS";

	private static final String SELECT = "select EMAILDOCUMENT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from EMAILDOCUMENT";

	public PDEmailDocument() {
		// getParams is given 11, the number of entries in COLUMNS, and those placeholders sit
		// between the key placeholder and the user placeholder.
		CREATE = "insert into EMAILDOCUMENT (EMAILDOCUMENT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + getParams(11)
				+ ", ?, systimestamp)";
		STORE = "update EMAILDOCUMENT set " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp "
				+ "where EMAILDOCUMENT_ID = ?";
		REMOVE = "delete from EMAILDOCUMENT where EMAILDOCUMENT_ID = ?";
		LOAD = SELECT + " where EMAILDOCUMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMAILDOCUMENT where EMAILDOCUMENT_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmailDocument po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, EmailDocument ed) throws SQLException {
		int i = 1;
		ed.setID(rs.getLong(i++));
		// The plant is built with no null check, while a NULL customer link is detected through
		// wasNull and kept as null.
		ed.setPlant(new Plant(rs.getLong(i++)));
		long customerLinkId = rs.getLong(i++);
		ed.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkId));
		ed.setFromAddress(rs.getString(i++));
		ed.setToAddress(rs.getString(i++));
		ed.setCcAddress(rs.getString(i++));
		ed.setBccAddress(rs.getString(i++));
		ed.setSubject(rs.getString(i++));
		ed.setBody(rs.getString(i++));
		ed.setAttachmentPath(rs.getString(i++));
		ed.setSource(rs.getString(i++));
		ed.setStatus(rs.getInt(i++));
		ed.setSystemUserID(rs.getLong(i++));
		// The last read uses i without incrementing it: there are 14 columns in all, namely the
		// key, the 11 of COLUMNS, the user and the timestamp.
		ed.setTimestamp(rs.getTimestamp(i));
	}

	private static int bind(PreparedStatement stmt, int i, EmailDocument ed, long sysUserID) throws SQLException {
		// getPlant() must be non-null here, as its ID is read directly; the customer link may be
		// null and is then bound as a NUMERIC null.
		stmt.setLong(i++, ed.getPlant().getID());
		if (ed.getCustomerLink() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, ed.getCustomerLink().getID());
		}
		stmt.setString(i++, ed.getFromAddress());
		stmt.setString(i++, ed.getToAddress());
		stmt.setString(i++, ed.getCcAddress());
		stmt.setString(i++, ed.getBccAddress());
		stmt.setString(i++, ed.getSubject());
		stmt.setString(i++, ed.getBody());
		stmt.setString(i++, ed.getAttachmentPath());
		stmt.setString(i++, ed.getSource());
		stmt.setInt(i++, ed.getStatus());
		// Starting from 1, the 11 columns take 1 to 11 and the user takes 12, and 13 is returned
		// for store's key.
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, EmailDocument po, long sysUserID) throws Exception {
		long id = getTableNextID("EMAILDOCUMENT");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmailDocument po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public List<EmailDocument> getQueuedEmailDocuments(long plantId, String source) throws ServerArchipelException {
		List<EmailDocument> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where STATUS = 1 and PLANT_ID = ?"
					+ (source == null ? "" : " and SOURCE = ?") + " order by EMAILDOCUMENT_ID");
			stmt.setLong(1, plantId);
			if (source != null) {
				stmt.setString(2, source);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmailDocument ed = new EmailDocument();
				read(rs, ed);
				result.add(ed);
			}
		} catch (Exception e) {
			// If the handler returns, the documents read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void updateStatus(long emailDocumentId, int status) throws ServerArchipelException {
		// Delegates to the inherited updateColumn with the table, the column, the row key and the
		// new status.
		updateColumn("EMAILDOCUMENT", "STATUS", emailDocumentId, status);
	}
}
