/*
 * JAXB binding of one Emblem element inside a sales-note line. Under field access the fields are
 * bound directly: renaming a Java field leaves the XML unchanged, but changing an @XmlElement name
 * changes which element is read. Values pass through as given, with no checks or conversions. Only
 * the optional price and size code have isSet checks, which tell whether a value was supplied.
 */
package obvatia.webservice.generated.xmlbindings.addsalesnoterequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * An emblem to put on the item of a sales-note line.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Emblem implements Serializable {

	/**
	 * Serialized instances carry this version, and Java serialization rejects a stream whose
	 * version differs.
	 */
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "EmblemProductCode")
	private String emblemProductCode;
	@XmlElement(name = "EmblemSizeCode")
	private String emblemSizeCode;
	@XmlElement(name = "EmblemSalesPrice")
	private BigDecimal emblemSalesPrice;
	@XmlElement(name = "PlacementCode")
	private String placementCode;
	/**
	 * AttachmentBy is a BigInteger, so large XML integers fit without overflow, and null marks an
	 * absent element.
	 */
	@XmlElement(name = "AttachmentBy")
	private BigInteger attachmentBy;
	/**
	 * Primitive int, so an absent QtyPerItem element leaves 0, which cannot be told apart from an
	 * explicit 0; it also has no isSet check.
	 */
	@XmlElement(name = "QtyPerItem")
	private int qtyPerItem;
	/**
	 * The lettering can come as one text or as up to three line fields. All four are kept
	 * independently, and none is derived from another.
	 */
	@XmlElement(name = "EmbroideryLettering")
	private String embroideryLettering;
	@XmlElement(name = "EmbroideryLetteringLine1")
	private String embroideryLetteringLine1;
	@XmlElement(name = "EmbroideryLetteringLine2")
	private String embroideryLetteringLine2;
	@XmlElement(name = "EmbroideryLetteringLine3")
	private String embroideryLetteringLine3;

	public String getEmblemProductCode() {
		return emblemProductCode;
	}

	public void setEmblemProductCode(String emblemProductCode) {
		this.emblemProductCode = emblemProductCode;
	}

	public String getEmblemSizeCode() {
		return emblemSizeCode;
	}

	public void setEmblemSizeCode(String emblemSizeCode) {
		this.emblemSizeCode = emblemSizeCode;
	}

	public BigDecimal getEmblemSalesPrice() {
		return emblemSalesPrice;
	}

	public void setEmblemSalesPrice(BigDecimal emblemSalesPrice) {
		this.emblemSalesPrice = emblemSalesPrice;
	}

	public String getPlacementCode() {
		return placementCode;
	}

	public void setPlacementCode(String placementCode) {
		this.placementCode = placementCode;
	}

	public BigInteger getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(BigInteger attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public int getQtyPerItem() {
		return qtyPerItem;
	}

	public void setQtyPerItem(int qtyPerItem) {
		this.qtyPerItem = qtyPerItem;
	}

	public String getEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(String embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	/**
	 * True while the field is non-null, meaning the EmblemSalesPrice element was present or a
	 * setter gave a value; setting null makes it false again.
	 */
	public boolean isSetEmblemSalesPrice() {
		return emblemSalesPrice != null;
	}

	public boolean isSetEmblemSizeCode() {
		return emblemSizeCode != null;
	}
}
