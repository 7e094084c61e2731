/*
 * Sends each user interaction to several analytics back ends, each gated by a boolean read from
 * TAConfigurations at the moment of the call, so a flag change takes effect on the next call
 * without any reset. Callers pass the event-name strings and GoogleAnalyticObject descriptors
 * defined here into the static logging methods. Those methods reach Flurry, two Google Analytics
 * trackers from GATracker and GATracker2, the Adobe Config lifecycle API, and the mSiteCatalyst
 * and mSiteCatalystV2 objects held on MyApplication. onStartSession initializes and opens the
 * Flurry session that onEndSession closes. onResumeSession and onPauseSession start and pause
 * Adobe lifecycle collection.
 */
package com.zenneren.mobile.ta.android.analytics;

import android.app.Activity;

import com.adobe.mobile.Config;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.TAConfigurations;
import com.zenneren.mobile.ta.android.json.GoogleAnalyticObject;
import com.zenneren.mobile.ta.android.setup.TAContext;
import com.zenneren.mobile.ta.android.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state: every field and method is static, so any screen can log without holding
 * an instance. The constant strings double as the reported event names. Editing a value therefore
 * changes what appears as the Flurry event name and as the Google Analytics category and action,
 * even for callers that reference the constant.
 */
public class ClickStreamV2 {
	/* Sections */
	public static final String Application = "Application";

	/* App functionality Actions */
	public static final String Settings_Announcement_Sensitivity = "Settings - [Toggle Announcement Sensitivity...]";
	/**
	 * Settings event names use the form "Screen - [Control]". The logging methods take everything
	 * before the first hyphen as the Google Analytics category, so each of these reports under the
	 * category "Settings " with the trailing space that split keeps.
	 */
	public static final String Settings_Language = "Settings - [Toggle Language...]";
	public static final String Settings_Toggle_Auto_Drive = "Settings - [Toggle Auto Drive...]";
	public static final String Settings_Toggle_Bluetooth = "Settings - [Toggle Bluetooth...]";
	public static final String Settings_Toggle_Broadcast = "Settings - [Toggle Broadcast...]";
	public static final String Settings_Broadcast_Subscription = "Settings - [Broadcast Subscription]";
	public static final String Settings_Toggle_Gas_Price = "Settings - [Toggle Gas Price...]";
	public static final String Settings_Toggle_Jungo = "Settings - [Toggle Jungo...]";
	public static final String Settings_Toggle_No_Issue_Alert = "Settings - [Toggle No Issue Alert...]";

	/**
	 * logEvent compares incoming names against several of these, ignoring case, to pick an
	 * Omniture section. Advanced Monitoring, Settings, Feedback, Privacy, Terms of Use, Third
	 * Party, Drive Mode, Map View, Saved Destinations, Saved Routes, Community Favourites and Exit
	 * have a mapping. The other menu names reach only Flurry, the old tracker and the log file.
	 */
	public static final String Menu_Drive_Mode = "Menu - [Drive Mode]";
	public static final String Menu_Map_View = "Menu - [Map View]";
	public static final String Menu_Saved_Destinations = "Menu - [Saved Destinations]";
	public static final String Menu_Saved_Routes = "Menu - [Saved Routes]";
	public static final String Menu_Community_Favourites = "Menu - [Community Favorites]";
	public static final String Menu_Car_Pool_Lots = "Menu - [Car Pool Lots]";
	public static final String Menu_Parking_Lots = "Menu - [Parking Lots]";
	public static final String Menu_CAA_Stores = "Menu - [CAA Stores]";
	public static final String Menu_Venues = "Menu - [Venues]";
	/**
	 * logEvent maps this one to the Omniture section "notifications" rather than to a section
	 * named after monitoring, so reports for this menu item appear under that heading.
	 */
	public static final String Menu_Advance_Monitoring = "Menu - [Advanced Monitoring]";
	public static final String Menu_Message_Center = "Menu - [Message Center]";
	public static final String Menu_Games_Transit_Network = "Menu - [Games Transit Network]";
	public static final String Menu_Login = "Menu - [Login]";
	public static final String Menu_Jungo_Profile = "Menu - [Profile]";
	public static final String Menu_Jungo_Activity = "Menu - [Activity]";
	public static final String Menu_Jungo_Friends = "Menu - [Friends]";
	public static final String Menu_Jungo_Discover_Friends = "Menu - [Discover Friends]";
	public static final String Menu_Drive_App = "Menu - [Drive App]";
	public static final String Menu_Settings = "Menu - [Settings]";
	public static final String Menu_Feedback = "Menu - [Feedback]";
	public static final String Menu_About = "Menu - [About]";
	public static final String Menu_Terms_of_Use = "Menu - [Terms of Use]";
	/**
	 * This is the only menu event whose Omniture section is not a literal. logEvent reads
	 * third_party_app_name from TAConfigurations and sends that value, falling back to an empty
	 * string when the key is absent.
	 */
	public static final String Menu_Third_Party = "Menu - [Third Party]";
	public static final String Menu_Disclaimer = "Menu - [Disclaimer]";
	public static final String Menu_FAQ = "Menu - [FAQ]";
	public static final String Menu_Privacy = "Menu - [Privacy]";
	public static final String Menu_Exit = "Menu - [Exit]";
	public static final String Menu_Tutorial = "Menu - [Tutorial]";

	/**
	 * These names are two levels deep, but their category still resolves to "Menu ", because only
	 * the text before the first hyphen is kept. The "Exit" level is visible only in the action,
	 * which carries the full name.
	 */
	public static final String Exit_Shut_Down = "Menu - Exit - [Shut Down]";
	public static final String Exit_Cancel = "Menu - Exit - [Cancel]";

	/**
	 * Each name here yields the category "Disclaimer " in the old tracker. None of them takes part
	 * in the Omniture section mapping in logEvent, so only Flurry, the old tracker and the log
	 * file see them.
	 */
	public static final String Disclaimer_I_Agree = "Disclaimer - [I Agree]";
	public static final String Disclaimer_I_Disagree = "Disclaimer - [I Disagree]";
	public static final String Disclaimer_Disclaimer = "Disclaimer - [Disclaimer]";
	public static final String Disclaimer_Terms_of_Use = "Disclaimer - [Terms of Use]";
	public static final String Disclaimer_Privacy = "Disclaimer - [Privacy]";

	/**
	 * The bracketed part also holds a hyphen, but split keeps only index 0. "Disclaimer - [I
	 * Disagree - Ok]" therefore still gives the category "Disclaimer ", and the button text lives
	 * only in the action.
	 */
	public static final String Disclaimer_I_Disagree_Ok = "Disclaimer - [I Disagree - Ok]";
	public static final String Disclaimer_I_Disagree_Cancel = "Disclaimer - [I Disagree - Cancel]";

	/**
	 * These names report under the category "Recent List ". The names ending in "..." are ordinary
	 * strings; the logging methods do no special handling of the dots.
	 */
	public static final String Recent_List_Selected_Item = "Recent List - [Selected item...]";
	public static final String Recent_List_Back = "Recent List - [Back]";

	/**
	 * logEvent gives this name the same "drive mode" section as Menu_Drive_Mode, so opening drive
	 * mode from the map or from the menu counts toward one Omniture section.
	 */
	public static final String Map_View_Drive_Mode = "Map View - [Drive Mode...]";
	public static final String Map_View_Hide_Nearby_Places = "Map View - [Hide Nearby Places]";
	public static final String Map_View_Zoom_In = "Map View - [Zoom In]";
	public static final String Map_View_Zoom_Out = "Map View - [Zoom Out]";
	public static final String Map_View_Toggle_Center_location = "Map View - [Toggle Center Location...]";
	public static final String Map_View_Display_Route_Details = "Map View - [Display Route Details]";
	public static final String Map_View_Hide_Route_Details = "Map View - [Hide Route Details]";
	public static final String Map_View_Cancel_Route = "Map View - [Cancel Route]";
	public static final String Map_View_Menu = "Map View - [Menu...]";
	public static final String Map_View_Enter_your_destination = "Map View - [Enter your destination]";
	public static final String Map_View_Report_Traffic = "Map View - [Report Traffic]";
	public static final String Map_View_Toggle_Camera_Layer = "Map View - [Toggle Camera Layer...]";
	public static final String Map_View_Toggle_Road_Condition = "Map View - [Toggle Road Condition...]";
	public static final String Map_View_Toggle_Traffic_Condition = "Map View - [Toggle Traffic Condition...]";
	public static final String Map_View_Back = "Map View - [Back]";

