package obvatia.bl.invgen.line;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * helper class used on "classic" invoice lines process to look up the label layout prices for emblems
 */
@Service
@Scope("prototype")
public class InvoiceLineEmblemSubtypeLinePriceHelper {
    protected IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;

    protected IPDLabelLayoutPrice pdLabelLayoutPrice;
    protected AbstractCustomerInvoiceGenerator<?> custInvGen;
    protected InvoiceHeader invoiceHeader;

    protected IPOPrice poPriceCodeDefaultLOG;
    protected IPOPrice poPriceNameDefaultLOG;
    
    /**
     * method to load the code and name label layout prices from the database
     * 
     * @param custInvGen
     * @param invoiceHeader
     * @throws ServerArchipelException
     */
    protected void computePricesFromDatabase(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // The generator and header must be stored before the lookups, since getPOPrice reads both
        // fields.
        this.custInvGen = custInvGen;
        this.invoiceHeader = invoiceHeader;

        // Type 1 is the code label layout price and type 2 the name label layout price;
        // getFinalPrice uses these two.
        poPriceCodeDefaultLOG = getPOPrice(1);
        poPriceNameDefaultLOG = getPOPrice(2);
    }

    /**
     * Retrieves the price for the customer's code or name label layout; the customer label layout price is
     * used first, the general label layout price otherwise.
     * 
     * @param customerLabelLayoutPriceType
     * @return the price found, or null
     * @throws ServerArchipelException
     */
    protected IPOPrice getPOPrice(int customerLabelLayoutPriceType) throws ServerArchipelException {
        IPOPrice poPrice = null;
        LabelLayout labelLayout = null;

        // Types 1 and 4 read the code label layout, 2 and 6 the name label layout; any other type
        // is logged and yields null.
        switch (customerLabelLayoutPriceType) {
            case 1:
            case 4:
                // use code label layout to retrieve price
                labelLayout = invoiceHeader.getCustomer().getCodeLabelLayout();
                break;

            case 2:
            case 6:
                // use name label layout to retrieve price
                labelLayout = invoiceHeader.getCustomer().getNameLabelLayout();
                break;

            default:
                custInvGen.write_debugMessage(2,
                        "Getting price is not implemented for customerLabelLayoutPriceType = " + customerLabelLayoutPriceType);

                return poPrice;
        }

        // A customer without the label layout gets no price; a customer-specific price wins over
        // the general price of the layout.
        if (labelLayout != null) {
            poPrice = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), customerLabelLayoutPriceType, true);
            if (poPrice == null) {
                custInvGen.write_debugMessage(2, "CustomerLabelLayoutPrice not defined for label layout " + labelLayout.getCode());

                poPrice = pdLabelLayoutPrice.getActualPrice(labelLayout.getID(), invoiceHeader.getEndDate());
                if (poPrice == null) {
                    custInvGen.write_debugMessage(2, "LabelLayoutPrice not defined for label layout " + labelLayout.getCode());
                }
            }

            if (poPrice != null) {
                custInvGen.write_debugMessage(2, "Price for label layout " + labelLayout.getCode() + "=" + poPrice.getPrice());
            }
        }

        return poPrice;
    }

    /**
     * 
     * @param printQueue
     * @return the prepared price matching the label type of the print queue's label layout, or null
     */
    public Double getFinalPrice(PrintQueue printQueue) {
        Double result = null;

        // Label type 1 takes the code price and 2 the name price; any other type, or a price not
        // found, yields null.
        int labeltype = printQueue.getLabelLayout().getLabelType();
        if (labeltype == 1 && poPriceCodeDefaultLOG != null) {
            result = poPriceCodeDefaultLOG.getPrice();
        }

        if (labeltype == 2 && poPriceNameDefaultLOG != null) {
            result = poPriceNameDefaultLOG.getPrice();
        }

        return result;
    }
}
