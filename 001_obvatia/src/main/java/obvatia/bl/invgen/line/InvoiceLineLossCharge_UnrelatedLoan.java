/*
 * Builds loss-charge lines (type 9) for the customer's unrelated loans as of the invoice date. It
 * produces nothing if type 9 is undefined, or if the MERCHANDISEBUYOUTCHARGE module is active and
 * the customer's extra info turns buyout charges off. For each loan, the first finishing method of
 * the product is used to price the loan through a throwaway product-list entry. The line is
 * created only if checkInvoiceLineData accepts the data. Each line's remark then depends on how
 * many whole weeks have passed since the loan started, measured against the loss-charge warning
 * threshold from settings.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSDouble;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineLossCharge_UnrelatedLoan extends
		AbstractInvoiceLineGenerator {
	
	/**
	 * Supplies the loans read in doGenerateDirectLines, so it must be non-null by the time that
	 * method runs.
	 */
	IPDUnrelatedLoan pdUnrelatedLoan;

	InvoiceLineLossCharge_UnrelatedLoan() {
		super(9, 1);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(9)
				|| (settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
					  && invoiceHeader.getCustomer().getCustomerExtraInfo() != null
					  && !invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge())) {
			return;
		}
		
		Customer customer = invoiceHeader.getCustomer();
		ArrayList unrelatedLoans = pdUnrelatedLoan.getCollectionForLossCharges(customer.getID(), invoiceHeader.getInvoiceDate());
		if (unrelatedLoans ==null || unrelatedLoans.isEmpty()){
			return;
		}else{			
			
			ArrayList priceLists = pdPrices.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(), true);
			UnrelatedLoan ul;
			for (Iterator it = unrelatedLoans.iterator(); it.hasNext();){
				ul = (UnrelatedLoan) it.next();
				invoiceEntities.getProductFromList(ul.getProduct());
				invoiceLineUtilityBean.updateStrDescription(ul.getProduct(), customer.getLanguage(), invoiceEntities);
				invoiceEntities.getSizeDefinitionFromList(ul.getSizeDefinition());
				invoiceLineUtilityBean.updateStrDescription(ul.getSizeDefinition(), customer.getLanguage(), invoiceEntities);

				List prodFinMeths = pdProductFinishingMethod.loadAll(ul.getProduct().getID());
				// A product without finishing methods cannot be priced, so the loan is logged and
				// skipped.
				if (prodFinMeths == null || prodFinMeths.isEmpty()) {
					custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Product " + ul.getProduct().getCode() + " without finishing methods");
					continue;
				}

				custInvGen.write_debugMessage(3, "Process loan " + ul.getProduct().getCode() + ", "+ ul.getSizeDefinition().getCode());

				TaxGroup taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2, ul.getProduct().getID());

				int replaceLineNumber = 0;
				ArrayList specialCharges = null;
				
				FinishingMethod fm = (FinishingMethod) prodFinMeths.get(0);
				invoiceEntities.getFinishingMethodFromList(fm);
				invoiceLineUtilityBean.updateStrDescription(fm, customer.getLanguage(), invoiceEntities);

				// vytahnu replacement price pro loss charge
				ProductListPerCustomer dummyPlpc = new ProductListPerCustomer();
				dummyPlpc.setCustomer(customer);
				dummyPlpc.setProduct(ul.getProduct());
				dummyPlpc.setSizeDefinition(ul.getSizeDefinition());
				dummyPlpc.setFinishingMethod(fm);
				dummyPlpc.setBillingMethod(1);

				GenericPrice gPrice = pdPrices.findPriceForPriceLists(3, priceLists, dummyPlpc, invoiceHeader.getInvoiceDate(), false);

				// whole weeks since the loan started
				int noOfWeeks = ABSDateUtils.getNoDaysInBetween(ul.getStartDate(), invoiceHeader.getInvoiceDate()) / 7;
				int weeksWarnLossCharge = settingsAndModules.getWeeksWarnLossCharge();
				// For example, with a threshold of 4, a loan 2 weeks old gives extend false, and
				// one 5 weeks old gives true.
				boolean extend = noOfWeeks >= weeksWarnLossCharge;

				// When no price is found, -999 is passed both here and as the line's price and
				// replacement price.
				if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, dummyPlpc.getProduct(),
															dummyPlpc.getSizeDefinition(),
															dummyPlpc.getFinishingMethod(),
															gPrice == null ? -999 : gPrice.getPrice(),
															ul.getDeliveredQty(),
															"Loss charges",
															customer.getNumber())) {

					HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);

					// vytvorim radek
					InvoiceLineProduct lossInvoiceLine = createProductInvoiceLineUS(invoiceHeader, dummyPlpc.getProduct(),
															dummyPlpc.getSizeDefinition(),
															dummyPlpc.getFinishingMethod(), null, null,
															9, 0,
															gPrice == null ? -999 : gPrice.getPrice(), 0.0, 0.0,
															ul.getDeliveredQty(), ul.getDeliveredQty(),
															extend,
															taxGroup,
															PersistentObject.union(specialCharges,
															(List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(9)),
															custSpecChargeAmounts, 
															gPrice == null ? -999 : gPrice.getPrice(),
															true, dummyPlpc.getProcessBU_ID(), null, false);

					// Before the threshold, the remark tells when the charge will apply. At or
					// past the threshold, it reports unreturned merchandise instead.
					if (noOfWeeks >= weeksWarnLossCharge){
						lossInvoiceLine.setRemark(res.getString("msgUnreturnedMerch"));	
					}else{
						if (hasModule(ABSModules.AUSCUSTOM)){
							List<DeliveryDay> deliveryDays;
							// With AUSCUSTOM, garment products use the garment delivery days and
							// all others use the linen days. The charge date is projected over the
							// weeks still to go.
							if (lossInvoiceLine.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT){
								deliveryDays = customer.getGarmentDeliveryDays();
							} else{
								deliveryDays = customer.getLinenDeliveryDays();
							}
							if (deliveryDays == null || deliveryDays.isEmpty()){
									lossInvoiceLine.setRemark(MessageFormat.format(res.getString("msgErrAusLossChargeUnrelatedLoan"), customer.getNumber(), lossInvoiceLine.getProduct().getCode()));
							} else{
								String lossChargeDate = invoiceLineUtilityBean.getLossChargeDate(invoiceHeader.getInvoiceDate(), weeksWarnLossCharge - noOfWeeks , deliveryDays);
								// The line amount is rounded to the currency's invoice decimals
								// before it is formatted into the remark.
								ABSDouble amount = new ABSDouble(lossInvoiceLine.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals(), true);
								lossInvoiceLine.setRemark(MessageFormat.format(res.getString("msgAusLossCharge"), amount.getValue(), lossChargeDate));
							}
						}else {
							// For example, a threshold of 4 and 1 week elapsed give a remark
							// saying the charge is billed in 3 weeks.
							lossInvoiceLine.setRemark(res.getString("msgLossChargesBilledIn") + " " + ((weeksWarnLossCharge - noOfWeeks)) + " " + res.getString("msgWeeks"));
						}
					}
					lossInvoiceLine.setInvoiceLineSubType(ul.getProduct().getTypeOfMerchandise() == 1 ? 0L : 1L);
					// Negative values are clamped. With a threshold of 4, 6 weeks elapsed give 0
					// weeks to go, not -2.
					lossInvoiceLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge - noOfWeeks, 0));
					lossInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(
							1));
					lossInvoiceLine.setDelayedEvenExchange(0);
					lossInvoiceLine.setRelatedProduct(2);
					// The line number comes from the shared counter in invoiceEntities, which is
					// also used by the other line generators.
					lossInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
					invoiceHeader.getInvoiceLines().add(lossInvoiceLine);
				}
			}
		}
	}
}
