// Stand-in for the J2ME-on-Android runtime's Canvas (obfuscated name c), which this project does
// not ship: the screen a MIDlet shows, with the runtime's static display settings. The runtime's
// Activity (javax.microedition.c.a_2) runs its frame clock: tick(), then paint() into the frame.
package javax.microedition.lcdui;

public abstract class c
{
    static float scaleX = 1.0F;
    static float scaleY = 1.0F;
    static boolean optionU;
    static boolean optionW;
    /** Key code reported for the back key (the MIDP right soft key, -7, by default). */
    static int backKeyCode = -7;
    /** Key code reported for the menu key. */
    static int menuKeyCode = -6;

    public static void setScale(float x, float y)
    {
        scaleX = x;
        scaleY = y;
    }

    public static void U(boolean value)
    {
        optionU = value;
    }

    public static void W(boolean value)
    {
        optionW = value;
    }

    public static void fZ(int code)
    {
        backKeyCode = code;
    }

    public static void ga(int code)
    {
        menuKeyCode = code;
    }

    public static int getBackKeyCode()
    {
        return backKeyCode;
    }

    public static int getMenuKeyCode()
    {
        return menuKeyCode;
    }

    /** Size of the screen the game draws, set by the runtime before the MIDlet starts. */
    static int width;
    static int height;
    boolean repaintRequested = true;

    public static void setScreenSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void repaint()
    {
        repaintRequested = true;
    }

    /** Takes the pending repaint request, if any. */
    public boolean takeRepaint()
    {
        boolean requested = repaintRequested;
        repaintRequested = false;
        return requested;
    }

    /** One step of the application's own work; the runtime calls it before each frame is painted. */
    public void tick()
    {
    }

    public abstract void paint(Graphics g);

    public void keyPressed(int keyCode)
    {
    }

    public void keyReleased(int keyCode)
    {
    }

    public void pointerPressed(int x, int y)
    {
    }

    public void pointerDragged(int x, int y)
    {
    }

    public void pointerReleased(int x, int y)
    {
    }

    public void showNotify()
    {
    }

    public void hideNotify()
    {
    }
}
