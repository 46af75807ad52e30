package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerCoverPageInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerEDIInfo;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.pwb.IPDCustomerClientDelNoteRemark;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Business manager for customers.
 */
@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional //all methods by default use a writable transaction
public class CustomerMgr extends GenericManager implements ICustomerMgr
{   
	private IPDCustomer pdCustomer;
    private IPDCostCenter pdCostCenter;
	private IPDContactPerson pdContactPerson;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartment pdDepartment;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;
	private IPDPriceListPerCustomer pdPriceListPerCustomer;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDContractsPerCustomer pdContractsPerCustomer;
	private IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
	private IPDCustomerCoverPageInfo pdCustomerCoverPageInfo;
	private IPDCustomerEDIInfo pdCustomerEDIInfo;
	private IPDCustomerSurveyType pdCustomerSurveyType;
	private IPDCustomerClientDelNoteRemark pdCustomerClientDelNoteRemark;
	private IPDContractCustomer pdContractCustomer;
	private IPDStop pdStop;
	private IPDCustomerTransportArticle pdCustomerTransportArticle;
	
	/**
	 * Commits when the method ends, so the customer and all its children are written together.
	 */
	@AbsTransactional(doCommit=true)
	@Override
    public long addCustomer( CallbackObject pl, Customer customer, List deliveryPoints, List contactPersons, List contracts,  List invoiceAppendixes, CustomerCoverPageInfo coverPage,
    						 List surveyTypes, List clientDelNoteRemarks, CustomerEDIInfo customerEdiInfo, long lServiceStartDate, List specialCharges, boolean autoCreateErpObjects) throws ServerArchipelException
    {
        Date serviceStartDate = ABSDateUtils.fromLongToDate( lServiceStartDate );
		long id = 0;
		boolean hasCRM = AppServer.getInstance().hasModule(ABSModules.CRMINTERFACE);
		boolean hasErpIntegration = AppServer.getInstance().hasModule(ABSModules.ERPINTEGRATION);
		// Default children (delivery point, cost center, department, distribution point, standard
		// delivery) are skipped only for a customer arriving through ERP integration with a
		// positive transfer id.
		boolean allowAddDefaultDepartmentForNewCustomer= !hasErpIntegration || (hasErpIntegration && customer.getTransferId()<=0); 
		boolean hasMyUniformAssistant = AppServer.getInstance().hasModule(ABSModules.MYUNIFORMASSISTANT);
		boolean hasEDIFAKTOIO = AppServer.getInstance().hasModule(ABSModules.EDIFAKTOIO);
		int saveNr = 0;
		boolean saveTrue = false;
		int maxSaveNr = 1;
		if (hasCRM && allowAddDefaultDepartmentForNewCustomer) maxSaveNr = 10; // Only when CRM module is activated
		// The billing contact person is detached so the customer row is created without it. It is
		// marked as invoice contact only after all contact persons are stored.
		ContactPerson saveCP = null; // Contact person that needs to be saved as the Invoice Contact Person.
		if(customer.getCustomerBillingInfo()!=null && customer.getCustomerBillingInfo().getContactPerson()!=null)
		{
		  saveCP = customer.getCustomerBillingInfo().getContactPerson();
		  customer.getCustomerBillingInfo().setContactPerson(null);
		}

		// A budget protection flagged 'D' sets garment insurance to the fixed value. Otherwise the
		// insurance is calculated from the protection.
		if(hasBudgetProtection() && (customer.getCustomerBudgetProtection()!=null)) 
		{
			CustomerBudgetProtection customerBGProtection = customer.getCustomerBudgetProtection();
			if(customerBGProtection.getDbFlag()=='D')
				customer.setGarmentInsurance(11111111);
			else
				customer.setGarmentInsurance(Main.getBean(BudgetProtectionHelper.class).calculateCustomerGarmentInsuranceForBudgetProtection(customerBGProtection));
		}
		if(specialCharges != null) customer.setAllSpecialCharges(specialCharges);
		// Each unique-constraint failure rolls back, takes the first free customer number and
		// tries again. With CRM and default children allowed there are up to 10 attempts;
		// otherwise there is one, so the first failure goes straight to
		// ExceptionHandlerServer.handle.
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
			    // The failed insert is rolled back before the next number is tried.
			    Transaction.rollback();
			    if(saveNr != maxSaveNr)
			    {
			        long prevNumber = customer.getNumber();
			        customer.setNumber(pdCustomer.getFirstFreeCustomerNumberCRM());
			        if(customer.getDebtor() != null)
			        {
			            // The debtor follows the new number only if it shared the old customer
			            // number; a debtor with its own number keeps it.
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
        
		// Set before the child objects below, which read customer.getID(), for example the cost
		// center address lookup.
		customer.setID( id );
        
		if (hasErpIntegration && customer.getTransferId()>0)
		{
            ErpUtils erpUtils = Main.getBean(ErpUtils.class);
            erpUtils.updateSuccessfullyTransferredObject(customer.getTransferId(), 3);
		}

		if (null != coverPage)
		{
			coverPage.setCustomerID( id );
			pdCustomerCoverPageInfo.create( coverPage );
		}

		// When no delivery point is passed, a default "1" is created and added to the list. The
		// distribution point below then takes element 0, which is otherwise the first one passed.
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
		
        // The garment delivery days are appended as one more element to the linen delivery day
        // list, and the combined list becomes the default department's delivery days.
        ArrayList days = customer.getLinenDeliveryDays();
        days.add( customer.getGarmentDeliveryDays() );
		if (allowAddDefaultDepartmentForNewCustomer)
		{
			CostCenter cc = new CostCenter();
			cc.setCode("1");
			cc.setDescription( "-" );
			cc.setCustomer(customer);
		      // The cost center gets the customer's default invoice address only for split-invoice
		      // mode 2 or when EDIFAKTOIO is active.
		      if(customer.getSplitInvoices() == 2 ||hasEDIFAKTOIO)
		      {
                cc.setInvoiceAddress(pdCostCenter.getDefaultAddressForCostCenter(customer.getID()));
		      }
            pdCostCenter.create( cc );     
            // Unlinked cost centers are connected to the group only after the default cost center
            // exists, so it is included.
            if(customer.getSplitInvoices() == 4)
            {
                pdCostCenter.connectUnlinkedCostCentersToCostCenterGroup(customer.getID());
            }
            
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

			DistributionPoint dp = new DistributionPoint();
			dp.setDepartment(dep);
			dp.setDistributionPointNumber(1);
			dp.setDescription("-" );
			dp.setActive(true);
			// Both remark end dates are set to the maximum date, so the remarks are open-ended.
			dp.setPackRemarkEndDate(ABSDateUtils.getABSMaxDate());
			dp.setDeliverRemarkEndDate(ABSDateUtils.getABSMaxDate());
			dp.setDeliveryPoint((DeliveryPoint)deliveryPoints.get(0));
	        dp.setCostCenter(dep.getCostCenter());
	        if(hasBudgetProtection() && (customer.getCustomerBudgetProtection()!=null))
	        {
	        	CustomerBudgetProtection customerBGProtecton = customer.getCustomerBudgetProtection();
                DistribPointBgProtection dbgp = new DistribPointBgProtection();
                // Percentage settings become booleans: any percentage above 0.0 switches that
                // protection on.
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

			StandardDelivery sd = new StandardDelivery();
			sd.setDistributionPoint(dp);
			sd.setPlantDepartment(null);
			TransportArticle defaultTransportArticle=pdCustomerTransportArticle.getDefaultCustomerTransportArticle(customer.getID(),new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale())).getID());
			sd.setTransportArticle(defaultTransportArticle);
			sd.setSequenceNumber((byte)1);
			sd.setDeliverSterile(false);
			sd.setCleanReturn(false);
			sd.setGeneratingZeroLines(false);//no zero lines
			sd.setNumberOfTransportArticles((byte)1);
            sd.setCorrectShortages(customer.isCorrectShortages());
            sd.setCorrectOverDeliveries(customer.isCorrectOverDeliveries());
			// Factor 0 or below is kept as is. Factors 4 and 6 map to 2, and any other positive
			// factor to 1. For example, 6 becomes 2, 3 becomes 1 and 0 stays 0.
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
        // If reading the setting fails, the error is only logged and the setting stays false, so
        // no customer-specific price list is made.
        try
        {
            settingAllowCustomerSpecificPrice = AppServer.getBooleanSettingValue( "ALLOWCUSTSPECIFICPRICE");
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly( e, "Error getting SS BILLINGTAB" );
        }
        
		// With master account use 3 and an inheriting master, the master's price lists are loaded,
		// re-pointed to this customer and created again. This branch requires getMasterAccount()
		// to be non-null.
		if (customer.getUseMasterAccount() == 3 && pdCustomer.isMasterAccountInheritPriceList(customer.getMasterAccount().getID()))
		{
		  SelectionCriteria sc = new SelectionCriteria();
		  sc.addCondition("customer_id",1 ,customer.getMasterAccount().getID(),9);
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
			
			if (allPriceListsPerMarketSegment != null)
			{
			    boolean existsSpecialCharges = false;
			    if(specialCharges != null && !specialCharges.isEmpty() && customer.getMasterAccount() == null && settingAllowCustomerSpecificPrice)
			        existsSpecialCharges = true;
			    for(Iterator<PriceListPerMarketSegment> it = allPriceListsPerMarketSegment.iterator(); it.hasNext();)
		        {
		            PriceListPerMarketSegment plpms = (PriceListPerMarketSegment)it.next();
		            if(plpms.getCurrency().equals(customer.getCurrency()))
		            {
		                // Price lists with a different currency are skipped. Price type 10 is also
		                // left out when the customer brings its own special charges, because a
		                // special price list is added further down in that case.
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
                        // Each weekly scheme gets one entry per day. An entry carries the scheme's
                        // route stops whose route driving day is that day; stops flagged 'D' are
                        // dropped and the rest are flagged 'I'.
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
                                // Called once per scheme, even when its day list is empty.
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
				 // Every other invoice contact person of this customer is demoted, so saveCP ends
				 // up the only one.
				 if(contactP.isInvoiceContactPerson() && contactP.getID() != saveCP.getID())
				 {
					 contactP.setCustomer(new Customer(customer.getID()));
					 contactP.setInvoiceContactPerson(false);
					 pdContactPerson.store(contactP);
				 }
			}
		}
		
		//store contracts
		boolean useMasterAccountMan = AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT);
		// Contracts go to pdContractCustomer only when master account management is active and
		// contract usage is non-zero.
		if (!useMasterAccountMan) 
		    pdContractsPerCustomer.storeAll(id, contracts);
		else 
		{
		    if (customer.getContractUsage()==0)
		        pdContractsPerCustomer.storeAll(id, contracts);
		    else pdContractCustomer.storeAll(id,contracts);      
		}
		
		pdCustomerInvoiceAppendix.storeCustomerInvoiceAppendix(id,invoiceAppendixes);
        		
		pdCustomerSurveyType.storeAll(id,surveyTypes);
		
		pdCustomerClientDelNoteRemark.storeAll(id,clientDelNoteRemarks);
		
		if(settingAllowCustomerSpecificPrice && specialCharges != null && !specialCharges.isEmpty())
        {
            // The special price list is added only for a customer that has no master account and
            // no use mode 3, or that has use mode 3 and a master account.
            if((customer.getUseMasterAccount() != 3  && customer.getMasterAccount() == null)
                    || (customer.getUseMasterAccount() == 3  && customer.getMasterAccount() != null))
                pdCustomer.addCustomerSpecialPriceList(customer.getID());
        }
		
		if(customer.addCogPrice())
			pdCustomer.createCogPriceListPerCustomer(customer.getID());
		
		customer.setID( id );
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
		
		if(hasMyUniformAssistant && customer.getCustomerExtraInfo() != null && customer.getCustomerExtraInfo().isMyUniformAssistAllow())
            createMUASystemUser(customer.getID());
        
		return id;
    }
    
        /**
         * Read from the server on every call, so it always reflects the modules currently loaded.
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
		// Called through self(this) so each call goes through the proxy and runs in its own
		// transaction. If the update throws, no correction invoice is attempted.
		self(this).updateCustomerInformation(customer, updateInvFrequencyForCustomerActivities, deleteGDTransactions, updateArTransactions,
                paymentTermChanged, updatePLPDforPlannedData);
		
		self(this).createCorrectionInvoiceAfterUpdatingCustomer(customer,calledFromDialog);
	}
    
}
