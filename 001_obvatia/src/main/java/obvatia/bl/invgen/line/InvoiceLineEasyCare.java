/*
 * Creates insurance ("easy care") invoice lines for one product list entry of a customer.
 * doGenerateDirectLines checks the module, insurance setup and line type 11, and allows only one
 * image-care billing per product in the invoice week. createEasyCareLines then bills either the
 * customer's total circulating inventory or each wearer's inventory separately.
 * createInsuranceLine_PricePerCustomer prices the quantity, builds the line and appends it to the
 * invoice header with a fresh line number.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance.
 */
@Service
@Scope("prototype")
public class InvoiceLineEasyCare extends AbstractInvoiceLineGenerator_PLPCbased {

	IPDCustomerInsurancePrice pdCustomerInsurancePrice;

	/**
	 * 11 is the line type tested in doGenerateDirectLines and the key used to fetch the
	 * customer-specific special charges.
	 */
	InvoiceLineEasyCare() {
		super(11, 0);
	}
	InvoiceLineEasyCare(int invoiceLineType, int invoiceLineSubType) {
		super(11, 0);
	}

	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// All must hold: line type 11 defined, the easy-care module present, garment insurance
		// non-zero, insurance started on or before the invoice date, and image care set on the
		// product entry.
		if (isInvoiceLineTypeDefined(11) && settingsAndModules.isModuleEasyCare()
				&& customer.getGarmentInsurance() != 0
				&& ABSDateUtils.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0
				&& plpc.getImageCare() != 0) {
			// The week bounds of the invoice date feed the duplicate check. A product, size and
			// finishing method already invoiced for image care in that week is not billed again.
			Date minDate = ABSDateUtils.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
			Date maxDate = ABSDateUtils.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());
			if (plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())
					&& !pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(minDate, maxDate,
							invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID()))
				createEasyCareLines(customer, plpc, invoiceHeader,
						PersistentObject.union(specialCharges,
								invoiceEntities.getInvLineTypeCustSpecCharges(customer)
										.get(11)),
						custSpecChargeAmounts);
		}
	}

	private void createEasyCareLines(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			List specialChargesEasyCare, HashMap<SpecialCharge, Double> custSpecChargeAmounts)
			throws ServerArchipelException {
		// A wearer breakdown of 0 gives a single line for the total circulating quantity; any
		// other value gives one line per wearer inventory row.
		if (customer.getInvWearerBreakdown() == 0) {
			int invInCirc = 0;
			if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
				// Method 1 passes false as the last lookup flag and every other method passes
				// true.
				if (invoiceInsuranceMethod == 1)
					invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFMForImageCare(
							customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
							plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), false);
				else
					invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFMForImageCare(
							customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
							plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), true);
			}
			// Non-garment merchandise leaves the quantity at 0, so no line is made.
			if (invInCirc != 0) {
				custInvGen.write_debugMessage(3,
						"Create easycare line, qty =" + invInCirc);
				// get price for the ProductListPerCustomer
				createInsuranceLine_PricePerCustomer(invInCirc, customer, invoiceHeader,
						specialChargesEasyCare, custSpecChargeAmounts, plpc, null);
			}
		} else {
			ArrayList arResult = null;
			if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
				if (invoiceInsuranceMethod == 1)
					arResult = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(),
							plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							invoiceHeader.getInvoiceDate(), false);
				else
					arResult = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(),
							plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							invoiceHeader.getInvoiceDate(), true);
			}
			if (arResult != null && !arResult.isEmpty()) {
				Iterator it = arResult.iterator();
				while (it.hasNext()) {
					WearerInventory winv = (WearerInventory) it.next();
					// one line per wearer inventory entry
					if (winv.getCircInventory() != 0) {
						custInvGen.write_debugMessage(3,
								"Create easycare line, qty =" + winv.getCircInventory());
						// get price for the ProductListPerCustomer
						createInsuranceLine_PricePerCustomer(winv.getCircInventory(), customer, invoiceHeader,
								specialCharges, custSpecChargeAmounts, plpc, winv.getWearerEmployment());
					}
				}
			}
		}
	}

	protected void createInsuranceLine_PricePerCustomer(int invInCirc, Customer customer, InvoiceHeader invoiceHeader,
			List specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, ProductListPerCustomer plpc,
			WearerEmployment wEmp) throws ServerArchipelException {
		// With a product entry, the insurance price for product, size, finishing method and date
		// is used; without one, the customer-level price is used. A missing price becomes -999.
		Double price = null;
		if (plpc != null) {
			GenericPrice gwp = pdPrices.findInsurancePrice(customer.getID(),
					plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
					invoiceHeader.getInvoiceDate(), hasImageCare);
			price = gwp == null ? -999d : gwp.getPrice();
		} else {
			IPOPrice priceI = pdCustomerInsurancePrice.getActualPrice(customer.getID(), invoiceHeader.getInvoiceDate());
			price = priceI == null ? -999d : priceI.getPrice();
		}

		InfoForInsuranceLineDTO infoForInsuranceLine = invoiceLineUtilityBean.getInfoForInsurance(invoiceEntities,
				custInvGen, invoiceHeader.getCustomer().getLanguage(), invoiceHeader.getCustomer().getGarmentInsurance(),
				plpc != null ? plpc.getImageCare() : 0);

		int invLineSubType = infoForInsuranceLine.getInvLineSubType();
		String description = infoForInsuranceLine.getDescription();

		// A subtype of 0 means the insurance info was not resolved, and the description is
		// replaced with a fixed warning text.
		if (invLineSubType == 0) {
			description = "Insurance unknown !!!";
		}

		InvoiceLineProduct invLineProduct = null;
		if (plpc == null) {
			// Without a product entry, an empty-product line is created on the customer's default
			// business unit.
			if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, null, null, null, price, invInCirc, "Insurance",
					customer.getNumber())) {
				invLineProduct = createEmptyPInvoiceLine(description, invoiceHeader, price, invInCirc, null,
						custSpecChargeAmounts, invoiceHeader.getCustomer().getDefaultBU().getID());
			}
		} else {
			// check image care
			boolean tempDelStopDefined = false;
			boolean hasEasyCare = settingsAndModules.isModuleEasyCare();
			// A temporary delivery stop on rent zeroes the quantity. It is only checked with image
			// care or easy care active, a non-zero image care flag, setting 1 and US delivery
			// days.
			if ((hasImageCare || hasEasyCare) && plpc.getImageCare() != 0
					&& bm2TemporaryStopRentSetting == 1
					&& settingsAndModules.isDeliveryDaysUS())
				tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(),
						plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						-1, invoiceHeader.getInvoiceDate());
			if (tempDelStopDefined) {
				invInCirc = 0;
			}
			if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), price, invInCirc, "Insurance",
					customer.getNumber())) {
				invLineProduct = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getProduct().getCode(), description,
						plpc.getBillingMethod(), 0, price, 0, 0, invInCirc, invInCirc, true, taxGroup,
						PersistentObject.union(specialCharges,
								invoiceEntities.getInvLineTypeCustSpecCharges(customer)
										.get(11)),
						custSpecChargeAmounts, 0, true, plpc.getProcessBU_ID(), plpc, false);
				// Per-wearer lines load the employment's related invoice info before attaching it.
				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLineProduct.setWearerEmployment(wEmp);
				}
			}

		}
		// The line number is consumed only when a line was actually built, and the subtype from
		// the insurance info replaces whatever creation set.
		if (invLineProduct != null) {
			invLineProduct.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invoiceHeader.getInvoiceLines().add(invLineProduct);
			invLineProduct.setInvoiceLineSubType(invLineSubType);

		}
	}

	@Override
	protected String getClassName() {
		return "Easy Care";
	}

}
