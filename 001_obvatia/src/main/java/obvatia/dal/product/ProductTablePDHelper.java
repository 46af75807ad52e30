/*
 * Builds one select over active PRODUCT rows for the product search field, adding a condition and
 * its bind value only for each filter that is set. It then reads the id, code, type of merchandise
 * and the description in the session language. Values go into params in the order their
 * placeholders appear in the SQL text, including those buildWhere adds, so the text and the list
 * must grow together.
 */
package obvatia.dal.product;

import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Reads the products offered in the product search field: active products, optionally of one
 * product group and of the allowed types of merchandise, and, for a customer, only those in the
 * customer's product list unless products not yet in it are asked for too.
 */
@Repository
public class ProductTablePDHelper
{
	public ArrayList<Product> dynamicGetCollectionForSearchField(SelectionCriteria sc, long processedBUID, long customerID,
			long invoicedBUID, long productGroupID, int productType, int orderByCondition, ArrayList allowedTypesOfMerchandize,
			ArrayList allowedSoilMethods, boolean alsoNotExisting) throws ServerArchipelException
	{
		ArrayList<Product> al = new ArrayList<Product>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Object> params = new ArrayList<Object>();
		Session session = AppServer.getCurrentSession();
		// Falls back to language 0 when there is no session or no current language.
		long languageID = session != null && session.getCurrentLanguage() != null ? session.getCurrentLanguage().getID() : 0;
		StringBuilder sql = new StringBuilder("select P.PRODUCT_ID, P.CODE, P.TYPEOFMERCHANDISE,"
				+ " (select D.DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = P.PRODUCT_ID and D.LANGUAGE_ID = ?)"
				+ " from PRODUCT P where P.ACTIVE = 'Y'");
		// The description subquery sits in the select list, before every where placeholder, so its
		// language must be the first parameter.
		params.add(languageID);
		// Only a positive group id filters; 0 or less searches all groups.
		if (productGroupID > 0)
		{
			sql.append(" and P.PRODUCTGROUP_ID = ?");
			params.add(productGroupID);
		}
		if (allowedTypesOfMerchandize != null && !allowedTypesOfMerchandize.isEmpty())
		{
			// One placeholder per allowed type, and the types are then added in the same order.
			sql.append(" and P.TYPEOFMERCHANDISE in (").append(PersistenceDelegate.getParams(allowedTypesOfMerchandize.size())).append(")");
			params.addAll(allowedTypesOfMerchandize);
		}
		// The customer's product list restricts the result only when a customer is given and
		// alsoNotExisting is false. Otherwise every matching active product is returned.
		if (customerID > 0 && !alsoNotExisting)
		{
			sql.append(" and exists (select 1 from PRODUCTLISTPERCUSTOMER L where L.PRODUCT_ID = P.PRODUCT_ID and L.CUSTOMER_ID = ?)");
			params.add(customerID);
		}
		// buildWhere appends its values after the ones added above, matching where its text lands
		// at the end of the where clause.
		String where = sc == null || sc.getNoConditions() == 0 ? null : buildWhere(sc, params);
		if (where != null)
			sql.append(" and ").append(where);
		// With value 2, rows sort by the description column (position 4) and then by code; any
		// other value sorts by code only.
		sql.append(orderByCondition == 2 ? " order by 4, P.CODE" : " order by P.CODE");
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++)
				PersistenceDelegate.bindValue(stmt, i + 1, params.get(i));
			rs = stmt.executeQuery();
			while (rs.next())
			{
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				product.setTypeOfMerchandise(rs.getInt(3));
				product.setStrDescription(rs.getString(4));
				al.add(product);
			}
		}
		catch (Exception e)
		{
			// If the handler returns without throwing, the products read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The search text conditions: on the product code or description, bound as parameters. */
	private static String buildWhere(SelectionCriteria sc, List<Object> params)
	{
		StringBuilder sb = new StringBuilder();
		Session session = AppServer.getCurrentSession();
		// Same language fallback as the caller, for the description subquery used in a condition.
		long languageID = session != null && session.getCurrentLanguage() != null ? session.getCurrentLanguage().getID() : 0;
		for (int i = 0; i < sc.getNoConditions(); i++)
		{
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			// The field "description" compares the description subquery; any other field compares
			// P.CODE.
			String column = "description".equals(co.field)
					? "(select D.DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = P.PRODUCT_ID and D.LANGUAGE_ID = ?)" : "P.CODE";
			// The language placeholder lies inside the column expression, ahead of the value
			// placeholder, so it has to be added first.
			if ("description".equals(co.field))
				params.add(languageID);
			// Multiple conditions are joined with and.
			if (sb.length() > 0)
				sb.append(" and ");
			// Both sides are upper-cased, so the match ignores case. With LIKE the value is used
			// as the pattern, so "ab%" matches code "ABC1"; otherwise the match is an exact
			// comparison.
			sb.append("upper(").append(column).append(co.relOperator == SelectionCriteria.LIKE ? ") like upper(?)" : ") = upper(?)");
			params.add(co.value);
		}
		return sb.toString();
	}
}
