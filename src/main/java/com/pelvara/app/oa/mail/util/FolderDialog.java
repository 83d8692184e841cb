/*
 * Shows a bottom-sheet variant of FolderListDialog for choosing a target folder. It keeps the
 * parent's folder loading from cache and network, but lists the folders through PopAdapter with
 * the current folder marked. The chosen folder's id goes to OnPopItemClickListener instead of
 * EventBus. setSelectedFolderId stores the marked id and starts a cache load, and a successful
 * load calls refreshAdapter to fill the list.
 */
package com.pelvara.app.oa.mail.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.adapter.PopAdapter;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.design.OnSingleClickListener;

public class FolderDialog extends FolderListDialog{

    private int selectedFolderId;
    private PopAdapter popAdapter;


    public FolderDialog(Context context,OnPopItemClickListener listener){
        super(context);
        // The parent constructor has already set right gravity and the side animation; these calls
        // replace both for a bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationSlideBottom);
        itemClickListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_list_movepop_layout;
    }

    @Override
    public void populateViews(){
        // This populateViews builds no account headers and fetches nothing; tapping the outer
        // layout closes the dialog.
        RelativeLayout layout = findViewById(R.id.layout);
        layout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        ListView listView = findViewById(R.id.moveListView);
        popAdapter = new PopAdapter(this.context);
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                EmailFolder folder = (EmailFolder)parent.getItemAtPosition(position);
                if(folder!=null){
                    // The dialog is dismissed before the listener runs, and only when the tapped
                    // row holds a folder.
                    dismiss();
                    if(itemClickListener!=null){
                        itemClickListener.onPopItemClick(folder.getFolderID());
                    }
                }
            }
        });
    }

    @Override
    public void onFetchFailed() {
        // Shows a toast on failure instead of the parent's fallback, so a failed fetch here does
        // not read the folder cache.
        Toast.makeText(this.context, this.context.getString(R.string.network_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void refreshAdapter(){
       // popAdapter is created in populateViews during onCreate. Before that, or while no folders
       // are loaded, this method fetches from the network instead of filling the list.
       if(popAdapter!=null && folders!=null && folders.size()>0){
           popAdapter.setData(folders, selectedFolderId);
       }else{
           fetchFolders();
       }
    }

    public void setSelectedFolderId(int selectedFolderId) {
        this.selectedFolderId = selectedFolderId;
        // The id must be set before the cache load, because the refresh that follows passes it to
        // PopAdapter.
        loadFolderCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       // super.onCreate has already set the width to 4/5 of the display. This call replaces that
       // with full width and 2/3 of the display height, for example 1280 for a height of 1920, and
       // it requires the context to be an Activity.
       super.onCreate(savedInstanceState);
       window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
               ((Activity)(this.context)).getWindowManager().getDefaultDisplay().getHeight()*2/3);
    }
}
