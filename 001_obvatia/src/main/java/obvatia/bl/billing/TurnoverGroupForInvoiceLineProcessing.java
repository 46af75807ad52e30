/*
 * Assigns a turnover group to one invoice line based on its line type and subtype. It tries, in
 * turn, the product or weighing category, subtype tables, per-line-type defaults and finally the
 * line's tax group. updateTurnoverGroupForInvoiceLine is the full entry point: it fills the
 * default table if needed, resolves the group, enforces the obligation rule, has the data layer
 * fill customer groups and can write the column back. processInvoiceLineForTurnoverGroup can also
 * be called directly with caller-owned maps that memoize products, weighing categories and
 * per-product results across many lines. Each branch leaves a label and message in instance
 * fields, which the entry point turns into its error text, so both steps must run on one instance.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.IHelperMgr;
import obvatia.bl.Main;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup from the Spring context a new instance, so the lineType and
 * message fields written during processing belong to that instance only.
 */
@Service
@Scope(value = "prototype")
public class TurnoverGroupForInvoiceLineProcessing {

	/**
	 * Source of the line labels and "not defined" texts stored in lineType and message.
	 */
	private ABSResourceBundle serverResourceBundle;
	/**
	 * Used only for the error raised when a line lacks the subclass its line type is cast to.
	 */
	private ABSResourceBundle settlementResourceBundle;
	/**
	 * Looks up subtype-specific turnover groups and turnover group codes for the TRADE, budget
	 * protection, finance and AUSCUSTOM paths.
	 */
	private IPDTurnoverGroup pdTurnoverGroup;
	/**
	 * Maps a tax code to a turnover group; used by tax lines and by the final fallback after the
	 * type switch.
	 */
	private IPDTaxGroup pdTaxGroup;
	/**
	 * Supplies the subtypes of line type 9 when the loss subtype table is built lazily.
	 */
	private IPDInvoiceLineType pdInvoiceLineType;
	/**
	 * Fills the customer-level turnover groups once the line's own group is settled.
	 */
	private IPDInvoiceLine pdInvoiceLine;
	/**
	 * Fills a product in place on a cache miss.
	 */
	private IPDProduct pdProduct;
	/**
	 * Fills a weighing category in place on a cache miss.
	 */
	private IPDWeighingCategory pdWeighingCategory;
	/**
	 * Only changes which label overuse lines use.
	 */
	private boolean hasEasyCare;
	/**
	 * When set, lease, repair, overuse, auto-replacement and both lost-charge line types build a
	 * combined code in determineTurnoverGroupForInvoiceLine instead of using the per-line-type
	 * default.
	 */
	private boolean hasAUSCUSTOM;
	/**
	 * Lets overuse lines try a subtype-specific group before the type 11 default.
	 */
	private boolean hasBudgetProtection;
	/**
	 * Turns on the TRADE handling of sales lines and of special charge subtypes 2 and 3, and
	 * suppresses the customer fill for type 5 subtype 5 lines.
	 */
	private boolean hasTRADE;
	/**
	 * Label of the product, category or line kind being resolved; appended after message in the
	 * exception text.
	 */
	private String lineType = "";
	/**
	 * Describes which definition is missing; neither field is reset between lines, so a branch
	 * that sets neither keeps the earlier values.
	 */
	private String message = "";
	
	/**
	 * Runs once after construction, so the module flags are fixed for the life of the instance.
	 */
	@PostConstruct
	public void init() {
		serverResourceBundle = ABSResourceBundle.getBundle("ServerMessages_Res");
		settlementResourceBundle = ABSResourceBundle.getBundle("CompleteSettlement_Res");
		this.hasEasyCare = AppServer.getInstance().hasModule(ABSModules.EASYCARE);
		this.hasAUSCUSTOM = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
		this.hasBudgetProtection = AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
		this.hasTRADE = AppServer.getInstance().hasModule(ABSModules.TRADE);
	}
	
