/*
 * Runs the home screen. It shows the saved home screen as a list and caches the screens reachable
 * through landing elements. It also runs background work for an app version check, a member number
 * lookup and a login. Network calls run off the main thread, in one-shot AsyncTask fields or a
 * plain Thread. Results come back through onPostExecute, or through the Handler, which turns codes
 * 1, 2 and 3 into the login outcome methods on the main thread. Credentials typed into a dialog
 * are checked by checkForAuthentication and stored only when the reply is not a rejection; a
 * rejected or unanswered login reopens the dialog. The Firebase token is sent to the backend
 * unless it matches the registered id.
 */
package com.quamelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.OneSignal;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends BasicActivity {

    private static final String TAG = "HomeActivity";

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.bannerWebView)
    WebView bannerWebView;

    public String externalRegistrationId;

    private ScreenAdapter adapter;

    /**
     * Set to "Y" by versionNumberFetch once a check has run. setupData reads it together with the
     * task status, so the version check starts at most once per activity instance.
     */
    public String versionFetched = "N";

    /**
     * Holds the file names cachePage has already seen. It is created lazily on the first call and
     * never cleared.
     */
    private Set<String> pages;

    private String url;

    private int nbrAttempts;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it uses the main Looper and handleMessage can show toasts and dialogs. Code 1 means the
     * login was accepted, 2 means the credentials were rejected and 3 means no reply came back.
     * Other codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            if (msg.what == 3) {
                couldNotAuthenticate();
            } else if (msg.what == 2) {
                authenticationFailed();
            } else if (msg.what == 1) {
                authenticationOK();
            }

        }
    };

    /**
     * An AsyncTask instance can be executed only once, so this field serves a single fetch per
     * activity. It logs in with the stored username and the MD5 of the stored password, then
     * returns the member number parsed from the reply, or null when the request gives no reply.
     */
    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {

            String url = "";
            AppPreferences prefs = new AppPreferences(getApplicationContext());
            String memberNumber = "";

            if ("teamsterslocal322".equalsIgnoreCase("AMFA")) {
                url = "https://www.member-site-one.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }

            if ("teamsterslocal322".equalsIgnoreCase("AMFA32")) {
                url = "https://www.member-site-two.example/app/user.cfm?action=applogin&username=%s&password=%s";
            }

            String username = prefs.getUsername();
            String password = StringUtils.getMD5(prefs.getPassword());
            String correctURL = String.format(url, username, password);
            String retValue = NetUtils.executeGetRequest(correctURL);

            if (retValue != null) {

                // the member number follows the last comma
                if ("teamsterslocal322".equalsIgnoreCase("AMFA")) {
                    // With no comma in the reply, lastIndexOf gives -1 and the start becomes 0, so
                    // the whole reply is used.
                    memberNumber = retValue.substring(retValue.lastIndexOf(',') + 1);
                }

                if ("teamsterslocal322".equalsIgnoreCase("AMFA32")) {
                    // Example: for the reply "x,y,12345|z", the start is just after the last comma
                    // and the end is the pipe, giving "12345". Without a pipe, lastIndexOf returns
                    // -1, the endIndex > 0 test fails and everything after the comma is taken.
                    int startIndex = retValue.lastIndexOf(',') + 1;
                    int endIndex = retValue.lastIndexOf('|');

                    if (endIndex > 0) {
                        memberNumber = retValue.substring(startIndex, endIndex);
                    } else {
                        memberNumber = retValue.substring(startIndex);
                    }
                }
                return memberNumber;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, which is why the action bar subtitle is updated from here.
            // The result is null when the request failed.
            updateMemberNumber(result);

        }
    };

    /**
     * Asks the portal for the latest Android version code of this site. It returns "Y" when the
     * installed versionCode is lower and "N" otherwise, and a missing reply or a reply without a
     * number also gives "N".
     */
    private AsyncTask<Void, Void, String> versionNumberFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {

            String needUpdate = "N";
            String sitename = "teamsterslocal322";

            String url = "http://apps.mobile-portal.example/getversion.php?siteid=%s";

            String versionUrl = String.format(url, sitename);
            String retValue = NetUtils.executeGetRequest(versionUrl);

            if (retValue != null) {

                int index = retValue.lastIndexOf("androidversion:");
                // 15 is the length of "androidversion:". After trimming, the regex removes
                // everything from the first non-digit onward, so " 42<br>" becomes "42". Text that
                // starts with a non-digit becomes empty and leads to "N".
                String substr = index < 0 ? "" : retValue.substring(index + 15).trim().replaceFirst("(?s)\\D.*", "");
                if (substr.isEmpty()) {
                    return "N";
                } else {
                    int netVersionCode = Integer.parseInt(substr);

                    // versionCode stays 0 if the package lookup fails. The > 0 test below then
                    // skips the comparison, so no update is requested. Example: installed 41 and
                    // server 42 give "Y"; 42 and 42 give "N".
                    int versionCode = 0;
                    Context context = getApplicationContext();
                    PackageManager pManager = context.getPackageManager();
                    try {
                        PackageInfo pInfo = pManager.getPackageInfo(getPackageName(), 0);
                        versionCode = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (versionCode > 0 && netVersionCode > 0) {
                        if (versionCode < netVersionCode) {
                            Log.i(TAG, "Need to Update App");
                            needUpdate = "Y";
                        }
                    }
                }
            }

            // Set on the worker thread even when the reply was null, so a failed check still
            // counts as done.
            versionFetched = "Y";
            return needUpdate;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hands the result to versionNumberFetched on the main thread; only "Y" leads to any
            // action there.
            versionNumberFetched(result);

        }
    };

    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            OneSignal.setExternalUserId(externalRegistrationId);
            return externalRegistrationId;
        }

        @Override
        protected void onPostExecute(String results) {

            super.onPostExecute(results);

        }

    };

    /**
     * Fetches a session id from the URL passed to execute, stores it with setSID and shows it as
     * the subtitle. Any exception is swallowed and null is returned, and this result is not used.
     */
    private AsyncTask<String, Void, String> sidFetch = new AsyncTask<String, Void, String>() {

        @Override
        protected String doInBackground(String... urls) {

            AppPreferences prefs = new AppPreferences(getApplicationContext());

            try {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urls[0])
                        .build();
                okhttp3.Response responses = client.newCall(request).execute();

                // body().string() reads the whole response body into memory, and the raw text
                // becomes the SID.
                String responseString = responses.body().string();
                prefs.setSID(responseString);
                getSupportActionBar().setSubtitle("SID: " + responseString);
                return null;

            } catch (Exception e) {
                return null;
            }
        }
    };

    /**
     * Crash reporting and analytics start before the layout is set. ButterKnife.bind must come
     * after setContentView so that the bound views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        AppPreferences prefs = new AppPreferences(this);
        // With finished setup, the saved home screen is shown at once and a refresh is started.
        // Without it, only the initial load runs and the background is set.
        if (prefs.isSetupDone()) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        } else {
            setupInitialData("home.plist", true);
            setupBackground();
        }

        // check if there was a push message
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The text of a "title" extra is shown in a dialog that cannot be cancelled.
            if (getIntent().getExtras().containsKey("title")) {
                String pushTitle = getIntent().getExtras().getString("title");

                Log.d(getClass().getName(), "Push message: " + pushTitle);
                promptAlert(pushTitle);
            }
        }

        checkForMemberNumber();

        if (("teamsterslocal322".equalsIgnoreCase("gojetibt618")
                || "teamsterslocal322".equalsIgnoreCase("dcsea")
                || "teamsterslocal322".equalsIgnoreCase("ibewlocal531")
                || "teamsterslocal322".equalsIgnoreCase("testsite016"))
                && !isCredentialAvailable()) {
            promptForCredentials();
        }

        // When the screen data's login setting is "login=homepage", the home screen itself needs
        // credentials, so the dialog opens if none are stored.
        String loginpageid = Screen.getLoginPage();
        if (loginpageid != null && loginpageid.equals("login=homepage")) {
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }

        // The token lookup finishes asynchronously. getResult throws if the task failed; the catch
        // logs it and no registration is attempted.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    try {
                        String token = task.getResult().getToken();
                        sendRegistrationIdToBackend(token);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                        }
                );

        WebSettings webSetting = bannerWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
    }

    /**
     * Handles push messages delivered to an instance that already exists, using the same "title"
     * check as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // check if there was a push message
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("title")) {
                String pushTitle = intent.getExtras().getString("title");

                Log.d(getClass().getName(), "Push message: " + pushTitle);
                promptAlert(pushTitle);
            }
        }

    }

    /**
     * Data counts as present once setup has been marked done in AppPreferences.
     */
    @Override
    protected boolean hasData() {
        AppPreferences prefs = new AppPreferences(this);

        return prefs.isSetupDone();
    }

    /**
     * Builds the list from the saved home.plist. If that screen cannot be read, the method returns
     * and the list keeps no adapter.
     */
    private void setupUI() {

        FileHandler handler = new FileHandler(this);
        Screen screen = handler.getScreen("home.plist");
        if (screen == null) {
            return;
        }
        adapter = new ScreenAdapter(this, screen.getScreenElements());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScreenElement element = adapter.getItem(position);
                handleEvent(element);
            }
        });

    }

    /**
     * Every file name passes through cachePage, but only home.plist rebuilds this list. The
     * version check is considered only when the screen data gives the app type "private".
     */
    @Override
    protected void setupData(String fileName) {

        setupBackground();

        if (fileName.equals("home.plist")) {
            setupUI();
        }

        cachePage(fileName);

        String apptypecheck = Screen.getAppType();
        if (apptypecheck != null && apptypecheck.equals("private")) {
            // the saved screen and its refresh both come here: the task runs once
            if (versionFetched.equals("N") && versionNumberFetch.getStatus() == AsyncTask.Status.PENDING) {
                versionNumberFetch.execute((Void) null);
            }
        }

    }

    /**
     * Walks landing links recursively, starting at fileName. Set.add returns false for a name
     * already seen, so each file is handled once and cycles stop: home.plist → a.plist →
     * home.plist ends at the second home.plist. A file that cannot be read goes to
     * setupInitialData instead of being walked.
     */
    private void cachePage(String fileName) {

        if (pages == null) {
            pages = new HashSet<String>();
        }

        if (pages.add(fileName)) {
            FileHandler handler = new FileHandler(this);

            Screen screen = handler.getScreen(fileName);
            if (screen == null) {
                setupInitialData(fileName, false);
            } else {
                for (ScreenElement element : screen.getScreenElements()) {
                    // Only "landing" elements point to another screen file, and typeExtra holds
                    // that file's name.
                    if (element.getType().equals("landing")) {
                        String landing = element.getTypeExtra();
                        cachePage(landing);
                    }

                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The info item opens the info page; every item, this one included, still reaches the
        // superclass handler.
        if (id == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen() {
        String url = "http://apps.mobile-portal.example/info/mobile_info.html";
        launchWebViewWithUrl(url, "Info", false);
    }

    @Override
    protected String getBackgroundFileName() {
        return "DefaultBG.png";
    }

    /**
     * Acts only when a username is stored. A stored member number goes straight into the subtitle;
     * otherwise memberNumberFetch runs, and it can run only once per activity instance.
     */
    private void checkForMemberNumber() {

        AppPreferences prefs = new AppPreferences(this);
        if ("teamsterslocal322".equalsIgnoreCase("AMFA") || "teamsterslocal322".equalsIgnoreCase("AMFA32")) {
            // check if the credentials were set. If so, the user is logged in
            String username = prefs.getUsername();
            if (username != null && !username.isEmpty()) {
                // if the user is logged in, we get the member number
                String memberNumber = prefs.getMemberNumber();
                if (memberNumber == null || memberNumber.isEmpty()) {
                    memberNumberFetch.execute((Void) null);
                } else {
                    getSupportActionBar().setSubtitle("Member#: " + prefs.getMemberNumber());
                }
            }
        }
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog. Cancel closes the activity; OK
     * passes the entered values and the stored registration id, used as the device id, to
     * checkForAuthentication.
     */
    private void promptForCredentials() {

        final AppPreferences prefs = new AppPreferences(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Members Only Area");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_credentials, null);
        builder.setView(dialogView);

        final EditText etUsername = dialogView.findViewById(R.id.etUsername);
        final EditText etPassword = dialogView.findViewById(R.id.etPassword);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String tempDeviceID = prefs.getRegId();
                // Spaces become %20 because the values are pasted into a URL query string; other
                // characters are sent as typed.
                final String username = etUsername.getText().toString().replaceAll(" ", "%20");
                final String password = etPassword.getText().toString().replaceAll(" ", "%20");

                checkForAuthentication(username, password, tempDeviceID);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);

        builder.create().show();
    }

    /**
     * Runs the login request on a new thread and reports to handler. It sends 3 when there is no
     * reply and 2 when the reply holds both "errortext" and the incorrect-login marker. In every
     * other case it saves the credentials and sends 1.
     */
    private void checkForAuthentication(final String username, final String passwordBeforeHash, final String deviceID) {

        final AppPreferences prefs = new AppPreferences(this);

        Thread checkAuthThread = new Thread() {
            public void run() {
                super.run();

                String password = passwordBeforeHash;

                String loginUrl = Screen.getLoginUrl();

                if (!"teamsterslocal322".equalsIgnoreCase("ibewlocal531")) {
                    password = StringUtils.getMD5(password);
                }

                String cfUSERNAME = username.trim();
                String cfPASSWORD = password.trim();

                // Parameters are appended starting with "&", after whatever loginUrl already
                // contains.
                String url = loginUrl + "&action=applogin&username=" + cfUSERNAME
                        + "&password=" + cfPASSWORD + "&deviceID="
                        + deviceID;

                // fetch the session id used by this site's login
                if ("teamsterslocal322".equalsIgnoreCase("ibewlocal531")) {
                    String urlSID = "https://www.member-site-three.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username="
                            + cfUSERNAME + "&password=" + cfPASSWORD;

                    sidFetch.execute(urlSID);
                    if (loginUrl.contains("SID=")) {
                        String curSID = prefs.getSID();
                        url = loginUrl + curSID;
                    }
                }

                String responseText = NetUtils.executeGetRequest(url);

                String incorrectText = Screen.getIncorrectText();

                // An empty marker from the screen data falls back to a default. A reply counts as
                // rejected only if it holds both "errortext" and the marker, so an error page
                // without the marker is treated as success.
                if (incorrectText.length() < 1) {
                    if ("teamsterslocal322".equalsIgnoreCase("dcsea") || "teamsterslocal322".equalsIgnoreCase("tcslea")) {
                        incorrectText = "Incorrect";
                    } else {
                        incorrectText = "<b>Incorrect";
                    }
                }


                if (responseText != null) {
                    if (responseText.contains("errortext") && responseText.contains(incorrectText)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // The saved password is the value before hashing, with spaces already
                        // turned into %20. memberNumberFetch applies MD5 to it when it reads it
                        // back.
                        AppPreferences preferences = new AppPreferences(getApplicationContext());
                        preferences.updateUsernamePassword(username, passwordBeforeHash);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        };
        checkAuthThread.start();
    }

    private void authenticationOK() {
    }

    /**
     * Explains the failure and reopens the dialog, so the user retries until a login works or
     * Cancel closes the activity.
     */
    private void authenticationFailed() {

        Toast.makeText(HomeActivity.this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();

        promptForCredentials();
    }

    private void couldNotAuthenticate() {

        Toast.makeText(HomeActivity.this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();

        promptForCredentials();
    }

    /**
     * Stores the fetched number, which is null after a failed request, and then shows the stored
     * value as the subtitle.
     */
    private void updateMemberNumber(String retValue) {

        AppPreferences prefs = new AppPreferences(getApplicationContext());
        prefs.setMemberNumber(retValue);
        getSupportActionBar().setSubtitle("Member#: " + prefs.getMemberNumber());
    }

    /**
     * For "Y", opens the site's install page with an ACTION_VIEW intent, which the system sends to
     * an app that handles the URL, and shows a toast explaining why.
     */
    private void versionNumberFetched(String needUpdate) {

        if ("Y".equals(needUpdate)) {
            String sitename = "teamsterslocal322";
            String url = "http://apps.mobile-portal.example/install_android.php?siteid=%s";

            String installUrl = String.format(url, sitename);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(installUrl));
            startActivity(intent);

            Toast.makeText(this, "Your version of this app is not current with the latest version available. Please click the link to update.", Toast.LENGTH_LONG)
                    .show();

        }
    }

    /**
     * The OK button has no listener, so it only closes the dialog.
     */
    private void promptAlert(String message) {
        new AlertDialog.Builder(this).setTitle("Message").setMessage(message).setCancelable(false)
                .setPositiveButton("OK", null).create().show();
    }

    /**
     * Skips the call when the device is already marked registered with this same token. A new or
     * changed token is sent with the package name, version name and device id. Both callbacks are
     * empty, so the outcome is not recorded here.
     */
    private void sendRegistrationIdToBackend(String token) {

        Log.i(TAG, "Token received");

        // we check if the device was already registered with the current reg id
        AppPreferences myPreferences = new AppPreferences(this);
        if (myPreferences.isDeviceRegistered() && myPreferences.getRegId().equals(token)) {
            Log.i(TAG, "Device already registered");
            return;
        }
        Log.i(TAG, "Need to register device");

        ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();

        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        apiService.registerDevice(token, getPackageName(), packageInfo.versionName, myPreferences.getDeviceId(),
                new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response response, Response ignored) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }


    /**
     * Public with a single View parameter, the form that android:onClick layout handlers take.
     * This method and the ones below are not called elsewhere in this class.
     */
    public void onLogout(View view) {
        new AppPreferences(this).removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    public void onCalendar(View view) {
        String url = "https://www.member-site-four.example/index_app.cfm?zone=/quamelia/calendar.cfm&usecalsection=main";
        launchWebViewWithUrl(url, "Calendar", false);
    }

    public void onFacebook(View view) {
        String url = "https://www.facebook.com/ExampleUnion/";
        launchWebViewWithUrl(url, "Facebook", false);
    }

    public void onTwitter(View view) {
        String url = "https://twitter.com/ExampleUnion/";
        launchWebViewWithUrl(url, "Twitter", false);
    }

    public void onInstgram(View view) {
        String url = "https://www.instagram.com/exampleunion/";
        launchWebViewWithUrl(url, "Instagram", false);
    }


}
