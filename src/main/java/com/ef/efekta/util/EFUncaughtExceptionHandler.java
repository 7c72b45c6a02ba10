package com.ef.efekta.util;

/**
 * This handler is used for handling the uncaught java exceptions.
 * 
 */
public class EFUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private final static EFLogger logger = new EFLogger(EFUncaughtExceptionHandler.class);
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public EFUncaughtExceptionHandler() {
		// Captures the default handler present at construction; installing this instance
		// afterwards chains to that previous handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		
		// Logged at debug level only.
		logger.debug(DebugReport.getDebugReport(exception), exception);
		
		//let the default handler to handle the exception
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, exception);
        }
	}
}
