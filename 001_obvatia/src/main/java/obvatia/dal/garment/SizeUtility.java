/*
 * determineSizes must run before the getters, which return what its last call stored. It fills the
 * size list with the requested size, records the product's standard-length size, and for wearer
 * reservations of a special size also records the unfinished size it is made from.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

/**
 * The sizes a reservation of a product size may use (PRODUCTSIZE): the size itself and, for a
 * special size, the product's standard-length size it is made from (the unfinished size).
 */
@Service
@Scope("prototype")
public class SizeUtility {

	private ArrayList<SizeDefinition> sizes = new ArrayList<>();
	private ProductSize standardSize;
	private SizeDefinition unfinishedSize;

	public void determineSizes(long productID, long sizeID, boolean forWearer) throws ServerArchipelException {
		sizes = new ArrayList<>();
		sizes.add(new SizeDefinition(sizeID));
		// Only an id above zero is treated below as a standard-length size that exists.
		long standardSizeID = MappedPD.queryLong("select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ? and STANDARDLENGTH = 'Y'"
				+ " and NVL(ACTIVE, 'Y') = 'Y' order by SEQUENCENUMBER", productID);
		standardSize = null;
		if (standardSizeID > 0) {
			standardSize = new ProductSize(standardSizeID);
			standardSize.setProduct(new Product(productID));
		}
		boolean special = MappedPD.queryLong("select count(*) from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and SPECIALSIZE = 'Y'",
				productID, sizeID) > 0;
		// Example: special size 7 of a product whose standard size is 5 gives unfinished size 5
		// when forWearer is true. With forWearer false, with the requested size being the standard
		// one, or with no standard size, the unfinished size is null.
		unfinishedSize = special && forWearer && standardSizeID > 0 && standardSizeID != sizeID ? new SizeDefinition(standardSizeID) : null;
	}

	public ArrayList<SizeDefinition> getSizes() {
		return sizes;
	}

	public ProductSize getStandardSize() {
		return standardSize;
	}

	public SizeDefinition getUnfinishedSize() {
		return unfinishedSize;
	}
}
