/*
 * Serves the truck loading app: a route control is identified by ID, its truck is confirmed by
 * barcode, containers are scanned or merged onto it, and loading is finished or marked ready for
 * transfer. scanIdentifyRoute, getRouteInfo, finishTruckLoading and markReadyForTransfer check the
 * route control through the private getRouteInfo, which turns a missing route into
 * ERR_ROUTE_NOT_FOUND; the other methods pass the ID straight to the data layer. Loading state
 * lives in the route control extra-info row: scanning the right truck creates or updates it,
 * getTruckLoadingInfo reports whether it exists, and finishTruckLoading closes it. Container scans
 * record status CONTAINER_LOADED with the current system user.
 */
package obvatia.bl.webservices.tla;

import obvatia.bl.HelperService;
import obvatia.bl.webservices.MobileUserWS;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dto.tla.TLARouteInfoDTO;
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
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import org.springframework.stereotype.Service;

/**
 * Truck Load Assistant: identifies the route control and its truck, keeps the loading state of the
 * route control and finishes loading.
 */
@Service
public class TruckLoadAssistantMobileWS extends MobileUserWS {

	/** Error code of a route control that does not exist. */
	public static final String ERR_ROUTE_NOT_FOUND = "ERR_TLA_001";
	/** Status of a route control's container that is loaded on the truck. */
	public static final int CONTAINER_LOADED = 2;

	/**
	 * Reads the basic route control info that getRouteInfo returns or rejects when null.
	 */
	private IPDRouteControl pdRouteControl;
	/**
	 * Holds the truck loading state; whether a row exists for a route control is what
	 * getTruckLoadingInfo reports as started.
	 */
	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	/**
	 * Checks a scanned barcode against the truck of a route control.
	 */
	private IPDTruck pdTruck;

	/**
	 * The user comes from the inherited getSysUserID and getSysUserName, not from the request.
	 */
	public TLALoginResponseDTO loginTLAUserAndRetrieveData(TLALoginRequestDTO tlaLoginRequestDTO) throws WebServicesException {
		TLALoginResponseDTO response = new TLALoginResponseDTO();
		response.setSysUserID(getSysUserID());
		response.setName(getSysUserName());
		return response;
	}

	/**
	 * Returns the same route info as getRouteInfo, so a scan of an unknown route control fails
	 * with ERR_ROUTE_NOT_FOUND.
	 */
	public TLAIdentifyRouteResponseDTO scanIdentifyRoute(TLAIdentifyRouteRequestDTO request) throws ServerArchipelException, WebServicesException {
		TLAIdentifyRouteResponseDTO response = new TLAIdentifyRouteResponseDTO();
		response.setRouteInfo(getRouteInfo(request.getRouteControlID()));
		return response;
	}

	public TLARouteInfoResponseDTO getRouteInfo(TLARouteInfoRequestDTO request) throws ServerArchipelException, WebServicesException {
		TLARouteInfoResponseDTO response = new TLARouteInfoResponseDTO();
		response.setRouteInfo(getRouteInfo(request.getRouteControlID()));
		return response;
	}

	/**
	 * Started means an extra-info row exists, which in this class only
	 * scanTruckIdentificationBarcode creates. An unknown route control reads as not started
	 * instead of raising an error.
	 */
	public TLATruckLoadingInfoResponseDTO getTruckLoadingInfo(TLATruckLoadingInfoRequestDTO request) throws ServerArchipelException {
		TLATruckLoadingInfoResponseDTO response = new TLATruckLoadingInfoResponseDTO();
		response.setRouteControlID(request.getRouteControlID());
		response.setLoadingStarted(pdRouteControlExtraInfo.existsRouteControlExtraInfo(request.getRouteControlID()));
		return response;
	}

	/**
	 * Checks the scanned truck against the route control; the right truck starts (or resumes)
	 * loading of the route control.
	 */
	public TLATruckIdentificationResponseDTO scanTruckIdentificationBarcode(TLATruckIdentificationRequestDTO request) throws ServerArchipelException {
		TLATruckIdentificationResponseDTO response = new TLATruckIdentificationResponseDTO();
		long routeControlID = request.getRouteControlID();
		response.setValidTruck(pdTruck.checkBarcodeForTruckOnRouteControl(routeControlID, request.getTruckBarcode()));
		if (response.isValidTruck()) {
			// Rescanning the right truck for a route whose loading already began updates the
			// existing row instead of creating another. A wrong truck leaves the loading state
			// untouched.
			if (pdRouteControlExtraInfo.existsRouteControlExtraInfo(routeControlID)) {
				pdRouteControlExtraInfo.updateTruckLoadingStatusInProgress(routeControlID);
			} else {
				pdRouteControlExtraInfo.createWithTruckLoadingStatusInProgress(routeControlID);
			}
		}
		return response;
	}

	/**
	 * Whether the scanned code is the truck of the route control.
	 */
	public TLAScanIDResponseDTO scanIDCodeForTruckLoading(TLAScanIDRequestDTO request) throws ServerArchipelException {
		TLAScanIDResponseDTO response = new TLAScanIDResponseDTO();
		// Makes the same check as the truck identification scan, but changes no loading state.
		response.setTruckOfRouteControl(pdTruck.checkBarcodeForTruckOnRouteControl(request.getRouteControlID(), request.getIdCode()));
		return response;
	}

