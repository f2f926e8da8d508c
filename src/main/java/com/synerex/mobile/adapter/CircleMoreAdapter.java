/*
 * Shows circle names in a grid and lets the logged-in user delete circles they own. Tapping a name
 * opens the circle's detail screen. When delete mode is on and the circle's userId matches the
 * stored login id, a delete mark appears, and tapping it starts deleteCircle. deleteCircle posts a
 * signed removeCircle request on a worker thread and reports back through circleAddHandle, which
 * removes the circle from circleList and refreshes the grid.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Circle;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.SinglecircleActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.util.List;

import org.json.JSONObject;

public class CircleMoreAdapter extends BaseAdapter {
    private Context mContext;
    Holder holder = null;
    private AppContext cta;
    public List<Circle> circleList;
    /**
     * Set through setDelete and read only when a cell is bound, so the grid must rebind before
     * marks appear or vanish.
     */
    private boolean isDelete = false;
    
    public class Holder {
        public TextView release_more_gv_txt;
        public ImageView delete_markView;
    }

    public CircleMoreAdapter(Context pContext) {
        mContext = pContext;
        this.cta = (AppContext)mContext.getApplicationContext();
    }
    
    public CircleMoreAdapter(Context pContext, List<Circle> circles) {
        mContext = pContext;
        circleList = circles;
        this.cta = (AppContext)mContext.getApplicationContext();
    }

    public void setDelete(boolean sign){
    	isDelete = sign;
    }
    
    public int getCount() {
        return circleList.size();
    }

    public Object getItem(int position) {
        return circleList.get(position);
    }

    public void removeCircle(Circle c){
    	circleList.remove(c);
    	this.notifyDataSetChanged();
    }
    
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_all_gridview, null);
            holder.release_more_gv_txt = (TextView)convertView.findViewById(R.id.release_more_gv_txt);
            holder.delete_markView = (ImageView)convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        final Circle c = (Circle)getItem(position);
        holder.release_more_gv_txt.setVisibility(View.VISIBLE);
        holder.release_more_gv_txt.setText(c.getCircleName());
        // The mark needs both an ownership match and delete mode on; a null userId never matches.
        if(c.getUserId()!=null && c.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")) && isDelete){
        	holder.delete_markView.setVisibility(View.VISIBLE);
        	holder.delete_markView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteCircle(c);
				}
			});
        	holder.release_more_gv_txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteCircle(c);
				}
			});
        }else{
        	// A recycled cell may still show a mark from an earlier owner row, so the mark is
        	// hidden explicitly here.
        	holder.delete_markView.setVisibility(View.GONE);
        }
        
        // Opens SinglecircleActivity with the Circle as the "circle" extra, which requires Circle
        // to be Serializable or Parcelable.
        holder.release_more_gv_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inten = new Intent(mContext,SinglecircleActivity.class);
	    		inten.putExtra("circle", c);
	    		mContext.startActivity(inten);
			}
		});
        
        return convertView;
    }

    /**
     * Runs the network call off the UI thread; without a network connection it does nothing.
     */
    private void deleteCircle(final Circle circle) {
		new Thread(new Runnable() {
            @Override
            public void run() {
            	if(NetUtils.hasNetwork(mContext)){
					// The request carries the Base64 timestamp and a sign made from Base64 of the
					// uppercased Util.md5 result of "server" plus that same raw timestamp, so both
					// values must come from one formatTimeString call.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "CircleService");
						paramJson.put("service_Method", "removeCircle");
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						paramJson.put("circleId", circle.getCircleId());
						JSONObject response = new JSONObject(ReqServer._postJson("http://www.circlehub.example:12544", paramJson));
						String result = response.getString("result");
						// A result of "0" means the server removed the circle; any other value, or
						// an exception while posting or parsing, sends what=1.
						if(result.equals("0")){//删除成功
							circleAddHandle.sendMessage(circleAddHandle.obtainMessage(2, circle));
						}else{//删除失败
							circleAddHandle.sendMessage(circleAddHandle.obtainMessage(1, null));
						}
					} catch (Exception e) {
						circleAddHandle.sendMessage(circleAddHandle.obtainMessage(1, null));
						e.printStackTrace();
					}
            	}
            }
        }).start();
	}
    
    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * constructs the adapter. Messages sent from the worker thread are handled there, and
     * removeCircle with its notifyDataSetChanged runs on that thread.
     */
    Handler circleAddHandle = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				break;
			case 2:
				Circle c = (Circle)msg.obj;
				Toast.makeText(mContext, "删除成功！", 1000).show();
				removeCircle(c);
				break;
			}
		};
	};
}
