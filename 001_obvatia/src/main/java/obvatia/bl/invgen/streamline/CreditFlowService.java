/*
 * Carries out the follow-up work after a credit invoice or a negative manual invoice has been
 * created. It assigns the invoice to a route control and stop, can settle it (with Vertex tax
 * logging for credits), and can apply a credit against the original invoice through cash
 * application records. The two public start methods first check their inputs and may create a
 * house route control when the RouteControl ID is negative. They then call
 * assignToRouteControlProcess before any settlement. On the credit path, the AUSCUSTOM module
 * swaps settlement and credit application for lock/auto-settle and reason-code handling. Every
 * step reports progress and errors through the listener it is given.
 */
package obvatia.bl.invgen.streamline;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderReason;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.ManualInvoiceService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.billing.VertexBatchControl;
import obvatia.bl.billing.VertexCalculateTaxService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderReason;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDVertexBatchControl;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.invgen.CreditFlowDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance on each bean lookup.
 */
@Service
@Scope("prototype")
public class CreditFlowService extends GenericService implements MethodObject {

	/**
	 * Data-access objects shared by all methods below for loading and persisting invoices, routes,
	 * soil tickets, AR transactions and cash applications.
	 */
	IPDInvoiceHeader pdInvoiceHeader;
	IPDRouteControl pdRouteControl;
	IPDPackingNote pdPackingNote;
	IPDSoilTicket pdSoilTicket;
	IPDARTransaction pdARTransaction;
	IPDRemitBatch pdRemitBatch;
	IPDCashApplication pdCashApplication;
	IPDVertexBatchControl pdVertexBatchControl;
	IPDBusinessUnit pdBusinessUnit;
	IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	IPDInvoiceHeaderReason pdInvoiceHeaderReason;


	/**
	 * Checks run in a fixed order, and each early return skips everything after it. An AUSCUSTOM
	 * cancel comes first, then a missing credit invoice. The AUSCUSTOM lock and reason updates
	 * come before the route check, so they still apply when no route control is given.
	 */
	public void startCreditFlowProcess(ProxyCallbackProgressListenerWithLogger proxyPL, CreditFlowDTO dto) throws ServerArchipelException {

		boolean hasVERTEXTAX = AppServer.getInstance().hasModule(ABSModules.VERTEXTAX);
		boolean hasAUSCUSTOM = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
		InvoiceHeader creditIH = dto.getCreditInvoiceHeader();
		InvoiceHeader originalIH = dto.getOriginalInvoiceHeader();
		RouteControl rc = dto.getRouteControl();

		// The cancel flag is honoured only with AUSCUSTOM; without the module a cancelled DTO
		// still continues.
		if(hasAUSCUSTOM && dto.isCancelAction()) {
			proxyPL.setWarningMessage("Credit flow process was cancelled by the user. Credit invoice was cancelled!");
			return;
		}

		if (creditIH == null) {
			proxyPL.setWarningMessage("Credit flow process was not started. Credit invoice failed to be created!");
			return;
		}

		if(hasAUSCUSTOM) {
			if(dto.isLockAndAutoSettleOnRA()) {
				setInvoiceHeaderLockAndAutoSettleOnRA(proxyPL, creditIH);
			}

			if(dto.getCreditReasonCode() != null) {
				createInvoiceHeaderCreditReason(proxyPL, dto, creditIH);
			}
		}

		// Without a route control only the invoice number is reported, and none of the three steps
		// run.
		if(rc == null) {
			proxyPL.setWarningMessage("Credit flow process was not started. Credit invoice was created, number " + pdInvoiceHeader.getInvoiceNumberForInvoiceHeaderID(creditIH.getID()));

			if(hasAUSCUSTOM && dto.isLockAndAutoSettleOnRA()) {
				proxyPL.setWarningMessage("Credit invoice is set as Locked and AutoSettled on RA");
			}

			return; 

		}

		proxyPL.setMessage("Credit flow process started");

		// A negative ID marks a route control that is not stored yet, so it is persisted as a
		// house route before assignment; under AUSCUSTOM this is skipped.
		if (!hasAUSCUSTOM && rc.getID() < 0) {
			this.createHouseRoute(proxyPL,rc);
		}

		/* STEP #1 - Assign to route and complete soiltickets with the new RouteControl */
		assignToRouteControlProcess(proxyPL,creditIH,rc);

		/* STEP #2 - Settle Credit Invoice if 'Settle Now' option is selected and not AUSCUSTOM module*/
		if (!hasAUSCUSTOM && dto.isSettleNow()) {
			// Settlement comes after route assignment because the route control and stop must
			// already be on the invoice and its soil tickets.
			settleNowProcess(proxyPL, hasVERTEXTAX, creditIH, originalIH, rc);
		}

		/* STEP #3 - Apply Credit if apply/open cash application was selected and 'Open Cash Application' is not selected */
		if (!hasAUSCUSTOM && dto.isApplyOrOpenCashApplicationSelected()) {
			// When 'Open Cash Application' is chosen nothing is applied here, and the credit stays
			// open.
			if (!dto.isOpenCashApplication()) {	// Credit and current invoice applied cash application flow
				applyCredit(proxyPL, creditIH, originalIH, rc);
			} 
		}

		proxyPL.setMessage("Credit flow process ended successfully");
	}

