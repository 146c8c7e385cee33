package obvatia.bl.webservices.ra;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ContactPhraseDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Handles uploads and downloads for the mobile route assistant. Helpers, data access objects and
 * the session come from RouteAssistantMobileBasicWS.
 */
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	/**
	 * Starts at the ABS max date and is not reassigned in this class, so wearer exports pass that
	 * date unless a subclass changes it.
	 */
	private Date minRouteDate = ABSUtil.getABSMaxDate();

	/**
	 * Returns an empty list if loading the notes fails, because the exception is swallowed.
	 * Phrases are in the session's current language.
	 */
	public ArrayList<ContactPhraseDTO> exportAllContactPhrasesData(Transaction trans) {

		ArrayList<ContactPhraseDTO> contactPhraseDTOList = new ArrayList<ContactPhraseDTO>();

		ArrayList predefinedContactNotes = new ArrayList<PredefinedContactNotes>();

		try {
			predefinedContactNotes = (ArrayList) pdPredefinedContactNotes.getCollection(trans, (SelectionCriteria) null);
		} catch (Exception e) {
		}

		ContactPhraseDTO contactPhraseDTO = null;

		for (PredefinedContactNotes pcn : (ArrayList<PredefinedContactNotes>) predefinedContactNotes) {

			contactPhraseDTO = new ContactPhraseDTO();

			contactPhraseDTO.setContactPhrase_ID(pcn.getID());
			contactPhraseDTO.setPhrase(getDescriptionToExport(pcn, session.getCurrentLanguage()));
			contactPhraseDTO.setSequencenumber(pcn.getSequenceNumber());

			contactPhraseDTOList.add(contactPhraseDTO);
		}

		return contactPhraseDTOList;
	}

	public ArrayList<WearerDTO> exportWearersAndWearerInvForRA(Transaction trans, List<Customer> custFromAllRoutesToDownload) throws Exception {

		// Builds an SQL-style ID list, closing the bracket after the last customer. For example,
		// IDs 5 and 7 give "(5, 7)". An empty list leaves only "(".
		StringBuilder customerIDs = new StringBuilder("(");
		Iterator<Customer> it = custFromAllRoutesToDownload.iterator();
		int index = 1;
		while (it.hasNext()) {
			Customer customer = it.next();
			ABSUtil.concatenateStringsToStringBuilder(customerIDs, new String[] { customer.getID() + (index == custFromAllRoutesToDownload.size() ? ")" : ", ") });
			index++;
		}

		return pdWearer.getAllWearersAndWearerInventoriesForRA(trans, customerIDs, minRouteDate, maxWearersPDA);
	}

	public void processAllGarmentTransactions(Transaction trans, List<TransactionDTO> allGarmentTrans) throws ServerArchipelException, WebServicesException, Exception {

		if (allGarmentTrans != null && allGarmentTrans.size() > 0) {

			String msgError = "";

			try {

				ListIterator itGarmentTrans = allGarmentTrans.listIterator();
				TransactionDTO garmentTrans = null;

				writeMessage("START processing Garment Transactions ");
				RouteTransaction masterRoute = null;
				long masterRouteTransaction_ID = -1;

				while (itGarmentTrans.hasNext()) {

					garmentTrans = (TransactionDTO) itGarmentTrans.next();

					RouteTransaction rt = new RouteTransaction();

					rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
					pdRouteTransactionType.load(trans, rt.getRouteTransactionType());

					// One timestamp serves as both the approval time and the import time of this
					// transaction.
					Timestamp nowTS = new Timestamp(System.currentTimeMillis());

					// Types that need manual approval are stored as pending (status 0). All others
					// are approved at once, recorded under the uploading system user.
					if (rt.getRouteTransactionType().isApproveManually_YN()) {

						// CHECK TYPE IF NEEDS APPROVAL OR NOT

						rt.setApprovalStatus(0);
					} else {

						rt.setApprovalStatus(1);
						rt.setApprovalTimestamp(nowTS);
						rt.setApprovedBySystemUserID(trans.getSysUserID());
					}

					rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));

					rt.setMobileDevice(mobileDevice);
					rt.setStop(new Stop(garmentTrans.getStopID()));

					// A wearer, wearer inventory or reason code is linked only for a positive ID.
					// Null or 0 leaves the link empty.
					if (garmentTrans.getWearerID() != null && garmentTrans.getWearerID() > 0) {
						rt.setWearer(new Wearer(garmentTrans.getWearerID()));
					}
					if (garmentTrans.getWearerInvID() != null && garmentTrans.getWearerInvID() > 0) {
						rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
					}

					if (garmentTrans.getReasonCodeID() != null && garmentTrans.getReasonCodeID() > 0) {
						rt.setReasonCode(new ReasonCode(garmentTrans.getReasonCodeID()));
					}

					rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
					rt.setImportedTimestamp(nowTS);
					rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());

					if (garmentTrans.getLongDate1() != null) {
						rt.setDateValue1(ABSUtil.fromLongToDate(garmentTrans.getLongDate1()));
					}
					if (garmentTrans.getLongDate2() != null) {
						// The value 20991231 maps to ABSUtil.getABSMaxDate() rather than being
						// converted. Any other value goes through fromLongToDate.
						rt.setDateValue2(garmentTrans.getLongDate2() != 20991231 ? ABSUtil.fromLongToDate(garmentTrans.getLongDate2()) : ABSUtil.getABSMaxDate());
					}
					if (garmentTrans.getLong1() != null) {
						rt.setNumberValue1(garmentTrans.getLong1());
					}
					if (garmentTrans.getLong2() != null) {
						rt.setNumberValue2(garmentTrans.getLong2());
					}
					if (garmentTrans.getLong3() != null) {
						rt.setNumberValue3(garmentTrans.getLong3());
					}
					if (garmentTrans.getLong4() != null) {
						rt.setNumberValue4(garmentTrans.getLong4());
					}
					if (garmentTrans.getLong5() != null) {
						rt.setNumberValue5(garmentTrans.getLong5());
					}
					if (garmentTrans.getLong6() != null) {
						rt.setNumberValue6(garmentTrans.getLong6());
					}
					if (garmentTrans.getLong7() != null) {
						rt.setNumberValue7(garmentTrans.getLong7());
					}
					if (garmentTrans.getLong8() != null) {
						rt.setNumberValue8(garmentTrans.getLong8());
					}
					if (garmentTrans.getLong9() != null) {
						rt.setNumberValue9(garmentTrans.getLong9());
					}
					if (garmentTrans.getLong10() != null) {
						rt.setNumberValue10(garmentTrans.getLong10());
					}
					if (garmentTrans.getString1() != null) {
						rt.setStringValue1(garmentTrans.getString1());
					}
					if (garmentTrans.getString2() != null) {
						rt.setStringValue2(garmentTrans.getString2());
					}
					if (garmentTrans.getString3() != null) {
						rt.setStringValue3(garmentTrans.getString3());
					}
					if (garmentTrans.getString4() != null) {
						rt.setStringValue4(garmentTrans.getString4());
					}
					if (garmentTrans.getString5() != null) {
						rt.setStringValue5(garmentTrans.getString5());
					}
					if (garmentTrans.getString5() != null) {
						rt.setStringValue5(garmentTrans.getString5());
					}
					if (garmentTrans.getString6() != null) {
						rt.setStringValue6(garmentTrans.getString6());
					}
					if (garmentTrans.getString7() != null) {
						rt.setStringValue7(garmentTrans.getString7());
					}
					if (garmentTrans.getString8() != null) {
						rt.setStringValue8(garmentTrans.getString8());
					}
					if (garmentTrans.getString9() != null) {
						rt.setStringValue9(garmentTrans.getString9());
					}
					if (garmentTrans.getString10() != null) {
						rt.setStringValue10(garmentTrans.getString10());
					}
					if (garmentTrans.getDouble1() != null) {
						rt.setDoubleValue1(garmentTrans.getDouble1());
					}
					if (garmentTrans.getDouble2() != null) {
						rt.setDoubleValue2(garmentTrans.getDouble2());
					}
					if (garmentTrans.getDouble3() != null) {
						rt.setDoubleValue3(garmentTrans.getDouble3());
					}
					if (garmentTrans.getDouble4() != null) {
						rt.setDoubleValue4(garmentTrans.getDouble4());
					}
					if (garmentTrans.getDouble5() != null) {
						rt.setDoubleValue5(garmentTrans.getDouble5());
					}
					if (garmentTrans.getDouble6() != null) {
						rt.setDoubleValue6(garmentTrans.getDouble6());
					}
					if (garmentTrans.getDouble7() != null) {
						rt.setDoubleValue7(garmentTrans.getDouble7());
					}
					if (garmentTrans.getDouble8() != null) {
						rt.setDoubleValue8(garmentTrans.getDouble8());
					}
					if (garmentTrans.getDouble9() != null) {
						rt.setDoubleValue9(garmentTrans.getDouble9());
					}
					if (garmentTrans.getDouble10() != null) {
						rt.setDoubleValue10(garmentTrans.getDouble10());
					}

					// A failure on one transaction is logged and skipped, so the rest of the
					// upload is still imported.
					try {

						// Consecutive type 300 transactions for the same stop and the same
						// numberValue7 share one master. The first of a group becomes its own
						// master, and later ones point to it. Other transaction types in between
						// do not end a group.
						if (rt.getRouteTransactionType().getID() == 300L) {

							// The master is reloaded only once per group. After a new master is
							// created, masterRoute is set to null so the next type 300 transaction
							// loads it by ID.
							if (masterRouteTransaction_ID != -1 && masterRoute == null) {
								masterRoute = new RouteTransaction(masterRouteTransaction_ID);
								pdRouteTransaction.load(trans, masterRoute);
							}

							if (masterRoute == null || masterRoute.getStop().getID() != rt.getStop().getID() || masterRoute.getNumberValue7() != rt.getNumberValue7()) {

								// create returns the new ID, so the row must exist before it can
								// point to itself as master. It is then reloaded and stored again
								// with that link.
								masterRouteTransaction_ID = pdRouteTransaction.create(trans, rt);

								// This forces the next type 300 transaction to load the master it
								// compares against.
								masterRoute = null;

								pdRouteTransaction.load(trans, rt);
								rt.setMasterRouteTransaction(new RouteTransaction(masterRouteTransaction_ID));
								pdRouteTransaction.store(trans, rt);

							} else {
								rt.setMasterRouteTransaction(masterRoute);
								pdRouteTransaction.create(trans, rt);
							}
						} else {
							pdRouteTransaction.create(trans, rt);
						}

						// A type 311 transaction also changes the wearer, but only after its own
						// row has been created.
						if (rt.getRouteTransactionType().getID() == 311L) {
							processModifyWearerTransaction(trans, rt);
						}

					} catch (Exception ex) {

						writeError("Error occurred while creating Garment Transaction for transactiontype " + msgError, ex);
					}
				}
			} catch (RuntimeException re) {

				// Any exception that escapes the per-item handling is logged and reported to the
				// client as WebServicesException "999".
				writeError("Error occurred on upload while processing Garment Transactions. " + msgError, re);
				throw new WebServicesException("999");

			} catch (Exception e) {

				writeError("Error occurred on upload while processing Garment Transactions. " + msgError, e);
				throw new WebServicesException("999");
			} finally {

				writeMessage("END processing Garment Transactions");
			}
		} else {

			writeMessage("No Garment Transactions found to import!");
		}
	}

	/**
	 * Marks a container as delivered at a stop. A positive numberValue1 selects the packing note
	 * container path. Otherwise the container is looked up by the ID code in stringValue1.
	 */
	private void processContainerTransactionUnload(Transaction trans, RouteTransaction routeTrans, long stopID) throws Exception {

		long packingNoteContainerID = (long) routeTrans.getNumberValue1();
		String idCode = routeTrans.getStringValue1();
		Timestamp scanDateTime = routeTrans.getPdaCreationTimestamp();

		writeMessage("For PackingNoteContainer ID " + packingNoteContainerID + ", stopID " + stopID + "  process STOP_TRANSACTION_UNLOAD_SCAN transaction !", 1);

		PackingNoteContainer pnc = new PackingNoteContainer(packingNoteContainerID);

		if (packingNoteContainerID > 0) {

			pdPackingNoteContainer.load(trans, pnc);
			pnc.setDeliveryScanTimestamp(scanDateTime);
			pdPackingNoteContainer.storeInfo(trans, pnc);

			if (pnc.getContainer() != null) {
				Container container = new Container(pnc.getContainer().getID());
				pdContainer.loadInfo(trans, container);

				// The stay change date is cut to midnight. A scan earlier on the same day as the
				// last change therefore still updates the stay.
				Timestamp stayChangeDate = container.getStayChangeDate() != null ? new Timestamp(ABSUtil.getDateWithoutTime(container.getStayChangeDate().getTime()))
						: null;

				// A scan older than the last stay change leaves stay and dates unchanged, but a
				// scan record is still created below.
				if (stayChangeDate != null && ABSUtil.compareTimestamps(scanDateTime, stayChangeDate, false) < 0) {
					writeMessage("For PackingNoteContainer ID scan date from PDA " + dateAndTimeFormat.format(scanDateTime) + " is lower than stayChangeDate "
							+ dateAndTimeFormat.format(container.getStayChangeDate()) + ". Container Stay and Date will not be updated.", 1);
				} else {
					Stay stay = new Stay(AppServer.getInstance().getStayID(2, 21, session.getLocale()));

					container.setPrevStay(container.getStay());

					container.setStay(stay);
					container.setStayChangeDate(scanDateTime);
					pdContainer.storeInfo(trans, container);
				}

				// Runtime exceptions are rethrown. Other scan failures are only logged, so the
				// stay update above is kept.
				try {
					ContainerScan containerScan = container.makeScan(session.toUserSession(), AppServer.getInstance().getTransactionTypeID("546", session.getLocale()));
					if (container.getLastBusinessUnit() != null) {
						containerScan.setBusinessUnit(new BusinessUnit(container.getLastBusinessUnit().getID()));
					} else {
						if (container.getBusinessUnit() != null) {
							containerScan.setBusinessUnit(container.getBusinessUnit());
						}
					}

					pdContainerScan.create(trans, containerScan);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					writeError("Error creating container scan for packingNoteContainerID " + packingNoteContainerID + ", stopID " + stopID);
				}
			}

		} else {

			Container container = (Container) pdContainer.getContainer(trans, idCode);

			if (container != null) {
				Timestamp stayChangeDate = container.getStayChangeDate() != null ? new Timestamp(ABSUtil.getDateWithoutTime(container.getStayChangeDate().getTime()))
						: null;

				if (stayChangeDate != null && ABSUtil.compareTimestamps(scanDateTime, stayChangeDate, false) < 0) {
					writeMessage("For PackingNoteContainer ID scan date from PDA " + dateAndTimeFormat.format(scanDateTime) + " is lower than stayChangeDate "
							+ dateAndTimeFormat.format(container.getStayChangeDate()) + ". Container Stay and Date will not be updated.", 1);
				} else {
					// look up the packing notes of this stop
					SelectionCriteria sc = new SelectionCriteria();
					// The distribution point comes from the stop's first packing note. Without
					// one, it comes from the first active point for the route control if the route
					// stop has a delivery point. Otherwise it is the customer's first distribution
					// point.
					sc.addCondition("stop_id", 1, Long.valueOf(stopID), 9);
					ArrayList<PackingNote> pns = (ArrayList<PackingNote>) pdPackingNote.getCollection(trans, sc);

					DistributionPoint dp = null;
					if (pns != null && pns.size() != 0) {
						// take the first

						PackingNote pn = pns.get(0);
						pdPackingNote.load(trans, pn);

						dp = pn.getDistributionPoint();
					} else {
						Stop stop = new Stop(stopID);
						pdStop.load(trans, stop);
						if (stop.getRouteStop() != null && stop.getRouteStop().getDeliveryPoint() != null && stop.getRouteStop().getDeliveryPoint().getID() > 0) {
							ArrayList<DistributionPoint> dps = pdDistributionPoint.getAllActiveDistrPointsForRouteControl(trans, routeTrans.getRouteControl().getID(), stopID);
							if (dps != null && dps.size() > 0)
								dp = dps.get(0);
						} else {
							dp = pdDistributionPoint.getFirstDistributionPointOfCustomer(trans, stop.getCustomer().getID(), false, 0, true);
						}
					}

					Stay stay = new Stay(AppServer.getInstance().getStayID(2, 21, session.getLocale()));

					container.setPrevStay(container.getStay());

					container.setStay(stay);
					container.setStayChangeDate(scanDateTime);
					container.setLastOutScanDate(scanDateTime);
					// A distribution point already on the container is kept. dp is used only when
					// none is set or its ID is 0 or less.
					if (container.getDistributionPoint() == null || container.getDistributionPoint().getID() <= 0)
						container.setDistributionPoint(dp);

					pdContainer.storeInfo(trans, container);
				}

				try {
					ContainerScan containerScan = container.makeScan(session.toUserSession(), AppServer.getInstance().getTransactionTypeID("546", session.getLocale()));
					if (container.getLastBusinessUnit() != null) {
						containerScan.setBusinessUnit(container.getLastBusinessUnit());
					} else {
						if (container.getBusinessUnit() != null) {
							containerScan.setBusinessUnit(container.getBusinessUnit());
						}
					}

					pdContainerScan.create(trans, containerScan);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					writeError("Error creating container scan for packingNoteContainerID " + packingNoteContainerID + ", stopID " + stopID);
				}
			} else {
				writeError("Could not find container, stopID " + stopID);
			}
		}
	}

	/**
	 * Marks a container as picked up. It is found by the ID code in stringValue1, and a null
	 * container or an ID of 0 or less is only logged.
	 */
	private void processContainerTransactionPickUp(Transaction trans, RouteTransaction routeTrans, long stopID) throws Exception {

		Timestamp scanDateTime = routeTrans.getPdaCreationTimestamp();

		Container container = (Container) pdContainer.getContainer(trans, routeTrans.getStringValue1());

		if (container != null && container.getID() > 0) {
			pdContainer.loadInfo(trans, container);

			Timestamp stayChangeDate = container.getStayChangeDate() != null ? new Timestamp(ABSUtil.getDateWithoutTime(container.getStayChangeDate().getTime()))
					: null;

			if (stayChangeDate != null && ABSUtil.compareTimestamps(scanDateTime, stayChangeDate, false) < 0) {
				writeMessage("For PackingNoteContainer ID scan date from PDA " + dateAndTimeFormat.format(scanDateTime) + " is lower than stayChangeDate "
						+ dateAndTimeFormat.format(container.getStayChangeDate()) + ". Container Stay and Date will not be updated.", 1);
			} else {
				Stay stay = new Stay(AppServer.getInstance().getStayID(2, 22, session.getLocale()));

				container.setPrevStay(container.getStay());

				container.setStay(stay);
				container.setStayChangeDate(scanDateTime);
				// The distribution point is loaded before the link is made, so the link is built
				// from loaded data.
				if (container.getDistributionPoint() != null) {
					pdDistributionPoint.load(trans, container.getDistributionPoint());
				}

				// The last distribution point must be copied before the current one is cleared, or
				// it would be lost.
				container.setLastDistributionPoint(container.getDistributionPoint() != null ? container.getDistributionPoint().makeDistributionPointLink() : null);
				container.setDistributionPoint(null);
				// Adds the days between the last out scan and this pickup to the running
				// days-at-customer total.
				container.setNumberOfDaysAtCustPrev(container.getNumberOfDaysAtCustPrev() + ABSUtil.getNoDaysInBetween(scanDateTime, container.getLastOutScanDate()));

				pdContainer.storeInfo(trans, container);
			}

			try {
				// Pickups are recorded with transaction type code "547", and unloads with "546".
				ContainerScan containerScan = container.makeScan(session.toUserSession(), AppServer.getInstance().getTransactionTypeID("547", session.getLocale()));
				if (container.getLastBusinessUnit() != null) {
					containerScan.setBusinessUnit(new BusinessUnit(container.getLastBusinessUnit().getID()));
				} else {
					if (container.getBusinessUnit() != null) {
						containerScan.setBusinessUnit(container.getBusinessUnit());
					}
				}

				pdContainerScan.create(trans, containerScan);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				writeError("Error creating container scan for IDCode " + routeTrans.getStringValue1() + ", stopID " + stopID);
			}
		} else {
			writeError("Container " + routeTrans.getStringValue1() + " not found at stop " + stopID);
		}
	}

}
