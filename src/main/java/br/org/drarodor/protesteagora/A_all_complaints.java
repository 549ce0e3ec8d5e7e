package br.org.drarodor.protesteagora;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Tab screen with three complaint lists that differ only in the sorting strategy sent to each tab.
 * It also has a loading wheel driven by broadcasts and a filters icon that is refreshed on every
 * resume.
 */
public class A_all_complaints extends TabActivity{
	
	private static String CATTAG = "A_all_complaints";

	int current_tab = 0;
	
	Bundle saved_instance_state;
	
	ImageView filters;

	ProgressBar loading_wheel;
	BroadcastReceiver start_loading, stop_loading;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Here I'm saving the instance bundle, because later I'm going to save some data in it
        if(savedInstanceState == null){
            // A fresh bundle when there is no saved state, so the tab listener and onResume can
            // write and read "current_tab" without null checks. An absent key reads as 0, the
            // first tab.
            saved_instance_state = new Bundle();
        }else{
        	saved_instance_state = savedInstanceState;
        }
        
        // custom action bar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
        // custom title bar is not installed.
        setContentView(R.layout.a_all_complaints);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        // The title view is in the custom_action_bar layout set just above, so this lookup only
        // works after setFeatureInt.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.title_a_all_complaints);
        filters = (ImageView) findViewById(R.id.filters);
        
