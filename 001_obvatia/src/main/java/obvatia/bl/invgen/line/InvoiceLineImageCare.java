/*
 * Adds an image-care line (line type 11) for a single entry of a customer's product list.
 * doGenerateDirectLines returns early unless the line type is defined, image care is active and
 * the entry has image care. It then proceeds only when the invoice date is the entry's first
 * billed date and the same customer/product/size/finishing method has not been invoiced for image
 * care within that date's week. createImageCareLines works out the quantity and passes it to the
 * inherited per-customer insurance line builder, along with the product list entry.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineImageCare extends InvoiceLineEasyCare {

    IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

    InvoiceLineImageCare() {
        super(11, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        if (invoiceEntities.getInvoiceLineTypes().get(11) == null || !hasImageCare || plpc.getImageCare() == 0)
            return;

        // The week's bounds around the invoice date are used for the check against image care
        // already invoiced in the same week.
        Date minDate = ABSDateUtils.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
        Date maxDate = ABSDateUtils.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());

        if (plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())) {

            if (!pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(minDate, maxDate,
                    invoiceHeader.getCustomer().getID(),
                    plpc.getProduct().getID(),
                    plpc.getSizeDefinition().getID(),
                    plpc.getFinishingMethod().getID())) {
                custInvGen.write_debugMessage(2, "CREATE IMAGECARE LINES ");
                // The special charges passed on are the union of the inherited list and the
                // customer's type-11 charges.
                createImageCareLines(customer, plpc, invoiceHeader, PersistentObject.union(specialCharges, (List<SpecialCharge>) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(11)), custSpecChargeAmounts);
            }
        }
    }

    void createImageCareLines(Customer customer,
                              ProductListPerCustomer plpc,
                              InvoiceHeader invoiceHeader,
                              List specialCharges,
                              HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {

        int invInCirc = 0;

        // For rental merchandise, billing method 6 takes its quantity from the standard delivery
        // lines. Every other billing method asks the rental quantity adjustment for the rent
        // amount on the invoice date, with sample items checked and material maintenance left out.
        if (plpc.getProduct().getTypeOfMerchandise() == 1) { // rental
            if (plpc.getBillingMethod() != 6) {

                DTORentAmountPLPCCustomerInput dtoRentAmountPLPCCustomerInput = new DTORentAmountPLPCCustomerInput();

                dtoRentAmountPLPCCustomerInput.setCustomerID(customer.getID());
                dtoRentAmountPLPCCustomerInput.setProductID(plpc.getProduct().getID());
                dtoRentAmountPLPCCustomerInput.setSizeDefinitionID(plpc.getSizeDefinition().getID());
                dtoRentAmountPLPCCustomerInput.setFinishingMethodID(plpc.getFinishingMethod().getID());
                dtoRentAmountPLPCCustomerInput.setDate(invoiceHeader.getInvoiceDate());
                dtoRentAmountPLPCCustomerInput.setDistributionPointID(-1l);
                dtoRentAmountPLPCCustomerInput.setOrigin(-1);
                dtoRentAmountPLPCCustomerInput.setNoLoan(false);
                dtoRentAmountPLPCCustomerInput.setCheckSampleItem(true);
                dtoRentAmountPLPCCustomerInput.setCalculateMaterialMaintenance(false);

                invInCirc = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(dtoRentAmountPLPCCustomerInput);

            } else
                invInCirc = ivlRentUtilityBean.calculateRentQtyFromSDL(
                        custInvGen,
                        invoiceHeader.getInvoiceDate(),
                        invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc));
        } else if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
            // Uses the inherited invoiceInsuranceMethod field: 1 counts current inventory, and any
            // other value counts maximum inventory.
            if (invoiceInsuranceMethod == 1) // Calculate based on current inventory
                invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFMForImageCare(customer.getID(), plpc.getProduct().getID(),
                        plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
                        invoiceHeader.getInvoiceDate(), false);
            else //calculate based on maximum inventory
                invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFMForImageCare(customer.getID(), plpc.getProduct().getID(),
                        plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
                        invoiceHeader.getInvoiceDate(), true);
        }

        // Merchandise types that are neither rental nor garment leave the quantity at 0, so no
        // line is created.
        if (invInCirc != 0) {
            custInvGen.write_debugMessage(3, "Create imagecare line, qty =" + invInCirc);
            createInsuranceLine_PricePerCustomer(invInCirc, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, plpc, null);
        }
    }
}
