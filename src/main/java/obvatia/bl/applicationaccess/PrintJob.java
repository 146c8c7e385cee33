/*
 * Parses the file name once, in the constructor, into job type, owner code and timestamp;
 * afterwards only the owner can be changed.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A print job file in the plant's print jobs folder, named JOBTYPE_OWNERCODE_yyyyMMddHHmmssSSS.txt
 * (see ABSUtil.getReportFileNameTemp). Parts that cannot be read stay null.
 */
public class PrintJob implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String jobtype;
	private String ownerCode;
	private String owner;
	private Timestamp timestamp;

	public PrintJob(String fileName) {
		this.fileName = fileName;
		if (fileName == null) {
			return;
		}
		String name = fileName;
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		// Both underscores are searched from the end, so the job type may itself contain
		// underscores: A_B_C7_<stamp>.txt gives job type A_B and owner code C7.
		int last = name.lastIndexOf('_');
		if (last <= 0) {
			return;
		}
		// When there is no second underscore, or it is the first character, the job type, owner
		// code and timestamp all stay null.
		int first = name.lastIndexOf('_', last - 1);
		if (first <= 0) {
			return;
		}
		jobtype = name.substring(0, first);
		ownerCode = name.substring(first + 1, last);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over. A failure leaves the job type and owner code set but the timestamp null.
			format.setLenient(false);
			timestamp = new Timestamp(format.parse(name.substring(last + 1)).getTime());
		} catch (ParseException e) {
			timestamp = null;
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String getJobtype() {
		return jobtype;
	}

	public String getOwnerCode() {
		return ownerCode;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}
}
