/*
 * Maps work order line emblems between the WORKORDERLINEEMBLEM table and WorkOrderLineEmblem
 * objects, using the connection that Transaction provides. The single-row load, the list loads by
 * work order line or by whole work order, the per-object insert and update, and the batched insert
 * for many lines all read or bind the same 18 columns in one fixed order, so the SQL strings and
 * the index-counting code must change together. Hooks around create and store default the style
 * code from the template line and then pass the emblem names to genericStoreAll; removal first
 * drops the emblem's stock reservation. Further queries return counts, back-order and ordered
 * quantities, the owning work order, and fulfillment DTOs with resized base64 images grouped by
 * work order line.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.wof.response.WorkOrderFulfillmentEmblemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLineEmblem extends PDPOChild<WorkOrderLineEmblem> implements IPDWorkOrderLineEmblem {

	/**
	 * Selects every emblem of one work order line; its column order equals LOAD, which loadAll
	 * relies on when it walks the columns with a running index.
	 */
	private final String LOADALL;
	/**
	 * Same columns as LOADALL, but joined through workorderline, so its single parameter is a work
	 * order ID and the result covers all lines of that work order.
	 */
	private final String LOADALL_WO;
	/**
	 * Gives the size-star ID that loadAll binds twice into the customer product-list lookup.
	 */
	private IPDSizeDefinition pdSizeDefinition;
	/**
	 * Used by load to fill the reserved quantity after the row is read.
	 */
	private IPDWorkOrderLineEmblemReservation pdWorkOrderLineEmblemReservation;
	/**
	 * Loads image data in the fulfillment query before each image is resized and encoded.
	 */
	private IPDImage pdImage;
	/**
	 * Writes, in one call, the emblem names of all emblems inserted by createAllLines.
	 */
	private IPDWorkOrderLineEmblemName pdWorkOrderLineEmblemName;

	/**
	 * The insert, update and delete statements go to the superclass. The insert binds 18 values
	 * with workorderlineemblem_id first; the update binds the same 17 data columns in the same
	 * order and the ID last as parameter 18, which is exactly the layout createOrStore produces
	 * for each value of its flag.
	 */
	public PDWorkOrderLineEmblem() {
		super("insert into WORKORDERLINEEMBLEM (workorderlineemblem_id, emblemtemplateline_id, workorderline_id, product_id, sizedefinition_id, "
				+ "attachmentby , qtyrequested, qtyissued, placement_id, embroiderylettering, embroideryletteringline1, embroideryletteringline2, "
				+ "embroideryletteringline3, salesprice , stylecode, customersupplied, systemuser_id, timestamp) values (" + getParams(18) + ")",
				"update WORKORDERLINEEMBLEM set emblemtemplateline_id = ?, workorderline_id = ?, product_id = ?, sizedefinition_id = ?, \t"
						+ "attachmentby = ?, qtyrequested = ?, qtyissued = ?, placement_id = ?, embroiderylettering = ?, "
						+ "embroideryletteringline1 = ?, embroideryletteringline2 = ?, embroideryletteringline3 = ?, salesprice = ? , "
						+ "stylecode = ?, customersupplied = ?, systemuser_id = ?, timestamp = ? where workorderlineemblem_id = ? ",
				"delete from WORKORDERLINEEMBLEM where workorderlineemblem_id = ? ");

		LOADALL = "select workorderlineemblem_id, emblemtemplateline_id, workorderline_id, product_id, sizedefinition_id, "
				+ "attachmentby, qtyrequested, qtyissued, placement_id, embroiderylettering, embroideryletteringline1, "
				+ "embroideryletteringline2, embroideryletteringline3, salesprice, stylecode, customersupplied, "
				+ "systemuser_id, timestamp  from workorderlineemblem where workorderline_id = ? ";

		LOADALL_WO = "select a.workorderlineemblem_id, a.emblemtemplateline_id, a.workorderline_id, a.product_id, a.sizedefinition_id, "
				+ "a.attachmentby, a.qtyrequested, a.qtyissued, a.placement_id, a.embroiderylettering, a.embroideryletteringline1, "
				+ "a.embroideryletteringline2, a.embroideryletteringline3, a.salesprice, stylecode, customersupplied, "
				+ "a.systemuser_id, a.timestamp  from workorderlineemblem a, workorderline b "
				+ "where b.workorder_id = ? and a.workorderline_id = b." + "workorderline_id ";

		// LOAD is the superclass field read by load; it keeps the column order of LOADALL so that
		// both readers use the same positions.
		LOAD = "select workorderlineemblem_id, emblemtemplateline_id, workorderline_id, product_id, sizedefinition_id, "
				+ "attachmentby , qtyrequested, qtyissued, placement_id, embroiderylettering, embroideryletteringline1, embroideryletteringline2, "
				+ "embroideryletteringline3, salesprice , stylecode, customersupplied, systemuser_id, timestamp from WORKORDERLINEEMBLEM "
				+ "where workorderlineemblem_id = ? ";

	}

	@Override
	protected void actionsAfterCreate(WorkOrderLineEmblem wole) throws ServerArchipelException {
		// Runs after insert and, through actionsAfterStore, after update too, so the emblem names
		// attached to the object are written under the emblem's ID each time.
		genericStoreAll(wole.getID(), wole.getEmblemNames());
	}

	@Override
	protected void actionsAfterStore(WorkOrderLineEmblem wole) throws ServerArchipelException {
		actionsAfterCreate(wole);
	}

	@Override
	protected void actionsBeforeCreate(WorkOrderLineEmblem wole) throws ServerArchipelException {
		// Only when the DEFINEEMBLEMSTYLECODE setting is 1 is a style code of 0 replaced by the
		// template line's style code; a nonzero code, or a missing template line, leaves it as is.
		// Example: setting 1, style code 0, template line style 7 gives 7 before the row is bound.
		if (AppServer.getIntSettingValue("DEFINEEMBLEMSTYLECODE") == 1) {
			if (wole.getStyleCode() == 0) {
				if (wole.getEmblemTemplateLine() != null) {
					wole.setStyleCode(wole.getEmblemTemplateLine().getStyleCode());
				}
			}
		}
	}

	@Override
	protected void actionsBeforeStore(WorkOrderLineEmblem wole) throws ServerArchipelException {
		// Store applies the same style-code default as create, so an update of an emblem whose
		// code is still 0 also picks up the template value.
		actionsBeforeCreate(wole);
	}

	@Override
	public ArrayList<WorkOrderLineEmblem> loadAll(long parentID) throws ServerArchipelException {
		return loadAll(parentID, false);
	}

	@Override
	public List<WorkOrderLineEmblem> loadAllWO(long parentID) throws ServerArchipelException {
		// Here parentID is a work order ID, and the rows come from LOADALL_WO.
		return loadAll(parentID, true);
	}

	/**
	 * Builds one WorkOrderLineEmblem per row, loading its template line, product with text and
	 * border colors, size definition and placement. Both fallback statements are prepared once
	 * before the loop and reused for each row after clearParameters. Any exception goes to
	 * ExceptionHandlerServer.handle, and the list built so far is returned, which is empty if no
	 * row was read.
	 */
	public ArrayList<WorkOrderLineEmblem> loadAll(long parentID, boolean fromWo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		PreparedStatement stmtTemplateLine = null;
		PreparedStatement stmtTemplateLineBySize = null;
		ResultSet rs = null;
		ResultSet rsTemplateLine = null;
		ResultSet rsTemplateLineBySize = null;
		ArrayList<WorkOrderLineEmblem> al = new ArrayList<WorkOrderLineEmblem>();

		long emblemTemplateLineID;
		long workOrderLineID;
		long productID;
		long sizeDefinitionID;
		long placementID;

		String sqlStatement2 = "";
		long foundEmblemTemplateLineID;
		// One date is taken before the loop, so every row's product-list lookup checks the same
		// day.
		Date currentDate = new Date(System.currentTimeMillis());
		EmblemTemplateLine etl;

		try {
			stmtLoadAll = con.prepareStatement(fromWo ? LOADALL_WO : LOADALL);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			// Finds a template line through the wearer's inventory: the emblem's work order, its
			// wearer employment, and the inventory entry with the same product and size as the
			// work order line.
			String sqlStatement1 = "select etl.emblemtemplateline_id\n" + "  from workorderlineemblem wole,\n" + "       workorderline       wol,\n"
					+ "       workorder           wo,\n" + "       weareremployment    we,\n" + "       wearerinventory     wi,\n"
					+ "       emblemtemplateline  etl,\n" + "       emblemtemplate      et\n" + " where wole.workorderlineemblem_id = ?\n"
					+ "   and wole.workorderline_id = wol.workorderline_id\n" + "   and wol.workorder_id = wo.workorder_id\n"
					+ "   and wo.weareremployment_link_id = we.weareremployment_id\n" + "   and wi.weareremployment_id = we.weareremployment_id\n"
					+ "   and wol.product_link_id = wi.product_id\n" + "   and wol.sizedefinition_link_id = wi.sizedefinition_id\n"
					+ "   and wi.emblemtemplate_id = etl.emblemtemplate_id\n" + "   and etl.emblemtemplate_id = et.emblemtemplate_id";
			stmtTemplateLine = con.prepareStatement(sqlStatement1);

			// Falls back to the customer's product list: same product and finishing method, a size
			// that is either the line's own or the size-star ID, and an entry active on the
			// current date. The order by sorts exact-size rows (1) ahead of size-star rows (2), so
			// the first row read prefers an exact size match.
			sqlStatement2 = "select etl.emblemtemplateline_id\n" + "  from workorderlineemblem    wole,\n" + "       workorderline          wol,\n"
					+ "       workorder              wo,\n" + "       customer               c,\n" + "       productlistpercustomer plpc,\n"
					+ "       emblemtemplate         et,\n" + "       emblemtemplateline     etl\n" + " where wole.workorderlineemblem_id = ?\n"
					+ "   and wole.workorderline_id = wol.workorderline_id\n" + "   and wol.workorder_id = wo.workorder_id\n"
					+ "   and wo.customer_link_id = c.customer_id\n" + "   and plpc.customer_id = c.customer_id\n"
					+ "   and plpc.product_id = wol.product_link_id\n"
					+ "   and (plpc.sizedefinition_id = wol.sizedefinition_link_id or\n" + "       plpc.sizedefinition_id = ?)\n"
					+ "   and plpc.finishingmethod_id = wol.finishingmethod_id\n" + "   and ? < plpc.dateinactive\n" + "   and ? > plpc.dateactive\n"
					+ "   and plpc.emblemtemplate_id = et.emblemtemplate_id\n" + "   and et.emblemtemplate_id = etl.emblemtemplate_id\n"
					+ "   order by (case\n" + "           when plpc.sizedefinition_id = ? then\n" + "            2\n" + "           else\n"
					+ "            1\n" + "         end)";
			stmtTemplateLineBySize = con.prepareStatement(sqlStatement2);

			while (rs.next()) {
				// Columns are read strictly in select order with a running index; a value that is
				// not used must still advance i, or every later field shifts.
				int i = 1;
				long id = rs.getLong(i++);
				WorkOrderLineEmblem workorderlineemblem = new WorkOrderLineEmblem(id);

				emblemTemplateLineID = rs.getLong(i++);
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference
				// apart from ID 0.
				if (rs.wasNull()) {
					workorderlineemblem.setEmblemTemplateLine(null);
				} else {
					workorderlineemblem.setEmblemTemplateLine(new EmblemTemplateLine(emblemTemplateLineID));
					// The template line is loaded fully here because its attachmentBy replaces the
					// stored column below.
					genericLoad(workorderlineemblem.getEmblemTemplateLine());
				}

				workOrderLineID = rs.getLong(i++);
				if (rs.wasNull()) {
					workorderlineemblem.setWorkOrderLine(null);
				} else {
					workorderlineemblem.setWorkOrderLine(new WorkOrderLine(workOrderLineID));
				}

				productID = rs.getLong(i++);
				if (rs.wasNull()) {
					workorderlineemblem.setProduct(null);
				} else {
					workorderlineemblem.setProduct(new Product(productID));
					genericLoad(workorderlineemblem.getProduct());
					// Colors are loaded only when the emblem product has them set.
					if (workorderlineemblem.getProduct().getEmblemProduct().getTextColor() != null) {
						genericLoadInfo(workorderlineemblem.getProduct().getEmblemProduct().getTextColor());
					}
					if (workorderlineemblem.getProduct().getEmblemProduct().getBorderColor() != null) {
						genericLoadInfo(workorderlineemblem.getProduct().getEmblemProduct().getBorderColor());
					}
				}

				sizeDefinitionID = rs.getLong(i++);
				if (rs.wasNull()) {
					workorderlineemblem.setSizeDefinition(null);
				} else {
					workorderlineemblem.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
					genericLoad(workorderlineemblem.getSizeDefinition());
				}

				if (workorderlineemblem.getEmblemTemplateLine() != null) { // If the record has an emblemTemplateLine then we take the attachmentBy from EmblemTemplateLine
					// The attachmentby column, at position 6, is skipped but still counted, so
					// qtyrequested stays at position 7.
					i++;
					workorderlineemblem.setAttachmentBy(workorderlineemblem.getEmblemTemplateLine().getAttachmentBy());
				} else {
					workorderlineemblem.setAttachmentBy(rs.getInt(i++));
				}

				workorderlineemblem.setQtyRequested(rs.getInt(i++));
				workorderlineemblem.setQtyIssued(rs.getInt(i++));

				placementID = rs.getLong(i++);
				if (rs.wasNull()) {
					workorderlineemblem.setPlacement(null);
				} else {
					workorderlineemblem.setPlacement(new Placement(placementID));
				}

				// Details are loaded here only for a stored placement; a placement found through a
				// template line has its details loaded further down.
				if (workorderlineemblem.getPlacement() != null) {
					genericLoadInfo(workorderlineemblem.getPlacement());
				}

				// Flag columns hold Y or N text; any other value, null included, reads as false.
				workorderlineemblem.setEmbroideryLettering("Y".equalsIgnoreCase(rs.getString(i++)));
				workorderlineemblem.setEmbroideryLetteringLine1(rs.getString(i++));
				workorderlineemblem.setEmbroideryLetteringLine2(rs.getString(i++));
				workorderlineemblem.setEmbroideryLetteringLine3(rs.getString(i++));
				workorderlineemblem.setSalesPrice(rs.getDouble(i++));
				workorderlineemblem.setStyleCode(rs.getInt(i++));
				workorderlineemblem.setCustomerSupplied("Y".equalsIgnoreCase(rs.getString(i++)));
				workorderlineemblem.setSystemUserID(rs.getLong(i++));
				workorderlineemblem.setTimestamp(rs.getTimestamp(i++));

				if (workorderlineemblem.getPlacement() == null) { // No placement stored: take it from a matching emblem template line
					// -1 marks that no template line has been found yet. The wearer inventory
					// lookup runs only when the emblem has no template line of its own; if it
					// finds nothing, or did not run, the customer product-list lookup is tried
					// next.
					foundEmblemTemplateLineID = -1L;
					if (workorderlineemblem.getEmblemTemplateLine() == null) {
						stmtTemplateLine.clearParameters();
						stmtTemplateLine.setLong(1, workorderlineemblem.getID());
						rsTemplateLine = stmtTemplateLine.executeQuery();
						if (rsTemplateLine.next()) {
							foundEmblemTemplateLineID = rsTemplateLine.getLong(1);
						}
					}
					if (foundEmblemTemplateLineID == -1L) {
						stmtTemplateLineBySize.clearParameters();
						stmtTemplateLineBySize.setLong(1, workorderlineemblem.getID());
						// Parameters 2 and 5 both take the size-star ID, one in the size match and
						// one in the order by case; 3 and 4 take the current date for the active
						// window.
						stmtTemplateLineBySize.setLong(2, pdSizeDefinition.getSizeStarID());
						stmtTemplateLineBySize.setDate(3, currentDate);
						stmtTemplateLineBySize.setDate(4, currentDate);
						stmtTemplateLineBySize.setLong(5, pdSizeDefinition.getSizeStarID());
						rsTemplateLineBySize = stmtTemplateLineBySize.executeQuery();
						if (rsTemplateLineBySize.next()) {
							foundEmblemTemplateLineID = rsTemplateLineBySize.getLong(1);
						}
					}
					// Only the first row of whichever lookup succeeded is used; that line's
					// placement, possibly null, becomes the emblem's placement in memory, while
					// the stored placement column stays empty.
					if (foundEmblemTemplateLineID > -1L) {
						etl = new EmblemTemplateLine(foundEmblemTemplateLineID);
						genericLoadInfo(etl);
						if (etl.getPlacement() != null) {
							genericLoadInfo(etl.getPlacement());
						}
						workorderlineemblem.setPlacement(etl.getPlacement());
					}
				}
				al.add(workorderlineemblem);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
			DbUtils.close(rsTemplateLine, stmtTemplateLine);
			DbUtils.close(rsTemplateLineBySize, stmtTemplateLineBySize);
		}
		return (al);
	}

	@Override
	public void load(WorkOrderLineEmblem po) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index;
		long emblemTemplateLineID;
		long workOrderLineID;
		long productID;
		long sizeDefinitionID;
		long placementID;

		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			WorkOrderLineEmblem workorderlineemblem = po;
			stmt.setLong(1, workorderlineemblem.getID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				// Column 1 is the ID the object already holds, so reading starts at column 2.
				index = 2;
				emblemTemplateLineID = rs.getLong(index++);
				if (rs.wasNull()) {
					workorderlineemblem.setEmblemTemplateLine(null);
				} else {
					workorderlineemblem.setEmblemTemplateLine(new EmblemTemplateLine(emblemTemplateLineID));
					genericLoad(workorderlineemblem.getEmblemTemplateLine());
				}

				workOrderLineID = rs.getLong(index++);
				if (rs.wasNull()) {
					workorderlineemblem.setWorkOrderLine(null);
				} else {
					workorderlineemblem.setWorkOrderLine(new WorkOrderLine(workOrderLineID));
				}

				productID = rs.getLong(index++);
				if (rs.wasNull()) {
					workorderlineemblem.setProduct(null);
				} else {
					workorderlineemblem.setProduct(new Product(productID));
					genericLoad(workorderlineemblem.getProduct());
				}

				sizeDefinitionID = rs.getLong(index++);
				if (rs.wasNull()) {
					workorderlineemblem.setSizeDefinition(null);
				} else {
					workorderlineemblem.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
					genericLoad(workorderlineemblem.getSizeDefinition());
				}

				workorderlineemblem.setAttachmentBy(rs.getInt(index++));
				workorderlineemblem.setQtyRequested(rs.getInt(index++));
				workorderlineemblem.setQtyIssued(rs.getInt(index++));

				placementID = rs.getLong(index++);
				if (rs.wasNull()) {
					workorderlineemblem.setPlacement(null);
				} else {
					workorderlineemblem.setPlacement(new Placement(placementID));
				}

				workorderlineemblem.setEmbroideryLettering("Y".equalsIgnoreCase(rs.getString(index++)));
				workorderlineemblem.setEmbroideryLetteringLine1(rs.getString(index++));
				workorderlineemblem.setEmbroideryLetteringLine2(rs.getString(index++));
				workorderlineemblem.setEmbroideryLetteringLine3(rs.getString(index++));
				workorderlineemblem.setSalesPrice(rs.getDouble(index++));
				workorderlineemblem.setStyleCode(rs.getInt(index++));
				workorderlineemblem.setCustomerSupplied("Y".equalsIgnoreCase(rs.getString(index++)));
				workorderlineemblem.setSystemUserID(rs.getLong(index++));
				workorderlineemblem.setTimestamp(rs.getTimestamp(index++));

				// The reserved quantity comes from the reservation store, not from this table.
				int qtyReserved = pdWorkOrderLineEmblemReservation.getQuantityReserved(workorderlineemblem.getID());
				workorderlineemblem.setQuantityReserved(qtyReserved);
			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Binds one emblem to the insert or update statement and executes it. Create takes a new ID,
	 * writes it into the object and binds it as parameter 1, which makes the template line
	 * parameter 2 and the parent ID parameter 3; store starts with the template line as parameter
	 * 1 and binds the object's ID as parameter 18 for the where clause. Returns the new ID on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		WorkOrderLineEmblem workorderlineemblem = (WorkOrderLineEmblem) po;
		int index = 1;

		if (createOperation) {
			id = getNextWorkOrderLineEmblemID();
			stmt.setLong(index++, id);
			po.setID(id);
		}

		if (workorderlineemblem.getEmblemTemplateLine() != null) {
			stmt.setLong(index++, workorderlineemblem.getEmblemTemplateLine().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}

		// The parent work order line always comes from parentID, not from the work order line the
		// object points to.
		stmt.setLong(index++, parentID);

		if (workorderlineemblem.getProduct() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, workorderlineemblem.getProduct().getID());
		}

		if (workorderlineemblem.getSizeDefinition() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, workorderlineemblem.getSizeDefinition().getID());
		}

		stmt.setInt(index++, workorderlineemblem.getAttachmentBy());
		stmt.setInt(index++, workorderlineemblem.getQtyRequested());
		stmt.setInt(index++, workorderlineemblem.getQtyIssued());

		if (workorderlineemblem.getPlacement() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, workorderlineemblem.getPlacement().getID());
		}

		// Booleans are stored as Y or N, which the load methods read back without regard to case.
		stmt.setString(index++, workorderlineemblem.isEmbroideryLettering() ? "Y" : "N");
		stmt.setString(index++, workorderlineemblem.getEmbroideryLetteringLine1());
		stmt.setString(index++, workorderlineemblem.getEmbroideryLetteringLine2());
		stmt.setString(index++, workorderlineemblem.getEmbroideryLetteringLine3());
		stmt.setDouble(index++, workorderlineemblem.getSalesPrice());
		stmt.setInt(index++, workorderlineemblem.getStyleCode());
		stmt.setString(index++, workorderlineemblem.isCustomerSupplied() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's current time at binding, replacing whatever the object
		// held; the object's own timestamp is not updated.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		// An update that touches no row means the ID no longer exists and is reported as
		// NO_DATA_FOUND; an insert's row count is not checked.
		int rows = stmt.executeUpdate();
		if (!createOperation) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, WorkOrderLineEmblem po, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, WorkOrderLineEmblem po, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po) {
		WorkOrderLineEmblem workorderlineemblem = (WorkOrderLineEmblem) po;
		// The parent is the work order line the emblem points to.
		return workorderlineemblem.getWorkOrderLine().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		WorkOrderLineEmblem workorderlineemblem = (WorkOrderLineEmblem) po;
		return workorderlineemblem.toString();
	}

	@Override
	public boolean existsEmblemsDirectEmbroidery(long workorderLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			sqlStatement = "select count(*) " + "from workorderlineemblem a,emblemtemplateline b,fabric c " + "where a.workorderline_id = ? "
					+ "and a.emblemtemplateline_id = b.emblemtemplateline_id " + "and b.fabric_id = c.fabric_id " + "and c.code = 'DIREMB' ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workorderLineID);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return false;
			}
			if (rs.getInt(1) > 0) {
				return true;
			}
			// The first statement is closed before the variables are reused, because the finally
			// block closes only the second one.
			DbUtils.close(rs, stmt);

			sqlStatement = "select count(*) " + "from workorderlineemblem a,product b,fabric c " + "where a.workorderline_id = ? "
					+ "and a.product_id = b.product_id " + "and b.fabric_id = c.fabric_id " + "and c.code = 'DIREMB'";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workorderLineID);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return false;
			}
			return (rs.getInt(1) > 0);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// The reservation is deleted before the emblem row, by a reservation helper initialized
		// for the plant of the session's current business unit.
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
		reserve.deleteWorkOrderLineEmblemReservation(id);
	}

	@Override
	public long getBackOrderQtyForWOLE(long woleID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long backOrderQty = 0;

		try {
			String sqlStatement = "SELECT SUM(bo.quantity) " + "FROM backorderwole bo " + "WHERE bo.workorderlineemblem_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, woleID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				backOrderQty = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return backOrderQty;
	}

	@Override
	public WorkOrder getWorkOrderOriginAndStockRoom(long workOrderLineEmblemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select wo.workorder_id, wo.origin, wo.processingstockroom_id, wo.businessunit_id\n" + "from workorderlineemblem wole, workorderline wol, workorder wo\n"
				+ "where wole.workorderlineemblem_id = ?\n" + "and wole.workorderline_id = wol.workorderline_id\n" + "and wol.workorder_id = wo.workorder_id";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineEmblemID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				WorkOrder wo = new WorkOrder();
				wo.setID(rs.getLong(1));
				wo.setOrigin(rs.getInt(2));
				long stockRoomID = rs.getLong(3);
				if (!rs.wasNull()) {
					wo.setProcessingStockRoom(new StockRoom(stockRoomID));
				}
				wo.setBusinessUnit(new BusinessUnit(rs.getLong(4)));
				return wo;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return null;
	}

	@Override
	public int getOrderedQuantity(long workOrderLineEmblemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int orderedQty = 0;
		try {
			String sqlStatement = " select WOLE.QTYREQUESTED \n" + "  from WORKORDERLINEEMBLEM WOLE \n" + " where WOLE.WORKORDERLINEEMBLEM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				orderedQty = rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return orderedQty;
	}

	@Override
	public Map<Long, List<WorkOrderFulfillmentEmblemDTO>> getWorkOrderLineEmblems(List<Long> workOrderLineIDs) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		Map<Long, List<WorkOrderFulfillmentEmblemDTO>> workOrderFulfillmentEmblemMap = workOrderLineIDs.stream().distinct()
				.collect(Collectors.toMap(Function.identity(), p -> new ArrayList<>()));

		try {
			// Product and placement descriptions come from getCFsDescriptionSubSelect in the
			// session's current language. The quantity per garment is the template line's
			// QTYPERGARMENT or, without a template line, the requested quantity divided by the
			// line's ordered quantity and rounded up; for example, 6 requested over 3 ordered
			// gives 2.
			String sqlStatement = "with EMBLEMPRODUCTINFO as\n" + " (select WOLE.WORKORDERLINEEMBLEM_ID,\n"
					+ "         COALESCE(ETL.PRODUCT_ID, WOLE.PRODUCT_ID) PRODUCT_ID,\n"
					+ "         COALESCE(ETL.SIZEDEFINITION_ID, WOLE.SIZEDEFINITION_ID) SIZEDEFINITION_ID,\n"
					+ "         COALESCE(ETL.PLACEMENT_ID, WOLE.PLACEMENT_ID) PLACEMENT_ID,\n" + "         COALESCE(ETL.BKGCOLOR_ID, P.COLOR_ID) BKGCOLOR_ID\n"
					+ "    from WORKORDERLINEEMBLEM WOLE\n" + "    left outer join EMBLEMTEMPLATELINE ETL\n"
					+ "      on ETL.EMBLEMTEMPLATELINE_ID = WOLE.EMBLEMTEMPLATELINE_ID\n" + "    left outer join PRODUCT P\n"
					+ "      on P.PRODUCT_ID = WOLE.PRODUCT_ID\n" + "   where WOLE.WORKORDERLINE_ID in (" + getParams(workOrderLineIDs.size()) + "))\n"
					+ "\tselect WOLE.WORKORDERLINE_ID,\n" + "       WOLE.WORKORDERLINEEMBLEM_ID,\n"
					+ "       COALESCE(ETL.EMBLEMTYPE,\n" + "                (select EP.EMBLEMTYPE\n" + "                   from EMBLEMPRODUCT EP\n"
					+ "                  where EP.PRODUCT_ID = WOLE.PRODUCT_ID)) EMBLEM_TYPE,\n"
					+ "       COALESCE(ETL.DESCRIPTION, (" + getCFsDescriptionSubSelect("EMBLEMPRODUCTINFO.PRODUCT_ID", "PRODUCT",
							String.valueOf(getSession().getCurrentLanguage().getID())) + ")) EMBLEM_DESCRIPTION,\n"
					+ "       (select P.CODE from PRODUCT P where P.PRODUCT_ID = EMBLEMPRODUCTINFO.PRODUCT_ID) PRODUCT_CODE,\n" + getCFsDescriptionSubSelect("EMBLEMPRODUCTINFO.PLACEMENT_ID", "PLACEMENT",
							String.valueOf(getSession().getCurrentLanguage().getID())) + " PLACEMENT_DESC,\n"
					+ "       (select SD.CODE from SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = EMBLEMPRODUCTINFO.SIZEDEFINITION_ID) EMBLEM_SHAPE,\n"
					+ "       (case\n" + "         when WOLE.EMBLEMTEMPLATELINE_ID is null then\n" + "          (select EF.DESCRIPTION\n"
					+ "             from EMBLEMPRODUCT EP\n" + "             join EMBLEMFONT EF\n" + "               on EF.EMBLEMFONT_ID = EP.EMBLEMFONT_ID\n"
					+ "              and EP.PRODUCT_ID = WOLE.PRODUCT_ID)\n" + "         else\n"
					+ "          (select EF.DESCRIPTION\n" + "             from EMBLEMFONT EF\n" + "            where EF.EMBLEMFONT_ID = ETL.EMBLEMFONT_ID)\n"
					+ "       end) EMBLEMFONT_DESC,\n"
					+ "       (select C.CODE from COLOR C where C.COLOR_ID = EMBLEMPRODUCTINFO.BKGCOLOR_ID) BG_COLOR_CODE,\n"
					+ "       (case\n" + "         when WOLE.EMBLEMTEMPLATELINE_ID is null then\n" + "          (select C.CODE\n"
					+ "             from EMBLEMPRODUCT EP\n" + "             join COLOR C\n"
					+ "               on C.COLOR_ID = EP.TEXTCOLOR_ID\n" + "              and WOLE.PRODUCT_ID = EP.PRODUCT_ID)\n" + "         else\n"
					+ "          (select C.CODE from COLOR C where C.COLOR_ID = ETL.TEXTCOLOR_ID)\n" + "       end) TXT_COLOR_CODE,\n" + "       (case\n"
					+ "         when WOLE.EMBLEMTEMPLATELINE_ID is null then\n" + "          (select C.CODE\n" + "             from EMBLEMPRODUCT EP\n"
					+ "             join COLOR C\n" + "               on C.COLOR_ID = EP.BORDERCOLOR_ID\n"
					+ "              and WOLE.PRODUCT_ID = EP.PRODUCT_ID)\n" + "         else\n"
					+ "          (select C.CODE from COLOR C where C.COLOR_ID = ETL.BORDERCOLOR_ID)\n" + "       end) BORDER_COLOR_CODE,\n"
					+ "       WOLE.EMBROIDERYLETTERINGLINE1,\n" + "       WOLE.EMBROIDERYLETTERINGLINE2,\n"
					+ "       WOLE.EMBROIDERYLETTERINGLINE3,\n"
					+ "       (select I.IMAGE_ID from IMAGE I where I.IMAGE_ID = ETL.EMBLEMIMAGE_ID) EMBL_IMAGE_ID,\n"
					+ "       (select I.IMAGE_ID\n" + "          from IMAGE I\n" + "         where I.IMAGE_ID = ETL.PLACEMENTIMAGE_ID) PLACEMENT_IMAGE_ID,\n"
					+ "       (case\n" + "         when WOLE.EMBLEMTEMPLATELINE_ID is null then\n" + "          CEIL(WOLE.QTYREQUESTED / WOL.QUANTITYORDERED)\n"
					+ "         else\n" + "          ETL.QTYPERGARMENT\n" + "       end),\n" + "       WOLER.STOCKRESERVATIONPERGRADE_ID\n"
					+ "  from WORKORDERLINEEMBLEM WOLE\n" + "  join EMBLEMPRODUCTINFO\n"
					+ "    on EMBLEMPRODUCTINFO.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID\n" + "  join WORKORDERLINE WOL\n"
					+ "    on WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" + "  left outer join WORKORDERLINEEMBLEMRESERVATION WOLER\n"
					+ "    on WOLER.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID\n" + "  left outer join EMBLEMTEMPLATELINE ETL\n"
					+ "    on ETL.EMBLEMTEMPLATELINE_ID = WOLE.EMBLEMTEMPLATELINE_ID";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Binds one value per list element, duplicates included, to match the getParams(size)
			// placeholders in the IN list.
			for (int i = 0; i < workOrderLineIDs.size(); i++) {
				stmt.setLong(index++, workOrderLineIDs.get(i));
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				long workOrderLineID = rs.getLong(index++);
				WorkOrderFulfillmentEmblemDTO workOrderFulfillmentEmblem = new WorkOrderFulfillmentEmblemDTO();
				workOrderFulfillmentEmblem.setWorkOrderLineEmblemID(rs.getLong(index++));
				workOrderFulfillmentEmblem.setEmblemType(rs.getInt(index++));
				workOrderFulfillmentEmblem.setEmblemDescription(rs.getString(index++));
				workOrderFulfillmentEmblem.setProductCode(rs.getString(index++));
				workOrderFulfillmentEmblem.setPlacementDescription(rs.getString(index++));
				workOrderFulfillmentEmblem.setEmblemShape(rs.getString(index++));
				workOrderFulfillmentEmblem.setEmblemFontDescription(rs.getString(index++));
				workOrderFulfillmentEmblem.setBackgroundColorDescription(rs.getString(index++));
				workOrderFulfillmentEmblem.setTextColorDescription(rs.getString(index++));
				workOrderFulfillmentEmblem.setBorderColorDescription(rs.getString(index++));

				workOrderFulfillmentEmblem.setEmbroideryLetteringLine1(rs.getString(index++));
				workOrderFulfillmentEmblem.setEmbroideryLetteringLine2(rs.getString(index++));
				workOrderFulfillmentEmblem.setEmbroideryLetteringLine3(rs.getString(index++));

				// A null image ID reads as 0, and only IDs above 0 are loaded, resized to 200 by
				// 200 and base64-encoded; otherwise the DTO's image stays unset.
				Image emblemImg = new Image(rs.getLong(index++));

				if (emblemImg.getID() > 0) {
					pdImage.loadDetails(emblemImg);
					emblemImg.resize(200, 200);
					workOrderFulfillmentEmblem.setEmblemImage(Base64.getEncoder().encodeToString(emblemImg.getImageData()));
				}

				Image placementImg = new Image(rs.getLong(index++));
				if (placementImg.getID() > 0) {
					pdImage.loadDetails(placementImg);
					placementImg.resize(200, 200);
					workOrderFulfillmentEmblem.setPlacementImage(Base64.getEncoder().encodeToString(placementImg.getImageData()));
				}

				workOrderFulfillmentEmblem.setRequestedQuantity(rs.getInt(index++));
				// This is the last column, so the index is not advanced; a missing reservation
				// reads as 0.
				workOrderFulfillmentEmblem.setStockReservationPerGradeID(rs.getLong(index));

				workOrderFulfillmentEmblemMap.get(workOrderLineID).add(workOrderFulfillmentEmblem);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return workOrderFulfillmentEmblemMap;
	}

	@Override
	public boolean existEmblemsForWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " select 1 \n" + "  from WORKORDERLINEEMBLEM WOLE \n"
					+ " where WOLE.WORKORDERLINE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public void createAllLines(List<WorkOrderLine> workOrderLineList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		fillAllWorkOrderLineEmblemStyleCode(workOrderLineList);

		try {
			List<WorkOrderLine> workOrderLineWithEmblems = workOrderLineList.stream().filter(wol -> wol.getAllEmblems() != null).collect(Collectors.toList());
			if (workOrderLineWithEmblems.isEmpty()) {
				return;
			}

			stmt = con.prepareStatement(CREATE);
			for (WorkOrderLine workOrderLine : workOrderLineWithEmblems) {
				List<WorkOrderLineEmblem> woleList = workOrderLine.getAllEmblems();
				for (WorkOrderLineEmblem workOrderLineEmblem : woleList) {
					setParamForWolEmblem(stmt, workOrderLine, workOrderLineEmblem);
					stmt.addBatch();
				}
			}
			stmt.executeBatch();

			pdWorkOrderLineEmblemName.createAllWorkOrderLineEmblemNames(
					workOrderLineWithEmblems.stream().flatMap(wol -> wol.getAllEmblems().stream()).collect(Collectors.toList()));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Binds the same 18 insert parameters as createOrStore does on create, taking the parent ID
	 * from the work order line, the user from getSysUserID and the time from LocalDateTime.now.
	 */
	private void setParamForWolEmblem(PreparedStatement stmt, WorkOrderLine workOrderLine, WorkOrderLineEmblem workOrderLineEmblem) throws SQLException {
		int index = 1;

		// The ID is fetched and stored on the object for each emblem, so every batched row has its
		// own ID before executeBatch runs.
		workOrderLineEmblem.setID(getNextWorkOrderLineEmblemID());
		stmt.setLong(index++, workOrderLineEmblem.getID());
		if (workOrderLineEmblem.getEmblemTemplateLine() != null) {
			stmt.setLong(index++, workOrderLineEmblem.getEmblemTemplateLine().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}

		stmt.setLong(index++, workOrderLine.getID());

		if (workOrderLineEmblem.getProduct() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, workOrderLineEmblem.getProduct().getID());
		}

		if (workOrderLineEmblem.getSizeDefinition() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, workOrderLineEmblem.getSizeDefinition().getID());
		}

		stmt.setInt(index++, workOrderLineEmblem.getAttachmentBy());
		stmt.setInt(index++, workOrderLineEmblem.getQtyRequested());
		stmt.setInt(index++, workOrderLineEmblem.getQtyIssued());

		if (workOrderLineEmblem.getPlacement() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, workOrderLineEmblem.getPlacement().getID());
		}

		stmt.setString(index++, workOrderLineEmblem.isEmbroideryLettering() ? "Y" : "N");
		stmt.setString(index++, workOrderLineEmblem.getEmbroideryLetteringLine1());
		stmt.setString(index++, workOrderLineEmblem.getEmbroideryLetteringLine2());
		stmt.setString(index++, workOrderLineEmblem.getEmbroideryLetteringLine3());
		stmt.setDouble(index++, workOrderLineEmblem.getSalesPrice());
		stmt.setInt(index++, workOrderLineEmblem.getStyleCode());
		stmt.setString(index++, workOrderLineEmblem.isCustomerSupplied() ? "Y" : "N");
		stmt.setLong(index++, getSysUserID());
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
	}

	/**
	 * Any failure while fetching the next table ID becomes an SQLException with the localized
	 * msgFail_to_get_nextID message, so the bind methods need to declare only SQLException.
	 */
	private long getNextWorkOrderLineEmblemID() throws SQLException {
		try {
			return getTableNextID(Transaction.getConnection(), "WORKORDERLINEEMBLEM");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}
	}

	private void fillAllWorkOrderLineEmblemStyleCode(List<WorkOrderLine> workOrderLineList) throws ServerArchipelException {
		// Bulk form of actionsBeforeCreate: with the setting at 1, each emblem whose style code is
		// 0 and that has a template line takes the template line's style code.
		if (AppServer.getIntSettingValue("DEFINEEMBLEMSTYLECODE") == 1) {
			workOrderLineList.stream().filter(wol -> wol.getAllEmblems() != null).flatMap(wol -> wol.getAllEmblems().stream()).forEach(wolem -> {
				if (wolem.getStyleCode() == 0 && wolem.getEmblemTemplateLine() != null) {
					wolem.setStyleCode(wolem.getEmblemTemplateLine().getStyleCode());
				}
			});
		}
	}

}
