package via.rider.util;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

/**
 * Packs the logs folder into a password-protected logs.zip and remembers its path.
 */
public class LogCompressor {
	private static final ViaLogger logger = ViaLogger.getLogger(LogCompressor.class);
	private static String compressedPath;

	private static final String KEY = "ZIP_PASSWORD_PLACEHOLDER";

	@Nullable
	public static String compressLogs() {
		// find all files in log directory that need to be zipped
		String unzippedFilePath = ViaRiderApplication.getInstance().getFilesDir() + "/logs/";
		File unzippedFolder = new File(unzippedFilePath);
		if (!unzippedFolder.exists()) {
			// no source files
			logger.error("compressLogs fail: no src file");
			return null;
		}
		// list() returns names only; a path is rebuilt from the folder path plus each name.
		String[] fileList = unzippedFolder.list();
		// The internal files directory, the same base as the source folder.
		File filesDir = ViaRiderApplication.getInstance().getFilesDir();

		// destination folder and then make sure folder path exists
		if (filesDir != null) {
			String zippedDirPath = filesDir.toString() + "/"
                    + ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.app_name) + "/"
					+ ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.logs_folder_name);
			File zippedDirFile = new File(zippedDirPath);

            zippedDirFile.mkdirs();

			// zip file name and then make sure file doesn't already exist
			String zipName = "logs.zip";
			File localFile = new File(zippedDirFile, zipName);
			// The old archive is deleted first so the files are not appended to a stale zip.
			if (localFile.exists()) {
				localFile.delete();
			}

			// Zip the log files with a password
			addFilesToZip(unzippedFilePath, fileList, localFile.getAbsolutePath());

			// Save this path as a global so it can be used for email.
			setCompressedPath(localFile.getAbsolutePath());

			// The path is returned even if zipping failed inside addFilesToZip, since errors there
			// are caught.
			return localFile.getAbsolutePath();
		} else {
			// no destination file
			logger.error("compressLogs fail: no external files dir");
			return null;
		}
	}



	@Nullable
	public static String getCompressedPath() {
		return compressedPath;
	}

	/**
	 * Formats each extra as "key = value" on its own line, with blank lines around them; a missing
	 * bundle gives "".
	 */
	public static String describeIntentExtras(@NonNull Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			StringBuilder sb = new StringBuilder("\n");
			while (it.hasNext()) {
				String key = it.next();
				sb.append(key).append(" = ").append(bundle.get(key)).append("\n");
			}
			sb.append("\n");
			return sb.toString();
		}
		return "";
	}

	private static void setCompressedPath(String compressedPath) {
		LogCompressor.compressedPath = compressedPath;
	}


	private static void addFilesToZip(String unzippedFilePath, String[] fileList, String zipPath) {
		try {
			ZipParameters zipParameters = new ZipParameters();
			zipParameters.setEncryptFiles(true);
			zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

			ZipFile zipFile = new ZipFile(zipPath, KEY.toCharArray());

			// Each file name is added to the archive under its own name, without subfolders.
			for (String file : fileList) {
				zipFile.addFile(new File(unzippedFilePath + file), zipParameters);
			}

			zipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
