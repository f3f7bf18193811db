/*
 * Holds app-wide state as static fields on the single Application object, which the constructor
 * records so static helpers can reach a Context. onCreate sets up crash reporting, the device and
 * disc-cache helpers and, when enabled, beacon scanning; the beacon callbacks hand off to Beacons.
 * Two story lists, read stories and tracked (metered) reads, live in synchronized lists mirrored
 * to text files in the app-wide cache directory, one "id,MM/dd/yyyy" entry per line. Each loader
 * reads its file only while its list is empty, and each add method appends in memory and then
 * rewrites the whole file. The remaining members get and set settings, the publisher, the current
 * reader list, and string keys.
 */
package com.quavazo.mynews360;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.quavazo.mynews360.api.Media;
import com.quavazo.mynews360.api.MyNews360Media;
import com.quavazo.mynews360.api.NavItem;
import com.quavazo.mynews360.api.Publisher;
import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.App360;
import com.quavazo.mynews360.logic.AppMts;
import com.quavazo.mynews360.logic.Beacons;
import com.quavazo.mynews360.logic.Device;
import com.quavazo.mynews360.logic.DiscCacherBase;
import com.quavazo.mynews360.logic.DownloadOptions;
import com.quavazo.mynews360.logic.PortalSettings;
import com.quavazo.mynews360.logic.StoryReadInfo;
import com.quavazo.mynews360.logic.Utils;
import com.quavazo.mynews360.mtsapi.Sport;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;

/**
 * Implementing BootstrapNotifier and BeaconConsumer lets the beacon library call back into this
 * Application; each of the four callbacks passes this instance to the matching Beacons handler.
 */
public class MyNewsApp extends MultiDexApplication implements BootstrapNotifier, BeaconConsumer
{
	// encryption keys
	public static final String SEC_KEY = "YOUR_SEC_KEY";
	
	public static final String SEC_KEY_MTS = "YOUR_SEC_KEY_MTS";
	
	protected static final String TAG = ":MyNewsApp:";
	
	/**
	 * Set in the constructor and null before it, so static members that dereference it
	 * (getSharedPreferences, getAppVersion, getAppVersionName) must not run before the Application
	 * object exists.
	 */
	private static MyNewsApp _thisRef = null; 
	
	private static Publisher _publisher;

	/**
	 * -1 means not yet read. The first call to getAppVersion or getAppVersionName fills both this
	 * and _appVersionName from the same PackageInfo.
	 */
	private static int _appVersion = -1;
	private static String _appVersionName = null;
	private static String _weatherUrl = "api.openweathermap.org/data/2.5/";
	
	// format to use in json requests/responses
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 

	public final static String GENERIC_STROY_URL_ROOT = "http://www.storyhost.example/";
	
	// patter to match anchors in articles
	public static Pattern PATTERN_ANCHOR = Pattern.compile("[<][\\s]*[a][\\s]*[hH][rR][eE][fF][^>]*[>]([^<]*)[<][\\s]*[/][\\s]*[a][\\s]*[>]");
	
	private static AsyncTask _mainLoadTask = null;
	
	// temp storage while app loads
	public static HashMap<String, String> hmAppSpecificNaveItemTitles = null;
	public static List<NavItem> NavItems = null; 
	public static boolean SplashRan = false;
	private static List<? extends Story> _currentStoryReaderList = null;
	/**
	 * Both story lists are synchronized wrappers: single calls such as add and size are locked by
	 * the wrapper, but iteration needs an explicit synchronized block on the list, as the lookup
	 * and file-writing methods use.
	 */
	private static List<StoryReadInfo> _readStories = Collections.synchronizedList(new ArrayList<StoryReadInfo>());
	private static List<StoryReadInfo> _trackedReadStories =  Collections.synchronizedList(new ArrayList<StoryReadInfo>());
	public static boolean SearchActive = false;

