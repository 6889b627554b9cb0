/*
 * Shows a preference row in the ico_pref layout with an optional icon taken from the icon styled
 * attribute. onBindView puts the icon in the row's icon view, or hides that view when there is no
 * icon. setIcon swaps the drawable and calls notifyChanged so the row is bound again.
 */
package fr.belmeren.LWP.C64asm.simple;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconPreference extends Preference {

	private Drawable icon = null;
	
	public IconPreference(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.ico_pref);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IconPreference, defStyle, 0);
		icon = a.getDrawable(R.styleable.IconPreference_icon);
		a.recycle();
	}
	
	public IconPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView iconView = view.findViewById(R.id.icon);
		if (iconView != null) {
			if (this.icon != null)
				iconView.setImageDrawable(this.icon);
			else {
				iconView.setVisibility(View.GONE);			
			}
		}
	}
	
	@Override
	public void setIcon(Drawable drawable) {
		// A null drawable is ignored, and an equal one causes no refresh.
		if ((this.icon == null && drawable != null) || (drawable != null && !drawable.equals(this.icon))) {
			this.icon = drawable;
			notifyChanged();
		}
	}
}
