/*
 * JAXB binding of one SalesNoteLine: product, size, finishing and grade codes, quantity, price,
 * discount and instructions, plus repeated Emblem and Modification children. Fields are bound
 * directly under field access, using the XML names in their annotations. Optional values are
 * reference types that stay null when absent, with isSet methods as null checks. The two child
 * lists start empty and are reached only through their getters.
 */
package obvatia.webservice.generated.xmlbindings.addsalesnoterequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A line of a sales note: product, size, finishing, quantity, price and its emblems and modifications.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SalesNoteLine implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "ProductCode")
	private String productCode;
	@XmlElement(name = "SizeCode")
	private String sizeCode;
	@XmlElement(name = "FinishingMethodCode")
	private String finishingMethodCode;
	@XmlElement(name = "GradeCode")
	private String gradeCode;
	@XmlElement(name = "CodeUniquely")
	private String codeUniquely;
	/**
	 * Quantity is a BigInteger, so it has no fixed upper bound and is null, not 0, when the
	 * element is missing.
	 */
	@XmlElement(name = "Quantity")
	private BigInteger quantity;
	/**
	 * SalesPrice is held as a binary Double, unlike the BigDecimal discount and emblem price, so
	 * combining them needs a conversion first. A price such as 0.1 is stored only approximately.
	 */
	@XmlElement(name = "SalesPrice")
	private Double salesPrice;
	@XmlElement(name = "DiscountPercentage")
	private BigDecimal discountPercentage;
	@XmlElement(name = "SalesEmployee")
	private BigInteger salesEmployee;
	@XmlElement(name = "EmblemTemplateCode")
	private String emblemTemplateCode;
	@XmlElement(name = "Instructions")
	private String instructions;
	/**
	 * Both lists start empty, so a line without Emblem or Modification elements gives empty lists.
	 * The getters return these live lists, and callers change the line by adding to them.
	 */
	@XmlElement(name = "Emblem")
	private List<Emblem> emblems = new ArrayList<>();
	@XmlElement(name = "Modification")
	private List<Modification> modifications = new ArrayList<>();

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public String getCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(String codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public BigInteger getQuantity() {
		return quantity;
	}

	public void setQuantity(BigInteger quantity) {
		this.quantity = quantity;
	}

	public Double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(Double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public BigDecimal getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(BigDecimal discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public BigInteger getSalesEmployee() {
		return salesEmployee;
	}

	public void setSalesEmployee(BigInteger salesEmployee) {
		this.salesEmployee = salesEmployee;
	}

	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}

	public void setEmblemTemplateCode(String emblemTemplateCode) {
		this.emblemTemplateCode = emblemTemplateCode;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public List<Emblem> getEmblems() {
		return emblems;
	}

	public List<Modification> getModifications() {
		return modifications;
	}

	/**
	 * Same null checks as in SalesNote: false both when the element was absent and after a setter
	 * is given null.
	 */
	public boolean isSetDiscountPercentage() {
		return discountPercentage != null;
	}

	public boolean isSetEmblemTemplateCode() {
		return emblemTemplateCode != null;
	}

	public boolean isSetGradeCode() {
		return gradeCode != null;
	}

	public boolean isSetSalesEmployee() {
		return salesEmployee != null;
	}

	public boolean isSetSalesPrice() {
		return salesPrice != null;
	}
}