	/**
	 * Turnover groups are copied onto the credit's tax lines before settlement runs. Any exception
	 * in the block, including the "not settled" one thrown inside it, is reported to the listener
	 * and rethrown as a ServerArchipelException whose message carries the original text after a
	 * newline.
	 */
	private void settleNowProcess(ProxyCallbackProgressListenerWithLogger proxyPL, boolean hasVERTEXTAX, InvoiceHeader creditIH, 
								  InvoiceHeader originalIH, RouteControl rc) throws ServerArchipelException {
		try {
			proxyPL.setMessage("Settlement process is starting...");
	
			fillTurnoverForTaxes(creditIH, originalIH);
	
			if (!Main.getBean(SettlementAndSoilCountProcessing.class).completeSettlementForOneInvoice(creditIH,proxyPL)) {
				throw new ServerArchipelException("Credit invoice " + creditIH.getInvoiceNumber() + " was not settled");
			}
	
			if(creditIH != null) {
				// After a successful settlement the credit's tax status is set to code 5 and its
				// tax error text is cleared.
				this.pdInvoiceHeader.updateTaxStatusAndError(creditIH.getID(), 5, "");
			}
	
			// Each settled credit gets its own new Vertex batch control record, whose ID tags the
			// tax transaction log data together with the route ID.
			if (hasVERTEXTAX && rc != null) {
			
				long batchControlID = createVertexBatchControlRecord();
	
				VertexCalculateTaxService vertexService = Main.getBean(VertexCalculateTaxService.class);
				vertexService.loadPlantAndDepotInfo(creditIH);
				vertexService.createVertexTransactionLogDataForCreditFlow(creditIH,originalIH,batchControlID,rc.getRoute().getID());
			}
			proxyPL.setMessage("Settlement was successful!");
		} catch(Exception e) {
			proxyPL.setErrorMessage("Invoice Settlement failed!");
			throw new ServerArchipelException("Invoice Settlement failed \n" + e.getMessage());
		}
	}

