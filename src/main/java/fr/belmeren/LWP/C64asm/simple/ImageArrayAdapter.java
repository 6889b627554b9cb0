/*
 * Supplies the rows of a single-choice list in which each entry shows an image above or beside a
 * checkable label. The row whose position equals index, the current choice, is shown checked.
 */
package fr.belmeren.LWP.C64asm.simple;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {

	private int index = 0;
	private int[] resourceIds = null;
	public int layoutId = 0;
	
	public ImageArrayAdapter(Context context, int textViewResourceId, CharSequence[] entries, int[] resourceIds, int indexOfValue) {
		super(context, textViewResourceId, entries);
		this.index = indexOfValue;
		this.resourceIds = resourceIds;
		this.layoutId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for each position and convertView is never reused. The context
		// must be an Activity for this cast, and resourceIds needs an entry for every position.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		View rowView = inflater.inflate(layoutId, parent, false);
		
		ImageView ivImage = rowView.findViewById(R.id.image);
		ivImage.setImageResource(resourceIds[position]);
		
		CheckedTextView checkedTextView = rowView.findViewById(R.id.check);
		checkedTextView.setText(getItem(position));

		if (position == index) 
			checkedTextView.setChecked(true);
		
		return rowView;
	}
}
