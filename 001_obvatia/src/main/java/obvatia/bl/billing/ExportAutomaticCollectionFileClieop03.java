package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ExportAutomaticCollectionFileClieop03
 */
@Service
public class ExportAutomaticCollectionFileClieop03 {

}
