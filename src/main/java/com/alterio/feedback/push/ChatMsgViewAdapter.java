/*
 * Supplies a list view with one row per chat message and holds two helpers for row images. getView
 * turns each message into a new row built from the layout resource that message names, then fills
 * its name, date and text views. The nested task waits five seconds off the main thread and then
 * hides an image view. The handler puts a received bitmap into the shared image field.
 */
package com.alterio.feedback.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterio.autoupdate.ResourceUtil;

import java.util.ArrayList;

public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * Backing list read by position in every adapter method; the adapter keeps the list it was
     * given and makes no copy.
     */
    private ArrayList<ChatMsg> list;
    private Context context;

    public ChatMsgViewAdapter(ArrayList<ChatMsg> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /*
     * 获取Item的个数
     */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * 获取指定位置的项
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are just 0..getCount()-1.
		return position;
	}
    
    /**
     *  getView返回要显示的View项目
     */
    @SuppressLint("ViewHolder")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsg msg = list.get(position);

        //获取该消息对应的项目布局
        int itemlayout = msg.getLayoutID();  

        // Each call builds a new container and ignores convertView, so no row is reused; the
        // ViewHolder lint warning is suppressed for this.
        LinearLayout layout = new LinearLayout(context); 
        // Each message can name its own layout, so sent and received rows can look different while
        // the name, date and text view ids stay the same.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //将itemlayout解析成对应的View,并且把它放入 layout中,
        inflater.inflate(itemlayout, layout, true);   

        //名字ID
        int nameID = ResourceUtil.getId(context, "messagedetail_row_name");
        // View ids are looked up by resource name at run time rather than through generated R
        // constants.
        TextView tvName = (TextView) layout.findViewById(nameID);  
        //给listview的item布局中的TextView设置内容
        tvName.setText(msg.getName());   

        //时间ID
        int dateID = ResourceUtil.getId(context, "messagedetail_row_date");
        TextView tvDate = (TextView) layout.findViewById(dateID);  
        //给listview的item布局中的TextView设置内容
        tvDate.setText(msg.getDate());   

        //内容ID
        int textID = ResourceUtil.getId(context, "messagedetail_row_text"); 
        TextView tvText = (TextView) layout.findViewById(textID);  
        //给listview的item布局中的TextView设置内容
        tvText.setText(msg.getText());  

        return layout;
    }

    /**
     * 等待5秒后隐藏传入的ImageView的异步任务
     */
    class UpLoadImageAsy extends AsyncTask<ImageView, Void, ImageView> 
    {
		@Override
		protected void onPreExecute() 
		{
		}
		
		@Override
		protected ImageView doInBackground(ImageView ... params)
		{
            try {
    			// Runs on the background thread, so the five-second wait does not block the UI.
    			Thread.sleep(5000);
    		} catch (InterruptedException e) {
    			// An interrupt only prints the trace; the image is still returned and hidden.
    			e.printStackTrace();
    		}
            
			return params[0];
		}
		
		@Override
		protected void onPostExecute(ImageView result) 
		{
			// onPostExecute runs on the UI thread, where changing view visibility is allowed.
			result.setVisibility(LinearLayout.GONE);
			
			super.onPostExecute(result);
		}
		
		
    }
    
    /**
     * 收到图片后设置到img上的句柄
     */
    private Handler m_Handler = new Handler()
    {
        // A Handler made with the no-argument constructor is bound to the Looper of the thread
        // that creates the adapter, so this runs on that thread.
        public void handleMessage(android.os.Message msg)
        {
            // Only messages with what set to 0 carry a bitmap in obj; other codes are ignored.
            if (msg.what ==0)
            {
            	img.setImageBitmap((Bitmap) msg.obj);
            }
        };
    };
    
    private ImageView img, img_progress;
}
