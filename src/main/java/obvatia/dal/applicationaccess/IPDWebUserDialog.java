/*
 * Declares the persistence contract for WebUserDialog objects on top of IPersistenceDelegate. It
 * covers dialog lookups by WEBUser or by id, add, update, load and delete calls, and a
 * check-and-delete pair for unlicensed dialogs. Every method here takes the caller's Transaction
 * first and declares ServerArchipelException as its only checked exception.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDWebUserDialog extends IPersistenceDelegate<WebUserDialog> {
    ArrayList getAllLicensedWebDialogs(Transaction transaction, WEBUser webUser)
            throws ServerArchipelException;

    void deleteWebUserDialog(Transaction transaction, long webUserID, long webMenuDialogID)
            throws ServerArchipelException;

    void updateWebUserDialog(Transaction transaction, WebUserDialog webUserDialog)
            throws ServerArchipelException;

    /**
     * Takes a WebUserDialog and returns one; the signature does not say whether the result is the
     * same instance as the argument.
     */
    WebUserDialog loadWebUserDialog(Transaction transaction, WebUserDialog webUserDialog)
            throws ServerArchipelException;

    ArrayList<DTOWebUserPerDialog> getWebUsersPerWebDialog(Transaction transaction, long webMenuDialogID, boolean onlyActive)
            throws ServerArchipelException;

    void addDialogToWebUsers(Transaction transaction, long webMenuGroupID, long webMenuDialogID, boolean allWebUsers)
            throws ServerArchipelException;

    /**
     * Typed as ArrayList<WebMenuGroup>, unlike the raw list from getAllWebDialogs, so its elements
     * need no cast.
     */
    ArrayList<WebMenuGroup> getWebMenuDialogs(Transaction transaction, long webUserID) throws ServerArchipelException;

    ArrayList getAllWebDialogs(Transaction transaction, long webUserID) throws ServerArchipelException;

    /**
     * Pairs with deleteNotLicensedDialogsForPlant below; both take the whole WEBUser rather than
     * an id.
     */
    boolean existsNotLicensedDialogsForPlant(Transaction transaction, WEBUser webUser)
            throws ServerArchipelException;

    void deleteNotLicensedDialogsForPlant(Transaction transaction, WEBUser webUser)
            throws ServerArchipelException;
}
