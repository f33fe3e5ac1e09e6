/*
 * MIDlet entry point: startApp builds the GameCanvas on its first call, and on later calls shows
 * it again and calls GameCanvas.onInit; either way it then calls showNotify. destroyApp calls
 * GameCanvas.resetScreen before notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftACRE extends MIDlet
{
    static GameCanvas gameCanvas = null;
    private static Display display = null;
    static GloftACRE instance;

    public GloftACRE()
    {
        instance = this;
    }

    public void startApp()
    {
        if (display == null)
            display = Display.getDisplay(this);
        
        if (gameCanvas == null)
        {
            gameCanvas = new GameCanvas(this, Display.getDisplay(this));
            display.setCurrent(gameCanvas);
            
            // The thread is started only with the first canvas, so a resume never starts a second
            // loop.
            new Thread(gameCanvas).start();
        }
        else
        {
            display.setCurrent(gameCanvas);
            GameCanvas.onInit();
        }
        
        gameCanvas.showNotify();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        if (gameCanvas != null)
            GameCanvas.resetScreen();
        
        notifyDestroyed();
    }
}
