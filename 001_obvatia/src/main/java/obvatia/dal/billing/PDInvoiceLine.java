package obvatia.dal.billing;

import com.freedompay.types.Item;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxLinesInVertexDTO;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.product.SqlRows;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Invoice lines (INVOICELINE) with their product, cost center, currency and activity rows.
 */
@Repository
public class PDInvoiceLine extends BillingMappedPD<InvoiceLine> implements IPDInvoiceLine {

	/** Per line its adjustment amount (the line's amount after adjustment) when adjusted, otherwise its amount. */
	private static final String SUM_AMOUNT = "select nvl(sum(case when ADJUSTMENTREASON_ID is null and nvl(ADJUSTMENTAMOUNT, 0) = 0 then AMOUNT"
			+ " else ADJUSTMENTAMOUNT end), 0) from INVOICELINE";
	/**
	 * The billed quantity of the customer's product, size and finishing method: the callers of the methods built on it
	 * pass these four (not a wearer, product and size, as the interface's names say).
	 */
	private static final String BILLED_QTY = "select nvl(sum(IL.BILLEDQTY + nvl(IL.ADJUSTMENTBILLEDQTY, 0)), 0) from INVOICELINE IL, INVOICELINEPRODUCT ILP,"
			+ " INVOICEHEADER IH where ILP.INVOICELINE_ID = IL.INVOICELINE_ID and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and IH.CUSTOMER_ID = ?"
			+ " and ILP.PRODUCT_ID = ? and ILP.SIZEDEFINITION_ID = ? and ILP.FINISHINGMETHOD_ID = ?";

	/** Creates the rows (each kept in the table of its class) under the parent. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void createRows(String parentColumn, long parentID, List<?> rows) throws ServerArchipelException {
		// Rows are created one at a time, so a list mixing classes puts each row in the table of
		// its own class.
		for (Object row : rows) {
			BillingMappedPD.of((Class<PersistentObject>) row.getClass()).createUnder(parentColumn, parentID, java.util.Collections.singletonList(row));
		}
	}

	private static <C extends PersistentObject> ArrayList<C> rowsOf(Class<C> cls, String column, long value) throws ServerArchipelException {
		return BillingMappedPD.of(cls).loadWhere(column, value);
	}

	private ArrayList<WearerInventory> inventories(String sql, Object... params) throws ServerArchipelException {
		ArrayList<WearerInventory> al = new ArrayList<>();
		// One extra load per ID found.
		for (long id : queryIDs(sql, params)) {
			al.add(genericLoadInfo(new WearerInventory(id)));
		}
		return al;
	}


	public PDInvoiceLine() {
		super(InvoiceLine.class);
	}

	/** A product line keeps its product, size, finishing method and quantities in its own row (INVOICELINEPRODUCT) under the line. */
	@Override
	protected void actionsAfterCreatePO(InvoiceLine line) throws ServerArchipelException {
		// Only product lines get the child row; other line kinds are stored by the generic create
		// alone.
		if (line instanceof InvoiceLineProduct) {
			long id = line.getID();
			// The child row is keyed by the INVOICELINE ID just created.
			BillingMappedPD.of(InvoiceLineProduct.class).createUnder("INVOICELINE_ID", id, java.util.Collections.singletonList(line));
			// The line gets its INVOICELINE ID back after the child row is written, whatever
			// createUnder set it to.
			line.setID(id);
		}
	}

	@Override
	public int getMaxLineNumber(long invoiceHeaderId, int lineType, int subType) throws ServerArchipelException {
		// A null sub type counts as 0, and an invoice with no such lines gives 0. For lines
		// numbered 1, 2 and 5 the result is 5.
		return (int) queryLong("select nvl(max(LINENUMBER), 0) from INVOICELINE where INVOICEHEADER_ID = ? and INVOICELINETYPE_ID = ? and nvl(INVOICELINESUBTYPE, 0) = ?",
				invoiceHeaderId, lineType, subType);
	}

	@Override
	public void updateAmount(long invoiceLineId, double amount) throws ServerArchipelException {
		execute("update INVOICELINE set AMOUNT = ? where INVOICELINE_ID = ?", amount, invoiceLineId);
	}

	/** The invoice's line of the special charge code; null when none. */
	@Override
	public InvoiceLineVarious getSpecialChargeInvoiceLine(String code, long invoiceHeaderId) throws ServerArchipelException {
		// With several lines of the code, the lowest ID is taken. An ID of 0 or less is read as no
		// line.
		long id = queryLong("select min(INVOICELINE_ID) from INVOICELINE where CODE = ? and INVOICEHEADER_ID = ?", code, invoiceHeaderId);
		if (id <= 0) {
			return null;
		}
		InvoiceLineVarious line = new InvoiceLineVarious();
		line.setID(id);
		// The full line is read into the object by its ID.
		loadInfo(line);
		return line;
	}

