/*
 * Holds a wearer's data as a bean: a customer link, an active period, names and numbers,
 * employments, a flag with its start time and an e-mail address, each behind a getter and setter
 * without checks. The only logic is validateEmail, which tests a proposed change against the
 * stored address and a simple pattern and returns a code without changing any field. Storing the
 * new address is left to setEmail.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.PersistentObject;

/**
 * Wearer business object.
 */
public class Wearer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public Wearer() {
	}

	public Wearer(long id) {
		super(id);
	}

	private Customer customer;
	private Date dateActive;
	private Date dateInactive;
	private String fullName;
	/**
	 * The list is stored and returned as the same reference, so changes a caller makes to it show
	 * in this object.
	 */
	private List<WearerEmployment> wearerEmployments;
	private long wearerNumber;
	private boolean changeDateInactive;
	private String customerEmployeeNumber;
	private boolean dummyForPool;
	private String emblemName;
	private String firstName;
	private Timestamp flagStartDate;
	private Flag flag;
	private String remark;
	private String searchName;
	/**
	 * Holds the char value 0 until setSex is called, and no set of allowed letters is checked.
	 */
	private char sex;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public List<WearerEmployment> getWearerEmployments() {
		return wearerEmployments;
	}

	public void setWearerEmployments(List<WearerEmployment> wearerEmployments) {
		this.wearerEmployments = wearerEmployments;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public boolean getChangeDateInactive() {
		return changeDateInactive;
	}

	public void setChangeDateInactive(boolean changeDateInactive) {
		this.changeDateInactive = changeDateInactive;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String customerEmployeeNumber) {
		this.customerEmployeeNumber = customerEmployeeNumber;
	}

	public boolean getDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String emblemName) {
		this.emblemName = emblemName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public Timestamp getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(Timestamp flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char sex) {
		this.sex = sex;
	}

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Checks a change of the wearer's e-mail address: 0 when it may be stored, 1 when the old
	 * address given is not the wearer's, 2 when the new one is not an address.
	 */
	public int validateEmail(String oldEmail, String newEmail) {
		// Runs first, so a wrong old address gives 1 even when the new one is also invalid. Only
		// the given old address is trimmed, and a null one counts as empty; the stored value is
		// compared as it is, ignoring case. With no stored address this check is skipped and any
		// old value passes.
		if (email != null && !email.equalsIgnoreCase(oldEmail == null ? "" : oldEmail.trim())) {
			return 1;
		}
		// The trimmed value must consist wholly of one or more characters without @ or whitespace,
		// an @, more such characters, a dot and more such characters. A value with no dot after
		// the @, a space inside or a second @ gives 2, as does null.
		return newEmail != null && newEmail.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? 0 : 2;
	}

	/**
	 * Reads the same field as getDummyForPool.
	 */
	public boolean isDummyForPool() {
		return dummyForPool;
	}

}
