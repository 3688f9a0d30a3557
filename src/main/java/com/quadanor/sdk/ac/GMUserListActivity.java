/*
 * Lists up to ten saved accounts from GMUsersManage in fixed layout slots and returns the chosen
 * one to the caller. Slot i uses the ids "f"+i, "username"+i and "btn"+i. initclick sets the
 * listeners once, and showlist fills or hides the slots from a freshly loaded list. Tapping a name
 * returns its UserName and Password with RESULT_OK. Tapping the button deletes that account and
 * redraws the list. The close handler returns RESULT_CANCELED.
 */
package com.quadanor.sdk.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.quadanor.sdk.Comm;
import com.quadanor.sdk.GMUsersManage;

import java.util.ArrayList;
import java.util.Map;

public class GMUserListActivity extends Activity {


    private Context mContext;
    /**
     * Reloaded by each showlist call; the click handlers index into whichever list is current.
     */
    public ArrayList<Map<String,String>> userList = null;
    public GMUsersManage userManage = null;
    /**
     * Number of slots. The layout must define ids with suffixes 0 to maxusernum-1.
     */
    private int maxusernum = 10;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Comm.getLayoutResIDByName(mContext, "activity_gmuser_list"));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        initclick();

        showlist();
    }

    public void showlist(){
        userManage = new GMUsersManage(this);
        // Slots are looked up by entry index, so each entry in the returned list needs a matching
        // slot in the layout.
        userList = userManage.GetUserList(1003,maxusernum);

        int i=0;
        for(i =0; i<userList.size();i++){
            Map<String ,String> c = userList.get(i);
            FrameLayout f = findViewById(Comm.getIdResIDByName(this,"f"+i));
            f.setVisibility(View.VISIBLE);
            TextView tv = findViewById(Comm.getIdResIDByName(this,"username"+i));
            tv.setText(c.get("UserName"));
        }
        // Continues from the number of entries, e.g. 3 accounts show slots 0–2 and hide 3–9.
        // INVISIBLE keeps the space of the hidden slots.
        for(;i<maxusernum;i++){
            FrameLayout f = findViewById(Comm.getIdResIDByName(this,"f"+i));
            f.setVisibility(View.INVISIBLE);
        }
    }

    public void initclick(){

        for (int i = 0; i < maxusernum; i++) {
            TextView tv = findViewById(Comm.getIdResIDByName(this, "username" + i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slot number is parsed back from the view's resource name, e.g.
                    // "username3" gives 3, so the listener needs no captured index.
                    String idResName = getResources().getResourceEntryName(v.getId());
                    int idx = Integer.parseInt(idResName.replace("username","")) ;
                    // The list is reloaded after each delete, so an index always refers to the
                    // current redrawn order.
                    LoginUser(userList.get(idx));
                }
            });

            Button b = findViewById(Comm.getIdResIDByName(this,"btn"+i));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String idResName = getResources().getResourceEntryName(v.getId());
                    int idx = Integer.parseInt(idResName.replace("btn","")) ;
                    deleteUserLogin(userList.get(idx));
                }
            });
        }

    }

    public void deleteUserLogin(Map<String ,String> c){
        Log.i("click", "GMLog_ " + c.get("UserId"));
        // The account is deleted by UserName, while the log line shows its UserId.
        userManage.deleteUserLogin(c.get("UserName"));

        showlist();
    }

    public void LoginUser(Map<String ,String> c){
        Intent ref = new Intent();
        ref.putExtra("UserName", c.get("UserName"));
        // The stored password goes back to the caller in the result intent along with the name.
        ref.putExtra("Password", c.get("Password"));
        this.setResult(RESULT_OK, ref);
        this.finish();
    }

    /**
     * The View parameter lets this method serve as a click handler; the caller gets
     * RESULT_CANCELED with no data.
     */
    public void btnuserlistclose(View v){
        this.setResult(RESULT_CANCELED, null);
        this.finish();
    }

    protected void onResume(){
        super.onResume();

        // Comm.OverrideLayout is applied to the root layout on every resume, not only once.
        Comm.OverrideLayout(mContext, findViewById(Comm.getIdResIDByName(mContext,"mainbglayout")));
    }

}