	/** The invoice's product lines, with their product, size, finishing method (id 0 when none) and quantities; rows without a product (a wearer's rent) are left out. */
	@Override
	public List<InvoiceLineProduct> getSoilCountInvLines(long invoiceHeaderId) throws ServerArchipelException {
		List<InvoiceLineProduct> al = new ArrayList<>();
		// Lines come in line-number order; each then needs its own query for its product rows.
		for (InvoiceLine line : query(getSelect() + " where INVOICEHEADER_ID = ? order by LINENUMBER", invoiceHeaderId)) {
			for (InvoiceLineProduct p : rowsOf(InvoiceLineProduct.class, "INVOICELINE_ID", line.getID())) {
				// Rows without a product are left out, as the comment above says.
				if (p.getProduct() == null) {
					continue;
				}
				if (p.getFinishingMethod() == null) {
					// Finishing method 0 stands for none, so callers need not check for null.
					p.setFinishingMethod(new FinishingMethod(0));
				}
				// The product row is read apart from its line, so it gets the line's ID, number
				// and billed quantity copied from the INVOICELINE row.
				p.setID(line.getID());
				p.setLineNumber(line.getLineNumber());
				p.setBilledQty(line.getBilledQty());
				al.add(p);
			}
		}
		return al;
	}

	@Override
	public double getSumOfAmountsOrAdjustments(long invoiceHeaderId) throws ServerArchipelException {
		return queryDouble(SUM_AMOUNT + " where INVOICEHEADER_ID = ?", invoiceHeaderId);
	}