	public TLAFinishTruckLoadingResponseDTO finishTruckLoading(TLAFinishTruckLoadingRequestDTO request) throws ServerArchipelException {
		// The route control is looked up first, so an unknown ID throws before the data layer is
		// called. The ID passed on is the one the route info returns.
		pdRouteControlExtraInfo.finishTruckLoading(getRouteInfo(request.getRouteControlID()).getRouteControlID());
		TLAFinishTruckLoadingResponseDTO response = new TLAFinishTruckLoadingResponseDTO();
		// Always true when no exception was raised.
		response.setFinished(true);
		return response;
	}

	/**
	 * Loads the scanned container of the route control on its truck.
	 */
	public TLAProcessScanResponseDTO processIDCodeForTruckLoading(TLAProcessScanRequestDTO request) throws ServerArchipelException {
		// A result of zero or less counts as no container: the scan is then reported as not
		// processed and nothing is stored.
		long containerID = pdMobileApps().getContainerID(request.getIdCode());
		TLAProcessScanResponseDTO response = new TLAProcessScanResponseDTO();
		response.setProcessed(containerID > 0);
		if (containerID > 0) {
			// Records the container on the route control with status CONTAINER_LOADED and the
			// current system user.
			pdMobileApps().storeRouteControlContainer(request.getRouteControlID(), containerID, CONTAINER_LOADED, getSysUserID());
		}
		return response;
	}

	/**
	 * Puts what the source container holds into the target container, which stays on the route
	 * control in the source's place.
	 */
	public TLAMergeContainersResponseDTO mergeContainers(TLAMergeContainersRequestDTO request) throws ServerArchipelException {
		long sourceID = pdMobileApps().getContainerID(request.getSourceContainerCode());
		long targetID = pdMobileApps().getContainerID(request.getTargetContainerCode());
		TLAMergeContainersResponseDTO response = new TLAMergeContainersResponseDTO();
		// Both codes must resolve to containers and differ. For example, source and target codes
		// that both give ID 7 are refused, so a container is never merged into itself.
		response.setMerged(sourceID > 0 && targetID > 0 && sourceID != targetID);
		if (response.isMerged()) {
			pdMobileApps().mergeContainers(request.getRouteControlID(), sourceID, targetID);
			// The target is then recorded as loaded with the current user, the same way a scanned
			// container is in processIDCodeForTruckLoading.
			pdMobileApps().storeRouteControlContainer(request.getRouteControlID(), targetID, CONTAINER_LOADED, getSysUserID());
		}
		return response;
	}

	/**
	 * The customer served at the stop.
	 */
	public TLAStopDetailsResponseDTO getStopDetails(TLAStopDetailsRequestDTO request) throws ServerArchipelException {
		TLAStopDetailsResponseDTO response = new TLAStopDetailsResponseDTO();
		response.setStopID(request.getStopID());
		// Reads the CUSTOMER_LINK_ID of the STOP row whose STOP_ID is the request's stop.
		response.setCustomerID(HelperService.findIDByCode("STOP", "STOP_ID", "CUSTOMER_LINK_ID", request.getStopID()));
		Object[] customerID = { response.getCustomerID() };
		Object number = HelperService.getObjectByCode("CUSTOMER", "CUSTOMERNUMBER", 1, new String[] { "CUSTOMER_ID" }, customerID);
		Object name = HelperService.getObjectByCode("CUSTOMER", "NAME", 1, new String[] { "CUSTOMER_ID" }, customerID);
		// A missing customer row leaves the number and name null. toString covers a column whose
		// type is not a string.
		response.setCustomerNumber(number == null ? null : number.toString());
		response.setCustomerName(name == null ? null : name.toString());
		return response;
	}

	/**
	 * Marks the loaded route control as ready to be transferred to the driver.
	 */
	public TLAMarkReadyForTransferResponseDTO markReadyForTransfer(TLAMarkReadyForTransferRequestDTO request) throws ServerArchipelException {
		TLAMarkReadyForTransferResponseDTO response = new TLAMarkReadyForTransferResponseDTO();
		// The route control is marked when the data layer returns a positive result. The route
		// control is checked first, so an unknown ID throws instead of answering false.
		response.setMarked(pdMobileApps().markReadyForTransfer(getRouteInfo(request.getRouteControlID()).getRouteControlID()) > 0);
		return response;
	}

	/**
	 * A null from the data layer means there is no such route control, and it becomes
	 * ERR_ROUTE_NOT_FOUND.
	 */
	private TLARouteInfoDTO getRouteInfo(long routeControlID) throws ServerArchipelException {
		TLARouteInfoDTO routeInfo = pdRouteControl.getRouteBasicInfoForTLA(routeControlID);
		if (routeInfo == null) {
			throw new ServerArchipelException(ERR_ROUTE_NOT_FOUND);
		}
		return routeInfo;
	}
}
