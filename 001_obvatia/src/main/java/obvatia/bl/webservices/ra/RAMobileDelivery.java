/*
 * Imports delivery, pickup and soil-count transactions sent by the RA mobile app and logs each one
 * as a route transaction. processDeliveryTransactions groups the incoming list by route ID, loads
 * each route's RouteControl and hands that route's transactions to processDeliveryTransPerRoute.
 * That method first applies type 403 soil-count transactions to soil ticket lines. It then applies
 * every other transaction to one in-memory list of DeliveryOrPickUp records loaded once per route,
 * and persists that list after each transaction. Persistence objects, logging and settings come
 * from the inherited RouteAssistantMobileBasicWS fields, and exportDelPickUpInfo and
 * createSoilCount are independent entry points.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.ra.DeliveryPickUpDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes each request for this bean from the Spring context return a new instance,
 * so the inherited per-import state is not shared between lookups.
 */
@Service
@Scope ("prototype")
public class RAMobileDelivery extends RouteAssistantMobileBasicWS {

	// The stop list string is passed unchanged to the packing note layer, which builds the DTOs.
	public List<DeliveryPickUpDTO> exportDelPickUpInfo(String stopistForRoutesDownloaded) throws ServerArchipelException{
		return pdPackingNote.getDelPickUpInfoForRAMobile(stopistForRoutesDownloaded);
	}

	// A null or empty list is only logged. Any exception raised while processing is logged and
	// then rethrown to the caller.
	public void processDeliveryTransactions(List<TransactionDTO> allDeliveryTrans) throws Exception {
		if(allDeliveryTrans==null || allDeliveryTrans.isEmpty()) {
			writeMessage("No Delivery Transactions found to import!");
			return;
		}

		try {

			// Transactions are grouped by route ID and keep their input order within each route.
			// Input for routes 7, 9, 7 gives {7:[t1,t3], 9:[t2]}. Because the map is a HashMap,
			// the routes themselves are not processed in input order.
			Map<Long, List<TransactionDTO>> allDelivTransHMPerRoute = null;
			for(TransactionDTO delivTrans:allDeliveryTrans) {
				if(allDelivTransHMPerRoute == null) {
					allDelivTransHMPerRoute = new HashMap<Long, List<TransactionDTO>> ();
				}
				List<TransactionDTO> delivTransPerRoute = allDelivTransHMPerRoute.get(delivTrans.getRouteID());
				if(delivTransPerRoute == null) {
					delivTransPerRoute = new ArrayList<TransactionDTO> ();
				}
				delivTransPerRoute.add(delivTrans);
				// The put is needed when the list is new. For an existing key it stores the same
				// list again.
				allDelivTransHMPerRoute.put(delivTrans.getRouteID(), delivTransPerRoute);
			}

			if(allDelivTransHMPerRoute!=null && !allDelivTransHMPerRoute.isEmpty()) {
				Iterator<Map.Entry<Long, List<TransactionDTO>>> itHash = allDelivTransHMPerRoute.entrySet().iterator();
				Map.Entry<Long, List<TransactionDTO>> pairsHash = null;

				long routeControlID = -1;
				List<TransactionDTO> deliveryTransPerRouteList = null;
				RouteControl rc ;
				while (itHash.hasNext()) {
					pairsHash = itHash.next();
					routeControlID = pairsHash.getKey();
					deliveryTransPerRouteList = pairsHash.getValue();

					// The route number and driving date of this RouteControl are used only for the
					// log lines.
					rc = pdRouteControl.loadRouteControlMinInfo(routeControlID);
					writeMessage("START processing Delivery Transactions for route:"+rc.getRoute().getRouteNumber()+" "+sdftLogUS.format(rc.getDrivingDate())+" RouteControlID="+rc.getID());

					if(deliveryTransPerRouteList!=null && !deliveryTransPerRouteList.isEmpty()) {
						processDeliveryTransPerRoute(rc, deliveryTransPerRouteList);
					}
					writeMessage("END processing Delivery Transactions for route:"+rc.getRoute().getRouteNumber()+" "+sdftLogUS.format(rc.getDrivingDate())+" RouteControlID="+rc.getID());
				}
			}
		}catch (Exception ex) {
			writeError("Error while processing DeliveryTransactions ",ex);
			throw ex;
		}
	}

