/*
 * Turns the customer's miscellaneous charges into various invoice lines of type 15, one line per
 * charge, in a direct variant and a periodical variant. Both variants read the same miscellaneous
 * collection from the customer run and build each line from the charge's description, amount,
 * price and discount. Both finally hand the whole collection to the processed entities. The direct
 * variant also attaches the customer's line-type-15 special charges and numbers each line, while
 * the periodical variant sets the business unit, turnover and tax groups per charge and writes
 * cost center records.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The lines with invoice line type 15, referred to by the word various (the
 * group of charges without a defined product entity). The direct and the
 * periodical lines are generated from the miscellaneous lines collection (see
 * {@link CustomerCollection}).
 */

@Service
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class InvoiceLineMiscellaneous extends AbstractInvoiceLineGenerator {

    InvoiceLineMiscellaneous() {
        super(15, 0);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // Nothing is generated unless line type 15 is defined for this customer run, and nothing
        // is generated when the collection is absent.
        if (!custInvGen.isInvoiceLineTypeDefined(15))
            return;

        ArrayList miscLines = custInvGen.getInitialCollection(CustomerCollection.MISCLINES);

        if (miscLines == null)
            return;
        
        custInvGen.write_debugMessage(2, "CREATE " +"MISCELLANEOUS LINES " );
        
        InvoiceLine invLine;
        MiscellaneousCharge mc;
        Iterator<MiscellaneousCharge> itMiscLines = miscLines.iterator();
        HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities
                .getCustSpecChargeAmounts(invoiceHeader.getCustomer());
        // Direct lines are always extended under the US delivery days setting; otherwise they are
        // extended only when the customer's payment method equals 1.
        boolean extend = settingsAndModules.isDeliveryDaysUS() ? true 
                : invoiceHeader.getCustomer().getPaymentMethod() == 1;
        while (itMiscLines.hasNext()) {
            mc = itMiscLines.next();
            // Each line uses the session's current business unit and the customer's special
            // charges for line type 15. The discount, the billed quantity from the charge and the
            // next shared line number are set on it afterwards.
            invLine = createVariousInvoiceLine(invoiceHeader, null, mc.getDescription(), mc.getAmount(),
                    0.0, extend, mc.getTaxGroup(), null, mc.getTurnoverGroup(), mc.getPrice(),
                    (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer())
                            .get(Integer.valueOf(15)),
                    custSpecChargeAmounts, session.getCurrentBusinessUnit().getID(), 0.0, 0.0);
            invLine.setDiscountPercentage(mc.getDiscount());
            invLine.setBilledQty(mc.getQuantity());
            invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
          }
        // As in the periodical variant: the charges on the invoice are marked invoiced with it.
        invoiceEntities.getProcessedInvoiceEntities().setMiscLines(miscLines);
    }


    public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        if (!custInvGen.isInvoiceLineTypeDefined(15))
            return;
        ArrayList miscLines = custInvGen.getInitialCollection(CustomerCollection.MISCLINES);
        custInvGen.write_debugMessage(2, "CREATE " +"MISCELLANEOUS LINES " );
        InvoiceLineVarious invLine;
        MiscellaneousCharge mc;
        // Looked up once per call and used for any charge that has no cost center of its own.
        CostCenter defaultCostCenter = 
                custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());
        
        Iterator itMiscLines = miscLines.iterator();
        boolean extend = custInvGen.getSettingOrModule().isDeliveryDaysUS() ? true 
                : invoiceHeader.getCustomer().getPaymentMethod() == 1;
        while (itMiscLines.hasNext()) {
            mc = (MiscellaneousCharge) itMiscLines.next();
            // A charge without a business unit falls back to the invoice's business unit. The
            // charge's quantity, amount and price go into the line, while its reference, discount
            // and groups are set afterwards.
            invLine = createVariousInvoiceLine(invoiceHeader, "", mc.getDescription(), mc.getQuantity(),
                    0.0, 0.0, mc.getAmount(), mc.getPrice(), mc.getBusinessUnit() != null ? 
                            mc.getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(), 
                            "", 0.0, 0.0, 0, 0.0);
            invLine.setPnReference(mc.getCustomerReference());
            invLine.setDiscountPercentage(mc.getDiscount());
            invLine.setTurnoverGroup(mc.getTurnoverGroup());
            invLine.setTaxGroup(mc.getTaxGroup());
            // The cost center records are keyed by the year and the week number that the utility
            // derives from the charge's creation date.
            createDefaultCostCenterRecords(invLine, mc.getCostCenter() == null ? 
                    defaultCostCenter : mc.getCostCenter(), 
                    ABSDateUtils.getYearNumberOfWeek(mc.getCreationDate()), 
                    ABSDateUtils.getWeekNumber(mc.getCreationDate()));
    
          }
        
        invoiceEntities.getProcessedInvoiceEntities().setMiscLines(miscLines);
    }

}
