/*
 * Creates a credit invoice that mirrors an existing invoice and marks the original as credited.
 * addManualCreditInvoiceHeader drives the flow. It optionally runs createCreditInvoice, which
 * loads child rows onto the original lines, builds and saves a credit header, and recreates the
 * extended lines that are not of type 16 with their children. It then recreates the type-16 lines
 * using amounts summed in the first pass, rebuilds Vertex tax lines and updates header totals.
 * Afterwards the original's credited flag is stored and, with settlement active, contract install,
 * start and end dates are adjusted. Module and setting flags read once in initialize decide which
 * of these branches run.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.InvoiceHeaderCreator;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineCurrency;
import obvatia.dal.billing.IPDInvoiceLineExtraInfo;
import obvatia.dal.billing.IPDInvoiceLineTax;
import obvatia.dal.billing.IPDInvoiceLineVariousCurrency;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so the session and the flags captured
 * in initialize belong to that instance and reflect the state at the moment it was created.
 */
@Service
@Scope("prototype")
public class CreditInvoiceService {
	
	//	fields
	private Session session;
	
	//	data access
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDCurrency pdCurrency;
	private IPDCustomer pdCustomer;
	private IPDAddress pdAddress;
	private IPDCostCenter pdCostCenter;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDInvoiceLineCurrency pdInvoiceLineCurrency;
	private IPDInvoiceLineVariousCurrency pdInvoiceLineVariousCurrency;
	private IPDInvoiceLineTax pdInvoiceLineTax;
	private IPDStatus pdStatus;
	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private IPDTaxGroup pdTaxGroup;
	private IPDInvoiceLineExtraInfo pdInvoiceLineExtraInfo;
	private IPDSpecialCharge pdSpecialCharge;
	private IPDContractCustomer pdContractCustomer;
	private IPDContract pdContract;
	
	//	flags
	private boolean isCustomerHPL;
	/**
	 * These module flags are read once in initialize and then gate the currency, line tax and
	 * Vertex branches in every method below.
	 */
	private boolean hasInvoiceCurrency;
	private boolean hasInvoiceLineTax;
	private boolean hasVertexTax;
	/**
	 * Overwritten in initialize; while false, updateContractDates does nothing at all.
	 */
	private boolean settlementActive = false;
	
	/**
	 * Runs once after construction. The session captured here supplies the processing business
	 * unit for every credit line this instance creates later.
	 */
	@PostConstruct
	public void initialize() throws ServerArchipelException {
		session = AppServer.getCurrentSession();
		// True only when the database code is exactly "HPL". That turns on tax code renaming for
		// every credit line and turns off the partial-credit tax and header recalculation.
		isCustomerHPL = AppServer.getInstance().getDatabaseCode() != null &&
		"HPL".equals(AppServer.getInstance().getDatabaseCode());
		hasInvoiceCurrency = AppServer.getInstance().hasModule(ABSModules.INVOICECURRENCY);
		hasInvoiceLineTax = AppServer.getInstance().hasModule(ABSModules.INVOICELINETAX);
		hasVertexTax = AppServer.getInstance().hasModule(ABSModules.VERTEXTAX);
		
		settlementActive = AppServer.getBooleanSettingValue("SETTLEMENTACTIVE");
	}
	
	//	public methods	
	
