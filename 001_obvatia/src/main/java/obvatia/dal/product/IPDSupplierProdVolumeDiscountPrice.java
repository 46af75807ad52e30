package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for the volume discount prices of a supplier product.
 */
public interface IPDSupplierProdVolumeDiscountPrice extends IPDPOChild<SupplierProdVolumeDiscountPrice>
{
	/**
	 * The volume discount prices of the supplier product valid at the date: those of the latest
	 * start date not after it; with withFuture also those starting later; in order of quantity, or
	 * of descending quantity.
	 */
	ArrayList loadAll(long supplierProductID, Date date, boolean withFuture, boolean descending) throws ServerArchipelException;
}
