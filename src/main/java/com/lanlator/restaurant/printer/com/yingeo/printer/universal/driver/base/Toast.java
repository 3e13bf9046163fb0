/*
 * Shows a short message on the main thread from any thread by posting to the main looper. If
 * WtPrinterSdk has a toast adapter, the message goes to the adapter; otherwise a platform Toast is
 * shown with WtPrinterSdk.mContext.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

import android.os.Handler;
import android.os.Looper;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;

public class Toast {
  
    public static void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
		    	// The adapter is read when the posted task runs, not when show is called.
		    	WtPrinterSdk.IToastAdapter iToastAdapter = WtPrinterSdk.getDefault().getIToastAdapter();
		    	if(iToastAdapter == null){
		    		android.widget.Toast.makeText(WtPrinterSdk.mContext, msg, android.widget.Toast.LENGTH_SHORT).show();
		    	}else{
		    		iToastAdapter.toast(msg);
		    	}
			}
        });
    }
    
}