	public long addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean createCreditInvoice, List<String> childComments,
											  ReasonCode creditReasonCode) throws ServerArchipelException {
		// Convenience overload for a full credit: it delegates with isPartlyCredited set to false.
		return this.addManualCreditInvoiceHeader(
				originalInvoiceHeader,
				restoreCutOff,
				createCreditInvoice,
				childComments,
				false,
				creditReasonCode);
	}
	
	/**
	 * Returns the new credit header ID, or -1 when createCreditInvoice is false. The credited flag
	 * and the contract dates are updated in either case, so the original can be marked credited
	 * without creating a credit invoice.
	 */
	public long addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader,
			boolean restoreCutOff, boolean createCreditInvoice, List<String> childComments, boolean isPartlyCredited,
			ReasonCode creditReasonCode) throws ServerArchipelException {
		
		long creditInvoiceHeaderID = -1;
		if(createCreditInvoice){
			//create the credit for the current selected invoice header	
			creditInvoiceHeaderID = this.createCreditInvoice(
					originalInvoiceHeader,
					childComments,
					isPartlyCredited,
					creditReasonCode);	
		}
		
		// The flag becomes 2 when the cut-off is restored and 1 otherwise, and 3 overrides both
		// for a partial credit. For example, restoreCutOff true with isPartlyCredited true stores
		// 3.
		if(restoreCutOff){
			originalInvoiceHeader.setCredited(2);
		}else{
			originalInvoiceHeader.setCredited(1);
		}
		
		if(isPartlyCredited){
			originalInvoiceHeader.setCredited(3);
		}
		// Only the credited column is written here. Contract dates are adjusted after it, so the
		// date lookups run once this invoice already carries its new credited value.
		pdInvoiceHeader.updateCredited(originalInvoiceHeader.getID(), originalInvoiceHeader.getCredited());
		this.updateContractDates(originalInvoiceHeader);

		return creditInvoiceHeaderID;
	}
	
	/**
	 * Works only with settlement active. It moves the contract customer's install date off the
	 * credited invoice, then hands over to the contract start and end date update.
	 */
	private void updateContractDates(InvoiceHeader originalInvoiceHeader) throws ServerArchipelException{
		/* the data will be updated for settlement active only */
		if(settlementActive){
			Map<Long, Date> contractAndInstallDate = pdContractCustomer.getContractCustomerInstallDate(originalInvoiceHeader.getID(), 
					originalInvoiceHeader.getInvoiceDate());
			// Only the first key of the returned map is used. A non-null map must hold an entry,
			// because next() is called without a check. A null map gives ID 0 and therefore a null
			// install date.
			long contractCustomerID = contractAndInstallDate != null ? contractAndInstallDate.keySet().iterator().next() : 0;
			Date installDate = contractCustomerID > 0 ? contractAndInstallDate.get(contractCustomerID) : null;
			
			// When the credited invoice's date equals the install date, the install date moves to
			// the oldest settled invoice found for that invoice's customer. If none is found, it
			// is cleared to SQL NULL.
			if (ABSDateUtils.compareSQLDates(originalInvoiceHeader.getInvoiceDate(), installDate) == 0){
				Date foundInvoiceDate = pdInvoiceHeader.getOldestSettledInvoiceForCustomerByInvoiceID(originalInvoiceHeader.getID());
				if (foundInvoiceDate != null){
					pdContractCustomer.updateColumn("CONTRACTCUSTOMER", "INSTALLDATE", contractCustomerID, foundInvoiceDate);
				}else{
					pdContractCustomer.updateColumn("CONTRACTCUSTOMER", "INSTALLDATE", contractCustomerID, null, Types.DATE);
				}
			}
			
			// Runs whether or not the install date changed, but only inside the settlement-active
			// branch.
			this.updateContractStartEndDates(originalInvoiceHeader);
		}
	}
	
	private void updateContractStartEndDates(InvoiceHeader originalInvoiceHeader) throws ServerArchipelException{
		// Only a setting value of exactly 1 activates each check; any other value leaves that date
		// untouched.
		int ssContractStartDateControl=AppServer.getIntSettingValue("CONTRACTSTARTDATECONTROL");
		int ssContractEndDateControl=AppServer.getIntSettingValue("CONTRACTENDDATECONTROL");
		if(ssContractStartDateControl==1 || ssContractEndDateControl == 1) {
			// Looks up the customer's primary contract valid on the invoice date and loads only
			// its minimal info.
			ContractDTO contractDTO = pdContract.getContractMinimalInfo(pdContract.
					getPrimaryContractForCustomerID(originalInvoiceHeader.getCustomer().getID(), originalInvoiceHeader.getInvoiceDate()));
			// Dates move only when the contract starts on the credited invoice's date. A null
			// contract or a different start date leaves the contract as it is.
			if(contractDTO != null && ABSDateUtils.compareSQLDates(originalInvoiceHeader.getInvoiceDate(), contractDTO.getStartDate()) == 0){
				Date foundInvoiceDate = pdInvoiceHeader.getOldestInvoiceDateForAllContractCustomers(originalInvoiceHeader.getID(), originalInvoiceHeader.getInvoiceDate());
				if (foundInvoiceDate != null){
					// The two booleans tell the data layer which of start and end date to set from
					// the oldest invoice date found. When no such date exists, nothing is written.
					pdContract.updateContractDates(contractDTO, 
							ABSDateUtils.fromDateToLong(foundInvoiceDate), ssContractStartDateControl == 1, ssContractEndDateControl == 1);
				}
			}
		}
	}
	
	//	private methods
	
	private long createCreditInvoice(InvoiceHeader originalInvoiceHeader,
			List<String> childComments, boolean isPartlyCredited, ReasonCode creditReasonCode) throws ServerArchipelException{
		
		// Order matters: cost center, report, addition, currency and tax rows are attached to the
		// original lines before createCreditInvoiceHeader makes the credit copy from this header.
		this.loadInvoiceLineInfo(originalInvoiceHeader);
		
		this.loadInvoiceHeaderCurrencies(originalInvoiceHeader);
		
		// One maintenance bean serves the whole credit. It receives the currencies set below, and
		// its spChargeAppliedToSpChargeInvLine is read while the special charge lines are
		// processed.
		InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
		
		//resetting the child data and generate a blank credit invoice header
		InvoiceHeader creditInvoiceHeader = this.createCreditInvoiceHeader(
				originalInvoiceHeader,
				childComments,
				invoiceManualMaintenance,
				creditReasonCode);
		
		Iterator itInvLines;
		ArrayList<Currency> currencies = null;
		
		// The list holds, in this order, the header currency, the customer's invoice currency and
		// the plant currency of the invoicing business unit. It stays null when the currency
		// module is off or the credit header has no currencies, and it is passed on as is to the
		// tax group update.
		if(hasInvoiceCurrency && creditInvoiceHeader.getAllInvoiceHeaderCurrencies() != null){
			this.createInvoiceHeaderCurrencies(creditInvoiceHeader);
			
			Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(creditInvoiceHeader.getInvoiceBusinessUnit().getID());
			invoiceManualMaintenance.setCustomerInvoiceCurrency(creditInvoiceHeader.getCustomer().getInvoiceCurrency());
			invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
			
			currencies = new ArrayList<Currency>();
			currencies.add(creditInvoiceHeader.getCurrency());
			currencies.add(creditInvoiceHeader.getCustomer().getInvoiceCurrency());
			currencies.add(plantCountryCurrency);
		}
		
		// Per-credit caches for the HPL renaming. Each tax group code is looked up in the database
		// at most once per credit invoice, whether it was found or not.
		Map<String, Boolean> taxCodesPerCustomer = new HashMap<String, Boolean>();
		Map<String, String> taxDescrPerTaxGroupCode = new HashMap<String, String>();
		// Sums, for each non-fixed special charge, the amounts of the recreated lines that carry
		// it. For example, lines of 100 and 50 that both carry charge X leave X mapped to 150,
		// which later becomes the base for X's percentage.
		Map<SpecialCharge, Double> overAmountPerSpecialCharge = new HashMap<SpecialCharge, Double>();
		int noOfSpecialChargeInvoiceLine = 0;
		
		if(creditInvoiceHeader.getInvoiceLines() != null){
			itInvLines = creditInvoiceHeader.getInvoiceLines().iterator();
			//invoice lines
			while (itInvLines.hasNext()) {
				InvoiceLine invLine = (InvoiceLine) itInvLines.next();
				
				// Runs for every line, including type-16 lines and lines that are not recreated,
				// so codes are renamed before any line is stored.
				processingForCustomerHPL(originalInvoiceHeader,
										 taxCodesPerCustomer,
										 taxDescrPerTaxGroupCode,
										 invLine);
			 				
				//rebuilding the phisical invoice lines
				if(invLine.isExtend() && invLine.getInvoiceLineType().getID() != 16){
					
					invLine.setInvoiceHeader(creditInvoiceHeader);
					
					//store invoice line minimal info. used in crediting
					if(invLine.getProcessingBusinessUnit() == null){
						// A line without a processing business unit takes the session's current
						// one, so every stored credit line has a value.
						invLine.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
					}
					
					// The original ID has to be kept before create replaces it. It links the
					// original line to its credit line and is the source for copying Vertex rows.
					long origInvoiceLineID = invLine.getID();
					
					invLine.setID(pdInvoiceLine.create(invLine));
					pdInvoiceLine.updateCreditInvoiceLine(origInvoiceLineID, invLine.getID());
					
					//create costcenter invoice lines
					pdInvoiceLine.createCostCenterInvoiceLines(invLine.getID(), invLine.getAllCostCenterInvoiceLines());
					pdInvoiceLine.createCostCenterReport(invLine.getID(), invLine.getAllCostCenterReportLines());
					pdInvoiceLine.createInvoiceLineAddition(invLine.getID(), invLine.getAllInvoiceLineAdditions());
					pdInvoiceLine.createCostReportExtraInfo(invLine.getID(), invLine.getAllCostReportExtraInfoLines());
					
					this.copyInvoiceLineInfoForVertex(
							invLine,
							origInvoiceLineID,
							isPartlyCredited);	
					
					this.createInvoiceLineCurrency(invLine);
					
					// Tax group lines and the header update run only for a partial credit outside
					// HPL, and only when the original's parent ID is -999 or equal to its own ID.
					if(isPartlyCredited && !isCustomerHPL){
						if(originalInvoiceHeader.getParentInvoiceHeaderID() == -999 ||
						   originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()){
							this.createOrUpdateTaxGroupLines(currencies, invLine,invoiceManualMaintenance);							
							pdInvoiceHeader.storeUS(creditInvoiceHeader);
						}
					}
					
					//populate overAmountPerSpecialCharge
					if(invLine.getAllSpecialCharges() != null){
						// Fixed-amount charges are left out, so they never appear as keys and are
						// handled through the fallback in processingForSpecialChargeLines.
						invLine.getAllSpecialCharges()
							.stream()
							.filter(specialCharge -> !specialCharge.isFixedAmount())
							.forEach(specialCharge ->
								overAmountPerSpecialCharge.put(specialCharge, overAmountPerSpecialCharge.getOrDefault(specialCharge, 0.0) + invLine.getAmount())
							);
					}
				}else {
					if(invLine.getInvoiceLineType().getID() == 16)
						noOfSpecialChargeInvoiceLine ++;
				}
			}
			
			// Must come after the loop, because the percentage amounts depend on the totals
			// collected in overAmountPerSpecialCharge and on the count of type-16 lines.
			this.processingForSpecialChargeLines(
					originalInvoiceHeader,
					isPartlyCredited,
					creditInvoiceHeader,
					currencies,
					overAmountPerSpecialCharge,
					noOfSpecialChargeInvoiceLine,
					invoiceManualMaintenance);			
			
			// Runs after every line exists, so the Vertex service computes tax lines for the
			// complete credit.
			this.createTaxLinesForVertex(creditInvoiceHeader);
			
			this.updateInvoiceHeader(
					isPartlyCredited,
					invoiceManualMaintenance,
					creditInvoiceHeader);
		}
		// The ID is returned even when the copy has no lines; in that case only the header was
		// created.
		return creditInvoiceHeader.getID();
	}

	/* recalculates the header totals and currencies of a partly credited invoice */
	private void updateInvoiceHeader(boolean isPartlyCredited,
			InvoiceManualMaintenance invoiceManualMaintenance,
			InvoiceHeader creditInvoiceHeader) throws ServerArchipelException {
		// Applies only to a partial credit outside HPL. The header is reloaded before the currency
		// rows are rebuilt, so they use the amounts just stored.
		if(isPartlyCredited && !isCustomerHPL){
			pdInvoiceHeader.updateInvoiceHeaderAmounts(creditInvoiceHeader, true, false, true, false);
			if(hasInvoiceCurrency){
				pdInvoiceHeader.load(creditInvoiceHeader);
				invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(creditInvoiceHeader, false);
			}
		}
	}
	
	/**
	 * Does nothing without Vertex. Otherwise it copies the extra info rows and the tax rows from
	 * the original line to the credit line, using the special charge variant of the tax copy for a
	 * partly credited percentage charge line.
	 */
	private void copyInvoiceLineInfoForVertex(
			InvoiceLine invLine,
			long origInvoiceLineID,
			boolean isPartlyCredited) throws ServerArchipelException{
		
		if(hasVertexTax){
			
			boolean isPartlyCreditedForPercentageSpecialChargeLine =
					isPartlyCreditedForPercentageSpecialChargeLine(invLine, isPartlyCredited);
			
			pdInvoiceLineExtraInfo.copyLinesForCreditInvoice(
					origInvoiceLineID,
					invLine.getID(),
					isPartlyCreditedForPercentageSpecialChargeLine);
			
			if(isPartlyCreditedForPercentageSpecialChargeLine){
				pdInvoiceLineTax.copyLinesForCreditInvoiceSpecialChargeLine(
						origInvoiceLineID,
						invLine.getID());
			}else{
				pdInvoiceLineTax.copyLinesForCreditInvoice(
						origInvoiceLineID,
						invLine.getID());
			}
		}		
	}
	
	/**
	 * True only for a partial credit of a type-16 line whose code is a percentage special charge.
	 * The database lookup is skipped for every other line type.
	 */
	private boolean isPartlyCreditedForPercentageSpecialChargeLine(
			InvoiceLine invLine, boolean isPartlyCredited) throws ServerArchipelException {
		
		boolean hasPercentageSpecialCharge = false;
		
		if(invLine.getInvoiceLineType().getID() == 16){
			hasPercentageSpecialCharge = pdSpecialCharge.isPercentageSpecialCharge(invLine.getCode());
		}
		return (isPartlyCredited && hasPercentageSpecialCharge);
	}
	
	private void createTaxLinesForVertex(InvoiceHeader creditInvoiceHeader)
			throws ServerArchipelException {
		
		// Runs only with Vertex active, after all lines of the credit exist.
		if(hasVertexTax){
			//delete the tax lines that are automatically added
			pdInvoiceLine.deleteTaxLinesForInvoiceHeader(creditInvoiceHeader.getID());
			Main.getBean(VertexCalculateTaxService.class).createInvoiceLinesForTypeTax(creditInvoiceHeader);
		}
	}
	
	/**
	 * Each copied currency row gets the credit header's ID before it is inserted, which ties the
	 * row to the new header.
	 */
	private void createInvoiceHeaderCurrencies(
			InvoiceHeader creditInvoiceHeader) throws ServerArchipelException {		
		
		for(InvoiceHeaderCurrency ihc : creditInvoiceHeader.getAllInvoiceHeaderCurrencies()){
			ihc.setID(creditInvoiceHeader.getID());
			pdInvoiceHeaderCurrency.create(ihc);
		}
	}

	private void loadInvoiceHeaderCurrencies(
			InvoiceHeader originalInvoiceHeader) throws ServerArchipelException {
		
		// Without the currency module the original keeps whatever header currencies it already
		// holds.
		if(hasInvoiceCurrency){
			originalInvoiceHeader.setAllInvoiceHeaderCurrencies(
					pdInvoiceHeaderCurrency.loadAll(originalInvoiceHeader.getID()));
		}
	}
	
	/**
	 * Without Vertex, tax group lines are maintained by the manual maintenance bean. With Vertex,
	 * tax lines come only from createTaxLinesForVertex.
	 */
	private void createOrUpdateTaxGroupLines(ArrayList<Currency> currencies,
			InvoiceLine invLine, InvoiceManualMaintenance invoiceManualMaintenance)
					throws ServerArchipelException {
		
		if(!hasVertexTax){
			invoiceManualMaintenance.createOrUpdateTaxGroupLines(invLine, true, true, null, currencies);
		}
	}
	
	/**
	 * Second pass over the credit lines that stores type-16 lines. For a partial credit it
	 * recalculates percentage charges from the amounts summed in the first pass.
	 */
	private void processingForSpecialChargeLines(
			InvoiceHeader originalInvoiceHeader, boolean isPartlyCredited,
			InvoiceHeader creditInvoiceHeader, ArrayList<Currency> currencies,
			Map<SpecialCharge, Double> overAmountPerSpecialCharge,
			int noOfSpecialChargeInvoiceLine,
			InvoiceManualMaintenance invoiceManualMaintenance)
					throws ServerArchipelException {
		
		PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
		
		// create the invoice line for the special charges
		Iterator itSCInvLines = creditInvoiceHeader.getInvoiceLines().iterator();
		while (itSCInvLines.hasNext()) {
			InvoiceLine invLine = (InvoiceLine) itSCInvLines.next();

			if (invLine.getInvoiceLineType().getID() == 16) {
			
				//when partly crediting several special charge lines, the line matching the
				//special charge applied to special charge lines is skipped
				if (!isPartlyCredited || (noOfSpecialChargeInvoiceLine <= 1)
						|| ((invoiceManualMaintenance
								.spChargeAppliedToSpChargeInvLine == null) || (!invLine.getCode()
										.equalsIgnoreCase(invoiceManualMaintenance
												.spChargeAppliedToSpChargeInvLine.getCode())))
				){
					
					long originalInvoiceLineID = invLine.getID();
					
					invLine.setInvoiceHeader(creditInvoiceHeader);

					//store invoice line minimal info. used in crediting
					invLine.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
					
					// The code is matched against the map keys. The amount is the summed base
					// times the line percentage divided by 100, rounded to the invoice amount
					// decimals. For example, a base of 150 at 10 percent with 2 decimals gives
					// 15.00.
					double amount = 0;
					double overAmount = 0;
					SpecialCharge currentSpecialCharge = null;
					Set<SpecialCharge> allSpecialCharges = overAmountPerSpecialCharge.keySet();
					for(SpecialCharge sp : allSpecialCharges) {
						if(sp.getCode().equals(invLine.getCode())) {
							currentSpecialCharge = sp;
							overAmount = overAmountPerSpecialCharge.get(sp);
							// The cast requires a type-16 line to be an InvoiceLineVarious; the
							// same holds for setOverAmount below.
							amount = ABSNumberUtils.round(overAmountPerSpecialCharge.get(sp) * ((InvoiceLineVarious)invLine).getPercentage()/100, 
									invLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals());
							break;
						}
					}
					
					//meaning that this is fixed amount special charge and isn't in map
					if(currentSpecialCharge == null) {
						overAmount = amount;
						amount = ABSNumberUtils.round(invLine.getAmount(), 
								invLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals());
					}
						
					// Only a partial credit replaces the copied amount and sets the over-amount; a
					// full credit keeps the copied values.
					if(isPartlyCredited){
						invLine.setAmount(amount);
						
						if(hasInvoiceLineTax){
							// Line taxes are rescaled only for percentage charges found in the
							// map, using the amount just set.
							if(currentSpecialCharge != null)
								this.updateSpChargeInvLineTax(invLine);
						}
						
						((InvoiceLineVarious)invLine).setOverAmount(overAmount);
					}
					
					// When the header has a cost center, default cost center records with zero
					// values are attached before the line is stored.
					if (creditInvoiceHeader.getCostCenter() != null){
						CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);  
						ccrp.createDefaultCostCenterRecords(invLine,
								creditInvoiceHeader.getCostCenter(),
								0, 0);
					}
					// Child rows are written only when present and non-empty, and the
					// original-to-credit link is written after them.
					invLine.setID(pdInvoiceLine.create(invLine));
					
					//create costcenter invoice lines
					if(invLine.getAllCostCenterInvoiceLines() != null && !invLine.getAllCostCenterInvoiceLines().isEmpty()){
						pdInvoiceLine.createCostCenterInvoiceLines(invLine.getID(), invLine.getAllCostCenterInvoiceLines());
					}
					
					if(invLine.getAllCostCenterReportLines() != null && !invLine.getAllCostCenterReportLines().isEmpty()){
						pdInvoiceLine.createCostCenterReport(invLine.getID(), invLine.getAllCostCenterReportLines());
					}
					
					pdInvoiceLine.updateCreditInvoiceLine(originalInvoiceLineID, invLine.getID());
					
					this.createInvoiceLineCurrency(invLine);
					
					this.copyInvoiceLineInfoForVertex(
							invLine,
							originalInvoiceLineID,
							isPartlyCredited);
					
					// Same parent condition as in the first pass. Customer special charges and
					// active price lists are reloaded before the applied charge line is updated
					// and the header is stored.
					if(isPartlyCredited && !isCustomerHPL){
						if(originalInvoiceHeader.getParentInvoiceHeaderID() == -999 ||
								   originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()){
							creditInvoiceHeader.getCustomer().setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(creditInvoiceHeader.getCustomer().getID()));
							ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(creditInvoiceHeader.getCustomer(), 10, invLine.getInvoiceHeader().getEndDate(), true);						
							
							invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(
									creditInvoiceHeader,
									true, true,
									specialChargePriceLists,
									isPartlyCredited);
							
							this.createOrUpdateTaxGroupLines(currencies, invLine, invoiceManualMaintenance);
							
							pdInvoiceHeader.storeUS(creditInvoiceHeader);
						}
					}
				}
			}
		}
	}
	
	private void createInvoiceLineCurrency(
			InvoiceLine invLine) throws ServerArchipelException{
		
		// Both currency collections come from loadInvoiceLineInfo and are written under the new
		// line ID; a null collection is skipped.
		if(hasInvoiceCurrency){
			//create invoice line currency
			if(invLine.getAllInvoiceLineCurrency() != null){
				pdInvoiceLine.createInvoiceLineCurrency(
						invLine.getID(),
						invLine.getAllInvoiceLineCurrency());
			}
			if(invLine.getAllInvoiceLineVariousCurrency() != null){
				pdInvoiceLine.createInvoiceLineVariousCurrency(
						invLine.getID(),
						invLine.getAllInvoiceLineVariousCurrency());
			}
		}		
	}
	
	private void processingForCustomerHPL(
			InvoiceHeader originalInvoiceHeader, 
			Map<String, Boolean> taxCodesPerCustomer,
			Map<String, String> taxDescrPerTaxGroupCode,
			InvoiceLine invLine) throws ServerArchipelException {
		
		// Only for HPL. A tax-type line gets "-" prefixed to its own code, and any other line gets
		// "-" prefixed to its tax group code when that code is not blank. For example, a tax line
		// with code V1 becomes "-V1". Without such a code the new code stays null and the line is
		// left unchanged.
		if(isCustomerHPL){					
			String newTaxGroupCode = null;
			if(invLine.getInvoiceLineType().getType() == InvoiceManualMaintenance.LINETYPE_TAX){
				newTaxGroupCode = "-" + invLine.getCode();
			}else if (invLine.getTaxGroup() != null && invLine.getTaxGroup().getCode() != null && !"".equals(invLine.getTaxGroup().getCode().trim())){					
				newTaxGroupCode = "-" + invLine.getTaxGroup().getCode();
			}					
			changeTaxCodeDescriptionOrCode(
					originalInvoiceHeader,
					taxCodesPerCustomer,
					taxDescrPerTaxGroupCode,
					invLine,
					newTaxGroupCode);
		}	
	}
	
	private InvoiceHeader createCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader,
			List<String> childComments, InvoiceManualMaintenance invoiceManualMaintenance,
			ReasonCode creditReasonCode) throws ServerArchipelException {
		
		// The copy is reset to an unsettled credit. Its invoice type becomes 2, web visibility and
		// its user and timestamp are cleared, and cash collected and the external print date are
		// reset further down.
		InvoiceHeader creditInvoiceHeader = originalInvoiceHeader.makeCreditCopy();
		creditInvoiceHeader.setStatus(this.getStatusUnsettled());
		creditInvoiceHeader.setInvoiceType(2);
		creditInvoiceHeader.setShowOnWeb(0);
		creditInvoiceHeader.setShowOnWebSystemUserId(0);
		creditInvoiceHeader.setShowOnWebTimestamp(null);
		
		// A non-null list must hold at least two entries: index 0 becomes the invoice comment and
		// index 1 the internal remark.
		if (childComments != null){
			creditInvoiceHeader.setInvoiceComments(childComments.get(0));
			creditInvoiceHeader.setInternalRemark(childComments.get(1));
		}
		
		// A reason object is created when missing so the credit reason code can always be
		// attached.
		if (creditReasonCode != null) {
			if (creditInvoiceHeader.getInvoiceHeaderReason() == null) {
				creditInvoiceHeader.setInvoiceHeaderReason(new InvoiceHeaderReason());
			}
			creditInvoiceHeader.getInvoiceHeaderReason().setCreditReasonCode(creditReasonCode);
		}

		//changing the customer to use his vist address.
		Customer customer=new Customer(originalInvoiceHeader.getCustomer().getID());
		pdCustomer.loadInfo(customer);
		pdAddress.loadInfo(customer.getVisitAddress());
		
		//corrections for the last minute problems
		invoiceManualMaintenance.refreshDBInfoForManualIH(creditInvoiceHeader.getCustomer().getID());
		
		// With settlement, the visit address is the invoice address and route data is cleared.
		// Without it, a split-up code selects a cost center, whose invoice address takes
		// precedence.
		if (invoiceManualMaintenance.isSettlementActive()){
			creditInvoiceHeader.setAddress(customer.getVisitAddress());
			creditInvoiceHeader.setDTORouteControl(null);
			creditInvoiceHeader.setDTORouteStop(null);
			creditInvoiceHeader.setRouteStop(null);
		}else{
			if (creditInvoiceHeader.getSplitUpCode() != null){
				setCostCenter(creditInvoiceHeader);
			}
			creditInvoiceHeader.setAddress(getInvoiceAddress(originalInvoiceHeader, creditInvoiceHeader, customer));
		}
		creditInvoiceHeader.setDeliveryAddress(customer.getVisitAddress());
		creditInvoiceHeader.setCashCollected(0);
		creditInvoiceHeader.setExternalPrintDate(null);
		
		// Billing info is created for the debtor when missing, so the load below always has an
		// object to fill.
		if(creditInvoiceHeader.getDebtor().getCustomerBillingInfo() == null){
			creditInvoiceHeader.getDebtor().setCustomerBillingInfo(
					new CustomerBillingInfo(creditInvoiceHeader.getDebtor().getID()));
		}
		pdCustomerBillingInfo.loadMinimalInfo(creditInvoiceHeader.getDebtor().getCustomerBillingInfo());
		
		// An original whose parent ID is anything other than -999 makes the credit join a
		// consolidated invoice.
		if(originalInvoiceHeader.getParentInvoiceHeaderID() != -999){
			creditInvoiceHeader.setAddtoConsolidatedInv(true);
		}
		// Without settlement the invoice number is set to -999.
		if(!invoiceManualMaintenance.isSettlementActive()){
			creditInvoiceHeader.setInvoiceNumber(-999);
		}
		
		long creditInvoiceHeaderID = -1;
		// The creator is tried only when lines exist. With the currency module, the header's
		// customer is first replaced by the freshly loaded one with its currency loaded. Any
		// exception is only logged, so the fallback below takes over.
		if (creditInvoiceHeader.getInvoiceLines() != null && !creditInvoiceHeader.getInvoiceLines().isEmpty()){
			//same data that is used manual invoices is used for the credit invoices
			//so there is no need to maintain 2 pieces of code for the same operations
			try {		
				if(hasInvoiceCurrency){
					invoiceManualMaintenance.setRoundTotalAmntInvoice(customer);
					if(customer.getInvoiceCurrency()!=null){
						pdCurrency.load(customer.getInvoiceCurrency());					
					}
					creditInvoiceHeader.setCustomer(customer);						
				}
				creditInvoiceHeaderID=Main.getBean(InvoiceHeaderCreator.class).createCreditInvoiceHeader(creditInvoiceHeader).getID();				
			}catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error when updating the invoice header info");
			}
		}
		
		//if nothing went correctly then we can use this code for saving the invoice
		//we will at least get what we needed - a blank invoice
		if(creditInvoiceHeaderID == -1){
			creditInvoiceHeaderID = pdInvoiceHeader.create(creditInvoiceHeader);
		}
		creditInvoiceHeader.setID(creditInvoiceHeaderID);
		
		return creditInvoiceHeader;
	}
	
	/**
	 * Finds the cost center by split-up code and customer. A failed lookup leaves the header's
	 * cost center as it was, while a failed load leaves the new cost center set but not loaded.
	 */
	private void setCostCenter(InvoiceHeader creditInvoiceHeader){
		String [] fieldNames ={"CODE", "CUSTOMER_ID"};
		Object [] values={creditInvoiceHeader.getSplitUpCode(), creditInvoiceHeader.getCustomer().getID()};
		long ccID=-1;
		try{
			ccID=HelperService.getIDByCode("COSTCENTER", "COSTCENTER_ID", Types.NUMERIC, fieldNames, values);
			creditInvoiceHeader.setCostCenter(new CostCenter(ccID));
			pdCostCenter.loadInfo(creditInvoiceHeader.getCostCenter());
		}catch(ServerArchipelException e){
			//nothing can be done here
		}
	}
	
	/**
	 * Order of precedence: the cost center's invoice address, then the customer's, then the
	 * debtor's. Only a non-null address is loaded, and the result can be null.
	 */
	private Address getInvoiceAddress(InvoiceHeader originalInvoiceHeader, InvoiceHeader creditInvoiceHeader, Customer customer) 
			throws ServerArchipelException{
		Address invAddress=customer.getInvoiceAddress();
		if(creditInvoiceHeader.getCostCenter()!=null && creditInvoiceHeader.getCostCenter().getInvoiceAddress()!=null){
			invAddress=creditInvoiceHeader.getCostCenter().getInvoiceAddress();
		}else if(invAddress==null){
			Customer debtor=new Customer(originalInvoiceHeader.getDebtor().getID());
			pdCustomer.loadInfo(debtor);
			invAddress=debtor.getInvoiceAddress();
		}
		if(invAddress != null){
			pdAddress.loadInfo(invAddress);
		}		
		return invAddress;
	}
	
	//loading any data that might be used in crediting the invoice lines
	private void loadInvoiceLineInfo(InvoiceHeader originalInvoiceHeader) throws ServerArchipelException{
		Iterator itInvLines;
		SelectionCriteria sc;
		
		if(originalInvoiceHeader.getInvoiceLines() != null){
			itInvLines = originalInvoiceHeader.getInvoiceLines().iterator();	
			while (itInvLines.hasNext()) {
				InvoiceLine invLine = (InvoiceLine) itInvLines.next();
				
				//costcenterinvoicelines
				invLine.setAllCostCenterInvoiceLines(
						pdInvoiceLine.getCostCenterInvoiceLines(
								invLine.getID()));
				
				//costcenterreport
				invLine.setAllCostCenterReportLines(pdInvoiceLine.getCostCenterReportLines(invLine.getID()));
				
				invLine.setAllCostReportExtraInfoLines(pdInvoiceLine.getCostReportExtraInfoLines(invLine.getID()));
				
				//invoicelineaddition
				invLine.setAllInvoiceLineAdditions(pdInvoiceLine.getInvoiceLinesAddition(invLine.getID()));
				
				//invoicelinecurrency
				sc = new SelectionCriteria();
				// The same criteria object is reused for the line tax query below, so both filter
				// on the same line ID.
				sc.addCondition("invoiceLine_id", SelectionCriteria.EQUAL, invLine.getID(), 9);					
				invLine.setAllInvoiceLineCurrency(pdInvoiceLineCurrency.getCollection(sc));
				
				//invoicelinevariouscurrency
				invLine.setAllInvoiceLineVariousCurrency(pdInvoiceLineVariousCurrency.loadAll(invLine.getID()));
				
				if(hasInvoiceLineTax){
					invLine.setInvoiceLineTaxes(pdInvoiceLineTax.getCollection(sc));
				}
			}
		}
	}
	
	//generates a new unsettled status
	private Status getStatusUnsettled() throws ServerArchipelException {
		// The status is filled from the database through the unique index of type "IN" and code
		// "1".
		Status status = new Status();
		status.setStatusType("IN");
		status.setCode("1");
		pdStatus.loadByUniqueIndex(status);
		return status;
	}
	
	/**
	 * Based on invoice line - amount(this already contains the percentage of the specialCharge) -> recalculate the amount of the invoice line tax
	 * This will be used only when crediting
	 * @param invoiceLine
	 */
	private void updateSpChargeInvLineTax(InvoiceLine invoiceLine){
		// Each tax amount is the line amount times the tax percentage divided by 100, rounded to
		// the invoice decimals. For example, 15.00 at 21 percent gives 3.15. A null tax list
		// leaves the line untouched.
		List<InvoiceLineTax> invLineTaxes = invoiceLine.getInvoiceLineTaxes();
		if (invLineTaxes == null) {
			return;
		}

		for(InvoiceLineTax ilt : invLineTaxes) {
			double amountInvLineTax = ABSNumberUtils.round(invoiceLine.getAmount() * ilt.getPercentage() / 100,
					invoiceLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals());

			ilt.setAmount(amountInvLineTax);
		}
	}
	
	/**
	 * Method will change Tax Code or Description respecting the calculated new
	 * tax code (input) this must be the tax code used for a specific customer.
	 * 
	 * @param originalInvoiceHeader
	 * @param taxCodesPerCustomer
	 * @param taxDescrPerTaxGroupCode
	 * @param invLine
	 * @param newTaxGroupCode
	 * @throws ServerArchipelException
	 */
	private void changeTaxCodeDescriptionOrCode(
			InvoiceHeader originalInvoiceHeader,
			Map<String, Boolean> taxCodesPerCustomer,
			Map<String, String> taxDescrPerTaxGroupCode,
			InvoiceLine invLine, String newTaxGroupCode) throws ServerArchipelException{
		
		if(newTaxGroupCode == null){
			return;
		}
		// A cached value decides without a query. On first sight of a code, the tax group is
		// looked up by code and the customer's country, whether it was found is cached, and the
		// description is cached only when it was found.
		Boolean isDefinedPerCustomer = taxCodesPerCustomer.get(newTaxGroupCode);
		boolean changeTaxCode = (isDefinedPerCustomer != null) && isDefinedPerCustomer;
		
		if(isDefinedPerCustomer != null){
			if(isDefinedPerCustomer){
				changeTaxCode = true;
			}
		}else{
			TaxGroup newTaxGroup = pdTaxGroup.getTaxGroupForCode(
					newTaxGroupCode, 
					originalInvoiceHeader.getCustomer().getCountry().getID());
			
			taxCodesPerCustomer.put(newTaxGroupCode, newTaxGroup != null);						
			if(newTaxGroup != null){
				taxDescrPerTaxGroupCode.put(newTaxGroupCode, newTaxGroup.getDescription());
				changeTaxCode = true;
			}
		}
		if(changeTaxCode){
			String newTaxGroupDescr = taxDescrPerTaxGroupCode.get(newTaxGroupCode);
			// A tax-type line takes the new code and, when cached, the description. Any other line
			// only has its tax group code replaced. That tax group is non-null here, because the
			// new code is built from it.
			if(invLine.getInvoiceLineType().getType() == InvoiceManualMaintenance.LINETYPE_TAX){
				invLine.setCode(newTaxGroupCode);
				if(newTaxGroupDescr != null){
					invLine.setDescription(newTaxGroupDescr);
				}
			}else{
				invLine.getTaxGroup().setCode(newTaxGroupCode);
			}
		}
	}
}
