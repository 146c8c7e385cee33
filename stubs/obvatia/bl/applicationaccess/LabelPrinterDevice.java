// Stand-in for the label printer device (the physical printer reached through its driver, port
// or network address). It does not print: each line sent to a printer is appended to a text file
// named after the printer in the print-jobs folder, so the output of a run can be checked.
package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import obvatia.util.ABSFolders;

public class LabelPrinterDevice {

	private final long labelPrinterID;
	private final String name;

	public LabelPrinterDevice(LabelPrinter labelPrinter) {
		this.labelPrinterID = labelPrinter.getID();
		String n = labelPrinter.getCode() != null ? labelPrinter.getCode() : String.valueOf(labelPrinter.getID());
		this.name = n.replaceAll("[^0-9A-Za-z_-]", "_");
	}

	public long getLabelPrinterID() {
		return labelPrinterID;
	}

	public synchronized void print(String line) throws IOException {
		String folder = ABSFolders.getInstance().getPrintJobsFolder();
		File dir = new File(folder == null ? "." : folder);
		dir.mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "labelprinter_" + name + ".txt"), true),
				StandardCharsets.UTF_8)) {
			w.write(line);
			w.write(System.lineSeparator());
		}
	}

	public void close() {
	}
}
