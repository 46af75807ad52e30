package obvatia.bl.applicationaccess;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPredefinedReport;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.delivery.IPDDeliveryAverage;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidWebServiceWorkstationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {
	
	private IPDPlantProcess pdPlantProcess;
	
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	
	private IPDLabelPrinter pdLabelPrinter;
	
	private IPDPrintQueue pdPrintQueue;
	
	private IPDProduct pdProduct;
	
	private IPDWebUserGridSettings pdWebUserGridSettings;
	
	private IPDWebUserSearchSettings pdWebUserSearchSettings;
	
	private IPDPlant pdPlant;
	
	private IPDProductFinishingMethod pdProductFinishingMethod;

	private IPDResidentialItemScan pdResidentialItemScan;	
	
	private IPDDeliveryAverage pdDeliveryAverage;

	private IPDPredefinedReport pdPredefinedReport;	
	
	private IPDApplicationServer pdApplicationServer;
	
	private IPDWorkstation pdWorkstation;
	
	
	public void saveWebUserGridSettings(long webUserID, String page, String value) throws ServerArchipelException {
		try {
			// Upsert: one row per user and page. An existing row only gets its value replaced.
			WebUserGridSettings wugs = pdWebUserGridSettings.getByWebUserIDAndPage(webUserID, page);
			
			if (wugs != null) {
				wugs.setValue(value);
				pdWebUserGridSettings.store(wugs);
			}
			else {
				wugs = new WebUserGridSettings();
				wugs.setWebUser(new WEBUser(webUserID));
				wugs.setPage(page);
				wugs.setValue(value);
				pdWebUserGridSettings.create(wugs);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	public void saveWebUserSearchSettings(long webUserID, String page, String property, String value) throws ServerArchipelException {
		try {
			// Upsert keyed on user, page and property. An existing row only gets its value
			// replaced.
			WebUserSearchSettings wugs = pdWebUserSearchSettings.getByWebUserIDPageAndProperty(webUserID, page, property);
			
			if (wugs != null) {
				wugs.setValue(value);
				pdWebUserSearchSettings.store(wugs);
			}
			else {
				wugs = new WebUserSearchSettings();
				wugs.setWebUser(new WEBUser(webUserID));
				wugs.setPage(page);
				wugs.setProperty(property);
				wugs.setValue(value);
				pdWebUserSearchSettings.create(wugs);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Fills the weight based delivery history for the given plant.
	 * @param plantId
	 * @param systemUserID
	 * @param plantProcessId
	 * @throws SQLException
	 */
	private void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId) throws SQLException {
		
		pdPlantProcess.processFillWeightBasedDeliveryHistory(plantId, systemUserID, plantProcessId);

	}
	
	public StringBuilder getLineToPrintLabel(IPrintQueue printQueue) throws ServerArchipelException {
		if (printQueue instanceof PrintQueue) {
			pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
			
			//label types 6, 7, 9 and 10 use the ORS label printer
			if (((PrintQueue)printQueue).getLabelType() != 6 && ((PrintQueue)printQueue).getLabelType() != 7 && ((PrintQueue)printQueue).getLabelType() != 10 && ((PrintQueue)printQueue).getLabelType() != 9) {
				pdPrintQueue.load((PrintQueue)printQueue);
			
				return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel((PrintQueue)printQueue, printQueue.getLabelPrinter());
			}
			else {
				return Main.getBean(LabelPrintersManager.class).getLineToPrintLabelORS((PrintQueue)printQueue, printQueue.getLabelPrinter());
			}
		}
		else {
			// Any queue object that is not a PrintQueue is cast to PrintQueueResidentialItem. A
			// different IPrintQueue implementation would fail with ClassCastException.
			pdPrintQueueResidentialItem.loadAdditionalPrintInformation((PrintQueueResidentialItem)printQueue);
			pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
			return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel((PrintQueueResidentialItem)printQueue, printQueue.getLabelPrinter());
		}
	}
	
	/**
	 * Writes reference and comment (if input is not null) to DB (if input has id)
	 */
	public void writeReferenceAndCommentToDB(AbsLogProcessJob absLogProcessJob, String reference, String comment) throws ServerArchipelException {
		LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
		long absLogProcessJobId = absLogProcessJob.getID();
		
		// Nothing is written unless the job has a positive ID and a reference is given. The
		// reference line is always written before the comment lines.
		if (absLogProcessJobId > 0 && reference != null) {
			try {
				AbsLogProcessJobPart p = new AbsLogProcessJobPart();
				
				p.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobId));
				
				p = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(p);

				logProcessJob.writeAbsProcessLogLineToDB(p.getID(), reference, 1);
	
				// A comment with no line breaks is written as a single line. Otherwise each
				// segment between newlines becomes its own log line, so "a\nb\n" writes "a", "b"
				// and then an empty line. A null comment writes nothing.
				String msg = comment;
				if (msg != null && !msg.contains("\n"))
					logProcessJob.writeAbsProcessLogLineToDB(p.getID(), comment, 1);
				else {
					// comment contains new line characters
					while (msg != null && msg.contains("\n")) {
						int pos = msg.indexOf('\n');
						String str = msg.substring(0, pos);
						logProcessJob.writeAbsProcessLogLineToDB(p.getID(), str, 1);
						
						msg = msg.substring(pos + 1);
					}
					
					if (msg != null)
						logProcessJob.writeAbsProcessLogLineToDB(p.getID(), msg, 1);
				}
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
	public void onProcessExecFinally(long absLogProcessJobId) {
		// Only positive job IDs have a log entry to close; zero or negative IDs are ignored.
		if (absLogProcessJobId > 0)
			Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobId);
	}
	
	private void processSendContainerUsageReportByEmail(PlantProcess plantprocess) throws Exception {
		SendReportsByEmail sendReportsByEmail = Main.getBean(SendContainerUsageReportsByEmail.class);
		sendReportsByEmail.sendReportsByEmail(plantprocess, plantprocess.getAbsLogProcessJob());
	}	
	
	/**
	 * Imports PERL stockcounts
	 * @param plantId
	 * @throws Exception
	 */
	private void processImportPERLStockCounts(long plantId) throws Exception {
		
		pdPlantProcess.processImportPERLStockCounts(plantId);

	}
	
	private void processDeliveryEfficiencyCheck(long plantId) throws Exception {
		
		pdPlantProcess.processDeliveryEfficiencyCheck(plantId);

	}	
	
	private void processChargeToProductWeekly(PlantProcess plantprocess) throws Exception {
		
		pdPlantProcess.processChargeToProductWeekly(plantprocess);
	}
	
	private void processChargeToProductDaily(PlantProcess plantprocess) throws Exception {
		
		pdPlantProcess.processChargeToProductDaily(plantprocess);

	}	
	
	/**
	 * Checks whether module, on which workflow dialog belongs to, is licensed for given plant or demo for this plant is not outdated
	 * @param dialogCode - code of the workflow dialog
	 * @param plantID - plant id
	 * @return - <b>true</b> when workflow dialog belongs to licensed module, or demo is active, <b>false</b> in other case
	 */
	public boolean isWorkflowDialogLicensedForPlant(String dialogCode, long plantID) {
		boolean licensed = false;
		// A null or empty dialog code is always reported as not licensed.
		if (dialogCode != null && !dialogCode.isEmpty()) {
			List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(plantID);
			for (Dialogs licensedDialog : licensedDialogs) {
				if (licensedDialog.getCode().equals(dialogCode)) {
					if (licensedDialog.isDemo()) {
						java.util.Date demoEndDate = licensedDialog.getDemoEndDate();
						Calendar cal = ABSCalendar.getInstance();
						// The demo stays valid through the whole end date. The end date plus one
						// day is compared with now, so a demo ending on the 10th is rejected only
						// after the same time of day on the 11th.
						cal.clear();
						cal.setTime(demoEndDate);
						cal.add(Calendar.DAY_OF_YEAR, 1);
						Calendar currentDate = ABSCalendar.getInstance();
						if (cal.before(currentDate)) {
							// An expired demo exits the loop with licensed still false, so any
							// later dialog entry with the same code is not checked.
							break;
						}
					}
					licensed = true;
					break;
				}
			}
		}
		return licensed;
	}
	
	/**
	 * Gets the plants for which given workflow dialog code is not licensed
	 * @param dialogCode - code of workflow dialog which is checked
	 * @param plantIDs - list of plant IDs for which license for given workflow dialog code is checked
	 * @return - codes and names of the plants for which license for given workflow dialog code is not valid
	 * @throws ServerArchipelException - Database exception
	 */
	private List<DTOCode> getPlantsNotLicensedForWorkflowDialog(String dialogCode, List<Long> plantIDs) throws ServerArchipelException {
		List<DTOCode> plantsNotLicensed = new ArrayList<>();
		if (plantIDs != null && !plantIDs.isEmpty()) {
			for (Long plantID : plantIDs) {
				if (!isWorkflowDialogLicensedForPlant(dialogCode, plantID)) {
					// Each unlicensed plant costs one database lookup for its code and name.
					plantsNotLicensed.add(pdPlant.getPlantCodeAndNameByID(plantID));
				}
			}
		}
		return plantsNotLicensed;
	}
	
	/**
	 * Gets map of workflow dialog codes with the plants for which license is not valid for given workflow dialog 
	 * @param dialogCodes - list of workflow dialog codes to check
	 * @param plantIDs - list of plant IDs to check
	 * @return - map of workflow dialog codes with the plants for which license is not valid for given workflow dialog
	 * @throws ServerArchipelException - Database exception
	 */
	public Map<String, List<DTOCode>> getNotLicensedWorkflowDialogs(List<String> dialogCodes, List<Long> plantIDs) throws ServerArchipelException {
		Map<String, List<DTOCode>> notLicensedDialogs = new HashMap<>();
		// Empty or null inputs return an empty map. Dialogs that are licensed for every plant are
		// left out of the map rather than mapped to an empty list.
		if (dialogCodes != null && !dialogCodes.isEmpty()) {
			if (plantIDs != null && !plantIDs.isEmpty()) {
				for (String dialogCode : dialogCodes) {
					List<DTOCode> notLicensedPlantIDs = getPlantsNotLicensedForWorkflowDialog(dialogCode, plantIDs);
					if (notLicensedPlantIDs != null && !notLicensedPlantIDs.isEmpty()) {
						notLicensedDialogs.put(dialogCode, notLicensedPlantIDs);
					}
				}
			}
		}

		return notLicensedDialogs;
	}
	
	/**
	 * @throws ServerArchipelException 
	 * 
	 */
	public ArrayList dynamicGetAllBundleProducts(SelectionCriteria sc, long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException {
		ArrayList bundleProductsList = new ArrayList();
		// A customer ID below 1 means no customer. In that case the general product list is
		// expanded per finishing method; otherwise the customer-specific query result is returned
		// as it is.
		if (customerID < 1) {
			BundleProduct bundleProduct, product;
			ArrayList productsAndSizeList;
			List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<>();
			productsAndSizeList = pdProduct.dynamicGetBundleProductsCollection(sc, productID, shortDesc, distinct);
			// When the first row is requested, the raw product rows are returned without being
			// expanded per finishing method. Any later page is expanded into one bundle product
			// for each finishing method of each product.
			if (sc.getBeginRow() == 0) 
				return productsAndSizeList;
			
			long previousProductID = -1;
			for (Iterator iter = productsAndSizeList.iterator(); iter.hasNext();) {
				product = (BundleProduct)iter.next();
				// Finishing methods are fetched again only when the product ID changes. This
				// relies on rows of the same product being adjacent; if they were interleaved, the
				// same list would be fetched more than once.
				if (previousProductID != product.getID())
					productFinishingMethodList = pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
				previousProductID = product.getID();

				for (Iterator iterFinishingMethod = productFinishingMethodList.iterator(); iterFinishingMethod.hasNext();) {
					ProductFinishingMethod productFinishingMethod = (ProductFinishingMethod)iterFinishingMethod.next();
					
					bundleProduct = createNewBundleProduct(product, productFinishingMethod);
					bundleProductsList.add(bundleProduct);
				}
			}
		}
		else
			bundleProductsList = pdProduct.dynamicGetBundleProductsCollectionForCustomer(sc, customerID, shortDesc, distinct);

		return bundleProductsList;
	}

	/**
	 * @throws ServerArchipelException 
	 * 
	 */
	public List<BundleProduct> getAllBundleProducts(long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException {
		List<BundleProduct> bundleProductsList = new ArrayList<>();
		// The same split as in the dynamic variant: a customer ID below 1 expands every product
		// into one entry per finishing method, and there is no first-row shortcut here.
		if (customerID < 1) {
			BundleProduct bundleProduct, product;
			List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<>();
			List<BundleProduct> productsAndSizeList = pdProduct.getBundleProductsCollection(productID, shortDesc, distinct);
			
			long previousProductID = -1;
			for (BundleProduct obvaTiaProduct : productsAndSizeList) {
				product = obvaTiaProduct;
				if (previousProductID != product.getID())
					productFinishingMethodList = pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
				previousProductID = product.getID();

				for (ProductFinishingMethod productFinishingMethod : productFinishingMethodList) {
					bundleProduct = createNewBundleProduct(product, productFinishingMethod);
					bundleProductsList.add(bundleProduct);
				}
			}
		}
		else
			bundleProductsList = pdProduct.getBundleProductsCollectionForCustomer(customerID, shortDesc, distinct);

		return bundleProductsList;
	}
	
	private BundleProduct createNewBundleProduct(BundleProduct product, ProductFinishingMethod productFinishingMethod) {
		BundleProduct bundleProduct = new BundleProduct(product.getID());
		bundleProduct.setPack(product.isPack());
		bundleProduct.setCode(product.getCode());
		bundleProduct.addDescription(product.getDescription(getSession().getCurrentLanguage()));
		bundleProduct.setShortDescription(product.getShortDescription());
		// Only the first size of the source product is copied. The product must therefore have at
		// least one size, or get(0) throws.
		bundleProduct.addProductSize(((ProductSize)product.getAllProductSizes().get(0)));
		bundleProduct.addProductFinishingMethod(productFinishingMethod);
		return bundleProduct;
	}	
	
	/**
	 * Inscan residential items from previous proces at current plant
	 * @param plantprocess
	 * @throws SQLException, ServerArchipelException
	 */
	private void processCreateResidentialInscan(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
		
		pdResidentialItemScan.processCreateResidentialInscan(plantprocess);

	}

	private void processFillDeliveryAverage(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
		
		pdDeliveryAverage.processFillDeliveryAverage(plantprocess);

	}
	
	/**
	 * Store or create the predefined reports
	 * @param fixedInfo
	 */
	public void storePredefinedReportFixedInfo(String[] fixedInfo, long systemUserID, Timestamp currentTime) throws ServerArchipelException {

		List<PredefinedReport> dbPredefinedReports = genericGetAll(null, PredefinedReport.class);
		
		List<Dialogs> dbDialogs = AppServer.getInstance().getDbCachedDialogs();
		for (Dialogs dialog : dbDialogs) {
			// fixedInfo is read as consecutive groups of five entries: dialog code, report file
			// name, then Dutch, English and German descriptions. Integer division drops a trailing
			// incomplete group, so an array of 12 entries yields two groups and ignores the last
			// two values.
			for (int i = 0; i < (fixedInfo.length / 5); i++) {
				//the 'i * 5' is related to a fixed constant: a fixedinfo has a length of 5
				if (dialog.getCode().equalsIgnoreCase(fixedInfo[(i * 5) + 0])) {						
					PredefinedReport fixedPredefinedReport = new PredefinedReport();
					fixedPredefinedReport.setID(-1L);
					fixedPredefinedReport.setRptFileName(fixedInfo[(i * 5) + 1]);
					fixedPredefinedReport.setNlDescription(fixedInfo[(i * 5) + 2]);
					fixedPredefinedReport.setEnDescription(fixedInfo[(i * 5) + 3]);
					fixedPredefinedReport.setGeDescription(fixedInfo[(i * 5) + 4]);
					fixedPredefinedReport.setSystemUserID(systemUserID);
					fixedPredefinedReport.setTimestamp(currentTime);
					fixedPredefinedReport.setDialogs(new Dialogs(dialog.getID()));
					
					//Search in db for fixed reports
					Optional<PredefinedReport> optionalPrefReport = dbPredefinedReports.stream()
							 .filter(dbPredifReport -> (dbPredifReport.getDialogs().getID() == dialog.getID()) &&
									 				   dbPredifReport.getRptFileName().equalsIgnoreCase(fixedPredefinedReport.getRptFileName()))
					         .findFirst();
					//If found the predefined report should be stored
					if (optionalPrefReport.isPresent()) {
						fixedPredefinedReport.setID(optionalPrefReport.get().getID());
					}
					if (fixedPredefinedReport.getID() > 0) {
						pdPredefinedReport.storeInfo(fixedPredefinedReport);
					} else {
						pdPredefinedReport.createInfo(fixedPredefinedReport);
					}
				}
			}
		}
	}
	
	/**
	 *  setInactiveDialogs			Description:	Selects and inactivates the dialogs that need to be inactive according to the licence.
	 * @param licInfo - information from the licence file
	 */
	public void setInactiveDialogs(LicInfo licInfo) throws ServerArchipelException, SQLException {
		int i, j;
		ArrayList<Dialogs> dlgs = new ArrayList<>();
		// Get list of dialog codes
		for (i = 0; i < licInfo.getPlants().size(); i++) {
			PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);
			for (j = 0; j < plantInfo.getModuleList().size(); j++) {
				obvatia.bl.Module module = plantInfo.getModule(j);
				dlgs.addAll(module.getDialogList());
			}
		}
		if (dlgs.isEmpty()) {
			return;
		}
		// Create the string with the dialog codes which need to be inactive.
		boolean isDeliveryNote = false;
		StringBuilder strCodes = new StringBuilder();
		// The first code is written without a leading comma and later codes with one, giving a
		// quoted list such as 'A','B','C'. The list is never empty here because of the early
		// return above.
		ABSStringUtils.concatenateStringsToStringBuilder(strCodes, new String[] { "'" + dlgs.get(0).getCode() + "'" });
		for (i = 1; i < dlgs.size(); i++) {
			String dlgCode = dlgs.get(i).getCode();
			boolean found = false;
			// Linear search over all earlier entries removes duplicate codes when several plants
			// or modules license the same dialog. This is quadratic in the number of dialogs.
			for (j = 0; j < i; j++) {
				if (dlgCode.equals(dlgs.get(j).getCode())) {
					found = true;
					break;
				}
			}
			if (!found) {
				ABSStringUtils.concatenateStringsToStringBuilder(strCodes, new String[] { "," + "'" + dlgCode + "'" });
				// The flag records whether the DeliveryNote dialog is among the licensed codes.
				// Once it is true it stays true. The first code is never tested because the loop
				// starts at index 1.
				if (!isDeliveryNote) {
					isDeliveryNote = "DeliveryNote".equals(dlgCode);
				}
			}
		}

		pdApplicationServer.updateWithInactiveDialogsThatDoNotHaveLicense(isDeliveryNote, strCodes);
		pdApplicationServer.deleteFromFlagOptions();
	}

	/**
     * Get the workstation for specified code
     * @param stationNo code
     * @return Workstation with the info
     */
	public Workstation getWorkstationForLoginWebMobileUser(String stationNo) {
		Workstation ws = null;
		try {
			ws = (Workstation)pdWorkstation.getWorkstation(stationNo, false, true);
			
			// A missing workstation leads to a NullPointerException here. That lands in the catch
			// block and is reported as an invalid workstation, like any other failure.
			pdPlant.loadInfo(ws.getBusinessUnit().getPlant());
		}
		catch(Exception e) {
			ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " + stationNo);
			throw new InvalidWebServiceWorkstationException();
		}
		return ws;
	}	
	
	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck () {
		try {
			// On a database error the failure is logged and null is returned, so callers must
			// handle null.
			return pdApplicationServer.getDBConsistencyCheck();
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return null;
		}
	}	
}
