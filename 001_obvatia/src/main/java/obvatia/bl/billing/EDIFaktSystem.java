package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * EDIFaktSystem
 */
@Service
public class EDIFaktSystem {

}
