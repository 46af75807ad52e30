/*
 * Maps transport-article rows to PRODUCTTRANSPORTARTICLE for four interfaces at once; the
 * interfaces differ only in which keys are fixed. Each row is keyed by plant, product and size,
 * where 0 stands for the general plant or the product as a whole. Every list and max-cart check
 * binds those three keys in that order into OF or MAX_CART. Every save runs through one loop that
 * removes, creates or stores each line by its flag and id.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.ProductTransportArticle;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the transport articles (carts, containers) of a product
 * (PRODUCTTRANSPORTARTICLE): for the product (size 0) or one of its sizes, in general (plant 0) or
 * for a plant; one of them may be the maximum cart.
 */
@Repository
public class PDProductTransportArticle extends SimpleTablePD<ProductTransportArticle> implements IPDProductTransportArticle,
		IPDProductSizeTransportArticle, IPDPlantProductTransportArticle, IPDPlantProductSizeTranspArticle
{
	/**
	 * Placeholders are plant, product, size. This differs from the constructor's column order, so
	 * callers pass arguments in this order, e.g. per product size (5, 3) becomes (0, 5, 3).
	 */
	private static final String OF = "where T.PLANT_ID = ? and T.PRODUCT_ID = ? and T.SIZEDEFINITION_ID = ? order by T.TRANSPORTARTICLE_ID";
	/**
	 * True as soon as one row with the same three keys is flagged as maximum cart; the caller only
	 * checks for a row.
	 */
	private static final String MAX_CART = "select 1 from PRODUCTTRANSPORTARTICLE where PLANT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and MAXCART = 'Y'";

	public PDProductTransportArticle()
	{
		// Column order here fixes the order in values and, shifted by one, in fill.
		super("PRODUCTTRANSPORTARTICLE", "PRODUCT_ID", "SIZEDEFINITION_ID", "PLANT_ID", "TRANSPORTARTICLE_ID", "QUANTITY", "MAXCART");
	}

	@Override
	protected Object[] values(ProductTransportArticle o)
	{
		// Values follow the constructor's columns: product, size, plant, article, quantity,
		// max-cart flag.
		return new Object[] {o.getProductID(), o.getSizeDefinitionID(), o.getPlantID(), o.getTransportArticleID(), o.getQuantity(), o.isMaxCart()};
	}

	@Override
	protected void fill(ProductTransportArticle o, Object[] row)
	{
		o.setProductID(SqlRows.toLong(row[1]));
		o.setSizeDefinitionID(SqlRows.toLong(row[2]));
		o.setPlantID(SqlRows.toLong(row[3]));
		o.setTransportArticleID(SqlRows.toLong(row[4]));
		// The quantity is read as a long and narrowed to int.
		o.setQuantity((int) SqlRows.toLong(row[5]));
		o.setMaxCart(SqlRows.yes(row[6]));
	}

	@Override
	protected ProductTransportArticle newPO(long id)
	{
		return new ProductTransportArticle(id);
	}

	/** Stores the lines (creating the new ones, removing those flagged 'D'). */
	private void save(ArrayList lines) throws ServerArchipelException
	{
		// Each element must be a ProductTransportArticle or the cast fails. The 'D' flag is tested
		// first, so a flagged line is removed rather than created or stored. A line with an id of
		// 0 or less is created, any other is updated.
		for (Object o : lines)
		{
			ProductTransportArticle pta = (ProductTransportArticle) o;
			if (pta.getDbFlag() == 'D')
				remove(pta.getID());
			else if (pta.getID() <= 0)
				create(pta);
			else
				store(pta);
		}
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerProduct(long productID) throws ServerArchipelException
	{
		// Plant 0 and size 0 select the general rows of the product.
		return list(OF, 0L, productID, 0L);
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(long productID, long sizeID) throws ServerArchipelException
	{
		return list(OF, 0L, productID, sizeID);
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException
	{
		return list(OF, plantID, productID, 0L);
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeID) throws ServerArchipelException
	{
		return list(OF, plantID, productID, sizeID);
	}

	@Override
	public void saveTransportArticlesPerProduct(ArrayList lines) throws ServerArchipelException
	{
		// All four save methods share this loop, because the keys travel inside each line.
		save(lines);
	}

	@Override
	public void saveTransportArticlesPerProductSize(ArrayList lines) throws ServerArchipelException
	{
		save(lines);
	}

	@Override
	public void saveTransportArticlesPerPlantProduct(ArrayList lines) throws ServerArchipelException
	{
		save(lines);
	}

	@Override
	public void saveTransportArticlesPerPlantProductSize(ArrayList lines) throws ServerArchipelException
	{
		save(lines);
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerProduct(long productID) throws ServerArchipelException
	{
		return SqlRows.exists(MAX_CART, 0L, productID, 0L);
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerProductSize(long productID, long sizeDefID) throws ServerArchipelException
	{
		return SqlRows.exists(MAX_CART, 0L, productID, sizeDefID);
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException
	{
		return SqlRows.exists(MAX_CART, plantID, productID, 0L);
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeDefID) throws ServerArchipelException
	{
		return SqlRows.exists(MAX_CART, plantID, productID, sizeDefID);
	}
}
