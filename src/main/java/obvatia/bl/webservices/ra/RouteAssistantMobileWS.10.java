package obvatia.bl.webservices.ra;

import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.dal.Transaction;
import obvatia.dto.ra.DeliveryNoteDTO;
import obvatia.dto.ra.DistributionPointDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.util.ABSUtil;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {


    /**
     * Builds one DTO per distribution point of every customer in the list.
     */
    public ArrayList<DistributionPointDTO> exportAllDistributionPointData(Transaction trans, List<Customer> customerList){

        ArrayList<DistributionPointDTO> distributionPointList = new ArrayList<DistributionPointDTO>();

        //  read all distributionpoints for a list of customers.
        //  for each distribution point load the following info : DistributionPoint_ID, Customer_Id, DistributionPointNumber, Description, DepartmentId, DeliveryPointID, BarCode, DriverInstruction, Active
	    try {
            for (Customer customer : customerList) {
                ArrayList distributionPoints = pdDistributionPoint.getAllDistributionPointsForCustomer(trans, customer.getID());
                for(DistributionPoint dp : (ArrayList<DistributionPoint>)distributionPoints) {
				     DistributionPointDTO dpDTO = new DistributionPointDTO();
				     dpDTO.setDistributionPointID(dp.getID());
				     dpDTO.setCustomerID(customer.getID());
                     dpDTO.setDistributionPointNumber(dp.getDistributionPointNumber());
                     dpDTO.setDistributionPointDescription(dp.getDescription());
                     dpDTO.setDepartmentID(dp.getDepartment().getID());
                     dpDTO.setDeliveryPointID(dp.getDeliveryPoint().getID());
                     dpDTO.setPovBarcode(dp.getProofOfVisitBarcode());
                     dpDTO.setDriverInstruction(dp.getDriverInstruction());
                     dpDTO.setActiveYn(dp.isActive());
                     distributionPointList.add(dpDTO);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null customer list, ends the whole export. The
            // points collected so far are still returned, so a caller cannot tell a partial list
            // from a complete one.
            writeError(e.getMessage(), e);
        }
		return distributionPointList;
	}


    //  get all delivery note info for a stop.
 //  for each delivery note load the following info : DeliveryNote_ID, Stop_ID, Document Number, DistributionPoint_ID, Origin
    public ArrayList<DeliveryNoteDTO> exportAllDeliveryNotesPerStop(Transaction trans, Stop stop) {

       ArrayList<DeliveryNoteDTO> deliveryNoteList = new ArrayList<DeliveryNoteDTO>();

	    try {
            // Every packing note of the stop becomes one DTO with the ID of the given stop.
            ArrayList<PackingNote> deliveryNotes = pdPackingNote.getPackingNotesForStop(trans, stop);
            for (PackingNote pn : deliveryNotes) {
                    DeliveryNoteDTO dnDTO = new DeliveryNoteDTO();
                    dnDTO.setDeliveryNoteID(pn.getID());
                    dnDTO.setStopID(stop.getID());
                    dnDTO.setNoteNumber(pn.getNoteNumber());
                    dnDTO.setDistributionPointID(pn.getDistributionPoint().getID());
                    dnDTO.setOrigin(pn.getOrigin());
                    deliveryNoteList.add(dnDTO);
            }
        } catch (Exception e) {
            // On failure the notes gathered so far are returned instead of an exception.
            writeError(e.getMessage(), e);
        }
		return deliveryNoteList;
	}


    /*   Process all unprocessed POV scan transactions */
    private void processStopPOVTransactions(Transaction trans, List<TransactionDTO> allStopTransDTO) {

        ArrayList povScanTransactions = null;

        try {

            //  get all unprocessed transactions of type 206 (STOP_TRANSACTION_POV_SCAN)
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("routeTransactionType", 1, Long.valueOf(206L), 9);
            sc.addCondition("processedStatus", 1, Long.valueOf(0L), 9);
            povScanTransactions = pdRouteTransaction.getCollection(trans, sc);

            // A null or empty result means there is nothing to process and the method returns
            // quietly.
            if(povScanTransactions != null && povScanTransactions.size() > 0) {

                Iterator itr = povScanTransactions.iterator();
                RouteTransaction povTrans = null;

                while(itr.hasNext()) {

                    povTrans = (RouteTransaction)itr.next();

                    //  get the stop
                    Stop stop = null;
                    stop = povTrans.getStop();

                    //  load the stop
                    pdStop.loadInfo(trans, stop);
                    long stopID = stop.getID();
                    // The stop is loaded first so that its stop number is filled in for this log
                    // line.
                    writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_POV_SCAN transaction!", 1);

                    String barcode = povTrans.getStringValue1();
                    Timestamp dateTime = ABSUtil.fromLongToTimestamp(ABSUtil.fromDateToLong(povTrans.getDateValue1()));
                    String scanYN = povTrans.getStringValue2();

                    // A signature is created only when barcode, timestamp and scan flag are all
                    // present. Otherwise only an error is logged, and the packing notes of the
                    // stop are not marked as signed.
                    if(barcode != null && dateTime != null && scanYN != null) {
                         /*  create the deliverySignature with the information from the transaction  */
                        DeliverySignature ds = null;
                        try {
                            ds = new DeliverySignature();
                            // The signature refers to the stop by ID only, through a new Stop
                            // rather than the loaded one.
                            ds.setStop(new Stop(stopID));
                            ds.setPersonIdentification(null);
                            ds.setBarcode(barcode);
                            // Only the exact, case-sensitive value "Y" counts as scanned; any
                            // other value stores false.
                            ds.setScannedYN((scanYN.equals("Y"))?true:false);
                            ds.setScanTimestamp(dateTime);
                            // Signature creation and the packing note update sit in separate try
                            // blocks. A failure creating the signature is logged, and the notes of
                            // the stop are still marked as signed.
                            pdStop.createStopSignature(trans, ds);
                            writeMessage("Create deliverysignature record for sign barcode :  barcode=" + barcode + " dateTime=" + dateAndTimeFormat.format(dateTime) + " scanYN=" + scanYN, 1);
                        }
                           catch(Exception ex) {
                                writeError("Failed to create or update deliverysignature ", ex);
                        }
                         /*  update all delivery notes for current stop as having a signature */
                         try {
                             pdPackingNote.updatePackingNoteSignature(trans, stopID);
                         }
                             catch(Exception ex) {
                                writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
                        }
                    }
                        else {
                             writeError("No delivery signature is created because data input is invalid : stopID = " + stopID + " barcode = " + barcode + " scanYN = " + scanYN + "datetime = "+ dateTime);
                        }

                }
            }
        }
          catch(Exception e) {
            // An error outside the per-transaction try blocks, such as when loading a stop, stops
            // processing of the remaining transactions.
            writeError("Error processing POV transaction", e);
        }

    }

     /*   Process all unprocessed delivery signature transactions */
    private void processStopDeliverySignatureTransaction(Transaction trans, List<TransactionDTO> allStopTransDTO) {

        ArrayList deliverySignTransactions = null;

        try {

            //  get all unprocessed transactions of type 207 (STOP_TRANSACTION_SIGNATURE_CAPTURE)
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("routeTransactionType", 1, Long.valueOf(207L), 9);
            sc.addCondition("processedStatus", 1, Long.valueOf(0L), 9);
            deliverySignTransactions = pdRouteTransaction.getCollection(trans, sc);

            if(deliverySignTransactions != null && deliverySignTransactions.size() > 0) {

                Iterator itr = deliverySignTransactions.iterator();
                RouteTransaction delivSignTrans = null;

                while(itr.hasNext()) {

                    delivSignTrans = (RouteTransaction)itr.next();

                    //  get the stop
                    Stop stop = null;
                    stop = delivSignTrans.getStop();

                    //  load the stop
                    pdStop.loadInfo(trans, stop);
                    long stopID = stop.getID();
                    writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_SIGNATURE_CAPTURE transaction!", 1);
                    //  create a new delivery signature record
                    /*  create the deliverySignature with the information from the transaction  */
                        InternalImage signature = null;
                        // Without an image in the transaction the signature is stored with a null
                        // image. Otherwise the size is the byte length of the array, e.g. 2048
                        // bytes gives size 2048.
                        if(delivSignTrans.getSignatureImage() != null) {
                            signature = new InternalImage(); 
                            signature.setInternalImageSize(delivSignTrans.getSignatureImage().length);
                            signature.setInternalImageData(delivSignTrans.getSignatureImage());
                        }
                        DeliverySignature deliverySignature = null;
                        try {
                            deliverySignature = new DeliverySignature();
                            deliverySignature.setStop(new Stop(stopID));
                            deliverySignature.setPersonIdentification(delivSignTrans.getStringValue1());
                            // A captured signature is not a scan, so barcode and scan time stay
                            // empty and the scanned flag is false.
                            deliverySignature.setBarcode(null);
                            deliverySignature.setScannedYN(false);
                            deliverySignature.setScanTimestamp(null);
                            deliverySignature.setSignature(signature);
                            pdStop.createStopSignature(trans, deliverySignature);
                        }
                           catch(Exception ex) {
                                writeError("Failed to create or update deliverysignature ", ex);
                        }
                        try {
                            // This runs even when the signature record could not be created.
                            pdPackingNote.updatePackingNoteSignature(trans, stopID);
                        }
                           catch(Exception ex) {
                                writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
                        }

                    }

               }

        }
          catch(Exception e) {
            // An error outside the per-transaction try blocks, such as when loading a stop, stops
            // processing of the remaining transactions.
            writeError("Error processing Delivery Signature transaction", e);
        }

	}


    /**
     * Updates the GPS coordinates of the stop's delivery point, or of the customer when the stop
     * has none, then records the position as a delivery signature.
     */
    private void processStopChangeGPSCoordinatesTrans(Transaction trans, RouteTransaction gpsTrans, Stop stop, Customer cust) {

        try{
            DeliveryPoint dp = stop.getDeliveryPoint();
            // Exactly one of the two IDs is passed; the other is given as -1.
            if(dp != null)
                pdDeliveryPoint.updateGPSCoordinates(trans, dp.getID(), -1L, gpsTrans);
            else
                pdDeliveryPoint.updateGPSCoordinates(trans, -1L, cust.getID(), gpsTrans);
            /*  create the deliverySignature with the GPS information from the transaction  */
            DeliverySignature ds = null;
            try {
                ds = new DeliverySignature();
                ds.setStop(new Stop(stop.getID()));
                ds.setGpsWidth(gpsTrans.getStringValue1());
                ds.setGpsLength(gpsTrans.getStringValue2());
                // A null date here throws inside the inner try. That is logged, and the coordinate
                // update above has already been made.
                ds.setGpsTime(gpsTrans.getDateValue1().toString());
                pdStop.createStopSignature(trans, ds);
                writeMessage("Created/Updated deliverysignature stop update GPS for stopID=" + stop.getID() , 1);
            }
               catch(Exception ex) {
                    writeError("Failed to create or update deliverysignature ", ex);
            }
        }
          catch(Exception e) {
            writeError("Error processing Change GPS coordinates transaction", e);
        }

    }



     /**
      * Sets the pocket PC status of every listed route control to 1 and stores it again.
      */
     private void updateRouteControlsStatus(Transaction trans, List<RouteDTO> routeControlDTOList) {

        // A null or empty list does nothing.
        if(routeControlDTOList != null && routeControlDTOList.size() >= 1) {
            ListIterator<RouteDTO> itRouteControl = routeControlDTOList.listIterator();
	        RouteControl routeControl = null;
	        RouteDTO routeDTO = null;
            while(itRouteControl.hasNext()) {
                  routeDTO = itRouteControl.next();
                  // The control is looked up by the original route ID of the DTO and loaded before
                  // the status is set. Storing it then keeps its other loaded fields.
                  routeControl = new RouteControl(routeDTO.getOriginalRouteID());
			    // Each route has its own try, so one failed route is logged and the rest are still
			    // updated.
			    try {
                    pdRouteControl.loadInfo(trans, routeControl);
                    routeControl.setPocketPCStatus(1);
                    pdRouteControl.storeInfo(trans, routeControl);
                    writeMessage(" Route " + routeDTO.getRouteNumber() + " for " + sdftLogUS.format(ABSUtil.fromLongToDate(routeDTO.getDrivingDate())) +  " successfully downloaded ");
			  } catch( Exception e ) {
				  writeError("Error when update route control for routecontrolID ! " + routeDTO.getOriginalRouteID() + " error msg" + e.getMessage(), e);
			  }
                  
            }//end while loop
        }
    }//end methode

}
