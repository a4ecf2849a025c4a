/*
 * Collects performance figures for one scene visit. The constructor records the start time, frame
 * index and memory, and seeds the current FPS and memory as both minimum and maximum. It also
 * starts a timer that reports the scene name on every interval. Each takeSample call widens those
 * ranges, adds to the memory total and advances the end time and frame index, and the getters
 * derive their results from these. invalidate stops the timer.
 */
package com.minelor.platformsdk;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class Sample {

    public float getMinFPS() {
        return _minFPS;
    }

    public float getMaxFPS() {
        return _maxFPS;
    }


    public double getMaxAvailableMemorySize() {
        return _maxAvailableMemorySize;
    }

    public double getMinAvailableMemorySize() {
        return _minAvailableMemorySize;
    }


    /**
     * Milliseconds between creation and the latest takeSample, converted to seconds: 2500 ms gives
     * 2.5. Before any sample the two dates are the same object, so the result is 0.
     */
    public double getDuration() {
        return (_lastUpdateDate.getTime() - _beginDate.getTime()) / 1000.0;
    }

    public long getTotalFrames() {
        // The end index is set only by takeSample, so the frame count depends on at least one
        // sample having been taken.
        return _endFrameIndex - _beginFrameIndex;
    }

    /**
     * Only takeSample readings count toward the average, not the constructor's reading: samples of
     * 100 and 120 MB give 110. With no samples the result is 0/0.0, which is NaN.
     */
    public double getAverageMemorySize() {
        return _totalAvailableMemorySize / (double)(_sampleTimes);
    }

    public Sample(String sceneName, double inSceneInterval,FrameRateCounter frameRateCounter ) {
        _frameRateCounter = frameRateCounter;
        _sceneName = sceneName;
        _inSceneInterval = inSceneInterval;

        _beginDate = new java.util.Date();
        _lastUpdateDate = _beginDate;
        _beginFrameIndex = frameRateCounter.getFrameIndex();

        _minAvailableMemorySize = _maxAvailableMemorySize = AnalyticsUtils.getRunningAppMemoryMB() ;

        _minFPS = _maxFPS = frameRateCounter.getCurrentFPS();

        _timer = new Timer();
        // Delay and period are both the interval converted to milliseconds, so an interval of 1.5
        // reports after 1500 ms and every 1500 ms after that, on the Timer's own thread.
        // Timer.schedule rejects a period that truncates to 0 or below.
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventTracker.trackInScene(_sceneName);
            }
        }, (long)( inSceneInterval * 1000) , (long) (inSceneInterval * 1000));

    }




    public void invalidate() {
        _timer.cancel();
        _timer = null;
    }

    public void takeSample() {
        _sampleTimes++;
        _lastUpdateDate = new Date();
        _endFrameIndex = _frameRateCounter.getFrameIndex();

        float fps = _frameRateCounter.getCurrentFPS();
        _maxFPS = Math.max(fps, _maxFPS);
        _minFPS = Math.min(fps, _minFPS);

        double memory = AnalyticsUtils.getRunningAppMemoryMB();
        _totalAvailableMemorySize += memory;
        _maxAvailableMemorySize = Math.max(memory, _maxAvailableMemorySize);
        _minAvailableMemorySize = Math.min(memory, _minAvailableMemorySize);
    }


    private Timer _timer;
    private String _sceneName;
    private double _inSceneInterval;
    private java.util.Date _beginDate;
    private java.util.Date _lastUpdateDate;
    private long _beginFrameIndex;
    private long _endFrameIndex;

    private double _totalAvailableMemorySize;
    private double _maxAvailableMemorySize;
    private double _minAvailableMemorySize;

    private float _maxFPS;
    private float _minFPS;

    private long _sampleTimes;
    private FrameRateCounter _frameRateCounter;

}
