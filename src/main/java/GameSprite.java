/*
 * Drives one sprite through numbered behaviours. state selects which per-tick routine update runs
 * and which frame sequences setAction installs, while action records the current step within that
 * behaviour. Many routines advance action themselves once the last frame is shown or enough
 * milliseconds have passed. Timed steps share stateStart, where -1 means the timer has not started
 * yet. The roaming routines hand over to the linked sprite by setting its active flag, and
 * paintRegion draws the score or label text in two states.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameSprite extends AnimatedSprite
{
	public int score;
	/**
	 * Behaviour code from 100 to 119. setAction and update read it, so it must be assigned before
	 * actions are chosen.
	 */
	public int state;
	/**
	 * Step code from 200 to 213 within the current state; direction uses 400 for leftward moves
	 * and any other value for rightward ones.
	 */
	public int action;
	public int speed;
	public int tick;
	public int direction;
	public int trigger;
	public int bonus;
	public long timeoutMillis;
	public String label;
	public boolean finished;
	public boolean active;
	/**
	 * Time in milliseconds that action 211 is held in updateAnimation and that updateTimeout waits
	 * before each change.
	 */
	private long holdMillis;
	private int step;
	public long deadline;
	private int targetX;
	private int targetY;
	/**
	 * Three (x, y) points visited in order by updateWalkPath, filled by buildWaypoints.
	 */
	private int[][] waypoints;
	/**
	 * Start time of the current timed step; -1 makes the next timed routine record the current
	 * time first.
	 */
	private long stateStart;
	public GameSprite linked;
	public BitmapTextRenderer renderer;
	public long repeatCount;

	public GameSprite(final Image image)
	{
		super(image);
		// Both constructors set the same defaults, so a change to one must be copied to the other.
		this.score = 0;
		this.state = 0;
		this.action = 0;
		this.speed = 5;
		this.tick = 0;
		this.direction = 0;
		this.trigger = 5;
		this.bonus = 0;
		this.timeoutMillis = 20000L;
		this.label = null;
		this.finished = false;
		this.active = false;
		this.holdMillis = 7000L;
		this.step = 0;
		this.deadline = 0L;
		this.targetX = 0;
		this.targetY = 0;
		this.waypoints = new int[3][2];
		this.stateStart = -1L;
		this.linked = null;
		this.renderer = null;
		repeatCount = 0L;
	}

	public GameSprite(final Image image, final int frameWidth, final int frameHeight)
	{
		super(image, frameWidth, frameHeight);
		this.score = 0;
		this.state = 0;
		this.action = 0;
		this.speed = 5;
		this.tick = 0;
		this.direction = 0;
		this.trigger = 5;
		this.bonus = 0;
		this.timeoutMillis = 20000L;
		this.label = null;
		this.finished = false;
		this.active = false;
		this.holdMillis = 7000L;
		this.step = 0;
		this.deadline = 0L;
		this.targetX = 0;
		this.targetY = 0;
		this.waypoints = new int[3][2];
		this.stateStart = -1L;
		this.linked = null;
		this.renderer = null;
		repeatCount = 0L;
	}

	public final void setAction(final int action)
	{
		this.action = action;
		// Action codes only pick frames inside the case for the current state. A code that the
		// state does not list keeps the old frames, but the action field and the frame delay still
		// change.
		switch (state)
		{
		case 100:
			if (this.action == 200)
			{
				this.setFrameIndices(new int[]
				{ 0 });
				break;
			}
			if (this.action == 201)
			{
				this.setFrameIndices(new int[]
				{ 6 });
				break;
			}
			if (this.action == 202)
			{
				this.setFrameIndices(new int[]
				{ 1, 2, 3, 4, 5, 5 });
				break;
			}
			break;
		case 101:
			if (this.action == 203)
			{
				this.setFrameIndices(new int[]
				{ 0 });
				break;
			}
			if (this.action == 204)
			{
				this.setFrameIndices(new int[]
				{ 1 });
				break;
			}
			if (this.action == 205)
			{
				this.setFrameIndices(new int[]
				{ 2 });
				break;
			}
			break;
		case 104:
			if (this.action == 209)
			{
				this.setFrameIndices(new int[]
				{ 0 });
				break;
			}
			if (this.action == 208)
			{
				this.setFrameIndices(new int[]
				{ 1 });
				break;
			}
			break;
		case 105:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 1, 2, 3, 3 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 4 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 3, 2, 1, 0, 0 });
			}
			// In states 105 to 113, action 213 hides the sprite and any other action shows it
			// again.
			this.visible = (this.action != 213);
			break;
		case 106:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 0 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 1, 0 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 0, 0 });
			}
			this.visible = (this.action != 213);
			break;
		case 107:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 0 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 1, 0 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 0, 0 });
			}
			this.visible = (this.action != 213);
			break;
		case 108:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 1, 1 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 2 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 1, 0, 0 });
			}
			this.visible = (this.action != 213);
			break;
		case 109:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 1, 2, 3, 3 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 4 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 3, 2, 1, 0, 0 });
			}
			this.visible = (this.action != 213);
			break;
		case 110:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 0 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 1 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 0, 0 });
			}
			this.visible = (this.action != 213);
			break;
		case 111:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 0 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 1 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 0, 0 });
			}
			this.visible = (this.action != 213);
			break;
		case 112:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 1, 1 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 2 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 1, 0, 0 });
			}
			this.visible = (this.action != 213);
			break;
		case 113:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 1, 2, 3, 4, 4 });
			}
			else if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 5 });
			}
			else if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 4, 3, 2, 1, 0, 0 });
			}
			this.visible = (this.action != 213);
			break;
		case 114:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 1, 1 });
				break;
			}
			if (this.action == 211)
			{
				this.setFrameIndices(new int[]
				{ 2 });
				break;
			}
			if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 1, 0, 0 });
				break;
			}
			// Unlike states 105 to 113, state 114 keeps the sprite visible on 213 and shows frame
			// 0 instead.
			if (this.action == 213)
			{
				this.setFrameIndices(new int[]
				{ 0 });
				break;
			}
			break;
		case 117:
			// State 117 ignores the action code and always uses the same three-frame loop.
			this.setFrameIndices(new int[]
			{ 0, 1, 2 });
			break;
		case 118:
			if (this.action == 210)
			{
				this.setFrameIndices(new int[]
				{ 0, 1 });
				break;
			}
			if (this.action == 211)
			{
				// In state 118, action 211 is replaced at once by 212, so action ends as 212 after
				// this call.
				this.setAction(212);
				break;
			}
			if (this.action == 212)
			{
				this.setFrameIndices(new int[]
				{ 2, 3 });
				break;
			}
			break;
		}
		// Runs after every branch, including the recursive call above, so each action change
		// resets the delay to 200.
		this.setFrameDelay(200);
	}

	public final void setTrigger(final int trigger)
	{
		this.trigger = trigger;
		// A non-zero trigger always requests action 200, but only state 100 maps that code to a
		// frame.
		if (trigger != 0)
		{
			this.setAction(200);
		}
	}

	// Moves the sprite repeatCount + 1 times per call.
	public final void translate(final int offsetX, final int offsetY)
	{
		// For example, repeatCount 2 makes three calls of super.translate with the same offsets.
		for (int i = 0; i < repeatCount + 1L; ++i)
		{
			super.translate(offsetX, offsetY);
		}
	}

	public final void setScore(final int score)
	{
		// Negative scores become 0 only in state 100; other states keep the value as given.
		if (this.state == 100)
		{
			this.score = ((score < 0) ? 0 : score);
		}
		else
		{
			this.score = score;
		}
	}

	public final void setTarget(final int targetX, final int targetY)
	{
		this.targetX = targetX;
		this.targetY = targetY;
	}

	public final void buildWaypoints(final int endX, final int endY)
	{
		// The two intermediate points split the straight line from the current centre to
		// (endX, endY) into thirds, using integer division that rounds toward zero. For example,
		// centre x 10 and target 40 give waypoints 20, 30 and 40.
		this.waypoints[0][0] = this.getCenterX() + (endX - this.getCenterX()) / 3;
		this.waypoints[1][0] = this.getCenterX() + (endX - this.getCenterX()) * 2 / 3;
		this.waypoints[2][0] = endX;
		this.waypoints[0][1] = this.getCenterY() + (endY - this.getCenterY()) / 3;
		this.waypoints[1][1] = this.getCenterY() + (endY - this.getCenterY()) * 2 / 3;
		this.waypoints[2][1] = endY;
	}

	public final void resetPath()
	{
		// linked must be non-null, since it is the first thing dereferenced. States 115 and 118
		// anchor the right-middle point at the target, and states 116 and 117 anchor the
		// left-middle point.
		this.linked.active = true;
		this.active = false;
		this.stateStart = -1L;
		if (this.state == 115)
		{
			this.setRightMiddle(this.targetX, this.targetY);
		}
		else if (this.state == 116)
		{
			this.setLeftMiddle(this.targetX, this.targetY);
		}
		if (this.state == 117)
		{
			this.setLeftMiddle(this.targetX, this.targetY);
			return;
		}
		if (this.state == 118)
		{
			this.setRightMiddle(this.targetX, this.targetY);
		}
	}

	private void updateAnimation()
	{
		// Cycle for states 105 to 114: 210 plays through to its last frame, 211 holds for
		// holdMillis, 212 plays through, then 213 ends the cycle.
		if (this.action == 210)
		{
			if (this.currentFrame == this.getFrameCount() - 1)
			{
				this.setAction(211);
				// Set after setAction so that the hold time counts from the switch to 211.
				this.stateStart = System.currentTimeMillis();
			}
		}
		else if (this.action == 211)
		{
			if (System.currentTimeMillis() - this.stateStart >= this.holdMillis)
			{
				this.setAction(212);
			}
		}
		else if (this.action == 212 && this.currentFrame == this.getFrameCount() - 1)
		{
			this.setAction(213);
		}
	}

	private void updateRoam(final GameScreen gameScreen)
	{
		if (this.active)
		{
			// The first active call only starts the clock. Movement begins 10 seconds later.
			if (this.stateStart < 0L)
			{
				this.stateStart = System.currentTimeMillis();
				return;
			}
			if (System.currentTimeMillis() - this.stateStart < 10000L)
			{
				return;
			}
			// Once off-screen past its exit side, the sprite returns to its target anchor, goes
			// inactive and wakes the linked sprite. The clock is reset so the next activation
			// waits again.
			if (this.state == 115 && this.getLeftEdge() > gameScreen.screenRight)
			{
				this.linked.active = true;
				this.active = false;
				this.setRightMiddle(this.targetX, this.targetY);
				this.stateStart = -1L;
				return;
			}
			if (this.state == 116 && this.getRightBound() < 0)
			{
				this.linked.active = true;
				this.active = false;
				this.setLeftMiddle(this.targetX, this.targetY);
				this.stateStart = -1L;
				return;
			}
			if (this.direction == 400)
			{
				this.translate(-this.speed, 0);
				return;
			}
			this.translate(this.speed, 0);
		}
	}

	private void updatePatrol(final GameScreen gameScreen)
	{
		if (this.active)
		{
			if (this.stateStart < 0L)
			{
				this.stateStart = System.currentTimeMillis();
				return;
			}
			// Patrol waits 15 seconds, five more than roaming, before it moves.
			if (System.currentTimeMillis() - this.stateStart < 15000L)
			{
				return;
			}
			// State 118 leaves either past the right edge or above the top; state 117 leaves past
			// the left edge.
			if (this.state == 118
					&& (this.getLeftEdge() > gameScreen.screenRight || this.getBottomBound() < 0))
			{
				this.linked.active = true;
				this.active = false;
				this.setRightMiddle(this.targetX, this.targetY);
				this.stateStart = -1L;
				return;
			}
			if (this.state == 117 && this.getRightBound() < 0)
			{
				this.linked.active = true;
				this.active = false;
				this.setLeftMiddle(this.targetX, this.targetY);
				this.stateStart = -1L;
				return;
			}
			// In state 118, action 212 moves diagonally up and right, and other actions move
			// right. State 117 always moves left, whatever direction holds.
			if (this.state == 118)
			{
				if (this.action == 211)
				{
					this.translate(0, -this.speed);
					return;
				}
				if (this.action == 212)
				{
					this.translate(this.speed, -this.speed);
					return;
				}
				this.translate(this.speed, 0);
			}
			else
			{
				this.translate(-this.speed, 0);
			}
		}
	}

	private void updateBounce(final GameScreen gameScreen)
	{
		// deadline starts at 0, so the first call activates at once. Later it is set 30 seconds
		// ahead after each crossing.
		if (!this.active && this.deadline < System.currentTimeMillis())
		{
			this.active = true;
		}
		if (this.active)
		{
			if (this.direction == 400)
			{
				this.translate(-this.speed, 0);
				if (this.getRightBound() < 0)
				{
					this.active = false;
					this.direction = 401;
					this.deadline = System.currentTimeMillis() + 30000L;
				}
			}
			else
			{
				this.translate(this.speed, 0);
				if (this.getLeftEdge() > gameScreen.screenRight)
				{
					this.active = false;
					this.direction = 400;
					this.deadline = System.currentTimeMillis() + 30000L;
				}
			}
		}
	}

	private void updateDrop()
	{
		// Once the six-frame sequence of action 202 reaches its last frame, trigger 0 settles on
		// action 201 and any other trigger returns to 200.
		if (this.action == 202 && this.currentFrame == this.getFrameCount() - 1)
		{
			if (this.trigger == 0)
			{
				this.setAction(201);
			}
			else
			{
				this.setAction(200);
			}
		}
	}

	private void updateWalkPath()
	{
		// With stateStart at -1 the first call fires immediately. Each later jump waits more than
		// 100 ms.
		if (this.action != 205 && System.currentTimeMillis() - this.stateStart > 100L)
		{
			// Trace: step 0 jumps to point 0 and moves to step 1; step 1 jumps to point 1, sets
			// 204 and moves to step 2; step 2 jumps to point 2 and sets 205, which stops further
			// jumps. step is never reset here.
			this.setCenter(this.waypoints[this.step][0], this.waypoints[this.step][1]);
			if (this.step == this.waypoints.length - 1)
			{
				this.setAction(205);
			}
			else if (this.step == this.waypoints.length - 2)
			{
				this.setAction(204);
			}
			if (this.step < this.waypoints.length - 1)
			{
				++this.step;
			}
			this.stateStart = System.currentTimeMillis();
		}
	}

	private void updateBlink()
	{
		// Fires only while the deadline lies strictly between now and 500 ms ahead. For example, a
		// deadline 300 ms away switches to 209 and activates the sprite.
		if (this.action == 208
				&& this.deadline - System.currentTimeMillis() > 0L
				&& this.deadline - System.currentTimeMillis() < 500L)
		{
			this.active = true;
			this.setAction(209);
			this.stateStart = System.currentTimeMillis();
		}
		// Any action falls back to 208 after 30 seconds. With stateStart at -1 this happens on the
		// first call.
		if (System.currentTimeMillis() - this.stateStart > 30000L)
		{
			this.setAction(208);
		}
	}

	private void updateEntry()
	{
		// The first call records the current centre as the starting point, against which the rise
		// is measured.
		if (!this.active)
		{
			this.active = true;
			this.setTarget(this.getCenterX(), this.getCenterY());
		}
		if (!this.finished)
		{
			// finished is set on the call that first sees a rise of more than 20, and that call
			// still moves once more.
			if (this.targetY - this.getCenterY() > 20)
			{
				this.finished = true;
			}
			this.translate(0, -this.speed);
		}
	}

	private void updateTimeout()
	{
		if (this.stateStart < 0L)
		{
			this.stateStart = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - this.stateStart > this.holdMillis)
		{
			// Action 206 gets a second wait of holdMillis as 207, and after that the next expiry
			// sets finished.
			if (this.action == 206)
			{
				this.setAction(207);
				this.stateStart = System.currentTimeMillis();
			}
			else
			{
				this.finished = true;
			}
		}
	}

	public final void update(final GameScreen gameScreen)
	{
		// States outside the listed codes get no per-tick behaviour.
		if (this.state == 105 || this.state == 106 || this.state == 107 || this.state == 108
				|| this.state == 109 || this.state == 110 || this.state == 111
				|| this.state == 112 || this.state == 113 || this.state == 114)
		{
			this.updateAnimation();
		}
		else if (this.state == 100)
		{
			this.updateDrop();
		}
		else if (this.state == 101)
		{
			this.updateWalkPath();
		}
		else if (this.state == 115 || this.state == 116)
		{
			this.updateRoam(gameScreen);
		}
		else if (this.state == 117 || this.state == 118)
		{
			this.updatePatrol(gameScreen);
		}
		else if (this.state == 119)
		{
			this.updateBounce(gameScreen);
		}
		else if (this.state == 104)
		{
			this.updateBlink();
		}
		else if (this.state == 103)
		{
			this.updateEntry();
		}
		else if (this.state == 102)
		{
			this.updateTimeout();
		}
	}

	public final void paintRegion(final Graphics graphics, final int drawingRegionX,
			final int drawingRegionY, final int drawingRegionWidth, final int drawingRegionHeight)
			throws Exception
	{
		if (this.state == 103)
		{
			// renderer must be set for this state. The score text is centred horizontally on the
			// sprite centre.
			this.renderer.drawText(
					graphics,
					this.getCenterX() - this.renderer.getTextWidth(String.valueOf(this.score)) / 2,
					this.getCenterY(),
					String.valueOf(this.score));
		}
		else if (this.state == 102 && this.action == 206)
		{
			// A null label is measured as empty and drawn as the text "null".
			this.renderer.drawText(
					graphics,
					this.getCenterX() - this.renderer.getTextWidth(this.label) / 2,
					this.getCenterY(),
					String.valueOf(this.label));
		}
		else
		{
			// Every other state, including state 102 with an action other than 206, paints the
			// sprite frame as usual.
			super.paintRegion(graphics, drawingRegionX, drawingRegionY, drawingRegionWidth,
					drawingRegionHeight);
		}
	}
}
