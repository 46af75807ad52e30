package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceGeneratorFromInArrearToInAdvance;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCreditCardChargeSchedule;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dto.DTOCode;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.customer.DTOAddress;
import obvatia.dto.customer.DTOMasterAccount;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
	private IPDCustomer pdCustomer;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGDTransaction pdGDTransaction;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDInvoiceHeader pdInvoiceheader;
	private IPDContractCustomer pdContractCustomer;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDCreditCardChargeSchedule pdCreditCardChargeSchedule;
	
	
	/*	update the Customer Information.
	 	Depending on the User input, other relevant adjustments are	executed:
		- delete GD transactions
		- store Lost Business
		- copy product delivery days from the Customer to the Product Delivery days when new Delivery days were added
		- update the Invoice Frequency for the Customer Activities
		- update the AR transactions records
		- update the Payment term for the customers paid by this Customer
		- make planned data changes to the standard deliveries and to the PLPD
		- remove the Customer credit card charge schedule if the Payment type is no longer CC
		- create a MyUniformAssist system user for the current customer */
	@AbsTransactional(doCommit=true)
	public void updateCustomerInformation(Customer customer, boolean updateInvFrequencyForCustomerActivities, boolean deleteGDTransactions,
										  boolean updateArTransactions, boolean paymentTermChanged, 
										  boolean updatePLPDforPlannedData) throws ServerArchipelException {
		// The module check is read once, at the start of the update.
		boolean hasMyUniformAssistant = AppServer.getInstance().hasModule(ABSModules.MYUNIFORMASSISTANT);
		if (hasBudgetProtection() && customer.getCustomerBudgetProtection() != null) {
			// The ID is set before actionsBeforeStoreCustomer runs, so the helper sees the budget
			// protection already keyed to this customer.
			customer.getCustomerBudgetProtection().setID(customer.getID());
			Main.<BudgetProtectionHelper>getBean(BudgetProtectionHelper.class).actionsBeforeStoreCustomer(customer);
		}
		if (customer.getCustomerStockChargeInfo() != null) {
			customer.getCustomerStockChargeInfo().setID(customer.getID());
		}
		// Budget protection and stock charge info received the customer ID beforehand, so they are
		// stored under it. Every later step works from customer.getID() against the stored rows.
		pdCustomer.store(customer); // first save then make changes
		if(deleteGDTransactions) {
			pdGDTransaction.deleteAllGDTransactions(customer.getID());
			// The GD transactions are deleted first. A customer with no dispenser row raises
			// NoDataFoundException, which is ignored so the update still completes.
			try {
				pdCustomerGarmentDispenser.remove(customer.getID());
			}catch (NoDataFoundException nfe) {}
		}
		if (customer.getLostBusiness() != null) {
			LostBusiness lb = customer.getLostBusiness();
			contractService.recordLostBusiness(lb.getCallbackObject(),customer,lb);
		}
		if (customer.isAddedNewLinenDeliveryDay()) {
			// Delivery days are copied from the customer before the product days missing from the
			// customer's days are removed. The linen block passes 1 to both calls and the garment
			// block passes 2, so each pair works on one kind only.
			pdProductListPerCustomer.copyProductDeliveryDaysFromCustomer(customer.getID(),
																		 1);
			pdProductListPerCustomer.removeProductDeliveryDaysWhenNotInCustomerDeliveryDays(customer.getID(),
																							1);
		}
		if (customer.isAddedNewGarmentDeliveryDay()) {
			pdProductListPerCustomer.copyProductDeliveryDaysFromCustomer(customer.getID(),
																		 2);
			pdProductListPerCustomer.removeProductDeliveryDaysWhenNotInCustomerDeliveryDays(customer.getID(),
																							2);
		}
		if (updateInvFrequencyForCustomerActivities) {
			customerService.updateInvoiceFrequencyInCustomerActivities(customer);
		}
		if (updateArTransactions) {
			// -1 means "no pay-by customer". It is sent when billing info or its pay-by customer
			// is null, e.g. no billing info gives updateInvoicesForPayByCustomer(id, -1).
			long payByCustomer = customer.getCustomerBillingInfo() == null ? -1 : (
					customer.getCustomerBillingInfo().getPayByCustomer() == null ? -1 :
							customer.getCustomerBillingInfo().getPayByCustomer().getID());
			pdInvoiceheader.updateInvoicesForPayByCustomer(customer.getID(),payByCustomer);
		}
		// This is skipped for a customer ID of -1 or a payment terms ID of -1.
		if (paymentTermChanged && customer.getID() != -1 &&
			customer.getCustomerBillingInfo().getPaymentTerms().getID() != -1) {
			pdCustomerBillingInfo.updatePaymentTermForTheCustomerPaidBy(customer.getID(),
					customer.getCustomerBillingInfo().getPaymentTerms().getID());
		}
		if (updatePLPDforPlannedData) {
			pdStandardDelivery.updateSDForPlannedData(customer.getID());
			pdProductListPerDistributionPoint.updatePLPDForPlannedDataByCustomer(customer.getID());
		}
		// The charge schedule link is removed only when a stored schedule exists (ID > 0) and the
		// payment type is neither 2 nor 12. Any other payment type drops the link.
		if (customer.getCreditCardChargeSchedule() != null 
			&& customer.getCreditCardChargeSchedule().getID() > 0 && 
				customer.getPaymentType() != 2 && 
				customer.getPaymentType() != 12) {
			pdCreditCardChargeSchedule.deleteCustomerCCChargeScheduleLink(customer.getID());
		}
		// This runs last, after the customer is stored. A user is created only when the module is
		// licensed and the extra info allows it.
		if (hasMyUniformAssistant && customer.getCustomerExtraInfo() != null && 
				customer.getCustomerExtraInfo().isMyUniformAssistAllow()) {
			createMUASystemUser(customer.getID());	
		}
	}
