package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

	/**
	 * Every emblem is detached with the same rag reason; null or empty emblem lists do nothing.
	 */
	public void detachEmblems(UniqueItem uniqueitem, RagReason ragReason) throws ServerArchipelException {
		if(uniqueitem.getAllEmblems() == null || uniqueitem.getAllEmblems().isEmpty())
			return;
		UniqueItemEmblem uie;
		for (Iterator<UniqueItemEmblem> it = uniqueitem.getAllEmblems().iterator(); it.hasNext(); ) {
			uie = it.next();
			scanService.detachUniqueEmblem(uniqueitem, uie, ragReason);
		}
	}
	
	/**
	 * Any failure reading the setting is logged and counts as inactive.
	 */
	public boolean isSettlementActive() {
		boolean settlementActive;
		try {
			settlementActive = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting") + "SETTLEMENTACTIVE");
			settlementActive=false;
		}
		return settlementActive;
	}

	public boolean hasRentBasedOnReturnWeeks() {
		return AppServer.getInstance().hasModule(ABSModules.RENTBASEDONRETURNWEEKS);
    }
	
	/**
	 * Only ten-character codes count as smart barcodes, and only with the module on; a null code
	 * throws when the module is on.
	 */
	public boolean isSmartBarcode(String idCodePrimaryID) {
		return AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES)
				&& idCodePrimaryID.length() == 10;
	}
	
	/**
	 * Returns null when the setting cannot be read.
	 */
	public String ssRagReasonStockSmartBC() {
		String ragReasonStockSmartBC;
		try {
			ragReasonStockSmartBC = AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "RAGREASONSTOCKSMARTBC");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting") + "RAGREASONSTOCKSMARTBC");
			ragReasonStockSmartBC = null;
		}
		return ragReasonStockSmartBC;
	}
	
	/**
	 * The item must be a UniqueItemNonPool; the casts throw otherwise. Steps run in a fixed order:
	 * stock return update, rent stop end date, conversion inventory, locker, substitute.
	 */
	public void createOrUpdateWearerInventory(UniqueItem uniqueitem, long plpcID, int action, Date currentDate) throws ServerArchipelException {
			updateWearerInventoryForReturnToStock(uniqueitem, action);
			contractService.setTemporaryRentStopEndDate(uniqueitem, currentDate);
			createDestWearerInvForProductConversionLine(uniqueitem, plpcID, action);
			disconnectLocker(((UniqueItemNonPool)uniqueitem).getWearerEmployment());
			updateUniqueItemSubstitute(uniqueitem);
	}

	/**
	 * The credit is decided first, while the item still carries its loss charge data, before the
	 * inventory updates for the return run.
	 */
	public void createOrUpdateWearerInvAndInvCredit(UniqueItem uniqueitem, long plpcID, int action, Date currentDate) throws ServerArchipelException {
		createOrUpdateWearerInventoryCredit(uniqueitem,currentDate);
		createOrUpdateWearerInventory(uniqueitem,plpcID, action, currentDate);
	}

	/**
	 * Clearing a substitute also adds 1 to the substitute quantity of its work order line, when
	 * one is linked.
	 */
	private void updateUniqueItemSubstitute(UniqueItem uniqueitem) throws ServerArchipelException {
		if(uniqueitem.getSubstituteProduct() !=null || uniqueitem.getSubstituteSizeDefinition() !=null) {
			if(uniqueitem.getSubstituteWorkOrderLine() !=null) {
				pdWorkOrderLine.updateSubstituteQuantity(uniqueitem.getSubstituteWorkOrderLine().getID(),1);
			}
			uniqueitem.setSubstituteProduct(null);
			uniqueitem.setSubstituteSizeDefinition(null);
			uniqueitem.setSubstituteWorkOrderLine(null);
		}
	}

	private void createDestWearerInvForProductConversionLine(UniqueItem uniqueitem, long plpcID, int action)
			throws ServerArchipelException {
		// A destination inventory is created only for action 2, a positive conversion line, a
		// wearer-bound item that is not a free extra garment, and an active destination product
		// line.
		if(hasCustomerConversionProduct && !((UniqueItemNonPool)uniqueitem).isFreeExtraGarment() && action == 2 && plpcID>0L) {
			ProductConversionLine conversionLine = pdProductConversionLine.getProductLineToConvertTo(plpcID, -1L);
			if(conversionLine!=null) {
				pdProductListPerCustomer.loadInfo(conversionLine.getDestinationPLPC());
				// Activity of the destination line is checked against today's date, not the scan
				// date passed by the caller.
				if(conversionLine.getDestinationPLPC().isActive(new java.sql.Date(System.currentTimeMillis()))) {
					long sizeToConvertTo = pdProductConversionSize.getSizeToConvertTo(conversionLine.getProductConversion().getID(), uniqueitem.getSizeDefinition().getID(), -1L);
					WearerInventory destWi = pdWearerInventory.getWearerInventory(((UniqueItemNonPool)uniqueitem).getWearerEmployment().getID(), conversionLine.getDestinationPLPC().getProduct().getID(), sizeToConvertTo);
					// An existing destination inventory for that wearer, product and size is left
					// as it is; a new one starts with all quantities at zero, active from the
					// conversion start date with no end date.
					if(destWi == null) {
						destWi = (WearerInventory)((UniqueItemNonPool)uniqueitem).getWearerInventory().makeCopy();
						destWi.setProduct(conversionLine.getDestinationPLPC().getProduct());
						destWi.setSizeDefinition(new SizeDefinition(sizeToConvertTo));
						destWi.setMaxInventory(0);
						destWi.setCircInventory(0);
						destWi.setChangesPerWeek(0);
						destWi.setDateActive(conversionLine.getProductConversion().getStartDate());
						destWi.setDateInActive(ABSDateUtils.getABSMaxDate());
						destWi.setReturnedQty(0);
						destWi.setQtyToBeReturnedDecreaseMax(0);
						destWi.setQtyToBeReturnedReplacement(0);
						pdWearerInventory.create(destWi);
					}
				}
			}
		}
	}

	/**
	 * Automatic flags 4, 7 and 16 count only when that flag exists and is set on the item; a
	 * missing flag or empty list gives false.
	 */
	private void updateWearerInventoryForReturnToStock(UniqueItem uniqueitem, int action) throws ServerArchipelException {
		Flag flagReplacement = getAutomaticFlag(4);
		Flag flagDecrease = getAutomaticFlag(7);
		Flag flagAutoDecrease = getAutomaticFlag(16);
		ArrayList flags2 = pdUniqueItemFlag.loadAll(uniqueitem.getID(),true);
		pdWearerInventory.updateWearerInventoryForReturnToStock(uniqueitem.getID(), ((flagReplacement != null && flags2!=null && flags2.contains(new UniqueItemFlag(flagReplacement.getID())))),
				(flagDecrease != null && flags2!=null && flags2.contains(new UniqueItemFlag(flagDecrease.getID()))),
				(flagAutoDecrease != null && flags2!=null && flags2.contains(new UniqueItemFlag(flagAutoDecrease.getID()))),
				action == 2);
	}


	/**
	 * Credits a loss charge only when the item is charged for loss, the grace period is positive,
	 * and the charge is still within that period. The wearer-inventory invoice line wins over the
	 * fixed-info one when fetching the invoice date.
	 */
	private void createOrUpdateWearerInventoryCredit(UniqueItem uniqueitem, Date currentDate) throws ServerArchipelException {
		Date lossChargeDate = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getLossChargeDate();
		InvoiceLineProduct lossChargeInvoiceLine = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getLossChargeInvoiceLine();
		Date lossChargeDateUI = uniqueitem.getUniqueItemFixedInfo().getLossChargeDate();
		InvoiceLineProduct lossChargeInvoiceLineUI = uniqueitem.getUniqueItemFixedInfo().getLossChargeInvoiceLine();
		Date invoiceDate = null;
		// Weeks become days as 7 * weeks; e.g. 3 weeks gives 21 days added to the reference date,
		// and the credit applies while that date is on or after currentDate.
		int weeksGracePeriod = getWeeksLossGracePeriod();
		if(lossChargeInvoiceLine != null && lossChargeInvoiceLine.getID()>0)
			invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLine.getID());
		else if(lossChargeInvoiceLineUI != null && lossChargeInvoiceLineUI.getID()>0)
			invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLineUI.getID());
		
		// credit the loss charge only while it is still within the grace period
		if( ((UniqueItemNonPool)uniqueitem).isChargedForLoss() && weeksGracePeriod>0 && (
			( lossChargeInvoiceLine != null &&
					lossChargeInvoiceLine.getID()!=0 && ((lossChargeDate == null) &&
							ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate, 7*weeksGracePeriod),currentDate)>=0 ||
							(lossChargeDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDate,7*weeksGracePeriod),currentDate)>=0))) ||
			( lossChargeInvoiceLineUI != null &&
					lossChargeInvoiceLineUI.getID()!=0 && ((lossChargeDateUI == null) &&
							ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate, 7*weeksGracePeriod),currentDate)>=0 ||
							(lossChargeDateUI!=null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDateUI,7*weeksGracePeriod),currentDate)>=0)))))
		 {
			long wicID = createUpdateWearerInventoryCredit(uniqueitem,((UniqueItemNonPool)uniqueitem).getWearerInventory(),((UniqueItemNonPool)uniqueitem).isFreeExtraGarment(),1,0);
			uniqueitem.getUniqueItemFixedInfo().setWearerInventoryCreditID(wicID);
		}
	}
}
