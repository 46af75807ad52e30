package obvatia.bl.webservices.pa;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.webservices.MobileUserWS;
import obvatia.bl.webservices.WebUserMobileWS;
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

	private IPDWorkstation pdWorkstation;
	private IPDRouteControl pdRouteControl;
	private IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	private IPDPackingNoteLine pdPackingNoteLine;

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

	public PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO request) throws ServerArchipelException, WebServicesException {
		request.setRouteControls(pdRouteControl.getRouteControlListForPA(request.getRouteID(), request.getExportedDaysInAdvance()));
		return request;
	}

	public PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO) throws ServerArchipelException, WebServicesException {
		packingNoteDTO.setLines(pdPackingNoteLine.getPackingNoteLinesForPASA(packingNoteDTO.getCustomerID(), packingNoteDTO.getPackingNoteID(),
				packingNoteDTO.getNumber()));
		return packingNoteDTO;
	}

	/**
	 * Completes packing of the packing note's route control.
	 */
	public PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO) throws ServerArchipelException, WebServicesException {
		pdRouteControlExtraInfo.completePacking(paProcessPNDTO.getRouteControlID(), paProcessPNDTO.isDrivingWithEmpties());
		return paProcessPNDTO;
	}

	/**
	 * The packing note with the scanned number, with its lines.
	 */
	public PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNScanRequestDTO packingNScanRequestDTO)
			throws ServerArchipelException, WebServicesException {
		long packingNoteID;
		try {
			packingNoteID = HelperService.getIDByCode("PACKINGNOTE", "NOTENUMBER", "PACKINGNOTE_ID", Long.valueOf(packingNScanRequestDTO.getPackingNoteNumber().trim()));
		} catch (NumberFormatException | NullPointerException e) {
			packingNoteID = -1;
		}
		if (packingNoteID <= 0) {
			throw new WebServicesException(ERR_PACKINGNOTE_NOT_FOUND);
		}
		PAPackingNoteDTO packingNote = new PAPackingNoteDTO();
		packingNote.setPackingNoteID(packingNoteID);
		packingNote.setNumber(packingNScanRequestDTO.getPackingNoteNumber().trim());
		packingNote.setCustomerID(idOf("CUSTOMER_ID", packingNoteID));
		packingNote.setRouteControlID(idOf("ROUTECONTROL_ID", packingNoteID));
		PAPackingNScanResponseDTO response = new PAPackingNScanResponseDTO();
		response.setPackingNote(getPackingNoteInfo(mobileDeviceInfo, packingNote));
		return response;
	}

	private static long idOf(String column, long packingNoteID) throws ServerArchipelException {
		Object id = HelperService.getObjectByCode("PACKINGNOTE", column, 1, new String[] { "PACKINGNOTE_ID" }, new Object[] { packingNoteID });
		return id == null ? -1 : ((Number) id).longValue();
	}

	public PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO request) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo, PAUpdatePNLDeliveredQtyDTO request)
			throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo,
			PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO request)
			throws ServerArchipelException, WebServicesException {
		PANumberOfContainersDTO response = new PANumberOfContainersDTO();
		response.setPackingNoteID(request.getPackingNoteID());
		response.setNumberOfContainers(Main.getBean(PDMobileApps.class).countContainersOfPackingNote(request.getPackingNoteID()));
		return response;
	}

	/**
	 * The delivery dates of the route's route controls that can be packed.
	 */
	public PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO request) throws ServerArchipelException, WebServicesException {
		Set<Long> days = new TreeSet<>();
		for (PARouteControlDTO routeControl : pdRouteControl.getRouteControlListForPA(request.getRouteID(), request.getExportedDaysInAdvance())) {
			days.add(routeControl.getDeliveryDate());
		}
		request.setDeliveryDays(new ArrayList<>(days));
		return request;
	}

	public PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlDTO selectedRouteControl,
			PASystemUserDTO systemUser) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}

	public PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo, PAFullyShortUniqueItemDTO request) throws WebServicesException {
		throw WebUserMobileWS.notAvailable();
	}
}
