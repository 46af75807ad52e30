package obvatia.dal.ors;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.ProductORPack;
import obvatia.dal.garment.MappedPD;

/**
 * The products that are operating-room packs (PRODUCTORPACK, keyed by the product id); loading
 * a product that is no pack fails, so that callers load it as a plain product.
 */
@Repository
public class PDProductORPack extends MappedPD<ProductORPack> implements IPDProductORPack {

	public PDProductORPack() {
		super(ProductORPack.class, "PRODUCTORPACK", true);
	}
}
