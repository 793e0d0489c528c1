/*
 * Fills a section list from a cursor, showing only the section name from column 2. getView moves
 * the cursor to the requested position and reuses convertView when given one. Otherwise it
 * inflates a row and caches its views in a ViewHolder tag. It then calls bindView.
 */
package com.selrano.noticias.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.selrano.noticias.R;

public class SeccionesCursorAdapter extends SimpleCursorAdapter 
{
	private Cursor m_cursor;
	private Context m_context;
	private LayoutInflater m_inflater;

	public class ViewHolder 
	{
		TextView sectionName;
		TextView sectionAge;
	}

	public SeccionesCursorAdapter(Context context, int layout, Cursor c, String [] from, int[] to) 
	{
		super(context, layout, c, from, to);
		m_cursor = c; 
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.sectionName.setText(cursor.getString(2));
	}

	@Override
	public int getCount() {
		return (m_cursor.getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		m_cursor.moveToPosition(position);
		if (convertView == null) 
		{
			convertView = m_inflater.inflate(R.layout.section_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.sectionName = (TextView)convertView.findViewById(R.id.txtSectionName);
			holder.sectionAge = (TextView)convertView.findViewById(R.id.txtNew);
			// The second text view is hidden once at inflation, and this adapter never shows it
			// again.
			holder.sectionAge.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else 
		{
			// Reused rows already carry their holder, so only the name text changes on rebind.
			holder = (ViewHolder)convertView.getTag();
		}

		bindView(convertView, m_context, m_cursor);
		return convertView;
	}

}
