package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.RouteTransactionType;

/**
 * The types of route transactions (ROUTETRANSACTIONTYPE, descriptions in
 * ROUTETRANSACTIONTYPE_DESC): whether a transaction of the type is approved by hand.
 */
@Repository
public class PDRouteTransactionType extends BillingMappedPD<RouteTransactionType> implements IPDRouteTransactionType {

	/**
	 * All mapping comes from the generic billing delegate; the class has no queries of its own.
	 */
	public PDRouteTransactionType() {
		super(RouteTransactionType.class);
	}
}
