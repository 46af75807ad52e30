package obvatia.dal.customer;

import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

/**
 * P d customer.
 */
public class PDCustomer {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/CustomerPDHelper.java:2049 001_obvatia/src/main/java/obvatia/dal/customer/CustomerPDHelper.java:2058
	public void getBinding(int p0, SelectionCriteria p1) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/CustomerPDHelper.java:1289 001_obvatia/src/main/java/obvatia/dal/customer/CustomerPDHelper.java:1295
	public void getOneWhereClause(String p0, String p1, int p2, String p3, boolean p4) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/CustomerPDHelper.java:1573
	public String getSQLWhere(SelectionCriteria p0) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/CustomerPDHelper.java:1896
	public void doBindVariables(int p0, PreparedStatement p1, SelectionCriteria p2) {
		
	}
}
