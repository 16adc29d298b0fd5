import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that runs the game loop and shows the splash, the menu and the high-score
 * table.
 */
public final class GameScreen extends Canvas implements Runnable
{
    public static final int SCREEN_SPLASH = 100;
    public static final int SCREEN_MENU = 101;
    public static final int SCREEN_SCORES = 104;

    // Glyph order of the Font and Bold images
    public static final char[] CHARSET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+-*/%=&$#<>()?!;:'\"@,."
            .toCharArray();

    public int screenRight = 0;

    public int current = SCREEN_SPLASH;

    public ListView menu = null;

    public BitmapTextRenderer text = null;

    private WHMIDlet midlet = null;

    private Thread thread = null;

    private boolean running = false;

    public ScrollingBackground scroller = null;

    public GameScreen(WHMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        screenRight = getWidth() - 1;
    }

    public final void start()
    {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void stop()
    {
        running = false;
        thread = null;
    }

    public final void run()
    {
        while (running) {
            tick();
            repaint();

            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }
    }

    public final synchronized void tick()
    {
        if (current == SCREEN_MENU) {
            scroller.scroll(1, 0);
        }
    }

    private void showMenu() throws Exception
    {
        midlet.reloadImage(4);
        scroller = new ScrollingBackground(midlet.getImage(29), getWidth(), 24);
        menu = new ListView(midlet.getImage(0), 6, 8, CHARSET, 0, 4, 2, getWidth(), 100);
        menu.setOrigin(0, 60);
        menu.setHeaderText("MENU");
        fillMenu();
        menu.selectIndex(0);
        current = SCREEN_MENU;
    }

    private void fillMenu()
    {
        menu.clear();
        menu.addItem("PLAY");
        menu.addItem(midlet.getSound() ? "SOUND ON" : "SOUND OFF");
        menu.addItem("HIGH SCORES");
        menu.addItem("EXIT");
    }

    private void chooseMenu() throws Exception
    {
        switch (menu.selectedIndex) {
            case 1:
                midlet.saveSound(!midlet.getSound());
                fillMenu();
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

    private void showScores() throws Exception
    {
        String[][] scores = midlet.loadHighScores();
        StringBuffer buffer = new StringBuffer("HIGH SCORES");

        if (scores == null) {
            buffer.append("\nNO SCORES");
        } else {
            for (int i = 0; i < scores.length; i++) {
                buffer.append("\n" + scores[i][0] + " " + scores[i][1]);
            }
        }

        text = new BitmapTextRenderer(midlet.getImage(0), 6, 8, CHARSET, 0, 4, 2, getWidth() - 16,
            100);
        text.setOrigin(8, 60);
        text.setText(buffer.toString());
        current = SCREEN_SCORES;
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
                case SCREEN_SCORES:
                    if (action == UP) {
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
            case SCREEN_SCORES:
                g.drawImage(midlet.getImage(4), 0, 0, 0);
                text.paint(g);
        }
    }
}
