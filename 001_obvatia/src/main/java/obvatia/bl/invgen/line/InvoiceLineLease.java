/*
 * Builds lease invoice lines for line type 22 from the customer's SQLEASEITEMSLINES collection,
 * and does nothing when that line type is not defined. doGenerateDirectLines passes the rows to
 * createSQLeaseLines, which makes one line per non-zero row. Each such line is priced from the row
 * and given a product-list-per-customer entry, a replacement price and special charges.
 * doGeneratePeriodicalLines instead merges neighbouring rows with the same product, size and
 * price, and makes one line per merged group through createLEASEInvoiceLine, along with
 * cost-center and per-business-unit activity data for that group. Both paths remove rows they
 * cannot bill from the list they iterate.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineLease extends AbstractInvoiceLineGenerator {
	/**
	 * Passes 22, the line type checked throughout this class, together with 0 to the base
	 * constructor.
	 */
	InvoiceLineLease() {
		super(22, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(22)) {
			return;
		}
		// The cast assumes the collection holds SQLease rows. A null or empty collection ends the
		// method without adding any line.
		ArrayList<SQLease> sqLeaseItemsLines = (ArrayList<SQLease>) custInvGen
				.getInitialCollection(CustomerCollection.SQLEASEITEMSLINES);
		InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
		if (sqLeaseItemsLines != null && !sqLeaseItemsLines.isEmpty()) {
			custInvGen.write_debugMessage(2, "CREATE LEASE LINES ");
			createSQLeaseLines(invoiceHeader, sqLeaseItemsLines,
					(ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(22));
		}
	}

	/**
	 * Create normal Invoice lines, from SQLease
	 */
	private void createSQLeaseLines(InvoiceHeader invoiceHeader, ArrayList sqLeaseLines, ArrayList specialCharges)
		throws ServerArchipelException {

		// The price lists are fetched once, before the empty check, and reused for every row's
		// replacement-price lookup.
		ArrayList replacementPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
				3, invoiceHeader.getInvoiceDate(), true);
		custInvGen.write_debugMessage(2, "Create sq lease lines");
		if (sqLeaseLines == null || sqLeaseLines.isEmpty()) {
			return;
		} else {

			// product, sizeDef and taxGroup outlive each iteration as a cache. They are reloaded
			// only when a row's ID differs from the previous row's, so a run of rows with one
			// product reuses the descriptions and tax group already loaded.
			Product product = null;
			SizeDefinition sizeDef = null;
			String remark = "";
			TaxGroup taxGroup = null;

			double price = 0.0d;
			int billQty = 0;

			WearerEmployment wEmp = null;

			// This one map is fetched once and passed to every line built below.
			HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities
					.getCustSpecChargeAmounts(invoiceHeader.getCustomer());

			for (Iterator it = sqLeaseLines.iterator(); it.hasNext();) {
				SQLease sqLease = (SQLease) it.next();
				custInvGen.write_debugMessage(3, "Price=" + sqLease.getPrice() + ", QTY=" + sqLease.getQuantity());
				billQty = sqLease.getQuantity();
				price = sqLease.getPrice();
				// Zero-quantity rows are skipped but stay in the list, unlike the rows removed
				// further down for missing data.
				if (billQty == 0) {
					continue;
				}
				wEmp = sqLease.getWearerEmployment();

				Customer customer = invoiceHeader.getCustomer();
				// IDs are compared with != on the getter results. When the product changes, its
				// description in the customer's language and its tax group are both recomputed.
				if (product == null || product.getID() != sqLease.getProduct().getID()) {
					product = sqLease.getProduct();
					invoiceEntities.getProductFromList(product);
					invoiceLineUtilityBean.updateStrDescription(product, customer.getLanguage(), invoiceEntities);
					taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer,
							2, product.getID());
				}
				if (sizeDef == null || sizeDef.getID() != sqLease.getSizeDefinition().getID()) {
					sizeDef = sqLease.getSizeDefinition();
					invoiceEntities.getSizeDefinitionFromList(sizeDef);
					invoiceLineUtilityBean.updateStrDescription(sizeDef, customer.getLanguage(), invoiceEntities);
				}

				GenericPrice currentPrice = null;
				double replacementPrice = 0.0;

				// Looks up the customer's product-list entry for this product and size at the
				// invoice date. It supplies the code, the description and the replacement-price
				// key.
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
						invoiceHeader.getInvoiceDate(), invoiceHeader.getCustomer().getID(), product.getID(),
						sizeDef.getID(), -1, 5);

				// kontrola jestli existuji data
				if (plpc == null) {
					custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer()
							+ ": Product list per customer not found for : Product " + product.getCode() + ", Size "
							+ sizeDef.getCode() + ", billing method LEASE");
					// Removing the row through the iterator keeps it out of the list handed to
					// reduceDataToProcess at the end.
					it.remove();
					continue;
				}

				// kontrola jestli je fakturovano k datu faktury
				if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
					custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer()
							+ ": Product list per customer has no billing day: Product " + product.getCode() + ", Size "
							+ sizeDef.getCode() + ", billing method LEASE");
					it.remove();
					continue;
				}

				// jestli nemam custom code a description tak nastavit natvrdo na
				// produkt
				if (plpc.getCustomCode() == null || "".equals(plpc.getCustomCode().trim())) {
					plpc.setCustomCode(product.getCode());
				}

				// The description falls back to the product's text only when the product has one.
				// Otherwise it stays empty or null.
				if ((plpc.getCustomDescription() == null || "".equals(plpc.getCustomDescription().trim()))
						&& product.getStrDescription() != null) {
					plpc.setCustomDescription(product.getStrDescription());
				}

				// cena replacementu
				currentPrice = pdPrices.findPriceForPriceLists(3, replacementPriceLists,
						plpc, invoiceHeader.getInvoiceDate(), false);

				// With the US delivery-days setting, extend follows the product list's billing
				// day. Otherwise it is true only when the customer's payment method equals 1.
				boolean extend = custInvGen.getSettingOrModule().isDeliveryDaysUS() ? plpc.isBilledOnDate(invoiceHeader
						.getInvoiceDate()) : invoiceHeader.getCustomer().getPaymentMethod() == 1;

				// A missing replacement price is only logged. The line is still created, with
				// replacementPrice left at 0.0.
				if (currentPrice == null) {
					custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer()
							+ ": Replacement price not found for : Product " + product.getCode() + ", Size "
							+ sizeDef.getCode());
				} else {
					replacementPrice = currentPrice.getPrice();
				}

				plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(),
						product.getID()));

				// The unit price and quantity come from the SQLease row, not from a price list.
				// billQty is passed twice, and the code and description come from plpc.
				InvoiceLineProduct invLine = createProductInvoiceLineDummyPLPC(invoiceHeader, null,
						plpc.getCustomCode(), plpc.getCustomDescription(), 5, price, 0.0, billQty,
						billQty, 0, extend,
						taxGroup, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(
								22), custSpecChargeAmounts, replacementPrice,
						plpc.getProcessBU_ID(), true);

				// Create special charges
				if (invoiceLineUtilityBean == null) {
					invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				}
				// Special charges are attached after the line exists, using the same per-customer
				// amount map that was passed to its creation.
				invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts,
						custInvGen.getSettingOrModule().isSettlementActive());
				// Line numbers come from one counter in invoiceEntities, so lines are numbered in
				// the order they are created.
				invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
				}
				invLine.setWearerEmployment(wEmp);
				// The subtype is 1 when the row has a wearer employment and 0 otherwise.
				invLine.setInvoiceLineSubType(wEmp != null ? 1L : 0L);
				invoiceHeader.getInvoiceLines().add(invLine);
			}
			// The list passed here has lost the rows removed above, but it still holds the
			// zero-quantity rows.
			custInvGen.reduceDataToProcess(CustomerCollection.SQLEASEITEMSLINES, sqLeaseLines);
		}
	}

	/**
	 * Merges runs of neighbouring rows into one line each. For example, rows (A, M, 10, qty 2),
	 * (A, M, 10, qty 3) and (A, L, 10, qty 1) produce a line for A/M with billQty 5 when the third
	 * row arrives. The loop's final flush then produces a line for A/L with billQty 1.
	 */
	public void doGeneratePeriodicalLines (InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(22)) {
			return;
		}
		ArrayList<SQLease> sqLeaseLines = (ArrayList<SQLease>) custInvGen.getInitialCollection(CustomerCollection.SQLEASEITEMSLINES);
		if (sqLeaseLines == null || sqLeaseLines.isEmpty()){
			return;
		}else {
			SQLease sqLease;
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);			
			int billQty = 0;
			Product previousProduct = null;
			SizeDefinition previousSizeDefinition = null;
			double previousPrice = -999; // -999 = no previous price yet
			boolean newProductOrSizeOrPrice = false;
			boolean groupHasRows = false;
			for (Iterator it = sqLeaseLines.iterator(); it.hasNext();){
				sqLease = (SQLease) it.next();
				invoiceLineUtilityBean.loadProductFromList(sqLease.getProduct());
				invoiceLineUtilityBean.loadSizeDefinitionFromList(sqLease.getSizeDefinition());
				newProductOrSizeOrPrice = false;
				// Any change of product, size or price between neighbouring rows closes the
				// current group. Products and sizes are compared with equals. Equal combinations
				// that are not adjacent become separate lines.
				if ((previousProduct == null) || !previousProduct.equals(sqLease.getProduct())){
					newProductOrSizeOrPrice = true;
				}
				if ((previousSizeDefinition == null) || !previousSizeDefinition.equals(sqLease.getSizeDefinition())){
					newProductOrSizeOrPrice = true;
				}
				if ((previousPrice == -999) || (previousPrice != sqLease.getPrice())){
					newProductOrSizeOrPrice = true;
				}
				if (newProductOrSizeOrPrice){
					// A group is flushed only if it counted at least one row. A run made up only
					// of rows removed below therefore produces no line.
					if (previousProduct != null && previousSizeDefinition != null && previousPrice != -999 && groupHasRows){
						createLEASEInvoiceLine(invoiceHeader, previousProduct, previousSizeDefinition, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, billQty, previousPrice);
					}
					// New lists are created after a flush because the previous ones were handed to
					// createLEASEInvoiceLine for the line just built.
					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();
					invoiceLineActivitiesPerProcBU = new ArrayList();
					billQty = 0;
					groupHasRows = false;
				}
				DistributionPoint dip = sqLease.getDistributionPoint(); 
				// When the row has no distribution point of its own, the wearer employment's
				// distribution point is used. That point's cost center receives the quantity.
				if (dip == null && sqLease.getWearerEmployment() != null){
					dip = sqLease.getWearerEmployment().getDistributionPoint();	
				}
				custInvGen.write_debugMessage(2, "PROCESS Product="+sqLease.getProduct().getCode()+", SizeDef="+sqLease.getSizeDefinition().getCode()+", LeasePrice="+sqLease.getPrice()+", QTY="+sqLease.getQuantity());
				
				custInvGen.write_debugMessage(3, " DistributionPointID="+(dip != null? ""+dip.getID() : "null"));
				// A row with zero quantity or no distribution point is removed and adds nothing to
				// billQty. Its product, size and price still become the previous values, so it can
				// open a new, empty group.
				if (sqLease.getQuantity() != 0 && dip != null){
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, dip.getCostCenter(), sqLease.getStatusQuoHeader().getYear(), sqLease.getStatusQuoHeader().getWeek(), sqLease.getQuantity());
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, dip.getCostCenter(), sqLease.getQuantity(), sqLease.getQuantity(), true);
					ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, sqLease.getStatusQuoHeader().getProcessBusinessUnit(), null, sqLease.getStatusQuoHeader().getYear(),sqLease.getStatusQuoHeader().getWeek(), sqLease.getQuantity(), 0);
					billQty += sqLease.getQuantity();
					groupHasRows = true;
				}else{
					it.remove();					
				}
				previousProduct = sqLease.getProduct();
				previousSizeDefinition = sqLease.getSizeDefinition();
				previousPrice = sqLease.getPrice();				
			}	
			// The last group never meets a following row, so it is flushed here under the same
			// conditions.
			if (previousProduct != null && previousSizeDefinition != null && previousPrice != -999 && groupHasRows){
				createLEASEInvoiceLine(invoiceHeader, previousProduct, previousSizeDefinition, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, billQty, previousPrice);
			}
		}
	}
	
	/**
	 * Builds one lease line for a merged group, using invoiceHeader's end date for the
	 * product-list lookup instead of the invoice date. It then distributes the group's activities
	 * and attaches the cost-center lists to the line.
	 */
	protected void createLEASEInvoiceLine(InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition , ArrayList costCenterReportLines, 
			ArrayList costCenterInvoiceLines, ArrayList invoiceLineActivitiesPerProcBU, int billQty, double price) throws ServerArchipelException{
		ProductListPerCustomer plpc = null;
		// Any exception from these lookups is only logged. plpc then stays null, and the fallback
		// below applies.
		try{
			invoiceLineUtilityBean.updateStrDescription(product, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
			invoiceLineUtilityBean.fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup(), invoiceEntities);
			invoiceLineUtilityBean.updateStrDescription(sizeDefinition, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getEndDate(), 
				invoiceHeader.getCustomer().getID(), product.getID(), sizeDefinition.getID(),
				-1, 5);		
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}

		// check if exists data
		if (plpc == null) {
			custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": LEASE Product list per customer not found for : Product "+ product.getCode() + ", Size " + sizeDefinition.getCode());
			// Without a product-list entry, a blank one is made so the code and description fall
			// back to the product's. The blank entry's process business unit is the session's
			// current one.
			plpc = new ProductListPerCustomer();
			plpc.setProcessBU_ID(session.getCurrentBusinessUnit().getID());
		} else{
			plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(	invoiceHeader.getCustomer().getID(),plpc.getProduct().getID()));
		}
		//jestli nemam custom code a description tak nastavit natvrdo na produkt
		if (plpc.getCustomCode() == null || "".equals(plpc.getCustomCode().trim())){
				plpc.setCustomCode(product.getCode());
			}
			if (plpc.getCustomDescription() == null || "".equals(plpc.getCustomDescription().trim())){
				plpc.setCustomDescription(product.getStrDescription());
			}
		
		double notRoundedAmount = 0.0;

		//aby se do invoice line nastavoval opoecne jenom pokud je nejaky cena
		if (price != -999){
			notRoundedAmount = billQty * price;
		}

		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, product, sizeDefinition, null, 
				plpc.getCustomCode(), plpc.getCustomDescription(), 5, 0,
				price, 0.0, billQty, billQty, 0, 
				notRoundedAmount, plpc.getProcessBU_ID(), 0, "", null, 0, 0.0);
		
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		// The activities are priced with two more decimals than invoice amounts; for example, 2
		// currency decimals give 4 here.
		ila.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);
		
		// This links the group's cost-center report, cost-center invoice and activity lists to the
		// new line.
		setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
	}
}
