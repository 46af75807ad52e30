/*
 * Persistence contract for ContactCategory records: it adds to the generic delegate a list of all
 * categories for a language code and a single-category lookup by description, and each call can
 * fail with ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Interface used to retrieve the ContactCategory objects
 */
public interface IPDContactCategory extends IPersistenceDelegate<ContactCategory>    {

    public ArrayList<ContactCategory> getAllContactCategoriesForLanguageCode(String languageCode)throws ServerArchipelException;

    public ContactCategory getContactCategoryByDescriptionOrMinCategory(String description)throws ServerArchipelException;

}
