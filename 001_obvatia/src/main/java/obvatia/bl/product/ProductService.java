package obvatia.bl.product;

import obvatia.bl.GenericService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.SqlRows;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Product rules shared by the product manager, the delivery notes and the settlement: sizes and
 * finishing methods of a product, the rent business unit of a product list line, size billing
 * groups and the auto soil flag.
 */
@Service
public class ProductService extends GenericService
{
	/**
	 * Must stay the same "*" that SizeType leaves out, or the two size filters would disagree.
	 */
	private static final String STAR = "*";

	private IPDProductSize pdProductSize;
	private IPDProductFinishingMethod pdProductFinishingMethod;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDSizeBillingGroup pdSizeBillingGroup;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;

	/**
	 * The sizes defined for the product (active or not), without the "*" size that stands for
	 * all sizes.
	 */
	public ArrayList getAllSizeDefinitionsForProductWithoutStar(long productID) throws ServerArchipelException
	{
		ArrayList result = new ArrayList();
		for (Object o : pdProductSize.loadAll(-1, -1, productID, false, false))
		{
			// Constant-first equals keeps a size with a null code instead of failing.
			if (!STAR.equals(((SizeDefinition) o).getCode()))
				result.add(o);
		}
		return result;
	}

	public List getAllFinishingMethodsForProduct(long productID) throws ServerArchipelException
	{
		// The true flag is the only difference from the call below, which leaves special charges
		// out.
		return pdProductFinishingMethod.loadAll(productID, true, false);
	}

	/**
	 * The finishing methods of the product, leaving out those that are special charges.
	 */
	public ArrayList getAllFinishingMethodsForProductWithoutSpecialCharge(long productID) throws ServerArchipelException
	{
		return pdProductFinishingMethod.loadAll(productID, false, false);
	}

	/**
	 * Text naming the tables in which a product size or finishing method is still in use.
	 */
	public String composePSFMErrorMessage(boolean inProductListPerCustomer, boolean inProductListPerDistribPoint,
			boolean inDeliveryVariations, boolean inWearerInventory)
	{
		StringBuilder sb = new StringBuilder();
		// Each name gets a leading space, so the text begins with a space when any flag is set and
		// is empty when none is. Names always come in this fixed order.
		if (inProductListPerCustomer)
			sb.append(' ').append(getResourceBundle().getString("msgCustomer_product_list"));
		if (inProductListPerDistribPoint)
			sb.append(' ').append(getResourceBundle().getString("msgDistribution_point_product_list"));
		if (inDeliveryVariations)
			sb.append(' ').append(getResourceBundle().getString("msgDelivery_variations"));
		if (inWearerInventory)
			sb.append(' ').append(getResourceBundle().getString("msgWearer_inventory"));
		return sb.toString();
	}

	/**
	 * The code of the business unit that bills the rent of the customer's product line, or ""
	 * when none is set. From the rental quantity adjustment (isFromRQA) a line of billing
	 * method 4 counts as having none.
	 */
	public String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean isFromRQA) throws ServerArchipelException
	{
		ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCRentBU(customerID, productID, sizeID,
				finishingMethodID, null);
		// A missing line, a line without a rent business unit and the billing method 4 case all
		// give "", so callers cannot tell them apart.
		if (plpc == null || plpc.getRentBusinessUnit() == null || (isFromRQA && plpc.getBillingMethod() == 4))
			return "";
		return plpc.getRentBusinessUnit().getCode();
	}

	/**
	 * The size billing group of the product size, else the standard one.
	 */
	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizeDefinitionID)
			throws ServerArchipelException
	{
		SizeBillingGroup sbg = pdProductSize.loadSizeBillingGroupForProductSize(productID, sizeDefinitionID);
		// A product size without its own group gets the standard one; null only comes back when
		// neither is found.
		return sbg != null ? sbg : pdSizeBillingGroup.getStandardSizeBillingGroup();
	}

	/**
	 * A product line that is soiled automatically stops being so once no delivery scheme
	 * delivers it any more. The callers give a distribution point's product list entry; its
	 * customer product line is the one of its standard delivery line.
	 */
	public void updateAutosoilForPLPC(long productListPerDistributionPointID) throws ServerArchipelException
	{
		// min() picks one customer line when several standard delivery lines point at the entry,
		// so the same one is chosen every time.
		long productListPerCustomerID = SqlRows.longValue("select min(PRODUCTLISTPERCUSTOMER_ID) from STANDARDDELIVERYLINE"
				+ " where PRODUCTLISTPERDISTRIBPOINT_ID = ?", productListPerDistributionPointID);
		// Any value of 0 or less is taken as no customer line, and nothing is changed.
		if (productListPerCustomerID <= 0) {
			return;
		}
		ProductListPerCustomer plpc = pdStandardDeliveryLine.getPLPCForAutosoilUpdate(productListPerCustomerID);
		// Only ever clears AUTOSOIL, never sets it. A line still delivered by any delivery scheme
		// keeps its flag.
		if (plpc != null && plpc.getAutoSoil() != 0 && pdStandardDeliveryLine.getNoOfDeliverySchemes(plpc.getID()) == 0)
			pdProductListPerCustomer.updateColumn("PRODUCTLISTPERCUSTOMER", "AUTOSOIL", plpc.getID(), 0);
	}

	/**
	 * The finishing methods the customer has for the product (all sizes), for the filter of a
	 * client's view; clientID and languageID only narrow what the client shows.
	 */
	public List<FinishingMethod> getFinishingMethodsPerProductForClientFilter(long customerID, long productID, long languageID,
			long clientID) throws ServerArchipelException
	{
		// The size is always passed as -1, whoever calls, so the result does not depend on size.
		return pdFinishingMethod.getFinishingMethodsPerProduct(productID, -1, customerID);
	}
}
