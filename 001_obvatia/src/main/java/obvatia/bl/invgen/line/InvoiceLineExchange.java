/*
 * Generates direct exchange-charge invoice lines by specialising the emblem invoice line
 * generator. Issue histories come from the exchange-charge collection and are priced with the
 * customer's current exchange charge. The overrides below set each issue's amount and
 * exchange-charge status and add billable quantity and amount per business unit. When the module
 * or the customer's charge flag is off, every fetched issue history is only set to status 6 and no
 * line is generated. Otherwise generation is left to the inherited doGenerateDirectLines, with the
 * overrides supplying the exchange-charge specifics.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.customer.IPDCustomerExchangeCharge;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSSystemUtils;

import java.sql.Date;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineExchange extends InvoiceLineEmblem {

    private IPDCustomerExchangeCharge pdCustomerExchangeCharge;


    public InvoiceLineExchange() {
        super(12, 40);
    }


    @SuppressWarnings("unchecked")
    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        custInvGen.write_debugMessage(3, "EXCHANGE_CHARGE Line");
        // Both the exchange-charge module and the customer's own flag must be on.
        boolean generateLine =
                custInvGen.getSettingOrModule().hasModule(ABSModules.GARMENTEXCHANGECHARGE)
                        && invoiceHeader.getCustomer().getCustomerExtraInfo().isChargeExchangeCharge();

        if (!generateLine) {
            custInvGen.write_debugMessage(3, "Customer is not set up for exchange charge : module " + settingsAndModules.hasModule(ABSModules.GARMENTEXCHANGECHARGE)
                    + " customer.isChargeExchangeCharge: " + invoiceHeader.getCustomer().getCustomerExtraInfo().isChargeExchangeCharge());
            // The collection is fetched even when no line is generated, so that its issue
            // histories can still be marked.
            issueHistories =
                    custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_EXCHANGECHARGE);

            // Guards against both a null and an empty collection before marking.
            if (!ABSSystemUtils.isEmpty(issueHistories)) {
                issueHistories.forEach(ih -> ((IssueHistory) ih).setExchangeChargeStatus((byte) 6));
            }
            return;
        }

        super.doGenerateDirectLines(invoiceHeader);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void getDataToInvoice() throws ServerArchipelException {
        issueHistories = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_EXCHANGECHARGE);
    }

    @Override
    protected boolean verifyIfExcludeBugdetProtection(Customer cu) {
        // Budget protection is never treated as excluded for exchange charges.
        return false;
    }


    @Override
    protected void setInvoiceLineTypeAndSubtype(InvoiceLine invLine, Customer customer) throws ServerArchipelException {
        // Takes the next number from the counter shared through the invoice entities and advances
        // it.
        invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
        invLine.setInvoiceLineSubType(40L);
        invLine.setDescription(res.getString("ExchangeChargeDescription"));
        // Whether the line counts toward the invoice minimum comes from the configuration of this
        // generator's line type.
        invLine.setSubjectToMinimum(invoiceEntities.getInvoiceLineTypes().get(invoiceLineType).isIncludeInMinimumCalc());
        invLine.setCode("EXCHANGE CHARGE");
    }


    @Override
    protected double findPrice(InvoiceHeader invoiceHeader, IssueHistory ih) throws ServerArchipelException {
        IPOPrice poPrice = pdCustomerExchangeCharge.getActualPrice(invoiceHeader.getCustomer().getID(),
                invoiceHeader.getInvoiceDate());
        // -999 marks a missing exchange charge, and setStatusAndAmountOnIssueHistory tests for
        // that value.
        return poPrice != null ? poPrice.getPrice() : -999;

    }


    @Override
    protected void setStatusAndAmountOnIssueHistory(InvoiceHeader invoiceHeader, Date endFreeDate,
            double price, IssueHistory issueHistory, boolean excludeBP, boolean firstFreePrep) {
        // Example: a price of 2.5, quantity 3 and 2 currency decimals give 7.50. The amount is 0
        // when the price is missing or budget protection is excluded.
        issueHistory.setAmount(
                (price != -999 && !excludeBP) ? ABSNumberUtils.round(price * issueHistory.getQuantity(),
                        invoiceHeader.getCurrency().getInvoiceAmountDecimals()) : 0);
        // The stored exchange charge price is the total amount just computed, not the unit price.
        issueHistory.setExchangeChargePrice(issueHistory.getAmount());

        // The first matching branch wins: status 3 for a reason code that does not charge while
        // the status is still 0; status 4 if assigned before the end free date; status 5 when no
        // price exists; and 5 goes back to 0 once a price is found. Any other status is left
        // unchanged.
        if (!issueHistory.getReasonCode().isChargeExchangeCharge() && (issueHistory.getExchangeChargeStatus() == 0))
            issueHistory.setExchangeChargeStatus((byte) 3);
        else if (ABSDateUtils.compareSQLDates(issueHistory.getAssignDate(), endFreeDate) < 0)
            issueHistory.setExchangeChargeStatus((byte) 4);
        else if (price == -999)
            issueHistory.setExchangeChargeStatus((byte) 5);
        else if (issueHistory.getExchangeChargeStatus() == 5)
            // a price is available again: reset to be calculated
            issueHistory.setExchangeChargeStatus((byte) 0);
    }


    @Override
    protected Date setEndFreeDate(Customer customer) {
        // The customer's active date is the end of the free period, so issues assigned before it
        // get status 4.
        Date endFreeDate = customer.getDateActive();
        custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);
        return endFreeDate;
    }


    @Override
    protected void setBillQtyAndAmount(BusinessUnit processBU, HashMap<Long, Integer> billedQtyForProcessBU,
            HashMap<Long, Double> amountForProcessBU, IssueHistory ih, boolean excludeBP, double price) {
        custInvGen.write_debugMessage(3, "Issue History ID=" + ih.getID() + ", QTY=" + ih.getQuantity()
                + " ,processBU " + processBU.getID() + ", Price=" + price + ", ReasonCodeID="
                + (ih.getReasonCode() == null ? -999L : ih.getReasonCode().getID()) + ", STATUS="
                + ih.getExchangeChargeStatus() + ", ASSIGNDATE=" + ih.getAssignDate());
        int billQty = 0;
        double amount = 0;

        // Only issues still at status 0 are billed. Example: two issues on unit 7 with quantities
        // 2 and 1 and amounts 5.0 and 3.0 leave 3 and 8.0 stored for unit 7.
        if (ih.getExchangeChargeStatus() == 0) {
            // quantities and amounts are accumulated per process business unit
            if (billedQtyForProcessBU.get(processBU.getID()) != null) {
                // Both maps are always written together, so an amount entry exists whenever a
                // quantity entry does.
                billQty = billedQtyForProcessBU.get(processBU.getID()).intValue();
                amount = amountForProcessBU.get(processBU.getID()).doubleValue();
            } else {
                billQty = 0;
                amount = 0;
            }
            amount += ih.getAmount();
            // When budget protection is excluded, the quantity is not added; the amount is already
            // 0 from setStatusAndAmountOnIssueHistory.
            billQty += (excludeBP ? 0 : ih.getQuantity());

            billedQtyForProcessBU.put(processBU.getID(), billQty);
            amountForProcessBU.put(processBU.getID(), amount);
        }
    }


    @Override
    protected void addToProcessedEntitiesIssueHistory(IssueHistory ih) {}

    @Override
    protected boolean isDetailed(Customer customer) {
        return true;
    }

    @Override
    protected void setPrepCharge(double price, IssueHistory ih) {}

    @Override
    protected BusinessUnit getProcessBU(IssueHistory ih) {
        // Billing is grouped by the for-business-unit when set, and by the issue's process
        // business unit otherwise.
        BusinessUnit processBU = ih.getForBusinessUnit();
        if (processBU == null) {
            processBU = ih.getProcessBusinessUnit();
        }
        return processBU;
    }
}
