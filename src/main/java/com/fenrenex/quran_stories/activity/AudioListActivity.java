/*
 * Lists the rows returned by AudioDao.getAlanbyaList through a CursorAdapter. Each row shows the
 * name column, a fixed image, and a new icon when isNew is positive. The activity owns the cursor
 * and closes it in onDestroy. Clicking a row opens AudioViewActivity with three extras: the
 * clicked row's id, the full id list built from the same cursor, and the clicked position.
 */
package com.fenrenex.quran_stories.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenex.quran_stories.R;
import com.fenrenex.quran_stories.database.AudioDao;

import java.util.ArrayList;

public class AudioListActivity extends CommonListActivity {
    RoqyaCursorAdapter adapter;
    private AudioDao alanbyaDao;
    /**
     * Shared by the adapter and onListItemClick, so it must stay open until onDestroy closes it.
     */
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.audio_list);
        setTitle(R.string.app_name);
        this.alanbyaDao = new AudioDao(this);
        this.cursor = this.alanbyaDao.getAlanbyaList();
        this.adapter = new RoqyaCursorAdapter(this, R.layout.audio_row, this.cursor);
        setListAdapter(this.adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.cursor.close();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The id list is rebuilt from the cursor on every click rather than cached.
        ArrayList<Integer> list = this.alanbyaDao.getAlanbyaIdList(this.cursor);
        Intent intent = new Intent(this, AudioViewActivity.class);
        // id is a long, so a reader must fetch it with getLongExtra; position is stored as an int.
        intent.putExtra("id", id);
        intent.putIntegerArrayListExtra("list", list);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public class RoqyaCursorAdapter extends CursorAdapter {
        private int rowLayoutId;

        public RoqyaCursorAdapter(Context context, int rowLayoutId, Cursor cursor) {
            super(context, cursor);
            this.rowLayoutId = rowLayoutId;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View rowView = inflater.inflate(this.rowLayoutId, null);
            bindView(rowView, context, cursor);
            return rowView;
        }

        @Override
        public void bindView(View rowView, Context context, Cursor cursor) {
            rowView.findViewById(R.alanbya_list.row).setBackgroundResource(R.drawable.common_row_bg_selector);
            // Columns are looked up by name on each bind; if the cursor lacks "name" or "isNew",
            // getColumnIndex returns -1.
            String title = cursor.getString(cursor.getColumnIndex("name"));
            // Any positive value counts as new; zero or a negative value hides the icon.
            boolean isNew = cursor.getInt(cursor.getColumnIndex("isNew")) > 0;
            TextView header = (TextView) rowView.findViewById(R.alanbya.name);
            header.setText(title);
            ImageView imageView = (ImageView) rowView.findViewById(R.alanbya.image);
            imageView.setImageResource(R.drawable.logo_big);
            // Both branches set visibility because recycled rows keep their last state.
            if (isNew) {
                rowView.findViewById(R.alanbya_row.newIcon).setVisibility(View.VISIBLE);
            } else {
                rowView.findViewById(R.alanbya_row.newIcon).setVisibility(View.GONE);
            }
        }
    }
}