	private static String _packageName = "";
	/**
	 * Only grows, because setAllImagesList appends rather than replaces.
	 */
	private static ArrayList<MyNews360Media> _allImagesList = new ArrayList<>();
	

	private static Sport _sportFilter = null;
	
	// TODO:  this is appMTS only -- probably should be moved out into a subclassing event.
	private static String _zip = "";
	/**
	 * Caches the last value read or set; useOnlyMyTeams re-reads it from preferences on every
	 * call.
	 */
	private static boolean _useOnlyMyTeams = false;
	
	private static boolean _weatherAvailable = true;

	// Forced location/services upgrade mode
	private static boolean _legacyMode = false;
	private static String _forgotPasswordURL = "";
	private static String _privacyUrl = "";
	
	// Whether to show text of city next to current weather conditions
	private static boolean _showWeatherCity = true;
	
	// Half/force DPIs for MTS e-editions
	private static Float _eeditionDPI = 96.0f;


	// some of these settings are only part of AppMTS
	protected MyNewsApp(boolean DEBUG) {
		// Storing this in a static lets static members act on the one Application instance. DEBUG
		// is static, so the flag passed here is visible to every class and to onCreate.
		_thisRef = this;
		this.DEBUG = DEBUG;
	}

	/**
	 * Replaces the 96 DPI default that getEeditionDPI returns.
	 */
	protected void setDPI(Float inDPI) {
		_eeditionDPI = inDPI;
	}

	protected void initializeMyNewsApp(String areaOfInterest) {
		_zip = areaOfInterest;
	}

	public static String getZip() {
		return _zip;
	}

	public static Float getEeditionDPI() {
		return _eeditionDPI;
	}

	public static void setForgotPasswordUrl(String url) {
		_forgotPasswordURL = url;
	}

	public static void setShowWeatherCity(boolean showWeatherCity) {
		_showWeatherCity = showWeatherCity;
	}

	
	//***********************************************************************************************
	// METHOD: ShowWeatherCity
	//
	/// <summary>
	/// Whether to show text of city next to current weather conditions
	/// </summary>
	//*********************************************************************************************** 
	public static boolean ShowWeatherCity() {
		return _showWeatherCity;
	}
	
	
	public static String getForgotPasswordUrl() {
		return _forgotPasswordURL;
	}

	public static boolean useOnlyMyTeams() {
		// Reads the persisted flag on each call, so the value saved by setUseOnlyMyTeams wins over
		// the cached field. It is false when nothing was ever saved.
		_useOnlyMyTeams = getSharedPreferences("ShowOnlyMyTeams").getBoolean("showonlymyteams", false);
		return _useOnlyMyTeams;
	}

	public static long getAppPortalId() {
		// App360 is checked first; only when it is not enabled does the portal id come from
		// AppMts.
		if (App360.isEnabled()) {
			return App360.getPortalId();
		} else {
			return AppMts.getPortalId();
		}
	}
	
	public static void setUseOnlyMyTeams(boolean toggle) {
		// The field is set first and then saved with commit, which writes synchronously, so a
		// later useOnlyMyTeams re-read returns the same value.
		_useOnlyMyTeams = toggle;
		// Persist Setting
		getSharedPreferences("ShowOnlyMyTeams").edit().putBoolean("showonlymyteams", _useOnlyMyTeams).commit();
	}

	public static void enableLegacyMode() {
		_legacyMode = true;
	}

	public static boolean inLegacyMode() {
		return _legacyMode;
	}

	//***********************************************************************************************
	// METHOD: setAppSpecificNaveItemTitles
	//
	/// <summary>
	/// TODO:  need to add functionality to properly set up a hash map of this data instead of a direct path.
	/// </summary>
	//*********************************************************************************************** 
	public void setAppSpecificNaveItemTitles(HashMap<String, String> hmData) {
		hmAppSpecificNaveItemTitles = hmData;
	}

