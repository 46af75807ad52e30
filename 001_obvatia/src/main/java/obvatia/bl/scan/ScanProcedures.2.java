package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class ScanProcedures extends ScanProcesses {
	
	/**
	 * Returns one unique item to stock: resets its status and stay, records out-of-circulation
	 * history when it came from a customer, removes routes, flags and delivery scans, and books
	 * stock, rent and dispenser follow-ups. Throws when a smart barcode item has no usable rag
	 * reason setting.
	 */
	public void returnToStockUniqueItem(
			ReturnToStockUIPO dto)
			throws ServerArchipelException {
		UniqueItem uniqueitem;
		ProductListPerCustomer plpc;
		boolean isCustomerOwned = false;
		boolean hasResidualValueHistory = false;
		String dbCode = "";
		boolean hasJSGCustom = false;
		boolean isCustomerEUT = false;
		boolean hasCleanroomBatches = false;
		boolean hasCleanroom = false;
		boolean hasVariableServices = false;

		
		// Emblems are detached before any other change to the item.
		detachEmblems(dto.getUniqueItem(), null);
	
		int settingOutOfCircHistOpn = 0;
		// A missing or unreadable OUTOFCIRCHISTORYTOPN setting is logged only and treated as 0, so
		// the return still goes ahead.
		try {
			settingOutOfCircHistOpn = AppServer.getInstance().getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(),
					"OUTOFCIRCHISTORYTOPN");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting") +
					"OUTOFCIRCHISTORYTOPN");
			settingOutOfCircHistOpn = 0;
		}
		
		hasResidualValueHistory = (AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY));
		hasJSGCustom = (AppServer.getInstance().hasModule(ABSModules.JSGCUSTOM));
		dbCode = AppServer.getInstance().getDatabaseCode();
        // The database code is compared case-insensitively; only EUT, EUP and URM count as an EUT
        // customer here.
        isCustomerEUT = "EUT".equalsIgnoreCase(dbCode) || "EUP".equalsIgnoreCase(dbCode) || "URM".equalsIgnoreCase(dbCode);
        hasVariableServices = AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
		hasCleanroomBatches = AppServer.getInstance().hasModule(ABSModules.CLEANROOMBATCHES);
		hasCleanroom = AppServer.getInstance().hasModule(ABSModules.CLEANROOM);
		
		uniqueitem = dto.getUniqueItem();
		plpc = dto.getPLPC();
		
		
		// Customer-owned status is read before the item is changed, because the repair history for
		// variable services near the end needs the value the item had on arrival.
		if(hasVariableServices) isCustomerOwned = pdUniqueItem.isUniqueItemCOG(uniqueitem.getID());
		// For EUT databases a delivery scan is created first, so that the item has one before the
		// return is booked.
		if (isCustomerEUT) createDeliveryScanBeforeReturnToStockUniqueItem(uniqueitem, -1L);
		
		pdUniqueItem.updateORPackStatus(uniqueitem);

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		long transactionTypeID = 0;
		
		Date currentDate = new Date(System.currentTimeMillis());
		
		WearerEmployment we;
		boolean pool = false;
		BusinessUnit oldBusinessUnit;
		if (uniqueitem.getPoolItem() == 1) {
			pool = true;
		}

		// The business unit is kept before it is overwritten, because the history "for" business
		// unit and the garment dispenser transaction both need the unit the item belonged to.
		oldBusinessUnit = uniqueitem.getBusinessUnit();
		
		/** 
		 * For products with passive stock and setting "OverAllUniqueGarmentID"
		 * set the Business Unit to the BU which manages the stock room
		 */
		if (uniqueitem.getProduct().isRecordPassiveStock()
				&& AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) {
			DTOBusinessUnit managedbyBusinessUnit = pdStockRoom
					.getManagedByBUForStockRoom(uniqueitem.getUniqueItemFixedInfo()
							.getStockRoomLocation().getStockRoom().getID());
			uniqueitem.setBusinessUnit(new BusinessUnit(managedbyBusinessUnit.getID()));
		} else {
			uniqueitem.setBusinessUnit(getSession().getCurrentBusinessUnit());
		}

		// The previous status must be saved before the status becomes "10", because the
		// transaction type, history, web service, rent and dispenser steps below all branch on the
		// previous status code.
		uniqueitem.setPrevStatus(uniqueitem.getStatus());
		uniqueitem.setStatus(getStatus("10"));
		uniqueitem.setStatusChangeDate(timestamp);
		uniqueitem.setPrevStay(uniqueitem.getStay());
		uniqueitem.setStayChangeDate(timestamp);
		uniqueitem.setStay(new Stay(AppServer.getInstance().getStayID(1, 10,
				getSession().getLocale())));

		// A lease of 0 weeks is stored as null, so it takes the non-lease branches below.
		if (uniqueitem.getLeaseWeeks() != null
				&& uniqueitem.getLeaseWeeks().intValue() == 0) {
			uniqueitem.setLeaseWeeks(null);
		}
		
		// The previous status decides the transaction type: "30" gives 16, "25" or "10" gives 412,
		// "70" gives 18 and anything else gives 15.
		if (uniqueitem.getPrevStatus().getCode().equals("30")) // location unknown
		{
			transactionTypeID = 16; // return to stock from location unknown
		} else if (uniqueitem.getPrevStatus().getCode().equals("25")
				|| uniqueitem.getPrevStatus().getCode().equals("10")) {
			transactionTypeID = 412; // return to stock from ready for stock
										// transaction
		} else if (uniqueitem.getPrevStatus().getCode().equals("70")) // to
																		// repair
		{
			transactionTypeID = 18; // return to stock
		} else {
			transactionTypeID = 15; // return to stock
		}

		Scan scan = uniqueitem.makeScan(getSession().toUserSession(),
				transactionTypeID);

		scan.setIssueDate(null);
		scan.setDaysLate(0);
		scan.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		scan.setRoute(null);
		scan.setCustomerOwned(uniqueitem.isCustomerOwned());

		// The replacement price is used by the history amount, the residual value percentage and
		// the residual value amount.
		double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueitem.getUniqueItemFixedInfo());
		ArrayList residualValue = null;
		
		// residualValue is filled only when the scheme's calculation basis is 3. Every later read
		// of residualValue.get(0) is guarded by the same condition.
		if (hasResidualValueHistory && plpc != null) {
			ResidualValueScheme rvs = plpc.getResidualValueScheme();
			if (rvs.getCalculationBasis() == 3)
				residualValue = calculateResidualValueActualWeeksInUse(rvs, uniqueitem, replacementPrice, null, true, true);
		}
		OutOfCirculationHistory history = null;

		// History is written only for items that have a customer and did not come from status "25"
		// or "10", which are already in stock.
		if (uniqueitem.getCustomer() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("25") && 
				!uniqueitem.getPrevStatus().getCode().equals("10")) {
			history = new OutOfCirculationHistory();
			history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
			history.setForBusinessUnit(oldBusinessUnit);
			history.setUniqueItem(uniqueitem);
			history.setOutOfCircDate(timestamp);
			history.setInCircDate(uniqueitem.getUniqueItemFixedInfo()
					.getFirstIssueDate());
			history.setReasonCode(uniqueitem.getUniqueItemFixedInfo()
					.getReasonCode());
			history.setQuantity(1);
			Calendar calendar = ABSCalendar.getInstance();
			history.setOutOfCircYear(ABSDateUtils
					.getYearNumberOfWeek(calendar.getTime()));
			history.setOutOfCircWeek(ABSDateUtils.getWeekNumber(calendar
					.getTime()));
			history.setOutOfCircDay(ABSDateUtils
					.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
			// Days are turned into whole weeks by rounding, for example 10 days / 7 = 1.43, which
			// gives 1 week.
			history.setWeeksInUsePrevIssue((int) (ABSNumberUtils
					.round(uniqueitem.getUniqueItemFixedInfo()
							.getDaysInCircPrevIssue() / 7d, 0)));
			history.setWeeksInUseThisIssue((int) (ABSNumberUtils
					.round(ABSDateUtils.getDaysBetween(uniqueitem
							.getUniqueItemFixedInfo().getLastIssueDate(),
							currentDate) / 7d, 0)));
			history.setNormLifeTime(dto.getNormLifeTime());
			history.setEndDateFullRent(uniqueitem.getUniqueItemFixedInfo()
					.getEndDateFullRent());
			// Leased items keep their residual value as the theoretical percentage and have no
			// entered or charged percentage.
			if (uniqueitem.getLeaseWeeks() == null) {
				history.setTheoreticalPercentage(dto.getCalculatedPercentage());
				history.setEnteredPercentage(dto.getEnteredPercentage()
						.getEnteredPercentage());
				history.setToBeChargePercentage(dto.getEnteredPercentage()
						.getPercentage(replacementPrice));
			} else {
				history.setTheoreticalPercentage(uniqueitem.getResidualValue());
				history.setEnteredPercentage(0.0);
				history.setToBeChargePercentage(0.0);
			}

			history.setRagReason(null);
			if (!pool) {
				history.setCustomer(uniqueitem.getCustomer());
			} else {
				if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
					history.setCustomer(((UniqueItemPool) uniqueitem)
							.getDistributionPoint().getDepartment()
							.getCustomer());
				} else if (((UniqueItemPool) uniqueitem)
						.getLastDistributionPointLink() != null) {
					history.setCustomer(((UniqueItemPool) uniqueitem)
							.getLastDistributionPointLink().getDepartmentLink()
							.getCustomerLink().getCustomer());
				} else
					history.setCustomer(uniqueitem.getRelatedCustomer());
			}

			// Status 4 is used for leased items. Status 1 is used when the reason code does not
			// charge residual value, a loss charge date exists, the item is customer owned, or
			// only new grades may be charged and the grade is not new. Every other case gets
			// status 0.
			if (uniqueitem.getLeaseWeeks() != null) {
				history.setStatus(4);
			} else if ((history.getReasonCode() != null
					&& !history.getReasonCode().isChargeResidualValue())
					|| ((pool == false)
							&& ((((UniqueItemNonPool) uniqueitem).getWearerInventory().getLossChargeDate() != null)
									|| (uniqueitem.getUniqueItemFixedInfo()
											.getLossChargeDate() != null)))
					|| uniqueitem.isCustomerOwned()
					|| (getChargeResValueForGrade() != 0 && plpc != null
							&& plpc.isChargeResValueNewOnly() && !dto
							.getQualityGrade().isNewGarment())) {
				history.setStatus(1);
			} else {
				history.setStatus(0);
			}

			if (pool == false) {
				history.setWearerEmployment(((UniqueItemNonPool) uniqueitem)
						.getWearerEmployment());
				history.setDistributionPoint(((UniqueItemNonPool) uniqueitem)
						.getWearerEmployment().getDistributionPoint());
			} else {
				history.setWearerEmployment(null);
				if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
					history.setDistributionPoint(((UniqueItemPool) uniqueitem)
							.getDistributionPoint());
				} else if (((UniqueItemPool) uniqueitem)
						.getLastDistributionPointLink() != null) {
					history.setDistributionPoint(((UniqueItemPool) uniqueitem)
							.getLastDistributionPointLink()
							.getDistributionPoint());
				} else if (uniqueitem.getRelatedCustomer() != null) {
					history.setDistributionPoint(new DistributionPoint(
							pdCustomer
									.getLastDistibutionOfLastDepartment(uniqueitem
											.getRelatedCustomer().getID())));
				}
			}

			history.setInvoiceHeaderID(0);
			history.setProduct(uniqueitem.getProduct());
			history.setSizeDefinition(dto.getSize());
			history.setWorkstationCode(getSession().getWorkstationCode());
			history.setCustomerOwned(uniqueitem.isCustomerOwned());
			history.setCustomerRelated(uniqueitem.getRelatedCustomer() != null);
			history.setQualityGrade(uniqueitem.getUniqueItemFixedInfo()
					.getQualityGrade());
			// A custom amount is used as given. With neither the residual value history module nor
			// JSGCUSTOM the amount is 0. Otherwise the amount is the entered percentage of the
			// replacement price, rounded to the customer currency decimals.
			if (dto.getEnteredPercentage().isCustomAmount()) {
				history.setAmount(dto.getEnteredPercentage().getAmount());
				history.setResidualValue(replacementPrice);
			} else if (!hasResidualValueHistory && !hasJSGCustom) {
				history.setAmount(0d);
			} else {
				history.setResidualValue(replacementPrice);
				// The customer currency is loaded on demand, because its decimals are needed for
				// rounding.
				if (uniqueitem.getCustomer().getCurrency() == null) {
					uniqueitem.getCustomer().setCurrency(
							pdCustomer.getCustomerCurrency(uniqueitem
									.getCustomer().getID()));
				}

				history.setAmount(dto.getEnteredPercentage().getRoundedAmount(
						replacementPrice, uniqueitem.getCustomer()
								.getCurrency().getDecimals()));
				if (hasResidualValueHistory && plpc != null) {
					ResidualValueScheme rvs = plpc.getResidualValueScheme();
					if (rvs.getCalculationBasis() == 3) {
						history.setAmount((Double)residualValue.get(0));
					}
				}
				
				history.setCurrency(uniqueitem.getCustomer().getCurrency());
			}

			if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
				history.setStockRoom(uniqueitem.getUniqueItemFixedInfo()
						.getStockRoomLocation().getStockRoom());
				history.setRowCode(uniqueitem.getUniqueItemFixedInfo()
						.getStockRoomLocation().getRowCode());
				history.setLocationCode(uniqueitem.getUniqueItemFixedInfo()
						.getStockRoomLocation().getLocationCode());
				history.setAreaCode(uniqueitem.getUniqueItemFixedInfo()
						.getStockRoomLocation().getAreaCode());
			}

			history.setChargeType(1);
			history.setPrimaryID(uniqueitem.getPrimaryID());
			history.getCustomer().setScansOnDeliveryNote(
					pdCustomer.getScansOnDeliveryNoteForCustomer(history
							.getCustomer().getID()));
			// -1 is set only when the customer does not take back returned-to-stock items and the
			// setting is not 1; every other case gets -999.
			if (!history.getCustomer().isReturnedToStockItems()
					&& settingOutOfCircHistOpn != 1)
				history.setPackingNoteID(-1);
			else
				history.setPackingNoteID(-999);

			if (history.getCustomer() != null) {
				history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(
						history.getCustomer().getID(), 
						history.getProduct().getID(), 
						true, 
						false));
			} else {
				history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(
						-1L, 
						history.getProduct().getID(), 
						true, 
						false));
			}
		}
		
		// This call is made whether or not a history was built, so history may be null here.
		scanService.undoRagResidualValueHistory(uniqueitem, plpc, history, 
				dto.getTransactionType(), 
				dto.getEnteredPercentage(), 
				dto.getCalculatedPercentage());
		
		uniqueitem.setPlannedDeliveryDate(null);
		uniqueitem.setLastInScanDate(null);
		uniqueitem.setLastOutScanDate(null);
		uniqueitem.setLastScanDate(timestamp);

		// Pool items keep their current distribution point as the last link before it is cleared.
		// Non-pool items keep their wearer employment as the last link instead.
		if (pool == true) {
			if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
				((UniqueItemPool) uniqueitem)
						.setLastDistributionPointLink(new DistributionPointLink(
								((UniqueItemPool) uniqueitem)
										.getDistributionPoint().getID()));
			}

			((UniqueItemPool) uniqueitem).setDistributionPoint(null);
		} else {
			if (uniqueitem instanceof UniqueItemNonPool) {
				uniqueitem.setLastWearerEmploymentLink(new WearerEmploymentLink(
						((UniqueItemNonPool) uniqueitem).getWearerEmployment()
								.getID()));
			}
		}

		uniqueitem.setDeliveryFromStock(false);
		uniqueitem.setPoolItem(0);

		uniqueitem.getUniqueItemFixedInfo().setLastOnStockDate(currentDate);
		uniqueitem.getUniqueItemFixedInfo().setDaysInStockPrevious(0);
		// Days in circulation add up over issues, for example 20 previous days plus 15 since the
		// last issue gives 35.
		uniqueitem.getUniqueItemFixedInfo().setDaysInCircPrevIssue(
				uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()
						+ ABSDateUtils.getDaysBetween(uniqueitem
								.getUniqueItemFixedInfo().getLastIssueDate(),
								currentDate));

		// Without residual value history, -999 is stored unless a custom amount was entered.
		if (!hasResidualValueHistory) {
			uniqueitem.setResidualValueAmount(dto.getEnteredPercentage()
					.isCustomAmount() ? dto.getEnteredPercentage().getAmount()
					: -999);
		} else {
			if (plpc != null && plpc.getResetRvUponReissue() == 1) {
				uniqueitem.setResidualValueAmount(0d);
			} else {
				ResidualValueScheme rvs = plpc != null ? plpc
						.getResidualValueScheme() : null;
				if (rvs != null && rvs.getCalculationBasis() == 3) {
					uniqueitem.setResidualValueAmount((Double)residualValue.get(0));
				} else {
					// This is the calculated percentage of the price, for example 40 * 250 / 100 =
					// 100.
					uniqueitem.setResidualValueAmount(dto
							.getCalculatedPercentage()
							* replacementPrice
							/ 100);
				}
			}
			uniqueitem.setResidualValue(dto.getEnteredPercentage()
					.getPercentage(replacementPrice));
		}

		// Loaded flags are marked 'D' so the store call deletes them.
		ArrayList flags = pdUniqueItemFlag.loadAll(uniqueitem.getID(), false);
		if (flags != null) {
			Iterator it = flags.iterator();
			while (it.hasNext()) {
				UniqueItemFlag flag = (UniqueItemFlag) it.next();
				flag.setDbFlag('D'); // To remove flags after transaction
			}
			uniqueitem.setAllUniqueItemFlags(flags);
		}

		String prevStatusCode = uniqueitem.getPrevStatus().getCode();
		int settingRouteReturnReduction = AppServer.getInstance()
				.getIntSettingValue(
						getSession().getCurrentBusinessUnit().getPlant(),
						"ROUTERETURNITEMREDUCTION");
		// Wearer inventory and credit are updated only for non-pool items that really left
		// circulation. A previous status "80" is skipped when ROUTERETURNITEMREDUCTION is 1, and
		// "70" is always skipped.
		if (!pool
				&& uniqueitem instanceof UniqueItemNonPool
				&& !("25".equals(prevStatusCode) || "10"
						.equals(prevStatusCode))
				&& (settingRouteReturnReduction != 1 || !"80"
						.equals(prevStatusCode))
				&& (!"70".equals(prevStatusCode))) {
			long plpcID = pdProductListPerCustomer
					.getActiveProductListPerCustomerID(
							uniqueitem.getCustomer().getID(), uniqueitem
									.getProduct().getID(), uniqueitem
									.getSizeDefinition().getID(),
							uniqueitem.getFinishingMethod().getID());
			// When no price list line exists for the item's size, the star size is tried next.
			if (plpcID == 0) {
				plpcID = pdProductListPerCustomer
						.getActiveProductListPerCustomerID(uniqueitem
								.getCustomer().getID(), uniqueitem
								.getProduct().getID(), pdSizeDefinition
								.getSizeStarID(), uniqueitem
								.getFinishingMethod().getID());
			}
			createOrUpdateWearerInvAndInvCredit(uniqueitem, plpcID, dto
					.getAction(), currentDate);
		}

		if (dto.getReplacementWorkOrderID() > 0) {
			uniqueitem.setReplacementWorkOrder(new WorkOrder(dto
					.getReplacementWorkOrderID()));
		}

		// Do I have list of flags?
		if (uniqueitem.getAllUniqueItemFlags() != null &&
				!uniqueitem.getAllUniqueItemFlags().isEmpty()) {
			// if yes, then create new list and update db_flag attribute - set
			// it to 'D' to delete those items.
			ArrayList uiFlags = new ArrayList();
			Iterator iter = uniqueitem.getAllUniqueItemFlags().iterator();
			while (iter.hasNext()) {
				UniqueItemFlag flag = (UniqueItemFlag) iter.next();
				flag.setDbFlag('D');
				uiFlags.add(flag);
			}

			// set the new list of unique item flags with db_flag = 'D' to
			// corresponding unique item
			uniqueitem.setAllUniqueItemFlags(uiFlags);
		}

		updateUniqueItemPurchaseInfoForIssuePoolItemOrReturnToStock(-1, uniqueitem);

		// The item must be stored before the cleanroom, scan, route and history records are
		// written.
		pdUniqueItem.store(uniqueitem);

		if (hasCleanroomBatches || hasCleanroom) {
			// Update cleanroom batch content for the returned item
			updateCleanroomBatchContentForReturnedToStockItem(uniqueitem);
		}

		if (uniqueitem.getPrevStatus() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("25")
				&& !uniqueitem.getPrevStatus().getCode().equals("10")) {
			// The web service transaction is created before the scan, and it receives the scan ID
			// once the scan exists.
			long webServiceTransactionID = pdUniqueItem
					.createWebServiceTransaction(uniqueitem, "D", -1L);
			
			UniqueItemRoute uir = new UniqueItemRoute(uniqueitem.getID());
			// A route that cannot be loaded is treated as no route.
			try {
				pdUniqueItemRoute.loadInfo(uir, false);
				uniqueitem.setUniqueItemRoute(uir);
			} catch (Exception e) {
				uniqueitem.setUniqueItemRoute(null);
			}

			if (uniqueitem.getUniqueItemRoute() != null) {
				pdUniqueItemRoute.remove(uniqueitem.getID());
			}
			if (pool == false) {
				pdUniqueItemNonPool.remove(uniqueitem.getID());
			}
			pdScan.create(scan);
			pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());
			pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueitem.getID(), -1, isCustomerEUT);
		}

		// The same history object is created twice: once with charge type 1, then again with
		// charge type 2 for the restocking fee. The status of the second record is 0 only when the
		// reason code and the customer both allow the fee.
		if (history != null) {
			pdOutOfCirculationHistory.create(history);
			history.setChargeType(2);

			boolean chargeCustomer = pdCustomer
					.isCustomerChargeRestockingFee(history.getCustomer()
							.getID());

			if (history.getReasonCode() != null
					&& history.getReasonCode().isChargeRestockingFee() && chargeCustomer) {
				history.setStatus(0);
			} else {
				history.setStatus(1);
			}

			pdOutOfCirculationHistory.create(history);
			if (hasVariableServices && !pool) {
				scanService.createRepairHistoryForVariableServices(false, history, isCustomerOwned);
			}
		}

		int value = ServerMgr.getInstance().checkForModuleAvailability(
				getSession().getCurrentBusinessUnit().getPlant().getCode(),
				ABSModules.MAG);

		// A value of 0 means the module is licensed. A value of 1 is only logged, and any other
		// value is ignored.
		if (value == 0) {
			if (uniqueitem.getProduct().isRecordPassiveStock()) {
				updateStockQuantityForReturnToStock(uniqueitem, transactionTypeID);
			}
		} else {
			if (value == 1) {
				ExceptionHandlerServer.handleWithLogOnly(
						new Exception(
								"Licence for stockroom has expired !"),
						"Licence stockroom");
			}
		}

		// garment dispenser
		if (!pool && uniqueitem instanceof UniqueItemNonPool
				&& !uniqueitem.getPrevStatus().getCode().equals("25")
				&& uniqueitem.getPrevStatus() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("10")) {
			we = ((UniqueItemNonPool) uniqueitem).getWearerEmployment();
			
			pdWearerEmployment.loadRelatedInfo(we);
			
			if (we.getGarmentDispenser() != null) {
				pdWearerEmployment.createGDTransactionForReturnToStockOrRag(
						oldBusinessUnit, 
						we, 
						uniqueitem, 
						dto.getSize(), 
						dto.getQualityGrade(), 
						false);
			}
			
			if (dto.isCreateWearerGarmBudgetTrans()) {
				ReturnToStockNonUIPO dtoDummy = new ReturnToStockNonUIPO();
				dtoDummy.setQuantity(1);
				
				createWearerBudgetTransaction(uniqueitem, dtoDummy, -1L);
			}
		} else {
			createGarmentDispenserTransactionWNC(uniqueitem, 21);
		}

		boolean hasRentBasedOnReturnWeeks = hasRentBasedOnReturnWeeks();
		boolean settlementActive = isSettlementActive();
		
		// Return rent is charged only before settlement, when the customer allows it with a
		// positive number of weeks, and only for non-free items issued before today.
		if (hasRentBasedOnReturnWeeks
				&& !settlementActive
				&& plpc != null
				&& uniqueitem.getPrevStatus() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("25")
				&& !uniqueitem.getPrevStatus().getCode().equals("10")
				&& plpc.getCustomer() != null
				&& plpc.getCustomer().getAllowChargeReturnRent() == 1
				&& plpc.getCustomer().getReturnRentWeeks() > 0
				&& !pool
				&& uniqueitem instanceof UniqueItemNonPool
				&& !((UniqueItemNonPool) uniqueitem).isFreeExtraGarment()
				&& ABSDateUtils.compareSQLDates(uniqueitem
						.getUniqueItemFixedInfo().getLastIssueDate(),
						currentDate) < 0) {
			createUniqueItemReturnRent(uniqueitem, currentDate, false, plpc
					.getCustomer());
		}
		
		// minimum rent
		if (hasRentBasedOnReturnWeeks
				&& !settlementActive
				&& plpc != null
				&& uniqueitem.getPrevStatus() != null
				&& !uniqueitem.getPrevStatus().getCode().equals("25")
				&& !uniqueitem.getPrevStatus().getCode().equals("10")
				&& plpc.getCustomer() != null
				&& plpc.getCustomer().getAllowChargeMinRent() == 1
				&& plpc.getCustomer().getMinRentWeeks() > 0
				&& !pool
				&& uniqueitem instanceof UniqueItemNonPool
				&& !((UniqueItemNonPool) uniqueitem).isFreeExtraGarment()
				&& ABSDateUtils.compareSQLDates(uniqueitem
						.getUniqueItemFixedInfo().getLastIssueDate(),
						currentDate) < 0) {
			createUniqueItemReturnRent(uniqueitem, currentDate, true, plpc
					.getCustomer());
		}

		// smart barcode items are ragged from stock with the configured rag reason
		if (isSmartBarcode(uniqueitem.getPrimaryID())) {
			String ssRagReasonStockSmartBC = ssRagReasonStockSmartBC();

			if (ssRagReasonStockSmartBC == null) {
				throw new ServerArchipelException(
						res.getString("msgErrorNoSsRAGREASONSTOCKSMARTBC"));
			}

			RagReason ragReason = pdRagReason.getRagReasonForCode(ssRagReasonStockSmartBC);

			if (ragReason == null) {
				throw new ServerArchipelException(
						res.getString("msgErrorNoSsRAGREASONSTOCKSMARTBC"));
			}

			ragUniqueItemFromStock(false, uniqueitem, ragReason, false, false,
					uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		}
	}
	
}
