/*
 * Application subclass that holds process-wide shared state, reached statically through GetApp
 * once onCreate has stored the instance. onCreate runs CreateApp, which builds the window list and
 * the HTTP requester, opens its connection and fetches the location manager. Public mutex objects,
 * form and window lists and the location listener are shared among activities and worker threads.
 * ExitProgram finishes the main activity, then ClearOldData resets the client singletons and
 * closes the HTTP connection before the process exits.
 */
package com.quavatia.myact;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.prirara.java.elemnts.HttpRequester;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.GUIManager;
import com.torrazo.richclient.cache.PersistentOnlyCacheManager;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.local.LocalCommandsProcessor;
import com.torrazo.richclient.remote.RemoteCommandsProcessor;
import com.torrazo.richclient.security.UserDetails;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.util.FlowMonitorQueue;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.low.Filter;
import com.torrazo.unipaas.gui.low.GUIMainClass;
import com.torrazo.unipaas.management.gui.DisplayConvertor;
import com.quavatia.custom.views.MyForm;
import com.quavatia.custom.views.TransparentProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GlobalClass extends Application
{
	/**
	 * Set only in onCreate, so GetApp returns null until the application has been created.
	 */
	private static GlobalClass self;
	public startact MainAct = null;
	public boolean StartProgram = false;

	/**
	 * Appends each element to the end of the list in the collection's iterator order; a null
	 * collection throws NullPointerException.
	 */
	public static void AddRange(ArrayList UnderlyingList, Collection CollectionToInsert) 
	{
	   Iterator Item = CollectionToInsert.iterator();
	   while (Item.hasNext()) 
	   {
	     UnderlyingList.add(Item.next());
	   }
	}
	public static String StackTraceToString(StackTraceElement ...Trace)
	{
		StringBuilder ReturnValue = new StringBuilder("");
		for (java.lang.StackTraceElement Elemnt : Trace)
		{
			// Entries are concatenated with no separator between them, so an empty trace yields an
			// empty string.
			ReturnValue.append(Elemnt.getClassName()+" "+Elemnt.getMethodName()+":"+Elemnt.getLineNumber()+" In file "+Elemnt.getFileName());
		}
		return ReturnValue.toString();
	}
	public ArrayList<MyForm> g_Forms = null;
	public ArrayList<Activity> g_Windows=null;
	
	public Object g_MessageMutex = new Object();
	public Object g_CameraMutex = new Object();
	public LocationManager g_locManager;
	public MgValue g_mg_value;
	public HttpRequester g_HttpRequester;
	public Object g_GalleryMutex = new Object();
	public Object g_CreateFormMutex = new Object();
	public Object g_LocationMutex = new Object();
	public Integer g_FormNumber = null;
	public int g_openForms = 0;
    public byte[] g_tempByteArray = new byte[32768];
    private String g_Server;
	private String g_prgname,g_appname;
	public ThreadGroup g_ThreadGroup = new ThreadGroup("MAGIC_THREAD");
	public Activity ActiveWindow;
	int MessageNumber;
	public boolean getLocationInProgress = false;
	public int keyboardHeight;
    private TransparentProgressDialog progressDialog;
    private Filter filter;
	private int defaultTextBoxColor;
	private int defaultLabelColor;
	
	public  String G_Server()
	{
		return g_Server;
	}
	public  void G_Server(String Server)
	{
		g_Server = Server;
	}
	public String G_Prgname()
	{
		return g_prgname;
	}
	public void G_Prgname(String prgname)
	{
		g_prgname = prgname;
	}
	public String G_Appname()
	{
		return g_appname;
	}
	public void G_Appname(String appname)
	{
		g_appname = appname;
	}
	/**
	 * Appends one numbered line per call to a fixed file path; MessageNumber advances only after a
	 * successful write, so a failed write reuses the same number.
	 */
	public void WriteLog(String Title,String Body)
	{
		File LogFile;
		SharedPreferences pref;
		FileOutputStream Writer = null;
		pref = PreferenceManager.getDefaultSharedPreferences(GlobalClass.GetApp().getBaseContext());

		LogFile = new File("/sdcard/Magic_LogFile.txt");
		try
		{
			Writer = new FileOutputStream(LogFile,true);
			// With MessageNumber 3, Title "A" and Body "B", the line written is "3)AB" followed by
			// CR LF.
			String Message = MessageNumber+")"+Title+Body+"\r\n";
			Writer.write(Message.getBytes());
			Writer.close();
			MessageNumber++;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
			
		}
		finally
		{
			// Closes the stream even when the write threw.
			if(Writer!=null)
			{
				try
				{
					Writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	public void SetMainAct(startact in)
	{
		MainAct = in;
	}
	public Object Monitor;
	/**
	 * Resets each client singleton in this order, then empties the form list; CreateApp must have
	 * run first, because g_HttpRequester is created there and is dereferenced here without a null
	 * check.
	 */
	public void ClearOldData()
	{
		ClientManager.resetInstance();
    	GUIMainClass.GUIMain.resetInstance();
    	RemoteCommandsProcessor.resetInstance();
    	LocalCommandsProcessor.resetInstance();
    	DisplayConvertor.resetInstance();
    	FlowMonitorQueue.resetInstance();
    	UserDetails.resetInstance();
    	MGDataCollection.resetInstance();
    	HttpManager.resetRecentNetworkActivitiesInstance();
    	PersistentOnlyCacheManager.resetInstance();
    	GUIManager.resetInstance();
    	HttpManager.resetInstance();
    	if (g_Forms!=null) g_Forms.clear();
    	g_HttpRequester.CloseConnection();
	}
	/**
	 * Finishes the main activity if one was registered, releases shared state, requests a garbage
	 * collection and terminates the process with status 0.
	 */
	public void ExitProgram()
	{
		if (MainAct!=null)
		{
			MainAct.finish();
		}
		ClearOldData();
		Runtime rt = Runtime.getRuntime();
		rt.gc();
		System.exit(0);
	}
	/**
	 * The connection opened here is the one ClearOldData later closes.
	 */
	public void CreateApp()
	{
		Monitor = new Object();
        g_Windows = new ArrayList<Activity>();
        g_HttpRequester = new HttpRequester();
        g_HttpRequester.CreateConnection();
		LocationInit();
	}
	public void onCreate()
	{
	    super.onCreate();
		self = this;
		CreateApp();
	}
	public void LocationInit()
	{
		g_locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	}
	    /**
	     * One-shot listener: the first fix unregisters it, stores the location in g_mg_value and
	     * wakes one thread waiting on g_LocationMutex, so g_mg_value must be set before updates
	     * arrive.
	     */
	    public LocationListener locationListener= new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
			// notify requires holding the monitor of g_LocationMutex, which this synchronized
			// block provides.
			synchronized(g_LocationMutex)
			{
			    g_locManager.removeUpdates(locationListener);
			    MgValue value = GetApp().g_mg_value;
			    value.location = location;
			    g_LocationMutex.notify();
		    }
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		};
		 public TransparentProgressDialog getProgressDialog() {
				return progressDialog;
			}
	    
			public void setProgressDialog(TransparentProgressDialog progressDialog) {
				this.progressDialog = progressDialog;
			}
	    
			public Filter getFilter() {
				return filter;
			}
	    
			public void setFilter(Filter filter) {
				this.filter = filter;
			}

			public String userDefinedFunction(String code) {

				return "";
			}
			
			
			
			public int getDefaultTextBoxColor() {
				return defaultTextBoxColor;
			}
			public void setDefaultTextBoxColor(int defaultTextBoxColor) {
				this.defaultTextBoxColor = defaultTextBoxColor;
			}
			
			public int getDefaultLabelColor() {
				return defaultLabelColor;
			}
			public void setDefaultLabelColor(int defaultLabelColor) {
				this.defaultLabelColor = defaultLabelColor;
			}
			
			/**
			 * Integer division truncates to whole mebibytes: 524288000 available bytes give 500,
			 * while 1048575 bytes give 0.
			 */
			public long FreeRam() {
                ActivityManager.MemoryInfo mi =new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                long availableMegs = mi.availMem / 1048576L;
                return availableMegs;
            }
	    	public static GlobalClass GetApp(){
	    		return self;
	    }
}
