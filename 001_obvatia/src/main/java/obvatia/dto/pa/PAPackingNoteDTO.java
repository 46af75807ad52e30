/*
 * Describes a packing note by its ID, number, route control, customer and the system user who
 * parked it, with its lines held in a list. It extends DTOMobileResponse, so a note can be
 * returned on its own, and PAPackingNScanResponseDTO also wraps it as its packingNote.
 */
package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * A packing note on the Packing Assistant, with its lines.
 */
public class PAPackingNoteDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long packingNoteID;
	private String number;
	private long routeControlID;
	private long customerID;
	/**
	 * A long that defaults to 0, so an unset value cannot be told apart from an ID of 0.
	 */
	private long parkedBySysUserID;
	/**
	 * The list reference is stored as given and stays null until setLines is called.
	 */
	private List<PAPackingNoteLineDTO> lines;

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getParkedBySysUserID() {
		return parkedBySysUserID;
	}

	public void setParkedBySysUserID(long parkedBySysUserID) {
		this.parkedBySysUserID = parkedBySysUserID;
	}

	public List<PAPackingNoteLineDTO> getLines() {
		return lines;
	}

	public void setLines(List<PAPackingNoteLineDTO> lines) {
		this.lines = lines;
	}
}
