// Stand-in for the Fragmentation library (AndroidX flavour, not served): global settings made by builder().install().
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

public class Fragmentation {
    /** Stack-view modes; the stand-in draws no stack view, so the mode is only kept. */
    public static final int NONE = 0;
    public static final int BUBBLE = 2;

    private static volatile Fragmentation instance;

    private final int mode;
    private final boolean debug;
    private final ExceptionHandler handler;

    private Fragmentation(FragmentationBuilder b) {
        mode = b.mode;
        debug = b.debug;
        handler = b.handler;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    static Fragmentation getDefault() {
        if (instance == null) {
            instance = new FragmentationBuilder().install();
        }
        return instance;
    }

    /** A transaction that failed: passed to the installed handler; without one it is thrown in debug. */
    void handle(RuntimeException e) {
        if (handler != null) {
            handler.onException(e);
        } else if (debug) {
            throw e;
        }
    }

    public static class FragmentationBuilder {
        private int mode = NONE;
        private boolean debug;
        private ExceptionHandler handler;

        public FragmentationBuilder stackViewMode(int mode) {
            this.mode = mode;
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        public Fragmentation install() {
            instance = new Fragmentation(this);
            return instance;
        }
    }
}
