/*
 * Business-layer manager for customers and the records that hang off them, such as delivery
 * points, cost centers, departments, distribution points, activities, price lists, delivery
 * schemes, web users and patient days. Most public methods pass their arguments straight to a
 * persistence interface held in a field, or to a helper bean fetched through Main.getBean. Many
 * reads build an object that holds only its ID, let a persistence call fill it in place, and then
 * attach related records to it. Writes carry AbsTransactional(doCommit=true), so each one commits
 * as a unit. Multi-step operations call their steps through self(this), and module flags from
 * AppServer and system settings decide which optional steps run.
 */
package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.billing.IPDCreditCardChargeSchedule;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDCompliancyTemplate;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractBillingComments;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractCustomerGainLoss;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDAcquisitionCode;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDAddressTaxArea;
import obvatia.dal.customer.IPDBudget;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDCommunicationMethod;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetDefInvoiceLineType;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerCashDelayCharge;
import obvatia.dal.customer.IPDCustomerCoverPageInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerEDIInfo;
import obvatia.dal.customer.IPDCustomerEfficiencycheck;
import obvatia.dal.customer.IPDCustomerExchangeCharge;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDCustomerGeneral;
import obvatia.dal.customer.IPDCustomerInterface;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.customer.IPDCustomerLockerManagement;
import obvatia.dal.customer.IPDCustomerMonth;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRanking;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDCustomersPerCluster;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDeliveryPointImage;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDImpContractPO;
import obvatia.dal.customer.IPDImpContractPOInvLineType;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.customer.IPDMunicipality;
import obvatia.dal.customer.IPDNationalAccount;
import obvatia.dal.customer.IPDNoBudgetDepartment;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDPLPCDistribPointNoBudget;
import obvatia.dal.customer.IPDPatientDay;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDPeriod;
import obvatia.dal.customer.IPDPhoneFaxDefinition;
import obvatia.dal.customer.IPDPlantDeptPerCustAct;
import obvatia.dal.customer.IPDPostalCode;
import obvatia.dal.customer.IPDPostalCodeDefinition;
import obvatia.dal.customer.IPDPredefinedContactNotes;
import obvatia.dal.customer.IPDPriceIndexHistory;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDSalesArea;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDSurveyScore;
import obvatia.dal.customer.IPDTargetUsagePerBudgetUnit;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.customer.IPDWasteSite;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.erp.IPDErpIDialogFlexFields;
import obvatia.dal.garment.IPDBudget2;
import obvatia.dal.garment.IPDCharacteristicPredefValue;
import obvatia.dal.garment.IPDCustomerBudgetUnit;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.mua.IPDMUACustomerSettings;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDFormLayout;
import obvatia.dal.product.IPDActivity;
import obvatia.dal.product.IPDMISTurnoverSegment;
import obvatia.dal.pwb.IPDCustomerClientDelNoteRemark;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dal.scan.IPDNonGarmentMBYO;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.erp.ErpUtils;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceGeneratorFromInArrearToInAdvance;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.dto.DTOCode;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.customer.DTOAddress;
import obvatia.dto.customer.DTOMasterAccount;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.WarningException;
import obvatia.util.ProcessCancelledException;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.cache.CacheManager;
import obvatia.dal.customer.CustomerTablePDHelper;
import obvatia.dto.DTONumber;
import java.util.Collections;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.Stop;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.PlantDepartment;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.bl.billing.ExportToProteus;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.plant.Plant;
import obvatia.util.ABSNumberUtils;
import obvatia.bl.HelperService;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.DepartmentRoomWeb;
import obvatia.bl.scan.ScanAndCount;
import obvatia.dal.customer.InvoiceClusterTablePDHelper;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PayByCustomerTablePDHelper;
import obvatia.dto.delivery.DTOGenerateDeliveryNote;
import obvatia.util.ABSResourceBundle;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.garment.Budget2;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.delivery.DTORoute;
import java.util.Locale;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dto.customer.DTOCustomerInfo;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import obvatia.bl.garment.mua.MUASettings;
import obvatia.dto.customer.DTOTaxAreaResult;
import obvatia.dto.multiread.VariableServiceShortcutDetails;
import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.net.MalformedURLException;
import java.util.Map;
import obvatia.bl.applicationaccess.SystemSettingMin;
import java.util.EnumMap;

