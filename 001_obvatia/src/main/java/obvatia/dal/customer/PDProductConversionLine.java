package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.product.Product;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customer product lines a product conversion converts (table PRODUCTCONVERSIONLINE: from the
 * source line SOURCEPLPC_ID to the destination line).
 */
@Repository
public class PDProductConversionLine extends MappedPD<ProductConversionLine> implements IPDProductConversionLine {

	public PDProductConversionLine() {
		super(ProductConversionLine.class);
	}

	/** The conversion line of the source product line, in the conversion when given (else the latest); null when none. */
	@Override
	public ProductConversionLine getProductLineToConvertTo(long sourcePlpcID, long productConversionID) throws ServerArchipelException {
		// A productConversionID at or below 0 takes any conversion. The highest line id comes
		// first and is taken as the latest.
		return queryOne(getSelect() + " where SOURCEPLPC_ID = ? and (? <= 0 or PRODUCTCONVERSION_ID = ?) order by PRODUCTCONVERSIONLINE_ID desc", sourcePlpcID,
				productConversionID, productConversionID);
	}

	@Override
	public boolean existsProductConversionForSourcePlpc(long sourcePlpcID) throws ServerArchipelException {
		// Any conversion line of the source line counts, whatever its conversion's status.
		return queryLong("select count(*) from PRODUCTCONVERSIONLINE where SOURCEPLPC_ID = ?", sourcePlpcID) > 0;
	}

	/**
	 * The product phased in to replace the product line (the product of its destination line) or,
	 * with phaseIn false, the product it phases out (of the source line it is the destination of);
	 * null when none.
	 */
	@Override
	public Product getPhaseProductsForPLPC(long plpcID, boolean phaseIn) throws ServerArchipelException {
		// phaseIn swaps both the joined line and the filtered line. The latest conversion line
		// wins, and an id of 0 or below gives null.
		long id = queryLong("select C.PRODUCT_ID from PRODUCTCONVERSIONLINE L join PRODUCTLISTPERCUSTOMER C on C.PRODUCTLISTPERCUSTOMER_ID = "
				+ (phaseIn ? "L.DESTINATIONPLPC_ID where L.SOURCEPLPC_ID = ?" : "L.SOURCEPLPC_ID where L.DESTINATIONPLPC_ID = ?") + " order by L.PRODUCTCONVERSIONLINE_ID desc", plpcID);
		return id > 0 ? new Product(id) : null;
	}
}
