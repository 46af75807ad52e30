/*
 * Carries the counted figures for one product, size and finishing method, which
 * PackingNoteLineCreator.createLine turns into a packing note line. prodID, sizeID and fmID become
 * the product, size and finishing method references. counter becomes both the delivered and the
 * to-be-delivered amount, counterCog becomes the delivered cog quantity, and counterNoDelivery
 * becomes the no-delivery amount. Every setter returns this, so a value can be filled in one
 * chained expression.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.BatchJobContent;
import obvatia.dto.plant.DTOBusinessUnit;

/**
 * Business object: packing note line for delivery note generation.
 */
public class PackingNoteLineForDeliveryNoteGeneration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean createForWO;
	private int counterNoDelivery;
	private int counterCog;
	private int counterWashCog;
	private int counterWash;
	/**
	 * A counter of 12, counterCog of 2 and counterNoDelivery of 1 give a line with 12 delivered
	 * and 12 to be delivered, 2 cog and 1 not delivered. createLine does not carry the wash
	 * counters onto the line.
	 */
	private int counter;
	/**
	 * The ids are primitives, so an unset one is 0. createLine still builds a product, size or
	 * finishing method object from a 0 id rather than leaving that reference null.
	 */
	private long sizeID;
	private long fmID;
	private int packSeq;
	private BatchJobContent bjc;
	private DTOBusinessUnit buDto;
	private long internalPlantDepartmentId;
	private long processingPlantDepartmentID;
	private boolean showallOutscanSort;
	private long prodID;

	/**
	 * Leaves every counter at 0 and bjc and buDto at null, so a line made from an instance that
	 * was never filled records zero quantities.
	 */
	public PackingNoteLineForDeliveryNoteGeneration() {
	}

	public PackingNoteLineForDeliveryNoteGeneration(long id) {
		super(id);
	}

	public BatchJobContent getBjc() {
		return bjc;
	}

	public PackingNoteLineForDeliveryNoteGeneration setBjc(BatchJobContent bjc) {
		this.bjc = bjc;
		return this;
	}

	public DTOBusinessUnit getBuDto() {
		return buDto;
	}

	public PackingNoteLineForDeliveryNoteGeneration setBuDto(DTOBusinessUnit buDto) {
		this.buDto = buDto;
		return this;
	}

	public long getInternalPlantDepartmentId() {
		return internalPlantDepartmentId;
	}

	public PackingNoteLineForDeliveryNoteGeneration setInternalPlantDepartmentId(long internalPlantDepartmentId) {
		this.internalPlantDepartmentId = internalPlantDepartmentId;
		return this;
	}

	public long getProcessingPlantDepartmentID() {
		return processingPlantDepartmentID;
	}

	public PackingNoteLineForDeliveryNoteGeneration setProcessingPlantDepartmentID(long processingPlantDepartmentID) {
		this.processingPlantDepartmentID = processingPlantDepartmentID;
		return this;
	}

	public boolean isShowallOutscanSort() {
		return showallOutscanSort;
	}

	public PackingNoteLineForDeliveryNoteGeneration setShowallOutscanSort(boolean showallOutscanSort) {
		this.showallOutscanSort = showallOutscanSort;
		return this;
	}

	public long getProdID() {
		return prodID;
	}

	public PackingNoteLineForDeliveryNoteGeneration setProdID(long prodID) {
		this.prodID = prodID;
		return this;
	}

	public int getPackSeq() {
		return packSeq;
	}

	public PackingNoteLineForDeliveryNoteGeneration setPackSeq(int packSeq) {
		this.packSeq = packSeq;
		return this;
	}

	public long getFmID() {
		return fmID;
	}

	public PackingNoteLineForDeliveryNoteGeneration setFmID(long fmID) {
		this.fmID = fmID;
		return this;
	}

	public long getSizeID() {
		return sizeID;
	}

	public PackingNoteLineForDeliveryNoteGeneration setSizeID(long sizeID) {
		this.sizeID = sizeID;
		return this;
	}

	public int getCounter() {
		return counter;
	}

	public PackingNoteLineForDeliveryNoteGeneration setCounter(int counter) {
		this.counter = counter;
		return this;
	}

	public int getCounterWash() {
		return counterWash;
	}

	public PackingNoteLineForDeliveryNoteGeneration setCounterWash(int counterWash) {
		this.counterWash = counterWash;
		return this;
	}

	public int getCounterWashCog() {
		return counterWashCog;
	}

	public PackingNoteLineForDeliveryNoteGeneration setCounterWashCog(int counterWashCog) {
		this.counterWashCog = counterWashCog;
		return this;
	}

	public int getCounterCog() {
		return counterCog;
	}

	public PackingNoteLineForDeliveryNoteGeneration setCounterCog(int counterCog) {
		this.counterCog = counterCog;
		return this;
	}

	public int getCounterNoDelivery() {
		return counterNoDelivery;
	}

	public PackingNoteLineForDeliveryNoteGeneration setCounterNoDelivery(int counterNoDelivery) {
		this.counterNoDelivery = counterNoDelivery;
		return this;
	}

	public boolean isCreateForWO() {
		return createForWO;
	}

	public PackingNoteLineForDeliveryNoteGeneration setCreateForWO(boolean createForWO) {
		this.createForWO = createForWO;
		return this;
	}

}
