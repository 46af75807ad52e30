/*
 * Moves containers and exchange carts between stays, records a container scan for each move, and
 * ties carts to packing notes, exchange-cart cycles, replacement containers and weighing tickets.
 * For packing, the container is loaded and stored with a scan first, and only then is a packing
 * note found or generated for the cart's next delivery date. The note is then linked to the
 * container, the cart and the cart's cycles for that date. For clean returns, the container is
 * moved back in and cycle rows are created or updated per product, with an optional
 * negative-weight weighing ticket. For replacements, stay changes on the old and substitute
 * containers are paired with rows that record or remove the substitution.
 */
package obvatia.bl.delivery;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDChippingRate;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDExchangeCart;
import obvatia.dal.delivery.IPDExchangeCartCycle;
import obvatia.dal.delivery.IPDExchangeCartReplacement;
import obvatia.dal.delivery.IPDExchangeCartSchedule;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteExchangeCart;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a fresh instance for each lookup instead of one shared
 * singleton.
 */
@Service
@Scope("prototype")
public class ExchangeCartsProcessing implements MethodObject {

    /**
     * Data-access objects through which every read and write below goes; the class holds no other
     * fields, so each call's effects live only in the stored rows.
     */
    private IPDContainer pdContainer;
    private IPDContainerScan pdContainerScan;
    private IPDExchangeCartSchedule pdExchangeCartSchedule;
    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteContainer pdPackingNoteContainer;
    private IPDPackingNoteExchangeCart pdPackingNoteExchangeCart;
    private IPDExchangeCartCycle pdExchangeCartCycle;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDExchangeCartReplacement pdExchangeCartReplacement;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDWeighingTicket pdWeighingTicket;
    private IPDWeighingTicketLine pdWeighingTicketLine;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDChippingRate pdChippingRate;
    private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDExchangeCart pdExchangeCart;

    /**
     * Entry point for packing a scanned container into an exchange cart: it restays the container
     * if needed, stores it with a scan, then finds or builds the packing note.
     */
    public PackingNote processExchangeCartForPacking(long containerID, ExchangeCart exchangeCart)
            throws ServerArchipelException {
        Container scannedContainer = new Container(containerID);
        pdContainer.load(scannedContainer);
        // A container already at stay number 42 keeps its stay; any other container is moved to 42
        // in memory here and written by the store in createContainerScanForPacking.
        if (scannedContainer.getStay().getStayNr() != 42) {
            updateContainerForExchangeCartPacking(scannedContainer);
        }
        createContainerScanForPacking(exchangeCart, scannedContainer);
        return getPackingNoteForExchangeCart(exchangeCart, scannedContainer, "TSExchangeCartPacking");
    }

    /**
     * Returns null when there is no existing note and generation yields none; the remark is set
     * only on the returned object when a note already exists.
     */
    private PackingNote getPackingNoteForExchangeCart(ExchangeCart exchangeCart, Container scannedContainer, String dialogCode)
            throws ServerArchipelException {
        Date deliveryDate = getDeliveryDateForExchangeCart(exchangeCart);
        PackingNote pn = pdPackingNote.getPackingNoteForExchangeCart(exchangeCart, deliveryDate);
        if (pn == null) {
            pn = generatePackingNoteForExchangeCart(exchangeCart, deliveryDate, dialogCode);
        } else {
            String remark = "Existing PackingNote";
            pn.setRemark(remark);
        }

        // Linking is skipped for a null note or one whose status code is "30"; such a note is
        // still returned, so callers must check it.
        if (pn != null && !"30".equals(pn.getStatus().getCode())) {
            // Order matters here: the container and cart links are written first, then the note is
            // updated for the cart, and last the cycles for the same delivery date are pointed at
            // its lines.
            createPackingNoteContainerForExchangeCartIfNotExist(scannedContainer, pn);
            createPackingNoteExchangeCart(exchangeCart, pn);
            pdPackingNote.updatePackingNoteForExchangeCart(pn.getID(), exchangeCart.getPrimaryID());
            updateExchangeCartCycle(exchangeCart, deliveryDate, pn);
        }

        return pn;
    }

