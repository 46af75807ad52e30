package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The sizes of a product conversion (table PRODUCTCONVERSIONSIZE): which destination size a source
 * size becomes, for all items or (WEARERINVENTORY_ID) one wearer's item.
 */
@Repository
public class PDProductConversionSize extends MappedPD<ProductConversionSize> implements IPDProductConversionSize {

	public PDProductConversionSize() {
		super(ProductConversionSize.class);
	}

	/** The general size row of the conversion for the source size; null when none. */
	@Override
	public ProductConversionSize getProductConversionSize(long productConversionID, long sourceSizeID) throws ServerArchipelException {
		// Only the general row is returned, never a wearer's item's own row.
		return queryOne(getSelect() + " where PRODUCTCONVERSION_ID = ? and SOURCESIZEDEFINITION_ID = ? and WEARERINVENTORY_ID is null", productConversionID, sourceSizeID);
	}

	/** The size the source size becomes, the wearer's item's own row first; -1 when the conversion has none. */
	@Override
	public long getSizeToConvertTo(long productConversionID, long sizeID, long wearerInventoryId) throws ServerArchipelException {
		// The item's own row sorts first, as Oracle puts nulls last. No mapping gives -1, not the
		// source size as destinationSize in PDProductConversion returns.
		long id = queryLong("select DESTINATIONSIZEDEFINITION_ID from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSION_ID = ? and SOURCESIZEDEFINITION_ID = ?"
				+ " and (WEARERINVENTORY_ID is null or WEARERINVENTORY_ID = ?) order by WEARERINVENTORY_ID", productConversionID, sizeID, wearerInventoryId);
		return id > 0 ? id : -1;
	}
}
