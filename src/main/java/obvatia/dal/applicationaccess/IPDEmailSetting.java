/*
 * Extends the EmailSetting persistence delegate with one boolean check keyed by plant ID and
 * document type.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEmailSetting extends IPersistenceDelegate<EmailSetting> {

	boolean existEmailSettingForDocType(Transaction trans, long plantID, int docType) throws ServerArchipelException;

}
