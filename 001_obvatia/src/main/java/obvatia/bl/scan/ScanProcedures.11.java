package obvatia.bl.scan;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dto.DTORagInBatchMultiple;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses
{
	/**
	 * Rags the non-pool, pool and stock items that match the selection criteria.
	 * Every item is logged; the rag itself is only performed when the run is not a test run.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = false, propagation = AbsPropagation.REQUIRES_NEW)
	public void ragItemsInBatch (final CallbackObject progress, SelectionCriteria sc, 
			int settingLogDestination, long absLogProcessJobID, ArrayList stays)
	    throws ServerArchipelException
	{
		Transaction.startCaching(CacheManager.OBJECTS);
		
		boolean ragUnique = false;
		boolean ragNonUnique = false;
		// The default is a test run. Nothing is ragged unless the criteria explicitly set testRun
		// to false.
		boolean testRun = true;
		boolean ragNonPoolItems = false;
		boolean ragPoolItems = false;
		boolean ragStockItems = false;
		int poolType = 0;
		long customerStockRelatedID = -1;
        String stockRoomCode = null;
        String stockRoomName = null;
        String rowCode = null;
        String locationCode = null;
																	
		long minCustomerNo = -1;
		long maxCustomerNo = -1;
		long minDepartmentNo = -1;
		long maxDepartmentNo = -1;
		long minWearerNo = -1;
		long maxWearerNo = -1;
		long minWearerEmpNo = -1;
		long maxWearerEmpNo = -1;
		String minProductCode = null;
		String maxProductCode = null;
		String minSizeCode = null;
		String maxSizeCode = null;
		String minQualityGradeCode = null;
		String maxQualityGradeCode = null;
		Date minDate = null;
		Date maxDate = null;
		ReasonCode adjustmentReason = null;
		RagReason ragReason = null;

		boolean allCustomers = true;
		boolean allDepartments = true;
		boolean allWearers = true;
		boolean allWearerEmployments = true;
		boolean allProducts = true;
		boolean allSizes = true;
		boolean allQualityGrades = true;
		boolean allDates = true;
		
		UniqueItem uniqueItem = null;
		NonUniqueItem nonUniqueItem = null;
		Customer previousCustomer = null;
		Customer customer = null;
		Wearer wearer = null;
		Wearer previousWearer = null;
		long totalWearer = 0;
		long totalCustomer = 0;
		long totalNotRaggedWearer = 0;
		long totalNotRaggedCustomer = 0;
		
		Customer customerRelated = null;
		
		Flag flag = null;
        Date flagStartDate_StartDate = null;
        Date flagStartDate_EndDate = null;
        
        boolean createWearerGarmBudgetTrans = false;
        
        boolean includeAssigned = true;
        ArrayList assignedItems = null;
        ArrayList returnedItems = null;
        ArrayList notDeliveredItems = null;
        ArrayList invalidStayItems = null;
        boolean includeReturned = false;
        
        int settingRagInBatchStay = 0;
        
        try
        {
	        // If a setting cannot be read, the error is handled and the value stays 0. A value of
	        // 0 turns off both the stay-flag check and the extra log.
	        settingRagInBatchStay = AppServer.getInstance().getIntSettingValue(
	        		                    getSession().getCurrentBusinessUnit().getPlant(), "RAGINBATCHSTAY");
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        
        int settingRagInBatchExtraLog = 0;
        
        try
        {
	        settingRagInBatchExtraLog = AppServer.getInstance().getIntSettingValue(
	        		                    getSession().getCurrentBusinessUnit().getPlant(), "RAGINBATCHEXTRALOG");
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        
		// Options like testRun stay in the criteria and are copied into the copies used for the
		// queries. The rag-scope options are removed from the criteria, so only the relevant pass
		// adds its own flag back.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("testRun");
		if (co != null)
			testRun = ((Boolean) co.value).booleanValue();

		co = sc.getConditionForField("adjustmentReason");
		if (co != null)
			adjustmentReason = (ReasonCode) co.value;

		co = sc.getConditionForField("ragReason");
		if (co != null)
			ragReason = (RagReason) co.value;

		co = sc.getConditionForField("ragNonPoolItems");
		if (co != null)
		{
			ragNonPoolItems = ((Boolean) co.value).booleanValue();
			sc.removeCondition(co);
		}

		co = sc.getConditionForField("ragStockItems");
		if (co != null)
		{
			ragStockItems = ((Boolean) co.value).booleanValue();
			sc.removeCondition(co);
		}

		co = sc.getConditionForField("ragPoolItems");
		if (co != null)
		{
			ragPoolItems = ((Boolean) co.value).booleanValue();
			sc.removeCondition(co);

			co = sc.getConditionForField("poolType");
			if (co != null)
			{
				poolType = ((Integer) co.value).intValue();

				co = sc.getConditionForField("customerRelated");
				if (co != null)
				{
					customerRelated = (Customer) co.value;
					sc.removeCondition(co);
				}
			}
		}
		
		
		if (ragStockItems)
        {
		    co = sc.getConditionForField("customerStockRelatedID");
		    if (co != null)
		        customerStockRelatedID = ((Long) co.value).longValue();
		
            co = sc.getConditionForField("stockRoomCode");
            if (co != null)
                stockRoomCode = (String) co.value;
            
            co = sc.getConditionForField("stockRoomName");
            if (co != null)
                stockRoomName = (String) co.value;

            co = sc.getConditionForField("rowCode");
            if (co != null)
                rowCode = (String) co.value;

            co = sc.getConditionForField("locationCode");
            if (co != null)
                locationCode = (String) co.value;
        }
        
		co = sc.getConditionForField("uniqueness");
		if (co != null)
		{
			// Uniqueness 1 means unique only, 2 means non-unique only, and 3 means both. Any other
			// value, or no value, selects neither, and in that case the non-pool pass finds
			// nothing to rag.
			int uniqueness = ((Integer) co.value).intValue();
			sc.removeCondition(co);

			if (uniqueness == 1 || uniqueness == 3)
				ragUnique = true;

			if (uniqueness == 2 || uniqueness == 3)
				ragNonUnique = true;
		}
		co = sc.getConditionForField("minCustomerNo");
		if (co != null)
			minCustomerNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("maxCustomerNo");
		if (co != null)
			maxCustomerNo = ((Long) co.value).longValue();
		
		co = sc.getConditionForField("minDepartmentNo");
		if (co != null)
			minDepartmentNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("maxDepartmentNo");
		if (co != null)
			maxDepartmentNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("minWearerNo");
		if (co != null)
			minWearerNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("maxWearerNo");
		if (co != null)
			maxWearerNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("minWearerEmpNo");
		if (co != null)
			minWearerEmpNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("maxWearerEmpNo");
		if (co != null)
			maxWearerEmpNo = ((Long) co.value).longValue();

		co = sc.getConditionForField("minProductCode");
		if (co != null)
			minProductCode = (String) co.value;

		co = sc.getConditionForField("maxProductCode");
		if (co != null)
			maxProductCode = (String) co.value;

		co = sc.getConditionForField("minSizeCode");
		if (co != null)
			minSizeCode = (String) co.value;

		co = sc.getConditionForField("maxSizeCode");
		if (co != null)
			maxSizeCode = (String) co.value;

		co = sc.getConditionForField("minDate");
		if (co != null)
			minDate = (Date) co.value;

		co = sc.getConditionForField("maxDate");
		if (co != null)
			maxDate = (Date) co.value;

		co = sc.getConditionForField("minQualityGradeCode");
		if (co != null)
			minQualityGradeCode = (String) co.value;

		co = sc.getConditionForField("maxQualityGradeCode");
		if (co != null)
			maxQualityGradeCode = (String) co.value;

		co = sc.getConditionForField("flag");
		if (co != null)
			flag = (Flag) co.value;
		
        co = sc.getConditionForField("flagStartDate_StartDate");
        if (co != null)
            flagStartDate_StartDate = (Date) co.value;

        co = sc.getConditionForField("flagStartDate_EndDate");
        if (co != null)
            flagStartDate_EndDate = (Date) co.value;
        
        co = sc.getConditionForField("createWearerGarmBudgetTrans");
        if (co != null)
        {
            createWearerGarmBudgetTrans = ((Boolean) co.value).booleanValue();
            sc.removeCondition(co);
        }
        
        co = sc.getConditionForField("includeAssigned");
        if (co != null)
            includeAssigned = ((Boolean) co.value).booleanValue();
        
        co = sc.getConditionForField("includeReturned");
        if (co != null)
            includeReturned = ((Boolean) co.value).booleanValue();
		
		// A range filter counts as active only when its minimum is set. The maximum is not
		// checked.
		allCustomers = minCustomerNo == -1;
		allDepartments = minDepartmentNo == -1;
		allWearers = minWearerNo == -1;
		allWearerEmployments = minWearerEmpNo == -1;
		allProducts = minProductCode == null;
		allSizes = minSizeCode == null;
		allDates = minDate == null;
		allQualityGrades = minQualityGradeCode == null;
		
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		ScheduledProcessLogFile logProcessing = null;
		int nrRecords = 0;
		String name = "RagInBatch";
		String msg = "";
		// The log name gets a timestamp suffix, for example 20240105_14h30.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		
		try
		{
			proxyPL.startProcess();
			
			logProcessing = new ScheduledProcessLogFile(name, sdf.format(ABSCalendar.getInstance().getTime()), "",
					                         -1, absLogProcessJobID, settingLogDestination);
			
			// The labels are padded to 15 or 25 characters so that the values line up in columns
			// in the log.
			msg = ABSStringUtils.rightPad(res.getString("msgSPDateTime") + ":", 15, ' ') + 
			      new Timestamp(System.currentTimeMillis());
		    showMessage(proxyPL, logProcessing, msg, false);

		    msg = ABSStringUtils.rightPad(res.getString("msgSPUser") + ":", 15, ' ') + 
	    	      getSession().getSysUserProfile().getName();
	        showMessage(proxyPL, logProcessing, msg, false);
            
            msg = ABSStringUtils.rightPad(res.getString("msgSPTypeRun") + ":", 15, ' ') + 
            	  (testRun ? res.getString("msgSPTest") : res.getString("msgSPDefinitive"));
            showMessage(proxyPL, logProcessing, msg, false);

            msg = ABSStringUtils.rightPad(res.getString("msgSPRagFromCirc") + ":", 25, ' ') + 
			      ((ragNonPoolItems || ragPoolItems) ? "Y" : "N");
			showMessage(proxyPL, logProcessing, msg, false);

            msg = ABSStringUtils.rightPad(res.getString("msgSPRagStock") + ":", 25, ' ') + 
			      (ragStockItems ? "Y" : "N");
			showMessage(proxyPL, logProcessing, msg, false);
			
            msg = ABSStringUtils.rightPad(res.getString("msgStockRoom") + ":", 25, ' ') + 
            	  stockRoomCode + " " + stockRoomName;
            showMessage(proxyPL, logProcessing, msg, false);
            
            msg = ABSStringUtils.rightPad(res.getString("msgRowLocation") + ":", 25, ' ') + 
            	  rowCode + " / " + locationCode;
            showMessage(proxyPL, logProcessing, msg, false);
            
            String strC = ""; 
            if (ragPoolItems && customerRelated != null)
            	strC = customerRelated.getNumber() + " " + customerRelated.getName();
            else
            	if (allCustomers)
            		strC = res.getString("msgSPAll");
            	else
            		strC = minCustomerNo + " - " + maxCustomerNo;
        	msg = ABSStringUtils.rightPad(res.getString("msgSPCustomer") + ":", 15, ' ') + strC;
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = ABSStringUtils.rightPad(res.getString("msgSPDepartment") + ":", 15, ' ') + 
            		 (allDepartments ? res.getString("msgSPAll") : minDepartmentNo + " - " + maxDepartmentNo);
			showMessage(proxyPL, logProcessing, msg, false);
			
			if (ragNonPoolItems)
			{
				msg = ABSStringUtils.rightPad(res.getString("msgSPWearer") + ":", 15, ' ') + 
        		 (allWearers ? res.getString("msgSPAll") : minWearerNo + " - " + maxWearerNo);
				showMessage(proxyPL, logProcessing, msg, false);
				
				msg = ABSStringUtils.rightPad(res.getString("msgSPWearerEmp") + ":", 15, ' ') + 
						(allWearerEmployments ? res.getString("msgSPAll") : minWearerEmpNo + " - " + maxWearerEmpNo);
				showMessage(proxyPL, logProcessing, msg, false);
			}
			
			msg = ABSStringUtils.rightPad(res.getString("msgSPProduct") + ":", 15, ' ') + 
					(allProducts ? res.getString("msgSPAll") : minProductCode + " - " + maxProductCode);
			showMessage(proxyPL, logProcessing, msg, false);
			

			msg = ABSStringUtils.rightPad(res.getString("msgSPSize") + ":", 15, ' ') + 
					(allSizes ? res.getString("msgSPAll") : minSizeCode + " - " + maxSizeCode);
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = ABSStringUtils.rightPad(res.getString("msgQualityGrade") + ":", 15, ' ') + 
					(allQualityGrades ? res.getString("msgSPAll") : minQualityGradeCode + " - " + maxQualityGradeCode);
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("msgSPEndContr") + ": " + 
		     		(allDates ? res.getString("msgSPAll") :
						           ABSDateUtils.getDefaultDateFormat().format(minDate) + " - " +
						           ABSDateUtils.getDefaultDateFormat().format(maxDate));
			showMessage(proxyPL, logProcessing, msg, false);
			
			msg = res.getString("msgSPForFlag") + ": " + 
		                (flag == null ? res.getString("msgSPAll") :
		                	              flag.getCode() + " " + 
		                                  (flag.getDescription(getSession().getCurrentLanguage()) != null ? 
		                                	flag.getDescription(getSession().getCurrentLanguage()).getDescription() : "") +
		                                  ", " + res.getString("msgSPForFlagStartDate") + 
		                                  ABSDateUtils.getDefaultDateFormat().format(flagStartDate_StartDate) + 
		                                  " - " + ABSDateUtils.getDefaultDateFormat().format(flagStartDate_EndDate));
			showMessage(proxyPL, logProcessing, msg, false);
			
			if (ragNonPoolItems)
			{
				msg = res.getString("msgSPRagFromCirc") + " " + res.getString("msgSPRagNonPool");
				showMessage(proxyPL, logProcessing, msg, false);
				
				if (ragUnique && (!ragNonUnique))
				{
					msg = res.getString("lblRagFrom") + " " + res.getString("rbUnique");
					showMessage(proxyPL, logProcessing, msg, false);
				}
				else if ((!ragUnique) && ragNonUnique)
				{
					msg = res.getString("lblRagFrom") + " " + res.getString("rbNonUnique");
					showMessage(proxyPL, logProcessing, msg, false);
				}				
				else
				{
					msg = res.getString("lblRagFrom") + " " + res.getString("rbUniqueAndNot");
					showMessage(proxyPL, logProcessing, msg, false);
				}
				SelectionCriteria scInCirculation = (SelectionCriteria) sc.makeCopy();
				scInCirculation.addCondition("ragNonPoolItems", 1, Boolean.TRUE, 9);
				ArrayList allUniqueItemsToRag = null;
				if (ragUnique)
				{
					msg = res.getString("msgPleaseWaitUnique");
					showMessage(proxyPL, logProcessing, msg, false);
					allUniqueItemsToRag = self(this).innerGetUniqueItemsToRag(scInCirculation);
				}
				ArrayList allNonUniqueItemsToRag = null;
				
				if (ragNonUnique)
				{
					msg = res.getString("msgPleaseWaitNUnique");
					showMessage(proxyPL, logProcessing, msg, false);
					allNonUniqueItemsToRag = self(this).innerGetNonUniqueItemsToRag(scInCirculation);
				}

				msg = res.getString("msgStartPr");
				showMessage(proxyPL, logProcessing, msg, false);
				
				// Unique and non-unique items are merged into one list so that customer and wearer
				// totals can be printed with each change of customer and wearer. The per-wearer
				// grouping depends on that ordering.
				ArrayList mixedItemsToRag = mixArrays(allUniqueItemsToRag, allNonUniqueItemsToRag);
				// With no non-pool items, the method returns here and skips the pool and stock
				// passes entirely. The finally block still closes the progress listener and the
				// log.
				if (mixedItemsToRag == null)
					return;
				Iterator it = mixedItemsToRag.iterator();
				
				ArrayList<DTORagInBatchMultiple> dtoRagMultiList = new ArrayList<>();
				
				while(it.hasNext())
				{
					Product crtProduct;
					SizeDefinition crtSizeDefinition;
					WearerEmployment crtWEmp;
					PersistentObject po = (PersistentObject) it.next();
					if (po instanceof UniqueItemNonPool)
					{
						uniqueItem = (UniqueItemNonPool) po;
						
						// A customer that has any rag reasons configured, checked with -1, only
						// allows the reasons on its own list. Customers with no list allow every
						// reason. Items that are blocked are skipped, and the warning is printed
						// once per run of consecutive items for the same customer.
						if (((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer() != null && 
						    pdCustomerRagReason.isCustomerRagReasonForCustomer(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getID(), -1) && 
						   !pdCustomerRagReason.isCustomerRagReasonForCustomer(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getID(), ragReason.getID()))
						{
							if (!((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().equals(previousCustomer))
							{ 
								msg = res.getString("msgRagReason") + " " + ragReason.getCode() + " " + res.getString("not allowed for customer") + " " + 
										((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getNumber() + ".";
								showMessage(proxyPL, logProcessing, msg, false);
							}
							// previousCustomer is updated here without printing a customer header.
							// So if the next allowed item belongs to this same customer, its
							// header and the previous customer's totals are not printed.
							previousCustomer = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer();							
							continue;
						}
												
                        pdUniqueItem.loadInfo(uniqueItem);
                        pdUniqueItem.loadSecondaryIDInfo(uniqueItem);
                        
                        pdProduct.loadInfo(uniqueItem.getProduct());
                        
						pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
						
						pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem, true, false);
						pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
						pdStatus.loadInfo(uniqueItem.getStatus());
						if (uniqueItem.getPrevStatus() !=  null)
							pdStatus.loadInfo(uniqueItem.getPrevStatus());
						
						pdStay.loadInfo(uniqueItem.getStay());
						if (uniqueItem.getPrevStay() != null)
							pdStay.loadInfo(uniqueItem.getPrevStay());
						
						// A new fixed-info object is attached before it is loaded. This gives the
						// line below a value for getEndDateFullRent.
						UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItem.getID());
						uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

                        pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());
                        
						nonUniqueItem =  null;
						
						crtProduct = uniqueItem.getProduct();
						crtSizeDefinition = uniqueItem.getSizeDefinition();
						crtWEmp = ((UniqueItemNonPool) uniqueItem).getWearerEmployment();

						customer = ((UniqueItemNonPool) uniqueItem).getCustomer();
					}
					else
					{
						uniqueItem = null;
						nonUniqueItem = (NonUniqueItem) po;
						crtProduct = nonUniqueItem.getWearerInventory().getProduct();
						crtSizeDefinition = nonUniqueItem.getWearerInventory().getSizeDefinition();
						crtWEmp = nonUniqueItem.getWearerInventory().getWearerEmployment();
						customer = nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer();

						if (customer != null && 
						    pdCustomerRagReason.isCustomerRagReasonForCustomer(customer.getID(), -1) && 
						   !pdCustomerRagReason.isCustomerRagReasonForCustomer(customer.getID(), ragReason.getID()))
						{
							if (!customer.equals(previousCustomer)) 
                            {
								msg = res.getString("msgRagReason") + " " + ragReason.getCode() + " " + res.getString("not allowed for customer") + 
									  " " + customer.getNumber() + ".";
								showMessage(proxyPL, logProcessing, msg, false);
							}
							previousCustomer = customer;							
							continue;
						}
					}
					wearer = crtWEmp.getWearer();
					
					// A null customer never starts a new customer block, except on the first item,
					// where previousCustomer is still null. On that first item, customer.getNumber
					// below would fail if the customer were null.
					if ((previousCustomer == null) || ((customer != null) && (!customer.equals(previousCustomer))))
					{
						// When the customer changes, the last wearer of the previous customer is
						// closed here, so the wearer block below only has to deal with wearer
						// changes inside the same customer.
						if (previousWearer != null)
						{
							msg = "    " + res.getString("msgSPTotalWearer") + " " + previousWearer.getWearerNumber() + " " + res.getString("msgSPRagged") + ": " + 
					                  totalWearer;
							if (settingRagInBatchExtraLog == 1)
								msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedWearer;
							showMessage(proxyPL, logProcessing, msg, false);
						}

						if (previousCustomer != null)
						{
	                        // Items that were skipped are only listed, and only added to the
	                        // customer's not-ragged total, when RAGINBATCHEXTRALOG is 1. With any
	                        // other value the lists are dropped without being printed.
	                        if (settingRagInBatchExtraLog == 1)
	                        {
	    						printAssignedItems(assignedItems, proxyPL, logProcessing);
                                if (assignedItems != null)
                                    totalNotRaggedCustomer += assignedItems.size();
	    						assignedItems = null;
	    						printReturnedItems(returnedItems, proxyPL, logProcessing);
                                if (returnedItems != null)
                                    totalNotRaggedCustomer += returnedItems.size();
	    						returnedItems = null;
	    						printNotDeliveredItems(notDeliveredItems, proxyPL, logProcessing);
                                if (notDeliveredItems != null)
                                    totalNotRaggedCustomer += notDeliveredItems.size();
	    						notDeliveredItems = null;
                                printInvalidStayItems(invalidStayItems, proxyPL, logProcessing, true);
                                if (invalidStayItems != null)
                                    totalNotRaggedCustomer += invalidStayItems.size();
	    						invalidStayItems = null;
	                        }
	    					msg = res.getString("msgSPTotalCustomer") + " " + previousCustomer.getNumber() + " " + res.getString("msgSPRagged") + ": " + 
		                  		  totalCustomer;
	    					if (settingRagInBatchExtraLog == 1)
	    						msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedCustomer; 
			                
			                showMessage(proxyPL, logProcessing, msg, false);
						}

		                msg = res.getString("msgSPCustomer") + ": " + customer.getNumber() + " " +
			                  customer.getName();
						showMessage(proxyPL, logProcessing, msg, false);
						previousCustomer = customer;
						previousWearer = null;
						totalWearer = 0;
						totalNotRaggedWearer = 0;
						
						totalCustomer = 0;
						totalNotRaggedCustomer = 0;
					}
					
					{
						if ((previousWearer == null) || (!wearer.equals(previousWearer)))
						{
							if (previousWearer != null)
							{
								msg = "  " + res.getString("msgSPTotalWearer") + " " + previousWearer.getWearerNumber() + " " + res.getString("msgSPRagged") + ": " + 
				                      totalWearer;
								if (settingRagInBatchExtraLog == 1)
									msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedWearer;
				                showMessage(proxyPL, logProcessing, msg, false);
														
								totalWearer = 0;
								totalNotRaggedWearer = 0;
							}
							
	                        msg = "  " + res.getString("msgSPWearer") + ": " + wearer.getWearerNumber() + " " +
	                              wearer.getFullName();
	    					showMessage(proxyPL, logProcessing, msg, false);
	    					previousWearer = wearer;
						}
                        String productDesc = "";
                        if (crtProduct.getDescription(getSession().getCurrentLanguage()) != null)
                        	productDesc = crtProduct.getDescription(getSession().getCurrentLanguage()).getDescription();
                        
						boolean assigned = false;
						if (uniqueItem != null && uniqueItem.getStatus() != null)
						{
						    // An item with status "30" is held back only when assigned items are
						    // excluded. A held-back item is still passed to the batch, marked as
						    // assigned.
						    assigned = !includeAssigned && uniqueItem.getStatus().equals(getStatus("30"));
						}
						boolean returned = false;
                        if (uniqueItem != null && uniqueItem.getStatus() != null)
                        {
                        	// Status "70" works the same way, but here the default excludes
                        	// returned items, because includeReturned starts as false.
                        	returned = !includeReturned && uniqueItem.getStatus().equals(getStatus("70"));
                        }
						boolean notDelivered = uniqueItem != null && uniqueItem.isNotDelivered();
						boolean invalidStay = false;
						if (uniqueItem != null && uniqueItem.getStay() != null)
						{
						    // An explicit stays list takes priority over the setting. Only when no
						    // list is given, and RAGINBATCHSTAY is 1, does the stay's own
						    // isIncludedRagInBatch flag decide. An item with no stay is never
						    // counted as an invalid stay.
						    invalidStay = (stays != null && !stays.contains(uniqueItem.getStay()))
						                 || (settingRagInBatchStay == 1 && stays == null && !uniqueItem.getStay().isIncludedRagInBatch());
						}
						if (uniqueItem != null && uniqueItem instanceof UniqueItemNonPool)
						{
	                        // Not-delivered is checked before invalid stay, so an item that
	                        // matches both conditions is counted only once, in the not-delivered
	                        // list.
	                        if (!assigned && !returned)
	                        {
	                            if (notDelivered)
	                            {
	                                if (notDeliveredItems == null)
	                                    notDeliveredItems = new ArrayList();
	                                notDeliveredItems.add(uniqueItem);
	                                
	                                totalNotRaggedWearer++;
	                            }
	                            else
	                            {
	                                if (invalidStay)
	                                {
	                                    if (invalidStayItems == null)
	                                        invalidStayItems = new ArrayList();
	                                    invalidStayItems.add(uniqueItem);
	                                    
	                                    totalNotRaggedWearer++;
	                                }
	                                else
	                                {
		                                msg = "    " + ABSStringUtils.rightPad(uniqueItem.getPrimaryID(), 20, ' ') + " " + 
		                                	  ABSStringUtils.rightPad(crtProduct.getCode(), 8, ' ') + " " +
		                                	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
		        				              ABSStringUtils.rightPad(crtSizeDefinition.getCode(), 8, ' ') + " " +
		                                	  ABSDateUtils.getDefaultDateFormat().format(uniqueItem.getUniqueItemFixedInfo().getEndDateFullRent());
		
		                                totalWearer++;
		                                totalCustomer++;
	                                }
	                            }
	                        }
	                        else
	                        {
	                            if (assigned)
	                            {
	                                if (assignedItems == null)
	                                    assignedItems = new ArrayList();
	                                assignedItems.add(uniqueItem);
	                                
	                                totalNotRaggedWearer++;
	                            }
	                            if (returned)
	                            {
	                                if (returnedItems == null)
	                                    returnedItems = new ArrayList();
	                                returnedItems.add(uniqueItem);
	                                
	                                totalNotRaggedWearer++;
	                            }
	                        }						    
						}
						else
						{
	                        // Non-unique items have no primary ID, so that column is filled with
	                        // blanks. They are always counted as ragged, because the assigned,
	                        // returned, not-delivered and stay checks apply only to unique items.
	                        msg = "    " + ABSStringUtils.rightPad(" ", 20, ' ') + " " + 
		                    	  ABSStringUtils.rightPad(crtProduct.getCode(), 8, ' ') + " " +
		                    	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
			                      ABSStringUtils.rightPad(crtSizeDefinition.getCode(), 8, ' ');
	                        totalWearer++;
	                        totalCustomer++;
						}
						
						// In a definitive run, each item line is not printed here. It is handed
						// over inside the DTO, so the batch call below can log it together with
						// the outcome of the rag.
						if (!testRun)
						{						    
						    DTORagInBatchMultiple dtoRagMultiple = new DTORagInBatchMultiple(adjustmentReason,
	                                                                                         ragReason, 
	                                                                                         uniqueItem,
	                                                                                         nonUniqueItem,
	                                                                                         customer,
	                                                                                         createWearerGarmBudgetTrans,
	                                                                                         crtProduct,
	                                                                                         crtSizeDefinition,
	                                                                                         crtWEmp,
	                                                                                         assigned,
	                                                                                         returned,
	                                                                                         notDelivered,
	                                                                                         invalidStay,
	                                                                                         msg);
	                        
	                        dtoRagMultiList.add(dtoRagMultiple);
						}
						else
                        	showMessage(proxyPL, logProcessing, msg, false);
					}
				}

				long plantID = getSession().getCurrentBusinessUnit() == null ?
						         -1 :
						         getSession().getCurrentBusinessUnit().getPlant() == null ? 
			                             -1 : 
						                 getSession().getCurrentBusinessUnit().getPlant().getID();				
				// The auto flags 4, 7 and 16 are read for the current plant. When there is no
				// business unit or no plant, the plantID passed is -1.
				List<Flag> flagsFromCache = Arrays.asList(AppServer.getInstance().getAutoFlag(4, plantID),
	                                                      AppServer.getInstance().getAutoFlag(7, plantID),
	                                                      AppServer.getInstance().getAutoFlag(16, plantID));
                
				// Non-pool items are ragged in one batch after the loop has ended. Up to this
				// point no non-pool item has been changed, so a failure in the loop leaves the
				// batch unragged. The three auto flags are looked up once and passed in, so each
				// item does not look them up again.
				self(this).ragNonPoolItemsMulti(dtoRagMultiList, proxyPL, logProcessing, flagsFromCache);
				
				if (wearer != null)
				{
					msg = " " + res.getString("msgSPTotalWearer") + " " + wearer.getWearerNumber() + " " + res.getString("msgSPRagged") + ": " + 
	                  	  totalWearer;
					if (settingRagInBatchExtraLog == 1)
						msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedWearer;
					showMessage(proxyPL, logProcessing, msg, false);
				}
				if (customer != null)
				{
					// At the final customer total, the not-ragged count is reset and then rebuilt
					// only from the leftover lists. The per-wearer not-ragged counters are not
					// part of it.
					totalNotRaggedCustomer = 0;
                    if (settingRagInBatchExtraLog == 1)
                    {
                        printAssignedItems(assignedItems, proxyPL, logProcessing);
                        if (assignedItems != null)
                            totalNotRaggedCustomer += assignedItems.size();
                        assignedItems = null;
                        printReturnedItems(returnedItems, proxyPL, logProcessing);
                        if (returnedItems != null)
                            totalNotRaggedCustomer += returnedItems.size();
                        returnedItems = null;
                        printNotDeliveredItems(notDeliveredItems, proxyPL, logProcessing);
                        if (notDeliveredItems != null)
                            totalNotRaggedCustomer += notDeliveredItems.size();
                        notDeliveredItems = null;
                        printInvalidStayItems(invalidStayItems, proxyPL, logProcessing, true);
                        if (invalidStayItems != null)
                            totalNotRaggedCustomer += invalidStayItems.size();
                        invalidStayItems = null;
                    }
					msg = res.getString("msgSPTotalCustomer") + " " + customer.getNumber() + " " + res.getString("msgSPRagged") + ": " + 
		                  totalCustomer;
					if (settingRagInBatchExtraLog == 1)
						msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedCustomer;
	                
	                showMessage(proxyPL, logProcessing, msg, false);
				}
			}
			
			if (ragPoolItems)
			{
				// pool type 1 = generic pool, 2 = customer related pool, 3 = pool at customer
				msg = res.getString("msgSPRagFromCirc") + " " + 
				      res.getString(poolType == 1 ? 
				    	            "msgSPRagGenPool" :
				        	        (poolType == 2 ?
				        	        "msgSPRagCRPool" :
				        	        "msgSPRagAtCustPool"));

				showMessage(proxyPL, logProcessing, msg, false);

				msg = res.getString("lblRagFrom") + " " + res.getString("rbUnique");
				showMessage(proxyPL, logProcessing, msg, false);

				SelectionCriteria scInCirculation = (SelectionCriteria) sc.makeCopy();
				scInCirculation.addCondition("ragPoolItems", 1, Boolean.TRUE, 9);

				msg = res.getString("msgPleaseWaitUnique");
				showMessage(proxyPL, logProcessing, msg, false);

				ArrayList allUniqueItemsToRag = self(this).innerGetUniqueItemsToRag(scInCirculation);
                
				msg = res.getString("msgStartPr");
				showMessage(proxyPL, logProcessing, msg, false);

				// A null result ends the whole method, which skips the stock pass as well.
				if (allUniqueItemsToRag == null)
					return;
				Iterator it = allUniqueItemsToRag.iterator();
				
				long totalQty = 0;

                long plantID = getSession().getCurrentBusinessUnit() == null ?
                        -1 :
                        getSession().getCurrentBusinessUnit().getPlant() == null ? 
                            -1 : 
                            getSession().getCurrentBusinessUnit().getPlant().getID();				
				List<Flag> flagsFromCache = Arrays.asList(AppServer.getInstance().getAutoFlag(4, plantID),
                                                          AppServer.getInstance().getAutoFlag(7, plantID),
                                                          AppServer.getInstance().getAutoFlag(16, plantID));

                while(it.hasNext())
				{
					PersistentObject po = (PersistentObject) it.next();
					uniqueItem = (UniqueItemPool) po;
					
					// The distribution point is saved here because loading the last
					// distribution-point link can replace it on the item. It is put back straight
					// after that load.
					DistributionPoint savedDip = ((UniqueItemPool) uniqueItem).getDistributionPoint(); 
					
					// Pool type 3 uses the customer of the distribution point's department when
					// there is one. Otherwise, pool types 2 and 3 use the related customer. For
					// pool type 1, customer keeps the value from the earlier passes and is not
					// used in the checks.
					if (poolType == 3 && 
						   ((UniqueItemPool) uniqueItem).getDistributionPoint() != null)
						customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();
					else if (poolType == 2 || poolType == 3)
						customer = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
					
					if (poolType != 1 && 
						pdCustomerRagReason.isCustomerRagReasonForCustomer(customer.getID(), -1) && 
						!pdCustomerRagReason.isCustomerRagReasonForCustomer(customer.getID(), ragReason.getID()))
					{
						if (poolType != 1 && !customer.equals(previousCustomer)) 
						{
							msg = res.getString("msgRagReason") + " " + ragReason.getCode() + " " + res.getString("not allowed for customer") + 
								  " " + customer.getNumber() + ".";
							showMessage(proxyPL, logProcessing, msg, false);
						}
						previousCustomer = customer;							
						continue;
					}
					
                    pdUniqueItem.loadInfo(uniqueItem);
                    pdUniqueItem.loadSecondaryIDInfo(uniqueItem);
                    
                    if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null)
                        pdDistributionPoint.loadRelatedInfoLink(((UniqueItemPool) uniqueItem).getLastDistributionPointLink());
                    ((UniqueItemPool) uniqueItem).setDistributionPoint(savedDip);
                    
                    pdProduct.loadInfo(uniqueItem.getProduct());
                    
                	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
                	
					UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItem.getID());
					uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

                    pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());
                    
					Product crtProduct = uniqueItem.getProduct();
					SizeDefinition crtSizeDefinition = uniqueItem.getSizeDefinition();
					
					if (poolType != 1 && ((previousCustomer == null) || (!customer.equals(previousCustomer))))
					{
						if (previousCustomer != null)
						{
	                        if (settingRagInBatchExtraLog == 1)
	                        {
	        					printInvalidStayItems(invalidStayItems, proxyPL, logProcessing, false);
                                if (invalidStayItems != null)
                                    totalNotRaggedCustomer += invalidStayItems.size();
	        					invalidStayItems = null;
	                        }
	        				msg = res.getString("msgSPTotalCustomer") + " " + previousCustomer.getNumber() + " " + res.getString("msgSPRagged") + ": " + 
	        	            	  totalCustomer;
	        				if (settingRagInBatchExtraLog == 1)
	        					msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedCustomer;
	                        
	        				showMessage(proxyPL, logProcessing, msg, false);
						}
						
						msg = res.getString("msgSPCustomer") + ": " + customer.getNumber() + " " +
			                  customer.getName();
						showMessage(proxyPL, logProcessing, msg, false);
						previousCustomer = customer;
						totalCustomer = 0;
						totalNotRaggedCustomer = 0;
					}
					
                    String productDesc = "";
                    if (crtProduct.getDescription(getSession().getCurrentLanguage()) != null)
                    	productDesc = crtProduct.getDescription(getSession().getCurrentLanguage()).getDescription();

					boolean assigned = false;
					if (uniqueItem != null && uniqueItem.getStatus() != null)
					{
                        assigned = !includeAssigned && uniqueItem.getStatus().equals(getStatus("30"));
					}
					boolean returned = false;
                    if (uniqueItem != null && uniqueItem.getStatus() != null)
                    {
                    	returned = !includeReturned && uniqueItem.getStatus().equals(getStatus("70"));
                    }
					boolean notDelivered = uniqueItem != null && uniqueItem.isNotDelivered();
                    boolean invalidStay = false;
                    if (uniqueItem != null && uniqueItem.getStay() != null)
                    {
                        invalidStay = (stays != null && !stays.contains(uniqueItem.getStay()))
                                     || (settingRagInBatchStay == 1 && stays == null && !uniqueItem.getStay().isIncludedRagInBatch());
                    }
					// For pool items, the not-ragged cases are only collected and do not add to a
					// not-ragged counter. The "not ragged" totals here therefore count only
					// invalid stays.
					if (!assigned && !returned)
					{
						if (notDelivered)
						{
							if (notDeliveredItems == null)
								notDeliveredItems = new ArrayList();
							notDeliveredItems.add(uniqueItem);
						}
						else
						{
                            if (invalidStay)
                            {
                                if (invalidStayItems == null)
                                    invalidStayItems = new ArrayList();
                                invalidStayItems.add(uniqueItem);
                            }
                            else
                            {
		                        msg = "    " + ABSStringUtils.rightPad(uniqueItem.getPrimaryID(), 20, ' ') + " " + 
	                            	  ABSStringUtils.rightPad(crtProduct.getCode(), 8, ' ') + " " +
	                            	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
	                                  ABSStringUtils.rightPad(crtSizeDefinition.getCode(), 8, ' ');
		                        showMessage(proxyPL, logProcessing, msg, false);

		                        totalCustomer++;
                                totalQty++;
							}
						}
					}
					else
					{
						if (assigned)
						{
							if (assignedItems == null)
								assignedItems = new ArrayList();
							assignedItems.add(uniqueItem);
						}
						if (returned)
						{
							if (returnedItems == null)
								returnedItems = new ArrayList();
							returnedItems.add(uniqueItem);
						}
					}
					
					// Pool items are ragged one by one, inside the loop. Unlike the non-pool pass,
					// this happens even for items that are held back, with their flags passed
					// along.
					if (!testRun)
						self(this).ragPoolItems(adjustmentReason, ragReason, uniqueItem, assigned, returned, notDelivered,
							                invalidStay, flagsFromCache);

				}

				if (poolType != 1 && customer != null)
				{
					totalNotRaggedCustomer = 0;
                    if (settingRagInBatchExtraLog == 1)
                    {
                        printAssignedItems(assignedItems, proxyPL, logProcessing);
                        assignedItems = null;
                        printReturnedItems(returnedItems, proxyPL, logProcessing);
                        returnedItems = null;
                        if (notDeliveredItems != null)
                        {
                        	msg = "    " + res.getString("msgNotRaggedNotDelivered");
                            showMessage(proxyPL, logProcessing, msg, false);
                        	msg = "    " + 
                                  ABSStringUtils.rightPad(res.getString("msgIDCode"), 20, ' ') + " " + 
                                  ABSStringUtils.rightPad(res.getString("msgProduct"), 8, ' ') + " " +
                                  ABSStringUtils.rightPad(res.getString("Product_Description"), 30, ' ') + " " +
                                  ABSStringUtils.rightPad(res.getString("msgSizeCode"), 8, ' ') + " " +
                                  ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 10, ' ');
                            showMessage(proxyPL, logProcessing, msg, false);

                        	
                            Iterator it1 = notDeliveredItems.iterator();
                            while (it1.hasNext())
                            {
                                UniqueItemPool ui = (UniqueItemPool) it1.next();
                                
                                String productDesc = "";
                                if (ui.getProduct().getDescription(getSession().getCurrentLanguage()) != null)
                                	productDesc = ui.getProduct().getDescription(getSession().getCurrentLanguage()).getDescription();
                                msg = "    " + ABSStringUtils.rightPad(ui.getPrimaryID(), 20, ' ') + " " + 
                                	  ABSStringUtils.rightPad(ui.getProduct().getCode(), 8, ' ') + " " +
                                	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
                                	  ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 8, ' ') + " " +
                                	  ABSDateUtils.getDefaultDateFormat().format(ui.getUniqueItemFixedInfo().getEndDateFullRent());
                                showMessage(proxyPL, logProcessing, msg, false);
                            }
                        }
                        if (settingRagInBatchExtraLog == 1)
                        {
							printInvalidStayItems(invalidStayItems, proxyPL, logProcessing, false);
                            if (invalidStayItems != null)
                                totalNotRaggedCustomer += invalidStayItems.size();
							invalidStayItems = null;
                        }
                    }
					msg = res.getString("msgSPTotalCustomer") + " " + customer.getNumber() + " " + res.getString("msgSPRagged") + ": " + 
		                  totalCustomer;
					if (settingRagInBatchExtraLog == 1)
						msg += " " + res.getString("msgSPNotRagged") + ": " + totalNotRaggedCustomer;
	                
	                showMessage(proxyPL, logProcessing, msg, false);
				}
				
				// The generic pool (type 1) is not grouped by customer, so it reports only a
				// single total quantity.
				if (poolType == 1)
				{
					msg = res.getString("msgSPTotalRagStoc") + ": " + totalQty;
					showMessage(proxyPL, logProcessing, msg, false);
				}
			}

			msg = "";
			showMessage(proxyPL, logProcessing, msg, false);
			
			if (ragStockItems)
			{
				msg = res.getString("msgSPRagStock");
				showMessage(proxyPL, logProcessing, msg, false);

				SelectionCriteria scStock = (SelectionCriteria) sc.makeCopy();
				scStock.addCondition("ragStockItems", 1, Boolean.valueOf(true), 9);
				ArrayList allUniqueItemsToRag = self(this).innerGetUniqueItemsToRag(scStock);

				Iterator it = allUniqueItemsToRag.iterator();
				long totalragStock = 0;
				long prevCustID = -1;
				while(it.hasNext())
				{
					uniqueItem = (UniqueItem) it.next();
					
					// Stock items check the rag reason against customerStockRelatedID from the
					// criteria, not against each item's own related customer, which is used only
					// to decide whether the check applies and what the message says.
					if (uniqueItem.getRelatedCustomer() != null && 
					    pdCustomerRagReason.isCustomerRagReasonForCustomer(customerStockRelatedID, -1) &&
					    !pdCustomerRagReason.isCustomerRagReasonForCustomer(customerStockRelatedID, ragReason.getID()))
					{
						if (prevCustID != uniqueItem.getRelatedCustomer().getID()) 
						{
							msg = res.getString("msgRagReason") + " " + ragReason.getCode() + " " + res.getString("not allowed for customer") + 
								  " " + uniqueItem.getRelatedCustomer().getNumber() + ".";
							showMessage(proxyPL, logProcessing, msg, false);
						}
						prevCustID = uniqueItem.getRelatedCustomer().getID();							
						continue;
					}
                    pdUniqueItem.loadInfo(uniqueItem);
                    pdUniqueItem.loadSecondaryIDInfo(uniqueItem);
                    
                    pdProduct.loadInfo(uniqueItem.getProduct());
                    
                	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
                	
                    String productDesc = "";
                    if (uniqueItem.getProduct().getDescription(getSession().getCurrentLanguage()) != null)
                    	productDesc = uniqueItem.getProduct().getDescription(getSession().getCurrentLanguage()).getDescription();
                    
                    boolean invalidStay = false;
                    if (uniqueItem != null && uniqueItem.getStay() != null)
                    {
                        invalidStay = (stays != null && !stays.contains(uniqueItem.getStay()))
                                     || (settingRagInBatchStay == 1 && stays == null && !uniqueItem.getStay().isIncludedRagInBatch());
                    }
                    if (invalidStay)
                    {
                        if (invalidStayItems == null)
                            invalidStayItems = new ArrayList();
                        invalidStayItems.add(uniqueItem);
                    }
                    else
                    {
	                    msg = ABSStringUtils.rightPad(uniqueItem.getPrimaryID(), 20, ' ') + " " + 
		                  	  ABSStringUtils.rightPad(uniqueItem.getProduct().getCode(), 8, ' ') + " " +
		                  	  ABSStringUtils.rightPad(productDesc, 30, ' ') + " " +
		                      ABSStringUtils.rightPad(uniqueItem.getSizeDefinition().getCode(), 8, ' ');
	
						showMessage(proxyPL, logProcessing, msg, false);
                    }
					// Invalid-stay stock items are counted in totalragStock but never ragged, so
					// the stock total counts items selected, including the ones skipped here.
					if (!testRun && !invalidStay)
						self(this).ragStockItems(adjustmentReason, ragReason, uniqueItem);

					// This counter also runs in a test run, so the stock total is the same for
					// test and definitive runs.
					totalragStock++;
				}

				msg = res.getString("msgSPTotalRagStoc") + " " + totalragStock;
				showMessage(proxyPL, logProcessing, msg, false);
			}

		}
		catch (ProcessCancelledException pce)
		{
			// On cancellation, nrRecords is never increased, so the message always reports 0
			// records.
			proxyPL.setCancelledMessage(nrRecords + " " + res.getString("proxyPL_CancelledMessage100"));
		}					
		catch (Exception e)
		{
		    ExceptionHandlerServer.handle(e);
		}	
		finally
		{
			// The progress listener is always ended first, whether the run succeeds or fails. A
			// failure while closing the log is handled separately, so that it cannot hide an
			// earlier error.
			proxyPL.endProcess(getSession());
			try
			{
				if (logProcessing != null)
            		logProcessing.end();
			}
			catch(Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}					
	}

}
