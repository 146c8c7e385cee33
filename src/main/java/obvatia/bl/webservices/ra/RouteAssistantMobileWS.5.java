package obvatia.bl.webservices.ra;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Processes the stop-level route transactions sent by the mobile device: contact persons,
 * contacts, stop times, undeliverable stops, GPS changes and cart movements.
 */
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS
{

    /**
     * Manage all stop contact person transaction.
     * <li>STOP_TRANSACTION_NEW_CONTACT_PERSON
     */
    private void processNewContactPersonTransactions(Transaction trans,List<TransactionDTO> allStopTransDTO) throws WebServicesException
    {

        ArrayList approvedNewContactPersTransactions = null;
        try {
            // Get unprocessed detail records for new contact persons (type 214)
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("routeTransactionType",1,Long.valueOf(214L),9);
            sc.addCondition("processedStatus",1,Long.valueOf(0L),9);
            approvedNewContactPersTransactions = pdRouteTransaction.getCollection(trans,sc);

        } catch (Exception e) {
            // On a failed query the list stays null and the creation loop is skipped. The route
            // updates below still run.
            writeError("Error retrieving route transaction for new contact persons");
        }

        // A 214 record still at processed status 0 after this method falls inside the 200–299
        // range queried later. There it takes the default branch and is marked 2 without a person
        // being created.
        if (approvedNewContactPersTransactions != null && approvedNewContactPersTransactions.size() > 0 ) {
            // STOP_TRANSACTION_NEW_CONTACT_PERSON
            Iterator  itr = approvedNewContactPersTransactions.iterator();
            RouteTransaction routeTrans = null;
            while (itr.hasNext()) {

                routeTrans = (RouteTransaction)itr.next();
                Stop stop = null;
                Customer customer = null;
                ContactPersonFunction contactPersonFunction = null;
                // retrieve needed data
                try {
                    stop = routeTrans.getStop();
                    pdStop.loadInfo(trans,stop);
                    customer = stop.getCustomer();
                    pdCustomer.loadInfo(trans,customer);
                    contactPersonFunction = new ContactPersonFunction(routeTrans.getNumberValue3());
                    pdContactPersonFunction.loadInfo(trans,contactPersonFunction);
                } catch (Exception e) {
                    writeError("Error retrieving info for new contactperson "+routeTrans.getStringValue1());
                }

                // Create ContactPerson
                try {
                    ContactPerson contactPerson = new ContactPerson();
                    contactPerson.setCustomer(customer);
                    // The contact person number continues the customer's sequence: with a last
                    // number of 3 the new person gets 4. A customer with no persons starts at 1.
                    ContactPerson lastContactPerson = pdContactPerson.getLastContactPersonForCustomer(trans,customer.getID());
                    if (lastContactPerson != null) {
                        contactPerson.setContactPersonNumber(lastContactPerson.getContactPersonNumber() + 1);
                    } else {
                        contactPerson.setContactPersonNumber(1);
                    }
                    contactPerson.setContactPersonFunction(contactPersonFunction);
                    contactPerson.setName(routeTrans.getStringValue1());
                    contactPerson.setPhone(routeTrans.getStringValue2());
                    contactPerson.setMobilePhone(routeTrans.getStringValue3());
                    contactPerson.setEMail(routeTrans.getStringValue4());
                    contactPerson.setInvoiceContactPerson(false);
                    contactPerson.setActive(true);
                    pdContactPerson.create(trans,contactPerson);

                    // The ID of the created person is written back into numberValue1 before the
                    // record is marked 2, so it can be read from the route transaction later.
                    routeTrans.setNumberValue1(contactPerson.getID());
                    routeTrans.setProcessStatus(2);
                    pdRouteTransaction.updateRouteTransaction(trans,routeTrans);

                } catch (Exception e) {
                    writeError("Error creating new Contact Person for stopID "+stop.getID(),e);
                }
            }
        }// end STOP_TRANSACTION_NEW_CONTACT_PERSON

        try
        {
            // update transactions for replaced person
            if (allStopTransDTO !=  null)
            {
                ListIterator      stopTransIt = allStopTransDTO.listIterator();

                TransactionDTO transDTO = null;
                while (stopTransIt.hasNext())
                {
                   transDTO =     (TransactionDTO) stopTransIt.next();

                 // This runs once per DTO with its route ID. Several DTOs of the same route cause
                 // repeated calls for that route.
                 pdRouteTransaction.UpdateTransactionsForNewlyAddedPerson(trans, transDTO.getRouteID());

                }
            }
        } catch (Exception e)
        {
         writeError("Error finding replacement person id ", e);
        }

    }


    private void processStopTransactions(Transaction trans,List<TransactionDTO> allStopTransDTO) throws WebServicesException {

        // Incoming stop transactions are stored first, so the queries below work on records that
        // are already persisted. The new-contact-person step runs before the 200–299 selection, so
        // that selection reads the records after the new-person updates.
        this.storeStopTransactions(trans,allStopTransDTO);

        // First processes all contact person new transactions
        processNewContactPersonTransactions(trans,allStopTransDTO);

        // Proof-of-visit and delivery signature records are handled before the generic stop loop.
        processStopPOVTransactions(trans,allStopTransDTO);

        processStopDeliverySignatureTransaction(trans,allStopTransDTO);

        // retrieve all unprocessed stop route transactions
        ArrayList approvedRouteTransactions = null;
        ArrayList<RouteTransaction> unloadAndPickupCartTransactions=new ArrayList();
        try {
            // Get unprocessed detail records with a stop transaction type from 200 up to 299
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("processedStatus",1,Long.valueOf(0L),9);
            sc.addCondition("routeTransactionType",4,Long.valueOf(200L),9);
            // Upper bound of the stop transaction range: 200 + 99 = 299.
            sc.addCondition("routeTransactionType",5,Long.valueOf(Long.valueOf(200L).longValue()+99L),9);

            approvedRouteTransactions = pdRouteTransaction.getCollection(trans,sc);
        } catch (Exception e) {
            // On a failed query the list stays null and only the "no transactions" message is
            // written.
            writeError("Error retrieving stop transaction",e);
        }

        if (approvedRouteTransactions != null && approvedRouteTransactions.size() > 0) {


            // Save active BU for this mobile device
            BusinessUnit mobileDeviceBU = session.getCurrentBusinessUnit();
            try {


                Iterator  itr = approvedRouteTransactions.iterator();
                RouteTransaction routeTrans = null;
                ContactPerson contactPerson = null;

                // retrieve needed data
                while (itr.hasNext()) {
                    routeTrans = (RouteTransaction)itr.next();
                    // retrieve stop and its current status in DAL
                    Stop stop = routeTrans.getStop();
                    pdStop.loadInfo(trans,stop);
                    long stopID = stop.getID();

                    Customer customer = stop.getCustomer();
                    pdCustomer.loadInfo(trans,customer);

                    //---- set BU for the stop
                    // change the BU for the session based on the stopID - get it in DAL
                    BusinessUnit stopBU = pdBusinessUnit.getBusinessUnitOfStop(trans,stop.getID());
                    // A stop ID of 0 leaves the session business unit unchanged. The looked-up
                    // unit is only applied for a real stop.
                    if (stopID != 0) {
                        session.setBusinessUnit(stopBU);
                        // The plant is set only when the switched business unit is not null.
                        if (session.getCurrentBusinessUnit() != null) {
                            session.getCurrentBusinessUnit().setPlant(plant);
                        }
                    }

                    SysUserProfile sysUserProfile = null;

                    try {
                        // A profile is loaded only for a positive system user ID. Otherwise
                        // sysUserProfile stays null, and the contact branches skip or use it as
                        // written below.
                        if (routeTrans.getSystemUserID() > 0)  {
                            // there is SystemUserID from Mobile Device (i.e. employeeID) for this route Transaction
                            // set SysUserProfile
                            sysUserProfile = new SysUserProfile(routeTrans.getSystemUserID());
                            pdSYSUser.loadInfo(trans,sysUserProfile);
                        }
                    } catch (Exception e) {
                        writeError("Error loading System User: " + routeTrans.getSystemUserID(), e);
                    }

                    RouteTransactionType routeTransactionType = routeTrans.getRouteTransactionType();
                    pdRouteTransactionType.load(trans,routeTransactionType);
                    switch ((int) routeTransactionType.getID()) {

                        case 200: // arrive at stop
                            writeMessage("For stop nr "+stop.getStopNumber()+", stopID "+stop.getID()+
                                                                                      "  process STOP_TRANSACTION_ARRIVE_AT_STOP transaction!",1);
                            // numberValue1 carries the travel minutes. Any previous reason code is
                            // cleared because the stop was reached.
                            stop.setArrivalTime(routeTrans.getDateValue4());
                            stop.setTravelMinutes((int)routeTrans.getNumberValue1());
                            stop.setReasonCode(null);

                            pdStop.storeInfo(trans,stop);
                            writeMessage("Store stop: stop ID =  " + stopID + " ArrivalTime = " +stop.getArrivalTime() +
                                         " TravelMinutes = " + stop.getTravelMinutes(),1);
                            break;
                        case 201: // depart from stop
                            writeMessage("For stop nr "+stop.getStopNumber()+" stopID "+stop.getID()+
                                                                                        "  process STOP_TRANSACTION_DEPART_FROM_STOP transaction!",1);
                            stop.setDepartureTime(routeTrans.getDateValue4());
                            // numberValue1 carries the visit minutes for a departure.
                            stop.setVisitMinutes((int)routeTrans.getNumberValue1());
                            stop.setReasonCode(null);

                            pdStop.storeInfo(trans,stop);
                            writeMessage("Store stop: stopID =  " + stopID + " DepartureTime = " +stop.getDepartureTime() +
                                         " VisitMinutes = " + stop.getVisitMinutes(),1);
                            break;
                        case 202: // undeliverable stop
                            writeMessage("Process Undeliverable: stopID =  " + stopID + " ReasonCodeID = " +
                                    (stop.getReasonCode() != null ? stop.getReasonCode().getID() : "-1"),1);
                            // An undeliverable stop is recorded as a visit of zero length:
                            // departure equals arrival, and travel and visit minutes are 0. The
                            // reason code comes from the transaction.
                            stop.setArrivalTime(routeTrans.getDateValue4());
                            stop.setDepartureTime(stop.getArrivalTime());
                            stop.setTravelMinutes(0);
                            stop.setVisitMinutes(0);
                            stop.setReasonCode(routeTrans.getReasonCode());
                            // The usage report e-mail status is reset only when the KNT module is
                            // active.
                            if (hasKNTModuleActive) {
                                stop.setEmailStatusCNTUsageRpt(0);
                            }
                            pdStop.storeInfo(trans,stop);

                            //manage invoice related to this stop
                            makeInvoicesLinkedToStopUndeliverable(trans, stop);


                            // Packing notes and straight even returns are cancelled only when
                            // settlement is not active.
                            if (!getSettlementActive()) {
                                // Cancel the packing notes related to the stop
                                pdPackingNote.updatePackingNotesForCancelStop(trans,stop.getID());
                                // Cancel the straight even return related to the stop
                                pdStraightEvenReturn.updateStraightEvenReturnForUndeliverableStop(trans,stop.getID());
                            }

                            writeMessage("Store stopID =  " + stopID + " ArrivalTime=DepartureTime = " +stop.getArrivalTime() +
                                    " ReasonCodeID = " + (stop.getReasonCode() != null ? stop.getReasonCode().getID() : "-1"),1);
                            break;
                        // if new contact for the stop was created
                        case 204:
                            // Find customer link for the stop
                                CustomerLink customerLink = null;
                                try {
                                    customerLink = new CustomerLink(stop.getCustomer().getID());
                                    // The customer's default business unit must be loaded because
                                    // its code names the call number sequence below.
                                    pdBusinessUnit.loadInfo(trans,customer.getDefaultBU());
                                    contactPerson = new ContactPerson(routeTrans.getNumberValue8());
                                    pdContactPerson.loadInfo(trans,contactPerson);
                                } catch (Exception e) {
                                    writeError("Error retrieving info for creating contact for stopID "+stopID,e);
                                    // This break leaves the switch, not the loop. The record is
                                    // still marked processed below without a contact being
                                    // created.
                                    break; // can not create Contact
                                }

                                try{
                                    Contact contact = new Contact();
                                    contact.setCustomerLink(customerLink);
                                    contact.setBusinessUnit(customer.getDefaultBU());
                                    // Contact Category
                                    contact.setContactCategory(new ContactCategory(routeTrans.getNumberValue2()));

                                    contact.setSystemUserID(routeTrans.getSystemUserID());
                                    contact.setNewDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
                                    // The call number comes from a sequence per business unit,
                                    // named after the customer's default unit code.
                                    contact.setCallNumber(pdSYSUser.getSequenceNextVal("SEQ_CONTACTMGR_" + customer.getDefaultBU().getCode()));
                                    // The follow-up, in-progress and close dates are set to the
                                    // maximum date values, which here stand for "not yet set". The
                                    // contact starts with status 2.
                                    contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
                                    contact.setInprogressDate(ABSUtil.getABSMaxDate());
                                    contact.setCloseDate(ABSUtil.getABSMaxDate());
                                    contact.setStatus(2);
                                    if (contactPerson !=null) {
                                        contact.setContactPersonName(contactPerson.getName());
                                        contact.setContactPerson(contactPerson);
                                    }
                                    if (sysUserProfile != null) {
                                        contact.setCreatedByUser(sysUserProfile);
                                        contact.setCreatedByUserName(sysUserProfile.getFullName());
                                    }
                                    contact.setContactNotes(routeTrans.getStringValue1());

                                    // relate the contact to the stop
                                    contact.setShowOnRouteList(true);
                                    contact.setPriority(1);
                                    contact.setStop(stop);
                                    // set undefined FollowUpBy User as default
                                    contact.setFollowUpByUser(null);
                                    contact.setFollowUpByUserName(null);
                                    if (routeTrans.getMobileDevice() != null){
                                        // The follow-up user is the system user linked to the
                                        // mobile device's employee. Without a device it stays
                                        // undefined.
                                        SysUserProfile systemUser = pdSysUserProfile.getSystemUserByEmployee(trans, routeTrans.getMobileDevice().getID(), true);
                                        contact.setFollowUpByUser(systemUser);
                                        contact.setFollowUpByUserName(systemUser != null ? systemUser.getName() : null);
                                    }
                                    // set contact Cause if given
                                    if (routeTrans.getNumberValue3() > 0){
                                        contact.setContactCause(new ContactCause(routeTrans.getNumberValue3()));
                                    }

                                    pdContact.create(trans,contact);
                                } catch (Exception e) {
                                    writeError("Error creating contact for stopID "+stopID,e);
                                }
                             break;

                        case 205: // update contact

                            try{
                                // numberValue5 holds the ID of the contact to update.
                                Contact contact = new Contact(routeTrans.getNumberValue5());
                                pdContact.loadInfo(trans,contact);

                                // The follow-up user is cleared on every update. It is set again
                                // only when the chosen status is 2 and a mobile device is known.
                                contact.setFollowUpByUser(null);
                                contact.setFollowUpByUserName(null);
                                if (routeTrans.getNumberValue6() == 2 &&
                                    routeTrans.getMobileDevice() != null) {

                                    SysUserProfile systemUser = pdSysUserProfile.getSystemUserByEmployee(trans, routeTrans.getMobileDevice().getID(), true);
                                    contact.setFollowUpByUser(systemUser);
                                    contact.setFollowUpByUserName(systemUser != null ? systemUser.getName() : null);

                                }
                                contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());

                                contact.setFollowUpNotes(routeTrans.getStringValue2());
                                contact.setSystemUserID(routeTrans.getSystemUserID());
                                // Resolution values 0 and -1 both mean "no resolution" and clear
                                // it.
                                contact.setContactResolution(routeTrans.getNumberValue4() != 0 && routeTrans.getNumberValue4() != -1 ?
                                                             new ContactResolution(routeTrans.getNumberValue4()) : null);

                                // update according to selected status - -1, 2 or 4
                                if (routeTrans.getNumberValue6() != 4 && routeTrans.getNumberValue6() != 2) {
                                    contact.setStatus(3);
                                    contact.setCloseDate(ABSUtil.getABSMaxDate());
                                    contact.setClosedByUser(null);
                                    contact.setClosedByUserName(null);
                                    // in progress by same user as resolved by
                                    contact.setInprogressDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
                                    contact.setInProgressByUser(sysUserProfile);
                                    contact.setInProgressByUserName(sysUserProfile.getFullName());
                                }else if (routeTrans.getNumberValue6() == 4) {
                                        contact.setStatus(4);
                                        contact.setCloseDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
                                        contact.setClosedByUser(sysUserProfile);
                                        contact.setClosedByUserName(sysUserProfile.getFullName());
                                        contact.setInprogressDate(ABSUtil.getABSMaxDate());
                                        contact.setInProgressByUser(null);
                                        contact.setInProgressByUserName(null);
                                } else if (routeTrans.getNumberValue6() == 2) {
                                    contact.setStatus(2);
                                }
                                // store the new data in DAL
                                pdContact.store(trans, contact);
                            }catch(Exception ex){
                                writeError("Error updating contact for stopID " + stopID, ex);
                            }

                            break;
                        case 209: // change GPS coordinates
                             writeMessage("For stop nr "+stop.getStopNumber()+" stopID "+stop.getID()+
                                                                                      "  process STOP_TRANSACTION_CHANGE_GPS_COORDINATES transaction!",1);
                             processStopChangeGPSCoordinatesTrans(trans,routeTrans,stop,customer);
                             break;

                        case 215: // update contact person
                            try {
                                ContactPersonFunction contactPersonFunction = null;

                                try {
                                    contactPerson = new ContactPerson(routeTrans.getNumberValue1());
                                    pdContactPerson.load(trans,contactPerson);
                                } catch (Exception e) {
                                    writeError("Error loading Contact Person info for ContactPersonID "+
                                               routeTrans.getNumberValue1(),e);
                                    // The break leaves the switch. The person is not updated and
                                    // the record is still marked processed.
                                    break;
                                }
                                try {
                                    contactPersonFunction = new ContactPersonFunction(routeTrans.getNumberValue3());
                                    pdContactPersonFunction.load(trans,contactPersonFunction);
                                } catch (Exception e) {
                                    writeError("Error loading info for ContactPersonFunctionID "+
                                               routeTrans.getNumberValue3(),e);
                                    break;
                                }

                                // Update ContactPerson
                                contactPerson.setName(routeTrans.getStringValue1());
                                contactPerson.setPhone(routeTrans.getStringValue2());
                                contactPerson.setMobilePhone(routeTrans.getStringValue3());
                                contactPerson.setEMail(routeTrans.getStringValue4());
                                contactPerson.setContactPersonFunction(contactPersonFunction);
                                pdContactPerson.store(trans,contactPerson);
                            }   catch (Exception e) {
                                writeError("Error updating contact Person for stopID "+stopID,e);
                            }
                            break;
                        case 216: // replace contact person
                            try {

                                // numberValue1 is the person being replaced and numberValue3 the
                                // replacement. Nothing happens for a non-positive ID.
                                if (routeTrans.getNumberValue1() > 0) {
                                    contactPerson = new ContactPerson(routeTrans.getNumberValue1());
                                    pdContactPerson.load(trans,contactPerson);

                                    // update
                                    // Contact
                                    pdContact.updateContactForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Contract
                                    pdContract.updateContractForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // ContractsPerCustomer
                                    pdContractsPerCustomer.updateContractsPerCustForReplacedPerson(trans,contactPerson.getID(),
                                                                                                       routeTrans.getNumberValue3());
                                    // CostCenter
                                    pdCostCenter.updateCostCenterForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Customer
                                    pdCustomer.updateCustomerForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Delivery point
                                    pdDeliveryPoint.updateDeliveryPointForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Department
                                    pdDepartment.updateDepartmentsForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // RouteStop
                                    pdRouteStop.updateRouteStopForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Stop
                                    pdStop.updateStopsForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());

                                    // make current contact person inactive
                                    contactPerson.setActive(false);
                                    // The old person is deactivated only after all references have
                                    // been moved to the replacement. If an update throws first,
                                    // the person stays active.
                                    pdContactPerson.store(trans,contactPerson);
                                }
                            } catch (Exception e) {
                                writeError("Error updating contact for stopID "+stopID,e);
                            }
                            break;
                      case 212: // unload cart
                      case 213: // pick up cart
                          // Cart unload and pick-up records are collected here and handled after
                          // the loop, in timestamp order rather than selection order.
                          unloadAndPickupCartTransactions.add(routeTrans);
                          break;
                      default:
                          break;

                    }  // end switch(routeTransactionType.getID())

                    // Every record selected in the 200–299 range is marked as processed here,
                    // whatever its branch did. This includes branches that logged an error and
                    // left the switch early with break. Such a record is not selected again on a
                    // later run.
                    routeTrans.setProcessStatus(2);
                    pdRouteTransaction.updateRouteTransaction(trans,routeTrans);


                } // end while(itr.hasNext())
                //sort unload and pickup cart transactions to process
                 Collections.sort(unloadAndPickupCartTransactions,new Comparator<RouteTransaction> ()
                 {
                     public int compare(RouteTransaction rt1, RouteTransaction rt2)
                     {
                         // Orders by raw timestamp so that the earlier of two cart transactions is
                         // processed first.
                         return (rt1.getTimestampRaw()>rt2.getTimestampRaw()) ? 1 : -1;
                     }
                 }
                 );
                 // Type 212 is an unload. Every other collected record, which can only be 213, is
                 // a pick-up.
                 for (RouteTransaction rt:unloadAndPickupCartTransactions)
                     if (212L == rt.getRouteTransactionType().getID())
                         processContainerTransactionUnload(trans,rt,rt.getStop().getID());
                     else processContainerTransactionPickUp(trans,rt,rt.getStop().getID());

            // restore changed BU
            session.setBusinessUnit(mobileDeviceBU);


            }catch (RuntimeException re) {
                writeError("Error while processing Stop Transactions", re);
                // Any failure in the loop, including one rethrown from the invoice handling, is
                // logged and reported to the caller as a WebServicesException with code "999".
                throw new WebServicesException("999");
            }  catch (Exception e) {
                writeError("Error while processing Stop Transactions", e);
                throw new WebServicesException("999");
            }finally{
                writeMessage("END processing Stop Transactions ");
            }
        } else {
            writeMessage("No Stop Transactions found to import!");
        }

    }

    /**
     * Makes the not yet settled invoices of an undeliverable stop carry the stop's reason code and
     * zero amounts. Errors are logged and rethrown.
     */
    private void makeInvoicesLinkedToStopUndeliverable(Transaction trans,Stop stop) throws Exception{

        // Clears the amounts of the not yet settled invoices of an undeliverable stop
        try{
            // Both status IDs are looked up by code for the session locale, as the variable names
            // state: cancelled and settled.
            long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN",
                                                                               "3", session.getLocale());
            long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN",
                                                                               "2", session.getLocale());
            Status statusSettledInvoice = new Status(statusSettledInvoiceID);

            // The cancelled status ID is passed along to the invoice lookup for this stop.
            ArrayList invoices = pdInvoiceHeader.getInvoicesForPDAStop(trans, stop, statusInvoiceCancelled);
            if (invoices != null && invoices.size() > 0){
                Iterator itInvoices = invoices.iterator();
                InvoiceHeader ih = null;
                while (itInvoices.hasNext()){
                    ih = (InvoiceHeader)itInvoices.next();
                    pdInvoiceHeader.loadInfo(trans, ih);

                    // Settled invoices are left untouched and only logged.
                    if (ih.getStatus().equals(statusSettledInvoice)){
                        writeMessage("Invoice header is already settled, import is not done for it !! " + ih.getInvoiceNumber());
                        continue;
                    }

                    // assign invoice AdjustmentReason with that one of the Undeliverable Stop
                    ih.setAdjustmentReason(new ReasonCode(stop.getReasonCode().getID()));
                    // All four amounts are zeroed so the invoice asks for and records no payment.
                    ih.setPayThisAmount(0.0);
                    ih.setCashCollected(0.0);
                    ih.setTotalPlusAdjustment(0.0);
                    ih.setTotalMinusAdjustment(0.0);
                    pdInvoiceHeader.storeInfo(trans, ih);

                }

            }
        }catch(Exception ex){
            writeError("Error while making Invoice Undelivered for Invoice for stopID=" + stop.getID(), ex);
            // Rethrowing makes the caller's outer handler abort the whole stop loop.
            throw ex;
        }
    }

}
