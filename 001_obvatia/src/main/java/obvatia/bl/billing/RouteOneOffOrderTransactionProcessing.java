/*
 * Works through the transactions in list order. Each customer is loaded fresh and handed, with its
 * transaction, to the shared order-processing bean, and the outcome is written back before the
 * next transaction starts.
 */
package obvatia.bl.billing;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Books the approved one-off order transactions a driver brought back for a route control: each
 * becomes a one-time order of its customer, and is marked processed or in error.
 */
@Service
@Scope("prototype")
public class RouteOneOffOrderTransactionProcessing extends GenericService {

	private IPDRouteTransaction pdRouteTransaction;
	private IPDCustomer pdCustomer;

	public void processOneOffOrderTransactions(ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl routeControl)
			throws ServerArchipelException {
		// A null or empty list means there is nothing to book, so the method returns before
		// fetching any beans.
		List<RouteTransaction> transactions = pdRouteTransaction.getApprovedOneOffTransactions(routeControl.getID());
		if (transactions == null || transactions.isEmpty()) {
			return;
		}
		// Both beans are fetched once and reused for every transaction in this run.
		RouteOrderTransactionProcessing orderProcessing = Main.getBean(RouteOrderTransactionProcessing.class);
		SettlementAndSoilCountProcessing settlement = Main.getBean(SettlementAndSoilCountProcessing.class);
		for (RouteTransaction transaction : transactions) {
			Customer customer = new Customer(transaction.getCustomerLink().getID());
			pdCustomer.loadInfo(customer);
			String error = orderProcessing.processOneTimeOrder(transaction, customer, settlement);
			// Calling equals on the constant lets a null result fall into the error branch instead
			// of throwing.
			if (RouteOrderTransactionProcessing.PROCESS_OK.equals(error)) {
				pdRouteTransaction.updateRouteTransactionStatusAsProcessed(transaction.getID());
			} else {
				pdRouteTransaction.updateRouteTransactionStatusAsError(transaction.getID(), error);
				if (proxyPL != null) {
					// proxyPL is optional. When a listener is present, each failure is reported as
					// two tabs, the customer number, a space and the error text, for example two
					// tabs, then 1042 and the message.
					proxyPL.setErrorMessage("\t\t" + customer.getNumber() + " " + error);
				}
			}
		}
	}
}
