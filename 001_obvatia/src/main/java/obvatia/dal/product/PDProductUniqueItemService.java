/*
 * Persists one barcode-and-type record per product in PRODUCTUNIQUEITEMSERVICE and builds the
 * route query that reports, per customer, product and unique item, a status code and a service
 * code. The constructor fills the inherited SQL fields, and the inherited persistence machinery
 * prepares those statements and passes them to loadInfo, create and store, which bind parameters
 * by position. Create and store share one binder whose only difference is where the PRODUCT_ID
 * placeholder sits. The route query text depends on the list sizes and on status IDs looked up per
 * call, so loadAllUniqueItemServiceForRA builds it fresh and must bind its parameters in exactly
 * the order the placeholders appear.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductUniqueItemService;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.UISItemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductUniqueItemService extends PersistenceDelegate<ProductUniqueItemService> implements IPDProductUniqueItemService {

	/**
	 * The statement texts are fixed per instance, and each one's column order must match the
	 * positional binding in loadInfo and createOrStore.
	 */
	public PDProductUniqueItemService() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = " delete from PRODUCTUNIQUEITEMSERVICE where PRODUCT_ID = ? ";
		LOAD = getSQLSelectOneRecord();
		// The "for update" clause makes the database lock the matched row while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from "
				+ "PRODUCTUNIQUEITEMSERVICE where PRODUCT_ID = ? for update ";
	}

    @Override
    public ArrayList<ProductUniqueItemService> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Returns a new empty list for every criteria, so selection-based loading yields nothing
        // for this table.
        return new ArrayList<>();
    }

    @Override
	public void loadInfo(PreparedStatement stmt, ProductUniqueItemService productcabinetservice) throws SQLException {
		// One counter serves both the single key parameter and the result columns; after binding
		// the ID it is 2.
		int index = 1;
		ResultSet rs = null;

		try { //set primary key params
			stmt.setLong(index++, productcabinetservice.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {//set needed values to record
				// Reading starts at column 2 because column 1 is PRODUCT_ID, already known: TYPE
				// is column 2, the barcodes are 3 and 4, SYSTEMUSER_ID is 5 and TIMESTAMP is 6.
				productcabinetservice.setType(rs.getInt(index++));
				productcabinetservice.setProductBarcode(rs.getString(index++));
				productcabinetservice.setSecondaryProductBarcode(
						rs.getString(index++));
				productcabinetservice.setSystemUserID(rs.getLong(index++));
				productcabinetservice.setTimestamp(rs.getTimestamp(index++));
			} else {
				// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code
				// instead of leaving the object unfilled.
				throw new SQLException("",
						"", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(ProductUniqueItemService productcabinetservice)
			throws ServerArchipelException {
		//nothing to do
	}

	/**
	 * Binds the same five data values for insert and update and returns the record's own ID, since
	 * the key is supplied by the caller rather than generated.
	 */
	public long createOrStore(PreparedStatement stmt,
							  ProductUniqueItemService productcabinetservice,
							  long sysUserID, boolean createOperation)
			throws SQLException {
		int index = 1;
		if (createOperation) {
			// For insert, PRODUCT_ID is the first placeholder, so the data values occupy 2 to 6.
			stmt.setLong(index++, productcabinetservice.getID());
		}
		stmt.setInt(index++, productcabinetservice.getType());
		stmt.setString(index++, productcabinetservice.getProductBarcode());
		stmt.setString(index++, productcabinetservice.getSecondaryProductBarcode());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the application server's current time, not a value carried on
		// the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			// For update the key is the WHERE placeholder after five SET values, so index is 6
			// here.
			stmt.setLong(index, productcabinetservice.getID());
		}
		int rows = stmt.executeUpdate();
		// Only updates are checked: an update that matches no row raises NO_DATA_FOUND, while an
		// insert's row count is not inspected.
		if (!createOperation && (rows == 0)) {
			throw new SQLException("", "",
					ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return productcabinetservice.getID();
	}

	@Override
	public long create(PreparedStatement stmt,
			ProductUniqueItemService productcabinetservice, long sysUserID)
			throws SQLException {
		return createOrStore(stmt, productcabinetservice, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt,
			ProductUniqueItemService productcabinetservice, long sysUserID)
			throws SQLException {
		createOrStore(stmt, productcabinetservice, sysUserID, false);
	}

	/**
	 * @return sql statement for getting one record by product id
	 */
	private static String getSQLSelectOneRecord() {
		// Column order here is what loadInfo reads by index.
		return " select PRODUCT_ID, TYPE, PRODUCTBARCODE, SECONDARYPRODUCTBARCODE, SYSTEMUSER_ID, "
				+ "TIMESTAMP  from PRODUCTUNIQUEITEMSERVICE  where PRODUCT_ID = ? ";
	}

	private static String getSQLInsert() {
		// The column list order must match createOrStore's insert binding, with PRODUCT_ID first.
		return " insert into PRODUCTUNIQUEITEMSERVICE  (PRODUCT_ID, TYPE, PRODUCTBARCODE, "
				+ "SECONDARYPRODUCTBARCODE, SYSTEMUSER_ID, TIMESTAMP )  values ( "
				+ getParams(6) + " )";
	}

	private static String getSQLUpdate() {
		// PRODUCT_ID is last so that update binding can share the create order minus the leading
		// key.
		return " update PRODUCTUNIQUEITEMSERVICE  set  TYPE = ?, PRODUCTBARCODE = ?, "
				+ "SECONDARYPRODUCTBARCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PRODUCT_ID = ? ";
	}

	/**
	 * The list sizes decide how many placeholders each IN-style condition gets, so the caller must
	 * bind exactly that many IDs for each condition.
	 */
	public String getSelectForRetrievingUISForRA(int productIdListSize, int customerIdListSize) throws ServerArchipelException {
		// The four status IDs are resolved for the current session's locale and concatenated into
		// the SQL as literals, not bound as parameters.
		long pnStatusCancelled = AppServer.getInstance().getStatusID("PN", "40", AppServer.getCurrentSession().getLocale());
		long pnStatusPosponed = AppServer.getInstance().getStatusID("PN", "50", AppServer.getCurrentSession().getLocale());
		long pnStatusPrePackingNote = AppServer.getInstance().getStatusID("PN", "60", AppServer.getCurrentSession().getLocale());
		long statusUIAssigned = AppServer.getInstance().getStatusID("UI", "30", AppServer.getCurrentSession().getLocale());
		// The CTEs narrow step by step: products with TYPE 1, their active customer product lines
		// with the latest per-line delivery day, each customer's latest delivery day, then
		// matching unique items. The final CASEs rank the status as packing note match (4),
		// flagged item (3), assigned status (2), else 1. The service code is a recent scan (22), a
		// latest delivery day not after the given day number (21), else 20. NVL prefers the
		// per-line day over the customer day.
		return "with UNIQUEITEMSERVICECUSTOMERPRODUCTS as\n" +
				" (select PCS.PRODUCT_ID\n" +
				"    from PRODUCTUNIQUEITEMSERVICE PCS\n" +
				"   where PCS.TYPE = 1\n" +
				"     and " + prepareConditionsForSqlInSplitted("PCS.PRODUCT_ID", productIdListSize) +
				"),\n" +
				"PLPCINFO as\n" +
				" (select PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" +
				"         PLPC.CUSTOMER_ID,\n" +
				"         PLPC.PRODUCT_ID,\n" +
				"         PLPC.SIZEDEFINITION_ID,\n" +
				"         PLPC.FINISHINGMETHOD_ID,\n" +
				"         (select max(D.DAYNUMBER)\n" +
				"            from PRODUCTDELIVERYDAY PDD\n" +
				"            join day D on PDD.DAY_ID = D.DAY_ID\n" +
				"           where PLPC.PRODUCTLISTPERCUSTOMER_ID = PDD.PRODUCTLISTPERCUSTOMER_ID) as PLPCMAXDAYNUMBER\n" +
				"    from PRODUCTLISTPERCUSTOMER PLPC join UNIQUEITEMSERVICECUSTOMERPRODUCTS UPS on PLPC.PRODUCT_ID = UPS.PRODUCT_ID\n" +
				"   where " + prepareConditionsForSqlInSplitted("PLPC.CUSTOMER_ID", customerIdListSize) +
				"\n" +
				"     and PLPC.DATEACTIVE <= ?),\n" +
				"CUSTDELDAY as\n" +
				" (select CDD.CUSTOMER_ID, max(D.DAYNUMBER) as MAXDAYNUMBER\n" +
				"    from CUSTOMERDELIVERYDAY CDD\n" +
				"     join day D on CDD.DAY_ID = D.DAY_ID\n" +
				"   where CDD.TYPEOFMERCHADISE = 1\n" +
				"     and " + prepareConditionsForSqlInSplitted("CDD.CUSTOMER_ID", customerIdListSize) +
				"\n" +
				" group by CDD.CUSTOMER_ID),\n" +
				"UNIQUEITEMFIXEDINFOFORPRODUCTS as\n" +
				" (select PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" +
				"\t\t\t\t\tUIFI.REMARK,\n" +
				"         UI.UNIQUEITEM_ID,\n" +
				"         UI.PRIMARYID,\n" +
				"         UI.PRODUCT_ID,\n" +
				"         UI.SIZEDEFINITION_ID,\n" +
				"         UI.FINISHINGMETHOD_ID,\n" +
				"         case\n" +
				"           when exists (select 1\n" +
				"                   from UNIQUEITEMFLAG UIF join FLAG F on UIF.FLAG_ID = F.FLAG_ID\n" +
				"                    and F.FLAGTYPE = 5\n" +
				"                    and F.SERVICETYPE = 1\n" +
				"                  where UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID) then\n" +
				"            1\n" +
				"           else\n" +
				"            0\n" +
				"         end as FLAG," +
				"         UI.STATUS_ID,\n" +
				"         UI.RELATEDCUSTOMER_ID,\n" +
				"         UI.DISTRIBUTIONPOINT_ID,\n" +
				"         case\n" +
				"           when exists\n" +
				"            (select 1\n" +
				"                   from SCAN S\n" +
				"                  where S.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID\n" +
				"                    and S.TRANSACTIONTYPE_ID in (750, 751, 752)\n" +
				"                    and S.SCANTIMESTAMP > ?) then\n" +
				"            1\n" +
				"           else\n" +
				"            0\n" +
				"         end as SCANINFO\n" +
				"    from UNIQUEITEM UI\n" +
				"    join UNIQUEITEMFIXEDINFO UIFI\n" +
				"      on UI.UNIQUEITEM_ID = UIFI.UNIQUEITEM_ID\n" +
				"    join PLPCINFO PLPC\n" +
				"      on UI.PRODUCT_ID = PLPC.PRODUCT_ID\n" +
				"     and UI.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID\n" +
				"     and UI.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID\n" +
				" join DEPARTMENT DT on PLPC.CUSTOMER_ID = DT.CUSTOMER_ID\n" +
				" join DISTRIBUTIONPOINT DP on DT.DEPARTMENT_ID = DP.DEPARTMENT_ID\n" +
				" where UI.RELATEDCUSTOMER_ID = PLPc.CUSTOMER_ID\n" +
				"     or UI.DISTRIBUTIONPOINT_ID = dp.DISTRIBUTIONPOINT_ID)\n" +
				"select UIFF.PRIMARYID,\n" +
				"       PLP.CUSTOMER_ID,\n" +
				"       UIFF.REMARK,\n" +
				"       PLP.PRODUCT_ID,\n" +
				"       PLP.PRODUCTLISTPERCUSTOMER_ID,\n" +
				"       case\n" +
				"         when PN.REFERENCENUMBER is not null then '4'\n" +
				"         when UIFF.FLAG > 0 then '3'\n" +
				"         when UIFF.STATUS_ID = " + statusUIAssigned + " then '2'\n" +
				"         else '1'\n" +
				"       end as STATUSCODE,\n" +
				"       case\n" +
				"         when SCANINFO > 0 then '22'\n" +
				"         when NVL(PLP.PLPCMAXDAYNUMBER, CD.MAXDAYNUMBER) <= ? then '21'\n" +
				"         else '20' \n" +
				"       end as SERVICECODE\n" +
				"  from PLPCINFO PLP\n" +
				"  left outer join CUSTDELDAY CD\n" +
				"    on PLP.CUSTOMER_ID = CD.CUSTOMER_ID\n" +
				"  join UNIQUEITEMFIXEDINFOFORPRODUCTS UIFF\n" +
				"    on PLP.PRODUCTLISTPERCUSTOMER_ID = UIFF.PRODUCTLISTPERCUSTOMER_ID\n" +
				"  left outer join PACKINGNOTE PN\n" +
				"    on PN.REFERENCENUMBER = UIFF.PRIMARYID\n" +
				"   and PN.ROUTECONTROL_ID = ?\n" +
				"   and PN.STATUS_ID not in ("+pnStatusCancelled+", "+pnStatusPosponed+", "+pnStatusPrePackingNote+")\n";
	}

	@Override
	public List<UISItemDTO> loadAllUniqueItemServiceForRA(List<Long> productIdList, List<Long> customerIdList,
														  Date routeDrivingDate, long routeControlId)
			throws ServerArchipelException {
		// With either list empty the query would have an empty condition, so it returns an empty
		// list without touching the database.
		if (productIdList.isEmpty() || customerIdList.isEmpty()) {
			return new ArrayList<>();
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<UISItemDTO> uisItemList = new ArrayList<>();
		int index = 1;
		try {

			String sqlStatement = getSelectForRetrievingUISForRA(productIdList.size(), customerIdList.size());
			stmt = con.prepareStatement(sqlStatement);
			// Binding order mirrors placeholder order: product IDs, customer IDs for the product
			// lines, the active date, customer IDs again for delivery days, scan cutoff, day
			// number and route control.
			for (long prodID: productIdList) {
				stmt.setLong(index++, prodID);
			}
			for (long customerID:customerIdList) {
				stmt.setLong(index++, customerID);
			}
			// Product lines count only if DATEACTIVE is on or before the route driving date.
			stmt.setDate(index++, routeDrivingDate);
			for (long customerID:customerIdList) {
				stmt.setLong(index++, customerID);
			}
			// Scans count toward code 22 only if they are later than seven days before the driving
			// date.
			stmt.setDate(index++, ABSDateUtils.getDatePlusDays(routeDrivingDate, -7)); //serviceDate for scans
			// This day number is compared with the highest delivery day number from NVL to choose
			// service code 21.
			stmt.setInt(index++, ABSDateUtils.getABSDayOfWeek(routeDrivingDate));
			stmt.setLong(index++, routeControlId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The counter is reused for result columns, so it restarts at 1 for each row.
				index = 1;
				UISItemDTO uisItem = new UISItemDTO();
				uisItem.setIdCode(rs.getString(index++));
				uisItem.setCustomerId(rs.getLong(index++));
				uisItem.setLocation(rs.getString(index++));
				uisItem.setProdId(rs.getLong(index++));
				uisItem.setPlpcId(rs.getLong(index++));
				uisItem.setStatusCode(rs.getString(index++));
				// Column 7 is SERVICECODE; index is not advanced because it is the last column
				// read.
				String serviceStatusCode = rs.getString(index);
				// Status codes 2 and 3 replace whatever service code the query chose with 23; for
				// example a flagged item with a recent scan gets status 3 and service 23, not 22.
				uisItem.setServiceStatusCode(("2".equals(uisItem.getStatusCode())) || ("3".equals(uisItem.getStatusCode()))?
						"23" : serviceStatusCode);
				uisItemList.add(uisItem);
			}
		} catch (Exception e) {
			// Any failure, including SQL errors, is handed to the server exception handler instead
			// of being rethrown here.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return uisItemList;
	}
}
