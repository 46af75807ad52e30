package obvatia.bl.product;

import obvatia.bl.GenericService;
import obvatia.callback.CallbackObject;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Converts old products to the new products that replace them: a new product names the code of
 * the old one as its legacy product code. The old product is made inactive, so only the new one
 * is offered from then on.
 */
@Service
@Scope("prototype")
public class ProductProcessor extends GenericService
{
	private IPDProduct pdProduct;

	public void convertOldProductToNewProduct(CallbackObject progress) throws ServerArchipelException
	{
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(progress);
		pl.startProcess();
		ArrayList<Product> products = pdProduct.getCollection(new SelectionCriteria());
		// When two products share a code, the later one in the list wins, so only that one can be
		// found as an old product.
		Map<String, Product> byCode = new HashMap<String, Product>();
		for (Product p : products)
			byCode.put(p.getCode(), p);
		// The bar counts every product, converted or not, so it reaches its end even when nothing
		// is converted.
		pl.setNoOfUnitsBar(products.size());
		int converted = 0;
		// The old product is made inactive inside this loop. A later new product naming the same
		// legacy code then finds it inactive and is skipped, so only the first in list order
		// counts. Chains depend on list order too.
		for (Product newProduct : products)
		{
			pl.incrementBar();
			Product oldProduct = newProduct.getLegacyProductCode() == null ? null : byCode.get(newProduct.getLegacyProductCode());
			// A product naming its own code as legacy never deactivates itself. An old product
			// that is already inactive is not stored again and not counted.
			if (oldProduct == null || oldProduct == newProduct || !oldProduct.isActive() || !newProduct.isActive())
				continue;
			oldProduct.setActive(false);
			// Each old product is stored at once, so an exception further on leaves earlier
			// conversions stored.
			pdProduct.store(oldProduct);
			converted++;
			pl.setMessage("Product " + oldProduct.getCode() + " replaced by " + newProduct.getCode());
		}
		pl.setMessage(converted + " products converted");
		pl.endProcess(getSession());
	}
}
