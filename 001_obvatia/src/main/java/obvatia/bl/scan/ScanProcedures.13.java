package obvatia.bl.scan;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Service for scan procedures.
 */
@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

	public boolean attachMaxXXWashesFlag(long uiID, int scanType) throws ServerArchipelException, ScanException {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		if (currentUniqueItem == null) {
			throw new ScanException("Reconnected to server " + AppServer.getInstance().getHostName()
					+ ". Please scan again the item.");

		}
		/*
		 * Scan types -> 1 - INSCAN 2 - OUTSCAN 3 - OUT/ATTR 4 - IN/ATTR 5 - IN repair
		 * 6 - OUT repair 7 - DEMODIRTY 11 - AUTO/ATTR 13 - Lost&found 14 - Customer ID
		 * 15- Repair out 16 - ScanToRefresh 22 - TransferOutscan 52 - EXTWearerOutscan
		 */
		final int inscanAllowHourInterval = getInscanAllowHourInterval();
		final int outscanAllowHourInterval = getOutscanAllowHourInterval();
		// test whether it already has the automatic flag
		Flag flagMaxXXWashes = getAutomaticFlag(6);
		// Automatic flag 6 is the max-washes flag; without it configured no flag can be attached.
		if (flagMaxXXWashes == null) {
			// there's no flag defined
			return false;
		}
		// The flag is attached at most once per item; if it is already there, nothing is done.
		UniqueItemFlag uif = pdUniqueItemFlag.getUniqueItemFlag(currentUniqueItem.getID(), flagMaxXXWashes.getID());
		if (uif != null) {
			// already has this flag
			return false;
		}
		if (currentUniqueItem.getCustomer() == null) {
			// item has no customer
			return false;
		}
		// retrieve the current ProductListPerCustomer for this item
		// if there's no product list, there's no change to get the flag
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(
				new Date(System.currentTimeMillis()), currentUniqueItem, -1, false, true);
		if (plpc == null) {
			return false;
		}

		// get the number of washes of this unique item
		final int noOfWashesTotal = currentUniqueItem.getWashesTotal() + 1;
		// get the number of washes for special treatment
		final int plpcNoWashes = pdProductListPerCustomer.getNumberWashesSpecialTreatment(plpc.getID());
		// A zero or negative special-treatment limit means no flag and keeps the modulo below from
		// dividing by zero.
		if (plpcNoWashes <= 0) {
			return false;
		}
		boolean createUIFlag = true;
		final char countWashesAt = getCountWashesAt();
		switch (scanType) {
		// An inscan counts only when washes are counted at inscan, or when counted at outscan with
		// an inscan hour interval set and the item in stay 30.
		case 1:
			// if it was counted at outscan and the item is in stay 30 -> consider
			// this as inscan for this item
			if ((countWashesAt == 'I')
					|| (countWashesAt == 'O' && inscanAllowHourInterval > 0 && currentUniqueItem.getStay().getStayNr() == 30)) {
				// The wash count includes the current wash, so with a limit of 50 the flag is
				// attached at the 50th, 100th, 150th wash and so on.
				createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			} else {
				createUIFlag = false;
			}
			break;
		case 22:
		// A regular or transfer outscan counts when washes are counted at outscan, or when counted
		// at inscan with an outscan hour interval set and the item in stay 20.
		case 2:
			// if it was counted in inscan and this one is an regular outscan or transfer
			// outscan -> consider this as outscan for this item
			if ((countWashesAt == 'O') || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && currentUniqueItem
					.getStay().getStayNr() == 20)) {
				createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			} else {
				createUIFlag = false;
			}
			break;
		case 3:
		case 6:
		case 7:
		case 13:
		case 14:
		case 16:
			createUIFlag = false;
			break;
		// An inscan with attribution always checks the wash limit, whatever the counting point.
		case 4:
			createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			break;
		case 11:
		// Automatic attribution and external wearer outscan count at outscan only when the
		// treatment check is off.
		case 52:
			if ((getUseTreatmentCheck() == 0 && countWashesAt == 'O')
					|| (countWashesAt == 'I' && outscanAllowHourInterval > 0 && currentUniqueItem.getStay()
							.getStayNr() == 20)) {
				createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			} else {
				createUIFlag = false;
			}
			break;
		case 15:
			// if it was counted in inscan -> consider this as outscan for this item
			if ((countWashesAt == 'O') || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && currentUniqueItem
					.getStay().getStayNr() == 20)) {
				createUIFlag = (noOfWashesTotal % plpcNoWashes) == 0;
			} else {
				createUIFlag = false;
			}
			break;
		default:
			createUIFlag = false;
			break;
		}
		if (!createUIFlag) {
			// there's no match so return
			return false;
		}
		// attach the new flag
		uif = new UniqueItemFlag(flagMaxXXWashes, new Date(System.currentTimeMillis()), "");
		// The 'I' marker tells storeAll to insert this as a new flag row.
		uif.setDbFlag('I');
		ArrayList<UniqueItemFlag> flags = new ArrayList<UniqueItemFlag>();
		flags.add(uif);
		pdUniqueItemFlag.storeAll(currentUniqueItem.getID(), flags);
		return true;
	}

	/***
	 * Disconnect WearerEmployment from Locker -> loading from DB the current connected Locker to Wearer Employment
	 * 
	 * @param we
	 * @throws ServerArchipelException
	 */
	public void disconnectLocker(WearerEmployment we) throws ServerArchipelException {
		try {
			pdWearerEmployment.loadJustInfo(we);
			if (we.getLocker() == null) {
				return;
			}
			// The locker is released only when the employment has no circulating inventory left
			// and its inactive date is before the maximum date, that is an end date has been set.
			if (pdWearerInventory.countWearerInventoryWithCircInventory(we.getID()) == 0
					&& (ABSDateUtils.compareSQLDates(ABSDateUtils.getABSMaxDate(),
							pdWearerEmployment.getWearerDateInactive(we.getID())) > 0)) {
				Locker locker = we.getLocker();
				pdLocker.loadInfo(locker);
				// The locker is freed only when this is its last connected employment; shared
				// lockers stay in use and only this employment's link is removed.
				if (pdLocker.getNoOfConnectedEmployments(locker.getID()) == 1) {
					locker.setLockerStatus((short) 1);
					locker.setConnectedWearerEmp(null);
					pdLocker.store(locker);
				}
				// disconnect the Locker from WearerEmployment
				we.setLocker(null);
				// The employment takes over the locker's delivery point so it keeps somewhere to
				// deliver to after the locker is removed.
				we.setDeliveryPoint(locker.getDeliveryPoint());
				pdWearer.loadInfo(we.getWearer());
				pdWearerEmployment.storeInfo(we);
			}

		} catch (Exception e) {
			// Every failure, including checked ones, goes through the server exception handler.
			ExceptionHandlerServer.handle(e);
		}
	}

	public void ragAfterGracePeriod() throws ServerArchipelException {
		OutputStreamWriter log = null;
		int countUI = 0;
		int countWINV = 0;
		try {
			final String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes"
					+ File.separatorChar + "RagAfterGracePeriod_"
					+ ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt";
			log = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
			writeToLog(log, res.getString("RagafterGracePeriod"));
			writeToLog(log, " ");

			writeToLog(log, res.getString("Processingdate") + " "
					+ ABSDateUtils.getDefaultDateFormat().format(new Date(System.currentTimeMillis())));
			writeToLog(log, " ");
			writeToLog(
					log,
					ABSStringUtils.LeftPad(res.getString("Customer"), 10, ' ')
							+ ABSStringUtils.LeftPad(res.getString("WearerEmployment"), 18, ' ')
							+ ABSStringUtils.LeftPad(res.getString("Product"), 14, ' ')
							+ ABSStringUtils.LeftPad(res.getString("Size"), 10, ' ')
							+ ABSStringUtils.LeftPad(res.getString("LossChargeDate"), 17, ' ')
							+ ABSStringUtils.LeftPad(res.getString("Qtyragged"), 11, ' '));
			writeToLog(log, ABSStringUtils.LeftPad("", 80, '-'));
			// for all garments that have the lost charge date in the wearer inventory
			// assigned
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("processlostitems", 1, "Y", 9);
			ArrayList reasons = garmentService.genericGetAll(sc, ReasonCode.class);
			ReasonCode reasonCode = null;
			// Without a lost-item reason code or rag reason nothing is ragged; the finally block
			// still writes totals of zero and closes the log.
			if (reasons == null || reasons.isEmpty()) {
				writeToLog(log, res.getString("msgReasonCodeLost"));
				return;
			} else {
				// Only the first reason code flagged for lost items is used; its residual value
				// charge is switched off in memory for this run.
				reasonCode = (ReasonCode) reasons.get(0);
				// forbid reason code to charge the residual value when dealing with Lost
				reasonCode.setChargeResidualValue(false);
			}
			sc = new SelectionCriteria();
			sc.addCondition("PROCESSLOSTITEMS", 1, Boolean.TRUE, 9);
			reasons = scanService.genericGetAll(sc, RagReason.class);
			RagReason ragReason = null;
			if (reasons == null || reasons.isEmpty()) {
				writeToLog(log, res.getString("msgReasonRagLost"));
				return;
			} else {
				ragReason = (RagReason) reasons.get(0);
				// forbid rag reason to charge the residual value when dealing with Lost
				ragReason.setChargeResidualValue(false);
			}
			int noOfWeeks = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "WEEKSLOSSGRACEPERIOD");
			// The cutoff lies noOfWeeks back from today; with 4 weeks on 29 March it is 1 March,
			// and only loss charge dates before it are processed.
			final Date lossChargeDateTill = ABSDateUtils.getDatePlusWeeks(new Date(System.currentTimeMillis()),
					-noOfWeeks);
			// get all WearerInventory states
			ArrayList wearerInventories = pdWearerInventory.getAllWInvForRagAfterGracePeriod(lossChargeDateTill,
					plantProcess.getPlant().getID());
			if (wearerInventories != null && !wearerInventories.isEmpty()) {
				// there are active wearer inventory states for which the grace period has expired 
				Iterator it = wearerInventories.iterator();
				WearerInventory wInv;
				WearerEmployment wEmp;
				int qty;
				while (it.hasNext()) {
					wInv = (WearerInventory) it.next();
					wEmp = wInv.getWearerEmployment();
					// load garments from wearer inventory
					pdWearerInventory.loadInfo(wInv);

					pdProduct.loadInfo(wInv.getProduct());
					pdSizeDefinition.loadInfo(wInv.getSizeDefinition());
					wInv.setWearerEmployment(wEmp);
					// Each wearer inventory is ragged in its own committed transaction through
					// self(this); a plain this call would skip the annotation on
					// innerRagAfterGracePeriod.
					qty = self(this).innerRagAfterGracePeriod(wInv, reasonCode, ragReason, log);
					countUI += qty;
					countWINV++;
				}
			}

			// get all lost unique items that have a lossChargeDate before
			// lossChargeDateTill param
			final ArrayList uniqueItems = pdUniqueItem.getAllUIFixedInfoForRagAfterGracePeriod(lossChargeDateTill);
			// for each unique item update the wearer inventory linked to it with
			// each loss charged date
			if (uniqueItems != null && !uniqueItems.isEmpty()) {
				WearerInventory prevWInv = new WearerInventory(-1L);
				WearerInventory wInvWithInfo = new WearerInventory(-1L);
				Iterator itui = uniqueItems.iterator();
				UniqueItemNonPool uinp = null;
				WearerInventory wInv;
				WearerEmployment wEmp;
				long plantID = -1;
				if (getSession().getCurrentBusinessUnit() != null
						&& getSession().getCurrentBusinessUnit().getPlant() != null) {
					plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
				}
				List<Flag> flagsFromCache = Arrays.asList(AppServer.getInstance().getAutoFlag(
						4, plantID), AppServer.getInstance().getAutoFlag(
						7, plantID), AppServer.getInstance().getAutoFlag(
						16, plantID));
				int qty = 0;
				while (itui.hasNext()) {
					uinp = (UniqueItemNonPool) itui.next();
					// rag the unique item
					pdUniqueItem.ragUniqueItem(uinp, reasonCode, ragReason, this, false, flagsFromCache);
					qty++;
					countUI++;
					wInv = uinp.getWearerInventory();
					// Inventory rows are only flushed when the item's wearer inventory changes, so
					// the list must come back grouped by wearer inventory; unsorted input would
					// store the same row several times, once per run, with partial counts.
					if (!wInv.equals(prevWInv)) {
						// The sentinel ID of -1 marks that no wearer inventory has been loaded
						// yet, so nothing is stored or logged on the first item.
						if (wInvWithInfo.getID() != -1L) {
							// Negative quantities are clamped to zero before storing, so an
							// inventory already at 0 stays at 0 instead of going to -1.
							if (wInvWithInfo.getFreeOfChargerQty() < 0) {
								wInvWithInfo.setFreeOfChargerQty(0);
							}
							if (wInvWithInfo.getCircInventory() < 0) {
								wInvWithInfo.setCircInventory(0);
							}
							// Called through self(this) so the REQUIRES_NEW transaction applies
							// and each inventory row commits on its own; a failure on one row does
							// not roll back earlier rows.
							self(this).storeWearerInventoryInfo(wInvWithInfo);
							countWINV++;
							if (wInvWithInfo.getLossChargeDate() != null) {
								writeToLog(
										log,
										ABSStringUtils.LeftPad(
												wInvWithInfo.getWearerEmployment().getWearer().getCustomer().getNumber()
														+ "", 10, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getWearer()
														.getWearerNumber()
														+ "", 15)
												+ "/"
												+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment()
														.getSequenceNumber()
														+ "", 2, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getProduct().getCode(), 14, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getSizeDefinition().getCode(), 10,
														' ')
												+ ABSStringUtils.LeftPad(ABSDateUtils.getDefaultDateFormat().format(
														wInvWithInfo.getLossChargeDate()), 17, ' ')
												+ ABSStringUtils.LeftPad(qty + "", 11, ' '));
							} else {
								writeToLog(
										log,
										ABSStringUtils.LeftPad(
												wInvWithInfo.getWearerEmployment().getWearer().getCustomer().getNumber()
														+ "", 10, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getWearer()
														.getWearerNumber()
														+ "", 15)
												+ "/"
												+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment()
														.getSequenceNumber()
														+ "", 2, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getProduct().getCode(), 14, ' ')
												+ ABSStringUtils.LeftPad(wInvWithInfo.getSizeDefinition().getCode(), 10,
														' ') + ABSStringUtils.LeftPad(qty + "", 11, ' '));
							}

						}

						// The quantity is reset here and the rag above already counted the current
						// item, so each logged line covers its inventory's run starting from its
						// first item.
						qty = 0;
						wInvWithInfo.setID(wInv.getID());
						wEmp = wInv.getWearerEmployment();
						// load garments from wearer inventory
						pdWearerInventory.loadInfo(wInvWithInfo);
						pdProduct.loadInfo(wInvWithInfo.getProduct());
						pdSizeDefinition.loadInfo(wInvWithInfo.getSizeDefinition());
						wInvWithInfo.setWearerEmployment(wEmp);
						if (uinp.isFreeExtraGarment()) {
							// Only the first item of each wearer inventory decrements a counter
							// here; later items of the same inventory skip this block, so a run of
							// three lost items lowers the count by one, not three.
							wInvWithInfo.setFreeOfChargerQty(wInvWithInfo.getFreeOfChargerQty() - 1);
						} else {
							wInvWithInfo.setCircInventory(wInvWithInfo.getCircInventory() - 1);
						}
					}
					prevWInv.setID(wInv.getID());
				}
				// store last wearerInventory
				if (wInvWithInfo.getFreeOfChargerQty() < 0) {
					wInvWithInfo.setFreeOfChargerQty(0);
				}
				if (wInvWithInfo.getCircInventory() < 0) {
					wInvWithInfo.setCircInventory(0);
				}
				// The last inventory in the list is never followed by a change of ID, so it is
				// stored after the loop; this call goes directly on this, not through self(this).
				storeWearerInventoryInfo(wInvWithInfo);
				countWINV++;
				if (wInvWithInfo.getLossChargeDate() != null) {
					writeToLog(
							log,
							ABSStringUtils.LeftPad(
									wInvWithInfo.getWearerEmployment().getWearer().getCustomer().getNumber() + "", 10,
									' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getWearer()
											.getWearerNumber()
											+ "", 15)
									+ "/"
									+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getSequenceNumber()
											+ "", 2, ' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getProduct().getCode(), 14, ' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getSizeDefinition().getCode(), 10, ' ')
									+ ABSStringUtils.LeftPad(ABSDateUtils.getDefaultDateFormat().format(
											wInvWithInfo.getLossChargeDate()), 17, ' ')
									+ ABSStringUtils.LeftPad(qty + "", 11, ' '));
				} else {
					writeToLog(
							log,
							ABSStringUtils.LeftPad(
									wInvWithInfo.getWearerEmployment().getWearer().getCustomer().getNumber() + "", 10,
									' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getWearer()
											.getWearerNumber()
											+ "", 15)
									+ "/"
									+ ABSStringUtils.LeftPad(wInvWithInfo.getWearerEmployment().getSequenceNumber()
											+ "", 2, ' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getProduct().getCode(), 14, ' ')
									+ ABSStringUtils.LeftPad(wInvWithInfo.getSizeDefinition().getCode(), 10, ' ')
									+ ABSStringUtils.LeftPad(qty + "", 11, ' '));
				}
			}
		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex, " ");
		} finally {
			try {
				// Runs even when the log could not be opened, so log may be null here; any
				// exception from writing or closing is only logged.
				writeToLog(log,
						ABSStringUtils.rightPad(res.getString("Total"), 75, ' ')
								+ ABSStringUtils.LeftPad(countUI + "", 5, ' '));
				writeToLog(log, res.getString("msgTotalInv") + " " + countWINV);
				if (log != null) {
					log.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error closing file !");
			}
		}
	}

	/**
	 * Runs in its own committed transaction so each wearer inventory update is kept even if a
	 * later one fails.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void storeWearerInventoryInfo(WearerInventory wInvWithInfo) throws ServerArchipelException {
		// The row is locked and refreshed before storing so concurrent scans do not overwrite each
		// other's counts.
		pdWearerInventory.lockAndGetUpdateInfo(wInvWithInfo);
		pdWearerInventory.storeInfo(wInvWithInfo);
	}

	/**
	 * One committed transaction per wearer inventory: all its unique and non-unique items are
	 * ragged and its counts are zeroed together.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int innerRagAfterGracePeriod(WearerInventory wInv, ReasonCode reasonCode, RagReason ragReason,
			OutputStreamWriter log) throws ServerArchipelException, IOException {
		int qty;
		// rag all unique and non unique items for this wearer inventory
		qty = pdUniqueItem.ragInBatch(wInv, reasonCode, ragReason, this)
				+ pdNonUniqueItem.ragInBatch(wInv, reasonCode, ragReason, this);
		writeToLog(
				log,
				ABSStringUtils.LeftPad(wInv.getWearerEmployment().getWearer().getCustomer().getNumber() + "", 10, ' ')
						+ ABSStringUtils.LeftPad(wInv.getWearerEmployment().getWearer().getWearerNumber() + "", 15)
						+ "/"
						+ ABSStringUtils.LeftPad(wInv.getWearerEmployment().getSequenceNumber() + "", 2, ' ')
						+ ABSStringUtils.LeftPad(wInv.getProduct().getCode(), 14, ' ')
						+ ABSStringUtils.LeftPad(wInv.getSizeDefinition().getCode(), 10, ' ')
						+ (wInv.getLossChargeDate() != null ? ABSStringUtils.LeftPad(
								ABSDateUtils.getDefaultDateFormat().format(wInv.getLossChargeDate()), 17, ' ') : "")
						+ ABSStringUtils.LeftPad(qty + "", 11, ' '));
		// After every item is ragged, nothing is left in circulation or free of charge for this
		// inventory.
		wInv.setCircInventory(0);
		wInv.setFreeOfChargerQty(0);
		pdWearerInventory.storeInfo(wInv);
		return qty;
	}

}