	@Override
	public double getSumOfAmountsOrAdjustments(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without a where clause the sum covers every line in the table.
		return queryDouble(SUM_AMOUNT + (where == null ? "" : " where " + where), withCriteria(sc));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean option1) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Rows are grouped by invoice and then in line order.
		return query(getSelect() + (where == null ? "" : " where " + where) + " order by INVOICEHEADER_ID, LINENUMBER", withCriteria(sc));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3, boolean option4) throws ServerArchipelException {
		// Gives the same result as the two-argument form.
		return getCollection(sc, option1);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6,
			boolean option7, boolean option8) throws ServerArchipelException {
		// Gives the same result as the two-argument form.
		return getCollection(sc, option1);
	}

	@Override
	public void createCostCenterInvoiceLines(long invoiceHeaderId, List lines) throws ServerArchipelException {
		// Each row is created under the invoice header ID.
		createRows("INVOICEHEADER_ID", invoiceHeaderId, lines);
	}

	@Override
	public void createCostCenterReport(long invoiceHeaderId, List reports) throws ServerArchipelException {
		createRows("INVOICEHEADER_ID", invoiceHeaderId, reports);
	}

	@Override
	public void createInvoiceLineAddition(long invoiceHeaderId, ArrayList additions) throws ServerArchipelException {
		createRows("INVOICEHEADER_ID", invoiceHeaderId, additions);
	}

	@Override
	public ArrayList getInvoiceLinesAddition(long invoiceHeaderId) throws ServerArchipelException {
		return rowsOf(obvatia.bl.billing.InvoiceLineAddition.class, "INVOICEHEADER_ID", invoiceHeaderId);
	}

	@Override
	public ArrayList getCostCenterReportLines(long invoiceHeaderId) throws ServerArchipelException {
		return rowsOf(CostCenterReport.class, "INVOICEHEADER_ID", invoiceHeaderId);
	}

	@Override
	public CostCenter getCostCenter(long invoiceLineId) throws ServerArchipelException {
		long id = queryLong("select COSTCENTER_ID from INVOICELINE where INVOICELINE_ID = ?", invoiceLineId);
		// An ID of 0 or less gives null instead of a cost center.
		return id > 0 ? genericLoadInfo(new CostCenter(id)) : null;
	}

	/** Adds the taxable amount and amount to the invoice's tax line (line type 18) of the percentage; the line's ID (0 when none). */
	@Override
	public long updateAmountForTaxInvoiceLine(long invoiceHeaderId, double amount, double taxPercentage, double taxableAmount) throws ServerArchipelException {
		// The tax line keeps its percentage in PRICE and is found by equality with it. With
		// several such lines the lowest ID is taken.
		long id = queryLong("select min(INVOICELINE_ID) from INVOICELINE where INVOICEHEADER_ID = ? and PRICE = ?"
				+ " and INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = 18)", invoiceHeaderId, taxPercentage);
		// The values are added rather than set, and an empty amount or quantity counts as 0.
		// Example: an amount of 10 followed by 5 leaves 15, and taxable amounts 100 and 50 leave
		// BILLEDQTY at 150.
		execute("update INVOICELINE set AMOUNT = nvl(AMOUNT, 0) + ?, BILLEDQTY = nvl(BILLEDQTY, 0) + ? where INVOICELINE_ID = ?", amount, taxableAmount, id);
		return id;
	}

	/** The customer's inventory lines with fewer items in circulation than the wearer should have, not yet charged for loss. */
	@Override
	public ArrayList processPossibleLossInvoiceLine(long customerId, Date invoiceDate, int invoiceType, int weeksWarnLossCharge, boolean simulate)
			throws ServerArchipelException {
		// Only lines active since before the invoice date minus the warning weeks count. With 4
		// weeks, a line must have been active for more than 28 days. Lines with equal counts, or
		// already linked to a loss charge line, are left out.
		return inventories("select WI.WEARERINVENTORY_ID from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " and W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ? and WI.CIRCINVENTORY < WI.MAXINVENTORY and WI.LOSSCHARGEINVOICELINE_ID is null"
				+ " and WI.DATEACTIVE < ?", customerId, Date.valueOf(invoiceDate.toLocalDate().minusWeeks(weeksWarnLossCharge)));
	}

	/** The wearer's inventory lines of the product and size are charged for loss on the invoice line (not when simulating). */
	@Override
	public ArrayList processLossInvoiceLine(long customerId, long productId, long sizeId, long finishingMethodId, long wearerEmploymentId, Date invoiceDate,
			double quantity, long subType, int relatedProduct, String reference, int processLoss, boolean grace, boolean credit, long invoiceLineId,
			InvoiceHeader creditedHeader) throws ServerArchipelException {
		// On a credit, lines already charged are taken too, so their charge can be cleared below.
		ArrayList<WearerInventory> al = inventories("select WEARERINVENTORY_ID from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and (? = 'Y' or LOSSCHARGEINVOICELINE_ID is null)", wearerEmploymentId, productId, sizeId, credit);
		for (WearerInventory wi : al) {
			// A credit clears the link and date and sets the charged quantity to 0. Otherwise each
			// line is linked to the invoice line with its date and quantity.
			execute("update WEARERINVENTORY set LOSSCHARGEINVOICELINE_ID = ?, LOSSCHARGEDATE = ?, LOSSCHARGEDQTY = ? where WEARERINVENTORY_ID = ?",
					credit ? null : invoiceLineId, credit ? null : invoiceDate, credit ? 0 : quantity, wi.getID());
		}
		return al;
	}

	/** The line gets the turnover group of its line type (stored when asked). */
	@Override
	public void fillCustomerTurnoverGroupForInvoiceLine(InvoiceLine line, Customer customer, Currency currency, boolean useCostCenter, boolean store)
			throws ServerArchipelException {
		// The group always comes from the line type; the customer, currency and cost center play
		// no part.
		long id = queryLong("select TURNOVERGROUP_ID from INVOICELINETYPE where INVOICELINETYPE_ID = ?", line.getInvoiceLineType().getID());
		line.setTurnoverGroup(id > 0 ? new TurnoverGroup(id) : null);
		if (store && line.getID() > 0) {
			// Only a line already stored, with an ID above 0, is updated. A type without a group
			// stores null.
			execute("update INVOICELINE set TURNOVERGROUP_ID = ? where INVOICELINE_ID = ?", id > 0 ? id : null, line.getID());
		}
	}

	/** The rent billed for the customer's product, size and finishing method per week of the year. */
	@Override
	public HashMap<Integer, Integer> getBilledAmountRentGenerated(long customerId, long wearerId, long productId, long sizeId, int year) throws ServerArchipelException {
		HashMap<Integer, Integer> m = new HashMap<>();
		// The replace turns the single sum into one sum per ENDWEEK of the year. The four values
		// bind the customer, product, size and finishing method placeholders of BILLED_QTY, then
		// the year.
		for (Object[] r : SqlRows.rows(BILLED_QTY.replace("select nvl(sum(", "select IH.ENDWEEK, nvl(sum(") + " and IH.ENDYEAR = ? group by IH.ENDWEEK",
				customerId, wearerId, productId, sizeId, year)) {
			// Week and quantity are cut to int.
			m.put(((Number) r[0]).intValue(), ((Number) r[1]).intValue());
		}
		return m;
	}

	@Override
	public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineId) throws ServerArchipelException {
		return rowsOf(CostCenterInvoiceLine.class, "INVOICELINE_ID", invoiceLineId);
	}

	/**
	 * The customer's invoiced products (its caller passes the customer's ID): per product a line with the amount
	 * invoiced, the first invoiced year-week (yyyyww) as abused quantity and the last as billing method.
	 */
	@Override
	public ArrayList getLinesToRecordLostCustomer(long invoiceHeaderId) throws ServerArchipelException {
		ArrayList<InvoiceLineProduct> al = new ArrayList<>();
		// Only headers of DOCUMENTTYPE 1 count, and products come in code order. The parameter
		// binds IH.CUSTOMER_ID.
		for (Object[] r : SqlRows.rows("select ILP.PRODUCT_ID, P.CODE, nvl(sum(IL.AMOUNT), 0), min(IH.INVOICEDATE), max(IH.INVOICEDATE)"
				+ " from INVOICEHEADER IH, INVOICELINE IL, INVOICELINEPRODUCT ILP, PRODUCT P where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
				+ " and ILP.INVOICELINE_ID = IL.INVOICELINE_ID and P.PRODUCT_ID = ILP.PRODUCT_ID and IH.CUSTOMER_ID = ? and IH.DOCUMENTTYPE = 1"
				+ " group by ILP.PRODUCT_ID, P.CODE order by P.CODE", invoiceHeaderId)) {
			InvoiceLineProduct line = new InvoiceLineProduct();
			obvatia.bl.product.Product product = new obvatia.bl.product.Product(((Number) r[0]).longValue());
			product.setCode((String) r[1]);
			line.setProduct(product);
			line.setAmount(((Number) r[2]).doubleValue());
			// Both dates are stored as year-week numbers; week 5 of 2021 becomes 202105.
			line.setAbusedQuantity(yearWeek((java.util.Date) r[3]));
			line.setBillingMethod(yearWeek((java.util.Date) r[4]));
			al.add(line);
		}
		return al;
	}

	private static int yearWeek(java.util.Date date) {
		// Year times 100 plus week, so the values sort in time order.
		return obvatia.util.ABSDateUtils.getYearNumberOfWeek(date) * 100 + obvatia.util.ABSDateUtils.getWeekNumber(date);
	}

	/** The customer's billed quantity and amount per product up to the date. */
	@Override
	public ArrayList getCummulatedInvoiceLineInfo(long customerId, Date invoiceDate) throws ServerArchipelException {
		return new ArrayList<>(SqlRows.rows("select ILP.PRODUCT_ID, sum(IL.BILLEDQTY), sum(IL.AMOUNT) from INVOICELINE IL, INVOICELINEPRODUCT ILP, INVOICEHEADER IH"
				+ " where ILP.INVOICELINE_ID = IL.INVOICELINE_ID and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and IH.CUSTOMER_ID = ? and IH.INVOICEDATE <= ?"
				+ " group by ILP.PRODUCT_ID", customerId, invoiceDate));
	}

	@Override
	public void createInvoiceLineDetail(InvoiceLine line, ArrayList details) throws ServerArchipelException {
		createRows("INVOICELINE_ID", line.getID(), details);
	}

	@Override
	public boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date fromDate, Date toDate, long customerId, long wearerId, long productId, long sizeId)
			throws ServerArchipelException {
		// Both date bounds are inclusive, and the adjusted quantity is added to the billed one.
		return queryDouble(BILLED_QTY + " and IH.INVOICEDATE between ? and ?", customerId, wearerId, productId, sizeId, fromDate, toDate) > 0;
	}

	@Override
	public String getInvoiceLineSubTypeDescription(long invoiceLineId) throws ServerArchipelException {
		return queryString("select INVOICELINESUBTYPEDESCRIPTION from INVOICELINE where INVOICELINE_ID = ?", invoiceLineId);
	}

	@Override
	public void updateCreditInvoiceLine(long invoiceLineId, long creditInvoiceLineId) throws ServerArchipelException {
		execute("update INVOICELINE set CREDITINVOICELINE_ID = ? where INVOICELINE_ID = ?", creditInvoiceLineId, invoiceLineId);
	}

	@Override
	public void removeCreditInvoiceLineIDFromOriginalLines(long creditInvoiceHeaderId) throws ServerArchipelException {
		execute("update INVOICELINE set CREDITINVOICELINE_ID = null where CREDITINVOICELINE_ID in (select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID = ?)",
				creditInvoiceHeaderId);
	}

	@Override
	public void createCostReportExtraInfo(long invoiceHeaderId, ArrayList extraInfo) throws ServerArchipelException {
		createRows("INVOICEHEADER_ID", invoiceHeaderId, extraInfo);
	}

	@Override
	public ArrayList getCostReportExtraInfoLines(long invoiceHeaderId) throws ServerArchipelException {
		return rowsOf(obvatia.bl.billing.CostReportExtraInfo.class, "INVOICEHEADER_ID", invoiceHeaderId);
	}

	@Override
	public void updateInvoiceLineExcessAmount(List excessAmounts, long invoiceLineId) throws ServerArchipelException {
		// The old rows are deleted before the new ones are written, so the list replaces all
		// excess amounts of the line. An empty list leaves none.
		execute("delete from INVOICELINEEXCESSAMOUNT where INVOICELINE_ID = ?", invoiceLineId);
		createRows("INVOICELINE_ID", invoiceLineId, excessAmounts);
	}

	/** The IDs of the employment's inventory lines of the product and size that are charged for loss. */
	@Override
	public ArrayList getWearerInventoriesToCreditLossChargeLine(long productId, long sizeId, long wearerEmploymentId) throws ServerArchipelException {
		return queryIDs("select WEARERINVENTORY_ID from WEARERINVENTORY where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and WEAREREMPLOYMENT_ID = ?"
				+ " and LOSSCHARGEINVOICELINE_ID is not null", productId, sizeId, wearerEmploymentId);
	}

	@Override
	public void createInvoiceLineClientRents(long invoiceLineId, ArrayList clientRents) throws ServerArchipelException {
		createRows("INVOICELINE_ID", invoiceLineId, clientRents);
	}

	@Override
	public void createInvoiceLineActivitiesPerProcBU(long invoiceLineId, List<InvoiceLineActivity> activities) throws ServerArchipelException {
		createRows("INVOICELINE_ID", invoiceLineId, activities);
	}

	@Override
	public int getBilledAmountReplacementGenerated(long customerId, long wearerId, long productId, long sizeId, int replacementType, Date fromDate, Date toDate,
			boolean includeCredits) throws ServerArchipelException {
		// Only lines of the sub type with invoice dates in the inclusive range count. Invoice type
		// 2 is left out unless credits are to be included.
		return (int) queryDouble(BILLED_QTY + " and IL.INVOICELINESUBTYPE = ? and IH.INVOICEDATE between ? and ? and (? = 'Y' or IH.INVOICETYPE <> 2)", customerId,
				wearerId, productId, sizeId, replacementType, fromDate, toDate, includeCredits);
	}

	@Override
	public Date getLastInvoicedBillingDateForPLPC(long customerId, long wearerId, long productId, long sizeId) throws ServerArchipelException {
		// The replace swaps the sum for the latest end date, so the result is null when nothing
		// was billed.
		return (Date) SqlRows.value(BILLED_QTY.replace("select nvl(sum(IL.BILLEDQTY + nvl(IL.ADJUSTMENTBILLEDQTY, 0)), 0)", "select max(IH.ENDDATE)"), customerId,
				wearerId, productId, sizeId);
	}

	@Override
	public long getWearerInventoryIdForInvoiceLine(long invoiceLineId) throws ServerArchipelException {
		// With several inventory lines on the loss charge line, the lowest ID is taken.
		return queryLong("select min(WEARERINVENTORY_ID) from WEARERINVENTORY where LOSSCHARGEINVOICELINE_ID = ?", invoiceLineId);
	}

	@Override
	public void createInvoiceLineCurrency(long invoiceLineId, ArrayList currencies) throws ServerArchipelException {
		createRows("INVOICELINE_ID", invoiceLineId, currencies);
	}

	@Override
	public void createInvoiceLineVariousCurrency(long invoiceLineId, List currencies) throws ServerArchipelException {
		createRows("INVOICELINE_ID", invoiceLineId, currencies);
	}

	/**
	 * The quantities delivered on the off days since the last billing day: the customer's wash lines of
	 * the product, size and finishing method stored not extended with nothing billed, dated after its
	 * last extended wash line up to the invoice date and before that date, in invoices not cancelled.
	 * The cog 1 counts the non-COG lines, 2 the COG ones (sub type 15), 0 both.
	 */
	@Override
	public int sumOfDeliveredQtysForGarmentWash(long customerId, long productId, long sizeId, long finishingMethodId, Date invoiceDate, int cog) throws ServerArchipelException {
		// Wash lines of type 2 for the customer's product, size and finishing method. Invoices
		// whose status is code 3 of type IN are left out; a header without a status still counts.
		// A cog of 0 passes every line. Otherwise sub type 15 counts as 2 and every other sub
		// type, null included, counts as 1.
		String washLines = " from INVOICELINE IL, INVOICELINEPRODUCT ILP, INVOICEHEADER IH, INVOICELINETYPE ILT where ILP.INVOICELINE_ID = IL.INVOICELINE_ID"
				+ " and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and ILT.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID and ILT.TYPE = 2 and IH.CUSTOMER_ID = ?"
				+ " and ILP.PRODUCT_ID = ? and ILP.SIZEDEFINITION_ID = ? and ILP.FINISHINGMETHOD_ID = ?"
				+ " and nvl(IH.STATUS_ID, 0) not in (select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'IN' and S.CODE = '3')"
				+ " and (? = 0 or decode(IL.INVOICELINESUBTYPE, 15, 2, 1) = ?)";
		// The window starts after the date of the last extended line on or before the invoice
		// date, and ends before the invoice date. With no extended line the start falls back to
		// 1900-01-01, so all earlier lines count.
		return (int) queryDouble("select nvl(sum(ILP.DELIVEREDQTY), 0)" + washLines + " and IL.EXTEND = 'N' and nvl(IL.BILLEDQTY, 0) = 0 and IH.INVOICEDATE < ?"
				+ " and IH.INVOICEDATE > (select nvl(max(IH.INVOICEDATE), date '1900-01-01')" + washLines + " and IL.EXTEND = 'Y' and IH.INVOICEDATE <= ?)",
				customerId, productId, sizeId, finishingMethodId, cog, cog, invoiceDate,
				customerId, productId, sizeId, finishingMethodId, cog, cog, invoiceDate);
	}

	@Override
	public void createInvoiceLineClients(long invoiceHeaderId, ArrayList clients) throws ServerArchipelException {
		createRows("INVOICEHEADER_ID", invoiceHeaderId, clients);
	}

	/**
	 * The delivered quantity of the customer's product, size and finishing method per invoice date after the last
	 * billed date and before the invoice date; its caller passes these (and the invoice date before the last billed one)
	 * in place of the wearer, contract, product and period the names say.
	 */
	@Override
	public Map<Date, Integer> countQuantitiesPerDeliveredDay(long customerId, long wearerId, long contractId, long productId, Date fromDate, Date toDate,
			long costCenterId) throws ServerArchipelException {
		Map<Date, Integer> m = new LinkedHashMap<>();
		// The window is bounded strictly on both sides. toDate binds the lower bound and fromDate
		// the upper one.
		for (Object[] r : SqlRows.rows(BILLED_QTY.replace("select nvl(sum(IL.BILLEDQTY + nvl(IL.ADJUSTMENTBILLEDQTY, 0)), 0)",
				"select IH.INVOICEDATE, nvl(sum(ILP.DELIVEREDQTY), 0)") + " and IH.INVOICEDATE > ? and IH.INVOICEDATE < ?"
				+ " group by IH.INVOICEDATE order by 1", customerId, wearerId, contractId, productId, toDate, fromDate)) {
			// The date keeps the time of day read from the row.
			m.put(new Date(((java.util.Date) r[0]).getTime()), ((Number) r[1]).intValue());
		}
		return m;
	}

	/** The loss charge lines (sub types of loss) of the customer not yet settled, each with its monitor row. */
	@Override
	public Map<InvoiceLineProduct, DTOLossChargesMonitor> getInvLinesForLossChargesMonitor(long customerId, long businessUnitId, long depotId, long routeNumber,
			long costCenterId, boolean excludeTechnical) throws ServerArchipelException {
		Map<InvoiceLineProduct, DTOLossChargesMonitor> m = new LinkedHashMap<>();
		// A customer ID of 0 or less takes every customer. Headers in status 4 or 5 are left out,
		// and only sub types 31, 32 and 33 are read.
		for (InvoiceLine line : query(getSelect("IL") + ", INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and (? <= 0 or IH.CUSTOMER_ID = ?)"
				+ " and nvl(IH.STATUS_ID, 0) not in (4, 5) and IL.INVOICELINESUBTYPE in (31, 32, 33) order by IL.INVOICELINE_ID", customerId, customerId)) {
			for (InvoiceLineProduct p : rowsOf(InvoiceLineProduct.class, "INVOICELINE_ID", line.getID())) {
				// The product row gets its line's ID, sub type and header, since it is read apart
				// from the line.
				p.setID(line.getID());
				p.setInvoiceLineSubType(line.getInvoiceLineSubType());
				p.setInvoiceHeader(line.getInvoiceHeader());
				// Each monitor entry starts as a new, empty object.
				m.put(p, new DTOLossChargesMonitor());
			}
		}
		return m;
	}

	@Override
	public boolean isWeeklySpecialChargeAlreadyBilled(long customerId, String code, Date fromDate, Date toDate) throws ServerArchipelException {
		// The invoice period counts when it overlaps the range at all: it starts on or before
		// toDate and ends on or after fromDate.
		return queryLong("select count(*) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and IH.CUSTOMER_ID = ?"
				+ " and IL.CODE = ? and IH.STARTDATE <= ? and IH.ENDDATE >= ?", customerId, code, toDate, fromDate) > 0;
	}

	@Override
	public InvoiceLine getInvoiceLine(long id) throws ServerArchipelException {
		return queryOne(getSelect() + " where INVOICELINE_ID = ?", id);
	}

	/**
	 * The invoice's lines as items of the payment request; given the IDs of grouped invoices (what its caller
	 * passes as the last argument), the lines of all of them.
	 */
	@Override
	public void loadFreedompayInvoiceItems(long invoiceHeaderId, List<Item> itemEntries, boolean allocationActive, List<Long> ignoreInvoiceLineIds)
			throws ServerArchipelException {
		// A null or empty list gives the one invoice; otherwise only the listed header IDs are
		// read and the single ID is not used.
		List<Long> invoiceIds = ignoreInvoiceLineIds == null || ignoreInvoiceLineIds.isEmpty() ? List.of(invoiceHeaderId) : ignoreInvoiceLineIds;
		// Items follow invoice and then line order.
		for (InvoiceLine line : query(getSelect() + " where " + prepareConditionsForSqlInSplitted("INVOICEHEADER_ID", invoiceIds, invoiceIds.size())
				+ " order by INVOICEHEADER_ID, LINENUMBER")) {
			Item item = new Item();
			item.setProductCode(line.getCode());
			item.setProductDescription(line.getDescription());
			item.setQuantity(String.valueOf(line.getBilledQty()));
			item.setUnitPrice(String.valueOf(line.getPrice()));
			item.setTotalAmount(String.valueOf(line.getAmount()));
			itemEntries.add(item);
		}
	}

	@Override
	public void deleteTaxLinesForInvoiceHeader(long invoiceHeaderId) throws ServerArchipelException {
		// Only lines with TAXTYPE above 0 are deleted; a null TAXTYPE is kept.
		execute("delete from INVOICELINE where INVOICEHEADER_ID = ? and TAXTYPE > 0", invoiceHeaderId);
	}

	/** The amount of the tax lines (line type 18) of the invoice, or of the listed invoices when no single invoice (-1) is given. */
	@Override
	public double getSumOfTaxAmounts(long invoiceHeaderId, List<Long> invoiceHeaderIds) throws ServerArchipelException {
		String taxLines = SUM_AMOUNT + " where INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = 18) and ";
		// The list is used only when no single invoice is given. An empty list gives 0 without a
		// query.
		if (invoiceHeaderId <= 0 && invoiceHeaderIds != null) {
			return invoiceHeaderIds.isEmpty() ? 0 : queryDouble(taxLines + prepareConditionsForSqlInSplitted("INVOICEHEADER_ID", invoiceHeaderIds, invoiceHeaderIds.size()));
		}
		// A null list with no single invoice still queries by that ID.
		return queryDouble(taxLines + "INVOICEHEADER_ID = ?", invoiceHeaderId);
	}

	@Override
	public void storeTaxGroupAndType(InvoiceLine line) throws ServerArchipelException {
		// A line without a tax group stores null.
		execute("update INVOICELINE set TAXGROUP_ID = ?, TAXTYPE = ? where INVOICELINE_ID = ?", line.getTaxGroup() == null ? null : line.getTaxGroup().getID(),
				line.getTaxType(), line.getID());
	}

	@Override
	public void updateTurnoverGroupForInvoiceLines(long turnoverGroupId, List<Long> invoiceLineIds) throws ServerArchipelException {
		for (long id : invoiceLineIds) {
			// Each ID is updated on its own; an empty list does nothing.
			updateTurnoverGroupForOneInvoiceLine(turnoverGroupId, id);
		}
	}

	/** The line gets the turnover group. */
	@Override
	public void updateTurnoverGroupForOneInvoiceLine(long turnoverGroupId, long invoiceLineId) throws ServerArchipelException {
		execute("update INVOICELINE set TURNOVERGROUP_ID = ? where INVOICELINE_ID = ?", turnoverGroupId, invoiceLineId);
	}

	// Not called by this server.

	@Override
	public InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getSumOfInvoiceLineAmounts(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious line, SpecialCharge specialCharge) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious line, SpecialCharge specialCharge, int quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious line, SpecialCharge specialCharge, int quantity, GenericSpecialChargePrice price, long customerId, boolean recalculate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean shouldAddMinInvAmountLine(double totalAmount, InvoiceLine line, boolean checkOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getSumOfInvoiceLineMinusAdjustments(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCostCenterReports(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCostCenterInfo(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCostCenterInfo(long invoiceHeaderId, long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getInvoiceLineCodeAndDescription(int lineType, long subTypeId, long productId, long languageId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getBilledAmountRentGenerated(long customerId, long wearerId, long productId, long sizeId, Date fromDate, Date toDate, boolean includeCredits) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getSpecChargeCodes(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean option1, boolean option2) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader header) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader header) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader header, long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getTaxPercForEDIFaktSeeburger(long invoiceHeaderId, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader header) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Double> getAmountForTax(long invoiceHeaderId, int taxType, String taxCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getAmountForStatesForTaxUS(long invoiceHeaderId, int taxType, long stateId, long taxId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getAmountForStatesForTaxEU(long invoiceHeaderId, String taxCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getDeliveryQtyForSoilTicketLine(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasUnSettledInvoiceLine(String code) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getOverAmountForInvAmtDependentSpecialCharge(long invoiceHeaderId, String code) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CostCenterInvoiceLine getCostCenterInvoiceLine(long invoiceLineId, long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CostCenterReport getCostCenterReportLine(long invoiceHeaderId, long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId, String taxCode, long costCenterId, int lineType, int subType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId, String taxCode, long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLinesRotaformExport_NormalInvoice(long invoiceHeaderId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLinesRotaformExport_Additions(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLinesRotaformExport_ConsInvoice(long invoiceHeaderId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLinesRotaformExport_ConsInvoiceLayout3(long invoiceHeaderId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllLinesForConsolidatedVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllTaxLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getInvoiceLineForLossCharge(long wearerInventoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getInvoiceLinesCorrection(InvoiceHeader header) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderId, long costCenterId, boolean option1, int layout, Language language, boolean option2, boolean option3) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderId, long costCenterId, boolean option1, int layout, Language language, boolean option2) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long invoiceHeaderId, long costCenterId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollectionSimple(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious line, double amount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious line, double amount, double taxableAmount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getTotalInvoiceAmount(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader header) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateCostCenterInvLines(long invoiceLineId, long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isInvoiceLineCredited(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getDeliveredQtyForSoilTicketLine(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAllInvoiceLineAdjustments(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long customerId, long wearerId, long productId, long sizeId, int quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsInvoiceLineForContractPOCustomer(long contractPOId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsInvoiceLineWithoutContractPO(long invoiceHeaderId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasSpecialChargeLinePercForLoss(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForConsolidatedHUTaxExport(long invoiceHeaderId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForRegularInvoicesHUTaxExport(long invoiceHeaderId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForCreditedInvoicesHUTaxExport(long invoiceHeaderId, long creditedInvoiceHeaderId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getInvoiceAmountForPO(long contractPOId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void changeContractPO(long invoiceHeaderId, long oldContractPOId, long newContractPOId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getInvoiceLinesAndDescriptionConnectedToCPO(long contractPOId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getAmountOfInvoiceLinesWithNoAttachedPO(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DTOInvoiceVATSummary> getAllTaxLinesforHUTaxExport(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsReplacementInvoicedForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Integer> getSumOfDeliveredQtysForWashProductGroupedByProductSizeWearerEmployment(long customerId, long wearerId, long productId, long sizeId, Date invoiceDate, int period) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean checkInvoiceLinkedToPo(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getRoundedAmount(double amount, double amountTax, int amountDecimalFractionDigits) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public InvoiceLineVarious getInvoiceLineVariousForTeapps(long invoiceHeaderId, String code) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<InvoiceLine> getInvoiceLinesForTeapps(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getInvoiceDateForCreditedLine(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<TaxLinesInVertexDTO> getDataForTaxLinesInVertex(long invoiceId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getSumOfTaxAmounts(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public InvoiceLineExtraInfo getInvoiceLineExtraInfoTaxAndCombinedTax(long invoiceLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getOriginalInvoiceLineForCreditedLine(long creditedLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateInvoiceLinesWithNewContractPO(long invoiceHeaderId, long contractPOId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeRecords(String tableName, String column, Long value) throws ServerArchipelException {
		// The single column and value are passed on as one-element lists.
		removeRecords(tableName, java.util.List.of(column), java.util.List.of(value));
	}

	@Override
	public int countNotYetBilledDelivQtyFromLastWeek(long customerId, long wearerId, long contractId, long productId, Date fromDate, Date toDate, long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
