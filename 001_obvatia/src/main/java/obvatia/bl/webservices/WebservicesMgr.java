/*
 * Forwards each call, largely unchanged, to one of several mobile service beans, or in a few cases
 * to a data-access bean, and hands that bean's result back. Each bean is fetched through
 * Main.getBean inside the method, and the class has no fields, so no state is kept between calls.
 * Failures are handled in three ways. The route, truck-load scan and bulk-packing calls let
 * exceptions pass to the caller. The linen, garment, serialized-item and item-dispense calls turn
 * any exception into a fresh response carrying the code "-999". Most packing and some truck-load
 * calls keep the error code of a WebServicesException and use "-999" for anything else. One method
 * is not a plain pass-through: it builds a web-service Session from the plant, business unit and
 * workstation looked up by workstation code.
 */
package obvatia.bl.webservices;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.ProcessRequestHelper;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservices.bpa.BulkPackingAssistantMobileWS;
import obvatia.bl.webservices.ga.GarmentAssistantMobileWS;
import obvatia.bl.webservices.id.ItemDispenseMobileWS;
import obvatia.bl.webservices.la.LinenAssistantMobileWS;
import obvatia.bl.webservices.pa.PackingAssistantMobileWS;
import obvatia.bl.webservices.ra.RouteAssistantMobileWS;
import obvatia.bl.webservices.si.SITagMobileWS;
import obvatia.bl.webservices.tla.TruckLoadAssistantMobileWS;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.PDWEBUser;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.DTOFirebaseToken;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.bpa.request.BPAAddReplacementMatRequestDTO;
import obvatia.dto.bpa.request.BPABulkPackingRequestDTO;
import obvatia.dto.bpa.request.BPACompletePackingRequestDTO;
import obvatia.dto.bpa.request.BPADeliveryDayRequestDTO;
import obvatia.dto.bpa.request.BPAFullyPackProductRequestDTO;
import obvatia.dto.bpa.request.BPAProcessScanMatForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAReturnItemsRequestDTO;
import obvatia.dto.bpa.request.BPAReturnQtyProductRequestDTO;
import obvatia.dto.bpa.request.BPARouteControlContainerRequestDTO;
import obvatia.dto.bpa.request.BPARouteControlRequestDTO;
import obvatia.dto.bpa.request.BPAScanCustomerLogoMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanHiveLocationRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatsForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAShortPack2RequestDTO;
import obvatia.dto.bpa.request.BPAShortageRequestDTO;
import obvatia.dto.bpa.request.BPAStoreMatRequestDTO;
import obvatia.dto.bpa.request.BPASystemUserRequestDTO;
import obvatia.dto.bpa.request.BPAUndoMatScanRequestDTO;
import obvatia.dto.bpa.response.BPAAddReplacementMatResponseDTO;
import obvatia.dto.bpa.response.BPABulkPackingLineReponseDTO;
import obvatia.dto.bpa.response.BPACompletePackingResponseDTO;
import obvatia.dto.bpa.response.BPADeliveryDaysResponseDTO;
import obvatia.dto.bpa.response.BPAFullyPackProductResponseDTO;
import obvatia.dto.bpa.response.BPAProcessScanMatForPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAReturnItemsResponseDTO;
import obvatia.dto.bpa.response.BPAReturnQtyProductResponseDTO;
import obvatia.dto.bpa.response.BPARouteControlContainerResponseDTO;
import obvatia.dto.bpa.response.BPARouteControlsResponseDTO;
import obvatia.dto.bpa.response.BPAScanCustomerLogoMatResponseDTO;
import obvatia.dto.bpa.response.BPAScanHiveLocationResponsetDTO;
import obvatia.dto.bpa.response.BPAScanMatResponseDTO;
import obvatia.dto.bpa.response.BPAScanMatsForPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAShortPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAShortageResponseDTO;
import obvatia.dto.bpa.response.BPAStoreMatResponseDTO;
import obvatia.dto.bpa.response.BPASystemUserResponseDTO;
import obvatia.dto.bpa.response.BPAUndoMatScanResponseDTO;
import obvatia.dto.ga.GAResponseDTO;
import obvatia.dto.ga.GAScanTransactionDTO;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PADeliveryDaysDTO;
import obvatia.dto.pa.PAFullyShortUniqueItemDTO;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.pa.PAPackingDepartmentListDTO;
import obvatia.dto.pa.PAPackingNScanRequestDTO;
import obvatia.dto.pa.PAPackingNScanResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PAProcessPNDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.dto.pa.PAUpdatePNLDeliveredQtyDTO;
import obvatia.dto.ra.ContactDataSyncRequest;
import obvatia.dto.ra.ContactDataSyncResponse;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeResponse;
import obvatia.dto.ra.LoadMCUAsExtraUnitResponse;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;
import obvatia.dto.tla.request.TLAFinishTruckLoadingRequestDTO;
import obvatia.dto.tla.request.TLAIdentifyRouteRequestDTO;
import obvatia.dto.tla.request.TLALoginRequestDTO;
import obvatia.dto.tla.request.TLAMarkReadyForTransferRequestDTO;
import obvatia.dto.tla.request.TLAMergeContainersRequestDTO;
import obvatia.dto.tla.request.TLAProcessScanRequestDTO;
import obvatia.dto.tla.request.TLARouteInfoRequestDTO;
import obvatia.dto.tla.request.TLAScanIDRequestDTO;
import obvatia.dto.tla.request.TLAStopDetailsRequestDTO;
import obvatia.dto.tla.request.TLATruckIdentificationRequestDTO;
import obvatia.dto.tla.request.TLATruckLoadingInfoRequestDTO;
import obvatia.dto.tla.response.TLAFinishTruckLoadingResponseDTO;
import obvatia.dto.tla.response.TLAIdentifyRouteResponseDTO;
import obvatia.dto.tla.response.TLALoginResponseDTO;
import obvatia.dto.tla.response.TLAMarkReadyForTransferResponseDTO;
import obvatia.dto.tla.response.TLAMergeContainersResponseDTO;
import obvatia.dto.tla.response.TLAProcessScanResponseDTO;
import obvatia.dto.tla.response.TLARouteInfoResponseDTO;
import obvatia.dto.tla.response.TLAScanIDResponseDTO;
import obvatia.dto.tla.response.TLAStopDetailsResponseDTO;
import obvatia.dto.tla.response.TLATruckIdentificationResponseDTO;
import obvatia.dto.tla.response.TLATruckLoadingInfoResponseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional()
public class WebservicesMgr extends GenericManager implements IWebservicesMgr {