	private void processDeliveryTransPerRoute(RouteControl rc, List<TransactionDTO> deliveryTransPerRouteList) throws ServerArchipelException {
		// All delivery and pickup records for the route are loaded once. Every non-403 transaction
		// below then mutates this same list, so changes from earlier transactions stay visible to
		// later ones.
		ArrayList<DeliveryOrPickUp> delAndPickUpsList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(rc, -1, -1, true, true, false,null);

		printAllDeliveriesAndPickUpsLog(rc, delAndPickUpsList);

		Iterator<TransactionDTO> itDelivTrans = deliveryTransPerRouteList.iterator();
		// Type 403 transactions are soil counts. They are handled as one batch before any delivery
		// or pickup transaction.
		List<TransactionDTO> soilCountTransactions = deliveryTransPerRouteList.stream().filter(deliveryTransDTO -> deliveryTransDTO.getType() == 403).collect(Collectors.toList());

		if(soilCountTransactions!=null && !soilCountTransactions.isEmpty()) {
			processSoilCountTrans(rc, soilCountTransactions);
			// The soil count status moves from 1 to 2 only when it was 1. Any other value is left
			// as is.
			if(rc.getSoilcountstatus() == 1){
				rc.setSoilcountstatus(2);
				pdRouteControl.updateColumn("ROUTECONTROL", "soilcountstatus", rc.getID(), rc.getSoilcountstatus(),2);
			}
		}

		// The edit-delivery-quantity setting is read once per route and used for every
		// transaction.
		boolean editDelQty = isEditDelQty();

		//All delivery and pickUP Trans for route save
		TransactionDTO transDTO;
		while (itDelivTrans.hasNext()) {
			transDTO = itDelivTrans.next();

			// Type 403 transactions were already applied above. Even so, every transaction, 403
			// included, gets its own RouteTransaction.
			if(transDTO.getType()!=403) {
				processDeliveriesAndPickUpTrans(rc, delAndPickUpsList, editDelQty, transDTO);
			}
			createRouteTransaction(transDTO);
		}
	}

	// Each 403 transaction with a non-null long1 loads the soil ticket line of that ID. long2,
	// long3 and long4 then overwrite the keypad, abused and loss counts, and a null leaves the
	// loaded value. Reasonability is updated per line inside the loop. All lines are stored
	// together only after the loop.
	private void processSoilCountTrans(RouteControl rc, List<TransactionDTO> soilCountTransactions) throws ServerArchipelException {
		List<SoilTicketLine> soilTicketLines = new ArrayList<>();
		Set<SoilTicket> soilTicketSet = new HashSet<>();
		SoilTicketLine soilTicketLine ;
		for (TransactionDTO transDTO : soilCountTransactions) {
			if (transDTO.getLong1() != null) {
				soilTicketLine = new SoilTicketLine(transDTO.getLong1());
				pdSoilTicketLine.load(soilTicketLine);
				if (transDTO.getLong2() != null) {
					soilTicketLine.setCountKeyPad(transDTO.getLong2().intValue());
				}
				if (transDTO.getLong3() != null) {
					soilTicketLine.setCountAbused(transDTO.getLong3().intValue());
				}
				if (transDTO.getLong4() != null) {
					soilTicketLine.setCountLoss(transDTO.getLong4().intValue());
				}

				soilTicketLines.add(soilTicketLine);
				updateSoilTicketAndSoilReasonability(rc, soilTicketSet, transDTO, soilTicketLine);
			}
		}

		pdSoilTicketLine.storeAllLines(soilTicketLines);
	}

