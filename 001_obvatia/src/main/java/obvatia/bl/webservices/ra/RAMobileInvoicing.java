/*
 * Imports invoice transactions sent from the route assistant mobile device into billing, and
 * separately books statement and apply-payment transactions.
 * processAllInvoicesAdjAndSettleTransactions walks a map from invoice header ID to that invoice's
 * transactions. For each invoice it first builds invoice lines that the device added, then matches
 * adjustment and one-time-order transactions to the lines, rolls the amounts into header totals,
 * and finally applies the settle transaction. The helpers share per-invoice state through instance
 * fields (the undeliverable flag and three running sums), so they only give correct totals when
 * called from that loop after the fields are reset. processAllStatementsTransactions and
 * processApplyOpenPaymentToInvoice are independent entry points for payments and open-payment
 * usage.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.RouteControlProcessor;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a fresh instance on each lookup, so the mutable
 * per-invoice fields below are not shared between two imports running at the same time.
 */
@Service
@Scope("prototype")
public class RAMobileInvoicing extends RouteAssistantMobileBasicWS {

    /**
     * Set once per invoice from whether the header already carries an adjustment reason. When
     * true, the line helpers zero line adjustments instead of applying them and skip the running
     * sums, and updateInvoiceHeaderAmounts zeroes every header total including cash collected.
     */
    private boolean isInvoiceUndeliverable = false;
    /**
     * Running pay-this total for the current invoice: each extended line adds its base amount
     * once, and each matched adjustment adds its signed amount. For example, a 50.00 line with a
     * -10.00 adjustment contributes 50.00 + (-10.00) = 40.00.
     */
    private double sumPayThisAmount = 0.0d;
    /**
     * Sum of the non-negative adjustment amounts of extended lines on the current invoice; a 0.00
     * adjustment is counted here.
     */
    private double sumTotalPlusAdjustments = 0.0d;
    /**
     * Sum of the magnitudes of the negative adjustment amounts. A -10.00 adjustment adds 10.00, so
     * the header check prebilled = pay - plus + minus holds: 50.00 = 40.00 - 0 + 10.00.
     */
    private double sumTotalMinusAdjustments = 0.0d;

    /**
     * Compared against getLossChargeInventoryType(); only this setting makes a matched invoice
     * line get recorded as the wearer inventory's loss-charge max line.
     */
    private static final int LOSSCHARGE_BASED_ON_MAX = 2;
  
    /**
     * Data access used only by the apply-payment path: looking up the credit AR transaction type,
     * creating cash applications, and resolving the customer's currency.
     */
    private IPDARTransactionType pdARTransactionType;
    private IPDCashApplication pdCashApplication; 
    private IPDCurrency pdCurrency; 
    // item IDs per wearer inventory ID
    private Map<Long, List<String>> wearerInventoriesAndIDs = null;

    /**
     * Expects keys of type Long (invoice header IDs) and values of type List<TransactionDTO>;
     * anything else fails a cast and ends up in the final catch. Any exception stops the remaining
     * invoices and surfaces as WebServicesException "999". Transactions that get matched are
     * removed from the per-invoice lists, so the caller's map is changed by the run.
     */
    public void processAllInvoicesAdjAndSettleTransactions(final Map allInvoiceAdjTransHM) throws WebServicesException 
    {
        // A null or empty map logs a message and returns without touching the database.
        if (allInvoiceAdjTransHM == null || allInvoiceAdjTransHM.isEmpty()) 
        {
            writeMessage("No Invoice Transactions found to import!");
            return;
        }

        try 
        {
            final Map allInvTrans = allInvoiceAdjTransHM;

            Iterator itHash = allInvTrans.entrySet().iterator();
            RouteControl routeControl = null;
            // The inherited flag is cleared for this run. Whenever it is set, the route control of
            // the previously processed invoice is stored with straight-even-return status 1 at the
            // top of the next iteration, and again once after the loop for the last one.
            updateSTRAIGHTEVENRETURNSTATUS = false;
            boolean foundTransForInvLine = true;

            AppServer appServer = AppServer.getInstance();
            // The settled and cancelled invoice statuses are resolved once, by status codes "2"
            // and "3" of group "IN" in the session locale. Each loaded invoice's status is then
            // compared with them through Status.equals.
            long statusSettledInvoiceID  = appServer.getStatusID("IN", "2", session.getLocale());
            long statusCancelledInvoiceID  = appServer.getStatusID("IN", "3", session.getLocale());
            Status statusSettledInvoice = new Status(statusSettledInvoiceID);
            Status statusCancelledInvoice = new Status(statusCancelledInvoiceID);

            while (itHash.hasNext()) 
            {
                // The full-credit state is reset for every invoice. If several type 707
                // transactions come in, the last one seen is the one used.
                boolean existsFullCreditTrans = false;
                TransactionDTO fullCreditTransDTO = null;
                Map.Entry pairsHash = (Map.Entry) itHash.next();
                long invoiceID = ((Long) pairsHash.getKey()).longValue();
                InvoiceHeader invoice = new InvoiceHeader(invoiceID);
                
                // routeControl still holds the previous invoice's route here; on the first
                // iteration it is null, so nothing is stored.
                if(updateSTRAIGHTEVENRETURNSTATUS && routeControl != null)
               {
                    routeControl.setStraightEvenReturnStatus(1);
                    pdRouteControl.storeInfo(routeControl);
                }                
                
                writeMessage(MessageFormat.format("Processing Adjustment and Settle Transactions for Invoice Header ID = {0}", String.valueOf(invoiceID)), 6);
                
                try 
                {
                    // A missing invoice aborts the whole batch rather than skipping it, so later
                    // invoices in the map are not imported either.
                    pdInvoiceHeader.loadInfo(invoice);
                } 
                catch (Exception e) 
                {
                    writeError(MessageFormat.format("Error processing Adjustment and Settle Transactions for Invoice Header ID = {0}! Could not find invoice in database!", String.valueOf(invoiceID)), e);
                    throw new WebServicesException("999");
                }

                // Cancelled invoices and invoices detached from their route control are skipped
                // with a warning. Their transactions stay in the map unprocessed.
                if (invoice != null && statusCancelledInvoice.equals(invoice.getStatus())) 
                {
                    writeWarning(MessageFormat.format("Invoice number {0} was cancelled while it was on mobile device and will not be imported anymore!", String.valueOf(invoice.getInvoiceNumber())));
                    continue;
                } 
                else if(invoice != null && invoice.getRouteControl() == null)
                {
                    writeWarning(MessageFormat.format("Invoice number {0} was unassigned from route control while it was on mobile device and will not be imported anymore!", String.valueOf(invoice.getInvoiceNumber())));
                    continue;
                }
                
                try 
                {
                    // The route control is reloaded for every invoice because the import guard and
                    // the straight-even update both need its current stored state.
                    routeControl = new RouteControl(invoice.getRouteControl().getID());
                    pdRouteControl.loadInfo(routeControl);
                } 
                catch (Exception e) 
                {
                    writeError(MessageFormat.format("Error processing Adjustment and Settle Transactions for Route Control ID = {0}! Could not find routeControl in database!", String.valueOf(routeControl.getID())), e);
                    throw new WebServicesException("999");
                }
                
                // Invoices on routes in settlement, already settled, or already imported are
                // skipped silently apart from the message logged by the guard.
                if(!canBeRouteImported(routeControl))
                    continue;
                
                // Skipping already settled invoices keeps a repeated import from applying the same
                // adjustments and settle transaction a second time.
                if(invoice.getStatus().equals(statusSettledInvoice))
                {
                    writeError("Invoice header is already settled, import is not done for it !! " + invoice.getInvoiceNumber());
                    continue;
                }
                writeMessage("Start of Import invoice number " + invoice.getInvoiceNumber());
                List<TransactionDTO> invoiceAdjustmentTransList = (List<TransactionDTO>) pairsHash.getValue();
                ArrayList<InvoiceLine> allInvoiceLines = new ArrayList<InvoiceLine>();
                ListIterator<InvoiceLine> itInvoiceLine = null;
                InvoiceLine currentInvoiceLine;
                // i get all invoiceLines from invoiceheader
                SelectionCriteria scInvHeadID = new SelectionCriteria();
                scInvHeadID.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoice.getID()), 9);
                writeMessage(MessageFormat.format("Load all invoice lines for Invoice Header ID = {0}", String.valueOf(invoice.getID())), 6);
                // Loads every line of the header; the new lines built in the next loop are
                // appended to this list so the matching pass handles them like stored lines.
                allInvoiceLines = pdInvoiceLine.getCollection(scInvHeadID, true);

                // process the transactions
                ListIterator<TransactionDTO> itTransList = invoiceAdjustmentTransList.listIterator();
                TransactionDTO currentTrans = null;
                // first process new Invoice Line added
                while(itTransList.hasNext())
                {
                    // First pass: a transaction of type 703, 705 or 706 with invoice line ID -1
                    // describes a line that does not exist yet. It creates one, but the
                    // transaction stays in the list. In the second pass it is matched back to the
                    // new line by wearer employment, product, size and finishing.
                    TransactionDTO invoiceAdjTrans = itTransList.next();
                    if((invoiceAdjTrans.getType().intValue() == 703 ||        
                        invoiceAdjTrans.getType().intValue() == 705 ||
                            invoiceAdjTrans.getType().intValue() == 706) &&
                        invoiceAdjTrans.getInvoiceLineID().longValue() == -1)
                    {
                        writeMessage(MessageFormat.format("Process Invoice Transaction for New Invoice Lines! Transaction DTO ID = {0} and Transaction Type = {1}", String.valueOf(invoiceAdjTrans.getTransactionDtoID()), String.valueOf(invoiceAdjTrans.getType().intValue())), 6); 
                        InvoiceLine invoiceLine = processNewInvoiceLine(invoice, routeControl, invoiceAdjTrans);
                        allInvoiceLines.add(invoiceLine);

                    }
                    // Type 707 is not applied to a single line; it only flags the invoice so that
                    // every extended line is credited after its own transactions have been
                    // handled.
                    if(invoiceAdjTrans.getType().intValue() == 707)
                    {
                        existsFullCreditTrans = true;
                        fullCreditTransDTO = invoiceAdjTrans;
                    }
                }                
                
                //now process the other transactions for invoiceLines
                // first get the settle transaction
                itTransList = invoiceAdjustmentTransList.listIterator();
                // The settle transaction (type 700) is found before the line loop but applied only
                // after the header totals are stored.
                TransactionDTO settleTrans = handleSettleTransaction(itTransList);
                // An invoice whose header already has an adjustment reason is treated as
                // undeliverable for all of its lines.
                isInvoiceUndeliverable = invoice.getAdjustmentReason() != null;
                // The sums are instance fields, so they must be cleared here or the previous
                // invoice's totals would leak into this one.
                sumPayThisAmount = 0.0d;
                sumTotalPlusAdjustments = 0.0d;
                sumTotalMinusAdjustments = 0.0d;
                itInvoiceLine = allInvoiceLines.listIterator();
                while(itInvoiceLine.hasNext())
                {
                    currentInvoiceLine = itInvoiceLine.next();
                    // Each line is queried again by its own ID, and the first row of the result
                    // replaces the list element when it is not null. The element from the list is
                    // only a fallback.
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("invoiceLine_id", SelectionCriteria.EQUAL, Long.valueOf(currentInvoiceLine.getID()), 9);
                    ArrayList<InvoiceLine> result = pdInvoiceLine.getCollection(sc, false);
                    InvoiceLine resultInvoiceLine = result.get(0);
                    currentInvoiceLine = resultInvoiceLine != null ? resultInvoiceLine : currentInvoiceLine;
                    // Each line rescans what is left of the transaction list from the start.
                    // Matched transactions are removed, so a transaction can affect at most one
                    // line.
                    itTransList = invoiceAdjustmentTransList.listIterator();
                    foundTransForInvLine = false;
                    while(itTransList.hasNext())
                    {
                        currentTrans = itTransList.next();
                        int transType = currentTrans.getType().intValue();
                        // Types 701 to 706 are line adjustments. The 701 and 702 pair goes to the
                        // manual path; the other four go to
                        // processOtherInvoiceLineAdjustmentTransaction.
                        if((transType == 701 || 
                                                transType == 702 ||
                                                    transType == 703 ||
                                                        transType == 704 ||
                                                            transType == 705 ||
                                                                transType == 706))
                        {
                            writeMessage(MessageFormat.format("Process Invoice Transaction for Transaction DTO ID = {0} and Transaction Type = {1}", String.valueOf(currentTrans.getTransactionDtoID()), String.valueOf(currentTrans.getType().intValue())), 6); 
                            // A type 705 transaction without a line ID is skipped for lines whose
                            // price differs from its double3. For example, a transaction with
                            // double3 12.50 can only match a line priced exactly 12.50, such as
                            // the new line created from it.
                            if(isDamageInvTransactionForCurrentInvLine(currentInvoiceLine, currentTrans, transType))
                                continue;
                            // The iterator is passed in so that a match can remove the transaction
                            // from the shared list while iterating.
                            if(filterAndProcessInvoiceAdjTrans(invoice, currentInvoiceLine, currentTrans, itTransList))
                                foundTransForInvLine = true;
                        }
                        else if(transType == 310 &&
                                currentTrans.getInvoiceLineID().longValue() == currentInvoiceLine.getID())
                        {
                            writeMessage(MessageFormat.format("Process One Time Transaction for Transaction DTO ID = {0, number}", currentTrans.getTransactionDtoID()), 6);
                            TransactionDTO invLineOrderTrans = currentTrans;
                            processOrderTransaction(invoice, currentInvoiceLine, invLineOrderTrans);
                            itTransList.remove();
                        }
                        
                    }
                    // Full credit is applied per extended line after the line's own adjustments
                    // have been stored. It overwrites the adjusted amount with 0 and the reason
                    // with the 707 reason by direct column updates. With the route check-in screen
                    // on, each such line also gets a type 701 route transaction for minus its
                    // amount.
                    if(existsFullCreditTrans && currentInvoiceLine.isExtend())
                    {
                        // set adjAmount of each invoice line to 0
                        pdInvoiceLine.updateColumn("INVOICELINE", "ADJUSTEDAMOUNT", currentInvoiceLine.getID(),Double.valueOf(0.0d));
                        // set reason code to all invoice lines
                        pdInvoiceLine.updateColumn("INVOICELINE", "ADJUSTMENTREASON_ID", currentInvoiceLine.getID(), fullCreditTransDTO.getReasonCodeID());
                        if(useRouteCheckInScreen)                                                
                            createRouteTransactionForFullCredit(fullCreditTransDTO,currentInvoiceLine,701);
                    }
                    // A line with no matching adjustment still counts toward pay-this with its
                    // base amount. Lines with adjustments add that base amount inside the
                    // adjustment helpers instead, so it is counted exactly once per line.
                    if ( !foundTransForInvLine && currentInvoiceLine.isExtend() && !isInvoiceUndeliverable )
                    {
                        // did not find a transaction for invoice line
                        sumPayThisAmount += currentInvoiceLine.getAmount();
                    }
                    
                }
                if(existsFullCreditTrans && fullCreditTransDTO != null)
                {
                    createRouteTransactionForFullCredit(fullCreditTransDTO,null,707);
                }
                // Header totals are stored first, and then the settle step writes cash collected
                // and the check number over the same header. For an undeliverable invoice, the
                // zeroed cash collected is replaced by the settle value when a settle transaction
                // exists.
                updateInvoiceHeaderAmounts(invoice,existsFullCreditTrans);
                processSettleTransaction(settleTrans, invoice); 
            }
            

