/*
 * Builds rent invoice lines for one customer product-list entry from weekly status-quo records of
 * items in circulation. createRENTInvoiceLinesFromSQItem chooses a path from the entry's inventory
 * billing type, the customer's garment rent specification and whether the invoice has a next
 * period. It then calls the in-arrear generator, the in-advance generator (which also books
 * week-by-week corrections between consecutive records), or the max-inventory in-arrear generator.
 * Each generator first books quantities into cost-center report and invoice collections through
 * the createCCLines helpers, then turns each collection into a product invoice line. Matched
 * records are removed from lists taken from custInvGen, and the shortened list is handed back
 * through reduceDataToProcess.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.SQProcessHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance. Fields used here without a declaration,
 * such as custInvGen, invoiceEntities, settingsAndModules, ccrp, ccil, ilap and res, come from
 * AbstractInvoiceLineGenerator and are shared by every method of this class.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSQItem extends AbstractInvoiceLineGenerator
{
	/**
	 * Used only by the in-advance generator, to load a season type's info and details when its
	 * season list has not been loaded yet.
	 */
	IPDSeasonType                  pdSeasonType;
	
	/**
	 * Queried by the corrections method for a week's current record and for the previous record,
	 * through getCurrentOrPreviousRecord with different flag values.
	 */
	IPDSQItemInCirculation         pdSQItemInCirculation;
	
    // Constructors
   
    InvoiceLineRentSQItem(int invoiceLineType, int invoiceLineSubType)
    {
    	// Both values go unchanged to the superclass as the invoice line type and subtype of this
    	// generator.
    	super(invoiceLineType, invoiceLineSubType);
    }   

    InvoiceLineRentSQItem()
    {
    	// The no-argument form fixes type 1 and subtype 0.
    	this(1, 0);
    }
    
    /**
     * Entry point for one product-list entry. Every branch except billing type 4 reads
     * sqLines.size(), so the SQITEMS collection must be non-null whenever an advance or
     * max-inventory path is taken. Lines are added through createProductInvoiceLine, not returned.
     */
    public void createRENTInvoiceLinesFromSQItem(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap allActiveRENTPricesPerDateForSize, HashMap<?, ?> deliveredAmtIncludingNoChargeCC, ArrayList<DTOSQItemsInCirculation> sqItemLinesForAdvance, ArrayList priceLists, InvoiceLineRentInvoiceEntities iLRInvoiceEntities) throws ServerArchipelException
    {
    	// The in-arrear generator fetches this collection again itself rather than receiving this
    	// reference. The max-inventory generator receives this reference directly.
    	ArrayList<DTOSQItemsInCirculation> sqLines = (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMS);

    	//with sequence
    	HashMap<DistributionPoint, ArrayList<WearerEmployment>> allWePerDip = getAllWearersEmpPerDistP(plpc, sqLines);
    	
    	//build / get end date costs sequence - last date month / last date invoice period
    	Date endDateCorrections = iLRInvoiceEntities.getEndDateCorrections() == null ? invoiceHeader.getStartDate() : iLRInvoiceEntities.getEndDateCorrections();
        // A previous invoice with no next-period start date was billed in arrear.
        // endDateCorrections falls back to the invoice start date when the entities hold none.
        boolean prevInvoiceInArrear = invoiceEntities.getPreviousIH() != null && invoiceEntities.getPreviousIH().getNextPeriodStartDate() == null;
    	// Day on which the arrear top-up starts. If corrections end on day D and the previous
    	// invoice was billed in advance, it is D + 1. If the previous invoice was billed in
    	// arrear, it is the invoice start date instead.
    	Date nextDateAfterEndDateCorrections = prevInvoiceInArrear ? invoiceHeader.getStartDate() : ABSDateUtils.getDatePlusDays(endDateCorrections, 1);
    	
    	// Preloads invoice-related data for every wearer employment found at each distribution
    	// point. allWePerDip is null when the record list is null or empty, or when it holds an
    	// object of an unsupported type.
    	if(allWePerDip != null)
    	{
    		ArrayList<WearerEmployment> wePerDip = new ArrayList<WearerEmployment>();
        	Set<DistributionPoint> keys = allWePerDip.keySet();
    		for(DistributionPoint dip : keys)
    		{
    			wePerDip = allWePerDip.get(dip);
    			Iterator<WearerEmployment> itWEmps2 = wePerDip.iterator();
    			WearerEmployment crtWEmp = null;
    			while(itWEmps2.hasNext())
    			{
    				crtWEmp = itWEmps2.next();
        			if(crtWEmp != null)
        			{
						try
						{
							// A failure for one wearer is swallowed so the loop goes on with the
							// next wearer. The same load is repeated later for any wearer that
							// gets its own line.
							pdWearerEmploymentLink.loadRelatedInfoForInvoice(crtWEmp);
						} catch (Exception e)
						{
							//do nothing
						}
        			}
    			}
    		}
    	}
    	
        // Sizes already invoiced for this entry, looked up once here for the per-wearer loop. The
        // other advance calls look them up again when they are made.
        ArrayList sizesInvoicedPerCPFM = iLRInvoiceEntities.retriveSizesInvoicedPerCPFM(plpc);

    	// Billing type 1 is handled per wearer when the garment rent specification is 1, and as
    	// one combined set of lines otherwise. Type 2 with specification 4 takes the max-inventory
    	// path. Type 4 is handled only for in-arrear invoices.
    	if(plpc.getInventoryBillingType() == 1)
        {
        	if(invoiceHeader.getCustomer().getGarmentRentSpecification() == 1)
    		{
        		// The per-wearer path needs status quo kept on wearer level. Without that setting,
        		// generation stops with a localized InvoiceGenerationException instead of
        		// producing lines without wearer links.
        		if(settingsAndModules.isSqOnWearerLevel() != true)
        		{
        			throw new InvoiceGenerationException(res.getString("msgChangeSystemSetting"));
        		}
        		
        		// get all individual wearer employments
        		ArrayList<WearerEmployment> employments = new ArrayList<WearerEmployment>();
        		
        		// Collects the distinct wearer employments of every record, of any product.
        		// Duplicates are detected with contains, which relies on WearerEmployment equality
        		// between instances that carry only an ID.
        		if(sqLines != null && !sqLines.isEmpty())
                {
                    Iterator<DTOSQItemsInCirculation> it = sqLines.iterator();
                    while (it.hasNext())
                    {
                    	DTOSQItemsInCirculation sqItemInCirculation = it.next();
                    	// A record with wearer employment ID 0 or below only logs a warning here
                    	// and adds no wearer.
                    	if(sqItemInCirculation.getWearerEmploymentID() <= 0)
                    	{
                    		custInvGen.write_warningLOG(res.getString("msgSQONWEARERLEVEL"));
                    		continue;
                    	}
                    	WearerEmployment we = new WearerEmployment(sqItemInCirculation.getWearerEmploymentID());
                    	if(employments.contains(we) != true)
                    	{
                        	employments.add(we);
                    	}
                    }
                }
        		
        		//INVOICE IN ADVANCE
        	    if(invoiceHeader.getNextPeriodStartDate() != null && invoiceHeader.isShouldGetInAdvanceLines()) 
        	    {
        	    	// Here the status-quo check only logs a debug message. The in-advance lines
        	    	// themselves are produced per wearer in the loop below.
        	    	if(iLRInvoiceEntities.getLastYearSQItemsInCirculation() <= 0 || iLRInvoiceEntities.getLastWeekSQItemsInCirculation() <= 0)
        	    	{
        	    		custInvGen.write_debugMessage(4, "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
        	    	}
        	    }
        	   
        		//INVOICE IN ARREAR
    			HashMap<WearerEmployment, ArrayList<DTOSQItemsInCirculation>> allSQPerWearerEmploymentHT = new HashMap<WearerEmployment, ArrayList<DTOSQItemsInCirculation>>();
        		
    			// For in-arrear invoices, records that have a wearer and match this product,
    			// finishing method and size are grouped by wearer employment. Size code "*" on the
    			// entry accepts every size.
    			if(invoiceHeader.getNextPeriodStartDate()  == null && sqLines !=null && sqLines.isEmpty() != true)
    			{
    				Iterator<DTOSQItemsInCirculation> itSQItemInCirculation = sqLines.iterator();
    				ArrayList<DTOSQItemsInCirculation> allSQLines = null;
    				
    				while (itSQItemInCirculation.hasNext())
    				{
    					DTOSQItemsInCirculation sqItemInCirculation = itSQItemInCirculation.next();

    					if(sqItemInCirculation.getWearerEmploymentID() > 0 && plpc.getProduct().getID() == sqItemInCirculation.getProductID()
	   						            && (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || "*".equals(plpc.getSizeDefinition().getCode())) 
	   						            && plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID())
    					{
	    					WearerEmployment we = new WearerEmployment(sqItemInCirculation.getWearerEmploymentID());
	    					
	    					// Get, create on first use, append, then put back. Putting the same
	    					// list back on later records leaves the map unchanged.
	    					allSQLines = allSQPerWearerEmploymentHT.get(we);
	    					if(allSQLines == null)
	    					{
	    						allSQLines = new ArrayList<DTOSQItemsInCirculation>();
	    					}
	    					allSQLines.add(sqItemInCirculation);
	    					allSQPerWearerEmploymentHT.put(we, allSQLines);
    					}
    				}
    			}
    			
    			// Each wearer gets its own calls. In arrear, this is one arrear call starting at
    			// endDateCorrections. In advance, it is an advance call limited to this wearer's
    			// distribution points, followed by an arrear top-up for the days after the
    			// corrections end.
    			Iterator<WearerEmployment> it = employments.iterator();
    			while (it.hasNext())
    			{
    				WearerEmployment wEmp = it.next();

    				// With no next period, the invoice is billed only in arrear, and the continue
    				// skips the advance work for this wearer.
    				if(invoiceHeader.getNextPeriodStartDate()  == null)
    				{
	    				createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, endDateCorrections, plpc, wEmp, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, false); 	
	    				continue;
    				}

    				// Builds a copy of allWePerDip that holds only this wearer, in one-element
    				// lists, so the corrections step iterates nothing else. Example: wearer 7
    				// found at points A and B gives {A:[7], B:[7]}.
    				HashMap<DistributionPoint, ArrayList<WearerEmployment>> oneWEmpPerDip = new HashMap<DistributionPoint, ArrayList<WearerEmployment>>();
    				if(allWePerDip != null)
    				{
    					Set<DistributionPoint> keys = allWePerDip.keySet();
    					Iterator<DistributionPoint> itDip = keys.iterator();
    					while(itDip.hasNext())
    					{
    						DistributionPoint dip = itDip.next();
    						// contains compares the ID-only WearerEmployment instances built from
    						// the records through their equality.
    						if(allWePerDip.get(dip).contains(wEmp))
    						{
    							ArrayList<WearerEmployment> ar = new ArrayList<WearerEmployment>();
    							ar.add(wEmp);
    							oneWEmpPerDip.put(dip, ar);
    						}
    					}
    				}

    				ArrayList<DTOSQItemsInCirculation> sqLinesCopy = new ArrayList<DTOSQItemsInCirculation>(sqLines.size());
					sqLinesCopy.addAll(sqLines);
    				// wEmp is passed as null. The wearer restriction reaches the advance method
    				// only through oneWEmpPerDip, which limits the correction step, while the
    				// advance-period records are filtered by product, size, finishing method and
    				// season only.
    				createRENTInAdvanceInvoiceLinesFromSQItem(invoiceHeader, plpc, null, sqItemLinesForAdvance, oneWEmpPerDip, deliveredAmtIncludingNoChargeCC, priceLists, sizesInvoicedPerCPFM, false, iLRInvoiceEntities);
					// The arrear top-up runs unless the frequency is 112 or the corrections end
					// after the invoice end. Example: corrections ending on the invoice end day
					// compare as 0, so the top-up starts from nextDateAfterEndDateCorrections.
					if(invoiceHeader.getInvoiceFrequency().getID() != 112L && ABSDateUtils.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) <= 0)
	    			{
	    				custInvGen.write_debugMessage(4, "Calculate rent in arrear between end date correction period (" + nextDateAfterEndDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
	    				createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, nextDateAfterEndDateCorrections, plpc, wEmp, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, false); 	
	    			}
    			}
    		}
    		else
    		{
    			// Combined path for billing type 1 without per-wearer rent: either one arrear
    			// call, or advance lines with corrections for every wearer at every point followed
    			// by the same arrear top-up.
    			if(invoiceHeader.getNextPeriodStartDate() == null) 
    			{
    				//INVOICE IN ARREAR
    				createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, endDateCorrections, plpc, null, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, false);
    			}
    			else 
    			{		
    				//INVOICE IN ADVANCE
    	    	    if(iLRInvoiceEntities.getLastYearSQItemsInCirculation() <= 0 || iLRInvoiceEntities.getLastWeekSQItemsInCirculation() <= 0)
    	    	    {
    	    		   custInvGen.write_debugMessage(4, "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
    	    	    }

    	    	    ArrayList<DTOSQItemsInCirculation> sqLinesCopy = new ArrayList<DTOSQItemsInCirculation>(sqLines.size());
					sqLinesCopy.addAll(sqLines);
    	    	    // Passing the full allWePerDip makes the correction step cover every wearer of
    	    	    // every distribution point found in the records.
    	    	    createRENTInAdvanceInvoiceLinesFromSQItem(invoiceHeader, plpc, null, sqItemLinesForAdvance, allWePerDip, deliveredAmtIncludingNoChargeCC, priceLists, iLRInvoiceEntities.retriveSizesInvoicedPerCPFM(plpc), false, iLRInvoiceEntities);
					if(invoiceHeader.getInvoiceFrequency().getID() != 112L && ABSDateUtils.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) <= 0)
	    			{
	    				custInvGen.write_debugMessage(4, "Calculate rent in arrear between end date correction period (" + nextDateAfterEndDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
	    				createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, nextDateAfterEndDateCorrections, plpc, null, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, false); 	
	    			}
    			}
    		}    		
        }
        else if (plpc.getInventoryBillingType() == 2 
        	  && invoiceHeader.getCustomer().getGarmentRentSpecification() == 4)
    	{
        	// Max-inventory path. The advance lines use each record's max inventory instead of
        	// rented and beyond quantities, and the corrections compare max inventories.
        	if(iLRInvoiceEntities.getLastYearSQItemsInCirculation() <= 0 || iLRInvoiceEntities.getLastWeekSQItemsInCirculation() <= 0)
    	    {
    		   custInvGen.write_debugMessage(4, "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
    	    }
        	ArrayList<DTOSQItemsInCirculation> sqLinesCopy = new ArrayList<DTOSQItemsInCirculation>(sqLines.size());
			sqLinesCopy.addAll(sqLines);
            // The last argument true switches the advance method into max-inventory mode, which
            // also starts the correction sequences at 0.
            createRENTInAdvanceInvoiceLinesFromSQItem(invoiceHeader, plpc, null, sqItemLinesForAdvance, allWePerDip, deliveredAmtIncludingNoChargeCC, priceLists,  iLRInvoiceEntities.retriveSizesInvoicedPerCPFM(plpc), true, iLRInvoiceEntities); 
			// The same top-up rule as the other paths, but it goes through the max-inventory
			// arrear generator, which works on this method's sqLines reference.
			if(invoiceHeader.getInvoiceFrequency().getID() != 112L && ABSDateUtils.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) <= 0)
			{
				custInvGen.write_debugMessage(4, "Calculate rent in arrear between end date correction period (" + nextDateAfterEndDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
				createRENTInArrearInvoiceLinesFromSQItem_MaxInv(invoiceHeader, nextDateAfterEndDateCorrections, plpc, null, sqLines, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize); 
			}
    	}
        else if ((plpc.getInventoryBillingType() == 4) && invoiceHeader.getNextPeriodStartDate() == null) 
    	{
        	// Billing type 4 is billed from the invoice start with rentReturnPoolItems true. Only
        	// pool quantities are then booked, so the pool section is the only one that can
        	// produce a line.
        	createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, invoiceHeader.getStartDate(), plpc, null, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, true);
    	}
    }
    
    /**
     * Bills rent in arrear for records from startDate up to the last full week before the invoice
     * end. wEmp limits the run to one wearer, or is null for all wearers. rentReturnPoolItems
     * switches booking to pool quantities only.
     */
    private void createRENTInArrearInvoiceLinesFromSQItem(InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer plpc, WearerEmployment wEmp, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap allActiveRENTPricesPerDateForSize, boolean rentReturnPoolItems) throws ServerArchipelException
    {
    	// Reads the shared collection again and returns without lines when it is null.
    	ArrayList<DTOSQItemsInCirculation> sqLines = (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMS);

    	if(sqLines == null)
    	{
    		return;
    	}
    	// Current discount for argument 2. Each price section copies it and may zero its copy when
    	// NET prices are used.
    	double discount = plpc.getCurrentDiscountValue(2);
    	
    	long invQuantity = 0;
    	// Maps keyed by KeyStructure, whose price and budget are read back when the lines are
    	// built. They hold report and invoice lines for regular, beyond-lifetime, deposit-stock
    	// and pool quantities. Free-of-charge lines are plain lists because they are booked
    	// without a price.
    	HashMap costCenterReportLinesPerPrice                      = new HashMap();
        HashMap costCenterInvoiceLinesPerPrice                     = new HashMap();
        HashMap costCenterReportBeyondLinesPerPrice                = new HashMap();
        HashMap costCenterInvoiceBeyondLinesPerPrice               = new HashMap();
        HashMap costCenterReportDepositStockLinesPerPrice          = new HashMap();
        HashMap costCenterInvoiceDepositStockLinesPerPrice         = new HashMap();
        HashMap costCenterReportLinesPerPricePool                  = new HashMap();
        HashMap costCenterInvoiceLinesPerPricePool                 = new HashMap();
        ArrayList costCenterReportLinesFreeOfCharge                = new ArrayList();
        ArrayList costCenterInvoiceLinesFreeOfCharge               = new ArrayList();

        //invoice line activities (TC) - per processing BUnit
    	HashMap invoicelineActivitiesPerProcBU_PerPrice            = new HashMap();
    	// Matching activity maps per processing business unit. They are filled only when
    	// processing units exist for the product group's activity.
    	HashMap invoicelineActivitiesBeyondPerProcBU_PerPrice      = new HashMap();
    	HashMap invoicelineActivitiesDepositStockPerProcBU_PerPrice= new HashMap();
    	HashMap invoicelineActivitiesFreeOfChargePerProcBU         = new HashMap();
        
        // Year-of-week and week number of the start date form the lower bound for records outside
        // the single-week frequencies.
        int startYear = ABSDateUtils.getYearNumberOfWeek(startDate);
        int startWeek = ABSDateUtils.getWeekNumber(startDate);
        
        // With the previous-week setting the lower bound moves back one week. Example: start week
        // 10 becomes week 9, and the year is recomputed in case the move crosses a year boundary.
        boolean useSQItemFromPreviousWeek = invoiceEntities.isUseSQItemFromPreviousWeek();
        if(useSQItemFromPreviousWeek == true)
        {
            startDate = ABSDateUtils.getDatePlusWeeks(startDate, -1);
            startYear = ABSDateUtils.getYearNumberOfWeek(startDate);
            startWeek = ABSDateUtils.getWeekNumber(startDate);
        }
        // The debug text includes the return-pool marker and the shifted start values, so the log
        // shows the window actually used.
        custInvGen.write_debugMessage(3, "process SQItemInCirculation" + (rentReturnPoolItems ? "for Return Pool items" : "") + ": start date=" + startDate + ", start year=" + startYear + ", start week=" + startWeek);
        if(wEmp != null)
        {
        	custInvGen.write_debugMessage(4, "wemp=" + wEmp.getID());
        }

    	// The last full week before the invoice end. For frequencies 112 and 115, and for
    	// frequencies accepted by isMonthlyPrice1, only records of exactly this week are billed.
    	Date lastDateFromWeekBeforeEndDate = ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
    	int maxYear = ABSDateUtils.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
    	int maxWeek = ABSDateUtils.getWeekNumber(lastDateFromWeekBeforeEndDate);   
    	
    	// Budget codes apply only with textile controlling, budget usage 2, and a budget marked
    	// for invoicing whose date range contains the invoice end date.
    	boolean useBudget = false;
    	if(settingsAndModules.isModuleTextileControlling() == true)
    	{
    		if(plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null)
    		{
    			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
    			// Both comparisons use the invoice end date. A budget that starts after the
    			// invoice end, or ends before it, is ignored.
    			if(ABSDateUtils.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 && ABSDateUtils.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 && budget.isUsedForInvoicing())
    			{
    				useBudget = true;
    			}
    		}
    	}
    	
    	// Processing units configured for the product group's activity. When the list is empty,
    	// processBU is passed as null below and no activity lines are booked.
    	HashMap                  allProcessingBUPerActivity = invoiceEntities.getProcessedInvoiceEntities().getAllProcessingBUPerActivity();
    	ArrayList                allProcessingBU            = (allProcessingBUPerActivity != null ? (ArrayList)allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity()): new ArrayList());
    	
        // A contract coefficient of 0 is treated as 1. For frequency 112 it can be replaced inside
        // the loop by the coefficient of the current CustomerRentPrice, and that value is used for
        // every later record.
        double coef = invoiceHeader.getCustomer().getContractCoefficient() == 0 ? 1 : invoiceHeader.getCustomer().getContractCoefficient();
    	
        ArrayList   costCenterReportLines   = null;
        ArrayList   costCenterInvoiceLines  = null;
        
    	Iterator it = sqLines.iterator();
    	// Caches of year-of-week and week number per Date. The product-list dates are the same for
    	// every record, so each one is converted only once per call.
    	HashMap<Date, Integer> yearList     = new HashMap ();
    	HashMap<Date, Integer> weekList     = new HashMap ();
    	HashMap<Date, Integer> yearNewList  = new HashMap ();
    	HashMap<Date, Integer> weekNewList  = new HashMap ();
    	while (it.hasNext())
        {
    	    // Reset for each record. They hold the weeks of the entry's active, inactive and
    	    // utilization-correction dates.
    	    int startYearPLPC      = 0;
    	    int startWeekPLPC      = 0;
    	    int endYearPLPC        = 0;
    	    int endWeekPLPC        = 0;	

    	    int startYearNewPLPC   = 0;
    	    int startWeekNewPLPC   = 0;
   
    		DTOSQItemsInCirculation sqItemInCirculation = (DTOSQItemsInCirculation) it.next();

    	    Date searchDate;
    	    try
    		{
    			// The rent price is taken at the later of the invoice start and the status-quo
    			// date. Any failure here, such as a header that cannot be read, is rethrown as
    			// ServerArchipelException with the original message.
    			searchDate = ABSDateUtils.getMaxDate(invoiceHeader.getStartDate(), sqItemInCirculation.getStatusQuoHeader().getStatusQuoDate());
    		}
	    	catch(Exception e)
	        {
	        	throw new ServerArchipelException(e.getMessage());  
	        }

	    	// Filled in by one of two rules: a week window for ordinary frequencies, or one exact
	    	// week otherwise.
	    	boolean dateOk = true;
	    	
	    	//with sequence
	    	if(invoiceHeader.getInvoiceFrequency().getID() != 115L && invoiceHeader.getInvoiceFrequency().getID() != 112L && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
	    	{
		       	// The record week must not be before the start week. Example: start Y/50 accepts
		       	// Y/50, Y/52 and Y+1/1, and rejects Y/49.
		       	dateOk = (startYear < sqItemInCirculation.getStatusQuoHeader().getYear()) || (startYear == sqItemInCirculation.getStatusQuoHeader().getYear() && (startWeek <= sqItemInCirculation.getStatusQuoHeader().getWeek()));
		    	
		    	//dateFrom Dateto from PLPC
		     	if (yearList.containsKey(plpc.getDateActive()))
		    	   startYearPLPC = yearList.get(plpc.getDateActive()).intValue();
		    	else
		    	{
		    		startYearPLPC = ABSDateUtils.getYearNumberOfWeek(plpc.getDateActive()); 
		    		yearList.put(plpc.getDateActive(), startYearPLPC);
		    	}
		    	if (weekList.containsKey(plpc.getDateActive()))
		    	   startWeekPLPC = weekList.get(plpc.getDateActive()).intValue();
		    	else
		    	{
		    		startWeekPLPC = ABSDateUtils.getWeekNumber(plpc.getDateActive());
		    		weekList.put(plpc.getDateActive(), startWeekPLPC);
		    	}
		    	if (yearList.containsKey(plpc.getDateInactive()))
		    	   endYearPLPC = yearList.get(plpc.getDateInactive()).intValue();
		    	else
		    	{
		    		endYearPLPC = ABSDateUtils.getYearNumberOfWeek(plpc.getDateInactive()); 
		    		yearList.put(plpc.getDateInactive(), endYearPLPC);
		    	}
		    	if (weekList.containsKey(plpc.getDateInactive()))
		    	   endWeekPLPC = weekList.get(plpc.getDateInactive()).intValue();
		    	else
		    	{
		    		endWeekPLPC = ABSDateUtils.getWeekNumber(plpc.getDateInactive());
		    		weekList.put(plpc.getDateInactive(), endWeekPLPC);
		    	}
		    	// The record must also be at or after the entry's active week. A same-or-later
		    	// year only counts when the week number is also at least the active week; any
		    	// strictly later year counts.
		    	dateOk = dateOk && ((startYearPLPC <= sqItemInCirculation.getStatusQuoHeader().getYear() && startWeekPLPC <= sqItemInCirculation.getStatusQuoHeader().getWeek()) || (startYearPLPC < sqItemInCirculation.getStatusQuoHeader().getYear()));
		
		    	//dateFrom New Dateto from PLPC
		    	if (yearNewList.containsKey(plpc.getDateUtilCorrection()))
		    	   startYearNewPLPC = yearNewList.get(plpc.getDateUtilCorrection()).intValue();
		    	else
		    	{
		    		startYearNewPLPC = ABSDateUtils.getYearNumberOfWeek(plpc.getDateUtilCorrection()); 
		    		yearNewList.put(plpc.getDateUtilCorrection(), startYearNewPLPC);
		    	}
		    	if (weekNewList.containsKey(plpc.getDateUtilCorrection()))
		    	   startWeekNewPLPC = weekNewList.get(plpc.getDateUtilCorrection()).intValue();
		    	else
		    	{
		    		startWeekNewPLPC = ABSDateUtils.getWeekNumber(plpc.getDateUtilCorrection());
		    		weekNewList.put(plpc.getDateUtilCorrection(), startWeekNewPLPC);
		    	}
		    	// When the correction date falls in the inactive week, that week is excluded
		    	// through the strict comparison. Otherwise the inactive week itself is still
		    	// billed.
		    	if(plpc.getDateUtilCorrection() != null && startYearNewPLPC == endYearPLPC && endWeekPLPC == startWeekNewPLPC)
		    	{
		    		dateOk = dateOk && ((endYearPLPC >= sqItemInCirculation.getStatusQuoHeader().getYear() && endWeekPLPC > sqItemInCirculation.getStatusQuoHeader().getWeek()) || (endYearPLPC > sqItemInCirculation.getStatusQuoHeader().getYear()));		    		
		    	}
		    	else
		    	{
		    		dateOk = dateOk && ((endYearPLPC >= sqItemInCirculation.getStatusQuoHeader().getYear() && endWeekPLPC >= sqItemInCirculation.getStatusQuoHeader().getWeek()) || (endYearPLPC > sqItemInCirculation.getStatusQuoHeader().getYear()));		
		    	}
	    	}
	    	else
	    	{
	    		// Single-week frequencies bill only the record of the last full week before the
	    		// invoice end.
	    		dateOk = (maxYear == sqItemInCirculation.getStatusQuoHeader().getYear()) && (maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek());
	    	}
	    	
	    	// In a per-wearer run, a record without a wearer logs a warning and stays in the list.
	    	if(wEmp != null && sqItemInCirculation.getWearerEmploymentID() <= 0)
	        {
	        		custInvGen.write_warningLOG(res.getString("msgSQONWEARERLEVEL"));
	        		continue;
	        }
			// With no wearer given, every record passes. Otherwise the wearer employment IDs must
			// be equal.
			boolean wearerOk = (wEmp == null || (wEmp != null && wEmp.getID() == sqItemInCirculation.getWearerEmploymentID()));
	
			// A record that passes every check is billed and removed from the list. Records
			// failing any check stay in it.
			if(dateOk && wearerOk && plpc.getProduct().getID() == sqItemInCirculation.getProductID() 
			    && (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || "*".equals(plpc.getSizeDefinition().getCode())) 
			    && plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) 
			{
		    	// Total circulating inventory summed over the billed records. It is stored on
		    	// per-wearer lines as their inventory quantity.
		    	invQuantity += sqItemInCirculation.getTotalCircInv();
		    	 
			    // Price in force at the end of the week of searchDate, looked up in the map of
			    // active rent prices for this size.
			    double price = invoiceLineRentUtilityBean.getPriceAtWeekend(searchDate, allActiveRENTPricesPerDateForSize, false);
			    // Frequency 112 converts the weekly price into a monthly one using the coefficient
			    // of the current CustomerRentPrice, when the current price is of that type.
			    if(invoiceHeader.getInvoiceFrequency().getID() == 112L)
		    	{
			    	GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
			    	if(rentPriceFromPLPC instanceof CustomerRentPrice)
	           		{
			    		coef = ((CustomerRentPrice)rentPriceFromPLPC).getCoefficient();
	           		}
			    	
			    	price = invoiceLineUtilityBean.transformInMonthlyPrice(price, invoiceHeader, coef, false, settingsAndModules.getCoefficientCalculationSS());
		    	}
	
			    custInvGen.write_debugMessage(4, "QTYRENTED=" + sqItemInCirculation.getQtyRentedPerPiece() + ", QTYBEYOND=" + sqItemInCirculation.getBeyondLifeTimeCirc() + ", QTYSEASONFREE=" + sqItemInCirculation.getFreeSeasonCircInv() + ", QTYDEPOSITSTOCK=" + sqItemInCirculation.getQtyRentedDepositStock() + ", QTYRENTEDPOOL=" + sqItemInCirculation.getQtyRentedPerPiecePool() + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek() + ", price=" + price + ", BU_ID=" + sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID());
			    // An empty code means no budget. The budget code is used only when a budget
			    // applies and the record is not flagged as having no department budget.
			    String budgetCode = "";
			    if(settingsAndModules.isModuleTextileControlling() == true)
		       	{
			    	if(useBudget)
			       	{
			    		// A record flagged as having no department budget keeps the empty code
			    		// even when the budget applies.
			    		if(sqItemInCirculation.isNoDepartmentBudget())
			       		{
			       			budgetCode = "";
			       		}
			       		else
			       		{
			       	    	budgetCode = plpc.getCustomerBudegetDef().getCode();
			       		}
			        }
			    	// Distribution points listed as having no budget also clear the code. The
			    	// first match ends the search.
			    	if(!"".equals(budgetCode))
			    	{
			           	List<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
			           	if(list != null)
			           	{
			          			for(PLPCDistribPointNoBudget plpcDistribPointNoBudget : list)
			          			{
			          				if(plpcDistribPointNoBudget.getDistributionPoint() != null && sqItemInCirculation.getDistributionPointID() == plpcDistribPointNoBudget.getDistributionPoint().getID())
			          				{
			          					budgetCode = "";
			          					break;
			          				}
			          			}
			           	}
			     	}
			    }
			        
				// The regular quantity is rented minus season-free. When free-of-charge rent is
				// shown, the free quantity is free issued plus season free plus customer rent
				// stop, plus beyond-lifetime when the depreciation percentage is 0. Example:
				// rented 10, season free 2, free issued 1, rent stop 0, beyond 3, percentage 0
				// gives regular 8 and free 6.
				createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece() - sqItemInCirculation.getFreeSeasonCircInv(), sqItemInCirculation.getBeyondLifeTimeCirc(), sqItemInCirculation.getQtyRentedDepositStock(), sqItemInCirculation.getQtyRentedPerPiecePool(), plpc.isShowFOCRentOnInvoice() ? sqItemInCirculation.getFreeIssuedCircInv() + sqItemInCirculation.getFreeSeasonCircInv() + sqItemInCirculation.getQtyCustomerRentStop() + (plpc.getPercentageAfterDepreciation() == 0 ? sqItemInCirculation.getBeyondLifeTimeCirc() : 0): 0, new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, costCenterReportBeyondLinesPerPrice, costCenterInvoiceBeyondLinesPerPrice, costCenterReportDepositStockLinesPerPrice, costCenterInvoiceDepositStockLinesPerPrice, costCenterReportLinesPerPricePool, costCenterInvoiceLinesPerPricePool, costCenterReportLinesFreeOfCharge, costCenterInvoiceLinesFreeOfCharge, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), plpc.getPercentageAfterDepreciation(), price, 0, false, rentReturnPoolItems, budgetCode, !allProcessingBU.isEmpty() ? new BusinessUnit(sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID()) : null, invoicelineActivitiesPerProcBU_PerPrice, invoicelineActivitiesBeyondPerProcBU_PerPrice, invoicelineActivitiesDepositStockPerProcBU_PerPrice, invoicelineActivitiesFreeOfChargePerProcBU);
				// Removal through the iterator shortens the shared list; the shortened list is
				// handed back after the loop.
				it.remove();
			}
        }
    	
    	// The date caches only live for this call.
    	yearList.clear();
    	weekList.clear();
    	yearNewList.clear();
    	weekNewList.clear();
    	// Hands the list, without the billed records, back to the generator.
    	custInvGen.reduceDataToProcess(CustomerCollection.SQITEMS, sqLines);

    	// One product line per price and budget key for regular rent. This section is skipped
    	// entirely in pool runs.
    	if(costCenterReportLinesPerPrice != null && !costCenterReportLinesPerPrice.isEmpty() && rentReturnPoolItems != true)
    	{
            Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();            
            while (itCostCenterReportLinesPerPrice.hasNext())
            {            	
                KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
                costCenterReportLines      = (ArrayList) costCenterReportLinesPerPrice.get(key); 
                costCenterInvoiceLines     = (ArrayList) costCenterInvoiceLinesPerPrice.get(key); 
                ArrayList invoicelineActivitiesPerProcBU = (ArrayList) invoicelineActivitiesPerProcBU_PerPrice.get(key);
                
                // Delivered amount, including no-charge deliveries, looked up for this key's
                // price.
                int deliveredAmtIncludingNoCharge = invoiceLineRentUtilityBean.getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(), deliveredAmtIncludingNoChargePerPrice);
    		    double price = key.getPrice();
    			double discount1 = discount;
    			// With NET prices on the invoice, the discount is folded into the unit price and
    			// the line carries discount 0. A price of -999 is left unchanged and gets no
    			// amount.
    			if(settingsAndModules.isNETPRICEONINVOICE() && price != -999.)
    			{
    				price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
    				discount1 = 0;
    			}
	            //first process cost center report line for quantity
	            double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                
	            // Regular lines are created only for a positive report quantity. The beyond,
	            // deposit-stock and pool sections below create a line whatever the quantity.
	            if(quantity > 0)
	            {
    	            //first process InvoiceLineActivity per processing business unit
    	            ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
    	            
    	            //second process cost center invoice lines for amount
    	            double notRoundedAmount = 0;
    		        // With price -999 the not-rounded amount stays 0 and the invoice lines are not
    		        // priced.
    		        if(price != -999.)
    		        {
    		        	notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor(), invoiceHeader, 1);
    		        }
    	            
    			    // Regular lines use the entry's rent business unit and the key's budget code.
    			    InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc, 0, 0);
    			    // Frequency 112 records the coefficient used for the monthly price on the
    			    // line.
    			    if(invoiceHeader.getInvoiceFrequency().getID() == 112L)
    		    	{
    			    	invLine.setContractCoefficient(coef);
    		    	}
    			    
    			    // A per-wearer line gets subtype 1, the wearer, and the inventory quantity
    			    // summed over all of its billed records.
    			    if(wEmp != null)
    			    {		
    					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
    			    	invLine.setInvoiceLineSubType(1L);
    			    	invLine.setWearerEmployment(wEmp);
    			    	invLine.setInventoryQty(invQuantity);
    			    }
    			    
    			    //set all lines for cost center 		
    			    invLine.setAllCostCenterReportLines(costCenterReportLines);
    			    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
    
    			    //invoice line activity per procbu 
    			    boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU); 
                    // When hasMoreBU is true, the activities become activity lines under the
                    // invoice line. A list of exactly one entry only sets its processing unit on
                    // the line; an empty or null list sets nothing.
                    if(hasMoreBU)
                    {
                    	ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
                    }
                    else if(invoicelineActivitiesPerProcBU != null && invoicelineActivitiesPerProcBU.size() == 1)
                    {
                    	//set unique processing BU 
                    	invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesPerProcBU));
                    }
	            }
            }
    	}
    	
    	// Beyond-lifetime quantities, filled only when the depreciation percentage is neither 0
    	// nor 100. This section is skipped in pool runs.
    	if(costCenterReportBeyondLinesPerPrice != null && !costCenterReportBeyondLinesPerPrice.isEmpty() && rentReturnPoolItems != true)
    	{
            Iterator itCostCenterReportLinesPerPrice = costCenterReportBeyondLinesPerPrice.keySet().iterator();            
            while (itCostCenterReportLinesPerPrice.hasNext())
            {            	
                KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
                ArrayList costCenterReportBeyondLines    = (ArrayList) costCenterReportBeyondLinesPerPrice.get(key); 
                ArrayList costCenterInvoiceBeyondLines   = (ArrayList) costCenterInvoiceBeyondLinesPerPrice.get(key); 
                ArrayList invoicelineActivitiesBeyondPerProcBU = (ArrayList) invoicelineActivitiesBeyondPerProcBU_PerPrice.get(key);

                //beyond items get the discount based on the percentage after depreciation
		    	double price = key.getPrice();
		    	// Beyond items are discounted by the share not charged after depreciation.
		    	// Example: percentage 30 gives discount 70.
		    	double discount1 = 100F - plpc.getPercentageAfterDepreciation();
		    	if(settingsAndModules.isNETPRICEONINVOICE() && price != -999.)
				{
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
	            //first process cost center report line for quantity
	            double quantity = ccrp.processCostCenterReport(costCenterReportBeyondLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));

	            //second process cost center invoice lines for amount
    	        double notRoundedAmount = 0;
    			// The amount is computed only for a real price. Beyond and deposit amounts go
    			// through ccil directly, so no delivered quantity is filled in.
    			if(price != -999.)
    			{
    				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceBeyondLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
    			}

    			//process InvoiceLineActivity per processing business unit
	            ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesBeyondPerProcBU, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
				
	            // Beyond lines carry no delivered amount, and they keep the subtype that the line
	            // creation gives them unless a wearer is set.
	            InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantity, 0, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc, 0, 0);

				if(wEmp != null)
			    {		
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
			    	invLine.setInvoiceLineSubType(1L);
			    	invLine.setWearerEmployment(wEmp);
			    	
			    }	       
		    	
			    //set all lines for cost center
			    invLine.setAllCostCenterReportLines(costCenterReportBeyondLines);
			    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLines);
			    
			    //invoice line activity per procbu 
			    boolean hasMoreBU = hasMoreBU(invoicelineActivitiesBeyondPerProcBU); 
                if(hasMoreBU)
                {
                	ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesBeyondPerProcBU, invLine);
                }
                else if(invoicelineActivitiesBeyondPerProcBU != null && invoicelineActivitiesBeyondPerProcBU.size() == 1)
                {
                	//set unique processing BU 
                	invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesBeyondPerProcBU));
                }
            }
    	}

    	// Deposit-stock quantities, booked per price and budget key. This section is skipped in
    	// pool runs.
    	if(costCenterReportDepositStockLinesPerPrice != null && !costCenterReportDepositStockLinesPerPrice.isEmpty() && rentReturnPoolItems != true)
    	{
            Iterator itCostCenterReportLinesPerPrice = costCenterReportDepositStockLinesPerPrice.keySet().iterator();
            
            while (itCostCenterReportLinesPerPrice.hasNext())
            {            	
                KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
                ArrayList costCenterReportDepositStockLines    = (ArrayList) costCenterReportDepositStockLinesPerPrice.get(key); 
                ArrayList costCenterInvoiceDepositStockLines   = (ArrayList) costCenterInvoiceDepositStockLinesPerPrice.get(key); 
                ArrayList invoicelineActivitiesDepositStockPerProcBU = (ArrayList) invoicelineActivitiesDepositStockPerProcBU_PerPrice.get(key);

                //for deposit stock the percentage for deposit stock charge should be taken in account
		    	double price = key.getPrice(), priceForDepositStock = -999.; 
		    	double discount1 = discount;
		    	// Deposit stock is charged at a percentage of the rent price, rounded to the
		    	// currency decimals. Example: price 2.00 at 25 percent gives 0.50. A missing price
		    	// leaves the deposit price at -999.
		    	if(price != -999.)
		    	{
		    		priceForDepositStock = ABSNumberUtils.round((price * plpc.getDepositStockChargePercentage())/100, invoiceHeader.getCurrency().getDecimals());
		    	}
		    	if(settingsAndModules.isNETPRICEONINVOICE() && price != -999.)
				{
					priceForDepositStock = getNETPrice(priceForDepositStock, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
	            //first process cost center report line for quantity
	            double quantity = ccrp.processCostCenterReport(costCenterReportDepositStockLines,  priceForDepositStock, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	            
	            //second process cost center invoice lines for amount
    	        double notRoundedAmount = 0;
    			if(price != -999.)
    			{
    				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceDepositStockLines, priceForDepositStock, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
    			}
				//process InvoiceLineActivity per processing business unit
	            ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesDepositStockPerProcBU, priceForDepositStock, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
				
	            InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), priceForDepositStock, discount1, quantity, 0, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc, 0, 0);
			    // Deposit-stock lines always get subtype 14. A wearer, when present, is only
			    // attached.
			    invLine.setInvoiceLineSubType(14L);
			    
			    if(wEmp != null)
			    {		
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
			    	invLine.setWearerEmployment(wEmp);
			    	invLine.setInventoryQty(invQuantity);
			    }	
			    //set all lines for cost center 		
			    invLine.setAllCostCenterReportLines(costCenterReportDepositStockLines);
			    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceDepositStockLines);
			    
			    //invoice line activity per procbu 
			    boolean hasMoreBU = hasMoreBU(invoicelineActivitiesDepositStockPerProcBU); 
                if(hasMoreBU)
                {
                	ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesDepositStockPerProcBU, invLine);
                }
                else if(invoicelineActivitiesDepositStockPerProcBU != null && invoicelineActivitiesDepositStockPerProcBU.size() == 1)
                {
                	//set unique processing BU 
                	invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesDepositStockPerProcBU));
                }
            }
    	}
    	
		// Pool lines need a positive charge-after-weeks value, uniquely coded items and billing
		// type 4.
		if(costCenterReportLinesPerPricePool != null && !costCenterReportLinesPerPricePool.isEmpty() && plpc.getChargeRentNoReturnPoolAfterWeeks() > 0 && plpc.isCodeUniquely() && plpc.getInventoryBillingType() == 4)
		{
			// With on-site inventory recording off, only a debug message is written. The loop
			// condition below then stops before the first key.
			if(settingsAndModules.isRecOnSiteInventory() != true)
	    	{
	    		custInvGen.write_debugMessage(3, "No invoice line for Rent Not Returned Pool Items will be created because system setting RECORDONSITEINVENTORY = N.");
	    	}
	    			
			Iterator itcostCenterReportLinesPerPricePool = costCenterReportLinesPerPricePool.keySet().iterator();
            // The setting is part of the loop condition, so no pool line is created while it is
            // off.
            while (itcostCenterReportLinesPerPricePool.hasNext() && settingsAndModules.isRecOnSiteInventory())
            {            	
                KeyStructure key = (KeyStructure) itcostCenterReportLinesPerPricePool.next();
                costCenterReportLines      = (ArrayList) costCenterReportLinesPerPricePool.get(key); 
                costCenterInvoiceLines     = (ArrayList) costCenterInvoiceLinesPerPricePool.get(key); 

                double price = key.getPrice();
		    	double discount1 = discount;
		    	if(settingsAndModules.isNETPRICEONINVOICE() && price != -999.)
				{
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
	            //first process cost center report line for quantity
	            double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	            
	            //second process cost center invoice lines for amount
    	        double notRoundedAmount = 0;
    			if(price != -999.)
    			{
    				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
    			}

	            InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantity, 0, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc, 0, 0);
				// Pool lines get subtype 44, no wearer and inventory quantity 0.
				invLine.setInvoiceLineSubType(44L);
				invLine.setWearerEmployment(null);
				invLine.setInventoryQty(0);
    			
			    //set all lines for cost center		
			    invLine.setAllCostCenterReportLines(costCenterReportLines);
			    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            }
		}
    	
    	// This section is not gated by rentReturnPoolItems, but free quantities are only booked in
    	// non-pool runs. The line is built at price 0 and discount 0.
    	if(costCenterReportLinesFreeOfCharge != null && !costCenterReportLinesFreeOfCharge.isEmpty())
    	{
    		//first process cost center report line for quantity
	        double quantity = ccrp.processCostCenterReport(costCenterReportLinesFreeOfCharge, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
	        
	        //second process cost center invoice lines for amount
	    	ccil.processCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	 	    
	    	// The line type at index 1 of the invoice line types gets a one-element subtype list
	    	// holding 45 while this line is created.
	    	InvoiceLineType invLineType = invoiceEntities.getInvoiceLineTypes().get(1);
		    ArrayList<InvoiceLineSubType> invLineSubTypes = new ArrayList<InvoiceLineSubType>();
		    InvoiceLineSubType invLineSubType = new InvoiceLineSubType();
		    invLineSubType.setSubtype(45L);
		    invLineSubTypes.add(invLineSubType);
		    invLineType.setSubType(invLineSubTypes);
			
	    	InvoiceLineProduct invLine = createProductInvoiceLine(invLineType, invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), 0, 0, quantity, 0, 0, 0, plpc.getRentBusinessUnit().getID(), 0, null, plpc, 0, 0);
			invLine.setInvoiceLineSubType(45L);
			invLine.setWearerEmployment(null);
			invLine.setInventoryQty(0);

			//set all lines for cost center		
			invLine.setAllCostCenterReportLines(costCenterReportLinesFreeOfCharge);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesFreeOfCharge);
			
 		    // The subtype list is reset to null because the type object belongs to the shared
 		    // invoice entities and is reused by other lines.
 		    invLineType.setSubType(null);
    	}
    	
    	// Emptying the maps does not empty the per-key lists, which stay attached to the invoice
    	// lines built above.
    	costCenterReportLinesPerPrice.clear();
        costCenterInvoiceLinesPerPrice.clear();
        costCenterReportBeyondLinesPerPrice.clear();
        costCenterInvoiceBeyondLinesPerPrice.clear();
        costCenterReportDepositStockLinesPerPrice.clear();
        costCenterInvoiceDepositStockLinesPerPrice.clear();
        costCenterReportLinesPerPricePool.clear();
        costCenterInvoiceLinesPerPricePool.clear();
        
        costCenterReportLinesPerPrice=null; 
        costCenterInvoiceLinesPerPrice=null;
        costCenterReportBeyondLinesPerPrice=null;
        costCenterInvoiceBeyondLinesPerPrice=null;
        costCenterReportDepositStockLinesPerPrice=null;
        costCenterInvoiceDepositStockLinesPerPrice=null;
        costCenterReportLinesPerPricePool=null;
        costCenterInvoiceLinesPerPricePool=null;
    }
    
    //get unique processing BU from invoice line activity list with format process proc bu = instanceof BusinessUnit
    protected BusinessUnit getUniqueProcessBU(ArrayList invoiceLineActivitiesPerProcBU)
    {
    	// Returns the processing unit of the first activity. Callers only use this when the list
    	// has exactly one element; an empty list would throw NoSuchElementException.
    	Iterator it = invoiceLineActivitiesPerProcBU.iterator();
    	BusinessUnit procBU = ((InvoiceLineActivity)it.next()).getProcessingBusinessUnit(); 
    	return procBU;
    }

    //get all wearers employment per dis point
    //for Sequence of corrections
    //from income per dis point and wer emp, get all wearer emp from all dip Income
    protected HashMap<DistributionPoint, ArrayList<WearerEmployment>> getAllWearersEmpPerDistP(ProductListPerCustomer plpc, ArrayList<DTOSQItemsInCirculation> sqLines) 
    {  	
    	// Maps each distribution point to the distinct wearer employments of the records that
    	// match the entry's product, finishing method and size, or any size when the code is "*".
    	HashMap<DistributionPoint, ArrayList<WearerEmployment>> allDIPWEs = new HashMap<DistributionPoint, ArrayList<WearerEmployment>>();
    	DistributionPoint dip = null;
    	WearerEmployment we = null;
    	PersistentObject po = null;
    	// A null or empty list returns null rather than an empty map.
    	if(sqLines != null && !sqLines.isEmpty())
    	{
    		Iterator it = sqLines.iterator();
    		boolean recordOK = false;
    		while (it.hasNext())
    		{
    			// Null elements are skipped.
    			po = (PersistentObject)it.next();
    			if(po == null) continue;
    			recordOK = false;
    			we = null;
    			// Any element that is neither of the two handled types makes the whole method
    			// return null, discarding what was collected so far.
    			if(po instanceof DTOSQItemsInCirculation)
    			{
                    // Status-quo rows give ID-only point and wearer objects. The cost center is
                    // attached to the point because the corrections step books lines on
                    // dip.getCostCenter().
                    dip = new DistributionPoint(((DTOSQItemsInCirculation)po).getDistributionPointID());
    				we = new WearerEmployment(((DTOSQItemsInCirculation)po).getWearerEmploymentID()); 
					dip.setCostCenter(new CostCenter(((DTOSQItemsInCirculation)po).getCostCenterID()));

		            recordOK = (((DTOSQItemsInCirculation)po).getProductID() == plpc.getProduct().getID() 
						            && (((DTOSQItemsInCirculation)po).getSizeDefID() == plpc.getSizeDefinition().getID() || "*".equals(plpc.getSizeDefinition().getCode())) 
						            && ((DTOSQItemsInCirculation)po).getFinishingMethodID() == plpc.getFinishingMethod().getID());
    			}    
    			else if(po instanceof SQMatInCirculation)
    			{
                    // Material rows use the record's own point and give no wearer, so such a point
                    // maps to an empty list.
                    dip = ((SQMatInCirculation)po).getDistributionPoint();
		            recordOK = (((SQMatInCirculation)po).getProduct().equals(plpc.getProduct()) 
						            && (((SQMatInCirculation)po).getSizeDefinition().equals(plpc.getSizeDefinition()) || "*".equals(plpc.getSizeDefinition().getCode())) 
						            && ((SQMatInCirculation)po).getFinishingMethod().equals(plpc.getFinishingMethod()));
    			}
    			//other objects not allowed in list - return null, no DIPS and Wearers pe rDIP are in HT
    			else 
    				return null;

        		// A fresh list is created for each record but stored only when the point is new.
        		// Later records for the same point add to the stored list.
        		ArrayList<WearerEmployment> wePerDp = new ArrayList<WearerEmployment>();
        		
    			// Point keys are new objects per record, so grouping relies on DistributionPoint
    			// equality.
    			if(recordOK && allDIPWEs.containsKey(dip) != true)
    			{
    				allDIPWEs.put(dip, wePerDp);
    			}
    			// Status-quo rows always give a wearer object, so a row with wearer ID 0 still
    			// adds an employment with ID 0.
    			if(recordOK && we != null && allDIPWEs.get(dip).contains(we) != true)
    			{
    				allDIPWEs.get(dip).add(we);
    			}
    		}
    		// Points whose records never match the entry do not appear in the map.
    		return allDIPWEs;
    	}
    	else
    		return null;
    }

    
    /**
     * Builds advance-period lines from the last status-quo week, then week-by-week correction
     * lines for the period already billed, then prices and creates the lines. fromMaxInv switches
     * both steps to max-inventory quantities.
     */
    protected void createRENTInAdvanceInvoiceLinesFromSQItem(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList<DTOSQItemsInCirculation> sqLinesForInAdvance, HashMap<DistributionPoint, ArrayList<WearerEmployment>> oneWEmpPerDip, HashMap<?, ?> deliveredAmtIncludingNoChargeCC, ArrayList priceLists, ArrayList sizesInvoicedPerCPFM, boolean fromMaxInv, InvoiceLineRentInvoiceEntities iLRInvoiceEntities) throws ServerArchipelException
    {
		// Current rent price for argument 2. It can be converted to monthly, and for advance
		// invoices replaced by a price-date setting, before the advance lines are priced.
		double price = plpc.getCurrentPriceValue(2);

		// Seasons are loaded when the season type has none, so the season filter below can see
		// them.
		if(plpc.getSeasonType() != null && plpc.getSeasonType().getAllSeasons() == null)
		{
			pdSeasonType.loadInfo(plpc.getSeasonType());
			pdSeasonType.loadDetails(plpc.getSeasonType());
		}

    	// Current discount. It serves for the advance lines and as the fallback discount for the
    	// corrections.
    	double discount = plpc.getCurrentDiscountValue(2);

		// Inventory totals stored on per-wearer lines: one for the advance period, and one each
		// for the positive and negative corrections.
		long invQuantity = 0;
		long invQuantityCorrectionsPLUS  = 0;
		long invQuantityCorrectionsMINUS = 0;

    	//cost center - PLUS
		ArrayList<CostCenterReport> costCenterReportLinesPLUS                       = new ArrayList<CostCenterReport>();
    	// The PLUS lists collect increases between consecutive weeks and the MINUS lists
    	// decreases, each split into regular and beyond-lifetime. The addition lists record
    	// per-sequence quantities per wearer and week.
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceLinesPLUS                 = new ArrayList<CostCenterInvoiceLine>();
    	ArrayList invoiceLineAdditionsPLUS                                          = new ArrayList();
        
    	ArrayList<CostCenterReport> costCenterReportBeyondLinesPLUS                 = new ArrayList<CostCenterReport>();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLinesPLUS           = new ArrayList<CostCenterInvoiceLine>();
    	ArrayList invoiceLineAdditionsBeyondLinePLUS                                = new ArrayList();

    	//cost center - MINUS - for corrections
		ArrayList<CostCenterReport> costCenterReportLinesMINUS                      = new ArrayList<CostCenterReport>();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceLinesMINUS                = new ArrayList<CostCenterInvoiceLine>();
    	ArrayList invoiceLineAdditionsMINUS                                         = new ArrayList();

    	ArrayList<CostCenterReport> costCenterReportBeyondLinesMINUS                = new ArrayList<CostCenterReport>();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLinesMINUS          = new ArrayList<CostCenterInvoiceLine>();
    	ArrayList invoiceLineAdditionsBeyondLineMINUS                               = new ArrayList();
    	
    	//for in advance invoice period
		ArrayList<CostCenterReport> costCenterReportLinesAdvance                    = new ArrayList<CostCenterReport>();
		// Report and invoice lines for the next period, filled by replicating the last status-quo
		// week into every week of that period.
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLinesAdvance              = new ArrayList<CostCenterInvoiceLine>();

		ArrayList<CostCenterReport> costCenterReportBeyondLinesAdvance              = new ArrayList<CostCenterReport>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLinesAdvance        = new ArrayList<CostCenterInvoiceLine>();

		// Free-of-charge advance quantities. The advance booking calls also pass these lists as
		// their deposit-stock target, with deposit quantity 0.
		ArrayList<CostCenterReport> costCenterReportLinesAdvanceFOC       = new ArrayList<CostCenterReport>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLinesAdvanceFOC            = new ArrayList<CostCenterInvoiceLine>();
    	
		// A contract coefficient of 0 is treated as 1. Frequency 112 can replace it with the
		// coefficient of the current CustomerRentPrice.
		double coef = invoiceHeader.getCustomer().getContractCoefficient() == 0 ? 1 : invoiceHeader.getCustomer().getContractCoefficient();
			
    	//generate in advance lines only when the invoice header asks for them
    	if(invoiceHeader.isShouldGetInAdvanceLines())
    	{   
    		// Week and year of the last status quo known for the past period. Advance lines are
    		// built only when both are positive.
    		int lastWeekSQItemsInCirculation = iLRInvoiceEntities.getLastWeekSQItemsInCirculation();
    		int lastYearSQItemsInCirculation = iLRInvoiceEntities.getLastYearSQItemsInCirculation();

            custInvGen.write_debugMessage(3, "process SQItemInCirculation, create in advance line based on sq found on " + lastWeekSQItemsInCirculation + "/" + lastYearSQItemsInCirculation);
            if(wEmp != null)
            {
            	custInvGen.write_debugMessage(4, "wemp=" + wEmp.getID());
            }
            
        	// The advance period runs from the week of the next period start to the last full week
        	// before the next period end.
        	int nextStartYear                           = ABSDateUtils.getYearNumberOfWeek(invoiceHeader.getNextPeriodStartDate());
        	int nextStartWeek                           = ABSDateUtils.getWeekNumber(invoiceHeader.getNextPeriodStartDate());
            Date   previousEndOfWeek                    = ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getNextPeriodEndDate());
        	int nextEndYear                             = ABSDateUtils.getYearNumberOfWeek(previousEndOfWeek); 
        	int nextEndWeek                             = ABSDateUtils.getWeekNumber(previousEndOfWeek);
        	
            // Handles an end week that still belongs to the previous year-of-week. Example: start
            // Y+1/1 with end Y/52 collapses to the single week Y+1/1.
            if(nextStartYear > nextEndYear && nextEndWeek > 50)
            {
                nextEndYear = nextStartYear;
                nextEndWeek = nextStartWeek;
            }
            
            // Frequency 112 bills the advance period as one week, the start week.
            if(invoiceHeader.getInvoiceFrequency().getID() == 112L)
        	{
            	nextEndYear = nextStartYear;
            	nextEndWeek = nextStartWeek;
        	}
            
            // Frequency 112 converts the advance price to monthly, with the coefficient taken from
            // the current rent price when it is a CustomerRentPrice. A price of -999 is not
            // converted.
            if(invoiceHeader.getInvoiceFrequency().getID() == 112L)
        	{
            	GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
            	if(rentPriceFromPLPC instanceof CustomerRentPrice)
           		{
            		coef = ((CustomerRentPrice)rentPriceFromPLPC).getCoefficient();
           		}
            	if(price != -999.)
            	{
            		price = transformInMonthlyPrice(price, invoiceHeader, coef, false, settingsAndModules.getCoefficientCalculationSS());
            	}
        	}
            
            // Without a known status-quo week, no advance lines are built and no records are
            // removed from the advance list.
            if(lastYearSQItemsInCirculation > 0 && lastWeekSQItemsInCirculation > 0) 
            {
    	    int maxYear = lastYearSQItemsInCirculation;
    	    int maxWeek = lastWeekSQItemsInCirculation;
        	
        	// The records come from the separate advance collection passed in, not from SQITEMS.
        	Iterator it = sqLinesForInAdvance.iterator();
        	while (it.hasNext())
        	{
        		DTOSQItemsInCirculation sqItemInCirculation = (DTOSQItemsInCirculation) it.next();

        		// In a per-wearer run, records without a wearer log a warning and stay in the
        		// list.
        		if(wEmp != null && sqItemInCirculation.getWearerEmploymentID() <= 0)
		        {
		        		custInvGen.write_warningLOG(res.getString("msgSQONWEARERLEVEL"));
		        		continue;
		        }
		        boolean wearerOk = (wEmp == null || (wEmp != null && wEmp.getID() == sqItemInCirculation.getWearerEmploymentID()));
		        boolean dateOk = true;
		        
                // Only the first season of the season type is checked. A record whose week is
                // outside it, or a season type without seasons, fails the date check.
                if(plpc.getSeasonType() != null)
				{
	            	List seasons = plpc.getSeasonType().getAllSeasons();
	        		Iterator seasonIt = seasons != null ? seasons.iterator() : null;
	        		boolean weekInSeason = false;
	        		if(seasonIt != null && seasonIt.hasNext())
	        		{
						Season season=(Season)seasonIt.next();
						weekInSeason = season.containsWeek(sqItemInCirculation.getStatusQuoHeader().getWeek());
	        		}
					if(weekInSeason != true)
					{
						dateOk = false;
					}
				}
				// Every matching record is removed from the advance list below, whether or not it
				// belongs to the last status-quo week.
				if(wearerOk && dateOk && plpc.getProduct().getID() == sqItemInCirculation.getProductID() 
				       && (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || "*".equals(plpc.getSizeDefinition().getCode()))
				       && plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) 			     
				{
		            //create cost center lines for in advance period
		            if(maxYear == sqItemInCirculation.getStatusQuoHeader().getYear() && maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek())
		            {
		            	// Only records of the last status-quo week produce quantities, and each is
		            	// replicated into every week of the next period.
		            	custInvGen.write_debugMessage(4, "In advance:" + (fromMaxInv ? (" MAXQTY=" + sqItemInCirculation.getMaxInv() + "CIRCINV=" + sqItemInCirculation.getTotalCircInv()) : (" QTYRENTED=" + sqItemInCirculation.getQtyRentedPerPiece() + ", QTYBEYOND=" + sqItemInCirculation.getBeyondLifeTimeCirc())) + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
		            	// Sums total circulating inventory over the records used, for the
		            	// inventory quantity of a per-wearer line.
		            	invQuantity += sqItemInCirculation.getTotalCircInv();
		            	
		            	//FOC lines
                        if(plpc.isShowFOCRentOnInvoice())
                        {
                            // Free quantity for the whole next period: the number of weeks times
                            // (free issued + season free + customer rent stop + rent stop), plus
                            // beyond-lifetime when the percentage is 0. Example: 4 weeks with
                            // 1+0+2+1 and no beyond gives 16, booked once under the start week.
                            createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC, nextStartYear, nextStartWeek, 
                            		                 invoiceHeader.getNextPeriodNoWeeks()*(sqItemInCirculation.getFreeIssuedCircInv() + sqItemInCirculation.getFreeSeasonCircInv() + sqItemInCirculation.getQtyCustomerRentStop() + sqItemInCirculation.getQtyRentStop() + (plpc.getPercentageAfterDepreciation() > 0 ? 0 : sqItemInCirculation.getBeyondLifeTimeCirc())), 0, false);
                        }
		            	
		            	// Same year: one booking per week from the start week to the end week.
		            	// Example: weeks 10 to 13 book the record four times.
		            	if(nextStartYear == nextEndYear)
			            {
			                for(int week = nextStartWeek; week <= nextEndWeek; week++)
			                {
					        	// Regular mode books rented and beyond quantities using the
					        	// depreciation split. Max-inventory mode books the record's max
					        	// inventory instead.
					        	if(fromMaxInv != true)
					        	{
			                		createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece(), sqItemInCirculation.getBeyondLifeTimeCirc(), 0, new CostCenter(sqItemInCirculation.getCostCenterID()),
							                     				 costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, costCenterReportBeyondLinesAdvance, costCenterInvoiceBeyondLinesAdvance,
							                     				 costCenterInvoiceLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC, nextStartYear, week, plpc.getPercentageAfterDepreciation());
					        	}
					        	else
					        	{
			    	    			createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, nextStartYear, week, sqItemInCirculation.getMaxInv(), 0, false);
					        	}
			                }
			            }
			            else
			            {
	        				//line from nextStartWeek to the last week of the nextStartYear
				        	int week = 0;
			                // Across a year boundary, weeks are booked from the start week to the
			                // last week of that year, then every week of the whole years in
			                // between, then week 1 to the end week. Example: Y/51 to Y+1/2 in a
			                // 52-week year books 51, 52, 1 and 2.
			                for(week = nextStartWeek; week <= ABSDateUtils.getWeeksInYear(nextStartYear); week++)
			                {
					        	if(fromMaxInv != true)
					        	{
			                		createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece(), sqItemInCirculation.getBeyondLifeTimeCirc(), 0, new CostCenter(sqItemInCirculation.getCostCenterID()),
							                     				 costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, costCenterReportBeyondLinesAdvance, costCenterInvoiceBeyondLinesAdvance,
							                     				 costCenterInvoiceLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC, nextStartYear, week, plpc.getPercentageAfterDepreciation());
					        	}
					        	else
					        	{
			    	    			createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, nextStartYear, week, sqItemInCirculation.getMaxInv(), 0, false);
					        	}
			                }
	        				//lines for the full years between nextStartYear and nextEndYear
			                int year = 0;
			                // Years strictly between the start and end years are booked in full.
			                // This loop runs only for periods longer than one year boundary.
			                for(year = nextStartYear+1; year < nextEndYear; year++)
			                {
					        	for(week = 1; week <= ABSDateUtils.getWeeksInYear(year); week++)
					        	{
					        		if(fromMaxInv != true)
					        		{
				                		createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece(), sqItemInCirculation.getBeyondLifeTimeCirc(), 0, new CostCenter(sqItemInCirculation.getCostCenterID()),
								                     				 costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, costCenterReportBeyondLinesAdvance, costCenterInvoiceBeyondLinesAdvance,
								                     				 costCenterInvoiceLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC, year, week, plpc.getPercentageAfterDepreciation());
					        		}
					        		else
					        		{
			    			    		createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, year, week, sqItemInCirculation.getMaxInv(), 0, false);
					        		}
					        	}
			                }
	        				//lines from nextEndYear week=1 to week=nextEndWeek
				        	for(week = 1; week <= nextEndWeek; week++)
				        	{
				        		if(fromMaxInv != true)
				        		{
	        						createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece(), sqItemInCirculation.getBeyondLifeTimeCirc(), 0, new CostCenter(sqItemInCirculation.getCostCenterID()),
	        														 costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, costCenterReportBeyondLinesAdvance, costCenterInvoiceBeyondLinesAdvance, 
	        														 costCenterInvoiceLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC, nextEndYear, week, plpc.getPercentageAfterDepreciation());
				        		}
				        		else
				        		{
		    			    		createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, nextEndYear, week, sqItemInCirculation.getMaxInv(), 0, false);
				        		}
				        	}
			            }
		            }
		        	// Removal through the iterator shortens the advance list handed back below.
		        	it.remove();				
				}  
        	}
        	// Hands back the advance collection without the consumed records.
        	custInvGen.reduceDataToProcess(CustomerCollection.SQITEMSINADVCANCE, sqLinesForInAdvance);
            }
    	}
    	
    	//create cost center lines between period last sc correction line and date last invoice period
    	boolean prevInvoiceInArrear = invoiceEntities.getPreviousIH() != null && invoiceEntities.getPreviousIH().getNextPeriodStartDate() == null;
    	// Corrections run only with at least one point, a frequency other than 112, no rent line
    	// yet created for this entry, and a previous invoice that was not billed in arrear.
    	if(oneWEmpPerDip != null && !oneWEmpPerDip.isEmpty() && invoiceHeader.getInvoiceFrequency().getID() != 112L && !iLRInvoiceEntities.isRentLineAlreadyCreated() && !prevInvoiceInArrear)
    	{
    		// get between corrections period - based on start date and end date previous/first invoice period 
    		int startYearCorrections                    = iLRInvoiceEntities.getStartYearCorrections();
    		// The correction period bounds come from the entities and cover the weeks already
    		// billed in advance.
    		int endWeekCorrections                      = iLRInvoiceEntities.getEndWeekCorrections(); 
    		int endYearCorrections                      = iLRInvoiceEntities.getEndYearCorrections();

    		int startWeekCorrections                    = iLRInvoiceEntities.getStartWeekCorrections();
    		
	        custInvGen.write_debugMessage(3, "Calculate corrections for period " + startYearCorrections + "/" + startWeekCorrections + ", " + endYearCorrections + "/" + endWeekCorrections + " based on SQItemInCirculation");
    		
        	WearerEmployment crtWEmp = null;
	    	
	    	//cumulate all quantities
	    	ArrayList<Serializable> sumsOfPreviousQtys = new ArrayList<Serializable>();
	    	
			ArrayList<WearerEmployment> wePerDip = new ArrayList<WearerEmployment>();

			//distribution point
        	Set<DistributionPoint> keys = oneWEmpPerDip.keySet();

        	// Subtype lists for the prepared queries: the regular statements use 0 and 2, the
        	// reference statement 1 and 2.
        	ArrayList<Integer> subTypesRegular   = new ArrayList<Integer>(Arrays.asList(0, 2));
        	ArrayList<Integer> subTypesReference = new ArrayList<Integer>(Arrays.asList(1, 2));

        	// Statements prepared here are closed in the finally block even when a correction call
        	// throws.
        	try
        	{
	            boolean checkInvoicedBU = settingsAndModules.isCheckInvoicedBU();
	            // Three statement variants are prepared before any week is read. The invoicing
	            // business unit is passed only when the invoiced-unit check is on, and -1
	            // otherwise.
	            sqProcessHelper.prepareStatementsForInvInAdvance(checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, 1, subTypesRegular, false, false);
	            sqProcessHelper.prepareStatementsForInvInAdvance(checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, 1, subTypesRegular, false, true);
	            sqProcessHelper.prepareStatementsForInvInAdvance(checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, 1, subTypesReference, true, true);
	            
	        	for(DistributionPoint dip : keys)
	        	{
	    			wePerDip = oneWEmpPerDip.get(dip);
	            	// Without wearer-level status quo, a point with no wearers gets a placeholder
	            	// employment with ID -1. The corrections method turns that ID back into a null
	            	// wearer for the line additions.
	            	boolean sqOnWearerLevel = settingsAndModules.isSqOnWearerLevel();
	            	if(sqOnWearerLevel != true && wePerDip.isEmpty() == true)
	    			{
	            		// The placeholder is added to the list held in the map, so a second call
	            		// with the same map would find it already there.
	            		wePerDip.add(new WearerEmployment(-1));
	    			}
	    			Iterator<WearerEmployment> itWEmps2 = wePerDip.iterator();
	    			while(itWEmps2.hasNext())
	    			{
	    				crtWEmp = itWEmps2.next();
	    				
	    				//(0 - rented qty per sequence plus, 1 - beyond qty per sequence plus, 2 - total qty plus, 3 - rented qty per sequence minus, 4 - beyond qty per sequence minus, 5 - total qty minus)
						sumsOfPreviousQtys = new ArrayList<Serializable>(6);
						// For each wearer, six accumulators start fresh: maps at indexes 0, 1, 3
						// and 4 keyed by sequence number, and running totals at 2 and 5. They
						// carry sums from week to week within this wearer.
						sumsOfPreviousQtys.add(new HashMap());
						sumsOfPreviousQtys.add(new HashMap());
						sumsOfPreviousQtys.add(0L);
						
						sumsOfPreviousQtys.add(new HashMap());
						sumsOfPreviousQtys.add(new HashMap());
						sumsOfPreviousQtys.add(0L);
						
						sumsOfPreviousQtys.set(0, new HashMap());
						sumsOfPreviousQtys.set(1, new HashMap());
						sumsOfPreviousQtys.set(2, 0L);
						
						sumsOfPreviousQtys.set(3, new HashMap());
						sumsOfPreviousQtys.set(4, new HashMap());
						sumsOfPreviousQtys.set(5, 0L);
						
	    				//sequence counters for corrections: rented plus, beyond plus, rented minus, beyond minus
	    				ArrayList<Integer> seqCorrections = new ArrayList<Integer>(4);
	    				//for BNL or max inventory the sequence starts at 0, otherwise at 1
	    				boolean isCustomerBNL = settingsAndModules.isCustomerBNL();
	    				// Sequence counters start at 0 for BNL customers or in max-inventory mode,
	    				// and at 1 otherwise. Only BNL customers advance them, so for everyone
	    				// else every change accumulates under one key.
	    				seqCorrections.add(0, (isCustomerBNL || fromMaxInv ? 0 : 1));
	    				seqCorrections.add(1, (isCustomerBNL || fromMaxInv ? 0 : 1));
	    				seqCorrections.add(2, (isCustomerBNL || fromMaxInv ? 0 : 1));
	    				seqCorrections.add(3, (isCustomerBNL || fromMaxInv ? 0 : 1));
	    				
	    				// The week iteration follows the same year-boundary pattern as the advance
	    				// booking. The first-week flag is true only for the very first correction
	    				// week.
	    				if(startYearCorrections == endYearCorrections)
	    				{
	    					//Sequence corrections from  start week first inv period to end week last inv period (same year)
	    					for(int week = startWeekCorrections; week <= endWeekCorrections; week++)
	    					{
	    						// Each call compares one week's record with the previous one and
	    						// may book that week's running totals into the PLUS or MINUS
	    						// lists.
	    						createCCLinesFromSQItemInCirculationCorrections(sqProcessHelper, startYearCorrections, week, invoiceHeader, crtWEmp, dip,  plpc, 
	    							costCenterReportLinesPLUS, costCenterInvoiceLinesPLUS, invoiceLineAdditionsPLUS, costCenterReportBeyondLinesPLUS, costCenterInvoiceBeyondLinesPLUS, invoiceLineAdditionsBeyondLinePLUS, 
	    							costCenterReportLinesMINUS, costCenterInvoiceLinesMINUS, invoiceLineAdditionsMINUS, costCenterReportBeyondLinesMINUS, costCenterInvoiceBeyondLinesMINUS, invoiceLineAdditionsBeyondLineMINUS,
	    							sumsOfPreviousQtys, seqCorrections, sizesInvoicedPerCPFM, (week == startWeekCorrections), fromMaxInv);
	    					}
	    				}
	    				else
	    				{
	    					// Sequence corrections from startWeek first inv period to last week of the year
	    					for(int week = startWeekCorrections; week <= ABSDateUtils.getWeeksInYear(startYearCorrections); week++)
	    					{
	    						// The first-week flag is true only for the start week, which the
	    						// method uses only for monthly frequencies.
	    						createCCLinesFromSQItemInCirculationCorrections(sqProcessHelper, startYearCorrections, week, invoiceHeader, crtWEmp, dip, plpc, 
	    								costCenterReportLinesPLUS, costCenterInvoiceLinesPLUS, invoiceLineAdditionsPLUS, costCenterReportBeyondLinesPLUS, costCenterInvoiceBeyondLinesPLUS, invoiceLineAdditionsBeyondLinePLUS,
	    								costCenterReportLinesMINUS, costCenterInvoiceLinesMINUS, invoiceLineAdditionsMINUS, costCenterReportBeyondLinesMINUS, costCenterInvoiceBeyondLinesMINUS, invoiceLineAdditionsBeyondLineMINUS, 
	    								sumsOfPreviousQtys, seqCorrections, sizesInvoicedPerCPFM, (week == startWeekCorrections), fromMaxInv);
	    					}
		    				// Sequence corrections for full years between (start year year + 1 and end year)
	    					for(int year = startYearCorrections + 1; year < endYearCorrections; year++)
	    					{
	    						// Whole years between the start and end years are corrected week
	    						// by week, with the first-week flag false.
	    						for(int week = 1; week <= ABSDateUtils.getWeeksInYear(year); week++)
	    						{
	        						createCCLinesFromSQItemInCirculationCorrections(sqProcessHelper, year, week, invoiceHeader, crtWEmp, dip, plpc, 
	        								costCenterReportLinesPLUS, costCenterInvoiceLinesPLUS, invoiceLineAdditionsPLUS, costCenterReportBeyondLinesPLUS, costCenterInvoiceBeyondLinesPLUS, invoiceLineAdditionsBeyondLinePLUS,
	        								costCenterReportLinesMINUS, costCenterInvoiceLinesMINUS, invoiceLineAdditionsMINUS, costCenterReportBeyondLinesMINUS, costCenterInvoiceBeyondLinesMINUS, invoiceLineAdditionsBeyondLineMINUS,
	        								sumsOfPreviousQtys, seqCorrections, sizesInvoicedPerCPFM, false, fromMaxInv);
	    						}
	    					}
		    				// Sequence corrections from first week of end year to endWeek second inv period
	    					for(int week = 1; week <= endWeekCorrections; week++)
	    					{
	    						// Weeks 1 to the end week of the end year complete the correction
	    						// period.
	    						createCCLinesFromSQItemInCirculationCorrections(sqProcessHelper, endYearCorrections, week, invoiceHeader, crtWEmp, dip, plpc, 
	    								costCenterReportLinesPLUS, costCenterInvoiceLinesPLUS, invoiceLineAdditionsPLUS, costCenterReportBeyondLinesPLUS, costCenterInvoiceBeyondLinesPLUS, invoiceLineAdditionsBeyondLinePLUS, 
	    								costCenterReportLinesMINUS, costCenterInvoiceLinesMINUS, invoiceLineAdditionsMINUS, costCenterReportBeyondLinesMINUS, costCenterInvoiceBeyondLinesMINUS, invoiceLineAdditionsBeyondLineMINUS,
	    								sumsOfPreviousQtys, seqCorrections, sizesInvoicedPerCPFM, false, fromMaxInv);
	    					}
	    				}
	    				// Totals 2 and 5 hold the sum of positive and negative total-inventory
	    				// changes for this wearer. They are added across wearers for the inventory
	    				// quantity.
	    				invQuantityCorrectionsPLUS += (Long)sumsOfPreviousQtys.get(2);
	    				invQuantityCorrectionsMINUS += (Long)sumsOfPreviousQtys.get(5);
	    			}
	        	}
        	}
        	finally
        	{
        		// Releases the statements prepared above.
        		sqProcessHelper.closeStatementsForInvInAdvance();
        	}
    	}
    	
    	//for corrections - previous invoice price/disc
    	double priceForCorrections                   = price;
    	// Corrections default to the current price and discount. They switch to those of the
    	// matching line on the previous invoice when that invoice was billed in advance, so
    	// corrections carry the price that period was billed at.
    	double discountForCorrections                = discount;
    	
    	//take price and discount from the previous invoice when it was in advance
    	InvoiceHeader previousIH                     = invoiceEntities.getPreviousIH(); 
		// A previous invoice billed in arrear has no next-period start date and leaves the current
		// values.
		if(previousIH != null && previousIH.getNextPeriodStartDate()!= null)
		{
			// The previous line is looked up by product, size and finishing method. When none is
			// found, the current values stay.
			InvoiceLine previousInvoiceLine = previousIH.getInvoiceLine(plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod());
			if(previousInvoiceLine != null)
			{
				priceForCorrections = previousInvoiceLine.getPrice();
				discountForCorrections = previousInvoiceLine.getDiscountPercentage();
			}
		}
		
		//price and discount for the correction lines
    	double priceForCorrectionsPM     = priceForCorrections;
    	double discountForCorrectionsPM  = discountForCorrections;
		// The NET setting is read once and reused by the correction, advance and beyond sections
		// below.
		boolean isNETPRICEONINVOICE = settingsAndModules.isNETPRICEONINVOICE();
		// NET mode folds the correction discount into the correction price and zeroes the
		// discount. A price of -999 passes through unchanged.
		if(isNETPRICEONINVOICE && priceForCorrectionsPM != -999.)
		{
			priceForCorrectionsPM = getNETPrice(priceForCorrectionsPM, discountForCorrections, invoiceHeader.getCustomer().getCurrency().getDecimals());
			discountForCorrectionsPM = 0;
		}
		
    	//cost center - corrections - for income
		if(costCenterReportLinesPLUS != null && !costCenterReportLinesPLUS.isEmpty())
		{
        	//first process cost center report line for quantity
	        double quantity = ccrp.processCostCenterReport(costCenterReportLinesPLUS, priceForCorrectionsPM, discountForCorrectionsPM, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
		    
	        //second process cost center invoice lines for amount
        	double notRoundedAmount = 0;
	        // The amount is computed only when the current rent price is not -999. The quantity
	        // and the line are produced either way.
	        if(price != -999.)
	        {
	        	notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesPLUS, priceForCorrectionsPM, discountForCorrectionsPM, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	        }
	        
			// Delivered amounts are summed from the cost-center deliveries that match the PLUS
			// invoice lines.
			int deliveredAmtIncludingNoCharge = invoiceLineRentUtilityBean.processCCDelAmounts(deliveredAmtIncludingNoChargeCC, costCenterInvoiceLinesPLUS);

	        // Correction lines use the entry's processing business unit ID and an empty budget
	        // code.
	        InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), priceForCorrectionsPM, discountForCorrectionsPM, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
			// With a wearer, the line gets subtype 1, the wearer and the positive total-inventory
			// change. Without one, it gets subtype 8.
			if(wEmp != null)
		    {		
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
		    	invLine.setInvoiceLineSubType(1L);
		    	invLine.setWearerEmployment(wEmp);
		    	invLine.setInventoryQty(invQuantityCorrectionsPLUS);
			}
			else
			{
    			invLine.setInvoiceLineSubType(8L);
			}
			
		    // For customers with a weekly minimum invoice amount, correction lines are excluded
		    // from the minimum.
		    if(invLine.getInvoiceHeader().getCustomer().isWeeklyMinInvAmount())
		    {
		    	invLine.setSubjectToMinimum(false);
		    }     		
		    
  		    //set all lines for cost center 		
		    invLine.setAllCostCenterReportLines(costCenterReportLinesPLUS);
		    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesPLUS);
		    // The additions hold the per-wearer, per-week sequence quantities booked by the
		    // corrections step.
		    invLine.setAllInvoiceLineAdditions(invoiceLineAdditionsPLUS);
		}

    	//cost center - corrections - for outcomes
		if(costCenterReportLinesMINUS != null && !costCenterReportLinesMINUS.isEmpty())
		{
        	//first process cost center report line for quantity
	        double quantity = ccrp.processCostCenterReport(costCenterReportLinesMINUS, priceForCorrectionsPM, discountForCorrectionsPM, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
		    
	        //second process cost center invoice lines for amount
        	double notRoundedAmount = 0;
	        // Same rule as for increases: the amount depends on the current price not being -999.
	        if(price != -999.)
	        {
	        	notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesMINUS, priceForCorrectionsPM, discountForCorrectionsPM, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	        }
	        
			// Delivered amounts are summed from the deliveries that match the MINUS invoice lines.
			int deliveredAmtIncludingNoCharge = invoiceLineRentUtilityBean.processCCDelAmounts(deliveredAmtIncludingNoChargeCC, costCenterInvoiceLinesMINUS);

			// Decrease lines mirror the increase lines. The quantities they carry come from
			// negative changes, so their amounts follow that sign.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), priceForCorrectionsPM, discountForCorrectionsPM, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
			if(wEmp != null)
		    {		
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
		    	invLine.setInvoiceLineSubType(1L);
		    	invLine.setWearerEmployment(wEmp);
		    	invLine.setInventoryQty(invQuantityCorrectionsMINUS);
			}
			else
			{
    			invLine.setInvoiceLineSubType(8L);
			}

			if(invLine.getInvoiceHeader().getCustomer().isWeeklyMinInvAmount())
			{
			    invLine.setSubjectToMinimum(false);
			}
			
            //set all lines for cost center  	    
		    invLine.setAllCostCenterReportLines(costCenterReportLinesMINUS);
		    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesMINUS);
		    invLine.setAllInvoiceLineAdditions(invoiceLineAdditionsMINUS);
		}

    	//price for the in advance lines
    	if(invoiceHeader.getNextPeriodStartDate() != null)
    	{
        	// Runs after the correction lines, so it changes only the price of the advance and
        	// beyond-advance lines that follow.
        	int inAdvancePriceDate = settingsAndModules.getInAdvancePriceDate();
        	boolean isInvoiceFuturePrice = settingsAndModules.isInvoiceFuturePrice(); 
    		// Setting 1 takes the rent price from getRentPriceAtDate when one is found. Otherwise
    		// the current or converted price is kept.
    		if(inAdvancePriceDate == 1)
    		{
    	        double priceInAdv = getRentPriceAtDate(plpc, invoiceHeader, priceLists, 0);
    	        if(priceInAdv != -999.)
    	        {
    	        	price = priceInAdv;
    	        }
    		}
    		else if(isInvoiceFuturePrice)
    		{
    			// With future prices enabled, the future price replaces the current one, with no
    			// check for -999.
    			price = getRentPriceInFuture(plpc, invoiceHeader, priceLists, 0);
    		}
    	}
    	
    	// Free-of-charge advance quantities are processed at price 0 and discount 0 for the
    	// cost-center lines.
    	if(costCenterReportLinesAdvanceFOC != null && !costCenterReportLinesAdvanceFOC.isEmpty())
    	{
        	double quantity = ccrp.processCostCenterReport(costCenterReportLinesAdvanceFOC, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
    	    ccil.processCostCenterInvoice(costCenterInvoiceLinesAdvanceFOC, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));

	    	// Same temporary subtype-45 attachment on the shared line type as the arrear
	    	// free-of-charge line, reset to null after the line is created.
	    	InvoiceLineType invLineType = invoiceEntities.getInvoiceLineTypes().get(1);
		    ArrayList<InvoiceLineSubType> invLineSubTypes = new ArrayList<InvoiceLineSubType>();
		    InvoiceLineSubType invLineSubType = new InvoiceLineSubType();
		    invLineSubType.setSubtype(45L);
		    invLineSubTypes.add(invLineSubType);
		    invLineType.setSubType(invLineSubTypes);
    	    
    	    // The line itself is created with the advance price and discount, and with no
    	    // delivered amount or not-rounded amount.
    	    InvoiceLineProduct invLine = createProductInvoiceLine(invLineType, invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, 0, 0, plpc.getProcessBU_ID(), 0, null, plpc, 0, 0);
			invLine.setInvoiceLineSubType(45L);
			
			//set all lines for cost center		
			invLine.setAllCostCenterReportLines(costCenterReportLinesAdvanceFOC);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAdvanceFOC);
			
 		    // The shared line type must not keep the temporary subtype for later lines.
 		    invLineType.setSubType(null);
    	}

    	//cost center - advance
		if(costCenterReportLinesAdvance != null && !costCenterReportLinesAdvance.isEmpty())
		{
			// Working copies of the advance price and discount, so the NET conversion does not
			// change price, which the later beyond-advance section and its -999 checks still read.
			double priceAdv = price;
			double discountAdv = discount;
			// NET mode folds the discount into the advance price.
			if(isNETPRICEONINVOICE && priceAdv != -999.)
			{
				priceAdv = getNETPrice(priceAdv, discountAdv, invoiceHeader.getCustomer().getCurrency().getDecimals());
				discountAdv = 0;
			}
        	//first process cost center report line for quantity
	        double quantity = ccrp.processCostCenterReport(costCenterReportLinesAdvance, priceAdv, discountAdv, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
		    
	        //second process cost center invoice lines for amount
        	double notRoundedAmount = 0;
	        // Checks the advance price before NET conversion. A NET price derived from a real
	        // price is never -999.
	        if(price != -999.)
	        {
	        	notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesAdvance, priceAdv, discountAdv, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	        }

	        // Advance lines use the processing business unit and an empty budget code.
	        InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), priceAdv, discountAdv, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
			if(wEmp != null)
		    {		
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
				invLine.setWearerEmployment(wEmp);
			    invLine.setInventoryQty(invQuantity);
			}
			// Frequency 112 records the coefficient used for the monthly price.
			if(invoiceHeader.getInvoiceFrequency().getID() == 112L)
        	{
            	invLine.setContractCoefficient(coef);
        	}
			
			// Advance lines always get subtype 7.
			invLine.setInvoiceLineSubType(7L);
			
			//set all lines for cost center		
			invLine.setAllCostCenterReportLines(costCenterReportLinesAdvance);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAdvance);

		}
    
    	//Cost center beyond report
    	double discountBL = 100F - plpc.getPercentageAfterDepreciation();
    	//price for the beyond correction lines
    	double priceForCorrectionsBL = priceForCorrections;
    	// Beyond corrections use the correction price with the depreciation discount. Example:
    	// percentage 40 gives discount 60, folded into a NET price when that setting is on.
    	if(isNETPRICEONINVOICE && priceForCorrections != -999.)
		{
			priceForCorrectionsBL = getNETPrice(priceForCorrectionsBL, discountBL, invoiceHeader.getCustomer().getCurrency().getDecimals());
			discountBL = 0;
		}

		// Beyond-lifetime increases, booked only when the depreciation percentage is neither 0 nor
		// 100.
		if(costCenterReportBeyondLinesPLUS != null && !costCenterReportBeyondLinesPLUS.isEmpty())
		{
        	//first process cost center report line for quantity
	        double quantity = ccrp.processCostCenterReport(costCenterReportBeyondLinesPLUS, priceForCorrectionsBL, discountBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
		    
	        //second process cost center invoice lines for amount
        	double notRoundedAmount = 0;
	        if(price != -999.)
	        {
	        	notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceBeyondLinesPLUS, priceForCorrectionsBL, discountBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	        }

	        // Beyond correction lines use the processing business unit, an empty budget code and
	        // no delivered amount.
	        InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), priceForCorrectionsBL, discountBL, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
			if(wEmp != null)
		    {		
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
		    	invLine.setInvoiceLineSubType(1L);
		    	invLine.setWearerEmployment(wEmp);
		    	
		    }
			// Beyond correction lines end up with subtype 8 whether or not a wearer was attached
			// just before.
			invLine.setInvoiceLineSubType(8L);
			if(invLine.getInvoiceHeader().getCustomer().isWeeklyMinInvAmount())
		    {
		    	invLine.setSubjectToMinimum(false);
		    }     		
		    
  		    //set all lines for cost center 		
		    invLine.setAllCostCenterReportLines(costCenterReportBeyondLinesPLUS);
		    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLinesPLUS);
		    invLine.setAllInvoiceLineAdditions(invoiceLineAdditionsBeyondLinePLUS);
		}

		// Beyond-lifetime decreases, processed exactly like the increases with the same price and
		// discount.
		if(costCenterReportBeyondLinesMINUS != null && !costCenterReportBeyondLinesMINUS.isEmpty())
		{
        	//first process cost center report line for quantity
	        double quantity = ccrp.processCostCenterReport(costCenterReportBeyondLinesMINUS, priceForCorrectionsBL, discountBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
		    
	        //second process cost center invoice lines for amount
        	double notRoundedAmount = 0;
	        if(price != -999.)
	        {
	        	notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceBeyondLinesMINUS, priceForCorrectionsBL, discountBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	        }

	        InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), priceForCorrectionsBL, discountBL, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
			if(wEmp != null)
		    {		
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
		    	invLine.setInvoiceLineSubType(1L);
		    	invLine.setWearerEmployment(wEmp);
		    	
		    }
			invLine.setInvoiceLineSubType(8L);
			if(invLine.getInvoiceHeader().getCustomer().isWeeklyMinInvAmount())
		    {
		    	invLine.setSubjectToMinimum(false);
		    }     		
		    
  		    //set all lines for cost center 		
		    invLine.setAllCostCenterReportLines(costCenterReportBeyondLinesMINUS);
		    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLinesMINUS);
		    invLine.setAllInvoiceLineAdditions(invoiceLineAdditionsBeyondLineMINUS);
		}
    	
    	// Beyond-lifetime quantities of the advance period, priced with the advance price and the
    	// depreciation discount.
    	if(costCenterReportBeyondLinesAdvance != null && !costCenterReportBeyondLinesAdvance.isEmpty())
		{
    		double priceAdvBL = price;
        	// Example: percentage 70 gives discount 30. In NET mode, the discount is folded into
        	// the price and zeroed.
        	double discountAdvBL = 100F - plpc.getPercentageAfterDepreciation();
        	if(isNETPRICEONINVOICE && priceAdvBL != -999.)
    		{
    			priceAdvBL = getNETPrice(priceAdvBL, discountAdvBL, invoiceHeader.getCustomer().getCurrency().getDecimals());
    			discountAdvBL = 0;
    		}

    		//first process cost center report line for quantity
	        double quantity = ccrp.processCostCenterReport(costCenterReportBeyondLinesAdvance, priceAdvBL, discountAdvBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
	        
	        //second process cost center invoice lines for amount
	    	double notRoundedAmount = 0;
			if(price != -999.)
			{
				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceBeyondLinesAdvance, priceAdvBL, discountAdvBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));
			}

	        // Beyond advance lines use the processing business unit and an empty budget code.
	        InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), priceAdvBL, discountAdvBL, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
			if(wEmp != null)
		    {		
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
				invLine.setWearerEmployment(wEmp);
		    }
			// Beyond advance lines get subtype 7, like the regular advance lines.
			invLine.setInvoiceLineSubType(7L);
			
			//set all lines for cost center		
			invLine.setAllCostCenterReportLines(costCenterReportBeyondLinesAdvance);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLinesAdvance);
		}
    }
    
    /**
     * Books one record's quantities for one week into the per-price maps, and also into the
     * activity maps when a processing unit is given. budgetCode and price form the map keys that
     * the arrear generator reads back.
     */
    public void createCCLinesFromSQItemInCirculation(long qtyRentedPerPiece, long qtyBeyondLifeTimeCirc, long qtyDepositStock, long qtyRentedPerPiecePool, long qtyFreeOfCharge, CostCenter costCenter, 
									                 HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice, 
								                     HashMap costCenterReportBeyondLinesPerPrice, HashMap costCenterInvoiceBeyondLinesPerPrice,
								                     HashMap costCenterReportDepositStockLinesPerPrice, HashMap costCenterInvoiceDepositStockLinesPerPrice,
								                     HashMap costCenterReportLinesPerPricePool, HashMap costCenterInvoiceLinesPerPricePool,
								                     ArrayList costCenterReportLinesFreeOfCharge, ArrayList costCenterInvoiceLinesFreeOfCharge, int year, int week, float percentageAfterDepreciation, double price, double deliveredQty, boolean updateDelQty, boolean rentReturnPoolItems, String budgetCode, BusinessUnit processBU, HashMap invoicelineActivitiesPerProcBU_PerPrice, HashMap invoicelineActivitiesBeyondPerProcBU_PerPrice, HashMap invoicelineActivitiesDepositStockPerProcBU_PerPrice, HashMap invoicelineActivitiesFreeOfChargePerProcBU)
    {
	    // Processors fetched from Main.getBean on each call. These locals shadow the inherited
	    // fields of the same names within this method.
	    CostCenterReportProcess ccrp         = Main.getBean(CostCenterReportProcess.class);
	    CostCenterInvoiceLineProcess ccil    = Main.getBean(CostCenterInvoiceLineProcess.class);
        InvoiceLineActivityProcess ilap      = Main.getBean(InvoiceLineActivityProcess.class);
	    
        // for normal ITEMS (not POOL ITEMS)
    	if(rentReturnPoolItems != true)
    	{
	    	// Pool runs never reach this part; only pool quantities are booked for them in the
	    	// else branch.
	    	if(qtyRentedPerPiece != 0 || qtyBeyondLifeTimeCirc != 0)
	    	{
				// The depreciation percentage decides the split. Example with rented 5 and beyond
				// 2: percentage 100 books 7 as regular, 0 books 5 and drops the beyond part, and
				// 60 books 5 regular plus 2 beyond.
				if(percentageAfterDepreciation == 100F)
				{
	                //QtyRentedPerPiece + QtyBeyondLifeTime --> Total Circ Inv
	                //insert both on report lines and on invoice lines
	                ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPrice, costCenter, year, week, (double)qtyRentedPerPiece + qtyBeyondLifeTimeCirc, price, budgetCode);
	                // Only regular bookings pass the delivered quantity and its update flag on to
	                // the invoice lines.
	                ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, (double)qtyRentedPerPiece + qtyBeyondLifeTimeCirc, price, deliveredQty, updateDelQty, false, 0, budgetCode, "");
	                // Activity lines are booked only when a processing unit was resolved for the
	                // record.
	                if(processBU != null)
	                {
	                    ilap.insertOrUpdateInvoiceLineActivitiesPerProcBuHtBudget(invoicelineActivitiesPerProcBU_PerPrice, processBU, year, week, (double)qtyRentedPerPiece + qtyBeyondLifeTimeCirc, 0, price, budgetCode, costCenter);
	                }
				}
				else if (percentageAfterDepreciation == 0F)
				{
	                // At percentage 0, beyond-lifetime items are not charged, so only the rented
	                // quantity is booked.
	                if (qtyRentedPerPiece != 0)
	                {
	                    //insert data on report lines, price and invoice lines, price 
	                    ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPrice, costCenter, year, week, qtyRentedPerPiece, price, budgetCode);
	                    ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, qtyRentedPerPiece, price, deliveredQty, updateDelQty, false, 0, budgetCode, "");
		                if(processBU != null)
		                {
		                	ilap.insertOrUpdateInvoiceLineActivitiesPerProcBuHtBudget(invoicelineActivitiesPerProcBU_PerPrice, processBU, year, week, qtyRentedPerPiece, 0, price, budgetCode, costCenter);
		                }
	                }
				}
				else
				{
	                // Any other percentage keeps rented and beyond quantities in separate maps.
	                // The beyond lines get their discount when the lines are built.
	                if (qtyRentedPerPiece != 0)
	                {
	                    //insert data on report lines, price and invoice lines, price 
	                    ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPrice, costCenter, year, week, qtyRentedPerPiece, price, budgetCode);
	                    ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, qtyRentedPerPiece, price, deliveredQty, updateDelQty, false, 0, budgetCode, "");
		                if(processBU != null)
		                {
		                	ilap.insertOrUpdateInvoiceLineActivitiesPerProcBuHtBudget(invoicelineActivitiesPerProcBU_PerPrice, processBU, year, week, qtyRentedPerPiece, 0, price, budgetCode, costCenter);
		                }
	                }
	                // Beyond quantities never update delivered quantities.
	                if(qtyBeyondLifeTimeCirc != 0)
	                {
	                    ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportBeyondLinesPerPrice, costCenter, year, week, qtyBeyondLifeTimeCirc, price, budgetCode);
	                    // Delivered quantity 0 with update flag false: beyond rows carry no
	                    // delivered amount.
	                    ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceBeyondLinesPerPrice, costCenter, qtyBeyondLifeTimeCirc, price, 0, false, false, 0, budgetCode, "");
		                if(processBU != null)
		                {
		                	ilap.insertOrUpdateInvoiceLineActivitiesPerProcBuHtBudget(invoicelineActivitiesBeyondPerProcBU_PerPrice, processBU, year, week, qtyBeyondLifeTimeCirc, 0, price, budgetCode, costCenter);
		                }
	                }
				}
	    	}
			
	    	// Deposit stock is booked only when a target map is given.
	    	if(qtyDepositStock != 0 && costCenterReportDepositStockLinesPerPrice != null)
	    	{
	            ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportDepositStockLinesPerPrice, costCenter, year, week, qtyDepositStock, price, budgetCode);
	            ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceDepositStockLinesPerPrice, costCenter, qtyDepositStock, price, 0, false, false, 0, budgetCode, "");
                if(processBU != null)
                {
                	ilap.insertOrUpdateInvoiceLineActivitiesPerProcBuHtBudget(invoicelineActivitiesDepositStockPerProcBU_PerPrice, processBU, year, week, qtyDepositStock, 0, price, budgetCode, costCenter);
                }
	    	}
		    
			// Free quantities are booked only when positive, without price or budget, into plain
			// lists.
			if(qtyFreeOfCharge > 0 && costCenterReportLinesFreeOfCharge != null)
			{
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLinesFreeOfCharge, costCenter, year, week, qtyFreeOfCharge);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, costCenter, qtyFreeOfCharge);
                if(processBU != null)
                {
                	ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesFreeOfChargePerProcBU, processBU, year, week, qtyFreeOfCharge, 0, 0, costCenter);
                }
			}
    	}
        else
        {
        	//for RENT NOT RETURNED POOL ITEMS there is no separation of qty based on percentageAfterDepreciation 
            if(qtyRentedPerPiecePool != 0 && costCenterReportLinesPerPricePool != null && costCenterInvoiceLinesPerPricePool != null) 
            {
                // Pool quantities are not split by depreciation and get no activity lines.
                ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPricePool, costCenter, year, week, qtyRentedPerPiecePool, price, budgetCode);
                ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPricePool, costCenter, qtyRentedPerPiecePool, price, 0, false, false, 0, budgetCode, "");
            }
        }
    }
   
    /**
     * List-based variant used for advance and correction bookings. It applies the same
     * depreciation split, but with no price, budget or activities.
     */
    public void createCCLinesFromSQItemInCirculation(long qtyRentedPerPiece, long qtyBeyondLifeTimeCirc, long qtyDepositStock, CostCenter costCenter, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, ArrayList costCenterReportBeyondLines, ArrayList costCenterInvoiceBeyondLines, ArrayList costCenterReportDepositStockLines, ArrayList costCenterInvoiceDepositStockLines, int year, int week, float percentageAfterDepreciation)
	{
	    // Nothing is booked for rented or beyond when both are 0. The deposit part below is
	    // checked separately.
	    if(qtyRentedPerPiece != 0 || qtyBeyondLifeTimeCirc != 0) 
	    {
	        CostCenterReportProcess ccrp         = Main.getBean(CostCenterReportProcess.class);
	        CostCenterInvoiceLineProcess ccil    = Main.getBean(CostCenterInvoiceLineProcess.class);
	        
			// Percentage 100 books rented plus beyond as one regular quantity. Example: 4 + 1
			// books 5.
			if(percentageAfterDepreciation == 100F)
			{
		    	//QtyRentedPerPiece + QtyBeyondLifeTime --> Total Circ Inv
		    	//insert both on report lines and on invoice lines
	            ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, (double)qtyRentedPerPiece + qtyBeyondLifeTimeCirc);
	            ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, (double)qtyRentedPerPiece + qtyBeyondLifeTimeCirc);
			}
			else if (percentageAfterDepreciation == 0F)
			{
	            //if percentageAfterDepreciation is 0 --> the beyond life time qty is not charged
	            if (qtyRentedPerPiece != 0)
	            {
	                //insert data on report lines and on invoice lines
	                ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, qtyRentedPerPiece);
	                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, qtyRentedPerPiece);
	            }
			}
			else
			{
	            if (qtyRentedPerPiece != 0)
	            {
	                //insert data on report lines and on invoice lines
	                ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, qtyRentedPerPiece);
	                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, qtyRentedPerPiece);
	            }
	            if(qtyBeyondLifeTimeCirc != 0)
	            {
	                ccrp.insertOrUpdateCostCenterReport(costCenterReportBeyondLines, costCenter, year, week, qtyBeyondLifeTimeCirc);
	                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceBeyondLines, costCenter, qtyBeyondLifeTimeCirc);
	            }
			}
	    }
	    // Deposit stock needs both target lists. The correction calls pass null, and the advance
	    // calls pass quantity 0.
	    if(qtyDepositStock != 0 && costCenterReportDepositStockLines != null && costCenterInvoiceDepositStockLines != null) 
		{
	        ccrp.insertOrUpdateCostCenterReport(costCenterReportDepositStockLines, costCenter, year, week, qtyDepositStock);
	        ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceDepositStockLines, costCenter, qtyDepositStock);
		}
	}
    
    
    /**
     * Overload without the max-inventory flag, which delegates with fromMaxInv false.
     */
    protected void createCCLinesFromSQItemInCirculationCorrections(SQProcessHelper sqHelperSQItems, int year, int week, InvoiceHeader     invoiceHeader,  WearerEmployment wemp, DistributionPoint dip, ProductListPerCustomer plpc,ArrayList<CostCenterReport> costCenterReportLinesPLUS, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLinesPLUS, ArrayList invoiceLineAdditionsPLUS, ArrayList<CostCenterReport> costCenterReportBeyondLinesPLUS, ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLinesPLUS, ArrayList invoiceBeyondLineAdditionsPLUS, ArrayList<CostCenterReport> costCenterReportLinesMINUS, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLinesMINUS, ArrayList invoiceLineAdditionsMINUS, ArrayList<CostCenterReport> costCenterReportBeyondLinesMINUS, ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLinesMINUS, ArrayList invoiceBeyondLineAdditionsMINUS, ArrayList<Serializable> sums, ArrayList<Integer> seqCorrections, ArrayList sizesAlreadyInvoiced, boolean firstWeekMonthlyInvoice) throws ServerArchipelException
	{
		// All arguments pass through unchanged.
		createCCLinesFromSQItemInCirculationCorrections(sqHelperSQItems, year, week, invoiceHeader, wemp, dip, plpc, costCenterReportLinesPLUS, costCenterInvoiceLinesPLUS, invoiceLineAdditionsPLUS, costCenterReportBeyondLinesPLUS, costCenterInvoiceBeyondLinesPLUS, invoiceBeyondLineAdditionsPLUS, costCenterReportLinesMINUS, costCenterInvoiceLinesMINUS, invoiceLineAdditionsMINUS, costCenterReportBeyondLinesMINUS, costCenterInvoiceBeyondLinesMINUS, invoiceBeyondLineAdditionsMINUS, sums, seqCorrections, sizesAlreadyInvoiced, firstWeekMonthlyInvoice, false);
	}
    
	/**
	 * For one week and one wearer at one point, computes the change between the week's current
	 * record and the previous record, and adds it to the per-sequence sums. Once any active sum
	 * exists, it books the running totals for that week into the PLUS or MINUS lists.
	 */
	protected void createCCLinesFromSQItemInCirculationCorrections(SQProcessHelper sqHelperSQItems, int year, int week, InvoiceHeader invoiceHeader, WearerEmployment wemp, DistributionPoint dip, ProductListPerCustomer plpc, ArrayList costCenterReportLinesPLUS,  ArrayList costCenterInvoiceLinesPLUS,  ArrayList invoiceLineAdditionsPLUS, ArrayList costCenterReportBeyondLinesPLUS,  ArrayList costCenterInvoiceBeyondLinesPLUS,  ArrayList invoiceBeyondLineAdditionsPLUS,  ArrayList costCenterReportLinesMINUS,  ArrayList costCenterInvoiceLinesMINUS,  ArrayList invoiceLineAdditionsMINUS,  ArrayList costCenterReportBeyondLinesMINUS,  ArrayList costCenterInvoiceBeyondLinesMINUS,  ArrayList invoiceBeyondLineAdditionsMINUS, ArrayList sums, ArrayList seqCorrections, ArrayList sizesAlreadyInvoiced, boolean firstWeekMonthlyInvoice, boolean fromMaxInv) throws ServerArchipelException
    { 
    	// The first-week flag only takes effect for monthly frequencies.
    	firstWeekMonthlyInvoice = firstWeekMonthlyInvoice && invoiceHeader.getInvoiceFrequency().isMonthly(); 

    	//current record for the week
    	SQItemInCirculation sqItemInCirculation = pdSQItemInCirculation.getCurrentOrPreviousRecord        (sqHelperSQItems, year, week, wemp, wemp.getID(), dip.getID(), plpc.getProduct().getID(), "*".equals(plpc.getSizeDefinition().getCode()) ? -1 : plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), true,  (settingsAndModules.isCheckInvoicedBU() ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1), sizesAlreadyInvoiced, false, false,                          invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
    	if(sqItemInCirculation == null)
    	{
    		return;
    	}
		// Whether reference records are used for the previous-record lookup.
		boolean useReferenceSQItems      = invoiceLineRentUtilityBean.isUseReferenceSQItems(); 
    	//search previous record for prev start date
    	SQItemInCirculation prevSQItemInCirculation = pdSQItemInCirculation.getCurrentOrPreviousRecord(sqHelperSQItems, year, week, wemp, wemp.getID(), dip.getID(), plpc.getProduct().getID(), "*".equals(plpc.getSizeDefinition().getCode()) ? -1 :  plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false, (settingsAndModules.isCheckInvoicedBU() ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1), sizesAlreadyInvoiced, firstWeekMonthlyInvoice, useReferenceSQItems, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
    	
    	// Without both records, nothing is booked for this week and the sums stay unchanged.
    	if(prevSQItemInCirculation == null)
    	{
    		return;
    	}

    	//costs corrections to be invoiced - based on current rented line - previous rented line
	    long qtyRentedPerPiece           = sqItemInCirculation.getQtyRentedPerPiece() - prevSQItemInCirculation.getQtyRentedPerPiece();
	    // Changes between the current and previous record. Example: rented 12 now and 10 before
	    // gives +2.
	    long qtyBeyondLifeTime           = sqItemInCirculation.getBeyondLifeTimeCirc() - prevSQItemInCirculation.getBeyondLifeTimeCirc(); 
	    long qtyTotalCircInv             = sqItemInCirculation.getTotalCircInv() - prevSQItemInCirculation.getTotalCircInv(); 

	    // The raw changes are kept for the debug message, before the depreciation and rent-period
	    // adjustments.
	    long qtyRentPerPieceSaved        = qtyRentedPerPiece;
	    long beyondLifeTimeSaved         = qtyBeyondLifeTime;
	    
	    // Max-inventory change, used instead of rented and beyond in max-inventory mode.
	    long qtyMaxItem                  = sqItemInCirculation.getMaxInv() - prevSQItemInCirculation.getMaxInv(); 
	    
    	// The depreciation and rent-period adjustments apply only in regular mode.
    	if(fromMaxInv != true)
    	{
			// Percentage 100 folds the beyond change into the rented change. Example: +2 rented
			// and +1 beyond become +3 rented.
			if(plpc.getPercentageAfterDepreciation() == 100F)
			{
		   		qtyRentedPerPiece += qtyBeyondLifeTime;
		   		qtyBeyondLifeTime = 0;
			}
			//weekly rent period - negative corrections are not billed
		    if(invoiceHeader.getCustomer().getRentPeriod() == 1)
		    {
		    	// For rent period 1, decreases are dropped. A rented decrease is kept only while
		    	// beyond rose and is charged. Example: rented -3 with beyond +1 at percentage 50
		    	// stays -3; at percentage 0 it becomes 0.
		    	if(qtyRentedPerPiece < 0 && (qtyBeyondLifeTime <= 0 || plpc.getPercentageAfterDepreciation() == 0))
		    	{
		    		qtyRentedPerPiece = 0;
		    	}
		    	// Negative beyond and total changes are zeroed for rent period 1.
		    	if(qtyBeyondLifeTime < 0)
		    	{
		    		qtyBeyondLifeTime = 0;
		    	}
		    	if(qtyTotalCircInv < 0)
		    	{
		    		qtyTotalCircInv = 0;
		    	}
		    }
    	}

	    // Counters at indexes 0 to 3: rented increase, beyond increase, rented decrease, beyond
	    // decrease.
	    Integer qtyRentedPerPieceSeqPLUS      = (Integer)seqCorrections.get(0);
	    Integer qtyBeyondLifeTimeSeqPLUS      = (Integer)seqCorrections.get(1);
	    Integer qtyRentedPerPieceSeqMINUS     = (Integer)seqCorrections.get(2);
	    Integer qtyBeyondLifeTimeSeqMINUS     = (Integer)seqCorrections.get(3);
		// For BNL customers, each nonzero change opens the next sequence number in its direction.
		// Example: counters at 0 and a +2 rented change move the rented-increase key to 1.
		if(settingsAndModules.isCustomerBNL())
		{
	        if(qtyRentedPerPiece > 0)
	    	{
	    		qtyRentedPerPieceSeqPLUS++;
	    		seqCorrections.set(0, qtyRentedPerPieceSeqPLUS);
	    	}
	        if(qtyBeyondLifeTime > 0)
	    	{
	    		qtyBeyondLifeTimeSeqPLUS++;
	    		seqCorrections.set(1, qtyBeyondLifeTimeSeqPLUS);
	    	}
	        if(qtyRentedPerPiece < 0)
	    	{
	    		qtyRentedPerPieceSeqMINUS++;
	    		seqCorrections.set(2, qtyRentedPerPieceSeqMINUS);
	    	}
	        if(qtyBeyondLifeTime < 0)
	    	{
	    		qtyBeyondLifeTimeSeqMINUS++;
	    		seqCorrections.set(3, qtyBeyondLifeTimeSeqMINUS);
	    	}
		}
	    
	    //(0 - rented qty per sequence plus, 1 - beyond qty per sequence plus, 2 - total qty plus, 3 - rented qty per sequence minus, 4 - beyond qty per sequence minus, 5 - total qty minus)
	    HashMap qtyRentedPerPiecePerSEQPLUS    = (HashMap)sums.get(0);
	    HashMap qtyBeyondLifeTimePerSEQPLUS    = (HashMap)sums.get(1);
	    HashMap qtyRentedPerPiecePerSEQMINUS   = (HashMap)sums.get(3);
	    HashMap qtyBeyondLifeTimePerSEQMINUS   = (HashMap)sums.get(4);
	    
	    // Current sums under the active sequence keys. Null means nothing has been recorded under
	    // that key yet.
	    Long sumQtyRentedPerPiecePerSEQPLUS    = (Long)qtyRentedPerPiecePerSEQPLUS.get(qtyRentedPerPieceSeqPLUS);
	    Long sumQtyBeyondLifeTimePerSEQPLUS    = (Long)qtyBeyondLifeTimePerSEQPLUS.get(qtyBeyondLifeTimeSeqPLUS);
	    Long sumQtyRentedPerPiecePerSEQMINUS   = (Long)qtyRentedPerPiecePerSEQMINUS.get(qtyRentedPerPieceSeqMINUS);
	    Long sumQtyBeyondLifeTimePerSEQMINUS   = (Long)qtyBeyondLifeTimePerSEQMINUS.get(qtyBeyondLifeTimeSeqMINUS);
	    
    	// In regular mode, positive and negative rented and beyond changes go to their own maps,
    	// added to the sum under the active key.
    	if(fromMaxInv != true)
    	{
		    if(qtyRentedPerPiece > 0)
		    {
		    	if(sumQtyRentedPerPiecePerSEQPLUS == null)
		    	{
		    		sumQtyRentedPerPiecePerSEQPLUS = 0L;
		    	}
		    	sumQtyRentedPerPiecePerSEQPLUS += qtyRentedPerPiece;
		    	qtyRentedPerPiecePerSEQPLUS.put(qtyRentedPerPieceSeqPLUS, sumQtyRentedPerPiecePerSEQPLUS);
		    }

		    if(qtyBeyondLifeTime > 0)
		    {
		    	if(sumQtyBeyondLifeTimePerSEQPLUS == null)
		    	{
		    		sumQtyBeyondLifeTimePerSEQPLUS = 0L;
		    	}
		    	sumQtyBeyondLifeTimePerSEQPLUS += qtyBeyondLifeTime;
		    	qtyBeyondLifeTimePerSEQPLUS.put(qtyBeyondLifeTimeSeqPLUS, sumQtyBeyondLifeTimePerSEQPLUS);
		    }
		    if(qtyRentedPerPiece < 0)
		    {
		    	if(sumQtyRentedPerPiecePerSEQMINUS == null)
		    	{
		    		sumQtyRentedPerPiecePerSEQMINUS = 0L;
		    	}
		    	sumQtyRentedPerPiecePerSEQMINUS += qtyRentedPerPiece;
		    	qtyRentedPerPiecePerSEQMINUS.put(qtyRentedPerPieceSeqMINUS, sumQtyRentedPerPiecePerSEQMINUS);
		    }

		    if(qtyBeyondLifeTime < 0)
		    {
		    	if(sumQtyBeyondLifeTimePerSEQMINUS == null)
		    	{
		    		sumQtyBeyondLifeTimePerSEQMINUS = 0L;
		    	}
		    	sumQtyBeyondLifeTimePerSEQMINUS += qtyBeyondLifeTime;
		    	qtyBeyondLifeTimePerSEQMINUS.put(qtyBeyondLifeTimeSeqMINUS, sumQtyBeyondLifeTimePerSEQMINUS);
		    }
    	}
    	else
    	{
		    // Max-inventory mode books only the max-inventory change, into the rented maps. The
		    // beyond maps stay empty.
		    if(qtyMaxItem > 0)
		    {
		    	if(sumQtyRentedPerPiecePerSEQPLUS == null)
		    	{
		    		sumQtyRentedPerPiecePerSEQPLUS = 0L;
		    	}
		    	sumQtyRentedPerPiecePerSEQPLUS += qtyMaxItem;
		    	qtyRentedPerPiecePerSEQPLUS.put(qtyRentedPerPieceSeqPLUS, sumQtyRentedPerPiecePerSEQPLUS);
		    }

		    if(qtyMaxItem < 0)
		    {
		    	if(sumQtyRentedPerPiecePerSEQMINUS == null)
		    	{
		    		sumQtyRentedPerPiecePerSEQMINUS = 0L;
		    	}
		    	sumQtyRentedPerPiecePerSEQMINUS += qtyMaxItem;
		    	qtyRentedPerPiecePerSEQMINUS.put(qtyRentedPerPieceSeqMINUS, sumQtyRentedPerPiecePerSEQMINUS);
		    }
    	}

	    // Running totals of total-inventory changes. Index 2 holds increases and index 5
	    // decreases.
	    if(qtyTotalCircInv > 0)
	    {
	    	Long totalQTY = (Long)sums.get(2);
	    	if(totalQTY == null)
	    	{
	    		totalQTY = 0L;
	    	}
	    	totalQTY += qtyTotalCircInv;
	    	sums.set(2, totalQTY);
	    }
	    // Decreases add negative values, so index 5 stays at or below 0.
	    if(qtyTotalCircInv < 0)
	    {
	    	Long totalQTY = (Long)sums.get(5);
	    	if(totalQTY == null)
	    	{
	    		totalQTY = 0L;
	    	}
	    	totalQTY += qtyTotalCircInv;
	    	sums.set(5, totalQTY);
	    }

	    // When none of the four active keys has a sum, no change has been recorded and no line is
	    // booked for this week. Once a key has a sum, every later week books the running totals
	    // again. Example: +2 in the first week and no change in the next books 2 in both weeks.
	    if( sumQtyRentedPerPiecePerSEQPLUS == null && sumQtyBeyondLifeTimePerSEQPLUS == null
	    		&& sumQtyRentedPerPiecePerSEQMINUS == null && sumQtyBeyondLifeTimePerSEQMINUS == null)
	    {
	        return;
	    }
    	// Sequence keys and signs are only for the debug message. The rented sign string is built
    	// inline, the beyond sign through blts.
    	Integer getQtyRentPerPieceSaved = (qtyRentPerPieceSaved > 0 ? qtyRentedPerPieceSeqPLUS : qtyRentedPerPieceSeqMINUS);
    	Integer getBeyondLifeTimeSaved =  (beyondLifeTimeSaved > 0 ? qtyBeyondLifeTimeSeqPLUS : qtyBeyondLifeTimeSeqMINUS);
    	String blts = (beyondLifeTimeSaved < 0 ? "-" : "");    			
	    custInvGen.write_debugMessage(4, "Corrections: dip=" + dip.getID() + ", wEmp=" + wemp.getID()  
	                                   + (settingsAndModules.isCustomerBNL() ? (", seqRENTED=" + getQtyRentPerPieceSaved + ", seqBEYOND=" + getBeyondLifeTimeSaved) : "")
	                                   + ", VARRENTED(" + (qtyRentPerPieceSaved > 0 ? "+" : (qtyRentPerPieceSaved < 0 ? "-" : "")) + ")=" + (qtyRentPerPieceSaved)
                                       + ", VARBEYOND(" + (beyondLifeTimeSaved > 0 ? "+" : blts) + ")=" + (beyondLifeTimeSaved)
                                       + ", YEAR=" + year + ", WEEK=" + week);

	    
	    // Totals across all sequence keys, in each direction, of the changes recorded so far for
	    // this wearer.
	    long qtyRentPerPieceForAllSeqsPLUS = 0L;
	    long beyondLifeTimeForAllSeqsPLUS = 0L;
	    long qtyRentPerPieceForAllSeqsMINUS = 0L;
	    long beyondLifeTimeForAllSeqsMINUS = 0L;
	    
		// The -1 placeholder from the caller becomes a null wearer in the line additions.
		if(wemp.getID() == -1)
			wemp = null;
	    
		// Adds up every sequence's sum, so a BNL customer with keys 1 and 2 at +2 and +3 books 5.
		if(qtyRentedPerPiecePerSEQPLUS.values() != null && !qtyRentedPerPiecePerSEQPLUS.values().isEmpty())
		{
			Iterator it = qtyRentedPerPiecePerSEQPLUS.values().iterator();
			while(it.hasNext())
			{
				qtyRentPerPieceForAllSeqsPLUS += (Long)it.next();
			}
		}
		if(qtyBeyondLifeTimePerSEQPLUS.values() != null && !qtyBeyondLifeTimePerSEQPLUS.values().isEmpty())
		{
			Iterator it = qtyBeyondLifeTimePerSEQPLUS.values().iterator();
			while(it.hasNext())
			{
				beyondLifeTimeForAllSeqsPLUS += (Long)it.next();
			}
		}
		
		if(qtyRentedPerPiecePerSEQMINUS.values() != null && qtyRentedPerPiecePerSEQMINUS.values().size() > 0)
		{
			Iterator it = qtyRentedPerPiecePerSEQMINUS.values().iterator();
			while(it.hasNext())
			{
				qtyRentPerPieceForAllSeqsMINUS += (Long)it.next();
			}
		}
		if(qtyBeyondLifeTimePerSEQMINUS.values() != null && qtyBeyondLifeTimePerSEQMINUS.values().size() > 0)
		{
			Iterator it = qtyBeyondLifeTimePerSEQMINUS.values().iterator();
			while(it.hasNext())
			{
				beyondLifeTimeForAllSeqsMINUS += (Long)it.next();
			}
		}

        // Increases and decreases are booked separately into their own lists for the same week.
        if((qtyRentedPerPiecePerSEQPLUS.values() != null && !qtyRentedPerPiecePerSEQPLUS.values().isEmpty())
 	            || (qtyBeyondLifeTimePerSEQPLUS.values() != null && !qtyBeyondLifeTimePerSEQPLUS.values().isEmpty())
 	            || (qtyRentedPerPiecePerSEQMINUS.values() != null && !qtyRentedPerPiecePerSEQMINUS.values().isEmpty())
		        || (qtyBeyondLifeTimePerSEQMINUS.values() != null && !qtyBeyondLifeTimePerSEQMINUS.values().isEmpty())
        	  ) 
        {
	        if((qtyRentedPerPiecePerSEQPLUS.values() != null && !qtyRentedPerPiecePerSEQPLUS.values().isEmpty())
	        		|| (qtyBeyondLifeTimePerSEQPLUS.values() != null && !qtyBeyondLifeTimePerSEQPLUS.values().isEmpty())
	          )
	        {
	            // No deposit-stock lists are passed. In max-inventory mode percentage 0 is used,
	            // so only the rented total is booked.
	            createCCLinesFromSQItemInCirculation(qtyRentPerPieceForAllSeqsPLUS, beyondLifeTimeForAllSeqsPLUS, 0, dip.getCostCenter(), costCenterReportLinesPLUS, costCenterInvoiceLinesPLUS, costCenterReportBeyondLinesPLUS, costCenterInvoiceBeyondLinesPLUS,  null, null, year, week, (!fromMaxInv ? plpc.getPercentageAfterDepreciation() : 0));
	    		// The addition entries follow the same depreciation split as the quantities. At
	    		// percentage 100 only the rented sequences are recorded.
	    		if(plpc.getPercentageAfterDepreciation() == 100F)
				{
	    			insertOrUpdateInvoiceLineAddition(invoiceLineAdditionsPLUS, wemp, year, week, qtyRentedPerPiecePerSEQPLUS);
				}
				else if (plpc.getPercentageAfterDepreciation() == 0F)
				{
		            if(qtyRentedPerPiecePerSEQPLUS.values() != null)
		            {
		               	insertOrUpdateInvoiceLineAddition(invoiceLineAdditionsPLUS, wemp, year, week, qtyRentedPerPiecePerSEQPLUS);
		            }
				}
				else
				{
		            if(qtyRentedPerPiecePerSEQPLUS.values() != null)
		            {
		               	insertOrUpdateInvoiceLineAddition(invoiceLineAdditionsPLUS, wemp, year, week, qtyRentedPerPiecePerSEQPLUS);
		            }
		            // Beyond additions are recorded only for percentages other than 0 and 100.
		            if(qtyBeyondLifeTimePerSEQPLUS != null)
		            {
		               	insertOrUpdateInvoiceLineAddition(invoiceBeyondLineAdditionsPLUS, wemp, year, week, qtyBeyondLifeTimePerSEQPLUS);
		            }
				}
	        }
	        
	        // Decreases are booked even when the same week also has increases.
	        if((qtyRentedPerPiecePerSEQMINUS.values() != null && qtyRentedPerPiecePerSEQMINUS.values().size() > 0)
    			|| (qtyBeyondLifeTimePerSEQMINUS.values() != null && qtyBeyondLifeTimePerSEQMINUS.values().size() > 0)
	          )
	        {
	            // Negative totals are booked into the MINUS lists with the same split as the
	            // increases.
	            createCCLinesFromSQItemInCirculation(qtyRentPerPieceForAllSeqsMINUS, beyondLifeTimeForAllSeqsMINUS, 0, dip.getCostCenter(), costCenterReportLinesMINUS, costCenterInvoiceLinesMINUS, costCenterReportBeyondLinesMINUS, costCenterInvoiceBeyondLinesMINUS,  null, null, year, week, (!fromMaxInv ? plpc.getPercentageAfterDepreciation() : 0));
	    		if(plpc.getPercentageAfterDepreciation() == 100F)
				{
	    			insertOrUpdateInvoiceLineAddition(invoiceLineAdditionsMINUS, wemp, year, week, qtyRentedPerPiecePerSEQMINUS);
				}
				else if (plpc.getPercentageAfterDepreciation() == 0F)
				{
		            if(qtyRentedPerPiecePerSEQMINUS.values() != null)
		            {
		               	insertOrUpdateInvoiceLineAddition(invoiceLineAdditionsMINUS, wemp, year, week, qtyRentedPerPiecePerSEQMINUS);
		            }
				}
				else
				{
		            if(qtyRentedPerPiecePerSEQMINUS.values() != null)
		            {
		               	insertOrUpdateInvoiceLineAddition(invoiceLineAdditionsMINUS, wemp, year, week, qtyRentedPerPiecePerSEQMINUS);
		            }
		            if(qtyBeyondLifeTimePerSEQMINUS != null)
		            {
		               	insertOrUpdateInvoiceLineAddition(invoiceBeyondLineAdditionsMINUS, wemp, year, week, qtyBeyondLifeTimePerSEQMINUS);
		            }
				}
	        }
        }
    }
   
	/**
	 * Max-inventory variant of the arrear generator. It bills each matching week's max inventory
	 * at the price in force at that week's end, grouped by price and budget, and works on the list
	 * passed in.
	 */
	private void createRENTInArrearInvoiceLinesFromSQItem_MaxInv(InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList<DTOSQItemsInCirculation> sqLines, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap allActiveRENTPricesPerDate) throws ServerArchipelException
    {
    	// Current discount for argument 2, copied for each price key below.
    	double discount = plpc.getCurrentDiscountValue(2);
    	HashMap costCenterReportLinesPerPrice                   = new HashMap();
        HashMap costCenterInvoiceLinesPerPrice                  = new HashMap();
        
    	// No previous-week shift here. The window starts at the week of startDate.
    	int startYear = ABSDateUtils.getYearNumberOfWeek(startDate);
        int startWeek = ABSDateUtils.getWeekNumber(startDate);

        custInvGen.write_debugMessage(3, "process SQItemInCirculation: start date=" + startDate + ", start year=" + startYear + ", start week=" + startWeek);  	

    	// Last full week before the invoice end, used by the single-week frequencies.
    	Date lastDateFromWeekBeforeEndDate = ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
    	int maxYear = ABSDateUtils.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
    	int maxWeek = ABSDateUtils.getWeekNumber(lastDateFromWeekBeforeEndDate);    		
    	
        // A coefficient of 0 is treated as 1. Frequency 112 may replace it with the current
        // CustomerRentPrice coefficient.
        double coef = invoiceHeader.getCustomer().getContractCoefficient() == 0 ? 1 : invoiceHeader.getCustomer().getContractCoefficient();

    	//check budget settings
    	boolean useBudget = false;
    	// Same budget rule as the other arrear generator: textile controlling, budget usage 2, and
    	// a budget valid on the invoice end date and marked for invoicing.
    	if(settingsAndModules.isModuleTextileControlling() == true)
    	{
    		if(plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null)
    		{
    			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
    			if(ABSDateUtils.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 && ABSDateUtils.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 && budget.isUsedForInvoicing())
    			{
    				useBudget = true;
    			}
    		}
    	}
    	
        ArrayList   costCenterReportLines = null;
        ArrayList   costCenterInvoiceLines = null;

    	// Unlike the other arrear generator, this one does not check the entry's active or
    	// inactive dates and has no warning for records without a wearer.
    	Iterator it = sqLines.iterator();
    	while (it.hasNext())
        {
    	    boolean dateOk = true;
    		DTOSQItemsInCirculation sqItemInCirculation = (DTOSQItemsInCirculation) it.next();
    		
	    	// Ordinary frequencies accept weeks from the start week on. Frequencies 112 and 115,
	    	// and those accepted by isMonthlyPrice1, accept only the last full week.
	    	if(invoiceHeader.getInvoiceFrequency().getID() != 115L && invoiceHeader.getInvoiceFrequency().getID() != 112L && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
	    	{
	    		dateOk = (startYear < sqItemInCirculation.getStatusQuoHeader().getYear()) || (startYear == sqItemInCirculation.getStatusQuoHeader().getYear() && (startWeek <= sqItemInCirculation.getStatusQuoHeader().getWeek()));
	    	}
	    	else
	    	{
	    		dateOk = (maxYear == sqItemInCirculation.getStatusQuoHeader().getYear()) && (maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek());
	    	}

    		// With no wearer given, every record passes.
    		boolean wearerOk = (wEmp == null || (wEmp != null && wEmp.getID() == sqItemInCirculation.getWearerEmploymentID()));
		    String budgetCode = "";
	       	if(useBudget)
	       	{
	       		if(sqItemInCirculation.isNoDepartmentBudget())
	       		{
	       			budgetCode = "";
	       		}
	       		else
	       		{
	       	    	budgetCode = plpc.getCustomerBudegetDef().getCode();
	       		}
	    	}
	    	// A non-empty code is cleared for records whose distribution point is listed as having
	    	// no budget.
	    	if(!"".equals(budgetCode))
           	{
	          	List<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
	           	if(list != null)
	           	{
	          		for(PLPCDistribPointNoBudget plpcDistribPointNoBudget : list)
	          		{
	          			// Compares distribution point IDs. The first match ends the search.
	          			if(sqItemInCirculation.getDistributionPointID() == plpcDistribPointNoBudget.getDistributionPoint().getID())
	          			{
	          				budgetCode = "";
	          				break;
	          			}
	          		}
	           	}
	     	}
		    
    	    Date searchDate;
    	    try
    		{
    			// The price date is the later of the invoice start and the status-quo date.
    			// Failures are rethrown as ServerArchipelException.
    			searchDate = ABSDateUtils.getMaxDate(invoiceHeader.getStartDate(), sqItemInCirculation.getStatusQuoHeader().getStatusQuoDate());
    		}
    	   	catch(Exception e)
        	{
        		throw new ServerArchipelException(e.getMessage());  
        	} 
	    	// Only the first season of the season type is checked, as in the advance generator.
	    	if(plpc.getSeasonType() != null)
			{
            	List seasons = plpc.getSeasonType().getAllSeasons();
        		Iterator seasonIt = seasons != null ? seasons.iterator() : null;
        		boolean weekInSeason = false;
        		if(seasonIt != null && seasonIt.hasNext())
        		{
					Season season=(Season)seasonIt.next();
					weekInSeason = season.containsWeek(sqItemInCirculation.getStatusQuoHeader().getWeek());
        		}
				if(weekInSeason != true)
				{
					dateOk = false;
				}
			}

			// Matching records are removed whether or not they produce a booking.
			if(dateOk && wearerOk && plpc.getProduct().getID() == sqItemInCirculation.getProductID() 
		      && (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || "*".equals(plpc.getSizeDefinition().getCode()))
			  && plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) 
	        { 
    			custInvGen.write_debugMessage(6, "SqItemInCircID=" + sqItemInCirculation.getID() + ", MAXINV=" + sqItemInCirculation.getMaxInv() + ", TOTALCIRCINV=" + sqItemInCirculation.getTotalCircInv() + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
	        	// Only records with positive total circulating inventory are booked, and the
	        	// quantity booked is the max inventory. Example: total 5 and max 8 books 8.
	        	if(sqItemInCirculation.getTotalCircInv() > 0)
	        	{
		        	// Prices are looked up with the company flag from isForCompanyLLG and unboxed
		        	// from Double.
		        	Double dPrice = (Double) invoiceLineRentUtilityBean.getPriceAtWeekend(searchDate, allActiveRENTPricesPerDate, settingsAndModules.isForCompanyLLG());
		        	double price = dPrice.doubleValue();
		        	// Frequency 112 converts the price to monthly with the contract or rent-price
		        	// coefficient.
		        	if(invoiceHeader.getInvoiceFrequency().getID() == 112L)
		        	{
		            	GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
		            	if(rentPriceFromPLPC instanceof CustomerRentPrice)
		           		{
		            		coef = ((CustomerRentPrice)rentPriceFromPLPC).getCoefficient();
		           		}
		            	price = invoiceLineUtilityBean.transformInMonthlyPrice(price, invoiceHeader, coef, false, settingsAndModules.getCoefficientCalculationSS());
		        	}
		        	costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(price); 
		
		        	//create costcenter lines per price
		        	createCCLinesHTBudget(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(), sqItemInCirculation.getMaxInv(), Double.valueOf(price), budgetCode);
	        	}
				// Records with total inventory 0 or below are removed too, without a booking.
				it.remove();
    		}
	    }
    	
    	// Hands back the list without the consumed records.
    	custInvGen.reduceDataToProcess(CustomerCollection.SQITEMS, sqLines);

    	// One product line per price and budget key, using the processing business unit.
    	if(costCenterReportLinesPerPrice != null && !costCenterReportLinesPerPrice.isEmpty())
    	{
    		Iterator itC = costCenterReportLinesPerPrice.keySet().iterator();
    		while (itC.hasNext())
            {    		    
            	KeyStructure key = (KeyStructure) itC.next();
                double price = key.getPrice();
                ArrayList costCenterReportLinesPerPriceTemp  = (ArrayList) costCenterReportLinesPerPrice.get(key);
                ArrayList costCenterInvoiceLinesPerPriceTemp = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);

                // Delivered amount for the key's original price, read before any NET conversion.
                int deliveredAmtIncludingNoCharge = invoiceLineRentUtilityBean.getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(), deliveredAmtIncludingNoChargePerPrice);
    		    double discount1 = discount;
    			// NET mode folds the discount into the price and zeroes it. A price of -999 stays
    			// unchanged.
    			if(settingsAndModules.isNETPRICEONINVOICE() && price != -999.)
    			{
    				price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
    				discount1 = 0;
    			}

	            //first process cost center report line for quantity
	            double quantity = ccrp.processCostCenterReport(costCenterReportLinesPerPriceTemp, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), invoiceLineRentUtilityBean.getCoefficientBasedOnSS(custInvGen, coef));

	            //second process cost center invoice lines for amount
    	        double notRoundedAmount = 0;
    	        if(price != -999.)
    	        {
    	        	notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLinesPerPriceTemp, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor(), invoiceHeader, 1);
    	        }

    			// The line carries the delivered amount and the key's budget code.
    			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, key.getBudget(), plpc, 0, 0);
	    	    invLine.setAllCostCenterReportLines(costCenterReportLinesPerPriceTemp);
	    	    // Frequency 112 records the coefficient used for the monthly price.
	    	    if(invoiceHeader.getInvoiceFrequency().getID() == 112L)
	        	{
	    	    	invLine.setContractCoefficient(coef);
	        	}
	    	    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesPerPriceTemp);
            }
    	}
    	
    	// Emptying the maps leaves the per-key lists attached to the lines built above.
    	costCenterReportLinesPerPrice.clear();
    	costCenterInvoiceLinesPerPrice.clear();
        
    	costCenterReportLinesPerPrice=null; 
        costCenterInvoiceLinesPerPrice=null;
    }
}
