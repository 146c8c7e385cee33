// Part of the stand-ins for the hand-held counting devices (HHTImportExport, EasyMobiDikImportExport):
// the devices can't be had here, the files exchanged with them are real. Exports write text files
// to the device folder (<log folder>/<device>); a device leaves its counts there as COUNT_*.txt,
// one count a line: distribution point id;yyyy-MM-dd;product id;size id;finishing method id;quantity.
// The import books each count, renames the file to .done and writes the run to the process log
// <log folder>/processes/Process<n>_<yyyyMMdd>.log.
package obvatia.bl.delivery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;

final class CountFileExchange {

	private CountFileExchange() {
	}

	static File folder(String device) {
		File folder = new File(ABSFolders.getInstance().getLogFolder(), device);
		HelperTools.makeFolder(folder.getPath());
		return folder;
	}

	static File write(String device, String fileName, List<String> lines) throws ServerArchipelException {
		File file = new File(folder(device), fileName);
		try {
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write " + file + ": " + e.getMessage(), "");
		}
		return file;
	}

	static boolean inRange(String code, String min, String max) {
		String c = code == null ? "" : code;
		return (min == null || min.length() == 0 || c.compareTo(min) >= 0) && (max == null || max.length() == 0 || c.compareTo(max) <= 0);
	}

	/**
	 * Books the counts of every COUNT_*.txt file in the device folder and returns how many counts
	 * were booked.
	 */
	static int importCounts(Transaction trans, String device, long processNumber, PlantProcess plantProcess,
			StockCountingService stockCountingService) throws ServerArchipelException {
		File[] files = folder(device).listFiles((dir, name) -> name.startsWith("COUNT_") && name.endsWith(".txt"));
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		String logFolder = ABSFolders.getInstance().getLogFolder() + File.separator + "processes";
		HelperTools.makeFolder(logFolder);
		File logFile = new File(logFolder, new obvatia.bl.applicationaccess.Process(processNumber).getLogFileName() + "_"
				+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())).substring(0, 8) + ".log");
		int booked = 0;
		try (PrintWriter log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8))) {
			log.println("Plant process " + (plantProcess == null ? "-" : String.valueOf(plantProcess.getID())) + ": " + files.length
					+ " count file(s) in " + folder(device));
			for (File file : files) {
				List<String> lines = new ArrayList<String>();
				try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.trim().length() > 0) {
							lines.add(line.trim());
						}
					}
				}
				for (String line : lines) {
					String[] f = line.split(";");
					if (f.length < 6) {
						log.println(file.getName() + ": line refused, 6 fields expected: " + line);
						continue;
					}
					try {
						String refused = stockCountingService.importCount(trans, Long.parseLong(f[0]), Date.valueOf(f[1]), Long.parseLong(f[2]),
								Long.parseLong(f[3]), Long.parseLong(f[4]), Integer.parseInt(f[5]));
						if (refused == null) {
							booked++;
							log.println(file.getName() + ": " + line);
						} else {
							log.println(file.getName() + ": line refused, " + refused + ": " + line);
						}
					} catch (IllegalArgumentException e) {
						log.println(file.getName() + ": line refused, " + e.getMessage() + ": " + line);
					}
				}
				File done = new File(file.getPath().substring(0, file.getPath().length() - 4) + ".done");
				if (!file.renameTo(done)) {
					log.println(file.getName() + ": could not be renamed");
				}
			}
			log.println(booked + " count(s) booked");
		} catch (IOException e) {
			throw new ServerArchipelException("Count import from " + folder(device) + ": " + e.getMessage(), "");
		}
		return booked;
	}
}
