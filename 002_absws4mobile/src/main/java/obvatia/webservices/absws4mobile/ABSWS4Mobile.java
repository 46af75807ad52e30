/*
 * Exposes one SOAP endpoint through which mobile clients reach several back-end areas, each served
 * by its own facade class, such as RouteAssistFacade, LinenAssistFacade, GarmentAssistFacade,
 * SiTagFacade, ItemDispenseFacade and PackingAssistFacade. Requests arrive as SOAP 1.2 over HTTP
 * with MTOM enabled, and pass through the handler chain declared in handlers.xml. Each web method
 * builds a fresh facade for its area, forwards its arguments and returns the facade's result, so
 * no facade object outlives the call that made it. The two linen upload paths differ only in where
 * the device info comes from: the v2 methods take it from the client, the older ones have the
 * facade build it first. Parameters and results are bound to fixed XML names through the
 * annotations, so those names, not the Java names, form the wire contract.
 */
package obvatia.webservices.absws4mobile;

import obvatia.dto.DTOMobileDeviceInfo;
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
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeResponse;
import obvatia.dto.ra.LoadMCUAsExtraUnitResponse;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;

import java.util.List;

import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.MTOM;

import org.apache.log4j.Logger;

/**
 * Web Service class for access from mobile applications.
 */
@WebService
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/")
@MTOM
@HandlerChain(file = "handlers.xml")
public class ABSWS4Mobile {

    @Resource
    private WebServiceContext context;
    /**
     * Static, so one logger serves every instance, and public, so other classes can log under this
     * class's name.
     */
    public static final Logger logger = Logger.getLogger(ABSWS4Mobile.class.getName());

    @Unsecured
    @WebMethod
    @WebResult(name = "downloadAllDataResponse")
    public MobileDeviceDataDTO downloadAllData(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") String mobileUser,
            @WebParam(name = "arg3") String password,
            @WebParam(name = "arg4") String plantCode,
            @WebParam(name = "arg5") String mobileDeviceCode) {
        // A new facade per call means nothing carries over from one request to the next through
        // this object.
        RouteAssistFacade raProxy = new RouteAssistFacade();
        return raProxy.downloadAllData(appVersion, mobileUser, password,
                plantCode, mobileDeviceCode);
    }

