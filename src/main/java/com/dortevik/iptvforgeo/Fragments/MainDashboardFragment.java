/*
 * Shows the home dashboard: tiles for live TV, movies, series, EPG, recordings, account, settings,
 * multi-screen and logout, plus catalogue counts and the account expiry date. onCreateView
 * inflates the layout and binds only live_tv. onViewCreated then calls initiate, which binds every
 * other view and reads the preferences, and only after that SetListener, which attaches click
 * handlers to the fields initiate assigned; reversing that order would attach listeners to null
 * fields. The content tiles all share one gate: a network check, then a check that the three
 * category lists in Constants.AllData are loaded. The logout and multi-screen buttons open
 * full-window dialogs built on demand.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dortevik.iptvforgeo.Activities.AccountInfoActivity;
import com.dortevik.iptvforgeo.Activities.ChannelLiveActivity;
import com.dortevik.iptvforgeo.Activities.EpgCategoryActivity;
import com.dortevik.iptvforgeo.Activities.LoginUsernamePasswordActivity;
import com.dortevik.iptvforgeo.Activities.MovieStreamActivity;
import com.dortevik.iptvforgeo.Activities.MultiScreenActivity;
import com.dortevik.iptvforgeo.Activities.MultiScreenFiveActivity;
import com.dortevik.iptvforgeo.Activities.MultiScreenFourActivity;
import com.dortevik.iptvforgeo.Activities.MultiScreenOneActivity;
import com.dortevik.iptvforgeo.Activities.MultiScreenThreeActivity;
import com.dortevik.iptvforgeo.Activities.MultiScreenTwoActivity;
import com.dortevik.iptvforgeo.Activities.NewDashboardActivity;
import com.dortevik.iptvforgeo.Activities.NewImportEpgActivity;
import com.dortevik.iptvforgeo.Activities.RecordingActivity;
import com.dortevik.iptvforgeo.Activities.SeriesCategoryActivity;
import com.dortevik.iptvforgeo.Activities.SettingActivity;
import com.dortevik.iptvforgeo.Activities.SharedPrefManager;
import com.dortevik.iptvforgeo.Activities.SharedPrefOthers;
import com.dortevik.iptvforgeo.Activities.SplashActivity;
import com.dortevik.iptvforgeo.Provider.ProviderChecker;
import com.dortevik.iptvforgeo.R;
import com.dortevik.iptvforgeo.utility.CheckInternetConnection;
import com.dortevik.iptvforgeo.utility.Constants;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

public class MainDashboardFragment extends Fragment {
    /**
     * Card tiles: live_tv is bound in onCreateView, the rest in initiate.
     */
    CardView live_tv, on_demand, catch_up, account_info,iv_recording;
    LinearLayout MultiScreen ,EpgLayout;
    LinearLayout root, channelsCountLayout, moviesCountLayout, seriesCountLayout;
    Dialog logoutDialogue;
    /**
     * Count labels and the expiry label, filled in loadCount and initiate.
     */
    TextView ChannelsCount, MoviesCount, SeriesCount,expiration_date;
    /**
     * User data from SharedPrefManager; initiate reads the "exp_date" key from it.
     */
    SharedPreferences prefManager;
    CardView settingsNew, switchUser;
    private String packageName = "com.dortevik.iptvforgeo";
    Dialog MultiDialogue;
    /**
     * The three strings below come from SharedPrefOthers user data, read in initiate and read
     * again on every onResume.
     */
    String CheckLiveAutomation="";
    String CheckEPGAutomation="";
    String defaultScreen="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view= inflater.inflate(R.layout.fragment_main_dashboard, container, false);

        live_tv=view.findViewById(R.id.live_tv);
        // On TV builds the live TV tile is also stored in a static field of NewDashboardActivity,
        // so that activity can reach this view directly.
        if(Constants.isRunningOnTv){
            NewDashboardActivity.live_tv=live_tv;
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new ProviderChecker().cPjdskfnsdfbudfipafbbsd(requireContext(), packageName);
        initiate(view);
        SetListener();
    }
    /**
     * Fills the three count rows from the "LPTV_PREF" file; for example channelsCount "1250" shows
     * "1250 Channels". A missing key falls back to "0", so a row shows "0 …" rather than staying
     * hidden; only a stored empty string skips the row and leaves its layout's default visibility.
     */
    private void loadCount(){
        SharedPreferences sh = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        String channels = sh.getString("channelsCount", "0");
        if(!channels.isEmpty()){
            channelsCountLayout.setVisibility(View.VISIBLE);
            ChannelsCount.setText(channels+" Channels");
        }
        String movies = sh.getString("moviesCount", "0");
        if(!movies.isEmpty()){
            moviesCountLayout.setVisibility(View.VISIBLE);
            MoviesCount.setText(movies+" Movies");
        }
        String series = sh.getString("seriesCount", "0");
        if(!series.isEmpty()){
            seriesCountLayout.setVisibility(View.VISIBLE);
            SeriesCount.setText(series+" Series");
        }

    }


    /**
     * Attaches every tile handler; it relies on initiate having bound all the views first. One
     * CheckInternetConnection instance is captured by the four content handlers.
     */
    private void SetListener() {
        CheckInternetConnection checkInternetConnection = new CheckInternetConnection();

        iv_recording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), RecordingActivity.class);
                startActivity(intent);
            }
        });

        MultiScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a default layout saved in Settings ("deafult" or "screen1".."screen5"),
                // that layout opens with key "Home", so its own selector offers the others.
                if (defaultScreen.isEmpty()) {
                    showMultiDialogue();
                } else {
                    Class<?>[] screens = {MultiScreenActivity.class, MultiScreenOneActivity.class, MultiScreenTwoActivity.class,
                            MultiScreenThreeActivity.class, MultiScreenFourActivity.class, MultiScreenFiveActivity.class};
                    Intent intent = new Intent(requireActivity(), screens[defaultScreen.startsWith("screen") ? Integer.parseInt(defaultScreen.substring(6)) : 0]);
                    intent.putExtra("key", "Home");
                    startActivity(intent);
                }
            }
        });

        account_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), AccountInfoActivity.class));
            }
        });

        EpgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content gate shared by EPG, movies, live TV and series: with no network only a
                // toast is shown. If any of the three category lists is empty, for example 40 live
                // categories but 0 series, the user is sent to SplashActivity to reload, not to
                // the chosen screen.
                if(checkInternetConnection.netCheck(requireContext())){
                    if(Constants.AllData.getLiveCategoryGetterSetters().isEmpty() ||
                            Constants.AllData.getMovieCategoryGetterSetters().isEmpty() ||
                            Constants.AllData.getSeriesCategoryGetterSetters().isEmpty()) {

                        Intent intent = new Intent(requireActivity(), SplashActivity.class);
                        // isFromLogin is passed to SplashActivity along with the reload request.
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                        // Finishing the dashboard removes it from the back stack, so Back from the
                        // splash does not return to a dashboard that has no data.
                        requireActivity().finish();
                    } else if (CheckEPGAutomation.equals("true") && System.currentTimeMillis() > SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getLong("epgTime", 0)) {
                        // Automatic EPG refresh is on and the saved EPG time has passed: import first.
                        startActivity(new Intent(requireActivity(), NewImportEpgActivity.class));
                    } else {
                        startActivity(new Intent(requireActivity(), EpgCategoryActivity.class));
                    }
                }else{
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        on_demand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkInternetConnection.netCheck(requireContext())){
                    if(Constants.AllData.getLiveCategoryGetterSetters().isEmpty() ||
                            Constants.AllData.getMovieCategoryGetterSetters().isEmpty() ||
                            Constants.AllData.getSeriesCategoryGetterSetters().isEmpty()) {

                        Intent intent = new Intent(requireActivity(), SplashActivity.class);
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                        requireActivity().finish();
                    } else {
                        startActivity(new Intent(requireActivity(), MovieStreamActivity.class));
                    }
                }else{
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        live_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkInternetConnection.netCheck(requireContext())){
                    if(Constants.AllData.getLiveCategoryGetterSetters().isEmpty() ||
                            Constants.AllData.getMovieCategoryGetterSetters().isEmpty() ||
                            Constants.AllData.getSeriesCategoryGetterSetters().isEmpty()) {

                        Intent intent = new Intent(requireActivity(), SplashActivity.class);
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                        requireActivity().finish();
                    } else {
                        startActivity(new Intent(requireActivity(), ChannelLiveActivity.class));
                    }
                }else{
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The catch_up tile opens SeriesCategoryActivity, behind the same network and loaded-data
        // gate.
        catch_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkInternetConnection.netCheck(requireContext())){
                    if(Constants.AllData.getLiveCategoryGetterSetters().isEmpty() ||
                            Constants.AllData.getMovieCategoryGetterSetters().isEmpty() ||
                            Constants.AllData.getSeriesCategoryGetterSetters().isEmpty()) {

                        Intent intent = new Intent(requireActivity(), SplashActivity.class);
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                        requireActivity().finish();
                    } else {
                        startActivity(new Intent(requireActivity(), SeriesCategoryActivity.class));
                    }
                }else{
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        settingsNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), SettingActivity.class));
            }
        });

        switchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });

    }



    /**
     * Picks the blur backend by API level: RenderEffectBlur from API 31 on, otherwise
     * RenderScriptBlur, which needs the activity as context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        }else {
            return new RenderScriptBlur(requireActivity());
        }
    }

    /**
     * Builds a new logout dialog on every call and replaces the previous one in the field.
     */
    private void showLogoutDialogue() {
        logoutDialogue= new Dialog(requireActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);


        // The dialog covers 95% of the display in each direction; for example, 1920 px wide gives
        // (int)(1920 × 0.95) = 1824 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        // The transparent window background lets the custom layout's own shape show; without it
        // the theme's dialog frame would be drawn behind it.
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        // Not cancelable, so Back and outside touches are ignored and only the No button closes
        // it.
        logoutDialogue.setCancelable(false);

        Button btnYes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btnNo = logoutDialogue.findViewById(R.id.btn_no);

        logoutDialogue.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout ends the session and clears the whole "LPTV_PREF" file, which this
                // package uses for catalogue counts, the parental password and the per-category
                // lock flags.
                SharedPrefManager.getLoginInstance(requireActivity()).logout();
                requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().clear().apply();
                Intent intent = new Intent(requireActivity(), LoginUsernamePasswordActivity.class);
                startActivity(intent);
                // finishAffinity closes every activity in the task, so Back from the login screen
                // cannot reach any signed-in screen.
                requireActivity().finishAffinity();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });
    }


    /**
     * Binds the remaining views and loads the stored settings and data, then ends with fetchData;
     * it must run before SetListener.
     */
    private void initiate(View view) {
        root = view.findViewById(R.id.main_layout);
        // Any value other than "default" is used as a file path for the background image. If the
        // file cannot be decoded, createFromPath returns null, and setBackground(null) removes the
        // layout's background.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        channelsCountLayout = view.findViewById(R.id.cd_bottom);
        moviesCountLayout = view.findViewById(R.id.cd_bottom1);
        seriesCountLayout = view.findViewById(R.id.cd_bottom2);
        ChannelsCount = view.findViewById(R.id.txtTVChannelsCount);
        MoviesCount = view.findViewById(R.id.txtMoviesCount);
        SeriesCount = view.findViewById(R.id.txtSeriesCount);
        CheckEPGAutomation = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("automationEPG","");
        prefManager = SharedPrefManager.getLoginInstance(requireActivity()).getUserData();
        CheckLiveAutomation =  SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("automationLive","");
        defaultScreen =  SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("screen","");

        account_info=view.findViewById(R.id.account_info);
        EpgLayout=view.findViewById(R.id.epg);
        on_demand=view.findViewById(R.id.on_demand);
        catch_up=view.findViewById(R.id.catch_up);
        MultiScreen = view.findViewById(R.id.multiscreen);
        iv_recording = view.findViewById(R.id.iv_recording);
        expiration_date = view.findViewById(R.id.expiration_date);
        settingsNew = view.findViewById(R.id.settings_new);
        switchUser=view.findViewById(R.id.switch_user);

        // The expiry date is shown exactly as stored; with no stored value the label is blank.
        String exp_date = prefManager.getString("exp_date", "");
        expiration_date.setText(exp_date);

        fetchData();
    }

    /**
     * Counts are loaded only when Constants.AllData exists; otherwise the count rows keep their
     * layout's default visibility and text.
     */
    private void fetchData() {
        if(Constants.AllData!=null){
            loadCount();
        }
    }

    /**
     * Reads the three SharedPrefOthers values again, since they can change while another screen is
     * in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        CheckLiveAutomation = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("automationLive","");
        CheckEPGAutomation = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("automationEPG","");
        defaultScreen =  SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("screen","");
    }
    /**
     * Builds the screen-layout picker fresh on each call. Each card starts its multi-screen
     * activity with extra "key" = "Dialogue" and then dismisses the dialog.
     */
    private void showMultiDialogue() {
        MultiDialogue = new Dialog(requireActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);


        // The picker covers 99% of the display in each direction.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        MultiDialogue.setCancelable(false);
        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);

        // setCancelable(false) stops Back from closing the dialog, so this listener handles Back
        // itself. It dismisses only on key release and consumes that event; the key-down returns
        // false and falls through to the non-cancelable default, which does nothing.
        MultiDialogue.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        MultiDialogue.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });


        CardView deafult = MultiDialogue.findViewById(R.id.deafult);
        CardView screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView screen5 = MultiDialogue.findViewById(R.id.screen5);
        ImageView btnCancel = MultiDialogue.findViewById(R.id.img_cancel);

        // Gives the first card initial focus so key-based navigation has a starting point when the
        // picker opens.
        deafult.requestFocus();

        deafult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), MultiScreenActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                MultiDialogue.dismiss();
            }
        });

        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), MultiScreenOneActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                MultiDialogue.dismiss();
            }
        });

        screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), MultiScreenTwoActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                MultiDialogue.dismiss();
            }
        });

        screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), MultiScreenThreeActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                MultiDialogue.dismiss();
            }
        });

        screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), MultiScreenFourActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                MultiDialogue.dismiss();
            }
        });

        screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), MultiScreenFiveActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                MultiDialogue.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDialogue.dismiss();
            }
        });

        MultiDialogue.show();
    }



}
