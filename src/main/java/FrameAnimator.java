public final class FrameAnimator
{
    public long period = 0;

    public int[] frames = null;

    public int frameIndex = 0;

    public long elapsed = 0;

    public long lastTime = 0;

    public final int getCurrentFrame()
    {
        // A period of zero or less freezes the animation at frameIndex.
        if ((period > 0) &&
                ((elapsed = (System.currentTimeMillis() - lastTime)) >= period)) {
            // Advances one frame per whole period elapsed, modulo the frame count; 350 ms at
            // period 100 over 3 frames advances 0 frames, since 3 mod 3 = 0.
            long quantity = (elapsed / period) % getFrameCount();

            for (int index = 0; index < quantity; index++) {
                advanceFrame();
            }

            // The part of a period not yet used up counts towards the next frame.
            lastTime = System.currentTimeMillis() - (elapsed % period);
        }

        return frames[frameIndex];
    }

    private void advanceFrame()
    {
        if (frameIndex == (frames.length - 1)) {
            frameIndex = 0;
        } else {
            frameIndex++;
        }

        lastTime = System.currentTimeMillis();
    }

    private int getFrameCount()
    {
        return frames.length;
    }
}
