package obvatia.dal.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
@SuppressWarnings("serial")
public class ReplacementRenewalProcedure implements MethodObject {

	private Session session = AppServer.getCurrentSession();

	private DeliveryService deliveryService;

	private IPDWearerInventory pdWearerInventory;

	private IPDNonUniqueItem pdNonUniqueItem;
	
	private boolean hasSmartBarcodeModule;

	private List<WearerEmployment> getAllEmployments(long customerID, ReplacementRenewal replace) throws ServerArchipelException {
		List<WearerEmployment> dataArray = new ArrayList<WearerEmployment>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select b.weareremployment_id," +
									"aa.wearernumber," +
									"b.sequencenumber," +
									" aa.dateactive," +
									" aa.dateinactive," +
									" aa.fullname," +
									" b.deliverypoint_id,"+
									" aa.dummyforpool," +
									" b.embroideryletteringline1," +
									" b.embroideryletteringline2," +
									" b.embroideryletteringline3 " + getSQLForEmployments(replace);
			// Placeholder 1 is the customer and placeholder 2 is the start date; the second is
			// bound only when a start date is present, so the employment SQL must include that
			// parameter only in the same case.
			stmt = con.prepareStatement(sqlStatement + " order by aa.wearernumber");
			stmt.setLong(1, customerID);
			if (replace.getStartDate() != null) {
				stmt.setDate(2, replace.getStartDate());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerEmployment we = new WearerEmployment(rs.getLong(1));
				we.setWearer(new Wearer());
				we.getWearer().setWearerNumber(rs.getLong(2));
				we.setSequenceNumber(rs.getShort(3));
				we.getWearer().setDateActive(rs.getDate(4));
				we.getWearer().setDateInactive(rs.getDate(5));
				we.getWearer().setFullName(rs.getString(6));
				long dpID = rs.getLong(7);
				// getLong returns 0 for SQL NULL, so wasNull is what separates "no delivery point"
				// from ID 0.
				if (rs.wasNull()) {
					we.setDeliveryPoint(null);
				} else {
					we.setDeliveryPoint(new DeliveryPoint(dpID));
				}
				we.getWearer().setDummyForPool("Y".equals(rs.getString(8)));
				we.setEmbroideryLetteringLine1(rs.getString(9));
				we.setEmbroideryLetteringLine2(rs.getString(10));
				we.setEmbroideryLetteringLine3(rs.getString(11));
				dataArray.add(we);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return dataArray;
	}

	/**
	 * Builds a clause that starts with " and " so it can be appended to any query that already has
	 * a WHERE. Size, finishing method, changes and max inventory narrow the match only when set;
	 * zero or a negative value means no filter on that field.
	 */
	private String getWhereClauseForInventories(ReplacementRenewal replace) {
		String sqlStatement = " and a.product_id = " + replace.getProduct().getID();
		if (replace.getSize() != null) {
			sqlStatement += " and a.sizedefinition_id = " + replace.getSize().getID();
		}
		if (replace.getFinishingMethod() != null) {
			sqlStatement += " and a.finishingmethod_id = " + replace.getFinishingMethod().getID();
		}
		if (replace.getNrChanges() > 0) {
			sqlStatement += " and a.changesperweek = " + replace.getNrChanges();
		}
		if (replace.getMaxInventory() > 0) {
			sqlStatement += " and a.maxinventory = " + replace.getMaxInventory();
		}
		return sqlStatement;
	}

	List<WearerInventory> getAllInventories(long employmentID, ReplacementRenewal replace) throws ServerArchipelException {
		List<WearerInventory> dataArray = new ArrayList<WearerInventory>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Both count subqueries use the in-circulation status, so the same ID is bound twice.
			long statusInCirculationID = AppServer.getInstance().getStatusID("UI", "20", session.getLocale());
			String sqlStatement ="select a.wearerinventory_id, " +
					 			"\t\t\t\t(select count(ui.uniqueitem_id) " +
					 			"\t\t\t\t\tfrom uniqueitem ui, uniqueitemnonpool uinp " +
					 			"\t\t\t\t\twhere uinp.wearerinventory_id = a.wearerinventory_id and " +
					 			"\t\t\t\t\t\t\t\tui.uniqueitem_id = uinp.uniqueitem_id and " +
					 			"\t\t\t\t\t\t\t\tui.customerowned = 'Y' and ui.status_id = ?) countCOG, " +
					 			"\t\t\t\t(select count(ui.uniqueitem_id) " +
					 			"\t\t\t\t\tfrom uniqueitem ui, uniqueitemnonpool uinp " +
					 			"\t\t\t\t\twhere uinp.wearerinventory_id = a.wearerinventory_id and " +
					 			"\t\t\t\t\t\t\t\tui.uniqueitem_id = uinp.uniqueitem_id and " +
					 			"\t\t\t\t\t\t\t\tui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease  " +
					 			" from wearerinventory a " +
					 			" where a.weareremployment_id = ? " + getWhereClauseForInventories(replace);
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, statusInCirculationID);
			stmt.setLong(2, statusInCirculationID);
			stmt.setLong(3, employmentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				WearerInventory wi = new WearerInventory(id);
				// Each row is fully loaded here, which issues one extra load per inventory.
				pdWearerInventory.load(wi);
				wi.setCircInvCOG(rs.getInt(2));
				wi.setCircInvLease(rs.getInt(3));
				dataArray.add(wi);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return dataArray;
	}

	/**
	 * Returns true when the first matching active inventory has circulating plus free quantity
	 * unequal to max plus max free, and both its circulating and max inventory are positive. Only
	 * the first row returned is examined.
	 */
	public boolean circInvDiffersFromMaxInv(ReplacementRenewal replace, long custID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 	"select a.circinventory,  " +
					 				"a.maxinventory " +
					 				" from wearerinventory a " +
					 				" where a.weareremployment_id in (select b.weareremployment_id " +
					getSQLForEmployments(replace) + ")" +
					getWhereClauseForInventories(replace) +
					"   and a.circinventory + a.freeofchargeqty <> a.maxinventory + a.maxfreeofcharge " +
					"   and a.dateinactive > sysdate";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, custID);
			// The start date fills the second placeholder only when it is set, matching the
			// placeholder order used when employments are loaded.
			if (replace.getStartDate() != null) {
				stmt.setDate(idx++, replace.getStartDate());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				if (rs.getLong(1) > 0 && rs.getLong(2) > 0) {
					return true;
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return false;
	}
	
	/**
	 * Work orders whose status code is 30 or 40 are excluded. A line still counts as open while
	 * filled plus cancelled is below the quantity ordered; for example, 2 + 1 < 5 counts as open.
	 */
	private boolean existsWorkOrdersInProgress(long wearerEmploymentID, long productID,
											  long sizeID, long finishingMethodID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		try {	
			String sqlStatement = "select  w.workordernumber" +
			" from workorder w, status s, workorderline l" +
			" where w.weareremployment_link_id = ? and w.status_id = s.status_id" +
			" and s.code != ? and s.code != ?" +
			" and w.workorder_id = l.workorder_id and l.product_link_id = ?" +
			" and l.sizedefinition_link_id = ?" +
			" and l.finishingmethod_id = ?" +
			" and (l.quantityfilled + l.quantitycancelled) < l.quantityordered ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerEmploymentID);
			stmt.setString(2, "30");
			stmt.setString(3, "40");
			stmt.setLong(4, productID);
			stmt.setLong(5, sizeID);
			stmt.setLong(6, finishingMethodID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = true;	
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return result;
	}

	/**
	 * Returns the first modification valid for the destination product at this sequence number,
	 * marked 'I', or null if there is none. If several rows match, which one comes first is not
	 * determined.
	 */
	private WearerInventoryModification getModification(long wearerInventoryID, long destProductID, short seqNr) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
				"select a.modification_id" +
					" from wearerinventorymodification a, modificationspergroup b" +
					" where a.wearerinventory_id  = ? and a.sequencenumber = ?" +
					" and a.modification_id = b.modification_id and exists (select * from productmodificationgroup c" +
					" where c.modificationgroup_id = b.modificationgroup_id and c.sequencenumber = a.sequencenumber" +
					" and c.product_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerInventoryID);
			stmt.setShort(2, seqNr);
			stmt.setLong(3, destProductID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerInventoryModification wim = new WearerInventoryModification(rs.getLong(1));
				wim.setSequenceNumber(seqNr);
				wim.setDbFlag('I');
				return wim;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return null;
	}

	public List<UniqueItemNonPool> getAllUniqueGarments(WearerInventory wi, ReplacementRenewal replace) throws ServerArchipelException {
		// A request that lists only non-unique items yields null rather than an empty list, and
		// callers have to handle both results.
		if (replace.getNonUniqueIDs() != null && replace.getUniqueIDs() == null) {
			return null;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<UniqueItemNonPool> al = new ArrayList<UniqueItemNonPool>();
		try {
			String sqlStatement = "select A.UNIQUEITEM_ID, " +
					"\t\t\t\tB.DAYSINCIRCPREVISSUE, " +
					"\t\t\t\tB.LASTISSUEDATE, " +
					"\t\t\t\tA.PRIMARYID, " +
					"\t\t\t\tC.FREEEXTRAGARMENT, " +
					"\t\t\t\tA.CUSTOMEROWNED ";
			// options 2 and 3 sort by days in circulation, 4 and 5 by total washes
			if (replace.getReplaceOption() == 2 || replace.getReplaceOption() == 3) {
				sqlStatement += ", B.DAYSINCIRCPREVISSUE + getdatediff(sysdate, B.LASTISSUEDATE) days ";
			}
			else if (replace.getReplaceOption() == 4 || replace.getReplaceOption() == 5) {
				sqlStatement += ", A.WASHESTOTAL ";
			}
			sqlStatement += " from  UNIQUEITEM A, " +
					"\t\t\t\tUNIQUEITEMFIXEDINFO B, " +
					"\t\t\t\tUNIQUEITEMNONPOOL C, " +
					"\t\t\t\tSTATUS  where A.UNIQUEITEM_ID = B.UNIQUEITEM_ID " +
					"\t\tand A.UNIQUEITEM_ID = C.UNIQUEITEM_ID " +
					"\t\tand C.WEARERINVENTORY_ID = ? " +
					"\t\tand A.STATUS_ID = STATUS.STATUS_ID " +
					"   and (STATUS.CODE = '20' or STATUS.CODE = '30' or STATUS.CODE = '80' " + (this.hasSmartBarcodeModule ? " or STATUS.CODE = '70' )" : ")");
			// Wash count and the inventory filters below are concatenated into the SQL rather than
			// bound, so they add no placeholders and do not shift the binding index.
			if (replace.getNrWashes() > 0 ) {
				sqlStatement += " \tand A.WASHESTOTAL >= " + replace.getNrWashes();
			}
			if (replace.isEndContractInPast()) {
				sqlStatement += " \tand B.ENDDATEFULLRENT < ? ";
			}
			if (replace.getIssuedBefore() != null) {
				sqlStatement += " \tand B.LASTISSUEDATE <= ? ";
			}
			// An item that already has a replacement work order line qualifies again only when
			// that order carries the status bound below, which is the "WO"/"40" status fetched
			// from the delivery service.
			sqlStatement += " \tand (nvl(C.REPLACEMENTWORKORDERLINE_ID, 0) = 0 " +
							"        or exists (select 1 " +
										"            from WORKORDER W, " +
										"\t\t\t\t\t\t\t\t\tWORKORDERLINE WOL " +
										"           where WOL.WORKORDERLINE_ID = C.REPLACEMENTWORKORDERLINE_ID " +
						 				"             and W.WORKORDER_ID = WOL.WORKORDER_ID " +
						 				"             and W.STATUS_ID = ?)) " +
							" \tand not exists (select * " +
							"\t\tfrom UNIQUEITEMFLAG UIF " +
							"\t where UIF.UNIQUEITEM_ID = A.UNIQUEITEM_ID " +
							"\t\t and (UIF.FLAG_ID = ? or UIF.FLAG_ID = ?)) " +
							"order by " + (replace.getReplaceOption() == 2 ? "DAYS desc, C.UNIQUEITEM_ID asc" :
								replace.getReplaceOption() == 3 ? "DAYS asc, C.UNIQUEITEM_ID asc" :
								replace.getReplaceOption() == 4 ? "A.WASHESTOTAL desc, C.UNIQUEITEM_ID asc" :
								replace.getReplaceOption() == 5 ? "A.WASHESTOTAL asc, C.UNIQUEITEM_ID asc" : "B.LASTISSUEDATE");

			// Looked up before binding because its ID fills the placeholder inside the replacement
			// work order subquery.
			Status statusCancel = deliveryService.getStatus("WO", "40");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wi.getID());
			// Placeholders are numbered in the order the optional filters were appended, so
			// binding has to follow the same order; the wearer inventory is always position 1.
			int index = 2;
			if (replace.isEndContractInPast()) {
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			if (replace.getIssuedBefore() != null) {
				stmt.setDate(index++, replace.getIssuedBefore());
			}
			stmt.setLong(index++, statusCancel.getID());
			// Both the decrease and substitute flags can resolve to -1 when not found. A -1
			// matches no flag, so the exclusion then filters nothing.
			stmt.setLong(index++, this.getAutoFlagDecreaseMaxInventoryFromDB());
			stmt.setLong(index++, this.getAutoFlagSubstituteFromDB());
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
				// A null ID list means every row qualifies; otherwise only the listed items are
				// kept. The SQL is not narrowed to these IDs, so the filtering happens row by row
				// here.
				if (replace.getUniqueIDs() == null || replace.getUniqueIDs().contains(uinp.getID())) {
					if (replace.getNrWeeks() > 0) {
						// Weeks in circulation are the stored days plus the days since the last
						// issue, divided by 7 with integer truncation. For example, 40 stored days
						// plus 15 since issue gives 55 / 7 = 7 weeks.
						int nrWeeks = (rs.getInt(2) + ABSDateUtils.getDaysBetween(new Date(System.currentTimeMillis()), rs.getDate(3)))/7;
						if (nrWeeks < replace.getNrWeeks()) {
							continue;
						}
					}
					uinp.setPrimaryID(rs.getString(4));
					uinp.setFreeExtraGarment("Y".equals(rs.getString(5)));
					uinp.setCustomerOwned("Y".equals(rs.getString(6)));
					al.add(uinp);
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public List<NonUniqueItem> getAllNonUniqueGarments(long wearerInventoryID, ReplacementRenewal replace) throws ServerArchipelException {
		// This mirrors the unique-garment case: if only unique item IDs are given, no non-unique
		// garments are looked up and null is returned.
		if (replace.getUniqueIDs() != null && replace.getNonUniqueIDs() == null) {
			return null;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<NonUniqueItem> al = new ArrayList<NonUniqueItem>();
		try {
			String sqlStatement = "select A.NONUNIQUEITEM_ID " +
					"\t from NONUNIQUEITEM A " +
					" \twhere A.WEARERINVENTORY_ID = ? ";
			if (replace.getIssuedBefore() != null) {
				sqlStatement += " \tand A.ISSUEDATE <= ? ";
			}
			sqlStatement += " \tand nvl(A.REPLACEMENTWORKORDERLINE_ID, 0) = 0 " +
							"\t\tand ((A.FLAG_ID <> ? and A.FLAG_ID <> ?) or " +
							"(nvl(A.FLAG_ID, 0) = 0)) " +
							" order by A.ISSUEDATE";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, wearerInventoryID);
			if (replace.getIssuedBefore() != null) {
				stmt.setDate(index++, replace.getIssuedBefore());
			}
			stmt.setLong(index++, this.getAutoFlagDecreaseMaxInventoryFromDB());
			stmt.setLong(index++, this.getAutoFlagSubstituteFromDB());
			rs = stmt.executeQuery();
			while (rs.next()) {
				NonUniqueItem nui = new NonUniqueItem(rs.getLong(1));
				if (replace.getNonUniqueIDs() == null || replace.getNonUniqueIDs().contains(nui.getID())) {
					pdNonUniqueItem.loadInfo(nui);
					al.add(nui);
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	/**
	 * Flag 7 is looked up for the current plant, or for -1 when there is no session, business unit
	 * or plant. If the lookup fails, -1 is returned and a log entry is written.
	 */
	private long getAutoFlagDecreaseMaxInventoryFromDB() {
		try {
			if (AppServer.getInstance().getAutoFlag(7, session!=null&&session.getCurrentBusinessUnit()!=null&&session.getCurrentBusinessUnit().getPlant()!=null?session.getCurrentBusinessUnit().getPlant().getID():-1)!=null)
				return AppServer.getInstance().getAutoFlag(7, session!=null&&session.getCurrentBusinessUnit()!=null&&session.getCurrentBusinessUnit().getPlant()!=null?session.getCurrentBusinessUnit().getPlant().getID():-1).getID();
			ExceptionHandlerServer.addToLog("Automatic flag return to stock for decrease max inventory not found !");
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Automatic flag for decrease max inventory, substitute not found !");
		}
		return -1;
	}	
}