	// A line without a soil ticket is skipped entirely. The set holds each ticket by ID, so a
	// ticket is loaded once per batch and every line of that ticket shares one instance.
	private void updateSoilTicketAndSoilReasonability(RouteControl rc, Set<SoilTicket> soilTicketSet,
			TransactionDTO transDTO, SoilTicketLine soilTicketLine) throws ServerArchipelException {
		SoilTicket soilTicket = soilTicketLine.getSoilTicket();
		if (soilTicket == null) {
			return;
		}

		long soilTicketID = soilTicket.getID();

		Optional<SoilTicket> alreadyLoadedSoilTicket = soilTicketSet.stream().filter(st -> st.getID() == soilTicketID).findFirst();
		// The line is repointed to the already loaded instance so that count date changes made
		// through one line are seen by the others.
		if (alreadyLoadedSoilTicket.isPresent()){
			soilTicket = alreadyLoadedSoilTicket.get();
			soilTicketLine.setSoilTicket(soilTicket);
		} else {
			pdSoilTicket.loadInfo(soilTicket);
			soilTicketSet.add(soilTicket);
		}

		// The ticket's count date is replaced and stored only when compareSQLDates returns 1 for
		// the existing date against the incoming one.
		if (transDTO.getLongDate1() != null) {
			Date countDate = ABSMobileUtils.fromLongLocalDateToDateForMobile(transDTO.getLongDate1(), MobileAppCode.RA,
					getRAVersion());
			if (soilTicketLine.getSoilTicket() != null
					&& ABSDateUtils.compareSQLDates(soilTicketLine.getSoilTicket().getCountDate(), countDate) == 1) {
				soilTicketLine.getSoilTicket().setCountDate(countDate);

				// soilTicket is the same object as the line's ticket after the branch above, so
				// storing it saves the new count date.
				pdSoilTicket.storeInfo(soilTicket);
			}
		}
		// The route control is attached in memory before the reasonability update. It is not
		// stored here.
		soilTicketLine.getSoilTicket().setRouteControl(rc);
		pdSoilTicketLine.updateSoilReasonability(soilTicketLine);
	}

	private void processDeliveriesAndPickUpTrans(RouteControl rc, ArrayList<DeliveryOrPickUp> delAndPickUpsList,
			boolean editDelQty, TransactionDTO transDTO) throws ServerArchipelException {
		// -1 marks an ID that was not sent. long2 selects which kind of ID long3 carries: 1 is a
		// packing note line, 2 is a straight even return and 3 is a soil count line. Any other
		// value leaves all three at -1. long2, and long3 for sources 1 to 3, must be non-null
		// because both are unboxed.
		long pnlID = -1;
		long straightEvenReturnID = -1;
		long sclID = -1;
		int sourceRecord = transDTO.getLong2().intValue();

		switch (sourceRecord) {
		case 1:
			pnlID = transDTO.getLong3();
			break;

		case 2:
			straightEvenReturnID = transDTO.getLong3();
			break;

		case 3:
			sclID = transDTO.getLong3();
			break;
		default:
			break;
		}

		// long4 is the delivered quantity, long5 the picked-up quantity and long6 the delivery
		// scheme ID. Each stays null when absent.
		Integer delQty = transDTO.getLong4()!=null?transDTO.getLong4().intValue():null;
		Integer pickQty = transDTO.getLong5()!=null?transDTO.getLong5().intValue():null;

		Integer dsID = transDTO.getLong6()!=null?transDTO.getLong6().intValue():null;

		removeUpdateFlagForSoilCountLines(delAndPickUpsList);

		Iterator<DeliveryOrPickUp> itDelAndPickUp = delAndPickUpsList.iterator();
		DeliveryOrPickUp deliveryOrPickUp;
		// Each handler checks its own ID match against every record. One transaction can therefore
		// change several records, for example records linked to one straight even return or soil
		// lines of the same product.
		while (itDelAndPickUp.hasNext()) {
			deliveryOrPickUp = itDelAndPickUp.next();

			//1 is packingnote
			if(editDelQty) {
				processDeliveryInfo(pnlID, delQty, deliveryOrPickUp, dsID);
			}

			if(pickQty!=null) {
				//2 is straight even exch : straightEvenReturnID
				processPickUpInfo(pnlID, dsID, pickQty, deliveryOrPickUp, delAndPickUpsList, straightEvenReturnID);

				processStraightEvenReturn(straightEvenReturnID, deliveryOrPickUp, pickQty);
			}
			//3 is soil count only
			if(pickQty!=null && sclID>0 && pickQty!=0) {
				processSoilCountOnly(deliveryOrPickUp, sclID, pickQty);
			}
		}

		// The whole route list is persisted after each transaction, not once per route.
		updateAllDeliveriesAndPickUps(rc, delAndPickUpsList);
	}

