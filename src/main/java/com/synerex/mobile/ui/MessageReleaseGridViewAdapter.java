/*
 * Backs one page of a grid of icons with optional captions, eight cells per page. Each constructor
 * decodes the bitmaps for its page's slice of the icon array into a map keyed by the resource id
 * as text. getView reads them back by adding the page offset to the cell position. The cell count
 * is the number of bitmaps actually stored.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;

import java.io.InputStream;
import java.util.HashMap;

public class MessageReleaseGridViewAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Page p covers icon indexes p*8 up to p*8+7.
     */
    public static final int PAGE_SIZE = 8;
    private Integer[] icon;
    private String[] info;
    private int mOffset;
    public MessageReleaseGridViewAdapter(Context pContext,Integer[] icon,int page){
        mContext = pContext;
        // Added to each cell position in getView, so cell 0 on page 2 shows icon[16].
        mOffset = page * PAGE_SIZE;
        this.icon = icon;
        int s = page * PAGE_SIZE;
        int e = s + PAGE_SIZE;
        // Example: page 2 with 20 icons gives s=16 and e=24, and the loop stops at 19, so 4
        // bitmaps are decoded.
        for(int i=s; i<icon.length && i < e; i++){
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                opts.inPurgeable = true;
                opts.inInputShareable=true;
                opts.inSampleSize = 1;
                opts.inJustDecodeBounds = false;
                
                
                InputStream is = mContext.getResources().openRawResource(icon[i]);
            try{
                 Bitmap bmp = BitmapFactory.decodeStream(is,null,opts);
                 // A bitmap that runs out of memory is skipped, so it is not counted in getCount.
                 map.put(icon[i]+"", bmp);
            }catch (OutOfMemoryError err) { 
            }
                
        }
        
    }



    public MessageReleaseGridViewAdapter(Context pContext,Integer[] icon,String[] info,int page){
        mContext = pContext;
        this.icon = icon;
        
        //解码当前页的图标
        int s = page * PAGE_SIZE;
        mOffset = s;
        int e = s + PAGE_SIZE;
        
        // Same page slice as the other constructor, but decoded through decodeResource and with no
        // out-of-memory catch.
        for(int i=s; i<icon.length && i < e; i++){
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), icon[i], opts);
            map.put(icon[i]+"", bmp);
        }
        
        
        this.info =info;
    }  
    
    @Override
    public int getCount() {
        // Duplicate resource ids in one page share a map key, so they count once.
        return map.size();
    }

    
    @Override
    public Object getItem(int position) {
        return map.get(position);
    }

    
    @Override
    public long getItemId(int position) {
        return position;
    }
    Holder holder = null;
        /**
         * Field initializers run before the constructor bodies, so the map exists when the
         * constructors fill it.
         */
        private HashMap<String, Bitmap> map=new HashMap<String, Bitmap>();
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_release_more_gridview, null);
            holder.release_more_gv_icon = (ImageView) convertView.findViewById(R.id.release_more_gv_icon);
            holder.release_more_gv_txt = (TextView)convertView.findViewById(R.id.release_more_gv_txt);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        
        
        holder.release_more_gv_icon.setAdjustViewBounds(true);
        holder.release_more_gv_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        // The icon array is indexed by page offset plus position, and the result converted to a
        // key. A missing or recycled bitmap leaves the image untouched.
        Bitmap bit =map.get(icon[mOffset + position]+"");
        
        if(bit!=null && !bit.isRecycled())
        {
        	 holder.release_more_gv_icon.setImageBitmap(bit);
        };
        
        
        
        // Captions use the same offset index as the icons; without an info array the text view is
        // hidden.
        if(info!=null){
            holder.release_more_gv_txt.setVisibility(View.VISIBLE);
            holder.release_more_gv_txt.setText(info[mOffset + position]);
        }else{
            holder.release_more_gv_txt.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    
    public class Holder{
        public ImageView release_more_gv_icon;
        public TextView release_more_gv_txt;
    }
 
}
