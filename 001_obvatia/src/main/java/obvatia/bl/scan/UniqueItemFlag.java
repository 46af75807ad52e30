/*
 * Holds one flag placed on an item: the Flag it refers to, a start date, a free-text remark, an
 * item id, a code, a list of descriptions and a few stored markers such as dbFlag, flagType and a
 * timestamp. The three-argument constructor fills only flag, start date and remark; everything
 * else is set through the setters. Two flags are matched by id and item id alone, through the
 * equals overload.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

/**
 * Business object: unique item flag.
 */
public class UniqueItemFlag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Starts as an empty list, so the getter never returns null unless the setter was given null;
	 * the getter hands out the live list and the setter replaces it outright.
	 */
	private List<DescriptionObject> allDescriptions = new ArrayList<>();
	private long uniqueItemID;
	private String freeText;
	private Date startDate;
	private char dbFlag;
	private Flag flag;
	private short flagType;
	private Timestamp timestamp;

	public UniqueItemFlag() {
	}

	public UniqueItemFlag(long id) {
		super(id);
	}

	/** A new flag on an item, active from the start date, with a remark. */
	public UniqueItemFlag(Flag flag, Date startDate, String freeText) {
		this.flag = flag;
		this.startDate = startDate;
		this.freeText = freeText;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public short getFlagType() {
		return flagType;
	}

	public void setFlagType(short flagType) {
		this.flagType = flagType;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Takes a UniqueItemFlag, so it overloads equals(Object) and is chosen only where the
	 * argument's static type is UniqueItemFlag. Code, text and dates are not compared: flags with
	 * id 5 and item id 12 match even when their free texts differ.
	 */
	public boolean equals(UniqueItemFlag uniqueItemFlag) {
		return uniqueItemFlag != null && uniqueItemFlag.getID() == getID() && uniqueItemFlag.uniqueItemID == uniqueItemID;
	}

	public List<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(List<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
