/*
 * Drives a custom download progress dialog. The constructor only creates the Dialog; initDialog
 * must run next to inflate the layout, size the window and look up the views every setter uses.
 * Progress comes from the shared static D_PROGRESS and D_MAX, which callers write. setMax picks
 * the unit, and setProgress, setProportion and setProportionforinitsdkres turn those values into
 * bar position and text.
 */
package com.alterio.autoupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MyProgressBar {

	public static final int K = 1024;
	public static final int M = K * K;
	public static final NumberFormat nf = NumberFormat.getPercentInstance();   
    public static final DecimalFormat df = new DecimalFormat("###.##");  
    
	/**
	 * Static, so every instance reads the same byte totals.
	 */
	public static double D_PROGRESS = 0;
	public static double D_MAX = 0;
	/**
	 * Divisor for the bar and the size text, set by setMax to K or M. Call setMax before
	 * setProgress or setProportion so both agree on units.
	 */
	private int middle = K;
	private ProgressBar pro1;
	private TextView strMessage;
	private TextView strTitle;
	private Button alertyes;
	private Button alertno;
	private TextView strFlowSize;
	private TextView strProportion;
	private TextView strProgressSize;
	private Context context;
	private Dialog dialog;

	/**
	 * Last whole percent shown; the text is redrawn only when it changes.
	 */
	private int prev = 0;
	private String text;
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface
			.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();

		}
	};

	public MyProgressBar(Context context) {
		this.context = context;
		dialog = new Dialog(context, ResourceUtil.getStyleId(context, "dialog"));
	}
	public void initDialog() {
	    LayoutInflater inflater = (LayoutInflater) context
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(ResourceUtil.getLayoutId(context,
			    "alertdialog"), null);
	    // Replaces the dialog's default window background with an empty BitmapDrawable.
	    dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		dialog.setContentView(view);
		
    Window dialogwindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogwindow.getAttributes();
    dialogwindow.setGravity(Gravity.LEFT | Gravity.TOP);
    
    DisplayMetrics dm = new DisplayMetrics();
    //取得窗口属性
    dialogwindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
    //窗口的宽度
    int screenWidth = dm.widthPixels;
    //窗口高度
    int screenHeigh =  dm.heightPixels;
    
    // The window is three quarters of the screen and centred. With LEFT|TOP gravity, x and y are
    // offsets from the top-left corner, so a 1280x720 screen gives a 960x540 window at (160, 90).
    int _whidth = screenWidth*3/4;
    int _height = screenHeigh*3/4;
    
    lp.x = (screenWidth - _whidth) / 2;//新位置X坐标
    lp.y = (screenHeigh - _height) / 2;//新位置Y坐标
    lp.width = _whidth;
    lp.height = _height;
    lp.alpha = 0.8f;//透明度

    dialogwindow.setAttributes(lp);


	    strMessage = (TextView) view.findViewById
			    (ResourceUtil.getId(context, "alertstrMessage"));
		strMessage.getPaint().setFakeBoldText(true);
	    strTitle = (TextView) view.findViewById
			    (ResourceUtil.getId(context, "alertTitle"));
		strTitle.getPaint().setFakeBoldText(true);
	    strFlowSize = (TextView) view.findViewById
			    (ResourceUtil.getId(context, "alertflowsize"));
		strFlowSize.getPaint().setFakeBoldText(true);
	    alertyes = (Button) view.findViewById
			    (ResourceUtil.getId(context, "alertyes"));
		alertno = (Button) view.findViewById
			    (ResourceUtil.getId(context, "alertno"));
		// Both buttons are hidden, and with cancelable false the back key cannot close the dialog;
		// only colseDialog or myDialogCancel do.
		alertyes.setVisibility(View.GONE);
		alertno.setVisibility(View.GONE);
	    strProportion = (TextView) view.findViewById
			    (ResourceUtil.getId(context, "progressProportion"));
		strProportion.getPaint().setFakeBoldText(true);
	    strProgressSize = (TextView) view.findViewById
			    (ResourceUtil.getId(context, "progressSize"));
		strProgressSize.getPaint().setFakeBoldText(true);
	    pro1 = (ProgressBar) view.findViewById
			    (ResourceUtil.getId(context, "down_pDialog"));
		dialog.setCancelable(false);
		pro1.setIndeterminate(false);
		pro1.setMax(100);
	    pro1.setProgress(0);
	}
	public void colseDialog() {
		dialog.dismiss();
	}
	public boolean isShowing() {
		return dialog.isShowing();
	}
	public void setProgress(final int value) {
		// value is not read; the bar shows D_PROGRESS in current units, so 2,500,000 bytes with
		// middle M gives 2.
		pro1.setProgress((int) (D_PROGRESS / middle));
    }

	public void myDialogShow() {
		dialog.show();
	}

	public void myDialogCancel() {
		dialog.cancel();
	}

	public void setMax(final int value) {
		// Totals above 1 MiB are shown in M, others in K: D_MAX 5,000,000 sets middle to M and the
		// bar maximum to 4.
		if(D_MAX > M) {
				middle = M;
		} else {
				middle = K;
	    }
		pro1.setMax((int) (D_MAX / middle));
	}

	public void setMessage(String _strMessage) {
		strMessage.setText(_strMessage);
	}

	public void setTitle(String title) {
		strTitle.setText(title);
	}

	public void setProportion() {
		double precent = D_PROGRESS / D_MAX;
		// Because prev starts at 0, nothing changes until progress reaches 1%. The D_PROGRESS <= 0
		// branch runs only after prev has moved, and it formats a tiny fraction that shows as 0%.
		if (prev != (int) (precent * 100)) {
			if(D_PROGRESS<=0){
				strProportion.setText(nf.format(0.00000000000000001));
			}else{
			    strProportion.setText(nf.format(precent));
			}
			// With middle M, 2,500,000 of 5,000,000 bytes reads "2.38M / 4.77M" beside "50%".
			strProgressSize.setText(df.format(D_PROGRESS / middle)
					+ (middle == K ? "K" : "M") + " / "
					+ df.format(D_MAX / middle) + (middle == K ? "K" : "M"));
			prev = (int) (precent * 100);
		}
	}
	/**
	 * Same update as setProportion, without the size text.
	 */
	public void setProportionforinitsdkres() {
		double precent = D_PROGRESS / D_MAX;
		if (prev != (int) (precent * 100)) {
			if(D_PROGRESS<=0){
				strProportion.setText(nf.format(0.00000000000000001));
			}else{
			    strProportion.setText(nf.format(precent));
			}
			prev = (int) (precent * 100);
		}
	}

	public String getProportion() {
		return text;
	}
   public void setFlowSize(String flowSize) {
	   strFlowSize.setText(flowSize);
   }
}
