package obvatia.dal.customer;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Product conversions (table PRODUCTCONVERSION): a customer's (or, without CUSTOMER_ID, every
 * customer's) source product is replaced by the destination product from STARTDATE on; the sizes
 * are mapped in PRODUCTCONVERSIONSIZE. The conversion wizard marks its rows with JOBRUN_ID; a check
 * run is kept in CHECKPRODUCTCONVERSIONRUN.
 */
@Repository
public class PDProductConversion extends MappedPD<ProductConversion> implements IPDProductConversion {

	/** Conversions (V) of a customer (or general) for a source product; the customer bound twice, then the product. */
	private static final String OF_SOURCE = " (V.CUSTOMER_ID = ? or (V.CUSTOMER_ID is null and ? > 0)) and V.SOURCEPRODUCT_ID = ?";

	/** Size rows (S) of the conversion (V) for a source size and a wearer's item (general rows too, the item's own first). */
	private static final String SIZE_OF = " from PRODUCTCONVERSIONSIZE S join PRODUCTCONVERSION V on V.PRODUCTCONVERSION_ID = S.PRODUCTCONVERSION_ID where"
			+ OF_SOURCE + " and S.SOURCESIZEDEFINITION_ID = ? and (S.WEARERINVENTORY_ID is null or S.WEARERINVENTORY_ID = ?)";

	/** The product, size and customer of a work order line. */
	private static final String WORK_ORDER_LINE = "select W.CUSTOMER_ID, L.PRODUCT_LINK_ID, L.SIZEDEFINITION_LINK_ID, L.OLDWEARERINVENTORY_ID from WORKORDERLINE L"
			+ " join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where L.WORKORDERLINE_ID = ?";

	private IPDProductConversionSize pdProductConversionSize;

	public PDProductConversion() {
		super(ProductConversion.class);
	}

	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	/** The latest conversion of the customer for the source product (started by the date when given); null when none. */
	private ProductConversion conversionFor(long customerID, long sourceProductID, Date startedBy) throws ServerArchipelException {
		// General conversions (no CUSTOMER_ID) count only when customerID is above 0. Ascending
		// CUSTOMER_ID puts the customer's own conversion before the general one, as Oracle sorts
		// nulls last; the latest STARTDATE then decides. startedBy is bound twice, and null drops
		// the date test.
		return queryOne(getSelect("V") + " where" + OF_SOURCE + " and (? is null or V.STARTDATE <= ?) order by V.CUSTOMER_ID, V.STARTDATE desc", customerID, customerID,
				sourceProductID, startedBy, startedBy);
	}

	private static DTOProductConversion dto(ProductConversion pc) {
		if (pc == null) {
			return null;
		}
		DTOProductConversion dto = new DTOProductConversion();
		// A conversion without a destination product gives destination id 0.
		dto.setConversion(pc.getID(), pc.getDestinationProduct() == null ? 0 : pc.getDestinationProduct().getID(), pc.getStartDate());
		return dto;
	}

	/** The size row for the customer's source product and size (the wearer's item's own row first); null when none. */
	private ProductConversionSize sizeFor(long customerID, long sourceProductID, long sourceSizeID, long wearerInventoryID, boolean started)
			throws ServerArchipelException {
		// With started false the date is still bound, in an always-true "? is not null", so the
		// bind list is the same both ways. The wearer's item's own row sorts before the general
		// (null) rows, then the customer's conversion before the general one.
		long id = queryLong("select S.PRODUCTCONVERSIONSIZE_ID" + SIZE_OF + (started ? " and V.STARTDATE <= ?" : " and ? is not null")
				+ " order by S.WEARERINVENTORY_ID, V.CUSTOMER_ID", customerID, customerID, sourceProductID, sourceSizeID, wearerInventoryID, today());
		// An id of 0 or below means no row, and nothing is loaded.
		if (id <= 0) {
			return null;
		}
		ProductConversionSize pcs = new ProductConversionSize(id);
		pdProductConversionSize.load(pcs);
		return pcs;
	}