    /**
     * Manual-count variant: a container only changes stay when its stay type is 2 and its stay
     * number is not 50, then the shared packing-note path runs with a different dialog code.
     */
    public PackingNote processExchangeCart(long containerId, ExchangeCart exchangeCart) throws ServerArchipelException {

        Container container = new Container(containerId);
        pdContainer.load(container);

        if (container.getStay().getStayType() == 2 && container.getStay().getStayNr() != 50) {
            container.setPrevStay(container.getStay());
            long stayId = AppServer.getInstance().getStayID(2, 11, Locale.getDefault());
            container.setStay(new Stay(stayId));
            container.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
            // The container is stored before the distribution point is set, so the stored row
            // keeps its old point and the cart's point is set for the scan built next.
            pdContainer.store(container);

            container.setDistributionPoint(exchangeCart.getDistributionPoint());
            ContainerScan containerScan = container.makeScan(AppServer.getCurrentSession().toUserSession(), 521);
            pdContainerScan.create(containerScan);
        }

        return getPackingNoteForExchangeCart(exchangeCart, container, "TSExchangeCartManualCount");
    }

    /**
     * Handles a clean return: it restays the container with scan type 514 and records cycle rows
     * for the products read. It returns a weighing ticket only when a positive weight was given,
     * and null otherwise.
     */
    public WeighingTicket processExchangeCartFromCleanReturn(List<MultiReadExchangeCartCleanReturn> products, long containerId,
            ExchangeCart exchangeCart, double cleanReturnWeight, int weightDecimals, String weighingSequenceNo)
            throws ServerArchipelException {
        Container container = new Container(containerId);
        pdContainer.load(container);

        updateContainerAndCreateContainerScanForCleanReturn(container, exchangeCart, 514);
        createExchangeCartCycle(products, containerId, exchangeCart);

        // A weight of zero or less means nothing was weighed, so no ticket or line is written.
        if (cleanReturnWeight > 0) {
            return createWeighingTicketAndWTL(exchangeCart, container, cleanReturnWeight, weightDecimals, weighingSequenceNo);
        }

        return null;
    }

    /**
     * Same restay and scan as a clean return, but instead of recording cycles it removes the
     * replacement row of type 1 held for this container.
     */
    public void processExchangeCartFromCleanReturnSubstitute(long containerId, ExchangeCart exchangeCart)
            throws ServerArchipelException {
        Container container = new Container(containerId);
        pdContainer.load(container);

        updateContainerAndCreateContainerScanForCleanReturn(container, exchangeCart, 514);
        pdExchangeCartReplacement.removeExchangeCartReplacement(containerId, 1);
    }

    /**
     * Changes only the in-memory container: it keeps the current stay as the previous one, sets
     * stay 42, stamps the change time and resets packing status to 0. A later store must persist
     * it.
     */
    private void updateContainerForExchangeCartPacking(Container container) throws ServerArchipelException {
        long stayPackingStartFillingID = AppServer.getInstance().getStayID(2, 42, Locale.getDefault());

        container.setPrevStay(container.getStay());
        container.setStay(new Stay(stayPackingStartFillingID));
        container.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
        container.setPackingStatus(0);
    }

    /**
     * Writes the new packing status keyed by the cart's ID and then logs a scan that reloads that
     * container, so the scan sees the updated row.
     */
    public void updateContainerPackingStatus(ExchangeCart exchangeCart, int status) throws ServerArchipelException {
        pdContainer.updatePackingStatus(exchangeCart.getID(), status);
        createContainerScanForPackingStatus(exchangeCart, status);
    }

    private void createContainerScanForPackingStatus(ExchangeCart exchangeCart, int status)
            throws ServerArchipelException {
        Container container = new Container(exchangeCart.getID());
        pdContainer.load(container);
        // Status 0 maps to transaction type 534 and status 1 to 533; any other status leaves -1 as
        // the scan's transaction type.
        long transactionType = -1;
        if (status == 0) {
            transactionType = 534;
        } else if (status == 1) {
            transactionType = 533;
        }
        ContainerScan containerScan
                = container.makeScan(AppServer.getCurrentSession().toUserSession(), transactionType);
        containerScan.setDistributionPoint(exchangeCart.getDistributionPoint());
        pdContainerScan.create(containerScan);
    }

    /**
     * This is where the container changed by updateContainerForExchangeCartPacking is persisted;
     * the scan then gets the cart's distribution point instead of the container's.
     */
    private void createContainerScanForPacking(ExchangeCart exchangeCart, Container container)
            throws ServerArchipelException {
        pdContainer.store(container);
        ContainerScan containerScan
                = container.makeScan(AppServer.getCurrentSession().toUserSession(), 532);
        containerScan.setDistributionPoint(exchangeCart.getDistributionPoint());
        pdContainerScan.create(containerScan);
    }

