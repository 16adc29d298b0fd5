/*
 * Runs the game on one canvas: a background thread calls tick and then repaint every 50 ms, while
 * key presses and painting come in on the platform's threads. All three go through synchronized
 * methods, so they never interleave on the shared fields. The int `current` picks the screen each
 * of them handles, moving from splash to menu, from the menu to a round or the score table, and
 * from a finished round through name entry to the table. During a round the sprite layer holds
 * every drawn sprite, `targets` holds those a snowball can score on, and the hand sprite keeps the
 * score and the snowballs left.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that runs the game loop and shows the splash, the menu, the round, the name
 * entry and the high-score table.
 */
public final class GameScreen extends Canvas implements Runnable
{
    public static final int SCREEN_SPLASH = 100;
    public static final int SCREEN_MENU = 101;
    public static final int SCREEN_ROUND = 102;
    public static final int SCREEN_NAME = 103;
    public static final int SCREEN_SCORES = 104;

    // Glyph order of the Font and Bold images
    public static final char[] CHARSET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+-*/%=&$#<>()?!;:'\"@,."
            .toCharArray();

    /**
     * Rightmost pixel column. Sprite right and bottom edges here are inclusive, so a sprite whose
     * right edge is 0 shows only its last column.
     */
    public int screenRight = 0;

    /**
     * Each method that changes screens sets this last, after the new screen's objects are built,
     * so a build that throws leaves the old screen in place.
     */
    public int current = SCREEN_SPLASH;

    public ListView menu = null;

    public ScrollingBackground scroller = null;

    public BitmapTextRenderer text = null;

    public ImageTextInput input = null;

    public SpriteLayer layer = null;

    // Heads, clouds, crows and WH15, the sprites a snowball can hit
    public Vector targets = new Vector();

    public GameSprite hand = null;

    public GameSprite clock = null;

    public GameSprite banner = null;

    public AnimatedSprite cursor = null;

    /**
     * Set once the clock runs out. From then on updateRound only advances the closing banner, and
     * keyPressed ignores round keys.
     */
    public boolean over = false;

    private BitmapTextRenderer bold = null;

    private ScrollingBackground snow = null;

    private FrameAnimator darkening = null;

    private Random random = new Random();

    private WHMIDlet midlet = null;

    /**
     * Loop flag for run. stop only clears it, so the thread ends after its current pass and sleep.
     */
    private boolean running = false;

    public GameScreen(WHMIDlet midlet)
    {
        this.midlet = midlet;
        // Full-screen mode can change the canvas size, so the width is read after it.
        setFullScreenMode(true);
        screenRight = getWidth() - 1;
    }

    public final void start()
    {
        running = true;
        new Thread(this).start();
    }

    public final void stop()
    {
        running = false;
    }

