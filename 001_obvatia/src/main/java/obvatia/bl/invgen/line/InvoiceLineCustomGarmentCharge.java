/*
 * Builds special-size (custom garment) charge invoice lines from the issue histories loaded for
 * that charge, overriding the pricing, status and line-building hooks of InvoiceLineEmblem.
 * doGenerateDirectLines checks whether the customer is set up for the charge. If not, it marks the
 * pending issue histories with status 6 and returns; otherwise it hands over to the parent.
 * createIssueHistoryPrepCharge walks the issueHistories field that getDataToInvoice fills, prices
 * each entry and updates its status and amount. It adds the results into per-business-unit
 * quantity and amount maps, then emits a line when the business unit changes and once more at the
 * end. A price of -999.0 means no price was found.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.customer.IPDGeneralSpecSizeChargePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSSystemUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance on each lookup, so the issueHistories state
 * this class assigns is not shared between instances.
 */
@Service
@Scope("prototype")
public class InvoiceLineCustomGarmentCharge extends InvoiceLineEmblem {

	IPDGeneralSpecSizeChargePrice pdGeneralSpecSizeChargePrice;

	/**
	 * 34 is the same value that lineIsDefined and doGenerateDirectLines test as the line type, and
	 * 1 matches the subtype hard-set in setInvoiceLineTypeAndSubtype.
	 */
	protected InvoiceLineCustomGarmentCharge() {
		super(34, 1);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		custInvGen.write_debugMessage(3, "CUSTOM_GARMENT_CHARGE Line");
		// The charge needs three things together: line type 34 defined, the one-off special size
		// charge module, and the customer flag. A customer with no extra info counts as not set
		// up.
		boolean createCustomGarmentCharge = custInvGen.isInvoiceLineTypeDefined(34)
				&& settingsAndModules.hasModule(ABSModules.ONEOFFSPECIALSIZECHARGE);
		createCustomGarmentCharge = createCustomGarmentCharge
				&& (invoiceHeader.getCustomer().getCustomerExtraInfo() != null
						&& invoiceHeader.getCustomer().getCustomerExtraInfo().isSpecialSizeCharge());
		if (!createCustomGarmentCharge) {
			custInvGen.write_debugMessage(3,
					"customer is not set up for specialsizecharge : module "
							+ settingsAndModules.hasModule(ABSModules.ONEOFFSPECIALSIZECHARGE)
							+ " customer.isSpecialSizeCharge: "
							+ (invoiceHeader.getCustomer().getCustomerExtraInfo() != null
									&& invoiceHeader.getCustomer().getCustomerExtraInfo().isSpecialSizeCharge()));
			// Even when disabled, the collection is loaded and each entry gets status 6, so these
			// issue histories do not stay at their prior status.
			issueHistories = custInvGen
					.getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_SPECIALSIZECHARGE);
			if (!ABSSystemUtils.isEmpty(issueHistories))
				issueHistories.forEach(
						ih -> ((IssueHistory) ih).setSpecialSizeChargeStatus((byte) 6));
			return;
		}
		super.doGenerateDirectLines(invoiceHeader);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getDataToInvoice() throws ServerArchipelException {
		// createIssueHistoryPrepCharge iterates this field, so it depends on this load having run
		// first.
		issueHistories = custInvGen
				.getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_SPECIALSIZECHARGE);
	}

	@Override
	protected boolean lineIsDefined() throws ServerArchipelException {
		if (custInvGen.isInvoiceLineTypeDefined(34))
			return true;
		return false;
	}

	@Override
	protected boolean verifyIfExcludeBugdetProtection(Customer cu) {
		return false;
	}

	@Override
	protected void setInvoiceLineTypeAndSubtype(InvoiceLine invLine, Customer customer)
			throws ServerArchipelException {

		// Each call takes one number from the shared counter, so every line added gets the next
		// sequence number.
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

		invLine.setInvoiceLineSubType(1L);

		invLine.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(invoiceLineType));

		invLine.setDescription(getInvLineDescription(customer.getLanguage(), null));

		invLine.setSubjectToMinimum(
				invoiceEntities.getInvoiceLineTypes().get(invoiceLineType).isIncludeInMinimumCalc());

		// This overwrites the "PREP CHARGE" code that createIssueHistoryPrepCharge passes when
		// creating the line. The type set above likewise replaces the type the line was created
		// with.
		invLine.setCode("SPECIAL CHARGE");

	}

	@Override
	protected double findPrice(InvoiceHeader invoiceHeader, IssueHistory ih) throws ServerArchipelException {
		// Only price lists of kind 12 that are active on the invoice date are searched. When none
		// matches, the -999.0 sentinel is returned and callers test for it.
		@SuppressWarnings("unchecked")
		ArrayList specialSizeChargePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
				12, invoiceHeader.getInvoiceDate(), true);
		GenericPrice gp = pdPrices.findPriceForPriceLists(12,
				specialSizeChargePriceLists, ih, invoiceHeader.getInvoiceDate(), false);
		return gp != null ? gp.getPrice() : -999.0;
	}

	@Override
	protected void setStatusAndAmountOnIssueHistory(InvoiceHeader invoiceHeader, Date endFreeDate, double price,
			IssueHistory ih, boolean excludeBP, boolean firstFreePrep) {
		// Amount is price times quantity, rounded to the currency's invoice decimals: price 2.5,
		// quantity 3 and 2 decimals give 7.50. It is 0 when there is no price or budget protection
		// is excluded. Status rules run in order and the first match wins: a non-special reason
		// code with status 0 becomes 3; an assign date before endFreeDate becomes 4; no price
		// becomes 5; an entry previously at 5 that now has a price returns to 0; otherwise the
		// status is kept.
		ih.setAmount((price == -999.0 || excludeBP) ? 0
				: ABSNumberUtils.round(price * ih.getQuantity(),
						invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		// on garment we do not use Budget protection
		ih.setSpecialSizeChargePrice(ih.getAmount());// amount is in the garment
														// special size
														// charge price field
		if (!ih.getReasonCode().isSpecialSizeCharge() && ih.getSpecialSizeChargeStatus() == 0)
			ih.setSpecialSizeChargeStatus((byte) 3);
		else if (ABSDateUtils.compareSQLDates(ih.getAssignDate(), endFreeDate) < 0)
			ih.setSpecialSizeChargeStatus((byte) 4);
		else if (price == -999.0)
			ih.setSpecialSizeChargeStatus((byte) 5);
		else if (ih.getSpecialSizeChargeStatus() == 5)
			ih.setSpecialSizeChargeStatus((byte) 0);
	}

	@Override
	protected Date setEndFreeDate(Customer customer) {
		// The free period ends at the customer's active date, so issue histories assigned earlier
		// are given status 4 in setStatusAndAmountOnIssueHistory.
		Date endFreeDate = customer.getDateActive();
		custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);
		return endFreeDate;
	}

	@Override
	protected void setBillQtyAndAmount(BusinessUnit processBU, HashMap<Long, Integer> billedQtyForProcessBU,
			HashMap<Long, Double> amountForProcessBU, IssueHistory ih, boolean excludeBP, double price) {
		custInvGen.write_debugMessage(3,
				"Issue History ID=" + ih.getID() + ", QTY=" + ih.getQuantity() + " ,processBU "
						+ ((processBU != null) ? processBU.getID() : -1) + ", Price=" + price + ", ReasonCodeID="
						+ ((ih.getReasonCode() == null) ? -999 : ih.getReasonCode().getID())

						+ ", STATUS=" + ih.getSpecialSizeChargeStatus() + ", ASSIGNDATE=" + ih.getAssignDate());
		// Only status-0 entries count, and the maps keyed by business unit ID are shared across
		// calls, so totals keep growing. Example: unit 7 holds quantity 2 and amount 5.0; an entry
		// with quantity 1 and amount 2.5 makes them 3 and 7.5. With excludeBP the quantity is not
		// added. processBU must be non-null here.
		int billQty = 0;
		double amount = 0.0;
		if (ih.getSpecialSizeChargeStatus() == 0) {
			if (billedQtyForProcessBU.get(processBU.getID()) != null) {
				billQty = billedQtyForProcessBU.get(processBU.getID());
				amount = amountForProcessBU.get(processBU.getID());
			} else {
				billQty = 0;
				amount = 0.0;
			}
			amount = amount + ih.getAmount();
			billQty += excludeBP ? 0 : ih.getQuantity();
			billedQtyForProcessBU.put(processBU.getID(), billQty);

			amountForProcessBU.put(processBU.getID(), amount);
		}
	}

	@Override
	protected void addToProcessedEntitiesIssueHistory(IssueHistory ih) {

	}

	@Override
	protected boolean isDetailed(Customer customer) {
		return true;// always detailed for special size charge, per prep
					// charge id
	}

	@Override
	public void createIssueHistoryPrepCharge(Customer customer, InvoiceHeader invoiceHeader,
			WearerEmployment wEmployment, Date endFreeDate, ArrayList specialCharges,
			HashMap<SpecialCharge, Double> custSpecChargeAmounts, int billQty, double amount, boolean detailed,
			boolean priceNull, BusinessUnit processBU, boolean excludeBudgetProtection,
			HashMap<Long, Integer> billedQtyForProcessBU, HashMap amountForProcessBU) throws ServerArchipelException {
		// price starts at the sentinel and carries the last price found forward across entries.
		Iterator it = issueHistories.iterator();
		double price = -999.0;

		while (it.hasNext()) {
			boolean bOK;
			IssueHistory ih = (IssueHistory) it.next();

			// An entry belongs to this wearer employment when both sides are null or both have the
			// same ID; other entries are skipped.
			bOK = ((ih.getWearerEmployment() == null && wEmployment == null)
					|| (ih.getWearerEmployment() != null && wEmployment != null
							&& ih.getWearerEmployment().getID() == wEmployment.getID()));

			if (bOK) {
				// The first matching entry fixes the business unit. In detailed mode, an entry
				// from a different unit first flushes the totals gathered so far into a line.
				if (processBU == null)
					processBU = getProcessBU(ih);
				else if (detailed && (processBU.getID() != getProcessBU(ih).getID())) {
					// new processBU for the set wearer employment and
					// issuehistory->close existing line and start a new one for
					// this one
					if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0.0) {
						// billQty and amount here are the map totals read at the end of the
						// previous matching entry. The line price is -999.0 if the latest lookup
						// failed and 0.0 otherwise.
						InvoiceLine invLine = createProductInvoiceLineDummyPLPC(
								invoiceEntities.getInvoiceLineTypes().get(12), invoiceHeader,
								wEmployment, "PREP CHARGE", getInvLineDescription(
										invoiceEntities.getInvoiceLineTypes().get(12),
										customer.getLanguage(), null),
								0, price, 0.0, 0, billQty, 0, true, null, null, null, 0.0, processBU.getID(), false);
						// don't set price on issuehistory, because not all
						// the issuehistories have this price - only the
						// ones relative to this product

						invLine.setPrice(priceNull ? -999.0 : 0.0);

						invLine.setAmount(ABSNumberUtils.round(amount,
								invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

						// Emblem specifications 1 and 2 link the line to the parent line type
						// stored under key 1.
						if (customer.getEmblemSpecification() == 1
								|| customer.getEmblemSpecification() == 2) {
							invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
						}

						if (invoiceLineUtilityBean == null)
							invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);

						invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts,
								custInvGen.getSettingOrModule().isSettlementActive());

						setInvoiceLineTypeAndSubtype(invLine, customer);

						invoiceHeader.getInvoiceLines().add(invLine);
					}
					// Totals restart for the new unit. A found price is reset to 0, but the
					// sentinel is kept.
					billQty = 0;
					amount = 0.0;
					if (price != -999.0)
						price = 0.0d;
					processBU = getProcessBU(ih);
				}

				// the price is looked up per issue history
				double priceFound = findPrice(invoiceHeader, ih);
				// priceNull reflects only the latest lookup, while price keeps the previous found
				// value when this lookup fails.
				if (priceFound == -999.0)
					priceNull = true;
				else
					priceNull = false;
				price = priceFound != -999.0 ? priceFound : price;

				boolean excludeBP = false;
				// exclude budget protection
				if (excludeBudgetProtection) {
					// Budget protection is excluded only when both the distribution point's and
					// this product's list entry have garment setup enabled.
					ProductListPerCustomer plpc = pdProductListPerCustomer
							.getProductListPerCustomer(null, customer.getID(), ih.getProduct().getID(),
									ih.getSizeDefinition().getID(), -1L);
					if (ih.getDistributionPoint() != null
							&& ih.getDistributionPoint().getDistribPointBgProtection() != null
							&& ih.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && plpc != null
							&& plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentSetup())
						excludeBP = true;
				}

				if (!priceNull) {// if priceNull we do not change the status of the issue history to calculate prices again
					setStatusAndAmountOnIssueHistory(invoiceHeader, endFreeDate, price, ih, excludeBP, false);

					setBillQtyAndAmount(processBU, billedQtyForProcessBU, amountForProcessBU, ih, excludeBP, price);
				}

				// Reloads the running totals for the current unit so that a later flush or the
				// final round uses them.
				if (billedQtyForProcessBU != null && billedQtyForProcessBU.get(processBU.getID()) != null) {
					billQty = billedQtyForProcessBU.get(processBU.getID());
					amount = (double) amountForProcessBU.get(processBU.getID());
				}

			}

		}
		// last round
		long processBUID = processBU != null ? processBU.getID() : -1;
		custInvGen.write_debugMessage(3,
				"processBU :" + processBUID + " ,qty:"
						+ ((billedQtyForProcessBU != null && billedQtyForProcessBU.get(processBUID) != null)
								? billedQtyForProcessBU.get(processBUID) : 0));
		// The final round emits a line for the last unit only if the map holds totals for it and
		// the rounded amount is non-zero.
		if (processBU != null && billedQtyForProcessBU != null && billedQtyForProcessBU.get(processBU.getID()) != null) {
			billQty = billedQtyForProcessBU.get(processBU.getID());
			amount = (double) amountForProcessBU.get(processBU.getID());
			if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0.0) {
				InvoiceLine invLine = createProductInvoiceLineDummyPLPC(invoiceHeader, wEmployment, "PREP CHARGE",
						getInvLineDescription(
								invoiceEntities.getInvoiceLineTypes().get(34),
								customer.getLanguage(), null),
						0, price, 0.0, 0, billQty, 0, true, null, null, null, 0.0, processBU.getID(), false);
				// Unlike the mid-loop flush, this line's price is always 0.0, whatever the last
				// lookup returned.
				invLine.setPrice(0.0);
				// don't set price on issuehistory, because not all
				// the issuehistories have this price - only the
				// ones relative to this product
				invLine.setAmount(
						ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

				if (customer.getEmblemSpecification() == 1
						|| customer.getEmblemSpecification() == 2)

				{
					invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
				}
				if (invoiceLineUtilityBean == null)
					invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);

				setInvoiceLineTypeAndSubtype(invLine, customer);

				invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts,
						custInvGen.getSettingOrModule().isSettlementActive());
				invoiceHeader.getInvoiceLines().add(invLine);
			}
			billQty = 0;
			amount = 0.0;
			if (price != -999.0)
				price = 0.0d;
		}
	}

	@Override
	protected void setPrepCharge(double price, IssueHistory ih) {

	}

	@Override
	protected BusinessUnit getProcessBU(IssueHistory ih) {
		// The for-business-unit takes precedence, and the process business unit is used only when
		// it is null.
		BusinessUnit processBU = ih.getForBusinessUnit();
		if (processBU == null)
			processBU = ih.getProcessBusinessUnit();
		return processBU;
	}

}