/*	Create a correction invoice if the Cut-off date has been changed in the Customer view
 */
	@AbsTransactional(doCommit=true)
	public void createCorrectionInvoiceAfterUpdatingCustomer(Customer customer, String calledFromDialog)
			throws WarningException {
		//cut off date was changed, so we need
		//to generate an invoice for the period
		//between the last CO date and the new one.
		if (customer.getNewCutOffDate() != null) {
			try {
				// A cancelled generation returns with no invoice and no warning. Any other
				// ServerArchipelException becomes a WarningException, using the
				// msgCorrInvNotCreated text as both arguments.
				try {
					// Without invoice per activity, the periodical generator is reused. With it,
					// the previous in-advance invoices are credited instead.
					if (!customerService.hasInvoicePerActivity()) {
						createCorrectionInvoice(customer);
					} else {
						createCreditCorrectionInvoicesHTS(customer, calledFromDialog);
					}
				} catch (ProcessCancelledException pce) {
					return;
				}
			} catch (ServerArchipelException e) {
				throw new WarningException(getResourceBundle().getString("msgCorrInvNotCreated"), 
					getResourceBundle().getString("msgCorrInvNotCreated"));
			}
		}
	}
	
/*	Create the Correction Invoice if the Customer Cut-off date has been modified, by calling the generatePeriodicalInvoice
	method (sharing the same logic as the Periodical Invoicing)
 */
	public void createCorrectionInvoice(Customer customer) throws ServerArchipelException {
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setCalledFromCreateCorrectionInvoice(true);
		dto.setFromInAdvanceToInArrear(true);
		dto.setCutOffDate(customer.getNewCutOffDate());
		// The invoice date is today. Leaving the from/to dates null lets the new cut-off date
		// decide the period.
		dto.setInvoiceDate(new Date(System.currentTimeMillis()));
		dto.setFromDate(null);
		dto.setToDate(null);
		dto.setCluster(null);
		dto.setInvoiceFrequency(customer.getInvoiceFrequency());
		dto.setFromDateInAdvance(null);
		dto.setToDateInAdvance(null);
		dto.setOnlySales(false);
		dto.setPwbCustomers(true);
		dto.setPwbSelection(2);
		dto.setPwbClients(true);
		dto.setMinClientNo(0);
		dto.setMaxClientNo(0);
		// Equal min and max customer numbers limit the run to this one customer. The client range
		// 0..0 is passed alongside setAllClients(true).
		dto.setMinCustomerNo(customer.getNumber());
		dto.setMaxCustomerNo(customer.getNumber());
		dto.setAllClients(true);
		dto.setInvoiceBU(getSession().getCurrentBusinessUnit());
		dto.setProcessingFileName("GenerateTestInvoices");
		generatePeriodicalInvoice(dto);
	}

/*	call the InvoiceGeneratorPeriodical service for the parameters
 */
	public ArrayList generatePeriodicalInvoice(InvoiceParametersForPeriodicalInvoiceDTO dto) throws ServerArchipelException {
		InvoiceGeneratorPeriodical invoiceGenerator = Main.<InvoiceGeneratorPeriodical>getBean(InvoiceGeneratorPeriodical.class);
		// A null first argument is passed. This method always returns null, so callers cannot use
		// the result.
		invoiceGenerator.doGenerate(null,dto);
		return null;
	}
