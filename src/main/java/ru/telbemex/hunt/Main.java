/*
 * Starts the game. It builds the Screen, wrapped in a layout with an ad banner unless a marker
 * file says otherwise, derives game constants from the display size, creates every game module and
 * publishes itself in the static inst that modules read when they are constructed. Startup makes
 * the resource module current on the screen thread and then initialises it. It also keeps a count
 * of continues, part stored as an int in the private file "hunt.ad" and part held in memory,
 * provides the shared random helper, and on finish, which pause triggers, ends the session, stops
 * the screen thread and drops module references.
 */
package ru.telbemex.hunt;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Random;

import ru.telbemex.crazyhunterlite.R;

import alriren.gfx.Screen;
import alriren.gfx.Tools;
import alriren.tools.Log;
import alriren.telbemex.zone.Presence;

public class Main extends Activity {
    public static final boolean IS_LITE = false;

    boolean finished = false;
    /**
     * True when the layout with the ad banner was built, false when the bare screen is shown.
     */
    boolean ofs = false;
    protected View vScreen;

    public int dwidth;
    public int dheight;
    /**
     * Continues held only in memory; decContinueCount spends these only after the stored ones run
     * out.
     */
    public int continueCount = 0;
    /**
     * Seeded in onCreate; rnd throws a NullPointerException if called before that.
     */
    public static Random r;

    public ContinueScr cs;
    public Inventory inv;
    public Information info;
    public GameAudio audio;
    public GameMenu menu;
    public GamePlay game;
    public Items items;
    public GameInterface gface;
    public Navigation nav;
    public GameConstant consts;
    public GameLocation map;
    public Loader loader;
    public GameRes res;
    public Statistics stat;
    public Garbage garb;
    public Clouds clds;
    public InMenu im;
    public Timer tt;
    public Blood blood;
    public FindWay findway;

    public static Main inst = null;
    public static Screen screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        r = new Random(System.currentTimeMillis());
        // Set before any module is created, because module field initialisers read Main.inst.
        Main.inst = this;
        Display d = getWindowManager().getDefaultDisplay();
        Tools.fullScreen(this);
        // Creates the static screen before the modules, which reach it through Main.screen.
        createScreen();
        dwidth = d.getWidth();
        dheight = d.getHeight();
        // Display-based sizes are computed before the modules are built, so the modules can read
        // them.
        consts = new GameConstant(dwidth, dheight);
        res = GameRes.getInstance();
        Presence.initErrorHandling(this);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("locale", this.getResources().getConfiguration().locale.getLanguage().toLowerCase());
        Presence.beginSession(this, data);
        info = new Information();
        audio = new GameAudio();
        menu = new GameMenu();
        game = new GamePlay();
        items = new Items();
        gface = new GameInterface();
        map = new GameLocation();
        nav = new Navigation();
        loader = new Loader();
        stat = new Statistics();
        // Garbage and Clouds receive the map, so the map must be created before them, as it is
        // here.
        garb = new Garbage(map);
        clds = new Clouds(map);
        im = new InMenu();
        tt = new Timer();
        blood = new Blood();
        findway = new FindWay();
        cs = new ContinueScr();

