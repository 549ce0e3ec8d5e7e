/*
 * Runs the app's home screen: a grid of cells whose contents change with login state, buttons that
 * record an analytics view and start activities by action string, two count badges fed from a
 * notifications cursor, and a location listener that only logs fixes. onCreate starts a
 * lawyers-data request, reads the stored user and app version, binds views and listeners, and
 * picks a location provider. Each onResume re-reads the user, rearranges the cells, registers for
 * location updates and, when logged in, attaches the notifications loader and starts a
 * notifications request. onPause removes that location registration.
 */
package br.org.drarodor.protesteagora;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.org.drarodor.protesteagora.rest.AsyncRequest;
import br.org.drarodor.protesteagora.rest.GET_Lawyers_data;
import br.org.drarodor.protesteagora.rest.GET_Notifications;
import br.org.drarodor.protesteagora.utils.ComScoreConstants;
import br.org.drarodor.protesteagora.utils.LoginManager;

import com.comscore.analytics.comScore;
import com.mo2o.mcmsdk.activities.TrackingFragmentActivity;

import java.util.HashMap;

/**
 * Acts as its own loader callback for the notifications cursor and as its own location listener,
 * so both registrations pass this.
 */
public class A_home extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,LocationListener
{
    /**
     * Tag passed to every Log.i call in this class.
     */
    private static String CATTAG="A_Home";
    /**
     * Loader id for the notifications cursor; onCreateLoader and onLoadFinished both switch on it.
     */
    private static final int LOADER_NOTIFICATIONS=0;
    private Button a_home__50_lawyers,a_home__actions,a_home__all_complaints,a_home__log_in,a_home__my_activities,a_home__my_rights,a_home__settings,a_home__make_complaint;
    private TextView a_home__more_information;
    private ImageView a_home__my_activities_badge,a_home__our_actions_badge;
    /**
     * Movable blocks that onResume detaches and re-adds into the cell containers below depending
     * on login state.
     */
    RelativeLayout block_50_lawyers,block_actions,block_all_complaints,block_my_activities,block_my_rights,block_settings;
    RelativeLayout cell_1,cell_2,cell_3,cell_4,cell_5,cell_6;
    /**
     * Written in onCreate and again in each onResume. The click listeners read the field itself at
     * click time, so they follow the value set by the latest onResume.
     */
    boolean logged_in=false;
    private LocationManager location_manager;
    private String location_provider;
    private String token,email_address="";
    /**
     * Stays -1 when the package lookup fails, and is then sent to analytics as the string "-1".
     */
    private int version_code=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started on a plain new thread on each creation of this activity, before the layout is
        // set, so the request runs in parallel with the rest of onCreate.
        AsyncRequest async_GET_Lawyers_data=new GET_Lawyers_data(getBaseContext());
        Thread thread_GET_Lawyers_data=new Thread(async_GET_Lawyers_data);
        thread_GET_Lawyers_data.start();

        // requestWindowFeature must come before setContentView or the framework throws;
        // setFeatureInt can only install the custom title layout after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_home);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar_home);

        // A null bundle means no stored user. The values read here matter only to listeners fired
        // before the first onResume, which repeats this read.
        Bundle user_bundle=LoginManager.get_user(getContentResolver());
        if(user_bundle!=null)
        {
            logged_in=true;
            token=user_bundle.getString("oauth_token");
            email_address=user_bundle.getString("email_address");
        }

        try
        {
            // versionCode is read only for the analytics maps built in the click listeners.
            version_code=getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.i(CATTAG,"--[EXCEPTION]-- >>"+e.toString());
        }

