/*
 * Maps product rankings to the PRODUCTRANKING table through SimpleTablePD, with RANKING as its
 * only named column.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductRanking;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for product rankings (PRODUCTRANKING).
 */
@Repository
public class PDProductRanking extends SimpleTablePD<ProductRanking> implements IPDProductRanking
{
	public PDProductRanking()
	{
		super("PRODUCTRANKING", "RANKING");
	}

	@Override
	protected Object[] values(ProductRanking o)
	{
		// Values follow the column order given to the constructor.
		return new Object[] {o.getRanking()};
	}

	@Override
	protected void fill(ProductRanking o, Object[] row)
	{
		// The row holds one slot ahead of the named columns, so RANKING, written from values index
		// 0, is read back from row index 1.
		o.setRanking(SqlRows.str(row[1]));
	}

	@Override
	protected ProductRanking newPO(long id)
	{
		return new ProductRanking(id);
	}
}
