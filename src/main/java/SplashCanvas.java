/*
 * Shows a centred splash image on a cleared screen, and a thread started by the constructor
 * switches the display to the Ocean menu after 2.5 seconds. The timer starts when the canvas is
 * built, not when it is shown.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas extends FullCanvas
        implements Runnable {
    public Display display;
    public MIDlet midlet;
    public int width;
    public int height;
    public Image splashImage = null;

    public SplashCanvas(Display display, MIDlet midlet) {
        this.display = display;
        this.midlet = midlet;
        this.width = getWidth();
        this.height = getHeight();
        try {
            this.splashImage = Image.createImage("/zastavka.png");
        } catch (Exception e) {
        }
        new Thread(this).start();
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.splashImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void run() {
        try {
            Thread.sleep(2500L);
        } catch (Exception e) {
        }
        // Casts the MIDlet to Ocean, so menuCanvas must already exist when the sleep ends.
        this.display.setCurrent(((Ocean) this.midlet).menuCanvas);
    }
}
