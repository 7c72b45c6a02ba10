/*
 * Builds a plain-text crash report from a Throwable and appends every section to one StringBuilder
 * in a fixed order. It starts with a header naming the package, then the exception and its
 * numbered stack frames, then its direct cause with frames. An environment block follows with the
 * time, device build fields, and the app's version name and code. A null throwable yields only the
 * header and a short note.
 */
package com.ef.efekta.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ef.efekta.EfektaApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugReport {

    /**
     * Generates a debug report for a throwable
     * @param exception the exception
     * @return the debug report
     */
    public static String getDebugReport(Throwable exception) {
        // Frame labels start at 1, so the first element of the stack array is labelled 1.
        NumberFormat format = new DecimalFormat("#0."); //to format line numbers

        StringBuilder buffer = new StringBuilder();
        int i;

        //start with the package name
        buffer.append(EfektaApplication.getContext().getPackageName() + " generated the following exception:\n");

        if (exception != null) {
            //dump the exception and its stack trace
            buffer.append(exception.toString() + "\n\n");

            StackTraceElement[] stackArray = exception.getStackTrace();
            if (stackArray.length > 0) {
                buffer.append("======== Stack trace =======\n");

                for (i = 0; i < stackArray.length; i++) {
                    buffer.append(format.format(i + 1) + "\t" + stackArray[i].toString() + "\n");
                }

                buffer.append("=====================\n\n");
            }

            //dump the cause and its stack trace, if any
            Throwable cause = exception.getCause();
            // Only the immediate cause is reported and deeper causes in the chain are left out.
            // Unlike the main trace, this section prints its header even when the cause has no
            // frames.
            if (cause != null) {
                buffer.append("======== Cause ========\n");
                buffer.append(cause.toString() + "\n\n");

                stackArray = cause.getStackTrace();
                for (i = 0; i < stackArray.length; i++) {
                    buffer.append(format.format(i + 1) + "\t" + stackArray[i].toString() + "\n");
                }

                buffer.append("================\n\n");
            }

            //fetch information about the application and its version.
            PackageManager pm = EfektaApplication.getContext().getPackageManager();
            PackageInfo pi = null;

            try {
                pi = pm.getPackageInfo(EfektaApplication.getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package info cannot be found, a placeholder with version
                // unknown and build 0 keeps the App line printable instead of failing.
                pi = new PackageInfo();
                pi.versionName = "unknown";
                pi.versionCode = 0;
            }

            Date now = new Date();
            // The time is formatted in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //dump environment information
            buffer.append("======== Environment =======\n");
            buffer.append("Time=" + formatter.format(now) + "\n");
            buffer.append("Device=" + Build.FINGERPRINT + "\n");
            try {
                // The field is read by name through reflection. Any of the four caught exceptions
                // only drops the Manufacturer line, so the rest of the report is still built.
                buffer.append("Manufacturer=" + Build.class.getField("MANUFACTURER").get(null) + "\n");
            } catch (SecurityException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }

            buffer.append("Model=" + Build.MODEL + "\n");
            buffer.append("Product=" + Build.PRODUCT + "\n");
            buffer.append("App=" + EfektaApplication.getContext().getPackageName() + ", version " + pi.versionName + " (build " + pi.versionCode + ")\n");
            buffer.append("=========================\n");

            buffer.append("End Report");
        } else {
            buffer.append("the exception object is null\n");
        }
        return buffer.toString();
    }
}
