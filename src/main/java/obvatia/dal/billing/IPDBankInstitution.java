/*
 * Types the generic IPersistenceDelegate to BankInstitution, adding no members.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.dal.IPersistenceDelegate;

public interface IPDBankInstitution extends IPersistenceDelegate<BankInstitution> {
}
