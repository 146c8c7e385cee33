// Stand-in for the report server's data sources behind the invoice appendix reports: the extra
// residential (PWB) figures of an invoice and the CSV export of an appendix, written here as a file
// per export session in the temp directory.
package obvatia.bl.billing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class InvoiceAppendixReportData {

	public static ArrayList getAdditionalPwbData(InvoiceHeader ih) {
		ArrayList row = new ArrayList();
		row.add(ih.getInvoiceNumber());
		row.add(ih.getStartDate());
		row.add(ih.getEndDate());
		row.add(ih.getTotalAmountExclVAT());
		ArrayList rows = new ArrayList();
		rows.add(row);
		return rows;
	}

	public static File prepareCsvExport(InvoiceHeader ih, long csvExportSessionNo, int decimals, int appendixCsvType)
			throws IOException {
		File file = new File(System.getProperty("java.io.tmpdir"), "appendix_" + csvExportSessionNo + "_" + appendixCsvType + ".csv");
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			out.println(ih.getID() + ";" + ih.getInvoiceNumber() + ";" + (ih.getInvoiceDate() == null ? "" : ih.getInvoiceDate()) + ";"
					+ BigDecimal.valueOf(ih.getTotalAmountExclVAT()).setScale(decimals, RoundingMode.HALF_UP).toPlainString());
		}
		return file;
	}
}