    /**
     * Returns null when the schedule lookup returns null; otherwise the next date comes from
     * DeliverySchemeProcedures, which is fetched as a bean on each call.
     */
    public Date getDeliveryDateForExchangeCart(ExchangeCart exchangeCart) throws ServerArchipelException {
        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        Date deliveryDate = null;
        List<ExchangeCartSchedule> exchangeCartSchedulesList
                = pdExchangeCartSchedule.getExchangeCartSchemesForDelivery(exchangeCart.getID());

        if (exchangeCartSchedulesList != null) {
            deliveryDate = deliverySchemeProcedures.getNextDeliveryDateForExchangeCart(exchangeCartSchedulesList);
        }

        return deliveryDate;
    }

    /**
     * Asks the generator for notes covering only this cart's distribution point, packed today at
     * the current time, and keeps the first note returned. An empty or null result yields null.
     */
    private PackingNote generatePackingNoteForExchangeCart(ExchangeCart exchangeCart, Date deliveryDate, String dialogCode)
            throws ServerArchipelException {
        PackingNote pn = null;
        ArrayList<DistributionPoint> distributionPointList = new ArrayList<>();
        distributionPointList.add(exchangeCart.getDistributionPoint());
        ArrayList<PackingNote> packingNoteList = Main.getBean(PackingNoteGenerator.class).generatePackingNotes(
                null, //ArrayList<Department>departmentList
                distributionPointList, //ArrayList<DistributionPoint>distributionPointList
                deliveryDate, //Date deliveryDate
                Date.valueOf(LocalDate.now()), //Date packingDate
                Time.valueOf(LocalTime.now()), //Time packingTime
                dialogCode, //String dialogcode
                1, //int updateDelDateContract
                null, //Date selectDeliveryDate
                -1, //long responsibleBU
                0, //long period
                null, //Date deliveryDateFrom
                null, //Date deliveryDateTo
                "", //String by
                "ZZZZZZZZZZ", //String to
                false
        );

        // When several notes come back, all but the first are ignored by this method.
        if (packingNoteList != null && !packingNoteList.isEmpty()) {
            pn = packingNoteList.get(0);
        }

        return pn;
    }

    /**
     * The existence check on note ID plus container ID keeps repeated scans of the same container
     * from adding duplicate container rows to one note.
     */
    private void createPackingNoteContainerForExchangeCartIfNotExist(Container container, PackingNote pn)
            throws ServerArchipelException {
        if (!pdPackingNoteContainer.existsPackingNoteContainerForPN(pn.getID(), container.getID())) {
            PackingNoteContainer packingNoteContainer = createPackingNoteContainerFromExchangeCart(pn, container);
            pdPackingNoteContainer.create(packingNoteContainer);
        }
    }

    private void createPackingNoteExchangeCart(ExchangeCart exchangeCart, PackingNote pn) throws ServerArchipelException {
        // The same duplicate guard, keyed on note ID and cart ID, so rescanning a cart links it to
        // a note only once.
        if (!pdPackingNoteExchangeCart.existsPackingNoteExchangeCartForPN(pn.getID(), exchangeCart.getID())) {
            PackingNoteExchangeCart pnec = new PackingNoteExchangeCart(pn.getID());
            pnec.setExchangeCart(exchangeCart);
            pdPackingNoteExchangeCart.create(pnec);
        }
    }

    /**
     * For each cycle of the cart on the delivery date, the matching packing-note line is updated
     * first. Its returned amount is then written back to the cycle.
     */
    private void updateExchangeCartCycle(ExchangeCart exchangeCart, Date deliveryDate, PackingNote pn)
            throws ServerArchipelException {
        List<ExchangeCartCycle> exchangeCartCycleList = pdExchangeCartCycle.getCyclesForExchangeCart(exchangeCart.getID(), deliveryDate);

        for (ExchangeCartCycle ecc : exchangeCartCycleList) {
            long pnlToBeDeliveredAmount = pdPackingNoteLine.updatePackingNoteLineForExchangeCartCycle(ecc, pn.getID());

            // A returned amount of -1 means no line was updated, so that cycle is left unchanged;
            // zero and above are stored.
            if (pnlToBeDeliveredAmount > -1) {
                pdExchangeCartCycle.updateExchangeCartCycleForPNL(ecc.getID(), pnlToBeDeliveredAmount, deliveryDate);
            }
        }
    }

