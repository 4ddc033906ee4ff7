/*
 * Process-wide driver for Timer objects: a background thread started by the constructor loops
 * forever, every 80 ms calling update on each registered timer and removing those that report
 * finished. The copy-on-write list lets other threads add, look up or remove timers while that
 * loop reads it.
 */
package com.renvovan.rainbowchat.utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class TimerManager implements Runnable {
    private CopyOnWriteArrayList<Timer> timerController = new CopyOnWriteArrayList<Timer>();
    private static TimerManager Instance;

    /**
     * Lazily creates the shared instance; each construction, including any direct new, starts
     * another polling thread.
     */
    public static TimerManager getInstance() {
        if (Instance == null) {
            Instance = new TimerManager();
        }
        return Instance;
    }

    public TimerManager() {
        new Thread(this).start();
    }

    /**
     * Keys are not checked for duplicates; get returns the earliest timer with a matching key.
     */
    public void add(String key,Timer timer) {
        timer.setKey(key);
        timerController.add(timer);
    }

    public void remove(int index) {
        timerController.remove(index);
    }

    /**
     * Linear search by key; returns null when none matches.
     */
    public Timer get(String key) {
        if (timerController.size() > 0) {
            for (int i = 0; i < size(); i++) {
                Timer timer = timerController.get(i);
                if(timer.getKey().equals(key)){
                    return timer;
                }
            }
        }
        return null;
    }
    
    public int size() {
        return timerController.size();
    }

    public void run() {
        while (true) {
            try {
                if (size() > 0) {
                    for (int i = 0; i < size(); i++) {
                        Timer timer = timerController.get(i);
                        timer.update();
                        
                        // A timer finishing through onFinish is seen here only after its UI-thread
                        // runnable has run, so removal can come one or more passes later.
                        if (timer.isFinish()) {
                            remove(i);
                            if (size() <= 0) {
                                break;
                            }
                        }
                    }
                }
                // Sets the polling step, so ticks and finishes can arrive up to about 80 ms after
                // they are due, plus any UI-thread delay.
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
