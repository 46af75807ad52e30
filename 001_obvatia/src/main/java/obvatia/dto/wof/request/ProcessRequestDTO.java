/*
 * Request bean gathering what is needed to process one work-order line: the order and line IDs, a
 * stock reservation ID and stock type, a sequence number, the confirmed emblem and modification
 * lists, and two nested requests, one for generating items and one for a scanned item. A secondary
 * ID code can be passed directly or requested through the generateSecondaryIdCode flag. Nothing
 * here makes the nested requests exclusive or required; each is null until set.
 */
package obvatia.dto.wof.request;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class ProcessRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList, so the compiler does not fix the element type and readers must cast each
	 * element they take out.
	 */
	private ArrayList confirmedEmblemList;
	private ArrayList confirmedModificationList;
	private GenerateRequestDTO generateRequest;
	private ScanRequestDTO scanRequest;
	private String secondaryIdCode;
	/**
	 * A long here, while WorkOrderFulfillmentModificationDTO keeps its sequence number as a short;
	 * narrowing 40000 into that field would give -25536.
	 */
	private long sequenceNumber;
	private long stockReservationPerGradeID;
	private int stockType;
	private long workOrderID;
	private long workOrderLineID;
	/**
	 * Defaults to false; it is held independently of secondaryIdCode, so both may be set at once.
	 */
	private boolean generateSecondaryIdCode;

	public ArrayList getConfirmedEmblemList() {
		return confirmedEmblemList;
	}

	public void setConfirmedEmblemList(ArrayList confirmedEmblemList) {
		this.confirmedEmblemList = confirmedEmblemList;
	}

	public ArrayList getConfirmedModificationList() {
		return confirmedModificationList;
	}

	public void setConfirmedModificationList(ArrayList confirmedModificationList) {
		this.confirmedModificationList = confirmedModificationList;
	}

	public GenerateRequestDTO getGenerateRequest() {
		return generateRequest;
	}

	public void setGenerateRequest(GenerateRequestDTO generateRequest) {
		this.generateRequest = generateRequest;
	}

	public ScanRequestDTO getScanRequest() {
		return scanRequest;
	}

	public void setScanRequest(ScanRequestDTO scanRequest) {
		this.scanRequest = scanRequest;
	}

	public String getSecondaryIdCode() {
		return secondaryIdCode;
	}

	public void setSecondaryIdCode(String secondaryIdCode) {
		this.secondaryIdCode = secondaryIdCode;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public int getStockType() {
		return stockType;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public boolean isGenerateSecondaryIdCode() {
		return generateSecondaryIdCode;
	}

	public void setGenerateSecondaryIdCode(boolean generateSecondaryIdCode) {
		this.generateSecondaryIdCode = generateSecondaryIdCode;
	}

}
