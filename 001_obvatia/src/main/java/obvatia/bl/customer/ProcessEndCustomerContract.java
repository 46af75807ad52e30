/*
 * Ends one customer's part in a contract as of a given end date. It either deletes the
 * customer-contract link or shortens its end date. The same delete-or-update choice is then
 * carried to the customer's price-list rows and purchase-order rows. initialize must run before
 * doProcess, because doProcess and updateGainLossOnCustContract read only the fields it stores.
 * Progress text comes from the ContractCustomerEnd_Res bundle, and the bar advances after each
 * stage. A cancellation is reported on the listener, and the finally block ends the progress
 * process whenever a listener was created.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractCustomerGainLoss;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractCustomerGainLoss;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessEndCustomerContract implements MethodObject {
    private IPDContractCustomer pdContractCustomer;
    private IPDContractPriceList pdContractPriceList;    
    private IPDPriceListPerCustomer pdPriceListPerCustomer;
    private IPDContractPurchaseOrder pdContractPurchaseOrder;
    private IPDContractPOCustomer pdContractPOCustomer;
    private IPDContractProductPLPC pdContractProductPLPC;
    private IPDContractCustomerGainLoss pdContractCustomerGainLoss;
    
    private ContractCustomer contractCustomer = null;
    private CallbackObject pl = null;
    /**
     * Stays at -1 until initialize supplies the end date as a long, which
     * ABSDateUtils.fromLongToDate converts wherever a date is needed.
     */
    private long endDateLong = -1;
    private Competitor lostCompetitor;
    private GainLostReason lostReason;

    /**
     * Stores everything doProcess needs. The lost competitor and reason are used only when the
     * link is shortened rather than deleted.
     */
    public void initialize(CallbackObject pl,ContractCustomer contractCustomer,long endDateLong, Competitor lostCompetitor, GainLostReason lostReason){
        this.pl = pl;
        this.contractCustomer = contractCustomer;
        this.endDateLong = endDateLong;
        this.lostCompetitor = lostCompetitor;
        this.lostReason = lostReason;
    }
    
    public void doProcess() throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = null;
        ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerEnd_Res");
        if (pl != null){
            proxyPL = new ProxyCallbackProgressListener(pl);
        }
        try {
            if (proxyPL != null) proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(5);
            boolean shouldDelete = false;
            
            // If the contract starts on or after the new end date, no valid period is left, so
            // every step below removes rows instead of trimming them.
            if (ABSDateUtils.compareSQLDates(contractCustomer.getStartDateCustomerContract(), ABSDateUtils.fromLongToDate(endDateLong)) >= 0){
                shouldDelete = true;
            }
            if (shouldDelete) {
                proxyPL.setMessage(res.getString("removeCC"));
                pdContractCustomer.remove(contractCustomer.getID());
                proxyPL.incrementBar();
            } else {
                proxyPL.setMessage(res.getString("updateCC"));
                // A fresh object holding only the ID carries just the new end date to the update.
                // Its ID then keys the gain/loss record.
                ContractCustomer cc = new ContractCustomer(contractCustomer.getID());
                cc.setEndDateCustomerContract(ABSDateUtils.fromLongToDate(endDateLong));
                pdContractCustomer.updateEndDateOnCustContract(cc);
                
                updateGainLossOnCustContract(cc);
                proxyPL.incrementBar();
            }
            proxyPL.setMessage(res.getString("retrieveCPL"));
            // Fetches price lists still active for the contract at the end date. The loop then
            // removes or updates this customer's rows for each one, using the same shouldDelete
            // choice.
            ArrayList<ContractPriceList> contractPriceLists = pdContractPriceList.getActiveContractCustomerForContractID(contractCustomer.getContract().getID(),endDateLong);
            proxyPL.incrementBar();
            proxyPL.setMessage(shouldDelete ? res.getString("removeCPL") : res.getString("updateCPL"));
            for (ContractPriceList cpl : contractPriceLists){
                if (shouldDelete){
                    pdPriceListPerCustomer.removePriceListPerCustomerForCPLAndCustomer(cpl,contractCustomer.getCustomer().getID(),endDateLong);
                } else {
                    pdPriceListPerCustomer.updatePriceListPerCustomerForCPLAndCustomer(cpl,contractCustomer.getCustomer().getID(),endDateLong);
                }
            }
            proxyPL.incrementBar();
            proxyPL.setMessage(res.getString("retrieveCPO"));
            // Fetches the contract's purchase orders for the end date. The loop then removes or
            // updates their rows for this customer contract.
            ArrayList<ContractPurchaseOrder> contractPurchaseOrders = pdContractPurchaseOrder.getAllCPOForContractIDAndEndDate(contractCustomer.getContract().getID(),endDateLong);
            proxyPL.incrementBar();
            proxyPL.setMessage(shouldDelete ? res.getString("removeCPO") : res.getString("updateCPO"));
            for (ContractPurchaseOrder cpo : contractPurchaseOrders){
                if (shouldDelete){
                    pdContractPOCustomer.removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(cpo.getID(), contractCustomer.getID(), endDateLong);
                } else {
                    pdContractPOCustomer.updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(cpo.getID(), contractCustomer.getID(), endDateLong);
                }
            }
            proxyPL.incrementBar();
            // Removes the contract product rows for this contract and customer, unless the check
            // reports that they are already handled.
            if (!pdContractProductPLPC.isContractCustomerEndedAndContractProductDeleted(contractCustomer.getContractID(),contractCustomer.getCustomer().getID())){
                pdContractProductPLPC.remove(contractCustomer.getContractID(),contractCustomer.getCustomer().getID());
                proxyPL.incrementBar();
            }
        } catch (ProcessCancelledException e){
            if (proxyPL != null) proxyPL.setErrorMessage(e.getMessage());
            ExceptionHandlerServer.handle(e);
        } finally {
            if (proxyPL != null) proxyPL.endProcess(AppServer.getCurrentSession());
        }
    }

    /**
     * Runs only on the update path, so a deleted link gets no gain/loss write. It loads any
     * existing record for the ID, overwrites the lost competitor and reason, and lets the DAO
     * create or store it.
     */
    private void updateGainLossOnCustContract(ContractCustomer cc) throws ServerArchipelException{
        ContractCustomerGainLoss ccGainLoss = new ContractCustomerGainLoss(cc.getID());
        pdContractCustomerGainLoss.loadInfo(ccGainLoss);
        ccGainLoss.setLostCompetitor(lostCompetitor);
        ccGainLoss.setLostReason(lostReason);
        pdContractCustomerGainLoss.createOrStoreContractCustomerGainLoss(ccGainLoss);
    }
}