        //get LayoutView elements
        cell_1=(RelativeLayout)findViewById(R.id.a_home__cell_1);
        cell_2=(RelativeLayout)findViewById(R.id.a_home__cell_2);
        cell_3=(RelativeLayout)findViewById(R.id.a_home__cell_3);
        cell_4=(RelativeLayout)findViewById(R.id.a_home__cell_4);
        cell_5=(RelativeLayout)findViewById(R.id.a_home__cell_5);
        cell_6=(RelativeLayout)findViewById(R.id.a_home__cell_6);
        block_all_complaints=(RelativeLayout)findViewById(R.id.a_home__block_all_complaints);
        block_my_activities=(RelativeLayout)findViewById(R.id.a_home__block_my_activities);
        block_50_lawyers=(RelativeLayout)findViewById(R.id.a_home__block_50_lawyers);
        block_my_rights=(RelativeLayout)findViewById(R.id.a_home__block_my_rights);
        block_actions=(RelativeLayout)findViewById(R.id.a_home__block_actions);
        block_settings=(RelativeLayout)findViewById(R.id.a_home__block_settings);
        a_home__log_in=(Button)findViewById(R.id.a_home__log_in);
        a_home__make_complaint=(Button)findViewById(R.id.a_home__make_complaint);
        a_home__all_complaints=(Button)findViewById(R.id.a_home__all_complaints);
        a_home__actions=(Button)findViewById(R.id.a_home__actions);
        a_home__50_lawyers=(Button)findViewById(R.id.a_home__50_lawyers);
        a_home__my_rights=(Button)findViewById(R.id.a_home__my_rights);
        a_home__my_activities=(Button)findViewById(R.id.a_home__my_activities);
        a_home__settings=(Button)findViewById(R.id.a_home__settings);
        a_home__my_activities_badge=(ImageView)findViewById(R.id.a_home__my_activities_badge);
        a_home__our_actions_badge=(ImageView)findViewById(R.id.a_home__our_actions_badge);
        a_home__more_information=(TextView)findViewById(R.id.a_home__more_information);

