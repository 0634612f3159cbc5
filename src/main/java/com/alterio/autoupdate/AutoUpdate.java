package com.alterio.autoupdate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alterio.common.config.AppConfig;
import com.alterio.common.inface.SDKManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The update check. It reads the version file from the update server (README: its format), puts
 * its settings into AppConfig, offers and downloads a newer app, and otherwise starts the game:
 * the public StartGame() of the activity it was given. It also downloads the extra resource
 * package that the version file names.
 */
public class AutoUpdate {

	public static Activity activity;

	/** SharedPreferences that record the extra package's version on the device. */
	public static final String PREFERENCES = "autoupdate";
	public static final String EXTRA_VERSION = "extraVersion";
	private static final int THREADS = 3;
	private static final int TIMEOUT = 10000;

	private final Activity context;
	private final Activity game;
	private final String verUrl;
	private final String testverurl;
	private final String platformTag;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private String extraVersion;
	private String extraUrl;
	private long extraSize;

	public AutoUpdate(Activity context, int appIconId, String verUrl, String testverurl) {
		this(context, appIconId, verUrl, testverurl, context, null);
	}

	public AutoUpdate(Activity context, int appIconId, String verUrl, String testverurl, Activity game) {
		this(context, appIconId, verUrl, testverurl, game, null);
	}

	public AutoUpdate(Activity context, int appIconId, String verUrl, String testverurl, Activity game,
			String platformTag) {
		this.context = context;
		this.verUrl = verUrl;
		this.testverurl = testverurl;
		this.game = game;
		this.platformTag = platformTag;
	}

	/** Where downloads and unfinished downloads are kept. */
	public static File getDownloadDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		dir = new File(dir != null ? dir : context.getFilesDir(), "update");
		dir.mkdirs();
		return dir;
	}

	/** Reads the version file off the main thread; a debuggable build asks the test server. */
	public void Check() {
		final boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		new Thread() {
			@Override
			public void run() {
				try {
					readVersion(debuggable ? testverurl : verUrl);
				} catch (Exception e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showDialog("版本信息获取失败，请检查网络后重试", "重  试", new Runnable() {
								@Override
								public void run() {
									Check();
								}
							});
						}
					});
				}
			}
		}.start();
	}

	private void readVersion(String url) throws Exception {
		HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
		uc.setConnectTimeout(TIMEOUT);
		uc.setReadTimeout(TIMEOUT);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uc.getInputStream());
		uc.disconnect();

		Element app = doc.getDocumentElement();
		NodeList platforms = app.getElementsByTagName("platform");
		for (int i = 0; i < platforms.getLength(); i++) {
			Element platform = (Element) platforms.item(i);
			if (platformTag != null && platformTag.equals(platform.getAttribute("tag"))) {
				app = platform;
			}
		}
		Element extra = (Element) doc.getElementsByTagName("extra").item(0);
		if (extra != null) {
			extraVersion = extra.getAttribute("version");
			extraUrl = extra.getAttribute("url");
			extraSize = Long.parseLong(extra.getAttribute("size"));
		}
		Node settings = doc.getElementsByTagName("settings").item(0);
		for (Node n = settings == null ? null : settings.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				AppConfig.getInstance().setPropertie(n.getNodeName(), n.getTextContent().trim());
			}
		}

		int versionCode = Integer.parseInt(app.getAttribute("versionCode"));
		final String appUrl = app.getAttribute("url");
		int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		final boolean newer = versionCode > installed;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!newer) {
					startGame();
					return;
				}
				showDialog("发现新版本，是否更新？", "更  新", new Runnable() {
					@Override
					public void run() {
						downloadApp(appUrl);
					}
				});
			}
		});
	}

	private void downloadApp(String url) {
		final File file = new File(getDownloadDir(context), Uri.parse(url).getLastPathSegment());
		download(url, file, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/** Downloads into the target with the progress dialog, then runs done; a failure offers a retry. */
	private void download(final String url, final File target, final Runnable done) {
		final MyProgressBar bar = new MyProgressBar(context);
		bar.initDialog();
		bar.setTitle(context.getString(ResourceUtil.getStringId(context, "ddl_app_name")));
		bar.setMessage("正在下载，请稍候…");
		bar.myDialogShow();
		final Downloader[] downloader = new Downloader[1];
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case Downloader.PROGRESS:
						bar.setMax(0);
						bar.setProgress(0);
						bar.setProportion();
						bar.setFlowSize(MyProgressBar.df.format(downloader[0].getSpeed() * 1000.0 / MyProgressBar.K) + "K/s");
						break;
					case Downloader.OK:
						bar.colseDialog();
						done.run();
						break;
					case Downloader.FAILED:
						bar.colseDialog();
						showDialog("下载失败，请检查网络后重试", "重  试", new Runnable() {
							@Override
							public void run() {
								download(url, target, done);
							}
						});
						break;
					default:
						break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					downloader[0] = new Downloader(url, target.getPath(), THREADS, handler);
					downloader[0].start();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Downloader.FAILED);
				}
			}
		}.start();
	}

	/** The dialog with the given action and an exit button. */
	private void showDialog(String message, String yesText, final Runnable yes) {
		final AlertDialog ab = new AlertDialog(context);
		ab.initDialog();
		ab.setTitle(context.getString(ResourceUtil.getStringId(context, "ddl_app_name")));
		ab.setMessage(message);
		Button yesButton = ab.getButtonYes();
		yesButton.setText(yesText);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ab.myDialogCancel();
				yes.run();
			}
		});
		Button no = ab.getButtonNo();
		no.setText(context.getString(ResourceUtil.getStringId(context, "ddl_exit")));
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ab.myDialogCancel();
				System.exit(0);
			}
		});
		ab.myDialogShow();
	}

	private void startGame() {
		try {
			game.getClass().getMethod("StartGame").invoke(game);
		} catch (Exception e) {
			throw new IllegalStateException("StartGame of " + game, e);
		}
	}

	/** The player chose a server: it is kept in AppConfig and the game starts. */
	public void selectServerSuccess(String serverIp, String serverName) {
		AppConfig.getInstance().setPropertie("serverip", serverIp);
		AppConfig.getInstance().setPropertie("servername", serverName);
		startGame();
	}

	/** The version file names an extra resource package, so this app is the base package. */
	public boolean isBasePackage() {
		return extraUrl != null;
	}

	/** A base package whose extra package's version is not yet on the device. */
	public boolean isDownloadExtraPackage() {
		return isBasePackage() && !extraVersion.equals(preferences().getString(EXTRA_VERSION, ""));
	}

	/** The extra package's size as MyProgressBar writes sizes, e.g. "1.5M" or "512K". */
	public String getExtraPackageSize() {
		int middle = extraSize > MyProgressBar.M ? MyProgressBar.M : MyProgressBar.K;
		return MyProgressBar.df.format((double) extraSize / middle) + (middle == MyProgressBar.K ? "K" : "M");
	}

	public String getExtraVersion() {
		return extraVersion;
	}

	/** Downloads the extra package, records its version and tells Unity; Unity may call from any thread. */
	public void showDownloadExtraPackage() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				File file = new File(getDownloadDir(context), Uri.parse(extraUrl).getLastPathSegment());
				download(extraUrl, file, new Runnable() {
					@Override
					public void run() {
						preferences().edit().putString(EXTRA_VERSION, extraVersion).commit();
						SDKManager.sendUnityMessage("OnDownloadExtraPackage", extraVersion);
					}
				});
			}
		});
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The device's available memory in bytes. */
	public static long getCurrentAvailableMemorySize() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}
}
