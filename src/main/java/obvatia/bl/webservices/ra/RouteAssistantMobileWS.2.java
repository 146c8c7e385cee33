package obvatia.bl.webservices.ra;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ra.InvoiceLineDTO;
import obvatia.dto.ra.ReasonCodeDTO;
import obvatia.dto.ra.SafetyDTO;
import obvatia.dto.ra.StopDTO;
import obvatia.dto.ra.StopDataDTO;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Builds the DTOs sent to the mobile route assistant: reason codes, stops with invoices and
 * financial data, and due safety checks.
 */
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	/**
	 * Invoice count accumulated by exportAllStopsPerRoute.
	 */
	public int noOfInv;

	/**
	 * Method used to load and export a collection of ReasonCodeDTOs for
	 * Adjustment Reason Codes POs (relates for ReasonCodes)
	 * 
	 * @param trans
	 * @return collection of ReasonCodeDTOs
	 */
	public ArrayList<ReasonCodeDTO> exportAllReasonCodesData(Transaction trans) {
		ArrayList<ReasonCodeDTO> adjustmentReasonDTOList = new ArrayList<ReasonCodeDTO>();
		SelectionCriteria sc = new SelectionCriteria();
		ArrayList reasonCodes = new ArrayList<ReasonCode>();
		// A lookup failure is swallowed, and the export then returns an empty list.
		try {
			reasonCodes = pdReasonCode.getCollection(trans, sc);
		} catch (Exception e) {
		}
		ReasonCodeDTO reasonCode = null;
		for (ReasonCode rc : (ArrayList<ReasonCode>) reasonCodes) {
			reasonCode = new ReasonCodeDTO();
			boolean undelivReason = false;
			// With settlement active, undeliverable means the reason's invoice adjustment equals
			// 1. Otherwise it means the reason's customer-undelivered flag.
			if (getSettlementActive()) {
				undelivReason = rc.getInvoiceAdjustment() == 1 ? true : false;
			} else {
				undelivReason = rc.isCustomerUndelivered();
			}
			reasonCode.setReasonCode_ID(rc.getID());
			reasonCode.setCode(rc.getCode());
			reasonCode.setDescription(getDescriptionToExport(rc, session
					.getCurrentLanguage()));
			reasonCode.setUndeliverableReason(String.valueOf(undelivReason));
			reasonCode.setInventoryReason(String.valueOf(rc.isGarmentReason()
					|| rc.isLinenReason()));
			// Always exported as false.
			reasonCode.setLossChargeReason(String.valueOf(false));
			reasonCode.setBillingReason(String.valueOf(rc
					.isAffectCurrentInvoice()));
			reasonCode.setOrderingReason(String.valueOf(rc.isLinenReason()
					&& rc.getInventoryTrigger() != 0));
			// The cancel-invoice option is only sent for reasons whose invoice adjustment equals
			// 1. All other reasons send 0.
			reasonCode
					.setUndeliverableOption(rc.getInvoiceAdjustment() == 1 ? rc
							.getCancelInvoice() : 0);
			adjustmentReasonDTOList.add(reasonCode);
		}
		return adjustmentReasonDTOList;
	}

	/**
	 * Method used to load and export an stop DTO for PDA
	 * (relates for Stop, CustomerInvoiceHeader, PackingNote)
	 * 
	 * @param trans
	 * @param stopsPerRoute
	 * @param rc
	 * @return
	 */
	private List<StopDTO> exportAllStopsPerRoute(Transaction trans,
			List stopsPerRoute, RouteControl rc) {

		// Stays null when stopsPerRoute is empty, so callers get null both for no stops and for a
		// failed export.
		List<StopDTO> stopDTOList = null;

		ListIterator<Stop> stopIt = stopsPerRoute.listIterator();
		List invoicesPerStop = null;

		StopDTO stopDTO = null;
		Stop stop = null;

		// An exception from any stop lands in the outer catch, so the whole route yields null
		// rather than a partial list.
		try {
			while (stopIt.hasNext()) {

				stop = stopIt.next();
				writeMessage("Start loading stop " + stop.getStopNumber(), 6);

				stop.setRouteControl(rc);

				stopDTO = new StopDTO();

				stopDTO.setOriginalID(stop.getID());
				stopDTO.setStopNumber(stop.getStopNumber());
				stopDTO.setCustomerName(stop.getCustomer().getName());
				stopDTO.setStopNumber(stop.getStopNumber());
				stopDTO.setCustomerNumber(stop.getCustomer().getNumber());
				stopDTO.setCustomerID(stop.getCustomer().getID());
				// The delivery point's address takes precedence over the customer's visit address.
				if (stop.getDeliveryPoint() != null) {
					stopDTO.setCustomerAddress1(stop.getDeliveryPoint()
							.getDeliveryAddress().getStreet());
					stopDTO.setCustomerAddress2(stop.getDeliveryPoint()
							.getDeliveryAddress().getStreet2());
					stopDTO.setCustomerCity(stop.getDeliveryPoint()
							.getDeliveryAddress().getCity());
					stopDTO.setCustomerState(stop.getDeliveryPoint()
							.getDeliveryAddress().getState());
					stopDTO.setCustomerZipcode(stop.getDeliveryPoint()
							.getDeliveryAddress().getZipCode());
				} else {
					stopDTO.setCustomerAddress1(stop.getCustomer()
							.getVisitAddress().getStreet());
					stopDTO.setCustomerAddress2(stop.getCustomer()
							.getVisitAddress().getStreet2());
					stopDTO.setCustomerCity(stop.getCustomer()
							.getVisitAddress().getCity());
					stopDTO.setCustomerState(stop.getCustomer()
							.getVisitAddress().getState());
					stopDTO.setCustomerZipcode(stop.getCustomer()
							.getVisitAddress().getZipCode());
				}

				if (stop.getContactPerson() != null) {
					stopDTO.setContactPersonName(stop.getContactPerson()
							.getName());
					stopDTO.setContactPersonPhone(stop.getContactPerson()
							.getPhone());
					stopDTO.setContactPersonMobile(stop.getContactPerson()
							.getMobilePhone());
				}

				DeliveryPoint dp = null;
				RouteStop rs = null;

				// A delivery point on the stop itself takes precedence. Otherwise the route stop's
				// delivery point supplies the barcode and description.
				if (stop.getDeliveryPoint() != null) {
					dp = new DeliveryPoint(stop.getDeliveryPoint().getID());
					pdDeliveryPoint.loadInfo(trans, dp);
					stopDTO.setDeliveryPointDesc(dp.getDescription());
					stopDTO.setPovBarcode(dp.getSignatureBarcode());
				} else if (stop.getRouteStop() != null) {
					rs = new RouteStop(stop.getRouteStop().getID());
					pdRouteStop.loadInfo(trans, rs);

					if (rs.getDeliveryPoint() != null) {
						stopDTO.setPovBarcode(rs.getDeliveryPoint()
								.getSignatureBarcode());
						stopDTO.setDeliveryPointDesc(rs.getDeliveryPoint()
								.getDescription());
					}
				}

				// The status ID is looked up again for every stop and passed to the invoice query.
				long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN", "3",
						session.getLocale());
				invoicesPerStop = pdInvoiceHeader.getInvoiceDTOsForPDAStop(
						trans, stop, statusInvoiceCancelled);
				// This is a running total across every stop this object exports, and it is not
				// reset here. It counts invoices before exportAllInvoicesPerStop drops any with
				// more than five special charges.
				noOfInv = noOfInv
						+ (invoicesPerStop != null ? invoicesPerStop.size()
								: 0);

				// The checks run in order of precedence: a reason code (2) outranks a departure
				// time (1), which outranks having no invoices (3). Only a stop with none of these
				// is open (0).
				if (stop.getReasonCode() != null) {
					// write stop with reason code
					stopDTO.setStatus(2);
				} else if (stop.getDepartureTime() != null) {
					// write completed stop
					stopDTO.setStatus(1);
				} else if (invoicesPerStop == null
						|| invoicesPerStop.size() == 0) {
					// write a stop that has no invoices
					stopDTO.setStatus(3);
				} else {
					// write open stop
					stopDTO.setStatus(0);
				}

				String daysList = pdRoute.getAllDrivingsDaysForCustAndPlant(
						trans, stop.getCustomer().getID(), rc.getPlant()
								.getID());
				stopDTO.setRouteDays(daysList);

				// -1 is passed when the stop has no delivery point, so the signature lookup works
				// by customer alone.
				long delPointID = -1;

				if (stop.getDeliveryPoint() != null) {
					delPointID = stop.getDeliveryPoint().getID();
				}
				DeliverySignature delSignature = pdStop
						.getMostRecentDelivSignature(trans, delPointID, stop
								.getCustomer().getID(), true);
				// GPS fields are empty strings when no earlier signature exists.
				stopDTO.setGPSWidth(delSignature != null ? delSignature
						.getGpsWidth() : "");
				stopDTO.setGPSLength(delSignature != null ? delSignature
						.getGpsLength() : "");

				stopDTO.setDeliveryInstructions(stop
						.getRouteListInstructions());
				stopDTO.setDrivingInstructions(stop.getCustomer()
						.getCustomerRouteInfo().getRouteDescription());

				stopDTO.setCustomerNavigationAddress(stop.getStreetNav());
				stopDTO.setNavigationHouseNr(stop.getHouseNav());
				stopDTO.setNavigationCountryCode(stop.getCustomer()
						.getCountry().getCode());

				// Created lazily, so it only exists once at least one stop has been built.
				if (stopDTOList == null) {
					stopDTOList = new ArrayList<StopDTO>();
				}

				// Stays 0 unless the RAS module and settlement are both active. It is then the sum
				// of prebilled amounts over the invoices actually exported, e.g. 40.0 + 12.5 =
				// 52.5.
				double payAmount = 0;
				if (hasRASModule && settlementActive) {
					writeMessage("Start loading invoices", 6);
					// invoices
					List<InvoiceDTO> invoiceDTOList = exportAllInvoicesPerStop(
							trans, invoicesPerStop);
					if (invoiceDTOList != null && invoiceDTOList.size() > 0) {
						stopDTO.setInvoiceList(invoiceDTOList);
						Iterator itInvoices = invoiceDTOList.iterator();
						InvoiceDTO invoice = null;
						while (itInvoices.hasNext()) {
							invoice = (InvoiceDTO) itInvoices.next();
							payAmount += invoice.getPrebilledAmount();
						}
					}
					writeMessage("End loading invoices", 6);
				}

				// Loading business hours
				stopDTO.setBusinessHoursDTO(exportAllBusinessHoursData(trans,
						stop));

				// packing note container
				if (hasKNTModuleActive && hasRAContainerModule
						&& containerRecordingActive) {
					writeMessage("End loading packing note containers", 6);
					stopDTO.setTransportItemsList(pdPackingNoteContainer
							.getPackingNoteContainersForStop(trans, stop
									.getID()));
					writeMessage("End loading packing note containers", 6);
				}

				stopDTO.setDeliveryNoteList(exportAllDeliveryNotesPerStop(trans,
						stop));

				// Holds the payment, aging, last payment and stop-type data sent alongside the
				// stop.
				StopDataDTO stopDataDTO = new StopDataDTO();
				stopDataDTO.setPaymentMethod(stop.getCustomer()
						.getPaymentMethod());

				writeMessage("Start loading financial info for stop", 6);

				// export related financial aging info
				stopDataDTO.setPayThisAmount(payAmount);
				// total cash collected is not loaded
				stopDataDTO.setTotalCashCollected(0);
				// is the customer satisfactory survey
				stopDataDTO.setSatisfactionSurvey(pdCustomerSurveyType
						.hasCustSurveyTypeforCustomer(trans, stop.getCustomer()
								.getID(), new Date(System.currentTimeMillis()),
								true));
				// if it is signature required
				stopDataDTO.setSignatureRequired(stop.getCustomer()
						.isSignatureRequired());
				// if onsite soilscan is allowed
				stopDataDTO.setOnSiteSoilScanAllowed(stop.getCustomer()
						.isRouteAssistantOnSiteSoilScan());
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("open", 1, "null", 9);
				sc.addCondition("customer", 1,
						stop.getCustomer().getID(), 9);
				sc.addCondition("not_child_consolid",
						1, "null", 9);
				// get last status of aging for a customer OPEN amount
				ArrayList data = null;
				ARAgingControlDTO arAgingControlDTO = billingService
						.getFinancialAggingInformation(trans, sc);
				stopDataDTO.setAgingCurent(arAgingControlDTO.getAmountCurrent());
				stopDataDTO.setAging30(arAgingControlDTO.getAmount30());
				stopDataDTO.setAging60(arAgingControlDTO.getAmount60());
				stopDataDTO.setAging90(arAgingControlDTO.getAmount90());
				stopDataDTO.setAging120(arAgingControlDTO.getAmount120());
				stopDataDTO.setOpenCredit(arAgingControlDTO
						.getAmountUnapplied());
				// get the last CR for a customer. LatestReceivedCreditPayment
				Date lastPaymentDate = null;
				double lastPaymentAmount = 0;
				String lastPaymentNumber = null;

				sc = new SelectionCriteria();
				sc.addCondition("customer", 1, stop
						.getCustomer().getID(), 9);
				sc.addCondition("ARTransactionType",
						1, 5, 9);
				sc.addCondition("DebitCredit", 1, "C", 9);
				try {
					data = pdARTransaction.getCollection(trans, sc);
				} catch (Exception ex) {
					writeError(ex.getMessage());
				}
				if (data != null && data.size() != 0) {

					Iterator itAg = data.iterator();
					while (itAg.hasNext()) {
						ARTransaction at = (ARTransaction) itAg.next();
						// Keeps the transaction with the latest date. The remit number is only
						// replaced when the newer transaction has one, so the number can come from
						// an earlier transaction than the date and amount.
						if (ABSUtil.compareSQLDates(lastPaymentDate, at
								.getArtransactionDate()) < 0) {
							lastPaymentDate = at.getArtransactionDate();
							if (at.getRemitIdentification() != null)
								lastPaymentNumber = at
										.getRemitIdentification();
							lastPaymentAmount = at.getAmount();
						}
					}
				}
				stopDataDTO
						.setLastPaymentDate(ABSUtil
								.fromDateToLong(lastPaymentDate));
				stopDataDTO.setLastPaymentNumber(lastPaymentNumber);
				stopDataDTO.setLastPaymentAmount(lastPaymentAmount);
				writeMessage("End loading financial info for stop", 6);

				stopDataDTO
						.setLockerManagement(stop.getCustomer() != null ? stop
								.getCustomer().isLockerManagement() : false);

				stopDataDTO.setEmergency(true); // always exported as 'true'

				stopDataDTO.setCustomerRanking(stop.getCustomer() != null
						&& stop.getCustomer().getCustomerRanking() != null ? stop
						.getCustomer().getCustomerRanking().getRanking()
						: null);
				// 3 is the stop type used when the stop has no route stop.
				stopDataDTO
						.setStopType(stop.getRouteStop() != null ? stop
								.getRouteStop().getStopType()
								: 3);
				stopDataDTO
						.setdeliveryNote(stop.getCustomer() != null ? !stop
								.getCustomer().isSuppressPrintDelNote() : null);

				stopDTO.setStopData(stopDataDTO);
				stopDTOList.add(stopDTO);
				writeMessage("End loading stop " + stop.getStopNumber(), 6);
			}
		} catch (Exception ex) {
			writeError("Error exportAllStopsPerRoute from ABSSolute ! ", ex);
			stopDTOList = null; // the driving must not be exported with
								// missing stops
		}
		return stopDTOList;
	}

	/**
	 * Method used to load and export an invoice DTO
	 * (relates for CustomerInvoiceHeader, CustomerInvoiceLine)
	 * 
	 * @param trans
	 * @param invoicesPerStop
	 * @return
	 */
	private List<InvoiceDTO> exportAllInvoicesPerStop(Transaction trans,
			List invoicesPerStop) {

		// Null or empty input returns null, not an empty list.
		if (invoicesPerStop == null || invoicesPerStop.size() == 0) {
			return null;
		}

		List<InvoiceDTO> invoiceDTOList = null;
		try {

			InvoiceDTO invoiceDTO = null;
			Customer customer = null;
			ArrayList allSpecialCharges = null;
			ListIterator<InvoiceDTO> invoiceItr;

			invoiceItr = invoicesPerStop.listIterator();
			List<InvoiceLineDTO> invoiceLineDTOList = null;

			while (invoiceItr.hasNext()) {
				invoiceDTO = invoiceItr.next();

				// get special charges

				try {
					allSpecialCharges = pdInvoiceHeader.getSpecChargeCodes(
							trans, invoiceDTO.getOriginal_id());
				} catch (Exception ex) {
					writeError("Error retrieving special charges for invoice# "
							+ invoiceDTO.getInvoiceNumber() + " "
							+ ex.getMessage(), ex);
				}

				// Five special charges is the most an exported invoice may carry. An invoice with
				// six or more is left out of the list, and its prebilled amount is not added to
				// payAmount.
				if (allSpecialCharges.size() <= 5) {
					// load the customer to get the minimum invoice amount
					customer = new Customer();
					customer.setID(invoiceDTO.getCustomerID());
					try {
						customer = pdCustomer.getCustomerMinimalInfoForPDA(
								trans, invoiceDTO.getCustomerID());
					} catch (Exception ex) {
						writeError(
								"Error retrieving customer information for customer id "
										+ invoiceDTO.getCustomerID() + " "
										+ ex.getMessage(), ex);
					}
					invoiceDTO
							.setMinInvoiceAmount(customer.getMinimumInvoiceAmount());

					writeMessage("Start loading invoice lines for invoice# "
							+ invoiceDTO.getInvoiceNumber(), 6);
					// invoice lines all consolidation types
					invoiceLineDTOList = exportAllInvoiceLinesPerInvoice(trans,
							invoiceDTO, allSpecialCharges);

					if (invoiceLineDTOList != null
							&& invoiceLineDTOList.size() > 0) {
						invoiceDTO.setInvoiceLineList(invoiceLineDTOList);
					}
					writeMessage("End loading invoice lines for invoice# "
							+ invoiceDTO.getInvoiceNumber(), 6);
					// Created on the first exported invoice, so if every invoice is skipped the
					// method returns null.
					if (invoiceDTOList == null) {
						invoiceDTOList = new ArrayList<InvoiceDTO>();
					}
					invoiceDTOList.add(invoiceDTO);
					writeMessage("Invoice "+invoiceDTO.getInvoiceNumber()+" is exported", 2);
				} else {
					writeMessage("Invoice not exported!  There are more than 5 special charges.");
				}
			}
		} catch (Exception ex) {
			writeError("Error while exporting invoices list!  " + ex.getMessage(), ex);
		}
		return invoiceDTOList;
	}

	/**
	 * Method used to load and export the safety checks that are due for the
	 * truck of a route
	 * 
	 * @param trans
	 * @param rc
	 * @return
	 */
	private List<SafetyDTO> exportSafetyChecksPerRoute(Transaction trans,
			RouteControl rc) {

		List<SafetyDTO> safetyDTOList = null;
		SafetyDTO safetyDTO = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("code", 1, rc.getTruck().getCode(), 9);
			sc.addCondition("plant", 1, rc.getPlant().getID(), 9);
			ArrayList checks = pdSafetyCheckPerTruck.getCollection(trans, sc);
			// A null result gives null. An empty result or no due checks also gives null, because
			// the list is only created on the first add.
			if (checks == null) {
				return null;
			}
			Iterator it = checks.iterator();
			while (it.hasNext()) {
				SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it.next();
				boolean addCheck = false;
				// The ABS max date marks a check that was never done, so it is always due.
				if (ABSUtil.compareSQLDates(sct.getLastCheckDate(),
						ABSUtil.getABSMaxDate()) == 0) {
					// never checked
					addCheck = true;
				} else {
					// next due date by frequency: daily, weekly, monthly
					Date date = sct.getLastCheckDate();
					// Frequency 0 adds 1 day, 1 adds 7 and 2 adds 30. Any other value leaves the
					// last check date as is. For example, a weekly check last done on day 10 is
					// due from day 17.
					switch (sct.getSafetyCheck().getFrequency()) {
						case 0:
							date = ABSUtil.getDatePlusDays(date, 1);
							break;
						case 1:
							date = ABSUtil.getDatePlusDays(date, 7);
							break;
						case 2:
							date = ABSUtil.getDatePlusDays(date, 30);
							break;
						default:
							break;
					}
					// Due when the driving date is on or after the next due date, so a check that
					// falls due on the driving day is included.
					if (ABSUtil.compareSQLDates(rc.getDrivingDate(), date) >= 0) {
						addCheck = true;
					}
				}
				if (addCheck) {
					safetyDTO = new SafetyDTO();
					safetyDTO.setSafetycode(sct.getSafetyCheck().getCode());
					safetyDTO.setDescription(sct.getSafetyCheck()
							.getDescription());
					// Every exported check starts as not OK and without maintenance.
					safetyDTO.setOk(false);
					safetyDTO.setMaintenance(false);
					if (safetyDTOList == null) {
						safetyDTOList = new ArrayList<SafetyDTO>();
					}
					safetyDTOList.add(safetyDTO);
				}
			}
		} catch (Exception ex) {
			writeError("Error while exporting safetychecks!  " + ex.getMessage(), ex);
		}
		return safetyDTOList;
	}
}
