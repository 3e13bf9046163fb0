/*
 * Lazily created singleton that prints an order on the Sunmi or iMin printer chosen by the stored
 * PRINT_TYPE, once per configured copy. Both printOrder overloads start a new thread that calls
 * print. print holds a class-wide lock, so jobs from several threads run one after another.
 */
package com.lanlator.restaurant.printer;

import android.content.Context;
import android.util.Log;

import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.printer.imin.IminPrintHelper;
import com.lanlator.restaurant.printer.sunmi.SunmiPrintHelper;
import com.pixplicity.easyprefs.library.Prefs;

public class PrintHelper  {
    private static PrintHelper printHelper;
    /**
     * Both values are reloaded from preferences at the start of every print call.
     */
    private int  print_type = -1, print_loop = 1;
    private long preTime = System.currentTimeMillis();
    private PrintHelper() {
        print_loop = Prefs.getInt("PRINT_LOOP", 0) + 1;
        print_type = Prefs.getInt("PRINT_TYPE", -1);
    }

    public static PrintHelper getInstance() {
        if (null == printHelper) {
            printHelper = new PrintHelper();
        }
        return printHelper;
    }

    /**
     * The two-argument form passes false for isdo.
     */
    public void printOrder(final Context context, final OrderCard order) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                print(context, order,false);
            }
        }).start();
    }

    public void print(Context context, OrderCard order, boolean isdo) {
        // The lock is on the class object, so it still serializes jobs after release creates a new
        // instance.
        synchronized (PrintHelper.class) {
            print_loop = Prefs.getInt("PRINT_LOOP", 0) + 1;
            print_type = Prefs.getInt("PRINT_TYPE", -1);
            for (int i = 0; i < print_loop; i++) {
                Log.i("TAG", "print print_type:" + print_type + " " + order + " print_loop " + print_loop + " i " + i);
                {
                    // Type 0 routes to Sunmi and types 1 and 2 route to iMin. Any other type, such
                    // as -1 after closing, returns on the first pass and prints nothing.
                    if (print_type == 0) {
                        SunmiPrintHelper.getInstance().printOrder(context, order, isdo);
                    } else if(print_type == 2 || print_type == 1 )
                        IminPrintHelper.getInstance().printOrder(context,order,isdo);
                    else
                        return;

                }
                try {
                    // A 2-second pause follows every copy, including the last one. An interruption
                    // is printed and the loop goes on.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void printOrder(final Context context, final OrderCard order, final boolean isdo) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                print(context, order,isdo);
            }
        }).start();
    }

    public static void release() {
        printHelper = null;
    }
}
