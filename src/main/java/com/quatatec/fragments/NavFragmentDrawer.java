package com.quatatec.fragments;

import androidx.fragment.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.FontUtils;
import com.ice.QuataTec.gen.R;
import com.app.network.ExtraKeys;

/**
 * The drawer views and toggle are static, so closeDrawer works without an instance. They refer to
 * the views of the instance most recently set up.
 */
public class NavFragmentDrawer extends Fragment {
	public static DrawerLayout drawerLayout;
	public static View drawerView;
	TextView soundView, callHelpView,
					selfDefenceView, safetyTipsView,
					moreAppsView,faqView,settingsView;
	ImageView facebookView, twitterView,googlePlusView;
	public static TextView fullVersionView;
	public static String appVersion="";
    public static ActionBarDrawerToggle drawerToggle;
	public SharedPreferences preferences;
	MenuListener menuListener;
	
	/**
	 * drawerLayout and drawerView are null until setUp runs, so calling this earlier throws
	 * NullPointerException.
	 */
	public static void closeDrawer() {
		// 34 is the call help menu entry
		AppState.currentScreen=34;
		drawerLayout.closeDrawer(drawerView);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.slider_menu_container_withoutgplus, container, false);
		
        FontUtils.applyFont(getActivity(),"DEFAULT",FontUtils.STYLE_NORMAL);
        FontUtils.applyFont(getActivity(),"MONOSPACE",FontUtils.STYLE_NORMAL);
        // Read later for FullVersionStatus to decide whether the purchase entry is shown.
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		soundView = (TextView) layout.findViewById(R.id.uEmergencySound);
		callHelpView = (TextView) layout.findViewById(R.id.uCallHelp);
		selfDefenceView = (TextView) layout.findViewById(R.id.uLearnSelfDefence);
		safetyTipsView = (TextView) layout.findViewById(R.id.uSafetyTips);
		fullVersionView = (TextView) layout.findViewById(R.id.uGetFullVersion);
		View dividerView=layout.findViewById(R.id.uRemoveAdsDivider);
		facebookView = (ImageView) layout.findViewById(R.id.uFbJoinUs);
		twitterView = (ImageView) layout.findViewById(R.id.uTwitterFollow);
		moreAppsView=(TextView) layout.findViewById(R.id.uMoreApps);
		settingsView=(TextView) layout.findViewById(R.id.uSettings);
		googlePlusView=(ImageView) layout.findViewById(R.id.uGooglePlusButton);
		faqView=(TextView) layout.findViewById(R.id.uFaq);
		PackageInfo pInfo = null;
		
		googlePlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { 
                try {
                    NavFragmentDrawer.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.googlePlusUrl)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		
		try {
		     pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		appVersion=pInfo.versionName;
		
		callHelpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  // Each menu entry compares its code with AppState.currentScreen so picking the entry
			  // already shown does not notify the listener again. currentScreen is then set to that
			  // code.
			  if(AppState.currentScreen!=34)
			  {
					menuListener.openScreen(34, null);
			  }
			  drawerLayout.closeDrawer(drawerView);
			   AppState.currentScreen = 34;
			}
		});

		selfDefenceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppState.currentScreen!=9)
				{
					menuListener.openScreen(9, null);	
				}
				AppState.currentScreen=9;
				drawerLayout.closeDrawer(drawerView);
			}
		});

		
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppState.currentScreen!=29)
				{
					menuListener.openScreen(29, null);	
				}
				AppState.currentScreen=29;
				drawerLayout.closeDrawer(drawerView);
			}
		});
		
		moreAppsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only entry that passes extras; every other call to openScreen passes
				// null.
				if(AppState.currentScreen!=4)
				{
					
					Bundle urlDetails = new Bundle();
					urlDetails.putString(ExtraKeys.STORE_TYPE_KEY, "GooglePlay");
					urlDetails.putString(ExtraKeys.APP_NAME_KEY, "ICE:Personal Safety App");
					urlDetails.putString(ExtraKeys.APP_LIST_URL_KEY, AppConstants.moreAppsUrl);
					menuListener.openScreen(4, urlDetails);
				}
				AppState.currentScreen=4;
				drawerLayout.closeDrawer(drawerView);
			}
		});
		
		
		
		fullVersionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(drawerView);

				// No currentScreen check here, so each click starts the purchase flow. Setting it
				// to 40 means the next click on any other entry notifies the listener.
				AppHelper.launchPurchaseFlow(getActivity());
				AppState.currentScreen = 40;
			}
		});

		safetyTipsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AppState.currentScreen!=11)
				{	
					menuListener.openScreen(11, null);	
				}
				AppState.currentScreen = 11;
				drawerLayout.closeDrawer(drawerView);				
			}
		});

		soundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					// No currentScreen check, so the listener is notified on every click even when
					// currentScreen is already 35.
					menuListener.openScreen(35, null);	
				}
				drawerLayout.closeDrawer(drawerView);
				AppState.currentScreen = 35;
			}
		});

		facebookView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NavFragmentDrawer.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));

			}
		});

		twitterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// get the Twitter app if possible
					NavFragmentDrawer.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleHandle")));
				} catch (Exception e) {
					// no Twitter app, revert to browser
					NavFragmentDrawer.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleHandle")));
				}
			}

		});
		
		faqView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler leaves AppState.currentScreen unchanged, so the check suppresses the call
				// only when another path has already set currentScreen to 43.
				if(AppState.currentScreen!=43)
				{
					menuListener.openScreen(43, null);	
				}
				drawerLayout.closeDrawer(drawerView);
			}
		});
		
		
		
		
		// The entry is hidden only when the stored value is "ON" in any letter case. A missing key
		// defaults to "OFF" and leaves the entry visible.
		if (preferences.getString("FullVersionStatus", "OFF") != null && preferences.getString("FullVersionStatus", "OFF").equalsIgnoreCase("ON")) {

			fullVersionView.setVisibility(View.GONE);
		} else {

			fullVersionView.setVisibility(View.VISIBLE);
		}
		 if("GooglePlay".equalsIgnoreCase("Amazon"))
		  { 
			  fullVersionView.setVisibility(View.GONE);
			  dividerView.setVisibility(View.GONE);
		  }

		// Stores the display size in pixels, e.g. screenHeight=1920 and screenWidth=1080 on a
		// 1080x1920 portrait screen.
		DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppState.screenHeight=metrics.heightPixels;
        AppState.screenWidth=metrics.widthPixels;
        
         
		return layout;
	}

	/**
	 * Must run before any menu click or closeDrawer, because those use the static drawerLayout and
	 * drawerView set here.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		drawerView = getActivity().findViewById(fragmentId);
		NavFragmentDrawer.drawerLayout = drawerLayout;

  		drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
  			@Override
  			public void onDrawerClosed(View drawerView) {
  				super.onDrawerClosed(drawerView);
  			}

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }
  		};
  		
  		 //Setting the actionbarToggle to drawer layout
        drawerLayout.addDrawerListener(drawerToggle);

		// Deferred with post, so drawerToggle.syncState() runs later from the view's message queue
		// instead of during this setup call.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// menuListener stays null until this runs, and the cast throws ClassCastException if the
		// object from getActivity() does not implement MenuListener.
		menuListener = (MenuListener) getActivity();
	}
}
