/*
 * Persists invoice line subtypes as a Spring repository: the subtype row, its per-language
 * descriptions through the description helper, and its link to a tax group for one country.
 * getCollection reads a UNION of subtypes with and without a tax group for the taxable country
 * chosen from the session, while loadInfo followed by loadDetails fills a single subtype. create
 * and store both go through createOrStore, and the base class's after-create and after-store hooks
 * then insert, update or delete the matching INVOICELINESUBTYPETAX row. The remaining lookups
 * return subtypes of fixed line types with a description resolved for a language, including
 * overuse subtypes derived from customer budget protection settings. initialize must bind the
 * description helper to its table before any description is loaded or stored.
 */
package obvatia.dal.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceLineSubType extends PersistenceDelegate<InvoiceLineSubType> implements IPDInvoiceLineSubType
{
	/**
	 * Shared helper that loads and stores the per-language description rows; initialize binds it
	 * to the INVOICELINESUBTYPE_DESC table.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	
	/**
	 * Gives the taxable country that limits getCollection and loadAllInvoiceLineSubTypeTax to one
	 * country's tax groups.
	 */
	private IPDCountry pdCountry;

	/**
	 * Used by getCountryIDFromSession to turn the session's business unit into a country ID.
	 */
	private IPDBusinessUnit pdBusinessUnit;

	@Autowired
	public PDInvoiceLineSubType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		
		CREATE = "";
		// createOrStore fills these five placeholders in this order: factory description from
		// getCode, user, current time, turnover group or NULL, and last the subtype ID for the
		// where clause.
		STORE = "update invoicelinesubtype set " +
								" 	factorydescription = ? , systemuser_id =?, timestamp =?, " +
								" 	turnovergroup_id = ?" +
								" 	where invoicelinesubtype_id = ? ";
		// Column order is read by loadInfo: column 1 is the ID the caller already knows, so
		// reading starts at column 2, and turnovergroup_id is column 8.
		LOAD = "select ilst.invoicelinesubtype_id, ilst.invoicelinetype_id, ilt.type, ilst.subtype, ilst.factorydescription, ilst.systemuser_id, ilst.timestamp, \n"
				+" 	ilst.turnovergroup_id"
				+" 	from invoicelinesubtype ilst, invoicelinetype ilt \n"
				+"where ilst.invoicelinesubtype_id = ? and ilt.invoicelinetype_id = ilst.invoicelinetype_id ";
		REMOVE = "";
		// Kept in a field inherited from the base class; the statement reads the row's last user
		// and timestamp while holding a row lock.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@PostConstruct
	public void initialize() {
		// Must run before any load or store, because every description call below goes through
		// this helper.
		pdDescriptionObject.initialize("INVOICELINESUBTYPE_DESC");
	}
	
	// LOAD
	private static final String LOAD_InvoiceLineSubTypeTAX =
			"select INVOICELINESUBTYPE_ID, INVOICELINESUBTYPETAX.COUNTRY_ID, COUNTRY.CODE, " +
			"        INVOICELINESUBTYPETAX.TAXGROUP_ID, TAXGROUP.CODE, TAXGROUP.DESCRIPTION, " +
			"INVOICELINESUBTYPETAX.SYSTEMUSER_ID, INVOICELINESUBTYPETAX.TIMESTAMP " +
			"from INVOICELINESUBTYPETAX left outer join TAXGROUP on " +
			"(INVOICELINESUBTYPETAX.TAXGROUP_ID = TAXGROUP.TAXGROUP_ID), COUNTRY " +
			"where INVOICELINESUBTYPE_ID = ? " +
			"and INVOICELINESUBTYPETAX.COUNTRY_ID = COUNTRY.COUNTRY_ID and COUNTRY.DEFINETAX='Y'  ";
	/**
	 * Appended after any optional country filter, so the filter has to be inserted between
	 * LOAD_InvoiceLineSubTypeTAX and this clause.
	 */
	private static final String ORDER_BY_InvoiceLineSubTypeTAX = "order by COUNTRY.CODE ";
	private static final String ADD_InvoiceLineSubTypeTAX = "insert into INVOICELINESUBTYPETAX(INVOICELINESUBTYPE_ID, COUNTRY_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";
	private static final String MODIFY_InvoiceLineSubTypeTAX = "update INVOICELINESUBTYPETAX set TAXGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINESUBTYPE_ID = ? and COUNTRY_ID = ?";
	private static final String DELETE_InvoiceLineSubTypeTAX = "delete from INVOICELINESUBTYPETAX where INVOICELINESUBTYPE_ID = ? and COUNTRY_ID = ?";
	
	@Override
	public long create(PreparedStatement stmt, InvoiceLineSubType po, long sysUserID) throws Exception
	{
		// Returns the ID taken from the table sequence inside createOrStore; that ID is also set
		// on the object.
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineSubType obj, long sysUserID) throws Exception
	{
		// Same binding path as create, but the ID goes last and no new ID is drawn, so the
		// returned 0 is discarded.
		createOrStore(stmt, obj, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Only INVOICELINETYPE is mapped; the alias i matches invoicelinesubtype in
		// getCollection's two queries, and any other property throws IllegalArgumentException.
		if(property.equals("INVOICELINETYPE"))
		{
			return "i.invoicelinetype_id"; 
		}
		else
		{
			throw new IllegalArgumentException("Wrong property : "+property);
		}
		
	}

	@Override
	public ArrayList<InvoiceLineSubType> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<InvoiceLineSubType> al = null;
	    InvoiceLineSubType ilst;

	    try
	    {
			// With US tax definition the country is resolved from the session's business unit
			// (possibly -1 when there is none); otherwise the default taxable country is used.
			boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
			Country country = (isTaxDefinitionUS ? 
							pdCountry.getTaxableCountry(getCountryIDFromSession(), false):  
							pdCountry.getTaxableCountry());
							
	    	String sqlStatement1 = "" 
		//	PART 1 - Get the invoice line subtypes that have a tax group attached.
	    	+ "select i.invoicelinesubtype_id, i.invoicelinetype_id, ilt.type, i.subtype, "+
			"				i.factorydescription, i.systemuser_id, i.timestamp, "+
			"		    tug.turnovergroup_id, tug.code, t.taxgroup_id, x.code, x.description"+ 
			"   from invoicelinesubtype i "+
			"   left outer join turnovergroup tug on tug.turnovergroup_id = i.turnovergroup_id "+   
			"   left outer join invoicelinetype ilt on ilt.invoicelinetype_id = i.invoicelinetype_id "+
			"   left outer join (invoicelinesubtypetax t "+
			"        left outer join taxgroup x on (t.taxgroup_id=x.taxgroup_id)) "+
			"     on (i.invoicelinesubtype_id=t.invoicelinesubtype_id), country c "+
			"  where c.country_id=t.country_id " + 
			"   and c.country_id=x.country_id ";
	    	
	    	// With no country every tax-defining country qualifies, so a subtype with tax groups
	    	// in two such countries yields two part-1 rows that UNION keeps as distinct.
	    	if (country != null)
	    		sqlStatement1 += " and c.country_id = " + country.getID();
	    	sqlStatement1 += " and c.definetax='Y' ";

	    	// The same criteria fragment is appended to both halves of the union, which is why two
	    	// identical bindings are set below.
	    	String sqlWhere = getSQLWhere(sc);
			if(sqlWhere!=null)
				sqlStatement1 = sqlStatement1.concat(" and "+sqlWhere);
		
				
			// The not-in subquery is correlated on the outer alias i, so part 2 keeps exactly the
			// subtypes that have no tax row joined to a tax group in a qualifying country.
			String sqlStatement2 = ""
			//	PART 2 - Get the invoice line subtypes that do not have a tax group attached.
			+ "select i.invoicelinesubtype_id, i.invoicelinetype_id, ilt.type, i.subtype, "+
			"				i.factorydescription, i.systemuser_id, i.timestamp, "+
			"		    tug.turnovergroup_id, tug.code, null, null, null  "+ 
			"   from invoicelinesubtype i "+
			"   left outer join turnovergroup tug on tug.turnovergroup_id = i.turnovergroup_id "+   
			"   left outer join invoicelinetype ilt on ilt.invoicelinetype_id = i.invoicelinetype_id "+
			"  where i.invoicelinesubtype_id not in (select i.invoicelinesubtype_id  "+   
			"from invoicelinesubtypetax t left outer join taxgroup x on (t.taxgroup_id=x.taxgroup_id), country c "+
			"  where i.invoicelinesubtype_id=t.invoicelinesubtype_id and "+ 
			"        c.country_id=t.country_id and c.country_id=x.country_id and c.definetax='Y' ";

	    	if (country != null)
	    		sqlStatement2 += " and c.country_id = " + country.getID();
	    	// Closes the not-in subquery before the criteria are appended, so the criteria filter
	    	// the outer subtype rows and not the tax rows.
	    	sqlStatement2 += ")";
	    	
			if(sqlWhere!=null)
				sqlStatement2 = sqlStatement2.concat(" and "+sqlWhere);

			//	PART 3 - Put the two parts together.
	    	String sqlStatement = sqlStatement1 + " UNION " + sqlStatement2;
	    	
			stmt = con.prepareStatement(sqlStatement);

			// Parameter 1 belongs to part 1's criteria and parameter 2 to part 2's; both take
			// binding 0 from the selection criteria.
			stmt.setObject(1, getBinding(0, sc));
		
			stmt.setObject(2, getBinding(0, sc));			

			rs = stmt.executeQuery();
			// The fetch size is only an initial capacity; the list grows as rows are added,
			// including when the size is 0.
			al = new ArrayList<InvoiceLineSubType>(rs.getFetchSize());

			while(rs.next())
			{
				long id = rs.getLong(1);
				ilst = new InvoiceLineSubType(id);
				
				// Built only to read the line type for the EasyCare check; it is not attached to
				// the subtype.
				InvoiceLineType ilt = new InvoiceLineType(rs.getLong(2));
				ilt.setType(rs.getInt(3));
				
				ilst.setSubtype(rs.getLong(4));
				
				ilst.setCode(rs.getString(5));
				ilst.setSystemUserID(rs.getLong(6));
				ilst.setTimestamp(rs.getTimestamp(7));
				DescriptionObject desc = null;
				
				// EasyCare subtypes get a fixed description from the resource bundle
				if (hasEasyCare() && ilt.getType() == 11)
				{
					// Only subtypes 0 and 19 to 25 get a bundle text; any other subtype leaves
					// desc null and falls through to the stored descriptions.
					switch((int)ilst.getSubtype())
					{
				    case 0:
				    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
								getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCarePricePerProduct"));
				    	break;
				    case 19:
				    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
								getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareRep"));
				    	break;
				    case 20:
				    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
								getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareLoss"));
				    	break;
				    case 21:
				    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
								getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareRepLoss"));
				    	break;
				    case 22:
				    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
								getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareResVal"));
				    	break;
				    case 23:
				    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
								getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareRelResVal"));
				    	break;
				    case 24:
				    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
								getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareResValLoss"));
				    	break;
				    case 25:
				    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
								getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareRepLossResVal"));
				    	break;
					}
				}
				
				if (desc != null)
				{
					ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>();
					descriptions.add(desc);
					ilst.setAllDescriptions(descriptions);
					// The bundle text also replaces the factory description held in code, so
					// callers see the same text in both.
					ilst.setCode(desc.getDescription());
				}
				else
				{
					// Runs one extra description query per row of the result set.
					ilst.setAllDescriptions(pdDescriptionObject.loadDescriptions(ilst.getID()));
				}
				
				// Walks columns 8 to 12. Example: turnover group NULL reads column 8, skips the
				// code in 9, and reads the tax group from 10; a non-null tax group then reads its
				// code from 11 and description from 12.
				int idx = 8;
				long turnOverID = rs.getLong(idx++);
				if (rs.wasNull())
				{
 					ilst.setTurnoverGroup(null);
 					idx++;
				}
				else
				{
					ilst.setTurnoverGroup(new TurnoverGroup(turnOverID));
					ilst.getTurnoverGroup().setCode(rs.getString(idx++));
				}
				
				// A NULL tax group ID means the row came from part 2, whose last three columns are
				// NULL, so code and description are skipped.
				long taxgroupID = rs.getLong(idx++);
				if (rs.wasNull())
				{
					ilst.setTaxGroup(null);
					idx++;
					idx++;
				}
				else
				{
					ilst.setTaxGroup(new TaxGroup(taxgroupID));
					ilst.getTaxGroup().setCode(rs.getString(idx++));
					ilst.getTaxGroup().setDescription(rs.getString(idx++));
				}

				al.add(ilst);

			}
			
	    }
	    catch(SQLException e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
			{
				DbUtils.close(rs, stmt);
			}
	    // The list is created only after the query ran; if the handler returns instead of throwing
	    // on an earlier failure, the result is null.
	    return al;
	}

	private boolean hasEasyCare() {
		// Asked on every row, so the module check is repeated for each subtype loaded.
		return AppServer.getInstance().hasModule(ABSModules.EASYCARE);
	}

	@Override
	public void loadDetails(InvoiceLineSubType po) throws ServerArchipelException
	{
		InvoiceLineSubType ilst = po;
		
		// loadInfo sets only the turnover group ID; this call fills in the rest of that group, and
		// the tax group is then read separately.
		if(ilst.getTurnoverGroup()!=null)
			genericLoadInfo(ilst.getTurnoverGroup());

		loadAllInvoiceLineSubTypeTax(ilst);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineSubType obj) throws Exception
	{
	    ResultSet rs = null;
	    try
		{      
			// Column 1 is the ID already on the object, so reading begins with invoicelinetype_id
			// at column 2.
			int index = 2;
			InvoiceLineSubType il = obj;
			stmt.setLong(1, il.getID());
			rs = stmt.executeQuery();
			// A missing row is reported with the handler's NO_DATA_FOUND code rather than leaving
			// the object half-filled.
			if(!rs.next())
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			
			// As in getCollection, the line type object serves only the EasyCare check below.
			InvoiceLineType ilt = new InvoiceLineType(rs.getLong(index++));
			
			ilt.setType(rs.getInt(index++));
			il.setSubtype(rs.getLong(index++));
			
			il.setCode(rs.getString(index++));
			il.setSystemUserID(rs.getLong(index++));
			il.setTimestamp(rs.getTimestamp(index++));
			DescriptionObject desc = null;
			
			// EasyCare subtypes get a fixed description from the resource bundle
			if (hasEasyCare() && ilt.getType() == 11)
			{
				switch((int)il.getSubtype())
				{
			    case 0:
			    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
							getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCarePricePerProduct"));
			    	break;
			    case 19:
			    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
							getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareRep"));
			    	break;
			    case 20:
			    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
							getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareLoss"));
			    	break;
			    case 21:
			    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
							getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareRepLoss"));
			    	break;
			    case 22:
			    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
							getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareResVal"));
			    	break;
			    case 23:
			    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
							getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareRelResVal"));
			    	break;
			    case 24:
			    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
							getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareResValLoss"));
			    	break;
			    case 25:
			    	desc = new DescriptionObject('X', new Language(getSession().getCurrentLanguage().getID()), 
							getResourceBundle("InvoiceLineSubType_Res").getString("descEasyCareRepLossResVal"));
			    	break;
				}
			}
			
			if (desc != null)
			{
				ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>();
				descriptions.add(desc);
				il.setAllDescriptions(descriptions);
				il.setCode(desc.getDescription());
			}
			else
			{
				il.setAllDescriptions(pdDescriptionObject.loadDescriptions(il.getID()));
			}
			
			// Column 8; only the ID is set here, and loadDetails loads the remaining turnover
			// group data.
			long turnOverID = rs.getLong(index++);
			if (rs.wasNull())
				il.setTurnoverGroup(null);
			else
				il.setTurnoverGroup(new TurnoverGroup(turnOverID));
			
		}
		finally
		{
			try
			{
				// The statement is passed in by the caller, so only the result set is closed here,
				// and a failure to close is only logged.
				DbUtils.close(rs);
			}
			catch(Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
		}
	}

	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		InvoiceLineSubType invoiceLineSubType = (InvoiceLineSubType)po;
		
		int index = 1;
		// Only a create draws a new ID; it becomes parameter 1, matching an insert whose column
		// list starts with the ID.
		if(createOperation)
		{
			try 
		  	{
				id = getTableNextID(Transaction.getConnection(), "InvoiceLineSubType");

		  	} 
		  	catch (Exception ex) 
		  	{
		  		// Any failure to get the next ID surfaces as an SQLException with the bundle
		  		// message, losing the original cause.
		  		throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		  	}			
			invoiceLineSubType.setID(id);
		    stmt.setLong(index++, invoiceLineSubType.getID());				
		}
		stmt.setString(index++, invoiceLineSubType.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// A missing turnover group is written as SQL NULL so the column is cleared rather than set
		// to 0.
		if (invoiceLineSubType.getTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, invoiceLineSubType.getTurnoverGroup().getID());
		
		// For a store the ID is the fifth and last parameter, matching STORE's where clause.
		if(!createOperation)
			stmt.setLong(index++, po.getID());
		
		int rows = stmt.executeUpdate();
		// A store that matched no row reports NO_DATA_FOUND; a create does not check the row
		// count.
		if(!createOperation && rows == 0 ) 
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		
		// description objects
		pdDescriptionObject.storeDescriptions(invoiceLineSubType.getID(), sysUserID, invoiceLineSubType.getAllDescriptions());

		// Holds the new ID after a create and 0 after a store.
		return id;		
	}	

	private static String getLockAndGetUpdateInfo()
	{
		// The for-update clause keeps the row locked for the rest of the transaction after reading
		// it.
		String sql = "select SYSTEMUSER_ID, TIMESTAMP from invoicelinesubtype where invoicelinesubtype_id = ? for update ";

		return sql;
	}

	public String getDescription(long parentID, long languageID) throws ServerArchipelException 
	{
		try
		{
			// Reads the description stored for one language through the shared helper; on failure
			// the handler is called and null is returned.
			return pdDescriptionObject.getDescription(parentID, languageID);
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}
	
	@Override
	public String getDescription(int subtype, long type, long languageID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			// nvl falls back to the factory description when there is no translation in the given
			// language; note that type is bound to INVOICELINETYPE_ID, an ID, not the TYPE column.
			String sqlStatement = "select nvl(il.description, INVOICELINESUBTYPE.FACTORYDESCRIPTION) \n" 
						+ "from INVOICELINESUBTYPE left outer join INVOICELINESUBTYPE_DESC il\n"
						+ " on il.invoicelinesubtype_id = INVOICELINESUBTYPE.INVOICELINESUBTYPE_ID and il.language_id = ?\n"
						+ "where INVOICELINESUBTYPE.SUBTYPE = ?\n"
						+ "and INVOICELINESUBTYPE.INVOICELINETYPE_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, languageID);
			stmt.setInt(2, subtype);			
			stmt.setLong(3, type);			
			
			rs = stmt.executeQuery();

			// No matching subtype gives an empty string, as does any exception once the handler
			// returns; only the first row is used.
			if (!rs.next())
				return "";
			
			return rs.getString(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return "";
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
	
	
	/**
	 * Loads the tax group of this InvoiceLineSubType into the given object.
	 */
	public void loadAllInvoiceLineSubTypeTax(PersistentObject po) throws ServerArchipelException
	{
		// Sets only the tax group; when no tax row matches, whatever tax group the object already
		// had is left untouched.
		InvoiceLineSubType type = (InvoiceLineSubType)po;
		
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmtLoadAll = null;
	    ResultSet rs = null;
	    boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());

		// Same country choice as getCollection, so both methods restrict tax rows to the same
		// country.
		Country country = (isTaxDefinitionUS ? 
				pdCountry.getTaxableCountry(getCountryIDFromSession(), false): 
					pdCountry.getTaxableCountry());
		
		//  Load the InvoiceLineSubTypeTax.        
	    try
	    {
			//  Prepare and execute the statement and retrieve the results.
            stmtLoadAll = con.prepareStatement(country!=null ?   
            		LOAD_InvoiceLineSubTypeTAX + " AND COUNTRY.COUNTRY_ID = " + String.valueOf(country.getID()) + ORDER_BY_InvoiceLineSubTypeTAX :
            			LOAD_InvoiceLineSubTypeTAX + ORDER_BY_InvoiceLineSubTypeTAX);

            // The only placeholder is the subtype ID; the country ID is concatenated into the SQL
            // text.
            stmtLoadAll.setLong(1, type.getID());	
            rs = stmtLoadAll.executeQuery();
			
		    // Rows are ordered by country code, so without a country filter the tax group of the
		    // lowest country code wins.
		    if(rs.next())
		    {
		    	/**
		    	 * Create the tax property from the result set.
		    	 */
				TaxGroup tg = new TaxGroup(rs.getLong(4));
				tg.setCode(rs.getString(5));
				tg.setDescription(rs.getString(6));
				type.setTaxGroup(tg);
			}
		}
		catch(SQLException sqle)
		{
			ExceptionHandlerServer.handle(sqle);
		}	
		finally
		{
			//		Close the statement.
			try
			{
				if(rs != null) rs.close();
				if(stmtLoadAll != null) stmtLoadAll.close();
			}
			catch(SQLException sqle)
			{
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}

	/**
	 * @return CountryID from businessUnit attached to the Plant of the Session through BusinesUnit.
	 * @throws ServerArchipelException
	 */
	public long getCountryIDFromSession() throws ServerArchipelException 
	{
  		// Returns -1 when there is no session or no current business unit; otherwise the country
  		// comes from that business unit.
  		Session session = getSession();
  		if(session == null || session.getCurrentBusinessUnit() == null)
  			return -1;
		else
			return pdBusinessUnit.getCountryIDFromBU(getSession().getCurrentBusinessUnit().getID());
	}
	
	@Override
	protected void actionsAfterCreatePO(InvoiceLineSubType obj) throws ServerArchipelException
	{
		InvoiceLineSubType inv = obj;
		
		
		// Without a tax group nothing is inserted, which keeps createOrStoreTax from being called
		// for a create with no tax group.
		if(inv.getTaxGroup()==null)
			return;
		
		//create the InvoiceLineSubType to TaxGroup relationship
		createOrStoreTax(inv, true);
	}
	
	@Override
	protected void actionsAfterStorePO(InvoiceLineSubType obj) throws ServerArchipelException
	{
		InvoiceLineSubType inv = obj;
		try
		{
			// With a tax group an insert is tried first; the UniqueConstrainedException branch can
			// only be reached if the handler inside createOrStoreTax rethrows the failed insert as
			// that exception, and the update then runs outside the try, so its errors propagate.
			// Without a tax group the relation is deleted.
			if(inv.getTaxGroup()!=null)
			{// add a new tax relation to the InvoiceLineSubType,
				// 	the tax doesn't exist.
				createOrStoreTax(inv, true);
			}
			else
			{
				createOrStoreTax(inv, false);
			}
	            
		}
		catch(UniqueConstrainedException uce)
		{
			// if the combination in the INVOICELINESUBTYPETAX table exists in the database,
			//	we will get a  UniqueConstrainedException, in that case we should update 
			//	this InvoiceLineSubTypeTax information. 
			createOrStoreTax(inv, false);
	        }
		catch(Exception ex)
		{
			// Any other failure is logged only, so a failed tax relation does not undo the stored
			// subtype.
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}
	}
	
	/**
	 * Inserts, updates or deletes the InvoiceLineSubType to TaxGroup relationship
	 * 	by calling execute() on the PreparedStatement. The method is executed when PO is 
	 *  Created/Stored. 
	 */
	private void createOrStoreTax(PersistentObject obj, boolean createOperation) throws ServerArchipelException
	{
		InvoiceLineSubType type = (InvoiceLineSubType)obj;
		
		PreparedStatement stmt = null;
		String sql = "";
		long sysUserID = 0;
		
		try
		{
			sysUserID = getSysUserID();
	        //  Connect and prepare the statement for storing InvoiceLineSubType to Tax relationship.
	        Connection con = Transaction.getConnection();

			// A create always inserts; otherwise a present tax group means update and an absent
			// one means delete.
			if(createOperation)
			{
				sql = "insert into INVOICELINESUBTYPETAX(INVOICELINESUBTYPE_ID, COUNTRY_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";
			}
			else 
			{
				if(type.getTaxGroup()!=null)
				{
					sql = "update INVOICELINESUBTYPETAX set TAXGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINESUBTYPE_ID = ? and COUNTRY_ID = ?";				
				}
				else
				{
					sql = "delete from INVOICELINESUBTYPETAX where INVOICELINESUBTYPE_ID = ? and COUNTRY_ID = ?";								
				}
			}
				
            //  Prepare the INVOICELINESUBTYPETAX statement.
			stmt = con.prepareStatement(sql);

			int index = 1;
			// Callers pass createOperation true only with a tax group set, so this branch binds
			// the ID first for an insert or a delete.
			if(createOperation || type.getTaxGroup()==null)
			{
				stmt.setLong(index++, type.getID());
			}
				
			// Insert binds ID, tax group country, tax group, user, time; update binds tax group,
			// user, time, ID, country. Delete binds ID and then the country of the session
			// business unit's plant.
			if(type.getTaxGroup()!=null)
			{
				if(createOperation)
					stmt.setLong(index++, type.getTaxGroup().getCountry().getID());
				stmt.setLong(index++, type.getTaxGroup().getID());
				stmt.setLong(index++, sysUserID);
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				if(!createOperation)
				{
					stmt.setLong(index++, type.getID());
					stmt.setLong(index++, type.getTaxGroup().getCountry().getID());
				}
			}
			else
				stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getPlant().getCountry().getID());
			
			stmt.execute();

		}
		catch(Exception ex)
		{
			// Every failure, including a duplicate insert, goes to the handler; that is the only
			// way an exception leaves this method.
			ExceptionHandlerServer.handle(ex, "system", " ", true, false);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(int invoicelineType, int invoicelineSubTypeMin, int invoicelineSubTypeMax, long plantLanguageID) throws ServerArchipelException {
	       Connection con = Transaction.getConnection();
	       PreparedStatement stmt = null;
	       ResultSet rs = null;
	       ArrayList<InvoiceLineSubType> all = null;
	       InvoiceLineSubType ils;

	       try
	       {
	    	// Matches on the line type value (IL.TYPE), not its ID; the subtype range is inclusive
	    	// on both ends, and the description falls back to the factory description.
	    	String sqlStatement = "select I.INVOICELINESUBTYPE_ID,  I.SUBTYPE, \r\n" + 
	    			"       NVL(I_DESC.DESCRIPTION, I.FACTORYDESCRIPTION) \r\n" + 
	    			"  from INVOICELINESUBTYPE I \r\n" + 
	    			"  left outer join INVOICELINESUBTYPE_DESC I_DESC \r\n" + 
	    			"    on I_DESC.INVOICELINESUBTYPE_ID = I.INVOICELINESUBTYPE_ID \r\n" + 
	    			"   and I_DESC.LANGUAGE_ID = ?"+", INVOICELINETYPE IL \r\n" + 
	    			" where I.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID \r\n" + 
	    			"   and IL.TYPE = ? \r\n" + 
	    			"   and I.SUBTYPE >= ? \r\n" + 
	    			"   and I.SUBTYPE <= ? \r\n" + 
	    			" order by I.SUBTYPE";
	  			
	  		  stmt = con.prepareStatement(sqlStatement);

	          stmt.setLong(1, plantLanguageID);
	          stmt.setInt(2, invoicelineType);
	          stmt.setInt(3, invoicelineSubTypeMin);
	          stmt.setInt(4, invoicelineSubTypeMax);
	    	  rs = stmt.executeQuery();
	          // As in getCollection, the result list exists only if the query itself succeeded.
	          all = new ArrayList<InvoiceLineSubType>(rs.getFetchSize());

	          while(rs.next())
	          {
	            ils = new InvoiceLineSubType(rs.getLong(1));
	            ils.setSubtype(rs.getLong(2));
	            ils.setDescription(rs.getString(3));	     	  
	            all.add(ils);
	          }

	        }
	        catch(Exception e)
	        {
	          ExceptionHandlerServer.handle(e);
	        }
	        finally
	  		{
	  			DbUtils.close(rs, stmt);
	  		}

	       return all;
	}
	
	@Override
	public List<InvoiceLineSubType> getSubtypesForOveruse(long customerID,long productID,long sizeID, long finishingMethodID,
			long plantLanguageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
    	List<InvoiceLineSubType> ilSubTypeList = new ArrayList<InvoiceLineSubType>();
		// Computed before the main query; when the customer's settings allow no overuse subtype,
		// the empty list is returned without touching the subtype table.
		List<Integer> availableSubTypesList = getAvailableOveruseSubtypesForPLPC(customerID, productID, sizeID, finishingMethodID);
		if (availableSubTypesList.isEmpty())
			return ilSubTypeList;
		try
		{
			// Only the language and the line type are bound, so the condition built from the
			// subtype list must carry its values without placeholders.
			String sqlStatement = "  select ILS.INVOICELINESUBTYPE_ID,\r\n" + 
					"          ILS.SUBTYPE,\r\n" + 
					"          NVL(ILS_DESC.DESCRIPTION, ILS.FACTORYDESCRIPTION)\r\n" + 
					"     from INVOICELINESUBTYPE ILS\r\n" + 
					"     join INVOICELINETYPE IL\r\n" + 
					"       on IL.INVOICELINETYPE_ID = ILS.INVOICELINETYPE_ID\r\n" + 
					"     left outer join INVOICELINESUBTYPE_DESC ILS_DESC\r\n" + 
					"       on ILS.INVOICELINESUBTYPE_ID = ILS_DESC.INVOICELINESUBTYPE_ID\r\n" + 
					"      and ILS_DESC.LANGUAGE_ID = ?\r\n" +
					"    where IL.TYPE = ?\r\n" +
					"    and "+prepareConditionsForSqlInSplitted("ILS.SUBTYPE", availableSubTypesList,availableSubTypesList.size());
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, plantLanguageID);
			// Restricts the result to line type 11.
			stmt.setLong(index, 11);
			rs = stmt.executeQuery();
			while(rs.next()) {
				index = 1;
				InvoiceLineSubType ils = new InvoiceLineSubType(rs.getLong(index++));
				ils.setSubtype(rs.getLong(index++));
				ils.setDescription(rs.getString(index));
				ilSubTypeList.add(ils);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return ilSubTypeList;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return ilSubTypeList;
	}

	private List<Integer> getAvailableOveruseSubtypesForPLPC(long customerID, long productID, long sizeID,
			long finishingMethodID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Integer> ilSubTypeList = new ArrayList<Integer>();
		try {
			// Each of the nine case columns yields one subtype number or NULL; a column is
			// non-null only when the product's merchandise type and the customer and product
			// budget protection settings all match.
			String sqlStatement = "select (case\r\n" +
					"         when P.TYPEOFMERCHANDISE = ? and CBP.GARMENTMAINTENANCE = ? and\r\n" +
					"              PLPCBP.GARMENTMAINTENANCE = ? then ? else null end) as GARMENTMAINTENANCE,\r\n" +
					"       (case\r\n" +
					"         when P.TYPEOFMERCHANDISE = ? and CBP.GARMENTSETUP = ? and\r\n" +
					"              PLPCBP.GARMENTSETUP = ? then ? else null end) as GARMENTSETUP,\r\n" +
					"       (case\r\n" +
					"         when P.TYPEOFMERCHANDISE = ? and CBP.GARMENTLOSS = ? and\r\n" +
					"              PLPCBP.GARMENTLOSS = ? then ? else null end) as GARMENTLOSS,\r\n" +
					"       (case\r\n" +
					"         when P.TYPEOFMERCHANDISE = ? and CBP.GARMENTREPAIR = ? and\r\n" +
					"              PLPCBP.GARMENTREPAIR = ? then ? else null end) as GARMENTREPAID,\r\n" +
					"       (case\r\n" +
					"         when P.TYPEOFMERCHANDISE = ? and CBP.GARMENTEMBLEM = ? and\r\n" +
					"              PLPCBP.GARMENTEMBLEM = ? then ? else null end) as GARMENTEMBLEM,\r\n" +
					"       (case\r\n" +
					"         when P.TYPEOFMERCHANDISE = ? and PLPCBP.MBYOPPERCENTAGE > 0 and\r\n" +
					"              CBP.MBYOPPERCENTAGE > 0 then ? else null end) as MBYOPERCENTAGE,\r\n" +
					"       (case\r\n" +
					"         when P.TYPEOFMERCHANDISE != ? and ((PLPCBP.MMPSPECIFICPERCENTAGE is null and\r\n" +
					"              CBP.MATERIALMAINTENANCEPERCENTAGE > 0) or\r\n" +
					"              PLPCBP.MMPSPECIFICPERCENTAGE > 0) then ? else null end) as MATERIALMAINTENANCEPROTECTION,\r\n" +
					" \t\t\t(case\r\n" +
					"         when P.TYPEOFMERCHANDISE != ? and ((PLPCBP.MLPSPECIFICPERCENTAGE is null and \r\n" +
					"              CBP.MATERIALLOSSPERCENTAGE > 0) or\r\n" +
					"              PLPCBP.MLPSPECIFICPERCENTAGE is not null and PLPCBP.MLPSPECIFICPERCENTAGE > 0) then ? else null end) as MLP,\r\n" +
					"       (case\r\n" +
					"         when P.TYPEOFMERCHANDISE != ? and\r\n" +
					"              (PLPCBP.MBYOPPERCENTAGE > 0 or\r\n" +
					"              (PLPCBP.MBYOPPERCENTAGE is null and CBP.MBYOPPERCENTAGE > 0)) then ? else null end) as MBYOPERCENTAGE\r\n" +
					"  from PLPCBUDGETPROTECTION     PLPCBP,\r\n" +
					"       PRODUCTLISTPERCUSTOMER   PLPC,\r\n" +
					"       PRODUCT                  P,\r\n" +
					"       CUSTOMERBUDGETPROTECTION CBP\r\n" +
					" where PLPC.PRODUCTLISTPERCUSTOMER_ID = PLPCBP.PRODUCTLISTPERCUSTOMER_ID\r\n" +
					"   and PLPC.PRODUCT_ID = P.PRODUCT_ID\r\n" +
					"   and CBP.CUSTOMER_ID = PLPC.CUSTOMER_ID\r\n" +
					"   and PLPC.CUSTOMER_ID = ?\r\n" +
					"   and PLPC.PRODUCT_ID = ?\r\n" +
					"   and PLPC.FINISHINGMETHOD_ID = ?\r\n" +
					"   and (PLPC.SIZEDEFINITION_ID = ? or\r\n" +
					"       PLPC.SIZEDEFINITION_ID =\r\n" +
					"       (select SD.SIZEDEFINITION_ID\r\n" +
					"           from SIZEDEFINITION SD\r\n" +
					"          where SD.CODE = ?))";
			stmt = con.prepareStatement(sqlStatement);
			String YES = "Y";
			int index = 1;
			// Binds 33 parameters in SQL order. The first five columns take merchandise type 2,
			// two Y flags and a subtype of 27, 28, 29, 30 or 32; the last four take type 2 and
			// then a subtype of 31, 26, 33 or 31.
			stmt.setInt(index++, 2);
			stmt.setString(index++, YES);
			stmt.setString(index++, YES);
			stmt.setInt(index++, 27);
			stmt.setInt(index++, 2);
			stmt.setString(index++, YES);
			stmt.setString(index++, YES);
			stmt.setInt(index++, 28);
			stmt.setInt(index++, 2);
			stmt.setString(index++, YES);
			stmt.setString(index++, YES);
			stmt.setInt(index++, 29);
			stmt.setInt(index++, 2);
			stmt.setString(index++, YES);
			stmt.setString(index++, YES);
			stmt.setInt(index++, 30);
			stmt.setInt(index++, 2);
			stmt.setString(index++, YES);
			stmt.setString(index++, YES);
			stmt.setInt(index++, 32);
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 31);
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 26);
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 33);
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 31);
			// Filters the product list entry by customer, product and finishing method, accepting
			// either the given size or the size definition whose code is "*".
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, sizeID);
			stmt.setString(index, "*");
			rs = stmt.executeQuery();
			while(rs.next()) {
				index = 1;
				// Each matching row contributes its non-null columns, so the exact-size row and
				// the "*" row can both add numbers and the list may hold duplicates. Example: a
				// type-2 product with only both garment loss flags Y gives [29].
				for(int i=1;i<=9;i++){
				int subtype = rs.getInt(i);
				if(!rs.wasNull())
					ilSubTypeList.add(subtype);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// On failure, after the handler returns, the subtypes collected so far are returned.
			return ilSubTypeList;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return ilSubTypeList;
	}

	@Override
	public List<InvoiceLineSubType> getSubtypesForRuin(long plantLanguageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<InvoiceLineSubType> ilSubTypeList = new ArrayList<InvoiceLineSubType>();
		try {
			// Unlike the other lookups, NVL prefers the factory description and uses the
			// translation only when the factory description is NULL; the language filter sits
			// inside the subquery so subtypes without a translation are kept.
			String sqlStatement = "  select ILS.INVOICELINESUBTYPE_ID,\r\n" + 
					"          ILS.SUBTYPE,\r\n" + 
					"          NVL(ILS.FACTORYDESCRIPTION,ILS_DESC.DESCRIPTION)\r\n" + 
					"     from INVOICELINESUBTYPE ILS\r\n" + 
					"     join INVOICELINETYPE IL\r\n" + 
					"       on IL.INVOICELINETYPE_ID = ILS.INVOICELINETYPE_ID\r\n" + 
					"     left outer join (select INVOICELINESUBTYPE_ID, DESCRIPTION\r\n" +
					" from INVOICELINESUBTYPE_DESC\r\n" +
					"                      where LANGUAGE_ID = ?) ILS_DESC\r\n" +
					"       on ILS.INVOICELINESUBTYPE_ID = ILS_DESC.INVOICELINESUBTYPE_ID\r\n" + 
					"     where IL.TYPE = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, plantLanguageID);
			// Returns every subtype of line type 10, with no subtype range or ordering.
			stmt.setLong(index, 10);
			rs = stmt.executeQuery();
			while(rs.next()) {
				index = 1;
				InvoiceLineSubType ils = new InvoiceLineSubType(rs.getLong(index++));
				ils.setSubtype(rs.getLong(index++));
				ils.setDescription(rs.getString(index));
				ilSubTypeList.add(ils);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return ilSubTypeList;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return ilSubTypeList;
	}	
}
