package obvatia.dal.billing;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ReversePaymentException;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

	private IPDARTransactionType pdARTransactionType;
	private IPDCreditCardTransaction pdCreditCardTrans;
	private IPDCashApplication pdCashApplication;
	private BillingService billingService;

	public void reversePayment(Transaction trans, ARTransaction payment, ARTransaction neutralizingARTrans, Date cDate,
			boolean recordNsfFee, String remark, boolean calledFromCashApp)
			throws ReversePaymentException, ServerArchipelException {
		// Stays -1 unless a duplicate NSF fee is found (then 1). It is thrown only at the end, so
		// the unapply, the undo application and the card status update all run first within trans.
		int throwReversePaymentExceptionType = -1;
		try {
			// unapply all cash applications for given payment
			unapplyPayment(trans, payment.getID(), remark);

			// undo payment
			Timestamp timestampcDate = new Timestamp(cDate.getTime());
			long currentSystemUserID = getSession().getSysUserProfile().getID();
			// This runs after unapplyPayment has released the payment's applications. It applies
			// the whole payment amount as credit against the neutralizing debit, so the payment is
			// used up by the reversal.
			CashApplication caUndo = new CashApplication();
			caUndo.setCreditARTransaction(payment);
			caUndo.setDebitARTransaction(neutralizingARTrans);
			caUndo.setApplyDate(cDate);
			caUndo.setApplyTimestamp(timestampcDate);
			caUndo.setApplySystemUserID(currentSystemUserID);
			caUndo.setAmount(payment.getAmount());
			caUndo.setUnapplyDate(null);
			caUndo.setUnapplyTimestamp(null);
			// A -1 user with unapplied false marks an application that is still active. The other
			// application records in this class use the same pair.
			caUndo.setUnapplySystemUserID(-1);
			caUndo.setUnapplied_YN(false);
			caUndo.setOrigin((byte) 1);
			pdCashApplication.create(trans, caUndo);

			if (recordNsfFee) {
				// add NSF Fee for the business unit
				ARTransactionType nsfFeeTransType = pdARTransactionType.getARTransactionTypeForUsage(trans, 5, null,
						(long) -1);
				Float f = AppServer.getFloatSettingValue("NSFFEE");
				// If the NSFFEE setting is missing, the fee amount is 0, and the fee record is
				// still created.
				float nsfFeeSysSetting = f == null ? (float) 0 : f.floatValue();
				ARTransaction nsfFee = new ARTransaction();
				nsfFee.setBusinessUnit(getSession().getCurrentBusinessUnit());
				nsfFee.setBillToCustomerLinK(payment.getBillToCustomerLinK());
				nsfFee.setDelToCustomerLink(null);
				nsfFee.setArtransactionDate(cDate);
				nsfFee.setDebitCredit("D");
				nsfFee.setARTransactionType(nsfFeeTransType);
				nsfFee.setCurrency(payment.getCurrency());
				nsfFee.setAmount(nsfFeeSysSetting);
				nsfFee.setRoute(null);
				nsfFee.setPaymenttype(payment.getPaymenttype());
				nsfFee.setRemitIdentification(payment.getRemitIdentification());
				nsfFee.setInvoiceNumber((long) 0);
				nsfFee.setRemark(remark);
				nsfFee.setRemitBatch(null);
				nsfFee.setInvoiceHeader(null);
				nsfFee.setExportStatus(0);
				nsfFee.setARBalance(null);
				nsfFee.setParentARTransaction(null);
				nsfFee.setClientLink(null);
				nsfFee.setCommissionCalculated(false);
				nsfFee.setProcessBusinessUnitID(getSession().getCurrentBusinessUnit());
				nsfFee.setIsOpen_YN(true);
				// check for duplicates!
				long existingNsfFeeID = getUnique(trans, nsfFee);
				// getUnique returns the ID of a matching fee, if one exists, so reversing the
				// payment twice does not record a second fee.
				if (existingNsfFeeID > 0) {
					// duplicate
					throwReversePaymentExceptionType = 1;
				} else {
					nsfFee.setID(create(trans, nsfFee));
				}
			}

			if (hasCreditCardInterface()) {
				CreditCardTransaction cct = null;
				// A failed lookup is only logged, and cct stays null. The card status is then left
				// unchanged and the reversal continues.
				try {
					cct = billingService.findCreditCardTransaction(trans, payment.getID());
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
				// Only statuses 0 and 3 move to 4; any other status is left as it is.
				if (cct != null && (cct.getStatus() == 0 || cct.getStatus() == 3)) {
					pdCreditCardTrans.updateCreditCardTransactionStatus(trans, cct.getID(), 4);
				}
			}

			if (throwReversePaymentExceptionType > 0) {
				throw new ReversePaymentException(throwReversePaymentExceptionType);
			}
		} catch (Exception e) {
			// ReversePaymentException reaches the caller unchanged; every other failure goes to
			// ExceptionHandlerServer.handle.
			if (e instanceof ReversePaymentException) {
				throw (ReversePaymentException) e;
			}
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public void unapplyPayment(long artransactionID, HashMap debitTransWithNeutralizingWriteOffs)
			throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			unapplyPayment(trans, artransactionID, null, debitTransWithNeutralizingWriteOffs);
		} catch (Exception e) {
			trans.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			trans.commit();
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	public void unapplyPayment(Transaction trans, long artransactionID) throws Exception {
		unapplyPayment(trans, artransactionID, null, null);
	}

	public void unapplyPayment(Transaction trans, long artransactionID, String newRemark) throws Exception {
		unapplyPayment(trans, artransactionID, newRemark, null);
	}

	/**
	 * The payment is stored with origin 6 before its applications are walked. A null or blank
	 * newRemark keeps the stored remark.
	 */
	private void unapplyPayment(Transaction trans, long artransactionID, String newRemark,
			HashMap debitTransWithNeutralizingWriteOffs) throws Exception {
		ARTransaction artrans = new ARTransaction(artransactionID);
		loadInfo(trans, artrans);

		if (newRemark != null && !newRemark.trim().equals(""))
			artrans.setRemark(newRemark);

		artrans.setOrigin(6);
		store(trans, artrans);

		// get all cash applications for this payment
		ArrayList appliedCashApplications = pdCashApplication.getAppliedCashApplications(trans, artransactionID);
		Iterator it = appliedCashApplications.iterator();
		double am = 0;
		while (it.hasNext()) {
			CashApplication ca = (CashApplication) it.next();
			// Reset for each application, so write-off amounts found for one debit do not carry
			// over to the next.
			am = 0;

			ARTransaction at = ca.getDebitARTransaction();
			load(trans, at);

			// The unapply date, time and user are read again for each application, so their
			// timestamps can differ slightly.
			Date applyDateToday = new Date(System.currentTimeMillis());
			Timestamp applyTimestampToday = new Timestamp(System.currentTimeMillis());
			long currentSystemUserID = getSession().getSysUserProfile().getID();

			// mark current ca as unapplied & update record
			ca.setUnapplied_YN(true);
			ca.setUnapplyDate(applyDateToday);
			ca.setUnapplyTimestamp(applyTimestampToday);
			ca.setUnapplySystemUserID(currentSystemUserID);
			pdCashApplication.store(trans, ca);

			// check also if there is write off transaction - neutralize write off
			// records are sent through a hashmap
			am += checkWriteOffTransAndNeutralizeThem(trans, debitTransWithNeutralizingWriteOffs, at.getID());

			// compensate credit discount
			compensateCreditDiscount(trans, at, am, false, 4);

			// check if debit has discount application; if yes, undo the discount
			if (at.getARTransactionType().getTypeNumber() == 4)
				compensateDebitDiscount(trans, at, false, 4);

			// clear the remittance batch of the debited transaction
			if (at.getARTransactionType().getTypeNumber() == 1) {
				loadInfo(trans, at);
				at.setRemitBatch(null);
				try {
					store(trans, at);
				} catch (Exception e) {
					throw e;
				}
			}

		}
	}

	/**
	 * Outer map: debit ID (a long, autoboxed for the lookup, so keys must be Long) to an inner map
	 * of write-off transaction to neutralizing type. A null outer map, or a missing ID, returns 0.
	 */
	private double checkWriteOffTransAndNeutralizeThem(Transaction trans, HashMap debitTransWithNeutralizingWriteOffs,
			long at_ID) throws Exception {
		if (debitTransWithNeutralizingWriteOffs == null)
			return 0;
		double amount = 0;
		if (debitTransWithNeutralizingWriteOffs.containsKey(at_ID)) {
			HashMap neutralizingWriteOffARTrans = (HashMap) debitTransWithNeutralizingWriteOffs.get(at_ID);
			if (neutralizingWriteOffARTrans != null && neutralizingWriteOffARTrans.size() > 0) {
				Iterator ithm = neutralizingWriteOffARTrans.keySet().iterator();
				while (ithm.hasNext()) {
					ARTransaction writeOffRTrans = (ARTransaction) ithm.next();
					ARTransactionType neutralizingArTransType = (ARTransactionType) neutralizingWriteOffARTrans
							.get(writeOffRTrans);
					loadInfo(trans, writeOffRTrans);
					// A fresh copy of the write-off's stored fields. Side, amount, type and
					// invoice links are overridden below before it is created as the neutralizing
					// debit.
					ARTransaction artNeu = new ARTransaction(writeOffRTrans.getID());
					loadInfo(trans, artNeu);

					if (writeOffRTrans.getDebitCredit().equals("C")) {
						// check if it was actually applied
						CashApplication ca = pdCashApplication.getWriteOffCashApplicationTransaction(trans, at_ID,
								writeOffRTrans.getID(), true);
						// Only a write-off credit with an application record is neutralized: that
						// application is unapplied and the credit is reapplied to the new debit.
						if (ca != null) {
							// neutralize the write off record - when payment is unapplied
							artNeu.setDebitCredit("D");
							artNeu.setAmount(writeOffRTrans.getAmount());
							artNeu.setARTransactionType(neutralizingArTransType);
							artNeu.setInvoiceNumber((long) 0);
							artNeu.setInvoiceHeader(null);
							artNeu.setOriginalArtransaction(-1);
							artNeu.setTotalAppliedAmount(0);
							artNeu.setIsOpen_YN(true);
							create(trans, artNeu);

							// Now unapply the cash application between the original write off credit
							// transaction
							// and the original cash payment transaction
							Date dateToday = new Date(System.currentTimeMillis());
							Timestamp timestampToday = new Timestamp(System.currentTimeMillis());
							long currentSystemUserID = getSession().getSysUserProfile().getID();
							ca.setUnapplied_YN(true);
							ca.setUnapplyDate(dateToday);
							ca.setUnapplySystemUserID(currentSystemUserID);
							ca.setUnapplyTimestamp(timestampToday);
							pdCashApplication.store(trans, ca);

							// Now apply the new neutralizing debit to the given writeOffRTrans
							CashApplication caNew = new CashApplication();
							caNew.setCreditARTransaction(writeOffRTrans);
							caNew.setDebitARTransaction(artNeu);
							caNew.setApplyDate(dateToday);
							caNew.setApplyTimestamp(timestampToday);
							caNew.setApplySystemUserID(currentSystemUserID);
							caNew.setAmount(artNeu.getAmount());
							caNew.setUnapplyDate(null);
							caNew.setUnapplyTimestamp(null);
							caNew.setUnapplySystemUserID(-1);
							caNew.setUnapplied_YN(false);
							caNew.setOrigin((byte) 1);
							pdCashApplication.create(trans, caNew);

							// set original transaction
							writeOffRTrans.setOriginalArtransaction(writeOffRTrans.getID());
							// clear invoice header & invoice number
							writeOffRTrans.setInvoiceNumber((long) 0);
							writeOffRTrans.setInvoiceHeader(null);
							store(trans, writeOffRTrans);
						}
					}
					// Every write-off in the inner map is summed, including debit ones and ones
					// skipped above. For example, 10.00 and 5.50 return 15.50.
					amount += writeOffRTrans.getAmount();
				}
			}
		}
		return amount;
	}

	/**
	 * Unapplies only the applications between this debit and this payment, narrowed by
	 * cashApplicationID. The steps then repeat the per-debit steps of unapplyPayment for this one
	 * debit.
	 */
	@Override
	public void unapplySelectedPayment(Transaction trans, long artransactionID, long paymentID,
			HashMap debitTransWithNeutralizingWriteOffs, long cashApplicationID) throws ServerArchipelException {
		ARTransaction arDebit = new ARTransaction(artransactionID);
		// Replaced by the getMinInfo result; the new ARTransaction above is not kept.
		arDebit = getMinInfo(trans, artransactionID);

		ARTransaction payment = new ARTransaction(paymentID);
		loadInfo(trans, payment);

		ArrayList cashApplications = null;
		try {
			cashApplications = pdCashApplication.getCashApplicationsForSelectedPayment(trans, artransactionID,
					paymentID, cashApplicationID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// Captured once, so every application unapplied here shares the same unapply stamp.
		Date applyDateToday = new Date(System.currentTimeMillis());
		Timestamp applyTimestampToday = new Timestamp(System.currentTimeMillis());
		long currentSystemUserID = getSession().getSysUserProfile().getID();
		Iterator it = cashApplications.iterator();
		while (it.hasNext()) {
			CashApplication ca = (CashApplication) it.next();
			// mark current ca as unapplied & update record
			ca.setUnapplied_YN(true);
			ca.setUnapplyDate(applyDateToday);
			ca.setUnapplyTimestamp(applyTimestampToday);
			ca.setUnapplySystemUserID(currentSystemUserID);
			pdCashApplication.store(trans, ca);
		}
		// check also if there is write off transaction - neutralize write off records
		double am = 0;
		try {
			am += checkWriteOffTransAndNeutralizeThem(trans, debitTransWithNeutralizingWriteOffs, artransactionID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// compensate credit discount
		compensateCreditDiscount(trans, arDebit, am, true, 4);

		// define now the debit discount (if any) to this specific payment
		CashApplication debitDiscount = null;
		try {
			debitDiscount = pdCashApplication.getDiscountDebit(trans, paymentID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		if (debitDiscount != null) {
			ARTransaction atDD = debitDiscount.getDebitARTransaction();
			load(trans, atDD);
			// compensate debit discount
			compensateDebitDiscount(trans, atDD, false, 4);
			debitDiscount.setUnapplied_YN(true);
			debitDiscount.setUnapplyDate(applyDateToday);
			debitDiscount.setUnapplyTimestamp(applyTimestampToday);
			debitDiscount.setUnapplySystemUserID(currentSystemUserID);
			pdCashApplication.store(trans, debitDiscount);
		}

		// clear the remittance batch of the debited transaction
		if (arDebit.getARTransactionType().getTypeNumber() == 1) {
			loadInfo(trans, arDebit);
			arDebit.setRemitBatch(null);
			try {
				store(trans, arDebit);
			} catch (Exception e) {
				throw e;
			}
		}
	}

	public void compensateDebitDiscount(Transaction trans, ARTransaction at, boolean updateDebitWithTheDiscount,
			int typeNo) throws ServerArchipelException {
		// Returns without doing anything unless the transaction is a debit of type 4.
		if (!at.getDebitCredit().equals("D") || at.getARTransactionType().getTypeNumber() != 4)
			return;

		ARTransaction atDC = new ARTransaction();
		atDC.setDebitCredit("C");
		atDC.setARTransactionType((ARTransactionType) pdARTransactionType.getARTransactionType(trans, "C", typeNo));
		atDC.setAmount(at.getAmount());
		atDC.setInvoiceNumber((long) 0);
		atDC.setInvoiceHeader(null);
		atDC.setBusinessUnit(at.getBusinessUnit());
		atDC.setBillToCustomerLinK(at.getBillToCustomerLinK());
		atDC.setCurrency(at.getCurrency());
		atDC.setArtransactionDate(at.getArtransactionDate());
		atDC.setPaymenttype(4);
		atDC.setExportStatus(0);

		// first verify if it is already defined the discount credit for the specific
		// debt
		long otherArTransactionSimilarWithArDebitID = verifyIfAnyOtherTransactionExist(trans,
				atDC.getBusinessUnit().getID(), atDC.getArtransactionDate(), atDC.getBillToCustomerLinK().getID(),
				atDC.getARTransactionType().getID(), atDC.getInvoiceNumber(), atDC.getRemitIdentification(),
				atDC.getDebitCredit());

		// -1 means no matching discount credit exists yet for this business unit, date, customer,
		// type, invoice number, remit identification and side.
		if (otherArTransactionSimilarWithArDebitID == -1) {
			// create discount credit record
			create(trans, atDC);
		} else {
			// reuse the existing discount credit and update its open amount
			atDC.setID(otherArTransactionSimilarWithArDebitID);
			ArrayList ar = new ArrayList();
			ar.add(otherArTransactionSimilarWithArDebitID);
			// The existing credit is reused, and its ID is what the application lookup below uses.
			updateAmountForOpenDiference(trans, atDC.getAmount(), ar);
		}

		// apply the discount credit only if it is not yet applied to this debit
		ArrayList cashApplications = null;
		try {
			cashApplications = pdCashApplication.getCashApplicationsForSelectedPayment(trans, at.getID(), atDC.getID(),
					-1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// Applies the credit only when no application links it to this debit yet, so calling this
		// again does not apply it twice.
		if (cashApplications == null || cashApplications.size() == 0) {
			Date dateToday = new Date(System.currentTimeMillis()); // apply date
			Timestamp timestampToday = new Timestamp(System.currentTimeMillis()); // apply timestamp
			long currentSystemUserID = getSession().getSysUserProfile().getID(); // apply system user

			// create cash application record to apply the discount
			CashApplication caDC = new CashApplication();
			caDC.setCreditARTransaction(atDC);
			caDC.setDebitARTransaction(at);
			caDC.setApplyDate(dateToday);
			caDC.setApplyTimestamp(timestampToday);
			caDC.setApplySystemUserID(currentSystemUserID);
			// The full debit amount is applied.
			caDC.setAmount(at.getAmount());
			caDC.setUnapplyDate(null);
			caDC.setUnapplyTimestamp(null);
			caDC.setUnapplySystemUserID(-1);
			caDC.setUnapplied_YN(false);
			caDC.setOrigin((byte) 1);
			pdCashApplication.create(trans, caDC);
		}
	}

	/**
	 * The discount is compensated only when the debit's open amount, less the write-off amount am,
	 * is zero or more. For example, amount 100, applied 80 and am 15 leave 5, so it runs; am 25
	 * leaves -5, so it is skipped.
	 */
	public void compensateCreditDiscount(Transaction trans, ARTransaction at, double am,
			boolean updateDebitWithTheDiscount, int typeNo) throws ServerArchipelException {
		// undo the discount credit applied to the debit, if its open amount allows it
		if ((at.getAmount() - at.getTotalAppliedAmount() - am) >= 0) {
			CashApplication ca = null;
			try {
				ca = pdCashApplication.getDiscountCredit(trans, at.getID());
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			if (ca != null) {
				// create new debit transaction with the amount of the discount credit
				ARTransaction atDC = ca.getCreditARTransaction();
				load(trans, atDC);
				// A new debit equal to the discount credit absorbs that credit. The credit's old
				// application is unapplied and the credit is reapplied to this debit.
				ARTransaction atDD = new ARTransaction();
				atDD.setDebitCredit("D");
				atDD.setARTransactionType((ARTransactionType) pdARTransactionType.getARTransactionType(trans, "D",
						typeNo));
				atDD.setAmount(atDC.getAmount());
				atDD.setInvoiceNumber((long) 0);
				atDD.setInvoiceHeader(null);
				atDD.setBusinessUnit(atDC.getBusinessUnit());
				atDD.setBillToCustomerLinK(atDC.getBillToCustomerLinK());
				atDD.setCurrency(atDC.getCurrency());
				atDD.setArtransactionDate(atDC.getArtransactionDate());
				atDD.setPaymenttype(4);
				atDD.setExportStatus(0);
				create(trans, atDD);

				// then unapply cash application associated with atDC
				Date dateToday = new Date(System.currentTimeMillis());
				Timestamp timestampToday = new Timestamp(System.currentTimeMillis());
				long currentSystemUserID = getSession().getSysUserProfile().getID();
				ca.setUnapplied_YN(true);
				ca.setUnapplyDate(dateToday);
				ca.setUnapplySystemUserID(currentSystemUserID);
				ca.setUnapplyTimestamp(timestampToday);
				pdCashApplication.store(trans, ca);

				// next apply atDC to new atDD debit transaction - create new ca from atDC to
				// atDD
				CashApplication caDD = new CashApplication();
				caDD.setCreditARTransaction(atDC);
				caDD.setDebitARTransaction(atDD);
				caDD.setApplyDate(dateToday);
				caDD.setApplyTimestamp(timestampToday);
				caDD.setApplySystemUserID(currentSystemUserID);
				caDD.setAmount(atDC.getAmount());
				caDD.setUnapplyDate(null);
				caDD.setUnapplyTimestamp(null);
				caDD.setUnapplySystemUserID(-1);
				caDD.setUnapplied_YN(false);
				caDD.setOrigin((byte) 1);
				pdCashApplication.create(trans, caDD);

				// Setting the original transaction to the credit's own ID follows the same rule as
				// for write-offs in checkWriteOffTransAndNeutralizeThem.
				atDC.setOriginalArtransaction(atDC.getID());
				store(trans, atDC);
			}
		}
	}

}
