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
	private long locationID;
	private int qtyNonUniqueOrderedDirectIssue;
	private long qtyNonUniqueOrdered;
	private int qtyNonUniqueReserved;
	private long qtyNonUnique;
	private int qtyUniqueOrderedDirectIssue;
	private int qtyUniqueOrdered;
	private int qtyUniqueReserved;
	private int qtyUniqueWithModifReserved;
	private QualityGrade qualityGrade;
	private StockDefinitionPerItem stockDefinitionPerItem;
	private int sumQtyNonUnique;
	private int sumQtyUnique;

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

	public int getQtyNonUniqueOrderedDirectIssue() {
		return qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyNonUniqueOrderedDirectIssue(int qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public long getQtyNonUniqueOrdered() {
		return qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrdered(long qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public int getQtyNonUniqueReserved() {
		return qtyNonUniqueReserved;
	}

	public void setQtyNonUniqueReserved(int qtyNonUniqueReserved) {
		this.qtyNonUniqueReserved = qtyNonUniqueReserved;
	}

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public int getQtyUniqueOrderedDirectIssue() {
		return qtyUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueOrderedDirectIssue(int qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public int getQtyUniqueOrdered() {
		return qtyUniqueOrdered;
	}

	public void setQtyUniqueOrdered(int qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public int getQtyUniqueReserved() {
		return qtyUniqueReserved;
	}

	public void setQtyUniqueReserved(int qtyUniqueReserved) {
		this.qtyUniqueReserved = qtyUniqueReserved;
	}

	public int getQtyUniqueWithModifReserved() {
		return qtyUniqueWithModifReserved;
	}

	public void setQtyUniqueWithModifReserved(int qtyUniqueWithModifReserved) {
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

	public int getSumQtyNonUnique() {
		return sumQtyNonUnique;
	}

	public void setSumQtyNonUnique(int sumQtyNonUnique) {
		this.sumQtyNonUnique = sumQtyNonUnique;
	}

	public int getSumQtyUnique() {
		return sumQtyUnique;
	}

	public void setSumQtyUnique(int sumQtyUnique) {
		this.sumQtyUnique = sumQtyUnique;
	}

	/** Takes the quantities of the transfer object. */
	public void fromDTOStockReservationPerGrade(DTOStockReservationPerGrade dto) {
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
	}
}
