/*
 * Checks that every permission listed in the request bundle is granted to the current process, and
 * reports the ones that are not. checkAllPermissions walks the list, appends each missing name to
 * a StringBuilder and clears allGranted. buildReport later copies the builder's text into a
 * console entry and a report-bundle entry. Both fields belong to the test instance, so they carry
 * over between execute2 calls on the same instance.
 */
package com.cyratra.android.integration_verifier.testing.checks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.integration_verifier.testing.VerificationTest;
import com.cyratra.android.integration_verifier.testing.results.ReportEntry;
import com.cyratra.android.integration_verifier.testing.results.TestReport;
import com.cyratra.android.integration_verifier.utility.IVLogger;
import com.cyratra.android.integration_verifier.utility.IntegrationTypes;

import java.util.ArrayList;

public class PermissionsVerificationTest  extends VerificationTest {

    /**
     * Starts true and is only ever set to false, never back to true, on this instance.
     */
    private boolean allGranted;

    /**
     * Begins with a fixed heading, and each missing permission is appended followed by a space.
     * For example, missing permissions A and B give the heading followed by "A B ".
     */
    private StringBuilder missingPermissions;

    public PermissionsVerificationTest (int id, boolean mandatory) {
        super(id, mandatory);

        allGranted          = true;
        missingPermissions  = new StringBuilder("PermissionsVerificationTest | The following Taboola Permissions were not asked or permission was not granted: ");
    }

    private boolean checkAllPermissions(Context context, Bundle bundle) {
        // The list is read from the request bundle, and each entry is checked by name against this
        // process.
        ArrayList<String> taboolaPermissions = bundle.getStringArrayList("permissionsVerification_key_permissions_list");

        // Check all permission.
        for (String permission : taboolaPermissions) {
            if (!isPermissionGranted(context, permission)) {
                allGranted = false;
                missingPermissions.append(permission + " ");
            }
        }

        IVLogger.log("PermissionsVerificationTest | execute() | areAllTaboolaPermissionsGranted() | allPermissionsGranted = " + allGranted);

        return allGranted;

    }

    /**
     * Checks if a permission was granted or not.
     *
     * @param context The context used to check the permission.
     * @param permission An Android permission to be checked.
     * @return True if the context has been granted the permission, false otherwise.
     */
    private boolean isPermissionGranted(Context context, String permission) {
        // checkPermission with this process's pid and uid tells whether the app itself holds the
        // permission.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void execute2(@Nullable Context context, @Nullable Bundle bundle, @NonNull ResultCallback callback) {
        if (checkAllPermissions(context, bundle)) {
            callback.onSuccess();
        }
        else {
            callback.onFailure(isMandatory());
        }
    }

    @Override
    public TestReport buildReport(@Nullable Bundle resultBundle) {
        TestReport report = new TestReport();
        Bundle log = new Bundle();

        // The text is the heading plus every name appended so far on this instance.
        String errorMessage = missingPermissions.toString();
        log.putString("consoleOutput_key_log_error_string", errorMessage);
        report.addEntry(new ReportEntry(2, log));

        String integrationType = IntegrationTypes.getName(resultBundle.getInt("integration_verifier_key_integrationType"));
        String prefix = "PermissionsVerification";
        Bundle bundle = buildReportBundle(integrationType, prefix, errorMessage);
        report.addEntry(new ReportEntry(3, bundle));

        return report;
    }
}
