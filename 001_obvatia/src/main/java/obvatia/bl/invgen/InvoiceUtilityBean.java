/*
 * Looks up the reference data an invoice run needs through its data-access fields. This covers
 * status maps resolved for the session locale, the current plant's invoice line types with their
 * special charges and sequence numbers, the direct invoice frequency, subtype descriptions, the AR
 * transaction type, a customer's default cost center, and turnover groups per line type. The only
 * state it keeps is the invoiceLineTypes cache. That cache is loaded once by
 * retrieveInvoiceLineTypeForTurnoverGroups unless setInvoiceLineTypes filled it first, and both
 * the turnover group map and getInvoiceLineTypes read from it.
 */
package obvatia.bl.invgen;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceUtilityBean implements MethodObject {

    IPDPlantInvoiceLineType pdPlantInvoiceLineType;

    IPDCountry pdCountry;

    IPDInvoiceFrequency pdInvoiceFrequency;

    IPDSpecialCharge pdSpecialCharge;

    IPDPlant pdPlant;

    IPDInvoiceLineType pdInvoiceLineType;

    IPDARTransactionType pdARTransactionType;

    IPDCostCenter pdCostCenter;

    IPDProductGroupPerCustomer pdProductGroupPerCustomer;

    /**
     * Cache of all invoice line types. It stays null until loaded or set, and it is never reloaded
     * once it holds a list.
     */
    private ArrayList<InvoiceLineType> invoiceLineTypes = null;

    public InvoiceUtilityBean() {
        super();
    }

    /**
     * Maps each status code string to a Status whose ID comes from AppServer.getStatusID for the
     * group, code and session locale. The three methods here differ only in the group and the
     * codes they request.
     */
    protected Map<String, Status> retrieveStatusesInvoice(Session session) throws ServerArchipelException {
        Map<String, Status> statusInvoice = new HashMap<String, Status>();
        statusInvoice.put("1", new Status(AppServer.getInstance().getStatusID("IN", "1", session.getLocale())));
        statusInvoice.put("2", new Status(AppServer.getInstance().getStatusID("IN", "2", session.getLocale())));
        return statusInvoice;
    }

    protected Map<String, Status> retrieveStatusesPackingNote(Session session) throws ServerArchipelException {
        Map<String, Status> statusPackingNote = new HashMap<String, Status>();
        statusPackingNote.put("10", new Status(AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
        statusPackingNote.put("20", new Status(AppServer.getInstance().getStatusID("PN", "20", session.getLocale())));
        statusPackingNote.put("30", new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale())));
        return statusPackingNote;
    }

    protected Map<String, Status> retrieveStatusesWeighingTicket(Session session) throws ServerArchipelException {
        Map<String, Status> statusWeighingTicket = new HashMap<String, Status>();
        statusWeighingTicket.put("20", new Status(AppServer.getInstance().getStatusID("WN", "20", session.getLocale())));
        statusWeighingTicket.put("30", new Status(AppServer.getInstance().getStatusID("WN", "30", session.getLocale())));
        return statusWeighingTicket;
    }

    /**
     * Returns null when the lookup failed or when none of line types 1 to 4 is present. For
     * example, plant types {5, 7} give null, while {2, 9} return the map with both entries.
     */
    protected HashMap<Integer, InvoiceLineType> retrievePlantInvoiceLineTypes(ArrayList<PlantInvoiceLineType> plantInvoiceLineTypes) {
        HashMap<Integer, InvoiceLineType> invoiceLineTypesRes = retrieveInvoiceLineTypes(plantInvoiceLineTypes);
        boolean found = invoiceLineTypesRes != null ? (invoiceLineTypesRes.get(1) != null || invoiceLineTypesRes.get(2) != null || invoiceLineTypesRes.get(3) != null
                || invoiceLineTypesRes.get(4) != null) : false;
        if (!found) return null;
        return invoiceLineTypesRes;
    }

    /**
     * Keys the result by line type. If two plant entries share a type, the later one replaces the
     * earlier.
     */
    private HashMap<Integer, InvoiceLineType> retrieveInvoiceLineTypes(ArrayList<PlantInvoiceLineType> plantInvoiceLineTypes) {
        List<InvoiceLineType> invoiceLineTypesRes = null;
        invoiceLineTypesRes = plantInvoiceLineTypes.stream().map(t -> t.getInvoiceLineType()).collect(Collectors.toList());
        HashMap<Integer, InvoiceLineType> invoiceLineTypes = new HashMap<Integer, InvoiceLineType>();// key is type
        for (InvoiceLineType invoiceLineType : invoiceLineTypesRes) {
            try {
                // Only line types flagged to define special charges get charges attached. The
                // query links only charges whose FIXEDAMOUNT is 'N', and it stores them on the
                // line type object itself.
                if (invoiceLineType.isDefineSpecialCharge()) {
                    invoiceLineType
                            .setSpecialCharges(pdSpecialCharge
                                    .loadRelatedChildren(
                                            "select INVOICELINETYPECHARGE.INVOICELINETYPE_ID, INVOICELINETYPECHARGE.SPECIALCHARGE_ID,         INVOICELINETYPECHARGE.SYSTEMUSER_ID, INVOICELINETYPECHARGE.TIMESTAMP from INVOICELINETYPECHARGE, SPECIALCHARGE where INVOICELINETYPECHARGE.INVOICELINETYPE_ID = ?     and INVOICELINETYPECHARGE.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID     and SPECIALCHARGE.FIXEDAMOUNT = 'N' ",
                                    invoiceLineType.getID(), "obvatia.bl.billing.SpecialCharge"));
                }
            } catch (Exception e) {
                // Any failure while loading charges discards the whole result and returns null,
                // not a partial map.
                return null;
            }
            invoiceLineTypes.put(invoiceLineType.getType(), invoiceLineType);
        }
        return invoiceLineTypes;
    }

    protected Country retrieveTaxableCountry() throws ServerArchipelException {
        return pdCountry.getTaxableCountry();
    }

    public ArrayList<PlantInvoiceLineType> getAllPlantInvoiceLineTypes() throws ServerArchipelException {
        Session session = AppServer.getCurrentSession();
        SelectionCriteria sc = new SelectionCriteria();
        // Selects the plant invoice line types of the plant that owns the session's current
        // business unit.
        sc.addCondition("plant", SelectionCriteria.EQUAL, Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()), 9);
        return pdPlantInvoiceLineType.getCollection(sc);
    }

    public Map<Integer, Integer> retrieveInvoiceLineSequence(ArrayList<PlantInvoiceLineType> plantInvoiceLineTypes) {
        Map<Integer, Integer> invoiceLineSequence = new HashMap<Integer, Integer>();
        // This call attaches special charges to the line type objects held by the given plant
        // entries. The map it returns is not used here.
        retrieveInvoiceLineTypes(plantInvoiceLineTypes);
        for (PlantInvoiceLineType plantinvoiceLineType : plantInvoiceLineTypes) {
            // Maps line type to its plant sequence number. A repeated type keeps the last sequence
            // seen.
            invoiceLineSequence.put(Integer.valueOf(plantinvoiceLineType.getInvoiceLineType().getType()), Integer.valueOf(plantinvoiceLineType.getSequenceNumber()));
        }
        return invoiceLineSequence;
    }

    protected Language retrievePlantLanguage() throws ServerArchipelException {
        Session session = AppServer.getCurrentSession();
        // Loads the plant info first, so the language read next is the one stored for the plant.
        pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
        Language plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
        return plantLanguage;
    }

    public InvoiceFrequency retrieveDirectInvoiceFrequency() throws ServerArchipelException {
        ArrayList<InvoiceFrequency> invFreq = getDirectInvoiceFrequencies();
        // Returns the first frequency numbered 0, or null when there is none or the query returns
        // null.
        if (invFreq != null && !invFreq.isEmpty()) return invFreq.get(0);
        return null;
    }

    protected ArrayList<InvoiceFrequency> getDirectInvoiceFrequencies() throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("invoiceFrequencyNumber", SelectionCriteria.EQUAL, Integer.valueOf(0), 9);
        ArrayList<InvoiceFrequency> invFreq = pdInvoiceFrequency.getCollection(sc);
        return invFreq;
    }

    public Map<Integer, InvoiceLineSubType> retrieveDescriptionForInvoiceLineSubtypeBasedOnTypesOverUse() {
        Map<Integer, InvoiceLineSubType> invoiceLineSubtypeDescriptionHS = null;
        try {
            // Any exception is turned into a null result instead of being thrown.
            invoiceLineSubtypeDescriptionHS = pdInvoiceLineType.getDescriptionForInvoiceLineSubtypeBasedOnTypes(11, 0, 32, null);
        } catch (Exception e) {
            invoiceLineSubtypeDescriptionHS = null;
        }
        return invoiceLineSubtypeDescriptionHS;
    }

    public Map<Integer, InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(int invoiceLineType, int invoiceLineSubType)
            throws ServerArchipelException {
        Map<Integer, InvoiceLineSubType> invoiceLineSubtypeDescriptionHS = null;
        try {
            // The same subtype value is passed for both subtype arguments. As above, any exception
            // yields null instead of propagating.
            invoiceLineSubtypeDescriptionHS = pdInvoiceLineType.getDescriptionForInvoiceLineSubtypeBasedOnTypes(invoiceLineType, invoiceLineSubType,
                    invoiceLineSubType, null);
        } catch (Exception e) {
            invoiceLineSubtypeDescriptionHS = null;
        }
        return invoiceLineSubtypeDescriptionHS;
    }

    public ARTransactionType getInvARTransactionType() throws ServerArchipelException {
        return (ARTransactionType) pdARTransactionType.getARTransactionType("D", 1);
    }

    public CostCenter getDefaultCostCenter(long customerID) throws ServerArchipelException {
        ArrayList costCenters = pdCostCenter.getInfoCollection(customerID);
        // Returns the first cost center returned for the customer, or null when the customer has
        // none.
        if (costCenters != null && !costCenters.isEmpty()) return (CostCenter) costCenters.get(0);
        return null;
    }

    public void retrieveInvoiceLineTypeForTurnoverGroups() throws ServerArchipelException {
        // Loads every invoice line type with no selection criteria, but only when nothing is
        // cached yet.
        if (invoiceLineTypes == null) invoiceLineTypes = pdInvoiceLineType.getCollection(null);
    }

    public Map<Integer, TurnoverGroup> retrieveTurnoverGroupPerInvoiceLineType() throws ServerArchipelException {
        Map<Integer, TurnoverGroup> turnoverGroupPerInvoiceLineType = new HashMap<Integer, TurnoverGroup>();// key is invoice
        // line type
        retrieveInvoiceLineTypeForTurnoverGroups();
        // Null entries in the cache are skipped. A repeated type keeps the turnover group of its
        // last entry.
        Iterator<InvoiceLineType> it = invoiceLineTypes.iterator();
        while (it.hasNext()) {
            InvoiceLineType invLineType = it.next();
            if (invLineType != null) {
                turnoverGroupPerInvoiceLineType.put(Integer.valueOf(invLineType.getType()), invLineType.getTurnoverGroup());
            }
        }
        return turnoverGroupPerInvoiceLineType;
    }

    public TurnoverGroup getTgCreditSqueeze(Session session) throws ServerArchipelException {
        // Returns the turnover group that the plant data layer reports for the session's current
        // business unit.
        return (TurnoverGroup) pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
    }

    public ArrayList<InvoiceLineType> getInvoiceLineTypes() {
        return invoiceLineTypes;
    }

    public void setInvoiceLineTypes(ArrayList<InvoiceLineType> invoiceLineTypes) {
        // Replaces the cache. A non-null list set here stops
        // retrieveInvoiceLineTypeForTurnoverGroups from querying.
        this.invoiceLineTypes = invoiceLineTypes;
    }

}
