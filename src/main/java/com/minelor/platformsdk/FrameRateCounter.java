/*
 * Keeps the last 30 frame timestamps in a ring and derives frames per second from the two newest
 * ones, so update must be called once per frame.
 */
package com.minelor.platformsdk;

class FrameRateCounter {
   /**
    * fields
    */
    private final int STAMP_COUNT = 30;
    private long _frameIndex = 1;
    private long[] _stamps = new long[STAMP_COUNT];

   /**
    * properties
    */
    public long getFrameIndex() {
        return _frameIndex;
    }

    public float getCurrentFPS() {
        // The two newest stamps sit in adjacent ring slots. Stamps 16,666,667 ns apart give a
        // delta of 0.0167 s, which is about 60 FPS. Equal stamps return 0.
        int indexCurrent = (int)(_frameIndex % STAMP_COUNT);
        int indexPrevious = (int)((_frameIndex - 1) % STAMP_COUNT);
        long stampCurrent = _stamps[indexCurrent];
        long stampPrevious = _stamps[indexPrevious];
        
        float delta = (stampCurrent - stampPrevious) / (float)1E09;
        
        return delta != 0 ? (1 / delta) : 0;
    }

   /**
    * public methods
    */
    public void update() {
        ++ _frameIndex;
        
        // auto cast to int
        int frameIndex = (int)(_frameIndex % STAMP_COUNT);
        
        
        _stamps[frameIndex] = System.nanoTime();
    }
}
