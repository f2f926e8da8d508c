/*
 * Downloads every avatar id in the comma-separated list and merges them into one grid image for a
 * group. The background step fetches each image synchronously from the download endpoint and keeps
 * only the bitmaps that load, and the UI-thread step composes them to the view's layout width. It
 * then shows the result and caches it in the static Util.groupNativeImageMap under the group id.
 */
package com.synerex.mobile.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.BitmapUtil;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SetGroupLocalHeadTask extends AsyncTask<Void, Void, Void>{
	
	private ContactPeople cp_group;
	private String groupHeads;
	private ImageView imageView = null;
	private List<Bitmap> src = null;
	
	public SetGroupLocalHeadTask(ContactPeople group, String groupHeads, ImageView imageView){
		this.cp_group = group;
		this.groupHeads = groupHeads;
		this.imageView = imageView;
		this.src = new ArrayList<Bitmap>();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// An empty groupHeads still splits into one empty id, so one request is made.
		String[] headStr = groupHeads.split(",");
		for(String headId : headStr) {
			try {
				Bitmap b = ImageLoader.getInstance().
						   loadImageSync("http://www.appserver.example/rest/download/" + headId, Util.getFemaleContactsViewPagerOption());
				// Failed loads and out-of-memory errors are skipped, so src may hold fewer bitmaps
				// than there are ids.
				if(b != null) 
					src.add(b);
				
			} catch (OutOfMemoryError e) {

			}
		}
		return null;
	}

	@Override
    protected void onPostExecute(Void result){

        //合成本地9宫格
		if(src.size() > 0) {
			Bitmap b = null;
			try {
				b = BitmapUtil.getInstance().createNineBitmap(src, imageView.getLayoutParams().width);
			} catch (OutOfMemoryError e) {

			}
			// When composition fails or runs out of memory, the view keeps its old image and
			// nothing is cached.
			if(b == null) {

				return;
			}
			imageView.setImageBitmap(b);
			if(Util.groupNativeImageMap == null){
				Util.groupNativeImageMap = new ConcurrentHashMap<>();
			}
			// The first bitmap cached for a group is kept, and later ones do not replace it.
			if(!Util.groupNativeImageMap.containsKey(cp_group.getGroupId())){
				Util.groupNativeImageMap.put(cp_group.getGroupId(), b);
			}
		}
		super.onPostExecute(result);	
	
	}
	

}
