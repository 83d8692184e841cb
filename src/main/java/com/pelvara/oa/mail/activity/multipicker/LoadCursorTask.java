/*
 * Queries MediaDAO.getMediaAlbum off the main thread for the activity's bucket_display_name and
 * hands the cursor to the grid. The first result builds the adapter and wires the grid's
 * listeners. Later results only swap the cursor. A cancelled run closes its own cursor.
 */
package com.pelvara.oa.mail.activity.multipicker;

import android.database.Cursor;
import android.os.AsyncTask;

import com.pelvara.oa.mail.utils.MediaDAO;

class LoadCursorTask extends AsyncTask<Void, Void, Cursor> {

    final MultiImagePickerActivity activity;


    LoadCursorTask(MultiImagePickerActivity activity) {
        this.activity = activity;
    }


    @Override
    protected Cursor doInBackground(Void... voids) {
        return MediaDAO.getMediaAlbum(activity.getApplicationContext(),
                activity.bucket_display_name);
    }

    @Override
    protected void onCancelled(Cursor cursor) {
        super.onCancelled(cursor);
        // After cancel(), AsyncTask calls this instead of onPostExecute, so no adapter takes this
        // cursor and it is closed here.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        if (cursor != null) {
            if(activity.gridAdapter==null){
                activity.gridAdapter=new PhotoSelectCursorAdapter(activity,cursor);
                activity.grid.setAdapter(activity.gridAdapter);
                activity.grid.setOnScrollListener(activity.gridAdapter);
                activity.grid.setOnItemClickListener(new OnGridItemClickListener(activity));
                // Scrolls to the last cell: with 10 rows the selection is 9, and an empty cursor
                // selects 0 rather than -1.
                activity.grid.setSelection(activity.gridAdapter.getCount()==0?0:activity.gridAdapter.getCount()-1);
            }else{
                activity.gridAdapter.changeCursor(cursor);
            }
        }
    }


}
