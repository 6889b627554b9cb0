/*
 * Extends a list preference so its row shows an icon and its dialog shows an image beside each
 * entry. The constructor turns a string array of image paths into drawable resource ids.
 * onPrepareDialogBuilder hands those ids to an ImageArrayAdapter with the saved value checked, and
 * the icon handling works as in IconPreference.
 */
package fr.belmeren.LWP.C64asm.simple;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageListPreference extends ListPreference {

	private int[] resourceIds = null;
	private Drawable icon = null;
	
	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);		
		setLayoutResource(R.layout.ico_pref);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageListPreference);
		// Reads, at the styleable index one below the number of attributes found, the id of a
		// string array of image paths.
		int resImages = a.getResourceId(a.getIndexCount() - 1, -1);
		String[] images = context.getResources()
				.getStringArray(resImages);	
		a.recycle();

		TypedArray b = context.obtainStyledAttributes(attrs,
				R.styleable.IconPreference);
		icon = b.getDrawable(R.styleable.IconPreference_icon);
		
		resourceIds = new int[images.length];
		for (int i = 0; i < images.length; i++) {
			// Keeps the text between the first slash and the last dot, so res/drawable/pic.png
			// becomes drawable/pic, the type/name form getIdentifier accepts with a null type. An
			// unknown name gives 0.
			String s = images[i].substring(images[i].indexOf('/') + 1, images[i].lastIndexOf('.'));
			resourceIds[i] = context.getResources().getIdentifier(s, null, context.getPackageName());
		}
		
		b.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The stored value defaults to 1. findIndexOfValue returns -1 when the value is not in the
		// list, and then no row is checked.
		int index = findIndexOfValue(getSharedPreferences().getString(this.getKey(),"1"));
		builder.setAdapter(new ImageArrayAdapter(getContext(), R.layout.listitem, getEntries(), resourceIds, index), this);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView iconView = view.findViewById(R.id.icon);
		if (iconView != null) {
			if (icon != null)
				iconView.setImageDrawable(icon);
			else {
				iconView.setVisibility(View.GONE);			
			}
		}
	}
	
	@Override
	public void setIcon(Drawable drawable) {
		if ((icon == null && drawable != null) || (drawable != null && !drawable.equals(icon))) {
			icon = drawable;
			notifyChanged();
		}
	}
}
