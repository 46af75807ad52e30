package obvatia.bl.billing;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService{
	
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDARTransaction pdARTransaction;
	private IPDStatementLine pdStatementLine;	

	private IPDSoilTicket pdSoilTicket;
	private IPDSoilTicketLine pdSoilTicketLine;
	private IPDSoilCount pdSoilCount;
	private IPDSoilCountLine pdSoilCountLine;
	
	private IPDCashApplication pdCashApplication;
	
	/**
	 * Calls the create credit invoice method of all invoices that need a credit (the original
	 * invoice and, when it has a split up, the split up invoices that belong to it).
	 * Before this can be done first all invoices that need to be added must be collected.
	 * Afterwards a call to a create credit invoice method will be made for every single invoice 
	 * @param originalInvoiceHeader the invoice to credit
	 * @return the result of the last created credit invoice header
	 * @throws ServerArchipelException
	 */	
	protected long addManualCreditInvoiceHeaderAndAddInvoices(
			InvoiceHeader originalInvoiceHeader,
			boolean restoreCutOff, 
			boolean createCreditInvoice,
			List<String> childComments, 
			ReasonCode creditReasonCode) throws ServerArchipelException {
		
		// create all new credit invoices here, if needed   
		ArrayList addInvoices = new ArrayList();				
		// A credit on an invoice that already has a parent (parent ID >= 0) or that is itself a
		// credit never pulls in split-up invoices. When only the bill of lading is modified,
		// split-ups are still added.
		boolean addSplitUp = true;		
		// only when we create a credit invoice (so not when we modify the bill of lading),
		// check if we must add away or not.
		if(createCreditInvoice && 					
				((originalInvoiceHeader.getParentInvoiceHeaderID() >= 0)
						|| originalInvoiceHeader.getCreditedInvoiceHeader() != null)){
			// when we credit an invoice that already had an add on or a credit, we do not need to do anything here 
			addSplitUp = false;
		}
		
		// add all not-accumulated invoices for the same customer on the invoice date
		// only when the original invoice has a split up!					
		if (originalInvoiceHeader.getSplitUpCode() != null &&
				originalInvoiceHeader.getCustomer() != null && addSplitUp) {				
			addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(originalInvoiceHeader.getID(),
					originalInvoiceHeader.getCustomer().getID(),										
					originalInvoiceHeader.getInvoiceDate() ,
					originalInvoiceHeader.getInvoiceFrequency().getID(),
					originalInvoiceHeader.getInvoiceBusinessUnit().getID(),
					0, "2");
		}
		
		// The lookup may return null. Normalising to an empty list lets the original invoice
		// always be inserted and credited.
		if(addInvoices == null){
			addInvoices = new ArrayList();
		}
		// The original invoice goes at index 0, so the first loop pass builds the "XXX" comment
		// pattern. The split-up invoices that follow reuse that pattern. Moving the original later
		// would leave commentPattern null for the invoices ahead of it.
		addInvoices.add(0,originalInvoiceHeader);
		
		long idIH = -1;
		//now create the credit invoices for all invoices that can get a credit also
		Iterator it  = addInvoices.iterator();
		String commentPattern=null;
		String comment=null;
		while (it.hasNext()) {		
			InvoiceHeader ih=(InvoiceHeader)it.next();	
			//load the invoice data into ih
			pdInvoiceHeader.load(ih);
			// in case we have a split up code the comment must be changed for every invoice we credit
			if(originalInvoiceHeader.getSplitUpCode() != null && addSplitUp 
					&& childComments != null && childComments.get(0) != null){
				// the parent invoice's number is replaced by XXX
				if(originalInvoiceHeader.getInvoiceNumber() == ih.getInvoiceNumber()){
					// The original number is swapped for "XXX" in the first comment, so each later
					// invoice can insert its own number. For example, with original 1500, "credit
					// of 1500" becomes "credit of XXX", and invoice 1501 then gets "credit of
					// 1501".
					commentPattern = childComments.get(0).replace(
							String.valueOf(originalInvoiceHeader.getInvoiceNumber()),
							"XXX");
					// now the parent invoice's number is replaced by the invoice number of the current invoice
					comment = childComments.get(0).replace(
								String.valueOf(originalInvoiceHeader.getInvoiceNumber()),
								String.valueOf(ih.getInvoiceNumber()));					
				} else {
					// If no pattern was built yet, the comment from the previous pass is written
					// back unchanged.
					if(commentPattern != null){
						comment = commentPattern.replace("XXX", String.valueOf(ih.getInvoiceNumber()));
					}
				}
				//after we formatted everything we replace the original comment with the new one
				childComments.set(0,comment);
			}
			// Each invoice is credited on its own, and the same childComments list goes out with
			// element 0 rewritten for this invoice. The caller's list is modified in place.
			idIH = Main.getBean(CreditInvoiceService.class).addManualCreditInvoiceHeader(ih, restoreCutOff,
					createCreditInvoice, childComments, creditReasonCode);
		}	
		
		// Only the ID from the last credit created in the loop is returned, and the original
		// invoice is always processed first. If no credit is created, the value stays -1.
		return idIH;
	}
	

	
	/**
	 * Apply the cash on the ARTransactions transactions
	 * The applyCash method will do following :
	 * 		First it will reload the transactions
	 * 		Update the Payment received ARtransaction
	 * 			setRemitBatch = Payment Received Batch
	 * 		Search in CashApplications the existing cash application
	 *      If not found create new cash application
	 * 			Copy data in object
	 * 			Insert in database
	 * 		If found update the cash application
	 * 			Update dataobject
	 * 			Store in database
	 * @param debits the debit ARTransactions
	 * @param parentTransactionID the id of the credit ARTransaction
	 * @throws ServerArchipelException
	 */
	public void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount, Date applyDate, byte cashApplicationOrigin)
		throws ServerArchipelException {
		Iterator<ARTransaction> it = debits.iterator();
		//first get some constants
		long typeDebit2ID =  HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID",
				"DEBITCREDIT", "D",
				"TYPENUMBER", 2);
		long typeDebit4ID =  HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID",
				"DEBITCREDIT", "D",
				"TYPENUMBER", 4);
		long typeCredit4ID =  HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID",
				"DEBITCREDIT", "C",
				"TYPENUMBER", 4);
		Timestamp applyTimestampToday = applyDate != null ? new Timestamp(applyDate.getTime()) : new Timestamp(System.currentTimeMillis());
		long currentSystemUserID = this.getSession().getSysUserProfile() != null ? this.getSession().getSysUserProfile().getID() : -1;
		Date applyDateToday = applyDate != null ? applyDate : new Date(System.currentTimeMillis());

		ArrayList<Long> debitIDs = new ArrayList<Long>();
		//reload the creditARTransaction
		ARTransaction at = new ARTransaction(parentTransactionID);
		pdARTransaction.load(at);
		
		//calculate limit to determine if the debit is fully applied
		int decimals = at.getCurrency().getInvoiceAmountDecimals();
		// A difference smaller than one tenth of the smallest currency unit counts as zero. For
		// example, with 2 decimals the limit is 0.001. The sign follows the credit amount, so the
		// band checks below stay symmetric for negative credits.
		double limit = Math.pow(10, -(decimals + 1));
		if (at.getAmount() <0){
			limit = -limit;
		}
		// loop over all the debits
		while (it.hasNext()) { //for each debit
			ARTransaction at1 = (ARTransaction) it.next();
			pdARTransaction.load(at1);
			//add the id to the list, to check the highest invoice number later
			debitIDs.add(at1.getID());
			
			//first find the existing cash Application
			CashApplication ca = null;
			
			// A debit of type 2 is matched through its original transaction, not its own ID. This
			// makes repeated applications on it add to the same cash application row.
			ca = pdCashApplication.getExistingCashApplication(
					(at1.getARTransactionType().getID() == typeDebit2ID) ? 
							at1.getOriginalArtransaction() : at1.getID(), 
					at.getID());
			// A new application starts with no unapply data (-1 user, not unapplied). An existing
			// one only adds this debit's applied amount to the stored amount.
			if (ca == null) {
				// if not found just create a new cashApplication
				// and fill all fields
				ca = new CashApplication();
				ca.setCreditARTransaction(at);
				// the debit must be the original credit memo! (if it is one)
				if (at1.getARTransactionType().getID() == typeDebit2ID) { // debit type 2
					ca.setDebitARTransaction(new ARTransaction(at1.getOriginalArtransaction()));
				} else {
					ca.setDebitARTransaction(at1);
				}
				ca.setApplyDate(applyDateToday);
				ca.setApplyTimestamp(applyTimestampToday);
				ca.setApplySystemUserID(currentSystemUserID);
				ca.setAmount(at1.getAppliedAmount());
	
				ca.setUnapplyDate(null);
				ca.setUnapplyTimestamp(null);
				ca.setUnapplySystemUserID(-1);
				ca.setUnapplied_YN(false);
				ca.setOrigin(cashApplicationOrigin);
				pdCashApplication.create(ca);
			} else {
				// else found so we only need to update the amount in the object
				ca.setAmount(ca.getAmount() + at1.getAppliedAmount());
				// and store it 
				pdCashApplication.store(ca);
			}
			//also update Remit Batch field in debit ARTransaction
			pdARTransaction.load(at1);
			at1.setRemitBatch(at.getRemitBatch());
			pdARTransaction.store(at1);
			//now check if the applied amount and discount of at1 equal its amount
			//if this is not the case a writeOff must be made of the diff,
			//provided at1 has a write off transaction type.
			pdARTransaction.loadInfo(at);		
			double appliedAmount = at1.getTotalAppliedAmount();
			// The open amount lies outside the tolerance band in either direction, so a write-off
			// may be needed.
			if (at1.getAmount() - 
					(appliedAmount + at1.getDiscount()) > limit || 
					at1.getAmount() - 
					(appliedAmount + at1.getDiscount()) < -limit) {
				
				// The amount is rounded to the currency decimals before subtracting, so the
				// write-off does not carry float noise from the stored amount.
				double openDiff = ABSNumberUtils.round(at1.getAmount(), decimals) - 
				(appliedAmount + at1.getDiscount());
				
				// A positive open difference is always written off. A negative one is written off
				// only when the debit itself is negative. Without a write-off type, nothing is
				// created and the difference stays open.
				if ((openDiff > 0 || openDiff < 0 && at1.getAmount() < 0) && at1.getWriteOff() != null) {
					//we do have a writeOff
					//1 create write off
					ARTransaction arWriteOff = (ARTransaction) at1.makeCopy();
					arWriteOff.setDebitCredit("C");
					arWriteOff.setRemitIdentification(at.getRemitIdentification());
	
					arWriteOff.setARTransactionType(at1.getWriteOff());
					arWriteOff.setAmount(openDiff);
					// Origin 6 marks the transaction as created by this write-off path.
					arWriteOff.setOrigin(6);
					arWriteOff.setOriginalArtransaction(at1.getOriginalArtransaction());
					arWriteOff.setARBalance(null);
					arWriteOff.setParentARTransaction(null);
					arWriteOff.setTotalAppliedAmount(0.0);
					arWriteOff.setRemitBatch(at.getRemitBatch());
					arWriteOff.setArtransactionDate(at.getArtransactionDate());
					
					pdARTransaction.create(arWriteOff);
					//create cash application for write off
					CashApplication caWriteOff = new CashApplication();
					caWriteOff.setCreditARTransaction(arWriteOff);
					// the debit origin must be the original credit memo! (if it is one)
					if (at1.getARTransactionType().getID() == typeDebit2ID) { // debit type 2
						caWriteOff.setDebitARTransaction(new ARTransaction(at1.getOriginalArtransaction()));
					} else {
						caWriteOff.setDebitARTransaction(at1);
					}
					caWriteOff.setApplyDate(applyDateToday);
					caWriteOff.setApplyTimestamp(applyTimestampToday);
					caWriteOff.setApplySystemUserID(currentSystemUserID);
					caWriteOff.setAmount(openDiff);
		
					caWriteOff.setUnapplyDate(null);						
					caWriteOff.setUnapplyTimestamp(null);
					caWriteOff.setUnapplySystemUserID(-1);
					caWriteOff.setUnapplied_YN(false);
					caWriteOff.setOrigin(cashApplicationOrigin);
					
					pdCashApplication.create(caWriteOff);
	
					pdARTransaction.loadInfo(at1);
					pdARTransaction.loadInfo(arWriteOff);

				}	
			}
			/* when the discount has the same sign as the credit amount,
			 * one extra arTransaction must be made for the discount
			 * and one extra cashApplication must be made for the discount */
			if ((at.getAmount() >= 0 && 
					at1.getDiscount() > 0) ||
					(at.getAmount() < 0 && at1.getDiscount() < 0)) {
				ARTransaction arDiscount = (ARTransaction) at1.makeCopy();
				arDiscount.setDebitCredit("C");
				//now we must set the arTransactionType of type credit 4	
				arDiscount.setARTransactionType(new ARTransactionType(typeCredit4ID));
				arDiscount.setAmount(ABSNumberUtils.round(at1.getDiscount(), decimals));
				arDiscount.setRemitBatch(at.getRemitBatch());
				arDiscount.setARBalance(null);
				arDiscount.setParentARTransaction(null);
				arDiscount.setTotalAppliedAmount(0.0);
				arDiscount.setRemitIdentification(at.getRemitIdentification());
				pdARTransaction.create(arDiscount);
				
				//now we must make an extra cashApplication for this discount
				CashApplication caDiscount = new CashApplication();
				caDiscount.setCreditARTransaction(arDiscount);
				// the debit origin must be the original credit memo! (if it is one)
				if (at1.getARTransactionType().getID() == typeDebit2ID) { // debit type 2
					caDiscount.setDebitARTransaction(new ARTransaction(at1.getOriginalArtransaction()));
				} else {
					caDiscount.setDebitARTransaction(at1);
				}
				caDiscount.setApplyDate(applyDateToday);
				caDiscount.setApplyTimestamp(applyTimestampToday);
				caDiscount.setApplySystemUserID(currentSystemUserID);
				caDiscount.setAmount(ABSNumberUtils.round(at1.getDiscount(), decimals));
	
				caDiscount.setUnapplyDate(null);						
				caDiscount.setUnapplyTimestamp(null);
				caDiscount.setUnapplySystemUserID(-1);
				caDiscount.setUnapplied_YN(false);
				caDiscount.setOrigin(cashApplicationOrigin);
				
				pdCashApplication.create(caDiscount);
	
				pdARTransaction.loadInfo(at1);
				pdARTransaction.loadInfo(arDiscount);
			}
		}
		//now if there must be created an overpayment
		if (discount) { 
			//create a copy of the credit arTransaction but type overpayment, amount debit, 
			ARTransaction arOverpayment =(ARTransaction) at.makeCopy();
			//now we must change some attributes
			arOverpayment.setDebitCredit("D");
			arOverpayment.setAmount(ABSNumberUtils.round(difference, decimals));
			//now we must set the arTransactionType of type debit 4	
			arOverpayment.setARTransactionType(new ARTransactionType(typeDebit4ID));
			arOverpayment.setARBalance(null);
			arOverpayment.setTotalAppliedAmount(0.0);
			arOverpayment.setParentARTransaction(null);
			// The overpayment takes the highest invoice number among the debits processed. With no
			// debits it keeps the credit's invoice number.
			if (debitIDs != null && !debitIDs.isEmpty()) {
				long maxInvoiceNumber = this.pdARTransaction.
					getMaxInvNumberForDebitsInApplyCash(debitIDs );
				arOverpayment.setInvoiceNumber(maxInvoiceNumber);	
			}
			// check for dup val on index
			try {
				pdARTransaction.create(arOverpayment);
			} catch (Exception ex) {
				// is SQLException with dup val on index as error code
				if (ex instanceof SQLException
						&& ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
					int itemNo = 1;
					String remitIdentif = null;
					if (arOverpayment.getRemitIdentification() != null) {
						// it's not null 
						String ri = arOverpayment.getRemitIdentification();
						// check to see if we have the remitIdentification for more than one over payment
						if (ri.lastIndexOf("__") != -1) {
							// we have already such a remit identification so we must only increase the no of items
							int itemStart = ri.lastIndexOf("__") + "__".length();
							String i = ri.substring(itemStart, ri.length());
							itemNo = Integer.parseInt(i);
							itemNo ++;
							remitIdentif = ri.substring(0, itemStart) + String.valueOf(itemNo);
							arOverpayment.setRemitIdentification(remitIdentif);
						} else{
							// this is the first remitIdentification for another overPayment
							// so we must add another '__1'
							ri += "__" + itemNo;
							remitIdentif = "" + ri;
							arOverpayment.setRemitIdentification(remitIdentif);
						}
					// create with the new values for items
					} else {
						// a missing remit identification gets only the item suffix
						remitIdentif = "__" + itemNo;
						arOverpayment.setRemitIdentification(remitIdentif);
					}
					// try create once more
					pdARTransaction.create(arOverpayment);
				}	else {
					// is not dup val on insert so we must just rollback and fire the exception again
					Transaction.rollback();
					ExceptionHandlerServer.handle(ex);
				}
			}
			//now we must make a cashApplication for this overpayment
			CashApplication caOverpayment = new CashApplication();
			// The overpayment application links the cash credit to the new debit, so the
			// difference counts as applied.
			caOverpayment.setCreditARTransaction(at);
			caOverpayment.setDebitARTransaction(arOverpayment);
			caOverpayment.setApplyDate(applyDateToday);
			caOverpayment.setApplyTimestamp(applyTimestampToday);
			caOverpayment.setApplySystemUserID(currentSystemUserID);
			caOverpayment.setAmount(ABSNumberUtils.round(difference, decimals));

			caOverpayment.setUnapplyDate(null);						
			caOverpayment.setUnapplyTimestamp(null);
			caOverpayment.setUnapplySystemUserID(-1);
			caOverpayment.setUnapplied_YN(false);
			caOverpayment.setOrigin(cashApplicationOrigin);
			
			pdCashApplication.create(caOverpayment);

			pdARTransaction.loadInfo(at);
			pdARTransaction.loadInfo(arOverpayment);
		}		
	}
	/**
	 * Get all the invoices for the statements with the given ids
	 * @param statements the statements ids
	 * @param printStatementCutOffDateList
	 * @return the found invoices, or null when nothing was found
	 * @throws ServerArchipelException
	 */
	public ArrayList<InvoiceHeader> getInvoicesToPrintForStatement(
			ArrayList statements, ArrayList<Date> printStatementCutOffDateList) throws ServerArchipelException  { 
		
		ArrayList<Long> result = pdStatementLine.getInvoicesToPrintForStatement(statements, printStatementCutOffDateList);
		// Null is returned, not an empty list, when the statement lines give no invoice numbers.
		ArrayList<InvoiceHeader> invoices = null;
		if (result != null && ! result.isEmpty()){ //found something
			invoices = new ArrayList<InvoiceHeader>();
			Iterator<Long> it = result.iterator();
			while (it.hasNext()){
				Long l = it.next();
				if (l != null) {
					long invNr = ((Long)l).longValue();
					//now get the first invoice header object for this invoice number
					InvoiceHeader h = null;
					// A failed lookup by number is treated as not found. That invoice is left out,
					// and the rest are still collected.
					try {
						h = pdInvoiceHeader.getDocumentHeaderByNumber(invNr, 1);
					} catch (Exception ex) {
						// exception when searching by number, so treat it as not found
						h = null;
					}
					if (h != null) {
						invoices.add(h);
					}
				}
			}
		}
		return invoices;
	}	

	public void reloadSoilQuantities(SoilHeader soilHeader, int countMode) throws ServerArchipelException {
		reloadSoilQuantities(soilHeader, countMode, false);
	}
	
	public void reloadSoilQuantities(SoilHeader soilHeader, int countMode, boolean forBagTags) throws ServerArchipelException {
		// The header is reloaded from storage into a new object. Only timestamp and system user
		// are copied back, so the caller's header matches the stored row version.
		SoilHeader newSoilHeader = null;
		if (soilHeader instanceof SoilCount) {
			newSoilHeader = new SoilCount(soilHeader.getID());
			pdSoilCount.loadInfo((SoilCount)newSoilHeader);
		} else {
			newSoilHeader = new SoilTicket(soilHeader.getID());
			pdSoilTicket.loadInfo((SoilTicket)newSoilHeader);
		}
		
		// Lines are merged only when the caller's header has lines. Otherwise only the header
		// stamp is refreshed.
		if (soilHeader.getAllSoilLines() != null && ! soilHeader.getAllSoilLines().isEmpty()) {
			// now load the lines
			if (newSoilHeader instanceof SoilCount) {
				newSoilHeader.setAllSoilLines(pdSoilCountLine.loadAll(newSoilHeader.getID()));
			} else {
				newSoilHeader.setAllSoilLines(pdSoilTicketLine.loadAll(newSoilHeader.getID()));
			}

			// now reload all the lines
			reloadSoilLines(newSoilHeader.getAllSoilLines(), soilHeader.getAllSoilLines(), newSoilHeader, countMode, forBagTags);
				
		}
		soilHeader.setTimestamp(newSoilHeader.getTimestamp());
		soilHeader.setSystemUserID(newSoilHeader.getSystemUserID());		
	}


	/**
	 * Merge oldSoilLines with newSoilLines: 
	 * Search for each updated element in oldSoilLines its corresponding element in newSoilLines and update 
	 * the attributes countAbused and countKeyPad with the sum of the new and the current counts.  
	 * But if the current count is not set the countAbused or countKeyPad can be set to the new count.
	 * And set countLightFrame and countConverted if different
	 * @param newSoilLines soil lines with the new counts
	 * @param oldSoilLines soil lines with the current counts 
	 */
	public static void reloadSoilLines(List newSoilLines, List oldSoilLines, SoilHeader newSoilHeader, int countMode, boolean forBagTags) {
		// only when there are lines and only when we have an updated line
		if (newSoilLines != null && ! newSoilLines.isEmpty()) {
			SoilLine scl = null;
			SoilLine newScl = null;
			Iterator<SoilLine> it = oldSoilLines.iterator();
			while (it.hasNext()) {
				scl = (SoilLine) it.next();
				// we only update it when it is an update
				if (scl.getDbFlag() == 'U') {
					boolean found = false;
					Iterator<SoilLine> it2 = newSoilLines.iterator();
					while(it2.hasNext() && ! found){
						newScl = (SoilLine) it2.next();
						found = newScl.getID() == scl.getID();
						if (found) {
							// now remove the line so we have the rest in the list later
							it2.remove();
						}
					}
					if (found) {
						// we now retrieve the line in the list
						// now set the new quantities
						scl.setSystemUserID(newScl.getSystemUserID());
						scl.setTimestamp(newScl.getTimestamp());
						// now only if they are different
						if (newSoilHeader instanceof SoilCount) {
							// Count mode 1 overwrites the counts with the stored values. Other
							// modes add the line's pending entries on top of the stored counts.
							if (countMode == 1) {
								scl.setCountAbused(newScl.getCountAbused());
								scl.setCountKeyPad(newScl.getCountKeyPad());								
							} else {
								// The abused count is summed only when an abused entry exists. For
								// example, stored 4 plus entered 3 gives 5+... rather, 7, and
								// stored -999 plus entered 3 gives 3.
								if (scl.getAbused() != -999
										&& scl.getAbused() != 0) {
									scl.setCountAbused((newScl.getCountAbused() 
										!= -999
										? newScl.getCountAbused() : 0 ) 
										+ (scl.getAbused() != -999 ?
												scl.getAbused() : 0));
								}
								if (scl.getCounted() != -999
										&& scl.getCounted() != 0) {
									scl.setCountKeyPad((newScl.getCountKeyPad() 
										!= -999 ? 
												newScl.getCountKeyPad() : 0) 
										+ (scl.getCounted() 
												!= -999 ? 
														scl.getCounted() : 0));
								} else {
									// With no counted entry, the stored keypad count is taken over
									// only for bag tags. Otherwise the line's own keypad count
									// stays.
									if (forBagTags) {
										// now set the keyboard count
										scl.setCountKeyPad(newScl.getCountKeyPad());
									} 
								}
								if (scl.getCountLightFrame() != newScl.getCountLightFrame()) {
									scl.setCountLightFrame(newScl.getCountLightFrame());
								}
								if (scl.getCountConverted() != newScl.getCountConverted()) {
									scl.setCountConverted(newScl.getCountConverted());
								}
								// A heavy soil or clean return entry of zero leaves the current
								// count untouched.
								if (scl.getHeavySoil() != 0) {
									scl.setCountHeavySoil(newScl.getCountHeavySoil() + scl.getHeavySoil());
								}
								if (scl.getCleanReturn() != 0) {
									scl.setCountCleanReturn(newScl.getCountCleanReturn() + scl.getCleanReturn());
								}							
							}
						} else {
							if (scl.getAbused() != -999
									&& scl.getAbused() != 0) {
								scl.setCountAbused((newScl.getCountAbused() 
									!= -999
									? newScl.getCountAbused() : 0 ) 
									+ (scl.getAbused() != -999 ?
											scl.getAbused() : 0));
							} else {
								scl.setCountAbused(newScl.getCountAbused());
							}
							if (scl.getCounted() != -999
									&& scl.getCounted() != 0) {
								scl.setCountKeyPad((newScl.getCountKeyPad() 
									!= -999 ? 
											newScl.getCountKeyPad() : 0) 
									+ (scl.getCounted() 
											!= -999 ? 
													scl.getCounted() : 0));
							} else { 
								scl.setCountKeyPad(newScl.getCountKeyPad());
							}
							if (scl.getCountLightFrame() != newScl.getCountLightFrame()) {
								scl.setCountLightFrame(newScl.getCountLightFrame());
							}
							if (scl.getCountConverted() != newScl.getCountConverted()) {
								scl.setCountConverted(newScl.getCountConverted());
							}
						}
					}
				}
			}
		}
	}
	
}
