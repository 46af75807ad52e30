/*
 * Business object for one line of an emblem template. Each line records which product in which
 * size is put on a garment, where it goes, how many go on each garment, its type and attachment
 * codes, and up to three lines of embroidered lettering. It also links back to its template and to
 * its own price record. Every setter is a plain assignment, so any value, including null, is
 * stored unchecked.
 */
package obvatia.bl.garment;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObjectDesc;

/**
 * EmblemTemplateLine business object.
 */
public class EmblemTemplateLine extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * Unset fields keep their Java defaults: references are null, the int codes and qtyPerGarment
	 * are 0, and embroideryLettering is false.
	 */
	public EmblemTemplateLine() {
	}

	/**
	 * Builds an instance for an existing id, which is handed to the superclass.
	 */
	public EmblemTemplateLine(long id) {
		super(id);
	}

	/**
	 * attachmentBy and emblemType are plain int codes, and nothing in this class limits them to a
	 * range.
	 */
	private int attachmentBy;
	private String description2;
	private EmblemTemplate emblemTemplate;
	private int emblemType;
	/**
	 * The three lettering lines are independent of the embroideryLettering flag. Setting text does
	 * not turn the flag on, and clearing the flag does not blank the text.
	 */
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private Placement placement;
	/**
	 * This line and EmblemTemplateLinePrice point at each other, but neither setter updates the
	 * other side, so a caller linking the two must set both.
	 */
	private EmblemTemplateLinePrice price;
	private Product product;
	private int qtyPerGarment;
	private SizeDefinition sizeDefinition;
	private boolean embroideryLettering;

	public int getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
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

	public Placement getPlacement() {
		return placement;
	}

	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public EmblemTemplateLinePrice getPrice() {
		return price;
	}

	public void setPrice(EmblemTemplateLinePrice price) {
		this.price = price;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyPerGarment() {
		return qtyPerGarment;
	}

	public void setQtyPerGarment(int qtyPerGarment) {
		this.qtyPerGarment = qtyPerGarment;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	/**
	 * styleCode is another bare int code that reads 0 until it is set.
	 */
	private int styleCode;

	public int getStyleCode() {
		return styleCode;
	}

	public void setStyleCode(int styleCode) {
		this.styleCode = styleCode;
	}

}
