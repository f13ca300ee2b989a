/*
 * Links the game's platform calls to the hosting activity. initSdk stores the activity in a static
 * field that login, logout, showToolBar, enterPlatform and exitGame all use, so it has to run
 * before any of them. The lifecycle hooks, role submission and pay have empty bodies, and the UI
 * calls post empty runnables to the UI thread.
 */
package com.belberio.plugin;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Sdk {
	
		
	private static Cocos2dxActivity _context = null;
	private static int _luaCallback = 0;
	
	public static boolean initSdk(Cocos2dxActivity context)
	{
		_context = context;
		return true;
	}

	/**
	 * The supported features come back as one pipe-separated string.
	 */
	public static String getSupportList() {
		
		return "login|pay";
	}

	public static void loadLibrary() {
	}
	
	/**
	 * Keeps the integer callback handle in _luaCallback, replacing any earlier one.
	 */
	public static void setCallback(int function)
	{
		_luaCallback = function;
	}
	
	public static void onResume() {
		
	}
	
	public static void onPause() {
		
	}
	
	public static void onDestroy() {
		
	}
	
	public static void onStart(){
	}
	public static void onStop(){
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	public static void login() {
		_context.runOnUiThread(new Runnable(){
			public void run(){
				}
			});	
	}
	
	public static void logout() {
		_context.runOnUiThread(new Runnable(){
			public void run(){

			}
		});
	}
	
	public static void showToolBar() {
		_context.runOnUiThread(new Runnable(){
			public void run(){
			}
		});
		
	}
	
	public static void enterPlatform() {
		_context.runOnUiThread(new Runnable(){
			public void run(){
			}
		});
		
	}
	
	public static void submitLoginGameRole(String roleID, String roleName, int roleLevel, String zoneID,  
		      String zoneName, 
		      int dataType, 
		      String ext) {
		
	}
	
	public static void pay(int price, int productID, String productName, int productCount,
		      String zoneID,
		      String UIN,
		      String roleID,
		      String roleName,
		      String token) {
		
	}
	
	/**
	 * Ends the game through the activity passed to initSdk; Dragon sends the Back key here.
	 */
	public static void exitGame() {
		_context.exitGame();
	}
	
	
}
