/*
 * Holds a queue of Runnables and, when run is called, runs them in arrival order on the calling
 * thread until the queue is empty. Events run while the object's lock is held, so a queueEvent
 * call from another thread waits until draining ends.
 */
package com.minelor.engine;

import java.util.ArrayList;

public class UnityGLThread {
	private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();

	public void run() {
		try {
			guardedRun();
		} catch (InterruptedException e) {
		} finally {
		}
	}
	
	private void guardedRun() throws InterruptedException {
		synchronized (this) {
			while (true) {
				// Do we have any pending events?
				Runnable event = getEvent();
				if (event != null) {
					event.run();
				}else{
					break;
				}
			}
		}
	}
	
	public void queueEvent(Runnable r) {
		synchronized (this) {
			mEventQueue.add(r);
		}
	}
	
	private Runnable getEvent() {
		synchronized (this) {
			if (mEventQueue.size() > 0) {
				return mEventQueue.remove(0);
			}
		}
		return null;
	}
	
}