/**
 * Spring registers this class as a service bean and puts it behind a class-based scoped proxy. Any
 * method without its own AbsTransactional annotation falls under the class-level one, which sets
 * neither doCommit nor a propagation.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
    /**
     * Each field is the persistence interface for one kind of record. The methods below read and
     * write the database through these fields, through service references such as customerService,
     * and through beans taken from Main.getBean. The class declares no other fields, so it holds
     * no per-call state of its own.
     */
    private IPDLanguage pdLanguage;
    private IPDDay pdDay;
    private IPDMarketSegment pdMarketSegment;
    private IPDSalesArea pdSalesArea;
    private IPDCommunicationMethod pdCommunicationMethod;
    private IPDAddress pdAddress;
    private IPDBudget pdBudget;
    private IPDCountry pdCountry;
    private IPDCurrency pdCurrency;
    private IPDCustomer pdCustomer;
    private IPDCostCenter pdCostCenter;
    private IPDCostCenterGroup pdCostCenterGroup;
    private IPDContactPerson pdContactPerson;
    private IPDDeliveryPoint pdDeliveryPoint;
    private IPDDistributionPoint pdDistributionPoint;

    private IPDDepartment pdDepartment;
    private IPDNonBusinessDay pdNonBusinessDay;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private IPDPaymentTerms pdPaymentTerms;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    private IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;
    private IPDPriceListPerCustomer pdPriceListPerCustomer;
    private IPDDefResidualValueScheme pdDefResidualValueScheme;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDContractsPerCustomer pdContractsPerCustomer;
    private IPDCluster pdCluster;
    private IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
    private IPDChain pdChain;
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private IPDGDTransaction pdGDTransaction;
    private IPDPatientDay pdPatientDay;
    private IPDWEBUser pdWEBUser;
    private IPDWEBUserCustomer pdWEBUserCustomer;
    private IPDCustomerCoverPageInfo pdCustomerCoverPageInfo;
    private IPDCustomerEDIInfo pdCustomerEDIInfo;
    private IPDCustomerLockerManagement pdCustomerLockerManagement;
    private IPDCustomerMonth pdCustomerMonth;
    private IPDCustomerSurveyType pdCustomerSurveyType;
    private IPDSurveyScore pdSurveyScore;
    private IPDDepartmentRoom pdDepartmentRoom;
    private IPDCustomerClientDelNoteRemark pdCustomerClientDelNoteRemark;
    private IPDNationalAccount pdNationalAccount;
    private IPDCustomerInterface pdCustomerInterface;
    private IPDAcquisitionCode pdAcquisitionCode;
    private IPDWasteSite pdWasteSite;
    private IPDMunicipality pdMunicipality;
    private IPDCustomerRanking pdCustomerRanking;
    private IPDProductConvWrInventory pdProductConvWrInventory;
    private IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
    private IPDWearer pdWearer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDContractPurchaseOrder pdContractPurchaseOrder;
    private IPDPriceIndexHistory pdPriceIndexHistory;
    private IPDPostalCode pdPostalCode;
    private IPDInvoiceHeader pdInvoiceheader;
    private IPDPhoneFaxDefinition pdPhoneFaxDefinition;
    private IPDPostalCodeDefinition pdPostalCodeDefinition;
    private IPDCustomersPerCluster pdCustomersPerCluster;
    private IPDInvoiceFrequency pdInvoiceFrequency;
    private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDFormLayout pdFormLayout;
    private IPDLabelLayout pdLabelLayout;
    private IPDMISTurnoverSegment pdMISTurnoverSegment;
    private IPDStates pdStates;
    private IPDQualityGrade pdQualityGrade;
    private IPDPredefinedContactNotes pdPredefinedContactNotes;
    private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private IPDProductGroupPerCustomer pdProductGroupPerCustomer;
    private IPDRouteStop pdRouteStop;
    private IPDCustomerInternetOptions pdCustomerInternetOptions;
    private IPDImpContractPOInvLineType pdImpContractPOInvLineType;
    private IPDImpContractPO pdImpContractPO;
    private IPDContractCustomer pdContractCustomer;
    private IPDStop pdStop;
    private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private IPDCustomerTransportArticle pdCustomerTransportArticle;
    private IPDNoBudgetDepartment pdNoBudgetDepartment;
    private IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;
    private IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
    private IPDCustomerBudgetUnit pdCustomerBudgetUnit;
    private IPDWebUserDialog pdWebUserDialog;
    private IPDReasonCode pdReasonCode;
    private IPDCustomerBudgetDefInvoiceLineType pdCustomerBudgetDefInvoiceLineType;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;
    private IPDBudget2 pdBudget2;
    private IPDCustomerEfficiencycheck pdCustomerEfficiencyCheck;
    private IPDTargetUsagePerBudgetUnit pdTargetUsagePerBudgetUnit;
    private IPDSysUserProfile pdSysUserProfile;
    private IPDPLPCDistribPointNoBudget pdPLPCDistribPointNoBudget;
    private IPDContract pdContract;
    private IPDCompliancyTemplateLine pdCompliancyTemplateLine;
    private IPDCompliancyTemplate pdCompliancyTemplate;
    private IPDContractAttribute pdContractAttribute;
    private IPDContractPriceList pdContractPriceList;
    private IPDPeriod pdPeriod;
    private IPDContractPOCustomer pdContractPOCustomer;
    private IPDGeneralPriceList pdGeneralPriceList;
    private IPDCustomerRentPrice pdCustomerRentPrice;
    private IPDContractBillingComments pdContractBillingComments;
    private IPDCustomerPrepCharge pdCustomerPrepCharge;
    private IPDContractCompliancy pdContractCompliancy;
    private IPDContractProduct pdContractProduct;
    private IPDCreditCardChargeSchedule pdCreditCardChargeSchedule;
    private IPDContractProductBilling pdContractProductBilling;
    private IPDNonGarmentMBYO pdNonGarmentMBYO;
    private IPDCustomerExtraInfo pdCustomerExtraInfo;
    private IPDErpIDialogFlexFields pdErpIDialogFlexFields;
    private IPDCharacteristicPredefValue pdCharacteristicPredefValue;
    private IPDStockCountSchedule pdStockCountSchedule;
    private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
    private IPDCustomerCashDelayCharge pdCustomerCashDelayCharge;
    private IPDPlantDeptPerCustAct pdPlantDeptPerCustAct;
    private IPDAddressTaxArea pdAddressTaxArea;
    private IPDCustomerExchangeCharge pdCustomerExchangeCharge;
    private IPDActivity pdActivity;
    private IPDMUACustomerSettings pdMUACustomerSettings;
    private IPDDeliveryPointImage pdDeliveryPointImage;
    private IPDCustomerGeneral pdCustomerGeneral;
    private IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
    private IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
    private IPDContractCustomerGainLoss pdContractCustomerGainLoss;
    private IPDResidualValueScheme pdResidualValueScheme;


    //@pd.getLanguageForCustomer
    public Language getLanguageForCustomer(long customerID) throws ServerArchipelException {
        // Plain delegation. The customer ID is passed through unchanged, and the persistence layer
        // alone decides which language is returned.
        return pdLanguage.getLanguageForCustomer(customerID);
    }

    //@pd.getAllDaysFullInfo
    public ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException {
        return pdDay.getAllDaysFullInfo();
    }

    //@pd.getCommunicationMethodCodeForPrintingOrderForms
    public String getCommunicationMethodCodeForPrintingOrderForms(long customerID) throws ServerArchipelException {
        return pdCommunicationMethod.getCommunicationMethodCodeForPrintingOrderForms(customerID);
    }

    //@pd.getTaxableCountry
    public Country getTaxableCountry() throws ServerArchipelException {
        // Passes -1L where the overload below passes a caller's country ID, so this variant asks
        // for the taxable country without naming a country.
        return pdCountry.getTaxableCountry(-1L);
    }

    public Country getTaxableCountry(long countryID) throws ServerArchipelException {
        return pdCountry.getTaxableCountry(countryID);
    }

    //@pd.isCustomerProcessedByBusinessUnit
    public boolean isCustomerProcessedByBusinessUnit(long customerID, long businessUnitID)
            throws ServerArchipelException {
        // The business-unit checks below forward their IDs and flags unchanged. The processed and
        // invoiced flags tell the persistence call which of the two relations to test.
        return pdCustomer.isCustomerProcessedByBusinessUnit(customerID, businessUnitID);
    }

    //@pd.isCustomerProcessedOrInvoicedByBU
    public boolean isCustomerProcessedOrInvoicedByBU(long customerID, long businessUnitID,
            boolean processed, boolean invoiced) throws ServerArchipelException {
        return pdCustomer.isCustomerProcessedOrInvoicedByBU(customerID, businessUnitID, processed, invoiced);
    }

    //@pd.isCustomerProcessedOrInvoicedByBUPerUserGroup
    public boolean isCustomerProcessedOrInvoicedByBUPerUserGroup(long customerID,
            long businessUnitID) throws ServerArchipelException {
        return pdCustomer.isCustomerProcessedOrInvoicedByBUPerUserGroup(customerID, businessUnitID);
    }

    //@pd.getCustomerInfo
    public PersistentObject getCustomerInfo(long id) throws ServerArchipelException {
        // Delegates to the two-argument overload with logNoDataFoundException set to true. Callers
        // that expect the customer may be absent can call the overload and pass false.
        return this.getCustomerInfo(id, true);
    }

    public PersistentObject getCustomerInfoAndCustomerGeneral(long id) throws ServerArchipelException {
        // The full customer is loaded first because the general block is keyed on the customer's
        // ID. The cast is needed because getCustomerInfo is declared to return PersistentObject.
        Customer customer = (Customer) getCustomerInfo(id, true);

        CustomerGeneral customerGeneral = new CustomerGeneral(customer.getID());
        // Fills the general block in place, passing true as the second argument. The block is then
        // attached, so the returned customer carries both parts.
        pdCustomerGeneral.loadInfo(customerGeneral, true);
        customer.setCustomerGeneral(customerGeneral);

        return customer;
    }

    //@pd.getCustomerInfo
    public PersistentObject getCustomerInfo(long id, boolean logNoDataFoundException)
            throws ServerArchipelException {
        // The customer starts out holding only its ID. loadInfo fills it in place, and the
        // caller's flag is passed through. Every later step here reads references that this call
        // sets, such as the invoice address, debtor, master account and default business unit.
        Customer customer = new Customer();
        customer.setID(id);
        pdCustomer.loadInfo(customer, logNoDataFoundException);
        // The invoice address may be absent. When it is present, pdAddress.loadInfo fills that
        // address object in place.
        if (customer.getInvoiceAddress() != null)
            pdAddress.loadInfo(customer.getInvoiceAddress());
        // Replaces any billing info on the debtor with a fresh CustomerBillingInfo keyed on the
        // debtor's ID, and fills only its invoice contact person. No other billing fields are
        // loaded by this method. getDebtor() is dereferenced without a check, so loadInfo must
        // have set a debtor.
        customer.getDebtor().setCustomerBillingInfo(
                new CustomerBillingInfo(customer.getDebtor().getID()));
        customer.getDebtor().getCustomerBillingInfo().setContactPerson(
                pdContactPerson.getInvoiceContactPerson(customer.getDebtor().getID()));

        // Residential settings are loaded only when the PWBBASIS module is licensed. Without it,
        // those fields stay as loadInfo left them.
        boolean hasPwbBasis = AppServer.getInstance().hasModule(ABSModules.PWBBASIS);
        if (hasPwbBasis)
            pdCustomer.loadCustomerResidentialSettings(customer);

        // The master-account reference is dereferenced only for a customer that is not its own
        // master account. In that case the restrict-on-master-account-products flag of the master
        // is read and stored on that reference.
        if (!customer.isOwnMasterAccount())
            customer.getMasterAccount().setRestrictOnMAProducts(pdCustomer.isRestrictOnMAProducts(
                    customer.getMasterAccount().getID()));

        // Grades go into the same customer object after the base data.
        pdCustomer.loadCustomerGrades(customer);
        // Replaces the default business unit, which loadInfo set by ID, with a unit carrying code
        // and description looked up by that ID.
        customer.setDefaultBU(pdBusinessUnit.getBusinessUnitCodeAndDesc(customer
                .getDefaultBU().getID()));
        return customer;
    }
	
	/**
	 * Creates a customer and its default child records in one committing transaction, and returns
	 * the new ID, or 0 when no insert succeeds. The customer row is created first because its
	 * generated ID keys everything created afterwards: the cover page, delivery points, the
	 * default department chain, price lists, delivery schemes, contact persons, contracts,
	 * appendixes, survey types, remarks, EDI info, stops and ERP child objects.
	 */
	@AbsTransactional(doCommit=true)
	@Override
    public long addCustomer( CallbackObject pl, Customer customer, List deliveryPoints, List contactPersons, List contracts,  List invoiceAppendixes, CustomerCoverPageInfo coverPage,
    						 List surveyTypes, List clientDelNoteRemarks, CustomerEDIInfo customerEdiInfo, long lServiceStartDate, List specialCharges, boolean autoCreateErpObjects) throws ServerArchipelException
    {
        // The start date arrives as a long and is converted once. It is used only to create the
        // invoicing and packing stop near the end.
        Date serviceStartDate = ABSDateUtils.fromLongToDate( lServiceStartDate );
		// Stays 0 until pdCustomer.create succeeds. The early return after the insert loop hands
		// this 0 back as the failure value.
		long id = 0;
		boolean hasCRM = AppServer.getInstance().hasModule(ABSModules.CRMINTERFACE);
		boolean hasErpIntegration = AppServer.getInstance().hasModule(ABSModules.ERPINTEGRATION);
		// True unless ERP integration is licensed and the customer carries a positive transfer ID.
		// For example, with no ERP module the value is true. With the ERP module and transfer ID 0
		// it is also true. With the ERP module and transfer ID 42 it is false, so no default
		// delivery point, cost center, department, distribution point or standard delivery is
		// created.
		boolean allowAddDefaultDepartmentForNewCustomer= !hasErpIntegration || (hasErpIntegration && customer.getTransferId()<=0); 
		boolean hasMyUniformAssistant = AppServer.getInstance().hasModule(ABSModules.MYUNIFORMASSISTANT);
		boolean hasEDIFAKTOIO = AppServer.getInstance().hasModule(ABSModules.EDIFAKTOIO);
		// Bookkeeping for the insert loop: saveNr counts failed attempts, saveTrue ends the loop
		// on success, and maxSaveNr caps the number of attempts.
		int saveNr = 0;
		boolean saveTrue = false;
		int maxSaveNr = 1;
		// One attempt is the default. With the CRM interface module and defaults allowed, the loop
		// may try the insert up to ten times, each retry with a freshly fetched customer number.
		if (hasCRM && allowAddDefaultDepartmentForNewCustomer) maxSaveNr = 10; // Only when CRM module is activated
		// The invoice contact person is taken off the billing info and held here so that the
		// customer insert does not carry it. It is reloaded and flagged after the contact persons
		// have been stored under the new ID.
		ContactPerson saveCP = null; // Contact person that needs to be saved as the Invoice Contact Person.
		if(customer.getCustomerBillingInfo()!=null && customer.getCustomerBillingInfo().getContactPerson()!=null)
		{
		  saveCP = customer.getCustomerBillingInfo().getContactPerson();
		  customer.getCustomerBillingInfo().setContactPerson(null);
		}

		// When budget protection is licensed and present, garment insurance is set before the
		// insert. A protection flagged 'D' gets the fixed value 11111111; any other protection
		// gets the value that BudgetProtectionHelper calculates from its settings.
		if(hasBudgetProtection() && (customer.getCustomerBudgetProtection()!=null)) 
		{
			CustomerBudgetProtection customerBGProtection = customer.getCustomerBudgetProtection();
			if(customerBGProtection.getDbFlag()=='D')
				customer.setGarmentInsurance(11111111);
			else
				customer.setGarmentInsurance(Main.getBean(BudgetProtectionHelper.class).calculateCustomerGarmentInsuranceForBudgetProtection(customerBGProtection));
		}
		// Special charges are put on the customer before the insert so that pdCustomer.create sees
		// them. A null list leaves the charges the customer already carries.
		if(specialCharges != null) customer.setAllSpecialCharges(specialCharges);
		// Insert loop. Each UniqueConstrainedException counts one attempt and rolls the
		// transaction back. While attempts remain, the customer takes the first free CRM customer
		// number and the loop tries again. For example, with maxSaveNr 10, a collision on the
		// first number sets saveNr to 1, a new number is fetched and the loop repeats. With
		// maxSaveNr 1, the first collision goes to the exception handler instead; if the handler
		// returns, the method returns 0.
		while ( saveNr < maxSaveNr && saveTrue== false )
		{
			
			try {
				id = pdCustomer.create( customer );
				saveTrue = true;
			} 
			catch (UniqueConstrainedException ex)
			{				
			    //Is Number AlReady Used?
			    saveNr++;
			    // Discards the failed insert so that the next attempt starts without its partial
			    // work.
			    Transaction.rollback();
			    if(saveNr != maxSaveNr)
			    {
			        // A debtor that had the same number as the customer is moved to the new number
			        // as well, so a customer that is its own debtor keeps matching numbers. A
			        // debtor with a different number is left alone.
			        long prevNumber = customer.getNumber();
			        customer.setNumber(pdCustomer.getFirstFreeCustomerNumberCRM());
			        if(customer.getDebtor() != null)
			        {
			            if(customer.getDebtor().getNumber() == prevNumber)
			                customer.getDebtor().setNumber(customer.getNumber());
			        }
			    }
			    else
			        ExceptionHandlerServer.handle( ex );
			} 
		}
		//if id==0 something went wrong
		if (saveTrue == false) return id;
        
		// Writes the generated ID onto the object so that every child record built below
		// references the stored customer.
		customer.setID( id );
        
		// For a customer that came in through ERP integration, the transfer record is marked done.
		// This method passes type number 3; addCostCenter, addDeliveryPoint and addDepartment pass
		// 2, 4 and 5.
		if (hasErpIntegration && customer.getTransferId()>0)
		{
            ErpUtils erpUtils = Main.getBean(ErpUtils.class);
            erpUtils.updateSuccessfullyTransferredObject(customer.getTransferId(), 3);
		}

		// The cover page is optional. When one is given, it is keyed to the new ID before it is
		// created.
		if (null != coverPage)
		{
			coverPage.setCustomerID( id );
			pdCustomerCoverPageInfo.create( coverPage );
		}

		// When there are no delivery points (null or empty) and defaults are allowed, a default
		// point with code "1" and description "-" is created at the visit address and appended to
		// the list. A null list is replaced by a new one. This ensures that entry 0, which the
		// default distribution point uses below, exists.
		if(allowAddDefaultDepartmentForNewCustomer && (deliveryPoints == null || deliveryPoints.isEmpty()))
		{
			DeliveryPoint deliveryp = new DeliveryPoint();
			deliveryp.setCode("1");
			deliveryp.setDescription( "-" );
			deliveryp.setCustomer(customer);
			deliveryp.setDeliveryAddress(customer.getVisitAddress());
			pdDeliveryPoint.create( deliveryp );
			if(deliveryPoints == null)deliveryPoints = new ArrayList();
			deliveryPoints.add(deliveryp);
		}
		//Store them
		pdDeliveryPoint.storeAll(id, deliveryPoints);
		
        // The garment delivery days are added to a copy of the linen delivery day list, and the
        // combined list becomes the default department's delivery days.
        ArrayList days = new ArrayList( customer.getLinenDeliveryDays() );
        // The linen-day list is copied with the ArrayList constructor, which throws on null, so
        // the customer must carry a linen-day list. Garment days are optional and are appended
        // only when present. A day that appears in both lists appears twice in the result.
        if (customer.getGarmentDeliveryDays() != null)
            days.addAll( customer.getGarmentDeliveryDays() );
		// The default structure for a new customer is one cost center, one department numbered 1,
		// one distribution point numbered 1 and one standard delivery. Each is linked to the one
		// before it, and each is described "-".
		if (allowAddDefaultDepartmentForNewCustomer)
		{
			CostCenter cc = new CostCenter();
			cc.setCode("1");
			cc.setDescription( "-" );
			cc.setCustomer(customer);
		      // The cost center gets the customer's default address as its invoice address only
		      // when split invoices is 2 or the EDIFAKTOIO module is licensed. Otherwise its
		      // invoice address is left unset.
		      if(customer.getSplitInvoices() == 2 ||hasEDIFAKTOIO)
		      {
                cc.setInvoiceAddress(pdCostCenter.getDefaultAddressForCostCenter(customer.getID()));
		      }
            pdCostCenter.create( cc );     
            // Runs after the cost center is created, so the new cost center is among the unlinked
            // ones connected to a cost center group when split invoices is 4.
            if(customer.getSplitInvoices() == 4)
            {
                pdCostCenter.connectUnlinkedCostCentersToCostCenterGroup(customer.getID());
            }
            
			// The department takes the combined delivery days, an occupancy of 100, the customer's
			// bundle setting as its standard pack amount, and no distribution points. Its
			// distribution point is created separately just below.
			Department dep = new Department();
			dep.setCustomer(customer);
			dep.setNumber(1);
			dep.setDescription( "-" );
			dep.setCostCenter(cc);
            dep.setStandardPackAmount(customer.isUsesBundles());
            dep.setOccupancy((short)100);
			dep.setActive(true);
			dep.setDelNoteToEmail(false);
			dep.setDistributionPoints(null);
			dep.setAllDeliveryDays(days);
			dep.setBulkDeliveries(false);
			pdDepartment.create( dep );

			// The distribution point hangs on the default department and takes the first delivery
			// point in the list and the department's cost center. Both remark end dates are set to
			// the ABS maximum date.
			DistributionPoint dp = new DistributionPoint();
			dp.setDepartment(dep);
			dp.setDistributionPointNumber(1);
			dp.setDescription("-" );
			dp.setActive(true);
			dp.setPackRemarkEndDate(ABSDateUtils.getABSMaxDate());
			dp.setDeliverRemarkEndDate(ABSDateUtils.getABSMaxDate());
			dp.setDeliveryPoint((DeliveryPoint)deliveryPoints.get(0));
	        dp.setCostCenter(dep.getCostCenter());
	        // Mirrors the customer's budget protection onto the distribution point. Each
	        // percentage becomes a flag that is true when it is above 0.0, and the boolean
	        // settings are copied unchanged. For example, a material loss percentage of 0.0 gives
	        // a false material-loss flag, while 2.5 gives true.
	        if(hasBudgetProtection() && (customer.getCustomerBudgetProtection()!=null))
	        {
	        	CustomerBudgetProtection customerBGProtecton = customer.getCustomerBudgetProtection();
                DistribPointBgProtection dbgp = new DistribPointBgProtection();
                dbgp.setMaterialMaintenance( customerBGProtecton.getMaterialMaintenancePercentage()>0.0);
                dbgp.setMaterialLoss( customerBGProtecton.getMaterialLossPercentage()>0.0);
                dbgp.setGarmentSetup( customerBGProtecton.isGarmentSetup());
                dbgp.setGarmentMaintenance( customerBGProtecton.isGarmentMaintenance());
                dbgp.setGarmentLoss( customerBGProtecton.isGarmentLoss());
                dbgp.setGarmentRepair(customerBGProtecton.isGarmentRepair());
                dbgp.setMBYOProtection(customerBGProtecton.getMBYOPercentage()>0.0);
                dbgp.setGarmentEmblem(customerBGProtecton.isGarmentEmblem());
                dp.setDistributionPointBgProtection(dbgp);
	        }
	        pdDistributionPoint.create( dp );

			// The standard delivery has no plant department, sequence number 1, one transport
			// article, no sterile delivery, no clean return and no zero lines. Its shortage and
			// over-delivery corrections follow the customer's settings.
			StandardDelivery sd = new StandardDelivery();
			sd.setDistributionPoint(dp);
			sd.setPlantDepartment(null);
			// The default TRANSPORTARTICLE row for the session locale supplies an ID. The
			// customer's own default transport article is then looked up with that ID.
			TransportArticle defaultTransportArticle=pdCustomerTransportArticle.getDefaultCustomerTransportArticle(customer.getID(),new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale())).getID());
			sd.setTransportArticle(defaultTransportArticle);
			sd.setSequenceNumber((byte)1);
			sd.setDeliverSterile(false);
			sd.setCleanReturn(false);
			sd.setGeneratingZeroLines(false);//no zero lines
			sd.setNumberOfTransportArticles((byte)1);
            sd.setCorrectShortages(customer.isCorrectShortages());
            sd.setCorrectOverDeliveries(customer.isCorrectOverDeliveries());
			// Maps the customer's linen reduce factor to the standard delivery's reduction. A
			// factor of 0 or less is kept as it is, 4 or 6 become 2, and any other positive factor
			// becomes 1. For example, factor 3 gives 1 and factor 6 gives 2. addDistributionPoint
			// and addDepartment use the same mapping.
			int linenReduction = customer.getLinenReduceFactor();
			if(linenReduction>0)
			{
				if ((customer.getLinenReduceFactor()==4) || (customer.getLinenReduceFactor()==6))
					linenReduction =2;
				else	
					linenReduction =1;
			}			
			sd.setLinenReduction(linenReduction);
			pdStandardDelivery.create( sd );
		}
		
		//If Customer Specific price is allowed and customer has no master account create a new customer specific price list.
        boolean settingAllowCustomerSpecificPrice = false;    
        // If reading ALLOWCUSTSPECIFICPRICE fails, the failure is logged only and the setting
        // counts as false for the rest of the method.
        try
        {
            settingAllowCustomerSpecificPrice = AppServer.getBooleanSettingValue( "ALLOWCUSTSPECIFICPRICE");
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly( e, "Error getting SS BILLINGTAB" );
        }
        
		// When the customer uses master-account mode 3 and its master account inherits price
		// lists, every price-list row of the master account is copied. Each loaded row is
		// re-pointed at the new customer and created as a new row. In every other case the rows
		// come from the market segment.
		if (customer.getUseMasterAccount() == 3 && pdCustomer.isMasterAccountInheritPriceList(customer.getMasterAccount().getID()))
		{
		  SelectionCriteria sc = new SelectionCriteria();
		  sc.addCondition("customer_id",SelectionCriteria.EQUAL ,customer.getMasterAccount().getID(),9);
		  ArrayList<PriceListPerCustomer> pricelists =pdPriceListPerCustomer.getCollection(sc);
		  if(pricelists != null)
		  {
			 for(Iterator<PriceListPerCustomer> it = pricelists.iterator();it.hasNext();) 
			 {
				   PriceListPerCustomer plpc = it.next();
			       plpc.setCustomer(customer);                          
			       pdPriceListPerCustomer.create(plpc);
			 }
		  }
		}
		else
		{
			// When adding customer, based on the price lists per market segments predefined in they are created
			List<PriceListPerMarketSegment> allPriceListsPerMarketSegment = pdPriceListPerMarketSegment.loadAll(customer.getMarketSegment().getID());
			
			// For each market-segment price list in the customer's currency, a customer price list
			// is created with the segment's price type, general price list and priority. It is
			// dated with the customer's active and inactive dates. Rows in any other currency are
			// skipped.
			if (allPriceListsPerMarketSegment != null)
			{
			    // When special charges are given, the customer has no master account, and
			    // customer-specific prices are allowed, rows of price type 10 are left out. For
			    // example, in that case a type 10 row in the right currency is skipped, while a
			    // type 1 row in the same currency is still created.
			    boolean existsSpecialCharges = false;
			    if(specialCharges != null && !specialCharges.isEmpty() && customer.getMasterAccount() == null && settingAllowCustomerSpecificPrice)
			        existsSpecialCharges = true;
			    for(Iterator<PriceListPerMarketSegment> it = allPriceListsPerMarketSegment.iterator(); it.hasNext();)
		        {
		            PriceListPerMarketSegment plpms = it.next();
		            if(plpms.getCurrency().equals(customer.getCurrency()))
		            {
		                if(!existsSpecialCharges || plpms.getPriceType() != 10)
		                {
		                    PriceListPerCustomer plpc = new PriceListPerCustomer();
		                    plpc.setCustomer(customer);
		                    plpc.setPriceType(plpms.getPriceType());
		                    plpc.setGeneralPriceList(plpms.getGeneralPriceList());
		                    plpc.setDateActive(customer.getDateActive());
		                    plpc.setDateInactive(customer.getDateInactive());
		                    plpc.setPriority(plpms.getPriority());                          
		                    pdPriceListPerCustomer.create(plpc);
		                }
		            }
		        }
			}
		}
		
		//create customer delivery scheme according to customer's delivery days and standard routes
		if(customer.getAllDeliverySchemes()!=null)
		{
                        for(Iterator<CustomerDeliverySchemePerWeek> it = customer.getAllDeliverySchemes().iterator(); it.hasNext();)
			{
                                CustomerDeliverySchemePerWeek cdsw = it.next();
                                long deliverySchemeID = cdsw.getID();
                                
                                ArrayList<Day> customerDeliverySchemeDays = cdsw.getAllDays();
                                ArrayList<CustomerDeliveryScheme> deliverySchemes = new ArrayList();
                                
                                if(days != null)
                                {
                                        for(Iterator<Day> it2 = customerDeliverySchemeDays.iterator(); it2.hasNext();)
                                        {
                                                Day day = it2.next();
						CustomerDeliveryScheme cds = new CustomerDeliveryScheme(deliverySchemeID);
						cds.setCustomerID(id);
						cds.setDay(day);				
						if(cdsw.getAllRoutes() != null)
						{
							ArrayList<RouteStop> routes = new ArrayList();
							for(Iterator<RouteStop> it3 = cdsw.getAllRoutes().iterator(); it3.hasNext();)
							{
								RouteStop rs = it3.next();
								// A route stop belongs to a day when its route's driving-day ID
								// equals that day's ID. Stops flagged 'D' are dropped, and the
								// rest are flagged 'I'. For example, with routes driving on days 1
								// and 3, scheme day 3 gets only the stop on the route that drives
								// on day 3.
								if(rs.getRoute().getDrivingDay().getID() == day.getID())
								{
									if(rs.getDbFlag()!='D')
									{
										rs.setDbFlag('I');
										routes.add(rs);
									}
								}
							}
							cds.setAllRoutes(routes);
						}
						deliverySchemes.add(cds);					
					}									
				}            
                                // Stores the schemes of one weekly scheme with the flag true and
                                // the customer's active date. storeCustomerDeliverySchemes further
                                // down passes false in the same position.
                                pdCustomerDeliveryScheme.storeCustomerDeliverySchemes(id, deliverySchemeID,deliverySchemes,true,customer.getDateActive());
			}		
		}
		
		//store contact persons
		pdContactPerson.storeAll( id, contactPersons );
		//Save the Invoice Contact Person.
		if(saveCP != null)
		{
		  try {
	        pdContactPerson.loadInfo(saveCP);
	        saveCP.setInvoiceContactPerson(true);
	        pdContactPerson.store(saveCP);
		  } catch (Exception e)
		  {
			  ExceptionHandlerServer.handle(e);
		  }
		  //Set every Contact person to No InvoiceContactPerson except for the new one.
		  ArrayList data = pdContactPerson.getInfoCollection(customer.getID(),-1);
		  if(data!=null)
		    for(Iterator it = data.iterator();it.hasNext();)
			{
				 ContactPerson contactP = (ContactPerson) it.next();
				 if(contactP.isInvoiceContactPerson() && contactP.getID() != saveCP.getID())
				 {
					 // Each cleared contact person gets a bare Customer with the new ID as its
					 // customer reference before it is stored.
					 contactP.setCustomer(new Customer(customer.getID()));
					 contactP.setInvoiceContactPerson(false);
					 pdContactPerson.store(contactP);
				 }
			}
		}
		
		//store contracts
		boolean useMasterAccountMan = AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT);
		if (!useMasterAccountMan) 
		    pdContractsPerCustomer.storeAll(id, contracts);
		else 
		{
		    if (customer.getContractUsage()==0)
		        pdContractsPerCustomer.storeAll(id, contracts);
		    else pdContractCustomer.storeAll(id,contracts);      
		}
		
		// Invoice appendixes, survey types and client delivery-note remarks are each passed in
		// full to their own store call under the new ID.
		pdCustomerInvoiceAppendix.storeCustomerInvoiceAppendix(id,invoiceAppendixes);
        		
		pdCustomerSurveyType.storeAll(id,surveyTypes);
		
		pdCustomerClientDelNoteRemark.storeAll(id,clientDelNoteRemarks);
		
		// A customer special price list is added when customer-specific prices are allowed,
		// special charges were given, and the customer either is not in master-account mode 3 and
		// has no master account, or is in mode 3 and has one.
		if(settingAllowCustomerSpecificPrice && specialCharges != null && !specialCharges.isEmpty())
        {
            if((customer.getUseMasterAccount() != 3  && customer.getMasterAccount() == null)
                    || (customer.getUseMasterAccount() == 3  && customer.getMasterAccount() != null))
                pdCustomer.addCustomerSpecialPriceList(customer.getID());
        }
		
		// A COG price list per customer is created only when addCogPrice() on the customer returns
		// true.
		if(customer.addCogPrice())
			pdCustomer.createCogPriceListPerCustomer(customer.getID());
		
		customer.setID( id );
		// EDI info, when given, is keyed to the new ID and created.
		if(customerEdiInfo != null)
		{
		  customerEdiInfo.setCustomerID(id);
		  pdCustomerEDIInfo.create(customerEdiInfo);
		}

		//create invoicing and packing stop for the customer
		if(serviceStartDate != null && pl != null)
		  pdStop.createStopForCustomer(pl,id,serviceStartDate,customer.getNumber());
		
		//auto create other ERP objects to the customer
		if(autoCreateErpObjects)
			autoCreateCustChildObjects(customer);
		
		// With the MYUNIFORMASSISTANT module licensed and the customer's extra info allowing it, a
		// system user is created for the customer. updateCustomerInformation ends with the same
		// check.
		if(hasMyUniformAssistant && customer.getCustomerExtraInfo() != null && customer.getCustomerExtraInfo().isMyUniformAssistAllow())
            createMUASystemUser(customer.getID());
        
		return id;
    }
    
        /**
         * Reports whether the BUDGETPROTECTION module is licensed. addCustomer,
         * updateCustomerInformation and getCustomerDetailsDataContainer read the flag through this
         * method.
         */
        public boolean hasBudgetProtection()
	{
		return AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
	}
        
	/*
	 * Updates the customer information and then creates the correction invoice for the updated customer.
	 */ 
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS) // each internal call runs in its own transaction
	@Override
    public void updateCustomer( Customer customer, boolean updateInvFrequencyForCustomerActivities, boolean deleteGDTransactions, boolean updateArTransactions,
            boolean paymentTermChanged, String calledFromDialog, boolean updatePLPDforPlannedData) throws ServerArchipelException 
	{
		// Both steps are called through self(this) rather than this, so the doCommit annotation on
		// each target applies. The customer update is therefore committed before the correction
		// invoice is attempted.
		self(this).updateCustomerInformation(customer, updateInvFrequencyForCustomerActivities, deleteGDTransactions, updateArTransactions,
                paymentTermChanged, updatePLPDforPlannedData);
		
		// Receives the same customer object, so the new cut-off date the caller set on it reaches
		// the invoice step.
		self(this).createCorrectionInvoiceAfterUpdatingCustomer(customer,calledFromDialog);
	}
	
	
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
		// The module flag is read once here. The system user it controls is created at the very
		// end, after every store.
		boolean hasMyUniformAssistant = AppServer.getInstance().hasModule(ABSModules.MYUNIFORMASSISTANT);
		// The budget protection and the stock charge info use the customer's ID as their own ID,
		// so both are aligned before the store. BudgetProtectionHelper then prepares the
		// protection for storing.
		if (hasBudgetProtection() && customer.getCustomerBudgetProtection() != null) {
			customer.getCustomerBudgetProtection().setID(customer.getID());
			Main.<BudgetProtectionHelper>getBean(BudgetProtectionHelper.class).actionsBeforeStoreCustomer(customer);
		}
		if (customer.getCustomerStockChargeInfo() != null) {
			customer.getCustomerStockChargeInfo().setID(customer.getID());
		}
		pdCustomer.store(customer); // first save then make changes
		if(deleteGDTransactions) {
			pdGDTransaction.deleteAllGDTransactions(customer.getID());
			// A missing garment dispenser record is not treated as an error: a
			// NoDataFoundException from remove is swallowed after the GD transactions have been
			// deleted.
			try {
				pdCustomerGarmentDispenser.remove(customer.getID());
			}catch (NoDataFoundException nfe) {}
		}
		// Lost business attached to the customer is recorded through the contract service, using
		// the lost business's own callback object.
		if (customer.getLostBusiness() != null) {
			LostBusiness lb = customer.getLostBusiness();
			contractService.recordLostBusiness(lb.getCallbackObject(),customer,lb);
		}
		// For a newly added linen delivery day (type 1) or garment delivery day (type 2), the
		// customer's days are first copied onto the product delivery days. Then product delivery
		// days that are no longer among the customer's delivery days of that type are removed.
		if (customer.isAddedNewLinenDeliveryDay()) {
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
		// The pay-by customer ID falls back to -1 when the billing info or its pay-by customer is
		// missing. The invoices are updated with whichever value results.
		if (updateArTransactions) {
			long payByCustomer = customer.getCustomerBillingInfo() == null ? -1 : (
					customer.getCustomerBillingInfo().getPayByCustomer() == null ? -1 :
							customer.getCustomerBillingInfo().getPayByCustomer().getID());
			pdInvoiceheader.updateInvoicesForPayByCustomer(customer.getID(),payByCustomer);
		}
		// The customer must carry billing info, because it is dereferenced once the ID check
		// passes. Customers paid by this one get the new payment term when both the customer ID
		// and the payment-term ID differ from -1.
		if (paymentTermChanged && customer.getID() != -1 &&
			customer.getCustomerBillingInfo().getPaymentTerms().getID() != -1) {
			pdCustomerBillingInfo.updatePaymentTermForTheCustomerPaidBy(customer.getID(),
					customer.getCustomerBillingInfo().getPaymentTerms().getID());
		}
		if (updatePLPDforPlannedData) {
			pdStandardDelivery.updateSDForPlannedData(customer.getID());
			pdProductListPerDistributionPoint.updatePLPDForPlannedDataByCustomer(customer.getID());
		}
		// The credit-card charge schedule link is removed when a schedule with a positive ID is
		// attached and the payment type is neither 2 nor 12. For example, payment type 1 with
		// schedule 5 removes the link, while payment type 2 keeps it.
		if (customer.getCreditCardChargeSchedule() != null 
			&& customer.getCreditCardChargeSchedule().getID() > 0 && 
				customer.getPaymentType() != 2 && 
				customer.getPaymentType() != 12) {
			pdCreditCardChargeSchedule.deleteCustomerCCChargeScheduleLink(customer.getID());
		}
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
			// Nothing happens without a new cut-off date. With the invoice-per-activity module the
			// HTS credit correction runs; otherwise a periodical correction invoice is generated.
			// A cancelled process returns quietly. Any ServerArchipelException is replaced by a
			// WarningException carrying the localized msgCorrInvNotCreated text.
			try {
				try {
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
		// The parameters select exactly one customer, because its number is both the minimum and
		// the maximum customer number. The new cut-off date is set and the from and to dates stay
		// null. The invoice date is the current time, the business unit is the session's current
		// one, and the processing file name is fixed.
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setCalledFromCreateCorrectionInvoice(true);
		dto.setFromInAdvanceToInArrear(true);
		dto.setCutOffDate(customer.getNewCutOffDate());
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
		// Passes null as the callback object. The method returns null whatever the generator does.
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
		
		// Collects the customer's earlier in-advance invoices that are to be credited, and hands
		// them to the arrear-to-advance generator together with the calling dialog's code.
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
		// The outstanding work-order type decides the outcome. Types 1, 2 and 3 each block
		// deletion with their own localized message, and any other value removes the customer. For
		// example, type 0 removes the customer, while type 2 throws with msgDeleteCustomerSDO.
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
		// Any exception is logged only and null is returned, so callers receive null rather than
		// an exception when the lookup fails.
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
		// Uses the getCollectionForSearchField variant that takes the two category flags, passing
		// false for the two flags in front of them.
		return pdCustomer.getCollectionForSearchField(sc,false,false, haveSoilWCateg, haveCleanWCateg);
	}
	
	public ArrayList getCustomerDetailsDataContainer(SelectionCriteria sc)
			throws ServerArchipelException {
		// Each setting read inside a try block below falls back to its starting value on failure:
		// BILLINGTAB 0, ACTIVATEMAINORDER 0, ALLOWCUSTLOCKERSHARING -1 and ROUTECODECHECK 0.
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
		// True only when the SORTINGSYSTEM module value is exactly "DVT". Calling equals on the
		// literal means a null module value simply gives false.
		boolean useSortingSystemDVT = "DVT".equals(AppServer.getInstance().getModuleValue(ABSModules.SORTINGSYSTEM));
		boolean useMicross = AppServer.getInstance().hasModule(ABSModules.MICROSS);

		boolean usePointOfSale = AppServer.getInstance().hasModule(ABSModules.POINTOFSALE);
		boolean useLoadOptimizer = AppServer.getInstance().hasModule(ABSModules.LOADOPTIMIZER);
		boolean useBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);
		boolean useKntCompleteness = AppServer.getInstance().hasModule(ABSModules.KNT) && AppServer.getInstance().hasModule(ABSModules.KNTCOMPLETENESS);
		boolean useExtendedCodeUniqueCog = AppServer.getInstance().hasModule(ABSModules.EXTENDEDCODEUNIQUECOG);
		boolean useWearerGarmentsBudget = AppServer.getInstance().hasModule(ABSModules.WEARERGARMENTSBUDGET);
		boolean useMAG = AppServer.getInstance().hasModule(ABSModules.MAG);
		boolean isMAL = false;
		// isMAL compares the database code with "MAL" ignoring case. isAMM further down compares
		// with "AMM" exactly.
		isMAL = "MAL".equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
		boolean hasInvoicePerActivity = customerService.hasInvoicePerActivity();
		
		// This setting is read outside any try block, so a failure while reading
		// MININVOICEAMNTTOBEREACHED propagates to the caller.
		boolean hasMinInvoiceAmntToBeReached = AppServer.getBooleanSettingValue("MININVOICEAMNTTOBEREACHED");
		
		boolean hasImageCare = AppServer.getInstance().hasModule(ABSModules.IMAGECARE);
		boolean hasZipSalesEmpl = AppServer.getInstance().hasModule(ABSModules.ZIPSALESEMPLOYEE);
		boolean hasExportDelNoteInfo = AppServer.getInstance().hasModule(ABSModules.EXPORTDELNOTEINFO);
		boolean hasPrintTransportLabelsInAdv = AppServer.getInstance().hasModule(ABSModules.PRINTTRANSPORTLABELSINADV);
		boolean useCRMCustomerNumber = false;
		// The CRM customer number is used only when SHOWCRMCUSTOMERNO is 1 or 2 and the further
		// module flag read just below is set. Any failure leaves the value false. For example,
		// setting 2 without that module gives false.
		try {
			int  showCRMCustomerNumber = AppServer.getIntSettingValue("SHOWCRMCUSTOMERNO");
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
		
		// The two RowHelper markers are not real columns. Each is looked up, remembered as a flag,
		// and removed from the criteria before the query runs, so the caller's SelectionCriteria
		// object is changed by this method.
		boolean forDashBoard = false;
		SelectionCriteria.ConditionObject co = null;
		if (sc != null) {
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
		
		// The row helper receives all flags by position. Adding, removing or moving a constructor
		// parameter therefore needs the same change here. The literal true and the combined
		// EDIFaktUS-or-Intertrade flag sit at fixed positions in the list.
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
			helper.setIsForDashboard(forDashBoard);
		}
		/*
		 * For the dashboard or a limited user group access, the row helper
		 * indexes are rebuilt by mapping a dummy customer
		 */
		if (forDashBoard || limitedUserGroupAccess) {
			DTOCode dtoCode = new DTOCode(-1,"","");
			DTOMasterAccount dtoMasterAccount = new DTOMasterAccount(-1,-1,-1,-1);
			DTOAddress dtoAddress = new DTOAddress("","","","","");
			helper.resetIndexes();
			Customer dummyCustomer = new Customer(-1, -1, "", "", "", "", "", null, null, 
				false, "", "", "", "", false,dtoMasterAccount,dtoCode,dtoMasterAccount,
				-1,dtoCode,dtoCode,dtoCode,dtoCode,dtoCode,dtoAddress,false,false,
				dtoCode,false,dtoCode,false,-1,dtoCode,null,false,dtoCode);

			helper.mapObjectToRow(dummyCustomer,true);
		}
		
		// Passes the row helper and some of the flags to the table query. The combined
		// EDIFaktUS-or-Intertrade flag goes into the hasEDIFaktUS position.
		return getDetailsCollectionForTable(helper, sc, hasInvoicePerActivity, isMAL,
				hasMinInvoiceAmntToBeReached, hasZipSalesEmpl, hasExportDelNoteInfo, hasPrintTransportLabelsInAdv,
				hasInternalCalc, hasTRADE, isAMM, (hasEDIFaktUS || hasIntertrade), hasContractPOSubcontractor);
	}

	/**
	 * SUPPORTS propagation joins the caller's transaction when there is one. The helper bean gets
	 * the row helper through a setter first and is then queried, so the two calls must stay in
	 * this order.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public ArrayList getDetailsCollectionForTable(CustomerDetailsTableRowHelper customerDetailsTableRowHelper, SelectionCriteria sc, boolean hasInvoicePerActivity, boolean isMAL, boolean hasMinInvoiceAmntToBeReached, boolean hasZipSalesEmpl, boolean hasExportDelNoteInfo, boolean hasPrintTransportLabelsInAdv,
			boolean hasInternalCalc, boolean hasTRADE, boolean isAMM, boolean hasEDIFaktUS, boolean hasContractPOSubcontractor) throws ServerArchipelException {
		CustomerTablePDHelper pdCustomerTableHelper = Main.getBean(CustomerTablePDHelper.class);
		pdCustomerTableHelper.setRowHelper(customerDetailsTableRowHelper);
		return pdCustomerTableHelper.dynamicGetCollection(sc, hasInvoicePerActivity, isMAL, hasMinInvoiceAmntToBeReached, hasExportDelNoteInfo, hasPrintTransportLabelsInAdv, isAMM, hasEDIFaktUS, hasContractPOSubcontractor);
	}

	/**
	 * The min/max customer and debtor lookups below forward their arguments unchanged. The
	 * overloads differ only in the filters passed: a SelectionCriteria, a list of allowed garment
	 * insurances, or an onlyActive flag.
	 */
	public Customer getMinInvCustomer(long invBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		return pdCustomer.getMinInvCustomer(invBusinessUnitID, invoiceFrequencyID);
	}

	public Customer getMaxInvCustomer(long invBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		return pdCustomer.getMaxInvCustomer(invBusinessUnitID, invoiceFrequencyID);
	}

	public Customer getMaxInvConsolidatedCustomer(long invBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		return pdCustomer.getMaxInvConsolidatedCustomer(invBusinessUnitID, invoiceFrequencyID);
	}

	public Customer getMinInvConsolidatedCustomer(long invBusinessUnitID, long invoiceFrequencyID, boolean filterForNullCluster, boolean filterInvBUOrNotCA) throws ServerArchipelException {
		return pdCustomer.getMinInvConsolidatedCustomer(invBusinessUnitID, invoiceFrequencyID, filterForNullCluster, filterInvBUOrNotCA);
	}

	public Customer getMaxInvConsolidatedCustomer(long invBusinessUnitID, long invoiceFrequencyID, boolean filterForNullCluster, boolean filterInvBUOrNotCA) throws ServerArchipelException {
		return pdCustomer.getMaxInvConsolidatedCustomer(invBusinessUnitID, invoiceFrequencyID, filterForNullCluster, filterInvBUOrNotCA);
	}

	public DTONumber getCustomerForCrmNumber(long exceptThisID, String crmNo) throws ServerArchipelException {
		return pdCustomer.getCustomerForCrmNumber(exceptThisID, crmNo);
	}

	public PersistentObject getMinCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessunitID, boolean defaultBU, SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomer.getMinCustomer(processedbusinessunit, invoicedbusinessunit, businessunitID, defaultBU, sc);
	}

	public PersistentObject getMinCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessunitID, boolean defaultBU, SelectionCriteria sc, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		return pdCustomer.getMinCustomer(processedbusinessunit, invoicedbusinessunit, businessunitID, defaultBU, sc, allowedGarmentInsurances);
	}

	public PersistentObject getMinCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessunitID, boolean defaultBU, boolean onlyActive) throws ServerArchipelException {
		return pdCustomer.getMinCustomer(processedbusinessunit, invoicedbusinessunit, businessunitID, defaultBU, onlyActive);
	}

	public PersistentObject getMaxCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID, boolean defaultBU, SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomer.getMaxCustomer(processedbusinessunit, invoicedbusinessunit, businessUnitID, defaultBU, sc);
	}

	public PersistentObject getMaxCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID, boolean defaultBU, SelectionCriteria sc, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		return pdCustomer.getMaxCustomer(processedbusinessunit, invoicedbusinessunit, businessUnitID, defaultBU, sc, allowedGarmentInsurances);
	}

	public PersistentObject getMaxCustomer(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID, boolean defaultBU, boolean onlyActive) throws ServerArchipelException {
		return pdCustomer.getMaxCustomer(processedbusinessunit, invoicedbusinessunit, businessUnitID, defaultBU, onlyActive);
	}

	public PersistentObject getMinDebtor(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID) throws ServerArchipelException {
		return pdCustomer.getMinDebtor(processedbusinessunit, invoicedbusinessunit, businessUnitID);
	}

	public PersistentObject getMaxDebtor(boolean processedbusinessunit, boolean invoicedbusinessunit, long businessUnitID) throws ServerArchipelException {
		return pdCustomer.getMaxDebtor(processedbusinessunit, invoicedbusinessunit, businessUnitID);
	}

	public ArrayList<Activity> getAllCustomerActivitiesForWEB(ArrayList<Long> customerIds, long webUserLanguageId) throws ServerArchipelException {

		// The web user's language ID goes along, so the activities come back for that language.
		return pdCustomerActivities.getAllCustomerActivitiesForWeb(customerIds, webUserLanguageId);
	}

	public ArrayList getAllCustomersForSearchField(SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting) throws ServerArchipelException {
		// Passes an empty visibleColumns string to the four-argument overload.
		return getAllCustomersForSearchField(sc, justDebtors, alsoNotExisting, "");
	}

	public ArrayList getAllCustomersForSearchField(SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting, String visibleColumns) throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(sc, justDebtors, alsoNotExisting, visibleColumns);
	}

	public ArrayList getAllCustomersForSearchField(SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting, String visibleColumns, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		return pdCustomer.getCollectionForSearchField(sc, justDebtors, alsoNotExisting, visibleColumns, allowedGarmentInsurances);
	}

	public ArrayList getCustomerSRCData(SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting, Customer extraCustomer, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		// The extra customer is put at the front of the result only for a debtor search. The
		// search must return a list for that insert to work.
		ArrayList foundCustomers = getAllCustomersForSearchField(sc, justDebtors, alsoNotExisting, "", allowedGarmentInsurances);

		if (justDebtors && extraCustomer != null) {
			foundCustomers.add(0, extraCustomer);
		}

		return foundCustomers;
	}

	public List<Customer> getAllPayByCustomersForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomer.getAllPayByCustomersForSearchField(sc);
	}

	public ArrayList getDeliveryDaysPerCustomer(long customerID, int typeOfDelDay) throws ServerArchipelException {
		return pdCustomer.getAllDeliveryDays(customerID, typeOfDelDay);
	}

	public ArrayList getSchemeDeliveryDaysOnCustomer(long customerID) throws ServerArchipelException {
		return pdCustomer.getSchemeDeliveryDaysOnCustomer(customerID);
	}

	public boolean isCustomerDeliveredOnDate(long customerID, long ldate) throws ServerArchipelException {
		// The date arrives as a long and is handed to customerService unchanged.
		return customerService.isCustomerDeliveredOnDate(customerID, ldate);
	}

	public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException {
		return pdCustomer.getNoCustomersUsingGarmentDispenser();
	}

	public long getProcessBUForProduct(long customerID, long productID) throws ServerArchipelException {
		return pdCustomerActivities.getProcessBUForProduct(customerID, productID);
	}

	public long getProcessBUForPWBProduct(long customerID, long productID) throws ServerArchipelException {
		long buID = -1;

		// A positive product ID looks up the processing business unit for that product. A product
		// ID of 0 or below asks for the customer's PWB processing unit instead.
		if (productID > 0)
			buID = pdCustomerActivities.getProcessBUForProduct(customerID, productID);
		else
			buID = pdCustomerActivities.getProcessBUForPWBProduct(customerID);

		return buID;
	}

	public boolean canChangeCutOffDate(long customerID, long invBusinessUnitID) throws ServerArchipelException {
		// Returns true when no activity is invoiced by that unit, or when none of them has its
		// final invoice created. The first activity that has a final invoice ends the scan with
		// false.
		ArrayList<CustomerActivities> al = pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invBusinessUnitID);
		if (al == null || al.isEmpty())
			return true;
		Iterator<CustomerActivities> it = al.iterator();
		while (it.hasNext()) {
			CustomerActivities ca = it.next();
			if (ca.isFinalInvoiceCreated())
				return false;
		}
		return true;
	}

	public long getCutOffDate(long customerID, long invBusinessUnitID, Boolean separateInvoice, InvoiceFrequency frequency, boolean hasInvoicePerActivity) throws ServerArchipelException {
		// Delegates with orderByCutOffDate set to false.
		return getCutOffDate(customerID, invBusinessUnitID, separateInvoice, frequency, hasInvoicePerActivity, false);
	}

	public long getCutOffDate(long customerID, long invBusinessUnitID, Boolean separateInvoice, InvoiceFrequency frequency, boolean hasInvoicePerActivity, boolean orderByCutOffDate)
			throws ServerArchipelException {
		return customerService.getCutOffDate(customerID, invBusinessUnitID, separateInvoice, frequency, hasInvoicePerActivity, orderByCutOffDate);
	}

	public PersistentObject getCustomerActivities(long id, long activityID, long processBusinessUnitID) throws ServerArchipelException {
		// The activities record is identified by customer, activity and processing business unit.
		// load fills the object in place.
		CustomerActivities ob = new CustomerActivities();
		ob.setCustomer(new Customer(id));
		ob.setActivity(new Activity(activityID));
		ob.setProcessBusinessUnit(new BusinessUnit(processBusinessUnitID));
		pdCustomerActivities.load(ob);
		return ob;
	}

	@AbsTransactional(doCommit = true)
	public long addCustomerActivities(CustomerActivities obj) throws ServerArchipelException {
		return pdCustomerActivities.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updateCustomerActivities(CustomerActivities obj) throws ServerArchipelException {
		pdCustomerActivities.store(obj);
	}

	public boolean isAnyWeighingCategoryDefinedForCustomer(long customerId, long processingBuID, long internalBuID) throws ServerArchipelException {
		return pdWeighingCategoryPerCustomer.isAnyWeighingCategoryDefinedForCustomer(customerId, processingBuID, internalBuID);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerActivities(long customerID, long activityID, long processingBuID, boolean checkPGandWC) throws ServerArchipelException {
		// The related-record check runs only on request, and object caching is started first. One
		// criteria object holding the customer and activity conditions is reused for the
		// activities, product-group and weighing-category queries.
		if (checkPGandWC) {
			Transaction.startCaching(CacheManager.OBJECTS);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id", SelectionCriteria.EQUAL, Long.valueOf(customerID), 9);
			sc.addCondition("activity_id", SelectionCriteria.EQUAL, Long.valueOf(activityID), 9);

			// related records only block the removal when this is the only occurrence of the activity
			ArrayList customerActivities = pdCustomerActivities.getCollection(sc);

			if (customerActivities.size() == 1) {
				// check product groups
				ArrayList relatedRecords = pdProductGroupPerCustomer.getCollection(sc);

				// Product groups are checked before weighing categories, so when both kinds of
				// related record exist, the product-group message is the one thrown.
				if (relatedRecords != null && !relatedRecords.isEmpty()) {
					throw new ServerArchipelException(getResourceBundle().getString("msgRelatedProductGroups"));
				}
				// check weighing categories
				relatedRecords = pdWeighingCategoryPerCustomer.getCollection(sc);

				if (relatedRecords != null && !relatedRecords.isEmpty()) {
					throw new ServerArchipelException(getResourceBundle().getString("msgRelatedWeighingCategories"));
				}
			}
		}

		// Runs whether or not the check was requested. The plant-department links for the same
		// customer, activity and processing unit are removed after the activity itself.
		pdCustomerActivities.removeCustomerActivities(customerID, activityID, processingBuID);
		customerService.removePlantDeptsPerCustAct(customerID, activityID, processingBuID);
	}

	public ArrayList getAllCustomerActivitiess(SelectionCriteria sc) throws ServerArchipelException {
		// Starts object caching before the query, as deleteCustomerActivities does.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdCustomerActivities.getCollection(sc);
	}

	public ArrayList getAllCustomerActivitiess(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID);
	}

	public ArrayList getAllCustomerActivities(long customerID, long currentBUID) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivities(customerID, currentBUID);
	}

	public List<CustomerActivities> getAllCustomerActivitiesProcessedByBu(long customerId, long plantId) throws ServerArchipelException {
		return pdCustomerActivities.getAllCustomerActivitiesProcessedByPlantId(customerId, plantId);
	}

	public CustomerActivities getFirstCustomerActivities(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.getFirstCustomerActivities(customerID);
	}

	@AbsTransactional(doCommit = true)
	public long addCostCenter(PersistentObject obj) throws ServerArchipelException {
		// The ID returned by create is written back onto the object, so the caller's cost center
		// carries its key. A transfer ID above 0 marks the ERP transfer record done with type
		// number 2.
		long id = -1;

		CostCenter cc = (CostCenter) obj;

		id = pdCostCenter.create(cc);

		cc.setID(id);

		if (cc.getTransferId() > 0) {
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(cc.getTransferId(), 2);
		}

		return id;
	}

	@AbsTransactional(doCommit = true)
	public long addDeliveryPoint(PersistentObject obj) throws ServerArchipelException {
		// Follows the same pattern as addCostCenter: the ID is written back, and a transfer ID
		// above 0 marks the ERP transfer done with type number 4.
		long id = -1;

		DeliveryPoint deliveryPoint = (DeliveryPoint) obj;

		id = pdDeliveryPoint.create(deliveryPoint);

		deliveryPoint.setID(id);
		if (deliveryPoint.getTransferId() > 0) {
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			erpUtils.updateSuccessfullyTransferredObject(deliveryPoint.getTransferId(), 4);
		}

		return id;
	}

	public ArrayList<CostCenter> getAllCostCentersPerCustomer(long customerID) throws ServerArchipelException {
		// The list from the persistence layer is reversed in place before it is returned, so
		// callers see the opposite of the persistence order. A null list would throw here.
		ArrayList<CostCenter> res = pdCostCenter.getInfoCollection(customerID);
		Collections.reverse(res);
		return res;
	}

	public ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID) throws ServerArchipelException {
		return pdCostCenter.getAllCostCentersPerCustomerAndCostCenterGroup(customerID, costCenterGroupID);
	}

	public ArrayList<CostCenterGroup> getAllCostCenterGroupsPerCustomer(long customerID) throws ServerArchipelException {
		return pdCostCenterGroup.getInfoCollection(customerID);
	}

	public ArrayList getAllCostCentersPerCustomer(long customerID, boolean additionalInfo) throws ServerArchipelException {
		// Passes -1L as the cost center group and reverses the result in place, as the
		// one-argument overload does.
		ArrayList<CostCenter> res = pdCostCenter.getInfoCollection(customerID, additionalInfo, -1L);
		Collections.reverse(res);
		return res;
	}

	public ArrayList getAllContactPersonsPerCustomer(long customerID, boolean showActiveOnly) throws ServerArchipelException {
		// Passes -1L in the second position, together with the caller's active-only flag.
		return pdContactPerson.getInfoCollection(customerID, -1L, showActiveOnly);
	}

	public ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException {
		return pdContactPerson.getInvoiceContactPerson(customerID);
	}

	public ArrayList getAllDeliveryPointsPerCustomer(long customerID, String activeYN) throws ServerArchipelException {
		// Delegates with withoutRouteStops set to false.
		return getAllDeliveryPointsPerCustomer(customerID, activeYN, false);
	}

	public ArrayList<DeliveryPoint> getAllDeliveryPointsPerCustomer(long customerID, String activeYN, boolean withoutRouteStops) throws ServerArchipelException {
		return pdDeliveryPoint.getInfoCollection(customerID, activeYN, withoutRouteStops);
	}

	public ArrayList<DeliveryPoint> getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		return pdDeliveryPoint.getCollectionForMainCustomerDeliveryPoints(customerId, sc);
	}

	public DeliveryPoint loadDeliveryPointInfoInclMainCustomer(long deliveryPointId) throws ServerArchipelException {
		DeliveryPoint ret = null;

		// Set additional infos ie mainCustomer ...
		ret = new DeliveryPoint(deliveryPointId);
		// load fills the base fields, then loadMainCustomerInfo adds main-customer data to the
		// same object, so the second call works on what the first filled.
		pdDeliveryPoint.load(ret);
		pdDeliveryPoint.loadMainCustomerInfo(ret);

		// ... and return the loaded delivery point
		return ret;
	}

	/**
	 * gets number of distribution points per customer including inactive ones.
	 */
	public int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException {
		// This overload counts inactive points as well. The next one lets the caller choose with
		// isDistrPointActive.
		return pdDistributionPoint.getNoDistrPointsPerCustomer(customerID);
	}

	/**
	 * gets number of distribution points per customer either including or excluding inactive ones.
	 */
	public int getNoDistrPointsPerCustomer(long customerID, boolean isDistrPointActive) throws ServerArchipelException {
		return pdDistributionPoint.getNoDistrPointsPerCustomer(customerID, isDistrPointActive);
	}

	public ArrayList getAllDistributionPointsPerCustomer(long customerID) throws ServerArchipelException {
		// Defaults onlyActive to false.
		return getAllDistributionPointsPerCustomer(customerID, false);
	}

	public ArrayList getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException {
		// Passes -999L in the delivery-date position, which the three-argument overload takes from
		// the caller.
		return customerService.getAllDistributionPointsPerCustomer(customerID, onlyActive, -999L);
	}

	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive, long deliveryDate) throws ServerArchipelException {
		return customerService.getAllDistributionPointsPerCustomer(customerID, onlyActive, deliveryDate);
	}

	public ArrayList<DistributionPoint> getAllLinkDistributionPointsPerDepartment(long customerNumber, long departmentNumber) throws ServerArchipelException {
		return pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber, departmentNumber);
	}

	/** Is used to load distribution points on a certain department */
	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive) throws ServerArchipelException {
		// Overload chain: loadExtraInfo defaults to true here, and fromSalesOrder defaults to
		// false in the next overload.
		return getAllDistributionPointsPerDepartment(departmentID, onlyActive, true);
	}

	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadExtraInfo) throws ServerArchipelException {
		return getAllDistributionPointsPerDepartment(departmentID, onlyActive, loadExtraInfo, false);
	}

	public ArrayList<DistributionPoint> getAllDistributionPointsPerDepartment(long departmentID, boolean onlyActive, boolean loadExtraInfo, boolean fromSalesOrder) throws ServerArchipelException {
		return pdDistributionPoint.loadAll(departmentID, onlyActive, loadExtraInfo, fromSalesOrder);
	}

	public ArrayList<DistributionPoint> getDistributionPointsForMultipleDepartments(ArrayList<Long> departmentIDs, boolean onlyActive) throws ServerArchipelException {
		// Loads extra info for every department in the list.
		return pdDistributionPoint.getDistributionPointsforMultipleDepartments(departmentIDs, onlyActive, true);
	}
	
	@AbsTransactional(doCommit= true)
	public long addDistributionPoint(PersistentObject obj) throws ServerArchipelException {

		DistributionPoint dip = (DistributionPoint)obj;

		// The department and then its customer are loaded so that the customer's transport
		// article, linen reduce factor and correction flags can be read. The point must carry a
		// department whose customer reference is set.
		pdDepartment.loadInfo(dip.getDepartment());

		pdCustomer.loadInfo(dip.getDepartment().getCustomer());

		TransportArticle defaultTransportArticle = this.pdCustomerTransportArticle.getDefaultCustomerTransportArticle(dip.getDepartment().getCustomer().getID(), (new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale()))).getID());


		int linenReduction = dip.getDepartment().getCustomer().getLinenReduceFactor();

		// Uses the same linen reduction mapping as addCustomer: 4 or 6 give 2, any other positive
		// factor gives 1, and 0 or less is kept.
		if (linenReduction > 0)
			linenReduction = (dip.getDepartment().getCustomer().getLinenReduceFactor() == 4  || dip.getDepartment().getCustomer().getLinenReduceFactor() == 6) ? 2 : 1;
		
		return customerService.addDistributionPoint(obj, dip.getDepartment().getCustomer().isCorrectShortages(), dip.getDepartment().getCustomer().isCorrectOverDeliveries(),defaultTransportArticle,linenReduction);
	}
	
    public long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException {
    	return pdDistributionPoint.getNextAvailableDistributionPointNumber(departmentID);
    }
    
	public boolean hasDeliveriesForNonBusinessDays(int level, long parentId, long startDateL, long endDateL) throws ServerArchipelException{
		// Both long dates are converted before the query. Level and parent ID are passed as given.
		Date startDate = ABSDateUtils.fromLongToDate(startDateL);
		Date endDate = ABSDateUtils.fromLongToDate(endDateL);
		return pdNonBusinessDay.hasDeliveriesForNonBusinessDays(level, parentId, startDate, endDate);
	}
	
	
	public boolean isNonBusinessDayForPlant(long plantId, long dateL) throws ServerArchipelException{
		Date date = ABSDateUtils.fromLongToDate(dateL);
		// Uses level 1 with the plant ID. getCustomerWithNonBusinessDay uses level 2 with customer
		// IDs.
		return pdNonBusinessDay.isNonBusinessDay(1, plantId, date);
	}

	public long getCustomerWithNonBusinessDay(ArrayList stops, long dateL) throws ServerArchipelException{
		Date date = ABSDateUtils.fromLongToDate(dateL);

		// Checks each stop's customer for a non-business day on the date and returns the ID of the
		// first matching stop, not of its customer, or -1 when no stop matches. The loop condition
		// ret <= 0 stops after the first hit. For example, for stops 11, 12 and 13 where only the
		// customer of stop 12 is closed, the result is 12.
		long ret = -1;

		for (Iterator it = stops.iterator(); it.hasNext() && ret <= 0; ){
			Stop s = (Stop)it.next();
			boolean b = pdNonBusinessDay.isNonBusinessDay(2, s.getCustomer().getID(), date);
			if (b)
				ret = s.getID();
		}
		return ret;
	}
	
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID) throws ServerArchipelException {
		// Defaults sortOnDescription to false.
		return getAllActiveDistrPointsForCust( customerID,  webUserID, false);
	}

	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean sortOnDescription) throws ServerArchipelException {
	
		// When the web user has no departments at this customer, the query receives -1 instead of
		// the user's ID. The third argument is fixed to false.
		ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
		
		if (result == null || result.isEmpty())
			webUserID = -1;
		
		return pdDistributionPoint.getAllActiveDistrPointsForCust(customerID, webUserID, false, sortOnDescription);
	}	
	
	
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean sortOnDescription,boolean stockRelevant) throws ServerArchipelException {
		
		
		// Applies the same -1 substitution as the overload above, and also passes the
		// stockRelevant flag.
		ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
		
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
		// The customer must have delivery points, because the first of them becomes the delivery
		// point of any default or point-less distribution point.
		long id = -1;
		//dolgozzuk fel a lebego Dip-eket
		List dpoints = dep.getDistributionPoints();
		// The distribution points are taken off the department so that the department row is
		// created on its own. They are added one by one below, once the department exists.
		dep.setDistributionPoints(null);
		
		id = pdDepartment.create(dep);
		
		// The customer is loaded so that its transport article, linen reduce factor and correction
		// flags can be read.
		pdCustomer.loadInfo(dep.getCustomer());		
		TransportArticle ta = new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale()));
		TransportArticle defaultTransportArticle = this.pdCustomerTransportArticle.getDefaultCustomerTransportArticle(dep.getCustomer().getID(), ta.getID());
		
		List al = pdDeliveryPoint.loadAll(dep.getCustomer().getID());
		
		// Throws with the localized msgThere_are_no_delivery text followed by the customer number
		// when the customer has no delivery points.
		if (al == null || al.isEmpty())
			throw new ServerArchipelException(getResourceBundle().getString("msgThere_are_no_delivery") + " " + dep.getCustomer().getNumber(), "");	
			
		boolean hasErpIntegration = AppServer.getInstance().hasModule(ABSModules.ERPINTEGRATION);
		// Applies the same ERP rule as addCustomer, but uses the department's transfer ID.
		boolean allowAddDefaultDepartmentForNewCustomer = !hasErpIntegration || hasErpIntegration && dep.getTransferId() <= 0;
			
		int linenReduction = dep.getCustomer().getLinenReduceFactor();	
		if (linenReduction > 0)
			linenReduction = (dep.getCustomer().getLinenReduceFactor() == 4 || dep.getCustomer().getLinenReduceFactor() == 6) ? 2 : 1;
			
		// With defaults allowed and no points given, one default point numbered 1 is created.
		// Otherwise each given point gets this department and, if it has no delivery point, the
		// customer's first one. When defaults are not allowed and the list is empty, no point is
		// created.
		if (allowAddDefaultDepartmentForNewCustomer && (dpoints == null || dpoints.isEmpty())){
			DistributionPoint dip = new DistributionPoint();
			dip.setDepartment(dep);
			dip.setDistributionPointNumber(1);
			dip.setCostCenter(dep.getCostCenter());
			dip.setActive(true);
			dip.setDeliverRemarkEndDate(ABSDateUtils.getABSMaxDate());
			dip.setDeliveryPoint( (DeliveryPoint) al.get(0));
			// The shared first delivery point object gets the department's customer. The same
			// object is reused for every distribution point that lacks a delivery point.
			dip.getDeliveryPoint().setCustomer(dep.getCustomer());
            dip.setDescription(getResourceBundle().getString("msgdip_Description"));
			dip.setLegacyDistributionPointNumber("");
			dip.setPackRemarkEndDate(ABSDateUtils.getABSMaxDate());

			customerService.addDistributionPoint(dip, dep.getCustomer().isCorrectShortages(), dep.getCustomer().isCorrectOverDeliveries(),defaultTransportArticle,linenReduction);

		} else if (dpoints != null) {
			for (Iterator it = dpoints.iterator(); it.hasNext(); ) {
				DistributionPoint dip = (DistributionPoint) it.next();
				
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
			// Rooms are pointed at the new department before being stored under its ID. storeAll
			// is called even when the room list is null.
			for (Object dro : dep.getAllDepartmentRooms()) {
				DepartmentRoom dr = (DepartmentRoom)dro;
				dr.setDepartment(dep);
			}
		}
		pdDepartmentRoom.storeAll(dep.getID(), dep.getAllDepartmentRooms());
		
		
		// Marks the ERP transfer done with type number 5 when the department carries a transfer ID
		// above 0.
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
		
		// Stores the residual value schemes of the market segment in one call.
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
		// The delivery date arrives as a long and is converted before it goes to the persistence
		// layer.
		return pdCustomerDeliveryScheme.loadAllInfo(customerID, loadRouteStops, ABSDateUtils.fromLongToDate(deliveryDate));
	}	
	
	public List getCustomerDeliverySchemes(long customerID) throws ServerArchipelException {
   		return pdCustomerDeliveryScheme.loadAll(customerID);
	}	
	
	public Customer getCustomerAndDeliverySchemes(long customerID) throws ServerArchipelException {
		
		// Returns null for a customer ID of 0 or below without touching the database. Otherwise it
		// loads the customer, all its delivery schemes (passing false and -1 as the extra
		// arguments) and its garment delivery days (type 2).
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
		
		// Applies the same null rule for IDs of 0 or below. The delivery schemes come from the
		// route stops for the date field.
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
		
		// Stores the schemes with the flag false and the converted active date, then stores the
		// delivery days with type 1. Returns what the scheme store reported.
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
		// Passes -999 as the inactive date, which is converted like any other date before the
		// query.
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


		// The start date arrives as a long and is converted once for the price update.
		Date startDate = ABSDateUtils.fromLongToDate(lstartDate);
		
		// A progress proxy exists only when the caller passed a listener, and every proxy call
		// below checks for null.
		ProxyCallbackProgressListener proxyPL = null;
		
		if (pl != null){
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		
		long absLogProcessJobID = -1;

		try {
			if (proxyPL != null)
				proxyPL.startProcess();
			
			// Reads the log destination for the plant of the session's current business unit.
			int			  settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			
			// a log process job is only created when the log does not go to the online messages (1)
			if (settingLogDestination > -1  && settingLogDestination != 1){
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
				
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				
				if(absLogProcessJob != null)
					absLogProcessJobID = absLogProcessJob.getID();
		    }
			
			// Every selection range goes unchanged to the PriceUpdates bean, together with the log
			// destination and the log job ID, which stays -1 when no job was created.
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


			// With canCommit false, the transaction is rolled back after the update, so the
			// changes of that run are discarded.
			if (canCommit == false){
				Transaction.rollback();
			}

		}catch (Exception e) {
			// Every exception is logged only, so a failed price update does not reach the caller
			// as an exception. The proxy is still ended in the finally block.
			ExceptionHandlerServer.handleWithLogOnly(e, "Update prices");
		}
		finally{
			if (proxyPL != null){
				proxyPL.endProcess(getSession());
			}
		}
	}


  @AbsTransactional(doCommit = true)
  public void updateCustomerRelated(long customerID, int value) throws ServerArchipelException {
    pdCustomer.updateCustomerRelated(customerID, value);
  }


  public int getCustomerRelatedValue(long id) throws ServerArchipelException {
    return pdCustomer.getCustomerRelatedValue(id);
  }


  @AbsTransactional(doCommit = true)
  @Override
  public void updateDepartments(ArrayList<Department> departments) throws ServerArchipelException {
    // For each department, its occupancy is stored first, and then its delivery days are
    // recomputed from the customer's linen (type 1) and garment (type 2) days.
    for (Department dep : departments) {
      pdDepartment.updateOccupancy(dep.getID(), dep.getOccupancy());
      ArrayList resultDeliveryDays = pdCustomer.getAllDeliveryDays(dep.getCustomer().getID(), 1);
      resultDeliveryDays.addAll(pdCustomer.getAllDeliveryDays(dep.getCustomer().getID(), 2));
      // keep only the customer delivery days the department does not already have
      if (dep.getAllDeliveryDays() != null) {
        // For example, with customer linen days Mon and Wed, garment days Wed and Fri, and a
        // department that has Mon, the days Wed, Wed and Fri remain after this loop. contains()
        // compares Day objects with their equals method.
        for (Iterator it = resultDeliveryDays.iterator(); it.hasNext();) {
          Day day = (Day) it.next();
          if (dep.getAllDeliveryDays().contains(day)) {
            it.remove();
          }
        }
      }

      // remove duplicates
      ArrayList depDD = new ArrayList();
      for (Iterator it = resultDeliveryDays.iterator(); it.hasNext();) {
        Day day = (Day) it.next();
        if (!depDD.contains(day))
          depDD.add(day);
      }
      // Continuing the example, Wed and Fri are stored as the department's delivery days, in order
      // of first occurrence.
      resultDeliveryDays = depDD;
      pdDepartment.storeDeliveryDays(dep.getID(), resultDeliveryDays);
    }
  }


  public ArrayList getCustomersToPrintOrderForm(RouteControl rc) throws ServerArchipelException {
    // Takes the route control as the only selection. The overload below selects by date, depot,
    // route, customer, communication method, language and plant instead.
    return pdCustomer.getCustomersToPrintOrderForm(rc);
  }


  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public boolean isCustomerCommMethodOrder(ArrayList customerIDs) throws ServerArchipelException {
    return pdCustomer.isCustomerCommMethodOrder(customerIDs);
  }
  
  public ArrayList getCustomersToPrintOrderForm(
          long ldeliveryDate, int selectionType,
          String minDepotCode, String maxDepotCode,
          long minRouteNr, long maxRouteNr,
          long minCustomerNr, long maxCustomerNr,
          String minCommMeth, String maxCommMeth,
          long languageID, long plantID
      ) throws ServerArchipelException {

    // The delivery date arrives as a long and is converted before the range selection is passed
    // on.
    Date deliveryDate = ABSDateUtils.fromLongToDate(ldeliveryDate);
    return pdCustomer.getCustomersToPrintOrderForm(
            deliveryDate, selectionType,
            minDepotCode, maxDepotCode,
            minRouteNr, maxRouteNr,
            minCustomerNr, maxCustomerNr,
            minCommMeth, maxCommMeth,
            languageID, plantID);
    
  }
  
  
  @Override
  public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
    return pdCustomer.getCollectionForCombo(sc);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void updateCostCenterDeleteOldAddress(CostCenter obj, long prevAddressID) throws ServerArchipelException {
    // The cost center is stored with its new address first. Only then is the previous address
    // checked, and it is removed when no cost center and no customer still uses it.
    pdCostCenter.store(obj);
    if (!pdCostCenter.existsCostCenterWithAddress(prevAddressID)
        && !pdCustomer.existsCustomerWithAddress(prevAddressID)) {
      pdAddress.remove(prevAddressID);
    }
  }


  public PersistentObject getCustomerMinimalInfo(long id) throws ServerArchipelException {
    return pdCustomer.getCustomerMinimalInfo(id);
  }


  public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID,
                                                           boolean adjust) throws ServerArchipelException {
    // The budget-control no-reallocate flag is taken from customerService and passed to the
    // monthly query. The weekly variant below does the same.
    boolean hasBudgetControlNoReallocate = customerService.hasBudgetControlModuleNoReallocate();

    return pdPatientDay.getAllMonthlyPatientDaysPerYearCustomer(year, customerID, webUserID,
        hasBudgetControlNoReallocate, adjust);
  }


  public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek,
                                                          long webUserID, boolean adjust) throws ServerArchipelException {

    boolean hasBudgetControlNoReallocate = customerService.hasBudgetControlModuleNoReallocate();

    return pdPatientDay.getAllWeeklyPatientDaysPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID,
        hasBudgetControlNoReallocate, adjust);
  }


  @AbsTransactional(doCommit = true)
  public void updatePatientDays(ArrayList lines, long customerID, int year) throws ServerArchipelException {
    // A RecordChangedException is rethrown as a new one carrying the same update info. Afterwards,
    // for a customer ID other than -1, the budget-not-relevant patient info is updated for that
    // customer and year.
    try {
      pdPatientDay.updatePatientDays(lines);
    } catch (RecordChangedException ex) {
      throw new RecordChangedException(ex.getPOUpdateInfo());
    }

    if (customerID != -1) {
      pdPatientDay.updateBudgetNotRelevantPatientInfoForCustomer(customerID, year);
    }

  }


  @AbsTransactional(doCommit = true)

  public void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException {
    // Passes -1 as the customer ID, which skips the customer-level update in the overload. The
    // year 0 is then not used.
    updatePatientDaysWeb(lines, -1, 0);
  }


  @AbsTransactional(doCommit = true)
  public void updatePatientDaysWeb(ArrayList lines, long customerID, int year) throws ServerArchipelException {
    try {

      pdPatientDay.updatePatientDaysWeb(lines);
    } catch (RecordChangedException ex) {
      throw new RecordChangedException(ex.getPOUpdateInfo());
    }

    if (customerID != -1) {
      pdPatientDay.updateBudgetNotRelevantPatientInfoForCustomer(customerID, year);
    }
  }


  public int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear,
                                int fromMonth, int toMonth, long fromDepNo, long toDepNo,
                                boolean adjusted, long[] departmentsList) throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDays(webUserID, customerID, minYear, maxYear,
                                           fromMonth, toMonth, fromDepNo, toDepNo, adjusted, departmentsList);
  }


  public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year,
                                                   int fromMonth, int toMonth, long fromDepNo, long toDepNo,
                                                   boolean adjusted, boolean allProducts, String minPrCode,
                                                   String maxPrCode, boolean allSizes, String minSzCode,
                                                   String maxSzCode, boolean allFinMeths, String minFmCode,
                                                   String maxFmCode, boolean allProductGroupss,
                                                   String minPrGrCode, String maxPrGrCode,
                                                   boolean allActivities, String minAcCode,
                                                   String maxAcCode, long startDate, long endDate)
                                          throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDaysPerCostCentre(webUserID, customerID, year, fromMonth,
                                                        toMonth, fromDepNo, toDepNo, adjusted, allProducts, minPrCode,
                                                        maxPrCode, allSizes, minSzCode, maxSzCode, allFinMeths,
                                                        minFmCode, maxFmCode, allProductGroupss, minPrGrCode,
                                                        maxPrGrCode, allActivities, minAcCode, maxAcCode,
                                                        ABSDateUtils.fromLongToDate(startDate), 
                                                        ABSDateUtils.fromLongToDate(endDate));
  }
  
  public ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear,
            int fromMonth, int toMonth, long[] departmentsList) throws ServerArchipelException {
    
    return pdPatientDay.getNoOfPatientDaysPerCostCentreNewWeb(webUserID, customerID, minYear, maxYear,
        fromMonth, toMonth, departmentsList);
  }

  public PersistentObject getCustomerCoverPageInfo(long id) throws ServerArchipelException {
    // Returns the stored cover page when one exists. Otherwise it returns an object holding only
    // the customer ID, with DB flag 'I'.
    CustomerCoverPageInfo obj = new CustomerCoverPageInfo();
    obj.setCustomerID(id);
    if (pdCustomerCoverPageInfo.existsCustomerCoverPageInfo(id)) {
      pdCustomerCoverPageInfo.load(obj);
    } else {
      obj.setDBFlag('I');
    }
    return obj;
  }


  @AbsTransactional(doCommit = true)
  public void deleteCustomerCoverPageInfo(long id) throws ServerArchipelException {
    // Removes the cover page only when one exists, so deleting a customer without a cover page
    // does nothing.
    if (pdCustomerCoverPageInfo.existsCustomerCoverPageInfo(id)) {
      pdCustomerCoverPageInfo.remove(id);
    }
  }


  public PersistentObject getCustomerEDIInfo(long id) throws ServerArchipelException {
    // Follows the same exists-then-load pattern as getCustomerCoverPageInfo: missing EDI info
    // comes back as an object flagged 'I'.
    CustomerEDIInfo obj = new CustomerEDIInfo();
    obj.setCustomerID(id);
    if (pdCustomerEDIInfo.existsCustomerEDIInfo(id)) {
      pdCustomerEDIInfo.load(obj);
    } else {
      obj.setDBFlag('I');
    }
    return obj;
  }


  /**
   * Provides all the customers a WEB user is assigned to
   * 
   * @param webUserID
   * @return List
   * @throws ServerArchipelException
   */
  public List getAllWEBUserCustomers(long webUserID) throws ServerArchipelException {
    return pdWEBUserCustomer.loadAll(webUserID);
  }


  /**
   * Deletes a WEB user department from a WEB user customer
   * 
   * @param webUserCustomerID
   * @param departmentID
   * @throws ServerArchipelException
   */
  @AbsTransactional(doCommit = true)
  public void deleteWEBUserDepartment(long webUserCustomerID, long departmentID) throws ServerArchipelException {
    pdWEBUserCustomer.removeDepartment(webUserCustomerID, departmentID);
  }


  /**
   * Deletes all WEB user departments from a WEB user customer
   * 
   * @param webUserCustomerID
   * @throws ServerArchipelException
   */
  @AbsTransactional(doCommit = true)
  public void deleteAllWEBUserDepartments(long webUserCustomerID) throws ServerArchipelException {
    pdWEBUserCustomer.removeAllDepartments(webUserCustomerID);
  }


  /**
   * Checks if a WEB user has departments under a customer
   * 
   * @param webUserID
   * @param customerID
   * @return true if a webUser is assigned to a customer department
   * @throws ServerArchipelException
   */
  public boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException {
    return pdWEBUserCustomer.hasWEBUserDepartments(webUserID, customerID);
  }


  public List<WEBUserDepartment> getAllWebUserCustomerDepartments(long webUserCustomerID) throws ServerArchipelException {
    return pdWEBUserCustomer.getAllDepartments(webUserCustomerID);
  }


  public Wearer getWearerByEmail(String email, long wearerID) throws ServerArchipelException {
    return CustomerService.getWearerByEmail(email, wearerID);
  }


  @AbsTransactional(doCommit = true)
  public int changeEmailAddress(long webUserID, String oldEmail, String newEmail, long wearerID)
                                                                                                throws ServerArchipelException {
    // The web user is loaded first. A wearer is loaded only for a wearer ID above 0, and a missing
    // wearer goes to the exception handler.
    WEBUser wu = new WEBUser(webUserID);
    pdWEBUser.loadInfo(wu);
    int ret = 0;
    // a wearerID > 0 means the email address of a wearer is changed, -1 that of the WEB user
    Wearer wearer = new Wearer(wearerID);
    if (wearerID > 0) {
      try {
        pdWearer.loadInfo(wearer);
      } catch (NoDataFoundException ndfe) {
        ExceptionHandlerServer.handle(ndfe);
      }
    }

    // A wearer ID of -1 validates and changes the web user's address; any other ID uses the wearer
    // object. A validation result of 0 means the address is changed. Any other result is returned
    // unchanged and nothing is stored.
    if (wearerID == -1) {
      ret = wu.validateEmail(oldEmail, newEmail);
    } else {
      ret = wearer.validateEmail(oldEmail, newEmail);
    }
    if (ret == 0) {
      if (wearerID == -1) {
        pdWEBUser.changeEmailAddress(webUserID, newEmail);
      } else {
        pdWearer.changeWearerEmail(wearerID, newEmail);
      }
      ret = 0;
    }
    return ret;
  }

  
  @AbsTransactional(doCommit = true)
  public void changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException {
    pdWearer.changeWearerPassword(wearerId, newPassword);
  }


  public boolean existsInvoiceCoverPageInfo(long invoiceID) throws ServerArchipelException {
    return pdCustomerCoverPageInfo.existsInvoiceCoverPageInfo(invoiceID);
  }


  public PersistentObject getCustomerLockerManagement(long id) throws ServerArchipelException {
    // Returns null when no locker-management record exists, because loadInfo is called with false
    // and the NoDataFoundException is caught.
    CustomerLockerManagement obj;
    try {
      obj = new CustomerLockerManagement();
      obj.setID(id);
      pdCustomerLockerManagement.loadInfo(obj, false);
    } catch (NoDataFoundException e) {
      obj = null;
    }
    return obj;
  }


  public long getBulkDeliveryDepartment(long customerID) throws ServerArchipelException {
    return pdCustomer.getBulkDeliveryDepartment(customerID);
  }


  public ArrayList<Activity> getAllActiveActivitiesPerCustomer(long customerID, long languageID)
      throws ServerArchipelException {
    return pdCustomerActivities.getAllActiveActivitiesPerCustomer(customerID, languageID);
  }
  
  
  public ArrayList<CustomerActivities> getAllCustomerActivitiesExtraInfo(long customerID)
      throws ServerArchipelException {
    return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID);
  }
  

  public ArrayList getAllCustomerActivitiesExtraInfo(long customerID, long activityID, boolean checkDefaultBU)
      throws ServerArchipelException {

    return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID, activityID, checkDefaultBU);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException {
    pdCustomerMonth.updateMonthsPerYear(customerID, months);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException {

    // Carries doCommit because this read can write. When fewer than 12 months, or none, exist for
    // the given year, the months are created and then read again. When 12 rows already exist, they
    // are returned after a second read.
    ArrayList result = pdCustomerMonth.getMonthsPerYear(customerID, year);
    if (result == null || result.size() < 12) {
      pdCustomerMonth.createMonthsPerYear(customerID, year);
    }
    return pdCustomerMonth.getMonthsPerYear(customerID, year);
  }


  @Override
  public boolean areCustomerMonthsDefined(long customerID, int year) throws ServerArchipelException {
    // The months count as defined when at least 12 rows exist for that year, the same test
    // getMonthsPerYear uses.
    ArrayList result = pdCustomerMonth.getMonthsPerYear(customerID, year);
    return !(result == null || result.size() < 12);
  }
  
  public boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException {
    return pdCustomerMonth.areMonthsDefinedforCustomer(customerID);
    
  }


  public ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int year, long customerID, int fromWeek,
                                                                             int toWeek, long webUserID)
                                                                                                        throws ServerArchipelException {
    return pdBudget.getAllWeeklyBudgetsPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID);
  }


  public ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int year, long customerID,
                                                                              long webUserID, boolean isPeriod)
                                                                                                              throws ServerArchipelException {
    // isPeriod switches from monthly budgets to budgets per period.
    if (isPeriod) {
      return pdBudget.getAllBudgetsPerPeriodCustomer(year, customerID, webUserID);
    }
    return pdBudget.getAllMonthlyBudgetsPerYearCustomer(year, customerID, webUserID);
  }
  
  
  @Override
  public ArrayList<CustomerBudgetDefinition> getAllCustomerInvoiceBudgetsPerYear(SelectionCriteria sc)
                                                                          throws ServerArchipelException {
    return pdCustomerInvoiceBudget.loadAllCustomerInvoiceBudgets(sc);
  }

  
  @Override
  @AbsTransactional(doCommit = true)
  public void saveCustomerInvoiceBudgets(List<CustomerBudgetDefinition> definitions) throws ServerArchipelException {
    // Returns without storing anything for a null or empty list. Definitions without invoice
    // budgets are skipped.
    if (definitions == null || definitions.isEmpty()){
      return;
    }
    
    for (CustomerBudgetDefinition definition : definitions) {
      if (definition.getAllCustomerInvoiceBudgets() != null && !definition.getAllCustomerInvoiceBudgets().isEmpty()) {
        pdCustomerInvoiceBudget.storeAll(definition.getID(), definition.getAllCustomerInvoiceBudgets());
      }
    }
  }

  
  @AbsTransactional(doCommit = true)
  public void updateBudgets(ArrayList lines, long webUserId) throws ServerArchipelException {
    pdBudget.updateBudgets(lines, webUserId);
  }


  /**
   * Cleans up the WEB sessions.
   * 
   * @param newWebApp
   * @throws ServerArchipelException
   */
  @AbsTransactional(doCommit = true)
  public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException {
    pdWEBUser.cleanUpWEBSessions(newWebApp);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException {
    pdWEBUser.cleanUpWEBSession(sessionID, newWebApp);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void webUserLoggedOff(long webUserId) throws ServerArchipelException {
    pdWEBUser.updateWebUserForLogInLogOff(webUserId, false);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void webUserCustomerSelected(long webUserSessionId, long customerId) throws ServerArchipelException {
    pdWEBUser.webUserCustomerSelected(webUserSessionId, customerId);
  }


  @Override
  public long getFirstFreeCustomerNumber() throws ServerArchipelException {
    return pdCustomer.getFirstFreeCustomerNumber();
  }


  @Override
  public long getFirstFreeCustomerNumber(long custMin, long custMax) throws ServerArchipelException {
    return pdCustomer.getFirstFreeCustomerNumber(custMin, custMax);
  }

  public long getMaxCustomerNumber() throws ServerArchipelException {
    return pdCustomer.getMaxCustomerNumber();
  }


  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public ArrayList existsCustomersForMasterAccount(long masterAccountID) throws ServerArchipelException {
    return pdCustomer.existsCustomersForMasterAccount(masterAccountID);
  }
  
  @Override
  public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
                                  PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException {
    // Turns the TransactionShouldNotBeCommittedException thrown by the transactional variant into
    // false. Other exceptions pass through to the caller.
    try {
      return self(this).transferCustomerTransactional(pl, customer, fromBU, toBU, plantDep, isProcessBU, testRun);
    } catch (TransactionShouldNotBeCommittedException e) {
      return false;
    }
  }
  
  @Override
  @AbsTransactional(doCommit=true, propagation = AbsPropagation.REQUIRES_NEW)
  public boolean transferCustomerTransactional(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
                                  PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException {

    // A fresh bean is initialized with false (inactivateCustomers passes true) and runs in a new
    // committing transaction. An unsuccessful transfer throws so that this new transaction is not
    // committed.
    TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);

    transferCustomerProcedures.initialize(false);   
    boolean transferSuccesfull = transferCustomerProcedures.transferCustomer(pl, customer, fromBU, toBU, plantDep, isProcessBU, testRun);
    
    if (!transferSuccesfull) {
      throw new TransactionShouldNotBeCommittedException("Transaction should not be committed! [transferSuccesfull = " + transferSuccesfull + "]");
    }
    
    return transferSuccesfull;
  }
  
  @Override
  public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU,
                                  boolean testRun, boolean isProcessBU) throws ServerArchipelException {
    try {
      return self(this).transferRouteTransactional(pl, route, fromBU, toBU, testRun, isProcessBU);
    } catch (TransactionShouldNotBeCommittedException e) {
      return false;
    }
  }
  
  @Override
  @AbsTransactional(doCommit=true, propagation = AbsPropagation.REQUIRES_NEW)
  public boolean transferRouteTransactional(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU,
                                  boolean testRun, boolean isProcessBU) throws ServerArchipelException {
    
    // Works like the customer transfer, except that a test run throws as well, so even a
    // successful test run reaches the caller of transferRoute as false.
    TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);

    transferCustomerProcedures.initialize(false);
    boolean transferSuccesfull = transferCustomerProcedures.transferRoute(pl, route, fromBU, toBU, testRun, isProcessBU);
    
    // a test run is always rolled back
    if (!transferSuccesfull || testRun) {
      throw new TransactionShouldNotBeCommittedException("Transaction should not be committed! [transferSuccesfull = " + transferSuccesfull + ", testRun = " + testRun + "]");
    }

    return transferSuccesfull;
  }

	public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun) throws ServerArchipelException {

		try {
			// The procedures bean is initialized with true here. Any exception is passed to the
			// exception handler.
			final TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);
			transferCustomerProcedures.initialize(true);
			transferCustomerProcedures.inactivateCustomers(pl, minCustomer, maxCustomer, sc, testRun);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

	}

	public List getAllCustomerSurveyTypes(long customerID) throws ServerArchipelException {
		return pdCustomerSurveyType.loadAll(customerID);
	}

	public PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException {
		return pdCustomerSurveyType.getContactPerson(custID, surveyTypeID);
	}

	@AbsTransactional(doCommit= true)
	public void updateCustomerSurveyTypeDate(long custID, long contactPersonID, long surveyTypeID, long ldate) throws ServerArchipelException {
		Date date = ABSDateUtils.fromLongToDate(ldate);
		// The long date is converted before the survey-type date is updated.
		pdCustomerSurveyType.updateCustomerSurveyTypeDate(custID, contactPersonID, surveyTypeID, date);
	}

	public ArrayList getAllSurveyScores(long ldate, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers) throws ServerArchipelException {
		Date date = ABSDateUtils.fromLongToDate(ldate);
		// The date arrives as a long and is converted before the scores are read.
		return pdSurveyScore.getAllSurveyScores(date, custID, surveyTypeID, contactPersonID, hasSurveyContactPers, surveyContactPers);
	}

	public ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException {
		return pdSurveyScore.getRandomSurveyContactPerson(custID);
	}

	public long getFirstDepartmentIdForCustomer(long custId) throws ServerArchipelException {
		return pdDepartment.getFirstDepartmentIdForCustomer(custId);
	}

	public long getFirstDistribPointIdForDepartment(long departmentId) throws ServerArchipelException {
		return pdDepartment.getFirstDistribPointIdForDepartment(departmentId);
	}

	@AbsTransactional(doCommit= true)
	public void changeChainAndNationalAccount(final CustomerInterface custInterface, final Plant plant, final Customer cust) throws ServerArchipelException {
		pdCustomerInterface.changeChainAndNationalAccount(custInterface, plant, cust);
	}

	@AbsTransactional(doCommit= true)
	public void addChainAndNationalAccount(final CustomerInterface custInterface) throws ServerArchipelException {
		pdCustomerInterface.AddChainAndNationalAccount(custInterface);
	}

	public long getMaxLegacyCustomerNumber() throws ServerArchipelException {
		return pdCustomer.getMaxLegacyCustomerNumber();
	}

	public boolean isMasterAccountInheritPriceList(long custID) throws ServerArchipelException {
		return pdCustomer.isMasterAccountInheritPriceList(custID);
	}

	@AbsTransactional(doCommit= true, propagation= AbsPropagation.REQUIRES_NEW)
	public SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		try {
			// Runs in a new committing transaction. Any exception goes to the handler, and null is
			// returned if the handler does not throw.
			return Main.getBean(RecordLostCustomerProcedures.class).recordLostCustomer_calcResValAndCreateInvoice(pl, sc);

		} catch (final Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

	@AbsTransactional(doCommit= true, propagation= AbsPropagation.REQUIRES_NEW)
	public InvoiceHeader recordLostCust_FinalizeInvAndRagGarments(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		try {
			return Main.getBean(RecordLostCustomerProcedures.class).recordLostCust_FinalizeInvAndRagGarments(pl, sc);
		} catch (final Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

	public void printASCIIOrderForm(ArrayList routeControls) throws ServerArchipelException {
		// Order forms are printed only when the configured company short name equals, ignoring
		// case, the code held by CustomerCode.NAF. Otherwise the method does nothing.
		final String companyName = AppServer.getInstance().getCompanyShortName();
		if (CustomerCode.NAF.getCode().equalsIgnoreCase(companyName)) {
			final PrintASCIIOrderForm printASCIIOrderform = Main.getBean(PrintASCIIOrderForm.class);
			printASCIIOrderform.printOrderFormReportsForRouteControls(routeControls);
		}
	}

	public void printASCIIOrderForm(RouteControl rc, ArrayList stops) throws ServerArchipelException {
		final String companyName = AppServer.getInstance().getCompanyShortName();
		if (CustomerCode.NAF.getCode().equalsIgnoreCase(companyName)) {
			final PrintASCIIOrderForm printASCIIOrderform = Main.getBean(PrintASCIIOrderForm.class);
			printASCIIOrderform.printOrderFormReportsForRouteControlAndStops(rc, stops);
		}
	}

	public void printXMLOrderForm(ArrayList routeControls, String printerLocation) throws ServerArchipelException {
		final String companyName = AppServer.getInstance().getCompanyShortName();
		if (CustomerCode.NAF.getCode().equalsIgnoreCase(companyName)) {
			final PrintXMLOrderForm printXMLOrderform = Main.getBean(PrintXMLOrderForm.class);
			printXMLOrderform.exportOrderFormReportsToXML(routeControls, printerLocation);
		}
	}

	public boolean printXMLOrderForm(RouteControl rc, String printerLocation, ArrayList stopIDs) throws ServerArchipelException {
		// Stays false when the company check fails. Otherwise it reports whether the XML export
		// found data.
		boolean hasDataToExport = false;
		final String companyName = AppServer.getInstance().getCompanyShortName();
		if (CustomerCode.NAF.getCode().equalsIgnoreCase(companyName)) {
			final PrintXMLOrderForm printXMLOrderform = Main.getBean(PrintXMLOrderForm.class);
			hasDataToExport = printXMLOrderform.exportOrderFormReportsToXML(rc, printerLocation, stopIDs);
		}
		return hasDataToExport;
	}

	public ArrayList getDeliveryPointsForContainerStickerInAdvance(long custoemrID, long deliverypointID, long stopID, long distributionPointID, long departmentId, boolean afterStickerPrint) throws ServerArchipelException{
		return pdDeliveryPoint.getDeliveryPointsForContainerStickerInAdvance(custoemrID, deliverypointID, stopID, distributionPointID, departmentId, afterStickerPrint);
	}

	public long getInvoiceBUForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException {
		return pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryID);
	}

	public long getInternalBUForWeighingCategory(long processingBusinessUnitId, long customerID, long weighingCategoryID) throws ServerArchipelException {
		return pdCustomerActivities.getInternalBUForWeighingCategory(processingBusinessUnitId, customerID, weighingCategoryID);
	}

	public long getInvoiceBUForActivity(long customerID, long activityID) throws ServerArchipelException {
		return pdCustomerActivities.getInvoiceBUForActivity(customerID, activityID);
	}

	public ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException {
		return pdCustomerBillingInfo.getAllPayByCustomersForComboPerBU(customerID, sendPayByList, minBUCode, maxBUCode);
	}

	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean onlyActive) throws ServerArchipelException {
		return pdDistributionPoint.getDistributionPointForProofOfVisitBarcode(barcode, onlyActive);
	}

	public boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionpointID) throws ServerArchipelException {
		return pdDepartment.isBarcodeUniquePerCustomer(customerID, barcode, distributionpointID);
	}

	public boolean isGarmentCust(long customerID) throws ServerArchipelException {
		return pdCustomer.isGarmentCust(customerID);
	}

	public int getCustForEDIFAKTOIO(long id, int type) throws ServerArchipelException {
		return pdCustomer.getCustForEDIFAKTOIO(id, type);
	}

	public ArrayList getTransparencyOverview(long customerNumber, final int custType, final int overviewType) throws ServerArchipelException {
		// Overview types 1 to 6 select contact persons, cost centers, delivery points,
		// departments, products and wearers, in that order. Any other type returns null.
		if (overviewType == 1) {
			return pdContactPerson.getContactPersonOverview(customerNumber, custType);
		} else if (overviewType == 2) {
			return pdCostCenter.getCostCenterOverview(customerNumber, custType);
		} else if (overviewType == 3) {
			return pdDeliveryPoint.getDeliveryPointOverview(customerNumber, custType);
		} else if (overviewType == 4) {
			return pdDepartment.getDepartmentOverview(customerNumber, custType);
		} else if (overviewType == 5) {
			return pdProductListPerCustomer.getProductOverview(customerNumber, custType);
		} else if (overviewType == 6) {
			return pdWearer.getWearerOverview(customerNumber, custType);
		} else {
			return null;
		}
	}

	public String existsTransparencyOverview(long customerNumber, final int custType) throws ServerArchipelException {
		// Builds a six-character string with one character per overview, in the order contact
		// person, cost center, delivery point, department, product and wearer: "1" when that
		// overview exists, "0" when it does not. For example, if only contact persons and
		// departments exist, the result is "100100".
		String res = null;
		boolean b = pdContactPerson.existsContactPersonOverview(customerNumber, custType);
		if (b) {
			res = "1";
		} else {
			res = "0";
		}
		b = pdCostCenter.existsCostCenterOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		b = pdDeliveryPoint.existsDeliveryPointOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		b = pdDepartment.existsDepartmentOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		b = pdProductListPerCustomer.existsProductOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		b = pdWearer.existsWearerOverview(customerNumber, custType);
		if (b) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		return res;
	}

	public PersistentObject getCustomerOverviewInfo(long id) throws ServerArchipelException {
		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		// The debtor's number and name are filled from a minimal-info load.
		if (customer.getDebtor() != null) {
			final Customer debtor = pdCustomer.getCustomerMinimalInfo(customer.getDebtor().getID());
			customer.getDebtor().setNumber(debtor.getNumber());
			customer.getDebtor().setName(debtor.getName());
		}
		// The master account is cleared when use-master-account is 1 or when none is set. A
		// customer that is its own master account copies its own number and name; any other master
		// account is read with a minimal-info load.
		if (customer.getUseMasterAccount() == 1 || customer.getMasterAccount() == null) {
			customer.setMasterAccount(null);
		} else {
			if (customer.getID() == customer.getMasterAccount().getID()) {
				customer.getMasterAccount().setNumber(customer.getNumber());
				customer.getMasterAccount().setName(customer.getName());
			} else {
				Customer macc = pdCustomer.getCustomerMinimalInfo(customer.getMasterAccount().getID());
				customer.getMasterAccount().setNumber(macc.getNumber());
				customer.getMasterAccount().setName(macc.getName());
			}
		}
		// The common customer's number and name are filled only when the BDE module is licensed
		// and a common customer is set.
		final boolean hasBDE = AppServer.getInstance().hasModule(ABSModules.BDE);
		if (hasBDE && customer.getCommonCustomer() != null) {
			final Customer commonCustomer = pdCustomer.getCustomerMinimalInfo(customer.getCommonCustomer().getID());
			customer.getCommonCustomer().setNumber(commonCustomer.getNumber());
			customer.getCommonCustomer().setName(commonCustomer.getName());
		}
		return customer;
	}

	@AbsTransactional(doCommit= true)
	public void deletePriceIndexHistory(final PriceIndexHistory priceIndexHistory) throws ServerArchipelException {
		pdPriceIndexHistory.remove(priceIndexHistory);
	}

	public int getNumberOfCustomersConnectedToPayBy(long customerID) throws ServerArchipelException {
		return pdCustomer.getNumberOfCustomersConnectedToPayBy(customerID);
	}

	public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException {
		return pdWEBUserCustomer.isWebUserCustDefaultInvoicedProcessedbyBU(customerID, plantID);
	}

	public PersistentObject getCustomerInfoForActive(long customerID) throws ServerArchipelException {
		return pdCustomer.getCustomerInfoForActive(customerID);
	}

	public String getLastVisitInformation(long distributionPointNo) throws ServerArchipelException {
		return pdDepartment.getLastVisitInformation(distributionPointNo);
	}

	public ArrayList getPostalCode(String postalCode, long countryID) throws ServerArchipelException {
		return pdPostalCode.getPostalCode(postalCode, countryID);
	}

	public List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(final long id) throws ServerArchipelException {
		return pdPhoneFaxDefinition.getDefaultPhoneFaxDefinition(id);
	}

	public long getDefIDPerCountry(final long countryID) throws ServerArchipelException {
		return pdPostalCodeDefinition.getDefIDPerCountry(countryID);
	}

	public long getPhoneFaxDefID(final long countryID) throws ServerArchipelException {
		return pdPhoneFaxDefinition.getPhoneFaxDefID(countryID);
	}

	public boolean existsPlpcOrCplLocation(long plpcID, long customerID, long productID, String location, boolean uniqueLocation, long ldate1, long ldate2) throws ServerArchipelException {
		Date date1 = ABSDateUtils.fromLongToDate(ldate1);
		Date date2 = ABSDateUtils.fromLongToDate(ldate2);
		boolean b = false;
		// The processing business unit for the product is looked up first. Then PLPC rows with the
		// same location are checked (false), and CPL rows (true) are checked only when no PLPC row
		// matched.
		long processBuId = pdCustomerActivities.getProcessBUForProduct(customerID, productID);
		b = pdProductListPerCustomer.existsPlpcLocation(plpcID, processBuId, location, uniqueLocation, false, date1, date2); // existing PLPC with same location
		if (!b) {
			b = pdProductListPerCustomer.existsPlpcLocation(plpcID, processBuId, location, uniqueLocation, true, date1, date2); // existing CPL with same location
		}
		return b;
	}

	public void exportToProteus(CallbackObject pl, long minCustomerNo, long maxCustomerNo, boolean expCust, boolean expDept, int selectedValue) throws ServerArchipelException {
		// Cancellation is ignored. Any other error is logged and its message is set on the
		// progress proxy. The proxy is ended in the finally block.
		final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			final ExportToProteus exportProteus = Main.getBean(ExportToProteus.class);
			exportProteus.exportCustomersDepartments(proxyPL, expCust, expDept, minCustomerNo, maxCustomerNo, selectedValue);
			
			} catch (ProcessCancelledException ex) {
			
				
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				proxyPL.setErrorMessage(ex.getMessage());
			
			} finally {
			proxyPL.endProcess(getSession());
			}
	}

	public boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException {
		return pdCustomer.isCustomerSuppressPrintDelNote(customerID);
	}

	public void cplRenewal(CallbackObject progress, long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, 
		long frequency, String minCluster, String maxCluster, boolean testRun) throws ServerArchipelException {
		
		final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		
		try {
			proxyPL.startProcess();
			
			// A test run calls the renewal directly, inside whatever transaction is current. A
			// real run goes through self(this) into a new committing transaction. Cancellation is
			// logged, other errors are logged and shown on the proxy, and the proxy is ended in
			// the finally block.
			if (testRun) {
				cplRenewalWithoutCommit(lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, frequency, minCluster, maxCluster, testRun, proxyPL);
			} else {				
				self(this).cplRenewalWithCommit(lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, frequency, minCluster, maxCluster, testRun, proxyPL);
			}
		} catch (ProcessCancelledException ex) {
			ExceptionHandlerServer.addToLog("Process CPL Renewal cancelled by user!");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			proxyPL.setErrorMessage(ex.getMessage());
		} finally {
			proxyPL.endProcess(getSession());
		}
	}
	
	@AbsTransactional(doCommit= true, propagation= AbsPropagation.REQUIRES_NEW)
	public void cplRenewalWithCommit(long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, 
			long frequency, String minCluster, String maxCluster, boolean testRun, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		
		final CPLRenewal renewal = Main.getBean(CPLRenewal.class);
		renewal.processRenewal(proxyPL, lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, frequency, minCluster, maxCluster, testRun);

	}
	
	public void cplRenewalWithoutCommit(long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, 
			long frequency, String minCluster, String maxCluster, boolean testRun, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		
		final CPLRenewal renewal = Main.getBean(CPLRenewal.class);
		renewal.processRenewal(proxyPL, lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, frequency, minCluster, maxCluster, testRun);
	
	}

	public long getLastCutOffDate(long customerID, boolean checkOnBU) throws ServerArchipelException {
		// Converts the Date from the persistence layer to a long for the caller. getMaxCutOffDate
		// does the same.
		return ABSDateUtils.fromDateToLong(pdCustomerActivities.getLastCutOffDate(customerID, checkOnBU));
	}

	public long getMaxCutOffDate(long customerID) throws ServerArchipelException {
		final Date date = pdCustomerActivities.getMaxCutOffDate(customerID);
		return ABSDateUtils.fromDateToLong(date);
	}

	public Customer loadCustForSearchField(long customerNumber, boolean searchForNotExisting) throws ServerArchipelException {
		return pdCustomer.loadCustForSearchField(customerNumber, searchForNotExisting);
	}

	public boolean isCustomerAccesibleForUserGroup(long customerID, long userGroupID, boolean checkInvoiced, boolean checkProcessed) throws ServerArchipelException{
		return pdCustomer.isCustomerAccesibleForUserGroup(customerID, userGroupID, checkInvoiced, checkProcessed);
	}
	
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForCombo(customerId, sc);
	}
	
	public ArrayList getCollectionForMissingPrices(long customerID, int priceType, long referenceDateL) throws ServerArchipelException {
		Date referenceDate = ABSDateUtils.fromLongToDate(referenceDateL);
		// The reference date arrives as a long and is converted before the missing-price query.
		return pdProductListPerCustomer.getCollectionForMissingPrices(customerID, priceType, referenceDate);
	}
	
	public boolean existsPLPCForCustWithAutomaticSalesON(long customerID) throws ServerArchipelException {
		return pdCustomer.existsPLPCForCustWithAutomaticSalesON(customerID);
}

	/**
	 * Returns the distribution points for the given customer and delivery point.
	 * @param customerID
	 * @param delivPointID
	 * @param onlyActive to return only the active items or the items regardless active
	 * @param bLoadMore
	 * @return List of the distribution points
	 * @throws ServerArchipelException
	 */
	@Override
	public List<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerID, long delivPointID, boolean onlyActive,
														boolean bLoadMore) throws ServerArchipelException {
		return pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerID, delivPointID, onlyActive, bLoadMore);
	}

	public ArrayList getDistributionPointsForCustomerAndDepartment(long customerID, long departmentId) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, departmentId);
	}

	public ArrayList<DistributionPoint> getDistributionPointsForCustomerAndDepartment(long customerID, long departmentId, long costCenterID,
																					  boolean active) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, departmentId, costCenterID, active);
	}

	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentId, long webUserId,
																					   long costCenterId) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartmentForWeb(customerID, departmentId, webUserId, costCenterId);
	}

	public List loadAllCustomersPerClusters(long customerID) throws ServerArchipelException {
		return pdCustomersPerCluster.loadAll(customerID);
	}

	public int getInvoiceFrequencyForProduct(long customerID, long productID, boolean isPLPC) throws ServerArchipelException {
		return pdInvoiceFrequency.getInvoiceFrequencyForProduct(customerID, productID, isPLPC);
	}

	public boolean existsWearerInventoryChanesForPhaseInProductsForProductConversion(long productConversionId) throws ServerArchipelException {
		return pdProductConvWrInventory.existsWearerInventoryChanesForPhaseInProducts(productConversionId);
	}

	@AbsTransactional(doCommit = true)
	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, int customerSelection, long customerId, boolean testRun)
			throws ServerArchipelException {
		Main.getBean(ProductConversionProcedures.class).convertProductsForCustomer(pl, dialogCode, testRun, customerSelection, customerId);
	}

	@Override
	public boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID, long invoiceBUId,
													long invoiceFrequencyID, long lcutOffDate) throws ServerArchipelException {
		// The cut-off date arrives as a long and is converted before the check.
		Date cutOffDate = ABSDateUtils.fromLongToDate(lcutOffDate);
		return pdCustomerActivities.isActivitiyPerCustomerCombinable(customerID, processBusinessUnitID, activityID, invoiceBUId,
																	 invoiceFrequencyID, cutOffDate);
	}

	@Override
	public boolean isFirstActivitiyPerCustomer(long customerID) throws ServerArchipelException {
		// Builds a count query with the customer ID appended. A count of 0 means the customer has
		// no activity yet, so the method returns true. 0 is also passed as the fallback value to
		// toInt.
		String sql = " SELECT COUNT(ACTIVITY_ID)  FROM CUSTOMERACTIVITIES  WHERE CUSTOMER_ID =   ";
		sql += customerID;
		return ABSNumberUtils.toInt(pdCustomerActivities.selectOneColumnGeneric(sql), 0) == 0;
	}

	public List<Customer> getCollectionOfDebtorsByCustomerNumberRange(long minNumber, long maxNumber, long buID) throws ServerArchipelException {
		return pdCustomer.getCollectionOfDebtorsByCustomerNumberRange(minNumber, maxNumber, buID);
	}

	public int getClusterFinancialYearStart(long custID, long freqID) throws ServerArchipelException {
		return pdCluster.getClusterFinancialYearStart(custID, freqID);
	}

	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId) throws ServerArchipelException {
		// Passes -1l and false in place of the internal and invoice business units that the
		// five-argument overload takes.
		return pdCustomerActivities.isDefinedCustomerActivity(custId, activityId, prBUId, -1l, false);
	}

	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId, long intBUId, long invBUId) throws ServerArchipelException {
		return pdCustomerActivities.isDefinedCustomerActivity(custId, activityId, prBUId, intBUId, invBUId);
	}

	public InvoiceFrequency getCustomerDefaultFrequency(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerDefaultFrequency(custID);
	}

	public long getMostRecentCutOffDateFromClusters(List clusters) throws ServerArchipelException {
		// Converts the most recent cut-off date of the given clusters to a long.
		return ABSDateUtils.fromDateToLong(pdInvoiceJobSchedule.getMostRecentCutOffDateFromClusters(clusters));
	}

	public long getCountryIDForCustomerID(long customerID) throws ServerArchipelException {
		return pdCustomer.getCountryIDForCustomerID(customerID);
	}

	public String getExtraname1ByCustomerId(long id) throws ServerArchipelException {
		return pdCustomer.getExtraname1ByCustomerId(id);
	}

	public Address getVisitAddressByCustomerId(long id) throws ServerArchipelException {
		return pdCustomer.getVisitAddress(id);
	}

	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException {
		return pdAddress.zipCodeExists(sc);
	}

	public void updateSalesPerson(CallbackObject pl, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID,
								  String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null)
			proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			if (proxyPL != null)
				proxyPL.startProcess();

			UpdateSalesPerson updateSalesPerson = Main.getBean(UpdateSalesPerson.class);
			updateSalesPerson.updateSalesPerson(proxyPL, selectZIPCode, zipCode, selectReplace, currentSalesPersonID, currentPerson,
												newSalesPersonID, newPerson, canCommit, calledFromDialog);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Update Sales Person");
		} finally {
			if (proxyPL != null)
				proxyPL.endProcess(getSession());
		}
	}

	public Country getCountryForCustomerBU(long customerID) throws ServerArchipelException {
		return pdCountry.getCountryForCustomerBU(customerID);
	}

	public ArrayList getDeltoCustomersForDebtorOrPayBy(long customerID, boolean allBu) throws ServerArchipelException {
		return pdCustomer.getDeltoCustomersForDebtorOrPayBy(customerID, allBu);
	}

	public PersistentObject getCustomerInfoWithRestrict(long id) throws ServerArchipelException {
		// Works like getCustomerInfo but adds the general block. It skips the invoice address, the
		// debtor's billing info, the grades and the default business unit.
		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		// customer general block
		CustomerGeneral custGeneral = new CustomerGeneral(customer.getID());
		pdCustomerGeneral.loadInfo(custGeneral);
		customer.setCustomerGeneral(custGeneral);

		boolean hasPwbBasis = AppServer.getInstance().hasModule(ABSModules.PWBBASIS);
		if (hasPwbBasis)
			pdCustomer.loadCustomerResidentialSettings(customer);

		if (!customer.isOwnMasterAccount()) {
			customer.getMasterAccount().setRestrictOnMAProducts(pdCustomer.isRestrictOnMAProducts(customer.getMasterAccount().getID()));
		}
		return customer;
	}

	/**
	 * @param customer - required.
	 * @return the given customer with its residential settings loaded
	 * @throws ServerArchipelException
	 */
	public Customer loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		pdCustomer.loadCustomerResidentialSettings(customer);
		return customer;
	}

	/**
	 * This method will call all the neccessary methods to fill all the combo fileds
	 * of Customer Screen.
	 * @return an arraylist positioned as follows:
	 * 					0		Business Units
	 * 					1		Countries
	 * 					2		Languages
	 * 					3		Market Segment
	 * 					4		Sales Area
	 * 					5		Chain
	 * 					6		Communi.Method
	 * 					7		Payment Terms
	 * 					8		Form Layouts by type
	 * 					9		Currency
	 * 					10		Bank Institutions
	 * 					11		LabelLayout
	 * 					12		MIS Turnover Segment
	 * 					13		States
	 * 					14		Poroduct Quality Grade
	 * 					15		Acquisition Code
	 * 					16		National Account
	 * 					17	-->	WasteSite
	 * 					18	-->	Municipality
	 * 					19	-->	Customer ranking
	 * 					20	-->	Residual value scheme
	 * 					21	-->	Day
	 * @throws ServerArchipelException
	 */
	public ArrayList getFixedInfoForCombosInCustomerScreen() throws ServerArchipelException {
		// Positions 0 to 21 are fixed as listed in the method description. Each add uses an index
		// equal to the current size, so each position gets exactly one entry. A failed lookup is
		// logged and null is stored at its position, so the client still finds later entries where
		// it expects them.
		int size = 22;
		ArrayList info = new ArrayList(size);
		SelectionCriteria sc = new SelectionCriteria();
		try {
			info.add(0, pdBusinessUnit.getAllBusinessUnits());
		} catch (ServerArchipelException ex) {
			// this is not fatal just give a warn about that to the ExceptionHandler and
			// put a null object instead.
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(0, null);
		}
		// get the countries..
		try {
			info.add(1, pdCountry.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(1, null);
		}
		// get the languages
		try {
			ArrayList<Language> languages = pdLanguage.getCollection(null);
			info.add(2, languages);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(2, null);
		}
		// get the market segments
		try {
			// The criteria object is reused: its conditions are reset before each lookup that
			// needs its own. Lookups that pass null use no criteria at all.
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			info.add(3, pdMarketSegment.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(3, null);
		}
		// get the Sales Areas
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			sc.addCondition("doNotLoadEmployeeInfo", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			info.add(4, pdSalesArea.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(4, null);
		}
		// get the Chains
		try {
			info.add(5, pdChain.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(5, null);
		}

		// get the communication methods
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			info.add(6, pdCommunicationMethod.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(6, null);
		}
		// get the paymentTerms
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			sc.addCondition("active", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			info.add(7, pdPaymentTerms.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(7, null);
		}
		// get the Formlayouts
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			info.add(8, pdFormLayout.getMapByFormLayoutType(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(8, null);
		}
		// get the Currencies.
		try {
			info.add(9, pdCurrency.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(9, null);
		}
		//get bank institutions for combo box
		boolean isBankInstitutionParameter = AppServer.getBooleanSettingValue("BANKINSTITUTION");
		if (isBankInstitutionParameter) {
			try {

				info.add(10, billingService.getAllBankInstitutionsForCombo(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(10, null);
			}
		} else {
			info.add(10, null);
		}
		// Label Layouts
		try {
			// Only label layouts of types 1, 2 and 3 are requested.
			ArrayList types = new ArrayList();
			types.add(Integer.valueOf(1));
			types.add(Integer.valueOf(2));
			types.add(Integer.valueOf(3));
			info.add(11, pdLabelLayout.getCollectionPerTypes(types));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(11, null);
		}

		// Position 12 is filled only with the MISINTERFACE module licensed; otherwise it holds
		// null.
		if (AppServer.getInstance().hasModule(ABSModules.MISINTERFACE)) {
			// MIS Turnover Segment --> for the MISInterface module
			try {
				info.add(12, pdMISTurnoverSegment.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(12, null);
			}
		} else {
			info.add(12, null);
		}
		// States
		sc.resetConditions();
		try {
			sc.addCondition("doNotLoadTurnoverInfo", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			sc.addCondition("doNotLoadTaxRatesInfo", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			info.add(13, pdStates.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(13, null);
		}

		// Product Quality Grades
		sc.resetConditions();
		try {
			// Quality grades whose defectItem is "Y" are excluded, and descriptions are not
			// loaded.
			sc.addCondition("defectItem", SelectionCriteria.NOT_EQUAL, "Y", 9);
			sc.addCondition("doNotLoadDescriptions", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			info.add(14, pdQualityGrade.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(14, null);
		}

		// Acquisition Codes
		try {
			info.add(15, pdAcquisitionCode.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(15, null);
		}
		// National Accounts
		try {
			info.add(16, pdNationalAccount.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(16, null);
		}

		// Positions 17 and 18 are filled only with the ENVIRONMENTALSERVICES module licensed;
		// otherwise both hold null.
		if (AppServer.getInstance().hasModule(ABSModules.ENVIRONMENTALSERVICES)) {
			// WasteSites
			try {
				info.add(17, pdWasteSite.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(17, null);
			}
			try {
				info.add(18, pdMunicipality.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(18, null);
			}
		} else {
			info.add(17, null);
			info.add(18, null);
		}

		try {
			info.add(19, pdCustomerRanking.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(19, null);
		}
		try {
			info.add(20, pdResidualValueScheme.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(20, null);
		}
		// days
		sc.resetConditions();
		try {
			sc.addCondition("justOneDescription", SelectionCriteria.EQUAL, Boolean.valueOf(true), 9);
			info.add(21, pdDay.getCollection(sc));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(21, null);
		}

		return info;
	}

	public boolean existsInvBUForCustButNotDebtor(long customerID, long debtorID) throws ServerArchipelException {
		return pdCustomer.existsInvBUForCustButNotDebtor(customerID, debtorID);
	}

	public boolean isRestrictOnMAProducts(long customerID) throws ServerArchipelException {
		return pdCustomer.isRestrictOnMAProducts(customerID);
	}

	public Customer getCustomerWithCBI(long id, boolean loadCurrency) throws ServerArchipelException {
		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		CustomerBillingInfo cbi = new CustomerBillingInfo();
		// Billing info is loaded only when the customer is its own debtor. A customer with a
		// different debtor is returned without billing info.
		if (customer.getID() == customer.getDebtor().getID()) { // if an external customer(IS DEBTOR)
			cbi.setID(customer.getID());
			pdCustomerBillingInfo.loadInfo(cbi);
			customer.setCustomerBillingInfo(cbi);
		}

		if (loadCurrency) {
			// Fills the currency object already referenced by the customer, in place.
			pdCurrency.loadInfo(customer.getCurrency());
		}

		return customer;
	}

	public ArrayList getCustomerInfoForCFD(long id) throws ServerArchipelException {
		return pdCustomer.getCustomerInfoForCFD(id);
	}

	public ProductListPerCustomer loadPLPCminInfo(long plpcID) throws ServerArchipelException {
		return pdProductListPerCustomer.loadPLPCminInfo(plpcID);
	}

	public Customer getCustomerRelatedInfo(long id, boolean loadMinimalInfo) throws ServerArchipelException {
		return pdCustomer.getCustomerRelatedInfo(id, loadMinimalInfo);
	}

	public Address getAddressForCustomer(long customerID, String addressType) throws ServerArchipelException {
		return pdCustomer.getAddressForCustomer(customerID, addressType);
	}

	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException {
		return pdCustomerBillingInfo.existsCBIForCustomer(customerID);
	}

	public int getCountCustomerCostSpecificationForPLPC(long customerID, long customerCostSpecificationID) throws ServerArchipelException {
		return pdCustomer.getCountCustomerCostSpecificationForPLPC(customerID, customerCostSpecificationID);
	}

	public int getCountCustomerCostSpecificationForActive(long customerID, long customerCostSpecificationID)
			throws ServerArchipelException {
		return pdCustomer.getCountCustomerCostSpecificationForActive(customerID, customerCostSpecificationID);
	}

	public boolean isPayByCustomerForOthers(long customerID) throws ServerArchipelException {
		return pdCustomer.isPayByCustomerForOthers(customerID);
	}

	/**
	 * Returns the default BusinessUnit id.
	 * @param - custId
	 * @return - the default Bu id for the selected customer.
	 * @throws ServerArchipelException
	 */
	public long getCustomerDefaultBusinessUnitID(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerDefaultBusinessUnitID(custID);
	}

	/**
	 * Returns the plant id.
	 * @param - custId
	 * @return - the plant id for the selected customer.
	 * @throws ServerArchipelException
	 */
	public long getCustomerPlantID(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerPlantID(custID);
	}

	@AbsTransactional(doCommit=true)
	public void switchSequenceSpeedNotes(PredefinedContactNotes pcn1,
			PredefinedContactNotes pcn2) throws ServerArchipelException{

		// Swaps two sequence numbers using 0 as a temporary value. For example, with pcn1 at 3 and
		// pcn2 at 5: pcn2 goes from 5 to 0, pcn1 from 3 to 5, and pcn2 from 0 to 3. At no point do
		// the two notes hold the same number.
		pdPredefinedContactNotes.switchSequence(pcn2.getID(),pcn2.getSequenceNumber(),(short)0);	
		pdPredefinedContactNotes.switchSequence(pcn1.getID(),pcn1.getSequenceNumber(),pcn2.getSequenceNumber());	
		pdPredefinedContactNotes.switchSequence(pcn2.getID(),(short)0, pcn1.getSequenceNumber());	
	}



	public Customer getCustomerForLCTTransaction() throws ServerArchipelException{
		// Passes a fixed code string, the ServerMessages_Res bundle and true to the persistence
		// call.
		return pdCustomer.getCustomerForLCTTransaction("KLM", ABSResourceBundle.getBundle("ServerMessages_Res"), true);
	}


	@AbsTransactional(doCommit=true)
	public void updateDepartment(Department dep, boolean updAllDIP, boolean inactivateSDL) throws ServerArchipelException{
		// Stores the department first. On request, its cost center and the department itself are
		// then copied to each of its distribution points, with inactive ones included through
		// false. SDL inactivation gets the department ID and -1 for the point.
		pdDepartment.store(dep);
		if (updAllDIP) {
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
		if (inactivateSDL) pdStandardDeliveryLine.inactivateSDLForDepartmentDistributionPoint(dep.getID(), -1);
	}



	@AbsTransactional(doCommit=true)
	public void updateDistributionPointInactivateSDL(DistributionPoint dip, boolean inactivateSDL) throws ServerArchipelException{
		pdDistributionPoint.store(dip);	
		// Stores the point first, then inactivates its SDLs with -1 for the department and the
		// point's ID.
		if (inactivateSDL) pdStandardDeliveryLine.inactivateSDLForDepartmentDistributionPoint(-1, dip.getID());
	}
	
	public long getHighstCustNoForInternalBU(long internalBUID,long exceptCustNo) throws ServerArchipelException{
		return pdCustomer.getHighstCustNoForInternalBU(internalBUID,exceptCustNo);
	}

	public ArrayList getAllActivitiesInvoicedByBU(long customerID,long invoiceBusinessUnitID) throws ServerArchipelException{
		return pdCustomerActivities.getAllActivitiesInvoicedByBU(customerID, invoiceBusinessUnitID);
	}

	
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerID,boolean onlyActive,long plantDepartmentID,boolean considerAllocationMethod,boolean checkPWB, boolean loadDeliveryDays) throws ServerArchipelException{
		// If ALLOWNONBULKDEPDELVAR is null or cannot be read, 0 is passed on.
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
		
		// The delivery date arrives as a long and is converted before the finishing methods are
		// read.
		return this.pdProductListPerCustomer.getPLPCFinishingMethods(customerID, productID, sizeID, checkClean, ABSDateUtils.fromLongToDate(deliveryDate));
	}

	@Override
	public boolean isNANNumberUnique(ProductListPerCustomer plpc, long nanNumber) throws ServerArchipelException {
		return this.pdProductListPerCustomer.isNANNumberUnique(plpc, nanNumber);
	}

	@Override
	public Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cu)
			throws ServerArchipelException {
		pdCustomer.loadInfo(cu);
		pdCustomer.loadCustomerGrades(cu);
		// The customer is loaded and its grades are filled in place before the garment dispenser
		// and locker management lookup. The method returns whatever that lookup returns.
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

		// The helper takes the concrete PDCustomer class, so pdCustomer must hold that class, or
		// the cast throws ClassCastException.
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
		if (typeOfMerchandise > 0 ) {
			// A merchandise type above 0 restricts the days to that type. 0 or below loads all of
			// the department's delivery days.
			deliveryDaysList = pdDepartment.loadDeliveryDaysWithMerchandise(departmentID, typeOfMerchandise);
		} else {
			deliveryDaysList = pdDepartment.loadDeliveryDays(departmentID);
		}
		return deliveryDaysList;
	}

	@AbsTransactional(doCommit = true)
	public void storeNonBusinessDaysAndTempStops(ArrayList list, boolean createTempStops) throws ServerArchipelException {
		// All non-business days are stored first. Temporary stops are then handled per day only
		// when requested, and days flagged 'X' are skipped.
		pdNonBusinessDay.storeAllNonBusinessDays(list);
		if (createTempStops) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				NonBusinessDay bd = (NonBusinessDay)it.next();
					if(bd.getDbFlag()!='X'){
						// A day with close status 3 is flagged 'D' after storing. The flag only
						// steers the stop call below, which then removes the automatic stop.
						if (bd.getCloseStatus()==3) {
							//delete any previous automatic temporary stops
							bd.setDbFlag('D');
						}
						// The day's week is bounded by ABS days 1 and 7. The other non-business
						// days of that week with code -3 are read before the stop for this day is
						// created or removed. A day without a department uses -1 as its department
						// ID.
						int week = ABSDateUtils.getWeekNumber(bd.getNonBusinessDay());
						int year = ABSDateUtils.getYearNumber(bd.getNonBusinessDay());
						ArrayList nbList = this.pdNonBusinessDay.getNonBusinessDaysForCustomer(bd.getCustomer().getID(), bd.getDepartment()!=null?bd.getDepartment().getID():-1L,-3, ABSDateUtils.getDateFromYearWeekDay(year, week, ABSDateUtils.fromABSToJavaDayOfWeek(1)), ABSDateUtils.getDateFromYearWeekDay(year, week, ABSDateUtils.fromABSToJavaDayOfWeek(7)));
						this.pdTemporaryDeliveryStop.createAutomaticTemporaryStopForCustomer(bd.getCustomer().getID(), bd.getDepartment()!=null?bd.getDepartment().getID():-1L, bd.getNonBusinessDay(), bd.getDbFlag()=='D');
						//other non business days in the same week: create the stop again
						if (nbList != null && !nbList.isEmpty()){
							// When other non-business days remain in that week, the stop is
							// created again with the delete flag false after the first call.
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
		// Same lookup as addCustomer: the default TRANSPORTARTICLE row for the session locale
		// supplies the ID used to find the customer's default article.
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
	
	
	public DTOGenerateDeliveryNote getDistributionPointForCustomerDelPointDelivScan(ArrayList<ScanAndCount> scanAndCountList,long procBuId, long drivingDateL) throws ServerArchipelException {
		// Collects, over all scans, the distribution points, their departments and the delivery
		// points per customer that are to be processed.
		DTOGenerateDeliveryNote dtoGenerateDeliveryNote = new DTOGenerateDeliveryNote();
		
		for (ScanAndCount scanAndCount : scanAndCountList) {
		
			
			// Null entries are skipped. For any other entry the stop must be set, because it is
			// dereferenced without a check.
			if(scanAndCount == null){
				continue;
			}
			
			ArrayList deliveryPointList = new ArrayList();
			
			// Uses the delivery point of the stop's route stop when it is loaded. Otherwise it
			// uses every active ("Y") delivery point of the stop's customer.
			if(scanAndCount.getStop()!= null && scanAndCount.getStop().getRouteStop() != null && scanAndCount.getStop().getRouteStop().getDeliveryPoint() != null){
				deliveryPointList.add(scanAndCount.getStop().getRouteStop().getDeliveryPoint());
				
			}else{
				deliveryPointList  = this.pdDeliveryPoint.getInfoCollection(scanAndCount.getStop().getCustomer().getID(), "Y");
				
			}
			
			
			
			for (Iterator iterator2 = deliveryPointList.iterator(); iterator2
					.hasNext();) {
				DeliveryPoint crtDeliveryPoint = (DeliveryPoint) iterator2.next();
				
				// When the route stop is not loaded, its ID is read from the STOP row's
				// ROUTESTOP_ID column for the stop ID. A lookup failure is ignored, and -1 leaves
				// the route stop unset.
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
					
				// Active points for the customer and delivery point are read first. Points for the
				// delivery scan on the driving date, route control and processing unit are
				// appended only when that first list is non-empty.
				if(scanAndCount.getStop().getRouteStop() != null){
					List<DistributionPoint> dips = pdDistributionPoint.getDistributionPointForCustomerDelivPoint(scanAndCount.getStop().getCustomer().getID(),crtDeliveryPoint.getID() ,true, false);
					Date drivingDate = ABSDateUtils.fromLongToDate(drivingDateL); 
					ArrayList dipsPerDs = pdDistributionPoint.getDistributionPointForDeliveryScan(scanAndCount.getStop().getCustomer().getID(),crtDeliveryPoint.getID(), drivingDate,scanAndCount.getStop().getRouteControl().getID(),procBuId);
					if(dips!= null && !dips.isEmpty()){
						if(dipsPerDs!= null && !dipsPerDs.isEmpty()){
							dips.addAll(dipsPerDs);
						}
			
						for (DistributionPoint dp : dips) 
						{
							DistributionPointLink newDip = new DistributionPointLink(dp.getID());
							
							// Each distribution point is added once. A link with the point's ID is
							// tested with contains, and a new link receives the number,
							// description, department link and delivery point, with its department
							// link also added.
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
					// The delivery point is added to the customer's list, keyed by the customer
					// ID. An existing list that holds exactly one point with ID -1 is left
					// unchanged. Otherwise the point is appended and the list is put back into the
					// map.
					DeliveryPoint delPoint = new DeliveryPoint(crtDeliveryPoint.getID());
					delPoint.setCode(crtDeliveryPoint.getCode());
					delPoint.setCustomer(new Customer(scanAndCount.getStop().getCustomer().getID()));
					Long key = scanAndCount.getStop().getCustomer().getID();
					
					ArrayList<DeliveryPoint> list = (ArrayList) dtoGenerateDeliveryNote.getCustomerDeliverypointsToBeProcessed().get(key);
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


	public ProductListPerCustomer loadPLPForWeb(long productID, long sizeID, long fmID, long customerID) throws ServerArchipelException{
		return pdProductListPerCustomer.loadPLPForWeb(productID, sizeID, fmID, customerID);
	}

	public ArrayList getCustomersWithSpecialScan(long batchID) throws ServerArchipelException{
		return pdCustomer.getCustomersWithSpecialScan(batchID);
	}


	public ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException {
		return pdNoBudgetDepartment.getAllBudgetsOrNoBudgetsDepartment(sc);
	}

	/**
	 * Both dates arrive as longs and are converted before the existence check.
	 */
	public boolean existsCustomerBudgetDefForCust(long customerID, long lstartDate, long lendDate) throws ServerArchipelException {
		Date startDate = ABSDateUtils.fromLongToDate(lstartDate);
		Date endDate = ABSDateUtils.fromLongToDate(lendDate);
		return pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(customerID, startDate, endDate);

	}
	public ArrayList getAllCustomerBudgetDefinition(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerBudgetDefinition.getCollection(sc);
	}

	public boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerBudgetDefinition.existCustomerBudgetUnit(sc);

	}

	public boolean existsCustomersForLockerMainCustomer(long customerID) throws ServerArchipelException{
		return pdCustomer.existsCustomersForLockerMainCustomer(customerID);
	}

	public ArrayList getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws ServerArchipelException{
		return pdDistributionPoint.getAllDistributionPointsForDeliveryPoint(deliveryPointID);
	}
	public ArrayList getAllDistributionPointsForCustomer(long customerID) throws ServerArchipelException{
		return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID);
	}
	public ArrayList getAllDistributionPointsForCustomer(long customerID, String departemntDesc) throws ServerArchipelException{
		return pdDistributionPoint.getAllDistributionPointsForCustomer(customerID, departemntDesc);
	}

	public ArrayList existsRoutesForLockerSubCustomer(long subCustomerID) throws ServerArchipelException{
		return pdCustomer.existsRoutesForLockerSubCustomer(subCustomerID);
	}


	public ArrayList existsRoutesForLockerMainCustomer(long mainCustomerID) throws ServerArchipelException{
		return pdCustomer.existsRoutesForLockerMainCustomer(mainCustomerID);
	}


	public boolean areLockersLinkedToSubCustomer(long subCustomerID) throws ServerArchipelException {
		return pdCustomer.areLockersLinkedToSubCustomer(subCustomerID);
	}
	public ArrayList<DTOCodeDesc> existsConnectedDeliveryPointsForSubCustomer(long subCustomerID) throws ServerArchipelException {
		return pdCustomer.existsConnectedDeliveryPointsForSubCustomer(subCustomerID);
	}

	@AbsTransactional(doCommit=true)
	public void createStopForCustomer(CallbackObject pl,  long customerID,
			long serviceStartDate, long number,
			boolean forExistingCustomer, boolean forNewCustomer) throws ServerArchipelException {
		// The service start date is converted from a long. Both existing-customer and new-customer
		// flags go to the stop creation unchanged.
		pdStop.createStopForCustomer( pl,  customerID,
				ABSDateUtils.fromLongToDate(serviceStartDate), number,
				forExistingCustomer, forNewCustomer);
	}

	public boolean existsCustomersForBUPerUserGroup(long customerID) throws ServerArchipelException {
		return pdCustomer.existsCustomersForBUPerUserGroup(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWEbUserDetails(WEBUser webuser) throws ServerArchipelException {
		pdWEBUser.store(webuser);
		// The web user is stored first. Dialogs not licensed for the plant are then deleted, based
		// on the stored web user.
		pdWebUserDialog.deleteNotLicensedDialogsForPlant(webuser);

	}

	public ArrayList getMainCustDelPointForDelPoint(long delPointID, String activeYN) throws ServerArchipelException {
		return pdDeliveryPoint.getMainCustDelPointForDelPoint(delPointID, activeYN);
	}
	public DTORoute findRouteAtMainCustomer( long subCustomerID, long routeID, long deliveryPointID) throws ServerArchipelException{
		return pdCustomer.findRouteAtMainCustomer( subCustomerID, routeID, deliveryPointID);
	}

	public DTORoute findRouteAtSubCustomer(  long mainCustomerID, long routeID) throws ServerArchipelException{
		return pdCustomer.findRouteAtSubCustomer( mainCustomerID, routeID);
	}


	public String getPathToOpenFile(long customerID) throws ServerArchipelException {
		return pdCustomer.getPathToOpenFile(customerID);
	}

	public void updatePricePerChain(CallbackObject pl, long businessUnitID,
			boolean updateChainPriceList, boolean allChains,
			String fromChainCode, String toChainCode,
			long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
			ArrayList<GeneralPriceList> priceUpdateListType, ArrayList<GeneralPriceList> availablePriceTypes,
			boolean allPriceIndexCode, String priceIndexCode, boolean applyPercentage, double percentage,
			long startDate, String newPriceIndexCode, long newLockDate, long undoPriceUpdateDate, boolean skipProduct, boolean includeInactive, boolean canCommit
			) throws ServerArchipelException{

		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		long absLogProcessJobID = -1;
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			if (settingLogDestination > -1 && settingLogDestination != 1) {
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("PriceUpdatePerChain");
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				if (absLogProcessJob != null) {
					absLogProcessJobID = absLogProcessJob.getID();
				}
			}
			//PriceUpdate
			PriceUpdates prUpdate = Main.getBean(PriceUpdates.class);
			prUpdate.updatePricePerChain(proxyPL, settingLogDestination, absLogProcessJobID, businessUnitID, updateChainPriceList, allChains, fromChainCode, toChainCode, currencyID, allCustomers, minCustomerNumber, maxCustomerNumber, priceUpdateListType,
					availablePriceTypes, allPriceIndexCode, priceIndexCode, applyPercentage, percentage, ABSDateUtils.fromLongToDate(startDate), newPriceIndexCode, ABSDateUtils.fromLongToDate(newLockDate), ABSDateUtils.fromLongToDate(undoPriceUpdateDate), skipProduct, includeInactive, canCommit );
			if (canCommit == false){
				Transaction.rollback();
			}
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Update prices");
		}finally{
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}

	}

	@AbsTransactional(doCommit = true)
	public void updateAllCustomersForCurrentPlant(long plantID, boolean customerExcludeScrutiny) throws ServerArchipelException {
		pdCustomer.updateAllCustomersForCurrentPlant(plantID, customerExcludeScrutiny);
	}


	public BusinessUnit getInvoiceBusinessUnitForWeighingCategory(long customerID) throws ServerArchipelException {
		// The first weighing category of the customer decides the invoice business unit, which is
		// returned with its code and description. Returns null when no category ID above 0 exists.
		long weighingCategoryID = pdWeighingCategoryPerCustomer.getFirstWeighingCategoryForWeighingCategoryPerCustomer(customerID);
		if (weighingCategoryID > 0 ){
			return pdBusinessUnit.getBusinessUnitCodeAndDesc( pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryID));
		}
		return null;
	}


	public boolean doesAllBUinUsedHaveNewActivity(long productGroupID, long newActivityID, long oldActivityID) throws ServerArchipelException {
		return pdCustomerActivities.doesAllBUinUsedHaveNewActivity(productGroupID, newActivityID, oldActivityID);
	}

	@AbsTransactional(doCommit = true)
	public void updateRentBusinessUnit(long newProcessingBU, long customerID, long activityID, long oldProcessingBU) throws ServerArchipelException{
		pdCustomerActivities.updateRentBusinessUnit(newProcessingBU,  customerID, activityID, oldProcessingBU);
	}

	public ArrayList<Customer> loadCustomersForMoveWearerEmployment(long customerID, long webUserID) throws ServerArchipelException{
		return pdCustomer.loadCustomersForMoveWearerEmployment(customerID,  webUserID);
	}
	public int countMoveToCostCentersForCustomerWebUserCount(long customerID, long webUserID) throws ServerArchipelException{
		return pdCustomer.countMoveToCostCentersForCustomerWebUserCount(customerID, webUserID);
	}

	public ArrayList<DeliveryPoint> getDeliveryPointForWebCustomer(long customerID, long webUserId) throws ServerArchipelException{
		return pdDeliveryPoint.getDeliveryPointForWebCustomer(customerID, webUserId);
	}


	public DeliveryPoint getDeliveryPointForDistribPoint(long distribPointID) throws ServerArchipelException{
		return pdDeliveryPoint.getDeliveryPointForDistribPoint(distribPointID);
	}

	public ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException{
		return pdReasonCode.getReasonCodesForWebMoveToEmployment(langID);
	}

	public ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException{
		return pdWEBUserCustomer.getAllCustomersRelated(customerID, webUserID, masterAccount);
	}

	@AbsTransactional(doCommit = true)
	public void insertWebUserCustomersRelated(ArrayList customerIDs, long webUserID) throws ServerArchipelException {
		Iterator it = customerIDs.iterator();
		while (it.hasNext()){
			// The elements of the list are Customer objects. Each one yields one web-user-customer
			// link for the given web user.
			Long customerID = ((Customer)it.next()).getID();
			WEBUserCustomer obj = new WEBUserCustomer();
			obj.setWebUserID(webUserID);
			obj.setCustomer(new Customer(customerID));
			pdWEBUserCustomer.create(obj);
		}

	}

	public PersistentObject getCustomerInternetOptionsForCustomer(long id) throws ServerArchipelException{
		// Returns null when no internet options exist, because loadInfo is called with false and
		// the NoDataFoundException is caught.
		CustomerInternetOptions cio = new CustomerInternetOptions(id);
		try{
			pdCustomerInternetOptions.loadInfo(cio, false);
		}catch(NoDataFoundException e){
			cio = null;
		}
		return cio;
	}

	public WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException{
		return pdWEBUser.getWebUserCustomerLinked(customerID, webUserID);
	}


	//If a customer is linked to someone as Related Customer
	public boolean isRelatedCommonCustomer(long commonCustomerID) throws ServerArchipelException {
		return pdCustomer.isRelatedCommonCustomer(commonCustomerID);
	}

	@AbsTransactional(doCommit = true)
	public void updateCustomerEdiValues(long ediInfoID, boolean includeCustomerNo,
			boolean includeSubCustomerNo, boolean includeSubSubCustomerNo, boolean includeCostCenterNo) throws ServerArchipelException{
		pdCustomer.updateCustomerEdiValues(ediInfoID, includeCustomerNo, includeSubCustomerNo, includeSubSubCustomerNo, includeCostCenterNo);
	}



	@Override
	public int getSendInvoiceByFromCustomerID(long custID)
			throws ServerArchipelException {
		return pdCustomerBillingInfo.getSendInvoiceByFromCustomerID(custID);
	}


	@AbsTransactional(doCommit = true)
	public void deleteStopsForCustomer(long dateL, long customerID,
			ArrayList deteRouteIDs) throws ServerArchipelException {
		Date date = ABSDateUtils.fromLongToDate(dateL);
		// The date is converted before the stops of the listed routes are deleted.
		pdStop.deleteStopsForCustomer(date, customerID, deteRouteIDs);
	}

	public ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek, int toWeek, long webUserID, boolean checkBudgetRelevant, boolean adjust,
			int month, boolean isPeriod, boolean isDays, Locale webLocale) throws ServerArchipelException{
		return pdPatientDay.getAllPatientDaysPerYearCustomerWeb(year, customerID, weekly,fromWeek, toWeek, webUserID, checkBudgetRelevant,adjust, month, isPeriod, isDays, webLocale);
	}

	public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException{
		return pdBudget2.getAllBudgetsPerYearCustomers(year,customerID, month, webUserID, budgetUnitID, perDepartment, perPeriod);
	}

	@AbsTransactional(doCommit = true)
	public void updateBudget2(ArrayList lines) throws ServerArchipelException {
		pdBudget2.updateBudget2(lines);
	}


	public List getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
		return pdCustomerBudgetDefInvoiceLineType.getInvoiceLinesTypesForCustomerBudget(customerBudgetDefID);
	}

	@AbsTransactional(doCommit = true)
	public void createInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID, List customerBudgetLineTypes) throws ServerArchipelException{
		pdCustomerBudgetDefInvoiceLineType.updateInvoiceLineTypesForCustomerBudget(customerBudgetLineTypes);
	}

	@AbsTransactional(doCommit = true)
	public void deleteInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException{
		pdCustomerBudgetDefInvoiceLineType.remove(customerBudgetDefID);
	}


	public String getCustomerLanguageCode(long id)
			throws ServerArchipelException {
		return pdCustomer.getCustomerLanguageCode(id);

	}

	public boolean hasDirectInvoicesForNonBusinessDay(long customerID, long invoiceDate) throws ServerArchipelException{
		// The invoice date arrives as a long and is converted before the check.
		return pdInvoiceheader.hasDirectInvoicesForNonBusinessDay(customerID, ABSDateUtils.fromLongToDate(invoiceDate));
	}



	@AbsTransactional(doCommit = true)
	public void reprocessImp_ContractPO(String ids)
			throws ServerArchipelException {
		pdImpContractPO.reprocessImp_ContractPO(ids);
	}

	@AbsTransactional(doCommit = true)
	public void reprocessImp_ContractPOInvLineType(String ids)
			throws ServerArchipelException {
		pdImpContractPOInvLineType.reprocessImp_ContractPOInvLineType(ids);
	}

	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc)
			throws ServerArchipelException {

		ArrayList<ContractPurchaseOrder> data = null; 

		data = pdContractPurchaseOrder.getAllContractPurchaseOrdersForComboForInvoice(customerId, sc);

		return data;
	}

	public ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId, SelectionCriteria sc)
			throws ServerArchipelException {

		ArrayList<ContractPurchaseOrderLine> data = null; 

		data = pdContractPurchaseOrderLine.getAllContractPurchaseOrderLinesForCombo(contractPurchaseOrderId, sc);

		return data;
	}



	@AbsTransactional(doCommit = true)
	public int processDirectImp_ContractPO(long id, long systemUserID)
			throws ServerArchipelException {
		return pdImpContractPO.processDirectImp_ContractPO(id, systemUserID);
	}

	@AbsTransactional(doCommit = true)
	public int processDirectImp_ContractPOInvLnType(long id, long systemUserID)
			throws ServerArchipelException {
		return pdImpContractPOInvLineType.processDirectImp_ContractPOInvLnType(id, systemUserID);
	}

	public Customer getCustomerOfDistributionPoint(long id) throws ServerArchipelException{
		Customer cust = null;
		// The customer object gets the ID from the distribution point and is loaded only when that
		// ID is above -1. Otherwise a bare Customer holding the returned ID is handed back.
		long custId = pdDistributionPoint.getCustomerOfDistributionPoint( id);
		cust = new Customer(custId);
		if (custId > -1){
			pdCustomer.loadInfo(cust);
		}
		return cust;
	}

	public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException{
		return pdCostCenter.customerHasCostCenterSpecificSpecialCharge(customerID);
	}

	@AbsTransactional(doCommit = true)
	public void removeCostCenterSpecialCharge(long costCenterID, long customerID,  long specialChargeID)throws ServerArchipelException{
		pdCostCenterSpecialCharge.removeCostCenterSpecialCharge( costCenterID,  customerID, specialChargeID);
	}

	public ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException{
		return pdCostCenterSpecialCharge.getAllAvailableCostCenterSpecialCharges(costCenterID);
	}
           
       @AbsTransactional(doCommit=true)
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList dto) throws ServerArchipelException {
	// Storing is left entirely to the CostCenterSpecialChargeProcessor bean, and its result is
	// returned.
	return Main.getBean(CostCenterSpecialChargeProcessor.class).storeAllCostCenterSpecialCharges(costCenterID,customerID,dto);				
	}    
        

	public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerId) throws ServerArchipelException {
		return pdCustomerActivities.getCustomerActivitiesBUsForResidential( customerId);
              }
        
        
        	public boolean isCurrentBUAnInternalProcessingBUForCustomer(long customerID,long businessUnitID) throws ServerArchipelException {
		return pdCustomer.isCurrentBUAnInternalProcessingBUForCustomer(customerID, businessUnitID);
	}
             public boolean existsPLPCForAllowPreWashCustomer(long customerID,boolean filterProduct,boolean filterPLPC) throws ServerArchipelException {
		return pdProductListPerCustomer.existsPLPCForAllowPreWashCustomer(customerID,filterProduct,filterPLPC);
	}

        
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerID, long stockCountScheduleId, long allocationDate) throws ServerArchipelException {
		// The allocation date arrives as a long and is converted before the query.
		return pdDistributionPoint.getAllActiveDistrPointsForCustWithAllocationStatus(customerID,stockCountScheduleId, ABSDateUtils.fromLongToDate(allocationDate));
	}
            public Wearer getWearerByAdminNumber(long customerNumber, String customerEmployeeNumber) throws ServerArchipelException {
		// Passes 1 as the fixed third argument of the wearer lookup.
		return pdWearer.getWearerByNumberGD(customerNumber, customerEmployeeNumber,1);
          }
                    public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException {
			return pdWearer.getWearerWithEmptyOrDuplicateAdminNumber(customerID);
		}

            public ArrayList getCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException {
		return pdCostCenterSpecialCharge.getCostCenterSpecialCharges(costCenterID);
	}
                  @AbsTransactional(doCommit=true)
            public long addCostCenterGroup(CostCenterGroup costCenterGroup) throws ServerArchipelException {
		return pdCostCenterGroup.create(costCenterGroup);
	}
              public ArrayList<CostCenter> getAllCostCentersPerGroup(long costCenterGroupID) throws ServerArchipelException {
		// Passes -1 as the customer, false, and the group ID, so the query is narrowed by group
		// rather than by customer.
		return pdCostCenter.getInfoCollection(-1, false, costCenterGroupID);
	}
        
              @AbsTransactional(doCommit=true)
                public void storeAllCustomerBudgetUnits(long customerID, List<CustomerBudgetUnit> budgetUnits) throws ServerArchipelException {
                    pdCustomerBudgetUnit.storeAll(customerID, budgetUnits);
                }
             public boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitId, long activeAtDate) throws ServerArchipelException {
                 // The date arrives as a long and is converted before the check.
                 return pdCustomerBudgetDefinition.existsCustomerBudgetDefinition(customerID, budgetUnitId, ABSDateUtils.fromLongToDate(activeAtDate));
             }

             //find targetusage per budgetunit
            public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(long customerID, long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID) throws ServerArchipelException {
                     Date startDate=ABSDateUtils.fromLongToDate(startDateL);
                     Date validAtDate=ABSDateUtils.fromLongToDate(validAtDateL);
                     
                 // Both dates are converted from longs. -1L goes in the position just before the
                 // customer ID.
                 return customerService.getTargetUsagePerBudgetUnit(startDate, validAtDate, departmentID, budgetUnitID, webUserLanguageId, plantLanguageId, productID, sizeDefID, finishingMethodID,-1L,customerID);
             }
             @AbsTransactional(doCommit=true)
             public void updateTargetUsagesPerBudgetUnit(List <TargetUsagePerBudgetUnit> targetUsages) throws ServerArchipelException {
                 customerService.updateTargetUsagesPerBudgetUnit(targetUsages);
             }
                
              public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitHistory(TargetUsagePerBudgetUnit tubu) throws ServerArchipelException {
                 // The history is selected by five equality conditions: department link, budget
                 // unit, product, size definition and finishing method of the given target usage.
                 SelectionCriteria sc = new SelectionCriteria();
                 sc.addCondition("tubu.department_link_id", SelectionCriteria.EQUAL,tubu.getDepartment().getID(),9);
                 sc.addCondition("tubu.budgetunit_id", SelectionCriteria.EQUAL,tubu.getBudgetUnit().getID(),9);
                 sc.addCondition("tubu.product_id", SelectionCriteria.EQUAL,tubu.getProduct().getID(),9);
                 sc.addCondition("tubu.sizedefinition_id", SelectionCriteria.EQUAL,tubu.getSizeDefinition().getID(),9);
                 sc.addCondition("tubu.finishongmethod_id", SelectionCriteria.EQUAL,tubu.getFinishingMethod().getID(),9);
                  return  pdTargetUsagePerBudgetUnit.getCollection(sc);
             }
        
              public CustomerEfficiencyCheck getCustomerEfficiencyCheck(long customerID) throws ServerArchipelException {
                 return pdCustomerEfficiencyCheck.getCustomerEfficiencyCheck(customerID) ;
              }
              
              @AbsTransactional(doCommit=true)
              public void createOrStoreCustomerEfficiencyCheck (CustomerEfficiencyCheck customerEfficiencyCheck) throws ServerArchipelException {
                  pdCustomerEfficiencyCheck.CreateOrStoreCustomerEfficiencyCheck(customerEfficiencyCheck);
              }
                public ArrayList<PersistentObjectDesc> getProductsSizesFinishingMethodsFromSDL(long endDateL, long customerID, long productID,long sizeID ,long languageID) throws ServerArchipelException {
                    Date endDate=ABSDateUtils.fromLongToDate(endDateL);

                  // The end date arrives as a long and is converted before the active products are
                  // read from the SDL.
                  return pdTargetUsagePerBudgetUnit.getActiveProductsFromSDL(endDate,customerID,productID,sizeID,languageID);
                              }
                public SysUserProfile getSystemUserByEmployee(long employeeId, boolean checkMobileDevice) throws ServerArchipelException {
			return pdSysUserProfile.getSystemUserByEmployee(employeeId,checkMobileDevice);
		}
                public ArrayList <DTOBudgetProductsPerConsPoint> getPLPCBudgetProducts(long customerId, long distributionPointID, long departmentID,boolean countOnly) throws ServerArchipelException {
			return pdPLPCDistribPointNoBudget.getPLPCBudgetProducts(customerId,distributionPointID,departmentID,countOnly);
		}
                
                @AbsTransactional(doCommit = true)
                public void updatePLPCBudgetProducts(long distributionPointID, ArrayList <DTOBudgetProductsPerConsPoint>
                            dto) throws ServerArchipelException {
                            pdPLPCDistribPointNoBudget.updatePLPCBudgetProducts(distributionPointID, dto);
                        }
                
                public boolean existsContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException {
                    return pdContract.existsContractsWithOldScheduledEndDate(masterAgreementID, oldScheduledEndDateLong);
                }
                
                public boolean existsActiveContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong) throws ServerArchipelException {
                    return pdContract.existsActiveContractsWithOldScheduledEndDate(masterAgreementID, oldScheduledEndDateLong);
                }
                
                @AbsTransactional (doCommit=true)
                public long processCompliancyTemplateLines (CompliancyTemplate ct, List<CompliancyTemplateLine> ctlList) throws ServerArchipelException {
                    long returnId=-1;
                    
                    // A template with a positive ID is stored, and any other is created. The ID
                    // returned is read from the object after that call.
                    if (ct.getID()>0) {
                            pdCompliancyTemplate.store(ct);
                    } else {
                        pdCompliancyTemplate.create(ct);
                    }
                    returnId = ct.getID();
                    // replace all existing lines of the template with the given ones
                    pdCompliancyTemplateLine.removeAll(ct.getID());
                    // Each line is pointed at the template and created. An empty list leaves the
                    // template without lines, and a null list throws in the for-each loop.
                    for (CompliancyTemplateLine ctl : ctlList) {
                        ctl.setCompliancyTemplate(ct);
                        pdCompliancyTemplateLine.create(ctl);
                    }
                    return returnId;
                }
                
                
                public ArrayList<ContractAttribute> getContractAttributes(long compliancyTemplateID) throws ServerArchipelException {
                    return pdContractAttribute.getContractAttrCollection(compliancyTemplateID);
                }
                
                public ArrayList<CompliancyTemplateLine> getCompliancyTemplateLines(long parentId) throws ServerArchipelException {
                    ArrayList<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAllWithDetails(parentId);
                    // Each line's contract attribute is filled in place, so the returned lines
                    // carry full attribute data.
                    for (CompliancyTemplateLine ctl:ctlList) {
                        pdContractAttribute.loadInfo(ctl.getContractAttribute());
                    }
                    return ctlList;

                }
                
                 public ArrayList getYears(long customerId) throws ServerArchipelException {
			return pdCustomerMonth.getYears(customerId);
                    }     
                 public ArrayList <TargetUsagePerBudgetUnit>  getTargetUsagePerBudgetUnitForCustomer(long startDate, long customerId, long budgetUnitID) throws ServerArchipelException {
			return pdTargetUsagePerBudgetUnit.getTargetUsagePerBudgetUnitForCustomer(startDate, customerId, budgetUnitID);
		}
                  public boolean arePeriodsDefined() throws ServerArchipelException {
			return pdPeriod.arePeriodsDefined();
		}
                  
                public ArrayList getPeriodYears() throws ServerArchipelException {
                    return pdPeriod.getPeriodYears();
}       
                public ArrayList getPeriodsForYear(int year) throws ServerArchipelException {
                   return pdPeriod.getPeriodsForYear(year);
                }        
                public long generateUsageTargets(long customerId, long budgetUnitID,long targetUsageDate,int adjustmentPercentage,int periodType,int startYear, int endYear,int startMonth, int endMonth) throws ServerArchipelException {
                     // A log process job is created first, and its ID stays -1 when none is
                     // created. The session user's ID and the job ID go to the generation, and the
                     // job ID is returned.
                     long absLogProcessJobId=-1;                             
                    LogProcessJob logProcessJob=Main.getBean(LogProcessJob.class);
                    ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("GenerateTargetsBasedOnActualUsage");
                    AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
                    if (absLogProcessJob!=null) {
                        absLogProcessJobId=absLogProcessJob.getID();
                     }
                    pdTargetUsagePerBudgetUnit.generateUsageTargets(customerId,  budgetUnitID, targetUsageDate, adjustmentPercentage,periodType,startYear,endYear,startMonth,endMonth,getSession().getSysUserProfile().getID(),absLogProcessJobId);
                   return absLogProcessJobId;
                }            
                public long getPeriodStartDate(int year, int period) throws ServerArchipelException {
			// Converts the period dates from the persistence layer to longs for the caller. The
			// other period and customer-month date getters do the same.
			return ABSDateUtils.fromDateToLong(pdPeriod.getPeriodStartDate(year, period));
		}
                public long getCustomerNumberById(long customerID) throws ServerArchipelException {
                    return pdCustomer.getCustomerNumberById(customerID);
                }  
                          public long getPeriodEndDate(int year, int period) throws ServerArchipelException {
			return ABSDateUtils.fromDateToLong(pdPeriod.getPeriodEndDate(year, period));
		}       
                         public long getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException {
			return ABSDateUtils.fromDateToLong(pdCustomerMonth.getCustomerMonthEndDate(customerID, year, month));
                            }
                        public long getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException {
			return ABSDateUtils.fromDateToLong(pdCustomerMonth.getCustomerMonthStartDate(customerID, year, month));
		}        
                        
        public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long cpoID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException {
                return pdContractCustomer.getContractCustomerCollectionForCombo(cpoID, cpoStartDateLong, cpoEndDateLong);
            }  
        
        public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, long contractStartDateLong, long contractEndDateLong, List<Long> customerBUIDList) throws ServerArchipelException {
            // Both contract dates are converted before the available purchase orders are read.
            return pdContractPurchaseOrder.getAvailableContractPurchaseOrders(contractID, ABSDateUtils.fromLongToDate(contractStartDateLong), ABSDateUtils.fromLongToDate(contractEndDateLong), customerBUIDList);
        }
        public ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, long contractStartDateLong, long contractEndDateLong) throws ServerArchipelException {
            return pdContractPriceList.getAvailableContractPriceLists(contractID, ABSDateUtils.fromLongToDate(contractStartDateLong), ABSDateUtils.fromLongToDate(contractEndDateLong));
        }
        
        public ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID(long contractCustomerID) throws ServerArchipelException {
            return pdContractPOCustomer.getContractPurchaseOrdersForContractCustomerID(contractCustomerID);
        } 
        
        public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer cc) throws ServerArchipelException {
            return pdContractPurchaseOrder.getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(cc);
        }
        
        public ContractPOCustomer loadContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException {
            // The record is identified by the purchase-order ID together with the contract
            // customer. load fills it in place.
            ContractPOCustomer contractPOCustomer=new ContractPOCustomer(contractPurchaseOrderID);
            contractPOCustomer.setContractCustomer(new ContractCustomer(contractCustomerID));
            pdContractPOCustomer.load(contractPOCustomer);
            return contractPOCustomer;
        }
        
        @AbsTransactional(doCommit = true)
              public void deleteContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException {
                  pdContractPOCustomer.removeContractPOCustomer(contractPurchaseOrderID, contractCustomerID);
              }
              @AbsTransactional(doCommit = true)
              public void updateContractCustomer(ContractCustomer dto) throws ServerArchipelException {
                  pdContractCustomer.updateContractCustomer(dto);
                  
                  // Gain/loss data is created or stored only when it is attached to the contract
                  // customer.
                  if (dto.getContractCustomerGainLoss() != null) {
                                  pdContractCustomerGainLoss.createOrStoreContractCustomerGainLoss(dto.getContractCustomerGainLoss());
                              
                          }
                  
              }
             @AbsTransactional(doCommit = true) 
            public void processEndCustomerContract(CallbackObject pl, ContractCustomer contractCustomer, long dfEndDateLong, Competitor lostCompetitor, GainLostReason lostReason) throws ServerArchipelException {
                // A fresh bean is used per call, and it must be initialized before doProcess runs.
                ProcessEndCustomerContract processEndCustomerContract=Main.getBean(ProcessEndCustomerContract.class);
                processEndCustomerContract.initialize(pl, contractCustomer, dfEndDateLong, lostCompetitor, lostReason);
                processEndCustomerContract.doProcess();
            }
        
            public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractID, long customerID) throws ServerArchipelException {
		return pdPriceListPerCustomer.populatePriceListsPerContractTable(contractID, customerID);
	}
            public ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException {
		return pdPriceListPerCustomer.getAllPriceTypeAvailable();
            }
            public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo (long contractID, int priceType) throws ServerArchipelException {
		return pdGeneralPriceList.getAllGeneralPriceListForCombo(contractID, priceType);
	}
            
            
              @AbsTransactional(doCommit = true)
            public void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long newEndDateLong) throws ServerArchipelException {
		// Forwards the new end date as a long, without converting it.
		pdPriceListPerCustomer.updatePriceListsPerCustomersEndDate(priceListPerCustomerID, newEndDateLong);
	}
              public ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong, long contractID) throws ServerArchipelException {
		return pdContractCustomer.getAllActiveContractAs(customerID, ccStartDateLong, ccEndDateLong, contractID);
}


	public long externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID) throws ServerArchipelException  {
		// Creates a log process job and then a log file with the start timestamp as text. A
		// failure to create the log file is logged and skips the price export entirely. An
		// SQLException goes to the handler. Returns the job ID, which is -1 when no job was
		// created.
		int settingLogDestination = -1;
		long absLogProcessJobID = -1;
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(this.getSession().getCurrentBusinessUnit().getPlant());
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) absLogProcessJobID = absLogProcessJob.getID();
			try {
				//Initialisation of the logProcessing object
				logProcessing = new ScheduledProcessLogFile("Export External General Prices", String.valueOf(startTimestamp), null, 0, absLogProcessJobID, settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			// The price work runs only when the log file exists, because its part ID is passed to
			// the persistence call.
			if (logProcessing !=null) {
				absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
				pdGeneralPriceList.externalUpdatePrices(generalWashPriceListID, generalRentPriceListID, generalReplacementPriceListID, generalSalesPriceListID, generalWeightsPriceListID, generalRepairPriceListID, absLogProcessJobPartID);
			}
		} catch (SQLException e) {
			 ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}

	
	public long externalUpdatePrices(long customerID) throws ServerArchipelException  {
		// Same pattern as the general-price variant, but exports the prices of a single customer.
		int settingLogDestination = -1;
		long absLogProcessJobID = -1;
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(this.getSession().getCurrentBusinessUnit().getPlant());
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) absLogProcessJobID = absLogProcessJob.getID();
			try {
				//Initialisation of the logProcessing object
				logProcessing = new ScheduledProcessLogFile("Export External Customer Specific Prices", String.valueOf(startTimestamp), null, 0, absLogProcessJobID, settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			if (logProcessing !=null) {
				absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
				pdGeneralPriceList.externalUpdatePrices(customerID, absLogProcessJobPartID);
			}
		} catch (SQLException e) {
			 ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}
	
	public long importExternalPrices() throws ServerArchipelException  {
		// Same pattern as the export variants, but runs the import.
		int settingLogDestination = -1;
		long absLogProcessJobID = -1;
		long absLogProcessJobPartID = -1;
		ScheduledProcessLogFile logProcessing = null;
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		try {
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(this.getSession().getCurrentBusinessUnit().getPlant());
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ExternalPriceUpdate");
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) absLogProcessJobID = absLogProcessJob.getID();
			try {
				//Initialisation of the logProcessing object
				logProcessing = new ScheduledProcessLogFile("Import External Prices", String.valueOf(startTimestamp), null, 0, absLogProcessJobID, settingLogDestination, null);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			if (logProcessing !=null) {
				absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
				pdGeneralPriceList.importExternalPrices(absLogProcessJobPartID);
			}
		} catch (SQLException e) {
			 ExceptionHandlerServer.handle(e);
		}
		return absLogProcessJobID;
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void updateCustomerRentPriceCoefficient(long customerId, double coefficient) throws ServerArchipelException {
		// Forwards the coefficient unchanged to the persistence layer.
		pdCustomerRentPrice.updateCustomerRentPriceCoefficient(customerId, coefficient);
	}

	@Override
	public ContractBillingComments getContractBillingCommentsForIDAndType(long contractID, int type) throws ServerArchipelException {
		return pdContractBillingComments.getContractBillingCommentsForIDAndType(contractID, type);
	}

	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void enforceCustomerPrices(long customerID, ArrayList<? extends PersistentObject> priceList, @SuppressWarnings("rawtypes") Class poclass) throws ServerArchipelException {
		// The class of the price rows picks one of four kinds. For each kind, its future rows are
		// removed first and the given rows are then created or updated. Both steps go through
		// self(this) so each target's doCommit annotation applies. A class outside the four does
		// nothing.
		if (poclass.equals(CustomerPrepCharge.class)) {
			self(this).removeCustomerPrepChargeForFuture(customerID);
			self(this).createOrUpdateCustomerPrepChargePrice((ArrayList<CustomerPrepCharge>) priceList);
		} else if (poclass.equals(CustomerLabelLayoutPrice.class)) {
			self(this).removeCustomerLabelLayoutPriceForFuture(customerID);
			self(this).createOrUpdateCustomerLabelLayoutPricePrice((ArrayList<CustomerLabelLayoutPrice>) priceList);
		} else if (poclass.equals(CustomerCashDelayCharge.class)) {
			self(this).removeCustomerCashdDelayChargeForFuture(customerID);
			self(this).createOrUpdateCustomerCashDelayChargePrice((ArrayList<CustomerCashDelayCharge>) priceList);
		} else if (poclass.equals(CustomerExchangeCharge.class)) {
			self(this).removeCustomerExchangeChargeForFuture(customerID);
			self(this).createOrUpdateCustomerExchangeChargePrice((ArrayList<CustomerExchangeCharge>) priceList);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerPrepChargePrice(ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException {
		if (priceList == null) return;
		// Creates each price and, when that create hits a unique constraint, stores the price
		// instead. A null list returns without doing anything. The three methods below follow the
		// same pattern.
		for (CustomerPrepCharge price : priceList) {
			try {
				pdCustomerPrepCharge.create(price, true);
			} catch (UniqueConstrainedException uce) {
				pdCustomerPrepCharge.store(price);
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerPrepChargeForFuture(long customerID) throws ServerArchipelException {
		pdCustomerPrepCharge.removeCustomerPrepChargeForFuture(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerLabelLayoutPricePrice(ArrayList<CustomerLabelLayoutPrice> priceList) throws ServerArchipelException {
		if (priceList == null) return;
		for (CustomerLabelLayoutPrice price : priceList) {
			try {
				pdCustomerLabelLayoutPrice.create(price, true);
			} catch (UniqueConstrainedException uce) {
				pdCustomerLabelLayoutPrice.store(price);
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerLabelLayoutPriceForFuture(long customerID) throws ServerArchipelException {
		pdCustomerLabelLayoutPrice.removeCustomerLabelLayoutPriceForFuture(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerCashDelayChargePrice(ArrayList<CustomerCashDelayCharge> priceList) throws ServerArchipelException {
		if (priceList == null) return;
		for (CustomerCashDelayCharge price : priceList) {
			try {
				pdCustomerCashDelayCharge.create(price, true);
			} catch (UniqueConstrainedException uce) {
				pdCustomerCashDelayCharge.store(price);
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerCashdDelayChargeForFuture(long customerID) throws ServerArchipelException {
		pdCustomerCashDelayCharge.removeCustomerCashDelayChargeForFuture(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createOrUpdateCustomerExchangeChargePrice(ArrayList<CustomerExchangeCharge> priceList) throws ServerArchipelException {
		if (priceList == null) return;
		for (CustomerExchangeCharge price : priceList) {
			try {
				pdCustomerExchangeCharge.create(price, true);
			} catch (UniqueConstrainedException uce) {
				pdCustomerExchangeCharge.store(price);
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void removeCustomerExchangeChargeForFuture(long customerID) throws ServerArchipelException {
		pdCustomerExchangeCharge.removeCustomerExchangeChargeForFuture(customerID);
	}	
	
	@Override
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException {
		return pdContract.getActiveBillingOrAllInclusiveContractIDForCustomer(customerID);
	}

	@Override
	public HashMap<String,Integer> getComplianceRulesForContractAttribute(long contractID) throws ServerArchipelException {
		return pdContractCompliancy.getComplianceRulesForContractAttribute(contractID);
	}

	@Override
	public List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException {
		return pdDay.getDaysForPlantOperatingHours(plantID);
	}

	@Override
	public boolean isReturnSameContainer(long customerID) throws ServerArchipelException {
		return pdCustomer.isReturnSameContainer(customerID);
	}

	@Override
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForContractProductMisc(contractID, sc);
	}

	@Override
	public boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException {
		return pdCustomerBillingInfo.existsCustomerWithStatementLayout(fromLayoutID);
	}

	@Override
	public List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		return pdChain.getChainsForDebtorsForBusinessUnit(businessUnitID);
	}

	@Override
	public boolean isCustomerFullPaymentOnDelivery(long customerID) throws ServerArchipelException {
		return pdCustomer.isCustomerFullPaymentOnDelivery(customerID);
	}
	
	@AbsTransactional(doCommit = true)
	public  ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria sc) throws ServerArchipelException{
		return customerService.getWebUsersAndUpdateConvertedPassword(sc);
	}

	@Override
	public List<Day> getDeliveryDaysForCustomerAndDepartment(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		return pdCustomer.getDeliveryDaysForCustomerAndDepartment(customerID, departmentID, typeOfMerchandise);
	}

	@Override
	public long getWOCustomerRelatedID(Customer cust, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException{
		return customerService.getWOCustomerRelatedID(cust, productID, sizeDefinitionID, finishingMethodID);
	}
	
	@Override
	public ArrayList<ContractProduct> getAvailableContractProducts(long contractID) throws ServerArchipelException {
		return pdContractProduct.getAvailableContractProducts(contractID);
	}
	
	public ArrayList<ContractProduct> getAvailableContractProductsForCustomer(long customerID, long contractID, boolean allActive) throws ServerArchipelException {
		return pdProductListPerCustomer.getDummyContractProductsFromPLPC(customerID, contractID, allActive);
	}
	
	@Override
	public boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, long customerBudgetDefStartDate, long customerBudgetDefEndDate) throws ServerArchipelException {
		try {
			// Any ServerArchipelException is logged only, and false is returned.
			return pdCustomerBudgetDefInvoiceLineType.overlapCustomerBudgetInvLineType(customerBudgetDefID, ABSDateUtils.fromLongToDate(customerBudgetDefStartDate), ABSDateUtils.fromLongToDate(customerBudgetDefEndDate));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return false;
		}
	}
	
	@AbsTransactional(doCommit = true)
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException {
		// Enforcement is left to BudgetProtectionHelper, and the resulting customer budget
		// protection is returned.
		return Main.getBean(BudgetProtectionHelper.class).enforceCustomerBudgetProtection(customerID, contractComponentBgProtection);
	}
	
	@Override
	public boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException {
		return pdContractProductBilling.existsBillingForContractProduct(contractProductID);
	}

	@Override
	public CustomerActivities getCustomerActivityForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException {
		return pdCustomerActivities.getCustomerActivityForWeighingCategory(customerID, weighingCategoryID);
	}

	@Override
	public boolean existsCAIncludeNotActivityRelCharges(long customerID) throws ServerArchipelException {
		return pdCustomerActivities.existsCAIncludeNotActivityRelCharges(customerID);
	}

	@AbsTransactional(doCommit = true)
	public void setIncludeNotActivityRelCharges(long customerID, long activityID) throws ServerArchipelException {
		pdCustomerActivities.setIncludeNotActivityRelCharges(customerID, activityID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateLockerFeedScanDeliveryPoint(long customerId, boolean bLockerFeedScanning) throws ServerArchipelException {
		pdDeliveryPoint.updateLockerFeedScanDeliveryPoint(customerId, bLockerFeedScanning);
	}

	@Override
	public String getDistributionPointDesc(long dpId) throws ServerArchipelException {
		return pdDistributionPoint.getDistributionPointDesc(dpId);
	}

	@Override
	public DistributionPoint getDistributionPointInfo(long dpID) throws ServerArchipelException {
		return pdDistributionPoint.getInfo(dpID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void createMUASystemUser(long customerID) throws ServerArchipelException {
		customerService.createMUASystemUser(customerID);
	}

	@Override
	public boolean existsInvoicedNonGarmentMBYO(long rqaID) throws ServerArchipelException {
		return pdNonGarmentMBYO.existsInvoicedNonGarmentMBYO(rqaID);
	}

	@Override
    public CustomerExtraInfo getCustomerExtraInfo(long customerID) throws ServerArchipelException { 
		// Loads the extra info through the inherited genericLoad, keyed by the customer ID.
		return genericLoad(customerID, CustomerExtraInfo.class);
	}

	@Override
	public boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException {
		return pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(customerID);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void autoCreateCustChildObjects(Customer customer) throws ServerArchipelException {
		customerService.autoCreateCustChildObjects(customer);
	}

	public List<DTOCustomerInfo> getCustomersForSearch(String customerSearchName, long date, boolean pendingNotes) throws ServerArchipelException{
		return pdCustomer.getCustomersForSearch(customerSearchName, ABSDateUtils.fromLongToDate(date),pendingNotes );
	}

	public ArrayList<Customer> getCustomersForTemporaryAssignmentComboBox(long uniqueItemID) throws ServerArchipelException{
		return pdCustomer.getCustomersForTemporaryAssignmentComboBox(uniqueItemID);
	}
	
	@AbsTransactional(doCommit = true)
	public ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long customerNumber) throws ServerArchipelException {
		return pdErpIDialogFlexFields.getErpFlexFieldsForCustomer(customerNumber);
	}
	
	@AbsTransactional(doCommit = true)
	public void enforceCustomerBillingComment(CustomerBillingComment cbc) throws ServerArchipelException {
		customerService.enforceCustomerBillingComment(cbc);
	}
	
	@Override
	public CharacteristicPredefValue getDefaultValueForCharacteristicID(long characteristicID) throws ServerArchipelException {
		return pdCharacteristicPredefValue.getDefaultValueForCharacteristicID(characteristicID);
	}
	
	@Override
	public boolean existsPackingnoteForStopID(long stopID) throws ServerArchipelException {
		return pdStop.existsPackingnoteForStopID(stopID);
	}
	/**
	 * Returns a list with all stock count days for the customer with the
	 * given customer id.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Day> getAllStockCountDaysForCustomer(long customerID) throws ServerArchipelException {
		return pdStockCountSchedule.getAllStockCountDaysForCustomer(customerID);
	}

	/**
	 * Retrieve active departments for a customer ID.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNumberOfActiveDepartmentsForCustomerID(long customerID) throws ServerArchipelException {

		return pdDepartment.getNumberOfActiveDepartmentsForCustomerID(customerID);
	}

	/**
	 * Returns the number of active(not blacklisted) distribution points for the
	 * customer ID.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNumberOfActiveDistributionPointsForCustomerID(long customerID) throws ServerArchipelException {
		return pdDistributionPoint.getNumberOfActiveDistributionPointsForCustomerID(customerID);
	}

	/**
	 * Returns the number of transport delivery in scheme article for the
	 * customer ID.
	 * 
	 * @param customerID
	 * @return number of transport delivery in scheme article counts
	 * @throws ServerArchipelException
	 */
	public long getNumberOfTransportArticlesForCustomerID(long customerID) throws ServerArchipelException {
		return pdDistributionPoint.getNumberOfTransportArticlesForCustomerID(customerID);
	}

	/**
	 * Checks if the current customer with the given ID is active for the current
	 * date.
	 * 
	 * @param customerID
	 * @return true if the customer is not blacklisted or it is blacklisted but
	 *         the blacklist is past the current date
	 * @throws ServerArchipelException
	 */
	public boolean isCustomerActiveForCurrentDate(long customerID) throws ServerArchipelException {
		return pdCustomer.isCustomerActiveForCurrentDate(customerID);
	}

	/**
	 * Check for the combination of articles with articleMUACode with articles
	 * packing note name if there are articles with different measuring unit code
	 *
	 * @param customerID
	 * @param weighingCategoryID
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsUniqueCurtainsForCustomer(long weighingCategoryID, long customerID) throws ServerArchipelException {
		return pdWeighingCategoryPerCustomer.existsUniqueCurtainsForCustomer(weighingCategoryID, customerID);
	}

	/**
	 * Retrieve all custom settings for a customer ID.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<MUASettings> getMUASettingsForCustomer(long customerID) throws ServerArchipelException {

		return customerService.getMUASettingsForCustomer(customerID);
	}

	/**
	 * Retrieve MUACustomerSettings entity by MUASetting ID.
	 * 
	 * @param customerID
	 * @param muaSettingID
	 * @return
	 * @throws ServerArchipelException
	 */
	public MUASettings getMUACustomerSetting(long customerID, long muaSettingID) throws ServerArchipelException {

		return customerService.getMUACustomerSetting(customerID, muaSettingID);
	}

	/**
	 * Creates new MUASettings or updates the existing one passed in bean
	 * object.
	 * 
	 * @param customerID
	 * @param muaSetting
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void createOrStoreMUACustomerSetting(long customerID, MUASettings muaSetting) throws ServerArchipelException {

		customerService.createOrStoreMUACustomerSetting(customerID, muaSetting);
	}

	/**
	 * Creates a vertex service instance using vertex service code and retrieves
	 * the tax area result
	 * 
	 * @param customerId
	 * @param address
	 * @param country
	 * @return
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public List<DTOTaxAreaResult> getTaxAreaResult(long customerId, Address address, Country country) throws ServerArchipelException {

		// Gets the tax-area result from the VertexService bean. A MalformedURLException is
		// rethrown as a ServerArchipelException with an empty first argument and the original
		// message.
		try {
			VertexService vertexService = Main.getBean(VertexService.class);

			return vertexService.getTaxAreaResult(customerId, address, country);

		} catch (MalformedURLException noe) {
			throw new ServerArchipelException("", noe.getMessage());
		}
	}

	/**
	 * Returns the list of DEPARTMENT only for one customer, used in Batch Job -
	 * Importing Orders
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Department> getDepartmentsForInternalCalcAndBatchJob(long customerID) throws ServerArchipelException {

		return pdDepartment.getDepartmentsForInternalCalcAndBatchJob(customerID);
	}

	/**
	 * Checks if there is a configuration for the customer regarding the plant,
	 * department and activity that is being validated
	 * 
	 * @param validationIDs
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsPlantDeptPerCustAct(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {

		return pdPlantDeptPerCustAct.existsPlantDeptPerCustAct(validationIDs);
	}

	/**
	 * Gets the customer Billing info.
	 * 
	 * @param customerID
	 *            ID of the customer.
	 * @return the customer invoice base data according to the id.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public CustomerBillingInfo getCustomerBillingInfo(long customerID) throws ServerArchipelException {
		// Returns null when no billing info exists. Otherwise the invoice contact person is loaded
		// and attached.
		CustomerBillingInfo customerBillingInfo = new CustomerBillingInfo(customerID);
		try {
			pdCustomerBillingInfo.loadInfo(customerBillingInfo, false);
			customerBillingInfo.setContactPerson(getInvoiceContactPerson(customerID));
		} catch (NoDataFoundException e) {
			customerBillingInfo = null;
		}

		return customerBillingInfo;
	}

	/**
	 * Deletes compatibility configuration between plant department and customer
	 * activity
	 * 
	 * @param validationIDs
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void removePlantDeptPerCustActConfig(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException {

		customerService.removePlantDeptPerCustActConfig(validationIDs);
	}

	/**
	 * Updates the tax area ID for an address
	 * 
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void updateCleanedTaxAreaID(String taxAreaID, int confidenceIndicator, long addressID) throws ServerArchipelException {

		// Loads the existing tax-area row for the address first, then changes the tax area and
		// confidence indicator and stores it.
		AddressTaxArea addressTaxArea = new AddressTaxArea();
		addressTaxArea.setID(addressID);
		pdAddressTaxArea.loadInfo(addressTaxArea);

		addressTaxArea.setTaxAreaID(taxAreaID);
		addressTaxArea.setConfidenceIndicator(confidenceIndicator);
		pdAddressTaxArea.store(addressTaxArea);

	}

	@AbsTransactional(doCommit = true)
	public void insertCleanedTaxAreaID(String taxAreaID, int confidenceIndicator, long addressID) throws ServerArchipelException {

		// Builds a new row without loading anything and creates it. The update variant above needs
		// an existing row instead.
		AddressTaxArea addressTaxArea = createAddressTaxArea(taxAreaID, confidenceIndicator, addressID);

		pdAddressTaxArea.create(addressTaxArea);

	}

	public AddressTaxArea createAddressTaxArea(String taxAreaID, int confidenceIndicator, long addressID) {
		// The address ID serves as the object's ID, so the row is keyed by its address.
		AddressTaxArea addressTaxArea = new AddressTaxArea();
		addressTaxArea.setID(addressID);
		addressTaxArea.setTaxAreaID(taxAreaID);
		addressTaxArea.setConfidenceIndicator(confidenceIndicator);
		return addressTaxArea;
	}

	@AbsTransactional(doCommit = true)
	public void updateCleanedTaxAreaIDLog(CallbackObject pl, String dialogCode, String taxAreaID, int confidenceIndicator, long addressID,
			boolean insertOperation) throws ServerArchipelException {

		// The logging proxy covers one unit of work. The insert or update variant is called
		// directly on this, a message naming the address and tax area is set, and the proxy is
		// ended in the finally block.
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		try {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "UpdateCleanedTaxAreaID", getSession(), true);
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(1);
			if (insertOperation) {
				insertCleanedTaxAreaID(taxAreaID, confidenceIndicator, addressID);
				proxyPL.setMessage("Address " + addressID + " has been inserted with tax area ID = " + taxAreaID);
			} else {
				updateCleanedTaxAreaID(taxAreaID, confidenceIndicator, addressID);
				proxyPL.setMessage("Address " + addressID + " has been updated with tax area ID = " + taxAreaID);
			}

		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}

	/**
	 * Checks if the given combination of processingBUID and internalBUID is
	 * allowed for the given customer and activity.
	 * 
	 * @param customerID
	 * @param activityID
	 * @param processingBUID
	 * @param internalBUID
	 * @param prevProcessingBUID
	 * @param prevInternalBUID
	 * @return boolean denoting whether the combination is allowed or not.
	 * @throws ServerArchipelException
	 */
	public boolean isCombinationAllowedForSameActivity(long customerID, long activityID, long processingBUID, long internalBUID, long prevProcessingBUID,
			long prevInternalBUID) throws ServerArchipelException {

		return pdCustomerActivities.isCombinationAllowedForSameActivity(customerID, activityID, processingBUID, internalBUID, prevProcessingBUID,
				prevInternalBUID);
	}

	public boolean existsCustomerInCustomerExtraInfo(long customerID) throws ServerArchipelException {

		return pdCustomerExtraInfo.existsCustomerInCustomerExtraInfo(customerID);
	}

	/**
	 * Will return the list of all the activities which customer speciality level
	 * between min and max values and customer processing bu is the buID passed
	 * in argument.
	 * 
	 * @param businessUnitID
	 * @param minCustomerNumber
	 * @param maxCustomerNumber
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Activity> getAllActivitiesForInternalProcessingBU(long businessUnitID, long minCustomerNumber, long maxCustomerNumber)
			throws ServerArchipelException {

		return pdActivity.getAllActivitiesForInternalProcessingBU(businessUnitID, minCustomerNumber, maxCustomerNumber);
	}

	public Map<Integer, List<DeliveryDay>> getDeliveryDaysForPLPC(long customerID) throws ServerArchipelException {

		return pdCustomer.getDeliveryDaysForPLPC(customerID);
	}

	@AbsTransactional(doCommit = true)
	public void updateStandardDeliveryPlantDepartmentToNull(long customerId, long plantId) throws ServerArchipelException {

		pdStandardDelivery.updateStandardDeliveryPlantDepartmentToNull(customerId, plantId);
	}

	/**
	 * Method will return a setting from table MUACustomerSettings for a given
	 * customer and setting name
	 * 
	 * @param customerID
	 * @param settingName
	 * @return setting from table MUACustomerSettings for a given customer and
	 *         setting name
	 * @throws ServerArchipelException
	 */
	public String getMuaCustomerSettingByName(long customerID, String settingName) throws ServerArchipelException {

		return pdMUACustomerSettings.getMuaCustomerSettingByName(customerID, settingName);
	}

	/**
	 * Returns the allowed customerDeliveryScheme for the specified customer.
	 * 
	 * @param customerID
	 * @param loadRouteStops
	 * @param deliveryDate
	 * @param plpcID
	 * @param onlyActiveCustomerDeliverySchemes
	 *            (do not add non active CDS to list)
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<DeliveryScheme> getAllowedCustomerDeliverySchemes(long customerID, boolean loadRouteStops, long deliveryDate, long plpcID,
			boolean onlyActiveCustomerDeliverySchemes) throws ServerArchipelException {

		// The delivery date arrives as a long and is converted before the allowed schemes are
		// read.
		return pdCustomerDeliveryScheme.getAllowedCustomerDeliverySchemes(customerID, loadRouteStops, ABSDateUtils.fromLongToDate(deliveryDate), plpcID,
				onlyActiveCustomerDeliverySchemes);

	}

	/**
	 * Marks as deleted the DeliveryPointImage objects found in list the
	 * argument.
	 * 
	 * @param deliveryPointImageList
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void deleteMultipleDeliveryPointImages(List<Long> deliveryPointImageList) throws ServerArchipelException {

		pdDeliveryPointImage.deleteMultipleDeliveryPointImages(deliveryPointImageList);
	}

	/**
	 * Fetches Variable Shortcut button info for the given list
	 * 
	 * @param list
	 * @return fetched list
	 * @throws ServerArchipelException
	 */
	public List<VariableServiceShortcutDetails> fillVSButtonInfo(List<VariableServiceShortcutDetails> list) throws ServerArchipelException {

		return customerService.fillVSButtonInfo(list);
	}

	/**
	 * Retrieves the day's description for the given ID.
	 * 
	 * @param dayID
	 *            day's ID
	 * @return day's description
	 * @throws ServerArchipelException
	 */
	public String getDayDescriptionForDay(long dayID) throws ServerArchipelException {
		return pdDay.getDayDescription(dayID);
	}

	/**
	 * Gets all the delivery point images for a given delivery point;
	 * 
	 * @param deliveryPointID
	 * @param onlyActive
	 * @return the delivery point images
	 * @throws ServerArchipelException
	 */
	public List<DeliveryPointImage> getAllDeliveryPointImages(long deliveryPointID, boolean onlyActive) throws ServerArchipelException {
		return pdDeliveryPointImage.getAllDeliveryPointsImages(deliveryPointID, onlyActive);
	}

	/**
	 * Returns the customer short info for the given customerID.
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public Customer getCustomerShortInfo(long customerID) throws ServerArchipelException {
		Customer customer = new Customer(customerID);
		// Fills the short info into a customer that holds only its ID.
		pdCustomer.loadCustomerShortInfo(customer);
		return customer;
	}

	public BusinessUnit getProcessingBUForCustomer(long customerID, boolean filterAllowedBUs) throws ServerArchipelException {
		return pdCustomerActivities.getProcessingBUForCustomer(customerID, filterAllowedBUs);
	}

	public long createCustomerExtraInfo(CustomerExtraInfo cei) throws ServerArchipelException {
		return pdCustomerExtraInfo.create(cei);

	}

	public boolean existsCustomerSpecialChargePrice(long customerID) throws ServerArchipelException {
		return pdCustomerSpecialChargePrice.existsCustomerSpecialChargePrice(customerID);
	}

	public boolean isBusinessUnitDefinedForUser(long systemUserID, long businessUnitID) throws ServerArchipelException {
		return pdBusinessUnitPerUserGroup.isBusinessUnitDefinedForUser(systemUserID, businessUnitID);
	}

	public ArrayList<Customer> getCustomersListForDebtor(long debtorID) throws ServerArchipelException {
		return pdCustomer.getCustomersListForDebtor(debtorID);

	}

	public ContactPerson getStatementContactPerson(long customerID) throws ServerArchipelException {
		return pdContactPerson.getStatementContactPerson(customerID);
	}

	@AbsTransactional(doCommit = true)
	public void updateRemarkOnDistributionPoint(boolean isPackingNoteRemark, long distrPointID, long depID, String remark, long endDate)
			throws ServerArchipelException {
		// The end date arrives as a long and is converted before the remark is updated.
		pdDistributionPoint.updateRemarkOnDistributionPoint(isPackingNoteRemark, distrPointID, depID, remark, ABSDateUtils.fromLongToDate(endDate));

	}

	@Override
	public ArrayList<NationalAccount> getNationalAccountsForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return pdNationalAccount.getCollection(sc);
	}

	public List<ProductListPerCustomer> getPLPCShortInfoForIDs(List<Long> plpcIDs) throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCShortInfoForIDs(plpcIDs);
	}

	public List<Long> getCustomerIDsFromNationalAccountsList(List<Long> nationalAccountIDsList) throws ServerArchipelException {
		return pdNationalAccount.getCustomerIDsFromNationalAccountsList(nationalAccountIDsList);
	}

	public List<Customer> getCustomersForProductConversionWizard(long buID, long marketSegmentID, long masterAccountID, long chainID, String partialName,
			long custNumber, List<Long> selectedBUsIDsList) throws ServerArchipelException {
		return pdCustomer.getCustomersForProductConversionWizard(buID, marketSegmentID, masterAccountID, chainID, partialName, custNumber, selectedBUsIDsList);
	}

    /**
     * Gathers the system settings used by the customer screen and returns them keyed by name.
     */
    public Map<String, SystemSettingMin> loadSystemSettingForCustomerScreen() throws ServerArchipelException {
        // Each key is the setting name that was read, so callers look up a setting by its own
        // name.
        Map<String, SystemSettingMin> systemSettingsMap = new HashMap<String, SystemSettingMin>();
        systemSettingsMap.put("SENDSTATEMENT", AppServer.getSystemSetting("SENDSTATEMENT"));
        systemSettingsMap.put("RESTOCKFEEDEFAULT", AppServer.getSystemSetting("RESTOCKFEEDEFAULT"));
        systemSettingsMap.put("GENERALPREPCHARGEDEFAULT", AppServer.getSystemSetting("GENERALPREPCHARGEDEFAULT"));
        systemSettingsMap.put("SOILCOUNT", AppServer.getSystemSetting("SOILCOUNT"));
        systemSettingsMap.put("CODEGARMENTSUNIQUELY", AppServer.getSystemSetting("CODEGARMENTSUNIQUELY"));
        systemSettingsMap.put("SWINGSUITDELIVERY", AppServer.getSystemSetting("SWINGSUITDELIVERY"));
        systemSettingsMap.put("REPAIRRENTED", AppServer.getSystemSetting("REPAIRRENTED"));
        systemSettingsMap.put("REPAIRCOG", AppServer.getSystemSetting("REPAIRCOG"));
        systemSettingsMap.put("CHARGEWASHFIRSTISSUE", AppServer.getSystemSetting("CHARGEWASHFIRSTISSUE"));
        systemSettingsMap.put("RETURNGARMENTS", AppServer.getSystemSetting("RETURNGARMENTS"));
        systemSettingsMap.put("DAYSNOPREPCHARGE", AppServer.getSystemSetting("DAYSNOPREPCHARGE"));
        systemSettingsMap.put("RETURNLINEN", AppServer.getSystemSetting("RETURNLINEN"));
        systemSettingsMap.put("STANDARDQTYDEFINITION", AppServer.getSystemSetting("STANDARDQTYDEFINITION"));
        systemSettingsMap.put("CORRECTSHORTAGES", AppServer.getSystemSetting("CORRECTSHORTAGES"));
        systemSettingsMap.put("CORRECTOVERDELIVERIES", AppServer.getSystemSetting("CORRECTOVERDELIVERIES"));
        systemSettingsMap.put("MINIMUMINVOICEAMOUNT", AppServer.getSystemSetting("MINIMUMINVOICEAMOUNT"));
        systemSettingsMap.put("SENDSTATEMENT", AppServer.getSystemSetting("SENDSTATEMENT"));
        systemSettingsMap.put("FINANCECHARGEDAYS", AppServer.getSystemSetting("FINANCECHARGEDAYS"));
        systemSettingsMap.put("FINANCECHARGEPUTON", AppServer.getSystemSetting("FINANCECHARGEPUTON"));
        systemSettingsMap.put("DELINQUENTAFTER", AppServer.getSystemSetting("DELINQUENTAFTER"));
        systemSettingsMap.put("CREDITLIMIT", AppServer.getSystemSetting("CREDITLIMIT"));
        systemSettingsMap.put("GARMENTRENTSPECIFICATION", AppServer.getSystemSetting("GARMENTRENTSPECIFICATION"));
        systemSettingsMap.put("PREPEMBLEMSPECIFICATION", AppServer.getSystemSetting("PREPEMBLEMSPECIFICATION"));
        systemSettingsMap.put("RENTSPECIFICATION1", AppServer.getSystemSetting("RENTSPECIFICATION1"));
        systemSettingsMap.put("RENTSPECIFICATION2", AppServer.getSystemSetting("RENTSPECIFICATION2"));
        systemSettingsMap.put("RENTSPECIFICATION3", AppServer.getSystemSetting("RENTSPECIFICATION3"));
        systemSettingsMap.put("RENTSPECIFICATION4", AppServer.getSystemSetting("RENTSPECIFICATION4"));
        systemSettingsMap.put("RENTSPECIFICATION5", AppServer.getSystemSetting("RENTSPECIFICATION5"));
        systemSettingsMap.put("RENTSPECIFICATION6", AppServer.getSystemSetting("RENTSPECIFICATION6"));
        systemSettingsMap.put("RENTSPECIFICATION7", AppServer.getSystemSetting("RENTSPECIFICATION7"));
        systemSettingsMap.put("USEBUNDLES", AppServer.getSystemSetting("USEBUNDLES"));
        systemSettingsMap.put("DEFAULTBULKDELIVERY", AppServer.getSystemSetting("DEFAULTBULKDELIVERY"));
        systemSettingsMap.put("SHOWONDELIVERYNOTE", AppServer.getSystemSetting("SHOWONDELIVERYNOTE"));
        systemSettingsMap.put("DEFAULTCUSTOMERNR", AppServer.getSystemSetting("DEFAULTCUSTOMERNR"));
        systemSettingsMap.put("INVOICEMETHOD", AppServer.getSystemSetting("INVOICEMETHOD"));
        systemSettingsMap.put("VATNUMBEROBLIGATED", AppServer.getSystemSetting("VATNUMBEROBLIGATED"));
        systemSettingsMap.put("SHOWREASONCODEOUTSCAN", AppServer.getSystemSetting("SHOWREASONCODEOUTSCAN"));
        systemSettingsMap.put("FLATRATEDTYPECHARGE", AppServer.getSystemSetting("FLATRATEDTYPECHARGE"));
        systemSettingsMap.put("CONSIGNMENTNOTELEVEL", AppServer.getSystemSetting("CONSIGNMENTNOTELEVEL"));
        systemSettingsMap.put("INSCANBASEDFORECAST", AppServer.getSystemSetting("INSCANBASEDFORECAST"));
        systemSettingsMap.put("CHARGERESIDUALVALUE", AppServer.getSystemSetting("CHARGERESIDUALVALUE"));
        systemSettingsMap.put("CHARGELOSSCHARGE", AppServer.getSystemSetting("CHARGELOSSCHARGE"));
        systemSettingsMap.put("DEPRECIATIONLOSSCHARGE", AppServer.getSystemSetting("DEPRECIATIONLOSSCHARGE"));
        systemSettingsMap.put("CHARGERESIDUALVALUENONGRM", AppServer.getSystemSetting("CHARGERESIDUALVALUENONGRM"));
        systemSettingsMap.put("CHARGELOSSCHARGENONGRM", AppServer.getSystemSetting("CHARGELOSSCHARGENONGRM"));
        systemSettingsMap.put("ALTERNATESORTING", AppServer.getSystemSetting("ALTERNATESORTING"));
        systemSettingsMap.put("ALLOWAUTOMATICSALES", AppServer.getSystemSetting("ALLOWAUTOMATICSALES"));
        systemSettingsMap.put("COGALLOWEDONLYPLPCEXT", AppServer.getSystemSetting("COGALLOWEDONLYPLPCEXT"));
        systemSettingsMap.put("COGPRICETABLECODE", AppServer.getSystemSetting("COGPRICETABLECODE"));
        systemSettingsMap.put("USEWEARERGARMENTSBUDGET", AppServer.getSystemSetting("USEWEARERGARMENTSBUDGET"));
        systemSettingsMap.put("INACTIVATECUSTOMER", AppServer.getSystemSetting("INACTIVATECUSTOMER"));
        systemSettingsMap.put("BANKINSTITUTION", AppServer.getSystemSetting("BANKINSTITUTION"));
        systemSettingsMap.put("BANKACCOUNTOBLIGATED", AppServer.getSystemSetting("BANKACCOUNTOBLIGATED"));
        systemSettingsMap.put("SEPAAUTHORIZATION", AppServer.getSystemSetting("SEPAAUTHORIZATION"));
        systemSettingsMap.put("SIGNATUREREQUIRED", AppServer.getSystemSetting("SIGNATUREREQUIRED"));
        systemSettingsMap.put("CONTRACTUSAGE", AppServer.getSystemSetting("CONTRACTUSAGE"));
        systemSettingsMap.put("DEBTORCHANGE", AppServer.getSystemSetting("DEBTORCHANGE"));
        systemSettingsMap.put("ARAGINGMETHOD", AppServer.getSystemSetting("ARAGINGMETHOD"));
        systemSettingsMap.put("INTERNALBUSINESSUNIT", AppServer.getSystemSetting("INTERNALBUSINESSUNIT"));
        systemSettingsMap.put("SETTLEMENTACTIVE", AppServer.getSystemSetting("SETTLEMENTACTIVE"));
        systemSettingsMap.put("ONETIMECHARGE", AppServer.getSystemSetting("ONETIMECHARGE"));
        systemSettingsMap.put("ALLOWCUSTLOCKERSHARING", AppServer.getSystemSetting("ALLOWCUSTLOCKERSHARING"));
        systemSettingsMap.put("RETURNRENTMAXWEEKS", AppServer.getSystemSetting("RETURNRENTMAXWEEKS"));
        systemSettingsMap.put("MINRENTMAXWEEKS", AppServer.getSystemSetting("MINRENTMAXWEEKS"));
        systemSettingsMap.put("PREWASHFORGARMENTS", AppServer.getSystemSetting("PREWASHFORGARMENTS"));
        systemSettingsMap.put("COMBINELOCKERGD", AppServer.getSystemSetting("COMBINELOCKERGD"));
        systemSettingsMap.put("INVOICESPECIALSCANS", AppServer.getSystemSetting("INVOICESPECIALSCANS"));
        systemSettingsMap.put("MAXORDERQTYWEBPDA", AppServer.getSystemSetting("MAXORDERQTYWEBPDA"));
        systemSettingsMap.put("DEFAULTUSEPRODSIZESURCH", AppServer.getSystemSetting("DEFAULTUSEPRODSIZESURCH"));
        systemSettingsMap.put("DEFCUSTOMERONSITEDELSCAN", AppServer.getSystemSetting("DEFCUSTOMERONSITEDELSCAN"));
        systemSettingsMap.put("TAXDEFINITION", AppServer.getSystemSetting("TAXDEFINITION"));
        systemSettingsMap.put("LINENDELIVERYSTABILIZER", AppServer.getSystemSetting("LINENDELIVERYSTABILIZER"));
        systemSettingsMap.put("SUPPRESSPRINTDELNOTE", AppServer.getSystemSetting("SUPPRESSPRINTDELNOTE"));
        systemSettingsMap.put("SUPPRESSPRINTDELNOTEBATCH", AppServer.getSystemSetting("SUPPRESSPRINTDELNOTEBATCH"));
        systemSettingsMap.put("SUPPRESSCOLDELNOTELINEN", AppServer.getSystemSetting("SUPPRESSCOLDELNOTELINEN"));
        systemSettingsMap.put("CHAINPERGENERALPRICELIST", AppServer.getSystemSetting("CHAINPERGENERALPRICELIST"));
        systemSettingsMap.put("DEFAULTCUSTOMERMIN", AppServer.getSystemSetting("DEFAULTCUSTOMERMIN"));
        systemSettingsMap.put("DEFAULTCUSTOMERMAX", AppServer.getSystemSetting("DEFAULTCUSTOMERMAX"));
        systemSettingsMap.put("COCDEFINITION", AppServer.getSystemSetting("COCDEFINITION"));
        systemSettingsMap.put("OUTREGISTRATION", AppServer.getSystemSetting("OUTREGISTRATION"));
        systemSettingsMap.put("CUSTOMERNREDITABLE", AppServer.getSystemSetting("CUSTOMERNREDITABLE"));
        systemSettingsMap.put("DISPLAYSTREET2", AppServer.getSystemSetting("DISPLAYSTREET2"));
        systemSettingsMap.put("DEFCONTRACTPERIOD", AppServer.getSystemSetting("DEFCONTRACTPERIOD"));
        systemSettingsMap.put("DEFPROLONGATIONPERIOD", AppServer.getSystemSetting("DEFPROLONGATIONPERIOD"));
        systemSettingsMap.put("DEFCANCELLATIONPERIOD", AppServer.getSystemSetting("DEFCANCELLATIONPERIOD"));
        systemSettingsMap.put("SORTBATCHINTERFACE", AppServer.getSystemSetting("SORTBATCHINTERFACE"));
        systemSettingsMap.put("CUSTOMERREMARKLENGTH", AppServer.getSystemSetting("CUSTOMERREMARKLENGTH"));
        systemSettingsMap.put("CUSTOMERNAMELENGTH", AppServer.getSystemSetting("CUSTOMERNAMELENGTH"));
        systemSettingsMap.put("ALLOWDUPLSALESPERSONCUST", AppServer.getSystemSetting("ALLOWDUPLSALESPERSONCUST"));
        systemSettingsMap.put("DEFAULTPAYMENTTYPE", AppServer.getSystemSetting("DEFAULTPAYMENTTYPE"));
        systemSettingsMap.put("USEPHONEFAXMASK", AppServer.getSystemSetting("USEPHONEFAXMASK"));
        systemSettingsMap.put("PHONEFAXLENGTH", AppServer.getSystemSetting("PHONEFAXLENGTH"));
        systemSettingsMap.put("USENATIONALPREFIX", AppServer.getSystemSetting("USENATIONALPREFIX"));
        systemSettingsMap.put("SHOWPHONEFAXMASK", AppServer.getSystemSetting("SHOWPHONEFAXMASK"));
        systemSettingsMap.put("VATNUMBERAUTOFILL", AppServer.getSystemSetting("VATNUMBERAUTOFILL"));
        systemSettingsMap.put("POSTALCODELOOKUP", AppServer.getSystemSetting("POSTALCODELOOKUP"));
        systemSettingsMap.put("CLIENTINVOICEDBASEDON", AppServer.getSystemSetting("CLIENTINVOICEDBASEDON"));
        systemSettingsMap.put("BILLINGTAB", AppServer.getSystemSetting("BILLINGTAB"));
        systemSettingsMap.put("OPTIMIZEDLOADPACKINGDOC", AppServer.getSystemSetting("OPTIMIZEDLOADPACKINGDOC"));
        systemSettingsMap.put("PASSWORDCOMPLEXITY", AppServer.getSystemSetting("PASSWORDCOMPLEXITY"));
        systemSettingsMap.put("MINPASSWLENGTH", AppServer.getSystemSetting("MINPASSWLENGTH"));
        systemSettingsMap.put("DEFAULTPASSWEXPIRATION", AppServer.getSystemSetting("DEFAULTPASSWEXPIRATION"));
        systemSettingsMap.put("INSURANCEDEFAULTS", AppServer.getSystemSetting("INSURANCEDEFAULTS"));
        systemSettingsMap.put("REPAIRSPECIFONINVOICE", AppServer.getSystemSetting("REPAIRSPECIFONINVOICE"));
        systemSettingsMap.put("DEFAULTREDUCEFACTOR", AppServer.getSystemSetting("DEFAULTREDUCEFACTOR"));
        systemSettingsMap.put("DEFPARTIALINVDELSALESNOTE", AppServer.getSystemSetting("DEFPARTIALINVDELSALESNOTE"));
        systemSettingsMap.put("AUTOSOILPERC", AppServer.getSystemSetting("AUTOSOILPERC"));
        systemSettingsMap.put("GALAXIELOSSFORPOOLWEBSERV", AppServer.getSystemSetting("GALAXIELOSSFORPOOLWEBSERV"));
        systemSettingsMap.put("AUTOCREATECUSTCHILDOBJECT", AppServer.getSystemSetting("AUTOCREATECUSTCHILDOBJECT"));
        systemSettingsMap.put("CONSIGNMENTNOTE", AppServer.getSystemSetting("CONSIGNMENTNOTE"));
        systemSettingsMap.put("LOCKERMANAGEMENTDEFAULT", AppServer.getSystemSetting("LOCKERMANAGEMENTDEFAULT"));
        systemSettingsMap.put("NOPREPCHARGE1STINVOICE", AppServer.getSystemSetting("NOPREPCHARGE1STINVOICE"));
        systemSettingsMap.put("NOEMBLEMCHARGE1STINVOICE", AppServer.getSystemSetting("NOEMBLEMCHARGE1STINVOICE"));
        systemSettingsMap.put("WEBWORKORDERRESERVATION", AppServer.getSystemSetting("WEBWORKORDERRESERVATION"));
        systemSettingsMap.put("CASHDELAYCHARGE", AppServer.getSystemSetting("CASHDELAYCHARGE"));
        systemSettingsMap.put("CASHDELAYCHARGEPRICE", AppServer.getSystemSetting("CASHDELAYCHARGEPRICE"));
        systemSettingsMap.put("GARMENTEXCHANGECHARGE", AppServer.getSystemSetting("GARMENTEXCHANGECHARGE"));
        systemSettingsMap.put("GARMENTEXCHANGECHRGEPRICE", AppServer.getSystemSetting("GARMENTEXCHANGECHRGEPRICE"));
        systemSettingsMap.put("CHARGELOSSFORPOOLITEMS", AppServer.getSystemSetting("CHARGELOSSFORPOOLITEMS"));
        systemSettingsMap.put("CHARGELOSSUNIQUEPOOLDAYS", AppServer.getSystemSetting("CHARGELOSSUNIQUEPOOLDAYS"));
        systemSettingsMap.put("CREDITCARDGATEWAY", AppServer.getSystemSetting("CREDITCARDGATEWAY"));
        systemSettingsMap.put("AUTOSOIL", AppServer.getSystemSetting("AUTOSOIL"));
        systemSettingsMap.put("WEBWORKORDERRESERVATION", AppServer.getSystemSetting("WEBWORKORDERRESERVATION"));
        systemSettingsMap.put("SPECIALCLIENTS", AppServer.getSystemSetting("SPECIALCLIENTS"));
        systemSettingsMap.put("DEFAULTEMAILDIRECTINVOICE", AppServer.getSystemSetting("DEFAULTEMAILDIRECTINVOICE"));
        systemSettingsMap.put("VERTEXADDRESSCLEANING", AppServer.getSystemSetting("VERTEXADDRESSCLEANING"));
        systemSettingsMap.put("VERTEXUPDATEADDRESS", AppServer.getSystemSetting("VERTEXUPDATEADDRESS"));
        systemSettingsMap.put("CLUSTEROBLIGATED", AppServer.getSystemSetting("CLUSTEROBLIGATED"));
        systemSettingsMap.put("LEGACY_CODE", AppServer.getSystemSetting("LEGACY_CODE"));
        return systemSettingsMap;
    }
	/**
	 * loads modules for customer screen
	 * 
	 * @return map telling for each module whether the application server has it
	 */
	public EnumMap<ABSModules, Boolean> loadModulesForCustomerScreen() throws ServerArchipelException {
		// The EnumMap holds only the modules listed here. For any other module, get returns null
		// rather than false.
		EnumMap<ABSModules, Boolean> moduleMap = new EnumMap<ABSModules, Boolean>(ABSModules.class);
		moduleMap.put(ABSModules.ROUTEASSISTANT, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANT));
		moduleMap.put(ABSModules.UHFREADER, AppServer.getInstance().hasModule(ABSModules.UHFREADER));
		moduleMap.put(ABSModules.CONTRACTPOSUBCONTRACTOR, AppServer.getInstance().hasModule(ABSModules.CONTRACTPOSUBCONTRACTOR));
		moduleMap.put(ABSModules.VERTEX, AppServer.getInstance().hasModule(ABSModules.VERTEX));
		moduleMap.put(ABSModules.VERTEXTAX, AppServer.getInstance().hasModule(ABSModules.VERTEXTAX));
		moduleMap.put(ABSModules.UNFCUSTOM, AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM));
		moduleMap.put(ABSModules.AUSCUSTOM, AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM));
		moduleMap.put(ABSModules.MOBILEAPPACCESSTEMPLATE, AppServer.getInstance().hasModule(ABSModules.MOBILEAPPACCESSTEMPLATE));
		moduleMap.put(ABSModules.BILLASSURE, AppServer.getInstance().hasModule(ABSModules.BILLASSURE));
		moduleMap.put(ABSModules.EXTENDEDCODEUNIQUECOG, AppServer.getInstance().hasModule(ABSModules.EXTENDEDCODEUNIQUECOG));
		moduleMap.put(ABSModules.CREDITCARDINTERFACE, AppServer.getInstance().hasModule(ABSModules.CREDITCARDINTERFACE));
		moduleMap.put(ABSModules.CREDITCARDCHARGESCHEDULE, AppServer.getInstance().hasModule(ABSModules.CREDITCARDCHARGESCHEDULE));
		moduleMap.put(ABSModules.PWBBASIS, AppServer.getInstance().hasModule(ABSModules.PWBBASIS));   
		moduleMap.put(ABSModules.LAUNDRYTECHNIX, AppServer.getInstance().hasModule(ABSModules.LAUNDRYTECHNIX));   
		moduleMap.put(ABSModules.RESIDENTDELNOTE, AppServer.getInstance().hasModule(ABSModules.RESIDENTDELNOTE));
		moduleMap.put(ABSModules.ROUTEASSISTANTEU, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTEU));
		moduleMap.put(ABSModules.POINTOFSALE, AppServer.getInstance().hasModule(ABSModules.POINTOFSALE));
		moduleMap.put(ABSModules.GARMENTEXCHANGECHARGE, AppServer.getInstance().hasModule(ABSModules.GARMENTEXCHANGECHARGE));
		moduleMap.put(ABSModules.TRADE, AppServer.getInstance().hasModule(ABSModules.TRADE));
		moduleMap.put(ABSModules.ONEOFFSPECIALSIZECHARGE, AppServer.getInstance().hasModule(ABSModules.ONEOFFSPECIALSIZECHARGE));
		moduleMap.put(ABSModules.RAS, AppServer.getInstance().hasModule(ABSModules.RAS));
		moduleMap.put(ABSModules.BUSINESSINTELLIGENCE, AppServer.getInstance().hasModule(ABSModules.BUSINESSINTELLIGENCE));
		moduleMap.put(ABSModules.ROUTEASSISTANTPDS, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTPDS));
		moduleMap.put(ABSModules.ROUTEASSISTANTANDROID, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTANDROID));
		moduleMap.put(ABSModules.BILLINGMETHOD6, AppServer.getInstance().hasModule(ABSModules.BILLINGMETHOD6));
		moduleMap.put(ABSModules.MERCHANDISEBUYOUTCHARGE, AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE));
		moduleMap.put(ABSModules.ROUTEASSISTANTSOILSCAN, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTSOILSCAN));
		moduleMap.put(ABSModules.ROUTEASSISTANTDELIVERYSCAN, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTDELIVERYSCAN));
		moduleMap.put(ABSModules.LINENDELIVERYSTABILIZER, AppServer.getInstance().hasModule(ABSModules.LINENDELIVERYSTABILIZER));
		moduleMap.put(ABSModules.KUA, AppServer.getInstance().hasModule(ABSModules.KUA));
		moduleMap.put(ABSModules.KNT, AppServer.getInstance().hasModule(ABSModules.KNT));
		moduleMap.put(ABSModules.ASSISTEDSORTING, AppServer.getInstance().hasModule(ABSModules.ASSISTEDSORTING));
		moduleMap.put(ABSModules.SORTINGSYSTEM, AppServer.getInstance().hasModule(ABSModules.SORTINGSYSTEM));
		moduleMap.put(ABSModules.AMTSORT, AppServer.getInstance().hasModule(ABSModules.AMTSORT));
		moduleMap.put(ABSModules.IMAGECARE, AppServer.getInstance().hasModule(ABSModules.IMAGECARE));
		moduleMap.put(ABSModules.MASTERACCOUNTMANAGEMENT, AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT));
		moduleMap.put(ABSModules.INVOICEJOBS, AppServer.getInstance().hasModule(ABSModules.INVOICEJOBS));
		moduleMap.put(ABSModules.INVOICEPERACTIVITY, AppServer.getInstance().hasModule(ABSModules.INVOICEPERACTIVITY));
		moduleMap.put(ABSModules.CUSTOMERBILLINGLOG, AppServer.getInstance().hasModule(ABSModules.CUSTOMERBILLINGLOG));
		moduleMap.put(ABSModules.BDE, AppServer.getInstance().hasModule(ABSModules.BDE));
		moduleMap.put(ABSModules.ENVIRONMENTALSERVICES, AppServer.getInstance().hasModule(ABSModules.ENVIRONMENTALSERVICES));
		moduleMap.put(ABSModules.SCRUTINY, AppServer.getInstance().hasModule(ABSModules.SCRUTINY));
		moduleMap.put(ABSModules.CLEANROOMBATCHES, AppServer.getInstance().hasModule(ABSModules.CLEANROOMBATCHES));
		moduleMap.put(ABSModules.WEARERGARMENTSBUDGET, AppServer.getInstance().hasModule(ABSModules.WEARERGARMENTSBUDGET));
		moduleMap.put(ABSModules.WASHROOM, AppServer.getInstance().hasModule(ABSModules.WASHROOM));
		moduleMap.put(ABSModules.ZIPSALESEMPLOYEE, AppServer.getInstance().hasModule(ABSModules.ZIPSALESEMPLOYEE));
		moduleMap.put(ABSModules.BKLINTERNET, AppServer.getInstance().hasModule(ABSModules.BKLINTERNET));
		moduleMap.put(ABSModules.WEARERWEB, AppServer.getInstance().hasModule(ABSModules.WEARERWEB));
		moduleMap.put(ABSModules.LVMINTERNET, AppServer.getInstance().hasModule(ABSModules.LVMINTERNET));
		moduleMap.put(ABSModules.PWBINTERNET, AppServer.getInstance().hasModule(ABSModules.PWBINTERNET));
		moduleMap.put(ABSModules.SHIPMENTCHECKSCAN, AppServer.getInstance().hasModule(ABSModules.SHIPMENTCHECKSCAN));
		moduleMap.put(ABSModules.AVERAGEBASEDSTANDARDS, AppServer.getInstance().hasModule(ABSModules.AVERAGEBASEDSTANDARDS));
		moduleMap.put(ABSModules.MAG, AppServer.getInstance().hasModule(ABSModules.MAG));
		moduleMap.put(ABSModules.EXPORTDELNOTEINFO, AppServer.getInstance().hasModule(ABSModules.EXPORTDELNOTEINFO));
		moduleMap.put(ABSModules.PRINTTRANSPORTLABELSINADV, AppServer.getInstance().hasModule(ABSModules.PRINTTRANSPORTLABELSINADV));
		moduleMap.put(ABSModules.CRMINTERFACE, AppServer.getInstance().hasModule(ABSModules.CRMINTERFACE));
		moduleMap.put(ABSModules.POSTALCODE, AppServer.getInstance().hasModule(ABSModules.POSTALCODE));
		moduleMap.put(ABSModules.PHONEFAXVALIDATION, AppServer.getInstance().hasModule(ABSModules.PHONEFAXVALIDATION));
		moduleMap.put(ABSModules.BUDGETCONTROL, AppServer.getInstance().hasModule(ABSModules.BUDGETCONTROL));
		moduleMap.put(ABSModules.BUDGETCONTROLREALLOCATE, AppServer.getInstance().hasModule(ABSModules.BUDGETCONTROLREALLOCATE));
		moduleMap.put(ABSModules.VARIABLESERVICES, AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES));
		moduleMap.put(ABSModules.SERVICECOSTS, AppServer.getInstance().hasModule(ABSModules.SERVICECOSTS));
		moduleMap.put(ABSModules.DEPOSITSTOCK, AppServer.getInstance().hasModule(ABSModules.DEPOSITSTOCK));
		moduleMap.put(ABSModules.RENTONSTOCK, AppServer.getInstance().hasModule(ABSModules.RENTONSTOCK));
		moduleMap.put(ABSModules.CUSTOMEREFFICIENCYCHECK, AppServer.getInstance().hasModule(ABSModules.CUSTOMEREFFICIENCYCHECK));
		moduleMap.put(ABSModules.ORS, AppServer.getInstance().hasModule(ABSModules.ORS));
		moduleMap.put(ABSModules.PWBRENT, AppServer.getInstance().hasModule(ABSModules.PWBRENT));
		moduleMap.put(ABSModules.BM2EXCESS, AppServer.getInstance().hasModule(ABSModules.BM2EXCESS));
		moduleMap.put(ABSModules.BAGTAGS, AppServer.getInstance().hasModule(ABSModules.BAGTAGS));
		moduleMap.put(ABSModules.SICCODES, AppServer.getInstance().hasModule(ABSModules.SICCODES));
		moduleMap.put(ABSModules.GARMENTBATCHSORT, AppServer.getInstance().hasModule(ABSModules.GARMENTBATCHSORT));
		moduleMap.put(ABSModules.RENTBASEDONRETURNWEEKS, AppServer.getInstance().hasModule(ABSModules.RENTBASEDONRETURNWEEKS));
		moduleMap.put(ABSModules.CUSTOMERBONUS, AppServer.getInstance().hasModule(ABSModules.CUSTOMERBONUS));
		moduleMap.put(ABSModules.FAKT, AppServer.getInstance().hasModule(ABSModules.FAKT));
		moduleMap.put(ABSModules.WEBPLANNEDDATA, AppServer.getInstance().hasModule(ABSModules.WEBPLANNEDDATA));
		moduleMap.put(ABSModules.RESIDUALVALUEHISTORY, AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY));
		moduleMap.put(ABSModules.FLEXFIELDS, AppServer.getInstance().hasModule(ABSModules.FLEXFIELDS));
		moduleMap.put(ABSModules.LINENSMOOTHENER, AppServer.getInstance().hasModule(ABSModules.LINENSMOOTHENER));
		moduleMap.put(ABSModules.DOWNPAYMENTS, AppServer.getInstance().hasModule(ABSModules.DOWNPAYMENTS));
		moduleMap.put(ABSModules.WEBORDERSUPERVISORAPPROVAL, AppServer.getInstance().hasModule(ABSModules.WEBORDERSUPERVISORAPPROVAL));
		moduleMap.put(ABSModules.WS_FULLPAYMENTONDELIVERY, AppServer.getInstance().hasModule(ABSModules.WS_FULLPAYMENTONDELIVERY));
		moduleMap.put(ABSModules.BUDGETPROTECTION, AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION));
		moduleMap.put(ABSModules.CUSTOMGARMENTCHARGE, AppServer.getInstance().hasModule(ABSModules.CUSTOMGARMENTCHARGE));
		moduleMap.put(ABSModules.CHARGESPECIALSIZE, AppServer.getInstance().hasModule(ABSModules.CHARGESPECIALSIZE));
		moduleMap.put(ABSModules.GARMENTASSISTANT, AppServer.getInstance().hasModule(ABSModules.GARMENTASSISTANT));
		moduleMap.put(ABSModules.GASALOCKERFEEDING, AppServer.getInstance().hasModule(ABSModules.GASALOCKERFEEDING));
		moduleMap.put(ABSModules.GALAXIE, AppServer.getInstance().hasModule(ABSModules.GALAXIE));
		moduleMap.put(ABSModules.MYUNIFORMASSISTANT, AppServer.getInstance().hasModule(ABSModules.MYUNIFORMASSISTANT));
		moduleMap.put(ABSModules.CONTRACTMANAGEMENT, AppServer.getInstance().hasModule(ABSModules.CONTRACTMANAGEMENT));
		moduleMap.put(ABSModules.GUARANTEEDMINIMUMDELIVERY, AppServer.getInstance().hasModule(ABSModules.GUARANTEEDMINIMUMDELIVERY));
		moduleMap.put(ABSModules.ACHAUTOPAYMENT, AppServer.getInstance().hasModule(ABSModules.ACHAUTOPAYMENT));
		moduleMap.put(ABSModules.EDIFAKTLGR, AppServer.getInstance().hasModule(ABSModules.EDIFAKTLGR));
		return moduleMap;
	}

}
