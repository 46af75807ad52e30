/*
 * Applies a compliancy template to a contract. It compares the template's lines with the
 * contract's existing compliancy rows as pairs of contract attribute ID and compliancy rule. When
 * they match, the existing rows are kept. Otherwise they are deleted and one new row is created
 * per template line. Either way, the returned rows get their attribute and contract details
 * loaded, and the contract's COMPLIANCYTEMPLATE_ID column is set to the template.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessSaveContractCompliancyRule implements MethodObject {

    private IPDContractCompliancy pdContractCompliancy;
    private IPDContract pdContract;
    private IPDContractAttribute pdContractAttribute;
    private IPDCompliancyTemplateLine pdCompliancyTemplateLine;

    public List<ContractCompliancy> applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("contract_id", SelectionCriteria.EQUAL, contractID, 9);
        List<ContractCompliancy> existingCCList = pdContractCompliancy.getCollection(sc);
        List<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAll(compliancyTemplateID);
        List<ContractCompliancy> newCCList = new ArrayList<>(ctlList.size());
        // Sizes must be equal and each template pair must appear among the existing pairs, so
        // order is ignored. For example, template pairs (7,1),(8,2) against existing pairs
        // (8,2),(7,1) count as equal. List equality compares the elements with equals.
        boolean equalLists = ctlList.size() == existingCCList.size() && ctlList.stream()
                .map(ctl -> Arrays.<Number>asList(ctl.getContractAttribute().getID(), ctl.getCompliancyRule()))
                .allMatch(id -> existingCCList.stream()
                        .map(cc -> Arrays.<Number>asList(cc.getContractAttribute().getID(), cc.getCompliancyRule()))
                        .anyMatch(id::equals));
        if (equalLists)
            newCCList = existingCCList;
        else {
            // Clears the contract's current compliancy rows before recreating them from the
            // template. The call is skipped when there are none.
            if (!existingCCList.isEmpty())
                pdContractCompliancy.deleteContractCompliancyForContractIDAndContractAttributeID(contractID, -1);
            newCCList = createNewContractCompliancyListFromCompliancyTemplate(contractID, ctlList);
        }
        // Runs for reused and newly created rows alike, so callers always get the attribute and
        // contract details filled in.
        for (ContractCompliancy cc : newCCList) {
            pdContractAttribute.loadInfo(cc.getContractAttribute());
            pdContract.loadInfo(cc.getContract());
        }
        // The template ID is recorded even when the existing rows were kept unchanged.
        pdContract.updateColumn("CONTRACT", "COMPLIANCYTEMPLATE_ID", contractID, compliancyTemplateID);
        return newCCList;
    }

    /**
     * Persists one row per template line, in list order. After each create, it copies the system
     * user and timestamp from the update info for the new ID, then sets that ID on the row. An
     * empty template gives an empty list.
     */
    private List<ContractCompliancy> createNewContractCompliancyListFromCompliancyTemplate(long contractID, List<CompliancyTemplateLine> ctlList) throws ServerArchipelException {
        List<ContractCompliancy> newCCList = new ArrayList<>(ctlList.size());
        for (CompliancyTemplateLine ctl : ctlList) {
            ContractCompliancy cc = new ContractCompliancy();
            cc.setCompliancyRule(ctl.getCompliancyRule());
            cc.setContract(new Contract(contractID));
            cc.setContractAttribute(ctl.getContractAttribute());
            long id = pdContractCompliancy.create(cc);
            cc.updateSystemUserAndTimestampFromPOUpdateInfo(pdContractCompliancy.getPOUpdateInfo(id));
            cc.setID(id);
            newCCList.add(cc);
        }
        return newCCList;
    }

}
