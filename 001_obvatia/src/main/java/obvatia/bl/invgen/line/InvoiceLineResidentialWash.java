/*
 * Builds residential wash invoice lines for one invoice header. It matches client delivery note
 * (CDN) lines against the customer's product list (PLPC) entries and turns the matched quantities
 * into invoice lines. doGenerateDirectLines takes its PLPC, CDN, price and discount lists from a
 * ClientInvoiceGenerator, while doGeneratePeriodicalLines reads custInvGen's initial collections
 * and fetches the price lists itself. Both paths price each invoiceable PLPC, expand '*' size
 * entries into dummy PLPCs, and let a per-PLPC method consume the matching CDN lines by removing
 * them from the shared list. CDN lines that remain are then turned into dummy PLPCs, one per call,
 * until none is returned.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineClient;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container create a new instance each time this bean is
 * requested, so the fields below belong to that one instance.
 */
@Service 
@Scope("prototype")
public class InvoiceLineResidentialWash extends AbstractInvoiceLineGenerator{
    
/**
 * Used to resolve each matched CDN line's client to a distribution point and its cost center; both
 * line builders dereference that result and its cost center without a null check, so every matched
 * client must resolve to both.
 */
IPDClient pdClient; 
IPDDepartmentRoom pdDepartmentRoom;
        
/**
 * Passes 26 and 29 to the superclass; 26 is also the invoice line type that both paths check with
 * isInvoiceLineTypeDefined and shouldInvoice.
 */
InvoiceLineResidentialWash(){
    super(26,29);
}

