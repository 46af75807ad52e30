/*
 * Because getSource returns null, the inherited loop sends every queued e-mail of the plant. This
 * class can also first queue one e-mail per produced file and then send the whole queue.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDEmailDocument;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Sends all e-mails queued for a plant (process 144), and queues documents a process produced
 * for the address the plant set for their kind (setting DOCUMENTEMAIL&lt;doc type&gt;).
 */
@Service
public class SendDocumentsByEmail extends SendReportsByEmail {

	private IPDEmailDocument pdEmailDocument;

	@Override
	protected String getSource() {
		return null;
	}

	public void sendEmail(PlantProcess plantProcess) throws ServerArchipelException {
		sendReportsByEmail(plantProcess, plantProcess.getAbsLogProcessJob());
	}

	/**
	 * Reads both addresses once, then queues each file as its own e-mail with status 1, the bare
	 * file name as subject and an empty body; for example, docType 5 reads setting DOCUMENTEMAIL5
	 * and gives the source "Documents 5".
	 */
	public void sendEmailForDocType(Plant plant, List<String> files, int docType) throws ServerArchipelException {
		String to = AppServer.getInstance().getStringSettingValue(plant, "DOCUMENTEMAIL" + docType);
		String from = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
		for (String file : files) {
			EmailDocument ed = new EmailDocument();
			ed.setPlant(plant);
			ed.setToAddress(to);
			ed.setFromAddress(from);
			ed.setSubject(new java.io.File(file).getName());
			ed.setBody("");
			ed.setAttachmentPath(file);
			ed.setSource("Documents " + docType);
			ed.setStatus(1);
			pdEmailDocument.create(ed);
		}
		// Sends the plant's whole queue, not only the files just added, and ignores the count of
		// failures that send returns.
		send(plant.getID());
	}
}