    public final void run()
    {
        while (running) {
            tick();
            repaint();

            try {
                // 50 ms a pass gives at most about 20 ticks a second. An interrupt just ends that
                // sleep early.
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }
    }

    public final synchronized void tick()
    {
        try {
            if (current == SCREEN_MENU) {
                scroller.scroll(1, 0);
            } else if (current == SCREEN_ROUND) {
                updateRound();
            }
        } catch (Exception ex) {
            // A failure in a screen's update goes to the MIDlet as text instead of ending the game
            // thread.
            midlet.setException(ex.toString());
        }
    }

    private void showMenu() throws Exception
    {
        // Image 4 is the backdrop that paintScreen draws under the menu, name and score screens.
        midlet.reloadImage(4);
        scroller = new ScrollingBackground(midlet.getImage(29), getWidth(), 24);
        menu = new ListView(midlet.getImage(0), 6, 8, CHARSET, 0, 4, 2, getWidth(), 100);
        menu.setOrigin(0, 60);
        menu.setHeaderText("MENU");
        fillMenu();
        // The menu is rebuilt on every visit, so it always starts on PLAY, and the menu tests
        // count their DOWN presses from there.
        menu.selectIndex(0);
        current = SCREEN_MENU;
    }

    private void fillMenu()
    {
        // Item order must match the case numbers in chooseMenu. The sound label is read from the
        // stored setting each time.
        menu.clear();
        menu.addItem("PLAY");
        menu.addItem(midlet.getSound() ? "SOUND ON" : "SOUND OFF");
        menu.addItem("HIGH SCORES");
        menu.addItem("EXIT");
    }

    private void chooseMenu() throws Exception
    {
        switch (menu.selectedIndex) {
            case 0:
                startRound();
                break;
            case 1:
                midlet.saveSound(!midlet.getSound());
                fillMenu();
                // Refilling clears the list, so the highlight goes back to the sound item and FIRE
                // can flip the setting again.
                menu.selectIndex(1);
                break;
            case 2:
                showScores();
                break;
            case 3:
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
        }
    }

    /**
     * Every GameSprite of a round comes through here to get the state number that picks its rules,
     * its point value and the bold font before it joins the layer. The bold renderer must already
     * exist, which startRound ensures by building it first.
     */
    private GameSprite add(GameSprite sprite, int state, int score)
    {
        sprite.state = state;
        sprite.score = score;
        sprite.renderer = bold;
        layer.addSprite(sprite);
        return sprite;
    }

    private GameSprite addBanner(int image, String label)
    {
        // The sprite tests show a banner at action 206 turning to 207 after about seven seconds
        // and finishing about seven seconds later, which the time-up branch of updateRound waits
        // for.
        GameSprite sprite = add(new GameSprite(midlet.getImage(image)), 102, 0);
        sprite.label = label;
        sprite.setAction(206);
        sprite.setCenter(getWidth() / 2, getHeight() / 2);
        return sprite;
    }

    // Places two linked sprites at their start points on the screen's edges; the first goes first.
    private void link(GameSprite first, int firstX, GameSprite second, int secondX, int y)
    {
        first.linked = second;
        second.linked = first;
        first.setTarget(firstX, y);
        second.setTarget(secondX, y);
        // resetPath puts the first sprite at its start, active, and the second at its start,
        // inactive. The sprite tests show the partner taking over once the active one crosses the
        // far edge.
        first.resetPath();
        second.resetPath();
        targets.addElement(first);
        targets.addElement(second);
    }

    private void startRound() throws Exception
    {
        for (int page = 1; page <= 5; page++) {
            midlet.loadImages(page);
        }
        midlet.loadBackground();
        midlet.reloadImage(25);
        midlet.reloadImage(30);

        // One timestamp starts both the clock deadline and the darkening, so the backdrops run out
        // together with the time.
        long now = System.currentTimeMillis();
        bold = new BitmapTextRenderer(midlet.getImage(30), 8, 10, CHARSET, 0, 4, 2, getWidth(),
            getHeight());
        snow = new ScrollingBackground(midlet.getImage(25), getWidth(), getHeight());
        layer = new SpriteLayer();
        targets.removeAllElements();
        over = false;

        clock = new GameSprite(midlet.getImage(23), 16, 16);
        clock.deadline = now + clock.timeoutMillis;

        // The backdrop darkens through the twelve backgrounds as the round runs.
        darkening = new FrameAnimator();
        darkening.frames = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // Integer division: for instance, a 60000 ms timeout gives 5000 ms per frame, so the
        // twelfth backdrop shows from 55000 ms on.
        darkening.period = clock.timeoutMillis / 12;
        darkening.lastTime = now;
        // A one-tile map the size of the screen. Its tile 1 is animated, so the backdrop follows
        // the darkening frames.
        TileMap backdrop = new TileMap(1, 1, midlet.getBackground(), getWidth(), getHeight());
        backdrop.setAnimatedTile(1, darkening);
        backdrop.setTile(0, 0, 1);
        layer.addSprite(backdrop);

        // Ten heads use images 6 to 15 and states 105 to 114, each worth 10. They sit in two rows
        // of five at x 12, 44, 76, 108 and 140, and y 64 or 112. Action 213 keeps a head hidden
        // until updateRound raises it.
        for (int i = 0; i < 10; i++) {
            GameSprite head = add(new GameSprite(midlet.getImage(6 + i), 24, 24), 105 + i, 10);
            head.setPosition(12 + (i % 5) * 32, 64 + (i / 5) * 48);
            head.setAction(213);
            targets.addElement(head);
        }

        GameSprite cloud = add(new GameSprite(midlet.getImage(19)), 115, 5);
        GameSprite otherCloud = add(new GameSprite(midlet.getImage(20)), 116, 5);
        // Direction 400 is what the sprite tests show moving a sprite leftward, so the second
        // cloud crosses back from the right edge.
        otherCloud.direction = 400;
        link(cloud, 0, otherCloud, screenRight, 30);

        GameSprite crow = add(new GameSprite(midlet.getImage(21), 20, 16), 117, 20);
        GameSprite otherCrow = add(new GameSprite(midlet.getImage(22), 20, 16), 118, 20);
        crow.setAction(210);
        otherCrow.setAction(210);
        // The crows run the other way, with the first starting at the right edge.
        link(crow, screenRight, otherCrow, 0, 50);

        // The walker is worth -20. The hand's setScore keeps the total at zero or more, as the
        // sprite tests check.
        GameSprite walker = add(new GameSprite(midlet.getImage(27)), 119, -20);
        walker.setBottomRight(0, getHeight() - 37);
        targets.addElement(walker);

        add(clock, 104, 0).setTopRight(screenRight, 0);

        // The hand holds the score and, in its trigger, the five snowballs of a load.
        hand = add(new GameSprite(midlet.getImage(16), 32, 32), 100, 0);
        hand.setBottomCenter(getWidth() / 2, getHeight() - 1);
        hand.setTrigger(5);

        // The cursor is not a GameSprite, so updateRound neither updates nor removes it; only
        // moveCursor moves it.
        cursor = new AnimatedSprite(midlet.getImage(17));
        cursor.setCenter(getWidth() / 2, getHeight() / 2);
        layer.addSprite(cursor);

        banner = addBanner(26, "GO");
        current = SCREEN_ROUND;
    }

    private void updateRound() throws Exception
    {
        // After time is up, only the TIME UP banner advances. When it finishes, the name box and
        // its label are built and the name screen takes over.
        if (over) {
            banner.update(this);
            if (banner.finished) {
                input = new ImageTextInput(midlet.getImage(0), 6, 8, CHARSET, 0, 4, 2, 96, 8);
                input.setPosition(40, 100);
                showText("NAME", 40, 86, SCREEN_NAME);
            }
            return;
        }

        snow.scroll(0, 1);

        // Walks the layer from the end, so removing the sprite at i, here or in land, leaves the
        // lower indices still to visit in place. A popup that land appends sits above i and waits
        // for the next tick.
        for (int i = layer.sprites.size() - 1; i >= 0; i--) {
            if (layer.sprites.elementAt(i) instanceof GameSprite) {
                GameSprite sprite = (GameSprite) layer.sprites.elementAt(i);

                // A hidden head rises with a 1 in 100 chance each tick, about once in 100 ticks,
                // or roughly 5 seconds at 50 ms a tick.
                if (sprite.action == 213 && random.nextInt(100) == 0) {
                    sprite.setAction(210);
                }

                sprite.update(this);

                // A snowball (state 101) reaches action 205 on its last waypoint and is scored and
                // removed at once.
                if (sprite.state == 101 && sprite.action == 205) {
                    land(sprite);
                } else if (sprite.finished) {
                    layer.removeSprite(sprite);
                }
            }
        }

        // The round ends on the first tick that finds the clock active. The frame tests pair the
        // -1 period with the last frame. The new banner replaces GO as the one the over branch
        // watches.
        if (clock.active) {
            over = true;
            darkening.period = -1;
            midlet.playSound(WHMIDlet.EFFECTS_CLOCK);
            banner = addBanner(28, "TIME UP");
        }
    }

    // Scores the first target that a landed snowball hits, then removes the snowball.
    private void land(GameSprite ball)
    {
        for (int i = 0; i < targets.size(); i++) {
            GameSprite target = (GameSprite) targets.elementAt(i);
            // States up to 114 are the heads; the other targets are clouds, crows and the walker.
            boolean head = target.state <= 114;

            // A head counts only while rising (210) or up (211); any other target counts only
            // while active.
            if ((head ? (target.action == 210 || target.action == 211) : target.active)
                    && ball.collidesWith(target)) {
                hand.setScore(hand.score + target.score);
                // The popup (state 103) shows the points where the target stood; the sprite tests
                // show it rising and then finishing.
                add(new GameSprite(midlet.getImage(24)), 103, target.score)
                    .setCenter(target.getCenterX(), target.getCenterY());

                if (target.state == 115 || target.state == 116) {
                    midlet.playSound(WHMIDlet.EFFECTS_CLOUD);
                } else if (target.state == 117 || target.state == 118) {
                    midlet.playSound(WHMIDlet.EFFECTS_CROW);
                } else {
                    midlet.playSound(WHMIDlet.EFFECTS_HEAD);
                }

                // A hit head sinks (212). The second crow gets 211, which the sprite tests show
                // turning into a climb off the top before its partner takes over.
                if (head) {
                    target.setAction(212);
                } else if (target.state == 118) {
                    target.setAction(211);
                }
                // Each snowball scores at most one target, the earliest in targets order.
                break;
            }
        }

        // The ball is removed whether or not it hit anything.
        layer.removeSprite(ball);
    }

    private void throwBall()
    {
        // With snowballs left, a throw uses one and sends a ball from the hand's centre in three
        // steps to the cursor's centre. With none left, FIRE reloads five instead of throwing.
        if (hand.trigger > 0) {
            hand.setTrigger(hand.trigger - 1);
            hand.setAction(202);
            GameSprite ball = add(new GameSprite(midlet.getImage(18), 12, 12), 101, 0);
            ball.setCenter(hand.getCenterX(), hand.getCenterY());
            ball.buildWaypoints(cursor.getCenterX(), cursor.getCenterY());
            ball.setAction(203);
        } else {
            hand.setTrigger(5);
        }
    }

    private void moveCursor(int offsetX, int offsetY)
    {
        // Keeps the whole cursor on screen. On a 176-pixel screen, a 16-pixel cursor stops at x
        // 160.
        cursor.setPosition(
            Math.max(0, Math.min(getWidth() - cursor.getWidth(), cursor.x + offsetX)),
            Math.max(0, Math.min(getHeight() - cursor.getHeight(), cursor.y + offsetY)));
    }

    private void showScores() throws Exception
    {
        String[][] scores = midlet.loadHighScores();
        StringBuffer buffer = new StringBuffer("HIGH SCORES");

        // A null table means nothing has been saved. Otherwise each row is a name, then a score,
        // listed in the order given.
        if (scores == null) {
            buffer.append("\nNO SCORES");
        } else {
            for (int i = 0; i < scores.length; i++) {
                buffer.append("\n" + scores[i][0] + " " + scores[i][1]);
            }
        }

        showText(buffer.toString(), 8, 60, SCREEN_SCORES);
    }

    private void showText(String value, int x, int y, int screen) throws Exception
    {
        // One renderer serves both the name label and the score table. It is 16 pixels narrower
        // than the screen and 100 high, and the score screen scrolls within it.
        text = new BitmapTextRenderer(midlet.getImage(0), 6, 8, CHARSET, 0, 4, 2, getWidth() - 16,
            100);
        text.setOrigin(x, y);
        text.setText(value);
        current = screen;
    }

    protected final synchronized void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);

