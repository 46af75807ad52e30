/*
 * Miscellaneous invoice line that adds an over-amount, a percentage and a flag for generated lines
 * to InvoiceLine. InvoiceManualMaintenance builds its special-charge, minimum-amount and tax lines
 * as this type.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.util.ArrayList;

/**
 * Business object InvoiceLineVarious.
 */
public class InvoiceLineVarious extends InvoiceLine {

	private double overAmount;
	private boolean vertexGeneratedLine;

	public double getOverAmount() {
		return overAmount;
	}

	public void setOverAmount(double overAmount) {
		this.overAmount = overAmount;
	}

	public boolean isVertexGeneratedLine() {
		return vertexGeneratedLine;
	}

	public void setVertexGeneratedLine(boolean vertexGeneratedLine) {
		this.vertexGeneratedLine = vertexGeneratedLine;
	}

	private double percentage;

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
