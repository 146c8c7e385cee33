/*
 * Exposes a taxable-country lookup and two bulk price updates as a Spring service. Each call
 * borrows a Transaction for the current session from the TransactionManager singleton and gives it
 * back in a finally block. Both price methods wrap the caller's CallbackObject in a
 * ProxyCallbackProgressListener. They then pass every argument, unchanged and in declared order,
 * to a new PriceUpdates built on the same session. Exceptions are not caught, so they reach the
 * caller after the transaction has been released.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.GenericManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.customer.IPDCountry;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.stereotype.Service;

@Service
public class CustomerMgr extends GenericManager {

	/**
	 * Country data-access object. getTaxableCountry asks it for the taxable country inside the
	 * borrowed transaction.
	 */
	IPDCountry pdCountry;

	public Country getTaxableCountry() throws ServerArchipelException {
		// Declared before the try block and set to null so the finally block can refer to it. If
		// getTransaction fails, releaseTransaction is called with null.
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// The result is returned from inside the try block, and the finally block still
			// releases the transaction before the caller receives the result.
			return pdCountry.getTaxableCountry(trans);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Every all flag, from/to pair, amount, date and canCommit is forwarded as is. This method
	 * reads none of them, so how ranges, startDate and commit are handled is left to
	 * PriceUpdates.updatePrices.
	 */
	public void updatePrices(CallbackObject pl,
			int settingLogDestination,
			long absLogProcessJobID,
			long businessUnitID,
			boolean updateGeneralPriceList,
			int priceUpdateListType,
			boolean allPriceIndexCodes,
			String fromPriceIndexCode,
			String toPriceIndexCode,
			boolean allPriceList,
			String fromPriceCode,
			String toPriceCode,
			boolean allMarketSegments,
			String fromMarketSegmentCode,
			String toMarketSegmentCode,
			boolean allChains,
			String fromChainCode,
			String toChainCode,
			boolean allCustomers,
			long minCustomerNumber,
			long maxCustomerNumber,
			boolean allProductGroups,
			boolean allProducts,
			boolean allSizes,
			boolean allFinishingMethods,
			boolean allWeighingCategories,
			boolean allRepairTypes,
			boolean allChanges,
			boolean allSpecialCharges,
			boolean allWearerFunction,
			String fromProductGroupCode,
			String toProductGroupCode,
			String fromProductCode,
			String toProductCode,
			String fromSizeCode,
			String toSizeCode,
			String fromFinishingMethodCode,
			String toFinishingMethodCode,
			String fromWeighingCategoryCode,
			String toWeighingCategoryCode,
			long fromChanges,
			long toChanges,
			long fromFrequency,
			long toFrequency,
			String fromRepairTypeCode,
			String toRepairTypeCode,
			String fromSpecialChargeCode,
			String toSpecialChargeCode,
			String fromWearerFunctionCode,
			String toWearerFunctionCode,
			boolean updateFixedRepairPrice,
			boolean updatePerMinutePrice,
			boolean applyPercentage,
			double percentage,
			boolean applyFixedAmount,
			double fixedAmount,
			boolean applyCurrency,
			long currencyID,
			Date startDate,
			boolean skipProduct,
			boolean excludeAniversary,
			boolean includeInactive,
			boolean canCommit) throws Exception {
		// Created outside the try block, so a failure here happens before any transaction has been
		// taken and before startProcess has run.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		Transaction trans = null;
		try {
			// Signalled before the transaction is requested. If getting one then fails, endProcess
			// still runs in the finally block.
			proxyPL.startProcess();
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A fresh PriceUpdates is built for each call on the same session the transaction came
			// from. Arguments are passed positionally, so adding a parameter means changing both
			// signatures in the same order.
			new PriceUpdates(getSession()).updatePrices(trans, proxyPL, settingLogDestination, absLogProcessJobID, businessUnitID, updateGeneralPriceList, priceUpdateListType, allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode, allPriceList, fromPriceCode, toPriceCode, allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode, allChains, fromChainCode, toChainCode, allCustomers, minCustomerNumber, maxCustomerNumber, allProductGroups, allProducts, allSizes, allFinishingMethods, allWeighingCategories, allRepairTypes, allChanges, allSpecialCharges, allWearerFunction, fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode, toFinishingMethodCode, fromWeighingCategoryCode, toWeighingCategoryCode, fromChanges, toChanges, fromFrequency, toFrequency, fromRepairTypeCode, toRepairTypeCode, fromSpecialChargeCode, toSpecialChargeCode, fromWearerFunctionCode, toWearerFunctionCode, updateFixedRepairPrice, updatePerMinutePrice, applyPercentage, percentage, applyFixedAmount, fixedAmount, applyCurrency, currencyID, startDate, skipProduct, excludeAniversary, includeInactive, canCommit);
		} finally {
			// Release runs first and endProcess second, so the listener hears the end only after
			// the transaction has been given back. Both run whether or not the update threw.
			TransactionManager.getInstance().releaseTransaction(trans);
			proxyPL.endProcess();
		}
	}

	/**
	 * Chain-level variant. chainCode and chainID both go through unchanged, and this method passes
	 * the two GeneralPriceList list references on as it received them.
	 */
	public void updatePricePerChain(CallbackObject pl,
			int settingLogDestination,
			long absLogProcessJobID,
			long businessUnitID,
			boolean updateChainPriceList,
			String chainCode,
			long chainID,
			boolean allCustomers,
			long minCustomerNumber,
			long maxCustomerNumber,
			ArrayList<GeneralPriceList> priceUpdateListTypes,
			ArrayList<GeneralPriceList> availablePriceTypes,
			boolean allPriceIndexCodes,
			String priceIndexCode,
			boolean applyPercentage,
			double percentage,
			Date startDate,
			String newPriceIndexCode,
			Date newLockDate,
			Date undoPriceUpdateDate,
			boolean skipProduct,
			boolean includeInactive,
			boolean canCommit) throws Exception {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		Transaction trans = null;
		try {
			proxyPL.startProcess();
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Follows the same pattern as updatePrices: one new PriceUpdates on the current
			// session, with every argument in declared order.
			new PriceUpdates(getSession()).updatePricePerChain(trans, proxyPL, settingLogDestination, absLogProcessJobID, businessUnitID, updateChainPriceList, chainCode, chainID, allCustomers, minCustomerNumber, maxCustomerNumber, priceUpdateListTypes, availablePriceTypes, allPriceIndexCodes, priceIndexCode, applyPercentage, percentage, startDate, newPriceIndexCode, newLockDate, undoPriceUpdateDate, skipProduct, includeInactive, canCommit);
		} finally {
			// Uses the same release-then-end order as updatePrices and runs on both success and
			// failure.
			TransactionManager.getInstance().releaseTransaction(trans);
			proxyPL.endProcess();
		}
	}
}
