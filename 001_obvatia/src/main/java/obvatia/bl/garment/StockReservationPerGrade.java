/*
 * Holds the stock of one stock definition in one quality grade. It carries non-unique and unique
 * counts for stock on hand, reserved, ordered and ordered for direct issue, a
 * reserved-with-modification count, two sums, and a first location. Apart from
 * fromDTOStockReservationPerGrade, every member is a plain accessor. That method copies the key
 * and all counts from a transfer object and rebuilds the definition and grade as thin references.
 * StockRoomService mostly passes instances around by id and uses that id to read and change the
 * stored quantities.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockReservationPerGrade business object.
 */
public class StockReservationPerGrade extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockReservationPerGrade() {
	}

	public StockReservationPerGrade(long id) {
		super(id);
	}

	private StockRoomLocation firstLocation;
	/**
	 * This is a raw location key held beside the firstLocation reference. The two are set
	 * separately and are not kept in step.
	 */
	private long locationID;
	private long qtyNonUniqueOrderedDirectIssue;
	private long qtyNonUniqueOrdered;
	private long qtyNonUniqueReserved;
	/**
	 * This non-unique count is separate from sumQtyNonUnique. fromDTOStockReservationPerGrade
	 * fills both from different transfer-object values.
	 */
	private long qtyNonUnique;
	private long qtyUniqueOrderedDirectIssue;
	private long qtyUniqueOrdered;
	private long qtyUniqueReserved;
	/**
	 * This is the only unique count with a modification variant; non-unique stock has no such
	 * field.
	 */
	private long qtyUniqueWithModifReserved;
	/**
	 * Only the grade's newGarment flag matters to StockRoomService.findTransactionType, which
	 * picks receipt type new or used from it.
	 */
	private QualityGrade qualityGrade;
	private StockDefinitionPerItem stockDefinitionPerItem;
	private long sumQtyNonUnique;
	private long sumQtyUnique;

	public StockRoomLocation getFirstLocation() {
		return firstLocation;
	}

	public void setFirstLocation(StockRoomLocation firstLocation) {
		this.firstLocation = firstLocation;
	}

	public long getLocationID() {
		return locationID;
	}

	public void setLocationID(long locationID) {
		this.locationID = locationID;
	}

	public long getQtyNonUniqueOrderedDirectIssue() {
		return qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyNonUniqueOrderedDirectIssue(long qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public long getQtyNonUniqueOrdered() {
		return qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrdered(long qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public long getQtyNonUniqueReserved() {
		return qtyNonUniqueReserved;
	}

	public void setQtyNonUniqueReserved(long qtyNonUniqueReserved) {
		this.qtyNonUniqueReserved = qtyNonUniqueReserved;
	}

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public long getQtyUniqueOrderedDirectIssue() {
		return qtyUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueOrderedDirectIssue(long qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public long getQtyUniqueOrdered() {
		return qtyUniqueOrdered;
	}

	public void setQtyUniqueOrdered(long qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public long getQtyUniqueReserved() {
		return qtyUniqueReserved;
	}

	public void setQtyUniqueReserved(long qtyUniqueReserved) {
		this.qtyUniqueReserved = qtyUniqueReserved;
	}

	public long getQtyUniqueWithModifReserved() {
		return qtyUniqueWithModifReserved;
	}

	public void setQtyUniqueWithModifReserved(long qtyUniqueWithModifReserved) {
		this.qtyUniqueWithModifReserved = qtyUniqueWithModifReserved;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public long getSumQtyNonUnique() {
		return sumQtyNonUnique;
	}

	public void setSumQtyNonUnique(long sumQtyNonUnique) {
		this.sumQtyNonUnique = sumQtyNonUnique;
	}

	public long getSumQtyUnique() {
		return sumQtyUnique;
	}

	public void setSumQtyUnique(long sumQtyUnique) {
		this.sumQtyUnique = sumQtyUnique;
	}

	/** Takes the quantities of the transfer object. */
	public void fromDTOStockReservationPerGrade(DTOStockReservationPerGrade dto) {
		// Takes over the transfer object's key, so this instance then refers to the same stored
		// row.
		setID(dto.getID());
		qtyNonUnique = dto.getQtyNonUnique();
		qtyNonUniqueReserved = dto.getQtyNonUniqueReserved();
		qtyNonUniqueOrdered = dto.getQtyNonUniqueOrdered();
		qtyNonUniqueOrderedDirectIssue = dto.getQtyNonUniqueOrderedDirectIssue();
		qtyUniqueReserved = dto.getQtyUniqueReserved();
		qtyUniqueWithModifReserved = dto.getQtyUniqueWithModifReserved();
		qtyUniqueOrdered = dto.getQtyUniqueOrdered();
		qtyUniqueOrderedDirectIssue = dto.getQtyUniqueOrderedDirectIssue();
		sumQtyUnique = dto.getSumQtyUnique();
		sumQtyNonUnique = dto.getSumQtyNonUnique();
		// Only the definition's id is known afterwards. Its room, product, size and customer stay
		// unset until loaded.
		stockDefinitionPerItem = new StockDefinitionPerItem(dto.getStockDefinitionPerItemID());
		// A fresh QualityGrade is built with no id, so only the newGarment flag is known
		// afterwards. firstLocation and locationID are not touched and keep their earlier values.
		qualityGrade = new QualityGrade();
		qualityGrade.setNewGarment(dto.isNewGarment());
	}
}
