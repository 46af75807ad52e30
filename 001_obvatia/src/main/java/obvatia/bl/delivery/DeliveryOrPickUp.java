/*
 * Persistent record that ties a stop's delivery or pickup of one article (product, size, finishing
 * method, distribution point, delivery scheme) to its packing-note line and soil-count line. It
 * holds the delivered and returned quantities and two char flags. It also keeps an untyped list of
 * linked records, which isSERInLinkList searches by ID; apart from that search there is no logic.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: delivery or pick up.
 */
public class DeliveryOrPickUp extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private char dbFlag;
	private DeliveryScheme deliveryScheme;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * Raw list whose elements may be PersistentObject instances or Numbers holding IDs;
	 * isSERInLinkList accepts both. The list is stored and returned by reference.
	 */
	private ArrayList linkedStrEvenReturnRecords;
	private PackingNoteLine packingNoteLine;
	private Product product;
	/**
	 * Integer, so null means not set; unboxing a null into an int throws NullPointerException.
	 */
	private Integer qtyDelivered;
	private Integer qtyReturned;
	private SizeDefinition sizeDefinition;
	private SoilCountLine soilCountLine;
	private Stop stop;
	private char dbFlagPNLPDS;

	public DeliveryOrPickUp() {
	}

	public DeliveryOrPickUp(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ArrayList getLinkedStrEvenReturnRecords() {
		return linkedStrEvenReturnRecords;
	}

	public void setLinkedStrEvenReturnRecords(ArrayList linkedStrEvenReturnRecords) {
		this.linkedStrEvenReturnRecords = linkedStrEvenReturnRecords;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Integer getQtyDelivered() {
		return qtyDelivered;
	}

	public void setQtyDelivered(Integer qtyDelivered) {
		this.qtyDelivered = qtyDelivered;
	}

	public Integer getQtyReturned() {
		return qtyReturned;
	}

	public void setQtyReturned(Integer qtyReturned) {
		this.qtyReturned = qtyReturned;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public SoilCountLine getSoilCountLine() {
		return soilCountLine;
	}

	public void setSoilCountLine(SoilCountLine soilCountLine) {
		this.soilCountLine = soilCountLine;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public char getDbFlagPNLPDS() {
		return dbFlagPNLPDS;
	}

	public void setDbFlagPNLPDS(char dbFlagPNLPDS) {
		this.dbFlagPNLPDS = dbFlagPNLPDS;
	}

	/**
	 * Scans the list in order and returns true at the first element whose ID equals the argument:
	 * a PersistentObject gives getID(), and anything else is cast to Number. For [object with ID
	 * 12, Long 7] and 7, the 12 fails and the 7 matches, giving true. A null list gives false; a
	 * null element throws NullPointerException, and an element of another type throws
	 * ClassCastException.
	 */
	public boolean isSERInLinkList(long straightEvenReturnID) {
		if (linkedStrEvenReturnRecords != null) {
			for (Object o : linkedStrEvenReturnRecords) {
				long id = o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue();
				if (id == straightEvenReturnID) {
					return true;
				}
			}
		}
		return false;
	}

}
