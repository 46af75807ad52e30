/*
 * Declares WearerEmployment operations beyond IPersistenceDelegate: loading an employment's info
 * at two depths, listing and counting a wearer's employments, create and store, and booking a
 * garment back to stock or rag for a unique item. Results are entities, ids, a count or a
 * Timestamp. Every method throws ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Wearer;
import java.sql.Timestamp;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import java.util.List;
import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for WearerEmployment rows.
 */
public interface IPDWearerEmployment extends IPersistenceDelegate<WearerEmployment> {

	/**
	 * Returns DTOCodeDouble pairs for a customer, locker code and product sort group code on a
	 * java.sql.Date.
	 */
	List<obvatia.dto.DTOCodeDouble> getWearerEmploymentsForLockerAndProductSortGroup(long customerID, String lockerCode, String productSortGroupCode, Date date) throws ServerArchipelException;
	void loadRelatedInfo(WearerEmployment wearerEmployment) throws ServerArchipelException;

	void loadJustInfo(WearerEmployment we) throws ServerArchipelException;

	List<WearerEmployment> getEmploymentsOfWearer(long wearerID) throws ServerArchipelException;

	/** The employments of the wearer, as getEmploymentsOfWearer. */
	List<WearerEmployment> loadAll(long wearerID) throws ServerArchipelException;

	/** The ID of the wearer's employment with the lowest sequence number, -1 when he has none. */
	long getFirstSequenceNumberWearerEmploymentForWearer(long wearerID) throws ServerArchipelException;

	/**
	 * Takes the business unit, employment, unique item, size and quality grade as objects, not
	 * ids; rag is the last argument.
	 */
	void createGDTransactionForReturnToStockOrRag(BusinessUnit currentBusinessUnit, WearerEmployment we, UniqueItem uniqueitem, SizeDefinition size, QualityGrade qualityGrade, boolean rag) throws ServerArchipelException;
	/**
	 * As in IPDWearer, createInfo and storeInfo match the MappedPD signatures for this type.
	 */
	long createInfo(WearerEmployment we) throws ServerArchipelException;
	int getNumberOfEmployments(long wearerID) throws ServerArchipelException;
	Timestamp getWearerDateInactive(long wearerEmploymentID) throws ServerArchipelException;
	long getWearerEmploymentIDWithGD(long wearerID) throws ServerArchipelException;
	void storeInfo(WearerEmployment we) throws ServerArchipelException;

	/**
	 * Maps an employment id to a Wearer, the reverse of getEmploymentsOfWearer, which maps a
	 * wearer id to employments.
	 */
	Wearer loadWearerAndEmployments(long wearerEmploymentID) throws ServerArchipelException;

}
