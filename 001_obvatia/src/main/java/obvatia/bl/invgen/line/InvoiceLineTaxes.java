package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineTax;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.InvoiceManualMaintenance;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerGeneral;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDInvoiceLineTax;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomerGeneral;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineTaxes extends obvatia.bl.invgen.line.AbstractInvoiceLineGenerator {

	IPDStates pdStates;
	IPDCityCounty pdCityCounty;
	IPDTaxDefinition pdTaxDefinition;
	IPDInvoiceLineTax pdInvoiceLineTax;
	IPDCountry pdCountry;

	private IPDCustomerGeneral pdCustomerGeneral;
	
	protected HashMap<States, List> suppressTaxesPerStatePerTaxGroup = new HashMap<States, List>();

	public final static String 	TAX_US = "US";
	public final static String 	TAX_EU = "EU";

	Map<Integer,InvoiceLineType>   invoiceLineType;

	public InvoiceLineTaxes() {
		// 18 is the invoice line type this generator writes; addTaxGroupLines checks the same
		// number.
		super(InvoiceManualMaintenance.LINETYPE_TAX, 0);
	}	
	
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		//when the TRADE module is on and BILLINGTAB setting is set to Tax Group Invoice
		//attach taxes to the invoice lines
		if (hasModule(ABSModules.TRADE) && settingsAndModules.getIntSystemSetting("BILLINGTAB") == 2) {
			// Tax groups are attached before the tax group lines are summed below, because those
			// lines are grouped by the tax group on each invoice line.
			attachTaxesToInvoiceLines(custInvGen, invoiceHeader, custInvGen.getInvoiceEntities());
		 }
		//when Vertex Tax module is OFF
		//add tax group lines
		if (!(AppServer.getInstance().hasModule(ABSModules.VERTEXTAX))) {
			addTaxGroupLines(invoiceHeader);
		}
	}
	/**
	 * add Tax Group lines
	 * NOTE: This function IS NOT used for Vertex Tax module
	 */
	public void addTaxGroupLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		// Stops when invoice line type 18 is not defined.
		if (!isInvoiceLineTypeDefined(InvoiceManualMaintenance.LINETYPE_TAX)) {
			return;
		}

		Customer customer = invoiceHeader.getCustomer();
		// A non-taxable customer, or a missing taxable country, gets no tax lines.
		if (!customer.isTaxable() || invoiceEntities.getTaxableCountry() == null) {
			return;
		}

		//Load invoice line types
		invoiceLineType  = invoiceEntities.getInvoiceLineTypes();
		//get tax type
		String taxDefinition = settingsAndModules.getTaxDefinition();
		// With no tax definition neither US nor EU lines are written.
		if (taxDefinition == null) {
			return;
		}
		//add tax group lines for US
		if (TAX_US.equals(taxDefinition)) {
			addTaxGroupLinesSettlementActiveTaxUS(invoiceHeader);
		}
		else {
			//add tax group lines for EU
			addTaxGroupLinesEU (invoiceHeader);
		}
	}
	
	public void addTaxGroupLinesSettlementActiveTaxUS(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		boolean hasRouteAssistantBillDamageModule = AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTBILLDAMAGE);

		//verify if exist invoice lines
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty() || customer.getStates() == null) {
			return;
		}
		
		// The company short name is compared ignoring case to switch on the special rule in
		// createInvoiceLineForTaxType.
		boolean isAMM = (CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()) ? true : false);

		//load invoice line types if it's necessary
		if (invoiceLineType == null) {
			invoiceLineType  = invoiceEntities.getInvoiceLineTypes();
		}
		
		HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroupsPerLineType = new HashMap<Integer, ArrayList<TaxGroup>>();
		HashMap<Integer, TaxGroup> taxGroupsPerLineType = null;
		//load Tax Groups allowed in the customer's state
		allowedTaxGroupsPerLineType.put(0, null);
		// Allowed tax groups are loaded per invoice line type ID 1 to 36; IDs outside this range
		// get no entry, so they are not restricted.
		for (int ilt = 1; ilt <= 36; ilt++) {
			allowedTaxGroupsPerLineType.put(ilt, pdTaxGroup.loadStatesTaxGroups(customer.getStates().getID(), ilt));
		}
		
		//assign a default tax group to each invoice line type
		taxGroupsPerLineType = getTaxGroupPerInvoiceLineType(
													  custInvGen,
													  allowedTaxGroupsPerLineType,
													  -1,
													  customer.getCountry().getID(),
													  isAMM);
		
		//get tax group per invoice line subtype
		HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
		
		loadStateCityCounty(customer);
		
		// Index is the tax type 0 to 3; slot 0 is never turned into a tax line.
		double[] amount = new double[4];
		double[] amountForState = new double[4];
		boolean[] createTaxLine = new boolean[4];
		boolean [] existsTaxGroupNotSuppressed = new boolean [4];
		//initialize
		initializeAmountsArrays(amount, amountForState, createTaxLine, existsTaxGroupNotSuppressed);

		//get suppress taxes for each state and add it to an array
		List<?> suppressPerTaxGroup = setTaxType(invoiceHeader,
												 allowedTaxGroupsPerLineType, 
												 taxGroupsPerLineType, 
												 taxGroupPerInvoiceLineSubtype, 
												 amount, 
												 amountForState,
												 createTaxLine,
												 existsTaxGroupNotSuppressed);
		
		//add a tax line for residual value type
		if (hasRouteAssistantBillDamageModule && customer.isChargeResidualValue()) {
			// Type 10 marks the tax line as needed and counts the group as not suppressed, but
			// adds 0 to the base.
			InvoiceLineType invoiceLineTypeForTaxes = pdInvoiceLineType.getInvoiceLineTypeForType(10);
			boolean taxGroupIsNotSuppressed = invoiceLineTypeForTaxes.getTaxGroup() != null && !suppressPerTaxGroup.contains(invoiceLineTypeForTaxes.getTaxGroup());
			updateTaxInfoCreation(amount, amountForState, createTaxLine, existsTaxGroupNotSuppressed, taxGroupIsNotSuppressed, invoiceLineTypeForTaxes.getTaxType(), 0);
		}
		
		// The customer general data is loaded on demand because the charge loss test below reads
		// it.
		if (customer.getCustomerGeneral() == null) {
			CustomerGeneral customerGeneral= new CustomerGeneral(customer.getID());
			pdCustomerGeneral.loadInfo(customerGeneral);
			customer.setCustomerGeneral(customerGeneral);
		}
		//add a tax line for Charge Loss
		if (customer.isChargeLossCharge() || customer.getCustomerGeneral().isNonGarmentChargeLossCharge()) {
			// Same as above for type 9: only flags the tax type, adding no amount.
			InvoiceLineType invoiceLineTypeForTaxes = pdInvoiceLineType.getInvoiceLineTypeForType(9);
			boolean taxGroupIsNotSuppressed = invoiceLineTypeForTaxes.getTaxGroup() != null && !suppressPerTaxGroup.contains(invoiceLineTypeForTaxes.getTaxGroup());
			updateTaxInfoCreation(amount, amountForState, createTaxLine, existsTaxGroupNotSuppressed, taxGroupIsNotSuppressed, invoiceLineTypeForTaxes.getTaxType(), 0);
		}
		
		//add tax lines
		for (int taxType=1; taxType<=3; taxType++) {
			// Tax types that no line reached produce no state, city or county line.
			if (!createTaxLine[taxType]) {
				continue;
			}
			String taxText = "";
			if (taxType == 1 || taxType == 2 || taxType == 3) {
				taxText = "Tax";
			}

			//add state tax
			createStateTax(invoiceHeader, customer, amountForState, existsTaxGroupNotSuppressed, taxType, taxText);
			//add city tax
			createCityTax(invoiceHeader, customer, amount, taxType, taxText);
			//add county tax
			createCountyTax(invoiceHeader, customer, amount, taxType, taxText);
		}
	}
	
	private void initializeAmountsArrays(double[] amount, double[] amountForState, boolean[] createTaxLine, boolean [] existsTaxGroupNotSuppressed) {
		for (int i = 0; i < 4; i++) {
			amount[i] = 0;
			amountForState[i] = 0;
			createTaxLine[i] = false;
			existsTaxGroupNotSuppressed[i] = false;
		}	
	}
	
	private void loadStateCityCounty(Customer customer) throws ServerArchipelException {
		if (customer.getStates() != null) {
			pdStates.loadInfo(customer.getStates());
		}
		if (customer.getCityTaxAuthority() != null) {
			pdCityCounty.load(customer.getCityTaxAuthority());
		}
		if (customer.getCountyTaxAuthority() != null) {
			pdCityCounty.load(customer.getCountyTaxAuthority());
		}
	}
	
	private List<?> setTaxType(InvoiceHeader invoiceHeader,
							   HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroupsPerLineType, 
							   HashMap<Integer, TaxGroup> taxGroupsPerLineType, 
							   HashMap taxGroupPerInvoiceLineSubtype, 
							   double[] amount,
							   double[] amountForState, 
							   boolean[] createTaxLine,
							   boolean [] existsTaxGroupNotSuppressed) throws ServerArchipelException {
		
		InvoiceLine invoiceLine;
		// Read from invoiceEntities, not from the suppressTaxesPerStatePerTaxGroup cache used by
		// the cost center path.
		List<?> suppressPerTaxGroup = invoiceEntities.getSuppressTaxesPerState(invoiceHeader.getCustomer().getStates());
		boolean taxGroupIsNotSuppressed = false;

		boolean isAMM = (CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()) ? true : false);

		Iterator<?> it = invoiceHeader.getInvoiceLines().iterator();
		// go through every invoice line, set it's taxType and assign a taxgroup suitable for it
		while (it.hasNext()) {
			//take the next invoice line and assign the tax group to it
			invoiceLine = createInvoiceLineForTaxType(isAMM, allowedTaxGroupsPerLineType, taxGroupsPerLineType, taxGroupPerInvoiceLineSubtype, it);
			//if is extend and has tax Group
			if (invoiceLine.isExtend() && invoiceLine.getTaxGroup() != null  && invoiceEntities.getTaxableCountry() != null) {
				// Each line is flagged against the state's suppressed groups; only unsuppressed
				// ones raise the state base.
				taxGroupIsNotSuppressed = !suppressPerTaxGroup.contains(invoiceLine.getTaxGroup());
				updateTaxInfoCreation(amount, amountForState, createTaxLine, existsTaxGroupNotSuppressed, taxGroupIsNotSuppressed, invoiceLine.getTaxType(), invoiceLine.getAmount());
			}
		}
		
		return suppressPerTaxGroup;
	}
	
	private InvoiceLine createInvoiceLineForTaxType(boolean isAMM, HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroupsPerLineType, 
													HashMap<Integer, TaxGroup> taxGroupsPerLineType, 
													HashMap taxGroupPerInvoiceLineSubtype, 
													Iterator<?> it) {
		InvoiceLine invoiceLine;
		TaxGroup taxGroup;
		
		invoiceLine = (InvoiceLine)it.next();
		
		//if the invoiceLine doesn't has a tax group assigned
		if (invoiceLine.getTaxGroup() == null) {
			String key;
			//search for a tax group in the TaxGroupPerItemType HashMap which has the key = invoiceLineType * invoiceLineSubtype
			if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
				// Key is the line type number and subtype joined with a star, e.g. type 5 subtype
				// 3 gives "5*3".
				key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
				taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
				
				// A subtype group is taken only when the state allows it for this line type ID.
				if (taxGroup != null && allowedTaxGroupsPerLineType.get((int)invoiceLine.getInvoiceLineType().getID()) != null &&
						allowedTaxGroupsPerLineType.get((int)invoiceLine.getInvoiceLineType().getID()).contains(taxGroup)) {
					invoiceLine.setTaxGroup(taxGroup);
				}
			}
			
			// Falls back to the default group for the line type, which may be null when the state
			// does not allow it.
			if (invoiceLine.getTaxGroup() == null) {
				//assign the first tax group allowed in the satate in which the customer is located
				invoiceLine.setTaxGroup(taxGroupsPerLineType.get(invoiceLine.getInvoiceLineType().getType()));
			}
			
		}
		else {
			//verify if the tax group is in the list of allowed tax groups for this state
			if (allowedTaxGroupsPerLineType.get((int)invoiceLine.getInvoiceLineType().getID()) != null &&
				!allowedTaxGroupsPerLineType.get((int)invoiceLine.getInvoiceLineType().getID()).contains(invoiceLine.getTaxGroup())) {
				//remove the tax group
				invoiceLine.setTaxGroup(null);
			}
		}

		//set the tax type
		invoiceLine.setTaxType(invoiceLine.getInvoiceLineType().getTaxType());
		
		// For this company, in states whose code starts with AL, type-1 lines of subtypes 0 to 5
		// with tax groups 05, 09 or 11 move to tax type 3.
		if (isAMM && invoiceLine.getInvoiceHeader().getCustomer() != null && 
				invoiceLine.getInvoiceHeader().getCustomer().getStates() != null &&
				invoiceLine.getInvoiceHeader().getCustomer().getStates().getCode().startsWith("AL") && 
				invoiceLine.getTaxGroup() != null && 
				("05".equals(invoiceLine.getTaxGroup().getCode()) || "09".equals(invoiceLine.getTaxGroup().getCode()) || "11".equals(invoiceLine.getTaxGroup().getCode())) &&
				invoiceLine.getInvoiceLineType().getID() == 1 && (
						invoiceLine.getInvoiceLineSubType() == 0 || 
						invoiceLine.getInvoiceLineSubType() == 1 || 
						invoiceLine.getInvoiceLineSubType() == 2 || 
						invoiceLine.getInvoiceLineSubType() == 3 || 
						invoiceLine.getInvoiceLineSubType() == 4 || 
						invoiceLine.getInvoiceLineSubType() == 5))  {
			invoiceLine.setTaxType(3);
		}
		
		return invoiceLine;
	}
	
	private void createCountyTax(InvoiceHeader invoiceHeader, Customer customer, double[] amount, int taxType, String taxText) throws ServerArchipelException {
		if (customer.getCountyTaxAuthority() != null) {
			double localPerc = customer.getCountyTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
			// A zero rate for this tax type writes no county line.
			if (localPerc != 0) {
				InvoiceLineVarious invoiceLine1 = createVariousInvoiceLine( invoiceHeader, 
						customer.getCountyTaxAuthority().getTaxAuthorityCode(),
						customer.getCountyTaxAuthority().getName() + " " + taxText, 
						amount[taxType] * localPerc / 100,
						localPerc,
						settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1 ? true : false, 
						null, null, null, 0, null, null, session.getCurrentBusinessUnit().getID(), 0, 0);
				invoiceLine1.setOverAmount(ABSNumberUtils.round(amount[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				if (customer.getStates().isSplitTaxOnInvoice()) {
				}
				invoiceLine1.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invoiceLine1.setTaxType(taxType);
				if (invoiceLine1.getCode() == null) {
					String sName = customer.getCountyTaxAuthority().getName();
					if (sName != null && sName.length() > 0) {
						// Code is the first 11 characters of the authority name; names shorter
						// than that are used whole.
						invoiceLine1.setCode(sName.substring(0, Math.min(sName.length(), 11)));
					}
				}
			}
		}
		
	}
	
	private void createCityTax(InvoiceHeader invoiceHeader, Customer customer, double[] amount, int taxType, String taxText) throws ServerArchipelException {
		if (customer.getCityTaxAuthority() != null) {
			double localPerc = customer.getCityTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
			if (localPerc != 0) {
				InvoiceLineVarious invoiceLine1 = createVariousInvoiceLine(
						invoiceHeader, 
						customer.getCityTaxAuthority().getTaxAuthorityCode(),
						customer.getCityTaxAuthority().getName() + " " + taxText, 
						amount[taxType] * localPerc / 100,
						localPerc,
						settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1 ? true : false,
						null, null, null, 0, null, null, session.getCurrentBusinessUnit().getID(), 0, 0);
				
				invoiceLine1.setOverAmount(ABSNumberUtils.round(amount[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				if (customer.getStates().isSplitTaxOnInvoice()) {
				}				
				invoiceLine1.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invoiceLine1.setTaxType(taxType);
				if (invoiceLine1.getCode() == null) {
					String sName = customer.getCityTaxAuthority().getName();
					if (sName != null && sName.length() > 0)
						invoiceLine1.setCode(sName.substring(0, Math.min(sName.length(), 11)));
				}
			}
		}		
		
	}
	
	private void createStateTax(InvoiceHeader invoiceHeader, Customer customer, double[] amountForState, boolean [] existsTaxGroupNotSuppressed, int taxType, String taxText) throws ServerArchipelException {

		//create the state tax for a non zero amount or for zero lines
		if ((amountForState[taxType] == 0) && !(settingsAndModules.isZeroLines())) {
			if (!customer.getStates().isSplitTaxOnInvoice()) {}
		}
		else {
			//if we don't have the state name, we load it
			if ("".equals(customer.getStates().getCode())) {
				pdStates.loadInfo(customer.getStates());
			}
			
			InvoiceLineVarious invoiceLine = createVariousInvoiceLine(
					invoiceHeader, 
					customer.getStates().getCode(),
					customer.getStates().getCode() + " " + taxText, 
					ABSNumberUtils.round(amountForState[taxType] * 
					customer.getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()) / 100, 
					invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
					!existsTaxGroupNotSuppressed[taxType] ? 0 : customer.getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()),
					settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1 ? true : false,
					null, null, null, 0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(), 0, 0);
			invoiceLine.setOverAmount(ABSNumberUtils.round(amountForState[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invoiceLine.setTaxType(taxType);
		}
	}

	/**
	 * Every call marks the tax type for a line; the state base grows only for unsuppressed groups.
	 */
	private void updateTaxInfoCreation(double[] amount, double[] amountForState, boolean[] createTaxLine, boolean [] existsTaxGroupNotSuppressed, boolean taxGroupIsNotSuppressed, int taxType, double valueToAdd) {
		amount[taxType] += valueToAdd;
		if (taxGroupIsNotSuppressed) {
			amountForState[taxType] += valueToAdd;
			existsTaxGroupNotSuppressed[taxType] = true;
		}
		createTaxLine[taxType] = true;
	}

	/**
	 * Assign the tax groups to the invoice lines and add a tax line per tax group
	 * NOTE: This function IS NOT used for Vertex Tax module
	 */
	public void addTaxGroupLinesEU(InvoiceHeader invoiceHeader) throws ServerArchipelException
	{
		// verify if exist invoice lines
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}

		// load invoice line types if it's necessary
		if (invoiceLineType == null) {
			invoiceLineType  = invoiceEntities.getInvoiceLineTypes();
		}

		InvoiceLine invoiceLine;
		TaxGroup taxGroup;
		
		Customer customer = invoiceHeader.getCustomer();
		
		// assign a default tax group to each invoice line type
		HashMap<Integer, TaxGroup>  taxGroupsPerInvoiceLineType = this.getTaxGroupPerInvoiceLineType(custInvGen, null, customer.getID(), customer.getCountry().getID(), false);

		// get tax group per invoice line subtype
		HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());

		// go through every invoice line, set it's taxType and assign a tax group
		// suitable for it
		HashMap<TaxGroup, ArrayList<InvoiceLine>> invLinesTaxed = new HashMap<TaxGroup, ArrayList<InvoiceLine>>();
		Iterator<?> it = invoiceHeader.getInvoiceLines().iterator();
		while (it.hasNext())
		{
			invoiceLine = (InvoiceLine)it.next();
			taxGroup = invoiceLine.getTaxGroup();

			// verify if it's line extend
			if (!invoiceLine.isExtend()) {
				continue;
			}

			//check if exists a tax group assigned to the ILT or is null
			if (taxGroup == null) {
				String key;
				//search for a tax group in the taxGroupPerInvoiceLineSubtype HashMap which has the key = invoiceLineType * invoiceLineSubtype
				if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
					key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
					taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
				}
				// if taxgroup is still null, assign the tax group per invoice line type
				if (taxGroup == null) {
					taxGroup = taxGroupsPerInvoiceLineType.get(invoiceLine.getInvoiceLineType().getType());
				}
			}

			// The resolved group is written back, possibly null.
			invoiceLine.setTaxGroup(taxGroup);
			if (taxGroup != null && invoiceLine.isExtend())
			{
				ArrayList<InvoiceLine> invLines = invLinesTaxed.get(taxGroup);
				if (invLines == null)
				{
					invLines = new ArrayList<InvoiceLine>();
					invLines.add(invoiceLine);
					invLinesTaxed.put(taxGroup, invLines);
				}
				else
				{
					invLines.add(invoiceLine);
				}
			}
		}
		
		// create a tax line for each tax group
		for (Map.Entry<TaxGroup, ArrayList<InvoiceLine>> entry : invLinesTaxed.entrySet()) {
            taxGroup = entry.getKey();
            ArrayList<InvoiceLine> invLines = entry.getValue();
    		double overAmount = 0;
            if (invLines != null) {
            	//update the overamount with the amount of all invoice lines for the specified tax group
            	overAmount = invLines.stream().mapToDouble(line-> line.getAmount()).sum();
            }

    		// retrieve tax group info
    		TaxGroup foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(),
    				invoiceHeader.getCustomer().getCountry().getID());
    		// A group whose code is not defined for the customer's country aborts invoice
    		// generation.
    		if (foundTaxGroup == null) {
    			throw new ServerArchipelException("Tax group " + taxGroup.getCode() + " not defined",
    					"Tax group " + taxGroup.getCode() + " not defined");
    		}

    		// The rate is taken at the invoice end date.
    		double factor = foundTaxGroup.getActiveTaxRate(invoiceHeader.getEndDate());

    		// the tax line is extended for delivery days US, direct debit payment or credit card invoices
    		boolean extend = settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1 ? true : invoiceHeader.getInvoiceType() == 7 ? true : false; 

    		// A zero rate writes no tax line for the group.
    		if (factor != 0)
    		{
    			InvoiceLineVarious invoiceLine1 = createVariousInvoiceLine(
    					invoiceHeader, taxGroup.getCode(),
    					taxGroup.getDescription(),
    					ABSNumberUtils.round(overAmount * factor / 100,
    					invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
    					factor,
    					extend,
    					null, null, null, 0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(), 0, 0);
    			invoiceLine1.setOverAmount(ABSNumberUtils.round(overAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
    			invoiceLine1.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
    		}
        }
		taxGroupsPerInvoiceLineType = null;
	}

	/**
	 * Assign to every invoice line type a default tax group
	 * @param 	onlyCustomerTax	- if true, only the tax group defined per customer is used
	 */
	public HashMap<Integer, TaxGroup> getTaxGroupPerInvoiceLineType(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
																	HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups,
																	long customerID,
																	long customerCountryID,
																	boolean onlyCustomerTax) 
																	throws ServerArchipelException {
		HashMap<Integer, TaxGroup> taxGroupsPerInvoiceLineType = new HashMap<Integer, TaxGroup>();
		// Also replaces the shared invoiceLineType field with the generator's types.
		invoiceLineType  =  customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes();
        ArrayList<InvoiceLineType> invoiceLineTypeList = new ArrayList<InvoiceLineType>(invoiceLineType.values());
        
        String  taxDefinition = customerInvoiceGenerator.getSettingOrModule( ).getTaxDefinition();
        Country taxableCountry = customerInvoiceGenerator.getInvoiceEntities().getTaxableCountry();

        TaxGroup tg = null;
        
		if (TAX_US.equals(taxDefinition))  {
	        for (InvoiceLineType ilt : invoiceLineTypeList) {
	            // With US definition, line types with tax type 0 get no entry, and passing no
	            // allowed groups leaves the map empty.
	            if (ilt != null && ilt.getTaxType() != 0 && allowedTaxGroups != null) {
                	// assign the first tax group allowed in the state in which the customer is located
                	tg = pdTaxGroup.getRelatedTaxGroup(4, ilt.getID(),
                			customerCountryID != -1 ? customerCountryID : taxableCountry.getID());
                	taxGroupsPerInvoiceLineType.put(ilt.getType(), tg);
                	// verify if the allowed tax groups contains the found tax group
                	if (allowedTaxGroups.get((int) ilt.getID()) != null
                			&& allowedTaxGroups.get((int) ilt.getID()).contains(taxGroupsPerInvoiceLineType.get(ilt.getType()))) {
                		continue;
                	} else {
                		// assign null to have no Tax group
                		taxGroupsPerInvoiceLineType.put(ilt.getType(), null);
                	}
	            }
	        }

        } else {
            for (InvoiceLineType ilt : invoiceLineTypeList) {
            	if (ilt != null) {
            		// Customer ID 0 or -1 skips the customer lookup in getApplicableTaxGroup.
            		tg = getApplicableTaxGroup(4, ilt.getID(), taxableCountry != null ? taxableCountry.getID() : -1, customerID, 0, null, onlyCustomerTax);
            		taxGroupsPerInvoiceLineType.put(ilt.getType(), tg);
            	}
            }
        }
		
		return taxGroupsPerInvoiceLineType;
	}
	
	/**
	 * get applicable tax group
	 * @param onlyCustomerTax <code>boolean</code> value, if true only the tax group per customer is returned
	 */
	public TaxGroup getApplicableTaxGroup(
						int 	type,
						long 	parentID,
						long 	taxableCountryID,
						long 	customerID,
						int  	taxType,
						Date 	endDate,
						boolean 	onlyCustomerTax)
				throws ServerArchipelException {
    	//check TAX-DEFINITION system setting
      	String taxDefinition = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION");
		
    	//get Tax Group defined on Tax Group per customer cube
    	if (!TAX_US.equals(taxDefinition) && customerID > 0) {
    		TaxGroup custTaxGroup =  pdTaxGroup.getRelatedTaxGroupPerCustomer(type, parentID, customerID, taxType, endDate);
    		//if it's found a tax group, return it
    		if (custTaxGroup != null || onlyCustomerTax) return custTaxGroup;
    	}
    	
    	// A country ID of 0 or less yields no group.
    	if (taxableCountryID > 0) {
    		return pdTaxGroup.getRelatedTaxGroup(type, parentID, taxableCountryID);
    	}
    	
    	return null;
    }

	
	/**
	 * Specify to every invoice line equal with invoice line type = Product tax group defined on Special Tax Per Product sheet
	 */
	public void attachTaxesToInvoiceLinesEU(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
											InvoiceHeader invoiceHeader,
											InvoiceEntities invoiceEntities) throws ServerArchipelException {
		InvoiceLine invoiceLine;
		TaxGroup taxGroup;
		InvoiceLineProduct invoiceLineProduct;
		
		//verify if is customer taxable
		if (!invoiceHeader.getCustomer().isTaxable()) {
			return;
		}

		//verify if the taxable country exist
		Country taxableCountry = invoiceEntities.getTaxableCountry();
		if (taxableCountry == null) {
			return;
		}

		//verify if exist invoice lines
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}

		// assign a default tax group to each invoice line type
		HashMap<Integer, TaxGroup>  taxGroupsPerInvoiceLineType = 
				getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null, -1, 0, false);
		//get tax group assigned on customer basis
		HashMap<Integer, TaxGroup> taxGroupsOnCustPerInvoiceType = this.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null, invoiceHeader.getCustomer().getID(), -1, true);
		
		//get tax group per invoice line subtype
		HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
		
		// go through every invoice line, set it's taxType and assign a default tax group suitable for it
		Iterator<?> it = invoiceHeader.getInvoiceLines().iterator();
		while (it.hasNext()) {
			invoiceLine = (InvoiceLine)it.next();

			//verify line is extend
			if (!invoiceLine.isExtend()) {
				continue;
			}

			taxGroup = null;

			//check if exist invoice line type
			if (invoiceLine.getInvoiceLineType() != null) {
				//product lines: tax group defined per product
				if (invoiceLine.getInvoiceLineType().getID() == 1 || invoiceLine.getInvoiceLineType().getID() == 2 
						|| invoiceLine.getInvoiceLineType().getType() == 7
						|| invoiceLine.getInvoiceLineType().getType() == 8
						|| (invoiceLine.getInvoiceLineType().getType() == 5 && invoiceLine.getInvoiceLineSubType() != 5)
						|| invoiceLine.getInvoiceLineType().getType() == 22
						|| invoiceLine.getInvoiceLineType().getType() == 26
						|| invoiceLine.getInvoiceLineType().getType() == 30) {
					InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine;
					if (invoiceLineProduct1.getProduct() != null) {
						// Maps the line type ID and subtype to the tax type stored on customer
						// product groups.
						int taxxType = getTaxTypeForCustomerSpecificTax(invoiceLine.getInvoiceLineType().getID(), invoiceLine.getInvoiceLineSubType());
						taxGroup = getApplicableTaxGroup(2, invoiceLineProduct1.getProduct().getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID(), taxxType, null);
					}
				} else if (invoiceLine.getInvoiceLineType().getType() == 4 
						|| invoiceLine.getInvoiceLineType().getType() == 3) {
					//tax group defined per weighing category
					invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
					taxGroup = getApplicableTaxGroup(3,
			    			invoiceLineProduct.getWeighingCategory().getID(),taxableCountry.getID(),
			    			invoiceHeader.getCustomer().getID(),0,invoiceHeader.getEndDate());
				} else if (invoiceLine.getInvoiceLineType().getType() == 5 && invoiceLine.getInvoiceLineSubType() == 5) {
					// Type 5 subtype 5 lines keep the group already set on them.
					taxGroup = invoiceLine.getTaxGroup();
				} else if (invoiceLine.getInvoiceLineType().getType() == 16
						|| invoiceLine.getInvoiceLineType().getType() == 15) {
					//keep the tax group already assigned to the line
					taxGroup = invoiceLine.getTaxGroup();
				} else {
					//get tax group defined on tax group per customer
					taxGroup = taxGroupsOnCustPerInvoiceType.get(invoiceLine.getInvoiceLineType().getType());
					//check tax group per invoice line subtype if tax group on customer is not defined
					if (taxGroup == null) {
						String key;
						//search for a tax group in the taxGroupPerInvoiceLineSubtype HashMap which has the key = invoiceLineType * invoiceLineSubtype
						if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
							key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
							taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
						}
					}
					if (taxGroup == null) {
						taxGroup = taxGroupsPerInvoiceLineType.get(invoiceLine.getInvoiceLineType().getType());
					}
				}
				
				//if taxgroup is still null, search for the tax group per invoice line subtype
				if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
					String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
					taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
				}
				//if taxgroup is still null, assign the tax group per invoice line type
				if (taxGroup == null) {
					taxGroup = taxGroupsPerInvoiceLineType.get(invoiceLine.getInvoiceLineType().getType());
				}
				//assign the tax group
				invoiceLine.setTaxGroup(taxGroup);
			}
		}
		
		taxGroupsPerInvoiceLineType = null;
	}
	
	/**
	 * Type IDs 1, 22, 11, 30 give 1; 2 gives 2, or 5 for subtype 15; 7 to 9 give 3; 5 gives 4;
	 * others 0.
	 */
	public static int getTaxTypeForCustomerSpecificTax(long invoiceLineTypeID, long invoiceLineSubtype) {
		if (invoiceLineTypeID == 1 || invoiceLineTypeID == 22 || 
				invoiceLineTypeID == 11 || invoiceLineTypeID == 30) {
			return 1;
		} else if (invoiceLineTypeID == 2) {
			if (invoiceLineSubtype == 15) {
				return 5;
			} else {
				return 2;
			}
		} else if (invoiceLineTypeID == 7 
				|| invoiceLineTypeID == 8 
				|| invoiceLineTypeID == 9) {
			return 3;
		} else if (invoiceLineTypeID == 5) {
			return 4;
		} else {
			return 0;
		}
		
	}
		
    /**
     * Get Tax group
     */
    public TaxGroup getApplicableTaxGroup(int type, long parentID, long taxableCountryID, long customerID, int  taxType, Date endDate) throws ServerArchipelException {
    	return getApplicableTaxGroup(type, parentID, taxableCountryID, customerID, taxType, endDate, false);
    }

	
    /**
     * Specify Tax line equal with invoice line type = Product tax group defined on Special Tax Per Product sheet    
     */
	public void attachTaxesToInvoiceLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		//get tax definition  US or EU
		String  taxDefinition = customerInvoiceGenerator.getSettingOrModule( ).getTaxDefinition(); 
		
		//for US tax definition
		if (TAX_US.equals(taxDefinition)){
			// US path; the name suffix is kept as it stands.
			attachTaxesToInvoiceLinesUSNoSc(customerInvoiceGenerator, invoiceHeader);
		}
		//for EU tax definition
		else {
			attachTaxesToInvoiceLinesEU(customerInvoiceGenerator, invoiceHeader, invoiceEntities);
		} 
	}
	
	/**
	* Update the invoice lines with the Tax Group 
	*/
	public void attachTaxesToInvoiceLinesUSNoSc(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    	Country     taxableCountry;
    	
    	//verify if exist invoice lines
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}
		
		//get taxable country
		taxableCountry = invoiceEntities.getTaxableCountry();
		boolean hasVertexTax = AppServer.getInstance().hasModule(ABSModules.VERTEXTAX);

		//should not check for taxable country if is vertex
		if (!hasVertexTax) {
			//verify if tax lines can be created
			//check is customer is taxable, state is defined and taxable country exists
			if (!verifyIfTaxCanBeCreated(customerInvoiceGenerator, invoiceHeader, taxableCountry)) {
				return;
	    	}
		}
		
    	// Under Vertex a missing taxable country is taken from the country table instead.
    	if (taxableCountry == null) {
    		taxableCountry = pdCountry.getTaxableCountry();
    	}
    	
	    //assign invoice line type - invoice line sub type and tax group for product
	    Iterator<?> it = invoiceHeader.getInvoiceLines().iterator();
	    while (it.hasNext()) {
	    	InvoiceLine invoiceLine = (InvoiceLine) it.next();
	    	TaxGroup taxGroup = attachTaxesToASingleInvoiceLineUS(invoiceLine, hasVertexTax, taxableCountry, invoiceHeader.getCustomer().getCountry().getID());
	    	if (!hasVertexTax) {
				// The allowed groups and defaults are reloaded for every line although they depend
				// only on the customer's state.
				HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = new HashMap<Integer, ArrayList<TaxGroup>>();
		    	allowedTaxGroups.put(0, null);
				for (int ilt = 1; ilt <= 36; ilt++) {
					allowedTaxGroups.put(ilt, pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt));
				}
				
		    	// assign a default tax group to each invoice line type
				HashMap<Integer, TaxGroup>	taxGroupsPerInvoiceType = 
						this.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, allowedTaxGroups, -1, invoiceHeader.getCustomer().getCountry().getID(), false);
				
				// A line with no group found gets the default for its type; a found group is kept
				// only if the state allows it.
				if (taxGroup == null) {
					invoiceLine.setTaxGroup(taxGroupsPerInvoiceType.get(invoiceLine.getInvoiceLineType().getType()));
					
				} else {
					//if the tax group is not allowed in the state, the line has no tax group
					if (allowedTaxGroups.get((int)invoiceLine.getInvoiceLineType().getID()) != null &&
							allowedTaxGroups.get((int)invoiceLine.getInvoiceLineType().getID()).contains(taxGroup)) {
						invoiceLine.setTaxGroup(taxGroup);
					} else {
						invoiceLine.setTaxGroup(null);
					}
				}
			}
	    }
	}
	
	public TaxGroup attachTaxesToASingleInvoiceLineUS(InvoiceLine invoiceLine, boolean hasVertexTax, Country taxableCountry, long countryID) throws ServerArchipelException {
		TaxGroup taxGroup;
		
		// A group already on the line is returned untouched, without the Vertex step.
		if (invoiceLine.getTaxGroup() != null) {
			return invoiceLine.getTaxGroup();
		}
		taxGroup = null;
		//verify if line is extend
		if (!invoiceLine.isExtend()) {
			return null;
		}

		//product lines: tax group per product
		if ((invoiceLine.getInvoiceLineType().getID() == 1
				|| invoiceLine.getInvoiceLineType().getID() == 2
				|| invoiceLine.getInvoiceLineType().getType() == 7
				|| invoiceLine.getInvoiceLineType().getType() == 8
				|| (invoiceLine.getInvoiceLineType().getType() == 5 && invoiceLine.getInvoiceLineSubType() != 5)
				|| invoiceLine.getInvoiceLineType().getID() == 22
				|| invoiceLine.getInvoiceLineType().getType() == 26)
				&& invoiceLine instanceof InvoiceLineProduct) {
			InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
			if (invoiceLineProduct.getProduct() != null) {
				taxGroup = pdTaxGroup.getRelatedTaxGroup(2,
						invoiceLineProduct.getProduct().getID(),
						taxableCountry.getID());
			}
		} else if (invoiceLine.getInvoiceLineType().getType() == 4
				|| invoiceLine.getInvoiceLineType().getType() == 3) {
			InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
			taxGroup = pdTaxGroup.getRelatedTaxGroup(3,
					invoiceLineProduct.getWeighingCategory().getID(),
					taxableCountry.getID());
		} else if (invoiceLine.getInvoiceLineType().getType() == 5
				&& invoiceLine instanceof InvoiceLineVarious) {
			taxGroup = pdTaxGroup.getRelatedTaxGroup(4, 
					invoiceLine.getInvoiceLineType().getID(),
					taxableCountry.getID());
		}

		// Under Vertex, sets the tax type and fills any missing group; without Vertex the group
		// passes through unchanged.
		taxGroup = attachTaxGroupAndTypeForVertex(invoiceLine, hasVertexTax, taxableCountry, countryID, taxGroup);
		
		return taxGroup;
	}
	
	private TaxGroup attachTaxGroupAndTypeForVertex(InvoiceLine invoiceLine, boolean hasVertexTax, Country taxableCountry, long countryID, TaxGroup taxGroup) throws ServerArchipelException {
		//Vertex tax
		if (hasVertexTax) {
			//set the tax type of the invoice line type
			int taxType = invoiceLine.getInvoiceLineType().getTaxType(); 
			invoiceLine.setTaxType(taxType);
			if (taxGroup == null) {
				HashMap<String, TaxGroup> taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(countryID);
				String key;
				//search for a tax group in the TaxGroupPerItemType HashMap which has the key = invoiceLineType * invoiceLineSubtype
				if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
					// Under Vertex the key uses the line type ID, not the type number used
					// elsewhere.
					key = invoiceLine.getInvoiceLineType().getID() + "*" + invoiceLine.getInvoiceLineSubType();
					taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
				}
				
				if (taxGroup == null) {
					//assign the tax group defined for the invoice line type
					taxGroup = pdTaxGroup.getRelatedTaxGroup(
							4,
							invoiceLine.getInvoiceLineType().getID(),
							taxableCountry.getID());
				}
				
				// Under Vertex every line must end up with a tax group; a missing one stops
				// generation with an unchecked exception.
				if (taxGroup == null) {
					throw new RuntimeException("Please define tax group for invoicelinetype : " + invoiceLine.getInvoiceLineType().getType() 
							 + " or for subtype : "  + invoiceLine.getInvoiceLineSubType());
				}
			}
			invoiceLine.setTaxGroup(taxGroup);
		}
		return taxGroup;
	}
	
	private boolean verifyIfTaxCanBeCreated(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, Country taxableCountry) throws ServerArchipelException {
		//check if customer is taxable
		if (!invoiceHeader.getCustomer().isTaxable()) {
			return false;
		}

		//check if state is defined for the customer
		if (invoiceHeader.getCustomer().getStates() == null) {
			return false;
		}
		
		//get tax definition  US or EU
		String  taxDefinition = customerInvoiceGenerator.getSettingOrModule( ).getTaxDefinition(); 
		//check if the taxable country exist
		if (taxableCountry == null) {
			return false;
		}
		
    	//check if the tax definition is defined
		if (taxDefinition == null) {
			return false;
		}
		
		//load state, city and county info
		if (invoiceHeader.getCustomer().getStates() != null) {
			pdStates.loadInfo(invoiceHeader.getCustomer().getStates());
		}
		if (invoiceHeader.getCustomer().getCityTaxAuthority() != null) {
			pdCityCounty.loadInfo(invoiceHeader.getCustomer().getCityTaxAuthority());
		}
		if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
			pdCityCounty.loadInfo(invoiceHeader.getCustomer().getCountyTaxAuthority());
		}
		return true;
	}
	
	/**
	 * Update the invoice lines of type 16 with the Tax Group allowed in the customer's state
	 */
	public void attachTaxesToInvoiceLinesUSForSpecialCharges(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader) 
	throws ServerArchipelException
	{
    	//is customer taxable
    	if(!invoiceHeader.getCustomer().isTaxable()) {
    		return;
    	}
    	
		//verify if exist invoice lines and if the state for the customer is defined
		if(invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty() || invoiceHeader.getCustomer().getStates() == null) {
			return;
		}
		
		Country taxableCountry;
		String  taxDefinition;
		
		// Taxable country and tax definition are required only under Vertex.
		if (AppServer.getInstance().hasModule(ABSModules.VERTEXTAX)) {
			//get tax definition  US or EU
			taxDefinition = customerInvoiceGenerator.getSettingOrModule( ).getTaxDefinition(); 
			//check if the taxable country exist
			taxableCountry = customerInvoiceGenerator.getInvoiceEntities().getTaxableCountry();
			if (taxableCountry == null) {
				return;
			}
	    	//check if the tax definition is defined
			if (taxDefinition == null) {
				return;
			}
		}
		
		// assign a default tax group to each invoice line type
		HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = new HashMap<Integer, ArrayList<TaxGroup>>();
		allowedTaxGroups.put(0, null);
		for (int ilt = 1; ilt <= 36; ilt++) {
			allowedTaxGroups.put(ilt, pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), ilt));
		}
		
		HashMap<Integer, TaxGroup> taxGroups = getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, allowedTaxGroups, -1, invoiceHeader.getCustomer().getCountry().getID(), false);	
		
    	//assign the tax group to the invoice lines
	    Iterator<?> it = invoiceHeader.getInvoiceLines().iterator();
	    while (it.hasNext()) {
	      InvoiceLine invoiceLine = (InvoiceLine) it.next();
	      TaxGroup taxGroup = null;
	     
	      //only for invoice line type 16
		  if (invoiceLine.getInvoiceLineType().getType() == 16) {
				taxGroup = invoiceLine.getTaxGroup(); 
				if (taxGroup == null) {
					invoiceLine.setTaxGroup(taxGroups.get(invoiceLine.getInvoiceLineType().getType()));
				} else {
					if (allowedTaxGroups.get((int)invoiceLine.getInvoiceLineType().getID()) != null &&
							allowedTaxGroups.get((int)invoiceLine.getInvoiceLineType().getID()).contains(taxGroup)) {
						invoiceLine.setTaxGroup(taxGroup);
					} else {
						invoiceLine.setTaxGroup(null);
					}
				}
			}
	    }
	}
	
	/**
	 * Calculate amount for a list of invoice lines, create the line taxes when the INVOICELINETAX module is on,
	 * and add the invoice lines information to the costCenterReportLines and costCenterInvoiceLines
	 *
	 * @param customerInvoiceGenerator abstract generator
	 * @param invoiceLines the list of invoice lines (with amount, extend, taxgroup, invoiceLineType)
	 * @param costCenterReportLines the list with year, week, ccID and quantity and amount of the cost center reports
	 * @param costCenterInvoiceLines the list with ccID and amount
	 * @param factor the tax percentage
	 * @param invoiceAmountDecimals the number of decimals of the invoice amount
	 * 
	 * @return the overall amount for the invoiceLines 
	 */
	public double processTax(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ArrayList<?> invoiceLines, ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines, double factor, int invoiceAmountDecimals) {
		if (invoiceLines == null || invoiceLines.isEmpty()) {
			return 0;
		}
		
		InvoiceLine invoiceLine;
		boolean hasINVOICELINETAX = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.INVOICELINETAX);
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		InvoiceLineTaxGenerator invoiceLineTaxGenerator = Main.getBean(InvoiceLineTaxGenerator.class);
		double amount = 0.0;
		// go through every invoice line, set it's taxType and invoice line
		Iterator<?> it = invoiceLines.iterator();
		while (it.hasNext()) { 
			invoiceLine = (InvoiceLine)it.next();
			if (hasINVOICELINETAX) {
				// With the line-tax module each line gets its tax written at the group's rate
				// before amounts are summed.
				invoiceLineTaxGenerator.createEUTaxes(factor, invoiceAmountDecimals, invoiceLine);
			}
			customerInvoiceGenerator.write_debugMessage(6, "InvLineType=" + invoiceLine.getInvoiceLineType().getType()
														+ ", CODE=" + invoiceLine.getCode() 
														+ ", tax=" + (invoiceLine.getTaxGroup() != null ? invoiceLine.getTaxGroup().getCode() : " ")
														+ ", amt=" + invoiceLine.getAmount() + ", qty=" + invoiceLine.getBilledQty());
			
			if (invoiceLine.getInvoiceLineTaxes() != null) {
				//the overall amount for the invoiceLines is increased with the 
				//amount of the first invoice line tax
				amount += ((InvoiceLineTax) invoiceLine.getInvoiceLineTaxes().get(0)).getAmount();
			} else {
				amount += invoiceLine.getAmount();
			}
			
			//insert or update costCenterInvoice lines, cost center report lines and invoice line activities lists
			insertOrUpdateCostCenterInvoices(costCenterReportLines, costCenterInvoiceLines, null, ccrp, ccil, ilap, invoiceLine);
		}	
		return amount;
	}

	/**
	 * Calculate amount for a list of invoice lines, add the invoice lines information to the costCenterReportLines and costCenterInvoiceLines
	 * and populate the invoiceLineActivitiesPerProcBU list
	 * return the overall amount for the invoiceLines 
	 *
	 * @param customerInvoiceGenerator abstract generator
	 * @param invoiceLines the list of invoice lines (with amount, extend, taxgroup, invoiceLineType)
	 * @param costCenterReportLines the list with year, week, ccID and quantity and amount of the cost center reports
	 * @param costCenterInvoiceLines the list with ccID and amount
	 * @param invoiceLineActivitiesPerProcBU the list with costcenterID, year, week, busID, qty and amount
	 * @param showDebugInfo write a debug message for every invoice line
	 * 
	 * @return the overall amount for the invoiceLines 
	 */
	public double processChargedInvLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ArrayList<?> invoiceLines, 
										 ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> 
										 costCenterInvoiceLines, ArrayList<InvoiceLineActivity> invoiceLineActivitiesPerProcBU, 
										 boolean showDebugInfo) {
		if (invoiceLines == null || invoiceLines.isEmpty()) {
			return 0;
		}
		
		InvoiceLine invoiceLine;
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		
		double amount = 0.0;
		// go through every invoice line, set it's taxType and invoice line
		Iterator<?> it = invoiceLines.iterator();
		while (it.hasNext()) { 
			invoiceLine = (InvoiceLine)it.next();
			if (showDebugInfo) {
				customerInvoiceGenerator.write_debugMessage(6, "InvLineType=" + invoiceLine.getInvoiceLineType().getType()
						+ ", CODE=" + invoiceLine.getCode() 
						+ ", tax=" + (invoiceLine.getTaxGroup() != null ? invoiceLine.getTaxGroup().getCode() : " ")
						+ ", amt=" + invoiceLine.getAmount() + ", qty=" + invoiceLine.getBilledQty());
			}
			amount += invoiceLine.getAmount();
			
			//insert or update costCenterInvoice lines, cost center report lines and invoice line activities lists
			insertOrUpdateCostCenterInvoices(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, ccrp, ccil, ilap, invoiceLine);
		}	
		return amount;
	}
	
	/**
	 * insert or update costCenterInvoice lines, cost center report lines and invoice line activities lists
	 * 
	 * @param 	costCenterReportLines 	- report lines per CC info
	 * @param 	costCenterInvoiceLines 	- CC invoice lines info
	 * @param 	invoiceLineActivitiesPerProcBU - activities per processing BU
	 * @param 	ccrp 	- cost center report process
	 * @param 	ccil 	- Cost center Invoice line process
	 * @param 	ilap 	- InvoiceLineActivity process
	 * @param 	invoiceLine - invoice line
	 */
	private void insertOrUpdateCostCenterInvoices(ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines,
												  ArrayList<InvoiceLineActivity> invoiceLineActivitiesPerProcBU, CostCenterReportProcess ccrp,
												  CostCenterInvoiceLineProcess ccil, InvoiceLineActivityProcess ilap, InvoiceLine invoiceLine) {
		List<CostCenterReport> ccRLines = invoiceLine.getAllCostCenterReportLines();
		if (ccRLines != null && !ccRLines.isEmpty()) {
			Iterator<CostCenterReport> itCCRLines = ccRLines.iterator();
			while (itCCRLines.hasNext()) {
				CostCenterReport ccr = itCCRLines.next();
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, ccr.getCostCenter(), ccr.getYear(), ccr.getWeek(), ccr.getAmount());
				//when the line has no activities, keep activities per processing BU from the cost center report lines
				if (invoiceLine.getAllInvoiceLineActivities() == null) {
					// Without activities on the line, activities are built from its cost center
					// report lines, using the processing unit when set with a positive ID, else
					// the customer's default unit.
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, (invoiceLine.getProcessingBusinessUnit() != null && invoiceLine.getProcessingBusinessUnit().getID() > 0 ? invoiceLine.getProcessingBusinessUnit() : invoiceLine.getInvoiceHeader().getCustomer().getDefaultBU()), null, ccr.getYear(), ccr.getWeek(), ccr.getQuantity(), ccr.getAmount());
				}
			}
		}
		List<CostCenterInvoiceLine> ccILines = invoiceLine.getAllCostCenterInvoiceLines();
		if (ccILines != null && !ccILines.isEmpty()) {
			Iterator<CostCenterInvoiceLine> itCCILines = ccILines.iterator();
			while (itCCILines.hasNext()) {
				CostCenterInvoiceLine cci = itCCILines.next();
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cci.getCostCenter(), cci.getAmount());
			}
		}
		List<?> ilaLines = invoiceLine.getAllInvoiceLineActivities();
		if (ilaLines != null && !ilaLines.isEmpty()) {
			Iterator<?> itILA = ilaLines.iterator();
			while (itILA.hasNext()) {
				InvoiceLineActivity ila = (InvoiceLineActivity)itILA.next();
				ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, ila.getProcessingBusinessUnit(), ila.getCostCenter(), ila.getYear(), ila.getWeek(), ila.getBilledQty(), ila.getAmount());
			}
		}
	}
	
    public void createTAXInvoiceLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
                                       InvoiceHeader invoiceHeader) throws ServerArchipelException {
    	String taxDefinition = customerInvoiceGenerator.getSettingOrModule( ).getTaxDefinition(); 
    	if (TAX_US.equals(taxDefinition)) { 
    		// With settlement active, US taxes follow the tax group path that needs no cost center
    		// processing.
    		if(customerInvoiceGenerator.getSettingOrModule().getBooleanSystemSetting("SETTLEMENTACTIVE"))
				addTaxGroupLinesSettlementActiveTaxUS(invoiceHeader);
			else 	
 			createTAXInvoiceLinesUS    (customerInvoiceGenerator, invoiceHeader);
    	}
    	else if (TAX_EU.equals(taxDefinition))
    		createTAXInvoiceLinesEU	(customerInvoiceGenerator, invoiceHeader);
    	else throw new ServerArchipelException(res.getString("msgIncorrectTaxDefinition") + taxDefinition + " " +
    			                               res.getString("msgNoTaxLinesCreated"));
    }
    
	private void createTAXInvoiceLinesUS(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
            							 InvoiceHeader invoiceHeader) throws ServerArchipelException {
		//costcenter reports and costcenter invoices
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		//load invoice line types
		if (invoiceLineType == null) {
			invoiceLineType  = invoiceEntities.getInvoiceLineTypes();
		}
		//is customer taxable
		if (!invoiceHeader.getCustomer().isTaxable()) {
			return;
		}
		//verify if exist invoice lines
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty() || invoiceHeader.getCustomer().getStates() == null) {
			return;
		}
		//get taxable country
		Country taxableCountry = invoiceEntities.getTaxableCountry();
		if (taxableCountry == null) {
			return;
		}
		//get tax definition  US or EU
		String  taxDefinition = customerInvoiceGenerator.getSettingOrModule( ).getTaxDefinition(); 
		if (taxDefinition == null) {
			return;
		}
		
    	// Nothing is written unless at least one line's type has a tax type above 0.
    	if (!existLinesTaxable(invoiceHeader.getInvoiceLines())) return;
   	     
		double[] amount = new double[4];
		double[] amountForState = new double[4];
		ArrayList[] ccReportLines = new ArrayList[4];
		ArrayList[] ccInvoiceLines = new ArrayList[4];
		for (int i = 0; i < 4; i++) {
			amount[i] = 0;
			ccReportLines[i] = new ArrayList<CostCenterReport>();
			ccInvoiceLines[i] = new ArrayList<CostCenterInvoiceLine>();
		}
		
		//load states
		loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());  
		
		// When city or county is missing, the state, city and county are reloaded and all three
		// are overwritten on the header's customer.
		if (invoiceHeader.getCustomer().getCityTaxAuthority() == null || invoiceHeader.getCustomer().getCountyTaxAuthority() == null) {
			//load the customer's state, city and county
			Customer custAux = new Customer(invoiceHeader.getCustomer().getID());
			pdCustomer.loadCustomerInfoForInvoice(custAux);
			invoiceHeader.getCustomer().setStates(custAux.getStates());
			invoiceHeader.getCustomer().setCityTaxAuthority(custAux.getCityTaxAuthority());
			invoiceHeader.getCustomer().setCountyTaxAuthority(custAux.getCountyTaxAuthority());

		}
		
		loadStateCityConty(invoiceHeader);
		
		if (!custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICELINETAX)) {
			calculateAmountAndCCReportAndCCInvLines(invoiceHeader, ccrp, ccil, amount, amountForState, ccReportLines, ccInvoiceLines);
		} else {
			createInvLineTaxAndCCReportAndCCInvLines(invoiceHeader, ccrp, ccil, amount, amountForState, ccReportLines, ccInvoiceLines);
		}
		
		// Only tax types 1 to 3 produce tax lines; slot 0 holds amounts of untaxed line types.
		for (int taxType = 1; taxType <= 3; taxType++) {
			// Setting value 3 suppresses zero-amount lines; any other value lets a state tax line
			// be written even when its base is 0.
			boolean zeroLines = custInvGen.getSettingOrModule().getIntSystemSetting("ZEROAMOUNTINVOICELINES") != 3;  
			// Document types 4 and 5 force city and county lines even for a zero base, though the
			// state line follows zeroLines alone.
			boolean zeroLinesOrRevenue = zeroLines || invoiceHeader.getDocumentType() == 4 || invoiceHeader.getDocumentType() == 5;  
			createStateTax(invoiceHeader, ccrp, ccil, amountForState, ccReportLines, ccInvoiceLines, zeroLines, taxType);

			// City and county lines use the full base, suppressed groups included, and are skipped
			// for a zero base unless zero lines or revenue documents apply.
			if (amount[taxType] != 0.0 || zeroLinesOrRevenue) {
				createCityTax(invoiceHeader, ccrp, ccil, amount, ccReportLines, ccInvoiceLines, taxType);
				createCountyTax(invoiceHeader, ccrp, ccil, amount, ccReportLines, ccInvoiceLines, taxType);
			}
		}
	
	}

	private void createStateTax(InvoiceHeader invoiceHeader, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, double[] amountForState,
			ArrayList[] ccReportLines, ArrayList[] ccInvoiceLines, boolean zeroLines, int taxType) throws ServerArchipelException {
		
		// A state line is written for a non-zero state base, or for any base when zero lines are
		// allowed.
		if ((amountForState[taxType] != 0.0) || zeroLines) {
			double taxRate =invoiceHeader.getCustomer().getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
			double overAmount = 0;
			double amountInvoiceLine;
			boolean hasInvoiceLineTaxModule = custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICELINETAX);
	        int roundTotalAmntInvoice = custInvGen.getSettingOrModule().getIntSystemSetting("ROUNDTOTALINVOICEAMNT");

			if (!hasInvoiceLineTaxModule) {
				amountInvoiceLine = amountForState[taxType] * taxRate / 100;
				// Rounding setting 3 rounds to whole units; otherwise the currency's invoice
				// decimals are used.
				if (roundTotalAmntInvoice == 3) {
					amountInvoiceLine = ABSNumberUtils.round(amountInvoiceLine,0);
				}
				else {
					amountInvoiceLine = ABSNumberUtils.round(amountInvoiceLine,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
				}
			} else {
				// With the line-tax module, amountForState already holds tax, so the base is
				// recovered by dividing by the rate: 7.00 at 7% gives 100.0 * 7.00 / 7 = 100.00; a
				// zero rate leaves the over amount at 0.
				overAmount = taxRate != 0 ? 100.0 * amountForState[taxType] / taxRate : 0;
				if (roundTotalAmntInvoice == 3) {
					amountInvoiceLine = ABSNumberUtils.round(amountForState[taxType],0);
				}
				else {
					amountInvoiceLine = amountForState[taxType];
				}
			}
			InvoiceLineVarious invoiceLineVarious = createVariousInvoiceLine(invoiceHeader,
																	  invoiceHeader.getCustomer().getStates().getCode(),
																	  invoiceHeader.getCustomer().getStates().getCode()+ " " + res.getString("Tax1"),
																	  amountInvoiceLine,
																	  taxRate,
																	  false,
																	  null, null, null, 0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(), 0, 0);
			// Over amount is the taxed base: the reverse-computed base with the line-tax module,
			// the summed base without it.
			invoiceLineVarious.setOverAmount(hasInvoiceLineTaxModule ? overAmount : amountForState[taxType]);
			invoiceLineVarious.setBilledQty(0); 
			invoiceLineVarious.setExtend(true);
			invoiceLineVarious.setTaxType(taxType);
			
			// Copies of the cost center lists are scaled by the rate at two more decimals than the
			// invoice amount; the copies are then attached to the tax line.
			ArrayList<CostCenterReport> stateCCReportLines = new ArrayList<CostCenterReport>();
			for (Object ccR : ccReportLines[taxType]) {
				stateCCReportLines.add(((CostCenterReport) ccR).makeCopy());
			}
			ArrayList<CostCenterInvoiceLine> stateCCInvoiceLines = new ArrayList<CostCenterInvoiceLine>();
			for (Object ccIL : ccInvoiceLines[taxType]) {
				stateCCInvoiceLines.add(((CostCenterInvoiceLine) ccIL).makeCopy());
			}
			ccrp.processCostCenterReport(stateCCReportLines, taxRate / 100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, roundTotalAmntInvoice == 3, 1, false, roundTotalAmntInvoice == 3, 1.0);
			ccil.processCostCenterInvoice(stateCCInvoiceLines, taxRate / 100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, roundTotalAmntInvoice == 3, 1.0);
			invoiceLineVarious.setAllCostCenterReportLines(stateCCReportLines);
			invoiceLineVarious.setAllCostCenterInvoiceLines(stateCCInvoiceLines);
		}
	}
	
	private void createCityTax(InvoiceHeader invoiceHeader, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, double[] amount,
			ArrayList[] ccReportLines, ArrayList[] ccInvoiceLines, int taxType) throws ServerArchipelException {
		if (invoiceHeader.getCustomer().getCityTaxAuthority() != null){
			double taxRate = invoiceHeader.getCustomer().getCityTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
	
			if (taxRate != 0) {
				boolean hasInvoiceLineTaxModule = custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICELINETAX);
		        int roundTotalAmntInvoice = custInvGen.getSettingOrModule().getIntSystemSetting("ROUNDTOTALINVOICEAMNT");
		        double overAmount = 0;
		        double amountInvoiceLine;
				if (!hasInvoiceLineTaxModule) {

					amountInvoiceLine = amount[taxType] * taxRate / 100;
					if (roundTotalAmntInvoice == 3) {
						amountInvoiceLine = ABSNumberUtils.round(amountInvoiceLine,0);
					}
					else {
						amountInvoiceLine = ABSNumberUtils.round(amountInvoiceLine,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
					}

				} else {
					// With the line-tax module, amount already holds tax, so the base is recovered
					// from it; reached only when taxRate is non-zero, e.g. 2.50 at 2.5% gives
					// 100.00.
					overAmount = 100.0 * amount[taxType] / taxRate;
					if (roundTotalAmntInvoice == 3) {
						amountInvoiceLine = ABSNumberUtils.round(amount[taxType],0);
					}
					else {
						amountInvoiceLine = amount[taxType];
					}
				}
				InvoiceLineVarious invoiceLineVarious = createInvoiceLineVariousForCityTax(invoiceHeader, amount, ccReportLines, ccInvoiceLines, taxType, taxRate, amountInvoiceLine, overAmount);
				
				// Scales the copies attached to this city line, leaving the shared per-tax-type
				// lists untouched for the county line.
				ccrp.processCostCenterReport(invoiceLineVarious.getAllCostCenterReportLines(), taxRate / 100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						roundTotalAmntInvoice == 3, 1, false, roundTotalAmntInvoice == 3, 1.0);
				
				ccil.processCostCenterInvoice(	invoiceLineVarious.getAllCostCenterInvoiceLines(), taxRate / 100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, roundTotalAmntInvoice == 3, 1.0);
			}
		}
	}

	private InvoiceLineVarious createInvoiceLineVariousForCityTax(InvoiceHeader invoiceHeader, double[] amount, ArrayList[] ccReportLines, ArrayList[] ccInvoiceLines, int taxType, double taxRate, double amountInvoiceLine, double overAmount) throws ServerArchipelException {
		boolean hasInvoiceLineTaxModule = custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICELINETAX);
		InvoiceLineVarious invoiceLineVarious = createVariousInvoiceLine(invoiceHeader,
																  invoiceHeader.getCustomer().getCityTaxAuthority().getTaxAuthorityCode(),
																  invoiceHeader.getCustomer().getCityTaxAuthority().getName() + " " + res.getString("Tax1"),
																  amountInvoiceLine,
																  taxRate,
																  false,
																  null, null, null, 0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(), 0, 0);
		
		invoiceLineVarious.setOverAmount(hasInvoiceLineTaxModule ? overAmount : amount[taxType]);
		invoiceLineVarious.setBilledQty(0); 
		invoiceLineVarious.setExtend(true);
		invoiceLineVarious.setTaxType(taxType);
		if (invoiceLineVarious.getCode() == null) {
			invoiceLineVarious.setCode(getInvoiceLineVariousDescription(invoiceLineVarious.getDescription()));
		}
		invoiceLineVarious.setAllCostCenterReportLines(new ArrayList<CostCenterReport>());					
		Iterator itCC = ccReportLines[taxType].iterator();
		while (itCC.hasNext()) {

			CostCenterReport ccR = (CostCenterReport) itCC.next();
			// Each tax line gets its own copies, because processCostCenterReport below scales the
			// attached lists in place and the shared lists must stay unscaled.
			ccR = ccR.makeCopy();
			invoiceLineVarious.getAllCostCenterReportLines().add(ccR);
		}
		invoiceLineVarious.setAllCostCenterInvoiceLines(new ArrayList<CostCenterInvoiceLine>());					
		itCC = ccInvoiceLines[taxType].iterator();
		while (itCC.hasNext()) {

			CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine) itCC.next();
			ccIL = ccIL.makeCopy();
			invoiceLineVarious.getAllCostCenterInvoiceLines().add(ccIL);
		}
		return invoiceLineVarious;
	}
	
	private void createCountyTax(InvoiceHeader invoiceHeader, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, double[] amount,
			ArrayList[] ccReportLines, ArrayList[] ccInvoiceLines, int taxType) throws ServerArchipelException {
		if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null){
			double taxRate = invoiceHeader.getCustomer().getCountyTaxAuthority()
					.getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
	
			if (taxRate != 0) {
				boolean hasInvoiceLineTaxModule = custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICELINETAX);
		        int roundTotalAmntInvoice = custInvGen.getSettingOrModule().getIntSystemSetting("ROUNDTOTALINVOICEAMNT");
		        double overAmount = 0;
		        double amountInvoiceLine;
				if (!hasInvoiceLineTaxModule) {

					amountInvoiceLine = amount[taxType] * taxRate / 100;
					if (roundTotalAmntInvoice == 3) {
						amountInvoiceLine = ABSNumberUtils.round(amountInvoiceLine,0);
					}
					else {
						amountInvoiceLine = ABSNumberUtils.round(amountInvoiceLine,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
					}
				} else {
						// Same reverse computation as for the city: amount holds tax here and the
						// base is 100 * tax / rate, reached only for a non-zero rate.
						overAmount = 100.0 * amount[taxType] / taxRate;
						if (roundTotalAmntInvoice == 3) {
							amountInvoiceLine = ABSNumberUtils.round(amount[taxType],0);
						}
						else {
							amountInvoiceLine = amount[taxType];
						}
					}
				InvoiceLineVarious invoiceLineVarious = createInvoiceLineVariousForCountyTax(invoiceHeader, amount, ccReportLines, ccInvoiceLines, taxType, taxRate, amountInvoiceLine, overAmount);
				
				// Scales only the county line's copies.
				ccrp.processCostCenterReport(invoiceLineVarious.getAllCostCenterReportLines(), taxRate / 100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						roundTotalAmntInvoice == 3, 1, false, roundTotalAmntInvoice == 3, 1.0);
				
				ccil.processCostCenterInvoice(invoiceLineVarious.getAllCostCenterInvoiceLines(), taxRate / 100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, roundTotalAmntInvoice == 3, 1.0);
			}
		}
	}

	private InvoiceLineVarious createInvoiceLineVariousForCountyTax(InvoiceHeader invoiceHeader, double[] amount, ArrayList[] ccReportLines, ArrayList[] ccInvoiceLines, int  taxType, double taxRate, double amountInvoiceLine, double overAmount) throws ServerArchipelException {
		boolean hasInvoiceLineTaxModule = custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICELINETAX);
		InvoiceLineVarious invoiceLineVarious = createVariousInvoiceLine(invoiceHeader,
																  invoiceHeader.getCustomer().getCountyTaxAuthority().getTaxAuthorityCode(),
																  invoiceHeader.getCustomer().getCountyTaxAuthority().getName() + " " + res.getString("Tax1"),
																  amountInvoiceLine,
																  taxRate,
																  false,
																  null, null, null, 0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(), 0, 0);
		
		invoiceLineVarious.setOverAmount(hasInvoiceLineTaxModule ? overAmount : amount[taxType]);
		invoiceLineVarious.setBilledQty(0);
		invoiceLineVarious.setExtend(true);
		invoiceLineVarious.setTaxType(taxType);
		if (invoiceLineVarious.getCode() == null) {
			invoiceLineVarious.setCode(getInvoiceLineVariousDescription(invoiceLineVarious.getDescription()));
		}
				invoiceLineVarious.setAllCostCenterReportLines(new ArrayList<CostCenterReport>());					
		Iterator<?> itCC = ccReportLines[taxType].iterator();
		while (itCC.hasNext()) {

			CostCenterReport ccR = (CostCenterReport) itCC.next();
			ccR = ccR.makeCopy();
			invoiceLineVarious.getAllCostCenterReportLines().add(ccR);
		}
		invoiceLineVarious.setAllCostCenterInvoiceLines(new ArrayList<CostCenterInvoiceLine>());					
		itCC = ccInvoiceLines[taxType].iterator();
		while (itCC.hasNext()) {

			CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine) itCC.next();
			ccIL = ccIL.makeCopy();
			invoiceLineVarious.getAllCostCenterInvoiceLines().add(ccIL);
		}
		return invoiceLineVarious;
	}
	
	/**
	 * Return the first eleven characters from description
	 * @param descr
	 * @return description with maxim 11 characters
	 */
	private String getInvoiceLineVariousDescription(String descr) {
		// Exactly 11 characters or more are cut to 11; null is returned as null.
		if (descr != null && descr.length() >= 11) {
			descr = descr.substring(0, 11);
		}
		
		return 	descr;
	}

	private void loadStateCityConty(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (invoiceHeader.getCustomer().getStates() != null) {
			pdStates.load(invoiceHeader.getCustomer().getStates());
		}
		if (invoiceHeader.getCustomer().getCityTaxAuthority() != null) {
			pdCityCounty.load(invoiceHeader.getCustomer().getCityTaxAuthority());
		}
		if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
			pdCityCounty.load(invoiceHeader.getCustomer().getCountyTaxAuthority());
		}
	}
	
	private void calculateAmountAndCCReportAndCCInvLines(InvoiceHeader invoiceHeader, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, double[] amount,
			double[] amountForState, ArrayList[] ccReportLines, ArrayList[] ccInvoiceLines) throws ServerArchipelException {
		// Filled by loadStatesTaxGroup in createTAXInvoiceLinesUS before this runs; without that
		// call the get returns null.
		List<TaxGroup>  suppressPerTaxGroup = suppressTaxesPerStatePerTaxGroup.get(invoiceHeader.getCustomer().getStates());
		
		List<InvoiceLine> invoiceLines = invoiceHeader.getInvoiceLines();
		for (InvoiceLine invoiceLine : invoiceLines) {
			if (invoiceLine.isExtend()) {
				if (invoiceLine.getTaxGroup() != null) {
					// The arrays have 4 slots, so an invoice line type tax type above 3 would
					// overflow them; slot 0 collects untaxed lines and is never turned into a tax
					// line.
					amount[invoiceLine.getInvoiceLineType().getTaxType()] += invoiceLine.getAmount();
				    // Lines whose tax group is suppressed in the customer's state still add to the
				    // city and county base but not to the state base; suppressPerTaxGroup must
				    // have been loaded by loadStatesTaxGroup for this state.
				    if (!suppressPerTaxGroup.contains(invoiceLine.getTaxGroup())) {
				    	amountForState[invoiceLine.getInvoiceLineType().getTaxType()] += invoiceLine.getAmount();
				    }
				}
			}
			// Cost center data is collected for every line, extended or not, into the slot of its
			// tax type.
			createCCReportAndCCInvoiceLines(ccrp, ccil, ccReportLines, ccInvoiceLines, invoiceLine);

		}
	}
	
	private void createInvLineTaxAndCCReportAndCCInvLines(InvoiceHeader invoiceHeader, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, double[] amount,
			double[] amountForState, ArrayList[] ccReportLines, ArrayList[] ccInvoiceLines) throws ServerArchipelException {

		List<TaxGroup>  suppressPerTaxGroup = suppressTaxesPerStatePerTaxGroup.get(invoiceHeader.getCustomer().getStates());
		
		List<InvoiceLine> invoiceLines = invoiceHeader.getInvoiceLines();
		InvoiceLineTaxGenerator taxPerInvoiceLine = Main.getBean(InvoiceLineTaxGenerator.class);
		for (InvoiceLine invoiceLine : invoiceLines) {
			taxPerInvoiceLine.createUSTaxes(invoiceHeader, amount, amountForState, suppressPerTaxGroup, invoiceLine);
			createCCReportAndCCInvoiceLines(ccrp, ccil, ccReportLines, ccInvoiceLines, invoiceLine);

		}
	}
		
	private void createCCReportAndCCInvoiceLines(CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, ArrayList[] ccReportLines, ArrayList[] ccInvoiceLines, InvoiceLine invoiceLine) throws ServerArchipelException {
		
		if (invoiceLine.getAllCostCenterReportLines() == null) {
			// Lines without cost center data loaded yet are read from storage by their ID and
			// cached on the line.
			invoiceLine.setAllCostCenterReportLines(pdInvoiceLine.getCostCenterReportLines(invoiceLine.getID()));
		}
		Iterator<CostCenterReport> itCCLines = invoiceLine.getAllCostCenterReportLines().iterator();
		while (itCCLines.hasNext()) {
			
			CostCenterReport ccR = itCCLines.next();
			ccrp.insertOrUpdateCostCenterReport((ArrayList<CostCenterReport>)ccReportLines[invoiceLine.getInvoiceLineType().getTaxType()], ccR.getCostCenter(), ccR.getYear(), ccR.getWeek(), ccR.getAmount()); 
		}		
		
		if (invoiceLine.getAllCostCenterInvoiceLines() == null) {
			invoiceLine.setAllCostCenterInvoiceLines(pdInvoiceLine.getCostCenterInvoiceLines(invoiceLine.getID()));
		}
		Iterator<CostCenterInvoiceLine> itCCILines = invoiceLine.getAllCostCenterInvoiceLines().iterator();
		while (itCCILines.hasNext()) {
			
			CostCenterInvoiceLine ccIL = itCCILines.next();
			ccil.insertOrUpdateCostCenterInvoice((ArrayList<CostCenterInvoiceLine>) ccInvoiceLines[invoiceLine.getInvoiceLineType().getTaxType()], ccIL.getCostCenter(), ccIL.getAmount());
     	}	
		
	} 

	public boolean existLinesTaxable(List<?> invoiceLines) {
	
		boolean existLines = false; 
		InvoiceLine invoiceLine;
		
		Iterator<?> it = invoiceLines.iterator();
		while (it.hasNext()) {
			invoiceLine = (InvoiceLine) it.next();
			if (invoiceLine.getInvoiceLineType().getTaxType() > 0) {
				existLines = true;
				break;
			}
		}
		return existLines;
	}
	
	protected void loadStatesTaxGroup(States states) 
			 								throws ServerArchipelException {
	
		// Caches the suppressed tax groups per state for the life of this prototype bean, so each
		// state is read once.
		if (suppressTaxesPerStatePerTaxGroup.containsKey(states)) return; 
	
		List<TaxGroup> suppressPerTaxGroup = pdTaxDefinition.getTaxGroupsToSuppress(states);
		
		suppressTaxesPerStatePerTaxGroup.put(states, suppressPerTaxGroup);
	}

	
	protected void createTAXInvoiceLinesEU(AbstractCustomerInvoiceGenerator<?> 
	                                                                  customerInvoiceGenerator,
	                                                     InvoiceHeader invoiceHeader)
	                                                     throws ServerArchipelException {
		//verify if line tax module is on
		boolean hasINVOICELINETAX = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.INVOICELINETAX);
		//is customer taxable
    	if(!invoiceHeader.getCustomer().isTaxable()) {
    		return;
    	}
   	    //check if exists taxable country
    	Country     taxableCountry = customerInvoiceGenerator.getInvoiceEntities( ).getTaxableCountry();
    	if (taxableCountry == null) {
    		return;
    	}
    	
    	//load invoice line type
    	if (invoiceLineType == null) {
			invoiceLineType  = invoiceEntities.getInvoiceLineTypes();
		}
    	
		//costcenter reports and costcenter invoices
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		//rounding methode
	    int roundTotalAmntInvoice = customerInvoiceGenerator.getSettingOrModule().getRoundTotalAmntInvoice();
		// With the invoice currency module the customer currency's rounding method replaces the
		// system setting.
		if(custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICECURRENCY))
			roundTotalAmntInvoice = invoiceHeader.getCustomer().getCurrency().getRoundingMethod();
		//verify if exist invoice line
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}
		
		HashMap<String,ArrayList<InvoiceLine>> invLinesTaxed = new HashMap<String,ArrayList<InvoiceLine>>();
		//go through the invoice lines
		InvoiceLine invoiceLine;
		Iterator<?> it = invoiceHeader.getInvoiceLines().iterator();
		while (it.hasNext()) {
			invoiceLine = (InvoiceLine) it.next();
			//verify if the line has a tax group assigned and is extend
			if ((invoiceLine.getTaxGroup() != null) && invoiceLine.isExtend()) {
				// Lines are grouped by group code, so distinct group objects with one code share
				// one tax line.
				ArrayList<InvoiceLine> invLines = invLinesTaxed.get(invoiceLine.getTaxGroup().getCode());
				if (invLines == null) {
					invLines = new ArrayList<InvoiceLine>();
				}
				invLines.add(invoiceLine);
				invLinesTaxed.put(invoiceLine.getTaxGroup().getCode(), invLines);
			}
		}
		

		for (Map.Entry<String, ArrayList<InvoiceLine>> entry : invLinesTaxed.entrySet()) {
            String taxGroup = entry.getKey();
            ArrayList<InvoiceLine> invLines = entry.getValue();
    		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<CostCenterReport>();
    		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<CostCenterInvoiceLine>();
            
    		TaxGroup foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup,invoiceHeader.getCustomer().getCountry().getID());
			if (foundTaxGroup == null) {
				throw new ServerArchipelException(res.getString("Tax_group1") + " " +
						taxGroup + " " + res.getString("not_defined1"),
						 res.getString("Tax_group1") + " " + taxGroup + " " + res.getString("not_defined1"));
			}

			double   factor   = foundTaxGroup.getActiveTaxRate(invoiceHeader.getEndDate());
			boolean createTaxLineForZeroPercentage = false;
			// For these database codes a tax line is written even at a 0 percent rate, as long as
			// the base is non-zero.
			if (AppServer.getInstance().getDatabaseCode() != null && ("LTS".equals(AppServer.getInstance().getDatabaseCode()) 
																|| "CIW".equals(AppServer.getInstance().getDatabaseCode())))
				createTaxLineForZeroPercentage =  true;
    		double   overAmount = processTax(customerInvoiceGenerator, invLines, costCenterReportLines, costCenterInvoiceLines, factor, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			if (invoiceHeader.getDebtor() != null && 
					invoiceHeader.getDebtor().getCountry() != null && 
					"BE".equals(invoiceHeader.getDebtor().getCountry().getCode()) &&
					invoiceHeader.getCreditLimitPerc() != 0)
				overAmount = overAmount - (overAmount * invoiceHeader.getCreditLimitPerc() / 100);

    		// No tax line is written for a zero base, even when a zero rate is allowed.
    		if (((factor != 0) || createTaxLineForZeroPercentage) && (overAmount != 0))
    		{
    			customerInvoiceGenerator.write_debugMessage(4, "TaxGroup: " + taxGroup + ", percentage" + "=" + factor + ", overAmount" + "=" + overAmount);
    			
   				// With the line-tax module the summed amounts are already tax amounts, so they are
   				// used as they are; otherwise tax = base * factor / 100, e.g. 250.00 at 21 gives
   				// 52.50 before rounding.
   				double amount = hasINVOICELINETAX ? overAmount : (overAmount * factor / 100);
       			if (roundTotalAmntInvoice == 3){
       				amount = ABSNumberUtils.round(amount,0);
       			}	
       			else {
       				amount = ABSNumberUtils.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
       			}
        		// This overload takes the over amount, rate and computed tax amount in separate
        		// positions.
        		InvoiceLine invoiceLine1 = createVariousInvoiceLine(invoiceHeader, taxGroup, foundTaxGroup.getDescription(), 0.0, overAmount, factor, amount, 0.0, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);
       
    			// Cost center reports are always rounded here, whatever the rounding setting.
    			ccrp.processCostCenterReport(costCenterReportLines, (factor) / 100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, false, roundTotalAmntInvoice == 3, 1.0);
    			ccil.processCostCenterInvoice(costCenterInvoiceLines, (factor) / 100.0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1,roundTotalAmntInvoice == 3, 1.0);
    			invoiceLine1.setAllCostCenterReportLines(costCenterReportLines);
    			invoiceLine1.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
    		}
        }
		//deallocate Hash map
        invLinesTaxed.clear();
        invLinesTaxed = null;
		
		
	}
	
	public HashMap<Integer, ArrayList<TaxGroup>> getStatesTaxGroups(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, 
																		  InvoiceHeader invoiceHeader,
																		  String taxDefinition)
															throws ServerArchipelException {
		Map<Integer,InvoiceLineType>   invoiceLineTypes  =  customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes();
		
		HashMap<Integer, ArrayList<TaxGroup>>   allowedTaxGroups = new HashMap<Integer, ArrayList<TaxGroup>>();
		//load state's tax groups
		if (taxDefinition.equals(TAX_US) && invoiceHeader.getCustomer().getStates() != null) {
			for (Integer i : invoiceLineTypes.keySet()){
				allowedTaxGroups.put(i,pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), i.longValue()));
			}  
		}
		
		return allowedTaxGroups;
	}

	public void createTAXInvoiceLinesForClientInvoice(AbstractCustomerInvoiceGenerator<?> custInvGen,
            													InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Keep the same act as in EU
		createTAXInvoiceLinesEU(custInvGen, invoiceHeader);
	}
}
