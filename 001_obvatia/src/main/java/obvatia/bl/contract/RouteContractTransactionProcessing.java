package obvatia.bl.contract;

import org.springframework.stereotype.Service;
import obvatia.bl.billing.RouteControl;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Route contract transaction processing.
 */
@Service
public class RouteContractTransactionProcessing {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/billing/SettlementAndSoilCountProcessing.java:2302
	public void processRouteContractTransactions(ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl routeControl) {
		
	}
}
