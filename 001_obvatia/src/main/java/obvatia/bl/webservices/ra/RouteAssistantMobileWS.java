package obvatia.bl.webservices.ra;

import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDRouteAssistantSyncRequest;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.webservices.PDMobileApps;
import obvatia.dto.DTOFirebaseToken;
import obvatia.dto.ra.ContactDTO;
import obvatia.dto.ra.ContactDataSyncRequest;
import obvatia.dto.ra.ContactDataSyncResponse;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.DeliveryPickUpDTO;
import obvatia.dto.ra.DeliveryPointImageDTO;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeResponse;
import obvatia.dto.ra.LoadMCUAsExtraUnitResponse;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.ra.UISItemDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Route Assistant: the driver's device downloads its route data and uploads the route's
 * transactions, which go to the delivery, mat-transport and invoicing processing by type.
 */
@Service
@Scope("prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	/** Answer of an upload or marking that went through. */
	public static final String OK = "1";

	/** Pocket PC status of a route control whose route was sent to the device (0: not sent, 2: imported back). */
	private static final int ROUTE_EXPORTED_TO_PDA = 1;

	private IPDRouteAssistantSyncRequest pdRouteAssistantSyncRequest;
	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;

	/**
	 * The plant's trucks and finishing methods for the validated device, the driver's routes not
	 * yet sent with the customers of their stops and what the device works with on them (see
	 * {@link #addRouteData}), and the driver's open contacts when the contact module is on.
	 */
	public MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode)
			throws ServerArchipelException, WebServicesException {
		start(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode);
		MobileDeviceDataDTO data = new MobileDeviceDataDTO();
		data.setTrucks(pdTruck.getActiveTrucksforRA(plant.getID()));
		data.setFinishingMethods(pdFinishingMethod.getAllFinishingMethodsForRA());
		// addRoutesAndCustomers must run first: addRouteData reads the routes and customers it
		// puts on data.
		addRouteData(data, addRoutesAndCustomers(data, emp.getID()));
		if (hasContactManagerModule()) {
			// contactsOfDownload reads data.getCustomers(), so it has to run after the routes were
			// added.
			data.setContacts(contactsOfDownload(data));
		}
		writeMessage("Downloaded data for device " + mobileDeviceCode);
		return data;
	}

	/** The open contacts of the download's customers (getContactsForRA reads customer IDs), null for none. */
	List<ContactDTO> contactsOfDownload(MobileDeviceDataDTO data) throws ServerArchipelException {
		return pdContact.getContactsForRA(data.getCustomers().stream().map(CustomerDTO::getId).collect(Collectors.toList()), session.getSysUserProfile().getID(), getRAVersion());
	}

	/** The open contacts of the customers on the driver's route controls sent to the device, null for none. */
	List<ContactDTO> contactsOnDevice(long driverID) throws ServerArchipelException {
		return pdContact.getContactsForRA(Main.getBean(PDMobileApps.class).getCustomerIDsOfSentRoutes(driverID, plant.getID()), session.getSysUserProfile().getID(), getRAVersion());
	}

	/**
	 * The route controls of the driver in the plant that were not sent to a device yet, and the
	 * customers of their stops (each once); answers the IDs of the customers per route control.
	 */
	Map<Long, List<Long>> addRoutesAndCustomers(MobileDeviceDataDTO data, long driverID) throws ServerArchipelException {
		PDMobileApps pdMobileApps = Main.getBean(PDMobileApps.class);
		List<RouteDownloadedDTO> routes = new ArrayList<>();
		Map<Long, CustomerDTO> customers = new LinkedHashMap<>();
		Map<Long, List<Long>> customersPerRouteControl = new LinkedHashMap<>();
		for (Object[] row : pdMobileApps.getRoutesToDownload(driverID, plant.getID())) {
			RouteDownloadedDTO route = new RouteDownloadedDTO();
			route.setRouteID(PDMobileApps.toLong(row[0]));
			route.setRouteControlID(PDMobileApps.toLong(row[1]));
			routes.add(route);
			List<Long> routeCustomerIDs = new ArrayList<>();
			// Every route control gets an entry, even one without customers. addRouteData then
			// finds an empty list for it instead of null.
			customersPerRouteControl.put(route.getRouteControlID(), routeCustomerIDs);
			for (Object[] customerRow : pdMobileApps.getCustomersOfRouteControl(route.getRouteControlID())) {
				CustomerDTO customer = new CustomerDTO();
				customer.setId(PDMobileApps.toLong(customerRow[0]));
				customer.setNumber(customerRow[1] == null ? null : customerRow[1].toString());
				customer.setName((String) customerRow[2]);
				// A customer on several route controls appears once in the download but in each
				// route control's list. Its first row wins.
				customers.putIfAbsent(customer.getId(), customer);
				routeCustomerIDs.add(customer.getId());
			}
		}
		data.setRoutes(routes);
		data.setCustomers(new ArrayList<>(customers.values()));
		writeMessage(routes.size() + " routes and " + customers.size() + " customers to download");
		return customersPerRouteControl;
	}

	/**
	 * What the device works with on the downloaded routes: the deliveries and pick-ups of their
	 * stops, the customers' products and sizes (those of their product lists and contracts), the
	 * unique-item services per route control, the customers' contracts, templates, emblem
	 * templates and open AR transactions, and the device's configuration.
	 */
	void addRouteData(MobileDeviceDataDTO data, Map<Long, List<Long>> customersPerRouteControl) throws ServerArchipelException {
		PDMobileApps pdMobileApps = Main.getBean(PDMobileApps.class);
		List<Long> customerIDs = new ArrayList<>();
		for (CustomerDTO customer : data.getCustomers()) {
			customerIDs.add(customer.getId());
		}
		List<Long> plantIDs = Collections.singletonList(plant.getID());
		List<RSContractsDTO> contracts = new ArrayList<>();
		List<ARTransaction> arTransactions = new ArrayList<>();
		// A TreeSet drops duplicate product IDs, so products shared by customers and contracts are
		// sent once.
		Set<Long> productIDs = new TreeSet<>();
		for (long customerID : customerIDs) {
			contracts.addAll(pdContract.getAllRSContractsForRA(plantIDs, ABSDateUtils.getTruncSysdate(), customerID));
			arTransactions.addAll(pdARTransaction.getAllArTransactionForCustomerForRa(customerID));
			productIDs.addAll(pdMobileApps.getProductIDsOfCustomer(customerID));
		}
		// These two lists are parallel: index i of both comes from the same contract row, and
		// duplicates are kept. getAllProductSizesForRA receives them side by side, so add to both
		// or neither.
		List<Long> contractProductIDs = new ArrayList<>();
		List<Long> contractSizeIDs = new ArrayList<>();
		for (RSContractsDTO contract : contracts) {
			for (Object[] row : pdMobileApps.getProductsOfContract(contract.getContractID())) {
				contractProductIDs.add(PDMobileApps.toLong(row[0]));
				contractSizeIDs.add(PDMobileApps.toLong(row[1]));
			}
		}
		// Contract products are merged in before the loop, so the unique-item services also cover
		// products known only from contracts.
		productIDs.addAll(contractProductIDs);
		List<Long> stopIDs = new ArrayList<>();
		List<UISItemDTO> uniqueItemServices = new ArrayList<>();
		for (RouteDownloadedDTO route : data.getRoutes()) {
			stopIDs.addAll(pdMobileApps.getStopIDsOfRouteControl(route.getRouteControlID()));
			RouteControl routeControl = pdRouteControl.loadRouteControlMinInfo(route.getRouteControlID());
			uniqueItemServices.addAll(pdProductUniqueItemService.loadAllUniqueItemServiceForRA(new ArrayList<>(productIDs),
					customersPerRouteControl.get(route.getRouteControlID()),
					routeControl.getDrivingDate(), route.getRouteControlID()));
		}
		// Export takes the stop IDs as one comma-joined string, e.g. stops 5 and 8 give "5,8".
		// Without stops the export is skipped and the list is empty.
		data.setDeliveryPickUps(stopIDs.isEmpty() ? new ArrayList<DeliveryPickUpDTO>()
				: helper(RAMobileDelivery.class).exportDelPickUpInfo(stopIDs.stream().map(String::valueOf).collect(Collectors.joining(","))));
		data.setProducts(pdProduct.getAllProductsForRA(new ArrayList<>(productIDs), customerIDs, plantIDs));
		data.setProductSizes(pdProductSize.getAllProductSizesForRA(customerIDs, contractProductIDs, contractSizeIDs));
		data.setUniqueItemServices(uniqueItemServices);
		data.setContracts(contracts);
		data.setMaaTemplateHeaders(pdMAATemplateHeader.getAllMAATemplateHeadersForRA(customerIDs));
		data.setMaaTemplateDetails(pdMAATemplateDetail.getAllMAATemplateDetailsForRA(customerIDs));
		data.setEmblemTemplates(pdEmblemTemplate.getAllEmblemTemplatesForRA(customerIDs));
		data.setArTransactions(arTransactions);
		data.setMobileDeviceConfiguration(pdMobileDevice.getMobileDeviceConfigurationForRA(mobileDevice.getID()));
	}

	/**
	 * Sends delivery transactions (4xx), mat-transport transactions (420-431), invoice transactions
	 * (7xx, per invoice) and statement transactions (750-759, e.g. 752 apply payment) to their
	 * processing, applies open payments and e-mails the statements' invoices.
	 */
	public String uploadRouteData(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode,
			List<TransactionDTO> transactionList) throws Exception {
		start(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode);
		List<TransactionDTO> deliveries = new ArrayList<>();
		List<TransactionDTO> matTransports = new ArrayList<>();
		List<TransactionDTO> statements = new ArrayList<>();
		Map<Long, List<TransactionDTO>> invoiceTransactions = new LinkedHashMap<>();
		// A null list is treated as empty. Every processing step below then runs with empty input.
		for (TransactionDTO transaction : transactionList == null ? new ArrayList<TransactionDTO>() : transactionList) {
			// A null type becomes -1 and falls through to the warning.
			int type = transaction.getType() == null ? -1 : transaction.getType();
			// The ranges overlap, so the order of the tests matters. 420-431 must be tested before
			// 400-499, and 750-759 before 700-799. Example: 421 goes to mat transports, 452 to
			// deliveries, 752 to statements, 710 to its invoice.
			if (type >= 420 && type <= 431) {
				matTransports.add(transaction);
			} else if (type >= 400 && type < 500) {
				deliveries.add(transaction);
			} else if (type >= 750 && type < 760) {
				statements.add(transaction);
			} else if (type >= 700 && type < 800 && transaction.getInvoiceID() != null) {
				invoiceTransactions.computeIfAbsent(transaction.getInvoiceID(), id -> new ArrayList<>()).add(transaction);
			} else {
				writeWarning("Transaction " + transaction.getTransactionDtoID() + " of type " + type + " is not processed");
			}
		}
		helper(RAMobileDelivery.class).processDeliveryTransactions(deliveries);
		helper(RAMobileMatCarryUnit.class).processMatTransportTransactions(matTransports);
		RAMobileInvoicing invoicing = helper(RAMobileInvoicing.class);
		// The statement and open-payment steps receive the invoice transactions too, so they run
		// after the invoices' own adjustments and settlements.
		invoicing.processAllInvoicesAdjAndSettleTransactions(invoiceTransactions);
		List<InvoiceHeader> toEmail = invoicing.processAllStatementsTransactions(statements, invoiceTransactions);
		invoicing.processApplyOpenPaymentToInvoice(invoiceTransactions);
		// E-mail only runs when statement processing returned invoices.
		if (!toEmail.isEmpty()) {
			ExportAndSendInvoicesForRA export = Main.getBean(ExportAndSendInvoicesForRA.class);
			export.initialize(toEmail, plant, raLog);
			export.exportAndEmailInvoices();
		}
		return OK;
	}

	/**
	 * Records the downloaded route controls as exported to the device.
	 */
	public String markRoutesAsExportedToPDA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode,
			List<RouteDownloadedDTO> routesList) throws ServerArchipelException, WebServicesException {
		start(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode);
		for (RouteDownloadedDTO route : routesList) {
			pdRouteControl.updateColumn("ROUTECONTROL", "POCKETPCSTATUS", route.getRouteControlID(), ROUTE_EXPORTED_TO_PDA);
		}
		return OK;
	}

	/**
	 * Stores the device's Firebase token on the route controls it drives.
	 */
	public String sendFirebaseTokenFromRA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode,
			List<RouteDownloadedDTO> routesList, String token) throws ServerArchipelException {
		// The method declares only ServerArchipelException, so a validation failure is rethrown as
		// one that keeps its error code.
		try {
			start(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode);
		} catch (WebServicesException e) {
			throw new ServerArchipelException(e.getErrorCode(), e.toString());
		}
		for (RouteDownloadedDTO route : routesList) {
			pdRouteControlExtraInfo.updateRouteControlWithToken(route.getRouteControlID(), token);
		}
		return OK;
	}

	/**
	 * There is no request validation here; only the sync request's sent time is written.
	 */
	public void updateSentTimeStamp(long routeAssistantSyncID) throws ServerArchipelException {
		pdRouteAssistantSyncRequest.updateSentTimeStamp(routeAssistantSyncID);
	}

	public List<DTOFirebaseToken> getTokensFromRouteControls() throws ServerArchipelException {
		return pdRouteAssistantSyncRequest.getTokensFromRouteControls();
	}

	/**
	 * Applies the contact changes made on the device and answers the driver's contacts as they now
	 * stand (those the device closed are closed by then).
	 */
	public ContactDataSyncResponse synchronizeContactData(ContactDataSyncRequest request, String operationName, String appVersion) throws Exception {
		start(appVersion, operationName, request.getMobileUser(), request.getPlantCode(), request.getMobileDeviceCode());
		RAMobileContactSyncService contactSync = helper(RAMobileContactSyncService.class);
		if (request.getTransactions() != null) {
			for (TransactionDTO transaction : request.getTransactions()) {
				// A null result means the change was not applied. It is logged and the remaining
				// transactions still run.
				if (contactSync.processUpdateContactTransactionOnSync(contactSync.createDefaultTransaction(transaction)) == null) {
					writeWarning("Contact transaction " + transaction.getTransactionDtoID() + " was not applied");
				}
			}
		}
		ContactDataSyncResponse response = new ContactDataSyncResponse();
		// The answer covers the customers of all route controls already sent to the device, not
		// only those of this request.
		response.setContacts(contactsOnDevice(emp.getID()));
		return response;
	}

	/**
	 * Stores the photos taken on the device and answers the stored photos of the delivery points
	 * asked for.
	 */
	@AbsTransactional(doCommit = true)
	public DeliveryPointImagesSynchronizeResponse synchronizeDeliveryPointImages(DeliveryPointImagesSynchronizeRequest request) throws ServerArchipelException {
		PDMobileApps pdMobileApps = Main.getBean(PDMobileApps.class);
		// This method does not validate the request, so there may be no session. Images are then
		// stored with user -1.
		long sysUserID = session == null || session.getSysUserProfile() == null ? -1 : session.getSysUserProfile().getID();
		if (request.getImages() != null) {
			for (DeliveryPointImageDTO image : request.getImages()) {
				// Storing comes before reading, so the answer includes the photos just uploaded
				// for the delivery points asked for.
				pdMobileApps.storeDeliveryPointImage(image.getDeliveryPointID(), image.getFileName(), image.getImage(), sysUserID);
			}
		}
		List<DeliveryPointImageDTO> images = new ArrayList<>();
		if (request.getDeliveryPointIDs() != null) {
			for (Long deliveryPointID : request.getDeliveryPointIDs()) {
				for (Object[] row : pdMobileApps.getDeliveryPointImages(deliveryPointID)) {
					DeliveryPointImageDTO image = new DeliveryPointImageDTO();
					image.setDeliveryPointID(PDMobileApps.toLong(row[0]));
					image.setFileName((String) row[1]);
					image.setImage(PDMobileApps.toBytes(row[2]));
					images.add(image);
				}
			}
		}
		DeliveryPointImagesSynchronizeResponse response = new DeliveryPointImagesSynchronizeResponse();
		response.setImages(images);
		return response;
	}

	/**
	 * Loads the carry unit on the truck as an extra unit (its mat transport transactions, e.g. 421) in
	 * one transaction; answers the unit's container ID (-1 for an unknown code). The route control's
	 * units are not settled here: that would unload the unit just loaded.
	 */
	@AbsTransactional(doCommit = true, throwToCaller = WebServicesException.class)
	public LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnit(LoadMatCarryUnitAsExtraUnitRequest request) throws ServerArchipelException, WebServicesException {
		start(request.getAppVersion(), "loadMatCarryUnitAsExtraUnit", request.getMobileUser(), request.getPlantCode(), request.getMobileDeviceCode());
		helper(RAMobileMatCarryUnit.class).processMatTransportTransactions(request.getTransactions());
		LoadMCUAsExtraUnitResponse response = new LoadMCUAsExtraUnitResponse();
		// A null code answers -1 without a lookup.
		response.setContainerID(request.getCarryUnitCode() == null ? -1 : Main.getBean(PDMobileApps.class).getContainerID(request.getCarryUnitCode()));
		return response;
	}

	private void start(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode)
			throws ServerArchipelException, WebServicesException {
		// versionPDA is set before validation; helper() passes it on to the processing helpers.
		versionPDA = appVersion;
		validateRequest(plantCode, mobileDeviceCode, mobileUser, operationName);
	}

	/**
	 * A processing helper sharing this call's plant, device, settings and log.
	 */
	private <T extends RouteAssistantMobileBasicWS> T helper(Class<T> helperClass) throws ServerArchipelException {
		// The helper does not validate a request of its own. The plant, device, version and log of
		// this call are copied into it before use.
		T helper = Main.getBean(helperClass);
		helper.versionPDA = versionPDA;
		helper.setMobileDevice(mobileDevice);
		helper.initLogFilePlantAndSettings(plant, raLog);
		return helper;
	}
}
