/*
 * Builds the insurance invoice lines (line type 11) for one invoice header. doGenerateDirectLines
 * first decides whether insurance applies at all and loads the customer's special-charge amounts
 * into an inherited field. createInsuranceLines then takes one of two pricing paths. With
 * insurance price type 0, it writes a single per-customer line whose quantity is a garment count.
 * Otherwise it uses the customer's product/size/finishing-method rows: each row is priced on its
 * own, or rows with the same general insurance price are merged into one summed line. Every
 * product-level line is built by createInsuranceLine_PricePerProduct, which numbers the line and
 * appends it to the header.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container create a new instance on each request. That matters here
 * because the methods keep per-customer data (special charges and their amounts) in inherited
 * fields.
 */
@Service
@Scope("prototype")
public class InvoiceLineGarmentInsurance extends InvoiceLineEasyCare {

    IPDUniqueItem pdUniqueItem;
    IPDSQItemInCirculation pdSQItemInCirculation;

    InvoiceLineGarmentInsurance() {
        super(11, 0);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Customer customer = invoiceHeader.getCustomer();

        // All five conditions must hold. Insurance is skipped if line type 11 is undefined, if the
        // customer's garment insurance is 0, if the image-care module is on, if garment rent stop
        // is set, or if the budget-protection module is on.
        boolean createInsuranceLine = isInvoiceLineTypeDefined(11)
                && customer.getGarmentInsurance() != 0
                && !settingsAndModules.isModuleImageCare()
                && !invoiceEntities.isGarmentRentStop()
                && !settingsAndModules.isModuleBudgetProtection();

        if (!createInsuranceLine)
            return;


        // Must run before createInsuranceLines, because that method passes the inherited
        // custSpecChargeAmounts field into every line it builds.
        custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer());