    /**
     * Entry point for direct invoicing; the early returns below mean nothing is generated unless
     * line type 26 is defined and both the PLPC and CDN lists hold at least one entry.
     */
    @Override
    public void doGenerateDirectLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws 
        ServerArchipelException {
        //if not defined INVOICELINE 26 for BU ignore invoice line type
        if (!isInvoiceLineTypeDefined(26)){
            return;
        }
        InvoiceParametersForClientDTO parameters = clientInvoiceGenerator.getInvoiceParametersForClientDTO();
        // cdnLines below is the list the parameters object returns, and the per-PLPC method
        // removes matched lines from that same list, so a CDN line is matched by at most one PLPC
        // across this whole method.
        ArrayList plpcLines = parameters.getPlpcLines();
        if (plpcLines==null || plpcLines.isEmpty()){
            return;
        }
        ArrayList cdnLines = parameters.getCdnLines();
        if (cdnLines==null || cdnLines.isEmpty()){
            return;
        }
        // Within this method the price lists feed only the dummy PLPC builders; the PLPC's own
        // price comes from findWashPrice below, while the discount lists are used for both.
        ArrayList wPriceLists = parameters.getwPriceLists();
        ArrayList wDiscountLists = parameters.getwDiscountLists();
        custInvGen.write_debugMessage(1, "Create RESIDENTIAL WASH Invoice Lines");
        //create RESIDENTIAL WASH Invoice Lines for PLPC Lines
        Iterator it=plpcLines.iterator();
        while (it.hasNext()){
            ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
            //check if product/sizeDefn/FinMeth = type of merch. PWB (ignore PWB product if option PWB is not selected)
            if (plpc.shouldInvoice(26,0)){
                custInvGen.write_debugMessage(2, "PROCESS PLPC "
                        +plpc.getProduct().getCode()+","+plpc.getSizeDefinition().getCode()+","+plpc.getFinishingMethod().getCode());
                //get product dummy plpc lines for size definition '*'
                if (plpc.getSizeDefinition().getCode().equals("*")){
                    // For a '*' size entry, the dummy PLPCs built from the CDN lines are processed
                    // before the '*' entry itself, so the CDN lines they match are removed first
                    // and the '*' entry only sees what remains. Dummy entries are passed with
                    // dummyPLPC false, so they still have to be active on each line's delivery
                    // date.
                    ArrayList dummyPLPCs=getDummyPLPCLinesFromCDNLines(invoiceHeader,plpc,cdnLines,
                            wPriceLists,wDiscountLists);
                    if (dummyPLPCs!=null){
                        Iterator itDummy=dummyPLPCs.iterator();
                        while (itDummy.hasNext()){
                           ProductListPerCustomer dummyPLPC=(ProductListPerCustomer)itDummy.next();
                           createResidentialWashClientInvoiceLine(invoiceHeader, dummyPLPC,cdnLines,
                                invoiceEntities,parameters.getClientCategoryID(),false,clientInvoiceGenerator);
                        }
                    }
                }
                // Price usage 1 selects 4 as the first findWashPrice argument, and any other usage
                // selects 1. The result goes into price slot 1, which the line builder reads with
                // getCurrentPriceValue(1), so price and discount must be set before the create
                // call below.
                plpc.setCurrentPrice(1,pdPrices.findWashPrice((plpc.getPriceUsage()==1? 4: 1),
                        invoiceHeader.getCustomer().getID(),plpc.getProduct().getID(),plpc.getSizeDefinition().getID(),
                        plpc.getFinishingMethod().getID(),invoiceHeader.getEndDate(),false,plpc.getID()));
                // The last argument is true only when the product is set and its type of
                // merchandise is not 1; a null product gives false.
                plpc.setCurrentDiscount(1,pdPrices.findDiscount(1, wDiscountLists, plpc, invoiceHeader.getEndDate(),
                        plpc.getProduct()!=null && plpc.getProduct().getTypeOfMerchandise()!=1));
                createResidentialWashClientInvoiceLine(invoiceHeader, plpc,cdnLines, invoiceEntities,
                        parameters.getClientCategoryID(),false,clientInvoiceGenerator);
            }
        }
        //create PWB Invoice Lines for PWB products on CDN lines
        ProductListPerCustomer plpc=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists, 5,null);
        // At this point cdnLines holds only lines that no PLPC above claimed. Each call builds one
        // dummy PLPC from them. A result with customer ID -1 is only logged; any other result gets
        // its invoice line, whose builder removes the matched lines from cdnLines before the next
        // call. The loop ends when null is returned, and the last argument here is null, while the
        // periodical path passes customer activities.
        while (plpc!=null){
            if (plpc.getCustomerID()==-1){
                custInvGen.write_debugMessage(2, "PRODUCT "
                        +plpc.getProduct().getCode()+","+plpc.getSizeDefinition().getCode()+","+plpc.getFinishingMethod().getCode()+
                        " will not be invoiced: Activity is separate or with different frequency");
            }else{
                    custInvGen.write_debugMessage(2, "PROCESS PRODUCTS NOT IN PLPC "
                        +plpc.getProduct().getCode()+","+plpc.getSizeDefinition().getCode()+","+plpc.getFinishingMethod().getCode());
                    // Passing true as dummyPLPC lets every matching CDN line through regardless of
                    // the PLPC's active dates.
                    createResidentialWashClientInvoiceLine(invoiceHeader, plpc,cdnLines, invoiceEntities,
                        parameters.getClientCategoryID(),true,clientInvoiceGenerator);
            }
            plpc=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists, 5,null);
        }

        
    }

    /**
    * Generates direct invoice lines from cdn - RESIDENTIAL WASH
    */
    protected void createResidentialWashClientInvoiceLine (InvoiceHeader invoiceHeader,
    ProductListPerCustomer plpc, ArrayList cdnLines, InvoiceEntities invoiceEntities,long clientCategoryID,boolean dummyPLPC,ClientInvoiceGenerator clientInvoiceGenerator) 
           throws ServerArchipelException{
            if (cdnLines==null || cdnLines.isEmpty()){
                return;
            }
            // Only grows when week statistics are off; with them on, each budget's quantity is
            // recomputed from its cost-center report lines instead.
            double quantity=0;
            //var processedCDN has key department budget code and value all processed CDN lines
            HashMap cprocessedHash = new HashMap();
            // Holds every matched line regardless of budget, for the path without week statistics
            // that creates a single invoice line.
            ArrayList allProcessedCDN=new ArrayList();
            // These two start empty and are only replaced inside the week statistics loop, so the
            // quantity path below still sees these empty lists.
            ArrayList costCenterReportLines = new ArrayList();
            ArrayList costCenterInvoiceLines = new ArrayList();
            ArrayList invoiceLineActivitiesPerProcBU=new ArrayList();
            HashMap costCenterInvoiceLinesPerBudget=new HashMap();
            HashMap costCenterReportLinesPerBudget=new HashMap();
            // Shared processed list owned by invoiceEntities; CDN lines are added to it only once
            // an invoice line has been created for them.
            ArrayList processedCDNLines = invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines();
            ArrayList processedCDNperInvoiceLine = new ArrayList();
            //flag customer will use budget for the products listed in the plpc
            boolean useBudget=false;
            boolean hasTextileControlling=hasModule(ABSModules.TEXTILECONTROLLING) || hasModule(ABSModules.BUDGETMGMTINVOICING);
            boolean hasWeekStatistics = hasModule(ABSModules.WEEKSTATISTICS);
            // Only used for the inventory category lookup when the invoice line is built.
            boolean customerIsCappedClientInvoice = (hasModule(ABSModules.CAPPEDCLIENTINVOICES) || hasModule(ABSModules.CLIENTCEILINGAMOUNT));
            // Budgets apply only with one of the budget modules, budget usage 2 and a budget
            // definition whose range contains the invoice end date, inclusive at both ends; with
            // an end date equal to the budget's end date the second comparison returns 0 and
            // useBudget is still set.
            if (hasTextileControlling && plpc.getBudgetUsage()==2 
                && plpc.getCustomerBudegetDef()!=null){
                CustomerBudgetDefinition budget =plpc.getCustomerBudegetDef();
                if (ABSDateUtils.compareSQLDates(budget.getStartDate(),invoiceHeader.getEndDate())<=0 && 
                        ABSDateUtils.compareSQLDates(budget.getEndDate(),invoiceHeader.getEndDate())>=0){
                    useBudget=true;
                }
            }
            // -1 means not yet set. The first matched line sets it from its delivery note's
            // process BU, and a value of 0 is replaced by the next matched line's. Every invoice
            // line this call creates uses this one value.
            long processBU_ID=-1;                                
            InvoiceLine invLine=null;
            // -999 marks a missing price: no amount is computed for the line and its CDN lines get
            // a null price.
            double price=-999;
            double discount=0;
            // The three helpers are fetched from the Spring context on each call of this method.
            CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
            CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
            InvoiceLineActivityProcess ila= Main.getBean(InvoiceLineActivityProcess.class);
            // 0 means out quantities (counted out plus scanned out) with the week-year and week
            // number of the delivery date; any other value means in quantities with the year and
            // week of the delivery note's batch.
            int clientInvoicedBasedOn=custInvGen.getSettingOrModule().getClientInvoicedBasedOn();
            Iterator it=cdnLines.iterator();
            while (it.hasNext()){
                ClientDeliveryNoteLine cdnl=(ClientDeliveryNoteLine)it.next();
                String budgetCode="";
                // A CDN line is taken when it belongs to the PLPC's product, size definition and
                // finishing method, and the PLPC is active on the line's delivery date; dummy
                // PLPCs skip the active-date check.
                if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod()) && (plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate())||dummyPLPC)){
                   if (processBU_ID==-1 || processBU_ID==0){
                     processBU_ID=cdnl.getClientDeliveryNote().getProcessBU().getID();  
                   }
                    //do week statistics
                    if (hasWeekStatistics){
                        // The budget code is decided only on this statistics path; without week
                        // statistics every matched line is grouped under "".
                        DistributionPoint dp = pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
                        //first check if processedCDNLine's department should be excluded from budget
                        
                        if (hasTextileControlling && useBudget){
                            // A CDN line flagged as having no department budget, or whose
                            // distribution point is in the PLPC's no-budget list, ends up under ""
                            // and so on the line without a budget; the no-budget list is scanned
                            // only when a code was set.
                            if (cdnl.isNoDepartmentBudget()){
                                budgetCode="";
                            }
                            else{
                                budgetCode=plpc.getCustomerBudegetDef().getCode();
                            }
                            if (!"".equals(budgetCode)){
                                List<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
                                if (list!=null){
                                    for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
                                       if(dp.equals(plpcDistribPointNoBudget.getDistributionPoint())){
                                           budgetCode="";
                                           break;
                                       }
                                   }
                                }
                           }
                        }
                        // Year and week from the delivery date are only used when
                        // clientInvoicedBasedOn is 0.
                        int year = ABSDateUtils.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
                        int week = ABSDateUtils.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
                        CostCenter cc=dp.getCostCenter();
                        custInvGen.write_debugMessage(3,"ClientDeliveryNoteLineID="+cdnl.getID()+
                                ", countedAndScannedOut="+(cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut())+
                                ", countedAndScannedIn="+(cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn())+
                                ", CostCenterID="+cc.getID());

                        //insert into costCenterReport table
                        if (clientInvoicedBasedOn==0){
                            // Example: a line with 10 counted out and 2 scanned out adds 12 for
                            // its cost center under its budget code when the setting is 0. With
                            // another setting, 7 counted in and 1 scanned in add 8 under the
                            // batch's year and week. The same choice of quantity goes to the
                            // per-process-BU activities below.
                            ccrp.insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, 
                                    year, week, cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(), budgetCode);
                            //insert into costCenterInvoiceLine table
                            ccil.insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,cc,
                                    cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(),false,budgetCode);
                        }else{//based on ClientDeliveryNote
                            ccrp.insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, 
                                    cdnl.getClientDeliveryNote().getBatch().getYear(), cdnl.getClientDeliveryNote().getBatch().getWeek(), 
                                    cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn(), budgetCode);
                            //insert into costCenterInvoiceLine table
                            ccil.insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,cc, 
                                    cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn(),false,budgetCode);
                        }
                        //insert into invoiceLineActivitiesPerProcBU         
                        ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
                                cdnl.getClientDeliveryNote().getProcessBU(), null, cdnl.getClientDeliveryNote().getDeliveryDate(),
                                (clientInvoicedBasedOn==0? cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut():cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn()));
                    }
                    else{
                        // Without week statistics only a running total is kept; two matched lines
                        // with out quantities 12 and 8 give 20.
                        quantity+=(clientInvoicedBasedOn==0?cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut():cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn());
                    }
                    // Keeps on the generator the delivery note with the latest delivery date; a
                    // note with the same date as the stored one does not replace it.
                    if (clientInvoiceGenerator.getLatestClientDeliveryNote() == null || ABSDateUtils.compareSQLDates(clientInvoiceGenerator.getLatestClientDeliveryNote().getDeliveryDate(), cdnl.getClientDeliveryNote().getDeliveryDate()) < 0){
                        clientInvoiceGenerator.setLatestClientDeliveryNote(cdnl.getClientDeliveryNote());
                    }
                    // Removal through the iterator takes the line out of the caller's CDN list, so
                    // later PLPCs and the leftover-dummy loop never see it again. It happens
                    // before any invoice line exists: if the no-statistics total ends at 0, no
                    // line is created and these CDN lines are neither linked nor added to the
                    // processed list.
                    it.remove();
                    allProcessedCDN.add(cdnl);
                    // Adds the line to the group of its budget code, creating the group on first
                    // use.
                    ArrayList cprocessed = (ArrayList)cprocessedHash.get(budgetCode);
                    if (cprocessed!=null){
                        cprocessed.add(cdnl);
                    }else{
                        cprocessed=new ArrayList();
                        cprocessed.add(cdnl);
                        cprocessedHash.put(budgetCode, cprocessed);
                    }
                }
            }

            // Creates one invoice line per budget key collected in the report map. If week
            // statistics are on but nothing matched, quantity is still 0, so the else branch
            // creates nothing either.
            if (hasWeekStatistics && costCenterReportLinesPerBudget!=null && !costCenterReportLinesPerBudget.isEmpty()){
                //for each department budget, create invoice line
                Iterator itCostCenterReportLinesPerBudget=costCenterReportLinesPerBudget.keySet().iterator();
                while (itCostCenterReportLinesPerBudget.hasNext()){
                    String budget=(String)itCostCenterReportLinesPerBudget.next();
                    costCenterReportLines=(ArrayList)costCenterReportLinesPerBudget.get(budget);
                    costCenterInvoiceLines=(ArrayList)costCenterInvoiceLinesPerBudget.get(budget);

                    // Price and discount come from slot 1, set by the caller before this method
                    // runs, and are the same for every budget. Amounts passed to the helpers use
                    // two more decimals than the currency's invoice decimals, for example 4 for a
                    // currency with 2.
                    price = plpc.getCurrentPriceValue(1); 
                    discount = plpc.getCurrentDiscountValue(1);
                    //insert into InvoiceLineActivitiesPerProcBU
                    ila.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU,price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(),1);

                    //from costCenterReportLines calculate sum quantities and construct invLine
                    quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
                    //the amount used in revenue reporting so it's not rounded by currency decimals
                    double notRoundedAmount=0;
                    // The line quantity is the sum processCostCenterReport returns for this
                    // budget's report lines; the not-rounded amount stays 0 when the price is
                    // missing.
                    if (price!=-999){//if price is not defined don't calculate amount
                        notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines,price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(),1);
                    }
                    //create invoiceLine
                    invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(),
                        plpc.getBillingMethod(),plpc.getSoilCountMethod(), price, discount, quantity, 0, 0, notRoundedAmount,processBU_ID,0,budget,plpc,0,0);
                    // Each created line takes the next temporary ID from the generator's counter.
                    invLine.setTemporarDummyID(clientInvoiceGenerator.incrementCrtTemporarDummyID());
                    //costCenterInvoiceLines and costCenterReportLines and invoiceLineActivitiesPerProcBU are lists of POJOs - need to set invoice line reference to them and add to invoiceLine as entity for inserting/updating
                    setAllRelatedInfo(costCenterReportLines,costCenterInvoiceLines,invoiceLineActivitiesPerProcBU,invLine);
                    //set inventory category
                    InventoryCategory ic = invoiceLineUtilityBean.getInventoryCategory(invoiceEntities.getAllInventoryCategory(), plpc.getProduct().getID(), clientCategoryID, customerIsCappedClientInvoice , 0);
                    // The category is looked up by product, client category and the capped flag;
                    // when none is found the line keeps no category.
                    if (ic!=null){
                        invLine.setInventoryCategoryID(ic.getID());
                        invLine.setInventoryCategoryCode(ic.getCategoryCode());
                    }
                    //update cdn lines
                    ArrayList cprocessed = (ArrayList)cprocessedHash.get(budget);
                    // Links, prices and the processed-list entry are set only for this budget's
                    // group; processedCDNperInvoiceLine is cleared first so it holds only these
                    // lines.
                    if (cprocessed!=null && !cprocessed.isEmpty()){
                        //only the CDN lines of the current invoice line
                        processedCDNperInvoiceLine.clear();
                        //mark as processed all processed CDN within crt budget
                        it=cprocessed.iterator();
                        while (it.hasNext()){
                            ClientDeliveryNoteLine cdnl=(ClientDeliveryNoteLine)it.next();
                            cdnl.setInvoiceLine(invLine);
                            cdnl.setPrice(price==-999?null:price);
                            processedCDNLines.add(cdnl);
                            processedCDNperInvoiceLine.add(cdnl);
                        }
                    ArrayList<InvoiceLineClient> allInvoiceLineClients = new ArrayList<InvoiceLineClient>();
                    //set client information
                       setIlCInfo(invLine, processedCDNperInvoiceLine, allInvoiceLineClients);
                    // The InvoiceLineClient entries are built and attached only when the budget
                    // group has lines.
                    invLine.setAllInvoiceLineClients(allInvoiceLineClients);
                    }
                }
            } else if(quantity>0){                           
                // Path without week statistics: one invoice line for all matched CDN lines,
                // quantity taken from the running total.
                price = plpc.getCurrentPriceValue(1); 
                discount = plpc.getCurrentDiscountValue(1);
                double notRoundedAmount=0;
                if (costCenterReportLines!=null && !costCenterReportLines.isEmpty()){
                    //from costCenterReportLines calculate sum quantities and construct invLine
                    quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
                    if (price!=-999){//if price is not defined don't calculate amount
                        //the amount used in revenue reporting so it's not rounded by currency decimals
                        notRoundedAmount=ccil.processCostCenterInvoice(costCenterInvoiceLines,price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(),1);
                    }
                }else{
                    if (price!=-999){//if price is not defined don't calculate amount
                        // The amount is price divided by the finishing method's price factor,
                        // times quantity, less the discount percent, rounded to the currency's
                        // invoice decimals. For price 2.00, factor 1, quantity 20 and discount 10
                        // this gives 2 × 20 × 90 / 100 = 36.00.
                        notRoundedAmount=ABSNumberUtils.round((price/plpc.getFinishingMethod().getPriceFactor())*quantity*(100-discount)/100,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
                    }
                }
                // Built with budget code "" and the process BU of the first matched line.
                invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), 
                    plpc.getBillingMethod(), plpc.getSoilCountMethod(),price, discount,quantity,0, 0, notRoundedAmount,processBU_ID,0,"",plpc,0,0);
                invLine.setTemporarDummyID(clientInvoiceGenerator.incrementCrtTemporarDummyID());
                //set costCenters info on invoice line
                invLine.setAllCostCenterReportLines(costCenterReportLines);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                //set inventory category
                InventoryCategory ic = invoiceLineUtilityBean.getInventoryCategory(invoiceEntities.getAllInventoryCategory(), plpc.getProduct().getID(), clientCategoryID, customerIsCappedClientInvoice , 0);
                if (ic!=null){
                    invLine.setInventoryCategoryID(ic.getID());
                    invLine.setInventoryCategoryCode(ic.getCategoryCode());
                }
                //mark as processed all processed CDN
                it=allProcessedCDN.iterator();
                // Every matched line from allProcessedCDN is linked to the one invoice line and
                // gets its price, or null when no price was found.
                while (it.hasNext()){
                    ClientDeliveryNoteLine cdnl=(ClientDeliveryNoteLine)it.next();
                    cdnl.setInvoiceLine(invLine);
                    cdnl.setPrice(price==-999?null:price);
                    processedCDNLines.add(cdnl);
                    processedCDNperInvoiceLine.add(cdnl);
                }
                ArrayList<InvoiceLineClient> allInvoiceLineClients = new ArrayList<InvoiceLineClient>();
                setIlCInfo(invLine, processedCDNperInvoiceLine, allInvoiceLineClients);
                invLine.setAllInvoiceLineClients(allInvoiceLineClients);
            }

    }    

    /**
     * create invoice lines for RESIDENTIAL WASHING
     */
    protected void createResidentialWashInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException{
        // The periodical path works on custInvGen's initial PLPC and CDN collections; as in the
        // direct path, matched CDN lines are removed from this cdnLines list by the line builder.
        ArrayList<ProductListPerCustomer> plpcLines=(ArrayList<ProductListPerCustomer>)custInvGen.getInitialCollection(CustomerCollection.PLPC);
        if (plpcLines==null || plpcLines.isEmpty()){
            return;
        }
        // For a periodical generator, the CDN lines are first completed for customer special
        // charges, so the matching below sees the completed lines; the new empty list passed as
        // the first argument is not kept by this method.
        ArrayList cdnLines=custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTELINES);
        if (cdnLines==null || cdnLines.isEmpty()){
            return;
        }
        //complete missing cdn data if necessary
        if (custInvGen instanceof CustomerInvoiceGeneratorPeriodical){
            ((CustomerInvoiceGeneratorPeriodical)custInvGen).fillCDNForCustomerSpecialCharge(new ArrayList<ClientDeliveryNoteLine>(),cdnLines);
        }
        // Both lists are the customer's active lists for 1 at the invoice end date; true gives the
        // price lists and false the discount lists.
        ArrayList wPriceLists=pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1, invoiceHeader.getEndDate(),true);
        ArrayList wDiscountLists=pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),1,invoiceHeader.getEndDate(),false);
        //create PWB Invoice Lines for PLPC Lines
        for (ProductListPerCustomer plpc: plpcLines){
            //check if product/sizeDefn/FinMeth = type of merch. PWB (ignore PWB product if option PWB is not selected)
            if (plpc.shouldInvoice(26,0)){
            custInvGen.write_debugMessage(2, "PROCESS PLPC "
                    +plpc.getProduct().getCode()+","+plpc.getSizeDefinition().getCode()+","+plpc.getFinishingMethod().getCode());
            //get product dummy plpc lines for size definition '*'
            if (plpc.getSizeDefinition().getCode().equals("*")){
                ArrayList dummyPLPCs=getDummyPLPCLinesFromCDNLines(invoiceHeader,plpc,cdnLines,
                        wPriceLists,wDiscountLists);
                if (dummyPLPCs!=null){
                    Iterator itDummy=dummyPLPCs.iterator();
                    while (itDummy.hasNext()){
                       ProductListPerCustomer dummyPLPC=(ProductListPerCustomer)itDummy.next();
                       // Dummy entries of a '*' size PLPC go first and consume their CDN lines;
                       // false keeps the active-date check for them.
                       createResidentialWashInvoiceLine(invoiceHeader,dummyPLPC,cdnLines, invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines(),false);
                    }
                }
            }
            // Same price and discount selection as the direct path: price usage 1 picks 4, others
            // pick 1, and both values go into slot 1 before the line builder reads them.
            plpc.setCurrentPrice(1,pdPrices.findWashPrice((plpc.getPriceUsage()==1? 4: 1),
                        invoiceHeader.getCustomer().getID(),plpc.getProduct().getID(),plpc.getSizeDefinition().getID(),
                        plpc.getFinishingMethod().getID(),invoiceHeader.getEndDate(),false,plpc.getID()));
            plpc.setCurrentDiscount(1,pdPrices.findDiscount(1, wDiscountLists, plpc, invoiceHeader.getEndDate(),
                    plpc.getProduct()!=null && plpc.getProduct().getTypeOfMerchandise()!=1));
            createResidentialWashInvoiceLine(invoiceHeader,plpc,cdnLines, invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines(),false);
            }
        }
        //create PWB Invoice Lines for PWB products on CDN lines
        ProductListPerCustomer plpc=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists, 5,invoiceEntities.getCustomerActivities());
        // Same leftover loop as the direct path, except that the customer's activities are passed
        // to the dummy builder; a result with customer ID -1 is only logged.
        while (plpc!=null){
            if (plpc.getCustomerID()==-1){
                custInvGen.write_debugMessage(2, "PRODUCT "
                        +plpc.getProduct().getCode()+","+plpc.getSizeDefinition().getCode()+","+plpc.getFinishingMethod().getCode()+
                        " will not be invoiced: Activity is separate or with different frequency");
            }else{
                    custInvGen.write_debugMessage(2, "PROCESS PRODUCTS NOT IN PLPC "
                        +plpc.getProduct().getCode()+","+plpc.getSizeDefinition().getCode()+","+plpc.getFinishingMethod().getCode());
                    createResidentialWashInvoiceLine(invoiceHeader,plpc,cdnLines, invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines(),true);
            }
            plpc=getDummyPLPCfromCDN(cdnLines,invoiceHeader.getCustomer(),invoiceHeader.getEndDate(),wPriceLists,wDiscountLists, 5,invoiceEntities.getCustomerActivities());
        }
    }    
    
    /**
     * Generate invoice lines from CDNlines for PWB
     */
    protected void createResidentialWashInvoiceLine(InvoiceHeader invoiceHeader,
    ProductListPerCustomer plpc, ArrayList cdnLines,ArrayList processedCDNLines,boolean dummyPlpc)
           throws ServerArchipelException{
            if (cdnLines==null || cdnLines.isEmpty()){
                return;
            }
            
            // Unlike the direct variant, this one always builds cost-center data and creates one
            // invoice line per budget key, with no week statistics check and no plain quantity
            // total.
            ArrayList invoiceLineActivitiesPerProcBU=new ArrayList();
            HashMap costCenterInvoiceLinesPerBudget=new HashMap();
            HashMap costCenterReportLinesPerBudget=new HashMap();
            //flag customer will use budget for the products listed in the plpc (also must validate if budget code is used for billing)
            boolean useBudget=false;
            // No budget module is required here, but the budget must be flagged as used for
            // invoicing, and its range must contain the invoice end date, inclusive at both ends.
            if (plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null){
                CustomerBudgetDefinition budget =plpc.getCustomerBudegetDef();
                if (ABSDateUtils.compareSQLDates(budget.getStartDate(),invoiceHeader.getEndDate())<=0 && 
                    ABSDateUtils.compareSQLDates(budget.getEndDate(),invoiceHeader.getEndDate())>=0 && budget.isUsedForInvoicing()){
                    useBudget=true;
                }
            }
            //var processedCDN has key department budget code and value all processed CDN lines
            HashMap cprocessedHash = new HashMap();
            // 0 selects out quantities with the delivery date's week-year and week; any other
            // value selects in quantities with the batch's year and week.
            int clientInvoicedBasedOn=custInvGen.getSettingOrModule().getClientInvoicedBasedOn();
            CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
            CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
            InvoiceLineActivityProcess invLineActivity = Main.getBean(InvoiceLineActivityProcess.class);
            ArrayList processedCDNperInvoiceLine = new ArrayList();
                    
            // Each matching CDN line is removed from cdnLines, gets its client's cost center, and
            // is grouped by budget code; dummyPlpc true skips the active-date check.
            Iterator it=cdnLines.iterator();
            while (it.hasNext()){
                ClientDeliveryNoteLine cdnl=(ClientDeliveryNoteLine)it.next();
                //process only product that belongs to crt plpc
                if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod()) && 
                        (plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate()) || dummyPlpc)){
                    //get depratment of the client
                    DistributionPoint dp = pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
                    CostCenter cc=dp.getCostCenter();
                    custInvGen.write_debugMessage(3,"ClientDeliveryNoteLineID="+cdnl.getID()+
                            ", CostCenterID="+cc.getID());
                  //insert into costCenterReport table
                    int year = ABSDateUtils.getYearNumberOfWeek(cdnl.getClientDeliveryNote().getDeliveryDate());
                    int week = ABSDateUtils.getWeekNumber(cdnl.getClientDeliveryNote().getDeliveryDate());
                    // Same budget rules as the direct path: a line flagged with no department
                    // budget, or a distribution point in the PLPC's no-budget list, gives "".
                    String budgetCode="";
                    if (useBudget){
                        if (cdnl.isNoDepartmentBudget()){
                            budgetCode="";
                        }
                        else{
                            budgetCode=plpc.getCustomerBudegetDef().getCode();
                        }
                        if (!"".equals(budgetCode)){
                            List<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
                            if (list!=null){
                                for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
                                   if(dp.equals(plpcDistribPointNoBudget.getDistributionPoint())){
                                       budgetCode="";
                                       break;
                                   }
                               }
                           }
                       }
                    }
                    // Example: 10 counted out and 2 scanned out add 12 for the cost center when
                    // the setting is 0; otherwise the in quantities are added under the batch's
                    // year and week.
                    if (clientInvoicedBasedOn==0){
                        ccrp.insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, 
                                year, week, cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(),budgetCode);
                        //insert into costCenterInvoiceLine table
                        ccil.insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,cc,
                                cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(),false,budgetCode);
                    }else{//based on ClientDeliveryNote
                        ccrp.insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc, 
                                cdnl.getClientDeliveryNote().getBatch().getYear(), cdnl.getClientDeliveryNote().getBatch().getWeek(), 
                                cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn(),budgetCode);
                        //insert into costCenterInvoiceLine table
                        ccil.insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,cc, 
                                cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn(),false,budgetCode);
                    }
                    //insert into invoiceLineActivitiesPerProcBU         
                    invLineActivity.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
                            cdnl.getClientDeliveryNote().getProcessBU(), null, cdnl.getClientDeliveryNote().getDeliveryDate(),
                            (clientInvoicedBasedOn==0? cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut():cdnl.getQtyCountedIn()+cdnl.getQtyScannedIn()));
                    // Removal hides the line from later PLPCs and from the caller's leftover-dummy
                    // loop.
                    it.remove();
                    //set costCenter for ClientDeliveryNoteLine
                    cdnl.setCostCenter(cc);
                    ArrayList cprocessed = (ArrayList)cprocessedHash.get(budgetCode);
                    if (cprocessed!=null){
                        cprocessed.add(cdnl);
                    }
                    else{
                        cprocessed=new ArrayList();
                        cprocessed.add(cdnl);
                        cprocessedHash.put(budgetCode, cprocessed);
                    }
                }                    
            }

            //for each department budget, create invoice line
            Iterator itCostCenterReportLinesPerBudget=costCenterReportLinesPerBudget.keySet().iterator();
            // With no matched CDN line the map is empty and no invoice line is created.
            while (itCostCenterReportLinesPerBudget.hasNext()){
                String budget=(String)itCostCenterReportLinesPerBudget.next();

                ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerBudget.get(budget);
                ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerBudget.get(budget);
                //from costCenterReportLines calculate sum quantities and construct invLine
                //using plpc price
                double price = plpc.getCurrentPriceValue(1); 
                double discount = plpc.getCurrentDiscountValue(1);
                // The quantity is the sum of this budget's report lines; price and discount come
                // from slot 1, set by the caller.
                double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
                //the amount used in revenue reporting so it's not rounded by currency decimals
                double notRoundedAmount=0;
                // A missing price, -999, leaves the not-rounded amount at 0 and gives the CDN
                // lines a null price below.
                if (price!=-999){//if price is not defined don't calculate amount
                    notRoundedAmount=ccil.processCostCenterInvoice(costCenterInvoiceLines,price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(),1);
                }
                //insert into InvoiceLineActivitiesPerProcBU
                invLineActivity.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU,price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor(),1);

                //create invoiceLine
                InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(),
                    plpc.getBillingMethod(), plpc.getSoilCountMethod(),price, discount,quantity,0, 0, notRoundedAmount,plpc.getProcessBU_ID(),0,budget,plpc,0,0);
                // The temporary ID comes from the invoice entities' counter here, not from a
                // ClientInvoiceGenerator as in the direct path.
                invLine.setTemporarDummyID(custInvGen.getInvoiceEntities().getAndIncrementCrtTemporarDummyID());
                //costCenterInvoiceLines and costCenterReportLines and invoiceLineActivitiesPerProcBU are lists of POJOs - need to set invoice line reference to them and add to invoiceLine as entity for inserting/updating
                setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines,invoiceLineActivitiesPerProcBU,invLine);
                //mark as processed all CDN within crt budget
                ArrayList cprocessed = (ArrayList)cprocessedHash.get(budget);
                if (cprocessed!=null && !cprocessed.isEmpty()){
                    //only the CDN lines of the current invoice line
                    processedCDNperInvoiceLine.clear();
                    //mark as processed all processed CDN within crt budget
                    it=cprocessed.iterator();
                    // Starts unset for each budget group: the first line's process BU is taken,
                    // and a value of 0 is replaced by the next line's.
                    long processBU_ID=-1;
                    while (it.hasNext()){
                        ClientDeliveryNoteLine cdnl=(ClientDeliveryNoteLine)it.next();
                        cdnl.setInvoiceLine(invLine);
                        cdnl.setPrice(price==-999?null:price);
                        processedCDNLines.add(cdnl);
                        processedCDNperInvoiceLine.add(cdnl);
                        if (processBU_ID==-1||processBU_ID==0){
                            processBU_ID=cdnl.getClientDeliveryNote().getProcessBU().getID();
                        }
                    }
                    // Replaces the process BU taken from the PLPC when the line was created with
                    // the one found in this group's lines; an empty group keeps the PLPC's value.
                    invLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
                    ArrayList<InvoiceLineClient> allInvoiceLineClients = new ArrayList<InvoiceLineClient>();
                    //set client information
                    setIlCInfo(invLine, processedCDNperInvoiceLine, allInvoiceLineClients);
                    invLine.setAllInvoiceLineClients(allInvoiceLineClients);
                }
            }
    }    

    /**
     * Generates periodical invoice lines for RESIDENTIAL WASH
     */
    public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException{
        //if not defined INVOICELINE 26 for BU ignore invoice line type
        if (!isInvoiceLineTypeDefined(26)){
            return;
        }
        // The global parameter is cast to the periodical DTO, so this method expects custInvGen to
        // hold periodical parameters.
        InvoiceParametersForPeriodicalInvoiceDTO globalParam =(InvoiceParametersForPeriodicalInvoiceDTO)custInvGen.getGlobalParam();   
        //check flag includePWB (if not PWB exit)
        boolean includePWB = globalParam.getPwbSelection()==1||globalParam.getPwbSelection()==2;
        // Only PWB selection values 1 and 2 let these lines be generated; any other value returns
        // here.
        if (!includePWB){
           return;
        }
        custInvGen.write_debugMessage(1, "Create RESIDENTIAL WASH Invoice Lines");         
        //create RESIDENTIAL WASH Invoice Lines for PLPC Lines
        createResidentialWashInvoiceLines(invoiceHeader);
    }
    
    /*
    This method sets for each invoiceLineClient associated to current invoiceLine the processed CDN - method used for adding texts(customer reference - if one processedCDN has customerReference, print on invoiceLineClient)
     */
    private void setIlCInfo (InvoiceLine invLine, ArrayList<ClientDeliveryNoteLine>processedCDNLines, ArrayList<InvoiceLineClient>allInvoiceLineClients) throws ServerArchipelException{
        // Each CDN line contributes its out quantity, counted out plus scanned out, and its client
        // ID, whatever clientInvoicedBasedOn is; allInvoiceLineClients is passed on each call and
        // the callers attach it to the invoice line afterwards.
        for(ClientDeliveryNoteLine cdnl:processedCDNLines){
            fillInvoiceLineClientInfo(invLine, allInvoiceLineClients, cdnl.getQtyCountedOut()+cdnl.getQtyScannedOut(), cdnl.getClientDeliveryNote().getClient().getID(),0);
        }
    }

    
}