        try {
            switch (current) {
                case SCREEN_SPLASH:
                    showMenu();
                    break;
                case SCREEN_MENU:
                    if (action == UP) {
                        menu.selectIndex(menu.selectedIndex - 1);
                    } else if (action == DOWN) {
                        menu.selectIndex(menu.selectedIndex + 1);
                    } else if (action == FIRE) {
                        chooseMenu();
                    }
                    break;
                case SCREEN_ROUND:
                    if (over) {
                        break;
                    } else if (action == LEFT) {
                        moveCursor(-8, 0);
                    } else if (action == RIGHT) {
                        moveCursor(8, 0);
                    } else if (action == UP) {
                        moveCursor(0, -8);
                    } else if (action == DOWN) {
                        moveCursor(0, 8);
                    } else if (action == FIRE) {
                        throwBall();
                    }
                    break;
                case SCREEN_NAME:
                    // Raw key codes are tested before the game action because a device can map
                    // digit keys to actions such as FIRE, which here would save the name.
                    if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR
                            || keyCode == KEY_POUND) {
                        input.handleKey(keyCode);
                    } else if (action == FIRE) {
                        // The tests show an empty name saved as Noname.
                        midlet.saveHighScores(input.text, hand.score);
                        showScores();
                    }
                    break;
                case SCREEN_SCORES:
                    if (action == UP) {
                        // Each press moves one glyph row; the score tests show the value held
                        // between 0 and maxScrollY.
                        text.setScrollY(text.scrollY - text.glyphHeight);
                    } else if (action == DOWN) {
                        text.setScrollY(text.scrollY + text.glyphHeight);
                    } else if (action == FIRE) {
                        showMenu();
                    }
            }
        } catch (Exception ex) {
            midlet.setException(ex.toString());
        }
    }

    protected final synchronized void paint(Graphics g)
    {
        // Painting shares the lock with tick and keyPressed, so it never sees a round that is half
        // built or half updated.
        try {
            paintScreen(g);
        } catch (Exception ex) {
            midlet.setException(ex.toString());
        }
    }

    private void paintScreen(Graphics g) throws Exception
    {
        switch (current) {
            case SCREEN_SPLASH:
                g.drawImage(midlet.getImage(3), 0, 0, 0);
                g.drawImage(midlet.getImage(1), (getWidth() - midlet.getImage(1).getWidth()) / 2,
                    40, 0);
                g.drawImage(midlet.getImage(2), (getWidth() - midlet.getImage(2).getWidth()) / 2,
                    getHeight() - 30, 0);
                break;
            case SCREEN_MENU:
                g.drawImage(midlet.getImage(4), 0, 0, 0);
                scroller.paint(g);
                menu.paint(g);
                break;
            case SCREEN_ROUND:
                // The snow is painted over the layer's backdrop and sprites, and the score and
                // snowballs left go on top.
                layer.draw(g, 0, 0, 0, 0, getWidth(), getHeight());
                snow.paint(g);
                bold.drawText(g, 2, 2, "SCORE " + hand.score + "\nSNOW " + hand.trigger);
                break;
            case SCREEN_NAME:
                g.drawImage(midlet.getImage(4), 0, 0, 0);
                text.paint(g);
                input.paint(g);
                break;
            case SCREEN_SCORES:
                g.drawImage(midlet.getImage(4), 0, 0, 0);
                text.paint(g);
        }
    }
}