        setup_tabs();
    
    }
    
    /**
     * Builds the tabs in the fixed order MOST_RECENT, MOST_SUPPORTED, NEARBY. The tab change
     * listener maps those tags to child indexes 0, 1 and 2, so the order here and the mapping
     * there must stay in step. Also registers the two loading wheel receivers.
     */
    private void setup_tabs(){
    	
    	// The loading wheel I'm going to use when we start downloading new content, like complaints, complaint details, etc
		loading_wheel = (ProgressBar) findViewById(R.id.loading_wheel);
		
		// Parameters we're going to use for each tab
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				0.34F);
        
        // Inflater we're going to use in tab views
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Now the tabs
    	final TabHost tabHost = getTabHost();
    	
    	// Default tab is MOST_RECENT
    	tabHost.setCurrentTab(0);
        
		// Clean all tabs (just in case)
        tabHost.clearAllTabs();

        // First tab
    	// Inflate the view
    	View v = inflater.inflate(R.layout.tabs_1,getTabWidget(),false);
    	// All three indicators share this params object with weight 0.34. The weights total 3 ×
    	// 0.34 = 1.02, so each tab gets 0.34 / 1.02, one third of the width.
    	v.setLayoutParams(lparam);
    	TextView label = (TextView)v.findViewById(R.id.tabs_1__label);
        label.setText(getResources().getString(R.string.a_all_complaints__most_recent));
        // Here I'm setting the colors just because the 1st tab is default selected
        label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_selected));
        label.setTextColor(getResources().getColor(R.color.foreground_color_tab_selected));
        // I'm showing the tab's extra inforamtion for the 1st selected tab
        TextView selected_divider = (TextView)v.findViewById(R.id.tabs_1__selected_divider);
        // Only the first tab shows its divider at start. Every later change goes through
        // clearTabStyles and onTabChanged.
        selected_divider.setVisibility(View.VISIBLE);
        
        // The intent
		Intent tab1Intent = new Intent("br.org.drarodor.protesteagora.COMPLAINTS_LIST");
		// All three tabs use the same action; only the "parameters" and "label" extras tell the
		// lists apart.
		tab1Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		// Starts with "&" so it can follow other query parameters. The values 0, 1 and 2 select
		// the sortings of the three tabs.
		bundle.putString("parameters", "&sortingStrategy=0");
		// Same text as the tab tag below.
		bundle.putString("label", "MOST_RECENT");
		tab1Intent.putExtras(bundle);
    	
		// The tab
        TabHost.TabSpec spec = tabHost.newTabSpec("MOST_RECENT").setIndicator(v).setContent(tab1Intent);
        // Added as child 0 of the tab widget.
        tabHost.addTab(spec);
        
        // Second tab
    	// Inflate the view
    	v = inflater.inflate(R.layout.tabs_1,getTabWidget(),false);
    	v.setLayoutParams(lparam);
    	label = (TextView)v.findViewById(R.id.tabs_1__label);
    	label.setText(getResources().getString(R.string.a_all_complaints__most_supported));
        // Here I'm setting the colors for the unselected tab
        label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
        label.setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));
        
        // The intent
		Intent tab2Intent = new Intent("br.org.drarodor.protesteagora.COMPLAINTS_LIST");
		tab2Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle2 = new Bundle();
		bundle2.putString("parameters", "&sortingStrategy=1");
		bundle2.putString("label", "MOST_SUPPORTED");
		tab2Intent.putExtras(bundle2);
    	
		// The tab
		spec = tabHost.newTabSpec("MOST_SUPPORTED").setIndicator(v).setContent(tab2Intent);
        // Added as child 1.
        tabHost.addTab(spec);
        
        // Third tab
    	// Inflate the view
    	v = inflater.inflate(R.layout.tabs_1,getTabWidget(),false);
    	v.setLayoutParams(lparam);
    	label = (TextView)v.findViewById(R.id.tabs_1__label);
    	label.setText(getResources().getString(R.string.a_all_complaints__nearby));
        // Here I'm setting the colors for the unselected tab
        label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
        label.setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));
        
        // The intent
		Intent tab3Intent = new Intent("br.org.drarodor.protesteagora.COMPLAINTS_LIST");
		tab3Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle3 = new Bundle();
		bundle3.putString("parameters", "&sortingStrategy=2");
		bundle3.putString("label", "NEARBY");
		tab3Intent.putExtras(bundle3);
    	
		// The tab
		spec = tabHost.newTabSpec("NEARBY").setIndicator(v).setContent(tab3Intent);
        // Added as child 2. A fourth tab would also need its own branch in onTabChanged.
        tabHost.addTab(spec);
        
        // Here I'm listening to tab changed events
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	// Hide any extra information that's being displayed, for example the divider of the selected tab
        		clearTabStyles();
            	
        		// Stays null for any tag other than the three checked below, so every tab added in
        		// setup_tabs needs a branch here.
        		View v = null;
            	if(tabId.equals("MOST_RECENT")){
            		v = getTabWidget().getChildAt(0);
            	}else if(tabId.equals("MOST_SUPPORTED")){
            		v = getTabWidget().getChildAt(1);
            	}else if(tabId.equals("NEARBY")){
            		v = getTabWidget().getChildAt(2);
            	}
            	// clearTabStyles has already reset every tab, so only this one ends up
            	// highlighted.
            	v.findViewById(R.id.tabs_1__selected_divider).setVisibility(View.VISIBLE);
            	TextView label = (TextView) v.findViewById(R.id.tabs_1__label);
                label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_selected));
                label.setTextColor(getResources().getColor(R.color.foreground_color_tab_selected));
                
                // Here I'm saving the current tab in the instance bundle
                saved_instance_state.putInt("current_tab", getTabHost().getCurrentTab());
            }
        });
        
        // Here I'm holding the global tab value, used to set the current tab when the user returns to this activity
        tabHost.setCurrentTab(current_tab);
        
        // Here I'm creating a broadcast receiver to show the loading wheel when we start downloading data
		registerReceiver(start_loading = new BroadcastReceiver(){
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	// Runs on any broadcast with the exact action "start_loading"; senders must use
		    	// that string.
		    	loading_wheel.setVisibility(View.VISIBLE);
		    	
		    }
		}, new IntentFilter("start_loading"));
		
        // Here I'm creating a broadcast receiver to hide the loading wheel when the download of data finishes
		registerReceiver(stop_loading = new BroadcastReceiver(){
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	// Runs on "stop_loading". GONE means the idle wheel takes no layout space.
		    	loading_wheel.setVisibility(View.GONE);
		    }
		}, new IntentFilter("stop_loading"));
		
    }
    
    // Override methods needed to deal with application state in the lifecycle
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
    /**
     * Reads back the tab saved by onTabChanged. With no saved value this gives 0, the first tab.
     */
    @Override
	protected void onResume() {
		super.onResume();
		
		// Here I'm updating the current tab from the instance bundle
        current_tab = saved_instance_state.getInt("current_tab");
        
		// getting the filters shared preferences
		SharedPreferences preferences = getSharedPreferences("filters", MODE_PRIVATE);
		
		// This will contain the filters
		boolean filters_activated = false;
		if(preferences != null){
			// A missing "checkbox" key counts as no filters.
			filters_activated = preferences.getBoolean("checkbox", false);
		}
		
		// Here I'm showing the image with the filter icon, and setting it to "on" or "off" (colored or not), depending on whether there are any filters
		filters.setVisibility(View.VISIBLE);
		
		if(filters_activated){
			filters.setImageResource(R.drawable.filters_on);
		}else{
			filters.setImageResource(R.drawable.filters_off);
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(start_loading);
		unregisterReceiver(stop_loading);
	}
	
	// Hide any extra information that's being displayed, for example the divider of the selected tab
	private void clearTabStyles(){

		// Every child must come from the tabs_1 layout, since both the divider and the label are
		// looked up by id.
		for(int i = 0; i<getTabWidget().getChildCount(); i++){
			View v = getTabWidget().getChildAt(i);
			
			// Hide the divider
			v.findViewById(R.id.tabs_1__selected_divider).setVisibility(View.GONE);
			
			// Set the background color for the unselected tabs
			((TextView)v.findViewById(R.id.tabs_1__label)).setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
			
			// Set the font color for the unselected tabs
			((TextView)v.findViewById(R.id.tabs_1__label)).setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));
			
		}
	}
	
    /**
     * Public with a single View argument, the signature an android:onClick layout attribute needs.
     */
    public void filtersClicked(View v) {
    	
       	// Init the intent for A_filters
    	Intent i =  new Intent("br.org.drarodor.protesteagora.FILTERS");

    	// However, I need to use a bundle and pass the name of the calling intent
    	Bundle b = new Bundle();
    	// Tells the filters screen which action opened it.
    	b.putString("calling_intent", "br.org.drarodor.protesteagora.ALL_COMPLAINTS");
    	i.putExtras(b);
    	
    	// Start activity
        startActivity(i);
    
    }
	
    public void ocuClicked(View v) {
    	
    	// HOME as root
    	Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
    	// If HOME is already in the task, everything above it is finished, so the back stack ends
    	// at HOME.
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    	
    }
    
}
