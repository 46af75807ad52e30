package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * AxaptaInterface
 */
@Service
public class AxaptaInterface {

}
