package obvatia.bl.customer;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.DepartmentRoomWeb;
import obvatia.bl.scan.ScanAndCount;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerInterface;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDPredefinedContactNotes;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.InvoiceClusterTablePDHelper;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PayByCustomerTablePDHelper;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dto.delivery.DTOGenerateDeliveryNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Customer manager that delegates mostly to the customer persistence objects. Methods marked
 * doCommit=true commit their writes, so multi-step updates here land together.
 */
@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	private IPDDay	pdDay;
	private IPDMarketSegment		pdMarketSegment;
	private IPDCustomer				pdCustomer;
	private IPDCostCenter			pdCostCenter;
	private IPDContactPerson		pdContactPerson;
	private IPDDeliveryPoint		pdDeliveryPoint;
	private IPDDistributionPoint	pdDistributionPoint;
	private IPDDepartment			pdDepartment;
	private IPDNonBusinessDay		pdNonBusinessDay;
	private IPDCustomerActivities	pdCustomerActivities;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDDepartmentRoom pdDepartmentRoom;
	private IPDCustomerInterface pdCustomerInterface;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDPredefinedContactNotes pdPredefinedContactNotes;
	private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	private IPDCustomerTransportArticle pdCustomerTransportArticle;

	/**
	 * Swaps the sequence numbers of two predefined contact notes.
	 */
	@AbsTransactional(doCommit=true)
	public void switchSequenceSpeedNotes(PredefinedContactNotes pcn1,
			PredefinedContactNotes pcn2) throws ServerArchipelException{

		// Sequence 0 is a parking slot, so at no step do both notes hold the same number. With
		// pcn1 at 3 and pcn2 at 5: pcn2 goes 5 to 0, pcn1 goes 3 to 5, then pcn2 goes 0 to 3. This
		// needs 0 to be free for real notes, and the order of the three calls must stay as it is.
		pdPredefinedContactNotes.switchSequence(pcn2.getID(),pcn2.getSequenceNumber(),(short)0);	
		pdPredefinedContactNotes.switchSequence(pcn1.getID(),pcn1.getSequenceNumber(),pcn2.getSequenceNumber());	
		pdPredefinedContactNotes.switchSequence(pcn2.getID(),(short)0, pcn1.getSequenceNumber());	
	}



	public Customer getCustomerForLCTTransaction() throws ServerArchipelException{
		return pdCustomer.getCustomerForLCTTransaction("KLM", ABSResourceBundle.getBundle("ServerMessages_Res"), true);
	}


	/**
	 * Stores the department. Optionally realigns its distribution points and inactivates its
	 * standard delivery lines.
	 */
	@AbsTransactional(doCommit=true)
	public void updateDepartment(Department dep, boolean updAllDIP, boolean inactivateSDL) throws ServerArchipelException{
		pdDepartment.store(dep);
		if (updAllDIP) {
			// Every distribution point of the department is restamped with the department's
			// current cost center, so a cost center change on the department carries down to them.
			ArrayList allDip=pdDistributionPoint.loadAll(dep.getID(), false);
			if (allDip!=null) {
				Iterator it=allDip.iterator();
				while(it.hasNext()) {
					DistributionPoint dip=(DistributionPoint)it.next();
					dip.setCostCenter(dep.getCostCenter());
					dip.setDepartment(dep);
					pdDistributionPoint.store(dip);
				}
			}
		}
		// Called with the department ID and -1 for the distribution point. The call in
		// updateDistributionPointInactivateSDL mirrors this with -1 for the department.
		if (inactivateSDL) pdStandardDeliveryLine.inactivateSDLForDepartmentDistributionPoint(dep.getID(), -1);
	}



	@AbsTransactional(doCommit=true)
	public void updateDistributionPointInactivateSDL(DistributionPoint dip, boolean inactivateSDL) throws ServerArchipelException{
		pdDistributionPoint.store(dip);	
		if (inactivateSDL) pdStandardDeliveryLine.inactivateSDLForDepartmentDistributionPoint(-1, dip.getID());
	}
	
	public long getHighstCustNoForInternalBU(long internalBUID,long exceptCustNo) throws ServerArchipelException{
		return pdCustomer.getHighstCustNoForInternalBU(internalBUID,exceptCustNo);
	}

	public ArrayList getAllActivitiesInvoicedByBU(long customerID,long invoiceBusinessUnitID) throws ServerArchipelException{
		return pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invoiceBusinessUnitID);
	}

	
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerID,boolean onlyActive,long plantDepartmentID,boolean considerAllocationMethod,boolean checkPWB, boolean loadDeliveryDays) throws ServerArchipelException{
		// A missing setting, or any failure reading it, falls back to 0. The failure is only
		// logged, so the lookup continues.
		int allowNonBulkDepDelVar=0;
		try{			
			Integer settingVal = AppServer.getIntSettingValue("ALLOWNONBULKDEPDELVAR");
			allowNonBulkDepDelVar = settingVal!=null?(settingVal.intValue()):0;
		} catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e,"");
			allowNonBulkDepDelVar=0;
		}
		return pdDepartment.getInfoCollectionConsiderAllocationMethod(customerID, onlyActive, plantDepartmentID, considerAllocationMethod, allowNonBulkDepDelVar,checkPWB, loadDeliveryDays);
	}
	
	public String existsDepartmentsForWebUsers(long customerID,long departmentID) throws ServerArchipelException{
		return pdDepartment.existsDepartmentsForWebUsers(customerID, departmentID);
	}

	
	public PersistentObject getCustomerInfoForCostCenter(long id) throws ServerArchipelException{
		return pdCustomer.getCustomerInfoForCostCenter(id);
	}
	
	public ProductListPerCustomer getPLPCWithSameShortCountCode(long customerID, String shortCountCode, long productID, long sizeID,long fmID) throws ServerArchipelException{
		return this.pdProductListPerCustomer.getPLPCWithSameShortCountCode(customerID, shortCountCode, productID, sizeID,fmID);
	}

	public boolean existCOGItemsInCirculation(long customerID, long debtorID, long masterAccountID,long commonCustomerID, long otherCustomerID) throws ServerArchipelException{
		return this.pdCustomer.existCOGItemsInCirculation(customerID, debtorID, masterAccountID, commonCustomerID, otherCustomerID);
	}
	
	@AbsTransactional(doCommit=true)
	public void updateCustomerRelated(long customerID) throws ServerArchipelException{
		this.pdProductListPerCustomer.updateCustomerRelated(customerID);
	}

	@AbsTransactional(doCommit=true)
	public List storeAllCustomerSpecialCharges(long customerID, List specialCharges) throws ServerArchipelException{
		return this.customerService.storeAllCustomerSpecialCharges(customerID, specialCharges);
	}

	public ArrayList getDepartmentsWithRooms(long customerID) throws ServerArchipelException{
		return this.pdDepartment.getDepartmentsWithRooms(customerID);
	}

	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status, boolean activeOnly) throws ServerArchipelException{
		return pdDepartmentRoom.getDepartmentRoomsForWeb(customerID, departmentID, status, activeOnly);
	}


	public boolean existsClientResident(long roomID) throws ServerArchipelException {
		return pdDepartmentRoom.existsClientResident(roomID);
	}
	
	
	public ArrayList<Department> getDepartmentsWithActiveRooms(long customerID, boolean active) throws ServerArchipelException{
		return this.pdDepartment.getDepartmentsWithActiveRooms(customerID, active);
	}
	
	
	public boolean isInvoicedByDifferentBU(long custId,long invBUID) throws ServerArchipelException{
		return pdCustomerActivities.isInvoicedByDifferentBU(custId, invBUID);
	}
	
	public ArrayList<Department> getAllDepartmentsForPwbWeb(long customerID, long webUserID) throws ServerArchipelException{
		return this.pdDepartment.getAllDepartmentsForPwbWeb(customerID, webUserID);
	}
	
	public ArrayList<Department> getDepartmentsByCostCenter(long customerID, long costcenterID, long webUserID) throws ServerArchipelException{
		return this.pdDepartment.getDepartmentsByCostCenter(customerID, costcenterID, webUserID);
	}

	public int countDepartmentsForWebMoveEmployment(long webUserId, long customerID) throws ServerArchipelException {
		return this.pdDepartment.countDepartmentsForWebMoveEmployment(webUserId, customerID);
	}


	public ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costcenterID) throws ServerArchipelException{
		return this.pdDepartment.getDepartmentsByCostCenterForWeb(customerID, webUserID, costcenterID);
	}
	
	public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID) throws ServerArchipelException{
		return this.pdCostCenter.getAllCostCentersForCustomerForWeb(customerID, webUserID);
	}	
	
	public ArrayList<DepartmentRoom> getDepartmentRoomsByDepartment(long departmentID) throws ServerArchipelException{
		return this.pdDepartmentRoom.getDepartmentRoomsByDepartment(departmentID);
	}

	@Override
	public ArrayList<FinishingMethod> getPLPCFinishingMethods(long customerID,
			long productID, long sizeID, boolean checkClean, long deliveryDate)
			throws ServerArchipelException {
		
		return this.pdProductListPerCustomer.getPLPCFinishingMethods(customerID, productID, sizeID, checkClean, ABSDateUtils.fromLongToDate(deliveryDate));
	}

	@Override
	public boolean isNANNumberUnique(ProductListPerCustomer plpc, long nanNumber) throws ServerArchipelException {
		return this.pdProductListPerCustomer.isNANNumberUnique(plpc, nanNumber);
	}

	@Override
	public Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cu)
			throws ServerArchipelException {
		// Info and grades are loaded into cu in place before the dispenser and locker data is read
		// onto the same object.
		pdCustomer.loadInfo(cu);
		pdCustomer.loadCustomerGrades(cu);
		return this.pdCustomer.loadCustomerGarmentDispenserAndLockerManagement(cu);
	}

	@Override
	public boolean canInactivateContactPerson(long contactPersonID)
			throws ServerArchipelException {
		return (this.pdContactPerson.canInactivateContactPerson(contactPersonID));
	}

	@Override
	public ArrayList getAllCustomersForPayBySearchFieldTable(
			SelectionCriteria sc) throws ServerArchipelException {
		// The helper is taken from the bean context on every call rather than injected.
		PayByCustomerTablePDHelper pdPayByCustomerTableHelper = Main.getBean(PayByCustomerTablePDHelper.class);
		return pdPayByCustomerTableHelper.dynamicGetCollectionForSearchField(sc);
	}
	
	
	
	/**
	 * Finds the ABS object for an ERP object id and type.
	 * @param erpObjectId
	 * @param erpObjectType
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public PersistentObject getAbsObjectForErpObject(long erpObjectId, int erpObjectType) throws ServerArchipelException{
		PersistentObject outObj = null;
		ErpUtils erpUtils = Main.getBean(ErpUtils.class);
		outObj = erpUtils.getAbsObjectForErpObject(erpObjectId,erpObjectType);
		return outObj;
	}
	
	public ArrayList getCustomersForInvoiceCluster(SelectionCriteria sc)
			throws ServerArchipelException {

		InvoiceClusterTablePDHelper helper = Main
				.getBean(InvoiceClusterTablePDHelper.class);

		// The injected pdCustomer must be a PDCustomer, otherwise this cast throws
		// ClassCastException.
		return helper.getDynamicCollection(sc, (PDCustomer)pdCustomer);
	}
	
	
	public ArrayList getMarketSegmentCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException{
		
		return pdMarketSegment.getCollectionForCombo(sc);
		
	}

	public boolean sameCutOffDate(long customerID) throws ServerArchipelException{
		return pdCustomerActivities.sameCutOffDate(customerID);
	}
	
	public ArrayList loadDepartmentDeliveryDays(long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		ArrayList deliveryDaysList = null;
		// Only a positive merchandise type selects the merchandise-specific days. Zero or a
		// negative value loads all delivery days of the department.
		if (typeOfMerchandise > 0 ) {
			deliveryDaysList = pdDepartment.loadDeliveryDaysWithMerchandise(departmentID, typeOfMerchandise);
		} else {
			deliveryDaysList = pdDepartment.loadDeliveryDays(departmentID);
		}
		return deliveryDaysList;
	}

	/**
	 * Stores all non-business days first. Then, if asked, it adjusts the automatic temporary stops
	 * for each one.
	 */
	@AbsTransactional(doCommit = true)
	public void storeNonBusinessDaysAndTempStops(ArrayList list, boolean createTempStops) throws ServerArchipelException {
		pdNonBusinessDay.storeAllNonBusinessDays(list);
		if (createTempStops) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				NonBusinessDay bd = (NonBusinessDay)it.next();
					// Records flagged 'X' get no temporary-stop handling.
					if(bd.getDbFlag()!='X'){
						// Close status 3 switches the record to 'D', so the stop call below
						// deletes the automatic stop instead of creating it.
						if (bd.getCloseStatus()==3) {
							//delete any previous automatic temporary stops
							bd.setDbFlag('D');
						}
						int week = ABSDateUtils.getWeekNumber(bd.getNonBusinessDay());
						int year = ABSDateUtils.getYearNumber(bd.getNonBusinessDay());
						// Lists the customer's other non-business days in the week of this day,
						// bounded by ABS weekdays 1 and 7. A day without a department is queried
						// with -1. The list is read before the create or delete call below.
						ArrayList nbList = this.pdNonBusinessDay.getNonBusinessDaysForCustomer(bd.getCustomer().getID(), bd.getDepartment()!=null?bd.getDepartment().getID():-1L,-3, ABSDateUtils.getDateFromYearWeekDay(year, week, ABSDateUtils.fromABSToJavaDayOfWeek(1)), ABSDateUtils.getDateFromYearWeekDay(year, week, ABSDateUtils.fromABSToJavaDayOfWeek(7)));
						this.pdTemporaryDeliveryStop.createAutomaticTemporaryStopForCustomer(bd.getCustomer().getID(), bd.getDepartment()!=null?bd.getDepartment().getID():-1L, bd.getNonBusinessDay(), bd.getDbFlag()=='D');
						//other non business days in the same week: create the stop again
						if (nbList != null && !nbList.isEmpty()){
							// A stop removed above is created again when other non-business days
							// remain in that week.
							this.pdTemporaryDeliveryStop.createAutomaticTemporaryStopForCustomer(bd.getCustomer().getID(), bd.getDepartment()!=null?bd.getDepartment().getID():-1L, bd.getNonBusinessDay(), false);
						}	
					}
				
			}
		}
			
	}

	
	public List getAllCustomerTransportArticles(long custID) throws ServerArchipelException{		
		return this.pdCustomerTransportArticle.loadAll(custID);
	}

	public boolean existsTransportArticleForConsumptionPoint(long customerID, ArrayList articles) throws ServerArchipelException{
		return this.pdCustomerTransportArticle.existsTransportArticleForConsumptionPoint(customerID, articles);
	}
	
	public TransportArticle getDefaultCustomerTransportArticle(long customerID) throws ServerArchipelException{
		// The default transport article comes from the table default for the session's locale.
		// Only its ID is passed on.
		return this.pdCustomerTransportArticle.getDefaultCustomerTransportArticle(customerID, new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale())).getID());
	}

	@Override
	public List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException {		
		return pdDay.getDeliveryDaysForOrderDeadLine(plantID);
	}

	public Customer getDebtorForCustomer(long custID) throws ServerArchipelException {
		return this.pdCustomer.getDebtorForCustomer(custID);
	}

	public Customer getCustomerMinimalInfoForWO(long id) throws ServerArchipelException {
		return this.pdCustomer.getCustomerMinimalInfoForWO(id);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateStatusForCRMI(long delToCustomer, String plantNumber,long recnum,int status) throws ServerArchipelException {
		
		this.pdCustomerInterface.updateStatusForCRMI(delToCustomer, plantNumber, recnum, status);		
	}

	public Customer getMinMaxCustomer(boolean min,boolean processedbusinessunit,boolean invoicedbusinessunit,long businessunitID,boolean onlyDebtors,boolean defaultBU,boolean onlyActive,long invoiceFrequencyID, boolean onlyConsolidatedInvoice
			, boolean filterForNullCluster,boolean defaultOrInvoicedBU, SelectionCriteria sc, boolean filterInvBUOrNotCA) throws ServerArchipelException {
		
		return pdCustomer.getMinMaxCustomer( min, processedbusinessunit, invoicedbusinessunit, businessunitID, onlyDebtors, defaultBU, onlyActive, invoiceFrequencyID, onlyConsolidatedInvoice, filterForNullCluster, defaultOrInvoicedBU, sc,filterInvBUOrNotCA);
	}
	
	public BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantID,long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getProcessingBUFOrWebLabelPrinter( plantID, customerID);	
	}

	
	public ArrayList getCustomersPerSicCode(long sicCodeID) throws ServerArchipelException{
		return pdCustomer.getCustomersPerSicCode(sicCodeID);
	}

	
	public boolean hasCustomerActivitiesProcessedAndInternal(long customerID, long processbusinessunitID, long internalprocessingbuID) throws ServerArchipelException{
		return pdCustomerActivities.hasCustomerActivitiesProcessedAndInternal(customerID, processbusinessunitID, internalprocessingbuID);
	}
	
	
	/**
	 * Builds the distribution points, departments and per-customer delivery points for the scanned
	 * stops. Null entries in the list are skipped.
	 */
	public DTOGenerateDeliveryNote getDistributionPointForCustomerDelPointDelivScan(ArrayList<ScanAndCount> scanAndCountList,long procBuId, long drivingDateL) throws ServerArchipelException {
		DTOGenerateDeliveryNote dtoGenerateDeliveryNote = new DTOGenerateDeliveryNote();
		
		for (ScanAndCount scanAndCount : scanAndCountList) {
		
			
			if(scanAndCount == null){
				continue;
			}
			
			ArrayList deliveryPointList = new ArrayList();
			
			// A stop whose route stop already has a delivery point is limited to that one.
			// Otherwise all of the customer's delivery points loaded with "Y" are used.
			if(scanAndCount.getStop()!= null && scanAndCount.getStop().getRouteStop() != null && scanAndCount.getStop().getRouteStop().getDeliveryPoint() != null){
				deliveryPointList.add(scanAndCount.getStop().getRouteStop().getDeliveryPoint());
				
			}else{
				deliveryPointList  = this.pdDeliveryPoint.getInfoCollection(scanAndCount.getStop().getCustomer().getID(), "Y");
				
			}
			
			
			
			for (Iterator iterator2 = deliveryPointList.iterator(); iterator2
					.hasNext();) {
				DeliveryPoint crtDeliveryPoint = (DeliveryPoint) iterator2.next();
				
				// The route stop is looked up by stop ID when it is missing. A failed lookup is
				// swallowed, which leaves rsID at -1, and then this delivery point adds nothing.
				if(scanAndCount.getStop().getRouteStop() == null){
					
					// look up the route stop of the stop when it is not loaded
					long rsID = -1;
					
					try{
						rsID = HelperService.getIDByCode("STOP","STOP_ID","ROUTESTOP_ID",scanAndCount.getStop().getID());
					}catch(ServerArchipelException sae){
						
					}
					
					if(rsID != -1)
					scanAndCount.getStop().setRouteStop(new RouteStop(rsID));
				}
					
				if(scanAndCount.getStop().getRouteStop() != null){
					List<DistributionPoint> dips = pdDistributionPoint.getDistributionPointForCustomerDelivPoint(scanAndCount.getStop().getCustomer().getID(),crtDeliveryPoint.getID() ,true, false);
					Date drivingDate = ABSDateUtils.fromLongToDate(drivingDateL); 
					ArrayList dipsPerDs = pdDistributionPoint.getDistributionPointForDeliveryScan(scanAndCount.getStop().getCustomer().getID(),crtDeliveryPoint.getID(), drivingDate,scanAndCount.getStop().getRouteControl().getID(),procBuId);
					// Points from the delivery scan are merged in only when the customer and
					// delivery point query found at least one point. If that query is empty, the
					// scan results are ignored.
					if(dips!= null && !dips.isEmpty()){
						if(dipsPerDs!= null && !dipsPerDs.isEmpty()){
							dips.addAll(dipsPerDs);
						}
			
						for (DistributionPoint dp : dips) 
						{
							DistributionPointLink newDip = new DistributionPointLink(dp.getID());
							
							// A distribution point already in the DTO is not added again. Its
							// department is added only together with a new distribution point.
							if (!dtoGenerateDeliveryNote.getDistributionPoints().contains(newDip))
							{
				
									DepartmentLink newDep = dp.getDepartment().makeDepartmentLink();
			
									newDip.setDistributionPointNumber(dp.getDistributionPointNumber());
									newDip.setDescription(dp.getDescription());
									newDip.setDepartmentLink(newDep);
									newDip.setDeliveryPoint(dp.getDeliveryPoint());
									dtoGenerateDeliveryNote.getDistributionPoints().add(newDip);
									dtoGenerateDeliveryNote.getDepartments().add(newDep);
							}
						}
					}		
					// A reduced copy holding only the ID, the code and the customer ID.
					DeliveryPoint delPoint = new DeliveryPoint(crtDeliveryPoint.getID());
					delPoint.setCode(crtDeliveryPoint.getCode());
					delPoint.setCustomer(new Customer(scanAndCount.getStop().getCustomer().getID()));
					Long key = scanAndCount.getStop().getCustomer().getID();
					
					ArrayList<DeliveryPoint> list = (ArrayList) dtoGenerateDeliveryNote.getCustomerDeliverypointsToBeProcessed().get(key);
					// If a customer's list holds exactly one entry with ID -1, nothing more is
					// added for that customer.
					if (list != null && list.size() == 1 && list.get(0).getID() ==-1 ) continue;
					if (list == null) {
						list = new ArrayList<DeliveryPoint>();
					} 
					list.add(delPoint);
					dtoGenerateDeliveryNote.getCustomerDeliverypointsToBeProcessed().put(key,list);
					
				}
			}
		}
			
			return dtoGenerateDeliveryNote;
		
	}	
}
