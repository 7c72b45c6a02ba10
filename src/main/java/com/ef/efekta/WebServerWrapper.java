package com.ef.efekta;

import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.LocalPathResolver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

public enum WebServerWrapper 
{
	INSTANCE;
	
	private static final String tag = WebServerWrapper.class.getName();
	
	
	private static NanoHTTPD server; 
	private static int port;
	
	static 
	{	
		try 
		{
			String offlinePackagePath = LocalPathResolver.getOfflinePackageDir();
			EFLogger.d(tag, "offlinePackagePath : " + offlinePackagePath);
			
			File rootDir = new File(offlinePackagePath);
			if (!rootDir.exists())
				if(!rootDir.mkdirs())
					throw new IOException("Unable to create " + offlinePackagePath);
			
			// try the ports one by one until the server starts
			for (int i=8000; i<8100; i++)
			{			
				// Ports 8000 to 8099 are tried in order: if 8000 is busy its failure resets port
				// to 0 and the loop goes on; if 8001 starts, port stays 8001 and the loop breaks;
				// if all fail, port ends as 0.
				port = i;
				
				try 
				{
					server = new SimpleWebServer("127.0.0.1", port, rootDir, false);
					server.start();
				} 
				catch (IOException e)
				{
					port = 0;
					EFLogger.d(tag, String.format("%s -- Unable to open server in port (%d)", tag, i));
				}
				
				if (port>0)
					break;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public void start()
	{
		try 
		{
			server.start();
		} 
		catch (IOException e) 
		{
			EFLogger.d(tag, "start nanoHTTPD failed: " + e.getMessage());
		}
	}
	
	public void stop()
	{
		server.stop();
	}
	
	public boolean isAlive()
	{
		return server.isAlive();
	}
	
	public String getHost()
	{
		EFLogger.d(tag, "getHost: 127.0.0.1:" + port);
		
		return "127.0.0.1:" + port;
	}
}
