/*
 * Reads the products of a catalogue with a JDBC query on the current transaction's connection,
 * filling only each product's id and code, sorted by code.
 */
package obvatia.dal.product;

import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the products of a catalogue (CATALOGUEPRODUCT).
 */
@Repository
public class PDCatalogue implements IPDCatalogue
{
	/** The products of the catalogue, by code, with only their id and code read. */
	@Override
	public ArrayList getAllProductsByCatalogue(long catalogueID) throws ServerArchipelException
	{
		ArrayList<Product> al = new ArrayList<Product>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement("select P.PRODUCT_ID, P.CODE from PRODUCT P, CATALOGUEPRODUCT CP"
					+ " where CP.CATALOGUE_ID = ? and P.PRODUCT_ID = CP.PRODUCT_ID order by P.CODE");
			stmt.setLong(1, catalogueID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				al.add(product);
			}
		}
		catch (Exception e)
		{
			// Any failure, from preparing the statement to reading rows, goes to
			// ExceptionHandlerServer.handle; the finally block then closes the result set and
			// statement whether or not the query ran.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// A catalogue without products gives an empty list.
		return al;
	}
}
