/*
 * Checks, before a settlement runs, that turnover groups are configured, and builds lookup tables
 * of turnover groups per invoice line type and subtype. Reference data comes from the pd*
 * data-access fields. Transaction types and invoice line types are loaded once and cached in
 * fields, so later calls on this Spring singleton reuse them until setInvoiceLineTypes replaces
 * the list. checkTurnOverGroups runs either an EU check on tax groups or a US check on states; for
 * EU it also requires a credit-squeeze turnover group for the session's business unit. Each failed
 * check throws a ServerArchipelException whose text comes from the two resource bundles.
 */
package obvatia.bl.billing;

import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SettlementUtilityBean {
	/**
	 * Separator placed between message fragments in checkTurnoverGroupForEU.
	 */
	private static final String SP = " ";

    /**
     * Cache of all AR transaction types, filled by the first getArType1 or getArType5 call and
     * shared by both; it is never reloaded, so types added later are not seen by this bean.
     */
    private List<ARTransactionType> arTypes = null;
    
    private IPDARTransactionType pdARTransactionType ;
    private IPDInvoiceLineType pdInvoiceLineType;
    private IPDPlant pdPlant;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDStates pdStates;
    private IPDTaxGroup pdTaxGroup;
    
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");
	
    /**
     * Cache shared by getTurnOverGroups and getTurnOverGroupsPerSubtype; null means not loaded
     * yet.
     */
    private  ArrayList<InvoiceLineType> invoiceLineTypes = null;
    
	public SettlementUtilityBean() {

	}
	
	/**
	 * Returns the ID of the first cached type that is a debit ('D') with type number 1, or 0 when
	 * none matches, so callers must read 0 as not found.
	 */
	public long getArType1() throws ServerArchipelException 	{
		if (arTypes== null) 
			arTypes = pdARTransactionType.getCollection(null);
		for (ARTransactionType ar : arTypes) 		{
			if ("D".equals(ar.getDebitCredit()) && ar.getTypeNumber() ==1)			{
				long arTypeD1ID = ar.getID();
					ar.getFactoryDescription();
					return arTypeD1ID;
			}
		}
		return 0;
	}

	/**
	 * Same search over the same cache as getArType1, but for a credit ('C') with type number 5.
	 */
	public long getArType5() throws ServerArchipelException 	{
		if (arTypes== null) 
			arTypes = pdARTransactionType.getCollection(null);
		for (ARTransactionType ar : arTypes) 		{
			if ("C".equals(ar.getDebitCredit()) && ar.getTypeNumber() ==5)			{
				long arTypeC5ID = ar.getID();
					ar.getFactoryDescription();
					return arTypeC5ID;
			}
		}
		return 0;
	}
	
	/**
	 * Check if Turnover Groups are defined for tax groups (EU) or states (US),
	 * and for the credit squeeze of the current business unit (EU)
	 * @param isUseTurnoverGroup
	 * @param hasVertexTax
	 * @param isTaxDefinitionUS
	 * @param invoiceHeaders
	 * @param session
	 * @throws ServerArchipelException
	 */
	public void checkTurnOverGroups(boolean isUseTurnoverGroup, boolean hasVertexTax, boolean isTaxDefinitionUS, List<InvoiceHeader> invoiceHeaders, Session session) throws ServerArchipelException {
		TurnoverGroup tgCreditSqueeze = null;
		// Nothing is checked when turnover groups are off or hasVertexTax is set, even if the
		// configuration is incomplete.
		if (!isUseTurnoverGroup || hasVertexTax) 
			return;
		
		// The EU check throws on its first failure, so the credit-squeeze check below runs only
		// once every tax group passes.
		if (!isTaxDefinitionUS) {
			checkTurnoverGroupForEU();
		} else {
			checkTurnoverGroupForUS(invoiceHeaders);
		}
		
		//check credit squeeze TG
		if (!isTaxDefinitionUS) {
			//check if it exists
			tgCreditSqueeze = (TurnoverGroup)pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
			// Needs a session with a current business unit; a missing credit-squeeze group for
			// that unit aborts the settlement.
			if (tgCreditSqueeze== null)
				throw new ServerArchipelException(res.getString("msgTurnover_group_forCreditSqueeze"), "");
		}
	}

	private void checkTurnoverGroupForUS(List<InvoiceHeader> invoiceHeaders) throws ServerArchipelException {
		String msg =  checkTurnoverGroupForStates();
		// A non-empty message means at least one state lacks a turnover group; the invoices are
		// stamped with reject reason 3 before the exception is thrown.
		if (!"".equals(msg)) {
		    // invoiceHeaders must be an ArrayList at runtime, because it is cast here.
		    pdInvoiceHeader.updateInvoicesForSettlementRejectReason((ArrayList<InvoiceHeader>)invoiceHeaders, 3);
			throw new ServerArchipelException(msg, "");	
		}
	}
	
	/**
	 * Builds one line per state without a turnover group; a null or empty state list gives an
	 * empty string, which the caller treats as success.
	 */
	private String checkTurnoverGroupForStates() throws ServerArchipelException {
		StringBuilder msg = new StringBuilder() ;
		ArrayList<States> states = pdStates.getCollection(null);
		if (states != null && !states.isEmpty()) {
			Iterator<States> its = states.iterator();
			while(its.hasNext()) {
				States state = its.next();
				if (state.getTurnoverGroup()== null) 
					msg.append(resSettlement.getString("msgCompleteSettlement_1")+ " " + state.getCode() + " " + res.getString("msgis_not_defined") +"\n");
			}
		}
		return msg.toString();
	}
	
	
	/**
	 * Fails when no tax group exists, or when a tax group lacks both a turnover group and a
	 * not-allocatable turnover group; either one is enough to pass.
	 */
	private void checkTurnoverGroupForEU() throws ServerArchipelException {
		List<TaxGroup> taxGroups = pdTaxGroup.loadTaxGroupsForAllCountries();
		if (taxGroups!= null && !taxGroups.isEmpty()) {
			StringBuilder msgBuilder = new StringBuilder("");
			String msg="";
			for (TaxGroup tg : taxGroups) {
				if (tg.getTurnoverGroup()== null &&
						tg.getNotAllocatableTurnoverGroup() == null) {
				// Each failing tax group adds two lines, under msgTurnover_group_for and
				// msgTurnover_group_for1, each naming the tax group code and its country code.
				ABSStringUtils.concatenateStringsToStringBuilder(msgBuilder, new String[]{res.getString("msgTurnover_group_for"),SP,tg.getCode(),", ",
						res.getString("msgTurnover_group_for_country"),SP,tg.getCountry().getCode(),SP,res.getString("msgis_not_defined"),"\n",
						res.getString("msgTurnover_group_for1"),SP,tg.getCode(),", ", res.getString("msgTurnover_group_for_country"),SP,tg.getCountry().getCode(),SP,
						res.getString("msgis_not_defined"),"\n"});
				}
			}
			msg = msgBuilder.toString();
			
			if (!"".equals(msg))
				throw new ServerArchipelException(msg,"");
		}
		else
			throw new ServerArchipelException(res.getString("msgNo_tax_group_found"),"");
		
	}
		
		
		
	/**
	 * Retreive turnovergroups values for invoiceline subtypes (repair and emblem)
	 * @param hasVariableServices
	 * @param turnoverGroupsPerSubtypesRepair
	 * @param invoiceLineSubTypesRepair
	 * @param turnoverGroupsPerSubtypesEmblem
	 * @param invoiceLineSubTypesEmblem
	 * @throws ServerArchipelException
	 */
	private void getTurnOverGroupsPerSubtype(boolean hasVariableServices, TurnoverGroup[] turnoverGroupsPerSubtypesRepair, 
			ArrayList<InvoiceLineSubType> invoiceLineSubTypesRepair, HashMap<Long, TurnoverGroup> turnoverGroupsPerSubtypesEmblem,
			ArrayList<InvoiceLineSubType> invoiceLineSubTypesEmblem)
			throws ServerArchipelException {
		
		// A list set earlier through setInvoiceLineTypes is used as is.
		if (invoiceLineTypes == null)	
			invoiceLineTypes = pdInvoiceLineType.getCollection(null);

		if (invoiceLineTypes != null && !invoiceLineTypes.isEmpty()) {	
			
			//Retreive the turnover groups
			Iterator<InvoiceLineType> itlt = invoiceLineTypes.iterator();
			
			InvoiceLineType iilt;
			// loadInfo runs on every cached line type, whichever subtype table is requested.
			while(itlt.hasNext()) {
				iilt = itlt.next();
				pdInvoiceLineType.loadInfo(iilt);
			}

			//Get turnover group for repair invoice line subtypes
			if (hasVariableServices && turnoverGroupsPerSubtypesRepair != null) {
				// The repair table is indexed by subtype number, so each subtype must lie in 0 to
				// length-1; three subtypes numbered 1 to 3 fit the length-4 array, leaving slot 0
				// null.
				for (int i = 0; i < turnoverGroupsPerSubtypesRepair.length; i++)
					turnoverGroupsPerSubtypesRepair[i] = null;

				Iterator<InvoiceLineSubType>ilsubtypeit = invoiceLineSubTypesRepair.iterator();
				while (ilsubtypeit.hasNext()){
					InvoiceLineSubType ilsubtype = ilsubtypeit.next();
					turnoverGroupsPerSubtypesRepair[(int)ilsubtype.getSubtype()] = ilsubtype.getTurnoverGroup();
				}
			}
			
			// A duplicate subtype number keeps the turnover group of the last entry.
			if (invoiceLineSubTypesEmblem != null) {
				for (InvoiceLineSubType ilsubtype : invoiceLineSubTypesEmblem)
					turnoverGroupsPerSubtypesEmblem.put(ilsubtype.getSubtype(), ilsubtype.getTurnoverGroup());
			}
		}
		else
			throw new ServerArchipelException(res.getString("msgNo_invoice_line"),"");
	}
	
	/**
	 * Returns null when hasVariableServices is false, but still loads line types and can still
	 * throw when none exist.
	 */
	public TurnoverGroup[] getTurnOverGroupsForRepair(boolean hasVariableServices) throws ServerArchipelException {
		ArrayList<InvoiceLineSubType> invoiceLineSubTypesRepair = null;
		HashMap<Long, TurnoverGroup> turnoverGroupsPerSubtypesEmblem = null;
		TurnoverGroup[] turnoverGroupsPerSubtypesRepair = null;

		if (hasVariableServices) {
			// Type 6 subtypes; one extra slot lets subtype numbers up to the list size serve as
			// indexes.
			invoiceLineSubTypesRepair = pdInvoiceLineType.getInvoiceLineSubtypePerType(6);
			turnoverGroupsPerSubtypesRepair = new TurnoverGroup[invoiceLineSubTypesRepair.size()+1];
		}
		
		getTurnOverGroupsPerSubtype(hasVariableServices, turnoverGroupsPerSubtypesRepair,invoiceLineSubTypesRepair, 
				null, null);
		
		return turnoverGroupsPerSubtypesRepair;
	}
	
	public HashMap<Long, TurnoverGroup> getTurnOverGroupsForEmblem() throws ServerArchipelException {
		HashMap<Long, TurnoverGroup> turnoverGroupsPerSubtypesEmblem = new HashMap<Long, TurnoverGroup>();
		ArrayList<InvoiceLineSubType> invoiceLineSubTypesEmblem = null;
		
		// Subtypes of invoice line type 12; the map stays empty when none carry entries.
		invoiceLineSubTypesEmblem = pdInvoiceLineType.getInvoiceLineSubtypePerType(12);
		
		getTurnOverGroupsPerSubtype( false, null, null, 
				turnoverGroupsPerSubtypesEmblem, invoiceLineSubTypesEmblem);
		
		return turnoverGroupsPerSubtypesEmblem;
	}


	

	/**
	 * Retreive turnovergroups values for invoicelines: types
	 * @return the turnover groups indexed by invoice line type
	 * @throws ServerArchipelException
	 */
	public TurnoverGroup[] getTurnOverGroups ()
			throws ServerArchipelException {
		// Indexed by invoice line type number, so every type must be between 0 and 36.
		TurnoverGroup[] turnoverGroups = new TurnoverGroup[37];
		
		if (invoiceLineTypes == null)	
			invoiceLineTypes = pdInvoiceLineType.getCollection(null);
		
		if (invoiceLineTypes != null && !invoiceLineTypes.isEmpty()) {
			
			for (int i =0; i<turnoverGroups.length; i++)
				turnoverGroups[i] = null;			

			//Retreive the turnover groups
			Iterator<InvoiceLineType> itlt = invoiceLineTypes.iterator();

			//Get turnover group for each invoice line type
			InvoiceLineType iilt;
			// Reads at most 36 line types; any further types are not placed in the table.
			for (int count =1; count< turnoverGroups.length; count++){
				if (itlt.hasNext())	{
					iilt = itlt.next();
					// Types that already carry a turnover group skip loadInfo.
					if (iilt.getTurnoverGroup() == null)
						pdInvoiceLineType.loadInfo(iilt);
					turnoverGroups[iilt.getType()] = iilt.getTurnoverGroup();
				}
			}
			
		}
		else
			throw new ServerArchipelException(res.getString("msgNo_invoice_line"),"");
		return turnoverGroups;
	}
	
	public ArrayList<InvoiceLineType> getInvoiceLineTypes() {
		return invoiceLineTypes;
	}

	/**
	 * Replacing the list changes what later lookups use; null forces a reload on next use.
	 */
	public void setInvoiceLineTypes(ArrayList<InvoiceLineType> invoiceLineTypes) {
		this.invoiceLineTypes = invoiceLineTypes;
	}
	
}
