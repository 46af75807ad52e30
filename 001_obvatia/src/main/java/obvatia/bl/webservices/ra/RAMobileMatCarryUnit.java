/*
 * Imports route-assistant mobile transactions about mat carry units and applies each one to the
 * server data. processMatTransportTransactions dispatches each TransactionDTO by its type code to
 * a handler. Every handler first persists a RouteTransaction built by createDefaultTransaction,
 * then updates container stay, mat carry unit usage, route control container links, unique item
 * stay and contents rows as its type needs, and writes container and unique item scans through
 * createContainerScan and createScanRecord. processRouteControlContainers is a separate public
 * step that settles every container linked to one route according to the link status the handlers
 * left behind. Device timestamps are converted with the RA app version, and session, mobileDevice
 * and the pd* accessors come from the base class.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlContainer;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.MatCarryUnit;
import obvatia.bl.delivery.MatCarryUnitContents;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteControlContainer;
import obvatia.dal.delivery.IPDMatCarryUnit;
import obvatia.dal.delivery.IPDMatCarryUnitContents;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring context hand out a new instance on each lookup, so callers that
 * obtain separate beans do not share instance fields.
 */
@Service
@Scope("prototype")
public class RAMobileMatCarryUnit extends RouteAssistantMobileBasicWS{
	/**
	 * Data accessors for mat carry unit rows, their contents rows and the rows linking containers
	 * to a route control; pdContainer, pdScan, pdUniqueItem and the others used below are
	 * inherited.
	 */
	private IPDMatCarryUnit pdMatCarryUnit;
	private IPDMatCarryUnitContents pdMatCarryUnitContents;
	private IPDRouteControlContainer pdRouteControlContainer;
	
	/**
	 * A single try surrounds the whole loop, so the first exception stops the remaining
	 * transactions in the list and is only logged through writeError. Type codes outside 420 to
	 * 431 match no case and are skipped without a message. A null or empty list only writes an
	 * informational message.
	 */
	protected void processMatTransportTransactions(
			List<TransactionDTO> allMatTransportTransactions) {
		if (allMatTransportTransactions != null && !allMatTransportTransactions.isEmpty()) {
			try {
				for(TransactionDTO transaction : allMatTransportTransactions){
					switch( transaction.getType() ){
					case 420:
						processTransactionConfirmMatCarryUnitLoadedOnTruck(transaction);
						break;
					case 421:
						processTransactionExtraUnit(transaction);
						break;
					case 422:
						processTransactionUnloadFromTruck(transaction);
						break;
					case 423:
						processTransactionDeliverMatFromMatCarryUnit(transaction);
						break;
					case 424:
						processTransactionReceiveSoilMatOnMatCarryUnit(transaction);
						break;
					case 425:
						procesTransactionMarkMatCarryUnitAsSoil(transaction);
						break;
					case 426:
						procesTransactionMarkMatCarryUnitAsClean(transaction);
						break;
					case 427:
						processTransactionChangeMatCarryUnitToRegulaterContainer(transaction);
						break;
					case 428:
						processTransactionChangeRegularContainerToMatCarryUnit(transaction);
						break;
					case 429:
						processTransactionMissingMatCarryUnitsOnRouteAssistant(transaction);
						break;
					case 430:
						processTransactionLoadCleanReturnMat(transaction);
						break;
					case 431://load c and disconnect mat
						processTransactionDisconnectMat(transaction);
						break;
					}

				}
			} catch (Exception ex) {
				writeError("Error occurred while processing Mat Transport Transactions", ex );				
			}
		} else {
			writeMessage("No Mat Transport Transactions found to import!");
		}

	}
	
