/*
 * One detail row of an access template. It links to its header through maaTemplateHeaderID and,
 * for the element named by internalName, keeps a disable flag, a hide flag, an invoice line type
 * and a decrease adjust percent.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A line of a mobile-app access template: which screen element is hidden or disabled.
 */
public class MAATDetailDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches the maaTemplateHeaderID of a MAATHeaderDTO. MobileDeviceDataDTO sends headers and
	 * details as two flat lists, and the header holds only this id, a code and a description, so
	 * this id is the only link between them.
	 */
	private long maaTemplateHeaderID;
	private String internalName;
	private int invoiceLineType;
	private boolean disable;
	private boolean hide;
	private double decreaseAdjustPercent;

	public long getMaaTemplateHeaderID() {
		return maaTemplateHeaderID;
	}

	public void setMaaTemplateHeaderID(long maaTemplateHeaderID) {
		this.maaTemplateHeaderID = maaTemplateHeaderID;
	}

	public String getInternalName() {
		return internalName;
	}

	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}

	public int getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(int invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public double getDecreaseAdjustPercent() {
		return decreaseAdjustPercent;
	}

	public void setDecreaseAdjustPercent(double decreaseAdjustPercent) {
		this.decreaseAdjustPercent = decreaseAdjustPercent;
	}
}