	/**
	 * These names have three levels, but each reports under the category "Map View ". The "Report
	 * Traffic" level survives only inside the action string.
	 */
	public static final String Map_View_Report_Traffic_Hide = "Map View - Report Traffic - [Hide...]";
	public static final String Map_View_Report_Traffic_Speed_Trap = "Map View - Report Traffic - [Speed Trap]";
	public static final String Map_View_Report_Traffic_Report_Trap = "Map View - Report Traffic - [Report]";
	public static final String Map_View_Report_Traffic_Construction = "Map View - Report Traffic - [Construction]";
	public static final String Map_View_Report_Traffic_Collision = "Map View - Report Traffic - [Collision]";
	public static final String Map_View_Report_Traffic_Road_Condition = "Map View - Report Traffic - [Road Condition]";
	public static final String Map_View_Report_Traffic_Call_To_Report = "Map View - Report Traffic - [Call To Report]";

	/**
	 * These names form a separate group from the map-view report entries above: their category is
	 * "Report Traffic " because that text now comes before the first hyphen.
	 */
	public static final String Report_Traffic_Cancel_Speed_Trap = "Report Traffic - [Cancel Speed Trap]";
	public static final String Report_Traffic_Cancel_Construction = "Report Traffic - [Cancel Construction]";
	public static final String Report_Traffic_Cancel_Collision = "Report Traffic - [Cancel Collision]";
	public static final String Report_Traffic_Cancel_Road_Condition = "Report Traffic - [Cancel Road Condition]";
	public static final String Report_Traffic_Cancel_Call_To_Report = "Report Traffic - [Cancel Call To Report]";
	public static final String Report_Traffic_Cancel_Report = "Report Traffic - [Cancel Report]";
	public static final String Report_Traffic_Send_Call_To_Report = "Report Traffic - [Send Call To Report]";

	/**
	 * These report under "Map View ", like the other map names. Map_View_Layers_Hide differs from
	 * Map_View_Layers only after the first hyphen, so the two share a category and differ only in
	 * action.
	 */
	public static final String Map_View_Icon = "Map View - [Icon...]";
	public static final String Map_View_Home = "Map View - [Home]";
	public static final String Map_View_Layers = "Map View - [Layers]";
	public static final String Map_View_Layers_Hide = "Map View - Layers - [Hide]";

	/**
	 * This gives the category "Magnified Map View ", which is distinct from "Map View " because
	 * split compares the whole leading segment.
	 */
	public static final String Magnified_Map_View_Dismiss = "Magnified Map View - [Dismiss]";

	/**
	 * These names report under the category "Drive Mode ". Only Drive_Mode_Map, in this group, has
	 * an Omniture section mapping in logEvent.
	 */
	public static final String Drive_Mode_Menu = "Drive Mode - [Menu]";
	/**
	 * logEvent sends this name to the same "map view" section as Menu_Map_View, so returning to
	 * the map from drive mode is counted with the menu route.
	 */
	public static final String Drive_Mode_Map = "Drive Mode - [Map]";
	public static final String Drive_Mode_Back = "Drive Mode - [Back]";
	public static final String Drive_Mode_Cancel_Route = "Drive Mode - [Cancel Route]";
	public static final String Drive_Mode_Toggle_Auto_drive_mode = "Drive Mode - [Toggle Auto drive mode...]";
	public static final String Drive_Mode_Collision = "Drive Mode - [Collision]";
	public static final String Drive_Mode_Construction = "Drive Mode - [Construction]";
	public static final String Drive_Mode_Road_condition = "Drive Mode - [Road condition]";
	public static final String Drive_Mode_Call_To_Report = "Drive Mode - [Call To Report]";
	public static final String Drive_Mode_Play_Last_Alert = "Drive Mode - [Play last alert]";

	/**
	 * These names report under the category "Route Finder ". None of them has an Omniture mapping.
	 */
	public static final String Route_Finder_Enter_your_origin = "Route Finder - [Enter your origin...]";
	public static final String Route_Finder_Enter_your_destination = "Route Finder - [Enter your destination...]";
	public static final String Route_Finder_Add_Start_Point = "Route Finder - [Add Start Point]";
	public static final String Route_Finder_Add_Destination_Point = "Route Finder - [Add Destination Point]";
	public static final String Route_Finder_Display_Route_Details = "Route Finder - [Display Route Details]";
	public static final String Route_Finder_Hide_Route_Details = "Route Finder - [Hide Route Details]";
	public static final String Route_Finder_Display_Road_Closure = "Route Finder - [Display Road Closure]";
	public static final String Route_Finder_Hide_Road_Closure = "Route Finder - [Hide Road Closure]";
	public static final String Route_Finder_Reverse_Addresses = "Route Finder - [Reverse Addresses]";
	public static final String Route_Finder_Start = "Route Finder - [Start]";
	public static final String Route_Finder_Back = "Route Finder - [Back]";

	/**
	 * The waypoint sub-level still reports as "Route Finder " for the category. Add, Dismiss,
	 * Clear All and Delete are told apart only by the action.
	 */
	public static final String Route_Finder_Waypoint_Add = "Route Finder - Waypoint - [Add]";
	public static final String Route_Finder_Waypoint_Dismiss = "Route Finder - Waypoint - [Dismiss]";
	public static final String Route_Finder_Waypoint_Clear_All = "Route Finder - Waypoint - [Clear All]";
	public static final String Route_Finder_Waypoint_Delete = "Route Finder - Waypoint - [Delete]";

	/**
	 * The save sub-panels share the "Route Finder " category. Route_Finder_Save_Destination and
	 * Route_Finder_Save_Destination_Save differ after the first hyphen only.
	 */
	public static final String Route_Finder_Save_Destination = "Route Finder - [Save Destination]";
	public static final String Route_Finder_Save_Destination_Save = "Route Finder - Save Destination - [Save...]";
	public static final String Route_Finder_Save_Destination_Hide = "Route Finder - Save Destination - [Hide]";
	public static final String Route_Finder_Save_Route = "Route Finder - [Save Route]";
	public static final String Route_Finder_Save_Route_Save = "Route Finder - Save Route - [Save...]";
	public static final String Route_Finder_Save_Route_Hide = "Route Finder - Save Route - [Hide]";
	public static final String Route_Finder_Save_Route_Toggle_Advance_Monitoring = "Route Finder - Save Route - [Toggle Advanced Monitoring...]";
	public static final String Route_Finder_Route_Options = "Route Finder - [Route Options]";
	public static final String Route_Finder_Route_Options_Toggle_Avoid_Toll = "Route Finder - Route Options - [Toggle Avoid Toll...]";
	public static final String Route_Finder_Route_Options_Toggle_Avoid_Highway = "Route Finder - Route Options - [Toggle Avoid Highway...]";
	public static final String Route_Finder_Route_Options_Add_Waypoint = "Route Finder - Route Options - [Add Waypoint]";
	public static final String Route_Finder_Route_Options_Hide = "Route Finder - Route Options - [Hide]";

	/**
	 * These names report under the category "Tutorial ".
	 */
	public static final String Tutorial_Back = "Tutorial - [Back]";
	public static final String Tutorial_Start = "Tutorial - [Start]";
	public static final String Tutorial_Skip = "Tutorial - [Skip]";

	public static final String About_Back = "About - [Back]";

	public static final String Saved_Destinations_Back = "Saved Destinations - [Back]";
	public static final String Saved_Destinations_Selected_Item = "Saved Destinations - [Selected Item...]";
	public static final String Saved_Destinations_Deleted_Item = "Saved Destinations - [Deleted Item...]";

	public static final String Saved_Routes_Back = "Saved Routes - [Back]";
	public static final String Saved_Routes_Selected_Item = "Saved Routes - [Selected Item...]";
	public static final String Saved_Routes_Deleted_Item = "Saved Routes - [Deleted Item...]";

	/**
	 * This name lives apart from the other Settings names but reports under the same "Settings "
	 * category, since the category depends only on the text before the first hyphen.
	 */
	public static final String Settings_Region_Selection = "Settings - [Region Selection]";

	public static final String Login_Back = "Login - [Back]";
	public static final String Community_Favourite_Back = "Community Favorite - [Back]";
	public static final String Community_Favourite_Selected_Item = "Community Favorite - [Selected Item...]";

	/**
	 * These names report under the category "Feedback ". The two Rate entries add a middle level
	 * that appears only in the action.
	 */
	public static final String Feedback_I_like_the_App = "Feedback - [I like the app]";
	public static final String Feedback_There_is_a_problem = "Feedback - [There is a problem]";
	public static final String Feedback_Rate_OK = "Feedback - Rate - [OK]";
	public static final String Feedback_Rate_Cancel = "Feedback - Rate - [Cancel]";
	public static final String Feedback_Back = "Feedback - [Back]";

