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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import br.org.drarodor.protesteagora.utils.LoginManager;

/**
 * A two-tab screen: the user's own complaints and the complaints they support. Each tab hosts a
 * COMPLAINTS_LIST activity started with different extras. TabActivity is deprecated, hence the
 * suppression.
 */
@SuppressWarnings("deprecation")
public class A_my_activities extends TabActivity {
	
	private static String CATTAG = "A_my_activities";

	ImageView filters;
	ProgressBar loading_wheel;
	BroadcastReceiver start_loading, stop_loading;
	
	/**
	 * This bundle holds the selected tab index between onResume rebuilds. It is never written into
	 * the saved instance state, so it lasts only as long as this activity instance.
	 */
	Bundle saved_instance_state;
	int current_tab = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);

		  if (savedInstanceState == null) {
			  saved_instance_state = new Bundle();
	      } else {
	    	  saved_instance_state = savedInstanceState;
	      }
		  
		  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		  setContentView(R.layout.a_my_activities);
		  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		  
		  // Title of the activity taken from resources, rather than defined inside the layout xml file
		  TextView textView = (TextView)findViewById(R.id.title);
		  textView.setText(R.string.title_a_my_activities);

	      filters = (ImageView)findViewById(R.id.filters);
          
          // Without a logged-in user the screen sends the user home and finishes. onResume repeats
          // this check, because the login state can change while the screen is in the background.
          Bundle user_bundle = LoginManager.get_user(getContentResolver());
          if (user_bundle == null) {
          	// Return to home screen
  		  	Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
  		  	startActivity(i);
          	
        	finish();
          }
	}
	
	/**
	 * Rebuilds both tabs from scratch. It runs on every onResume, so clearAllTabs removes the tabs
	 * added by the previous call before new ones are added.
	 */
	private void setup_tabs() {
	    SharedPreferences preferences = getSharedPreferences("filters", MODE_PRIVATE);
	    boolean filters_activated = false;
	    // The filter icon shows on when the "checkbox" flag in the "filters" preferences is set,
	    // and off when the flag is missing.
	    if (preferences != null) filters_activated = preferences.getBoolean("checkbox", false);
		filters.setVisibility(View.VISIBLE);
		if (filters_activated) {
	    	filters.setImageResource(R.drawable.filters_on);
	    } else {
	    	filters.setImageResource(R.drawable.filters_off);
	    }

	    loading_wheel = (ProgressBar)findViewById(R.id.loading_wheel);

		// Each tab gets weight 0.5, so the two tabs split the widget width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		TabHost tabhost = getTabHost();
		tabhost.setCurrentTab(0);
		tabhost.clearAllTabs();


		// Setting my complaints tab
		View tab = inflater.inflate(R.layout.tabs_1,getTabWidget() ,false);
		tab.setLayoutParams(params);
		TextView label = (TextView)tab.findViewById(R.id.tabs_1__label);
		label.setText(getResources().getString(R.string.a_my_activities__my_complaints));
		// The first tab is built in the selected style and the second in the unselected style.
		// After that, the change listener restyles them.
		label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_selected));

		label.setTextColor(getResources().getColor(R.color.foreground_color_tab_selected));
		TextView selected_divider = (TextView)tab.findViewById(R.id.tabs_1__selected_divider);
		selected_divider.setVisibility(View.VISIBLE);
		// Creating the tab's intent
		Intent intent = new Intent("br.org.drarodor.protesteagora.COMPLAINTS_LIST");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Creating the bundle of parameters to be sent to the intent
		Bundle extras = new Bundle();
		// parameters => KEY & VALUE of the parameter to be used within the ReST API call to obtain the complaint list
		extras.putString("parameters","&createdByCurrentUser=true");
		// label => identifier for the tab itself to be used by the intent (within its code) to identify the tab when trying to set the filters
		extras.putString("label","MY_COMPLAINTS");
		// Loading the intent with the parameter bundle just defined
		intent.putExtras(extras);
		// Creating the tab's specification
		TabHost.TabSpec spec = tabhost.newTabSpec("MY_COMPLAINTS").setIndicator(tab).setContent(intent);
		// Adding the tab's specification to the tab widget
		tabhost.addTab(spec);	    
		
		// Setting relevant complaints tab
		tab = inflater.inflate(R.layout.tabs_1,getTabWidget() ,false); 
		tab.setLayoutParams(params); 
		label = (TextView)tab.findViewById(R.id.tabs_1__label);
		label.setText(getResources().getString(R.string.a_my_activities__i_support)); 
		label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));

		label.setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));
		// Creating the tab's intent 
		Intent intent2 = new Intent("br.org.drarodor.protesteagora.COMPLAINTS_LIST"); 
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Creating the bundle of parameters to be sent to the intent
		Bundle extras2 = new Bundle();
		// parameters => KEY & VALUE of the parameter to be used within the ReST API call to obtain the complaint list
		extras2.putString("parameters","&relevantToCurrentUser=true");
		// label => identifier for the tab itself to be used by the intent (within its code) to identify the tab when trying to set the filters 
		extras2.putString("label","I_SUPPORT");
		// Loading the intent with the parameter bundle just defined 
		intent2.putExtras(extras2); 
		// Creating the tab's specification 
		spec = tabhost.newTabSpec("I_SUPPORT").setIndicator(tab).setContent(intent2);
		// Adding the tab's specification to the tab widget 
		tabhost.addTab(spec);

		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) 
			{ 
				clearTabStyles();
				View tab = null;
				// Only the two tags added above can arrive here. Each one selects the widget child
				// at the index where its tab was added.
				if(tabId.equals("MY_COMPLAINTS"))
				{
					tab = getTabWidget().getChildAt(0);
				}
				else if(tabId.equals("I_SUPPORT"))
				{
					tab = getTabWidget().getChildAt(1);
				}
				View selected_divider = tab.findViewById(R.id.tabs_1__selected_divider);
				selected_divider.setVisibility(View.VISIBLE);
				TextView label = (TextView)tab.findViewById(R.id.tabs_1__label);
				label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_selected));
				label.setTextColor(getResources().getColor(R.color.foreground_color_tab_selected));
				
				// The index is stored so the next rebuild in onResume reopens the same tab.
				saved_instance_state.putInt("current_tab", getTabHost().getCurrentTab());
		        
			} 
		});
		
		// This runs after the listener is set. If current_tab is 1, the change fires the listener
		// and restyles both tabs. If it is 0, nothing changes and the initial styling stands.
		getTabHost().setCurrentTab(current_tab);
	    
	    // The hosted list activities toggle the shared spinner by sending "start_loading" and
	    // "stop_loading" broadcasts. A new pair of receivers is registered on every setup_tabs
	    // call, and onPause unregisters it.
	    registerReceiver(start_loading = new BroadcastReceiver() {
			@Override
    		public void onReceive(Context context, Intent intent) {
				// Setting the loading screen to visible
				loading_wheel.setVisibility(View.VISIBLE);
    		}
	    }, new IntentFilter("start_loading"));
	    
	    registerReceiver(stop_loading = new BroadcastReceiver() {
			@Override
    		public void onReceive(Context context, Intent intent) {
				// Setting the loading screen to invisible
				loading_wheel.setVisibility(View.GONE);
    		}
	    }, new IntentFilter("stop_loading"));
	}
    
    @Override
    protected void onStart() {
            super.onStart();
    }
    
    @Override
    protected void onRestart() {
            super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Bundle user_bundle = LoginManager.get_user(getContentResolver());
        if (user_bundle == null) {
        	// Return to home screen
	  	  	Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
	  	  	startActivity(i);
        	
        	finish();
        }
        
		// getInt returns 0 when the key is absent, so a fresh bundle starts on the first tab.
		current_tab = saved_instance_state.getInt("current_tab");
       
        setup_tabs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(start_loading);
        unregisterReceiver(stop_loading);
    }
    
    @Override
    protected void onStop() {
            super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    
	/**
	 * Resets every tab to the unselected style so the listener can then mark only the new one.
	 * Every tab view must contain both the divider and the label views.
	 */
	private void clearTabStyles()
    {
    	for(int i=0;i<getTabWidget().getChildCount();i++)
    	{
    		View child = getTabWidget().getChildAt(i);
    		
    		View selected_divider = child.findViewById(R.id.tabs_1__selected_divider);
			selected_divider.setVisibility(View.GONE);
			((TextView)child.findViewById(R.id.tabs_1__label)).setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
			((TextView)child.findViewById(R.id.tabs_1__label)).setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));
    	}
    	
    }
	

    
	public void filtersClicked(View view) {
		Intent i = new Intent("br.org.drarodor.protesteagora.FILTERS");
		Bundle extras = new Bundle();
		// Tells the filters screen which action opened it.
		extras.putString("calling_intent", "br.org.drarodor.protesteagora.MY_ACTIVITIES");
		i.putExtras(extras);
		startActivity(i);
	}
    
	public void ocuClicked(View v) {
   		Intent i = new Intent("br.org.drarodor.protesteagora.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
}
