/*
 * Opens the system wallpaper screens for this wallpaper and then closes itself. On API 16 and
 * later it asks for a preview of C64asmLWP, falling back to the general live wallpaper chooser
 * with a toast asking the user to select it. If no screen can be opened, it shows its own lwp_open
 * layout, whose OK button closes the activity.
 */
package fr.belmeren.LWP.C64asm.simple;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class LWPhelp extends Activity {
	
	void openPreview(){
    	// ACTION_CHANGE_LIVE_WALLPAPER with the component extra opens a preview of this service
    	// directly. It exists from API 16, hence the version check in onCreate.
    	startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra( 
    	WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, 
    	new ComponentName(this, C64asmLWP.class)));     		
	}

	void openChooser(){
		startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// The toast is shown only if startActivity did not throw.
		Toast.makeText(this, getString(R.string.select),Toast.LENGTH_SHORT).show();        		
	}

	void showOpenScreen() {	    
		this.setContentView(R.layout.lwp_open);
	    Button btnok = this.findViewById(R.id.btnok);
	    btnok.setOnClickListener(new View.OnClickListener() {           
	    	    @Override
	    	    public void onClick(View v) {
	    	    	finish();
	    	    }
	    });			
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Each attempt finishes the activity only if its start succeeded. If every launch
	        // fails, showOpenScreen keeps the activity open with its own layout until OK is pressed.
	        if (Build.VERSION.SDK_INT >= 16){
	        	try {
	        		openPreview();
	        		finish();
	        	} catch (ActivityNotFoundException e) {
	        		try {
	        			openChooser();
	        			finish();
	        		} catch (Exception e2) {
	        			showOpenScreen();
	        		}
	        	}
	        } else {
	        	try {
	        		openChooser();
	        		finish();
	        	} catch (Exception e) {
	        		showOpenScreen();
	        	}
	        }	
	}
}
