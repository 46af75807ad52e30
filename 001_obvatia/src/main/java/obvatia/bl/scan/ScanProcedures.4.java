package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.bl.ors.UniqueORPackUniqueContents;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so per-call fields such as plantProcess are
 * not shared between callers.
 */
@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

	/**
	 * Takes a unique item out of circulation. It writes the ragged item, the scan and the
	 * out-of-circulation history, moves OR pack contents to rag contents, and removes the unique
	 * item. flagsFromCache must hold the replacement flag at index 0, the decrease-max-inventory
	 * flag at 1 and the automatic-decrease flag at 2. invoiceHeaderID is -1 when there is no
	 * invoice header to link.
	 */
	public void ragUniqueItem(boolean forReturnToStock, boolean forRagBatch, ReturnToStockUIPO dto, RagReason ragReason, long invoiceHeaderID, boolean fromSettlement, List<Flag> flagsFromCache) throws ServerArchipelException {
		String dbCode = AppServer.getInstance().getDatabaseCode();
		boolean isCustomerEUT = "EUT".equalsIgnoreCase(dbCode) || "EUP".equalsIgnoreCase(dbCode) || "URM".equalsIgnoreCase(dbCode);
		boolean isCustomerOwned = false;
		
		UniqueItem uniqueitem = dto.getUniqueItem();

		if (isCustomerEUT) {
			// The delivery scan is made here, before the item's status is copied to its previous
			// status and the item is removed, because it is built from the item as it stands now.
			createDeliveryScanBeforeReturnToStockUniqueItem (uniqueitem, -1);
		} 
		
		pdUniqueItem.updateORPackStatus(uniqueitem);
		// The previous status and stay must be kept before the scan changes them. The transaction
		// type, the route-return check and the final status all read getPrevStatus.
		uniqueitem.setPrevStatus(uniqueitem.getStatus());
		uniqueitem.setPrevStay(uniqueitem.getStay());
		
		boolean hasResidualValueHistory = 	AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY);
		boolean hasBundleSort = 			AppServer.getInstance().hasModule(ABSModules.BUNDLESORT);
		boolean hasVariableServices = 		AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
		boolean hasCleanroomBatches = 		AppServer.getInstance().hasModule(ABSModules.CLEANROOMBATCHES);
		boolean hasCleanroom = 				AppServer.getInstance().hasModule(ABSModules.CLEANROOM);
		
		IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
		pdPrices.setPlantProcess(plantProcess);
		
		Date currentDate = new Date (System.currentTimeMillis());
		boolean pool = (uniqueitem.getPoolItem() == 1);
		
		int weeksGracePeriod = getWeeksLossGracePeriod();
		
		// These are the positions of the automatic flags in flagsFromCache, not flag IDs.
		int AUTOMATICFLAG_REPLACEMENT = 0;
		int AUTOMATICFLAG_RETURNTOSTOCK_DECREASE_MAX_INV = 1;
		int AUTOMATICFLAG_RETURNTOSTOCK_AUTOMATIC_DECREASE_MAX_INV = 2;
		
		ArrayList<UniqueORPackUniqueContents> alUOPC = pdUniqueORPackUniqueContents.getUniqueORPackUniqueContentsForUniqueItem(uniqueitem.getID());
		
		RaggedItem rag = uniqueitem.makeRaggedItem(ragReason);
		
		// The replacement work order from the dialog wins over the one stored on the item. If
		// neither is set, the link is cleared.
		if (dto.getReplacementWorkOrderID() > 0) {
			rag.setReplacementWorkOrderID(dto.getReplacementWorkOrderID());
		} else if(uniqueitem.getReplacementWorkOrder() != null) {
			rag.setReplacementWorkOrderID(uniqueitem.getReplacementWorkOrder().getID());
 		}else {
 			rag.setReplacementWorkOrderID(null);
 		}
		
		// Only non-pool items carry a garment sequence number and a wearer employment. Pool items
		// may point at a distribution point instead.
		if (pool == false && uniqueitem instanceof UniqueItemNonPool)
			rag.setGarmSequenceNumber(((UniqueItemNonPool)uniqueitem).getGarmentSequenceNumber());
		
		if (!pool) {
			if(uniqueitem instanceof UniqueItemNonPool) {
				rag.setWearerEmploymentLink(new WearerEmploymentLink(((UniqueItemNonPool)uniqueitem).getWearerEmployment().getID()));
				rag.setDistributionPointLink(new DistributionPointLink(((UniqueItemNonPool)uniqueitem).getWearerEmployment().getDistributionPoint().getID()));
			}
		}else {
			rag.setWearerEmploymentLink(null);
			if(uniqueitem instanceof UniqueItemPool) {
				if (((UniqueItemPool)uniqueitem).getDistributionPoint() != null)
					rag.setDistributionPointLink(new DistributionPointLink(((UniqueItemPool)uniqueitem).getDistributionPoint().getID()));
			}
		}
		// Days in circulation adds the earlier issues to the current one. For example, 120 earlier
		// days plus an issue 30 days ago gives 150.
		rag.setDaysInCirculation(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSDateUtils.getDaysBetween(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate));
		rag.setDaysInStock(uniqueitem.getUniqueItemFixedInfo().getDaysInStockPrevious());
		
		if (pool == false) {
			if(uniqueitem instanceof UniqueItemNonPool) {
				rag.setLastWearerEmploymentLink(((UniqueItemNonPool)uniqueitem).getLastWearerEmploymentLink());
			}
		}else {
			if(uniqueitem instanceof UniqueItemPool) {
				if (uniqueitem.getLastDistributionPoint() != null)
					rag.setLastDistributionPointLink(((UniqueItemPool)uniqueitem).getLastDistributionPointLink());
			}
		}
		// A reason code picked in the dialog is written back onto the item, so later reads of the
		// item's reason code give the dialog value.
		if (dto.getReasonCode() != null) {
			uniqueitem.getUniqueItemFixedInfo().setReasonCode(dto.getReasonCode());
		}
		rag.setReasonCode(dto.getReasonCode() == null? uniqueitem.getUniqueItemFixedInfo().getReasonCode() : dto.getReasonCode());
		
		GenericPrice price = null;
		ArrayList resV = null;
		// Only items with a customer and no lease weeks are priced from the customer price lists.
		// Leased (contract) items use their stored residual value. A failure in pricing is handled
		// and the rag still goes ahead with no price.
		if (uniqueitem.getCustomer() != null && uniqueitem.getLeaseWeeks() == null ) {
			try {
				ArrayList prices = pdPrices.getAllActivePriceLists(uniqueitem.getCustomer(), 3, currentDate, true);
				ProductListPerCustomer myPlpc = new ProductListPerCustomer();
				myPlpc.setCustomerID(uniqueitem.getCustomer().getID());
				myPlpc.setProduct(uniqueitem.getProduct());
				myPlpc.setSizeDefinition(uniqueitem.getSizeDefinition());
				myPlpc.setFinishingMethod(uniqueitem.getFinishingMethod());
				
				if(uniqueitem instanceof UniqueItemNonPool) {
					// When a wearer inventory exists, the price is looked up on its product and
					// size, not on the item's own.
					if (((UniqueItemNonPool)uniqueitem).getWearerInventory() != null) {
						WearerInventory wearerInv = ((UniqueItemNonPool)uniqueitem).getWearerInventory();
						pdWearerInventory.load(wearerInv);
						
						myPlpc.setProduct(wearerInv.getProduct());
						myPlpc.setSizeDefinition(wearerInv.getSizeDefinition());					
					}					
				}
				
				
				price = pdPrices.findPriceForPriceLists(3, prices, myPlpc, currentDate, false);				

				// A custom amount is used as it is. Otherwise the residual value is a percentage
				// of the replacement price, rounded to the currency's decimals when the item has a
				// currency.
				if (dto.getEnteredPercentage().isCustomAmount()) {
					rag.setResidualValue(dto.getEnteredPercentage().getAmount());
				} else {
					// round residual value based on the item currency
					if (price != null) {
						double residualValue = (uniqueitem.getUniqueItemFixedInfo() != null && uniqueitem.getUniqueItemFixedInfo().getCurrency() != null)
								? dto.getEnteredPercentage().getRoundedAmount(price.getPrice(), uniqueitem.getUniqueItemFixedInfo().getCurrency().getDecimals())
								: dto.getEnteredPercentage().getAmount(price.getPrice());

						rag.setResidualValue(residualValue);
					}

					// With residual-value history on, the scheme calculation overrides the
					// percentage-based value. resV[0] holds the amount and resV[1] holds the
					// percentage used further down.
					if (hasResidualValueHistory) {
						long resValueSchemeID = pdProductListPerCustomer.getResidualValueSchemeID(myPlpc.getCustomer().getID(), myPlpc.getProduct().getID(), myPlpc.getSizeDefinition().getID(), myPlpc.getFinishingMethod().getID());
						myPlpc.setResidualValueScheme(new ResidualValueScheme(resValueSchemeID));
						resV = calculateResidualValue(myPlpc, uniqueitem, price!=null?price.getPrice():0);
						rag.setResidualValue((Double) resV.get(0));
					}
				}
			} catch(Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}else if ( uniqueitem.getLeaseWeeks() != null ) {
			//contract uniqueitem
			rag.setResidualValue(uniqueitem.getResidualValueAmount());
		}
		rag.setHistReplacementPriceFirstUse(uniqueitem.getUniqueItemFixedInfo().getHistReplacementPriceFirstUse());
		rag.setHistReplacementPriceLastUse(uniqueitem.getUniqueItemFixedInfo().getHistReplacementPriceLastUse());
		
		// With no price found, the percentage is worked out against a replacement price of 0.
		double replacePrice = 0; 
		if (price!=null)
			replacePrice = price.getPrice();
		
		rag.setResidualValuePercentage(dto.getEnteredPercentage().getPercentage(replacePrice));
		// Leased items are always charged. Other items are charged only when the reason code or
		// rag reason asks for it and the item is not customer-owned. The grade rule is met when
		// grade charging is off, when the product is not new-only, or when the grade is new.
		if (uniqueitem.getLeaseWeeks() != null)
			rag.setResValueCharged(1);
		else if ((rag.getReasonCode().isChargeResidualValue() || ragReason.isChargeResidualValue()) && !uniqueitem.isCustomerOwned() && (getChargeResValueForGrade() == 0 || !dto.getPLPC().isChargeResValueNewOnly() || dto.getQualityGrade().isNewGarment()))
			rag.setResValueCharged(1);
		else rag.setResValueCharged(0);
		
		long transactionTypeID;
		// Previous status 70 picks its own transaction type: 47 for a single rag or 48 for a rag
		// batch. Other statuses give 42 or 43. Any plant process overrides both with 45.
		if (!forRagBatch) {
			if (uniqueitem.getPrevStatus() != null && "70".equals(uniqueitem.getPrevStatus().getCode()))
				transactionTypeID = 47L;
			else transactionTypeID = 42L;
		} else if (uniqueitem.getPrevStatus() != null && "70".equals(uniqueitem.getPrevStatus().getCode()))
			transactionTypeID = 48L;
		else transactionTypeID = 43L;

		if (this.plantProcess != null)
			transactionTypeID = 45L;
		
		Scan scan;
		// With a plant process, the scan is made with no user session, and it takes the business
		// unit from the item.
		if (this.plantProcess == null) {
			scan = uniqueitem.makeScan(getSession().toUserSession(), transactionTypeID);
		} else {
			scan = uniqueitem.makeScan(null, transactionTypeID);
			scan.setBusinessUnit(uniqueitem.getBusinessUnit());
		}
		
		// Every rag scan gets item status 40. The issue date is cleared only for single rags, not
		// for batches.
		scan.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale())));
		if (!forRagBatch) {
			scan.setIssueDate(null);
		}
		scan.setDaysLate(0);
		//we use the reasoncode selected in the dialog first before taking the uniqueitem's reasoncode
		scan.setReasonCode(dto.getReasonCode() == null? uniqueitem.getUniqueItemFixedInfo().getReasonCode() : dto.getReasonCode());
		scan.setRoute(null);
		
		scan.setCustomerOwned(uniqueitem.isCustomerOwned());

		// The flag options must be loaded before updateFlagsList narrows the dialog flags to the
		// ReturnToStock options.
		getFlagsForMultipleDialogs();
		updateFlagsList(uniqueitem, dto.getScanFlags(), flagOptionsPerDialog.get("ReturnToStock"));		
		
		scan.setAllFlags(dto.getScanFlags());
		
		if (uniqueitem.getCustomer() != null)
			uniqueitem.getCustomer().setCurrency(pdCustomer.getCustomerCurrency(uniqueitem.getCustomer().getID()));
		
		OutOfCirculationHistory history = null;
		
		// The history takes rag.getResidualValue, so it must be built after the residual value
		// above has been set.
		history = makeOutOfCirculationHistory(uniqueitem, ragReason, dto.getEnteredPercentage(), dto.getCalculatedPercentage(), dto.getNormLifeTime(), price, dto.getSize(),forRagBatch,pool,rag.getResidualValue(), dto.getPLPC(), dto.getQualityGrade());
		if (hasResidualValueHistory && resV != null)
			history.setAmount((Double) resV.get(0));
		
		// the quality grade from the dialog is an input grade, not an output grade, so it is not kept on the history
		if (history != null) {
			history.setQualityGrade(null);

			// keep reference to the given invoice header
			if (invoiceHeaderID != -1) {
				history.setInvoiceHeaderID(invoiceHeaderID);
			}

			// Plant-process rags record all percentages as 0.
			if (plantProcess != null) {
				history.setTheoreticalPercentage(0);
				history.setEnteredPercentage(0);
				history.setToBeChargePercentage(0);
			}
		}
		
		if (pool == false) {
			if(uniqueitem instanceof UniqueItemNonPool) {
				// The flags are looked up by fixed position in flagsFromCache, so that list must
				// hold at least three entries.
				Flag flagReplacement = flagsFromCache.get(AUTOMATICFLAG_REPLACEMENT);
				Flag flagDecrease = flagsFromCache.get(AUTOMATICFLAG_RETURNTOSTOCK_DECREASE_MAX_INV);
				Flag flagAutoDecrease = flagsFromCache.get(AUTOMATICFLAG_RETURNTOSTOCK_AUTOMATIC_DECREASE_MAX_INV);
				
				ArrayList activeFlags = pdUniqueItemFlag.loadAll(uniqueitem.getID(), true);
				ArrayList allFlags = pdUniqueItemFlag.loadAll(uniqueitem.getID(), false);
				
				Date lossChargeDate = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getLossChargeDate();
				InvoiceLineProduct lossChargeInvoiceLine = ((UniqueItemNonPool)uniqueitem).getWearerInventory().getLossChargeInvoiceLine();

				Date lossChargeDateUI = uniqueitem.getUniqueItemFixedInfo().getLossChargeDate();
				InvoiceLineProduct lossChargeInvoiceLineUI = uniqueitem.getUniqueItemFixedInfo().getLossChargeInvoiceLine();
				
				// The invoice date comes from the wearer inventory's loss charge line first, then
				// from the item's own. It stays null when neither line has a positive ID.
				Date invoiceDate = null;
				if (lossChargeInvoiceLine != null && lossChargeInvoiceLine.getID() > 0) {
					invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLine.getID());
				} else if (lossChargeInvoiceLineUI != null && lossChargeInvoiceLineUI.getID() > 0) {
					invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLineUI.getID());
				}

                int settingRouteReturnReduction = (AppServer.getInstance()).getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ROUTERETURNITEMREDUCTION");

                // The wearer inventory is updated when there is no previous status. With setting
                // 1, it is updated when the current status is not 80. With setting 0, it is
                // updated when the previous status is neither 70 nor 25.
                if( (uniqueitem.getPrevStatus() == null) ||
                    ((settingRouteReturnReduction == 1) && (uniqueitem.getStatus() != null) && ("80".equals(uniqueitem.getStatus().getCode()) == false)) ||
                    ((settingRouteReturnReduction == 0) && (uniqueitem.getPrevStatus() != null) && ("70".equals(uniqueitem.getPrevStatus().getCode()) == false) && ("25".equals(uniqueitem.getPrevStatus().getCode()) == false)) ) {

                    // A credit is created only for loss-charged items inside the grace period. For
                    // example, 4 grace weeks allow up to 28 days after the loss charge date, or
                    // after the invoice date when no loss charge date is set. A grace period of 0
                    // or less never gives a credit.
                    if (((UniqueItemNonPool)uniqueitem).isChargedForLoss() && weeksGracePeriod > 0 &&
                        // the inventory credit is only created within the loss grace period
                        ( ( (lossChargeInvoiceLine != null && lossChargeInvoiceLine.getID() != 0) &&
                            ((lossChargeDate == null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate, 7 * weeksGracePeriod), currentDate) >= 0) ||
                             (lossChargeDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDate, 7 * weeksGracePeriod), currentDate) >= 0))
                          ) ||
                          ( (lossChargeInvoiceLineUI != null && lossChargeInvoiceLineUI.getID() != 0) &&
                            ((lossChargeDateUI == null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate, 7 * weeksGracePeriod), currentDate) >= 0) ||
                             (lossChargeDateUI != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDateUI, 7 * weeksGracePeriod), currentDate) >= 0))
                          )
                        )
                       ) {
                        // Settlement runs make their own credits, so none is created here in that
                        // case.
                        if (!fromSettlement) {
                            long wicID = createUpdateWearerInventoryCredit(uniqueitem, ((UniqueItemNonPool)uniqueitem).getWearerInventory(),
                                    ((UniqueItemNonPool) uniqueitem).isFreeExtraGarment(), 1, 0);
                            if (forReturnToStock) {
                                if (lossChargeInvoiceLineUI != null && lossChargeInvoiceLineUI.getID() != 0)
                                    rag.setLossChargeInvoiceLineID(lossChargeInvoiceLineUI.getID());
                                rag.setWearerInventoryCreditID(wicID);
                            }
                        }
                    }
                    pdWearerInventory.updateWearerInventoryForReturnToStock(uniqueitem.getID(),
                            flagReplacement != null && allFlags != null && allFlags.contains(new UniqueItemFlag(flagReplacement.getID())),
                            flagDecrease != null && activeFlags != null && activeFlags.contains(new UniqueItemFlag(flagDecrease.getID())),
                            flagAutoDecrease != null && activeFlags != null && activeFlags.contains(new UniqueItemFlag(flagAutoDecrease.getID())),
                            dto.getAction() == 2);

                    // The locker stays connected when the UNFCUSTOM module is present.
                    if (!AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM)) {
                        disconnectLocker(((UniqueItemNonPool) uniqueitem).getWearerEmployment());
                    }
                }
				
				// stop the temporary rent, ending it on the date the item is returned
				contractService.setTemporaryRentStopEndDate(uniqueitem, currentDate);
				
				updateUniqueItemSubstitute(uniqueitem);
			}
		}
		
		if ((hasBundleSort) && pool) {
			pdBundleSortBox.deleteBundleSortBoxContentForRag(uniqueitem.getID());
		}
		
		// The ragged item must exist before the OR pack rag contents that refer to it are created.
		// It must also exist before the cleanroom batch update.
		pdRaggedItem.create(rag);
		
		if (alUOPC != null) {
			Iterator it = alUOPC.iterator();
			while (it.hasNext()) {
				UniqueORPackUniqueContents uopuc = (UniqueORPackUniqueContents)it.next();
				UniqueORPackRagContents uoprc = new UniqueORPackRagContents(uopuc.getID());
				uoprc.setRaggedItem(rag);
				uoprc.setUniqueORPackContents(uopuc.getUniqueORPackContents());
				pdUniqueORPackRagContents.create(uoprc);
			}
		}
		
		// The unique contents are deleted only after they have been copied into rag contents.
		pdUniqueORPackUniqueContents.deleteUniqueORPackUniqueContents(uniqueitem.getID());
		
		if (hasVariableServices && history!=null) { 
			isCustomerOwned = history.isCustomerOwned();
			if (history.getUniqueItem() != null)
			{
				isCustomerOwned = pdUniqueItem.isUniqueItemCOG(uniqueitem.getID());
			}
		}
		
		// The web service transaction is created before the item is removed. Its scan ID is filled
		// in once the scan exists.
		long webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueitem, "D", -1);
		
		if (hasCleanroomBatches || hasCleanroom) {
			updateCleanroomBatchContentForUniqueItem(uniqueitem, rag);
		}
		// From here on the unique item row is gone. Only the in-memory object is used after this
		// point.
		pdUniqueItem.remove(uniqueitem.getID());

		// For smart barcodes, a scan timestamp that clashes with a stored scan for the same
		// primary ID and business unit is moved to 30 seconds past the latest stored one. For
		// example, if stored scans end at 10:00:00, the new scan gets 10:00:30.
		if (isSmartBarcode(uniqueitem.getPrimaryID())) {
			List<Long> listOfScanTimestampsToLongForID = pdScan.getListOfScanTimestampsToLongForID(scan.getPrimaryID(), scan.getBusinessUnit().getID());
			//lets check if we have scans in the DB already for this primary ID
			if (!listOfScanTimestampsToLongForID.isEmpty()) {
				//if in the DB we already have a scan with this primary ID lets check if scan timestamp conflicts with the current scan
				long currentScanTimestampToLong = ABSDateUtils.fromTimestampToLong(scan.getScanTimestamp());
				if (listOfScanTimestampsToLongForID.contains(currentScanTimestampToLong)) {
					logger.info("Scan with primary ID: " + scan.getPrimaryID() + " with BU: " + scan.getBusinessUnit().getID() + " has scan timestamp = " + scan.getScanTimestamp());
					logger.info("Scan timestamps already in the DB: " + listOfScanTimestampsToLongForID.stream().map(String::valueOf).collect(Collectors.joining(",")));

					//We need to take the maximum scan greatest timestampLong value, for the same barcode (mlsdn) in the scan Table, and then add 30 sec
					LongSummaryStatistics collect = listOfScanTimestampsToLongForID.stream().collect(Collectors.summarizingLong(Long::longValue));
					long maxScanTimestampToLong = collect.getMax();

					scan.setScanTimestamp(Timestamp.from(ABSDateUtils.fromLongToTimestamp(maxScanTimestampToLong).toInstant().plusSeconds(30))); //add 30 secs

					logger.info("Increased scan timestamp: " + scan.getScanTimestamp() + " for scan primary ID: " + scan.getPrimaryID());
				}
			}
		}

		pdScan.create(scan);
		
		pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());
		
		pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueitem.getID(), -1, isCustomerEUT);
		
		if (history!=null && history.getCustomer()!=null) {
			// OOCH consolidation rules against an existing history record
			boolean hasAUSCustom = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
			OutOfCirculationHistory existingHistory = null;
			// With AUSCUSTOM and an existing history that has a rag reason,
			// allowCreateAndCancelOOCH decides the outcome. Index 1 cancels the old record by
			// setting its status to 2. Index 0 allows the new record to be created.
			if (hasAUSCustom) {
				existingHistory = pdOutOfCirculationHistory.findOutOfCircForUniqueItem(getSession().getCurrentBusinessUnit().getID(), uniqueitem.getPrimaryID());
				if (existingHistory != null && existingHistory.getRagReason() != null) {
					RagReason ragReasonOOCH = existingHistory.getRagReason();
					pdRagReason.loadInfo(ragReasonOOCH);
					ReasonCode reasonCodeOOCH = existingHistory.getReasonCode();
					pdReasonCode.loadInfo(reasonCodeOOCH);

					String[] typesOfCharges = new String[]{"Replacement", "Ruin", "Abuse"};
					String driverSelected = driverOrStockroomSelection(typesOfCharges, ragReasonOOCH, reasonCodeOOCH);
					String stockroomSelected = driverOrStockroomSelection(typesOfCharges, ragReason, dto.getReasonCode() == null ? uniqueitem.getUniqueItemFixedInfo().getReasonCode() : dto.getReasonCode());

					boolean[] createAndCancelOOCHrecord = allowCreateAndCancelOOCH(typesOfCharges, driverSelected, stockroomSelected, existingHistory.getStatus(), existingHistory.getInvoiceHeaderID());
					if (createAndCancelOOCHrecord[1]) {
						pdOutOfCirculationHistory.updateColumn("OutOfCirculationHistory", "STATUS", existingHistory.getID(), Integer.valueOf(2));
					}

					if (createAndCancelOOCHrecord[0]) {
						pdOutOfCirculationHistory.create(history);
					}
				}
			}

			// In every other case the new history is always created.
			if (!hasAUSCustom || existingHistory == null || existingHistory.getRagReason() == null) {
				pdOutOfCirculationHistory.create(history);
			}

			if(hasVariableServices && !pool){
				scanService.createRepairHistoryForVariableServices(true, history, isCustomerOwned);
			}
		}
		
		if (pool == false && plantProcess == null && uniqueitem instanceof UniqueItemNonPool) {
			WearerEmployment we = ((UniqueItemNonPool)uniqueitem).getWearerEmployment();
			pdWearerEmployment.loadRelatedInfo(we);
			
			if (we.getGarmentDispenser() != null) {
				pdWearerEmployment.createGDTransactionForReturnToStockOrRag(getSession().getCurrentBusinessUnit(), we, uniqueitem, dto.getSize(), dto.getQualityGrade(), true);
				
			}
			
			if(dto.isCreateWearerGarmBudgetTrans()) {
				ReturnToStockNonUIPO dtoDummy = new ReturnToStockNonUIPO();
				dtoDummy.setQuantity(1);
				createWearerBudgetTransaction(uniqueitem, dtoDummy, -1);
			}
		}else if(uniqueitem instanceof UniqueItemPool){
			createGarmentDispenserTransactionWNC(uniqueitem, 22);
		}
		
		boolean hasRentBasedOnReturnWeeks = false;
		hasRentBasedOnReturnWeeks = hasRentBasedOnReturnWeeks();
		
		boolean settlementActive = false;
		settlementActive = isSettlementActive();
		
		ProductListPerCustomer plpc = dto.getPLPC();
		// Return rent and minimum rent are charged only for non-pool, non-free-extra items whose
		// last issue date is before today, and only when settlement is not active.
		if (hasRentBasedOnReturnWeeks && !settlementActive && plpc!=null && plpc.getCustomer()!=null && plpc.getCustomer().getAllowChargeReturnRent()==1 && plpc.getCustomer().getReturnRentWeeks()>0 && !pool && uniqueitem instanceof UniqueItemNonPool && !((UniqueItemNonPool)uniqueitem).isFreeExtraGarment() 
				&& ABSDateUtils.compareSQLDates(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate) < 0)
			createUniqueItemReturnRent(uniqueitem, currentDate, false, plpc.getCustomer());	
		if (hasRentBasedOnReturnWeeks && !settlementActive && plpc!=null && plpc.getCustomer()!=null && plpc.getCustomer().getAllowChargeMinRent()==1 && plpc.getCustomer().getMinRentWeeks()>0 && !pool && uniqueitem instanceof UniqueItemNonPool && !((UniqueItemNonPool)uniqueitem).isFreeExtraGarment() 
				&& ABSDateUtils.compareSQLDates(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate) < 0)
			createUniqueItemReturnRent(uniqueitem, currentDate, true, plpc.getCustomer());
		if  (hasResidualValueHistory) {
			ResidualValueHistory rvh = new ResidualValueHistory();
			rvh.setUniqueItemLink(new UniqueItemLink(uniqueitem.getID()));
			if (uniqueitem.getCustomer() != null )
				rvh.setCustomerLink(new CustomerLink(uniqueitem.getCustomer().getID()));
			if (uniqueitem.getDepartment() != null )
				rvh.setDepartmentLink(new DepartmentLink(uniqueitem.getDepartment().getID()));
			rvh.setDistributionPointLink(new DistributionPointLink(uniqueitem.getDistributionPointID()));
			if(uniqueitem instanceof UniqueItemNonPool) {
				WearerEmployment we = ((UniqueItemNonPool)uniqueitem).getWearerEmployment();
				if (we != null)
					rvh.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
			}
			if (uniqueitem.getProduct()!=null)
				rvh.setProductLink(new ProductLink(uniqueitem.getProduct().getID()));
			if (uniqueitem.getSizeDefinition()!=null)
				rvh.setSizeDefinitionLink(new SizeDefinitionLink(uniqueitem.getSizeDefinition().getID()));
			rvh.setFinishingMethod(uniqueitem.getFinishingMethod());
			long now = System.currentTimeMillis();
			rvh.setCalculationDate(new Timestamp(now));
			
			if (dto.getTransactionType() == 3) {
				rvh.setTransactionType(3);
			} else rvh.setTransactionType(4);
			
			rvh.setYear(ABSDateUtils.getYearNumberOfWeek(new Date(now)));
			rvh.setWeek(ABSDateUtils.getWeekNumber(new Date(now)));
			
			ResidualValueScheme rvs = plpc!=null?plpc.getResidualValueScheme():null;
			if (rvs != null) {
				rvh.setResidualValueScheme(rvs);
				pdResidualValueScheme.load(rvs);
				rvh.setResidualValueSchemeCode(rvs.getCode());
				rvh.setBaseCalculationWeeks(rvs.getCalculationWeeks());
				rvh.setReplacementPriceType((byte) rvs.getReplacementPriceType());
				int age = 0;
				
				//we will use calculation basis to understand based on which value we will find the proper calculation definition
				int ageInWeeks = (int) Math.ceil((uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()+ABSDateUtils.getDaysBetween(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis())))/7.0);
				if (rvs.getCalculationBasis()==1) {
					
					age = ageInWeeks;
				}
				else
					age = uniqueitem.getWashesTotal();
				
				rvh.setCalculationBasis(rvs.getCalculationBasis());
				ResValSchemeDefinition def = rvs.getProperDefinition(age); 
				if (def != null) {
					rvh.setResValSchemeDefinition(def);
					rvh.setDefinitionType((byte) def.getDefinitionType());
					rvh.setStartRange(def.getRangeStart());
					rvh.setEndRange(def.getRangeEnd());
					rvh.setStartPercentage(def.getStartPercentage());
					rvh.setEndPercentage(def.getEndPercentage());
					rvh.setFixedPercentage(def.getFixedPercentage());
				}

				double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueitem.getUniqueItemFixedInfo());
				rvh.setReplacementPrice(replacementPrice);
				rvh.setResidualValueAmount(dto.getEnteredPercentage().getAmount(0));
				rvh.setResidualValuePercentage(dto.getEnteredPercentage().getPercentage(replacementPrice));
				rvh.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
				// This line reads history without a null check, so it relies on
				// makeOutOfCirculationHistory returning a history whenever a scheme is present.
				rvh.setCalculationWeeks(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
				
				// Basis 3 counts only the current issue's weeks and takes the percentage from
				// resV[1]. That needs the residual-value calculation above to have run.
				if (rvs.getCalculationBasis() == 3)
				{
					rvh.setWeeksInCirc(history.getWeeksInUseThisIssue());
					rvh.setResidualValuePercentage((Double) resV.get(1));
				}
				else
					rvh.setWeeksInCirc(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
				
				// Weeks on stock round up. For example, 10 days gives 2 weeks.
				rvh.setWeeksOnStock((int) ABSNumberUtils.roundUp(uniqueitem.getUniqueItemFixedInfo().getDaysInStockPrevious()/7.0));
				
				rvh.setWashes(uniqueitem.getWashesTotal());
				pdResidualValueHistory.create(rvh);
			}
		}
	}
}
