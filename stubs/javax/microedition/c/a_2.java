// Stand-in for the J2ME-on-Android runtime's Activity (obfuscated name a_2), which this project
// does not ship. It shows the MIDlet's canvas in a View, picks the game build that fits the
// screen, starts its MIDlet, runs the frame clock on the main looper and hands touch, keys, pause
// and resume on.
package javax.microedition.c;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android.wrapper.GameLauncher;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.c;

public class a_2 extends Activity
{
    /** Milliseconds between two frames. */
    public static final int FRAME_MS = 33;
    /** The builds of the game, by screen size; the first one the resolution names is started. */
    static final String[] BUILDS = { "320x240", "480x320", "800x480" };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GameView view;
    private Bitmap frame;
    private c canvas;
    private boolean paused = true;

    private final Runnable frameTask = new Runnable()
    {
        public void run()
        {
            if (paused)
                return;
            step();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        e.atW = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        DeviceInfo.resolution = GameLauncher.screenWidth + "x" + GameLauncher.screenHeight;
        c.setScreenSize(GameLauncher.screenWidth, GameLauncher.screenHeight);
        // The system properties a J2ME runtime gives its MIDlets.
        System.setProperty("microedition.platform", Build.MANUFACTURER + " " + Build.MODEL);
        System.setProperty("microedition.device", Build.MODEL);
        System.setProperty("microedition.configuration", "CLDC-1.1");
        System.setProperty("microedition.profiles", "MIDP-2.0");
        System.setProperty("microedition.encoding", "UTF-8");
        System.setProperty("microedition.locale", java.util.Locale.getDefault().toLanguageTag());
        frame = Bitmap.createBitmap(GameLauncher.screenWidth, GameLauncher.screenHeight, Bitmap.Config.ARGB_8888);
        FrameLayout root = new FrameLayout(this);
        view = new GameView(this);
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        DeviceInfo.attach(this, root);
        e.atV = createMidlet();
    }

    /** The MIDlet of the build that fits the screen; its class is named by the manifest's "midlet" meta-data. */
    e createMidlet()
    {
        try
        {
            String build = null;
            for (String size : BUILDS)
                if (build == null && DeviceInfo.resolution.indexOf(size) != -1)
                    build = "S" + size;
            Bundle meta = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            String name = String.format(meta.getString("midlet"), build);
            return (e) Class.forName(name).newInstance();
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("no MIDlet for " + DeviceInfo.resolution, ex);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        e.atV.startApp();
        paused = false;
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        pauseRuntime();
    }

    /** Stops the frame clock and tells the canvas and the MIDlet. */
    public void pauseRuntime()
    {
        if (paused)
            return;
        paused = true;
        handler.removeCallbacks(frameTask);
        if (canvas != null)
            canvas.hideNotify();
        e.atV.pauseApp();
    }

    @Override
    protected void onDestroy()
    {
        paused = true;
        handler.removeCallbacks(frameTask);
        if (e.atV != null && !isChangingConfigurations())
            e.atV.destroyApp(true);
        super.onDestroy();
    }

    /** Makes the canvas the one shown and driven by the frame clock. */
    public void show(c next)
    {
        canvas = next;
        canvas.showNotify();
        canvas.repaint();
    }

    /** One frame: the canvas's own work, then a paint into the frame bitmap, shown by the view. */
    public void step()
    {
        if (canvas == null)
            return;
        canvas.tick();
        if (canvas.takeRepaint())
        {
            canvas.paint(new Graphics(new Canvas(frame)));
            view.invalidate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        int code = midpKey(keyCode);
        if (code == 0 || canvas == null)
            return super.onKeyDown(keyCode, event);
        if (event.getRepeatCount() == 0)
            canvas.keyPressed(code);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        int code = midpKey(keyCode);
        if (code == 0 || canvas == null)
            return super.onKeyUp(keyCode, event);
        canvas.keyReleased(code);
        return true;
    }

    /** The MIDP key code for an Android key code, 0 for keys the game does not take. */
    static int midpKey(int keyCode)
    {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            return c.getBackKeyCode();
        case KeyEvent.KEYCODE_MENU:
            return c.getMenuKeyCode();
        case KeyEvent.KEYCODE_STAR:
            return '*';
        case KeyEvent.KEYCODE_POUND:
            return '#';
        case KeyEvent.KEYCODE_DPAD_UP:
            return -1;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return -2;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return -3;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return -4;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            return -5;
        default:
            return 0;
        }
    }

    /** Shows the frame bitmap scaled to the view, and turns touches into pointer events in game coordinates. */
    final class GameView extends View
    {
        private final Rect source = new Rect();
        private final Rect target = new Rect();

        GameView(Context context)
        {
            super(context);
            setFocusable(true);
        }

        @Override
        protected void onDraw(Canvas screen)
        {
            source.set(0, 0, frame.getWidth(), frame.getHeight());
            target.set(0, 0, getWidth(), getHeight());
            screen.drawBitmap(frame, source, target, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (canvas == null || getWidth() == 0 || getHeight() == 0)
                return false;
            int x = (int) (event.getX() * frame.getWidth() / getWidth());
            int y = (int) (event.getY() * frame.getHeight() / getHeight());
            switch (event.getActionMasked())
            {
            case MotionEvent.ACTION_DOWN:
                canvas.pointerPressed(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                canvas.pointerDragged(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                canvas.pointerReleased(x, y);
                break;
            default:
                return false;
            }
            return true;
        }
    }
}
