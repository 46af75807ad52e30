package obvatia.dal.contract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The contracts of a customer without master account management (table CONTRACTSPERCUSTOMER), each
 * from DATEACTIVE until DATEINACTIVE.
 */
@Repository
public class PDContractsPerCustomer extends MappedPD<ContractsPerCustomer> implements IPDContractsPerCustomer {

	/**
	 * Binds customer, date, date. Both ends are inclusive, and a null DATEACTIVE or DATEINACTIVE
	 * leaves that side open.
	 */
	private static final String ACTIVE_ON = " where CUSTOMER_ID = ? and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE >= ?)";

	public PDContractsPerCustomer() {
		super(ContractsPerCustomer.class, "CONTRACTSPERCUSTOMER");
	}

	/** The customer's contract running on the date (the latest started); null when there is none. */
	@Override
	public ContractsPerCustomer getActiveContract(long customerID, Date invoiceDate) throws ServerArchipelException {
		// A Timestamp keeps the time of day in the comparison. A null invoiceDate throws
		// NullPointerException here.
		java.sql.Timestamp on = new java.sql.Timestamp(invoiceDate.getTime());
		// When several contracts run on the date, descending DATEACTIVE puts the latest start
		// first. Where a null DATEACTIVE sorts is up to the database.
		return queryOne(getSelect() + ACTIVE_ON + " order by DATEACTIVE desc", customerID, on, on);
	}

	/** Whether the customer's contract running on the date has anniversary prices. */
	@Override
	public boolean hasAniversaryPrice(long customerID, Date date) throws ServerArchipelException {
		java.sql.Timestamp on = new java.sql.Timestamp(date.getTime());
		// True when any running contract has ANIVERSARYPRICE 'Y', not only the one
		// getActiveContract picks.
		return queryLong("select count(*) from CONTRACTSPERCUSTOMER" + ACTIVE_ON + " and ANIVERSARYPRICE = 'Y'", customerID, on, on) > 0;
	}

	/** The customer's contracts become the list (each linked to the customer). */
	@Override
	public void storeAll(long id, List contracts) throws ServerArchipelException {
		// A null list is handled as an empty one.
		List<ContractsPerCustomer> al = new ArrayList<>();
		if (contracts != null) {
			for (Object o : contracts) {
				// An element of another type throws ClassCastException, possibly after earlier
				// elements were changed.
				ContractsPerCustomer c = (ContractsPerCustomer) o;
				// Changes the caller's objects: each gets a new Customer holding only the id.
				c.setCustomer(new Customer(id));
				al.add(c);
			}
		}
		// The set is keyed by CUSTOMER_ID with this id.
		storeAllBy("CUSTOMER_ID", id, al);
	}
}
