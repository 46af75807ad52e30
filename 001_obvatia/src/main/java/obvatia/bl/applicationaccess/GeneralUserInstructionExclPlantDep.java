package obvatia.bl.applicationaccess;

/**
 * GeneralUserInstructionExclPlantDep.
 */
public class GeneralUserInstructionExclPlantDep {
}
