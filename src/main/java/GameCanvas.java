/*
 * Runs the diving game: a background thread moves one of five rows a step per tick and takes a
 * life when the row matching the diver's position reaches full length. Key presses move the diver
 * through states 0 to 5 between the boat and the chest, start the two-frame pickup at the chest,
 * and pause into the menu. paint draws the scene and also advances the pickup and delivery timers,
 * so those depend on how often repaints happen. Gold shortens the tick delay through updateSpeed,
 * and reaching zero lives hands off to score entry and a full reset.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The run loop below is the game thread started by the constructor; keyPressed and paint run on
 * the UI side and share all fields with it.
 */
public class GameCanvas extends FullCanvas
        implements Runnable {
    public Display display;
    public Ocean midlet;
    public int width;
    public int height;
    public Image background;
    public Image sitSprite;
    public Image runSprite1;
    public Image runSprite2;
    public Image runSprite3;
    public Image runSprite4;
    public Image runSprite5;
    public Image getSprite1;
    public Image getSprite2;
    public Image getSprite3;
    public Image moneyIcon;
    public int spareCounter = 0;
    /**
     * 0 is the boat, 1 to 5 are steps toward the chest, 6 and 7 are the pickup frames, and 8 and 9
     * are the alternating catch frames shown by loseLife.
     */
    public int diverState = 0;
    /**
     * Indexed by diverState for 0 to 7; slot 8 is the boat pose while carrying gold, not state 8,
     * which paint draws with the catch sprites instead.
     */
    public int[][] diverPositions;
    public Image[] diverSprites;
    /**
     * Set when a pickup finishes and needed to step from 1 back to 0; cleared when paint banks the
     * load at the boat, when a life is lost, or by resetGame.
     */
    public boolean carryingGold = false;
    /**
     * Volatile because the UI thread writes it from keyPressed and the menu, while the game thread
     * reads it on every pass of its loop.
     */
    public volatile boolean running = false;
    public boolean gameOver = false;
    public int gold = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Caps the one-gold pickup reward at three per trip; zeroed when the load is banked or a life
     * is lost.
     */
    public int pickupsThisTrip = 0;
    /**
     * paint shows lives minus one spare divers beside the boat.
     */
    public int lives = 3;
    /**
     * Counts paints; pickup frames 6 and 7 each last until it reaches 4, and keyPressed zeroes it
     * when a pickup starts.
     */
    public int frameTick = 0;
    /**
     * Counts paints spent at the boat with gold; the fifth banks 3 gold.
     */
    public int carryTimer = 0;
    /**
     * Each row has a position table and an image table of equal length; its count, from 0 up to
     * that length, is how many entries paint draws, and a count at the maximum catches a diver in
     * the same-numbered state.
     */
    public int[][] topRowPositions;
    public Image[] topRowImages;
    public int topRowCount = 0;
    public int[][] row2Positions;
    public Image[] row2Images;
    public int row2Count = 0;
    public int[][] row3Positions;
    public Image[] row3Images;
    public int row3Count = 0;
    public int[][] row4Positions;
    public Image[] row4Images;
    public int row4Count = 0;
    public int[][] row5Positions;
    public Image[] row5Images;
    public int row5Count = 0;
    public Image topRowImage1;
    public Image topRowImage2;
    public Image topRowImage3;
    public Image row2Sprite1;
    public Image row2Sprite2;
    public Image row2Sprite3;
    public Image row2Sprite4;
    public Image row3Sprite1;
    public Image row3Sprite2;
    public Image row3Sprite3;
    public Image row3Sprite4;
    public Image row3Sprite5;
    public Image row4Sprite1;
    public Image row4Sprite2;
    public Image row4Sprite3;
    public Image row4Sprite4;
    public Image row5Sprite1;
    public Image row5Sprite2;
    public Image row5Sprite3;
    public Image catchSprite1;
    public Image catchSprite2;
    public Thread gameThread;
    /**
     * Step per tick for each row, -1, 0 or +1. Entry 1 starts at 0, the choice in run always
     * zeroes one of entries 0 and 1, and a flip keeps a 0 at 0, so rows 1 and 2 never move
     * together.
     */
    public int[] rowDirections = new int[5];
    /**
     * Selects which row moves on the next tick: 1 to 5 move rows 1 to 5 and 0 is an idle tick, so
     * with no extra skip each row moves once every six ticks.
     */
    public int phase = 1;
    /**
     * Milliseconds slept per tick; updateSpeed lowers it as gold rises and resetGame restores it
     * to 200.
     */
    public int frameDelay = 200;
    /**
     * 1 means the 200-gold life refill is still available, 0 means it just fired and run should
     * pause 2 seconds, 2 means it has been used for this game.
     */
    public int lifeBonusState = 1;

    public GameCanvas(Display display, MIDlet midlet) {
        this.display = display;
        this.width = getWidth();
        this.height = getHeight();
        this.midlet = ((Ocean) midlet);
        // A failed load jumps straight to the catch, so every image after the failing one stays
        // null.
        try {
            this.background = Image.createImage("/bgrd.png");
            this.sitSprite = Image.createImage("/sit.png");
            this.runSprite1 = Image.createImage("/run1.png");
            this.runSprite2 = Image.createImage("/run2.png");
            this.runSprite3 = Image.createImage("/run3.png");
            this.runSprite4 = Image.createImage("/run4.png");
            this.runSprite5 = Image.createImage("/run5.png");
            this.getSprite1 = Image.createImage("/get1.png");
            this.getSprite2 = Image.createImage("/get2.png");
            this.getSprite3 = Image.createImage("/get3.png");
            this.topRowImage1 = Image.createImage("/13.png");
            this.topRowImage2 = Image.createImage("/12.png");
            this.topRowImage3 = Image.createImage("/11.png");
            this.row2Sprite1 = Image.createImage("/24.png");
            this.row2Sprite2 = Image.createImage("/23.png");
            this.row2Sprite3 = Image.createImage("/22.png");
            this.row2Sprite4 = Image.createImage("/21.png");
            this.row3Sprite1 = Image.createImage("/35.png");
            this.row3Sprite2 = Image.createImage("/34.png");
            this.row3Sprite3 = Image.createImage("/33.png");
            this.row3Sprite4 = Image.createImage("/32.png");
            this.row3Sprite5 = Image.createImage("/31.png");
            this.row4Sprite1 = Image.createImage("/44.png");
            this.row4Sprite2 = Image.createImage("/43.png");
            this.row4Sprite3 = Image.createImage("/42.png");
            this.row4Sprite4 = Image.createImage("/41.png");
            this.row5Sprite1 = Image.createImage("/53.png");
            this.row5Sprite2 = Image.createImage("/52.png");
            this.row5Sprite3 = Image.createImage("/51.png");
            this.catchSprite1 = Image.createImage("/schget1.png");
            this.catchSprite2 = Image.createImage("/schget2.png");
            this.moneyIcon = Image.createImage("/money.png");
        } catch (Exception e) {
            System.out.println("Image error");
        }
        // Both offsets are 0, so every table entry below is an absolute screen position fixed at
        // construction; paint adds the offsets itself only for the money icon, the spare lives and
        // the catch frames.
        this.offsetX = 0;
        this.offsetY = 0;
        // Nine diver slots: slots 0 to 7 follow diverState, and slot 8 repeats slot 0's position
        // with the carrying sprite.
        this.diverPositions = new int[9][2];
        this.diverSprites = new Image[9];
        this.diverPositions[0][0] = (this.offsetX + 17);
        this.diverPositions[0][1] = (this.offsetY + 37);
        this.diverSprites[0] = this.sitSprite;
        this.diverPositions[1][0] = (this.offsetX + 10);
        this.diverPositions[1][1] = (this.offsetY + 69);
        this.diverSprites[1] = this.runSprite1;
        this.diverPositions[2][0] = (this.offsetX + 18);
        this.diverPositions[2][1] = (this.offsetY + 133);
        this.diverSprites[2] = this.runSprite2;
        this.diverPositions[3][0] = (this.offsetX + 50);
        this.diverPositions[3][1] = (this.offsetY + 160);
        this.diverSprites[3] = this.runSprite3;
        this.diverPositions[4][0] = (this.offsetX + 82);
        this.diverPositions[4][1] = (this.offsetY + 163);
        this.diverSprites[4] = this.runSprite4;
        this.diverPositions[5][0] = (this.offsetX + 117);
        this.diverPositions[5][1] = (this.offsetY + 165);
        this.diverSprites[5] = this.runSprite5;
        this.diverPositions[6][0] = (this.offsetX + 118);
        this.diverPositions[6][1] = (this.offsetY + 165);
        this.diverSprites[6] = this.getSprite1;
        this.diverPositions[7][0] = (this.offsetX + 117);
        this.diverPositions[7][1] = (this.offsetY + 165);
        this.diverSprites[7] = this.getSprite2;
        this.diverPositions[8][0] = (this.offsetX + 17);
        this.diverPositions[8][1] = (this.offsetY + 37);
        this.diverSprites[8] = this.getSprite3;
        // In each row table, entry i is drawn once that row's count exceeds i.
        this.topRowPositions = new int[3][2];
        this.topRowImages = new Image[3];
        this.topRowPositions[0][0] = (this.offsetX + 51);
        this.topRowPositions[0][1] = (this.offsetY + 79);
        this.topRowImages[0] = this.topRowImage1;
        this.topRowPositions[1][0] = (this.offsetX + 23);
        this.topRowPositions[1][1] = (this.offsetY + 79);
        this.topRowImages[1] = this.topRowImage2;
        this.topRowPositions[2][0] = (this.offsetX + 14);
        this.topRowPositions[2][1] = (this.offsetY + 65);
        this.topRowImages[2] = this.topRowImage3;
        this.row2Positions = new int[4][2];
        this.row2Images = new Image[4];
        this.row2Positions[0][0] = (this.offsetX + 56);
        this.row2Positions[0][1] = (this.offsetY + 79);
        this.row2Images[0] = this.row2Sprite1;
        this.row2Positions[1][0] = (this.offsetX + 37);
        this.row2Positions[1][1] = (this.offsetY + 85);
        this.row2Images[1] = this.row2Sprite2;
        this.row2Positions[2][0] = (this.offsetX + 26);
        this.row2Positions[2][1] = (this.offsetY + 101);
        this.row2Images[2] = this.row2Sprite3;
        this.row2Positions[3][0] = (this.offsetX + 26);
        this.row2Positions[3][1] = (this.offsetY + 126);
        this.row2Images[3] = this.row2Sprite4;
        this.row3Positions = new int[5][2];
        this.row3Images = new Image[5];
        this.row3Positions[0][0] = (this.offsetX + 71);
        this.row3Positions[0][1] = (this.offsetY + 91);
        this.row3Images[0] = this.row3Sprite1;
        this.row3Positions[1][0] = (this.offsetX + 65);
        this.row3Positions[1][1] = (this.offsetY + 103);
        this.row3Images[1] = this.row3Sprite2;
        this.row3Positions[2][0] = (this.offsetX + 63);
        this.row3Positions[2][1] = (this.offsetY + 121);
        this.row3Images[2] = this.row3Sprite3;
        this.row3Positions[3][0] = (this.offsetX + 63);
        this.row3Positions[3][1] = (this.offsetY + 136);
        this.row3Images[3] = this.row3Sprite4;
        this.row3Positions[4][0] = (this.offsetX + 59);
        this.row3Positions[4][1] = (this.offsetY + 154);
        this.row3Images[4] = this.row3Sprite5;
        this.row4Positions = new int[4][2];
        this.row4Images = new Image[4];
        this.row4Positions[0][0] = (this.offsetX + 89);
        this.row4Positions[0][1] = (this.offsetY + 102);
        this.row4Images[0] = this.row4Sprite1;
        this.row4Positions[1][0] = (this.offsetX + 86);
        this.row4Positions[1][1] = (this.offsetY + 122);
        this.row4Images[1] = this.row4Sprite2;
        this.row4Positions[2][0] = (this.offsetX + 91);
        this.row4Positions[2][1] = (this.offsetY + 144);
        this.row4Images[2] = this.row4Sprite3;
        this.row4Positions[3][0] = (this.offsetX + 92);
        this.row4Positions[3][1] = (this.offsetY + 160);
        this.row4Images[3] = this.row4Sprite4;
        this.row5Positions = new int[3][2];
        this.row5Images = new Image[3];
        this.row5Positions[0][0] = (this.offsetX + 125);
        this.row5Positions[0][1] = (this.offsetY + 114);
        this.row5Images[0] = this.row5Sprite1;
        this.row5Positions[1][0] = (this.offsetX + 133);
        this.row5Positions[1][1] = (this.offsetY + 136);
        this.row5Images[1] = this.row5Sprite2;
        this.row5Positions[2][0] = (this.offsetX + 127);
        this.row5Positions[2][1] = (this.offsetY + 157);
        this.row5Images[2] = this.row5Sprite3;
        // The thread starts at construction but does no game work until the menu sets running.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.background, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Gold total is drawn beside the money icon at the top of the screen.
        g.drawImage(this.moneyIcon, this.offsetX + 95, this.offsetY + 2, Graphics.VCENTER | Graphics.LEFT);
        g.drawString(gold + "", this.offsetX + 109, this.offsetY + 3, Graphics.TOP | Graphics.LEFT);
        // Each row draws its first count entries, so a count of 0 shows nothing of that row.
        for (int i = 0; i < this.topRowCount; i++)
            g.drawImage(this.topRowImages[i], this.topRowPositions[i][0], this.topRowPositions[i][1], Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < this.row2Count; i++)
            g.drawImage(this.row2Images[i], this.row2Positions[i][0], this.row2Positions[i][1], Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < this.row3Count; i++)
            g.drawImage(this.row3Images[i], this.row3Positions[i][0], this.row3Positions[i][1], Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < this.row4Count; i++)
            g.drawImage(this.row4Images[i], this.row4Positions[i][0], this.row4Positions[i][1], Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < this.row5Count; i++) {
            g.drawImage(this.row5Images[i], this.row5Positions[i][0], this.row5Positions[i][1], Graphics.TOP | Graphics.LEFT);
        }
        switch (this.diverState) {
            case 0:
                // At the boat with gold, each paint adds one to carryTimer, and the fifth banks
                // the load. Example: gold 17 becomes 20, and updateSpeed drops frameDelay to 100.
                if (this.carryingGold) {
                    g.drawImage(this.diverSprites[8], this.diverPositions[8][0], this.diverPositions[8][1], Graphics.TOP | Graphics.LEFT);
                    this.carryTimer += 1;
                    if (this.carryTimer >= 5) {
                        this.carryingGold = false;
                        this.gold += 3;
                        updateSpeed();
                        this.pickupsThisTrip = 0;
                        this.carryTimer = 0;
                    }
                    break;
                }
                // falls through when not carrying gold
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                g.drawImage(this.diverSprites[this.diverState], this.diverPositions[this.diverState][0], this.diverPositions[this.diverState][1], Graphics.TOP | Graphics.LEFT);
                break;
            // Pickup frame 6 shows until frameTick reaches 4, then hands over to 7 with a fresh
            // count.
            case 6:
                g.drawImage(this.diverSprites[this.diverState], this.diverPositions[this.diverState][0], this.diverPositions[this.diverState][1], Graphics.TOP | Graphics.LEFT);
                if (this.frameTick >= 4) {
                    this.diverState = 7;
                    this.frameTick = 0;
                    break;
                }
                // falls through while the frame is not yet finished
            case 7:
                // When frame 7 finishes, the diver stands at 5 holding gold. Only the first three
                // pickups of a trip pay 1 gold each, so a trip earns at most 3 plus the 3 banked
                // at the boat.
                g.drawImage(this.diverSprites[this.diverState], this.diverPositions[this.diverState][0], this.diverPositions[this.diverState][1], Graphics.TOP | Graphics.LEFT);
                if (this.frameTick >= 4) {
                    this.diverState = 5;
                    this.frameTick = 0;
                    if (this.pickupsThisTrip < 3) {
                        this.pickupsThisTrip += 1;
                        this.gold += 1;
                        updateSpeed();
                    }
                    this.carryingGold = true;
                }
                break;
            // States 8 and 9 are the catch frames that loseLife alternates; they have no diver
            // table slot.
            case 8:
                drawCatchFrame1(g);
                break;
            case 9:
                drawCatchFrame2(g);
        }
        // frameTick advances on every paint whatever the state, so pickup timing is counted in
        // repaints rather than ticks.
        this.frameTick += 1;

        // Spare lives: with 3 lives, two sitting divers are drawn at x 37 and 57.
        for (int i = 1; i < this.lives; i++)
            g.drawImage(this.sitSprite, this.offsetX + 17 + i * 20, this.offsetY + 37, Graphics.TOP | Graphics.LEFT);
    }

    public void drawCatchFrame1(Graphics g) {
        g.drawImage(this.catchSprite1, this.offsetX + 79, this.offsetY + 97, Graphics.TOP | Graphics.LEFT);
    }

    public void drawCatchFrame2(Graphics g) {
        // The second catch frame sits one pixel higher than the first.
        g.drawImage(this.catchSprite2, this.offsetX + 79, this.offsetY + 96, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * This only switches the display; the caller must set running.
     */
    public void showGame() {
        this.display.setCurrent(this);
    }

    public void keyPressed(int keyCode) {
        int gameAction;

        // -6 and -7 are the soft keys. Pausing clears running and shows the menu, so Continue Game
        // must set running true again.
        if ((keyCode == KEY_NUM2) || (keyCode == -7) || (keyCode == -6)) {
            this.running = false;
            this.display.setCurrent(this.midlet.menuCanvas);
        }
        if (!this.running) return;
        gameAction = getGameAction(keyCode);
        // From the chest the diver returns to 4; from 1 he steps back to the boat only with gold;
        // 0 stays put.
        if ((keyCode == KEY_NUM1) || (gameAction == LEFT)) {
            if ((this.diverState == 6) || (this.diverState == 7))
                this.diverState = 4;
            else if ((this.diverState != 1) || (this.carryingGold))
                if (this.diverState > 0) this.diverState -= 1;
        }
        // From 5 the pickup starts; states 6 and above ignore it.
        if ((keyCode == KEY_NUM3) || (gameAction == RIGHT)) {
            if (this.diverState == 5) {
                this.diverState = 6;
                this.frameTick = 0;
            } else if (this.diverState < 5)
                this.diverState += 1;
        }
        // This repaint also advances frameTick, so quick key presses shorten a pickup's frames.
        repaint();
    }

    public void run() {
        Random r = new Random();
        // With row 1 at 0 and moving, and row 2 held at 0, the first tick's random choice below
        // picks which of them starts.
        this.rowDirections[0] = -1;
        this.rowDirections[1] = 0;
        this.rowDirections[2] = -1;
        this.rowDirections[3] = -1;
        this.rowDirections[4] = -1;
        // While running is false the loop checks again at once without sleeping; otherwise it
        // sleeps frameDelay and then moves one row.
        while (true) {
            if (!this.running) {
                continue;
            }
            try {
                Thread.sleep(this.frameDelay);
            } catch (Exception e) {
            }
            // When the active one of rows 1 and 2 is back at 0, choose the next one at random and
            // step it out once, row 1 on an even nextInt() and row 2 on an odd one; phase also skips
            // ahead one.
            if (((this.topRowCount == 0) && (this.rowDirections[0] != 0)) || ((this.row2Count == 0) && (this.rowDirections[1] != 0))) {
                if (r.nextInt() % 2 == 0) {
                    this.rowDirections[0] = 1;
                    this.rowDirections[1] = 0;
                    this.topRowCount += this.rowDirections[0];
                } else {
                    this.rowDirections[0] = 0;
                    this.rowDirections[1] = 1;
                    this.row2Count += this.rowDirections[1];
                }
                this.phase += 1;
            }
            // Each case bounces its row: at 0 or at its maximum the direction flips before the
            // step. Example: row 3 at 5 with +1 flips to -1 and goes to 4, and at 0 with -1 flips
            // to +1 and goes to 1. Phase then advances modulo 6, so 5 wraps to the idle case 0.
            switch (this.phase) {
                case 0:
                    this.phase += 1;
                    break;
                case 1:
                    if ((this.topRowCount == 0) || (this.topRowCount == 3))
                        this.rowDirections[0] = (-1 * this.rowDirections[0]);
                    this.topRowCount += this.rowDirections[0];
                    this.phase += 1;
                    this.phase %= 6;
                    break;
                case 2:
                    if ((this.row2Count == 0) || (this.row2Count == 4))
                        this.rowDirections[1] = (-1 * this.rowDirections[1]);
                    this.row2Count += this.rowDirections[1];
                    this.phase += 1;
                    this.phase %= 6;
                    break;
                case 3:
                    if ((this.row3Count == 0) || (this.row3Count == 5))
                        this.rowDirections[2] = (-1 * this.rowDirections[2]);
                    this.row3Count += this.rowDirections[2];
                    this.phase += 1;
                    this.phase %= 6;
                    break;
                case 4:
                    if ((this.row4Count == 0) || (this.row4Count == 4))
                        this.rowDirections[3] = (-1 * this.rowDirections[3]);
                    this.row4Count += this.rowDirections[3];
                    this.phase += 1;
                    this.phase %= 6;
                    break;
                case 5:
                    if ((this.row5Count == 0) || (this.row5Count == 3))
                        this.rowDirections[4] = (-1 * this.rowDirections[4]);
                    this.row5Count += this.rowDirections[4];
                    this.phase += 1;
                    this.phase %= 6;
            }
            // A catch happens only when the row numbered like diverState is at full length; states
            // 0 and 6 to 9 are never caught here.
            if (((this.topRowCount == 3) && (this.diverState == 1)) ||
                    ((this.row2Count == 4) && (this.diverState == 2)) ||
                    ((this.row3Count == 5) && (this.diverState == 3)) ||
                    ((this.row4Count == 4) && (this.diverState == 4)) ||
                    ((this.row5Count == 3) && (this.diverState == 5))) {
                // loseLife blocks this thread for its whole animation, 5.6 seconds, so no row
                // moves meanwhile.
                loseLife();
            }

            repaint();
            // endGame also runs on this thread and holds it until name entry is confirmed.
            if (this.lives == 0) endGame();
            // After the refill in updateSpeed, play pauses 2 seconds and the bonus is marked used
            // for this game.
            if (this.lifeBonusState == 0) {
                try {
                    Thread.sleep(2000L);
                } catch (Exception e) {
                }
                this.lifeBonusState = 2;
            }
        }
    }

    public void loseLife() {
        // Clearing running first makes keyPressed ignore input during the animation.
        this.running = false;
        repaint();

        // Rows 3 and 4 are set to fixed lengths for the catch picture before the frames start.
        this.diverState = 8;
        this.row3Count = 2;
        this.row4Count = 0;
        repaint();
        // Seven frames alternate states 8 and 9, 800 ms each, ending on 8.
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }
        this.diverState = 9;
        repaint();
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }
        this.diverState = 8;
        repaint();
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }
        this.diverState = 9;
        repaint();
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }
        this.diverState = 8;
        repaint();
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }
        this.diverState = 9;
        repaint();
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }
        this.diverState = 8;
        repaint();
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }
        // Restarts the round from the boat with all rows at rest; gold and frameDelay carry over.
        // Play resumes only if the game was not paused meanwhile.
        this.lives -= 1;
        this.carryingGold = false;
        this.pickupsThisTrip = 0;
        this.topRowCount = 0;
        this.row2Count = 0;
        this.row3Count = 0;
        this.row4Count = 0;
        this.row5Count = 0;
        this.rowDirections[0] = -1;
        this.rowDirections[1] = 0;
        this.rowDirections[2] = -1;
        this.rowDirections[3] = -1;
        this.rowDirections[4] = -1;
        this.phase = 1;
        this.diverState = 0;
        this.running = (this.display.getCurrent() == this);
    }

    public void endGame() {
        // Runs on the game thread after lives reach 0.
        NameEntryBox nameEntry = new NameEntryBox();
        this.running = false;
        this.gameOver = true;
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }

        this.midlet.menuCanvas.scoreStore.loadScore();
        // A gold count equal to the stored score also prompts for a name.
        if (this.midlet.menuCanvas.scoreStore.score <= this.gold) {
            this.display.setCurrent(nameEntry);
            // Polls the entry screen's confirmed flag every millisecond; the game thread waits
            // here until it is set.
            while (!nameEntry.confirmed)
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                }
            this.midlet.menuCanvas.scoreStore.updateScore(nameEntry.playerName, 1, this.gold);

            nameEntry.confirmed = false;
        } else {
            // Otherwise the stored name and score are written back with level 1.
            this.midlet.menuCanvas.scoreStore.updateScore(this.midlet.menuCanvas.scoreStore.playerName, 1, this.midlet.menuCanvas.scoreStore.score);
        }

        this.display.setCurrent(this.midlet.menuCanvas);
        // resetGame leaves running false, so the loop idles until the menu starts a game.
        resetGame();
    }

    /**
     * Restores all per-game state, including lives, gold, speed and the one-time life bonus.
     */
    public void resetGame() {
        this.topRowCount = 0;
        this.row2Count = 0;
        this.row3Count = 0;
        this.row4Count = 0;
        this.row5Count = 0;
        this.rowDirections[0] = -1;
        this.rowDirections[1] = 0;
        this.rowDirections[2] = -1;
        this.rowDirections[3] = -1;
        this.rowDirections[4] = -1;
        this.phase = 1;
        this.diverState = 0;
        this.lives = 3;
        this.gold = 0;
        this.carryingGold = false;
        // startNewGame sets running to true only after this call, so a reset always leaves the
        // loop idle.
        this.running = false;
        this.frameDelay = 200;
        repaint();
        this.lifeBonusState = 1;

        this.pickupsThisTrip = 0;
    }

    /**
     * Thresholds are checked in increasing order and each match overwrites the last, so the
     * highest reached wins: gold 60 passes 5, 20 and 50 and ends at 70 ms. Below 5 gold the delay
     * is left unchanged.
     */
    public void updateSpeed() {
        if (this.gold >= 5) this.frameDelay = 150;
        if (this.gold >= 20) this.frameDelay = 100;
        if (this.gold >= 50) this.frameDelay = 70;
        if (this.gold >= 100) this.frameDelay = 50;
        if (this.gold >= 200) this.frameDelay = 30;
        if (this.gold >= 400) this.frameDelay = 10;

        // The refill fires once per game: state 1 becomes 0, run then pauses and sets 2, and only
        // resetGame sets it back to 1.
        if ((this.lifeBonusState == 1) && (this.gold >= 200)) {
            this.lives = 3;
            repaint();
            this.lifeBonusState = 0;
        }
    }
}