	/**
	 * Reads readStories.txt only while the in-memory list is empty, so after a load that keeps at
	 * least one entry the cached list is returned as is. If the file is empty or every entry is
	 * too old, the file is read again on the next call.
	 */
	public static List<StoryReadInfo> getListOfReadStories() {
		if (_readStories.size() == 0) {
			File fileToRead = new File(DiscCacherBase.getAppWideCacheDirectory(), "/readStories.txt");
			
			FileReader fileReader;

			DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
			try {
			    // Creating an absent file empty makes the read below yield no lines instead of
			    // throwing FileNotFoundException.
			    if (!fileToRead.exists()) { 
			        fileToRead.createNewFile(); 
			    } 

			    // read the file and parse.
			    fileReader = new FileReader(fileToRead);
			    BufferedReader reader = new BufferedReader(fileReader);
			    String line;
			    Calendar cal = Calendar.getInstance();
			    // The cutoff is one month before now. A story read on 03/15 is kept on a call made
			    // 04/10 (cutoff 03/10) but dropped on 04/20 (cutoff 03/20). Dropped entries leave
			    // memory only; the file loses them when addReadStory next rewrites it from the
			    // list.
			    cal.add(Calendar.MONTH, -1);
			    
			    // Only keep stories read within the last month
			    while ((line = reader.readLine()) != null) {
			    	String[] data =  line.split(",");
			        if (data.length == 0) { break; }
			        // A line with no date part, an unparsable date or a non-numeric id throws. The
			        // catch below then ends the whole read, keeping the entries added before that
			        // line.
			        Date d = format.parse(data[1]);
			        if (d.after(cal.getTime())) {
						_readStories.add(new StoryReadInfo(Long.parseLong(data[0]), data[1]));
			        }
			        
			    }
			    reader.close();

			    
			}catch (Exception x) {
				Utils.log_e("Exception", "File read failed: " + x.toString(), false);
			}

		}
		return _readStories;
	}
	
