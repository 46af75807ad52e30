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

/**
 * Spring service proxied by class (ScopedProxyMode.TARGET_CLASS), so callers get a subclass proxy
 * rather than an interface proxy. Methods that only return a call to a pd field add nothing beyond
 * that call.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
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
        // The no-argument overload differs from getTaxableCountry(long) only in passing -1L as the
        // country ID.
        return pdCountry.getTaxableCountry(-1L);
    }

    public Country getTaxableCountry(long countryID) throws ServerArchipelException {
        return pdCountry.getTaxableCountry(countryID);
    }

    //@pd.isCustomerProcessedByBusinessUnit
    public boolean isCustomerProcessedByBusinessUnit(long customerID, long businessUnitID)
            throws ServerArchipelException {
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
        // Same as getCustomerInfo(id, true), so a missing customer is always logged through this
        // overload.
        return this.getCustomerInfo(id, true);
    }

    public PersistentObject getCustomerInfoAndCustomerGeneral(long id) throws ServerArchipelException {
        // The cast holds because getCustomerInfo(long, boolean) always returns a Customer. It
        // loads with logging of a missing row turned on.
        Customer customer = (Customer) getCustomerInfo(id, true);

        // CustomerGeneral is keyed by the customer's ID and loaded with the same true flag before
        // being attached.
        CustomerGeneral customerGeneral = new CustomerGeneral(customer.getID());
        pdCustomerGeneral.loadInfo(customerGeneral, true);
        customer.setCustomerGeneral(customerGeneral);

        return customer;
    }

    //@pd.getCustomerInfo
    public PersistentObject getCustomerInfo(long id, boolean logNoDataFoundException)
            throws ServerArchipelException {
        // The ID is set before loadInfo because loadInfo fills the object for that ID.
        // logNoDataFoundException is passed straight through and controls only whether a missing
        // row is logged.
        Customer customer = new Customer();
        customer.setID(id);
        pdCustomer.loadInfo(customer, logNoDataFoundException);
        // The invoice address is optional. It is filled only when loadInfo set one, so callers
        // must handle a null invoice address.
        if (customer.getInvoiceAddress() != null)
            pdAddress.loadInfo(customer.getInvoiceAddress());
        // getDebtor() is dereferenced without a null check, so loadInfo must always leave a debtor
        // on the customer. Any existing billing info on the debtor is replaced by a fresh object
        // keyed by the debtor's ID, not the customer's.
        customer.getDebtor().setCustomerBillingInfo(
                new CustomerBillingInfo(customer.getDebtor().getID()));
        // This must run after the billing info is created on the line above; it fills only the
        // invoice contact person, looked up by debtor ID.
        customer.getDebtor().getCustomerBillingInfo().setContactPerson(
                pdContactPerson.getInvoiceContactPerson(customer.getDebtor().getID()));

        // Residential settings are loaded only when the PWBBASIS module is present on the
        // application server. Without it the customer is returned without them.
        boolean hasPwbBasis = AppServer.getInstance().hasModule(ABSModules.PWBBASIS);
        if (hasPwbBasis)
            pdCustomer.loadCustomerResidentialSettings(customer);

        // A customer that is its own master account keeps its current flag. Otherwise the
        // restriction flag is read for the master account's ID and set on the master account
        // object.
        if (!customer.isOwnMasterAccount())
            customer.getMasterAccount().setRestrictOnMAProducts(pdCustomer.isRestrictOnMAProducts(
                    customer.getMasterAccount().getID()));

        pdCustomer.loadCustomerGrades(customer);
        // Must come after loadInfo, which supplies the default business unit ID. The object is
        // then replaced by one carrying code and description. Like the debtor, getDefaultBU() is
        // used unchecked and must not be null.
        customer.setDefaultBU(pdBusinessUnit.getBusinessUnitCodeAndDesc(customer
                .getDefaultBU().getID()));
        return customer;
    }

}
