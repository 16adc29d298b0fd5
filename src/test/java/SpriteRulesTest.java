/*
 * Checks the sprite rules one at a time against a GameScreen built without a MIDlet, which serves
 * only as the update argument and the source of screenRight. Timed steps come from age, which
 * moves a sprite's private start time back instead of sleeping. Later tests cover frame sequences,
 * box collision, anchor points, clipped layer drawing and tile maps, reading results from pixel
 * colours.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteRulesTest
{
    private static GameScreen screen;

    @BeforeClass
    public static void device()
    {
        // Building an Emulator sets up the device that the LCDUI classes need before any Canvas or
        // Image is made.
        new Emulator();
        screen = new GameScreen(null);
    }

    static Image sheet(int width, int height, int color)
    {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return image;
    }

    static GameSprite sprite(int state, int width, int frames)
    {
        // A strip of square frames laid side by side, filled black.
        GameSprite sprite = new GameSprite(sheet(width * frames, width, 0), width, width);
        sprite.state = state;
        return sprite;
    }

    // Moves the sprite's timer back, as if that much time had passed.
    static void age(GameSprite sprite, long millis) throws Exception
    {
        // The field is private, so reflection reaches it. Shifting it back makes the next update
        // see that much more elapsed time.
        Field stateStart = GameSprite.class.getDeclaredField("stateStart");
        stateStart.setAccessible(true);
        stateStart.setLong(sprite, stateStart.getLong(sprite) - millis);
    }

    @Test
    public void headRisesHoldsSinksAndHides()
    {
        GameSprite head = sprite(105, 24, 5);
        head.setAction(213);
        // 213 is hidden and 210 is rising. A rising head stays at 210 until its last frame, index
        // 4, then turns to 211 and holds there on the next update.
        assertFalse(head.visible);
        head.setAction(210);
        assertTrue(head.visible);
        head.update(screen);
        assertEquals(210, head.action);
        head.setCurrentFrame(4);
        head.update(screen);
        assertEquals(211, head.action);
        head.update(screen);
        assertEquals(211, head.action);

        GameSprite other = sprite(105, 24, 5);
        // A head set straight to 211 starts sinking (212) on its next update and, at its last
        // frame, hides again as 213.
        other.setAction(211);
        other.update(screen);
        assertEquals(212, other.action);
        other.setCurrentFrame(4);
        other.update(screen);
        assertEquals(213, other.action);
        assertFalse(other.visible);
    }

    @Test
    public void handThrowsThenRestsByTriggerAndKeepsScoreAtZeroOrMore()
    {
        GameSprite hand = sprite(100, 32, 7);
        // After a throw's frame 5, an empty hand rests at 201 on frame 6, while a loaded one rests
        // at 200 on frame 0.
        hand.setTrigger(0);
        hand.setAction(202);
        hand.setCurrentFrame(5);
        hand.update(screen);
        assertEquals(201, hand.action);
        assertEquals(6, hand.getCurrentFrame());
        hand.setTrigger(3);
        hand.setAction(202);
        hand.setCurrentFrame(5);
        hand.update(screen);
        assertEquals(200, hand.action);
        assertEquals(0, hand.getCurrentFrame());

        // Only the hand's score is kept at zero or more; the walker keeps its -20.
        hand.setScore(-20);
        assertEquals(0, hand.score);
        GameSprite walker = sprite(119, 32, 1);
        walker.setScore(-20);
        assertEquals(-20, walker.score);
    }

    @Test
    public void snowballWalksThroughThirdsToItsTarget() throws Exception
    {
        GameSprite ball = sprite(101, 12, 3);
        ball.setCenter(10, 10);
        // From centre (10, 10) to (41, 71) the offset is (31, 61). Each of the first two steps
        // moves 31/3 = 10 and 61/3 = 20 by integer division, giving (20, 30) and (30, 50). The
        // third step lands exactly on the target and takes up the remainder. The action goes 203,
        // 204, 205 and stays at 205.
        ball.buildWaypoints(41, 71);
        ball.setAction(203);
        int[][] expected = {{20, 30, 203}, {30, 50, 204}, {41, 71, 205}, {41, 71, 205}};
        for (int i = 0; i < expected.length; i++) {
            ball.update(screen);
            assertEquals(expected[i][0], ball.getCenterX());
            assertEquals(expected[i][1], ball.getCenterY());
            assertEquals(expected[i][2], ball.action);
            // 101 ms of age between updates lets each step take place.
            age(ball, 101);
        }
    }

    @Test
    public void roamAndPatrolHandOverToTheLinkedSprite() throws Exception
    {
        GameSprite cloud = sprite(115, 20, 1);
        GameSprite other = sprite(116, 20, 1);
        other.direction = 400;
        cloud.linked = other;
        other.linked = cloud;
        cloud.setTarget(0, 30);
        other.setTarget(screen.screenRight, 30);
        // The first sprite of the pair starts active with its right edge on column 0. The second
        // waits inactive with its left edge on screenRight.
        cloud.resetPath();
        other.resetPath();
        assertTrue(cloud.active);
        assertFalse(other.active);
        assertEquals(0, cloud.getRight());
        assertEquals(screen.screenRight, other.getLeft());

        // With no elapsed time, two updates leave it in place; after 10 seconds, one update moves
        // it 5 pixels.
        cloud.update(screen);
        cloud.update(screen);
        assertEquals(0, cloud.getRight());
        age(cloud, 10000);
        cloud.update(screen);
        assertEquals(5, cloud.getRight());
        // Past the right edge, the cloud stops, returns to its start and hands over to its
        // partner, which then moves 5 pixels left.
        cloud.x = screen.screenRight + 1;
        cloud.update(screen);
        assertFalse(cloud.active);
        assertTrue(other.active);
        assertEquals(0, cloud.getRight());
        other.update(screen);
        age(other, 10000);
        other.update(screen);
        assertEquals(screen.screenRight - 5, other.getLeft());

        GameSprite crow = sprite(117, 16, 3);
        GameSprite flyer = sprite(118, 16, 4);
        crow.linked = flyer;
        flyer.linked = crow;
        flyer.setTarget(0, 50);
        flyer.setPosition(0, 40);
        flyer.active = true;
        // Setting 211 on the second crow turns at once into 212. It then moves 5 right and 5 up
        // per step, and once off the top it returns to its start and the first crow takes over.
        flyer.setAction(211);
        assertEquals(212, flyer.action);
        flyer.update(screen);
        age(flyer, 15000);
        flyer.update(screen);
        assertEquals(5, flyer.x);
        assertEquals(35, flyer.y);
        flyer.y = -20;
        flyer.update(screen);
        assertTrue(crow.active);
        assertEquals(0, flyer.getRight());
        assertEquals(50, flyer.getCenterY());
    }

    @Test
    public void walkerBouncesBackAfterLeavingTheScreen()
    {
        GameSprite walker = sprite(119, 32, 1);
        walker.update(screen);
        assertTrue(walker.active);
        // The walker moves 5 pixels per step. At screenRight it goes inactive with direction 400
        // and stays so until its deadline passes, then comes back from screenRight.
        assertEquals(5, walker.x);
        walker.x = screen.screenRight;
        walker.update(screen);
        assertFalse(walker.active);
        assertEquals(400, walker.direction);
        walker.update(screen);
        assertFalse(walker.active);
        walker.deadline = 0;
        walker.update(screen);
        assertEquals(screen.screenRight, walker.x);
    }

    @Test
    public void bannerShowsThenWaitsThenFinishesAndPopupRises() throws Exception
    {
        GameSprite banner = sprite(102, 16, 1);
        banner.setAction(206);
        // The banner finishes about seven seconds after it reaches 207.
        banner.update(screen);
        age(banner, 7001);
        banner.update(screen);
        assertEquals(207, banner.action);
        assertFalse(banner.finished);
        age(banner, 7001);
        banner.update(screen);
        assertTrue(banner.finished);

        GameSprite popup = sprite(103, 2, 1);
        popup.setCenter(50, 50);
        // A popup rises 5 pixels per update, 25 over five, and finishes on the sixth.
        for (int i = 0; i < 5; i++) {
            popup.update(screen);
        }
        assertFalse(popup.finished);
        assertEquals(25, popup.getCenterY());
        popup.update(screen);
        assertTrue(popup.finished);
    }

    @Test
    public void framesStepThroughTheirIndicesAndWrap()
    {
        AnimatedSprite sprite = new AnimatedSprite(sheet(40, 10, 0), 10, 10);
        // A 40-pixel strip of 10-pixel frames gives 4 frames. With indices {3, 1}, the current
        // frame is the listed value and advancing wraps; setFrameDelay leaves it unchanged.
        assertEquals(4, sprite.getFrameCount());
        sprite.setFrameIndices(new int[] {3, 1});
        assertEquals(3, sprite.getCurrentFrame());
        sprite.advanceFrame();
        assertEquals(1, sprite.getCurrentFrame());
        sprite.advanceFrame();
        assertEquals(3, sprite.getCurrentFrame());
        sprite.setFrameDelay(0);
        assertEquals(3, sprite.getCurrentFrame());

        FrameAnimator animator = new FrameAnimator();
        animator.frames = new int[] {1, 2, 3};
        animator.period = 100;
        // The asserted frames fit index = elapsed / period: 250 ms at 100 ms gives index 2, which
        // is frame 3. At 330 ms the index passes the end and the last frame holds. A period of -1
        // or 0 also gives the last frame here.
        animator.lastTime = System.currentTimeMillis() - 250;
        assertEquals(3, animator.getCurrentFrame());
        animator.lastTime = System.currentTimeMillis() - 330;
        assertEquals(3, animator.getCurrentFrame());
        animator.period = -1;
        animator.lastTime = 0;
        assertEquals(3, animator.getCurrentFrame());
        animator.period = 0;
        assertEquals(3, animator.getCurrentFrame());
    }

    @Test
    public void spritesCollideWhenTheirBoxesOverlap()
    {
        AnimatedSprite a = new AnimatedSprite(sheet(10, 10, 0));
        AnimatedSprite b = new AnimatedSprite(sheet(10, 10, 0));
        // Edges are inclusive: a 10-pixel box at 0 covers 0 to 9, so one at (9, 9) overlaps by a
        // pixel and one at x 10 only touches. A wide box and a tall box that cross collide even
        // with no corner of either inside the other.
        b.setPosition(9, 9);
        assertTrue(a.collidesWith(b));
        b.setPosition(10, 0);
        assertFalse(a.collidesWith(b));

        AnimatedSprite wide = new AnimatedSprite(sheet(30, 4, 0));
        AnimatedSprite tall = new AnimatedSprite(sheet(4, 30, 0));
        wide.setPosition(0, 13);
        tall.setPosition(13, 0);
        assertTrue(wide.collidesWith(tall));
    }

    @Test
    public void boxAnchorsPlaceTheNamedPoint()
    {
        AnimatedSprite box = new AnimatedSprite(sheet(10, 6, 0));
        // Centring subtracts (size - 1) / 2, so a 10 by 6 box centred at (20, 20) gets x 16 and y
        // 18. Right and bottom anchors name the last pixel, so a right edge at 30 gives x 21.
        box.setCenter(20, 20);
        assertEquals(16, box.x);
        assertEquals(18, box.y);
        assertEquals(20, box.getCenterX());
        box.setRightMiddle(30, 10);
        assertEquals(21, box.x);
        assertEquals(10, box.getCenterYBound());
        box.setLeftMiddle(5, 10);
        assertEquals(5, box.x);
        assertEquals(8, box.y);
        box.setBottomCenter(20, 50);
        assertEquals(50, box.getBottom());
        box.setTopRight(40, 0);
        assertEquals(40, box.getRightEdge());
    }

    @Test
    public void layerDrawsOnlyWhatLiesInTheView() throws Exception
    {
        SpriteLayer layer = new SpriteLayer();
        AnimatedSprite inside = new AnimatedSprite(sheet(10, 10, 0xFF0000));
        AnimatedSprite edge = new AnimatedSprite(sheet(10, 10, 0x0000FF));
        AnimatedSprite away = new AnimatedSprite(sheet(10, 10, 0x00FF00));
        AnimatedSprite across = new AnimatedSprite(sheet(4, 60, 0xFF00FF));
        inside.setPosition(15, 15);
        edge.setPosition(35, 35);
        away.setPosition(60, 0);
        across.setPosition(30, -10);
        layer.addSprite(inside);
        layer.addSprite(edge);
        layer.addSprite(away);
        layer.addSprite(across);

        Image view = sheet(60, 60, 0xFFFFFF);
        // The asserted pixels fit a shift of -5 on both axes. The sprite at (15, 15) shows from
        // (10, 10), the edge sprite is cut off after 34, and the sprite at (60, 0) lies outside.
        layer.draw(view.getGraphics(), 5, 5, 10, 10, 30, 30);
        assertEquals(0xFF0000, TextAndListTest.pixel(view, 12, 12));
        assertEquals(0x0000FF, TextAndListTest.pixel(view, 34, 34));
        assertEquals(0xFFFFFF, TextAndListTest.pixel(view, 36, 36));
        assertEquals(0xFFFFFF, TextAndListTest.pixel(view, 55, 5));
        // Taller than the view, with no corner inside it, and still drawn where it crosses it.
        assertEquals(0xFF00FF, TextAndListTest.pixel(view, 26, 15));
    }

    @Test
    public void tileMapDrawsAnimatedTilesAndRejectsRegionsOutsideIt() throws Exception
    {
        TileMap map = new TileMap(2, 1, new Image[] {sheet(10, 10, 0xFF0000),
            sheet(10, 10, 0x0000FF)}, 10, 10);
        FrameAnimator animator = new FrameAnimator();
        animator.frames = new int[] {2};
        animator.period = -1;
        map.setAnimatedTile(7, animator);
        // Tile numbers count from 1 into the image array, so 1 is the red image. Tile 7 is
        // animated, and its animator's frame 2 picks the blue one.
        map.setTile(0, 0, 1);
        map.setTile(1, 0, 7);
        Image view = sheet(20, 10, 0xFFFFFF);
        map.paintRegion(view.getGraphics(), 0, 0, 20, 10);
        assertEquals(0xFF0000, TextAndListTest.pixel(view, 5, 5));
        assertEquals(0x0000FF, TextAndListTest.pixel(view, 15, 5));

        // A zero-width region raises no error. Regions that start at or end past the map's right
        // edge, or start left of 0, must throw.
        map.paintRegion(view.getGraphics(), 0, 0, 0, 10);
        int[][] outside = {{20, 0, 1, 1}, {5, 0, 20, 10}, {-1, 0, 5, 5}};
        for (int i = 0; i < outside.length; i++) {
            try {
                map.paintRegion(view.getGraphics(), outside[i][0], outside[i][1], outside[i][2],
                    outside[i][3]);
                fail("region " + i);
            } catch (Exception expected) {
            }
        }
    }
}