            // The last invoice's route control never reaches the top of the loop again, so the
            // straight-even flag is applied to it here, provided its ID is positive.
            if(updateSTRAIGHTEVENRETURNSTATUS && routeControl != null && routeControl.getID() > 0)
            {
                    routeControl.setStraightEvenReturnStatus(1);
                    pdRouteControl.storeInfo(routeControl);
            }
            
            
           
        } 
        catch (Exception e) 
        {
            // Every exception, including the WebServicesException thrown inside the loop, is
            // logged and rethrown as code "999".
            writeError("Error while processing Invoice Adjustments", e);
            throw new WebServicesException("999");
        }
    }

    /**
     * Writes a route transaction already approved and processed (approval status 1, process status
     * 2) for a full credit. With type 701 it is tied to one invoice line and carries minus the
     * line amount, so a line of 80.00 gets -80.00; with type 707 the line is not used and may be
     * null. The approver, creator and system user are all the device user. Approval and PDA
     * creation times both come from the device creation timestamp.
     */
    private long createRouteTransactionForFullCredit(TransactionDTO trans, InvoiceLine invoiceLine ,int transType) throws ServerArchipelException {
        RouteTransaction rt = new RouteTransaction();

        rt.setDeviceTransaction_ID(trans.getTransactionDtoID());

        // The route ID is unboxed without a null check, unlike the stop, customer, invoice and
        // reason IDs that follow.
        rt.setRouteControl(new RouteControl(trans.getRouteID().longValue()));

        if (trans.getStopID() != null) {
            rt.setStop(new Stop(trans.getStopID().longValue()));
        }

        if (trans.getCustomerID() != null) {
            rt.setCustomerLink(new CustomerLink(trans.getCustomerID().longValue()));
        }

        rt.setRouteTransactionType(new RouteTransactionType(transType));

        if (trans.getInvoiceID() != null) {
            rt.setInvoiceHeader(new InvoiceHeader(trans.getInvoiceID().longValue()));
        }

        if (trans.getReasonCodeID() != null) {
            rt.setReasonCode(new ReasonCode(trans.getReasonCodeID().longValue()));
        }

        if(transType == 701)
        {
            rt.setDoubleValue1(-invoiceLine.getAmount());
            rt.setInvoiceLine(invoiceLine);
        }
        rt.setApprovalStatus(1);
        rt.setApprovalTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(trans.getCreationTimestamp(),
                MobileAppCode.RA, getRAVersion()));
        rt.setApprovedBySystemUserID(trans.getCreationSystemUserID());
        rt.setCreationSystemUserID(trans.getCreationSystemUserID());
        rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(trans.getCreationTimestamp(),
                MobileAppCode.RA, getRAVersion()));
        rt.setImportedTimestamp(LocalDateTime.now());
        rt.setMobileDevice(mobileDevice);
        rt.setSystemUserID(trans.getCreationSystemUserID());
        rt.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
        rt.setProcessStatus(2);

        return pdRouteTransaction.create(rt);
    }
    
    /**
     * Advances the given iterator until the first type 700 transaction and returns it with its
     * status set to 2, or returns null when none is left. The transaction stays in the list; the
     * later passes ignore it because they only act on types 701 to 707 and 310.
     */
    private TransactionDTO handleSettleTransaction(ListIterator<TransactionDTO> itTransList)
    {
        TransactionDTO invAdjTransOrSettle;
        TransactionDTO settleTrans = null;
        while (itTransList.hasNext()) {
            
            invAdjTransOrSettle = itTransList.next();            
            if ((invAdjTransOrSettle.getType()).intValue() == 700) {
                settleTrans = invAdjTransOrSettle;
                invAdjTransOrSettle.setStatus(2);
                break;
            }
        }
        return settleTrans;
    }
    
    /**
     * Type 705 without a line ID is tied to one price. The comparison is exact on doubles, so 12.5
     * and 12.50 match but a rounding difference such as 12.499999 does not.
     */
    private boolean isDamageInvTransactionForCurrentInvLine(InvoiceLine currentInvoiceLine, TransactionDTO currentTrans, int transType)
    {
        return (transType == 705) &&
                                      (currentTrans.getInvoiceLineID().longValue() == -1) &&
                                      (currentTrans.getDouble3().doubleValue() != currentInvoiceLine.getPrice());
    }
    
    /**
     * Rounds the three running sums to 2 decimals before use. A full-credit invoice books its
     * whole prebilled amount as minus adjustment and pays 0, while the plus adjustments are kept.
     * For example, prebilled 100.00 with lines of 60.00 unchanged and 40.00 adjusted by -15.00
     * gives pay 85.00, plus 0, minus 15.00. The check 85.00 - 0 + 15.00 = 100.00 then passes.
     */
    private void updateInvoiceHeaderAmounts(InvoiceHeader invoice, boolean existsFullCreditTrans) throws ServerArchipelException
    {
        sumPayThisAmount = ABSNumberUtils.round(sumPayThisAmount, 2);
        sumTotalPlusAdjustments = ABSNumberUtils.round(sumTotalPlusAdjustments, 2);
        sumTotalMinusAdjustments = ABSNumberUtils.round(sumTotalMinusAdjustments, 2);
        
        if (!isInvoiceUndeliverable) 
        {
            invoice.setTotalPlusAdjustment(sumTotalPlusAdjustments);
            if(existsFullCreditTrans)
            {
                invoice.setTotalMinusAdjustment(invoice.getPreBilledAmount());
                invoice.setPayThisAmount(0.0d);
            }
            else
            {
                invoice.setTotalMinusAdjustment(sumTotalMinusAdjustments);
                invoice.setPayThisAmount(sumPayThisAmount);
            }
        } 
        else 
        {
            invoice.setTotalMinusAdjustment(0.0d);
            invoice.setTotalPlusAdjustment(0.0d);
            invoice.setPayThisAmount(0.0d);
            invoice.setCashCollected(0.0d);
        }
        // A mismatch between prebilled and pay - plus + minus is only warned about; the computed
        // values are still stored and must be fixed in the settlement form.
        if (!isInvoiceUndeliverable && ABSNumberUtils.round(invoice.getPreBilledAmount(), 2) != ABSNumberUtils.round(invoice.getPayThisAmount() - invoice.getTotalPlusAdjustment() + invoice.getTotalMinusAdjustment(), 2)) 
        {
            writeWarning("Invoice " + invoice.getInvoiceNumber() + " pay this amount != prebilled + plus - minus " + "invoice.getPayThisAmount()=" + invoice.getPayThisAmount() + " invoice.getTotalPlusAdjustment() =" + invoice.getTotalPlusAdjustment() + " invoice.getTotalMinusAdjustment() =" + invoice.getTotalMinusAdjustment() + " invoice.getPreBilledAmount() = " + invoice.getPreBilledAmount());
            writeWarning("Please solve this problem in settlement form!");
        }
        
        // The total excluding VAT is summed by the data layer from the stored extended lines of
        // this invoice, leaving out line type IDs 18 and 14. It must therefore run after every
        // line of the invoice has been stored by the helpers and the full-credit column updates.
        SelectionCriteria scInvHeader = new SelectionCriteria();
        scInvHeader.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoice.getID()), 9);
        scInvHeader.addCondition("invoiceLineType_id", SelectionCriteria.NOT_EQUAL, Long.valueOf(18L), 9);
        scInvHeader.addCondition("extend", SelectionCriteria.EQUAL, "Y", 9);
        scInvHeader.addCondition("invoiceLineType_id", SelectionCriteria.NOT_EQUAL, Integer.valueOf(14), 9);
        double totalAmtExclVAT = ABSNumberUtils.round(pdInvoiceLine.getSumOfAmountsOrAdjustments(scInvHeader), 2);
        invoice.setTotalAmountExclVAT(totalAmtExclVAT);
        pdInvoiceHeader.storeInfo(invoice);
    }

    /**
     * Matches a transaction to a line in one of two ways: by exact invoice line ID, or, for
     * transactions without a line ID, by comparing wearer inventory attributes with a product line
     * of type 9 or 10. On a match the transaction is applied, removed from the list, and true is
     * returned. For the second way the wearer inventory may also be recorded as charged on this
     * line.
     */
    private boolean filterAndProcessInvoiceAdjTrans(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO currentTrans, ListIterator<TransactionDTO> itTransList) throws ServerArchipelException {
        if (currentTrans.getInvoiceLineID().longValue() == currentInvoiceLine.getID()) 
        {
            TransactionDTO invLineAdjTrans = currentTrans;
            processInvoiceAdjustmentTransaction(invoice, currentInvoiceLine, invLineAdjTrans); 
            // once used a trans we can remove it because it could only correspond to only one invoiceline, for others invoicelines it is obsolete
            itTransList.remove(); 
            return true;
        } 
        else if (currentTrans.getInvoiceLineID().longValue() == -1
                && (currentInvoiceLine.getInvoiceLineType().getID() == 9 || currentInvoiceLine.getInvoiceLineType().getID() == 10)
                && (currentInvoiceLine instanceof InvoiceLineProduct)) 
        {
            // Only the product, size and finishing IDs of the wearer inventory are needed for the
            // comparison below.
            WearerInventory wi = new WearerInventory(currentTrans.getWearerInvID().longValue());
            pdWearerInventory.loadProdSizeFmIDs(wi);
            // check if we can and consider the transaction to belong to the current invoiceline
            long wearerEmploymentID = pdWearerEmployment.getFirstSequenceNumberWearerEmploymentForWearer(currentTrans.getWearerID());
            InvoiceLineProduct cilProduct = (InvoiceLineProduct) currentInvoiceLine;
            // All four attributes must agree, and a line with no wearer employment, size or
            // finishing method can never match this way.
            if ((cilProduct.getWearerEmployment() != null
                && wearerEmploymentID == cilProduct.getWearerEmployment().getID())
                    && (cilProduct.getProduct().getID() == wi.getProduct().getID())
                        && (cilProduct.getSizeDefinition() != null && cilProduct.getSizeDefinition().getID() == wi.getSizeDefinition().getID())
                            && (cilProduct.getFinishingMethod() != null && cilProduct.getFinishingMethod().getID() == wi.getFinishingMethod().getID())) 
            {
                TransactionDTO invLineAdjTrans = currentTrans;
                processInvoiceAdjustmentTransaction(invoice, currentInvoiceLine, invLineAdjTrans);
                itTransList.remove(); 
                updateWILossChargeMaxInvoiceLine(currentInvoiceLine, wi);
                return true;
            }
            // Returns false when nothing matched, so the line keeps its base amount in the pay
            // total.
            return false;
        }
        return false;
    }
    
    /**
     * Stores the line ID in the wearer inventory's LOSSCHARGEMAXINVOICELINE_ID column only when
     * the loss-charge setting is 2, the line is an extended type 9 line, and the loaded inventory
     * has no such line yet. Any of these conditions failing leaves the inventory unchanged.
     */
    private void updateWILossChargeMaxInvoiceLine(InvoiceLine currentInvoiceLine, WearerInventory wi) throws ServerArchipelException
    {
         if ((getLossChargeInventoryType() == LOSSCHARGE_BASED_ON_MAX) && 
                     (currentInvoiceLine.getInvoiceLineType().getID() == 9) && 
                       (wi.getLossChargeMaxInvoiceLine() == null) && 
                         (currentInvoiceLine.isExtend())) 
         {
                HashMap<String, Object> updatableFields = new HashMap<String, Object>();
                updatableFields.put("LOSSCHARGEMAXINVOICELINE_ID", Long.valueOf(currentInvoiceLine.getID()));
                helperService.updateColumns("WEARERINVENTORY", "WEARERINVENTORY_ID", wi.getID(), updatableFields);
         }
    }

    /**
     * Acts only when the reason code and the quantity (long1) are both present, the invoice is
     * delivered, the reason ID is above 0, and the quantity is not 0. For example, reason 12 with
     * quantity -3 is processed, while quantity 0 is ignored. Depending on the route check-in
     * screen setting, it writes either an invoice line adjust record directly or a route
     * transaction.
     */
    private void processOrderTransaction(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineOrderTrans) throws Exception 
    { 
        if (invLineOrderTrans.getReasonCodeID() != null && invLineOrderTrans.getLong1() != null) 
        {            
        // create new invoiceline adjust for order
            if (!isInvoiceUndeliverable && invLineOrderTrans.getReasonCodeID().longValue() > 0 && invLineOrderTrans.getLong1().longValue() != 0) 
            { // only in if it is on delivered invoice and reason code is not zero and quantity is not zero
                if(!useRouteCheckInScreen)
                    processInvoiceLineOrderTrans(invoice, currentInvoiceLine, invLineOrderTrans);
                else
                    createRouteTransactionForOneTimeOrder(invoice, currentInvoiceLine, invLineOrderTrans);
            }
        }
    
    }

    /**
     * Types outside 701 to 706 fall through without effect; the caller only passes these six.
     */
    private void processInvoiceAdjustmentTransaction(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineAdjTrans) throws ServerArchipelException 
    {
        int transType = invLineAdjTrans.getType().intValue();
        if(transType == 701 || transType == 702)
            processManualInvoiceLineAdjustmentTransaction(invoice, currentInvoiceLine, invLineAdjTrans);
        else if(transType == 703 || transType == 704 ||
                    transType == 705 || transType == 706)
            processOtherInvoiceLineAdjustmentTransaction(invoice, currentInvoiceLine, invLineAdjTrans);
    
    }

    /**
     * Applies a 701 or 702 adjustment to one line. Trace with a line amount of 50.00, no previous
     * adjustment, long1 2 and double1 -10.00: pay-this gains 50.00 and then -10.00, the adjustment
     * billed quantity grows by 2, the adjusted amount becomes 40.00, and minus adjustments grow by
     * 10.00. A second transaction of -5.00 on the same line finds 40.00 already there, so it gives
     * 35.00 without adding the base again. The line is stored in every case.
     */
    private void processManualInvoiceLineAdjustmentTransaction(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineAdjTrans) throws ServerArchipelException 
    {
        Long reasonCodeIDFromTrans = null;
        Double adjAmountFromTrans = null;
        if (!isInvoiceUndeliverable) 
        {
            // here we should have a warning if for one invoiceline they are 2 or more transactions
            if (currentInvoiceLine.isExtend() && !isInvoiceUndeliverable && currentInvoiceLine.getAdjustmentAmount() == 0.0d) 
            {
                // case when we only have one TransactionDTO on invoiceline
                sumPayThisAmount += currentInvoiceLine.getAmount();
            }
            Long adjBilledQtyFromTrans = invLineAdjTrans.getLong1();
            // The billed quantity from long1 is added to the existing adjustment, so repeated
            // transactions accumulate. A null long1 keeps the current value.
            currentInvoiceLine.setAdjustmentBilledQty(adjBilledQtyFromTrans != null ? currentInvoiceLine.getAdjustmentBilledQty()
                                                                                                                            + adjBilledQtyFromTrans.longValue()
                                                                                                               : currentInvoiceLine.getAdjustmentBilledQty());

            // Unlike the billed quantity, long2 replaces the adjusted delivered quantity, and only
            // on product lines.
            Long adjDelivQtyFromTrans = invLineAdjTrans.getLong2();
            if ((currentInvoiceLine instanceof InvoiceLineProduct) && (adjDelivQtyFromTrans != null)) 
            {
                ((InvoiceLineProduct) currentInvoiceLine).setAdjustmentDeliveredQty(adjDelivQtyFromTrans.longValue());
            }
            reasonCodeIDFromTrans = invLineAdjTrans.getReasonCodeID();
            // The reason from the latest transaction wins, and a transaction without a reason
            // clears the line's reason.
            currentInvoiceLine.setAdjustmentReason(reasonCodeIDFromTrans != null ? new ReasonCode(reasonCodeIDFromTrans) : null);             

            adjAmountFromTrans = invLineAdjTrans.getDouble1();
            // think of 2 or more similar? but each one belongs to an invoiceline, otherwise won't be included
            if(currentInvoiceLine.getAdjustmentAmount() == 0.0d)             
                currentInvoiceLine.setAdjustmentAmount(adjAmountFromTrans != null ? currentInvoiceLine.getAmount() + adjAmountFromTrans: currentInvoiceLine.getAdjustmentAmount());
            else 
                currentInvoiceLine.setAdjustmentAmount(adjAmountFromTrans != null ? currentInvoiceLine.getAdjustmentAmount() + adjAmountFromTrans: currentInvoiceLine.getAdjustmentAmount());
           
            // round to 2 digits
            currentInvoiceLine.setAdjustmentAmount(ABSNumberUtils.round(currentInvoiceLine.getAdjustmentAmount(), 2));
            
            // process taxes for each invoice line if the Vertex tax module is licensed
            updateInvoiceLineExtraInfoForVertexTax(currentInvoiceLine, invLineAdjTrans);

        } 
        else 
        {
            // invoice is undeliverable
            currentInvoiceLine.setAdjustmentBilledQty(0.0d);
            // An undeliverable invoice wipes the line's adjusted quantity and amount, whatever the
            // transaction carries.
            currentInvoiceLine.setAdjustmentAmount(0.0d);
        }
        // case when overamount 
        Double overAmountFromTrans = invLineAdjTrans.getDouble2();
        // Only lines of the various type carry an over amount: double2 when the invoice is
        // delivered and the value is present, otherwise 0.
        if (currentInvoiceLine instanceof InvoiceLineVarious) 
        {
            if (!isInvoiceUndeliverable && overAmountFromTrans != null) 
            {
                ((InvoiceLineVarious) currentInvoiceLine).setOverAmount(overAmountFromTrans.doubleValue());
            } 
            else 
            {
                ((InvoiceLineVarious) currentInvoiceLine).setOverAmount(0.0d);
            }
        }

        // The signed adjustment moves pay-this directly and is also split by sign into the plus or
        // minus totals used for the header check.
        if (currentInvoiceLine.isExtend() && !isInvoiceUndeliverable && adjAmountFromTrans != null) 
        {
            sumPayThisAmount += adjAmountFromTrans.doubleValue();
            double adjAmountValueFromTrans = adjAmountFromTrans.doubleValue();
            if(adjAmountValueFromTrans >= 0)
               sumTotalPlusAdjustments += adjAmountValueFromTrans;
            else
               sumTotalMinusAdjustments -= adjAmountValueFromTrans;
        }
        // create routetransaction for this invoiceline adjustment
        if (!isInvoiceUndeliverable && useRouteCheckInScreen)
        {
            createRouteTransactionForInvoiceLineAdjustment(invoice, currentInvoiceLine, invLineAdjTrans);
            if(reasonCodeIDFromTrans != null)
            {
                ReasonCode adjReasoncode = new ReasonCode(reasonCodeIDFromTrans.longValue());
                pdReasonCode.loadInfo(adjReasoncode);
                int reasonCodeInventoryTrigger = adjReasoncode.getInventoryTrigger();
                int typeOfMerchandise = -1;
                if(currentInvoiceLine instanceof InvoiceLineProduct && ((InvoiceLineProduct)currentInvoiceLine).getProduct() != null)                
                    typeOfMerchandise = ((InvoiceLineProduct)currentInvoiceLine).getProduct().getTypeOfMerchandise();
                if((reasonCodeInventoryTrigger >= 1 && reasonCodeInventoryTrigger <= 4 ||reasonCodeInventoryTrigger == 6) &&
                    typeOfMerchandise == 1 && 
                    currentInvoiceLine instanceof InvoiceLineProduct && ((InvoiceLineProduct)currentInvoiceLine).getWearerEmployment() == null)
                    createRtForInvLineInvDecreaseOrIncrease(invoice, currentInvoiceLine, invLineAdjTrans, reasonCodeInventoryTrigger);
            }
        }
        pdInvoiceLine.storeInfo(currentInvoiceLine);
    }

    /**
     * Runs only when the tax module flag is set and the transaction carries double6. It stores
     * that value as the line's total tax. Any exception while loading or storing the existing
     * extra-info row makes it create a new row with the same tax instead.
     */
    private void updateInvoiceLineExtraInfoForVertexTax(InvoiceLine currentInvoiceLine, TransactionDTO invLineAdjTrans)
            throws ServerArchipelException {
        if (hasVertexTaxModule && invLineAdjTrans.getDouble6() != null) {
            InvoiceLineExtraInfo invoiceLineExtraInfo = new InvoiceLineExtraInfo(currentInvoiceLine.getID());
            try {
                pdInvoiceLineExtraInfo.loadInfo(invoiceLineExtraInfo);
                invoiceLineExtraInfo.setTotalTax(invLineAdjTrans.getDouble6());
                pdInvoiceLineExtraInfo.store(invoiceLineExtraInfo);
            } catch(Exception e) {
                // invoiceLineExtraInfo doesn't exist in DB
                invoiceLineExtraInfo.setTotalTax(invLineAdjTrans.getDouble6());
                pdInvoiceLineExtraInfo.create(invoiceLineExtraInfo);
            }
           
        }
    }

    /**
     * Applies types 703 to 706 to a line. A type 705 without a line ID is special, because the
     * line created from it already holds long1 and double1 from processNewInvoiceLine. So the
     * quantity is not added again, and the amount is recomputed from the base instead of
     * accumulating. For a new line with amount 0 and adjusted amount 25.00, double1 25.00 gives 0
     * + 25.00 = 25.00, not 50.00.
     */
    private void processOtherInvoiceLineAdjustmentTransaction(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO adjustmentTransaction) throws ServerArchipelException 
                                                                                              
    {
        Double adjAmountFromTrans = null;
        if (!isInvoiceUndeliverable) 
        {
            if (adjustmentTransaction != null) 
            { // in case we do have bussiness transaction for this particular invoiceLine

                // This runs before markInvoiceLineAsBilled, so a line that was not extended
                // contributes no base amount even if it becomes extended below.
                if (currentInvoiceLine.isExtend() && currentInvoiceLine.getAdjustmentAmount() == 0.0d)  
                {
                    sumPayThisAmount += currentInvoiceLine.getAmount(); 
                }

                // Turning the line into an extended one before the sums are updated makes its
                // adjustment count in pay-this and in the plus or minus totals further down.
                markInvoiceLineAsBilled(invoice, currentInvoiceLine, adjustmentTransaction);

                int transType = adjustmentTransaction.getType().intValue();

                Long adjBilledQtyFromTrans = adjustmentTransaction.getLong1();
                // Every other type, including 705 on an existing line ID, adds long1 to the
                // adjusted billed quantity.
                if(transType != 705 || adjustmentTransaction.getInvoiceLineID().longValue() != -1)
                    currentInvoiceLine.setAdjustmentBilledQty(adjBilledQtyFromTrans != null ? currentInvoiceLine.getAdjustmentBilledQty() + adjBilledQtyFromTrans.longValue() : currentInvoiceLine
                            .getAdjustmentBilledQty());

                Long reasonCodeIDFromTrans = adjustmentTransaction.getReasonCodeID();
                currentInvoiceLine.setAdjustmentReason(reasonCodeIDFromTrans != null ? new ReasonCode(reasonCodeIDFromTrans) : null);

                adjAmountFromTrans = adjustmentTransaction.getDouble1();
                if (adjAmountFromTrans != null) {
                   // On an existing line with a prior adjustment the amount accumulates. Otherwise
                   // it restarts from the base, as in a 703 new line with amount 0 and double1
                   // 30.00, which ends at 30.00 and adds 30.00 to pay-this and plus.
                   if (currentInvoiceLine.getAdjustmentAmount() != 0.0d && (transType != 705 ||
                                                                                adjustmentTransaction.getInvoiceLineID().longValue() != -1))
                        currentInvoiceLine.setAdjustmentAmount(currentInvoiceLine.getAdjustmentAmount() + adjAmountFromTrans.doubleValue());
                    else
                        currentInvoiceLine.setAdjustmentAmount(currentInvoiceLine.getAmount() + adjAmountFromTrans.doubleValue());
                }
               // round to 2 digits
                currentInvoiceLine.setAdjustmentAmount(ABSNumberUtils.round(currentInvoiceLine.getAdjustmentAmount(), 2));

                // process taxes for each invoice line if the Vertex tax module is licensed
                updateInvoiceLineExtraInfoForVertexTax(currentInvoiceLine, adjustmentTransaction);

            }
        } else {
            // invoice is undeliverable
            currentInvoiceLine.setAdjustmentBilledQty(0.0d);
            currentInvoiceLine.setAdjustmentAmount(0.0d);
        }
        // sum everything for invoice header
        if (currentInvoiceLine.isExtend() && !isInvoiceUndeliverable && adjAmountFromTrans != null) {
            sumPayThisAmount += adjAmountFromTrans.doubleValue();
            double adjAmountValueFromTrans = adjAmountFromTrans.doubleValue();
            if(adjAmountValueFromTrans >= 0)
               sumTotalPlusAdjustments += adjAmountValueFromTrans;
            else
               sumTotalMinusAdjustments -= adjAmountValueFromTrans;
        }
      
        // Only delivered invoices produce a route transaction for the adjustment when the check-in
        // screen is used. The line itself is stored either way.
        if (!isInvoiceUndeliverable && adjustmentTransaction != null && useRouteCheckInScreen)
        {
            createRouteTransactionForInvoiceLineAdjustment(invoice, currentInvoiceLine, adjustmentTransaction);
        }
        pdInvoiceLine.storeInfo(currentInvoiceLine);
    }

    /**
     * Types 703, 705 and 706 turn a non-extended line into an extended one with billed quantity
     * and amount forced to 0; type 704 leaves the line alone. Only type 703 goes on to mark the
     * garments behind the line as invoiced.
     */
    private void markInvoiceLineAsBilled(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO adjustmentTransaction)
    {
        if(adjustmentTransaction.getType().intValue() == 703 ||
                adjustmentTransaction.getType().intValue() == 705 ||
                adjustmentTransaction.getType().intValue() == 706)
        {
            if(!currentInvoiceLine.isExtend())
            { // invoicelines of type Item will have zero prices from WS but to be sure set them to 0
                currentInvoiceLine.setExtend(true);
                currentInvoiceLine.setBilledQty(0.0d);
                currentInvoiceLine.setAmount(0.0d);                
            }
            if(adjustmentTransaction.getType().intValue() == 703)
                markItemsAsInvoiced(invoice, currentInvoiceLine);
        }
    }
                

    /**
     * Returns false, after logging why, when the route control's settlement status is above 1 or
     * its pocket PC status is 2; otherwise the invoice may be imported.
     */
    private boolean canBeRouteImported(RouteControl routeControl)
    {
        // Settlement status 0 or 1 passes. Status 2 logs that settlement is in progress, and any
        // higher value logs the completed message.
        if (routeControl.getSettlementstatus() > 1) 
        {
            if(routeControl.getSettlementstatus() == 2)
                writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is in progress!");
            else
                writeMessage("Route" + routeControl.getRoute().getRouteNumber() + " not imported.Settlement in complete!");
           return false;
        } 
        else if (routeControl.getSettlementstatus() == 3) 
        {
            writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already completed!");
            return false;
        }
        else if (routeControl.getPocketPCStatus() == 2) {
            writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already imported!");
            return false;
        }
        return true;
    }

    /**
     * Creates an invoice line adjust for a one-time order without going through route
     * transactions. It is keyed by the transaction's invoice line ID, with quantity long1 and the
     * loaded reason code. The start date comes from the route control processor's default, or else
     * the invoice date plus 7 days. A reason with inventory trigger 3 also gets an end date 7 days
     * after the start, so invoice date D gives start D+7 and end D+14.
     */
    private void processInvoiceLineOrderTrans(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineOrderTrans) throws Exception 
    {
        if ((invLineOrderTrans == null)) 
        {
            writeMessage("No Order Transactions found to import for for invoiceLineID " + currentInvoiceLine.getID(), 1);
            return;
        } 
        
        try
        {
            writeMessage("Create invoiceline adjustment for invoice " + invoice.getInvoiceNumber() + ", invoice line " + currentInvoiceLine.getLineNumber(), 1);
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            
            InvoiceLineAdjust invoiceLineAdjust = new InvoiceLineAdjust(invLineOrderTrans.getInvoiceLineID());

            invoiceLineAdjust.setQuantity(invLineOrderTrans.getLong1());

            ReasonCode reasoncode = null;
            reasoncode = new ReasonCode(invLineOrderTrans.getReasonCodeID().longValue());
            pdReasonCode.loadInfo(reasoncode);
            invoiceLineAdjust.setReasonCode(reasoncode);

//           try to get the default start date for the invoice line
//           if there is none, invoice date +7 
            try
            {
                // A ServerArchipelException from the date lookup is only logged, and the adjust is
                // still written without dates.
                Date startdate = Main.getBean(RouteControlProcessor.class).getDefaultStartDateForInvoiceLineAdjust(currentInvoiceLine.getID());
                if (startdate == null)
                {
                    // use the invoice date+7
                    startdate = ABSDateUtils.getDatePlusDays(invoice.getInvoiceDate(), 7);

                }
                invoiceLineAdjust.setStartDate(startdate);

                // an end date is set only for inventory trigger 3
                if(reasoncode.getInventoryTrigger() == 3)
                {
                    Date enddate = ABSDateUtils.getDatePlusDays(startdate, 7);
                    invoiceLineAdjust.setEndDate(enddate);
                }
            }
            catch (ServerArchipelException ex)
            {
                writeError("Error customer has no visit days or No delivery scheme found for customer!", ex);
            }

            try
            {
                // If create fails for any reason, the same object is stored instead. A failure of
                // both is only logged and does not stop the import.
                pdInvoiceLineAdjust.create(invoiceLineAdjust,false);
            }
            catch (Exception e1)
            {
                try
                {
                    pdInvoiceLineAdjust.storeInfo(invoiceLineAdjust);
                }
                catch (Exception e2)
                {
                    writeError("Error while processing Invoice Line Order Transaction for invoicelineID ",e2);
                }
            }
            
        } 
        catch (Exception ex) 
        {
            
            // Any other failure, such as the reason code not loading, is logged and rethrown. It
            // reaches the outer catch of the import and aborts the batch.
            writeError("Error while processing Invoice Line Order Transaction for invoicelineID " + currentInvoiceLine.getID(), ex);
            throw ex;
        }
    }

    /**
     * Records a one-time order as a type 310 route transaction. An existing one for the same
     * invoice and line is updated in place; otherwise a new one is created and approved according
     * to the transaction type. Failures are logged and never thrown, so the invoice import goes
     * on.
     */
    private void createRouteTransactionForOneTimeOrder(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineOrderTrans) {
        
        LocalDateTime nowTS = LocalDateTime.now();
        
        if ((invLineOrderTrans == null)) 
        {
            writeMessage("No Order Transactions found to import for for invoiceLineID " + currentInvoiceLine.getID(), 1);
            return;
        } 
        
        try
        {
            RouteTransaction rt;
            boolean createTrans = false;
            // Reuse by invoice, line and type means a repeated order for the same line overwrites
            // the earlier transaction's values instead of adding a second one.
            rt = pdRouteTransaction.getRouteTransactionForInvoiceLineAndTransType(invoice, currentInvoiceLine, 310);

            if(rt == null)
            {
                // create new Route transaction
                rt = new RouteTransaction();
                createTrans = true;
                
                rt.setRouteTransactionType(new RouteTransactionType(310L));
                pdRouteTransactionType.load(rt.getRouteTransactionType());
                // Types marked for manual approval start pending (status 0). Others are approved
                // at once, stamped with the current time and the current server user. A reused
                // transaction keeps its earlier approval state.
                if (rt.getRouteTransactionType().isApproveManually_YN()) 
                {
                    rt.setApprovalStatus(0);
                } 
                else 
                {
                    rt.setApprovalStatus(1);
                    rt.setApprovalTimestamp(nowTS);
                    rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }
            }
            
            rt.setRouteControl(new RouteControl(invLineOrderTrans.getRouteID().longValue()));
            
            rt.setMobileDevice(mobileDevice);
           
            rt.setStop(new Stop(invLineOrderTrans.getStopID().longValue()));
            
            rt.setInvoiceHeader(invoice);
            rt.setInvoiceLine(currentInvoiceLine);
            
            rt.setReasonCode(new ReasonCode(invLineOrderTrans.getReasonCodeID().longValue()));
            
            rt.setCreationSystemUserID(invLineOrderTrans.getCreationSystemUserID());
            
            rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(invLineOrderTrans.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));
            
            rt.setImportedTimestamp(nowTS);
            
            rt.setDeviceTransaction_ID(invLineOrderTrans.getTransactionDtoID());
            
            // Number value 1 holds the ordered quantity. Values 3, 4 and 5 hold the product, size
            // and finishing IDs, with -1 for any that are missing.
            rt.setNumberValue1(invLineOrderTrans.getLong1());
            
            if(currentInvoiceLine instanceof InvoiceLineProduct)
            {
                rt.setNumberValue3(((InvoiceLineProduct)currentInvoiceLine).getProduct() != null ? ((InvoiceLineProduct)currentInvoiceLine).getProduct().getID() : -1);
                rt.setNumberValue4(((InvoiceLineProduct)currentInvoiceLine).getSizeDefinition() != null ? ((InvoiceLineProduct)currentInvoiceLine).getSizeDefinition().getID() : -1);
                rt.setNumberValue5(((InvoiceLineProduct)currentInvoiceLine).getFinishingMethod() != null ? ((InvoiceLineProduct)currentInvoiceLine).getFinishingMethod().getID() : -1);
            
                // The customer product list entry comes from the line when set; otherwise the
                // first active entry for the customer and the line's product, size and finishing
                // is looked up. A failed lookup is logged with an empty message and leaves the
                // entry null.
                if(((InvoiceLineProduct)currentInvoiceLine).getProductListPerCustomer() != null)
                    rt.setPlpc(((InvoiceLineProduct)currentInvoiceLine).getProductListPerCustomer());
                else
                {
                    ProductListPerCustomer plpc = null;
                    try
                    {
                        plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(invoice.getCustomer().getID() ,
                                    ((InvoiceLineProduct)currentInvoiceLine).getProduct() != null ? ((InvoiceLineProduct)currentInvoiceLine).getProduct().getID() : -1, 
                                                -1, 
                                                    ((InvoiceLineProduct)currentInvoiceLine).getSizeDefinition() != null ? ((InvoiceLineProduct)currentInvoiceLine).getSizeDefinition().getID() : -1, 
                                                        ((InvoiceLineProduct)currentInvoiceLine).getFinishingMethod() != null ? ((InvoiceLineProduct)currentInvoiceLine).getFinishingMethod().getID() : -1);
                    }
                    catch (Exception ex)
                    {
                       writeError("", ex);
                    }
                    rt.setPlpc(plpc);
                }
            }
            
            try
            {
                if(createTrans)
                    pdRouteTransaction.create(rt);
                else
                    pdRouteTransaction.store(rt);
            }
            catch (Exception ex)
            {
                
                writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_ONE_TIME_ORDER transactiontype ", ex);
            }
            
        } 
        catch (Exception ex) 
        {
            writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_ONE_TIME_ORDER transactiontype ", ex);
        }
    }

    /**
     * Copies an adjustment transaction into a route transaction tied to the invoice and line,
     * using the same approval rules as the one-time order. Only values the device actually sent
     * are copied. Errors are logged and swallowed, so the line adjustment itself is still stored.
     */
    private void createRouteTransactionForInvoiceLineAdjustment(InvoiceHeader invoice, InvoiceLine currentInvoiceLine,
            TransactionDTO invLineAdjustTrans) {
        try 
        {
            // create new Route transaction
            RouteTransaction rt = new RouteTransaction();

            RouteTransactionType rtType = new RouteTransactionType(invLineAdjustTrans.getType().intValue());
            // check if credit or debit
            if(invLineAdjustTrans.getType().intValue() == 701 ||
             invLineAdjustTrans.getType().intValue() == 702 )
                rtType.setID(invLineAdjustTrans.getDouble1().doubleValue() >= 0.0d ? 702L : 701L);
           
            rt.setRouteTransactionType(rtType);
            pdRouteTransactionType.load(rt.getRouteTransactionType());
            LocalDateTime nowTS = LocalDateTime.now();
            if (rt.getRouteTransactionType().isApproveManually_YN()) 
            {
                rt.setApprovalStatus(0);
            } 
            else 
            {
                rt.setApprovalStatus(1);
                rt.setApprovalTimestamp(nowTS);
                rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
            }

            rt.setRouteControl(new RouteControl(invLineAdjustTrans.getRouteID().longValue()));

            rt.setMobileDevice(mobileDevice);

            rt.setStop(new Stop(invLineAdjustTrans.getStopID().longValue()));

            rt.setInvoiceHeader(invoice);
            rt.setInvoiceLine(currentInvoiceLine);
          
            if (invLineAdjustTrans.getReasonCodeID() != null) 
                rt.setReasonCode(new ReasonCode(invLineAdjustTrans.getReasonCodeID().longValue()));

            rt.setCreationSystemUserID(invLineAdjustTrans.getCreationSystemUserID());

            rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(invLineAdjustTrans.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));

            rt.setImportedTimestamp(nowTS);
            rt.setDeviceTransaction_ID(invLineAdjustTrans.getTransactionDtoID());
            // now all the possible values
            if(invLineAdjustTrans.getWearerID() != null)
                rt.setWearer(new Wearer(invLineAdjustTrans.getWearerID().longValue()));
            if(invLineAdjustTrans.getWearerInvID() != null)
                rt.setWearerInventory(new WearerInventory(invLineAdjustTrans.getWearerInvID().longValue()));            
            if(invLineAdjustTrans.getLong1() != null)
                rt.setNumberValue1(invLineAdjustTrans.getLong1());
            if(invLineAdjustTrans.getLong2() != null)
                rt.setNumberValue2(invLineAdjustTrans.getLong2());
            if(invLineAdjustTrans.getDouble1() != null)
                rt.setDoubleValue1(invLineAdjustTrans.getDouble1()); // adjusted amount
            if(invLineAdjustTrans.getDouble2() != null)
                rt.setDoubleValue2(invLineAdjustTrans.getDouble2()); // over
            if(invLineAdjustTrans.getDouble3() != null)
                rt.setDoubleValue3(invLineAdjustTrans.getDouble3()); // base price
            if(invLineAdjustTrans.getString1() != null)
                rt.setStringValue1(invLineAdjustTrans.getString1());
            if(invLineAdjustTrans.getString2() != null)
                rt.setStringValue2(invLineAdjustTrans.getString2());
            if(invLineAdjustTrans.getString3() != null)
                rt.setStringValue3(invLineAdjustTrans.getString3());

            pdRouteTransaction.create(rt);

        } catch (Exception ex) {
            writeError("Error occurred while creating RouteTransaction for invoice line adjustment ", ex);
        }
    }

    /**
     * Writes an inventory route transaction for a product line whose adjustment reason affects
     * inventory. Quantity long1 of 0 or more gives type 309, and a negative one gives 308. Date
     * value 1 is the customer's next delivery date after the day following the invoice date,
     * truncated to the start of the day. Trigger 3 also sets date value 2 seven days later. All
     * failures are logged and swallowed.
     */
    private void createRtForInvLineInvDecreaseOrIncrease(InvoiceHeader invoice, InvoiceLine currentInvoiceLine,
            TransactionDTO invLineAdjustTrans, int reasonCodeInventoryTrigger) {
        try 
        {
             InvoiceLineProduct ilp = (InvoiceLineProduct)currentInvoiceLine; 
            // create new Route transaction
            RouteTransaction rt = new RouteTransaction();

            RouteTransactionType rtType = new RouteTransactionType(invLineAdjustTrans.getLong1().longValue() >= 0 ? 309L : 308L);
                                                         
            rt.setRouteTransactionType(rtType);
            pdRouteTransactionType.load(rt.getRouteTransactionType());
            LocalDateTime nowTS = LocalDateTime.now();
            if (rt.getRouteTransactionType().isApproveManually_YN()) 
            {
                rt.setApprovalStatus(0);
            } 
            else 
            {
                rt.setApprovalStatus(1);
                rt.setApprovalTimestamp(nowTS);
                rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
            }

            rt.setRouteControl(new RouteControl(invLineAdjustTrans.getRouteID().longValue()));

            rt.setMobileDevice(mobileDevice);

            rt.setStop(new Stop(invLineAdjustTrans.getStopID().longValue()));

            rt.setInvoiceHeader(invoice);
            rt.setInvoiceLine(currentInvoiceLine);
          
            rt.setReasonCode(new ReasonCode(invLineAdjustTrans.getReasonCodeID().longValue()));
            

            rt.setCreationSystemUserID(invLineAdjustTrans.getCreationSystemUserID());

            rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(invLineAdjustTrans.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));

            rt.setImportedTimestamp(nowTS);
            rt.setDeviceTransaction_ID(invLineAdjustTrans.getTransactionDtoID());
           
            // A missing customer product list entry is resolved by invoice date, customer,
            // product, size and finishing (-1 when absent). It is kept on the line object, so the
            // same line reuses it later in this run.
            if (ilp.getProductListPerCustomer() == null) 
            {
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(ilp.getInvoiceHeader().getInvoiceDate(), 
                                                                                                    ilp.getInvoiceHeader().getCustomer().getID(), 
                                                                                                        ilp.getProduct().getID(), 
                                                                                                            ilp.getSizeDefinition() != null ? ilp.getSizeDefinition().getID() : -1, 
                                                                                                                ilp.getFinishingMethod() != null ? ilp.getFinishingMethod().getID() : -1);

                ilp.setProductListPerCustomer(plpc);
                ilp.setPLPC(plpc); // save it for later also
            }
            rt.setPlpc(ilp.getProductListPerCustomer());
            rt.setNumberValue1(invLineAdjustTrans.getLong1());
            rt.setNumberValue3(ilp.getProduct() != null ? ilp.getProduct().getID() : -1);
            rt.setNumberValue4(ilp.getSizeDefinition() != null ? ilp.getSizeDefinition().getID() : -1);
            rt.setNumberValue5(ilp.getFinishingMethod() != null ? ilp.getFinishingMethod().getID() : -1);
            
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            LocalDateTime nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDate(ABSDateUtils.getDatePlusDays(invoice.getInvoiceDate(), 1),
                                                                                invoice.getCustomer().getID(),
                                                                                    -1L, 
                                                                                        0, 
                                                                                            false, 
                                                                                                false).toLocalDate().atStartOfDay();
            rt.setDateValue1(nextDeliveryDate);
            if(reasonCodeInventoryTrigger == 3)
            {
                rt.setDateValue2(nextDeliveryDate.plusDays(7L));
            }
            
            try
            {
                pdRouteTransaction.create(rt);
            }
            catch (Exception ex)
            {
                writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_INCREASE_OR_DECREASE_INVENTORY or  transactiontype ", ex);
            }
            
        } 
        catch (Exception ex) 
        {
            writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_INCREASE_OR_DECREASE_INVENTORY transactiontype ", ex);
        }
    }
  
    /**
     * Without a settle transaction the header keeps what updateInvoiceHeaderAmounts stored. With
     * one, it receives the check number from string2 and cash collected from double2, an optional
     * signature, and a settle route transaction. Any failure, such as an invalid Base64 signature,
     * becomes WebServicesException "999" and aborts the whole import.
     */
    private void processSettleTransaction(TransactionDTO settleTrans, InvoiceHeader invoice) throws WebServicesException {
        if (settleTrans == null) 
        {
            writeMessage("No Settle Transactions found to import for for invoice " + invoice.getInvoiceNumber());
            return;
        }
        try 
        {
            invoice.setCheckNumber(settleTrans.getString2());
            invoice.setCashCollected(settleTrans.getDouble2());
            
            if (settleTrans.getImageSignature() != null) 
            {
                // The signature arrives Base64 encoded and is stored as raw bytes together with
                // its length.
                byte[] mydata = Base64.getDecoder().decode(settleTrans.getImageSignature());
        
                InternalImage signature = new InternalImage();
                signature.setInternalImageSize(mydata.length);
                signature.setInternalImageData(mydata);
                
                String personIdentification = settleTrans.getString3();
                // The person identification is cut to its first 6 characters, so "ABCDEFGH" is
                // stored as "ABCDEF". Null or shorter values pass unchanged.
                if(personIdentification != null && personIdentification.length() > 6)
                    personIdentification = settleTrans.getString3().substring(0, 6);
                
                pdInvoiceHeader.createInvoiceSignature(invoice.getID(), personIdentification, signature);
                writeMessage("Create signature for invoice " + invoice.getInvoiceNumber(),1);
            }
        
            long settleTransID = createSettleTransaction(settleTrans);
            writeMessage("Create settle route transaction " + settleTransID);
        
            // The header is stored after the route transaction is created, and the check number is
            // then written again through its own update.
            pdInvoiceHeader.storeInfo(invoice);
            pdInvoiceHeader.updateInvoiceCheckNumber(invoice.getID(), invoice.getCheckNumber());
        } 
        catch (Exception e) 
        {
            writeError("Error while processing Settle Transaction for invoice " + invoice.getInvoiceNumber(), e);
            throw new WebServicesException("999");
        }

    }

    /**
     * Builds the settle route transaction from the device record, with the type taken from the
     * DTO. Date value 1 comes from longDate1 and the three double values default to 0 when absent.
     * Like the full-credit record, it is approved and marked processed (status 2) immediately
     * under the device user.
     */
    private long createSettleTransaction(TransactionDTO settleTrans) throws ServerArchipelException {
        RouteTransaction rt = new RouteTransaction();

        rt.setDeviceTransaction_ID(settleTrans.getTransactionDtoID());

        rt.setRouteControl(new RouteControl(settleTrans.getRouteID().longValue()));

        if (settleTrans.getStopID() != null) {
            rt.setStop(new Stop(settleTrans.getStopID().longValue()));
        }

        if (settleTrans.getCustomerID() != null) {
            rt.setCustomerLink(new CustomerLink(settleTrans.getCustomerID().longValue()));
        }

        rt.setRouteTransactionType(new RouteTransactionType(settleTrans.getType().intValue()));

        if (settleTrans.getInvoiceID() != null) {
            rt.setInvoiceHeader(new InvoiceHeader(settleTrans.getInvoiceID().longValue()));
        }

        rt.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(settleTrans.getLongDate1(), MobileAppCode.RA, getRAVersion()));
        
        rt.setStringValue1(settleTrans.getString1());
        rt.setStringValue2(settleTrans.getString2());
        rt.setStringValue3(settleTrans.getString3()); // person identification
        
        rt.setDoubleValue1(settleTrans.getDouble1() != null ? settleTrans.getDouble1().doubleValue() : 0.0d);
        rt.setDoubleValue2(settleTrans.getDouble2() != null ? settleTrans.getDouble2().doubleValue() : 0.0d); //cash collected
        rt.setDoubleValue3(settleTrans.getDouble3() != null ? settleTrans.getDouble3().doubleValue() : 0.0d);
      
        rt.setApprovalStatus(1);

        rt.setApprovalTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(settleTrans.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));
        
        rt.setApprovedBySystemUserID(settleTrans.getCreationSystemUserID());
        
        rt.setCreationSystemUserID(settleTrans.getCreationSystemUserID());
        
        rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(settleTrans.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));

        rt.setImportedTimestamp(LocalDateTime.now());

        rt.setMobileDevice(mobileDevice);

        rt.setSystemUserID(settleTrans.getCreationSystemUserID());

        rt.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));

        rt.setProcessStatus(2);

        return pdRouteTransaction.create(rt);
    }
    
    /*
    * Create new invoice line (invoiceline) by given (transaction)
    */

    private InvoiceLine processNewInvoiceLine(InvoiceHeader invoiceHeader, RouteControl routeControl, TransactionDTO transaction) throws ServerArchipelException {
        
        // Uses the plant language to load the wearer inventory's related product data that the new
        // line copies.
        Language plantLanguage = plant.getLanguage();
        InvoiceLineProduct newInvoiceLine = new InvoiceLineProduct();
        int taxType = 0;
        TaxGroup taxGroup = null;
        
        newInvoiceLine.setInvoiceHeader(invoiceHeader);
        
        // Linenumber (max + 1)
        int nextInvoiceLineNumber = pdInvoiceHeader.getNextInvoiceLineNumber(invoiceHeader.getID());
        // The number is taken from the header before the insert, so two new lines on the same
        // invoice get consecutive numbers only because each is created before the next is
        // numbered.
        newInvoiceLine.setLineNumber(nextInvoiceLineNumber);
        
        // invoicelinetype from transaction type: 703 or 706 => Invoice line type=9, otherwise => Invoice line type=10
        newInvoiceLine.setInvoiceLineType(new InvoiceLineType(transaction.getType().intValue() != 703 && transaction.getType().intValue() != 706 ? 10L : 9L));
        pdInvoiceLineType.getInvoiceLineTypeForType(newInvoiceLine.getInvoiceLineType().getType());
        // The default misc tax group and tax type are looked up by line type ID and set on both
        // the line type object and the new line.
        taxGroup = pdInvoiceLineType.getDefaultMiscTaxGroup(newInvoiceLine.getInvoiceLineType().getID());
        taxType = pdInvoiceLineType.getTaxType(newInvoiceLine.getInvoiceLineType().getID());
        newInvoiceLine.getInvoiceLineType().setTaxType(taxType);
        newInvoiceLine.getInvoiceLineType().setTaxGroup(taxGroup);
        
        // - Load also containing BusinessUnit and Product Group
        WearerInventory currentWearerInventory = null;
        try 
        {
            // A wearer inventory that cannot be loaded is logged and rethrown, which aborts the
            // whole import rather than just this line.
            currentWearerInventory = new WearerInventory(transaction.getWearerInvID().longValue());
            pdWearerInventory.loadRelatedInfoForInvoiceLine(currentWearerInventory, plantLanguage);
        }
        catch (Exception e) 
        {
            writeError(MessageFormat.format("Error processing New Invoice Line for Invoice Header ID = {0}! Could not find related record for Wearer Inventory ID {1} from Transaction DTO ID {2}!", String.valueOf(invoiceHeader.getID()), String.valueOf(transaction.getWearerInvID()), String.valueOf(transaction.getTransactionDtoID())), e);
            throw e;
        }
        Wearer currentWearer = null;
        try
        {
            // A missing wearer employment throws here; it is logged and rethrown like the load
            // failure above.
            currentWearer = currentWearerInventory.getWearerEmployment().getWearer();
        }
        catch (Exception e) 
        {
            writeError(MessageFormat.format("Error processing New Invoice Line for Invoice Header ID = {0}! Possible NPE when accesing wearer employment record from wearer for Wearer Inventory ID {1} from Transaction DTO ID {2}!", String.valueOf(invoiceHeader.getID()), String.valueOf(transaction.getWearerInvID()), String.valueOf(transaction.getTransactionDtoID())), e);
            throw e;
        }
        
        newInvoiceLine.setInvoiceLineSubType(retrieveInvoiceLineSubType(routeControl, transaction, currentWearer));
        //product
        newInvoiceLine.setProduct(currentWearerInventory.getProduct());
        //	Sizedefinition
        newInvoiceLine.setSizeDefinition(currentWearerInventory.getSizeDefinition());
        //	finishingmethod
        newInvoiceLine.setFinishingMethod(currentWearerInventory.getFinishingMethod());
        // weareremployment
        newInvoiceLine.setWearerEmployment(currentWearerInventory.getWearerEmployment());
        //	code from transaction
        newInvoiceLine.setCode(transaction.getString1());
        //	description (transaction Message)
        newInvoiceLine.setDescription(transaction.getString2());
            // deliveredqty = 0.
        newInvoiceLine.setDeliveredQty(0.0d);
        //	billedqty = 0.
        newInvoiceLine.setBilledQty(0.0d);
        //circ inventory
        newInvoiceLine.setInventoryQty(currentWearerInventory.getCircInventory());
        //	invoiceqtycolumn = 0
        newInvoiceLine.setInvoiceQtyColumn(0L);
        //	price from transaction
        newInvoiceLine.setPrice(transaction.getDouble3());
        //	discountpercentage = 0
        newInvoiceLine.setDiscountPercentage(0.0d);
        //	extend = true
        newInvoiceLine.setExtend(true);
        // With an amount of 0, the whole billed value of a new line sits in its adjustment. Only
        // type 705 fills the adjusted quantity and amount at creation; 703 and 706 lines get
        // theirs in the second pass.
        newInvoiceLine.setAmount(0.0d);
        //	adjustmentqty from transaction(long value)
        newInvoiceLine.setAdjustmentBilledQty(transaction.getType().intValue() == 705 ? transaction.getLong1().longValue() : 0.0d);
        //	adjustmentprice = 0
        newInvoiceLine.setAdjustmentPrice(0.0d);
        //	adjustmntamount from transaction(double value)
        newInvoiceLine.setAdjustmentAmount(transaction.getType().intValue() == 705 ? transaction.getDouble1().doubleValue() : 0.0d);
        //	adjustmentreason from transaction (reason code)
        newInvoiceLine.setAdjustmentReason(new ReasonCode(transaction.getReasonCodeID().longValue()));
        //	subjectToMinimum = invoiceLine.InInvoiceLineType(InvoiceLineType).IncludeInMinimumCalc
        newInvoiceLine.setSubjectToMinimum(newInvoiceLine.getInvoiceLineType().isIncludeInMinimumCalc());
        //	taxtype = InInvoiceLineType(InvoiceLineType).default tax type
        newInvoiceLine.setTaxType(taxType);
            //	TaxGroup=InInvoiceLineType(InvoiceLineType).Accountingtyper. Default tax group
        newInvoiceLine.setTaxGroup(taxGroup);
        // billingMethod
        newInvoiceLine.setBillingMethod(0);
        //	minpercentage=0
        newInvoiceLine.setMinPercentage(0.0d);
        //	Soilcountmethod
        newInvoiceLine.setSoilCountMethod(0);
        //	Soilquantity=0
        newInvoiceLine.setSoilQuantity(0L);
        //	Abusedquantity =0
        newInvoiceLine.setAbusedQuantity(0L);
        //* Remember in case of new Invoice Line don't load or pick these info from Invoice. Pick them from the context of Wearer Inventory.
        //ProductGroup
        newInvoiceLine.setProductGroup(currentWearerInventory.getProduct().getProductGroup());
        //replacementprice = transaction price
        newInvoiceLine.setReplacementPrice(transaction.getDouble3());
        //priceFactor from garment finishingmethod
        newInvoiceLine.setPriceFactor(currentWearerInventory.getFinishingMethod().getPriceFactor());
        
        // The line is processed by the invoice's business unit, or by the session's current one
        // when the invoice has none.
        if (invoiceHeader.getInvoiceBusinessUnit()!= null)
            newInvoiceLine.setProcessingBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
        else
            newInvoiceLine.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
        
        pdInvoiceLine.create(newInvoiceLine);
        
        // When the caller supplied item IDs for this wearer inventory through
        // setWearerInventoriesAndIDs, those items are updated for loss charging and linked to the
        // new line. A null or empty map skips this.
        if(wearerInventoriesAndIDs != null && !wearerInventoriesAndIDs.isEmpty() && wearerInventoriesAndIDs.containsKey(currentWearerInventory.getID()))
        {
            pdUniqueItemNonPool.updateUniqueIemChargeForLoss(wearerInventoriesAndIDs.get(currentWearerInventory.getID()));
            pdUniqueItemFixedInfo.setDamageInvoiceLink(newInvoiceLine, wearerInventoriesAndIDs.get(currentWearerInventory.getID()));
        }
        return newInvoiceLine;
    }
    
    /**
     * Type 705 always gives subtype 48 and type 706 gives 40. For 703 the wearer's inactive date
     * is compared with the route's driving date, and a null wearer also yields 34.
     */
    private int retrieveInvoiceLineSubType(RouteControl routeControl, TransactionDTO transaction, Wearer currentWearer)
    {
        if(transaction.getType().intValue() == 705)
            return 48;
        if(transaction.getType().intValue() == 706)
            return 40;
        // get it from wearer.dateinactive and route.drivingdate
        // 35 if the wearer became inactive on or before the driving date, otherwise 34
        return currentWearer == null || ABSDateUtils
                .compareSQLDates(currentWearer.getDateInactive(),
                                 routeControl.getDrivingDate()) > 0 ? 34
                                                                    : 35;
                       
    }    
    
    /**
     * Mark the items from warehouse as invoiced since we added to invoice
     * as lost, thus they cannot be processed anymore to avoid duplication with old invoices
     * @param invoiceHeader
     * @param currentInvoiceLine
     * 
     */
    private void markItemsAsInvoiced(InvoiceHeader invoiceHeader, InvoiceLine currentInvoiceLine)
    {
        // invoiceline marked as billed as lost (case when it appears along with one of business transactions )
        // in case there was a transaction of invoice line type item, we must update also all related business
        // information used in calculations which is in wearerinventory-uniqueItemNonPool-temprecordirc-nonunique

        long wearerInventoryID = -1;
        // determine the wearerinventory of the invoice line
        try
        {
            // If the lookup throws, the ID stays -1 and the method returns below without marking
            // anything.
            wearerInventoryID = pdInvoiceLine.getWearerInventoryIdForInvoiceLine(currentInvoiceLine.getID());
        }
        catch (ServerArchipelException e)
        {
        writeError("Error occurred while determining the wearerinventory of invoiceline with ID =  " + currentInvoiceLine.getID(), e);
        }
        
        if(wearerInventoryID == -1)
            return;
        
        WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
        
        // set lossinvoiceline
        try
        {
            // A failed load is only logged; processing continues with the unloaded inventory
            // object.
            pdWearerInventory.loadInfo(wearerInventory);
            wearerInventory.setLossChargeInvoiceLine((InvoiceLineProduct) currentInvoiceLine);
        }
        catch (ServerArchipelException e)
        {
            writeError("Error loading wearerinventory for id = " + wearerInventoryID, e);
        }
        
        // process each type from the wearerinventory
        try
        {
            // Only subtypes 33, 34, 35, 36 and 39 mark anything; lines of other subtypes, such as
            // 40 or 48, leave the items untouched. Errors are logged and do not stop the invoice.
            if (currentInvoiceLine.getInvoiceLineSubType() == 33 ||
                                         currentInvoiceLine.getInvoiceLineSubType() == 34 ||
                                            currentInvoiceLine.getInvoiceLineSubType() == 35) 
            {
                markAsInvoicedLossChargeGarmentsForQuit(wearerInventory, invoiceHeader);
            } 
            else if(currentInvoiceLine.getInvoiceLineSubType() == 36)
            {
                markAsInvoicedLossChargeGarmentsForReplacement(wearerInventory, invoiceHeader);
            }
            else if(currentInvoiceLine.getInvoiceLineSubType() == 39)
            {
                markAsInvoicedLossChargeGarmentsForDecrease(wearerInventory, invoiceHeader);
            }
        }
        catch (Exception e)
        {
            writeError("Error occurred while marking items as invoiced belonging to wearerinventory of invoiceline with ID =  " + currentInvoiceLine.getID(), e);
        }
    }
    
    /**
     * Wraps the single inventory in a list and marks it on the wearer inventory, fixed-info,
     * non-pool and non-unique item tables. The flag is true when chargeLossUsingStay equals 1. The
     * list goes in the first argument position of the charged-for-loss updates.
     */
    private void markAsInvoicedLossChargeGarmentsForQuit(WearerInventory wearerInventory, InvoiceHeader invoiceHeader)
            throws ServerArchipelException
    {
        List<WearerInventory> processedLossWearerInventories = new ArrayList<>();
        processedLossWearerInventories.add(wearerInventory);
        pdWearerInventory.updateLossInvoiceLine(processedLossWearerInventories);
        pdUniqueItemFixedInfo.updateLossInvoiceLine(processedLossWearerInventories, chargeLossUsingStay == 1);
        pdUniqueItemNonPool.updateChargedForLoss(processedLossWearerInventories,null,invoiceHeader.getInvoiceDate(),chargeLossUsingStay == 1);
        pdNonUniqueItem.updateChargedForLoss(processedLossWearerInventories,null,invoiceHeader.getInvoiceDate());
    }

    /**
     * Same charged-for-loss updates as the previous method, but the list goes in the second
     * argument position with null in the first, and the loss line is updated on the unique item
     * table.
     */
    private void markAsInvoicedLossChargeGarmentsForReplacement(WearerInventory wearerInventory, InvoiceHeader invoiceHeader)
            throws ServerArchipelException
    {
        List<WearerInventory> processedLossWearerInventoriesR = new ArrayList<>();
        processedLossWearerInventoriesR.add(wearerInventory);
            
        pdUniqueItem.updateLossInvoiceLine(processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate(), chargeLossUsingStay == 1);
        pdUniqueItemNonPool.updateChargedForLoss(null,processedLossWearerInventoriesR,invoiceHeader.getInvoiceDate(),chargeLossUsingStay == 1);
        pdNonUniqueItem.updateChargedForLoss(null,processedLossWearerInventoriesR,invoiceHeader.getInvoiceDate());
    }

    /**
     * Uses the decrease variants of the unique item, non-pool and non-unique updates, together
     * with the fixed-info loss line update shared with the first method.
     */
    private void markAsInvoicedLossChargeGarmentsForDecrease(WearerInventory wearerInventory,
            InvoiceHeader invoiceHeader) throws ServerArchipelException {
        List<WearerInventory> processedLossDecreaseWearerInventories = new ArrayList<>();
        processedLossDecreaseWearerInventories.add(wearerInventory);
        pdUniqueItemFixedInfo.updateLossInvoiceLine(processedLossDecreaseWearerInventories, chargeLossUsingStay == 1);
        pdUniqueItem.updateLossDecreaseInvoiceLine(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate(), chargeLossUsingStay == 1);
        pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate(), chargeLossUsingStay == 1);
        pdNonUniqueItem.updateChargedForLossDecreaseInv(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate());
    }
    
    /**
     * Returns the invoice headers whose statements or payments should be emailed, each with its
     * email address set from the route transaction. A null or empty list returns an empty result
     * before the credit pass runs. Type 752 transactions get their route transaction here only
     * when the UNF module is off; with it on, they are created in the credit pass only when a
     * settle transaction exists.
     */
    public List<InvoiceHeader> processAllStatementsTransactions(List<TransactionDTO> listTransaction, Map<Long, List<TransactionDTO>> allInvoiceAdjTransHM) throws WebServicesException
    {
        List<InvoiceHeader> invoicesToBeEmailed = new ArrayList<>();
        // The settle transactions in the map only drive the UNF credits; statements and payments
        // of a route without invoice transactions are processed too.
        if (listTransaction == null || listTransaction.isEmpty()) 
        {
            return new ArrayList<>();
        }
        
        creditTransactionsForEachCustomerByStop(listTransaction, allInvoiceAdjTransHM);
        for (TransactionDTO transDTO : listTransaction)
        {
            //only for apply payment transactions in case of UNF SMC module we do not create route transaction yet
            if (transDTO.getType().intValue() == 752) {
                if (!hasUNFCustomModule)
                    createRouteTransactionApplyPayment(transDTO, null, false);
            }
            else {
                RouteTransaction routeTransaction = createRouteTransactionStatementRelated(transDTO);
                if(routeTransaction != null)
                    addInvoiceHeaderToInvoicesToBeEmailed(routeTransaction, invoicesToBeEmailed, transDTO);
            }
        }
        
        return invoicesToBeEmailed;
    }  
    
    private void creditTransactionsForEachCustomerByStop(List<TransactionDTO> listTransaction,
            Map<Long, List<TransactionDTO>> allInvoiceAdjTransHM) throws WebServicesException {
        // Only active with the UNF module. Type 752 transactions are deduplicated by DTO equality
        // and grouped by stop ID. One credit AR transaction object is threaded through all
        // payments of a stop, so each stop gets at most one credit.
        if (hasUNFCustomModule) {
            // retrieve only apply payment transactions
            List<TransactionDTO> listTransactionForApplyPayment = listTransaction.stream().
                    filter(t -> t.getType().intValue() == 752).distinct().collect(Collectors.toList());
            // group by stop
            Map<Long, List<TransactionDTO>> mapOfTransactionForApplyPayment = listTransactionForApplyPayment.stream().collect(Collectors.groupingBy(TransactionDTO::getStopID));
            for(Map.Entry<Long, List<TransactionDTO>> entry : mapOfTransactionForApplyPayment.entrySet())
            {
                ARTransaction creditARTransaction = new ARTransaction();
                List<TransactionDTO> listTransactionPerStop = entry.getValue();
                for (TransactionDTO transDTO : listTransactionPerStop) {
                     creditARTransaction = applyPaymentTransactions(transDTO, allInvoiceAdjTransHM, creditARTransaction);
                }
            }
        }
    }
    
    /**
     * Type 750 takes the invoice straight from the route transaction, which carries only the
     * header ID. Other types look the invoice up through the AR transaction ID in number value 1.
     * A failed or empty lookup adds nothing to the list.
     */
    private void addInvoiceHeaderToInvoicesToBeEmailed(RouteTransaction routeTransaction, List<InvoiceHeader> invoicesToBeEmailed, TransactionDTO transDTO)
    {
        InvoiceHeader ih = null;
        
        // in case of transaction type 750 get invoice header directly from the route transaction
        if (transDTO.getType().intValue() == 750) {
            ih = routeTransaction.getInvoiceHeader();
            ih.setEmailAddress(routeTransaction.getStringValue5());
            invoicesToBeEmailed.add(ih);
        }
        // for other transactions get invoice related to ARTransaction related to transaction
        else {
            try {
                ih = pdInvoiceHeader.getInvoiceHeaderForARTransaction(routeTransaction.getNumberValue1());
            }
            catch (ServerArchipelException ex) {              
                writeError("Error occurred while getting Invoice Header for arTransactionID: " + routeTransaction.getNumberValue1(), ex);
            }

            if(ih != null) {
                ih.setEmailAddress(routeTransaction.getStringValue5());
                invoicesToBeEmailed.add(ih);
            }
        }
    }
    
    /**
     * Books one apply-payment transaction under the UNF module. It proceeds only when a related
     * settle transaction exists and no apply-payment route transaction exists for the same device
     * transaction, stop (-1 without one) and route. The AR transaction's remaining balance must
     * also cover the amount; with a balance of 50.00 and a payment of 60.00, only the route
     * transaction is written and it stays unprocessed (status 0). Any exception becomes
     * WebServicesException "999".
     */
    private ARTransaction applyPaymentTransactions(TransactionDTO transDTO, Map<Long, List<TransactionDTO>> allInvoiceAdjTransHM, 
            ARTransaction creditARTransaction) throws WebServicesException {
        try {
            TransactionDTO settleTransaction = RAMobileInvoicingHelper.getSettleTransaction(transDTO, allInvoiceAdjTransHM);
            // we only create the route transaction for this transaction if there is a settle transaction related to it and the route transaction was not already created
            boolean existsApplyPaymentTransaction = pdRouteTransaction.existsApplyPaymentTransaction(transDTO.getTransactionDtoID(), transDTO.getStopID() != null ? transDTO.getStopID() : -1, transDTO.getRouteID());
            if (settleTransaction != null && !existsApplyPaymentTransaction) {
                RouteTransaction routeTransaction = createRouteTransactionApplyPayment(transDTO, settleTransaction, true);
                
                // in case there is still remaining balance in AR Transaction system can create CreditAR Transaction
                if(pdARTransaction.getRemainingBalance(routeTransaction.getNumberValue1()) >= routeTransaction.getDoubleValue1())
                {
                    long customerID = HelperService.getIDByCode("STOP", "STOP_ID", "CUSTOMER_LINK_ID", transDTO.getStopID());
                    long systemUserID = session.getSysUserProfile().getID();
                    long delToCustomerID = pdInvoiceHeader.getDelToCustomerID(routeTransaction.getNumberValue1());
                    ARTransactionType arTransactionType = (ARTransactionType) pdARTransactionType
                            .getARTransactionType("C", 5);
                    Currency currency = pdCurrency.getCurrencyInfoBasedOnCustomerID(customerID);
                    //in case of UNF one credit transaction is created per stop for all transactions
                    if (creditARTransaction.getID() <= 0) {
                        Double cashCollected = settleTransaction.getDouble2();
                        creditARTransaction = RAMobileInvoicingHelper.createCreditARTransactionRecord(routeTransaction, customerID, delToCustomerID, arTransactionType, currency, systemUserID, cashCollected);
                        //in case of a settlement move on invoice the driving date will be as driving date of the route that originated the settle transaction
                        if(creditARTransaction.getRemitIdentification().equals("Settlement, MOI")) {
                            Date routeDrivingDate = new Date(((Timestamp) HelperService.getObjectByCode("ROUTECONTROL", "DRIVINGDATE",
                                    1, new String[] { "ROUTECONTROL_ID" },
                                    new Object[] { Long.valueOf(routeTransaction.getRouteControl().getID()) })).getTime());
                            creditARTransaction.setArtransactionDate(routeDrivingDate);
                        }
                        createCreditARTransaction(creditARTransaction);
                    }
                    CashApplication cashApplication = RAMobileInvoicingHelper.createCashApplicationRecord(creditARTransaction, routeTransaction, systemUserID);
                    createCashApplication(cashApplication);
                    // After the cash application, the paid AR transaction gets a localized remark,
                    // and the route transaction records the delivered-to customer and credit ID
                    // and is marked processed (status 2).
                    pdARTransaction.updateColumn("ARTRANSACTION", "REMARK", routeTransaction.getNumberValue1(), res.getString("markOtherInvoicesNote"));
                    //update route transaction involved with the processed values
                    routeTransaction.setNumberValue15(delToCustomerID);
                    routeTransaction.setNumberValue16(creditARTransaction.getID());
                    routeTransaction.setProcessStatus(2);
                    pdRouteTransaction.storeInfo(routeTransaction);
                }
            }
            return creditARTransaction;
        }
        catch (Exception ex) {
            writeError("Error while processing Invoice Adjustments", ex);
            throw new WebServicesException("999");
        }                 
    }
     
    /**
     * Apply open payment value used to the invoice
     * 
     * @param allInvoiceAdjTransHM
     * @throws ServerArchipelException
     */
    public void processApplyOpenPaymentToInvoice(Map<Long, List<TransactionDTO>> allInvoiceAdjTransHM) throws ServerArchipelException {
        // Only when the open-payment setting is 1: every settle transaction (type 700) in the map
        // with double3 above 0 updates its invoice's open payment value used by that amount. A
        // double3 of 0 or null is skipped.
        if (getRaAutoUseCODOpenPayment() == 1 && allInvoiceAdjTransHM != null) {
            List<TransactionDTO> settledTransactionList = allInvoiceAdjTransHM.values().stream().flatMap(Collection::stream).filter(t -> t.getType().intValue() == 700 && t.getDouble3() != null && t.getDouble3() > 0).collect(Collectors.toList());
            for (TransactionDTO settleTransaction : settledTransactionList) {
                pdInvoiceHeader.updateOpenPaymentValueUsed(settleTransaction.getInvoiceID(), settleTransaction.getDouble3());
            }
        }        
    }

    /**
     * Unlike the cash application below, a failure here propagates to applyPaymentTransactions and
     * aborts with "999".
     */
    private void createCreditARTransaction(ARTransaction creditARTransaction) throws ServerArchipelException {
        pdARTransaction.create(creditARTransaction);
    }

    /**
     * A cash application that fails to create is only logged, so the credit and route transaction
     * are still kept.
     */
    private void createCashApplication(CashApplication cashApplication) {
        try {
            pdCashApplication.create(cashApplication);
        }
        catch (Exception ex) {
            writeError("Error occurred while creating CashApplication for transactiontype INVOICE_TRANSACTION_APPLY_PAYMENT", ex);
        }
    }
    
    /**
     * Records a statement-related device transaction as approved but unprocessed (process status
     * 0), with approver -1. Number value 1 holds the AR transaction ID and string value 5 the
     * email address. On failure it logs and returns null, which makes the caller skip emailing for
     * it.
     */
    public RouteTransaction createRouteTransactionStatementRelated(TransactionDTO transDTO)
    {
        try
        {
            RouteTransaction rt = new RouteTransaction();

            rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());

            rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));

            if (transDTO.getStopID() != null)
                rt.setStop(new Stop(transDTO.getStopID().longValue()));

            if (transDTO.getCustomerID() != null)
                rt.setCustomerLink(new CustomerLink(transDTO.getCustomerID().longValue()));

            rt.setRouteTransactionType(new RouteTransactionType(transDTO.getType().intValue()));

            if (transDTO.getInvoiceID() != null)
                rt.setInvoiceHeader(new InvoiceHeader(transDTO.getInvoiceID().longValue()));
            
            if (transDTO.getLong1() != null)
                rt.setNumberValue1(transDTO.getLong1()); // ARTransactionID
           
            rt.setStringValue5(transDTO.getString5()); //  e-Mail Address for Statements
            
            rt.setApprovalStatus(1);

            rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
            rt.setApprovedBySystemUserID(-1l);

            rt.setImportedTimestamp(LocalDateTime.now());

            rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transDTO.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));

            rt.setApprovalTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transDTO.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));

            rt.setMobileDevice(mobileDevice);

            rt.setSystemUserID(transDTO.getCreationSystemUserID());

            rt.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));

            rt.setProcessStatus(0);
            rt.setProcessErrorMessage(null);

            pdRouteTransaction.create(rt);
            return rt;

        }
        catch (Exception ex)
        {
            writeError("Error occurred while creating RouteTransaction for transactiontype: " + transDTO.getType(), ex);
            return null;
        }

    }
    
    /**
     * The hasUNFCustomModule parameter shadows the field of the same name and decides whether the
     * settle transaction's string2 is copied. With true, settleTransaction must not be null. The
     * record starts unprocessed (status 0), and failures return null after logging.
     */
    public RouteTransaction createRouteTransactionApplyPayment(TransactionDTO transDTO, TransactionDTO settleTransaction, boolean hasUNFCustomModule)
    {
        try
        {
            RouteTransaction rt = new RouteTransaction();

            rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());

            rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));

            if (transDTO.getStopID() != null)
                rt.setStop(new Stop(transDTO.getStopID().longValue()));

            rt.setRouteTransactionType(new RouteTransactionType(transDTO.getType().intValue()));

            rt.setNumberValue1(transDTO.getLong1()); // ARTransactionID
            rt.setDoubleValue1(transDTO.getDouble1()); // amount

            rt.setApprovalStatus(1);

            rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());

            rt.setApprovedBySystemUserID(-1l);

            rt.setImportedTimestamp(LocalDateTime.now());

            rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transDTO.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));

            rt.setApprovalTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transDTO.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));
            
            rt.setMobileDevice(mobileDevice);

            rt.setSystemUserID(transDTO.getCreationSystemUserID());

            rt.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));

            rt.setProcessStatus(0);
            rt.setProcessErrorMessage(null);
            // for UNF custom module, there is multiple apply payment created that store string2 field of apply payment related settleTransaction since there is a cashapplication per invoice created
            // and since there is only one aptransaction created 
            if (hasUNFCustomModule)
                rt.setStringValue2(settleTransaction.getString2());
            pdRouteTransaction.create(rt);
            return rt;

        }
        catch (Exception ex)
        {
            writeError("Error occurred while creating RouteTransaction for transactiontype: " + transDTO.getType(), ex);
            return null;
        }

    }
    
    /**
     * The map is kept by reference and read by processNewInvoiceLine. It must be set before the
     * invoice import for new lines to be linked to their unique items.
     */
    public void setWearerInventoriesAndIDs(Map<Long, List<String>> wearerInventoriesAndIDs){

        this.wearerInventoriesAndIDs = wearerInventoriesAndIDs;
    }
}