/* 	generate the correction invoices for HTS customers
 */
	public void createCreditCorrectionInvoicesHTS(Customer customer, String calledFromDialog)
			throws ServerArchipelException {
		InvoiceGeneratorFromInArrearToInAdvance invoiceGeneratorArrearAdvance = 
				Main.<InvoiceGeneratorFromInArrearToInAdvance>getBean(InvoiceGeneratorFromInArrearToInAdvance.class);
		InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO = new InvoiceParametersForGlobalUseDTO();
		
		// The in-advance invoices returned here are the ones the arrear-to-advance generator
		// credits. The list is passed as is.
		ArrayList<InvoiceHeader> invoicesInAdvToBeCredited = 
			pdInvoiceheader.getPrevInvoicesInAdvToBeCredited(customer.getID());
		//create the credit infos for these invoices

		invoiceParametersForGlobalUseDTO.setDialogcode(calledFromDialog);
		invoiceParametersForGlobalUseDTO.setProcessingFileName("GenerateTestInvoices");
		invoiceGeneratorArrearAdvance.doGenerate(invoicesInAdvToBeCredited,invoiceParametersForGlobalUseDTO);
	}
/*	Delete the Customer (if allowed)
 */
	@AbsTransactional(doCommit=true)
	public void deleteCustomer(long id) throws ServerArchipelException {
		// Values 1, 2 and 3 from getOutstandingWOTypePerCustomer each block deletion with their
		// own message. Only other values remove the customer.
		switch (pdCustomer.getOutstandingWOTypePerCustomer(id)) {
			case 1 : {
				throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerSN"));
			}
			case 2 : {
				throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerSDO"));
			}
			case 3 : {
				throw new ServerArchipelException(getResourceBundle().getString("msgDeleteCustomerMO"));
			}
			default : {
				pdCustomer.remove(id);
			}
		}
	}
