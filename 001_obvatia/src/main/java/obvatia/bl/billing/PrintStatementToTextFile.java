package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * PrintStatementToTextFile
 */
@Service
public class PrintStatementToTextFile {

}
