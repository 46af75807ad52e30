/*
 * Describes one emblem for fulfilling a work-order line: text descriptions of its look (colours,
 * font, shape, placement), up to three embroidery lettering lines, the product code, requested
 * quantity, and strings for an emblem image and a placement image. It is keyed by
 * workOrderLineEmblemID, the same name and type of key that WorkOrderLineEmblemInfoRequestDTO
 * carries, and also holds a stockReservationPerGradeID like ProcessRequestDTO. Every field is a
 * plain value with a getter and setter and no checks.
 */
package obvatia.dto.wof.response;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class WorkOrderFulfillmentEmblemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Colour, font and placement details are all free-text descriptions rather than codes.
	 */
	private String backgroundColorDescription;
	private String borderColorDescription;
	private String emblemDescription;
	private String emblemFontDescription;
	private String emblemShape;
	/**
	 * The type is an int code whose values are not defined in this class.
	 */
	private int emblemType;
	/**
	 * Three separate lettering lines rather than a list, so at most three lines fit; an unused
	 * line stays null.
	 */
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private String placementDescription;
	private String productCode;
	/**
	 * An int that is 0 when unset; negative values are not rejected here.
	 */
	private int requestedQuantity;
	private long stockReservationPerGradeID;
	private String textColorDescription;
	/**
	 * Same name and long type as the key in WorkOrderLineEmblemInfoRequestDTO, so the value can be
	 * copied across as is.
	 */
	private long workOrderLineEmblemID;

	public String getBackgroundColorDescription() {
		return backgroundColorDescription;
	}

	public void setBackgroundColorDescription(String backgroundColorDescription) {
		this.backgroundColorDescription = backgroundColorDescription;
	}

	public String getBorderColorDescription() {
		return borderColorDescription;
	}

	public void setBorderColorDescription(String borderColorDescription) {
		this.borderColorDescription = borderColorDescription;
	}

	public String getEmblemDescription() {
		return emblemDescription;
	}

	public void setEmblemDescription(String emblemDescription) {
		this.emblemDescription = emblemDescription;
	}

	public String getEmblemFontDescription() {
		return emblemFontDescription;
	}

	public void setEmblemFontDescription(String emblemFontDescription) {
		this.emblemFontDescription = emblemFontDescription;
	}

	public String getEmblemShape() {
		return emblemShape;
	}

	public void setEmblemShape(String emblemShape) {
		this.emblemShape = emblemShape;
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

	public String getPlacementDescription() {
		return placementDescription;
	}

	public void setPlacementDescription(String placementDescription) {
		this.placementDescription = placementDescription;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public int getRequestedQuantity() {
		return requestedQuantity;
	}

	public void setRequestedQuantity(int requestedQuantity) {
		this.requestedQuantity = requestedQuantity;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public String getTextColorDescription() {
		return textColorDescription;
	}

	public void setTextColorDescription(String textColorDescription) {
		this.textColorDescription = textColorDescription;
	}

	public long getWorkOrderLineEmblemID() {
		return workOrderLineEmblemID;
	}

	public void setWorkOrderLineEmblemID(long workOrderLineEmblemID) {
		this.workOrderLineEmblemID = workOrderLineEmblemID;
	}

	/**
	 * The two image fields are declared after the other accessors; both are strings and, like the
	 * rest, null until set.
	 */
	private String emblemImage;
	private String placementImage;

	public String getEmblemImage() {
		return emblemImage;
	}

	public void setEmblemImage(String emblemImage) {
		this.emblemImage = emblemImage;
	}

	public String getPlacementImage() {
		return placementImage;
	}

	public void setPlacementImage(String placementImage) {
		this.placementImage = placementImage;
	}

}
