/*
 * Serves the Packing Assistant device calls, each working on the caller's mobile login session.
 * Login answers the session's user and the printing setup of the session's workstation. Route
 * controls are listed by route, and their delivery dates are gathered from the same list. A packer
 * scans or is given a packing note, and its lines are loaded through getPackingNoteInfo.
 * Containers, packed quantities, unique items, shorts and parking are then written per packing
 * note or line. Lookups that find nothing are reported as a WebServicesException carrying one of
 * the ERR_PA codes.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.webservices.MobileUserWS;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.webservices.PDMobileApps;
import obvatia.dto.DTOMobileDeviceInfo;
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
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.stereotype.Service;

/**
 * Packing Assistant: packers on a mobile device list route controls, open packing notes and
 * complete packing, in the session of their mobile login.
 */
@Service
public class PackingAssistantMobileWS extends MobileUserWS {

	/** Error code of a scanned packing-note number that is not found. */
	public static final String ERR_PACKINGNOTE_NOT_FOUND = "ERR_PA_001";
	/** Error code of a scanned container code that is not found. */
	public static final String ERR_CONTAINER_NOT_FOUND = "ERR_PA_002";
	/** Error code of a packing-note line that is not found. */
	public static final String ERR_LINE_NOT_FOUND = "ERR_PA_003";
	/** Status of a route control's container that is packed. */
	public static final int CONTAINER_PACKED = 1;

	/**
	 * Gives the printing and processing setup of a workstation and checks packing-department
	 * workstation codes.
	 */
	private IPDWorkstation pdWorkstation;
	private IPDRouteControl pdRouteControl;
	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	private IPDPackingNoteLine pdPackingNoteLine;

