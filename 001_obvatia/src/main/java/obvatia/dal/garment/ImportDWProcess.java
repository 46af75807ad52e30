package obvatia.dal.garment;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryNoteForDeliveryNoteGeneration;
import obvatia.bl.delivery.DeliveryNoteGenerator;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLineForDeliveryNoteGeneration;
import obvatia.bl.scan.ScheduledProcessRunnerWithLog;
import obvatia.bl.session.AppServer;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.PropertiesChecked;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The import of the deliveries of the DW system (plant process 69).
 */
@Service
@Scope("prototype")
public class ImportDWProcess {

	/** One open delivery scan of the session's business unit for the customer's distribution point, product and size. */
	private static final String INSERT_SCAN = "insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID, CUSTOMER_LINK_ID,"
			+ " DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, SCANTIMESTAMP, SCANCREATEDTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP)"
			+ " select DELIVERYSCAN_SEQ.nextval, ?, ?, C.CUSTOMER_ID, DP.DISTRIBUTIONPOINT_ID, P.PRODUCT_ID, S.SIZEDEFINITION_ID, systimestamp, systimestamp, ?, systimestamp"
			+ " from CUSTOMER C join DEPARTMENT D on D.CUSTOMER_ID = C.CUSTOMER_ID join DISTRIBUTIONPOINT DP on DP.DEPARTMENT_ID = D.DEPARTMENT_ID,"
			+ " PRODUCT P, SIZEDEFINITION S where C.CUSTOMERNUMBER = ? and DP.DISTRIBUTIONPOINTNUMBER = ? and P.CODE = ? and S.CODE = ?";

	/**
	 * Reads the files DW*.csv of the plant's folder DWIMPORTFOLDER that came in since the run
	 * before, a line "customer number;distribution point number;product code;size code;quantity"
	 * each, into as many open delivery scans of the session's business unit in the plant's first
	 * plant department; the delivery-note generator then makes and processes today's delivery
	 * notes of the customers named from their open scans. A line naming no distribution point of
	 * the customer, no product or size, or no quantity above 0 is refused into the run's log.
	 * @param plantprocessLastRun the start of the run before, null when it never ran
	 */
	public void importDW(PlantProcess plantProcess, Timestamp plantprocessLastRun) throws ServerArchipelException {
		// The log is fetched before the try, so the finally block can always close it, even when a
		// line or the delivery-note step throws.
		ScheduledProcessRunnerWithLog runner = Main.getBean(ScheduledProcessRunnerWithLog.class);
		ScheduledProcessLogFile log = runner.getLog(plantProcess);
		try {
			// Every scan is booked on the business unit of the current session, not one taken from
			// the plant, so a session must be open.
			long buID = AppServer.getCurrentSession().getCurrentBusinessUnit().getID();
			// Ordered by id, so the first plant department is the one with the lowest id.
			List<Long> plantDepartments = InterfaceFiles.queryIDs("select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where PLANT_ID = ? order by PLANTDEPARTMENT_ID",
					plantProcess.getPlant().getID());
			// A plant without departments gives 0 here, and the scan then binds null for the
			// department instead of 0.
			long plantDepartmentID = plantDepartments.isEmpty() ? 0L : plantDepartments.get(0);
			// Keeps each customer once, in the order its first booked line came in, however many
			// lines name it.
			Set<Long> customerIDs = new LinkedHashSet<>();
			int booked = 0;
			int refused = 0;
			for (String[] f : InterfaceFiles.importLines(plantProcess.getPlant(), "DWIMPORTFOLDER", "DW", plantprocessLastRun)) {
				try {
					// Parsing sits inside the try on purpose: a non-numeric number or a line with
					// fewer than five fields throws a RuntimeException, and the line is refused
					// rather than ending the run.
					Object[] scan = { buID, plantDepartmentID > 0 ? plantDepartmentID : null, plantProcess.getSystemUserID(), Long.parseLong(f[0].trim()),
							Long.parseLong(f[1].trim()), f[2].trim(), f[3].trim() };
					int quantity = Integer.parseInt(f[4].trim());
					// A quantity of 0 or less is refused, so no line is counted as booked without
					// at least one scan.
					if (quantity <= 0) {
						throw new IllegalArgumentException("no quantity");
					}
					// One insert per piece: a quantity of 3 gives three DELIVERYSCAN rows.
					for (int i = 0; i < quantity; i++) {
						// The insert selects from the customer, distribution point, product and
						// size tables, so it adds nothing when any code is unknown; the line is
						// refused on the first piece.
						if (InterfaceFiles.update(INSERT_SCAN, scan) == 0) {
							throw new IllegalArgumentException("no distribution point, product or size of these codes");
						}
					}
					// Counts lines, not pieces.
					booked++;
					// Only lines that were booked add their customer, so delivery notes are made
					// only for customers with new scans.
					customerIDs.addAll(InterfaceFiles.queryIDs("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?", scan[3]));
				} catch (RuntimeException e) {
					// Logged at the same level as the generator's messages below, with the raw
					// line joined back by ';'.
					log.addMessageLinePlusNewLine("Line refused (" + e.getMessage() + "): " + String.join(";", f), 3);
					refused++;
				}
			}
			ArrayList<CustomerLink> customers = new ArrayList<>();
			for (long id : customerIDs) {
				customers.add(new CustomerLink(id));
			}
			// The generator is not started when nothing was booked.
			if (!customers.isEmpty()) {
				generateDeliveryNotes(customers, plantDepartmentID, log);
			}
			// The customer count is of distinct customers.
			log.addMessageLinePlusNewLine(booked + " lines booked for " + customers.size() + " customers, " + refused + " lines refused");
		} finally {
			runner.endLog(log);
		}
	}

	/** Today's delivery notes of the customers' open scans in the plant department, made and processed; errors go to the log. */
	private void generateDeliveryNotes(ArrayList<CustomerLink> customers, long plantDepartmentID, ScheduledProcessLogFile log) throws ServerArchipelException {
		// Today as the application server's clock gives it; it serves as both the generation date
		// and the delivery date.
		Date today = new Date(System.currentTimeMillis());
		RouteControl noRouteControl = new RouteControl(-1L);
		// The same customer list goes on the route control and is passed as the customer argument
		// as well.
		noRouteControl.setCustomerIDList(customers);
		DeliveryNoteGenerator generator = Main.getBean(DeliveryNoteGenerator.class);
		// The generator runs with empty properties.
		generator.initialize(new PropertiesChecked(new Properties()));
		List<?> result;
		try {
			result = generator.generateFromDeliveryScans(null, List.of(noRouteControl), customers, new ArrayList<>(List.of(new DepartmentLink(-1L))),
					new ArrayList<>(List.of(new DistributionPointLink(-1L))), new HashMap<>(), 0, true, 0, today, null, -1L, null, null,
					new DeliveryNoteForDeliveryNoteGeneration().setDeliveryDate(today),
					new PackingNoteLineForDeliveryNoteGeneration().setBuDto(new DTOBusinessUnit()).setProcessingPlantDepartmentID(plantDepartmentID));
		} catch (ServerArchipelException e) {
			// Rethrown as it is, so it is not wrapped a second time by the catch below.
			throw e;
		} catch (Exception e) {
			throw new ServerArchipelException(e.getMessage(), e.toString());
		}
		// Whatever the generator returns that is not a packing note is written to the log as text;
		// the packing notes themselves are not logged.
		for (Object o : result) {
			if (!(o instanceof PackingNote)) {
				log.addMessageLinePlusNewLine(String.valueOf(o), 3);
			}
		}
	}
}
