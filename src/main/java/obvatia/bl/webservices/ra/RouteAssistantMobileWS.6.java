package obvatia.bl.webservices.ra;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.Transaction;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Turns transactions uploaded from a mobile device into route transactions and invoice line
 * adjustments. Most failures are logged, not thrown.
 */
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS
{
	public void createRouteTransactionForOneTimeOrder(Transaction trans,InvoiceHeader invoice,InvoiceLine currentInvoiceLine , TransactionDTO invLineOrderTrans)
	{
		// One timestamp is shared, so the approval and import times are identical.
		Timestamp nowTS = new Timestamp(System.currentTimeMillis());

		// A null order DTO is only logged, and nothing is read or written.
		if(invLineOrderTrans==null)	{writeMessage("No Order Transactions found to import for for invoiceLineID " + currentInvoiceLine.getID(), 1);return;}
		try
		{

			boolean createTrans = false;
			// An existing type 310 record for this line is updated, not duplicated. Approval
			// fields are set only on creation, so a re-import keeps the first approval.
			RouteTransaction rt = pdRouteTransaction.getRouteTransactionForInvoiceLineAndTransType(trans, invoice, currentInvoiceLine, 310);	

			if(rt==null)
			{
				rt=new RouteTransaction();	createTrans = true;
				rt.setRouteTransactionType(new RouteTransactionType(310L));
				pdRouteTransactionType.load(trans, rt.getRouteTransactionType());			
				// Types needing manual approval start at status 0. Others are approved at once
				// with the import time and the current user.
				if(rt.getRouteTransactionType().isApproveManually_YN())
				{
					rt.setApprovalStatus(0);
				}
				else
				{
					rt.setApprovalStatus(1);rt.setApprovalTimestamp(nowTS);
					rt.setApprovedBySystemUserID(trans.getSysUserID());													
				}														
			}

			rt.setRouteControl(new RouteControl(invLineOrderTrans.getRouteID()));
			rt.setMobileDevice(mobileDevice);
			rt.setStop(new Stop(invLineOrderTrans.getStopID()));
			rt.setInvoiceHeader(invoice);
			rt.setInvoiceLine(currentInvoiceLine);
			rt.setReasonCode(new ReasonCode(invLineOrderTrans.getReasonCodeID()));
			rt.setCreationSystemUserID(invLineOrderTrans.getCreationSystemUserID());
			// The device time arrives as a long. The import time is server time.
			rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineOrderTrans.getCreationTimestamp()));
			rt.setImportedTimestamp(nowTS);				
			rt.setDeviceTransaction_ID(invLineOrderTrans.getTransactionDtoID());
			rt.setNumberValue1(invLineOrderTrans.getLong1());

			if (currentInvoiceLine instanceof InvoiceLineProduct ) 
			{
				// -1 marks a missing product, size or finishing method.
				rt.setNumberValue3((((InvoiceLineProduct)(currentInvoiceLine)).getProduct()!=null)?(((InvoiceLineProduct)(currentInvoiceLine)).getProduct().getID()):(-1));
				rt.setNumberValue4((((InvoiceLineProduct)(currentInvoiceLine)).getSizeDefinition()!=null)?(((InvoiceLineProduct)(currentInvoiceLine)).getSizeDefinition().getID()):(-1));
				rt.setNumberValue5((((InvoiceLineProduct)(currentInvoiceLine)).getFinishingMethod()!=null)?(((InvoiceLineProduct)(currentInvoiceLine)).getFinishingMethod().getID()):(-1));

				if (((InvoiceLineProduct)(currentInvoiceLine)).getProductListPerCustomer()!=null) 
				{
					rt.setPlpc(((InvoiceLineProduct)(currentInvoiceLine)).getProductListPerCustomer());
				}
				else
				{
					ProductListPerCustomer plpc=null;
					try 
					{
						// Missing size or finishing is passed as -1. A failed lookup leaves plpc
						// null, and the transaction is still saved without it.
						plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(trans, invoice.getCustomer().getID(), (((InvoiceLineProduct)(currentInvoiceLine)).getProduct()!=null?((InvoiceLineProduct)(currentInvoiceLine)).getProduct().getID():-1L), -1, (((InvoiceLineProduct)(currentInvoiceLine)).getSizeDefinition()!=null?((InvoiceLineProduct)(currentInvoiceLine)).getSizeDefinition().getID():-1L),(((InvoiceLineProduct)(currentInvoiceLine)).getFinishingMethod()!=null?((InvoiceLineProduct)(currentInvoiceLine)).getFinishingMethod().getID():-1L) );
					}
					catch (Exception ex) {writeError("", ex);}
					rt.setPlpc(plpc);
				}
			}
			try	{if (createTrans) pdRouteTransaction.create(trans, rt);else pdRouteTransaction.store(trans, rt);	}
			catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_ONE_TIME_ORDER transactiontype ",ex);}
		}
		catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_ONE_TIME_ORDER transactiontype ",ex);}
	}	
	
	public void createRouteTransactionForInvoiceLineAdjustment(Transaction trans,InvoiceHeader invoice,InvoiceLine currentInvoiceLine , TransactionDTO invLineAdjustTrans)
	{
		try
		{

			RouteTransaction rt=new RouteTransaction();
			// A zero or positive double1 gives type 702 and a negative one gives 701. A null
			// double1 throws on unboxing, so the outer catch logs it and nothing is created.
			RouteTransactionType rtType= new RouteTransactionType((invLineAdjustTrans.getDouble1() >= 0)?702L:701L);
			rt.setRouteTransactionType(rtType);
			pdRouteTransactionType.load(trans, rt.getRouteTransactionType());
			Timestamp nowTS = new Timestamp(System.currentTimeMillis());
			if(rt.getRouteTransactionType().isApproveManually_YN())
			{
				rt.setApprovalStatus(0);
			}
			else
			{
				rt.setApprovalStatus(1);rt.setApprovalTimestamp(nowTS);
				rt.setApprovedBySystemUserID(trans.getSysUserID());													
			}																
			
			rt.setRouteControl(new RouteControl(invLineAdjustTrans.getRouteID()));
			rt.setMobileDevice(mobileDevice);
			rt.setStop(new Stop(invLineAdjustTrans.getStopID()));
			rt.setInvoiceHeader(invoice);
			rt.setInvoiceLine(currentInvoiceLine);
			// Here a null reason code leaves the field unset, while the other methods always wrap
			// the ID.
			if(invLineAdjustTrans.getReasonCodeID()!=null)rt.setReasonCode(new ReasonCode(invLineAdjustTrans.getReasonCodeID()));
			rt.setCreationSystemUserID(invLineAdjustTrans.getCreationSystemUserID());
			rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineAdjustTrans.getCreationTimestamp()));
			rt.setImportedTimestamp(nowTS);				
			rt.setDeviceTransaction_ID(invLineAdjustTrans.getTransactionDtoID());

			if(invLineAdjustTrans.getLong1()!=null)rt.setNumberValue1(invLineAdjustTrans.getLong1());		
			if(invLineAdjustTrans.getLong2()!=null)rt.setNumberValue2(invLineAdjustTrans.getLong2());		
			if(invLineAdjustTrans.getDouble1()!=null)rt.setDoubleValue1(invLineAdjustTrans.getDouble1());
			if(invLineAdjustTrans.getDouble2()!=null)rt.setDoubleValue2(invLineAdjustTrans.getDouble2());
			try	{pdRouteTransaction.create(trans, rt);	}
			catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVOICE_LINE_TRANSACTION_ADJUST or  transactiontype ",ex);}
		}
		catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVOICE_LINE_TRANSACTION_ADJUST transactiontype ",ex);}
	}		
	
	
	
	
	public void createRtForInvLineInvDecreaseOrIncrease(Transaction trans,InvoiceHeader invoice,InvoiceLine currentInvoiceLine , TransactionDTO invLineAdjustTrans, int reasonCodeInventoryTrigger)
	{
		try{
			// A line that is not an InvoiceLineProduct fails this cast, so the outer catch logs it
			// and no route transaction is written.
			InvoiceLineProduct ilp = (InvoiceLineProduct) currentInvoiceLine;
			
			RouteTransaction rt=new RouteTransaction();
			// A zero or positive long1 gives type 309 and a negative one gives 308. A null long1
			// throws here and is only logged.
			RouteTransactionType rtType= new RouteTransactionType((invLineAdjustTrans.getLong1() >= 0)?309L:308L);
			rt.setRouteTransactionType(rtType);
			pdRouteTransactionType.load(trans, rt.getRouteTransactionType());
			Timestamp nowTS = new Timestamp(System.currentTimeMillis());
			if(rt.getRouteTransactionType().isApproveManually_YN())
			{
				rt.setApprovalStatus(0);
			}
			else
			{
				rt.setApprovalStatus(1);rt.setApprovalTimestamp(nowTS);
				rt.setApprovedBySystemUserID(trans.getSysUserID());													
			}																
		
			rt.setRouteControl(new RouteControl(invLineAdjustTrans.getRouteID()));
			rt.setMobileDevice(mobileDevice);
			rt.setStop(new Stop(invLineAdjustTrans.getStopID()));
			rt.setInvoiceHeader(invoice);
			rt.setInvoiceLine(currentInvoiceLine);
			rt.setReasonCode(new ReasonCode(invLineAdjustTrans.getReasonCodeID()));
			rt.setCreationSystemUserID(invLineAdjustTrans.getCreationSystemUserID());
			rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineAdjustTrans.getCreationTimestamp()));
			rt.setImportedTimestamp(nowTS);				
			rt.setDeviceTransaction_ID(invLineAdjustTrans.getTransactionDtoID());
						
			// A missing product list entry is looked up by invoice date, customer, product, size
			// and finishing. It is written back to the invoice line object through both setters.
			// Product must be non-null at this point.
			if (ilp.getProductListPerCustomer()==null)
			{
				ProductListPerCustomer plpc =  pdProductListPerCustomer.getProductListPerCustomer(trans, ilp.getInvoiceHeader().getInvoiceDate(), ilp.getInvoiceHeader().getCustomer().getID(), ilp.getProduct().getID(), (ilp.getSizeDefinition()!=null?ilp.getSizeDefinition().getID():-1L), (ilp.getFinishingMethod()!=null?ilp.getFinishingMethod().getID():-1L));
				ilp.setProductListPerCustomer(plpc);
				ilp.setPLPC(plpc);
			}
			rt.setPlpc(ilp.getProductListPerCustomer());	
			rt.setNumberValue1(invLineAdjustTrans.getLong1());
			rt.setNumberValue3((ilp.getProduct()!=null)?(ilp.getProduct().getID()):(-1));
			rt.setNumberValue4((ilp.getSizeDefinition()!=null)?(ilp.getSizeDefinition().getID()):(-1));
			rt.setNumberValue5((ilp.getFinishingMethod()!=null)?(ilp.getFinishingMethod().getID()):(-1));
			
			DeliverySchemeProcedures deliverySchemeProcedures= new DeliverySchemeProcedures();
			// The search for the next delivery date starts the day after the invoice date.
			Date nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDate(trans, ABSUtil.getDatePlusDays(invoice.getInvoiceDate(),1),invoice.getCustomer().getID(), -1, 0, false);
				
			rt.setDateValue1(nextDeliveryDate);
			// As with the line adjustment, trigger 3 sets a second date one week after the
			// delivery date.
			if(reasonCodeInventoryTrigger==3)
				rt.setDateValue2(ABSUtil.getDatePlusDays(nextDeliveryDate, 7));
			try	{pdRouteTransaction.create(trans, rt);	}
			catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_INCREASE_OR_DECREASE_INVENTORY or  transactiontype ",ex);}
		}
		catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_INCREASE_OR_DECREASE_INVENTORY transactiontype ",ex);}
	}		

	public void processInvoiceLineOrderTrans(Transaction trans,InvoiceHeader invoice,InvoiceLine currentInvoiceLine , TransactionDTO invLineOrderTrans)  throws Exception
	{
		
		if(invLineOrderTrans==null)	{writeMessage("No Order Transactions found to import for for invoiceLineID " + currentInvoiceLine.getID(), 1);return;}
			
		try
		{
			writeMessage("Create invoiceline adjustment for invoice "+invoice.getInvoiceNumber()+", invoice line "+currentInvoiceLine.getLineNumber(),1);
			DeliverySchemeProcedures deliverySchemeProcedures= new DeliverySchemeProcedures();
			{
				InvoiceLineAdjust invoiceLineAdjust = new InvoiceLineAdjust(invLineOrderTrans.getInvoiceLineID());
				invoiceLineAdjust.setQuantity(invLineOrderTrans.getLong1());
				ReasonCode reasoncode=null; 
				reasoncode = new ReasonCode((invLineOrderTrans.getReasonCodeID()));
				
				pdReasonCode.loadInfo(trans, reasoncode);
				invoiceLineAdjust.setReasonCode(reasoncode);
				try
				{
					Date startdate = deliverySchemeProcedures.getNextDeliveryDate(trans, ABSUtil.getDatePlusDays(invoice.getInvoiceDate(),1),invoice.getCustomer().getID(), -1, 0, false);
					// With no delivery date found, the start falls back to the invoice date plus 7
					// days.
					if(startdate==null)
						startdate = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
					invoiceLineAdjust.setStartDate(startdate);
					
					// Inventory trigger 3 gives a one-week window, so the end date is start plus 7
					// days.
					if(reasoncode.getInventoryTrigger()==3)
						invoiceLineAdjust.setEndDate(ABSUtil.getDatePlusDays(startdate, 7));
				}
				catch (ServerArchipelException ex)
				{
					// Deze exception wordt in deze situatie dus genegeerde. Dit gebeurd alleen als de klant geen bezoekdagen heeft
					// of er zijn in het geheel geen delivery schemes gedefinieerd.
					writeError("Error customer has no visit days or No delivery scheme found for customer!",ex); 
				}

				// Create is tried first. On any failure the same line ID is stored instead. If
				// storing also fails, that error is only logged and not rethrown.
				try  {pdInvoiceLineAdjust.create(trans, invoiceLineAdjust, false);}
				catch (Exception e1){
					try{
						pdInvoiceLineAdjust.storeInfo(trans, invoiceLineAdjust);
					} catch (Exception e2){
						writeError("Error while processing Invoice Line Order Transaction for invoicelineID "+currentInvoiceLine.getID(),e2);
					}
				}
	
			}
			
			return;
		}
		catch (Exception ex)
		{
			writeError("Error while processing Invoice Line Order Transaction for invoicelineID "+currentInvoiceLine.getID(), ex);
			// Unlike the other methods, errors that reach this catch are logged and then passed on
			// to the caller.
			throw(ex);}
		
		
	}	
}
