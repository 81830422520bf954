/*
 * Creates the display and all three screens once, the game canvas first, and shows the splash
 * screen on first start. The splash and game threads begin during construction, and the splash's
 * later switch to the menu relies on menuCanvas being built here.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Ocean extends MIDlet {
    public Display display;
    public GameCanvas gameCanvas;
    public SplashCanvas splashCanvas;
    public MenuCanvas menuCanvas;


    public Ocean() {
        this.display = Display.getDisplay(this);
        this.gameCanvas = new GameCanvas(this.display, this);
        this.splashCanvas = new SplashCanvas(this.display, this);
        this.menuCanvas = new MenuCanvas(this.display, this);
    }

    public void startApp() {
        // Only the first start shows the splash; a resume keeps the current screen.
        if (this.display.getCurrent() == null) this.display.setCurrent(this.splashCanvas);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}
}
