/*
 * Invoices customers for one period. When no customers are given, initializeGeneralData reads
 * those of the parameters' number range and invoice business unit. initializeFixedData settles the
 * period: a run for one customer with only a cut-off date becomes a correction period that starts
 * after that customer's last cut-off. validateParameters drops customers of another invoice
 * frequency. doGenerate locks each customer and hands it, with the period, to a per-customer
 * generator. The period lives in the shared parameter object, which initializeFixedData may
 * change, and the count of customers without an invoice feeds the summary in endOperations.
 */
package obvatia.bl.invgen;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Periodical invoicing: the invoice of each customer (of the customer number range of the
 * parameters, when no customers are given) for the invoice period, each in its own transaction.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorPeriodical extends AbstractInvoiceGenerator<Customer> {

	/**
	 * Gives the customer's last cut-off date when a correction period is worked out.
	 */
	private IPDCustomerActivities pdCustomerActivities;

	private InvoiceParametersForPeriodicalInvoiceDTO param() {
		// Casts the inherited parameters, which must be periodical invoice parameters or this
		// throws ClassCastException.
		return (InvoiceParametersForPeriodicalInvoiceDTO) invoiceParametersForGlobalUseDTO;
	}

	/** Reads the customers of the number range of the business unit when none are given. */
	@SuppressWarnings("unchecked")
	@Override
	public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO globalParam) throws ServerArchipelException {
		if (inputPersistentObjects.isEmpty()) {
			// A maximum customer number of zero or less means no upper bound, and 999999999999 is
			// used instead. Example: a minimum of 1000 and a maximum of 0 read customers 1000 to
			// 999999999999.
			ArrayList<Customer> customers = pdCustomer.getCustomersToInvoice(-1L, globalParam.getMinCustomerNo(),
					globalParam.getMaxCustomerNo() > 0 ? globalParam.getMaxCustomerNo() : 999999999999L, false, true, null, globalParam.getInvoiceBU(), false);
			// A null result leaves the input empty, so the check below logs and ends the run.
			if (customers != null) {
				inputPersistentObjects = customers;
			}
		}
		if (inputPersistentObjects.isEmpty()) {
			writeProcessLOG("No customer to invoice !");
			return false;
		}
		return true;
	}

	@Override
	protected void initializeFixedData(List<Customer> customers, InvoiceParametersForGlobalUseDTO globalParam) throws ServerArchipelException {
		// A correction is made only when no start date is given, a cut-off date is, and exactly
		// one customer is invoiced. Otherwise lastCutOffDate stays null and the given period is
		// used unchanged.
		java.sql.Date lastCutOffDate = param().getFromDate() == null && param().getCutOffDate() != null && customers.size() == 1
				? pdCustomerActivities.getLastCutOffDate(customers.get(0).getID(), false) : null;
		if (lastCutOffDate != null) {
			// a correction invoice: from the customer's last cut-off date up to its new one
			param().setFromDate(ABSDateUtils.getDatePlusDays(lastCutOffDate, 1));
			param().setToDate(param().getCutOffDate());
		}
		// Both dates must be set by now, either given or taken from the correction above.
		if (param().getFromDate() == null || param().getToDate() == null) {
			throw new ServerArchipelException("No invoice period given !");
		}
		writeProcessLOG("Periodical invoices from " + ABSDateUtils.getDefaultDateFormat().format(param().getFromDate()) + " to "
				+ ABSDateUtils.getDefaultDateFormat().format(param().getToDate()) + ", " + customers.size() + " customers");
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(Customer customer) throws ServerArchipelException {
		pdCustomer.loadInfo(customer);
	}

	/** A customer with an invoice frequency other than the one asked for is left out. */
	@Override
	protected boolean validateParameters(Customer customer) {
		// A customer is left out only when both frequencies are set and their IDs differ; a
		// missing frequency on either side lets it through.
		if (param().getInvoiceFrequency() != null && customer.getInvoiceFrequency() != null
				&& customer.getInvoiceFrequency().getID() != param().getInvoiceFrequency().getID()) {
			writeDebugMessage(2, "Customer " + customer.getNumber() + ": other invoice frequency");
			return false;
		}
		return true;
	}

	@Override
	protected List<?> collect(Customer customer, GlobalCollection name, InvoiceParametersForGlobalUseDTO globalParam) {
		throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
	}

	@Override
	public void doUpdateStatusOfPersistentObject(Customer customer) throws ServerArchipelException {
		pdCustomer.lockAndGetUpdateInfo(customer);
	}

	@Override
	protected void endOperations(List<Customer> customers) {
		// Example: 10 customers, of which 3 get no invoice, log "7 of 10".
		writeProcessLOG("Periodical invoices generated: " + (customers.size() - getNoOfNotInvoicedCustomers()) + " of " + customers.size());
	}

	/** The invoice of one customer, committed on its own. */
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(Customer customer) throws ServerArchipelException {
		// Locks the customer before its invoice is made.
		doUpdateStatusOfPersistentObject(customer);
		CustomerInvoiceGeneratorPeriodical cig = Main.getBean(CustomerInvoiceGeneratorPeriodical.class);
		cig.setParentAbstractInvoiceGenerator(this);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		// Builds a fresh set of customer parameters for each customer.
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(customer);
		custParams.setStartDate(param().getFromDate());
		custParams.setEndDate(param().getToDate());
		// With no invoice date given, the invoice date is the end of the period.
		custParams.setInvoiceDate(invoiceParametersForGlobalUseDTO.getInvoiceDate() != null
				? invoiceParametersForGlobalUseDTO.getInvoiceDate() : param().getToDate());
		custParams.setInvoiceBU(invoiceParametersForGlobalUseDTO.getInvoiceBU());
		InvoiceHeader ih = cig.doGenerate(customer, invoiceEntities, custParams);
		ArrayList result = new ArrayList();
		if (ih != null) {
			result.add(ih);
		} else {
			incrementNoOfNotInvoicedCustomers();
		}
		incrementProgressBar();
		return result;
	}
}
