/*
 * Logs one price update. It names the customer or chain and the product, size definition,
 * finishing method, weighing category, repair type or special charge concerned. It records old and
 * new price, old and new lock date, old and new price index code, the percentage, the adjustment
 * and run types, the start date of the update, an undo date and the AbsLogProcessJobPart involved.
 * The class has setters only.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;

/**
 * Price update history.
 */
public class PriceUpdateHistory extends PersistentObject {

	/**
	 * Every setter stores its argument as given and none derives another field, so callers fill
	 * both the old and the new side of each pair themselves.
	 */
	private AbsLogProcessJobPart absLogProcessJobPart;
	private int adjustmentType;
	private Chain chain;
	private Customer customer;
	private FinishingMethod finishingMethod;
	private Date newLockDate;
	/**
	 * Prices and the percentage are doubles starting at 0.0, so an unset price reads as zero.
	 */
	private double newPrice;
	private String newPriceIndexCode;
	private Date oldLockDate;
	private double oldPrice;
	private String oldPriceIndexCode;
	private double percentage;
	private Product product;
	private RepairType repairType;
	/**
	 * adjustmentType and runType are plain ints whose allowed values this class does not check.
	 */
	private int runType;
	private SizeDefinition sizeDefinition;
	private SpecialCharge specialCharge;
	private Date startDatePriceUpdate;
	private Date undoPriceUpdateForDate;
	private WeighingCategory weighingCategory;

	public PriceUpdateHistory() {
	}

	public PriceUpdateHistory(long id) {
		super(id);
	}

	public void setAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
		this.absLogProcessJobPart = absLogProcessJobPart;
	}

	public void setAdjustmentType(int adjustmentType) {
		this.adjustmentType = adjustmentType;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setNewLockDate(Date newLockDate) {
		this.newLockDate = newLockDate;
	}

	public void setNewPrice(double newPrice) {
		this.newPrice = newPrice;
	}

	public void setNewPriceIndexCode(String newPriceIndexCode) {
		this.newPriceIndexCode = newPriceIndexCode;
	}

	public void setOldLockDate(Date oldLockDate) {
		this.oldLockDate = oldLockDate;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public void setOldPriceIndexCode(String oldPriceIndexCode) {
		this.oldPriceIndexCode = oldPriceIndexCode;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public void setRunType(int runType) {
		this.runType = runType;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}

	public void setStartDatePriceUpdate(Date startDatePriceUpdate) {
		this.startDatePriceUpdate = startDatePriceUpdate;
	}

	public void setUndoPriceUpdateForDate(Date undoPriceUpdateForDate) {
		this.undoPriceUpdateForDate = undoPriceUpdateForDate;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