    /**
     * Takes no arguments, so a client can call it before it holds any login data; the string
     * returned is whatever the helper produces.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "testConnectionResponse")
    public String testConnection() {
        HelperService helperService = new HelperService();
        return helperService.testConnection();
    }

    /**
     * Takes the same five identity arguments as downloadAllData, in the same arg1 to arg5 order,
     * with the transaction list added as arg6.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "uploadRouteDataResponse")
    public String uploadRouteData(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") String mobileUser,
            @WebParam(name = "arg3") String password,
            @WebParam(name = "arg4") String plantCode,
            @WebParam(name = "arg5") String mobileDeviceCode,
            @WebParam(name = "arg6") List<TransactionDTO> transList) {
        RouteAssistFacade raProxy = new RouteAssistFacade();
        // The list is handed on as received, so what happens on an empty list is decided by the
        // facade.
        return raProxy.uploadRouteData(appVersion, mobileUser, password,
                plantCode, mobileDeviceCode, transList);
    }

    /**
     * Takes one request object instead of loose arguments; its result element is named after the
     * operation, without the Response suffix used by downloadAllData and uploadRouteData.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "synchronizeDeliveryPointImages")
    public DeliveryPointImagesSynchronizeResponse synchronizeDeliveryPointImages(
            @WebParam(name = "arg1") DeliveryPointImagesSynchronizeRequest deliveryPointImagesSynchronizeRequest) {
        RouteAssistFacade raProxy = new RouteAssistFacade();
        return raProxy.synchronizeDeliveryPointImages(deliveryPointImagesSynchronizeRequest);
    }

    /**
     * Same shape as the image sync: one request DTO in, one response DTO out, both handled by the
     * route facade.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "loadMatCarryUnitAsExtraUnit")
    public LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnit(
            @WebParam(name = "arg1") LoadMatCarryUnitAsExtraUnitRequest loadMatCarryUnitAsExtraUnitRequest) {
        RouteAssistFacade raProxy = new RouteAssistFacade();
        return raProxy.loadMatCarryUnitAsExtraUnit(loadMatCarryUnitAsExtraUnitRequest);
    }

    /**
     * First of the linen methods. The login name, password and device ID are passed straight to
     * the linen facade, which decides what the response holds. The result element name is also
     * used by loginWebUserAndRetrieveDataGA; since the operation name defaults to the Java method
     * name, the two remain separate operations.
     */
    @WebMethod
    @WebResult(name = "loginWebUserAndRetrieveData")
    public LAResponseDTO loginWebUserAndRetrieveData(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") String webUserLoginName,
            @WebParam(name = "arg3") String webUserPassword,
            @WebParam(name = "arg4") String deviceID) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.loginWebUserAndRetrieveData(appVersion,
                webUserLoginName, webUserPassword, deviceID);
    }

    /**
     * The boolean arg4 is only forwarded here; what it changes is up to the facade. None of the
     * other customer retrieve methods take such a flag.
     */
    @WebMethod
    @WebResult(name = "customerRetrieveUIDataLA")
    public LAResponseDTO customerRetrieveUIDataLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID,
            @WebParam(name = "arg4") boolean downloadStockRotation) {
        LinenAssistFacade laFacade = new LinenAssistFacade();

        return laFacade.customerRetrieveUIDataLA(appVersion, webUserID,
                customerID, downloadStockRotation);
    }

    /**
     * Takes the same web user and customer IDs, in the same order, as customerRetrieveUIDataLA,
     * without the flag.
     */
    @WebMethod
    @WebResult(name = "customerRetrieveProductsDataLA")
    public LAResponseDTO customerRetrieveProductsDataLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.customerRetrieveProductsDataLA(appVersion, webUserID,
                customerID);
    }

    /**
     * Same three arguments as the other customer retrieve methods; every linen method returns an
     * LAResponseDTO, so clients read them all through one response type.
     */
    @WebMethod
    @WebResult(name = "customerRetrieveDepartmentDataLA")
    public LAResponseDTO customerRetrieveDepartmentDataLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.customerRetrieveDepartmentDataLA(appVersion,
                webUserID, customerID);
    }

    /**
     * Forwards its arguments in the order it receives them: version, web user, then customer.
     */
    @WebMethod
    @WebResult(name = "customerRetrievePLPDDataLA")
    public LAResponseDTO customerRetrievePLPDDataLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.customerRetrievePLPDDataLA(appVersion, webUserID,
                customerID);
    }

    /**
     * Keyed only by web user, with no customer ID, unlike the customer retrieve methods.
     */
    @WebMethod
    @WebResult(name = "refreshCustomersDataLA")
    public LAResponseDTO refreshCustomersDataLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.refreshCustomersDataLA(appVersion, webUserID);
    }

    /**
     * The client supplies the device info in arg1. The older uploadCountsLA reaches the same
     * facade method but has the facade build the device info instead; webUser and confirmOrders
     * are forwarded unchanged in both.
     */
    @WebMethod
    @WebResult(name = "uploadCountsLAv2")
    public LAResponseDTO uploadCountsLAv2(
            @WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") List<LACountTransactionDTO> countTransactions,
            @WebParam(name = "arg3") long webUser,
            @WebParam(name = "arg4") boolean confirmOrders) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.uploadCountsLA(mobileDeviceInfo, countTransactions,
                webUser, confirmOrders);
    }

    /**
     * Device info comes from the client here; uploadScansLA calls the same facade method with
     * device info built on the server.
     */
    @WebMethod
    @WebResult(name = "uploadScansLAv2")
    public LAResponseDTO uploadScansLAv2(
            @WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") List<LAScanTransactionDTO> scanTransactions) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.uploadScansLA(mobileDeviceInfo, scanTransactions);
    }

    /**
     * Pairs with uploadOccLevelsLA: same facade method, differing only in who supplies the device
     * info.
     */
    @WebMethod
    @WebResult(name = "uploadOccLevelsLAv2")
    public LAResponseDTO uploadOccLevelsLAv2(
            @WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") List<LAOccupancyLevelsTransactionDTO> olTransactions) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.uploadOccLevelsLA(mobileDeviceInfo, olTransactions);

    }

    /**
     * Pairs with uploadProdSeqChgsLA in the same way as the other v2 uploads.
     */
    @WebMethod
    @WebResult(name = "uploadProdSeqChgsLAv2")
    public LAResponseDTO uploadProdSeqChgsLAv2(
            @WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") List<LAProductSeqChangesTransactionDTO> pscTransactions) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.uploadProdSeqChgsLA(mobileDeviceInfo, pscTransactions);
    }

    /**
     * Takes the app version string in arg1 where the v2 method takes device info, so the device
     * info the facade needs is built by the facade before the upload.
     */
    @WebMethod
    @WebResult(name = "uploadCountsLA")
    public LAResponseDTO uploadCountsLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") List<LACountTransactionDTO> countTransactions,
            @WebParam(name = "arg3") long webUser,
            @WebParam(name = "arg4") boolean confirmOrders) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        // Must run before the upload call below, which takes this object as its first argument.
        DTOMobileDeviceInfo mobileDeviceInfo = laFacade
                .createMobileDeviceInfo();
        return laFacade.uploadCountsLA(mobileDeviceInfo, countTransactions,
                webUser, confirmOrders);
    }

    /**
     * Same pattern as uploadCountsLA: build device info first, then upload the scans with it.
     */
    @WebMethod
    @WebResult(name = "uploadScansLA")
    public LAResponseDTO uploadScansLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") List<LAScanTransactionDTO> scanTransactions) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        // Built on the server because this signature gives the client no way to send device info.
        DTOMobileDeviceInfo mobileDeviceInfo = laFacade
                .createMobileDeviceInfo();
        return laFacade.uploadScansLA(mobileDeviceInfo, scanTransactions);
    }

    /**
     * Older form of uploadOccLevelsLAv2; only the source of the device info differs.
     */
    @WebMethod
    @WebResult(name = "uploadOccLevelsLA")
    public LAResponseDTO uploadOccLevelsLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") List<LAOccupancyLevelsTransactionDTO> olTransactions) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        DTOMobileDeviceInfo mobileDeviceInfo = laFacade
                .createMobileDeviceInfo();
        return laFacade.uploadOccLevelsLA(mobileDeviceInfo, olTransactions);

    }

    /**
     * Older form of uploadProdSeqChgsLAv2, following the same build-then-upload order.
     */
    @WebMethod
    @WebResult(name = "uploadProdSeqChgsLA")
    public LAResponseDTO uploadProdSeqChgsLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") List<LAProductSeqChangesTransactionDTO> pscTransactions) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        DTOMobileDeviceInfo mobileDeviceInfo = laFacade
                .createMobileDeviceInfo();
        return laFacade.uploadProdSeqChgsLA(mobileDeviceInfo, pscTransactions);
    }

    /**
     * Takes version, web user and customer from the client in the same arg order as the other
     * customer retrieve methods.
     */
    @WebMethod
    @WebResult(name = "customerRetrieveReplSchedDataLA")
    public LAResponseDTO customerRetrieveReplSchedDataLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.customerRetrieveReplSchedDataLA(appVersion,
                customerID, webUserID);
    }

    /**
     * Forwards version, web user and customer in the order received.
     */
    @WebMethod
    @WebResult(name = "customerRetrieveDeliveryDataLA")
    public LAResponseDTO customerRetrieveDeliveryDataLA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID) {
        LinenAssistFacade laFacade = new LinenAssistFacade();
        return laFacade.customerRetrieveDeliveryDataLA(appVersion,
                webUserID, customerID);
    }

    @Unsecured
    @WebMethod
    @WebResult(name = "loginWebUserAndRetrieveData")
    public GAResponseDTO loginWebUserAndRetrieveDataGA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") String webUserLoginName,
            @WebParam(name = "arg3") String webUserPassword,
            @WebParam(name = "arg4") String deviceID) {
        GarmentAssistFacade gaFacade = new GarmentAssistFacade();
        return gaFacade.loginWebUserAndRetrieveDataGA(appVersion,
                webUserLoginName, webUserPassword, deviceID);
    }

    /**
     * Keyed only by web user, as its linen counterpart refreshCustomersDataLA is.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "refreshCustomersDataGA")
    public GAResponseDTO refreshCustomersDataGA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID) {
        GarmentAssistFacade gaFacade = new GarmentAssistFacade();
        return gaFacade.refreshCustomersDataGA(appVersion, webUserID);
    }

    /**
     * Same arguments as the linen products method, answered by the garment facade.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "customerRetrieveProductsDataGA")
    public GAResponseDTO customerRetrieveProductsDataGA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID) {
        GarmentAssistFacade gaFacade = new GarmentAssistFacade();
        return gaFacade.customerRetrieveProductsDataGA(appVersion,
                webUserID, customerID);
    }

    /**
     * Takes no flag, unlike customerRetrieveUIDataLA; just version, web user and customer.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "customerRetrieveUIDataGA")
    public GAResponseDTO customerRetrieveUIDataGA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID) {
        GarmentAssistFacade gaFacade = new GarmentAssistFacade();
        return gaFacade.customerRetrieveUIDataGA(appVersion, webUserID,
                customerID);
    }

    /**
     * Passes the app version to the facade with the scans; no device info object is built here,
     * unlike the older linen scan upload.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "uploadScansGA")
    public GAResponseDTO uploadScansGA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") List<GAScanTransactionDTO> scanTransactions) {
        GarmentAssistFacade gaFacade = new GarmentAssistFacade();
        return gaFacade.uploadScansGA(appVersion, scanTransactions);

    }

    /**
     * Same argument shape as the other garment customer retrieve methods.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "customerRetrieveLockerDataGA")
    public GAResponseDTO customerRetrieveLockerDataGA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") long customerID) {
        GarmentAssistFacade gaFacade = new GarmentAssistFacade();
        return gaFacade.customerRetrieveLockerDataGA(appVersion, webUserID,
                customerID);
    }

    /**
     * Uses the same five identity arguments as downloadAllData, with the list of downloaded routes
     * as arg6; the facade receives them in that order.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "markRoutesAsExportedToPDAResponse")
    public String markRoutesAsExportedToPDA(
            @WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") String mobileUser,
            @WebParam(name = "arg3") String password,
            @WebParam(name = "arg4") String plantCode,
            @WebParam(name = "arg5") String mobileDeviceCode,
            @WebParam(name = "arg6") List<RouteDownloadedDTO> routesList) {
        RouteAssistFacade raFacade = new RouteAssistFacade();
        return raFacade.markRoutesAsExportedToPDA(appVersion, mobileUser,
                password, plantCode, mobileDeviceCode, routesList);
    }

    /**
     * Shares the result element name testConnectionResponse with testConnection but is answered by
     * the tag facade instead of the helper.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "testConnectionResponse")
    public String testConnectionSITagApp() {
        SiTagFacade siTag = new SiTagFacade();
        return siTag.testConnectionSITagApp();
    }

    /**
     * Same four inputs as the linen and garment logins, but the result is an SIWebUserDTO from the
     * tag facade.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "loginWebUserSI")
    public SIWebUserDTO loginWebUserSI(@WebParam(name = "arg1") String appVersion,
            @WebParam(name = "arg2") String webUserLoginName, @WebParam(name = "arg3") String webUserPassword,
            @WebParam(name = "arg4") String deviceID) {
        SiTagFacade siTag = new SiTagFacade();
        return siTag.loginWebUserSI(appVersion, webUserLoginName, webUserPassword, deviceID);
    }

    /**
     * Argument order differs from the logins: the item code comes first as arg1 and the version as
     * arg3, and the facade receives them in that same order.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "clientItemsSI")
    public SIClientItemDTO retrieveClientItemSI(@WebParam(name = "arg1") String idCode,
            @WebParam(name = "arg2") long webUserID,
            @WebParam(name = "arg3") String versionNumber,
            @WebParam(name = "arg4") String deviceUID) {
        SiTagFacade siTag = new SiTagFacade();
        return siTag.retrieveClientItemSI(idCode, webUserID, versionNumber, deviceUID);
    }

    /**
     * Its result element name differs from those of the other two connection tests.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "testConnectionItemResponse")
    public String testConnectionItemDispApp() {
        ItemDispenseFacade ida = new ItemDispenseFacade();
        return ida.testConnection();
    }
    
    /**
     * The whole sync request comes in one DTO and a web-user DTO comes back from the item-dispense
     * facade.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "synchronizeDataItemResponse")
    public ItemDispenseWebUserDTO synchronizeDataItemDispApp(@WebParam(name = "arg1") ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO) {
        ItemDispenseFacade ida = new ItemDispenseFacade();
        return ida.synchronizeData(itemDispenseDownloadDTO);
    }

    /**
     * From here on, every packing method takes the device info as arg1; login takes nothing else.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "loginPAUserAndRetrieveDataResponse")
    public PALoginResponseDTO loginPAUserAndRetrieveData(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.loginPAUserAndRetrieveData(mobileDeviceInfo);
    }

    /**
     * Request and response are distinct types here, unlike most packing methods below.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "scanPackingNoteResponse")
    public PAPackingNScanResponseDTO scanPackingNote(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAPackingNScanRequestDTO packingNScanRequestDTO) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.scanPackingNote(mobileDeviceInfo, packingNScanRequestDTO);
    }

    /**
     * Request and response share one list type, so the client gets back the facade's version of
     * the list it sent.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "validateWSCodesResponse")
    public PAPackingDepartmentListDTO validatePackingDeptWSCodes(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAPackingDepartmentListDTO paPackingDepartmentListDTO) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.validatePackingDeptWSCodes(mobileDeviceInfo, paPackingDepartmentListDTO);
    }

    /**
     * Same type in and out, passed whole to the packing facade with the device info.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "scanContainerTrackingResponse")
    public PAContainerTrackingDTO scanContainerTracking(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAContainerTrackingDTO paContainerTrackingRequest) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.scanContainerTracking(mobileDeviceInfo, paContainerTrackingRequest);
    }

    /**
     * Takes a packing note DTO and returns one, as produced by the facade.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "getPackingNoteInfoResponse")
    public PAPackingNoteDTO getPackingNoteInfo(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAPackingNoteDTO packingNoteDTO) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.getPackingNoteInfo(mobileDeviceInfo, packingNoteDTO);
    }
    
    /**
     * One DTO type serves as both request and result.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "validateAndProcessUniqueItemResponse")
    public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAUniqueItemPoolValidationAndProcessingDTO paUniqueItemPool) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.validateAndProcessUniqueItemPool(mobileDeviceInfo, paUniqueItemPool);
    }
    
    /**
     * Same type in and out, forwarded with the device info.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "updatePNLDeliveredQtyResponse")
    public PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.updatePNLDeliveredQty(mobileDeviceInfo, updatePnlDeliveredQtyDTO);
    }

    /**
     * The only method here that declares a checked exception; under JAX-WS an exception thrown out
     * of a web method reaches the client as a SOAP fault instead of a normal response.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "updatePackingNoteParkedByResponse")
    public PAPackingNoteDTO updatePackingNoteParkedBy(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAPackingNoteDTO pn) throws Exception {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.updatePackingNoteParkedBy(mobileDeviceInfo, pn);
    }

    /**
     * Reuses the container tracking DTO as its request, the same type scanContainerTracking takes,
     * but returns a separate count type.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "getNumberOfContainersForPackingNoteResponse")
    public PANumberOfContainersDTO getNumberOfContainersForPackingNote(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAContainerTrackingDTO paContainerTrackingRequest) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.getNumberOfContainersForPackingNote(mobileDeviceInfo, paContainerTrackingRequest);
    }
    
    /**
     * Same type in and out; completion is carried out by the facade.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "completePackingNoteResponse")
    public PAProcessPNDTO completePackingNote(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAProcessPNDTO paProcessPNDTO){
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.completePackingNote(mobileDeviceInfo, paProcessPNDTO);
    }

    /**
     * Request and result are both PADeliveryDaysDTO.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "getDeliveryDaysResponse")
    public PADeliveryDaysDTO getDeliveryDays(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PADeliveryDaysDTO paDeliveryDaysRequest){
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.getDeliveryDays(mobileDeviceInfo, paDeliveryDaysRequest);
    }
    
    
    /**
     * The only packing method with three inputs: besides the device info it takes the chosen route
     * control and the system user, passed on in that order.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "getNextPackingNoteResponse")
    public PAPackingNoteDTO getNextPackingNoteAutomatically(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PARouteControlDTO selectedRouteControl, @WebParam(name = "arg3") PASystemUserDTO systemUserDTO) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.getNextPackingNoteAutomatically(mobileDeviceInfo, selectedRouteControl, systemUserDTO);
    }
    
    /**
     * Same list type serves as request and response.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "getRouteControlListResponse")
    public PARouteControlListDTO getRouteControlList(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PARouteControlListDTO paRouteControlListRequest) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.getRouteControlList(mobileDeviceInfo, paRouteControlListRequest);
    }

    /**
     * Its result element has no Response suffix, unlike most other packing methods; request and
     * result share one type.
     */
    @Unsecured
    @WebMethod
    @WebResult(name = "fullyShortUniqueItem")
    public PAFullyShortUniqueItemDTO fullyShortUniqueItem(@WebParam(name = "arg1") DTOMobileDeviceInfo mobileDeviceInfo,
            @WebParam(name = "arg2") PAFullyShortUniqueItemDTO paFullyShortUniqueItemDTO) {
        PackingAssistFacade paFacade = new PackingAssistFacade();
        return paFacade.fullyShortUniqueItem(mobileDeviceInfo, paFullyShortUniqueItemDTO);
    }
}
