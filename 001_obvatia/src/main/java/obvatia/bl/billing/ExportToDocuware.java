package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The export of invoice PDFs with their index files to the Docuware archive.
 */
@Service
public class ExportToDocuware {

}
