// Stand-in for the decoder of the licence file. The real decoder and its keys cannot be had, so
// this one reads the file and refuses it: no licence is ever produced.
package obvatia.license;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import obvatia.exceptions.LicenseException;

public final class LicenseDecoder {

	private LicenseDecoder() {
	}

	public static LicInfo decode(File licenseFile) throws LicenseException {
		if (licenseFile == null || !licenseFile.isFile()) {
			throw new LicenseException("Licence file not found: " + (licenseFile == null ? null : licenseFile.getAbsolutePath()));
		}
		long size;
		try {
			size = Files.size(licenseFile.toPath());
		} catch (IOException e) {
			throw new LicenseException("Licence file cannot be read: " + licenseFile.getAbsolutePath(), e.toString());
		}
		throw new LicenseException("Licence file " + licenseFile.getAbsolutePath() + " (" + size
				+ " bytes) cannot be decoded: no licence decoder available");
	}
}