	/**
	 * These names report under the category "Advanced Monitoring ", taken from the string value
	 * rather than from the shorter "Advance" spelling in the field names.
	 */
	public static final String Advance_Monitoring_Back = "Advanced Monitoring - [Back...]";
	public static final String Advance_Monitoring_Create = "Advanced Monitoring - [Create...]";
	public static final String Advance_Monitoring_Cancel = "Advanced Monitoring - [Cancel]";
	public static final String Advance_Monitoring_Update = "Advanced Monitoring - [Update...]";
	public static final String Advance_Monitoring_Add_Advance_Monitoring = "Advanced Monitoring - [Add Advanced Monitoring]";
	public static final String Advance_Monitoring_Select_Route = "Advanced Monitoring - [Select Route]";
	public static final String Advance_Monitoring_Select_Route_Back = "Advanced Monitoring - [Back...]";

	/**
	 * Region_Selection has no hyphen, so split returns the whole string and "Region Selection"
	 * becomes both category and action. Its siblings report under "Region Selection ".
	 */
	public static final String Region_Selection = "Region Selection";
	public static final String Region_Selection_Begin_using_TA = "Region Selection - [Begin using TA]";
	public static final String Region_Selection_Back = "Region Selection - [Back...]";

	public static final String Venue_Details_Back = "Venue Details - [Back]";

	/**
	 * With no hyphen, this name is its own category. Event names of this shape are the only ones
	 * whose category has no trailing space.
	 */
	public static final String Load_Ad = "Load Ad";

	/* Actions which can be applied to all functionalities */
	public static final String GESTURE_TAP = "Tap";
	/**
	 * Passed as paramValue to logEvent(String, String, String) with PARAM_GESTURE as the key,
	 * "Swipe Left" is stored as the Flurry map value, and the old tracker label reads "Gesture::
	 * Swipe Left".
	 */
	public static final String GESTURE_SWIPE_LEFT = "Swipe Left";
	public static final String GESTURE_SWIPE_RIGHT = "Swipe Right";
	public static final String GESTURE_SWIPE_UP = "Swipe Up";
	public static final String GESTURE_SWIPE_DOWN = "Swipe Down";
	public static final String GESTURE_BACK_BUTTON = "Back Button";

	/**
	 * logSelectedItemEvent stores whatever section string it receives under PARAM_SECTION and
	 * copies it into the label. A value such as "Community Favorite" travels unchanged, spaces
	 * included.
	 */
	public static final String SECTION_VENUE = "Venue";
	public static final String SECTION_SAVED_ROUTE = "Saved Route";
	public static final String SECTION_SAVED_DESTINATION = "Saved Destination";
	public static final String SECTION_RECENT = "Recent";
	public static final String SECTION_COMMUNITY_FAV = "Community Favorite";
	public static final String SECTION_AUTOCOMPLETE = "Autocomplete";

	/**
	 * Any type string given to logSelectedItemEvent is stored under PARAM_TYPE. TYPE_VENUE and
	 * SECTION_VENUE hold the same text, so only the key tells them apart in a report.
	 */
	public static final String TYPE_VENUE = "Venue";
	public static final String TYPE_ADDRESS = "Address";
	public static final String TYPE_ROUTE = "Route";
	public static final String TYPE_DESTINATION = "Destination";

	/* Request properties in Flurry */
	public static final String PARAM_NAME = "Name:";
	/**
	 * The keys carry their own trailing colon. logSelectedItemEvent uses these four as Flurry map
	 * keys. Its old tracker label appends ": " after a literal copy of each key, so a label reads
	 * like "Name:: Home,Section:: Recent,Type:: Address".
	 */
	public static final String PARAM_SECTION = "Section:";
	public static final String PARAM_TYPE = "Type:";
	public static final String PARAM_FROM = "From:";

	/* Info in Drive Mode */
	public static final String PARAM_OPENED_FROM = "Opened From:";
	/**
	 * If paired with PARAM_OPENED_FROM through logEvent(String, String, String), these arrive in
	 * Flurry as a one-entry map such as {"Opened From:": "Notification"}, and the old tracker
	 * label reads "Opened From:: Icon".
	 */
	public static final String FROM_NOTIFICATION = "Notification";
	public static final String FROM_ICON = "Icon";

	/* Announcement Statistics */
	public static final String PARAM_PRESSED_FROM = "Pressed From:";
	/**
	 * Used as a parameter value under PARAM_PRESSED_FROM, "Device" or "App" becomes the Flurry map
	 * value, and the old tracker label reads "Pressed From:: Device".
	 */
	public static final String PRESSED_FROM_DEVICE = "Device";
	public static final String PRESSED_FROM_APP = "App";

	/* MapView Choose Point */
	public static final String FROM_ORIGIN = "Origin";
	/**
	 * A from value given to logSelectedItemEvent is written under PARAM_FROM and appended as
	 * ",From:: " plus the value only when it is non-null. The four-argument overload therefore
	 * never carries an origin.
	 */
	public static final String FROM_DESTINATION = "Destination";

	/* General Informations */
	public static final String PARAM_GESTURE = "Gesture:";
	/**
	 * logEvent(String, String, boolean) turns a boolean into ENABLED_YES or ENABLED_NO before
	 * sending. True with PARAM_ENABLED therefore gives the Flurry entry {"Enabled:": "Yes"} and
	 * the label "Enabled:: Yes".
	 */
	public static final String PARAM_ENABLED = "Enabled:";
	public static final String PARAM_VALUE = "Value:";
	public static final String ENABLED_YES = "Yes";
	public static final String ENABLED_NO = "No";

	/* Pages */
	public static final String Page_HomePage = "Page_HomePage";
	/**
	 * If passed to onEnterScreen, these names are lowercased before the path is built:
	 * Page_MapView would be reported as /app/traffic/page_mapview. The underscore stays, because
	 * only spaces are turned into hyphens.
	 */
	public static final String Page_MapView = "Page_MapView";
	public static final String Page_SavedRoutes_LocalRoutes = "Page_SavedRoutes_LocalRoutes";
	public static final String Page_SavedDestinations = "Page_SavedDestinations";
	public static final String Page_AdvancedMonitoring = "Page_AdvancedMonitoring";
	public static final String Page_AdvancedMonitoring_Add = "Page_AdvancedMonitoring_Add";
	public static final String Page_FAQ = "Page_FAQ";
	public static final String Page_Settings = "Page_Settings";
	public static final String Page_Feedback = "Page_Feedback";
	public static final String Page_Privacy = "Page_Privacy";
	public static final String Page_Agreement = "Page_Agreement";
	public static final String Page_Disclaimer = "Page_Disclaimer";
	public static final String Page_Splash = "Page_Splash";
	public static final String Page_DriveMode = "Page_DriveMode";
	public static final String Page_EnterDestination = "Page_EnterDestination";
	public static final String Page_RouteFinder = "Page_RouteFinder";
	public static final String Page_TripDetails = "Page_TripDetails";
	public static final String Page_Login_Onboarding = "Page_Login_Onboarding";

	/**
	 * Sends one event hit to each enabled Google Analytics tracker, using the caller's page name
	 * for the screen path and title. The page name becomes a path segment by trimming, collapsing
	 * " - " to "-" and turning the remaining spaces into "-". "Map View - Layers" becomes
	 * /app/traffic/Map-View-Layers, while the title dimension keeps "Map View - Layers". index
	 * selects which custom metric receives the value 1; the overloads without an index pass 9.
	 */
	public static void logGoogleAnalyticEvent(GoogleAnalyticObject googleAnalyticObject, int index, String pageName) {
		// The title dimension keeps the page name as passed in
		final String title = pageName;
		// The order of the replacements matters. If single spaces were replaced first, "A - B"
		// would become "A---B" instead of "A-B".
		if (pageName != null) {
			pageName = pageName.trim().replace(" - ", "-").replace(" ", "-");
		}

		// The flag is read on every call with a default of false, so a missing key turns this
		// tracker off. The hit is built separately for each tracker rather than shared.
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_google_analytics", false)) {
			// The tracker comes from the application of the activity that TAContext reports as
			// current, so a current activity has to be registered before any event is logged here.
			GATracker gATracker = GATracker.getInstance(TAContext.getCurrentActivity().getApplication());
			Tracker tracker = gATracker.getTracker();
			// The screen name is set on the tracker before sending, so the hit is attributed to
			// /app/traffic/<page>. The tracker keeps that screen name for its later hits until
			// another call changes it.
			tracker.setScreenName("/app/traffic/" + pageName);
			// Category, action and label come straight from the descriptor, and dimension 56 from
			// its getDimension. Every other dimension is a fixed value except 0, 8 and 9, which
			// derive from the page. setCustomMetric(index, 1) plus setValue(1) count this hit as a
			// single occurrence.
			tracker.send(new HitBuilders.EventBuilder().setCategory(googleAnalyticObject.getCategory())
					.setAction(googleAnalyticObject.getAction()).setLabel(googleAnalyticObject.getLabel())
					.setCustomDimension(56, googleAnalyticObject.getDimension())
					// Brand
					.setCustomDimension(55, "sample brand")
					// Category
					.setCustomDimension(58, "traffic")
					// Page URL
					.setCustomDimension(0, "/app/traffic/" + pageName)
					// Niche
					.setCustomDimension(1, "radio")
					// Noun
					.setCustomDimension(2, "sample-am")
					// FCC Market
					.setCustomDimension(3, "ga: atlanta")
					// Content Format
					.setCustomDimension(4, "newstalk")
					// Content Type
					.setCustomDimension(5, "news")
					// Platform
					.setCustomDimension(6, "android")
					// Domain
					.setCustomDimension(7, "app.samplebrand.example")
					// Full URL
					.setCustomDimension(8, "app.samplebrand.example/app/traffic/" + pageName)
					// Title
					.setCustomDimension(9, title)
					// Wire Desc
					.setCustomDimension(10, "traffic")
					// Tags
					.setCustomDimension(14, "traffic")
					// Sourse
					.setCustomDimension(23, "external vendor")
					// Affiliate
					.setCustomDimension(24, "sample-am")
					.setCustomMetric(index, (float) 1).setValue(1).build());
		}

