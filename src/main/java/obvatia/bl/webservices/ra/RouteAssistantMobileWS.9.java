package obvatia.bl.webservices.ra;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Imports route transactions sent from the mobile device and marks downloaded routes as exported.
 */
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

    /**
     * Imports flag scans from the device. Each item gets its own RouteTransaction record, which
     * ends with process status 2 if the flag was placed and 3 if it was not. An empty or null list
     * only logs a message.
     */
    public void processAllGarmentFlagTransactions(Transaction trans, List<TransactionDTO> allGarmentTrans) throws Exception {
        if (allGarmentTrans != null && allGarmentTrans.size() > 0) {
            //we import then all the flag transactions
            RouteTransaction rt = null;
            for (TransactionDTO garmentTrans : allGarmentTrans) {
                rt = new RouteTransaction();
                Timestamp nowTS = new Timestamp(System.currentTimeMillis());

                rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
                rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
                rt.setMobileDevice(mobileDevice);
                rt.setStop(new Stop(garmentTrans.getStopID()));
                rt.setWearer(new Wearer(garmentTrans.getWearerID()));
                rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
                rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
                rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
                rt.setImportedTimestamp(nowTS);
                rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
                rt.setReasonCode(null);
                rt.setStringValue1(garmentTrans.getString1());//IDCode
                rt.setStringValue2(garmentTrans.getString2());//User remark
                rt.setApprovalStatus(1);
                rt.setApprovalTimestamp(nowTS);
                rt.setApprovedBySystemUserID(trans.getSysUserID());
                rt.setProcessStatus(0);
                rt.setTimestamp(nowTS);
                rt.setProcessErrorMessage(null);

                try {
                    // A failed create is only logged, and processing of this item continues.
                    rt.setID(pdRouteTransaction.create(trans, rt));
                } catch (Exception ex) {
                    writeError("Error occurred while creating RouteTransaction for SCAN_GARMENT_FLAG_ITEM ", ex);
                }

                //First load the flag, then put it on the garment
                Flag flag = new Flag(garmentTrans.getLong1());
                try {
                    pdFlag.load(trans, flag);
                } catch (Exception ex) {
                    //If the flag cannot be loaded, it stays null and the transaction is marked as failed
                    writeError("Error placing flag on" + rt.getStringValue1() + "  flag with ID " + garmentTrans.getLong1() + " deleted from flag table.", ex);
                    // Clearing the flag skips the placing step below, so status 3 stays.
                    flag = null;
                    rt.setProcessStatus(3);
                }

                // Status 2 is set only after the flag row is added. A missing item or a failed add
                // sets 3.
                if (flag != null) {
                    //Get the garment and put the flag on it
                    UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(trans, session.getCurrentBusinessUnit().getID(), garmentTrans.getString1());

                    if (ui != null) {
                        long time = System.currentTimeMillis();
                        try {
                            pdUniqueItemFlag.addUniqueItemFlagRA(trans, ui.getID(), flag.getID(), new java.sql.Date(time), rt.getStringValue2());
                            rt.setProcessStatus(2);
                        } catch (Exception e) {
                            writeError("Error placing flag " + flag.getCode() + " on " + garmentTrans.getString1() + " . Flag already put.", e);
                            rt.setProcessStatus(3);
                        }
                    } else {
                        writeError("Error placing flag " + flag.getCode() + " on " + garmentTrans.getString1() + " . Unique item not found.", null);
                        rt.setProcessStatus(3);
                    }
                }
                // The record is stored with a processed timestamp on every path, success or
                // failure.
                pdRouteTransaction.load(trans, rt);
                rt.setProcessedTimestamp(nowTS);
                pdRouteTransaction.store(trans, rt);
            }
        } else {
            writeMessage("No Garment Flag Transactions found to import!", 1);
        }

    }

    /**
     * Imports replace scans. Only a non-pool item with no replacement already in progress is
     * replaced, giving status 2. Every other outcome gives status 3.
     */
    public void processAllGarmentReplaceTransactions(Transaction trans, List<TransactionDTO> allGarmentTrans) throws Exception {

        if (allGarmentTrans != null && allGarmentTrans.size() > 0) {
            //we import then all the replace transactions
            RouteTransaction rt = null;
            for (TransactionDTO garmentTrans : allGarmentTrans) {
                rt = new RouteTransaction();
                Timestamp nowTS = new Timestamp(System.currentTimeMillis());

                rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
                rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
                rt.setMobileDevice(mobileDevice);
                rt.setStop(new Stop(garmentTrans.getStopID()));
                rt.setWearer(new Wearer(garmentTrans.getWearerID()));
                rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
                rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
                rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
                rt.setImportedTimestamp(nowTS);
                rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
                rt.setReasonCode(null);
                rt.setStringValue1(garmentTrans.getString1());//IDCode
                rt.setStringValue2(garmentTrans.getString2());//User remark
                rt.setApprovalStatus(1);
                rt.setApprovalTimestamp(nowTS);
                rt.setApprovedBySystemUserID(trans.getSysUserID());
                rt.setProcessStatus(0);
                rt.setTimestamp(nowTS);
                rt.setProcessErrorMessage(null);

                try {
                    rt.setID(pdRouteTransaction.create(trans, rt));
                } catch (Exception ex) {
                    writeError("Error occurred while creating RouteTransaction for SCAN_GARMENT_REPLACE_ITEM ", ex);
                }

                //Load the reason code of the replacement
                ReasonCode reasonCode = new ReasonCode(garmentTrans.getLong1());
                try {
                    pdReasonCode.load(reasonCode);
                    //Get ui from trans.string1
                    UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(trans, session.getCurrentBusinessUnit().getID(), garmentTrans.getString1());
                    pdUniqueItem.load(trans, ui);
                    //Load the RouteControl
                    //From routeControl.loadInfo we get the driving date which we need for inserting into replacement
                    pdRouteControl.loadInfo(trans, rt.getRouteControl());

                    // Pool items are rejected. Only UniqueItemNonPool instances go on to
                    // replacement.
                    if (ui != null) {
                        //see if it is a pool product, in that case do not replace
                        if (ui instanceof UniqueItemNonPool) {
                            //If ui is non pool then replace
                            UniqueItemNonPool uip = new UniqueItemNonPool(ui.getID());
                            pdUniqueItemNonPool.load(trans, uip);
                            //Check if garment already has a replacement in progress
                            if (uip.getReplacementWorkOrderLine() == null) {
                                //Add to replacement（取替）
                                //ArrayList of ReplacementRenewal holding only the one selection made on the PDA
                                pdWearerEmployment.loadRelatedInfo(trans, uip.getWearerEmployment());
                                // The list holds exactly one ReplacementRenewal, the single
                                // selection made on the device.
                                ArrayList selections = new ArrayList();
                                Wearer wearer = uip.getWearerEmployment().getWearer();
                                ReplacementRenewal rr = new ReplacementRenewal();
                                rr.setWearerEmployment(uip.getWearerEmployment());
                                rr.setEmploymentNr(uip.getWearerEmployment().getSequenceNumber());
                                rr.setProduct(ui.getProduct());
                                rr.setSize(ui.getSizeDefinition());
                                rr.setFinishingMethod(ui.getFinishingMethod());
                                rr.addUniqueID(uip.getID());
                                selections.add(rr);
                                ReplacementRenewalProcedure replren = new ReplacementRenewalProcedure(this.session);
                                // The requested date defaults to the driving date plus one day.
                                // For example, driving on the 10th requests the 11th. That default
                                // stays if the delivery date lookup below throws.
                                Date requestedDate = ABSUtil.getDatePlusDays(rt.getRouteControl().getDrivingDate(), 1);
                                try {
                                    long dpID = pdWearer.getDeliveryPointOfEmployment(trans, wearer.getID(), uip.getWearerEmployment().getSequenceNumber());
                                    requestedDate = contractService.getNextDeliveryDateWithRouteStop(trans, requestedDate, uip.getWearerEmployment().getWearer().getCustomer().getID(), -1L, 2, true, dpID);
                                } catch (Exception ex) {
                                    writeDebug("Error getting requestedDate " + ex.getMessage());
                                }
                                OrderPriority orderPriority = null;
                                //Get default order priority
                                orderPriority = pdOrderPriority.getDefaultPriority(trans, OrderPriority.OrderType.WORKORDER, true);
                                //If no orderpriority can be found then just create a new one
                                if (orderPriority == null) {
                                    // This fallback priority is built only from the work order
                                    // type value and is not loaded from storage.
                                    orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
                                }
                                replren.replaceSelectionsOnTrans(null, trans, false, uip.getWearerEmployment().getWearer().getCustomer().getID(), selections, false, garmentTrans.getString2(), new java.sql.Date(rt.getRouteControl().getDrivingDate().getTime()), requestedDate, reasonCode, 2, false, false, settingActivateReplacementFlag, "", false, null, -1L, uip.getWearerEmployment().getWearer().getID(), false, null, false, 4, orderPriority.getID(), -1L, ABSUtil.getABSMaxDate());

                                rt.setProcessStatus(2);
                            } else {
                                rt.setProcessStatus(3);
                                writeError("Error replacing " + rt.getStringValue1() + " . Replacement already in progress.", null);
                            }
                        } else {
                            rt.setProcessStatus(3);
                            writeError("Error replacing " + rt.getStringValue1() + " . Replace not allowed for pool items.", null);
                        }
                    } else {
                        rt.setProcessStatus(3);
                        writeError("If not found then store error message\n\t\t" + "Error replacing " + rt.getStringValue1() + " . Unique item not found.\n", null);
                    }

                } catch (RuntimeException ex) {
                    rt.setProcessStatus(3);
                    writeError("Error replacing " + rt.getStringValue1() + ".  reasoncode with ID " + rt.getNumberValue1() + " deleted from flag table.", ex);
                }

                pdRouteTransaction.load(trans, rt);
                rt.setProcessedTimestamp(nowTS);
                pdRouteTransaction.store(trans, rt);
            }
        } else {
            writeMessage("No Garment Replace Transactions found to import!", 1);
        }
    }

    
    /**
     * Applies a wearer edit from the device. The wearer is stored first and then each employment.
     * Any failure logs and returns, leaving later employments unchanged.
     */
    public void processModifyWearerTransaction(Transaction trans, RouteTransaction routeTrans) throws Exception {
        Stop stop = null;
        Customer customer = null;
        Locker locker = null;
        DistributionPoint dp = null;
        long dpID = -1;
        try {
            // Without a positive stop ID, customer stays null.
            if (routeTrans.getStop() != null && routeTrans.getStop().getID() > 0) {
                stop = pdStop.getCustomerForStop(trans, routeTrans.getStop().getID());
                customer = stop.getCustomer();
            }
        } catch (ServerArchipelException sae) {
            writeError("Error while searching stop for stopID " + routeTrans.getStop().getID());
            return;
        }

        String msgError = "Error on creating modify wearer method";
        //Check if the wearer can be edited
        msgError = checkValidEditWearerInvTrans(trans, routeTrans, customer);
        // An empty string means the edit is allowed. Any other text is the error and stops the
        // edit.
        if (!msgError.equals("")) {
            writeError(msgError, null);
            return;
        }
        if (routeTrans.getWearer() != null) {
            Wearer wearer = routeTrans.getWearer();
            pdWearer.load(trans, wearer);
            long oldWearerNumber = wearer.getWearerNumber();
            // check that a changed wearer number is still free
            if (oldWearerNumber != routeTrans.getNumberValue7()) {
                try {
                    // A default of 0 is replaced by 1 before the lookup.
                    if (defaultWearerNr == 0) {
                        defaultWearerNr = 1;
                    }
                    long wearerNr = -1;
                    msgError = "Check in the new wearer number if free for " + routeTrans.getNumberValue7() + " check for errors in server log !!";
                    wearerNr = pdWearer.getFirstFreeWearerPerCustomerNumber(trans, customer.getID(), routeTrans.getNumberValue7(), defaultWearerNr, null);
                    // The lookup returns the first free number from the requested one. A different
                    // result means the requested number is taken.
                    if (wearerNr != routeTrans.getNumberValue7()) {
                        writeError("The wearer from PDA with number " + routeTrans.getNumberValue7() + " already exists! The modify wearer process in stopped! ");
                        return;
                    }
                } catch (Exception ex) {
                    writeError(msgError);
                    return;
                }
            }
            //update wearer data
            wearer.setWearerNumber(routeTrans.getNumberValue7());
            wearer.setCustomer(customer);
            wearer.setFullName(routeTrans.getStringValue1());
            wearer.setFirstName(routeTrans.getStringValue4());
            wearer.setEmblemName(routeTrans.getStringValue2());
            wearer.setSearchName(routeTrans.getStringValue3());
            wearer.setRemark(routeTrans.getStringValue5());
            // Sex is always overwritten with 'M'.
            wearer.setSex('M');
            wearer.setCustomerEmployeeNumber(routeTrans.getStringValue8());

            try {
                // The wearer is stored before the employments, so a later return leaves the wearer
                // change in the transaction.
                pdWearer.store(trans, wearer);
            } catch (ServerArchipelException sae) {
                writeError("Error when modify  wearer record " + oldWearerNumber + " for customer " + wearer.getCustomer().getName());
                return;
            }

            // wearer employment update
            ArrayList wearerEmployments = wearer.getWearerEmployments();
            Iterator it = wearerEmployments.iterator();

            while (it.hasNext()) {
                WearerEmployment we = (WearerEmployment) it.next();
                pdWearerEmployment.load(trans, we);
                String bankStr = routeTrans.getStringValue9();
                String lockerStr = routeTrans.getStringValue10();

                try {
                    // msgError is set before each step so the catch reports the step that failed.
                    msgError = "First Distribution point record for wearer " + routeTrans.getNumberValue7() + " on department ID " + routeTrans.getNumberValue8() + " can not be found.";
                    //set the dp to the wearer employment
                    dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(trans, routeTrans.getNumberValue8());
                    dp = new DistributionPoint(dpID);
                    pdDistributionPoint.load(trans, dp);
                    we.setDistributionPoint(dp);

                    //with a bank, locker string or locker ID the delivery point is cleared
                    if (bankStr != null && !bankStr.equals("") || lockerStr != null && !lockerStr.equals("")
                            || routeTrans.getDoubleValue2() > 0.0) {
                        we.setDeliveryPoint(null);
                    } else {
                        we.setDeliveryPoint(dp.getDeliveryPoint()); //set the delivery point
                    }
                } catch (Exception ex) {
                    // problem wearer has no valid dp
                    writeError(msgError);
                    return;
                }

                // replace the wearer function when the mobile sent a different one
                if (routeTrans.getNumberValue10() > 0 && we.getWearerFunction() != null && we.getWearerFunction().getID() != routeTrans.getNumberValue10()) {
                    we.setWearerFunction(new WearerFunction(routeTrans.getNumberValue10()));
                }

                //Setting locker
                if (routeTrans.getDoubleValue2() > 0) {
                    try {
                        msgError = "Error when load locker ID record " + routeTrans.getDoubleValue2() + " for wearer " + routeTrans.getNumberValue7() + " : Please check, locker does not exits ";
                        locker = new Locker();
                        locker.setID((long) routeTrans.getDoubleValue2());
                        pdLocker.load(trans, locker);
                        // Status 2 marks the locker as occupied, matching the message below.
                        locker.setLockerStatus((short) 2);

                        msgError = "Error when update locker record with status occupied  : locker/ bank  " + locker.getLocker() + "/ " + locker.getBank() + " for wearer " + routeTrans.getNumberValue7();
                        pdLocker.store(trans, locker);
                    } catch (Exception e) {
                        writeError(e.getMessage(), e);
                        return;
                    }
                    // otherwise create a locker from the locker and bank strings of the mobile
                } else {
                    // With no locker ID but locker text present, a new locker is created on the
                    // delivery point of the distribution point found above.
                    if (routeTrans.getStringValue10() != null && !routeTrans.getStringValue10().equals("")) {
                        try {
                            locker = new Locker();
                            locker.setLocker(routeTrans.getStringValue10());
                            locker.setLockerStatus((short) 2);
                            locker.setCustomer(customer);
                            locker.setBank(routeTrans.getStringValue9());
                            locker.setDeliveryPoint(dp.getDeliveryPoint());

                            pdLocker.create(trans, locker);

                        } catch (Exception e) {
                            writeError(e.getMessage(), e);
                            return;
                        }

                    }
                }
                // Locker is declared outside the loop, so if neither branch above assigned it,
                // this employment gets the locker from the previous iteration, or null on the
                // first.
                we.setLocker(locker);
                we.setWearer(wearer);
                try {
                    msgError = "Error when modify wearer employment record for wearer " + routeTrans.getNumberValue7() + ", customer " + customer.getName() + "! Please check error logs!";
                    pdWearerEmployment.store(trans, we);
                } catch (Exception e) {
                    writeError(msgError);
                    return;
                }
            }

        }
    }

    /**
     * Groups soil scans by stop and runs one on-site soil scan per stop. Each entry passed on
     * holds the scan code and the time part of its creation timestamp.
     */
    public void processAllGarmentSoilTransactions(Transaction trans, List<TransactionDTO> allGarmentSoilTrans, String mobileDeviceCode) throws Exception {
        if (allGarmentSoilTrans != null && allGarmentSoilTrans.size() > 0) {
            // The plant is set on the business unit before scanning.
            if (session.getCurrentBusinessUnit() != null) {
                session.getCurrentBusinessUnit().setPlant(plant);
            }
            //Map containing all the soil transactions per stop
            Map allSoilTransHMPerStop = null;
            //We group the transactions by stop
            for (TransactionDTO soilTrans : allGarmentSoilTrans) {
                if (allSoilTransHMPerStop == null) {
                    allSoilTransHMPerStop = new HashMap();
                }

                List soilTransactionsPerStop = (ArrayList) allSoilTransHMPerStop.get(soilTrans.getStopID());

                if (soilTransactionsPerStop == null) {
                    soilTransactionsPerStop = new ArrayList();
                }

                soilTransactionsPerStop.add(soilTrans);
                // The same list is put back under its stop ID. The first scan for a stop adds the
                // new list.
                allSoilTransHMPerStop.put(soilTrans.getStopID(), soilTransactionsPerStop);//we change the existing values for this stopID

            }


            Iterator itHash = allSoilTransHMPerStop.entrySet().iterator();
            Map.Entry pairsHash = null;
            long stopID = -1;

            List soilScansListPerStopList = null;
            while (itHash.hasNext()) {//for each hashmap element which is a pair <stopID, ArrayList<TransactionDTO>>
                pairsHash = (Map.Entry) itHash.next();
                // Stops come out of the HashMap in no defined order. Within one stop, scans keep
                // the order in which they arrived.
                stopID = (long) pairsHash.getKey();
                writeMessage("Onsite Soil Scan for stopID " + stopID, 6);
                soilScansListPerStopList = (List) pairsHash.getValue();

                ListIterator<TransactionDTO> itTransPerStopList = soilScansListPerStopList.listIterator();

                ArrayList soilScans = new ArrayList();

                while (itTransPerStopList.hasNext()) {
                    TransactionDTO soilTrans = itTransPerStopList.next();
                    ArrayList soilScanValues = new ArrayList();//for adding SoilScanCode and creation time

                    soilScanValues.add(soilTrans.getString1());
                    // This keeps characters 8 to 13 of the timestamp's decimal form. For example,
                    // 12345678153045 becomes "153045". A value shorter than 14 digits throws
                    // StringIndexOutOfBoundsException.
                    soilScanValues.add(String.valueOf(soilTrans.getCreationTimestamp()).substring(8, 14));//add only the time part of the creation timestamp
                    soilScans.add(soilScanValues);
                }
                if (soilScans != null) {
                    ScanProcesses scanProcesses = new ScanProcesses(session, null, trans);
                    try {
                        // A failure for one stop is logged, and the remaining stops still run.
                        scanProcesses.processOnSiteSoilScan(trans, raLog, soilScans, stopID, mobileDeviceCode);
                    } catch (ServerArchipelException sae) {
                        writeError("Error while processing on site soil scans." + sae);
                    }
                }

            }
        } else {
            writeMessage("No Garment Soil Transactions found to import!", 1);
        }
    }



    /**
     * Marks the given routes as exported to the device and returns "OK" on success.
     */
    public String markRoutesAsExportedToPDA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<RouteDownloadedDTO> routesList) throws ServerArchipelException, WebServicesException, Exception {
        Transaction trans = null;
        Timestamp today = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(session);
            validateRequest(trans, plantCode, mobileDeviceCode, mobileUser, operationName);
            writeMessage("");// blank line in log file
            writeMessage("START markRoutesAsExportedToPDA for user " + mobileUser + " from plant " + plantCode + " mobile device " + mobileDeviceCode);
            writeMessage("RA version:" + appVersion);

            if (debugLevel >= 6) {
                writeDebug("Received Routes List To be marked as expoted:");
                for (RouteDownloadedDTO itTrans : routesList) {
                    writeDebug(itTrans.toString());
                }
            }

            StringBuilder sbRouteControls = new StringBuilder();
            int index = 1;
            ListIterator it = routesList.listIterator();
            while (it.hasNext()) {
                RouteDownloadedDTO routeDown = (RouteDownloadedDTO) it.next();
                // The separator is left off after the last ID, so route IDs 11, 12 and 13 give
                // "11, 12, 13". An empty list gives an empty string.
                ABSUtil.concatenateStringsToStringBuilder(sbRouteControls, new String[]{String.valueOf(routeDown.getRouteID()), (index == routesList.size() ? "" : ", ")});
                index++;
            }

            // Pocket PC status 1 marks the listed route controls as exported.
            pdRouteControl.updateRouteControlPocketPcStatus(trans, sbRouteControls.toString(), 1);

            // The commit comes only after the status update, so a failure before it leaves nothing
            // committed.
            trans.commit();
            writeMessage("RouteControl with ID's: " + sbRouteControls.toString() + " successfully downloaded and marked as exported to PDA.");
            return "OK";
        } catch (WebServicesException webSrvEx) {
            writeError("Error markRoutesAsExportedToPDA " + webSrvEx.getErrorCode() + webSrvEx.getMessage(), webSrvEx);
            throw webSrvEx;
        } catch (Exception ex) {
            writeError("Error markRoutesAsExportedToPDA " + ex.getMessage(), ex);
            if (trans != null) {
                trans.rollback();
            }
            throw ex;
        } finally {
            // The transaction is released and the log is closed on every exit, including
            // exceptions.
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            today = new Timestamp(System.currentTimeMillis());
            writeMessage("END markRoutesAsExportedToPDA " + sdftLogUS.format(today));
            if (raLog != null) {
                raLog.close();
            }
        }
    }
}