        //more info link
        String more_info_html="<u>"+getResources().getString(R.string.a_home__more_info_about_app)+"</u>";
        // Wrapping the string in u tags and passing it through Html.fromHtml makes the text show
        // underlined, like a link.
        a_home__more_information.setText(Html.fromHtml(more_info_html));
        // onResume sets this same visibility again, so this first value covers only the moment
        // before the first resume.
        if(logged_in)
            a_home__more_information.setVisibility(View.INVISIBLE);
        else
            a_home__more_information.setVisibility(View.VISIBLE);
        a_home__more_information.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i=new Intent("br.org.drarodor.protesteagora.MORE_INFORMATION");
                startActivity(i);
            }
        });

        //buttons
        a_home__log_in.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i=new Intent("br.org.drarodor.protesteagora.LOGIN");
                startActivity(i);
            }
        });
        a_home__make_complaint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clicked_view)
            {
                // Members go straight to the complaint screen. Guests get a login prompt instead,
                // and no analytics view is recorded for them.
                if(logged_in)
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.NEW_COMPLAINT);
                    map.put("email", email_address);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);

                    //Start make a complaint activity
                    Intent i=new Intent("br.org.drarodor.protesteagora.MAKE_COMPLAINT");
                    startActivity(i);
                }
                else
                {
                    LayoutInflater inflater=LayoutInflater.from(A_home.this);
                    // Inflated with no parent, so the layout's root layout parameters are not
                    // applied; the dialog shows this view as its body.
                    View v=inflater.inflate(R.layout.d_proceed_with_login,null);

                    AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(A_home.this);
                    alertDialogBuilder.setView(v);
                    // Not cancelable, so back or an outside tap cannot dismiss it; the user must
                    // pick one of the two buttons.
                    alertDialogBuilder.setCancelable(false);

                    //setup click listener for positive button (login)
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.common__ok),new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface d,int id)
                        {
                            d.cancel();
                            Intent i=new Intent("br.org.drarodor.protesteagora.LOGIN");
                            // FLAG_ACTIVITY_NO_HISTORY keeps the login activity off the back stack
                            // once the user leaves it, and finishing this activity next also
                            // removes home from the stack.
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(i);
                            A_home.this.finish();
                        }
                    });

                    //setup click listener for negative button (cancel action)
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.common__cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface d, int id)
                        {
                            d.cancel();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
        a_home__all_complaints.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both branches record the same screen name; only the member branch adds the
                // email, so guest views carry no address.
                if(logged_in)
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.ALL_COMPLAINTS);
                    map.put("email", email_address);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }
                else
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.ALL_COMPLAINTS);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }

                Intent i=new Intent("br.org.drarodor.protesteagora.ALL_COMPLAINTS");
                // FLAG_ACTIVITY_CLEAR_TOP: if an all-complaints activity already exists in the
                // task, the activities above it are closed and that one is brought forward instead
                // of stacking a copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        a_home__actions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(logged_in)
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.OUR_ACTIONS);
                    map.put("email", email_address);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }
                else
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.OUR_ACTIONS);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }

                Intent i=new Intent("br.org.drarodor.protesteagora.ACTIONS");
                startActivity(i);
            }
        });
        a_home__50_lawyers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(logged_in)
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.LAWYERS);
                    map.put("email", email_address);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }
                else
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.LAWYERS);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }

                Intent i=new Intent("br.org.drarodor.protesteagora.50_LAWYERS");
                startActivity(i);
            }
        });
        a_home__my_rights.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(logged_in)
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.FIRST_HELP);
                    map.put("email", email_address);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }
                else
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.FIRST_HELP);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }

                Intent i=new Intent("br.org.drarodor.protesteagora.MY_RIGHTS");
                startActivity(i);
            }
        });
        a_home__my_activities.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No guest branch here. When no one is logged in, onResume removes
                // block_my_activities from the screen, so this button is normally reached only by
                // members.
                if(logged_in)
                {
                    //Comscore Analytics
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", ComScoreConstants.MY_ACTIVITIES);
                    map.put("email", email_address);
                    map.put("version", String.valueOf(version_code));
                    comScore.view(map);
                }

                Intent i=new Intent("br.org.drarodor.protesteagora.MY_ACTIVITIES");
                startActivity(i);
            }
        });
        a_home__settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i=new Intent("br.org.drarodor.protesteagora.SETTINGS");
                startActivity(i);
            }
        });

        //location
        location_manager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria=new Criteria();
        // Passing false lets getBestProvider return a provider even if it is disabled right now.
        // Criteria sets no requirements, so any provider may be chosen.
        location_provider=location_manager.getBestProvider(criteria,false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        // Login state and layout are rebuilt on every resume, not just on creation, so returning
        // from the login screen or settings updates the grid without recreating the activity.
        super.onResume();
        Log.i(CATTAG,"--[onResume]--");

        //get location update
        location_manager.requestLocationUpdates(location_provider,1000,100,this);

        //check if user data exists to check if he is logged in or not
        Bundle user_bundle=LoginManager.get_user(getContentResolver());
        logged_in=user_bundle!=null;
        // When no user is found, the previous token and email stay in their fields. Every use of
        // them in this class is gated by logged_in, so the stale values are not sent.
        if(user_bundle!=null)
        {
            token=user_bundle.getString("oauth_token");
            email_address=user_bundle.getString("email_address");
        }

        //handle elements natural state
        if(!logged_in) //if user is not logged in
        {
            //set the log in block visible
            a_home__log_in.setVisibility(View.VISIBLE);
            // block_actions stays on screen for a guest, so its badge must not keep a member's count
            a_home__our_actions_badge.setVisibility(View.INVISIBLE);

            //remove elements from container elements
            cell_2.removeAllViews();
            // Clearing the cells before addView detaches each block from the cell it sat in,
            // because addView fails on a view that still has a parent. Example: after a member
            // logs out, block_actions is freed from cell_5 here before being added to cell_2.
            cell_5.removeAllViews();

            //add elements to container elements
            cell_2.addView(block_actions);

            //hide cells where there are elements that will not be there when there is no logged in user
            cell_5.setVisibility(View.GONE);
            // cell_6 is hidden but not cleared, so block_settings stays attached to it while the
            // cell is gone from view.
            cell_6.setVisibility(View.GONE);
        }
        else
        {
            //remove elements from container elements
            cell_2.removeAllViews();
            // cell_6 must also be cleared here, because block_settings is re-added to it just
            // below.
            cell_5.removeAllViews();
            cell_6.removeAllViews();

            //add elements to container elements
            cell_2.addView(block_my_activities);
            // For a member, block_actions moves down to cell_5 and block_my_activities takes its
            // place in cell_2.
            cell_5.addView(block_actions);
            cell_6.addView(block_settings);

            //set visible cells where there are elements that will only be there when there is  a logged in user
            cell_5.setVisibility(View.VISIBLE);
            // Cells hidden in the guest layout are made visible again, since a cell left GONE
            // would hide the block just added to it.
            cell_6.setVisibility(View.VISIBLE);

            //hide the log in block
            a_home__log_in.setVisibility(View.GONE);
        }

        if(logged_in) //if there is an user logged in
        {
            //initialize cursor loader for notifications
            String uri="content://br.org.drarodor.protesteagora/user/notifications";
            Bundle args=new Bundle();
            args.putString("uri",uri);
            // initLoader reuses an existing loader with this id instead of creating a new one, so
            // repeated resumes do not stack queries, and if data is already loaded it is delivered
            // to onLoadFinished again.
            getSupportLoaderManager().initLoader(LOADER_NOTIFICATIONS,args,this);

            //get notifications
            AsyncRequest async_GET_Notifications=new GET_Notifications(getBaseContext(),token);
            Thread thread_GET_Notifications=new Thread(async_GET_Notifications);
            // A new request thread starts on every resume while logged in, using the token re-read
            // above.
            thread_GET_Notifications.start();
        }

        // The guest-only information link is hidden rather than removed (INVISIBLE), so it keeps
        // its space in the layout.
        if(logged_in)
            a_home__more_information.setVisibility(View.INVISIBLE);
        else
            a_home__more_information.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Undoes the registration made in onResume, so the listener is not kept by the location
        // service while the activity is paused.
        location_manager.removeUpdates(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void ocuClicked(View v)
    {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id,Bundle args)
    {
        // Requires an args bundle holding "uri"; onResume always supplies one.
        String uri=args.getString("uri");
        String select=null;
        String select_args[]=null;
        // With null projection, selection, arguments and sort order, the query returns every row
        // and column in the provider's default order.
        String sort_order=null;

        Loader<Cursor> cursor_loader=null;
        // Any id other than LOADER_NOTIFICATIONS falls through and returns null.
        switch(id)
        {
            case LOADER_NOTIFICATIONS://Loader for notifications
                cursor_loader=new CursorLoader(this,Uri.parse(uri),null,select,select_args,sort_order);
                break;
        }
        return(cursor_loader);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,Cursor cursor)
    {
        // An empty or null cursor leaves both badges as they were.
        if(cursor!=null && cursor.getCount()>0)
        {
            switch(loader.getId())
            {
                case LOADER_NOTIFICATIONS:
                    // Only the first row is read; the four counts are taken by column position (6
                    // to 9), so the provider's column order must match.
                    cursor.moveToFirst();
                    int nb_new_action_proposals=cursor.getInt(7);
                    int nb_new_action_reports=cursor.getInt(6);
                    int nb_updated_complaints_you_supported=cursor.getInt(8);
                    int nb_updated_complaints_you_created=cursor.getInt(9);

                    // The sum picks the badge image. Example: 3 new proposals plus 4 new reports
                    // gives 7 and shows badge_7; 6 plus 5 gives 11, which falls to default and
                    // shows badge_9plus. Zero hides the badge, and any negative sum also lands in
                    // default.
                    switch(nb_new_action_proposals+nb_new_action_reports) //handle badge for the "our actions" tab
                    {
                        case 0:
                            a_home__our_actions_badge.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_1);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_2);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_3);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_4);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_5);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_6);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_7);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_8);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_9);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                        default:
                            a_home__our_actions_badge.setImageResource(R.drawable.badge_9plus);
                            a_home__our_actions_badge.setVisibility(View.VISIBLE);
                            break;
                    }

                    // Same mapping as above, applied to supported plus created complaint updates.
                    // Example: 2 plus 0 gives badge_2.
                    switch(nb_updated_complaints_you_supported+nb_updated_complaints_you_created) //handle badge for the "my activities" tab
                    {
                        case 0:
                            a_home__my_activities_badge.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_1);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_2);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_3);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_4);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_5);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_6);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_7);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_8);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_9);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                        default:
                            a_home__my_activities_badge.setImageResource(R.drawable.badge_9plus);
                            a_home__my_activities_badge.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Nothing to release, because onLoadFinished reads the cursor in place and keeps no reference
     * to it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The fix is only logged and never stored, so no other method here uses the location.
        double latitude=location.getLatitude();
        double longitude=location.getLongitude();
        Log.i(CATTAG,"--[onLocationChanged]-- latitude="+latitude+", longitude="+longitude);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Log.i(CATTAG,"--[onProviderDisabled]--");
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Log.i(CATTAG,"--[onProviderEnabled]--");
    }

    @Override
    public void onStatusChanged(String provider,int status,Bundle extras)
    {
        // Called by the location service for provider status changes; like the two callbacks
        // above, it only logs.
        Log.i(CATTAG,"--[onStatusChanged]-- provider="+provider+", status="+status+", extras="+extras);
    }
}
