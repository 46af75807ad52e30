/*
 * Maps payment terms between the PAYMENTTERMS table and PaymentTerms objects, with per-language
 * descriptions kept in PAYMENTTERMS_DESC through a DescriptionObjectPDHelper. The constructor sets
 * the CREATE, STORE, LOAD, REMOVE and lock SQL strings. createOrStore binds parameters in the
 * column order of CREATE and STORE, and loadInfo reads LOAD's columns by position. getCollection
 * builds a query from SelectionCriteria and attaches descriptions in one of two ways: a
 * current-language subselect, or a second bulk query. Before a default term is created or stored,
 * every row is reset to non-default, and a separate lookup returns the payment term type of a
 * customer's billing info.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; the injected helper is only bound to its description table in
 * initialize, after construction.
 */
@Repository
public final class PDPaymentTerms extends PersistenceDelegate<PaymentTerms> implements IPDPaymentTerms {

	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDPaymentTerms(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// CREATE lists the id first, so its thirteen placeholders are bound as id and then the
		// twelve data columns; STORE puts the id last, in its where clause, and createOrStore
		// depends on both orders.
		CREATE = "insert into PAYMENTTERMS (paymentterms_id, defaultpaymentterm, active, code, discountdays, netpaymentdays, systemuser_id, timestamp, discountdays2, paymentdiscount, paymentdiscount2, paymenttermtype, netpaymentmonths) values ("
				+ getParams(13) + ")";
		STORE = "update PAYMENTTERMS set defaultpaymentterm = ?, active = ?, code = ?, discountdays = ?,  netpaymentdays = ?, systemuser_id = ?, timestamp = ?, discountdays2 = ?, paymentdiscount = ?, paymentdiscount2 = ?, paymenttermtype = ?, netpaymentmonths = ? where paymentterms_id = ? ";
		// loadInfo reads this column list by position, from 2 = defaultpaymentterm to 13 =
		// netpaymentmonths.
		LOAD = "select paymentterms_id, defaultpaymentterm, active, code, discountdays, netpaymentdays , systemuser_id, timestamp, discountdays2, paymentdiscount, paymentdiscount2, paymenttermtype, netpaymentmonths  from PAYMENTTERMS where paymentterms_id = ? ";
		REMOVE = "delete from PAYMENTTERMS where paymentterms_id = ? ";
		// The for update clause locks the row while its user and timestamp columns are read.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PAYMENTTERMS where paymentterms_id = ? for update ";
	}
	@PostConstruct
	 public void initialize() {
		// Runs after injection, so the helper is set up for PAYMENTTERMS_DESC before any load or
		// store reaches it.
		pdDescriptionObject.initialize("PAYMENTTERMS_DESC");
	 }

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Long,PaymentTerms> paymentTermsMap = new HashMap<Long, PaymentTerms>();

		try {
			// loadOnlyCurrentDescription is a control flag, not a column: it is read here and then
			// removed from sc, so getSQLWhere never sees it as a condition.
			boolean loadOnlyCurrentDesc = false;
			if (sc != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("loadOnlyCurrentDescription");
				if (co != null && co.value instanceof Boolean && (Boolean)co.value) {
					loadOnlyCurrentDesc = true;
				}

				sc.removeCondition(co);
			}

			long languageID = getSession().getCurrentLanguage().getID();
			// The column order differs from LOAD (user and timestamp come before the day counts),
			// so the loop below follows this list, not loadInfo's positions; with the flag set,
			// the description subselect adds a fourteenth column.
			String sqlStatement = "SELECT PAYMENTTERMS_ID, DEFAULTPAYMENTTERM, ACTIVE, CODE, " +
			"SYSTEMUSER_ID, TIMESTAMP, DISCOUNTDAYS, NETPAYMENTDAYS, DISCOUNTDAYS2, " +
			"PAYMENTDISCOUNT, PAYMENTDISCOUNT2, PAYMENTTERMTYPE, NETPAYMENTMONTHS " +
			(loadOnlyCurrentDesc?(", "+this.getCFsDescriptionSubSelect("PAYMENTTERMS.PAYMENTTERMS_ID","PAYMENTTERMS",""+languageID)):"")+
			"FROM PAYMENTTERMS ";

			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);

			// Variables are bound only when getSQLWhere produced a clause.
			if (sqlWhere != null)
				doBindVariables(stmt,sc);