	private void printAllDeliveriesAndPickUpsLog(RouteControl rc, ArrayList<DeliveryOrPickUp> delAndPickUpsList) {
		Iterator<DeliveryOrPickUp> itDelAndPickUp = delAndPickUpsList.iterator();
		DeliveryOrPickUp deliveryOrPickUp;
		writeMessage("Delivery/PickUp records retrieved from database for route:"+rc.getRoute().getRouteNumber()+" "+sdftLogUS.format(rc.getDrivingDate())+" RouteControlID="+rc.getID());
		while (itDelAndPickUp.hasNext()) {
			deliveryOrPickUp = itDelAndPickUp.next();

			// A packingNoteID of -1 in the log means the record has no packing note line. The
			// trailing 6 is the log level.
			writeMessage("DeliveryOrPickUp record serID="+deliveryOrPickUp.getID()
			+ " packingNoteID=" + (deliveryOrPickUp.getPackingNoteLine()!=null ? deliveryOrPickUp.getPackingNoteLine().getID() : -1)
			+ " prodID=" + deliveryOrPickUp.getProduct().getID()
			+ " sizeID=" + deliveryOrPickUp.getSizeDefinition().getID()
			+ " fmID=" + deliveryOrPickUp.getFinishingMethod().getID()
			+ " distrPointID=" + deliveryOrPickUp.getDistributionPoint().getID()
			+ " stopID=" + deliveryOrPickUp.getStop().getID()
			+ " deliveryOrPickUp.getSoilCountLine()="+deliveryOrPickUp.getSoilCountLine(),6);
		}
	}

