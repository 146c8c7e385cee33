/*
 * Persistence contract for tax groups. It loads default, per-country, all-country and per-state
 * lists, and looks up groups by code, special charge code, customer, invoice line sub type or
 * auto-replacement line type. Several methods read, update or create tax groups related to a
 * parent record through SQL text supplied by the caller. One method picks a turnover group from an
 * already loaded list of taxes.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.Hashtable;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTaxGroup extends IPersistenceDelegate<TaxGroup> {

	ArrayList loadDefaultTaxGroups(Transaction trans) throws ServerArchipelException;

	/**
	 * The caller supplies the statement text, so one method serves several parent tables; parentID
	 * names the parent record.
	 */
	ArrayList loadRelatedTaxGroups(Transaction trans, String sqlStatement, long parentID) throws ServerArchipelException;

	boolean existsTaxGroupForStateAndInvLineType(Transaction trans, long statesID, long invoiceLineType, long invLineTypeID)
			throws ServerArchipelException;

	ArrayList loadStatesTaxGroups(Transaction trans, long statesID, long invoiceLineType) throws ServerArchipelException;

	/**
	 * Uses one caller-supplied statement for the whole list of tax groups under parentID.
	 */
	void updateRelatedTaxGroups(Transaction trans, String sqlStatement, long parentID, ArrayList taxGroups, boolean update)
			throws ServerArchipelException;

	/**
	 * Update and create statements are passed separately so one call can write existing and new
	 * rows.
	 */
	void updateORCreateRelatedTaxGroups(Transaction trans, String updateStatement, String createStatement, long parentID,
			ArrayList taxGroups) throws ServerArchipelException;

	/**
	 * type is an int selector passed ahead of the transaction; countryID narrows the result to one
	 * country.
	 */
	TaxGroup getRelatedTaxGroup(int type, Transaction trans, long parentID, long countryID) throws ServerArchipelException;

	ArrayList loadTaxGroupsForDefaultCountry(Transaction trans) throws ServerArchipelException;

	ArrayList loadTaxGroupsForCountry(Transaction trans, long countryID) throws ServerArchipelException;

	ArrayList loadTaxGroupsForAllCountries(Transaction trans) throws ServerArchipelException;

	TaxGroup loadTaxGroupForSpecialCharge(Transaction trans, String code) throws ServerArchipelException;

	void deleteTaxGroupsOfForeignCountries(Transaction trans, String taxGroupCode) throws ServerArchipelException;

	/**
	 * Takes no Transaction and works only on the taxes list passed in.
	 */
	TurnoverGroup getTurnoverForTax(ArrayList taxes, String taxCode, boolean notallocatabale);

	TaxGroup getTaxGroupForCode(Transaction trans, String taxGroupCode, long countryID) throws ServerArchipelException;

	TaxGroup getRelatedTaxGroupPerCustomer(int type, Transaction trans, long parentID, long customerID, int taxType,
			java.sql.Date endDate) throws ServerArchipelException;

	/**
	 * Results come back in a Hashtable rather than a list, one entry per invoice line sub type for
	 * the country.
	 */
	Hashtable getTaxGroupPerInvoiceLineSubType(Transaction trans, long countryID) throws ServerArchipelException;

	TaxGroup getRelatedTaxGroupForAutoReplacementInvoiceLineType(Transaction trans, long customerID, long productID,
			long countryID, long invoiceLineTypeID) throws ServerArchipelException;
}