/*	get all Customers for the Contract (for the Contract Compliance dialog)
 */
	public List<DTOCustomerContractCompliancy> getAllCustomersForContract(long contractID) throws ServerArchipelException {
		// Any exception is only logged and null is returned, so callers must handle a null list.
		try {
			return pdContractCustomer.getCustomerContractCompliancyList(contractID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,"Error");
		}
		return null;
	}
	
	/*	Customers for the search field, with selection on the soil / clean W categories
	*/
	public ArrayList getAllWCustomers(SelectionCriteria sc, boolean haveSoilWCateg, boolean haveCleanWCateg) throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(sc,false,false, haveSoilWCateg, haveCleanWCateg);
	}
	
	public ArrayList getCustomerDetailsDataContainer(SelectionCriteria sc)
			throws ServerArchipelException {
		// If the setting cannot be read it stays 0. ALLOWCUSTLOCKERSHARING falls back to -1 and
		// ACTIVATEMAINORDER and ROUTECODECHECK fall back to 0.
		int ssBILLINGTAB = 0;
		try {
			ssBILLINGTAB = AppServer.getIntSettingValue("BILLINGTAB");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"Error getting SS BILLINGTAB");
		}

		boolean useContainerModule = AppServer.getInstance().hasModule(ABSModules.KNT);
		boolean useModuleEdiFaktLgr = AppServer.getInstance().hasModule(ABSModules.EDIFAKTLGR);
		boolean useMISInterface = AppServer.getInstance().hasModule(ABSModules.MISINTERFACE);

		boolean useRouteAssistant = AppServer.getInstance().hasOneOfModules(ABSModules.ROUTEASSISTANT, ABSModules.ROUTEASSISTANTANDROID);
		boolean hasRouteAssistantEU = AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTEU);

		boolean useModuleDepositStock = AppServer.getInstance().hasModule(ABSModules.DEPOSITSTOCK);
		boolean useRentOnStock = AppServer.getInstance().hasModule(ABSModules.RENTONSTOCK);
		boolean useSortingSystemDVT = "DVT".equals(AppServer.getInstance().getModuleValue(ABSModules.SORTINGSYSTEM));
		boolean useMicross = AppServer.getInstance().hasModule(ABSModules.MICROSS);

		boolean usePointOfSale = AppServer.getInstance().hasModule(ABSModules.POINTOFSALE);
		boolean useLoadOptimizer = AppServer.getInstance().hasModule(ABSModules.LOADOPTIMIZER);
		boolean useBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);
		// Completeness counts only when both KNT and KNTCOMPLETENESS are present.
		boolean useKntCompleteness = AppServer.getInstance().hasModule(ABSModules.KNT) && AppServer.getInstance().hasModule(ABSModules.KNTCOMPLETENESS);
		boolean useExtendedCodeUniqueCog = AppServer.getInstance().hasModule(ABSModules.EXTENDEDCODEUNIQUECOG);
		boolean useWearerGarmentsBudget = AppServer.getInstance().hasModule(ABSModules.WEARERGARMENTSBUDGET);
		boolean useMAG = AppServer.getInstance().hasModule(ABSModules.MAG);
		boolean isMAL = false;
		isMAL = "MAL".equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
		boolean hasInvoicePerActivity = customerService.hasInvoicePerActivity();
		
		boolean hasMinInvoiceAmntToBeReached = AppServer.getBooleanSettingValue("MININVOICEAMNTTOBEREACHED");
		
		boolean hasImageCare = AppServer.getInstance().hasModule(ABSModules.IMAGECARE);
		boolean hasZipSalesEmpl = AppServer.getInstance().hasModule(ABSModules.ZIPSALESEMPLOYEE);
		boolean hasExportDelNoteInfo = AppServer.getInstance().hasModule(ABSModules.EXPORTDELNOTEINFO);
		boolean hasPrintTransportLabelsInAdv = AppServer.getInstance().hasModule(ABSModules.PRINTTRANSPORTLABELSINADV);
		boolean useCRMCustomerNumber = false;
		try {
			int  showCRMCustomerNumber = AppServer.getIntSettingValue("SHOWCRMCUSTOMERNO");
			// The CRM number is used only for setting values 1 or 2 and only with the SALESFORCE
			// module. It stays false if reading either fails.
			useCRMCustomerNumber = (showCRMCustomerNumber == 1 || showCRMCustomerNumber == 2);
			boolean hasSalesForce = AppServer.getInstance().hasModule(ABSModules.SALESFORCE);
			useCRMCustomerNumber = useCRMCustomerNumber && hasSalesForce; 
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
		boolean useModuleKnt = AppServer.getInstance().hasModule(ABSModules.KNT);
		boolean hasBDE = AppServer.getInstance().hasModule(ABSModules.BDE);
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean hasTRADE = AppServer.getInstance().hasModule(ABSModules.TRADE);
		boolean hasORS = AppServer.getInstance().hasModule(ABSModules.ORS);
		boolean hasBKLINTERNET = AppServer.getInstance().hasModule(ABSModules.BKLINTERNET);
		boolean hasWearerWeb = AppServer.getInstance().hasModule(ABSModules.WEARERWEB);
		boolean hasCUSTOMERBONUS = AppServer.getInstance().hasModule(ABSModules.CUSTOMERBONUS);
		boolean hasBKLINTERMAINORDERS = AppServer.getInstance().hasModule(ABSModules.BKLINTERNETMAINORDERS);
		
		int ssACTIVATEMAINORDER = 0;
		try {
			ssACTIVATEMAINORDER = AppServer.getIntSettingValue("ACTIVATEMAINORDER");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
		int ssALLOWCUSTLOCKERSHARING = -1;
		try {
			ssALLOWCUSTLOCKERSHARING = AppServer.getIntSettingValue("ALLOWCUSTLOCKERSHARING");
		}catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}
		boolean hasEDIFaktUS = AppServer.getInstance().hasModule(ABSModules.EDIFAKTUS);
		boolean hasIntertrade = AppServer.getInstance().hasModule(ABSModules.INTERTRADE);
		boolean hasContractPOSubcontractor = AppServer.getInstance().hasModule(ABSModules.CONTRACTPOSUBCONTRACTOR);
		boolean hasShipmentCheckScan = AppServer.getInstance().hasModule(ABSModules.SHIPMENTCHECKSCAN);
		boolean hasWebPlannedData = AppServer.getInstance().hasModule(ABSModules.WEBPLANNEDDATA);
		boolean hasWSFullPaymentOnDelivery = AppServer.getInstance().hasModule(ABSModules.WS_FULLPAYMENTONDELIVERY);
		boolean hasCustomGarmentCharge = AppServer.getInstance().hasModule(ABSModules.CUSTOMGARMENTCHARGE);
		boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
		
		boolean forDashBoard = false;
		SelectionCriteria.ConditionObject co = null;
		if (sc != null) {
			// Both row helper markers are read and removed from the caller's criteria before the
			// query. The criteria object is changed in place, so a reused criteria loses them.
			co = sc.getConditionForField("RowHelperForDashBoard");
			if (co != null) {
				forDashBoard = true;
				sc.removeCondition(co); //must remove this condition because not a natural field
			}
		}
		boolean limitedUserGroupAccess = false;
		if (sc != null) {
			co = sc.getConditionForField("RowHelperForCustomerLimitedAccess");
			if (co != null) {
				limitedUserGroupAccess = true;
				sc.removeCondition(co); //must remove this condition because not a natural field
			}
		}
		// If the database code cannot be read, isAMM stays false.
		boolean isAMM = false;
		try {
			isAMM = "AMM".equals(AppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		boolean hasRENTBASEDONRETURNWEEKS = AppServer.getInstance().hasModule(ABSModules.RENTBASEDONRETURNWEEKS);
		int ssROUTECODECHECK =0;
		try {
			ssROUTECODECHECK = AppServer.getIntSettingValue("ROUTECODECHECK");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
		
		// Arguments are positional and must follow the constructor's parameter order. Swapping two
		// booleans compiles but changes the wrong feature. EDIFAKTUS and INTERTRADE share one flag
		// here and in the query call.
		CustomerDetailsTableRowHelper helper = new CustomerDetailsTableRowHelper(
				AppServer.getInstance(),
				ssBILLINGTAB,
				useContainerModule,
				useModuleEdiFaktLgr,
				useMISInterface,
				useRouteAssistant,
				hasRouteAssistantEU,
				useModuleDepositStock,
				useSortingSystemDVT,
				useMicross,
				usePointOfSale,
				useLoadOptimizer,
				useBatchJob,
				useKntCompleteness,
				useExtendedCodeUniqueCog,
				useWearerGarmentsBudget,
				useMAG,
				isMAL,
				hasMinInvoiceAmntToBeReached,
				hasInvoicePerActivity,
				hasImageCare,
				hasZipSalesEmpl,
				hasExportDelNoteInfo,
				hasPrintTransportLabelsInAdv,
				useCRMCustomerNumber,
				useRentOnStock,
				useModuleKnt,
				hasBDE,
				hasInternalCalc,
				hasTRADE,
				hasBKLINTERNET,
				hasWearerWeb,
				hasCUSTOMERBONUS,
				hasBKLINTERMAINORDERS,
				ssACTIVATEMAINORDER,
				isAMM,				
				ssALLOWCUSTLOCKERSHARING,
				hasRENTBASEDONRETURNWEEKS,
				true,
				hasORS,
				(hasEDIFaktUS || hasIntertrade),
				hasShipmentCheckScan,
				hasWebPlannedData,
				hasContractPOSubcontractor,
				hasWSFullPaymentOnDelivery,
				hasCustomGarmentCharge,
				hasBudgetProtection(),
				hasUNFCUSTOM,
				ssROUTECODECHECK 
			); 
		
		if (forDashBoard) {
			((CustomerDetailsTableRowHelper)helper).setIsForDashboard(forDashBoard);
		}
		/*
		 * For the dashboard or a limited user group access, the row helper
		 * indexes are rebuilt by mapping a dummy customer
		 */
		if (forDashBoard || limitedUserGroupAccess) {
			// resetIndexes must run before mapObjectToRow. The dummy customer, with -1 IDs, empty
			// strings and some nulls, is mapped only to rebuild the column indexes.
			DTOCode dtoCode = new DTOCode(-1,"","");
			DTOMasterAccount dtoMasterAccount = new DTOMasterAccount(-1,-1,-1,-1);
			DTOAddress dtoAddress = new DTOAddress("","","","","");
			((CustomerDetailsTableRowHelper)helper).resetIndexes();
			Customer dummyCustomer = new Customer(-1, -1, "", "", "", "", "", null, null, 
				false, "", "", "", "", false,dtoMasterAccount,dtoCode,dtoMasterAccount,
				-1,dtoCode,dtoCode,dtoCode,dtoCode,dtoCode,dtoAddress,false,false,
				dtoCode,false,dtoCode,false,-1,dtoCode,null,false,dtoCode);

			((CustomerDetailsTableRowHelper)helper).mapObjectToRow(dummyCustomer,true);
		}
		
		// The same feature flags are passed again so the query matches the columns the helper was
		// built with.
		return getDetailsCollectionForTable(helper, sc, hasInvoicePerActivity, isMAL,
				hasMinInvoiceAmntToBeReached, hasZipSalesEmpl, hasExportDelNoteInfo, hasPrintTransportLabelsInAdv,
				hasInternalCalc, hasTRADE, isAMM, (hasEDIFaktUS || hasIntertrade), hasContractPOSubcontractor);
	}

}
