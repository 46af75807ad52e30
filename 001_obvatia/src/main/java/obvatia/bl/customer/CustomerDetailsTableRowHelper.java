package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

/**
 * Maps customers to the rows of the customer table of the client, with the columns that the
 * licensed modules and settings passed to the constructor switch on. Made per call, not a bean.
 */
public class CustomerDetailsTableRowHelper {

	private boolean isForDashboard;

	public CustomerDetailsTableRowHelper(AppServer p0, int p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6, boolean p7, boolean p8, boolean p9, boolean p10, boolean p11, boolean p12, boolean p13, boolean p14, boolean p15, boolean p16, boolean p17, boolean p18, boolean p19, boolean p20, boolean p21, boolean p22, boolean p23, boolean p24, boolean p25, boolean p26, boolean p27, boolean p28, boolean p29, boolean p30, boolean p31, boolean p32, boolean p33, int p34, boolean p35, int p36, boolean p37, boolean p38, boolean p39, boolean p40, boolean p41, boolean p42, boolean p43, boolean p44, boolean p45, boolean p46, boolean p47, int p48) {
	}

	public void setIsForDashboard(boolean isForDashboard) {
		this.isForDashboard = isForDashboard;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1318
	public void mapObjectToRow(Customer p0, boolean p1) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1312
	public void resetIndexes() {
		
	}
}
