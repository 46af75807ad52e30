package obvatia.dal.delivery;

import java.sql.Date;
import java.time.LocalDate;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Delivery averages (DELIVERYAVERAGE): per plant, customer, distribution point, product, size, finishing method and
 * day of the week, the average delivered on that day in the last 13 weeks of delivery history.
 */
@Repository
public class PDDeliveryAverage implements IPDDeliveryAverage {

	/** Refills the averages of the process's plant. */
	@Override
	public void processFillDeliveryAverage(PlantProcess plantProcess) throws ServerArchipelException {
		long plantID = plantProcess.getPlant().getID();
		// Deleting first makes a rerun replace the plant's averages instead of adding to them.
		MappedPD.execute("delete from DELIVERYAVERAGE where PLANT_ID = ?", plantID);
		// A.* supplies the six key columns and the average in insert column order, followed by
		// PLANTPROCESS_ID. The inner select list must keep that order. History comes from every
		// business unit of the plant.
		MappedPD.execute("insert into DELIVERYAVERAGE (DELIVERYAVERAGE_ID, PLANT_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
				+ " FINISHINGMETHOD_ID, DAYNUMBER, AVERAGEDELIVERED, PLANTPROCESS_ID, TIMESTAMP) select DELIVERYAVERAGE_SEQ.nextval, ?, A.*, ?, CURRENT_TIMESTAMP from"
				+ " (select DH.CUSTOMER_ID, DH.DISTRIBUTIONPOINT_ID, DH.PRODUCT_ID, DH.SIZEDEFINITION_ID, DH.FINISHINGMETHOD_ID, DH.DAYNUMBER,"
				+ " avg(DH.AMOUNTDELIVERED) from DELIVERYHISTORY DH where DH.DELIVERYDATE >= ? and DH.PROCESSBUSINESSUNIT_ID in"
				+ " (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) group by DH.CUSTOMER_ID, DH.DISTRIBUTIONPOINT_ID, DH.PRODUCT_ID,"
				+ " DH.SIZEDEFINITION_ID, DH.FINISHINGMETHOD_ID, DH.DAYNUMBER) A",
				plantID, plantProcess.getID(), Date.valueOf(LocalDate.now().minusWeeks(13)), plantID);
	}
}
