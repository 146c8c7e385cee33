package obvatia.bl.webservices.ra;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.SafetyCheckHistory;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.Transaction;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import sun.misc.BASE64Decoder;

/**
 * Imports route, route safety and stop transactions sent by the mobile device.
 */
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	/**
	 * Process incoming Route Transaction
	 * @param trans
	 * @param allRouteTrans
	 * @param appVersion
	 * @throws ServerArchipelException
	 * @throws WebServicesException
	 * @throws Exception
	 */
	public void processRouteTransactions(Transaction trans, List<TransactionDTO> allRouteTrans, String appVersion) throws ServerArchipelException, WebServicesException, Exception{
		// Null or empty input only logs. Any failure not caught inside the loop is logged and
		// rethrown as WebServicesException 999, and the DTOs after it are not processed.
		if (allRouteTrans != null && allRouteTrans.size() > 0 ){
			// Each step sets this label before a call that can fail, so the outer catch can name
			// that step in the log. It keeps its value across DTOs.
			String msgError = "";
			try{
				ListIterator routeTransIt = allRouteTrans.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START processing Route Transactions ");
				RouteControl rc = null;
				long routeControlID = -1;

				while (routeTransIt.hasNext()){
					transDTO 		 	= (TransactionDTO) routeTransIt.next();
					routeControlID 		= transDTO.getRouteID();
					// A fresh RouteControl is loaded for every DTO, so nothing carries over in
					// memory from one item to the next.
					rc 			 		= new RouteControl(routeControlID);
					pdRouteControl.loadInfo(trans, rc);

					// Reset for every DTO. It drops to false only when no RouteTransaction of that
					// type exists for the route, so the save below creates a row instead of
					// updating one.
					boolean updateRt = true;
					// Types other than 100 and 101 match no case and are skipped without a
					// message.
					switch (transDTO.getType()) {
					case 100:
						writeMessage("For RouteControlID "+ routeControlID + "  process ROUTE_TRANSACTION_START_ROUTE transaction!");

						rc.setStartTime(getTimeValue(transDTO.getLongDate1()));
						rc.setStartMileage(transDTO.getDouble1());
						// Only the part before the first dot is kept, so "3.2.1" gives 3. A null
						// version or a non-numeric first part throws, and the outer catch turns
						// that into error 999 for the whole batch.
						String[] parts = appVersion.split("\\.");
						int majorVersionApp = Integer.parseInt(parts[0]);
                                                rc.setRaandroidversion(majorVersionApp);
						msgError = "Storing routecontrol error";
						pdRouteControl.store(trans, rc);
						writeMessage("Store route: routecontrol ID =  "+routeControlID + " StartTime = "+
								rc.getStartTime() + " StartMileage = "+ rc.getStartMileage());

						if( useRouteCheckInScreen ){
							// Looked up by type and route control, so a start sent again updates
							// the existing row instead of adding a second one.
							RouteTransaction rt = pdRouteTransaction.getRouteTansactionForRouteControl(trans, 100, routeControlID);
							if( rt == null ){
								rt = new RouteTransaction();
								updateRt = false;
							}

							rt.setRouteTransactionType(new RouteTransactionType(100L));

							rt.setRouteControl(new RouteControl(routeControlID));
							rt.setMobileDevice(mobileDevice);
							rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
							rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
							rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
							rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
							rt.setApprovalStatus(1);
							rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
							rt.setApprovedBySystemUserID(trans.getSysUserID());
							rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
							rt.setDoubleValue1(transDTO.getDouble1());

							// A failed save of the check-in record is only logged, and the route
							// control stored above stays as it is.
							try{
								if( updateRt )
									pdRouteTransaction.store(trans, rt);
								else
									pdRouteTransaction.create(trans, rt);
							}catch (Exception ex){
								writeError("Error occurred while creating RouteTransaction for ROUTE_TRANSACTION_START_ROUTE transactiontype " + msgError, ex);
							}
						}
						break;
					case 101:
						writeMessage("For RouteControlID "+ routeControlID + "  process ROUTE_TRANSACTION_END_ROUTE transaction!");
						rc.setReturnTime(getTimeValue(transDTO.getLongDate1()));
						rc.setEndMileage(transDTO.getDouble1());

						// Each expense is overwritten only when the device sent it. A null keeps
						// the value loaded with the route control.
						if(transDTO.getDouble2() != null)
							rc.setExpenseparking(transDTO.getDouble2());
						if(transDTO.getDouble3() != null)
							rc.setExpensetolls(transDTO.getDouble3());
						if(transDTO.getDouble4() != null)
							rc.setExpensefuel(transDTO.getDouble4());
						if(transDTO.getDouble5() != null)
							rc.setExpenserepair(transDTO.getDouble5());
						if(transDTO.getDouble6() != null)
							rc.setExpensefood(transDTO.getDouble6());
						if(transDTO.getDouble7() != null)
							rc.setExpenselodging(transDTO.getDouble7());
						if(transDTO.getDouble8() != null)
							rc.setVoucherAmount(transDTO.getDouble8());

						msgError = "Truck Mileage was not updated on route import due an error !";
						// This call is outside any inner try. A failure here ends the whole batch
						// through the outer catch, before the route control is stored.
						pdTruck.updateTruckMileage(trans, rc.getTruck().getCode(), rc.getPlant().getID(), rc.getEndMileage());

						//if the return time of the route is before the start time,
						//the return is taken to be on the day after the driving date
						if( rc.getReturnTime() != null && ABSUtil.compareTimes(rc.getStartTime(), rc.getReturnTime()) <= 0){
							// Reached only when a return time exists and is not earlier than the
							// start time. A null return time falls to the else branch and also
							// gets the next day. Example: start 22:00, return 02:00 gives the
							// driving date plus one day.
							rc.setReturnDate(rc.getDrivingDate());
						}else{
							rc.setReturnDate(ABSUtil.getDatePlusDays(rc.getDrivingDate(), 1 ));
						}

						msgError = "Storing routecontrol error";
						rc.setPocketPCStatus(2);
						if(hasKNTModuleActive){
							// Set only when the module is active, otherwise the flag keeps its
							// loaded value. It is 1 when the check returns true, else 0.
							boolean b = pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(trans, rc.getID());
							rc.setEmailStatusCNTUsageRPT(b ? 1 : 0);
						}
						pdRouteControl.store(trans, rc);
						writeMessage("Stored route: routecontrol ID =  "+routeControlID + " ReturnTime = "+
								rc.getReturnTime() + " EndMileage = "+ rc.getEndMileage());

						msgError = "Process straight even exchage error ";
						/*****************************************************************************
						 * Start - Code that process straight / net even exchange and Net Even Return
						 *****************************************************************************
						 */
						writeMessage("Start - Processing StraightEvenReturn/Deliveries and PickUps",  6 );
						// Failures here are only logged. The route control has already been
						// stored, and the loop goes on with the next DTO.
						try{
							ArrayList<DeliveryOrPickUp> srList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(trans, rc, -1L, -1L, true, true, false);
							straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(trans, rc, srList, true);
							straightEvenReturnProcessing.processDeliveriesAndPickUps(trans, rc, srList);
							writeMessage("End - Processing StraightEvenReturn/Deliveries and PickUps",  6 );
						}catch (ServerArchipelException ex){
							writeError("Error on processing StraightEvenReturn/Deliveries and PickUps",  ex);
						}catch (Exception e) {
							writeError("Error on processing StraightEvenReturn/Deliveries and PickUps",  e);
						}
						/***************************************************************************
						 * End - Code that process straight / net even exchange and Net Even Return
						 ***************************************************************************
						 */
						if( useRouteCheckInScreen ){
							RouteTransaction rt = pdRouteTransaction.getRouteTansactionForRouteControl(trans, 101, routeControlID);
							if( rt == null ){
								rt = new RouteTransaction();
								updateRt = false;
							}
							rt.setRouteTransactionType(new RouteTransactionType(101L));
							rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));
							rt.setMobileDevice(mobileDevice);
							rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
							rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
							rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
							rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
							rt.setApprovalStatus(1);
							rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
							rt.setApprovedBySystemUserID(trans.getSysUserID());

							rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
							rt.setDoubleValue1(transDTO.getDouble1());
							if(transDTO.getDouble2() != null)
								rt.setDoubleValue2(transDTO.getDouble2());
							if(transDTO.getDouble3() != null)
								rt.setDoubleValue3(transDTO.getDouble3());
							if(transDTO.getDouble4() != null)
								rt.setDoubleValue4(transDTO.getDouble4());
							if(transDTO.getDouble5() != null)
								rt.setDoubleValue5(transDTO.getDouble5());
							if(transDTO.getDouble6() != null)
								rt.setDoubleValue6(transDTO.getDouble6());
							if(transDTO.getDouble7() != null)
								rt.setDoubleValue7(transDTO.getDouble7());
							if(transDTO.getDouble8() != null)
								rt.setDoubleValue8(transDTO.getDouble8());

							// As for the start transaction, a failed save is only logged and does
							// not stop the batch.
							try{
								if( updateRt )
									pdRouteTransaction.store(trans, rt);
								else
									pdRouteTransaction.create(trans, rt);
							}catch (Exception ex){
								writeError("Error occurred while creating RouteTransaction for ROUTE_TRANSACTION_END_ROUTE transactiontype " + msgError, ex);
							}
						}
						break;
					}
				}
			}catch (RuntimeException re){
				writeError("Error occurred on upload while processing Route Transactions. "+  msgError, re);
				throw new WebServicesException("999");
			}catch (Exception e){
				writeError("Error occurred on upload while processing Route Transactions. "+  msgError, e);
				throw new WebServicesException("999");
			}
			finally{
				writeMessage("END processing Route Transactions");
			}
		}else
			writeMessage("No Route Transactions found to import!");
	}

	/**
	 * Process incoming Route Safety Transaction
	 * @param trans
	 * @param allRouteSafetyTrans
	 * @throws ServerArchipelException
	 * @throws WebServicesException
	 * @throws Exception
	 */
	public void processRouteSafetyTransactions(Transaction trans, List<TransactionDTO> allRouteSafetyTrans) throws ServerArchipelException, WebServicesException, Exception{
		// Null or empty input only logs. Any exception, including one from loadInfo or a store,
		// ends the batch with WebServicesException 999.
		if (allRouteSafetyTrans != null && allRouteSafetyTrans.size() > 0 ){
			String msgError = "";
			try{
				ListIterator routeTransIt = allRouteSafetyTrans.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START processing Safety per route Transactions ");

				RouteControl rc = null;
				long routeControlID = -1;
				boolean isOK = false;
				boolean isNeedsMaintaintenance = false;
				SelectionCriteria sc = null;
				while (routeTransIt.hasNext()){
					transDTO 		 	= (TransactionDTO) routeTransIt.next();
					routeControlID 		= transDTO.getRouteID();
					rc 			 		= new RouteControl(routeControlID);
					pdRouteControl.loadInfo(trans, rc);

					switch (transDTO.getType()) {
					case 102:
						writeMessage("For RouteControlID "+ routeControlID + "  process ROUTE_TRANSACTION_SAFETY_CHECK transaction!");
						String safetyCode = transDTO.getString1();
						// Only "Y" and "N" lead to any update; any other value skips the item. A
						// null String3 throws and ends the batch with 999.
						isOK = (transDTO.getString3().equals("Y"));
						isNeedsMaintaintenance = (transDTO.getString3().equals("N"));

						if( isOK || isNeedsMaintaintenance ){

							sc = new SelectionCriteria();
							sc.addCondition("safetycheck_code", 
									1, safetyCode, 9);
							sc.addCondition("plant", 
									1, Long.valueOf(rc.getPlant().getID()), 9);
							sc.addCondition("code", 
									1, rc.getTruck().getCode(), 9);

							// Every check that matches the code, the route's plant and the truck
							// code is updated, and each one gets its own history row.
							ArrayList safetyChecks = pdSafetyCheckPerTruck.getCollection(trans, sc);
							if (safetyChecks != null && safetyChecks.size() > 0) {
								Iterator it2 = safetyChecks.iterator();
								while (it2.hasNext()) {
									SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it2.next();
									// The check date is the route's driving date, not the import
									// time.
									sct.setLastCheckDate(rc.getDrivingDate());
									msgError = "Storing safety check per truck error ";
									pdSafetyCheckPerTruck.store(trans, sct.getTruck().getID(), sct);

									//Create Safety Check Per Truck History
                                    SafetyCheckHistory sch = new SafetyCheckHistory();
                                    sch.setCheckDate(rc.getDrivingDate());
                                    sch.setTruck(sct.getTruck());
                                    sch.setSafetyCheck(sct.getSafetyCheck());
                                    // True only for "N". A "Y" check still writes a history row,
                                    // with false.
                                    sch.setNeedsMaintenance(isNeedsMaintaintenance);
                                    msgError = "Creating safety check history error ";
                                    pdSafetyCheckHistory.create(trans, sch);
								}
							}
						}
						break;

					case 103:
						writeMessage("For RouteControlID "+ routeControlID + "  process ROUTE_TRANSACTION_REMARKS transaction!");
						// The device text replaces the stored remarks unconditionally.
						rc.setSafetyRemarks(transDTO.getString1());
						msgError = "Storing routecontrol error ";
						pdRouteControl.store(trans, rc);

						break;
					}
				}
			}catch (Exception e){
				writeError("Error occurred on upload while processing Safety per route Transactions. "+  msgError, e);
				throw new WebServicesException("999");
			}
			finally{
				writeMessage("END processing Safety per route Transactions");
			}
		}else
			writeMessage("No Safety per route Transactions found to import!", 1);
	}
	
	/**
	 * Store RouteTransactions for the mobile device !
	 * @param trans
	 * @param allStopTransDTO
	 * @throws WebServicesException
	 */
	private void storeStopTransactions(Transaction trans, List<TransactionDTO>  allStopTransDTO) 
	throws WebServicesException
	{
		// Every DTO becomes a new row through create. Unlike the route transactions, no existing
		// row is looked up. Type, route and stop are read without null checks, so a null there
		// throws and ends the batch with 999.
		if (allStopTransDTO != null && allStopTransDTO.size() > 0 ){

			try{

				ListIterator stopTransIt = allStopTransDTO.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START Storing Stop Transactions ");
				RouteTransaction rt = null;

				while (stopTransIt.hasNext()){
					transDTO 		 	= (TransactionDTO) stopTransIt.next();
					rt 					= new RouteTransaction();
					rt.setRouteTransactionType( new RouteTransactionType(transDTO.getType().intValue()));
					rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));
					rt.setMobileDevice(mobileDevice);
					rt.setStop(new Stop(transDTO.getStopID().longValue()));
					rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
					rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
					rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
					rt.setApprovalStatus(1);
					rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
					rt.setApprovedBySystemUserID(trans.getSysUserID());
					rt.setProcessStatus(0);
					// A reason code of zero or less is treated the same as none.
					if ( transDTO.getReasonCodeID() != null && transDTO.getReasonCodeID() > 0L)
						rt.setReasonCode(new ReasonCode(transDTO.getReasonCodeID().longValue()));
					if (transDTO.getLong1() != null)
						rt.setNumberValue1(transDTO.getLong1());
					if (transDTO.getLong2() != null)
						rt.setNumberValue2(transDTO.getLong2());
					if (transDTO.getLong3() != null)
						rt.setNumberValue3(transDTO.getLong3());
					if (transDTO.getLong4() != null)
						rt.setNumberValue4(transDTO.getLong4());
					if (transDTO.getLong5() != null)
						rt.setNumberValue5(transDTO.getLong5());
					if (transDTO.getLong6() != null)
						rt.setNumberValue6(transDTO.getLong6());
					if (transDTO.getLong7() != null)
						rt.setNumberValue7(transDTO.getLong7());
					if (transDTO.getLong8() != null)
						rt.setNumberValue8(transDTO.getLong8());
					if (transDTO.getLong9() != null)
						rt.setNumberValue9(transDTO.getLong9());
					if (transDTO.getLong10() != null)
						rt.setNumberValue10(transDTO.getLong10());

					// Dates 1 to 3 go through fromTimestampToDate, while dates 4 and 5 are
					// converted with fromLongToTime.
					if (transDTO.getLongDate1() != null)
						rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
					if (transDTO.getLongDate2() != null)
						rt.setDateValue2(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate2())));
					if (transDTO.getLongDate3() != null)
						rt.setDateValue3(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate3())));
					// Whatever is set here for DateValue4 is overwritten below for types 200 to
					// 202, which take the time of LongDate1 instead, so that step must stay after
					// this one.
					if(transDTO.getLongDate4() != null)
						rt.setDateValue4(ABSUtil.fromLongToTime(transDTO.getLongDate4()));
					if(transDTO.getLongDate5() != null)
						rt.setDateValue5(ABSUtil.fromLongToTime(transDTO.getLongDate5()));

					if (transDTO.getDouble1() != null)
						rt.setDoubleValue1(transDTO.getDouble1());
					if (transDTO.getDouble2() != null)
						rt.setDoubleValue2(transDTO.getDouble2());
					if (transDTO.getDouble3() != null)
						rt.setDoubleValue3(transDTO.getDouble3());
					if (transDTO.getDouble4() != null)
						rt.setDoubleValue4(transDTO.getDouble4());
					if (transDTO.getDouble5() != null)
						rt.setDoubleValue5(transDTO.getDouble5());
					if (transDTO.getDouble6() != null)
						rt.setDoubleValue6(transDTO.getDouble6());
					if (transDTO.getDouble7() != null)
						rt.setDoubleValue7(transDTO.getDouble7());
					if (transDTO.getDouble8() != null)
						rt.setDoubleValue8(transDTO.getDouble8());
					if (transDTO.getDouble9() != null)
						rt.setDoubleValue9(transDTO.getDouble9());
					if (transDTO.getDouble10() != null)
						rt.setDoubleValue10(transDTO.getDouble10());

					rt.setStringValue1(transDTO.getString1());
					rt.setStringValue2(transDTO.getString2());
					rt.setStringValue3(transDTO.getString3());
					rt.setStringValue4(transDTO.getString4());
					rt.setStringValue5(transDTO.getString5());
					rt.setStringValue6(transDTO.getString6());
					rt.setStringValue7(transDTO.getString7());
					rt.setStringValue8(transDTO.getString8());
					rt.setStringValue9(transDTO.getString9());
					rt.setStringValue10(transDTO.getString10());

					//For transaction types 200 to 202 the time of LongDate1 goes into DateValue4
					if( transDTO.getType().intValue() >= 200 && 
							transDTO.getType().intValue() <= 202 )
						rt.setDateValue4(getTimeValue( transDTO.getLongDate1() ));

					// The signature arrives as Base64 text. decodeBuffer can throw an IOException,
					// which the outer catch turns into 999, and the remaining DTOs are not stored.
					if(transDTO.getImageSignature() != null){
						byte[] myData=new BASE64Decoder().decodeBuffer(transDTO.getImageSignature());
						rt.setSignatureImage( myData );
					}

					// A failure on a single row is logged and skipped, so the other stop
					// transactions are still stored.
					try{
						pdRouteTransaction.create(trans, rt);
					}catch (Exception ex){
						writeError("Error occurred while creating RouteTransaction for transactiontype " + transDTO.getType().intValue(), ex);
					}
				}
			}catch (RuntimeException re){
				writeError("Error while Storing Stop Transactions", re);
				throw new WebServicesException("999");
			}catch (Exception e){
				writeError("Error while Storing Stop Transactions", e);
				throw new WebServicesException("999");
			}
			finally{
				writeMessage("END Storing Stop Transactions ");
			}
		}else
			writeMessage("No Stop Transactions found to import!");
	}
}
