/*
 * Runs a video course screen that builds a table of contents from CustomData, plays the selected
 * unit's video in place of the scrolling list, and records progress in the activity's private
 * SharedPreferences. Those preferences hold the video index as a string ("0", "1", …) with value 1
 * once watched, warning or caution PDF filenames with value 1 once opened, and the flags
 * "installed" and "complete". Entry colours are recomputed from those keys: green when done,
 * yellow when selected, white otherwise. When every index is marked, a name prompt creates a
 * certificate PDF on a background thread. At startup a location check chain runs, and its branches
 * call trackAppLaunch when a location is found, refused or unavailable.
 */
package com.welneto.android.strykericv;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with other codes are ignored there.
     */
    private final int LOCATION_REQUEST_CODE = 0;
    private Button btnWarning, btnCaution, certButton;
    /**
     * One row per video unit, indexed like customData.getVideoUnit(i); heading rows are not stored
     * here.
     */
    private TextView[] tocViews;
    /**
     * Extra heading rows inserted above each "Part 1" unit, each tagged with that unit's index;
     * only updateTocHeaders recolours them.
     */
    private ArrayList<TextView> tocHeadingViews;

    private ImageView animWarning, animCaution, imageView;
    private Animation animation;
    /**
     * Captured in onPrepared so stopMediaPlayer can stop and release the player behind the
     * VideoView.
     */
    private MediaPlayer mPlayer;
    private VideoView videoView;
    private ScrollView scrollView;
    private TextView currentTextView, header1text, header2text;
    private DatabaseQuery databaseQuery;

    /**
     * loadedVideoIndex is the selected unit and also the preferences key written when its video
     * finishes.
     */
    private int numOfVideos, loadedVideoIndex;
    private CustomData customData;
    /**
     * Display name of the selected unit, shown in the second header and sent to tracking when its
     * video completes.
     */
    private String curVidName;
    /**
     * True while the video view replaces the scroll view; back handling and toggleMediaPlayer
     * branch on it.
     */
    private boolean isPlayerVisible;

    private LocationHelper locationHelper;

    // Progress Dialog
    private ProgressDialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because trackAppLaunch reads stored events from it and onDestroy closes
        // its connection.
        databaseQuery = new DatabaseQuery(this);

        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // settings launcher is registered here rather than when the prompt is shown.
        registerActivityCallback();
        initialize();
        initLocation();
    }

    /**
     * Builds the screen from scratch and is called again after a progress reset, when
     * setContentView replaces every earlier view. Order matters: initVars sets numOfVideos and
     * allocates tocViews, createLayout fills them, loadSaveState colours them, and the first entry
     * is then selected.
     */
    private void initialize() {
        setContentView(R.layout.activity_main);

        initUI();
        initVars();
        createLayout();
        loadSaveState();
        // Selecting entry 0 sets loadedVideoIndex, the thumbnail, the header line and both
        // warning/caution indicators.
        onTextClicked(tocViews[0]);
    }

    private void initUI() {
        btnWarning = findViewById(R.id.warning_button);
        btnWarning.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onWarningCautionClicked(btnWarning);
            }
        });

        btnCaution = findViewById(R.id.caution_button);
        btnCaution.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onWarningCautionClicked(btnCaution);
            }
        });

        certButton = findViewById(R.id.cert_button);
        certButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchPDFReader("cert.pdf");
            }
        });

        View resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener( ) {
            public void onClick(View v) {
                onResetButtonClicked();
            }
        });

        View referencesButton = findViewById(R.id.references_button);
        referencesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onReferencesClicked();
            }
        });

        animWarning = findViewById(R.id.warning_image);
        animCaution = findViewById(R.id.caution_image);
        videoView = findViewById(R.id.video_view);
        scrollView = findViewById(R.id.scroll_view);

        header1text = findViewById(R.id.header_text1);
        header2text = findViewById(R.id.header_text2);

        View privacyLink = findViewById(R.id.privacy_link);
        // Opens the privacy policy in whichever app handles ACTION_VIEW for that address.
        privacyLink.setOnClickListener(v -> {
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW);
            openLinkIntent.setData(Uri.parse("https://courses.example/privacy_and_data_collection_policy.html"));
            startActivity(openLinkIntent);
        });

        imageView = findViewById(R.id.image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playVideo();
            }
        });

        // The certificate button shows only once "complete" is stored, which
        // certificateFirstLaunch writes after a certificate is created; INVISIBLE keeps its layout
        // space.
        if (isCertCompleted())
            certButton.setVisibility(View.VISIBLE);
        else
            certButton.setVisibility(View.INVISIBLE);

        // One animation object drives both blinking indicators; showAnimation and hideAnimation
        // later restart or clear it per view.
        animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_out);
        animWarning.startAnimation(animation);
        animCaution.startAnimation(animation);
    }

    private void initVars() {
        customData = new CustomData();

        numOfVideos = customData.getVideoCount();
        // The array size equals the video count, so index i always refers to getVideoUnit(i).
        tocViews = new TextView[numOfVideos];
        tocHeadingViews = new ArrayList<>();
        loadedVideoIndex = 0;
        isPlayerVisible = false;
    }

    /**
     * Adds one row per unit. A unit with a subheader gets an indented sub-item row, and when its
     * subheader contains "Part 1" a heading row with the shared header text is inserted before it.
     * For example, units 2 "X / Part 1" and 3 "X / Part 2" give heading X (tag 2), sub-item Part 1
     * (tag 2) and sub-item Part 2 (tag 3).
     */
    private void createLayout() {
        header1text.setText(CustomData.FULL_SYSTEM_TITLE);

        LinearLayout tocLayout = findViewById(R.id.toc_content_section);

        for (int i = 0; i < numOfVideos; i++) {
            final TextView tv;
            VideoUnit videoUnit = customData.getVideoUnit(i);

            if (videoUnit.hasSubheader()) {
                if (videoUnit.isPartOne()) {
                    final TextView headingTV = (TextView) getLayoutInflater().inflate(R.layout.toc_item, null);
                    headingTV.setText(videoUnit.getHeaderText());
                    headingTV.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onTextClicked(headingTV);
                        }
                    });
                    // The heading carries the Part 1 unit's index, so clicking it selects that
                    // unit and updateTocHeaders reads the group size from it.
                    headingTV.setTag(i);
                    tocHeadingViews.add(headingTV);
                    tocLayout.addView(headingTV);
                }
                tv = (TextView) getLayoutInflater().inflate(R.layout.toc_sub_item, null);
                tv.setText(videoUnit.getSubheaderText());
            } else {
                tv = (TextView) getLayoutInflater().inflate(R.layout.toc_item, null);
                tv.setText(videoUnit.getHeaderText());
            }

            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onTextClicked(tv);
                }
            });
            // The tag is the video index; onTextClicked and isAllVideosPlayed read it back.
            tv.setTag(i);
            tocViews[i] = tv; // Add TextView to array
            tocLayout.addView(tv); // Add TextView to ToC layout
        }
    }

    private void loadSaveState() {
        updateCompletedVideos();
        updateTocHeaders();
    }

    private void updateCompletedVideos() {
        SharedPreferences savedData = getPreferences(MODE_PRIVATE);
        for (int i = 0; i < tocViews.length; i++) {
            // Missing keys default to 0, so only rows whose video finished turn green; the rest
            // keep their inflated colour.
            int status = savedData.getInt(String.valueOf(i), 0);
            if (status == 1)
                tocViews[i].setTextColor(ContextCompat.getColor(this, R.color.green));
        }
    }

    /**
     * Recolours each heading from its group. For a heading tagged 3 whose unit reports 2
     * sub-videos, keys "3" and "4" are checked: both 1 gives green, otherwise white, and if
     * loadedVideoIndex is 3 or 4 the heading turns yellow instead.
     */
    private void updateTocHeaders() {
        boolean complete, active;
        SharedPreferences savedData = getPreferences(MODE_PRIVATE);
        for (TextView v : tocHeadingViews) {
            complete = true;
            active = false;
            int tableOfContentIndex = (Integer) v.getTag();
            // The group size comes from the Part 1 unit, and the group is taken to be the
            // consecutive indices starting there.
            int subVideoCount = customData.getVideoUnit(tableOfContentIndex).getNumOfSubVideos();
            // check if all sub videos are complete
            for (int i = tableOfContentIndex; i < tableOfContentIndex + subVideoCount; i++) {
                int status = savedData.getInt(String.valueOf(i), 0);
                if (status != 1)
                    complete = false;
                if (loadedVideoIndex == i)
                    active = true;
            }
            if (complete)
                v.setTextColor(ContextCompat.getColor(this, R.color.green));
            else
                v.setTextColor(ContextCompat.getColor(this, R.color.white));

            // Applied last so the selected group's yellow overrides green or white.
            if (active)
                v.setTextColor(ContextCompat.getColor(this, R.color.yellow));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the player first and only finishes the activity from the list view.
        if (isPlayerVisible) {
            toggleMediaPlayer();
        } else {
            finish();
        }
    }

    /**
     * Shows the player, attaches a controller and listeners, then sets the path; playback starts
     * in onPrepared once the source is ready, not here.
     */
    private void playVideo() {
        toggleMediaPlayer();

        // Create media controller variable
        MediaController mc = new MediaController(this);

        // Anchor media controller to VideoView
        mc.setAnchorView(videoView);

        // Set media controller
        videoView.setMediaController(mc);

        // Request Focus
        videoView.requestFocus();

        // Keeps the display awake for as long as the VideoView is shown.
        videoView.setKeepScreenOn(true);

        // VideoView draws into a separate surface; placing it on top keeps the video visible above
        // the window's other content.
        videoView.setZOrderOnTop(true);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept so stopMediaPlayer can stop and release this player if the user leaves
                // mid-video.
                mPlayer = mp;
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restores the list the same way toggleMediaPlayer does but without stopping
                // playback, since it has already ended.
                videoView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                isPlayerVisible = false;

                // Example: "Cables & Ports Part 1" is sent as "Cables_and_Ports_Part_1"; a raw "&"
                // would start a new query parameter in the tracking URL.
                Tracking.trackVideo(MainActivity.this, curVidName.replace("&", "and").replace(" ", "_"));
                // Marked before the all-played check so the video that just finished counts toward
                // completion.
                setViewedStatus();

                if (isAllVideosPlayed())
                    markCertificateComplete();
            }
        });

        // Video files URL
        String file = "content://" + getPackageName() + ".video_asset_pack/"
                + customData.getVideoUnit(loadedVideoIndex).getVideo();

        // Set path of the video file to VideoView
        videoView.setVideoPath(file);
    }

    /**
     * Swaps visibility between the scroll view and the video view; hiding also stops playback so
     * audio does not continue behind the list.
     */
    private void toggleMediaPlayer() {
        if (isPlayerVisible) {
            stopMediaPlayer();
            videoView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            isPlayerVisible = false;
        } else {
            scrollView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            isPlayerVisible = true;
        }
    }

    private void stopMediaPlayer() {
        // stop() can throw when the player is not in a stoppable state; the catch lets release()
        // still run.
        videoView.stopPlayback();
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer.release();
        }
    }

    /**
     * Restores the previous row's colour using loadedVideoIndex before it is reassigned, then
     * selects the clicked unit and refreshes its indicators, headings, thumbnail and title.
     */
    private void onTextClicked(View view) {
        if (currentTextView != null) {
            SharedPreferences data = getPreferences(MODE_PRIVATE);
            int status = data.getInt(String.valueOf(loadedVideoIndex), 0);
            if (status == 1)
                currentTextView.setTextColor(ContextCompat.getColor(this, R.color.green));
            else
                currentTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        loadedVideoIndex = (Integer) view.getTag();
        // For a heading click this points at the Part 1 sub-item rather than the heading, so the
        // heading is coloured only by updateTocHeaders.
        currentTextView = tocViews[loadedVideoIndex];

        VideoUnit videoUnit = customData.getVideoUnit(loadedVideoIndex);

        setWarningsCautions(videoUnit.getWarningFile(), animWarning, btnWarning);
        setWarningsCautions(videoUnit.getCautionFile(), animCaution, btnCaution);

        currentTextView.setTextColor(ContextCompat.getColor(this, R.color.yellow));
        updateTocHeaders();

        imageView.setImageResource(videoUnit.getThumb());

        curVidName = videoUnit.getHeaderText();
        // Example: header "Setup" with subheader "Part 2" gives "Setup Part 2"; units without a
        // subheader use the header alone.
        if (videoUnit.hasSubheader())
            curVidName += " " + videoUnit.getSubheaderText();
        header2text.setText(curVidName);
    }

    private void onReferencesClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.references_title);
        // The tapped position indexes REFERENCE_FILENAMES, so it must stay aligned with
        // REFERENCE_TITLES.
        builder.setItems(CustomData.REFERENCE_TITLES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                launchPDFReader(CustomData.REFERENCE_FILENAMES[item]);
            }
        });
        AlertDialog refDialog = builder.create();
        refDialog.show();
    }

    private void onWarningCautionClicked(final View button) {
        String pdf;
        // The button id chooses between the selected unit's warning and caution files.
        if (button.getId() == R.id.warning_button) {
            pdf = customData.getVideoUnit(loadedVideoIndex).getWarningFile();
            hideAnimation(animWarning);
        } else {
            pdf = customData.getVideoUnit(loadedVideoIndex).getCautionFile();
            hideAnimation(animCaution);
        }
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // The filename becomes a preference key set to 1, so setWarningsCautions keeps this
        // indicator hidden on later visits to any unit sharing the file.
        editor.putInt(pdf, 1);
        editor.apply();

        launchPDFReader(pdf);
    }

    private void onResetButtonClicked() {
        final FileHandler fh = new FileHandler(this, "cert.pdf");

        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_progress)
                .setMessage(R.string.reset_progress_msg)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences.Editor data = getPreferences(MODE_PRIVATE).edit();
                        // Clearing removes watched indices, opened-PDF keys and "complete";
                        // "installed" is written back so trackAppLaunch does not report a second
                        // install.
                        data.clear();

                        data.putInt("installed", 1);

                        data.apply();

                        // The generated certificate is deleted, and initialize then hides the
                        // certificate button because "complete" is gone.
                        if (fh.exists())
                            fh.deleteFile();

                        // Rebuilds every row so all colours fall back to their unwatched state.
                        initialize();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { }
                })
                .show();
    }

    private void launchPDFReader(String filename) {
        FileHandler fh = new FileHandler(this, filename);

        // The file is copied only when exists() reports it absent, so an existing copy is reused.
        if (!fh.exists())
            fh.copyFile();

        Intent i = new Intent(Intent.ACTION_VIEW);

        // The authority, the package name plus ".provider", must match the FileProvider declared
        // in the manifest or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", fh.getFile());

        i.setDataAndType(uri, "application/pdf");
        // Grants the external viewer temporary read access to the content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // With no PDF-capable app installed, a toast is shown instead of crashing.
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.pdfreader_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void setWarningsCautions(String pdf, ImageView iv, Button b) {
        // An empty filename means the unit has no such document: the button is hidden but keeps
        // its layout space, and the indicator stops.
        if (pdf.length() > 0) {
            b.setVisibility(View.VISIBLE);

            SharedPreferences data = getPreferences(MODE_PRIVATE);
            // Blinks only until the file has been opened once, as recorded by
            // onWarningCautionClicked.
            if (data.getInt(pdf, 0) == 1)
                hideAnimation(iv);
            else
                showAnimation(iv);
        } else {
            b.setVisibility(View.INVISIBLE);
            hideAnimation(iv);
        }
    }

    private void showAnimation(ImageView iv) {
        iv.setVisibility(View.VISIBLE);
        iv.startAnimation(animation);
    }

    private void hideAnimation(ImageView iv) {
        iv.clearAnimation();
        iv.setVisibility(View.INVISIBLE);
    }

    private void setViewedStatus () {
        // Once "complete" is set, no further watched marks are written.
        if (isCertCompleted())
            return;

        SharedPreferences data = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt(Integer.toString(loadedVideoIndex), 1); // key, value
        editor.apply();
    }

    private boolean isCertCompleted() {
        SharedPreferences data = getPreferences(MODE_PRIVATE);
        return data.getInt("complete", 0) == 1;
    }

    private boolean isAllVideosPlayed() {
        SharedPreferences data = getPreferences(MODE_PRIVATE);

        // Returns false at the first index not marked 1; with every tag from 0 to n-1 marked it
        // returns true.
        for (TextView tv : tocViews) {
            // The TextView tag/int value matches the video file index
            int value = data.getInt(tv.getTag().toString(), 0);

            if (value != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tracking
     * Tracking calls for application install and application launch
     */

    private void trackAppLaunch() {
        SharedPreferences data = getPreferences(MODE_PRIVATE);

        // Track Install
        if (data.getInt("installed", 0) != 1) {
            // Sent only while "installed" is absent; reset writes it back, so this fires once per
            // install.
            Tracking.trackInstall(this);

            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putInt("installed", 1); // key, value
            editor.apply();
        }

        // A launch event is sent on every call.
        Tracking.trackEvent(this);

        // Send stored datapoints if there are any
        new Thread(new Runnable() {
            public void run () {
                // Uploads run on a separate thread so network calls stay off the UI thread; each
                // stored event URL is sent once per launch.
                for (String url : databaseQuery.getStoredEvents())
                    new WebRequest(MainActivity.this).uploadDatapoint(url);
            }
        }).start();
    }

    /**
     * Certificate
     * Once all videos are played the user is prompted to enter a name to create the certificate pdf
     */

    private void markCertificateComplete() {
        // "complete" is set only once the certificate is saved, so the name prompt returns until
        // a certificate is made, and nothing more is tracked or prompted after that.
        if (isCertCompleted())
            return; // the user already has the cert

        // Sent each time a completion is reached before a certificate exists, since "complete" is
        // written only after creation succeeds.
        Tracking.trackCertificate(this);

        displayEnterNameDialog();
    }

    private void displayEnterNameDialog() {
        // The typed name is read when Ok is pressed and used as the name on the certificate.
        final EditText input = new EditText(this);

        AlertDialog nameDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.course_completed)
                .setMessage(R.string.enter_name)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Creation runs off the UI thread; the spinner start and stop calls post
                        // their work back to it.
                        new Thread(new Runnable() {
                            public void run () {
                                startSpinnerOnUiThread();
                                boolean status = CertificateUtility.createCertificate(MainActivity.this, input.getText().toString());
                                stopSpinnerFromUiThread();
                                // Only a successful creation writes "complete"; on failure the
                                // prompt returns after the next completed video.
                                if (status) // display cert after name entered, but only on first launch
                                    certificateFirstLaunch();
                            }
                        }).start();
                    }
                })
                .create();

        // Without a cancel path, the dialog can only be closed through Ok.
        nameDialog.setCancelable(false);
        nameDialog.setCanceledOnTouchOutside(false);
        nameDialog.show();
    }

    private void certificateFirstLaunch() {
        // Runs on the background thread; apply() is enough here, and the view work is posted to
        // the UI thread.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("complete", 1); // key, value
        editor.apply();

        runOnUiThread(new Runnable() {
            public void run() {
                launchPDFReader("cert.pdf");
                certButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * LOCATION
     * Prompts for setting changes and asking for permissions.
     * Creates an instance of LocationHelper to query for users G.P.S. location
     * City and state default to 'unknown' until a location is found
     */

    private void initLocation() {
        // Defaults are set before any lookup so tracking has values even when no location is ever
        // found.
        LocationHelper.LocationCity = "unknown";
        LocationHelper.LocationState = "unknown";

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If the 'locationManager' is null - bypass location services and display the app
        if (locationManager == null) {
            trackAppLaunch();
            return;
        }

        // The callback sends launch tracking once the helper reports a location.
        locationHelper = new LocationHelper(this, locationManager, new LocationHelper.ILocationHelper() {
            public void onLocationFound() {
                trackAppLaunch();
            }
        });

        // With location enabled the permission is checked next; otherwise the user is sent to
        // system settings first.
        if (locationHelper.isLocationSettingEnabled())
            locationPermissionCheck();
        else
            promptForSettings();
    }

    /**
     * The prompt cannot be dismissed; OK opens the location settings, and the result callback
     * resumes the check.
     */
    private void promptForSettings() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.location_prompt_title)
                .setMessage(R.string.location_prompt)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        locationSettingsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }

    private ActivityResultLauncher<Intent> locationSettingsLauncher;

    private void registerActivityCallback() {
        locationSettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // On return from settings, location is re-checked; if it is still off,
                        // launch tracking is sent without one.
                        if (locationHelper.isLocationSettingEnabled())
                            locationPermissionCheck();
                        else
                            trackAppLaunch();
                    }
                });
    }

    private void locationPermissionCheck() {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationHelper.findLocation();
        else
            ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_REQUEST_CODE) {
            // An empty grantResults means the request was interrupted and is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                locationHelper.findLocation();
            else
                trackAppLaunch();
        }
    }

    /**
     * Spinner
     * Spinner shown while the certificate is created on a background thread
     */
    private void startSpinnerOnUiThread() {
        runOnUiThread(new Runnable() {
            public void run () {
                // Built on the UI thread because it is requested from the certificate thread; it
                // cannot be dismissed by the user.
                dialog = new ProgressDialog(MainActivity.this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Window window = dialog.getWindow();
                if(window != null) {
                    // Places the spinner at the bottom of the screen.
                    window.setGravity(Gravity.BOTTOM);
                }
            }
        });
    }

    private void stopSpinnerFromUiThread() {
        runOnUiThread(new Runnable() {
            public void run () {
                try {
                    // Any exception from dismiss is printed rather than thrown, so a failed
                    // dismiss cannot crash the app.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The database connection is closed before the activity is torn down.
        databaseQuery.closeDbConnection();
        super.onDestroy();
    }

}
