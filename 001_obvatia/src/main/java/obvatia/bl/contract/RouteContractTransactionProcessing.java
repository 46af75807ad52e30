package obvatia.bl.contract;

import org.springframework.stereotype.Service;
import obvatia.bl.billing.RouteControl;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Route contract transaction processing.
 */
@Service
public class RouteContractTransactionProcessing {

	/**
	 * Settlement step before the order transactions: the route control's contract transactions.
	 * No route transaction type (ROUTETRANSACTIONTYPE) marks a contract change: the types the route
	 * assistant sends are the wearer, product, order, payment and garment ones that
	 * RouteOrderTransactionProcessing handles right after this step. So nothing is processed here;
	 * the step only reports itself on the listener.
	 */
	public void processRouteContractTransactions(ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl routeControl) {
		if (proxyPL != null) {
			proxyPL.setDebugMessage("Route control " + routeControl.getID() + ": no contract transactions to process");
		}
	}
}
