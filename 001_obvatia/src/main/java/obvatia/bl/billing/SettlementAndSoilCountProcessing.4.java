package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {
	ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");
	private Session session = AppServer.getCurrentSession();
	
	private IPDInvoiceLine pdInvoiceLine;
	private IPDARTransaction pdARTransaction;
	private IPDARTransactionType pdARTransactionType;
	private IPDTaxGroup pdTaxGroup;
	private IPDWearerInventory pdWearerInventory;
	private IPDCreditCardTransaction pdCreditCardTransaction;
	private IPDCashApplication pdCashApplication;
	// turnover groups per invoice line type
	private Map<Integer, TurnoverGroup> turnoverGroupsPerLineTypes;
	private boolean isUseTurnoverGroup;
	private boolean isTaxDefinitionUS;
	private boolean hasVariableServices;
	
	/**
	 * Records a credit card transaction for the invoice and its AR transaction. It has status 0
	 * and no export timestamp, and uses the debtor's billing profile and the current business
	 * unit's merchant.
	 */
	private void createCreditCardTransaction(InvoiceHeader invoice, ARTransaction ar) throws ServerArchipelException {
		CreditCardTransaction cct = new CreditCardTransaction();
		cct.setCreationDate(new Date(System.currentTimeMillis()));
		cct.setBusinessUnit(session.getCurrentBusinessUnit());
		cct.setOrigin(5);
		cct.setInvoiceHeader(invoice);
		cct.setArtransaction(ar);
		cct.setProfileNumber(invoice.getCustomer().getDebtor().getCustomerBillingInfo().getProfileNumber());
		cct.setMerchantID(session.getCurrentBusinessUnit().getMerchantId());
		cct.setStatus(0);
		cct.setLastExportTimestamp(null);
		pdCreditCardTransaction.create(cct);
	}

	/**
	 * Posts an open credit AR transaction for the invoice's payment, billed to the debtor. The
	 * invoice number is only carried in the remit identification, not in the invoice link.
	 */
	private ARTransaction createARTransactionForPaymentWhenPaymentIsNotClosed(InvoiceHeader invoice)
			throws ServerArchipelException {
		// Post the ARTransaction
		ARTransaction ar = new ARTransaction();
		ar.setBusinessUnit(session.getCurrentBusinessUnit());
		ar.setBillToCustomerLinK(new CustomerLink(invoice.getCustomer().getDebtor().getID()));
		ar.setDelToCustomerLink(null);
		ar.setArtransactionDate(invoice.getInvoiceDate());
		ar.setDebitCredit("C");
		ARTransactionType arTransactionType = new ARTransactionType(pdARTransactionType.getARTransactionTypeID("C", 5));
		ar.setARTransactionType(arTransactionType);
		ar.setCurrency(invoice.getCustomer().getDebtor().getCurrency());
		// The payment discount is a percentage of the amount to pay, rounded to the currency's
		// invoice decimals before it is subtracted. Example: 200.00 at 2.5 % with two decimals
		// posts 195.00.
		if (invoice.getPaymentDiscount() == 0.00)
			ar.setAmount(invoice.getPayThisAmount());
		else
			ar.setAmount(invoice.getPayThisAmount() - 
								ABSNumberUtils.round(invoice.getPayThisAmount() * (invoice.getPaymentDiscount()/100.00), 
													 ar.getCurrency().getInvoiceAmountDecimals()));
		ar.setRoute(null);
		ar.setPaymenttype(invoice.getCustomer().getDebtor().getPaymentMethod());
		ar.setRemitIdentification(String.valueOf(invoice.getInvoiceNumber()));
		ar.setInvoiceNumber(0l);
		ar.setRemark(null);
		ar.setRemitBatch(null);
		ar.setInvoiceHeader(null);
		ar.setOrigin(3);

		// The transaction is created as open.
		ar.setIsOpen_YN(true);

		// The ID returned by create is stored on the object, so callers can link to it.
		ar.setID(pdARTransaction.create(ar));
		return ar;
	}

	/**
	 * Resets loss flags on the wearer inventories charged for loss for this line's product, size
	 * and wearer, depending on the RECHARGELOSSAFTERCREDIT setting.
	 */
	private void processResetFlags(InvoiceHeader invoice, InvoiceLineProduct invoiceline)
			throws ServerArchipelException {
		// A line without a wearer employment is looked up with wearer employment ID 0.
		ArrayList<Long> wearerInventoriesChargedForLoss = pdInvoiceLine.getWearerInventoriesToCreditLossChargeLine(invoiceline.getProduct().getID(), invoiceline.getSizeDefinition().getID(), (invoiceline.getWearerEmployment() != null ? invoiceline.getWearerEmployment().getID() : 0));
		
		if (wearerInventoriesChargedForLoss == null || wearerInventoriesChargedForLoss.isEmpty()) {
			// The wearer doesn't have a lost item
			return;
		}
		
		 // Check system setting, if it is enabled recharge loss after credit 
        // we recognize if the wearer inventory have to be credited by the quantity of the invoice line
        int rechargeLossAfterCredit = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), 
																"RECHARGELOSSAFTERCREDIT");
        // Setting value 1 resets the flags when the line has a negative adjustment or is a full
        // credit. Setting value 0 resets them only when billed plus adjustment quantity nets to
        // zero, e.g. 3 billed and -3 adjusted. Any other value never resets.
        if ( (rechargeLossAfterCredit == 1 && (invoiceline.getAdjustmentBilledQty() < 0 || invoiceline.isFullCreditAmount()) ) || //setting option 1
        	 (rechargeLossAfterCredit == 0 && (invoiceline.getBilledQty() + invoiceline.getAdjustmentBilledQty()) == 0)) //setting option 0
        {
        	ArrayList<WearerInventory> wearerInv = pdWearerInventory.fillInfoForWearerInv(wearerInventoriesChargedForLoss);
			resetFlags(invoice, invoiceline, wearerInv);
        }
	}
	
	/**
	 * Applies the customer's open credit payments against the debit AR transaction arTransID, up
	 * to the invoice's open payment value used. Nothing happens when that value is zero or
	 * negative, or when RAAUTOUSECODOPENPAYMENT is 0.
	 */
	private void processApplyOpenPaymentToInvoice(ProxyCallbackProgressListenerWithLogger proxyPL, InvoiceHeader invoice, long arTransID) throws ServerArchipelException {
		// Check if there is open payment that can be used to pay for the invoice
		if ((invoice.getOpenPaymentValueUsed() <= 0) ||
			(AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "RAAUTOUSECODOPENPAYMENT") == 0))
		{
			// There is no open payment to be used to pay for the invoice. Finish method.
			return;
		}
		// So there are open payment to be used to pay for the invoice
		proxyPL.setMessage(resSettlement.getString("msgProcessApplyOpenPaymentToInvoiceStarted"));
		// Load the open (credit) payments of the customer
		List<ARTransaction> customerOpenPaymentsList = 
				pdARTransaction.getOpenPaymentsARTransactionListForCustomerID(invoice.getCustomer().getID());
		
		// So we know how much amount should we apply
		double totalAmountToBeApplied = invoice.getOpenPaymentValueUsed(); 
		
		// but we do not know which credit payments will be fully applied and which only partial
		// so the last one may be partial
		for (ARTransaction openPaymentARTransaction : customerOpenPaymentsList) {
			// The last credit used may be applied only in part. With 40 left to apply and a credit
			// of 70 open, 40 is applied.
			double toApply = (openPaymentARTransaction.getAmountOpenDifference() <= totalAmountToBeApplied) ? openPaymentARTransaction.getAmountOpenDifference() : totalAmountToBeApplied;
			openPaymentARTransaction.setTotalAppliedAmount(toApply);
			
			// apply the payment with amount equal to toApply
			createCashApplicationForOpenPayment(proxyPL, openPaymentARTransaction, arTransID);
			
			// Each pass subtracts the credit's full open difference, not toApply, so the loop
			// stops once the open credits cover the amount. Example: 100 to apply and credits of
			// 60 and 70 apply 60 and then 40, leaving -30.
			totalAmountToBeApplied -= openPaymentARTransaction.getAmountOpenDifference();
			if (totalAmountToBeApplied <= 0) {
				// we ran out of credits
				break;
			}
		}
		
		// reduce the amount to pay by the used open payment
		invoice.setPayThisAmount(invoice.getPayThisAmount() - invoice.getOpenPaymentValueUsed());
		
		proxyPL.setMessage(resSettlement.getString("msgProcessApplyOpenPaymentToInvoiceFinished"));
	}
	
	/**
	 * Links the open payment, as credit side, to the debit AR transaction for the amount set in
	 * its total applied amount. That amount must be set before this call. The unapply user -1
	 * marks the application as not unapplied.
	 */
	private void createCashApplicationForOpenPayment(ProxyCallbackProgressListenerWithLogger proxyPL,
			ARTransaction openPayment, long arTransID) throws ServerArchipelException {
		CashApplication cashApplication = new CashApplication();
		cashApplication.setCreditARTransaction(openPayment);
		cashApplication.setDebitARTransaction(new ARTransaction(arTransID));
		cashApplication.setApplyDate(new Date(System.currentTimeMillis()));
		cashApplication.setAmount(openPayment.getTotalAppliedAmount());
		cashApplication.setUnapplyDate(null);
		cashApplication.setUnapplyTimestamp(null);
		cashApplication.setUnapplySystemUserID(-1);
		cashApplication.setUnapplied_YN(false);
		cashApplication.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		cashApplication.setApplySystemUserID(AppServer.getCurrentSysUserID());
		cashApplication.setOrigin((byte) 2);
		pdCashApplication.create(cashApplication);
		proxyPL.setMessage(MessageFormat.format(resSettlement.getString("msgProcessApplyOpenPaymentToInvoiceCashApplicationCreated"), cashApplication.getID()));
	}

	/**
	 * Checks turnover groups for this single invoice and assigns one to each of its lines, one
	 * line at a time. Any exception is passed to the server exception handler instead of being
	 * rethrown.
	 */
	public void updateTurnoverGroupForInvoiceLineWithLoadedTurnoveGroups(ProxyCallbackProgressListenerWithLogger proxyPL, 
			TaxAuthoritiesDTO taxAuthoritiesUS, InvoiceHeader invoiceHeader) throws ServerArchipelException { 
		
		SettlementUtilityBean settlementUtilityBean = Main.getBean(SettlementUtilityBean.class);
		List<InvoiceHeader> invoiceHeaders = new ArrayList<>();
		invoiceHeaders.add(invoiceHeader);
		settlementUtilityBean.checkTurnOverGroups(isUseTurnoverGroup, hasVertexTax(), isTaxDefinitionUS, invoiceHeaders, session);
		
		TurnoverGroup[] turnoverGroupsPerSubtypesRepair = settlementUtilityBean.getTurnOverGroupsForRepair(hasVariableServices);
		HashMap turnoverGroupsPerSubtypesEmblem = settlementUtilityBean.getTurnOverGroupsForEmblem();
		TurnoverGroup[] turnoverGroups = settlementUtilityBean.getTurnOverGroups();
		List<TaxGroup> taxGroups = pdTaxGroup.loadTaxGroupsForCountry(invoiceHeader.getCustomer().getCountry().getID());
		TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing = 
				Main.getBean(TurnoverGroupForInvoiceLineProcessing.class);
		try {
			for (InvoiceLine il : (ArrayList<InvoiceLine>) (ArrayList) invoiceHeader.getInvoiceLines()) {
				updateTurnoverGroupForInvoiceLine(proxyPL, turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, turnoverGroups, 
						taxGroups, taxAuthoritiesUS, il, turnoverGroupForInvoiceLineProcessing);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Works in two passes. The first resolves every line and fills the shared caches, and any
	 * failure aborts before anything is written. The second pass writes the results.
	 */
	private void updateTurnoverGroupForInvoiceLines(ProxyCallbackProgressListenerWithLogger proxyPL, 
			TurnoverGroup[] turnoverGroupsPerSubtypesRepair, HashMap turnoverGroupsPerSubtypesEmblem, 
			TurnoverGroup[] turnoverGroups, List<TaxGroup> taxGroups, TaxAuthoritiesDTO taxAuthoritiesUS,  
			TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing, List<InvoiceLine> invoiceLines) 
					throws ServerArchipelException {
		
		Map<Long, Product> cachedProducts= new HashMap<Long, Product>();
		Map<Long, WeighingCategory> cachedWeighingCategories= new HashMap<Long, WeighingCategory>();
		Map<TurnoverGroupKey, TurnoverGroupValue> cachedTurnoverGroups = new HashMap<TurnoverGroupKey, TurnoverGroupValue>();
		
		InvoiceUtilityBean invoiceUtilityBean = Main.getBean(InvoiceUtilityBean.class);
		Map<Integer, TurnoverGroup> turnoverGroupPerLineTypes = invoiceUtilityBean.retrieveTurnoverGroupPerInvoiceLineType();
		
		List<TurnoverGroupForInvoiceLineProcessingDTO> turnoverGroupForInvoiceLineProcessingList= new ArrayList<TurnoverGroupForInvoiceLineProcessingDTO>();
		for (InvoiceLine invoiceLine: invoiceLines) {
			try {
				TurnoverGroupForInvoiceLineProcessingDTO data = 
						extractTurnoverGroupForInvoiceLineProcessing(
								turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, 
								turnoverGroups, taxGroups, taxAuthoritiesUS, invoiceLine);
				
				// A line whose data has no per-line-type turnover groups falls back to the set
				// loaded from the invoice utility bean.
				if (data.getTurnoverGroupsPerLineTypes() == null || data.getTurnoverGroupsPerLineTypes().isEmpty()) {
					data.setTurnoverGroupsPerLineTypes(turnoverGroupPerLineTypes);
				}
				turnoverGroupForInvoiceLineProcessing.processInvoiceLineForTurnoverGroup(data, 
						cachedProducts, cachedWeighingCategories, cachedTurnoverGroups);
				turnoverGroupForInvoiceLineProcessingList.add(data);
			} catch (Exception ex) {                        	
				if (proxyPL!=null) {
					proxyPL.setMessage("\t\t" + ex.getMessage());
				}
				throw ex;
			}

		}
		
		Map<Long, List<Long>> invoiceLinesForTurnoverGroup = new HashMap<>();
		for (TurnoverGroupForInvoiceLineProcessingDTO turnoverGroupForInvoiceLine: turnoverGroupForInvoiceLineProcessingList) {
			Product product = extractProductFromInvoiceLine(turnoverGroupForInvoiceLineProcessing, cachedProducts,
					turnoverGroupForInvoiceLine);
			// Line types that need no product keep their current turnover group, which is written
			// back unchanged. Lines with no group are left alone.
			if (product == null) {
				// no need to assign a turnover group as the invoice line type does not require product definition
				// make copy of existing turnover group id
				if ((turnoverGroupForInvoiceLine.getInvoiceline()!=null) &&
						(turnoverGroupForInvoiceLine.getInvoiceline().getTurnoverGroup()!=null)) {	
					pdInvoiceLine.updateTurnoverGroupForOneInvoiceLine(turnoverGroupForInvoiceLine.getInvoiceline().getTurnoverGroup().getID(), turnoverGroupForInvoiceLine.getInvoiceline().getID());
				}
				continue;
			}
			
			// Results are cached per product, line type and subtype, so lines sharing these get
			// the same value.
			TurnoverGroupKey turnoverGroupKey = new TurnoverGroupKey(product.getID(), 
					turnoverGroupForInvoiceLine.getInvoiceline().getInvoiceLineType().getID(), 
					turnoverGroupForInvoiceLine.getInvoiceline().getInvoiceLineSubType());
		
			TurnoverGroupValue turnoverGroupValue = cachedTurnoverGroups.get(turnoverGroupKey);
			//turnover group can be null for invoice line. It is assigned earlier in invoices.
			//we are doing updates for partly billed invoices
			if (turnoverGroupValue == null) {
				continue;
			}
			
			// The group is set on the line in memory even when the database update is skipped.
			turnoverGroupForInvoiceLine.getInvoiceline().setTurnoverGroup(turnoverGroupValue.getTurnoverGroup());
			if (turnoverGroupValue.isSkip()) {
				continue;
			}
		
			// A line that requires a group but got none stops the whole run. The message is sent
			// to the progress listener before it is thrown.
			if (turnoverGroupForInvoiceLine.isTurnoverGroupObligated() && 
					turnoverGroupValue.getTurnoverGroup()==null) {
				String message = turnoverGroupValue.getMessage() + " " +
						turnoverGroupValue.getLineType() + ".";
				if (proxyPL!=null) {
					proxyPL.setMessage("\t\t" + message);
				}
				throw new ServerArchipelException(message, message);
			}
			
			if (turnoverGroupForInvoiceLine.isUpdateInvoiceLine()) {
				// Line IDs are grouped by turnover group so each group needs only one bulk update.
				invoiceLinesForTurnoverGroup.compute(turnoverGroupValue.getTurnoverGroup().getID(), (k,v) -> addInvoiceLineToList(v, turnoverGroupForInvoiceLine.getInvoiceline().getID()));
			}
		}
		// update the collected invoice lines once per turnover group
		invoiceLinesForTurnoverGroup.entrySet().stream().forEach(this::updateTurnoverGroupForInvoiceLines);
	}

	/**
	 * Only line types 1, 2, 5, 7, 8, 9, 26 and 30 load a product. All other types return null.
	 */
	private Product extractProductFromInvoiceLine(TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing, Map<Long, Product> cachedProducts,
			TurnoverGroupForInvoiceLineProcessingDTO turnoverGroupForInvoiceLine) throws ServerArchipelException {
		long invoiceLineTypeID = turnoverGroupForInvoiceLine.getInvoiceline().getInvoiceLineType().getID();
		if (invoiceLineTypeID == 1L ||
				invoiceLineTypeID == 2L ||
				invoiceLineTypeID == 5L ||
				invoiceLineTypeID == 7L ||
				invoiceLineTypeID == 8L ||
				invoiceLineTypeID == 9L ||
				invoiceLineTypeID == 26L ||
				invoiceLineTypeID == 30L
				) {
			// need to assign turnover group as invoice line type requires product definition
			return turnoverGroupForInvoiceLineProcessing.loadProductFromInvoiceLine(turnoverGroupForInvoiceLine, cachedProducts);
		} else {
			return null;
		}
	}

	/**
	 * A failed bulk update is only logged, so the other groups are still updated.
	 */
	private void updateTurnoverGroupForInvoiceLines(Map.Entry<Long, List<Long>> entry) {
		try {
			pdInvoiceLine.updateTurnoverGroupForInvoiceLines(entry.getKey(), entry.getValue());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Could not update turnover group " + entry.getKey() + " for lines: " + Arrays.toString(entry.getValue().toArray()));
		}
	}

	/**
	 * Starts a new list on the first line for a group, for use with Map.compute.
	 */
	private List<Long> addInvoiceLineToList(List<Long> invoiceLineIDs, long invoiceLineID) {
		if(invoiceLineIDs == null) {
			invoiceLineIDs = new ArrayList<>();
		}
		invoiceLineIDs.add(invoiceLineID);
		return invoiceLineIDs;
	}

	/**
	 * Assigns a turnover group to one line. The error message goes to the progress listener, when
	 * one is given, before the exception is rethrown.
	 */
	private void updateTurnoverGroupForInvoiceLine(ProxyCallbackProgressListenerWithLogger proxyPL,
			TurnoverGroup[] turnoverGroupsPerSubtypesRepair, HashMap turnoverGroupsPerSubtypesEmblem,
			TurnoverGroup[] turnoverGroups, List<TaxGroup> taxGroups, TaxAuthoritiesDTO taxAuthoritiesUS,
			InvoiceLine line,
			TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing) throws Exception {
		try {
			TurnoverGroupForInvoiceLineProcessingDTO data = 
					extractTurnoverGroupForInvoiceLineProcessing(
							turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesEmblem, 
							turnoverGroups, taxGroups, taxAuthoritiesUS, line);
			turnoverGroupForInvoiceLineProcessing.updateTurnoverGroupForInvoiceLine(data);
		} catch (Exception ex) {                        	
			if (proxyPL!=null) {
				proxyPL.setMessage("\t\t" + ex.getMessage());
			}
			throw ex;
		}
	}

	/**
	 * Every line is marked as requiring a turnover group and as needing an update. The repair
	 * subtype groups apply only to line type 6 when variable services are on, and the emblem
	 * groups only to type 12.
	 */
	private TurnoverGroupForInvoiceLineProcessingDTO extractTurnoverGroupForInvoiceLineProcessing(
			TurnoverGroup[] turnoverGroupsPerSubtypesRepair, HashMap turnoverGroupsPerSubtypesEmblem,
			TurnoverGroup[] turnoverGroups, List<TaxGroup> taxGroups, TaxAuthoritiesDTO taxAuthoritiesUS,
			InvoiceLine line) {
		InvoiceHeader invoice = line.getInvoiceHeader();	
		TurnoverGroupForInvoiceLineProcessingDTO data = new TurnoverGroupForInvoiceLineProcessingDTO();
		data.setInvoiceline(line);
		data.setTaxes(taxGroups);
		data.setTaxDefinitionUS(isTaxDefinitionUS);
		data.setTurnoverGroups(turnoverGroups);
		data.setCustomer(invoice.getCustomer());
		data.setCurrency(invoice.getCurrency());
		data.setTurnoverGroupObligated(true);
		data.setGetTurnoverGroupOnCustomerLevel(false);
		data.setUpdateInvoiceLine(true);
		data.setTaxAuthoritiesUS(taxAuthoritiesUS);
		data.setTurnoverGroupsPerLineTypes(turnoverGroupsPerLineTypes);
		// assign the turnover groups per subtype for repair and emblem lines
		if (hasVariableServices && 
			(int)line.getInvoiceLineType().getID() == 6) {
			data.setTurnoverGroupsPerSubtypesRepair(turnoverGroupsPerSubtypesRepair);
		} else if ((int)line.getInvoiceLineType().getID() == 12) {
			data.setTurnoverGroupsPerSubtypesEmblem(turnoverGroupsPerSubtypesEmblem);
		}
		return data;
	}

}
