/*
 * Answers connectivity questions in two ways. The Wi-Fi and mobile checks ask Android's
 * ConnectivityManager whether that network type is connected. The host and address checks try a
 * TCP connection with a 200 ms timeout. Every failure, including an unknown host, becomes false
 * rather than an exception.
 */
package com.renvelio.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/** This class should keep information about internet connection.
 * 
 *
 */
public class RCatInternetConnection 
	{
	// default port
	static final int DEFAULT_PORT = 200;
	// connection timeout in milliseconds
	static final int CONNECTION_TIME_OUT_MS = 200;

	static boolean isReachable()
		{
		final ConnectivityManager cm = 
				(ConnectivityManager) RCatGameActivity.getService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();
		// Connected means either mobile or Wi-Fi; no other network type is counted.
		if (isReachableViaWWAN() || isReachableViaWiFi()) 
			{
			return true;
			}
		return false;
		}

	static boolean isReachableViaWiFi() 
		{
		final ConnectivityManager cm = 
				(ConnectivityManager) RCatGameActivity.getService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo is null for a network the device doesn't have
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
		}

	static boolean isReachableViaWWAN() 
		{
		final ConnectivityManager cm = 
				(ConnectivityManager) RCatGameActivity.getService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED;
		}
	
	static boolean isLocalWiFiReachable() 
		{
		return isReachableViaWiFi();
		}
	
	static boolean isHostReachable(final String host) 
		{
		try 
			{
			// First tries a TCP connect on DEFAULT_PORT, then falls back to
			// InetAddress.isReachable with the same 200 ms timeout. The name is resolved
			// separately for each attempt.
			return isInetAdressReachable(InetAddress.getByName(host), DEFAULT_PORT) ||
				   InetAddress.getByName(host).isReachable(CONNECTION_TIME_OUT_MS);
			} 
		catch (Exception e) 
			{
			return false;
			}
		}
		
	/**
	 * addr must hold 4 bytes for IPv4 or 16 for IPv6; any other length makes getByAddress throw,
	 * which returns false.
	 */
	static boolean isAddressReachable(final byte[] addr, final int port) 
		{
		try 
			{
			return isInetAdressReachable(InetAddress.getByAddress(addr), port);
			} 
		catch (Exception e) 
			{
			return false;
			}
		}

	static boolean isInetAdressReachable(final InetAddress addr, final int port) 
		{
		try 
			{
			SocketAddress sockaddr = new InetSocketAddress(addr, port);

			// A connect that completes within the timeout counts as reachable; the socket is
			// closed at once and nothing is sent.
			Socket sock = new Socket();
			// timeout
			sock.connect(sockaddr, CONNECTION_TIME_OUT_MS);
			sock.close();

			return true;
			} 
		catch(Exception e) 
			{
			return false;
			}
		}
	}