    /**
     * Brings a substitute container back: it is restayed like a clean return but with scan type
     * 551, and its type-1 replacement row is removed.
     */
    public void processSubstituteBackContainer(long substituteId, ExchangeCart exchangeCart) throws ServerArchipelException {
        Container container = new Container(substituteId);
        pdContainer.load(container);

        updateContainerAndCreateContainerScanForCleanReturn(container, exchangeCart, 551);
        pdExchangeCartReplacement.removeExchangeCartReplacement(substituteId, 1);
        // Only carts with replacement type 1 have their packing-note container row moved from the
        // substitute back to the cart itself.
        if (exchangeCart.getReplacementType() == 1) {
            pdPackingNoteContainer.updatePackingNoteContainerForReplacement(substituteId, exchangeCart.getID(), exchangeCart.getID());
        }
    }

    /**
     * Shared by the clean-return, substitute and substitute-back paths. It moves the container to
     * the current session's business unit and closes out its stay at the customer. It then sets
     * stay number 10 with one timestamp used for both the stay change and the in-scan.
     */
    private void updateContainerAndCreateContainerScanForCleanReturn(Container container, ExchangeCart exchangeCart,
            long transactionType) throws ServerArchipelException {
        Timestamp currentDate = new Timestamp(System.currentTimeMillis());
        container.setLastBusinessUnit(container.getBusinessUnit());
        container.setBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());

        // Days at the customer add up across visits. For example, a stored count of 5 plus 3 days
        // since the last out-scan gives 8. The current point is saved as the last one and then
        // cleared.
        if (container.getDistributionPoint() != null) {
            container.setLastDistributionPoint(new DistributionPointLink(container.getDistributionPoint().getID()));
            long dayBetweenCurrentDateAndLastOutscanDate
                    = ABSDateUtils.getNoDaysInBetween(container.getLastOutScanDate(), currentDate);
            long numberOfDaysAtCustomer = container.getNumberOfDaysAtCustPrev() + dayBetweenCurrentDateAndLastOutscanDate;
            container.setNumberOfDaysAtCustPrev(numberOfDaysAtCustomer);
            container.setDistributionPoint(null);
        }

        container.setPrevStay(container.getStay());
        long stayId = AppServer.getInstance().getStayID(2, 10, Locale.getDefault());
        container.setStay(new Stay(stayId));
        container.setStayChangeDate(currentDate);
        container.setLastInScanDate(currentDate);
        // The store runs while the distribution point is still cleared; the cart's point is set
        // afterwards, so it is set for the scan and not on the stored row.
        pdContainer.store(container);

