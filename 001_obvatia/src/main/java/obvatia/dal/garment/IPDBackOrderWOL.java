package obvatia.dal.garment;

/**
 * Persistence delegate for BackOrderWOL data.
 */
public interface IPDBackOrderWOL {

}
