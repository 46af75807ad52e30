/*
 * Persists emblem templates to the EMBLEMTEMPLATE table through the base persistence delegate's
 * CREATE, STORE, LOAD and REMOVE statements, and adds list queries and maintenance updates. After
 * a create or store, the template's lines are saved through the generic store, and its customer
 * prices through a helper that is fetched lazily and shared by all instances. Read paths map
 * columns in a fixed order and turn "Y"/"N" flags into booleans. When the contract management
 * module is on, they also attach the contract code, description, id and compliancy rule, using 999
 * when no contract is found. Full loads also pull in the customer, the lines, the prep charge and
 * the label prices to fill the template's totals.
 */
package obvatia.dal.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dto.ra.EmblemTemplateDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDEmblemTemplate extends PersistenceDelegate<EmblemTemplate> implements IPDEmblemTemplate {
	
	/**
	 * Gives the customer's current prep charge price in loadDetails.
	 */
	private IPDCustomerPrepCharge pdCustomerPrepCharge;
	/**
	 * Gives customer-specific code and name label prices in loadDetails, tried before the layout
	 * price.
	 */
	private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
	/**
	 * Gives the fallback label price by label layout id when the customer has no specific label
	 * price.
	 */
	private IPDLabelLayoutPrice pdLabelLayoutPrice;

	
	
	/**
	 * Static, so one helper is shared by every instance; it stays null until the first create or
	 * store fetches it.
	 */
	private static IPricesPDHelper pricesPDHelper;
	
	/**
	 * STORE binds the nine data columns first and the id last (tenth), and CREATE binds the id
	 * first; createOrStore relies on exactly these orders.
	 */
	public PDEmblemTemplate() {
		CREATE  = "insert into EMBLEMTEMPLATE (emblemtemplate_id, customer_id, code, description, printnamelabel, systemuser_id, timestamp, active, rentemblem, embroidery) values ("+getParams(10)+")";
		STORE   = "update EMBLEMTEMPLATE set customer_id = ?, code = ?, description = ?, printnamelabel = ?, "
				+ " \tsystemuser_id = ?, timestamp = ?, active = ?, rentemblem = ? , embroidery = ? "
				+ " where emblemtemplate_id = ? ";
		LOAD    = "select emblemtemplate_id, customer_id, code, description, printnamelabel, systemuser_id " 
				+ "\t, timestamp, active, rentemblem, embroidery from EMBLEMTEMPLATE where emblemtemplate_id = ? "; 
		REMOVE  = "delete from EMBLEMTEMPLATE where emblemtemplate_id = ?"; 		
	}
	/**
	 * Runs after the insert, when createOrStore has already set the new id on obj, so the lines
	 * and prices are saved under the right template id. The helper is looked up inside a lock on
	 * the class the first time it is needed; 8 is passed through to saveAllCustomerPrices as
	 * given.
	 */
	@Override
	protected void actionsAfterCreatePO(EmblemTemplate obj) throws ServerArchipelException {
		EmblemTemplate et = obj;
		genericStoreAll(et.getID(), et.getAllEmblems(), EmblemTemplateLine.class);
		if (pricesPDHelper == null) {
			synchronized (PDEmblemTemplate.class) {
				pricesPDHelper = Main.getBean(PricesPDHelper.class);
			}
		}
		pricesPDHelper.saveAllCustomerPrices(8, 
				obj, et.getAllPrices());
	}
	/**
	 * Delegating means an update re-saves every line and price exactly as a create does.
	 */
	@Override
	protected void actionsAfterStorePO(EmblemTemplate obj) throws ServerArchipelException {
		// same as after create
		actionsAfterCreatePO(obj);
	}

	
	/**
	 * Returns only the EMBLEMTEMPLATE columns (plus contract columns when the module is on),
	 * without the lines, customer or prices that loadDetails adds.
	 */
	@Override
	@SuppressWarnings("resource")

	public ArrayList<EmblemTemplate> getInfoCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection (sc, false);
	}
	
	/**
	 * Runs loadDetails on every row, so each template gets its lines, customer and price totals,
	 * at the cost of several extra queries per row.
	 */
	@Override
	public ArrayList<EmblemTemplate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection (sc, true);		
	}
	
	/**
	 * Builds the SELECT at run time. The module flag is read once into a local, so the column
	 * list, the joins and the row mapping all agree even if the module setting changes mid-call.
	 * With the module on, columns 11 to 14 are the contract code, description, id and compliancy
	 * rule, reached through left outer joins, so templates without a contract still appear.
	 */
	private ArrayList<EmblemTemplate> getCollection(SelectionCriteria sc, boolean details) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemTemplate> al = null;
		int index;
		boolean hasCONTRACTMANAGEMENT = AppServer.getInstance().hasModule(ABSModules.CONTRACTMANAGEMENT);
		try {
			String sqlStatement = "SELECT EMBLEMTEMPLATE.EMBLEMTEMPLATE_ID, EMBLEMTEMPLATE.CUSTOMER_ID, EMBLEMTEMPLATE.CODE"
					+ ", EMBLEMTEMPLATE.DESCRIPTION, EMBLEMTEMPLATE.PRINTNAMELABEL, EMBLEMTEMPLATE.SYSTEMUSER_ID"
					+ ", EMBLEMTEMPLATE.TIMESTAMP, EMBLEMTEMPLATE.ACTIVE, EMBLEMTEMPLATE.RENTEMBLEM, EMBLEMTEMPLATE.EMBROIDERY " 
					+ (hasCONTRACTMANAGEMENT ? 
								  " ,C.CODE, C.DESCRIPTION, C.CONTRACT_ID, CET.COMPLIANCYRULE \n " 
								: " ")
					+ "FROM EMBLEMTEMPLATE ";
			
			if (hasCONTRACTMANAGEMENT)
				sqlStatement += " left outer join CONTRACTEMBTEMPCUST CETC on CETC.EMBLEMTEMPLATE_ID  = EMBLEMTEMPLATE.EMBLEMTEMPLATE_ID "
						   + "           left outer join CONTRACTEMBTEMP CET on CET.CONTRACTEMBTEMP_ID = CETC.CONTRACTEMBTEMP_ID "
						   + "           left outer join CONTRACT C on C.CONTRACT_ID = CET.CONTRACT_ID ";
			
			// A null where clause means no filter, and then no variables are bound either.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sizes the list's starting capacity; the list still grows as rows
			// are added.
			al = new ArrayList<EmblemTemplate>(rs.getFetchSize());
			while (rs.next()) {
				// Reset per row, because columns are read by position in the SELECT order.
				index=1;
				long id = rs.getLong(index++);
				EmblemTemplate emblemtemplate = new EmblemTemplate(id);
				emblemtemplate.setCustomer(new Customer(rs.getLong(index++)));
				emblemtemplate.setCode(rs.getString(index++));
				emblemtemplate.setDescription(rs.getString(index++));
				// Only an exact "Y" counts as true here, while embroidery below also accepts a
				// lowercase "y".
				emblemtemplate.setPrintNameLabel("Y".equals(rs.getString(index++)));
				emblemtemplate.setSystemUserID(rs.getLong(index++));
				emblemtemplate.setTimestamp(rs.getTimestamp(index++));
				emblemtemplate.setActive("Y".equals(rs.getString(index++)));
				emblemtemplate.setRentEmblem("Y".equals(rs.getString(index++)));
				emblemtemplate.setEmbroidery("Y".equalsIgnoreCase(rs.getString(index++)));
				
				if (hasCONTRACTMANAGEMENT) {
					// A null contract code means the left joins found no contract. The other three
					// contract columns are then skipped and the rule is set to 999; the index is
					// not advanced, but nothing is read after it.
					String contractCode = rs.getString(index++);
					if (!rs.wasNull())
					{
						emblemtemplate.setContractCode (contractCode); // Contract.getCode
						emblemtemplate.setContractDescription (rs.getString(index++)); // Contract.getDescription
						emblemtemplate.setContractID (rs.getLong(index++)); // Contract.getID
						emblemtemplate.setContractCompliancyRule (rs.getInt(index++)); 
					}
					else
						emblemtemplate.setContractCompliancyRule(999);
				}
				
				// Uses this row's customer id, which loadDetails then loads in full.
				if (details)
					loadDetails(emblemtemplate);
				al.add(emblemtemplate);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the method returns whatever list exists,
			// which is null when the failure came before the list was allocated.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Expects stmt to be the LOAD statement. It binds the id as its only parameter and starts
	 * reading at column 2, because column 1 is the id already on po. If no row is found, it throws
	 * an SQLException carrying the NO_DATA_FOUND code.
	 */
	@Override
	public void loadInfo(  PreparedStatement stmt, EmblemTemplate po  ) throws Exception {
		EmblemTemplate emblemtemplate = po;
		if (emblemtemplate == null)
			return;
		stmt.setLong(1, emblemtemplate.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 2;
				emblemtemplate.setCustomer(new Customer(rs.getLong(index++)));
				emblemtemplate.setCode(rs.getString(index++));
				emblemtemplate.setDescription(rs.getString(index++));
				emblemtemplate.setPrintNameLabel("Y".equals(rs.getString(index++)));
				emblemtemplate.setSystemUserID(rs.getLong(index++));
				emblemtemplate.setTimestamp(rs.getTimestamp(index++));
				emblemtemplate.setActive("Y".equals(rs.getString(index++)));
				emblemtemplate.setRentEmblem("Y".equals(rs.getString(index++)));
				emblemtemplate.setEmbroidery("Y".equalsIgnoreCase(rs.getString(index++)));
				
				if (hasContractManagement()) {
					loadContractInfo(emblemtemplate);
				}
			}
			else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Uses inner joins, so a template with no contract gets no row and its contract fields are
	 * left untouched. Only the first row is used when several contracts match. A null compliancy
	 * rule becomes 999, the same marker getCollection uses.
	 */
	@Override
	@SuppressWarnings("resource")
	public void loadContractInfo(EmblemTemplate emblemtemplate) throws ServerArchipelException {
		
		if (hasContractManagement()) {
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				String sql = "select C.Code, C.DESCRIPTION, C.CONTRACT_ID, CET.COMPLIANCYRULE "
						   + "      from CONTRACT C, CONTRACTEMBTEMP CET, CONTRACTEMBTEMPCUST CETC "
						   + "      where C.CONTRACT_ID = CET.CONTRACT_ID "
						   + "        and CET.CONTRACTEMBTEMP_ID = CETC.CONTRACTEMBTEMP_ID "
						   + "        and CETC.EMBLEMTEMPLATE_ID = ?";
				stmt = con.prepareStatement(sql);
				stmt.setLong(1, emblemtemplate.getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					int index = 1;
						emblemtemplate.setContractCode (rs.getString(index++)); // Contract.getCode
						emblemtemplate.setContractDescription (rs.getString(index++)); // Contract.getDescription
						emblemtemplate.setContractID (rs.getLong(index++)); // Contract.getID
						int contractCompliancyRule = rs.getInt(index++); 
						if (!rs.wasNull())
							emblemtemplate.setContractCompliancyRule(contractCompliancyRule);
						else
							emblemtemplate.setContractCompliancyRule(999);
				}
			} catch (SQLException sqe) {
				ExceptionHandlerServer.handle(sqe);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
	}
	
	/**
	 * Needs a template whose customer is set, since the customer's id is read without a null
	 * check. The emblem total is the sum of price times quantity per garment, and lines with no
	 * price are skipped. Example: lines at 2.5 x 2 and 1.0 x 3 give 8.0.
	 */
	@Override
	public void loadDetails(EmblemTemplate po) throws ServerArchipelException {
		EmblemTemplate emblemtemplate = po;
		if (emblemtemplate == null)
			return;
		genericLoadInfo(emblemtemplate.getCustomer());
		emblemtemplate.setAllEmblems(genericLoadAll(emblemtemplate.getID(), EmblemTemplateLine.class));
		if (emblemtemplate.getAllEmblems() != null) {
			double amount = 0;
			for (EmblemTemplateLine line : emblemtemplate.getAllEmblems()) {
				if (line.getPrice() != null)
					amount += (line.getPrice().getPrice() * line.getQtyPerGarment());
			}
			emblemtemplate.setTotalAmountEmblems(amount);
		}
		
		IPOPrice prepChargePrice = null;
		if (prepChargePrice == null)
			prepChargePrice  = pdCustomerPrepCharge.getActualPrice(emblemtemplate.getCustomer().getID(), new Date(System.currentTimeMillis()), -999L);
		emblemtemplate.setPrepChargePrice(prepChargePrice);

				
		// customer-specific label price first, falling back to the label layout price
		LabelLayout codeLabelLayout = emblemtemplate.getCustomer().getCodeLabelLayout();
		double totalAmountCodeLabels = 0;
		double totalAmountNameLabels = 0;
		// Argument 1 selects the code label price, and 2 (below) the name label price. If the
		// customer has no specific price, the code label layout's own price is used. Each total
		// holds a single current price, not a sum over lines.
		IPOPrice labelPrice = pdCustomerLabelLayoutPrice.getActualPrice(emblemtemplate.getCustomer().getID(), new Date(System.currentTimeMillis()), 1);
		if (labelPrice == null && codeLabelLayout != null)
			labelPrice = pdLabelLayoutPrice.getActualPrice(codeLabelLayout.getID(), new Date(System.currentTimeMillis()));
		if (labelPrice != null)
			totalAmountCodeLabels = labelPrice.getPrice();
		// With no name label layout there is no name label price, and the name label total stays
		// 0.
		if (emblemtemplate.getCustomer().getNameLabelLayout() != null) {
			labelPrice = pdCustomerLabelLayoutPrice.getActualPrice(emblemtemplate.getCustomer().getID(), new Date(System.currentTimeMillis()), 2);
			if (labelPrice == null)
				labelPrice = pdLabelLayoutPrice.getActualPrice(emblemtemplate.getCustomer().getNameLabelLayout().getID(), new Date(System.currentTimeMillis()));
			if (labelPrice != null)
				totalAmountNameLabels = labelPrice.getPrice();
			
		}
		
		emblemtemplate.setTotalAmountCodeLabels(totalAmountCodeLabels);
		emblemtemplate.setTotalAmountNameLabels(totalAmountNameLabels);
		
	}

	/**
	 * Binds parameters in the order that CREATE or STORE expects. On create, it takes the next
	 * table id, binds it first and sets it on po before the insert runs; on store, it binds po's
	 * id last for the WHERE clause. The system user comes from the caller, and the timestamp is
	 * always the current time.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		EmblemTemplate emblemtemplate = (EmblemTemplate)po;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATE");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setLong(index++, emblemtemplate.getCustomer().getID());
		stmt.setString(index++, emblemtemplate.getCode());
		stmt.setString(index++, emblemtemplate.getDescription());
		stmt.setString(index++, emblemtemplate.isPrintNameLabel() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, emblemtemplate.isActive() ? "Y" : "N");
		stmt.setString(index++, emblemtemplate.isRentEmblem() ? "Y" : "N");
		stmt.setString(index++, emblemtemplate.isEmbroidery() ? "Y" : "N");
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows =  stmt.executeUpdate();
		// Zero updated rows on a store means no row has this id; that is raised as NO_DATA_FOUND
		// rather than ignored.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);	
		// Returns the new id on create and 0 on store.
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, EmblemTemplate po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, EmblemTemplate po, long sysUserID) throws Exception{
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Maps selection property names to column names for getSQLWhere: both "customer_id" and
	 * "customer" give the customer column, "active" gives the active flag, and any other name
	 * throws.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("customer_id".equals(property) || property.equals("customer"))
			return "EMBLEMTEMPLATE.CUSTOMER_ID";
		else if (property.equals("active"))
			return "EMBLEMTEMPLATE.ACTIVE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Returns false and changes nothing while any history row tied to this template's lines has no
	 * invoice; NVL counts a null invoice id as 0. Otherwise it unlinks every history row from the
	 * template's lines, stamps the current user and time, and returns true. Errors are passed to
	 * the handler and give false.
	 */
	@Override
	public boolean clearEmblemHistory (long emblemTemplateID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "SELECT COUNT(*) FROM EMBLEMHISTORY, EMBLEMTEMPLATELINE etl WHERE nvl(INVOICEHEADER_ID, 0) = 0 "
								+ "AND EMBLEMTEMPLATE_ID = ? "
								+ " AND etl.EMBLEMTEMPLATELINE_ID = EMBLEMHISTORY.EMBLEMTEMPLATELINE_ID ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, emblemTemplateID);
			rs = stmt.executeQuery();
			// uninvoiced history still exists: nothing is cleared
			if (rs.next() && rs.getInt(1) > 0)
				return false;
			sqlStatement = "UPDATE EMBLEMHISTORY SET EMBLEMTEMPLATELINE_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						 + " WHERE EMBLEMTEMPLATELINE_ID in (SELECT etl.EMBLEMTEMPLATELINE_ID FROM EMBLEMTEMPLATELINE etl WHERE etl.EMBLEMTEMPLATE_ID = ?)";
			// The count statement is closed before its variable is reused, because the finally
			// block closes only the last statement held.
			DbUtils.close(stmt);
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, emblemTemplateID);
			stmt.execute();
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	/**
	 * Reads the product's emblem attributes and copies them onto every template line that uses the
	 * product. If the product has no EMBLEMPRODUCT row, nothing is updated. Only the first
	 * matching row is used.
	 */
	@Override
	public void updateEmblemTemplatesForProduct(long productID) throws ServerArchipelException {
		PreparedStatement stmt = null, stmt2 = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "SELECT B.EMBLEMFONT_ID, A.COLOR_ID, B.TEXTCOLOR_ID, B.BORDERCOLOR_ID, A.FABRIC_ID, A.IMAGE_ID FROM PRODUCT A, EMBLEMPRODUCT B "
								+ "WHERE A.PRODUCT_ID = B.PRODUCT_ID AND A.PRODUCT_ID = ? "; 

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// copy the product's emblem attributes to all template lines using it
				sqlStatement = "UPDATE EMBLEMTEMPLATELINE SET EMBLEMFONT_ID = ?, BKGCOLOR_ID = ?, TEXTCOLOR_ID = ?, BORDERCOLOR_ID = ?" 
							 + ", FABRIC_ID = ?, EMBLEMIMAGE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE EMBLEMTEMPLATELINE.PRODUCT_ID = ?";
				stmt2 = con.prepareStatement(sqlStatement);
				stmt2.setLong(1, rs.getLong(1));
				// The background color, text color, border color and image ids are bound as SQL
				// NULL when the product has none, so the null carries over to the lines.
				long id = rs.getLong(2);
				if (rs.wasNull())
					stmt2.setNull(2, Types.NUMERIC);
				else
					stmt2.setLong(2, id);
				id = rs.getLong(3);
				if (rs.wasNull())
					stmt2.setNull(3, Types.NUMERIC);
				else
					stmt2.setLong(3,  id);
				id = rs.getLong(4);
				if (rs.wasNull())
					stmt2.setNull(4, Types.NUMERIC);
				else
					stmt2.setLong(4, id);
				stmt2.setLong(5, rs.getLong(5));
				id = rs.getLong(6);
				if (rs.wasNull())
					stmt2.setNull(6, Types.NUMERIC);
				else
					stmt2.setLong(6, id);
				stmt2.setLong(7, getSysUserID());
				stmt2.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				stmt2.setLong(9, productID);
				stmt2.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Errors while closing go to the handler too, so a failed close does not hide the
			// original error.
			try {
				DbUtils.close(rs, stmt);
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}		
	}
	
	/**
	 * Runs before the template's row is deleted, so no work order line is left pointing at it.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		updateWorkOrderLinesForRemove(id);
	}
	
	/** Detaches the emblem template from all work order lines referencing it. */
	public void updateWorkOrderLinesForRemove (long emblemTemplateID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Connection con = Transaction.getConnection();
			// Each detached line is stamped with the current user and time, just like the history
			// update in clearEmblemHistory.
			String sqlStatement = "UPDATE WORKORDERLINE SET EMBLEMTEMPLATE_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE EMBLEMTEMPLATE_ID = ?"; 
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));			
			stmt.setLong(3, emblemTemplateID);
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}	
	/**
	 * Returns the id of a template with the same customer and code, or -1 when none exists or when
	 * the template, customer or code is null. The id found may be po's own.
	 */
	@Override
	public long getUnique(EmblemTemplate po) throws ServerArchipelException {
		EmblemTemplate et = po;
		if (et == null || (et.getCustomer() == null) || (et.getCode() == null))
			return -1;
		long emblemTemplateID = -1;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "SELECT ET.EMBLEMTEMPLATE_ID FROM EMBLEMTEMPLATE ET WHERE ET.CUSTOMER_ID = ? AND ET.CODE = ?"; 
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, et.getCustomer().getID());
			stmt.setString(2, et.getCode());
			rs = stmt.executeQuery();
			if (rs.next()) {
				emblemTemplateID = rs.getLong(1);
				if (rs.wasNull())
					emblemTemplateID = -1;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return emblemTemplateID;
	}
	
	/**
	 * Returns null rather than an empty list when no customer ids are given.
	 */
	@Override
	public List<EmblemTemplateDTO> getAllEmblemTemplatesForRA (List<Long> customerIDList) throws ServerArchipelException {
		if (customerIDList == null || customerIDList.isEmpty())
			return null;		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<EmblemTemplateDTO> list = null;
		String sqlStatement = null;
		try {
			sqlStatement = "select e.emblemtemplate_id,\n"
						 + "       e.customer_id,\n"
						 + "       e.code,\n"
						 + "       e.description, e.active \n"
						 + "from emblemtemplate e\n"
						 + "where " + prepareConditionsForSqlInSplitted("E.CUSTOMER_ID", customerIDList, customerIDList.size());
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			list = new ArrayList<EmblemTemplateDTO>(rs.getFetchSize());
			while (rs.next()) {
				EmblemTemplateDTO etDTO = new EmblemTemplateDTO();
				etDTO.setId(rs.getLong(1)); // EmblemTemplate.getID
				etDTO.setCustomerID(rs.getLong(2)); // Customer.getID
				etDTO.setTemplateCode(rs.getString(3)); // EmblemTemplate.getCode
				etDTO.setTemplateDescription(rs.getString(4)); // EmblemTemplate.getDescription
				// Only an exact "Y" marks the DTO as active.
				etDTO.setActiveYN("Y".equals(rs.getString(5))); // EmblemTemplate.isActive
				list.add(etDTO);
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally  {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Checks the module on each call, whereas getCollection reads the flag only once per query.
	 */
	public boolean hasContractManagement() {
		return AppServer.getInstance().hasModule(ABSModules.CONTRACTMANAGEMENT);
	}
	
}