        custInvGen.write_debugMessage(2, "CREATE INSURANCE LINES ");
        createInsuranceLines(customer, invoiceHeader);
    }

    private void createInsuranceLines(Customer customer, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // Stores the customer's type-11 special charges in the inherited field, and every line
        // created below receives them. The map entry is cast without a check.
        specialCharges = (List<SpecialCharge>) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(11);

        // Price type 0 means one line for the whole customer, priced per customer. Any other value
        // means lines derived from product/size/finishing-method rows.
        if (customer.getInsurancePriceType() == 0) {
            int invInCirc = 0;
            int invoiceInsuranceMethod = settingsAndModules.getInvoiceInsuranceMethod();

            // On the US delivery-days path, counting happens only on the customer's billing day;
            // on any other day invInCirc stays 0 and no line is made. Insurance method 1 counts
            // garments currently in circulation, and any other value counts maximum inventory. In
            // both cases the COG garments are subtracted, with the last flag following the chosen
            // method.
            if (settingsAndModules.isDeliveryDaysUS()) {
                if (custInvGen.isBilledOnDay(customer, invoiceHeader.getInvoiceDate())) {
                    if (invoiceInsuranceMethod == 1) {
                        invInCirc = pdWearerInventory.getInCircInventory(customer.getID(), invoiceHeader.getInvoiceDate());
                        // Example: 120 garments in circulation minus 5 COG garments gives a
                        // quantity of 115.
                        invInCirc = invInCirc - pdUniqueItem.countCOGGarmentsInCirc(customer.getID(), invoiceHeader.getInvoiceDate(), false);
                    } else {
                        invInCirc = pdWearerInventory.getMaxInventory(customer.getID(), invoiceHeader.getInvoiceDate());
                        invInCirc = invInCirc - pdUniqueItem.countCOGGarmentsInCirc(customer.getID(), invoiceHeader.getInvoiceDate(), true);
                    }
                }
            } else {
                // On the non-US path, counting is skipped when another invoice has already been
                // generated for this week. The quantity then stays 0 and no line is created.
                if (!invoiceEntities.isOtherGenerateInvoiceForThisWeek()) {
                    if (invoiceInsuranceMethod == 1)
                        invInCirc = pdSQItemInCirculation.getInCircInventoryForCustomer(customer.getID(), invoiceHeader.getInvoiceDate());
                    else
                        invInCirc = pdSQItemInCirculation.getMaxInventoryForCustomer(customer.getID(), invoiceHeader.getInvoiceDate());
                }
            }

            // The subtraction above can go negative (for example 3 - 5 = -2). Clamping to 0 turns
            // that case into "no line" rather than a negative quantity.
            if (invInCirc < 0)
                invInCirc = 0;

            if (invInCirc != 0) {
                custInvGen.write_debugMessage(3, "Create insurance line, qty =" + invInCirc);
                createInsuranceLine_PricePerCustomer(invInCirc, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, null, null);
            }
        } else {
            // Rows of product, size, finishing method and quantity, taken from the invoice
            // generator's initial collections. A null or empty collection creates nothing.
            @SuppressWarnings("unchecked")
            ArrayList<CustomerProdSizeFM> insuranceLinesPerPSFM = (ArrayList<CustomerProdSizeFM>) custInvGen.getInitialCollection(CustomerCollection.INSURANCELINES_PER_PSFM);

            if (insuranceLinesPerPSFM == null || insuranceLinesPerPSFM.isEmpty())
                return;

            // With the product-list insurance price module on, each row is priced on its own:
            // first from the customer's product list, then from the general insurance price.
            // Without the module, rows are grouped by general price in
            // createInsuranceLines_PricePerProduct.
            if (settingsAndModules.isModuleCustomerInsurancePriceProduct()) {
                custInvGen.write_debugMessage(2, "Create plpc insurance lines");

                for (CustomerProdSizeFM customerProdSizeFM : insuranceLinesPerPSFM) {
                    GenericPrice price = pdPrices.findPLPCInsurancePriceForInvoiceLines(
                            customerProdSizeFM.getCustomer().getID(),
                            customerProdSizeFM.getProduct().getID(),
                            customerProdSizeFM.getSizeDefinition().getID(),
                            customerProdSizeFM.getFinishingMethod().getID(),
                            invoiceHeader.getInvoiceDate());

                    // A product-list price produces a line that is afterwards relabelled with the
                    // insurance sub-type and description.
                    if (price != null) {
                        createInsuranceLine_PricePerProduct(
                                customer,
                                invoiceHeader,
                                customerProdSizeFM.getProduct(),
                                customerProdSizeFM.getSizeDefinition(),
                                customerProdSizeFM.getFinishingMethod(),
                                customerProdSizeFM.getQty(),
                                price.getPrice(),
                                specialCharges,
                                custSpecChargeAmounts);

                        /*loop through each invoice line, and find the last
                         * created invoice line
                         */
                        List<InvoiceLine> invoiceLines = invoiceHeader.getInvoiceLines();
                        // Looks for the line whose number equals the entity's last line number,
                        // taking it to be the line just appended. Only the first match is changed.
                        for (InvoiceLine invoiceLine : invoiceLines) {
                            if (invoiceLine.getLineNumber() == invoiceEntities.getLastLineNumber()) {
                                // The sub-type and text come from the utility bean, based on the
                                // customer's language and garment insurance value. The same text
                                // is written both as the line description and as the sub-type
                                // description.
                                InfoForInsuranceLineDTO infoForInsuranceLine = invoiceLineUtilityBean.getInfoForInsurance(
                                        invoiceEntities,
                                        custInvGen,
                                        invoiceHeader.getCustomer().getLanguage(),
                                        invoiceHeader.getCustomer().getGarmentInsurance(), 0);

                                int invLineSubType = infoForInsuranceLine.getInvLineSubType();
                                String description = infoForInsuranceLine.getDescription();

                                invoiceLine.setInvoiceLineSubType(invLineSubType);
                                invoiceLine.setDescription(description);
                                invoiceLine.setInvoicelineSubTypeDescription(description);
                                break;
                            }
                        }
                    } else {
                        // Fallback when the product list has no price. If there is no general
                        // insurance price either, this row gets no line, unlike the grouped path,
                        // which still builds one.
                        GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice) pdPrices.findPrice(9, customerProdSizeFM, invoiceHeader.getInvoiceDate(), false);
                        if (generalInsurancePrice != null) {
                            createInsuranceLine_PricePerProduct(customer, invoiceHeader, customerProdSizeFM.getProduct(),
                                    customerProdSizeFM.getSizeDefinition(), customerProdSizeFM.getFinishingMethod(),
                                    customerProdSizeFM.getQty(), generalInsurancePrice.getPrice(), specialCharges, custSpecChargeAmounts);
                        }
                    }
                }
            } else {
                createInsuranceLines_PricePerProduct(insuranceLinesPerPSFM, customer, invoiceHeader, specialCharges, custSpecChargeAmounts);
            }
        }
    }

    /**
     * Groups rows by their general insurance price so that rows with an equal price become one
     * line with the summed quantity. Each row without a general price gets its own line
     * immediately, with -999.0 as the price.
     */
    protected void createInsuranceLines_PricePerProduct(List<CustomerProdSizeFM> insuranceLinesPerPSFM,
                                                        Customer customer,
                                                        InvoiceHeader invoiceHeader,
                                                        List specialCharges,
                                                        HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {

        custInvGen.write_debugMessage(2, "Create insurance lines defined on product level");

        // Keys are compared by the price object's equals/hashCode, so rows resolving to equal
        // prices share one quantity list. For example, rows of 4 and 6 give one line of 10.
        Hashtable<GeneralInsurancePrice, ArrayList<Integer>> insuranceInfoPerPrice = new Hashtable<GeneralInsurancePrice, ArrayList<Integer>>();

        Iterator it = insuranceLinesPerPSFM.iterator();
        while (it.hasNext()) {
            CustomerProdSizeFM custProdSizeFM = (CustomerProdSizeFM) it.next();

            GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice) pdPrices.findPrice(9, custProdSizeFM, invoiceHeader.getInvoiceDate(), false);
            if (generalInsurancePrice != null) {
                ArrayList<Integer> currentList = insuranceInfoPerPrice.get(generalInsurancePrice);
                if (currentList == null)
                    currentList = new ArrayList<Integer>();

                // Re-putting an existing key just replaces the list with itself, so calling put on
                // every row is harmless.
                insuranceInfoPerPrice.put(generalInsurancePrice, currentList);
                currentList.add(custProdSizeFM.getQty());
            } else {
                // The -999.0 price still passes through checkInvoiceLineData inside
                // createInsuranceLine_PricePerProduct, which decides whether the line is written.
                createInsuranceLine_PricePerProduct(customer, invoiceHeader, custProdSizeFM.getProduct(),
                        custProdSizeFM.getSizeDefinition(), custProdSizeFM.getFinishingMethod(),
                        custProdSizeFM.getQty(), -999.0, specialCharges, custSpecChargeAmounts);
            }
        }

        // Hashtable enumeration does not follow insertion order, so the grouped lines may get line
        // numbers in a different order from the input rows.
        Enumeration enumIter = insuranceInfoPerPrice.keys();
        while (enumIter.hasMoreElements()) {
            GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice)enumIter.nextElement();
            ArrayList<Integer> currentList = insuranceInfoPerPrice.get(generalInsurancePrice);

            int quantity = 0;

            Iterator itQty = currentList.iterator();
            while (itQty.hasNext()) {
                quantity += ((Integer) itQty.next()).intValue();
            }

            // The grouped line is validated here with the label "Insurance" and again inside the
            // builder with "Insurance Price"; both checks must pass.
            if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, generalInsurancePrice.getProduct(), generalInsurancePrice.getSizeDefinition(),
                    generalInsurancePrice.getFinishingMethod(), generalInsurancePrice.getPrice(), quantity,
                    "Insurance", customer.getNumber())) {
                // The line takes its product, size and finishing method from the price object, not
                // from the individual rows that were summed.
                createInsuranceLine_PricePerProduct(customer, invoiceHeader, generalInsurancePrice.getProduct(), generalInsurancePrice.getSizeDefinition(),
                        generalInsurancePrice.getFinishingMethod(), quantity, generalInsurancePrice.getPrice(), specialCharges, custSpecChargeAmounts);
            }
        }
    }

    /**
     * Builds and appends one product-level insurance line. If validation fails, it returns early,
     * without adding a line or using a line number.
     */
    protected void createInsuranceLine_PricePerProduct(Customer customer, InvoiceHeader invoiceHeader,
                                                       Product product, SizeDefinition sizeDefinition,
                                                       FinishingMethod finishingMethod, int quantity,
                                                       double price, List specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {

        invoiceEntities.getProductFromList(product);
        invoiceEntities.getSizeDefinitionFromList(sizeDefinition);
        invoiceEntities.getFinishingMethodFromList(finishingMethod);

        custInvGen.write_debugMessage(3, "Create Insurance Line Per Product " + product.getCode() + ", " + sizeDefinition.getCode() + ", " + finishingMethod.getCode());

        if (!invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, product, sizeDefinition, finishingMethod, price, quantity,
                "Insurance Price", customer.getNumber()))
            return;

        InvoiceLineProduct invoiceLine;

        // Refreshes the localized descriptions in the customer's language before
        // product.getStrDescription is read below.
        invoiceLineUtilityBean.updateStrDescription(product, customer.getLanguage(), invoiceEntities);
        invoiceLineUtilityBean.updateStrDescription(sizeDefinition, customer.getLanguage(), invoiceEntities);
        invoiceLineUtilityBean.updateStrDescription(finishingMethod, customer.getLanguage(), invoiceEntities);

        String code = product.getCode();
        String description = product.getStrDescription();

        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(),
                product.getID(), sizeDefinition.getID(), finishingMethod.getID());

        // custom code and description of the customer's product list take precedence
        if (plpc != null) {
            // A custom value that is null, empty or whitespace-only is ignored, so the product's
            // own code or description is kept.
            if (plpc.getCustomCode() != null && !"".equals(plpc.getCustomCode().trim()))
                code = plpc.getCustomCode();

            if (plpc.getCustomDescription() != null && !"".equals(plpc.getCustomDescription().trim()))
                description = plpc.getCustomDescription();
        }

        // Sets the price factor to 1 on the passed finishing method object itself, so the change
        // stays on that object after this call.
        finishingMethod.setPriceFactor(1);

        long processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), product.getID());
        // The billing method comes from the customer's product list entry when there is one, and
        // is 0 otherwise.
        invoiceLine = createProductInvoiceLineUS(invoiceHeader, product, sizeDefinition,
                finishingMethod, code, description,
                (plpc != null ? plpc.getBillingMethod() : 0),
                0, price, 0.0, 0.0, quantity, 0, true,
                taxGroup, specialCharges, custSpecChargeAmounts, 0.0, true, processBU_ID, plpc,
                false);

        // The line number is assigned from the entity's running counter only after the line is
        // built. The caller in createInsuranceLines relies on this when it searches by the last
        // line number.
        invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
        invoiceHeader.getInvoiceLines().add(invoiceLine);
    }

}
