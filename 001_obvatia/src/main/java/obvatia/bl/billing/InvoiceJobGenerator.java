package obvatia.bl.billing;

import org.springframework.stereotype.Service;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;

/**
 * Runs the scheduled invoice jobs of the business units and writes their summaries.
 */
@Service
public class InvoiceJobGenerator {
	private Hashtable<String,ArrayList<ScheduledProcessLogFile>> filesPerBU;
	private String folder;
	private Timestamp startTimestamp;

	public Hashtable<String,ArrayList<ScheduledProcessLogFile>> getFilesPerBU() {
		return filesPerBU;
	}

	public void setFilesPerBU(Hashtable<String,ArrayList<ScheduledProcessLogFile>> filesPerBU) {
		this.filesPerBU = filesPerBU;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}
}
