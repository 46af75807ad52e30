/*
 * Serves the bulk packing app for the session's system user. Each packing call reads or changes
 * one packing-note line of a route control and customer through PDMobileApps, then answers with
 * that line's ordered and packed counts. A scanned mat barcode is first resolved to its unique
 * item, and the item's product is used to find the line by route control, customer, product and
 * size. Product-based calls find the line directly instead. Every change to a line is followed by
 * a fresh read of it, so responses show stored values. Mat packing and full packing also put the
 * route control's bulk packing in progress, which completePacking later finishes.
 */
package obvatia.bl.webservices.bpa;

import obvatia.bl.webservices.MobileUserWS;
import obvatia.dal.webservices.PDMobileApps;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.bpa.request.BPAAddReplacementMatRequestDTO;
import obvatia.dto.bpa.request.BPABulkPackingRequestDTO;
import obvatia.dto.bpa.request.BPACompletePackingRequestDTO;
import obvatia.dto.bpa.request.BPADeliveryDayRequestDTO;
import obvatia.dto.bpa.request.BPAFullyPackProductRequestDTO;
import obvatia.dto.bpa.request.BPAProcessScanMatForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAPackingRequestDTO;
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
import obvatia.dto.bpa.response.BPABulkPackingLineDTO;
import obvatia.dto.bpa.response.BPABulkPackingLineReponseDTO;
import obvatia.dto.bpa.response.BPAPackingLineResponseDTO;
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
 * to pack, pack the customers' packing-note lines by scanning mats (in one or two steps), short
 * or return quantities, keep mats in hive (stock room) locations and complete packing.
 */
@Service
public class BulkPackingAssistantMobileWS extends MobileUserWS {

	/** Error code of a scanned mat, container, location or product line that is not found. */
	public static final String ERR_NOT_FOUND = "ERR_BPA_001";
	/** Status of a route control's container that is packed. */
	public static final int CONTAINER_PACKED = 1;

	/**
	 * Supplies the route control lists, and through them the delivery days, so days and lists come
	 * from the same queries.
	 */
	private IPDRouteControl pdRouteControl;
	/**
	 * Holds the bulk packing status: set in progress while lines are packed, completed at the end
	 * and read back for the answer.
	 */
	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	/**
	 * Supplies the products offered for return to a stock room location.
	 */
	private IPDProduct pdProduct;

	/**
	 * The answer comes from the session, not the request: the system user's ID and name, or -1 and
	 * a null name when the session has no user profile.
	 */
	public BPASystemUserResponseDTO login(BPASystemUserRequestDTO request) {
		BPASystemUserResponseDTO response = new BPASystemUserResponseDTO();
		response.setSysUserID(getSysUserID());
		response.setName(getSysUserName());
		return response;
	}

