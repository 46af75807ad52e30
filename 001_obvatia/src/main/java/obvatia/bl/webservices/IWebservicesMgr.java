/*
 * Declares the operations of the web services manager, grouped by the DTO packages its parameters
 * come from (ra, la, ga, si, id, pa, tla, bpa), plus the path for inbound XML requests. Every
 * method declares throws Exception, so each caller must catch or propagate a checked Exception.
 * The interface holds no state; each call brings everything it needs as arguments, either as loose
 * Strings and IDs or as one request DTO. Because many parameters share a type, arguments swapped
 * by mistake still compile.
 */
package obvatia.bl.webservices;

import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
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

import java.util.List;

/**
 * The web services manager as the mobile web service reaches it over the RMI bridge.
 */
public interface IWebservicesMgr {

	/**
	 * The caller identifies itself by app version, operation name, mobile user, plant code and
	 * device code as plain Strings. The same five leading parameters recur in uploadRouteData,
	 * markRoutesAsExportedToPDA and sendFirebaseTokenFromRA, so a change to that identity touches
	 * all four.
	 */
	MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode) throws Exception;

	/**
	 * Answers with a String rather than a DTO, and the interface sets no rule for an empty or null
	 * transaction list.
	 */
	String uploadRouteData(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<TransactionDTO> transactionList) throws Exception;

	/**
	 * Takes RouteDownloadedDTO entries instead of transactions and, like uploadRouteData, answers
	 * with a String.
	 */
	String markRoutesAsExportedToPDA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<RouteDownloadedDTO> routesList) throws Exception;

	/**
	 * Carries the device identity inside the request object and takes operation name before app
	 * version, the reverse of downloadAllData. Both are Strings, so swapping them goes unnoticed
	 * by the compiler.
	 */
	ContactDataSyncResponse synchronizeContactData(ContactDataSyncRequest request, String operationName, String appVersion) throws Exception;

	/**
	 * Has the same RA identity and route list as markRoutesAsExportedToPDA, plus one trailing
	 * token String.
	 */
	String sendFirebaseTokenFromRA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<RouteDownloadedDTO> routesList, String token) throws Exception;

	/**
	 * The only argument is a primitive long, so there is no null case, and nothing is returned.
	 */
	void updateSentTimeStamp(long routeAssistantSyncID) throws Exception;

	/**
	 * The LAResponseDTO returned here is also the result type of every LA download and upload
	 * below, so one response class serves the whole LA group.
	 */
	LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId) throws Exception;

	/**
	 * downloadStockRotation is the only switch among the LA downloads; the web user and customer
	 * IDs are primitive longs and can't be null.
	 */
	LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation) throws Exception;

	LAResponseDTO downloadCustomerProductDataLA(String appVersion, long webUserID, long customerID) throws Exception;

	/**
	 * Keyed by the customer ID alone, with no web user or app version.
	 */
	LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) throws Exception;

	/**
	 * Keyed by the customer ID alone, like downloadCustomerDepartmentDataLA.
	 */
	LAResponseDTO downloadCustomerPLPDDataLA(long customerID) throws Exception;

	/**
	 * Takes the customer ID before the web user ID, the reverse of downloadUIDataLA; both are
	 * longs, so a swap compiles silently.
	 */
	LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID) throws Exception;

	/**
	 * Keyed by the web user alone.
	 */
	LAResponseDTO refreshCustomerDataLA(long webUserID) throws Exception;

	/**
	 * The only LA upload with a confirmOrder flag; the web user is passed as a long, not as a DTO.
	 */
	LAResponseDTO uploadCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser, boolean confirmOrder) throws Exception;

	/**
	 * Takes a default workstation as a String from the caller instead of a web user ID.
	 */
	LAResponseDTO uploadScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions, String defaultWorkstationLA) throws Exception;

	/**
	 * Takes only the device info and its own transaction list.
	 */
	LAResponseDTO uploadOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions) throws Exception;

	/**
	 * Takes the same pair of arguments as the occupancy-level upload, with its own transaction
	 * type.
	 */
	LAResponseDTO uploadProductSeqChangesTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAProductSeqChangesTransactionDTO> pscTransactions) throws Exception;

	/**
	 * Matches loginWebUserAndRetrieveData parameter for parameter but returns GAResponseDTO, so LA
	 * and GA results can't share handling code.
	 */
	GAResponseDTO loginWebUserAndRetrieveDataGA(String appVersion, String webUserUsername, String password, String deviceId) throws Exception;

	/**
	 * Keyed by the web user alone, like refreshCustomerDataLA.
	 */
	GAResponseDTO refreshCustomerDataGA(long webUserID) throws Exception;

	/**
	 * Has the same parameter list as downloadCustomerProductDataLA, in the same order.
	 */
	GAResponseDTO downloadCustomerProductDataGA(String appVersion, long webUserID, long customerID) throws Exception;

	/**
	 * Unlike downloadUIDataLA, it has no stock-rotation flag.
	 */
	GAResponseDTO downloadUIDataGA(String appVersion, long webUserID, long customerID) throws Exception;

	/**
	 * Unlike the LA scan upload, it takes no DTOMobileDeviceInfo, only the transactions and a
	 * default workstation String.
	 */
	GAResponseDTO uploadScanTransactionsGA(List<GAScanTransactionDTO> scanTransactions, String defaultWorkstationGA) throws Exception;

	/**
	 * Takes app version, web user and customer in the same order as the other GA downloads.
	 */
	GAResponseDTO downloadLockerDataGA(String appVersion, long webUserID, long customerID) throws Exception;

	/**
	 * Returns the web user DTO directly rather than a shared response wrapper.
	 */
	SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID) throws Exception;

	/**
	 * The version number is passed as a String and the web user as a long ID, each from the
	 * caller.
	 */
	SIClientItemDTO retrieveClientItemSI(String idCode, long webUserID, String versionNumber, String deviceUID) throws Exception;

	/**
	 * The only operation typed from the dto.id package; it takes one request object and returns
	 * ItemDispenseWebUserDTO.
	 */
	ItemDispenseWebUserDTO synchronizeDataItemDispense(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO) throws Exception;

	/**
	 * Both types implement Serializable, which RMI needs to pass them by value.
	 * ProcessRequestHelper works with these same types and accepts only the AddSalesNote service
	 * name.
	 */
	WebServiceResponse processWebServiceRequest(WebServiceRequest webServiceRequest) throws Exception;

	/**
	 * ProcessRequestHelper calls a createAndLoadWebServiceSession with the current session and the
	 * request's workstation code, then runs the service in the returned session as a nested
	 * session.
	 */
	Session createAndLoadWebServiceSession(Session session, String wsCode) throws Exception;

	/**
	 * A refusal comes back as false, but a failure can still arrive as the declared Exception, so
	 * callers must handle both.
	 */
	boolean checkCredentialsForAuthentication(String userName, String password) throws Exception;

	/**
	 * Keyed by the customer ID alone, like the other LA customer downloads.
	 */
	LAResponseDTO downloadDeliveryDataLA(long customerID) throws Exception;

	/**
	 * PA methods take DTOMobileDeviceInfo as their first argument; login takes nothing else.
	 */
	PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo) throws Exception;

	/**
	 * Uses separate request and response types, unlike most PA methods that follow.
	 */
	PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNScanRequestDTO packingNScanRequestDTO) throws Exception;

	/**
	 * This method, and likewise scanContainerTracking, getPackingNoteInfo, updatePNLDeliveredQty,
	 * validateAndProcessUniqueItemPool, updatePackingNoteParkedBy, completePackingNote, the PA
	 * getDeliveryDays and getRouteControlList, takes and returns the same DTO type. Whether the
	 * argument object itself comes back is left to the implementation.
	 */
	PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingDepartmentListDTO packingDepartmentListDTO) throws Exception;

	PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest) throws Exception;

	PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO) throws Exception;

	PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo, PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO) throws Exception;

	PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo, PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) throws Exception;

	PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn) throws Exception;

	/**
	 * Takes the same PAContainerTrackingDTO as scanContainerTracking but returns
	 * PANumberOfContainersDTO.
	 */
	PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest) throws Exception;

	PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO) throws Exception;

	/**
	 * Overloaded with the one-argument BPA getDeliveryDays; Java picks the overload by argument
	 * count and types.
	 */
	PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO paDeliveryDaysRequest) throws Exception;

	PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO paRouteControlListRequest) throws Exception;

	/**
	 * The only PA method that takes a route control and a system user besides the device info.
	 */
	PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUser) throws Exception;

	/**
	 * TLA and BPA methods each take one request DTO and return a matching response DTO, with no
	 * separate device-info parameter.
	 */
	TLALoginResponseDTO loginTLAUserAndRetrieveData(TLALoginRequestDTO tlaLoginRequestDTO) throws Exception;

	TLAIdentifyRouteResponseDTO scanIdentifyRoute(TLAIdentifyRouteRequestDTO tlaIdentifyRouteRequestDTO) throws Exception;

	TLARouteInfoResponseDTO getRouteInfo(TLARouteInfoRequestDTO tlaRouteInfoRequestDTO) throws Exception;

	TLATruckLoadingInfoResponseDTO getTruckLoadingInfo(TLATruckLoadingInfoRequestDTO tlaTruckLoadingInfoRequestDTO) throws Exception;

	/**
	 * Scanning and processing an ID code are separate calls with separate types;
	 * processIDCodeForTruckLoading follows.
	 */
	TLAScanIDResponseDTO scanIDCodeForTruckLoading(TLAScanIDRequestDTO tlaScanIDRequestDTO) throws Exception;

	TLAProcessScanResponseDTO processIDCodeForTruckLoading(TLAProcessScanRequestDTO processScanRequestDTO) throws Exception;

	TLAMergeContainersResponseDTO mergeContainers(TLAMergeContainersRequestDTO mergeContainersRequestDTO) throws Exception;

	TLAStopDetailsResponseDTO getStopDetails(TLAStopDetailsRequestDTO tlaStopDetailsRequestDTO) throws Exception;

	TLAFinishTruckLoadingResponseDTO finishTruckLoading(TLAFinishTruckLoadingRequestDTO finishTruckLoadingRequestDTO) throws Exception;

	/**
	 * A TLA method listed at the end of the TLA group, with its own request and response pair.
	 */
	TLATruckIdentificationResponseDTO scanTruckIdentificationBarcode(TLATruckIdentificationRequestDTO tlaTruckIdentificationRequestDTO) throws Exception;

	BPASystemUserResponseDTO loginBPAUserAndRetrieveData(BPASystemUserRequestDTO bpaSystemUserRequestDTO) throws Exception;

	/**
	 * The BPA overload of getDeliveryDays; getDeliveryDaysForStepPacking takes the same request
	 * type and returns the same response type, so only the name tells them apart.
	 */
	BPADeliveryDaysResponseDTO getDeliveryDays(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws Exception;

	BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws Exception;

	/**
	 * getRouteControlsForStepPacking shares this request and response pair, as the two
	 * delivery-day methods do.
	 */
	BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO routeControlRequestDTO) throws Exception;

	BPARouteControlsResponseDTO getRouteControlsForStepPacking(BPARouteControlRequestDTO routeControlRequestDTO) throws Exception;

	BPAScanMatResponseDTO scanMat(BPAScanMatRequestDTO scanMatRequestDTO) throws Exception;

	/**
	 * Three methods share BPABulkPackingRequestDTO and BPABulkPackingLineReponseDTO: this one,
	 * getBulkPackingLogoMats and getBulkPackingLinesForBPA2.
	 */
	BPABulkPackingLineReponseDTO getBulkPackingLines(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws Exception;

	BPABulkPackingLineReponseDTO getBulkPackingLogoMats(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws Exception;

	BPABulkPackingLineReponseDTO getBulkPackingLinesForBPA2(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws Exception;

	/**
	 * updateCustomerLogoMatRecords takes and returns these same two types.
	 */
	BPAScanCustomerLogoMatResponseDTO scanCustomerLogoMat(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws Exception;

	BPAScanMatsForPack2ResponseDTO scanMatsForPack2(BPAScanMatsForPack2RequestDTO bpaScanMatsForPack2RequestDTO) throws Exception;

	BPARouteControlContainerResponseDTO scanRouteControlContainer(BPARouteControlContainerRequestDTO bpaRouteControlContainerRequestDTO) throws Exception;

	/**
	 * unlinkMatFromStockLocation shares this request and response pair.
	 */
	BPAScanHiveLocationResponsetDTO scanActiveStockLocation(BPAScanHiveLocationRequestDTO bpaScanHiveLocationRequestDTO) throws Exception;

	BPAScanHiveLocationResponsetDTO unlinkMatFromStockLocation(BPAScanHiveLocationRequestDTO bpaScanHiveLocationRequestDTO) throws Exception;

	BPAShortageResponseDTO shortProduct(BPAShortageRequestDTO shortageRequestDTO) throws Exception;

	/**
	 * Uses its own Pack2 types rather than the BPAShortage pair of shortProduct.
	 */
	BPAShortPack2ResponseDTO shortProductForPack2(BPAShortPack2RequestDTO shortageRequestDTO) throws Exception;

	BPAStoreMatResponseDTO storeMat(BPAStoreMatRequestDTO storeMatRequestDTO) throws Exception;

	BPAReturnItemsResponseDTO getProductsForStockRoomLocation(BPAReturnItemsRequestDTO returnItemsRequestDTO) throws Exception;

	BPAScanCustomerLogoMatResponseDTO updateCustomerLogoMatRecords(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws Exception;

	BPAFullyPackProductResponseDTO fullyPackProduct(BPAFullyPackProductRequestDTO bpaFullyPackProductRequestDTO) throws Exception;

	BPACompletePackingResponseDTO completePacking(BPACompletePackingRequestDTO bpaCompletePackingRequest) throws Exception;

	BPAReturnQtyProductResponseDTO returnQtyProduct(BPAReturnQtyProductRequestDTO returnQtyProductRequestDTO) throws Exception;

	/**
	 * A PA method with device info first, declared among the BPA methods.
	 */
	PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo, PAFullyShortUniqueItemDTO paFullyShortUniqueItemDTO) throws Exception;

	/**
	 * RA image sync takes one request object, unlike the string-identified RA methods above.
	 */
	DeliveryPointImagesSynchronizeResponse synchronizeDeliveryPointImages(DeliveryPointImagesSynchronizeRequest deliveryPointImagesSynchronizeRequest) throws Exception;

	TLAMarkReadyForTransferResponseDTO markReadyForTransfer(TLAMarkReadyForTransferRequestDTO tlaMarkReadyForTransferRequestDTO) throws Exception;

	/**
	 * RA-typed, taking and returning its own pair of request and response types.
	 */
	LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnit(LoadMatCarryUnitAsExtraUnitRequest loadMatCarryUnitAsExtraUnitRequest) throws Exception;

	BPAAddReplacementMatResponseDTO addReplacementMat(BPAAddReplacementMatRequestDTO addMatReplacementRequest) throws Exception;

	BPAUndoMatScanResponseDTO undoMatScan(BPAUndoMatScanRequestDTO undoMatScanRequest) throws Exception;

	BPAProcessScanMatForPack2ResponseDTO processScanMatForPack2(BPAProcessScanMatForPack2RequestDTO bpaProcessScanMatForPack2RequestDTO) throws Exception;

	/**
	 * Takes no arguments; the interface doesn't say whether the list can be empty or null.
	 */
	List<DTOFirebaseToken> getTokensFromRouteControls() throws Exception;
}