	/**
	 * Builds the answer from the logged-in session alone; mobileDeviceInfo is not read. The
	 * printer comes from the session's workstation code, and the two trailing arguments are passed
	 * as null.
	 */
	public PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo) throws ServerArchipelException, WebServicesException {
		PALoginResponseDTO response = new PALoginResponseDTO();
		PASystemUserDTO user = new PASystemUserDTO();
		user.setSysUserID(getSysUserID());
		user.setName(getSysUserName());
		response.setSystemUser(user);
		response.setPrinter(pdWorkstation.getPrintingAndProcessingInfo(getSession().getWorkstationCode(), null, null));
		return response;
	}

	public PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingDepartmentListDTO packingDepartmentListDTO)
			throws ServerArchipelException, WebServicesException {
		// Collects each code that fails the workstation check. The list is set even when no codes
		// were sent, so the caller gets an empty list rather than null.
		List<String> invalid = new ArrayList<>();
		if (packingDepartmentListDTO.getWorkstationCodes() != null) {
			for (String code : packingDepartmentListDTO.getWorkstationCodes()) {
				if (!pdWorkstation.isWorkstationCodeValid(code)) {
					invalid.add(code);
				}
			}
		}
		packingDepartmentListDTO.setInvalidCodes(invalid);
		return packingDepartmentListDTO;
	}

	/**
	 * Fills the route controls into the request object and returns that same object.
	 */
	public PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO request) throws ServerArchipelException, WebServicesException {
		request.setRouteControls(pdRouteControl.getRouteControlListForPA(request.getRouteID(), request.getExportedDaysInAdvance()));
		return request;
	}

	/**
	 * Reads the lines by customer, packing-note ID and number, and returns the same DTO with its
	 * lines set. Both scanPackingNote and getNextPackingNoteAutomatically finish through here.
	 */
	public PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO) throws ServerArchipelException, WebServicesException {
		packingNoteDTO.setLines(pdPackingNoteLine.getPackingNoteLinesForPASA(packingNoteDTO.getCustomerID(), packingNoteDTO.getPackingNoteID(),
				packingNoteDTO.getNumber()));
		return packingNoteDTO;
	}

	/**
	 * Completes packing of the packing note's route control.
	 */
	public PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO) throws ServerArchipelException, WebServicesException {
		// The route control is taken from the request; the driving-with-empties flag is passed
		// through unchanged.
		pdRouteControlExtraInfo.completePacking(paProcessPNDTO.getRouteControlID(), paProcessPNDTO.isDrivingWithEmpties());
		return paProcessPNDTO;
	}

	/**
	 * The packing note with the scanned number, with its lines.
	 */
	public PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNScanRequestDTO packingNScanRequestDTO)
			throws ServerArchipelException, WebServicesException {
		// The scanned text is trimmed and parsed as a number before lookup. For example, " 00123 "
		// looks up 123, while "12A" or a missing number becomes -1.
		long packingNoteID;
		try {
			packingNoteID = HelperService.findIDByCode("PACKINGNOTE", "NOTENUMBER", "PACKINGNOTE_ID", Long.valueOf(packingNScanRequestDTO.getPackingNoteNumber().trim()));
		} catch (NumberFormatException | NullPointerException e) {
			packingNoteID = -1;
		}
		// This also covers a lookup that matched no packing note, so every failure gives
		// ERR_PA_001.
		if (packingNoteID <= 0) {
			throw new WebServicesException(ERR_PACKINGNOTE_NOT_FOUND);
		}
		PAPackingNoteDTO packingNote = new PAPackingNoteDTO();
		packingNote.setPackingNoteID(packingNoteID);
		// Keeps the trimmed scan text, so leading zeros stay as scanned.
		packingNote.setNumber(packingNScanRequestDTO.getPackingNoteNumber().trim());
		// Customer and route control are both read from the packing note row; a null column gives
		// -1.
		packingNote.setCustomerID(idOf("CUSTOMER_ID", packingNoteID));
		packingNote.setRouteControlID(idOf("ROUTECONTROL_ID", packingNoteID));
		PAPackingNScanResponseDTO response = new PAPackingNScanResponseDTO();
		response.setPackingNote(getPackingNoteInfo(mobileDeviceInfo, packingNote));
		return response;
	}

	/**
	 * Reads one column of the packing note row found by its ID. A null value becomes -1, and any
	 * non-null value must be a Number.
	 */
	private static long idOf(String column, long packingNoteID) throws ServerArchipelException {
		Object id = HelperService.getObjectByCode("PACKINGNOTE", column, 1, new String[] { "PACKINGNOTE_ID" }, new Object[] { packingNoteID });
		return id == null ? -1 : ((Number) id).longValue();
	}

	/**
	 * Puts the scanned container on the packing note and on its route control.
	 */
	public PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO request)
			throws ServerArchipelException, WebServicesException {
		// A code that resolves to no positive ID stops the call before anything is linked.
		long containerID = pdMobileApps().getContainerID(request.getContainerCode());
		if (containerID <= 0) {
			throw new WebServicesException(ERR_CONTAINER_NOT_FOUND);
		}
		// The container always goes onto the packing note. It is stored on the route control, with
		// status CONTAINER_PACKED, only when a positive route control ID was sent.
		pdMobileApps().linkContainerToPackingNote(request.getPackingNoteID(), containerID, getSysUserID());
		if (request.getRouteControlID() > 0) {
			pdMobileApps().storeRouteControlContainer(request.getRouteControlID(), containerID, CONTAINER_PACKED, getSysUserID());
		}
		return request;
	}

	public PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo, PAUpdatePNLDeliveredQtyDTO request)
			throws ServerArchipelException, WebServicesException {
		// The || short-circuits, so a negative quantity is rejected before any write. Zero is
		// allowed. An update that touched no rows means the line does not exist.
		if (request.getDeliveredQty() < 0 || pdMobileApps().setPacked(request.getPackingNoteLineID(), request.getDeliveredQty()) == 0) {
			throw new WebServicesException(ERR_LINE_NOT_FOUND);
		}
		return request;
	}

	/**
	 * Validates the scanned pool item against the packing-note line (a pool item of the line's
	 * product) and packs it on the line.
	 */
	public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo,
			PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) throws ServerArchipelException, WebServicesException {
		// A missing line is an error, but a missing item only makes the result invalid. The item
		// is valid when item[2] is 1 and item[1] equals line[2]; only then is one unit added to
		// the line's packed quantity.
		Object[] item = pdMobileApps().getUniqueItem(uniqueItemPool.getIdCode());
		Object[] line = pdMobileApps().getPackingLine(uniqueItemPool.getPackingNoteLineID());
		if (line == null) {
			throw new WebServicesException(ERR_LINE_NOT_FOUND);
		}
		uniqueItemPool.setValid(item != null && PDMobileApps.toLong(item[2]) == 1 && PDMobileApps.toLong(item[1]) == PDMobileApps.toLong(line[2]));
		if (uniqueItemPool.isValid()) {
			pdMobileApps().addPacked(uniqueItemPool.getPackingNoteLineID(), 1);
		}
		return uniqueItemPool;
	}

	/**
	 * Parks the packing note for the given user (none: unparks it).
	 */
	public PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn) throws ServerArchipelException, WebServicesException {
		// A positive user ID parks the note for that user, and zero or less passes null to unpark
		// it. When no row is updated the note is reported as not found.
		if (pdMobileApps().parkPackingNote(pn.getPackingNoteID(), pn.getParkedBySysUserID() > 0 ? Long.valueOf(pn.getParkedBySysUserID()) : null) == 0) {
			throw new WebServicesException(ERR_PACKINGNOTE_NOT_FOUND);
		}
		return pn;
	}

	public PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO request)
			throws ServerArchipelException, WebServicesException {
		PANumberOfContainersDTO response = new PANumberOfContainersDTO();
		response.setPackingNoteID(request.getPackingNoteID());
		// Echoes the packing note ID alongside the container count.
		response.setNumberOfContainers(Main.getBean(PDMobileApps.class).countContainersOfPackingNote(request.getPackingNoteID()));
		return response;
	}

	/**
	 * The delivery dates of the route's route controls that can be packed.
	 */
	public PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO request) throws ServerArchipelException, WebServicesException {
		// A TreeSet drops repeated dates and sorts them ascending; for example, route controls
		// dated 5, 3 and 5 give [3, 5].
		Set<Long> days = new TreeSet<>();
		for (PARouteControlDTO routeControl : pdRouteControl.getRouteControlListForPA(request.getRouteID(), request.getExportedDaysInAdvance())) {
			days.add(routeControl.getDeliveryDate());
		}
		request.setDeliveryDays(new ArrayList<>(days));
		return request;
	}

	/**
	 * The route control's next packing note still to pack (loading order: last stop first), parked
	 * for the user, with its lines.
	 */
	@AbsTransactional(doCommit = true, throwToCaller = WebServicesException.class)
	public PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlDTO selectedRouteControl,
			PASystemUserDTO systemUser) throws ServerArchipelException, WebServicesException {
		// Row columns are 0 for the packing note ID, 1 for its number and 2 for its customer.
		// Having no next note gives ERR_PA_001.
		Object[] next = pdMobileApps().getNextPackingNote(selectedRouteControl.getRouteControlID(), systemUser.getSysUserID());
		if (next == null) {
			throw new WebServicesException(ERR_PACKINGNOTE_NOT_FOUND);
		}
		PAPackingNoteDTO packingNote = new PAPackingNoteDTO();
		packingNote.setPackingNoteID(PDMobileApps.toLong(next[0]));
		packingNote.setNumber(String.valueOf(next[1]));
		packingNote.setCustomerID(PDMobileApps.toLong(next[2]));
		packingNote.setRouteControlID(selectedRouteControl.getRouteControlID());
		packingNote.setParkedBySysUserID(systemUser.getSysUserID());
		// Parks the note for the requesting user inside the same committed transaction, before the
		// lines are loaded. The returned DTO therefore already shows it parked by that user.
		pdMobileApps().parkPackingNote(packingNote.getPackingNoteID(), systemUser.getSysUserID());
		return getPackingNoteInfo(mobileDeviceInfo, packingNote);
	}

	/**
	 * Nothing of the line's unique items can be delivered: the whole line is short.
	 */
	public PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo, PAFullyShortUniqueItemDTO request)
			throws ServerArchipelException, WebServicesException {
		// An update that changed no rows means the line was not found.
		if (pdMobileApps().shortFully(request.getPackingNoteLineID()) == 0) {
			throw new WebServicesException(ERR_LINE_NOT_FOUND);
		}
		return request;
	}
}