		// The second tracker gets an identical hit. Its flag is independent of the first, so
		// either tracker, both or neither may report any given event.
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_google_analytics2", false)) {
			// GATracker2 resolves its instance through the same current-activity lookup, so the
			// current-activity requirement applies here too.
			GATracker2 gATracker2 = GATracker2.getInstance(TAContext.getCurrentActivity().getApplication());
			Tracker tracker2 = gATracker2.getTracker();
			tracker2.setScreenName("/app/traffic/" + pageName);
			// This builder repeats the first tracker's fields one for one. A dimension changed in
			// only one of the two blocks would make the trackers report different data for the
			// same event.
			tracker2.send(new HitBuilders.EventBuilder().setCategory(googleAnalyticObject.getCategory())
					.setAction(googleAnalyticObject.getAction()).setLabel(googleAnalyticObject.getLabel())
					.setCustomDimension(56, googleAnalyticObject.getDimension())
					// Brand
					.setCustomDimension(55, "sample brand")
					// Category
					.setCustomDimension(58, "traffic")
					// Page URL
					.setCustomDimension(0, "/app/traffic/" + pageName)
					// Niche
					.setCustomDimension(1, "radio")
					// Noun
					.setCustomDimension(2, "sample-am")
					// FCC Market
					.setCustomDimension(3, "ga: atlanta")
					// Content Format
					.setCustomDimension(4, "newstalk")
					// Content Type
					.setCustomDimension(5, "news")
					// Platform
					.setCustomDimension(6, "android")
					// Domain
					.setCustomDimension(7, "app.samplebrand.example")
					// Full URL
					.setCustomDimension(8, "app.samplebrand.example/app/traffic/" + pageName)
					// Title
					.setCustomDimension(9, title)
					// Wire Desc
					.setCustomDimension(10, "traffic")
					// Tags
					.setCustomDimension(14, "traffic")
					// Sourse
					.setCustomDimension(23, "external vendor")
					// Affiliate
					.setCustomDimension(24, "sample-am")
					.setCustomMetric(index, (float) 1).setValue(1).build());
		}
	}

	/**
	 * Builds the page name from the descriptor's label instead of taking it from the caller. Only
	 * the text after the last colon is kept and trimmed, and that trimmed text becomes the title
	 * before spaces turn into hyphens. A label of "app: traffic: map view" yields the title "map
	 * view" and the path /app/traffic/map-view. A null label gives an empty page and title, so the
	 * path is just /app/traffic/.
	 */
	public static void logGoogleAnalyticEvent(GoogleAnalyticObject googleAnalyticObject, int index) {
		String pageName = googleAnalyticObject.getLabel();
		String title;
		if (pageName != null) {
			// lastIndexOf keeps only the final segment, so a label with several colon-separated
			// levels collapses to its last level. A label without a colon is used whole.
			if (pageName.contains(":")) {
				pageName = pageName.substring(pageName.lastIndexOf(":") + 1);
			}
			// The trim comes after the substring because the segment after ": " begins with a
			// space. Without it, the path would start with a hyphen, as in "-map-view".
			pageName = pageName.trim();
			// The title is captured before hyphenation, so it keeps readable spaces while the page
			// path gets hyphens.
			title = pageName;
			pageName = pageName.replace(" - ", "-").replace(" ", "-");
		} else {
			// Both values are set to empty strings so that the string concatenations and the title
			// dimension below never see null in this overload.
			pageName = "";
			title = "";
		}

		// This block matches the first tracker block of the page-name overload, except that
		// pageName and title come from the label.
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_google_analytics", false)) {
			GATracker gATracker = GATracker.getInstance(TAContext.getCurrentActivity().getApplication());
			Tracker tracker = gATracker.getTracker();
			tracker.setScreenName("/app/traffic/" + pageName);
			tracker.send(new HitBuilders.EventBuilder().setCategory(googleAnalyticObject.getCategory())
					.setAction(googleAnalyticObject.getAction()).setLabel(googleAnalyticObject.getLabel())
					.setCustomDimension(56, googleAnalyticObject.getDimension())
					// Brand
					.setCustomDimension(55, "sample brand")
					// Category
					.setCustomDimension(58, "traffic")
					// Page URL
					.setCustomDimension(0, "/app/traffic/" + pageName)
					// Niche
					.setCustomDimension(1, "radio")
					// Noun
					.setCustomDimension(2, "sample-am")
					// FCC Market
					.setCustomDimension(3, "ga: atlanta")
					// Content Format
					.setCustomDimension(4, "newstalk")
					// Content Type
					.setCustomDimension(5, "news")
					// Platform
					.setCustomDimension(6, "android")
					// Domain
					.setCustomDimension(7, "app.samplebrand.example")
					// Full URL
					.setCustomDimension(8, "app.samplebrand.example/app/traffic/" + pageName)
					// Title
					.setCustomDimension(9, title)
					// Wire Desc
					.setCustomDimension(10, "traffic")
					// Tags
					.setCustomDimension(14, "traffic")
					// Sourse
					.setCustomDimension(23, "external vendor")
					// Affiliate
					.setCustomDimension(24, "sample-am")
					.setCustomMetric(index, (float) 1).setValue(1).build());
		}

		// The second tracker is gated by its own flag, so the label-derived page may reach one
		// tracker, both or neither.
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_google_analytics2", false)) {
			GATracker2 gATracker2 = GATracker2.getInstance(TAContext.getCurrentActivity().getApplication());
			Tracker tracker2 = gATracker2.getTracker();
			tracker2.setScreenName("/app/traffic/" + pageName);
			tracker2.send(new HitBuilders.EventBuilder().setCategory(googleAnalyticObject.getCategory())
					.setAction(googleAnalyticObject.getAction()).setLabel(googleAnalyticObject.getLabel())
					.setCustomDimension(56, googleAnalyticObject.getDimension())
					// Brand
					.setCustomDimension(55, "sample brand")
					// Category
					.setCustomDimension(58, "traffic")
					// Page URL
					.setCustomDimension(0, "/app/traffic/" + pageName)
					// Niche
					.setCustomDimension(1, "radio")
					// Noun
					.setCustomDimension(2, "sample-am")
					// FCC Market
					.setCustomDimension(3, "ga: atlanta")
					// Content Format
					.setCustomDimension(4, "newstalk")
					// Content Type
					.setCustomDimension(5, "news")
					// Platform
					.setCustomDimension(6, "android")
					// Domain
					.setCustomDimension(7, "app.samplebrand.example")
					// Full URL
					.setCustomDimension(8, "app.samplebrand.example/app/traffic/" + pageName)
					// Title
					.setCustomDimension(9, title)
					// Wire Desc
					.setCustomDimension(10, "traffic")
					// Tags
					.setCustomDimension(14, "traffic")
					// Sourse
					.setCustomDimension(23, "external vendor")
					// Affiliate
					.setCustomDimension(24, "sample-am")
					.setCustomMetric(index, (float) 1).setValue(1).build());
		}
	}

	/**
	 * Delegates with metric index 9, so every event sent through this overload increments custom
	 * metric 9 whatever the descriptor.
	 */
	public static void logGoogleAnalyticEvent(GoogleAnalyticObject googleAnalyticObject, String pageName) {
		logGoogleAnalyticEvent(googleAnalyticObject, 9, pageName);
	}

	/**
	 * Uses the label-derived page name and metric index 9. This is the shortest way to log a
	 * descriptor when the caller has no separate page name.
	 */
	public static void logGoogleAnalyticEvent(GoogleAnalyticObject googleAnalyticObject) {
		logGoogleAnalyticEvent(googleAnalyticObject, 9);
	}

	/**
	 * Reports a screen view rather than an event. The screen-view flag gates everything: the first
	 * tracker reports only when it is on, and the second only when both it and
	 * enable_feature_google_analytics2 are on. The name is lowercased, cut after the last colon,
	 * trimmed and hyphenated, so "App: Traffic: Drive Mode" becomes the title "drive mode" and the
	 * path /app/traffic/drive-mode.
	 */
	public static void onEnterScreen(Activity pContext, String pScreenName) {
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_google_analyticsScreenView", false)) {
			// The tracker is taken from the activity's own application rather than through
			// TAContext, so screen views do not depend on a registered current activity.
			GATracker gATracker = GATracker.getInstance(pContext.getApplication());
			Tracker tracker = gATracker.getTracker();

			String title;
			if (pScreenName != null) {
				// Lowercasing happens before the split, so both the title and the path come out in
				// lower case. The event overloads, by contrast, keep the original case.
				pScreenName = pScreenName.toLowerCase();
				if (pScreenName.contains(":")) {
					pScreenName = pScreenName.substring(pScreenName.lastIndexOf(":") + 1);
				}
				pScreenName = pScreenName.trim();
				title = pScreenName;
				pScreenName = pScreenName.replace(" - ", "-").replace(" ", "-");
			} else {
				pScreenName = "";
				title = "";
			}
			tracker.setScreenName("/app/traffic/" + pScreenName);
			// No custom metric and no descriptor dimension 56 here: the view carries only the
			// fixed values plus the derived path and title.
			HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
					// Brand
					.setCustomDimension(55, "sample brand")
					// Category
					.setCustomDimension(58, "traffic")
					// Page URL
					.setCustomDimension(0, "/app/traffic/" + pScreenName)
					// Niche
					.setCustomDimension(1, "radio")
					// Noun
					.setCustomDimension(2, "sample-am")
					// FCC Market
					.setCustomDimension(3, "ga: atlanta")
					// Content Format
					.setCustomDimension(4, "newstalk")
					// Content Type
					.setCustomDimension(5, "news")
					// Platform
					.setCustomDimension(6, "android")
					// Domain
					.setCustomDimension(7, "app.samplebrand.example")
					// Full URL
					.setCustomDimension(8, "app.samplebrand.example/app/traffic/" + pScreenName)
					// Title
					.setCustomDimension(9, title)
					// Wire Desc
					.setCustomDimension(10, "traffic")
					// Tags
					.setCustomDimension(14, "traffic")
					// Sourse
					.setCustomDimension(23, "external vendor")
					// Affiliate
					.setCustomDimension(24, "sample-am");
			// The first tracker's view is sent before the second flag is checked, so it is
			// recorded whatever that flag says.
			tracker.send(screenViewBuilder.build());
			// This check is nested inside the screen-view flag. Turning on
			// enable_feature_google_analytics2 alone sends events to the second tracker but no
			// screen views.
			if (TAConfigurations.getConfigurations().getBoolean("enable_feature_google_analytics2", false)) {
				GATracker2 gATracker2 = GATracker2.getInstance(pContext.getApplication());
				Tracker tracker2 = gATracker2.getTracker();
				tracker2.setScreenName("/app/traffic/" + pScreenName);
				HitBuilders.ScreenViewBuilder screenViewBuilder2 = new HitBuilders.ScreenViewBuilder()
						// Brand
						.setCustomDimension(55, "sample brand")
						// Category
						.setCustomDimension(58, "traffic")
						// Page URL
						.setCustomDimension(0, "/app/traffic/" + pScreenName)
						// Niche
						.setCustomDimension(1, "radio")
						// Noun
						.setCustomDimension(2, "sample-am")
						// FCC Market
						.setCustomDimension(3, "ga: atlanta")
						// Content Format
						.setCustomDimension(4, "newstalk")
						// Content Type
						.setCustomDimension(5, "news")
						// Platform
						.setCustomDimension(6, "android")
						// Domain
						.setCustomDimension(7, "app.samplebrand.example")
						// Full URL
						.setCustomDimension(8, "app.samplebrand.example/app/traffic/" + pScreenName)
						// Title
						.setCustomDimension(9, title)
						// Wire Desc
						.setCustomDimension(10, "traffic")
						// Tags
						.setCustomDimension(14, "traffic")
						// Sourse
						.setCustomDimension(23, "external vendor")
						// Affiliate
						.setCustomDimension(24, "sample-am");
				// The second tracker has the same screen name and dimensions as the first, because
				// both builders read the same normalized pScreenName and title.
				tracker2.send(screenViewBuilder2.build());
			}
		}
	}

	/**
	 * Starts Flurry and, separately, sends an old-style Google Analytics screen view for the
	 * activity, each gated by its own flag. Flurry's continue-session window is set first. The
	 * agent is then initialized with flurry_key, or an empty string when that key is missing, and
	 * the session is opened for this activity.
	 */
	public static void onStartSession(Activity context) {

		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_flurry_analytics", false)) {
			// 30 * 1000 is 30,000 milliseconds, a 30-second window, set ahead of init and
			// onStartSession.
			FlurryAgent.setContinueSessionMillis(30 * 1000);
			FlurryAgent.init(context, TAConfigurations.getConfigurations().getString("flurry_key", ""));
			FlurryAgent.onStartSession(context);
		}

		// The screen name is the activity's class name relative to the application package. These
		// views therefore do not follow the /app/traffic/ path used by onEnterScreen.
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_old_google_analytics", false)) {
			GATracker gATracker = GATracker.getInstance(context.getApplication());
			Tracker t = gATracker.getTracker();
			// Set screen name.
			// Where path is a String representing the screen name.
			t.setScreenName(context.getLocalClassName());

			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}

	}

	/**
	 * Closes the Flurry session that onStartSession opened for the same activity. Both are gated
	 * by the same flag, so the two calls stay paired as long as the flag does not change between
	 * them.
	 */
	public static void onEndSession(Activity context) {
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_flurry_analytics", false)) {
			FlurryAgent.onEndSession(context);
		}

	}

	/**
	 * Gated on the v2 Omniture flag, the same one logEvent uses for mSiteCatalystV2. Resumes Adobe
	 * lifecycle collection for this activity.
	 */
	public static void onResumeSession(Activity context) {
		if (TAConfigurations.getConfigurations().getBoolean("enable_omniture_analytics_v2", false)) {
			Config.collectLifecycleData(context);
		}
	}

	/**
	 * The counterpart of onResumeSession under the same flag. The activity argument goes unused,
	 * because pausing takes no context.
	 */
	public static void onPauseSession(Activity context) {
		if (TAConfigurations.getConfigurations().getBoolean("enable_omniture_analytics_v2", false)) {
			Config.pauseCollectingLifecycleData();
		}
	}

	/**
	 * Sends a bare event name to every enabled back end, then appends it to the debug log. Flurry
	 * receives the name as is. The old tracker receives the text before the first hyphen as the
	 * category, the full name as the action and an empty label. Each Omniture flag maps a fixed
	 * set of menu and view names to a section; other names send nothing to Omniture.
	 * Utilities.appendLog runs whatever the flags say.
	 */
	public static void logEvent(String eventName) {
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_flurry_analytics", false)) {
			FlurryAgent.logEvent(eventName);
		}

		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_old_google_analytics", false)) {
			GATracker gATracker = GATracker.getInstance(TAContext.getCurrentActivity().getApplication());
			Tracker t = gATracker.getTracker();

			// "Map View - [Zoom In]".split("-")[0] is "Map View ", trailing space included, while
			// a name with no hyphen, such as Load_Ad, becomes its own category. eventName must be
			// non-null whenever this flag or either Omniture flag is on, since methods are called
			// on it.
			t.send(new HitBuilders.EventBuilder()

					.setCategory(eventName.split("-")[0]).setAction(eventName).setLabel("").build());
		}

		// The comparisons run in order and the first match wins. equalsIgnoreCase lets a
		// differently cased copy of a constant still match.
		if (TAConfigurations.getConfigurations().getBoolean("enable_omniture_analytics", false)) {
			if (eventName.equalsIgnoreCase(Menu_Advance_Monitoring)) {
				MyApplication.mSiteCatalyst.section("notifications");

			} else if (eventName.equalsIgnoreCase(Menu_Settings)) {
				MyApplication.mSiteCatalyst.section("settings");

			} else if (eventName.equalsIgnoreCase(Menu_Feedback)) {
				MyApplication.mSiteCatalyst.section("feedback");

			} else if (eventName.equalsIgnoreCase(Menu_Privacy)) {
				MyApplication.mSiteCatalyst.section("privacy policy");

			} else if (eventName.equalsIgnoreCase(Menu_Terms_of_Use)) {
				MyApplication.mSiteCatalyst.section("terms of use");

			} else if (eventName.equalsIgnoreCase(Menu_Third_Party)) {
				// The section comes from configuration rather than a literal, so the reported
				// section can change without a code change.
				final String thirdPartyName = TAConfigurations.getConfigurations()
						.getString("third_party_app_name", "");
				MyApplication.mSiteCatalyst.section(thirdPartyName);

			} else if (eventName.equalsIgnoreCase(Menu_Drive_Mode)
					|| eventName.equalsIgnoreCase(Map_View_Drive_Mode)) {
				MyApplication.mSiteCatalyst.section("drive mode");

			} else if (eventName.equalsIgnoreCase(Menu_Map_View)
					|| eventName.equalsIgnoreCase(Drive_Mode_Map)) {
				MyApplication.mSiteCatalyst.section("map view");

			} else if (eventName.equalsIgnoreCase(Menu_Saved_Destinations)) {
				MyApplication.mSiteCatalyst.section("saved destinations");

			} else if (eventName.equalsIgnoreCase(Menu_Saved_Routes)) {
				MyApplication.mSiteCatalyst.section("saved routes");

			} else if (eventName.equalsIgnoreCase(Menu_Community_Favourites)) {
				MyApplication.mSiteCatalyst.section("community favourites");

			} else if (eventName.equalsIgnoreCase(Menu_Exit)) {
				MyApplication.mSiteCatalyst.section("exit");
			}
		}

		// This chain repeats the mapping above for the V2 object. The two flags are independent,
		// so with both on, each matching name causes one section call on each object.
		if (TAConfigurations.getConfigurations().getBoolean("enable_omniture_analytics_v2", false)) {
			if (eventName.equalsIgnoreCase(Menu_Advance_Monitoring)) {
				MyApplication.mSiteCatalystV2.section("notifications");

			} else if (eventName.equalsIgnoreCase(Menu_Settings)) {
				MyApplication.mSiteCatalystV2.section("settings");

			} else if (eventName.equalsIgnoreCase(Menu_Feedback)) {
				MyApplication.mSiteCatalystV2.section("feedback");

			} else if (eventName.equalsIgnoreCase(Menu_Privacy)) {
				MyApplication.mSiteCatalystV2.section("privacy policy");

			} else if (eventName.equalsIgnoreCase(Menu_Terms_of_Use)) {
				MyApplication.mSiteCatalystV2.section("terms of use");

			} else if (eventName.equalsIgnoreCase(Menu_Third_Party)) {
				final String thirdPartyName = TAConfigurations.getConfigurations()
						.getString("third_party_app_name", "");
				MyApplication.mSiteCatalystV2.section(thirdPartyName);

			} else if (eventName.equalsIgnoreCase(Menu_Drive_Mode)
					|| eventName.equalsIgnoreCase(Map_View_Drive_Mode)) {
				MyApplication.mSiteCatalystV2.section("drive mode");

			} else if (eventName.equalsIgnoreCase(Menu_Map_View)
					|| eventName.equalsIgnoreCase(Drive_Mode_Map)) {
				MyApplication.mSiteCatalystV2.section("map view");

			} else if (eventName.equalsIgnoreCase(Menu_Saved_Destinations)) {
				MyApplication.mSiteCatalystV2.section("saved destinations");

			} else if (eventName.equalsIgnoreCase(Menu_Saved_Routes)) {
				MyApplication.mSiteCatalystV2.section("saved routes");

			} else if (eventName.equalsIgnoreCase(Menu_Community_Favourites)) {
				MyApplication.mSiteCatalystV2.section("community favourites");

			} else if (eventName.equalsIgnoreCase(Menu_Exit)) {
				MyApplication.mSiteCatalystV2.section("exit");
			}
		}
		/**
		 * Log app actions on file for debugging */
		Utilities.appendLog(eventName);
	}

	/**
	 * Passes a null from, which leaves PARAM_FROM out of both the Flurry map and the label.
	 */
	public static void logSelectedItemEvent(String eventName, String name, String section, String type) {
		logSelectedItemEvent(eventName, name, section, type, null);
	}

	/**
	 * Reports a list selection. Name, section and type go to Flurry as parameters and, for the old
	 * tracker, into one comma-separated label. Unlike logEvent, it does not reach the second
	 * Google Analytics tracker, Omniture or the debug log.
	 */
	public static void logSelectedItemEvent(String eventName, String name, String section, String type, String from) {

		// A new map is built for each call. The null check on from keeps a missing origin out of
		// the map instead of storing it as a null value, while a null name, section or type is put
		// in as given.
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(PARAM_NAME, name);
		eventParams.put(PARAM_SECTION, section);
		eventParams.put(PARAM_TYPE, type);
		if (from != null) {
			eventParams.put(PARAM_FROM, from);
		}
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_flurry_analytics", false)) {
			FlurryAgent.logEvent(eventName, eventParams);
		}

		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_old_google_analytics", false)) {

			GATracker gATracker = GATracker.getInstance(TAContext.getCurrentActivity().getApplication());
			Tracker t = gATracker.getTracker();
			// With name Home, section Recent, type Address and from Origin, the label is "Name::
			// Home,Section:: Recent,Type:: Address,From:: Origin". The category again comes from
			// the text before the first hyphen.
			t.send(new HitBuilders.EventBuilder().setCategory(eventName.split("-")[0]).setAction(eventName)
					.setLabel("Name:" + ": " + name + "," + "Section:" + ": " + section + "," + "Type:" + ": " + type
							+ (from != null ? (",From:: " + from) : ""))
					.build());
		}
	}

	/**
	 * Sends a single key/value event to Flurry and the old tracker. The label becomes "key:
	 * value": PARAM_VALUE and "5" give "Value:: 5". Omniture, the second tracker and the debug log
	 * are not touched.
	 */
	public static void logEvent(String eventName, String paramKey, String paramValue) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(paramKey, paramValue);

		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_flurry_analytics", false)) {
			FlurryAgent.logEvent(eventName, eventParams);
		}

		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_old_google_analytics", false)) {

			GATracker gATracker = GATracker.getInstance(TAContext.getCurrentActivity().getApplication());
			Tracker t = gATracker.getTracker();
			// Unlike the other old-tracker events in this class, this hit also sets custom
			// dimension 0, to an empty string.
			t.send(new HitBuilders.EventBuilder().setCategory(eventName.split("-")[0]).setAction(eventName)
					.setLabel(paramKey + ": " + paramValue)
					.setCustomDimension(0, "")
					.build());
		}
	}

	/**
	 * Works like the String overload, except that the value is turned into Yes or No first. Flurry
	 * and the label both carry those words rather than true or false, and no custom dimension is
	 * set.
	 */
	public static void logEvent(String eventName, String paramKey, boolean paramValue) {

		Map<String, String> eventParams = new HashMap<String, String>();

		eventParams.put(paramKey, paramValue ? ENABLED_YES : ENABLED_NO);
		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_flurry_analytics", false)) {
			FlurryAgent.logEvent(eventName, eventParams);
		}

		if (TAConfigurations.getConfigurations().getBoolean("enable_feature_old_google_analytics", false)) {
			GATracker gATracker = GATracker.getInstance(TAContext.getCurrentActivity().getApplication());
			Tracker t = gATracker.getTracker();
			t.send(new HitBuilders.EventBuilder().setCategory(eventName.split("-")[0]).setAction(eventName)
					.setLabel(paramKey + ": " + (paramValue ? ENABLED_YES : ENABLED_NO)).build());
		}

	}

	/* ================================================================================================== */

	// static App Sections
	// menu
	public static final GoogleAnalyticObject app_top_nav_menu_icon = new GoogleAnalyticObject(1, "app_top-nav_menu-icon", "app: interaction", "menu icon", "app: navigation: top");

	// traffic-push-alerts
	public static final GoogleAnalyticObject app_traffic_push_alerts_native_view = new GoogleAnalyticObject(2, "app_traffic_push-alerts_native-view", "app: interaction", "app: push alerts native view", "app: traffic: push alerts");

	// map-view
	public static final GoogleAnalyticObject app_map_view_enter_your_destination = new GoogleAnalyticObject(3, "app_map-view_enter-your-destination", "app: interaction", "app: enter your destination", "app: traffic: map view");
	/**
	 * The descriptors are built once at class load and shared by every caller. The metric slot
	 * comes from the index argument of logGoogleAnalyticEvent, not from anything in the
	 * descriptor, so the numeric first argument here does not pick the metric.
	 */
	public static final GoogleAnalyticObject app_mapview_drive_mode_tab = new GoogleAnalyticObject(4, "app_map-view_drive-mode-tab", "app: interaction", "app: drive mode tab", "app: traffic: map view");
	public static final GoogleAnalyticObject app_map_view_my_location_button = new GoogleAnalyticObject(5, "app_map-view_my-location-button", "app: interaction", "app: my location button", "app: traffic: map view");
	public static final GoogleAnalyticObject app_map_view_alerts_button = new GoogleAnalyticObject(6, "app_map-view_alerts-button", "app: interaction", "app: alerts button", "app: traffic: map view");
	public static final GoogleAnalyticObject app_map_view_talk_button = new GoogleAnalyticObject(7, "app_map-view_talk-button", "app: interaction", "app: talk button", "app: traffic: map view");
	public static final GoogleAnalyticObject app_map_view_hamburger_menu = new GoogleAnalyticObject(8, "app_map-view_hamburger-menu", "app: interaction", "app: hamburger menu", "app: traffic: map view");
	public static final GoogleAnalyticObject app_map_view_traffic_layers_menu = new GoogleAnalyticObject(9, "app_map-view_traffic-layers-menu", "app: interaction", "app: traffic layers menu", "app: traffic: map view");

	// traffic-layers-menu
	public static final GoogleAnalyticObject app_traffic_layers_menu_close_arrow = new GoogleAnalyticObject(10, "app_traffic-layers-menu_close-arrow", "app: interaction", "app: close arrow", "app: traffic: layers menu");
	/**
	 * Run through a label-based overload, a string such as "app: traffic: layers menu" would yield
	 * the path segment layers-menu and the title "layers menu", because only the text after the
	 * last colon is kept.
	 */
	public static final GoogleAnalyticObject app_traffic_layers_menu_major_hwy_cond_slider = new GoogleAnalyticObject(11, "app_traffic-layers-menu_major-hwy-cond-slider", "app: interaction", "app: major hwy cond slider", "app: traffic: layers menu");
	public static final GoogleAnalyticObject app_traffic_layers_menu_incidents_slider = new GoogleAnalyticObject(12, "app_traffic-layers-menu_incidents-slider", "app: interaction", "app: incidents slider", "app: traffic: layers menu");

	// drive-mode
	public static final GoogleAnalyticObject app_drive_mode_hamburger_menu = new GoogleAnalyticObject(13, "app_drive-mode_hamburger-menu", "app: interaction", "app: hamburger menu", "app: traffic: drive mode");
	/**
	 * These entries end in the "drive mode" level. Through a label-based overload, that last
	 * segment would become the path /app/traffic/drive-mode.
	 */
	public static final GoogleAnalyticObject app_drive_mode_steering_wheel_icon = new GoogleAnalyticObject(14, "app_drive-mode_steering-wheel-icon", "app: interaction", "app: steering wheel icon", "app: traffic: drive mode");
	public static final GoogleAnalyticObject app_drive_mode_map_view_tab = new GoogleAnalyticObject(15, "app_drive-mode_map-view-tab", "app: interaction", "app: map view tab", "app: traffic: drive mode");
	public static final GoogleAnalyticObject app_drive_mode_call_traffic_center_icon = new GoogleAnalyticObject(16, "app_drive-mode_call-traffic-center-icon", "app: interaction", "app: call traffic center icon", "app: traffic: drive mode");
	public static final GoogleAnalyticObject app_drive_mode_cancel_route_button = new GoogleAnalyticObject(17, "app_drive-mode_cancel-route-button", "app: interaction", "app: cancel route button", "app: traffic: drive mode");
	public static final GoogleAnalyticObject app_drive_mode_play_last_alert_button = new GoogleAnalyticObject(18, "app_drive-mode_play-last-alert-button", "app: interaction", "app: play last alert button", "app: traffic: drive mode");

	// search-destination
	public static final GoogleAnalyticObject app_search_destination_recent_destination_selected = new GoogleAnalyticObject(19, "app_search-destination_recent-destination-selected",
		"app: interaction", "app: recent destination selected", "app: traffic: search destination");
	/**
	 * Each argument sits on its own line, but the values are plain string literals, so the split
	 * across lines does not affect the descriptor's contents.
	 */
	public static final GoogleAnalyticObject app_search_destination_saved_route_selected = new GoogleAnalyticObject(20, "app_search-destination_saved-route-selected",
		"app: interaction", "app: saved route selected", "app: traffic: search destination");
	public static final GoogleAnalyticObject app_search_destination_back_arrow = new GoogleAnalyticObject(21, "app_search-destination_back-arrow", "app: interaction", "app: back arrow",
		"app: traffic: search destination");

	// route
	public static final GoogleAnalyticObject app_route_options_button = new GoogleAnalyticObject(22, "app_route_options-button", "app: interaction", "app: options button", "app: traffic: route");
	/**
	 * The route entries end in "app: traffic: route". Through a label-based overload, that string
	 * would give the path /app/traffic/route.
	 */
	public static final GoogleAnalyticObject app_route_start_button = new GoogleAnalyticObject(23, "app_route_start-button", "app: interaction", "app: start button", "app: traffic: route");
	public static final GoogleAnalyticObject app_route_next_route = new GoogleAnalyticObject(24, "app_route_next-route", "app: interaction", "app: next route", "app: traffic: route");
	public static final GoogleAnalyticObject app_route_previous_route = new GoogleAnalyticObject(25, "app_route_previous-route", "app: interaction", "app: previous route", "app: traffic: route");
	public static final GoogleAnalyticObject app_route_swap_route_endpoints_arrows = new GoogleAnalyticObject(26, "app_route_swap-route-endpoints-arrows", "app: interaction",
		"app: swap route endpoints arrows", "app: traffic: route");
	public static final GoogleAnalyticObject app_route_trip_details_menu = new GoogleAnalyticObject(27, "app_route_trip-details-menu", "app: interaction", "app: trip details menu",
		"app: traffic: route");
	public static final GoogleAnalyticObject app_route_save_route_panel_star_icon = new GoogleAnalyticObject(28, "app_route_save-route-panel-star-icon", "app: interaction",
		"app: save route panel star icon", "app: traffic: route");

	// save-route-panel
	public static final GoogleAnalyticObject app_route_save_route_panel_close_arrow = new GoogleAnalyticObject(29, "app_route_save-route-panel_close-arrow", "app: interaction",
		"app: close arrow", "app: traffic: save route panel");
	/**
	 * These share the level "save route panel". Through a label-based overload, its spaces would
	 * all turn into hyphens, giving save-route-panel.
	 */
	public static final GoogleAnalyticObject app_route_save_route_panel_name_entry_tab_into = new GoogleAnalyticObject(30, "app_route_save-route-panel_name-entry-tab-into", "app: interaction",
		"app: name entry tab into", "app: traffic: save route panel");
	public static final GoogleAnalyticObject app_route_save_route_panel_set_adv_monitoring_checkbox = new GoogleAnalyticObject(31, "app_route_save-route-panel_set-adv-monitoring-checkbox",
		"app: interaction", "app: set adv monitoring checkbox", "app: traffic: save route panel");
	public static final GoogleAnalyticObject app_route_save_route_panel_save_route_button = new GoogleAnalyticObject(32, "app_route_save-route-panel_save-route-button", "app: interaction",
		"app: save route button", "app: traffic: save route panel");

	// save-route-panel---adv-monitoring
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_changed_time = new GoogleAnalyticObject(33, "app_route_save-route-panel_adv-monitoring_changed-time",
		"app: interaction", "app: changed time", "app: traffic: save route panel - adv monitoring");
	/**
	 * A string such as "app: traffic: save route panel - adv monitoring", run through a
	 * label-based overload, would yield save-route-panel-adv-monitoring, because " - " collapses
	 * before single spaces turn into hyphens.
	 */
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_monday_checkbox = new GoogleAnalyticObject(34, "app_route_save-route-panel_adv-monitoring_monday-checkbox",
		"app: interaction", "app: monday checkbox", "app: traffic: save route panel - adv monitoring");
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_tuesday_checkbox = new GoogleAnalyticObject(35, "app_route_save-route-panel_adv-monitoring_tuesday-checkbox",
		"app: interaction", "app: tuesday checkbox", "app: traffic: save route panel - adv monitoring");
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_wednesday_checkbox = new GoogleAnalyticObject(36,
		"app_route_save-route-panel_adv-monitoring_wednesday-checkbox", "app: interaction", "app: wednesday checkbox", "app: traffic: save route panel - adv monitoring");
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_thursday_checkbox = new GoogleAnalyticObject(37,
		"app_route_save-route-panel_adv-monitoring_thursday-checkbox", "app: interaction", "app: thursday checkbox", "app: traffic: save route panel - adv monitoring");
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_friday_checkbox = new GoogleAnalyticObject(38, "app_route_save-route-panel_adv-monitoring_friday-checkbox",
		"app: interaction", "app: friday checkbox", "app: traffic: save route panel - adv monitoring");
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_saturday_checkbox = new GoogleAnalyticObject(39,
		"app_route_save-route-panel_adv-monitoring_saturday-checkbox", "app: interaction", "app: saturday checkbox", "app: traffic: save route panel - adv monitoring");
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_sunday_checkbox = new GoogleAnalyticObject(40, "app_route_save-route-panel_adv-monitoring_sunday-checkbox",
		"app: interaction", "app: sunday checkbox", "app: traffic: save route panel - adv monitoring");
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_done_button = new GoogleAnalyticObject(41, "app_route_save-route-panel_adv-monitoring_done-button",
		"app: interaction", "app: done button", "app: traffic: save route panel - adv monitoring");
	public static final GoogleAnalyticObject app_route_save_route_panel_adv_monitoring_cancel_button = new GoogleAnalyticObject(42, "app_route_save-route-panel_adv-monitoring_cancel-button",
		"app: interaction", "app: cancel button", "app: traffic: save route panel - adv monitoring");

	// route - adv-options-panel
	public static final GoogleAnalyticObject app_route_adv_options_panel_hwys_no_hwys_toggle = new GoogleAnalyticObject(43, "app_route_adv-options-panel_hwys-no-hwys-toggle", "app: interaction",
		"app: hwys no hwys toggle", "app: traffic: route - adv options panel");
	/**
	 * A level such as "route - adv options panel" would become route-adv-options-panel through a
	 * label-based overload. The title would keep the original spacing.
	 */
	public static final GoogleAnalyticObject app_route_adv_options_panel_add_way_point_button = new GoogleAnalyticObject(44, "app_route_adv-options-panel_add-way-point-button", "app: interaction",
		"app: add way point button", "app: traffic: route - adv options panel");
	public static final GoogleAnalyticObject app_route_adv_options_panel_close_arrow = new GoogleAnalyticObject(45, "app_route_adv-options-panel_close-arrow", "app: interaction",
		"app: close arrow", "app: traffic: route - adv options panel");

	// route - adv-options-panel - add way point
	public static final GoogleAnalyticObject app_route_adv_options_panel_add_way_point_modal_way_point_selected = new GoogleAnalyticObject(46,
		"app_route_adv-options-panel_add-way-point-modal_way-point-selected", "app: interaction", "app: way point selected", "app: traffic: route - adv options panel - add way point");
	/**
	 * The deepest level, "route - adv options panel - add way point", holds two " - " separators.
	 * Each collapses to a single hyphen, giving route-adv-options-panel-add-way-point.
	 */
	public static final GoogleAnalyticObject app_route_adv_options_panel_add_way_point_modal_cancel_icon = new GoogleAnalyticObject(47, "app_route_adv-options-panel_add-way-point-modal_cancel-icon",
		"app: interaction", "app: cancel icon", "app: traffic: route - adv options panel - add way point");
	public static final GoogleAnalyticObject app_route_adv_options_panel_add_way_point_modal_save_icon = new GoogleAnalyticObject(48, "app_route_adv-options-panel_add-way-point-modal_save-icon",
		"app: interaction", "app: save icon", "app: traffic: route - adv options panel - add way point");

	// driving-route
	public static final GoogleAnalyticObject app_driving_route_incident_map_icon = new GoogleAnalyticObject(49, "app_driving-route_incident-map-icon", "app: interaction", "app: incident map icon",
		"app: traffic: driving-route");

	// driving-route - incident panel
	public static final GoogleAnalyticObject app_driving_route_incident_panel_play_incident_button = new GoogleAnalyticObject(50, "app_driving-route_incident-panel_play-incident-button",
		"app: interaction", "app: play incident button", "app: traffic: driving-route - incident panel");
	/**
	 * Text after the last colon, "driving-route - incident panel", already contains a hyphen. That
	 * hyphen passes through unchanged, and only " - " and spaces are rewritten.
	 */
	public static final GoogleAnalyticObject app_driving_route_incident_panel_close_arrow = new GoogleAnalyticObject(51, "app_driving-route_incident-panel_close-arrow", "app: interaction",
		"app: close arrow", "app: traffic: driving-route - incident panel");

	// route-finder
	public static final GoogleAnalyticObject app_route_finder_incident_map_icon = new GoogleAnalyticObject(69, "app_route-finder_incident-map-icon", "app: interaction", "app: incident map icon",
		"app: traffic: route-finder");

	// route-finder - incident panel
	public static final GoogleAnalyticObject app_route_finder_incident_panel_play_incident_button = new GoogleAnalyticObject(70, "app_route-finder_incident-panel_play-incident-button",
		"app: interaction", "app: play incident button", "app: traffic: route-finder - incident panel");
	/**
	 * These mirror the driving-route incident entries with a "route-finder" level. Through a
	 * label-based overload, their path would be route-finder-incident-panel.
	 */
	public static final GoogleAnalyticObject app_route_finder_incident_panel_close_arrow = new GoogleAnalyticObject(71, "app_route-finder_incident-panel_close-arrow", "app: interaction",
		"app: close arrow", "app: traffic: route-finder - incident panel");

	// trip-details
	public static final GoogleAnalyticObject app_trip_details_close_icon = new GoogleAnalyticObject(52, "app_trip-details_close-icon", "app: interaction", "app: close icon",
		"app: traffic: trip details");

	// navigation-menu
	public static final GoogleAnalyticObject app_navigation_menu_drive_mode = new GoogleAnalyticObject(53, "app_navigation-menu_drive-mode", "app: interaction", "app: drive mode",
		"app: traffic: navigation menu");
	/**
	 * The navigation menu entries share the last level "navigation menu". Through a label-based
	 * overload, that level would become the path navigation-menu.
	 */
	public static final GoogleAnalyticObject app_navigation_menu_map_view = new GoogleAnalyticObject(54, "app_navigation-menu_map-view", "app: interaction", "app: map view",
		"app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_saved_routes = new GoogleAnalyticObject(55, "app_navigation-menu_saved-routes", "app: interaction", "app: saved routes",
		"app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_advanced_monitoring = new GoogleAnalyticObject(56, "app_navigation-menu_advanced-monitoring", "app: interaction",
		"app: advanced monitoring", "app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_wsb_radio_report = new GoogleAnalyticObject(57, "app_navigation-menu_sample-radio-report", "app: interaction", "app: sample radio report",
		"app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_twitter = new GoogleAnalyticObject(58, "app_navigation-menu_twitter", "app: interaction", "app: twitter",
		"app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_tutorial = new GoogleAnalyticObject(59, "app_navigation-menu_tutorial", "app: interaction", "app: tutorial",
		"app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_settings = new GoogleAnalyticObject(60, "app_navigation-menu_settings", "app: interaction", "app: settings",
		"app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_feedback = new GoogleAnalyticObject(61, "app_navigation-menu_feedback",
		"app: interaction", "app: feedback", "app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_login = new GoogleAnalyticObject(61, "app_navigation-menu_login", "app: interaction", "app: login",
		"app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_terms_of_use = new GoogleAnalyticObject(62, "app_navigation-menu_terms-of-use", "app: interaction", "app: terms of use",
		"app: traffic: navigation menu");
	public static final GoogleAnalyticObject app_navigation_menu_about = new GoogleAnalyticObject(63, "app_navigation-menu_about", "app: interaction", "app: about",
		"app: traffic: navigation menu");

	// saved-routes
	public static final GoogleAnalyticObject app_saved_routes_saved_route_selected = new GoogleAnalyticObject(64, "app_saved-routes_saved-route-selected", "app: interaction", "app: saved route selected", "app: traffic: saved routes");
	/**
	 * This entry shares its section string with app_saved_routes_saved_route_selected, so reports
	 * tell the two apart by their other fields rather than by that level.
	 */
	public static final GoogleAnalyticObject app_saved_routes_delete_button = new GoogleAnalyticObject(65, "app_saved-routes_delete-button", "app: interaction", "app: delete button", "app: traffic: saved routes");

	// app messages
	public static final GoogleAnalyticObject app_launch_radio_traffic_greenowl = new GoogleAnalyticObject(66, "app_launch_radio_traffic_samplebrand", "app: launch", "app: start", "app: radio: traffic: samplebrand");

	// saved-destinations
	public static final GoogleAnalyticObject app_saved_destinations_saved_destinations_selected = new GoogleAnalyticObject(67, "app_saved-destinations_saved-destinations-selected",
		"app: interaction", "app: saved destinations selected", "app: traffic: saved destinations");
	/**
	 * These entries end in "saved destinations". Through a label-based overload, that would give
	 * /app/traffic/saved-destinations with the title "saved destinations".
	 */
	public static final GoogleAnalyticObject app_saved_destinations_delete_button = new GoogleAnalyticObject(68, "app_saved-destinations_delete-button", "app: interaction", "app: delete button",
		"app: traffic: saved destinations");

	// saved-routes
	public static final GoogleAnalyticObject app_saved_routes_remote_route_selected = new GoogleAnalyticObject(69, "app_saved-routes_remote-route-selected", "app: interaction", "app: saved route selected", "app: traffic: saved routes");
}
