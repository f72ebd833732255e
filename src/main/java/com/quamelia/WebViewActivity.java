/*
 * Shows a web page in a WebView and, for member-only pages, logs the user in by appending login
 * query parameters to the page URL. onCreate reads the title, URL and flags from the intent
 * extras. Unprotected pages load directly, with document links sent through an online viewer;
 * protected pages either use stored credentials at once or ask for them in a dialog. Credential
 * checks and scraping run on worker threads and post result codes to the handler, which loads the
 * page, re-prompts or finishes. Member, SID and registration requests run as one-shot AsyncTasks,
 * and links clicked in the page go to mail, phone, a document viewer, an external browser or the
 * same WebView.
 */
package com.quamelia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.quamelia.entity.Screen;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.StringUtils;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewActivity extends BasicActivity {

    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.pBar)
    ProgressBar pBar;
    /**
     * Starts as the "url" extra; the login paths append query parameters to it, and
     * authenticationFailed replaces it with the forgot-password page.
     */
    private String url;
    /**
     * Counts rejected logins in this activity instance. The first rejection re-prompts, and the
     * second switches to the forgot-password page.
     */
    private int nbrAttempts;
    /**
     * Set only by the presence of a "scrap" extra, whatever its value; when true, the
     * authenticated URL is scraped instead of shown.
     */
    private boolean shouldScrapForPhone;
    /**
     * Holds the authenticated URL that setRegid requests in the background; it must be assigned
     * before setRegid is executed.
     */
    public String authenticatedUrlforOneSignal;

    /**
     * Created on the main thread with the no-argument constructor, so messages are handled on the
     * UI thread. Codes: 1 login accepted, 2 login rejected, 3 no response, 100 phone number
     * stored, 200 scraping failed; the progress bar is hidden for every code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pBar.setVisibility(View.GONE);
            if (msg.what == 3) {
                couldNotAuthenticate();
            } else if (msg.what == 2) {
                authenticationFailed();
            } else if (msg.what == 1) {
                authenticationOK();
            } else if (msg.what == 100) {
                phoneNumberScraped();
            } else if (msg.what == 200) {
                Toast.makeText(WebViewActivity.this, "Could not get the emergency contact number.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    /**
     * A single AsyncTask instance, so it can be executed only once per activity; a second execute
     * throws IllegalStateException.
     */
    private AsyncTask<Void, Void, String> memberInfoFetch = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {

            AppPreferences prefs = new AppPreferences(getApplicationContext());
            String username = prefs.getUsername();
            String password = prefs.getPassword();

            // The stored password is sent as its MD5 hash, matching the hashed login used by the
            // default branch in onCreate.
            password = StringUtils.getMD5(password);

            String memberUrl = "http://www.members-portal.example/app/user.cfm?action=applogin&username=" + username + "&password=" + password;
            String result = NetUtils.executeGetRequest(memberUrl);
            int pos = result.lastIndexOf('|');
            // The substring keeps the '|' itself. For example, "42|Executive Board" gives
            // "|Executive Board", so in memberInfoFetched the word is found at index 1, which
            // passes the pos1 > 0 test.
            String memberName = result.substring(pos);
            return memberName;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            memberInfoFetched(s);
        }
    };
    private String regID;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ButterKnife.bind(this);

            // getExtras() is assumed non-null; the activity must be started with at least the
            // "title" and "url" extras.
            String title = getIntent().getExtras().getString("title");
            url = getIntent().getExtras().getString("url");

            Button backBtn = findViewById(R.id.back);
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();

            display.getSize(point);

            int width = point.x;

            // Places the back button 190 pixels left of the right screen edge; on a
            // 1080-pixel-wide screen x becomes 890.
            backBtn.setX(width - 190);

            if ("teamsterslocal322".equalsIgnoreCase("ibewlocal531")) {
                backBtn.setX(10);
            }

            if ("teamsterslocal322".equalsIgnoreCase("BMWED")) {
                backBtn.setX(width - 450);
                backBtn.setY(90);
            }

            // Hidden until a link is rerouted to a document viewer, which gives the user a way out
            // of the viewer page.
            backBtn.setVisibility(View.INVISIBLE);

            AppPreferences prefs = new AppPreferences(this);
            regID = prefs.getRegId();

            Bundle b = getIntent().getExtras();
            boolean isProtected = b.getBoolean("protected");
            if (b.containsKey("scrap")) {
                shouldScrapForPhone = true;
            }
            getSupportActionBar().setTitle(title);

            // JavaScript and DOM storage are enabled before any page loads, so the first load
            // already has them.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);

            webview.setWebChromeClient(new RegistrationWebChromeClient());

            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    pBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    pBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String qUrl) {
                    if (qUrl.startsWith("mailto")) {
                        startEmail(qUrl);
                        return true;
                    }

                    if (qUrl.startsWith("tel")) {
                        callPhone(qUrl);
                        return true;
                    }

                    // Matched case-insensitively on the end of the whole URL, so "a.PDF" matches
                    // but "a.pdf?x=1" does not.
                    if ((qUrl.toLowerCase().endsWith("pdf"))) {
                        try {
                            // The whole original URL is percent-encoded so it travels as one query
                            // parameter of the viewer URL.
                            qUrl = "https://drive.google.com/viewerng/viewer?url=" + URLEncoder.encode(qUrl, "UTF-8");
                            Log.i("info", qUrl);
                            backBtn.setVisibility(View.VISIBLE);
                            view.loadUrl(qUrl);
                        } catch (Exception e) {
                            Crashlytics.log("Error Loading PDF : " + qUrl);
                            return false;
                        }
                        return true;
                    }

                    if ((qUrl.toLowerCase().endsWith("docx") || qUrl.toLowerCase().endsWith("doc"))) {
                        try {
                            qUrl = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(qUrl, "UTF-8");
                            backBtn.setVisibility(View.VISIBLE);
                            view.loadUrl(qUrl);
                        } catch (Exception e) {
                            Crashlytics.log("Error Loading DOCX : " + qUrl);
                            return false;
                        }
                        return true;
                    }

                    if ((qUrl.toLowerCase().endsWith("xlsx") || qUrl.toLowerCase().endsWith("xls"))) {
                        try {
                            qUrl = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(qUrl, "UTF-8");
                            backBtn.setVisibility(View.VISIBLE);
                            view.loadUrl(qUrl);
                        } catch (Exception e) {
                            Crashlytics.log("Error Loading XLSX : " + qUrl);
                            return false;
                        }
                        return true;
                    }

                    // Matches "zoom" anywhere in the URL, host or path. It tries Chrome first,
                    // then any handler for the link; if none exists, returning false lets the
                    // WebView load the link itself.
                    if (qUrl.toLowerCase().contains("zoom")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qUrl));
                        // NEW_TASK is needed because the intent is started from the application
                        // context rather than from the activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.android.chrome");
                        try {
                            getApplicationContext().startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // Chrome is probably not installed
                            // Try with the default browser
                            intent.setPackage(null);
                            try {
                                getApplicationContext().startActivity(intent);
                            } catch (ActivityNotFoundException noBrowser) {
                                // no browser at all: the page opens here
                                return false;
                            }
                        }
                        return true;
                    }

                    view.loadUrl(qUrl);
                    return true;
                }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }

                message += " The page can't be opened.";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }

        });

        // prefs here is the instance created above from this activity.
        if (isProtected) {
            if (isCredentialAvailable()) {
                String userName = prefs.getUsername();
                String password;
                String deviceID = prefs.getRegId();

                if ("teamsterslocal322".equalsIgnoreCase("aeu")) {
                    // indexOf > 0 requires the text to appear after position 0, which a full URL
                    // with a scheme satisfies.
                    if (url.indexOf("drive.google.com") > 0)
                        memberInfoFetch.execute((Void) null);

                } else if ("teamsterslocal322".equalsIgnoreCase("PIIERS")) {
                    String passwd;
                    String client;
                    if (title.equals("WSCFF Users")) {
                        client = "wscff";
                        passwd = prefs.getPassword();
                    } else {
                        client = "other";
                        passwd = StringUtils.getMD5(prefs.getPassword());
                    }
                    url = url + "?action=applogin&username=" + userName + "&password=" + passwd + "&client=" + client;

                } else if ("teamsterslocal322".equalsIgnoreCase("ibew8")) {
                    password = prefs.getPassword();
                    url = url + "&action=applogin&username=" + userName + "&password=" + password;

                } else if ("teamsterslocal322".equalsIgnoreCase("ibew465")) {
                    password = prefs.getPassword();
                    url = url + "&action=applogin&username=" + userName + "&password=" + password;

                } else if ("teamsterslocal322".equalsIgnoreCase("ibewlocal531")) {
                    // A URL containing "SID=" gets the stored SID appended right after it instead
                    // of the username and password.
                    if(url.contains("SID="))
                    {
                        String sid = prefs.getSID();
                        url = url + sid;
                    }
                    else {
                        password = prefs.getPassword();
                        url = url + "&action=applogin&username=" + userName.trim() + "&password=" + password + "&deviceID=" + deviceID;
                    }

                } else {
                    password = StringUtils.getMD5(prefs.getPassword());

                    // Here the login query is the first one on the URL, hence "?", and the screen
                    // is locked to landscape for that page.
                    if (url.indexOf("grievtrac") > 0)
                    {
                        url = url + "?action=applogin&username=" + userName + "&password=" + password + "&deviceID=" + deviceID;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    else
                    url = url + "&action=applogin&username=" + userName + "&password=" + password + "&deviceID=" + deviceID;

                }
                // A URL carrying deviceID also triggers setRegid, which requests the same URL in
                // the background before the WebView loads it.
                if (shouldScrapForPhone) {
                    scrapForPhone(url);
                } else {
                    if(url.contains("deviceID"))
                    {
                        authenticatedUrlforOneSignal = url;
                        setRegid.execute((Void) null);

                    }
                    webview.loadUrl(url);
                }
            } else {
                promptForCredentials();
            }
        } else {
            // Only these three spellings are matched here, unlike the case-insensitive link check
            // in shouldOverrideUrlLoading.
            if (url.endsWith("pdf") || url.endsWith("PDF") || url.endsWith("Pdf")) {
                try {
                    url = "https://drive.google.com/viewerng/viewer?url=" + URLEncoder.encode(url, "UTF-8");
                } catch (Exception e) {
                    Crashlytics.log("Error Loading PDF : " + url);
                    e.printStackTrace();
                }
            }
            if (url.endsWith("docx") || url.endsWith("Docx") || url.endsWith("doc")) {
                try {
                    url = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
                } catch (Exception e) {
                    Crashlytics.log("Error Loading PDF : " + url);
                    e.printStackTrace();
                }
            }
            webview.loadUrl(url);

            // Built-in zoom controls are turned on only for unprotected pages.
            webview.getSettings().setBuiltInZoomControls(true);
        }
    }

    /**
     * Answers the page's file inputs with a system chooser limited to openable images. The result
     * comes back through onActivityResult under INPUT_FILE_REQUEST_CODE.
     */
    private class RegistrationWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
        {
            // A callback still pending from an earlier chooser is answered with null first, so
            // that request is closed before the new one replaces it.
            if(mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");


            Intent[] intentArray;
            // An empty array adds no extra choices, such as a camera, beside the content picker.
            intentArray = new Intent[0];

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return  true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the file chooser are handled here while a callback is pending. A
        // cancelled pick or a missing data string passes null to the page.
        if(requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null ) {
            Uri[] results=  null;
            if(resultCode == RESULT_OK){
                if(data == null){
                    if(mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if(dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback is answered once and then cleared, so the next file input starts fresh.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode , resultCode, data);
        }
    }

    /**
     * Shows a non-cancelable username and password dialog; Cancel finishes the activity and OK
     * starts checkForAuthentication.
     */
    private void promptForCredentials() {
        AppPreferences prefs = new AppPreferences(this);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Members Only Area");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inputView = inflater.inflate(R.layout.dialog_credentials, null);
        builder.setView(inputView);

        EditText etUsername = inputView.findViewById(R.id.etUsername);
        EditText etPassword = inputView.findViewById(R.id.etPassword);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String deviceID = prefs.getRegId();
                // Spaces become %20 because the values are pasted into URL query strings; "john
                // smith" is sent as "john%20smith".
                String username = etUsername.getText().toString().replaceAll(" ", "%20");
                String password = etPassword.getText().toString().replaceAll(" ", "%20");
                checkForAuthentication(username, password, deviceID);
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
     * Builds the authenticated URL from credentials that have already passed
     * checkForAuthentication, then either scrapes it or loads it, the same way onCreate does with
     * stored credentials. In the final branch the plain password is hashed here, so callers pass
     * it unhashed.
     */
    private void tryLoadingUrl(String username, String password) {
        AppPreferences prefs = new AppPreferences(this);
        String qUrl;
        if ("teamsterslocal322".equalsIgnoreCase("PIIERS")) {
            String client;
            String title = getIntent().getExtras().getString("title");
            if (title.equals("WSCFF Users")) {
                client = "wscff";
            } else {
                client = "other";
                password = StringUtils.getMD5(password);
            }
            qUrl = url + "?action=applogin&username=" + username.trim() + "&password=" + password.trim() + "&client=" + client.trim();

        } else if ("teamsterslocal322".equalsIgnoreCase("ibew8")) {
            qUrl = url + "&action=applogin&username=" + username.trim() + "&password=" + password.trim();
        } else if ("teamsterslocal322".equalsIgnoreCase("ibew465")) {
            qUrl = url + "&action=applogin&username=" + username.trim() + "&password=" + password.trim();
        } else if ("teamsterslocal322".equalsIgnoreCase("ibewlocal531")) {
            if(url.contains("SID="))
            {
                qUrl = url + prefs.getSID();
            }
            else
                qUrl = url + "&action=applogin&username=" + username.trim() + "&password=" + password.trim();
        } else {
            password = StringUtils.getMD5(password);
            String deviceID = prefs.getRegId();
            qUrl = url + "&action=applogin&username=" + username.trim() + "&password=" + password.trim() + "&deviceID=" + deviceID;
        }
        if (shouldScrapForPhone) {
            scrapForPhone(qUrl);
        } else {
            if(qUrl.contains("deviceID"))
            {
                authenticatedUrlforOneSignal = qUrl;
                setRegid.execute((Void) null);
            }
            webview.loadUrl(qUrl);
        }
    }

    /**
     * Runs the login request on a worker thread. A null response posts 3. A response containing
     * both "errortext" and the incorrect-login marker posts 2. Anything else saves the credentials
     * and posts 1.
     */
    private void checkForAuthentication(final String username, final String password, final String deviceID) {
        pBar.setVisibility(View.VISIBLE);

        final AppPreferences prefs = new AppPreferences(this);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String qUrl = "";
                if ("teamsterslocal322".equalsIgnoreCase("PIIERS")) {

                    String title = getIntent().getExtras().getString("title");
                    if (title.equals("WSCFF Users")) {
                        qUrl = url + "?action=applogin&username=" + username.trim() + "&password=" + password.trim() + "&client=wscff";

                    } else {
                        qUrl = url + "?action=applogin&username=" + username + "&password=" + StringUtils.getMD5(password) + "&client=other";
                    }

                } else if ("teamsterslocal322".equalsIgnoreCase("ibew8")) {
                } else if ("teamsterslocal322".equalsIgnoreCase("ibew465")) {
                    qUrl = url + "&action=applogin&username=" + username.trim() + "&password=" + password.trim() + "&deviceID=" + deviceID;
                }else if ("teamsterslocal322".equalsIgnoreCase("ibewlocal531")) {
                    qUrl = url + "&action=applogin&username=" + username.trim() + "&password=" + password.trim() + "&deviceID=" + deviceID;
                    // SID login
                    String sidUrl = "https://www.local-chapter.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username=" + username.trim() + "&password=" + password.trim();
                    // For this branch the SID is requested in parallel through the one-shot
                    // sidFetch, which stores it in preferences for later "SID=" URLs.
                    sidFetch.execute(sidUrl);

                    if(url.contains("SID="))
                    {
                        qUrl = url + prefs.getSID();
                    }

                } else {
                    String md5 = StringUtils.getMD5(password);
                    qUrl = url + "&action=applogin&username=" + username.trim() + "&password=" + md5.trim() + "&deviceID=" + deviceID;
                }
                String result = NetUtils.executeGetRequest(qUrl);

                // When the screen configuration gives no marker text, a default is used; both
                // markers must appear with "errortext" for the login to count as rejected.
                String incorrectText = Screen.getIncorrectText();
                if (incorrectText.length() < 1) {
                    if ("teamsterslocal322".equalsIgnoreCase("dcsea") || "teamsterslocal322".equalsIgnoreCase("tcslea")) {
                        incorrectText = "Incorrect";
                    } else {
                        incorrectText = "<b>Incorrect";
                    }
                }
                if (result != null) {
                    if (result.contains("errortext") && result.contains(incorrectText)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        AppPreferences prefs = new AppPreferences(getApplicationContext());
                        // The credentials are stored exactly as typed, with the %20 substitution,
                        // and authenticationOK reads them back to build the page URL.
                        prefs.updateUsernamePassword(username, password);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }

            }
        };
        thread.start();
    }

    /**
     * Reads the credentials just saved by checkForAuthentication and loads the member page with
     * them.
     */
    private void authenticationOK() {
        AppPreferences prefs = new AppPreferences(this);
        String username = prefs.getUsername();
        String password = prefs.getPassword();
        tryLoadingUrl(username, password);
    }

    private void authenticationFailed() {
        Toast.makeText(WebViewActivity.this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        // After the first failure nbrAttempts is 1 and the dialog returns; after the second it is
        // 2, and the forgot-password page replaces url.
        nbrAttempts++;
        if (nbrAttempts > 1) {
            url = Screen.getForgotPasswordUrl();
            webview.loadUrl(url);
        } else {
            promptForCredentials();
        }
    }

    /**
     * A missing response does not count toward nbrAttempts, so the user can retry without reaching
     * the forgot-password page.
     */
    private void couldNotAuthenticate() {
        Toast.makeText(WebViewActivity.this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    private void startEmail(String url) {
        try {
            // ACTION_SENDTO with the mailto URI opens only mail apps. Any failure to start one,
            // including no app found, shows the toast.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Sorry, no email client found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected boolean hasData() {
        return true;
    }

    @Override
    protected void setupData(String result) {
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }

    /**
     * Steps back through the WebView history first and leaves the activity only when there is
     * none.
     */
    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches the page with Jsoup on a worker thread, takes the HTML of the first h1 and stores it
     * without its first four characters; "abcd1234" would be stored as "1234". A network error, a
     * page without h1 or text shorter than four characters raises an exception, which posts 200.
     */
    private void scrapForPhone(final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    org.jsoup.nodes.Document doc = Jsoup.connect(url).get();
                    Elements headings = doc.select("h1");
                    Element h1 = headings.get(0);
                    String txt = h1.html();
                    AppPreferences prefs = new AppPreferences(WebViewActivity.this);
                    prefs.setEmergencyContactNumber(txt.substring(4));
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(200);
                }
            }
        };
        thread.start();
    }

    /**
     * Reports RESULT_OK to the caller, which can then read the emergency contact number from
     * preferences.
     */
    private void phoneNumberScraped() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Takes a View, as a click handler does. Unlike onBackPressed, it finishes the activity
     * directly when the WebView has no history.
     */
    public void onBack(View view) {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    /**
     * Expects the text from memberInfoFetch, which starts with '|', so a match has an index of at
     * least 1. Without "executive" it shows a notice and loads the member main page with the
     * hashed login instead of the requested URL.
     */
    private void memberInfoFetched(String text) {
        text = text.toLowerCase();
        int pos1 = text.indexOf("executive");

        if (pos1 > 0) {
            webview.loadUrl(url);
        } else {
            Toast.makeText(WebViewActivity.this, "Sorry, Only Members of the Executive Board can access the Google Drive.", Toast.LENGTH_LONG).show();
            AppPreferences prefs = new AppPreferences(getApplicationContext());
            String username = prefs.getUsername();
            String password = prefs.getPassword();
            password = StringUtils.getMD5(password);
            String urlmsg = "http://www.members-portal.example/index_app.cfm/zone=/portal/member_main.cfm?action=applogin&username=" + username + "&password=" + password;
            webview.loadUrl(urlmsg);
        }
    }

    /**
     * Ties the chooser started in RegistrationWebChromeClient to its result in onActivityResult.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final String TAG = "WebViewActivity";
    /**
     * The pending file chooser callback; at most one is held, and it is cleared once answered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;

    /**
     * One-shot task that requests the given URL and stores the whole response body as the SID. Any
     * exception is ignored, leaving the previously stored SID in place.
     */
    private AsyncTask<String, Void, String> sidFetch = new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... url) {
            AppPreferences prefs = new AppPreferences(getApplicationContext());
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url[0]).build();
                okhttp3.Response response = client.newCall(request).execute();
                String sid = response.body().string();
                prefs.setSID(sid);
                WebViewActivity.this.getSupportActionBar().setSubtitle("SID: "+sid);
            } catch (Exception e) {
            }
            return null;
        }
    };

    /**
     * One-shot task that requests authenticatedUrlforOneSignal, closing the response without
     * reading it. It then links the stored registration ID to OneSignal as the external user ID,
     * only when that ID is not empty. A failure skips the OneSignal call and returns null.
     */
    private AsyncTask<Void, Void, String> setRegid = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(authenticatedUrlforOneSignal).build();
                client.newCall(request).execute().close();
                if(!regID.isEmpty())
                {
                    OneSignal.setExternalUserId(regID);
                }
            } catch (Exception e) {
                return null;
            }
            return authenticatedUrlforOneSignal;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    };
}