	/**
	 * One-step packing list for the route and business unit. getDeliveryDaysForBPA runs the same
	 * query, so its days match these route controls.
	 */
	public BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO request) throws ServerArchipelException {
		BPARouteControlsResponseDTO response = new BPARouteControlsResponseDTO();
		response.setRouteControls(pdRouteControl.getRouteControlsForBPA(request.getRouteID(), request.getBusinessUnitID()));
		return response;
	}

	/**
	 * Same as getRouteControls but also filtered by the requested packing status, for the two-step
	 * packing screens.
	 */
	public BPARouteControlsResponseDTO getRouteControlsForStepPacking(BPARouteControlRequestDTO request) throws ServerArchipelException {
		BPARouteControlsResponseDTO response = new BPARouteControlsResponseDTO();
		response.setRouteControls(pdRouteControl.getRouteControlsForStepPacking(request.getRouteID(), request.getBusinessUnitID(), request.getPackingStatus()));
		return response;
	}

	/**
	 * Products chosen by the request's supplier number and fabric type.
	 */
	public BPAReturnItemsResponseDTO getProductsForStockRoomLocation(BPAReturnItemsRequestDTO request) throws ServerArchipelException {
		BPAReturnItemsResponseDTO response = new BPAReturnItemsResponseDTO();
		response.setProducts(pdProduct.getProductsForReturn(request.getSupplierNumber(), request.getFabricType()));
		return response;
	}

	/**
	 * Collects the distinct delivery dates of the route controls in ascending order, since the
	 * TreeSet drops duplicates and sorts. For example, route controls dated 300, 100 and 300 give
	 * the days [100, 300]. No route controls give an empty list.
	 */
	private static BPADeliveryDaysResponseDTO deliveryDays(List<BPARouteControlDTO> routeControls) {
		Set<Long> days = new TreeSet<>();
		for (BPARouteControlDTO routeControl : routeControls) {
			days.add(routeControl.getDeliveryDate());
		}
		BPADeliveryDaysResponseDTO response = new BPADeliveryDaysResponseDTO();
		response.setDeliveryDays(new ArrayList<>(days));
		return response;
	}

	/**
	 * Completes packing first and then reads the status back, so the answer carries the status as
	 * stored rather than an assumed one. drivingWithEmpties is passed through unchanged.
	 */
	public BPACompletePackingResponseDTO completePacking(BPACompletePackingRequestDTO request) throws ServerArchipelException {
		pdRouteControlExtraInfo.completePacking(request.getRouteControlID(), request.isDrivingWithEmpties());
		BPACompletePackingResponseDTO response = new BPACompletePackingResponseDTO();
		response.setRouteControlID(request.getRouteControlID());
		response.setPackingStatus(pdRouteControlExtraInfo.getRouteBulkPackingStatus(request.getRouteControlID()));
		return response;
	}

	/**
	 * Distinct delivery days of the one-step packing route controls of the route and business
	 * unit.
	 */
	public BPADeliveryDaysResponseDTO getDeliveryDaysForBPA(BPADeliveryDayRequestDTO request) throws ServerArchipelException {
		return deliveryDays(pdRouteControl.getRouteControlsForBPA(request.getRouteID(), request.getBusinessUnitID()));
	}

	/**
	 * Distinct delivery days of the two-step packing route controls, filtered by the requested
	 * packing status.
	 */
	public BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking(BPADeliveryDayRequestDTO request) throws ServerArchipelException {
		return deliveryDays(pdRouteControl.getRouteControlsForStepPacking(request.getRouteID(), request.getBusinessUnitID(), request.getPackingStatus()));
	}

	/**
	 * The scanned mat is packed on the customer's line of its product.
	 */
	public BPAScanMatResponseDTO scanMat(BPAScanMatRequestDTO request) throws ServerArchipelException, WebServicesException {
		// See packMat. A barcode with no unique item or no matching line fails with ERR_NOT_FOUND
		// as a WebServicesException, before anything is written.
		return packMat(request, new BPAScanMatResponseDTO());
	}

	public BPABulkPackingLineReponseDTO getBulkPackingLogoMats(BPABulkPackingRequestDTO request) throws ServerArchipelException {
		// Lines queried with logoMatsOnly set and openOnly clear.
		return lines(request, true, false);
	}

	public BPABulkPackingLineReponseDTO getBulkPackingLines(BPABulkPackingRequestDTO request) throws ServerArchipelException {
		// Lines queried with both flags clear.
		return lines(request, false, false);
	}

	/** Two-step packing: the lines not yet fully packed. */
	public BPABulkPackingLineReponseDTO getBulkPackingLinesForBPA2(BPABulkPackingRequestDTO request) throws ServerArchipelException {
		// Lines queried with openOnly set.
		return lines(request, false, true);
	}

	/** The scanned logo mat is packed on the customer's line of its product. */
	public BPAScanCustomerLogoMatResponseDTO scanCustomerLogoMat(BPAScanCustomerLogoMatRequestDTO request) throws ServerArchipelException {
		// packMat reports an unknown mat or line as a WebServicesException. This call declares
		// only ServerArchipelException, so it rethrows one carrying the same error code.
		try {
			return packMat(request, new BPAScanCustomerLogoMatResponseDTO());
		} catch (WebServicesException e) {
			throw new ServerArchipelException(e.getErrorCode());
		}
	}

	/** Step one of two-step packing: the line the scanned mat belongs to, nothing packed yet. */
	public BPAScanMatsForPack2ResponseDTO scanMatsForPack2(BPAScanMatsForPack2RequestDTO request) throws ServerArchipelException, WebServicesException {
		// lineOfMat checks the mat and finds its line but records no scan and changes no count.
		// fill copies the line's current ordered and packed counts.
		return fill(new BPAScanMatsForPack2ResponseDTO(), lineOfMat(request));
	}

	/** Step two of two-step packing: the mat is packed. */
	public BPAProcessScanMatForPack2ResponseDTO processScanMatForPack2(BPAProcessScanMatForPack2RequestDTO request) throws ServerArchipelException, WebServicesException {
		// Packs exactly as scanMat does: a scan record, packed count plus one, and packing in
		// progress.
		return packMat(request, new BPAProcessScanMatForPack2ResponseDTO());
	}

	/** The scanned container goes with the route control; packed answers the route control's number of containers. */
	public BPARouteControlContainerResponseDTO scanRouteControlContainer(BPARouteControlContainerRequestDTO request) throws ServerArchipelException {
		long containerID = pdMobileApps().getContainerID(request.getBarcode());
		// A barcode that resolves to no container gives an ID of zero or less and fails before
		// anything is stored.
		if (containerID <= 0) {
			throw new ServerArchipelException(ERR_NOT_FOUND);
		}
		// The container is linked to the route control with status CONTAINER_PACKED and the
		// session user's ID.
		pdMobileApps().storeRouteControlContainer(request.getRouteControlID(), containerID, CONTAINER_PACKED, getSysUserID());
		BPARouteControlContainerResponseDTO response = new BPARouteControlContainerResponseDTO();
		// packed is the number of containers the route control has after this store, not a flag.
		// For example, a third container scanned gives 3.
		response.setPacked(pdMobileApps().countRouteControlContainers(request.getRouteControlID()));
		return response;
	}

	/** The hive (stock room) location scanned. */
	public BPAScanHiveLocationResponsetDTO scanActiveStockLocation(BPAScanHiveLocationRequestDTO request) throws ServerArchipelException {
		// The location row holds the location's ID at [0] and its code at [1]. A null row means no
		// location has that code.
		Object[] location = pdMobileApps().getStockRoomLocation(request.getLocationCode());
		if (location == null) {
			throw new ServerArchipelException(ERR_NOT_FOUND);
		}
		BPAScanHiveLocationResponsetDTO response = new BPAScanHiveLocationResponsetDTO();
		response.setStockRoomLocationID(PDMobileApps.toLong(location[0]));
		response.setLocationCode((String) location[1]);
		return response;
	}

	/** The scanned mat is taken out of its hive location. */
	public BPAScanHiveLocationResponsetDTO unlinkMatFromStockLocation(BPAScanHiveLocationRequestDTO request) throws ServerArchipelException {
		// A null location clears the item's location. Nothing is looked up first, and the answer
		// is empty either way.
		pdMobileApps().setItemLocation(request.getBarcode(), null);
		return new BPAScanHiveLocationResponsetDTO();
	}

	/** The given quantity of the product cannot be packed. */
	public BPAShortageResponseDTO shortProduct(BPAShortageRequestDTO request) throws ServerArchipelException {
		// See shortLine.
		return shortLine(request, new BPAShortageResponseDTO());
	}

	public BPAShortPack2ResponseDTO shortProductForPack2(BPAShortPack2RequestDTO request) throws ServerArchipelException {
		// Same shortage handling as shortProduct, answered with the two-step packing DTO.
		return shortLine(request, new BPAShortPack2ResponseDTO());
	}

	/** The scanned mat is stored in the scanned hive location. */
	public BPAStoreMatResponseDTO storeMat(BPAStoreMatRequestDTO request) throws ServerArchipelException, WebServicesException {
		Object[] location = pdMobileApps().getStockRoomLocation(request.getLocationCode());
		// The location and the mat must both exist before anything is written; either one missing
		// fails with ERR_NOT_FOUND.
		if (location == null || pdMobileApps().getUniqueItem(request.getBarcode()) == null) {
			throw new WebServicesException(ERR_NOT_FOUND);
		}
		pdMobileApps().setItemLocation(request.getBarcode(), PDMobileApps.toLong(location[0]));
		return new BPAStoreMatResponseDTO();
	}

	/** The scanned logo mat becomes the customer's. */
	public BPAScanCustomerLogoMatResponseDTO updateCustomerLogoMatRecords(BPAScanCustomerLogoMatRequestDTO request) throws ServerArchipelException, WebServicesException {
		// A result of zero means no item was assigned, which is reported as ERR_NOT_FOUND.
		if (pdMobileApps().assignItemToCustomer(request.getBarcode(), request.getCustomerID()) == 0) {
			throw new WebServicesException(ERR_NOT_FOUND);
		}
		return new BPAScanCustomerLogoMatResponseDTO();
	}

	/** The product's line is packed with its full ordered quantity. */
	public BPAFullyPackProductResponseDTO fullyPackProduct(BPAFullyPackProductRequestDTO request) throws ServerArchipelException {
		// The line is found by product, not by a scanned mat. A missing line throws a
		// ServerArchipelException.
		Object[] line = lineOfProduct(request);
		pdMobileApps().packFully(PDMobileApps.toLong(line[0]));
		// Marks the route control in progress, as a mat scan does.
		packingInProgress(request.getRouteControlID());
		return fill(new BPAFullyPackProductResponseDTO(), pdMobileApps().getPackingLine(PDMobileApps.toLong(line[0])));
	}

	/** The given quantity of the product goes back to stock: the line is packed that much less. */
	public BPAReturnQtyProductResponseDTO returnQtyProduct(BPAReturnQtyProductRequestDTO request) throws ServerArchipelException, WebServicesException {
		// The quantity is subtracted by adding its negative. For example, packed 5 and quantity 2
		// give packed 3. The route control's packing status is not changed here.
		long lineID = PDMobileApps.toLong(lineOfProduct(request)[0]);
		pdMobileApps().addPacked(lineID, -request.getQuantity());
		return fill(new BPAReturnQtyProductResponseDTO(), pdMobileApps().getPackingLine(lineID));
	}

	/** A mat replacing one of the customer's: ordered and packed on the product's line. */
	public BPAAddReplacementMatResponseDTO addReplacementMat(BPAAddReplacementMatRequestDTO request) throws ServerArchipelException, WebServicesException {
		long lineID = PDMobileApps.toLong(lineOfProduct(request)[0]);
		// A quantity below 1 becomes 1, so a request of 0 or less still adds one mat. For example,
		// quantity 0 raises ordered and packed by 1 each.
		int quantity = Math.max(request.getQuantity(), 1);
		// Ordered and packed rise by the same amount, so the gap between them stays as it was.
		pdMobileApps().addOrdered(lineID, quantity);
		pdMobileApps().addPacked(lineID, quantity);
		return fill(new BPAAddReplacementMatResponseDTO(), pdMobileApps().getPackingLine(lineID));
	}

	/** The scanned mat is taken off the line it was packed on. */
	public BPAUndoMatScanResponseDTO undoMatScan(BPAUndoMatScanRequestDTO request) throws ServerArchipelException, WebServicesException {
		Object[] line = lineOfMat(request);
		// A zero result means no scan of this mat was removed from the line. That fails with
		// ERR_NOT_FOUND and leaves the packed count as it was.
		if (pdMobileApps().removeMatScan(PDMobileApps.toLong(line[0]), request.getBarcode()) == 0) {
			throw new WebServicesException(ERR_NOT_FOUND);
		}
		// Packed is lowered only after a scan record is removed, which keeps the packed count in
		// step with the scans.
		pdMobileApps().addPacked(PDMobileApps.toLong(line[0]), -1);
		return fill(new BPAUndoMatScanResponseDTO(), pdMobileApps().getPackingLine(PDMobileApps.toLong(line[0])));
	}

	/**
	 * Core of single-mat packing. It finds the mat's line, records the scan under the session
	 * user, raises packed by one, marks the route control in progress and reads the line back.
	 * lineOfMat runs first, so an unknown mat leaves no trace. For example, a line with ordered 10
	 * and packed 4 answers ordered 10 and packed 5.
	 */
	private <T extends BPAPackingLineResponseDTO> T packMat(BPAPackingRequestDTO request, T response) throws ServerArchipelException, WebServicesException {
		long lineID = PDMobileApps.toLong(lineOfMat(request)[0]);
		pdMobileApps().createMatScan(lineID, request.getBarcode(), getSysUserID());
		pdMobileApps().addPacked(lineID, 1);
		packingInProgress(request.getRouteControlID());
		return fill(response, pdMobileApps().getPackingLine(lineID));
	}

	/** Packing the route control puts its bulk packing in progress, so that it can be completed. */
	private void packingInProgress(long routeControlID) throws ServerArchipelException {
		// Looks up the route control's bulk packing record for this route control and the session
		// user, then sets that record in progress.
		pdRouteControlExtraInfo.updatePackingStatusInProgress(pdMobileApps().getRouteControlBulkPackingID(routeControlID, getSysUserID()));
	}

	/**
	 * Stores the request quantity as the line's short quantity, then returns the line's counts as
	 * read back.
	 */
	private <T extends BPAPackingLineResponseDTO> T shortLine(BPAPackingRequestDTO request, T response) throws ServerArchipelException {
		long lineID = PDMobileApps.toLong(lineOfProduct(request)[0]);
		pdMobileApps().setShort(lineID, request.getQuantity());
		return fill(response, pdMobileApps().getPackingLine(lineID));
	}

	/** The customer's line on the route control of the scanned mat's product. */
	private Object[] lineOfMat(BPAPackingRequestDTO request) throws ServerArchipelException, WebServicesException {
		// The item row's [1] holds the product ID used to find the line. A null item skips the
		// line lookup, so an unknown mat and a missing line end in the same error.
		Object[] mat = pdMobileApps().getUniqueItem(request.getBarcode());
		Object[] line = mat == null ? null
				: pdMobileApps().getPackingLine(request.getRouteControlID(), request.getCustomerID(), PDMobileApps.toLong(mat[1]), request.getSizeID());
		if (line == null) {
			throw new WebServicesException(ERR_NOT_FOUND);
		}
		return line;
	}

	private Object[] lineOfProduct(BPAPackingRequestDTO request) throws ServerArchipelException {
		// A missing line here is a ServerArchipelException, whereas lineOfMat throws a
		// WebServicesException. Callers declare their exceptions to match.
		Object[] line = pdMobileApps().getPackingLine(request.getRouteControlID(), request.getCustomerID(), request.getProductID(), request.getSizeID());
		if (line == null) {
			throw new ServerArchipelException(ERR_NOT_FOUND);
		}
		return line;
	}

	/**
	 * Line rows hold the line ID at [0], ordered at [4] and packed at [5]. The counts are read as
	 * long and cast to int.
	 */
	private static <T extends BPAPackingLineResponseDTO> T fill(T response, Object[] line) {
		response.setPackingNoteLineID(PDMobileApps.toLong(line[0]));
		response.setOrdered((int) PDMobileApps.toLong(line[4]));
		response.setPacked((int) PDMobileApps.toLong(line[5]));
		return response;
	}

	/**
	 * Builds one DTO per row, in query order. Row positions are [0] line ID, [1] customer, [2]
	 * product, [3] product code, [4] ordered and [5] packed, the same positions fill reads. An
	 * empty result gives an empty list.
	 */
	private BPABulkPackingLineReponseDTO lines(BPABulkPackingRequestDTO request, boolean logoMatsOnly, boolean openOnly) throws ServerArchipelException {
		List<BPABulkPackingLineDTO> lines = new ArrayList<>();
		for (Object[] row : pdMobileApps().getPackingLines(request.getRouteControlID(), request.getCustomerID(), logoMatsOnly, openOnly)) {
			BPABulkPackingLineDTO line = new BPABulkPackingLineDTO();
			line.setPackingNoteLineID(PDMobileApps.toLong(row[0]));
			line.setCustomerID(PDMobileApps.toLong(row[1]));
			line.setProductID(PDMobileApps.toLong(row[2]));
			line.setProductCode((String) row[3]);
			line.setOrdered((int) PDMobileApps.toLong(row[4]));
			line.setPacked((int) PDMobileApps.toLong(row[5]));
			lines.add(line);
		}
		BPABulkPackingLineReponseDTO response = new BPABulkPackingLineReponseDTO();
		response.setLines(lines);
		return response;
	}
}
