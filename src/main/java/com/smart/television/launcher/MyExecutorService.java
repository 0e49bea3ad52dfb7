package com.smart.television.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.models.ItemAppDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one scan per instance: onPreExecute marks uninstalled rows, doInBackground inserts new
 * launchable packages, and onPostExecute closes the database and shuts the executor down. A second
 * execute() after that is rejected by the executor.
 */
public class MyExecutorService {

    private final boolean isCreate;
    private final Activity mActivity;
    private final ExecutorService executors = Executors.newSingleThreadExecutor();
    private final Context mContext;
    private final DBManager dbManager;
    private ProgressDialog progress;

    public MyExecutorService(Activity activity, Context ctx, final boolean isCreate) {
        this.mContext = ctx;
        this.isCreate = isCreate;
        this.mActivity = activity;
        // The instance is single-use because the DBManager is opened in onPreExecute and closed in
        // onPostExecute.
        this.dbManager = new DBManager(ctx);
    }

    /**
     * Verifica se o item ja esta instalado no banco de dados do programa
     *
     * @param name:      String - nome do pacote
     * @param dbManager: Object - DBManager class(banco de dados)
     * @return: Boolean - TRUE or FALSE
     */
    private boolean checkDatabaseItem(String name, DBManager dbManager) {
        // Returns false on a null or empty list. Rows with a null or empty package are skipped,
        // and a match must be exact. Each call reloads every row, so one scan does one load per
        // launchable package.
        boolean found = false;
        List<ItemAppDetails> apps = dbManager.loadApplications();
        if (apps != null && !apps.isEmpty()) {
            for (ItemAppDetails app : apps) {
                if (app.getAppPackage() != null && !app.getAppPackage().isEmpty()
                        && app.getAppPackage().contentEquals(name)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Verifica se o item ja esta nos favoritos do mal aplicativo
     *
     * @param name:      String - nome do pacote
     * @param dbManager: Object - DBManager class(banco de dados)
     * @return: Boolean - TRUE or FALSE
     */
    private boolean checkFavoritesItem(String name, DBManager dbManager) {
        boolean fav = false;
        List<ItemAppDetails> apps = dbManager.getApplications("FAVORITE");
        if (apps != null && !apps.isEmpty()) {
            for (ItemAppDetails app : apps) {
                if (app.getAppPackage() != null && !app.getAppPackage().isEmpty()
                        && app.getAppPackage().contentEquals(name)) {
                    fav = true;
                    break;
                }
            }
        }
        return fav;
    }

    /**
     * Verifica se o item se encontra no cofre do programa(bloqueado)
     *
     * @param name:      String - nome do pacote
     * @param dbManager: Object - DBManager class(banco de dados)
     * @return: Boolean - TRUE or FALSE
     */
    private boolean checkLockedItem(String name, DBManager dbManager) {
        boolean lock = false;
        List<ItemAppDetails> apps = dbManager.getApplications("LOCKED");
        if (apps != null && !apps.isEmpty()) {
            for (ItemAppDetails app : apps) {
                if (app.getAppPackage() != null && !app.getAppPackage().isEmpty()
                        && app.getAppPackage().contentEquals(name)) {
                    lock = true;
                    break;
                }
            }
        }
        return lock;
    }

    /**
     * Verifica se o item a ser procurado se encontra instalado
     *
     * @param packageName    String - nome do pacote
     * @param packageManager Object - PackageManager class
     * @return Boolean - TRUE or FALSE
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // getPackageInfo throws NameNotFoundException when the package is absent, and that is the
        // only way this returns false. Flags 0 requests no extra data.
        boolean ok;
        try {
            packageManager.getPackageInfo(packageName, 0);
            ok = true;
        } catch (PackageManager.NameNotFoundException e) {
            ok = false;
        }
        return ok;
    }

    /**
     * Verifica se o item escolhido a ser analizado e' um aplicativo de sistema interno.
     * baseia-se no nome do pacote para busca.
     *
     * @param name: String - nome do pacote para a pesquisa de item
     * @return: Boolean - TRUE ou FALSE
     */
    private boolean isSystemPackage(String name) {
        boolean ok = false;
        try {
            int flags = mContext.getPackageManager().getApplicationInfo(name, 0).flags;
            // Either bit counts, so a preinstalled app the user updated still counts as system. An
            // unknown package gives false.
            ok = ((ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) & flags) != 0;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return ok;
    }

    /**
     * Verifica se o item a ser analisado e' um game(aplicativo)
     *
     * @param name: String - nome do pacote a ser analisado
     * @return: Boolean
     */
    private boolean packageIsGame(String name) {
        boolean ok = false;
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(name, 0);
            // ApplicationInfo.category exists only from API 26. Older releases use the
            // FLAG_IS_GAME bit instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ok = (info.category == ApplicationInfo.CATEGORY_GAME);
            } else {
                ok = ((info.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return ok;
    }

    private void startBackground() {
        // Runs synchronously on the calling thread before the task is queued. The database is
        // therefore open, and uninstalled rows are already marked, before doInBackground starts.
        // It can show a dialog, so the caller must be the UI thread.
        onPreExecute();
        this.executors.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // Update the UI or notify it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        });
    }

    /**
     * Scans the installed launchable packages and stores the new ones in the database.
     */
    public boolean doInBackground() {
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
        for (int c = 0; c < packageList.size(); c++) {
            PackageInfo packageInfo = packageList.get(c);
            String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            String pack = packageList.get(c).applicationInfo.packageName;
            String activity = packageList.get(c).applicationInfo.className;
            // Only packages with a normal or a leanback (TV) launch intent are stored. Services
            // and libraries without an entry activity are skipped.
            if (packageManager.getLaunchIntentForPackage(pack) != null ||
                    packageManager.getLeanbackLaunchIntentForPackage(pack) != null) {
                // The banner is only checked for null, and just "TRUE"/"FALSE" is stored.
                Drawable banner = packageList.get(c).applicationInfo.loadBanner(packageManager);
                ItemAppDetails newApp = new ItemAppDetails();
                newApp.setAppName(name);
                newApp.setAppPackage(pack);
                newApp.setAppActivity(activity);
                // Precedence is favorite, then locked, then system/game/installed. Exactly one
                // category ends up "TRUE". A system package that is a game is stored as a game,
                // not as system.
                if (checkFavoritesItem(pack, dbManager)) {
                    newApp.setFavoriteApp("TRUE");
                    newApp.setInstallApp("FALSE");
                    newApp.setSystemApp("FALSE");
                    newApp.setGameApp("FALSE");
                    newApp.setLockedApp("FALSE");
                } else if (checkLockedItem(pack, dbManager)) {
                    newApp.setLockedApp("TRUE");
                    newApp.setInstallApp("FALSE");
                    newApp.setSystemApp("FALSE");
                    newApp.setGameApp("FALSE");
                    newApp.setFavoriteApp("FALSE");
                } else {
                    if (isSystemPackage(pack)) {
                        if (!packageIsGame(pack)) {
                            newApp.setSystemApp("TRUE");
                            newApp.setInstallApp("FALSE");
                            newApp.setLockedApp("FALSE");
                            newApp.setGameApp("FALSE");
                        } else {
                            newApp.setGameApp("TRUE");
                            newApp.setInstallApp("FALSE");
                            newApp.setSystemApp("FALSE");
                            newApp.setLockedApp("FALSE");
                        }
                    } else {
                        if (!packageIsGame(pack)) {
                            newApp.setInstallApp("TRUE");
                            newApp.setGameApp("FALSE");
                        } else {
                            newApp.setGameApp("TRUE");
                            newApp.setInstallApp("FALSE");
                        }
                        newApp.setSystemApp("FALSE");
                        newApp.setLockedApp("FALSE");
                    }
                    newApp.setFavoriteApp("FALSE");
                }
                if (banner != null) {
                    newApp.setBannerDrawable("TRUE");
                } else {
                    newApp.setBannerDrawable("FALSE");
                }
                // Only packages not yet in the database are inserted. Existing rows keep their
                // flags, and the categories computed above apply only on first insertion. This
                // launcher's own package is never listed.
                if (!checkDatabaseItem(pack, dbManager)) {
                    if (!pack.contentEquals("com.smart.television.launcher")) {
                        dbManager.insert_app(newApp);
                    }
                }
            }
        }
        // Always returns true. The result is not used by startBackground.
        return true;
    }

    /**
     * To start task.
     */
    public void execute() {
        startBackground();
    }

    /**
     * Verifica se o {@link ExecutorService} foi finalizado.
     */
    public boolean isShutdown() {
        return this.executors.isShutdown();
    }

    /**
     * Task to update UI thread from task doInBackground.
     */
    public void onPostExecute() {
        // The dialog is dismissed only while it is showing and its activity is not finishing, so
        // it is not dismissed against a finished activity. Any exception is printed, and progress
        // is cleared in every case.
        try {
            if (progress != null) {
                if (progress.isShowing()) {
                    if (isCreate && mActivity != null) {
                        if (!mActivity.isFinishing()) {
                            progress.dismiss();
                        }
                    }
                }
            }
            if (dbManager != null) {
                dbManager.close();
            }
            // Listeners are notified only after the scan, once the database is closed.
            Intent broadcast = new Intent();
            broadcast.setAction("com.smart.television.launcher.updated");
            mContext.sendBroadcast(broadcast);
            // The worker thread is released here, which makes the instance single-use.
            shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progress = null;
        }
    }

    /**
     * This task is started on UI thread.
     */
    public void onPreExecute() {
        // The dialog appears only when isCreate is true. It is indeterminate and cancelable.
        if (isCreate) {
            if (progress == null && mActivity != null) {
                if (!mActivity.isFinishing()) {
                    progress = ProgressDialog.show(
                            mActivity, "",
                            Html.fromHtml("<big>Please wait, Loading ...</big>"),
                            true, true
                    );
                }
            }
        }

        /*
        VERIFICA SE HOUVE DESINSTALACOES, E SE HOUVER E' GRAVADO NO
        BANCO DE DADOS UNINSTALL = "TRUE"
         */

        dbManager.open();

        // Rows whose package no longer resolves are marked uninstalled. This runs on the calling
        // thread, before the background scan adds new packages.
        if (dbManager.getApplications("ALL") != null && !dbManager.getApplications("ALL").isEmpty()) {
            ArrayList<ItemAppDetails> apps = dbManager.getApplications("ALL");
            for (int c = 0; c < apps.size(); c++) {
                PackageManager packageManager = mContext.getPackageManager();
                String pkg = apps.get(c).getAppPackage();
                boolean on = isPackageInstalled(pkg, packageManager);
                if (!on) {
                    dbManager.uninstalled(pkg);
                }
            }
        }
    }

    /**
     * Desliga o {@link ExecutorService}.
     */
    public void shutdown() {
        executors.shutdown();
    }
}
