/*
 * Carries two String lists in a DTOMobileResponse: workstation codes to check, and codes found
 * invalid.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * Packing workstation codes to check, and those found invalid.
 */
public class PAPackingDepartmentListDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private List<String> workstationCodes;
	/**
	 * A separate list reference. The bean does not require its entries to also appear in
	 * workstationCodes.
	 */
	private List<String> invalidCodes;

	public List<String> getWorkstationCodes() {
		return workstationCodes;
	}

	public void setWorkstationCodes(List<String> workstationCodes) {
		this.workstationCodes = workstationCodes;
	}

	public List<String> getInvalidCodes() {
		return invalidCodes;
	}

	public void setInvalidCodes(List<String> invalidCodes) {
		this.invalidCodes = invalidCodes;
	}
}
