/*
 * Works out a business unit's turnover forecast by invoicing each input customer as a simulation
 * over a span of weeks. initializeGeneralData marks the run as a simulation and sets its invoice
 * business unit. initializeFixedData turns the year and week numbers into period dates, kept in
 * fields for every doGenerate call. doGenerate runs the per-customer periodical generator and adds
 * each invoice's amount excluding VAT to forecastAmount, which endOperations logs. No customers
 * are read or locked here, so the input must be given.
 */
package obvatia.bl.invgen;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * The turnover forecast of a business unit: a simulation invoice of each customer for the weeks
 * of the parameters, the forecast amount written to the log.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorTurnoverForecast extends AbstractInvoiceGenerator<Customer> {

	/**
	 * Set by initializeFixedData; doGenerate reads them, so they must be set first.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Running total of the amounts excluding VAT; a new prototype instance starts at zero.
	 */
	private double forecastAmount;

	private InvoiceParametersForTurnoverDTO param() {
		return (InvoiceParametersForTurnoverDTO) invoiceParametersForGlobalUseDTO;
	}

	@Override
	public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO globalParam) {
		// The simulation flag and the business unit are set before any invoice is made. An empty
		// input returns false without a log line.
		globalParam.setSimulationJob(true);
		globalParam.setInvoiceBU(param().getBusinessUnit());
		return !inputPersistentObjects.isEmpty();
	}

	/** The period: monday of the first week to sunday of the last week of the year. */
	@Override
	protected void initializeFixedData(List<Customer> customers, InvoiceParametersForGlobalUseDTO globalParam) {
		// the weeks are ISO weeks, as the scheduled process counts them
		startDate = ABSDateUtils.getDateFromYearWeekDayClear(param().getYear(), param().getFromWeekNo(), Calendar.MONDAY);
		// Example: weeks 10 to 12 give the Monday of week 10 to the Sunday of week 12, three full
		// weeks.
		endDate = ABSDateUtils.getDateFromYearWeekDayClear(param().getYear(), param().getToWeekNo(), Calendar.SUNDAY);
		// The run's invoice date is the end of the period, the same date doGenerate gives each
		// customer.
		globalParam.setInvoiceDate(endDate);
		writeProcessLOG("Turnover forecast " + ABSDateUtils.getDefaultDateFormat().format(startDate) + " - "
				+ ABSDateUtils.getDefaultDateFormat().format(endDate) + ", " + customers.size() + " customers");
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(Customer customer) throws ServerArchipelException {
		pdCustomer.loadInfo(customer);
	}

	@Override
	protected boolean validateParameters(Customer customer) {
		return true;
	}

	@Override
	protected List<?> collect(Customer customer, GlobalCollection name, InvoiceParametersForGlobalUseDTO globalParam) {
		throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
	}

	/**
	 * doGenerate does not call this, so no customer is locked during a forecast.
	 */
	@Override
	public void doUpdateStatusOfPersistentObject(Customer customer) {
		// a forecast changes no customer
	}

	@Override
	protected void endOperations(List<Customer> customers) {
		// The business unit must be set, as its ID is read for this line.
		writeProcessLOG("Turnover forecast of business unit " + param().getBusinessUnit().getID() + ": " + forecastAmount);
	}

	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(Customer customer) throws ServerArchipelException {
		CustomerInvoiceGeneratorPeriodical cig = Main.getBean(CustomerInvoiceGeneratorPeriodical.class);
		cig.setParentAbstractInvoiceGenerator(this);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(customer);
		custParams.setStartDate(startDate);
		custParams.setEndDate(endDate);
		custParams.setInvoiceDate(endDate);
		custParams.setInvoiceBU(param().getBusinessUnit());
		InvoiceHeader ih = cig.doGenerate(customer, invoiceEntities, custParams);
		ArrayList result = new ArrayList();
		if (ih != null) {
			// Only customers with an invoice add to the forecast. Example: invoices of 120.50 and
			// 80.00 give 200.50.
			forecastAmount += ih.getTotalAmountExclVAT();
			writeDebugMessage(1, "Customer " + customer.getNumber() + ": " + ih.getTotalAmountExclVAT());
			result.add(ih);
		}
		return result;
	}
}