        container.setDistributionPoint(exchangeCart.getDistributionPoint());
        ContainerScan containerScan
                = container.makeScan(AppServer.getCurrentSession().toUserSession(), transactionType);
        pdContainerScan.create(containerScan);
    }

    /**
     * Builds a packing-note container row for an empty cart. Gross weight equals tare, so net
     * weight is zero, and the soil portion is zero. It keeps this row from creating its own
     * container scan on store, since the caller has already logged one.
     */
    private PackingNoteContainer createPackingNoteContainerFromExchangeCart(PackingNote packingNote, Container container)
            throws ServerArchipelException {
        PackingNoteContainer packingNoteContainer = new PackingNoteContainer();
        packingNoteContainer.setContainer(container);
        packingNoteContainer.setPackingNoteID(packingNote.getID());
        packingNoteContainer.setSequenceNumber((short) 1);
        packingNoteContainer.setContainerType(container.getContainerType());
        packingNoteContainer.setWeighingCategory(null);
        packingNoteContainer.setTareWeight(container.getTareWeight());
        packingNoteContainer.setGrossWeight(container.getTareWeight());
        packingNoteContainer.setSoilPortion(0.0);
        int decimals = AppServer.getIntSettingValue("WEIGHTDECIMALSMANUALINPUT");
        // The setting is converted to a short through its text form, so a value outside the short
        // range makes Short.valueOf throw NumberFormatException.
        packingNoteContainer.setWeightDecimals(Short.valueOf(String.valueOf(decimals)));
        packingNoteContainer.setCreateContainerScanAfterStore(false);
        return packingNoteContainer;
    }

    /**
     * One date is used as the clean-return date for every row created in this call. Each new row
     * links to a cart built from containerId, not to the passed cart object.
     */
    private void createExchangeCartCycle(List<MultiReadExchangeCartCleanReturn> products, long containerId,
            ExchangeCart exchangeCart) throws ServerArchipelException {
        Date currentDate = new Date(System.currentTimeMillis());

        for (MultiReadExchangeCartCleanReturn p : products) {
            // Products without unique codes get a new cycle row with its par, its chipping rate
            // and all counters at zero. Delivery date stays null until a packing note fills it in.
            if (!p.isCodeUniquely()) {
                ExchangeCartCycle exchangeCartCycle = new ExchangeCartCycle();
                exchangeCartCycle.setExchangeCart(new ExchangeCart(containerId));
                exchangeCartCycle.setCleanReturnDate(currentDate);
                exchangeCartCycle.setCodeUniquely(p.isCodeUniquely());
                exchangeCartCycle.setDeliveryDate(null);
                exchangeCartCycle.setProduct(new ProductLink(p.getProduct().getID()));
                exchangeCartCycle.setSizeDefinition(new SizeDefinitionLink(p.getSizeDefinition().getID()));
                exchangeCartCycle.setFinishingMethod(p.getFinishingMethod());
                exchangeCartCycle.setPar(p.getPar());
                int chippingRate = getChippingRate(p, exchangeCart);
                exchangeCartCycle.setChippingRate(chippingRate);
                exchangeCartCycle.setRealScannedIn(0);
                exchangeCartCycle.setRealScannedIn(0);
                exchangeCartCycle.setCountedIn(0);
                exchangeCartCycle.setRealScannedOut(0);
                exchangeCartCycle.setCalculatedScannedOut(0);
                pdExchangeCartCycle.create(exchangeCartCycle);
            } else {
                // Uniquely coded products only update an existing cycle, and only when at least
                // one item was scanned; a zero scan count changes nothing.
                if (p.getScanned() > 0) {
                    pdExchangeCartCycle.updateExchangeCartCycleForScannedProducts(p.getProduct().getID(),
                            p.getSizeDefinition().getID(), p.getFinishingMethod().getID(), exchangeCart.getID(), p.getPar());
                }
            }
        }
    }

    /**
     * Returns 100 in three cases: the customer's product list does not use a chipping rate for
     * this product, size and finishing, no week and year exist for the current business unit, or
     * the rate lookup returns -1. Otherwise it returns the stored rate, for example 85.
     */
    private int getChippingRate(MultiReadExchangeCartCleanReturn p, ExchangeCart exchangeCart)
            throws ServerArchipelException {
        long customerID = exchangeCart.getDistributionPoint().getDepartment().getCustomer().getID();
        boolean useChippingRate = pdProductListPerCustomer.useChippingRateExchangeCart(customerID, p.getProduct().getID(),
                p.getSizeDefinition().getID(), p.getFinishingMethod().getID());

        if (!useChippingRate) {
            return 100;
        }

        // The week and year come as a pair of numbers: the first is passed as week and the second
        // as year to the rate lookup, each cast to int.
        DTONumber2 weekAndYear = pdChippingRate.getWeekAndYear(AppServer.getCurrentSession().getCurrentBusinessUnit().getID());

        if (weekAndYear == null) {
            return 100;
        }

        int chippingRate = pdChippingRate.getChippingRate(AppServer.getCurrentSession().getCurrentBusinessUnit().getID(),
                (int) weekAndYear.getNumber(), (int) weekAndYear.getNumber2(), p.getProduct().getID(),
                p.getSizeDefinition().getID(), p.getFinishingMethod().getID());

        return chippingRate == -1 ? 100 : chippingRate;
    }

    /**
     * Records a clean-return weight as a non-soil ticket with origin 3 and one line. The ticket is
     * created first so its generated ID is set before the line references it.
     */
    private WeighingTicket createWeighingTicketAndWTL(ExchangeCart exchangeCart, Container container,
            double cleanReturnWeight, int weightDecimals, String weighingSequenceNo) throws ServerArchipelException {
        long customerID = exchangeCart.getDistributionPoint().getDepartment().getCustomer().getID();
        // The category chosen here drives both business-unit lookups below and the line's
        // category.
        long weighingCategoryId = getWeighingCategoryId(customerID);

        WeighingTicket wt = new WeighingTicket();
        wt.setSoilTicket(false);
        wt.setCustomer(exchangeCart.getDistributionPoint().getDepartment().getCustomer());
        wt.setWeighingDate(Date.valueOf(LocalDate.now()));
        long statusId = AppServer.getInstance().getStatusID("WN", "20", AppServer.getCurrentSession().getLocale());
        wt.setStatus(new Status(statusId));
        wt.setEmployee(AppServer.getCurrentSession().getSysUserProfile().getEmployee());
        wt.setProcessBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
        long invoiceBUId = pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryId);
        wt.setInvoiceBU(new BusinessUnit(invoiceBUId));
        wt.setOrigin(3);
        wt.setCorrectedNoteNumber(0L);
        wt.setDayNumber(ABSDateUtils.getABSDayOfWeek(wt.getWeighingDate()));
        long internalProcessBUId = pdCustomerActivities.getInternalBUForWeighingCategory(
                AppServer.getCurrentSession().getCurrentBusinessUnit().getID(), customerID, weighingCategoryId);
        // A -1 from the lookup means there is no internal processing unit, stored as null instead
        // of a unit with ID -1.
        if (internalProcessBUId == -1) {
            wt.setInternalProcessingBu(null);
        } else {
            wt.setInternalProcessingBu(new BusinessUnit(internalProcessBUId));
        }
        long wtId = pdWeighingTicket.create(wt);
        wt.setID(wtId);

        WeighingTicketLine wtl = new WeighingTicketLine();
        wtl.setWeighingTicket(wt);
        wtl.setSequenceNumber((short) 1);
        wtl.setContainerType(container.getContainerType());
        wtl.setDepartment(exchangeCart.getDistributionPoint().getDepartment());
        wtl.setWeighingCategory(new WeighingCategory(weighingCategoryId));
        // Both weights are negated, so a clean return counts against the customer. For example,
        // tare 12.5 and weight 80.0 are stored as -12.5 and -80.0.
        wtl.setTareWeight(-1 * container.getTareWeight());
        wtl.setGrossWeight(-1 * cleanReturnWeight);
        wtl.setSoilPortion(0.0);
        wtl.setWeightDecimals(weightDecimals);
        wtl.setWeighingSequenceNr(weighingSequenceNo);
        wtl.setWeighingTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
        // The line's container is built from the cart's ID, while its container type comes from
        // the loaded container passed in.
        wtl.setContainer(new Container(exchangeCart.getID()));
        wtl.setDistributionPoint(exchangeCart.getDistributionPoint());
        wtl.setInvoiceHeader(null);

        pdWeighingTicketLine.create(wtl);
        return wt;
    }

    /**
     * Picks one weight-clean category for the customer: -1 when there is none, the only one when
     * there is one. Otherwise it narrows to invoice method 3, takes the latest active date, and
     * breaks ties by the highest ID.
     */
    private long getWeighingCategoryId(long customerID) throws ServerArchipelException {
        List<WeighingCategoryPerCustomer> list = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomerForWeightClean(customerID);
        if (list.isEmpty()) {
            return -1;
        } else if (list.size() == 1) {
            return list.get(0).getWeighingCategory().getID();
        } else {
            List<WeighingCategoryPerCustomer> listInvoiceMethThree
                    = list.stream().filter(wcpc -> wcpc.getInvoiceMethod() == 3).collect(Collectors.toList());
            // If no category has invoice method 3, the choice falls back to all of the customer's
            // categories, not to -1.
            if (listInvoiceMethThree.isEmpty()) {
                listInvoiceMethThree = list;
            }

            if (listInvoiceMethThree.size() == 1) {
                return listInvoiceMethThree.get(0).getWeighingCategory().getID();
            } else {
                // Among weighing categories with invoice method 3 (or all of them when none has
                // it), order by active date descending
                // so the most recently activated one comes first.
                List<WeighingCategoryPerCustomer> sortedListByActiveDate
                        = listInvoiceMethThree.stream().sorted((e1, e2) -> e2.getDateActive().compareTo(e1.getDateActive())).collect(Collectors.toList());

                // The list has at least two entries here, so comparing the first two is enough to
                // tell whether the latest active date is unique.
                if (!sortedListByActiveDate.get(0).getDateActive().equals(sortedListByActiveDate.get(1).getDateActive())) {
                    return sortedListByActiveDate.get(0).getWeighingCategory().getID();
                } else {
                    // same most recent active date: take the highest weighing category id
                    Date mostRecentActiveDate = sortedListByActiveDate.get(0).getDateActive();
                    List<WeighingCategoryPerCustomer> listMostRecentActiveDate
                            = sortedListByActiveDate.stream().filter(wcpc -> wcpc.getDateActive().equals(mostRecentActiveDate))
                                    .collect(Collectors.toList());
                    // Example: categories 7 and 9 both active on the latest date, with 4 on an
                    // older one, filter to 7 and 9, and 9 is returned as the higher ID.
                    return listMostRecentActiveDate.stream().sorted((e1, e2) -> Long.compare(e2.getWeighingCategory().getID(),
                            e1.getWeighingCategory().getID())).collect(Collectors.toList()).get(0).getWeighingCategory().getID();
                }
            }
        }
    }

    /**
     * The argument is cast to Container, so a persistent object of any other type makes this throw
     * ClassCastException before any scan is written.
     */
    public void scanExchangeCart(PersistentObject obj)
            throws ServerArchipelException {
        Container container = (Container) obj;
        ContainerScan containerScan
                = container.makeScan(AppServer.getCurrentSession().toUserSession(), 551);
        pdContainerScan.create(containerScan);
    }

    /**
     * Records a soil weight as a soil ticket with origin 1 and one line without a container. The
     * weight is negated and the tare is zero, for example 20.0 is stored as -20.0.
     */
    public WeighingTicket createWeighingTicketAndWTLForSoilWeighing(Customer customer, Department department,
            long weighingCategoryId, double soilWeight, int weightDecimals, String weighingSequenceNo)
            throws ServerArchipelException {
        long customerID = customer.getID();
        List<DistributionPoint> dpList = pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, department.getID());
        // Sorting by ascending ID makes the line use the customer department's distribution point
        // with the lowest ID; an empty list makes get(0) throw IndexOutOfBoundsException.
        List<DistributionPoint> dpSortedList = dpList.stream().sorted((e1, e2) -> Long.compare(e1.getID(), e2.getID())).collect(Collectors.toList());
        DistributionPoint dp = dpSortedList.get(0);

        WeighingTicket wt = new WeighingTicket();
        wt.setSoilTicket(true);
        wt.setCustomer(customer);
        wt.setWeighingDate(Date.valueOf(LocalDate.now()));
        long statusId = AppServer.getInstance().getStatusID("WN", "20", AppServer.getCurrentSession().getLocale());
        wt.setStatus(new Status(statusId));
        wt.setEmployee(AppServer.getCurrentSession().getSysUserProfile().getEmployee());
        wt.setProcessBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
        long invoiceBUId = pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryId);
        wt.setInvoiceBU(new BusinessUnit(invoiceBUId));
        wt.setOrigin(1);
        wt.setCorrectedNoteNumber(0L);
        wt.setDayNumber(ABSDateUtils.getABSDayOfWeek(wt.getWeighingDate()));
        long internalProcessBUId = pdCustomerActivities.getInternalBUForWeighingCategory(
                AppServer.getCurrentSession().getCurrentBusinessUnit().getID(), customerID, weighingCategoryId);
        // As for clean returns, -1 from the internal-unit lookup is stored as no internal
        // processing unit.
        if (internalProcessBUId == -1) {
            wt.setInternalProcessingBu(null);
        } else {
            wt.setInternalProcessingBu(new BusinessUnit(internalProcessBUId));
        }
        long wtId = pdWeighingTicket.create(wt);
        wt.setID(wtId);

        WeighingTicketLine wtl = new WeighingTicketLine();
        wtl.setWeighingTicket(wt);
        wtl.setSequenceNumber((short) 1);
        wtl.setContainerType(null);
        wtl.setDepartment(department);
        wtl.setWeighingCategory(new WeighingCategory(weighingCategoryId));
        wtl.setTareWeight(0.0);
        wtl.setGrossWeight(-1 * soilWeight);
        wtl.setSoilPortion(0.0);
        wtl.setWeightDecimals(weightDecimals);
        wtl.setWeighingSequenceNr(weighingSequenceNo);
        wtl.setWeighingTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
        wtl.setContainer(null);
        wtl.setDistributionPoint(dp);
        wtl.setInvoiceHeader(null);

        pdWeighingTicketLine.create(wtl);
        return wt;
    }

    /**
     * The substitute container is restayed first and only then recorded as the cart's replacement;
     * the replacement type is copied from the cart.
     */
    public void processSubstituteContainer(long substituteId, ExchangeCart exchangeCart) throws ServerArchipelException {
        updateReplacementContainer(substituteId, 42, 532);
        createExchangeCartReplacement(substituteId, exchangeCart);
    }

    /**
     * Loads the container, keeps its current stay as previous, sets the given stay number and
     * timestamp, stores it and logs a scan with the given transaction type.
     */
    private void updateReplacementContainer(long newContainerId, int stay, long transactionType)
            throws ServerArchipelException {
        Container newContainer = new Container(newContainerId);
        pdContainer.load(newContainer);

        newContainer.setPrevStay(newContainer.getStay());
        long stayNewContainerId = AppServer.getInstance().getStayID(2, stay, Locale.getDefault());
        newContainer.setStay(new Stay(stayNewContainerId));
        newContainer.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
        pdContainer.store(newContainer);
        ContainerScan newContainerScan = newContainer.makeScan(AppServer.getCurrentSession().toUserSession(), transactionType);
        pdContainerScan.create(newContainerScan);
    }

    private void createExchangeCartReplacement(long newContainerId, ExchangeCart exchangeCart) throws ServerArchipelException {
        ExchangeCartReplacement containerReplacement = new ExchangeCartReplacement();
        containerReplacement.setExchangeCart(exchangeCart);
        containerReplacement.setContainer(new Container(newContainerId));
        containerReplacement.setReplacementType(exchangeCart.getReplacementType());
        pdExchangeCartReplacement.create(containerReplacement);
    }

    /**
     * Swaps containers for a cart: the old one goes to stay number 50 and the new one takes the
     * cart's own stay number. Both get scan type 551.
     */
    public void updateContainerForReplacement(long oldContainerId, long newContainerId, ExchangeCart exchangeCart)
            throws ServerArchipelException {
        updateReplacedContainer(oldContainerId);
        updateReplacementContainer(newContainerId, exchangeCart.getStay().getStayNr(), 551);

        // If the old container was itself a recorded replacement, swapping it out removes that row
        // and may repoint the packing-note container. Otherwise the new container is recorded as a
        // fresh replacement.
        long containerAsReplacement = pdExchangeCartReplacement.getContainerReplacementForExchangeCart(exchangeCart.getID(), oldContainerId, exchangeCart.getReplacementType());
        if (containerAsReplacement > -1) {
            pdExchangeCartReplacement.remove(containerAsReplacement);
            updatePackingNoteContainerForReplacement(oldContainerId, exchangeCart);
        } else {
            createExchangeCartReplacement(newContainerId, exchangeCart);
        }
    }

    private void updatePackingNoteContainerForReplacement(long oldContainerId, ExchangeCart exchangeCart) throws ServerArchipelException {
        // Only a cart at stay number 42 has its packing-note container row repointed from the old
        // container to the cart.
        if (exchangeCart.getStay().getStayNr() == 42) {
            pdPackingNoteContainer.updatePackingNoteContainerForReplacement(oldContainerId, exchangeCart.getID(), exchangeCart.getID());
        }
    }

    /**
     * Fixed counterpart of updateReplacementContainer: it always moves the container to stay
     * number 50 with transaction type 551.
     */
    private void updateReplacedContainer(long oldContainerId) throws ServerArchipelException {
        Container oldContainer = new Container(oldContainerId);
        pdContainer.load(oldContainer);

        oldContainer.setPrevStay(oldContainer.getStay());
        long stayOldContainerId = AppServer.getInstance().getStayID(2, 50, Locale.getDefault());
        oldContainer.setStay(new Stay(stayOldContainerId));
        oldContainer.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
        pdContainer.store(oldContainer);
        ContainerScan oldContainerScan = oldContainer.makeScan(AppServer.getCurrentSession().toUserSession(), 551);
        pdContainerScan.create(oldContainerScan);
    }

    /**
     * The ID returned by create is set on the cart before the scan is built, so the scan refers to
     * the new row.
     */
    public long addExchangeCart(ExchangeCart obj) throws ServerArchipelException {
        ExchangeCart exchangeCart = obj;
        exchangeCart.setID(pdExchangeCart.create(obj));
        createContainerScanWhenAddingExchangeCart(exchangeCart);
        return exchangeCart.getID();
    }

    private void createContainerScanWhenAddingExchangeCart(ExchangeCart exchangeCart)
            throws ServerArchipelException {
        ContainerScan containerScan
                = exchangeCart.makeScan(AppServer.getCurrentSession().toUserSession(), 551);
        containerScan.setDistributionPoint(exchangeCart.getDistributionPoint());
        pdContainerScan.create(containerScan);
    }

    /**
     * Unlike the private builder above, this creates the row with no existence check, so calling
     * it twice for the same note and container writes two rows. It also does not turn off the
     * container scan after store.
     */
    public void createPackingNoteContainerForExchangeCart(PackingNote pn, Container container)
            throws ServerArchipelException {
        PackingNoteContainer pnc = new PackingNoteContainer();
        pnc.setPackingNoteID(pn.getID());
        // Sequence number 1 with gross weight equal to tare, so the new row starts with zero net
        // weight.
        pnc.setSequenceNumber(Short.valueOf("1"));
        pnc.setContainerType(container.getContainerType());
        pnc.setContainer(container);
        pnc.setWeighingCategory(null);
        pnc.setTareWeight(container.getTareWeight());
        pnc.setGrossWeight(container.getTareWeight());
        pnc.setSoilPortion(0.0d);
        int decimals = AppServer.getIntSettingValue("WEIGHTDECIMALSMANUALINPUT");
        pnc.setWeightDecimals(Short.valueOf(String.valueOf(decimals)));
        pdPackingNoteContainer.create(pnc);
    }
}
