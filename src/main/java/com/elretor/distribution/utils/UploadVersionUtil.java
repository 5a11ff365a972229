/*
 * Offers an app update: a two-button dialog, then on confirmation a download of the new package
 * into external storage with a progress notification, a package check and a hand-off to the system
 * installer. State lives in static fields shared by downloadVersionFile and the download
 * callbacks. The notification manager, builder, file name and application name are set before
 * FinalHttp starts, then read in onStart, onLoading, onSuccess and onFailure. A second download
 * started before the first ends replaces those fields, so the earlier callbacks then use the newer
 * builder and path.
 */
package com.elretor.distribution.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.ui.dialog.CommonDialog2Btn;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 版本更新工具类
 */

public class UploadVersionUtil {

    // 更新版本的弹框
    private static CommonDialog2Btn dialog;
    // 文件下载
    private static FinalHttp fh;
    // 版本下载进度
    private static NotificationManager manager;
    // 下载应用名称
    private static String applicationName;
    // 下载的文件名称
    private static String fileName;
    // 通知的builder
    private static Notification.Builder builder;




    /**
     * 升级检测对话框
     *
     * @param context
     * @param url
     */
    public static void showUploadVersionDialog(final Activity context,
                                               final String url) {

        // The dialog is built once per Activity and reused while that Activity asks again. Each call
        // only replaces its text and listener, so url and context come from the latest call.
        if (dialog == null || dialog.getOwnerActivity() != context) {
            dialog = new CommonDialog2Btn(context);
            dialog.setOwnerActivity(context);
        }
        dialog.setText("提示", "发现最新版本", "取消", "确定");
        dialog.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {
            @Override
            public void onSure() {
                UploadVersionUtil.downloadVersionFile(url, context);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * 下载版本文件
     */
    @SuppressLint("NewApi")
    private static void downloadVersionFile(final String url, final Activity context) {

        //获取并创建通知管理器 (对于notification的操作 ，以manager的notify和cancel为界分为两段)
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //创建通知的builder
        builder = new Notification.Builder(context);


        // 版本文件存放的路径
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        // The target is the external root plus /<application label>.apk, so the file name follows
        // the app's displayed label.
        applicationName = PromptManager.getApplicationName(context);
        fileName = sdcardPath + "/" + applicationName + ".apk";
        // 判断存储文件以前是否有版本文件，有的就删除
        File file = new File(fileName);
        // Any package left at that path by an earlier download is removed before the new download
        // begins.
        if (file.exists()) {
            // 文件删除
            file.delete();
        }
        fh = new FinalHttp();
        fh.download(url, fileName, new AjaxCallBack<File>() {

            @Override
            public void onSuccess(File t) {
                Toast.makeText(AppApplication.getContext(), "下载完成!", Toast.LENGTH_LONG).show();

                //这里为了close掉这个notification;
                //通过builder传递的改变调用notify方法进行下载完成notification的更新  manger一直为同一个 ，所以不用调用重新获取；
                //然后马上调用前半段的cancel方法
                builder.setContentText("下载完毕");
                // A max of 0 on a determinate bar clears the progress bar. The finished notice is
                // posted under id 1002 and the progress notice under id 0 is then cancelled, so
                // only the completion notice stays.
                builder.setProgress(0, 0, false);
                manager.notify(1002, builder.build());
                manager.cancel(0);

                // The file is installed only if its package name matches this app and its
                // signatures equal the installed ones. Otherwise it is deleted and the update ends
                // with a failure toast.
                if (!isSignedLikeInstalled(context, fileName)) {
                    new File(fileName).delete();
                    LogUtils.e("UploadVersionUtil", "版本更新失败：" + fileName);
                    Toast.makeText(AppApplication.getContext(), "版本更新失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                // NEW_TASK is added, and the data is a file Uri with the package-archive MIME
                // type, so the system installer opens the downloaded file.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                context.startActivity(intent);
                AnimationUtils.switchActivity(context);
            }

            @Override
            public void onLoading(final long count, final long current) {
                // Byte counts are cast to int, so sizes above Integer.MAX_VALUE wrap. Progress
                // is posted as id 0 on the main thread, in order, before the completion.
                builder.setProgress((int) count, (int) current, false);
                manager.notify(0, builder.build());
            }

            @Override
            public void onStart() {
                Toast.makeText(AppApplication.getContext(), "开始更新版本!", Toast.LENGTH_LONG).show();
                // Title, text and icon are set here, before the first onLoading posts notification
                // 0.
                builder.setContentTitle(applicationName + "下载")
                        .setContentText("下载中...")
                        .setSmallIcon(R.mipmap.ic_launcher);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LogUtils.e("UploadVersionUtil", "版本更新失败：" + strMsg);
                // Removes the progress notice. The partial file stays at fileName and is deleted
                // at the start of the next download.
                manager.cancel(0);
                Toast.makeText(AppApplication.getContext(), "版本更新失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 校验下载的安装包与当前应用包名及签名一致
     */
    private static boolean isSignedLikeInstalled(Context context, String path) {
        // Returns false when the archive cannot be read, names another package, carries no
        // signatures, or anything throws. Arrays.equals needs the same number of signatures in the
        // same order with equal entries.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
}
