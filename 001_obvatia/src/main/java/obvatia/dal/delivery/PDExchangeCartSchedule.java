/*
 * Lists an exchange cart's schedule rows in id order and resolves the customer who owns the cart
 * through its distribution point and department.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;

import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Exchange cart schedules (EXCHANGECARTSCHEDULE): the delivery schemes an exchange cart is delivered on.
 */
@Repository
public class PDExchangeCartSchedule extends MappedPD<ExchangeCartSchedule> implements IPDExchangeCartSchedule {

	public PDExchangeCartSchedule() {
		super(ExchangeCartSchedule.class);
	}

	@Override
	public ArrayList<ExchangeCartSchedule> getExchangeCartSchemesForDelivery(long exchangeCartID) throws ServerArchipelException {
		return query(getSelect() + " where EXCHANGECART_ID = ? order by EXCHANGECARTSCHEDULE_ID", exchangeCartID);
	}

	@Override
	public long getCustomerID(long exchangeCartID) throws ServerArchipelException {
		// When the cart, its distribution point or its department row is missing, the joins yield
		// no rows; max over no rows is null, so NVL returns -1 instead of null or 0.
		return queryLong("select NVL(max(D.CUSTOMER_ID), -1) from EXCHANGECART EC join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where EC.EXCHANGECART_ID = ?", exchangeCartID);
	}
}
