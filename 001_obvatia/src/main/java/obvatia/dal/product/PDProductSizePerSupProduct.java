/*
 * Stores the links that tie a supplier product, as parent, to product/size pairs in
 * PRODUCTSIZEPERSUPPRODUCT, on top of the parent-child base PDPOChild. create and store share the
 * static bind for the five non-key columns. loadAll reads a supplier product's links with the
 * product and size codes joined in. The remaining methods delete links by pair, by supplier
 * product or by inactive size. linkSuppliersToProductSize rebuilds all links of one product size
 * from a list of supplier products.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the links of a supplier product to the product sizes it supplies
 * (PRODUCTSIZEPERSUPPRODUCT). A product size is linked to a supplier product once.
 */
@Repository
public class PDProductSizePerSupProduct extends PDPOChild<ProductSizePerSupProduct> implements IPDProductSizePerSupProduct
{
	public PDProductSizePerSupProduct()
	{
		// The insert puts the link id first while the update puts it last. That is why create
		// binds the id at 1 and bind from 2, and store binds from 1 and appends the id.
		super("insert into PRODUCTSIZEPERSUPPRODUCT (productsizepersupproduct_id, supplierproduct_id, product_id,"
				+ " sizedefinition_id, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?)",
				"update PRODUCTSIZEPERSUPPRODUCT set supplierproduct_id = ?, product_id = ?, sizedefinition_id = ?,"
						+ " systemuser_id = ?, timestamp = ? where productsizepersupproduct_id = ?",
				"delete from PRODUCTSIZEPERSUPPRODUCT where productsizepersupproduct_id = ?");
		// REMOVE_ALL deletes by parent, that is by supplier product id.
		REMOVE_ALL = "delete from PRODUCTSIZEPERSUPPRODUCT where supplierproduct_id = ?";
	}

	/**
	 * Binds the supplier product, product, size, user and current time from index i and returns
	 * the next free index, e.g. from 1 it returns 6. The link's product and size definition must
	 * be set, as their ids are read without a null check.
	 */
	private static int bind(PreparedStatement stmt, int i, long parentID, ProductSizePerSupProduct link, long sysUserID)
			throws Exception
	{
		stmt.setLong(i++, parentID);
		stmt.setLong(i++, link.getProduct().getID());
		stmt.setLong(i++, link.getSizeDefinition().getID());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductSizePerSupProduct link, long sysUserID) throws Exception
	{
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTSIZEPERSUPPRODUCT");
		// The id comes from the table's sequence source and goes into the insert's first
		// placeholder.
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, link, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductSizePerSupProduct link, long sysUserID) throws Exception
	{
		// Starting at 1, bind returns 6, the where-placeholder for the link id.
		stmt.setLong(bind(stmt, 1, parentID, link, sysUserID), link.getID());
		stmt.executeUpdate();
	}

	@Override
	protected long getParentID(PersistentObject po)
	{
		return ((ProductSizePerSupProduct) po).getSupplierProductID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po)
	{
		ProductSizePerSupProduct link = (ProductSizePerSupProduct) po;
		// Builds a label from the codes, leaving a blank where product or size is missing, e.g.
		// "Product A1 size M".
		return "Product " + (link.getProduct() == null ? "" : link.getProduct().getCode()) + " size "
				+ (link.getSizeDefinition() == null ? "" : link.getSizeDefinition().getCode());
	}

	@Override
	public List<ProductSizePerSupProduct> loadAll(long supplierProductID) throws ServerArchipelException
	{
		ArrayList<ProductSizePerSupProduct> al = new ArrayList<ProductSizePerSupProduct>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Left joins keep a link even when its product or size row is missing; that link then
			// has null codes. Rows are ordered by product code, then size code.
			stmt = Transaction.getConnection().prepareStatement("select L.PRODUCTSIZEPERSUPPRODUCT_ID, L.PRODUCT_ID, P.CODE,"
					+ " L.SIZEDEFINITION_ID, S.CODE, L.SYSTEMUSER_ID, L.TIMESTAMP from PRODUCTSIZEPERSUPPRODUCT L"
					+ " left join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID"
					+ " where L.SUPPLIERPRODUCT_ID = ? order by P.CODE, S.CODE");
			stmt.setLong(1, supplierProductID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				ProductSizePerSupProduct link = new ProductSizePerSupProduct(rs.getLong(1));
				// The parent id is taken from the argument, since the select does not return
				// SUPPLIERPRODUCT_ID.
				link.setSupplierProductID(supplierProductID);
				Product product = new Product(rs.getLong(2));
				product.setCode(rs.getString(3));
				link.setProduct(product);
				SizeDefinition size = new SizeDefinition(rs.getLong(4));
				size.setCode(rs.getString(5));
				link.setSizeDefinition(size);
				link.setSystemUserID(rs.getLong(6));
				link.setTimestamp(rs.getTimestamp(7));
				al.add(link);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Binds params at positions 1 to n in the given order and runs one update. Exceptions go to
	 * ExceptionHandlerServer.
	 */
	private void execute(String sql, Object... params) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	@Override
	public void removeProductSizePerSupProduct(long productID, long sizeID, long supplierProductID) throws ServerArchipelException
	{
		execute("delete from PRODUCTSIZEPERSUPPRODUCT where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and SUPPLIERPRODUCT_ID = ?",
				productID, sizeID, supplierProductID);
	}

	@Override
	public void removeAll(long supplierProductID, boolean onlyInactiveSizes) throws ServerArchipelException
	{
		// Without the flag, the base class's removeAll for the parent is used. With it, only links
		// whose PRODUCTSIZE row for the same product and size has ACTIVE = 'N' are deleted; links
		// with no PRODUCTSIZE row are kept.
		if (!onlyInactiveSizes)
			removeAll(supplierProductID);
		else
			execute("delete from PRODUCTSIZEPERSUPPRODUCT L where L.SUPPLIERPRODUCT_ID = ? and exists (select 1 from PRODUCTSIZE PS"
					+ " where PS.PRODUCT_ID = L.PRODUCT_ID and PS.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID and PS.ACTIVE = 'N')",
					supplierProductID);
	}

	@Override
	public void linkSuppliersToProductSize(long productID, long sizeID, List<SupplierProduct> allSuppliers) throws ServerArchipelException
	{
		// The delete covers the product size under every supplier product, not only those in the
		// list, so the list fully replaces its links; an empty list leaves none.
		execute("delete from PRODUCTSIZEPERSUPPRODUCT where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", productID, sizeID);
		for (SupplierProduct sp : allSuppliers)
		{
			// A new link without an id, so the base create inserts it under the supplier product
			// passed as parent.
			ProductSizePerSupProduct link = new ProductSizePerSupProduct();
			link.setSupplierProductID(sp.getID());
			link.setProduct(new Product(productID));
			link.setSizeDefinition(new SizeDefinition(sizeID));
			create(sp.getID(), link);
		}
	}
}
