package obvatia.bl.customer;
import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * With ScopedProxyMode.TARGET_CLASS, Spring hands out a subclass-based proxy of this class instead
 * of an interface proxy. The class and the methods called through the proxy therefore must not be
 * made final. If they were, the proxy could not intercept those calls, and the class-level
 * annotations would not apply to them.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

    /**
     * Gathers the system settings used by the customer screen and returns them keyed by name.
     */
    public Map<String, SystemSettingMin> loadSystemSettingForCustomerScreen() throws ServerArchipelException {
        // A new map is built on every call, so a caller may change the returned map without
        // affecting any other caller. HashMap keeps no insertion order, so the order of the puts
        // below has no effect on how callers see the entries when they iterate. HashMap also
        // accepts null values. If a lookup yields null, the key is still present, and a caller's
        // get() cannot tell that apart from a missing key.
        Map<String, SystemSettingMin> systemSettingsMap = new HashMap<String, SystemSettingMin>();
        // Each entry is stored under the same string that is passed to the lookup, and callers
        // fetch values by that name. A new setting needs both strings spelled identically, or its
        // value ends up under a name nobody asks for. If any lookup throws, the method exits
        // before the return, so a caller never receives a partly filled map.
        systemSettingsMap.put("SENDSTATEMENT", AppServer.getSystemSetting("SENDSTATEMENT"));
        systemSettingsMap.put("RESTOCKFEEDEFAULT", AppServer.getSystemSetting("RESTOCKFEEDEFAULT"));
        systemSettingsMap.put("GENERALPREPCHARGEDEFAULT", AppServer.getSystemSetting("GENERALPREPCHARGEDEFAULT"));
        systemSettingsMap.put("SOILCOUNT", AppServer.getSystemSetting("SOILCOUNT"));
        systemSettingsMap.put("CODEGARMENTSUNIQUELY", AppServer.getSystemSetting("CODEGARMENTSUNIQUELY"));
        systemSettingsMap.put("SWINGSUITDELIVERY", AppServer.getSystemSetting("SWINGSUITDELIVERY"));
        systemSettingsMap.put("REPAIRRENTED", AppServer.getSystemSetting("REPAIRRENTED"));
        systemSettingsMap.put("REPAIRCOG", AppServer.getSystemSetting("REPAIRCOG"));
        systemSettingsMap.put("CHARGEWASHFIRSTISSUE", AppServer.getSystemSetting("CHARGEWASHFIRSTISSUE"));
        systemSettingsMap.put("RETURNGARMENTS", AppServer.getSystemSetting("RETURNGARMENTS"));
        systemSettingsMap.put("DAYSNOPREPCHARGE", AppServer.getSystemSetting("DAYSNOPREPCHARGE"));
        systemSettingsMap.put("RETURNLINEN", AppServer.getSystemSetting("RETURNLINEN"));
        systemSettingsMap.put("STANDARDQTYDEFINITION", AppServer.getSystemSetting("STANDARDQTYDEFINITION"));
        systemSettingsMap.put("CORRECTSHORTAGES", AppServer.getSystemSetting("CORRECTSHORTAGES"));
        systemSettingsMap.put("CORRECTOVERDELIVERIES", AppServer.getSystemSetting("CORRECTOVERDELIVERIES"));
        systemSettingsMap.put("MINIMUMINVOICEAMOUNT", AppServer.getSystemSetting("MINIMUMINVOICEAMOUNT"));
        // SENDSTATEMENT was already put above. A second put with the same key replaces the first
        // value, so the map still holds only one SENDSTATEMENT entry, taken from this later
        // lookup. Removing either line leaves the result the same, as long as the other line
        // stays.
        systemSettingsMap.put("SENDSTATEMENT", AppServer.getSystemSetting("SENDSTATEMENT"));
        systemSettingsMap.put("FINANCECHARGEDAYS", AppServer.getSystemSetting("FINANCECHARGEDAYS"));
        systemSettingsMap.put("FINANCECHARGEPUTON", AppServer.getSystemSetting("FINANCECHARGEPUTON"));
        systemSettingsMap.put("DELINQUENTAFTER", AppServer.getSystemSetting("DELINQUENTAFTER"));
        systemSettingsMap.put("CREDITLIMIT", AppServer.getSystemSetting("CREDITLIMIT"));
        systemSettingsMap.put("GARMENTRENTSPECIFICATION", AppServer.getSystemSetting("GARMENTRENTSPECIFICATION"));
        systemSettingsMap.put("PREPEMBLEMSPECIFICATION", AppServer.getSystemSetting("PREPEMBLEMSPECIFICATION"));
        systemSettingsMap.put("RENTSPECIFICATION1", AppServer.getSystemSetting("RENTSPECIFICATION1"));
        systemSettingsMap.put("RENTSPECIFICATION2", AppServer.getSystemSetting("RENTSPECIFICATION2"));
        systemSettingsMap.put("RENTSPECIFICATION3", AppServer.getSystemSetting("RENTSPECIFICATION3"));
        systemSettingsMap.put("RENTSPECIFICATION4", AppServer.getSystemSetting("RENTSPECIFICATION4"));
        systemSettingsMap.put("RENTSPECIFICATION5", AppServer.getSystemSetting("RENTSPECIFICATION5"));
        systemSettingsMap.put("RENTSPECIFICATION6", AppServer.getSystemSetting("RENTSPECIFICATION6"));
        systemSettingsMap.put("RENTSPECIFICATION7", AppServer.getSystemSetting("RENTSPECIFICATION7"));
        systemSettingsMap.put("USEBUNDLES", AppServer.getSystemSetting("USEBUNDLES"));
        systemSettingsMap.put("DEFAULTBULKDELIVERY", AppServer.getSystemSetting("DEFAULTBULKDELIVERY"));
        systemSettingsMap.put("SHOWONDELIVERYNOTE", AppServer.getSystemSetting("SHOWONDELIVERYNOTE"));
        systemSettingsMap.put("DEFAULTCUSTOMERNR", AppServer.getSystemSetting("DEFAULTCUSTOMERNR"));
        systemSettingsMap.put("INVOICEMETHOD", AppServer.getSystemSetting("INVOICEMETHOD"));
        systemSettingsMap.put("VATNUMBEROBLIGATED", AppServer.getSystemSetting("VATNUMBEROBLIGATED"));
        systemSettingsMap.put("SHOWREASONCODEOUTSCAN", AppServer.getSystemSetting("SHOWREASONCODEOUTSCAN"));
        systemSettingsMap.put("FLATRATEDTYPECHARGE", AppServer.getSystemSetting("FLATRATEDTYPECHARGE"));
        systemSettingsMap.put("CONSIGNMENTNOTELEVEL", AppServer.getSystemSetting("CONSIGNMENTNOTELEVEL"));
        systemSettingsMap.put("INSCANBASEDFORECAST", AppServer.getSystemSetting("INSCANBASEDFORECAST"));
        systemSettingsMap.put("CHARGERESIDUALVALUE", AppServer.getSystemSetting("CHARGERESIDUALVALUE"));
        systemSettingsMap.put("CHARGELOSSCHARGE", AppServer.getSystemSetting("CHARGELOSSCHARGE"));
        systemSettingsMap.put("DEPRECIATIONLOSSCHARGE", AppServer.getSystemSetting("DEPRECIATIONLOSSCHARGE"));
        systemSettingsMap.put("CHARGERESIDUALVALUENONGRM", AppServer.getSystemSetting("CHARGERESIDUALVALUENONGRM"));
        systemSettingsMap.put("CHARGELOSSCHARGENONGRM", AppServer.getSystemSetting("CHARGELOSSCHARGENONGRM"));
        systemSettingsMap.put("ALTERNATESORTING", AppServer.getSystemSetting("ALTERNATESORTING"));
        systemSettingsMap.put("ALLOWAUTOMATICSALES", AppServer.getSystemSetting("ALLOWAUTOMATICSALES"));
        systemSettingsMap.put("COGALLOWEDONLYPLPCEXT", AppServer.getSystemSetting("COGALLOWEDONLYPLPCEXT"));
        systemSettingsMap.put("COGPRICETABLECODE", AppServer.getSystemSetting("COGPRICETABLECODE"));
        systemSettingsMap.put("USEWEARERGARMENTSBUDGET", AppServer.getSystemSetting("USEWEARERGARMENTSBUDGET"));
        systemSettingsMap.put("INACTIVATECUSTOMER", AppServer.getSystemSetting("INACTIVATECUSTOMER"));
        systemSettingsMap.put("BANKINSTITUTION", AppServer.getSystemSetting("BANKINSTITUTION"));
        systemSettingsMap.put("BANKACCOUNTOBLIGATED", AppServer.getSystemSetting("BANKACCOUNTOBLIGATED"));
        systemSettingsMap.put("SEPAAUTHORIZATION", AppServer.getSystemSetting("SEPAAUTHORIZATION"));
        systemSettingsMap.put("SIGNATUREREQUIRED", AppServer.getSystemSetting("SIGNATUREREQUIRED"));
        systemSettingsMap.put("CONTRACTUSAGE", AppServer.getSystemSetting("CONTRACTUSAGE"));
        systemSettingsMap.put("DEBTORCHANGE", AppServer.getSystemSetting("DEBTORCHANGE"));
        systemSettingsMap.put("ARAGINGMETHOD", AppServer.getSystemSetting("ARAGINGMETHOD"));
        systemSettingsMap.put("INTERNALBUSINESSUNIT", AppServer.getSystemSetting("INTERNALBUSINESSUNIT"));
        systemSettingsMap.put("SETTLEMENTACTIVE", AppServer.getSystemSetting("SETTLEMENTACTIVE"));
        systemSettingsMap.put("ONETIMECHARGE", AppServer.getSystemSetting("ONETIMECHARGE"));
        systemSettingsMap.put("ALLOWCUSTLOCKERSHARING", AppServer.getSystemSetting("ALLOWCUSTLOCKERSHARING"));
        systemSettingsMap.put("RETURNRENTMAXWEEKS", AppServer.getSystemSetting("RETURNRENTMAXWEEKS"));
        systemSettingsMap.put("MINRENTMAXWEEKS", AppServer.getSystemSetting("MINRENTMAXWEEKS"));
        systemSettingsMap.put("PREWASHFORGARMENTS", AppServer.getSystemSetting("PREWASHFORGARMENTS"));
        systemSettingsMap.put("COMBINELOCKERGD", AppServer.getSystemSetting("COMBINELOCKERGD"));
        systemSettingsMap.put("INVOICESPECIALSCANS", AppServer.getSystemSetting("INVOICESPECIALSCANS"));
        systemSettingsMap.put("MAXORDERQTYWEBPDA", AppServer.getSystemSetting("MAXORDERQTYWEBPDA"));
        systemSettingsMap.put("DEFAULTUSEPRODSIZESURCH", AppServer.getSystemSetting("DEFAULTUSEPRODSIZESURCH"));
        systemSettingsMap.put("DEFCUSTOMERONSITEDELSCAN", AppServer.getSystemSetting("DEFCUSTOMERONSITEDELSCAN"));
        systemSettingsMap.put("TAXDEFINITION", AppServer.getSystemSetting("TAXDEFINITION"));
        systemSettingsMap.put("LINENDELIVERYSTABILIZER", AppServer.getSystemSetting("LINENDELIVERYSTABILIZER"));
        systemSettingsMap.put("SUPPRESSPRINTDELNOTE", AppServer.getSystemSetting("SUPPRESSPRINTDELNOTE"));
        systemSettingsMap.put("SUPPRESSPRINTDELNOTEBATCH", AppServer.getSystemSetting("SUPPRESSPRINTDELNOTEBATCH"));
        systemSettingsMap.put("SUPPRESSCOLDELNOTELINEN", AppServer.getSystemSetting("SUPPRESSCOLDELNOTELINEN"));
        systemSettingsMap.put("CHAINPERGENERALPRICELIST", AppServer.getSystemSetting("CHAINPERGENERALPRICELIST"));
        systemSettingsMap.put("DEFAULTCUSTOMERMIN", AppServer.getSystemSetting("DEFAULTCUSTOMERMIN"));
        systemSettingsMap.put("DEFAULTCUSTOMERMAX", AppServer.getSystemSetting("DEFAULTCUSTOMERMAX"));
        systemSettingsMap.put("COCDEFINITION", AppServer.getSystemSetting("COCDEFINITION"));
        systemSettingsMap.put("OUTREGISTRATION", AppServer.getSystemSetting("OUTREGISTRATION"));
        systemSettingsMap.put("CUSTOMERNREDITABLE", AppServer.getSystemSetting("CUSTOMERNREDITABLE"));
        systemSettingsMap.put("DISPLAYSTREET2", AppServer.getSystemSetting("DISPLAYSTREET2"));
        systemSettingsMap.put("DEFCONTRACTPERIOD", AppServer.getSystemSetting("DEFCONTRACTPERIOD"));
        systemSettingsMap.put("DEFPROLONGATIONPERIOD", AppServer.getSystemSetting("DEFPROLONGATIONPERIOD"));
        systemSettingsMap.put("DEFCANCELLATIONPERIOD", AppServer.getSystemSetting("DEFCANCELLATIONPERIOD"));
        systemSettingsMap.put("SORTBATCHINTERFACE", AppServer.getSystemSetting("SORTBATCHINTERFACE"));
        systemSettingsMap.put("CUSTOMERREMARKLENGTH", AppServer.getSystemSetting("CUSTOMERREMARKLENGTH"));
        systemSettingsMap.put("CUSTOMERNAMELENGTH", AppServer.getSystemSetting("CUSTOMERNAMELENGTH"));
        systemSettingsMap.put("ALLOWDUPLSALESPERSONCUST", AppServer.getSystemSetting("ALLOWDUPLSALESPERSONCUST"));
        systemSettingsMap.put("DEFAULTPAYMENTTYPE", AppServer.getSystemSetting("DEFAULTPAYMENTTYPE"));
        systemSettingsMap.put("USEPHONEFAXMASK", AppServer.getSystemSetting("USEPHONEFAXMASK"));
        systemSettingsMap.put("PHONEFAXLENGTH", AppServer.getSystemSetting("PHONEFAXLENGTH"));
        systemSettingsMap.put("USENATIONALPREFIX", AppServer.getSystemSetting("USENATIONALPREFIX"));
        systemSettingsMap.put("SHOWPHONEFAXMASK", AppServer.getSystemSetting("SHOWPHONEFAXMASK"));
        systemSettingsMap.put("VATNUMBERAUTOFILL", AppServer.getSystemSetting("VATNUMBERAUTOFILL"));
        systemSettingsMap.put("POSTALCODELOOKUP", AppServer.getSystemSetting("POSTALCODELOOKUP"));
        systemSettingsMap.put("CLIENTINVOICEDBASEDON", AppServer.getSystemSetting("CLIENTINVOICEDBASEDON"));
        systemSettingsMap.put("BILLINGTAB", AppServer.getSystemSetting("BILLINGTAB"));
        systemSettingsMap.put("OPTIMIZEDLOADPACKINGDOC", AppServer.getSystemSetting("OPTIMIZEDLOADPACKINGDOC"));
        systemSettingsMap.put("PASSWORDCOMPLEXITY", AppServer.getSystemSetting("PASSWORDCOMPLEXITY"));
        systemSettingsMap.put("MINPASSWLENGTH", AppServer.getSystemSetting("MINPASSWLENGTH"));
        systemSettingsMap.put("DEFAULTPASSWEXPIRATION", AppServer.getSystemSetting("DEFAULTPASSWEXPIRATION"));
        systemSettingsMap.put("INSURANCEDEFAULTS", AppServer.getSystemSetting("INSURANCEDEFAULTS"));
        systemSettingsMap.put("REPAIRSPECIFONINVOICE", AppServer.getSystemSetting("REPAIRSPECIFONINVOICE"));
        systemSettingsMap.put("DEFAULTREDUCEFACTOR", AppServer.getSystemSetting("DEFAULTREDUCEFACTOR"));
        systemSettingsMap.put("DEFPARTIALINVDELSALESNOTE", AppServer.getSystemSetting("DEFPARTIALINVDELSALESNOTE"));
        systemSettingsMap.put("AUTOSOILPERC", AppServer.getSystemSetting("AUTOSOILPERC"));
        systemSettingsMap.put("GALAXIELOSSFORPOOLWEBSERV", AppServer.getSystemSetting("GALAXIELOSSFORPOOLWEBSERV"));
        systemSettingsMap.put("AUTOCREATECUSTCHILDOBJECT", AppServer.getSystemSetting("AUTOCREATECUSTCHILDOBJECT"));
        systemSettingsMap.put("CONSIGNMENTNOTE", AppServer.getSystemSetting("CONSIGNMENTNOTE"));
        systemSettingsMap.put("LOCKERMANAGEMENTDEFAULT", AppServer.getSystemSetting("LOCKERMANAGEMENTDEFAULT"));
        systemSettingsMap.put("NOPREPCHARGE1STINVOICE", AppServer.getSystemSetting("NOPREPCHARGE1STINVOICE"));
        systemSettingsMap.put("NOEMBLEMCHARGE1STINVOICE", AppServer.getSystemSetting("NOEMBLEMCHARGE1STINVOICE"));
        systemSettingsMap.put("WEBWORKORDERRESERVATION", AppServer.getSystemSetting("WEBWORKORDERRESERVATION"));
        systemSettingsMap.put("CASHDELAYCHARGE", AppServer.getSystemSetting("CASHDELAYCHARGE"));
        systemSettingsMap.put("CASHDELAYCHARGEPRICE", AppServer.getSystemSetting("CASHDELAYCHARGEPRICE"));
        systemSettingsMap.put("GARMENTEXCHANGECHARGE", AppServer.getSystemSetting("GARMENTEXCHANGECHARGE"));
        systemSettingsMap.put("GARMENTEXCHANGECHRGEPRICE", AppServer.getSystemSetting("GARMENTEXCHANGECHRGEPRICE"));
        systemSettingsMap.put("CHARGELOSSFORPOOLITEMS", AppServer.getSystemSetting("CHARGELOSSFORPOOLITEMS"));
        systemSettingsMap.put("CHARGELOSSUNIQUEPOOLDAYS", AppServer.getSystemSetting("CHARGELOSSUNIQUEPOOLDAYS"));
        systemSettingsMap.put("CREDITCARDGATEWAY", AppServer.getSystemSetting("CREDITCARDGATEWAY"));
        systemSettingsMap.put("AUTOSOIL", AppServer.getSystemSetting("AUTOSOIL"));
        // WEBWORKORDERRESERVATION was already put above. This put replaces that value under the
        // same key. Together with the repeated SENDSTATEMENT, the method makes 129 puts but
        // returns a map of 127 entries. Any check on the map's size must count distinct names, not
        // lines.
        systemSettingsMap.put("WEBWORKORDERRESERVATION", AppServer.getSystemSetting("WEBWORKORDERRESERVATION"));
        systemSettingsMap.put("SPECIALCLIENTS", AppServer.getSystemSetting("SPECIALCLIENTS"));
        systemSettingsMap.put("DEFAULTEMAILDIRECTINVOICE", AppServer.getSystemSetting("DEFAULTEMAILDIRECTINVOICE"));
        systemSettingsMap.put("VERTEXADDRESSCLEANING", AppServer.getSystemSetting("VERTEXADDRESSCLEANING"));
        systemSettingsMap.put("VERTEXUPDATEADDRESS", AppServer.getSystemSetting("VERTEXUPDATEADDRESS"));
        systemSettingsMap.put("CLUSTEROBLIGATED", AppServer.getSystemSetting("CLUSTEROBLIGATED"));
        systemSettingsMap.put("LEGACY_CODE", AppServer.getSystemSetting("LEGACY_CODE"));
        return systemSettingsMap;
    }
}
