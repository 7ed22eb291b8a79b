/*
 * Shows a centered toast with a custom layout, reusing one static Toast created with the context
 * of the first call. Each call inflates a fresh view holding the text.
 */
package cn.ke51.ride.helper.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;

public class MyToast {
	
	
	private static Toast  toast;
	
	public static void show(Context ctx,String text,boolean isLong){
		
		// Any exception from inflating or showing is discarded, so a failed toast is silently
		// skipped.
		try {
		
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView tv = layout.findViewById(R.id.toast_text);
		tv.setText(text);
		
		if(toast==null){
			toast = new Toast(ctx);
		}
		
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(isLong?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
		toast.setView(layout);
		
		toast.show();	
		
		} catch (Exception e) {
		}
		
	}
	
	public static void show(Context ctx,String text){
		show(ctx, text, false);
	}
	
	/**
	 * Uses the application context from App.
	 */
	public static void show(String text){
		show(App.getAppContext(), text, false);
	}
	
	
	
}
