package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.exceptions.ServerArchipelException;

/**
 * Customer product lines kept out of the budget of a distribution point (table
 * PLPCDISTRIBPOINTNOBUDGET: PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID).
 */
@Repository
public class PDPLPCDistribPointNoBudget extends MappedPD<PLPCDistribPointNoBudget> implements IPDPLPCDistribPointNoBudget {

	public PDPLPCDistribPointNoBudget() {
		super(PLPCDistribPointNoBudget.class);
	}

	/**
	 * The customer's product lines, each marked when it is kept out of the budget of the
	 * distribution point; with countOnly only the marked ones. The department is not needed: the
	 * distribution point names it.
	 */
	@Override
	public ArrayList getPLPCBudgetProducts(long customerId, long distributionPointID, long departmentID, boolean countOnly) throws ServerArchipelException {
		ArrayList<DTOBudgetProductsPerConsPoint> al = new ArrayList<>();
		// The count subquery gives 0 or more per product line, and above 0 means the line is kept
		// out of the budget. The bind order follows the SQL: distribution point first, then
		// customer.
		List<Object[]> rows = SqlRows.rows("select C.PRODUCTLISTPERCUSTOMER_ID, C.PRODUCT_ID, C.SIZEDEFINITION_ID, (select count(*) from PLPCDISTRIBPOINTNOBUDGET N"
				+ " where N.PRODUCTLISTPERCUSTOMER_ID = C.PRODUCTLISTPERCUSTOMER_ID and N.DISTRIBUTIONPOINT_ID = ?) from PRODUCTLISTPERCUSTOMER C where C.CUSTOMER_ID = ?"
				+ " order by C.PRODUCTLISTPERCUSTOMER_ID", distributionPointID, customerId);
		for (Object[] r : rows) {
			// countOnly filters the list down to the marked lines; it does not count them.
			if (!countOnly || SqlRows.toLong(r[3]) > 0) {
				DTOBudgetProductsPerConsPoint dto = new DTOBudgetProductsPerConsPoint();
				dto.setProductListPerCustomerID(SqlRows.toLong(r[0]));
				dto.setProductID(SqlRows.toLong(r[1]));
				dto.setSizeDefinitionID(SqlRows.toLong(r[2]));
				dto.setNoBudget(SqlRows.toLong(r[3]) > 0);
				al.add(dto);
			}
		}
		return al;
	}

	/** The product lines marked in the list become those kept out of the distribution point's budget. */
	@Override
	public void updatePLPCBudgetProducts(long distributionPointID, ArrayList<DTOBudgetProductsPerConsPoint> dto) throws ServerArchipelException {
		// All marks of the distribution point are replaced. Only the entries of the list marked
		// no-budget are inserted again, so a line missing from the list loses its mark.
		execute("delete from PLPCDISTRIBPOINTNOBUDGET where DISTRIBUTIONPOINT_ID = ?", distributionPointID);
		for (DTOBudgetProductsPerConsPoint d : dto) {
			if (d.isNoBudget()) {
				execute("insert into PLPCDISTRIBPOINTNOBUDGET (PLPCDISTRIBPOINTNOBUDGET_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (PLPCDISTRIBPOINTNOBUDGET_SEQ.nextval, ?, ?, ?, ?)", d.getProductListPerCustomerID(), distributionPointID, getSysUserID(),
						new java.sql.Timestamp(System.currentTimeMillis()));
			}
		}
	}
}
