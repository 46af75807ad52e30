/*
 * Serializable record pairing a contract and customer with a product, size and FM code and a PLPC
 * date range, plus the user and timestamp of the change. It declares no constructor, so Java's
 * default no-argument constructor applies, and each field has only a setter.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Data transfer object: contract product p l p c.
 */
public class DTOContractProductPLPC implements Serializable {

	private static final long serialVersionUID = 1L;
	private String contractCode;
	private String customerName;
	/**
	 * customerNumber is a long here, so an unset value reads 0 rather than null like the String
	 * fields.
	 */
	private long customerNumber;
	private String fmCode;
	private String fmDescription;
	/**
	 * Both PLPC dates are java.util.Date references kept as given, and nothing checks that the end
	 * comes after the start.
	 */
	private Date plpcEndDate;
	private Date plpcStartDate;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String sizeDescription;
	private long systemUserID;
	private Timestamp timestamp;

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setFmCode(String fmCode) {
		this.fmCode = fmCode;
	}

	public void setFmDescription(String fmDescription) {
		this.fmDescription = fmDescription;
	}

	public void setPlpcEndDate(Date plpcEndDate) {
		this.plpcEndDate = plpcEndDate;
	}

	public void setPlpcStartDate(Date plpcStartDate) {
		this.plpcStartDate = plpcStartDate;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
