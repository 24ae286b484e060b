/*
 * Background thread that applies a downloaded APK from an update folder on external storage, then
 * reports or waits. The constructor stores the context and message handler and creates the
 * SettingsStore. It also registers one update endpoint, makes sure the folder exists, and passes
 * up to four 4-byte blocks of update_info.bin to the store. run hands the store the CRC-32 of the
 * package's classes.dex and calls installUpdate. If AppUtils.sessionKey is empty, it posts two
 * messages three seconds apart and ends; otherwise it sleeps ten seconds in one-second steps. run
 * relies on appContext, nativeHelper and handler, which the constructor sets.
 */
package app.orders;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import api.internal.SettingsStore;
import solrato.iTaxi.driver.MainActivity.MessageHandler;

public final class UpdateChecker extends Thread
{
    /**
     * Sent as arg1 of the first message when the session key is empty.
     */
    static final int UPDATE_STATUS_ERROR = 17;
    /**
     * Storage array of servers */
    public ArrayList<IpEndpoint> servers = new ArrayList<>();
    public Context appContext = null;
    public Handler handler = null;
    public SettingsStore nativeHelper = null;

    /**Конструктор*/
    public UpdateChecker(MessageHandler messageHandler, Context context)
    {
        new ArrayList<>();
        new ArrayList<>();
        System.currentTimeMillis();
        System.currentTimeMillis();
        appContext = null;
        handler = null;
        nativeHelper = null;
        String version = "ErrorPackage";
        /*проверяем версионность нашей сборки*/
        try
        {
            PackageInfo packageInfo0 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo0.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        /*сохраняем контекст приложения*/
        appContext = context;
        nativeHelper = new SettingsStore(appContext, 9);
        handler = messageHandler;

        IpEndpoint b = new IpEndpoint();
        b.name = "update.server.example";
        b.priority = 20403;
        servers.add(b);

        String state = Environment.getExternalStorageState();
        // If external storage is not mounted, the update folder is neither created nor read.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            File Rdir = Environment.getExternalStorageDirectory(); //каталог карты
            File sdPath = new File(Rdir, "/Solrato/iTaxi/Update/");
            if (!sdPath.exists())
            {
                sdPath.mkdirs();
            }
            File info_file = new File(sdPath, "update_info.bin");
            // Each read refills the same 4-byte buffer, which goes to the store at once. A missing
            // or unreadable file ends in the empty catch, so the constructor still completes.
            try
            {
                byte[] buff;
                buff = new byte[4];
                FileInputStream sd = new FileInputStream(info_file);
                sd.read(buff, 0, 4);
                nativeHelper.e(0, buff);
                sd.read(buff, 0, 4);
                nativeHelper.e(0, buff);
                sd.read(buff, 0, 4);
                nativeHelper.e(0, buff);
                sd.read(buff, 0, 4);
                nativeHelper.e(0, buff);
                sd.close();
            } catch (Exception e)
            {
            }
        }
    }