	/**
	 * Passes null caches to processing, so every product and category is loaded fresh and nothing
	 * is memoized; the line must already carry its type, subtype and, for an update, an ID.
	 */
	public void updateTurnoverGroupForInvoiceLine(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException {
		// The default table is fetched only when the caller supplied none or an empty one, so a
		// filled table is reused as is.
		if (data.getTurnoverGroupsPerLineTypes() == null || data.getTurnoverGroupsPerLineTypes().isEmpty()) {
			data.setTurnoverGroupsPerLineTypes(Main.getBean(InvoiceUtilityBean.class).retrieveTurnoverGroupPerInvoiceLineType());
		}
		boolean skip = processInvoiceLineForTurnoverGroup(data,null,null,null);
		if (!skip) {
			// A line that needs no turnover group (skip true) never reaches this check, even when
			// the DTO marks groups as obligated.
			if ((data.isTurnoverGroupObligated()) 
					&& (data.getInvoiceline().getTurnoverGroup() == null)) {
				// Text is message, a space, lineType and a full stop, e.g. the product "not
				// defined" text followed by the product code; the same string is passed twice.
				throw new ServerArchipelException(this.message + " " + this.lineType + ".",this.message + " " + this.lineType + ".");
			}
			// TRADE
			if (!this.hasTRADE || data.getInvoiceline().getInvoiceLineType().getID() != 5L ||
					data.getInvoiceline().getInvoiceLineSubType() != 5L) {
				
				// Runs for every line except type 5 subtype 5 under TRADE; a type 5 subtype 3 line
				// is still filled.
				this.pdInvoiceLine.fillCustomerTurnoverGroupForInvoiceLine(data.getInvoiceline(), data.getCustomer(), data.getCurrency(), data.isTaxDefinitionUS(), data.isGetTurnoverGroupOnCustomerLevel());
			}
			if (data.isUpdateInvoiceLine()) {
				// Dereferences the line's turnover group, so a line reaching this point with
				// updating enabled must have one.
				Main.getBean(IHelperMgr.class).updateColumn("INVOICELINE", "TURNOVERGROUP_ID", data.getInvoiceline().getID(),
						data.getInvoiceline().getTurnoverGroup().getID());
			}
		}
	}
	
	/**
	 * Works in four steps: load what the line type depends on, answer from the result cache if
	 * possible, choose the group in the type switch, then fall back to the tax group and record
	 * the result. The returned flag is true when the line needs no turnover group at all. Each map
	 * may be null, which disables that cache.
	 */
	public boolean processInvoiceLineForTurnoverGroup(TurnoverGroupForInvoiceLineProcessingDTO data, Map <Long, Product> cachedProducts, Map <Long, WeighingCategory> cachedWeighingCategories, 
			Map <TurnoverGroupKey, TurnoverGroupValue>cachedTurnoverGroups) throws ServerArchipelException {
		Product product = null;
		WeighingCategory weighingCategory = null;
		TurnoverGroup tgSC = null;
		boolean skip = false;
		try {
			// Product lines (1, 2, 5, 7, 8, 9, 26, 30), weighing lines (3, 4) and special charges
			// (16) need something loaded; all other types go straight to the second switch.
			switch ((int)data.getInvoiceline().getInvoiceLineType().getID()) {
			case 1:
			case 2:
			case 5:
			case 7:
			case 8:
			case 9:
			case 26:
			case 30:
				product = loadProductFromInvoiceLine(data, cachedProducts);
				break;
			case 3:
			case 4:
				// Lines of types 3 and 4 must be InvoiceLineProduct for this cast to succeed.
				weighingCategory = ((InvoiceLineProduct) data.getInvoiceline()).getWeighingCategory();
				weighingCategory = loadWeighingCategory(weighingCategory, cachedWeighingCategories);
				break;
			case 16:
				tgSC = loadTGOfSpecialCharge(data);
				break;
			}
		} catch (ClassCastException cce) {
			// A failed cast here, or inside loadProductFromInvoiceLine, becomes a single
			// settlement error with an empty second message.
			throw new ServerArchipelException(this.settlementResourceBundle.getString("msgCompleteSettlement_20"), "");
		}
		
		TurnoverGroupKey turnoverGroupKey = null;
		long invoiceLineTypeID = data.getInvoiceline().getInvoiceLineType().getID();
		if (product != null) {
			// The key exists only when a product was found, so weighing, special and plain line
			// types are never cached.
			turnoverGroupKey = new TurnoverGroupKey(product.getID(), invoiceLineTypeID, data.getInvoiceline().getInvoiceLineSubType());
		}
		// Types 5 and 9 always go through full resolution. For other product lines, a hit returns
		// only the stored skip flag and leaves the line itself untouched.
		if ((cachedTurnoverGroups != null) && (cachedTurnoverGroups.containsKey(turnoverGroupKey))
				&& invoiceLineTypeID != 5L && invoiceLineTypeID != 9L) {

			return cachedTurnoverGroups.get(turnoverGroupKey).isSkip();
		}
		switch ((int) invoiceLineTypeID) {
		case 1:
			this.setTurnoverGroupForRentLine(data, product);
			break;
		case 2:
			if (product != null) {
				this.lineType = product.getCode();
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_product");
				// Subtype 15 takes the product's wash COG group; every other wash subtype takes
				// the plain wash group.
				if (data.getInvoiceline().getInvoiceLineSubType() == 15L) {
					data.getInvoiceline().setTurnoverGroup(product.getWashCOGTurnoverGroup());
				} else {
					data.getInvoiceline().setTurnoverGroup(product.getWashTurnoverGroup());	
				}
			}
			break;
		case 3:
		case 4:
			if (weighingCategory != null) {
				this.lineType = weighingCategory.getCode();
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_weighing_category");
				data.getInvoiceline().setTurnoverGroup(weighingCategory.getTurnoverGroup());
			}
			break;
		case 5:
			this.setTurnoverGroupForSalesLine(data, product);
			break;
		case 6:
			this.setTurnoverGroupForRepairLine(data);
			break;
		case 7:
			if (product != null) {
				this.lineType = product.getCode();
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_product");
				// Only subtype 1 replacement lines are treated as a loss, through the same
				// product-based loss logic as type 9.
				if (data.getInvoiceline().getInvoiceLineSubType() != 1) {
					data.getInvoiceline().setTurnoverGroup(product.getReplacementTurnoverGroup());
				} else {
					this.setTurnoverGroupForLossLine(data, product);
				}
			}
			break;
		case 8:
			this.setTurnoverGroupForAutoReplacementLine(data, product);
			break;
		case 9:
			this.setTurnoverGroupForLossLine(data, product);
			break;
		case 10:
			this.lineType = serverResourceBundle.getString("msgRESIDUALVALUE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(10));
			break;
		case 11:
			this.setTurnoverGroupForOveruseLine(data);
			break;
		case 12:
			this.setTurnoverGroupForEmblemLine(data);
			break;
		case 13:
			if (data.getInvoiceline().getInvoiceLineSubType() == 1) {
				// Prefer a turnover group configured for this invoice line subtype
				TurnoverGroup tg = this.pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(13L, (int)data.getInvoiceline().getInvoiceLineSubType());
				if (tg != null) {
					data.getInvoiceline().setTurnoverGroup(tg);
				} else {
					// No subtype-specific group was found, so the line type 13 default is used and
					// the finance label goes into the error text.
					this.lineType = serverResourceBundle.getString("msgFINANCE");
					this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(13));
				}
			} else {
				this.lineType = serverResourceBundle.getString("msgFINANCE");
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(13));	
			}
			break;
		case 14: // these lines are skipped, no turnover group is assigned
			skip = true;
			break;
		case 15:
			skip = this.setTurnoverGroupForMiscLine(data, skip);
			break;
		case 16:
			this.setTurnoverGroupForSpecialLine(data, tgSC);
			break;
		case 17:
			this.lineType = serverResourceBundle.getString("msgMINIMUMINVOICEAMOUNT");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(17));
			break;
		case 18:
			// With VERTEXTAX, a tax line that Vertex did not generate returns true at once. It
			// skips tax resolution, the tax-group fallback and caching. This cast requires type 18
			// lines to be InvoiceLineVarious.
			if(AppServer.getInstance().hasModule(ABSModules.VERTEXTAX) && !((InvoiceLineVarious)data.getInvoiceline()).isVertexGeneratedLine()){
				return true;
			}
			this.setTurnoverGroupForTaxLine(data);
			break;
		case 19:
			this.lineType = serverResourceBundle.getString("msgEMBLEMRENT");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(19));
			break;
		case 20:
			this.lineType = serverResourceBundle.getString("msgLOCKERRENT");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(20));
			break;
		case 21:
			this.lineType = serverResourceBundle.getString("msgLOCKERSERVICE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(21));
			break;
		case 22:
			this.setTurnoverGroupForLeaseLine(data);
			break;
		case 23:
			this.lineType = serverResourceBundle.getString("msgSTOCKCHARGE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(23));
			break;
		case 24:
		// Without AUSCUSTOM, the type 24 default is used.
		if(!this.hasAUSCUSTOM){
			this.lineType = serverResourceBundle.getString("msgLOST_CUST_RESVAL_CHARGE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(24));
		}else{
			// With AUSCUSTOM, type 24 builds its code from line type 25's code and falls back to
			// slot 25 of getTurnoverGroups(); type 25 below does the reverse.
			this.determineTurnoverGroupForInvoiceLine(25, data);
		}
			break;
		case 25:
			if(!this.hasAUSCUSTOM){
				this.lineType = serverResourceBundle.getString("msgLOST_REVENUE_CHARGE");
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(25));
			}else{
				this.determineTurnoverGroupForInvoiceLine(24, data);
			}
			break;
		case 26:
			if (product != null) {
				this.lineType = product.getCode();
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_product");
				data.getInvoiceline().setTurnoverGroup(product.getWashTurnoverGroup());
			}
			break;
		case 27:
			this.lineType = serverResourceBundle.getString("msgRESIDENTIAL_LABELS");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(27));
			break;
		case 28:
			this.lineType = serverResourceBundle.getString("msgSERVICECOSTS");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			// The subtype is the array index, e.g. subtype 3 reads element 3, so subtypes must lie
			// within the array; a null element falls back to the type 28 default.
			if (data.getTurnoverGroupsPerSubtypesServiceCosts() != null && data.getTurnoverGroupsPerSubtypesServiceCosts()[(int)data.getInvoiceline().getInvoiceLineSubType()] != null) {
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesServiceCosts()[(int)data.getInvoiceline().getInvoiceLineSubType()]);
			} else {
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(28));				
			}
			break;
		case 29:
			this.lineType = serverResourceBundle.getString("msgCAPPED_EXCESS_AMOUNTS");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(29));
			break;
		case 30:
			if (product != null) {
				// Client rent takes the product's rent group but uses the line-type label rather
				// than the product code.
				this.lineType = serverResourceBundle.getString("msgCLIENT_RENT");
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(product.getRentTurnoverGroup());
			}
			break;
		case 31:
			this.setTurnoverGroupForBudgetLine(data);
			break;
		case 32:
			this.lineType = serverResourceBundle.getString("msgDOWN_PAYMENT");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(32));
			break;
		case 33:
			this.lineType = serverResourceBundle.getString("msgSTATEMENT_FEE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(33));
			break;
		case 34:
			this.lineType = serverResourceBundle.getString("msgCUSTOM_GARMENT_CHARGE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(34));
			break;
		case 35:
			this.lineType = serverResourceBundle.getString("msgSERVICE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(35));
			break;
		case 36:
			this.lineType = serverResourceBundle.getString("msgContainerBilling");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(36));
			break;
		default:
			// Unknown types get no group and only a new message; lineType keeps its previous
			// value.
			this.message = this.serverResourceBundle.getString("msgInvoice_not_finalized_not_implemented");
			data.getInvoiceline().setTurnoverGroup(null);
		}
		// Final fallback: any non-skipped line still without a group takes one from its tax group.
		// Special charges and tax lines are excluded because their group is chosen from their own
		// code.
		if (data.getInvoiceline().getInvoiceLineType().getID() != 16L 
				&& data.getInvoiceline().getInvoiceLineType().getID() != 18L
				&& !skip
				&& data.getInvoiceline().getTurnoverGroup() == null && data.getInvoiceline().getTaxGroup() != null) {
			data.getInvoiceline().setTurnoverGroup(this.pdTaxGroup.getTurnoverForTax(data.getTaxes(), data.getInvoiceline().getTaxGroup().getCode(),true));
		}
		if (turnoverGroupKey != null && cachedTurnoverGroups != null) {
			// Caches the resolved group, skip flag and error texts per product, line type and
			// subtype.
			cachedTurnoverGroups.put(turnoverGroupKey, new TurnoverGroupValue(data.getInvoiceline().getTurnoverGroup(), skip, this.lineType, this.message));
		}
		return skip;
	}
	
	/**
	 * Without AUSCUSTOM, lease lines use the type 22 default; with it, they use the combined-code
	 * lookup for type 22.
	 */
	protected void setTurnoverGroupForLeaseLine(TurnoverGroupForInvoiceLineProcessingDTO data)
			throws ServerArchipelException {
		if(!this.hasAUSCUSTOM){
			this.lineType = serverResourceBundle.getString("msgLEASE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(22));
		}else{
			this.determineTurnoverGroupForInvoiceLine(22, data);
		}
	}

	/**
	 * Non-US taxes look the line code up first with false, then with true if nothing was found. US
	 * taxes clear the group and take the first of state, city, county whose code equals the line
	 * code. For example, a null state and a city whose authority code matches gives the city
	 * group. With VERTEXTAX the first non-null authority wins regardless of code. If nothing
	 * matches, the group stays null.
	 */
	protected void setTurnoverGroupForTaxLine(TurnoverGroupForInvoiceLineProcessingDTO data) {
		this.message = serverResourceBundle.getString("msqTg_notdef_for");
		if (!data.isTaxDefinitionUS()) {
			this.lineType = serverResourceBundle.getString("msgTAX")+ " " +data.getInvoiceline().getCode();
			data.getInvoiceline().setTurnoverGroup(this.pdTaxGroup.getTurnoverForTax(data.getTaxes(), data.getInvoiceline().getCode(), false));
			if (data.getInvoiceline().getTurnoverGroup() == null) {
				data.getInvoiceline().setTurnoverGroup(this.pdTaxGroup.getTurnoverForTax(data.getTaxes(), data.getInvoiceline().getCode(), true));
			}
		} else {
			this.lineType = serverResourceBundle.getString("msgSTATE")+"/"+serverResourceBundle.getString("msgCITY")+"/"+serverResourceBundle.getString("msgCOUNTY");
			data.getInvoiceline().setTurnoverGroup(null);
			if (data.getTaxAuthoritiesUS()!= null) {
				States state = data.getTaxAuthoritiesUS().getState();
				CityCounty city = data.getTaxAuthoritiesUS().getCity();
				CityCounty county = data.getTaxAuthoritiesUS().getCounty();
				boolean hasVertexTax = AppServer.getInstance().hasModule(ABSModules.VERTEXTAX);
				if (state != null && (state.getCode().equals(data.getInvoiceline().getCode()) || hasVertexTax)) {
					this.lineType = serverResourceBundle.getString("msgSTATE") + " " + state.getCode();
					data.getInvoiceline().setTurnoverGroup(state.getTurnoverGroup());
				} else if (city != null && (city.getTaxAuthorityCode().equals(data.getInvoiceline().getCode()) || hasVertexTax)) {
					this.lineType = serverResourceBundle.getString("msgCITY") + " " + city.getName();
					data.getInvoiceline().setTurnoverGroup(city.getTurnoverGroup());
				} else if (county != null && (county.getTaxAuthorityCode().equals(data.getInvoiceline().getCode()) || hasVertexTax)) {
					this.lineType = serverResourceBundle.getString("msgCOUNTY") + " " + county.getName();
					data.getInvoiceline().setTurnoverGroup(county.getTurnoverGroup());
				}
			}
		}
	}

	/**
	 * The group found during loading is applied only to generated lines; other lines keep whatever
	 * group they already carry. Subtype 2 swaps the label for the postage and transport text.
	 */
	protected void setTurnoverGroupForSpecialLine(TurnoverGroupForInvoiceLineProcessingDTO data, TurnoverGroup tgSC) {
		this.lineType = serverResourceBundle.getString("msgSPECIALCHARGE") + " " + data.getInvoiceline().getCode();
		if (data.getInvoiceline().getInvoiceLineSubType() == 2) {
			this.lineType = serverResourceBundle.getString("msgSPECIALCHARGE") + " SUBTYPE POSTAGE TRANSPORT COSTS";
		}
		this.message = this.serverResourceBundle.getString("msqTg_notdef_for");
		if (data.getInvoiceline().isGenerated()) {
			data.getInvoiceline().setTurnoverGroup(tgSC);
		}
	}

	/**
	 * A line that already has a group keeps it. Without a group, a non-zero amount takes the type
	 * 15 default. A zero amount with no group is skipped, e.g. amount 0 returns true, while amount
	 * 12.5 with no default stays null and is not skipped.
	 */
	protected boolean setTurnoverGroupForMiscLine(TurnoverGroupForInvoiceLineProcessingDTO data, boolean skip) {
		this.lineType = serverResourceBundle.getString("msgMISCELLANEOUS");
		this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
		if (data.getInvoiceline().getTurnoverGroup() == null && data.getInvoiceline().getAmount() != 0) {
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(15));
		}
		if (data.getInvoiceline().getTurnoverGroup() == null && data.getInvoiceline().getAmount() == 0) {
			skip = true;
		}
		return skip;
	}

	protected void setTurnoverGroupForEmblemLine(TurnoverGroupForInvoiceLineProcessingDTO data) {
		this.lineType = serverResourceBundle.getString("msgPREPEMBLEM");
		this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
		// The emblem table is keyed by subtype; a missing map or entry falls back to the type 12
		// default.
		if (data.getTurnoverGroupsPerSubtypesEmblem() != null && data.getTurnoverGroupsPerSubtypesEmblem().get(data.getInvoiceline().getInvoiceLineSubType()) != null) {
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesEmblem().get(data.getInvoiceline().getInvoiceLineSubType()));
		} else {
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(12));
		}
	}

	protected void setTurnoverGroupForAutoReplacementLine(TurnoverGroupForInvoiceLineProcessingDTO data,
			Product product) throws ServerArchipelException {
		// Without a product, auto-replacement falls back to the type 8 default; AUSCUSTOM always
		// uses the combined code.
		if(!this.hasAUSCUSTOM){
			if (product != null) {
				this.lineType = product.getCode();
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_product");
				data.getInvoiceline().setTurnoverGroup(product.getReplacementTurnoverGroup());
			} else {
				this.lineType = serverResourceBundle.getString("msgAUTOREPLACEMENT");
				this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(8));
			}
		}else{
			this.determineTurnoverGroupForInvoiceLine(8, data);
		}
	}

	protected void setTurnoverGroupForOveruseLine(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException {
		if(!this.hasAUSCUSTOM){
			// EasyCare only changes the label; the group comes from the subtype lookup under
			// budget protection, otherwise from the type 11 default.
			this.lineType =this.hasEasyCare ? serverResourceBundle.getString("msgOVERUSEEasyCare") : serverResourceBundle.getString("msgOVERUSE");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			if (this.hasBudgetProtection) {
				TurnoverGroup tg = this.pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(11L, (int)data.getInvoiceline().getInvoiceLineSubType());
				if (tg != null) {
					data.getInvoiceline().setTurnoverGroup(tg);
				} else {
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(11));
				}
			} else {
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(11));			
			}
		}else{
			this.determineTurnoverGroupForInvoiceLine(11, data);
		}
	}

	protected void setTurnoverGroupForBudgetLine(TurnoverGroupForInvoiceLineProcessingDTO data) {
		this.lineType = serverResourceBundle.getString("msgBUDGET");
		this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
		// The budget array is indexed by subtype like the service cost array, with the type 31
		// default as fallback.
		if (data.getTurnoverGroupsPerSubtypesBudget() != null && data.getTurnoverGroupsPerSubtypesBudget()[(int)data.getInvoiceline().getInvoiceLineSubType()] != null) {
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesBudget()[(int)data.getInvoiceline().getInvoiceLineSubType()]);
		} else {
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(31));	
		}
	}

	protected void setTurnoverGroupForRepairLine(TurnoverGroupForInvoiceLineProcessingDTO data)
			throws ServerArchipelException {
		if(!this.hasAUSCUSTOM){
			this.lineType = serverResourceBundle.getString("msgREPAIR");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			// The repair array is indexed by subtype; a missing array or element falls back to the
			// type 6 default.
			if(data.getTurnoverGroupsPerSubtypesRepair() != null && data.getTurnoverGroupsPerSubtypesRepair()[(int)data.getInvoiceline().getInvoiceLineSubType()] != null){
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesRepair()[(int)data.getInvoiceline().getInvoiceLineSubType()]);
			}else{
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(6));
			}
		}else{
			this.determineTurnoverGroupForInvoiceLine(6, data);
		}
	}

	/**
	 * With a product, its loss group is used. Otherwise the group comes from the subtype table of
	 * line type 9, then the type 9 default.
	 */
	protected void setTurnoverGroupForLossLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product)
			throws ServerArchipelException {
		if (product != null) {
			this.lineType = product.getCode();
			data.getInvoiceline().setTurnoverGroup(product.getLossTurnoverGroup());
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_product");
		} else {
			this.lineType = serverResourceBundle.getString("msgLOSS");
			// Built once and stored on the DTO, so later lines sharing that DTO reuse it.
			// Duplicate subtypes would make Collectors.toMap throw IllegalStateException.
			if (data.getTurnoverGroupsPerSubtypesLoss() == null) {
				// READ TURNOVER GROUPS PER INVOICE LINE SUB TYPES
				data.setTurnoverGroupsPerSubtypesLoss(
					(HashMap<Long, TurnoverGroup>)this.pdInvoiceLineType.getInvoiceLineSubtypePerType(9L)
					.stream()
					.collect(Collectors.toMap(InvoiceLineSubType::getSubtype, s -> setTurnOverGroup(s.getTurnoverGroup()))));
			}
			
			// Requiring an ID above zero rejects the placeholder groups put in for subtypes with
			// no configured group, so those subtypes also use the type 9 default.
			if (data.getTurnoverGroupsPerSubtypesLoss() != null 
					&& data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType()) != null
					&& data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType()).getID() > 0) {
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType()));
			} else {
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(9));
			}
		}
	}

	protected void setTurnoverGroupForSalesLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product)
			throws ServerArchipelException {
		this.message = this.serverResourceBundle.getString("msqTg_notdef_for_product");
		// The TRADE path handles subtype 5 and any InvoiceLineVarious, matching the cases where
		// loadProductFromInvoiceLine returned no product.
		if(this.hasTRADE && (data.getInvoiceline().getInvoiceLineSubType() == 5L || data.getInvoiceline() instanceof InvoiceLineVarious)){
			TurnoverGroup tg = null;
			if (data.getInvoiceline() instanceof InvoiceLineVarious) {
				// Various lines are looked up under line type 12, subtype 10; other TRADE sales
				// lines under type 5, subtype 5.
				tg = this.pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(12L, 10L);
			} else {
				tg = this.pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(5L, 5L);
			}
			if (tg != null) {
				data.getInvoiceline().setTurnoverGroup(tg);
			} else {
				if (product != null) {
					this.lineType = product.getCode();					
				}
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(5));
			}
			Map<String, Double> map = new HashMap<String, Double>(1);
			// The tax-group fallback runs here as well, because the amount map below needs the
			// group's ID.
			if (data.getInvoiceline().getTurnoverGroup() == null && data.getInvoiceline().getTaxGroup() != null) {
				data.getInvoiceline().setTurnoverGroup(this.pdTaxGroup.getTurnoverForTax(data.getTaxes(), data.getInvoiceline().getTaxGroup().getCode(),true));
			}
			// Key is the turnover group ID and the processing business unit ID joined by "||",
			// e.g. group 42 and unit 7 give "42||7" mapped to the line amount.
			map.put(data.getInvoiceline().getTurnoverGroup().getID() +"||" +data.getInvoiceline().getProcessingBusinessUnit().getID(), data.getInvoiceline().getAmount());
			data.getInvoiceline().setAmountPerCustomerTurnoverGroupAndBU(map);
		}else{
			// The non-TRADE path dereferences product, so it requires one.
			this.lineType = product.getCode();
			data.getInvoiceline().setTurnoverGroup(product.getSalesTurnoverGroup());
		}
	}

	protected void setTurnoverGroupForRentLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product) {
		if (product != null) {
			this.lineType = product.getCode();
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_product");
			// Subtype 7 takes the advance group.
			if (data.getInvoiceline().getInvoiceLineSubType() == 7L) {
				data.getInvoiceline().setTurnoverGroup(product.getAdvanceTurnoverGroup());
			} else if(data.getInvoiceline().getInvoiceLineSubType() != 8L 
					&& !(( data.getInvoiceline().getInvoiceLineSubType() == 4L || data.getInvoiceline().getInvoiceLineSubType() == 0L ) 
							&& data.getInvoiceline().getInvoiceHeader() != null && data.getInvoiceline().getInvoiceHeader().getNextPeriodStartDate() != null)){
				// Subtypes 41 and 42 take the loan group; 44 takes the rent-not-returned group;
				// all others take the plain rent group.
				if (data.getInvoiceline().getInvoiceLineSubType() == 41L || data.getInvoiceline().getInvoiceLineSubType() == 42L) {
					data.getInvoiceline().setTurnoverGroup(product.getLoanTurnoverGroup());
				} else if (data.getInvoiceline().getInvoiceLineSubType() == 44L) {
					data.getInvoiceline().setTurnoverGroup(product.getRentNotRetTurnoverGroup());
				} else {
					data.getInvoiceline().setTurnoverGroup(product.getRentTurnoverGroup());
				}
			}else{
				// Subtype 8, or subtype 4 or 0 whose header has a next period start date, takes
				// the corrections group. Subtype 0 without a header takes plain rent.
				data.getInvoiceline().setTurnoverGroup(product.getCorrectionsTurnoverGroup());
			}
		} else {
			this.lineType = serverResourceBundle.getString("msgRENT");
			this.message = this.serverResourceBundle.getString("msqTg_notdef_for_invlinetype");
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(1));
		}
	}

	/**
	 * Under TRADE, subtypes 2 and 3 set the line's group here, during loading, and return the
	 * subtype group, which may be null. Every other special charge is resolved from the special
	 * charge table by the line code.
	 */
	protected TurnoverGroup loadTGOfSpecialCharge(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException {
		TurnoverGroup tgSC;
		if(this.hasTRADE && (data.getInvoiceline().getInvoiceLineSubType() == 2L || data.getInvoiceline().getInvoiceLineSubType() == 3L)){
			tgSC = this.pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(16L, data.getInvoiceline().getInvoiceLineSubType());
			if (tgSC != null) {
				data.getInvoiceline().setTurnoverGroup(tgSC);
			}else{
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(16));
			}
		}else{
			tgSC = getTGOfSpecialCharge(data.getInvoiceline().getCode());
		}
		return tgSC;
	}

	/**
	 * Returns null for TRADE sales lines and for type 9 subtype 31, which makes the later branches
	 * use their product-less paths. Otherwise the line must be InvoiceLineProduct.
	 */
	public Product loadProductFromInvoiceLine(TurnoverGroupForInvoiceLineProcessingDTO data, Map<Long, Product> cachedProducts)
			throws ServerArchipelException {
		if (this.hasTRADE && data.getInvoiceline().getInvoiceLineType().getID() == 5L &&
				(data.getInvoiceline().getInvoiceLineSubType() == 5L || data.getInvoiceline() instanceof InvoiceLineVarious)) {
			return null;
		}
		if (data.getInvoiceline().getInvoiceLineType().getID() == 9L && data.getInvoiceline().getInvoiceLineSubType() == 31L) {
			return null;
		}
		Product product = ((InvoiceLineProduct) data.getInvoiceline()).getProduct();
		if (product != null) {
			product = loadProduct(product, cachedProducts);
			// A model product is replaced by its loaded parent, so the parent's turnover groups
			// apply.
			if (product.isModel()) {
				product = product.getParentProduct();
				product = loadProduct(product, cachedProducts);
			}
		}
		return product;
	}

	/**
	 * On a cache hit the cached instance replaces the argument; on a miss the argument itself is
	 * filled and stored under its ID.
	 */
	private Product loadProduct(Product product, Map<Long, Product> cachedProducts)
			throws ServerArchipelException {
		if (cachedProducts != null && cachedProducts.containsKey(product.getID())) {
			product = cachedProducts.get(product.getID());
		} else {
			this.pdProduct.loadInfo(product);
			if (cachedProducts != null) {
				cachedProducts.put(product.getID(), product);
			}
		}
		return product;
	}

	private WeighingCategory loadWeighingCategory(WeighingCategory weighingCategory,
			Map<Long, WeighingCategory> cachedWeighingCategories) throws ServerArchipelException {
		// Same hit and miss handling as loadProduct, keyed by weighing category ID.
		if (cachedWeighingCategories != null && cachedWeighingCategories.containsKey(weighingCategory.getID())) {
			weighingCategory = cachedWeighingCategories.get(weighingCategory.getID());
		} else {
			this.pdWeighingCategory.loadInfo(weighingCategory);
			if (cachedWeighingCategories != null) {
				cachedWeighingCategories.put(weighingCategory.getID(), weighingCategory);
			}
		}
		return weighingCategory;
	}
	
	private void determineTurnoverGroupForInvoiceLine(int invLineType, TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException {
		// Part A is the code configured for the given line type; part B is the rent code of the
		// line's product, and stays empty for lines without one.
		String tgCodeA = this.pdTurnoverGroup.getTurnoverGroupCodeForInvoiceLineType(invLineType);
		String tgCodeB = "";
		if (data.getInvoiceline() instanceof InvoiceLineProduct && ((InvoiceLineProduct) data.getInvoiceline()).getProduct() != null){
			tgCodeB = this.pdTurnoverGroup.getRentTurnoverGroupCodeForProduct(((InvoiceLineProduct) data.getInvoiceline()).getProduct().getID());
		}
		// Combined code: first 5 characters of the line type code + "." + last 4 characters of the product's rent code
		String newTgCode = "";
		// Either part is left out when shorter than needed, e.g. "ABCDE123" and "R-0042" give
		// "ABCDE.0042", while a three-letter part A gives ".0042".
		if (tgCodeA.length() >= 5) {
			newTgCode = tgCodeA.substring(0, 5);
		}
		if (tgCodeB.length() >= 4) {
			newTgCode += "." + tgCodeB.substring(tgCodeB.length() - 4);
		}
		long tgID = -1;
		try {
			// Any failure of this lookup, not only a missing code, is caught below.
			tgID = HelperService.getIDByCode("TURNOVERGROUP", "CODE", "TURNOVERGROUP_ID", newTgCode);
			data.getInvoiceline().setTurnoverGroup(new TurnoverGroup(tgID));
		} catch (Exception ex) {
			// Falls back to the group indexed by the passed line type and logs the combined code.
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroups()[invLineType]);
			ExceptionHandlerServer.addToLog("Turnover group " +newTgCode +" not defined " );
		}
		
	}
	
	private TurnoverGroup getTGOfSpecialCharge(String specialChargeCode) throws ServerArchipelException {
		TurnoverGroup tg = null;
		try {
			// Only an ID above zero yields a group; a missing row returns null, while other
			// failures propagate.
			long turnoverGroupID = Main.getBean(IHelperMgr.class).getIDByCode("SPECIALCHARGE", "CODE", "TURNOVERGROUP_ID", specialChargeCode);
			if (turnoverGroupID > 0) {
				tg = new TurnoverGroup(turnoverGroupID);
			}
		} catch (NoDataFoundException e) {
			//do nothing
		}
		return tg;
	}
	/**
	 * Replaces null with an empty group so Collectors.toMap, which rejects null values, can build
	 * the loss table.
	 */
	private TurnoverGroup setTurnOverGroup(TurnoverGroup tg) {
		if (tg == null) {
			return new TurnoverGroup();
		} else {
			return tg;
		}
	}
}
