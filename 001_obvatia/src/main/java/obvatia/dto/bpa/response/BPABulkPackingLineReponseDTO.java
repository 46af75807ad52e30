/*
 * Mobile response carrying a list of bulk packing lines; the setter keeps the caller's list
 * itself, so later changes to it show here.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * Bulk packing lines of a route control.
 */
public class BPABulkPackingLineReponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private List<BPABulkPackingLineDTO> lines;

	public List<BPABulkPackingLineDTO> getLines() {
		return lines;
	}

	public void setLines(List<BPABulkPackingLineDTO> lines) {
		this.lines = lines;
	}
}
