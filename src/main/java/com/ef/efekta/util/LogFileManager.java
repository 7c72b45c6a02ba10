package com.ef.efekta.util;

import java.io.File;

/**
 * Sets up the application's log file
 */
public class LogFileManager {
    private static EFLogger logger = new EFLogger(LogFileManager.class);

    public static void initLogFile() {
        // Needs LocalPathResolver.init first; captures every logger under "com.ef.efekta" into a
        // freshly truncated file.
        File file = new File(LocalPathResolver.getBaseDir(), "efekta.log");

        LogFile logFile = new LogFile(file, "DEBUG"); //set debug level as needed
        logFile.attachLogger("com.ef.efekta");
        logFile.start();

        logger.info("Started log file: {}/{}/{}", "efekta.log", "com.ef.efekta", "DEBUG");
    }

}
