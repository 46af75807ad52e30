package obvatia.bl.product;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Books the approved unique item service transactions a driver brought back for a route control.
 * A transaction names the product serviced (number value 1); it is processed when a unique item
 * service is defined for that product, otherwise it is marked in error.
 */
@Service
@Scope("prototype")
public class RouteUniqueItemServiceTransactionProcessing extends GenericService
{
	/**
	 * One text serves both as the stored error status and as the progress message, so the two
	 * always match.
	 */
	static final String NO_SERVICE_DEFINED = "No unique item service defined for the product";

	private IPDRouteTransaction pdRouteTransaction;

	public void processUIServiceTransactions(ProxyCallbackProgressListener proxyPL, RouteControl routeControl)
			throws ServerArchipelException
	{
		List<RouteTransaction> transactions = pdRouteTransaction.getApprovedUIServiceTransactions(routeControl.getID());
		// A null list means nothing to book, and the progress listener is not touched.
		if (transactions == null)
			return;
		for (RouteTransaction transaction : transactions)
		{
			long productID = transaction.getNumberValue1();
			// Any ID above 0 found under PRODUCT_ID in PRODUCTUNIQUEITEMSERVICE counts as a
			// defined service.
			if (HelperService.findIDByCode("PRODUCTUNIQUEITEMSERVICE", "PRODUCT_ID", "PRODUCT_ID", Long.valueOf(productID)) > 0)
			{
				// Each transaction is updated on its own. An exception stops the loop and leaves
				// earlier transactions already updated.
				pdRouteTransaction.updateRouteTransactionStatusAsProcessed(transaction.getID());
			}
			else
			{
				pdRouteTransaction.updateRouteTransactionStatusAsError(transaction.getID(), NO_SERVICE_DEFINED);
				// proxyPL may be null; the error status is still stored, only the message is not
				// shown.
				if (proxyPL != null)
					proxyPL.setErrorMessage("\t\t" + NO_SERVICE_DEFINED + " " + productID);
			}
		}
	}
}