        // The resource module becomes the current module first and is then initialised.
        screen.getThread().setCurrentModule(res);
        res.Init();
    }

    public final int getContinueCountLite() {
        int cou = 0;
        // If the file is missing or unreadable, the error is logged and the count is 0.
        try (FileInputStream fis = openFileInput("hunt.ad")) {
            DataInputStream dis = new DataInputStream(fis);
            cou = dis.readInt();
        } catch (Throwable th) {
            Log.it(th, true);
        }
        return cou;
    }

    public final int getContinueCount() {
        // The total is the stored count plus the in-memory count.
        return getContinueCountLite() + continueCount;
    }

    public final void incContinueCount() {
        // Reads the stored count and overwrites the file with one more; for example 2 becomes 3.
        // If reading fails the base is 0, so 1 is written.
        int cou = getContinueCountLite();
        try (FileOutputStream fos = openFileOutput("hunt.ad", MODE_PRIVATE)) {
            DataOutputStream dos = new DataOutputStream(fos);

            cou++;
            dos.writeInt(cou);
            fos.flush();
        } catch (Throwable th) {
            Log.it(th, true);
        }
    }

    public final void decContinueCount() {
        // Stored continues are spent first; only when the file holds 0 is the in-memory count
        // lowered, and with both at 0 nothing changes.
        int cou = getContinueCountLite();
        if (cou > 0) {
            try (FileOutputStream fos = openFileOutput("hunt.ad", MODE_PRIVATE)) {
                DataOutputStream dos = new DataOutputStream(fos);

                cou--;
                dos.writeInt(cou);
                fos.flush();
            } catch (Throwable th) {
                Log.it(th, true);
            }
        } else if (continueCount > 0) {
            continueCount--;
        }
    }

    public final void createScreen() {
        screen = new Screen(this, Screen.ORIENTATION_PORTRAIT);

        // the "g" marker file is left after an ad click and turns the ad off once
        String[] gf = fileList();
        boolean makeAd = true;
        for (String s : gf) {
            if (s.equals("g")) {
                makeAd = false;
                deleteFile("g");
                break;
            }
        }

        if (makeAd) {
            ofs = true;

            // The ad branch inflates a layout and puts the game screen into its frame so the
            // banner can sit in the outer layout.
            vScreen = getLayoutInflater().inflate(R.layout.main, null);
            FrameLayout fLayout = (FrameLayout) vScreen.findViewById(R.id.rlMScreen);
            FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            fLayout.addView(screen, rllp);

            setContentView(vScreen);

            // Get an Ad View with a particular size and ad unit ID.
            String adMobId = "YOUR_ADMOB_PUBLISHER_ID";
            try {
                PackageManager manager = getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(
                        getPackageName(), PackageManager.GET_META_DATA);
                // The manifest meta-data value replaces the default when the package info is
                // found.
                adMobId = info.metaData.getString("ADMOB_PUBLISHER_ID");
                Log.it("Publisher ID read from AndroidManifest.xml is "
                        + adMobId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final AdView adView = new AdView(this, AdSize.BANNER, adMobId);

            // Create an ad request.
            AdRequest adRequest = new AdRequest();
            RelativeLayout layout = (RelativeLayout) vScreen
                    .findViewById(R.id.mainLayout);

            adView.setAdListener(new AdListener() {
                public void onReceiveAd(Ad arg0) {
                    // Once an ad arrives, the game field is shortened by the banner height so the
                    // field ends above the banner.
                    GameConstant.GameFieldHeight = GameConstant.ScreenHeight
                            - AdSize.BANNER.getHeight();
                }

                public void onPresentScreen(Ad arg0) {
                }

                // An ad click writes the "g" marker so the next launch skips the ad, and grants
                // one stored continue; exceptions are ignored.
                public void onLeaveApplication(Ad arg0) {
                    try {
                        Presence.bannerClick();
                        FileOutputStream fos = openFileOutput("g",
                                MODE_PRIVATE);
                        OutputStreamWriter osr = new OutputStreamWriter(fos,
                                "Utf-8");
                        osr.write("+");
                        osr.close();
                        incContinueCount();
                        Log.it("-- Ad is clicked --");
                    } catch (Exception e) {
                    }
                }

                public void onFailedToReceiveAd(Ad arg0,
                                                AdRequest.ErrorCode arg1) {
                }

                public void onDismissScreen(Ad arg0) {
                }
            });

            // Add the AdView to the view hierarchy.
            layout.addView(adView);

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        } else {
            // Without an ad, the screen itself becomes the content view.
            vScreen = screen;
            ofs = false;
        }
        setContentView(vScreen);

        screen.setKeepScreenOn(true);
        screen.setFocusable(true);
        screen.setFocusableInTouchMode(true);
        // Focus lets key and touch events reach the screen; the screen thread runs at 25 frames
        // per second.
        screen.requestFocus();
        screen.getThread().setFps(25);
    }

    public static int rnd(int count) {
        // Gives a value in 0..count-1; for example, nextInt() = -17 with count 5 gives -17 % 5 =
        // -2, then 2.
        return Math.abs(r.nextInt() % count);
    }

    @Override
    public final void finish() {
        try {
            // The finished flag makes the teardown run only once, even when finish is called
            // again.
            if (!finished) {
                Presence.endSession(this);
                // The thread is stopped and its module cleared before the module references are
                // dropped.
                screen.getThread().setRunning(false);
                screen.getThread().setCurrentModule(null);
                info = null;
                game = null;
                menu = null;
                audio = null;
                items = null;
                gface = null;
                nav = null;
                consts = null;
                map = null;
                loader = null;
                garb = null;
                stat = null;
                clds = null;
                im = null;
                tt = null;
                blood = null;
                inv = null;
                Inventory.inst = null;

                GameRes.getInstance().Done();

                finished = true;
                Log.it("App is finished");
                System.gc();
            }

            // super.finish runs on every call, and any throwable is swallowed.
            super.finish();
        } catch (Throwable th) {
        }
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
    }

    @Override
    protected void onPause() {
        // Pausing finishes the activity, so leaving the app tears the game down instead of keeping
        // it in the background.
        finish();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        Log.it("Main key down");
        // The high-score form is no Screen, so its keys come here, not to the form's key listener.
        if (res != null && res.hiScoresShow && res.oklHighscore.onKey(res.vHiscore, keyCode, msg))
            return true;
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return super.onKeyUp(keyCode, msg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