	private void processDeliveryInfo(long pnlID, Integer delQty, DeliveryOrPickUp deliveryOrPickUp, Integer dsID)
			throws ServerArchipelException {
		// Only the record on the same packing note line gets the new delivered quantity. An
		// inventory adjustment follows only when the note's status code is "30" and the quantity
		// changed. The adjustment passes new minus old: 10 delivered, changed to 7, sends -3.
		if (pnlID > 0 && delQty!=null && deliveryOrPickUp.getPackingNoteLine()!=null && deliveryOrPickUp.getPackingNoteLine().getID() == pnlID) {
			writeMessage("Set delQty=" + delQty + " for packingNoteLineID=" + pnlID + " and deliveryschemeID="+ dsID,2);
			deliveryOrPickUp.setQtyDelivered(delQty);
			deliveryOrPickUp.setDbFlagPNLPDS('U');

			PackingNoteLine pnl = pdPackingNoteLine.getDetailsForInventoryAdjustment(pnlID);
			if(pnl!=null && pnl.getPackingNote().getStatus().getCode().equals("30") && pnl.getDeliveredAmount()!=deliveryOrPickUp.getQtyDelivered()){
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
						pnl.getPackingNote().getDeliveryDate(),
						pnl.getPackingNote().getStop().getCustomer().getID(),
						pnl.getPackingNote().getDistributionPoint().getID(),
						pnl.getProduct().getID(),
						pnl.getSizeDefinition().getID(),
						pnl.getFinishingMethod().getID(),
						2,
						String.valueOf(pnl.getPackingNote().getNoteNumber()),
						(-pnl.getDeliveredAmount()+deliveryOrPickUp.getQtyDelivered()), true, null, true);
			}
		}
	}

	private void processPickUpInfo(long pnlID, Integer dsID, Integer pickQty,
			DeliveryOrPickUp deliveryOrPickUp, ArrayList<DeliveryOrPickUp> delAndPickUpsList, long straightEvenReturnID) {
		if(pnlID > 0  && deliveryOrPickUp.getPackingNoteLine()!=null && deliveryOrPickUp.getPackingNoteLine().getID()==pnlID) {
			if(dsID!=null && dsID>-1 && deliveryOrPickUp.getDeliveryScheme()!=null && deliveryOrPickUp.getDeliveryScheme().getID()==dsID) {
				if(deliveryOrPickUp.getID() > 0) {
					writeMessage("Set pickpQty=" + pickQty + " for straightEvenReturnID=" + deliveryOrPickUp.getID() + " and deliveryschemeID="+ dsID,2);
					deliveryOrPickUp.setQtyReturned(pickQty);
					deliveryOrPickUp.setDbFlag('U');
				} else if (deliveryOrPickUp.getID() == -1) {
					writeMessage("Insert pickupQty=" + pickQty + " for straightEvenReturnID=" + straightEvenReturnID,2);
					deliveryOrPickUp.setDbFlag('I');
					deliveryOrPickUp.setQtyReturned(pickQty);
				}
			} else if (deliveryOrPickUp.getSoilCountLine()!=null) {
				if(pickQty!=0) {
					writeMessage("Set pickupQty=" + pickQty + " for SoilCountLineID=" + deliveryOrPickUp.getSoilCountLine().getID(),5);
					deliveryOrPickUp.getSoilCountLine().setDbFlag('U');
					// -999 counts as nothing counted yet. For example -999 plus 4 gives 4, while 5
					// plus 4 gives 9.
					int prevCountedQty = deliveryOrPickUp.getSoilCountLine().getCounted()!=-999?deliveryOrPickUp.getSoilCountLine().getCounted(): 0;
					deliveryOrPickUp.getSoilCountLine().setCounted(prevCountedQty+pickQty);
				} else {
					writeMessage("Skip updating pickupQty=" + pickQty + " for SoilCountLineID=" + deliveryOrPickUp.getSoilCountLine().getID(),2);
				}
			} else {
				Iterator<DeliveryOrPickUp> itDelAndPickUpSameProduct = delAndPickUpsList.iterator();
				DeliveryOrPickUp deliveryOrPickUpSameProduct;
				while (itDelAndPickUpSameProduct.hasNext()) {
					deliveryOrPickUpSameProduct = itDelAndPickUpSameProduct.next();
					if(deliveryOrPickUpSameProduct.getSoilCountLine()!=null
						&& deliveryOrPickUp.getProduct().getID()==deliveryOrPickUpSameProduct.getProduct().getID()
						&& deliveryOrPickUp.getSizeDefinition().getID()==deliveryOrPickUpSameProduct.getSizeDefinition().getID()
						&& deliveryOrPickUp.getFinishingMethod().getID()==deliveryOrPickUpSameProduct.getFinishingMethod().getID()
						&& deliveryOrPickUp.getDistributionPoint().getID()==deliveryOrPickUpSameProduct.getDistributionPoint().getID()
						&& deliveryOrPickUp.getStop().getID()==deliveryOrPickUpSameProduct.getStop().getID()) {

						int prevCountedQty = deliveryOrPickUpSameProduct.getSoilCountLine().getCounted()!=-999?deliveryOrPickUpSameProduct.getSoilCountLine().getCounted(): 0;
						deliveryOrPickUpSameProduct.getSoilCountLine().setCounted(prevCountedQty+pickQty);
					}
				}
			}
		}
	}

	// A record matches when its own ID is the straight even return ID or its linked list contains
	// that ID. A record already flagged U adds pickQty to its returned quantity, for example 3 + 2
	// = 5. An unflagged record takes pickQty as its new quantity. Both branches make the same
	// update and differ only in the log text.
	private void processStraightEvenReturn(long straightEvenReturnID, DeliveryOrPickUp deliveryOrPickUp, Integer pickQty) {
		if(straightEvenReturnID > 0 &&
				(deliveryOrPickUp.getID() == straightEvenReturnID ||
						(deliveryOrPickUp.getLinkedStrEvenReturnRecords()!=null && deliveryOrPickUp.isSERInLinkList(straightEvenReturnID)))){

			if(deliveryOrPickUp.getLinkedStrEvenReturnRecords()!=null && deliveryOrPickUp.isSERInLinkList(straightEvenReturnID) && deliveryOrPickUp.getID()!=straightEvenReturnID){
				writeMessage("Set pickupQty=" + pickQty + " for straightEvenReturnID=" + straightEvenReturnID+" in link with deliveryOrPickUp.getID()="+deliveryOrPickUp.getID(),2);

				if(deliveryOrPickUp.getDbFlag()=='U'){
					deliveryOrPickUp.setQtyReturned(deliveryOrPickUp.getQtyReturned() + pickQty);
					writeMessage("Update - set pickupQty=" + deliveryOrPickUp.getQtyReturned()+pickQty,2);
				} else {
					deliveryOrPickUp.setQtyReturned(pickQty);
				}
				deliveryOrPickUp.setDbFlag('U');
			}else{
				writeMessage("Set pickupQty=" + pickQty + " for straightEvenReturnID=" + straightEvenReturnID,2);

				if(deliveryOrPickUp.getDbFlag()=='U'){
					deliveryOrPickUp.setQtyReturned(deliveryOrPickUp.getQtyReturned() + pickQty);
					writeMessage("Update - set pickupQty=" + deliveryOrPickUp.getQtyReturned()+pickQty,2);
				} else {
					deliveryOrPickUp.setQtyReturned(pickQty);
				}
				deliveryOrPickUp.setDbFlag('U');
			}
		}
	}

	// The counted value becomes pickQty plus the keypad count, unless the keypad count holds -999.
	// Keypad 6 with pickQty 4 gives 10, and keypad -999 with pickQty 4 gives 4.
	private void processSoilCountOnly(DeliveryOrPickUp deliveryOrPickUp, long sclID, Integer pickQty) {
		if (deliveryOrPickUp.getSoilCountLine()!=null && deliveryOrPickUp.getSoilCountLine().getID() == sclID) {
			writeMessage("Set pickupQty=" + pickQty + " for SOILCOUNT ONLY,SoilCountLineID=" + sclID + pickQty,2);
			deliveryOrPickUp.getSoilCountLine().setDbFlag('U');
			if(deliveryOrPickUp.getSoilCountLine().getCountKeyPad()==-999){
				deliveryOrPickUp.getSoilCountLine().setCounted(pickQty);
			} else{
				deliveryOrPickUp.getSoilCountLine().setCounted(pickQty + deliveryOrPickUp.getSoilCountLine().getCountKeyPad());
			}
		}
	}

	// Any failure is logged and rethrown as a RuntimeException, with checked exceptions wrapped.
	// It then passes through the ServerArchipelException signatures and ends the route loop in
	// processDeliveryTransactions, which logs and rethrows it.
	private void updateAllDeliveriesAndPickUps(RouteControl rc, ArrayList<DeliveryOrPickUp> delAndPickUpsList) {
		try {
			writeMessage("Update all delivery and pickUps for route:" + rc.getRoute().getRouteNumber() + " " + sdftLogUS.format(rc.getDrivingDate())+" RouteControlID="+rc.getID(),2);

			straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(rc,delAndPickUpsList, true);
		}catch (Exception e) {
			writeError("Error when process / update all delivery and pickUps \\n exception msg : " + e.getMessage(), e) ;
			if (e instanceof RuntimeException) throw (RuntimeException) e;
			throw new RuntimeException(e);
		}
	}

	// The session's current business unit gets the plant before any soil counts are built. Soil
	// counts are built per stop only when isSOILCOUNTINSTREVENEXCH is set, and inside that branch
	// the second argument is always true. An exception, including one from a null stop list, is
	// logged and swallowed, so the remaining stops are skipped without the caller being told.
	public void createSoilCount(List<Stop> stopList) throws ServerArchipelException {
		SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);

		session.getCurrentBusinessUnit().setPlant(getPlant());

		try {
			if(isSOILCOUNTINSTREVENEXCH) {
				for (Stop stop : stopList) {
					settlementAndSoilCountProcessing.getSoilCounts(stop.getRouteControl(), isLST || isSOILCOUNTINSTREVENEXCH, stop.getID(),true);
				}
			}

		} catch (Exception e) {
			writeError("Error when retrieving all soil counts  \\n exception msg : " + e.getMessage(), e) ;
		}
	}

	// The transaction's creation, import and processing timestamps all use the same current time.
	// The route control, stop and reason code are built from IDs only, with no null reason code ID
	// giving a null reason code.
	private void createRouteTransaction(TransactionDTO deliveryTrans) throws ServerArchipelException {
		RouteTransaction rt = new RouteTransaction();
		LocalDateTime nowTS = LocalDateTime.now();
		rt.setRouteTransactionType(new RouteTransactionType(deliveryTrans.getType()));
		rt.setRouteControl(new RouteControl(deliveryTrans.getRouteID()));
		rt.setApprovalStatus(1);
		rt.setProcessStatus(2);
		rt.setMobileDevice(mobileDevice);
		rt.setCreationSystemUserID(deliveryTrans.getCreationSystemUserID());
		rt.setTimestamp(Timestamp.valueOf(nowTS));
		rt.setImportedTimestamp(nowTS);
		rt.setProcessedTimestamp(nowTS);
		rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(deliveryTrans.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));
		rt.setDeviceTransaction_ID(deliveryTrans.getTransactionDtoID());
		rt.setStop(new Stop(deliveryTrans.getStopID()));
		rt.setReasonCode(deliveryTrans.getReasonCodeID() != null ? new ReasonCode(deliveryTrans.getReasonCodeID()) : null);

		// For soil count lines, long1 is copied as is, and long2 to long4 are copied with -1
		// standing in for null. longDate1 becomes a date with no time.
		if (deliveryTrans.getType() == 403) {// soil count line
			rt.setNumberValue1(deliveryTrans.getLong1());
			rt.setNumberValue2(deliveryTrans.getLong2() != null ? deliveryTrans.getLong2() : -1);
			rt.setNumberValue3(deliveryTrans.getLong3() != null ? deliveryTrans.getLong3() : -1);
			rt.setNumberValue4(deliveryTrans.getLong4() != null ? deliveryTrans.getLong4() : -1);
			rt.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeNoTimeForMobile(deliveryTrans.getLongDate1(), MobileAppCode.RA, getRAVersion()));
		}

		// With material transport enabled, numberValue3 is set from long3, or -1 when it is null,
		// for every transaction type.
		if (hasMatTransport()) {
			rt.setNumberValue3(deliveryTrans.getLong3() != null ? deliveryTrans.getLong3() : -1);
		}
		pdRouteTransaction.create(rt);
	}
}
