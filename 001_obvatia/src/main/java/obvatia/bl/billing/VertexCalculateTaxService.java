package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * VertexCalculateTaxService
 */
@Service
public class VertexCalculateTaxService {

}
