package com.lanlator.restaurant.event;

/**
 * General-purpose EventBus message. Handlers switch on the instance field type; the two texts are
 * static, so each new message overwrites the texts of the one before and handlers read them as
 * EventMessage.message and EventMessage.extra. A thread other than the main one therefore builds
 * and posts its message on the main thread, where it is handled at once.
 */
public class EventMessage {
    /** Session expired (server code 4002 or "Access Denied"); the activities re-login. */
    public static final int tokenToMain = 1;
    /** Posted by the push services for the main screen. */
    public static final int sevToMain = 2;
    public static final int mianTabUpdateNum = 3;
    /** Main fragment switched tabs; the main screen updates its toolbar. */
    public static final int changeButton = 4;
    public static final int autoPush = 5;
    public static final int boxToorder = 6;
    public static final int changeOrderPage = 7;
    public static final int offLineRefresh = 8;
    public static final int onLineRefresh = 9;
    public static final int onToPageCount = 10;
    public static final int refreshOrder = 11;
    public static final int refreshRider = 12;
    public static final int closeTimeDialog = 13;
    public static final int closeTimeDialogNomal = 14;
    public static final int toOnCHange = 15;
    public static final int toChangeShuxing = 16;
    public static final int toChangeGuige = 17;
    public static final int pushToOrderService = 18;
    public static final int refreshEvaluate = 19;
    public static final int refreshDeFaultEvaluate = 20;
    public static final int toChangeShuxingHas = 21;
    public static final int replyEvaluate = 22;
    public static final int refreshDoOn = 23;
    public static final int refreshDoComplete = 24;

    public static String message;
    public static String extra;

    public int type;

    public EventMessage(String message, int type, String extra) {
        EventMessage.message = message;
        EventMessage.extra = extra;
        this.type = type;
    }
}
