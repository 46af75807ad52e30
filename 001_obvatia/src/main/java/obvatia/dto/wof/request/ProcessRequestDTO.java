package obvatia.dto.wof.request;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class ProcessRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList confirmedEmblemList;
	private ArrayList confirmedModificationList;
	private Object generateRequest;
	private Object scanRequest;
	private String secondaryIdCode;
	private String sequenceNumber;
	private long stockReservationPerGradeID;
	private int stockType;
	private long workOrderID;
	private long workOrderLineID;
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

	public Object getGenerateRequest() {
		return generateRequest;
	}

	public void setGenerateRequest(Object generateRequest) {
		this.generateRequest = generateRequest;
	}

	public Object getScanRequest() {
		return scanRequest;
	}

	public void setScanRequest(Object scanRequest) {
		this.scanRequest = scanRequest;
	}

	public String getSecondaryIdCode() {
		return secondaryIdCode;
	}

	public void setSecondaryIdCode(String secondaryIdCode) {
		this.secondaryIdCode = secondaryIdCode;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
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
