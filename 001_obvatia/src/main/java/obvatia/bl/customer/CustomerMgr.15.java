package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import java.util.EnumMap;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Callers get a class-based proxy, which subclasses this class, so the class and its public
 * methods must stay non-final for the proxy to intercept them.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
	/**
	 * loads modules for customer screen
	 * 
	 * @return map telling for each module whether the application server has it
	 */
	public EnumMap<ABSModules, Boolean> loadModulesForCustomerScreen() throws ServerArchipelException {
		// A key exists only for the modules put below, so get() on any other ABSModules constant
		// returns null, not false. Unboxing that result into a boolean throws a
		// NullPointerException, so callers should use Boolean.TRUE.equals(...) or add the module
		// here before reading it.
		EnumMap<ABSModules, Boolean> moduleMap = new EnumMap<ABSModules, Boolean>(ABSModules.class);
		// Each entry asks the application server at call time, so the map reflects what it reports
		// now. If any of these lookups throws, the whole call fails and no partial map reaches the
		// caller.
		moduleMap.put(ABSModules.ROUTEASSISTANT, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANT));
		moduleMap.put(ABSModules.UHFREADER, AppServer.getInstance().hasModule(ABSModules.UHFREADER));
		moduleMap.put(ABSModules.CONTRACTPOSUBCONTRACTOR, AppServer.getInstance().hasModule(ABSModules.CONTRACTPOSUBCONTRACTOR));
		moduleMap.put(ABSModules.VERTEX, AppServer.getInstance().hasModule(ABSModules.VERTEX));
		moduleMap.put(ABSModules.VERTEXTAX, AppServer.getInstance().hasModule(ABSModules.VERTEXTAX));
		moduleMap.put(ABSModules.UNFCUSTOM, AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM));
		moduleMap.put(ABSModules.AUSCUSTOM, AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM));
		moduleMap.put(ABSModules.MOBILEAPPACCESSTEMPLATE, AppServer.getInstance().hasModule(ABSModules.MOBILEAPPACCESSTEMPLATE));
		moduleMap.put(ABSModules.BILLASSURE, AppServer.getInstance().hasModule(ABSModules.BILLASSURE));
		moduleMap.put(ABSModules.EXTENDEDCODEUNIQUECOG, AppServer.getInstance().hasModule(ABSModules.EXTENDEDCODEUNIQUECOG));
		moduleMap.put(ABSModules.CREDITCARDINTERFACE, AppServer.getInstance().hasModule(ABSModules.CREDITCARDINTERFACE));
		moduleMap.put(ABSModules.CREDITCARDCHARGESCHEDULE, AppServer.getInstance().hasModule(ABSModules.CREDITCARDCHARGESCHEDULE));
		moduleMap.put(ABSModules.PWBBASIS, AppServer.getInstance().hasModule(ABSModules.PWBBASIS));   
		moduleMap.put(ABSModules.LAUNDRYTECHNIX, AppServer.getInstance().hasModule(ABSModules.LAUNDRYTECHNIX));   
		moduleMap.put(ABSModules.RESIDENTDELNOTE, AppServer.getInstance().hasModule(ABSModules.RESIDENTDELNOTE));
		moduleMap.put(ABSModules.ROUTEASSISTANTEU, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTEU));
		moduleMap.put(ABSModules.POINTOFSALE, AppServer.getInstance().hasModule(ABSModules.POINTOFSALE));
		moduleMap.put(ABSModules.GARMENTEXCHANGECHARGE, AppServer.getInstance().hasModule(ABSModules.GARMENTEXCHANGECHARGE));
		moduleMap.put(ABSModules.TRADE, AppServer.getInstance().hasModule(ABSModules.TRADE));
		moduleMap.put(ABSModules.ONEOFFSPECIALSIZECHARGE, AppServer.getInstance().hasModule(ABSModules.ONEOFFSPECIALSIZECHARGE));
		moduleMap.put(ABSModules.RAS, AppServer.getInstance().hasModule(ABSModules.RAS));
		moduleMap.put(ABSModules.BUSINESSINTELLIGENCE, AppServer.getInstance().hasModule(ABSModules.BUSINESSINTELLIGENCE));
		moduleMap.put(ABSModules.ROUTEASSISTANTPDS, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTPDS));
		moduleMap.put(ABSModules.ROUTEASSISTANTANDROID, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTANDROID));
		moduleMap.put(ABSModules.BILLINGMETHOD6, AppServer.getInstance().hasModule(ABSModules.BILLINGMETHOD6));
		moduleMap.put(ABSModules.MERCHANDISEBUYOUTCHARGE, AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE));
		moduleMap.put(ABSModules.ROUTEASSISTANTSOILSCAN, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTSOILSCAN));
		moduleMap.put(ABSModules.ROUTEASSISTANTDELIVERYSCAN, AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTDELIVERYSCAN));
		moduleMap.put(ABSModules.LINENDELIVERYSTABILIZER, AppServer.getInstance().hasModule(ABSModules.LINENDELIVERYSTABILIZER));
		moduleMap.put(ABSModules.KUA, AppServer.getInstance().hasModule(ABSModules.KUA));
		moduleMap.put(ABSModules.KNT, AppServer.getInstance().hasModule(ABSModules.KNT));
		moduleMap.put(ABSModules.ASSISTEDSORTING, AppServer.getInstance().hasModule(ABSModules.ASSISTEDSORTING));
		moduleMap.put(ABSModules.SORTINGSYSTEM, AppServer.getInstance().hasModule(ABSModules.SORTINGSYSTEM));
		moduleMap.put(ABSModules.AMTSORT, AppServer.getInstance().hasModule(ABSModules.AMTSORT));
		moduleMap.put(ABSModules.IMAGECARE, AppServer.getInstance().hasModule(ABSModules.IMAGECARE));
		moduleMap.put(ABSModules.MASTERACCOUNTMANAGEMENT, AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT));
		moduleMap.put(ABSModules.INVOICEJOBS, AppServer.getInstance().hasModule(ABSModules.INVOICEJOBS));
		moduleMap.put(ABSModules.INVOICEPERACTIVITY, AppServer.getInstance().hasModule(ABSModules.INVOICEPERACTIVITY));
		moduleMap.put(ABSModules.CUSTOMERBILLINGLOG, AppServer.getInstance().hasModule(ABSModules.CUSTOMERBILLINGLOG));
		moduleMap.put(ABSModules.BDE, AppServer.getInstance().hasModule(ABSModules.BDE));
		moduleMap.put(ABSModules.ENVIRONMENTALSERVICES, AppServer.getInstance().hasModule(ABSModules.ENVIRONMENTALSERVICES));
		moduleMap.put(ABSModules.SCRUTINY, AppServer.getInstance().hasModule(ABSModules.SCRUTINY));
		moduleMap.put(ABSModules.CLEANROOMBATCHES, AppServer.getInstance().hasModule(ABSModules.CLEANROOMBATCHES));
		moduleMap.put(ABSModules.WEARERGARMENTSBUDGET, AppServer.getInstance().hasModule(ABSModules.WEARERGARMENTSBUDGET));
		moduleMap.put(ABSModules.WASHROOM, AppServer.getInstance().hasModule(ABSModules.WASHROOM));
		moduleMap.put(ABSModules.ZIPSALESEMPLOYEE, AppServer.getInstance().hasModule(ABSModules.ZIPSALESEMPLOYEE));
		moduleMap.put(ABSModules.BKLINTERNET, AppServer.getInstance().hasModule(ABSModules.BKLINTERNET));
		moduleMap.put(ABSModules.WEARERWEB, AppServer.getInstance().hasModule(ABSModules.WEARERWEB));
		moduleMap.put(ABSModules.LVMINTERNET, AppServer.getInstance().hasModule(ABSModules.LVMINTERNET));
		moduleMap.put(ABSModules.PWBINTERNET, AppServer.getInstance().hasModule(ABSModules.PWBINTERNET));
		moduleMap.put(ABSModules.SHIPMENTCHECKSCAN, AppServer.getInstance().hasModule(ABSModules.SHIPMENTCHECKSCAN));
		moduleMap.put(ABSModules.AVERAGEBASEDSTANDARDS, AppServer.getInstance().hasModule(ABSModules.AVERAGEBASEDSTANDARDS));
		moduleMap.put(ABSModules.MAG, AppServer.getInstance().hasModule(ABSModules.MAG));
		moduleMap.put(ABSModules.EXPORTDELNOTEINFO, AppServer.getInstance().hasModule(ABSModules.EXPORTDELNOTEINFO));
		moduleMap.put(ABSModules.PRINTTRANSPORTLABELSINADV, AppServer.getInstance().hasModule(ABSModules.PRINTTRANSPORTLABELSINADV));
		moduleMap.put(ABSModules.CRMINTERFACE, AppServer.getInstance().hasModule(ABSModules.CRMINTERFACE));
		moduleMap.put(ABSModules.POSTALCODE, AppServer.getInstance().hasModule(ABSModules.POSTALCODE));
		moduleMap.put(ABSModules.PHONEFAXVALIDATION, AppServer.getInstance().hasModule(ABSModules.PHONEFAXVALIDATION));
		moduleMap.put(ABSModules.BUDGETCONTROL, AppServer.getInstance().hasModule(ABSModules.BUDGETCONTROL));
		moduleMap.put(ABSModules.BUDGETCONTROLREALLOCATE, AppServer.getInstance().hasModule(ABSModules.BUDGETCONTROLREALLOCATE));
		moduleMap.put(ABSModules.VARIABLESERVICES, AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES));
		moduleMap.put(ABSModules.SERVICECOSTS, AppServer.getInstance().hasModule(ABSModules.SERVICECOSTS));
		moduleMap.put(ABSModules.DEPOSITSTOCK, AppServer.getInstance().hasModule(ABSModules.DEPOSITSTOCK));
		moduleMap.put(ABSModules.RENTONSTOCK, AppServer.getInstance().hasModule(ABSModules.RENTONSTOCK));
		moduleMap.put(ABSModules.CUSTOMEREFFICIENCYCHECK, AppServer.getInstance().hasModule(ABSModules.CUSTOMEREFFICIENCYCHECK));
		moduleMap.put(ABSModules.ORS, AppServer.getInstance().hasModule(ABSModules.ORS));
		moduleMap.put(ABSModules.PWBRENT, AppServer.getInstance().hasModule(ABSModules.PWBRENT));
		moduleMap.put(ABSModules.BM2EXCESS, AppServer.getInstance().hasModule(ABSModules.BM2EXCESS));
		moduleMap.put(ABSModules.BAGTAGS, AppServer.getInstance().hasModule(ABSModules.BAGTAGS));
		moduleMap.put(ABSModules.SICCODES, AppServer.getInstance().hasModule(ABSModules.SICCODES));
		moduleMap.put(ABSModules.GARMENTBATCHSORT, AppServer.getInstance().hasModule(ABSModules.GARMENTBATCHSORT));
		moduleMap.put(ABSModules.RENTBASEDONRETURNWEEKS, AppServer.getInstance().hasModule(ABSModules.RENTBASEDONRETURNWEEKS));
		moduleMap.put(ABSModules.CUSTOMERBONUS, AppServer.getInstance().hasModule(ABSModules.CUSTOMERBONUS));
		moduleMap.put(ABSModules.FAKT, AppServer.getInstance().hasModule(ABSModules.FAKT));
		moduleMap.put(ABSModules.WEBPLANNEDDATA, AppServer.getInstance().hasModule(ABSModules.WEBPLANNEDDATA));
		moduleMap.put(ABSModules.RESIDUALVALUEHISTORY, AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY));
		moduleMap.put(ABSModules.FLEXFIELDS, AppServer.getInstance().hasModule(ABSModules.FLEXFIELDS));
		moduleMap.put(ABSModules.LINENSMOOTHENER, AppServer.getInstance().hasModule(ABSModules.LINENSMOOTHENER));
		moduleMap.put(ABSModules.DOWNPAYMENTS, AppServer.getInstance().hasModule(ABSModules.DOWNPAYMENTS));
		moduleMap.put(ABSModules.WEBORDERSUPERVISORAPPROVAL, AppServer.getInstance().hasModule(ABSModules.WEBORDERSUPERVISORAPPROVAL));
		moduleMap.put(ABSModules.WS_FULLPAYMENTONDELIVERY, AppServer.getInstance().hasModule(ABSModules.WS_FULLPAYMENTONDELIVERY));
		moduleMap.put(ABSModules.BUDGETPROTECTION, AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION));
		moduleMap.put(ABSModules.CUSTOMGARMENTCHARGE, AppServer.getInstance().hasModule(ABSModules.CUSTOMGARMENTCHARGE));
		moduleMap.put(ABSModules.CHARGESPECIALSIZE, AppServer.getInstance().hasModule(ABSModules.CHARGESPECIALSIZE));
		moduleMap.put(ABSModules.GARMENTASSISTANT, AppServer.getInstance().hasModule(ABSModules.GARMENTASSISTANT));
		moduleMap.put(ABSModules.GASALOCKERFEEDING, AppServer.getInstance().hasModule(ABSModules.GASALOCKERFEEDING));
		moduleMap.put(ABSModules.GALAXIE, AppServer.getInstance().hasModule(ABSModules.GALAXIE));
		moduleMap.put(ABSModules.MYUNIFORMASSISTANT, AppServer.getInstance().hasModule(ABSModules.MYUNIFORMASSISTANT));
		moduleMap.put(ABSModules.CONTRACTMANAGEMENT, AppServer.getInstance().hasModule(ABSModules.CONTRACTMANAGEMENT));
		moduleMap.put(ABSModules.GUARANTEEDMINIMUMDELIVERY, AppServer.getInstance().hasModule(ABSModules.GUARANTEEDMINIMUMDELIVERY));
		moduleMap.put(ABSModules.ACHAUTOPAYMENT, AppServer.getInstance().hasModule(ABSModules.ACHAUTOPAYMENT));
		moduleMap.put(ABSModules.EDIFAKTLGR, AppServer.getInstance().hasModule(ABSModules.EDIFAKTLGR));
		// A new map is built on every call, so a caller may change the returned map without
		// affecting other callers or later calls.
		return moduleMap;
	}
}