			rs = stmt.executeQuery();
			// Rows are keyed by id in a HashMap, so the returned list does not keep query order,
			// and a repeated id replaces the earlier object.
			while (rs.next()) {
				int index = 1;
				long id = rs.getLong(index++);
				PaymentTerms paymentterms = new PaymentTerms(id);
				paymentterms.setDefaultPaymentTerm("Y".equals(rs.getString(index++)));
				paymentterms.setActive("Y".equals(rs.getString(index++)));
				paymentterms.setCode(rs.getString(index++));
				paymentterms.setSystemUserID(rs.getLong(index++));
				paymentterms.setTimestamp(rs.getTimestamp(index++));
				paymentterms.setDiscountDays(rs.getInt(index++));
				paymentterms.setNetPaymentDays(rs.getInt(index++));
				paymentterms.setDiscountDays2(rs.getInt(index++));
				paymentterms.setPaymentDiscount(rs.getDouble(index++));
				paymentterms.setPaymentDiscount2(rs.getDouble(index++));
				paymentterms.setPaymentTermType(rs.getByte(index++));
				paymentterms.setNetPaymentMonths(rs.getInt(index++));

				if (loadOnlyCurrentDesc){
					// After thirteen increments, index is 14 here, which is the subselect column.
					paymentterms.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index)));
				}
				paymentTermsMap.put(id, paymentterms);
			}

			// Without the flag, descriptions for all loaded rows come from one extra query instead
			// of one per row; this step is skipped when nothing was found.
			if (!loadOnlyCurrentDesc && !paymentTermsMap.isEmpty()) {
				loadAllDescriptionsForMultiplePaymentTerms(paymentTermsMap);
			}

			return new ArrayList<PaymentTerms>(paymentTermsMap.values());
			
		} catch (Exception e) {
			// If the handler returns instead of throwing, control falls through to the empty list
			// below.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return new ArrayList();
	}
	
	
	/**
	 * Appends each PAYMENTTERMS_DESC row to the description list of the matching map entry,
	 * creating the list when the entry has none yet.
	 */
	private void loadAllDescriptionsForMultiplePaymentTerms(Map<Long, PaymentTerms> paymentTermsMap) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<Long> paymentTermsIDs = new ArrayList<Long>(paymentTermsMap.keySet());
		
		if (paymentTermsIDs.isEmpty())
			return;
		
		try {
			// Nothing is bound after preparing, so the condition text built from the id list
			// carries the ids itself.
			String sqlStatement = 
				"select PAYMENTTERMS_ID,\r\n" +
				"       LANGUAGE_ID,\r\n" + 
				"       DESCRIPTION,\r\n" + 
				"       SYSTEMUSER_ID,\r\n" + 
				"       TIMESTAMP\r\n" + 
				"  from PAYMENTTERMS_DESC \r\n" + 
				"  where \r\n" +
				prepareConditionsForSqlInSplitted("PAYMENTTERMS_ID", paymentTermsIDs, paymentTermsIDs.size());

			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				long paymentTermId = rs.getLong(index++);
				// The map passed in supplies the object for each description row's id.
				PaymentTerms paymentTerms = paymentTermsMap.get(paymentTermId);
				
				DescriptionObject descriptionObject = new DescriptionObject();
				descriptionObject.setLanguage(new Language(rs.getLong(index++)));
				descriptionObject.setDescription(rs.getString(index++));
				descriptionObject.setSystemUserID(rs.getLong(index++));
				descriptionObject.setTimestamp(rs.getTimestamp(index));
				
				List<DescriptionObject> descriptions = paymentTerms.getAllDescriptions(); 
				
				if (descriptions == null) {
					descriptions = new ArrayList<DescriptionObject>();
					paymentTerms.setAllDescriptions(descriptions);
				}
				
				descriptions.add(descriptionObject);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Expects stmt prepared from LOAD and closes only the result set, so the caller keeps
	 * ownership of the statement; a missing row raises an SQLException carrying NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, PaymentTerms po) throws Exception {

		ResultSet rs = null;
		try {
			PaymentTerms paymentterms = po;
			stmt.setLong(1, paymentterms.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			paymentterms.setDefaultPaymentTerm("Y".equals(rs.getString(2)));
			paymentterms.setActive("Y".equals(rs.getString(3)));
			paymentterms.setCode(rs.getString(4));
			paymentterms.setDiscountDays(rs.getInt(5));
			paymentterms.setNetPaymentDays(rs.getInt(6));
			paymentterms.setSystemUserID(rs.getLong(7));
			paymentterms.setTimestamp(rs.getTimestamp(8));
			paymentterms.setDiscountDays2(rs.getInt(9));
			paymentterms.setPaymentDiscount(rs.getDouble(10));
			paymentterms.setPaymentDiscount2(rs.getDouble(11));
			paymentterms.setPaymentTermType(rs.getByte(12));
			paymentterms.setNetPaymentMonths(rs.getInt(13));

			// Descriptions are replaced with the helper's full set for this id, not merged with
			// what the object held.
			paymentterms.setAllDescriptions(pdDescriptionObject.loadDescriptions(paymentterms.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Shared body of create and store: create binds the new id at 1 and the fields at 2–13, while
	 * store binds the fields at 1–12 and the id at 13.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

		long id = 0;
		int index = 1;
		PaymentTerms paymentterms = (PaymentTerms) po;

		if (createOperation) {
			// The new id is written back to po, so the caller's object carries its database key.
			id = getTableNextID(Transaction.getConnection(), "PAYMENTTERMS");
			stmt.setLong(index++, id);
			po.setID(id);
		}

		stmt.setString(index++, paymentterms.isDefaultPaymentTerm() ? "Y" : "N");
		stmt.setString(index++, paymentterms.isActive() ? "Y" : "N");
		stmt.setString(index++, paymentterms.getCode());
		stmt.setInt(index++, paymentterms.getDiscountDays());
		stmt.setInt(index++, paymentterms.getNetPaymentDays());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the current time, not the object's own timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, paymentterms.getDiscountDays2());
		stmt.setDouble(index++, paymentterms.getPaymentDiscount());
		stmt.setDouble(index++, paymentterms.getPaymentDiscount2());
		stmt.setByte(index++, paymentterms.getPaymentTermType());
		stmt.setInt(index++, paymentterms.getNetPaymentMonths());
		if (!createOperation)
			stmt.setLong(index++, po.getID());
	
		int rows = stmt.executeUpdate();
		// Only an update that matches no row is reported as NO_DATA_FOUND; the insert result is
		// not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		// Descriptions are saved after the main row, under the same id in both branches, because
		// po.setID(id) ran earlier on create.
		if (createOperation)
			pdDescriptionObject.storeDescriptions(id, sysUserID, paymentterms.getAllDescriptions());
		else
			pdDescriptionObject.storeDescriptions(paymentterms.getID(), sysUserID, paymentterms.getAllDescriptions());

		// Store returns 0, since id is assigned only on create.
		return id;
	}

	/**
	 * Makes sure that, after the following insert or update writes Y for this object, it is the
	 * only default term.
	 */
	private void actionBeforeCreateOrStorePO(PaymentTerms obj) {
		//Spezialfall fuer PaymentTerms: Wenn "DefaultPaymentTerm" = Y, dann
		//muessen alle anderen ueber SQL auf "N" gesetzt werden.
		PaymentTerms paymentterms = obj;
		
		if (!paymentterms.isDefaultPaymentTerm())
			return;

		Connection conn = null;
		Statement stmt = null;
		// There is no WHERE clause, so every row, including the one about to be saved, is set to
		// N.
		String sql = "update PaymentTerms set DefaultPaymentTerm='N'";
		try {
			conn = Transaction.getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
		} catch (Exception exc) {
			// Failures are only logged, so the create or store goes ahead either way.
			ExceptionHandlerServer.handleWithLogOnly(exc, "");
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	protected void actionsBeforeCreatePO(PaymentTerms obj) throws ServerArchipelException {
		actionBeforeCreateOrStorePO(obj);
	}

	@Override
	protected void actionsBeforeStorePO(PaymentTerms obj) throws ServerArchipelException {
		actionBeforeCreateOrStorePO(obj);
	}

	@Override
	public long create(PreparedStatement stmt, PaymentTerms po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PaymentTerms po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Only the properties active and defaultPaymentTerm map to columns.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("active"))
			return "ACTIVE";
		else if (property.equals("defaultPaymentTerm"))
			return "DEFAULTPAYMENTTERM";

		// Any other property throws, and a null property fails on equals before reaching this
		// line.
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Returns PAYMENTTERMTYPE from the payment terms linked to the customer's billing info,
	 * passing -1 to ABSNumberUtils.toInt as the fallback value.
	 */
	@Override
	public int getPaymentTermsTypeFromCustomerBillinInfo(long customerID){
		
		int paymentTermsType = -1;
		
		String sqlString = 
			" SELECT PT.PAYMENTTERMTYPE " +
			" FROM CUSTOMERBILLINGINFO CBI, " +
		    " PAYMENTTERMS PT " +
			" WHERE " +
			" CBI.PAYMENTTERMS_ID=PT.PAYMENTTERMS_ID ";
		SelectionCriteria sc = new SelectionCriteria();
		// The customer filter travels in sc rather than in the SQL text, and both are handed to
		// selectOneColumnGeneric.
		sc.addCondition("CBI.CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), 9);
		
		try {
			paymentTermsType = ABSNumberUtils.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);
		} catch (ServerArchipelException e) {
			// A ServerArchipelException also yields -1, so callers cannot tell a failed query from
			// a customer with no type.
			paymentTermsType = -1;
		}
		
		return paymentTermsType;
	}
}