    /**
     * Fetches the route assistant bean and returns its device download unchanged. Nothing is
     * caught here, and throwToCaller names Exception, so any failure reaches the caller as an
     * exception instead of an error code in a DTO.
     */
    @AbsTransactional(doCommit = true, throwToCaller = java.lang.Exception.class)
    public MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, 
            String mobileUser, String plantCode, String mobileDeviceCode) throws Exception {        
        RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
        MobileDeviceDataDTO mobileDeviceDataDTO = ws4Mobile.downloadAllData(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode);
        return mobileDeviceDataDTO;
    }

    /**
     * Passes the device's transaction list straight through, including an empty or null list,
     * which this method does not check. The returned String is whatever the route assistant
     * produces; exceptions propagate as in downloadAllData.
     */
    @AbsTransactional(doCommit = true, throwToCaller = java.lang.Exception.class)
    public String uploadRouteData(String appVersion, String operationName, String mobileUser,
            String plantCode, String mobileDeviceCode, List<TransactionDTO> transactionList) throws Exception {
        RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
        String mobileDeviceDataDTO = ws4Mobile.uploadRouteData(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode,
                transactionList);
        return mobileDeviceDataDTO;
    }

    /**
     * Same pass-through and exception behaviour as uploadRouteData, but it forwards the list of
     * downloaded routes to the route assistant's export-marking call and returns its String
     * result.
     */
    @AbsTransactional(doCommit = true, throwToCaller = java.lang.Exception.class)
    public String markRoutesAsExportedToPDA(String appVersion, String operationName, String mobileUser,
            String plantCode, String mobileDeviceCode, List<RouteDownloadedDTO> routesList) throws Exception {
        RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
        String mobileDeviceDataDTO = ws4Mobile.markRoutesAsExportedToPDA(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode,
                routesList);
        return mobileDeviceDataDTO;
    }
    
    /**
     * Unlike the neighbouring route calls, the request object comes first and operationName
     * precedes appVersion. The arguments are forwarded in that same order, so a signature change
     * must keep both sides aligned.
     */
    @AbsTransactional(doCommit = true, throwToCaller = java.lang.Exception.class)
    public ContactDataSyncResponse synchronizeContactData(ContactDataSyncRequest request, String operationName, String appVersion) throws Exception {
        RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
        ContactDataSyncResponse response = ws4Mobile.synchronizeContactData(request, operationName, appVersion);
        return response;
    }
    
    /**
     * Declares only ServerArchipelException and has no throwToCaller setting. The token and route
     * list go to the route assistant together, in a single call.
     */
    @AbsTransactional(doCommit = true)
    public String sendFirebaseTokenFromRA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<RouteDownloadedDTO> routesList, String token) throws ServerArchipelException{
        return Main.getBean(RouteAssistantMobileWS.class).sendFirebaseTokenFromRA(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode, routesList, token);
    }
    
    /**
     * Void pass-through that takes the numeric id of a route assistant sync record; any
     * ServerArchipelException from the bean goes to the caller.
     */
    @AbsTransactional(doCommit = true)
    public void updateSentTimeStamp(long routeAssistantSyncID) throws ServerArchipelException{
        Main.getBean(RouteAssistantMobileWS.class).updateSentTimeStamp(routeAssistantSyncID);
    }
    
    
    /**
     * Linen assistant pattern, repeated by the following LA methods: an empty LAResponseDTO is
     * built before the try. If the bean lookup or the call throws, the assignment never happens,
     * so that empty DTO gets "-999" and is returned. The exception is neither logged nor rethrown
     * here. If the bean returns null without throwing, null is returned.
     */
    public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.loginWebUserAndRetrieveData(appVersion, webUserUsername, password, deviceId);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }

    /**
     * Forwards the downloadStockRotation flag unchanged. As in every LA method, a failure yields a
     * DTO holding only "-999" and none of the requested data.
     */
    public LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.downloadUIDataLA(appVersion, webUserID, customerID, downloadStockRotation);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Delegates the product data download for the web user and customer, with the same "-999"
     * wrapping on any exception.
     */
    public LAResponseDTO downloadCustomerProductDataLA(String appVersion, long webUserID, long customerID) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.downloadCustomerProductDataLA(webUserID, customerID);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Takes only a customer id and forwards it; a failure returns the pre-built DTO with "-999".
     */
    public LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.downloadCustomerDepartmentDataLA(customerID);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Same shape as downloadCustomerDepartmentDataLA, calling the PLPD download for the customer.
     */
    public LAResponseDTO downloadCustomerPLPDDataLA(long customerID) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.downloadCustomerPLPDDataLA(customerID);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Parameters arrive as customerID then webUserID and are forwarded in that order, so swapping
     * them at a call site would pass the wrong ids, because both are long and the compiler cannot
     * catch it.
     */
    public LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID){
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.downloadReplSchedDataLA(customerID,webUserID);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Refreshes customer data for one web user id; any exception, including one from Main.getBean,
     * becomes the "-999" DTO.
     */
    public LAResponseDTO refreshCustomerDataLA(long webUserID) {
        LAResponseDTO response = new LAResponseDTO();
        try {
                LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
                response = ws4Mobile.refreshCustomerDataLA(webUserID);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }

    /**
     * The public name says upload, but it calls processCountTransactions. It forwards the device
     * info, the count list, the web user id and the confirmOrder flag; an exception partway
     * through still returns only the "-999" DTO, with no partial result.
     */
    public LAResponseDTO uploadCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser, boolean confirmOrder) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.processCountTransactions(mobileDeviceInfo, countTransactions, webUser, confirmOrder);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }

    /**
     * Forwards scan transactions with the default LA workstation code to processScanTransactions;
     * failures are reduced to "-999" as above.
     */
    public LAResponseDTO uploadScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions, String defaultWorkstationLA) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.processScanTransactions(mobileDeviceInfo, scanTransactions, defaultWorkstationLA);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }

    /**
     * Calls processOccupationLevelsTransactions with the device info and list; the error wrapping
     * matches the other LA uploads.
     */
    public LAResponseDTO uploadOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.processOccupationLevelsTransactions(mobileDeviceInfo, olTransactions);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }

    /**
     * Calls processProductSeqChangeTransactions; note the singular "Change" in the delegate's name
     * when searching for it.
     */
    public LAResponseDTO uploadProductSeqChangesTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAProductSeqChangesTransactionDTO> pscTransactions) {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.processProductSeqChangeTransactions(mobileDeviceInfo, pscTransactions);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    // Garment Assistant Section:::
    
    
     public GAResponseDTO loginWebUserAndRetrieveDataGA(String appVersion, String webUserUsername, String password, String deviceId) {
        // Garment assistant pattern, mirroring the LA one: the fresh GAResponseDTO is returned
        // with "-999" on any exception, with no logging, and a null result from the bean is
        // returned as null.
        GAResponseDTO response = new GAResponseDTO();
        try {
            GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
            response = ws4Mobile.loginWebUserAndRetrieveDataGA(appVersion, webUserUsername, password, deviceId);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
     /**
      * Refreshes garment customer data for one web user id with the same "-999" wrapping.
      */
     public GAResponseDTO refreshCustomerDataGA(long webUserID) {
        GAResponseDTO response = new GAResponseDTO();
        try {
                GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
                response = ws4Mobile.refreshCustomerDataGA(webUserID);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
     
      public GAResponseDTO downloadCustomerProductDataGA(  String appVersion, long webUserID, long customerID) {
 
        // Forwards only webUserID and customerID to the garment bean; a failure returns the fresh
        // DTO with "-999".
        GAResponseDTO response = new GAResponseDTO();
        try {
            GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
            response = ws4Mobile.downloadCustomerProductDataGA(webUserID, customerID);
        } catch (Exception e) {
            response.setErrorCode("-999");

        }
        return response;
    }
      
    /**
     * Same forwarding as downloadCustomerProductDataGA, calling the UI data download.
     */
    public GAResponseDTO downloadUIDataGA(String appVersion, long webUserID, long customerID) {
        GAResponseDTO response = new GAResponseDTO();
        try {
            GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
            response = ws4Mobile.downloadUIDataGA(webUserID, customerID);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Takes no device info, unlike the LA scan upload, and forwards the list and the default GA
     * workstation code to processScanTransactions.
     */
    public GAResponseDTO uploadScanTransactionsGA(List<GAScanTransactionDTO> scanTransactions, String defaultWorkstationGA) {
        GAResponseDTO response = new GAResponseDTO();
        try {
            GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
            response = ws4Mobile.processScanTransactions(scanTransactions, defaultWorkstationGA);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
     public GAResponseDTO downloadLockerDataGA(  String appVersion, long webUserID, long customerID) {
 
        // Forwards only customerID to the locker download; exceptions become "-999" as in the
        // other GA methods.
        GAResponseDTO response = new GAResponseDTO();
        try {
            GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
            response = ws4Mobile.downloadLockerDataGA(customerID);
        } catch (Exception e) {
            response.setErrorCode("-999");

        }
        return response;
    }
    // END GARMENT ASSISTANT
    
    
    
    // Serialized ITEMS ASSISTANT
    
    public SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID) {
        // Serialized-item login. It differs from the LA/GA pattern by also passing the exception
        // to ExceptionHandlerServer.handleWithLogOnly. The error code is set first, but the
        // logging call runs inside the catch, so an exception thrown by it would still leave this
        // method.
        SIWebUserDTO responseDTO = new SIWebUserDTO();
        try {

            SITagMobileWS siTagMobile = Main.getBean(SITagMobileWS.class);
            responseDTO = siTagMobile.loginWebUserSI(appVersion, webUserLoginName, webUserPassword, deviceUID);

        } catch (Exception ex) {
            responseDTO.setErrorCode("-999");
            //Log error on Server only
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return responseDTO;
    }
    
    /**
     * The caller passes idCode before webUserID, while the delegate takes webUserID first; the
     * reordering here is deliberate, and any signature change must keep it. Failures are logged
     * and returned as "-999".
     */
    public SIClientItemDTO retrieveClientItemSI(String idCode, long webUserID, String versionNumber, String deviceUID) {
        SIClientItemDTO responseDTO = new SIClientItemDTO();
        try {

            SITagMobileWS siTagMobile = Main.getBean(SITagMobileWS.class);
            responseDTO = siTagMobile.retrieveClientItem(webUserID, idCode, versionNumber, deviceUID);

        } catch (Exception ex) {
            responseDTO.setErrorCode("-999");
            //Log error on Server only
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return responseDTO;
    }
   
  
    
    
    ///**** ITEM DISPENSE ******///
    public ItemDispenseWebUserDTO synchronizeDataItemDispense(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO) {
        // The whole synchronize request is forwarded in one call; any exception yields an empty
        // ItemDispenseWebUserDTO with "-999" and is logged on the server only.
        ItemDispenseWebUserDTO response = new ItemDispenseWebUserDTO();
        try {

            ItemDispenseMobileWS itDispenseMobile = Main.getBean(ItemDispenseMobileWS.class);
            response = itDispenseMobile.synchronizeData(itemDispenseDownloadDTO);


        } catch (Exception e) {
            response.setErrorCode("-999");
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return response;
    }
    ///**************************************///
    
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public WebServiceResponse processWebServiceRequest(WebServiceRequest webServiceRequest) throws ServerArchipelException {

        //Create helper to process request
        ProcessRequestHelper processRequestHelper = new ProcessRequestHelper(getSession(), webServiceRequest);

        //Run web service
        processRequestHelper.runWebService();

        //Return generated web service response
        return processRequestHelper.getWebServiceResponse();
    }

    /**
     * Builds a session for a workstation code with REQUIRED propagation. Plant, business unit and
     * workstation ids come from three lookups by the same code. Each is loaded through its
     * data-access bean before being attached. An unknown code surfaces wherever getIDByCode or
     * load reports it, since nothing is caught here.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRED)
    public Session createAndLoadWebServiceSession(Session session, String wsCode) throws ServerArchipelException {

        //Load plant
        long plantID = HelperService.getIDByCode("WORKSTATION", "CODE", "PLANT_ID", wsCode);
        // The plant must be loaded before the session exists, because the dummy session is created
        // with this plant.
        IPDPlant pdPlant = Main.getBean(IPDPlant.class);
        Plant plant = new Plant(plantID);
        pdPlant.load(plant);

        //Load businessUnit
        long businessID = HelperService.getIDByCode("WORKSTATION", "CODE", "BUSINESSUNIT_ID", wsCode);
        IPDBusinessUnit pdBusinessUnit = Main.getBean(IPDBusinessUnit.class);        
        BusinessUnit businessUnit = new BusinessUnit(businessID);
        // The business unit is loaded by the id found for the same workstation code, and the plant
        // loaded above is then set on it.
        pdBusinessUnit.load(businessUnit);
        
        //Set plant on BU
        businessUnit.setPlant(plant);
                  
        //Create session with assigned plant
        Session webserviceSession = AppServer.getInstance().createDummySession(plant);
        // The new session gets the plant at creation and the business unit here, so both describe
        // the same workstation code.
        webserviceSession.setBusinessUnit(businessUnit);

        //Load workstation
        long wsID = HelperService.getIDByCode("WORKSTATION", "CODE", "WORKSTATION_ID", wsCode);
        // The workstation is loaded after the session exists and then attached. Its plant
        // department becomes the session's current department below.
        IPDWorkstation pdWorkstation = Main.getBean(IPDWorkstation.class);
        Workstation ws = new Workstation(wsID);
        pdWorkstation.load(ws);
        webserviceSession.setWorkstation(ws);
        
        //Take the sysuserprofile from the incoming session
        webserviceSession.setSysUserProfile(session.getSysUserProfile());
        
        //Set the current plant department from the workstation
        webserviceSession.setCurrentPlantDepartmentID(ws.getPlantDepartment().getID());
        // Before this return the incoming session's sys user profile is copied across, and the
        // current plant department id is read from the workstation. A workstation without a plant
        // department would throw a NullPointerException at that read.
        return webserviceSession;
    }
    
    /**
     * Delegates to the PDWEBUser bean and returns its boolean; any exception it throws is not
     * caught here.
     */
    public boolean checkCredentialsForAuthentication(String userName, String password){
        
        return Main.getBean(PDWEBUser.class).checkCredentialsForAuthentication(userName,  password);  
        
    }
    
    /**
     * Same LA wrapping: forwards customerID, and returns the fresh DTO with "-999" on any
     * exception.
     */
    public LAResponseDTO downloadDeliveryDataLA(long customerID)
    {
        LAResponseDTO response = new LAResponseDTO();
        try {
            LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
            response = ws4Mobile.downloadDeliveryDataLA(customerID);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    // PackingAssistant
    public PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo)
    {
        // Packing assistant pattern. A successful result is returned from inside the try, so the
        // pre-built DTO is only used on failure. There, a WebServicesException keeps its own error
        // code, and every other exception becomes "-999".
        PALoginResponseDTO response = new PALoginResponseDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.loginPAUserAndRetrieveData(mobileDeviceInfo);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    public PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo,
            PAPackingNScanRequestDTO packingNScanRequestDTO)
    {
        // Forwards the device info and scan request; failures follow the two-level error-code
        // pattern above.
        PAPackingNScanResponseDTO response = new PAPackingNScanResponseDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.scanPackingNote(mobileDeviceInfo, packingNScanRequestDTO);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    public PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo,
            PAPackingDepartmentListDTO packingDepartmentListDTO){
        // Validates the packing department workstation codes through the packing bean; a failure
        // returns an empty list DTO carrying only the error code.
        PAPackingDepartmentListDTO response = new PAPackingDepartmentListDTO();
        try {
            PackingAssistantMobileWS packingAssistantMobile = Main.getBean(PackingAssistantMobileWS.class);
            return packingAssistantMobile.validatePackingDeptWSCodes(mobileDeviceInfo, packingDepartmentListDTO);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception ex) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Carries doCommit, but every exception is caught inside, so the transactional wrapper always
     * sees a normal return, even when the DTO carries an error code.
     */
    @AbsTransactional(doCommit = true)
    public PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo,
            PAContainerTrackingDTO paContainerTrackingRequest)
    {
        PAContainerTrackingDTO response = new PAContainerTrackingDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.scanContainerTracking(mobileDeviceInfo, paContainerTrackingRequest);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Also marked doCommit and also swallowing every exception; the caller learns of failure only
     * through the returned DTO's error code.
     */
    @AbsTransactional(doCommit = true)
    public PAPackingNoteDTO getPackingNoteInfo(
            DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO)
    {
        PAPackingNoteDTO response = new PAPackingNoteDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.getPackingNoteInfo(mobileDeviceInfo, packingNoteDTO);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Same doCommit-and-catch shape; on failure the returned DTO is a new one, not the request DTO
     * passed in.
     */
    @AbsTransactional(doCommit = true)
    public PAUpdatePNLDeliveredQtyDTO  updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo,
            PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO)
    {
        PAUpdatePNLDeliveredQtyDTO response = new PAUpdatePNLDeliveredQtyDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.updatePNLDeliveredQty(mobileDeviceInfo, updatePnlDeliveredQtyDTO);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Forwards the unique item pool for validation and processing; failures return a fresh DTO
     * with the WebServicesException code or "-999".
     */
    @AbsTransactional(doCommit = true)
    public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(
            DTOMobileDeviceInfo mobileDeviceInfo, PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool)
    {
        PAUniqueItemPoolValidationAndProcessingDTO response = new PAUniqueItemPoolValidationAndProcessingDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.validateAndProcessUniqueItemPool(mobileDeviceInfo, uniqueItemPool);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Unlike its neighbours, no new DTO is built. On failure the error code is written onto the
     * caller's own pn and that same object is returned, so the caller's request is changed in
     * place.
     */
    @AbsTransactional(doCommit = true)
    public PAPackingNoteDTO updatePackingNoteParkedBy(
            DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn){
        
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.updatePackingNoteParkedBy(mobileDeviceInfo, pn);
        } catch (WebServicesException webServEx) {
            pn.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            pn.setErrorCode("-999");
        }
        return pn;
    }
    
    /**
     * Takes a container-tracking DTO but returns a PANumberOfContainersDTO; on failure only the
     * error code is set on a new instance.
     */
    public PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest)
    {
        PANumberOfContainersDTO response = new PANumberOfContainersDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.getNumberOfContainersForPackingNote(mobileDeviceInfo, paContainerTrackingRequest);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Completes the packing note inside a doCommit method; exceptions are turned into error codes,
     * not rethrown.
     */
    @AbsTransactional(doCommit = true)
    public PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO){
        
        PAProcessPNDTO response = new PAProcessPNDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.completePackingNote(mobileDeviceInfo, paProcessPNDTO);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Packing assistant overload of getDeliveryDays, chosen by its two parameters. The
     * bulk-packing overload further down takes a single BPADeliveryDayRequestDTO.
     */
    public PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo,
            PADeliveryDaysDTO paDeliveryDaysRequest)
    {
        PADeliveryDaysDTO response = new PADeliveryDaysDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.getDeliveryDays(mobileDeviceInfo, paDeliveryDaysRequest);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Returns the packing bean's route control list, or a new list DTO carrying only an error
     * code.
     */
    public PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo,
            PARouteControlListDTO paRouteControlListRequest)
    {
        PARouteControlListDTO response = new PARouteControlListDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.getRouteControlList(mobileDeviceInfo, paRouteControlListRequest);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Forwards the selected route control and system user together with the device info; the error
     * handling matches the other packing calls.
     */
    public PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo,
            PARouteControlDTO selectedRouteControl,
            PASystemUserDTO systemUser)
    {
        PAPackingNoteDTO response = new PAPackingNoteDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.getNextPackingNoteAutomatically(mobileDeviceInfo, selectedRouteControl, systemUser);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Truck-load login using the two-level pattern: a WebServicesException keeps its own code,
     * anything else gets "-999".
     */
    public TLALoginResponseDTO loginTLAUserAndRetrieveData(TLALoginRequestDTO tlaLoginRequestDTO)
    {
        TLALoginResponseDTO response = new TLALoginResponseDTO();
        try {
            TruckLoadAssistantMobileWS ws4Mobile = Main.getBean(TruckLoadAssistantMobileWS.class);
            return ws4Mobile.loginTLAUserAndRetrieveData(tlaLoginRequestDTO);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Has only the general catch, so a WebServicesException also ends up as "-999" here instead of
     * keeping its own code.
     */
    public TLAIdentifyRouteResponseDTO scanIdentifyRoute(TLAIdentifyRouteRequestDTO tlaIdentifyRouteRequestDTO)
    {
        TLAIdentifyRouteResponseDTO response = new TLAIdentifyRouteResponseDTO();
        try {
            TruckLoadAssistantMobileWS ws4Mobile = Main.getBean(TruckLoadAssistantMobileWS.class);
            return ws4Mobile.scanIdentifyRoute(tlaIdentifyRouteRequestDTO);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Assigns the result instead of returning from the try. The outcome is the same, since the
     * assignment only happens when the call completes.
     */
    public TLARouteInfoResponseDTO getRouteInfo(TLARouteInfoRequestDTO tlaRouteInfoRequestDTO)
    {
        TLARouteInfoResponseDTO response = new TLARouteInfoResponseDTO();
        try {
            TruckLoadAssistantMobileWS ws4Mobile = Main.getBean(TruckLoadAssistantMobileWS.class);
            response = ws4Mobile.getRouteInfo(tlaRouteInfoRequestDTO);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * Like scanIdentifyRoute, a single catch maps every failure, with or without its own code, to
     * "-999".
     */
    public TLATruckLoadingInfoResponseDTO getTruckLoadingInfo(TLATruckLoadingInfoRequestDTO tlaTruckLoadingInfoRequestDTO)
    {
        TLATruckLoadingInfoResponseDTO response = new TLATruckLoadingInfoResponseDTO();
        try {
            TruckLoadAssistantMobileWS ws4Mobile = Main.getBean(TruckLoadAssistantMobileWS.class);
            response = ws4Mobile.getTruckLoadingInfo(tlaTruckLoadingInfoRequestDTO);
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
    }
    
    /**
     * The remaining truck-load calls do no wrapping: they return the bean's result directly and
     * let ServerArchipelException reach the caller. This one carries no method-level transaction
     * annotation.
     */
    public TLAScanIDResponseDTO scanIDCodeForTruckLoading(TLAScanIDRequestDTO tlaScanIDRequestDTO) throws ServerArchipelException{
        return Main.getBean(TruckLoadAssistantMobileWS.class).scanIDCodeForTruckLoading(tlaScanIDRequestDTO);
    }
    
    /**
     * Processes a scanned id code in a doCommit method; exceptions propagate instead of being
     * turned into codes.
     */
    @AbsTransactional(doCommit = true)
    public TLAProcessScanResponseDTO processIDCodeForTruckLoading(TLAProcessScanRequestDTO processScanRequestDTO) throws ServerArchipelException{
        return Main.getBean(TruckLoadAssistantMobileWS.class).processIDCodeForTruckLoading(processScanRequestDTO);
    }
    
    /**
     * Merges containers through the truck-load bean inside a doCommit method, with no local error
     * handling.
     */
    @AbsTransactional(doCommit = true)
    public TLAMergeContainersResponseDTO mergeContainers(TLAMergeContainersRequestDTO mergeContainersRequestDTO) throws ServerArchipelException{
        return Main.getBean(TruckLoadAssistantMobileWS.class).mergeContainers(mergeContainersRequestDTO);
    }
    
    /**
     * Read-style pass-through with no method-level annotation and no local catch.
     */
    public TLAStopDetailsResponseDTO getStopDetails(TLAStopDetailsRequestDTO tlaStopDetailsRequestDTO) throws ServerArchipelException{
        return Main.getBean(TruckLoadAssistantMobileWS.class).getStopDetails(tlaStopDetailsRequestDTO);
    }
    
    /**
     * Finishes truck loading inside a doCommit method; any exception goes to the caller.
     */
    @AbsTransactional(doCommit = true)
    public TLAFinishTruckLoadingResponseDTO finishTruckLoading(TLAFinishTruckLoadingRequestDTO finishTruckLoadingRequestDTO) throws ServerArchipelException{
        return Main.getBean(TruckLoadAssistantMobileWS.class).finishTruckLoading(finishTruckLoadingRequestDTO);
    }
    
    /**
     * Forwards the truck identification barcode request under doCommit with no local error
     * handling.
     */
    @AbsTransactional(doCommit = true)
    public TLATruckIdentificationResponseDTO scanTruckIdentificationBarcode(TLATruckIdentificationRequestDTO tlaTruckIdentificationRequestDTO) throws ServerArchipelException{
        return Main.getBean(TruckLoadAssistantMobileWS.class).scanTruckIdentificationBarcode(tlaTruckIdentificationRequestDTO);
    }
    
     /**
      * Bulk-packing calls return the bean's result directly and may throw ServerArchipelException
      * or WebServicesException; none of them builds an error DTO here. Login forwards to the
      * bean's method named login.
      */
     public BPASystemUserResponseDTO loginBPAUserAndRetrieveData(BPASystemUserRequestDTO bpaSystemUserRequestDTO) throws ServerArchipelException, WebServicesException{
        
        return Main.getBean(BulkPackingAssistantMobileWS.class).login(bpaSystemUserRequestDTO);
     }
     
     /**
      * Bulk-packing overload of getDeliveryDays; it forwards to getDeliveryDaysForBPA, not to a
      * method of the same name.
      */
     public BPADeliveryDaysResponseDTO getDeliveryDays(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws ServerArchipelException, WebServicesException{
         return Main.getBean(BulkPackingAssistantMobileWS.class).getDeliveryDaysForBPA(deliveryDayRequestDTO);
     }
     
     /**
      * Same request type as getDeliveryDays above, but a separate step-packing delegate.
      */
     public BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws ServerArchipelException, WebServicesException{
         return Main.getBean(BulkPackingAssistantMobileWS.class).getDeliveryDaysForStepPacking(deliveryDayRequestDTO);
     }
     
      /**
       * Returns the route controls from the bulk-packing bean without change or local error
       * handling.
       */
      public BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO routeControlRequestDTO) throws ServerArchipelException, WebServicesException{
         return Main.getBean(BulkPackingAssistantMobileWS.class).getRouteControls(routeControlRequestDTO);
      }
      
      /**
       * Step-packing variant of getRouteControls with the same request and response types.
       */
      public BPARouteControlsResponseDTO getRouteControlsForStepPacking(BPARouteControlRequestDTO routeControlRequestDTO) throws ServerArchipelException, WebServicesException{
         return Main.getBean(BulkPackingAssistantMobileWS.class).getRouteControlsForStepPacking(routeControlRequestDTO);
      }
      
      /**
       * Mat scan under doCommit; both declared exception types pass straight to the caller.
       */
      @AbsTransactional(doCommit = true)
      public BPAScanMatResponseDTO scanMat(BPAScanMatRequestDTO scanMatRequestDTO) throws ServerArchipelException, WebServicesException{
          return Main.getBean(BulkPackingAssistantMobileWS.class).scanMat(scanMatRequestDTO);
      }
      
      /**
       * Marked doCommit although it returns packing lines; no error handling of its own.
       */
      @AbsTransactional(doCommit = true)
      public BPABulkPackingLineReponseDTO getBulkPackingLines(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException{
          return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLines(bulkPackingRequestDTO);
      }
      
      /**
       * Same request and response types as getBulkPackingLines, forwarding to the logo-mat
       * variant.
       */
      @AbsTransactional(doCommit = true)
      public BPABulkPackingLineReponseDTO getBulkPackingLogoMats(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException{
          return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLogoMats(bulkPackingRequestDTO);
      }
  
      @AbsTransactional(doCommit = true)
       public BPABulkPackingLineReponseDTO getBulkPackingLinesForBPA2(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLinesForBPA2(bulkPackingRequestDTO);
       }
      
      @AbsTransactional(doCommit = true)
      public BPAScanCustomerLogoMatResponseDTO scanCustomerLogoMat(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws ServerArchipelException{
          return Main.getBean(BulkPackingAssistantMobileWS.class).scanCustomerLogoMat(bpaScanCustomerLogoMatRequestDTO);
      }
      
      @AbsTransactional(doCommit = true)
      public BPAScanMatsForPack2ResponseDTO scanMatsForPack2(BPAScanMatsForPack2RequestDTO bpaScanMatsForPack2RequestDTO) throws ServerArchipelException, WebServicesException{
          return Main.getBean(BulkPackingAssistantMobileWS.class).scanMatsForPack2(bpaScanMatsForPack2RequestDTO);
      }
      
       @AbsTransactional(doCommit = true)
       public BPARouteControlContainerResponseDTO scanRouteControlContainer(BPARouteControlContainerRequestDTO bpaRouteControlContainerRequestDTO) throws ServerArchipelException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).scanRouteControlContainer(bpaRouteControlContainerRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPAScanHiveLocationResponsetDTO scanActiveStockLocation(BPAScanHiveLocationRequestDTO bpaScanHiveLocationRequestDTO) throws ServerArchipelException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).scanActiveStockLocation(bpaScanHiveLocationRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPAScanHiveLocationResponsetDTO unlinkMatFromStockLocation(BPAScanHiveLocationRequestDTO bpaScanHiveLocationRequestDTO) throws ServerArchipelException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).unlinkMatFromStockLocation(bpaScanHiveLocationRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPAShortageResponseDTO shortProduct(BPAShortageRequestDTO shortageRequestDTO) throws ServerArchipelException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).shortProduct(shortageRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPAShortPack2ResponseDTO shortProductForPack2(BPAShortPack2RequestDTO shortageRequestDTO) throws ServerArchipelException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).shortProductForPack2(shortageRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPAStoreMatResponseDTO storeMat(BPAStoreMatRequestDTO storeMatRequestDTO) throws ServerArchipelException, WebServicesException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).storeMat(storeMatRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPAReturnItemsResponseDTO getProductsForStockRoomLocation(BPAReturnItemsRequestDTO returnItemsRequestDTO) throws ServerArchipelException, WebServicesException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).getProductsForStockRoomLocation(returnItemsRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPAScanCustomerLogoMatResponseDTO updateCustomerLogoMatRecords(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws ServerArchipelException, WebServicesException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).updateCustomerLogoMatRecords(bpaScanCustomerLogoMatRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPAFullyPackProductResponseDTO fullyPackProduct(BPAFullyPackProductRequestDTO bpaFullyPackProductRequestDTO) throws ServerArchipelException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).fullyPackProduct(bpaFullyPackProductRequestDTO);
       }
       
       @AbsTransactional(doCommit = true)
       public BPACompletePackingResponseDTO completePacking(BPACompletePackingRequestDTO bpaCompletePackingRequest) throws ServerArchipelException{
           return Main.getBean(BulkPackingAssistantMobileWS.class).completePacking(bpaCompletePackingRequest);
       }
       
      @AbsTransactional(doCommit = true)
      public BPAReturnQtyProductResponseDTO returnQtyProduct(BPAReturnQtyProductRequestDTO returnQtyProductRequestDTO) throws ServerArchipelException, WebServicesException{
          return Main.getBean(BulkPackingAssistantMobileWS.class).returnQtyProduct(returnQtyProductRequestDTO);
      }
      
      @AbsTransactional(doCommit = true)
      public PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo, PAFullyShortUniqueItemDTO paFullyShortUniqueItemDTO) throws ServerArchipelException{
        // Packing assistant call placed among the bulk-packing ones. Although it declares
        // ServerArchipelException, it catches every Exception, so failures come back as an error
        // code in a new DTO.
        PAFullyShortUniqueItemDTO response = new PAFullyShortUniqueItemDTO();
        try {
            PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
            return ws4Mobile.fullyShortUniqueItem(mobileDeviceInfo, paFullyShortUniqueItemDTO);
        } catch (WebServicesException webServEx) {
            response.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            response.setErrorCode("-999");
        }
        return response;
      } 
      
      public DeliveryPointImagesSynchronizeResponse synchronizeDeliveryPointImages(DeliveryPointImagesSynchronizeRequest deliveryPointImagesSynchronizeRequest) throws ServerArchipelException {
          // Route assistant image sync with no method-level annotation and no local catch.
          return Main.getBean(RouteAssistantMobileWS.class).synchronizeDeliveryPointImages(deliveryPointImagesSynchronizeRequest);   
      }
      
      @AbsTransactional(doCommit = true)
      public TLAMarkReadyForTransferResponseDTO markReadyForTransfer(TLAMarkReadyForTransferRequestDTO tlaMarkReadyForTransferRequestDTO) throws ServerArchipelException{
          // Marks a truck load ready for transfer under doCommit; exceptions propagate.
          return Main.getBean(TruckLoadAssistantMobileWS.class).markReadyForTransfer(tlaMarkReadyForTransferRequestDTO);
      }
      
      public LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnit(LoadMatCarryUnitAsExtraUnitRequest loadMatCarryUnitAsExtraUnitRequest) throws ServerArchipelException{
          // Route assistant call that, unlike the other route methods, catches failures. A
          // WebServicesException keeps its code, anything else gets "-999", and the pre-built
          // response is returned.
          LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnitResponse = new LoadMCUAsExtraUnitResponse();
          try {
            loadMatCarryUnitAsExtraUnitResponse = Main.getBean(RouteAssistantMobileWS.class).loadMatCarryUnitAsExtraUnit(loadMatCarryUnitAsExtraUnitRequest);
        } catch (WebServicesException webServEx) {
            loadMatCarryUnitAsExtraUnitResponse.setErrorCode(webServEx.getErrorCode());
        } catch (Exception e) {
            loadMatCarryUnitAsExtraUnitResponse.setErrorCode("-999");
        }
        return loadMatCarryUnitAsExtraUnitResponse;
      } 
      
      @AbsTransactional(doCommit = true)
      public BPAAddReplacementMatResponseDTO addReplacementMat(BPAAddReplacementMatRequestDTO addMatReplacementRequest) throws ServerArchipelException, WebServicesException{
          // Adds a replacement mat under doCommit; both declared exception types pass to the
          // caller.
          return Main.getBean(BulkPackingAssistantMobileWS.class).addReplacementMat(addMatReplacementRequest);
      }
      
      @AbsTransactional(doCommit = true)
    public BPAUndoMatScanResponseDTO undoMatScan(BPAUndoMatScanRequestDTO undoMatScanRequest) throws ServerArchipelException, WebServicesException{
          // Undoes a mat scan through the bulk-packing bean, with no local error handling.
          return Main.getBean(BulkPackingAssistantMobileWS.class).undoMatScan(undoMatScanRequest);
      }
      
    @AbsTransactional(doCommit = true)
    public BPAProcessScanMatForPack2ResponseDTO processScanMatForPack2(BPAProcessScanMatForPack2RequestDTO bpaProcessScanMatForPack2RequestDTO) throws ServerArchipelException, WebServicesException{
        // Processes a Pack2 mat scan; the result or exception comes straight from the bulk-packing
        // bean.
        return Main.getBean(BulkPackingAssistantMobileWS.class).processScanMatForPack2(bpaProcessScanMatForPack2RequestDTO);
    }

    public List<DTOFirebaseToken> getTokensFromRouteControls() throws ServerArchipelException{
        // Returns the route assistant's token list as is; this method itself does no filtering or
        // copying.
        return Main.getBean(RouteAssistantMobileWS.class).getTokensFromRouteControls();
    }
    


}
