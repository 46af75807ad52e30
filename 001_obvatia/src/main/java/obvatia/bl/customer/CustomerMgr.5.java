package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.Stop;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring service that delegates customer, department, distribution-point, non-business-day and
 * delivery-scheme work to the pd* objects. Methods marked doCommit are the write operations; the
 * rest only read.
 */
@AbsTransactional
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	private IPDCustomer pdCustomer;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartment pdDepartment;
	private IPDNonBusinessDay pdNonBusinessDay;
	private IPDDefResidualValueScheme pdDefResidualValueScheme;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDCluster pdCluster;
	private IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
	private IPDWEBUser pdWEBUser;
	private IPDDepartmentRoom pdDepartmentRoom;
	private IPDRouteStop pdRouteStop;
	private IPDCustomerTransportArticle pdCustomerTransportArticle;
	
	@AbsTransactional(doCommit= true)
	public long addDistributionPoint(PersistentObject obj) throws ServerArchipelException {

		// The caller must pass a DistributionPoint; any other PersistentObject fails here with a
		// ClassCastException.
		DistributionPoint dip = (DistributionPoint)obj;

		// The department and then its customer are loaded before the customer's flags, ID and
		// linen reduce factor are read below.
		pdDepartment.loadInfo(dip.getDepartment());

		pdCustomer.loadInfo(dip.getDepartment().getCustomer());

		// The default transport article is taken from the table default for the session locale and
		// then resolved for this customer.
		TransportArticle defaultTransportArticle = this.pdCustomerTransportArticle.getDefaultCustomerTransportArticle(dip.getDepartment().getCustomer().getID(), (new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale()))).getID());


		int linenReduction = dip.getDepartment().getCustomer().getLinenReduceFactor();

		// The factor is reduced to a level: 4 or 6 gives 2, any other positive value gives 1. Zero
		// or a negative value is passed on unchanged, e.g. 4 -> 2, 3 -> 1, 0 -> 0.
		if (linenReduction > 0)
			linenReduction = (dip.getDepartment().getCustomer().getLinenReduceFactor() == 4  || dip.getDepartment().getCustomer().getLinenReduceFactor() == 6) ? 2 : 1;
		
		return customerService.addDistributionPoint(obj, dip.getDepartment().getCustomer().isCorrectShortages(), dip.getDepartment().getCustomer().isCorrectOverDeliveries(),defaultTransportArticle,linenReduction);
	}
	
    public long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException {
    	return pdDistributionPoint.getNextAvailableDistributionPointNumber(departmentID);
    }
    
	public boolean hasDeliveriesForNonBusinessDays(int level, long parentId, long startDateL, long endDateL) throws ServerArchipelException{
		Date startDate = ABSDateUtils.fromLongToDate(startDateL);
		Date endDate = ABSDateUtils.fromLongToDate(endDateL);
		return pdNonBusinessDay.hasDeliveriesForNonBusinessDays(level, parentId, startDate, endDate);
	}
	
	
	public boolean isNonBusinessDayForPlant(long plantId, long dateL) throws ServerArchipelException{
		Date date = ABSDateUtils.fromLongToDate(dateL);
		// Level 1 is used here with a plant ID; getCustomerWithNonBusinessDay uses level 2 with a
		// customer ID.
		return pdNonBusinessDay.isNonBusinessDay(1, plantId, date);
	}

	/**
	 * Returns the ID of the first stop whose customer has a non-business day on the given date, or
	 * -1 if no stop matches or the list is empty.
	 */
	public long getCustomerWithNonBusinessDay(ArrayList stops, long dateL) throws ServerArchipelException{
		Date date = ABSDateUtils.fromLongToDate(dateL);

		long ret = -1;

		// The loop stops as soon as ret is positive. A matching stop with ID 0 would not stop it,
		// and a later match would replace it.
		for (Iterator it = stops.iterator(); it.hasNext() && ret <= 0; ){
			Stop s = (Stop)it.next();
			boolean b = pdNonBusinessDay.isNonBusinessDay(2, s.getCustomer().getID(), date);
			if (b)
				ret = s.getID();
		}
		return ret;
	}
	
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID) throws ServerArchipelException {
		return getAllActiveDistrPointsForCust( customerID,  webUserID, false);
	}

	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean sortOnDescription) throws ServerArchipelException {
	
		ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
		
		// If the web user has no departments for this customer, the lookup gets -1 instead of the
		// web user ID.
		if (result == null || result.isEmpty())
			webUserID = -1;
		
		return pdDistributionPoint.getAllActiveDistrPointsForCust(customerID, webUserID, false, sortOnDescription);
	}	
	
	
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean sortOnDescription,boolean stockRelevant) throws ServerArchipelException {
		
		
		ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
		
		// Same web-user fallback as in the three-argument overload.
		if (result == null || result.isEmpty())
			webUserID = -1;
		
		return pdDistributionPoint.getAllActiveDistrPointsForCust(customerID, webUserID, false, sortOnDescription, stockRelevant);
	}
		
	@AbsTransactional(doCommit= true)
	public void updateOccupancy(long depID, short occupancy) throws ServerArchipelException{
		pdDepartment.updateOccupancy(depID, occupancy);
	}
	
	@AbsTransactional(doCommit= true)
	public long addDepartment(Department dep) throws ServerArchipelException {
		long id = -1;
		//dolgozzuk fel a lebego Dip-eket
		List dpoints = dep.getDistributionPoints();
		dep.setDistributionPoints(null);
		
		id = pdDepartment.create(dep);
		
		pdCustomer.loadInfo(dep.getCustomer());		
		TransportArticle ta = new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale()));
		TransportArticle defaultTransportArticle = this.pdCustomerTransportArticle.getDefaultCustomerTransportArticle(dep.getCustomer().getID(), ta.getID());
		
		List al = pdDeliveryPoint.loadAll(dep.getCustomer().getID());
		
		// At least one delivery point is required, because al.get(0) below supplies the delivery
		// point for new or incomplete distribution points. This check runs after the department
		// has already been created.
		if (al == null || al.isEmpty())
			throw new ServerArchipelException(getResourceBundle().getString("msgThere_are_no_delivery") + " " + dep.getCustomer().getNumber(), "");	
			
		boolean hasErpIntegration = AppServer.getInstance().hasModule(ABSModules.ERPINTEGRATION);
		// Same as "no ERP module, or a department with no transfer ID". Departments that arrive
		// through an ERP transfer never get a default distribution point.
		boolean allowAddDefaultDepartmentForNewCustomer = !hasErpIntegration || hasErpIntegration && dep.getTransferId() <= 0;
			
		int linenReduction = dep.getCustomer().getLinenReduceFactor();	
		if (linenReduction > 0)
			linenReduction = (dep.getCustomer().getLinenReduceFactor() == 4 || dep.getCustomer().getLinenReduceFactor() == 6) ? 2 : 1;
			
		// With no distribution points supplied, one default point numbered 1 is created on the
		// customer's first delivery point. Its remark end dates are set to the maximum date. For
		// an ERP-transferred department with an empty list, the else branch runs over nothing, so
		// no point is added.
		if (allowAddDefaultDepartmentForNewCustomer && (dpoints == null || dpoints.isEmpty())){
			DistributionPoint dip = new DistributionPoint();
			dip.setDepartment(dep);
			dip.setDistributionPointNumber(1);
			dip.setCostCenter(dep.getCostCenter());
			dip.setActive(true);
			dip.setDeliverRemarkEndDate(ABSDateUtils.getABSMaxDate());
			dip.setDeliveryPoint( (DeliveryPoint) al.get(0));
			dip.getDeliveryPoint().setCustomer(dep.getCustomer());
            dip.setDescription(getResourceBundle().getString("msgdip_Description"));
			dip.setLegacyDistributionPointNumber("");
			dip.setPackRemarkEndDate(ABSDateUtils.getABSMaxDate());

			customerService.addDistributionPoint(dip, dep.getCustomer().isCorrectShortages(), dep.getCustomer().isCorrectOverDeliveries(),defaultTransportArticle,linenReduction);

		} else if (dpoints != null) {
			for (Iterator it = dpoints.iterator(); it.hasNext(); ) {
				DistributionPoint dip = (DistributionPoint) it.next();
				
				// Supplied points without a delivery point fall back to the customer's first
				// delivery point. Every point is linked to the new department before it is added.
				if (dip.getDeliveryPoint() == null) {
					dip.setDeliveryPoint((DeliveryPoint) al.get(0));
					dip.getDeliveryPoint().setCustomer(dep.getCustomer());
				}
				dip.setDepartment(dep);

				customerService.addDistributionPoint(dip, dep.getCustomer().isCorrectShortages(), dep.getCustomer().isCorrectOverDeliveries(),defaultTransportArticle,linenReduction);
			}	
		}
		
		//departmentRooms (parents) persisting
		if (dep.getAllDepartmentRooms() != null) {
			for (Object dro : dep.getAllDepartmentRooms()) {
				DepartmentRoom dr = (DepartmentRoom)dro;
				dr.setDepartment(dep);
			}
		}
		pdDepartmentRoom.storeAll(dep.getID(), dep.getAllDepartmentRooms());
		
		
		// Only departments that came from a transfer mark that transfer as done, and only after
		// all points and rooms are stored.
		if (dep.getTransferId() > 0) {
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(dep.getTransferId(), 5);
		}
		
		return id;
	}
	
	@AbsTransactional(doCommit= true)
	public void deleteDepartment(long id) throws ServerArchipelException {

		pdDepartment.remove(id);

	}	
		
	public ArrayList<Department> getAllDepartmentsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException {
		return pdDepartment.getInfoCollection(customerID, onlyActive);
	}

	public ArrayList<Department> getAllDepartments(SelectionCriteria sc) throws ServerArchipelException {
		return pdDepartment.getCollection(sc);
	}
	
	public ArrayList<Department> getAllDepartmentsPerCustomer(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException {
		return pdDepartment.getInfoCollection(customerID, onlyActive, plantDepartmentID);
	}
	
	public ArrayList<Department> getAllDepartmentsPerCustomerPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) throws ServerArchipelException {
		return pdDepartment.getCollectionPerPlantDep(customerID, onlyActive, plantDepartmentID);
	}
		
	
	@AbsTransactional(doCommit= true)
	public void storeAllNonBusinessDays(ArrayList list) throws ServerArchipelException {
		pdNonBusinessDay.storeAllNonBusinessDays(list);
	}
	public ArrayList getAllCustomerNonBusinessDays(long customerID, int year) throws ServerArchipelException {
		return pdNonBusinessDay.getCustomerCollection(customerID, year);
	}
	public List<NonBusinessDay> getAllDepartmentNonBusinessDays(long customerID, long departmentID, int year) throws ServerArchipelException {
		return pdNonBusinessDay.getDepartmentCollection(customerID, departmentID, year);
	}
	public ArrayList getAllPlantNonBusinessDays(long plantID, int year) throws ServerArchipelException {
		return pdNonBusinessDay.getPlantCollection(plantID, year);
	}
	
	
	
	@AbsTransactional(doCommit= true)
	public void updateDefResidualValueScheme(DefResidualValueScheme obj) throws ServerArchipelException {
		pdDefResidualValueScheme.store(obj);
	}
	@AbsTransactional(doCommit= true)
	public void updateAllDefResidualValueSchemes(long marketSegmentID, List defResidualValues) throws ServerArchipelException {
		
		pdDefResidualValueScheme.storeAll(marketSegmentID, defResidualValues);
		
		defResidualValues = pdDefResidualValueScheme.loadAll(marketSegmentID);
	}
	
	public PersistentObject getInfoCustomerForWorkOrder(Customer customer) throws ServerArchipelException {
		return pdCustomer.getInfoCustomerForWorkOrder(customer);
	}	
	
	public Customer getCustomerRelatedInfo(long id) throws ServerArchipelException {
		return pdCustomer.getCustomerRelatedInfo(id);
	}	
	
	public ArrayList getAllCustomerDeliverySchemes(long customerID) throws ServerArchipelException {
		return pdCustomerDeliveryScheme.loadAllInfo(customerID);
	}
	
	public ArrayList getAllCustomerDeliverySchemes(long customerID, boolean loadRouteStops, long deliveryDate) throws ServerArchipelException {
		return pdCustomerDeliveryScheme.loadAllInfo(customerID, loadRouteStops, ABSDateUtils.fromLongToDate(deliveryDate));
	}	
	
	public List getCustomerDeliverySchemes(long customerID) throws ServerArchipelException {
   		return pdCustomerDeliveryScheme.loadAll(customerID);
	}	
	
	public Customer getCustomerAndDeliverySchemes(long customerID) throws ServerArchipelException {
		
		// A non-positive ID returns null without touching the database.
		if (customerID <= 0)
			return null;
		
		Customer cust = new Customer(customerID);
		
		pdCustomer.loadInfo(cust);
		
		ArrayList lines = pdCustomerDeliveryScheme.loadAll(customerID, false, -1);
		
		cust.setAllDeliverySchemes(lines);
		cust.setGarmentDeliveryDays(pdCustomer.loadDeliveryDays(cust.getID(), 2));
		return cust;
	}
	
	public Customer getCustomerAndDeliverySchemesForDateField(long parentID) throws ServerArchipelException {
		
		// A non-positive parent ID returns null without touching the database.
		if (parentID <= 0)
			return null;
		
		
		Customer cust = new Customer(parentID);
		
		pdCustomer.loadInfo(cust);
		
		ArrayList lines = pdRouteStop.getCustomerAndDeliverySchemesForDateField(parentID);
		
		cust.setAllDeliverySchemes(lines);
		
		return cust;
	}	
	
	
	@AbsTransactional(doCommit= true)
	public boolean storeCustomerDeliverySchemes(long customerID, long deliverySchemeID, ArrayList deliverySchemes, ArrayList deliveryDays, long customerDateActive) throws ServerArchipelException {

		boolean isNewRSCreated = false;
		
		isNewRSCreated = pdCustomerDeliveryScheme.storeCustomerDeliverySchemes(customerID, deliverySchemeID, deliverySchemes, false, ABSDateUtils.fromLongToDate(customerDateActive));
		
		pdCustomerDeliveryScheme.storeDeliveryDays(customerID, deliverySchemeID, 1, deliveryDays);
		
		return isNewRSCreated;
	}	
	
	
	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID) throws ServerArchipelException {
   		return pdCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek(customerID, deliverySchemeID);
	}
	
	
	public ArrayList getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly) throws ServerArchipelException {
		return pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, dayID, activeOnly);
	}	
	
	public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerID, int dayID) throws ServerArchipelException {
		return pdCustomerDeliveryScheme.getMaxFreqCustomerDeliverySchemeForDay(customerID, dayID);
	}	
	
	
	public ArrayList getClustersForPlant(long plantID) throws ServerArchipelException {
   		return pdCluster.getClustersForPlant(plantID);
	}
	
	
	
	public List loadAllCustomerInvoiceAppendixes(long customerID) throws ServerArchipelException {
		return pdCustomerInvoiceAppendix.loadAll(customerID);
	}
	@AbsTransactional(doCommit= true)
	public void storeAllCustomerInvoiceAppendixes(long customerID, List appendixes) throws ServerArchipelException {
		pdCustomerInvoiceAppendix.storeCustomerInvoiceAppendix(customerID, appendixes);
	}
	@AbsTransactional(doCommit= true)
	public void deleteCustomerInvoiceAppendix(long customerID, long invoiceAppendixID) throws ServerArchipelException {
		pdCustomerInvoiceAppendix.removeCustomerInvoiceAppendix(customerID, invoiceAppendixID);
	}

	
	public Currency getCustomerCurrency(long customerID) throws ServerArchipelException {
		return pdCustomer.getCustomerCurrency(customerID);
	}	
	
	public boolean existsCustomersForDebtor(long debtorID, boolean onlyActiveDeliveryCust) throws ServerArchipelException{
		// -999 is passed on as the inactive date when the caller gives none.
		return existsCustomersForDebtor(debtorID, onlyActiveDeliveryCust, -999);
	}
	public boolean existsCustomersForDebtor(long debtorID, boolean onlyActiveDeliveryCust, long dateInactive) throws ServerArchipelException{
		return pdCustomer.existsCustomersForDebtor(debtorID, onlyActiveDeliveryCust, ABSDateUtils.fromLongToDate(dateInactive));
	}
	

	
	public void updatePrices(
			CallbackObject pl,
			long businessUnitID, boolean updateGeneralPriceList, int priceUpdateListType,
											boolean allPriceIndexCode, String fromPriceIndexCode, String toPriceIndexCode,
											boolean allPriceList, String fromPriceCode, String toPriceCode,
											boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode,
											boolean allChains, String fromChainCode, String toChainCode,
											boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
											boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods,
											boolean allWeighingCategories, boolean allRepairTypes,
                                            boolean allChanges, boolean allSpecialCharges, boolean allWearerFunction,
                                            String fromProductGroupCode, String toProductGroupCode,
                                            String fromProductCode, String toProductCode,
                                            String fromSizeCode, String toSizeCode,
                                            String fromFinishingMethodCode, String toFinishingMethodCode,
                                            String fromWeighingCategoryCode, String toWeighingCategoryCode,
                                            long fromChanges, long toChanges,
                                            long fromFrequency, long toFrequency,
                                            String fromRepairType, String toRepairType,
                                            String fromSpecialChargeCode, String toSpecialChargeCode,
                                            String fromWearerFunctionCode, String toWearerFunctionCode,
                                            boolean updateFixedRepairPrice, boolean updatePerMinutePrice,
											boolean applyPercentage, double percentage,
											boolean applyFixedAmount, double fixedAmount,
											boolean applyCurrency, long currencyID,
                                            long lstartDate,
											boolean skipProduct,
											boolean excludeAniversary,
											boolean includeInactive,
											boolean canCommit, String dialogCode,
                                            boolean allBudgetProtectionComponents, 
                                            int fromBudgetProtectionComponent, 
                                            int toBudgetProtectionComponent
											 ) throws ServerArchipelException {


		Date startDate = ABSDateUtils.fromLongToDate(lstartDate);
		
		// The progress listener is optional. When pl is null, no progress is reported and
		// PriceUpdates receives null.
		ProxyCallbackProgressListener proxyPL = null;
		
		if (pl != null){
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		
		// Stays -1 when no log job is created, either because of the log destination setting or
		// because job creation returned null.
		long absLogProcessJobID = -1;

		try {
			if (proxyPL != null)
				proxyPL.startProcess();
			
			int			  settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			
			// a log process job is only created when the log does not go to the online messages (1)
			if (settingLogDestination > -1  && settingLogDestination != 1){
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
				
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				
				if(absLogProcessJob != null)
					absLogProcessJobID = absLogProcessJob.getID();
		    }
			
			// The log destination and the log job ID are passed on, so PriceUpdates can write its
			// log where the setting says.
			Main.getBean(PriceUpdates.class).updatePrices(proxyPL, settingLogDestination, absLogProcessJobID, 
					businessUnitID, updateGeneralPriceList, priceUpdateListType, allPriceIndexCode, fromPriceIndexCode, toPriceIndexCode,
					allPriceList, fromPriceCode, toPriceCode, allMarketSegments,fromMarketSegmentCode, toMarketSegmentCode,
					allChains, fromChainCode, toChainCode,allCustomers, minCustomerNumber, maxCustomerNumber,
					allProductGroups, allProducts, allSizes, allFinishingMethods,allWeighingCategories, allRepairTypes,
					allChanges, allSpecialCharges, allWearerFunction,
					fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode,
					fromSizeCode, toSizeCode, fromFinishingMethodCode, toFinishingMethodCode,
					fromWeighingCategoryCode, toWeighingCategoryCode,
					fromChanges, toChanges, fromFrequency, toFrequency,
					fromRepairType, toRepairType, fromSpecialChargeCode, toSpecialChargeCode,
					fromWearerFunctionCode, toWearerFunctionCode,					
					updateFixedRepairPrice, updatePerMinutePrice,
					applyPercentage, percentage, applyFixedAmount, fixedAmount,
					applyCurrency, currencyID, startDate, skipProduct,excludeAniversary,
					includeInactive, canCommit, allBudgetProtectionComponents, 
					fromBudgetProtectionComponent, toBudgetProtectionComponent);


			// Without permission to commit, the price update still runs, but the transaction is
			// rolled back afterwards.
			if (canCommit == false){
				Transaction.rollback();
			}

		}catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Update prices");
		}
		finally{
			// The listener is always closed, also after a failure, so the progress display is
			// ended in every case.
			if (proxyPL != null){
				proxyPL.endProcess(getSession());
			}
		}
	}
	
}
