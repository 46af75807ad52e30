package obvatia.bl.webservices.bpa;

import obvatia.bl.webservices.MobileUserWS;
import obvatia.bl.webservices.WebUserMobileWS;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.product.IPDProduct;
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
import obvatia.dto.bpa.response.BPARouteControlDTO;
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
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.stereotype.Service;

/**
 * Bulk Packing Assistant: packers of bulk (mat) routes list the delivery days and route controls
 * to pack, the products to return to stock and complete packing of a route control.
 */
@Service
public class BulkPackingAssistantMobileWS extends MobileUserWS {

	private IPDRouteControl pdRouteControl;
	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	private IPDProduct pdProduct;

	public BPASystemUserResponseDTO login(BPASystemUserRequestDTO request) {
		BPASystemUserResponseDTO response = new BPASystemUserResponseDTO();
		response.setSysUserID(getSysUserID());
		response.setName(getSysUserName());
		return response;
	}

	public BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO request) throws ServerArchipelException {
		BPARouteControlsResponseDTO response = new BPARouteControlsResponseDTO();
		response.setRouteControls(pdRouteControl.getRouteControlsForBPA(request.getRouteID(), request.getBusinessUnitID()));
		return response;
	}

	public BPARouteControlsResponseDTO getRouteControlsForStepPacking(BPARouteControlRequestDTO request) throws ServerArchipelException {
		BPARouteControlsResponseDTO response = new BPARouteControlsResponseDTO();
		response.setRouteControls(pdRouteControl.getRouteControlsForStepPacking(request.getRouteID(), request.getBusinessUnitID(), request.getPackingStatus()));
		return response;
	}

	public BPAReturnItemsResponseDTO getProductsForStockRoomLocation(BPAReturnItemsRequestDTO request) throws ServerArchipelException {
		BPAReturnItemsResponseDTO response = new BPAReturnItemsResponseDTO();
		response.setProducts(pdProduct.getProductsForReturn(request.getSupplierNumber(), request.getFabricType()));
		return response;
	}

	private static BPADeliveryDaysResponseDTO deliveryDays(List<BPARouteControlDTO> routeControls) {
		Set<Long> days = new TreeSet<>();
		for (BPARouteControlDTO routeControl : routeControls) {
			days.add(routeControl.getDeliveryDate());
		}
		BPADeliveryDaysResponseDTO response = new BPADeliveryDaysResponseDTO();
		response.setDeliveryDays(new ArrayList<>(days));
		return response;
	}

	public BPACompletePackingResponseDTO completePacking(BPACompletePackingRequestDTO request) throws ServerArchipelException {
		pdRouteControlExtraInfo.completePacking(request.getRouteControlID(), request.isDrivingWithEmpties());
		BPACompletePackingResponseDTO response = new BPACompletePackingResponseDTO();
		response.setRouteControlID(request.getRouteControlID());
		response.setPackingStatus(pdRouteControlExtraInfo.getRouteBulkPackingStatus(request.getRouteControlID()));
		return response;
	}

	public BPADeliveryDaysResponseDTO getDeliveryDaysForBPA(BPADeliveryDayRequestDTO request) throws ServerArchipelException {
		return deliveryDays(pdRouteControl.getRouteControlsForBPA(request.getRouteID(), request.getBusinessUnitID()));
	}

	public BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking(BPADeliveryDayRequestDTO request) throws ServerArchipelException {
		return deliveryDays(pdRouteControl.getRouteControlsForStepPacking(request.getRouteID(), request.getBusinessUnitID(), request.getPackingStatus()));
	}

	public BPAScanMatResponseDTO scanMat(BPAScanMatRequestDTO scanMatRequestDTO) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public BPABulkPackingLineReponseDTO getBulkPackingLogoMats(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPABulkPackingLineReponseDTO getBulkPackingLines(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPABulkPackingLineReponseDTO getBulkPackingLinesForBPA2(BPABulkPackingRequestDTO bulkPackingRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPAScanCustomerLogoMatResponseDTO scanCustomerLogoMat(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPAScanMatsForPack2ResponseDTO scanMatsForPack2(BPAScanMatsForPack2RequestDTO bpaScanMatsForPack2RequestDTO) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public BPARouteControlContainerResponseDTO scanRouteControlContainer(BPARouteControlContainerRequestDTO bpaRouteControlContainerRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPAScanHiveLocationResponsetDTO scanActiveStockLocation(BPAScanHiveLocationRequestDTO bpaScanHiveLocationRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPAScanHiveLocationResponsetDTO unlinkMatFromStockLocation(BPAScanHiveLocationRequestDTO bpaScanHiveLocationRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPAShortageResponseDTO shortProduct(BPAShortageRequestDTO shortageRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPAShortPack2ResponseDTO shortProductForPack2(BPAShortPack2RequestDTO shortageRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPAStoreMatResponseDTO storeMat(BPAStoreMatRequestDTO storeMatRequestDTO) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public BPAScanCustomerLogoMatResponseDTO updateCustomerLogoMatRecords(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public BPAFullyPackProductResponseDTO fullyPackProduct(BPAFullyPackProductRequestDTO bpaFullyPackProductRequestDTO) throws ServerArchipelException {
		throw WebUserMobileWS.notAvailableOnServer();
	}

	public BPAReturnQtyProductResponseDTO returnQtyProduct(BPAReturnQtyProductRequestDTO returnQtyProductRequestDTO) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public BPAAddReplacementMatResponseDTO addReplacementMat(BPAAddReplacementMatRequestDTO addMatReplacementRequest) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public BPAUndoMatScanResponseDTO undoMatScan(BPAUndoMatScanRequestDTO undoMatScanRequest) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public BPAProcessScanMatForPack2ResponseDTO processScanMatForPack2(BPAProcessScanMatForPack2RequestDTO bpaProcessScanMatForPack2RequestDTO) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}
}
