package via.rider.components.skeleton;

import java.io.IOException;
import java.util.Arrays;

import via.rider.ViaRiderApplication;

public class AssetExistenceChecker {

    private String fileName;

    /**
     * Checks for the existence of a file in the assets folder
     *
     * @param fileName name of the file to check its existence
     */
    public AssetExistenceChecker(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean exists() {
        boolean exists = false;
        try {
            // Lists only the top level of the assets folder, so a name inside a subfolder is never
            // found; a read failure counts as absent.
            String[] fileList = ViaRiderApplication.getInstance().getResources().getAssets().list("");
            if (fileList != null && Arrays.asList(fileList).contains(getFileName())) {
                exists = true;
            }
        } catch (IOException e) {
            exists = false;
        }
        return exists;
    }
}
