package obvatia.bl.garment;

import java.util.HashSet;
import java.util.Set;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.scan.ScheduledProcessRunnerWithLog;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenserMessage;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The import of the LCT system's answers on the garment dispenser transactions exported to it
 * (plant process 96).
 */
@Service
@Scope("prototype")
public class ProcessImportLctTransactions {

	/** Interface type of the LCT export (types 1, 3 and 4 export the same transactions). */
	private static final int INTERFACE_LCT = 1;

	private IPDGDTransaction pdGDTransaction;
	private IPDGarmentDispenserMessage pdGarmentDispenserMessage;

	/**
	 * Books the answer files LCT*.csv of the plant's folder LCTIMPORTFOLDER, a line "transaction
	 * ID;priority;message code;field index;remark" each (the last three may be empty), on the
	 * transactions of the LCT customer ({@link CustomerMgr#getCustomerForLCTTransaction()}) that
	 * are exported to the LCT system, as the standard dispenser interface books its answers:
	 * priority, message (made from code and remark when the code is new), field index and remark,
	 * status 50 for priority 2 and 40 for any other. A line of another transaction or not in this
	 * form is refused into the run's log. Runs in a session of the process's plant.
	 */
	public void run(PlantProcess plantProcess) throws ServerArchipelException {
		ScheduledProcessRunnerWithLog runner = Main.getBean(ScheduledProcessRunnerWithLog.class);
		ScheduledProcessLogFile log = null;
		// Opened before the try, so the finally block ends a nested session that was actually
		// started.
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(plantProcess.getPlant()));
		try {
			log = runner.getLog(plantProcess);
			Customer customer = Main.getBean(CustomerMgr.class).getCustomerForLCTTransaction();
			if (customer == null) {
				throw new ServerArchipelException("No customer for the LCT transactions");
			}
			// The IDs open for export to LCT are read once, before any file. A line naming another
			// ID is refused rather than booked.
			Set<Long> exported = new HashSet<>();
			for (GDTransaction gdt : pdGDTransaction.getCollectionToExport(customer.getID(), INTERFACE_LCT)) {
				exported.add(gdt.getID());
			}
			int booked = 0;
			int refused = 0;
			// Each element is one file line split into fields. Fields 0 and 1 are required; the
			// later ones fall back to "" through field().
			for (String[] f : InterfaceFiles.importLines(plantProcess.getPlant(), "LCTIMPORTFOLDER", "LCT")) {
				try {
					// Any RuntimeException below, such as a bad number, a missing field 1 or an
					// unknown ID, refuses just this line. It is counted in refused and the loop
					// goes on.
					long transactionID = Long.parseLong(f[0].trim());
					if (!exported.contains(transactionID)) {
						throw new IllegalArgumentException("no transaction exported to LCT");
					}
					// An empty field index is passed as -1, and a non-numeric one refuses the
					// line. An empty message code reaches book as "".
					book(transactionID, Integer.parseInt(f[1].trim()), field(f, 2), field(f, 3).isEmpty() ? -1 : Long.parseLong(field(f, 3)), field(f, 4));
					booked++;
				} catch (RuntimeException e) {
					// The fields are joined back with ";" so the log shows the refused line as it
					// was read.
					log.addMessageLinePlusNewLine("Line refused (" + e.getMessage() + "): " + String.join(";", f), 3);
					refused++;
				}
			}
			// Written only when the loop ends; if the customer lookup throws, the run's log gets
			// no counts.
			log.addMessageLinePlusNewLine(booked + " LCT transactions booked, " + refused + " lines refused");
		} finally {
			runner.endLog(log);
			AppServer.endNestedSession();
		}
	}

	/**
	 * Missing trailing fields read as empty: "17;1" gives "" for the message code, field index and
	 * remark.
	 */
	private static String field(String[] f, int i) {
		return f.length > i ? f[i].trim() : "";
	}

	private void book(long transactionID, int priority, String messageCode, long fieldIndex, String remark) throws ServerArchipelException {
		// -1 stands for no message when the code is empty.
		long messageID = -1L;
		if (!messageCode.isEmpty()) {
			messageID = pdGarmentDispenserMessage.getGDMForCode(messageCode);
			// A negative ID means the code is not known yet. A message of interface type 1 is
			// created with the remark as its message and description, so the transaction still
			// gets an ID.
			if (messageID < 0) {
				GarmentDispenserMessage gdm = new GarmentDispenserMessage();
				gdm.setInterfaceType(INTERFACE_LCT);
				gdm.setCode(messageCode);
				gdm.setMessage(remark);
				gdm.setDescription(remark);
				pdGarmentDispenserMessage.create(gdm);
				messageID = gdm.getID();
			}
		}
		// -1 in messageID or fieldIndex reaches this update for an empty code or an empty index.
		pdGDTransaction.updateGDTransactionForABSExport(transactionID, priority, messageID, fieldIndex, remark);
	}
}