	/**
	 * Skips ids already in the list. isStoryRead checks memory only, so the list should be loaded
	 * with getListOfReadStories first; otherwise the rewrite below replaces the file with just the
	 * in-memory entries.
	 */
	public static void addReadStory(long storyId) {
		if (!MyNewsApp.isStoryRead(storyId)) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy"); 
			StoryReadInfo readInfo = new StoryReadInfo(storyId, format.format(cal.getTime()));
			_readStories.add(readInfo);


			BufferedWriter out = null;
			try  
			{
				File fileToWrite = new File(DiscCacherBase.getAppWideCacheDirectory(), "/readStories.txt");
				// Makes sure the cache directory exists before the output stream opens; append is
				// false, so the file is overwritten.
				fileToWrite.getParentFile().mkdirs();
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToWrite, false), "UTF-8"));

				// Holding the list's lock while iterating keeps another thread's add from throwing
				// ConcurrentModificationException mid-write.
				synchronized(_readStories) {
					for ( StoryReadInfo info : _readStories) {
						// Each line pairs the id with getDateRead's string form, which the loaders
						// parse back as MM/dd/yyyy.
						out.write(info.getStoryId() + "," + info.getDateRead().toString());
						out.newLine();
					}
				}
			}
			catch (Exception e)
			{
				Utils.log_e("Exception", "File write failed: " + e.toString(), false);
			} 
			finally 
			{
				try {
					if (out != null)
					{
						out.close();
					}
				}
				catch (Exception e) { }
			}

		} 
	}

	/**
	 * Linear scan by id under the list's lock, so the cost grows with the number of stories
	 * recorded.
	 */
	public static boolean isStoryRead(long storyId ) {

		synchronized(_readStories) {
			for (StoryReadInfo info : _readStories) {

				if (info.getStoryId() == storyId) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns nothing. It fills _trackedReadStories from trackedReadStories.txt, and
	 * haveFreeReadsAvailable counts that list. Like the read-story loader, it touches the file
	 * only while the list is empty.
	 */
	public static void getListOfTrackedReadStories() {
		if (_trackedReadStories.size() == 0) {
			File fileToRead = new File(DiscCacherBase.getAppWideCacheDirectory(), "/trackedReadStories.txt");

			FileReader fileReader;

			try {
				if (!fileToRead.exists()) { 
					fileToRead.createNewFile(); 
				} 

				// read the file and parse.
				fileReader = new FileReader(fileToRead);
				BufferedReader reader = new BufferedReader(fileReader);

				// Get month of current date
				Calendar tempCal = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so one is added on both sides. Only the month
				// number is compared: a line dated 04/02 gives dateFileMonth 4 and is kept on any
				// call made in April.
				int currentDateMonth = tempCal.get(Calendar.MONTH) + 1;
				
				String line;
				Calendar cal = Calendar.getInstance();
				DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
				
				while ((line = reader.readLine()) != null) {
					String[] data =  line.split(",");
					if (data.length == 0) { break; }

					// Only add read stories from current month
					cal.setTime(format.parse(data[1]));
					int dateFileMonth = cal.get(Calendar.MONTH) + 1;
					if (dateFileMonth == currentDateMonth) {
						_trackedReadStories.add(new StoryReadInfo(Long.parseLong(data[0]), data[1]));
					}

				}
				reader.close();


			}catch (Exception x) {
				Utils.log_e("Exception", "File read failed: " + x.toString(), false);
			}

		}
	}

	/**
	 * Same pattern as addReadStory for the metered list: skip ids already tracked, stamp today's
	 * date, then overwrite trackedReadStories.txt with the whole list.
	 */
	public static void trackStoryRead(long storyId) {
		if (!MyNewsApp.isStoryTracked(storyId)) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy"); 
			StoryReadInfo readInfo = new StoryReadInfo(storyId, format.format(cal.getTime()));
			_trackedReadStories.add(readInfo);


			BufferedWriter out = null;
			try  
			{
				File fileToWrite = new File(DiscCacherBase.getAppWideCacheDirectory(), "/trackedReadStories.txt");
				fileToWrite.getParentFile().mkdirs();
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToWrite, false), "UTF-8"));

				synchronized(_trackedReadStories) {
					for ( StoryReadInfo info : _trackedReadStories) {
						out.write(info.getStoryId() + "," + info.getDateRead().toString());
						out.newLine();
					}
				}
			}
			catch (Exception e)
			{
				Utils.log_e("Exception", "File write failed: " + e.toString(), false);
			} 
			finally 
			{
				try {
					if (out != null)
					{
						out.close();
					}
				}
				catch (Exception e) { }
			}

		} 
	}

	public static boolean isStoryTracked(long storyId ) {
		synchronized(_trackedReadStories) {
			for (StoryReadInfo info : _trackedReadStories) {

				if (info.getStoryId() == storyId) {
					return true;
				}
			}
		}
		return false;
	}

	//***********************************************************************************************
	// METHOD: haveFreeReadsAvailable
	//
	/// <summary>
	/// Returns whether the user has free reads remaining for this month
	/// </summary>
	//*********************************************************************************************** 
	public static boolean haveFreeReadsAvailable() {
		// With an allowance of 5, four tracked stories give true and five give false. The count
		// comes from the in-memory list, so getListOfTrackedReadStories should have loaded it
		// first.
		return _trackedReadStories.size() < PortalSettings.getAuthFreeCount();
	}
	
	/**
	 * A null filter falls back to Sport.getDefault(), so setSportFilter(null) restores the
	 * default.
	 */
	public static Sport getSportFilter() { return _sportFilter == null ? Sport.getDefault() : _sportFilter; }
	
	public static void setSportFilter(Sport inSport) {
		_sportFilter = inSport;
	}
	
	//***********************************************************************************************
	// METHOD: onCreate
	//
	/// <summary>
	/// *THIS EVENT IS CALLED BEFORE FIRST ACTIVITY RUNS
	/// </summary>
	//*********************************************************************************************** 
	@Override
	public void onCreate() 
	{
		// only log things if we aren't in debug mode
		CrashlyticsCore cc = new CrashlyticsCore.Builder().disabled(DEBUG).build();

		// The core is built with disabled(DEBUG), so crash reporting is off whenever DEBUG is set.
		Fabric.with(this, new Crashlytics.Builder().core(cc).build());
		_packageName = super.getPackageName();
		
		// Device and DiscCacherBase get the Application context before any activity runs; the
		// story-list files depend on DiscCacherBase's cache directory.
		Device.initialize(this);
		DiscCacherBase.initialize(this);


		// configure Beacons if enabled in initial config
		if (Beacons.isBeaconScanningEnabled()) {
			Beacons.startBeaconScanning(this);
		}
		
		super.onCreate();
	}


	public static void setPublisher(Publisher p) {
		MyNewsApp._publisher = p;
	}
	
	public static Publisher getPublisher(boolean loadIfMissing) { 

		// With loadIfMissing set and no publisher yet, publishers are loaded from disc only, without
		// a network download, before returning.
		if (loadIfMissing && _publisher == null) {
			SplashActivity.initializePublishers(DownloadOptions.discOnly());
		}

		return _publisher; 
	 }
	
	public static int getAppVersion()
	{ 
		// The long version code is cast to int, so a code above Integer.MAX_VALUE would wrap
		// around.
		if ( _appVersion == -1 )
		{
			try {
				
		    	PackageInfo pInfo = _thisRef.getPackageManager().getPackageInfo(_thisRef.getPackageName(), 0);
		    	_appVersion = (int) PackageInfoCompat.getLongVersionCode(pInfo);
		    	_appVersionName = pInfo.versionName;
	    	}
	    	catch (PackageManager.NameNotFoundException e) {
	    		// NameNotFoundException is rethrown unchecked, so callers need no try block.
	    		throw new RuntimeException("Could not get package name: " + e);
	    	}
		}

		return _appVersion; 
	}
	
	public static String getAppVersionName()
	{ 
		// Mirrors getAppVersion: whichever getter runs first fills both cached fields.
		if ( _appVersionName == null )
		{
			try {
				
		    	PackageInfo pInfo = _thisRef.getPackageManager().getPackageInfo(_thisRef.getPackageName(), 0);
		    	_appVersion = (int) PackageInfoCompat.getLongVersionCode(pInfo);
		    	_appVersionName = pInfo.versionName;
	    	}
	    	catch (PackageManager.NameNotFoundException e) {
	    		throw new RuntimeException("Could not get package name: " + e);
	    	}
		}

		return _appVersionName; 
	}
	
	public static String getPackageNam() { return _packageName; }
	
	public static String getPrivacyUrlFormatted() { 
		
		// An empty URL returns "" without calling Utils.formatUrl. isEmpty is called on the stored
		// value, so setPrivacyUrl must not be given null.
		if (_privacyUrl.isEmpty()) {
			return "";
		} else {
			return Utils.formatUrl(_privacyUrl);
		}
	}
	
	public static void setPrivacyUrl(String inUrl) { 
		
		_privacyUrl = inUrl;
	}

	public static String getWeatherURLFormatted() { return Utils.formatUrl(_weatherUrl); }
	
	
	/**
	 * Appends, so passing the same list twice stores each image twice.
	 */
	public static void setAllImagesList(ArrayList<MyNews360Media> theList) {
		_allImagesList.addAll(theList);
	}
	
	public static ArrayList<? extends Media> getAllImagesList() { return _allImagesList; }
	
	private Bitmap _placeholder;
	
	public static int getAndroidSDKVersion() {
	      return Build.VERSION.SDK_INT;
	}

	/**
	 * Static counterpart of Context.getSharedPreferences; it opens the named file in MODE_PRIVATE
	 * through the stored instance.
	 */
	public static SharedPreferences getSharedPreferences(String fileName) {
		// This fails if called before the application instance exists.
		return _thisRef.getSharedPreferences(fileName, MODE_PRIVATE);
	}

	public static Story getCurrentStoryReaderList(int idx) {
		// Returns null when no list is set or the index is out of range, e.g. idx 5 on a
		// five-entry list. An ad-slot entry is also null, so a null result does not tell the cases
		// apart.
		if (_currentStoryReaderList != null && (idx >= 0 && idx < _currentStoryReaderList.size())) {
			return _currentStoryReaderList.get(idx);
		}else {
			return null;
		}
	}

	public static List<? extends Story> getCurrentStoryReaderList() { 

		// With no list set, a new empty list is returned so callers can iterate without a null
		// check; anything added to it is not kept.
		if (_currentStoryReaderList == null) {
			return new ArrayList<>();
		}
		return _currentStoryReaderList; 
	}

	// null entries are the reader's ad slots (StoryActivity adds them) and are kept
	public static void setCurrentStoryReaderList(List<? extends Story> currentStoryReaderList) {
		// Stored by reference, so later changes the caller makes to the list show up here.
		_currentStoryReaderList = currentStoryReaderList;
	}

	public static MyNewsApp getReference() {
		return _thisRef;
	}



	/**
	 * Called once the beacon service is bound; the Beacons handler gets this Application to work
	 * with.
	 */
	@Override
	public void onBeaconServiceConnect() {
		Beacons.onBeaconServiceConnect(this);
	}



	@Override
	public void didEnterRegion(Region region) {
		Beacons.didEnterRegion(this, region);
	}



	@Override
	public void didExitRegion(Region region) { 
		Beacons.didExitRegion(this, region);
	}



	@Override
	public void didDetermineStateForRegion(int state, Region region) {
		Beacons.didDetermineStateForRegion(this, state, region);
	}

	public static int getNotificationIcon() {
		return R.drawable.notification_icon_loli;
	}


	// whether the app runs in debug mode
	public static boolean DEBUG;
	public final static String ALBUM_ID = "com.quavazo.mynews360.Album";
	public final static String STORY_ID = "com.quavazo.mynews360.StoryId";
	public final static String MEDIA_IDX = "com.quavazo.mynews360.MediaIdx";
	public final static String PARENTITEM_ID = "com.quavazo.mynews360.ParentItemId";
	public final static String LINKITEM_ID = "com.quavazo.mynews360.LinkItemId";
	public final static String ADD_BACK_STACK = "com.quavazo.mynews360.AddBackStack";
	public final static String OFFER_ID = "com.quavazo.mynews360.OfferId";
	public final static String TRANSACTION_ID = "com.quavazo.mynews360.TransactionId";
	public final static String OPEN_TO_STORY_ID = "com.quavazo.mynews360.OpenToStoryId";
	public final static String FOR_MTS = "com.quavazo.mynews360.ForMts";
	public final static String PLAYER = "com.quavazo.mynews360.Player";
	public final static String WEB_VIEW_URL = "com.quavazo.mynews360.WebViewUrl";
	public final static String STORY_IDX = "com.quavazo.mynews360.StoryIdx";
	public final static String OFFER_TYPES = "com.quavazo.mynews360.OfferTypes";
	public final static String PUBLICATION_ID = "com.quavazo.mynews360.PublicationId";
	public final static String OFFER_TO_OFFERS = "com.quavazo.mynews360.ToOffers";
	public final static String OFFERS_HEAD_HOME = "com.quavazo.mynews360.OffersHeadHome";
	/**
	 * Starts as null; nothing in this class assigns it.
	 */
	public static Map<String, String> AdPageNameLookUp;
	


}
