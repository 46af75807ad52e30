package obvatia.dal.billing.bm6;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.bm6.ProductBM6;

/**
 * BM6 factors of a product (table PRODUCTBM6, keyed by the product's ID).
 */
@Repository
public class PDProductBM6 extends PDBM6Level<ProductBM6> implements IPDProductBM6 {

	public PDProductBM6() {
		// Keyed by the product's own ID, so create needs it set; there are no level columns, only
		// the factors.
		super("PRODUCTBM6", "PRODUCT_ID", false);
	}

	@Override
	protected void bindLevel(PreparedStatement stmt, int index, ProductBM6 po) {
	}

	@Override
	protected void readLevel(ResultSet rs, int index, ProductBM6 po) {
	}
}
