/*
 * Reads and writes customer-specific replacement prices in the CUSTOMERREPLACEMENTPRICE table
 * through the SQL statements of the inherited persistence delegate. The constructor sets CREATE,
 * STORE, LOAD and REMOVE. create and store both go through createOrStore. loadInfo fills an object
 * from the LOAD row, and loadDetails then loads its product and size definition. getCollection
 * lists rows joined to product and size-definition codes and descriptions, but hands off to
 * getCollectionExtended when a showOnlyProducts condition is present. That variant unions customer
 * rows with general price-list rows and returns both kinds as GenericPrice objects. Both listing
 * methods remove the conditions they consume from the caller's SelectionCriteria.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerReplacementPrice extends PersistenceDelegate<CustomerReplacementPrice> implements IPDCustomerReplacementPrice
{
	/**
	 * Supplies the size-star ID that the product-list filters in getCollectionExtended accept in
	 * place of an exact size definition; it is only consulted when productSelectionType is not 1.
	 */
	private IPDSizeDefinition pdSizeDefinition;
	
	public PDCustomerReplacementPrice()
	{
		// CREATE lists twelve columns with the ID first, while STORE puts the ID last in its where
		// clause; createOrStore relies on exactly this order when it binds parameters.
		CREATE = "insert into CUSTOMERREPLACEMENTPRICE" +
				 " (customerreplacementprice_id," +
				 " product_id, sizedefinition_id, customer_id, startdate, price, systemuser_id, timestamp," + 
				 " ratificationstartdate, ratificationuser_id, ratificationtimestamp, sizebillinggroup_id)" +
		         " values (" + getParams(12) + ")";

		STORE =  "update CUSTOMERREPLACEMENTPRICE set" +
				 " product_id = ?, sizedefinition_id = ?, customer_id = ?, startdate = ?, price = ?, systemuser_id = ?, timestamp = ?," + 
				 " ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ?, sizebillinggroup_id = ?" +
		         " where customerreplacementprice_id = ? "; 

		// LOAD also reads the creation user and timestamp, which CREATE and STORE never write;
		// loadInfo reads these columns by position starting at the second.
		LOAD = "select customerreplacementprice_id, product_id, sizedefinition_id, customer_id, startdate, price, systemuser_id, timestamp," +
				" ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp, sizebillinggroup_id" +
			   " from CUSTOMERREPLACEMENTPRICE where customerreplacementprice_id = ? ";

		REMOVE = "delete from CUSTOMERREPLACEMENTPRICE where customerreplacementprice_id = ? ";
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		// Any showOnlyProducts condition, whatever its value, switches to the union query, which
		// also returns general price-list rows.
		if (sc != null && sc.getConditionForField("showOnlyProducts") != null)
		{
			return getCollectionExtended(sc);
		}
		
		SelectionCriteria.ConditionObject co = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			if (sc != null)
			{
				// The CustomerReplacementPrice condition is removed before the where clause is
				// built, so it never reaches getSQLWhere here; only getCollectionExtended gives it
				// a meaning.
				co = sc.getConditionForField("CustomerReplacementPrice");
				if (co != null) sc.removeCondition(co);
			}

			String sqlStatement = "SELECT " + 
				" A.CUSTOMERREPLACEMENTPRICE_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.CUSTOMER_ID, A.STARTDATE, A.PRICE, A.SYSTEMUSER_ID, A.TIMESTAMP," +
				" PRODUCT.CODE, " + getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + "," +
				" SIZEDEFINITION.CODE, " + getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + "," +
				" A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP" +
				" FROM CUSTOMERREPLACEMENTPRICE A, PRODUCT, SIZEDEFINITION " +
				" WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID ";

			String sqlWhere = getSQLWhere(sc);
			// The generated where clause is appended after the fixed join conditions, so any
			// column it names must be valid against alias A or the joined tables.
			if (sqlWhere != null) sqlStatement = sqlStatement.concat (" AND " + sqlWhere);
			sqlStatement += " ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE ASC, A.STARTDATE DESC";

			stmt = con.prepareStatement (sqlStatement);
			// The two language IDs fill the placeholders that come before the where clause, one
			// for each description sub-select, which is why the where-clause binds start at
			// position 3.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			
			if (sqlWhere != null) doBindVariables(3, stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size is only an initial capacity hint; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				// Column positions follow the select list: 1 to 8 come from alias A, 9 and 10 are
				// product code and description, 11 and 12 are size code and description, and 13 to
				// 17 are the ratification and creation fields.
				long id = rs.getLong (1);
				CustomerReplacementPrice customerreplacementprice = new CustomerReplacementPrice(id);

				long id2 = rs.getLong (2);
				Product product = new Product (id2);
				product.setCode (rs.getString (9));
				// Each description is wrapped as a single-entry list in the session's current
				// language, which is the language bound into the sub-select.
				DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(10));
				ArrayList descr = new ArrayList();
				
				descr.add (dob);
				product.setAllDescriptions(descr);
				customerreplacementprice.setProduct(product);

				long id3 = rs.getLong (3);
				SizeDefinition sd = new SizeDefinition(id3);
				sd.setCode (rs.getString(11));

				dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(12));
				descr = new ArrayList();
				descr.add (dob);
				sd.setAllDescriptions (descr);
				
				customerreplacementprice.setSizeDefinition(sd);
				
				customerreplacementprice.setCustomerID(rs.getLong (4));
				customerreplacementprice.setStartDate(rs.getDate (5));
				customerreplacementprice.setPrice(rs.getDouble(6));
				customerreplacementprice.setSystemUserID(rs.getLong(7));
				customerreplacementprice.setTimestamp(rs.getTimestamp(8));
				customerreplacementprice.setRatificationStartDate(rs.getDate(13));
				customerreplacementprice.setRatificationUserID(rs.getLong(14));
				customerreplacementprice.setRatificationTimestamp(rs.getTimestamp(15));
				customerreplacementprice.setCreationUserID(rs.getLong(16));
				customerreplacementprice.setCreationTimestamp(rs.getTimestamp(17));

				al.add (customerreplacementprice);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}

		return al;
	}
	
	// Called when the selection criteria contain a showOnlyProducts condition
	public ArrayList getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		long languageID = getSession().getCurrentLanguage().getID();
		
		try
		{
			SelectionCriteria.ConditionObject co = null;
			// Selection type 1 applies no product-list filter. Type 2 keeps only products in the
			// customer's product list active today. Type 3 drops branch 1 and keeps only general
			// prices for products not in that list.
			int productSelectionType = 1;
			boolean checkContractOnly = false;
			boolean checkCustomerReplacementOnly = false;
			// -999 means no customer filter. A real customer ID is written directly into the SQL
			// text rather than bound, so it does not shift the positions of the bound parameters.
			long customerID = -999;

			co = sc.getConditionForField("showOnlyProducts");
			if (sc != null && co != null) 
			{ 
				productSelectionType =  ((Integer) co.value).intValue();
				sc.removeCondition(co);
			}
			
			co = sc.getConditionForField("showOnlyProductsOwnedByContract");
			if (sc != null && co != null) 
			{ 
				checkContractOnly =  ((Boolean) co.value).booleanValue();
				sc.removeCondition(co);
			}

			co = sc.getConditionForField("customer");
			if (co != null) 
			{ 
				customerID = ((Long) co.value).longValue();
				sc.removeCondition (co);
			}

			co = sc.getConditionForField("CustomerReplacementPrice");
			if (co != null) 
			{
				// Only the presence of this condition matters: its value is ignored, and it
				// suppresses the general price-list branch and the UNION.
				checkCustomerReplacementOnly = true;
				sc.removeCondition(co);
			}
			
			long sizeStarID = -1;
			if (productSelectionType != 1)	
			{
				sizeStarID = pdSizeDefinition.getSizeStarID();
			}
			
			// The same where clause is appended to each branch that is built, so its variables are
			// bound once per branch further down.
			String sqlWhere = getSQLWhere(sc);
			String sqlStatement = "";
			if (productSelectionType != 3)
			{
				sqlStatement = "SELECT " +
				" 1, A.CUSTOMERREPLACEMENTPRICE_ID, A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, " +
				" PRODUCT.PRODUCT_ID, PRODUCT.CODE, " +
				" SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, " +
				getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", " +
				getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + "," +
				" -1, null, null " +
				" , (SELECT MIN(PLC.PRIORITY) FROM PRICELISTPERCUSTOMER PLC " +
				"            WHERE PLC.CUSTOMER_ID = A.CUSTOMER_ID " +
				"              AND PLC.PRICETYPE = 3 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0) " +
				" , (SELECT PLC.DATEINACTIVE FROM PRICELISTPERCUSTOMER PLC " +
				"            WHERE PLC.CUSTOMER_ID = A.CUSTOMER_ID " +
				"              AND PLC.PRICETYPE = 3 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0), " +
				" A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, " +
				" A.SIZEBILLINGGROUP_ID, " +
				" (select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG  where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID) " +
				" FROM CUSTOMERREPLACEMENTPRICE A, PRODUCT, SIZEDEFINITION " +
				" WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND " +
				"       A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID ";
				if (customerID != -999)
				{
					sqlStatement += "      AND A.CUSTOMER_ID = " + customerID + " ";
				}
				if (productSelectionType == 2)
				{
					// A product-list entry matches either the exact size definition or the
					// size-star ID. Each of the two date placeholders takes today's date, so the
					// entry must be active today.
					sqlStatement += "      AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC " +
					          "              WHERE PLPC.CUSTOMER_ID = A.CUSTOMER_ID \n" +
					          "               AND PLPC.PRODUCT_ID = A.PRODUCT_ID \n" +
					          "               AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID + " OR PLPC.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID)\n"+
					          "               AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ?) \n";
				}
				if (sqlWhere != null) sqlStatement = sqlStatement.concat (" AND " + sqlWhere);
				if (!checkCustomerReplacementOnly)
				{
					// UNION removes duplicate rows across the branches; the leading type literal
					// keeps a customer row and a general row apart even when their other values
					// match.
					sqlStatement += " UNION \n";
				}
			}
			
			if (!checkCustomerReplacementOnly)
			{
				sqlStatement += "SELECT 2, A.GENERALREPLACEMENTPRICE_ID, A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, \n" +
			    "       PRODUCT.PRODUCT_ID, PRODUCT.CODE, \n" + 
			    "       SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, \n" +
			    getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", " +
				getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + "," +
			    "       GENERALPRICELIST.GENERALPRICELIST_ID, GENERALPRICELIST.CODE, GENERALPRICELIST.DESCRIPTION, PRICELISTPERCUSTOMER.PRIORITY, PRICELISTPERCUSTOMER.DATEINACTIVE, \n" +
			    "				A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP," +
			    "        A.SIZEBILLINGGROUP_ID," +
			    "        (select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG  where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID)" +
				" FROM GENERALREPLACEMENTPRICE A, GENERALPRICELIST, PRICELISTPERCUSTOMER \n" +
			    "     , PRODUCT, SIZEDEFINITION \n" +
			    "WHERE PRICELISTPERCUSTOMER.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" +
			    "      AND A.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" +
			    "      AND A.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" +
			    "      AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID \n ";
				if (customerID != -999)
				{
					sqlStatement += "      AND PRICELISTPERCUSTOMER.CUSTOMER_ID = " + customerID + " ";
				}
				if (productSelectionType == 2)
				{
					sqlStatement += "      AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC " +
			          "              WHERE PLPC.CUSTOMER_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" +
			          "               AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" +
			          "               AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID + " OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n" +
			          "               AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ?) \n";
				}
				// Type 3 has no date placeholders in its NOT EXISTS, so no dates are bound for it.
				// With checkContractOnly, it is further limited to price lists whose USAGE is 1.
				if (productSelectionType == 3)
				{ 
					// only products that are not in the customer's product list
					sqlStatement += "      AND NOT EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC " +
				          "              WHERE PLPC.CUSTOMER_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" +
				          "               AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" +
				          "               AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID + " OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID)" +
				          "           ) ";   
					if (checkContractOnly)
					{
					    sqlStatement += "       AND GENERALPRICELIST.USAGE = 1 \n";
					}
				}
				
				if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// Ordinal sort: 8 is product code, 10 is size-definition code, 23 is the size billing
			// group ID, 16 is priority and 4 is start date descending. The newest start date
			// therefore comes first within each product, size, group and priority.
			sqlStatement += " ORDER BY 8, 10, 23, 16 ASC, 4 DESC ";
			
			Date cDate = new Date(System.currentTimeMillis());
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Parameters are bound in the order their placeholders appear in the SQL text. For
			// type 2 with a where clause of three conditions, branch 1 takes positions 1 to 7 (two
			// languages, two dates, three conditions) and branch 2 continues at 8.
			if (productSelectionType != 3)
			{
				stmt.setLong(idx++, languageID);
				stmt.setLong(idx++, languageID);
							
				if (productSelectionType == 2)
				{
					stmt.setDate(idx++, cDate);
					stmt.setDate(idx++, cDate);
				}
				if (sqlWhere != null)
				{
					doBindVariables(idx, stmt, sc);
					// The index is advanced by the number of conditions so that the second
					// branch's copies of the same where clause bind after the first's.
					idx += sc.getNoConditions();
				}
			}
			
			if (!checkCustomerReplacementOnly)
			{
				stmt.setLong(idx++, languageID);
				stmt.setLong(idx++, languageID);
				if (productSelectionType == 2)
				{
					stmt.setDate(idx++, cDate);
					stmt.setDate(idx++, cDate);
				}
							
				if (sqlWhere != null )
				{
					doBindVariables(idx, stmt, sc);
					idx += sc.getNoConditions();
				}
			}

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			GenericPrice gwp = null;
			SizeDefinition sd = null;
			Product product = null;
			DescriptionObject dob = null;
			SizeBillingGroup sbg = null;
			ArrayList descr = null;
			while (rs.next())
			{
				// The same running index is reused per row; every skip in the else branches keeps
				// it aligned with the 24-column layout shared by both branches.
				idx = 1;
				int type = rs.getInt (idx++);
				if (type == 1) // this is a customer exception, not general price list
				{
					gwp = new CustomerReplacementPrice ();
					gwp.setID(rs.getLong(idx++));
				} else
				{
					gwp = new GeneralReplacementPrice ();
					// General price IDs are stored negated; for example, a
					// GENERALREPLACEMENTPRICE_ID of 57 becomes -57 in the returned list.
					gwp.setID(-1 * rs.getLong(idx++));
				}
				
				gwp.setPrice(rs.getDouble(idx++));
				
				gwp.setStartDate(rs.getDate(idx++));
				gwp.setSystemUserID(rs.getLong(idx++));
				gwp.setTimestamp(rs.getTimestamp(idx++));

				product = new Product (rs.getLong(idx++));
				product.setCode(rs.getString(idx++));
			
				sd = new SizeDefinition(rs.getLong(idx++));
				sd.setCode(rs.getString(idx++));
				
				dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
				descr = new ArrayList();
				descr.add (dob);
				product.setAllDescriptions(descr);
				
				if (gwp instanceof CustomerReplacementPrice)
				{
					((CustomerReplacementPrice) gwp).setProduct(product);
				} else  
				{
					((GeneralReplacementPrice) gwp).setProduct(product);
				}
					
				dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
				descr = new ArrayList();
				descr.add (dob);
				sd.setAllDescriptions(descr);
								
				if (gwp instanceof CustomerReplacementPrice)
				{
					((CustomerReplacementPrice) gwp).setSizeDefinition(sd);
				} else  
				{
					((GeneralReplacementPrice) gwp).setSizeDefinition(sd);
				}
				
				if (gwp instanceof GeneralReplacementPrice)
				{
					gwp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
					gwp.getGeneralPriceList().setCode(rs.getString(idx++));
					gwp.getGeneralPriceList().setDescription(rs.getString(idx++));
				} else
				{
					// Customer rows skip the three placeholder price-list columns (13 to 15) so
					// that priority is read from column 16.
					idx++; idx++; idx++;
				}
				
				gwp.setPriority(rs.getInt(idx++));
				if (gwp instanceof CustomerReplacementPrice)
				{
				    // Only customer rows take an end date from column 17; general rows skip it.
				    gwp.setEndDate(rs.getDate(idx++));
				} else
				{
					idx++;
				}
				gwp.setRatificationStartDate(rs.getDate(idx++));
				gwp.setRatificationUserID(rs.getLong(idx++));
				gwp.setRatificationTimestamp(rs.getTimestamp(idx++));
				gwp.setCreationUserID(rs.getLong(idx++));
				gwp.setCreationTimestamp(rs.getTimestamp(idx++));
				
				long sizeBillingID = rs.getLong(idx++);
				// A null size-billing-group ID leaves the group unset and its description unread;
				// since it is the last column, the index no longer matters.
				if (!rs.wasNull())
				{
					sbg = new SizeBillingGroup(sizeBillingID);
					sbg.setDescription(rs.getString(idx++));
					if (gwp instanceof CustomerReplacementPrice)
					{
						((CustomerReplacementPrice)gwp).setSizeBillingGroup(sbg);
					} else
					{
						((GeneralReplacementPrice)gwp).setSizeBillingGroup(sbg);
					}
				}
				
				al.add(gwp);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle (e);
		}
		finally
		{
			DbUtils.close (rs, stmt);
		}
		
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerReplacementPrice po) throws Exception
	{
	    ResultSet rs = null;
		try
		{
			CustomerReplacementPrice customerreplacementprice = po;
			int idx = 1;
			stmt.setLong(idx++, customerreplacementprice.getID());
			rs = stmt.executeQuery();

			if (!rs.next())
			{
				// An empty result is reported as an SQLException carrying the handler's no-data
				// code rather than leaving the object half filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
				
			long id2 = rs.getLong (idx++);
			// Only IDs are set on the product and size definition here; loadDetails fills in the
			// rest.
			customerreplacementprice.setProduct(new Product (id2));
			
			long id3 = rs.getLong (idx++);
			customerreplacementprice.setSizeDefinition(new SizeDefinition(id3));
			
			customerreplacementprice.setCustomerID(rs.getLong(idx++));
			customerreplacementprice.setStartDate(rs.getDate(idx++));
			customerreplacementprice.setPrice(rs.getDouble(idx++));
			customerreplacementprice.setSystemUserID(rs.getLong(idx++));
			customerreplacementprice.setTimestamp(rs.getTimestamp(idx++));
			customerreplacementprice.setRatificationStartDate(rs.getDate(idx++));
			customerreplacementprice.setRatificationUserID(rs.getLong(idx++));
			customerreplacementprice.setRatificationTimestamp(rs.getTimestamp(idx++));
			customerreplacementprice.setCreationUserID(rs.getLong(idx++));
			customerreplacementprice.setCreationTimestamp(rs.getTimestamp(idx++));
			long idSizeBillingGroupID = rs.getLong(idx++);
			if (!rs.wasNull())
			{
				// The size billing group is only attached when the column is not null, so an
				// existing group on the object is kept when the row has none.
				customerreplacementprice.setSizeBillingGroup(new SizeBillingGroup(idSizeBillingGroupID));
			}
		} finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(CustomerReplacementPrice po) throws ServerArchipelException
	{ 
		CustomerReplacementPrice customerreplacementprice = po;
		genericLoadInfo(customerreplacementprice.getProduct());
		genericLoadInfo(customerreplacementprice.getSizeDefinition());
	}

	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		CustomerReplacementPrice customerreplacementprice = (CustomerReplacementPrice) po;

		int idx = 1;
		if (createOperation)
		{
			// The new ID is taken from the table's ID sequence and written back to the object
			// before the insert runs.
			id = getTableNextID (Transaction.getConnection(), "CUSTOMERREPLACEMENTPRICE");
			stmt.setLong(idx++, id);
			po.setID(id);
		}

		stmt.setLong(idx++, customerreplacementprice.getProduct().getID());
		stmt.setLong(idx++, customerreplacementprice.getSizeDefinition().getID());
		stmt.setLong(idx++, customerreplacementprice.getCustomerID());
		stmt.setDate(idx++, customerreplacementprice.getStartDate());
		stmt.setDouble(idx++, customerreplacementprice.getPrice());
		stmt.setLong(idx++, sysUserID);
		// The modification timestamp is always the server's current time, not a value held by the
		// object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setDate(idx++, customerreplacementprice.getRatificationStartDate());
		// A ratification user ID of 0 is written as NULL.
		if (customerreplacementprice.getRatificationUserID() != 0)
		{
			stmt.setLong(idx++, customerreplacementprice.getRatificationUserID());
		} else
		{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		stmt.setTimestamp(idx++, customerreplacementprice.getRatificationTimestamp());
		if (customerreplacementprice.getSizeBillingGroup() != null)
		{
			stmt.setLong(idx++, customerreplacementprice.getSizeBillingGroup().getID());
		} else
		{
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		
		if (!createOperation)
		{
			stmt.setLong(idx++, po.getID());
		}

		int rows = stmt.executeUpdate();
		// An update that matches no row raises the no-data SQLException; an insert returns the new
		// ID, while an update returns 0.
		if (!createOperation && rows == 0)
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerReplacementPrice po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerReplacementPrice po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		if ("customer".equals(property))
		{
			return "A.CUSTOMER_ID";
		} else if (property.equals("ratificationstartdate"))
		{
			return "A.RATIFICATIONSTARTDATE";
		} else if (property.equals("ratificationuser_id"))
		{
			return "A.RATIFICATIONUSER_ID";
		} else if (property.equals("ratificationtimestamp"))
		{
			return "A.RATIFICATIONTIMESTAMP";
		} else if (property.equals("creationuser_id"))
		{
			return "A.CREATIONUSER_ID";
		} else if (property.equals("creationtimestamp"))
		{
			return "A.CREATIONTIMESTAMP";
		}

		throw new IllegalArgumentException("Wrong property : "+property);
	}
}
