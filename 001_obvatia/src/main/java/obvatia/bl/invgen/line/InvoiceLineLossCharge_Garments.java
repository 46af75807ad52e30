/*
 * Generates loss-charge invoice lines for items that wearers or product list entries did not
 * return, on two paths: doGenerateDirectLines for direct invoices, and doGeneratePeriodicalLines,
 * which feeds createPeriodicalLossInvoiceLinePerSubtype, for periodical invoices. Both paths
 * choose a sub-type from whichever inactive, decrease or flag date applies first. Both price the
 * line through getCurrentPrice, and the direct path also uses getCurrentLossPriceValue. They split
 * quantities by percentage maps held on each wearer inventory and either extend the line as a real
 * charge or leave it as a warning with weeks to go. State is shared through the processed lists in
 * invoiceEntities and through loss fields written back onto each WearerInventory, which later
 * steps read to avoid charging the same inventory twice. When the customer is not charged,
 * not-charged lines are recorded instead.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentalChargeForLostGarments;
import obvatia.bl.scan.RouteReturnsProcedures;
import obvatia.bl.session.AppServer;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSDouble;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a fresh instance, so per-run state such as the
 * invoiceEntities assigned in the dummy-line methods is not shared between lookups.
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class InvoiceLineLossCharge_Garments extends AbstractInvoiceLineGenerator_PLPCbased {

	/**
	 * Used only to list the unique items of a wearer inventory when route-return scans are
	 * cancelled before a loss line is extended.
	 */
	private IPDUniqueItem pdUniqueItem;

	/**
	 * Tax group code set on the dummy loss line built by createDummyLossLineFormInvoiceLine.
	 */
	public final static String LOST = "LOST"; 

	/**
	 * Custom code and description given to the dummy loss line.
	 */
	public static final String LOST_GARMENT = "LOST_GARMENT";

	/**
	 * Tax group code set on the dummy damage line built by createDummyDamageLineFormInvoiceLine.
	 */
	public final static String DAMAGED = "DAMAGED"; 

	/**
	 * Custom code and description given to the dummy damage line.
	 */
	public static final String DAMAGED_GARMENT = "DAMAGED_GARMENT";

	/**
	 * Fixes line type 9 and sub-type 35. Line type 9 is the same number checked with
	 * isInvoiceLineTypeDefined and read from getInvoiceLineTypes below.
	 */
	InvoiceLineLossCharge_Garments() {
		this(9, 35);
	}

	InvoiceLineLossCharge_Garments(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	/**
	 * Direct-invoice path for one plpc. Not-charged lines are recorded first, then qualifying old
	 * wearer inventories get one loss line each, or one line per percentage entry of their split
	 * maps. Each handled inventory is put on a processed list matching its sub-type, and the
	 * periodical path later reads these lists.
	 */
	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// This call returns at once for customers that are charged, so it only adds not-charged
		// records for customers excluded below.
		createCustomerNotChargedLossInvoiceLinesForDirectInv(plpc, invoiceHeader);

		// True for a customer who is not charged for loss but whose garment insurance value is 2,
		// 3, 6 or 7 while the warning setting is 1. Such a customer still gets lines, which
		// createDirectLossInvoiceLine keeps as unextended warnings.
		boolean needsWarningOnLossLine = !customer.isChargeLossCharge() && settingsAndModules.getInsuranceLossWarningSS() == 1
				&& ((customer.getGarmentInsurance() == 2
				|| customer.getGarmentInsurance() == 3
				|| customer.getGarmentInsurance() == 6
				|| customer.getGarmentInsurance() == 7));
		// Runs only if type 9 lines are defined and the customer is charged, has the AUSCUSTOM
		// module or needs a warning. A merchandise-buyout customer is excluded only when the
		// plpc's allow-return-to-stock value is 4.
		if (custInvGen.isInvoiceLineTypeDefined(9) && ((customer.isChargeLossCharge()) || hasModule(ABSModules.AUSCUSTOM) || needsWarningOnLossLine )
		// No loss charge for a merchandise buyout customer on a refund-only product
				&& (!settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) || invoiceHeader.getCustomer().getCustomerExtraInfo() == null
						|| !invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge() || plpc.getAllowReturnToStock() != 4)) {

			// Fetched once per call, and all later removals act on this list.
			ArrayList<WearerInventory> oldWearerInventories = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV);
			// Without a depreciation scheme both variables point to the same list, so it.remove()
			// below also removes from oldWearerInventories.
			ArrayList wInvLinesDepreciation = oldWearerInventories;
			// For garment plpcs with depreciation loss, only the inventories the depreciation
			// query returns are iterated. They are removed from the old list first, so they are
			// not processed again as plain inventories.
			if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
				wInvLinesDepreciation = (ArrayList) pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(oldWearerInventories, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(),
						plpc);
				oldWearerInventories.removeAll(wInvLinesDepreciation);
				custInvGen.reduceDataToProcess(CustomerCollection.OLD_WEARERINV, oldWearerInventories);
			}
			// The depreciation query may return null, in which case no lines are built and the old
			// list is not reduced again.
			if (wInvLinesDepreciation != null) {

				Iterator it = wInvLinesDepreciation.iterator();
				while (it.hasNext()) {
					WearerInventory wInv = (WearerInventory) it.next();

					// Resetting the charged quantity makes the outstanding quantity equal to
					// circulation minus COG for this run.
					wInv.setLossChargedQty(0);

					// With inventory type 2, an inventory with nothing in circulation but a
					// positive max still qualifies, as long as no max loss line is stored yet.
					// createDirectLossInvoiceLine sets that line when it extends, which stops a
					// repeat charge.
					boolean basedOnMax = settingsAndModules.getlossChargeInventoryType() == 2
							&& (wInv.getCircInventory() == 0 && wInv.getMaxInventory() > 0 && wInv.getLossChargeMaxInvoiceLine() == null);

					// Billing method 5 is skipped. Insured customers (values 2, 3, 6, 7) pass only
					// when the warning setting is 1.
					if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod())
							&& (shouldWIbeInvoicedForLossCharge(wInv) || basedOnMax) && plpc.getBillingMethod() != 5
							&& (settingsAndModules.getInsuranceLossWarningSS() == 1 || 
									(customer.getGarmentInsurance() != 2 &&
									  customer.getGarmentInsurance() != 3 &&
									  customer.getGarmentInsurance() != 6 &&
									  customer.getGarmentInsurance() != 7))) {

						// Sub-type stays 1 with a null date when none of the dates below apply.
						Date dateInactive = null;
						long invoiceLineSubType = 1L;
						
						// The first matching test wins. Wearer inactive on or before the invoice
						// date gives 35, inventory inactive gives 34, a positive decrease gives 39
						// with the decrease start date, and a dummy flag date other than the max
						// date gives 36.
						if (ABSDateUtils.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getInvoiceDate()) <= 0) {
							dateInactive = wInv.getWearerEmployment().getWearer().getDateInactive();
							invoiceLineSubType = 35L;
						} else if (ABSDateUtils.compareSQLDates(wInv.getDateInActive(), invoiceHeader.getInvoiceDate())<= 0) {
							dateInactive = wInv.getDateInActive();
							invoiceLineSubType = 34L;
						} else if (wInv.getDecreaseInventory() > 0) {
							dateInactive = wInv.getDummyFlagDecreaseStartDate();
							invoiceLineSubType = 39L;
						} else if (wInv.getDummyFlagStartDate() != null && ABSDateUtils.compareSQLDates(wInv.getDummyFlagStartDate(), ABSDateUtils.getABSMaxDate()) != 0) {
							dateInactive = wInv.getDummyFlagStartDate();
							invoiceLineSubType = 36L;
						}

						// Snapshot of the line counter. createDirectLossInvoiceLine increments it
						// only when it actually adds a line.
						int oldlastLineNumber = invoiceEntities.getLastLineNumber();

						// Only one split map is used, checked in this order: inactive wearer,
						// replacement, decrease, inactive plpc. With none filled, one unsplit line
						// is built.
						if (wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0) {
							createDirectLossLinePerWearerInventory(plpc, invoiceHeader, wInv, dateInactive, invoiceLineSubType, wInv.getHashLossInactiveWearer());

						} else if (wInv.getHashLossReplacement() != null && wInv.getHashLossReplacement().size() > 0) {
							createDirectLossLinePerWearerInventory(plpc, invoiceHeader, wInv, dateInactive, invoiceLineSubType, wInv.getHashLossReplacement());

						} else if (wInv.getHashLossDecreaseInv() != null && wInv.getHashLossDecreaseInv().size() > 0) {

							createDirectLossLinePerWearerInventory(plpc, invoiceHeader, wInv, dateInactive, invoiceLineSubType, wInv.getHashLossDecreaseInv());

						} else if (wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0) {

							createDirectLossLinePerWearerInventory(plpc, invoiceHeader, wInv, dateInactive, invoiceLineSubType, wInv.getHashLossInactivePLPC());

						} else {
							custInvGen.write_debugMessage(4, "CREATE LOSS CHARGE LINES ");

							// amountToMinus is passed as the percentage but is ignored because
							// useDepreciation is false.
							createDirectLossInvoiceLine(customer, plpc, wInv, computeBillQtyForLossChargeLine(wInv, invoiceLineSubType), dateInactive, invoiceHeader, taxGroup, null, custSpecChargeAmounts,
									invoiceLineSubType, false, amountToMinus);

						}
						// The inventory leaves the list only if at least one line was added, so an
						// inventory whose line was suppressed stays in the data still to process.
						if (oldlastLineNumber != invoiceEntities.getLastLineNumber()) {
							it.remove();
						}
						// basedOnMax inventories go to their own list, and only sub-types 33, 34
						// and 35 go to the general processed list. On this path only 34 and 35 can
						// occur.
						if (basedOnMax) {
							invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesBasedOnMax().add(wInv);
						} else if (invoiceLineSubType == 33L || invoiceLineSubType == 34L
								|| invoiceLineSubType == 35L) {
							invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories().add(wInv);
						}
						if (invoiceLineSubType == 39L) {
							invoiceEntities.getProcessedInvoiceEntities().getProcessedLossDecreaseWearerInventories().add(wInv);
							// The extended loss line is copied into the dummy slot. The periodical
							// path skips any inventory whose dummy line is set, so it does not
							// charge the same inventory again.
							wInv.setDummyLossChargeInvoiceLine(wInv.getLossChargeInvoiceLine());
						}
						// wearer inventory with max inventory by replacement
						if (invoiceLineSubType == 36L) {
							invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR().add(wInv);
							// Same dummy-slot copy for sub-type 36, so the periodical path skips
							// this inventory.
							wInv.setDummyLossChargeInvoiceLine(wInv.getLossChargeInvoiceLine());

						}
					}

				}

				// Hands the reduced old list back so later generators do not see inventories
				// already charged here.
				custInvGen.reduceDataToProcess(CustomerCollection.OLD_WEARERINV, oldWearerInventories);
			}

		}

	}

	/**
	 * Builds one direct loss line per map entry. The key is the depreciation percentage and the
	 * value is the quantity charged at that percentage.
	 */
	private void createDirectLossLinePerWearerInventory(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, WearerInventory wInv, Date dateInactive, long invoiceLineSubType,
			Map<Double, Integer> percentageAndQtyHash) throws ServerArchipelException {
		Iterator itHash = percentageAndQtyHash.keySet().iterator();
		while (itHash.hasNext()) {
			double percentage = (double) itHash.next();
			// Keys come from the key set, so get() returns a value. An entry with quantity 0 still
			// produces a call here.
			int qty = percentageAndQtyHash.get(percentage).intValue();
			custInvGen.write_debugMessage(4, "CREATE LOSS CHARGE LINES ");
			createDirectLossInvoiceLine(customer, plpc, wInv, qty, dateInactive, invoiceHeader, taxGroup, null, custSpecChargeAmounts, invoiceLineSubType, true,
					percentage);
		}
	}

	/**
	 * Chooses the quantity for an unsplit loss line, either from max inventory or from what is
	 * outstanding in circulation.
	 */
	private int computeBillQtyForLossChargeLine(WearerInventory wInv, long invoiceLineSubType) {
		int billQuantity = 0;
		boolean isStyleExchangeTriggeredReplacementLineSubtype = invoiceLineSubType == 36L
				&& wInv.getOldMaxInventory() > 0;
		
		// Because && binds tighter than ||, the max path is taken for any sub-type except 36 and
		// 39, or for 36 when an old max above 0 exists.
		if (settingsAndModules.getlossChargeInventoryType() == 2
				&& (invoiceLineSubType != 39L && invoiceLineSubType != 36L
						|| isStyleExchangeTriggeredReplacementLineSubtype)) {

			// A max of -1 or 0 falls back to the old max when that is -1 or more. For example, max
			// -1 with old max 4 bills 4, and max 3 bills 3.
			billQuantity = (wInv.getMaxInventory() == -1 || wInv.getMaxInventory() == 0) && wInv.getOldMaxInventory() > -1 ? wInv.getOldMaxInventory() : wInv.getMaxInventory();
		} else {
			// A positive decrease wins. Otherwise the outstanding quantity is used, for example
			// circulation 5, charged 1 and COG 1 gives 3, which can be 0 or negative.
			billQuantity = wInv.getDecreaseInventory() > 0 ? wInv.getDecreaseInventory() : (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG());
		}
		return billQuantity;
	}

	/**
	 * True when something is still outstanding after subtracting charged and COG quantities, or
	 * when a decrease is pending.
	 */
	private boolean shouldWIbeInvoicedForLossCharge(WearerInventory wInv) {
		return (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() > 0 || wInv.getDecreaseInventory() > 0);

	}

	/**
	 * Builds, remarks and appends one direct loss line, then updates the wearer inventory and
	 * triggers rental and image-care side lines. Whether the line is extended (charged) or only a
	 * warning depends on the weeks elapsed since dateInactive and on the settings below.
	 */
	public void createDirectLossInvoiceLine(Customer customer, ProductListPerCustomer plpc, WearerInventory wInventory, int billQuantity, Date dateInactive, InvoiceHeader invoiceHeader,
			TaxGroup taxGroup, java.util.List<SpecialCharge> specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, long invoiceLineSubType, boolean useDepreciation, double percentage)
			throws ServerArchipelException {
		// Under AUSCUSTOM the line is built at price 0 when the customer is not charged for this
		// merchandise type (garment, or type 1).
		boolean priceZero = hasModule(ABSModules.AUSCUSTOM)
				&& ((plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && !customer.isChargeLossCharge())
						|| (plpc.getProduct().getTypeOfMerchandise() == 1 && !customer.getCustomerGeneral().isNonGarmentChargeLossCharge()));

		double price = priceZero ? 0 : getCurrentLossPriceValue(plpc, wInventory, invoiceLineSubType, useDepreciation, percentage);
		// With this setting the counting starts the day after the inactive date, which can drop
		// one day from the week count.
		if (settingsAndModules.getWarnLossPeriod() == 1) {
			dateInactive = ABSDateUtils.getDatePlusDays(dateInactive, 1);
		}
		// Integer division, so 20 days gives 2 weeks and 6 days gives 0.
		int noOfWeeks = ABSDateUtils.getNoDaysInBetween(dateInactive, invoiceHeader.getInvoiceDate()) / 7;
		int weeksWarnLossCharge = settingsAndModules.getWeeksWarnLossCharge();
		// For example, with 4 warning weeks, 2 elapsed weeks gives an unextended warning and 4
		// gives an extended charge.
		boolean extend = noOfWeeks >= weeksWarnLossCharge || isExtendedBasedOnSSuseLossWarnPeriodEndCust(customer, plpc, invoiceHeader);
		// Uninsured customers always get a line. Insured ones (2, 3, 6, 7) get one only as an
		// unextended warning when the warning setting is non-zero.
		if (customer.getGarmentInsurance() != 2
				&& customer.getGarmentInsurance() != 3
				&& customer.getGarmentInsurance() != 6
				&& customer.getGarmentInsurance() != 7 || !extend && settingsAndModules
				.getInsuranceLossWarningSS() != 0) {

			if (extend) {
				int directInvoiceHandlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
				// In US delivery-days mode, handling setting 0 keeps the line extended. Setting 1
				// keeps it unless the skip flag for its merchandise type is set, and setting 2
				// keeps it only if the plpc is billed on the invoice date. Otherwise only payment
				// method 1 keeps it.
				extend = settingsAndModules.isDeliveryDaysUS() ? settingsAndModules.getDirectInvoiceHandlingCharges() == 0 || directInvoiceHandlingCharges == 1
						&& (plpc.getProduct().getTypeOfMerchandise() == 1 && !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen() || plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
								&& !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm())
						|| directInvoiceHandlingCharges == 2 && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())

			: customer.getPaymentMethod() == 1;

			// The end-customer rule can restore extension that the handling-charge test removed.
			extend = extend || isExtendedBasedOnSSuseLossWarnPeriodEndCust(customer, plpc, invoiceHeader);

			}

			if (extend) {
				// Checked only for extended lines with an inventory. The quantity returned from
				// cancelling route-return scans is added to the billed quantity.
				int routeReturnItemReduction = AppServer.getIntSettingValue("ROUTERETURNITEMREDUCTION");
				if (routeReturnItemReduction == 1 && wInventory != null) {
					// If we are trying to charge loss charges we will want to cancel the routereturns scans
					// for this customer/wearer/PLPC

					int qtyAfterWearerInventoryAreResetFromRouteReturnTransition = 0;
					RouteReturnsProcedures routeReturnProcedures = Main.getBean(RouteReturnsProcedures.class);

					List<Long> uniqueItemsForStatusUpdate = pdUniqueItem.getUniqueItemsForStatusUpdate(wInventory.getID());
					qtyAfterWearerInventoryAreResetFromRouteReturnTransition = routeReturnProcedures.createScanForCancellingStatusRouteReturn(uniqueItemsForStatusUpdate);
					billQuantity += qtyAfterWearerInventoryAreResetFromRouteReturnTransition;

				}
			}

			// No line is built once the plpc has a util correction date on or before the invoice
			// date.
			if (plpc.getDateUtilCorrection() == null || (plpc.getDateUtilCorrection() != null && ABSDateUtils.compareSQLDates(plpc.getDateUtilCorrection(), invoiceHeader.getInvoiceDate()) > 0)) {

				// -999 marks a missing price, as the warning says. The line is still built with
				// that price.
				if (ABSNumberUtils.compareDoubles(price, -999d) == 0) {
					custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Loss charges price not found for : Product " + plpc.getProduct().getCode() + ", Size "
							+ plpc.getSizeDefinition().getCode() + ", Finishing Method " + plpc.getFinishingMethod().getCode() + ", Bill Quantity " + billQuantity);
				}

				if (wInventory != null) {
					custInvGen.loadWearerInvntoryFromLists(wInventory);
					invoiceLineUtilityBean.updateStrDescription(wInventory.getSizeDefinition(), customer.getLanguage(), invoiceEntities);
				}

				custInvGen.write_debugMessage(4,
						"Create loss charge invoice line: Product=" + plpc.getProduct().getCode() + ", SizeDef=" + plpc.getSizeDefinition().getCode() + ", FinMeth=" + plpc.getFinishingMethod().getCode()
								+ ", BilledQty=" + billQuantity + ", Price=" + price + ", InvoiceLineSubType= " + invoiceLineSubType);

				// Records the image-care not-charged twin before the charged line, which
				// getCurrentLossPriceValue prices at 0 for the same image-care values.
				createImageCareNotChargedLossInvoiceLines(plpc, wInventory, billQuantity, invoiceHeader, invoiceLineSubType, useDepreciation, percentage);

				// The inventory's size is preferred over the plpc's. The passed special charges
				// are joined with the customer's type 9 special charges.
				InvoiceLineProduct lossInvoiceLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), wInventory == null ? plpc.getSizeDefinition() : wInventory.getSizeDefinition(),
						plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, 0, billQuantity, billQuantity, extend,
						taxGroup, PersistentObject.union((ArrayList) specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(Integer.valueOf(9))), custSpecChargeAmounts,
						plpc.getCurrentPriceValue(3), true, plpc.getProcessBU_ID(), plpc, false);

				// The remark field is always filled for loss invoice lines
				if (extend) {
					// Every loss line gets a remark. Extended lines state unreturned merchandise,
					// and warnings give the remaining weeks.
					lossInvoiceLine.setRemark(res.getString("msgUnreturnedMerch"));
				} else if (hasModule(ABSModules.AUSCUSTOM)) {
					if (plpc != null && plpc.getDeliveryDays() != null && !plpc.getDeliveryDays().isEmpty()) {

						// The charge date is derived from the invoice date, the remaining weeks
						// and the plpc delivery days, and the formatted amount is rounded to the
						// currency's invoice decimals.
						String lossChargeDate = invoiceLineUtilityBean.getLossChargeDate(invoiceHeader.getInvoiceDate(), weeksWarnLossCharge - noOfWeeks, plpc.getDeliveryDays());
						ABSDouble amount = new ABSDouble(lossInvoiceLine.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals(), true);

						lossInvoiceLine.setRemark(MessageFormat.format(res.getString("msgAusLossCharge"), amount.getValue(), lossChargeDate));

					} else {
						lossInvoiceLine.setRemark(MessageFormat.format(res.getString("msgErrAusLossCharge"), plpc.getID()));
					}

				} else {
					lossInvoiceLine.setRemark(res.getString("msgLossChargesBilledIn") + " " + (weeksWarnLossCharge - noOfWeeks) + " " + res.getString("msgWeeks"));

				}

				// Clamped at 0, so 6 elapsed weeks against 4 warning weeks stores 0, not -2.
				lossInvoiceLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge - noOfWeeks, 0));
				lossInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));

				lossInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

				// Incrementing the shared counter is what doGenerateDirectLines compares to learn
				// that a line was added.
				lossInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				lossInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);

				if (wInventory != null) {
					lossInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());

					// Only extended lines are stored on the inventory, so warnings leave it open
					// for charging later.
					if (extend) {
						wInventory.setLossChargeDate(invoiceHeader.getInvoiceDate());
						wInventory.setLossChargeInvoiceLine(lossInvoiceLine);
						if (invoiceLineSubType != 36L && invoiceLineSubType != 39L) {
							// Storing the max line makes basedOnMax false for this inventory
							// afterwards. Sub-types 36 and 39 do not set it.
							wInventory.setLossChargeMaxInvoiceLine(lossInvoiceLine);
						}

					}
				}

				// Add the line
				invoiceHeader.getInvoiceLines().add(lossInvoiceLine);

				// Runs after the loss line is appended, and only when a line was actually built.
				createRentalChargeForLostGarments(plpc, wInventory, billQuantity, invoiceHeader);

			}
		}
	}

	/**
	 * Extends lines at the end of an inactive customer's period. Setting 1 covers both merchandise
	 * types, 2 covers garments only and 3 covers type 1 only.
	 */
	private boolean isExtendedBasedOnSSuseLossWarnPeriodEndCust(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) {
		int useLossWarnPeriodEndCust = settingsAndModules.getUseLossWarnPeriodEndCust();
		boolean conditionForGarment = plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
				&& (useLossWarnPeriodEndCust == 1
						|| useLossWarnPeriodEndCust == 2);
		boolean conditionForNonGarment = plpc.getProduct().getTypeOfMerchandise() == 1
				&& (useLossWarnPeriodEndCust == 1
						|| useLossWarnPeriodEndCust == 3);
		// Also requires the customer's inactive date to be on or before the invoice date while
		// isActive is still true.
		return customer.isActive() && ABSDateUtils.compareSQLDates(customer.getDateInactive(), invoiceHeader.getInvoiceDate()) <= 0 && (conditionForGarment || conditionForNonGarment);
	}

	private void createImageCareNotChargedLossInvoiceLines(ProductListPerCustomer plpc, WearerInventory wInventory, int billQuantity, InvoiceHeader invoiceHeader, long invoiceLineSubType,
			boolean useDepreciation, double percentage) throws ServerArchipelException {
		// Only the image-care values 2, 3, 6 and 7 create a record, the same values for which
		// getCurrentLossPriceValue zeroes the charged price.
		if (hasModule(ABSModules.IMAGECARE) && (plpc.getImageCare() == 2 || plpc.getImageCare() == 3
				|| plpc.getImageCare() == 6 || plpc.getImageCare() == 7)) {

			// Uses the unreduced price so the record shows the amount that was not charged.
			double price = getCurrentPrice(plpc, wInventory, invoiceLineSubType, useDepreciation, percentage);
			double amount = calculateRoundAmount(invoiceHeader, plpc.getFinishingMethod(), price, 0, billQuantity);

			DTONotChargedInvoiceLineInput notChargedInvoiceLineInput = new DTONotChargedInvoiceLineInput();
			// No-charge reason 2 marks image-care coverage here. The customer path uses
			// getNoChargeReasonForCustomer instead.
			notChargedInvoiceLineInput.setPlpc(plpc).setWearerInventory(wInventory).setBillQuantity(billQuantity).setInvoiceHeader(invoiceHeader)
					.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(9).getID()).setInvoiceLineSubType(invoiceLineSubType).setUseDepreciation(useDepreciation).setPrice(price)
					.setAmount(amount).setNoChargeReason(2);
					
			invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection()
					.add(createNotChargedLossInvoiceLine(notChargedInvoiceLineInput));
		}
	}

	private void createRentalChargeForLostGarments(ProductListPerCustomer plpc, WearerInventory wInventory, int billQuantity, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Skipped unless the system setting is on. The rental generator gets the inventory's size
		// when there is one and the wearer employment only then.
		if (custInvGen.getSettingOrModule().getBooleanSystemSetting("RENTALCHARGEFORLOSTGRMT")) {
			InvoiceLineRentalChargeForLostGarments invLineRentalChargeForLostGarments = Main.getBean(InvoiceLineRentalChargeForLostGarments.class);
			invLineRentalChargeForLostGarments.setSizeDefinition(wInventory == null ? plpc.getSizeDefinition() : wInventory.getSizeDefinition());
			invLineRentalChargeForLostGarments.setBillQuantity(billQuantity);
			if (wInventory != null) {
				invLineRentalChargeForLostGarments.setWearerEmployment(wInventory.getWearerEmployment());
			}

			invLineRentalChargeForLostGarments.createDetailsAndGenerateDirectLines(invoiceHeader, plpc);
		}
	}

	/**
	 * Whether the replacement price is reduced: only for WMU, when the item became inactive more than 90 days after it became active.
	 * 
	 * @param wInv
	 * @param forCompanyWMU
	 * @return true if the replacement price is reduced
	 */
	protected boolean reduceReplacementPrice(WearerInventory wInv, boolean forCompanyWMU) {
		if (!forCompanyWMU) {
			return false;
		}
		// True only when the inactive date is more than 90 days after the active date. For
		// example, inactive on day 91 gives true and day 90 gives false.
		if (ABSDateUtils.compareSQLDates(wInv.getDateInActive(), ABSDateUtils.getDatePlusDays(wInv.getDateActive(), 90)) > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Loss price actually charged. It starts from getCurrentPrice and then applies budget
	 * protection, or image care when budget protection is absent.
	 */
	public static double getCurrentLossPriceValue(ProductListPerCustomer plpc, WearerInventory wInventory, long invoiceLineSubType, boolean useDepreciation, double depreciationPercentage)
			throws ServerArchipelException {
		double price = getCurrentPrice(plpc, wInventory, invoiceLineSubType, useDepreciation, depreciationPercentage);
		// A missing price (-999) passes through unchanged so callers can detect it.
		if (price == -999d) {
			return price;
		}
		boolean hasBUDGETPROTECTION = AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
		if (hasBUDGETPROTECTION) {
			// A positive percentage requires only plpc protection. Otherwise the wearer's
			// distribution point must also be protected for garment loss.
			int percentage = AppServer.getIntSettingValue("BUDGETPROTECTIONGLPPERC");
			// Without a percentage the distribution point must also be protected for garment loss
			boolean setPriceForLossCharge = percentage > 0
					? plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentLoss()
					: plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentLoss()
							&& wInventory.getWearerEmployment().getDistributionPoint() != null
							&& wInventory.getWearerEmployment().getDistributionPoint().getDistribPointBgProtection() != null
							&& wInventory.getWearerEmployment().getDistributionPoint().getDistribPointBgProtection().isGarmentLoss();
			// Reduces by the plpc's garment loss percentage. For example, price 40 at 25 percent
			// becomes 30.
			if (setPriceForLossCharge && percentage > 0) {
				price = price * (100d - plpc.getPlpcBudgetProtection().getGarmentLossPercentage()) / 100d;
			} else {
				// Without a percentage, full protection zeroes the price.
				price = setPriceForLossCharge ? 0d : price;
			}
		} else if (AppServer.getInstance().hasModule(ABSModules.IMAGECARE)) {
			// Image-care values 2, 3, 6 and 7 zero the price, and
			// createImageCareNotChargedLossInvoiceLines records the amount instead.
			boolean createLossLinesWithPrice = plpc.getImageCare() != 2 && plpc.getImageCare() != 3 && plpc.getImageCare() != 6 && plpc.getImageCare() != 7;
			price = createLossLinesWithPrice ? price : 0d;
		}
		return price;
	}

	/**
	 * Base loss price from the plpc's current price value 3, adjusted in turn by the WMU halving,
	 * depreciation and the loss charge percentage. For example, 80 halves to 40, 50 percent
	 * depreciation gives 20 and a 75 percent loss percentage gives 15.
	 */
	public static double getCurrentPrice(ProductListPerCustomer plpc, WearerInventory wInventory, long invoiceLineSubType, boolean useDepreciation, double depreciationPercentage) {
		boolean hasLOSSCHARGEPERCENTAGE = AppServer.getInstance().hasModule(ABSModules.LOSSCHARGEPERCENTAGE);
		boolean isForCompanyWMU = CustomerCode.WMU.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		double price = plpc.getCurrentPriceValue(3);
		if (price == -999d) {
			return price;
		}
		// Same 90-day test as reduceReplacementPrice. wInventory is only read when the company
		// matches WMU.
		boolean reduceReplacementPrice = isForCompanyWMU
				&& ABSDateUtils.compareSQLDates(wInventory.getDateInActive(), ABSDateUtils.getDatePlusDays(wInventory.getDateActive(), 90)) > 0;
		// Sub-type 0, used by the non-garment periodical line, is never halved.
		if (invoiceLineSubType != 0L && reduceReplacementPrice) {
			price /= 2d;
		}
		if (useDepreciation) {
			price = depreciationPercentage * price / 100d;
		}
		// A loss percentage of -999 means none is set, and the price is left as is.
		if (hasLOSSCHARGEPERCENTAGE && plpc.getLossChargePercentage() != -999d) {
			double percentageLoss = plpc.getLossChargePercentage();
			price = percentageLoss * price / 100d;
		}
		return price;
	}

	@Override
	protected String getClassName() {
		// Label used by the base generator.
		return "Loss Charge Garments";
	}

	/**
	 * Periodical loss lines for one plpc. Non-garments are charged on plpc-level quantities, and
	 * garments per wearer inventory with sub-types taken relative to the invoice end date.
	 * activePLPC is false for the inactive-plpc pass, which forces sub-type 33.
	 */
	public void createPeriodicalLossInvoiceLinePerSubtype(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, List<WearerInventory> wearerInventories, ArrayList priceLists, boolean activePLPC)
			throws ServerArchipelException {

		// The shared processed lists are read here and extended in place, which keeps direct and
		// earlier periodical results from being charged again.
		ArrayList<WearerInventory> processedWinv = invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories();
		ArrayList<WearerInventory> processedWinvR = invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR();
		ArrayList<WearerInventory> processedDecreaseWinv = invoiceEntities.getProcessedInvoiceEntities().getProcessedLossDecreaseWearerInventories();

		if (plpc.getProduct().getTypeOfMerchandise() == 1) {

			// Type 1 lines need the plpc's util correction date to be absent or after the end
			// date.
			boolean noOtherPLPCActive = plpc.getDateUtilCorrection() == null || (plpc.getDateUtilCorrection() != null && ABSDateUtils.compareSQLDates(plpc.getDateUtilCorrection(), invoiceHeader.getEndDate()) > 0);
			if (((plpc.getInventoryInCirc() - plpc.getQuantityReturned()) > 0 && customer.getCustomerGeneral().isNonGarmentChargeLossCharge()) && noOtherPLPCActive) {
				// Propose loss charge line

				double price = plpc.getCurrentPriceValue(3);
				// Sub-type 0 and the raw plpc price value 3 bypass getCurrentPrice entirely.
				long invoiceLineSubType = 0;
				custInvGen.write_debugMessage(3, "createLOSSInvoiceLines");
				createPeriodicalLossInvoiceLine(plpc, invoiceHeader, plpc.getDateInactive(), invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID()),
						plpc.getInventoryInCirc() - plpc.getQuantityReturned(), price, invoiceLineSubType);
			}

		} else {
			// Garment lines are built only for customers charged for loss who have inventories to
			// process.
			if (!invoiceHeader.getCustomer().isChargeLossCharge()) {
				return;
			}

			if (wearerInventories == null || wearerInventories.isEmpty()) {
				return;
			}

			// A missing price list entry becomes -999, which createPeriodicalLossInvoiceLine
			// treats as a zero amount.
			GenericPrice gp = pdPrices.findPriceForPriceLists(3, priceLists, plpc, invoiceHeader.getEndDate(), false);
			double price = gp == null ? -999d : gp.getPrice();
			long invoiceLineSubType = 1L;
			// Over all wearer inventories
			Iterator it = wearerInventories.iterator();
			while (it.hasNext()) {
				long invoiceLineSubType2 = -1;
				WearerInventory wInv = (WearerInventory) it.next();
				// Inventories already charged by the direct path (dummy line set) or already
				// processed are left untouched and stay in the list.
				if (wInv.getDummyLossChargeInvoiceLine() == null && !processedWinv.contains(wInv)) {

					// Reloads the charged quantity, overwriting the 0 that the direct path may
					// have set.
					wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), true));

					// On an active plpc, skips an inventory whose events all fall on or after the
					// end date and that has either nothing outstanding or no decrease. Inventories
					// that do not belong to the plpc are also skipped. Skipped inventories stay in
					// the list.
					if (activePLPC && (ABSDateUtils.compareSQLDates(invoiceHeader.getEndDate(), wInv.getWearerEmployment().getWearer().getDateInactive()) <= 0
							&& ABSDateUtils.compareSQLDates(invoiceHeader.getEndDate(), wInv.getDateInActive()) <= 0 && ABSDateUtils.compareSQLDates(invoiceHeader.getEndDate(), wInv.getDummyFlagStartDate()) <= 0
							&& ABSDateUtils.compareSQLDates(invoiceHeader.getEndDate(), wInv.getDummyFlagDecreaseStartDate()) <= 0 && (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() <= 0
									|| wInv.getDecreaseInventory() == 0)) || !invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod())) {
						continue;
					}
					// A wildcard size requires the price to be looked up again for each inventory.
					if ("*".equals(plpc.getSizeDefinition().getCode())) {
						gp = pdPrices.findPriceForPriceLists(3, priceLists, plpc, invoiceHeader.getEndDate(), false);
						price = gp == null ? -999d : gp.getPrice();
					}

					Date dateInactive = null;
					Date dateInactive2 = null;
					if (activePLPC) {
						if (ABSDateUtils.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getEndDate()) <= 0) {
							dateInactive = wInv.getWearerEmployment().getWearer().getDateInactive();
							invoiceLineSubType = 35L;
						} else if (ABSDateUtils.compareSQLDates(wInv.getDateInActive(), invoiceHeader.getEndDate()) <= 0) {
							dateInactive = wInv.getDateInActive();
							invoiceLineSubType = 34L;
						} else if (wInv.getDecreaseInventory() > 0) {
							dateInactive = wInv.getDummyFlagDecreaseStartDate();
							invoiceLineSubType = 39L;
							// A decrease combined with a dummy flag date also prepares sub-type 36
							// with the flag date, used after the decrease lines.
							if (wInv.getDummyFlagStartDate() != null && ABSDateUtils.compareSQLDates(wInv.getDummyFlagStartDate(), ABSDateUtils.getABSMaxDate()) != 0) {
								// report LossChargedMaxQty decrease
								dateInactive2 = wInv.getDummyFlagStartDate();
								invoiceLineSubType2 = 36L;
							}
						} else {
							if (wInv.getDummyFlagStartDate() != null && ABSDateUtils.compareSQLDates(wInv.getDummyFlagStartDate(), ABSDateUtils.getABSMaxDate()) != 0) {
								// report LossChargedMaxQty
								dateInactive = wInv.getDummyFlagStartDate();
								invoiceLineSubType = 36L;
							}
						}
					} else {
						// On the inactive-plpc pass every line gets sub-type 33, dated by the
						// plpc's inactive date.
						dateInactive = plpc.getDateInactive();
						invoiceLineSubType = 33L;

					}

					InvoiceLineProduct ilp = null;

					// Refreshes employment data before its distribution point's cost center is
					// used for the lines.
					if (wInv.getWearerEmployment() != null) {
						// Refresh the related information of the wearer employment
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());
					}

					invoiceLineUtilityBean.loadSizeDefinitionFromList(wInv.getSizeDefinition());
					invoiceLineUtilityBean.updateStrDescription(wInv.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);

					//
					// Skip if nothing is in circulation
					//
					if ((wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() > 0 || wInv.getDecreaseInventory() > 0)) {

						custInvGen.write_debugMessage(3, "createLOSSInvoiceLines");

						// The inactive-wearer map takes precedence. Each entry's line is priced at
						// price times percentage divided by 100, so 40 at 50 percent with quantity
						// 2 gives a line at 20 for 2.
						if (wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0) {
							if (processedWinv.contains(wInv))
								continue;
							Iterator itHash = wInv.getHashLossInactiveWearer().keySet().iterator();
							double percentage = 0d;
							int qty = 0;
							while (itHash.hasNext()) {
								percentage = (double) itHash.next();
								qty = (int) wInv.getHashLossInactiveWearer().get(percentage);
								ilp = createPeriodicalLossInvoiceLine(plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), qty, price * percentage / 100,
										invoiceLineSubType);
								ilp.setSizeDefinition(wInv.getSizeDefinition());
								ilp.setWearerEmployment(wInv.getWearerEmployment());

							}

						} else {

							// Decrease and replacement maps can both produce lines for one
							// inventory, unlike the direct path, which uses only one.
							if ((wInv.getHashLossDecreaseInv() != null && wInv.getHashLossDecreaseInv().size() > 0) || (wInv.getHashLossReplacement() != null && wInv.getHashLossReplacement().size() > 0)) {

								if (wInv.getHashLossDecreaseInv() != null && wInv.getHashLossDecreaseInv().size() > 0) {
									if (processedWinv.contains(wInv))
										continue;
									Iterator itHash = wInv.getHashLossDecreaseInv().keySet().iterator();
									double percentage = 0d;
									int qty = 0;
									while (itHash.hasNext()) {
										percentage = (double) itHash.next();
										qty = (int) wInv.getHashLossDecreaseInv().get(percentage);
										ilp = createPeriodicalLossInvoiceLine(plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), qty,
												price * percentage / 100, 39L);
										ilp.setSizeDefinition(wInv.getSizeDefinition());
										ilp.setWearerEmployment(wInv.getWearerEmployment());
										// After the decrease lines, the prepared 36 sub-type and
										// flag date replace the current ones. The replacement
										// lines and the processed-list choice below then use them.
										if (invoiceLineSubType2 != -1) {
											invoiceLineSubType = invoiceLineSubType2;
											dateInactive = dateInactive2;
										}
									}
								}
								// Replacement lines always carry sub-type 36, and they use the
								// current dateInactive.
								if (wInv.getHashLossReplacement() != null && wInv.getHashLossReplacement().size() > 0) {
									if (processedWinv.contains(wInv))
										continue;
									Iterator itHash = wInv.getHashLossReplacement().keySet().iterator();
									double percentage = 0d;
									int qty = 0;
									while (itHash.hasNext()) {
										percentage = (double) itHash.next();
										qty = (int) wInv.getHashLossReplacement().get(percentage);
										ilp = createPeriodicalLossInvoiceLine(plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), qty,
												price * percentage / 100, 36L);
										ilp.setSizeDefinition(wInv.getSizeDefinition());
										ilp.setWearerEmployment(wInv.getWearerEmployment());

									}
								}

							} else {
								// Without decrease or replacement entries, the inactive-plpc map
								// is used. With no maps at all, one line is built from the
								// decrease or the outstanding quantity.
								if (wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0) {

									Iterator itHash = wInv.getHashLossInactivePLPC().keySet().iterator();
									double percentage = 0d;
									int qty = 0;
									while (itHash.hasNext()) {
										percentage = (double) itHash.next();
										qty = (int) wInv.getHashLossInactivePLPC().get(percentage);
										ilp = createPeriodicalLossInvoiceLine(plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), qty,
												price * percentage / 100, invoiceLineSubType);
										ilp.setSizeDefinition(wInv.getSizeDefinition());
										ilp.setWearerEmployment(wInv.getWearerEmployment());
									}

								} else {
									// No split records
									ilp = createPeriodicalLossInvoiceLine(plpc, invoiceHeader, dateInactive, wInv.getWearerEmployment().getDistributionPoint().getCostCenter(),
											wInv.getDecreaseInventory() > 0 ? wInv.getDecreaseInventory() : (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()), price, invoiceLineSubType);
								}
							}

						}

						// Only the last line built for this inventory is checked for extension and
						// stored on it.
						ilp.setSizeDefinition(wInv.getSizeDefinition());
						ilp.setWearerEmployment(wInv.getWearerEmployment());

						//
						// If line was extended, remember last invoice line so we don't create lines for it again
						//
						if (ilp.isExtend()) {
							// An extended line is remembered on the inventory and added to the
							// list matching its sub-type, so later runs do not charge it again.
							wInv.setLossChargeInvoiceLine(ilp);
							if (invoiceLineSubType == 33L || invoiceLineSubType == 34L
									|| invoiceLineSubType == 35L) {
								processedWinv.add(wInv);
							}
							// wearer inventory with max inventory by replacement
							if (invoiceLineSubType == 36L) {
								processedWinvR.add(wInv);
							}
							if (invoiceLineSubType == 39L) {
								processedDecreaseWinv.add(wInv);
							}
						}

						// Writes the lists back explicitly, although they are the same objects
						// read at the start.
						invoiceEntities.getProcessedInvoiceEntities().setProcessedLossWearerInventories(processedWinv);
						invoiceEntities.getProcessedInvoiceEntities().setProcessedLossWearerInventoriesR(processedWinvR);
						invoiceEntities.getProcessedInvoiceEntities().setProcessedLossDecreaseWearerInventories(processedDecreaseWinv);

						custInvGen.write_debugMessage(6, "\tWearer=" + wInv.getWearerEmployment().getWearer() + ", Emp=" + wInv.getWearerEmployment().getSequenceNumber());
					}
					// Reached by every inventory that passed the skip tests, whether or not a line
					// was built, so it is not offered again.
					it.remove();

				}
			}
		}
	}

	/**
	 * Builds one periodical loss line, booked to a single cost center, and sets its extension and
	 * remark from the weeks since dateInactive.
	 */
	private InvoiceLineProduct createPeriodicalLossInvoiceLine(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Date dateInactive, CostCenter costCenter, int quantity, double price,
			long invoiceLineSubType) throws ServerArchipelException {

		// Weeks are counted up to the invoice end date, not the invoice date as on the direct
		// path.
		int noOfWeeks = ABSDateUtils.getNoDaysInBetween(dateInactive, invoiceHeader.getEndDate()) / 7;

		custInvGen.write_debugMessage(6, "LOSS: Product=" + plpc.getProduct().getCode() + ", Size=" + plpc.getSizeDefinition().getCode() + ", FinMeth=" + plpc.getFinishingMethod().getCode() + ", Quantity="
				+ quantity + ", Price=" + price);

		ArrayList costCenterReportLines = new ArrayList(), costCenterInvoiceLines = new ArrayList();
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		// Both processes fill the fresh lists for this one cost center and quantity, and the lists
		// are attached to the line at the end.
		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, invoiceHeader.getEndDate(), quantity);
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity);
		// The bill quantity comes from the cost center report, computed with two more decimals
		// than the invoice currency.
		double billquantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, false,
				false, 1d);
		double notRoundedAmount = 0;
		// With a missing price (-999) the amount stays 0.
		if (price != -999d) {
			notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(),
					1d);
		}

		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(),
				plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, billquantity, 0, 0L, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, noOfWeeks, notRoundedAmount);

		int weeksWarnLossCharge = settingsAndModules.getWeeksWarnLossCharge();
		// Extension depends only on elapsed weeks. The handling-charge and payment-method tests of
		// the direct path do not apply here.
		invLine.setExtend(noOfWeeks >= weeksWarnLossCharge);
		// The remark field is always filled for loss invoice lines
		if (noOfWeeks >= weeksWarnLossCharge) {
			invLine.setRemark(res.getString("msgUnreturnedMerch"));
		} else {
			invLine.setRemark(res.getString("msgLossChargesBilledIn") + " " + (weeksWarnLossCharge - noOfWeeks) + " " + res.getString("msgWeeks"));
		}
		invLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge - noOfWeeks, 0));
		invLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

		invLine.setInvoiceLineSubType(invoiceLineSubType);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

		return invLine;

	}

	/**
	 * Entry point for periodical invoices. It does nothing unless line type 9 is defined, and
	 * initializeMainData must run before any generation below.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(9)) {
			return;
		}

		initializeMainData(invoiceHeader);

		custInvGen.write_debugMessage(1, "Create LOSS Lines");

		// Both collections are fetched once, and the inactive-plpc collection is fetched again for
		// each plpc.
		ArrayList<ProductListPerCustomer> oldPlpcLines = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.OLD_PLPC);
		ArrayList<WearerInventory> wearerInvInactiveOrWithReplacement = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV);

		/*
		 * Load all active loss charge price lists of the customer
		 */
		ArrayList lossPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true);

		if (oldPlpcLines != null) {
			Iterator it = oldPlpcLines.iterator();
			while (it.hasNext()) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();

				ArrayList<WearerInventory> wearerInvInactivePLPC = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.WEARERINV_INACTIVE_PLPC);

				// The inactive-plpc pass skips billing method 5. With a depreciation scheme only
				// the returned inventories are used, and they are removed from the plain list.
				if (plpc.getBillingMethod() != 5) {
					ArrayList wInvLinesDepreciation = wearerInvInactivePLPC;
					if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
						wInvLinesDepreciation = pdWearerInventory.getWearerInvToInvoiceDepreciationLossInactivePLPC(wearerInvInactivePLPC, invoiceHeader.getEndDate(),
								plpc.getDepreciationLossScheme().getID(), plpc.getProduct().getID());
						wearerInvInactivePLPC.removeAll(wInvLinesDepreciation);
					}

					createPeriodicalLossInvoiceLinePerSubtype(invoiceHeader, plpc, wInvLinesDepreciation, lossPriceLists, false);
				}

				// The active pass is only for customers charged for loss on garment plpcs.
				// Inventories removed by the first pass are not seen again.
				if (customer.isChargeLossCharge() && plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
					ArrayList<WearerInventory> wInvLinesDepreciation = wearerInvInactiveOrWithReplacement;

					if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
						wInvLinesDepreciation = (ArrayList) pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(wearerInvInactiveOrWithReplacement, invoiceHeader.getEndDate(),
								plpc.getDepreciationLossScheme().getID(), plpc);
						wearerInvInactivePLPC.removeAll(wInvLinesDepreciation);
					}
					createPeriodicalLossInvoiceLinePerSubtype(invoiceHeader, plpc, wInvLinesDepreciation, lossPriceLists, true);
				}

			}
		}
	}

	/**
	 * Returns a placeholder loss line and does not add it to the header. The given entities
	 * replace this instance's invoiceEntities.
	 */
	public InvoiceLine createDummyLossLineFormInvoiceLine(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		this.invoiceEntities = invoiceEntities;
		InvoiceLine il = createDummyLineFromInvoiceLine(invoiceHeader, LOST_GARMENT);
		il.setInvoiceLineSubType(34L);
		il.getTaxGroup().setCode(LOST);
		// The header must already have a line, or get(size - 1) throws. The number is the last
		// line's number plus 1.
		il.setLineNumber(((InvoiceLine) invoiceHeader.getInvoiceLines().get(invoiceHeader.getInvoiceLines().size() - 1)).getLineNumber() + 1);
		return il;

	}

	/**
	 * Dummy line with no product, size or finishing method, a fresh TaxGroup and quantity 1,
	 * forced to tax type 1.
	 */
	private InvoiceLine createDummyLineFromInvoiceLine(InvoiceHeader invoiceHeader, String customCode) throws ServerArchipelException {

		InvoiceLine il = createProductInvoiceLineUS(invoiceHeader, null, null, null, customCode, customCode, 1, 0, 0, 0, 0, 1.0, 0, true, new TaxGroup(),
				null, null, 0, false, invoiceHeader.getInvoiceBusinessUnit().getID(), null, false);
		il.setTaxType(1);
		return il;
	}

	public InvoiceLine createDummyDamageLineFormInvoiceLine(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		this.invoiceEntities = invoiceEntities;
		InvoiceLine il = createDummyLineFromInvoiceLine(invoiceHeader, DAMAGED_GARMENT);
		il.setInvoiceLineSubType(48L);

		il.getTaxGroup().setCode(DAMAGED);
		// Numbered last plus 2, so a dummy damage line and a dummy loss line numbered from the
		// same last line do not clash.
		il.setLineNumber(((InvoiceLine) invoiceHeader.getInvoiceLines().get(invoiceHeader.getInvoiceLines().size() - 1)).getLineNumber() + 2);
		return il;

	}

	/**
	 * Records not-charged loss lines, without charging, for customers who are excluded from loss
	 * charges and not covered by image care or insurance. Each record uses the same eligibility
	 * filter and sub-type rules as the charged direct path.
	 */
	public void createCustomerNotChargedLossInvoiceLinesForDirectInv(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (isPLPCLossCustomerORImageCareProtected(plpc)) {
			return;
		}

		ArrayList<WearerInventory> oldWearerInventories = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV);

		// Unlike doGenerateDirectLines, the old list is only filtered here and not reduced.
		List<WearerInventory> wInvLinesDepreciation = getWearerInventoryLinesDepreciation(plpc, invoiceHeader, oldWearerInventories);

		for (WearerInventory wInv : wInvLinesDepreciation) {
			// Same eligibility as the charged path, including the basedOnMax exception and the
			// billing method 5 exclusion.
			boolean basedOnMax = settingsAndModules.getlossChargeInventoryType() == 2
					&& (wInv.getCircInventory() == 0 && wInv.getMaxInventory() > 0 && wInv.getLossChargeMaxInvoiceLine() == null);

			//
			// Skip if there are no losses
			//

			if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod())
					&& (shouldWIbeInvoicedForLossCharge(wInv) || basedOnMax) && plpc.getBillingMethod() != 5
					&& (settingsAndModules.getInsuranceLossWarningSS() == 1
					|| (customer.getGarmentInsurance() != 2
							&& customer.getGarmentInsurance() != 3
							&& customer.getGarmentInsurance() != 6
							&& customer.getGarmentInsurance() != 7))) {

				// Sub-type chosen by the same date order as the charged path.
				long invoiceLineSubType = calculateInvoiceLineSubType(invoiceHeader, wInv);

				// One input object is filled here and then completed and reused for each map entry
				// or unsplit line.
				DTONotChargedInvoiceLineInput notChargedInvoiceLineInput = new DTONotChargedInvoiceLineInput();
				notChargedInvoiceLineInput.setPlpc(plpc).setWearerInventory(wInv).setInvoiceHeader(invoiceHeader)
						.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(9).getID()).setInvoiceLineSubType(invoiceLineSubType).setUseDepreciation(true)
						.setNoChargeReason(getNoChargeReasonForCustomer(invoiceHeader));

				// Map precedence matches the charged path: inactive wearer, replacement, decrease,
				// inactive plpc.
				if (wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0) {
					completeNotChargedInvoiceLineAndAddToEntities(notChargedInvoiceLineInput, wInv.getHashLossInactiveWearer());

				} else if (wInv.getHashLossReplacement() != null && wInv.getHashLossReplacement().size() > 0) {
					completeNotChargedInvoiceLineAndAddToEntities(notChargedInvoiceLineInput, wInv.getHashLossReplacement());

				} else if (wInv.getHashLossDecreaseInv() != null && wInv.getHashLossDecreaseInv().size() > 0) {
					completeNotChargedInvoiceLineAndAddToEntities(notChargedInvoiceLineInput, wInv.getHashLossDecreaseInv());

				} else if (wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0) {
					completeNotChargedInvoiceLineAndAddToEntities(notChargedInvoiceLineInput, wInv.getHashLossInactivePLPC());

				} else {

					// Unsplit records are built only for a positive quantity, so a negative
					// outstanding value adds nothing.
					int qty = computeBillQtyForLossChargeLine(wInv, invoiceLineSubType);
					if (qty > 0) {

						// Depreciation is off here, so amountToMinus has no effect on the price.
						double price = getCurrentPrice(notChargedInvoiceLineInput.getPlpc(), notChargedInvoiceLineInput.getWearerInventory(), notChargedInvoiceLineInput.getInvoiceLineSubType(), false,
								amountToMinus);
						double amount = calculateRoundAmount(notChargedInvoiceLineInput.getInvoiceHeader(), notChargedInvoiceLineInput.getPlpc().getFinishingMethod(), price, 0, qty);
						notChargedInvoiceLineInput.setBillQuantity(qty).setPrice(price).setAmount(amount);

						invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection()
								.add(createNotChargedLossInvoiceLine(notChargedInvoiceLineInput));

					}
				}
			}

		}

	}

	/**
	 * Returns the depreciation subset for garment plpcs with a depreciation scheme, or otherwise
	 * the given list itself.
	 */
	private List<WearerInventory> getWearerInventoryLinesDepreciation(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, List<WearerInventory> oldWearerInventories) throws ServerArchipelException {
		List<WearerInventory> wInvLinesDepreciation = oldWearerInventories;
		if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
			wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(oldWearerInventories, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
		}
		return wInvLinesDepreciation;
	}

	/**
	 * Adds one not-charged record per map entry, overwriting the quantity, price and amount of the
	 * shared input object each time.
	 */
	private void completeNotChargedInvoiceLineAndAddToEntities(DTONotChargedInvoiceLineInput notChargedInvoiceLineInput, Map<Double, Integer> percentageAndQtyHash) {
		Iterator itHash = percentageAndQtyHash.keySet().iterator();
		while (itHash.hasNext()) {
			double percentage = (double) itHash.next();
			int qty = percentageAndQtyHash.get(percentage).intValue();
			// Entries with zero or negative quantities are skipped, unlike the charged direct
			// path, which passes them on.
			if (qty <= 0) {
				continue;
			}

			double price = getCurrentPrice(notChargedInvoiceLineInput.getPlpc(), notChargedInvoiceLineInput.getWearerInventory(), notChargedInvoiceLineInput.getInvoiceLineSubType(),
					notChargedInvoiceLineInput.isUseDepreciation(), percentage);
			double amount = calculateRoundAmount(notChargedInvoiceLineInput.getInvoiceHeader(), notChargedInvoiceLineInput.getPlpc().getFinishingMethod(), price, 0, qty);
			notChargedInvoiceLineInput.setBillQuantity(qty).setPrice(price).setAmount(amount);

			invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection().add(createNotChargedLossInvoiceLine(notChargedInvoiceLineInput));
		}
	}

	/**
	 * First match wins against the invoice date: 35, 34, 39, then 36 for a flag date other than
	 * the max date. The default is 1.
	 */
	private long calculateInvoiceLineSubType(InvoiceHeader invoiceHeader, WearerInventory wInv) {
		long invoiceLineSubType = 1L;
		if (ABSDateUtils.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getInvoiceDate()) <= 0) {
			invoiceLineSubType = 35L;
		} else if (ABSDateUtils.compareSQLDates(wInv.getDateInActive(), invoiceHeader.getInvoiceDate()) <= 0) {
			invoiceLineSubType = 34L;
		} else if (wInv.getDecreaseInventory() > 0) {
			invoiceLineSubType = 39L;
		} else if (wInv.getDummyFlagStartDate() != null && ABSDateUtils.compareSQLDates(wInv.getDummyFlagStartDate(), ABSDateUtils.getABSMaxDate()) != 0) {
			invoiceLineSubType = 36L;
		}
		return invoiceLineSubType;
	}

	/**
	 * True when the customer is charged for this merchandise type, the plpc has image-care value
	 * 2, 3, 6 or 7, or the customer's insurance is 2, 3, 6 or 7. In each of these cases no
	 * not-charged record is made.
	 */
	private boolean isPLPCLossCustomerORImageCareProtected(ProductListPerCustomer plpc) {
		return (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT && customer.isChargeLossCharge()) || (plpc.getProduct().getTypeOfMerchandise() == 1
				&& customer.getCustomerGeneral().isNonGarmentChargeLossCharge()) || plpc.getImageCare() == 2 || plpc.getImageCare() == 3
				|| plpc.getImageCare() == 7 || plpc.getImageCare() == 6
				|| customer.getGarmentInsurance() == 2
				|| customer.getGarmentInsurance() == 3
				|| customer.getGarmentInsurance() == 6
				|| customer.getGarmentInsurance() == 7;
	}
}
