/*
 * Hosts an in-app browser that shows a list of fixed start sites and loads typed URLs or search
 * terms in a WebView, then offers found media for streaming or download. Each resource the page
 * loads goes from the WebViewClient to VideoContentSearch, and its hits are added to videoList and
 * queues. The floating button, newDownload and getFileSize read the newest entry of downloads. On
 * pages whose URL contains facebook.com, injected JavaScript makes inline video elements call
 * getFBLink through the "FB" bridge, which opens the dialog built by FBDownloader. The WebView,
 * search box, tab list and popup are static fields set in onCreateView, so the static tab methods
 * act on the most recently built view.
 */
package com.mivatec.allvideosdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.allvideosdownloader.utils.iUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class BrowseFragment extends Fragment implements ItemClickListener {

    private static final String KEY_RECYCLER_STATE = "browse_recycler_state";
    /**
     * Request code sent with both the storage request and the phone-state request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 123;
    /**
     * Static so switchWindow and closeWindow can load pages without an instance; each onCreateView
     * reassigns it.
     */
    private static WebView webView;
    ProgressBar progressBar;
    /**
     * Set false by each loadUrl call here and true again in onPageFinished.
     */
    public Boolean WebviewLoaded = false;
    static PopupWindow popupWindow;
    FloatingActionButton fab;
    private static AutoCompleteTextView search;
    BottomNavigationView bottomNav;
    ImageView bookmarkThis;
    ImageView openBookmarks;
    ImageView openDownloadedVideos;
    private VideoList videoList;
    private DownloadQueues queues;
    private List<VideoItems> downloads;
    private LinearLayout bannerAd;
    private Button streamButton;
    private Button downloadButton;
    private Button cancelButton;
    private SSLSocketFactory defaultSSLSF;
    Dialog downloadDialog;
    /**
     * Static start address read from the "url" argument in onCreate; an empty value keeps the
     * start-site list. The floating button overwrites it with the newest detected link.
     */
    private static String URL = "";
    Dialog main_dialog;
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Media URL from the latest processVideo call. The dialog buttons read it when tapped, so a
     * newer call changes what an already open dialog streams or downloads.
     */
    String urlString;
    List<WebItems> websitesList;
    RecyclerView recyclerView;
    private static TextView numWindows;
    /**
     * Open tabs. switchWindow and closeWindow load each entry's getName() as the page URL.
     */
    private static List<WindowItems> windowsList;
    private static RecyclerView allWindows;
    ImageView searchImageView;
    ConstraintLayout homepage;
    Boolean result;
    /**
     * Set true when a tab is switched or closed, or when a search runs while tabs exist; reset in
     * onCreateView.
     */
    private static boolean newtab;
    /**
     * Reset to 0 in onCreateView and decremented in closeWindow.
     */
    private static  int totalWindows;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private static DownloadNotifier downloadNotifier;
    String fileN = null;

    /**
     * Reads the argument before super.onCreate. With no arguments bundle the start URL is cleared,
     * so the fragment opens on the start-site list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            URL = getArguments().getString("url");
        } else {
            URL = "";
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds views into fields (several static), wires every button, loads queues and the default
     * HTTPS factory, installs the WebView, and loads URL when one was passed. The order matters:
     * addList runs before the adapter is built and initWebView runs before startSearch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        // checkPermission returns false whenever it has just asked for a permission, because the
        // grant arrives later in the activity's callback. The folder is then not created on this
        // pass.
        result = checkPermission(view.getContext());
        Log.e("Folder", "folder" + (result));
        if (result == true) {
            checkFolder();
        }
        // Only warns; the view is still built and pages still try to load.
        if (!isConnectingToInternet(view.getContext())) {
            Toast.makeText(view.getContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
        }

        bannerAd = view.findViewById(R.id.banner_browse);
        new FacebookAds().loadBannerAd(getActivity(), bannerAd);

        search = view.findViewById(R.id.search);
        bottomNav = view.findViewById(R.id.bottom_navigation);
        // Built with the activity context; switchWindow dismisses it after a tab is chosen.
        popupWindow = new PopupWindow(getActivity());
        bookmarkThis = view.findViewById(R.id.bookmarkButton);
        openDownloadedVideos = view.findViewById(R.id.openDownloadedVideos);
        openBookmarks = view.findViewById(R.id.openBookmark);
        recyclerView = view.findViewById(R.id.recyclerView);
        webView = view.findViewById(R.id.webview1);
        fab = view.findViewById(R.id.fab);
        progressBar = view.findViewById(R.id.progressBar);
        searchImageView = view.findViewById(R.id.searchImageView);
        homepage = view.findViewById(R.id.home_page);
        websitesList = new ArrayList<>();
        // Tab state is static, so each new view starts it over.
        newtab = false;
        totalWindows = 0;
        // With all text selected on focus, a new query replaces the shown URL in one step.
        search.setSelectAllOnFocus(true);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a load; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = search.getText().toString();
                    startSearch(query);
                    return true;
                }
                return false;
            }
        });

        openDownloadedVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both shortcut buttons restart MainActivity with a "VideoFragment" extra whose
                // value differs per button.
                Intent intent = new Intent(getAvdApp(), MainActivity.class);
                intent.putExtra("VideoFragment", "Downloaded Videos");
                startActivity(intent);
            }
        });

        openBookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getAvdApp(), MainActivity.class);
                intent.putExtra("VideoFragment", "Bookmarks");
                startActivity(intent);
            }
        });

        // Inflated against the activity's content view only to get layout parameters. Because
        // attachToRoot is false, the list is not added to the screen here.
        allWindows = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.all_windows_popup, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        allWindows.setLayoutManager(new LinearLayoutManager(getActivity()));

        // onItemClick reads websitesList by adapter position, so the list must be filled before
        // the adapter is built and its order must match.
        addList();
        recyclerViewAdapter = new RecyclerViewAdapter(websitesList);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerViewAdapter.setClickListener(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);


        // Hidden on the start page; switchView shows it once a page opens.
        fab.hide();
        // Saved so each VideoContentSearch can restore the default HTTPS socket factory in
        // onFinishedInspectingURL.
        defaultSSLSF = HttpsURLConnection.getDefaultSSLSocketFactory();
        queues = DownloadQueues.load(getActivity());

        // The anonymous subclass only forwards addItem to VideoList.
        videoList = new VideoList(getActivity()) {
            @Override
            void addItem(String link, String name, String size, String type, String page, boolean chunked, String website) {
                super.addItem(link, name, size, type, page, chunked, website);
            }
        };
        windowsList = new ArrayList<>();
        downloads = new ArrayList<>();
        // Replaces the empty list made above with the list returned by queues. The floating
        // button, newDownload and getFileSize read its last element as the newest video.
        this.downloads = queues.getList();

        progressBar.setVisibility(View.GONE);

        // Settings and clients must be in place before a start URL is loaded.
        initWebView();
        if (URL != "") {
            startSearch(URL);
        }
        // Bookmarking is offered only while a page is showing; switchView toggles this.
        bookmarkThis.setVisibility(View.GONE);
        bookmarkThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Nav", "bookmark");
                Bookmark bookmark = new Bookmark();
                bookmark.icon = webView.getFavicon();
                bookmark.title = webView.getTitle();
                bookmark.url = webView.getUrl();
                new AddBookmarkDialog(getActivity(), bookmark).show();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers the most recently detected video. Its link becomes URL, and FBDownloader
                // opens the stream/download dialog with source "other". Nothing happens when no
                // video has been detected yet.
                new FacebookAds().loadInterstitialAd(getActivity());
                if (downloads.size() > 0) {
                    URL = downloads.get(downloads.size() - 1).link;
                    FBDownloader fbDownloader = new FBDownloader(getActivity());
                    fbDownloader.processVideo(URL, "other");
                }
            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure while starting the search is swallowed.
                try {
                    // A search made while tabs exist is flagged as a tab change.
                    if (windowsList.size() > 0) {
                        newtab = true;
                    }
                    String query = search.getText().toString();
                    startSearch(query);
                } catch (Exception exception) {

                }
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every event that is not ACTION_DOWN is reported as handled, so key-up events of
                // all keys stop here. Only a Back press on ACTION_DOWN is acted on.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back steps through the WebView history first. With no history left, it
                    // starts MainActivity instead of leaving the fragment.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        Log.d("webview", "canGoBack");
                    } else {
                        Log.d("webview", "canNotGoBack");
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }


    /**
     * Builds a MINI_KIND thumbnail from a local video file path. Returns null when ThumbnailUtils
     * cannot decode the file or throws.
     */
    private Bitmap getBitmapfromUrl(String filePath) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            Log.e("TAG", "mybitmap= " + bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public void startSearch(String query) {
        search.clearFocus();
        // switchView runs before the load, so its button check sees the text still in the box,
        // which is the typed query.
        switchView(true);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the search box's window token.
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        if (iUtils.checkURL(query)) {
            if (!query.startsWith("http://") && !query.startsWith("https://")) {
                query = "http://" + query;
            }
            webView.loadUrl(query);
            WebviewLoaded = false;
            // loadUrl is asynchronous, so getUrl may still return the previous page at this point.
            // onPageStarted later writes the loading URL into the box.
            search.setText(webView.getUrl());
        } else {
            query = String.format("https://www.google.com/search?q=%1$s", android.net.Uri.encode(query));
            webView.loadUrl(query);
            WebviewLoaded = false;
            search.setText(webView.getUrl());
        }
        // Settings and a fresh WebViewClient are installed again on every search.
        initWebView();
    }

    /**
     * true shows the WebView and the page controls. false returns to the start-site list, stops
     * the load and switches the WebView to about:blank so the old page is no longer loaded.
     */
    public void switchView(Boolean val) {
        try {
            if (val) {
                webView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                bookmarkThis.setVisibility(View.VISIBLE);
                openBookmarks.setVisibility(View.GONE);
                homepage.setVisibility(View.GONE);
                // The download button is hidden when the box text contains youtube or facebook,
                // and shown for any other address.
                if (search.getText() != null && (search.getText().toString().contains("youtube") | search.getText().toString().contains("facebook"))) {
                    fab.hide();
                } else {
                    fab.show();
                }
            } else {
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                webView.stopLoading();
                webView.loadUrl("about:blank");
                search.setText("");
                bookmarkThis.setVisibility(View.GONE);
                openBookmarks.setVisibility(View.VISIBLE);
                homepage.setVisibility(View.VISIBLE);
                fab.hide();
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JavaScript must stay on for the injected javascript: URLs and the "FB" bridge. File URLs may
     * not read other origins, while plain file access stays enabled.
     */
    public void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        // Exposes this fragment to page script as window.FB; the injected handlers call its
        // getFBLink.
        webView.addJavascriptInterface(this, "FB");
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Defers to the default, which returns false, so links open inside this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Keeps the search box in step with every navigation, including redirects and link
            // taps, and shows the progress bar.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                search.setText(url);
                if (url.contains("youtube")) {
                    fab.hide();
                }
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            // Marks the page as loaded. On facebook.com it then rewrites each inline-video
            // element: the data-sigil is removed so the element is not processed twice, and an
            // onClick is added that passes the src field of its data-store JSON to FB.getFBLink.
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                WebviewLoaded = true;
                if (url.contains("facebook.com")) {
                    view.loadUrl("javascript:(function() { var el = document.querySelectorAll('div[data-sigil]');" +
                        "for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;" +
                        "if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;" +
                        "var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FB.getFBLink(\"'+jsonData['src']+'\");');}}})()");
                }
                super.onPageFinished(view, url);
            }

            // Runs for every subresource the page requests. On facebook.com the rewrite script is
            // injected again, this time passing videoID as well. Because handled elements lose
            // their sigil, each run only catches newly added elements. Every other resource URL
            // goes to VideoContentSearch for media checks.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains("facebook.com")) {
                    Log.e("getFBLink", url);
                    view.loadUrl("javascript:(function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;console.log(i);var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FB.getFBLink(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");
                    view.loadUrl("javascript:( window.onload=prepareVideo;)()");
                } else {
                    // The current page's title and URL go along with the resource URL, with the
                    // page URL passed as the referrer.
                    String pageTitle = view.getTitle();
                    String referrer = view.getUrl();
                    new VideoContentSearch(getActivity(), url, referrer, pageTitle) {
                        @Override
                        public void onStartInspectingURL() {
                            // Inspection runs with the default certificate checks.
                        }

                        @Override
                        public void onFinishedInspectingURL(boolean finished) {
                            // Restores the default HTTPS socket factory saved in onCreateView, so
                            // later HTTPS connections use it.
                            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSF);
                        }

                        @Override
                        public void onVideoFound(String link, String name, String size, String type, String page, boolean chunked, String website) {
                            // Each hit goes to both videoList and queues; the null checks cover a
                            // callback arriving while either one is unset.
                            if (videoList != null) {
                                videoList.addItem(link, name, size, type, page, chunked, website);
                            }
                            if (queues != null) {
                                queues.add(link, name, size, type, page, chunked, website);
                            }
                        }
                    }.start();
                }
            }

        });

        // Cookies are accepted for every page. On releases below Lollipop, CookieSyncManager needs
        // createInstance before getInstance.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getActivity());
        }
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Fills websitesList with nine fixed start sites, each with an icon, a display name and a
     * start URL. The order here is the position that onItemClick receives.
     */
    private void addList() {
        WebItems webItems = new WebItems();
        webItems.setImage(R.drawable.facebook);
        webItems.setName("Facebook");
        webItems.setUrl("https://www.facebook.com");
        websitesList.add(webItems);

        webItems = new WebItems();
        webItems.setImage(R.drawable.instagram);
        webItems.setName("Instagram");
        webItems.setUrl("https://www.instagram.com");
        websitesList.add(webItems);

        webItems = new WebItems();
        webItems.setImage(R.drawable.dailymotion);
        webItems.setName("Dailymotion");
        webItems.setUrl("https://www.dailymotion.com");
        websitesList.add(webItems);

        webItems = new WebItems();
        webItems.setImage(R.drawable.whatsapp);
        webItems.setName("Whatsapp");
        webItems.setUrl("https://www.whatsapp.com");
        websitesList.add(webItems);

        webItems = new WebItems();
        webItems.setImage(R.drawable.vk);
        webItems.setName("Vk");
        webItems.setUrl("https://vk.com/search?c%5Bper_page%5D=40&c%5Bsection%5D=video&c%5Bsort%5D=2");
        websitesList.add(webItems);

        webItems = new WebItems();
        webItems.setImage(R.drawable.veoh);
        webItems.setName("Veoh");
        webItems.setUrl("https://www.veoh.com/");
        websitesList.add(webItems);

        webItems = new WebItems();
        webItems.setImage(R.drawable.tumblr);
        webItems.setName("Tumblr");
        webItems.setUrl("https://www.tumblr.com/");
        websitesList.add(webItems);

        webItems = new WebItems();
        webItems.setImage(R.drawable.fc2);
        webItems.setName("FC2");
        webItems.setUrl("https://fc2.com/");
        websitesList.add(webItems);

        webItems = new WebItems();
        webItems.setImage(R.drawable.youku);
        webItems.setName("Youku");
        webItems.setUrl("https://www.youku.com/");
        websitesList.add(webItems);
    }

    /**
     * The entry named Whatsapp opens its own activity. Other entries load their URL in the
     * WebView, and the Facebook entry shows the help screen first.
     */
    @Override
    public void onItemClick(View view, int position) {
        WebItems webItems = websitesList.get(position);
        if (webItems.getName() == "Whatsapp") {
            startActivity(new Intent(getActivity(), WhatsappActivity.class));
        } else if (webItems.getName() == "Youtube") {
            fab.hide();
            search.setText(webItems.getUrl());
            webView.loadUrl(webItems.getUrl());
            WebviewLoaded = false;
            webView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (webItems.getName() == "Facebook") {
                showFbHelp();
            }
            search.setText(webItems.getUrl());
            webView.loadUrl(webItems.getUrl());
            WebviewLoaded = false;
            switchView(true);
        }
    }

    /**
     * Opened on top of the browser when the Facebook start site is chosen.
     */
    private void showFbHelp() {
        startActivity(new Intent(getAvdApp(), FbHelpActivity.class));
    }

    /**
     * Builds "Windows[n]" with n bold and coloured. "Windows[" is 8 characters long, so for num 12
     * both spans cover indices 8 to 10, the two digits. The text is posted to the main looper, so
     * any thread may call this.
     */
    public static void updateNumWindows(int num) {
        String s1 = "Windows[" + num + "]";
        SpannableStringBuilder str1 = new SpannableStringBuilder(s1);
        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(AvdApp.getInstance().getApplicationContext().getResources().getColor(R.color.primaryColor));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        str1.setSpan(fcsBlue, 8, String.valueOf(num).length() + 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str1.setSpan(bss, 8, String.valueOf(num).length() + 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                numWindows.setText(str1);
            }
        });
    }

    /**
     * Loads the tab at position only when more than one tab is open. The popup is dismissed in
     * every case.
     */
    public static void switchWindow(int position) {
        if (windowsList.size() > 1) {
            WindowItems windowItems = windowsList.get(position);
            if (windowItems.getName() != null) {
                search.setText(windowItems.getName());
                newtab = true;
                if (!(webView.getUrl()).contains(windowItems.getName())) {
                    Log.e("taburl", "new url" + windowItems.getName());
                    Log.e("taburl", "web view url" + webView.getUrl());
                    webView.loadUrl(windowItems.getName());
                }
                allWindows.getAdapter().notifyDataSetChanged();
            }
        }
        popupWindow.dismiss();
    }

    /**
     * Closing is refused while only one tab is open. After removal the tab before the closed one
     * is loaded, and closing the first tab loads the entry now at index 1. For example, with tabs
     * [A,B,C,D], closing index 2 leaves [A,B,D] and loads B, while closing index 0 leaves [B,C,D]
     * and loads C. With two tabs, closing the first loads nothing.
     */
    public static void closeWindow(int position) {
        if (windowsList.size() > 1) {
            windowsList.remove(position);
            totalWindows--;
            updateNumWindows(windowsList.size());
            allWindows.getAdapter().notifyDataSetChanged();
            newtab = true;
            if (position > 0) {
                webView.loadUrl(windowsList.get(position - 1).getName());
                search.setText(windowsList.get(position - 1).getName());
            } else if (position == 0 && windowsList.size() > 1) {
                webView.loadUrl(windowsList.get(position + 1).getName());
                search.setText(windowsList.get(position + 1).getName());
            }
        }
    }

    /**
     * Feeds load progress to progressBar and handles fullscreen video by laying the page's custom
     * view over the whole decor view. Its fields hold what onHideCustomView must restore.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {
        }

        /**
         * Progress from 0 to 100 goes straight to progressBar, which the WebViewClient shows and
         * hides for each load.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // The overlay poster is supplied only while a fullscreen view is showing; otherwise
            // null leaves the WebView's own default.
            return mCustomView == null ? null : BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.facebook_inline_video_overlay);
        }

        /**
         * Reverses onShowCustomView: removes the view, restores the saved system UI flags and
         * orientation, then reports through the saved callback. It must only run after a show,
         * because it calls that callback.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // A second show request while one view is already up closes the current view instead
            // of stacking another.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // Saved before anything changes, so onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Immersive flags hide the status and navigation bars while keeping the layout stable.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);

        }
    }

    /**
     * Looks only at the active network. A null network gives false.
     */
    public static boolean isConnectingToInternet(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Returns true only when both write-storage and phone-state permissions are granted. Otherwise
     * it requests the first missing one, with a rationale dialog when the system asks for one, and
     * returns false at once because the answer arrives later in the activity's callback. The
     * context must be an Activity, since it is cast for the requests.
     */
    public boolean checkPermission(Context context) {
        Log.e("Folder", "checkPermission");
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Permission necessary");
                builder.setMessage("Write Storage permission is necessary to Download Images and Videos!!!");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
            return false;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Permission necessary");
                builder.setMessage("Write Storage permission is necessary to Download Images and Videos!!!");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
            return false;
        } else {
            return true;
        }
    }

    public void checkFolder() {
        String folderName = "All Videos Downloader";
        // The folder sits directly under the external storage root. mkdir creates only the last
        // path level, and its outcome is only logged.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName + "/";
        File dir = new File(path);
        boolean isDirectoryCreated = dir.exists();
        if (!isDirectoryCreated) {
            isDirectoryCreated = dir.mkdir();
            Log.d("Folder", "Creating Folder");
        }
        if (isDirectoryCreated) {
            Log.d("Folder", "Already Created");
        }
    }

    /**
     * For source "fb", the given link is queued under a random name such as "Downloder_" plus the
     * first ten characters of a UUID (eight hex digits, a hyphen and one more digit), with size
     * "0" and type mp4. Any other source takes all extras from the newest entry of downloads and
     * does nothing when that list is empty.
     */
    public void newDownload(Context context, String link, String source) throws IOException {
        Intent service = new Intent(context, DownloadManager.class);
        if (source == "fb") {
            String fileName = "Downloder_" + (UUID.randomUUID().toString().substring(0, 10));
            service.putExtra("link", link);
            service.putExtra("chunked", false);
            service.putExtra("size", "0");
            service.putExtra("name", fileName);
            service.putExtra("type", "mp4");
            service.putExtra("page", "www.facebook.com");
            service.putExtra("website", "www.facebook.com");
            service.putExtra("source", "fb");
            context.startService(service);
        } else {
            if ((this.downloads).size() > 0) {
                VideoItems video = this.downloads.get(this.downloads.size() - 1);
                service.putExtra("link", video.link);
                service.putExtra("chunked", video.chunked);
                service.putExtra("size", video.size);
                service.putExtra("name", video.name);
                service.putExtra("type", video.type);
                service.putExtra("page", video.page);
                service.putExtra("website", video.website);
                service.putExtra("source", "other");
                context.startService(service);
            }
        }
    }

    /**
     * Opens a GET connection on a worker thread, because network I/O on the main thread is
     * rejected, while the caller waits on join until it ends. The result is the Content-Length on
     * API 24 and later, which is -1 when the server sends none, and stays 0 on older releases or
     * after an I/O failure. When downloads has entries, the thread also starts DownloadManager for
     * Url with that size and the newest entry's name, type, page and website.
     */
    public long getFileSize(final String Url) throws MalformedURLException {
        final URL url = new URL(Url);
        // One-element arrays let the worker thread write values that this method reads after join.
        final Long[] fileSize = new Long[1];
        final String[] extension = {""};
        fileSize[0] = 0L;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        fileSize[0] = conn.getContentLengthLong();
                    }
                    Log.e("filelength", "file_size try = " + String.valueOf(fileSize[0]));
                    if (downloads.isEmpty()) {
                        return;
                    }
                    VideoItems video = downloads.get(downloads.size() - 1);
                    Log.e("filelength", "website = " + video.website);
                    Intent service = new Intent(getAvdApp(), DownloadManager.class);
                    service.putExtra("link", Url);
                    service.putExtra("chunked", false);
                    service.putExtra("size", String.valueOf(fileSize[0]));
                    service.putExtra("name", video.name);
                    service.putExtra("type", video.type);
                    service.putExtra("page", video.page);
                    service.putExtra("website", video.website);
                    getAvdApp().startService(service);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.e("filelength", "return " + fileSize[0]);
        return fileSize[0];
    }

    /**
     * Valid only while the fragment is attached, because getActivity() returns null otherwise.
     */
    private AvdApp getAvdApp() {
        return (AvdApp) getActivity().getApplication();
    }

    /**
     * Shows the stream/download dialog for one media URL. The floating button builds it with
     * source "other", and getFBLink builds it with source "fb".
     */
    public class FBDownloader {
        Context mContext;

        FBDownloader(Context c) {
            mContext = c;
        }

        /**
         * Page script calls interface methods off the UI thread, so the dialog is built inside
         * runOnUiThread.
         */
        @JavascriptInterface
        public void processVideo(final String urlString,  final String source) {
            Log.e("WEBVIEWJS", "RUN");
            Log.e("WEBVIEWJS", urlString);
            // Stored on the fragment so the button handlers below read it when tapped.
            BrowseFragment.this.urlString = urlString;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.dialogue_download, null);
                    main_dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
                    main_dialog.setContentView(menuView);

                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(main_dialog.getWindow().getAttributes());
                    // The dialog spans the full screen width and 65% of the height, for example
                    // 1300 px on a 2000 px tall display.
                    params.width = getResources().getDisplayMetrics().widthPixels;
                    params.height = (int) (getResources().getDisplayMetrics().heightPixels * .65);

                    main_dialog.getWindow().setAttributes(params);
                    streamButton = menuView.findViewById(R.id.streamButton);
                    downloadButton = menuView.findViewById(R.id.downloadButton);
                    cancelButton = menuView.findViewById(R.id.cancelButton);
                    main_dialog.setCancelable(true);
                    // Back can close the dialog, but a tap outside it cannot.
                    main_dialog.setCanceledOnTouchOutside(false);
                    main_dialog.show();
                    streamButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(getActivity(), "Streaming", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getActivity(), FBVideoPlayerActivity.class);
                            intent.putExtra("video_url", BrowseFragment.this.urlString);
                            startActivity(intent);
                            main_dialog.dismiss();
                        }
                    });

                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When a permission is missing, the request is made and the dialog
                            // stays open, so the user can tap again after granting.
                            if(!checkPermission(getActivity()))
                                return;
                            Toast.makeText(getActivity(), "Downloading", Toast.LENGTH_SHORT).show();
                            try {
                                // source picks the newDownload branch: "fb" uses this URL, and any
                                // other value uses the newest queued video.
                                newDownload(getActivity(), BrowseFragment.this.urlString, source);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            main_dialog.dismiss();
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            main_dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Entry point for the injected tap handlers on facebook.com pages. videoId is not used, and
     * the link is always offered with source "fb".
     */
    @JavascriptInterface
    public void getFBLink(String videoFile, String videoId) {
        FBDownloader fbDownloader = new FBDownloader(getActivity());
        fbDownloader.processVideo(videoFile,"fb");
    }

    /**
     * These lifecycle overrides only call through to Fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
