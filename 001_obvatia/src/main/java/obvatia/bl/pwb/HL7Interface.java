package obvatia.bl.pwb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Hl7 interface.
 */
@Service
public class HL7Interface extends GenericService {

	private String folder;

	/** Creates the client with the number for the customer, or renames the existing one. */
	private void storeClient(long customerID, int clientNumber, String name) throws ServerArchipelException {
		long id = MappedPD.queryLong("select CLIENT_ID from CLIENT where CUSTOMER_ID = ? and CLIENTNUMBER = ?", customerID, clientNumber);
		// Any id that is not above 0 counts as not found, so a new Client is created.
		Client client = id > 0 ? genericLoadInfo(id, Client.class) : new Client();
		// The customer and number are set again on an existing client too, so the stored row
		// always matches the lookup keys.
		client.setCustomer(new Customer(customerID));
		client.setClientNumber(clientNumber);
		client.setName(name);
		if (id > 0) {
			genericStore(client);
		} else {
			genericCreate(client);
		}
	}

	public void doImport() throws ServerArchipelException {
		// Admission messages (*.hl7) in the plant's HL7IMPORTFOLDER: each PID segment gives a client
		// (patient number PID-3, name PID-5 "family^given") of the customer of MSH-6 (its number),
		// created or renamed. Read files move to "processed".
		File[] files = folder == null || folder.isEmpty() ? null : new File(folder).listFiles((d, n) -> n.toLowerCase().endsWith(".hl7"));
		// This is null when the folder is unset or empty, and also when listFiles fails or the
		// path is not a directory.
		if (files == null) {
			return;
		}
		File done = new File(folder, "processed");
		// The result is ignored; if the folder cannot be made, the move below throws IOException
		// and the file stays where it is.
		done.mkdirs();
		for (File file : files) {
			try {
				// Reset for each file, so PID segments before the file's first MSH, or after an
				// MSH with an unknown customer, are skipped.
				long customerID = -1;
				// Splitting on runs of CR and LF also drops blank lines.
				for (String segment : new String(Files.readAllBytes(file.toPath()), "UTF-8").split("[\r\n]+")) {
					// Limit -1 keeps empty fields, so field positions hold. In
					// "PID|1||4711^^^X||Doe^John" f[3] is "4711^^^X", read as 4711, and f[5] gives
					// the name "Doe John".
					String[] f = segment.split("\\|", -1);
					if ("MSH".equals(f[0]) && f.length > 5) {
						customerID = MappedPD.queryLong("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?", Long.valueOf(f[5].trim()));
					} else if ("PID".equals(f[0]) && f.length > 5 && customerID > 0) {
						storeClient(customerID, Integer.parseInt(f[3].split("\\^")[0].trim()), f[5].replace('^', ' ').trim());
					}
				}
				// The file moves only after every segment is read. On a parse error it stays in
				// place, while clients stored before the error remain. REPLACE_EXISTING overwrites
				// a processed file with the same name.
				Files.move(file.toPath(), new File(done, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException | RuntimeException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, file.getName());
			}
		}
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		// Until this runs the folder is null and doImport does nothing.
		this.folder = AppServer.getInstance().getStringSettingValue(plant, "HL7IMPORTFOLDER");
	}

}
