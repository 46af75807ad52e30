package obvatia.bl.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ProcessAutomaticRenewalFOCA;
import obvatia.bl.delivery.ProcessChippingRate;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.invgen.InvoiceGeneratorTurnoverForecast;
import obvatia.bl.invgen.InvoiceParametersForTurnoverDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.PWBMgr;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {

	private IPDPlantProcess pdPlantProcess;
	private IPDReportParam pdReportParam;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDCustomer pdCustomer;
	private IPDClient pdClient;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDWorkstation pdWorkstation;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private IPDLabelLayout pdLabelLayout;

	/**
	 * Gives the session the plant's first workstation only when none is set or its ID is 0; an
	 * existing workstation is kept.
	 */
	private void loadFirstWorkstationCode(long plantID) throws ServerArchipelException {
		if ((getSession().getWorkstation() == null) || (getSession().getWorkstation().getID() == 0)) {
			String workstationCode = pdWorkstation.getFirstWorkstationCode(plantID);
			Workstation dummyWorkstationDW = (Workstation) pdWorkstation.getWorkstation(workstationCode);
			getSession().setWorkstation(dummyWorkstationDW);
		}
	}

	/**
	 * The session's business unit is replaced, and its plant is set from the process, so later
	 * calls in this session act on this plant.
	 */
	private void loadPlantAndBuInfoIntoCurrentSession(PlantProcess plantProcess) throws ServerArchipelException {
		// Always takes the first business unit of the plant
		pdPlantProcess.load(plantProcess);
		BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
		pdBusinessUnit.loadInfo(bu);
		getSession().setBusinessUnit(bu);
		getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
	}

	/**
	 * This method checks if the CreditCardGateway setting fits the credit card
	 * import processes. When the setting does not fit, the process is marked
	 * and cannot be executed.
	 * 
	 * @param plantprocess
	 * @return boolean True for no errors, False when the setting is not valid
	 *         for this process
	 */
	public boolean checkCreditCardSettings(PlantProcess plantprocess) throws ServerArchipelException {
		int creditCardGateway = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(),
				"CREDITCARDGATEWAY");
		long processId = plantprocess.getProcess().getID();
		final ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res", getSession().getLocale());
		// Processes 98 and 99 are invalid when gateway setting is 1, and process 145 is invalid
		// when it is 0; in that case a message is logged, the process status is set to 3 and it is
		// not run.
		if ((((processId == 99L) || (processId == 98L)) && (creditCardGateway == 1)) || (processId == 145L && creditCardGateway == 0)) {
			ScheduledProcessLogFile	logProcessing = null;
			long absLogProcessJobID = -1;
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());

			// The log process job ID stays -1 unless the log destination setting is non-negative
			// and not 1.
			if (settingLogDestination > -1 && settingLogDestination != 1)
			{
				AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
				if (absLogProcessJob != null)
				{
					absLogProcessJobID = absLogProcessJob.getID();
				}
			}
			logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
					ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID,
					settingLogDestination);
			logProcessing.addMessageLinePlusNewLine(res.getString("msgInvalidCreditCardSetting"), 3);
			plantprocess.setStatus(3);
			return false;
		}

		return true;
	}

	private void processAutomaticRenewalFOCA(PlantProcess plantprocess) throws ServerArchipelException {
		boolean hasModule = AppServer.getInstance().hasModule(ABSModules.WISBASIS)
				|| AppServer.getInstance().hasModule(ABSModules.BKLBASIS);

		boolean freeOfChargeInCplPerDate = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),
				"FREEOFCHARGEINCPLPERDATE");

		int freeOfChargeCpl = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "FREEOFCHARGECPL");

		int overuseContractRenewal = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(),
				"OVERUSECONTRACTRENEWAL");

		// The renewal runs only if the WISBASIS or BKLBASIS module is present, free of charge per
		// date is on, FREEOFCHARGECPL is 2 and OVERUSECONTRACTRENEWAL is non-zero; that last value
		// is passed on to the renewal.
		boolean isProcessAvailable = (hasModule && freeOfChargeInCplPerDate) && (freeOfChargeCpl == 2
				&& overuseContractRenewal != 0);

		if (!isProcessAvailable) {
			return;
		}

		ProcessAutomaticRenewalFOCA process = Main.getBean(ProcessAutomaticRenewalFOCA.class);

		process.renewContract(plantprocess, overuseContractRenewal);
	}

	/**
	 * Generates the forecast once per business unit of the plant. Each unit becomes the session's
	 * current unit in turn, so after the call the session holds the last unit.
	 */
	public void generateTurnoverForecast(Plant plant, int year, int fromWeekNo, int toWeekNo, boolean skip)
			throws ServerArchipelException {
		InvoiceGeneratorTurnoverForecast invoiceGeneratorTurnoverForecast = Main.getBean(InvoiceGeneratorTurnoverForecast.class);
		InvoiceParametersForTurnoverDTO invoiceParamForTurnoverDTO = new InvoiceParametersForTurnoverDTO();
		invoiceParamForTurnoverDTO.setYear(year);
		invoiceParamForTurnoverDTO.setFromWeekNo(fromWeekNo);
		invoiceParamForTurnoverDTO.setToWeekNo(toWeekNo);
		invoiceParamForTurnoverDTO.setSkip(skip);
		invoiceParamForTurnoverDTO.setBusinessUnit(getSession().getCurrentBusinessUnit());
		invoiceParamForTurnoverDTO.setForecastDate(new Date(System.currentTimeMillis()));
		invoiceParamForTurnoverDTO.setProcessingFileName("GenerateTurnoverForecast");

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plantID", 1, Long.valueOf(plant.getID()), 9);

		ArrayList businessUnits = this.pdBusinessUnit.getCollection(sc);
		// A plant with no business units produces no forecast.
		if ((businessUnits == null) || (businessUnits.isEmpty())) {
			return;
		}
		Iterator it = businessUnits.iterator();
		while (it.hasNext()) {
			BusinessUnit bu = (BusinessUnit) it.next();
			bu.setPlant(plant);
			getSession().setBusinessUnit(bu);
			invoiceParamForTurnoverDTO.setBusinessUnit(bu);
			new ProxyCallbackProgressListener(null);
			// The wide customer ID range is meant to take in all customers of the unit.
			ArrayList customers = this.pdCustomer.getCustomersToInvoice(-1L, 0L, 999999999999L, false, false, null,
					bu, false);
			invoiceGeneratorTurnoverForecast.doGenerate(customers, invoiceParamForTurnoverDTO);
		}
	}
	
	private void procesCalculateChippingRateDeviatingFormula(PlantProcess plantprocess)
			throws ServerArchipelException {
		
		ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
		processChippingRate.calculateChippingPercentage(plantprocess, 2);
		
	}

	private void procesCalculateChippingRateStandardFormula(PlantProcess plantprocess) throws ServerArchipelException {
		
		ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
		processChippingRate.calculateChippingPercentage(plantprocess, 1);
		
	}

	private int processLossForPoolItems(long plantProcessId) throws SQLException {

		return pdInvoiceHeader.processLossForPoolItems(plantProcessId);

	}
	
	private int processWmuWebSales(boolean isImportProcess, long plantProcessId) throws SQLException 
	{

		return pdInvoiceHeader.processWmuWebSales(isImportProcess, plantProcessId);
	}
	
	private int genericPurge(long plantId, long plantProcessId) throws ServerArchipelException
	{

		return pdInvoiceHeader.genericPurge(plantId, plantProcessId);
	}

	/**
	 * Returns -1 for null or empty input and also when creation fails; the exception is passed to
	 * the server handler and is not rethrown.
	 */
	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
		if (reportParams == null || reportParams.isEmpty()) {
			return -1;
		}

		try {
			return pdReportParam.createReportParams(reportParams);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	public void updateCDNResidentialPrinterQueueRecord(long uiID, long clientDeliveryNoteID)
			throws ServerArchipelException {
		pdPrintQueueResidentialItem.updateClientDeliveryNote(uiID, clientDeliveryNoteID);
	}

	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice,
			boolean userSaysToChargePatching) throws ServerArchipelException {
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity,
				isReprint, userSaysToInvoice, userSaysToChargePatching, getSession().getWorkstationCode());
	}

	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice)
			throws ServerArchipelException {
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity,
				isReprint, userSaysToInvoice, getSession().getWorkstationCode());
	}

	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice,
                                                                         String stationNumber) throws ServerArchipelException {
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity,
				isReprint, userSaysToInvoice, false, stationNumber);
	}

	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice,
			boolean userSaysToChargePatching, String stationNumber) throws ServerArchipelException {
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity,
				isReprint, userSaysToInvoice, userSaysToChargePatching, stationNumber, false);
	}

	/**
	 * Full form that all other overloads delegate to; the shorter ones default the station number
	 * to the session workstation, the patching flag to false and fromWebApp to false.
	 */
	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice,
			boolean userSaysToChargePatching, String stationNumber, boolean fromWebApp) throws ServerArchipelException {
		// If the setting cannot be read, mode 1 is used: a free-of-charge label is consumed when
		// one exists, otherwise the label is charged.
		int chargeResidentialLabels;
		try {
			chargeResidentialLabels = AppServer.getIntSettingValue("CHARGERESIDENTIALLABELS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
			chargeResidentialLabels = 1;
		}
		// The setting is read before this check, so a null item still costs one setting lookup but
		// creates no record.
		if (po == null) {
			return null;
		}

		UniqueResidentialItem uri = (UniqueResidentialItem) po;

		Client client = this.pdClient.getClientByID(uri.getClient().getID());
		this.pdClient.loadDetails(client);

		this.pdCustomer.loadInfo(client.getCustomer());

		// The client is locked before its free-of-charge label count may be decremented and stored
		// further down, so that reading the count and storing the reduced count happen on the
		// locked record.
		this.pdClient.lockAndGetUpdateInfo(client);
		CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
		this.pdCustomerResidentialSettings.load(crs);

		client.getCustomer().setCustomerResidentialSettings(crs);

		Product product = null;

		if ((uri instanceof UniqueResidentialItemProduct)) {
			product = ((UniqueResidentialItemProduct) uri).getProduct();
		}

		BusinessUnit businessUnitForPrintCalculated = Main.getBean(PWBMgr.class).calculateBusinessUnitForPrintingLabels(client.getCustomer(), product);

		BusinessUnit invoicedBU = null;
		long invoicedBU_ID = -1;
		invoicedBU_ID = this.pdCustomerActivities.getInvoicedBUForPrintQueueResidentialLabels(
				client.getCustomer().getID(), getSession().getCurrentBusinessUnit().getID());
		// A negative ID from the lookup means no invoiced business unit was found, and the
		// session's current business unit is used instead.
		if (invoicedBU_ID > -1) {
			invoicedBU = new BusinessUnit(invoicedBU_ID);
		} else {
			invoicedBU = getSession().getCurrentBusinessUnit();
		}

		boolean chargeLabel = true;
		boolean decrFreeOfCharge = false;
		boolean existsFreeOfChargeLabels = false;
		boolean hasModuleFakt = AppServer.getInstance().hasModule(ABSModules.FAKT);

		if (hasModuleFakt) {
			if ((client != null) && (client.getBillingInfo() != null)) {
				existsFreeOfChargeLabels = client.getBillingInfo().getLabelsFreeOfCharge() > 0;
			}
			// Setting CHARGERESIDENTIALLABELS picks the charging rule; a value outside 0..5 leaves
			// chargeLabel true and decrFreeOfCharge false, so the label is charged and no free
			// label is used.
			switch (chargeResidentialLabels) {
			case 0:
				decrFreeOfCharge = false;
				chargeLabel = false;
				break;
			case 1:
				decrFreeOfCharge = existsFreeOfChargeLabels;
				chargeLabel = !existsFreeOfChargeLabels;
				break;
			case 2:
				decrFreeOfCharge = false;
				chargeLabel = isReprint;
				break;
			case 3:
				// In modes 3 to 5 a reprint never uses up a free label; mode 3 always charges
				// reprints, while modes 4 and 5 never charge them.
				decrFreeOfCharge = (!isReprint) && (existsFreeOfChargeLabels);
				chargeLabel = (isReprint) || ((!existsFreeOfChargeLabels) && (userSaysToInvoice));
				break;
			case 4:
				decrFreeOfCharge = (!isReprint) && (existsFreeOfChargeLabels);
				chargeLabel = (!isReprint) && (!existsFreeOfChargeLabels);
				break;
			case 5:
				decrFreeOfCharge = (!isReprint) && (existsFreeOfChargeLabels);
				chargeLabel = (!isReprint) && (!existsFreeOfChargeLabels) && (userSaysToInvoice);
			}

			// Decrementing and charging are exclusive in modes 1, 3, 4 and 5: a label is either
			// taken from the free stock or charged, never both. Example: with 2 free labels left,
			// a first print in mode 4 stores 1 and is not chargeable.
			if (decrFreeOfCharge) {
				client.getBillingInfo().setLabelsFreeOfCharge(client.getBillingInfo().getLabelsFreeOfCharge() - 1);
				this.pdClient.store(client);
			}
		}
		// Labels created from the web app are never chargeable, whatever the mode, but a free
		// label may already have been decremented above.
		if (fromWebApp) {
			chargeLabel = false;
		}

		PrintQueueResidentialItem printQueue = new PrintQueueResidentialItem();
		LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
		this.pdLabelPrinter.load(labelPrinter);
		printQueue.setLabelPrinter(labelPrinter);

		printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));

		LabelLayout labelLayout = new LabelLayout(labelLayoutID);
		this.pdLabelLayout.loadInfo(labelLayout);
		printQueue.setLabelLayout(labelLayout);

		printQueue.setProcessed(false);
		printQueue.setUniqueResidentialItem(uri);
		printQueue.setClient(client);
		printQueue.setStationNumber(stationNumber);
		printQueue.setQuantity(quantity);
		printQueue.setBusinessUnit(businessUnitForPrintCalculated);
		printQueue.setInvoicedBusinessUnit(invoicedBU);
		printQueue.setInvoiceLine(null);
		printQueue.setPrice(null);
		printQueue.setAmount(0.0D);
		printQueue.setClientDeliveryNoteID(clientDeliveryNoteID);
		// Without the FAKT module nothing is chargeable, even though chargeLabel starts out true.
		printQueue.setChargeable(hasModuleFakt && chargeLabel);
		printQueue.setPreprinted(uri instanceof UniqueResidentialItemProduct);
		printQueue.setPatching(userSaysToChargePatching ? 1 : 0);

		// The record must be created first so that the print line or server print below can use
		// its ID.
		printQueue.setID(this.pdPrintQueueResidentialItem.create(printQueue));

		// Printers with a generate-print-file value of 1 or 2 get a print line returned to the
		// caller; any other value prints directly on the server.
		if ((labelPrinter.getGeneratePrintFile() == 1) || (labelPrinter.getGeneratePrintFile() == 2)) {
			StringBuilder sb = getLineToPrintLabel(printQueue);
			printQueue.setStringBuilderToPrint(sb);
		} else {
			Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, false);
		}

		return printQueue;
	}

}