	/** The size row for the work order line's product and size at its customer (conversions started by today). */
	private ProductConversionSize sizeForWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
		List<Object[]> rows = SqlRows.rows(WORK_ORDER_LINE, workOrderLineID);
		// An unknown work order line gives null.
		if (rows.isEmpty()) {
			return null;
		}
		Object[] r = rows.get(0);
		// The columns map in order to customer, source product, source size and the old wearer's
		// item. Only conversions started by today count.
		return sizeFor(SqlRows.toLong(r[0]), SqlRows.toLong(r[1]), SqlRows.toLong(r[2]), SqlRows.toLong(r[3]), true);
	}

	/** The customer's conversion of the product (started by today when checkStartDate); null when none. The checking type does not narrow it. */
	@Override
	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean checkStartDate, int checkingType, int p4, boolean p5)
			throws ServerArchipelException {
		return dto(conversionFor(customerID, productID, checkStartDate ? today() : null));
	}

	/** The customer's conversion of the product, started by today unless the start date is ignored; null when none. */
	@Override
	public DTOProductConversion getProductConversionDTOByCheckingType(long custID, long prodID, boolean addMode, long distributionPointID, boolean ignoreStartDate)
			throws ServerArchipelException {
		return dto(conversionFor(custID, prodID, ignoreStartDate ? null : today()));
	}

	@Override
	public ProductConversionSize getProductConversionForGarment(long workOrderLineID) throws ServerArchipelException {
		// Garment, linen and substitute issues share one lookup by the work order line.
		return sizeForWorkOrderLine(workOrderLineID);
	}

	@Override
	public ProductConversionSize getProductConversionForLinen(long workOrderLineID) throws ServerArchipelException {
		return sizeForWorkOrderLine(workOrderLineID);
	}

	@Override
	public ProductConversionSize getProductConversionForIssueSubstitute(long workOrderLineID, int p1) throws ServerArchipelException {
		return sizeForWorkOrderLine(workOrderLineID);
	}

	/** checkDate other than 0: only conversions started by today. */
	@Override
	public ProductConversionSize getProductConversionForIssue(long customerID, long sourceProductID, long wearerInventoryID, long sourceSizeDefinitionID, int checkDate,
			boolean checkSource) throws ServerArchipelException {
		return sizeFor(customerID, sourceProductID, sourceSizeDefinitionID, wearerInventoryID, checkDate != 0);
	}

	/** The conversion of the wearer's item's product at the wearer's customer; with started only one started by today. */
	@Override
	public ProductConversion getProductConversionForWearerInventory(long wearerInventoryID, long sizeStarID, boolean started) throws ServerArchipelException {
		List<Object[]> rows = SqlRows.rows("select W.CUSTOMER_ID, I.PRODUCT_ID from WEARERINVENTORY I join WEAREREMPLOYMENT E on E.WEAREREMPLOYMENT_ID = I.WEAREREMPLOYMENT_ID"
				+ " join WEARER W on W.WEARER_ID = E.WEARER_ID where I.WEARERINVENTORY_ID = ?", wearerInventoryID);
		// An item without an employment or a wearer gives null. The wearer's customer, not a
		// caller's, picks the conversion.
		return rows.isEmpty() ? null : conversionFor(SqlRows.toLong(rows.get(0)[0]), SqlRows.toLong(rows.get(0)[1]), started ? today() : null);
	}

	/** Whether a product of the employment's items has a conversion at the customer. */
	@Override
	public boolean checkProductConversionForMoveWearerEmployment(long customerID, long wearerEmploymentID) throws ServerArchipelException {
		// Conversions of any start date and status count. General conversions (no customer) count
		// for every customerID.
		return queryLong("select count(*) from WEARERINVENTORY I join PRODUCTCONVERSION V on V.SOURCEPRODUCT_ID = I.PRODUCT_ID where I.WEAREREMPLOYMENT_ID = ?"
				+ " and (V.CUSTOMER_ID = ? or V.CUSTOMER_ID is null)", wearerEmploymentID, customerID) > 0;
	}

	/** Whether the customer converts the source product into the destination product. */
	@Override
	public boolean existsProductConversion(long customerID, long sourceProductID, long destinationProductID) throws ServerArchipelException {
		// As in OF_SOURCE, a general conversion counts only when customerID is above 0.
		return queryLong("select count(*) from PRODUCTCONVERSION V where" + OF_SOURCE + " and V.DESTINATIONPRODUCT_ID = ?", customerID, customerID, sourceProductID,
				destinationProductID) > 0;
	}

	/** As {@link #existsProductConversion(long, long, long)}, with the source size becoming the destination size (for the wearer's item or all). */
	@Override
	public boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId,
			long wearerInvId) throws ServerArchipelException {
		// Bind order follows SIZE_OF (customer twice, source product, source size, wearer's item),
		// then destination product and size. A general size row matches any wearerInvId.
		return queryLong("select count(*)" + SIZE_OF + " and V.DESTINATIONPRODUCT_ID = ? and S.DESTINATIONSIZEDEFINITION_ID = ?", customerId, customerId, sourceProductId,
				sourceSizeDefId, wearerInvId, destinationProductId, destinationSizeDefId) > 0;
	}

	/** The destination product, size and (the same) finishing method of the phased out product's size; empty when it has none. */
	@Override
	public List<Long> getPhaseOutDestinationProdSizeFM(long productID, long sizeID, long finishingMethodID, long phaseOutProdID) throws ServerArchipelException {
		List<Long> result = new ArrayList<>();
		// Conversions of every customer count, and the size is looked up under phaseOutProdID.
		// Only the first row, with the latest STARTDATE, is used. Example: destination product 40
		// with size 7 and finishing method 3 gives [40, 7, 3].
		for (Object[] r : SqlRows.rows("select V.DESTINATIONPRODUCT_ID, S.DESTINATIONSIZEDEFINITION_ID from PRODUCTCONVERSION V join PRODUCTCONVERSIONSIZE S"
				+ " on S.PRODUCTCONVERSION_ID = V.PRODUCTCONVERSION_ID where V.SOURCEPRODUCT_ID = ? and S.SOURCESIZEDEFINITION_ID = ? and S.WEARERINVENTORY_ID is null"
				+ " order by V.STARTDATE desc", phaseOutProdID, sizeID)) {
			result.add(SqlRows.toLong(r[0]));
			result.add(SqlRows.toLong(r[1]));
			result.add(finishingMethodID);
			// The break keeps the result at three entries even when several conversions match.
			break;
		}
		return result;
	}

	/** Per source product and size converted into the destination product (and size when given) at the customer: the destination sizes. */
	@Override
	public HashMap<ProductSizeDTO, ArrayList<SizeDefinition>> getAllProductConversionForScannedUI(long custID, long destProdID, long destSizeID, long wiID)
			throws ServerArchipelException {
		HashMap<ProductSizeDTO, ArrayList<SizeDefinition>> map = new HashMap<>();
		HashMap<String, ProductSizeDTO> keys = new HashMap<>();
		// A destination size at or below 0 takes all destination sizes. The order lists the
		// destination sizes ascending per source pair.
		for (Object[] r : SqlRows.rows("select V.SOURCEPRODUCT_ID, S.SOURCESIZEDEFINITION_ID, S.DESTINATIONSIZEDEFINITION_ID from PRODUCTCONVERSIONSIZE S join PRODUCTCONVERSION V"
				+ " on V.PRODUCTCONVERSION_ID = S.PRODUCTCONVERSION_ID where (V.CUSTOMER_ID = ? or V.CUSTOMER_ID is null) and V.DESTINATIONPRODUCT_ID = ?"
				+ " and (? <= 0 or S.DESTINATIONSIZEDEFINITION_ID = ?) and (S.WEARERINVENTORY_ID is null or S.WEARERINVENTORY_ID = ?) order by 1, 2, 3", custID, destProdID,
				destSizeID, destSizeID, wiID)) {
			// The "product/size" string key gives one ProductSizeDTO object per pair, so the map
			// groups by pair whatever ProductSizeDTO's equals does. Example: rows (10, 3, 5) and
			// (10, 3, 6) give key 10/3 with sizes [5, 6].
			ProductSizeDTO key = keys.computeIfAbsent(r[0] + "/" + r[1], k -> {
				ProductSizeDTO ps = new ProductSizeDTO();
				ps.setProduct_id(SqlRows.toLong(r[0]));
				ps.setSize_id(SqlRows.toLong(r[1]));
				return ps;
			});
			map.computeIfAbsent(key, k -> new ArrayList<>()).add(new SizeDefinition(SqlRows.toLong(r[2])));
		}
		return map;
	}

	@Override
	public long getNextJobRunID() throws ServerArchipelException {
		// The job run id comes from its own sequence, so every row one wizard run writes carries
		// the same JOBRUN_ID.
		return SqlRows.longValue("select PRODUCTCONVERSIONJOBRUN_SEQ.nextval from dual");
	}

	/**
	 * Writes a conversion of the source into the destination product (and the source size into the
	 * destination size when given) for each customer that has none yet, marked with the job run;
	 * filterOn 1 takes only the customers whose product list holds the source product. The number
	 * of conversions written.
	 */
	@Override
	public int writeCustomersProductConversionWizard(List<Long> customerIDsList, int filterOn, long jobRunID, long sourceProductID, long destProductID, long sourceSizeID,
			long destSizeID) throws ServerArchipelException {
		int written = 0;
		// One timestamp serves all rows of the run.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (long customerID : customerIDsList) {
			// && binds tighter than ||. A customer is skipped when filterOn is 1 and its product
			// list lacks the source product, or, under any filter, when a conversion already
			// exists. For customer ids above 0 a general conversion also counts as existing.
			if (filterOn == 1 && !SqlRows.exists("select 1 from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?", customerID, sourceProductID)
					|| existsProductConversion(customerID, sourceProductID, destProductID)) {
				continue;
			}
			// The id is drawn first so that the size row can refer to it.
			long id = SqlRows.longValue("select PRODUCTCONVERSION_SEQ.nextval from dual");
			// STARTDATE is today and STATUS 0, the open state that getOpenConversionsPerCustomer
			// selects.
			execute("insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, SOURCEPRODUCT_ID, DESTINATIONPRODUCT_ID, STARTDATE, STATUS, JOBRUN_ID, SYSTEMUSER_ID,"
					+ " TIMESTAMP) values (?, ?, ?, ?, ?, 0, ?, ?, ?)", id, customerID, sourceProductID, destProductID, today(), jobRunID, getSysUserID(), now);
			// A size row is written only when both sizes are above 0. Otherwise the conversion has
			// no size rows, and destinationSize keeps the source size.
			if (sourceSizeID > 0 && destSizeID > 0) {
				execute("insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID, SYSTEMUSER_ID,"
						+ " TIMESTAMP) values (PRODUCTCONVERSIONSIZE_SEQ.nextval, ?, ?, ?, ?, ?)", id, sourceSizeID, destSizeID, getSysUserID(), now);
			}
			// This counts conversions, not size rows.
			written++;
		}
		return written;
	}

	/** The running check of the conversions (id and its status as code), made when there is none. */
	@Override
	public DTOCodeDesc getOrCreateCheckProductConversionRunRecord() throws ServerArchipelException {
		// With several rows, the lowest id is taken.
		List<Object[]> rows = SqlRows.rows("select CHECKPRODUCTCONVERSIONRUN_ID, STATUS from CHECKPRODUCTCONVERSIONRUN order by 1");
		// An empty table means no check is running, so a RUNNING row is made and returned.
		if (rows.isEmpty()) {
			long id = SqlRows.longValue("select CHECKPRODUCTCONVERSIONRUN_SEQ.nextval from dual");
			execute("insert into CHECKPRODUCTCONVERSIONRUN (CHECKPRODUCTCONVERSIONRUN_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP) values (?, 'RUNNING', ?, ?)", id, getSysUserID(),
					new Timestamp(System.currentTimeMillis()));
			return new DTOCodeDesc(id, "RUNNING", null);
		}
		// The DTO's code is the stored STATUS, which need not be RUNNING.
		return new DTOCodeDesc(SqlRows.toLong(rows.get(0)[0]), SqlRows.str(rows.get(0)[1]), null);
	}

	@Override
	public void deleteCheckProductConversionRun() throws ServerArchipelException {
		// This deletes every run row, not one id.
		execute("delete from CHECKPRODUCTCONVERSIONRUN");
	}

	@Override
	public List<Object[]> getOpenConversionsPerCustomer(long customerID, Date date) throws ServerArchipelException {
		// A general conversion is expanded to every customer whose product list holds its source
		// product; the sixth column keeps V.CUSTOMER_ID, null for those rows. Only open
		// conversions (STATUS null or 0) started by the date are taken. A customerID at or below 0
		// takes all customers.
		return SqlRows.rows("select V.PRODUCTCONVERSION_ID, C.CUSTOMER_ID, V.SOURCEPRODUCT_ID, V.DESTINATIONPRODUCT_ID, V.STARTDATE, V.CUSTOMER_ID from PRODUCTCONVERSION V"
				+ " join CUSTOMER C on C.CUSTOMER_ID = V.CUSTOMER_ID or (V.CUSTOMER_ID is null and exists (select 1 from PRODUCTLISTPERCUSTOMER L"
				+ " where L.CUSTOMER_ID = C.CUSTOMER_ID and L.PRODUCT_ID = V.SOURCEPRODUCT_ID)) where V.STARTDATE <= ? and coalesce(V.STATUS, 0) = 0"
				+ " and (? <= 0 or C.CUSTOMER_ID = ?) order by V.STARTDATE, V.PRODUCTCONVERSION_ID, C.CUSTOMER_ID", date, customerID, customerID);
	}

	/** The destination size of the source size in the conversion (the wearer's item's own row first); the source size when it has none. */
	private static long destinationSize(long conversionID, long sourceSizeID, long wearerInventoryID) throws ServerArchipelException {
		// The wearer's item's own row sorts before the general row (nulls last). Without a size
		// row the source size stays: size 12 with no mapping stays 12.
		long id = SqlRows.longValue("select DESTINATIONSIZEDEFINITION_ID from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSION_ID = ? and SOURCESIZEDEFINITION_ID = ?"
				+ " and (WEARERINVENTORY_ID is null or WEARERINVENTORY_ID = ?) order by WEARERINVENTORY_ID", conversionID, sourceSizeID, wearerInventoryID);
		return id > 0 ? id : sourceSizeID;
	}

	/** The columns of the table, as a new row copies them. */
	private static List<String> columns(String table) throws ServerArchipelException {
		List<String> columns = new ArrayList<>();
		// "where 1 = 0" returns no rows but still gives the column metadata.
		try (java.sql.PreparedStatement stmt = obvatia.dal.Transaction.getConnection().prepareStatement("select * from " + table + " where 1 = 0");
				java.sql.ResultSet rs = stmt.executeQuery()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// Names are upper-cased so that they compare with the exclusion list in
				// convertProductLines.
				columns.add(rs.getMetaData().getColumnName(i).toUpperCase());
			}
		} catch (java.sql.SQLException e) {
			obvatia.exceptions.ExceptionHandlerServer.handle(e);
		}
		return columns;
	}

	/**
	 * Converts the customer's lines of the source product that are active on startDate and not yet
	 * in this conversion. Each line gets a destination line (an existing matching one, else a
	 * copy) and a PRODUCTCONVERSIONLINE row, and ends on startDate. testRun only counts. Returns
	 * the number of source lines.
	 */
	@Override
	public int convertProductLines(long conversionID, long customerID, long sourceProductID, long destProductID, Date startDate, boolean testRun)
			throws ServerArchipelException {
		// The not exists skips lines already converted, so a rerun of the same conversion adds
		// nothing.
		List<Object[]> lines = SqlRows.rows("select PRODUCTLISTPERCUSTOMER_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?"
				+ " and PRODUCT_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?) and not exists (select 1 from PRODUCTCONVERSIONLINE where PRODUCTCONVERSION_ID = ?"
				+ " and SOURCEPLPC_ID = PRODUCTLISTPERCUSTOMER_ID) order by PRODUCTLISTPERCUSTOMER_ID", customerID, sourceProductID, startDate, conversionID);
		// A test run returns the count of lines that would be converted and writes nothing.
		if (testRun || lines.isEmpty()) {
			return lines.size();
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		StringBuilder copied = new StringBuilder();
		// Every column except the key, product, size, validity dates, user and timestamp is copied
		// from the source line. The list is read from the table, so new columns are copied too.
		for (String column : columns("PRODUCTLISTPERCUSTOMER")) {
			if (!java.util.Arrays.asList("PRODUCTLISTPERCUSTOMER_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "DATEACTIVE", "DATEINACTIVE", "SYSTEMUSER_ID", "TIMESTAMP")
					.contains(column)) {
				copied.append(", ").append(column);
			}
		}
		for (Object[] line : lines) {
			long sourceID = SqlRows.toLong(line[0]);
			// 0 for the wearer's item matches only general size rows, as product lines belong to
			// no item.
			long sizeID = destinationSize(conversionID, SqlRows.toLong(line[1]), 0);
			// An existing destination line is reused when it has the converted size and the same
			// finishing method (null compared as 0) and is still active on startDate; the lowest
			// id wins.
			long destID = SqlRows.longValue("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
					+ " and coalesce(FINISHINGMETHOD_ID, 0) = ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by PRODUCTLISTPERCUSTOMER_ID", customerID, destProductID,
					sizeID, SqlRows.toLong(line[2]), startDate);
			if (destID <= 0) {
				destID = SqlRows.longValue("select PRODUCTLISTPERCUSTOMER_SEQ.nextval from dual");
				// The new line starts on startDate. DATEINACTIVE is not copied, so it is not given
				// the source's end date.
				execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, SYSTEMUSER_ID, TIMESTAMP" + copied
						+ ") select ?, ?, ?, ?, ?, ?" + copied + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", destID, destProductID, sizeID, startDate,
						getSysUserID(), now, sourceID);
			}
			execute("insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (PRODUCTCONVERSIONLINE_SEQ.nextval, ?, ?, ?, ?, ?)", conversionID, sourceID, destID, getSysUserID(), now);
			// The source ends on the day the destination starts. DATEINACTIVE is exclusive in the
			// validity tests, so the two do not overlap.
			execute("update PRODUCTLISTPERCUSTOMER set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?", startDate, getSysUserID(), now,
					sourceID);
		}
		return lines.size();
	}

	/**
	 * Moves the customer's wearers' items of the source product, active on startDate, to the
	 * destination product and its mapped size, and logs each with the old product. testRun only
	 * counts. A rerun finds no items, since the update moves them off the source product.
	 */
	@Override
	public int convertWearerInventory(long conversionID, long customerID, long sourceProductID, long destProductID, Date startDate, boolean testRun)
			throws ServerArchipelException {
		List<Object[]> items = SqlRows.rows("select I.WEARERINVENTORY_ID, I.SIZEDEFINITION_ID from WEARERINVENTORY I join WEAREREMPLOYMENT E"
				+ " on E.WEAREREMPLOYMENT_ID = I.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = E.WEARER_ID where W.CUSTOMER_ID = ? and I.PRODUCT_ID = ?"
				+ " and (I.DATEINACTIVE is null or I.DATEINACTIVE > ?) order by I.WEARERINVENTORY_ID", customerID, sourceProductID, startDate);
		if (testRun) {
			return items.size();
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Object[] item : items) {
			long itemID = SqlRows.toLong(item[0]);
			// The item's own size row comes before the general one. Without one the item keeps its
			// size.
			execute("update WEARERINVENTORY set PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?", destProductID,
					destinationSize(conversionID, SqlRows.toLong(item[1]), itemID), getSysUserID(), now, itemID);
			// CHANGEDATE is the later of today and startDate: a start in the past logs today, and
			// a future start logs the start date.
			execute("insert into PRODUCTCONVWRINVENTORY (PRODUCTCONVWRINVENTORY_ID, PRODUCTCONVERSION_ID, CUSTOMER_ID, WEARERINVENTORY_ID, PRODUCT_ID, CHANGEDATE,"
					+ " SYSTEMUSER_ID, TIMESTAMP) values (PRODUCTCONVWRINVENTORY_SEQ.nextval, ?, ?, ?, ?, ?, ?, ?)", conversionID, customerID, itemID, sourceProductID,
					today().after(startDate) ? today() : startDate, getSysUserID(), now);
		}
		return items.size();
	}

	@Override
	public void setConversionStatus(long conversionID, int status) throws ServerArchipelException {
		// The user and time are stamped together with the status.
		execute("update PRODUCTCONVERSION set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSION_ID = ?", status, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), conversionID);
	}
}
