package obvatia.bl.invgen.cust;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ExportSoilTicket;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilBagTag;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilBagTag;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.exceptions.DeadlockException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SoilTicketGenetaror implements MethodObject {

    private static final String TAB = "\t";
    IPDRouteControl pdRouteControl;
    IPDInvoiceHeader pdInvoiceHeader;
    IPDInvoiceLine pdInvoiceLine;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDUnrelatedLoan pdUnrelatedLoan;
    IPDPlantDepartment pdPlantDepartment;
    IPDProductGroup pdProductGroup;
    IPDStop pdStop;
    IPDRouteStop pdRouteStop;
    IPDSoilTicket pdSoilTicket;
    IPDSoilBagTag pdSoilBagTag;
    IPDRoute pdRoute;
    IPDAutoSoilQuantity pdAutoSoilQuantity;
    IPDProductFinishingMethod pdProductFinishingMethod;
    IPDDeliveryScheme pdDeliveryScheme;

    public void doGenerate(InvoiceGeneratorDirectUS invoiceGeneratorDirectUS, RouteControl routeControl,
                           boolean routeList, InvoiceParametersForDirectDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        generateSoilTickets(invoiceGeneratorDirectUS, routeControl, routeList);
        if (invoiceParametersForGlobalUseDTO.isExportsoilticket()) {
            exportSoilTickets(invoiceGeneratorDirectUS.getProxyPL(), invoiceGeneratorDirectUS.getLogProcessing(),
                    routeControl);
        }
    }

    private void exportSoilTickets(ProxyCallbackProgressListener invoiceGeneratorDirectUS, ScheduledProcessLogFile logProcessing, RouteControl routeControl) throws ServerArchipelException {
        ExportSoilTicket exportST = Main.getBean(ExportSoilTicket.class);
        exportST.exportSoilTicketsFromRouteControl(invoiceGeneratorDirectUS, logProcessing, routeControl);
    }

    /**
     * Generating the soiltickets on a route control
     */
    private boolean generateSoilTickets(InvoiceGeneratorDirectUS invoiceGeneratorDirectUS, RouteControl routeControl, boolean routeList) throws ServerArchipelException {
        Session session = AppServer.getCurrentSession();
        boolean hasSoilTickets = false;
        try {
            // We need to use LOCK to make sure there is no other process which
            // is generating soil tickets for the same route control
            POUpdateInfo poUpdateInfo = self(this).lockSoilTicketGeneration(routeControl);

            if (poUpdateInfo == null) {
                return false; // no record found
            }
            // control discovered; process can continue
            // before starting transaction we call lock to database sequences
            // entry for BU; at the end the entry for BU should be unlocked
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_SOILTICKET");
            session.lock();
            invoiceGeneratorDirectUS.writeProcessLOG(TAB + "Generate Soil Tickets ");
            pdRouteControl.loadInfo(routeControl);
            pdRoute.loadInfo(routeControl.getRoute());
            // Checked after loadInfo so the flag comes from the stored route control, not from the
            // possibly stale object the caller passed in.
            if (routeControl.isSoilTicketPrinted()) {
                invoiceGeneratorDirectUS.writeWarningLOG(TAB + TAB + "Soil tickets already printed.");
                return false;
            }
            // Fetch all header invoice objects within the execution. Invoices
            // which have already generated soil tickets are filtered out
            ArrayList invoices = pdInvoiceHeader.getInvoicesWithoutSWTicket(routeControl.getID());
            if (invoices == null || invoices.isEmpty()) {
                invoiceGeneratorDirectUS.writeWarningLOG(TAB + TAB + "No invoice without soil ticket found.");
                return false;
            }
            // Set before the loop; returned once every invoice has been processed.
            hasSoilTickets = true;
            // looping the set of invoices without soil tickets
            Iterator it = invoices.iterator();
            while (it.hasNext()) {
                InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
                // Zero means every line list for this invoice was empty, so no SoilTicket row was
                // created for it.
                int noOfTickets = generateSoilTicketsOneInvoice(invoiceGeneratorDirectUS, routeControl,
                        invoiceHeader);
                if (noOfTickets == 0) {
                    invoiceGeneratorDirectUS.writeProcessLOG(TAB + TAB + "Invoice Header "
                            + invoiceHeader.getInvoiceNumber() + " No soil lines found ");
                }
            }
            // Stored only after every invoice was processed; if one invoice throws, the flags stay
            // unset and soil tickets are left for invoices that were not yet handled.
            routeControl.setSoilTicketPrinted(true);
            if( routeList ){
                routeControl.setRouteListPrinted( true );
            }
            pdRouteControl.storeInfo(routeControl);
            return hasSoilTickets;
        } catch (Exception e) {
            ExceptionHandlerServer
                    .addToLog("Error in soil ticket generation for route control with id = " + routeControl.getID());
            if (e instanceof ServerArchipelException) {
                throw (ServerArchipelException) e;
            }
            ServerArchipelException ex = new ServerArchipelException(
                    "Error in soil ticket generation for route control with id = " + routeControl.getID());
            ex.initCause(e);
            throw ex;
        } finally {
            // At the end the entry for BU sequence should be unlocked
            // into database sequences
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_SOILTICKET");
            session.unlock();
        }
    }

    /**
     * Locks information table for process for soiltickets generation and
     * information on route control
     *
     * @return POUpdateInfo
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public POUpdateInfo lockSoilTicketGeneration(RouteControl routeControl) throws ServerArchipelException {

        boolean lockOk = false;
        POUpdateInfo poUpdateInfo = null;
        try {
            // NOWAIT makes a second generator on the same route control fail at once with
            // ResourceBusyException or DeadlockException instead of waiting for the first to
            // finish.
            poUpdateInfo = pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");

            lockOk = true;
        } catch (ResourceBusyException ex) {
            ExceptionHandlerServer
                    .addToLog("ResourceBusyException - soil ticket generation can not be locked - other process is started on route control id = "
                            + routeControl.getID());
        } catch (DeadlockException ex) {
            ExceptionHandlerServer
                    .addToLog("DeadlockException - soil ticket generation can not be locked - other process is started on route control id = "
                            + routeControl.getID());
        } catch (ServerArchipelException ex) {
            throw ex;
        }
        // Busy and deadlock cases are only logged in the catch blocks and then end here as a
        // ServerArchipelException, so callers see one exception type for every failed lock; this
        // method never returns null itself.
        if (lockOk == false) {
            ExceptionHandlerServer
                    .addToLog("Error when locking soil ticket generation for route control with id = " + routeControl.getID());
            throw new ServerArchipelException(
                    "Error when locking soil ticket generation for route control with id = " + routeControl.getID());
        }
        return poUpdateInfo;
    }

    /**
     * Creates at most one ticket per soil department plus one for the rest; the return value is
     * the number of tickets actually created, e.g. 0, 1 or 1 + department count.
     */
    private int generateSoilTicketsOneInvoice(InvoiceGeneratorDirectUS invoiceGeneratorDirectUS,
                                              RouteControl routeControl, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        List<InvoiceLineProduct> invoiceLines = pdInvoiceLine.getSoilCountInvLines(invoiceHeader.getID());

        List<ProductListPerCustomer> soilPLPC = pdProductListPerCustomer.getSoilPLPC(invoiceHeader.getCustomer(),
                invoiceHeader.getInvoiceDate());
        List<UnrelatedLoan> loanLines = pdUnrelatedLoan
                .getCollectionForSoilTicket(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), false);
        // With splitting on, lines whose product group has a soil receiving plant department move
        // to that department's ticket; all other lines stay in soilPLPC and loanLines for the
        // general ticket.
        if (invoiceGeneratorDirectUS.getInvoiceSettingAndModulesReader().isSplitSoilTickets()) {
            HashMap<ProductGroup, List<ProductListPerCustomer>> plpcPerPG = new HashMap<ProductGroup, List<ProductListPerCustomer>>();
            HashMap<ProductGroup, List<UnrelatedLoan>> ulPerPG = new HashMap<ProductGroup, List<UnrelatedLoan>>();
            HashMap<PlantDepartment, List<ProductGroup>> productGroupsPerSoilDepartment = new HashMap<PlantDepartment, List<ProductGroup>>();
            // Check all PG from PLPC -> move them to the according PG key at
            // plpcPerPG array; remove PLPC non-soil PG from the work table
            if (soilPLPC != null) {
                Iterator<ProductListPerCustomer> it = soilPLPC.iterator();
                while (it.hasNext()) {
                    ProductListPerCustomer plpc = it.next();
                    ProductGroup pg = plpc.getProduct().getProductGroup();
                    // checks product group for soil department and fills
                    // structures;
                    boolean hasSoilDep = checkProductGroup(invoiceGeneratorDirectUS, pg, plpcPerPG,
                            productGroupsPerSoilDepartment);
                    if (hasSoilDep) {
                        List<ProductListPerCustomer> plpcsPerProductGroup = plpcPerPG.get(pg);
                        // Never null after checkProductGroup returns true, because that call puts
                        // an empty list for every soil product group.
                        if (plpcsPerProductGroup != null) {
                            plpcsPerProductGroup.add(plpc);
                            invoiceGeneratorDirectUS.writeDebugMessage(5,
                                    "Add PLPC Product: " + plpc.getProduct().getCode() + " to " + pg.getCode());

                            // Removal from the work list is what keeps this line off the general
                            // ticket created below.
                            it.remove();
                        }
                    }
                }
            }
            // Check all PG from UL -> move them to the according PG key at
            // ulPerPG array; remove UL non-soil PG from the work table
            if (loanLines != null) {
                Iterator<UnrelatedLoan> it = loanLines.iterator();
                while (it.hasNext()) {
                    UnrelatedLoan unrelatedLoan = it.next();
                    ProductGroup pg = unrelatedLoan.getProduct().getProductGroup();
                    // checks product group for soil department and fills
                    // structures;
                    boolean hasSoilDep = checkProductGroup(invoiceGeneratorDirectUS, pg, ulPerPG,
                            productGroupsPerSoilDepartment);
                    if (hasSoilDep) {
                        List<UnrelatedLoan> unrelatedLoansPerProductGroup = ulPerPG.get(pg);
                        if (unrelatedLoansPerProductGroup != null) {
                            unrelatedLoansPerProductGroup.add(unrelatedLoan);
                            invoiceGeneratorDirectUS.writeDebugMessage(5,
                                    "Add UL Product: " + unrelatedLoan.getProduct().getCode() + " to " + pg.getCode());
                            it.remove();
                        }
                    }
                }
            }

            int noOfTickets = 0;
            invoiceGeneratorDirectUS.writeDebugMessage(5, "Create soil ticket for no Soil Department");
            // Create soil ticket for no Soil Department - all PG that is not
            // assigned for soil ticket
            noOfTickets += generateOneSoilTicket(invoiceGeneratorDirectUS, routeControl, invoiceHeader, invoiceLines,
                    soilPLPC, loanLines);

          // Create soil ticket for all Plant Department that is in usage
            Iterator<PlantDepartment> itSoilDep = productGroupsPerSoilDepartment.keySet().iterator();
            while (itSoilDep.hasNext()) {
                PlantDepartment soilDep = itSoilDep.next();
                
                pdPlantDepartment.loadInfo(soilDep);
                
                invoiceGeneratorDirectUS.writeDebugMessage(3, "Create soil ticket for Soil Department: " + soilDep.getCode());

                List<ProductListPerCustomer> mySoilPLPC = new ArrayList<ProductListPerCustomer>();
                List<UnrelatedLoan> myLoanLines = new ArrayList<UnrelatedLoan>();
                // creates local list of PLPC and UL for the Currently created
                // Plant department
                List<ProductGroup> productGroups = productGroupsPerSoilDepartment.get(soilDep);
                for (ProductGroup productGroup : productGroups) {
                    invoiceGeneratorDirectUS.writeDebugMessage(4, "Product Group: " + productGroup.getCode());
                    
                    // creates local list for the current PG from PLPC & UL
                    List<ProductListPerCustomer> plpcPerProductGroup = plpcPerPG.get(productGroup);
                    if (plpcPerProductGroup != null) {
                        mySoilPLPC.addAll(plpcPerProductGroup);
                    }

                    if( ulPerPG.get(productGroup)!=null ){
                        myLoanLines.addAll(ulPerPG.get(productGroup));
                    }
                    
                }
                // All department tickets share the same invoiceLines list; addLinesToSoilTicket
                // removes matched invoice lines, so a line taken by an earlier ticket is not
                // counted again in a later one.
                noOfTickets += generateOneSoilTicket(invoiceGeneratorDirectUS, routeControl, invoiceHeader, invoiceLines,
                        mySoilPLPC, myLoanLines);
            }
            return noOfTickets;
        } else {
            return generateOneSoilTicket(invoiceGeneratorDirectUS, routeControl, invoiceHeader, invoiceLines, soilPLPC,
                    loanLines);
        }
    }

    /**
     * Registers a product group that has a soil receiving plant department:
     * pgKey gets an empty list for the product group and soilDepKey lists the
     * product group under its soil department.
     *
     * @param invoiceGeneratorDirectUS
     * @param pg         product group in checking
     * @param pgKey      plpcPerPG or ulPerPG structure
     * @param soilDepKey product groups per soil department
     * @return true if the product group has a soil receiving plant department
     * @throws ServerArchipelException
     */
    private boolean checkProductGroup(AbstractInvoiceGenerator<?> invoiceGeneratorDirectUS, ProductGroup pg,
                                      HashMap pgKey, HashMap<PlantDepartment, List<ProductGroup>> soilDepKey) throws ServerArchipelException {
        
        // A product group already in pgKey was checked before, so the database load is skipped;
        // pgKey only ever gets soil groups, so non-soil groups are loaded again on each
        // occurrence.
        if (pgKey.containsKey(pg)) {
            return true;
        }
        pdProductGroup.loadInfo(pg);
        if (pg.getSoilReceivingPlantDepartment() != null) {
            // Raw list because pgKey holds either PLPC or unrelated loan lists depending on the
            // caller.
            pgKey.put(pg, new ArrayList());
            if (!soilDepKey.containsKey(pg.getSoilReceivingPlantDepartment())) {
                soilDepKey.put(pg.getSoilReceivingPlantDepartment(), new ArrayList<ProductGroup>());
            }
            List<ProductGroup> productGroupsPerSoilDepartments = soilDepKey.get(pg.getSoilReceivingPlantDepartment());
            // Never null here, since the entry was put just above if absent; contains keeps each
            // product group listed once per department.
            if (productGroupsPerSoilDepartments != null) {
                if (!productGroupsPerSoilDepartments.contains(pg)) {
                    invoiceGeneratorDirectUS.writeDebugMessage(4,
                            "Add Product Group: " + pg.getCode() + " to " + pg.getSoilReceivingPlantDepartment().getID());
                    productGroupsPerSoilDepartments.add(pg);
                }
            }
            return true;
        }
        return false;
    }

    private int generateOneSoilTicket(AbstractInvoiceGenerator<?> invoiceGeneratorDirectUS,
                                      RouteControl routeControl, InvoiceHeader invoiceHeader, List<InvoiceLineProduct> invoiceLines,
                                      List<ProductListPerCustomer> soilPLPC, List<UnrelatedLoan> loanLines) throws ServerArchipelException {
        // Create soil ticket object for a fetched invoice
        SoilTicket soilTicket = new SoilTicket();
        // copy/assign values information from invoice object to soil ticket
        // object
        soilTicket.setCustomer(invoiceHeader.getCustomer());
        soilTicket.setStop(invoiceHeader.getStop());
        soilTicket.setRouteControl(routeControl);
        if (invoiceHeader.getRouteStop() != null) {
            soilTicket.setRouteStopNumber(invoiceHeader.getRouteStop().getStopNumber());
        } else {
            soilTicket.setRouteStopNumber(0);
        }
        soilTicket.setInvoiceNumber(invoiceHeader.getInvoiceNumber());
        soilTicket.setInvoiceDate(invoiceHeader.getInvoiceDate());
        soilTicket.setProcessBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
        // The max date marks count, import and export as not yet done; a count date may be
        // overwritten with today by auto soil lines.
        soilTicket.setCountDate(ABSDateUtils.getABSMaxDate());
        soilTicket.setImportDate(ABSDateUtils.getABSMaxDate());
        soilTicket.setExportDate(ABSDateUtils.getABSMaxDate());
        soilTicket.setEmployee(null);
        // filling adding soiltickets lines
        addLinesToSoilTicket(invoiceGeneratorDirectUS, soilTicket, invoiceLines, soilPLPC, loanLines,
                invoiceHeader.getCustomer().getID());
        // A ticket is stored only if at least one line was built, so the ticket number exists only
        // after create.
        if (soilTicket.getAllSoilTicketsLines() != null && !soilTicket.getAllSoilTicketsLines().isEmpty()) {
            pdSoilTicket.create(soilTicket);
            invoiceGeneratorDirectUS.writeProcessLOG(TAB + TAB + "Invoice Header " + invoiceHeader.getInvoiceNumber()
                    + " Create soil ticket " + soilTicket.getSoilTicketNumber());
            if (invoiceGeneratorDirectUS.getInvoiceSettingAndModulesReader()
                    .getSoilTicketCopySystemSetting() == 1) {
                int noOfCopies = 0;
                pdStop.loadInfo(invoiceHeader.getStop());
               // Copies stay 0 for a stop without a route stop, so no bag tags are created.
               if (invoiceHeader.getStop().getRouteStop() != null) {
                  noOfCopies = (Integer) HelperService.getObjectByCode("ROUTESTOP", "SOILTICKETS", 1,
                        new String[] {
                           "ROUTESTOP_ID"
                        }, new Object[] {
                           invoiceHeader.getStop().getRouteStop().getID()
                        });
               }
                for (int i = 1; i <= noOfCopies; i++) {
                    SoilBagTag soilBagTag = new SoilBagTag();
                    soilBagTag.setSoilTicket(soilTicket);
                    // bag tag number: soil ticket number followed by the two-digit copy index
                    String soilBagTagNumber = ""
                            + soilTicket.getSoilTicketNumber() + ((i < 10)?"0"+i:i);
                    // Example: ticket 1234 with copy 3 gives 123403 and copy 12 gives 123412; from
                    // copy 100 on the suffix has three digits.
                    soilBagTag.setSoilBagTagNumber(Long.parseLong(soilBagTagNumber));
                    soilBagTag.setStatus(0);
                    pdSoilBagTag.create(soilBagTag);
                }
            }
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Method which fill a new created object of type SoilTicket with filled invoicelines
     * Critical point - auto soil qty: for every plpc (product list per customer)
     *
     * @param soilTicket
     * @param invoiceLines      - lines from invoice (generated from invoice lines )
     * @param soilPLPC          - all plpc for the invoice
     * @param loanLines         - unrelated loan lines to be added
     * @param custID
     * @throws ServerArchipelException
     */
    private void addLinesToSoilTicket(AbstractInvoiceGenerator<?> invoiceGeneratorDirectUS, SoilTicket soilTicket,
                                      List<InvoiceLineProduct> invoiceLines, List<ProductListPerCustomer> soilPLPC, List<UnrelatedLoan> loanLines,
                                      long custID) throws ServerArchipelException {
        // Replacing null with an empty list lets the loops below run without null checks; the
        // lists passed in are changed, since matched entries are removed from them.
        if (invoiceLines == null) {
            invoiceLines = new ArrayList<InvoiceLineProduct>();
        }
        if (soilPLPC == null) {
            soilPLPC = new ArrayList<ProductListPerCustomer>();
        }
        soilTicket.setAllSoilTicketsLines(new ArrayList<SoilTicketLine>());
        
        /* groups and adds soil ticket lines by product, finishing method and size; plpc with special size are handled below */
        Iterator<ProductListPerCustomer> itSoilPLPC = soilPLPC.iterator();
        SoilTicketLine soilTicketLine;

        // loop all soil plpc in collection to create group by specific size
        while (itSoilPLPC.hasNext()) { // line level
            ProductListPerCustomer plpc = itSoilPLPC.next();

            // Soil Ticket does not contain plpc for diverse products with unique codes
            if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
                    && plpc.isCodeUniquely()) {
                continue;
            }
            // plpc with special size id is skipped for now and will be handled below
            if (plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()) continue;

            invoiceGeneratorDirectUS.writeDebugMessage(4, "Product plpc: " + plpc.getProduct().getCode());
            
            soilTicketLine = new SoilTicketLine(-1);
            soilTicketLine.setProduct(plpc.getProduct());
            soilTicketLine.setSizeDefinition(plpc.getSizeDefinition());
            soilTicketLine.setFinishingMethod(plpc.getFinishingMethod());
            soilTicketLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
            soilTicketLine.setUnrelatedLoan(false);

            // Auto soil quantity stays 0 when the plpc has no delivery scheme or the driving
            // date's week is not a delivery week of that scheme.
            if (plpc.getAutoSoil() != 0) { // line has
                // auto
                // soil
                int autoSoilQty = 0;
                // check if there is a current delevryweek scheme on the stop
                DeliveryScheme delScheme = plpc.getDeeDeliveryScheme();
                if (delScheme != null) {
                    pdDeliveryScheme.loadInfo(delScheme);
                    // Check if current driving date + delivery scheme don't
                    // match - set qty = 0;
                    if (DeliverySchemeProcedures.isWeekDeliveryWeek(
                                    ABSDateUtils.getYearNumberOfWeek(soilTicket.getRouteControl().getDrivingDate()),
                                    ABSDateUtils.getWeekNumber(soilTicket.getRouteControl().getDrivingDate()),
                                    delScheme.getFrequency(), delScheme.getOffsetWeek())) {
                        autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(),
                                soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                        if (autoSoilQty == -1) {
                            autoSoilQty = 0;
                        }
                    }
                }
                soilTicketLine.setAutoSoilQuantity(autoSoilQty);
                soilTicketLine.setCountKeyPad(autoSoilQty);
                
                // set the count date to today's date
                soilTicket.setCountDate(java.sql.Date.valueOf(java.time.LocalDate.now()));
            } else {
                // line has no auto soil
                soilTicketLine.setAutoSoilQuantity(-999);
            }

            // find all invoice lines with same product id, size definition, finishing method and sum the inventory
            boolean firstFound = true;
            Iterator<InvoiceLineProduct> itInvLines = invoiceLines.iterator();
            InvoiceLineProduct prodInvoiceLine;
            if( !invoiceLines.isEmpty() ){
                while (itInvLines.hasNext()) {
                    prodInvoiceLine = itInvLines.next();
                    // Matching needs product, size and finishing method IDs all equal; the line
                    // number of the first match is kept and the quantities of all matches are
                    // summed.
                    if (prodInvoiceLine.getProduct().getID() == soilTicketLine.getProduct().getID()
                            && prodInvoiceLine.getSizeDefinition().getID() == soilTicketLine.getSizeDefinition().getID()
                            && prodInvoiceLine.getFinishingMethod().getID() == soilTicketLine.getFinishingMethod()
                            .getID()) {
                        if (firstFound == true) {
                            soilTicketLine.setInvoiceLineNumber(prodInvoiceLine.getLineNumber());
                            firstFound = false;
                        }
                        soilTicketLine.setInventory(soilTicketLine.getInventory() + (int) prodInvoiceLine.getInventoryQty());
                        // Removing matched invoice lines stops them being counted again by a later
                        // plpc or by a later ticket of this invoice.
                        itInvLines.remove();
                    }
                }
            } else if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
                // no invoice lines: a diverse product has no inventory
                soilTicketLine.setInventory(0);

            } else {
                // no invoice lines: the inventory is taken from the PLPC
                soilTicketLine.setInventory(
                        pdProductListPerCustomer.getCirculatingInventory( custID, -1L,
                                new java.sql.Date(System.currentTimeMillis()), plpc.getProduct().getID(),
                                plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false ));
            }
            soilTicketLine.setDbFlag('I');
            soilTicket.getAllSoilTicketsLines().add(soilTicketLine);

            // line added, so it is removed from the work list
            itSoilPLPC.remove();
        } // end ..... while (itSoilPLPC.hasNext()) { loop all soil plpc

        
        
        /* ------------------------- plpc with * sizes - will be added as group of p.f.s and all sizes ------------------- */
        soilTicketLine = null; // one line for group of p.f.size /size will be with * value/
        itSoilPLPC = soilPLPC.iterator();
        while (itSoilPLPC.hasNext()) { // line level
            ProductListPerCustomer plpc = itSoilPLPC.next();

            // Soil Ticket does not contain plpc for diverse products with unique codes
            if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT
                    && plpc.isCodeUniquely()) {
                continue;
            }
            // plpc without special size id were handled above
            if (plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID()) continue;

            invoiceGeneratorDirectUS.writeDebugMessage(4, "Product plpc *: " + plpc.getProduct().getCode());

            // find all invoice lines with same product id and finishing method, one soil ticket line per size
            boolean firstFound = true;
            Iterator<InvoiceLineProduct> itInvLines = invoiceLines.iterator();
            InvoiceLineProduct prodInvoiceLine;
            if( !invoiceLines.isEmpty() ){
                while ( itInvLines.hasNext() ) {
                    prodInvoiceLine = itInvLines.next();
                    if ( prodInvoiceLine.getProduct().getID() == plpc.getProduct().getID()
                            && prodInvoiceLine.getFinishingMethod().getID() == plpc.getFinishingMethod().getID() ) {
                        // plpc with * size will be presented in such lines that have same p.f. and different size 
                        if ( soilTicketLine == null ||  // line is not opened yet
                                ( prodInvoiceLine.getSizeDefinition().getID() != soilTicketLine.getSizeDefinition().getID() // opened line has different size
                                && prodInvoiceLine.getSizeDefinition().getID() != 0L ) ) {  // invoice line has a size
                            // Closing the open line before starting a new one, so each size gets
                            // its own soil ticket line.
                            if ( soilTicketLine != null ) {
                                soilTicketLine.setDbFlag('I');
                                soilTicket.getAllSoilTicketsLines().add(soilTicketLine);
                            }

                            soilTicketLine = new SoilTicketLine(-1);
                            soilTicketLine.setProduct(plpc.getProduct());
                            soilTicketLine.setSizeDefinition( prodInvoiceLine.getSizeDefinition() );
                            soilTicketLine.setFinishingMethod(plpc.getFinishingMethod());
                            soilTicketLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                            soilTicketLine.setUnrelatedLoan(false);

                            // fill auto soil fields
                            setAutoSoilFieldsOnSoilTicket(soilTicket, custID, soilTicketLine, plpc);
                            // Resets firstFound so the new line keeps the line number of its own
                            // first invoice line.
                            firstFound = true;
                        }
                        if (firstFound == true) {
                            soilTicketLine.setInvoiceLineNumber(prodInvoiceLine.getLineNumber());
                            firstFound = false;
                        }
                        soilTicketLine.setInventory(soilTicketLine.getInventory()
                                + (int) prodInvoiceLine.getInventoryQty());
                  itInvLines.remove();
                    }
                }
            } else { // no invoice lines; the size is taken from the plpc
                // Always null at this point, since the line is reset after each plpc; one line
                // with the special size is built for the plpc.
                if( soilTicketLine == null ){
                    soilTicketLine = new SoilTicketLine(-1);
                    soilTicketLine.setProduct(plpc.getProduct());
                    soilTicketLine.setSizeDefinition(plpc.getSizeDefinition());
                    soilTicketLine.setFinishingMethod(plpc.getFinishingMethod());
                    soilTicketLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                    soilTicketLine.setUnrelatedLoan(false);
                    // fill auto soil fields
                    setAutoSoilFieldsOnSoilTicket(soilTicket, custID, soilTicketLine, plpc);
                }
                // If no inventory could be found on the invoice lines, then we take the inventory from the PLPC
                // check if it is diverse
                if (plpc.getProduct().getTypeOfMerchandise() == ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
                    soilTicketLine.setInventory(0);
                } else { // not Diverse
                    soilTicketLine.setInventory(
                            pdProductListPerCustomer.getCirculatingInventory( custID, -1L,
                                    new java.sql.Date(System.currentTimeMillis()), plpc.getProduct().getID(),
                                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false ));
                }
            }
            // add prev line to soil ticket
            if( soilTicketLine != null ){
                soilTicketLine.setDbFlag('I');
                soilTicket.getAllSoilTicketsLines().add(soilTicketLine);
                soilTicketLine = null;
            }

            // line added, so it is removed from the work list
            itSoilPLPC.remove();
        } // end ..... while (itSoilPLPC.hasNext()) { loop all soil plpc



        // unrelated loan lines, with the first finishing method of the product
        if (loanLines != null && !loanLines.isEmpty()) {
            for (UnrelatedLoan ul : loanLines) {
                // A product without any finishing method is skipped, since a soil ticket line
                // needs one.
                FinishingMethod firstFM = pdProductFinishingMethod.getFirstFinMethod(ul.getProduct().getID());
                if (firstFM == null) {
                    invoiceGeneratorDirectUS.writeWarningLOG(TAB + TAB + "Product without finishing methods");
                    continue;
                }
                invoiceGeneratorDirectUS.writeDebugMessage(4, "Product ul: " + ul.getProduct().getCode());
                soilTicketLine = new SoilTicketLine(-1);
                soilTicketLine.setProduct(ul.getProduct());
                soilTicketLine.setSizeDefinition(ul.getSizeDefinition());
                soilTicketLine.setFinishingMethod(firstFM);
                // Unrelated loan lines always carry delayed even exchange 0, whatever the product
                // list holds.
                soilTicketLine.setDelayedEvenExchange(0);
                soilTicketLine.setInventory(ul.getDeliveredQty());
                soilTicketLine.setUnrelatedLoan(true);
                soilTicketLine.setDbFlag('I');
                soilTicket.getAllSoilTicketsLines().add(soilTicketLine);
            }
        }
    }

    /**
     * fill the auto soil fields of a constructed soil ticket line
     * @param soilTicket
     * @param custID
     * @param soilTicketLine
     * @param plpc
     * @throws ServerArchipelException
     */
    private void setAutoSoilFieldsOnSoilTicket(SoilTicket soilTicket, long custID, SoilTicketLine soilTicketLine, ProductListPerCustomer plpc) throws ServerArchipelException {
        // Unlike the first pass, no delivery scheme week is checked here, so special-size lines
        // always take the stored quantity for the driving day.
        if (plpc.getAutoSoil() != 0) { // line has
            // auto soil

            int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(),
                    soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
            // -1 from the lookup is read as "no quantity stored" and becomes 0, so this line
            // counts as auto soil with no quantity, not as -999.
            if (autoSoilQty == -1) {
                autoSoilQty = 0;
            }
            soilTicketLine.setAutoSoilQuantity(autoSoilQty);
            soilTicketLine.setCountKeyPad(autoSoilQty);

            // set the count date to today's date
            soilTicket.setCountDate(java.sql.Date.valueOf(java.time.LocalDate.now()));
        } else {
            // line has no auto soil
            soilTicketLine.setAutoSoilQuantity(-999);
        }
    }
}