    /**Функция установки обновления*/
    public final void installUpdate()
    {
        // An update is launched only when the archive parses, its version name differs from the
        // installed one and isSignedLikeInstalled passes. Any other parsed archive is deleted,
        // while an absent or unparseable file is left alone.
        String state = Environment.getExternalStorageState();
        String NewVersion = "_";
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            File Rdir = Environment.getExternalStorageDirectory(); //каталог карты
            File sdPath = new File(Rdir, "/Solrato/iTaxi/Update/");
            if (!sdPath.exists())
            {
                sdPath.mkdirs();
            }
            String apkFilePath = sdPath.getPath() + "/iTaxi.apk";
            // GET_SIGNATURES fills the archive's signatures for isSignedLikeInstalled. A null
            // result means the file is missing or not a readable package.
            PackageInfo pakageInfoLocal = appContext.getPackageManager().getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
            if (pakageInfoLocal != null)
            {
                NewVersion = pakageInfoLocal.versionName;
                // проверить на наличие обновлений
                String version = "ErrorPackage";
                try
                {
                    PackageInfo packageInfo0 = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    version = packageInfo0.versionName;
                } catch (PackageManager.NameNotFoundException e)
                {
                }
                // Version names are compared only as strings, so any difference qualifies, for
                // example archive 2.1 against installed 2.0. If the installed name cannot be read,
                // it stays ErrorPackage.
                if (!NewVersion.equals(version) && isSignedLikeInstalled(pakageInfoLocal))
                {
                    File extStorageDir = Environment.getExternalStorageDirectory();
                    File fileLoc = new File(extStorageDir, "Solrato/iTaxi/Update/iTaxi.apk");

                    // From API 24 a file URI cannot be passed to another app. The APK is therefore
                    // exposed through the app's FileProvider, and the installer is granted read
                    // access to that content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        Uri contentUri = FileProvider.getUriForFile(appContext, "solrato.iTaxi.taxi068.provider", fileLoc);
                        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        intent.setData(contentUri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try
                        {
                            appContext.startActivity(intent);
                        } catch (Exception e)
                        {
                            Log.e("iTaxi_Upd", "Start Activity ERR: " + e.getMessage());
                        }
                    } else
                    {
                        Uri apkURI = Uri.fromFile(fileLoc);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                        // NEW_TASK lets the installer start from a context that is not an
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            appContext.startActivity(intent);
                        } catch (Exception e)
                        {
                            Log.e("iTaxi_Upd", "StartActivity ERR2: " + e.getMessage());
                        }
                    }
                } else
                {
                    // Reached when the version name matches or the signature check fails; the
                    // archive is removed so it is not launched on a later run.
                    File del_file = new File(sdPath, "iTaxi.apk");
                    del_file.delete();
                }
            }
        }
    }

    /**
     * True only when the archive's package name equals this app's and its signature array is
     * non-empty and equal, element by element in order, to the installed package's. A null name or
     * a failed lookup gives false.
     */
    private boolean isSignedLikeInstalled(PackageInfo archiveInfo)
    {
        String packageName = appContext.getPackageName();
        if (archiveInfo.packageName == null || !archiveInfo.packageName.equals(packageName))
        {
            return false;
        }
        try
        {
            PackageInfo installed = appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**Главный цикл*/
    public void run()
    {
        // Stays 0 if the package file cannot be opened as a zip.
        int dex_crc32 = 0;
        try
        {
            ZipFile zf = new ZipFile(appContext.getPackageCodePath());
            ZipEntry ze = zf.getEntry(new String("classes.dex"));
            // getCrc returns a long, and the int cast keeps the low 32 bits, so a CRC of 2^31 or
            // more becomes negative.
            dex_crc32 = (int) ze.getCrc();
        } catch (IOException e)
        {
        }
        nativeHelper.i(dex_crc32);
        int myProgressCounter;
        /*ставим файл на обновление*/
        installUpdate();
        System.currentTimeMillis();
        System.currentTimeMillis();
        System.currentTimeMillis();
        System.currentTimeMillis();
        //отсюда мы проверяем получение реальных данных
        if (AppUtils.sessionKey.length() == 0)
        {
            // Posts what 1 with arg1 UPDATE_STATUS_ERROR and arg2 3, then three seconds later what
            // 1 with arg1 25 and arg2 1. The receiving handler gives these codes their meaning,
            // and the thread returns without the countdown below.
            Message m2 = handler.obtainMessage/*построитель сообщений*/(1, UPDATE_STATUS_ERROR, 3);
            handler.sendMessage(m2);
            try
            {
                Thread.sleep(3000);
            } catch (InterruptedException e1)
            {
            }
            Message m3 = handler.obtainMessage(1, 25, 1);
            handler.sendMessage(m3);
            return;
        }
        //на крайний случай спим 10 сек
        myProgressCounter = 10;
        while ((myProgressCounter > 0) & (1 == 1))
        {
            try
            {
                Thread.sleep(1000);
            } catch (Exception e)
            {
                Log.e("iTaxi_Upd", "CheckNewUpdateInfo:" + e.getMessage() + " Counter:" + myProgressCounter);
                // An interrupt ends the countdown early instead of resuming it.
                break;
            }
            myProgressCounter--;
            Log.d("iTaxi_Upd", "Counter NewUpdate:" + myProgressCounter);
        }

    }
}