	/**
	 * Fills the fields common to every mat transport record; each handler then adds its own
	 * number, string and date values and calls create. The imported, approval and processed
	 * timestamps share one now value so they match exactly, while setTimestamp takes a separate
	 * clock reading. The creating device user is also stored as system user and processor, but the
	 * approver is the server's current user. Approval status 1 and process status 2 are fixed
	 * here, so every imported record is stored as already approved and processed.
	 */
	public RouteTransaction createDefaultTransaction( TransactionDTO transaction ){
		RouteTransaction routeTransaction = new RouteTransaction();
		routeTransaction.setDeviceTransaction_ID(transaction.getTransactionDtoID());
		routeTransaction.setRouteControl( new RouteControl(transaction.getRouteID()));
		// The stop is attached only when the DTO carries a stop; otherwise the record has no stop.
		if (transaction.getStopDtoID() != null) {
			routeTransaction.setStop( new Stop( transaction.getStopID()));
		}
		routeTransaction.setRouteTransactionType( new RouteTransactionType(transaction.getType().intValue()));
		routeTransaction.setApprovalStatus( 1 );
	    routeTransaction.setCreationSystemUserID(transaction.getCreationSystemUserID());
	    routeTransaction.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
	    LocalDateTime nowTS = LocalDateTime.now();
	    routeTransaction.setImportedTimestamp(nowTS);
	    // The device sends epoch-style longs; the conversion takes the RA app version, so the same
	    // long can map differently for different app versions.
	    routeTransaction.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transaction.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));
	    routeTransaction.setApprovalTimestamp(nowTS);
	    routeTransaction.setMobileDevice(mobileDevice);
	    routeTransaction.setSystemUserID(transaction.getCreationSystemUserID());
	    routeTransaction.setTimestamp(new Timestamp(System.currentTimeMillis()));
	    routeTransaction.setProcessStatus(2);
	    routeTransaction.setProcessErrorMessage(null);
	    routeTransaction.setProcessedBySystemUserID(transaction.getCreationSystemUserID());
	    routeTransaction.setProcessedTimestamp(nowTS);
		return routeTransaction;
	}
	
	/**
	 * The container is looked up from String1 through getContainerForPAL, not from Long2, so the
	 * scan goes to whatever container that string resolves to. The scan time comes from LongDate1
	 * and the station from the current mobile device.
	 */
	private void createContainerScan( TransactionDTO transactionDTO, long transactionType ) throws ServerArchipelException{
		Container container =pdContainer.getContainerForPAL(transactionDTO.getString1());
		ContainerScan containerScan = container.makeScan(session.toUserSession(), transactionType);
		containerScan.setScanTimestamp(Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion())));
		containerScan.setScanStation(mobileDevice.getCode());
		pdContainerScan.create(containerScan);
	}
	 
	/**
	 * Copies a snapshot of the unique item into a new Scan row. The related customer, product,
	 * size definition and fixed info must all be non-null, since getID or a getter is called on
	 * each. A customer link is written only when the related customer ID is above zero, so an ID
	 * of 0 leaves the scan without a customer.
	 */
	private void createScanRecord(UniqueItem uniqueItem, Timestamp scanTimestamp, String batchNumber, long transactionType) throws ServerArchipelException{
		Scan scan = new Scan();
		scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        scan.setScanTimestamp(scanTimestamp);
        scan.setTransactionType( new TransactionType( transactionType ));
        scan.setBatchnumber(batchNumber);
        scan.setScanStation(getMobileDevice().getCode());
        scan.setBusinessUnit(new BusinessUnit(session.getCurrentBusinessUnit().getID()));                
        scan.setPrimaryID(uniqueItem.getPrimaryID());
        if (uniqueItem.getRelatedCustomer().getID() > 0) {
            scan.setCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
        }
        scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));                
        scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));                
        scan.setStay(uniqueItem.getStay());
        scan.setPrevStay(uniqueItem.getPrevStay());
        scan.setStatus(uniqueItem.getStatus());
        scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate());
        scan.setCustomerOwned(uniqueItem.isCustomerOwned());
        scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
        // Year, week and day are read back from the scan, so they must follow setScanTimestamp.
        scan.setYear(ABSDateUtils.getYearNumber(scan.getScanTimestamp()));
        scan.setWeek(ABSDateUtils.getWeekNumber(scan.getScanTimestamp()));
        scan.setDayNo(ABSDateUtils.getABSDayOfWeek(scan.getScanTimestamp()));	    
		pdScan.create(scan);
	}
	
	/**
	 * Type 420: records the container from Long2, sets its stay to code 60 at the device time and
	 * its used-by-app value to 3, links it to the route, then writes a type 200 container scan and
	 * a type 200 scan for each unique item on the unit.
	 */
	private void processTransactionConfirmMatCarryUnitLoadedOnTruck(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		pdRouteTransaction.create(routeTransaction);
		pdContainer.updateContainerStay(transactionDTO.getLong2(), 60, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(), MobileAppCode.RA, getRAVersion())));
		pdMatCarryUnit.updateMatCarryUnitUsageByApp(transactionDTO.getLong2(), 3);
		// The update returns the number of rows changed; 0 means the container has no link row
		// yet, so one is created with status 1 and the route ID as its ID.
		if(pdRouteControlContainer.updateRouteControlContainerRC(transactionDTO.getLong2(), transactionDTO.getRouteID()) == 0) {
		    RouteControlContainer rcc = new RouteControlContainer();
		    rcc.setContainer(new Container(transactionDTO.getLong2()));
		    rcc.setID(transactionDTO.getRouteID());
		    rcc.setStatus(1);
		    rcc.setSystemUserID(transactionDTO.getCreationSystemUserID());
		    pdRouteControlContainer.create(rcc);
		}
        createContainerScan(transactionDTO, 200L);
        createLoadingUniqueItemScan(transactionDTO, 200L);
	}
	
	/**
	 * Type 421: same steps as 420 except for usage and the container scan type. Usage follows the
	 * unit's contents: if any contents row exists for Long2, usage becomes 1, otherwise 2, with
	 * used-by-app 3 in both cases. The container scan is type 201, but the item scans keep type
	 * 200.
	 */
	private void processTransactionExtraUnit(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		pdRouteTransaction.create(routeTransaction);
		pdContainer.updateContainerStay(transactionDTO.getLong2(), 60, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(), MobileAppCode.RA, getRAVersion())));
		if(pdMatCarryUnitContents.existsContentsForMatCarryUnit(transactionDTO.getLong2())) {
			pdMatCarryUnit.changeMatCarryUnitUsedByAppAndUsage(transactionDTO.getLong2(), 3, 1);
		}else {
			pdMatCarryUnit.changeMatCarryUnitUsedByAppAndUsage(transactionDTO.getLong2(), 3, 2);
		}
		if(pdRouteControlContainer.updateRouteControlContainerRC(transactionDTO.getLong2(), transactionDTO.getRouteID()) == 0) {
		    RouteControlContainer rcc = new RouteControlContainer();
		    rcc.setContainer(new Container(transactionDTO.getLong2()));
		    rcc.setID(transactionDTO.getRouteID());
		    rcc.setStatus(1);
		    rcc.setSystemUserID(transactionDTO.getCreationSystemUserID());
		    pdRouteControlContainer.create(rcc);
		}
        createContainerScan(transactionDTO, 201L);
        createLoadingUniqueItemScan(transactionDTO, 200L);
	}
	
	/**
	 * Writes one scan per unique item that getAllUniqueItemsFromMatCarryUnit returns for Long2,
	 * with String1 as batch number and LongDate1 as time; an empty list writes nothing. The
	 * timestamp is recomputed in each pass but gives the same value every time.
	 */
	private void createLoadingUniqueItemScan(TransactionDTO transactionDTO, long transactionType) throws ServerArchipelException{
		List<UniqueItem> uniqueItems =pdUniqueItem.getAllUniqueItemsFromMatCarryUnit(transactionDTO.getLong2());
		for(UniqueItem uniqueItem : uniqueItems) {
			createScanRecord(uniqueItem, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion())), transactionDTO.getString1(), transactionType);
		}		
	}
	
	/**
	 * Type 422: sets the container stay to code 65 and used-by-app to 0, then decides from the
	 * unit's usage what happens to its route link, and writes type 202 container and item scans.
	 */
	private void processTransactionUnloadFromTruck(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		pdRouteTransaction.create(routeTransaction);
		pdContainer.updateContainerStay(transactionDTO.getLong2(), 65, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(), MobileAppCode.RA, getRAVersion())));
		pdMatCarryUnit.updateMatCarryUnitUsageByApp(transactionDTO.getLong2(), 0);
		// The usage read here is whatever 421, 425, 426 or 428 last stored; usage 2 deletes the
		// link rows for the container, any other value keeps the link and records the reason code
		// as not confirmed.
		if(pdMatCarryUnit.getMatCarryUnitBasedOnContainerID(transactionDTO.getLong2()).getUsage() == 2) {
			pdRouteControlContainer.removeRouteControlContainerForContainerID(transactionDTO.getLong2());	
		}else {
			pdRouteControlContainer.updateRouteControlContainerReasonCodeNotConfirmed(transactionDTO.getLong2(), transactionDTO.getRouteID(), transactionDTO.getReasonCodeID());
		}
        createContainerScan(transactionDTO, 202L);
        createLoadingUniqueItemScan(transactionDTO, 202L);
	}

	/**
	 * Type 423: Long7 selects between two paths. With a unique item, the item gets stay code 27
	 * and distribution point Long8, a type 573 scan is written, and its contents row is removed.
	 * Without one, the contents row is removed by unit Long5 and ID code String1. No container
	 * scan is written either way.
	 */
	private void processTransactionDeliverMatFromMatCarryUnit(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue5(transactionDTO.getLong5());//MatCarryUnitID	
		routeTransaction.setNumberValue7(transactionDTO.getLong7());//UniqueItemID
		routeTransaction.setNumberValue8(transactionDTO.getLong8());//DistributionPointID
		routeTransaction.setStringValue1(transactionDTO.getString1());//IDCode
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		pdRouteTransaction.create(routeTransaction);
		if(transactionDTO.getLong7() != null) {//it means it was a sorted on mat carry unit and has unique item
			pdUniqueItem.updateStayStatusAndTimestampForUniqueItems(transactionDTO.getLong7(), 27, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(), MobileAppCode.RA, getRAVersion())));
			// Read after the stay update above, so the scan copies the item with stay code 27
			// already applied.
			UniqueItem uniqueItem = pdUniqueItem.getUniqueItemShortInfoForScanRecord(transactionDTO.getLong7());
			pdUniqueItem.updateDistributionPointForDeliverMatFromMatCarryUnit(uniqueItem.getID(), transactionDTO.getLong8());
			createScanRecord(uniqueItem, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion())), transactionDTO.getString1(), 573L);
			// The unit ID comes from the item's current contents row rather than Long5, so the mat
			// leaves whichever unit actually holds it.
			MatCarryUnitContents matCarryUnitContents = pdMatCarryUnitContents.getMatCarryUnitContentsForUniqueItemID(transactionDTO.getLong7());
			pdMatCarryUnitContents.removeMatFromMatCarryUnit(matCarryUnitContents.getMatCarryUnit().getID(),transactionDTO.getLong7());
		}else {
			pdMatCarryUnitContents.removeMatFromMatCarryUnitByIDCode(transactionDTO.getLong5(), transactionDTO.getString1());
		}
		
	}
	
	/**
	 * Type 424: Long7 is used without a null check, so it must name a unique item. The item gets
	 * stay code 29, its distribution point is cleared to -1, a type 572 scan is written, and a
	 * contents row links it to unit Long5 with its primary ID as mat code.
	 */
	private void processTransactionReceiveSoilMatOnMatCarryUnit(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue5(transactionDTO.getLong5());//MatCarryUnitID	
		routeTransaction.setNumberValue7(transactionDTO.getLong7());//UniqueItemID
		routeTransaction.setStringValue1(transactionDTO.getString1());//IDCode
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		pdRouteTransaction.create(routeTransaction);
		// Fetched before the stay update on the next line, so the scan below copies the item's
		// stay and status as they were before this transaction.
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemShortInfoForScanRecord(transactionDTO.getLong7());
		pdUniqueItem.updateStayStatusAndTimestampForUniqueItems(transactionDTO.getLong7(), 29, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(), MobileAppCode.RA, getRAVersion())));
		pdUniqueItem.updateDistributionPointForDeliverMatFromMatCarryUnit(uniqueItem.getID(), -1L);
		createScanRecord(uniqueItem, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion())), transactionDTO.getString1(), 572L);
		// This check must come before the contents row is created below. Otherwise the unit is
		// never empty here, and the container scan for the first soil mat is never written. The
		// check uses Long5, the same unit as the contents row.
		if(!pdMatCarryUnitContents.existsContentsForMatCarryUnit(transactionDTO.getLong5())) {//if the first soil entry onto the mat then we created a scan entry for the mat carry unit to be used in AMS
			createContainerScan(transactionDTO, 572L);
		}
		MatCarryUnitContents matCarryUnitContents = new MatCarryUnitContents();

		matCarryUnitContents.setMatCarryUnit(new MatCarryUnit(transactionDTO.getLong5()));
		matCarryUnitContents.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		matCarryUnitContents.setMatIdCode(uniqueItem.getPrimaryID());
		pdMatCarryUnitContents.create(matCarryUnitContents);
	}
	
	/**
	 * Type 425: stores usage 2 on the unit in Long2 and writes a type 203 container scan; stay and
	 * route links are left unchanged.
	 */
	private void procesTransactionMarkMatCarryUnitAsSoil(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		pdRouteTransaction.create(routeTransaction);
		pdMatCarryUnit.changeMatCarryUnitUsage(transactionDTO.getLong2(), 2);
        createContainerScan(transactionDTO, 203L);
	}
	
	/**
	 * Type 426: stores usage 1 on the unit in Long2 and writes a type 204 container scan; stay and
	 * route links are left unchanged.
	 */
	private void procesTransactionMarkMatCarryUnitAsClean(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		pdRouteTransaction.create(routeTransaction);
		pdMatCarryUnit.changeMatCarryUnitUsage(transactionDTO.getLong2(), 1);
        createContainerScan(transactionDTO, 204L);
	}
	
	/**
	 * Type 427: clears MATCARRYALLOWED on the container and deletes its mat carry unit row, then
	 * writes a type 570 scan. The scan still works after the deletion because createContainerScan
	 * finds the container from String1.
	 */
	private void processTransactionChangeMatCarryUnitToRegulaterContainer(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		pdRouteTransaction.create(routeTransaction);
		pdContainer.updateColumn("CONTAINER", "MATCARRYALLOWED", transactionDTO.getLong2(), Integer.valueOf(0));
		pdMatCarryUnit.removeMatCarryUnitForContainerID(transactionDTO.getLong2());
        createContainerScan(transactionDTO, 570L);
	}
	
	/**
	 * Type 428: sets MATCARRYALLOWED and makes sure a mat carry unit row exists whose ID equals
	 * the container ID. A new row starts with usage 2, used-by-app 3 and load status 0. The
	 * container is then linked to the route the same way as in 420, and a type 571 scan is
	 * written.
	 */
	private void processTransactionChangeRegularContainerToMatCarryUnit(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
	    routeTransaction.setStringValue1(transactionDTO.getString1());
		pdRouteTransaction.create(routeTransaction);
		pdContainer.updateColumn("CONTAINER", "MATCARRYALLOWED", transactionDTO.getLong2(), Integer.valueOf(1));
		if(!pdMatCarryUnit.existsMatCarryUnitForContainerID(transactionDTO.getLong2())) {//unit already exist (ex: if the truck was deleted)
				MatCarryUnit matCarryUnit = new MatCarryUnit();
				matCarryUnit.setID(transactionDTO.getLong2());
				matCarryUnit.setUsage(2);
				matCarryUnit.setUsedByApp(3);
				matCarryUnit.setLoadStatus(0);
				pdMatCarryUnit.create(matCarryUnit);
		}
		
		if(pdRouteControlContainer.updateRouteControlContainerRC(transactionDTO.getLong2(), transactionDTO.getRouteID()) == 0) {
		    RouteControlContainer rcc = new RouteControlContainer();
		    rcc.setContainer(new Container(transactionDTO.getLong2()));
		    rcc.setID(transactionDTO.getRouteID());
		    rcc.setStatus(1);
		    rcc.setSystemUserID(transactionDTO.getCreationSystemUserID());
		    pdRouteControlContainer.create(rcc);
		}
        createContainerScan(transactionDTO, 571L);
	}
	
	/**
	 * Type 429: only records the transaction and marks the container's route link as not confirmed
	 * with the device's reason code; no stay, usage or scan changes.
	 */
	private void processTransactionMissingMatCarryUnitsOnRouteAssistant(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
	    routeTransaction.setStringValue1(transactionDTO.getString1());
		pdRouteTransaction.create(routeTransaction);
		pdRouteControlContainer.updateRouteControlContainerReasonCodeNotConfirmed(transactionDTO.getLong2(), transactionDTO.getRouteID(), transactionDTO.getReasonCodeID());
	}
	//load c and return mat
	private void processTransactionLoadCleanReturnMat(TransactionDTO transactionDTO) throws ServerArchipelException {
		// Type 430: stores Long1 to Long4 and both strings, gives item Long4 stay code 45, writes
		// a type 572 item scan with String1 as batch, moves the item onto unit Long2 and adds a
		// contents row with String1 as mat code. The removal runs before the emptiness check. For
		// example, if the item was the only mat already on Long2, the unit counts as empty, so the
		// container scan is written.
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue1(transactionDTO.getLong1());
		routeTransaction.setNumberValue2(transactionDTO.getLong2());
		routeTransaction.setNumberValue3(transactionDTO.getLong3());
		routeTransaction.setNumberValue4(transactionDTO.getLong4());
		routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion()));
		routeTransaction.setStringValue1(transactionDTO.getString1());
		routeTransaction.setStringValue2(transactionDTO.getString2());
		pdRouteTransaction.create(routeTransaction);
		pdUniqueItem.updateStayStatusAndTimestampForUniqueItems(transactionDTO.getLong4(), 45, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(), MobileAppCode.RA, getRAVersion())));
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemShortInfoForScanRecord(transactionDTO.getLong4());
		createScanRecord(uniqueItem, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion())), transactionDTO.getString1(), 572L);
		pdMatCarryUnitContents.removeMatFromExistingMatCarryUnit(uniqueItem.getID());
		if(!pdMatCarryUnitContents.existsContentsForMatCarryUnit(transactionDTO.getLong2())) {
			createContainerScan(transactionDTO, 572L);
		}
		MatCarryUnitContents matCarryUnitContents = new MatCarryUnitContents();
		matCarryUnitContents.setMatCarryUnit(new MatCarryUnit(transactionDTO.getLong2()));
		matCarryUnitContents.setUniqueItemLink(new UniqueItemLink(transactionDTO.getLong4()));
		matCarryUnitContents.setMatIdCode(transactionDTO.getString1());
		pdMatCarryUnitContents.create(matCarryUnitContents);
	}
	
	/**
	 * Settles every container linked to one route control ID, branching on link status. Status 1:
	 * stay code 65 and the session business unit, used-by-app 0, a type 205 container scan, a type
	 * 205 scan plus stay code 45 for each linked unique item, and finally status 2. Status 3: only
	 * used-by-app 0. Any other status: only stay and business unit. The container scan here takes
	 * its default timestamp from makeScan instead of a device time.
	 */
	public void processRouteControlContainers(long routeControlID) throws ServerArchipelException {
	   List<RouteControlContainer> routeControlContainers =  pdRouteControlContainer.getAllRouteControlContainersForMatTransport(routeControlID);
	   for( RouteControlContainer routeControlContainer : routeControlContainers) {
		   if(routeControlContainer.getStatus() == 1) {//remove the unit from the unoloaded units
		       updateContainerStayAndBusinessUnit(routeControlContainer.getContainer());
			   pdMatCarryUnit.updateMatCarryUnitUsageByApp(routeControlContainer.getContainer().getID(), 0);
			   ContainerScan containerScan = routeControlContainer.getContainer().makeScan( session.toUserSession(), 205L);
			   containerScan.setScanStation(mobileDevice.getCode());
		       pdContainerScan.create(containerScan);
		       List<UniqueItem> uniqueItems = pdMatCarryUnitContents.getAllUniqueItemsLinked(routeControlContainer.getContainer().getID());
		       for(UniqueItem uniqueItem : uniqueItems) {
		    	   // LocalDateTime.now() is read separately for the scan and for the stay update,
		    	   // so their timestamps can differ slightly; the batch number is the container's
		    	   // primary ID.
		    	   createScanRecord(uniqueItem, Timestamp.valueOf(LocalDateTime.now()), routeControlContainer.getContainer().getPrimaryID(), 205L);
		           pdUniqueItem.updateStayStatusAndTimestampForUniqueItems(uniqueItem.getID(), 45, Timestamp.valueOf(LocalDateTime.now()));
		       }//TODO optimize this later
			   // Once the status is 2, a later run for the same route takes the last branch for
			   // this container and only updates stay and business unit again.
			   pdRouteControlContainer.updateRouteControlContainerStatus(routeControlID, routeControlContainer.getContainer().getID() , 2);
		   }else if(routeControlContainer.getStatus() == 3) {//something happen since the mat carry unit was not set in mobile on final inventory
			   pdMatCarryUnit.updateMatCarryUnitUsageByApp(routeControlContainer.getContainer().getID(), 0);
		   }else {
			   updateContainerStayAndBusinessUnit(routeControlContainer.getContainer());
		   }
	   }		
	}

	/**
	 * Type 431: stores the container from Long1 and the unique item from Long2, with no date
	 * value. The item still gets stay code 45 at the LongDate1 time and a type 205 scan with an
	 * empty batch number, and is then removed from whichever unit holds it.
	 */
	private void processTransactionDisconnectMat(TransactionDTO transactionDTO) throws ServerArchipelException {
		RouteTransaction routeTransaction = createDefaultTransaction(transactionDTO);
		routeTransaction.setNumberValue1(transactionDTO.getLong1());//containerID
		routeTransaction.setNumberValue2(transactionDTO.getLong2());//uniqueItemID
		pdRouteTransaction.create(routeTransaction);
		pdUniqueItem.updateStayStatusAndTimestampForUniqueItems(transactionDTO.getLong2(), 45, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(), MobileAppCode.RA, getRAVersion())));
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemShortInfoForScanRecord(transactionDTO.getLong2());
		createScanRecord(uniqueItem, Timestamp.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(),MobileAppCode.RA, getRAVersion())), "", 205L);
		pdMatCarryUnitContents.removeMatFromExistingMatCarryUnit(uniqueItem.getID());
	}
	
	/**
	 * Persists stay code 65 and the session's business unit, then mirrors the change on the
	 * in-memory container so later code in the same loop sees it. The old stay ID must be read
	 * first, before setStay replaces it, so it can become the previous stay. The container's stay
	 * must be non-null. The new stay ID comes from AppServer for the codes 2 and 65 in the session
	 * locale.
	 */
	private void updateContainerStayAndBusinessUnit(Container container) throws ServerArchipelException {
		long currentStayID = container.getStay().getID();
		long newStayID = AppServer.getInstance().getStayID(2, 65, session.getLocale());
		pdContainer.updateContainerstayAndBusinessUnit(container.getID(), 65 ,session.getCurrentBusinessUnit().getID() );
		container.setBusinessUnit(session.getCurrentBusinessUnit());
		container.setStay(new Stay(newStayID));
	    container.setPrevStay(new Stay(currentStayID));
	}

}
