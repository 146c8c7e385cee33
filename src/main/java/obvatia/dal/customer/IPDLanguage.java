/*
 * Declares Language lookups by customer, by language code and by language id, plus a
 * criteria-based collection load, over the generic persistence delegate typed on Language.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDLanguage extends obvatia.dal.IPersistenceDelegate<obvatia.bl.customer.Language> {

    /**
     * The only method here with no parameters and no throws clause, so callers need not handle
     * ServerArchipelException for it.
     */
    public void reset();

    public obvatia.bl.customer.Language getLanguageForCustomer(obvatia.dal.Transaction transaction, long customerId)
        throws obvatia.exceptions.ServerArchipelException;

    public java.util.ArrayList<Language> loadCollection(obvatia.dal.Transaction transaction, SelectionCriteria criteria)
        throws obvatia.exceptions.ServerArchipelException;

    /**
     * Overloaded with and without a Transaction; this form takes only the code.
     */
    public Language getDefaultLanguageForMenu(String code)
        throws obvatia.exceptions.ServerArchipelException;
    public Language getDefaultLanguageForMenu(obvatia.dal.Transaction transaction, String code)
        throws obvatia.exceptions.ServerArchipelException;

    /**
     * Takes a second string, firstCountryToCheckOn, next to the language code, and returns a typed
     * list of Language.
     */
    public java.util.ArrayList<Language> getAllLanguagesForCode(obvatia.dal.Transaction transaction, String languageCode, String firstCountryToCheckOn)
        throws obvatia.exceptions.ServerArchipelException;

    public Language getLanguageForCode(obvatia.dal.Transaction transaction, String code)
        throws obvatia.exceptions.ServerArchipelException;

    /**
     * Takes a numeric language id and returns a Language object rather than a String.
     */
    public Language getLanguageCode(Transaction transaction, long languageId)
        throws ServerArchipelException;

}
