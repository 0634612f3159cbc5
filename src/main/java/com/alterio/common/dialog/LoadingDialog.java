/*
 * Keeps one shared, non-cancelable loading dialog with a spinning image. show creates it lazily
 * and reuses it until hideLoading discards it. Each time the dialog becomes visible, show records
 * the time and queues a delayed message. The handler dismisses the dialog only if it is still
 * showing and a full 30 seconds have passed since that recorded time, so a message left over from
 * an earlier showing cannot cut a newer one short.
 */
package com.alterio.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterio.autoupdate.ResourceUtil;

public class LoadingDialog
{
	private static Dialog m_dialog;//全局菊花
	/** 菊花最大显示30秒 */
	private static final int DIALOG_MAX_DURATION = 1000 * 30;
	/** 菊花显示的时间戳 */
	private static long startTimestap = 0;
	/** 隐藏菊花的Handler */
	private static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Example: shown at 0 s, hidden and reshown at 20 s; the first message fires at 30 s
			// with 10 s elapsed and is ignored, and the second fires at 50 s and dismisses.
			long longTime = System.currentTimeMillis() - startTimestap;
			if(m_dialog != null && m_dialog.isShowing() && longTime >= DIALOG_MAX_DURATION)
			{
				//隐藏菊花
				m_dialog.dismiss();
			}
		}
	};
	
	/**
	 * 显示菊花
	 * @param context
	 */
	public static void show(final Context context) 
	{
		if(m_dialog ==null)
		{
			// With a null context creatDialog returns null, isShowing then throws inside the try,
			// and hideLoading finds nothing to dismiss, so the call does nothing.
			m_dialog = creatDialog(context);
		}
		try{  
			if(!m_dialog.isShowing())
			{
				m_dialog.show();
				startTimestap = System.currentTimeMillis();
				mHandler.sendEmptyMessageDelayed(0, DIALOG_MAX_DURATION);
			}
		}catch(Exception e){
			hideLoading();
		}
	}
	
	/**
	 * 隐藏菊花，并且将全局菊花置空
	 */
	public static void hideLoading() 
	{
		if(m_dialog!=null)
		{
			m_dialog.dismiss();
			// Clearing the field makes the next show build a fresh dialog from its own context,
			// whereas a timeout dismissal keeps the old instance for reuse.
			m_dialog=null;
		}
	}
	
	/**
	 * 创建loading界面
	 * @return dialog
	 */
	private static Dialog creatDialog(Context context) 
	{
		Dialog loadingDialog = null;
		// A null context yields a null dialog; the caller must cope with that.
		if(context != null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);  
			View v = inflater.inflate(ResourceUtil.getLayoutId(context, "ddl_loading_472"), null);//得到加载view
			RelativeLayout layout = (RelativeLayout) v.findViewById(ResourceUtil.getId(context, "ddl_loading_layout_472"));//加载布局
			// 加载图片的ImageView
			ImageView iv = (ImageView) v.findViewById(ResourceUtil.getId(context , "ddl_loading_img_472"));
			// 加载动画
			Animation rotateAnimation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "loading_animation_472"));//获取动画
			loadingDialog = new Dialog(context , ResourceUtil.getStyleId(context, "loading_dialog_472"));//创建dialog
			loadingDialog.setCancelable(false);// 不可以用"返回键"取消
			loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));//显示view
			// 使用ImageView显示动画
			iv.startAnimation(rotateAnimation);
		}
		return loadingDialog;
	}
}