	/**
	 * Reuses an existing reason object, or creates one keyed on the credit invoice ID, then stores
	 * the reason code. A failure goes to ExceptionHandlerServer rather than being thrown from
	 * here.
	 */
	private void createInvoiceHeaderCreditReason(ProxyCallbackProgressListenerWithLogger proxyPL, CreditFlowDTO dto, InvoiceHeader creditIH) throws ServerArchipelException {
		try {
			if(creditIH.getInvoiceHeaderReason() == null) {
				creditIH.setInvoiceHeaderReason( new InvoiceHeaderReason( creditIH.getID()) );
			}

			creditIH.getInvoiceHeaderReason().setCreditReasonCode(dto.getCreditReasonCode());
			proxyPL.setMessage("Created Invoice Header Credit Reason");

			this.pdInvoiceHeaderReason.create(creditIH.getInvoiceHeaderReason());
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Credit tax lines take the turnover group of their counterpart on the original invoice. For
	 * example, a credit line of type 18 with code A and tax type 1 is matched to the first
	 * original type-18 line with code A and tax type 1. If that line has turnover group 7, group 7
	 * is set in memory and written to the invoiceline.turnovergroup_id column.
	 */
	private void fillTurnoverForTaxes(InvoiceHeader creditIH, InvoiceHeader originalIH) throws ServerArchipelException {
		if (creditIH == null)
			return;
    	
    	// Every invoice line of type 18 is cast to InvoiceLineVarious in the loop below, so lines
    	// of that type are expected to be of that class.
    	List<InvoiceLineVarious> taxList = (List) creditIH.getInvoiceLines().stream()
	    			   .filter(il -> ((InvoiceLine) il).getInvoiceLineType().getID() == 18L)
	    			   .collect(Collectors.toList());
	    	
    	
    	for (InvoiceLineVarious ilv : taxList) {
    		String code = ilv.getCode();
    		int type = ilv.getTaxType();
    		// Find corresponding taxLine on original Invoice
    		InvoiceLine ilTaxOnOriginal = (InvoiceLine) originalIH.getInvoiceLines().stream()
						    			   .filter(il -> ((InvoiceLine) il).getInvoiceLineType().getID() == 18L 
						    					   && code.equals(((InvoiceLine) il).getCode())
						    					   && ((InvoiceLine) il).getTaxType() == type)
						    			   .findFirst().orElse(null);
    		// Lines without a match, or whose match has no turnover group, are left unchanged in
    		// memory and in the database.
    		TurnoverGroup turnoverGroup = null;
    		
    		// Copy the turnover group of the matching original taxline, if it has one
    		if (ilTaxOnOriginal != null && ilTaxOnOriginal.getTurnoverGroup() != null) 
    			turnoverGroup = ilTaxOnOriginal.getTurnoverGroup();
    		if (turnoverGroup != null) {
    			ilv.setTurnoverGroup(turnoverGroup);
    			pdInvoiceHeader.updateColumn("invoiceline",
						"turnovergroup_id",
						ilv.getID(),
						turnoverGroup.getID());
    		}
    	}
	}

	/**
	 * Creates a batch record with status 1 for the current session's plant and returns the new ID
	 * from the create call.
	 */
	private long createVertexBatchControlRecord() throws ServerArchipelException {
		VertexBatchControl vbc = new VertexBatchControl();
		vbc.setBatchStatus(1);
		vbc.setPlantID(AppServer.getCurrentSession().getCurrentPlantID());

		return pdVertexBatchControl.create(vbc);
	}

	/**
	 * A zero-value credit AR transaction is the shared credit side of two cash applications. One
	 * is for plus the credit amount against the credit invoice, the other for minus that amount
	 * against the original. The credit's AR transaction is then closed. The original's is closed
	 * only when its amount equals its total applied amount. Errors are reported to the listener
	 * and then handed to ExceptionHandlerServer.
	 */
	private void applyCredit(ProxyCallbackProgressListenerWithLogger proxyPL, InvoiceHeader creditIH, InvoiceHeader originalIH, RouteControl rc) throws ServerArchipelException {
		try {
			long arTransID = createZeroValueARTransPayment(creditIH, rc);
			double creditedAmount = creditIH.getPayThisAmount();

			// The original invoice is reloaded so the paid amount adjusted below is the stored
			// value, not what the DTO carried.
			pdInvoiceHeader.load(originalIH);

			// A missing paid amount counts as zero. With a credit of 40 it becomes -40; a stored
			// 100 becomes 60.
			if (originalIH.getPaidAmount()==null) 
				originalIH.setPaidAmount(0D);
			originalIH.setPaidAmount(originalIH.getPaidAmount()-creditedAmount);

			List<InvoiceHeader> invoices = new ArrayList <InvoiceHeader> ();
			invoices.add(originalIH);

			pdInvoiceHeader.updateInvoicesForPaidAmount((ArrayList<InvoiceHeader>) invoices);	//Update paid amount on original invoice with creditAmount < 0 to adjust the paid value used in cash application

			createCashApplicationLinkWithARTrans(arTransID, creditIH.getID(), creditedAmount);				//Link with credit invoice through the zero value arTrans
			createCashApplicationLinkWithARTrans(arTransID, originalIH.getID(), -creditedAmount);		//Link with original invoice through the zero value arTrans

			ARTransaction arTransCredit = new ARTransaction(pdARTransaction.getARTransactionIDByInvoiceHeaderId(creditIH.getID()));	//Get arTransaction from the creditIH

			pdARTransaction.load(arTransCredit);
			arTransCredit.setIsOpen_YN(false);
			pdARTransaction.store(arTransCredit);

			ARTransaction arTransOriginal = new ARTransaction(pdARTransaction.getARTransactionIDByInvoiceHeaderId(originalIH.getID()));
			pdARTransaction.load(arTransOriginal);

			if(arTransOriginal.getAmount() == arTransOriginal.getTotalAppliedAmount()) {
				arTransOriginal.setIsOpen_YN(false);
				pdARTransaction.store(arTransOriginal);
				proxyPL.setMessage("Credit was applied to the invoice");
			}

			proxyPL.setMessage("Invoice is now closed");
		} catch (ServerArchipelException ex) {
			proxyPL.setErrorMessage(ex.getMessage());
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * The annotation asks for a new transaction with commit. The credit side is the given AR
	 * transaction, and the debit side is the AR transaction found for invoiceID.
	 */
	@AbsTransactional(propagation=AbsPropagation.REQUIRES_NEW,doCommit=true)
	public void createCashApplicationLinkWithARTrans (long arTransID, long invoiceID, Double creditAmount) throws ServerArchipelException {

		CashApplication caRecord = new CashApplication();
		caRecord.setCreditARTransaction(new ARTransaction(arTransID));										//ARTransaction for reversing
		long invoiceARID = pdARTransaction.getARTransactionIDByInvoiceHeaderId(invoiceID);						//ARTransaction associated with invoiceID
		caRecord.setDebitARTransaction(new ARTransaction(invoiceARID));

		// Falls back to user ID -1 when the session has no system user profile.
		long systemUserID = (getSession().getSysUserProfile() != null) ? getSession().getSysUserProfile().getID() : -1;
		caRecord.setSystemUserID(systemUserID);
		caRecord.setApplySystemUserID(systemUserID);
		// Apply date and timestamp both come from the current clock, and the record is stored as
		// applied with origin 0.
		caRecord.setApplyDate(new java.sql.Date(System.currentTimeMillis()));
		caRecord.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		caRecord.setAmount(creditAmount);
		caRecord.setUnapplied_YN(false);
		caRecord.setOrigin((byte) 0);

		pdCashApplication.create(caRecord);
	}

	/**
	 * The route is flagged as spare before create, so the stored route control carries the flag.
	 * Extra info is created only when none exists for the route control's ID, which keeps repeated
	 * calls from duplicating it. Errors are handed to ExceptionHandlerServer instead of being
	 * thrown from here.
	 */
	private void createHouseRoute(ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl rc) throws ServerArchipelException{
		rc.getRoute().setSpareRoute(true);
		
		try {
			pdRouteControl.create(rc);
			
			if(!pdRouteControlExtraInfo.existsRouteControlExtraInfo(rc.getID())){
				pdRouteControlExtraInfo.create(new RouteControlExtraInfo(rc.getID()));
				proxyPL.setMessage("Created route control extra info entry for route control ID = " + rc.getID());
			}

			proxyPL.setMessage("Created house route control entry");
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * A null route control returns before anything is loaded. Otherwise the header and its details
	 * are loaded, so the invoice number and customer are current for the stop lookup and the soil
	 * ticket update.
	 */
	public void assignToRouteControlProcess(ProxyCallbackProgressListenerWithLogger proxyPL, InvoiceHeader invoiceHeader, RouteControl rc)  throws ServerArchipelException {

		Stop stop = null;

		if(rc==null) {
			return;
		}

		long packingNoteID = 0L;
		boolean isSpecialOrder = false;

		pdInvoiceHeader.load(invoiceHeader);
		pdInvoiceHeader.loadDetails(invoiceHeader);

		proxyPL.setMessage("Credit created, number " + invoiceHeader.getInvoiceNumber());

		// A packing note found for this invoice with origin 5 marks the invoice as a special
		// order. An ID of 0 means none was found.
		packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
		isSpecialOrder = packingNoteID != 0;

		// A failed stop lookup is only logged, so the updates below may run with a null stop.
		try {
			stop = Main.getBean(ManualInvoiceService.class).getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), rc, null, null, isSpecialOrder, false, true);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}

		updateInvoiceHeaderAndSoilTicket(proxyPL, invoiceHeader, rc, stop);

		// The driving date is read from storage by route control ID rather than from the object
		// passed in.
		proxyPL.setMessage("Credit assigned to route " + rc.getRoute().getRouteNumber() + ", " + pdRouteControl.getDrivingDate(rc.getID()));

		this.updatePackingNote( rc, stop, packingNoteID);
	}

	/**
	 * Moves the invoice header and its soil tickets onto the route control and stop. When the
	 * route control's soil count status is 3, the invoice's unprocessed tickets (processed = "N")
	 * are also completed right away.
	 */
	private void updateInvoiceHeaderAndSoilTicket(ProxyCallbackProgressListener proxyPL, InvoiceHeader invoiceHeader, RouteControl rc, Stop stop) throws ServerArchipelException {
		try {
			pdInvoiceHeader.updateInvoiceHeaderRouteControl(invoiceHeader, rc, stop);
			pdSoilTicket.updateRouteControl(invoiceHeader.getInvoiceNumber(), rc, stop);
		} catch (ServerArchipelException ex) {
			proxyPL.setErrorMessage(ex.getMessage());
			ExceptionHandlerServer.handle(ex, ex.getMessage());
		}

		if (rc != null && rc.getSoilcountstatus() == 3) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("invoiceNumber", SelectionCriteria.EQUAL, Long.valueOf(invoiceHeader.getInvoiceNumber()), 9);
			sc.addCondition("processed", SelectionCriteria.EQUAL, "N", 9);

			ArrayList<SoilTicket> soilTickets = pdSoilTicket.getCollection(sc);

			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
			settlementAndSoilCountProcessing.completeSoilTickets(null, soilTickets, rc, false);
			proxyPL.setMessage("Soil tickets completed");
		}
	}

	/**
	 * A null invoice is ignored. An invoice number of 0 gives a generic message, and any other
	 * number is named in it. The message is sent before the store, so it appears even if the
	 * update then fails.
	 */
	private void setInvoiceHeaderLockAndAutoSettleOnRA(ProxyCallbackProgressListener proxyPL, InvoiceHeader invoiceHeader) throws ServerArchipelException {

		if(invoiceHeader == null) {
			return;
		}

		if (invoiceHeader.getInvoiceNumber() == 0) {
			proxyPL.setMessage("Credit is set as Locked and AutoSettled on RA");
		} else {
			proxyPL.setMessage("Invoice " + invoiceHeader.getInvoiceNumber() + " is set as Locked and AutoSettled on RA");
		}

		try {
			pdInvoiceHeader.setInvoiceHeaderLockAndAutoSettleOnRA(invoiceHeader);
		} catch (ServerArchipelException ex) {
			proxyPL.setErrorMessage(ex.getMessage());
			ExceptionHandlerServer.handle(ex, ex.getMessage());
		}

	}

	/**
	 * Runs only for a positive packing note ID and a non-null stop. The route is copied onto the
	 * stop's route control first, so the packing note takes the assigned route. Any exception is
	 * only logged.
	 */
	private void updatePackingNote(RouteControl rc, Stop stop, long packingNoteID) {
		try{
	    	if(packingNoteID > 0 && stop != null){
	    		stop.getRouteControl().setRoute(rc.getRoute());
	    		pdPackingNote.updatePackingNoteWithStop(packingNoteID, stop);
	    	}
    	} catch (Exception ex) {
    		ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
    	}
	}

	/**
	 * Builds the zero-amount credit ("C") AR transaction that links the two cash applications, and
	 * returns its new ID. It is created closed, with zero applied amount.
	 */
	private long createZeroValueARTransPayment(InvoiceHeader ih, RouteControl rc) throws ServerArchipelException {
		int fillArTransSS = AppServer.getIntSettingValue("FILLARTRANSDATESETTLEMENT");

		ARTransaction arTrans = new ARTransaction();
		arTrans.setBusinessUnit(new BusinessUnit(ih.getInvoiceBusinessUnit().getID()));
		arTrans.setBillToCustomerLinK(new CustomerLink(ih.getDebtor().getID()));
		arTrans.setDelToCustomerLink(new CustomerLink(ih.getCustomer().getID()));
		// With setting FILLARTRANSDATESETTLEMENT equal to 1 the route's driving date is used; any
		// other value uses the invoice date.
		arTrans.setArtransactionDate((fillArTransSS == 1) ? rc.getDrivingDate() : ih.getInvoiceDate());
		arTrans.setDebitCredit("C");
		arTrans.setARTransactionType(new ARTransactionType(5L));
		// The invoice's currency is used when present; otherwise the customer's currency object is
		// taken as is.
		arTrans.setCurrency(ih.getCurrency() != null ? new Currency(ih.getCurrency().getID()) : ih.getCustomer().getCurrency());
		arTrans.setAmount(0D);
		arTrans.setPaymenttype(9);
		arTrans.setInvoiceNumber(0L);
		arTrans.setOrigin(6);
		arTrans.setTotalAppliedAmount(0D);
		arTrans.setIsOpen_YN(false);

		return pdARTransaction.create(arTrans);
	}

	/**
	 * Differs from the credit flow in several ways. The lock is applied before the null check,
	 * which setInvoiceHeaderLockAndAutoSettleOnRA tolerates. A house route is created for a
	 * negative ID whatever the modules. Settlement has no turnover-group or Vertex step, and no
	 * credit is applied.
	 */
	public void startNegativeManualInvoiceFlowProcess(ProxyCallbackProgressListenerWithLogger proxyPL, CreditFlowDTO dto) throws ServerArchipelException {

		InvoiceHeader originalIH = dto.getOriginalInvoiceHeader();
		RouteControl rc = dto.getRouteControl();
		boolean hasAUSCUSTOM = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);

		if(hasAUSCUSTOM && dto.isLockAndAutoSettleOnRA()) {
			setInvoiceHeaderLockAndAutoSettleOnRA(proxyPL, originalIH);
		}

		if (originalIH == null) {
			proxyPL.setWarningMessage("Credit flow process was not started. originalIH is null ");
			return;
		}

		if(rc == null) {
			proxyPL.setWarningMessage("Credit flow process was not started. Credit invoice was created, number " + originalIH.getInvoiceNumber());
			return;
		}

		proxyPL.setMessage("Credit flow process started");

		if (rc.getID() < 0) {
			this.createHouseRoute(proxyPL,rc);
		}

		/* STEP #1 - Assign to route and complete soiltickets with the new RouteControl */
		assignToRouteControlProcess(proxyPL,originalIH,rc);

		// For route-based manual invoices the assigned route is copied onto the invoice's own
		// route control before settlement reads it.
		if(dto.isRouteBasedManualInvoice()) {
			originalIH.getRouteControl().setRoute(rc.getRoute());
		}

		/* STEP #2 - Settle the invoice if 'Settle Now' option is selected */
		if (dto.isSettleNow()) {
			try {
				proxyPL.setMessage("Settlement process is starting...");

				// Failures are wrapped as in settleNowProcess: the listener gets an error and a
				// new ServerArchipelException carries the cause's message.
				if (!Main.getBean(SettlementAndSoilCountProcessing.class).completeSettlementForOneInvoice(originalIH, proxyPL)) {
					throw new ServerArchipelException("Invoice " + originalIH.getInvoiceNumber() + " was not settled");
				}

				proxyPL.setMessage("Settlement was successful!");
			} catch(Exception e) {
				proxyPL.setErrorMessage("Invoice Settlement failed!");
				throw new ServerArchipelException("Invoice Settlement failed \n" + e.getMessage());
			}
		}

		proxyPL.setMessage("Credit flow process ended successfully");
	}
}
