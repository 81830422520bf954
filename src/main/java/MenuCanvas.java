/*
 * Draws a six-entry text menu, moves a highlight with the up and down keys, and on a command
 * dispatches the highlighted entry. The entries start or resume the game canvas held by the Ocean
 * MIDlet, show alerts for the high score, instructions and about text, or exit. The menu owns the
 * ScoreStore that the game canvas also uses. It seeds that store with a zero score when it holds
 * no record, so later reads and updates have a record to work on.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MenuCanvas extends Canvas
        implements CommandListener {
    public Display display;
    public MIDlet midlet;
    public int width;
    public int height;
    /**
     * The only command this canvas adds; its listener acts on selectedIndex.
     */
    private Command selectCommand = new Command("Select", Command.SCREEN, 99);
    public Image iconNormal;
    public Image iconSelected;
    public String[] items;
    /**
     * Kept within 0 to 5 by keyPressed; paint and commandAction both index items with it.
     */
    public int selectedIndex = 0;
    public ScoreStore scoreStore;

    public MenuCanvas(Display display, MIDlet midlet) {
        this.display = display;
        this.midlet = midlet;
        this.width = getWidth();
        this.height = getHeight();
        try {
            this.iconNormal = Image.createImage("/icons/piktogramka-1.png");
            this.iconSelected = Image.createImage("/icons/piktogramka-2.png");
        } catch (Exception e) {
        }
        this.items = new String[6];
        this.items[0] = "New Game";
        this.items[1] = "Continue Game";
        this.items[2] = "High score";
        this.items[3] = "Instructions";
        this.items[4] = "About";
        this.items[5] = "Exit";
        addCommand(this.selectCommand);
        setCommandListener(this);
        // A fresh store gets one record with score 0, which ScoreStore.updateScore needs in order
        // to overwrite it.
        this.scoreStore = new ScoreStore();
        if (this.scoreStore.getRecordCount() == 0)
            this.scoreStore.insertScore("SampleWorks", 1, 0);
    }

    /**
     * Rows are 16 pixels apart: entry i sits at y = i * 16, with the icon at x 0 and the text at x
     * 20.
     */
    public void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0);
        for (int i = 0; i < 6; i++) {
            g.drawImage(this.iconNormal, 0, i * 16, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.items[i], 20, i * 16, Graphics.TOP | Graphics.LEFT);
        }
        // The selected entry is drawn again over a 15-pixel band, on top of its plain version from
        // the loop.
        g.setColor(14738147);
        g.fillRect(0, this.selectedIndex * 16, this.width, 15);
        g.setColor(0);
        g.drawImage(this.iconSelected, 0, this.selectedIndex * 16, Graphics.TOP | Graphics.LEFT);
        g.drawString(this.items[this.selectedIndex], 20, this.selectedIndex * 16, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Any command reaching here dispatches on selectedIndex, since getSelected returns that same
     * field.
     */
    public void commandAction(Command c, Displayable d) {
        if ((c == this.selectCommand) || (c == List.SELECT_COMMAND)) {
            this.selectedIndex = getSelected();
        }
        switch (this.selectedIndex) {
            case 0:
                startNewGame();
                break;
            case 1:
                continueGame();
                break;
            case 2:
                showHighScore();
                break;
            case 3:
                showHelp();
                break;
            case 4:
                showAbout();
                break;
            case 5:
                this.midlet.notifyDestroyed();
        }
    }

    public int getSelected() {
        return this.selectedIndex;
    }

    /**
     * UP and DOWN wrap between entries 0 and 5, and any key repaints.
     */
    public void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                if (this.selectedIndex != 0)
                    this.selectedIndex -= 1;
                else {
                    this.selectedIndex = 5;
                }
                break;
            case DOWN:
                if (this.selectedIndex != 5)
                    this.selectedIndex += 1;
                else {
                    this.selectedIndex = 0;
                }
        }
        repaint();
    }

    public void showAbout() {
        Alert about = new Alert("About");
        // The alert stays until dismissed and the menu then returns.
        about.setTimeout(Alert.FOREVER);
        about.setString("Octo Feelers\nVersion 1.2.1\nAll rights reserved\n(c) SampleWorks LLC, 2003. All rights reserved.\nwww.sampleworks.example\nSupport: support@sampleworks.example");
        this.display.setCurrent(about);
    }

    public void showHelp() {
        Alert help = new Alert("Help");
        help.setTimeout(Alert.FOREVER);
        help.setString("The main idea of this game is to carry gold from the chest.Octopus is trying to catch your divers. A diver without gold can't get back to the boat.If you get 200 gold, new team of divers will arrived.\nControls:\n1/left - Diver move left\n3/right - Diver move right\n2 - Pause the game.\nEnjoy.");
        this.display.setCurrent(help);
    }

    /**
     * Reloads from the store so that a score just saved by endGame is shown.
     */
    public void showHighScore() {
        this.scoreStore.loadScore();
        Alert highScore = new Alert("High score");
        highScore.setTimeout(Alert.FOREVER);
        highScore.setString("" + this.scoreStore.playerName + ": score-" + this.scoreStore.score);
        this.display.setCurrent(highScore);
    }

    /**
     * resetGame clears running, so running must be set after it; the game thread then starts
     * ticking.
     */
    public void startNewGame() {
        ((Ocean) this.midlet).gameCanvas.resetGame();
        ((Ocean) this.midlet).gameCanvas.showGame();
        ((Ocean) this.midlet).gameCanvas.running = true;
        this.display.setCurrent(((Ocean) this.midlet).gameCanvas);
    }

    /**
     * Resumes without a reset, so play carries on from the state left when the game was paused.
     */
    public void continueGame() {
        ((Ocean) this.midlet).gameCanvas.showGame();
        ((Ocean) this.midlet).gameCanvas.running = true;
        this.display.setCurrent(((Ocean) this.midlet).gameCanvas);
    }
}
