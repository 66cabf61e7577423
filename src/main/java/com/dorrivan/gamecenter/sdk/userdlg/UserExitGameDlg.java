/*
 * Shows the exit-confirmation dialog. Its background can be a downloaded image, and its buttons
 * open a forum page, open an ad page, or close the dialog and tear down the SDK. initConfInfo
 * loads the saved image name and asks the server for config. The reply replaces the default links
 * and, if the image file name changed, starts a background download that deletes the old file and
 * saves the new name. showExitGameDlg reads those static fields when it shows the dialog, so what
 * appears depends on whether config has arrived, and _myDlg also serves as a single-instance guard
 * that destroy clears.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserExitGameDlg {

    private static final String TAG = "UserExitGameDlg";

    /**
     * Default forum link, used until a config reply with a non-null forum URL replaces it.
     */
    private static String _bbsUrl = "http://www.gamecenter.example/";
    /**
     * Default ad link; when this is empty the background gets no click handler, so an empty value
     * turns the ad off.
     */
    private static String _adlink = "http://www.gamecenter.example/";
    /**
     * Local file name of the background image, which is the last path segment of its URL; null
     * means the dialog keeps its layout background.
     */
    private static String _lastImg;
    /**
     * Non-null while an exit dialog is showing; both the guard in showExitGameDlg and destroy
     * depend on it.
     */
    private static AlertDialog _myDlg;

    /**
     * Must run before showExitGameDlg for the saved image and server links to take effect; the
     * config request completes later, through its listener.
     */
    public static void initConfInfo() {
        _lastImg = DataUtil.getLastImg();
        getConfInfo();
    }

    @SuppressLint("NewApi")
    public static void showExitGameDlg(DybSdkExitListener dybExitListener) {
        // A second call while the dialog is up does nothing, so repeated calls do not stack
        // dialogs.
        if (_myDlg != null) {
            return;
        }
        try {
            View dlgView = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_exit"), null);
            AlertDialog exitDlg = new AlertDialog.Builder(DybSdkMatrix.getActivty()).create();
            exitDlg.setView(dlgView, 0, 0, 0, 0);
            // downLogoImg stores the image under its bare file name, and SdkUtil.getFullFilePath
            // turns that name into the path Drawable.createFromPath reads.
            if (_lastImg != null) {
                View rlMain = dlgView.findViewById(ResourceUtil.getid("dyb_exit_layout"));
                rlMain.setBackground(Drawable.createFromPath(SdkUtil.getFullFilePath(_lastImg)));
            }
            exitDlg.setCanceledOnTouchOutside(false);
            // A cancel must also run destroy, otherwise _myDlg stays set and the guard above
            // blocks every later call.
            exitDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    destroy();
                }
            });
            exitDlg.show();
            //绑定按钮功能
            dlgView.findViewById(ResourceUtil.getid("dyb_game_bbs")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnGameBBS();
                }
            });
            dlgView.findViewById(ResourceUtil.getid("dyb_exit_game")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnExitGame();
                    // Runs after onBtnExitGame has closed the dialog and called
                    // DybSdkMatrix.destroy, so the caller is told only after the SDK teardown.
                    if (dybExitListener != null) {
                        dybExitListener.exit();
                    }
                }
            });
            if (_adlink.length() != 0) {
                dlgView.findViewById(ResourceUtil.getid("dyb_exit_layout")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBtnAdClick();
                    }
                });
            }
            dlgView.findViewById(ResourceUtil.getid("btn_close_dlg")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    destroy();
                }
            });
            // Assigned only after all views are wired; if anything above throws, _myDlg stays null
            // and the next call tries again.
            _myDlg = exitDlg;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void destroy() {
        SdkUtil.log(TAG, "对话框 destroy()");
        if (_myDlg != null) {
            _myDlg.dismiss();
            _myDlg = null;
        }
    }

    private static void onBtnGameBBS() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(_bbsUrl));
        DybSdkMatrix.getActivty().startActivity(intent);
    }

    private static void onBtnAdClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(_adlink));
        DybSdkMatrix.getActivty().startActivity(intent);
    }

    /**
     * The dialog and its guard are cleared first, then the SDK-wide teardown runs.
     */
    private static void onBtnExitGame() {
        destroy();
        DybSdkMatrix.destroy();
    }

    private static void getConfInfo() {
        final ConfInfoTask confInfoTask = ConfInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("dyb_confinfo_title"), ResourceUtil.getstring("login_sdk_message"), new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (confInfoTask != null) {
                    confInfoTask.doCancel();
                }
            }
        });
        // A null bbsUrl in the reply counts as failure, so the defaults stay and no image is
        // fetched. adLink is taken only together with bbsUrl, and the progress dialog is dismissed
        // on both paths.
        confInfoTask.doGetConfInfo(DybSdkMatrix.getActivty(), SdkUtil.configInfosWeb, new ConfInfoListener() {
            @Override
            public void onConfInfoBack(String bbsUrl, String imgUrl, String adLink) {
                if (bbsUrl != null) {
                    _bbsUrl = bbsUrl;
                    _adlink = adLink;
                    downLogoImg(imgUrl);
                }
                ProgressUtil.dismiss(progress);
            }
        });
    }

    private static void downLogoImg(final String imgUrl) {
        if (imgUrl == null) {
            return;
        }
        // Skips the download when the saved name matches the URL's tail, for example _lastImg
        // "b.png" and a URL ending in "/img/b.png".
        if (_lastImg != null && imgUrl.endsWith(_lastImg)) {
            // 已经是最新的信息
            return;
        }
        // For ".../img/b.png" ind points at the last slash and newFile becomes "b.png"; a URL
        // without any slash is ignored.
        final int ind = imgUrl.lastIndexOf("/");
        if (ind == -1) {
            return;
        }
        final String newFile = imgUrl.substring(ind + 1);
        SdkUtil.log(TAG, "downLogoImg = " + newFile);
        // Unlike the config request, this download cannot be aborted from the progress dialog,
        // because its cancel listener does nothing.
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("dyb_confinfo_title"), ResourceUtil.getstring("login_sdk_message"), new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // The HTTP download blocks, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The old file is deleted and the new name saved only when getImage reports
                    // true. A false result or an exception keeps the previous image, and the
                    // progress dialog is dismissed in every case because exceptions are caught
                    // before that call.
                    if (getImage(imgUrl, newFile)) {
                        // 替换旧图片
                        SdkUtil.deleteFile(_lastImg);
                        _lastImg = newFile;
                        DataUtil.saveNewImg(_lastImg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProgressUtil.dismiss(progress);
            }
        }).start();
    }

    /**
     * Saves the body of url under fileName. Returns false on a non-200 status or a body that isn't
     * an image, and throws on connection or read errors. Connect timeout is 5 s. getInputStream()
     * is called before the status check, and HttpURLConnection throws there for error statuses of
     * 400 and up, so those arrive as exceptions rather than false. The connection is closed on
     * every path.
     */
    private static boolean getImage(String url, String fileName) throws Exception {
        URL imgURL = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) imgURL.openConnection();
        connection.setConnectTimeout(5 * 1000);
        connection.setRequestMethod("GET");
        try {
            InputStream inputStream = connection.getInputStream();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The whole body is buffered in memory, 1024 bytes per read, before anything is
                // written.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = 0;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.close();
                inputStream.close();
                byte[] data = bos.toByteArray();
                // The result is SdkUtil.saveDataToFile's own return value.
                return SdkUtil.saveDataToFile(data, fileName);
            }
            return false;
        } finally {
            connection.disconnect();
        }
    }
}
