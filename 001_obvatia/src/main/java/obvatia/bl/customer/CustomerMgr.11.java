package obvatia.bl.customer;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.contract.IPDCompliancyTemplate;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractCustomerGainLoss;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerEfficiencycheck;
import obvatia.dal.customer.IPDCustomerMonth;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPLPCDistribPointNoBudget;
import obvatia.dal.customer.IPDPeriod;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTargetUsagePerBudgetUnit;
import obvatia.dal.garment.IPDCustomerBudgetUnit;
import obvatia.dal.garment.IPDWearer;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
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
           private IPDDistributionPoint pdDistributionPoint;
           private IPDCostCenter pdCostCenter;
           private IPDCostCenterGroup pdCostCenterGroup;
           private IPDCustomerActivities pdCustomerActivities;
           private IPDPriceListPerCustomer pdPriceListPerCustomer;
           private IPDCustomerMonth pdCustomerMonth;
           private IPDWearer pdWearer;
           private IPDProductListPerCustomer pdProductListPerCustomer;
           private IPDContractPurchaseOrder pdContractPurchaseOrder;
           private IPDContractCustomer pdContractCustomer;
           private IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
           private IPDCustomerBudgetUnit pdCustomerBudgetUnit;
           private IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;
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
           
           private IPDContractCustomerGainLoss pdContractCustomerGainLoss;
           
       /**
        * The work is done by a CostCenterSpecialChargeProcessor bean looked up on each call. This
        * method is marked to commit, so the processor's changes are committed with it.
        */
       @AbsTransactional(doCommit=true)
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList dto) throws ServerArchipelException {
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
		// allocationDate arrives as a long and is converted to Date before the lookup.
		return pdDistributionPoint.getAllActiveDistrPointsForCustWithAllocationStatus(customerID,stockCountScheduleId, ABSDateUtils.fromLongToDate(allocationDate));
	}
            public Wearer getWearerByAdminNumber(long customerNumber, String customerEmployeeNumber) throws ServerArchipelException {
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
		return pdCostCenter.getInfoCollection(-1, false, costCenterGroupID);
	}
        
              @AbsTransactional(doCommit=true)
                public void storeAllCustomerBudgetUnits(long customerID, List<CustomerBudgetUnit> budgetUnits) throws ServerArchipelException {
                    pdCustomerBudgetUnit.storeAll(customerID, budgetUnits);
                }
             public boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitId, long activeAtDate) throws ServerArchipelException {
                 // activeAtDate arrives as a long and is converted to Date before the check.
                 return pdCustomerBudgetDefinition.existsCustomerBudgetDefinition(customerID, budgetUnitId, ABSDateUtils.fromLongToDate(activeAtDate));
             }

             //find targetusage per budgetunit
            public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(long customerID, long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID) throws ServerArchipelException {
                     // The long dates are converted to java.sql.Date with ABSDateUtils before the
                     // call. -1L is passed as a fixed value ahead of customerID.
                     Date startDate=ABSDateUtils.fromLongToDate(startDateL);
                     Date validAtDate=ABSDateUtils.fromLongToDate(validAtDateL);
                     
                 return customerService.getTargetUsagePerBudgetUnit(startDate, validAtDate, departmentID, budgetUnitID, webUserLanguageId, plantLanguageId, productID, sizeDefID, finishingMethodID,-1L,customerID);
             }
             @AbsTransactional(doCommit=true)
             public void updateTargetUsagesPerBudgetUnit(List <TargetUsagePerBudgetUnit> targetUsages) throws ServerArchipelException {
                 customerService.updateTargetUsagesPerBudgetUnit(targetUsages);
             }
                
              /**
               * Returns every stored target usage that shares the department, budget unit,
               * product, size definition and finishing method of the given one. There is no date
               * condition, so all of its versions come back. All five references must be set on
               * tubu; a null one throws a NullPointerException before any query runs.
               */
              public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitHistory(TargetUsagePerBudgetUnit tubu) throws ServerArchipelException {
                 SelectionCriteria sc = new SelectionCriteria();
                 sc.addCondition("tubu.department_link_id", 1,tubu.getDepartment().getID(),9);
                 sc.addCondition("tubu.budgetunit_id", 1,tubu.getBudgetUnit().getID(),9);
                 sc.addCondition("tubu.product_id", 1,tubu.getProduct().getID(),9);
                 sc.addCondition("tubu.sizedefinition_id", 1,tubu.getSizeDefinition().getID(),9);
                 sc.addCondition("tubu.finishongmethod_id", 1,tubu.getFinishingMethod().getID(),9);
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
                    // The long end date is converted to java.sql.Date before the lookup.
                    Date endDate=ABSDateUtils.fromLongToDate(endDateL);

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
                
                /**
                 * Saving the template, removing its old lines and creating the new ones all happen
                 * in this one committed call. Returns the template ID.
                 */
                @AbsTransactional (doCommit=true)
                public long processCompliancyTemplateLines (CompliancyTemplate ct, List<CompliancyTemplateLine> ctlList) throws ServerArchipelException {
                    long returnId=-1;
                    
                    // An ID above zero marks a template that already exists and is stored. Zero or
                    // a negative ID creates a new one.
                    if (ct.getID()>0) {
                            pdCompliancyTemplate.store(ct);
                    } else {
                        pdCompliancyTemplate.create(ct);
                    }
                    // The ID is read from ct after create rather than taken from a return value.
                    // For a new template this depends on create setting the ID on the object;
                    // otherwise the lines below would be removed and linked under a non-positive
                    // ID.
                    returnId = ct.getID();
                    // replace all existing lines of the template with the given ones
                    pdCompliancyTemplateLine.removeAll(ct.getID());
                    // An empty list leaves the template with no lines. Every line is linked to ct
                    // before it is created, and lines are created afresh on each save rather than
                    // stored, so line IDs from earlier saves do not carry over.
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
                    // Each line's contract attribute is filled in place after the lines are
                    // loaded, which costs one extra load per line. Every returned line must carry
                    // a contract attribute.
                    ArrayList<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAllWithDetails(parentId);
                    for (CompliancyTemplateLine ctl:ctlList) {
                        pdContractAttribute.loadInfo(ctl.getContractAttribute());
                    }
                    return ctlList;

                }
                
                 public ArrayList getYears(long customerId) throws ServerArchipelException {
			return pdCustomerMonth.getYears(customerId);
                    }     
                 /**
                  * startDate is passed on as a long without conversion.
                  */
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
                /**
                 * Starts a log process job for target generation, then passes its ID and the
                 * current session user's ID to the generation call. The job ID is returned to the
                 * caller. It stays -1 when no job object was created, and generation still runs in
                 * that case.
                 */
                public long generateUsageTargets(long customerId, long budgetUnitID,long targetUsageDate,int adjustmentPercentage,int periodType,int startYear, int endYear,int startMonth, int endMonth) throws ServerArchipelException {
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
			// The period start date comes back as a Date and is returned as a long through
			// ABSDateUtils, the same conversion used for incoming long dates.
			return ABSDateUtils.fromDateToLong(pdPeriod.getPeriodStartDate(year, period));
		}
                public long getCustomerNumberById(long customerID) throws ServerArchipelException {
                    return pdCustomer.getCustomerNumberById(customerID);
                }  
                          public long getPeriodEndDate(int year, int period) throws ServerArchipelException {
			return ABSDateUtils.fromDateToLong(pdPeriod.getPeriodEndDate(year, period));
		}       
                         /**
                          * Month bounds depend on the customer, unlike the period bounds above,
                          * which take only a year and a period.
                          */
                         public long getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException {
			return ABSDateUtils.fromDateToLong(pdCustomerMonth.getCustomerMonthEndDate(customerID, year, month));
                            }
                        public long getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException {
			return ABSDateUtils.fromDateToLong(pdCustomerMonth.getCustomerMonthStartDate(customerID, year, month));
		}        
                        
        /**
         * Dates are passed on as longs here, unlike the purchase order and price list lookups
         * below, which convert them to Date first.
         */
        public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long cpoID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException {
                return pdContractCustomer.getContractCustomerCollectionForCombo(cpoID, cpoStartDateLong, cpoEndDateLong);
            }  
        
        /**
         * Both contract dates are converted to Date, and customerBUIDList is passed through as
         * given.
         */
        public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, long contractStartDateLong, long contractEndDateLong, List<Long> customerBUIDList) throws ServerArchipelException {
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
        
        /**
         * Builds a key object from the two IDs and lets load fill it in place. The returned object
         * is that same instance.
         */
        public ContractPOCustomer loadContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException {
            ContractPOCustomer contractPOCustomer=new ContractPOCustomer(contractPurchaseOrderID);
            contractPOCustomer.setContractCustomer(new ContractCustomer(contractCustomerID));
            pdContractPOCustomer.load(contractPOCustomer);
            return contractPOCustomer;
        }
        
        @AbsTransactional(doCommit = true)
              public void deleteContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException {
                  pdContractPOCustomer.removeContractPOCustomer(contractPurchaseOrderID, contractCustomerID);
              }
              /**
               * The contract customer is updated first. Its gain/loss record is created or stored
               * only when one is attached. Both writes belong to this one committed call.
               */
              @AbsTransactional(doCommit = true)
              public void updateContractCustomer(ContractCustomer dto) throws ServerArchipelException {
                  pdContractCustomer.updateContractCustomer(dto);
                  
                  // A contract customer without a gain/loss record is updated on its own, with no
                  // gain/loss write.
                  if (dto.getContractCustomerGainLoss() != null) {
                                  pdContractCustomerGainLoss.createOrStoreContractCustomerGainLoss(dto.getContractCustomerGainLoss());
                              
                          }
                  
              }
             @AbsTransactional(doCommit = true) 
            public void processEndCustomerContract(CallbackObject pl, ContractCustomer contractCustomer, long dfEndDateLong, Competitor lostCompetitor, GainLostReason lostReason) throws ServerArchipelException {
                // initialize hands over the inputs that doProcess works on, so it has to be called
                // first.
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
            
            
              /**
               * The new end date is passed on as a long without conversion.
               */
              @AbsTransactional(doCommit = true)
            public void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long newEndDateLong) throws ServerArchipelException {
		pdPriceListPerCustomer.updatePriceListsPerCustomersEndDate(priceListPerCustomerID, newEndDateLong);
	}
              public ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong, long contractID) throws ServerArchipelException {
		return pdContractCustomer.getAllActiveContractAs(customerID, ccStartDateLong, ccEndDateLong, contractID);
}

}
